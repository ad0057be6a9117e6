/*
 * Holds one book record of the older data format. A record is filled either from a JSON object by
 * fromJson or from a Parcel by NovelCreator. writeToParcel and NovelCreator.createFromParcel share
 * a fixed field order, and that order is the parcel format, so a field added to one must be added
 * at the same position in the other. hasCover and subscribed are filled only from JSON and are not
 * part of the parcel.
 */
package com.ixvilio.kuaikan.data.oldversion;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvilio.libs.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件名：Novel.java
 * 旧版本的书籍实体类
 */
public class Novel implements Parcelable{
	// 唯一标识
	public String bookId;
	public String groupId;
	
	// 书名
	public String bookName;
	
	// 作者
	public String author;
	
	// 书本状态
	public int status;
	
	// 总章节数
	public int totalChapterCount;
	
	// 最新更新章节数
	public int newChapterCount;
	
	// 最后更新时间
	public String lastUpdateTime;
	
	// 最后一次阅读的章节ID
	public String lastReadChapter;
	
	// 最后一次阅读的章节标题
	public String lastReadChapterTitle;
	
	// 最后一次阅读的内容来源
	public String lastReadChapterSource;
	
	// 最后一次阅读的位移偏移量
	public long lastReadOffset;
	
	// 最后一次阅读的时间
	public long lastReadTime;
	
	// 首选搜索源
	public String preferSourceName;
	
	// 首选搜索源的URL
	public String preferSourceUrl;
	
	// 图书封面位置
	public String coverPath;
	
	/**
	 * Set from mHasCover in fromJson; it is not written to the parcel, so a copy read back through
	 * NovelCreator has false.
	 */
	public boolean hasCover = false;
	
	// 最后更新描述
	public String lastUpdateDesc;
	
	// 最后阅读的时间文本
	public String lastReadTimeText;
	
	// 首选的搜索源 (文本)
	public String preferSourceLabel;
	
	/**
	 * Read with optLong from the mPreferSourceUrl key, the same key that fills preferSourceUrl as
	 * a string; a value that is not a number gives 0.
	 */
	public long preferSourceCode;
	
	/**
	 * Read with optInt from the mCoverPath key, which also fills coverPath as a string.
	 */
	public int coverPathValue;
	
	public boolean subscribed = false;
	
	/**
	 * Parcelable requires this static field; it rebuilds a Novel from the fields written below.
	 */
	public static final Creator<Novel> CREATOR = new NovelCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each write must match the read at the same position in NovelCreator, with the same type;
		// one shifted field makes every later field read wrong.
		dest.writeString(bookId);
		dest.writeString(groupId);
		dest.writeString(bookName);
		dest.writeString(author);
		dest.writeInt(status);
		dest.writeInt(totalChapterCount);
		dest.writeInt(newChapterCount);
		dest.writeString(lastUpdateTime);
		dest.writeString(lastReadChapter);
		dest.writeString(lastReadChapterTitle);
		dest.writeString(lastReadChapterSource);
		dest.writeLong(lastReadOffset);
		dest.writeLong(lastReadTime);
		dest.writeString(preferSourceName);
		dest.writeString(preferSourceUrl);
		dest.writeString(coverPath);
		dest.writeString(lastUpdateDesc);
		dest.writeString(lastReadTimeText);
		dest.writeString(preferSourceLabel);
		dest.writeLong(preferSourceCode);
		dest.writeInt(coverPathValue);
	}
	
	/**
	 * Returns null for a null object or when getString cannot read mId. Every other key uses an
	 * opt getter, which gives an empty string, 0 or false when the key is absent, so a record
	 * holding only mId still yields a Novel.
	 */
	public static Novel fromJson(JSONObject jsonObj) {
		Novel novel = null;
		if (jsonObj != null) {
			LogUtil.d("Novel", jsonObj.toString());
			novel = new Novel();
			try {
				novel.bookId = jsonObj.getString("mId");
				novel.groupId = jsonObj.optString("mGroupId");
				novel.bookName = jsonObj.optString("mName");
				novel.author = jsonObj.optString("mAuthor");
				novel.status = jsonObj.optInt("mStatus");
				novel.totalChapterCount = jsonObj.optInt("mTotalChapterCount");
				novel.newChapterCount = jsonObj.optInt("mNewChapterCount");
				novel.lastUpdateTime = jsonObj.optString("mLastUpdateTime");
				novel.lastReadChapter = jsonObj.optString("mLastReadChapter");
				novel.lastReadChapterTitle = jsonObj.optString("mLastReadChapterTitle");
				novel.lastReadChapterSource = jsonObj.optString("mLastReadChapterSource");
				novel.lastReadOffset = jsonObj.optLong("mLastReadOffset");
				novel.lastReadTime = jsonObj.optLong("mLastReadTime");
				novel.preferSourceName = jsonObj.optString("mPreferSourceName");
				novel.preferSourceUrl = jsonObj.optString("mPreferSourceUrl");
				novel.coverPath = jsonObj.optString("mCoverPath");
				novel.hasCover = jsonObj.optBoolean("mHasCover");
				novel.lastUpdateDesc = jsonObj.optString("mLastUpdateDesc");
				// The text form of the last read time comes from mLastReadTime read as a string,
				// the same key that lastReadTime reads as a long.
				novel.lastReadTimeText = jsonObj.optString("mLastReadTime");
				novel.preferSourceLabel = jsonObj.optString("mPreferSourceName");
				novel.preferSourceCode = jsonObj.optLong("mPreferSourceUrl");
				novel.coverPathValue = jsonObj.optInt("mCoverPath");
				novel.subscribed = jsonObj.optBoolean("mSubscribed");
			} catch (JSONException e) {
				novel = null;
			}
		}
		return novel;
	}
}
