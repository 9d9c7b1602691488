/*
 * Each run alternates the episode's current-time text between visible and invisible, flipping the
 * shared cacheBound flag to remember which state comes next.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class BlinkRunnable implements Runnable {
    BlinkRunnable(Podcast4370_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
		// With no text view the flag is left as is, so the next state is kept until a view exists.
		if (episode.currentTimeText != null) 
		{	        
	        if (episode.cacheBound == true)
	        	episode.currentTimeText.setVisibility(View.VISIBLE);
	        else
	        	episode.currentTimeText.setVisibility(View.INVISIBLE);

	        episode.cacheBound = !episode.cacheBound;
		}
    }

    final Podcast4370_Episode episode;
}
