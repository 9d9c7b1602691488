/*
 * Receives tag info for an item and fills the podcast's track-info fields. Artist, album and year
 * come from the info, or are blank when it is null. It then clears the shoutcast text, copies the
 * description and shows dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class Podcast4257MetadataLoadedCallback implements TrackInfoListener2 {
   final Podcast4257 podcast;
   final AudioItem item;

   Podcast4257MetadataLoadedCallback(Podcast4257 podcast, AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo2 info) {
      this.podcast.removeDialog(3);
      this.podcast.hideRefreshProgress();
      this.podcast.trackInfoItem = null;
      String title = this.item.getTitle();
      this.podcast.trackInfoTitle = title;
      // A null info still leads to dialog 2, with only the item title and description filled.
      if(info != null) {
         String artist = info.getArtist();
         this.podcast.trackInfoArtist = artist;
         String album = info.getAlbum();
         this.podcast.trackInfoAlbum = album;
         String year = info.getYear();
         this.podcast.trackInfoYear = year;
      } else {
         this.podcast.trackInfoArtist = "";
         this.podcast.trackInfoAlbum = "";
         this.podcast.trackInfoYear = "";
      }

      // Always empty here; only the stream metadata callback fills this text.
      this.podcast.trackInfoShoutcast = "";
      String description = this.item.getDescription();
      this.podcast.trackInfoDescription = description;
      this.podcast.trackInfoScrollY = 0;
      this.podcast.showingTrackInfo = true;
      this.podcast.loadingTask = null;
      this.podcast.showDialog(2);
   }
}
