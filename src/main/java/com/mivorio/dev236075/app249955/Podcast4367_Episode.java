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

/**
 * Screen for one track of the current playlist. It binds AudioService and AudioCacheService and
 * registers three receivers in onStart, then saves the cache and releases all of them in onStop.
 * View fields are looked up lazily and may be null.
 */
public class Podcast4367_Episode extends SherlockActivity {
	/** The navigation theme helper. */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/** Enables caching of online audio files. */
	private static boolean cacheEnabled = true;
	
	/** Specifies the label for the app in the action bar. */
	int appNameId = -1;

	/** Specifies the {@link Playlist} that is shown. */
	Playlist playlist;
	
	/** Specifies the current track. */
	int currentTrackIndex = -1;

	/** Specifies whether the share menu is enabled. */
	private boolean shareEnabled = false;

	/** Goto the current track menu item. */
	private MenuItem gotoCurrentTrackItem;

	/** Download menu item. */
	private MenuItem downloadItem;

	/** Cancel download menu item. */
	private MenuItem cancelDownloadItem;

	/** Delete menu item. */
	private MenuItem deleteItem;

	/** Download progress bar. */
	ProgressBar downloadProgress;

	/** Specifies the time bar. */
	SeekBar seekBar;

	/** Indicates the current time. */
	TextView currentTimeText;

	/** Indicates the total time. */
	private TextView totalTimeText;

	/** Indicates the status. */
	private TextView statusText;
	
	/** Background image view. */
	private ImageView backgroundImage;

	/** Button to start playback. */
	private ImageButton playButton;

	/** Button pause playback. */
	private ImageButton pauseButton;

	/** Specifies the current playback mode. */
	PlayMode playMode = PlayMode.STREAM;

	/** Container of the play and pause buttons. */
	private View buttonsView;

	/** Custom handler used to update the UI asynchronously. */
	final Handler handler = new Handler();

	/** Handles clicks on the play buttons. */
	private ActionClickListener3 playClickListener = new ActionClickListener3(this);

	/** Handles clicks on the pause button. */
	private PlayButtonListener3 pauseClickListener = new PlayButtonListener3(this);

	/** Indicates whether the audio service has been bound. */
	boolean audioServiceBound;

	/** Indicates whether {@link #audioService} is being bound. */
	private boolean audioServiceBinding;

	/** Specifies the audio service. */
	AudioService audioService;

	/** Handles {@link AudioService} connections. */
	private ServiceConnection audioConnection = new EpisodeServiceConnection9(this);

	/** Receives broadcasts from the audio service. */
	private Podcast4367_Episode$AudioServiceReceiver audioServiceReceiver;

	/** Receives events from the file downloader. */
	private Podcast4367_Episode$FileDownloaderReceiver fileDownloaderReceiver;

	/** Indicates whether the audio cache service has been bound. */
	boolean cacheServiceBound;

	/** Indicates whether {@link #audioCacheService} is being bound. */
	private boolean cacheServiceBinding;

	boolean cacheStarted;
	
	/** Specifies the audio cache service. */
	AudioCacheService audioCacheService;

	/** Handles {@link AudioCacheService} connections. */
	private ServiceConnection cacheConnection = new CacheServiceConnection10(this);

	/** Receives events from the {@link AudioCacheService}. */
	private Podcast4367_Episode$AudioCacheServiceReceiver cacheReceiver;

	/** Repeating task that is started when paused and stopped when playing. */
	private RepeatingTask positionTimer = new RepeatingTask(new ProgressVisibilityBlinker(this));

	/** Updates the seek bar while playing. */
	Runnable progressUpdater = new ProgressUpdater11(this);

	/**
	 * Gets the time bar control.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	/**
	 * If there is a current status, returns it. If there is no current state,
	 * returns the passed state.
	 */
	final CacheState statusOr(String uri, CacheState status) {
		// A missing cache service counts as NONE, and NONE means "no opinion".
		CacheState currentStatus = CacheState.NONE;
		if (audioCacheService != null) {
			currentStatus = audioCacheService.getStatus(uri);
		}

		// For example, a cache status of STREAMING wins over a passed PLAYING, while NONE returns
		// PLAYING.
		return (currentStatus == CacheState.NONE) ? status : currentStatus;
	}

