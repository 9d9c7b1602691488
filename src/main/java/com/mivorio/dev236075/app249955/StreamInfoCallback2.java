/*
 * Stream metadata callback for the Podcast4247 screen that builds the track-info text and opens
 * dialog 2. A null or empty result gives just the item title and a blank shoutcast field.
 * Otherwise the song title, when present, follows the item title after a blank line, and the
 * shoutcast field lists status, current and unique listeners, peak listeners, max listeners and
 * bitrate, one per line.
 */
package com.mivorio.dev236075.app249955;

final class StreamInfoCallback2 implements MetadataListener {
	final Podcast4247 podcast;
	final AudioItem item;

	StreamInfoCallback2(Podcast4247 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadata(final StreamInfo info) {
		// 3 is the loading dialog, 2 the track info dialog
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		// The == check matches only the exact instance returned by StreamInfo.empty(), not an
		// equal copy.
		if (info == null || info == StreamInfo.empty()) {
			podcast.trackTitle = item.getTitle();
			podcast.trackShoutcast = "";
		}
		else {
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				podcast.trackTitle = item.getTitle() + newline + newline
						+ info.getSongTitle();
			}
			else {
				podcast.trackTitle = item.getTitle();
			}
			// Any nonzero status counts as online; for example, status 0 shows the offline text.
			podcast.trackShoutcast = (info.getStatus() != 0 ? podcast
					.getString(R.string.metadata_status_online) : podcast
					.getString(R.string.metadata_status_offline))
					+ newline
					+ podcast.getString(
							R.string.metadata_current_listeners,
							info.getCurrentListeners(),
							info.getUniqueListeners()) + newline
					+ podcast.getString(
							R.string.metadata_peak_listeners,
							info.getPeakListeners()) + newline
					+ podcast.getString(
							R.string.metadata_max_listeners,
							info.getMaxListeners()) + newline
					+ podcast.getString(R.string.metadata_bitrate,
							info.getBitrate());
		}
		podcast.trackArtist = podcast.trackAlbum = podcast.trackYear = "";
		podcast.trackDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		// infoTask is cleared before the dialog opens, leaving no lookup recorded as in progress.
		podcast.infoTask = null;
		podcast.showDialog(2);
	}
}
