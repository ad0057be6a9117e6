/*
 * Runs on its own thread and removes a book's cached catalog. It first deletes the entry keyed by
 * the resource id. It then deletes one entry per page, keyed by the page URL, for ascending order
 * and again for descending order. The page count is chapterCount rounded up to tens, so a count of
 * zero or less deletes only the resource-id entry.
 */
package com.ixvilio.kuaikan.download;

import com.ixvilio.kuaikan.config.ApiUrls;
import com.ixvilio.kuaikan.data.BookCatalogTable;

final class CatalogCacheRefresher extends Thread {
    
    private final String resourceId;
    private final int chapterCount;
    
    CatalogCacheRefresher(String resourceId, int chapterCount) {
	super();
	
	this.resourceId = resourceId;
	this.chapterCount = chapterCount;
    }
    
    public final void run() {
	//delete sort=asc
	StringBuilder builder = new StringBuilder();
	// Base URL without the page number; the loop below appends start values from 1 upward.
	builder.append(ApiUrls.buildUrl(20))
		.append("&resourceid=").append(resourceId).append("&sort=asc").append("&start=");
	String baseUrl = builder.toString();
	
	BookCatalogTable.getInstance().deleteById(resourceId);
	
	// One key per page of 10 chapters: chapterCount 25 deletes start=1 through start=3.
	for (int i = 0, length = (chapterCount + 9) / 10; i < length; i++) {
	    StringBuilder subUrl = new StringBuilder(baseUrl);
	    subUrl.append(i + 1);
	    
	    BookCatalogTable.getInstance().deleteEntry(subUrl.toString());
	}
	
	//delete sort=desc
	builder = null;
	builder = new StringBuilder();
	builder.append(ApiUrls.buildUrl(20))
		.append("&resourceid=").append(resourceId).append("&sort=desc")
		.append("&start=");
	baseUrl = null;
	baseUrl = builder.toString();
	
	// Uses the same page count as the ascending loop, so both orders lose the same start=1..n
	// keys.
	for (int i = 0, length = (chapterCount + 9) / 10; i < length; i++) {
	    StringBuilder subUrl = new StringBuilder(baseUrl);
	    subUrl.append(i + 1);
	    
	    BookCatalogTable.getInstance().deleteEntry(subUrl.toString());
	}
    }
}
