/*
 * Activity that shows one episode of the shared podcast playlist, plays it through AudioService
 * and downloads or deletes it through AudioCacheService. onStart takes the playlist from
 * Podcast4250_PlaylistManager, loads the track, binds both services and registers three broadcast
 * receivers. onStop saves the cache, unbinds, unregisters and drops cached views, so this pairing
 * must stay balanced. loadTrack fills the detail views and syncs status and seek bar.
 * startPlayback chooses local play, cached play, streaming or download from the item type and
 * PlayMode. The options and context menus are derived from the cache status of the current URI,
 * and the receivers call back into package-private methods here. audioService and audioCache are
 * null until connected and again after onStop, so most code checks them first.
 */
package com.mivorio.dev236075.app249955;

import android.app.Dialog;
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

public class Podcast4250_Episode extends SherlockActivity {
	/**
	 * Shared by all instances. onCreate uses it only to look up the "gallery" resource for the
	 * action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Gates the download entries in both the context menu and onPrepareOptionsMenu. When false,
	 * neither offers downloading.
	 */
	private static boolean downloadsEnabled = true;
	/**
	 * While false, onCreateOptionsMenu removes the share item instead of building a share intent.
	 */
	private boolean shareEnabled = false;
	
	/**
	 * -1 means not yet resolved. onCreate looks it up, and a value of 0 or more picks the activity
	 * title for the action bar.
	 */
	int themeId = -1;
	/**
	 * -1 means no track loaded. Only loadTrack changes it, and only after finding the item. It is
	 * saved under "Track" and restored in onCreate.
	 */
	int currentTrack = -1;
	SeekBar seekBar;
	Playlist playlist;

	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	private TextView statusText;
	private TextView timeTotal;
	TextView timeCurrent;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	ProgressBar downloadProgress;
	private ImageView backgroundImage;

	/**
	 * STREAM until onStart reads the default play mode from preferences. The context menu's Play
	 * entry passes it to startPlayback.
	 */
	PlayMode playMode = PlayMode.STREAM;
    final Handler handler = new Handler();

	private EpisodeClickListener2 playClick = new EpisodeClickListener2(this);
	private EpisodePlayClickListener4 pauseClick = new EpisodePlayClickListener4(this);
    
	/**
	 * Bound flags are cleared in onStop together with the service references. The binding flags
	 * keep onStart and startAudioService from issuing a second bindService while a bind is
	 * outstanding.
	 */
	boolean serviceBound;
	boolean cacheBound;
	private boolean serviceBinding;
	private boolean cacheBinding;
	private ServiceConnection audioServiceConnection = new EpisodeServiceConnection3(this);
	private ServiceConnection audioCacheConnection = new EpisodeCacheServiceConnection4(this);	
	AudioService audioService;
	AudioCacheService audioCache;
	
	private Podcast4250_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast4250_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast4250_Episode$AudioCacheServiceReceiver audioCacheReceiver;	
	/**
	 * Wraps a blink runnable. startTicker and stopTicker drive it from playback state changes.
	 */
	private RepeatingTask progressTicker = new RepeatingTask(new EpisodeBlinkRunnable4(this));
		
	/**
	 * Posted on the seek bar 1000 ms after setupSeekBar finds the service playing the current
	 * track.
	 */
	Runnable progressRunnable = new EpisodeProgressRunnable4(this);
	
	boolean cacheLoaded;
	
	
	/**
	 * The cache's recorded status wins. presenceState is used only when the cache is unbound or
	 * reports NONE. For example, a cached DOWNLOADED file stays DOWNLOADED even when playback
	 * reports PLAYING.
	 */
	CacheState resolveState(final String file, final CacheState presenceState) {
		CacheState status = CacheState.NONE;
		
		if (this.audioCache != null) {			
			status = this.audioCache.getStatus(file);
		}
		
		if (status == CacheState.NONE) {
			status = presenceState;
		}
		
		return status;
	}
	
	/**
	 * Returns without changing currentTrack when there is no playlist or no item at trackIndex.
	 * Otherwise it fills the views, restores status and position, and syncs with the service if it
	 * is bound.
	 */
	void loadTrack(int trackIndex) {	
		if (playlist == null) {
			return;
		}
		
		AudioItem item = this.playlist.getItem(trackIndex);
				
		if (item == null) {
			return;
		}
		
		currentTrack = trackIndex;
		
		final String title = item.getTitle();
		final String narrative = item.getDescription();
		
		String dateStr = "";
	
		if (item.getDate() != null && item.getDate().length() > 0) {
			Date date = DateParser.parse(item.getDate());
			final Date now = new java.util.Date();
	
			if (date != null) {
				// Shows an abbreviated relative time such as a span in days or months, computed
				// against the current time with a one-minute minimum resolution.
				dateStr = android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 60000L, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE | android.text.format.DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				// Dates that DateParser cannot parse are shown as their raw text.
				dateStr = item.getDate(); 
			}
		}
		
		String artist = "";
		
		TextView titleText = (TextView)findViewById(R.id.title_text); 
		
		if (titleText != null) {
			titleText.setText(title);
		}
		
		TextView trackText = (TextView)findViewById(R.id.track_text); 
			
		if (currentTrack != -1 && playlist != null) {
			// Shown one-based: currentTrack 2 in a playlist of 5 passes 3 and 5 to the x_of_y
			// format.
			String total = this.getString(R.string.x_of_y, currentTrack + 1, playlist.size());
			
			if (trackText != null) {
				trackText.setText(total);
				trackText.setVisibility(View.VISIBLE);
			}
		} else {
			if (trackText != null) {
				trackText.setVisibility(View.GONE);
			}
		}
				
		TextView dateText = (TextView)findViewById(R.id.date_text);
		
		if (dateStr != null && dateStr.length() > 0) {
			if (dateText != null) {	
				dateText.setText(dateStr);
				dateText.setVisibility(View.VISIBLE);
			}
		} else {
			if (dateText != null) {
				dateText.setVisibility(View.GONE);
			}
		}
		
		TextView descriptionText = (TextView)findViewById(R.id.description_text);
		
		if (descriptionText != null) {
			if (narrative != null) {
				descriptionText.setText(narrative);
			} else {
				descriptionText.setText(getString(R.string.no_description));
			}
		}
		
		TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView)findViewById(R.id.artist_text);
		
