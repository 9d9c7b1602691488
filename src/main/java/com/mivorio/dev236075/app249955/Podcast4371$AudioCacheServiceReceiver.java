/*
 * Turns audio cache service broadcasts into updates on the list activity it was built with,
 * reading and writing that activity's fields directly. A status change redraws the list rows. A
 * finished or already cached download for a URI in the current playlist, sent with the autoplay
 * flag, hands the playlist to the audio service, starts playback at that track and binds the
 * service. A deletion of a playlist track shows a notice. A loaded cache file of the expected name
 * starts a cache status task and redraws the list, and an error text is shown as a toast.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4371$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose playlist, services and adapter every branch reads; set once in the
	 * constructor.
	 */
	final Podcast4371 podcast;

	public Podcast4371$AudioCacheServiceReceiver(Podcast4371 podcast)
	{
		super();
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		BaseAdapter adapter;
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			adapter = (BaseAdapter)podcast.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) ||
			"com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String srcUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if ((srcUri != null) && (srcUri.length() > 0))
			{
				// With no playlist the index is -1, so no playback can start.
				int index = (podcast.playlist != null) ?
					podcast.playlist.indexOf(srcUri) :
						-1;
				// A broadcast for a track outside this playlist, or one without the autoplay flag,
				// changes nothing here.
				if ((index != -1) &&
					(intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false) == true))
				{
					// The service may not be bound yet; the play intent is still sent, and
					// bindAudioService afterwards connects the activity to it.
					if (podcast.audioService != null)
					{
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.refresh();
						podcast.audioService.setActive(true);
					}
					Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null,
						podcast, AudioService.class);
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					podcast.startService(playIntent);
					
					podcast.bindAudioService();
				}
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action))
		{
			String srcUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if ((srcUri != null) && (srcUri.length() > 0) && (podcast.playlist != null)
				&& (podcast.playlist.indexOf(srcUri) != -1))
			{
				Toast.makeText(podcast, R.string.downloaded_file_deleted,
					Toast.LENGTH_LONG).show();
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action))
		{
			String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			// Only the cache file named for this activity starts the status refresh; any other
			// loaded file is ignored.
			if ((filename != null) && (filename.equals("Podcast4371_cache.dat")))
			{
				// Replaces the activity's cacheLoadTask, the one onStop cancels.
				podcast.cacheLoadTask = new PodcastCacheStatusTask(podcast);
				if (podcast.cacheLoadTask != null)
				{
					podcast.cacheLoadTask.execute();
				}
				adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
		else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action))
		{
			String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
			if ((errorMessage != null) && (errorMessage.length() > 0))
			{
				Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}
