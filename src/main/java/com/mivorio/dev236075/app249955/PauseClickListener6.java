package com.mivorio.dev236075.app249955;

import android.view.View;

final class PauseClickListener6 implements View.OnClickListener
{
	final Podcast4366_Episode episode;

	private PauseClickListener6(final Podcast4366_Episode parentApp)
	{
		episode = parentApp;
	}

	/**
	 * The byte argument is ignored and only selects this package-visible constructor.
	 */
	PauseClickListener6(final Podcast4366_Episode parentApp, final byte unused)
	{
		this(parentApp);
	}

	@Override
	public final void onClick(View v)
	{
		episode.pausePlayback();
	}
}
