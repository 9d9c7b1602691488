/*
 * PlayClickListener passes the screen's current value to playTrack.
 */
package com.mivorio.dev236075.app249955;

/**
 * How a track is played: streamed from its address, or downloaded to the cache first.
 */
public enum PlayMode {
	STREAM,
	DOWNLOAD_AND_PLAY
}
