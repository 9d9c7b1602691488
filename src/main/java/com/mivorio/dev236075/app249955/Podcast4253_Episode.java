/*
 * Activity that shows one podcast episode from a shared playlist and controls its playback and
 * offline caching. onStart takes the playlist from Podcast4253_PlaylistManager, loads the track,
 * binds AudioService and AudioCacheService and registers three broadcast receivers. onStop saves
 * the cache file, unbinds, unregisters and drops cached views. Playback requests go to
 * AudioService as intents through startAndBind; downloads and deletions go to the bound cache
 * service, or as intents to AudioCacheService while it is unbound. The receivers and service
 * connections share the package-visible fields (playlist, trackIndex, audioService, cacheService,
 * seekBar), and the menus are rebuilt from the current file's cache state.
 */
package com.mivorio.dev236075.app249955;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast4253_Episode extends SherlockActivity implements PausableEpisode {
	/**
	 * -1 means not yet resolved; onCreate fills it from UiHelper.getActivityIndex, and any
	 * negative result makes the action bar fall back to app_name.
	 */
	int titleResId = -1;
	/**
	 * -1 means no track is shown. Only loadTrack sets it, and only when the playlist has an item
	 * there; it is saved as "Track" across recreation.
	 */
	int trackIndex = -1;
	private boolean shareEnabled = false;
    Playlist playlist;
    /**
     * STREAM until onStart reads the preference; context item 15 passes it to startPlayback.
     */
    PlayMode playMode = PlayMode.STREAM;
    /**
     * Created on the activity's thread, so runnables posted by the cache receiver run on the UI
     * thread.
     */
    final Handler handler = new Handler();    
    private static boolean downloadEnabled = true;   
	private static ThemeHelper resourceHelper = new ThemeHelper();
	/**
	 * Null while unbound and cleared in onStop; callers check it before use.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	boolean audioBound;
	/**
	 * The bound flags are cleared in onStop. The requested flags below stop onStart and
	 * startAndBind from calling bindService again while a bind is pending.
	 */
	boolean cacheBound;
	boolean cacheReady;
    private boolean audioBindRequested;
    private boolean cacheBindRequested;
    
	/**
	 * These menu items are captured in onCreateOptionsMenu and stay null until the menu exists, in
	 * which case updateMenuItems and updateGotoItem skip them.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * Looked up lazily by getSeekBar and set to null in onStop, so each start finds the current
	 * view again.
	 */
	SeekBar seekBar;
	TextView currentTimeText;
	ProgressBar downloadProgress;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageView backgroundImage;    
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * The play and pause listeners are swapped onto the buttons container by
	 * updatePlayPauseButtons.
	 */
	private PlayClickListener7 playClickListener = new PlayClickListener7(this);
	private PauseClickListener4 pauseClickListener = new PauseClickListener4(this);    

	/**
	 * Connection objects given to bindService in onStart and startAndBind and to unbindService in
	 * onStop.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection5(this);
	private ServiceConnection cacheConnection = new AudioCacheServiceConnection4(this); 
	private Podcast4253_Episode$AudioServiceReceiver audioReceiver;
	private Podcast4253_Episode$FileDownloaderReceiver downloadReceiver;
	private Podcast4253_Episode$AudioCacheServiceReceiver cacheReceiver;
    
    /**
     * Finds the seek bar once and caches it; returns null if the layout has none, so callers check
     * the result.
     */
    final SeekBar getSeekBar() {
    	if(seekBar == null)
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	return seekBar;
    }

    /**
     * Example: a cache status of DOWNLOADED is returned as is; NONE, or no bound cache service,
     * yields defStatus such as PLAYING.
     */
    final CacheState resolveStatus(String currentFile, CacheState defStatus) {
    	CacheState status = CacheState.NONE;
    	if(cacheService != null)
    		status = cacheService.getStatus(currentFile);
    	if(status == CacheState.NONE)
    		status = defStatus;
    	return status;
    }
    
    /**
     * Load the details of the specified track into the views
     * @param trackIndex The index of the track to load
     */
    void loadTrack(int trackIndex) {
    	if(playlist != null) {
        	AudioItem item = playlist.getItem(trackIndex);
        	if(item != null) {
        		this.trackIndex = trackIndex;
        		String title = item.getTitle();
        		String description = item.getDescription();
				String date;
				// A parsable date is shown relative to now at minute resolution with
				// abbreviations, an unparsable one is shown raw, and an empty one hides the date
				// view.
				if(item.getDate() != null && item.getDate().length() > 0) {
					Date parsedDate = DateParser.parse(item.getDate());
					Date refDate = new Date();
					if(parsedDate != null) {
						date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), refDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = item.getDate();
					}
				} else {
					date = "";
				}
        		
        		TextView titleView = (TextView) findViewById(R.id.title_text);
            	if(titleView != null)
            		titleView.setText(title); 
            	
            	TextView trackText = (TextView) findViewById(R.id.track_text);
            	if(trackIndex != -1 && playlist != null) {
            		// The index is shown 1-based: index 0 in a playlist of 12 passes 1 and 12 to
            		// the x_of_y string.
            		String trackInfo = getString(R.string.x_of_y, trackIndex+1, playlist.size());
            		if(trackText != null) {
            			trackText.setText(trackInfo);
            			trackText.setVisibility(View.VISIBLE);
            		}
            	} else {
            		if(trackText != null)
            			trackText.setVisibility(View.GONE);
            	}
            	TextView dateView = (TextView) findViewById(R.id.date_text);
            	if(date == null || date.length() == 0) {
            		if(dateView != null)
            			dateView.setVisibility(View.GONE);
            	} else {
            		if(dateView != null) {
            			dateView.setText(date);
            			dateView.setVisibility(View.VISIBLE);
            		}
            	}
            	TextView descriptionText = (TextView) findViewById(R.id.description_text);
            	if(descriptionText != null) {
            		if(description != null) {
            			descriptionText.setText(description);
            		} else {
            			descriptionText.setText(getString(R.string.no_description));
            		}
            	}
            	TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
            	View artistLine = findViewById(R.id.artist_line);
            	TextView artistText = (TextView) findViewById(R.id.artist_text);
            	String artist = "";
            	if(artist != null && artist.length() > 0) {
            		if(artistHeading != null)
            			artistHeading.setVisibility(View.VISIBLE);
            		if(artistLine != null)
            			artistLine.setVisibility(View.VISIBLE);
            		if(artistText != null) {            			
	                	artistText.setText(artist);
	                	artistText.setVisibility(View.VISIBLE);
            		}
            	} else {
            		if(artistHeading != null)
            			artistHeading.setVisibility(View.GONE);
            		if(artistLine != null)
            			artistLine.setVisibility(View.GONE);
            		if(artistText != null)
            			artistText.setVisibility(View.GONE);
            	}             	
            	// The status from the cache and the saved position are restored before the service
            	// state is applied, so a live service can still overwrite them below.
            	refreshStatus(item.getUri());
            	updateProgress(item.getUri());
            	
            	if(item.getDuration() > 0) {
            		// Item durations are seconds and the seek bar counts milliseconds: 90 gives a
            		// max of 90000, matching the positions from POSITION_CHANGED.
            		setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
            		if(this.getSeekBar() != null)            		
            			seekBar.setMax(item.getDuration() * 1000);
            	}
            	this.updateGotoItem();
            	updateMenuItems();
            	// This mirrors the STATE_CHANGED handling in the audio receiver, so a freshly
            	// loaded track matches the service's current state without waiting for a
            	// broadcast.
            	if(audioService != null) {
	            	updatePlayPauseButtons(audioService.isPlaying());
	            	PlaybackState state = audioService.getPlaybackState();
            		if(state == PlaybackState.Playing) {
            			updateSeekBar();
            			startProgressUpdates();
            			CacheState status = resolveStatus(this.getCurrentFile(), CacheState.PLAYING);
            			showStatus(status);
            		} else if(state == PlaybackState.Paused) {
            			stopProgressUpdates();
            			showStatus(CacheState.PAUSED);
            		} else if(state == PlaybackState.Stopped) {
            			resetProgress();
            			startProgressUpdates();
            			CacheState status = resolveStatus(this.getCurrentFile(), CacheState.STOPPED);
            			showStatus(status);
            		} else if(state == PlaybackState.Preparing) {
            			startProgressUpdates();
            			if(playlist != null) {
            				AudioItem currentItem = playlist.getItem(this.trackIndex);
            				if(currentItem != null && currentItem.isDownloadable()) {
            					if(cacheService == null || !cacheService.isCached(currentItem.getUri()))
            						setStatusText(getString(R.string.buffering));
            				}
            			}
            		}
            	}
				String activityInfo = "Podcast ("+UiHelper.getActivityTitle(this, titleResId)+")";
        	}
    	} 
    }
    
	/**
	 * Exactly one of play and pause is visible, and the container's click listener is swapped to
	 * match, so a tap on it toggles playback.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		if(playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if(pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if(buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if(buttonsView != null)
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);		
		if(playButton != null)
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if(pauseButton != null)
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * startService runs first so the service keeps running after unbinding; a second bind is
	 * requested only when not yet bound, and an already bound service refreshes the seek bar at
	 * once.
	 */
	void startAndBind(Intent intent) {
		startService(intent);
		if(!audioBound) {
			audioBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}
	
    /**
     * onCreateContextMenu can reach the same id from more than one condition; this keeps each
     * entry to a single row in group 0.
     */
    private static void addMenuItemIfAbsent(ContextMenu menu, int id, int titleResId) {
    	if(menu.findItem(id) == null)
    		menu.add(0, id, 0, titleResId);
    }
    
    /**
     * STOPPED and READY show an empty text; every other state shows its label.
     */
    void showStatus(CacheState status) {
		if(statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
    	
    	if(statusText != null) {
    		if(status != CacheState.STOPPED && status != CacheState.READY)
    			statusText.setText(status.getLabel(this));
    		else
    			statusText.setText("");
    	}
    }
    
    void startPlayback(PlayMode mode) {
		// Needs a valid trackIndex. The playlist is pushed to the service first so that the
		// TRACK_INDEX in the PLAY intent refers to this same list.
		if(playlist != null && playlist.isValidIndex(trackIndex)) {
	    	if(audioService != null) {
	    		audioService.setPlaylist(playlist);
	    		audioService.refresh();
	    		audioService.setActive(true);	    		
	    	}
	    	
	    	AudioItem item = playlist.getItem(trackIndex);
	    	if(item != null) {
	    		// Assets and live streams play straight away, skipping the cache checks below.
	    		if(item.isAsset() || item.isLiveStream()) {
					//update hidden player
					Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					// Playback starts at the seek bar position. The same value is stored for the
					// URL with setPosition, as POSITION_CHANGED does during playback.
					int startOffset = getSeekPosition();
					intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", startOffset);
					if(cacheService != null)
						cacheService.setPosition(item.getUri(), startOffset);
					showStatus(CacheState.PLAYING);
					startAndBind(intent);
					return;	    			
	    		}
	    		
	    		if(!item.isLocal()) {
	    			if(item.isDownloadable()) {
	    				if(cacheService != null) {
	    					if(cacheService.isCached(item.getUri())) {
		    					//update hidden player
		    					Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
		    					intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
		    					intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
		    					int startOffset = getSeekPosition();
		    					intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", startOffset);
		    					cacheService.setPosition(item.getUri(), startOffset);
								// A cached file shows STREAMING only if the service is already
								// streaming this file, and PLAYING otherwise.
								if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
									showStatus(CacheState.STREAMING);
								else
									showStatus(CacheState.PLAYING);
		    					startAndBind(intent);	    						
	    					} else {
	    						// An uncached file in STREAM mode streams; any other mode queues a
	    						// download instead.
	    						if(mode == PlayMode.STREAM) {
			    					//update hidden player
			    					Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			    					intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
			    					intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			    					int startOffset = getSeekPosition();
			    					intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", startOffset);
			    					cacheService.setPosition(item.getUri(), startOffset);
									// The reverse of the cached case: PLAYING only if the service
									// already plays a local copy of this file.
									if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal())
										showStatus(CacheState.PLAYING);
									else
										showStatus(CacheState.STREAMING);
			    					startAndBind(intent);    		
	    						} else {
			    					// isDownloadable stops a second download while the file is
			    					// QUEUED, DOWNLOADING, DOWNLOADED or PLAYING.
			    					if(isDownloadable(item.getUri())) {
			    						String from = item.getUri();
			    						if(from != null && from.length() > 0) {
											if(StorageUtils.isExternalStorageAvailable()) {
				    							// The seek position is stored before the download
				    							// starts; a failed start or missing external storage
				    							// is reported with a long toast.
				    							cacheService.setPosition(item.getUri(), getSeekPosition());
				    							if (!cacheService.download(from, false, true)) {
				    								Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
				    							}
											} else {
												Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
											}
			    						}	    						
			    					}
	    						}
	    					}
	    				} else {
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
	    				}    				
	    			}
	    		}
	    	}    	
		}		
    }
    
    /**
     * Returns false while the cache is unbound; for a bound cache, PAUSED or NONE yields true and
     * the four listed states yield false.
     */
    private boolean isDownloadable(String url) {
    	boolean isDownloadable = false;
		if(cacheService != null) {
			CacheState status = cacheService.getStatus(url);
            isDownloadable = status != CacheState.QUEUED &&
                    status != CacheState.DOWNLOADING &&
                    status != CacheState.DOWNLOADED &&
                    status != CacheState.PLAYING;
		}
    	
    	return isDownloadable;
    }
    
    /**
     * True when the bound service holds this same playlist, whatever track it is on.
     */
    private boolean isPlaylistActive() {
    	return audioService != null &&
    			playlist != null &&
    			playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * False while the cache service is unbound; onCreateContextMenu uses it to offer cancelling.
     */
    private boolean isQueuedOrDownloading(String url) {
    	boolean isQueuedOrDownloading = false;
		if(cacheService != null) {
			CacheState status = cacheService.getStatus(url);
            isQueuedOrDownloading = status == CacheState.QUEUED ||
                    status == CacheState.DOWNLOADING;
		}
    	
    	return isQueuedOrDownloading;    	
    }
    
    /**
     * Narrows isPlaylistActive to the service being on the track this screen shows.
     */
    private boolean isCurrentTrackActive() {
    	return audioService != null && 
    			playlist != null &&
    			playlist.isSamePlaylist(audioService.getPlaylist()) &&
    			audioService.getTrackIndex() == trackIndex;
    }
    
    final boolean isCurrentFile(String file) {
    	return file != null &&
    			file.length() > 0 && 
    			file.equals(getCurrentFile());
    }
    
    /**
     * Uses the same test as isCurrentTrackActive, then stores PAUSED for the file before sending
     * the PAUSE intent, so the stored state changes even before the service reacts.
     */
    public final void pausePlayback() {
    	if(audioService != null &&
    			playlist != null &&
    			playlist.isSamePlaylist(audioService.getPlaylist()) &&
    			audioService.getTrackIndex() == trackIndex) {
    		if(cacheService != null) {
    			cacheService.setStatus(getCurrentFile(), CacheState.PAUSED);
    		}
    		Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
        	startService(intent);
    	}
    }
    
    final void setStatusText(String text) {
		if(statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
    	
    	if(statusText != null) 
    		statusText.setText(text);
    }
    
    /**
     * Returns 0 when the layout has no seek bar, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
    	return getSeekBar() != null ? seekBar.getProgress() : 0;
    }
    
    
    /**
     * While the cache is unbound the previous status text stays untouched.
     */
    final void refreshStatus(String file) {
    	if(cacheService != null) {
    		CacheState status = cacheService.getStatus(file);
    		showStatus(status);
    	}
    }
    
    /**
     * Returns an empty string without a playlist. With one, it reads the item at trackIndex
     * directly, so it expects trackIndex to name an existing item.
     */
    final String getCurrentFile() {
    	return playlist != null ? playlist.getItem(trackIndex).getUri() : "";
    }
    
    final void updateProgress(String file) {
    	if(cacheService != null) {
    		// Only a positive saved position moves the seek bar; 0 leaves the current progress and
    		// time text as they are.
    		int savedPosition = cacheService.getPosition(file); 
    		if(savedPosition > 0 && this.getSeekBar() != null) {
    			seekBar.setProgress(savedPosition);
    			setCurrentTime(TimeFormatter.formatMillis(savedPosition));
    		}
    	}    	
    }
    
    final void updateMenuItems() {
    	// invalidateOptionsMenu runs only when some visibility actually flips. Example: a finished
    	// download makes download hidden and delete visible, so changed becomes true.
    	boolean changed = false;
    	
    	if(cacheService != null && playlist != null) {
			String currentFile = getCurrentFile();
	    	AudioItem currentItem = playlist.getItem(trackIndex);
	    	// The item must be downloadable and not yet cached before download or cancel can show.
	    	boolean isDownloadable = currentItem != null && currentItem.isDownloadable() && !cacheService.isCached(currentFile);
	    	
	    	if(downloadItem != null) {
	    		boolean isVisible = downloadItem.isVisible();
	    		boolean canDownload = isDownloadable && isDownloadable(currentFile);
	    		if(isVisible != canDownload) {
	    			downloadItem.setVisible(canDownload);
	    			changed = true;
	    		}
	    	}
	        if(cancelDownloadItem != null) {
	        	boolean isVisible = cancelDownloadItem.isVisible();
	        	// Cancel shows only while the status is DOWNLOADING.
	        	boolean canCancel = isDownloadable && cacheService != null && cacheService.getStatus(currentFile) == CacheState.DOWNLOADING;
	        	if(isVisible != canCancel) {
	        		cancelDownloadItem.setVisible(canCancel);
	        		changed = true;
	        	}
	        }
	        if(deleteItem != null) {
	        	boolean isVisible = deleteItem.isVisible();
	        	// Delete depends only on the file being cached, not on any download state.
	        	boolean canDelete = currentItem != null && currentItem.isDownloadable() && cacheService.isCached(getCurrentFile());
	        	if(isVisible != canDelete) {
	        		deleteItem.setVisible(canDelete);
	        		changed = true;
	        	}
	        } 
    	} else {
	    	// Without a cache service or playlist, every download-related item is hidden.
	    	if(downloadItem != null && downloadItem.isVisible()) {
	    		downloadItem.setVisible(false);
	    		changed = true;
	    	}
	        if(cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
	        	cancelDownloadItem.setVisible(false);
	        	changed = true;
	        }
	        if(deleteItem != null && deleteItem.isVisible()) {
	        	deleteItem.setVisible(false);
	        	changed = true;
	        }    		    		
    	}
    	       
        if(changed)
        	invalidateOptionsMenu();
    }

    final void setCurrentTime(String text) {
		if(currentTimeText == null)
			currentTimeText = (TextView) findViewById(R.id.time_current);
				
		if(currentTimeText != null)
			currentTimeText.setText(text);    	
    }
    
    private void setTotalTime(String text) {
		if(totalTimeText == null)
			totalTimeText = (TextView) findViewById(R.id.time_total);
				
		if(totalTimeText != null)
			totalTimeText.setText(text);    	
    }      
    
    /**
     * Puts the seek bar and the time text back to zero.
     */
    final void resetProgress() {
		if(seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
    	
    	if(seekBar != null)
    		seekBar.setProgress(0);

    	setCurrentTime("0:00");   	
    }
    
    final void updateSeekBar() {
		// Unlike getSeekBar this always looks the view up again, and it does nothing until
		// audioService is set.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	
    	if(seekBar != null && audioService != null) {
    		boolean isCurrentPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    		boolean isCurrentTrack = isCurrentPlaylist && audioService.getTrackIndex() == trackIndex;
    		boolean prepared = audioService.isPrepared();    		
    		// A prepared service on this track supplies duration and position. Otherwise the
    		// position stored in the cache is shown, or 0 when there is none or the cache is
    		// unbound.
    		if(prepared && isCurrentTrack) {
	        	seekBar.setMax(audioService.getDuration());
	        	int position = audioService.getPosition();
	        	if(position > 0) {
	        		seekBar.setProgress(position);
	        		setCurrentTime(TimeFormatter.formatMillis(position));
		        } else {
		        	seekBar.setProgress(0);
		        	setCurrentTime("0:00");
		        }
	        	int duration = audioService.getDuration();
	        	if(duration > 0) {
	        		setTotalTime(TimeFormatter.formatMillis(duration));
	        	} else {
	        		setTotalTime("0:00");
	        	}
	        	if(audioService.isPlaying()) {
	        		// While playing, progressRunnable is posted on the seek bar to run after 1000
	        		// ms.
	        		seekBar.postDelayed(progressRunnable, 1000);
	        	}
        	} else {
        		AudioItem currentItem = playlist != null ? playlist.getItem(trackIndex) : null;
        		if(cacheService != null && currentItem != null) {
        			int cachedPosition = cacheService.getPosition(currentItem.getUri());
        			if(cachedPosition > 0) {
        				seekBar.setProgress(cachedPosition);
        				setCurrentTime(TimeFormatter.formatMillis(cachedPosition));
        			} else {
        				seekBar.setProgress(0);
        				setCurrentTime("0:00");
        			}        			
        		} else {
        			seekBar.setProgress(0);
        		}
        	}
        	
	        // A new SeekBarListener2 is attached on each call, replacing the previous one.
	        seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this)); 
	        
	        // Pause is shown only when the service is playing and it is on this screen's track.
	        updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
    	}
    }
    
	private RepeatingTask progressTicker = new RepeatingTask(new TickerCallback(this));
    final void stopProgressUpdates() {
		if(progressTicker != null)
			progressTicker.start();
    }
    
    final void startProgressUpdates() {
    	if(progressTicker != null && currentTimeText != null) {
    		progressTicker.stop();
    		currentTimeText.setVisibility(View.VISIBLE);
    	}
    }
    
	/**
	 * Posted on the seek bar by updateSeekBar while the service is playing.
	 */
	Runnable progressRunnable = new PositionUpdater3(this);   
	
    /**
     * Example: the screen shows track 2 while the active playlist's current index is 4, so the
     * item becomes visible and the menu is invalidated.
     */
    final void updateGotoItem() {
    	if(gotoTrackItem != null) {
    		boolean visible = gotoTrackItem.isVisible();
    		boolean showGoto = audioService != null && trackIndex != -1 && isPlaylistActive() && (playlist == null || playlist.getCurrentIndex() != trackIndex); 
    		if(visible != showGoto) {
    			gotoTrackItem.setVisible(showGoto);
    			invalidateOptionsMenu();
    		}
    	}
    }
    
    @Override
    public void onBackPressed() { 
		ActivityHooks.onBackPressed(this);
    	finish();
	}
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	switch(item.getItemId()) {
	    	case 11:         
	            if(cacheService != null) {
		            cacheService.download(getCurrentFile(), false, true);
	            } else {
	            	// While the cache is unbound a DOWNLOAD intent with AUTOPLAY true goes out, so
	            	// the cache receiver starts playback when DOWNLOADED arrives.
	            	Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
	            	startService(intent);
	            }
	            return true;	    		
	    		
	    	case 12:
	            if(cacheService != null) {
		            cacheService.download(getCurrentFile(), false, false);
	            } else {  
	            	Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
	            	startService(intent);
	            }
	            return true;
	    	case 13:
	    		if(this.cacheService != null)
	    			cacheService.cancelDownload(getCurrentFile());
	    		return true;
	    	case 14:
	    		startPlayback(PlayMode.STREAM);
	    		return true;
	    	case 15:
	    		startPlayback(playMode);
	    		return true;
	    	case 16:
	    		{
		    		// Pause is sent only when the service is on this screen's track.
		    		if(isCurrentTrackActive())
		    			pausePlayback();
	    		}
	    		return true;
	    	case 17:
	    		if(isPlaylistActive()) {
		    		Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
		        	startService(intent);
	    		}
	    		return true;
                case 18:
                    if(isPlaylistActive()) {
                        // Position 0 is stored for the playlist's current item, but the seek bar
                        // resets only when that item is also the track shown here.
                        audioService.seekTo(0);
                        if (cacheService != null && playlist != null) {
                            AudioItem currentItem = playlist.getCurrentItem();
                            if(currentItem != null) {
                                cacheService.setPosition(currentItem.getUri(), 0);
                            }
                        }
                        if(getSeekBar() != null && isCurrentTrackActive()) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                    return true;
	    	case 19:
	        	if(cacheService != null) {
	        		cacheService.deleteItem(getCurrentFile());
	        	} else {
	            	Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	    			intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
	            	startService(intent);	        		
	        	}
	        	return true;
	    	
    		default:
    	        return super.onContextItemSelected(item);
    	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast4253);
        // Any IllegalArgumentException from parsing the colour is caught, and the text keeps its
        // default colour.
        TextView statusText = (TextView) findViewById(R.id.status_text);
        if(statusText != null)
        	try {
        		statusText.setTextColor(ColorUtils.parseColor("#bebebe"));
        	} catch (IllegalArgumentException e) {
        		// keep the default text colour
        	}
        
    	if(playButton == null)
    		playButton = (ImageButton) findViewById(R.id.play);
		if(playButton != null) {
	        playButton.setOnClickListener(playClickListener);
	        registerForContextMenu(playButton);
		} 

    	if(pauseButton == null)
    		pauseButton = (ImageButton) findViewById(R.id.pause);
		if(pauseButton != null) {
	        pauseButton.setOnClickListener(pauseClickListener);
	        registerForContextMenu(pauseButton);
		} 
		
		if(buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if(buttonsView != null)
			registerForContextMenu(buttonsView);	        
	        
        if(titleResId == -1)
        	titleResId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4253");
		
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
        	UiHelper.setupActionBar(actionBar, true, resourceHelper.lookup(this, "gallery"));
	        if(titleResId >= 0)
				UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, titleResId));
	        else
	        	UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
        }
        
        View frosting = findViewById(R.id.background_frosting) ;
		if(frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
        
        //restore state if necessary
        if(savedInstanceState != null) {
        	// A restored index is kept in trackIndex, and onStart loads it once it has a playlist.
        	trackIndex = savedInstanceState.getInt("Track");
        	if(playlist != null)
	        	if(trackIndex != -1)
	        		loadTrack(trackIndex);
        }
        
        //load track from intent if necessary
        if(playlist != null && trackIndex == -1) {
				Intent intent = this.getIntent();
		        if(intent != null) {
		        	int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
		        	playlist = Podcast4253_PlaylistManager.getPlaylist();
		        	loadTrack(intentTrackIndex);
		        }
        }
        
		ActivityHooks.onCreate(this);
                
    	// Volume keys on this screen adjust the music stream.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if(menu != null) {
	        menu.setHeaderTitle(R.string.audio_context_menu_title);       
	    	if(cacheService != null && playlist != null) {    
		    	AudioItem currentItem = playlist.getItem(trackIndex);
		    	if(currentItem != null && currentItem.isDownloadable() && !cacheService.isCached(getCurrentFile())) {
			        if(downloadEnabled && isDownloadable(Podcast4253_Episode.this.getCurrentFile())) {
                        addMenuItemIfAbsent(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItemIfAbsent(menu, 12, R.string.audio_context_menu_download);
			        }
			        if(isQueuedOrDownloading(this.getCurrentFile()))
			            addMenuItemIfAbsent(menu, 13, R.string.audio_context_menu_cancel_download);
			        String currentFile = getCurrentFile();
			        boolean allowStream = false;
			        if(cacheService != null) {
			        	CacheState state = cacheService.getStatus(currentFile);
			        	// Streaming is offered only when the file is not already streaming,
			        	// downloading, downloaded, playing or paused.
			        	allowStream = state != CacheState.STREAMING &&
			        			state != CacheState.DOWNLOADING &&
			        			state != CacheState.DOWNLOADED &&
			        			state != CacheState.PLAYING &&
			        			state != CacheState.PAUSED;
			        }
			        if(allowStream)
			        	addMenuItemIfAbsent(menu, 14, R.string.audio_context_menu_stream);
			        if(isCurrentTrackActive() && audioService.isPlaying())
			            addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
			        if(isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
			            addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);   
			        
		    	} else if(audioService != null) {
                    if(!isCurrentTrackActive() || !audioService.isPlaying())
                        addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
                    if(isCurrentTrackActive() && audioService.isPlaying())
                        addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
                    if(isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
                        addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
		    	} else {
                    if(!isCurrentTrackActive() || !audioService.isPlaying())
                        addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
		    	}
		    	
		    	// Rewind is offered only once the seek bar has moved past 0.
		    	if(seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItemIfAbsent(menu, 18, R.string.audio_context_menu_rewind);
		    	}
		    	
		    	if(cacheService.isCached(getCurrentFile()))
                    addMenuItemIfAbsent(menu, 19, R.string.audio_context_menu_delete);
	    	}
        }
    }
    
	@Override
	protected Dialog onCreateDialog(int code) {
		Dialog dialog;
		switch(code) {
		case 0:
			dialog = AboutDialog.createAboutDialog(this);
			break;
			
		default:
			dialog = super.onCreateDialog(code);
			break;
		}
		
		return dialog;
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		this.gotoTrackItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);
        
        if(shareEnabled) {
	        ShareActionProvider shareProvider = null;
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if(shareItem != null) {
	        	shareProvider = (ShareActionProvider) shareItem.getActionProvider();
	        	if(shareProvider != null) {
	        		shareProvider.setShareHistoryFileName("share_history.xml");
			        String shareText = "";
			        String title = getTitle().toString();
			        if(playlist != null) {
				        AudioItem currentItem = playlist.getItem(trackIndex);			    	
				        if(currentItem != null) {
					        String itemTitle = currentItem.getTitle();
					        String artist = currentItem.getArtist();
					        String album = currentItem.getAlbum();
					        String date = currentItem.getDate();
					        boolean hasArtist = artist != null && artist.length() > 0;
					        boolean hasAlbum = album != null && album.length() > 0;
					        boolean hasDate = date != null && date.length() > 0;
					        
					        // Example: title "Ep", artist "A", no album and a parsable date give
					        // "Ep (A, <formatted date>)", followed by a space and the URI.
					        if(hasArtist || hasAlbum || hasDate) {
					        	itemTitle += " (";
					        	if(hasArtist) {
				        			itemTitle += artist;
				        			if(hasAlbum) {
				        				itemTitle += ", "+album;
				        			}
				        			if(hasDate) {
				        				Date parsedDate = DateParser.parse(date);
				        				if(parsedDate != null) {
				        					itemTitle += ", "+DateUtils.formatDateTime(this, parsedDate.getTime(),
				    								DateUtils.FORMAT_SHOW_DATE |
				    								DateUtils.FORMAT_ABBREV_ALL);					  
				        				}
				        			}
					        	} else if(hasAlbum) {
				        			itemTitle += album;
				        			if(hasDate) {
				        				Date parsedDate = DateParser.parse(date);
				        				if(parsedDate != null) {
				        					itemTitle += ", "+DateUtils.formatDateTime(this, parsedDate.getTime(),
				    								DateUtils.FORMAT_SHOW_DATE |
				    								DateUtils.FORMAT_ABBREV_ALL);					        					
				        				}
				        			}
					        	} else if(hasDate) {
			        				Date parsedDate = DateParser.parse(date);
			        				if(parsedDate != null) {
			        					itemTitle += DateUtils.formatDateTime(this, parsedDate.getTime(),
			    								DateUtils.FORMAT_SHOW_DATE |
			    								DateUtils.FORMAT_ABBREV_ALL);
			        				}
					        	}
					        		        	
					        	itemTitle += ")";
					        }
					        
					    	shareText += itemTitle+" ";
					        String location = currentItem.getUri();
					        shareText += location;
				        }
			        } else {
			        	// The activity title is used only without a playlist; with a playlist but
			        	// no item at trackIndex the share text stays empty.
			        	shareText = title;
			        }
				    Intent shareIntent = new Intent(Intent.ACTION_SEND);    
				    shareIntent.setType("text/plain");
				    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
				    shareProvider.setShareIntent(shareIntent);
	        	}
	        }
        } else {
        	// With sharing disabled the share item is removed from the menu altogether.
        	menu.removeItem(R.id.share);
        }
		
        UiHelper.addCommonMenuItems(inflater, menu, true);
		
		return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {  
    	ActivityHooks.onDestroy(this);
        super.onDestroy();
        if(backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	if(intent != null) {
    		this.setIntent(intent);
    		Playlist newPlaylist = Podcast4253_PlaylistManager.getPlaylist();
    		if(newPlaylist != null) {
    			playlist = newPlaylist;
    		}
    		int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1); 
    		if(newTrackIndex != -1) {
    			loadTrack(newTrackIndex);
    		}
    	}
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()) {
            case R.id.stop:
	    		if(isPlaylistActive()) {
		    		Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
		        	startService(intent);
	    		}
	    		handled = true;
            	break;
            case R.id.preferences:
            	Intent intent = new Intent(Podcast4253_Episode.this, PodcastPreferences.class);
            	startActivity(intent);
                handled = true;
                break;
            case R.id.download:
            	if(cacheService != null) {
	            	cacheService.download(getCurrentFile(), false, false);
            	} else {
	            	// AUTOPLAY false here, so the cache receiver only marks the file DOWNLOADED
	            	// when the download completes.
	            	intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
					startService(intent);
	            }
            	handled = true;
            	break;
            case R.id.cancel_download:
            	if(this.cacheService != null)
    	    		cacheService.cancelDownload(getCurrentFile());
            	handled = true;
            	break;
            case R.id.goto_current_track:
            	if(playlist != null) {
	            	// Jumps to the playlist's current index; -1 means nothing is current and
	            	// produces a toast.
	            	int trackIndex = playlist.getCurrentIndex();
	            	if(trackIndex != -1) {
	                	loadTrack(trackIndex);
	            	} else {
	            		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	            	}
            	} else {
            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            	}
            	handled = true;
            	break;
            case R.id.rewind:
                if(isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cacheService.setPosition(currentItem.getUri(), 0);
                        }
                    }
                    if(getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                handled = true;
                break;
            case R.id.delete:
            	if(cacheService != null) {
            		cacheService.deleteItem(getCurrentFile());
            	} else {
                	intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
        			intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
                	startService(intent);	        		
            	}
            	handled = true;
            	break;            
            default:
                // Unhandled ids go to UiHelper first and then to the superclass.
                handled = UiHelper.handleMenuItem(this, item);
                if(!handled)
                	handled = super.onOptionsItemSelected(item);
                break;
        }
        
        return handled;
    }

    @Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
	}
    
    @Override
    protected void onPrepareDialog(int code, Dialog dialog) {
        super.onPrepareDialog(code, dialog);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean processed = true;
    	if(gotoTrackItem != null) {
        	if(playlist != null && audioService != null) {
        		boolean isLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
	    		int currentTrack = playlist.getCurrentIndex();
	    		// The goto item shows when the service holds this playlist and its current track
	    		// is set and differs from the one shown.
	    		gotoTrackItem.setVisible(isLoaded && currentTrack != -1 && currentTrack != trackIndex);
	    	} else {
	    		gotoTrackItem.setVisible(false);
	    	}
        }
    	
        if(downloadEnabled && cacheService != null && playlist != null) {        	
			String currentFile = getCurrentFile();
	    	AudioItem currentItem = playlist.getItem(trackIndex);
	    	boolean isDownloadable = currentItem != null && currentItem.isDownloadable() && !cacheService.isCached(currentFile);
	    	
	    	if(downloadItem != null) {
	    		downloadItem.setVisible(isDownloadable && isDownloadable(currentFile));
	    	}
	        if(cancelDownloadItem != null) {
	        	cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(currentFile));
	        }
	        if(deleteItem != null) {
	        	deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && cacheService.isCached(getCurrentFile()));
	        }             
        } else {
        	if(downloadItem != null)
        		downloadItem.setVisible(false);
        	if(cancelDownloadItem != null)
        		cancelDownloadItem.setVisible(false);
	        if(deleteItem != null)
	        	deleteItem.setVisible(false);
        }        
        
        processed = super.onPrepareOptionsMenu(menu);
        return processed;
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        //handled when the activity's views are inflated in onCreate
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
	protected void onResume() {
    	super.onResume();
		ActivityHooks.onResume(this);
	}
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState. 
        // This bundle will be passed to onCreate if the process is killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
        // onCreate reads this key back when the activity is recreated.
        savedInstanceState.putInt("Track", trackIndex);
    }
    
    @Override
	protected void onStart() {
    	super.onStart();
    	ActivityHooks.onStart(this);
    	if(playlist == null) {
    		this.playlist = Podcast4253_PlaylistManager.getPlaylist();
                        this.playlist = Podcast4253_PlaylistManager.getPlaylist();
    	}
    	if(playlist != null) {
        	if(trackIndex != -1)
        		loadTrack(trackIndex);
        	else {
    			Intent intent = this.getIntent();
    	        if(intent != null) {
    	        	int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
    	        	if(intentTrackIndex != -1)
    	        		loadTrack(intentTrackIndex);
    	        }
        	}
    	}
        
        playMode = PodcastPreferences.getDefaultPlayMode(this);
        
		// Each bind is requested once per start; the requested flags are reset only in onStop.
		if(!audioBound && !audioBindRequested) {
			audioBindRequested = true;
	    	Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
	        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);			
		}
	    
		if(!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
	    	Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
	        bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);			
		}
		
		// Receivers are created only when null. onStop unregisters them and sets them to null, so
		// each start registers a fresh set.
		if(audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast4253_Episode$AudioServiceReceiver(this);
			if(audioReceiver != null)
				registerReceiver(audioReceiver, intentFilter);
		}
		
		if(downloadReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = new Podcast4253_Episode$FileDownloaderReceiver(this);
			if(downloadReceiver != null)
				registerReceiver(downloadReceiver, intentFilter);			
		}
		
		if(cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast4253_Episode$AudioCacheServiceReceiver(this);
			if(cacheReceiver != null)
				registerReceiver(cacheReceiver, intentFilter);			
		}
		// If the audio service is not bound yet this returns without changes.
		updateSeekBar();
    }
    
	@Override
	protected void onStop() {
		super.onStop();
		if(cacheService != null) {
			cacheService.saveCache("Podcast4253_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4253_cache.dat");
			startService(intent);
		}
		if(audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBindRequested = false;
			audioService = null;
		}
		
		if(cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			cacheService = null;
		}
		
		if(audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if(downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		if(cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}	
		// Dropping these cached views makes the next start look them up again.
		statusText = null;
		seekBar = null;
		ActivityHooks.onStop(this);
	}    
}
