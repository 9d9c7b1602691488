package com.mivorio.dev236075.app249955;

/**
 * Same flow as the stream metadata callback, but fills track title, artist and album instead of
 * the stream status.
 */
final class TrackInfoCallback5 implements TrackInfoListener2 {

    final Podcast4362 podcast;

    final AudioItem item;

    TrackInfoCallback5(Podcast4362 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        this.podcast.removeDialog(3);
        Podcast4362.access$4200(this.podcast);
        this.podcast.infoTitleText = this.item.getTitle();
        // A null result still opens the dialog, with empty track fields.
        if (trackInfo != null) {
            this.podcast.infoTrackTitle = trackInfo.getTitle();
            this.podcast.infoTrackArtist = trackInfo.getArtist();
            this.podcast.infoTrackAlbum = trackInfo.getAlbum();
        } else {
            this.podcast.infoTrackTitle = "";
            this.podcast.infoTrackArtist = "";
            this.podcast.infoTrackAlbum = "";
        }
        // The status is cleared so stream status from an earlier lookup is not shown.
        this.podcast.infoStatusText = "";
        this.podcast.infoDescription = this.item.getDescription();
        Podcast4362.access$4600(this.podcast);
        this.podcast.infoDialogShowing = true;
        Podcast4362.access$4900(this.podcast);
        this.podcast.showDialog(2);
    }
}
