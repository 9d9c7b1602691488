/*
 * Receives track info for one item and fills the podcast screen's track-info fields from it, using
 * empty strings for artist, album and year when the info is null. It clears the pending item and
 * task, resets the scroll offset to the top, removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class ItemCallback implements TrackInfoListener2 {
	final Podcast4360 podcast;
	final AudioItem item;

	ItemCallback(Podcast4360 podcastParam, AudioItem itemParam) {
		this.podcast = podcastParam;
		this.item = itemParam;
	}

	@Override
	public final void onTrackInfo(TrackInfo2 info) {
		this.podcast.removeDialog(3);
		this.podcast.pendingTrackItem = null;
		this.podcast.trackTitle = this.item.getTitle();
		if (info != null) {
			this.podcast.trackArtist = info.getArtist();
			this.podcast.trackAlbum = info.getAlbum();
			this.podcast.trackYear = info.getYear();
		} else {
			this.podcast.trackArtist = "";
			this.podcast.trackAlbum = "";
			this.podcast.trackYear = "";
		}

		this.podcast.trackShoutcast = "";
		this.podcast.trackDescription = this.item.getDescription();
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.trackInfoTask = null;
		this.podcast.showDialog(2);
	}
}
