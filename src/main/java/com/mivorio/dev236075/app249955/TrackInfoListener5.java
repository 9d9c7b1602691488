/*
 * Receives tag info for a playlist item, removes dialog 3, fills the playlist screen's track info
 * fields and then shows dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class TrackInfoListener5 implements com.mivorio.dev236075.app249955.TrackInfoListener2 {
    final Podcast4368 podcast;
    final AudioItem item;

    TrackInfoListener5(Podcast4368 playlist, AudioItem audioitem) {
        podcast = playlist;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 info) {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        podcast.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year, so no values from an earlier item are
        // shown.
        if (info != null) {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // The scroll is reset to the top and the task is cleared before showDialog, so the dialog
        // opens fresh.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoTask = null;
        podcast.showDialog(2);
    }
}
