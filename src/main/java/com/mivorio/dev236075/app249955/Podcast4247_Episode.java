/*
 * Activity that shows one playlist episode and drives its playback and download. On start it takes
 * the current playlist, loads the track index from saved state or the launching intent, binds the
 * audio service and the audio cache service, and registers three broadcast receivers that report
 * back through its package-private fields and methods; on stop it saves the cache, unbinds and
 * unregisters. loadTrack fills the text views and seek bar for one index, updateMenuItems and
 * onPrepareOptionsMenu keep the download, cancel and delete entries in line with the cache status,
 * and startPlayback chooses between local, cached, streamed or download-first playback by sending
 * PLAY intents to the audio service.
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

public class Podcast4247_Episode extends SherlockActivity {
	/**
	 * Static, so shared by every instance; while false the options menu hides download, cancel and
	 * delete, and the context menu leaves out both download entries.
	 */
	private static boolean downloadsEnabled = true;
    
	/**
	 * Shared helper that supplies the "gallery" resource passed to the action bar setup in
	 * onCreate.
	 */
	private static ThemeHelper resourceHelper = new ThemeHelper();

    /**
     * Created with the activity; AudioCacheServiceReceiver posts its delayed status reset here.
     */
    final Handler handler = new Handler();
    
    private TextView statusText;
    /**
     * -1 means not yet looked up; onCreate fills it from UiHelper.getActivityIndex, and a negative
     * result makes the action bar fall back to the app name.
     */
    int iconResId = -1;

    private ImageView backgroundFrosting;
    
    /**
     * The shared buttons view switches between these two listeners in updatePlayPauseButtons,
     * depending on the playing state.
     */
    private EpisodeDownloadClickListener playClickListener = new EpisodeDownloadClickListener(this);
    private EpisodePlayClickListener2 pauseClickListener = new EpisodePlayClickListener2(this);
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    /**
     * Captured in onCreateOptionsMenu and null until the menu exists, which is why every update
     * method checks them first.
     */
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
        
    /**
     * onStart binds only when neither serviceBinding nor serviceBound is set, startAudioService
     * binds only when serviceBound is clear, and onStop unbinds only when serviceBound is set and
     * then clears both flags.
     */
    private boolean serviceBinding;
    boolean serviceBound;
    AudioService audioService;
    private Podcast4247_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast4247_Episode$FileDownloaderReceiver fileDownloaderReceiver;
        
    /**
     * Taken from Podcast4247_PlaylistManager; most menu, status and playback code does nothing or
     * hides entries while it is null.
     */
    Playlist playlist;
    /**
     * -1 means no track shown; loadTrack changes it only when the playlist has an item at the new
     * index, and onSaveInstanceState stores it under "Track".
     */
    int currentTrackIndex = -1;
    
    private boolean showShareAction = false;
    
    /**
     * Replaced in onStart by the user's default mode; the context menu's play entry passes it to
     * startPlayback.
     */
    PlayMode playMode = PlayMode.STREAM;

    private ServiceConnection audioConnection = new EpisodeServiceConnection2(this);
    
    /**
     * onStart guards its bind call with cacheServiceBinding and cacheServiceBinding2, while onStop
     * unbinds only when cacheServiceBinding is set and then clears both and drops cacheService.
     */
    boolean cacheServiceBound;
    AudioCacheService cacheService;
    private Podcast4247_Episode$AudioCacheServiceReceiver cacheReceiver;
    private boolean cacheServiceBinding2;
	boolean cacheServiceBinding;
    private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection2(this);
    
    private RepeatingTask progressAnimator = new RepeatingTask(new EpisodeBlinkRunnable3(this));
	
    /**
     * Looked up lazily both here and by the receivers, so it may stay null until the first
     * download event.
     */
    ProgressBar downloadProgress;
	TextView timeCurrent;
	/**
	 * Cached seek bar; onStop clears it, and syncPlaybackUi looks it up again on every call.
	 */
	SeekBar seekBar;
	
    private TextView timeTotal;
	/**
	 * Posted on the seek bar one second after syncPlaybackUi finds the service playing the shown
	 * track.
	 */
	Runnable progressUpdater = new EpisodeProgressRunnable2(this);

	/**
	 * Returns the cached seek bar, looking it up on first call; it returns null when the layout
	 * has none, so callers test the result before they use the field.
	 */
	SeekBar getSeekBar() {
		if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * Uses the cache's status for the URL and falls back to the given state only when the cache
	 * reports NONE or is not bound; e.g. a DOWNLOADED file stays DOWNLOADED while it plays, while
	 * an uncached track shows the fallback.
	 */
	CacheState resolveStatus(final String url, final CacheState fallback) {
		final CacheState s = cacheService != null ? cacheService.getStatus(url) : CacheState.NONE;
		return s == CacheState.NONE ? fallback : s; 
	}

    /**
     * Makes index the shown track and refreshes every view for it; with no playlist, or no item at
     * that index, nothing changes, not even currentTrackIndex.
     */
    void loadTrack(int index) {
		String url = null;
		String description = null;
		String dateString = null;
		
    	if (playlist != null) {
    		final AudioItem item = playlist.getItem(index);
    		
    		if (item != null) {
				currentTrackIndex = index;
    			
    			final String title = item.getTitle();
    			url = item.getUri();
    			description = item.getDescription();

    			final String date = item.getDate();
    			
    			// A parsed date becomes a relative string abbreviated to the minute, a date
    			// DateParser cannot read is shown as its raw text, and a missing date hides the
    			// date view below.
    			if (date != null && date.length() > 0) {
    				final Date d = DateParser.parse(item.getDate());
    				final Date now = new Date();
    				
    				if (d != null) {
    					dateString = DateUtils.getRelativeTimeSpanString(
    							d.getTime(), 
    							now.getTime(), 
    							DateUtils.MINUTE_IN_MILLIS,
    							DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();    				
    				} else {
    					dateString = item.getDate();
    				}
    			} else {
    				dateString = "";
    			}
    			
    			final TextView titleView = (TextView) findViewById(R.id.title_text);
    			
                if (titleView != null) titleView.setText(title);
                
                final TextView trackView = (TextView) findViewById(R.id.track_text);
                
                // The display position is one-based: index 0 of a 12-item playlist passes 1 and 12
                // to the x_of_y string.
                if (currentTrackIndex != -1 && playlist != null) {
    				final String trackText = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
        			if (trackView != null) {
        				trackView.setText(trackText);
        				trackView.setVisibility(View.VISIBLE);
        			}
                } else {
        			if (trackView != null) trackView.setVisibility(View.GONE);
                }
    			
			    final TextView dateView = (TextView) findViewById(R.id.date_text);
    			
                if (dateString != null && dateString.length() > 0) {
    			    if (dateView != null) {
    			    	dateView.setText(dateString);
    			    	dateView.setVisibility(View.VISIBLE);
    			    }
                } else {
                    if (dateView != null) dateView.setVisibility(View.GONE);
                }
                
    			// A missing description shows the no_description text instead of leaving the
    			// previous track's text in place.
    			final TextView descriptionView = (TextView) findViewById(R.id.description_text);
    			
                if (descriptionView != null) {
                	if (description != null) {
                		descriptionView.setText(description);
                	} else {
                		descriptionView.setText(getString(R.string.no_description));
                	}
                }

                final String artist = "";

                final TextView heading = (TextView) findViewById(R.id.artist_heading);
                final View headingDivider = findViewById(R.id.artist_line);
                final TextView text = (TextView) findViewById(R.id.artist_text);

                if (artist.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (headingDivider != null) headingDivider.setVisibility(View.VISIBLE);
                    
                    if (text != null) {
	                    text.setText(artist);
	                    text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (headingDivider != null) headingDivider.setVisibility(View.GONE);
                    if (text != null) text.setVisibility(View.GONE);
                }

                // download status
                
                updateStatusFor(url);
                
                // Restores the position saved in the cache, if any, before the duration is applied
                // to the seek bar.
                updateSeekFromCache(url);
                
                // Item duration is in seconds, so the max is scaled by 1000 to match the
                // millisecond positions used elsewhere; e.g. 90 s gives a max of 90000. A duration
                // of zero leaves the total time and max unchanged.
                if (item.getDuration() > 0) {
    				setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));
    				
    				if (getSeekBar() != null) {
    					seekBar.setMax(item.getDuration() * 1000);
    				}
    			}

	            // Both menu refreshes run after currentTrackIndex changed, because they compare
	            // the service and cache state with the new track.
	            updateGotoMenu();
	    		updateMenuItems();
                
                // With a bound service the screen follows its state much as AudioServiceReceiver
                // does for STATE_CHANGED, so opening a track during playback shows matching
                // buttons and status.
                if (audioService != null) {
                	updatePlayPauseButtons(audioService.isPlaying());

        			final PlaybackState state = audioService.getPlaybackState();
        			
    				if (state == PlaybackState.Playing) {
    					syncPlaybackUi();
    					startProgressAnimation();

    					showStatus(resolveStatus(getCurrentUrl(), CacheState.PLAYING));
    				} else if (state == PlaybackState.Paused) {
    					stopProgressAnimation();

    					showStatus(CacheState.PAUSED);
    				} else if (state == PlaybackState.Stopped) {
    					resetSeekBar();
    					startProgressAnimation();
    					
    					showStatus(resolveStatus(getCurrentUrl(), CacheState.STOPPED));
    				} else if (state == PlaybackState.Preparing) {
    					startProgressAnimation();
    					
    					if (playlist != null) {
    						final AudioItem i2 = playlist.getItem(currentTrackIndex);
    						
    						if (i2 != null && i2.isDownloadable()) {
    	    					if (cacheService == null || !cacheService.isCached(i2.getUri())) 
    	    						showStatusText(getString(R.string.buffering));
    						}
    					}
    				}
                }
                
                final String id = "Podcast (" + UiHelper
						.getActivityTitle(this, iconResId) + ")";
    		}
    	}
    }

    /**
     * Always starts the service, so it keeps running after this activity unbinds, then binds once;
     * when already bound it only resyncs the seek bar and buttons.
     */
    void startAudioService(final Intent intent) {
    	startService(intent);
    	
        if (!serviceBound) {
        	serviceBinding = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
        	syncPlaybackUi();
        }
    }
    
    /**
     * Adds an entry only when the menu has no item with that id, so repeated calls for one id
     * never make a duplicate.
     */
    private static void addMenuItem(final ContextMenu menu, final int id, final int titleId) {
    	final android.view.MenuItem item = menu.findItem(id);
    	
    	if (item == null) {
    		menu.add(0, id, Menu.NONE, titleId);
    	}
    }
    
    /**
     * STOPPED and READY clear the status line; every other state shows its own label.
     */
    void showStatus(final CacheState cs) {
    	if (statusText == null) statusText = (TextView) findViewById(R.id.status_text);
    	
    	if (statusText != null) {
    		if (cs == CacheState.STOPPED || cs == CacheState.READY) {
    			statusText.setText("");
    		} else {
    			statusText.setText(cs.getLabel(this));
    		}
    	}
    }
    
    /**
     * Does nothing unless currentTrackIndex is valid for the playlist. Local files and assets play
     * directly, live streams and non-downloadable items are left alone, cached items play from the
     * cache, and uncached items stream in STREAM mode or else start a download when the cache
     * status allows one. Each play path stores the seek bar position in the cache and sends it as
     * SEEK_TO, so playback starts where the bar stands.
     */
    void startPlayback(final PlayMode playMode) {
    	if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
    		if (audioService != null) {
    			// The playlist goes to a bound service first, because the PLAY intent carries only
    			// an index into it.
    			audioService.setPlaylist(playlist);
    			audioService.refresh();
    			audioService.setActive(true);
    		}	
    		
        	final AudioItem item = playlist.getItem(currentTrackIndex);

    		if (item != null) {
            	if (item.isLocalFile() || item.isAsset()) {
    		    	final Intent intent = new Intent(
    		    			"com.mivorio.dev236075.app249955.audio.action.PLAY",
    		    			null, 
    		    			getApplicationContext(), 
    		    			AudioService.class);
    		
    		    	intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
    		    	intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
        		    
        	    	// getSeekPosition returns 0 without a seek bar, so playback then starts from
        	    	// the beginning.
        	    	final int seekPos = getSeekPosition();
        		    
        			intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPos);
			    	if (cacheService != null) cacheService.setPosition(item.getUri(), seekPos);

        			showStatus(CacheState.PLAYING);

    		    	startAudioService(intent);
            	} else if (item.isLiveStream() || !item.isDownloadable()) {
            		// do nothing			        		
        		} else if (cacheService != null) {
        			// Cached files play without a download; the status says STREAMING only if the
        			// service is already streaming this same track, otherwise PLAYING.
        			if (cacheService.isCached(item.getUri())) {
        		    	final Intent intent = new Intent(
        		    			"com.mivorio.dev236075.app249955.audio.action.PLAY",
        		    			null, 
        		    			getApplicationContext(), 
        		    			AudioService.class);
        		
        		    	intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
        		    	intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
        		    	
        		    	final int seekPos = getSeekPosition();
        			    
        				intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPos);
				    	cacheService.setPosition(item.getUri(), seekPos);

        		    	// show the streaming status if the service is already streaming this track
        			    if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
			    			showStatus(CacheState.STREAMING);
        			    } else {
        			    	// if playing from cache, indicate it
			    			showStatus(CacheState.PLAYING);
        			    }

        		    	startAudioService(intent);
        			} else {
        				// Reads the playMode parameter, not the field, so the stream entry can
        				// force streaming whatever the preference says.
        				if (playMode == PlayMode.STREAM) {
            		    	final Intent intent = new Intent(
            		    			"com.mivorio.dev236075.app249955.audio.action.PLAY",
            		    			null, 
            		    			getApplicationContext(), 
            		    			AudioService.class);
            		
            		    	intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
            		    	intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
				        	
				        	final int seekPos = getSeekPosition();
				        	
			    			intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPos);
					    	cacheService.setPosition(item.getUri(), seekPos);

        				    // If the service already plays this track from a local file, the
        				    // status keeps PLAYING rather than switching to STREAMING.
        				    if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
    			    			showStatus(CacheState.PLAYING);
            			    } else {
    			    			showStatus(CacheState.STREAMING);
            			    }

            		    	startAudioService(intent);
        				} else if (isDownloadable(item.getUri())) {
        	        		final String url = item.getUri();
        	        		
        		    		if (url != null && url.length() > 0) {
	        		    		if (StorageUtils.isExternalStorageAvailable()) {
					    			cacheService.setPosition(item.getUri(), getSeekPosition());
				    	    		
	        		    			// A false result from download is only reported with a toast;
	        		    			// the status line is left unchanged.
	        		    			if (!cacheService.download(url, false, true)) 
	        		    				Toast.makeText(Podcast4247_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
	        		    		} else {
	        		    			Toast.makeText(Podcast4247_Episode.this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
	        		    		}
        		    		}
        				}
        			}
        		} else {
        			// Without a bound cache service, a downloadable remote item cannot play here,
        			// and only a toast reports it.
        			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
        		}
    		}
    	}		            		
    }

    /**
     * Shows exactly one of the two buttons and points the shared buttons view at
     * pauseClickListener while playing, at playClickListener otherwise.
     */
    void updatePlayPauseButtons(final boolean isPlaying) {
    	if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
    	if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
       
    	if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
    	
    	if (buttonsView != null) buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
    	if (playButton != null) playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    	if (pauseButton != null) pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }
    
    /**
     * True only with a bound cache service and a status other than QUEUED, DOWNLOADING, DOWNLOADED
     * or PLAYING; e.g. NONE, CANCELLED or ERROR allow a new download.
     */
    private boolean isDownloadable(final String url) {
    	boolean ret = false;
    	
    	if (cacheService != null) {
			final CacheState status = cacheService.getStatus(url);
			
			ret = status != CacheState.QUEUED && status != CacheState.DOWNLOADING  &&
					status != CacheState.DOWNLOADED && status != CacheState.PLAYING; 
    	}
    	
    	return ret;
    }

    /**
     * True when the service's current item belongs to this playlist, whichever index it is at.
     */
    private boolean isServicePlayingPlaylistItem() {
    	return audioService != null && playlist != null && playlist.contains(audioService.getCurrentItem());
    }

    /**
     * False when no cache service is bound, so the cancel entry stays hidden then.
     */
    private boolean isQueuedOrDownloading(final String url) {
    	boolean ret = false;
    	
    	if (cacheService != null) {
	    	final CacheState status = cacheService.getStatus(url);
	    	ret = status == CacheState.QUEUED || status == CacheState.DOWNLOADING;
    	}
		
		return ret;
    }

    /**
     * Stricter than isServicePlayingPlaylistItem: the service's track index must also equal the
     * shown one.
     */
    private boolean isPlayingCurrentTrack() {
    	return audioService != null && 
    			playlist != null && 
    			playlist.contains(audioService.getCurrentItem()) &&
    			audioService.getTrackIndex() == currentTrackIndex;
    }
    
    boolean isCurrentTrack(final String url) {
    	return url != null && url.length() > 0 && 
    			url.equals(getCurrentUrl());
    }

    /**
     * Uses the same test as isPlayingCurrentTrack; the cache status is set to PAUSED before the
     * PAUSE intent goes to the service.
     */
    void pausePlayback() {
    	if (audioService != null && 
    			playlist != null &&
    			playlist.contains(audioService.getCurrentItem()) &&
    			audioService.getTrackIndex() == currentTrackIndex) {
    		if (cacheService != null) cacheService.setStatus(getCurrentUrl(), CacheState.PAUSED);

    		startService(new Intent(
			    	"com.mivorio.dev236075.app249955.audio.action.PAUSE",
			    	null, 
			    	getApplicationContext(), 
			    	AudioService.class));			        					
    	}    		
    }
    
    /**
     * The status view is looked up lazily and kept, like the seek bar, until onStop clears it.
     */
    void showStatusText(final String status) {
    	if (statusText == null) statusText = (TextView) findViewById(R.id.status_text);
    	if (statusText != null) statusText.setText(status);
    }
    
    private int getSeekPosition() {
    	return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Leaves the status line as it is when no cache service is bound.
     */
    void updateStatusFor(final String url) {
        if (cacheService != null) showStatus(cacheService.getStatus(url));
    }

    /**
     * Returns "" when there is no playlist; otherwise the playlist must hold an item at
     * currentTrackIndex.
     */
    String getCurrentUrl() {
    	return playlist != null ? playlist.getItem(currentTrackIndex).getUri() : "";
    }

    /**
     * The cache's getPosition value is used as the saved position in milliseconds. Zero or less
     * leaves the seek bar untouched.
     */
    void updateSeekFromCache(final String url) {
        if (cacheService != null) {
			final int savedPosition = cacheService.getPosition(url);
			
        	if (savedPosition > 0) {
        		if (getSeekBar() != null) {
    				seekBar.setProgress(savedPosition);
    				setCurrentTimeText(TimeFormatter.formatMillis(savedPosition));
        		}
			}
        }
    }

    /**
     * The go-to entry shows when the bound service plays an item of this playlist while the shown
     * track is not the playlist's current index; the options menu is invalidated only when that
     * visibility changes.
     */
    void updateGotoMenu() {
        if (gotoCurrentItem != null) {
	    	boolean isVisible = gotoCurrentItem.isVisible();
	    	final boolean changed = 
			        	audioService != null && 
			        	currentTrackIndex != -1 && 
			        	isServicePlayingPlaylistItem() &&
			        	(playlist == null || playlist.getCurrentIndex() != currentTrackIndex);
			        	
        	if (isVisible != changed) {
	        	gotoCurrentItem.setVisible(changed);
	        	invalidateOptionsMenu();
        	}
        }
    }

    private void setTotalTimeText(final String text) {
		if (timeTotal == null) timeTotal = (TextView) findViewById(R.id.time_total);
		if (timeTotal != null) timeTotal.setText(text);
    }

    /**
     * Recomputes the download, cancel and delete entries and invalidates the options menu once,
     * only if at least one of them changed; with no cache service or no playlist all three are
     * hidden.
     */
    void updateMenuItems() {
    	boolean update = false;
    	
		if (cacheService != null && playlist != null) {
	    	final String url = getCurrentUrl();
	    	final AudioItem item = playlist.getItem(currentTrackIndex);
	    	// An item the cache is already loading counts as not downloadable, which hides the
	    	// download and cancel entries.
	    	final boolean downloadable = item != null && 
	    			item.isDownloadable() && 
	    			!cacheService.isCached(url); 

	    	if (downloadItem != null) {
		    	boolean isVisible = downloadItem.isVisible();			        	
		    	final boolean changed = downloadable && isDownloadable(url);
		    	
	        	if (isVisible != changed) {
	        		update = true;
	        	
		        	downloadItem.setVisible(changed);
	        	}
		    }
		    
	    	if (cancelDownloadItem != null) {
		    	boolean isVisible = cancelDownloadItem.isVisible();
		    	// Here cancel is tied to a DOWNLOADING status alone; onPrepareOptionsMenu uses
		    	// isQueuedOrDownloading for the same entry.
		    	final boolean changed = downloadable && (
		    			cacheService != null && 
		    			cacheService.getStatus(url) == CacheState.DOWNLOADING);
		    	
	        	if (isVisible != changed) {
	        		update = true;
	        	
		        	cancelDownloadItem.setVisible(changed);
	        	}
	        }
		    
		    if (deleteItem != null) {
		    	boolean isVisible = deleteItem.isVisible();
		    	// Delete needs a downloadable item that the cache already holds, the reverse of
		    	// the download entry's condition.
		    	final boolean changed = item != null && item.isDownloadable() && cacheService.isCached(getCurrentUrl());

		    	if (isVisible != changed) {
		    		update = true;
		    		deleteItem.setVisible(changed);
		    	}
		    }
		} else {
	    	if (downloadItem != null && downloadItem.isVisible()) {
	    		downloadItem.setVisible(false);
	    		update = true;
	    	}
	    	
	    	if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
	    		cancelDownloadItem.setVisible(false);
	    		update = true;
	    	}
	    	
	    	if (deleteItem != null && deleteItem.isVisible()) {
	    		deleteItem.setVisible(false);
	    		update = true;
	    	}
		}
	    
		if (update) invalidateOptionsMenu();
    }

    void setCurrentTimeText(final String text) {
		if (timeCurrent == null) timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null) timeCurrent.setText(text);
    }
    
    /**
     * Sets the time text to 0:00 even when the layout has no seek bar.
     */
    void resetSeekBar() {
    	if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (seekBar != null) seekBar.setProgress(0);
    	
    	setCurrentTimeText("0:00");
    }
    
    /**
     * Looks the seek bar up again on every call, so it still works after onStop set the field to
     * null; without a bound service nothing changes. A prepared service on the shown track
     * supplies max, position and total time, and a refresh is scheduled while it plays; in all
     * other cases the position saved in the cache is shown.
     */
    void syncPlaybackUi() {
    	seekBar = (SeekBar) findViewById(R.id.seekbar);

    	if (seekBar != null && audioService != null) {
    		final boolean isPlayingPlaylistItem = playlist != null && playlist.contains(audioService.getCurrentItem());
        	final boolean isCurrent = isPlayingPlaylistItem && audioService.getTrackIndex() == currentTrackIndex;
    		
	    	if (audioService.isPrepared() && isCurrent) {
	    		seekBar.setMax(audioService.getDuration());
		        
    			final int position = audioService.getPosition();
		        
		        // Zero or negative positions display as 0:00 with the bar at the start.
		        if (position > 0) {
		        	seekBar.setProgress(position);

		        	setCurrentTimeText(TimeFormatter.formatMillis(position));
		        } else {
		        	seekBar.setProgress(0);

		        	setCurrentTimeText("0:00");
		        }

		        final int duration = audioService.getDuration();
		        
			    if (duration > 0) {
		        	setTotalTimeText(TimeFormatter.formatMillis(duration));
			    } else {
		        	setTotalTimeText("0:00");
			    }
			    
			    if (audioService.isPlaying()) {
			    	seekBar.postDelayed(progressUpdater, DateUtils.SECOND_IN_MILLIS);
			    }
	    	} else {
	    		// The seek bar keeps its max here; only progress and current time come from the
	    		// cache's saved position.
	    		AudioItem item = playlist != null ? playlist.getItem(currentTrackIndex) : null;
	    		
	    		if (cacheService != null && item != null) {
	            	final int savedPosition = cacheService.getPosition(item.getUri());
	            	
	            	if (savedPosition > 0) {
	            		seekBar.setProgress(savedPosition);

	    				setCurrentTimeText(TimeFormatter.formatMillis(savedPosition));
	            	} else {
		            	seekBar.setProgress(0);

	            	    setCurrentTimeText("0:00");
	    			}
	            } else {
	            	seekBar.setProgress(0);
	            }
	    	}
	    	
	    	// A new listener is attached on every call and replaces the previous one.
	    	seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener4(this));
		    
		    // The buttons show the playing state only when the service plays this exact track.
		    updatePlayPauseButtons(audioService.isPlaying() && isCurrent);
    	}
    }

    void stopProgressAnimation() {
		if (progressAnimator != null) progressAnimator.start();
    }

    void startProgressAnimation() {
		if (progressAnimator != null && timeCurrent != null) {
			progressAnimator.stop();
			
			timeCurrent.setVisibility(View.VISIBLE);
		}
    }

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		
		// close our activity
		finish();
	}
	
	/**
	 * Ids 11 to 19 are those added in onCreateContextMenu. Entries 11 and 12 both download the
	 * current URL, 11 with autoplay and 12 without; with no bound cache service they send a
	 * DOWNLOAD intent whose AUTOPLAY extra carries the same choice, the extra name
	 * AudioCacheServiceReceiver reads from DOWNLOADED broadcasts.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean ret = true;
		
		switch (item.getItemId()) {
			case 11:
			    if (cacheService != null) {
		    		cacheService.download(getCurrentUrl(), false, true);			        			
			    } else {
			    	final Intent intent = new Intent(
			    			"com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
			    			null, 
			    			getApplicationContext(), 
			    			AudioCacheService.class);
			    	
			    	intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
			    	intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
			    	
			    	startService(intent);			        			
			    }
        	    	
				break;
			case 12:
			    if (cacheService != null) {
		    		cacheService.download(getCurrentUrl(), false, false);			        			
			    } else {
			    	final Intent intent = new Intent(
			    			"com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
			    			null, 
			    			getApplicationContext(), 
			    			AudioCacheService.class);
			    	
			    	intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
			    	intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
			    	
			    	startService(intent);			        			
			    }
		    	
        		break;
			case 13:
			    // Cancelling needs a bound cache service; without one the entry does nothing.
			    if (cacheService != null) cacheService.cancelDownload(getCurrentUrl());			        	    			
				break;
			case 14:
       			// Entry 14 always streams, while entry 15 uses the mode read from preferences in
       			// onStart.
       			startPlayback(PlayMode.STREAM);
				break;
			case 15:
       			startPlayback(playMode);
				break;
			case 16:
        		if (isPlayingCurrentTrack()) pausePlayback();
				break;
			case 17:
		    	if (isServicePlayingPlaylistItem())	startService(
		    			new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class));			        					
				break;
			case 18:
				// Rewind seeks the service to 0 and zeroes the saved position of the playlist's
				// current item, which can differ from the shown track; the seek bar resets only
				// when the service plays the shown track.
				if (isServicePlayingPlaylistItem()) {
			        audioService.seekTo(0);
			        
					if (cacheService != null && playlist != null) {
		            	final AudioItem currentItem = playlist.getCurrentItem();
		            	if (currentItem != null) cacheService.setPosition(currentItem.getUri(), 0);
					}
			        
		            if (getSeekBar() != null && isPlayingCurrentTrack()) {
		            	seekBar.setProgress(0);

		                setCurrentTimeText("0:00");
		            }
				}				
				break;
			case 19:
			    if (cacheService != null) {
			    	// Deleting goes straight to a bound cache service, or as a DELETE intent when
			    	// unbound; the DELETED broadcast then updates the status.
			    	cacheService.deleteItem(getCurrentUrl());			        				    	
			    } else {
		        	final Intent intent = new Intent(
		        			"com.mivorio.dev236075.app249955.AudioCache.action.DELETE",
			        		null, 
			        		getApplicationContext(), 
			        		AudioCacheService.class);
			        
		        	intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
		        	
		        	startService(intent);
			    }

				break;
			default:
				ret = super.onContextItemSelected(item);
				break;
		}						
		
		return ret;
	}
    
    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.podcast_episode_podcast4247);

        final TextView status = (TextView) findViewById(R.id.status_text);
        
        if (status != null) {
        	try {
        		final int color = ColorUtils.parseColor("#bebebe");
        		status.setTextColor(color);
        	} catch (final IllegalArgumentException iae) {
        		// keep the default text color
            }      		
        }
        
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            // also register for the context menu
            playButton.setOnClickListener(playClickListener);
            // Registering for the context menu makes a long press open onCreateContextMenu for
            // that button.
            registerForContextMenu(playButton);
        }
        
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            // also register for the context menu
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        
        if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
            // register for the context menu
            registerForContextMenu(buttonsView);
        }
        
        if (iconResId == -1) iconResId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4247");
        
        final ActionBar bar = getSupportActionBar();
        
        if (bar != null) {
	        UiHelper.setupActionBar(
	        		bar, 
	        		true, 
	        		resourceHelper.lookup(this, "gallery"));

	        if (iconResId >= 0) {
	        	UiHelper.setActionBarTitle(
	        			bar, 
	        			UiHelper.getActivityTitle(this, iconResId));
	        } else {
	        	UiHelper.setActionBarTitle(
	        			bar, 
	        			getString(R.string.app_name));
	        }
        }

        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) frosting.setBackgroundColor(0x7F000000 + (0x00333333 & 0x00FFFFFF));
        
        // The saved index is kept here; onStart loads it once it has fetched the playlist.
        if (icicle != null) {
    		currentTrackIndex = icicle.getInt("Track");
    		
    		if (playlist != null && currentTrackIndex != -1) {
	            loadTrack(currentTrackIndex);
    		}
    	}
    	
    	if (playlist != null && currentTrackIndex == -1) {
	        final Intent intent = getIntent();
	        
	    	if (intent != null) {
	    	    // TRACK_INDEX defaults to -1, for which loadTrack finds no item and leaves the
	    	    // screen unchanged.
	    	    final int track = intent.getIntExtra("TRACK_INDEX", -1);
	    	    
	    	    playlist = Podcast4247_PlaylistManager.getCurrentPlaylist();
	    	    
	            loadTrack(track);
	    	} 
    	}

        ActivityHooks.onCreate(this);
        
        // Volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }		

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
      
        if (menu != null) {
	        menu.setHeaderTitle(R.string.audio_context_menu_title);
	        
	    	if (cacheService != null && playlist != null) {
		    	final AudioItem item = playlist.getItem(currentTrackIndex);
		    	final boolean downloadable = item != null && item.isDownloadable() &&
		    			!cacheService.isCached(getCurrentUrl());
		    	
		    	if (downloadable) {
			    	if (downloadsEnabled && isDownloadable(getCurrentUrl())) {
			    		addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
			    		addMenuItem(menu, 12, R.string.audio_context_menu_download);
			    	}
			    	
			    	if (isQueuedOrDownloading(getCurrentUrl())) addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			    	
			    	final String url = getCurrentUrl();
			    	
			    	CacheState status = null;
			    	
			        // status is assigned inside the condition; streaming is offered only when the
			        // track is not already streaming, downloading, downloaded, playing or paused.
			        final boolean canStream = cacheService != null &&
		        			(status = cacheService.getStatus(url)) != CacheState.STREAMING && 
			        		status != CacheState.DOWNLOADING &&
			        		status != CacheState.DOWNLOADED &&
			        		status != CacheState.PLAYING &&
			        		status != CacheState.PAUSED;
			        		
			    	if (canStream) addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			    	
	        		// isPlayingCurrentTrack is checked first, so audioService is not null when
	        		// isPlaying is called.
	        		if (isPlayingCurrentTrack() && audioService.isPlaying()) {
			        	addMenuItem(menu, 16, R.string.audio_context_menu_pause);			        				    		
	        		}
	        		
	        		if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
			        	addMenuItem(menu, 17, R.string.audio_context_menu_stop);			        				    					        					
	        		}
			    } else if (audioService != null) {
	        		if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
			        	addMenuItem(menu, 15, R.string.audio_context_menu_play);			        				    					        					
	        		}
	        		
	        		if (isPlayingCurrentTrack() && audioService.isPlaying()) {
			        	addMenuItem(menu, 16, R.string.audio_context_menu_pause);			        				    		
	        		}
	        		
	        		if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
			        	addMenuItem(menu, 17, R.string.audio_context_menu_stop);			        				    					        					
	        		}
		        } else if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
		        	addMenuItem(menu, 15, R.string.audio_context_menu_play);			        				    					        					
		        }
			    
			    // Uses the cached field, so rewind is not offered before something has looked up
			    // the seek bar.
			    if (seekBar != null && 
			    		seekBar.getProgress() > 0) {
			    	addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			    }
			    
			    if (cacheService.isCached(getCurrentUrl())) {
			        addMenuItem(menu, 19, R.string.audio_context_menu_delete);			        					    	
			    }
		    }
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
    	Dialog ret = null;
    	
        switch (id) {
            case 0:
                ret = AboutDialog.createAboutDialog(this);
                break;
            default:
                ret = super.onCreateDialog(id);
                break;
        }            
        
        return ret;
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
    	final MenuInflater inflater = getSupportMenuInflater();
    	
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        
        if (showShareAction) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            
            if (shareItem != null) {
        		final ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
        		
        		if (shareActionProvider != null) {
		            shareActionProvider.setShareHistoryFileName("share_history.xml");
		            
		            String shareString = "";
		            final String title = getTitle().toString();
		            
		        	if (playlist != null) {
		            	final AudioItem item = playlist.getItem(currentTrackIndex);
		            	
		            	if (item != null) {
		            		final String episodeTitle = item.getTitle();
		            		final String artist = item.getArtist();
		            		final String album = item.getAlbum();
		            		final String date = item.getDate();
		            		
		            		final boolean hasArtist = artist != null && artist.length() > 0;
		            		final boolean hasAlbum = album != null && album.length() > 0;
		            		final boolean hasDate = date != null && date.length() > 0;
		            		
				            // The share text is the title, then artist, album and date in
				            // parentheses when any exist, then the URI; e.g. with only an album it
				            // reads title, " (" and album, ")", a space and the URI.
				            shareString = episodeTitle;
				            
		            		if (hasArtist || hasAlbum || hasDate) {
		            			shareString += " (";
		            			
		            			if (hasArtist) {
		            				shareString += artist;
		            				
		            				if (hasAlbum) shareString += ", " + album;
		            				
		            				if (hasDate) {
		            					Date d = DateParser.parse(date);
		            					
		            					if (d != null) {
		            						shareString += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
		            					}
		            				}
		            			} else if (hasAlbum) {
		            				shareString += album;
		            				
		            				if (hasDate) {
		            					Date d = DateParser.parse(date);
		            					
		            					if (d != null) {
		            						shareString += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
		            					}
		            				}
		            			}
		            			
		            			if (hasDate) {
		            				Date d = DateParser.parse(date);
		            				
		            				if (d != null) {
		                    			shareString += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
		            				}
		            			}
		            			
		            			shareString += ")";
		            		}
		            		
		            		shareString += " " + item.getUri();
		            	}
		        	} else { 
		        		// Without a playlist the activity title is shared instead of episode
		        		// details.
		        		shareString = title;
		        	}
		            
	                Intent shareIntent = new Intent(Intent.ACTION_SEND);
	                shareIntent.setType("text/plain");
	                // The composed text goes into the listening_to string as a plain-text send
	                // intent.
	                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareString));
		            
	                shareActionProvider.setShareIntent(shareIntent);
        		}
            }
        } else {
        	menu.removeItem(R.id.share);
        }
        
        // Common menu items are added after the screen's own, whatever the share setting.
        UiHelper.addCommonMenuItems(inflater, menu, true);
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The hook runs before the superclass tears the activity down.
        ActivityHooks.onDestroy(this);
        
        super.onDestroy();
        
        if (backgroundFrosting != null) {
        	backgroundFrosting.setImageDrawable(null);
        	backgroundFrosting.setBackgroundDrawable(null);
        	backgroundFrosting = null;
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        if (intent != null) {
            setIntent(intent); 
            
        	final Playlist temp = Podcast4247_PlaylistManager.getCurrentPlaylist();
        	
        	if (temp != null){  
        		playlist = temp;
        	}
        	
        	int track = intent.getIntExtra("TRACK_INDEX", -1);
        	
        	if (track != -1) loadTrack(track);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	boolean ret = true;
    	
        switch (item.getItemId()) {
        case R.id.stop:
	    	if (isServicePlayingPlaylistItem())	startService(
	    			new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class));			        					
        	
			break;
        case R.id.preferences:
    		startActivity(
    				new Intent(this, PodcastPreferences.class));
    		
    		break;
        case R.id.download:
		    if (cacheService != null) {
	    		// The options-menu Download never autoplays, unlike context entry 11.
	    		cacheService.download(getCurrentUrl(), false, false);			        			
		    } else {
		    	final Intent intent = new Intent(
		    			"com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
		    			null, 
		    			getApplicationContext(), 
		    			AudioCacheService.class);
		    	
		    	intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
		    	intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
		    	
		    	startService(intent);			        			
		    }
        	
		    break;
        case R.id.cancel_download:
		    if (cacheService != null) cacheService.cancelDownload(getCurrentUrl());			        	    			
			break;
        case R.id.goto_current_track:
    		if (playlist != null) {
	            final int track = playlist.getCurrentIndex();
	            
	            // Jumps to the playlist's current track; an index of -1 means none, which is
	            // reported with a toast.
	            if (track != -1) {
	                loadTrack(track);
	            } else {
	            	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	            }
    		} else {
            	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
    		
			break;
		case R.id.rewind:
			if (isServicePlayingPlaylistItem()) {
		        audioService.seekTo(0);
		        
				if (cacheService != null && playlist != null) {
	            	final AudioItem currentItem = playlist.getCurrentItem();
	            	if (currentItem != null) cacheService.setPosition(currentItem.getUri(), 0);
				}
		        
	            if (getSeekBar() != null && isPlayingCurrentTrack()) {
	            	seekBar.setProgress(0);

	                setCurrentTimeText("0:00");
	            }
			}				
	        
			break;
        case R.id.delete:
		    if (cacheService != null) {
		    	cacheService.deleteItem(getCurrentUrl());			        				    	
		    } else {
	        	final Intent intent = new Intent(
	        			"com.mivorio.dev236075.app249955.AudioCache.action.DELETE",
		        		null, 
		        		getApplicationContext(), 
		        		AudioCacheService.class);
		        
	        	intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
	        	
	        	startService(intent);
		    }
        	
        	break;
		default:
	        if (!UiHelper.handleMenuItem(this, item) && 
	        		!super.onOptionsItemSelected(item)) {
	        	ret = false;
	        }
	        
	        break;
        }
    	
    	return ret;
    }
	
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
    	super.onPrepareDialog(id, dialog);

    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // menu item visibility
        if (gotoCurrentItem != null) {
        	if (playlist != null && audioService != null) {
        		final boolean isPlayingPlaylistItem = playlist.contains(audioService.getCurrentItem());
        		final int playlistTrack = playlist.getCurrentIndex();
        		
	        	gotoCurrentItem.setVisible(
	        			isPlayingPlaylistItem && 
		        		playlistTrack != -1 && 
		        		playlistTrack != currentTrackIndex);
        	} else {
        		gotoCurrentItem.setVisible(false);
        	}
        } 
        
        // With downloads disabled, or no cache service or playlist, all three download entries are
        // hidden.
        if (downloadsEnabled) {
			if (cacheService != null && playlist != null) {
		    	final String url = getCurrentUrl();
		    	final AudioItem item = playlist.getItem(currentTrackIndex);
		    	final boolean downloadable = item != null && item.isDownloadable() && !cacheService.isCached(url);

		    	if (downloadItem != null) downloadItem.setVisible(downloadable && isDownloadable(url));
		        if (cancelDownloadItem != null) cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(url));
		        if (deleteItem != null) deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(getCurrentUrl()));
			} else {
		    	if (downloadItem != null) downloadItem.setVisible(false);
		        if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
		        if (deleteItem != null) deleteItem.setVisible(false);
			}        	
        } else {
	        if (downloadItem != null) downloadItem.setVisible(false);
	        if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
	        if (deleteItem != null) deleteItem.setVisible(false);
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle state) {
        super.onRestoreInstanceState(state);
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
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Stored under "Track", the key onCreate reads back.
        savedInstanceState.putInt("Track", currentTrackIndex);
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);
    	
    	if (playlist == null) {
    		playlist = Podcast4247_PlaylistManager
				.getCurrentPlaylist();
    		
    		playlist = Podcast4247_PlaylistManager
				.getCurrentPlaylist();
    	}
    	
        if (playlist != null) {
	        if (currentTrackIndex != -1) {
	            loadTrack(currentTrackIndex);
	        } else {
	            final Intent intent = getIntent();
	            
	        	if (intent != null) {
	        	    final int track = intent.getIntExtra("TRACK_INDEX", -1);
	        	    
	        	    // An intent without TRACK_INDEX leaves no track shown.
	        	    if (track != -1) loadTrack(track);
	        	}
	        } 
        }
        
        playMode = PodcastPreferences.getDefaultPlayMode(this);
		
    	if (!serviceBound && !serviceBinding) {
    		serviceBinding = true;

    		final Intent intent = new Intent(
					"com.mivorio.dev236075.app249955.audio.action.START",
					null, 
					getApplicationContext(), 
					AudioService.class);
	        
        	// The START intent used for binding carries player type 2 like the PLAY intents.
        	intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
	    	
        	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    	}

    	if (!cacheServiceBinding && !cacheServiceBinding2) {
	    	cacheServiceBinding2 = true;
	    	
			final Intent cacheIntent = new Intent(
					"com.mivorio.dev236075.app249955.AudioCache.action.START",
					null, 
					getApplicationContext(), 
					AudioCacheService.class);
		    	
	    	bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
    	}
    	
    	// Each receiver is created and registered only while its field is null; onStop unregisters
    	// it and clears the field, so every start registers it once.
    	if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter(
            		"com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");

            filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
        	audioServiceReceiver = new Podcast4247_Episode$AudioServiceReceiver(this);
        	
        	if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);        	
    	}
    	
		if (fileDownloaderReceiver == null) {
	        final IntentFilter filter = new IntentFilter(
	        		"com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
	        
	        filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
	        filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        
        	fileDownloaderReceiver = new Podcast4247_Episode$FileDownloaderReceiver(this);
        	
        	if (fileDownloaderReceiver != null) registerReceiver(fileDownloaderReceiver, filter);        		
		}
		
    	if (cacheReceiver == null) {
            final IntentFilter filter = new IntentFilter(
            		"com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");

            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new Podcast4247_Episode$AudioCacheServiceReceiver(this);
            
        	if (cacheReceiver != null) registerReceiver(cacheReceiver, filter);        	
    	}
    	
    	// Does nothing when audioService is still null at this point.
    	syncPlaybackUi();
    }    
    
    @Override
    protected void onStop() {
    	super.onStop();
       
    	if (cacheService != null) {
    		cacheService.saveCache("Podcast4247_cache.dat");
    	} else {
        	final Intent intent = new Intent(
        			"com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE",
	        		null, 
	        		getApplicationContext(), 
	        		AudioCacheService.class);
	        
        	intent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4247_cache.dat");
        	
        	startService(intent);
    	}    	
    	
    	// Clearing both audio flags lets the next onStart bind again.
    	if (serviceBound) {
    		unbindService(audioConnection);
    		
    		serviceBound = false;
    		serviceBinding = false;
    		audioService = null;
    	}
    	
    	if (cacheServiceBinding) {
    		unbindService(cacheConnection);
    		
    		cacheServiceBinding = false;
    		cacheServiceBinding2 = false;
    		cacheService = null;
    	}

    	if (audioServiceReceiver != null) {
    		unregisterReceiver(audioServiceReceiver);
    		
    		audioServiceReceiver = null;
    	} 
    	
    	if (fileDownloaderReceiver != null) {
    		unregisterReceiver(fileDownloaderReceiver);
    		
    		fileDownloaderReceiver = null;
    	}

    	if (cacheReceiver != null) {
    		unregisterReceiver(cacheReceiver);
    		
    		cacheReceiver = null;
    	}
    	
    	// The cleared views are looked up again on their next use after a restart.
    	statusText = null;
    	seekBar = null;
    	
        ActivityHooks.onStop(this);
    }
}
