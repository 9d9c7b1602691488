/*
 * Receives stream metadata for an item and opens info dialog 2 on the podcast screen after
 * removing loading dialog 3. With real metadata, the song title is placed below the item title
 * after a blank line. The status text then lists the online state, listener counts and bitrate,
 * each on its own line. Null or empty metadata leaves only the item title and an empty status.
 */
package com.mivorio.dev236075.app249955;

final class PodcastStreamInfoCallback implements MetadataListener
{
  final Podcast4366 podcast;
  final AudioItem item;

  PodcastStreamInfoCallback(Podcast4366 podcast, AudioItem item)
  {
    this.podcast = podcast;
    this.item = item;
  }

  @Override
  public final void onMetadata(StreamInfo paramStreamInfo)
  {
    this.podcast.removeDialog(3);
    this.podcast.trackInfoItem = null;
    // Empty metadata is detected by identity against StreamInfo.empty().
    if ((paramStreamInfo != null) && (paramStreamInfo != StreamInfo.empty()))
    {
      String str = System.getProperty("line.separator");
      if (paramStreamInfo.getSongTitle().length() > 0)
        this.podcast.infoTitle = (this.item.getTitle() + str + str + paramStreamInfo
          .getSongTitle());
      else
        this.podcast.infoTitle = this.item.getTitle();
      // A status of 0 is shown as offline and any other value as online. For example, status 1
      // with bitrate 128 gives the online line, then the current, peak and max listener lines,
      // then the bitrate line.
      this.podcast.infoStatus = ((paramStreamInfo.getStatus() != 0 ? this.podcast
        .getString(R.string.metadata_status_online) : this.podcast
        .getString(R.string.metadata_status_offline)) + str + this.podcast
        .getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(paramStreamInfo
        .getCurrentListeners()), Integer.valueOf(paramStreamInfo.getUniqueListeners()) }) + str + this.podcast
        .getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(paramStreamInfo
        .getPeakListeners()) }) + str + this.podcast
        .getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(paramStreamInfo
        .getMaxListeners()) }) + str + this.podcast
        .getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(paramStreamInfo
        .getBitrate()) }));
    } else {
      this.podcast.infoTitle = this.item.getTitle();
      this.podcast.infoStatus = "";
    }
    this.podcast.infoArtist = "";
    this.podcast.infoAlbum = "";
    this.podcast.infoYear = "";
    this.podcast.infoDescription = this.item.getDescription();
    this.podcast.scrollY = 0;
    this.podcast.infoDialogShown = true;
    this.podcast.shareTask = null;
    this.podcast.showDialog(2);
  }
}
