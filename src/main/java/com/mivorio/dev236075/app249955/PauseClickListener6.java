/*
 * Passes any click on the attached view to the episode screen's pausePlayback.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

final class PauseClickListener6 implements View.OnClickListener
{
	final Podcast4366_Episode episode;

	PauseClickListener6(final Podcast4366_Episode parentApp)
	{
		episode = parentApp;
	}

	@Override
	public final void onClick(View v)
	{
		episode.pausePlayback();
	}
}
