/*
 * Receives stream metadata for one Podcast4249 item, fills the screen's track info fields from it,
 * removes dialog 3 and opens dialog 2. With usable metadata the title gains the stream's song
 * title, and a block of listener and bitrate lines is built. Otherwise only the item's title and
 * description are filled in.
 */
package com.mivorio.dev236075.app249955;

final class PodcastMetadataCallback implements MetadataListener {
    final Podcast4249 podcast;
    final AudioItem item;

    PodcastMetadataCallback(Podcast4249 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamInfo info) {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        boolean hasInfo = false;
        // Both null and the StreamInfo.empty() instance count as no metadata, and the empty check
        // is by reference.
        if (info != null && info != StreamInfo.empty()) {
            hasInfo = true;
        }
        if (hasInfo) {
            String separator = System.getProperty("line.separator");
            String title = info.getSongTitle();
            // With a song title, the result is the item title, a blank line, then the song, as in
            // "Show" followed by two separators and "Song".
            if (title.length() > 0) {
                String track = item.getTitle();
                String combined = track + separator + separator + title;
                podcast.trackInfoTitle = combined;
            } else {
                String track = item.getTitle();
                podcast.trackInfoTitle = track;
            }
            int status = info.getStatus();
            int onlineStatus = 0;
            // Any nonzero status selects the metadata_status_online string, and zero selects
            // metadata_status_offline.
            String statusText = status != onlineStatus ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline);
            StringBuilder sb = new StringBuilder();
            StringBuilder appended = sb.append(statusText);
            appended = appended.append(separator);
            // Each line is a formatted string resource filled with the matching listener count or
            // bitrate, joined by the platform line separator.
            appended = appended.append(podcast.getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())));
            appended = appended.append(separator);
            appended = appended.append(podcast.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())));
            appended = appended.append(separator);
            appended = appended.append(podcast.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())));
            appended = appended.append(separator);
            appended = appended.append(podcast.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())));
            String builder = appended.toString();
            podcast.trackInfoShoutcast = builder;
        } else {
            String title = item.getTitle();
            podcast.trackInfoTitle = title;
            podcast.trackInfoShoutcast = "";
        }
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        String description = item.getDescription();
        podcast.trackInfoDescription = description;
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.currentLoadTask = null;
        podcast.showDialog(2);
    }
}
