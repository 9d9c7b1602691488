/*
 * Click listener that forwards each click to the episode's pausePlayback and keeps no state of its
 * own.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

/**
 * Listener for toggling play and pause states. 
 */
final class PlayButtonListener implements View.OnClickListener
{
	final Podcast4374_Episode episode;
	
	PlayButtonListener(Podcast4374_Episode activity) { super(); this.episode = activity; }
	
	@Override
	public void onClick(View v) {
		episode.pausePlayback();
	}	
}
