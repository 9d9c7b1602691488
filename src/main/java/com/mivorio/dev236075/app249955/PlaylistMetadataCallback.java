/*
 * Receives stream metadata for an item and fills the playlist screen's track-info fields from it,
 * then removes dialog 3 and shows dialog 2. Metadata that is null or the empty StreamInfo falls
 * back to the item's title with no stream text.
 */
package com.mivorio.dev236075.app249955;

final class PlaylistMetadataCallback implements MetadataListener {
    final Podcast4365 podcast;
    final AudioItem item;
    
    PlaylistMetadataCallback(Podcast4365 outer, AudioItem it) {
        podcast = outer;
        item = it;
    }
    
    @Override
    public void onMetadata(StreamInfo info) {
        podcast.removeDialog(3);
        // The pending item is cleared whether or not metadata arrived.
        podcast.pendingTrackItem = null;
        // The empty case is matched by reference to StreamInfo.empty().
        if (info != null && info != StreamInfo.empty()) {
            // The system line separator joins every part of the text.
            final String crlf = System.getProperty("line.separator");
            // Example: item title "Morning Show" and song "Track A" give "Morning Show", a blank
            // line, then "Track A"; an empty song title leaves just the item title.
            if (info.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + crlf + crlf
                        + info.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            // A nonzero status picks the online text and zero the offline one; then come current
            // and unique listeners, peak, max and bitrate, one per line with no trailing
            // separator.
            final String online = new StringBuilder()
                    .append((info.getStatus() != 0) ? podcast
                            .getString(R.string.metadata_status_online)
                            : podcast
                                    .getString(R.string.metadata_status_offline))
                    .append(crlf)
                    .append(podcast.getString(
                            R.string.metadata_current_listeners,
                            info.getCurrentListeners(),
                            info.getUniqueListeners()))
                    .append(crlf)
                    .append(podcast.getString(
                            R.string.metadata_peak_listeners,
                            info.getPeakListeners())).append(crlf)
                    .append(podcast.getString(
                            R.string.metadata_max_listeners,
                            info.getMaxListeners())).append(crlf)
                    .append(podcast.getString(R.string.metadata_bitrate,
                            info.getBitrate())).toString();
            podcast.trackInfoShoutcast = online;
        } else {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }
        // Stream metadata fills no artist, album or year, so they are blanked instead of keeping
        // an earlier item's values.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        // The scroll offset is reset so the new text starts at the top.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        
        // The task reference is cleared before the dialog is shown.
        podcast.trackInfoTask = null;
        podcast.showDialog(2);
    }
}
