/*
 * Runs the screen for one podcast episode taken from the shared playlist. It shows title, date,
 * description, position and cache status, and lets the user play, pause, stop, rewind, stream,
 * download, cancel or delete the episode. onStart fetches the playlist, loads the track, binds the
 * audio and cache services and registers three broadcast receivers. onStop saves the cache file,
 * unbinds, unregisters and clears the service references, and the receivers write straight into
 * this class's package-private fields. Playback requests go to AudioService as intents with player
 * type 2, downloads go to AudioCacheService, and each UI step checks for unbound services and
 * missing views.
 */
package com.mivorio.dev236075.app249955;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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

public class Podcast4368_Episode extends SherlockActivity {
	/**
	 * Private and never assigned in this class, so download entries depend only on the cache
	 * state.
	 */
	private static boolean downloadEnabled = true;

	private static ThemeHelper themeHelper = new ThemeHelper();

	private Podcast4368_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast4368_Episode$AudioCacheServiceReceiver cacheReceiver;

	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Shared with the receivers, which look it up lazily and hide it when a download ends, fails
	 * or is cancelled.
	 */
	ProgressBar downloadProgress;

	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	private ImageView artwork;

	/**
	 * -1 until onCreate looks up this activity's index; a negative index makes the action bar show
	 * the app name instead.
	 */
	int appTitleId = -1;

	/**
	 * Index into playlist of the displayed episode, -1 while none is loaded; saved under "Track"
	 * in onSaveInstanceState.
	 */
	int currentTrackIndex = -1;

	/**
	 * Taken from Podcast4368_PlaylistManager in onStart, onCreate or onNewIntent; most UI methods
	 * skip their work while it is null.
	 */
	Playlist playlist;

	/**
	 * updateProgress posts this on the seek bar with a delay of 1000 ms while audio is playing.
	 */
	Runnable positionUpdater;

	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;

	private boolean showShareMenu = false;

	PlayMode playMode = PlayMode.STREAM;

	private EpisodePlayClickListener9 pauseClickListener;
	private EpisodeActionClickListener6 playClickListener;

	private ServiceConnection audioServiceConnection;
	/**
	 * serviceBinding is set when bindService is called and cleared in onStop, so onStart skips a
	 * second bind while one is pending.
	 */
	boolean serviceBound;
	private boolean serviceBinding;

	AudioService audioService;
	private Podcast4368_Episode$AudioServiceReceiver audioServiceReceiver;

	private ServiceConnection cacheServiceConnection;
	/**
	 * Same bound/binding pair as for the audio service, used by onStart and onStop for the cache
	 * service.
	 */
	boolean cacheBound;

	AudioCacheService cacheService;
	private boolean cacheServiceBinding;

	private RepeatingTask progressTicker;

	/**
	 * The cache receiver posts the delayed status reset after a delete on this handler.
	 */
	final Handler handler = new Handler();

	/**
	 * The listeners, service connections and runnables are created once per activity and each gets
	 * this screen, so they can reach its fields.
	 */
	public Podcast4368_Episode() {
		this.playClickListener = new EpisodeActionClickListener6(this);
		this.pauseClickListener = new EpisodePlayClickListener9(this);

		this.audioServiceConnection = new EpisodeAudioServiceConnection5(this);

		this.cacheServiceConnection = new EpisodeCacheServiceConnection10(this);

		this.progressTicker = new RepeatingTask(new EpisodeBlinkRunnable10(this));
		this.positionUpdater = new EpisodeProgressRunnable8(this);
	}

	/**
	 * Caches the view lookup; onStop clears seekBar so the next call looks it up again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = ((SeekBar) findViewById(R.id.seekbar));
		}
		return seekBar;
	}

	/**
	 * Returns the cache's state for uri unless the cache is unbound or reports NONE, and then
	 * returns deflt. Example: a DOWNLOADED item stays DOWNLOADED when playback starts, while an
	 * uncached one shows the given PLAYING.
	 */
	final CacheState resolveStatus(String uri, CacheState deflt) {
		CacheState status = CacheState.NONE;
		if (cacheService != null) {
			status = cacheService.getStatus(uri);
		}
		if (status == CacheState.NONE) {
			status = deflt;
		}
		return status;
	}

	/**
	 * Displays the item at index and mirrors the service state for it; with no playlist or no item
	 * at that index, the screen and currentTrackIndex stay unchanged.
	 */
	void loadTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				currentTrackIndex = index;

