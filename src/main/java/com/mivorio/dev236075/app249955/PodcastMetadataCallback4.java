/*
 * Receives tag data for an item and opens info dialog 2 on the Podcast4365 screen after removing
 * loading dialog 3. The title and description come from the item. Artist, album and year come from
 * the tags, or are empty when the tags are null. The shoutcast text is cleared, the scroll
 * position is reset to 0, and the pending item and task are cleared.
 */
package com.mivorio.dev236075.app249955;

final class PodcastMetadataCallback4 implements TrackInfoListener2 {
    final Podcast4365 podcast;
    final AudioItem item;

    PodcastMetadataCallback4(Podcast4365 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        podcast.removeDialog(3);
        podcast.pendingTrackItem = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.podcast.trackInfoArtist = trackInfo.getArtist();
            this.podcast.trackInfoAlbum = trackInfo.getAlbum();
            this.podcast.trackInfoYear = trackInfo.getYear();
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
