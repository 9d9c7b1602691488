/*
 * Episode screen for one podcast track. It shows the track's title, date, description and playback
 * position, and drives playback and downloads through two bound services. onStart fetches the
 * current playlist, shows the track, binds the audio service and the audio cache service, and
 * registers three broadcast receivers. onStop saves the cache, unbinds both services and
 * unregisters the receivers, nulling the fields so the next onStart repeats the work. Menus and
 * buttons call playTrack, pausePlayback or the cache's download, cancel and delete methods, and
 * the results come back as broadcasts that the receivers turn into calls to setStatus,
 * updateMenuItems and updateSeekBar. audioService and audioCache are null whenever their binding
 * is not connected, so most methods check them first.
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

public class Podcast4249_Episode extends SherlockActivity implements PausableEpisode, PlayableEpisode, AudioServiceClient, AudioCacheClient {

    /**
     * Package-visible so the receivers can move it. onStop clears it, and getSeekBar looks it up
     * again lazily.
     */
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    TextView currentTimeText;
    private TextView statusText;
    private TextView totalTimeText;
    /**
     * Looked up lazily by whichever code first needs it, mostly the receivers, and kept for later
     * calls.
     */
    ProgressBar downloadProgress;
    /**
     * These menu item references are captured in onCreateOptionsMenu and stay null until the
     * options menu exists, so each update checks them first.
     */
    private MenuItem gotoItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private View buttonsView;
    private ImageView backgroundImage;
    /**
     * Static. When false, the context menu leaves out the download entries and
     * onPrepareOptionsMenu hides the download, cancel and delete items.
     */
    private static boolean downloadOptionsEnabled = true;

	private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Index of the shown track in playlist, with -1 meaning none. It is saved under "Track" in
     * onSaveInstanceState and read back in onCreate; receivers compare broadcast indexes against
     * it.
     */
    int trackIndex = -1;
    /**
     * Stays -1 until onCreate looks it up. It selects the action bar title, and a negative value
     * falls back to the app name.
     */
    int appId = -1;
    private boolean shareEnabled = false;
	/**
	 * Reloaded from preferences on each onStart and used by the Play context entry; the Stream
	 * entry ignores it.
	 */
	PlayMode playerMode = PlayMode.STREAM;
	
	/**
	 * Field 'playlist' of type 'Playlist' 
	 * <p/>
	 * The current playlist 
	 */
	Playlist playlist; 
	
	/**
	 * Field 'audioService' of type 'AudioService' 
	 * <p/>
	 * Service that manages audio playback 
	 */
	AudioService audioService; 
	
	/**
	 * True from onAudioServiceConnected until the unbind in onStop or a disconnect.
	 */
	boolean serviceBound;
	
	/**
	 * True while a bindService call is pending, so onStart and startAndBindService don't bind a
	 * second time.
	 */
	private boolean serviceBinding;
	
	private Podcast4249_Episode$AudioServiceReceiver audioServiceReceiver;
	
	private Podcast4249_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	
	private Podcast4249_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	
	boolean cacheFlag;
	
	/**
	 * Field 'audioCache' of type 'AudioCacheService' 
	 * <p/>
	 * Service that manages the audio cache 
	 */
	AudioCacheService audioCache; 
	
	/**
	 * Cache counterpart of serviceBound, with cacheBinding below as the counterpart of
	 * serviceBinding. The onAudioCache callbacks and onStop set both in the same way.
	 */
	boolean cacheBindingActive;
	
	private boolean cacheBinding;
	
	public Podcast4249_Episode() { 
	} 
	
	/**
	 * Method 'getSeekBar' 
	 * 
	 * @return SeekBar
	 */
	final SeekBar getSeekBar() {
		// Lazy lookup. It returns null when the layout has no seek bar, so callers check the
		// result before use.
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		
		return this.seekBar;
	} 

	/**
	 * Method 'resolveStatus' 
	 * 
	 * @param file String
	 * @param defaultStatus CacheState
	 * @return CacheState
	 */
	final CacheState resolveStatus(String file, CacheState defaultStatus) {
		// Takes the cache's status for the file and falls back to defaultStatus when the cache is
		// unbound or reports NONE. For example, a downloaded file resolves to DOWNLOADED even when
		// PLAYING is passed, while a file the cache does not know gets PLAYING.
		CacheState result;
		if (this.audioCache != null) {
			result = audioCache.getStatus(file);
		} else {
			result = CacheState.NONE;
		}

		if (result == CacheState.NONE) {
			result = defaultStatus;
		}
		
		return result;
	} 

	/**
	 * Method 'showTrack' 
	 * 
	 * @param index int
	 */
	final void showTrack(int index) {
		// A missing playlist, or an index with no item, leaves both the screen and trackIndex
		// unchanged.
		if (this.playlist == null) { return; } 

		AudioItem track = playlist.getItem(index);
		if (track == null) { return; } 

		this.trackIndex = index;
		String title = track.getTitle();
		String description = track.getDescription();
		String date = "";
		
		if (track.getDate() != null && track.getDate().length() > 0) {
			Date dateFromString = DateParser.parse(track.getDate());
			Date today = new Date();
			if (dateFromString != null) {
				// Parsed dates are shown relative to now with minute granularity; a string
				// DateParser can't parse is shown as it is.
				date = DateUtils.getRelativeTimeSpanString(dateFromString.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				date = track.getDate();
			}
		}

		TextView titleView = (TextView) findViewById(R.id.title_text);
		if (titleView != null) { titleView.setText(title); } 
		
		TextView trackText = (TextView) findViewById(R.id.track_text);
		if (this.trackIndex == -1 || playlist == null) {
			if (trackText != null) { trackText.setVisibility(TextView.GONE); } 
		} else {
			// The position is shown one-based, so index 0 in a playlist of 5 items reads as 1 of
			// 5.
			String trackTextValue = getString(R.string.x_of_y, (this.trackIndex + 1), playlist.size());
			if (trackText != null) {
				trackText.setText(trackTextValue);
				trackText.setVisibility(TextView.VISIBLE);
			}
		}
		
		TextView dateText = (TextView) findViewById(R.id.date_text);
		if (date != null && date.length() > 0) {
			if (dateText != null) {
				dateText.setText(date);
				dateText.setVisibility(TextView.VISIBLE);
			}
		} else {
			if (dateText != null) { dateText.setVisibility(TextView.GONE); } 
		}
		
		TextView descriptionText = (TextView) findViewById(R.id.description_text);
		if (descriptionText != null) {
			if (description != null) {
				descriptionText.setText(description);
			} else {
				descriptionText.setText(getString(R.string.no_description));
			}
		}
		
		TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView) findViewById(R.id.artist_text);
		
		String artist = "";

		if (artist.length() > 0) {
			if (artistHeading != null) { artistHeading.setVisibility(TextView.VISIBLE); } 
			if (artistLine != null) { artistLine.setVisibility(View.VISIBLE); } 
			if (artistText != null) { 
				artistText.setText(artist); 
				artistText.setVisibility(TextView.VISIBLE);
			} 
		} else {
			if (artistHeading != null) { artistHeading.setVisibility(TextView.GONE); } 
			if (artistLine != null) { artistLine.setVisibility(View.GONE); } 
			if (artistText != null) { artistText.setVisibility(TextView.GONE); } 
		}

		// The status and the saved position come from the cache for this URI; both calls do
		// nothing while the cache is unbound.
		updateStatus(track.getUri());
		updateProgress(track.getUri());
		
		if (track.getDuration() > 0) {
			setTotalTimeText(TimeFormatter.formatSeconds(track.getDuration()));
			if (this.getSeekBar() != null) {
				// The duration is in seconds and the seek bar works in milliseconds, so 90 seconds
				// gives a max of 90000. For the active track, updateSeekBar later replaces this
				// with the service's own duration.
				seekBar.setMax(track.getDuration() * 1000);
			}
		}

		updateGotoItem();
		updateMenuItems();

		// When the service is bound, the screen mirrors its current state the same way the
		// STATE_CHANGED broadcast handler does.
		if (this.audioService != null) {
			updatePlayPauseButtons(this.audioService.isPlaying());
			PlaybackState state = audioService.getPlaybackState();
			if (state == PlaybackState.Playing) {
				updateSeekBar();
				startTimer();
				setStatus(resolveStatus(getCurrentFile(), CacheState.PLAYING));
			} else if (state == PlaybackState.Paused) {
				pauseTimer();
				setStatus(CacheState.PAUSED);
			} else if (state == PlaybackState.Stopped) {
				resetProgress();
				startTimer();
				setStatus(resolveStatus(getCurrentFile(), CacheState.STOPPED));
			} else if (state == PlaybackState.Preparing) {
				startTimer();
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					// "Buffering" is shown only for remote items not in the cache, or when the cache
					// is unbound.
					if (item != null && item.isRemote() && (this.audioCache == null || audioCache.isCached(item.getUri()) == false)) {
						setStatusText(getString(R.string.buffering));
					}
				}
			}
		}

		String pageTitle = "Podcast (" + UiHelper.getActivityTitle(this, this.appId) + ")";
	} 

	/**
	 * Method 'startAndBindService' 
	 * 
	 * @param serviceIntent Intent
	 */
	void startAndBindService(Intent serviceIntent) {
		// Starting the service before binding keeps it running after onStop unbinds, since a
		// started service outlives its bindings.
		startService(serviceIntent);
		if (this.serviceBound == false) {
			this.serviceBinding = true;
			// serviceBinding is set first, so onStart won't bind again before
			// onAudioServiceConnected clears the flag.
			bindService(serviceIntent, this.audioServiceConnection, BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	} 

	/**
	 * Method 'addMenuItem' 
	 * 
	 * @param menu ContextMenu
	 * @param id int
	 * @param titleId int
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleId) {
		// Ids already present are skipped, so rebuilding the context menu never lists an entry
		// twice.
		if (menu.findItem(id) == null) {
			menu.add(ContextMenu.NONE, id, ContextMenu.NONE, titleId);
		} 
	} 

	/**
	 * Method 'canDownload' 
	 * 
	 * @param file String
	 * @return boolean
	 */
	private boolean canDownload(String file) {
		// Returns false while the cache is unbound. Otherwise it is false only for QUEUED,
		// DOWNLOADING, DOWNLOADED or PLAYING, so, for example, a CANCELLED, ERROR or NONE file can
		// be downloaded.
		boolean result = false;
		if (this.audioCache != null) {
			CacheState cacheStatus = audioCache.getStatus(file);
			if (cacheStatus == CacheState.QUEUED || cacheStatus == CacheState.DOWNLOADING || cacheStatus == CacheState.DOWNLOADED || cacheStatus == CacheState.PLAYING) {
				result = false;
			} else {
				result = true;
			}
		}
		
		return result;
	} 

	/**
	 * Method 'setStatus' 
	 * 
	 * @param status CacheState
	 */
	void setStatus(CacheState status) {
		if (this.statusText == null) {
			this.statusText = (TextView) findViewById(R.id.status_text);
		}
		
		if (this.statusText != null) {
			// STOPPED and READY leave the status line empty; every other state shows its label.
			// The view lookup is lazy, as in setStatusText.
			if (status == CacheState.STOPPED || status == CacheState.READY) {
				this.statusText.setText("");
			} else {
				this.statusText.setText(status.getLabel(this));
			}
		}
	} 

	/**
	 * Method 'playTrack' 
	 * 
	 * @param mode PlayMode
	 */
	public PlayMode getPlayMode() {
		return playerMode;
	}

	public void playTrack(PlayMode mode) {
		// Nothing happens without a playlist or when trackIndex is outside it.
		if (this.playlist == null) { return; } 

		if (playlist.isValidIndex(this.trackIndex) == false) { return; } 

		// The bound service gets this screen's playlist before any PLAY intent, so the TRACK_INDEX
		// extra refers to this playlist.
		if (this.audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);
		}
		
		AudioItem item = this.playlist.getItem(this.trackIndex);
		if (item == null) { return; } 
		
		// Live streams and local files skip the cache check and go straight to the service.
		if (item.isLiveStream() || item.isLocal()) {
			
			// Play the item directly
			Intent playIntent =
			    new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			
			playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", this.trackIndex);
			playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			
			// Playback starts at the seek bar position in milliseconds. The same value is recorded
			// against the URI with setPosition, as POSITION_CHANGED does.
			int seekValue = getSeekProgress();
			playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekValue);
			
			if (this.audioCache != null) {
				audioCache.setPosition(item.getUri(), seekValue);
			}

			setStatus(CacheState.PLAYING);
			
			startAndBindService(playIntent);
	
		} else if (item.getType() == SourceType.FEED) {

			// Playlist items are not played from here

		} else if (item.isRemote()) {
		
			// Check audio cache
			if (this.audioCache != null) {
				// A cached remote file plays whatever the mode. The status shows STREAMING only if
				// the service is already on this file and streaming it.
				if (audioCache.isCached(item.getUri())) {
				
					// Already in cache, so play it
	
					Intent playIntent =
					    new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", this.trackIndex);
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					int seekValue = getSeekProgress();
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekValue);
					
					audioCache.setPosition(item.getUri(), seekValue);

					if (this.audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
						setStatus(CacheState.STREAMING);
					} else {
						setStatus(CacheState.PLAYING);
					}
					
					startAndBindService(playIntent);
					
				} else if (mode == PlayMode.STREAM) {
					
					// Stream the file
					Intent playIntent =
					    new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					
					// In STREAM mode an uncached file is played as it is. The status shows PLAYING
					// only if the service already plays this file locally.
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", this.trackIndex);
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					int seekValue = getSeekProgress();
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekValue);
					
					audioCache.setPosition(item.getUri(), seekValue);

					if (this.audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
						setStatus(CacheState.PLAYING);
					} else {
						setStatus(CacheState.STREAMING);
					}
					
					startAndBindService(playIntent);
	
				} else if (canDownload(item.getUri())) {
					// Download and play it
					String uri = item.getUri();
					if (uri != null && uri.length() > 0) {

						// In other modes the file is downloaded first. The seek position is stored
						// so playback can resume there, and download is called with true as its
						// third argument, as the download-and-play menu entry does.
						if (StorageUtils.isExternalStorageAvailable()) {
							audioCache.setPosition(item.getUri(), getSeekProgress());
							// A false return means the download could not be started, and only a
							// toast reports it.
							if (audioCache.download(uri, false, true) == false) {
								Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
						}

					}
				}
			} else {
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
		}
	} 

	/**
	 * Method 'updatePlayPauseButtons' 
	 * 
	 * @param showPause boolean
	 */
	void updatePlayPauseButtons(boolean showPause) {
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (this.buttonsView == null) {
			this.buttonsView = findViewById(R.id.buttons);
		}
		
		if (this.buttonsView != null) {
			// Exactly one of the two buttons is visible. A click on the shared buttons area pauses
			// while playing and plays otherwise.
			this.buttonsView.setOnClickListener(showPause ? this.pauseClickListener : this.playClickListener);
		}

		if (this.playButton != null) {
			this.playButton.setVisibility(showPause ? ImageButton.GONE : ImageButton.VISIBLE);
		}

		if (this.pauseButton != null) {
			this.pauseButton.setVisibility(showPause ? ImageButton.VISIBLE : ImageButton.GONE);
		}
	} 

	/**
	 * Method 'isCurrentTrackPlaying' 
	 * 
	 * @return boolean
	 */
	private boolean isCurrentTrackPlaying() {
		// True when the service holds a playlist matching this screen's, whatever track it is on.
		// isCurrentTrackActive also requires the same track index.
		return (this.audioService != null && this.playlist != null && playlist.matches(audioService.getPlaylist()));
	} 

	/**
	 * Method 'isQueuedOrDownloading' 
	 * 
	 * @param file String
	 * @return boolean
	 */
	private boolean isQueuedOrDownloading(String file) {
		boolean result = false;
		if (this.audioCache != null) {
			CacheState cacheStatus = audioCache.getStatus(file);
			if (cacheStatus == CacheState.QUEUED || cacheStatus == CacheState.DOWNLOADING) {
				result = true;
			}
		}
		
		return result;
	} 

	/**
	 * Method 'isCurrentTrackActive' 
	 * 
	 * @return boolean
	 */
	private boolean isCurrentTrackActive() {
		return (this.audioService != null && 
							this.playlist != null && 
							playlist.matches(audioService.getPlaylist()) && 
							audioService.getTrackIndex() == trackIndex);
	} 

	/**
	 * Method 'isCurrentFile' 
	 * 
	 * @param testFile String
	 * @return boolean
	 */
	final boolean isCurrentFile(String testFile) {
		// Null or empty input never matches, even though getCurrentFile returns an empty string
		// when there is no playlist.
		if (testFile == null || testFile.length() <= 0) { return false; } 

		String currentFile = getCurrentFile();
		return testFile.equals(currentFile);
	} 

	/**
	 * Method 'pausePlayback' 
	 * 
	 */
	public final void pausePlayback() {
		// If this is the current item playing, then pause it
		boolean currentlyPlaying = (this.audioService != null && this.playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex);
		// Pause applies only when the service is on this playlist and on this track; otherwise the
		// call does nothing.
		if (currentlyPlaying) {
			if (this.audioCache != null) {
				// The cache entry is marked PAUSED as well, so resolveStatus and the context menu
				// see the pause.
				audioCache.setStatus(getCurrentFile(), CacheState.PAUSED);
			}
			
			startService(
				    new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	} 

	/**
	 * Method 'setStatusText' 
	 * 
	 * @param text String
	 */
	final void setStatusText(String text) {
		if (this.statusText == null) {
			this.statusText = (TextView) findViewById(R.id.status_text);
		}
		
		if (this.statusText != null) {
			this.statusText.setText(text);
		}
	} 

	/**
	 * Method 'getSeekProgress' 
	 * 
	 * @return int
	 */
	private int getSeekProgress() {
		// Returns the seek bar position in milliseconds, or 0 when there is no seek bar, and that
		// becomes the SEEK_TO value.
		if (this.getSeekBar() != null) {
			return this.seekBar.getProgress();
		} 
		
		return 0;
	} 

	/**
	 * Method 'updateStatus' 
	 * 
	 */
	final void updateStatus(String currentTrackName) {
		if (audioCache != null) {
			setStatus(audioCache.getStatus(currentTrackName));
		}

	} 

	/**
	 * Method 'getCurrentFile' 
	 * 
	 * @return String
	 */
	final String getCurrentFile() {
		// Returns the URI of the item at trackIndex, or an empty string when there is no playlist.
		// Every receiver compares broadcast URIs against this value.
		String currentFile = "";
		if (this.playlist != null) {
			AudioItem currentItem = playlist.getItem(trackIndex);
			currentFile = currentItem.getUri();
		}
		
		return currentFile;
	} 

	/**
	 * Method 'updateProgress' 
	 * 
	 */
	final void updateProgress(String file) {
		if (this.audioCache != null) {
			int currentPosition = audioCache.getPosition(file);
			// A stored position of 0 leaves the seek bar alone, so a track never played does not
			// reset what is already shown.
			if (currentPosition > 0 && this.getSeekBar() != null) {
				seekBar.setProgress(currentPosition);
				setCurrentTimeText(TimeFormatter.formatMillis(currentPosition));
			}
		}

	} 

	/**
	 * Method 'updateGotoItem' 
	 * 
	 */
	final void updateGotoItem() {
		if (gotoItem != null) {
			boolean currentVisibility = gotoItem.isVisible();
			boolean newVisibility = false;
			// Example: the service plays track 3 of this playlist while track 1 is on screen, so
			// the item becomes visible; showing track 3 hides it again.
			if (audioService != null && trackIndex != -1) {
				// Show this item if there is another item in the current playlist which is active and different to the track index
				if (isCurrentTrackPlaying()) {
					newVisibility = !(this.playlist != null && this.playlist.getCurrentIndex() == trackIndex);
				} 
			}

			// The menu is invalidated only when the visibility actually changes, which avoids a
			// rebuild on every state broadcast.
			if (currentVisibility != newVisibility) {
				gotoItem.setVisible(newVisibility);
				invalidateOptionsMenu();
			}

		}

	} 

	/**
	 * Method 'setTotalTimeText' 
	 * 
	 * @param text String
	 */
	private void setTotalTimeText(String text) {
		if (this.totalTimeText == null) {
			this.totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		
		if (this.totalTimeText != null) {
			this.totalTimeText.setText(text);
		}
	} 

	/**
	 * Method 'updateMenuItems' 
	 * 
	 */
	final void updateMenuItems() {
		boolean menuChanged = false;
		// Depending on the cache state, different items will be shown in the menu
		
		if (audioCache != null && playlist != null) {
			String currentFile = getCurrentFile();
			AudioItem currentItem = playlist.getItem(trackIndex);
			// The download items apply only to remote items not yet cached; once an item is
			// cached, only delete can show.
			boolean showDownloadOptions = currentItem != null && currentItem.isRemote() && (audioCache.isCached(currentFile) == false);
		
			if (downloadItem != null) {
				boolean currentVisible = downloadItem.isVisible();
				boolean canDownloadFlag = showDownloadOptions && canDownload(currentFile);
				if (currentVisible != canDownloadFlag) {
					downloadItem.setVisible(canDownloadFlag);
					menuChanged = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean currentVisible = cancelDownloadItem.isVisible();
				// Cancel shows here only for DOWNLOADING, whereas onPrepareOptionsMenu also
				// accepts QUEUED.
				boolean isQueuedOrDownloadingFlag = showDownloadOptions && audioCache != null && audioCache.getStatus(currentFile) == CacheState.DOWNLOADING;
				if (currentVisible != isQueuedOrDownloadingFlag) {
					cancelDownloadItem.setVisible(isQueuedOrDownloadingFlag);
					menuChanged = true;
				}
			}

			if (deleteItem != null) {
				boolean currentVisible = deleteItem.isVisible();
				boolean isDownloadedFlag = currentItem != null && currentItem.isRemote() && audioCache.isCached(getCurrentFile());
				if (currentVisible != isDownloadedFlag) {
					deleteItem.setVisible(isDownloadedFlag);
					menuChanged = true;
				}
			}
		
		} else {
			
			// Without a cache or a playlist, every download item is hidden.
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				menuChanged = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				menuChanged = true;
			}
			
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				menuChanged = true;
			}
		}

		// All changes share one invalidateOptionsMenu call.
		if (menuChanged) {
			invalidateOptionsMenu();
		}
	} 

	/**
	 * Method 'setCurrentTimeText' 
	 * 
	 * @param text String
	 */
	final void setCurrentTimeText(String text) {
		if (this.currentTimeText == null) {
			this.currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		
		if (this.currentTimeText != null) {
			this.currentTimeText.setText(text);
		}
		
	} 

	/**
	 * Method 'resetProgress' 
	 * 
	 */
	final void resetProgress() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		
		// Also used when playback stops or when a state broadcast concerns another track.
		setCurrentTimeText("0:00");
	} 

	/**
	 * Method 'updateSeekBar' 
	 * 
	 */
	final void updateSeekBar() {
		// Needs both the seek bar and a bound service. While either is missing nothing changes,
		// the listener and buttons included.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null || audioService == null) { return; } 

		// Check this is the correct active track to update for
		//  * track is in the active playlist
		//  * track index is the current track
		boolean currentTrackActive = ((this.playlist != null && playlist.matches(audioService.getPlaylist())) &&
										audioService.getTrackIndex() == trackIndex);
		
		// Live values from the service are used only when it is prepared and on this track;
		// otherwise the position saved in the cache is shown.
		if (audioService.isPrepared() && currentTrackActive) {
			
			seekBar.setMax(audioService.getDuration());
			
			int currentPosition = audioService.getPosition();
			if (currentPosition > 0) {
				seekBar.setProgress(currentPosition);
				setCurrentTimeText(TimeFormatter.formatMillis(currentPosition));
			} else {
				seekBar.setProgress(0);
				setCurrentTimeText("0:00");
			}

			int totalDuration = audioService.getDuration();
			if (totalDuration > 0) {
				setTotalTimeText(TimeFormatter.formatMillis(totalDuration));
			} else {
				setTotalTimeText("0:00");
			}
			
			if (audioService.isPlaying() == true) {
				// While playing, positionUpdater runs after one second; each call of this method
				// posts it once.
				seekBar.postDelayed(positionUpdater, 1000);
			}
		} else {
			
			AudioItem lastItem = playlist != null ? playlist.getItem(trackIndex) : null;
			if (audioCache != null && lastItem != null) {
				int currentPosition = audioCache.getPosition(lastItem.getUri());
				if (currentPosition > 0) {
					seekBar.setProgress(currentPosition);
					setCurrentTimeText(TimeFormatter.formatMillis(currentPosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			} else {
				seekBar.setProgress(0);
			}
			
		}

		// A new SeekBarListener is attached on each call and replaces the previous one.
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

		// Pause is shown only if the service plays this very track.
		updatePlayPauseButtons(this.audioService.isPlaying() && currentTrackActive);

	} 

	/**
	 * Method 'pauseTimer' 
	 * 
	 */
	final void pauseTimer() {
		// Starts progressTimer, which its field note says runs while playback is paused;
		// startTimer stops it.
		if (progressTimer != null) {
			progressTimer.start();
		}
	} 

	@Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);

        // The screen is closed right after the hook runs.
        finish();
    }
	
	/**
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

    	// Ids 11 to 19 are the ones added in onCreateContextMenu: 11 download and play, 12
    	// download, 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
    	switch (item.getItemId()) {
        case 18:
        	// Rewind
			if (isCurrentTrackPlaying()) {
				// Rewind seeks the service to 0 and stores 0 for the playlist's current item. The
				// seek bar resets only if that item is the one on screen.
				this.audioService.seekTo(0);
				
				if (audioCache != null && playlist != null) {
					AudioItem lastItem = playlist.getCurrentItem();
					if (lastItem != null) {
						audioCache.setPosition(lastItem.getUri(), 0);
					}
				}
				
				if (this.getSeekBar() != null && isCurrentTrackActive()) {
					this.seekBar.setProgress(0);
					this.setCurrentTimeText("0:00");
				}
			}
            break;

        case 14:
        	// Stream forces STREAM mode regardless of the preference.
        	playTrack(PlayMode.STREAM);
            break;

        case 11:
        	// Download and play
			if (audioCache != null) {
				// With a bound cache the download is requested directly with autoplay; without
				// one, the same request goes out as a DOWNLOAD intent with AUTOPLAY true.
				audioCache.download(getCurrentFile(), false, true);
			} else {
        	        	
	        	// Push intent to service
				Intent downloadIntent =
				    new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				
				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
				
				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
				
				startService(downloadIntent);
			}
        	break;

        case 12:
        	// Just download
			if (audioCache != null) {
				audioCache.download(getCurrentFile(), false, false);
			} else {
        	        	
	        	// Push intent to service
				Intent downloadIntent =
				    new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				
				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
				
				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				
				startService(downloadIntent);
			}
        	break;
            
    	case 13:
    		// Cancel download
    		
    		if (audioCache != null) {
    			audioCache.cancelDownload(getCurrentFile());
    		}
    		break;
    		
    	case 15:
            // Play
    		playTrack(playerMode);
            break;
            
    	case 16:
            // Pause
			if (isCurrentTrackActive()) {
				pausePlayback();
			}
            break;
            
    	case 19:
    		// Delete

			if (audioCache != null) {
				audioCache.deleteItem(getCurrentFile());
			} else {
	        	// Push intent to service
				Intent deleteIntent =
				    new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				
				deleteIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
				
				startService(deleteIntent);
			}
    		
    		break;
    		
    	case 17:
            // Stop
			if (isCurrentTrackPlaying()) {
				startService(
					    new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
            break;
            
        default:
            // Other ids go to the superclass, and every id handled here returns true.
            return super.onContextItemSelected(item);
        }
    	
    	return true;
    }

    /**
     * @see com.actionbarsherlock.app.SherlockActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mivorio.dev236075.app249955.R.layout.podcast_episode_podcast4249);
        
        // Set the status text to be grey
        TextView statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
        	try {
        		// A parse failure leaves the default text color.
        		statusText.setTextColor(ColorUtils.parseColor("#bebebe"));
        	} catch (IllegalArgumentException exc) {}
        }

        if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
        }
        
        if (playButton != null) {
        	playButton.setOnClickListener(playClickListener);
	        registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
        	pauseButton.setOnClickListener(pauseClickListener);
	        registerForContextMenu(pauseButton);
        }

        if (this.buttonsView == null) {
        	this.buttonsView = findViewById(R.id.buttons);
        }

        if (this.buttonsView != null) {
        	registerForContextMenu(this.buttonsView);
        }

        if (this.appId == -1) {
        	// The index found here picks the action bar title below.
        	this.appId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4249");
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

        	UiHelper.setupActionBar(actionBar, true, themeHelper.lookup(this, "gallery"));
	        if (this.appId >= 0) {
	    		UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, this.appId));
	        } else {
	        	UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
	        }
        }

        // Set the background of the frosting image
        View backgroundFrostingView = findViewById(R.id.background_frosting);
        if (backgroundFrostingView != null) {
        	// The colour is ARGB with alpha 0x7F, about half of 0xFF, so the frosting is a
        	// half-transparent dark grey.
        	backgroundFrostingView.setBackgroundColor(0x7F333333);
        }
        
        if (savedInstanceState != null) {
        	// Restore the last playing track if the activity stopped and started again
        	trackIndex = savedInstanceState.getInt("Track");
        	if (playlist != null && trackIndex != -1) {
        		showTrack(trackIndex);
        	}
        }
        
        // Check if an index was passed in with the intent to this activity, and if so,
        // show the track at that index.
        
        if (playlist != null && trackIndex == -1) {
        	Intent intent = getIntent();
        	if (intent != null) {
        		int currentPlaylistIndex = intent.getIntExtra("TRACK_INDEX", -1);
        		this.playlist = Podcast4249_PlaylistManager.getCurrentPlaylist();
        		showTrack(currentPlaylistIndex);
        	}
        }
        
        ActivityHooks.onCreate(this);
        
        // The volume keys adjust music volume while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);

    	if (menu != null) {
    		
	    	menu.setHeaderTitle(R.string.audio_context_menu_title);

	    	// Without a cache or a playlist, only the header title is set.
	    	if (this.audioCache == null || this.playlist == null) { return; } 
	    	
			AudioItem item = this.playlist.getItem(trackIndex);
		    
	    	// A remote file not yet cached gets the download, cancel and stream entries according
	    	// to its cache state; any other file gets play, pause and stop.
	    	if (item != null && item.isRemote() && this.audioCache.isCached(getCurrentFile()) == false) {
    		    		
	    		// Depending on the state of the file, different options will appear
	        	if (downloadOptionsEnabled) {
	        		if (canDownload(getCurrentFile())) {
			        	addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
			        	addMenuItem(menu, 12, R.string.audio_context_menu_download);
	        		}
	        	}
	        	
	        	if (isQueuedOrDownloading(getCurrentFile())) {
		        	addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
	        	}
	        	
	        	String file = getCurrentFile();
	        	boolean isStreaming;
	        	if (this.audioCache != null) {
	        		CacheState cacheStatus = audioCache.getStatus(file);
	        		// Stream is added only when the cache state is none of STREAMING, DOWNLOADING,
	        		// DOWNLOADED, PLAYING or PAUSED, for example NONE or CANCELLED.
	        		isStreaming = cacheStatus != CacheState.STREAMING &&
	        						cacheStatus != CacheState.DOWNLOADING &&
	        						cacheStatus != CacheState.DOWNLOADED &&
	        						cacheStatus != CacheState.PLAYING &&
	        						cacheStatus != CacheState.PAUSED;
	        	} else {
	        		isStreaming = false;
	        	}
	        	if (isStreaming) {
		        	addMenuItem(menu, 14, R.string.audio_context_menu_stream);
	        	}

	            if (isCurrentTrackActive() && this.audioService.isPlaying()) {
	            	addMenuItem(menu, 16, R.string.audio_context_menu_pause);
	            }
	            
	            if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
	            	addMenuItem(menu, 17, R.string.audio_context_menu_stop);
	            }
	            
	        } else if (this.audioService != null) {

    			if ((isCurrentTrackActive() == false || audioService.isPlaying() == false)) {
    				addMenuItem(menu, 15, R.string.audio_context_menu_play);
    			} 
    			if (isCurrentTrackActive() && audioService.isPlaying() == true) {
    				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
    			}
    			if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()) == true) {
    				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
    			}

	        } else {

    			// With no service bound, isCurrentTrackActive is false, so the condition is
    			// settled before audioService is read and Play is offered.
    			if ((isCurrentTrackActive() == false || audioService.isPlaying() == false)) {
    				addMenuItem(menu, 15, R.string.audio_context_menu_play);
    			} 

	        }

			// Rewind appears only once the seek bar has moved past 0.
			if (this.seekBar != null && this.seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}
	        
	        // Delete is offered for any cached file, in both branches above.
	        if (this.audioCache.isCached(getCurrentFile())) {
	            addMenuItem(menu, 19, R.string.audio_context_menu_delete);
	        }

    	}

    }

    /**
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            // Dialog id 0 is the about dialog; other ids go to the superclass.
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * @see com.actionbarsherlock.app.SherlockActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater m = getSupportMenuInflater();
        
        m.inflate(R.menu.podcast_episode_options_menu, menu);
        
        // These references let updateMenuItems, updateGotoItem and onPrepareOptionsMenu change
        // visibility later.
        gotoItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        
        if (shareEnabled) {
    		MenuItem shareMenuItem = menu.findItem(R.id.share);
    		if (shareMenuItem != null) {
    			// The share text is built once, from the track on screen when the menu is created.
    			ShareActionProvider actionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
    			if (actionProvider != null) {

    				actionProvider.setShareHistoryFileName("share_history.xml");

    				String shareText = "";
    				String title = this.getTitle().toString();
    				if (this.playlist != null) {
	    				AudioItem item = playlist.getItem(trackIndex);
	    				if (item != null) {
	    					String trackTitle = item.getTitle();
	    					String artist = item.getArtist();
	    					String album = item.getAlbum();
	    					String date = item.getDate();
	    					boolean hasArtist = artist != null && artist.length() > 0;
	    					boolean hasAlbum = album != null && album.length() > 0;
	    					boolean hasDate = date != null && date.length() > 0;
	    					
	    					// Artist, album and date go in parentheses after the title, each only
	    					// when non-empty; a date is added only if DateParser can parse it.
	    					if (hasArtist || hasAlbum || hasDate) {
	    						trackTitle += " (";
	    						if (hasArtist) {
	    							trackTitle += artist;
	    							if (hasAlbum) {
	    								trackTitle += ", " + album;
	    							}
	    							if (hasDate) {
	    								Date dateFromString = DateParser.parse(date);
	    								if (dateFromString != null) {
		    								trackTitle += ", " + DateUtils.formatDateTime(this, dateFromString.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	    								}
	    							}
	    						} else if (hasAlbum) {
	    							trackTitle += album;
	    							if (hasDate) {
	    								Date dateFromString = DateParser.parse(date);
	    								if (dateFromString != null) {
		    								trackTitle += ", " + DateUtils.formatDateTime(this, dateFromString.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	    								}
	    							}
	    						}
	    						if (hasDate) {
    								Date dateFromString = DateParser.parse(date);
    								if (dateFromString != null) {
	    								trackTitle += DateUtils.formatDateTime(this, dateFromString.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
    								}
	    						}
	    						trackTitle += ")";
	    					}
	    					// The item's URI follows the title so the shared text points at the
	    					// episode.
	    					shareText = trackTitle + " " + item.getUri();
	    				}
    				} else {
        				shareText = title;
    				}
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
					actionProvider.setShareIntent(shareIntent);
    			}
    		}
    	} else {
    		// With sharing off, the share item is removed from the menu.
    		menu.removeItem(R.id.share);
    	}
        
        UiHelper.addCommonMenuItems(m, menu, true);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
    	
    	ActivityHooks.onDestroy(this);
    	
        super.onDestroy();

        if (this.backgroundImage != null) {
            // Dropping both drawables frees the background image before the activity goes.
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
        	this.backgroundImage = null;
        }

    }

    /**
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	if (intent != null) {
    		// setIntent makes later getIntent calls, such as the one in onStart, return the new
    		// intent.
    		setIntent(intent);
    		Playlist playlist = Podcast4249_PlaylistManager.getCurrentPlaylist();
    		if (playlist != null) {
    			// A null current playlist keeps the one already held.
    			this.playlist = playlist;
    		}
    		int currentPlaylistIndex = intent.getIntExtra("TRACK_INDEX", -1);
    		if (currentPlaylistIndex != -1) {
    			showTrack(currentPlaylistIndex);
    		}
    	}
    }

    /**
     * @see com.actionbarsherlock.app.SherlockActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.delete:

				if (audioCache != null) {
					audioCache.deleteItem(getCurrentFile());
				} else {
		        	// Push intent to service
					Intent deleteIntent =
					    new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					
					deleteIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
					
					startService(deleteIntent);
				}
    		
                break;

            case R.id.stop:
				if (isCurrentTrackPlaying()) {
					startService(
					    new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}
                break;

            case R.id.rewind:
				if (isCurrentTrackPlaying()) {
					this.audioService.seekTo(0);
					
					if (audioCache != null && playlist != null) {
						AudioItem lastItem = playlist.getCurrentItem();
						if (lastItem != null) {
							audioCache.setPosition(lastItem.getUri(), 0);
						}
					}
					
					if (this.getSeekBar() != null && isCurrentTrackActive()) {
						this.seekBar.setProgress(0);
						this.setCurrentTimeText("0:00");
					}
				}
                break;

            // Jumps to the service's current track. An index of -1 means the playlist has no
            // current track, and a toast says so.
            case R.id.goto_current_track:
            	if (playlist != null) {
                	int currentTrackIndex = playlist.getCurrentIndex();
            		if (currentTrackIndex != -1) {
                    	showTrack(currentTrackIndex);
            		} else {
            			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            		}
            	} else {
        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            	}
                break;

            case R.id.download:
    			if (audioCache != null) {
    				audioCache.download(getCurrentFile(), false, false);
    			} else {
    	        	
    	        	// Push intent to service
    				Intent downloadIntent =
    				    new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    				
    				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
    				
    				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
    				
    				startService(downloadIntent);
    			}
            	break;
        		
            case R.id.cancel_download:
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentFile());
				}
            	break;
            	
            default:
				// Items UiHelper does not handle go to the superclass.
				if (UiHelper.handleMenuItem(this, item) == false) {
			        return super.onOptionsItemSelected(item);
				}
                break;
        }
        return true;
    }

    /**
     * @see com.actionbarsherlock.app.SherlockActivity#onPause()
     */
    @Override
    protected void onPause() {
    	ActivityHooks.onPause(this);
        super.onPause();
    }

    /**
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * @see com.actionbarsherlock.app.SherlockActivity#onPrepareOptionsMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (this.gotoItem != null) {
        	if (playlist != null && audioService != null) {
	        	boolean playing = playlist.matches(audioService.getPlaylist());
	        	int currentTrackIndex = playlist.getCurrentIndex();
	        	// Goto is visible when the service plays this playlist and its current index is
	        	// set and differs from the shown one.
	        	gotoItem.setVisible(playing && (currentTrackIndex != -1) && (currentTrackIndex != trackIndex));
        	} else {
        		gotoItem.setVisible(false);
        	}
        }
        
        // Recomputed on every menu preparation, unlike updateMenuItems, which changes only what
        // differs.
        if (downloadOptionsEnabled && this.audioCache != null && this.playlist != null) {
        	// Depending on the state of the file, different options will appear
        	String file = getCurrentFile();
        	AudioItem item = playlist.getItem(trackIndex);
        	boolean showDownloadOptions = item != null && item.isRemote() && (audioCache.isCached(file) == false);
			
			if (downloadItem != null) {
				downloadItem.setVisible(showDownloadOptions && canDownload(file));
			}
			
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(showDownloadOptions && isQueuedOrDownloading(file));
			}
			
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && audioCache.isCached(getCurrentFile()));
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

    /**
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * @see com.actionbarsherlock.app.SherlockActivity#onResume()
     */
	@Override
	protected void onResume() {
		super.onResume();
	    ActivityHooks.onResume(this);
	}

    /**
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

    /**
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back under the same key.
        outState.putInt("Track", trackIndex);
    }

	/**
     * @see com.actionbarsherlock.app.SherlockActivity#onStart()
     */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		// When no playlist is held yet, it comes from the playlist manager.
		if (this.playlist == null) {
        	this.playlist = Podcast4249_PlaylistManager.getCurrentPlaylist();
    		this.playlist = Podcast4249_PlaylistManager.getCurrentPlaylist();
		}
		if (this.playlist != null) {
	        // A known trackIndex wins. Otherwise the TRACK_INDEX extra of the launching intent
	        // picks the track, and -1 shows nothing.
	        if (trackIndex != -1) {
	    		showTrack(trackIndex);
	    	} else {
		    	Intent intent = getIntent();
		    	if (intent != null) {
		    		int currentPlaylistIndex = intent.getIntExtra("TRACK_INDEX", -1);
		    		if (currentPlaylistIndex != -1) {
		    			showTrack(currentPlaylistIndex);
		    		}
		    	}
		    }
		}
		playerMode = PodcastPreferences.getDefaultPlayMode(this);
		// Bind to the audio service and the file cache service
	    
	    if (this.serviceBound == false && this.serviceBinding == false) {
	        // The START action binds without playing anything; the flags block a second bind while
	        // one is pending or live.
	        this.serviceBinding = true;
	        Intent startPlayIntent =
	            new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, getApplicationContext(), AudioService.class);
	        startPlayIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
	        bindService(startPlayIntent, this.audioServiceConnection, BIND_AUTO_CREATE);
	    }

	    if (this.cacheBindingActive == false && this.cacheBinding == false) {
	    	this.cacheBinding = true;
	        Intent startCacheIntent =
	            new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
	        bindService(startCacheIntent, this.cacheServiceConnection, BIND_AUTO_CREATE);
	    }

	    // Receivers are created only when null, and onStop unregisters and nulls them, so each
	    // start registers them once.
	    if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	
	        this.audioServiceReceiver = new Podcast4249_Episode$AudioServiceReceiver(this);
	        if (this.audioServiceReceiver != null) {
	        	this.registerReceiver(this.audioServiceReceiver, filter);
	        }
	    }
	    
	    if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
			
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	
	        this.fileDownloaderReceiver = new Podcast4249_Episode$FileDownloaderReceiver(this);
	        if (this.fileDownloaderReceiver != null) {
	        	this.registerReceiver(this.fileDownloaderReceiver, filter);
	        }
	
	    }
	    
	    if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");

	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	
	        this.audioCacheReceiver = new Podcast4249_Episode$AudioCacheServiceReceiver(this);
	        if (this.audioCacheReceiver != null) {
	        	this.registerReceiver(this.audioCacheReceiver, filter);
	        }
	    }
	    
	    // Update the seek bar state
	    updateSeekBar();
	}

	/**
     * @see com.actionbarsherlock.app.SherlockActivity#onStop()
     */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (this.audioCache != null) {
			// The cache is saved before its unbind below sets audioCache to null. Without a
			// binding, the save goes through a SAVE_CACHE intent with the same file name.
			audioCache.saveCache("Podcast4249_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4249_cache.dat");
			startService(intent);
		}
		
		// The flags are reset here because unbindService does not call onServiceDisconnected.
		if (this.serviceBound) {
			unbindService(this.audioServiceConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
			this.audioService = null;
		}

		if (this.cacheBindingActive) {
			unbindService(this.cacheServiceConnection);
			this.cacheBindingActive = false;
			this.cacheBinding = false;
			this.audioCache = null;
		}

		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (fileDownloaderReceiver != null) {
			this.unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		
		if (audioCacheReceiver != null) {
			this.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		
		// Dropped so the next start looks the views up again.
		statusText = null;
		seekBar = null;
		
		ActivityHooks.onStop(this);
		
	}

	/**
	 * Private field 'audioServiceConnection' of type 'ServiceConnection' 
	 * <p/>
	 * Service connection for the audio service 
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this); 
	
	/**
	 * Private field 'cacheServiceConnection' of type 'ServiceConnection' 
	 * <p/>
	 * Service connection for the audio cache service 
	 */
	private ServiceConnection cacheServiceConnection = new AudioCacheConnection(this); 
	
	/**
	 * Private field 'progressTimer' of type 'RepeatingTask' 
	 * <p/>
	 * Started while playback is paused, stopped otherwise 
	 */
	private RepeatingTask progressTimer = new RepeatingTask(new TickerCallback(this)); 
	
	/**
	 * Field 'handler' of type 'Handler' 
	 * <p/>
	 * Handler used to post runnable messages 
	 */
	final Handler handler = new Handler(); 
	
	/**
	 * updateSeekBar posts it on the seek bar one second ahead while playing.
	 */
	Runnable positionUpdater = new EpisodePositionUpdater(this); 
	
	private PlayClickListener playClickListener = new PlayClickListener(this);
	
	/**
	 * updatePlayPauseButtons swaps these listeners on the buttons area, and onCreate attaches them
	 * to the two buttons.
	 */
	private PauseClickListener4 pauseClickListener = new PauseClickListener4(this);
	
	/**
	 * Method 'startTimer' 
	 * 
	 */
	final void startTimer() {
		// Does nothing until currentTimeText has been looked up, for example by
		// setCurrentTimeText; then it stops progressTimer and shows the current time.
		if (progressTimer != null && currentTimeText != null) {
			progressTimer.stop();
			currentTimeText.setVisibility(TextView.VISIBLE);
		}

	} 
	
	public void onAudioServiceConnected(AudioService service) {
		// The fields are set before updateSeekBar so it can read the service.
		this.audioService = service;
		this.serviceBound = true;
		this.serviceBinding = false;
		updateSeekBar();
		if (this.playlist != null) {
			Playlist servicePlaylist = service.getPlaylist();
			// If the service holds a matching non-empty playlist, its instance is adopted so both
			// share the current index and state. Otherwise this screen's playlist is pushed only
			// while the service is not preparing, playing or paused, so another playlist's
			// playback is not cut off.
			if (servicePlaylist != null && servicePlaylist.size() != 0 && this.playlist.matches(servicePlaylist)) {
				this.playlist = servicePlaylist;
			} else if (servicePlaylist == null || servicePlaylist.size() == 0 || (servicePlaylist.getState() != PlaybackState.Preparing
					&& servicePlaylist.getState() != PlaybackState.Playing && servicePlaylist.getState() != PlaybackState.Paused)) {
				service.setPlaylist(this.playlist);
				service.refresh();
			}
			// The goto item depends on the service, so the menu is rebuilt.
			invalidateOptionsMenu();
		}
	}

	public void onAudioServiceDisconnected() {
		this.serviceBound = false;
		this.serviceBinding = false;
		this.audioService = null;
	}

	public void onAudioCacheConnected(AudioCacheService service) {
		this.audioCache = service;
		this.cacheBindingActive = true;
		this.cacheBinding = false;
		// Selects this screen's cache file, the same name onStop saves.
		service.switchCache("Podcast4249_cache.dat");
		if (this.playlist != null) {
			AudioItem item = this.playlist.getItem(trackIndex);
			if (item != null) {
				updateStatus(item.getUri());
				// The cached position is applied only when the service is not on this track, so a
				// live position is never overwritten.
				if (!(this.audioService != null && this.playlist.matches(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == trackIndex)) {
					updateProgress(item.getUri());
				}
			}
			// Menu items are refreshed now that cache states can be read.
			updateMenuItems();
		}
	}

	public void onAudioCacheDisconnected() {
		this.cacheBindingActive = false;
		this.cacheBinding = false;
		// With audioCache null, later code falls back to service intents or skips cache work.
		this.audioCache = null;
	}

	static void hideDownloadProgress(Podcast4249_Episode episode) {
		// Does the same lazy lookup and hide that the receivers do inline.
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setVisibility(ProgressBar.GONE);
		}
	} 
}
