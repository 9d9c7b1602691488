/*
 * Shows one episode of the playlist held by Podcast4258_PlaylistManager, with play and pause
 * buttons, a seek bar, status text and download, cancel and delete menu entries, and turns user
 * actions into calls or intents to AudioService and AudioCacheService. onStart binds both services
 * and registers the three broadcast receivers; onStop saves the cache, unbinds and unregisters
 * them. audioService and audioCache are therefore null whenever the activity is not bound, and
 * nearly every method checks for that. currentTrack indexes playlist, and showTrack redraws the
 * whole screen for it. The receivers, service connections and listeners call back into the
 * package-private fields and methods.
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

public class Podcast4258_Episode extends SherlockActivity {

	// Context menu item ids
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	/**
	 * Ids of the context menu entries; onCreateContextMenu adds them and onContextItemSelected
	 * dispatches on them.
	 */
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_STREAM = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE = 19;

	/**
	 * Stays -1 until onCreate looks up this activity's index; a negative value makes the action
	 * bar fall back to the app name.
	 */
	int titleResId = -1;
	/**
	 * Looked up lazily by both receivers, which also assign it. A null value means the view has
	 * not been found yet.
	 */
	ProgressBar downloadProgress;
	/**
	 * -1 means no track is shown. Only showTrack changes it, and only when the playlist yields an
	 * item for the index. It is saved under "Track" across recreation.
	 */
	int currentTrack = -1;
	boolean wasPlaying;
	private boolean shareEnabled = false;
	/**
	 * Default mode for MENU_PLAY; each onStart replaces it with the preference value.
	 */
	PlayMode playbackMode = PlayMode.STREAM;
	/**
	 * The cache receiver posts its delayed task here after a DELETED broadcast.
	 */
	final Handler handler = new Handler();

	/**
	 * updateButtons installs one of these two listeners on the buttons area, depending on whether
	 * this track is playing.
	 */
	private EpisodeSeekClickListener playClickListener = new EpisodeSeekClickListener(this);
	private EpisodePlayClickListener6 pauseClickListener = new EpisodePlayClickListener6(this);


	/**
	 * References taken in onCreateOptionsMenu. They stay null until the options menu exists, so
	 * every updater checks them first.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Gates the download entries in onCreateContextMenu and the download, cancel and delete items
	 * in onPrepareOptionsMenu.
	 */
	private static boolean downloadsEnabled = true;

	private static ThemeHelper themeResolver = new ThemeHelper();

	/**
	 * onStop clears these flags together with the pending flags and the service references;
	 * onStart binds only when neither the bound flag nor the pending flag is set.
	 */
	boolean serviceBound;
	boolean cacheBound;
	AudioService audioService;
	AudioCacheService audioCache;
	/**
	 * Set before bindService so that a second onStart, or startPlayerService, does not bind again
	 * while the connection is still being made.
	 */
	private boolean serviceBindPending;
	private boolean cacheBindPending;
	Playlist playlist;

	private Podcast4258_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast4258_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast4258_Episode$AudioCacheServiceReceiver cacheReceiver;

	/**
	 * The same connection instance must go to both bindService and unbindService; onStop passes
	 * these exact objects.
	 */
	private ServiceConnection audioServiceConnection = new EpisodeServiceConnection4(this);
	private ServiceConnection cacheServiceConnection = new EpisodeCacheServiceConnection6(this);

	// ***** Begin: UI elements

	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView statusView;
	SeekBar seekBar;

	// ***** End: UI elements

	private RepeatingTask progressTimer = new RepeatingTask(new EpisodeIndicatorBlinkTask(this));

	/**
	 * updatePlaybackUi posts this on the seek bar 1000 ms later while the service is playing.
	 */
	Runnable positionUpdater = new EpisodeProgressUpdater5(this);

	/**
	 * Finds the view lazily. onStop nulls seekBar, so the view is found again after a restart.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Prefers the cache's status and uses currentStatus only when the cache has none or is not
	 * bound. For example, cache DOWNLOADED with caller PLAYING gives DOWNLOADED, while cache NONE
	 * gives PLAYING.
	 */
	final CacheState resolveStatus(String file, CacheState currentStatus) {
		CacheState result;
		if (audioCache != null) {
			result = audioCache.getStatus(file);
		}
		else {
			result = CacheState.NONE;
		}

		if (result == CacheState.NONE) {
			// Use current status as a fallback if the audio cache doesn't have this item
			result = currentStatus;
		}

		return result;
	}

	/**
	 * Does nothing when there is no playlist or the index gives no item; in that case currentTrack
	 * keeps its old value.
	 */
	void showTrack(int index) {

		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				currentTrack = index;

				String title = item.getTitle();
				String description = item.getDescription();
				String pubDate = "";
				if (item.getDate() != null && item.getDate().length() > 0) {
					// A parsed date is shown relative to now at minute resolution with
					// abbreviations; an unparsable one is shown as the raw string.
					Date date = DateParser.parse(item.getDate());
					final Date today = new Date();

					if (date != null) {
						pubDate = DateUtils.getRelativeTimeSpanString(date.getTime(), today.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else {
						pubDate = item.getDate();
					}
				}

				TextView titleView = (TextView)findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}

				TextView trackView = (TextView)findViewById(R.id.track_text);
				if (currentTrack != -1 && playlist != null) {
					// Shown 1-based: currentTrack 0 in a five-item playlist is passed to x_of_y as
					// 1 and 5.
					String count = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
					if (trackView != null) {
						trackView.setText(count);
						trackView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackView != null) {
						trackView.setVisibility(View.GONE);
					}
				}

				TextView dateView = (TextView)findViewById(R.id.date_text);
				if (pubDate != null && pubDate.length() > 0) {
					if (dateView != null) {
						dateView.setText(pubDate);
						dateView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (dateView != null) {
						dateView.setVisibility(View.GONE);
					}
				}

				TextView descriptionView = (TextView)findViewById(R.id.description_text);
				if (descriptionView != null) {
					if (description != null) {
						descriptionView.setText(description);
					}
					else {
						descriptionView.setText(getString(R.string.no_description));
					}
				}

				TextView artistHeadingView = (TextView)findViewById(R.id.artist_heading);
				View artistLineView = findViewById(R.id.artist_line);
				TextView artistView = (TextView)findViewById(R.id.artist_text);
				String artist = "";
				if (artist.length() > 0) {
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.VISIBLE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.VISIBLE);
					if (artistView != null) {
						artistView.setText(artist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.GONE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.GONE);
					if (artistView != null)
						artistView.setVisibility(View.GONE);
				}

				// Both calls read the cache and do nothing until it is bound; updateProgressFor
				// leaves the seek bar alone when the stored position is 0.
				updateStatusFor(item.getUri());
				updateProgressFor(item.getUri());

				if (item.getDuration() > 0) {
					// Item durations are in seconds, while the seek bar works in milliseconds: a
					// 90 s item gives a max of 90000, the same unit that POSITION_CHANGED
					// positions and formatMillis use.
					setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));

					if (getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
				}

				updateGotoMenu();
				updateMenuVisibility();

				// Follows the same state branches as the audio service receiver, so a newly shown
				// track reflects the current playback state without waiting for a broadcast.
				if (audioService != null) {
					updateButtons(audioService.isPlaying());

					PlaybackState state = audioService.getPlaybackState();
					if (state == PlaybackState.Playing) {
						updatePlaybackUi();
						showTimerView();

						showStatus(resolveStatus(getCurrentFile(), CacheState.PLAYING));
					}
					else if (state == PlaybackState.Paused) {
						showPausedUi();
						showStatus(CacheState.PAUSED);
					}
					else if (state == PlaybackState.Stopped) {
						resetProgress();
						showTimerView();
						showStatus(resolveStatus(getCurrentFile(), CacheState.STOPPED));
					}
					else if (state == PlaybackState.Preparing) {
						showTimerView();
						if (playlist != null) {
							AudioItem pItem = playlist.getItem(currentTrack);
							if (pItem != null && pItem.isRemote()) {
								// Remote audio - show the "buffering" message unless the cache has the item

								if (audioCache == null || !audioCache.isCached(pItem.getUri())) {
									setStatusText(getString(R.string.buffering));
								}
							}
						}
					}
				}

				String logScreenName = "Podcast (" + UiHelper.getActivityTitle(this, titleResId) + ")";
			}
		}

	}

	/**
	 * startService comes first, which keeps the service started apart from this activity's
	 * binding, so unbinding in onStop does not end playback. Binding happens only when no
	 * connection exists yet.
	 */
	void startPlayerService(Intent intent) {

		// Start the audio player, then bind to it if not yet bound
		startService(intent);
		if (!serviceBound) {
			// Use flag to prevent onStart from binding again while the service connects
			serviceBindPending = true;

			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			// The service is already bound; refresh this activity's display
			updatePlaybackUi();
		}
	}

	/**
	 * Skips ids that are already present, so rebuilding the menu never adds duplicate entries.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int stringResId) {
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, stringResId);
		}
	}

	/**
	 * Returns false when the cache is not bound. Otherwise it returns true for any status except
	 * QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, for example NONE, ERROR or CANCELLED.
	 */
	private boolean canDownload(String file) {
		boolean result = false;

		if (audioCache != null) {
			CacheState status = audioCache.getStatus(file);

			if (status != CacheState.QUEUED && status != CacheState.DOWNLOADING &&
					status != CacheState.DOWNLOADED && status != CacheState.PLAYING) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Starts playback of the current track, streaming or downloading remote items according to
	 * the given play mode.
	 */
	void startPlayback(PlayMode playbackMode) {
		// The index must be valid before anything is sent, because the PLAY intents pass
		// currentTrack as TRACK_INDEX into this playlist.
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			if (audioService != null) {
				// Gives the service this playlist before the PLAY intent names a track index in
				// it.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setActive(true);
			}

			AudioItem item = playlist.getItem(currentTrack);

			if (item != null) {
				// Local files and assets are played directly. Remote items that are not live
				// streams are played from the cache, streamed or downloaded. Other items match
				// neither branch.
				if (item.isLocalFile() || item.isAsset()) {
					Intent start = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					start.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
					start.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					// Check if we need to seek to a position
					int seekPos = getSeekPosition();
					start.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPos);
					if (audioCache != null) {
						audioCache.setPosition(item.getUri(), seekPos);
					}

					showStatus(CacheState.PLAYING);

					startPlayerService(start);
				}
				else if (!item.isLiveStream() && item.isRemote()) {
					// Stream or download the requested item according to the play mode
					if (audioCache != null) {
						// A cached copy is played. The status reads STREAMING only when the
						// service is already on this file and reports that it is streaming;
						// otherwise it reads PLAYING.
						if (audioCache.isCached(item.getUri())) {
							Intent start = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							start.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
							start.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
							// Check if we need to seek to a position
							int seekPos = getSeekPosition();
							start.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPos);
							audioCache.setPosition(item.getUri(), seekPos);

							if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())) {
								if (audioService.isStreaming()) {
									showStatus(CacheState.STREAMING);
								}
								else {
									showStatus(CacheState.PLAYING);
								}
							}
							else {
								showStatus(CacheState.PLAYING);
							}

							startPlayerService(start);
						}
						else {
							// Not cached, with STREAM mode: plays from the network. The status
							// shows PLAYING only if the service is already on this file and
							// playing locally.
							if (playbackMode == PlayMode.STREAM) {
								// Stream the item
								Intent start = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								start.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
								start.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
								// Check if we need to seek to a position
								int seekPos = getSeekPosition();
								start.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPos);
								audioCache.setPosition(item.getUri(), seekPos);

								if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())) {
									if (audioService.isPlayingLocal()) {
										showStatus(CacheState.PLAYING);
									}
									else {
										showStatus(CacheState.STREAMING);
									}
								}
								else {
									showStatus(CacheState.STREAMING);
								}

								startPlayerService(start);
							}
							else {
								// Not cached, with download mode: queues a download if canDownload
								// allows it and external storage is available. The seek position
								// is stored before the request; a failed request shows a toast.
								if (canDownload(item.getUri())) {
									String uri = item.getUri();
									if (uri != null && uri.length() > 0) {
										if (StorageUtils.isExternalStorageAvailable()) {
											// Request a download only if external storage is available

											audioCache.setPosition(item.getUri(), getSeekPosition());

											if (!audioCache.download(uri, false, true)) {
												Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
											}
										}
										else {
											Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						}
					}
					else {
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

	}

	/**
	 * Change the appearance of the play/pause buttons so only one is visible, and set the click
	 * handler of the area around the buttons to match.
	 * @param isPlaying True when playback is in progress.
	 */
	void updateButtons(boolean isPlaying) {
		// The button views are looked up lazily and kept in their fields for later calls.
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
			// The buttons area acts as pause while playing and as play otherwise, matching
			// whichever button is visible.
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}

		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/** Is the audio cache queued for or downloading the specified file? */
	private boolean isQueued(String uri) {
		boolean result = false;

		if (audioCache != null) {
			CacheState status = audioCache.getStatus(uri);

			result = status == CacheState.QUEUED || status == CacheState.DOWNLOADING;
		}

		return result;
	}

	/**
	 * @return True when the audio service exists and is using this activity's playlist.
	 */
	private boolean isCurrentTrackPlaying() {
		// Checks only that the service uses this playlist, not which track it is on. It is still
		// true while another track of the playlist is playing, which the stop and rewind actions
		// rely on.
		return audioService != null && playlist != null &&
				playlist.matches(audioService.getPlaylist());
	}

	/**
	 * @return True when the audio service is using this activity's playlist and its track is the
	 * one displayed here.
	 */
	private boolean isCurrentTrackActive() {
		// Stricter than isCurrentTrackPlaying: the service's track index must also equal
		// currentTrack.
		return audioService != null && playlist != null &&
				playlist.matches(audioService.getPlaylist()) &&
				audioService.getTrackIndex() == currentTrack;
	}


	/**
	 * Null or empty names never match, even when getCurrentFile returns "".
	 */
	final boolean isCurrentFile(String file) {
		boolean result = false;

		if (file != null && file.length() > 0) {
			String current = getCurrentFile();
			result = file.equals(current);
		}

		return result;
	}

	/**
	 * Acts only when the service is on the displayed track. PAUSED is written to the cache before
	 * the PAUSE intent is sent.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null &&
				playlist.matches(audioService.getPlaylist()) &&
				audioService.getTrackIndex() == currentTrack) {

			if (audioCache != null) {
				audioCache.setStatus(getCurrentFile(), CacheState.PAUSED);
			}

			startService(new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	}

	void showStatus(CacheState status) {
		if (statusView == null) {
			statusView = (TextView)findViewById(R.id.status_text);
		}

		if (statusView != null) {
			// STOPPED and READY clear the text instead of showing a label.
			if (status != CacheState.STOPPED && status != CacheState.READY) {
				statusView.setText(status.getLabel(this));
			}
			else {
				statusView.setText("");
			}
		}
	}

	final void setStatusText(String text) {
		if (statusView == null) {
			statusView = (TextView)findViewById(R.id.status_text);
		}

		if (statusView != null) {
			statusView.setText(text);
		}
	}

	/**
	 * Returns 0 when there is no seek bar, so playback then starts from the beginning.
	 */
	private int getSeekPosition() {
		int result = 0;

		if (getSeekBar() != null) {
			result = seekBar.getProgress();
		}

		return result;
	}

	final void updateStatusFor(String file) {
		if (audioCache != null) {
			CacheState status = audioCache.getStatus(file);

			showStatus(status);
		}
	}

	/**
	 * Returns "" without a playlist; otherwise it returns the URI of the item at currentTrack.
	 */
	final String getCurrentFile() {
		return playlist != null ? playlist.getItem(currentTrack).getUri() : "";
	}

	final void updateProgressFor(String file) {
		if (audioCache != null) {
			int position = audioCache.getPosition(file);
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				setCurrentTimeText(TimeFormatter.formatMillis(position));
			}
		}
	}

	/**
	 * Show the menu item for returning to the currently playing track only when the audio service
	 * is playing another track of this playlist.
	 */
	final void updateGotoMenu() {
		if (gotoTrackItem != null) {
			boolean oldVisible = gotoTrackItem.isVisible();
			// Visible only when the service exists, a track is shown, the service uses this
			// playlist and the playlist's current index differs. For example, current index 3
			// while track 1 is displayed shows the item. The menu is invalidated only when
			// visibility actually changes.
			boolean newVisible = audioService != null && currentTrack != -1;

			// Current track is different when the audio service is using this playlist
			// *AND* its track does NOT match the currently selected track
			boolean isDifferentTrack = newVisible &&
					isCurrentTrackPlaying() &&
					(playlist != null && playlist.getCurrentIndex() != currentTrack);

			newVisible = newVisible && isDifferentTrack;

			if (oldVisible != newVisible) {
				gotoTrackItem.setVisible(newVisible);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Changes only items whose visibility differs and invalidates the menu once at the end. Here
	 * the cancel item needs the status DOWNLOADING, while onPrepareOptionsMenu also accepts
	 * QUEUED.
	 */
	final void updateMenuVisibility() {
		boolean invalidate = false;

		if (audioCache != null && playlist != null) {
			String file = getCurrentFile();

			AudioItem item = playlist.getItem(currentTrack);
			final boolean validItem = item != null && item.isRemote() && !audioCache.isCached(file);


			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean newVisible = validItem && canDownload(file);

				if (visible != newVisible) {
					downloadItem.setVisible(newVisible);
					invalidate = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean newVisible = validItem && audioCache != null && audioCache.getStatus(file) == CacheState.DOWNLOADING;

				if (visible != newVisible) {
					cancelDownloadItem.setVisible(newVisible);
					invalidate = true;
				}
			}

			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				// Delete depends only on a cached copy of a remote item, independent of validItem.
				boolean newVisible = item != null && item.isRemote() && audioCache.isCached(file);

				if (visible != newVisible) {
					deleteItem.setVisible(newVisible);
					invalidate = true;
				}
			}
		}
		else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidate = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidate = true;
			}

			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidate = true;
			}
		}

		if (invalidate) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Used whenever playback stops or another item becomes active; it puts both the bar and the
	 * time text back to zero.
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

	final void updatePlaybackUi() {
		// Looks the seek bar up again on every call instead of trusting the cached field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean currentTrackActive = (playlist != null
					&& playlist.matches(audioService.getPlaylist())
					&& audioService.getTrackIndex() == currentTrack);

			// Service values are used only when the service has a prepared track and that track is
			// the one shown; otherwise the cache's stored position is shown.
			if (audioService.isPrepared() && currentTrackActive) {
				// Update the UI only when the service has a prepared track and it is the
				// item displayed by this activity

				seekBar.setMax(audioService.getDuration());

				int audioPosition = audioService.getPosition();
				if (audioPosition > 0) {
					seekBar.setProgress(audioPosition);
					setCurrentTimeText(TimeFormatter.formatMillis(audioPosition));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}

				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTimeText(TimeFormatter.formatMillis(duration));
				}
				else {
					setTotalTimeText("0:00");
				}

				if (audioService.isPlaying()) {
					// Starts the once-per-second position refresh only while the service is
					// playing.
					seekBar.postDelayed(positionUpdater, 1000);
				}
			}
			else {
				// Audio service not prepared and/or not playing the selected file; display the
				// position stored in the cache for the item

				AudioItem item = (playlist != null) ? playlist.getItem(currentTrack) : null;

				if (audioCache != null && item != null) {
					int audioPosition = audioCache.getPosition(item.getUri());
					if (audioPosition > 0) {
						seekBar.setProgress(audioPosition);
						setCurrentTimeText(TimeFormatter.formatMillis(audioPosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				else {
					seekBar.setProgress(0);
				}
			}

			// A fresh listener is installed on each call.
			seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
			// Shows the pause button only when the service is playing this exact track.
			updateButtons(audioService.isPlaying() && currentTrackActive);
		}
	}

	final void showPausedUi() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	final void showTimerView() {
		// Needs currentTimeView to have been found by setCurrentTimeText; before that the call
		// does nothing.
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// The hook runs first, then finish closes the screen instead of using the default back
		// handling.
		ActivityHooks.onBackPressed(this);
		
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case MENU_STREAM:
				startPlayback(PlayMode.STREAM);
				break;
			case MENU_PLAY:
				startPlayback(playbackMode);
				break;
			case MENU_PAUSE:
				// Pause needs the displayed track to be the active one, while stop and rewind
				// accept any track of this playlist.
				if (isCurrentTrackActive()) {
					pausePlayback();
				}
				break;
			case MENU_STOP:
				if (isCurrentTrackPlaying()) {
					startService(new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}
				break;

			case MENU_REWIND:
				if (isCurrentTrackPlaying()) {
					// Rewinds the track the service is on. The stored position of the playlist's
					// current item is reset, and the seek bar is reset only if that is the
					// displayed track.
					audioService.seekTo(0);

					// Reset the stored position of the current item
					if (audioCache != null && playlist != null) {
						AudioItem pItem = playlist.getCurrentItem();
						if (pItem != null) {
							audioCache.setPosition(pItem.getUri(), 0);
						}
					}

					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				break;

			case MENU_DOWNLOAD_AND_PLAY:
				// Calls the cache directly when it is bound. Otherwise it starts the service with
				// a DOWNLOAD intent whose AUTOPLAY extra is the one the cache receiver reads on
				// DOWNLOADED broadcasts to decide whether to start playback.
				if (audioCache != null) {
					audioCache.download(getCurrentFile(), false, true);
				}
				else {
					Intent download = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					download.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
					download.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
					startService(download);
				}
				break;

			case MENU_DOWNLOAD:
				if (audioCache != null) {
					audioCache.download(getCurrentFile(), false, false);
				}
				else {
					Intent download = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					download.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
					download.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
					startService(download);
				}
				break;

			// Cancel and delete act on the displayed track's file, not the playing one.
			case MENU_CANCEL_DOWNLOAD:
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentFile());
				}
				break;

			case MENU_DELETE:
				if (audioCache != null) {
					audioCache.deleteItem(getCurrentFile());
				}
				else {
					Intent delete = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					delete.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
					startService(delete);
				}
				break;

			default:
				result = super.onContextItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast4258);

		TextView statusTextView = (TextView)findViewById(R.id.status_text);
		if (statusTextView != null) {
			try {
				// A parse failure is caught, and the text keeps its layout color.
				int color = ColorUtils.parseColor("#bebebe");
				statusTextView.setTextColor(color);
			}
			catch (IllegalArgumentException ex) {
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


		// Looked up once; a result below 0 selects the app-name title below.
		if (titleResId == -1) {
			titleResId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4258");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true, themeResolver.lookup(this, "gallery"));

			if (titleResId >= 0) {
				UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, titleResId));
			}
			else {
				UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
		}

		// Semi-transparent tint over the background
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		if (savedInstanceState != null) {
			currentTrack = savedInstanceState.getInt("Track");

			if (playlist != null && currentTrack != -1) {
				showTrack(currentTrack);
			}
		}

		// Otherwise take the track from the launching intent
		if (playlist != null && currentTrack == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				// The extra defaults to -1; showTrack ignores indexes that give no item.
				final int index = intent.getIntExtra("TRACK_INDEX", -1);

				playlist = Podcast4258_PlaylistManager.getCurrentPlaylist();
				showTrack(index);
			}
		}

		ActivityHooks.onCreate(this);
		
		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Without a bound cache or a playlist, only the header is set.
			if (audioCache != null && playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);
				// A remote item without a cached copy gets download, cancel and stream entries;
				// anything else gets play, pause and stop.
				if (item != null && item.isRemote() && !audioCache.isCached(getCurrentFile())) {
					// Download options

					if (downloadsEnabled && canDownload(getCurrentFile())) {
						addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
					}

					if (isQueued(getCurrentFile())) {
						addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
					}

					// Stream the item

					boolean canStream = false;
					String file = getCurrentFile();

					if (audioCache != null) {
						CacheState status = audioCache.getStatus(file);

						// Streaming is offered only when the item is not already streaming,
						// downloading, downloaded, playing or paused.
						canStream = status != CacheState.STREAMING
								&& status != CacheState.DOWNLOADING
								&& status != CacheState.DOWNLOADED
								&& status != CacheState.PLAYING
								&& status != CacheState.PAUSED;
					}

					if (canStream) {
						addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
					}

					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
					}

					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
					}
				}
				else {
					if (audioService != null) {
						if (!isCurrentTrackActive() || !audioService.isPlaying())
							addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);

						if (isCurrentTrackActive() && audioService.isPlaying())
							addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);

						if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
							addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
					}
					else if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
					}
				}

				// Rewind is offered only when the seek bar shows a position past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
				}

				if (audioCache.isCached(getCurrentFile())) {
					addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;

		switch (id) {
			// Id 0 is the about dialog; other ids go to the superclass.
			case 0:
				result = AboutDialog.createAboutDialog(this);
				break;

			default:
				result = super.onCreateDialog(id);
				break;
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// Kept so that updateGotoMenu, updateMenuVisibility and onPrepareOptionsMenu can change
		// visibility later.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			final MenuItem action = menu.findItem(R.id.share);
			if (action != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)action.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");

					String data = "";

					String title = getTitle().toString();

					if (playlist != null) {
						AudioItem pItem = playlist.getItem(currentTrack);
						if (pItem != null) {
							String itemTitle = pItem.getTitle();

							String artist = pItem.getArtist();
							String album = pItem.getAlbum();
							String date = pItem.getDate();

							boolean haveArtist = artist != null && artist.length() > 0;
							boolean haveAlbum = album != null && album.length() > 0;
							boolean havePubDate = date != null && date.length() > 0;

							// Builds text such as "Ep 5 (Artist, Album)", adding the formatted
							// date when it parses. Album or date alone appear inside the brackets,
							// and the item URI follows after a space.
							if (haveArtist || haveAlbum || havePubDate) {
								itemTitle = itemTitle + " (";
								if (haveArtist) {
									itemTitle = itemTitle + artist;

									if (haveAlbum) {
										itemTitle = itemTitle + ", " + album;
									}
									if (havePubDate && (date != null)) {
										Date pubDate = DateParser.parse(date);
										if (pubDate != null)
											itemTitle = itemTitle + ", " + DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								else if (haveAlbum) {
									itemTitle = itemTitle + album;

									if (havePubDate && (date != null)) {
										Date pubDate = DateParser.parse(date);
										if (pubDate != null)
											itemTitle = itemTitle + ", " + DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								else if (havePubDate && (date != null)) {
									Date pubDate = DateParser.parse(date);
									if (pubDate != null)
										itemTitle = itemTitle + DateUtils.formatDateTime(this, pubDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}

								itemTitle = itemTitle + ")";
							}

							data = itemTitle + " " + pItem.getUri();
						}
					}
					else {
						// Without a playlist, the activity title is shared instead.
						data = title;
					}


					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, data));

					shareProvider.setShareIntent(i);

				}
			}
		}
		else {
			// Share option disabled; remove it
			menu.removeItem(R.id.share);
		}

		// Add extra menu items
		UiHelper.addCommonMenuItems(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {

		// The hook runs before super.onDestroy.
		ActivityHooks.onDestroy(this);
		
		super.onDestroy();

		// Release drawables
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// setIntent lets a later onStart read this intent's TRACK_INDEX. The playlist is
			// replaced only when the manager returns one.
			setIntent(intent);

			Playlist p = Podcast4258_PlaylistManager.getCurrentPlaylist();

			if (p != null) {
				playlist = p;
			}

			final int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				showTrack(index);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case R.id.stop:
				if (isCurrentTrackPlaying()) {
					startService(new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}
				break;

			case R.id.preferences:
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				break;

			case R.id.download:
				if (audioCache != null) {
					audioCache.download(getCurrentFile(), false, false);
				}
				else {
					Intent download = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					download.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
					download.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
					startService(download);
				}
				break;

			case R.id.cancel_download:
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentFile());
				}
				break;

			case R.id.goto_current_track:
				if (playlist != null) {
					int trackIndex = playlist.getCurrentIndex();
					// -1 means the playlist has no current track, so a toast is shown instead.
					if (trackIndex != -1) {
						showTrack(trackIndex);
					}
					else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.rewind:
				if (isCurrentTrackPlaying()) {
					audioService.seekTo(0);

					// Reset the stored position of the current item
					if (audioCache != null && playlist != null) {
						AudioItem pItem = playlist.getCurrentItem();
						if (pItem != null) {
							audioCache.setPosition(pItem.getUri(), 0);
						}
					}

					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				break;

			case R.id.delete:
				if (audioCache != null) {
					audioCache.deleteItem(getCurrentFile());
				}
				else {
					Intent delete = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					delete.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
					startService(delete);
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
		// Recomputes every item each time the menu is prepared, so the invalidateOptionsMenu calls
		// from the updaters end up here.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();

				// Shown when the service uses this playlist and its current index is set and
				// differs from the displayed track.
				gotoTrackItem.setVisible(playingThisPlaylist && trackIndex != -1 && trackIndex != currentTrack);
			}
			else {
				gotoTrackItem.setVisible(false);
			}
		}

		if (downloadsEnabled && audioCache != null && playlist != null) {
			String file = getCurrentFile();

			AudioItem item = playlist.getItem(currentTrack);
			final boolean validItem = item != null && item.isRemote() && !audioCache.isCached(file);

			if (downloadItem != null) {
				downloadItem.setVisible(validItem && canDownload(file));
			}

			if (cancelDownloadItem != null) {
				// Cancel is offered for both QUEUED and DOWNLOADING, through isQueued.
				cancelDownloadItem.setVisible(validItem && isQueued(file));
			}

			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && audioCache.isCached(file));
			}
		}
		else {
			// Downloads not allowed when no current item or no cache; hide the menu options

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

		// onCreate reads this key back into currentTrack.
		outState.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);

		// Load the current playlist if needed
		if (this.playlist == null) {
			this.playlist = Podcast4258_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast4258_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			// A restored track takes precedence over the launching intent's TRACK_INDEX.
			if (currentTrack != -1) {
				showTrack(currentTrack);
			}
			else {
				Intent intent = getIntent();
				if (intent != null) {
					final int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						showTrack(index);
					}
				}
			}
		}
		// The preference is read again on every start, so changes made in the preferences screen
		// apply on return.
		playbackMode= PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceBound && !serviceBindPending) {
			serviceBindPending = true;

			// Uses the same PLAYER_TYPE 2 as the PLAY intents; the audio receiver treats only
			// broadcasts with type 2 as being about this playlist.
			Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);

			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBindPending) {
			cacheBindPending = true;
			bindService(new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created only when null, and onStop nulls it after unregistering, so
		// every registerReceiver is paired with one unregisterReceiver.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Podcast4258_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new Podcast4258_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new Podcast4258_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}

		// Does nothing until audioService is set; at that point it redraws the seek bar and
		// buttons.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Persistently store the state of the local podcast cache

		if (audioCache != null) {
			// Saved under the same file name that the cache receiver watches for in LOADED
			// broadcasts. Without a bound cache, a SAVE_CACHE intent is sent instead.
			audioCache.saveCache("Podcast4258_cache.dat");
		}
		else {
			Intent save = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			save.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4258_cache.dat");
			startService(save);
		}

		// The references are nulled after unbinding, so the null checks elsewhere treat the
		// services as absent until the next onStart binds again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindPending = false;
			audioService = null;
		}

		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			cacheBindPending = false;
			audioCache = null;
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

		// Cached views are cleared; getSeekBar, updatePlaybackUi and setStatusText find them again
		// on next use.
		statusView = null;
		seekBar = null;


		{
			ActivityHooks.onStop(this);
		}


	}
}
