/*
 * Turns audio cache broadcasts into updates of the Podcast4258 activity it was built with. Status
 * changes redraw the list, and a finished or already cached download can start playback. A
 * deletion of a playlist item or an error message is shown as a toast, and the cache-loaded
 * broadcast starts a cache sync. The activity registers it in onStart and unregisters it in
 * onStop. It reads the activity's package-private playlist and audioService fields directly, so
 * each is checked for null before use.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4258$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * Owning activity; every branch dereferences it without a check, so the constructor must
	 * receive a non-null one.
	 */
	final Podcast4258 activity;
    
	/**
	 * Creates a new AudioCacheServiceReceiver
	 */
	public Podcast4258$AudioCacheServiceReceiver(Podcast4258 activity)
	{
		this.activity = activity;
	}
    
	/**
	 * Dispatches on the action string; CANCELLED and any action not listed here leave the activity
	 * untouched.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
        
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// The status changed on an item in the cache, so refresh the list
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) ||
			"com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0))
			{
				// Stays -1 when there is no playlist or the URI is not in it, which makes the
				// broadcast a no-op.
				int index = -1;
				if (activity.playlist != null)
				{
					index = activity.playlist.indexOf(uri);
				}
                
				if (index != -1)
				{
					// Without a true AUTOPLAY extra this broadcast changes nothing here.
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
					if (autoPlay)
					{
						if (activity.audioService != null)
						{
							// The service gets the activity's playlist and is refreshed before the
							// PLAY intent, so the TRACK_INDEX sent below indexes that playlist;
							// useLocalPlayer returns true.
							activity.audioService.setPlaylist(activity.playlist);
                            
							activity.audioService.refresh();
                            
							activity.audioService.setActive(Podcast4258.useLocalPlayer());
						}
                        
						// The intent is started even when no service is bound; bindAudioService
						// then binds once, doing nothing if a bind is already made or requested.
						Intent playIntent =
							new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, activity,
								AudioService.class);
                        
						playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
						playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
						activity.startService(playIntent);
						activity.bindAudioService();
					}
				}
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action))
		{
			// An item has been deleted
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0))
			{
				if (activity.playlist != null)
				{
					int index = activity.playlist.indexOf(uri);
                    
					if (index != -1)
					{
						Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action))
		{
			// We should have the current cache now, so synchronize it to the copy in our
			// playlists
			String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			// Only the LOADED broadcast for this cache file starts a sync; other file names are
			// ignored.
			if ((filename != null) && (filename.equals("Podcast4258_cache.dat")))
			{
				activity.startCacheSync();
                
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action))
		{
			// Nothing to do when a download is cancelled
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action))
		{
			String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
            
			if (errorMessage != null)
			{
				if (errorMessage.length() > 0)
				{
					Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
