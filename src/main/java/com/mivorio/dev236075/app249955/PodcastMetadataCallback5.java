/*
 * Receives stream metadata for an item and fills the podcast's track-info fields, then shows
 * dialog 2 in place of dialog 3. With usable metadata, the current song is appended to the title
 * after a blank line. The Shoutcast text is then built from status, listeners, peak, maximum and
 * bitrate. Without usable metadata, the plain title and empty Shoutcast text are used; artist,
 * album and year are blanked in both cases.
 */
package com.mivorio.dev236075.app249955;

final class PodcastMetadataCallback5 implements MetadataListener {
    final Podcast4369 podcast;
    final AudioItem item;

    PodcastMetadataCallback5(Podcast4369 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    public void onMetadata(StreamInfo info) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoItem = null;
        // Both null and the shared empty StreamInfo instance count as no metadata.
        if(info != null && info != StreamInfo.empty()) {
            String statusStr;
            String listenersStr;
            String peakStr;
            String maxStr;
            String bitrateStr;
            String nl = System.getProperty("line.separator");
            if(info.getSongTitle().length() > 0) {
                // Example: title Show with song Intro gives Show, two line separators, then Intro;
                // an empty song title leaves just Show.
                this.podcast.trackInfoTitle = this.item.getTitle() + nl + nl + info.getSongTitle();
            } else {
                this.podcast.trackInfoTitle = this.item.getTitle();
            }

            // Any nonzero status counts as online.
            if(info.getStatus() != 0) {
                statusStr = this.podcast.getString(R.string.metadata_status_online);
            } else {
                statusStr = this.podcast.getString(R.string.metadata_status_offline);
            }

            listenersStr = nl + this.podcast.getString(R.string.metadata_current_listeners, new Object[]{info.getCurrentListeners(), info.getUniqueListeners()});
            peakStr = nl + this.podcast.getString(R.string.metadata_peak_listeners, new Object[]{info.getPeakListeners()});
            maxStr = nl + this.podcast.getString(R.string.metadata_max_listeners, new Object[]{info.getMaxListeners()});
            bitrateStr = nl + this.podcast.getString(R.string.metadata_bitrate, new Object[]{info.getBitrate()});
            // The status line has no leading separator, so the block is five lines: status first,
            // then current, peak, maximum and bitrate.
            this.podcast.trackInfoShoutcast = statusStr + listenersStr + peakStr + maxStr + bitrateStr;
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
