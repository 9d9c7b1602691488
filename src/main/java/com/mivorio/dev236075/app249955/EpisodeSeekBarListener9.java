/*
 * Applies user drags of the episode seek bar. It seeks the player when the player is on this
 * track, updates the time text and stores the position in the cache.
 */
package com.mivorio.dev236075.app249955;

import android.widget.SeekBar;

final class EpisodeSeekBarListener9 implements SeekBar.OnSeekBarChangeListener
{
  final Podcast4365_Episode episode;

  EpisodeSeekBarListener9(Podcast4365_Episode paramPodcast4365_Episode)
  {
    this.episode = paramPodcast4365_Episode;
  }

  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    // Programmatic progress changes, such as those from the progress timer, arrive with fromUser
    // false and are ignored here.
    if ((paramBoolean) && (this.episode.audioService != null))
    {
      boolean bool = false;
      // Only seek the player when it is playing this episode
      if ((this.episode.playlist != null) && (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) && (this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex))
      {
        bool = true;
      }
      if (bool) this.episode.audioService.seekTo(paramInt);
      this.episode.setCurrentTime(TimeFormatter.formatMillis(paramInt));
      // The position is saved against this file's URI even when the player is on another track.
      if (this.episode.audioCache != null)
      {
        String str = this.episode.getCurrentFileUri();
        this.episode.audioCache.setPosition(str, paramInt);
      }
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar paramSeekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar paramSeekBar)
  {
  }
}
