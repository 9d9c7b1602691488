/*
 * Passes any click to startPlayback on the episode screen, with the screen's current playMode
 * field.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PlayClickListener10 implements View.OnClickListener
{
	final Podcast4366_Episode episode;

	PlayClickListener10(final Podcast4366_Episode parentApp)
	{
		episode = parentApp;
	}

	@Override
	public final void onClick(View v)
	{
		episode.startPlayback(episode.playMode);
	}
}
