/*
 * Toggles the current-time view between visible and invisible on each run, using menuLocked as the
 * blink phase. Nothing happens while the view is null.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class LoadingBlinkTask implements Runnable {
		
		final Podcast4375 playlist;
		
		LoadingBlinkTask(Podcast4375 activity) { super(); this.playlist = activity; }
		
		@Override
		public void run() {
			if (playlist.timeCurrentView != null)
			{
				if (playlist.menuLocked)
					playlist.timeCurrentView.setVisibility(View.VISIBLE);
				else
					playlist.timeCurrentView.setVisibility(View.INVISIBLE);
				playlist.menuLocked = !playlist.menuLocked;
			}
		}	
}
