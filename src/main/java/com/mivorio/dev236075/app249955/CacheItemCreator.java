/*
 * Recreates cache items from a parcel and allocates arrays of them for Parcelable unmarshalling.
 */
package com.mivorio.dev236075.app249955;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {

  public final CacheItem createFromParcel(Parcel source)
  {
    return new CacheItem(source, (byte) 0);
  }

  public final CacheItem[] newArray(int size)
  {
    return new CacheItem[size];
  }
}
