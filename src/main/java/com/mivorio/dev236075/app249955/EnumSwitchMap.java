/*
 * Lookup tables from enum ordinal to a case number from 1 to 3, one for file errors and one for
 * repeat modes. Any constant without an entry keeps 0.
 */
package com.mivorio.dev236075.app249955;

/**
 * Maps enum constants to their case numbers in switch statements.
 */
class EnumSwitchMap {
	static final int[] FILE_ERROR_MAP = new int[PlaylistStatus.values().length];
	
	static final int[] REPEAT_MODE_MAP;

	static {
		// Each entry is guarded by NoSuchFieldError, so a missing constant leaves only its own
		// slot at 0.
		try { FILE_ERROR_MAP[PlaylistStatus.ERROR_SAVING.ordinal()] = 1; }
		catch (NoSuchFieldError error) {}
		try { FILE_ERROR_MAP[PlaylistStatus.ERROR_LOADING.ordinal()] = 2; }
		catch (NoSuchFieldError error) {}
		try { FILE_ERROR_MAP[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3; }
		catch (NoSuchFieldError error) {}
		REPEAT_MODE_MAP = new int[RepeatMode.values().length];
		try { REPEAT_MODE_MAP[RepeatMode.OFF.ordinal()] = 1; }
		catch (NoSuchFieldError error) {}
		try { REPEAT_MODE_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2; }
		catch (NoSuchFieldError error) {}
		try { REPEAT_MODE_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3; }
		catch (NoSuchFieldError error) {}
	}
}
