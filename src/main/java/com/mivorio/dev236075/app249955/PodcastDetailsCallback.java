/*
 * Receives track details for an item and fills the podcast's track-info fields. Title and
 * description come from the item. Artist, album and year come from info, or are empty strings when
 * info is null, and the Shoutcast text is empty. The scroll is reset to the top, the pending task
 * and item are cleared, the info is marked showing, and dialog 3 is swapped for dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class PodcastDetailsCallback implements TrackInfoListener2 {
    final Podcast4369 podcast;
    final AudioItem item;

    PodcastDetailsCallback(Podcast4369 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    public void onTrackInfo(TrackInfo2 info) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoItem = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        if(info != null) {
            this.podcast.trackInfoArtist = info.getArtist();
            this.podcast.trackInfoAlbum = info.getAlbum();
            this.podcast.trackInfoYear = info.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }

        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.trackInfoTask = null;
        this.podcast.showDialog(2);
    }
}
