/*
 * Caches a book's chapter catalog as one JSON array of pages in BookCatalogTable, keyed by
 * resource id. loadChapters flattens that array into chapters. cacheCatalog starts a
 * CatalogDownloader thread. The thread only sends the first page request, and each reply in
 * onResult sends the next request, so pages are fetched one at a time. Each page is merged at
 * index page_No - 1. saveCatalog writes the array, and stores the last page number on the shelf
 * entry so a later download can resume from it. clearCatalog deletes the cache on a separate
 * thread.
 */
package com.ixvilio.kuaikan.download;

import com.ixvilio.kuaikan.config.ApiUrls;
import com.ixvilio.kuaikan.data.BookCatalogTable;
import com.ixvilio.kuaikan.data.BookShelfTable;
import com.ixvilio.kuaikan.entity.ShelfBookEntity;
import com.ixvilio.kuaikan.entity.ChapterEntity;
import com.ixvilio.libs.http.TaskEntity;
import com.ixvilio.libs.http.TaskExecutor;
import com.ixvilio.libs.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogManager {
    private static final String TAG = CatalogManager.class.getName();

    private static CatalogManager instance = null;
    
    public final static CatalogManager getInstance() {
	if (instance == null) {
	    instance = new CatalogManager();
	}
	
	return instance;
    }
    
    private CatalogManager() {
	
    }
    
    /**
     * Returns null when there is no cached entry, the entry does not parse, or the array is empty.
     * Sort "asc", in any case, keeps stored page and chapter order. Any other value reverses both
     * the page order and the order inside each page. Slots that are not arrays, and entries that
     * are not objects, are skipped.
     */
    public final static ArrayList<ChapterEntity> loadChapters(String resId, String sort) {
	ArrayList<ChapterEntity> result = null;
	
	String value = BookCatalogTable.getInstance().getDataByKey(resId);
	if (value != null) {
	    JSONArray array = null;
	    try {
		array = new JSONArray(value);
		
	    } catch (JSONException e) {
		e.printStackTrace();
		
		return result;
	    }
	    
	    if (array.length() == 0) {
		
		return result;
	    }
	    
	    int length = array.length();
	    result = new ArrayList<ChapterEntity>();
	    
	    JSONArray pageArray = null;
	    JSONObject obj = null;
	    
	    if (sort.equalsIgnoreCase("asc")) {
		for (int i = 0; i < length; i++) {

		    pageArray = array.optJSONArray(i);
		    if (pageArray != null) {
			if (pageArray.length() > 0) {

			    for (int j = 0; j < pageArray.length(); j++) {

				obj = pageArray.optJSONObject(j);
				if (obj != null) {

				    result.add(new ChapterEntity(obj));
				}
			    }
			}
		    }
		}
	    } else {
		for (int i = length - 1; i >= 0; i--) {

		    pageArray = array.optJSONArray(i);
		    if (pageArray != null) {
			if (pageArray.length() > 0) {

			    for (int j = pageArray.length() - 1; j >= 0; j--) {

				obj = pageArray.optJSONObject(j);
				if (obj != null) {

				    result.add(new ChapterEntity(obj));
				}
			    }
			}
		    }
		}
	    }
	}
	
	return result;
    }
    
    public final void cacheCatalog(String resId, int chapterId, int progressId) {
	// Only a positive progressId with chapterId not past it starts a download: (id, 5, 42) runs,
	// while (id, 50, 42) does nothing.
	if (resId != null && progressId > 0 && chapterId <= progressId) {
	    CatalogRequest request = new CatalogRequest(resId, chapterId, progressId);
	    (new CatalogDownloader(request)).start();
	}
    }
    
	/**
	 * @param tocLength
	 *            chapter_count = tocLength
	 */
	public final static void clearCatalog(String resId, int tocLength) {
		new CatalogCacheRefresher(resId, tocLength).start();
	}
    
    /**
     * Its run sends one request and returns. Later requests and saving happen in the callbacks,
     * which share pages and request with run.
     */
    private final class CatalogDownloader extends Thread implements TaskEntity.OnResultListener {
	private CatalogRequest request = null;
	private JSONArray pages = null;
	
	public CatalogDownloader(CatalogRequest request) {
	    super();
	    
	    this.request = request;
	}
	
	@Override
	public final void run() {
	    super.run();
	    
	    if (request != null) {

		int step = 10;// server
		int lastPageNo = 0;
		// The server sends 10 chapters per page, so endNo is rounded up to whole pages: endNo 42
		// gives 5 pages.
		int totalPage = (request.endNo + (step - 1)) / step;

		// A positive startNo resumes from the page saved on the shelf entry; otherwise the catalog
		// is fetched from page 1.
		if (request.startNo > 0) {

		    ShelfBookEntity entry = BookShelfTable.getInstance()
			    .getBook(request.resourceId);
		    if (entry != null) {

			request.lastPageNo = entry.cacheLastCatalogPage;
			lastPageNo = request.lastPageNo;
		    }
		} else {

		    request.lastPageNo = 0;
		}

		LogUtil.d(TAG, new StringBuilder("startDownload() >>> ")
			.append("catalog_cache_last_page_no=").append(lastPageNo)
			.toString());

		// Example: startNo 42, endNo 42, saved page 5 and totalPage 5 send no request.
		if (request.startNo < request.endNo || lastPageNo < totalPage) {// 判断是否还有未下数据

		    if (request.lastPageNo > 0) {
			String value = BookCatalogTable.getInstance().getDataByKey(request.resourceId);
			if (value != null) {
			    try {
				pages = new JSONArray(value);
			    } catch (JSONException e) {
				e.printStackTrace();
				
				LogUtil.d(TAG, "合并已有目录错误。");
				//需要重新请求
				request.lastPageNo = 0;
			    }

			    if (request.lastPageNo == 0) {// 没有已有目录

				pages = null;
				pages = new JSONArray();
			    }

			    // Limits the resume page to the number of pages actually stored, so a stale shelf
			    // value cannot point past the cached array.
			    if (pages.length() < request.lastPageNo) {

				request.lastPageNo = pages.length();
			    }
			} else {
			    // no cached catalog: start over from the first page
			    request.lastPageNo = 0;
			    pages = new JSONArray();
			}
		    } else {

			pages = new JSONArray();
		    }

		    requestPage(request.lastPageNo);
		}
	    }
	}
	
	private void requestPage(int startIndex) {
	    // Pages are 1-based, so 0 becomes 1. A saved page of 3 requests page 3 again, which
	    // refreshes the last cached page.
	    int start = startIndex <= 0 ? 1 : startIndex;// 从最后一页开始，开始下载
	    
	    StringBuilder url = new StringBuilder();
	    url.append(ApiUrls.buildUrl(20));
	    url.append("&resourceid=").append(request.resourceId);
	    url.append("&serialnum=").append(request.endNo);// 最新章节序号
	    url.append("&sort=").append("asc");
	    url.append("&start=").append(start);
	    
	    TaskEntity taskEntry = TaskExecutor.getTaskEntity(url.toString(), this);
	    TaskExecutor.putDownload(taskEntry);
	}

	@Override
	public final void onResult(TaskEntity entry) {
	    if (entry != null && entry.outObject != null) {
		try {
		    JSONObject obj = new JSONObject((String) entry.outObject);

		    int startIndex = obj.optInt("page_No");
		    int totalPage = obj.optInt("page_count");
		    JSONArray array = obj.optJSONArray("rows");

		    if (array != null && array.length() > 0) {
			// Overwrites the slot for that page. If the index is beyond the end, org.json pads the
			// gap with nulls, and loadChapters skips those slots.
			pages.put(startIndex - 1, array);
		    }
		    request.lastPageNo = startIndex;

		    // Chains the next request until page_count is reached; the final reply saves the whole
		    // array.
		    if (startIndex < totalPage) {
			requestPage(++startIndex);
		    } else {// last page is cached to local

			saveCatalog();
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		    // keeps the pages merged so far, as an error reply does
		    saveCatalog();
		}
	    } else {

		saveCatalog();
	    }
	}

	@Override
	public final void onError(TaskEntity entry) {
	    LogUtil.d(TAG, new StringBuilder("onError() >>> ").append(request.resourceId)
		    .append(",last_page_no:").append(request.lastPageNo).toString());
	    
	    //save to local
	    saveCatalog();
	}
	
	private void saveCatalog() {
	    // An empty array writes nothing, so an earlier cached catalog is left in place.
	    if (pages != null && pages.length() > 0) {
		
		String value = pages.toString();
		BookCatalogTable.getInstance().replaceEntry(request.resourceId, value);
		
		ShelfBookEntity entry = BookShelfTable.getInstance().getBook(request.resourceId);
		if (entry != null) {
		    entry.cacheLastCatalogPage = request.lastPageNo;

		    BookShelfTable.getInstance().updateData(entry.resourceId, entry.toJson().toString());
		}
	    }
	}
    }
    
    /**
     * The downloader updates lastPageNo while it runs; the other fields stay as given.
     */
    public static final class CatalogRequest {
	
	/**
	 * 资源id
	 */
	public String resourceId;
	
	/**
	 * 开始下载章节数
	 */
	public int startNo;
	
	/**
	 * 最后一个可读章节
	 */
	public int endNo;
	
	/**
	 * 最后一页页码
	 */
	public int lastPageNo;

	/**
	 * 
	 * @param resId resourceId
	 * @param current 开始下载章节数
	 * @param progress 最后一个可读章节
	 */
	public CatalogRequest(String resId, int current, int progress) {
	    this.resourceId = resId;
	    this.startNo = current;
	    this.endNo = progress;
	    
	    this.lastPageNo = 0;
	}
	
    }
}
