package com.mivorio.dev236075.app249955;

/**
 * Fills track info from tag data; a null result leaves artist, album and year empty.
 */
final class TrackInfoListener implements TrackInfoListener2
{
	final Podcast4367 podcast;
	final AudioItem item;

	TrackInfoListener(final Podcast4367 parentApp, final AudioItem audioItem)
	{
		podcast = parentApp;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo2 result)
	{
		podcast.removeDialog(3);

		podcast.hideProgress();

		podcast.trackInfoTitle = item.getTitle();

		if (result != null)
		{
			podcast.trackInfoArtist = result.getArtist();
			podcast.trackInfoAlbum = result.getAlbum();
			podcast.trackInfoYear = result.getYear();
		}
		else
		{
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}

		// This path has no stream metadata, so the stream block is cleared.
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();

		podcast.updateTrackInfo();
		podcast.showingTrackInfo = true;
		podcast.clearRefs();

		podcast.showDialog(2);
	}
}
