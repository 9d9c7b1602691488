/*
 * Callback for a finished track-info lookup that copies the item's title and description, plus the
 * lookup's artist, album and year, into the podcast screen's fields, then opens dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class ItemInfoCallback implements TrackInfoListener2 {
	final Podcast4246 podcast;
	final AudioItem item;

	ItemInfoCallback(Podcast4246 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 info) {
		// 3 is the loading dialog, 2 the track info dialog
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		podcast.trackInfoTitle = item.getTitle();
		if (info != null) {
			podcast.trackInfoArtist = info.getArtist();
			podcast.trackInfoAlbum = info.getAlbum();
			podcast.trackInfoYear = info.getYear();
		}
		else {
			// A null result sets artist, album and year to empty strings, so values from an
			// earlier lookup are not kept.
			podcast.trackInfoArtist = podcast.trackInfoAlbum = podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.pendingTrackInfo = null;
		podcast.showDialog(2);
	}
}
