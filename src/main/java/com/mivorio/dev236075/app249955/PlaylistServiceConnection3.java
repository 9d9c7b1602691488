/*
 * Binds Podcast4258 to the audio service and reconciles playlists. A non-empty service playlist
 * that matches is adopted and the adapter updated. An empty or missing one is replaced with the
 * podcast's playlist. A non-empty one that does not match is left as it is.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection3 implements
        ServiceConnection
{
    final Podcast4258 podcast;

    PlaylistServiceConnection3(Podcast4258 podcast4258)
    {
        podcast = podcast4258;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        podcast.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        podcast.serviceBound = true;
        // check playlists
        if (podcast.playlist != null && podcast.audioService!=null)
        {
            Playlist p = podcast.audioService.getPlaylist();
        	// A missing or empty service playlist goes to the else branch and gets the podcast's
        	// playlist.
        	if (p!=null && p.size()!=0)
        	{
        		// When the service's playlist does not match, nothing is replaced, and the cache
        		// sync below still runs.
        		if (podcast.playlist.matches(p))
        		{
        			podcast.playlist = p;
	                podcast.audioService.refresh();
	                podcast.audioService.setShuffleMode(podcast.getPlayOrder());
	                PlaylistAdapter a = (PlaylistAdapter)podcast.getListAdapter();
	                if (a!=null)
	                    a.setPlaylist(p);
        		}
        	}
        	else
        	{
                // The shuffle mode is set after refresh, using the podcast's play order.
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.refresh();
                podcast.audioService.setShuffleMode(podcast.getPlayOrder());        		
        	}
        	// The sync runs after reconciling, so it compares against the playlist now held in the
        	// service.
        	podcast.startCacheSync();
            // The list is rebuilt only when the podcast asked for its selection to be restored.
            if (podcast.needsSelectionRestore)
            {
            	podcast.updateListAdapter(podcast.getListView());
            }
        }
        
        podcast.invalidateOptionsMenu();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService keeps its reference.
        podcast.serviceBound = false;
    }
}
