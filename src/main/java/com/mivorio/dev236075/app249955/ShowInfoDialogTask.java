/*
 * Fallback that removes dialog 3, clears the pending item and loader, and shows dialog 2 with only
 * the item's title and description.
 */
package com.mivorio.dev236075.app249955;

final class ShowInfoDialogTask implements Runnable {
	final Podcast4372 podcast;
	final AudioItem item;
	
	ShowInfoDialogTask(Podcast4372 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	public final void run() {
		// Dismiss our waiting dialog at this point
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		podcast.trackInfoLoader = null;
		
		// Show song info without metadata
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		
		// The scroll position resets to the top for each newly shown item.
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
	}
}
