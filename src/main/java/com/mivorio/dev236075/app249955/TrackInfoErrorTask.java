/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev236075.app249955;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable
{
	final Podcast4258 podcast;
	
	TrackInfoErrorTask(Podcast4258 podcast)
	{
		this.podcast = podcast;
	}
	
    public final void run()
    {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
