/*
 * Turns stream metadata for one item into the track-info fields of a Podcast4361 screen, then
 * removes dialog 3 and shows dialog 2. Null or empty metadata yields only the item title and no
 * stream text, and artist, album and year are blanked in every case.
 */
package com.mivorio.dev236075.app249955;

final class LoadCallback implements MetadataListener {
	final Podcast4361 podcast;
	final AudioItem item;

	LoadCallback(Podcast4361 podcastParam, AudioItem itemParam) {
		this.podcast = podcastParam;
		this.item = itemParam;
	}

	@Override
	public final void onMetadata(StreamInfo streamInfo) {
		this.podcast.removeDialog(3);
		this.podcast.trackInfoItem = null;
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

			// The song title follows a blank line; for example, item title Show with song Tune
			// gives Show, an empty line, then Tune.
			if(streamInfo.getSongTitle().length() > 0) {
				this.podcast.trackInfoTitle = this.item.getTitle() + lineBreak + lineBreak + streamInfo.getSongTitle();
			} else {
				this.podcast.trackInfoTitle = this.item.getTitle();
			}
			// Five lines joined by the system line separator: status, current with unique
			// listeners, peak, max and bitrate.
			this.podcast.trackInfoShoutcast = status + lineBreak +
					this.podcast.getString(R.string.metadata_current_listeners,
							streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + lineBreak +
					this.podcast.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + lineBreak +
					this.podcast.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + lineBreak +
					this.podcast.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
		} else {
			this.podcast.trackInfoTitle = this.item.getTitle();
			this.podcast.trackInfoShoutcast = "";
		}

		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.trackInfoTask = null;
		this.podcast.showDialog(2);
	}
}