		if (artist.length() > 0) {
			if (artistHeading != null) {
				artistHeading.setVisibility(View.VISIBLE);
			}
			
			if (artistLine != null) {
				artistLine.setVisibility(View.VISIBLE);
			}
			
			if (artistText != null) {
				artistText.setText(artist);
				artistText.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistLine != null) {
				artistLine.setVisibility(View.GONE);
			}
			
			if (artistHeading != null) {
				artistHeading.setVisibility(View.GONE);
			}

			if (artistText != null) {
				artistText.setVisibility(View.GONE);
			}			
		}

		// Status and saved position come from the cache before the duration is set, so the seek
		// bar may receive a progress before its max is adjusted.
		updateStatusFor(item.getUri());		
		updateProgressFor(item.getUri());

        if (item.getDuration() > 0) {
            setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
            if (getSeekBar() != null) {
                // The item's duration is in seconds and the seek bar works in milliseconds: 90
                // seconds gives a max of 90000.
                seekBar.setMax(item.getDuration() * 1000);
            }
		}
				
		updateGotoCurrentItem();
		updateMenuItems();
		
		// When the service is already bound, the buttons and status follow its current playback
		// state, mirroring the handling in the state-change receiver.
		if (audioService != null) {
			updatePlayPauseButtons(audioService.isPlaying());
			
			PlaybackState ps = audioService.getPlaybackState();
			
			if (ps == PlaybackState.Playing) {
				setupSeekBar();
                startTicker();
				showStatus(this.resolveState(getCurrentUri(), CacheState.PLAYING));
			} else if (ps == PlaybackState.Paused) {
                stopTicker();
                showStatus(CacheState.PAUSED);
			} else if (ps == PlaybackState.Stopped) {
                resetProgress();
                startTicker();
				showStatus(this.resolveState(getCurrentUri(), CacheState.STOPPED));
			} else if (ps == PlaybackState.Preparing) {
                startTicker();

				boolean showBuffering = false;
				
				if (playlist != null) {
					AudioItem ai = playlist.getItem(this.currentTrack);
					
					if (ai != null) {
						if (ai.isRemote() == true) {
							if (audioCache == null || audioCache.isCached(ai.getUri()) == false) {
								showBuffering = true;								
							}
						}
					}
				}

				if (showBuffering) {
					final String buffering = getString(R.string.buffering);
					
					showStatusText(buffering);
				}
			}
		}
		
