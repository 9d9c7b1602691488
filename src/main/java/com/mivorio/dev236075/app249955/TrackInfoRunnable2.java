package com.mivorio.dev236075.app249955;

final class TrackInfoRunnable2 implements Runnable {
    final Podcast4368 podcast;
    final AudioItem item;

    TrackInfoRunnable2(Podcast4368 playlist, AudioItem audioitem) {
        podcast = playlist;
        item = audioitem;
    }

    /**
     * Shows track info with only the item's title and description. Here the task is cleared right
     * after the item, before the fields are assigned.
     */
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
