/*
 * Scrolls the given view to the playlist's saved trackInfoScrollY, read when the runnable runs
 * rather than when it is built.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {

		final Podcast4375 playlist;
		
		final ScrollView scrollView;
		
		ScrollRunnable3(Podcast4375 playlist, ScrollView view) { 
			super(); 
			this.playlist = playlist;
			this.scrollView = view;
		}

		@Override
		public void run() {
			scrollView.scrollTo(0, playlist.trackInfoScrollY);
		}		
	}
