/*
 * Receives loaded tag data for one Podcast4248 item and copies artist, album and year into the
 * track info fields. It then clears the pending task and swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class PodcastTrackLoadCallback implements TrackInfoListener2 {
    final Podcast4248 podcast;
    final AudioItem item;

    PodcastTrackLoadCallback(Podcast4248 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 info) {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        podcast.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank.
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
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoTask = null;
        podcast.showDialog(2);
    }
}
