/*
 * Immutable value passed between the cache service and the screens, built through CacheItemBuilder
 * or read back from a Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order: position, flag as an int, state name, url. A builder with no state yields NONE, so built
 * items never carry a null state.
 */
package com.mivorio.dev236075.app249955;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of the download cache: the track's address, its state, the size or position reached,
 * and whether its whole file is on storage.
 */
public final class CacheItem implements Parcelable {
	public static final Parcelable.Creator CREATOR = new CacheItemCreator();

	/**
	 * A single shared instance built from an empty builder; by the constructor's default its state
	 * is NONE.
	 */
	private static final CacheItem EMPTY = new CacheItemBuilder().build();

	final int position;
	final boolean flagged;
	final CacheState category;
	final String url;

	CacheItem(CacheItemBuilder builder, byte unused) {
		position = builder.position;
		flagged = builder.flagged;
		category = builder.category != null ? builder.category : CacheState.NONE;
		url = builder.url;
	}

	CacheItem(Parcel in, byte unused) {
		position = in.readInt();
		flagged = in.readInt() != 0;
		// valueOf throws on a null name or on one no constant has.
		category = CacheState.valueOf(in.readString());
		url = in.readString();
	}

	/**
	 * The entry of a track the cache does not hold.
	 */
	public static CacheItem empty() {
		return EMPTY;
	}

	public CacheState getState() {
		return category;
	}

	public String getUrl() {
		return url;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * True when the whole file is in the cache.
	 */
	public boolean isAvailable() {
		return flagged;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(position);
		out.writeInt(flagged ? 1 : 0);
		out.writeString(category.name());
		out.writeString(url);
	}
}
