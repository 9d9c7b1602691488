/*
 * Passes TrackInfo2 metadata for one audio item to the screen's showTrackInfo: title and
 * description come from the item, artist, album and year from the metadata, and the stream text is
 * always empty.
 */
package com.mivorio.dev236075.app249955;

final class TrackInfoCallback2 implements TrackInfoListener2 {

   TrackInfoCallback2(TrackInfoScreen podcast, AudioItem audioItem) {
      super();
      this.podcast = podcast;
      this.item = audioItem;
   }

   @Override
   public final void onTrackInfo(TrackInfo2 metadataInfo) {
      String title = this.item.getTitle();
      String artist = "";
      String album = "";
      String year = "";
      // Null metadata leaves all three blank.
      if (metadataInfo != null) {
         artist = metadataInfo.getArtist();
         album = metadataInfo.getAlbum();
         year = metadataInfo.getYear();
      }
      String description = this.item.getDescription();
      this.podcast.showTrackInfo(title, artist, album, year, "", description);
   }

   final AudioItem item;
   final TrackInfoScreen podcast;
}
