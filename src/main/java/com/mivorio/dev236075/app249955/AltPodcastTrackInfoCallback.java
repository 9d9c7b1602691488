/*
 * Receives the result of a track-info lookup for one AudioItem. It removes dialog 3 and copies the
 * item's title and description, plus the artist, album and year from the TrackInfo2, into
 * Podcast4253's trackInfo fields. It then marks the info as showing and shows dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class AltPodcastTrackInfoCallback implements TrackInfoListener2 {
    private final Podcast4253 podcast;
    private final AudioItem item;

    AltPodcastTrackInfoCallback(Podcast4253 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo2 trackInfo) {
        podcast.removeDialog(3);

        podcast.trackInfoItem = null;

        podcast.trackInfoTitle = item.getTitle();
        // A null trackInfo still shows dialog 2, with empty artist, album and year rather than
        // nulls.
        if (trackInfo != null) {
            podcast.trackInfoArtist = trackInfo.getArtist();
            podcast.trackInfoAlbum = trackInfo.getAlbum();
            podcast.trackInfoYear = trackInfo.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // Resets the stored scroll offset to 0 so the new item's text starts at the top.
        podcast.trackInfoScrollY = 0;

        podcast.showingTrackInfo = true;
        // Clearing loadTask here means a later cancel of the dialog finds no task and does
        // nothing.
        podcast.loadTask = null;
        podcast.showDialog(2);
    }
}
