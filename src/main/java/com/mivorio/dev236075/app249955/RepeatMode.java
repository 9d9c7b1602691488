/*
 * Choices that playback code reads when a track finishes.
 */
package com.mivorio.dev236075.app249955;

/**
 * What happens at the end of a track: stop at the end of the list, repeat the track, or wrap around.
 */
public enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
