/*
 * Receives stream metadata for one item, closes loading dialog 3, fills the podcast screen's
 * track-info fields and opens dialog 2. The title gains the song title after a blank line when one
 * exists. The second text lists status, listeners, peak, maximum and bitrate, one per line.
 */
package com.mivorio.dev236075.app249955;

final class StreamInfoListener implements MetadataListener
{
	final Podcast4367 podcast;
	final AudioItem item;

	StreamInfoListener(final Podcast4367 parentApp, final AudioItem audioItem)
	{
		podcast = parentApp;
		item = audioItem;
	}

	@Override
	public final void onMetadata(final StreamInfo result)
	{
		podcast.removeDialog(3);

		podcast.trackInfoItem = null;

		// This is a reference comparison, so only the very object returned by empty() counts as no
		// metadata.
		if (result == null || result == StreamInfo.empty())
		{
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		else
		{
			String newline = System.getProperty("line.separator");

			if (result.getSongTitle().length() > 0)
			{
				podcast.trackInfoTitle = item.getTitle() + newline + newline + result.getSongTitle();
			}
			else
			{
				podcast.trackInfoTitle = item.getTitle();
			}

			podcast.trackInfoShoutcast = (result.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline)) + newline
					+ podcast.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners()) + newline + podcast.getString(R.string.metadata_peak_listeners, result.getPeakListeners())
					+ newline + podcast.getString(R.string.metadata_max_listeners, result.getMaxListeners()) + newline + podcast.getString(R.string.metadata_bitrate, result.getBitrate());
		}

		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();

		// The scroll position resets to the top, and the loader reference is dropped before the
		// dialog opens.
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoLoader = null;

		podcast.showDialog(2);
	}
}
