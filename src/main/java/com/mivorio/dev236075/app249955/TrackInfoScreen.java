/*
 * Contract between a track info lookup, its dialogs and the screen that owns them.
 */
package com.mivorio.dev236075.app249955;

/**
 * A screen whose track info dialog shows the result of a track info lookup.
 */
interface TrackInfoScreen {
	/**
	 * Closes the progress dialog and opens the track info dialog on these values.
	 */
	void showTrackInfo(String title, String artist, String album, String year, String shoutcast, String description);

	/**
	 * Stops a lookup still running and closes the progress dialog.
	 */
	void cancelTrackInfo();

	/**
	 * The saved vertical offset, in pixels, that TrackInfoScrollRunnable restores.
	 */
	int getTrackInfoScrollY();
}
