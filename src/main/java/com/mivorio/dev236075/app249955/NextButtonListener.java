package com.mivorio.dev236075.app249955;

import android.view.View;

final class NextButtonListener implements View.OnClickListener
{
	final Podcast4374_Episode episode;
	
	private NextButtonListener(Podcast4374_Episode activity) { super(); this.episode = activity; }
	
	/**
	 * The byte argument is ignored and only separates this constructor from the private one.
	 */
	NextButtonListener(Podcast4374_Episode activity, byte unused) { this(activity); }
	
	@Override
	public void onClick(View view) {
		episode.playTrack(episode.playMode);
	}	
}
