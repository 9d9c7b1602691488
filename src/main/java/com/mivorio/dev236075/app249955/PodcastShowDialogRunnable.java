package com.mivorio.dev236075.app249955;

/**
 * Shows dialog 2 with only the item's title and description and no fetched metadata.
 */
final class PodcastShowDialogRunnable implements Runnable {

	PodcastShowDialogRunnable(Podcast4256 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		// The task is cleared here before the fields are set, whereas the callbacks clear it after
		// the scroll position.
		podcast.pendingTask = null;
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

	final Podcast4256 podcast;
	final AudioItem item;
}
