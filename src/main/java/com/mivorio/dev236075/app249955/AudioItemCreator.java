/*
 * Parcelable creator that rebuilds an AudioItem from a parcel and makes AudioItem arrays of a
 * given size.
 */
package com.mivorio.dev236075.app249955;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new AudioItem(paramParcel, (byte)0);
  }

  public final Object[] newArray(int paramInt)
  {
    return new AudioItem[paramInt];
  }
}
