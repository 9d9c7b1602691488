/*
 * Shows basic track info for one item without fetching metadata: clears the pending task and item,
 * closes dialog 3, fills title and description from the item with the other fields blank, resets
 * the scroll offset to 0, marks info as shown and opens dialog 2.
 */
package com.mivorio.dev236075.app249955;

final class PlaybackResetTask implements Runnable {

   PlaybackResetTask(Podcast4245 podcast, AudioItem audioItem) {
      super();
      this.podcast = podcast;
      this.item = audioItem;
   }

   @Override
   public final void run() {
      short loadingDialog = 3;
      this.podcast.removeDialog(loadingDialog);
      this.podcast.trackInfoItem = null;
      this.podcast.ringtoneTask = null;
      String title = this.item.getTitle();
      this.podcast.trackInfoTitle = title;
      this.podcast.trackInfoArtist = "";
      this.podcast.trackInfoAlbum = "";
      this.podcast.trackInfoYear = "";
      this.podcast.trackInfoShoutcast = "";
      String description = this.item.getDescription();
      this.podcast.trackInfoDescription = description;
      this.podcast.trackInfoScrollY = 0;
      this.podcast.showingTrackInfo = true;
      short infoDialog = 2;
      this.podcast.showDialog(infoDialog);
   }

   final AudioItem item;
   final Podcast4245 podcast;
}
