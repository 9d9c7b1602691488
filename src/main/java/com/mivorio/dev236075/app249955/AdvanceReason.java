/*
 * Passed to Playlist.next by AudioService: MANUAL when skipping, COMPLETED when a track ends.
 */
package com.mivorio.dev236075.app249955;

/**
 * Why a playlist moves to another track: the user asked for it, or the track ended.
 */
public enum AdvanceReason {
	MANUAL,
	COMPLETED
}
