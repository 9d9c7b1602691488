/*
 * Maps enum ordinals to case numbers 1 to 3 for three PlaylistStatus errors and the RepeatMode
 * values; any constant not listed maps to 0. Each store is in its own try, so a constant that is
 * missing at run time and raises NoSuchFieldError leaves only its own slot at 0.
 */
package com.mivorio.dev236075.app249955;

// Ordinal lookup tables for switches over PlaylistStatus and RepeatMode values
final class PlaybackSwitchMaps {
	static final int[] playJumpStates = new int[PlaylistStatus.values().length];
	static final int[] playTrackIndexStates;

	static {
		try {
			playJumpStates[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			playJumpStates[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			playJumpStates[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// Sized from values() so that every ordinal has a slot.
		playTrackIndexStates = new int[RepeatMode.values().length];
		try {
			playTrackIndexStates[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			playTrackIndexStates[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			playTrackIndexStates[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