		String cacheMenu = "Podcast (" + UiHelper.getActivityTitle(this, themeId) + ")";
	}
	
	/**
	 * Looks the seek bar up on first use and keeps it. Callers test the result and then use the
	 * field directly.
	 */
	SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}
	
	/**
	 * The service is started as well as bound, so it keeps running after onStop unbinds. If a
	 * binding already exists, only the seek bar is refreshed from the live service.
	 */
	void startAudioService(Intent i) {
		startService(i);

		if (serviceBound == false) {
			serviceBinding = true;
			bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
	}
	
	/**
	 * Skips ids already present, so a context menu never gets the same entry twice.
	 */
	private static void addMenuItem(ContextMenu m, int id, int stringId) {
		if (m.findItem(id) == null) {
			m.add(ContextMenu.NONE, id, ContextMenu.NONE, stringId);
		}
	}
	
	/**
	 * STOPPED and READY show blank text. Every other state shows its label from
	 * CacheState.getLabel.
	 */
	void showStatus(CacheState status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		
		if (statusText != null) {
			if (status == CacheState.STOPPED || status == CacheState.READY) {
				statusText.setText("");
			} else {			
				String tag = status.getLabel(this);
				
				statusText.setText(tag);
			}
		}
	}
	
    /**
     * Does nothing unless currentTrack is a valid index. A bound service is first handed this
     * playlist and activated so the PLAY intent's TRACK_INDEX refers to it.
     */
    void startPlayback(final PlayMode mode) {
    	if (playlist != null) {
        	if (playlist.isValidIndex(currentTrack)) {        			
    			if (audioService != null) {
        			audioService.setPlaylist(playlist);
        			audioService.refresh();
        			audioService.setActive(true);
    			}

    			final AudioItem item = playlist.getItem(currentTrack);
    			
    			if (item != null) {
    				// Local files and assets play directly, with no cache lookup.
    				if (item.isLocalFile() || item.isAsset()) {
    					Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);

    					i.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
    					i.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
    					
    					// The start position comes from the seek bar in milliseconds, or 0 without
    					// one. It is also stored in the cache so the track resumes there.
    					int seekTo = getSeekPosition();    					
    					
    					i.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);    	
    					
    					if (this.audioCache != null) {
    						this.audioCache.setPosition(item.getUri(), seekTo);
    					}
    					
    					showStatus(CacheState.PLAYING);
    					
    					startAudioService(i);
    				} else if (!item.isUnavailable()) {
    					if (item.isRemote() == true) {
							// Remote items need the cache service to decide between playing the
							// cached copy, streaming or downloading. Without it, only an error
							// toast is shown.
							if (audioCache != null) {
								if (audioCache.isCached(item.getUri())) {
									Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);

									i.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
									i.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);								

									int seekTo = getSeekPosition();    					

									i.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);

									this.audioCache.setPosition(item.getUri(), seekTo);
									
			    					// The status reads STREAMING when the service is already
			    					// streaming this same track. Otherwise it reads PLAYING.
			    					if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
				        				showStatus(CacheState.STREAMING);
			    					} else {
			    						showStatus(CacheState.PLAYING);
			    					}

			    					startAudioService(i);
			    					
								} else {
									// Uncached in STREAM mode plays straight from the URI. The
									// status shows PLAYING only if the service is already playing
									// this track locally.
									if (mode == PlayMode.STREAM) {
										Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);

										i.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
										i.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);										

										int seekTo = getSeekPosition();    					

										i.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);

										this.audioCache.setPosition(item.getUri(), seekTo);

				    					if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
					        				showStatus(CacheState.PLAYING);
				    					} else {
				    						showStatus(CacheState.STREAMING);
				    					}

				    					startAudioService(i);
				    					
									} else {    									
										// Any other mode downloads instead, provided canDownload
										// allows it. The arguments match the download-and-play
										// menu entry, and the seek position is stored first.
										if (canDownload(item.getUri())) {
											String url = item.getUri();

											if (url != null && url.length() > 0) {
												if (StorageUtils.isExternalStorageAvailable() == false) {
													Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
												} else {
													this.audioCache.setPosition(item.getUri(), getSeekPosition());
													// A false return from download means it could not
													// start, which is reported with a toast.
													if (audioCache.download(url, false, true) == false) {
														Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
													}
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
    }

    /**
     * Exactly one of play and pause is visible. A click on the surrounding buttons view runs the
     * listener for the opposite action, so a click while playing pauses.
     */
    void updatePlayPauseButtons(final boolean playing) {

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}		
		
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
					
		if (buttonsView != null) {
			buttonsView.setOnClickListener(playing ? pauseClick : playClick);
		}		
		
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns false when the cache is unbound or the status is QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING. NONE, PAUSED, ERROR and CANCELLED allow a download.
	 */
	private boolean canDownload(String fileName) {
		boolean result = false;
		
		if (audioCache != null) {
	        CacheState status = audioCache.getStatus(fileName);
	        	        
	        if (status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING) {
            	result = true;
	        }
		}

        return result;
	}
    
    /**
     * Only checks that the service holds this same playlist, not which track is playing. Stop and
     * rewind use it.
     */
    private boolean isServicePlayingTrack() {
    	return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }
    
    /**
     * True only for QUEUED or DOWNLOADING. The cancel item uses it, and an unbound cache counts as
     * false.
     */
    private boolean isQueuedOrDownloading(String uri) {
    	boolean result = false;
    	
    	if (audioCache != null) {
	        CacheState status = audioCache.getStatus(uri);
	        	        
	        if (status == CacheState.QUEUED || status == CacheState.DOWNLOADING) {
	            result = true;
	        }
    	}
        	    	
    	return result;
    }
    
    /**
     * Stricter than isServicePlayingTrack: the service's track index must also equal the track on
     * screen.
     */
    private boolean isCurrentTrackActive() {
    	return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
    }
    
    boolean isCurrentTrack(String uri) {
    	boolean result = false;
    	
    	// An empty URI never matches, even though getCurrentUri returns an empty string when there
    	// is no playlist.
    	if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) { 
    		result = true;
    	}    	
    	
    	return result;
    }
    
    /**
     * PAUSED is recorded in the cache before the PAUSE request is sent. The request is skipped
     * when the service is on another track.
     */
    void pausePlayback() {
    	if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack) {
    		if (audioCache != null) { 
    			audioCache.setStatus(getCurrentUri(), CacheState.PAUSED);
    		}
    		
    		Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class);

    		startService(i);    		
    	}
    }

	void showStatusText(final String text) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		
		if (statusText != null) {
			statusText.setText(text);
		}
	}
	
    /**
     * Returns the seek bar's progress in milliseconds, or 0 when the bar is not in the layout.
     */
    private int getSeekPosition() {
    	int seekTo = 0;
    	
    	if (getSeekBar() != null) {
    		seekTo = seekBar.getProgress();
    	}

    	return seekTo;
    }
    
    void updateStatusFor(String file) {
    	if (audioCache != null) {
    		CacheState state = audioCache.getStatus(file);
    		
    		showStatus(state);
    	}
    }
    
    /**
     * Returns an empty string when there is no playlist. Otherwise it returns the URI of the item
     * at currentTrack.
     */
    String getCurrentUri() {
    	String result = "";
    	
    	if (playlist != null) {
    		result = playlist.getItem(currentTrack).getUri();
    	}
    	
    	return result;
    }
    
    /**
     * Only a positive saved position moves the seek bar. A saved 0 leaves the bar as it is.
     */
    void updateProgressFor(String file) {
    	if (audioCache != null) {
    		int savedPosition = audioCache.getPosition(file);
    		
    		if (savedPosition > 0) {
	    		if (getSeekBar() != null) {
	    			seekBar.setProgress(savedPosition);
	    			setCurrentTime(TimeFormatter.formatMillis(savedPosition));
	    		}
    		}
    	}
    }
	
	/**
	 * The item is shown when the service plays this playlist and the playlist's current index
	 * differs from the track on screen. The menu is invalidated only when visibility actually
	 * changes.
	 */
	void updateGotoCurrentItem() {
		if (gotoCurrentTrackItem != null) {
			boolean visible = gotoCurrentTrackItem.isVisible();
			boolean enable = false;
			int c = this.currentTrack;

			if (audioService != null) {
				if (c != -1 && isServicePlayingTrack()) {
					if (playlist != null && playlist.getCurrentIndex() == c) {
						enable = false;
					} else {
						enable = true;
					}
				}
			}
			
			if (visible != enable) {
				gotoCurrentTrackItem.setVisible(enable);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(final String totalTime) {
		if (timeTotal == null) {
			timeTotal = (TextView)findViewById(R.id.time_total); 
		}
				
		if (timeTotal != null) {
			timeTotal.setText(totalTime);
		}
	}
	
	/**
	 * Each item's new visibility is compared with its current one, and invalidateOptionsMenu runs
	 * only if at least one changed. canCache means the item is remote and not yet cached.
	 */
	void updateMenuItems() {
		//need to recheck menu items we can see & enable
		boolean menuChanged = false;
		
		if (audioCache != null && playlist != null) {			
			String currentUri = getCurrentUri();
			AudioItem item = playlist.getItem(currentTrack);
			boolean canCache = item != null && item.isRemote() == true && audioCache.isCached(currentUri) == false;
							
			if (downloadItem != null) {
				boolean currentState = downloadItem.isVisible();
				boolean newState = canCache && canDownload(currentUri); 
				
				if (currentState != newState) {
					downloadItem.setVisible(newState);
					menuChanged = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean currentState = cancelDownloadItem.isVisible();
				// Cancel is offered only while the cache reports DOWNLOADING, and only for an
				// uncached remote item.
				boolean newState = canCache && audioCache != null && audioCache.getStatus(currentUri) == CacheState.DOWNLOADING; 
				
				if (currentState != newState) {
					cancelDownloadItem.setVisible(newState);
					menuChanged = true;
				}				
			}
			
			if (deleteItem != null) {
				boolean currentState = deleteItem.isVisible();
				// Delete is offered for a remote item that is in the cache.
				boolean newState = item != null && item.isRemote() == true && audioCache.isCached(getCurrentUri());
				
				if (currentState != newState) {
					deleteItem.setVisible(newState);
					menuChanged = true;
				}
			}
		} else {
			// Without a bound cache or a playlist, all three cache items are hidden.
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					menuChanged = true;
					downloadItem.setVisible(false);
				}
			}
			
			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					menuChanged = true;
					cancelDownloadItem.setVisible(false);
				}
			}
			
			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					menuChanged = true;
					deleteItem.setVisible(false);
				}
			}			
		}

		if (menuChanged) {
			invalidateOptionsMenu();
		}		
	}
    
    void setCurrentTime(String timeStr) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		
		if (timeCurrent != null) {
			timeCurrent.setText(timeStr);
		}
	}

	/**
	 * Sets the bar to 0 and the time text to "0:00". The saved position in the cache is not
	 * touched.
	 */
	void resetProgress() {	
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);  
		}
		
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		
		setCurrentTime("0:00");
	}
	
	/**
	 * Always looks the seek bar up again rather than relying on the cached field, which onStop
	 * clears. Nothing happens until the service is bound.
	 */
	void setupSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null && audioService != null) {
			boolean currentTrack = false;

			if (playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == this.currentTrack) {
				currentTrack = true;
			}
			
			// A prepared service on this exact track supplies the max, position and total time.
			// Otherwise the bar falls back to the cache's saved position for this item.
			if (audioService.isPrepared() && currentTrack) {
				seekBar.setMax(audioService.getDuration());

				int position = audioService.getPosition();
				
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				int duration = audioService.getDuration();

				if (duration > 0) {
		            setTotalTime(TimeFormatter.formatMillis(duration));
				} else {
					setTotalTime("0:00");							
				}

            	if (audioService.isPlaying()) {
            		// The progress runnable starts one second later, and only while actually
            		// playing.
            		seekBar.postDelayed(progressRunnable, 1000L);
            	}
			} else {
				AudioItem item = null;
				
				if (playlist != null) {
					item = playlist.getItem(this.currentTrack);
				}
				
				if (audioCache != null && item != null) {
					int savedPosition = audioCache.getPosition(item.getUri());

					if (savedPosition > 0) {
			            seekBar.setProgress(savedPosition);
						setCurrentTime(TimeFormatter.formatMillis(savedPosition));
					} else {
			            seekBar.setProgress(0);
						setCurrentTime("0:00");							
					}
				} else {
		            seekBar.setProgress(0);
				}
			}
			
			// A fresh listener is attached on each call, replacing the earlier one.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener6(this));

			// The pause button shows only when the service is playing this same track.
			updatePlayPauseButtons(audioService.isPlaying() && currentTrack);
		}
	}

	void stopTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}
	
	void startTicker() {
		// Does nothing until timeCurrent has been found, which setCurrentTime does on first use.
		if (progressTicker != null && timeCurrent != null) {
			progressTicker.stop();

			timeCurrent.setVisibility(View.VISIBLE);
		}
	}
	
    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        
    	// The screen always closes after the hook runs.
    	this.finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        
        // These ids (11–19) are the same ones onCreateContextMenu adds with addMenuItem.
        switch (item.getItemId()) {
	        case 15: // play
	        	startPlayback(playMode);
	        	break;

	        case 12: // download
	        	// With the cache bound, the download call goes straight to it. Otherwise a
	        	// DOWNLOAD intent starts the cache service with the same URI and AUTOPLAY false.
	        	if (this.audioCache != null) {
	        		audioCache.download(this.getCurrentUri(), false, false);
	        	} else {
		        	Intent i2 = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
		        	
		        	i2.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
		        	i2.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
		        	startService(i2);
	        	}
	        					
	        	break;

	        case 11: // download and play
	        	if (this.audioCache != null) {
	        		// Same as download, but with autoplay set. The cache receiver's DOWNLOADED
	        		// branch then starts playback.
	        		audioCache.download(this.getCurrentUri(), false, true);
	        	} else {
		        	//We queue the download, and when downloaded we'll start playing it
		        	Intent i2 = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
		        	
		        	i2.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
		        	i2.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
		        	startService(i2);
	        	}
	        	break;

	        case 13: // cancel download
	        	if (this.audioCache != null) {
	        		audioCache.cancelDownload(getCurrentUri());
	        	}
	        	break;        	
	        	
	        case 14: // stream
        		startPlayback(PlayMode.STREAM);
        		break;
        		        	        	
	        case 16: // pause
	        	// Pause acts only when the service is on this exact track.
	        	if (isCurrentTrackActive()) {
	        		pausePlayback();
	        	}
	        	break;
	        	
	        case 17: // stop
	        	if (isServicePlayingTrack()) {
		    		Intent i2 = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);

		    		startService(i2);
	        	}
	        	break;

	        case 18: // rewind
	        	if (isServicePlayingTrack()) {
	        		// Rewind seeks the service to 0 and stores 0 for the playlist's current item.
	        		// The visible bar resets only if that item is the one on screen.
	        		audioService.seekTo(0);
	        		
	        		if (audioCache != null && playlist != null) {
	        			AudioItem ai = this.playlist.getCurrentItem();
	        			
	        			if (ai != null) {
	        				this.audioCache.setPosition(ai.getUri(), 0);
	        			}
	        		}
	        		
	        		if (getSeekBar() != null && isCurrentTrackActive()) {
		                seekBar.setProgress(0);
		                setCurrentTime("0:00");	        					
	        		}
	        	}
	        	break;
	        	
	        case 19: // delete
	        	if (this.audioCache != null) {
	        		audioCache.deleteItem(this.getCurrentUri());
	        	} else {
		        	Intent i = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
		        	
		        	i.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
		        	startService(i);
	        	}
	        	
	        	break;

	        default:
	        	result = super.onContextItemSelected(item);
	    }
        
        return result;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.podcast_episode_podcast4250);

        TextView status = (TextView)findViewById(R.id.status_text);

        if (status != null) {
        	try {
        		// parseColor may reject the text with IllegalArgumentException. In that case the
        		// layout's default color stays.
        		status.setTextColor(ColorUtils.parseColor("#bebebe"));
        	} catch (IllegalArgumentException e) {
        		//we're fine with default
        	}
        }
        
	    if (playButton == null) {
	    	playButton = (ImageButton) findViewById(R.id.play);
	    }
	    
        if (playButton != null) {
        	playButton.setOnClickListener(playClick);
        	// The play and pause buttons and their container open the context menu on a long
        	// press.
        	registerForContextMenu(playButton);
        }
        
        if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(pauseClick);
        	registerForContextMenu(pauseButton);
        }
        
        if (buttonsView == null) {
        	buttonsView = findViewById(R.id.buttons);
        }
        
        if (buttonsView != null) {        		
        	registerForContextMenu(buttonsView);
        }

		if (this.themeId == -1) {
        	// Resolved only once. A value below 0 makes the action bar show the app name instead.
        	this.themeId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4250");
		}
		        
        final ActionBar ab = this.getSupportActionBar();
        
		if (ab != null) {
			int resId = themeHelper.lookup(this, "gallery");

			UiHelper.setupActionBar(ab, true, resId);

			if (this.themeId >= 0) {
				UiHelper.setActionBarTitle(ab, UiHelper.getActivityTitle(this, this.themeId));
			} else {
				UiHelper.setActionBarTitle(ab, getString(R.string.app_name));
			}	
		}
		
        View background = findViewById(R.id.background_frosting);
        
        if (background != null) {
        	// ARGB color with alpha 0x7F, a roughly half-transparent dark overlay.
        	background.setBackgroundColor(0x7F333333);
        }
        
        if (savedInstanceState != null) {
	        // Restores the index written by onSaveInstanceState. A track is loaded only if a
	        // playlist is already present.
	        this.currentTrack = savedInstanceState.getInt("Track");
	        	    
		    if (this.playlist != null && this.currentTrack != -1) {
		    	loadTrack(this.currentTrack);
		    }
        }
        
        if (this.playlist != null && this.currentTrack == -1) {
        	Intent i = getIntent();
	    
		    if (i != null) {
		    	// The launching intent's TRACK_INDEX is loaded after refreshing the playlist from
		    	// the manager. A missing extra gives -1, and loadTrack then does nothing.
		    	int index = i.getIntExtra("TRACK_INDEX", -1);
		    	
		    	playlist = Podcast4250_PlaylistManager.getPlaylist();
				loadTrack(index);			    	
		    }
        }
        
        ActivityHooks.onCreate(this);
        
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu , v, menuInfo);
		
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

	    	if (audioCache != null && playlist != null) {			
	    		final AudioItem item = playlist.getItem(currentTrack);
	    		// True for a remote item not in the cache. Download, cancel and stream are offered
	    		// only then.
	    		final boolean canPlay = item != null && item.isRemote() == true && audioCache.isCached(this.getCurrentUri()) == false	;
	    		
	    		if (canPlay) {
					if (Podcast4250_Episode.downloadsEnabled && canDownload(this.getCurrentUri())) {
	    				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
	    				addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
		    			
	    			if (isQueuedOrDownloading(this.getCurrentUri())) {
	    				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
	    			}
		    			
					boolean canStream = false;
					String uri = getCurrentUri();
										
					if (audioCache != null) {
						CacheState status = audioCache.getStatus(uri);
				        
						// Streaming is offered unless the status is STREAMING, DOWNLOADING,
						// DOWNLOADED, PLAYING or PAUSED. For example, NONE or QUEUED allow it.
						canStream = status == CacheState.STREAMING || 
								status == CacheState.DOWNLOADING ||
								status == CacheState.DOWNLOADED || 
								status == CacheState.PLAYING || 
								status == CacheState.PAUSED ? false : true;
					}
					
					if (canStream) {
		    			addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
														    		
	    			// isCurrentTrackActive already checks that audioService is non-null, so the
	    			// isPlaying call is reached only with a bound service.
	    			if (this.isCurrentTrackActive() && this.audioService.isPlaying()) {
	    				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
	    			}
	    			
	    			if (this.isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
	    				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
	    			}					
	    		} else if (audioService != null) {
					if (!this.isCurrentTrackActive() || !this.audioService.isPlaying()) { 
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					
					if (this.isCurrentTrackActive() && this.audioService.isPlaying()) {
	    				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
	    			}
					
					if (this.isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
	    				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
	    			}
				} else {
					// Here audioService is null, so isCurrentTrackActive is false and Play is
					// always added.
					if (!this.isCurrentTrackActive() || !this.audioService.isPlaying()) { 
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}
	    			
				// Rewind is offered only once the seek bar has moved past 0.
				if (this.seekBar != null && this.seekBar.getProgress() > 0) {
	    			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
					    	    		
	    		// Delete appears for any cached current URI, whatever branch ran above.
	    		if (audioCache.isCached(this.getCurrentUri())) {
	    			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
	    		}
	    	}
		}
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
        
        switch(id) {
            case 0:
            	// Dialog id 0 is the about dialog. Other ids go to the superclass.
            	dialog = com.mivorio.dev236075.app249955.AboutDialog.createAboutDialog(this);
                break;
                
            default:
            	dialog = super.onCreateDialog(id);
                break;
        }
        
        return dialog;
    }
	
	@Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        
        // The items are stored for updateMenuItems, updateGotoCurrentItem and
        // onPrepareOptionsMenu. These stay null until the menu is first created, so those methods
        // skip them.
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        
    	deleteItem = menu.findItem(R.id.delete);

        if (this.shareEnabled) {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        
	        if (shareItem != null) {
	        	ShareActionProvider share = (ShareActionProvider)shareItem.getActionProvider();
	        
		        if (share != null) {
		        	share.setShareHistoryFileName("share_history.xml");
		        	String text = "";
		        	
		        	String appName = getTitle().toString();
		        	
		        	if (playlist != null) {
	    				AudioItem item = playlist.getItem(this.currentTrack);
	    				
	    				if (item != null) {
							String title = item.getTitle();
							final String artist = item.getArtist();
							final String album = item.getAlbum();
							final String date = item.getDate();
							
							boolean appendArtist;
							boolean appendAlbum;
							boolean appendDate;
							
							appendArtist = artist != null && artist.length() > 0;
							appendAlbum = album != null && album.length() > 0;
							appendDate = date != null && date.length() > 0;
							
							// Builds "title (artist, album, date)" from the parts present. For
							// example, an artist plus a parsable date gives "Title (Artist,
							// <date>)". A date that fails to parse is left out.
							if (appendArtist || appendAlbum || appendDate) {
								String fmt = title + " (";
								
								if (appendArtist) {
									fmt = fmt + artist;
									
									if (appendAlbum) {
										fmt = fmt + ", " + album;
									}

									if (appendDate) {
										Date d = DateParser.parse(date);
										
										if (d != null) {
											fmt = fmt + ", " + android.text.format.DateUtils.formatDateTime(this, d.getTime(), android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (appendAlbum) {
									fmt = fmt + album;

									if (appendDate) {
										Date d = DateParser.parse(date);
										
										if (d != null) {
											fmt = fmt + ", " + android.text.format.DateUtils.formatDateTime(this, d.getTime(), android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (appendDate) {
									Date d = DateParser.parse(date);
									
									if (d != null) {
										String dateStr = android.text.format.DateUtils.formatDateTime(this, d.getTime(), android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
										
										fmt = fmt + dateStr;
									}
								}
								
								title = fmt + ")";
							}

							// The share text is the decorated title, a space and the item URI.
							// With a playlist but no item at currentTrack, it stays empty.
							text = title + " " + item.getUri();
		        		}
		        	} else {
		        		text = appName;
		        	}
		        	
		        	Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);    	            	
		        	shareIntent.setType("text/plain");
		        	shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, text));

		        	share.setShareIntent(shareIntent);
		        }
	        }
        } else {
        	// The share item is removed from the menu rather than hidden.
        	menu.removeItem(R.id.share);
        }
        
		// Common items are added here, and the default branch of onOptionsItemSelected hands them
		// to UiHelper.handleMenuItem.
		UiHelper.addCommonMenuItems(inflater, menu, true);		
		
		return super.onCreateOptionsMenu(menu);    	
    }

	
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);

		super.onDestroy();
		
		if (this.backgroundImage != null) {
			// The image's drawables are released and the field cleared after the superclass has
			// run.
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onNewIntent (Intent intent) { 
		if (intent != null) {
	    	// setIntent makes later getIntent calls, as in onStart, see the new TRACK_INDEX.
	    	setIntent(intent);
	    
			Playlist p = Podcast4250_PlaylistManager.getPlaylist();
				    			    
			// The playlist is replaced only when the manager has one, so a null from it keeps the
			// current playlist.
			if (p != null) {
				playlist = p;			    	
			}		    

			int index = intent.getIntExtra("TRACK_INDEX", -1);
			
			if (index != -1) {
				loadTrack(index);
			}
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
    	
        switch (item.getItemId()) {
        	case R.id.download:
	    		if (this.audioCache != null) {
	    			audioCache.download(this.getCurrentUri(), false, false);
	    		} else {
		        	Intent i = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
		        	
		        	i.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
		        	i.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
		        	startService(i);
	    		}	    		
	    		break;

	        case R.id.cancel_download:
	        	if (this.audioCache != null) {
	        		audioCache.cancelDownload(getCurrentUri());
	        	}
				
	        	break;        	

        	case R.id.goto_current_track:
            	if (playlist != null) {
            		// Jumps to the playlist's current index. -1 means nothing is current and shows
            		// a toast.
            		int c = playlist.getCurrentIndex();
            	
            		if (c != -1) {
            			this.loadTrack(c);
            		} else {
            			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            		}
            	} else {
        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            	}
           		break;
        	
        	case R.id.stop:
        		// Stop is sent only while the service holds this playlist, whichever track it
        		// plays.
        		if (isServicePlayingTrack()) {
        			Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, this.getApplicationContext(), AudioService.class);

		    		startService(i);
        		}

        		break;
	        		        	        	
        	case R.id.rewind:
	        	// Same sequence as the context menu's rewind: seek to 0, store 0 for the current
	        	// item, and reset the bar if it is this track.
	        	if (isServicePlayingTrack()) {
	        		audioService.seekTo(0);

	        		if (audioCache != null && playlist != null) {
	        			AudioItem i = this.playlist.getCurrentItem();
	        			
	        			if (i != null) {
	        				this.audioCache.setPosition(i.getUri(), 0);
	        			}
	        		}
	        		
	        		if (getSeekBar() != null && isCurrentTrackActive()) {
		                seekBar.setProgress(0);
		                setCurrentTime("0:00");
	        		}
	        	}
        		
        		break;

	        case R.id.delete:
	        	if (this.audioCache != null) {
	        		this.audioCache.deleteItem(getCurrentUri());
	        	} else {
			    	Intent i = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);

		        	i.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
		        	startService(i);
	        	}
	        	
				break;

	        case R.id.preferences:
	        	Intent intent = new Intent(this, PodcastPreferences.class);
	        	
	        	startActivity(intent);
		        
		        break;        	
		        
		   default:
			   if (UiHelper.handleMenuItem(this, item) == false) {
				   result = super.onOptionsItemSelected(item);
			   }
		 }
        
        return result;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
	    super.onPause();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		// Runs each time the menu is prepared and sets visibility directly, without the change
		// tracking updateMenuItems uses.
		if (gotoCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean showCurrentItem = playlist.matches(audioService.getPlaylist());
				
				int ct = playlist.getCurrentIndex();

				gotoCurrentTrackItem.setVisible(showCurrentItem && ct != -1 && ct != this.currentTrack);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		
    	if (Podcast4250_Episode.downloadsEnabled && audioCache != null && playlist != null) {			
    		final String currentUri = getCurrentUri();
    		final AudioItem item = playlist.getItem(currentTrack);
			// canCache means the item is remote and not cached. Unlike updateMenuItems, cancel
			// here also covers QUEUED, through isQueuedOrDownloading.
			final boolean canCache = item != null && item.isRemote() == true && audioCache.isCached(currentUri) == false;

			if (downloadItem != null) {
				downloadItem.setVisible(canCache && canDownload(currentUri));
			}			
			
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(canCache && isQueuedOrDownloading(currentUri));
			}			
			
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() == true && audioCache.isCached(getCurrentUri()));
			}
    	} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}			
			
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}			
    	}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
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
	public void onSaveInstanceState(Bundle outState) {	    
	    super.onSaveInstanceState(outState);
	    
	    // Persists the track index so onCreate can reload the same episode.
	    outState.putInt("Track", this.currentTrack);
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
		ActivityHooks.onStart(this);

		if (this.playlist == null) {
		    this.playlist = Podcast4250_PlaylistManager.getPlaylist();
		    this.playlist = Podcast4250_PlaylistManager.getPlaylist();
		}

	    if (this.playlist != null) {
	    	
	        // A track loaded earlier, or restored, is reloaded. Otherwise the launching intent's
	        // TRACK_INDEX is tried, and -1 is skipped.
	        if (this.currentTrack != -1) {
	        	loadTrack(this.currentTrack);
		    } else {
		    	Intent i = getIntent();
		    
			    if (i != null) {
			    	int index = i.getIntExtra("TRACK_INDEX", -1);
			    	
			    	if (index != -1) { 
			    		loadTrack(index);
			    	}
				}
		    }
	    }

	    // The default play mode is re-read from preferences on every start.
	    playMode = PodcastPreferences.getDefaultPlayMode(this);
	    
	    // serviceBinding blocks a second bind while one is pending. Both flags are reset in onStop
	    // after unbinding.
	    if (serviceBound == false && serviceBinding == false) {
	    	serviceBinding = true;

	    	Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, this.getApplicationContext(), AudioService.class);
	    	
	    	// Player type 2 matches what the state receiver accepts.
	    	i.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);

	    	bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
	    }
	    
	    if (cacheBound == false && cacheBinding == false) {
	    	cacheBinding = true;

	    	Intent i2 = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);

	    	bindService(i2, audioCacheConnection, BIND_AUTO_CREATE);
	    }
	    
	    // Each receiver is created and registered only when its field is null. onStop unregisters
	    // and clears it, so each start registers exactly once.
	    if (audioServiceReceiver == null) {
	        // Create the filter.
	        IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");

	        // Set the actions this receiver responds to.
	        filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);            
	
	        audioServiceReceiver = new Podcast4250_Episode$AudioServiceReceiver(this);
	        
	        if (audioServiceReceiver != null) {
	        	this.registerReceiver(audioServiceReceiver, filter);
	        }
	    }

	    if (fileDownloaderReceiver == null) {
	        // Create the filter.
	        IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");

	        // Set the actions this receiver responds to.
	        filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
	        filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);                        

	        fileDownloaderReceiver = new Podcast4250_Episode$FileDownloaderReceiver(this);
	        
	        if (fileDownloaderReceiver != null) {
	        	this.registerReceiver(fileDownloaderReceiver, filter);
	        }
	    }

	    if (audioCacheReceiver == null) {
	        // Create the filter.
	        IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");

	        // Set the actions this receiver responds to.
	        filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
	        filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
	        filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
	        filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);                        

            audioCacheReceiver = new Podcast4250_Episode$AudioCacheServiceReceiver(this);
	        
	        if (audioCacheReceiver != null) {
	        	this.registerReceiver(audioCacheReceiver, filter);
	        }
	    }
	    
	    // Runs last. If the service is not connected yet, setupSeekBar returns without changes.
	    setupSeekBar();        
	}
    
	@Override
    protected void onStop() {
    	super.onStop();

   		if (this.audioCache != null) {
    		// The cache is saved to "Podcast4250_cache.dat", the name the cache receiver's LOADED
    		// branch checks. Without a binding, the save is requested through an intent.
    		audioCache.saveCache("Podcast4250_cache.dat");
    	} else {
    		Intent i = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
	    	
    		i.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4250_cache.dat");
	    	startService(i);    		
    	}    		    	
    	
		if (serviceBound) {
			this.unbindService(audioServiceConnection);
			
			serviceBound = false;
			serviceBinding = false;
			// Services are unbound and their references cleared, so later broadcasts and helpers
			// take their unbound branches.
			audioService = null;
		}

		if (cacheBound) {
			this.unbindService(audioCacheConnection);		
			
			cacheBound = false;
			cacheBinding = false;			
			audioCache = null;
		}
		

		if (this.audioServiceReceiver != null) {
			// Receivers are unregistered and nulled so onStart registers fresh ones next time.
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (this.fileDownloaderReceiver != null) {
			this.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		
		if (this.audioCacheReceiver != null) {
			this.unregisterReceiver(audioCacheReceiver);
			this.audioCacheReceiver = null;
		}
		
		// The cached views are dropped. Their lookup helpers and setupSeekBar find them again when
		// needed.
		statusText = null;
		seekBar = null;

		ActivityHooks.onStop(this);
    }
}
