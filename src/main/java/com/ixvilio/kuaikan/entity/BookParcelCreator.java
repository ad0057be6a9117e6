/*
 * Rebuilds BookParcel objects from a Parcel through its package-private constructor and allocates
 * typed BookParcel arrays for the Parcelable framework.
 */
package com.ixvilio.kuaikan.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class BookParcelCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new BookParcel(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new BookParcel[size];
	}

}
