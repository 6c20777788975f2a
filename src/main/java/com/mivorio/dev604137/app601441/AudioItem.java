/*
 * A Parcelable with no fields: writeToParcel writes nothing, and CREATOR builds a new instance
 * through the private constructor, so unparceling yields an empty AudioItem.
 */
package com.mivorio.dev604137.app601441;

import android.os.Parcel;
import android.os.Parcelable;

public final class AudioItem implements Parcelable {

	public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {

		@Override
		public AudioItem createFromParcel(Parcel p) {
			return new AudioItem();
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
	}

	private AudioItem() {
	}
}
