/*
 * Shows track info built from the item alone. It removes dialog 3 and clears the pending lookup,
 * takes the title and description from the item, blanks the artist, album, year and shoutcast
 * fields, resets the scroll offset, sets showingTrackInfo and opens dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class ShowTrackInfoRunnable implements Runnable {

	ShowTrackInfoRunnable(final Podcast4361 podcast4361, final AudioItem audioItem3) {
		this.podcast = podcast4361;
		this.item = audioItem3;
	}

	public void run() {
		this.podcast.removeDialog(3);
		this.podcast.trackInfoItem = null;
		this.podcast.trackInfoTask = null;
		this.podcast.trackInfoTitle = this.item.getTitle();
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);
	}

	final Podcast4361 podcast;
	final AudioItem item;
}
