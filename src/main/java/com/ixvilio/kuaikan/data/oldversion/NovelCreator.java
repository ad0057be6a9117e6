/*
 * Rebuilds a Novel from a Parcel by reading fields in exactly the order Novel.writeToParcel writes
 * them.
 */
package com.ixvilio.kuaikan.data.oldversion;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文件名：NovelCreator.java
 * 旧版本的书籍Parcelable实现类
 */
final class NovelCreator implements Parcelable.Creator<Novel> {

	@Override
	public Novel createFromParcel(Parcel source) {
		// hasCover and subscribed are not in the parcel, so they keep their defaults of false.
		Novel novel = new Novel();
		novel.bookId = source.readString();
		novel.groupId = source.readString();
		novel.bookName = source.readString();
		novel.author = source.readString();
		novel.status = source.readInt();
		novel.totalChapterCount = source.readInt();
		novel.newChapterCount = source.readInt();
		novel.lastUpdateTime = source.readString();
		novel.lastReadChapter = source.readString();
		novel.lastReadChapterTitle = source.readString();
		novel.lastReadChapterSource = source.readString();
		// The long and int reads must line up with the same types in writeToParcel; one mismatch
		// shifts every field after it.
		novel.lastReadOffset = source.readLong();
		novel.lastReadTime = source.readLong();
		novel.preferSourceName = source.readString();
		novel.preferSourceUrl = source.readString();
		novel.coverPath = source.readString();
		novel.lastUpdateDesc = source.readString();
		novel.lastReadTimeText = source.readString();
		novel.preferSourceLabel = source.readString();
		novel.preferSourceCode = source.readLong();
		novel.coverPathValue = source.readInt();
		return novel;
	}

	@Override
	public Novel[] newArray(int size) {
		return null;
	}

}
