package com.mivorio.dev236075.app249955;

/**
 * Fills the track info dialog from loaded tags. A null info leaves artist, album and year empty.
 */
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
		podcast.dismissProgress();
		podcast.trackTitle = item.getTitle();
		if (info != null) {
			podcast.trackArtist = info.getArtist();
			podcast.trackAlbum = info.getAlbum();
			podcast.trackYear = info.getYear();
		}
		else {
			podcast.trackArtist = podcast.trackAlbum = podcast.trackYear = "";
		}
		podcast.trackShoutcast = "";
		podcast.trackDescription = item.getDescription();
		podcast.updateTrackDialogText();
		// Stays true until the dialog is cancelled or a button is clicked.
		podcast.showingTrackInfo = true;
		podcast.prepareTrackInfoTextView();
		podcast.showDialog(2);
	}
}
