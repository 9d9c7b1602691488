/*
 * Receives stream metadata for an item, fills the podcast's track-info fields and shows dialog 2.
 * With usable metadata the title gains the song title, and the shoutcast text lists status,
 * listener counts and bitrate; otherwise only the item title is kept. Artist, album and year are
 * blanked and the item description is copied.
 */
package com.mivorio.dev236075.app249955;

final class Podcast4257MetadataCallback implements MetadataListener {
   final Podcast4257 podcast;
   final AudioItem item;

   Podcast4257MetadataCallback(Podcast4257 podcast, AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }

   @Override
   public final void onMetadata(StreamInfo info) {
      // Dialog 3, the refresh progress and the pending item are cleared first, whatever the
      // result.
      this.podcast.removeDialog(3);
      this.podcast.hideRefreshProgress();
      this.podcast.trackInfoItem = null;
      // The empty() test compares references, so only that exact instance counts as no data.
      if(info != null && info != StreamInfo.empty()) {
         // Taken from the platform, so the line breaks match the device's separator.
         String lineSeparator = System.getProperty("line.separator");
         int songTitleLength = info.getSongTitle().length();
         String title;
         if(songTitleLength > 0) {
            // Example: title News and song title Intro give News, two separators, then Intro,
            // which leaves a blank line between them.
            title = this.item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
         } else {
            title = this.item.getTitle();
         }

         this.podcast.trackInfoTitle = title;
         int status = info.getStatus();
         String statusText;
         // Any non-zero status reads as online; only 0 reads as offline.
         if(status != 0) {
            statusText = this.podcast.getString(R.string.metadata_status_online);
         } else {
            statusText = this.podcast.getString(R.string.metadata_status_offline);
         }

         // This string takes two arguments: current listeners first, then unique listeners.
         String listenersText = this.podcast.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())});
         String peakText = this.podcast.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(info.getPeakListeners())});
         String maxText = this.podcast.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(info.getMaxListeners())});
         String bitrateText = this.podcast.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(info.getBitrate())});
         // Five lines in a fixed order, joined by separators, with none after the bitrate line.
         StringBuilder builder = (new StringBuilder()).append(statusText).append(lineSeparator).append(listenersText).append(lineSeparator).append(peakText).append(lineSeparator).append(maxText).append(lineSeparator).append(bitrateText);
         this.podcast.trackInfoShoutcast = builder.toString();
      } else {
         this.podcast.trackInfoTitle = this.item.getTitle();
         this.podcast.trackInfoShoutcast = "";
      }

      // Blanked on both paths so no values from an earlier track carry over.
      this.podcast.trackInfoArtist = "";
      this.podcast.trackInfoAlbum = "";
      this.podcast.trackInfoYear = "";
      String description = this.item.getDescription();
      this.podcast.trackInfoDescription = description;
      // Each showing starts at the top; the scroll runnable reads this value.
      this.podcast.trackInfoScrollY = 0;
      this.podcast.showingTrackInfo = true;
      // Cleared before dialog 2 is shown, so the cancel listener later finds no task to stop.
      this.podcast.loadingTask = null;
      this.podcast.showDialog(2);
   }
}
