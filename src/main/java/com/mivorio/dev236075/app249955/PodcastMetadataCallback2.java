/*
 * Receives stream metadata for an item, fills the podcast screen's track info fields, and then
 * replaces dialog 3 with dialog 2. With metadata, the title gets the current song after a blank
 * line, and a second text block lists online status, listener counts, peak, maximum and bitrate
 * from formatted string resources; without it, only the item title is used and that block is
 * empty. Artist, album and year are blanked and the scroll position reset in both cases.
 */
package com.mivorio.dev236075.app249955;

final class PodcastMetadataCallback2 implements MetadataListener {

	PodcastMetadataCallback2(Podcast4256 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamInfo streamInfo) {
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		// The empty marker is compared by identity, so only that exact instance counts as no data.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// Example: item title Show and song title Intro give Show, two line separators, then
			// Intro; an empty song title leaves just Show.
			if (streamInfo.getSongTitle().length() > 0)
				podcast.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(streamInfo.getSongTitle()).toString();
			else
				podcast.trackInfoTitle = item.getTitle();
			// Any non-zero status is shown as online.
			podcast.trackInfoShoutcast = (new StringBuilder()).append(streamInfo.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline)).append(lineSeparator).append(podcast.getString(R.string.metadata_current_listeners, new Object[] {
				Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())
			})).append(lineSeparator).append(podcast.getString(R.string.metadata_peak_listeners, new Object[] {
				Integer.valueOf(streamInfo.getPeakListeners())
			})).append(lineSeparator).append(podcast.getString(R.string.metadata_max_listeners, new Object[] {
				Integer.valueOf(streamInfo.getMaxListeners())
			})).append(lineSeparator).append(podcast.getString(R.string.metadata_bitrate, new Object[] {
				Integer.valueOf(streamInfo.getBitrate())
			})).toString();
		} else {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		// showingTrackInfo is set and pendingTask cleared before the dialog is shown.
		podcast.showingTrackInfo = true;
		podcast.pendingTask = null;
		podcast.showDialog(2);
	}

	final Podcast4256 podcast;
	final AudioItem item;
}
