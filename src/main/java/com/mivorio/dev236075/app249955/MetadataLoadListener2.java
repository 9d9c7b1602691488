/*
 * Receives stream metadata for a playlist item, removes dialog 3, fills the playlist screen's
 * track info fields and then shows dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class MetadataLoadListener2 implements com.mivorio.dev236075.app249955.MetadataListener {
    final Podcast4368 podcast;
    final AudioItem item;

    MetadataLoadListener2(Podcast4368 playlist, AudioItem audioitem) {
        podcast = playlist;
        item = audioitem;
    }

    @Override
    public final void onMetadata(final StreamInfo info) {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        String dataTop;
        // A null result and the shared empty instance both count as no metadata, which leaves only
        // the item's title and an empty status block.
        if (info != null && info != StreamInfo.empty()) {
            // The platform line separator joins the lines. A song title goes after a blank line
            // below the item title.
            dataTop = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + dataTop + dataTop + info.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            // A nonzero status reads as online and zero as offline. Four formatted lines follow:
            // current and unique listeners, peak listeners, maximum listeners and bitrate.
            podcast.trackInfoShoutcast = (info.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline))
                    + dataTop
                    + podcast.getString(R.string.metadata_current_listeners, new Object[] {Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())})
                    + dataTop
                    + podcast.getString(R.string.metadata_peak_listeners, new Object[] {Integer.valueOf(info.getPeakListeners())})
                    + dataTop
                    + podcast.getString(R.string.metadata_max_listeners, new Object[] {Integer.valueOf(info.getMaxListeners())})
                    + dataTop
                    + podcast.getString(R.string.metadata_bitrate, new Object[] {Integer.valueOf(info.getBitrate())});
        } else {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }
        // Stream metadata carries no artist, album or year, so these fields are blanked and no
        // values from an earlier item are shown.
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        // All fields are assigned first. The saved scroll and the task are then cleared before the
        // dialog opens.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoTask = null;
        podcast.showDialog(2);
    }
}
