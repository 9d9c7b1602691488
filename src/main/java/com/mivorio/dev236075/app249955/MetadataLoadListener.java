package com.mivorio.dev236075.app249955;

/**
 * Listener for metadata load requests that shows the track info dialog
 * with the loaded StreamInfo.
 */
final class MetadataLoadListener implements MetadataListener {
	
		final Podcast4375 playlist;
		
		final AudioItem item;
		
		MetadataLoadListener(Podcast4375 playlist, AudioItem item) { 
			super(); 
			this.playlist = playlist;
			this.item = item;
		}
		
		@Override
		public void onMetadata(StreamInfo info) {
			// Dialog 3 is removed and the pending item cleared before the fields are refilled and
			// dialog 2 is shown.
			playlist.removeDialog(3);
			playlist.trackInfoItem = null;
			
			// The identity check only skips the exact object StreamInfo.empty() returns. Null and that
			// object both get the title-only view.
			if (info != null && info != StreamInfo.empty()) {
				String separator = System.getProperty("line.separator");
				// The song title follows the title after a blank line: title, separator,
				// separator, song title.
				if (info.getSongTitle().length() > 0)
					playlist.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
				else
					playlist.trackInfoTitle = item.getTitle();
				// Five lines joined by the platform line separator: online or offline (status
				// non-zero means online), current and total listeners, peak, max, bitrate.
				playlist.trackInfoShoutcast = 
					(info.getStatus() != 0 ? playlist.getString(R.string.metadata_status_online) : playlist.getString(R.string.metadata_status_offline)) + separator +
					playlist.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + separator +
					playlist.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + separator +
					playlist.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + separator +
					playlist.getString(R.string.metadata_bitrate, info.getBitrate());
			}
			else {
				playlist.trackInfoTitle = item.getTitle();
				playlist.trackInfoShoutcast = "";
			}
			playlist.trackInfoArtist = ""; // Don't show artist
			playlist.trackInfoAlbum = ""; // Don't show album
			playlist.trackInfoYear = ""; // Don't show year
			playlist.trackInfoDescription = item.getDescription();
			playlist.trackInfoScrollY = 0;
			// Set before showDialog; the cancel and dismiss listeners clear it again.
			playlist.showingTrackInfo = true;
			playlist.trackInfoTask = null;
			playlist.showDialog(2);
		}
}
