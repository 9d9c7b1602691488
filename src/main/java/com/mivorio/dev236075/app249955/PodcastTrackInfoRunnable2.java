/*
 * Opens info dialog 2 on the Podcast4365 screen without tag data. Loading dialog 3 is removed and
 * the pending item and task are cleared. Only the title and description come from the item; every
 * tag field is emptied and the scroll position is reset to the top.
 */
package com.mivorio.dev236075.app249955;

final class PodcastTrackInfoRunnable2 implements Runnable {
    final Podcast4365 podcast;
    final AudioItem item;

    PodcastTrackInfoRunnable2(Podcast4365 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.pendingTrackItem = null;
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
