/*
 * Shows one episode of the current podcast playlist and controls its playback and download.
 * onStart fetches the playlist, loads the track into the views, binds the playback and cache
 * services and registers the three broadcast receivers; onStop saves the cache, unbinds and
 * unregisters. Until a ServiceConnection callback fires, audioService and audioCache are null, so
 * most methods check them and some fall back to starting the service with an intent. The receivers
 * and connection callbacks share state with the activity through package-visible fields such as
 * playlist, currentTrack, seekBar and downloadProgress, and the seek bar works in milliseconds
 * throughout.
 */
package com.mivorio.dev236075.app249955;

import android.app.Dialog;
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

public class Podcast4370_Episode extends SherlockActivity {
	/**
	 * Posts delayed work on the main thread; the cache receiver uses it after a delete.
	 */
	final Handler handler = new Handler();
	
	private ClickActionListener playClickListener = new ClickActionListener();
	private PauseClickListener pauseClickListener = new PauseClickListener();
	
	/**
	 * Started by pauseTimer and stopped by showTimeView, which also makes the current-time text
	 * visible again.
	 */
	private RepeatingTask progressTimer = new RepeatingTask(new BlinkRunnable(this));
	
	/**
	 * Default mode until onStart replaces it with the stored preference; the context menu's plain
	 * play entry passes it to playTrack.
	 */
	PlayMode playerType = PlayMode.STREAM;
	
	/**
	 * -1 until onCreate looks up this activity's index; a negative result makes the action bar
	 * show the app name instead.
	 */
	int actionBarIconId = -1;
	
	static private ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Posted on the seek bar by syncProgress one second later while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable(this);
	
	/**
	 * Filled in onCreateOptionsMenu and null before the menu exists, so every visibility update
	 * checks them first.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	/**
	 * Static, so it is shared by every instance; it gates the download entries in both menus.
	 */
	private static boolean optionsEnabled = true;
	
	AudioService audioService;
	AudioCacheService audioCache;
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection();
	private ServiceConnection audioCacheConnection = new CacheServiceConnection();
	/**
	 * Created and registered in onStart, unregistered and nulled in onStop, so each receiver is
	 * registered at most once per start.
	 */
	private Podcast4370_Episode$AudioServiceReceiver serviceReceiver;
	private Podcast4370_Episode$FileDownloaderReceiver downloaderReceiver;
	private Podcast4370_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	private boolean hasShareMenu = false;
	private TextView totalTimeText;
	TextView currentTimeText;
	SeekBar seekBar;
	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView statusText;
	/**
	 * Shared with the cache and downloader receivers, which also look it up lazily.
	 */
	ProgressBar downloadProgress;
	private ImageView artImage;
	/**
	 * -1 means no track is loaded; saved under the key Track so it survives recreation.
	 */
	int currentTrack = -1;
	Playlist playlist;
	
	boolean cacheBound;
	/**
	 * Bound is set by the connection callback and binding covers the time from the bind call until
	 * then; onStart checks both so a pending bind is not repeated.
	 */
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	
	boolean serviceBound;
	private boolean serviceBinding;
	
