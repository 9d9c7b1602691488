/*
 * Receives tag data for an item and opens info dialog 2 on the podcast screen. Loading dialog 3 is
 * removed, and the title and description come from the item. Artist, album and year come from the
 * tags, or are set to empty when no tags arrived. The status text is always cleared and the scroll
 * position is reset to the top.
 */
package com.mivorio.dev236075.app249955;

final class PodcastDownloadCallback implements TrackInfoListener2
{
  final Podcast4366 podcast;
  final AudioItem item;

  PodcastDownloadCallback(Podcast4366 podcast, AudioItem item)
  {
    this.podcast = podcast;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo2 paramTrackInfo)
  {
    this.podcast.removeDialog(3);
    this.podcast.trackInfoItem = null;
    this.podcast.infoTitle = this.item.getTitle();
    if (paramTrackInfo != null)
    {
      this.podcast.infoArtist = paramTrackInfo.getArtist();
      this.podcast.infoAlbum = paramTrackInfo.getAlbum();
      this.podcast.infoYear = paramTrackInfo.getYear();
    }
    else
    {
      this.podcast.infoArtist = "";
      this.podcast.infoAlbum = "";
      this.podcast.infoYear = "";
    }
    this.podcast.infoStatus = "";
    this.podcast.infoDescription = this.item.getDescription();
    this.podcast.scrollY = 0;
    this.podcast.infoDialogShown = true;
    this.podcast.shareTask = null;
    this.podcast.showDialog(2);
  }
}
