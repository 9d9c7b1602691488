/*
 * Builds the title and stream status text for one audio item from stream metadata and passes them,
 * with the item's description, to the screen's showTrackInfo. The screen type must be both an
 * Activity, for getString, and a TrackInfoScreen, for showTrackInfo.
 */
package com.mivorio.dev236075.app249955;

/**
 * Fills the screen's track info fields from stream metadata, then closes dialog 3 and opens
 * dialog 2. Artist, album and year are always blank here, because stream metadata carries none of
 * them.
 */
final class StreamInfoCallback<T extends android.app.Activity & TrackInfoScreen> implements MetadataListener {

   StreamInfoCallback(T podcast, AudioItem audioItem) {
      super();
      this.podcast = podcast;
      this.item = audioItem;
   }

   @Override
   public final void onMetadata(StreamInfo streamInfo) {
      String title;
      String shoutcast;
      // The empty check is by reference, so only the exact object StreamInfo.empty() returns
      // counts as empty; null does too.
      if (streamInfo != null && streamInfo != StreamInfo.empty()) {
         String lineSeparator = System.getProperty("line.separator");
         if (streamInfo.getSongTitle().length() > 0) {
            // With item title Show and song title Song, the title is Show, two line separators,
            // then Song; an empty song title leaves just Show.
            title = this.item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
         } else {
            title = this.item.getTitle();
         }
         String status;
         // Any non-zero status selects the online string.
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
         // Lines run status, current and unique listeners, peak, max, bitrate, separated by the
         // system line separator with none after the last.
         StringBuilder builder = (new StringBuilder()).append(status);
         builder.append(lineSeparator).append(currentListeners).append(lineSeparator).append(peakListeners).append(lineSeparator);
         builder.append(maxListeners).append(lineSeparator);
         shoutcast = builder.append(bitrate).toString();
      } else {
         title = this.item.getTitle();
         // Without metadata the status text is empty.
         shoutcast = "";
      }
      this.podcast.showTrackInfo(title, "", "", "", shoutcast, this.item.getDescription());
   }

   final AudioItem item;
   final T podcast;
}
