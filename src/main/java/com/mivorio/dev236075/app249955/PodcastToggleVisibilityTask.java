/*
 * Flips the podcast screen's current-time view once per run: visible when playbackFlag is set,
 * invisible otherwise, then inverts the flag; nothing happens without the view.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PodcastToggleVisibilityTask implements Runnable {
	final Podcast4372 podcast;
	
	PodcastToggleVisibilityTask(Podcast4372 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.timeCurrentView != null) {
			if (podcast.playbackFlag) {
				podcast.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}			
			podcast.playbackFlag = !podcast.playbackFlag;
		}		
	}
}
