/*
 * Turns stream metadata for one audio item into the track-info fields of a Podcast4364 screen,
 * then opens dialog 2. It first removes dialog 3 and clears trackInfoItem. With no metadata only
 * the item title is used. Otherwise the song title follows the title after a blank line, and a
 * multi-line status block is built from the stream's status, listener counts and bitrate. Artist,
 * album and year are always blanked, the scroll offset is set to zero and trackInfoTask is
 * cleared.
 */
package com.mivorio.dev236075.app249955;

final class AltStationInfoDialogListener implements MetadataListener {
    final Podcast4364 podcast;
    final AudioItem item;

    AltStationInfoDialogListener(Podcast4364 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamInfo streamInfo) {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        // The empty test compares by reference with StreamInfo.empty(), so a different StreamInfo
        // object with no content takes the else branch.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        } else {
            String lineBreak = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + lineBreak + lineBreak + streamInfo.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            // A getStatus() of zero selects the offline label and any other value selects the
            // online one; each later part goes on its own line.
            podcast.trackInfoShoutcast = (streamInfo.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline)) + lineBreak + podcast.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())}) + lineBreak + podcast.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamInfo.getPeakListeners())}) + lineBreak + podcast.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamInfo.getMaxListeners())}) + lineBreak + podcast.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamInfo.getBitrate())});
        }
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoTask = null;
        podcast.showDialog(2);
    }
}
