package com.ixvilio.libs.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DirectoryUtil {
	private static final String TAG = DirectoryUtil.class.getName();

	private static DirectoryUtil mDirMgr = null;

	private File mRootDir = null;

	private DirectoryUtil(String saveFolder) {
		// falls back to the app's internal cache dir when the removable
		// external storage is not writable
		File cacheParent = null;
		// The internal cache dir is used only when external storage is both unwritable and
		// removable; built-in storage is used even when not mounted. Requires ContextUtil's app
		// context to be set first.
		if (!canWriteSdcard() && isExternalStorageRemovable()) {
			cacheParent = ContextUtil.getAppContext().getCacheDir();
		} else {
			cacheParent = Environment.getExternalStorageDirectory();
		}
		mRootDir = new File(cacheParent, saveFolder);
		LogUtil.d(TAG, "cache path=" + mRootDir);
	}

	public static void initInstance(String subdir) {
		// Only the first call creates the instance; later calls with another subdir are ignored,
		// and getInstance returns null until this runs.
		if (mDirMgr == null) {
			mDirMgr = new DirectoryUtil(subdir);
		}
	}

	public static DirectoryUtil getInstance() {
		return mDirMgr;
	}

	public static File getFileCacheDir() {
		// falls back to the app's internal cache dir when the removable
		// external storage is not writable
		File cacheParent = null;
		if (!canWriteSdcard() && isExternalStorageRemovable()) {
			cacheParent = ContextUtil.getAppContext().getCacheDir();
		} else {
			cacheParent = Environment.getExternalStorageDirectory();
		}
		return cacheParent;
	}

	public File getCurrentRootDir() {
		return mRootDir;
	}

	public long getFolderSize() {
		return getFolderSize(mRootDir);
	}

	public static long getSdcardRemainSize() {
		return getRemainSize(Environment.getExternalStorageDirectory());
	}

	public static long getMemoryRemainSize() {
		return getRemainSize(Environment.getDataDirectory());
	}

	/**
	 * @return the available space in MB.
	 */
	public static long getRemainSize(File dir) {
		StatFs statFs = new StatFs(dir.getPath());
		int blockSize = statFs.getBlockSize();
		int blocks = statFs.getAvailableBlocks();
		// Multiplies the int block count by whole KB per block, then divides by 1024; with
		// 4096-byte blocks and 262144 free blocks that is 262144 * 4 / 1024 = 1024 MB. The product
		// is computed in int before widening to long.
		return blocks * (blockSize / 1024) / 1024;
	}

	public static long getFolderSize(File file) {
		long size = 0;
		if (file == null)
			return 0;

		File[] files = file.listFiles();
		if (files != null) {
			for (File subfile : files) {
				if (subfile.isDirectory()) {
					size += getFolderSize(subfile);
				} else {
					size += subfile.length();
				}
			}
		}

		return size;
	}

	public static File getSdRoot() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * get custom dir.
	 * 
	 * @param path
	 *            of custom dir.
	 * @return File
	 */
	public File getCustomDir(String path) {
		File dir = new File(mRootDir, path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		return dir;
	}

	public File getDiskCacheDir(String name) {
		File cacheFile = new File(mRootDir, name);

		LogUtil.d(TAG, "cache path >>>>>>> " + cacheFile.getPath());

		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}

		return cacheFile;
	}

	public static boolean canWriteSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean canReadSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)
				|| state.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if external storage is built-in or removable.
	 * 
	 * @return True if external storage is removable (like an SD card), false
	 *         otherwise.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean isExternalStorageRemovable() {
		if (SdkVersionUtil.hasGingerbread()) {
			// Before API 9, external storage is treated as removable.
			return Environment.isExternalStorageRemovable();
		}
		return true;
	}

	public void deleteDir() {
		deleteDir(mRootDir);
	}

	public static void deleteDir(File dir, String name) {
		deleteDir(new File(dir, name));
	}

	public static void deleteDir(File dir) {
		if (dir != null) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isDirectory()) {
						deleteDir(f);
						// Deletes the emptied subdirectory; File.delete fails on non-empty
						// directories, so children go first.
						f.delete();
					} else {
						f.delete();
					}
				}
			}

			dir.delete();
		}
	}

	public static void deleteFile(File dir, String fileName) {
		File file = new File(dir, fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * write data to the file.
	 * 
	 * @param dir
	 *            is the File dir will be writen into
	 * @param fileName
	 *            the file name willed be created and writen into.
	 * @param data
	 *            the data will be writen.
	 * @return 0 is write success. <br/>
	 *         -1 is the file could not be opened. <br/>
	 *         -2 is writing failed.<br/>
	 */
	public static int writeFile(File dir, String fileName, byte[] data) {

		int res = 0;
		File targetFile = new File(dir, fileName);
		FileOutputStream outStream = null;
		try {
			// Truncates any existing file of the same name.
			outStream = new FileOutputStream(targetFile);
			outStream.write(data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			res = -1;
		} catch (IOException e) {
			e.printStackTrace();
			res = -2;
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return res;
	}

	/**
	 * read file data as a string.
	 */
	public static String readFile(File f, String coding) {
		String str = null;
		byte[] data = readFile(f);
		if (data != null) {
			try {
				// A null coding decodes with the platform default charset.
				if (coding == null) {
					str = new String(data);
				} else {
					str = new String(data, coding);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return str;
	}

	public static byte[] readFile(File f) {
		byte buffer[] = new byte[16 * 1024];
		FileInputStream is = null;
		ByteArrayOutputStream bos = null;
		byte[] fileBytes = null;

		if (f != null && f.exists()) {
			try {
				is = new FileInputStream(f);
				bos = new ByteArrayOutputStream();

				int len;
				// Stops at end of stream, when read returns -1.
				while ((len = is.read(buffer)) > 0) {
					bos.write(buffer, 0, len);
				}

			} catch (Exception e) {
				e.printStackTrace();
				bos = null;
			} finally {
				if (is != null) {
					try {
						is.close();
						is = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// A read failure returns null rather than the bytes read so far.
			if (bos != null) {
				fileBytes = bos.toByteArray();
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return fileBytes;
	}
}
