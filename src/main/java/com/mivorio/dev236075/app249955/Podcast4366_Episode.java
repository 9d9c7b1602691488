/*
 * Shows one track of the shared podcast playlist, with title, date, description, status and
 * progress. The user can play, pause, stop, rewind, download, cancel or delete that track through
 * buttons, a context menu and the options menu. onStart loads the playlist, shows the track from
 * saved state or the TRACK_INDEX extra, binds the audio service and the audio cache service, and
 * registers the three broadcast receivers. onStop saves the cache file, unbinds both services,
 * unregisters the receivers and drops cached views. Receivers and listeners share package-private
 * fields such as playlist, currentTrackIndex, audioService and audioCacheService, which are null
 * whenever a service is not bound, so nearly every method checks them first.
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

public class Podcast4366_Episode extends SherlockActivity {
	/**
	 * Never reassigned in this class; while true, download entries can appear in the context menu
	 * and download items in the options menu.
	 */
	private static boolean downloadsEnabled = true;
	/**
	 * Shared by all instances; used only to look up the action bar setting under the "gallery"
	 * key.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	AudioCacheService audioCacheService;
	private Podcast4366_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	boolean audioCacheReady;
	Playlist playlist;
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * Looked up lazily by the static progress helpers, which is why it is package-private.
	 */
	ProgressBar downloadProgress;
	/**
	 * Found lazily by getSeekBar and resetProgress, re-fetched on every syncPlaybackUi and cleared
	 * in onStop, so no code should keep it across a stop. Its progress and max are in
	 * milliseconds.
	 */
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	boolean audioServiceBound;
	/**
	 * Marks a bind request in flight, so onStart and startAudioService do not issue a second bind
	 * before the connection reports back; cleared in onStop.
	 */
	private boolean audioServiceBinding;
	AudioService audioService;
	private Podcast4366_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast4366_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	
	/**
	 * Index of this activity's entry, resolved once in onCreate; -1 means not yet resolved, and a
	 * negative result makes the action bar show the app name.
	 */
	int titleResId = -1;

	/**
	 * Playlist index of the track on screen; -1 means none. Saved under "Track" in
	 * onSaveInstanceState.
	 */
	int currentTrackIndex = -1;
	
	/**
	 * Never set to true in this class, so onCreateOptionsMenu removes the share item.
	 */
	private boolean shareMenuEnabled = false;
	
	/**
	 * Replaced in onStart by the preference value; used by the play entry of the context menu.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	/**
	 * Created on the thread that constructs the activity; the cache receiver posts the delayed
	 * status clearing on it.
	 */
	final Handler handler = new Handler();
	
	private PlayClickListener10 playClickListener = new PlayClickListener10(this);
	private PauseClickListener6 pauseClickListener = new PauseClickListener6(this);
	private ServiceConnection audioServiceConnection = new AudioServiceConnection9(this);
	private ServiceConnection audioCacheConnection = new AudioCacheConnection4(this);
	
	/**
	 * Makes the elapsed time blink while paused; started by startTimeBlink and stopped by
	 * stopTimeBlink.
	 */
	private RepeatingTask timeBlinker = new RepeatingTask(new TimerCallback2(this));
	boolean audioCacheBoundFlag;

	/**
	 * Posted on the seek bar one second after syncPlaybackUi finds the service playing.
	 */
	Runnable positionUpdater = new PositionUpdater4(this);
		
	/**
	 * Lazy lookup; findViewById returns null when the layout has no such view, so callers still
	 * test the result.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	/**
	 * Cache status of the URL, falling back to defaultStatus when the cache is unbound or reports
	 * NONE; for example an unbound cache with default PLAYING yields PLAYING, while a cache
	 * reporting DOWNLOADED yields DOWNLOADED.
	 */
	final CacheState getStatusOr(String fileUrl, CacheState defaultStatus) {
		CacheState result = CacheState.NONE;
		if (audioCacheService != null) {
			result = audioCacheService.getStatus(fileUrl);
		}
		if (result == CacheState.NONE) {
			result = defaultStatus;
		}
		return result;
	}
	
	/**
	 * Makes index the current track and fills the text views from its item, then takes status,
	 * saved position, total time, menus and play controls from the services. Returns without
	 * changes, currentTrackIndex included, when there is no playlist or no item at index.
	 */
	private void showTrack(int index) {
		if (playlist == null) {
			return;
		}
		AudioItem item = playlist.getItem(index);
		if (item == null) {
			return;
		}
		currentTrackIndex = index;
		String title = item.getTitle();
		String description = item.getDescription();
		String date = "";
		if (item.getDate() != null
				&& item.getDate().length() > 0) {
			// A date DateParser can read is shown relative to now, abbreviated and at minute
			// resolution or coarser; an unreadable date is shown as given.
			Date parsedDate = DateParser.parse(item.getDate());
			Date now = new Date();
			if (parsedDate != null) {
				date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				date = item.getDate();
			}
		}
		
		TextView titleText = (TextView)findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(title);
		}
		TextView descriptionText = null;
		TextView trackText = (TextView)findViewById(R.id.track_text);
		// The track line is one-based: index 0 in a 12-item playlist is passed to x_of_y as 1 and
		// 12.
		if (currentTrackIndex != -1
				&& playlist != null) {
			String trackString = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
			if (trackText != null) {
				trackText.setText(trackString);
				trackText.setVisibility(View.VISIBLE);
			}
		} else {
			if (trackText != null) {
				trackText.setVisibility(View.GONE);
			}
		}
		TextView dateText = (TextView)findViewById(R.id.date_text);
		if (date != null
				&& date.length() > 0) {
			if (dateText != null) {
				dateText.setText(date);
				dateText.setVisibility(View.VISIBLE);
			}
		} else {
			if (dateText != null) {
				dateText.setVisibility(View.GONE);
			}
		}
		descriptionText = (TextView)findViewById(R.id.description_text);
		if (descriptionText != null) {
			if (description != null) {
				descriptionText.setText(description);
			} else {
				descriptionText.setText(getString(R.string.no_description));
			}
		}
		String artist = "";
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
		// Status and saved position come from the cache service and change nothing while it is
		// unbound.
		refreshStatusFor(item.getUri());
		updateSavedProgress(item.getUri());
		if (item.getDuration() > 0) {
			setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));
			if (getSeekBar() != null) {
				// Item durations are seconds while the seek bar works in milliseconds, so a 90
				// second item gives a max of 90000.
				seekBar.setMax(item.getDuration() * 1000);
			}
		}
		updateGotoMenuItem();
		updateDownloadMenuItems();
		// Same state mapping as applyPlaybackState, but the state is read from the bound service
		// instead of a broadcast.
		if (audioService != null) {
			boolean playing = audioService.isPlaying();
			updatePlayPauseButtons(playing);
			PlaybackState state = audioService.getPlaybackState();
			if (state == PlaybackState.Playing) {
				syncPlaybackUi();
				stopTimeBlink();
				setStatusText(getStatusOr(getCurrentFileUrl(), CacheState.PLAYING));
			} else if (state == PlaybackState.Paused) {
				// Start watching elapsed time for blinking
				startTimeBlink();
				setStatusText(CacheState.PAUSED);
			} else if (state == PlaybackState.Stopped) {
				resetProgress();
				stopTimeBlink();
				setStatusText(getStatusOr(getCurrentFileUrl(), CacheState.STOPPED));
			} else if (state == PlaybackState.Preparing) {
				stopTimeBlink();
				// While preparing, buffering is shown only for a downloadable item the cache does
				// not hold, or when the cache is unbound.
				if (playlist != null) {
					AudioItem nextItem = playlist.getItem(currentTrackIndex);
					if (nextItem != null
							&& nextItem.isDownloadable()
							&& (audioCacheService == null
							|| !audioCacheService.isCached(nextItem.getUri()))) {
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}		
		String label = "Podcast (" + UiHelper.getActivityTitle(this, titleResId) + ")";
	}

	/**
	 * Sends the command with startService, then binds once if not yet bound; when already bound
	 * the seek bar and buttons are synced at once instead.
	 */
	private void startAudioService(Intent i) {
		startService(i);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			syncPlaybackUi();
		}
	}

	/**
	 * Keeps an id from being added twice when several conditions in onCreateContextMenu ask for
	 * it.
	 */
	private static void addMenuItemIfAbsent(ContextMenu menu, int itemId, int titleId) {
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, titleId);
		}
	}
	
	/**
	 * Package-level entry point, because the receivers cannot call the private showTrack.
	 */
	static void showTrackFor(Podcast4366_Episode episode, int index) {
		episode.showTrack(index);
	}
	
	/**
	 * The bar is visible only while progress is below max: 40 of 100 shows it, 100 of 100 hides
	 * it.
	 */
	static void updateDownloadProgress(Podcast4366_Episode episode, int progress, int max) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setMax(max);
			episode.downloadProgress.setProgress(progress);
			episode.downloadProgress.setVisibility((progress < max ? View.VISIBLE : View.GONE));
		}
	}
	
	static void startAudioServiceFor(Podcast4366_Episode episode, Intent i) {
		episode.startAudioService(i);
	}
	
	/**
	 * Maps an audio service state onto the buttons, seek bar, blinking time and status line;
	 * states other than the four handled here only update the buttons.
	 */
	static void applyPlaybackState(Podcast4366_Episode episode, PlaybackState state) {
		episode.updatePlayPauseButtons(state == PlaybackState.Playing);
		if (state == PlaybackState.Playing) {
			episode.syncPlaybackUi();
			episode.stopTimeBlink();
			// Playing and Stopped prefer the cache's own status, so a file the cache marks as
			// streaming or downloaded keeps that label.
			episode.setStatusText(episode.getStatusOr(episode.getCurrentFileUrl(), CacheState.PLAYING));
		} else if (state == PlaybackState.Paused) {
			// Start watching elapsed time for blinking
			episode.startTimeBlink();
			episode.setStatusText(CacheState.PAUSED);
		} else if (state == PlaybackState.Stopped) {
			episode.resetProgress();
			episode.stopTimeBlink();
			episode.setStatusText(episode.getStatusOr(episode.getCurrentFileUrl(), CacheState.STOPPED));
		} else if (state == PlaybackState.Preparing) {
			episode.stopTimeBlink();
			if (episode.playlist != null) {
				AudioItem nextItem = episode.playlist.getItem(episode.currentTrackIndex);
				if (nextItem != null
						&& nextItem.isDownloadable()
						&& (episode.audioCacheService == null
						|| !episode.audioCacheService.isCached(nextItem.getUri()))) {
					episode.setStatusMessage(episode.getString(R.string.buffering));
				}
			}
		}
	}
	
	static void setStatusTextFor(Podcast4366_Episode episode, CacheState status) {
		episode.setStatusText(status);
	}
	
	static void startPlaybackFor(Podcast4366_Episode episode, PlayMode playMode) {
		episode.startPlayback(playMode);
	}
	
	/**
	 * Writes only when there is a URL, a bound cache and a playlist. The position from a bound
	 * audio service on this file is stored with the status. -1 marks "no audio service, or a
	 * service on another track", and then only the status is written.
	 */
	static void saveCacheStatus(Podcast4366_Episode episode, String fileUrl, CacheState status) {
		if (fileUrl != null
				&& episode.audioCacheService != null
				&& episode.playlist != null) {
			int size = -1;
			if (episode.audioService != null && fileUrl.equals(episode.audioService.getPlayingUri())) {
				size = episode.audioService.getPosition();
			}
			if (size != -1) {
				episode.audioCacheService.setPositionAndStatus(fileUrl, size, status);
			} else {
				episode.audioCacheService.setStatus(fileUrl, status);
			}
		}
	}
	
	/**
	 * STOPPED and READY clear the line instead of showing a label; every other state shows its
	 * label from CacheState.
	 */
	void setStatusText(CacheState status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheState.STOPPED
					|| status == CacheState.READY) {
				statusText.setText("");
			} else {
				String statusLabel = status.getLabel(this);
				statusText.setText(statusLabel);
			}
		}
	}
	
	/**
	 * Makes the shown track the playlist's current one and starts it. Local items play at once;
	 * downloadable items play from the cache when cached, stream in STREAM mode, or are downloaded
	 * when canDownload allows. Nothing happens when the playlist rejects the index.
	 */
	void startPlayback(PlayMode playMode) {
		if (playlist != null
				&& playlist.setCurrentIndex(currentTrackIndex)) {
			// The bound service receives the playlist and is refreshed and activated before the
			// PLAY intent reaches it.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setActive(true);
			}
			AudioItem item = playlist.getItem(currentTrackIndex);
			if (item != null) {
				if (item.isLocal()
						|| item.isLocal()) {
					Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					i.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
					i.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					// Each PLAY intent carries the seek bar position in SEEK_TO, and the same
					// position is stored in the cache, so playback starts where the bar stands.
					int seekPosition = getSeekPosition();
					i.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
					if (audioCacheService != null) {
						audioCacheService.setPosition(item.getUri(), seekPosition);
					}
					setStatusText(CacheState.PLAYING);
					startAudioService(i);
				} else if (item.isUnavailable()) {
				} else if (item.isDownloadable()) {
					if (audioCacheService != null) {
						if (audioCacheService.isCached(item.getUri())) {
							Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							i.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
							i.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
							int seekPosition = getSeekPosition();
							i.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
							audioCacheService.setPosition(item.getUri(), seekPosition);
							// STREAMING is shown only when the service is already streaming this
							// same file; otherwise PLAYING.
							if (audioService != null
									&& isCurrentFile(audioService.getCurrentItem().getUri())
									&& (audioService.isStreaming())) {
								setStatusText(CacheState.STREAMING);
							} else {
								setStatusText(CacheState.PLAYING);
							}
							startAudioService(i);
						} else {
							if (playMode == PlayMode.STREAM) {
								Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								i.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
								i.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
								int seekPosition = getSeekPosition();
								i.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
								audioCacheService.setPosition(item.getUri(), seekPosition);
								if (audioService != null
										&& isCurrentFile(audioService.getCurrentItem().getUri())
										&& (audioService.isPlayingLocal())) {
									setStatusText(CacheState.PLAYING);
								} else {
									setStatusText(CacheState.STREAMING);
								}
								startAudioService(i);
							} else if (canDownload(item.getUri())) {
								// Download, then play when finished
								String sourceUrl = item.getUri();
								if (sourceUrl != null
										&& sourceUrl.length() > 0) {
									// External storage must be available; the seek position is
									// stored before the download is requested, and a false result
									// from download is reported with a toast.
									if (StorageUtils.isExternalStorageAvailable()) {
										audioCacheService.setPosition(item.getUri(), getSeekPosition());
										// Same arguments as the download-and-play context entry,
										// whose intent fallback sets AUTOPLAY to true.
										boolean result = audioCacheService.download(sourceUrl, false, true);
										if (!result) {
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
	 * Exactly one of play and pause is visible, and a click on the button area does the opposite
	 * of the current state.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = (View)findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener((playing ? pauseClickListener : playClickListener));
		}
		if (playButton != null) {
			playButton.setVisibility((playing ? View.GONE : View.VISIBLE));
		}
		if (pauseButton != null) {
			pauseButton.setVisibility((playing ? View.VISIBLE : View.GONE));
		}
	}
	
	/**
	 * False when the cache is unbound or the file is queued, downloading, downloaded or playing;
	 * any other status, NONE included, allows a new download.
	 */
	private boolean canDownload(String fileUrl) {
		boolean result = false;
		if (audioCacheService != null) {
			CacheState currentStatus = audioCacheService.getStatus(fileUrl);
			result = (currentStatus != CacheState.QUEUED)
					&& currentStatus != CacheState.DOWNLOADING
					&& currentStatus != CacheState.DOWNLOADED
					&& currentStatus != CacheState.PLAYING;
		}
		return result;
	}
	
	/**
	 * True when the service holds the same playlist, whatever track it is on.
	 */
	private boolean isPlaylistPlaying() {
		boolean result = audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
		return result;		
	}
	
	private boolean isQueuedOrDownloading(String fileUrl) {
		boolean result = false;
		if (audioCacheService != null) {
			CacheState currentStatus = audioCacheService.getStatus(fileUrl);
			result = (currentStatus == CacheState.QUEUED)
					|| currentStatus == CacheState.DOWNLOADING;
		}
		return result;		
	}
	
	static void hideDownloadProgress(Podcast4366_Episode episode) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Also requires the service to be on the track shown here; it does not check whether audio is
	 * actually playing.
	 */
	private boolean isPlayingCurrentTrack() {
		boolean result = audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.getTrackIndex() == currentTrackIndex;
		return result;
	}
	
	/**
	 * Null and empty names never match, even when getCurrentFileUrl returns an empty string.
	 */
	final boolean isCurrentFile(String fileUrl) {
		boolean result = fileUrl != null
				&& fileUrl.length() > 0
				&& fileUrl.equals(getCurrentFileUrl());
		return result;
	}
	
	/**
	 * Only the track shown here can be paused; its cache status becomes PAUSED before the PAUSE
	 * command is sent.
	 */
	final void pausePlayback() {
		if (audioService != null
				&& playlist != null
				&& isPlayingCurrentTrack()) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentFileUrl(), CacheState.PAUSED);
			}
			Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(i);
		}
	}
	
	final void setStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}
	
	/**
	 * Seek bar progress in milliseconds, or 0 when the view is missing.
	 */
	private int getSeekPosition() {
		int result = 0;
		if (getSeekBar() != null) {
			result = seekBar.getProgress();
		}
		return result;
	}
	
	final void refreshStatusFor(String fileUrl) {
		if (audioCacheService != null) {
			setStatusText(audioCacheService.getStatus(fileUrl));
		}
	}
	
	/**
	 * Empty string when no playlist is loaded; otherwise the URI of the item at currentTrackIndex.
	 */
	final String getCurrentFileUrl() {
		String result = "";
		if (playlist != null) {
			result = playlist.getItem(currentTrackIndex).getUri();
		}
		return result;
	}
	
	/**
	 * Puts the stored position on the seek bar; a stored value of 0 or less leaves the bar as it
	 * is.
	 */
	final void updateSavedProgress(String fileUrl) {
		if (audioCacheService != null) {
			int secs = audioCacheService.getPosition(fileUrl);
			if (secs > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(secs);
					setCurrentTimeText(TimeFormatter.formatMillis(secs));
				}
			}
		}
	}
	
	/**
	 * Shows the go-to item when the service plays this playlist on another track, and invalidates
	 * the options menu only when the visibility actually changes.
	 */
	final void updateGotoMenuItem() {
		if (gotoCurrentTrackItem != null) {
			boolean visible1 = gotoCurrentTrackItem.isVisible();
			boolean visible2 = audioService != null
					&& currentTrackIndex != -1
					&& isPlaylistPlaying()
					&& (playlist == null || playlist.getCurrentIndex() != currentTrackIndex);
			boolean visible3 = playlist != null
					&& audioService != null;
			if (visible1 != visible2) {
				gotoCurrentTrackItem.setVisible(visible2);
				invalidateOptionsMenu();
			}
		}
	}
	
	private void setTotalTimeText(String timeText) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(timeText);
		}
	}
	
	/**
	 * Recomputes download, cancel and delete visibility from the cache state and invalidates the
	 * menu once at the end, only if any of them changed; with no cache or no playlist all three
	 * are hidden.
	 */
	final void updateDownloadMenuItems() {
		boolean invalidate = false;
		if (audioCacheService == null
				|| playlist == null) {
			if (downloadItem != null
					&& downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidate = true;
			}
	        if (cancelDownloadItem != null
	        		&& cancelDownloadItem.isVisible()) {
	        	cancelDownloadItem.setVisible(false);
	        	invalidate = true;
	        }
	        if (deleteItem != null
	        		&& deleteItem.isVisible()) {
	        	deleteItem.setVisible(false);
	        	invalidate = true;
	        }
		} else {
			String fileUrl = getCurrentFileUrl();
			AudioItem item = playlist.getItem(currentTrackIndex);
			boolean canDownload = (item != null
					&& item.isDownloadable()
					&& !audioCacheService.isCached(fileUrl));
			if (downloadItem != null) {
				boolean currentDownloadItemState = downloadItem.isVisible();
				boolean downloadState = canDownload && canDownload(fileUrl);
				if (currentDownloadItemState != downloadState) {
					invalidate = true;
					downloadItem.setVisible(downloadState);
				}
			}
			if (cancelDownloadItem != null) {
				boolean cancelCurrentState = cancelDownloadItem.isVisible();
				// Here cancel is shown only while the file is DOWNLOADING, whereas
				// onPrepareOptionsMenu also shows it while QUEUED.
				boolean cancelState = canDownload && audioCacheService != null && audioCacheService.getStatus(fileUrl) == CacheState.DOWNLOADING;
				if (cancelCurrentState != cancelState) {
					invalidate = true;
					cancelDownloadItem.setVisible(cancelState);
				}
			}
			if (deleteItem != null) {
				boolean cancelCurrentState = deleteItem.isVisible();
				boolean cancelState = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentFileUrl());
				if (cancelCurrentState != cancelState) {
					invalidate = true;
					deleteItem.setVisible(cancelState);
				}
			}
		}
		if (invalidate) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTimeText(String timeTextString) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(timeTextString);
		}
	}
	
	/**
	 * Re-finds the seek bar if needed, because onStop clears the field.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}	
		setCurrentTimeText("0:00");
	}
	
	/**
	 * Re-reads the seek bar and, with a bound service, sets max, position and times from the
	 * service when it is prepared on this track, or else from the position stored in the cache. A
	 * playing service schedules positionUpdater one second later; the seek listener and buttons
	 * are set again on every call.
	 */
	final void syncPlaybackUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null
				&& audioService != null) {
			boolean isCurrentTrackPlaylistPlaying = playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist())
					&& audioService.getTrackIndex() == currentTrackIndex;
        	if (audioService.isPrepared() 
        			&& isCurrentTrackPlaylistPlaying) {
	            // For a prepared service at 65000 ms, the bar gets progress 65000 and the time
	            // text is formatMillis(65000).
	            seekBar.setMax(audioService.getDuration());
	            int pos = audioService.getPosition();
	            if (pos > 0) {
	            	seekBar.setProgress(pos);
	            	setCurrentTimeText(TimeFormatter.formatMillis(pos));
	            } else {
	            	seekBar.setProgress(0);
		            setCurrentTimeText("0:00");
	            }
	            int duration = audioService.getDuration();
	            if (duration > 0) {
	            	setTotalTimeText(TimeFormatter.formatMillis(duration));
	            } else {
		            setTotalTimeText("0:00");
	            }
	            if (audioService.isPlaying()) {
	            	seekBar.postDelayed(positionUpdater, 1000);
	            }
        	} else {
        		AudioItem item = null;
        		if (playlist != null) {
        			item = playlist.getItem(currentTrackIndex);
        		}
        		if (audioCacheService != null
        				&& item != null) {
        			int pos = audioCacheService.getPosition(item.getUri());
        			if (pos > 0) {
        				seekBar.setProgress(pos);
        				setCurrentTimeText(TimeFormatter.formatMillis(pos));
        			} else {
        				seekBar.setProgress(0);
        				setCurrentTimeText("0:00");
        			}
        		} else {
        			seekBar.setProgress(0);
        		}
        	}
        	// setOnSeekBarChangeListener replaces any listener from an earlier sync.
        	seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));
        	updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrackPlaylistPlaying);
		}
	}

	final void startTimeBlink() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}
	
	/**
	 * Does nothing until currentTimeText has been found; afterwards it leaves the time visible, so
	 * a stopped blink never leaves it hidden.
	 */
	final void stopTimeBlink() {
		if (timeBlinker != null && currentTimeText != null) {
			timeBlinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	static void showPlayButton(Podcast4366_Episode episode) {
		episode.updatePlayPauseButtons(false);
	}
	
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		// Ids of the items added in onCreateContextMenu
    	switch (item.getItemId()) {
    	// 11 and 12 download with and without autoplay; with the cache unbound, the same request
    	// goes out as a DOWNLOAD intent with the matching AUTOPLAY extra.
    	case 11:
    		if (audioCacheService != null) {
    			audioCacheService.download(getCurrentFileUrl(), false, true);
    		} else {
    	    	Intent i = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    	    	i.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUrl());
    	    	i.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
    	    	startService(i);
    		}
    		break;
    	case 12:
    		if (audioCacheService != null) {
        		audioCacheService.download(getCurrentFileUrl(), false, false);
    		} else {
    	    	Intent i = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    	    	i.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUrl());
    	    	i.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
    	    	startService(i);
    		}
    		break;
    	// Cancel works only through the bound cache and has no intent fallback.
    	case 13:
    		if (audioCacheService != null) {
    			audioCacheService.cancelDownload(getCurrentFileUrl());
    		}
    		break;
    	case 14:
    		startPlayback(PlayMode.STREAM);
    		break;
    	case 15:
    		startPlayback(playMode);
    		break;
    	case 16:
    		if (isPlayingCurrentTrack()) {
    			pausePlayback();
    		}
    		break;
    	case 17:
    		if (isPlaylistPlaying()) {
    			Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
    			startService(i);
    		}
    		break;
    	// Rewind seeks the service to 0 and clears the stored position of the playlist's current
    	// item, which may differ from the track shown; the seek bar is reset only when they are
    	// the same.
    	case 18:
    		if (isPlaylistPlaying()) {
    			audioService.seekTo(0);
    			if (audioCacheService != null
    					&& playlist != null) {
    				AudioItem currentItem = playlist.getCurrentItem();
    				if (currentItem != null) {
    					audioCacheService.setPosition(currentItem.getUri(), 0);
    				}
    			}
        		if (getSeekBar() != null
        				&& isPlayingCurrentTrack()) {
        			seekBar.setProgress(0);
        	        setCurrentTimeText("0:00");
        		}    			
    		}
    		break;
    	case 19:
    		if (audioCacheService != null) {
    			audioCacheService.deleteItem(getCurrentFileUrl());
    		} else {
    	    	Intent i = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
    	    	i.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUrl());
    	    	startService(i);
    		}
    		break;
    	default:
    		result = super.onContextItemSelected(item);
    		break;
    	}
    	return result;
	}

	/**
	 * Inflates the layout, wires the play and pause buttons and the button area to click listeners
	 * and the context menu, and sets the action bar title.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast4366);
        final TextView statusText = (TextView)findViewById(R.id.status_text);
    	if (statusText != null) {
    		try {
				// A parse failure is ignored and leaves the layout's own text color.
				statusText.setTextColor(ColorUtils.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
				
			}
    	}
    	if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
	        registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
	        registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = (View)findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
    	
    	// titleResId starts at -1, so the lookup runs once per instance.
    	if (titleResId == -1) {
			titleResId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4366");
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true, themeHelper.lookup(this, "gallery"));
			if (titleResId >= 0) {
		    	String titleName = UiHelper.getActivityTitle(this, titleResId);
		    	UiHelper.setActionBarTitle(actionBar, titleName);
			} else {
				UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
		}
		View frosting = (View)findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
    	
    	// The saved track index is restored here; onStart draws that track once the playlist is
    	// loaded.
    	if (savedInstanceState != null) {
    		currentTrackIndex = savedInstanceState.getInt("Track");
			if (playlist != null
					&& currentTrackIndex != -1) {
				showTrack(currentTrackIndex);
			}
    	}
    	if (playlist != null
    			&& currentTrackIndex == -1) {
    		Intent i = getIntent();
    		if (i != null) {
    			int trackIndex = i.getIntExtra("TRACK_INDEX", -1);
    			playlist = Podcast4366_PlaylistManager.getCurrentPlaylist();
    	        showTrack(trackIndex);
    		}
    	}
    	ActivityHooks.onCreate(this);
		// Hardware volume keys control the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Builds the menu for the track shown, only while the cache is bound and a playlist exists.
	 * Uncached downloadable items get download, cancel, stream, pause and stop entries; other
	 * items get play, pause and stop. Rewind and delete are added in both cases, depending on seek
	 * position and cache state.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (audioCacheService != null
					&& playlist != null) {
				AudioItem item = playlist.getItem(currentTrackIndex);
				boolean showDownloadMenuItems = (item != null
					&& item.isDownloadable()
					&& !audioCacheService.isCached(getCurrentFileUrl()));
				if (showDownloadMenuItems) {
					if (downloadsEnabled
							&& canDownload(getCurrentFileUrl())) {
						addMenuItemIfAbsent(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItemIfAbsent(menu, 12, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentFileUrl())) {
						addMenuItemIfAbsent(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					String fileUrl = getCurrentFileUrl();
					boolean streamable = false;
					if (audioCacheService != null) {
						CacheState currentStatus = audioCacheService.getStatus(fileUrl);
						// Stream is offered only when the file is not already streaming,
						// downloading, downloaded, playing or paused.
						streamable = (currentStatus != CacheState.STREAMING)
								&& currentStatus != CacheState.DOWNLOADING
								&& currentStatus != CacheState.DOWNLOADED
								&& currentStatus != CacheState.PLAYING
								&& currentStatus != CacheState.PAUSED;
					}
					if (streamable) {
						addMenuItemIfAbsent(menu, 14, R.string.audio_context_menu_stream);
					}
					if (isPlayingCurrentTrack()
							&& audioService.isPlaying()) {
						addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isPlayingCurrentTrack()
							&& (audioService.isPlaying()
									|| audioService.isPaused())) {
						addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
		        	if (audioService != null) {
		        		if (!isPlayingCurrentTrack() ||
		        			!audioService.isPlaying()) {
		        			addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
		        		}
		        		if (isPlayingCurrentTrack()
		        				&& audioService.isPlaying()) {
		        			addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
		        		}
		        		if (isPlayingCurrentTrack()
		        				&& (audioService.isPlaying()
		        						|| audioService.isPaused())) {
		        			addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
		        		}
		        	} else {
		        		if (!isPlayingCurrentTrack() ||
		        			!audioService.isPlaying()) {
		        			addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
		        		}
		        	}
				}
	        	if (seekBar != null
	        			&& seekBar.getProgress() > 0) {
	        		addMenuItemIfAbsent(menu, 18, R.string.audio_context_menu_rewind);
	        	}
				if (audioCacheService.isCached(getCurrentFileUrl())) {
					addMenuItemIfAbsent(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}			
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog id 0 is the about dialog; other ids go to the superclass.
		switch(id) {
		case 0:
			dialog = AboutDialog.createAboutDialog(this);
			break;
		default:
	        dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // References are kept to the items whose visibility later changes in updateGotoMenuItem,
        // updateDownloadMenuItems and onPrepareOptionsMenu.
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (shareMenuEnabled) {
        	MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null) {
        		ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
        		if (shareActionProvider != null) {
        			shareActionProvider.setShareHistoryFileName("share_history.xml");
        			String url = "";
        			String title = getTitle().toString();
        			if (playlist == null) {
        				url = title;
        			} else {
        				AudioItem item = playlist.getItem(currentTrackIndex);
        				if (item != null) {
            				String itemTitle = item.getTitle();
            				String artist = item.getArtist();
            				String album = item.getAlbum();
            				String date = item.getDate();
            				boolean useArtist = artist != null
            						&& artist.length() > 0;
            				boolean useAlbum = album != null
            						&& album.length() > 0;
            				boolean useDate = date != null
            						&& date.length() > 0;
            				// With title "T", artist "A", album "B" and no date, the share title
            				// becomes "T (A, B)".
            				if (useArtist
            						|| useAlbum
            						|| useDate) {
    							String dateTitle = itemTitle;
    							dateTitle += " (";
            					if (useArtist) {
            						dateTitle += artist;
            						if (useAlbum) {
                						dateTitle += ", " + album;
                					}
            						if (useDate) {
            							Date parsedDate = DateParser.parse(date);
            							if (parsedDate != null) {
            								dateTitle += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            							}
            						}
            					} else if (useAlbum) {
            						dateTitle += album;
            						if (useDate) {
            							Date parsedDate = DateParser.parse(date);
            							if (parsedDate != null) {
            								dateTitle += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            							}
                					}
            					}
            					if (useDate) {
            						Date parsedDate = DateParser.parse(date);
            						if (parsedDate != null) {
        								dateTitle += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        							}
    							}
            					dateTitle += ")";
            					itemTitle = dateTitle;
            				}
            				// The shared text is the decorated title, a space and the item URI,
            				// wrapped in the listening_to string.
            				url = itemTitle + " " + item.getUri();
        				}
        			}
        			Intent shareIntent = new Intent(Intent.ACTION_SEND);
        			shareIntent.setType("text/plain");
        			shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, url));
        			shareActionProvider.setShareIntent(shareIntent);
        		}
        	}
        } else {
        	menu.removeItem(R.id.share);
        }
        UiHelper.addCommonMenuItems(inflater, menu, true);
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// Drops the background image's drawables so the view no longer holds them.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Reuses this activity for a new track: the current playlist replaces the held one only when
	 * non-null, and a missing TRACK_INDEX keeps the track shown.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist currentPlaylist = Podcast4366_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				playlist = currentPlaylist;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	    	if (trackIndex != -1) {
	    		showTrack(trackIndex);
	    	}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
    	switch (item.getItemId()) {
    	case R.id.preferences:
    		Intent intent = new Intent(Podcast4366_Episode.this, PodcastPreferences.class);
    		startActivity(intent);
    		break;
    	case R.id.download:
    		if (audioCacheService != null) {
    			audioCacheService.download(getCurrentFileUrl(), false, false);
    		} else {
    	    	Intent i = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    	    	i.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUrl());
    	    	i.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
    	    	startService(i);
    		}
    		break;
    	case R.id.cancel_download:
    		if (audioCacheService != null) {
    			audioCacheService.cancelDownload(getCurrentFileUrl());
    		}
    		break;
        // Shows the playlist's current track, or a toast when no track is current or no playlist
        // is loaded.
        case R.id.goto_current_track:
        	if (playlist != null) {
        		int currentTrack = playlist.getCurrentIndex();
        		if (currentTrack != -1) {
        			showTrack(currentTrack);
        		} else {
        			Toast.makeText(Podcast4366_Episode.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        		}
        	} else {
        		Toast.makeText(Podcast4366_Episode.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
        	break;
    	case R.id.rewind:
    		if (isPlaylistPlaying()) {
    			audioService.seekTo(0);
    			if (audioCacheService != null
    					&& playlist != null) {
    				AudioItem currentItem = playlist.getCurrentItem();
    				if (currentItem != null) {
    					audioCacheService.setPosition(currentItem.getUri(), 0);
    				}
    			}
        		if (getSeekBar() != null
        				&& isPlayingCurrentTrack()) {
        			seekBar.setProgress(0);
        	        setCurrentTimeText("0:00");
        		}    			
    		}
    		break;
	    case R.id.stop:
	    	if (isPlaylistPlaying()) {
	    		Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
	    		startService(i);
	    	}
    		break;
	    case R.id.delete:
    		if (audioCacheService != null) {
    			audioCacheService.deleteItem(getCurrentFileUrl());
    		} else {
    	    	Intent i = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
    	    	i.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUrl());
    	    	startService(i);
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
		boolean result = true;
		// Recomputed on every menu preparation; the go-to item needs the service on this playlist
		// with a current index other than the one shown.
		if (gotoCurrentTrackItem != null) {
			boolean visible = playlist != null
					&& audioService != null
					&& playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.getCurrentIndex() != -1
					&& playlist.getCurrentIndex() != currentTrackIndex;
			gotoCurrentTrackItem.setVisible(visible);
		}
        // Downloads off, an unbound cache or no playlist hides all three download items.
        if (downloadsEnabled
        		&& audioCacheService != null
				&& playlist != null) {
			String fileUrl = getCurrentFileUrl();
			AudioItem item = playlist.getItem(currentTrackIndex);
			boolean canDownload = item != null
			&& item.isDownloadable()
			&& !audioCacheService.isCached(fileUrl);
			if (downloadItem != null) {
				downloadItem.setVisible(canDownload && canDownload(fileUrl));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(fileUrl));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentFileUrl()));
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
		result = super.onPrepareOptionsMenu(menu);
		return result;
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
		// Read back under "Track" in onCreate.
		outState.putInt("Track", currentTrackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		if (playlist == null) {
			playlist = Podcast4366_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast4366_PlaylistManager.getCurrentPlaylist();
		}
		// An index already held wins over the launching intent's TRACK_INDEX, so a restored or
		// previously shown track is kept.
		int trackIndex = -1;
		if (playlist != null) {
			if (currentTrackIndex != -1) {
				trackIndex = currentTrackIndex;
			} else {
				Intent i = getIntent();
				if (i != null) {
					trackIndex = i.getIntExtra("TRACK_INDEX", -1);
				}
			}
			if (trackIndex != -1) {
		        showTrack(trackIndex);
			}
		}
        // Read on each start, so a preference change applies after returning to this screen.
        playMode = PodcastPreferences.getDefaultPlayMode(this);
        if (!audioServiceBound && !audioServiceBinding) {
        	audioServiceBinding = true;
        	// The bind carries the same player type value that the audio service receiver
        	// requires.
        	Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, getApplicationContext(), AudioService.class);
            playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
            bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!audioCacheBound && !audioCacheBinding) {
        	audioCacheBinding = true;
        	Intent playIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(playIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when absent; onStop unregisters and nulls
        // it, so each start after a stop registers a fresh one.
        if (audioServiceReceiver == null) {
        	IntentFilter getStatusFilter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
        	getStatusFilter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	getStatusFilter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
        	getStatusFilter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
        	getStatusFilter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
        	getStatusFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioServiceReceiver = new Podcast4366_Episode$AudioServiceReceiver(this);
        	if (audioServiceReceiver != null) {
        		registerReceiver(audioServiceReceiver, getStatusFilter);
        	}
        }
        if (fileDownloaderReceiver == null) {
        	IntentFilter getStatusFilter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
        	getStatusFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
        	getStatusFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
        	getStatusFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
        	getStatusFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	fileDownloaderReceiver = new Podcast4366_Episode$FileDownloaderReceiver(this);
        	if (fileDownloaderReceiver != null) {
        		registerReceiver(fileDownloaderReceiver, getStatusFilter);
        	}
        }
        if (audioCacheReceiver == null) {
        	IntentFilter getStatusFilter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
        	getStatusFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
        	getStatusFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
        	getStatusFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
        	getStatusFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
        	getStatusFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
        	getStatusFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioCacheReceiver = new Podcast4366_Episode$AudioCacheServiceReceiver(this);
        	if (audioCacheReceiver != null) {
        		registerReceiver(audioCacheReceiver, getStatusFilter);
        	}
        }
		// With the service not yet bound, audioService is null and this only re-fetches the seek
		// bar.
		syncPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The cache is saved under the file name the cache receiver watches for, through an intent
		// when the cache is unbound.
		if (audioCacheService != null) {
			audioCacheService.saveCache("Podcast4366_cache.dat");
		} else {
	    	Intent i = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
	    	i.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4366_cache.dat");
	    	startService(i);
		}
      	if (audioServiceBound) {
    		unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
    	}
      	if (audioCacheBound) {
    		unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCacheService = null;
    	}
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
      	// Cached views are dropped so the next start looks them up again.
      	statusText = null;
        seekBar = null;
        ActivityHooks.onStop(this);
	}
}
