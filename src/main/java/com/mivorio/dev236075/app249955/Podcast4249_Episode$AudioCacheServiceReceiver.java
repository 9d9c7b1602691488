/*
 * Turns broadcasts from the audio cache service into changes on the episode screen it was built
 * with. onReceive branches on the intent action. Apart from LOADED, each branch reads a URI extra
 * and acts only when it equals the URI of the track on screen, so news about other files leaves
 * the screen alone. The branches write straight into the episode's package-visible fields
 * (downloadProgress, audioCache, audioService, handler) and call its status and menu methods. They
 * touch views, so they rely on onReceive running on the main thread, which is the default for
 * receivers registered with registerReceiver.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4249_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity this receiver updates. It is fixed at construction, so one receiver instance
	 * serves one episode screen.
	 */
	final Podcast4249_Episode episode;

	/**
	 * Method 'AudioCacheServiceReceiver' 
	 * 
	 */
	public Podcast4249_Episode$AudioCacheServiceReceiver(Podcast4249_Episode episode) {
		this.episode = episode;
	} 
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
			
			String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			// Only the cache file this screen uses matters here. The activity passes the same name
			// to switchCache and saveCache, so loads of other cache files leave the menu as it is.
			if (filename != null && filename.equals("Podcast4249_cache.dat")) {
				episode.updateMenuItems();
			}
				
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			// An absent or empty URI is skipped before the comparison, so a broadcast without the
			// extra never changes the screen.
			if (fromUri != null && fromUri.length() > 0) {
				if (fromUri.equals(episode.getCurrentFile())) {
					episode.updateMenuItems();
				}
			}

		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {

				// Check current file
				if (fromUri.equals(episode.getCurrentFile())) {

			    	// The progress bar is looked up lazily and kept in the activity field. It
			    	// stays null if the layout has no such view, and then hiding is skipped.
			    	if (episode.downloadProgress == null) {
			    		episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
			    	}
			    	if (episode.downloadProgress != null) {
			    		episode.downloadProgress.setVisibility(ProgressBar.GONE);
			    	}
			    	
			    	episode.updateMenuItems();
			    	
			    	// Autoplay defaults to false. A plain download therefore only records
			    	// DOWNLOADED, while a request sent with AUTOPLAY true (download and play) goes
			    	// on to start playback.
			    	boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
			    	if (autoPlay) {
			        	Intent playIntent =
			    		    new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);

		    			// The screen shows PLAYING before the service is started; the cache entry
		    			// for the URI gets the same status just below.
		    			episode.setStatus(CacheState.PLAYING);
		    			if (episode.audioCache != null && episode.playlist != null) {
		            		// -1 means no position is available: an unbound service or a service on
		            		// another track. Then only the status is stored.
		            		int currentDuration = -1;
		            		// A live position is read only when the bound service is on this very
		            		// URI. For example, if the service is playing this file at 42000 ms,
		            		// 42000 is stored with PLAYING; in every other case only the status is
		            		// written.
		            		if (episode.audioService != null && fromUri.equals(episode.audioService.getPlayingUri())) {
		            			currentDuration = episode.audioService.getPosition();
		            		}
			            	if (currentDuration != -1) {
			            		episode.audioCache.setPositionAndStatus(fromUri, currentDuration, CacheState.PLAYING);
			            	} else {
				    			episode.audioCache.setStatus(fromUri, CacheState.PLAYING);
			            	}
		    			}
			        	
			        	playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", episode.trackIndex);
			        	// Player type 2 is the value the service receiver's STATE_CHANGED branch
			        	// checks, so state updates for this playback come back to this screen.
			        	playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			        	
			        	// Starts the service and binds it if it is not yet bound; when it is
			        	// already bound, the seek bar is refreshed instead.
			        	episode.startAndBindService(playIntent);

			    	} else {
		    			// Same bookkeeping as the autoplay branch, but with DOWNLOADED, and it
		    			// keeps any live position the service has for this URI.
		    			episode.setStatus(CacheState.DOWNLOADED);
		    			if (episode.audioCache != null && episode.playlist != null) {
		            		int currentDuration = -1;
		            		if (episode.audioService != null && fromUri.equals(episode.audioService.getPlayingUri())) {
		            			currentDuration = episode.audioService.getPosition();
		            		}
			            	if (currentDuration != -1) {
			            		episode.audioCache.setPositionAndStatus(fromUri, currentDuration, CacheState.DOWNLOADED);
			            	} else {
				    			episode.audioCache.setStatus(fromUri, CacheState.DOWNLOADED);
			            	}
		    			}
		            	
			    	}
				}
			}
				
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
			
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {

				// Check current file
				if (fromUri.equals(episode.getCurrentFile())) {

			    	// Update the status
			    	episode.setStatusText(context.getString(R.string.status_deleted));

			    	// ClearStatusTask runs 4500 ms later, that is after 4.5 seconds, to take the
			    	// deleted notice off the status line.
			    	if (episode.handler != null) {
			    		// Clear the status after a few seconds
			    		episode.handler.postDelayed(
			    				new ClearStatusTask(this)
			    			, 4500);
			    	}
			    	
			    	Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			    	
				}
			}
			
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
			
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {

				// Check current file
				if (fromUri.equals(episode.getCurrentFile())) {
			    	episode.setStatus(CacheState.CANCELLED);
			    	episode.updateMenuItems();
				}
			}
			
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
			
			String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {

				// Check current file
				if (fromUri.equals(episode.getCurrentFile())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
					// A non-empty message from the cache service goes into the formatted error
					// string; without one, the generic ERROR label is shown instead.
					if (errorMessage != null && errorMessage.length() > 0) {
						episode.setStatusText(context.getString(R.string.error_message, errorMessage));
			    	} else {
						// Set the error status
			    		episode.setStatus(CacheState.ERROR);
					}
			    	
			    	episode.updateMenuItems();
			    	
				}
			}
			
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {

			// This branch reads its file from the FILE extra rather than FROM_URI, but the match
			// against the current file works the same way.
			String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			if (file != null && file.length() > 0) {
				if (file.equals(episode.getCurrentFile())) {
					
					String status = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
					if (status != null) {
						// The status extra carries an enum constant name, and valueOf throws
						// IllegalArgumentException if the name matches no CacheState.
						CacheState newState = CacheState.valueOf(status);

				    	// Set the status item
						episode.setStatus(newState);
				    	
				    	// Also update the menu items
				    	episode.updateMenuItems();
					}
					
				}
			}
		}
		
	} 
	
}
