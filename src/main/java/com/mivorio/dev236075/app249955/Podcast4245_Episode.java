/*
 * Shows one episode of the current podcast playlist and lets the user play, pause, stop, rewind,
 * stream, download and delete it. onStart binds AudioService and AudioCacheService and registers
 * three broadcast receivers; onStop saves the cache and releases all of them. The receivers call
 * back into the package-level methods here to update the status line, seek bar, play buttons and
 * menus. showTrack is the central refresh: it fills the text views for trackIndex, then pulls
 * status and saved position from the cache and playback state from the service.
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

public class Podcast4245_Episode extends SherlockActivity implements PausableEpisode, AudioCacheClient {
	/**
	 * Created with the activity; the cache receiver posts delayed work to it.
	 */
	final Handler uiHandler = new Handler();
	
	/**
	 * Taken from Podcast4245_PlaylistManager in onStart, onCreate and onNewIntent; while null,
	 * showTrack and most menu logic do nothing.
	 */
	Playlist playlist;
	int themeId = -1;
	/**
	 * -1 means no track shown; showTrack changes it only when the playlist has an item at the new
	 * index, and onSaveInstanceState stores it under "Track".
	 */
	int trackIndex = -1;
	/**
	 * Set by the service connection and cleared in onStop, so every use checks for null first.
	 */
	AudioService audioService;
	/**
	 * Set in onAudioCacheConnected and cleared in onStop or on disconnect; code without it falls
	 * back to intents sent to AudioCacheService.
	 */
	AudioCacheService audioCache;
	ProgressBar downloadProgress;
	private ImageView frostingImage;
	TextView currentTimeView;
	private TextView statusText;
	private TextView totalTimeView;
	private MenuItem gotoTrackItem;
	/**
	 * Cached view reference, cleared in onStop; getSeekBar looks it up again on demand, and
	 * updateSeekBar always looks it up afresh.
	 */
	SeekBar seekBar;
	
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Static switch that gates the download items in both the context menu and the options menu.
	 */
	private static boolean downloadMenuEnabled = true;
	private boolean shareEnabled = false;
	
	private ImageButton pauseButton;
	private ImageButton playButton;
	private View buttonsView;
	
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteMenuItem;
	
	/**
	 * Replaced in each onStart from the stored preference and used by the context menu's play
	 * item.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	/**
	 * True from the bindService call until the connection callback, so a repeated onStart does not
	 * bind a second time; reset on connect and in onStop.
	 */
	private boolean audioCacheBindRequested;
	private boolean audioServiceBindRequested;
	
	/**
	 * Set by the connection callbacks; onStop unbinds only when these are true.
	 */
	boolean audioCacheBound;
	boolean audioServiceBound;
	private Podcast4245_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast4245_Episode$AudioCacheServiceReceiver cacheReceiver;
	private Podcast4245_Episode$FileDownloaderReceiver downloaderReceiver;
	
	private ShuffleClickListener playListener = new ShuffleClickListener(this);
	private PauseClickListener4 pauseListener = new PauseClickListener4(this);
	private ServiceConnection serviceConnection = new EpisodeServiceConnection(this);
	private ServiceConnection cacheConnection = new AudioCacheConnection(this);

    boolean cacheRequested;
	
	private RepeatingTask progressTimer = new RepeatingTask(new EpisodeIndicatorBlinker(this));
	boolean indicatorVisible;
	
	/**
	 * Lazy lookup shared by most seek bar code; returns null while the layout has no seekbar view.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	/**
	 * Prefers the cache's own state and falls back to the given default only when the cache
	 * reports NONE or is unbound. Example: a DOWNLOADED track shows DOWNLOADED even while playing,
	 * while a NONE track shows the default PLAYING.
	 */
	final CacheState resolveStatus(String path, CacheState defaultState) {
		CacheState status = audioCache != null ? audioCache.getStatus(path) : CacheState.NONE;
		return status == CacheState.NONE ? defaultState : status;
	}
	
	/**
	 * Does nothing when there is no playlist or no item at the index, so trackIndex keeps its old
	 * value in those cases. Otherwise it fills the title, position, date and description views,
	 * then status, saved position, menus and play controls.
	 */
	private void showTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem track = playlist.getItem(trackIndex);
			if (track != null) {
				this.trackIndex = trackIndex;
				
				String title = track.getTitle();
				String description = track.getDescription();
				String artist = "";
				
				// A parsable date is shown relative to now at minute resolution with abbreviated
				// wording; an unparsable one is shown as its raw text.
				if (track.getDate() != null && track.getDate().length() > 0) {
					Date date = DateParser.parse(track.getDate());
					Date now = new Date();
					if (date != null) {
						artist = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						artist = track.getDate();
					}
				}
				
				TextView titleView = (TextView) findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}
				
				TextView trackView = (TextView) findViewById(R.id.track_text);
				// Shown as a one-based position: index 0 in a playlist of 5 passes 1 and 5 to the
				// x_of_y string.
				if (this.trackIndex != -1 && playlist != null) {
					String trackText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
					
					if (trackView != null) {
						trackView.setText(trackText);
						trackView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackView != null) {
						trackView.setVisibility(View.GONE);
					}
				}
				
				TextView artistView = (TextView) findViewById(R.id.date_text);
				if (artist != null && artist.length() > 0) {
					if (artistView != null) {
						artistView.setText(artist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				
				TextView descriptionView = (TextView) findViewById(R.id.description_text);
				if (descriptionView != null) {
					if (description != null) {
						descriptionView.setText(description);
					} else {
						// A null description shows the no_description text so the view never keeps
						// the previous episode's text.
						descriptionView.setText(getString(R.string.no_description));
					}
				}
				
				TextView authorLabel = (TextView) findViewById(R.id.artist_heading);
				View authorDivider = findViewById(R.id.artist_line);
				TextView authorValue = (TextView) findViewById(R.id.artist_text);
				
				String author = "";
				if (author != null && author.length() > 0) {
					if (authorLabel != null) {
						authorLabel.setVisibility(View.VISIBLE);
					}
					if (authorDivider != null) {
						authorDivider.setVisibility(View.VISIBLE);
					}
					if (authorValue != null) {
						authorValue.setText(author);
						authorValue.setVisibility(View.VISIBLE);
					}
				} else {
					if (authorLabel != null) {
						authorLabel.setVisibility(View.GONE);
					}
					if (authorDivider != null) {
						authorDivider.setVisibility(View.GONE);
					}
					if (authorValue != null) {
						authorValue.setVisibility(View.GONE);
					}
				}
				
				// Status comes first, then the saved position; refreshSize moves the bar only for
				// positions above zero.
				refreshStatus(track.getUri());
				refreshSize(track.getUri());
				
				// Durations here are in seconds while the bar works in the unit given to
				// formatMillis, so 90 becomes a max of 90000. A zero or negative duration leaves
				// the old max in place.
				if (track.getDuration() > 0) {
					String totalTime = TimeFormatter.formatSeconds(track.getDuration());
					setTotalTime(totalTime);
					
					if (getSeekBar() != null) {
						seekBar.setMax(track.getDuration() * 1000);
					}					
				}
				
				updateGotoItem();
				updateMenuItems();
				
				// Same state-to-UI mapping as applyPlaybackState; change both together.
				if (audioService != null) {
					updatePlayControls(audioService.isPlaying());
					
					PlaybackState state = audioService.getPlaybackState();
					if (state == PlaybackState.Playing) {
						updateSeekBar();
						
						startPositionTimer();
						setStatusText(resolveStatus(getCurrentPath(), CacheState.PLAYING));

					} else if (state == PlaybackState.Paused) {						
						pausePositionTimer();

						setStatusText(CacheState.PAUSED);
						
					} else if (state == PlaybackState.Stopped) {
						resetSeek();
						
						startPositionTimer();
						
						setStatusText(resolveStatus(getCurrentPath(), CacheState.STOPPED));
					
					} else if (state == PlaybackState.Preparing) {
						
						startPositionTimer();

						if (playlist != null) {
							AudioItem currentTrack = playlist.getItem(this.trackIndex);
							if (currentTrack != null && currentTrack.isRemote()) {
								if (audioCache == null || !audioCache.isCached(currentTrack.getUri())) {
									// The buffering message appears only for remote tracks that
									// are not already in the cache.
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}						
					}
				}
				
				String activityTitle = UiHelper.getActivityTitle(this, themeId);
				
				String themeName = "Podcast";
				
				String themeNameWithId = themeName + " (" + activityTitle + ")";
				
			}
		}
	}
	
	/**
	 * The service is started before binding so it keeps running after onStop unbinds. When already
	 * bound, only the seek bar needs refreshing.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);
		if (!audioServiceBound) {
			audioServiceBindRequested = true;
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}
	
	/**
	 * Adding an id that is already present is skipped, so each item appears at most once.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleId) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, titleId);
		}
	}
	
	// Package-level entry points used by the broadcast receivers and listeners.
	static void showTrack(Podcast4245_Episode episode, int trackIndex) {
		episode.showTrack(trackIndex);
	}
	
	static void startAudioService(Podcast4245_Episode episode, Intent intent) {
		episode.startAudioService(intent);
	}
	
	/**
	 * Playing refreshes the seek bar, starts the timer and shows the cache state with PLAYING as
	 * default. Paused stops the timer; Stopped rewinds the bar to zero and shows the cache state
	 * with STOPPED as default; Preparing may show buffering. Any other state only switches the
	 * play and pause buttons.
	 */
	static void applyPlaybackState(Podcast4245_Episode episode, PlaybackState playbackState) {
		episode.updatePlayControls(playbackState == PlaybackState.Playing);
		
		if (playbackState == PlaybackState.Playing) {
			episode.updateSeekBar();
			episode.startPositionTimer();
			episode.setStatusText(episode.resolveStatus(episode.getCurrentPath(), CacheState.PLAYING));
		} else if (playbackState == PlaybackState.Paused) {
			episode.pausePositionTimer();
			episode.setStatusText(CacheState.PAUSED);
		} else if (playbackState == PlaybackState.Stopped) {
			episode.resetSeek();
			episode.startPositionTimer();
			episode.setStatusText(episode.resolveStatus(episode.getCurrentPath(), CacheState.STOPPED));
		} else if (playbackState == PlaybackState.Preparing) {
			episode.startPositionTimer();
			if (episode.playlist != null) {
				AudioItem currentTrack = episode.playlist.getItem(episode.trackIndex);
				if (currentTrack != null && currentTrack.isRemote()) {
					if (episode.audioCache == null || !episode.audioCache.isCached(currentTrack.getUri())) {
						episode.setStatusMessage(episode.getString(R.string.buffering));
					}
				}
			}
		}
	}
	
	static void setStatusText(Podcast4245_Episode episode, CacheState status) {
		episode.setStatusText(status);
	}
	
	static void startPlayback(Podcast4245_Episode episode, PlayMode mode) {
		episode.startPlayback(mode);
	}
	
	/**
	 * Shows the play button and routes clicks on the buttons area to the play listener.
	 */
	static void resetPlayControls(Podcast4245_Episode episode) {
		episode.updatePlayControls(false);
	}
	
	/**
	 * STOPPED and READY clear the label instead of showing text; every other state shows its own
	 * label.
	 */
	private void setStatusText(CacheState status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheState.STOPPED || status == CacheState.READY) {
				statusText.setText("");
			}
			else {
				String statusStr = status.getLabel(this);
				statusText.setText(statusStr);
			}
		}
	}
	
	// Context menu handling
	private static final int MENU_ITEM_DOWNLOAD_PLAY = 11;
	/**
	 * Context menu ids only need to differ from one another; onContextItemSelected switches on
	 * them and passes any other id to super.
	 */
	private static final int MENU_ITEM_DOWNLOAD = 12;
	private static final int MENU_ITEM_CANCEL_DOWNLOAD = 13;
	private static final int MENU_ITEM_STREAM = 14;
	private static final int MENU_ITEM_PLAY = 15;
	private static final int MENU_ITEM_PAUSE = 16;
	private static final int MENU_ITEM_STOP = 17;
	private static final int MENU_ITEM_REWIND = 18;
	private static final int MENU_ITEM_DELETE = 19;

	/**
	 * Does nothing unless the playlist holds trackIndex. The bound service gets the playlist
	 * before any play intent is sent, so the TRACK_INDEX extra refers to it. Live streams fall
	 * through with no action.
	 */
	private void startPlayback(PlayMode mode) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setActive(true);
			}
				
			AudioItem track = playlist.getItem(trackIndex);
			if (track != null) {
				// Local files and assets always play directly, starting from the bar's current
				// position, which is also saved as the cache position.
				if (track.isLocalFile() || track.isAsset()) {
					Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					// The bar's progress is sent as the seek target and stored in the cache, so
					// playback resumes where the bar stands.
					int currentSize = getSeekPosition();
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", currentSize);
					if (audioCache != null) {
						audioCache.setPosition(track.getUri(), currentSize);
					}
					setStatusText(CacheState.PLAYING);
					startAudioService(playIntent);
				}
				else if (!track.isLiveStream())
				{
					if (track.isRemote()) {
						if (audioCache != null) {
							if (audioCache.isCached(track.getUri())) {
								Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
								playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
								int currentSize = getSeekPosition();
								playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", currentSize);
								audioCache.setPosition(track.getUri(), currentSize);
								if (audioService != null && isCurrentPath(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
									setStatusText(CacheState.STREAMING);
								}
								else {
									setStatusText(CacheState.PLAYING);
								}
								startAudioService(playIntent);
							} else {

								// With no cached copy, STREAM mode plays from the network; any
								// other mode downloads first.
								if (mode == PlayMode.STREAM)
								{
									Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
									playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
									playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
									int currentSize = getSeekPosition();
									playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", currentSize);
									audioCache.setPosition(track.getUri(), currentSize);
									if (audioService != null && isCurrentPath(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
										setStatusText(CacheState.PLAYING);
									}
									else {
										setStatusText(CacheState.STREAMING);
									}
									startAudioService(playIntent);
								} else {
									// Starts a download only when canDownload allows it, the URI
									// is non-empty and external storage is available, with the
									// same arguments the download-and-play menu item uses. The bar
									// position is stored first. A failed start or missing storage
									// is reported in a toast.
									if (canDownload(track.getUri())) {
										String uri = track.getUri();
										if (uri != null && uri.length() > 0)
										{
											if (StorageUtils.isExternalStorageAvailable()) {
												audioCache.setPosition(track.getUri(), getSeekPosition());
												boolean success = audioCache.download(uri, false, true);
												if (!success) {
													Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
												}

											} else {
												Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();							
											}
										}
									}								}
							}
						} else {
							// Remote tracks need the bound cache for every choice here; without it
							// only a toast is shown.
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Views are looked up once and reused. While playing, clicks on the buttons area pause and
	 * only the pause button shows; otherwise clicks play and only the play button shows.
	 */
	private void updatePlayControls(boolean isPlaying) {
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
			if (isPlaying) {
				buttonsView.setOnClickListener(pauseListener);
			} else {
				buttonsView.setOnClickListener(playListener);
			}
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * False while a download is queued or running, the file is downloaded or it is playing, and
	 * also when the cache is unbound.
	 */
	private boolean canDownload(final String uri) {
		if (audioCache != null) {
			CacheState state = audioCache.getStatus(uri);
			return state != CacheState.QUEUED &&
					state != CacheState.DOWNLOADING &&
					state != CacheState.DOWNLOADED &&
					state != CacheState.PLAYING;
		}
		return false;
	}
	
	/**
	 * True when the service's track index is valid in this playlist, whichever track that is.
	 */
	private boolean isPlayingTrack() {
		return audioService != null &&
				playlist != null &&
				playlist.isValidIndex(audioService.getTrackIndex());
	}
	
	/**
	 * Queued or downloading both count, which decides whether a cancel item is offered.
	 */
	private boolean isQueued(final String uri) {
		if (audioCache != null) {
			CacheState state = audioCache.getStatus(uri);
			return state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
		}
		return false;
	}
	
	/**
	 * Static helper that hides the download bar, looking it up first if needed.
	 */
	static void clearDownloadProgress(Podcast4245_Episode activity) {
		if (activity.downloadProgress == null) {
			activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
		}
		if (activity.downloadProgress != null) {
			activity.downloadProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Like isPlayingTrack, but the service's track must also be the one shown here.
	 */
	private boolean isCurrentTrack() {
		return audioService != null && playlist != null &&
		playlist.isValidIndex(audioService.getTrackIndex()) &&
		audioService.getTrackIndex() == trackIndex;
	}
	
	/**
	 * Null or empty URIs never match, so broadcasts without a URI are ignored.
	 */
	final boolean isCurrentPath(final String uri) {
		return uri != null && uri.length() > 0 &&
		uri.equals(getCurrentPath());
	}
	
	/**
	 * Acts only when the service is on the shown track. PAUSED is written to the cache before the
	 * pause intent is sent.
	 */
	public final void pausePlayback() {
		boolean isCurrentTrack = audioService != null &&
		playlist != null &&
		playlist.isValidIndex(audioService.getTrackIndex()) &&
		audioService.getTrackIndex() == trackIndex;
		
		if (audioService != null && isCurrentTrack) {
			if (audioCache != null) {
				audioCache.setStatus(getCurrentPath(), CacheState.PAUSED);
			}
			Intent pauseIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE",
					null, getApplicationContext(), AudioService.class);
			startService(pauseIntent);
		}
	}
	
	/**
	 * Free text in the same view setStatusText uses, so whichever call comes last wins.
	 */
	final void setStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}
	
	/**
	 * Returns 0 when there is no bar, so playback then starts from the beginning.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	/**
	 * Without a bound cache the label is left as it is.
	 */
	final void refreshStatus(String uri) {
		if (audioCache != null) {
			CacheState status = audioCache.getStatus(uri);
			setStatusText(status);
		}
	}
	
	/**
	 * Returns an empty string when there is no playlist; isCurrentPath rejects empty strings, so
	 * no broadcast matches then.
	 */
	final String getCurrentPath() {
		return playlist != null ? playlist.getItem(trackIndex).getUri() : "";
	}
	
	/**
	 * The cache's getPosition value is treated as a saved position. Zero or less leaves the seek bar
	 * as it is.
	 */
	final void refreshSize(String uri) {
		if (audioCache != null) {
			int currentPosition = audioCache.getPosition(uri);

			if (currentPosition > 0 && getSeekBar() != null) {
				seekBar.setProgress(currentPosition);
				setCurrentTime(TimeFormatter.formatMillis(currentPosition));
			}
		}
	}

	/**
	 * Shown when the service is bound, the page has a track, the service's index is valid and the
	 * playlist's current track is a different one. Example: page on track 1 while the playlist's
	 * current index is 3 shows it; on track 3 it hides it. The menu is invalidated only on change.
	 */
	final void updateGotoItem() {
		if (gotoTrackItem != null) {
			boolean isVisible = gotoTrackItem.isVisible();
			boolean shouldBeVisible =
				audioService != null && trackIndex != -1 &&
				isPlayingTrack() &&
				(playlist != null && playlist.getCurrentIndex() == trackIndex ? false : true);
			
			if (isVisible != shouldBeVisible) {
				gotoTrackItem.setVisible(shouldBeVisible);
				invalidateOptionsMenu();
			}
		}
	}
	
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Recomputes download, cancel and delete visibility and invalidates the options menu once,
	 * only if some item changed. Without a cache or playlist all three items are hidden.
	 */
	final void updateMenuItems() {
		boolean invalidateOptionsMenu = false;
		
		if (audioCache != null && playlist != null) {
			String path = getCurrentPath();
			AudioItem track = playlist.getItem(trackIndex);
			boolean enableDownload = track != null && track.isRemote() && !audioCache.isCached(path);
			
			if (downloadItem != null) {
				boolean currentValue = downloadItem.isVisible();
				boolean newValue = enableDownload && canDownload(path);
				
				if (currentValue != newValue) {
					downloadItem.setVisible(newValue);
					invalidateOptionsMenu = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean currentValue = cancelDownloadItem.isVisible();
				// Cancel shows only while the state is DOWNLOADING; queued downloads do not show
				// it here, unlike in onPrepareOptionsMenu.
				boolean newValue = enableDownload &&
				(audioCache != null && audioCache.getStatus(path) == CacheState.DOWNLOADING); 
				
				if (currentValue != newValue) {
					cancelDownloadItem.setVisible(newValue);
					invalidateOptionsMenu = true;
				}
			}
			if (deleteMenuItem != null) {
				boolean currentValue = deleteMenuItem.isVisible();
				boolean newValue = track != null && track.isRemote() && audioCache.isCached(getCurrentPath());
				
				if (currentValue != newValue) {
					deleteMenuItem.setVisible(newValue);
					invalidateOptionsMenu = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidateOptionsMenu = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidateOptionsMenu = true;
			}
			if (deleteMenuItem != null && deleteMenuItem.isVisible()) {
				deleteMenuItem.setVisible(false);
				invalidateOptionsMenu = true;
			}
		}
		if (invalidateOptionsMenu) {
			invalidateOptionsMenu();
		}
	}
	
	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	/**
	 * Resets the bar to zero and the time label to 0:00.
	 */
	final void resetSeek() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	// UI Timer logic
	final void updateSeekBar() {
	
		// Always looks the bar up again, then uses the service's duration and position when it is
		// prepared on this track; otherwise it shows the cached saved position. It does nothing
		// until the service is bound.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			
			boolean isForCurrentTrack =
				playlist != null && playlist.isValidIndex(audioService.getTrackIndex()) &&
				audioService.getTrackIndex() == trackIndex;
			
			if (audioService.isPrepared() && isForCurrentTrack) {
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
					String totalTimeString = TimeFormatter.formatMillis(duration);
					setTotalTime(totalTimeString);
				} else {
					setTotalTime("0:00");
				}
				
				if (audioService.isPlaying()) {
					// While playing, positionUpdater runs one second later.
					seekBar.postDelayed(positionUpdater, 1000);
				}
			} else {
				// Otherwise the position saved in the cache is shown, or 0:00 when none is saved.
				AudioItem track = playlist != null ? playlist.getItem(trackIndex) : null;
				if (audioCache != null && track != null) {
					int currentPosition = audioCache.getPosition(track.getUri());
					if (currentPosition > 0) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.formatMillis(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			// A new listener is attached on every call.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener2(this));
		
			// Pause controls show only when the service is playing the track shown on this page.
			updatePlayControls(audioService.isPlaying() && isForCurrentTrack);
		}
	}
	
	final void pausePositionTimer() {
		if (progressTimer != null) {
			progressTimer.stop();
		}
	}
	
	final void startPositionTimer() {
		// currentTimeView is set by setCurrentTime, so the timer stays off until a time has been
		// written once.
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The hook runs before finish closes the activity.
		ActivityHooks.onBackPressed(this);
	    this.finish();
	}
	
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_DOWNLOAD_PLAY:
			if (audioCache != null) {
				audioCache.download(getCurrentPath(), false, true);
			} else {
				// Without a bound cache the request goes to AudioCacheService as an intent, with
				// AUTOPLAY true so playback starts when the download finishes.
				Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentPath());
				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
				startService(downloadIntent);
			}
			return true;
		case MENU_ITEM_DOWNLOAD:
			if (audioCache != null) {
				audioCache.download(getCurrentPath(), false, false);
			} else {
				Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentPath());
				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);		
				startService(downloadIntent);
			}
			return true;
		// Cancel needs the bound cache; there is no intent fallback.
		case MENU_ITEM_CANCEL_DOWNLOAD:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentPath());
			}
			return true;
		case MENU_ITEM_STREAM:
			startPlayback(PlayMode.STREAM);
			return true;
		case MENU_ITEM_PLAY:
			// Plain play uses the mode from the preferences read in onStart.
			startPlayback(playMode);
			return true;
		case MENU_ITEM_PAUSE:
			
			if (isCurrentTrack()) {
				pausePlayback();
			}
			return true;
		case MENU_ITEM_STOP:

			if (isPlayingTrack()) {
				Intent stopIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP",
						null, getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			return true;
		case MENU_ITEM_REWIND:
			// Seeks the service to zero and clears the saved position of the playlist's current
			// item; the bar here moves only when that item is the shown track.
			if (isPlayingTrack()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem nowPlaying = playlist.getCurrentItem();
					if (nowPlaying != null) {
						audioCache.setPosition(nowPlaying.getUri(), 0);
					}
				}

				if (getSeekBar() != null && isCurrentTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
		case MENU_ITEM_DELETE:
			if (audioCache != null) {
				audioCache.deleteItem(getCurrentPath());
			} else {
				Intent deleteIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE",
						null, getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentPath());
				startService(deleteIntent);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the views and action bar, then shows a track from saved state or from the
		// intent's TRACK_INDEX when a playlist is already present.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast4245);

		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			// A colour parse failure is ignored and the default text colour stays.
			try {
				statusText.setTextColor(ColorUtils.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {};
		}
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playListener);
			// The play and pause buttons and the buttons area open the context menu on long press.
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		
		// The activity index is looked up only once; a negative result makes the action bar show
		// the app name.
		if (themeId == -1) {
			this.themeId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4245");
		}
		
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true, themeHelper.lookup(this, "gallery"));
			if (themeId >= 0) { 
				String title = UiHelper.getActivityTitle(this, themeId);
				UiHelper.setActionBarTitle(actionBar, title);
			} else {
				UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
		}

		View frostingView = findViewById(R.id.background_frosting); 
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}
		
		// Restores the index saved under "Track" in onSaveInstanceState.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
		
		if (playlist != null && trackIndex == -1) {
			Intent receivedIntent = getIntent();
			if (receivedIntent != null) {
				int newTrackIndex = receivedIntent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast4245_PlaylistManager.getCurrentPlaylist();
				showTrack(newTrackIndex);
			}
		}

		ActivityHooks.onCreate(this);
		// Hardware volume keys then adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Builds the menu from current state, and only when both the cache and a playlist are
		// present. Remote tracks not yet cached get download, cancel and stream items; other
		// tracks get play, pause and stop. Rewind and delete are added in either case when they
		// apply.
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (audioCache != null && playlist != null) {
				AudioItem track = playlist.getItem(trackIndex);
				if (track != null && track.isRemote() && !audioCache.isCached(getCurrentPath())) {
					if (downloadMenuEnabled && canDownload(getCurrentPath())) {
						addMenuItem(menu, MENU_ITEM_DOWNLOAD_PLAY, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, MENU_ITEM_DOWNLOAD, R.string.audio_context_menu_download);
					}
					if (isQueued(getCurrentPath())) {
						addMenuItem(menu, MENU_ITEM_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
					}
					String path = getCurrentPath();
					
					CacheState status;
					// status is assigned inside the condition; stream is offered only when the
					// track is not streaming, downloading, downloaded, playing or paused.
					boolean canStream = audioCache != null &&
					(status = audioCache.getStatus(path)) != CacheState.STREAMING &&
					status != CacheState.DOWNLOADING &&
					status != CacheState.DOWNLOADED &&
					status != CacheState.PLAYING &&
					status != CacheState.PAUSED;
					
					if (canStream) {
						addMenuItem(menu, MENU_ITEM_STREAM, R.string.audio_context_menu_stream);
					}
									
					if (isCurrentTrack() && audioService.isPlaying()) {
						addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
					}
				} else {
					if (audioService != null) {
						if (!isCurrentTrack() || !audioService.isPlaying()) {
							addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
						}
						if (isCurrentTrack() && audioService.isPlaying()) {
							addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);
						}
						if (isCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
						}
					} else {
						// Here audioService is null, so isCurrentTrack() is false and play is
						// always added.
						if (!isCurrentTrack() || !audioService.isPlaying()) {
							addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
						}
					}
				}
				// Rewind is offered only when the bar has moved past zero.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, MENU_ITEM_REWIND, R.string.audio_context_menu_rewind);
				}
				if (audioCache.isCached(getCurrentPath())) {
					addMenuItem(menu, MENU_ITEM_DELETE, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
	    switch(id) {
		    // Dialog id 0 is the about dialog; other ids go to the superclass.
		    case 0:
		        dialog = AboutDialog.createAboutDialog(this);
		        break;
		    default:
		        dialog = super.onCreateDialog(id);
	    }
	    return dialog;
	}
	
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
    	// Keeps references to the goto, download, cancel and delete items so updateMenuItems and
    	// updateGotoItem can toggle them later.
    	MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteMenuItem = menu.findItem(R.id.delete);
        
        if (shareEnabled) {
	        MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
	            ShareActionProvider sap = (ShareActionProvider) shareMenuItem.getActionProvider();
	            if (sap != null) {
	            	sap.setShareHistoryFileName("share_history.xml");
	            	
	            	String title = "";
	            	String defaultTitle = getTitle().toString();
	            	
	    			if (playlist != null) {
	    				AudioItem item = playlist.getItem(trackIndex);
	    				if (item != null) {
	    					String trackTitle = item.getTitle();
	    					String artist = item.getArtist();					
	    					String album = item.getAlbum();
	    					String pubDate = item.getDate();
	    					
	    					boolean hasArtist = artist != null && artist.length() > 0;
	    					boolean hasAlbum = album != null && album.length() > 0;
	    					boolean hasPubDate = pubDate != null && pubDate.length() > 0;
	    					
	    					// Example: title "Ep 1" with artist "A" and album "B" and no date
	    					// becomes "Ep 1 (A, B)", followed by a space and the track URI.
	    					if (hasArtist || hasAlbum || hasPubDate) {
	    						trackTitle += " (";
	    						if (hasArtist) {
	    							trackTitle += artist;
	    							if (hasAlbum) {
	    								trackTitle += ", " + album;
	    							}
	    							if (hasPubDate) {
	    								Date date = DateParser.parse(pubDate);
	    								if (date != null) {
	    									trackTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	    								}
	    							}
	    						} else if (hasAlbum) {
        							trackTitle += album;
    								if (hasPubDate) {
    									Date date = DateParser.parse(pubDate);
    									if (date != null) {
    										trackTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    									}
    								}
	    						}
	    						if (hasPubDate) {
									Date date = DateParser.parse(pubDate);
									if (date != null) {
										trackTitle += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
	    						}
	    						trackTitle += ")";
	    					}
	    					title = trackTitle + " ";
	    					title += item.getUri();
	    				}
	    			} else {
	    				title = defaultTitle;
	    			}
	    			
	                Intent sendIntent = new Intent(Intent.ACTION_SEND);
	                sendIntent.setType("text/plain");
	                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
	                sap.setShareIntent(sendIntent);
	            }
	        }
        } else {
        	// With sharing off, the share item is removed from the inflated menu.
        	menu.removeItem(R.id.share);
        }
        UiHelper.addCommonMenuItems(inflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		
		// The frosting image drops its drawables after destruction so they are not kept by the
		// view.
		if (frostingImage != null) {
			frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			frostingImage = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The playlist is replaced only when the manager returns one, and a track is shown only
		// when the intent names an index.
		if (intent != null) {
			setIntent(intent);
			Playlist tempPlaylist = Podcast4245_PlaylistManager.getCurrentPlaylist();
			if (tempPlaylist != null) {
				playlist = tempPlaylist;
			}

			int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);

			if (newTrackIndex != -1) {
				showTrack(newTrackIndex);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId())
		{
			case R.id.stop:
				
				if (isPlayingTrack())
				{
					Intent stopIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP",
							null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
				return true;
			case R.id.preferences:
			{
				Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
				startActivity(preferencesIntent);
				return true;
			}
			case R.id.download:
				if (audioCache != null) {
					audioCache.download(getCurrentPath(), false, false);
				} else {
					Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
							null, getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentPath());
					downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);		
					startService(downloadIntent);
				}
				return true;
			case R.id.cancel_download:
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentPath());
				}
				return true;
			// Jumps to the playlist's current track, or shows a toast when there is none or no
			// playlist.
			case R.id.goto_current_track: {
				if (playlist != null) {
					int playlistTrackIndex = playlist.getCurrentIndex();
					if (playlistTrackIndex != -1) {
						showTrack(playlistTrackIndex);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				return true;
			}
			case R.id.rewind: {
				if (isPlayingTrack()) {
					audioService.seekTo(0);
					if (audioCache != null && playlist != null) {
						AudioItem nowPlaying = playlist.getCurrentItem();
						if (nowPlaying != null) {
							audioCache.setPosition(nowPlaying.getUri(), 0);
						}
					}

					if (getSeekBar() != null && isCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				return true;
			}
			case R.id.delete: {
				if (audioCache != null) {
					audioCache.deleteItem(getCurrentPath());
				} else {
					Intent deleteIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE",
							null, getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentPath());
					startService(deleteIntent);
				}
				return true;
			}
			default:
				if (UiHelper.handleMenuItem(this, item)) {
					return true;
				}
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
	}

	@Override
	protected  void onPrepareDialog(int id, Dialog dialog) {	    
	    super.onPrepareDialog(id, dialog);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Recomputed each time the menu is prepared. Example: the service's index valid, playlist
		// current index 3 and the page on track 1 shows goto; the page on track 3 hides it.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlaying = playlist.isValidIndex(audioService.getTrackIndex());
				int playlistTrackIndex = playlist.getCurrentIndex();
				
				boolean shouldBeVisible =
					isPlaying &&
					playlistTrackIndex != -1 &&
					playlistTrackIndex != trackIndex;
				
				gotoTrackItem.setVisible(shouldBeVisible);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		if (downloadMenuEnabled && audioCache != null && playlist != null) {
			String path = getCurrentPath();
			boolean canCache = false;
			AudioItem track = playlist.getItem(trackIndex);
			if (track != null && track.isRemote() && !audioCache.isCached(path)) {
				canCache = true;
			}
			
			if (downloadItem != null) {
				downloadItem.setVisible(canCache && canDownload(path));
			}
			if (cancelDownloadItem != null) {
				// Here cancel also shows while a download is only queued.
				cancelDownloadItem.setVisible(canCache && isQueued(path));
			}
			if (deleteMenuItem != null) {
				deleteMenuItem.setVisible(track != null && track.isRemote() && audioCache.isCached(getCurrentPath()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteMenuItem != null) {
				deleteMenuItem.setVisible(false);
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
	public Object onRetainNonConfigurationInstance()
	{
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to restore the same episode.
		outState.putInt("Track", trackIndex);
	}
	
	@Override
	protected void onStart() {
		// Loads the playlist and track, reads the play mode, then binds both services and
		// registers the three receivers unless already done. updateSeekBar at the end does nothing
		// until the service is bound.
		super.onStart();
		ActivityHooks.onStart(this);
		
		if (playlist == null) {
			this.playlist = Podcast4245_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast4245_PlaylistManager.getCurrentPlaylist();
		}
		
		if (playlist != null) {
			if (trackIndex != -1) {
				showTrack(trackIndex);
				
			} else {
				Intent receivedIntent = getIntent();
				if (receivedIntent != null) {
					int newTrackIndex = receivedIntent.getIntExtra("TRACK_INDEX", -1);

					if (newTrackIndex != -1) {
						showTrack(newTrackIndex);
					}
				}
			}
		}
		
		playMode = PodcastPreferences.getDefaultPlayMode(this); 

		// Both bind flags stop a second bind while a connection is still pending.
		if (!audioServiceBound && !audioServiceBindRequested) {
			audioServiceBindRequested = true;
			Intent serviceIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, getApplicationContext(), AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
		}
		
		if (!audioCacheBound && !audioCacheBindRequested) {
			audioCacheBindRequested = true;
			Intent cacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			bindService(cacheIntent, cacheConnection, BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only if none exists yet; onStop unregisters it and sets it
		// back to null.
		if (audioServiceReceiver == null) {
			IntentFilter statusFilter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			statusFilter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			statusFilter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			statusFilter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			statusFilter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4245_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, statusFilter);
			}
		}
		
		if (downloaderReceiver == null) {
			IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
			downloadFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new Podcast4245_Episode$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerReceiver(downloaderReceiver, downloadFilter);
			}
		}
		
		if (cacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast4245_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, cacheFilter);
			}
		}
		
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		// Saves the cache before unbinding, because audioCache is null afterwards; without a bound
		// cache a SAVE_CACHE intent does the same with the same file name.
		super.onStop();
		
		if (audioCache != null) {
			audioCache.saveCache("Podcast4245_cache.dat");
		} else {
			Intent cacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null,
					getApplicationContext(), AudioCacheService.class);
			cacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4245_cache.dat");
			startService(cacheIntent);
		}
		
		if (audioServiceBound) {
			unbindService(serviceConnection);
			audioServiceBound = false;
			audioServiceBindRequested = false;
			audioService = null;
		}
		
		if (audioCacheBound) {
			unbindService(cacheConnection);
			audioCacheBound = false;
			audioCacheBindRequested = false;
			audioCache = null;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// View references are dropped and looked up again on the next use.
		statusText = null;
		seekBar = null;

		ActivityHooks.onStop(this);
	}

	/**
	 * Uses the same cache file as the podcast list screen. The cached position is shown only when
	 * the service is not on this episode's track.
	 */
	public void onAudioCacheConnected(AudioCacheService service) {
		// Records the binding, then switches to the cache file before reading any status, so
		// status and position come from that file.
		audioCache = service;
		audioCacheBound = true;
		audioCacheBindRequested = false;
		audioCache.switchCache("Podcast4245_cache.dat");
		if (playlist != null) {
			String uri = playlist.getItem(trackIndex).getUri();
			refreshStatus(uri);
			// isSamePlaylist keeps a service playing another playlist at the same index from
			// counting as this track.
			if (audioService == null || !playlist.isSamePlaylist(audioService.getPlaylist()) || audioService.getTrackIndex() != trackIndex) {
				refreshSize(uri);
			}
			updateMenuItems();
		}
	}

	/**
	 * Only the bound flag and the reference are cleared here.
	 */
	public void onAudioCacheDisconnected() {
		audioCacheBound = false;
		audioCache = null;
	}

	/**
	 * Posted on the seek bar by updateSeekBar while the service is playing this track.
	 */
	Runnable positionUpdater = new EpisodeProgressUpdater2(this);
}
