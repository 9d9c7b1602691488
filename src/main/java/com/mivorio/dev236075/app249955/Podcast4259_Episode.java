/*
 * Shows one podcast episode from the shared current playlist and lets the user play, pause, stop,
 * rewind, download, cancel or delete it. onStart loads the playlist, draws the chosen track, binds
 * AudioService and AudioCacheService and registers three broadcast receivers. onStop saves the
 * cache, unbinds, unregisters and clears those references. While audioCache is null, download and
 * delete requests are sent to the cache service as intents instead. Receivers and user actions all
 * funnel into showTrack, showStatus, updateMenuItems and updateProgressBar, which read playlist,
 * currentTrackIndex and the two service references.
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

public class Podcast4259_Episode extends SherlockActivity {

    /**
     * Gates the download entries of the context menu and the cache items in onPrepareOptionsMenu
     * for every instance.
     */
    private static boolean cacheEnabled = true;

	private static ThemeHelper resourceLookup = new ThemeHelper();

	/**
	 * Null until onStart or onNewIntent gets it from Podcast4259_PlaylistManager; most methods
	 * skip their work while it is null.
	 */
	Playlist playlist;
	/**
	 * Set to null in onStop after unbinding, so readers check it before use.
	 */
	AudioService audioService;

	/**
	 * Stays -1 until onCreate looks it up; a negative value makes the action bar title fall back
	 * to app_name.
	 */
	int appNameResId = -1;
	/**
	 * Playlist index of the shown track, -1 before any is shown; saved under the key Track across
	 * recreation.
	 */
	int currentTrackIndex = -1;

	private boolean hasShareMenu = false;

	/**
	 * Overwritten in each onStart with the user's default; decides whether startPlayback streams
	 * an uncached item or downloads it.
	 */
	PlayMode playMode = PlayMode.STREAM;

	/**
	 * Bound cache service, null while unbound, and then menu actions fall back to intents sent to
	 * AudioCacheService.
	 */
	AudioCacheService audioCache;
	boolean cacheBound;
	private Podcast4259_Episode$FileDownloaderReceiver downloaderReceiver;
	private Podcast4259_Episode$AudioCacheServiceReceiver cacheReceiver;
	private Podcast4259_Episode$AudioServiceReceiver audioReceiver;

	private MenuItem downloadItem, cancelDownloadItem, deleteItem, gotoTrackItem;

	/**
	 * The binding flags stop onStart from issuing a second bindService while one is pending;
	 * onStop resets both once bound.
	 */
	boolean audioBound, audioBinding;
	boolean cacheServiceBound, cacheServiceBinding;

	/**
	 * Created with the activity, so posted runnables run on the thread that created it.
	 */
	final Handler handler = new Handler();

	/**
	 * Built once; showPlayPauseButtons swaps them onto the buttons container.
	 */
	private EpisodeSeekDelegateClickListener playClickListener = new EpisodeSeekDelegateClickListener(this, (byte) 0);
	private EpisodeDelegateClickListener pauseClickListener = new EpisodeDelegateClickListener(this, (byte) 0);

	private ServiceConnection audioConnection = new EpisodeServiceConnection5(this);
	private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection7(this);

	private TextView statusText;
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	ProgressBar downloadProgress;
	private ImageButton playButton, pauseButton;
	private ImageView artworkView;
	private View buttonsView;

	private RepeatingTask progressTicker = new RepeatingTask(new EpisodeBlinkRunnable6(this));

	/**
	 * Finds the seek bar on first use and stores it in seekBar, which callers then use directly;
	 * returns null if the layout has no such view.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Returns the cache's status for url, substituting defaultAfterClear when the cache is unbound
	 * or reports NONE; for example an unbound cache with PLAYING gives PLAYING.
	 */
	final CacheState getCacheStatus(String url, CacheState defaultAfterClear) {
		CacheState status;
		if (audioCache != null) {
			status = audioCache.getStatus(url);
		} else {
			status = CacheState.NONE;
		}
		if (status == CacheState.NONE) {
			status = defaultAfterClear;
		}
		return status;
	}

	/**
	 * Makes index the shown track and redraws title, position label, date, description, cache
	 * status, saved position, duration and play state. If the playlist has no item at index,
	 * nothing changes, including currentTrackIndex.
	 */
	void showTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				currentTrackIndex = index;
				String title = item.getTitle();
				String description = item.getDescription();
				String date;
				if (item.getDate() != null && item.getDate().length() > 0) {
					// Parsed dates become text relative to now with a resolution of one minute
					// (60000 ms); dates DateParser cannot parse are shown as given.
					Date pubDate = DateParser.parse(item.getDate());
					Date now = new Date();
					if (pubDate != null) {
						CharSequence dateText = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(),
								60000, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE);
						date = dateText.toString();
					} else {
						date = item.getDate();
					}
				} else {
					date = "";
				}

				TextView titleView = (TextView) findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}

				TextView trackText = (TextView) findViewById(R.id.track_text);
				if (currentTrackIndex != -1 && playlist != null) {
					// The label is one-based: index 0 of a 12-item playlist reads as 1 of 12.
					String trackStr = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(trackStr);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}

				TextView timeText = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (timeText != null) {
						timeText.setText(date);
						timeText.setVisibility(View.VISIBLE);
					}
				} else {
					if (timeText != null) {
						timeText.setVisibility(View.GONE);
					}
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

				// Cache status and saved position are applied first; the service-state block below
				// can overwrite both.
				updateCacheStatus(item.getUri());
				updateCachedProgress(item.getUri());

				// Item duration is in seconds while the seek bar counts milliseconds, so 300 s
				// sets max 300000; a duration of 0 or less keeps the previous max and total text.
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					if (getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
				}

				updateGotoTrackItem();
				updateMenuItems();

				// Same per-state handling as the audio receiver's STATE_CHANGED branch, driven by
				// the service's current state instead of a broadcast.
				if (audioService != null) {
					showPlayPauseButtons(audioService.isPlaying());
					PlaybackState playbackState = audioService.getPlaybackState();
					if (playbackState == PlaybackState.Playing) {
						updateProgressBar();
						startTicker();
						showStatus(getCacheStatus(getCurrentUri(), CacheState.PLAYING));
					} else if (playbackState == PlaybackState.Paused) {
						stopTicker();
						showStatus(CacheState.PAUSED);
					} else if (playbackState == PlaybackState.Stopped) {
						resetProgress();
						startTicker();
						showStatus(getCacheStatus(getCurrentUri(), CacheState.STOPPED));
					} else if (playbackState == PlaybackState.Preparing) {
						startTicker();
						if (playlist != null) {
							AudioItem curItem = playlist.getItem(currentTrackIndex);
							if (curItem != null && curItem.isDownloadable()) {
								if (audioCache == null || !audioCache.isCached(curItem.getUri())) {
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
				}

				String screenName = "Podcast (" + UiHelper.getActivityTitle(this, appNameResId) + ")";
			}
		}
	}

	/**
	 * Starts the service with intent and, when not bound, binds with the same intent; when already
	 * bound it only refreshes the seek bar. audioBinding is set before bindService so onStart will
	 * not bind again meanwhile.
	 */
	void startAudioIntent(Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioBinding = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		} else {
			updateProgressBar();
		}
	}

	/**
	 * Adds the entry only if its id is absent, so repeated calls do not duplicate it.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int textResId) {
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, textResId);
		}
	}

	/**
	 * STOPPED and READY clear the text; every other state shows its label.
	 */
	void showStatus(CacheState status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status != CacheState.STOPPED && status != CacheState.READY) {
				statusText.setText(status.getLabel(this));
			} else {
				statusText.setText("");
			}
		}
	}

	/**
	 * True only with a bound cache and a status other than QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING; an unbound cache gives false.
	 */
	private boolean isDownloadable(String url) {
		if (audioCache != null) {
			CacheState status = audioCache.getStatus(url);
			if (status != CacheState.QUEUED && status != CacheState.DOWNLOADING
					&& status != CacheState.DOWNLOADED && status != CacheState.PLAYING) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts the shown track. Local or restricted items, and items for which audioCache.isCached
	 * is true, play through AudioService from the seek bar position. Other downloadable items
	 * either stream or are downloaded first, depending on playMode. Stream-only items do nothing
	 * here.
	 */
	void startPlayback(PlayMode playMode) {
	    // Without a playlist or with an invalid shown index nothing happens; a bound service gets
	    // this playlist and is activated before any PLAY intent names a track index.
	    if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setActive(true);
			}
			AudioItem item = playlist.getItem(currentTrackIndex);
			if (item != null) {
				if (item.isLocal() || item.isAsset()) {
					Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					// The resume point is the seek bar's progress, also written to the cache so
					// the saved position matches where playback starts.
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
					if (audioCache != null) {
						audioCache.setPosition(item.getUri(), seekPosition);
					}

					showStatus(CacheState.PLAYING);

					startAudioIntent(intent);
				} else if (item.isLiveStream()) {
					// Stream-only items are not started from here
				} else 	if (item.isDownloadable()) {
					if (audioCache != null) {
						if (audioCache.isCached(item.getUri())) {
							Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
							intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
							int seekPosition = getSeekPosition();
							intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
							audioCache.setPosition(item.getUri(), seekPosition);

							// Shows STREAMING if the service is already streaming this track,
							// otherwise PLAYING.
							if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri())
									&& audioService.isStreaming()) {
								showStatus(CacheState.STREAMING);
							} else {
								showStatus(CacheState.PLAYING);
							}

							startAudioIntent(intent);
						} else {
							// Stream mode plays an uncached item directly; the status reads
							// PLAYING only if the service already plays this track locally.
							if (playMode == PlayMode.STREAM) {
								Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null,
										getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
								intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
								int seekPosition = getSeekPosition();
								intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
								audioCache.setPosition(item.getUri(), seekPosition);
								if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri())
										&& audioService.isPlayingLocal()) {
									showStatus(CacheState.PLAYING);
								} else {
									showStatus(CacheState.STREAMING);
								}

								startAudioIntent(intent);
							} else {
								// Download mode requests a download only when the status allows
								// one, the URL is non-empty and external storage is present; it
								// uses the same arguments as context entry 11, whose intent
								// fallback sets AUTOPLAY true.
								if (isDownloadable(item.getUri())) {
									String url = item.getUri();
									if (url != null && url.length() > 0) {
										if (StorageUtils.isExternalStorageAvailable()) {
											audioCache.setPosition(item.getUri(), getSeekPosition());
											if (!audioCache.download(url, false, true)) {
												Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
											}
										} else {
											Toast.makeText(this, R.string.error_external_storage_not_available,
													Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						}
					} else {
						// A downloadable item cannot start here without a bound cache; the user
						// gets a toast instead.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Shows one of play or pause and points the container's click at the matching listener, so a
	 * tap on the container does what the visible button does.
	 */
	void showPlayPauseButtons(boolean showPause) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView  == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			View.OnClickListener listener = showPause ? pauseClickListener : playClickListener;
			buttonsView.setOnClickListener(listener);
		}
		if (playButton != null) {
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * True when the service's current item is anywhere in this playlist, whichever track is shown.
	 */
	private boolean isServiceOnPlaylist() {
		return audioService != null && playlist != null && playlist.contains(audioService.getCurrentItem());
	}

	private boolean isDownloadingOrQueued(String url) {
		if (audioCache != null) {
			CacheState status = audioCache.getStatus(url);
			if (status == CacheState.QUEUED	|| status == CacheState.DOWNLOADING) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stricter than isServiceOnPlaylist: the service's track index must also equal the shown
	 * index.
	 */
	private boolean isServicePlayingCurrent() {
		return audioService != null && playlist != null && playlist.contains(audioService.getCurrentItem())
				&& audioService.getTrackIndex() == currentTrackIndex;
	}

	final boolean isCurrentTrack(String url) {
		return url != null && url.length() > 0 && url.equals(getCurrentUri());
	}

	/**
	 * Pauses only when the service is on the shown track; the cache is set to PAUSED before the
	 * PAUSE intent goes out.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null) {
			boolean isCurrent = playlist.contains(audioService.getCurrentItem())
					&& audioService.getTrackIndex() == currentTrackIndex;
			if (isCurrent) {
				if (audioCache != null) {
					audioCache.setStatus(getCurrentUri(), CacheState.PAUSED);
				}
				Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null,
						getApplicationContext(), AudioService.class);
				startService(intent);
			}
		}
	}

	final void setStatusMessage(String msg) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(msg);
		}
	}

	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	final void updateCacheStatus(String url) {
		if (audioCache != null) {
			CacheState status = audioCache.getStatus(url);
			showStatus(status);
		}
	}

	/**
	 * Returns an empty string when no playlist is loaded.
	 */
	final String getCurrentUri() {
		return playlist != null ? playlist.getItem(currentTrackIndex).getUri() : "";
	}

	/**
	 * Only a positive saved position moves the bar; 0 leaves what it shows.
	 */
	final void updateCachedProgress(String url) {
		if (audioCache != null) {
			int savedPosition = audioCache.getPosition(url);
			if (savedPosition > 0 && getSeekBar() != null) {
				seekBar.setProgress(savedPosition);
				setCurrentTime(TimeFormatter.formatMillis(savedPosition));
			}
		}
	}

	/**
	 * Visible only when the service is on this playlist and the playlist's current index differs
	 * from the shown track; the menu is invalidated only when visibility flips.
	 */
	final void updateGotoTrackItem() {
		if (gotoTrackItem != null) {
			boolean isGoToTrackVisible = gotoTrackItem.isVisible();
			boolean shouldGoToTrackVisible = isGoToTrackVisible;
			if (audioService != null && currentTrackIndex != -1 && isServiceOnPlaylist()) {
				shouldGoToTrackVisible = !(playlist != null && playlist.getCurrentIndex() == currentTrackIndex);
			}
			else {
				shouldGoToTrackVisible = false;
			}
			if (isGoToTrackVisible != shouldGoToTrackVisible) {
				gotoTrackItem.setVisible(shouldGoToTrackVisible);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String txt) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(txt);
		}
	}

	/**
	 * Download needs a downloadable, uncached item whose status allows it; cancel needs status
	 * DOWNLOADING; delete needs a cached downloadable item. Without cache or playlist all three
	 * are hidden. The menu is invalidated once, and only if any item changed.
	 */
	final void updateMenuItems() {
		boolean invalidateMenu = false;
		if (audioCache != null && playlist != null) {
			String uri = getCurrentUri();
			boolean isDownloadable = false;
			AudioItem item = playlist.getItem(currentTrackIndex);
			if (item != null && item.isDownloadable()) {
				if (!audioCache.isCached(uri)) {
					isDownloadable = true;
				}
			}
			if (downloadItem != null) {
				boolean shouldBeVisible = isDownloadable && isDownloadable(uri);
				if (downloadItem.isVisible() != shouldBeVisible) {
					downloadItem.setVisible(shouldBeVisible);
					invalidateMenu = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean shouldBeVisible = isDownloadable && audioCache != null && audioCache.getStatus(uri) == CacheState.DOWNLOADING;
				if (cancelDownloadItem.isVisible() != shouldBeVisible) {
					cancelDownloadItem.setVisible(shouldBeVisible);
					invalidateMenu = true;
				}
			}
			if (deleteItem != null) {
				boolean canBeVisible = item != null && item.isDownloadable() && audioCache.isCached(uri);
				if (deleteItem.isVisible() != canBeVisible) {
					deleteItem.setVisible(canBeVisible);
					invalidateMenu = true;
				}
			}
		} else {
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					invalidateMenu = true;
				}
			}
			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					invalidateMenu = true;
				}
			}
			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					invalidateMenu = true;
				}
			}
		}
		if (invalidateMenu) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTime(String txt) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(txt);
		}
	}

	/**
	 * Re-finds the bar if onStop cleared the field, then zeroes it and the time text.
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
	 * Re-finds the seek bar on every call. When the service is on the shown track and reports a
	 * duration, max, position and total come from the service; otherwise the cache's saved
	 * position for the shown item is used. It ends by installing a fresh seek listener and syncing
	 * the buttons.
	 */
	final void updateProgressBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isCurrent = playlist != null && playlist.contains(audioService.getCurrentItem())
					&& audioService.getTrackIndex() == currentTrackIndex;
			// For example, duration 180000 and position 45000 set max 180000 and progress 45000;
			// position 0 shows 0:00.
			if ((audioService.getDuration() > 0) && isCurrent) {
				int duration = audioService.getDuration();
				seekBar.setMax(duration);
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatMillis(duration));
				} else {
					setTotalTime("0:00");
				}

				boolean isPlaying = audioService.isPlaying();
				if (isPlaying) {
					// While playing, positionUpdater is posted on the bar's queue one second
					// later.
					seekBar.postDelayed(positionUpdater, 1000);
				}
			} else {
				AudioItem curItem = null;
				if (playlist != null) {
					curItem = playlist.getItem(currentTrackIndex);
				}
				if (audioCache != null && curItem != null) {
					int savedPosition = audioCache.getPosition(curItem.getUri());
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

			SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener4(this);
			seekBar.setOnSeekBarChangeListener(seekBarListener);

			boolean isPlaying = audioService.isPlaying();
			showPlayPauseButtons(isPlaying && isCurrent);
		}
	}

	/**
	 * Posted by updateProgressBar while the service is playing.
	 */
	Runnable positionUpdater = new EpisodeProgressRunnable5(this);

	final void stopTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	final void startTicker() {
		if (progressTicker != null) {
			if (currentTimeText != null) {
				progressTicker.stop();
				currentTimeText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Runs the shared hook, then finishes without calling super.
		ActivityHooks.onBackPressed(this);
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Ids match the entries added in onCreateContextMenu: 11 download and play, 12 download,
		// 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
		switch (item.getItemId()) {
		case 11:
			if (audioCache != null) {
				// Without a bound cache the request goes out as a DOWNLOAD intent with AUTOPLAY
				// true, the extra the cache receiver reads on DOWNLOADED.
				audioCache.download(getCurrentUri(), false, true);
			} else {
				// Service not started yet, so put in request for later
				Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
				startService(intent);
			}
			return true;
		case 12:
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, false);
			} else {
				// Service not started yet, so put in request for later
				Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		case 13:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentUri());
			}
			return true;
		case 19:
			if (audioCache != null) {
				audioCache.deleteItem(getCurrentUri());
			} else {
				Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			return true;
		case 15:
			// 15 follows the preferred playMode, while 14 forces streaming.
			startPlayback(playMode);
			return true;
		case 16:
			if (isServicePlayingCurrent()) {
				pausePlayback();
			}
			return true;
		case 17:
			if (isServiceOnPlaylist()) {
				Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(intent);
			}
			return true;
		case 18:
			if (isServiceOnPlaylist()) {
				// Rewinds the service and zeroes the cached position of the playlist's current item.
				// The seek bar is reset only if the service is on the shown track.
				audioService.seekTo(0);
				if (audioCache != null) {
					if (playlist != null) {
						AudioItem item1 = playlist.getCurrentItem();
						if (item1 != null) {
							audioCache.setPosition(item1.getUri(), 0);
						}
					}
				}
				if (getSeekBar() != null) {
					if (isServicePlayingCurrent()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			return true;
		case 14:
			startPlayback(PlayMode.STREAM);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every view looked up below comes from this layout, so it is set first.
		setContentView(R.layout.podcast_episode_podcast4259);

		TextView status = (TextView) findViewById(R.id.status_text);
		if (status != null) {
			// Catches IllegalArgumentException from the colour parse; the text then keeps its
			// layout colour.
			try {
				status.setTextColor(ColorUtils.parseColor("#bebebe"));
			} catch (IllegalArgumentException ex) {
				// Don't bother
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Play, pause and the container all open the menu built in onCreateContextMenu.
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

		if (appNameResId == -1) {
			appNameResId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4259");
		}
		ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
    		UiHelper.setupActionBar(actionBar, true, resourceLookup.lookup(this, "gallery"));
    		// A negative appNameResId uses app_name for the title.
    		if (appNameResId >= 0) {
    		    UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, appNameResId));
    		} else {
    		    UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
    		}
		}

		View bg = findViewById(R.id.background_frosting);
		if (bg != null) {
			bg.setBackgroundColor(0x7f333333);
		}

		// getInt returns 0 when Track is missing. The track is drawn here only if a playlist is
		// already set; otherwise onStart draws it.
		if (savedInstanceState != null) {
			currentTrackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrackIndex != -1) {
				showTrack(currentTrackIndex);
			}
		}

		if (playlist != null && currentTrackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int clickedTrack = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast4259_PlaylistManager.getCurrentPlaylist();
				showTrack(clickedTrack);
			}
		}

		ActivityHooks.onCreate(this);

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Entries exist only with both cache and playlist. The first branch covers
			// downloadable items not yet cached, the others everything else.
			if (audioCache != null && playlist != null) {
				AudioItem item = playlist.getItem(currentTrackIndex);
				if (item != null && item.isDownloadable() && !audioCache.isCached(getCurrentUri())) {
					if (cacheEnabled && isDownloadable(getCurrentUri())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}

					if (isDownloadingOrQueued(getCurrentUri())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}

					String url = getCurrentUri();
					// Stream is offered only when the status is none of STREAMING, DOWNLOADING,
					// DOWNLOADED, PLAYING or PAUSED.
					boolean isNotPlaying = false;
					if (audioCache != null) {
						CacheState state = audioCache.getStatus(url);
						if (state != CacheState.STREAMING && state != CacheState.DOWNLOADING
								&& state != CacheState.DOWNLOADED && state != CacheState.PLAYING
								&& state != CacheState.PAUSED) {
							isNotPlaying = true;
						}
					}
					if (isNotPlaying) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					if (isServicePlayingCurrent() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isServicePlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else if (audioService != null) {
					// Play is offered unless the service is already playing the shown track.
					if (!isServicePlayingCurrent() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					if (isServicePlayingCurrent() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isServicePlayingCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					// With no service bound, isServicePlayingCurrent is false, so play is added
					// and audioService is not dereferenced.
					if (!isServicePlayingCurrent() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}

				// Rewind appears only when the bar has moved past 0; if the field is null the
				// entry is omitted.
				if (seekBar != null) {
					if (seekBar.getProgress() > 0) {
						addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
					}
				}

				// Delete is offered for a cached current item whichever branch above ran.
				if (audioCache.isCached(getCurrentUri())) {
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
			dialog = AboutDialog.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// Stored in fields so updateMenuItems, updateGotoTrackItem and onPrepareOptionsMenu can
		// toggle them later.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (hasShareMenu) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)
						shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
	
					String shareMsg = "";
					String title = getTitle().toString();
					if (playlist != null) {
						AudioItem item = playlist.getItem(currentTrackIndex);
						if (item != null) {
							String episodeTitle = item.getTitle();
							String creator = item.getArtist();
							String genre = item.getAlbum();
							String date = item.getDate();
							boolean hasCreator, hasGenre, hasDate;
							hasCreator = creator != null && creator.length() > 0;
							hasGenre = genre != null && genre.length() > 0;
							hasDate = date != null && date.length() > 0;
							// Builds "Title (creator, album, date)" from whichever parts exist, so
							// creator and date alone give "Title (creator, date)"; a date
							// DateParser rejects is dropped, and the item URI follows after a
							// space.
							if (hasCreator || hasGenre || hasDate) {
								episodeTitle += " (";
								if (hasCreator) {
									episodeTitle += creator;
									if (hasGenre) {
										episodeTitle += ", " + genre;
									}
									if (hasDate) {
										Date pubDate = DateParser.parse(date);
										if (pubDate != null) {
											int flags = DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE;
											episodeTitle += ", " + DateUtils.formatDateTime(this, pubDate.getTime(), flags);
										}
									}
								} else if (hasGenre) {
									episodeTitle += genre;
									if (hasDate) {
										Date pubDate = DateParser.parse(date);
										if (pubDate != null) {
											int flags = DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE;
											episodeTitle += ", " + DateUtils.formatDateTime(this, pubDate.getTime(), flags);
										}
									}
								} else if (hasDate) {
									Date pubDate = DateParser.parse(date);
									if (pubDate != null) {
										int flags = DateUtils.FORMAT_ABBREV_ALL|DateUtils.FORMAT_SHOW_DATE;
										episodeTitle += DateUtils.formatDateTime(this, pubDate.getTime(), flags);
									}
								}
								episodeTitle += ")";
							}
							shareMsg = episodeTitle + " ";
							shareMsg += item.getUri();
						}
					} else {
						shareMsg = title;
					}
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareMsg));
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			// Without sharing the item is removed, not hidden.
			menu.removeItem(R.id.share);
		}

		UiHelper.addCommonMenuItems(menuInflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The hook runs before super.onDestroy; the artwork's drawables are then released.
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		
		if (artworkView != null) {
			artworkView.setImageDrawable(null);
			artworkView.setBackgroundDrawable(null);
			artworkView = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// Replaces the launch intent so later onStart calls read this TRACK_INDEX; the
			// playlist is swapped only when the manager has one, and -1 keeps the shown track.
			setIntent(intent);
			Playlist pl = Podcast4259_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				playlist = pl;
			}
			int clickedTrack = intent.getIntExtra("TRACK_INDEX", -1);
			if (clickedTrack != -1) {
				showTrack(clickedTrack);
			}
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
        switch (item.getItemId()) {
        case R.id.stop:
        	// Stop is sent whenever the service is on this playlist, not only on the shown track.
        	if (isServiceOnPlaylist()) {
                Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null,
                		getApplicationContext(), AudioService.class);
                startService(intent);
        	}
            return true;
        case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            return true;
        case R.id.download:
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, false);
			} else {
				// Service not started yet, so put in request for later
				Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				startService(intent);
			}
            return true;
        case R.id.cancel_download:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentUri());
			}
			return true;
        case R.id.goto_current_track:
        	if (playlist != null) {
				int index = playlist.getCurrentIndex();
				// -1 means the playlist has no current track, which is reported by toast.
				if (index != -1) {
					showTrack(index);
				} else {
					Toast.makeText(this, R.string.no_current_track,	Toast.LENGTH_LONG).show();
				}
        	} else {
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
        	return true;
        case R.id.rewind:
        	if (isServiceOnPlaylist()) {
				audioService.seekTo(0);
				if (audioCache != null) {
					if (playlist != null) {
						AudioItem item1 = playlist.getCurrentItem();
						if (item1 != null) {
							audioCache.setPosition(item1.getUri(), 0);
						}
					}
				}
				if (getSeekBar() != null) {
					if (isServicePlayingCurrent()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
        	return true;
		case R.id.delete:
			if (audioCache != null) {
				audioCache.deleteItem(getCurrentUri());
			} else {
				Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			return true;
        default:
        	// Unhandled ids go to UiHelper first, then to the superclass.
        	return UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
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
		// Recomputed on each preparation: goto-track shows when the service's item is on the
		// playlist and the current index is set and differs from the shown one.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean onPlaylist = playlist.contains(audioService.getCurrentItem());
				int index = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(onPlaylist && index != -1 && index != currentTrackIndex);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		if (cacheEnabled && audioCache != null && playlist != null) {
			String uri = getCurrentUri();
			boolean isDownloadable = false;
			AudioItem item = playlist.getItem(currentTrackIndex);
			if (item != null && item.isDownloadable()) {
				if (!audioCache.isCached(uri)) {
					isDownloadable = true;
				}
			}
			if (downloadItem != null) {
				downloadItem.setVisible(isDownloadable && isDownloadable(uri));
			}
			if (cancelDownloadItem != null) {
				// Here cancel also shows for QUEUED, through isDownloadingOrQueued, while
				// updateMenuItems checks DOWNLOADING alone.
				cancelDownloadItem.setVisible(isDownloadable && isDownloadingOrQueued(uri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCache.isCached(uri));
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
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Written after super; onCreate reads this key back.
		savedInstanceState.putInt("Track", currentTrackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);

		// The shown track prefers the saved index, else the launch intent's TRACK_INDEX, with -1
		// meaning none.
		if (playlist == null) {
			playlist = Podcast4259_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast4259_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			if (currentTrackIndex != -1) {
				showTrack(currentTrackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int clickedTrack = intent.getIntExtra("TRACK_INDEX", -1);
					if (clickedTrack != -1) {
						showTrack(clickedTrack);
					}
				}
			}
		}

		// Re-read on each start so preference changes take effect on return.
		playMode = PodcastPreferences.getDefaultPlayMode(this);

		if (!audioBound && !audioBinding) {
			audioBinding = true;
			Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			// Player type 2 is the type the audio receiver accepts.
			intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			bindService(intent, cacheConnection, BIND_AUTO_CREATE);
		}

		// Receivers are created and registered only while null; onStop unregisters and nulls them,
		// so each start registers each one once.
		if (audioReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast4259_Episode$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (downloaderReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new Podcast4259_Episode$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerReceiver(downloaderReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast4259_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}

		// bindService connects asynchronously, so after a fresh bind audioService is still null
		// and this call does nothing.
		updateProgressBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (audioCache != null) {
			// Saved under the file name the cache receiver's LOADED branch checks; when unbound, a
			// SAVE_CACHE intent carries the name to the service.
			audioCache.saveCache("Podcast4259_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null,
					getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4259_cache.dat");
			startService(intent);
		}

		// Only completed bindings are undone; a bind still pending keeps audioBinding true.
		if (audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
			audioService = null;
		}

		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCache = null;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Dropping cached views makes later lookups go back to findViewById.
		statusText = null;
		seekBar = null;

		ActivityHooks.onStop(this);
	}
}
