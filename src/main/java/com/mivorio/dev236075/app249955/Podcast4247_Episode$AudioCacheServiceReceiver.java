/*
 * Turns audio-cache broadcasts into updates of the episode screen it was built with. onReceive
 * branches on the intent action. Apart from the cache-loaded case, each branch acts only when the
 * broadcast's URI or file extra equals the episode's current URL, so events for other tracks
 * change nothing. Finished or already-cached downloads hide the download progress bar, refresh the
 * menu and record the new cache status, using the live playback position when the bound audio
 * service is on that same track; with the autoplay extra set they also start playback through the
 * episode. Deletion, cancellation, error and status-change events rewrite the status line and the
 * menu entries.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4247_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views, fields and helpers every branch reads and changes; the receiver
	 * keeps no state of its own, so it must be built with the screen it updates.
	 */
	final Podcast4247_Episode episode;

	public Podcast4247_Episode$AudioCacheServiceReceiver(final Podcast4247_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		
		// LOADED is the one action matched by cache file name rather than track URI; only the file
		// the episode saves in onStop ("Podcast4247_cache.dat") refreshes the menu.
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
			final String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
					
			if (filename != null && filename.equals("Podcast4247_cache.dat")) {
				// refresh menu item visibility
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			// A null, empty or different URI leaves the screen alone, so progress for another
			// episode never touches these menu entries.
			final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0 && 
					fromUri.equals(episode.getCurrentUrl())) {	
				// ensure menu items are still correctly visible
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0 && 
					fromUri.equals(episode.getCurrentUrl())) {				
				// The progress bar is looked up on first need and kept in the activity field for
				// later broadcasts; when the layout has no such view, both steps do nothing.
				if (episode.downloadProgress == null) episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				if (episode.downloadProgress != null) episode.downloadProgress.setVisibility(View.GONE);
					
				episode.updateMenuItems();
				
				// A missing extra counts as false, so by default the file is only marked
				// DOWNLOADED and nothing starts playing.
				final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
		    	
				if (autoPlay) {
			    	final Intent mplayIntent = new Intent(
			    			"com.mivorio.dev236075.app249955.audio.action.PLAY",
			    			null, 
			    			episode.getApplicationContext(), 
			    			AudioService.class);
				    
					// The status line shows PLAYING before the service is started, so the screen
					// does not wait for the service to answer.
					episode.showStatus(CacheState.PLAYING);

					if (fromUri != null && episode.cacheService != null &&
			    			episode.playlist != null) {
						// The value stays -1 with no bound audio service or a service on another
						// track. Then only the status changes and the saved position is kept.
						int position = -1;
						
						if (episode.audioService != null && fromUri.equals(episode.audioService.getPlayingUri())) position = episode.audioService.getPosition();
						
				    	if (position != -1) {
				    		episode.cacheService.setPositionAndStatus(fromUri, position, CacheState.PLAYING);				    		
				    	} else {
				    		episode.cacheService.setStatus(fromUri, CacheState.PLAYING);
				    	}
					}
					
			    	// The track index and player type 2 match the extras startPlayback puts on its
			    	// PLAY intents; player type 2 is also the value AudioServiceReceiver requires
			    	// before it updates this screen.
			    	mplayIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", episode.currentTrackIndex);
			    	mplayIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);

			        episode.startAudioService(mplayIntent);				
				} else {
	    			// Without autoplay the same position-or-status bookkeeping runs, but with
	    			// DOWNLOADED and no intent to the audio service.
	    			episode.showStatus(CacheState.DOWNLOADED);
	    			
					if (fromUri != null && episode.cacheService != null &&
			    			episode.playlist != null) {
						int position = -1;
						
						if (episode.audioService != null && fromUri.equals(episode.audioService.getPlayingUri())) position = episode.audioService.getPosition();
						
				    	if (position != -1) {
				    		episode.cacheService.setPositionAndStatus(fromUri, position, CacheState.DOWNLOADED);				    		
				    	} else {
				    		episode.cacheService.setStatus(fromUri, CacheState.DOWNLOADED);
				    	}
					}
				}
			}				
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");

			if (fromUri != null && fromUri.length() > 0 && 
					fromUri.equals(episode.getCurrentUrl())) {				
    			episode.showStatusText(context.getString(R.string.status_deleted));
    			
        		// The "deleted" text stays for 4500 ms, after which a CacheStatusRunnable built
        		// from this receiver runs on the activity's handler; with no handler the text
        		// simply stays.
        		if (episode.handler != null) episode.handler.postDelayed(new CacheStatusRunnable(this), 4500);
				
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}				
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0 && 
					fromUri.equals(episode.getCurrentUrl())) {				
    			episode.showStatus(CacheState.CANCELLED);
    			episode.updateMenuItems();
			}				
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
			final String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0 && 
					fromUri.equals(episode.getCurrentUrl())) {				
				final String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
			
				// An empty message is handled like a missing one and falls back to the generic
				// ERROR label.
				if (errorMessage != null && errorMessage.length() > 0) {
					episode.showStatusText(context.getString(R.string.error_message, errorMessage));    				
				} else {
					episode.showStatus(CacheState.ERROR);
				}
				
    			episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE names the track in the FILE extra instead of FROM_URI, but it is
			// matched against the current URL in the same way.
			final String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			
			if (file != null && file.length() > 0 && 
					file.equals(episode.getCurrentUrl())) {
				final String statusName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
				
				if (statusName != null) {
					// valueOf throws IllegalArgumentException for any name that is not a
					// CacheState constant, and nothing here catches it.
					final CacheState state = CacheState.valueOf(statusName);
					
	    			episode.showStatus(state);
	    			
	    			episode.updateMenuItems();
				}
			}
		}
	}		
}
