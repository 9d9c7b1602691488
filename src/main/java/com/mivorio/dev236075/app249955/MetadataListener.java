/*
 * A single callback method with no return value.
 */
package com.mivorio.dev236075.app249955;

/**
 * Receives a station's Shoutcast status from StreamInfoTask. StreamInfo.empty() stands for no
 * status.
 */
public abstract interface MetadataListener
{
  public abstract void onMetadata(StreamInfo paramStreamInfo);
}
