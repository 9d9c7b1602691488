/*
 * Parcelable creator that rebuilds an AudioCacheMap from a parcel and makes typed arrays of a
 * given size when a parcel is read back.
 */
package com.mivorio.dev236075.app249955;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new AudioCacheMap(paramParcel, (byte)0);
  }

  public final Object[] newArray(int paramInt)
  {
    return new AudioCacheMap[paramInt];
  }
}
