/*
 * Receives track info for an item, fills the podcast screen's track info fields, and replaces
 * dialog 3 with dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class PodcastTrackInfoCallback2
	implements TrackInfoListener2 {

	PodcastTrackInfoCallback2(Podcast4256 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 trackInfo) {
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		podcast.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year blank.
		if (trackInfo != null) {
			podcast.trackInfoArtist = trackInfo.getArtist();
			podcast.trackInfoAlbum = trackInfo.getAlbum();
			podcast.trackInfoYear = trackInfo.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		// The stream text is always empty here, and the scroll position is reset for the new
		// dialog.
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.pendingTask = null;
		podcast.showDialog(2);
	}

	final Podcast4256 podcast;
	final AudioItem item;
}
