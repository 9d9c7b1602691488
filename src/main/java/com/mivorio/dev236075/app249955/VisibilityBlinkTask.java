/*
 * Flips the episode's current-time text between visible and invisible on each run, with
 * blinkVisible as the phase. A null view leaves both untouched.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class VisibilityBlinkTask implements Runnable {
		
		final Podcast4374_Episode episode;
		
		VisibilityBlinkTask(Podcast4374_Episode episode) { super(); this.episode = episode; }
		
		@Override
		public void run() {
			if (episode.currentTimeText != null)
			{
				if (episode.blinkVisible)
					episode.currentTimeText.setVisibility(View.VISIBLE);
				else
					episode.currentTimeText.setVisibility(View.INVISIBLE);
				episode.blinkVisible = !episode.blinkVisible;
			}
		}	
}
