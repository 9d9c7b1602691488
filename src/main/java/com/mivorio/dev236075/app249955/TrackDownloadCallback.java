/*
 * MetadataListener for a live stream's track info. When the status lookup ends, it writes the
 * podcast activity's trackInfo fields from the item and the StreamInfo, then swaps dialog 3 for
 * dialog 2.
 */
package com.mivorio.dev236075.app249955;

/**
 * Fills the track-info fields from a live stream's status page, removes dialog 3 and shows
 * dialog 2. Artist, album and year stay blank for a stream.
 */
final class TrackDownloadCallback implements MetadataListener {
    final Podcast4244 podcast;
    final AudioItem item;

    TrackDownloadCallback(Podcast4244 activity, AudioItem audioItem) {
        podcast = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadata(StreamInfo streamInfo) {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoShoutcast = "";
        // The failed result is recognised by identity, so a failed lookup leaves
        // trackInfoShoutcast blank and the title as the item's alone.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String newLine = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0)
                podcast.trackInfoTitle += newLine + newLine + streamInfo.getSongTitle();
            // One line each for status, current and unique listeners, peak, maximum and bitrate,
            // joined by the system line separator. Any nonzero status counts as online.
            podcast.trackInfoShoutcast = podcast.getString(streamInfo.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine
                    + podcast.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + newLine
                    + podcast.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + newLine
                    + podcast.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + newLine
                    + podcast.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
        }
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        // The saved scroll offset is reset, so TrackInfoScrollRunnable puts the new dialog at its
        // top.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        // Clearing currentTask marks the lookup as done before the dialog opens.
        podcast.currentTask = null;
        podcast.showDialog(2);
    }
}
