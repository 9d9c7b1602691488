/*
 * Receives a track-info result and opens dialog 2 with it, after removing dialog 3 and clearing
 * the pending item and task. The title and description always come from the item. Artist, album
 * and year come from the result, or are blank when it is null, and the shoutcast field and scroll
 * offset are reset.
 */
package com.mivorio.dev236075.app249955;

final class TrackInfoListener4 implements TrackInfoListener2 {

	TrackInfoListener4(final Podcast4361 podcast4361, final AudioItem audioItem3) {
		this.podcast = podcast4361;
		this.item = audioItem3;
	}

	@Override
	public void onTrackInfo(final TrackInfo2 trackInfo2) {
		this.podcast.removeDialog(3);
		this.podcast.trackInfoItem = null;
		this.podcast.trackInfoTitle = this.item.getTitle();
		if (trackInfo2 != null) {
			this.podcast.trackInfoArtist = trackInfo2.getArtist();
			this.podcast.trackInfoAlbum = trackInfo2.getAlbum();
			this.podcast.trackInfoYear = trackInfo2.getYear();
		} else {
			this.podcast.trackInfoArtist = "";
			this.podcast.trackInfoAlbum = "";
			this.podcast.trackInfoYear = "";
		}
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.trackInfoTask = null;
		this.podcast.showDialog(2);
	}

	final Podcast4361 podcast;
	final AudioItem item;
}
