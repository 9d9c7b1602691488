/*
 * Fills the Podcast4363 track-info fields from one audio item alone, with empty artist, album,
 * year and status text, after removing dialog 3 and clearing the pending item and task. It then
 * resets the scroll offset, marks track info as showing and opens dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class MetadataRefresher implements Runnable {
    final Podcast4363 podcast;
    final AudioItem item;

    MetadataRefresher(Podcast4363 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Podcast4363.clearTrackInfoItem(podcast);

        Podcast4363.clearTrackInfoTask(podcast);

        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        Podcast4363.resetTrackInfoScrollY(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
