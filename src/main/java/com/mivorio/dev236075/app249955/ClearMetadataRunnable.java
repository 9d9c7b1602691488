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

        podcast.pendingItem = null;
        // Unlike the two metadata callbacks, the task is cleared here before the fields are set.
        podcast.pendingTask = null;

        // Save fields
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        podcast.trackInfoScrollY = 0;

        // Set flag so we can restore the dialog
        podcast.showingTrackInfo = true;

        // Show dialog
        podcast.showDialog(2);
    }

    final AudioItem item;
    final Podcast4371 podcast;
}
