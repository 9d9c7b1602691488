package com.mivorio.dev236075.app249955;

/**
 * Opens the info dialog with only the item's title and description.
 */
final class ResetInfoRunnable implements Runnable {

    final Podcast4362 podcast;

    final AudioItem item;

    ResetInfoRunnable(Podcast4362 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Podcast4362.access$4200(this.podcast);
        Podcast4362.access$4900(this.podcast);
        this.podcast.infoTitleText = this.item.getTitle();
        // Every track and status field is cleared so nothing from a previous lookup remains.
        this.podcast.infoTrackTitle = "";
        this.podcast.infoTrackArtist = "";
        this.podcast.infoTrackAlbum = "";
        this.podcast.infoStatusText = "";
        this.podcast.infoDescription = this.item.getDescription();
        Podcast4362.access$4600(this.podcast);
        this.podcast.infoDialogShowing = true;
        this.podcast.showDialog(2);
    }
}
