/*
 * Shows dialog 2 for an AudioItem using only the item's own data. It removes dialog 3, clears
 * trackInfoItem and loadTask, and fills the title and description from the item. It blanks artist,
 * album, year and shoutcast text, resets the scroll offset to 0 and sets showingTrackInfo.
 */
package com.mivorio.dev236075.app249955;

final class AltPodcastTrackInfoRunnable implements Runnable {
    private final Podcast4253 podcast;
    private final AudioItem item;

    AltPodcastTrackInfoRunnable(Podcast4253 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public void run() {
        podcast.removeDialog(3);

        podcast.trackInfoItem = null;

        podcast.loadTask = null;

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
