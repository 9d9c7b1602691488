/*
 * Single-method callback. The empty value is one shared instance, so it can be recognised with ==.
 */
package com.mivorio.dev236075.app249955;

/**
 * Receives a track's tags from MetadataTask or StreamLoadTask. TrackInfo2.empty() stands for no
 * tags.
 */
public abstract interface TrackInfoListener2
{
  public abstract void onTrackInfo(TrackInfo2 paramTrackInfo2);
}
