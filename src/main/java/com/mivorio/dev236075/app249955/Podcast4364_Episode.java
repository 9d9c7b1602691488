/*
 * Shows one episode of the shared current podcast playlist and lets the user play, pause, stream,
 * download, rewind or delete it. onStart fetches the playlist, binds the audio playback service
 * and the audio cache service, and registers three broadcast receivers. onStop saves the cache and
 * undoes each of those steps, so service references are null outside that window and every use
 * checks them for null. Playback starts through startAndBind with PLAY intents tagged player type
 * 2, and the receivers feed state, position and download progress back into showCacheStatus, the
 * seek bar and updateDownloadItem. trackIndex selects the shown item and survives recreation under
 * the "Track" key.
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

public class Podcast4364_Episode extends SherlockActivity {
	private Podcast4364_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast4364_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast4364_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * Shared by all instances; it gates the download entries in the context menu and the download
	 * items in onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;
	
	// Themes
	int themeStyle = -1;
	/**
	 * Used by onCreate to look up the action bar style for the "gallery" key.
	 */
	static private ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Set to false and cleared together with audioService in onStop; the bind request is issued in
	 * onStart or startAndBind.
	 */
	boolean serviceBound;
	/**
	 * Set before bindService is called so that a later onStart or startAndBind does not issue a
	 * second bind while the first is pending.
	 */
	private boolean serviceBinding;
	boolean audioCacheBound;
	/**
	 * Same guard as serviceBinding, but for the cache service bind made in onStart.
	 */
	private boolean audioCacheBinding;
	boolean pendingRefresh;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	ProgressBar downloadProgress;
	private View buttonsView;
	private ImageView backgroundImage;
	
	/**
	 * setPlayButtonState moves these two listeners between the button area and the buttons, so a
	 * tap on the buttons area plays or pauses depending on the current state.
	 */
	private EpisodeActionClickListener5 playClickListener = new EpisodeActionClickListener5(this);
	private EpisodePlayClickListener8 pauseClickListener = new EpisodePlayClickListener8(this);
	
	// Menu items
	private MenuItem goToCurrentTrackItem;
	/**
	 * Options menu items found in onCreateOptionsMenu; they stay null until the menu is built, so
	 * every user checks them first.
	 */
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	// Share menu item
	private boolean shareEnabled = false;
	
	// Currently active playlist
	Playlist playlist;
	
	// Current track index.
	int trackIndex = -1;
	
	/**
	 * Created with the activity on its thread, so delayed runnables posted by the cache receiver
	 * run on that same thread.
	 */
	final Handler handler = new Handler();
    
    AudioService audioService;
    /**
     * Connection objects are kept as fields because unbindService in onStop must receive the same
     * instance that bindService was given.
     */
    private ServiceConnection audioServiceConnection = new EpisodePlayerConnection2(this);
    
    AudioCacheService audioCacheService;
    private ServiceConnection audioCacheServiceConnection = new EpisodeCacheConnection5(this);
    
    private TextView statusView;
    TextView timeCurrentView;
    private TextView timeTotalView;
    SeekBar seekBar;
    
    /**
     * Replaced in onStart by the preferred mode; only the context menu's Play entry uses it, while
     * Stream always forces STREAM.
     */
    PlayMode playMode = PlayMode.STREAM;
	
	/**
	 * onStop clears the field, so the first call after a restart looks the view up again; the
	 * result is null if the layout has no seek bar.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) { 
			seekBar = (SeekBar) findViewById(R.id.seekbar); 
		}
		return seekBar;
	}
    
	/**
	 * NONE, which is also the result when the cache is unbound, is replaced by defaultState. For
	 * example, with no cache bound and PLAYING as the default the result is PLAYING, while a cache
	 * that reports DOWNLOADED keeps DOWNLOADED.
	 */
	final CacheState getStatusOr(String uri, CacheState defaultState) {
		CacheState status = CacheState.NONE;
		
		if (null != audioCacheService) {
			status = audioCacheService.getStatus(uri);
		}
		
		if (status == CacheState.NONE) { status = defaultState; }
		return status;
	}
	
	// Show attributes of the AudioItem at the specified index
    void showTrack(final int trackIndex)
    {
    	// Nothing changes when there is no playlist or no item at the index, so trackIndex keeps
    	// its old value in that case.
    	if (playlist != null) {
	    	// Get the item at this index
	    	final AudioItem audioItem = playlist.getItem(trackIndex);
	    	if (audioItem != null) {
		    	
		    	// trackIndex is stored before the views are filled because getCurrentUri,
		    	// updateDownloadItem and updateMenuVisibility read it later in this method.
		    	this.trackIndex = trackIndex;
				String currentTitle = audioItem.getTitle();
				String currentNotes = audioItem.getDescription();
				String currentDate = "";
				// A parsed date is shown relative to now; a date string that does not parse is
				// shown as it is; a missing or empty date hides the date view.
				if (audioItem.getDate() != null && audioItem.getDate().length() > 0) {
					Date d = DateParser.parse(audioItem.getDate());
					Date today = new java.util.Date();
					if (d != null) {						
						// Minute resolution with abbreviated month names and abbreviated relative
						// phrases.
						currentDate = DateUtils.getRelativeTimeSpanString(
							d.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS,
							DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					} else {
						currentDate = audioItem.getDate();
					}
				}
				
				TextView titleView = (TextView) findViewById(R.id.title_text);
				if (titleView != null) { titleView.setText(currentTitle);}
				
				// Optionally update the track text
				{
					TextView trackView = (TextView) findViewById(R.id.track_text);
					if ((this.trackIndex != -1) && (playlist != null)) {
						// The position shown is one-based: index 0 in a 12-item playlist is passed
						// to x_of_y as 1 and 12.
						String trackText = getString(R.string.x_of_y, Integer.valueOf(this.trackIndex + 1), Integer.valueOf(playlist.size()));
						if (trackView != null) { trackView.setText(trackText); trackView.setVisibility(View.VISIBLE); }			    		
					} else {
			    		if (trackView != null) { trackView.setVisibility(View.GONE); }
			    	}
				}
				
				// Update date text
				{
					TextView dateView = (TextView) findViewById(R.id.date_text);
					if (currentDate != null && currentDate.length() > 0) {
						if (dateView != null) { dateView.setText(currentDate); dateView.setVisibility(View.VISIBLE); }			    		
					} else {
			    		if (dateView != null) { dateView.setVisibility(View.GONE); }
			    	}
				}

				TextView descView = (TextView) findViewById(R.id.description_text);
				if (descView != null) {
					// A null description shows the no_description string, so text from the
					// previous track never remains.
					if (currentNotes != null) {
						descView.setText(currentNotes);
					} else {
						descView.setText(getString(R.string.no_description));
					}
				}
				
				// Update artist text
				{
					TextView headingView = (TextView) findViewById(R.id.artist_heading);
					final View lineView = (View) findViewById(R.id.artist_line);
					final TextView artistView = (TextView) findViewById(R.id.artist_text);
					String currentArtist = "";
					if (currentArtist != null && currentArtist.length() > 0) {
						if (headingView != null) { headingView.setVisibility(View.VISIBLE);}
						if (lineView != null) { lineView.setVisibility(View.VISIBLE);}
						if (artistView != null) { artistView.setText(currentArtist); artistView.setVisibility(View.VISIBLE); }						
					} else {
						if (headingView != null) { headingView.setVisibility(View.GONE);}
						if (lineView != null) { lineView.setVisibility(View.GONE);}
						if (artistView != null) { artistView.setVisibility(View.GONE); }
					}
				}
				
				// Update cache status
				refreshCacheStatus(audioItem.getUri());
				
				// Update seek position
				restoreSeekPosition(audioItem.getUri());
				
				// Update the duration text view and the seek bar maximum
				if (audioItem.getDuration() > 0) {
					// Duration is in seconds while seek positions are in milliseconds, so a
					// 125-second item sets the bar maximum to 125000. A zero duration leaves both
					// the label and the maximum unchanged.
					setTotalTime(TimeFormatter.formatSeconds(audioItem.getDuration()));
					if (getSeekBar() != null) {
						seekBar.setMax(audioItem.getDuration() * 1000);
					}
				}
				
				// Menu visibility depends on the new trackIndex, so it is refreshed only after the
				// index and views have been updated.
				updateMenuVisibility();

				// Update download menu item
				updateDownloadItem();
				
				// When the service is bound, the buttons and status are synced with what it
				// reports right now, without waiting for the next state broadcast.
				if (audioService != null) {
					setPlayButtonState(audioService.isPlaying());
					PlaybackState playbackState = audioService.getPlaybackState();
					handlePlaybackState(playbackState);
				}
				
			    String version = "Podcast (" + UiHelper.getActivityTitle(this, themeStyle) + ")";
	    	}
    	}
    }
    
    /**
     * startService runs first so the service keeps running after this activity unbinds. The
     * service is then bound if it is not already; if it is already bound, the seek bar is
     * refreshed from it instead.
     */
    void startAndBind(Intent intent) {
    	startService(intent);
    	if (!serviceBound) {
    		serviceBinding = true;
        	// Bind to the service if we're not already bound
    		bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    	} else {
    		// Refresh the seek bar
    		updateSeekBar();
    	}
    }
    
    /**
     * Adds the item only when the menu has no item with that id, so the same entry is never listed
     * twice.
     */
    private static void addMenuItem(ContextMenu menu, int menuId, int resourceId) {
    	if (null == menu.findItem(menuId)) {
    		menu.add(Menu.NONE, menuId, Menu.NONE, resourceId);
    	}
    }
    
    /**
     * The play button shows the pause control only for Playing; every other state shows play.
     */
    void applyPlaybackState(PlaybackState playbackState) {
        setPlayButtonState(playbackState == PlaybackState.Playing);
        handlePlaybackState(playbackState);
    }
    
    /**
     * Playing reads the cache status with PLAYING as the fallback and stops the timer. Paused
     * starts the repeating timer and shows PAUSED. Stopped resets the seek bar and falls back to
     * STOPPED, which showCacheStatus displays as blank. Preparing may show buffering text. Any
     * other state changes nothing.
     */
    private void handlePlaybackState(PlaybackState playbackState) {
		if (playbackState == PlaybackState.Playing) {
			updateSeekBar();
			stopTimer();
			showCacheStatus(getStatusOr(getCurrentUri(), CacheState.PLAYING));
		} else if (playbackState == PlaybackState.Paused) {
			// Start the timer while paused
			startTimer();
			showCacheStatus(CacheState.PAUSED);
		} else if (playbackState == PlaybackState.Stopped) {
			resetSeekBar();
			stopTimer();
			showCacheStatus(getStatusOr(getCurrentUri(), CacheState.STOPPED));
		} else if (playbackState == PlaybackState.Preparing) {
			stopTimer();
			// Buffering is shown only for a remote item the cache does not hold, since a cached
			// file plays from local storage.
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null && audioItem.isRemote()) {
					// Only show 'buffering' if we are not still
					// downloading this file            				
					if ((audioCacheService == null) || (!audioCacheService.isCached(audioItem.getUri()))) {
						setStatusText(getString(R.string.buffering));
					}
				}
			}
		}
	}
    
    /**
     * Writes state for uri into the cache. A bound audio service on uri has its playback position
     * stored as the resume position; -1, as for an unbound service or a service on another track,
     * stores the status only. Null uri, unbound cache or no playlist means nothing is written.
     */
    void updateCacheStatus(String uri, CacheState state) {
    	if (uri != null) {
        	if (audioCacheService != null && playlist != null) {
        		int size = -1;
        		if (audioService != null && uri.equals(audioService.getPlayingUri())) { size = audioService.getPosition(); }
        		if (size != -1)
        		{
        			audioCacheService.setPositionAndStatus(uri, size, state);
        		} else {
        			audioCacheService.setStatus(uri, state);
        		}
        	}
    	}
    }
    
    /**
     * STOPPED and READY blank the status line instead of showing a label; the status view is
     * looked up lazily and kept until onStop clears it.
     */
    final void showCacheStatus(CacheState state) {
    	if (statusView == null) { statusView = (TextView) findViewById(R.id.status_text); }
    	if (statusView != null) {
    		// Hide 'stopped'
    		if (state == CacheState.STOPPED || state == CacheState.READY) {
    			statusView.setText("");
    		} else {
    			statusView.setText(state.getLabel(this));
    		}
    	}
    }
    
    /**
     * Nothing happens unless the playlist accepts trackIndex as its current index. After that,
     * local and asset items play directly. A remote item that is not a live stream plays from the
     * cache when cached, streams when the mode is STREAM, and is downloaded otherwise.
     */
    void playTrack(PlayMode preferredMode) {
    	if (playlist != null && playlist.setCurrentIndex(trackIndex)) {
			// The bound service is given this playlist and activated before the PLAY intent is
			// sent, so TRACK_INDEX refers to the list shown here.
			if (audioService != null) {
				// Use the currently active playlist
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setActive(true);
			}
    		
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				// Local and asset items need no cache, so this path works even while the cache
				// service is unbound.
				if (audioItem.isLocal() || audioItem.isAsset()) {
					// Get the intent and call startService
					Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					// Specify the track to be played
					intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
					// Specify the player type
					intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					// Specify the seek offset
					int seekPosition = getSeekPosition();
					// The seek offset comes from the seek bar in milliseconds, and the same value
					// is written to the cache, so a later restore starts where playback started.
					intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
					// Ensure this matches the cache
					if (audioCacheService != null) { audioCacheService.setPosition(audioItem.getUri(), seekPosition); }
					// Set status to playing
					showCacheStatus(CacheState.PLAYING);
					// Start
					startAndBind(intent);
				} else if (!audioItem.isLiveStream() && audioItem.isRemote()) {
					// Remote items need the cache service to decide between playing, streaming and
					// downloading; without it, the toast at the end of this branch is the only
					// result.
					if (audioCacheService != null) {
						// Check to see if we're currently downloading the file
						if (audioCacheService.isCached(audioItem.getUri())) {
							Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							// Specify the track to be played
							intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
							// Specify the player type
							intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
							// Specify the seek offset
							int seekPosition = getSeekPosition();
							intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
							// Ensure this matches the cache
							audioCacheService.setPosition(audioItem.getUri(), seekPosition);
							// Get audio service state
							boolean isBuffering = false;
							// When the service is already on this track and still streaming, the
							// label reads STREAMING instead of PLAYING.
							if ((audioService != null) && isCurrentTrack(audioService.getCurrentItem().getUri())) {
								isBuffering = audioService.isStreaming();
							}
							if (isBuffering) {
								showCacheStatus(CacheState.STREAMING);
							} else {
								showCacheStatus(CacheState.PLAYING);
							}
							// Start
							startAndBind(intent);
						} else if (preferredMode == PlayMode.STREAM) {
							// If we're not prompting the user then just stream it
							Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							// Specify the track to be played
							intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
							// Specify the player type
							intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
							// Specify the seek offset
							int seekPosition = getSeekPosition();
							intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
							// Ensure this matches the cache
							audioCacheService.setPosition(audioItem.getUri(), seekPosition);
							// Get audio service state
							boolean isBuffering = false;
							if ((audioService != null) && isCurrentTrack(audioService.getCurrentItem().getUri())) {
								// The test is the reverse of the one above. Here a true
								// isPlayingLocal means the service plays the downloaded file,
								// shown as PLAYING; otherwise the status is STREAMING.
								isBuffering = audioService.isPlayingLocal();
							}
							// Set status depending on whether we're just streaming
							// a downloaded item.
							if (isBuffering) {
								showCacheStatus(CacheState.PLAYING);
							} else {
								showCacheStatus(CacheState.STREAMING);
							}
							// Start
							startAndBind(intent);
						} else {
							// Otherwise download the item
							if (isDownloadable(audioItem.getUri())) {
								// The resume position is saved before the download starts, with
								// the same download arguments as the Download and play context
								// entry. A false result from download shows an error toast.
								String uri = audioItem.getUri();
								if (uri != null && uri.length() > 0) {
									// Downloads need external storage; without it a toast is shown
									// and nothing is queued.
									if (StorageUtils.isExternalStorageAvailable()) {
										// Store the current seek position as the resume position
										audioCacheService.setPosition(audioItem.getUri(), getSeekPosition());
										// Begin the download
										if (!audioCacheService.download(uri, false, true)) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();											
										}
									} else {
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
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
    
	/**
	 * The play and pause buttons are looked up once and then kept. isPlaying chooses which of the
	 * two is visible and which listener the button area gets.
	 */
	void setPlayButtonState(final boolean isPlaying) {
		if (playButton == null) { playButton = (ImageButton) findViewById(R.id.play); }
		if (pauseButton == null) { pauseButton = (ImageButton) findViewById(R.id.pause); }
		if (buttonsView == null) { buttonsView = (View) findViewById(R.id.buttons); }
		
		if (null != buttonsView) {
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		
		if (playButton != null) { playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE); }
		if (pauseButton != null) { pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE); }
	}
	
	/**
	 * False when the cache is unbound; otherwise true unless the item is already queued,
	 * downloading, downloaded or playing.
	 */
	private boolean isDownloadable(final String uri) {
		boolean downloadable = false;
		
		if (audioCacheService != null) {
			CacheState status = audioCacheService.getStatus(uri);
			
			downloadable = (status != CacheState.QUEUED) &&
				(status != CacheState.DOWNLOADING) &&
				(status != CacheState.DOWNLOADED) &&
				(status != CacheState.PLAYING);
		}
		
		return downloadable;
	}
	
	/**
	 * True when the service holds a playlist that matches this one, whichever track is selected in
	 * it.
	 */
	private boolean isPlaylistPlaying() {
		boolean playlistPlaying =
			((audioService != null) &&
			(playlist != null) &&
			(playlist.matches(audioService.getPlaylist())));
		
		return playlistPlaying;
	}
	
	/**
	 * False when the cache is unbound; only QUEUED and DOWNLOADING count.
	 */
	private boolean isQueuedOrDownloading(final String uri) {
		boolean downloading = false;
		
		if (audioCacheService != null) {
			CacheState status = audioCacheService.getStatus(uri);
			
			downloading = status == CacheState.QUEUED ||
				status == CacheState.DOWNLOADING;
		}
		
		return downloading;
	}
	
	/**
	 * Recomputes the three download items from the cache and the current item, and tracks whether
	 * any visibility actually changed. When the cache or the playlist is missing, all three are
	 * hidden.
	 */
	final void updateDownloadItem() {
		boolean modified = false;
		
		if (audioCacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem currentItem = playlist.getItem(trackIndex);

			final boolean downloadable =
				currentItem != null &&
				currentItem.isRemote() &&
				!audioCacheService.isCached(uri);
			
			if (downloadItem != null) {
				boolean wasVisible = downloadItem.isVisible();
				// Download needs a remote, uncached item whose cache status still allows a new
				// download.
				boolean shouldBeVisible = downloadable && isDownloadable(uri);
				
				if (wasVisible != shouldBeVisible) {
					downloadItem.setVisible(shouldBeVisible);
					modified = true;
				}
			}
			
			if (cancelDownloadItem != null) {
				boolean wasVisible = cancelDownloadItem.isVisible();
				// Cancel shows only while the status is DOWNLOADING, which is narrower than the
				// queued-or-downloading test in onPrepareOptionsMenu.
				boolean shouldBeVisible =
					downloadable &&
					(audioCacheService != null && audioCacheService.getStatus(uri) == CacheState.DOWNLOADING);

				if (wasVisible != shouldBeVisible) {
					cancelDownloadItem.setVisible(shouldBeVisible);
					modified = true;
				}
			}
			
			if (deleteItem != null) {
				boolean wasVisible = deleteItem.isVisible();
				// Delete shows only for a remote item whose file is in the cache.
				boolean shouldBeVisible = (currentItem != null && currentItem.isRemote() && audioCacheService.isCached(getCurrentUri()));
				if (wasVisible != shouldBeVisible) {
					deleteItem.setVisible(shouldBeVisible);
					modified = true;
				}
			}
		} else {
			// Hide the items since we don't have an audio cache service or playlist
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				modified = true;
			}
			
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				modified = true;
			}
			
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				modified = true;
			}
		}
		
		// The menu is invalidated only on a real change, so progress broadcasts that change
		// nothing do not rebuild it every time.
		if (modified) {
			invalidateOptionsMenu();
		}
	}
	
	final void hideDownloadProgress() {
		if (downloadProgress == null) { downloadProgress = (ProgressBar) findViewById(R.id.download_progress); }
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The bar stays visible while progress is below max and hides at completion: 40 of 100 is
	 * shown, 100 of 100 is hidden.
	 */
	final void updateDownloadProgress(final int progress, final int max) {
		if (downloadProgress == null) { downloadProgress = (ProgressBar) findViewById(R.id.download_progress); }
		if (downloadProgress != null) {
			downloadProgress.setMax(max);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility(progress >= max ? View.GONE : View.VISIBLE);
		}
	}
	
	/**
	 * Both must hold: the service holds this playlist, and its track index is the one shown.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
			&& audioService.getTrackIndex() == trackIndex;
	}
	
	/**
	 * Null and empty URIs never match, even though getCurrentUri returns an empty string when
	 * there is no playlist.
	 */
	final boolean isCurrentTrack(final String uri) {
		return (uri != null) && (uri.length() > 0) && uri.equals(getCurrentUri());
	}
	
	/**
	 * The cache is marked PAUSED before the PAUSE intent is sent. Nothing happens unless the
	 * service is on this playlist and on the shown track.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null) {
			if (playlist.matches(audioService.getPlaylist())
				&& audioService.getTrackIndex() == trackIndex) {
				
				if (audioCacheService != null) {
					audioCacheService.setStatus(getCurrentUri(), CacheState.PAUSED);
				}
				
				startService(
					new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
			}
		}
	}
	
	final void setStatusText(String text) {
		if (statusView == null) { statusView = (TextView) findViewById(R.id.status_text); }
		if (statusView != null) {
			statusView.setText(text);
		}
	}
	
	/**
	 * Returns the seek bar's position in milliseconds, or 0 when there is no seek bar, which makes
	 * playback start from the beginning.
	 */
	private int getSeekPosition() {
		SeekBar seekBar = getSeekBar();
		if (seekBar != null) {
			return seekBar.getProgress();
		} else {
			return 0;
		}
	}
    
	/**
	 * Started while playback is paused and stopped in every other handled state; the runnable
	 * receives this activity.
	 */
	private RepeatingTask progressTimer = new RepeatingTask(new EpisodeBlinkRunnable8(this));
	boolean blinkVisible;
	
	/**
	 * The status on screen is left alone while the cache is unbound.
	 */
	final void refreshCacheStatus(final String uri) {
		if (audioCacheService != null) {
			CacheState status = audioCacheService.getStatus(uri);
			showCacheStatus(status);
		}
	}
	
	/**
	 * With no playlist, the result is an empty string, which the receivers' length checks and
	 * isCurrentTrack treat as no match.
	 */
	final String getCurrentUri() {
		if (playlist != null) {
			return playlist.getItem(trackIndex).getUri();
		} else {
			return "";
		}
	}
	
	// Restore the last known seek position from the cache
	final void restoreSeekPosition(final String uri) {
		if (audioCacheService != null) {
			int position = audioCacheService.getPosition(uri);
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				// Update the current time
				setCurrentTime(TimeFormatter.formatMillis(position));
			}
		}
	}
	
	final void updateSeekBar() {
		// The view is looked up on every call, without the lazy cache used by getSeekBar, because
		// onStop nulls the field and this method runs at the end of onStart.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (null != seekBar && audioService != null) {
			final boolean activeAudioItem =
				playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;

			// When the service is prepared and on this track, its duration and position win over
			// the cache.
			if (audioService.isPrepared() && activeAudioItem) {
				seekBar.setMax(audioService.getDuration());
				final int seekPosition = audioService.getPosition();
				if (seekPosition > 0) {
					seekBar.setProgress(seekPosition);
					// Update the current time view
					setCurrentTime(TimeFormatter.formatMillis(seekPosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				// Update the total time view
				final int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatMillis(duration));
				} else {
					setTotalTime("0:00");
				}
				if (audioService.isPlaying()) {
					// While playing, progressUpdater is posted on the seek bar to run after 1000
					// ms, so the position keeps moving between broadcasts.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				// Restore last known position from cache
				AudioItem currentItem = playlist != null ? playlist.getItem(trackIndex) : null;
				// Otherwise the position last stored in the cache is shown; with no cache or no
				// item, the bar goes to 0.
				if (audioCacheService != null && currentItem != null) {
					int position = audioCacheService.getPosition(currentItem.getUri());
					if (position > 0) {
						seekBar.setProgress(position);
						// Update current time view
						setCurrentTime(TimeFormatter.formatMillis(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			// A new listener is attached on every call; the one attached last is the one in
			// effect.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener3(this));
			// The pause control appears only if the service is playing this exact track, not just
			// any track.
			setPlayButtonState(audioService.isPlaying() && activeAudioItem);
		}
	}
	
	/**
	 * Go to current track shows when the service plays this playlist at a different index. For
	 * example, showing index 2 while index 5 plays makes it visible; showing 5 hides it.
	 */
	final void updateMenuVisibility() {
		boolean visibilityChange = false;
		if (goToCurrentTrackItem != null) {
			boolean oldVisibility = goToCurrentTrackItem.isVisible();
			boolean newVisibility =
				audioService != null &&
				trackIndex != -1 &&
				isPlaylistPlaying() &&
				((playlist != null) && (playlist.getCurrentIndex() != trackIndex));
			
			if (oldVisibility != newVisibility) {
				goToCurrentTrackItem.setVisible(newVisibility);
				visibilityChange = true;
			}
		}
		
		if (visibilityChange) {
			invalidateOptionsMenu();
		}
	}
	
	/**
	 * The time label is reset to 0:00 even when there is no seek bar.
	 */
	final void resetSeekBar() {
		SeekBar seekBar = getSeekBar();
		if (seekBar != null) { seekBar.setProgress(0); }
		setCurrentTime("0:00");
	}
	
	private void setTotalTime(String text) {
		if (timeTotalView == null) { timeTotalView = (TextView) findViewById(R.id.time_total); }
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}
	
	final void setCurrentTime(String text) {
		if (timeCurrentView == null) { timeCurrentView = (TextView) findViewById(R.id.time_current); }
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	/**
	 * Starting the timer is guarded only by the timer existing; stopping it also needs the time
	 * view.
	 */
	final void startTimer() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}
	
	/**
	 * Does nothing until timeCurrentView has been looked up by setCurrentTime. After stopping, the
	 * time view is made visible again so it is not left hidden.
	 */
	final void stopTimer() {
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stop();
			// Make time display visible
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	// Repeatedly update the playback position in the UI
	Runnable progressUpdater = new EpisodeProgressRunnable6(this);
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast4364);
        
        // Status text default style
        TextView statusText = (TextView) findViewById(R.id.status_text);
		// If the color string fails to parse, the layout's own color is kept.
		if (statusText != null) {
			try {
				statusText.setTextColor(ColorUtils.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
				// Keep the default color
			}
		}        
        
        // The play button, the pause button and the button area each get a context menu, so a long
        // press on any of them opens the playback options.
        if (playButton == null) { playButton = (ImageButton) findViewById(R.id.play); }
        if (playButton != null) {
        	playButton.setOnClickListener(playClickListener);
        	registerForContextMenu(playButton);
        }
        if (pauseButton == null) { pauseButton = (ImageButton) findViewById(R.id.pause); }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(pauseClickListener);
        	registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) { buttonsView = (View) findViewById(R.id.buttons); }
        if (buttonsView != null) {
        	registerForContextMenu(buttonsView);
        }
        
        // Look up the index of this activity
        if (themeStyle == -1) {
        	// -1 means the theme index has not been resolved; when no index is found, the title
        	// falls back to app_name.
        	themeStyle = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4364");
        }
        
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true, themeHelper.lookup(this, "gallery"));

			if (themeStyle >= 0) {
				UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, themeStyle));
			} else {
				UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
        }
        
        View frosting = (View) findViewById(R.id.background_frosting);
        if (frosting != null) {
        	// Tints the frosting view over the background with a fixed semi-transparent color.
        	frosting.setBackgroundColor(0x7F333333);
        }
        
        // Check for a previously stored track index
        if (savedInstanceState != null) {
        	// Restore the track index so that
        	// onStart knows which track to display
        	trackIndex = savedInstanceState.getInt("Track");
        	// The restored index is kept in trackIndex; onStart shows it once the playlist has
        	// been fetched.
        	if (playlist != null && trackIndex != -1) {
        		showTrack(trackIndex);
        	}
        }
        // The track passed in the intent is used only when no index was restored.
        if (playlist != null && trackIndex == -1) {
	    	// Show the track passed in the intent
	        Intent intent = getIntent();
	        if (intent != null) {
	        	int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	        	// Refresh playlist reference
	        	playlist = Podcast4364_PlaylistManager.getCurrentPlaylist();
	        	showTrack(newTrackIndex);
	        }
        }
        
        // These hooks are called from each lifecycle method below.
        ActivityHooks.onCreate(this);
        
        // Volume keys control the music stream
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Entries depend on the cache status and the player state. Each entry is added through
        // addMenuItem, so repeated calls never duplicate ids.
        super.onCreateContextMenu(menu, view, menuInfo);
    	
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (audioCacheService != null && playlist != null) {
            	AudioItem currentItem = playlist.getItem(trackIndex);
            	// A remote item not yet in the cache gets the download, cancel and stream entries
            	// in this branch; cached or local items get the plain Play, Pause and Stop
            	// entries.
            	if (currentItem != null && currentItem.isRemote() &&
            		!audioCacheService.isCached(getCurrentUri())) {
            		if (downloadEnabled && isDownloadable(getCurrentUri())) {
	                	addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
	                	addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
            		}
            		if (isQueuedOrDownloading(getCurrentUri())) {
            			addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
            		}
            		
            		String uri = getCurrentUri();
            		boolean streamable = false;
            		if (audioCacheService != null) {
            			CacheState status = audioCacheService.getStatus(uri);
            			
            			// Stream is offered only when the item is not already streaming,
            			// downloading, downloaded, playing or paused.
            			streamable = status != CacheState.STREAMING &&
            				status != CacheState.DOWNLOADING &&
	        				status != CacheState.DOWNLOADED &&
	        				status != CacheState.PLAYING &&
	        				status != CacheState.PAUSED;
            		}
            		
            		if (streamable) {
	                	addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
            		}
            		
            		if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                    	addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
            		}

            		// Add Stop as an option if we are playing the current track
                	if (isCurrentTrackPlaying() &&
                    	(audioService.isPlaying() || audioService.isPaused())) {
                    	addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                	}
            	} else {
            		// When the service is bound, Play appears unless this track is playing, Pause
            		// only while it plays, and Stop while it plays or is paused.
            		if (audioService != null) {
            			// Add Play as an option if we're not currently playing
                    	if (!isCurrentTrackPlaying() ||
                        	!audioService.isPlaying()) {
                        	addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                    	}
                    	
                    	// Only add Pause if we're playing the current track
                    	if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        	addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                    	}
                    	
                    	// Only add Stop if we're playing or paused on the current track
                    	if (isCurrentTrackPlaying() &&
                        	(audioService.isPlaying() ||
                        	audioService.isPaused())) {
                        	addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                    	}
            		} else {
            			// With no bound service, isCurrentTrackPlaying is false, so the first test
            			// short-circuits and Play is always added.
            			if (!isCurrentTrackPlaying() ||
                        	!audioService.isPlaying()) {
                        	addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
            			}
            		}
            	}
            	
            	// Rewind appears only when the seek bar is past 0.
            	if (seekBar != null && seekBar.getProgress() > 0) {
            		addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
            	}
            	
            	// The cache service is not null here because of the enclosing check, so Delete
            	// follows directly from the cache status.
            	if (audioCacheService.isCached(getCurrentUri())) {
            		addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
            	}
            }
        }
    }
    
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean success = false;
    	
        // Each handled id returns true even when its action is skipped; unknown ids go to the
        // superclass.
        switch (item.getItemId()) {
            case MENU_STREAM:
            	// Stream forces STREAM mode, while Play uses the preferred playMode, which may
            	// start a download instead.
            	playTrack(PlayMode.STREAM);
                success = true;
                break;
            case MENU_PLAY:
            	playTrack(playMode);
                success = true;
                break;
            case MENU_CANCEL_DOWNLOAD:
            	if (audioCacheService != null) {
            		audioCacheService.cancelDownload(getCurrentUri());
            	}
                success = true;
                break;
            case MENU_DOWNLOAD_AND_PLAY:
            	// When the cache is unbound, the same request is sent as a DOWNLOAD intent with
            	// AUTOPLAY true. The cache receiver's DOWNLOADED branch then starts playback if
            	// the screen still shows the track.
            	if (audioCacheService != null) {
            		audioCacheService.download(getCurrentUri(), false, true);
            	} else {
    				Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    				intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
    				intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
    				startService(intent);
    			}
                success = true;
                break;
            case MENU_DOWNLOAD:
            	if (audioCacheService != null) {
            		audioCacheService.download(getCurrentUri(), false, false);
            	} else {
    				Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    				intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
    				intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
    				startService(intent);
            	}
                success = true;
                break;
            case MENU_PAUSE:
            	if (isCurrentTrackPlaying()) {
            		pausePlayback();
            	}
                success = true;
                break;
            case MENU_STOP:
                if (isPlaylistPlaying()) {
					// Stop the currently playing track
					startService(
						new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                success = true;
                break;
            case MENU_REWIND:
                // Rewind needs the service on this playlist; seekTo(0) moves the service's track,
                // whichever track is shown.
                if (isPlaylistPlaying()) { 
                	// Simulate a rewind
                	audioService.seekTo(0);
            		// If there is a file for this track then ensure it is the
                	// same length as our seek offset
            		if (audioCacheService != null && playlist != null) {
            			// The reset position goes to the playlist's current item, which is the one
            			// being played.
            			AudioItem currentItem = playlist.getCurrentItem();
            			if (currentItem != null) {
            				audioCacheService.setPosition(currentItem.getUri(), 0);
            			}
            		}
            		// The seek bar and the time label are reset only if the shown track is the one
            		// playing.
            		if (getSeekBar() != null && isCurrentTrackPlaying()) {
            			seekBar.setProgress(0);
        				// Update the time
        				setCurrentTime("0:00");	
            		}
                }
                success = true;
                break;
            case MENU_DELETE:
            	if (audioCacheService != null) {
            		audioCacheService.deleteItem(getCurrentUri());
            	} else {
    				Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
    				intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
    				startService(intent);
    			}
                success = true;
                break;
            default:
                success = super.onContextItemSelected(item);
                break;
        }
        return success;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	switch (id) {
    		// AUDIO_ABOUT builds the about dialog; other ids go to the superclass.
    		case AUDIO_ABOUT:
    			dialog = AboutDialog.createAboutDialog(this);
    			break;
    		default:
    			dialog = super.onCreateDialog(id);
    			break;
    	}
    	return dialog;
    }
    
    @Override
    protected void onDestroy() {
    	// The background image's drawables are released after the superclass has been destroyed.
    	ActivityHooks.onDestroy(this);

    	super.onDestroy();
    	
    	// Clear background image
    	if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
    	}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
    	// Item references are kept so that updateDownloadItem and onPrepareOptionsMenu can change
    	// visibility without searching the menu again.
    	inflater.inflate(R.menu.podcast_episode_options_menu, menu);
    	
    	goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
    	
    	// Grab a reference to the download items so that we can
    	// show them as appropriate while download is initializing
    	downloadItem = menu.findItem(R.id.download);
    	cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		// With sharing off, the share item is removed; with it on, the share text for the shown
		// track is built here.
		if (shareEnabled) {
			// Locate MenuItem with ShareActionProvider
			MenuItem toShare = menu.findItem(R.id.share);
			if (toShare != null) {
				// Fetch and store ShareActionProvider
				ShareActionProvider mShareActionProvider = 
					(ShareActionProvider) toShare.getActionProvider();
				if (mShareActionProvider != null) {
					// Share history file name
					mShareActionProvider.setShareHistoryFileName("share_history.xml");
	
					String subject = "";
					
					String defaultSubject = getTitle().toString();
					
					// Extract sharing details from current track or default
					if (playlist != null) {
						AudioItem activeItem = playlist.getItem(trackIndex);
						if (activeItem != null) {
							subject = activeItem.getTitle();
							
							// Append album, artist and date
							String artist = activeItem.getArtist();
							String album = activeItem.getAlbum();
							String date = activeItem.getDate();
							
							boolean hasArtist = artist != null && artist.length() > 0;
							boolean hasAlbum = album != null && album.length() > 0;
							boolean hasDate = date != null && date.length() > 0;
							
							// The subject is the title, then any artist, album and parsed date in
							// parentheses, joined by commas. An unparseable date is left out.
							if (hasArtist || hasAlbum || hasDate) {
								subject = subject + " (";
								
								if (hasArtist) {
									subject = subject + artist;
									if (hasAlbum) { subject = subject + ", " + album; }
									if (hasDate) {
										Date d = DateParser.parse(date);
										if (d != null) {
											subject = subject + ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE |
												DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasAlbum) {
									subject = subject + album;
									if (hasDate) {
										Date d = DateParser.parse(date);
										if (d != null) {
											subject = subject + ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE |
												DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasDate) {
									Date d = DateParser.parse(date);
									if (d != null) {
										subject = subject + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE |
											DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								subject = subject + ")";
							}
							
							// The item URI is always appended after a space. With no playlist, the
							// subject is the activity title alone.
							subject = subject + " ";
							subject = subject + activeItem.getUri();
						}
					} else {
						subject = defaultSubject;
					}
	
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND); 
					shareIntent.setType("text/plain");
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));
					mShareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// Common menu items are added after the episode items.
		UiHelper.addCommonMenuItems(inflater, menu, true);
		
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
        	// A new intent replaces the stored one, so later reads of getIntent see it. The
        	// playlist is replaced only when the manager returns one, and the track changes only
        	// when the intent has TRACK_INDEX.
        	setIntent(intent);
        	Playlist newPlaylist = Podcast4364_PlaylistManager.getCurrentPlaylist();
        	if (newPlaylist != null) {
        		playlist = newPlaylist;
        	}
        	int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1); 
        	if (newTrackIndex != -1) {
        		showTrack(newTrackIndex);
        	}
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
    	return super.onRetainNonConfigurationInstance();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	// Handle item selection
    	boolean success = false;
    	
    	// Each handled id returns true whether or not its action ran; other ids go to UiHelper and
    	// then to the superclass.
    	switch (item.getItemId()) {
    		case R.id.preferences:
    			startActivity(new Intent(this, PodcastPreferences.class));
    			success = true;
    			break;
    		case R.id.stop:
    			if (isPlaylistPlaying()) {
    				// Stop service
    				Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
    				startService(intent);
    			}
    			success = true;
    			break;
    		case R.id.download:
            	if (audioCacheService != null) {
            		audioCacheService.download(getCurrentUri(), false, false);
            	} else {
    				Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    				intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
    				intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
    				startService(intent);
    			}
				success = true;
    			break;
    		case R.id.cancel_download:
        		if (audioCacheService != null) {
        			audioCacheService.cancelDownload(getCurrentUri());
        		}
    			success = true;
    			break;
    		case R.id.goto_current_track:
    	    	// Go to the current track
    	    	if (playlist != null) {
        			// -1 means the playlist has no current track, which a toast reports.
        			int audioIndex = playlist.getCurrentIndex();
        			if (audioIndex != -1) {
            			showTrack(audioIndex);	
        			} else {
        				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        			}
    	    	} else {
    	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    	    	}
    			success = true;
    			break;
    		case R.id.rewind:
                // Same rewind steps as the context menu entry.
                if (isPlaylistPlaying()) {
                	// Simulate a rewind
                	audioService.seekTo(0);
            		// If there is a file for this track then ensure it is the
                	// same length as our seek offset
            		if (audioCacheService != null && playlist != null) {
            			AudioItem currentItem = playlist.getCurrentItem();
            			if (currentItem != null) {
            				audioCacheService.setPosition(currentItem.getUri(), 0);
            			}
            		}
            		if (getSeekBar() != null && isCurrentTrackPlaying()) {
            			seekBar.setProgress(0);
        				// Update the time
        				setCurrentTime("0:00");	
            		}
                }
            	success = true;
                break;
            case R.id.delete:
            	if (audioCacheService != null) {
            		audioCacheService.deleteItem(getCurrentUri());
            	} else {
    				Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
    				intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
    				startService(intent);
    			}
            	success = true;
        		break;
    		default:
    			// Handle theme selection and About request
				if (UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
					success = true;
				}
    			break;
    	}
    	
    	return success;
    }
    
    @Override
    public void onBackPressed() {
    	// The hook runs first, and then the activity finishes itself without calling the
    	// superclass.
    	ActivityHooks.onBackPressed(this);
    	
    	finish();
    }
    
    @Override
    protected void onPause() {
    	ActivityHooks.onPause(this);

    	super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	// Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Go to current track shows when the service holds this playlist, the playlist has a
    	// current index, and that index is not the shown one.
    	if (goToCurrentTrackItem != null) {
    		if (playlist != null && audioService != null) {
    			boolean selectedAudioItemPlaying = playlist.matches(audioService.getPlaylist());
    			int audioIndex = playlist.getCurrentIndex();
    			goToCurrentTrackItem.setVisible(selectedAudioItemPlaying && audioIndex != -1 && audioIndex != trackIndex);
    		} else {
    			goToCurrentTrackItem.setVisible(false);
    		}
    	}
    	
    	// Download items are recomputed from scratch each time the menu is prepared. Here, unlike
    	// updateDownloadItem, cancel shows while the item is queued as well as downloading.
    	if (downloadEnabled && audioCacheService != null && playlist != null) {
    		String uri = getCurrentUri();
        	AudioItem currentItem = playlist.getItem(trackIndex);
    		boolean downloadable = currentItem != null &&
    			currentItem.isRemote() &&
    			!audioCacheService.isCached(uri);
    		if (downloadItem != null) {
	    		boolean shouldBeVisible =
	    			downloadable &&
	    			isDownloadable(uri);
    			downloadItem.setVisible(shouldBeVisible);
    		}
    		if (cancelDownloadItem != null) {
	    		boolean shouldBeVisible =
	    			downloadable &&
	    			isQueuedOrDownloading(uri);
	    		cancelDownloadItem.setVisible(shouldBeVisible);
    		}
    		if (deleteItem != null) {
	    		boolean shouldBeVisible = (currentItem != null && currentItem.isRemote() && audioCacheService.isCached(getCurrentUri()));
	    		deleteItem.setVisible(shouldBeVisible);
    		}
    	} else {
    		if (downloadItem != null) { downloadItem.setVisible(false); }
    		if (cancelDownloadItem != null) { cancelDownloadItem.setVisible(false); }
    		if (deleteItem != null) { deleteItem.setVisible(false); }
    	}
    	
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
    	ActivityHooks.onResume(this);
    }

    /**
     * Stores trackIndex under "Track", which onCreate reads back on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
        
        // Store the track index so that
        // onStart knows which track to display
        savedInstanceState.putInt("Track", trackIndex);
    }
    
    @Override
	protected void onStart() {
		// Order matters: the playlist is fetched before showTrack, services are bound, and
		// receivers are registered before the seek bar is initialised from whatever the services
		// already hold.
		super.onStart();
    	
    	ActivityHooks.onStart(this);
    	
    	// Get the current playlist
    	if (playlist == null) {
	    	// Fetched only if no playlist is held, so a playlist set by onNewIntent is kept.
	    	playlist = Podcast4364_PlaylistManager.getCurrentPlaylist();
	    	// Get the current playlist
	    	playlist = Podcast4364_PlaylistManager.getCurrentPlaylist();
    	}
    	// Refresh view
    	if (null != playlist) {
        	// An index that is already set wins over the intent's TRACK_INDEX.
        	if (trackIndex != -1) {
    			// Use the current selected track index
        		showTrack(trackIndex);
        	} else {
        		Intent intent = getIntent();
        		if (intent != null) {
	    			int topItemIndex = intent.getIntExtra("TRACK_INDEX", -1);
	    			if (topItemIndex != -1) {
	    				showTrack(topItemIndex);
	    			}
        		}
        	} 
    	}
    	
    	// Get current playback mode
    	playMode = PodcastPreferences.getDefaultPlayMode(this);
    	
    	// Binding is skipped while bound or while a bind is pending.
    	if (!serviceBound && !serviceBinding) {
    		// Bind because we're not already bound
            serviceBinding = true;

            // Build intent for contacting the service
            final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, getApplicationContext(), AudioService.class);
            // START carries player type 2, the same type that the state broadcasts are checked
            // against.
            intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
		
    	// The cache service is bound with the same two-flag guard.
    	if (!audioCacheBound && !audioCacheBinding) {
        	// Bind audio cache service
    		audioCacheBinding = true;
        	
            bindService(new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), audioCacheServiceConnection, BIND_AUTO_CREATE);			
        }
		
		// Each receiver is created and registered only if its field is null; onStop unregisters it
		// and sets the field back to null, so every start registers exactly one of each.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4364_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {		
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (fileDownloaderReceiver == null) {
			// The downloader filter lists the four FileDownloader actions.
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast4364_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}
		
		// Create the broadcast receiver
		if (audioCacheReceiver == null) {
			// The cache filter lists six AudioCache actions; the receiver's onReceive reacts only
			// to those that reach it through this filter.
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast4364_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		
		// Initialize seek bar
		updateSeekBar();
    }
	
	@Override
	protected void onStop() {
		// The cache is saved before unbinding, either through the bound service or through a
		// SAVE_CACHE intent when it is unbound, under the file name that the cache receiver's
		// LOADED branch checks.
		super.onStop();
		
		// Save any pending download cache changes
		if (audioCacheService != null) {
			audioCacheService.saveCache("Podcast4364_cache.dat");
		} else {
			Intent saveIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			saveIntent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4364_cache.dat");
			startService(saveIntent);
		}
		
		// Unbind from service if we're currently bound
		if (serviceBound) {
			// The binding flags and the service reference are cleared together, so the next
			// onStart binds again.
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}

		// Unbind from the cache service if
		// we're currently bound
		if (audioCacheBound) {
			unbindService(audioCacheServiceConnection);
            audioCacheBound = false;
    		audioCacheBinding = false;
            audioCacheService = null;
		}

		// Unregister the receivers
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		
		// Release references
		statusView = null;
		// The status view and the seek bar are looked up again after a restart.
		seekBar = null;
		
		// Stop tracking activity
		ActivityHooks.onStop(this);
	}	
	
	/**
	 * Dialog id handled in onCreateDialog.
	 */
	static private final int AUDIO_ABOUT = 0;
	
	// Context menu item ids
	static private final int MENU_DOWNLOAD_AND_PLAY = 11;
	/**
	 * Context menu ids, added through addMenuItem and handled in onContextItemSelected; they only
	 * need to differ from each other and from the ids the superclass handles.
	 */
	static private final int MENU_DOWNLOAD = 12;
	static private final int MENU_CANCEL_DOWNLOAD = 13;
	static private final int MENU_STREAM = 14;
	static private final int MENU_PLAY = 15;
	static private final int MENU_PAUSE = 16;
	static private final int MENU_STOP = 17;
	static private final int MENU_REWIND = 18;
	static private final int MENU_DELETE = 19;
}
