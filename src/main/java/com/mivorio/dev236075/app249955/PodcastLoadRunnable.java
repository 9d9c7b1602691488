package com.mivorio.dev236075.app249955;

final class PodcastLoadRunnable implements Runnable
{
  final Podcast4366 podcast;
  final AudioItem item;

  PodcastLoadRunnable(Podcast4366 podcast, AudioItem item)
  {
    this.podcast = podcast;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.podcast.removeDialog(3);
    this.podcast.trackInfoItem = null;
    // Fallback with no tags. The task is cleared first, then only the title and description are
    // filled before dialog 2 opens.
    this.podcast.shareTask = null;
    this.podcast.infoTitle = this.item.getTitle();
    this.podcast.infoArtist = "";
    this.podcast.infoAlbum = "";
    this.podcast.infoYear = "";
    this.podcast.infoStatus = "";
    this.podcast.infoDescription = this.item.getDescription();
    this.podcast.scrollY = 0;
    this.podcast.infoDialogShown = true;
    this.podcast.showDialog(2);
  }
}
