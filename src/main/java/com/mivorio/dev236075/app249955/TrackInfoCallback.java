/*
 * Fills the track info fields from a looked-up TrackInfo2 and swaps the wait dialog 3 for dialog
 * 2. A null result blanks artist, album and year. Title and description always come from the item,
 * and the stream text is cleared.
 */
package com.mivorio.dev236075.app249955;

final class TrackInfoCallback implements TrackInfoListener2 {
	final Podcast4372 podcast;
	final AudioItem item;
	
	TrackInfoCallback(Podcast4372 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo2 info) {
		// Dismiss our waiting dialog at this point
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		
		podcast.trackInfoTitle = item.getTitle();
		if (info != null) {
			podcast.trackInfoArtist = info.getArtist();
			podcast.trackInfoAlbum = info.getAlbum();
			podcast.trackInfoYear = info.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";

		podcast.trackInfoDescription = item.getDescription();
		
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		// With the loader cleared, a later cancel of the wait dialog does nothing.
		podcast.trackInfoLoader = null;
		podcast.showDialog(2);
	}
}
