/*
 * Receives tag info for one audio item and fills the Podcast4363 track-info fields before opening
 * dialog 2. Title and description always come from the item. Artist, album and year come from the
 * TrackInfo2, or are blank when it is null, and the status text is always empty. Dialog 3 is
 * removed and the pending item and task are cleared first.
 */
package com.mivorio.dev236075.app249955;

final class StreamInfoCallback4 implements TrackInfoListener2 {
    final Podcast4363 podcast;
    final AudioItem item;

    StreamInfoCallback4(Podcast4363 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        podcast.removeDialog(3);
        Podcast4363.clearTrackInfoItem(podcast);

        podcast.trackInfoTitle = item.getTitle();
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

        Podcast4363.resetTrackInfoScrollY(podcast);
        podcast.showingTrackInfo = true;
        Podcast4363.clearTrackInfoTask(podcast);

        podcast.showDialog(2);
    }
}
