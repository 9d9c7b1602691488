/*
 * Receives stream metadata, removes loading dialog 3, fills the podcast's track-info fields, and
 * shows dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class StreamMetadataCallback implements MetadataListener {
    final Podcast4248 podcast;
    final AudioItem item;

    StreamMetadataCallback(Podcast4248 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamInfo streamInfo) {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;

        // Null metadata and the empty marker are handled the same way: only the item title is
        // used, and the stream text is empty.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String ls = System.getProperty("line.separator");
            // A non-empty song title goes under the item title after a blank line: "Title", then
            // an empty line, then "Song".
            if (streamInfo.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + ls + ls + streamInfo.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            // A non-zero status selects the online text. The status, current and unique listeners,
            // peak, maximum and bitrate then follow, one per line.
            podcast.trackInfoShoutcast = (streamInfo.getStatus() != 0 ? podcast
                    .getString(R.string.metadata_status_online) : podcast
                    .getString(R.string.metadata_status_offline)) + ls
                    + podcast.getString(R.string.metadata_current_listeners,
                            streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + ls
                    + podcast.getString(R.string.metadata_peak_listeners,
                            streamInfo.getPeakListeners()) + ls
                    + podcast.getString(R.string.metadata_max_listeners,
                            streamInfo.getMaxListeners()) + ls
                    + podcast.getString(R.string.metadata_bitrate,
                            streamInfo.getBitrate());
        } else {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank for streams.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();

        // The dialog opens scrolled to the top; ScrollToPositionRunnable2 reads this offset.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoTask = null;
        podcast.showDialog(2);
    }
}
