/*
 * Click listener that asks the episode to play a track using its current playMode.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class NextButtonListener implements View.OnClickListener
{
	final Podcast4374_Episode episode;
	
	NextButtonListener(Podcast4374_Episode activity) { super(); this.episode = activity; }
	
	@Override
	public void onClick(View view) {
		episode.playTrack(episode.playMode);
	}	
}
