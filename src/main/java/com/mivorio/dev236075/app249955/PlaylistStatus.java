/*
 * The values are stored and sent by name and read back with valueOf, so renaming or removing a
 * constant breaks the reading of stored status names.
 */
package com.mivorio.dev236075.app249955;

/**
 * Outcome of the last job of a playlist manager, stored by name in its preferences and broadcast
 * as the STATUS extra.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	SAVING,
	SAVED,
	ERROR_SAVING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING
}
