/*
 * Receives live stream metadata for an AudioItem and switches the podcast screen from the loading
 * dialog (3) to the track-info dialog (2). With metadata, the current song is added to the title
 * and a multi-line stream summary is built from string resources; without it, only the item's
 * title is used. Artist, album and year are always blank.
 */
package com.mivorio.dev236075.app249955;

final class StreamInfoCallback3 implements MetadataListener {
    final AudioItem item;
    final Podcast4259 podcast;

    StreamInfoCallback3(Podcast4259 podcast2, AudioItem audioItem) {
        this.podcast = podcast2;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(StreamInfo streamInfo) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoItem = null;
        // The comparison with StreamInfo.empty() is by reference, so only that exact instance
        // counts as no metadata.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String lineSep = System.getProperty("line.separator");
            // An empty song title keeps only the item title; item "Show" with song "Song" gives
            // "Show", two line separators, then "Song".
            if (streamInfo.getSongTitle().length() > 0) {
                this.podcast.trackInfoTitle = this.item.getTitle() + lineSep + lineSep + streamInfo.getSongTitle();
            } else {
                this.podcast.trackInfoTitle = this.item.getTitle();
            }
            // A non-zero status selects the online text and zero selects offline; the listener
            // counts and bitrate follow, one per line.
            this.podcast.trackInfoShoutcast = (streamInfo.getStatus() != 0 ? this.podcast.getString(R.string.metadata_status_online) : this.podcast.getString(R.string.metadata_status_offline)) + lineSep + this.podcast.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())}) + lineSep + this.podcast.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamInfo.getPeakListeners())}) + lineSep + this.podcast.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamInfo.getMaxListeners())}) + lineSep + this.podcast.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamInfo.getBitrate())});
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
        // The task is cleared before dialog 2 is shown, so a later cancel finds nothing to stop.
        this.podcast.trackInfoTask = null;
        this.podcast.showDialog(2);
    }
}
