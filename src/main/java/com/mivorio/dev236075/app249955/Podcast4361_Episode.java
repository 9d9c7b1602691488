/*
 * Shows one playlist item's details and playback controls, and ties the screen to two bound
 * services, an audio player and an audio download cache. onStart loads the playlist, binds both
 * services and registers three broadcast receivers; onStop saves the cache, unbinds and
 * unregisters them, so the service fields are only set between those calls. Broadcasts from the
 * player, the cache and the file downloader are matched against the shown item's URI and then
 * update the status text, seek bar, download progress bar and menu visibility. Button,
 * context-menu and options-menu actions call a bound service directly or, when its field is null,
 * start that service with an action intent. The playlist, currentTrackIndex and the two service
 * fields form the state that every handler reads.
 */
package com.mivorio.dev236075.app249955;

import android.app.Dialog;
import android.content.BroadcastReceiver;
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

/**
 * Activity for a single episode; the only value kept across recreation is currentTrackIndex, saved
 * under the key "Track".
 */
public class Podcast4361_Episode extends SherlockActivity {
	/**
	 * Stays -1 until onCreate looks it up; a value of 0 or more selects the activity title for the
	 * action bar, otherwise app_name is used.
	 */
	int iconResId = -1;

	/**
	 * Static switch that gates the download entries of the context menu and the download, cancel
	 * and delete options in onPrepareOptionsMenu.
	 */
	private static boolean contextDownloadEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	public static final String TRACK_INDEX = "TRACK_INDEX";
	/**
	 * Passed to saveCache in onStop and compared with the filename extra of LOADED cache
	 * broadcasts.
	 */
	private static final String CACHE_FILE_NAME = "Podcast4361_cache.dat";
	
	Playlist playlist;
	/**
	 * -1 means no track is shown; loadTrack sets it only when the playlist returns an item for the
	 * index, and onCreate restores it from the "Track" bundle value.
	 */
	int currentTrackIndex = -1;

	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	private TextView totalTimeText;
	TextView currentTimeText;
	private TextView statusText;
	
	/**
	 * Looked up lazily by the receivers because a download broadcast can arrive before any code
	 * has fetched the view.
	 */
	ProgressBar downloadProgress;
	
	private boolean shareEnabled = false;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem gotoCurrentTrackItem;
    private MenuItem deleteItem;
    
	/**
	 * Created on the activity's thread; used to post the delayed runnable after a cached file is
	 * deleted.
	 */
	final Handler handler = new Handler();

    /**
     * STREAM until onStart reads the preferred mode; context entry 15 passes it to startPlayback,
     * while entry 14 always forces STREAM.
     */
    PlayMode playerType = PlayMode.STREAM;

    private AudioCacheServiceReceiver audioCacheReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private FileDownloaderReceiver fileDownloaderReceiver;
    private ServiceConnection audioServiceConnection = new EpisodeServiceConnection6(this);
    private ServiceConnection audioCacheConnection = new EpisodeCacheServiceConnection8(this);
	/**
	 * The bound flags say a connection exists; the binding flags are set before bindService so
	 * onStart does not issue a second bind while one is pending. onStop clears all four.
	 */
	boolean audioServiceBound;
    boolean audioCacheBound;
    boolean cacheStarted;
    private boolean audioServiceBinding;
    private boolean audioCacheBinding;
    AudioService audioService;
	AudioCacheService audioCache;
    
    /**
     * Started and stopped through startProgressIndicator and stopProgressIndicator as playback
     * state broadcasts arrive.
     */
    private RepeatingTask progressIndicator = new RepeatingTask(new EpisodeBlinkRunnable7(this));
	/**
	 * Each listener is attached to its own button in onCreate; updatePlayPauseButtons also puts
	 * one or the other on the whole buttons area depending on the playing state.
	 */
	private PlayButtonListener2 pauseClickListener = new PlayButtonListener2(this);
	private SeeAllListener playClickListener = new SeeAllListener(this);
	private View buttonsView;

	/**
	 * Posted on the seek bar with a one-second delay by updatePlaybackProgress while the service
	 * reports that it is playing.
	 */
	Runnable positionUpdater = new EpisodeProgressUpdater6(this);
	
