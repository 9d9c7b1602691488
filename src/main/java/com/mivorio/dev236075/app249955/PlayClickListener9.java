/*
 * Click listener that calls pausePlayback on its episode screen each time the bound view is
 * clicked.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PlayClickListener9 implements View.OnClickListener
{
  final Podcast4365_Episode episode;

  PlayClickListener9(Podcast4365_Episode paramPodcast4365_Episode, byte paramByte)
  {
    this(paramPodcast4365_Episode);
  }

  private PlayClickListener9(Podcast4365_Episode paramPodcast4365_Episode)
  {
    this.episode = paramPodcast4365_Episode;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.episode.pausePlayback();
  }
}
