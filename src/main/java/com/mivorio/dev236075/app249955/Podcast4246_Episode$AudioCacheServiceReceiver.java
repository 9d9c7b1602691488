/*
 * Receives broadcasts from the audio cache service and mirrors them onto the episode screen it was
 * built with. onReceive dispatches on the action string. Apart from the load action, which matches
 * a fixed cache file name, and the status-change action, which reads a FILE extra, each branch
 * acts only when the FROM_URI extra equals the episode's current track URL, so events for other
 * tracks are ignored. Matching events update the status text, the download progress bar and the
 * menu items through the episode's package-visible fields and methods. A finished download can
 * also record a status in the cache and start playback.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4246_Episode$AudioCacheServiceReceiver
	extends BroadcastReceiver {

	/**
	 * Screen whose views, bound services, playlist and track index every branch reads and changes;
	 * it is set once in the constructor and never replaced.
	 */
	final Podcast4246_Episode episode;
	
	public Podcast4246_Episode$AudioCacheServiceReceiver(Podcast4246_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			// The load event is recognised by the cache file name that the episode's onStop saves
			// to, not by a track URL, so it refreshes the menu whatever track is shown.
			if(fromUri != null && fromUri.equals("Podcast4246_cache.dat"))
			{
				// Update menu items
				episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			// Check if Url matches current track
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			// The null and length checks keep a missing or empty extra from matching, which
			// matters because getCurrentUrl returns an empty string when the episode has no
			// playlist.
			if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl()))
			{
				// Update menu items
				episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl()))
			{
				// The bar is looked up on first use and kept in the episode field. The second null
				// check covers a layout without that view.
				if(episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				if(episode.downloadProgress != null)
					episode.downloadProgress.setVisibility(View.GONE);

				// Update menu items
				episode.updateMenuItems();
				
				// AUTOPLAY defaults to false, so a finished download without the flag only marks
				// the item DOWNLOADED. The activity's download-and-play entry sets the flag to
				// true when it has to request the download by intent.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				if(autoplay)
				{
		    		Intent service = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
		    		episode.showStatus(CacheState.PLAYING);
		    		// Save playing status to cache
		    		if(fromUri != null && episode.cacheService != null && episode.playlist != null)
		    		{
		    			// -1 stands for no bound player or a service on another track. In that case
		    			// only the status is stored, and any saved position is left as it is.
		    			int position = episode.audioService != null && fromUri.equals(episode.audioService.getPlayingUri()) ? episode.audioService.getPosition() : -1;
		    			if(position != -1)
		    				episode.cacheService.setPositionAndStatus(fromUri, position, CacheState.PLAYING);
		    			else
		    				episode.cacheService.setStatus(fromUri, CacheState.PLAYING);
		    		}
		    		// The play request names the track by playlist index rather than URL, with
		    		// player type 2. This is the same type the service receiver requires before it
		    		// applies state changes to this screen.
		    		service.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", episode.trackIndex);
		    		service.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
		    		// startAudioService starts the service, then binds it if it is not bound yet,
		    		// or refreshes the seek bar if it already is.
		    		episode.startAudioService(service);
				}
				else
				{
					// Without autoplay the same save runs as above: it records the position and
					// status, or the status alone, but the status is DOWNLOADED.
					episode.showStatus(CacheState.DOWNLOADED);				
		    		// Save playing status to cache
		    		if(fromUri != null && episode.cacheService != null && episode.playlist != null)
		    		{
		    			int position = episode.audioService != null && fromUri.equals(episode.audioService.getPlayingUri()) ? episode.audioService.getPosition() : -1;
		    			if(position != -1)
		    				episode.cacheService.setPositionAndStatus(fromUri, position, CacheState.DOWNLOADED);
		    			else
		    				episode.cacheService.setStatus(fromUri, CacheState.DOWNLOADED);
		    		}
				}
			}
		}
		else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl()))
			{
				// The deleted message is followed 4500 ms later by a runnable, built with this
				// receiver, that is posted on the episode's handler. Nothing is posted when the
				// handler is null.
				episode.setStatusMessage(context.getString(R.string.status_deleted));
				if(episode.handler != null)
					episode.handler.postDelayed(new ReceiverStateRunnable(this), 4500);
				// The toast uses the episode activity as its context rather than the broadcast
				// context.
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		}
		else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl()))
			{
				// Show status (download cancelled)
				episode.showStatus(CacheState.CANCELLED);
				
				// Update menu items
				episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl()))
			{
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				// A non-empty error text from the service is placed in the error_message template.
				// An empty or missing one falls back to the generic ERROR label.
				if(errorMessage != null && errorMessage.length() > 0)
					episode.setStatusMessage(context.getString(R.string.error_message, errorMessage));
				else
					episode.showStatus(CacheState.ERROR);
				
				// Update menu items
				episode.updateMenuItems();
			}
		}
		else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// Status changes name the track under FILE rather than FROM_URI. An empty value is
			// skipped before it is compared with the current URL.
			String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			if(file != null && file.length() > 0)
			{
				String currentUrl = episode.getCurrentUrl();
				if(file.equals(currentUrl))
				{
					// Get status
					String statusText = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
					if(statusText != null)
					{							
						// The STATUS extra must be the exact name of a CacheState constant,
						// because it is turned back into the state with valueOf.
						CacheState status = CacheState.valueOf(statusText);
						
						// Update status
						episode.showStatus(status);
						
						// Update menu items
						episode.updateMenuItems();
					}
				}
			}
		}
	}
}