				String caption = item.getTitle();
				String detail = item.getDescription();
				String dateText = null;
				String strDate = item.getDate();
				// A parsable date is shown relative to now with a minimum resolution of 60000 ms,
				// an unparsable one as the raw text, and a missing one hides the date row.
				if ((strDate != null) && (strDate.length() > 0)) {
					Date date = DateParser.parse(strDate);
					Date now = new Date();
					if (date != null) {
						dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 60000L, 327680).toString();
					}
					else {
						dateText = item.getDate();
					}
				}
				else {
					dateText = "";
				}
				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(caption);
				}
				// Episodes carry no artist, so the artist rows stay hidden.
				String artist = "";

				TextView trackText = (TextView) findViewById(R.id.track_text);
				if ((currentTrackIndex != -1) && (playlist != null)) {
					// Positions are shown one-based: index 2 in a 10-item playlist reads as 3 of
					// 10.
					String trackString = getString(R.string.x_of_y, Integer.valueOf(currentTrackIndex + 1), Integer.valueOf(playlist.size()));
					if (trackText != null) {
						trackText.setText(trackString);
						trackText.setVisibility(View.VISIBLE);
					}
				}
				else if (trackText != null) {
					trackText.setVisibility(View.GONE);
				}
				TextView dateTextView = (TextView) findViewById(R.id.date_text);
				if ((dateText != null) && (dateText.length() > 0)) {
					if (dateTextView != null) {
						dateTextView.setText(dateText);
						dateTextView.setVisibility(View.VISIBLE);
					}
				}
				else if (dateTextView != null) {
					dateTextView.setVisibility(View.GONE);
				}
				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null) {
					// A null description shows the no_description string.
					if (detail != null) {
						descriptionText.setText(detail);
					}
					else {
						descriptionText.setText(getString(R.string.no_description));
					}
				}
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				// artist is always empty here, so this branch hides all three artist views.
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
				}
				else {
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
				// Cache status and saved position are applied first; the service state handling
				// below may then replace them.
				updateStatusFor(item.getUri());

				restoreSavedProgress(item.getUri());

				// Duration is in seconds and the seek bar works in ms: 90 s gives a max of 90000.
				// A duration of 0 or less leaves both the bar and the total time text unchanged.
				if (item.getDuration() > 0) {
					setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));
					if (getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				updateGotoTrackItem();
				updateMenuItems();
				// Mirrors the STATE_CHANGED handling in the service receiver, so a reloaded track
				// shows the current playback state at once.
				if (this.audioService != null) {
					updatePlayPauseButtons(this.audioService.isPlaying());
					PlaybackState state = this.audioService.getPlaybackState();
					if (state == PlaybackState.Playing) {
						updateProgress();
						startTicker();
						setStatusText(resolveStatus(getCurrentUri(), CacheState.PLAYING));
					}
					else if (state == PlaybackState.Paused) {
						stopTicker();
						setStatusText(CacheState.PAUSED);
					}
					else if (state == PlaybackState.Stopped) {
						resetProgress();
						startTicker();
						setStatusText(resolveStatus(getCurrentUri(), CacheState.STOPPED));
					}
					else if (state == PlaybackState.Preparing) {
						startTicker();
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(currentTrackIndex);
							if ((audioItem != null) && audioItem.isRemote()) {
								if ((cacheService == null) || !cacheService.isCached(audioItem.getUri())) {
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
				}
				String title = "Podcast (" + UiHelper.getActivityTitle(this, this.appTitleId) + ")";
			}
		}
	}

	/**
	 * The service is started before it is bound, so it keeps running after this screen unbinds;
	 * flag 1 is BIND_AUTO_CREATE. When already bound, only the progress display is refreshed.
	 */
	void startAudioService(Intent serviceIntent) {
		startService(serviceIntent);
		if (!this.serviceBound) {
			this.serviceBinding = true;
			bindService(serviceIntent, this.audioServiceConnection, 1);
		}
		else {
			updateProgress();
		}
	}

	/**
	 * Adds an item only if its id is not in the menu yet, so repeated calls never duplicate
	 * entries.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleId) {
		android.view.MenuItem menuItem = menu.findItem(id);
		if (menuItem == null) {
			menu.add(0, id, 0, titleId);
		}
	}

	/**
	 * STOPPED and READY clear the status line; every other state shows its label.
	 */
	void setStatusText(CacheState state) {
		if (this.statusText == null) {
			this.statusText = ((TextView) findViewById(R.id.status_text));
		}
		if (this.statusText != null) {
			if ((state == CacheState.STOPPED) || (state == CacheState.READY)) {
				this.statusText.setText("");
			}
			else {
				this.statusText.setText(state.getLabel(this));
			}
		}
	}

	/**
	 * Plays the displayed track, or for an uncached remote item outside stream mode starts a
	 * download with autoplay, which the cache receiver turns into playback when DOWNLOADED
	 * arrives. Local and asset items, cached remote items and remote items in stream mode go to
	 * AudioService with the seek bar position as SEEK_TO. Live streams match no branch, and
	 * nothing happens for them.
	 */
	void playTrack(PlayMode mode) {
		if ((this.playlist != null) && (this.playlist.isValidIndex(this.currentTrackIndex))) {
			if (this.audioService != null) {
				// The bound service gets this playlist before the PLAY intent carrying
				// currentTrackIndex is sent.
				this.audioService.setPlaylist(this.playlist);
				this.audioService.refresh();
				this.audioService.setActive(true);
			}
			AudioItem item = this.playlist.getItem(this.currentTrackIndex);
			if (item == null) {
				return;
			}
			// Local files and assets need no cache check.
			if ((item.isLocal()) || (item.isAsset())) {
				Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", this.currentTrackIndex);
				playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);

				int seekTo = getSeekProgress();
				playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);

				// The start position is stored for this uri so restoreSavedProgress and
				// updateProgress can show it later.
				if (this.cacheService != null) {
					this.cacheService.setPosition(item.getUri(), seekTo);
				}
				setStatusText(CacheState.PLAYING);

				startAudioService(playIntent);
			}
			else if ((!item.isLiveStream()) && (item.isRemote())) {
				if (this.cacheService != null) {
					if (this.cacheService.isCached(item.getUri())) {
						Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", this.currentTrackIndex);
						playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);

						int seekTo = getSeekProgress();
						playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);

						this.cacheService.setPosition(item.getUri(), seekTo);
						// A cached item is labelled STREAMING only if the service is already
						// streaming this very track; otherwise PLAYING.
						if ((this.audioService != null) && (isCurrentTrack(this.audioService.getCurrentItem().getUri())) && (this.audioService.isStreaming())) {
							setStatusText(CacheState.STREAMING);
						}
						else {
							setStatusText(CacheState.PLAYING);
						}
						startAudioService(playIntent);
					}
					else if (mode == PlayMode.STREAM) {
						Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", this.currentTrackIndex);
						playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);

						int seekTo = getSeekProgress();
						playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);

						this.cacheService.setPosition(item.getUri(), seekTo);
						// In stream mode the label is PLAYING only when the service already plays
						// this track from a local copy; otherwise STREAMING.
						if ((this.audioService != null) && (isCurrentTrack(this.audioService.getCurrentItem().getUri())) && (this.audioService.isPlayingLocal())) {
							setStatusText(CacheState.PLAYING);
						}
						else {
							setStatusText(CacheState.STREAMING);
						}
						startAudioService(playIntent);
					}
					else if (isDownloadable(item.getUri())) {
						String itemUrl = item.getUri();
						if ((itemUrl != null) && (itemUrl.length() > 0)) {
							// A download needs external storage; without it only a toast is shown.
							if (StorageUtils.isExternalStorageAvailable()) {
								this.cacheService.setPosition(item.getUri(), getSeekProgress());
								// The third argument true asks for autoplay, as the
								// download-and-play menu action does; a false return means the
								// download could not start.
								if (!this.cacheService.download(itemUrl, false, true)) {
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								}
							}
							else {
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				else {
					// Remote playback needs the cache service to choose between cached, streamed
					// and downloaded play.
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Switches which button shows and which listener the buttons area calls: pause while playing,
	 * play otherwise. 0 is VISIBLE and 8 is GONE.
	 */
	void updatePlayPauseButtons(boolean nowPlaying) {
		if (this.playButton == null) {
			this.playButton = ((ImageButton) findViewById(R.id.play));
		}
		if (this.pauseButton == null) {
			this.pauseButton = ((ImageButton) findViewById(R.id.pause));
		}
		if (this.buttonsView == null) {
			this.buttonsView = findViewById(R.id.buttons);
		}
		if (this.buttonsView != null) {
			this.buttonsView.setOnClickListener(nowPlaying ? this.pauseClickListener : this.playClickListener);
		}
		if (this.playButton != null) {
			this.playButton.setVisibility(nowPlaying ? 8 : 0);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setVisibility(nowPlaying ? 0 : 8);
		}
	}

	/**
	 * False when the cache is unbound; otherwise true for every state except QUEUED, DOWNLOADING,
	 * DOWNLOADED and PLAYING, for example NONE, CANCELLED or ERROR.
	 */
	private boolean isDownloadable(String itemUrl) {
		boolean result = false;
		if (this.cacheService != null) {
			CacheState state = this.cacheService.getStatus(itemUrl);
			result = (state != CacheState.QUEUED) && (state != CacheState.DOWNLOADING) && (state != CacheState.DOWNLOADED) && (state != CacheState.PLAYING);
		}
		return result;
	}

	/**
	 * True when the bound service holds the same playlist, whatever track it is on.
	 */
	private boolean isServicePlayingPlaylist() {
		return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
	}

	/**
	 * True only for QUEUED or DOWNLOADING; false when the cache is unbound.
	 */
	private boolean isQueuedOrDownloading(String itemUrl) {
		boolean result = false;
		if (this.cacheService != null) {
			CacheState state = this.cacheService.getStatus(itemUrl);
			result = (state == CacheState.QUEUED) || (state == CacheState.DOWNLOADING);
		}
		return result;
	}

	/**
	 * Stricter than isServicePlayingPlaylist: the service must also be on the displayed track.
	 */
	private boolean isCurrentTrackActive() {
		return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.audioService.getTrackIndex() == this.currentTrackIndex);
	}

	/**
	 * Null or empty uris are never the current track.
	 */
	final boolean isCurrentTrack(String currentUri) {
		return (currentUri != null) && (currentUri.length() > 0) && (currentUri.equals(getCurrentUri()));
	}

	/**
	 * The cache status is set to PAUSED before the PAUSE intent goes out, so later status lookups
	 * already report it.
	 */
	final void pausePlayback() {
		if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.audioService.getTrackIndex() == this.currentTrackIndex)) {
			if (this.cacheService != null) {
				this.cacheService.setStatus(getCurrentUri(), CacheState.PAUSED);
			}
			Intent pauseIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(pauseIntent);
		}
	}

	final void setStatusMessage(String message) {
		if (this.statusText == null) {
			this.statusText = ((TextView) findViewById(R.id.status_text));
		}
		if (this.statusText != null) {
			this.statusText.setText(message);
		}
	}

	/**
	 * 0 when the layout has no seek bar.
	 */
	private int getSeekProgress() {
		return getSeekBar() != null ? this.seekBar.getProgress() : 0;
	}

	/**
	 * Without a cache service the status line keeps its text.
	 */
	final void updateStatusFor(String itemUrl) {
		if (this.cacheService != null) {
			setStatusText(this.cacheService.getStatus(itemUrl));
		}
	}

	/**
	 * Returns "" without a playlist; with one, currentTrackIndex is expected to point at an item.
	 */
	final String getCurrentUri() {
		return this.playlist != null ? this.playlist.getItem(this.currentTrackIndex).getUri() : "";
	}

	/**
	 * getPosition returns the position last stored with setPosition for this uri, in ms. Zero or less
	 * leaves the seek bar as it is.
	 */
	final void restoreSavedProgress(String itemUrl) {
		if (this.cacheService != null) {
			int savedProgress = this.cacheService.getPosition(itemUrl);
			if ((savedProgress > 0) && (getSeekBar() != null)) {
				this.seekBar.setProgress(savedProgress);
				setCurrentTimeText(TimeFormatter.formatMillis(savedProgress));
			}
		}
	}

	/**
	 * The item is visible when the service plays this playlist and its current index differs from
	 * the displayed one, for example playing 3 while showing 1. The menu is invalidated only when
	 * visibility actually changes.
	 */
	final void updateGotoTrackItem() {
		if (this.gotoTrackItem != null) {
			boolean oldVisible = this.gotoTrackItem.isVisible();
			boolean newVisible = (this.audioService != null) && (this.currentTrackIndex != -1) && (isServicePlayingPlaylist()) && ((this.playlist == null) || (this.playlist.getCurrentIndex() != this.currentTrackIndex));
			if (oldVisible != newVisible) {
				this.gotoTrackItem.setVisible(newVisible);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(String totalTime) {
		if (this.totalTimeText == null) {
			this.totalTimeText = ((TextView) findViewById(R.id.time_total));
		}
		if (this.totalTimeText != null) {
			this.totalTimeText.setText(totalTime);
		}
	}

	/**
	 * Recomputes download, cancel and delete visibility from the cache state and rebuilds the menu
	 * only if one of them changed; without a cache service or playlist, all three are hidden.
	 */
	final void updateMenuItems() {
		boolean changed = false;
		if ((this.cacheService != null) && (this.playlist != null)) {
			String currentUri = getCurrentUri();
			AudioItem audioItem = this.playlist.getItem(this.currentTrackIndex);

			// Download actions apply only to remote items not yet cached.
			boolean downloadable = (audioItem != null) && (audioItem.isRemote()) && (!this.cacheService.isCached(currentUri));

			if (this.downloadItem != null) {
				boolean oldVisible = this.downloadItem.isVisible();
				boolean newVisible = (downloadable) && (isDownloadable(currentUri));

				if (oldVisible != newVisible) {
					this.downloadItem.setVisible(newVisible);
					changed = true;
				}
			}
			if (this.cancelDownloadItem != null) {
				boolean oldVisible = this.cancelDownloadItem.isVisible();
				// Cancel shows only while the state is DOWNLOADING.
				boolean newVisible = (downloadable) && (this.cacheService != null) && (this.cacheService.getStatus(currentUri) == CacheState.DOWNLOADING);
				if (oldVisible != newVisible) {
					this.cancelDownloadItem.setVisible(newVisible);
					changed = true;
				}
			}
			if (this.deleteItem != null) {
				boolean oldVisible = this.deleteItem.isVisible();
				// Delete shows for cached remote items, whatever their download state.
				boolean newVisible = (audioItem != null) && (audioItem.isRemote()) && (this.cacheService.isCached(getCurrentUri()));
				if (oldVisible != newVisible) {
					this.deleteItem.setVisible(newVisible);
					changed = true;
				}
			}
		}
		else {
			if ((this.downloadItem != null) && (this.downloadItem.isVisible())) {
				this.downloadItem.setVisible(false);
				changed = true;
			}
			if ((this.cancelDownloadItem != null) && (this.cancelDownloadItem.isVisible())) {
				this.cancelDownloadItem.setVisible(false);
				changed = true;
			}
			if ((this.deleteItem != null) && (this.deleteItem.isVisible())) {
				this.deleteItem.setVisible(false);
				changed = true;
			}
		}
		if (changed) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTimeText(String currentTime) {
		if (this.currentTimeText == null) {
			this.currentTimeText = ((TextView) findViewById(R.id.time_current));
		}
		if (this.currentTimeText != null) {
			this.currentTimeText.setText(currentTime);
		}
	}

	/**
	 * Moves the seek bar and the time text back to the start.
	 */
	final void resetProgress() {
		if (this.seekBar == null) {
			this.seekBar = ((SeekBar) findViewById(R.id.seekbar));
		}
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Needs a bound audio service, and does nothing without one. When the service is prepared on
	 * the displayed track, its duration and position are shown; otherwise the position saved in
	 * the cache is shown. The seek bar is fetched again and the seek listener reattached on every
	 * call.
	 */
	final void updateProgress() {
		this.seekBar = ((SeekBar) findViewById(R.id.seekbar));
		if ((this.seekBar != null) && (this.audioService != null)) {
			boolean isAudioPlaylistActive = (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
			boolean isAudioActive = (isAudioPlaylistActive) && (this.audioService.getTrackIndex() == this.currentTrackIndex);
			if ((this.audioService.isPrepared()) && (isAudioActive)) {
				this.seekBar.setMax(this.audioService.getDuration());
				int position = this.audioService.getPosition();
				if (position > 0) {
					this.seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.formatMillis(position));
				}
				else {
					this.seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				int duration = this.audioService.getDuration();
				if (duration > 0) {
					setTotalTimeText(TimeFormatter.formatMillis(duration));
				}
				else {
					setTotalTimeText("0:00");
				}
				if (this.audioService.isPlaying()) {
					// While playing, positionUpdater runs 1000 ms later to advance the display.
					this.seekBar.postDelayed(this.positionUpdater, 1000L);
				}
			}
			else {
				// With another track or playlist active, the position saved in the cache is shown,
				// or 0 when none is saved.
				AudioItem item = this.playlist != null ? this.playlist.getItem(this.currentTrackIndex) : null;

				if ((this.cacheService != null) && (item != null)) {
					int prev = this.cacheService.getPosition(item.getUri());
					if (prev > 0) {
						this.seekBar.setProgress(prev);
						setCurrentTimeText(TimeFormatter.formatMillis(prev));
					}
					else {
						this.seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				else {
					this.seekBar.setProgress(0);
				}
			}
			this.seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener5(this));
			// The pause button shows only when the service is playing this exact track.
			updatePlayPauseButtons((this.audioService.isPlaying()) && (isAudioActive));
		}
	}

	final void stopTicker() {
		if (this.progressTicker != null) {
			this.progressTicker.start();
		}
	}

	final void startTicker() {
		// Does nothing until currentTimeText has been looked up, and makes the time text visible
		// again.
		if ((this.progressTicker != null) && (this.currentTimeText != null)) {
			this.progressTicker.stop();
			this.currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// ActivityHooks runs before the activity finishes.
		ActivityHooks.onBackPressed(this);
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// Handles the ids added in onCreateContextMenu: 15 plays in the preferred mode, 14
		// streams, 18 rewinds, 12 downloads, 11 downloads and plays, 13 cancels, 16 pauses, 17
		// stops and 19 deletes; other ids go to the superclass.
		switch (item.getItemId()) {
			case 15:
				playTrack(this.playMode);
				handled = true;
				break;
			case 14:
				playTrack(PlayMode.STREAM);
				handled = true;
				break;
			case 18:
				if (isServicePlayingPlaylist()) {
					// Seeks the service to 0 and clears the saved position of the playlist's
					// current item; the seek bar is reset only if that item is the displayed one.
					this.audioService.seekTo(0);
					if ((this.cacheService != null) && (this.playlist != null)) {
						AudioItem cacheItem = this.playlist.getCurrentItem();
						if (cacheItem != null) {
							this.cacheService.setPosition(cacheItem.getUri(), 0);
						}
					}
					if (getSeekBar() != null) {
						if (isCurrentTrackActive()) {
							this.seekBar.setProgress(0);
							setCurrentTimeText("0:00");
						}
					}
				}
				handled = true;
				break;
			case 12:
				// With the cache bound the request is made directly; otherwise a DOWNLOAD intent
				// starts the cache service with the same uri and autoplay flag.
				if (this.cacheService != null) {
					this.cacheService.download(getCurrentUri(), false, false);
				}
				else {
					Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
					downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				handled = true;
				break;
			case 11:
				if (this.cacheService != null) {
					this.cacheService.download(getCurrentUri(), false, true);
				}
				else {
					Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
					downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
					startService(downloadIntent);
				}
				handled = true;
				break;
			case 13:
				// Cancel needs the bound cache service; unlike download and delete it has no
				// intent fallback.
				if (this.cacheService != null) {
					this.cacheService.cancelDownload(getCurrentUri());
				}
				handled = true;
				break;
			case 16:
				// Pause is sent only when the service is on the displayed track, while stop only
				// needs the same playlist.
				if (isCurrentTrackActive()) {
					pausePlayback();
				}
				handled = true;
				break;
			case 17:
				if (isServicePlayingPlaylist()) {
					Intent stopIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				handled = true;
				break;
			case 19:
				// Delete falls back to a DELETE intent when the cache is unbound.
				if (this.cacheService != null) {
					this.cacheService.deleteItem(getCurrentUri());
				}
				else {
					Intent deleteIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
					startService(deleteIntent);
				}
				handled = true;
		}

		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast4368);

		// The try/catch keeps the layout's color if the color string cannot be parsed.
		TextView textView = (TextView) findViewById(R.id.status_text);
		if (textView != null) {
			try {
				textView.setTextColor(ColorUtils.parseColor("#bebebe"));
			}
			catch (IllegalArgumentException e) {
				// keep the layout's text color
			}
		}
		if (this.playButton == null) {
			this.playButton = ((ImageButton) findViewById(R.id.play));
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this.playClickListener);
			// A long press on play, pause or the buttons area opens the menu built in
			// onCreateContextMenu.
			registerForContextMenu(this.playButton);
		}
		if (this.pauseButton == null) {
			this.pauseButton = ((ImageButton) findViewById(R.id.pause));
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this.pauseClickListener);
			registerForContextMenu(this.pauseButton);
		}
		if (this.buttonsView == null) {
			this.buttonsView = findViewById(R.id.buttons);
		}
		if (this.buttonsView != null) {
			registerForContextMenu(this.buttonsView);
		}

		if (this.appTitleId == -1) {
			// The activity's index is looked up from UiHelper by class name and selects the action
			// bar title.
			this.appTitleId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4368");
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true, themeHelper.lookup(this, "gallery"));
			if (this.appTitleId >= 0) {
				UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, this.appTitleId));
			}
			else {
				UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(2134061875);
		}
		// Restores the index saved under "Track"; loadTrack runs here only if a playlist is
		// already held, otherwise onStart loads it.
		if (savedInstanceState != null) {
			this.currentTrackIndex = savedInstanceState.getInt("Track");
			if ((this.playlist != null) && (this.currentTrackIndex != -1)) {
				loadTrack(this.currentTrackIndex);
			}
		}
		if ((this.playlist != null) && (this.currentTrackIndex == -1)) {
			Intent intent = getIntent();
			if (intent != null) {
				// The launch intent's TRACK_INDEX picks the track, and the playlist is read from
				// the manager first.
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				this.playlist = Podcast4368_PlaylistManager.getCurrentPlaylist();
				loadTrack(index);
			}
		}
		ActivityHooks.onCreate(this);

		// Volume keys adjust stream 3, the music stream, while this screen is shown.
		setVolumeControlStream(3);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if ((this.cacheService != null) && (this.playlist != null)) {
				AudioItem audioItem = this.playlist.getItem(this.currentTrackIndex);
				boolean streamMode = false;
				// Remote items not yet cached get the download, cancel and stream choices; cached
				// or local items get the play choices below.
				if ((audioItem != null) && (audioItem.isRemote()) && (!this.cacheService.isCached(getCurrentUri()))) {
					if ((downloadEnabled) && (isDownloadable(getCurrentUri()))) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentUri())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					String uri = getCurrentUri();
					CacheState state;
					// Stream is offered only when the state is none of STREAMING, DOWNLOADING,
					// DOWNLOADED, PLAYING or PAUSED, for example NONE or ERROR.
					if ((this.cacheService != null) && ((state = this.cacheService.getStatus(uri)) != CacheState.STREAMING) && (state != CacheState.DOWNLOADING) && (state != CacheState.DOWNLOADED) && (state != CacheState.PLAYING) && (state != CacheState.PAUSED)) {
						streamMode = true;
					}
					if (streamMode) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					if ((isCurrentTrackActive()) && (this.audioService.isPlaying())) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if ((isCurrentTrackActive()) && ((this.audioService.isPlaying()) || (this.audioService.isPaused()))) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else if (this.audioService != null) {
					if ((!isCurrentTrackActive()) || (!this.audioService.isPlaying())) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					if ((isCurrentTrackActive()) && (this.audioService.isPlaying())) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if ((isCurrentTrackActive()) && ((this.audioService.isPlaying()) || (this.audioService.isPaused()))) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else if ((!isCurrentTrackActive()) || (!this.audioService.isPlaying())) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				// Rewind is offered only once the position is past the start.
				if ((this.seekBar != null) && (this.seekBar.getProgress() > 0)) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				if (this.cacheService.isCached(getCurrentUri())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				// Dialog id 0 builds the about dialog.
				dialog = AboutDialog.createAboutDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// The item references are kept so updateMenuItems, updateGotoTrackItem and
		// onPrepareOptionsMenu can change visibility later.
		this.gotoTrackItem = menu.findItem(R.id.goto_current_track);

		this.downloadItem = menu.findItem(R.id.download);
		this.cancelDownloadItem = menu.findItem(R.id.cancel_download);

		this.deleteItem = menu.findItem(R.id.delete);

		if (this.showShareMenu) {
			MenuItem shareItem = menu.findItem(R.id.share);
			ShareActionProvider shareProvider;
			if ((shareItem != null) && ((shareProvider = (ShareActionProvider) shareItem.getActionProvider()) != null)) {
				shareProvider.setShareHistoryFileName("share_history.xml");

				// The shared text is the caption, an optional bracket of artist, album and date,
				// and then the uri: title "Ep", artist "A", album "B" and a parsable date give "Ep
				// (A, B, date) uri". An unparsable date is left out, and without a playlist the
				// activity title is shared.
				String tail = "";
				String title = getTitle().toString();
				if (this.playlist != null) {
					AudioItem item = this.playlist.getItem(this.currentTrackIndex);
					if (item != null) {
						String caption = item.getTitle();
						String artist = item.getArtist();
						String album = item.getAlbum();
						String strDate = item.getDate();

						boolean hasArtist = (artist != null) && (artist.length() > 0);
						boolean hasAlbum = (album != null) && (album.length() > 0);
						boolean hasDate = (strDate != null) && (strDate.length() > 0);
						if ((hasArtist) || (hasAlbum) || (hasDate)) {
							caption = caption + " (";
							if (hasArtist) {
								caption = caption + artist;
								if (hasAlbum) {
									caption = caption + ", " + album;
								}
								if (hasDate) {
									Date date = DateParser.parse(strDate);
									if (date != null) {
										caption = caption + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
									}
								}
							}
							else if (hasAlbum) {
								caption = caption + album;
								if (hasDate) {
									Date date = DateParser.parse(strDate);
									if (date != null) {
										caption = caption + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
									}
								}
							}
							else if (hasDate) {
								Date date = DateParser.parse(strDate);
								if (date != null) {
									caption = caption + DateUtils.formatDateTime(this, date.getTime(), 524304);
								}
							}
							caption = caption + ")";
						}
						caption = caption + " ";
						tail = caption + item.getUri();
					}
				}
				else {
					tail = title;
				}
				Intent shareIntent = new Intent("android.intent.action.SEND");
				shareIntent.setType("text/plain");
				// The composed text is wrapped in the listening_to string.
				shareIntent.putExtra("android.intent.extra.TEXT", getString(R.string.listening_to, new Object[]{tail}));
				shareProvider.setShareIntent(shareIntent);
			}
		}
		else {
			// With sharing off, the share item is removed from the menu.
			menu.removeItem(R.id.share);
		}
		UiHelper.addCommonMenuItems(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// Clears the artwork drawables and the reference after destruction.
		if (this.artwork != null) {
			this.artwork.setImageDrawable(null);
			this.artwork.setBackgroundDrawable(null);
			this.artwork = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			// The playlist is replaced only when the manager returns one; a missing TRACK_INDEX
			// keeps the track that is shown.
			Playlist playlist = Podcast4368_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.playlist = playlist;
			}
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				loadTrack(index);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Stop, download, cancel, rewind and delete behave like the matching context menu actions.
		switch (item.getItemId()) {
			case R.id.stop:
				if (isServicePlayingPlaylist()) {
					Intent stopIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				handled = true;
				break;
			case R.id.preferences:
				Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
				startActivity(preferencesIntent);
				handled = true;
				break;
			case R.id.download:
				if (this.cacheService != null) {
					this.cacheService.download(getCurrentUri(), false, false);
				}
				else {
					Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
					downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
					startService(downloadIntent);
				}
				handled = true;
				break;
			case R.id.cancel_download:
				if (this.cacheService != null) {
					this.cacheService.cancelDownload(getCurrentUri());
				}
				handled = true;
				break;
			case R.id.goto_current_track:
				if (this.playlist != null) {
					// Jumps to the playlist's current index, or shows a toast when that index is
					// -1 or there is no playlist.
					int index = this.playlist.getCurrentIndex();
					if (index != -1) {
						loadTrack(index);
					}
					else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
			case R.id.rewind:
				if (isServicePlayingPlaylist()) {
					this.audioService.seekTo(0);
					if ((this.cacheService != null) && (this.playlist != null)) {
						AudioItem cacheItem = this.playlist.getCurrentItem();
						if (cacheItem != null) {
							this.cacheService.setPosition(cacheItem.getUri(), 0);
						}
					}
					if (getSeekBar() != null) {
						if (isCurrentTrackActive()) {
							this.seekBar.setProgress(0);
							setCurrentTimeText("0:00");
						}
					}
				}
				handled = true;
				break;
			case R.id.delete:
				if (this.cacheService != null) {
					this.cacheService.deleteItem(getCurrentUri());
				}
				else {
					Intent deleteIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
					startService(deleteIntent);
				}
				handled = true;
				break;
			default:
				// Other items go to UiHelper first, then to the superclass.
				handled = (UiHelper.handleMenuItem(this, item)) || (super.onOptionsItemSelected(item));
		}
		return handled;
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
		// Visibility is set afresh each time the menu is prepared, while updateMenuItems only
		// reacts to changes.
		if (this.gotoTrackItem != null) {
			if ((this.playlist != null) && (this.audioService != null)) {
				boolean playlistTrackPlaying = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				int playlistCurrentTrack = this.playlist.getCurrentIndex();
				// Go-to-track needs the service on this playlist and a current index that is not
				// -1 and differs from the displayed one.
				boolean canGoToCurrent = (playlistTrackPlaying) && (playlistCurrentTrack != -1) && (playlistCurrentTrack != this.currentTrackIndex);
				this.gotoTrackItem.setVisible(canGoToCurrent);
			}
			else {
				this.gotoTrackItem.setVisible(false);
			}
		}
		// downloadEnabled, a cache service and a playlist are all needed for any of the three
		// cache items to show.
		if ((downloadEnabled) && (this.cacheService != null) && (this.playlist != null)) {
			String uri = getCurrentUri();
			AudioItem item = this.playlist.getItem(this.currentTrackIndex);
			boolean downloadable = (item != null) && (item.isRemote()) && (!this.cacheService.isCached(uri));

			if (this.downloadItem != null) {
				this.downloadItem.setVisible((downloadable) && (isDownloadable(uri)));
			}
			if (this.cancelDownloadItem != null) {
				// Here cancel covers QUEUED as well as DOWNLOADING.
				this.cancelDownloadItem.setVisible((downloadable) && (isQueuedOrDownloading(uri)));
			}
			if (this.deleteItem != null) {
				this.deleteItem.setVisible((item != null) && (item.isRemote()) && (this.cacheService.isCached(getCurrentUri())));
			}
		}
		else {
			if (this.downloadItem != null) {
				this.downloadItem.setVisible(false);
			}
			if (this.cancelDownloadItem != null) {
				this.cancelDownloadItem.setVisible(false);
			}
			if (this.deleteItem != null) {
				this.deleteItem.setVisible(false);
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
		// Read back in onCreate as the index to reload.
		outState.putInt("Track", this.currentTrackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);

		// The playlist is taken from the manager only when none is held yet.
		if (this.playlist == null) {
			this.playlist = Podcast4368_PlaylistManager.getCurrentPlaylist();
			this.playlist = Podcast4368_PlaylistManager.getCurrentPlaylist();
			Playlist retainedPlaylist = this.playlist;
		}
		if (this.playlist != null) {
			// An index that is already known, restored or loaded before, takes priority over the
			// launch intent's TRACK_INDEX.
			if (this.currentTrackIndex != -1) {
				loadTrack(this.currentTrackIndex);
			}
			else {
				Intent intent = getIntent();
				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						loadTrack(index);
					}
				}
			}
		}
		// The preferred play mode is read on every start, so preference changes apply on return.
		this.playMode = PodcastPreferences.getDefaultPlayMode(this);
		// Binds with a START intent and player type 2; serviceBinding stops onStart from binding
		// again while a bind is pending.
		if ((!this.serviceBound) && (!this.serviceBinding)) {
			this.serviceBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(startIntent, this.audioServiceConnection, 1);
		}
		if ((!this.cacheBound) && (!this.cacheServiceBinding)) {
			this.cacheServiceBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(startIntent, this.cacheServiceConnection, 1);
		}
		// Each receiver is created and registered only if absent; onStop unregisters and nulls
		// them, so each start registers them once.
		if (this.audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new Podcast4368_Episode$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, intentFilter);
			}
		}
		if (this.fileDownloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			this.fileDownloaderReceiver = new Podcast4368_Episode$FileDownloaderReceiver(this);
			if (this.fileDownloaderReceiver != null) {
				registerReceiver(this.fileDownloaderReceiver, intentFilter);
			}
		}
		if (this.cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			this.cacheReceiver = new Podcast4368_Episode$AudioCacheServiceReceiver(this);
			if (this.cacheReceiver != null) {
				registerReceiver(this.cacheReceiver, intentFilter);
			}
		}
		// Draws progress at once if the audio service is already bound; otherwise updateProgress
		// does nothing.
		updateProgress();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The cache is saved to the file name the cache receiver's LOADED check expects; without a
		// bound service, a SAVE_CACHE intent asks the service to do it.
		if (this.cacheService != null) {
			this.cacheService.saveCache("Podcast4368_cache.dat");
		}
		else {
			Intent saveCacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			saveCacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4368_cache.dat");
			startService(saveCacheIntent);
		}
		// Clearing both flags and the reference lets onStart bind afresh and keeps other methods
		// from using a service that is no longer bound.
		if (this.serviceBound) {
			unbindService(this.audioServiceConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
			this.audioService = null;
		}
		if (this.cacheBound) {
			unbindService(this.cacheServiceConnection);
			this.cacheBound = false;
			this.cacheServiceBinding = false;
			this.cacheService = null;
		}
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.fileDownloaderReceiver != null) {
			unregisterReceiver(this.fileDownloaderReceiver);
			this.fileDownloaderReceiver = null;
		}
		if (this.cacheReceiver != null) {
			unregisterReceiver(this.cacheReceiver);
			this.cacheReceiver = null;
		}
		// The views are dropped so the lazy lookups fetch them again after a restart.
		this.statusText = null;
		this.seekBar = null;
		ActivityHooks.onStop(this);
	}
}