	/**
	 * Lazily finds the seek bar; onStop clears the field so it is looked up again after a restart.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}
	
	/**
	 * Fills every view for the given playlist index and brings the controls and status in line
	 * with the services. An index with no item leaves the screen and currentTrack unchanged.
	 */
	void loadTrack(int track) {
		if (this.playlist == null)
			return;
		AudioItem trackItem = playlist.getItem(track);
		if (trackItem != null) {
			currentTrack = track;
			String titleText = trackItem.getTitle();
			String descriptionText = trackItem.getDescription();
			String relDateText = "";
			// A parsable date becomes a relative span at minute resolution against now, an
			// unparsable one is shown as the raw string, and a missing one hides the date view.
			if (trackItem.getDate() != null && trackItem.getDate().length() > 0) {
				Date dateTime = DateParser.parse(trackItem.getDate());
				Date now = new Date();
				if (dateTime != null) {
					relDateText = DateUtils.getRelativeTimeSpanString(dateTime.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
				} else
					relDateText = trackItem.getDate();
			}
			// artist text is never filled in, so the artist views stay hidden
			String artistsText = "";
			
			TextView v = (TextView)findViewById(R.id.title_text);
			if (v != null)
				v.setText(titleText);
			
			v = (TextView)findViewById(R.id.track_text);
			if (currentTrack == -1 || playlist == null) {
				if (v != null)
					v.setVisibility(View.GONE);
			} else {
				// The position is shown one-based: index 0 in a 5-item playlist is formatted with
				// 1 and 5.
				String trackText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
				if (v != null) {
					v.setText(trackText);
					v.setVisibility(View.VISIBLE);
				}
			}
			
			v = (TextView)findViewById(R.id.date_text);
			if (relDateText == null || relDateText.length() == 0) {
				if (v != null)
					v.setVisibility(View.GONE);
			} else {
				if (v != null) {
					v.setText(relDateText);
					v.setVisibility(View.VISIBLE);
				}
			}
			
			v = (TextView)findViewById(R.id.description_text);
			if (v != null) {
				if (descriptionText != null)
					v.setText(descriptionText);
				else
					v.setText(getString(R.string.no_description));
			}
			
			TextView tv = (TextView)findViewById(R.id.artist_heading);
			View line = findViewById(R.id.artist_line);
			v = (TextView)findViewById(R.id.artist_text);
			if (artistsText.length() > 0) {
				if (tv != null)
					tv.setVisibility(View.VISIBLE);
				if (line != null)
					line.setVisibility(View.VISIBLE);
				if (v != null) {
					v.setText(artistsText);
					v.setVisibility(View.VISIBLE);
				}
			} else {
				if (tv != null)
					tv.setVisibility(View.GONE);
				if (line != null)
					line.setVisibility(View.GONE);
				if (v != null)
					v.setVisibility(View.GONE);
			}
			
			// status
			String currentUri = trackItem.getUri();
			// Cache status and saved position are applied first, so the service state below can
			// overwrite them for the active track.
			updateDownloadStatus(currentUri);
			updateSavedPosition(currentUri);
			
			// reset track time to audio duration
			int timeSecs = 0;
			// Durations are in seconds: 90 gives a total label from formatSeconds and a seek bar
			// max of 90000 ms. A zero duration leaves both as they were.
			if (trackItem.getDuration() > 0) {
				timeSecs = trackItem.getDuration();
				setTotalTime(TimeFormatter.formatSeconds(timeSecs));
				if (getSeekBar() != null) {
					seekBar.setMax(timeSecs * 1000);
				}
			}
			
			updateGotoMenuItem();
			updateMenuItems();
			// sync seek bar with service
			if (audioService != null && !isCurrentTrackActive()) {
				updateButtons(false);
			} else if (audioService != null) {
				updateButtons(audioService.isPlaying());
				
				// The same state handling as the service receiver's STATE_CHANGED branch, so a
				// freshly loaded track shows the service's state without waiting for a broadcast.
				PlaybackState state = audioService.getPlaybackState();
				if (state == PlaybackState.Playing) {
					syncProgress();
					showTimeView();
					showStatus(resolveStatus(getCurrentUri(), CacheState.PLAYING));
				} else if (state == PlaybackState.Paused) {
					pauseTimer();
					showStatus(CacheState.PAUSED);
				} else if (state == PlaybackState.Stopped) {
					resetProgress();
					showTimeView();
					showStatus(resolveStatus(getCurrentUri(), CacheState.STOPPED));
				} else if (state == PlaybackState.Preparing) {
					showTimeView();
					// show buffering indicator if this is a streaming source
					if (playlist != null) {
						trackItem = playlist.getItem(currentTrack);
						if (trackItem != null && trackItem.isRemote()) {
							if (audioCache == null || !audioCache.isCached(trackItem.getUri()))
								showStatusText(getString(R.string.buffering));
						}
					}
				}
			}
			// title text is built but not applied
			String menuTitle = "Podcast (" + UiHelper.getActivityTitle(this, actionBarIconId) + ")";
		}
	}
	
	/**
	 * The cache's own status wins unless it is NONE or the cache is unbound: DOWNLOADED with
	 * default PLAYING yields DOWNLOADED, while NONE yields PLAYING.
	 */
	final CacheState resolveStatus(final String uri, final CacheState defStatus) {
		CacheState state;
		if (audioCache != null)
			state = audioCache.getStatus(uri);
		else
			state = CacheState.NONE;
		if (state == CacheState.NONE)
			return defStatus;
		else
			return state;
	}
	
	/**
	 * startService lets the service run beyond this binding. The first call also binds, so that
	 * audioService gets filled in by the connection callback; later calls only resync the seek
	 * bar.
	 */
	void startAudioService(final Intent intent) {
		startService(intent);
		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			// ensure updated values are synced with service
			syncProgress();
		}
	}
	
	/**
	 * Skips an id already present, so building the menu again cannot add it twice.
	 */
	private static void addMenuItem(final ContextMenu menu, final int id, final int title) {
		if (menu.findItem(id) == null)
			menu.add(ContextMenu.NONE, id, ContextMenu.NONE, title);
	}
	
