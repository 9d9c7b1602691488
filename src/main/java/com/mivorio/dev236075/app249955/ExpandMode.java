/*
 * Playlist and PlaylistBuilder fall back to MANUAL when no mode is given.
 */
package com.mivorio.dev236075.app249955;

/**
 * Whether a playlist fetches its feeds only when asked, or whenever it is loaded.
 */
public enum ExpandMode {
	MANUAL,
	AUTOMATIC
}
