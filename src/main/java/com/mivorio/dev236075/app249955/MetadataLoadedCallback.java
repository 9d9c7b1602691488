/*
 * Receives loaded track metadata for one AudioItem and switches the podcast screen from the
 * loading dialog (3) to the track-info dialog (2). The title and description always come from the
 * item. Artist, album and year come from the metadata, or are blank when it is null. The stream
 * text is cleared and the scroll position is reset to the top.
 */
package com.mivorio.dev236075.app249955;

final class MetadataLoadedCallback implements TrackInfoListener2 {
    final AudioItem item;
    final Podcast4259 podcast;

    MetadataLoadedCallback(Podcast4259 podcast2, AudioItem audioItem) {
        this.podcast = podcast2;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        // The loading dialog is removed first. trackInfoTask is also cleared before dialog 2
        // appears, so CancelTaskListener5 finds no task to cancel.
        this.podcast.removeDialog(3);
        this.podcast.trackInfoItem = null;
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
