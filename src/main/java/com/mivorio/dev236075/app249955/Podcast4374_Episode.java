/*
 * Shows one item of the current playlist and drives its playback and download through two bound
 * services, the audio player and the audio cache. onStart loads the playlist, shows the chosen
 * track, binds both services and registers three receivers. onStop saves the cache, unbinds,
 * unregisters and clears the service fields. Buttons, the context menu and the options menu act
 * through playTrack, pausePlayback or direct cache service calls, or through service intents when
 * the cache is not bound. The receivers and service connections call back into the package-private
 * helpers here, which keep the status text, seek bar, times, buttons and download menu items in
 * step with service state.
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

/**
 * This activity displays a single podcast episode and provides a full set of UI controls for
 * playback and downloading.
 */
public class Podcast4374_Episode extends SherlockActivity {
	/**
	 * The name under which onStop asks the cache service to save its cache.
	 * AudioCacheServiceReceiver compares LOADED broadcasts against it.
	 */
	static final String CACHE_FILENAME = "Podcast4374_cache.dat";

	/**
	 * The id passed to onCreateDialog for the about dialog.
	 */
	private static final int DIALOG_ABOUT = 0;

	/**
	 * Ids 11 to 19 identify the items that onCreateContextMenu adds and onContextItemSelected
	 * dispatches.
	 */
	private static final int MENU_ITEM_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_ITEM_DOWNLOAD = 12;
	private static final int MENU_ITEM_CANCEL = 13;
	private static final int MENU_ITEM_STREAM = 14;
	private static final int MENU_ITEM_PLAY = 15;
	private static final int MENU_ITEM_PAUSE = 16;
	private static final int MENU_ITEM_STOP = 17;
	private static final int MENU_ITEM_REWIND = 18;
	private static final int MENU_ITEM_DELETE = 19;
	
	/**
	 * While false, onCreateOptionsMenu removes the share item instead of building a share intent.
	 */
	private boolean showGotoOptions = false;

	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * A static switch checked before download actions are offered in the context and options
	 * menus.
	 */
	private static boolean downloadEnabled = true;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private TextView statusText;
	/**
	 * The fields below without private are also written by the receivers and helper classes.
	 * statusText and seekBar are cleared in onStop and looked up again lazily on next use.
	 */
	ProgressBar downloadProgressBar;
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private ImageView backgroundFrostingView;

	/**
	 * The index of the shown track in playlist. -1 means none is shown yet. It is saved under
	 * "Track" across recreation.
	 */
	int currentTrackIndex = -1;
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private Podcast4374_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast4374_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	/**
	 * The mode used by the play button and the context PLAY item; onStart replaces it with the
	 * default from preferences.
	 */
	PlayMode playMode = PlayMode.STREAM;
	private ServiceConnection audioServiceConnection;
	private ServiceConnection audioCacheServiceConnection;
	Playlist playlist;
	AudioCacheService audioCacheService;
	/**
	 * Each service has a bound flag and a pending flag. pending is set when bindService is called
	 * and, together with bound, keeps onStart from binding again; onStop resets both after
	 * unbinding.
	 */
	boolean cacheBound;
	private boolean cacheBindPending;
	boolean playerBound;
	private boolean playerBindPending;
	AudioService audioService;
	/**
	 * Blinks the current time while paused. It is created in the constructor around a
	 * VisibilityBlinkTask.
	 */
	private RepeatingTask loadingBlinker;
	boolean blinkVisible;
	private Podcast4374_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * playClickListener starts playback through playTrack and pauseClickListener pauses.
	 * updatePlayPauseButtons switches which of them the buttons container uses.
	 */
	private NextButtonListener playClickListener = new NextButtonListener();
	private PlayButtonListener pauseClickListener = new PlayButtonListener();
	/**
	 * Created with the activity, so it posts to the thread that built it. The cache receiver uses
	 * it for delayed status updates.
	 */
	final Handler handler = new Handler();
	/**
	 * Posted on the seek bar one second after a sync while the player is playing.
	 */
	Runnable positionUpdater;
	/**
	 * The index from UiHelper.getActivityIndex, computed in onCreate. -1 means not yet looked up,
	 * and any negative result keeps the app name as the title.
	 */
	int actionBarIconId = -1;

	/**
	 * This class handles clicks that start playback of the shown track.
	 */
	private final class NextButtonListener implements View.OnClickListener {
		/**
		 * Plays in the activity's current playMode, which onStart sets from preferences.
		 */
		public void onClick(View v) {
			playTrack(playMode);
		}
	}

