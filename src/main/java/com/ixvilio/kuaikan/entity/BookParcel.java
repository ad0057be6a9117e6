package com.ixvilio.kuaikan.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于在组件之间传递小说数据.
 */
public class BookParcel implements Parcelable {

	/** 书名 */
	public String resourceName;
	/** 书籍id */
	public String resourceId;

	/** 章节号 */
	public int serialNum;
	/** 章节id
	 * (同一资源,不同来源的章节id会改变) */
	public int serialId;
	/** 章节名 */
	public String serialName;
	/** 作者 */
	public String author;
	/** 封面地址 */
	public String picUrl;
	/** 本次阅读页面在当前章节中的位置 */
	public int readPageNo;
	/** 本次阅读下一页开始文字在当前章节中的位置 */
	public int readOffset;

	/** 是否有阅读记录 */
	public int isReadRecord = 0;
	/** 已离线缓存的最后的章节id */
	public int cacheLastChapterId;
	/** 上次所在缓存类型 */
	public int cacheType;

	public BookParcel() {
		readPageNo = 0;
		readOffset = 0;
		isReadRecord = 0;
		cacheLastChapterId = 0;
	}

	/**
	 * Starts at the book's current chapter with no reading position; author and picUrl are not
	 * copied, and isReadRecord stays 0.
	 */
	public BookParcel(BookDetail book) {
		readPageNo = 0;
		readOffset = 0;
		isReadRecord = 0;
		cacheLastChapterId = 0;
		cacheType = 0;

		if (book != null) {
			resourceName = book.resourceName;
			resourceId = book.resourceId;

			serialNum = book.serialNum;
			serialId = book.serialId;
			serialName = book.serialName;
		}
	}

	/**
	 * 构造BookParcel
	 */
	public BookParcel(ShelfBookEntity book) {
		// Copies the saved reading position and cache state and sets isReadRecord to 1; with a
		// null book every field keeps its Java default of 0 or null.
		if (book != null) {
			resourceName = book.resourceName;
			resourceId = book.resourceId;

			readPageNo = book.readPageNo;
			readOffset = book.readOffset;

			serialId = book.serialId;
			serialNum = book.serialNum;
			serialName = book.serialName;

			cacheType = book.cacheType;
			cacheLastChapterId = book.cacheLastChapterId;

			isReadRecord = 1;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match BookParcel(Parcel) exactly.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// String : resourceName
		dest.writeString(resourceName);
		// String : resourceId
		dest.writeString(resourceId);

		// int : serialNum
		dest.writeInt(serialNum);
		// int : serialId
		dest.writeInt(serialId);
		// String : serialName
		dest.writeString(serialName);

		// String : author
		dest.writeString(author);
		// String : picUrl
		dest.writeString(picUrl);

		// int : readPageNo
		dest.writeInt(readPageNo);
		// int : readOffset
		dest.writeInt(readOffset);

		// int : cacheLastChapterId
		dest.writeInt(cacheLastChapterId);
		// int : isReadRecord
		dest.writeInt(isReadRecord);
		// int : cacheType
		dest.writeInt(cacheType);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<BookParcel> CREATOR
	= new BookParcelCreator();

	/**
	 * Reads in the same order writeToParcel writes; a new field must go at the same position in
	 * both.
	 */
	BookParcel(Parcel in) {
		// String : resourceName
		resourceName = in.readString();
		// String : resourceId
		resourceId = in.readString();

		// int : serialNum
		serialNum = in.readInt();
		// int : serialId
		serialId = in.readInt();
		// String : serialName
		serialName = in.readString();

		// String : author
		author = in.readString();
		// String : picUrl
		picUrl = in.readString();

		// int : readPageNo
		readPageNo = in.readInt();
		// int : readOffset
		readOffset = in.readInt();

		// int : cacheLastChapterId
		cacheLastChapterId = in.readInt();
		// int : isReadRecord
		isReadRecord = in.readInt();
		// int : cacheType
		cacheType = in.readInt();
	}

} // End class
