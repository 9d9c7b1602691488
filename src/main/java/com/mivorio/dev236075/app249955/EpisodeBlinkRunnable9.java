/*
 * Toggles the episode screen's current time text between visible and invisible on each run, using
 * cacheFlag as the blink phase. When the text view is null, nothing changes and the phase is kept.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeBlinkRunnable9 implements Runnable
{
  final Podcast4365_Episode episode;

  EpisodeBlinkRunnable9(Podcast4365_Episode paramPodcast4365_Episode)
  {
    this.episode = paramPodcast4365_Episode;
  }

  @Override
  public final void run()
  {
    if (this.episode.currentTimeText != null)
    {
      if (this.episode.cacheFlag)
        this.episode.currentTimeText.setVisibility(View.VISIBLE);
      else
        this.episode.currentTimeText.setVisibility(View.INVISIBLE);
      this.episode.cacheFlag = (!this.episode.cacheFlag);
    }
  }
}