	/**
	 * This class handles pause controls button clicks.
	 */
	private final class PlayButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			// The pause takes effect only when the player is on this playlist and track;
			// pausePlayback checks both.
			pausePlayback();
		}
	}

	/**
	 * The connections, blinker and position updater are created once per instance, each given the
	 * activity, so binds and posts reuse them across onStart and onStop cycles.
	 */
	public Podcast4374_Episode() {
		audioServiceConnection = new PlaybackServiceConnection2(this);
		audioCacheServiceConnection = new CacheServiceConnection2(this);
		loadingBlinker = new RepeatingTask(new VisibilityBlinkTask(this));
		positionUpdater = new ProgressUpdater2(this);
	}

	@Override
	public void onBackPressed() {
		// finish takes the place of the default back handling, since super.onBackPressed is not
		// called.
		ActivityHooks.onBackPressed(this);
		finish();
	}

	private static void addMenuItem(ContextMenu menu, int id, int titleId) {
		// Skips ids already in the menu, so repeated calls cannot add an item twice.
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, titleId);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}
		// The header is set before the service checks, so it appears even when no items follow.
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		// Without the cache service or a playlist the menu keeps only its header. Past this point
		// audioCacheService is non-null for the rest of the method.
		if (audioCacheService == null) {
			return;
		}
		if (playlist == null) {
			return;
		}
		AudioItem item = playlist.getItem(currentTrackIndex);
		// Downloadable items not yet cached get the download, cancel and stream choices. Cached or
		// non-downloadable items get plain play controls in the else branch.
		if (item != null && item.isDownloadable() && !audioCacheService.isCached(getCurrentFile())) {
			if (downloadEnabled && canDownload(getCurrentFile())) {
				addMenuItem(menu, MENU_ITEM_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, MENU_ITEM_DOWNLOAD, R.string.audio_context_menu_download);
			}
			if (isQueuedOrDownloading(getCurrentFile())) {
				addMenuItem(menu, MENU_ITEM_CANCEL, R.string.audio_context_menu_cancel_download);
			}
			// STOPPED is only a default; the cache service status replaces it because the service
			// is bound here.
			CacheState status = CacheState.STOPPED;
			if (audioCacheService != null) {
				status = audioCacheService.getStatus(getCurrentFile());
			}
			// Stream is offered only when the file is not streaming, downloading, downloaded,
			// playing or paused. For example, a QUEUED file still shows Stream.
			boolean showStream = status != CacheState.STREAMING &&
				status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED
				&& status != CacheState.PLAYING
				&& status != CacheState.PAUSED;
			if (showStream) {
				addMenuItem(menu, MENU_ITEM_STREAM, R.string.audio_context_menu_stream);
			}
			// isCurrentTrackPlaying checks audioService first, so audioService.isPlaying is
			// reached only with a bound player.
			if (isCurrentTrackPlaying() && audioService.isPlaying()) {
				addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);
			}
			if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
			}
		} else {
			// Play is offered unless this track is already playing; Pause and Stop follow the
			// player's state for this track.
			if (audioService != null) {
				if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
					addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
				}
				if (isCurrentTrackPlaying() && audioService.isPlaying()) {
					addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
				}
			} else if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
				addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
			}
		}
		if (seekBar != null) {
			// Rewind is offered only once the seek bar has moved past 0.
			if (seekBar.getProgress() > 0) {
				addMenuItem(menu, MENU_ITEM_REWIND, R.string.audio_context_menu_rewind);
			}
		}
		// Delete appears for any cached file, whichever branch ran above.
		if (audioCacheService.isCached(getCurrentFile())) {
			addMenuItem(menu, MENU_ITEM_DELETE, R.string.audio_context_menu_delete);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case DIALOG_ABOUT:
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
		// The item references are kept so that updateGotoMenuItem and updateDownloadMenuItems can
		// change visibility later without access to the menu.
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		// The share text is the title, then in parentheses whichever of description, artist and
		// date are present, then a space and the item URI, all passed to listening_to. For
		// example, a title "Episode 5" with artist "A" and nothing else gives "Episode 5 (A)"
		// followed by the URI.
		if (showGotoOptions) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)menuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// Without a playlist, the message is just the activity title.
					String msg = "";
					String appName = getTitle().toString();
					if (playlist != null) {
						AudioItem item = playlist.getItem(currentTrackIndex);
						if (item != null) {
							String title = item.getTitle();
							String description = item.getDescription();
							String artist = item.getArtist();
							String date = item.getDate();
							boolean hasDescription = description != null && description.length() > 0;
							boolean hasArtist = artist != null && artist.length() > 0;
							boolean hasDate = date != null && date.length() > 0;
							msg = title;
							if (hasDescription || hasArtist || hasDate) {
								msg = title + " (";
								if (hasDescription) {
									msg += description;
									if (hasArtist) {
										msg += ", " + artist;
									}
									if (hasDate) {
										Date displayDate = DateParser.parse(date);
										if (displayDate != null) {
											msg += ", " + DateUtils.formatDateTime(this, displayDate.getTime(),
												DateUtils.FORMAT_ABBREV_ALL
												| DateUtils.FORMAT_SHOW_DATE);
										}
									}
								} else if (hasArtist) {
									msg += artist;
									if (hasDate) {
										Date displayDate = DateParser.parse(date);
										if (displayDate != null) {
											msg += ", " + DateUtils.formatDateTime(this, displayDate.getTime(),
												DateUtils.FORMAT_ABBREV_ALL
												| DateUtils.FORMAT_SHOW_DATE);
										}
									}
								}
								if (hasDate) {
									Date displayDate = DateParser.parse(date);
									if (displayDate != null) {
										msg += DateUtils.formatDateTime(this, displayDate.getTime(),
											DateUtils.FORMAT_ABBREV_ALL
											| DateUtils.FORMAT_SHOW_DATE);
									}
								}
								msg += ")";
							}
							msg += " ";
							msg += item.getUri();
						}
					} else {
						msg = appName;
					}
					// A plain-text ACTION_SEND intent that the share provider offers to other
					// apps.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to,
						msg));
					shareActionProvider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The common items are added after the episode items, and then the superclass decides
		// whether the menu shows.
		UiHelper.addCommonMenuItems(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Items handled here return true; unknown ids go to the superclass.
		boolean processed = true;
		switch (item.getItemId()) {
		case MENU_ITEM_PLAY:
			playTrack(playMode);
			break;
		case MENU_ITEM_PAUSE:
			if (isCurrentTrackPlaying()) {
				pausePlayback();
			}
			break;
		case MENU_ITEM_STOP:
			// Stop is sent to the player as an intent whenever the player holds this playlist,
			// whatever track it is on.
			if (isCurrentTrackActive()) {
				Intent stopIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			break;
		case MENU_ITEM_REWIND:
			// Besides seeking to 0, this zeroes the value stored through setPosition for the
			// playlist's current item. playTrack writes that same value from the seek position.
			if (isCurrentTrackActive()) {
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem currentAudioItem = playlist.getCurrentItem();
					if (currentAudioItem != null) {
						String file = currentAudioItem.getUri();
						audioCacheService.setPosition(file, 0);
					}
				}
				// The seek bar and time are zeroed only when the player is on the shown track.
				// Otherwise the stored position is still zeroed, but the screen keeps its value.
				if (getSeekBar() != null) {
					if (isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			break;
		case MENU_ITEM_DOWNLOAD:
			// With the cache service bound, the download is requested directly. Otherwise a
			// DOWNLOAD intent with the same file and AUTOPLAY false starts the service with the
			// request.
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentFile(), false, false);
			} else {
				Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
					getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			break;
		case MENU_ITEM_CANCEL:
			if (audioCacheService != null) {
				// Cancel needs the bound service; without it this item does nothing.
				audioCacheService.cancelDownload(getCurrentFile());
			}
			break;
		case MENU_ITEM_DOWNLOAD_AND_PLAY:
			if (audioCacheService != null) {
				// Like MENU_ITEM_DOWNLOAD but with autoplay true. A DOWNLOADED or ALREADY_IN_CACHE
				// broadcast carrying AUTOPLAY true makes AudioCacheServiceReceiver start playback.
				audioCacheService.download(getCurrentFile(), false, true);
			} else {
				Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
					getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
				startService(downloadIntent);
			}
			break;
		case MENU_ITEM_DELETE:
			if (audioCacheService != null) {
				audioCacheService.deleteItem(getCurrentFile());
			} else {
				Intent deleteIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null,
					getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
				startService(deleteIntent);
			}
			break;
		case MENU_ITEM_STREAM:
			// Streams regardless of the default play mode.
			playTrack(PlayMode.STREAM);
			break;
		default:
			processed = super.onContextItemSelected(item);
			break;
		}
		return processed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below.
		setContentView(R.layout.podcast_episode_podcast4374);
		TextView statusTextView = (TextView)findViewById(R.id.status_text);
		if (statusTextView != null) {
			try {
				// A parse failure leaves the layout's own text colour in place.
				statusTextView.setTextColor(ColorUtils.parseColor("#bebebe"));
			} catch (IllegalArgumentException ex) {
				// just ignore exception
			}
		}
		// The buttons get click listeners and are registered for the context menu, so a long press
		// opens the choices built in onCreateContextMenu.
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
		// Looked up once per instance. A negative index keeps the app name as the action bar
		// title.
		if (actionBarIconId == -1) {
			actionBarIconId = UiHelper.getActivityIndex(this,
				"com.mivorio.dev236075.app249955.Podcast4374");
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true,
				themeHelper.lookup(this, "gallery"));
			if (actionBarIconId >= 0) {
				UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, actionBarIconId));
			} else {
				UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
		}
		View backgroundFrostingView = findViewById(R.id.background_frosting);
		if (backgroundFrostingView != null) {
			backgroundFrostingView.setBackgroundColor(0x7F333333);
		}

		// After recreation the saved index is restored. The track is shown here only if a playlist
		// is already held; otherwise onStart shows it after loading the playlist.
		if (savedInstanceState != null) {
			currentTrackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrackIndex != -1) {
				showTrack(currentTrackIndex);
			}
		}
		// TRACK_INDEX from the intent is read only while a playlist is set and no track is chosen.
		// onStart does the same on a fresh start.
		if (playlist != null && currentTrackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast4374_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}
		ActivityHooks.onCreate(this);
		// The hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// Drops the frosting view's drawables so they are not held after destruction.
		if (backgroundFrostingView != null) {
			backgroundFrostingView.setImageDrawable(null);
			backgroundFrostingView.setBackgroundDrawable(null);
			backgroundFrostingView = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent replaces the stored one, so later getIntent calls in onStart see its
		// TRACK_INDEX. The playlist is replaced only if the manager has one, and a missing
		// TRACK_INDEX keeps the shown track.
		if (intent != null) {
			setIntent(intent);
			Playlist newPlaylist = Podcast4374_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		switch (item.getItemId()) {
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		case R.id.stop:
			if (isCurrentTrackActive()) {
				Intent stopIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			break;
		// Jumps to the playlist's current index, or shows a toast when there is no current index
		// or no playlist.
		case R.id.goto_current_track:
			if (playlist != null) {
				int trackIndex = playlist.getCurrentIndex();
				if (trackIndex != -1) {
					showTrack(trackIndex);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rewind:
			if (isCurrentTrackActive()) {
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem currentAudioItem = playlist.getCurrentItem();
					if (currentAudioItem != null) {
						String file = currentAudioItem.getUri();
						audioCacheService.setPosition(file, 0);
					}
				}
				if (getSeekBar() != null) {
					if (isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			break;
		case R.id.download:
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentFile(), false, false);
			} else {
				Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
					getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
				downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			break;
		case R.id.cancel_download:
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentFile());
			}
			break;
		case R.id.delete:
			if (audioCacheService != null) {
				audioCacheService.deleteItem(getCurrentFile());
			} else {
				Intent deleteIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null,
					getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
				startService(deleteIntent);
			}
			break;
		default:
			// UiHelper gets the common items first; the superclass sees the item only when
			// UiHelper declines it.
			if (!UiHelper.handleMenuItem(this, item)) {
				processed = super.onOptionsItemSelected(item);
			}
			break;
		}
		return processed;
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
		// Go-to shows only when the player holds this playlist, and the playlist's current index
		// is set and differs from the shown track.
		if (gotoCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isActive = playlist.isSamePlaylist(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				gotoCurrentTrackItem.setVisible(isActive && trackIndex != -1 && trackIndex != currentTrackIndex);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		// All three download items are hidden when downloads are off or the cache service or
		// playlist is missing.
		if (!downloadEnabled || audioCacheService == null || playlist == null) {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		} else {
			String file = getCurrentFile();
			boolean itemIsDownloadable = false;
			AudioItem item = playlist.getItem(currentTrackIndex);
			if (item != null) {
				itemIsDownloadable = item.isDownloadable();
			}
			// An item the cache service reports as loading is treated as not downloadable for the
			// download and cancel items below.
			if (itemIsDownloadable && !audioCacheService.isCached(file)) {
				;
			} else {
				itemIsDownloadable = false;
			}
			if (downloadItem != null) {
				// Download needs a downloadable item whose status still allows a new download (see
				// canDownload). Cancel shows while the item is QUEUED or DOWNLOADING, and delete
				// shows for downloadable items the cache holds.
				downloadItem.setVisible(itemIsDownloadable && canDownload(file));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(itemIsDownloadable && isQueuedOrDownloading(file));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentFile()));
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
		// Saved under "Track" and read back in onCreate.
		outState.putInt("Track", currentTrackIndex);
	}

	@Override
	protected void onStart() {
		// Runs on each return to the foreground. The playlist, track, bindings and receivers are
		// set up here and torn down in onStop.
		super.onStart();
		ActivityHooks.onStart(this);
		// The playlist comes from Podcast4374_PlaylistManager only if none is held yet, so a
		// playlist set by onNewIntent is kept.
		if (playlist == null) {
			playlist = Podcast4374_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast4374_PlaylistManager.getCurrentPlaylist();
			Playlist newPlaylist = playlist;
		}
		if (playlist != null) {
			// A track chosen earlier takes priority over the launching intent's TRACK_INDEX.
			if (currentTrackIndex != -1) {
				showTrack(currentTrackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
			}
		}
		// The default mode is read again at each start, so a preference change applies when the
		// user returns from PodcastPreferences.
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		// The START intent with player type 2 binds with BIND_AUTO_CREATE, which creates the
		// service if needed. The pending flag stops a second bind before the connection reports
		// back.
		if (!playerBound && !playerBindPending) {
			playerBindPending = true;
			Intent startIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBindPending) {
			cacheBindPending = true;
			Intent startIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null,
				getApplicationContext(), AudioCacheService.class);
			bindService(startIntent, audioCacheServiceConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered once per start and nulled in onStop, so every start
		// registers a new object; this filter lists the player service's broadcast actions.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4374_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast4374_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, intentFilter);
			}
		}
		if (audioCacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast4374_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, intentFilter);
			}
		}
		// When no player is bound yet, as on a first start before the asynchronous connection
		// reports, this returns right after looking up the bar.
		syncSeekBarWithService();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The cache is saved before unbinding. Without a bound service, a SAVE_CACHE intent with
		// the same file name asks the service to save it.
		if (audioCacheService != null) {
			audioCacheService.saveCache(CACHE_FILENAME);
		} else {
			Intent saveCacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			saveCacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", CACHE_FILENAME);
			startService(saveCacheIntent);
		}
		// Clearing both flags and the service field lets the next onStart bind again from scratch.
		if (playerBound) {
			unbindService(audioServiceConnection);
			playerBound = false;
			playerBindPending = false;
			audioService = null;
		}
		if (cacheBound) {
			unbindService(audioCacheServiceConnection);
			cacheBound = false;
			cacheBindPending = false;
			audioCacheService = null;
		}
		// Unregistered here to match the registration in onStart; a later start creates new
		// receiver objects.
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
		// statusText and seekBar are dropped here, and the helpers look them up again lazily on
		// next use.
		statusText = null;
		seekBar = null;
		ActivityHooks.onStop(this);
	}

	/**
	 * Shows exactly one of the play and pause buttons and points the buttons container's click at
	 * the matching action: pause while playing, play otherwise.
	 */
	void updatePlayPauseButtons(boolean showPauseButton) {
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
			buttonsView.setOnClickListener(showPauseButton ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(showPauseButton ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPauseButton ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Makes trackIndex the shown track and refreshes the screen for it. If the playlist or its
	 * item for that index is missing, nothing changes, including currentTrackIndex.
	 */
	void showTrack(int trackIndex) {
		if (playlist == null) {
			return;
		}
		AudioItem item = playlist.getItem(trackIndex);
		if (item == null) {
			return;
		}
		currentTrackIndex = trackIndex;
		String title = item.getTitle();
		String description = item.getDescription();
		String artist = "";
		String displayDate = "";
		String date = item.getDate();
		if (date != null && date.length() > 0) {
			Date parsedDate = DateParser.parse(date);
			Date now = new Date();
			if (parsedDate != null) {
				// A date that parses is shown relative to now at minute granularity, with
				// abbreviations. A date that does not parse is shown as its raw text.
				displayDate = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(),
					DateUtils.MINUTE_IN_MILLIS,
					DateUtils.FORMAT_ABBREV_RELATIVE
					| DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				displayDate = date;
			}
		}
		TextView titleTextView = (TextView)findViewById(R.id.title_text);
		if (titleTextView != null) {
			titleTextView.setText(title);
		}
		TextView itemNumberTextView = (TextView)findViewById(R.id.track_text);
		if (currentTrackIndex != -1 && playlist != null) {
			// Shows a one-based position. For example, index 0 in a 12-item playlist fills x_of_y
			// with 1 and 12.
			String itemLabel = getString(
				R.string.x_of_y,
				currentTrackIndex+1,
				playlist.size());
			if (itemNumberTextView != null) {
				itemNumberTextView.setText(itemLabel);
				itemNumberTextView.setVisibility(View.VISIBLE);
			}
		} else {
			if (itemNumberTextView != null) {
				itemNumberTextView.setVisibility(View.GONE);
			}
		}
		TextView dateTextView = (TextView)findViewById(R.id.date_text);
		if (displayDate != null && displayDate.length() > 0) {
			if (dateTextView != null) {
				dateTextView.setText(displayDate);
				dateTextView.setVisibility(View.VISIBLE);
			}
		} else {
			if (dateTextView != null) {
				dateTextView.setVisibility(View.GONE);
			}
		}
		TextView descriptionTextView = (TextView)findViewById(R.id.description_text);
		if (descriptionTextView != null) {
			if (description != null) {
				descriptionTextView.setText(description);
			} else {
				// A null description shows the no_description text; an empty one is shown as
				// empty.
				descriptionTextView.setText(getString(R.string.no_description));
			}
		}
		TextView artistHeadingTextView = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistTextView = (TextView)findViewById(R.id.artist_text);
		if (artist.length() > 0) {
			if (artistHeadingTextView != null) {
				artistHeadingTextView.setVisibility(View.VISIBLE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.VISIBLE);
			}
			if (artistTextView != null) {
				artistTextView.setText(artist);
				artistTextView.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistHeadingTextView != null) {
				artistHeadingTextView.setVisibility(View.GONE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.GONE);
			}
			if (artistTextView != null) {
				artistTextView.setVisibility(View.GONE);
			}
		}
		// The cache status and stored position come first, so that the player state below can
		// replace them when a player is bound.
		updateStateFor(item.getUri());
		updateProgressFor(item.getUri());
		// The duration is in seconds while the bar works in milliseconds. For example, 90 s gives
		// a max of 90000, which matches the positions passed to formatMillis.
		if (item.getDuration() > 0) {
			setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
			if (getSeekBar() != null) {
				seekBar.setMax(item.getDuration() * 1000);
			}
		}
		updateGotoMenuItem();
		updateDownloadMenuItems();
		// The bound player's current state is applied in the same way AudioServiceReceiver applies
		// a STATE_CHANGED broadcast.
		if (audioService != null) {
			updatePlayPauseButtons(audioService.isPlaying());
			PlaybackState playbackState = audioService.getPlaybackState();
			if (playbackState == PlaybackState.Playing) {
				syncSeekBarWithService();
				showCurrentTimeLoading();
				CacheState state = resolveState(getCurrentFile(), CacheState.PLAYING);
				setStatusFromState(state);
			} else if (playbackState == PlaybackState.Paused) {
				startLoadingBlink();
				setStatusFromState(CacheState.PAUSED);
			} else if (playbackState == PlaybackState.Stopped) {
				resetProgress();
				showCurrentTimeLoading();
				CacheState state = resolveState(getCurrentFile(), CacheState.STOPPED);
				setStatusFromState(state);
			} else if (playbackState == PlaybackState.Preparing) {
				showCurrentTimeLoading();
				if (playlist != null) {
					item = playlist.getItem(currentTrackIndex);
					if (item != null) {
						if (item.isDownloadable()) {
							if (audioCacheService == null || !audioCacheService.isCached(item.getUri())) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}
			}
		}
		String crumbCategory = "Podcast (" + UiHelper.getActivityTitle(this, actionBarIconId) + ")";
	}

	/**
	 * True when the player holds this playlist, whatever track it is on. It gates stop, rewind and
	 * the go-to item.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Adds to isCurrentTrackActive the requirement that the player's track index equals the shown
	 * one.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
			&& audioService.getTrackIndex() == currentTrackIndex;
	}

	/**
	 * Null or empty input never matches, and that includes the empty string getCurrentFile returns
	 * without a playlist.
	 */
	final boolean isCurrentFile(String file) {
		return file != null && file.length() > 0 && file.equals(getCurrentFile());
	}

	/**
	 * False when no cache service is bound.
	 */
	private boolean isQueuedOrDownloading(String file) {
		if (audioCacheService != null) {
			CacheState status = audioCacheService.getStatus(file);
			return (status == CacheState.QUEUED || status == CacheState.DOWNLOADING);
		}
		return false;
	}

	/**
	 * Allows a new download unless the file is already queued, downloading, downloaded or playing,
	 * so CANCELLED or ERROR allow a retry. Returns false without a bound cache service.
	 */
	private boolean canDownload(String file) {
		if (audioCacheService != null) {
			CacheState status = audioCacheService.getStatus(file);
			return (status != CacheState.QUEUED &&
				status != CacheState.DOWNLOADING &&
				status != CacheState.DOWNLOADED &&
				status != CacheState.PLAYING);
		} else {
			return false;
		}
	}

	/**
	 * The URI of the playlist item at currentTrackIndex, or "" without a playlist. Callers compare
	 * against it with equals.
	 */
	final String getCurrentFile() {
		return playlist != null ? playlist.getItem(currentTrackIndex).getUri() : "";
	}

	/**
	 * PAUSED is stored in the cache before the PAUSE intent goes to the player, and both happen
	 * only when the player is on this playlist and this track.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null) {
			int status = 0;
			if (audioService != null) {
				status = audioService.getTrackIndex();
			}
			if (playlist.isSamePlaylist(audioService.getPlaylist()) && status == currentTrackIndex) {
				if (audioCacheService != null) {
					audioCacheService.setStatus(getCurrentFile(), CacheState.PAUSED);
				}
				Intent stopIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
		}
	}

	/**
	 * Local and bundled items play directly. For downloadable items that are not live: a file the
	 * cache reports as loading is played, STREAM mode streams, and otherwise an autoplay download
	 * starts, which needs external storage. Each play passes the seek bar position as SEEK_TO and
	 * also stores it through setPosition.
	 */
	void playTrack(PlayMode mode) {
		if (playlist == null) {
			return;
		}
		if (!playlist.isValidIndex(currentTrackIndex)) {
			return;
		}
		// The player is given this playlist and made active before any PLAY intent, because that
		// intent carries only a track index into it.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);
		}
		AudioItem item = playlist.getItem(currentTrackIndex);
		if (item == null) {
			return;
		}
		if (item.isLocalFile() || item.isAsset()) {
			Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
			playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			// The seek bar position in milliseconds becomes the start offset. For example, a bar
			// at 30000 starts 30 s in and stores 30000 for the file.
			int currentPosition = getSeekPosition();
			playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", currentPosition);
			if (audioCacheService != null) {
				audioCacheService.setPosition(item.getUri(), currentPosition);
			}
			setStatusFromState(CacheState.PLAYING);
			startAndBindService(playIntent);
			return;
		}
		// Remote items that are live streams or not downloadable fall through with no action.
		// Downloadable ones need the bound cache service, and without it a toast is shown.
		if (!item.isLiveStream() && item.isDownloadable()) {
			if (audioCacheService != null) {
				if (audioCacheService.isCached(item.getUri())) {
					Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					int currentPosition = getSeekPosition();
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", currentPosition);
					audioCacheService.setPosition(item.getUri(), currentPosition);
					// STREAMING is shown instead of PLAYING only when the bound player is already
					// streaming this same file.
					boolean isCurrentFile = audioService != null
						&& isCurrentFile(audioService.getCurrentItem().getUri())
						&& audioService.isStreaming();
					if (isCurrentFile) {
						setStatusFromState(CacheState.STREAMING);
					} else {
						setStatusFromState(CacheState.PLAYING);
					}
					startAndBindService(playIntent);
				} else if (mode == PlayMode.STREAM) {
					Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					int currentPosition = getSeekPosition();
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", currentPosition);
					audioCacheService.setPosition(item.getUri(), currentPosition);
					// The reverse case: streaming normally shows STREAMING, but shows PLAYING when
					// the player is already playing this file locally.
					boolean isCurrentFile = audioService != null
						&& isCurrentFile(audioService.getCurrentItem().getUri())
						&& audioService.isPlayingLocal();
					if (isCurrentFile) {
						setStatusFromState(CacheState.PLAYING);
					} else {
						setStatusFromState(CacheState.STREAMING);
					}
					startAndBindService(playIntent);
				} else if (canDownload(item.getUri())) {
					String playUri = item.getUri();
					if (playUri != null && playUri.length() > 0) {
						if (StorageUtils.isExternalStorageAvailable()) {
							audioCacheService.setPosition(item.getUri(), getSeekPosition());
							if (!audioCacheService.download(playUri, false, true)) {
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
	 * The seek bar's value in milliseconds, or 0 when the layout has no bar.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	final void setStatusFromState(CacheState state) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY clear the status text; every other state shows its label.
			if (state == CacheState.STOPPED || state == CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(state.getLabel(this));
			}
		}
	}

	final void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	/**
	 * NONE from the cache, or no bound cache, means the caller's state is used. For example,
	 * resolveState(f, PLAYING) gives DOWNLOADING while f is downloading.
	 */
	final CacheState resolveState(String file, CacheState playingState) {
		CacheState state = CacheState.NONE;
		if (audioCacheService != null) {
			state = audioCacheService.getStatus(file);
		}
		return state == CacheState.NONE ? playingState : state;
	}

	/**
	 * Does nothing without a bound cache service, so the previous status text stays.
	 */
	final void updateStateFor(String file) {
		if (audioCacheService != null) {
			setStatusFromState(audioCacheService.getStatus(file));
		}
	}

	/**
	 * Only a positive stored position moves the bar, so a stored 0 leaves the bar where it was.
	 */
	final void updateProgressFor(String file) {
		if (audioCacheService != null) {
			int currentTime = audioCacheService.getPosition(file);
			if (currentTime > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(currentTime);
					setCurrentTime(TimeFormatter.formatMillis(currentTime));
				}
			}
		}
	}

	/**
	 * Changes the item and rebuilds the menu only when its visibility must flip. This happens, for
	 * example, when the player moves to another track while this screen still shows the old one.
	 */
	final void updateGotoMenuItem() {
		if (gotoCurrentTrackItem != null) {
			boolean visible = gotoCurrentTrackItem.isVisible();
			boolean hasTrack = audioService != null;
			hasTrack = hasTrack && currentTrackIndex != -1;
			hasTrack = hasTrack && isCurrentTrackActive();
			hasTrack = hasTrack && playlist != null && playlist.getCurrentIndex() != currentTrackIndex;
			Playlist currentPlaylist = playlist;
			AudioService currentService = audioService;
			if (visible != hasTrack) {
				gotoCurrentTrackItem.setVisible(hasTrack);
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Follows the rules in onPrepareOptionsMenu, except that cancel shows only while DOWNLOADING
	 * and not while QUEUED. invalidateOptionsMenu runs once at the end, and only if some item
	 * changed.
	 */
	final void updateDownloadMenuItems() {
		boolean invalidate = false;
		if (audioCacheService != null && playlist != null) {
			String file = getCurrentFile();
			AudioItem item = playlist.getItem(currentTrackIndex);
			boolean itemIsDownloadable = false;
			if (item != null) {
				itemIsDownloadable = item.isDownloadable();
			}
			if (itemIsDownloadable && !audioCacheService.isCached(file)) {
				
			} else {
				itemIsDownloadable = false;
			}
			if (downloadItem != null) {
				boolean oldValue = downloadItem.isVisible();
				boolean newValue = itemIsDownloadable && canDownload(file);
				if (oldValue != newValue) {
					downloadItem.setVisible(newValue);
					invalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean oldValue = cancelDownloadItem.isVisible();
				boolean newValue = false;
				if (audioCacheService != null) {
					CacheState status = audioCacheService.getStatus(file);
					newValue = (status == CacheState.DOWNLOADING);
				}
				newValue = itemIsDownloadable && newValue;
				if (oldValue != newValue) {
					cancelDownloadItem.setVisible(newValue);
					invalidate = true;
				}
			}
			if (deleteItem != null) {
				boolean oldValue = deleteItem.isVisible();
				boolean newValue = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentFile());
				if (oldValue != newValue) {
					deleteItem.setVisible(newValue);
					invalidate = true;
				}
			}
		} else {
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

	final void setCurrentTime(String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}

	private void setTotalTime(String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}

	/**
	 * Also resets the shown time; the position stored in the cache is left alone.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	final void startLoadingBlink() {
		if (loadingBlinker != null) {
			loadingBlinker.start();
		}
	}

	/**
	 * Stops the blinker and makes the time visible again, but only after setCurrentTime has looked
	 * up currentTimeText.
	 */
	final void showCurrentTimeLoading() {
		if (loadingBlinker != null && currentTimeText != null) {
			loadingBlinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starting the service keeps it running after onStop unbinds. The service is then bound if it
	 * is not bound yet, and when it is already bound the seek bar is synced at once.
	 */
	void startAndBindService(Intent playIntent) {
		startService(playIntent);
		if (!playerBound) {
			playerBindPending = true;
			bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
		} else {
			syncSeekBarWithService();
		}
	}

	/**
	 * A lazy lookup kept in seekBar; it still returns null if the layout has no bar.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Unlike getSeekBar, this looks the bar up again each time and also replaces its change
	 * listener.
	 */
	final void syncSeekBarWithService() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar == null) {
			return;
		}
		if (audioService == null) {
			return;
		}
		boolean isCurrentTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
			&& audioService.getTrackIndex() == currentTrackIndex;
		// With the player prepared on this track, the bar takes the player's duration and
		// position. Otherwise it shows the position stored in the cache, or 0.
		if (audioService.isPrepared() && isCurrentTrack) {
			seekBar.setMax(audioService.getDuration());
			int currentPosition = audioService.getPosition();
			if (currentPosition > 0) {
				seekBar.setProgress(currentPosition);
				setCurrentTime(TimeFormatter.formatMillis(currentPosition));
			} else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
			int maxPosition = audioService.getDuration();
			if (maxPosition > 0) {
				setTotalTime(TimeFormatter.formatMillis(maxPosition));
			} else {
				setTotalTime("0:00");
			}
			if (audioService.isPlaying()) {
				// The updater is posted only while the player is playing, one second later, so a
				// paused player gets a single sync.
				seekBar.postDelayed(positionUpdater, 1000);
			}
		} else {
			AudioItem currentAudioItem = null;
			if (playlist != null) {
				currentAudioItem = playlist.getItem(currentTrackIndex);
			}
			if (audioCacheService != null && currentAudioItem != null) {
				int currentTime = audioCacheService.getPosition(currentAudioItem.getUri());
				if (currentTime > 0) {
					seekBar.setProgress(currentTime);
					setCurrentTime(TimeFormatter.formatMillis(currentTime));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			} else {
				seekBar.setProgress(0);
			}
		}
		seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
		// The pause button shows only when the player is playing this very track.
		updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
	}
}