	/**
	 * Handles the downloader's ERROR, PROGRESS and CANCELLED actions; each branch ignores
	 * broadcasts whose FROM_URI is null, empty or not the shown item's URI. The DOWNLOADED action
	 * is in the registered filter but has no branch here.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
        final Podcast4361_Episode episode;

        public FileDownloaderReceiver(final Podcast4361_Episode episode) {
            this.episode = episode;
        }

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					String error = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0) {
						// A non-empty error message is shown inside the error_message format;
						// without one the generic ERROR label from showStatus is used.
						setStatusText(context.getString(R.string.error_message, error));
					}
					else {
						showStatus(CacheState.ERROR);
					}
					
					// The bar may not have been looked up yet; it stays null if the layout has no
					// such view, which the next check allows for.
					if (downloadProgress == null) {
						downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
					}
					
					if (downloadProgress != null) {
						downloadProgress.setVisibility(View.GONE);
					}
					
					// The download, cancel and delete items depend on the cache status, which has
					// just changed.
					updateDownloadMenu();
				}
			}
			else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					long progress = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0);
					// A total above zero means the size is known, so text and bar show progress
					// against it; with 0 only the byte count is shown and the bar is left as it
					// is.
					if (total > 0) {
						setStatusText(TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize)));
						int progressValue = TimeFormatter.toProgressValue(progress);
						int totalValue = TimeFormatter.toProgressValue(total);
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						}
						
						if (downloadProgress != null) {
							downloadProgress.setMax(totalValue);
							downloadProgress.setProgress(progressValue);
							// The bar stays visible while the converted progress is below the
							// converted total; on the final broadcast, where progress equals
							// total, both convert to the same value and the bar is hidden.
							downloadProgress.setVisibility((progressValue < totalValue) ? View.VISIBLE : View.GONE);
						}
					}
					else {
						setStatusText(TimeFormatter.formatBytes(context, progress, context.getString(R.string.downloading_x_bytesize)));
					}
					
					updateDownloadMenu();
				}
			}
			else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					showStatus(CacheState.CANCELLED);
					if (downloadProgress == null) {
						downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
					}
					
					if (downloadProgress != null) {
						downloadProgress.setVisibility(View.GONE);
					}
					
					updateDownloadMenu();
				}
			}
		}
	}
		
	/**
	 * Handles the player's ERROR, TRACK_CHANGED, STATE_CHANGED and POSITION_CHANGED actions.
	 * NOW_PLAYING_TEXT_CHANGED is in the filter but has no branch.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
        final Podcast4361_Episode episode;

        public AudioServiceReceiver(final Podcast4361_Episode episode) {
            this.episode = episode;
        }

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
				// The error label is shown only while a player service reference is held.
				if (audioService != null) {
					showStatus(CacheState.ERROR);
				}
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
				int newTrack = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
				// A broadcast for the track already shown is skipped, so the views are not
				// refilled for no change.
				if (newTrack != currentTrackIndex) {
					loadTrack(newTrack);
				}
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
		        String strState = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
		        int playerTypeExtra = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
                // State applies to this screen only with player type 2, a playlist, the playlist's
                // current index equal to the shown track and the broadcast item matching it; any
                // other state resets the bar to zero and shows the play button.
                if ((playerTypeExtra != 2) || (playlist == null) || (currentItem == null) || (playlist.getCurrentIndex() != currentTrackIndex) || !currentItem.isSameItem(playlist.getCurrentItem())) {
                    resetProgress();
                    updatePlayPauseButtons(false);
                    startProgressIndicator();
                }
                else {
                    PlaybackState state = PlaybackState.valueOf(strState);
                    updatePlayPauseButtons(state == PlaybackState.Playing);
                    if (state == PlaybackState.Playing) {
                        updatePlaybackProgress();
                        startProgressIndicator();
                        // While playing, a more specific cache status such as STREAMING wins over
                        // PLAYING; only NONE falls back to PLAYING.
                        showStatus(getStateOrDefault(getCurrentUri(), CacheState.PLAYING));
                    }
                    else if (state == PlaybackState.Paused) {
                        stopProgressIndicator();
                        showStatus(CacheState.PAUSED);
                    }
                    else if (state == PlaybackState.Stopped) {
                        resetProgress();
                        startProgressIndicator();
                        showStatus(getStateOrDefault(getCurrentUri(), CacheState.STOPPED));
                    }
                    else if (state == PlaybackState.Preparing) {
                        startProgressIndicator();
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(currentTrackIndex);
                            if (item != null && item.isRemote() && ((audioCache == null) || !audioCache.isCached(item.getUri()))) {
                                setStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                    
                    // The goto-current-track item is refreshed only when the new state is Playing.
                    if (PlaybackState.valueOf(strState) == PlaybackState.Playing) {
                        updateGotoItem();
                    }
                }
			}
			else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
				String audioUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
				if (isCurrentTrack(audioUri)) {
				// Update progress bar
					int position = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatMillis(position));
					}
					
					if (audioCache != null) {
						audioCache.setPosition(audioUri, position);
					}
				}
			}
		}

	}
	
	/**
	 * Handles the cache service's actions: deletion, download completion or already cached,
	 * cancellation, errors, status changes, cache load and download start. Every branch except
	 * LOADED acts only when the URI extra names the shown item.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Podcast4361_Episode episode;

        public AudioCacheServiceReceiver(final Podcast4361_Episode episode) {
            this.episode = episode;
        }

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					// The deleted text is shown at once; after 4500 ms the posted runnable runs,
					// and a long toast also reports the deletion.
					setStatusText(context.getString(R.string.status_deleted));

					if (handler != null) {
						handler.postDelayed(new EpisodeStateRunnable(this), 4500);
					}
					
					Toast.makeText(Podcast4361_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					// The download is finished, so the progress bar is hidden whether or not
					// playback follows.
					if (downloadProgress == null) {
						downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
					}
					
					if (downloadProgress != null) {
						downloadProgress.setVisibility(View.GONE);
					}
					
					updateDownloadMenu();
					// AUTOPLAY is the extra that the download-and-play path of the context menu
					// sets to true when it starts the cache service by intent.
					if (intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false) == true) {
						// play the file
						Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						// The status is set before the cache record and the PLAY intent so the
						// screen reflects the request at once.
						showStatus(CacheState.PLAYING);
						if ((audioCache != null) && (playlist != null)) {
							// -1 means no service is bound, or a service on another track. In that
							// case only the cache status changes and the stored position is kept.
							int position = audioService != null && uri.equals(audioService.getPlayingUri()) ? audioService.getPosition() : -1;
							if (position != -1) {
								audioCache.setPositionAndStatus(uri, position, CacheState.PLAYING);
							}
							else {
								audioCache.setStatus(uri, CacheState.PLAYING);
							}
						}
						
						// The same two extras that startPlayback sends; player type 2 is also the
						// only type that the STATE_CHANGED branch treats as this screen's
						// playback.
						i.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
						i.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
						startAudioService(i);
					}
					else {
						// Without autoplay the file is only marked DOWNLOADED, with the same rule
						// for keeping or replacing the stored position.
						showStatus(CacheState.DOWNLOADED);
						
						if ((audioCache != null) && (playlist != null)) {
							int position = audioService != null && uri.equals(audioService.getPlayingUri()) ? audioService.getPosition() : -1;
							if (position != -1) {
								audioCache.setPositionAndStatus(uri, position, CacheState.DOWNLOADED);
							}
							else {
								audioCache.setStatus(uri, CacheState.DOWNLOADED);
							}
						}
					}
				}
			}
			else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					showStatus(CacheState.CANCELLED);
					updateDownloadMenu();
				}
			}
			else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					String error = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0) {
						setStatusText(context.getString(R.string.error_message, error));
					}
					else {
						showStatus(CacheState.ERROR);
					}
					updateDownloadMenu();
				}
			}
			else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				// This action carries its URI in the FILE extra, not FROM_URI, and its status as
				// the name of a CacheState value.
				String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					String strStatus = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
					if (strStatus != null) {
						CacheState status = CacheState.valueOf(strStatus);
						showStatus(status);
						updateDownloadMenu();
					}
				}
			}
			else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
				// Only a load of this screen's cache file triggers a menu refresh; other filenames
				// are ignored.
				String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
				if (filename != null && filename.equals(CACHE_FILE_NAME)) {
					updateDownloadMenu();
				}
			}
			else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && uri.equals(getCurrentUri())) {
					updateDownloadMenu();
				}
			}
		}
	}	

	/**
	 * Adds an entry only when no item with that id exists, so a repeated call never creates
	 * duplicates; all entries use group 0 and order 0.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int textResId) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, textResId);
		}
	}
	
	/**
	 * Caches the view lookup in the field; onStop clears the field, so the first call after a
	 * restart looks it up again. Callers then use the field directly after the null check.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}
	
	/**
	 * Fills the screen for one playlist index and makes it current; nothing happens when there is
	 * no playlist or no item at that index. Text fields come first, then cache status and saved
	 * position, the duration, the menu items and, if a player is bound, the controls for its
	 * current state.
	 */
	void loadTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				currentTrackIndex = index;
				String title = item.getTitle();
				String description = item.getDescription();
				String postedTime = "";
				// A parsable date becomes a relative span at minute resolution with abbreviated
				// units and months; an unparsable one is shown as stored, and an empty one hides
				// the date row.
				if ((item.getDate() != null) && (item.getDate().length() > 0)) {
					Date parsed = DateParser.parse(item.getDate());
					Date now = new Date();
					if (parsed != null) {
						postedTime = DateUtils.getRelativeTimeSpanString(parsed.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else {
						postedTime = item.getDate();
					}
				}

				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}

				TextView trackText = (TextView) findViewById(R.id.track_text);
				if (currentTrackIndex != -1 && playlist != null) {
					// The shown number is one-based: index 2 in a 10-item playlist gives 3 and 10
					// to the x_of_y format.
					String trackNo = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(trackNo);
						trackText.setVisibility(View.VISIBLE);
					}
				}
				else if (trackText != null) {
					trackText.setVisibility(View.GONE);
				}
				
