/*
 * Falls back to a minimal track-info view for one item. It clears the pending item and task, keeps
 * only the item's title and description, blanks the other fields, resets scrolling, removes dialog
 * 3 and shows dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class TrackInfoErrorRunnable3 implements Runnable {
	final Podcast4360 podcast;
	final AudioItem item;

	TrackInfoErrorRunnable3(Podcast4360 podcastParam, AudioItem itemParam) {
		this.podcast = podcastParam;
		this.item = itemParam;
	}

	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		this.podcast.pendingTrackItem = null;
		this.podcast.trackInfoTask = null;
		this.podcast.trackTitle = this.item.getTitle();
		this.podcast.trackArtist = "";
		this.podcast.trackAlbum = "";
		this.podcast.trackYear = "";
		this.podcast.trackShoutcast = "";
		this.podcast.trackDescription = this.item.getDescription();
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);
	}
}
