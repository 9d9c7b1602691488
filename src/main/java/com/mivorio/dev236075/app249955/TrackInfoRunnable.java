package com.mivorio.dev236075.app249955;

/**
 * Shows the track-info dialog with only title and description. Artist, album, year and stream
 * fields stay empty.
 */
final class TrackInfoRunnable implements Runnable {
    final Podcast4247 podcast;
    final AudioItem item;

    TrackInfoRunnable(Podcast4247 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.clearTrackInfo();
        podcast.resetTrackInfoState();
        podcast.trackTitle = item.getTitle();
        podcast.trackArtist = "";
        podcast.trackAlbum = "";
        podcast.trackYear = "";
        podcast.trackShoutcast = "";
        podcast.trackDescription = item.getDescription();
        podcast.populateTrackInfo();
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
    }
}