				TextView dateText = (TextView) findViewById(R.id.date_text);
				if ((postedTime != null) && (postedTime.length() > 0)) {
					if (dateText != null) {
						dateText.setText(postedTime);
						dateText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}
				
				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null) {
					// A null description shows the no_description text instead of an empty area.
					if (description != null) {
						descriptionText.setText(description);
					}
					else {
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
						artistText.setText("");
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
				
				// Status and saved position come from the cache and are skipped while no cache
				// service is bound.
				refreshState(item.getUri());
				restoreCachedProgress(item.getUri());
				
				// Item durations are in seconds while the bar works in milliseconds: a 1800-second
				// episode gives a maximum of 1,800,000. A duration of 0 leaves total time and
				// maximum unchanged.
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					
					if (getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				
				updateGotoItem();
				updateDownloadMenu();
				// Repeats the STATE_CHANGED handling, but reads the state straight from the bound
				// service instead of a broadcast.
				if (audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());
					PlaybackState state = audioService.getPlaybackState();
					if (state == PlaybackState.Playing) {
						updatePlaybackProgress();
						startProgressIndicator();
						showStatus(getStateOrDefault(getCurrentUri(), CacheState.PLAYING));
					}
					else if (state == PlaybackState.Paused) {
						stopProgressIndicator();
						showStatus(CacheState.PAUSED);
					}
					else if (state == PlaybackState.Stopped) {
						resetProgress();
						startProgressIndicator();
						showStatus(getStateOrDefault(getCurrentUri(), CacheState.STOPPED));
					}
					else if (state == PlaybackState.Preparing) {
						startProgressIndicator();
                        if (playlist != null) {
                            AudioItem item0 = playlist.getItem(currentTrackIndex);
                            if (item0 != null && item0.isRemote() && ((audioCache == null) || !audioCache.isCached(item0.getUri()))) {
                                setStatusText(getString(R.string.buffering));
                            }
                        }
					}
				}
				
				String sharePrefix = "Podcast (" + UiHelper.getActivityTitle(this, iconResId) + ")";
			}
		}
	}
	
	/**
	 * startService runs first so the service keeps running beyond the binding; binding happens
	 * only when not already bound, otherwise progress is refreshed from the existing connection
	 * right away.
	 */
	private void startAudioService(Intent intent) {
        startService(intent);
        if (!audioServiceBound) {
            audioServiceBinding = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            updatePlaybackProgress();
        }
	}
	
    /**
     * Shows exactly one of the play and pause buttons and points a tap on the whole buttons area
     * at the matching action.
     */
    private void updatePlayPauseButtons(boolean playing) {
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
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
    }
    
	/**
	 * False when no cache is bound; otherwise true for any status other than QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING, so PAUSED, ERROR, CANCELLED or NONE all allow a new download.
	 */
	private boolean isDownloadable(String uri) {
		boolean retVal = false;
		if (audioCache != null) {
			CacheState state = audioCache.getStatus(uri);
			
			if ((state != CacheState.QUEUED) && (state != CacheState.DOWNLOADING) && (state != CacheState.DOWNLOADED) && (state != CacheState.PLAYING)) {
				retVal = true;
			}
		}
		
		return retVal;
	}
    
	/**
	 * True when a player is bound and holds the same playlist, whatever track it is on and whether
	 * or not it plays; isCurrentTrackActive adds the track check.
	 */
	private boolean isCurrentTrackPlaying() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean isQueuedOrDownloading(String uri) {
		boolean retVal = false;
		if (audioCache != null) {
			CacheState state = audioCache.getStatus(uri);

			if ((state == CacheState.QUEUED) || (state == CacheState.DOWNLOADING)) {
				retVal = true;
			}
		}
		
		return retVal;
	}
	
	private boolean isCurrentTrackActive() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.getTrackIndex() == currentTrackIndex);
	}
	
	/**
	 * Null and empty URIs never match, so broadcasts without a URI extra are ignored.
	 */
	final boolean isCurrentTrack(String uri) {
		return (uri != null) && (uri.length() > 0) && uri.equals(getCurrentUri());
	}
	
	/**
	 * Acts only when the player is on this playlist and this track. The cache is marked PAUSED
	 * first, then the PAUSE action goes to the service by startService.
	 */
	final void pausePlayback() {
		if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.getTrackIndex() == currentTrackIndex)) {
			if (audioCache != null) {
				audioCache.setStatus(getCurrentUri(), CacheState.PAUSED);
			}
			
			Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(i);
		}
	}
	
	final void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		
		if (statusText != null) {
			statusText.setText(text);
		}
	}
	
	/**
	 * Gives 0 when the seek bar is missing; startPlayback sends this value as SEEK_TO.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	final void refreshState(String currentFile) {
		if (audioCache != null) {
			showStatus(audioCache.getStatus(currentFile));
		}
	}
	
	/**
	 * Gives an empty string when there is no playlist, and every URI check above needs a non-empty
	 * URI, so nothing matches in that case.
	 */
	final String getCurrentUri() {
		return playlist != null ? playlist.getItem(currentTrackIndex).getUri() : "";
	}
	
	/**
	 * NONE counts as no information: a cache status of NONE with PLAYING as default gives PLAYING,
	 * while DOWNLOADED is returned as DOWNLOADED.
	 */
	final CacheState getStateOrDefault(String audioUri, CacheState defaultValue) {
		CacheState state = audioCache != null ? audioCache.getStatus(audioUri) : CacheState.NONE;
		return (state == CacheState.NONE) ? defaultValue : state;
	}
	
	/**
	 * Only a position above zero is applied; 0 leaves the seek bar and time text as they were.
	 */
	final void restoreCachedProgress(String audioUri) {
		if (audioCache != null) {
			int position = audioCache.getPosition(audioUri);
			if (position > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				}
			}
		}
	}
	
	/**
	 * Visible when a player is bound, a track is shown, the player has this playlist and the
	 * playlist's current index differs from the shown track. The menu is invalidated only when the
	 * visibility actually changes.
	 */
	final void updateGotoItem() {
		if (gotoCurrentTrackItem != null) {
			boolean shouldBeVisible = gotoCurrentTrackItem.isVisible();
			boolean newVisible = (audioService != null) && (currentTrackIndex != -1) && isCurrentTrackPlaying() && ((playlist == null) || (playlist.getCurrentIndex() != currentTrackIndex));
			
			if (shouldBeVisible != newVisible) {
				gotoCurrentTrackItem.setVisible(newVisible);
				invalidateOptionsMenu();
			}
		}
	}
	
	private void setTotalTime(String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}
	
	/**
	 * Shows download for a remote, uncached item whose status permits a new download, cancel for
	 * one whose status is DOWNLOADING, and delete for a remote cached item. Without a cache or
	 * playlist all three are hidden. The menu is invalidated only when something changed, and that
	 * in turn runs onPrepareOptionsMenu.
	 */
	final void updateDownloadMenu() {
		boolean needsRefresh = false;
		if ((audioCache != null) && (playlist != null)) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(currentTrackIndex);
			// Download and cancel apply only to remote items for which the cache's isCached is
			// false, delete only to remote items for which it is true.
			boolean isAudio = (item != null) && item.isRemote() && !audioCache.isCached(uri);
			if (downloadItem != null) {
				boolean shouldBeVisible = downloadItem.isVisible();
				boolean newVisible = isAudio && isDownloadable(uri);
				if (shouldBeVisible != newVisible) {
					downloadItem.setVisible(newVisible);
					needsRefresh = true;
				}
			}
			
			if (cancelDownloadItem != null) {
				boolean shouldBeVisible = cancelDownloadItem.isVisible();
				boolean newVisible = isAudio && ((audioCache != null) && audioCache.getStatus(uri) == CacheState.DOWNLOADING);
				if (shouldBeVisible != newVisible) {
					cancelDownloadItem.setVisible(newVisible);
					needsRefresh = true;
				}
			}
			
			if (deleteItem != null) {
				boolean shouldBeVisible = deleteItem.isVisible();
				boolean newVisible = (item != null) && item.isRemote() && audioCache.isCached(getCurrentUri());
				if (shouldBeVisible != newVisible) {
					deleteItem.setVisible(newVisible);
					needsRefresh = true;
				}
			}
		}
		else {
			if ((downloadItem != null) && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				needsRefresh = true;
			}
			
			if ((cancelDownloadItem != null) && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				needsRefresh = true;
			}
			
			if ((deleteItem != null) && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				needsRefresh = true;
			}
		}
		
		if (needsRefresh) {
			invalidateOptionsMenu();
		}
	}
	
	final void setCurrentTime(String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}
	
	/**
	 * Moves the bar to 0 and the text to "0:00"; the bar's maximum is left unchanged.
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
	 * Always looks up the seek bar again rather than reusing the field. Does nothing without a
	 * seek bar or a bound player. When the player is prepared on this playlist and track, its
	 * duration and position drive the bar; otherwise the position stored in the cache is shown.
	 * Both paths end by installing the seek listener and syncing the buttons.
	 */
	final void updatePlaybackProgress() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if ((seekBar != null) && (audioService != null)) {
	        boolean currentTrackActive = (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (audioService.getTrackIndex() == currentTrackIndex);
			if (audioService.isPrepared() && currentTrackActive) {
		        seekBar.setMax(audioService.getDuration());
				int currentPosition = audioService.getPosition();
				// A position of 0 or less shows as "0:00" rather than being passed through
				// formatMillis.
				if (currentPosition > 0) {
					seekBar.setProgress(currentPosition);
					setCurrentTime(TimeFormatter.formatMillis(currentPosition));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatMillis(duration));
				}
				else {
					setTotalTime("0:00");
				}
	
				// The one-second update is scheduled only while the service is playing, so a
				// paused or stopped player leaves the bar still.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(positionUpdater, 1000);
				}
			}
			else {
				AudioItem item = playlist != null ? playlist.getItem(currentTrackIndex) : null;
				if ((audioCache != null) && (item != null)) {
					int position = audioCache.getPosition(item.getUri());
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatMillis(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else {
					// Without a cache or item the bar goes to 0 but the time text is left as it
					// was.
					seekBar.setProgress(0);
				}
			}
			
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener8(this));
			// The pause button shows only when the player is playing and on this exact track;
			// playback of another track shows play.
			updatePlayPauseButtons((audioService.isPlaying()) && currentTrackActive);
		}
	}
	
	final void stopProgressIndicator() {
		if (progressIndicator != null) {
			progressIndicator.stop();
		}
	}
	
	/**
	 * Starts only once setCurrentTime has looked up currentTimeText; before that, calling it does
	 * nothing.
	 */
	final void startProgressIndicator() {
		if ((progressIndicator != null) && (currentTimeText != null)) {
			progressIndicator.start();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
    @Override
	public void onBackPressed() {
    	// The hook runs before finish so it sees the activity still open.
    	ActivityHooks.onBackPressed(this);
		finish();
	}

	/**
	 * Ids 11 to 19 are the ones added by onCreateContextMenu: 11 download and play, 12 download,
	 * 13 cancel, 14 stream, 15 play in the preferred mode, 16 pause, 17 stop, 18 rewind, 19
	 * delete. Other ids go to the superclass; handled ones return true.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean retVal = true;
        switch (item.getItemId()) {
	        case 15: {
				startPlayback(playerType);
	            break;
	        }
	        
	        case 16: {
	        	if (isCurrentTrackActive()) {
		        	pausePlayback();
	        	}
	            break;
	        }
	        
	        case 17: {
	        	if (isCurrentTrackPlaying()) {
	    			Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
	    			startService(i);
	            }
	            break;
	        }
	        
	        case 14: {
	            startPlayback(PlayMode.STREAM);
	            break;
	        }
	        
	        case 11: {
	        	if (audioCache != null) {
	        		// With a bound cache the download call is made directly; otherwise the cache
	        		// service is started with a DOWNLOAD intent and AUTOPLAY true, the extra the
	        		// cache receiver reads.
	        		audioCache.download(getCurrentUri(), false, true);
	        	}
	        	else {
	        		Intent i = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	        		i.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
	        		i.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
	        		startService(i);
	        	}
	            break;
	        }
	        
	        case 12: {
	        	if (audioCache != null) {
	        		audioCache.download(getCurrentUri(), false, false);
	        	}
	        	else {
	        		Intent i = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	        		i.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
	        		i.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
	        		startService(i);
	        	}
	            break;
	        }
	        
	        case 13: {
	        	if (audioCache != null) {
	        		audioCache.cancelDownload(getCurrentUri());
	        	}
	            break;
	        }
	        
	        // Rewinds the player and resets the stored position of the playlist's current item,
	        // which can differ from the shown track; the seek bar is reset only when the shown
	        // track is the active one.
	        case 18: {
	        	if (isCurrentTrackPlaying()) {
	        		audioService.seekTo(0);
	        		if ((audioCache != null) && (playlist != null)) {
	        			AudioItem currentItem = playlist.getCurrentItem();
	        			if (currentItem != null) {
	        				audioCache.setPosition(currentItem.getUri(), 0);
	        			}
	        		}
	        		
	        		if ((getSeekBar() != null) && isCurrentTrackActive()) {
	        			seekBar.setProgress(0);
	        			setCurrentTime("0:00");
	        		}
	        	}
	        	break;
	        }
	        
	        case 19: {
	        	if (audioCache != null) {
	        		audioCache.deleteItem(getCurrentUri());
	        	}
	        	else {
	        		Intent i = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	        		i.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
	        		startService(i);
	        	}
	            break;
	        }
            
	        default: {
	            retVal = super.onContextItemSelected(item);
	            break;
	        }
        }
        return retVal;
    }


	/**
	 * Sets up the layout, status text colour, play and pause listeners, context menus on the play,
	 * pause and buttons views, the action bar, and the restored track index. Playlist loading and
	 * service binding happen in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast4361);

        TextView status = (TextView) findViewById(R.id.status_text);
        if (status != null) {
            // If the colour string cannot be parsed, the status text keeps its layout colour.
            try {
                status.setTextColor(ColorUtils.parseColor("#bebebe"));
            }
            catch (IllegalArgumentException ex) {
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
		
		if (iconResId == -1) {
			iconResId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4361");
		}

		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			int bgResId = themeHelper.lookup(this, "gallery");
			UiHelper.setupActionBar(supportActionBar, true, bgResId);
			if (iconResId >= 0) {
				UiHelper.setActionBarTitle(supportActionBar, UiHelper.getActivityTitle(this, iconResId));
			}
			else {
				UiHelper.setActionBarTitle(supportActionBar, getString(R.string.app_name));
			}
		}
		
        final View bgFrosting = findViewById(R.id.background_frosting);
        if (bgFrosting != null) {
        	bgFrosting.setBackgroundColor(0x7F333333);
        }

		if (savedInstanceState != null) {
			// A saved index other than -1 is loaded by onStart, which calls loadTrack whenever
			// currentTrackIndex is not -1.
			currentTrackIndex = savedInstanceState.getInt("Track");
			if ((playlist != null) && (currentTrackIndex != -1)) {
				loadTrack(currentTrackIndex);
			}
		}
		
		if (playlist != null && currentTrackIndex == -1) {
			Intent i = getIntent();
			if (i != null) {
				int idx = i.getIntExtra(TRACK_INDEX, -1);
				playlist = Podcast4361_PlaylistManager.getCurrentPlaylist();
				loadTrack(idx);
			}
		}

        ActivityHooks.onCreate(this);
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Entries depend on the item: remote items the cache does not hold get download, cancel,
	 * stream, pause and stop entries; other items get play, pause and stop. Rewind and delete
	 * follow in both cases. Nothing is added without a bound cache and a playlist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if ((audioCache != null) && (playlist != null)) {
				AudioItem item = playlist.getItem(currentTrackIndex);
				// Remote items for which isCached is false get the download and stream entries.
				// All other items get only the plain play controls below.
				if ((item != null) && item.isRemote() && !audioCache.isCached(getCurrentUri())) {
					if (contextDownloadEnabled && isDownloadable(getCurrentUri())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					
					if (isQueuedOrDownloading(getCurrentUri())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					
					String audioUri = getCurrentUri();
					boolean streamable = false;
					if (audioCache != null) {
						CacheState cacheStatus = audioCache.getStatus(audioUri);
						// Streaming is offered when the status is none of STREAMING, DOWNLOADING,
						// DOWNLOADED, PLAYING or PAUSED; a QUEUED item, for example, can still be
						// streamed.
						streamable = (cacheStatus != CacheState.STREAMING) && (cacheStatus != CacheState.DOWNLOADING) && (cacheStatus != CacheState.DOWNLOADED) && (cacheStatus != CacheState.PLAYING) && (cacheStatus != CacheState.PAUSED);
					}
					if (streamable) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					
					// isCurrentTrackActive is false when audioService is null, and the && stops
					// there, so isPlaying is only called on a bound service.
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else if (audioService != null) {
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else {
					// In this branch audioService is null, so isCurrentTrackActive is false and
					// the play entry is always added without calling isPlaying.
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}
				
				// Rewind needs a looked-up seek bar with progress above zero; after onStop the
				// field is null until something fetches the view again.
				if ((seekBar != null) && (seekBar.getProgress() > 0)) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				
				// Delete is offered for any cached item, remote or not, unlike the options menu,
				// which also requires a remote item.
				if (audioCache.isCached(getCurrentUri())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog retVal = null;
		
		switch (id) {
			case 0: {
				// Dialog id 0 is the about dialog; other ids are left to the superclass.
				retVal = AboutDialog.createAboutDialog(this);
				break;
			}
			
			default: {
				retVal = super.onCreateDialog(id);
			}
		}
		
		return retVal;
	}
	
	/**
	 * Keeps references to the goto, download, cancel and delete items so updateGotoItem and
	 * updateDownloadMenu can toggle them later. The share item is removed unless sharing is
	 * enabled, and the common items are appended last.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

	    inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        
	    if (shareEnabled) {
		    // Add share action and set target intent
		    MenuItem share = menu.findItem(R.id.share);
		    if (share != null) {
                ShareActionProvider provider = (ShareActionProvider)share.getActionProvider();
                if (provider != null) {
	                provider.setShareHistoryFileName("share_history.xml");
		            
	            	String strDefaultText = "";
	            	String strTitle = getTitle().toString();
	                if (playlist != null) {
	                	AudioItem item = playlist.getItem(currentTrackIndex);
	                	if (item != null) {
	                		String strName = item.getTitle();
	                		String strArtist = item.getArtist();
	                		String strGenre = item.getAlbum();
	                		String strYear = item.getDate();

	                		boolean hasArtist = (strArtist != null) && (strArtist.length() > 0);
	                		boolean hasGenre = (strGenre != null) && (strGenre.length() > 0);
	                		boolean hasYear = (strYear != null) && (strYear.length() > 0);
	                		// Extra details go in parentheses after the title; with artist "A",
	                		// album "G" and no date, title "Ep" becomes "Ep (A, G)", then a space
	                		// and the item URI follow.
	                		if (hasArtist || hasGenre || hasYear) {
	                			strName += " (";
	                			if (hasArtist) {
	                				strName += strArtist;
	                				if (hasGenre) {
	                					strName += ", " + strGenre;
	                				}
	                				
	                				if (hasYear) {
	                			        Date parsed = DateParser.parse(strYear);
	                			        if (parsed != null) {
	                			        	strName += ", " + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	                			        }
	                				}
	                			}
	                			else if (hasGenre) {
	                				strName += strGenre;
	                				
	                				if (hasYear) {
	                			        Date parsed = DateParser.parse(strYear);
	                			        if (parsed != null) {
	                			        	strName += ", " + DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	                			        }
	                				}
	                			}
	                			
	                			if (hasYear) {
	                		        Date parsed = DateParser.parse(strYear);
	                		        if (parsed != null) {
	                		        	strName += DateUtils.formatDateTime(this, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	                		        }
	                			}
	                			
	                			strName += ")";
	                		}
	                		
	                		strName = strName + " ";
	                		strName += item.getUri();
	                		strDefaultText = strName;
	                	}
	                }
	                else {
	                	// Without a playlist the share text is just the activity title.
	                	strDefaultText = strTitle;
	                }
	                
		            // Populate a share intent.
		            Intent shareIntent = new Intent(Intent.ACTION_SEND);
		            shareIntent.setType("text/plain");
		            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, strDefaultText));
		
		            // Make sure the provider knows
		            // it should work with that Intent.
		            provider.setShareIntent(shareIntent);
            	}
            }
	    }
	    else {
		    menu.removeItem(R.id.share);
	    }
		
        UiHelper.addCommonMenuItems(inflater, menu, true);
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		
		// Drops the image and background drawables so the view no longer holds them after the
		// activity is gone.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent i) {
		if (i != null) {
			// setIntent makes later reads of getIntent, such as in onStart, see this intent
			// instead of the first one.
			setIntent(i);
			
			Playlist newList = Podcast4361_PlaylistManager.getCurrentPlaylist();
			if (newList != null) {
				// A null playlist from the manager keeps the current one, and a missing
				// TRACK_INDEX (-1) keeps the shown track.
				playlist = newList;
			}
			
			int idx = i.getIntExtra(TRACK_INDEX, -1);
			if (idx != -1) {
				loadTrack(idx);
			}
		}
	}

    /**
     * Handled items return true; the default case returns false only when neither UiHelper nor the
     * superclass handles the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case R.id.stop: {
	        	if (isCurrentTrackPlaying()) {
	    			Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
	    			startService(playIntent);
	            }
	            break;
	        }
	        
	        case R.id.download: {
	        	if (audioCache != null) {
	        		// The options-menu download never sets autoplay, unlike context entry 11.
	        		audioCache.download(getCurrentUri(), false, false);
	        	}
	        	else {
	        		Intent i = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	        		i.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
	        		i.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
	        		startService(i);
	        	}
	            break;
	        }
	        
	        case R.id.cancel_download: {
	        	if (audioCache != null) {
	        		audioCache.cancelDownload(getCurrentUri());
	        	}
	            break;
	        }
	        
	        case R.id.goto_current_track: {
                if (playlist != null) {
                    int currentTrack = playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        // Jumps to the playlist's current index; a toast explains when there is no
                        // current track or no playlist.
                        loadTrack(currentTrack);
                    }
                    else {
                        Toast.makeText(Podcast4361_Episode.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(Podcast4361_Episode.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
	        }
	        
	        case R.id.rewind: {
	        	if (isCurrentTrackPlaying()) {
	        		audioService.seekTo(0);
	        		if ((audioCache != null) && (playlist != null)) {
	        			AudioItem currentItem = playlist.getCurrentItem();
	        			if (currentItem != null) {
	        				audioCache.setPosition(currentItem.getUri(), 0);
	        			}
	        		}
	        		
	        		if ((getSeekBar() != null) && isCurrentTrackActive()) {
	        			seekBar.setProgress(0);
	        			setCurrentTime("0:00");
	        		}
	        	}
	        	break;
	        }
	        
	        case R.id.delete: {
	        	if (audioCache != null) {
	        		audioCache.deleteItem(getCurrentUri());
	        	}
	        	else {
	        		Intent i = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	        		i.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUri());
	        		startService(i);
	        	}
	            break;
	        }
	        
	        case R.id.preferences: {
	        	Intent i = new Intent(Podcast4361_Episode.this, PodcastPreferences.class);
	        	startActivity(i);
	            break;
	        }
	        
	        default: {
	            if (!UiHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
	                return false;
	            }
	        }
        }

        return true;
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
	 * Recomputed each time the menu is prepared. Unlike updateDownloadMenu, cancel here also shows
	 * for QUEUED items, and all three download items are hidden when contextDownloadEnabled is
	 * false.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentTrackItem != null) {
			if ((playlist != null) && (audioService != null)) {
				boolean showGotoCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentPlayingTrack = playlist.getCurrentIndex();
				// Shown only when the player has this playlist, the playlist has a current track
				// and that track is not the one on screen.
				gotoCurrentTrackItem.setVisible(showGotoCurrent && (currentPlayingTrack != -1) && (currentPlayingTrack != currentTrackIndex));
				
			} 
			else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		
		if (contextDownloadEnabled && (audioCache != null) && (playlist != null)) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(currentTrackIndex);
			boolean isAudio = (item != null) && item.isRemote() && !audioCache.isCached(uri);
			if (downloadItem != null) {
				downloadItem.setVisible(isAudio && isDownloadable(uri));
			}
			
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isAudio && isQueuedOrDownloading(uri));
			}
			
			if (deleteItem != null) {
				deleteItem.setVisible((item != null) && item.isRemote() && audioCache.isCached(getCurrentUri()));
			}
		}
		else {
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
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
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
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// The index is written after the superclass state and read back under the same key in
		// onCreate.
		state.putInt("Track", currentTrackIndex);
	}

	/**
	 * Loads the playlist and track, reads the play mode, binds both services, registers the
	 * receivers and refreshes progress, in that order. bindService connects asynchronously, so
	 * loadTrack here can run while the service fields are still null and its cache- and
	 * player-dependent steps do nothing.
	 */
	@Override
	protected void onStart() {
		super.onStart();
        
		ActivityHooks.onStart(this);

		if (playlist == null) {
			playlist = Podcast4361_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast4361_PlaylistManager.getCurrentPlaylist();
			Playlist temp = playlist;
		}

		if (playlist != null) {
			// A track already shown, or restored in onCreate, takes priority over the intent's
			// TRACK_INDEX.
			if (currentTrackIndex != -1) {
				loadTrack(currentTrackIndex);
			}
			else {
				Intent i = getIntent();
				if (i != null) {
					int idx = i.getIntExtra(TRACK_INDEX, -1);
					if (idx != -1) {
						loadTrack(idx);
					}
					
				}
			}
		}
		
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
			Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, getApplicationContext(), AudioService.class);
			// The start intent carries player type 2, the same value as the PLAY intents this
			// screen sends.
			i.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
            bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
			Intent i = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(i, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Receivers are registered only when their field is null; onStop unregisters them and
		// clears the fields, so each start registers them once.
		if (audioServiceReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

	        audioServiceReceiver = new AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, intentFilter);
	        }
		}
		
		if (fileDownloaderReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
	        filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);

	        fileDownloaderReceiver = new FileDownloaderReceiver(this);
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

	        audioCacheReceiver = new AudioCacheServiceReceiver(this);
	        if (audioCacheReceiver != null) {
	        	registerReceiver(audioCacheReceiver, filter);
	        }
		}
		
		updatePlaybackProgress();
	}

	/**
	 * Saves the cache through the bound service, or by a SAVE_CACHE intent when none is bound,
	 * then unbinds, unregisters and drops the view references. Clearing the binding flags lets the
	 * next onStart bind again, and clearing statusText and seekBar forces fresh lookups.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (audioCache != null) {
			audioCache.saveCache(CACHE_FILE_NAME);
		}
		else {
			Intent i = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			i.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", CACHE_FILE_NAME);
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
		
		statusText = null;
		seekBar = null;
        ActivityHooks.onStop(this);
	}

	/**
	 * STOPPED and READY clear the status line; every other state shows its own label.
	 */
	void showStatus(CacheState state) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		
		if (statusText != null) {
			if ((state == CacheState.STOPPED) || (state == CacheState.READY)) {
				statusText.setText("");
			}
			else {
				statusText.setText(state.getLabel(this));
			}
		}
	}
	
	/**
	 * Does nothing unless the playlist reports the index as valid. A bound player first receives
	 * the playlist and is refreshed and set active. Local and live-stream items play at once;
	 * available remote items play, stream or download depending on the cache and the mode;
	 * unavailable items are left alone.
	 */
	void startPlayback(PlayMode playMode) {
		if ((playlist != null) && playlist.isValidIndex(currentTrackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
	        	audioService.setActive(true);
			}
			
			AudioItem item = playlist.getItem(currentTrackIndex);
			if (item != null) {
				if (item.isLocal() || item.isLiveStream()) {
					// We can just play the file
					Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					i.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
					i.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					// The seek bar position in milliseconds becomes SEEK_TO and the cache's stored
					// position; a bar at 90,000 starts playback 90 seconds in.
					int size = getSeekPosition();
					i.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", size);
					if (audioCache != null) {
						audioCache.setPosition(item.getUri(), size);
					}
					showStatus(CacheState.PLAYING);
					
					startAudioService(i);
				}
				else if (!item.isUnavailable() && item.isRemote()) {
					if (audioCache != null) {
						// Branches are tried in order: an item for which the cache's isCached is
						// true plays at once; otherwise STREAM mode plays from the network; any
						// other mode downloads first with autoplay on.
						if (audioCache.isCached(item.getUri())) {
							// We can just play the file
							Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							i.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
							i.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
							int size = getSeekPosition();
							i.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", size);
							audioCache.setPosition(item.getUri(), size);
							
							// The label depends on what the player is doing now: STREAMING when it
							// is already on this track and streaming, otherwise PLAYING.
							if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
								showStatus(CacheState.STREAMING);
							}
							else {
								showStatus(CacheState.PLAYING);
							}
							
							startAudioService(i);
						}
						else if (playMode == PlayMode.STREAM) {
							// We can just play the file
							Intent i = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							i.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
							i.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
							int size = getSeekPosition();
							i.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", size);
							audioCache.setPosition(item.getUri(), size);
							
							// Mirrors the cached case: PLAYING if the player is on this track from
							// a local file, otherwise STREAMING.
							if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
								showStatus(CacheState.PLAYING);
							}
							else {
								showStatus(CacheState.STREAMING);
							}
							
							startAudioService(i);
						}
						else {
							// Download the file
							if (isDownloadable(item.getUri())) {
								String path = item.getUri();
								if ((path != null) && (path.length() > 0)) {
									if (StorageUtils.isExternalStorageAvailable()) {
										audioCache.setPosition(item.getUri(), getSeekPosition());
										if (!audioCache.download(path, false, true)) {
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
					else {
						// Remote items need a bound cache to decide between playing, streaming and
						// downloading, so none of these can start without it.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}	
}
