package com.mivorio.dev236075.app249955;

final class ResetRunnable implements Runnable {
    final AudioItem item;
    final Podcast4259 podcast;

    ResetRunnable(Podcast4259 podcast2, AudioItem audioItem) {
        this.podcast = podcast2;
        this.item = audioItem;
    }

    /**
     * Shows dialog 2 with only the item's title and description, all other fields blank.
     * The task is cleared before the fields are set here.
     */
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoItem = null;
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
