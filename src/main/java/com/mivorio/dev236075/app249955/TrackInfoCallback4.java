/*
 * Turns stream metadata for one item into the track-info fields of a Podcast4360 screen. It clears
 * the pending item and task, removes dialog 3 and shows dialog 2. Null or empty metadata leaves
 * only the item title with no stream text, and artist, album and year are blanked in every case.
 */
package com.mivorio.dev236075.app249955;

final class TrackInfoCallback4 implements MetadataListener {
	final Podcast4360 podcast;
	final AudioItem item;

	TrackInfoCallback4(Podcast4360 podcastParam, AudioItem itemParam) {
		this.podcast = podcastParam;
		this.item = itemParam;
	}

	@Override
	public final void onMetadata(StreamInfo streamInfo) {
		this.podcast.removeDialog(3);
		this.podcast.pendingTrackItem = null;
		// Uses == against StreamInfo.empty(), so only the object that call returns is treated as
		// empty.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String lineBreak = System.getProperty("line.separator");
			String status;
			if (streamInfo.getStatus() != 0) {
				status = this.podcast.getString(R.string.metadata_status_online);
			} else {
				status = this.podcast.getString(R.string.metadata_status_offline);
			}

			if(streamInfo.getSongTitle().length() > 0) {
				this.podcast.trackTitle = this.item.getTitle() + lineBreak + lineBreak + streamInfo.getSongTitle();
			} else {
				this.podcast.trackTitle = this.item.getTitle();
			}
			// Five lines joined by the system line separator: status, current with unique
			// listeners, peak, max and bitrate, each formatted from a string resource.
			this.podcast.trackShoutcast = status + lineBreak +
					this.podcast.getString(R.string.metadata_current_listeners,
							streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + lineBreak +
					this.podcast.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + lineBreak +
					this.podcast.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + lineBreak +
					this.podcast.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
		} else {
			this.podcast.trackTitle = this.item.getTitle();
			this.podcast.trackShoutcast = "";
		}

		this.podcast.trackArtist = "";
		this.podcast.trackAlbum = "";
		this.podcast.trackYear = "";
		this.podcast.trackDescription = this.item.getDescription();
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.trackInfoTask = null;
		this.podcast.showDialog(2);
	}
}
