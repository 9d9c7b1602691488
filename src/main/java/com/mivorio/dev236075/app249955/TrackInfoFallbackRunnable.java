/*
 * Removes dialog 3, then opens dialog 2 showing only the item's title and description, with the
 * other track info fields emptied and the pending item and task cleared.
 */
package com.mivorio.dev236075.app249955;

final class TrackInfoFallbackRunnable implements Runnable {
    final Podcast4244 podcast;
    final AudioItem item;

    TrackInfoFallbackRunnable(Podcast4244 activity, AudioItem audioItem) {
        podcast = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        podcast.currentTask = null;
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // Reset so the dialog opens at the top when the scroll position is applied.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
