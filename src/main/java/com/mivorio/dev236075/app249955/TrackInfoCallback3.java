/*
 * Receives track tags, removes loading dialog 3, fills the podcast's track fields from the tags
 * and the item, and shows dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class TrackInfoCallback3 implements TrackInfoListener2 {
    final Podcast4247 podcast;
    final AudioItem item;

    TrackInfoCallback3(Podcast4247 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;

        podcast.trackTitle = item.getTitle();
        // Null tags leave artist, album and year blank; the title and description still come from
        // the item.
        if (trackInfo != null) {
            podcast.trackArtist = trackInfo.getArtist();
            podcast.trackAlbum = trackInfo.getAlbum();
            podcast.trackYear = trackInfo.getYear();
        } else {
            podcast.trackArtist = "";
            podcast.trackAlbum = "";
            podcast.trackYear = "";
        }
        podcast.trackShoutcast = "";
        podcast.trackDescription = item.getDescription();

        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        // Clearing infoTask means a later cancel of the loading dialog does nothing, because
        // CancelTrackLoadListener checks this field.
        podcast.infoTask = null;
        podcast.showDialog(2);
    }
}
