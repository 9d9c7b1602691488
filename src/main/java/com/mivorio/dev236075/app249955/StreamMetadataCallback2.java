/*
 * Receives stream metadata for an item and fills the podcast's track-info fields before showing
 * dialog 2. It first removes dialog 3 and clears the pending item and task. It then builds the
 * title and a stats block from the metadata. Null or empty metadata gives just the item title and
 * an empty stats block, and year, artist and album are always blanked.
 */
package com.mivorio.dev236075.app249955;

final class StreamMetadataCallback2 implements MetadataListener {

    final Podcast4362 podcast;

    final AudioItem item;

    StreamMetadataCallback2(Podcast4362 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamInfo info) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoItem = null;
        // This is a reference comparison with StreamInfo.empty(), so only that instance or null
        // counts as no data.
        if (info == null || info == StreamInfo.empty()) {
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title is added after a blank line: item title T and song S give T,
            // two line separators, then S.
            if (info.getSongTitle().length() > 0) {
                this.podcast.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                this.podcast.trackInfoTitle = this.item.getTitle();
            }
            // The stats block has five lines joined by the system line separator: online or
            // offline (any nonzero status counts as online), current and unique listeners, peak,
            // max and bitrate, each built from a string resource.
            this.podcast.trackInfoShoutcast = (info.getStatus() != 0 ? this.podcast.getString(R.string.metadata_status_online) : this.podcast.getString(R.string.metadata_status_offline)) + lineSeparator + this.podcast.getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())) + lineSeparator + this.podcast.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())) + lineSeparator + this.podcast.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())) + lineSeparator + this.podcast.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()));
        }
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.pendingTask = null;
        this.podcast.showDialog(2);
    }
}
