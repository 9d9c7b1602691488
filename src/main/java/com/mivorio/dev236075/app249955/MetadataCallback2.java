/*
 * Turns stream metadata for one audio item into the Podcast4246 screen's track info fields and
 * opens dialog 2 after removing dialog 3. Valid metadata adds the song title to the item title and
 * builds a block of status, listener counts and bitrate; null or empty metadata leaves only the
 * item title. Artist, album and year are always blank.
 */
package com.mivorio.dev236075.app249955;

final class MetadataCallback2 implements MetadataListener {

   MetadataCallback2(Podcast4246 podcast, AudioItem audioItem) {
      super();
      this.podcast = podcast;
      this.item = audioItem;
   }

   @Override
   public final void onMetadata(StreamInfo streamInfo) {
      short loadingDialog = 3;
      this.podcast.removeDialog(loadingDialog);
      this.podcast.trackInfoItem = null;
      // The check is by reference, so it matches only the very object StreamInfo.empty() returns.
      if (streamInfo != null && streamInfo != StreamInfo.empty()) {
         String lineSeparator = System.getProperty("line.separator");
         if (streamInfo.getSongTitle().length() > 0) {
            // With item title Show and song title Song, the title becomes Show, two line
            // separators, then Song.
            this.podcast.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
         } else {
            this.podcast.trackInfoTitle = this.item.getTitle();
         }
         String status;
         // Any non-zero status counts as online.
         if (streamInfo.getStatus() != 0) {
            status = this.podcast.getString(R.string.metadata_status_online);
         } else {
            status = this.podcast.getString(R.string.metadata_status_offline);
         }
         Object[] currentArgs = new Object[2];
         currentArgs[0] = Integer.valueOf(streamInfo.getCurrentListeners());
         currentArgs[1] = Integer.valueOf(streamInfo.getUniqueListeners());
         String currentListeners = this.podcast.getString(R.string.metadata_current_listeners, currentArgs);
         Object[] peakArgs = new Object[1];
         peakArgs[0] = Integer.valueOf(streamInfo.getPeakListeners());
         String peakListeners = this.podcast.getString(R.string.metadata_peak_listeners, peakArgs);
         Object[] maxArgs = new Object[1];
         maxArgs[0] = Integer.valueOf(streamInfo.getMaxListeners());
         String maxListeners = this.podcast.getString(R.string.metadata_max_listeners, maxArgs);
         Object[] bitrateArgs = new Object[1];
         bitrateArgs[0] = Integer.valueOf(streamInfo.getBitrate());
         String bitrate = this.podcast.getString(R.string.metadata_bitrate, bitrateArgs);
         // The block is status, current and unique listeners, peak, max and bitrate, each on its
         // own line with no trailing separator.
         StringBuilder builder = (new StringBuilder()).append(status);
         builder.append(lineSeparator).append(currentListeners).append(lineSeparator).append(peakListeners).append(lineSeparator);
         builder.append(maxListeners).append(lineSeparator);
         this.podcast.trackInfoShoutcast = builder.append(bitrate).toString();
      } else {
         this.podcast.trackInfoTitle = this.item.getTitle();
         this.podcast.trackInfoShoutcast = "";
      }
      this.podcast.trackInfoArtist = "";
      this.podcast.trackInfoAlbum = "";
      this.podcast.trackInfoYear = "";
      this.podcast.trackInfoDescription = this.item.getDescription();
      // trackInfoScrollY starts at 0 for each new item, and pendingTrackInfo is cleared before
      // dialog 2 is shown.
      this.podcast.trackInfoScrollY = 0;
      this.podcast.showingTrackInfo = true;
      this.podcast.pendingTrackInfo = null;
      short infoDialog = 2;
      this.podcast.showDialog(infoDialog);
   }

   final AudioItem item;
   final Podcast4246 podcast;
}
