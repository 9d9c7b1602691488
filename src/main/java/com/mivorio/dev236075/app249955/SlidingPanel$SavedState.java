/*
 * Carries one int through a Parcel: writeToParcel writes the base view state and then savedValue,
 * and the Parcel constructor reads them back in that same order, which must stay matched.
 */
package com.mivorio.dev236075.app249955;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved state of a SlidingPanel.
 */
class SlidingPanel$SavedState extends View.BaseSavedState {
	int savedValue;

	private SlidingPanel$SavedState(Parcel in) {
		super(in);
		savedValue = in.readInt();
	}

	SlidingPanel$SavedState(Parcel in, byte unused) {
		this(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(savedValue);
	}

	public static final Parcelable.Creator CREATOR = new SavedStateCreator();
}
