package com.mivorio.dev236075.app249955;

/**
 * Shows the info dialog with only title and description; every other field is cleared.
 */
final class ClearMetadataRunnable implements Runnable {

    ClearMetadataRunnable(Podcast4371 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {

        // Remove progress dialog
        podcast.removeDialog(3);

        Podcast4371.access$4200(podcast);
        // Unlike the two metadata callbacks, access$4900 runs here before the fields are set.
        Podcast4371.access$4900(podcast);

        // Save fields
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        Podcast4371.access$4600(podcast);

        // Set flag so we can restore the dialog
        podcast.showingTrackInfo = true;

        // Show dialog
        podcast.showDialog(2);
    }

    final AudioItem item;
    final Podcast4371 podcast;
}
