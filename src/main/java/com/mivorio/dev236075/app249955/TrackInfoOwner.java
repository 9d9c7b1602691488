/*
 * Single setter through which the screen records whether the dialog is showing.
 */
package com.mivorio.dev236075.app249955;

/**
 * A screen that shows the track info dialog and remembers whether it is showing.
 */
public abstract interface TrackInfoOwner
{
  public abstract void setShowingTrackInfo(boolean paramBoolean);
}
