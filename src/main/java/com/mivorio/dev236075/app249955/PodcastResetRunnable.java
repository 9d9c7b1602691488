/*
 * Fills the podcast's track-info fields from the item alone: title and description, with artist,
 * album, year and Shoutcast text blank. It resets the scroll to the top, marks the info as showing
 * and replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class PodcastResetRunnable implements Runnable {
    final Podcast4369 podcast;
    final AudioItem item;

    PodcastResetRunnable(Podcast4369 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    public void run() {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoItem = null;
        // Here the task is cleared before the fields are filled and before showingTrackInfo is set.
        this.podcast.trackInfoTask = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
