package com.mivorio.dev236075.app249955;

/**
 * Fills the info fields from the fetched tags, then opens dialog 2. A null result leaves artist,
 * album and year as empty strings rather than null.
 */
final class PodcastMetadataCallback4 implements TrackInfoListener2 {
    final Podcast4365 podcast;
    final AudioItem item;

    PodcastMetadataCallback4(Podcast4365 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        podcast.removeDialog(3);
        Podcast4365.hideRefreshProgress(podcast);
        this.podcast.infoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.podcast.infoArtist = trackInfo.getArtist();
            this.podcast.infoAlbum = trackInfo.getAlbum();
            this.podcast.infoYear = trackInfo.getYear();
        } else {
            this.podcast.infoArtist = "";
            this.podcast.infoAlbum = "";
            this.podcast.infoYear = "";
        }
        this.podcast.infoStatus = "";
        this.podcast.infoDescription = this.item.getDescription();
        // This runs only after every info field is set, so it sees this track's values.
        Podcast4365.updateTrackInfo(this.podcast);
        this.podcast.infoDialogShown = true;
        Podcast4365.saveListState(this.podcast);
        this.podcast.showDialog(2);
    }
}
