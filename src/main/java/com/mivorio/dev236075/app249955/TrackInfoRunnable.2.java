package com.mivorio.dev236075.app249955;

/**
 * Shows the track-info dialog with only title and description; every other field is blanked.
 */
final class TrackInfoRunnable implements Runnable
{
	final Podcast4367 podcast;
	final AudioItem item;

	TrackInfoRunnable(final Podcast4367 parentApp, final AudioItem audioItem)
	{
		podcast = parentApp;
		item = audioItem;
	}

	@Override
	public final void run()
	{
		podcast.removeDialog(3);

		podcast.hideProgress();

		podcast.clearRefs();

		podcast.trackInfoTitle = item.getTitle();

		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";

		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();

		podcast.updateTrackInfo();

		podcast.showingTrackInfo = true;

		podcast.showDialog(2);
	}
}
