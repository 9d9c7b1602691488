/*
 * Receives track info for an item and fills the track-info fields before showing dialog 2, after
 * removing dialog 3 and clearing the pending item and task. Year, artist and album come from the
 * result and are blanked when it is null. The stream stats field is always blanked, and the title
 * and description come from the item.
 */
package com.mivorio.dev236075.app249955;

final class TrackInfoCallback5 implements TrackInfoListener2 {

    final Podcast4362 podcast;

    final AudioItem item;

    TrackInfoCallback5(Podcast4362 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoItem = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.podcast.trackInfoYear = trackInfo.getYear();
            this.podcast.trackInfoArtist = trackInfo.getArtist();
            this.podcast.trackInfoAlbum = trackInfo.getAlbum();
        } else {
            this.podcast.trackInfoYear = "";
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
        }
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.pendingTask = null;
        this.podcast.showDialog(2);
    }
}
