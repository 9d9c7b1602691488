/*
 * Scrolls the given view to the podcast's saved trackInfoScrollY vertical offset, with horizontal
 * position 0.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ScrollView;

final class ScrollToTask implements Runnable
{
	final Podcast4258 podcast;
	final ScrollView view;
	
	ScrollToTask(Podcast4258 podcast, ScrollView view)
	{
		this.podcast = podcast;
		this.view = view;
	}
	
	public final void run()
	{
		view.scrollTo(0, podcast.trackInfoScrollY);
	}

}
