/*
 * Turns broadcasts from the audio cache service into updates on the episode screen that created
 * this receiver. On each broadcast it reads the action, pulls out the URI extra and acts only when
 * that URI equals episode.getCurrentUri(). The LOADED action is the exception and is matched by
 * cache file name instead. It then writes straight into the activity's fields and helpers: status
 * text, the download progress bar, the options menu and the status and position stored in the
 * cache. A finished download that carries the autoplay flag also starts playback through the
 * activity's startAudioService. A deletion shows a message and posts a follow-up runnable on the
 * activity's handler.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast4250_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor. Every branch reads or writes this activity's package-private
	 * fields directly (downloadProgress, audioCache, audioService, playlist, handler), so it must
	 * be the live activity that registered this receiver.
	 */
	final Podcast4250_Episode episode;
	
	public Podcast4250_Episode$AudioCacheServiceReceiver(final Podcast4250_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
 		String action = intent.getAction();
		   
		// LOADED is matched on the FILENAME extra, not on a URI. Only the load of
		// "Podcast4250_cache.dat", the file that onStop saves, refreshes the menu, because menu
		// visibility depends on isCached results from that cache.
		if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
			
			if (fileName != null && fileName.equals("Podcast4250_cache.dat")) {
				episode.updateMenuItems();						
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			// A null, empty or non-matching URI is ignored, so broadcasts about other episodes
			// change nothing. getCurrentUri returns an empty string when there is no playlist, and
			// the length check keeps that from ever matching.
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				episode.updateMenuItems();	
			}		
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				// The progress bar is looked up lazily and kept in the activity's field. If the
				// layout has no such view the lookup yields null and the hide step is skipped.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}

				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				
				episode.updateMenuItems();

				// AUTOPLAY defaults to false, so a DOWNLOADED or ALREADY_IN_CACHE broadcast
				// without the extra only marks the item as downloaded.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				
				if (autoplay) {
		        	// Builds the same PLAY request that startPlayback sends, addressed explicitly
		        	// to AudioService in this application.
		        	Intent i2 = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);

		        	episode.showStatus(CacheState.PLAYING);
		        	
		        	// The stored status is only updated while both the cache service and the
		        	// playlist are present. Otherwise only the on-screen status changes.
		        	if (uri != null && episode.audioCache != null && episode.playlist != null) {				        		
		        		int pos = -1;
		        		
		        		// The service's position is used only when it is playing this same URI.
		        		// For any other track, pos stays -1 and the cached position is kept.
		        		if (episode.audioService != null && uri.equals(episode.audioService.getPlayingUri())) {			        		
		        			pos = episode.audioService.getPosition();
		        		}

		        		// A position of -1 means an unbound service or a service on another track. Only the
		        		// status is recorded then, and any stored position is left as it was.
		        		if (pos != -1) {
		        			episode.audioCache.setPositionAndStatus(uri, pos, CacheState.PLAYING);
		        		} else {
		        			episode.audioCache.setStatus(uri, CacheState.PLAYING);
		        		}
		        	}
		        						
		        	// TRACK_INDEX is the episode's current track and PLAYER_TYPE is 2, the same
		        	// pair startPlayback sends. The state receiver ignores broadcasts whose player
		        	// type is not 2.
		        	i2.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", episode.currentTrack);
		        	i2.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
		        	
		        	// startAudioService both starts the service and binds to it if the activity is
		        	// not bound yet.
		        	episode.startAudioService(i2);
				} else {
					// Without autoplay, the same position and status logic runs, but the recorded
					// state is DOWNLOADED instead of PLAYING.
					episode.showStatus(CacheState.DOWNLOADED);

		        	if (uri != null && episode.audioCache != null && episode.playlist != null) {		        			        		
		        		int pos = -1;
		        		
		        		if (episode.audioService != null && uri.equals(episode.audioService.getPlayingUri())) {			        		
		        			pos = episode.audioService.getPosition();
		        		}
		        		
		        		// As above, -1 means the service is not on this URI, so only the status is
		        		// written.
		        		if (pos != - 1) {
		        			episode.audioCache.setPositionAndStatus(uri, pos, CacheState.DOWNLOADED);
		        		} else {
		        			episode.audioCache.setStatus(uri, CacheState.DOWNLOADED);
		        		}
		        	}
				} 
			}				
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");

			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				// The status text is set from a string resource, not from showStatus, so no
				// CacheState label is involved.
				final String status = context.getString(R.string.status_deleted);
				
				episode.showStatusText(status);

				if (episode.handler != null) {
					// The runnable receives this receiver and runs 4500 ms later on the activity's
					// handler. The toast below is shown at once, whatever the runnable does.
					episode.handler.postDelayed(new EpisodeCacheReceiverRunnable(this), 4500L);
				}
				
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				episode.showStatus(CacheState.CANCELLED);
				episode.updateMenuItems();						
			}							
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
			
 	        if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				// A non-empty ERROR_MESSAGE is formatted into the error_message resource. If it is
				// missing or empty, the generic ERROR label is shown instead.
				String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
				
				if (errorMessage != null && errorMessage.length() > 0) {
					final String error = context.getString(R.string.error_message, errorMessage);
					
					episode.showStatusText(error);
				} else {				
					episode.showStatus(CacheState.ERROR);
				}
				
				episode.updateMenuItems();						
 	        }
		} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE carries its URI in the FILE extra rather than FROM_URI, unlike the
			// other cache actions.
			String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
			
			if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentUri())) {
				String status = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");

				if (status != null) {
					// Enum valueOf throws IllegalArgumentException when the STATUS text is not the
					// exact name of a CacheState constant. Only a null status is screened out
					// beforehand.
					CacheState state = CacheState.valueOf(status);
					
					episode.showStatus(state);					
					episode.updateMenuItems();
				}
			}
		} 
	}
}
