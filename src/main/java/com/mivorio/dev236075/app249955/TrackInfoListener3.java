/*
 * Receives fetched track info for an item, removes dialog 3, fills the track info fields and opens
 * dialog 2 scrolled to the top.
 */
package com.mivorio.dev236075.app249955;

final class TrackInfoListener3 implements TrackInfoListener2 {
    final Podcast4244 podcast;
    final AudioItem item;

    TrackInfoListener3(Podcast4244 activity, AudioItem audioItem) {
        podcast = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;

        podcast.trackInfoTitle = item.getTitle();

        // A null result still opens the dialog, with artist, album and year empty, so the title
        // and description are still shown.
        if (trackInfo != null) {
            podcast.trackInfoArtist = trackInfo.getArtist();
            podcast.trackInfoAlbum = trackInfo.getAlbum();
            podcast.trackInfoYear = trackInfo.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }

        // Always cleared here, whatever the fetched info holds.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.currentTask = null;
        podcast.showDialog(2);
    }
}
