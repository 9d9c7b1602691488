/*
 * Updates the episode seek bar and time text from the player, repeating once per second while the
 * player plays.
 */
package com.mivorio.dev236075.app249955;

final class EpisodeProgressRunnable7 implements Runnable
{
  final Podcast4365_Episode episode;

  EpisodeProgressRunnable7(Podcast4365_Episode paramPodcast4365_Episode)
  {
    this.episode = paramPodcast4365_Episode;
  }

  @Override
  public final void run()
  {
    // Returns without rescheduling when there is no seek bar or player, or when the player is
    // neither playing nor paused.
    if ((this.episode.seekBar == null) || (this.episode.audioService == null) || ((this.episode.audioService.isPlaying() != true) && (!this.episode.audioService.isPaused()))) {
      return;
    }
    boolean bool = false;
    if ((this.episode.playlist != null) && (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) && (this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex))
    {
      bool = true;
    }
    if (bool)
    {
      int i = this.episode.audioService.getPosition();
      // Positions of zero or below are shown as 0:00.
      if (i > 0)
      {
        this.episode.seekBar.setProgress(i);
        this.episode.setCurrentTime(TimeFormatter.formatMillis(i));
      }
      else
      {
        this.episode.seekBar.setProgress(0);
        this.episode.setCurrentTime("0:00");
      }
    }
    // Only a playing player reschedules; a paused one is drawn once and the cycle ends.
    if (this.episode.audioService.isPlaying() == true) {
      this.episode.seekBar.postDelayed(this.episode.progressRunnable, 1000L);
    }
  }
}
