package com.ixvilio.libs.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextUtilTest {
	@Test
	public void rejectsMissingEmptyAndRelativeUrls() {
		assertFalse(TextUtil.isValidUrl(null));
		assertFalse(TextUtil.isValidUrl(""));
		// a catalog URL built before the config gave a root
		assertFalse(TextUtil.isValidUrl("/ajax?m=show_bookcatalog&resourceid="));
		assertFalse(TextUtil.isValidUrl("http://"));
		assertFalse(TextUtil.isValidUrl("file:///sdcard/a.jpg"));
	}

	@Test
	public void acceptsAbsoluteHttpUrlsWithUnencodedQueries() {
		assertTrue(TextUtil.isValidUrl("http://127.0.0.1:8080"));
		assertTrue(TextUtil.isValidUrl("https://host/ajax?m=show_bookcatalog&resourceid="));
		assertTrue(TextUtil.isValidUrl("http://host/pic?picurl=http://img.host/a.jpg"));
		assertTrue(TextUtil.isValidUrl("http://host/ajax?m=search&keyword=三国演义"));
	}
}
