/*
 * Drives the screen for one podcast episode: it shows the selected playlist item's text, playback
 * state, seek position and download progress, and turns button, context-menu and options-menu
 * actions into calls or intents for AudioService and AudioCacheService. onStart loads the
 * playlist, binds both services and registers three broadcast receivers, and onStop undoes each of
 * these. Because binding completes later on the main thread, both connection callbacks call
 * showTrack again so the screen catches up with the service state. The nested receivers share the
 * activity's fields (playlist, currentTrackIndex, the service references, seekBar,
 * downloadProgress) and act only on broadcasts whose uri matches getCurrentUri.
 */
package com.mivorio.dev236075.app249955;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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

/**
 * Activity for one episode, built on the ActionBarSherlock activity so the support action bar and
 * its menu types are used in place of the platform ones.
 */
public class Podcast4257_Episode extends SherlockActivity {
	// Context menu item ids
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_STREAM = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE = 19;

	/**
	 * Views looked up lazily with findViewById: each helper searches only while its field is still
	 * null, and onStop clears statusText and seekBar so they are found again after a restart.
	 */
	private View buttonBar = null;
	private ImageButton playButton = null;
	private ImageButton pauseButton = null;
	/**
	 * Package-private because the nested receivers read and write seekBar, downloadProgress and
	 * currentTimeText through their episode reference.
	 */
	SeekBar seekBar = null;
	ProgressBar downloadProgress = null;
	private ImageView backgroundFrosting = null;
	private TextView statusText = null;
	TextView currentTimeText = null;
	private TextView totalTimeText = null;
	
	/**
	 * Each receiver is non-null only while registered: onStart creates and registers it when null,
	 * and onStop unregisters it and sets it back to null, so a second onStart does not register
	 * twice.
	 */
	private AudioServiceReceiver audioServiceReceiver = null;
	private FileDownloaderReceiver fileDownloaderReceiver = null;
	private AudioCacheServiceReceiver audioCacheReceiver = null;
	/**
	 * Captured in onCreateOptionsMenu; while they are null, updateGotoItem, updateDownloadMenu and
	 * onPrepareOptionsMenu skip them.
	 */
	private MenuItem goToTrackItem = null;
	private MenuItem downloadItem = null;
	private MenuItem cancelDownloadItem = null;
	private MenuItem deleteItem = null;
	/**
	 * cacheEnabled is not reassigned in this class; it gates the download entries in the context
	 * menu and the download, cancel and delete items in onPrepareOptionsMenu.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	private static boolean cacheEnabled = true;
	
	/**
	 * playlist and currentTrackIndex identify the episode on screen; -1 means no track has been
	 * shown yet, and the index is saved under "Track" in onSaveInstanceState.
	 */
	Playlist playlist = null;
	int currentTrackIndex = -1;
	private boolean shareEnabled = false;
	/**
	 * Reloaded from preferences in each onStart; play uses it to decide whether an uncached remote
	 * item streams at once or is downloaded first.
	 */
	PlayMode playMode = PlayMode.STREAM;
	boolean loaded;
	int titleResId = -1;
	AudioService audioService = null;
	AudioCacheService audioCacheService = null;

	/**
	 * Each bound/binding pair keeps onStart from binding twice: binding is true from bindService
	 * until the connection callback, and bound is true from that callback until onStop or a
	 * disconnect.
	 */
	boolean cacheServiceBound = false;    
	private boolean cacheServiceBinding = false;    

	boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;
	
	/**
	 * Created when the activity is constructed, so delayed tasks such as the status reset after a
	 * delete run on the main thread.
	 */
	final Handler handler = new Handler();
	
	private EpisodeButtonClickListener2 playClickListener = new EpisodeButtonClickListener2();
	private EpisodeButtonClickListener pauseClickListener = new EpisodeButtonClickListener();
	
	/**
	 * Timer around a PositionListener for this activity; startTimer and pauseTimer are the only
	 * places that drive it.
	 */
	private RepeatingTask positionTimer = new RepeatingTask(new PositionListener(this));

