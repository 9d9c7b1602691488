package com.mivorio.dev236075.app249955;

/**
 * A screen that shows the track info dialog.
 */
public abstract interface TrackInfoOwner
{
}
