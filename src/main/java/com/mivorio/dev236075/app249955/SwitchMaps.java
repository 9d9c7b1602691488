/*
 * Builds both lookup arrays once, during class initialization, each sized to its enum's constant
 * count at run time.
 */
package com.mivorio.dev236075.app249955;

/**
 * Maps enum ordinals to the case numbers 1 to 3 used by switches over PlaylistStatus and RepeatMode;
 * unmapped ordinals stay 0.
 */
final class SwitchMaps {
	static final int[] $SwitchMap$com$mivorio$dev236075$app249955$PlaylistStatus = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev236075$app249955$RepeatMode;

	static {
		// Each entry has its own NoSuchFieldError catch, so a constant missing at run time skips
		// only that entry while the others still fill.
		try {
			$SwitchMap$com$mivorio$dev236075$app249955$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev236075$app249955$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev236075$app249955$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// For example, RepeatMode.ALL_TRACKS maps to 3 wherever its ordinal falls, so a switch
		// over it lands on its third case.
		$SwitchMap$com$mivorio$dev236075$app249955$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev236075$app249955$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev236075$app249955$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev236075$app249955$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
