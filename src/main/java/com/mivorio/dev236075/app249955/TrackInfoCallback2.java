package com.mivorio.dev236075.app249955;

/**
 * Fills track info from tag metadata. The stream text is always cleared, then dialog 3 is swapped
 * for dialog 2.
 */
final class TrackInfoCallback2 implements TrackInfoListener2 {

   TrackInfoCallback2(Podcast4245 podcast, AudioItem audioItem) {
      super();
      this.podcast = podcast;
      this.item = audioItem;
   }

   @Override
   public final void onTrackInfo(TrackInfo2 metadataInfo) {
      int loadingDialog = 3;
      this.podcast.removeDialog(loadingDialog);
      Podcast4245.clearTrackInfo(this.podcast);
      // The title always comes from the item, whatever the metadata holds.
      String title = this.item.getTitle();
      this.podcast.trackInfoTitle = title;
      // Null metadata leaves artist, album and year as empty strings. Otherwise the getters'
      // values are copied as returned.
      if (metadataInfo != null) {
         String artist = metadataInfo.getArtist();
         this.podcast.trackInfoArtist = artist;
         String album = metadataInfo.getAlbum();
         this.podcast.trackInfoAlbum = album;
         String year = metadataInfo.getYear();
         this.podcast.trackInfoYear = year;
      } else {
         this.podcast.trackInfoArtist = "";
         this.podcast.trackInfoAlbum = "";
         this.podcast.trackInfoYear = "";
      }
      this.podcast.trackInfoShoutcast = "";
      String description = this.item.getDescription();
      this.podcast.trackInfoDescription = description;
      // All fields are set before the refresh, so the dialog shows this call's values.
      Podcast4245.refreshTrackInfo(this.podcast);
      this.podcast.showingTrackInfo = true;
      Podcast4245.prepareTrackInfo(this.podcast);
      short infoDialog = 2;
      this.podcast.showDialog(infoDialog);
   }

   final AudioItem item;
   final Podcast4245 podcast;
}
