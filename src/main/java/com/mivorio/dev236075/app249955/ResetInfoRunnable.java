/*
 * Shows the track-info dialog with only the item's title and description. It removes dialog 3,
 * drops the pending task and item, blanks year, artist, album and stream fields, resets the scroll
 * to the top and then shows dialog 2. All fields are set before showDialog, so the dialog reads
 * filled values.
 */
package com.mivorio.dev236075.app249955;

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
        this.podcast.trackInfoItem = null;
        this.podcast.pendingTask = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
