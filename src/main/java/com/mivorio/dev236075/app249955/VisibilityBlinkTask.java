package com.mivorio.dev236075.app249955;

import android.view.View;

final class VisibilityBlinkTask implements Runnable {
		
		final Podcast4374_Episode episode;
		
		VisibilityBlinkTask(Podcast4374_Episode episode) { super(); this.episode = episode; }
		
		@Override
		public void run() {
			if (episode.blinkView != null)
			{
				if (episode.blinkVisible)
					episode.blinkView.setVisibility(View.VISIBLE);
				else
					episode.blinkView.setVisibility(View.INVISIBLE);
				// The flag flips on each run, so repeated posts alternate visible and invisible.
				// Nothing happens while blinkView is null.
				episode.blinkVisible = !episode.blinkVisible;
			}
		}	
}