	/**
	 * Displays the current audio item represented by this view.
	 * 
	 * @param trackIndex
	 *            Indicates the track to display.
	 */
	final void loadTrack(int trackIndex) {
		// Returning here, before currentTrackIndex is assigned, keeps the previously shown index
		// when there is no playlist or no item at trackIndex.
		if (playlist == null) return;
		
		// Get the audio item.
		AudioItem item = playlist.getItem(trackIndex);
		if (item == null) return;
			
		// Set the track index.
		currentTrackIndex = trackIndex;
		String title = item.getTitle();
		
		String description = item.getDescription();
		String date = "";
		String itemDate = item.getDate();
		if ((itemDate != null) && (itemDate.length() > 0)) {
			// The date is shown relative to now at minute resolution. A date that does not parse
			// is shown as its raw text.
			java.util.Date parsedDate = DateParser.parse(itemDate);
			java.util.Date today = new java.util.Date();
			if (parsedDate != null) {
				date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), today.getTime(),
						DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			}
			else {
				date = item.getDate();
			}
		}

		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(title);
		}
		
		TextView trackText = (TextView) findViewById(R.id.track_text);
		if ((currentTrackIndex != -1) && (playlist != null)) {
			// The display is 1-based: index 0 in a 5-item playlist shows as "1 of 5".
			String trackDescription = getString(R.string.x_of_y,
					currentTrackIndex + 1, playlist.size());
			if (trackText != null) {
				trackText.setText(trackDescription);
				trackText.setVisibility(View.VISIBLE);
			}
		} else if (trackText != null) {
			trackText.setVisibility(View.GONE);
		}

		TextView dateText = (TextView) findViewById(R.id.date_text);
		if ((date != null) && (date.length() > 0)) {
			if (dateText != null) {
				dateText.setText(date);
				dateText.setVisibility(View.VISIBLE);
			}
		} else if (dateText != null) {
			dateText.setVisibility(View.GONE);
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
			if (artistHeading != null) {
				artistHeading.setVisibility(View.GONE);
			}

			if (artistLine != null) {
				artistLine.setVisibility(View.GONE);
			}

			if (artistText != null) {
				artistText.setVisibility(View.GONE);
			}
		}
		
		// Set initial status.
		refreshStatus(item.getUri());
		updateCachedProgress(item.getUri());

		// Set the total time.
		if (item.getDuration() > 0) {
			setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
			if (getSeekBar() != null) {
				// The item duration is in seconds and the seek bar runs in milliseconds. For
				// example, 754 s gives a max of 754000. With no duration the previous max is kept.
				seekBar.setMax(item.getDuration() * 1000);
			}
		}
		
		updateGotoItem();
		updateMenuVisibility();

		// This mirrors the STATE_CHANGED handling in AudioServiceReceiver, so a freshly loaded
		// track matches the service's current state.
		if (audioService != null) {
			updatePlayButtons(audioService.isPlaying());
			PlaybackState currentState = audioService.getPlaybackState();
			if (currentState == PlaybackState.Playing) {
				updateSeekBar();
				startTimer();
				setStatus(statusOr(getCurrentUri(), CacheState.PLAYING));
			} else if (currentState == PlaybackState.Paused) {
				pauseTimer();
				setStatus(CacheState.PAUSED);
			} else if (currentState == PlaybackState.Stopped) {
				resetProgress();
				startTimer();
				setStatus(statusOr(getCurrentUri(), CacheState.STOPPED));
			} else if (currentState == PlaybackState.Preparing) {
				startTimer();
				if (playlist != null) {
					AudioItem playingItem = playlist.getItem(currentTrackIndex);
					if ((playingItem != null) && playingItem.isDownloadable()) {
						if ((audioCacheService == null)
								|| !audioCacheService.isCached(playingItem.getUri())) {
							// Not loading or cached, display status.
							showStatus(getString(R.string.buffering));
						}
					}
				}
			}
		}
		
		String category = "Podcast (" + UiHelper.getActivityTitle(this, appNameId) + ")";
	}

	/**
	 * Starts the player service.
	 */
	void startPlayerService(Intent intent) {
		// startService makes the service a started service, so it keeps running after onStop
		// unbinds. When already bound, the seek bar is refreshed here directly.
		startService(intent);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	/**
	 * Adds a menu item to the context menu if the item ID is not already present.
	 * @param menu The menu.
	 * @param itemId The item ID.
	 * @param titleId The title ID.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int titleId) {
	    // The same item ID can be reached from more than one branch of onCreateContextMenu. This
	    // check keeps each ID in the menu at most once.
	    if (menu.findItem(itemId) == null) {
	        menu.add(0, itemId, 0, titleId);
	    }
	}
	
	/**
	 * Updates the visibility of the buttons.
	 */
	final void updatePlayButtons(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			// Exactly one of play and pause is visible, and tapping the container toggles to the
			// other action.
			buttonsView.setOnClickListener((isPlaying) ? pauseClickListener
					: playClickListener);
		}

		if (playButton != null) {
			playButton.setVisibility((isPlaying) ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility((isPlaying) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Sets the status based on cache state.
	 */
	final void setStatus(CacheState status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			// STOPPED and READY deliberately leave the status line blank.
			if ((status == CacheState.STOPPED) || (status == CacheState.READY)) {
				// Don't show status when stopped or ready.
				statusText.setText("");
			} else {
				// Show status.
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Plays through the audio service.
	 */
	final void play(PlayMode playMode) {	
		if (playlist == null) return;
			
		if (!playlist.isValidIndex(currentTrackIndex)) return;
		
		// The service receives the playlist, a reset and auto-advance before any play intent is
		// built, so the intent's TRACK_INDEX refers to this playlist.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);
		}
		
		AudioItem item = playlist.getItem(currentTrackIndex);
		if (item == null) return;
		
		// Branch order: local or unavailable items play directly. Otherwise, a cacheable,
		// non-external item plays from the cache if loaded, streams in STREAM mode, or else
		// downloads and plays. Any other item does nothing.
		if (item.isLocal() || item.isUnavailable()) {
			// Play local or unavailable files.
			Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null,
					getApplicationContext(), AudioService.class);
			playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
					currentTrackIndex);
			// This is the same player type value that AudioServiceReceiver requires before it
			// reacts to STATE_CHANGED.
			playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			// The seek bar progress in milliseconds becomes the start position. When the cache
			// service is bound, it is also recorded through setPosition so the service holds the playhead.
			int seekTo = getSeekPosition();
			playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
			if (audioCacheService != null) {
				audioCacheService.setPosition(item.getUri(), seekTo);
			}
			setStatus(CacheState.PLAYING);
			startPlayerService(playIntent);
		} else if (!item.isExternal() && (item.isDownloadable())) {
			// Determine action.
			if (audioCacheService != null) {
				if (audioCacheService.isCached(item.getUri())) {
					// Buffer then play cached file, or continue with download.
					Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY",
							null, getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
							currentTrackIndex);
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekPosition();
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
					audioCacheService.setPosition(item.getUri(), seekTo);
					// Replaying a track that is currently streaming is labelled STREAMING, and
					// every other case is labelled PLAYING.
					if ((audioService != null)
							&& isCurrentFile(audioService
									.getCurrentItem().getUri())
							&& audioService.isStreaming()) {
						// Streaming. Indicate that this would stop streaming.
						setStatus(CacheState.STREAMING);
					} else {
						// Cached. Indicate play.
						setStatus(CacheState.PLAYING);
					}
					startPlayerService(playIntent);
				} else if (playMode == PlayMode.STREAM) {
					// Stream (without purging downloaded file).
					Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY",
							null, getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
							currentTrackIndex);
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekPosition();
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
					audioCacheService.setPosition(item.getUri(), seekTo);
					if ((audioService != null)
							&& isCurrentFile(audioService
									.getCurrentItem().getUri())
							&& audioService.isPlayingLocal()) {
						// Cached. Indicate play.
						setStatus(CacheState.PLAYING);
					} else {
						// Streaming. Indicate that this would stop streaming.
						setStatus(CacheState.STREAMING);
					}
					startPlayerService(playIntent);
				} else if (canDownload(item.getUri())) {
					// Download and play.
					String uri = item.getUri();
					// An empty URI is skipped without any message. Storage is checked before the
					// cache service is asked to download.
					if ((uri != null) && (uri.length() > 0)) {
						if (StorageUtils.isExternalStorageAvailable()) {
							audioCacheService.setPosition(item.getUri(), getSeekPosition());
							// The third argument matches the AUTOPLAY extra that the intent
							// fallbacks send (true here, for download-and-play).
							if (!audioCacheService.download(uri, false, true)) {
								Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
							}
						}
						else {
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
	 * This is false without a cache service, and false while the item is QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING. Any other status allows a download.
	 */
	private boolean canDownload(String uri) {
		boolean result = false;
		
		if (audioCacheService != null) {
			CacheState status = audioCacheService.getStatus(uri);
			if ((status != CacheState.QUEUED)
					&& (status != CacheState.DOWNLOADING)
					&& (status != CacheState.DOWNLOADED)
					&& (status != CacheState.PLAYING)) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Indicates whether the audio service is playing something that is in the
	 * playlist.
	 */
	private boolean isPlayingPlaylist() {
		// This checks only that the playing item belongs to the playlist, not that it is the shown
		// track.
		boolean result = false;
		if ((audioService != null)
				&& (playlist != null)
				&& (playlist.contains(audioService
						.getCurrentItem()))) {
			result = true;
		}

		return result;
	}

	/**
	 * Indicates whether the audio cache is queued to download the current item.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		boolean result = false;

		if (audioCacheService != null) {
			CacheState status = audioCacheService.getStatus(uri);
			if ((status == CacheState.QUEUED)
					|| (status == CacheState.DOWNLOADING)) {
				result = true;
			}
		}

		return result;
	}
	
	/**
	 * Indicates whether the audio service is playing the current track.
	 */
	private boolean isPlayingCurrentTrack() {
		// Unlike isPlayingPlaylist, this also requires the service's index to equal the shown
		// track index.
		boolean result = false;
		if ((audioService != null)
				&& (playlist != null)
				&& (playlist.contains(audioService
						.getCurrentItem()))
				&& (audioService.getTrackIndex() == currentTrackIndex)) {
			result = true;
		}

		return result;
	}

	/**
	 * Indicates whether the current track matches the passed URI.
	 */
	final boolean isCurrentFile(String uri) {
		// A null or empty URI never matches, even though getCurrentUri returns "" when there is no
		// playlist.
		return ((uri != null) && (uri.length() > 0) && uri
				.equals(getCurrentUri()));
	}

	/**
	 * Pauses playback due to user action.
	 */
	final void pausePlayback() {
		// Pause the current track.
		if ((audioService != null)
				&& (playlist != null)
				&& (playlist.contains(audioService.getCurrentItem()))
				&& (audioService.getTrackIndex() == currentTrackIndex)) {
			// Preemptively pause the playback state so the time displays
			// correctly.
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentUri(),
						CacheState.PAUSED);
			}

			// Pause the audio service.
			Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null,
					getApplicationContext(), AudioService.class);
			startService(playIntent);
		}
	}

	/**
	 * Displays the passed status.
	 */
	final void showStatus(String status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(status);
		}
	}

	/**
	 * Gets the current seek position.
	 */
	private int getSeekPosition() {
		// The value is in milliseconds, or 0 when the seek bar is not found.
		return (getSeekBar() != null) ? seekBar.getProgress() : 0;
	}

	/**
	 * Updates the status from the audio cache.
	 */
	final void refreshStatus(String uri) {
		if (audioCacheService != null) {
			setStatus(audioCacheService.getStatus(uri));
		}
	}

	/**
	 * Gets the current track URI, or the empty string if no current track.
	 */
	final String getCurrentUri() {
		// The result is the empty string only when there is no playlist.
		return (playlist != null) ? playlist.getItem(currentTrackIndex).getUri() : "";
	}

	/**
	 * Updates the cached progress from the audio cache.
	 */
	final void updateCachedProgress(String uri) {
		if (audioCacheService != null) {
			// getPosition supplies the stored playhead in milliseconds. A value of zero or less
			// leaves the seek bar untouched.
			int cachedPosition = audioCacheService.getPosition(uri);
			if ((cachedPosition > 0) && (getSeekBar() != null)) {
				seekBar.setProgress(cachedPosition);
				setCurrentTime(TimeFormatter.formatMillis(cachedPosition));
			}
		}
	}

	/**
	 * Updates the goto current item.
	 */
	final void updateGotoItem() {
		if (gotoCurrentTrackItem != null) {
			boolean isVisible = gotoCurrentTrackItem.isVisible();
			// The item is visible only when the service is bound, a track is shown, the service
			// plays something from this playlist, and the playlist's current index differs from
			// the shown track.
			boolean shouldBeVisible = (audioService != null)
					&& (currentTrackIndex != -1)
					&& isPlayingPlaylist()
					&& ((playlist == null) || (playlist
							.getCurrentIndex() != currentTrackIndex));
			if (isVisible != shouldBeVisible) {
				gotoCurrentTrackItem.setVisible(shouldBeVisible);
				// The menu is rebuilt only when the visibility actually changes.
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Sets the total time.
	 */
	private void setTotalTime(String time) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeText != null) {
			totalTimeText.setText(time);
		}
	}

	/**
	 * Updates the visibility of the download, cancel download and delete menu options.
	 */
	final void updateMenuVisibility() {
		// Invalidation happens only on a real change. This method runs on every download progress
		// broadcast, so rebuilding every time would be wasteful.
		boolean invalidate = false;
		if ((audioCacheService == null) || (playlist == null)) {
			if ((downloadItem != null) && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidate = true;
			}

			if ((cancelDownloadItem != null) && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidate = true;
			}
			
			if ((deleteItem != null) && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidate = true;
			}
		}
		else {
			String uri = getCurrentUri();
			AudioItem currentItem = playlist.getItem(currentTrackIndex);
			// This is false while the item is loaded in the cache, which hides Download for items
			// already cached.
			boolean canCache = (currentItem != null) && (currentItem.isDownloadable()) && !audioCacheService.isCached(uri);
			if (downloadItem != null) {
				boolean isVisible = downloadItem.isVisible();
				boolean shouldBeVisible = (canCache && canDownload(uri));
				if (isVisible != shouldBeVisible) {
					downloadItem.setVisible(shouldBeVisible);
					invalidate = true;
				}
			}
			
			if (cancelDownloadItem != null) {
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = (canCache
						&& (audioCacheService != null)
						&& (audioCacheService
								.getStatus(uri) == CacheState.DOWNLOADING));
				if (isVisible != shouldBeVisible) {
					cancelDownloadItem.setVisible(shouldBeVisible);
					invalidate = true;
				}
			}
			
			if (deleteItem != null) {
				// Delete item is visible if there is a current item and the URI is loaded in the cache service.
				boolean isVisible = deleteItem.isVisible();
				boolean shouldBeVisible = ((currentItem != null) && (currentItem.isDownloadable()) && audioCacheService.isCached(getCurrentUri()));
				if (isVisible != shouldBeVisible) {
					deleteItem.setVisible(shouldBeVisible);
					invalidate = true;
				}
			}			
		}
		
		if (invalidate) {
			invalidateOptionsMenu();
		}
	}

	/**
	 * Sets the current time.
	 */
	final void setCurrentTime(String time) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
	}

	/**
	 * Resets the time bar and current time.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Updates the time bar.
	 */
	final void updateSeekBar() {
		// Unlike getSeekBar, this always looks the view up again.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if ((seekBar != null) && (audioService != null)) {
			boolean isPlayingPlaylist = (playlist != null)
					&& (playlist.contains(audioService
							.getCurrentItem()));
			boolean isPlayingCurrent = isPlayingPlaylist
					&& (audioService.getTrackIndex() == currentTrackIndex);
			// Live progress is used only when the service is prepared and playing this exact
			// track. Otherwise the stored cache playhead is shown.
			if (audioService.isPrepared() && isPlayingCurrent) {
				// Get the current duration.
				seekBar.setMax(audioService.getDuration());

				// Set the current time.
				int currentPosition = audioService.getPosition();
				if (currentPosition > 0) {
					seekBar.setProgress(currentPosition);
					setCurrentTime(TimeFormatter.formatMillis(currentPosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				// Set the total time.
				int totalTime = audioService.getDuration();
				if (totalTime > 0) {
					setTotalTime(TimeFormatter.formatMillis(totalTime));
				} else {
					setTotalTime("0:00");
				}

				if (audioService.isPlaying()) {
					// progressUpdater is posted once per call, one second ahead, and only while
					// playing.
					seekBar.postDelayed(progressUpdater, 1000L);
				}
			} else {
				// Show the cache progress.
				AudioItem item = null;
				if (playlist != null) {
					item = playlist.getItem(currentTrackIndex);
				}
				if ((audioCacheService != null) && (item != null)) {
					int cachedProgress = audioCacheService.getPosition(item
							.getUri());
					if (cachedProgress > 0) {
						seekBar.setProgress(cachedProgress);
						setCurrentTime(TimeFormatter.formatMillis(cachedProgress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}

			// A new listener replaces the old one on every call.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener4(
					this));

			// Pause is shown only when the service is playing this track, not just any track.
			updatePlayButtons((audioService.isPlaying() && isPlayingCurrent));
		}
	}

	/**
	 * Starts the repeating task while playback is paused.
	 */
	final void pauseTimer() {
		// The names are inverted: pauseTimer starts the repeating task (see positionTimer), and
		// startTimer stops it.
		if (positionTimer != null) {
			positionTimer.start();
		}
	}

	/**
	 * Stops the repeating task and shows the current time.
	 */
	final void startTimer() {
		// This does nothing until currentTimeText has been looked up by setCurrentTime. Once the
		// task stops, the current time is forced visible so it is not left in whatever visibility
		// the task last set.
		if ((positionTimer != null) && (currentTimeText != null)) {
			positionTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */	
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		String uri = "";
		Intent cacheIntent;
		Intent downloadIntent;

		switch (item.getItemId()) {
		// IDs 11 to 19 are the items added in onCreateContextMenu.
		case 11:
			// Download and play.
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUri(), false, true);
			} else {
				// Download the file with an intent.
				uri = getCurrentUri();
				// Without a bound cache service, the download is requested by intent. AUTOPLAY
				// carries the same flag that is passed to download().
				downloadIntent = new Intent(
						"com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", uri);
				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
				startService(downloadIntent);
			}
			break;
		case 12:
			// Download.
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUri(), false,
						false);
			} else {
				// Download the file with an intent.
				uri = getCurrentUri();
				downloadIntent = new Intent(
						"com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", uri);
				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			break;
		case 13:
			// Cancel download.
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUri());
			}
			break;
		case 14:
			// Stream.
			play(PlayMode.STREAM);
			break;
		case 15:
			// Play the file.
			play(playMode);
			break;
		case 16:
			// Pause.
			if (isPlayingCurrentTrack()) {
				pausePlayback();
			}
			break;
		case 17:
			// Stop.
			if (isPlayingPlaylist()) {
				cacheIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(cacheIntent);
			}
			break;
		case 18:
			// Rewind.
			if (isPlayingPlaylist()) {
				// The service seeks to zero, and the stored position is reset for the playlist's
				// current item.
				audioService.seekTo(0);
				if (audioCacheService != null) {
					if (playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCacheService.setPosition(currentItem.getUri(), 0);
						}
					}
				}

				if (getSeekBar() != null) {
					// The on-screen progress resets only when the shown track is the one playing.
					if (isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			break;
		case 19:
			// Tell the cache service to delete the current item.
			if (audioCacheService != null) {
				audioCacheService.deleteItem(getCurrentUri());
			} else {
				// Tell the cache service to delete the current item.
				uri = getCurrentUri();
				cacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				cacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", uri);
				startService(cacheIntent);
			}
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}

		return result;
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.podcast_episode_podcast4367);
		
		TextView statusView = (TextView) findViewById(R.id.status_text);
		if (statusView != null) {
			try {
				// A color that fails to parse is ignored, and the status keeps its layout color.
				statusView.setTextColor(ColorUtils.parseColor("#bebebe"));
			}
			catch (IllegalArgumentException e) {
				
			}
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

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		
		// The name ID is looked up only once per instance.
		if (appNameId == -1) {
			appNameId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4367");
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true, themeHelper.lookup(this, "gallery"));
			
			if (appNameId >= 0) {
				UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, appNameId));
			} else {
				UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
		}
		
		// Add tint behind background image.
		View backgroundFrost = findViewById(R.id.background_frosting);
		if (backgroundFrost != null) {
			// ARGB: alpha 0x7F (127 of 255, about half opaque) over dark grey.
			backgroundFrost.setBackgroundColor(0x7F333333);	
		}
		
		// Load the playlist information.
		if (savedInstanceState != null) {
			// playlist is not yet assigned during onCreate, so the restored index takes effect
			// through loadTrack in onStart.
			currentTrackIndex = savedInstanceState.getInt("Track");
			if ((playlist != null) && (currentTrackIndex != -1)) {
				loadTrack(currentTrackIndex);
			}
		}

		if ((playlist != null) && (currentTrackIndex == -1)) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast4367_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackIndex);
		    }
		}

		ActivityHooks.onCreate(this);
		
		// Initialize the volume control.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */		
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Without a bound cache service or a playlist, the menu shows only its header.
			if ((audioCacheService != null) && (playlist != null)) {
				AudioItem item = playlist.getItem(currentTrackIndex);
				// Items that cannot be cached, or are already loaded in the cache, get play, pause
				// and stop. Other items get the download and stream choices.
				if ((item == null)
						|| !item.isDownloadable()
						|| audioCacheService
								.isCached(getCurrentUri())) {
					// Item not cacheable or is loading into cache.
					if (audioService != null) {
						if (!isPlayingCurrentTrack()
								|| !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}

						if (isPlayingCurrentTrack() && audioService.isPlaying()) {
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}

						if (isPlayingCurrentTrack()
								&& (audioService.isPlaying() || audioService
										.isPaused())) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
					} else {
						if (!isPlayingCurrentTrack()
								|| !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
					}
				} else {
					// Determine action.
					if (cacheEnabled && canDownload(getCurrentUri())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}

					if (isQueuedOrDownloading(getCurrentUri())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					
					// Stream if not already downloaded or streaming.
					String uri = getCurrentUri();
					CacheState status;
					// status is assigned inside the condition. Short-circuiting guarantees it is
					// read only after assignment.
					boolean shouldStream = (audioCacheService != null)
						&& ((status = audioCacheService.getStatus(uri)) != CacheState.STREAMING)
						&& (status != CacheState.DOWNLOADING)
						&& (status != CacheState.DOWNLOADED)
						&& (status != CacheState.PLAYING)
						&& (status != CacheState.PAUSED);
					if (shouldStream) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}

					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					
					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}

				// Allow rewinding if playing.
				if ((seekBar != null) && (seekBar.getProgress() > 0)) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				// Allow deletion if the current item is loaded in the cache service.
				if (audioCacheService.isCached(getCurrentUri())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}



	/**
	 * Create the {@link AboutDialog}.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		// Dialog ID 0 is the about dialog.
		case 0:
			result = AboutDialog.createAboutDialog(this);
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}

		return result;
	}

	/**
	 * Called during startup to create the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// Access menu items.
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			ShareActionProvider shareProvider = (shareItem != null) ? (ShareActionProvider) shareItem.getActionProvider()
					: null;
			if (shareProvider != null) {
				shareProvider.setShareHistoryFileName("share_history.xml");
				String shareText = "";
								
				// Set the share subject.
				String subject = getTitle().toString();
				// Example: title "Ep", artist "Ann", album "Tour" and no date give "Ep (Ann,
				// Tour)". The share text then becomes that plus a space and the item URI.
				if (playlist != null) {
					AudioItem item = playlist.getItem(currentTrackIndex);
					if (item != null) {
						String title = item.getTitle();
						String artist = item.getArtist();
						String album = item.getAlbum();
						String pubDate = item.getDate();		
						
						boolean haveArtist = (artist != null) && (artist.length() > 0);
						boolean haveAlbum = (album != null) && (album.length() > 0);
						boolean havePubDate = (pubDate != null)
								&& (pubDate.length() > 0);
			
						if (haveArtist || haveAlbum || havePubDate) {
							subject = title + " (";

							if (haveArtist) {
								subject += artist;

								if (haveAlbum) {
									subject += ", " + album;
								}

								if (havePubDate) {
									java.util.Date parsedDate = DateParser.parse(pubDate);
									if (parsedDate != null) {
										subject += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (haveAlbum) {
								subject += album;

								if (havePubDate) {
									java.util.Date parsedDate = DateParser.parse(pubDate);
									if (parsedDate != null) {
										subject += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}

							if (havePubDate) {
								java.util.Date parsedDate = DateParser.parse(pubDate);
								if (parsedDate != null) {
									subject += DateUtils.formatDateTime(this, parsedDate.getTime(),
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}

							title = subject + ")";
						}

						// Append the episode URI.
						shareText = title + " " + item.getUri();
					}
				}
				else {
					// With no playlist, the activity title is shared instead.
					shareText = subject;
				}

				// Set the share text.
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
				shareProvider.setShareIntent(shareIntent);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// Add theme menu items.
		UiHelper.addCommonMenuItems(inflater, menu, true);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		
        super.onDestroy();

        if (backgroundImage != null) {	
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */	
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// Storing the intent lets onStart read the new TRACK_INDEX through getIntent.
			setIntent(intent);
			
			// Set the active playlist.
			Playlist newPlaylist = Podcast4367_PlaylistManager
					.getCurrentPlaylist();

			// A null playlist from the manager keeps the current one.
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}

			// Get the initial track index.
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			// A missing TRACK_INDEX leaves the shown track as it is.
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
	}

	/**
	 * Called when the user selects an item in the options menu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		String uri = "";
		Intent cacheIntent;
		Intent downloadIntent;

		switch (item.getItemId()) {
		case R.id.stop:
			if (isPlayingPlaylist()) {
				cacheIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(cacheIntent);
			}
			break;
		case R.id.preferences:
			// Launch preferences.
			Intent preferences = new Intent(this, PodcastPreferences.class);
			startActivity(preferences);
			break;
		case R.id.download:
			// Download the file.
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUri(), false,
						false);
			} else {
				// Download the file with an intent.
				uri = getCurrentUri();
				downloadIntent = new Intent(
						"com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", uri);
				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			break;
		case R.id.cancel_download:
			// Cancel download the file.
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUri());
			}
			break;
		case R.id.goto_current_track:
			// Show the current playlist item.
			if (playlist != null) {
				int playIndex = playlist.getCurrentIndex();
				// -1 means the playlist has no current item.
				if (playIndex != -1) {
					loadTrack(playIndex);
				} else {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rewind:
			// Rewind.
			if (isPlayingPlaylist()) {
				audioService.seekTo(0);
				if (audioCacheService != null) {
					if (playlist != null) {
						AudioItem item1 = playlist.getCurrentItem();
						if (item1 != null) {
							audioCacheService.setPosition(item1.getUri(), 0);
						}
					}
				}

				if (getSeekBar() != null) {
					if (isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			break;
		case R.id.delete:
			// Tell the cache service to delete the current item.
			if (audioCacheService != null) {
				audioCacheService.deleteItem(getCurrentUri());
			} else {
				// Tell the cache service to delete the current item.
				uri = getCurrentUri();
				cacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				cacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", uri);
				startService(cacheIntent);
			}
			break;
		default:
			if (!UiHelper.handleMenuItem(this, item)) {
				result = super.onOptionsItemSelected(item);
			}

			break;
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
		// goto current track.
		if (gotoCurrentTrackItem != null) {
			// The goto item is recomputed each time the menu is prepared, independent of
			// updateGotoItem.
			if ((playlist != null) && (audioService != null)) {
				boolean inPlaylist = playlist.contains(audioService.getCurrentItem());
				int currentIndex = playlist.getCurrentIndex();
				boolean shouldBeVisible = inPlaylist && (currentIndex != -1)
						&& (currentIndex != currentTrackIndex);
				
				gotoCurrentTrackItem.setVisible(shouldBeVisible);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		
		// Download and delete are hidden if not caching, or not an item that can be cached; download also if the item is already loading, delete unless it is.
		
		if (cacheEnabled && (audioCacheService != null) && (playlist != null)) {
			String uri = getCurrentUri();

			AudioItem currentItem = playlist.getItem(currentTrackIndex);
			boolean canDownload = (currentItem != null) && (currentItem.isDownloadable()) && !audioCacheService.isCached(uri);
			
			// Download.
			if (downloadItem != null) {
				downloadItem.setVisible(canDownload && canDownload(uri));
			}

			// Cancel download.
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(uri));
			}
			
			// Delete item is visible if there is a current item and the URI is loaded in the cache service.
			if (deleteItem != null) {
				deleteItem.setVisible((currentItem != null) && (currentItem.isDownloadable())
						&& audioCacheService.isCached(getCurrentUri()));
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

	/**
	 * Saves the current position when rotating or opening/closing the
	 * keyboard.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// This is read back under the same key in onCreate.
		savedInstanceState.putInt("Track", currentTrackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Let the hooks extension know that the activity started.
		ActivityHooks.onStart(this);
		
		// Get the current playlist.
		if (playlist == null) {
			playlist = Podcast4367_PlaylistManager
					.getCurrentPlaylist();
			
			playlist = Podcast4367_PlaylistManager
					.getCurrentPlaylist();
		}
		
		if (playlist != null) {
			// An index already held, whether restored or loaded earlier, takes precedence over the
			// intent extra.
			if (currentTrackIndex != -1) {
				loadTrack(currentTrackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						loadTrack(trackIndex);
					}
				}
			}
		}

		// Set the default play mode.
		playMode = PodcastPreferences.getDefaultPlayMode(this);

		// Make sure the audio service is running, and bind to it.
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;

			// Start the service.
			Intent startIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Make sure the audio cache service is running, and bind to it.
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START",
					null, getApplicationContext(), AudioCacheService.class);
			bindService(downloadIntent, cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Register to receive updates from the audio service.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4367_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (fileDownloaderReceiver == null) {
			// Register to receive updates from the file downloader.
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast4367_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			// Register to receive updates from the cache service.
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast4367_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}

		// This does nothing unless audioService is already set. bindService completes
		// asynchronously, so it is usually still null at this point.
		updateSeekBar();		
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// The cache is saved under the same file name that AudioCacheServiceReceiver checks on
		// LOADED. Without a bound service, a SAVE_CACHE intent carries the name instead.
		if (audioCacheService != null) {
			audioCacheService
					.saveCache("Podcast4367_cache.dat");
		} 
		else {	
			Intent cacheIntent = new Intent(
					"com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null,
					getApplicationContext(), AudioCacheService.class);
			cacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME",
					"Podcast4367_cache.dat");
			startService(cacheIntent);
		}
		
		// Unbind from the services.
		if (audioServiceBound) {
			// The flags and the service reference are all cleared, so the next onStart binds
			// again.
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}

		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCacheService = null;
		}

		// Unregister from broadcasts.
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
		
		// These are dropped so setStatus and getSeekBar look the views up again after a restart.
		statusText = null;
		seekBar = null;

		ActivityHooks.onStop(this);
	}
}
