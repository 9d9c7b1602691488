/*
 * Receives stream metadata for an item, fills the podcast screen's trackInfo fields and shows
 * dialog 2. With missing metadata only the item title is kept and the status text is blank.
 * Otherwise the song title is appended and a status block is built from the stream counts. Artist,
 * album and year are always blanked, the description comes from the item and the scroll position
 * is reset to the top.
 */
package com.mivorio.dev236075.app249955;

final class MetadataDialogCallback implements MetadataListener {

    MetadataDialogCallback(Podcast4371 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamInfo streamInfo) {
        
        // Remove progress dialog
        podcast.removeDialog(3);

        podcast.pendingItem = null;

        // Check if we got info
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            // Covers both a null result and the shared empty instance, which is compared by
            // reference.
            podcast.trackInfoTitle = item.getTitle();

            podcast.trackInfoShoutcast = "";
        } else {
            // Get newline constant
            final String newline = System.getProperty("line.separator");

            // Get info
            if (streamInfo.getSongTitle().length() > 0) {
                // Two separators leave a blank line between the titles, e.g. "Show" + newline +
                // newline + "Song" gives "Show", an empty line, then "Song".
                podcast.trackInfoTitle = (item.getTitle() + newline + newline + streamInfo.getSongTitle());
            } else {
                podcast.trackInfoTitle = (item.getTitle());
            }

            // Build stream stats
            final String liveStatus = (streamInfo
                    .getStatus() != 0) ? podcast
                    .getString(R.string.metadata_status_online) : podcast
                    .getString(R.string.metadata_status_offline);                    
            // Five lines, each formatted through a string resource: online or offline status (any
            // nonzero getStatus counts as online), current and unique listeners, peak, max and
            // bitrate.
            String statusString = liveStatus + newline
                    + podcast.getString(R.string.metadata_current_listeners, 
                    streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + newline
                    + podcast.getString(R.string.metadata_peak_listeners, 
                    streamInfo.getPeakListeners()) + newline
                    + podcast.getString(R.string.metadata_max_listeners, 
                    streamInfo.getMaxListeners()) + newline
                    + podcast.getString(R.string.metadata_bitrate, 
                    streamInfo.getBitrate());

            podcast.trackInfoShoutcast = statusString;
        }

        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();

        // Resets the saved scroll so that ScrollRunnable puts the shown dialog at the top.
        podcast.trackInfoScrollY = 0;
        
        // Set flag so we can restore the dialog
        podcast.showingTrackInfo = true;                        
        
        // The task is cleared only after every field is set, just before the dialog is shown.
        podcast.pendingTask = null;
        
        // Show dialog
        podcast.showDialog(2);
    }

    final AudioItem item;
    final Podcast4371 podcast;
}
