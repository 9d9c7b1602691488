/*
 * Turns audio cache service broadcasts into updates of a Podcast4365_Episode screen. onReceive
 * switches on the intent action. Every branch except LOADED first checks that the broadcast's URI
 * (FROM_URI, or FILE for STATUS_CHANGE) equals the episode's current file URI, so events for other
 * episodes are dropped. Matching events update the status text, the shared download progress bar
 * and the download menu items. A finished download with AUTOPLAY set also records position and
 * status in the cache and starts AudioService through the episode's startAndBind bridge. The
 * episode's audioCache, audioService and playlist fields are read as they are when the broadcast
 * arrives, and any of them may be null.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**********************************************************************************************************************
 * Used to receive broadcasts from the audio cache service when the audio cache state changes.
 **********************************************************************************************************************
 */
public class Podcast4365_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views and fields this receiver reads and writes. A receiver registered
	 * without a handler gets onReceive on the main thread, so it touches the views directly.
	 */
	final Podcast4365_Episode episode;
	
	public Podcast4365_Episode$AudioCacheServiceReceiver(Podcast4365_Episode episode) {
		this.episode = episode;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(intentAction)) {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
            // Only a load of the cache file that the episode's onStop saves to refreshes the menu.
            // A null or different FILENAME is ignored.
            if(filename != null && filename.equals("Podcast4365_cache.dat")) {
            		episode.updateDownloadMenuItems();
            }
        } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(intentAction)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            // An empty URI never matches, which also covers getCurrentFileUri returning an empty
            // string when there is no playlist.
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUri())) {
            		episode.updateDownloadMenuItems();
            }
        } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(intentAction) || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intentAction)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUri())) {
            		// The progress bar is found lazily and kept on the episode, where
            		// FileDownloaderReceiver uses the same field. A layout without the bar simply
            		// skips the hiding.
            		if(episode.downloadProgress == null) {
            			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
            		}
            		if(episode.downloadProgress != null) {
            			episode.downloadProgress.setVisibility(View.GONE);
            		}
            	
            	episode.updateDownloadMenuItems();
                
                // A missing AUTOPLAY extra counts as false, so the download then only ends in the
                // DOWNLOADED state.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                if(autoplay) {
                    Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY");
                    playIntent.setClass(episode.getApplicationContext(), AudioService.class);
                    
                    // The label switches to PLAYING before the service is started, so the screen
                    // shows the request before the service reports back.
                    Podcast4365_Episode.showCacheState(episode, CacheState.PLAYING);
                    if(fromUri != null && episode.audioCache != null && episode.playlist != null) {
                    	// -1 means no service is bound, or a service on another track; then only
                    	// the status changes and the stored position is kept.
                    	int seekPosition = -1;
                    	// Example: if the bound service is already playing this URI at 42000 ms,
                    	// the cache stores 42000 together with PLAYING. If the service is on
                    	// another URI, only the status changes.
                    	if(episode.audioService != null && fromUri.equals(episode.audioService.getPlayingUri())) {
                    		seekPosition = episode.audioService.getPosition();
                    	}
                    	
                    	if(seekPosition != -1) {
                    		episode.audioCache.setPositionAndStatus(fromUri, seekPosition, CacheState.PLAYING);
                    	}
                    	else {
                    		episode.audioCache.setStatus(fromUri, CacheState.PLAYING);
                    	}
                    }
                    
                    // PLAYER_TYPE 2 is the value AudioServiceReceiver requires before it applies
                    // playback states to this screen.
                    playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", episode.currentTrackIndex);
                    playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    // Starts the service and binds to it if not yet bound. When already bound, the
                    // bridge only refreshes the progress display.
                    Podcast4365_Episode.startAndBind(episode, playIntent);
                } else {
                	// Same position and status bookkeeping as the autoplay branch, but with
                	// DOWNLOADED, and no play request is sent.
                	Podcast4365_Episode.showCacheState(episode, CacheState.DOWNLOADED);
                	if(fromUri != null && episode.audioCache != null && episode.playlist != null) {
                    	int seekPosition = -1;
                    	if(episode.audioService != null && fromUri.equals(episode.audioService.getPlayingUri())) {
                    		seekPosition = episode.audioService.getPosition();
                    	}
                    	
                    	if(seekPosition != -1) {
                    		episode.audioCache.setPositionAndStatus(fromUri, seekPosition, CacheState.DOWNLOADED);
                    	}
                    	else {
                    		episode.audioCache.setStatus(fromUri, CacheState.DOWNLOADED);
                    	}
                	}
                }
            }
        } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(intentAction)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUri())) {
            	// The deleted notice stays on screen for 4500 ms. The delayed task then replaces
            	// it with the menu items and status read back from the cache.
            	episode.setStatusText(context.getString(R.string.status_deleted));
            	if(episode.handler != null) {
            		episode.handler.postDelayed(new Runnable() {

						@Override
						public void run() {
			                episode.updateDownloadMenuItems();
			                episode.updateCacheStatus(episode.getCurrentFileUri());
						}
                		
					}, 4500L);
            	}
            	// The toast uses the activity as its context rather than the receiver's context
            	// argument.
            	Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(intentAction)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUri())) {
            	Podcast4365_Episode.showCacheState(episode, CacheState.CANCELLED);
            	episode.updateDownloadMenuItems();
            }
        } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(intentAction)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if(fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentFileUri())) {
            	String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                if(errorMessage != null && errorMessage.length() > 0) {
                	// A non-empty service message is shown inside the error_message string.
                	// Otherwise the generic ERROR label of the cache state is used.
                	episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                } else {
                	Podcast4365_Episode.showCacheState(episode, CacheState.ERROR);
                }
            	episode.updateDownloadMenuItems();
            }
        }  else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(intentAction)) {
            // STATUS_CHANGE carries its URI in the FILE extra instead of FROM_URI, but it is
            // matched against the current file the same way.
            String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
            if(filename != null && filename.length() > 0 && filename.equals(episode.getCurrentFileUri())) {
            	String status = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
            	if(status != null) {
            		// STATUS must be the exact name of a CacheState constant. Enum.valueOf throws
            		// IllegalArgumentException for any other text, and that exception would leave
            		// onReceive.
            		CacheState cacheStatus = CacheState.valueOf(status);
                    Podcast4365_Episode.showCacheState(episode, cacheStatus);
                    episode.updateDownloadMenuItems();
            	}
            }
        }
    }
}
