/*
 * Updates the podcast screen's progress bar and time text from the player, repeating every second
 * through scrollRunnable while the player plays.
 */
package com.mivorio.dev236075.app249955;

final class PodcastProgressRunnable5 implements Runnable
{
  final Podcast4366 podcast;

  PodcastProgressRunnable5(Podcast4366 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  public final void run()
  {
    if (this.podcast.audioService != null)
    {
      if (this.podcast.progressBar != null)
      {
        int i = this.podcast.audioService.getPosition();
        
        // A position of -1 is passed to the bar unchanged, while the time text shows 0:00.
        if (i != -1)
        {
          this.podcast.progressBar.setProgress(i);
          this.podcast.setCurrentTime(TimeFormatter.formatMillis(i));
        }
        else
        {
          this.podcast.progressBar.setProgress(i);
          this.podcast.setCurrentTime("0:00");
        }
        
        if (this.podcast.audioService.isPlaying() == true)
        {
          this.podcast.progressBar.postDelayed(this.podcast.scrollRunnable, 1000L);
        }
      }
    }
  }
}
