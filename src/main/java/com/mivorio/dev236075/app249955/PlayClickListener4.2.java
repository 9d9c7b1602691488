/*
 * Starts playback on click by calling the episode's play method with its current playMode.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PlayClickListener4 implements android.view.View.OnClickListener{
    final Podcast4257_Episode episode;

    private PlayClickListener4(Podcast4257_Episode podcast4257_episode){
        this.episode = podcast4257_episode;
	}

    /**
     * The byte argument is unused; this constructor only delegates to the private one.
     */
    PlayClickListener4(Podcast4257_Episode podcast4257_episode, byte b){
        this(podcast4257_episode);
	}

	public final void onClick(View view)
	{
		episode.play(episode.playMode);
	}
}
