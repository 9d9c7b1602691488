/*
 * Shows dialog 2 using only the item's title and description, with artist, album, year and stream
 * text blank. Each constructor sets one host activity and leaves the other null. run checks
 * podcast4367 first and returns after filling that host; otherwise it fills podcast.
 */
package com.mivorio.dev236075.app249955;

final class TrackInfoRunnable implements Runnable {
    final Podcast4247 podcast;
    final Podcast4367 podcast4367;
    final AudioItem item;

    TrackInfoRunnable(Podcast4247 podcast, AudioItem item) {
        this.podcast = podcast;
        this.podcast4367 = null;
        this.item = item;
    }

    TrackInfoRunnable(Podcast4367 parentApp, AudioItem audioItem) {
        this.podcast = null;
        this.podcast4367 = parentApp;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // When podcast4367 is set, only that host is touched, and podcast stays null.
        if (podcast4367 != null) {
            podcast4367.removeDialog(3);
            podcast4367.trackInfoItem = null;
            podcast4367.trackInfoLoader = null;
            podcast4367.trackInfoTitle = item.getTitle();
            podcast4367.trackInfoArtist = "";
            podcast4367.trackInfoAlbum = "";
            podcast4367.trackInfoYear = "";
            podcast4367.trackInfoShoutcast = "";
            podcast4367.trackInfoDescription = item.getDescription();
            // Both paths reset the scroll offset, so the dialog opens at its top.
            podcast4367.trackInfoScrollY = 0;
            podcast4367.showingTrackInfo = true;
            podcast4367.showDialog(2);
            return;
        }
        // This path runs only when the Podcast4247 constructor was used, since podcast would
        // otherwise be null.
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        podcast.infoTask = null;
        podcast.trackTitle = item.getTitle();
        podcast.trackArtist = "";
        podcast.trackAlbum = "";
        podcast.trackYear = "";
        podcast.trackShoutcast = "";
        podcast.trackDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
