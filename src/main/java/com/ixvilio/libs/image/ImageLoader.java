package com.ixvilio.libs.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.ixvilio.libs.http.HttpManager;
import com.ixvilio.libs.util.DirectoryUtil;
import com.ixvilio.libs.util.LogUtil;
import com.ixvilio.libs.util.Md5Util;
import com.ixvilio.libs.util.ThreadPoolUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from http URLs into ImageViews on the shared thread pool, with a memory cache and
 * a disk cache in the "images" cache folder.
 */
public class ImageLoader {
	private static final String TAG = ImageLoader.class.getSimpleName();
	private static final String DISK_CACHE_NAME = "images";

	private static ImageLoader sInstance = null;

	private final int mDefaultResId;
	private final LruCache<String, Bitmap> mMemoryCache;
	// the URL each view was last bound to; touched on the UI thread only
	private final Map<ImageView, String> mViewUrls = new WeakHashMap<ImageView, String>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int defaultResId) {
		mDefaultResId = defaultResId;
		// an eighth of the heap, counted in bytes
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counted in bytes to match the byte capacity, e.g. a 100x100 ARGB_8888 bitmap
				// counts 40000.
				return value.getByteCount();
			}
		};
	}

	/**
	 * @param defaultResId the image shown while loading and after a failure.
	 */
	public static void initInstance(int defaultResId) {
		// Only the first call sets the default image; later calls, getInstance's included, keep
		// it.
		if (sInstance == null) {
			sInstance = new ImageLoader(defaultResId);
		}
	}

	/**
	 * Without initInstance (e.g. a restored screen that skipped the welcome screen) the loader has
	 * no default image and clears the view while loading.
	 */
	public static ImageLoader getInstance() {
		initInstance(0);
		return sInstance;
	}

	/**
	 * Call on the UI thread. Shows the default image unless url is in memory, then loads it in
	 * the background; a result arriving after view was bound to another URL is dropped.
	 */
	public void loadImage(final String url, final ImageView view) {
		// Recorded before the cache check, so a load still running for this view's previous URL is
		// dropped when it arrives.
		mViewUrls.put(view, url);
		Bitmap cached = mMemoryCache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageResource(mDefaultResId);
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				// On failure the default image stays.
				if (bitmap == null) {
					return;
				}
				// Cached even when the view has moved on, so the next request for url is served
				// from memory.
				mMemoryCache.put(url, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked on the UI thread, where mViewUrls is written, so it sees the
						// view's latest URL.
						if (url.equals(mViewUrls.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Reads the image from the disk cache, or downloads it and stores it there.
	 */
	private Bitmap loadBitmap(String url) {
		File dir = DirectoryUtil.getInstance().getDiskCacheDir(DISK_CACHE_NAME);
		// The MD5 hex of the URL names the file, so every URL maps to a plain 32-character file
		// name.
		String name = Md5Util.MD5Encode(url.getBytes());
		byte[] data = DirectoryUtil.readFile(new File(dir, name));
		// null from readFile leads to a download.
		if (data == null) {
			try {
				data = HttpManager.getHttpClient().httpGetBytes(url);
			} catch (IOException e) {
				LogUtil.e(TAG, "load image failed: " + url + " " + e.getMessage());
				return null;
			}
			DirectoryUtil.writeFile(dir, name, data);
		}
		// decodeByteArray gives null for bytes that are not an image; then nothing goes into the
		// memory cache.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
