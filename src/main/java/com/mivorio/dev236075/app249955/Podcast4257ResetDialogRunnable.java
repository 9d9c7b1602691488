/*
 * Shows track-info dialog 2 for an item with only its title and description. It first dismisses
 * dialog 3 and the refresh progress, then blanks artist, album, year and the shoutcast text.
 */
package com.mivorio.dev236075.app249955;

final class Podcast4257ResetDialogRunnable implements Runnable {
   final Podcast4257 podcast;
   final AudioItem item;

   Podcast4257ResetDialogRunnable(Podcast4257 podcast, AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }

   @Override
   public final void run() {
      this.podcast.removeDialog(3);
      this.podcast.hideRefreshProgress();
      this.podcast.trackInfoItem = null;
      // Clears the task before filling the fields, whereas the callbacks clear it after the scroll.
      this.podcast.loadingTask = null;
      String title = this.item.getTitle();
      this.podcast.trackInfoTitle = title;
      this.podcast.trackInfoArtist = "";
      this.podcast.trackInfoAlbum = "";
      this.podcast.trackInfoYear = "";
      this.podcast.trackInfoShoutcast = "";
      String description = this.item.getDescription();
      this.podcast.trackInfoDescription = description;
      // The dialog opens at the top; the scroll runnable reads this field.
      this.podcast.trackInfoScrollY = 0;
      this.podcast.showingTrackInfo = true;
      this.podcast.showDialog(2);
   }
}
