/*
 * Restores the track-info ScrollView to trackInfoScrollY, reading the value when it runs, with the
 * horizontal offset fixed at 0.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class ScrollRestorer2 implements Runnable
{
	final Podcast4367 podcast;
	final ScrollView scrollView;

	ScrollRestorer2(final Podcast4367 parentApp, final ScrollView scroll)
	{
		podcast = parentApp;
		scrollView = scroll;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
