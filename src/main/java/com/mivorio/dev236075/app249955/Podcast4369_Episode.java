/*
 * Activity for one episode of the current podcast playlist, with play and pause buttons, a seek
 * bar, a status line, an options menu and a context menu. onStart binds to the audio playback
 * service and the audio cache service and registers three broadcast receivers; onStop saves the
 * cache file, unbinds and unregisters them. The receivers and connection callbacks drive the
 * screen through package-visible methods such as updateStatus, updateMenuItems, updateProgress and
 * loadTrack. currentTrack, an index into playlist, is the shared notion of which episode is on
 * screen. Playback requests are intents sent to AudioService through startPlaybackService, which
 * also binds when needed.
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

public class Podcast4369_Episode extends SherlockActivity implements AudioCacheClient, ProgressScreen, StatusScreen {
	/**
	 * Taken from Podcast4369_PlaylistManager in onStart, onCreate or onNewIntent; null until one
	 * is available.
	 */
	Playlist playlist;
	/**
	 * Bound playback service; null until connected and cleared again in onStop, so every use
	 * checks for null.
	 */
	AudioService audioService;
	ProgressBar downloadProgress;
	/**
	 * Bound cache service, set in onAudioCacheConnected and cleared in onStop and
	 * onAudioCacheDisconnected.
	 */
	AudioCacheService audioCache;
	View buttonsView;
	ImageButton pauseButton;
	ImageButton playButton;
	TextView timeCurrent;
	SeekBar seekBar;

	private TextView timeTotal;

	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem gotoTrackItem;
	private MenuItem deleteItem;

	private TextView statusText;
	private ImageView backgroundImage;
	private Podcast4369_Episode$AudioServiceReceiver audioServiceReceiver;

	boolean audioCacheBound;

	private Podcast4369_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	boolean audioServiceBound;

	/**
	 * True between bindService and the connection callback, so repeated onStart calls do not bind
	 * twice.
	 */
	private boolean audioServiceBinding;

	private Podcast4369_Episode$FileDownloaderReceiver fileDownloaderReceiver;

	/**
	 * Flag the cache binding logic actually reads and writes, set on connect and cleared on
	 * disconnect or onStop.
	 */
	boolean audioCacheBound2;


	private boolean audioCacheBinding;

	/**
	 * Stays -1 until onCreate looks it up; a value of 0 or more selects the action bar title.
	 */
	int podcastId = -1;

	/**
	 * Index of the track on screen in playlist; -1 means no track has been loaded yet.
	 */
	int currentTrack = -1;

	private boolean shareEnabled = false;

	/**
	 * Replaced from preferences on every onStart; the play button and context item 15 use it.
	 */
	PlayMode defaultPlayMode = PlayMode.STREAM;

	private static ThemeHelper themeLoader;

	/**
	 * Created in the constructor and used to post the delayed status clear after a deletion.
	 */
	final Handler handler;

	private PlayClickListener playListener = new PlayClickListener();
	private PauseClickListener pauseListener = new PauseClickListener();

	private ServiceConnection audioConnection;

	private ServiceConnection audioCacheConnection;

	private RepeatingTask bufferingAnimator;

	/**
	 * Posted on the seek bar with a 1000 ms delay by updateProgress while the service is playing.
	 */
	Runnable progressUpdater;

	/**
	 * Static switch that gates the download entries in both the context menu and the options menu.
	 */
	private static boolean cacheEnabled = true;

	/**
	 * Event listener to handle UI events raised when the user presses the pause button.
	 *
	 */
	private class PauseClickListener implements View.OnClickListener {

		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View v) {
			pausePlayback();
		}
		
	}

	/**
	 * Event listener to handle UI events raised when the user presses the play button.
	 *
	 */
	private class PlayClickListener implements View.OnClickListener {
		/* (non-Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View v) {
			// The play button uses the preferred mode, so with STREAM an uncached remote episode
			// streams instead of downloading.
			playWithMode(Podcast4369_Episode.this.defaultPlayMode);
		}
	};

	public Podcast4369_Episode() {
		// Connections and helpers are created once per instance and hold this activity, so the
		// callbacks reach the screen that bound them.
		handler = new Handler();
		audioConnection = new EpisodeServiceConnection10(this);
		audioCacheConnection = new AudioCacheConnection(this);
		bufferingAnimator = new RepeatingTask(new BufferingCallback(this));
        progressUpdater = new ProgressUpdater(this);
	}

	/**
	 * The seek bar is looked up lazily because onStop nulls the field, so the next access finds
	 * the view again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}
	
	static {
		themeLoader = new ThemeHelper();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		finish();
	}


	/**
	 * The cache status wins unless it is NONE. For example, a cache status of DOWNLOADED with an
	 * actual status of PLAYING returns DOWNLOADED; with no cache bound the actual status is
	 * returned.
	 */
	final CacheState resolveStatus(String uri, CacheState actualStatus) {
		CacheState status = audioCache != null ? audioCache.getStatus(uri) : CacheState.NONE;
		return status == CacheState.NONE ? actualStatus : status;
	}

	/**
	 * Does nothing without a playlist or for an index with no item. currentTrack is set before any
	 * view is filled, so getCurrentUri and the later status calls already see the new track.
	 */
	void loadTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				this.currentTrack = trackIndex;

				String title = item.getTitle();
				String description = item.getDescription();
				
				String formattedDate = "";
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date dateTime = DateParser.parse(item.getDate());
					Date currentDateTime = new Date();
					
					if (dateTime != null) 	{	
	                    // A parsed date becomes a relative span measured in minutes with
	                    // abbreviated units; a date that fails to parse is shown as the raw
	                    // string.
	                    CharSequence relativeDate = DateUtils.getRelativeTimeSpanString(dateTime.getTime(), currentDateTime.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
	                    formattedDate = relativeDate.toString();
	                } else {
						formattedDate = item.getDate();
	                }
				}
				
				TextView textView = (TextView)findViewById(R.id.title_text);
				if (textView != null) {
					textView.setText(title);
				}
				
				String label;
				View view;
				textView = (TextView)findViewById(R.id.track_text);
				if (this.currentTrack == -1 || playlist == null) {
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					// Display is one-based, so index 0 in a playlist of 12 reads as "1 of 12".
					label = getString(R.string.x_of_y, this.currentTrack + 1, playlist.size());
				
					if (textView != null) {
						textView.setText(label);
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				textView = (TextView)findViewById(R.id.date_text);
				if (formattedDate == null || formattedDate.length() == 0) {
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (textView != null) {
						textView.setText(formattedDate);
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				textView = (TextView)findViewById(R.id.description_text);
				if (textView != null) {
					if (description != null) {
						textView.setText(description);
					} else {
						textView.setText(getString(R.string.no_description));
					}
				}

				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				view = findViewById(R.id.artist_line);
				TextView artist = (TextView)findViewById(R.id.artist_text);
				
				String builtArtist = "";
				if ((builtArtist).length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					
					if (artist != null) {
						artist.setText(builtArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}

				String uri = item.getUri();
				// Status and saved seek position come from the cache, so both stay unchanged when
				// no cache is bound yet; onAudioCacheConnected fills them in later.
				updateStatusFor(uri);
				
				restoreSeekPosition(uri);
				
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));

					if (getSeekBar() != null) {
						// Item duration is in seconds and seek positions in milliseconds, so 90
						// seconds gives a maximum of 90000.
						seekBar.setMax(item.getDuration() * 1000);
					}
				}

				updateGotoItem();
				updateMenuItems();
				
				// Mirrors the state handling in the audio service receiver, so opening a track
				// while the service plays shows the same state a broadcast would.
				if (audioService != null) {
					boolean playing = audioService.isPlaying();
             		updatePlayPauseButtons(playing);
					final PlaybackState state = audioService.getPlaybackState();

					if (state == PlaybackState.Playing) {
						updateProgress();
						startBuffering();
						updateStatus(resolveStatus(getCurrentUri(), CacheState.PLAYING));
					} else if (state == PlaybackState.Paused) {
						stopBuffering();
						updateStatus(CacheState.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetProgress();
						startBuffering();
						updateStatus(resolveStatus(getCurrentUri(), CacheState.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						startBuffering();
						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(currentTrack);
							if (currentItem != null && currentItem.isDownloadable() && (audioCache == null || !audioCache.isCached(currentItem.getUri()))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}

				String pageName = "Podcast (" + UiHelper.getActivityTitle(this, podcastId) + ")";

			}
		}
	}
	
	/**
	 * The service is started before binding so that it keeps running after onStop unbinds. When
	 * already bound, no connection callback will fire again, so the progress is refreshed
	 * directly.
	 */
	void startPlaybackService(Intent playIntent) {
		startService(playIntent);
		
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(playIntent, audioConnection , Context.BIND_AUTO_CREATE);
		} else {
			updateProgress();
		}
	}

	/**
	 * Picks one of three paths for the current track: play a local or asset file directly, play or
	 * stream a remote downloadable item through the cache, or queue a download. Nothing happens
	 * for an invalid index, and live streams or non-downloadable remote items take no path here.
	 */
	private void playWithMode(PlayMode mode) {
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			if (audioService != null) {
				// The service receives the playlist before the play intent, so the TRACK_INDEX
				// extra indexes the same list.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setActive(true);
			}

			AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				if (item.isLocalFile() || item.isAsset()) {
					// Items that need no caching are played directly.
					Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					// The seek bar's millisecond position is sent as SEEK_TO and also stored in
					// the cache, so a restart resumes where the bar shows.
					int seekPosition = getSeekPosition();
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
					if (audioCache != null) {
						audioCache.setPosition(item.getUri(), seekPosition);
					}
					updateStatus(CacheState.PLAYING);
					startPlaybackService(playIntent);
				} else if (!item.isLiveStream() && item.isDownloadable()) {
					if (audioCache != null) {
						if (audioCache.isCached(item.getUri())) {
							Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
							playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
							int seekPosition = getSeekPosition();
							playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
							audioCache.setPosition(item.getUri(), seekPosition);
							// A cached item the service is already streaming keeps the STREAMING
							// label; otherwise the cached copy is reported as PLAYING.
							if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
								updateStatus(CacheState.STREAMING);
							} else {
								updateStatus(CacheState.PLAYING);
							}
							startPlaybackService(playIntent);
						} else if (mode == PlayMode.STREAM) {
							Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
							playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
							int seekPosition = getSeekPosition();
							playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
							audioCache.setPosition(item.getUri(), seekPosition);
							// In stream mode, a service already playing the local copy of this
							// file keeps the PLAYING label.
							if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
								updateStatus(CacheState.PLAYING);
							} else {
								updateStatus(CacheState.STREAMING);
							}
							startPlaybackService(playIntent);
						} else if (isDownloadable(item.getUri())) {
							// Download first, then play when the download completes.
							String uri = item.getUri();
							if (uri != null && uri.length() > 0) {
								if (StorageUtils.isExternalStorageAvailable()) {
									audioCache.setPosition(item.getUri(), getSeekPosition());
									// The last argument is true, as in context item 11 whose
									// fallback intent sets AUTOPLAY true; a false return means the
									// download could not be started.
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

	/* (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Handles context ids 11 to 19 added in onCreateContextMenu. When the cache is not bound,
		// download and delete fall back to starting AudioCacheService with an intent that carries
		// the URI.
		boolean result = true;
		
        switch (item.getItemId()) {
        case 11:
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, true);
			} else {
				Intent serviceIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
				serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
				this.startService(serviceIntent);
			}
        	break;
        case 12:
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, false);
			} else {
				Intent serviceIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
				serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				this.startService(serviceIntent);
			}
        	break;
        case 13:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentUri());
			}
        	break;
        case 14:
        	playWithMode(PlayMode.STREAM);
        	break;
        case 15:
        	playWithMode(defaultPlayMode);
        	break;
        case 16:
        	// Pause only applies when the service is on the track shown, so it cannot pause a
        	// different episode.
        	if (isCurrentTrackPlaying()) {
        		pausePlayback();
        	}
        	break;
        case 17:
        	if (isPlaylistPlaying()) {
        		Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
        		startService(playIntent);
        	}
        	break;
        case 18:
        	// Rewind seeks the service to 0 and clears the stored position of the playlist's
        	// current item. The bar is reset only if that item is the one on screen.
        	if (isPlaylistPlaying()) {
        		audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCache.setPosition(currentItem.getUri(), 0);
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
        case 19:
			if (audioCache != null) {
				audioCache.deleteItem(getCurrentUri());
			} else {
				Intent serviceIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
				this.startService(serviceIntent);
			}
			break;
        default:
          result = super.onContextItemSelected(item);
        }
        
        return result;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Wires the views and the action bar and restores the track index. The services and
		// receivers are connected later, in onStart.
		super.onCreate(savedInstanceState);
		
		int view = R.layout.podcast_episode_podcast4369;
		
		setContentView(view);
		
		TextView textView = (TextView)findViewById(R.id.status_text);
		if (textView != null) {
			try {
				// If the color string is rejected, the IllegalArgumentException is swallowed and
				// the default text color stays.
				textView.setTextColor(ColorUtils.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
				// Ignore - stick with default color
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playListener);
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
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
		
		// The podcast index is looked up once by this activity's class name and then drives the
		// title shown.
		if (podcastId == -1) {
			podcastId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4369");
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true, themeLoader.lookup(this, "gallery"));
			
			if (podcastId >= 0) {
				UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, podcastId));
			} else {
				UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
			}
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}
		
		// The saved "Track" value comes from onSaveInstanceState; it is only loaded here if a
		// playlist is already present, otherwise onStart loads it.
		if (savedInstanceState != null) {
			this.currentTrack = savedInstanceState.getInt("Track");
			if (this.playlist != null && this.currentTrack != -1) {
				loadTrack(this.currentTrack);
			}
		}
		
		if (playlist != null && currentTrack == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast4369_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackIndex);
			}
		}
		
		ActivityHooks.onCreate(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Skips ids already in the menu, so repeated calls cannot add duplicate entries.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleId) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, titleId);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is built only when both the cache and the playlist are available. An uncached
		// downloadable item gets download, cancel and stream entries; any other item gets play,
		// pause and stop.
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			if (audioCache != null && playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);
				if (item != null && item.isDownloadable() && !audioCache.isCached(getCurrentUri())) {
					if (cacheEnabled && isDownloadable(getCurrentUri())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					if (isDownloadingOrQueued(getCurrentUri())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					
					boolean includeStream = false;
					String uri = getCurrentUri();
					CacheState status;
					if (audioCache != null) {
						status = audioCache.getStatus(uri);
						// Stream is offered only when the cache is not already streaming,
						// downloading, holding, playing or pausing this URI.
						if (status != CacheState.STREAMING && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING && status != CacheState.PAUSED) {
							includeStream = true;
						}
					}
					if (includeStream) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
				
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					if (audioService != null) {
						if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
						if (isCurrentTrackPlaying() && audioService.isPlaying()) {
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}
						
						if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
					} else {
						if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
					}
				}
				
				// Rewind only makes sense once the bar has moved past zero.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				if (audioCache.isCached(getCurrentUri())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}	
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch(id) {
		// Dialog id 0 is the about dialog; every other id goes to the default handling.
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
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// References are kept so updateMenuItems and updateGotoItem can toggle visibility later
		// without rebuilding the menu.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		this.downloadItem = menu.findItem(R.id.download);
		this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
		this.deleteItem = menu.findItem(R.id.delete);
		
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					String data = "";
					String pageName = this.getTitle().toString();
		    		String trackName = "";
		    		if (playlist != null) {
						AudioItem currentItem = playlist.getItem(currentTrack);
						if (currentItem != null) {
			        		trackName = currentItem.getTitle();

			        		String artist = currentItem.getArtist();
			        		String album = currentItem.getAlbum();
			        		String date = currentItem.getDate();

			        		boolean hasArtist    = artist != null && artist.length() > 0;
			        		boolean hasAlbum     = album != null && album.length() > 0;
			        		boolean hasDate      = date != null && date.length() > 0;

			        		// Share text is the title, then optional details in parentheses, then
			        		// the URI. For example, title "Ep 1" with artist "Ann" and no album or
			        		// usable date gives "Ep 1 (Ann) " followed by the URI.
			        		if (hasArtist || hasAlbum || hasDate) {
			        			trackName += " (";
								
			        			if (hasArtist) {
			        				trackName += artist;

			        				if (hasAlbum) {
			        					trackName += ", " + album;
			        				}

			        				if (hasDate) {
										Date dateTime = DateParser.parse(date);
										if (dateTime != null) {
											trackName += ", " + DateUtils.formatDateTime(this, dateTime.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
			        				}
			        			} else if (hasAlbum) {
			        				trackName += album;

			        				if (hasDate) {
										Date dateTime = DateParser.parse(date);
										if (dateTime != null) {
											trackName += ", " + DateUtils.formatDateTime(this, dateTime.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
			        				}
			        			} else if (hasDate) {
									Date dateTime = DateParser.parse(date);
									if (dateTime != null) {
										// With a date but no artist or album, no comma is added
										// before the date.
										trackName += DateUtils.formatDateTime(this, dateTime.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
			        			}

			        			trackName += ")";
			        		}

			        		trackName += " ";
			        		trackName += currentItem.getUri();
			        		
							data = trackName;
						}
		    		} else {
		    			// With no playlist the activity title is shared; with a playlist but no
		    			// item for the index, data stays empty.
		    			data = pageName;
		    		}
		    		
		    		Intent intent = new Intent(Intent.ACTION_SEND);
		    		intent.setType("text/plain");

		    		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, data));
		    		
		    		shareActionProvider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		UiHelper.addCommonMenuItems(inflater, menu, true);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		if (backgroundImage != null) {
			// Drops the drawable references so the destroyed activity's view no longer holds onto
			// the images.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// The new intent replaces the stored one, so a later onStart that reads TRACK_INDEX
			// sees the newest request.
			this.setIntent(intent);
			
			Playlist newPlaylist = Podcast4369_PlaylistManager.getCurrentPlaylist();
			// The playlist is replaced only when the manager has one, and a track is loaded only
			// when the intent names an index.
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		// Options items mirror the context menu actions; unknown ids go to UiHelper first and then
		// to the superclass.
		switch (item.getItemId()) {
        case R.id.stop:
    		if (isPlaylistPlaying()) {
        		Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
        		startService(playIntent);
           	}
            break;
        case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
            break;
        case R.id.download:
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, false);
			} else {
				Intent serviceIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
				serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				this.startService(serviceIntent);
			}
            break;
        case R.id.cancel_download:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentUri());
			}
            break;
        case R.id.goto_current_track:
        	if (playlist != null) {
                int currentIndex = playlist.getCurrentIndex();
                // The playlist's current index is -1 when nothing is current, which is reported
                // with a toast instead of a load.
                if (currentIndex != -1) {
                	loadTrack(currentIndex);
                } else {
                	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
        	} else {
            	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
            break;
        case R.id.rewind:
        	if (isPlaylistPlaying()) {
        		audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCache.setPosition(currentItem.getUri(), 0);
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
        case R.id.delete:
			if (audioCache != null) {
				audioCache.deleteItem(getCurrentUri());
			} else {
				Intent serviceIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
				this.startService(serviceIntent);
			}
			break;
		default:
			result = UiHelper.handleMenuItem(this, item);
            if (!result) {
                result = super.onOptionsItemSelected(item);
            }
			break;
		}
		
		return result;
	}

	private boolean isCurrentTrackPlaying() {
    	// True only when the service is playing a URI from this playlist and its track index
    	// equals the shown track.
    	return audioService != null && playlist != null && playlist.indexOf(audioService.getPlayingUri()) != -1 && audioService.getTrackIndex() == currentTrack;
	}

	final boolean isCurrentFile(String fileUrl) {
		return fileUrl != null && fileUrl.length() > 0 && fileUrl.equals(getCurrentUri());
	}

	final void pausePlayback() {
    	if (audioService != null && playlist != null) {
    		// Same test as isCurrentTrackPlaying; the cache records PAUSED before the pause intent
    		// is sent.
    		boolean isCurrentTrackPlaying = playlist.indexOf(audioService.getPlayingUri()) != -1 && audioService.getTrackIndex() == currentTrack;

    		if (isCurrentTrackPlaying) {
    			if (audioCache != null) {
    				audioCache.setStatus(getCurrentUri(), CacheState.PAUSED);
    			}
    			Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
    			startService(playIntent);
    		}
    	}
	}

	final void setStatusText(String textValue) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		
		if (statusText != null) {
			statusText.setText(textValue);
		}
	}

	private int getSeekPosition() {
		// Returns milliseconds, or 0 when the seek bar view is missing.
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	final void updateStatusFor(String uri) {
		if (audioCache != null) {
			CacheState status = audioCache.getStatus(uri);
			updateStatus(status);
		}
	}

	final String getCurrentUri() {
		// Returns an empty string when no playlist is loaded, which isCurrentFile and the
		// receivers never treat as a match.
		return playlist != null ? playlist.getItem(currentTrack).getUri() : "";
	}

	final void restoreSeekPosition(String uri) {
		if (audioCache != null) {
			int savedPosition = audioCache.getPosition(uri);
			// Only positive positions are shown; a stored 0 leaves the bar where it is.
			if (savedPosition > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(savedPosition);
					setCurrentTime(TimeFormatter.formatMillis(savedPosition));
				}
			}
		}
	}

	final void updateGotoItem() {
		if (gotoTrackItem != null) {
			boolean visible = gotoTrackItem.isVisible();
			boolean newVisible = false;
			if (this.audioService != null && currentTrack != -1) {
				// The goto item appears when the service plays something from this playlist and
				// the playlist's current index is not the shown track.
				if (isPlaylistPlaying() && (playlist == null || playlist.getCurrentIndex() != currentTrack)) {
					newVisible = true;
				}
			}
			
			// The menu is invalidated only on a change, so frequent broadcasts do not rebuild it
			// each time.
			if (visible != newVisible) {
				gotoTrackItem.setVisible(newVisible);
				this.invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(final String time) {
		if (timeTotal == null) {
			timeTotal = (TextView)findViewById(R.id.time_total);
		}
		
		if (timeTotal != null) {
			timeTotal.setText(time);
		}
	}

	/**
	 * Refresh the status of operations related to the current item.
	 */
	final void updateMenuItems() {
		if (audioCache != null && playlist != null) {
			String uri = getCurrentUri();

			AudioItem item = playlist.getItem(currentTrack);
			// Download entries apply only to downloadable items that are not cached yet.
			boolean downloadable = item != null && item.isDownloadable() && !audioCache.isCached(uri);

			boolean changed = false;
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean newVisible = downloadable && isDownloadable(uri);
				if (visible != newVisible) {
					downloadItem.setVisible(newVisible);
					changed = true;
				}
			}
			if (this.cancelDownloadItem != null) {
				boolean visible = this.cancelDownloadItem.isVisible();
				// Cancel is shown while the cache reports DOWNLOADING for this URI.
				boolean newVisible = downloadable && audioCache != null && audioCache.getStatus(uri) == CacheState.DOWNLOADING;
				if (visible != newVisible) {
					this.cancelDownloadItem.setVisible(newVisible);
					changed = true;
				}
			}
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean newVisible = item != null && item.isDownloadable() && audioCache.isCached(getCurrentUri());
				if (visible != newVisible) {
					deleteItem.setVisible(newVisible);
					changed = true;
				}
			}

			// Visibility toggles are batched, so at most one invalidation happens per call.
			if (changed) {
				invalidateOptionsMenu();
			}
		} else {
			// With no cache or no playlist, all three cache items are hidden.
			boolean changed = false;
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					changed = true;
				}
			}
			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					changed = true;
				}
			}
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				if (visible) {
					changed = true;
					deleteItem.setVisible(false);
				}
			}
			if (changed) {
				invalidateOptionsMenu();
			}
		}
	}

	final void setCurrentTime(final String time) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		
		if (timeCurrent != null) {
			timeCurrent.setText(time);
		}
	}

	final void resetProgress() {
		if (seekBar == null) {
			 seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// The time label resets even when no seek bar is found.
		setCurrentTime("0:00");		
	}

	private boolean isPlaylistPlaying() {
    	// Unlike isCurrentTrackPlaying, any track of this playlist counts.
    	return audioService != null && playlist != null && playlist.indexOf(audioService.getPlayingUri()) != -1;
	}

	private boolean isDownloadingOrQueued(String uri) {
		boolean result = false;
		
		if (audioCache != null) {
			CacheState status;
			status = audioCache.getStatus(uri);
			result = status == CacheState.QUEUED || status == CacheState.DOWNLOADING;
		}
		
		return result;
	}

	private boolean isDownloadable(String uri) {
		boolean result = false;
		
		if (audioCache != null) {
			CacheState status;
			status = audioCache.getStatus(uri);
			// Returns false when no cache is bound; otherwise true unless the URI is queued,
			// downloading, downloaded or playing.
			result = status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING;
		}
		
		return result;
	}

	final void updatePlayPauseButtons(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		
		if (buttonsView != null) {
			// The whole button area toggles too: while playing a tap pauses, otherwise a tap
			// plays.
			buttonsView.setOnClickListener(playing ? pauseListener : playListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Update the menu dynamically before being displayed.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				// The goto item also requires a current playlist index other than -1 and different
				// from the track shown.
				gotoTrackItem.setVisible(playlist.indexOf(audioService.getPlayingUri()) != -1 && playlist.getCurrentIndex() != -1  && playlist.getCurrentIndex() != currentTrack);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		
		// Visibility is recomputed from scratch each time the menu is prepared, including the
		// cacheEnabled switch that updateMenuItems does not consult.
		if (cacheEnabled && audioCache != null && playlist != null) {
			String uri = getCurrentUri();
			
			AudioItem item = playlist.getItem(currentTrack);
			boolean downloadable = item != null && item.isDownloadable() && !audioCache.isCached(uri);

			if (downloadItem != null) {
				downloadItem.setVisible(downloadable && isDownloadable(uri));
			}
			if (this.cancelDownloadItem != null) {
				this.cancelDownloadItem.setVisible(downloadable && isDownloadingOrQueued(uri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCache.isCached(getCurrentUri()));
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

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ActivityHooks.onResume(this);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under "Track" and read back in onCreate.
		outState.putInt("Track", currentTrack);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		// Loads the playlist and track first, then binds both services and registers the
		// receivers; connection callbacks fill in status and position once the services are
		// available.
		super.onStart();
		ActivityHooks.onStart(this);
		
		if (playlist == null) {
			playlist = Podcast4369_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast4369_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			if (currentTrack != -1) {
				loadTrack(currentTrack);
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
		
		defaultPlayMode = PodcastPreferences.getDefaultPlayMode(this);
		
		// The binding flags stop a second bindService while a previous bind is still pending.
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent audioServiceIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, getApplicationContext(), AudioService.class);
			audioServiceIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(audioServiceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		
		if (!audioCacheBound2 && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent audioServiceIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(audioServiceIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// onStop unregisters and nulls each receiver, so every start registers a fresh one.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast4369_Episode$AudioServiceReceiver(this);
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
			fileDownloaderReceiver = new Podcast4369_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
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
			audioCacheReceiver = new Podcast4369_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}

		// Until the playback service connects, audioService is null and this call leaves the views
		// unchanged.
		updateProgress();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// The cache is saved to the same file name it was switched to; if not bound, a SAVE_CACHE
		// intent asks the service to do it.
		if (audioCache != null) {
			audioCache.saveCache("Podcast4369_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4369_cache.dat");
			this.startService(intent);
		}
		
		// Clearing both flags lets the next onStart bind again.
		if (audioServiceBound) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}

		if (audioCacheBound2) {
			unbindService(audioCacheConnection);
			audioCacheBound2 = false;
			audioCacheBinding = false;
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

		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// These view references are dropped so the lazy lookups find them again after restart.
		statusText = null;
		seekBar = null;
		ActivityHooks.onStop(this);
	}

	public final void updateProgress() {
		// The seek bar is always looked up again, because onStop may have nulled it.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isCurrentTrackPlaying = playlist != null && playlist.indexOf(audioService.getPlayingUri()) != -1 && audioService.getTrackIndex() == currentTrack;
			
			// With the service prepared on this track, the bar follows the service's duration and
			// position, and while playing progressUpdater is posted to run after 1000 ms.
			if (audioService.isPrepared() && isCurrentTrackPlaying) {
				seekBar.setMax(audioService.getDuration());
				int seekPosition = audioService.getPosition();
				if (seekPosition > 0) {
					seekBar.setProgress(seekPosition);
					setCurrentTime(TimeFormatter.formatMillis(seekPosition));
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
				
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				// Otherwise the bar shows the position stored in the cache for the shown item, or
				// 0.
				AudioItem item = null;
				if (playlist != null) {
					item = playlist.getItem(currentTrack);
				}
				if (audioCache != null && item != null) {
					int position = audioCache.getPosition(item.getUri());
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatMillis(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
		
			// A new seek listener replaces any earlier one on each call.
			seekBar.setOnSeekBarChangeListener(new PodcastSeekListener2(this));

			updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrackPlaying);
		}
	}

	public void onAudioCacheConnected(AudioCacheService service) {
		audioCache = service;
		audioCacheBound2 = true;
		audioCacheBinding = false;
		if (audioCache != null) {
			// The cache is switched to this podcast's file before any status is read, so lookups
			// use the right entries.
			audioCache.switchCache("Podcast4369_cache.dat");
			AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
			if (item != null) {
				updateStatusFor(item.getUri());
				// The saved position is shown unless the player is on this very track.
				if (audioService == null || !playlist.isSamePlaylist(audioService.getPlaylist()) || audioService.getTrackIndex() != currentTrack) {
					restoreSeekPosition(item.getUri());
				}
			}
			if (playlist != null) {
				updateMenuItems();
			}
		}
	}

	public void onAudioCacheDisconnected() {
		audioCacheBound2 = false;
		audioCacheBinding = false;
		audioCache = null;
	}

	public void resetStatus() {
		// Priority is playing, then paused, then whatever the cache reports for the shown URI.
		if (audioService != null && audioService.isPlaying()) {
			updateStatus(CacheState.PLAYING);
		} else if (audioService != null && audioService.isPaused()) {
			updateStatus(CacheState.PAUSED);
		} else if (audioCache != null) {
			updateStatus(audioCache.getStatus(getCurrentUri()));
		}
		updateMenuItems();
	}

	final void stopBuffering() {
		if (bufferingAnimator != null) {
			bufferingAnimator.start();
		}
	}

	final void startBuffering() {
		if (bufferingAnimator != null && timeCurrent != null) {
			bufferingAnimator.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}


	void updateStatus(CacheState status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}

		if (statusText != null) {
			// STOPPED and READY clear the status line; every other state shows its label.
			if (status == CacheState.STOPPED || status == CacheState.READY) {
				statusText .setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

}
