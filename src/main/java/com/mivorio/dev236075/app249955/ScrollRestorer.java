/*
 * Scrolls the given ScrollView back to the screen's saved scrollY, with the horizontal offset
 * fixed at 0.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class ScrollRestorer implements Runnable
{
	final Podcast4366 podcast;
	final ScrollView scrollView;

	ScrollRestorer(final Podcast4366 parentApp, final ScrollView scroll)
	{
		podcast = parentApp;
		scrollView = scroll;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, podcast.scrollY);
	}
}
