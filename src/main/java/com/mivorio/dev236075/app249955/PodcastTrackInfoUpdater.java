/*
 * Fills the Podcast4248 track info fields with only the item's title and description, blanking
 * artist, album, year and stream text. It then swaps dialog 3 for dialog 2, with the scroll reset
 * to the top.
 */
package com.mivorio.dev236075.app249955;

final class PodcastTrackInfoUpdater implements Runnable {
    final Podcast4248 podcast;
    final AudioItem item;

    PodcastTrackInfoUpdater(Podcast4248 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        podcast.trackInfoTask = null;
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
