/*
 * Blinks the episode's current-time label: each run shows or hides it according to cacheBound,
 * then flips the flag so the next run does the opposite.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class EpisodeToggleVisibilityTask implements Runnable {
	final Podcast4371_Episode episode;
	
	EpisodeToggleVisibilityTask(Podcast4371_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.currentTimeText != null) {
			if (episode.cacheBound) {
				episode.currentTimeText.setVisibility(View.VISIBLE);
			} else {
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			
			// Swap the value of our flag
			episode.cacheBound = !episode.cacheBound;
		}		
	}
}
