/*
 * Runnable that fills the podcast's track-info fields from the item alone, leaving artist, album,
 * year and shoutcast text empty, then opens dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class ShowInfoRunnable implements Runnable {
	final Podcast4246 podcast;
	final AudioItem item;

	ShowInfoRunnable(Podcast4246 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
		// 3 is the loading dialog, 2 the track info dialog
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		// Clearing pendingTrackInfo means a later cancel of the dialog finds no task for
		// CancelTaskListener4 to cancel.
		podcast.pendingTrackInfo = null;
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
