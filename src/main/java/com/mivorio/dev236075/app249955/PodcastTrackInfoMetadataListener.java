/*
 * Receives stream metadata for one AudioItem and fills Podcast4253's track-info fields from it,
 * removing dialog 3 first and showing dialog 2 last. When a song title is present, it is appended
 * to the item title after a blank line. The shoutcast text lists online status, listener counts
 * and bitrate on separate lines. Null or empty metadata gives just the item title and empty
 * shoutcast text.
 */
package com.mivorio.dev236075.app249955;

final class PodcastTrackInfoMetadataListener implements MetadataListener {
    private final Podcast4253 podcast;
    private final AudioItem item;

    PodcastTrackInfoMetadataListener(Podcast4253 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onMetadata(StreamInfo streamInfo) {
        podcast.removeDialog(3);

        podcast.trackInfoItem = null;

        // StreamInfo.empty() is compared by identity, so only that exact instance counts as empty.
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String divider = System.getProperty("line.separator");

            // Example: item title Jazz and song title Blue give Jazz, then an empty line, then
            // Blue.
            if (streamInfo.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + divider + divider + streamInfo.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }

            // A status of 0 reads as offline and any other value as online; each metric string
            // takes its numbers as format arguments.
            podcast.trackInfoShoutcast = (streamInfo.getStatus() != 0
                ? podcast.getString(R.string.metadata_status_online)
                : podcast.getString(R.string.metadata_status_offline))
                + divider
                + podcast.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners())
                + divider
                + podcast.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners())
                + divider
                + podcast.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners())
                + divider
                + podcast.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
        } else {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }

        // Artist, album and year are blank on both paths of this listener.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;

        podcast.showingTrackInfo = true;
        // loadTask is cleared so a later cancel of the dialog finds no task.
        podcast.loadTask = null;
        podcast.showDialog(2);
    }
}
