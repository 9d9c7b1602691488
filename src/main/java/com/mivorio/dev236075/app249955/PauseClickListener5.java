package com.mivorio.dev236075.app249955;

import android.view.View;

final class PauseClickListener5 implements android.view.View.OnClickListener{
    final Podcast4257_Episode episode;

	private PauseClickListener5(Podcast4257_Episode podcast4257_episode){
        this.episode = podcast4257_episode;
	}

	PauseClickListener5(Podcast4257_Episode podcast4257_episode, byte b){
        this(podcast4257_episode);
	}

	/**
	 * Delegates to the episode. The clicked view is ignored, so one listener can serve several
	 * buttons.
	 */
	public final void onClick(View view)
	{
		episode.pause();
	}
}