	/**
	 * Play button listener: plays the shown track with the current playMode, the same path as the
	 * play context-menu entry.
	 */
	private class EpisodeButtonClickListener2 implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			play(playMode);
		}
	}
	
	private class EpisodeButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			pause();
		}
	}
	
	/**
	 * Returns the seek bar, looking it up only while the cached field is null; callers then use
	 * the seekBar field directly after a non-null check.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		return seekBar;
	}

	/**
	 * Lets a more specific cache state win over a default. For example, with default PLAYING a
	 * cache status of DOWNLOADED gives DOWNLOADED, while NONE, or no bound cache service, gives
	 * PLAYING.
	 */
	final CacheState resolveStatus(final String uri, final CacheState def) {
		CacheState state = CacheState.NONE;
		
		if (audioCacheService != null)
			state = audioCacheService.getStatus(uri);
		
		return state == CacheState.NONE ? def : state;
	}
	
	
	/**
	 * Fills every text view for the playlist item at index, then syncs status, saved position,
	 * menus and play state from whichever services are bound. When there is no playlist or getItem
	 * returns null, nothing changes, currentTrackIndex included. It runs from onStart,
	 * onNewIntent, both connection callbacks and on TRACK_CHANGED, so it must tolerate either
	 * service still being null.
	 */
	void showTrack(final int index) {
		if (playlist != null) {
			final AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				currentTrackIndex = index;
				final String titleText = audioItem.getTitle();
				final String descriptionText = audioItem.getDescription();
				String dateText = "";
				
				// A date that DateParser can read is shown relative to now at minute resolution
				// with abbreviated month names; a date it cannot read is shown as the raw string,
				// and a missing or empty date hides the date view.
				if (audioItem.getDate() != null && audioItem.getDate().length() > 0) {
					final Date dt = DateParser.parse(audioItem.getDate());
					final Date today = new Date();
					if (dt != null)
						dateText = android.text.format.DateUtils.getRelativeTimeSpanString(dt.getTime(), today.getTime(), android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_MONTH | android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					else
						dateText = audioItem.getDate();
				}
	
				final TextView title = (TextView)findViewById(R.id.title_text);
				if (title != null)
					title.setText(titleText);
				
				final TextView trackTextLabel = (TextView)findViewById(R.id.track_text);
				if (currentTrackIndex != -1 && playlist != null) {
					// The index is zero-based but the label is one-based: index 2 of a 10-item
					// playlist passes 3 and 10 to the x_of_y string.
					final String trackNumberText = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
					if (trackTextLabel != null) {
						trackTextLabel.setText(trackNumberText);
						trackTextLabel.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackTextLabel != null) {
						trackTextLabel.setVisibility(View.GONE);
					}
				}
				
				final TextView date = (TextView)findViewById(R.id.date_text);
				if (dateText != null && dateText.length() > 0) {
					if (date != null) {
						date.setText(dateText);
						date.setVisibility(View.VISIBLE);
					}
				} else {
					if (date != null)
						date.setVisibility(View.GONE);
				}
				
				final TextView description = (TextView)findViewById(R.id.description_text);
				// Without a description the view shows the no_description string rather than
				// staying blank.
				if (description != null)
					if (descriptionText != null)
						description.setText(descriptionText);
					else
						description.setText(getString(R.string.no_description));
				
				final TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				final View artistLine = (View)findViewById(R.id.artist_line);
				final TextView artistText = (TextView)findViewById(R.id.artist_text);
				
				final String artistTextText = "";
				
				// The artist heading, rule and text appear or hide together so no empty section is
				// left on screen.
				if (artistTextText.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(artistTextText);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				
				// Status comes first from the cache service; the audio-service state below may
				// overwrite it with a playback status.
				refreshStatus(audioItem.getUri());
				updateProgressFromCache(audioItem.getUri());
				// Item duration is in seconds but the seek bar counts milliseconds: a 90-second
				// item gives a max of 90000. A duration of 0 or less leaves both the total time
				// and the max as they were.
				if (audioItem.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(audioItem.getDuration()));
					if (getSeekBar() != null)
						seekBar.setMax(audioItem.getDuration() * 1000);
				}
				
				updateGotoItem();
				updateDownloadMenu();
				
				// Same state handling as AudioServiceReceiver's STATE_CHANGED branch, so a track
				// shown while the service is already playing, paused or buffering looks as it
				// would after a live broadcast.
				if (audioService != null) {
					updatePlayButtons(audioService.isPlaying());
					final PlaybackState state = audioService.getPlaybackState();
					
					if (state == PlaybackState.Playing) {
						syncSeekBar();
						startTimer();
						
						setStatus(resolveStatus(getCurrentUri(), CacheState.PLAYING));
					} else if (state == PlaybackState.Paused) {
						pauseTimer();
						
						setStatus(CacheState.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetSeekBar();
						startTimer();
						
						setStatus(resolveStatus(getCurrentUri(), CacheState.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						startTimer();
						
						// Buffering text is shown only for remote items that are not already
						// cached, since a cached file needs no network buffering.
						if (playlist != null) {
							final AudioItem ai = playlist.getItem(currentTrackIndex);
							if (ai != null && ai.isRemote() == true) {
								if (audioCacheService == null || !audioCacheService.isCached(ai.getUri()))
									setStatusText(getString(R.string.buffering));
							}
						}
					}
				}
				
				final String currentPage = "Podcast (" + UiHelper.getActivityTitle(this, titleResId) + ")";
			}
		}
	}

	/**
	 * On connect, hands the current playlist to the service and redraws the shown track so button
	 * and seek state reflect what the service is doing.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			audioService = (AudioService) ((ServiceBinder) binder).getService();
			audioServiceBound = true;
			audioServiceBinding = false;
			
			if (playlist != null)
				audioService.setPlaylist(playlist);

			if (currentTrackIndex != -1)
				showTrack(currentTrackIndex);
		}

		// Clears all three binding fields so the next onStart binds again.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioService = null;
			audioServiceBound = false;
			audioServiceBinding = false;
		}		
	};

	/**
	 * Once the cache service is available the shown track is redrawn, because status, saved
	 * position and menu visibility all come from it.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
			cacheServiceBound = true;
			cacheServiceBinding = false;
			
			if (currentTrackIndex != -1)
				showTrack(currentTrackIndex);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioCacheService = null;
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}		
	};
	
	/**
	 * startService keeps the audio service running on its own beyond this activity's binding; the
	 * binding is made only when none exists yet, otherwise the seek bar is synced from the bound
	 * service right away.
	 */
	private void startAudio(final Intent intent) {
		startService(intent);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			syncSeekBar();
		}
	}
	
	/**
	 * Context menus are built again on each long press; the findItem check keeps an id from being
	 * added twice.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int stringId) {
		if (menu.findItem(itemId) == null)
			menu.add(0, itemId, 0, stringId);
	}
	
	/**
	 * STOPPED and READY show an empty status line; every other state shows its label.
	 */
	void setStatus(final CacheState status) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		
		if (statusText != null) {
			if (status != CacheState.STOPPED && status != CacheState.READY) {
				statusText.setText(status.getLabel(this));
			} else {
				statusText.setText("");
			}
		}
	}
	
	/**
	 * Starts the shown track. Local and asset items play at once. A remote item that is not a live
	 * stream plays at once when cached or when mode is STREAM; otherwise it is queued for download
	 * if its cache state allows. Every PLAY intent carries the track index, player type 2 and the
	 * seek bar position as SEEK_TO, and that position is also stored in the cache first.
	 */
	private void play(PlayMode mode) {
		if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
			// The service is handed the playlist and made active before the PLAY intent, so the
			// intent's track index refers to this playlist.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setActive(true);
			}

			final AudioItem audioItem = playlist.getItem(currentTrackIndex);
			if (audioItem != null) {
				if (audioItem.isLocal() || audioItem.isAsset()) {
					final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					
					// The seek bar position in milliseconds is stored per uri through setPosition.
					// updateProgressFromCache and syncSeekBar read it back through getPosition, so a
					// track reopened later resumes its bar where it was left.
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
					
					if (audioCacheService != null)
						audioCacheService.setPosition(audioItem.getUri(), seekPosition);
					
					setStatus(CacheState.PLAYING);
					startAudio(intent);
				} else if (!audioItem.isLiveStream() && audioItem.isRemote()) {
					// Remote items need the cache service to know whether a local copy exists;
					// without it the user gets an error toast and nothing plays.
					if (audioCacheService != null) {
						if (audioCacheService.isCached(audioItem.getUri())) {
							final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
							intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
							
							int seekPosition = getSeekPosition();
							intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);						
							
							audioCacheService.setPosition(audioItem.getUri(), seekPosition);
							
							// If the service is already streaming this same uri, keep the
							// STREAMING label instead of claiming local playback.
							if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
								setStatus(CacheState.STREAMING);
							} else {
								setStatus(CacheState.PLAYING);
							}
							
							startAudio(intent);
						} else {
							if (mode == PlayMode.STREAM) {
								final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
								intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
								
								int seekPosition = getSeekPosition();
								intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);						
								
								audioCacheService.setPosition(audioItem.getUri(), seekPosition);
								
								// The reverse case: when the service is already playing this uri
								// from a local file, the label stays PLAYING rather than
								// STREAMING.
								if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
									setStatus(CacheState.PLAYING);
								} else {
									setStatus(CacheState.STREAMING);
								}
								
								startAudio(intent);
							} else {
								// Download path for other play modes: nothing happens when the
								// item is already queued, downloading, downloaded or playing, and
								// the seek position is saved before download starts.
								if (isDownloadable(audioItem.getUri())) {
									final String currentUri = audioItem.getUri();
									if (currentUri != null && currentUri.length() > 0) {
										if (StorageUtils.isExternalStorageAvailable()) {
											audioCacheService.setPosition(audioItem.getUri(), getSeekPosition());
											
											// The download-and-play context entry makes this same
											// call, and its intent fallback sets AUTOPLAY to true;
											// a false return shows an error toast.
											if (!audioCacheService.download(currentUri, false, true))
												Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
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
	
	/**
	 * Exactly one of the play and pause buttons is visible, and the button bar's click listener is
	 * switched to the matching action so a tap on the bar toggles playback.
	 */
	private void updatePlayButtons(final boolean isPlaying) {
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		
		if (buttonBar == null)
			buttonBar = (View)findViewById(R.id.buttons);
	
		if (buttonBar != null)
			buttonBar.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		
		if (playButton != null)
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		
		if (pauseButton != null)
			pauseButton.setVisibility(!isPlaying ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * False when no cache service is bound. Otherwise true unless the uri is QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING, so NONE, PAUSED, CANCELLED and ERROR all allow a new download.
	 */
	private boolean isDownloadable(String uri) {
		boolean isDownloadable = false;
		if (audioCacheService != null) {
			CacheState state = audioCacheService.getStatus(uri);
			if (state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
				isDownloadable = true;
			}
		}
		
		return isDownloadable;
	}
	
	/**
	 * Checks only that the service holds this same playlist; unlike isPlayingCurrentTrack it
	 * ignores the track index, so stop and rewind act whenever any track of this playlist is
	 * loaded.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean isQueuedOrDownloading(String uri) {
		boolean queuedOrDownloading = false;
		if (audioCacheService != null) {
			CacheState state = audioCacheService.getStatus(uri);
			queuedOrDownloading = (state == CacheState.QUEUED || state == CacheState.DOWNLOADING);
		}
		
		return queuedOrDownloading;
	}
	
	/**
	 * Stricter form: the service must hold this playlist and be on the shown track index.
	 */
	private boolean isPlayingCurrentTrack() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex;
	}
	
	/**
	 * Null or empty uris never match, so broadcasts without a FILE extra are ignored.
	 */
	final boolean isCurrentTrack(final String uri) {
		if (uri != null && uri.length() > 0)
			return uri.equals(getCurrentUri());
		else
			return false;
	}
	
	/**
	 * Acts only when the service is on the shown track of this playlist. The cache entry is marked
	 * PAUSED before the PAUSE intent goes out, so a status lookup made before the service's
	 * broadcast already reads PAUSED.
	 */
	final void pause() {
		if (audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex)) {
			if (audioCacheService != null)
				audioCacheService.setStatus(getCurrentUri(), CacheState.PAUSED);
			
			final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			
			startService(intent);
		}
	}
	
	final void setStatusText(final String text) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		
		if (statusText != null) {
			statusText.setText(text);
		}
	}
	
	/**
	 * Seek bar progress in milliseconds, or 0 when the seek bar view cannot be found.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	final void refreshStatus(final String uri) {
		if (audioCacheService != null)
			setStatus(audioCacheService.getStatus(uri));
	}
	
	/**
	 * Empty string when no playlist is loaded; otherwise the uri of the item at currentTrackIndex.
	 */
	final String getCurrentUri() {
		return playlist != null ? (playlist.getItem(currentTrackIndex)).getUri() : "";
	}
	
	/**
	 * Only a positive saved position moves the bar; 0 or less leaves it as it was. For example, a
	 * saved 65000 sets progress 65000 and shows it through formatMillis.
	 */
	final void updateProgressFromCache(final String uri) {
		if (audioCacheService != null) {
			int savedPosition = audioCacheService.getPosition(uri);
			if (savedPosition > 0 && getSeekBar() != null) {
				seekBar.setProgress(savedPosition);
				setCurrentTime(TimeFormatter.formatMillis(savedPosition));
			}
		}
	}
	
	/**
	 * The go-to-track item shows when the service is playing this playlist but the playlist's
	 * current index is not the shown track. invalidateOptionsMenu runs only when visibility
	 * actually changes.
	 */
	final void updateGotoItem() {
		if (goToTrackItem != null) {
			boolean visible = goToTrackItem.isVisible();
			boolean wantVisible = audioService != null && currentTrackIndex != -1 && this.isCurrentTrackPlaying() && !(playlist != null && (playlist.getCurrentIndex() == currentTrackIndex));
	
			if (visible != wantVisible) {
				goToTrackItem.setVisible(wantVisible);
				invalidateOptionsMenu();
			}
		}
	}
	
	private void setTotalTime(String timeText) {
		if (totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);
		
		if (totalTimeText != null)
			totalTimeText.setText(timeText);
	}
	
	/**
	 * Sets download, cancel and delete visibility from the cache service, collecting changes so
	 * the menu is invalidated at most once. Without a cache service or playlist all three are
	 * hidden.
	 */
	final void updateDownloadMenu() {
		boolean needsInvalidate = false;
		
		if (audioCacheService != null && playlist != null) {
			final String uri = getCurrentUri();
			AudioItem ai = playlist.getItem(currentTrackIndex);

			// Only remote items without a cached copy can be downloaded or cancelled; local and
			// asset items never show these entries.
			boolean downloadable = ai != null && ai.isRemote() == true && !audioCacheService.isCached(uri);
			
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean wantVisible = downloadable && isDownloadable(uri);
				if (visible != wantVisible) {
					downloadItem.setVisible(wantVisible);
					needsInvalidate = true;
				}
			}
			
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				// Here only DOWNLOADING counts for the cancel item, while onPrepareOptionsMenu
				// also shows it for QUEUED.
				boolean wantVisible = downloadable && (audioCacheService != null && audioCacheService.getStatus(uri) == CacheState.DOWNLOADING);
				if (visible != wantVisible) {
					cancelDownloadItem.setVisible(wantVisible);
					needsInvalidate = true;
				}
			}
			
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				// Delete is offered only for remote items that have a cached copy.
				boolean wantVisible = ai != null && ai.isRemote() == true && audioCacheService.isCached(getCurrentUri());
				if (visible != wantVisible) {
					deleteItem.setVisible(wantVisible);
					needsInvalidate = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				needsInvalidate = true;
			}
			
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				needsInvalidate = true;
			}
			
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				needsInvalidate = true;
			}
		}
		
		if (needsInvalidate)
			invalidateOptionsMenu();
	}	
	
	final void setCurrentTime(String timeText) {
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(timeText);
	}

	/**
	 * Clears progress to 0 and shows "0:00"; the total time and the seek bar max are left as they
	 * were.
	 */
	final void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		
		setCurrentTime("0:00");
	}
	
	/**
	 * Looks up the seek bar again on every call and does nothing until the audio service is bound.
	 * If the service is prepared on this track, max, position and total come from it in
	 * milliseconds; otherwise the position saved in the cache for the shown uri is used. It
	 * installs a fresh seek listener and updates the play buttons each time.
	 */
	final void syncSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			final boolean isPlayingCurrentTrack = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && audioService.getTrackIndex() == currentTrackIndex;
			
			if (audioService.isPrepared() && isPlayingCurrentTrack) {
				// Duration from the service replaces the seconds-based max that showTrack set,
				// since the player knows the real length.
				seekBar.setMax(audioService.getDuration());
				
				final int pos = audioService.getPosition();
				if (pos > 0) {
					seekBar.setProgress(pos);
					setCurrentTime(TimeFormatter.formatMillis(pos));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				
				// For example, a length of 125000 ms shows through formatMillis; a length of 0 or
				// less shows "0:00".
				final int length = audioService.getDuration();
				if (length > 0) {
					setTotalTime(TimeFormatter.formatMillis(length));
				} else {
					setTotalTime("0:00");
				}
					
				// While playing, positionUpdater is posted once on the seek bar after one second.
				if (audioService.isPlaying())
					seekBar.postDelayed(positionUpdater, 1000);
			} else {
				AudioItem ai = playlist != null ? playlist.getItem(currentTrackIndex) : null;
				
				if (audioCacheService != null && ai != null) {
					int savedPosition = audioCacheService.getPosition(ai.getUri());
					if (savedPosition > 0) {
						seekBar.setProgress(savedPosition);
						setCurrentTime(TimeFormatter.formatMillis(savedPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					// With no cache service or no item, progress is reset but the current time
					// text is left unchanged.
					seekBar.setProgress(0);
				}
			}
		
			seekBar.setOnSeekBarChangeListener(new Podcast4257EpisodeSeekListener(this));
	
			updatePlayButtons(audioService.isPlaying() && isPlayingCurrentTrack);
		}
	}
	
	final void pauseTimer() {
		if (positionTimer != null)
			positionTimer.start();
	}
	
	/**
	 * Does nothing until currentTimeText has been looked up, since it also makes that view
	 * visible.
	 */
	final void startTimer() {
		if (positionTimer != null && currentTimeText != null) {
			positionTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Posted on the seek bar by syncSeekBar while the service is playing.
	 */
	Runnable positionUpdater = new PositionUpdater2(this);

	/**
	 * Runs the shared back hook, then finishes without calling the superclass handler.
	 */
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		finish();
	}
	
	/**
	 * Handles the entries added in onCreateContextMenu. Pause needs the service on the shown
	 * track; stop and rewind only need this playlist loaded in the service. Download and delete
	 * call the bound cache service, or send an intent that starts it when it is not bound.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		
	    switch (item.getItemId()) {
	        case MENU_STREAM:
	        	play(PlayMode.STREAM);
	        	break;
	        case MENU_PLAY:
	        	play(playMode);
	        	break;
	        case MENU_PAUSE:
	        	if (isPlayingCurrentTrack())
	        		pause();
	
	        	break;
	        case MENU_STOP:
	        	if (isCurrentTrackPlaying()) {
					final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					
					startService(intent);
	        	}
	        	break;
	        case MENU_REWIND:
	        	if (isCurrentTrackPlaying()) {
					// Rewind sets the cache position of the playlist's current item to 0, and
					// moves the seek bar only when the shown track is the one playing.
					audioService.seekTo(0);
	    			if (audioCacheService != null && playlist != null) {
	    				AudioItem ai = playlist.getCurrentItem();
	    				if (ai != null)
	    					audioCacheService.setPosition(ai.getUri(), 0);
	    			}
	    			
	    			if (this.getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
	            }
	        	
	        	break;
	        case MENU_DOWNLOAD_AND_PLAY:
	        	if (audioCacheService != null) {
					// Third argument true, matching the AUTOPLAY true sent by the intent fallback
					// below.
					audioCacheService.download(getCurrentUri(), false, true);
	        	} else {
					final Intent cacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
					cacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
	    			startService(cacheIntent);
	        	}
	        	
	    		break;
	        case MENU_DOWNLOAD:
	        	if (audioCacheService != null) {
					audioCacheService.download(getCurrentUri(), false, false);
	        	} else {
					final Intent cacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
					cacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
	    			startService(cacheIntent);
	        	}
	        	
	    		break;
	        case MENU_CANCEL_DOWNLOAD:
	        	if (audioCacheService != null)
	        		audioCacheService.cancelDownload(getCurrentUri());
	    		break;
	        case MENU_DELETE:
	        	if (audioCacheService != null) {
					audioCacheService.deleteItem(getCurrentUri());
	        	} else {
					Intent cacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
					startService(cacheIntent);
	        	}
	    		break;
	        default:
	        	handled = super.onContextItemSelected(item);
	    }
	    
	    return handled;
	}
	
	/**
	 * Sets up the layout, button listeners, context-menu registration and action bar. A saved
	 * track index is restored from "Track", but a track is shown here only when the playlist is
	 * already set; otherwise onStart loads the playlist and shows it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.podcast_episode_podcast4257);
		
		TextView status = (TextView)findViewById(R.id.status_text);
		if (status != null) {
			// parseColor can throw IllegalArgumentException; in that case the status keeps its
			// layout colour.
			try {
				status.setTextColor(ColorUtils.parseColor("#bebebe"));
			} catch (IllegalArgumentException ex) {
			}
		}
		
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Long-pressing the play button, the pause button or the button bar opens the episode
			// context menu.
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
			
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		
		if (buttonBar == null)
			buttonBar = (View)findViewById(R.id.buttons);
		
		if (buttonBar != null)
			registerForContextMenu(buttonBar);
		
		// The title index is looked up once; a negative result falls back to the app name as the
		// action bar title.
		if (titleResId == -1)
			titleResId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4257");
		
		final ActionBar actionBar = getSupportActionBar();
	    if (actionBar != null) {
	    	UiHelper.setupActionBar(actionBar, true, themeHelper.lookup(this, "gallery"));
		    
		    if (titleResId >= 0)
		    	UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, titleResId));
	    	else
	    		UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
	    }
	    
		View backgroundFrosting = (View)findViewById(R.id.background_frosting);
		if (backgroundFrosting != null)
			backgroundFrosting.setBackgroundColor(0x7F333333);
	    
		if (savedInstanceState != null) {
			currentTrackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrackIndex != -1)
				showTrack(currentTrackIndex);
		}
		
		if (playlist != null && currentTrackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast4257_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}
		
		ActivityHooks.onCreate(this);
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Builds the menu from current state. Beyond the header, entries are added only when the cache
	 * service is bound and a playlist is loaded. Remote uncached items get download, cancel,
	 * stream, pause and stop as their states allow; other items get play, pause and stop. Rewind
	 * appears when progress is above 0 and delete when a cached copy exists.
	 */
	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, android.view.View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (audioCacheService != null && playlist != null) {
	        	AudioItem ai = playlist.getItem(currentTrackIndex);
	        	
	        	if (ai != null && ai.isRemote() == true && !audioCacheService.isCached(getCurrentUri())) {
	        		if (cacheEnabled && isDownloadable(getCurrentUri())) {
						addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
					}
					
					if (isQueuedOrDownloading(getCurrentUri()))
						addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
					
					boolean isStreamable = false;
					String uri = getCurrentUri();
					if (audioCacheService != null) {
						CacheState state = audioCacheService.getStatus(uri);
						// Stream is offered only when the uri is not already streaming,
						// downloading, downloaded, playing or paused.
						isStreamable = (state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING && state != CacheState.PAUSED);
					}
					
					if (isStreamable)
						addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
					
					if (isPlayingCurrentTrack() && audioService.isPlaying())
						addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
					
					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
					
	        	} else {
	        		if (audioService != null) {
						// Play is offered unless the service is playing the shown track, and pause
						// only when it is, so the two never appear together.
						if (!(isPlayingCurrentTrack() && audioService.isPlaying()))
							addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
						
						if (isPlayingCurrentTrack() && audioService.isPlaying())
							addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
						
						if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
							addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
	        		} else {
	        			if (!(isPlayingCurrentTrack() && audioService.isPlaying()))
	        				addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
	        		}
	        	}
				
				if (seekBar != null && seekBar.getProgress() > 0)
					addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
	
				if (audioCacheService.isCached(getCurrentUri()))
					addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Dialog id 0 is the about dialog; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case 0:
			dialog = AboutDialog.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	/**
	 * Inflates the options menu and keeps the download, cancel, delete and go-to-track items for
	 * later visibility changes. With sharing on, the share text is the item title with artist,
	 * album and date in parentheses, then the uri; for example title T, artist A and album B give
	 * "T (A, B) " followed by the uri. With sharing off the share item is removed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		goToTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
         
		if (shareEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
				    shareProvider.setShareHistoryFileName("share_history.xml");
				    
				    String currentTitle = "";
				    String pageTitle = getTitle().toString();
				    
				    if (playlist != null) {
				    	final AudioItem ai = playlist.getItem(currentTrackIndex);
				    	if (ai != null) {
				    		final String title = ai.getTitle();
				    		final String albumArtist = ai.getArtist();
				    		final String album = ai.getAlbum();
				    		final boolean hasAlbumArtist = albumArtist != null && albumArtist.length() > 0;
				    		final boolean hasAlbum = album != null && album.length() > 0;
				    		final String category = ai.getDate();
				    		final boolean hasCategory = category != null && category.length() > 0;
				    		
				    		
				    		if (hasAlbumArtist || hasAlbum || hasCategory) {
					    		currentTitle = title + " (";
					    		if (hasAlbumArtist) {
					    			currentTitle += albumArtist;
					    			if (hasAlbum) {
					    				currentTitle += ", " + album;
					    			}
					    			
					    			if (hasCategory) {
						    			Date date = DateParser.parse(category);
						    			if (date != null)
						    				currentTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					    			}
					    		} else if (hasAlbum) {
					    			currentTitle += album;
					    			if (hasCategory) {
						    			Date date = DateParser.parse(category);
						    			if (date != null)
						    				currentTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					    			}
					    		}
					    		
					    		if (hasCategory) {
					    			Date date = DateParser.parse(category);
					    			if (date != null)
					    				currentTitle += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					    		}
					    			
					    		currentTitle += ")";
				    		} else {
				    			// Without artist, album or date the title stands alone before the
				    			// uri.
				    			currentTitle += title;
				    		}
				    		
				    		currentTitle += " ";
				    		
				    		currentTitle += ai.getUri();
				    	}
				    } else {
				    	currentTitle = pageTitle;
				    }

				    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
				    shareIntent.setType("text/plain");
				    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, currentTitle));
				    shareProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
	    
	    // Common items are added after the share handling, so removing the share item does not
	    // touch them.
	    UiHelper.addCommonMenuItems(inflater, menu, true);
	     
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		
		super.onDestroy();

		// Release the frosting image's drawables
		if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null); 
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}
	
	/**
	 * Replaces the playlist only when the manager has one and shows a track only when TRACK_INDEX
	 * is present, so an intent without extras keeps the current screen.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			
			final Playlist _playlist = Podcast4257_PlaylistManager.getCurrentPlaylist();
			if (_playlist != null)
				playlist = _playlist;
			
			final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
				showTrack(trackIndex);
		}
	}
	
	/**
	 * Options counterpart of onContextItemSelected with the same service rules. Unmatched ids go
	 * first to UiHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
	    switch (item.getItemId()) {
	        case R.id.stop:
	        	if (isCurrentTrackPlaying()) {
					final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					
					startService(intent);
	        	}
	        	break;
	        case R.id.preferences:
	        	startActivity(new Intent(this, PodcastPreferences.class));
	        	break;
	        case R.id.download:
	        	if (audioCacheService != null) {
					audioCacheService.download(getCurrentUri(), false, false);
	        	} else {
					final Intent cacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
					cacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
	    			startService(cacheIntent);
	        	}
	        	
	        	break;
	        case R.id.cancel_download:
	        	if (audioCacheService != null)
	        		audioCacheService.cancelDownload(getCurrentUri());
	        	break;
	        // Jumps to the playlist's current index; -1 or a missing playlist gives a toast
	        // instead.
	        case R.id.goto_current_track:
	        	if (playlist != null) {
					final int trackIndex = playlist.getCurrentIndex();
					if (trackIndex != -1)
						showTrack(trackIndex);
					else
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        	} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        	}
	        	
	        	break;
	        case R.id.rewind:
	        	if (isCurrentTrackPlaying()) {
					audioService.seekTo(0);
	    			if (audioCacheService != null && playlist != null) {
	    				AudioItem ai = playlist.getCurrentItem();
	    				if (ai != null)
	    					audioCacheService.setPosition(ai.getUri(), 0);
	    			}
	    			
	    			if (this.getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
	            }
	        	
	        	break;
	        case R.id.delete:
	        	if (audioCacheService != null) {
					audioCacheService.deleteItem(getCurrentUri());
	        	} else {
					Intent cacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
					startService(cacheIntent);
	        	}
	    		break;
	        default:
	        	handled = UiHelper.handleMenuItem(this, item);
	        	if (!handled)
	        		handled = super.onOptionsItemSelected(item);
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
	
	/**
	 * Recomputes visibility each time the menu is prepared, so the items are right even when no
	 * invalidation was requested. Go-to-track needs the service on this playlist and a current
	 * index that is set and differs from the shown track.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (goToTrackItem != null) {
			if (playlist != null && audioService != null) {
				final boolean currentTrackPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				final int currentPlayingIndex = playlist.getCurrentIndex();
				goToTrackItem.setVisible(currentTrackPlaying && currentPlayingIndex != -1 && currentPlayingIndex != currentTrackIndex);
			} else {
				goToTrackItem.setVisible(false);
			}
		}
				
		if (cacheEnabled && audioCacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem ai = playlist.getItem(currentTrackIndex);
			
			boolean downloadable = ai != null && ai.isRemote() == true && !audioCacheService.isCached(uri);
			
			if (downloadItem != null)
				downloadItem.setVisible(downloadable && isDownloadable(uri));
			
			// Cancel shows for QUEUED as well as DOWNLOADING here.
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(uri));
			
			if (deleteItem != null)
				deleteItem.setVisible(ai != null && ai.isRemote() == true && audioCacheService.isCached(getCurrentUri()));
		} else {
			if (downloadItem != null)
				downloadItem.setVisible(false);
			
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			
			if (deleteItem != null)
				deleteItem.setVisible(false);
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
	 * Stores the shown index under "Track"; onCreate reads it back when the activity is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt("Track", currentTrackIndex);
	}
	
	/**
	 * Loads the playlist if needed and shows the intent's track, reads the play mode, then binds
	 * both services and registers the receivers. bindService connects later on the main thread, so
	 * the final syncSeekBar has no service to read on a fresh start; the connection callbacks run
	 * showTrack once the services arrive.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityHooks.onStart(this);
		
		if (playlist == null) {
			playlist = Podcast4257_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast4257_PlaylistManager.getCurrentPlaylist();
		}
			
		if (playlist != null) {
			// A track already shown, for example after a restart or restore, takes precedence over
			// the intent's TRACK_INDEX.
			if (currentTrackIndex != -1)
				showTrack(currentTrackIndex);
			else {
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1)
						showTrack(trackIndex);
				}
			}
		}
			
		playMode = PodcastPreferences.getDefaultPlayMode(this);
				
		// Binds with a START action but does not call startService; play later calls startService
		// so the service keeps running beyond this binding.
		if (audioServiceBound == false && audioServiceBinding == false) {
			audioServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	
		if (cacheServiceBound == false && cacheServiceBinding == false) {
			cacheServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Audio service events: state, now-playing text, position, track change and errors.
		if (audioServiceReceiver == null) {
			final IntentFilter audioFilter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
	        audioServiceReceiver = new AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, audioFilter);
	        }
		}

		// Download progress, completion, cancellation and error events from the file downloader.
		if (fileDownloaderReceiver == null) {
			final IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
			downloadFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
	        fileDownloaderReceiver = new FileDownloaderReceiver(this);
	        if (fileDownloaderReceiver != null) {
	        	registerReceiver(fileDownloaderReceiver, downloadFilter);
	        }
		}
        
		// Cache events for completed, already cached, deleted, cancelled, failed and
		// status-changed entries.
		if (audioCacheReceiver == null) {
			final IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
	        audioCacheReceiver = new AudioCacheServiceReceiver(this);
	        if (audioCacheReceiver != null) {
	        	registerReceiver(audioCacheReceiver, cacheFilter);
	        }
		}

		syncSeekBar();
	}
	
	/**
	 * Saves the cache to Podcast4257_cache.dat, by direct call when bound or by a SAVE_CACHE
	 * intent otherwise, before unbinding. Both services are then unbound and dropped, the three
	 * receivers unregistered, and the cached status and seek views cleared for the next start.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (audioCacheService != null) {
			audioCacheService.saveCache("Podcast4257_cache.dat");
		} else {
			final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4257_cache.dat");
			startService(intent);
		}
		
		if (audioServiceBound == true) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}
		
		if (cacheServiceBound == true) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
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
		
		statusText = null;
		seekBar = null;
		
		ActivityHooks.onStop(this);
	}

	/**
	 * Receives cache broadcasts for the episode and handles only those whose FROM_URI, or FILE for
	 * status changes, matches the shown uri. It updates the status text, the download progress bar
	 * and the menus; on completion with AUTOPLAY set it starts playback through startAudio.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		final Podcast4257_Episode episode;

		public AudioCacheServiceReceiver(final Podcast4257_Episode episode) {
			this.episode = episode;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
				final String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
				if (filename != null && filename.equals("Podcast4257_cache.dat")) {
					episode.updateDownloadMenu();
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				final String currentUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (currentUri != null && currentUri.length() > 0 && currentUri.equals(episode.getCurrentUri())) {
					episode.updateDownloadMenu();
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				final String currentUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (currentUri != null && currentUri.length() > 0 && currentUri.equals(episode.getCurrentUri())) {
					// The progress bar is hidden once the file is complete, whether it was just
					// downloaded or already cached.
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null)
						episode.downloadProgress.setVisibility(View.GONE);
					
					episode.updateDownloadMenu();
					
					if (intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false) == true) {
						final Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);

						episode.setStatus(CacheState.PLAYING);
						
						if (episode.audioCacheService != null && episode.playlist != null) {
							// -1 means no audio service is bound, or the service is on another
							// track. In that case only the status is stored, so the saved position
							// is not overwritten with a made-up value.
							int seekPosition = episode.audioService != null && currentUri.equals(episode.audioService.getPlayingUri()) ? episode.audioService.getPosition() : -1;
							if (seekPosition != -1)
								episode.audioCacheService.setPositionAndStatus(currentUri, seekPosition, CacheState.PLAYING);
							else
								episode.audioCacheService.setStatus(currentUri, CacheState.PLAYING);
						}
						
						playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", episode.currentTrackIndex);
						playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
						
						// startAudio starts the service and binds only if no binding exists yet.
						episode.startAudio(playIntent);
					} else {
						// Without autoplay the entry is marked DOWNLOADED, keeping the player's
						// position when the service is on this uri.
						episode.setStatus(CacheState.DOWNLOADED);
						if (episode.audioCacheService != null && episode.playlist != null) {
							int seekPosition = episode.audioService != null && currentUri.equals(episode.audioService.getPlayingUri()) ? episode.audioService.getPosition() : -1;
							if (seekPosition != -1)
								episode.audioCacheService.setPositionAndStatus(currentUri, seekPosition, CacheState.DOWNLOADED);
							else
								episode.audioCacheService.setStatus(currentUri, CacheState.DOWNLOADED);
						}
					}
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
				final String currentUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (currentUri != null && currentUri.length() > 0 && currentUri.equals(episode.getCurrentUri())) {
					episode.setStatusText(context.getString(R.string.status_deleted));
					// Shows the deleted text for 4500 ms before StatusResetTask2 runs on the
					// main handler.
					if (episode.handler != null)
						episode.handler.postDelayed(new StatusResetTask2(this), 4500);
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
				final String currentUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (currentUri != null && currentUri.length() > 0 && currentUri.equals(episode.getCurrentUri())) {
					episode.setStatus(CacheState.CANCELLED);
					episode.updateDownloadMenu();
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
				final String currentUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (currentUri != null && currentUri.length() > 0 && currentUri.equals(episode.getCurrentUri())) {
					final String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
						episode.setStatusText(context.getString(R.string.error_message, errorMessage));
					else 
						episode.setStatus(CacheState.ERROR);
					
					episode.updateDownloadMenu();
				}
			} else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				final String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
				if (file != null && file.length() > 0 && file.equals(episode.getCurrentUri())) {
					final String statusText = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
					if (statusText != null) {
						// valueOf throws IllegalArgumentException when STATUS is not a CacheState
						// name.
						final CacheState status = CacheState.valueOf(statusText);
						episode.setStatus(status);
						episode.updateDownloadMenu();
					}
				}
			}
		}
	}

	/**
	 * Receives audio service broadcasts for the episode. State changes update buttons, timer and
	 * status; position changes move the seek bar and store the position in the cache; a track
	 * change shows the new track; errors set the ERROR status while the service is bound.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Podcast4257_Episode episode;
		
		public AudioServiceReceiver(final Podcast4257_Episode episode) {
			this.episode = episode;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
		    if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
		    	final String state = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
		    	final int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
		    	final AudioItem currentAItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
		    	
		    	// The broadcast applies only when it comes from player type 2, concerns this
		    	// playlist's current item and that item is the shown track; otherwise the screen
		    	// drops back to idle with a reset bar and the play button.
		    	if (playerType != 2 || episode.playlist == null || currentAItem == null || episode.playlist.getCurrentIndex() != episode.currentTrackIndex || !currentAItem.isSameItem(episode.playlist.getCurrentItem())) {
		    		episode.resetSeekBar();
	    			episode.updatePlayButtons(false);
					episode.startTimer();
		    	} else {
					// valueOf throws IllegalArgumentException when STATE is not a PlaybackState
					// name.
					PlaybackState audioState = PlaybackState.valueOf(state);
					episode.updatePlayButtons(audioState == PlaybackState.Playing);
					if (audioState == PlaybackState.Playing) {
						episode.syncSeekBar();
						episode.startTimer();
						
						episode.setStatus(episode.resolveStatus(episode.getCurrentUri(), CacheState.PLAYING));
					} else if (audioState == PlaybackState.Paused) {
						episode.pauseTimer();
						
						episode.setStatus(CacheState.PAUSED);
					} else if (audioState == PlaybackState.Stopped) {
						episode.resetSeekBar();
						episode.startTimer();
						
						episode.setStatus(episode.resolveStatus(episode.getCurrentUri(), CacheState.STOPPED));
					} else if (audioState == PlaybackState.Preparing) {
						episode.startTimer();
						
						if (episode.playlist != null) {
							final AudioItem ai = episode.playlist.getItem(episode.currentTrackIndex);
							if (ai != null && ai.isRemote() == true) {
								if (episode.audioCacheService == null || !episode.audioCacheService.isCached(ai.getUri()))
									episode.setStatusText(episode.getString(R.string.buffering));
							}
						}
					}

		    		// After playback starts the go-to-track item is rechecked, since the playing
		    		// index may now differ from the shown one.
		    		if (PlaybackState.valueOf(state) == PlaybackState.Playing)
		    			episode.updateGotoItem();
		    	}
		    } else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
		    	final String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
		    	if (episode.isCurrentTrack(uri)) {
					// SEEK_POSITION is in milliseconds and defaults to 0; the same value goes to
					// the seek bar, the time label and the cache, so reopening the track resumes
					// there.
					final int pos = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
					
					if (episode.getSeekBar() != null) {
						episode.seekBar.setProgress(pos);
						episode.setCurrentTime(TimeFormatter.formatMillis(pos));
					}
					
					if (episode.audioCacheService != null)
						episode.audioCacheService.setPosition(uri, pos);
		    	}
		    } else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		    } else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
		    	final int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
		    	// Only a different index triggers showTrack, avoiding a redraw for the track
		    	// already shown.
		    	if (trackIndex != episode.currentTrackIndex)
		    		episode.showTrack(trackIndex);
		    } else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
				if (episode.audioService != null) {
					episode.setStatus(CacheState.ERROR);
				}
		    }
		}
	}

	/**
	 * Receives file downloader broadcasts for the shown uri and drives the status text, the
	 * download progress bar and the download menu items.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver {
		final Podcast4257_Episode episode;

		public FileDownloaderReceiver(final Podcast4257_Episode episode) {
			this.episode = episode;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
				final String currentUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (currentUri != null && currentUri.length() > 0 && currentUri.equals(episode.getCurrentUri())) {
					final long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0);
					final long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0);
					
					// With a known total the bar max and progress both go through toProgressValue,
					// and the bar hides once progress reaches the total. A total of 0 means
					// unknown, so only the bytes received so far are shown as text.
					if (totalBytes > 0) {
						episode.setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
						
						int progressInt = TimeFormatter.toProgressValue(progressBytes);
						int totalInt = TimeFormatter.toProgressValue(totalBytes);
						
						if (episode.downloadProgress == null)
							episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
						
						if (episode.downloadProgress != null) {
							episode.downloadProgress.setMax(totalInt);
							episode.downloadProgress.setProgress(progressInt);
							episode.downloadProgress.setVisibility(progressInt < totalInt ? View.VISIBLE : View.GONE);
						}
					} else {
						episode.setStatusText(TimeFormatter.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
					}
					
					episode.updateDownloadMenu();
				}
			} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
				final String currentUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (currentUri != null && currentUri.length() > 0 && currentUri.equals(episode.getCurrentUri())) {
					// A cancelled download hides the progress bar and refreshes the menu so the
					// download item can return.
					episode.setStatus(CacheState.CANCELLED);
					
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null)
						episode.downloadProgress.setVisibility(View.GONE);
					
					episode.updateDownloadMenu();
				}
			} else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
				final String currentUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (currentUri != null && currentUri.length() > 0 && currentUri.equals(episode.getCurrentUri())) {
					final String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
					// A non-empty ERROR_MESSAGE is shown in the status line; otherwise the generic
					// ERROR label is used.
					if (errorMessage != null && errorMessage.length() > 0)
						episode.setStatusText(context.getString(R.string.error_message, errorMessage));
					else 
						episode.setStatus(CacheState.ERROR);
					
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null)
						episode.downloadProgress.setVisibility(View.GONE);
					
					episode.updateDownloadMenu();
				}
			}
		}
	}
}