	/**
	 * STOPPED and READY clear the status line instead of showing a label.
	 */
	void showStatus(final CacheState status) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			if (status != CacheState.STOPPED && status != CacheState.READY)
				statusText.setText(status.getLabel(this));
			else
				statusText.setText("");
		}
	}

	/**
	 * Starts the shown track once the playlist accepts currentTrack as its current index. Local
	 * and asset items play at once; a remote item plays from the cache if cached, streams when the
	 * mode is STREAM, and is otherwise downloaded for autoplay. The mode tested here is the
	 * parameter, which hides the field, so context entry 14 always streams.
	 */
	void playTrack(final PlayMode playerType) {
		if (playlist != null && playlist.setCurrentIndex(currentTrack)) {
			if (audioService != null) {
				// The bound service is handed this playlist before the PLAY intent, whose
				// TRACK_INDEX indexes into it.
				audioService.setPlaylist(playlist);
				// clear queue first
				audioService.refresh();
				audioService.setActive(true);
			}
			final AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				if (item.isLocal() || item.isAsset()) {
					Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
					int intentPlayerType = 2;
					intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", intentPlayerType);
					// The seek bar position in ms becomes SEEK_TO and is stored in the cache, so a
					// later load restores it.
					int seekPos = getSeekPosition();
					intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPos);
					if (audioCache != null)
						audioCache.setPosition(item.getUri(), seekPos);
					showStatus(CacheState.PLAYING);
					startAudioService(intent);
				} else if (!item.isUnavailable() && item.isRemote()) {
					if (audioCache != null) {
						if (audioCache.isCached(item.getUri())) { // already in cache
							Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
							final int intentPlayerType = 2;
							intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", intentPlayerType);
							final int seekPos = getSeekPosition();
							intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPos);
							audioCache.setPosition(item.getUri(), seekPos);
							// The label follows what the service is doing with this item:
							// STREAMING if it is still streaming it, otherwise PLAYING.
							if (audioService != null && isCurrentItem(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
								showStatus(CacheState.STREAMING);
							else
								showStatus(CacheState.PLAYING);
							startAudioService(intent);
						} else if (playerType == PlayMode.STREAM) {
							Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
							int intentPlayerType = 2;
							intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", intentPlayerType);
							int seekPos = getSeekPosition();
							intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPos);
							audioCache.setPosition(item.getUri(), seekPos);
							if (audioService != null && isCurrentItem(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal())
								showStatus(CacheState.PLAYING);
							else
								showStatus(CacheState.STREAMING);
							startAudioService(intent);
						} else if (isDownloadable(item.getUri())) { // must download and play
							final String uri = item.getUri();
							if (uri != null && uri.length() > 0) {
								if (StorageUtils.isExternalStorageAvailable()) {
									int seekPos = getSeekPosition();
									audioCache.setPosition(item.getUri(), seekPos);
									// The third argument is the one cases 11 and 12 pair with the
									// AUTOPLAY extra; the cache receiver starts playback when its
									// DOWNLOADED broadcast carries AUTOPLAY.
									if (!audioCache.download(uri, false, true)) {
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
		}
	}
	
	/**
	 * Swaps the play and pause buttons and the listener on the surrounding buttons view: tapping
	 * it opens the context menu when idle and pauses when playing.
	 */
	void updateButtons(boolean isPlaying) {
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {
			View.OnClickListener listener;
			if (isPlaying)
				listener = pauseClickListener;
			else
				listener = playClickListener;
			buttonsView.setOnClickListener(listener);
		}
		if (playButton != null)
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);

		if (pauseButton != null)
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * False when there is no cache, and for items already queued, downloading, downloaded or
	 * playing.
	 */
	private final boolean isDownloadable(final String uri) {
		boolean b = false;
		if (audioCache != null) {
			CacheState status = audioCache.getStatus(uri);
			if (status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING)  {
				b = true;
			}
		}
		return b;
	}
	
	/**
	 * True when the service holds this screen's playlist, whatever track it is on.
	 */
	private final boolean isCurrentPlaying() {
		boolean isPlaying = audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
		return isPlaying;
	}
	
	private final boolean isDownloading(final String uri) {
		boolean b = false;
		if (audioCache != null) {
			CacheState status = audioCache.getStatus(uri);
			if (status == CacheState.QUEUED || status == CacheState.DOWNLOADING) {
				b = true;
			}
		}
		return b;
	}
	
	/**
	 * Narrower than isCurrentPlaying: the service's track index must also be the shown track.
	 */
	private final boolean isCurrentTrackActive() {
		boolean is = audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
		return is;
	}
	
	/**
	 * Null and empty URIs never match, so the empty string that getCurrentUri returns without a
	 * playlist counts as no item.
	 */
	final boolean isCurrentItem(final String uri) {
		if (uri != null && uri.length() > 0) {
			boolean b = uri.equals(getCurrentUri());
			return b;
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		finish();
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case 11: {
				if (audioCache != null)
					audioCache.download(getCurrentUri(), false, true);
				else { // call service directly
					// Without a bound cache, the DOWNLOAD intent carries AUTOPLAY true, matching
					// the last argument of the download call above.
					final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
					startService(intent);
				}
				handled = true;
				break;
			}
			case 12: {
				if (audioCache != null)
					audioCache.download(getCurrentUri(), false, false);
				else { // call service directly
					final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			}
			case 13:
				if (audioCache != null)
					audioCache.cancelDownload(getCurrentUri());
				break;
			case 14:
				// Entry 14 always streams, while 15 uses the preferred mode.
				playTrack(PlayMode.STREAM);
				break;
			case 15:
				playTrack(playerType);
				break;
			case 16:
				if (isCurrentTrackActive())
					pausePlayback();
				break;
			case 17:
				if (isCurrentPlaying()) {
					final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				break;
			case 18:
				if (isCurrentPlaying()) {
					// Rewinds the service and clears the saved cache position of the playlist's
					// current item; the seek bar only moves if that item is the shown track.
					audioService.seekTo(0);
					if (audioCache != null && playlist != null) {
						AudioItem item2 = playlist.getCurrentItem();
						if (item2 != null)
							audioCache.setPosition(item2.getUri(), 0);
					}
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
				}
				break;
			case 19:
				if (audioCache != null)
					audioCache.deleteItem(getCurrentUri());
				else { // call service directly
					final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast4370);
		
		TextView tv = (TextView)findViewById(R.id.status_text);
		if (tv != null) {
			try {
				// An unparsable colour leaves the text's default colour.
				tv.setTextColor(ColorUtils.parseColor("#" + "bebebe"));
			} catch (IllegalArgumentException e) {}
		}
		
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this.playClickListener);
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this.pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
			registerForContextMenu(buttonsView);
		
		if (actionBarIconId == -1)
			actionBarIconId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4370");
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true, themeHelper.lookup(this, "gallery"));

			if (actionBarIconId >= 0)
				UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, actionBarIconId));
			else
				UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
		}
		
		final View v = findViewById(R.id.background_frosting);
		if (v != null)
			v.setBackgroundColor(2134061875);
		
		if (savedInstanceState != null) {
			// Track is the key that onSaveInstanceState writes.
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1)
				loadTrack(currentTrack);
		}
		if (playlist != null && currentTrack == -1) {
			final Intent intent = getIntent();
			if (intent != null) {
				final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast4370_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackIndex);
			}
		}
		
		ActivityHooks.onCreate(this);
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Entries are only added while the cache is bound and a playlist exists; otherwise the
		// menu has just its header.
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (audioCache != null && playlist != null) {
				final AudioItem from = playlist.getItem(currentTrack);
				// A remote, uncached item offers download, cancel and stream choices; cached or
				// local items use the plain play branches below.
				if (from != null && from.isRemote() && !audioCache.isCached(getCurrentUri())) {
					if (optionsEnabled && isDownloadable(getCurrentUri())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					if (isDownloading(getCurrentUri()))
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					String uri = getCurrentUri();
					boolean isStreamable = false;
					if (audioCache != null) {
						CacheState status = audioCache.getStatus(uri);
						// Streaming is offered only when the item is not already streaming,
						// downloading, downloaded, playing or paused.
						if (status != CacheState.STREAMING &&
								status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED &&
								status != CacheState.PLAYING && status != CacheState.PAUSED)
							isStreamable = true;
					}
					if (isStreamable)
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					if (isCurrentTrackActive() && audioService.isPlaying())
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				} else if (audioService != null) {
					if (!isCurrentTrackActive() || !audioService.isPlaying())
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					if (isCurrentTrackActive() && audioService.isPlaying())
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				} else if (audioService == null || !isCurrentTrackActive() || !audioService.isPlaying())
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				// Rewind is offered whenever the seek bar is past zero, including a position
				// restored from the cache.
				if (seekBar != null && seekBar.getProgress() > 0)
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				if (audioCache.isCached(getCurrentUri()))
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			default:
				dialog = super.onCreateDialog(id);
			break;
			case 0:
				dialog = AboutDialog.createAboutDialog(this);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// Kept so that updateMenuItems and updateGotoMenuItem can toggle these entries later
		// without a menu argument.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (hasShareMenu) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					String prefix = "";
					final String title = getTitle().toString();
					if (playlist != null) {
						AudioItem track = playlist.getItem(currentTrack);
						if (track != null) {
							String artistStr = track.getTitle();
							String artistName = track.getArtist();
							if (artistName == null)
								artistName = "";
							String artistName2 = track.getAlbum();
							if (artistName2 == null)
								artistName2 = "";
							String dateStr = track.getDate();
							if (dateStr == null)
								dateStr = "";
							boolean hasArtist = artistName.length() > 0;
							boolean hasOtherArtist = artistName2.length() > 0;
							boolean hasDate = dateStr.length() > 0;
							// With title Ep 1, album Show and no artist or date, the text becomes
							// Ep 1 (Show), followed by a space and the item URI.
							if (hasArtist || hasOtherArtist || hasDate) {
								artistStr = artistStr + " (";
								if (hasArtist) {
									artistStr = artistStr + artistName;
									if (hasOtherArtist)
										artistStr = artistStr + ", " + artistName2;
									if (hasDate) {
										Date dateTime = DateParser.parse(dateStr);
										if (dateTime != null)
											artistStr = artistStr + ", " + DateUtils.formatDateTime(this, dateTime.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								} else if (hasOtherArtist) {
									artistStr = artistStr + artistName2;
									if (hasDate) {
										Date dateTime = DateParser.parse(dateStr);
										if (dateTime != null)
											artistStr = artistStr + ", " + DateUtils.formatDateTime(this, dateTime.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);	
									}
								}
								if (hasDate) {
									Date dateTime = DateParser.parse(dateStr);
									if (dateTime != null)
										artistStr = artistStr + DateUtils.formatDateTime(this, dateTime.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
								artistStr = artistStr + ")";
							}
							prefix = artistStr + " ";
							prefix += track.getUri();
						}
					} else
						prefix = title;
					Intent shareIntent = new Intent("android.intent.action.SEND");
					shareIntent.setType("text/plain");
					shareIntent.putExtra("android.intent.extra.TEXT", getString(R.string.listening_to, prefix));
					actionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			// Without share support the share entry is removed.
			menu.removeItem(R.id.share);
		}
		UiHelper.addCommonMenuItems(inflater, menu, true);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// Drops the art drawables so the view holds no image after the activity is gone.
		if (artImage != null) {
			artImage.setImageDrawable(null);
			artImage.setBackgroundDrawable(null);
			artImage = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			// A new intent switches to the manager's current playlist when it has one and loads
			// the requested index; without TRACK_INDEX the shown track stays.
			Playlist playlist = Podcast4370_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
				this.playlist = playlist;
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
				loadTrack(trackIndex);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.stop:
				if (isCurrentPlaying()) {
					final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				break;
			case R.id.download:
				if (audioCache != null)
					audioCache.download(getCurrentUri(), false, false);
				else { // call service directly
					final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			case R.id.cancel_download:
				if (audioCache != null)
					audioCache.cancelDownload(getCurrentUri());
				break;
			// Jumps to the track the playlist marks as current, or tells the user there is none or
			// there is no playlist.
			case R.id.goto_current_track:
				if (playlist != null) {
					int newIndex = playlist.getCurrentIndex();
					if (newIndex != -1)
						loadTrack(newIndex);
					else
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				break;
			case R.id.rewind:
				if (isCurrentPlaying()) {
					audioService.seekTo(0);
					if (audioCache != null && playlist != null) {
						AudioItem item2 = playlist.getCurrentItem();
						if (item2 != null)
							audioCache.setPosition(item2.getUri(), 0);
					}
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			case R.id.delete:
				if (audioCache != null)
					audioCache.deleteItem(getCurrentUri());
				else { // call service directly
					final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				break;
			default:
				handled = UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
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
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				// Go-to shows only when the service plays this playlist on a track other than the
				// one shown.
				boolean visible = playlist.matches(audioService.getPlaylist()) && playlist.getCurrentIndex() != -1 && playlist.getCurrentIndex() != currentTrack;
				gotoTrackItem.setVisible(visible);
			} else
				gotoTrackItem.setVisible(false);
		}
		if (optionsEnabled && audioCache != null && playlist != null) {
			final String uri = getCurrentUri();
			boolean canDownload = false;
			final AudioItem from = playlist.getItem(currentTrack);
			// Download and cancel require a remote item that the cache is not loading.
			if (from != null && from.isRemote() && !audioCache.isCached(uri))
				canDownload = true;
			if (downloadItem != null) {
				// Download needs a remote, uncached item that the cache is not already handling;
				// cancel needs it queued or downloading.
				final boolean isVisible = canDownload && isDownloadable(uri);
				downloadItem.setVisible(isVisible);
			}
			if (cancelDownloadItem != null) {
				final boolean isVisible = canDownload && isDownloading(uri);
				cancelDownloadItem.setVisible(isVisible);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(from != null && from.isRemote() && audioCache.isCached(getCurrentUri()));
			}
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
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Track", currentTrack);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);

		// The playlist is only fetched when none is held, so one set by onNewIntent is kept.
		if (playlist == null) {
			playlist = Podcast4370_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast4370_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			// The saved or current index takes priority over the launch intent's TRACK_INDEX.
			if (currentTrack != -1)
				loadTrack(currentTrack);
			else {
				final Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1)
						loadTrack(trackIndex);
				}
			}
		}
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// The binding flag stops a second bind while the first is pending; the START intent uses
		// player type 2, like each PLAY intent here.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, getApplicationContext(), AudioService.class);
			int intentPlayerType = 2;
			intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", intentPlayerType);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// registerReceiver without a handler delivers on the main thread, so the receivers may
		// touch views directly.
		if (serviceReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			serviceReceiver = new Podcast4370_Episode$AudioServiceReceiver(this);
			if (serviceReceiver != null)
				registerReceiver(serviceReceiver, filter);
		}
		if (downloaderReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new Podcast4370_Episode$FileDownloaderReceiver(this);
			if (downloaderReceiver != null)
				registerReceiver(downloaderReceiver, filter);
		}
		if (cacheReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast4370_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null)
				registerReceiver(cacheReceiver, filter);
		}
		
		// After onStop audioService is null, so this does nothing until PlaybackServiceConnection
		// has bound and updated the views itself.
		syncProgress();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The cache is saved under the file name that the cache receiver's LOADED check expects;
		// without a binding, a SAVE_CACHE intent asks the service to do it.
		if (audioCache != null)
			audioCache.saveCache("Podcast4370_cache.dat");
		else {
			final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4370_cache.dat");
			startService(intent);
		}
		// Flags and references are cleared so onStart rebinds and no method uses a service from
		// before the stop.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		if (cacheServiceBound) {
			unbindService(audioCacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCache = null;
		}
		if (serviceReceiver != null) {
			unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
		}
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// Views cached during this start are dropped and looked up again on demand.
		statusText = null;
		seekBar = null;
		ActivityHooks.onStop(this);
	}
	
	/**
	 * Pauses only when the service is on this playlist and track; the cache is marked PAUSED
	 * before the PAUSE intent is sent.
	 */
	final void pausePlayback() {
		boolean success = false;
		if (audioService != null && playlist != null) {
			if (playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack)
				success = true;
			if (success) {
				if (audioCache != null)
					audioCache.setStatus(getCurrentUri(), CacheState.PAUSED);
				final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE");
				intent.setClass(getApplicationContext(), AudioService.class);
				startService(intent);
			}
		}
	}
	
	/**
	 * Starts the repeating task while paused; showTimeView stops it again.
	 */
	final void pauseTimer() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}
	
	final void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}
	
	/**
	 * Returns an empty string when no playlist is held; with a playlist, the item at currentTrack
	 * must exist.
	 */
	final String getCurrentUri() {
		String uri = "";
		if (playlist != null) {
			AudioItem item = playlist.getItem(currentTrack);
			uri = item.getUri();
		}
		return uri;
	}
	
	/**
	 * Seek bar progress in ms, or 0 when the layout has no seek bar.
	 */
	private int getSeekPosition() {
		int seekPos = 0;
		if (getSeekBar() != null)
			seekPos = seekBar.getProgress();
		return seekPos;
	}
	
	final void setCurrentTime(final String timeText) {
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(timeText);
	}
	
	/**
	 * Does nothing until currentTimeText has been looked up by setCurrentTime.
	 */
	final void showTimeView() {
		if (progressTimer != null && currentTimeText != null) {
			progressTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	private void setTotalTime(final String timeText) {
		if (totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(timeText);
	}
	
	final void showStatusText(final String statusT) {
		// set/draw status text
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(statusT);
	}
	
	final void updateDownloadStatus(final String uri) {
		if (audioCache != null) {
			CacheState status = audioCache.getStatus(uri);
			showStatus(status);
		}
	}
	
	final void updateSavedPosition(final String uri) {
		if (audioCache != null) {
			int savedPosition = audioCache.getPosition(uri);
			// A saved position of zero or less leaves the seek bar where it is.
			if (savedPosition > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(savedPosition);
					setCurrentTime(TimeFormatter.formatMillis(savedPosition));
				}
			}
		}
	}
	
	/**
	 * Visible while the service plays this playlist and its current index differs from the shown
	 * track; the menu is only invalidated when visibility flips.
	 */
	final void updateGotoMenuItem() {
		if (gotoTrackItem != null) {
			boolean isVisible = gotoTrackItem.isVisible();
			boolean wantVisible = (audioService != null && currentTrack != -1) &&
									(isCurrentPlaying()) &&
									(playlist != null && playlist.getCurrentIndex() != currentTrack);
			if (isVisible != wantVisible) {
				gotoTrackItem.setVisible(wantVisible);
				invalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Recomputes download, cancel and delete visibility and invalidates the options menu once, and
	 * only if any entry changed.
	 */
	final void updateMenuItems() {
		boolean optionsMenuInvalidated = false;
		
		if (audioCache == null || playlist == null) {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				optionsMenuInvalidated = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				optionsMenuInvalidated = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				optionsMenuInvalidated = true;
			}
		} else {
			String uri = getCurrentUri();
			boolean canDownload = false;
			AudioItem from = playlist.getItem(currentTrack);
			if (from != null && from.isRemote() && !audioCache.isCached(uri))
				canDownload = true;
			if (downloadItem != null) {
				boolean isVisible = downloadItem.isVisible();
				boolean visibleOnUpdate = canDownload && isDownloadable(uri);
				if (isVisible != visibleOnUpdate) {
					downloadItem.setVisible(visibleOnUpdate);
					optionsMenuInvalidated = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean isVisible = cancelDownloadItem.isVisible();
				// Here cancel follows only the DOWNLOADING status, while onPrepareOptionsMenu also
				// counts QUEUED through isDownloading.
				boolean visibleOnUpdate = canDownload && audioCache.getStatus(uri) == CacheState.DOWNLOADING;
				if (isVisible != visibleOnUpdate) {
					cancelDownloadItem.setVisible(visibleOnUpdate);
					optionsMenuInvalidated = true;
				}
			}
			if (deleteItem != null) {
				boolean isVisible = deleteItem.isVisible();
				boolean visibleOnUpdate = from != null && from.isRemote() && audioCache.isCached(getCurrentUri());
				if (isVisible != visibleOnUpdate) {
					deleteItem.setVisible(visibleOnUpdate);
					optionsMenuInvalidated = true;
				}
			}
		}
		if (optionsMenuInvalidated)
			invalidateOptionsMenu();
	}
	
	/**
	 * Sets the seek bar from the service when the service has prepared the shown track, and from
	 * the cache's saved position otherwise. For example, a service position of 30000 with duration
	 * 120000 gives max 120000, progress 30000 and matching time labels.
	 */
	final void syncProgress() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isVisible = false;
			isVisible = playlist != null && playlist.matches(audioService.getPlaylist());
			boolean isCurrentTrack = isVisible && audioService.getTrackIndex() == currentTrack;
			// If the service is unprepared or on another track, its position would belong to
			// something else, so the saved position is used.
			if (!audioService.isPrepared() || !isCurrentTrack) {
				
				// get audio item
				AudioItem item = null;
				if (playlist != null) {
					item = playlist.getItem(currentTrack);
				}
				// restore the saved position from the cache
				if (audioCache == null || item == null)
					seekBar.setProgress(0);
				else {
					int savedPosition = audioCache.getPosition(item.getUri());
					if (savedPosition > 0) {
						seekBar.setProgress(savedPosition);
						setCurrentTime(TimeFormatter.formatMillis(savedPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			} else {
				seekBar.setMax(audioService.getDuration());
				int displayProgress = audioService.getPosition();
				if (displayProgress > 0) {
					seekBar.setProgress(displayProgress);
					setCurrentTime(TimeFormatter.formatMillis(displayProgress));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatMillis(duration));
				} else {
					setTotalTime("0:00");
				}
				// While playing, positionUpdater is posted once, after 1 s.
				if (audioService.isPlaying())
					seekBar.postDelayed(positionUpdater, 1000L);
			}
			// A fresh seek listener is installed on each sync.
			seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
			updateButtons(audioService.isPlaying() && isCurrentTrack);
		}
	}
	
	private class ClickActionListener implements View.OnClickListener {
		ClickActionListener() {
			super();
		}
		
		@Override
		public void onClick(View v) {
			// Tapping play opens the context menu, which holds the play, stream and download
			// choices.
			v.showContextMenu();
		}
	}
	
	private class PauseClickListener implements View.OnClickListener {
		PauseClickListener() {
			super();
		}
		@Override
		public void onClick(View v) {
			if (isCurrentTrackActive() && audioService.isPlaying())
				pausePlayback();
		}
	}
	
	private class CacheServiceConnection implements ServiceConnection {
		CacheServiceConnection() {
			super();
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Fills audioCache and refreshes the status. The saved position is restored only when
			// the playback service is bound and not on this playlist, so it cannot overwrite a
			// live position.
			Podcast4370_Episode.this.cacheServiceBound = true;
			Podcast4370_Episode.this.cacheServiceBinding = false;
			ServiceBinder binder = (ServiceBinder)service;
			Podcast4370_Episode.this.audioCache = (AudioCacheService)binder.getService();
			Podcast4370_Episode.this.updateDownloadStatus(getCurrentUri());
			if (audioService != null && !isCurrentPlaying())
				Podcast4370_Episode.this.updateSavedPosition(getCurrentUri());
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Podcast4370_Episode.this.cacheServiceBound = false;
			Podcast4370_Episode.this.cacheServiceBinding = false;
			Podcast4370_Episode.this.audioCache = null;
		}
	}

	private class PlaybackServiceConnection implements ServiceConnection {
		PlaybackServiceConnection() {
			super();
		}
		
		public void onServiceConnected(ComponentName name, IBinder service) {
			Podcast4370_Episode.this.serviceBound = true;
			Podcast4370_Episode.this.serviceBinding = false;
			ServiceBinder binder = (ServiceBinder)service;
			Podcast4370_Episode.this.audioService = (AudioService) binder.getService();
			// On another track or playlist, the cache status and saved position are shown, with a
			// stopped label unless the service is streaming and the cache has this item
			// downloaded, downloading, queued or playing.
			final boolean isCurrentTrack = isCurrentPlaying() && audioService.getTrackIndex() == currentTrack;
			if (!isCurrentTrack) {
				if (Podcast4370_Episode.this.playlist != null) {
					AudioItem item = Podcast4370_Episode.this.playlist.getItem(Podcast4370_Episode.this.currentTrack);
					if (item != null) {
						updateDownloadStatus(item.getUri());
						updateSavedPosition(item.getUri());
						if (Podcast4370_Episode.this.audioCache != null && audioService.isStreaming()) {
							CacheState state = Podcast4370_Episode.this.audioCache.getStatus(item.getUri());
							if (state != CacheState.DOWNLOADED && state != CacheState.DOWNLOADING && state != CacheState.QUEUED && state != CacheState.PLAYING)
								showStatus(CacheState.STOPPED);
						} else
							showStatus(CacheState.STOPPED);
					}
				}
			} else {
				// On the same track, the view copies the service's current state, as the receiver
				// does for STATE_CHANGED.
				final PlaybackState state = Podcast4370_Episode.this.audioService.getPlaybackState();
				if (state == PlaybackState.Playing) {
					Podcast4370_Episode.this.updateButtons(true);
					Podcast4370_Episode.this.syncProgress();
					Podcast4370_Episode.this.showTimeView();
					showStatus(resolveStatus(getCurrentUri(), CacheState.PLAYING));
				} else if (state == PlaybackState.Paused) {
					Podcast4370_Episode.this.updateButtons(false);
					Podcast4370_Episode.this.pauseTimer();
					showStatus(CacheState.PAUSED);
				} else if (state == PlaybackState.Preparing) {
					Podcast4370_Episode.this.updateButtons(true);
					Podcast4370_Episode.this.syncProgress();
					Podcast4370_Episode.this.showTimeView();
					// Buffering is shown only while a remote item is still preparing.
					if (!audioService.isPrepared()) {
						AudioItem item = Podcast4370_Episode.this.audioService.getCurrentItem();
						if (item != null && item.isRemote()) {
							showStatusText(Podcast4370_Episode.this.getString(R.string.buffering));
						}
					}
				} else {
					Podcast4370_Episode.this.updateButtons(false);
					Podcast4370_Episode.this.resetProgress();
					Podcast4370_Episode.this.showTimeView();
					showStatus(resolveStatus(getCurrentUri(), CacheState.STOPPED));
				}
				// A paused track with a position rechecks the go-to item.
				if (audioService.getPlaybackState() == PlaybackState.Paused && audioService.getPosition() > 0)
					updateGotoMenuItem();
			}
			updateMenuItems();
		}
		
		public void onServiceDisconnected(ComponentName name)
		{
			Podcast4370_Episode.this.serviceBound = false;
			Podcast4370_Episode.this.serviceBinding = false;
			// The seek bar is reset because its position came from the lost service.
			Podcast4370_Episode.this.resetProgress();
			Podcast4370_Episode.this.audioService = null;
		}
	}
}
