package com.mivorio.dev236075.app249955;

/**
 * Fallback for when no tags are available. It shows the item's own title and description, with
 * artist, album, year and status set to empty strings.
 */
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
        Podcast4365.hideRefreshProgress(this.podcast);
        Podcast4365.saveListState(this.podcast);
        this.podcast.infoTitle = this.item.getTitle();
        this.podcast.infoArtist = "";
        this.podcast.infoAlbum = "";
        this.podcast.infoYear = "";
        this.podcast.infoStatus = "";
        this.podcast.infoDescription = this.item.getDescription();
        Podcast4365.updateTrackInfo(this.podcast);
        this.podcast.infoDialogShown = true;
        this.podcast.showDialog(2);
    }
}
