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
     * access$4900 runs before the fields are set here.
     */
    public final void run() {
        this.podcast.removeDialog(3);
        Podcast4259.access$4200(this.podcast);
        Podcast4259.access$4900(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast4259.access$4600(this.podcast);
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
