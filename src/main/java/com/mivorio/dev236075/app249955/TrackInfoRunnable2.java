package com.mivorio.dev236075.app249955;

final class TrackInfoRunnable2 implements Runnable {
    final Podcast4368 podcast;
    final AudioItem item;

    TrackInfoRunnable2(Podcast4368 playlist, AudioItem audioitem) {
        podcast = playlist;
        item = audioitem;
    }

    /**
     * Shows track info with only the item's title and description. Here refreshTrackInfo runs
     * right after the reset, before the fields are assigned.
     */
    public final void run() {
        podcast.removeDialog(3);
        Podcast4368.resetTrackInfo(podcast);
        Podcast4368.refreshTrackInfo(podcast);
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast4368.prepareTrackInfo(podcast);
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
