/*
 * Parcelable creator for SlidingPanel$SavedState: it builds each instance from a parcel and sizes
 * the arrays the framework asks for while unparceling.
 */
package com.mivorio.dev236075.app249955;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SlidingPanel's saved state from a parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel in) {
		return new SlidingPanel$SavedState(in, (byte) 0);
	}

	@Override
	public Object[] newArray(int size) {
		return new SlidingPanel$SavedState[size];
	}
}
