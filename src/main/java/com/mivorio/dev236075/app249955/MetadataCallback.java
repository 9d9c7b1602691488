/*
 * Receives stream metadata for one item, fills the podcast screen's track info fields, and swaps
 * dialog 3 for dialog 2. With usable metadata, the title gains the song title and a block is built
 * with online status, listener counts and bitrate. Otherwise only the item title is kept and that
 * block is empty.
 */
package com.mivorio.dev236075.app249955;

final class MetadataCallback implements MetadataListener {
	final Podcast4372 podcast;
	final AudioItem item;
	
	MetadataCallback(Podcast4372 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public final void onMetadata(StreamInfo streamInfo) {
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		
		// Both null and the StreamInfo.empty() instance count as no metadata.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String newLine = System.getProperty("line.separator");
			
			// With a song title, the result is the item title, a blank line, then the song title,
			// e.g. "Show" + sep + sep + "Song".
			if (streamInfo.getSongTitle().length() > 0) {
				podcast.trackInfoTitle = item.getTitle() + newLine +
					newLine + streamInfo.getSongTitle();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}
			
			String onlineStatus;
			
			// Any nonzero status counts as online.
			if (streamInfo.getStatus() != 0) {
				onlineStatus = podcast.getString(
					R.string.metadata_status_online);
			} else {
				onlineStatus = podcast.getString(
					R.string.metadata_status_offline);
			}
			
			// Five lines joined by the platform line separator: status, current and unique
			// listeners, peak, max, and bitrate.
			podcast.trackInfoShoutcast = onlineStatus + newLine +
				podcast.getString(R.string.metadata_current_listeners, 
						streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + newLine +
				podcast.getString(R.string.metadata_peak_listeners, 
						streamInfo.getPeakListeners()) + newLine +
				podcast.getString(R.string.metadata_max_listeners, 
						streamInfo.getMaxListeners()) + newLine +
				podcast.getString(R.string.metadata_bitrate, 
						streamInfo.getBitrate());
		} else {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		
		// Artist, album and year are always blanked here, whatever metadata arrived.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		// With trackInfoLoader cleared, a later cancel of the wait dialog finds no loader and does
		// nothing.
		podcast.trackInfoLoader = null;
		podcast.showDialog(2);
	}
}
