package com.ixvilio.libs.util;

import java.util.Locale;

public class TextUtil {
	/**
	 * An absolute http or https address with a host, e.g. "http://host/a?picurl=http://x/y.jpg".
	 * Null, "" and relative addresses such as "/ajax?m=..." are invalid. The characters of the
	 * path and query are not checked, so unencoded text is accepted.
	 */
	public static boolean isValidUrl(String url) {
		if (url == null) {
			return false;
		}
		// Locale.US keeps the scheme check independent of the device language.
		String lower = url.trim().toLowerCase(Locale.US);
		int hostStart;
		if (lower.startsWith("http://")) {
			hostStart = "http://".length();
		} else if (lower.startsWith("https://")) {
			hostStart = "https://".length();
		} else {
			return false;
		}
		// the host runs up to the first '/', '?' or '#'
		int hostEnd = hostStart;
		while (hostEnd < lower.length() && "/?#".indexOf(lower.charAt(hostEnd)) < 0) {
			hostEnd++;
		}
		return hostEnd > hostStart;
	}
}
