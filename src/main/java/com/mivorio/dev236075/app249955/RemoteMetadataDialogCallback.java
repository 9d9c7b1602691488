/*
 * Fills the podcast's track info fields from a TrackInfo2 result and shows dialog 2. Title and
 * description come from the item, artist, album and year come from the result, and the stream
 * status text is always blank.
 */
package com.mivorio.dev236075.app249955;

final class RemoteMetadataDialogCallback implements TrackInfoListener2 {

    RemoteMetadataDialogCallback(Podcast4371 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {

        // Remove progress dialog
        podcast.removeDialog(3);

        podcast.pendingItem = null;

        // Save title
        podcast.trackInfoTitle = item.getTitle();

        // Save fields
        if (trackInfo != null) {
            // Copy fields
            podcast.trackInfoArtist = trackInfo.getArtist();
            podcast.trackInfoAlbum = trackInfo.getAlbum();
            podcast.trackInfoYear = trackInfo.getYear();
        } else {
            // A null result blanks artist, album and year rather than leaving values from an
            // earlier dialog.
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        podcast.trackInfoScrollY = 0;

        // Set flag so we can restore the dialog
        podcast.showingTrackInfo = true;

        // The task is cleared after all fields are set, just before the dialog is shown.
        podcast.pendingTask = null;

        // Show dialog
        podcast.showDialog(2);
    }

    final AudioItem item;
    final Podcast4371 podcast;
}
