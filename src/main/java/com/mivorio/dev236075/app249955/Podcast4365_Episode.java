/*
 * Shows one podcast episode from the current playlist and lets the user play, pause, stop, rewind,
 * stream, download, cancel and delete it. The activity binds to AudioService and AudioCacheService
 * in onStart and keeps their handles in audioService and audioCache. These stay null until the
 * connections report in and are cleared again in onStop, so most methods check them and fall back
 * to service intents. loadTrack fills the views for currentTrackIndex and syncs status, seek bar
 * and menu items. Three broadcast receivers, registered in onStart and unregistered in onStop,
 * call back through package-private methods and static bridges to keep the screen current.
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

/**********************************************************************************************************************
 * An Activity used to show information and controls about an individual podcast episode.
 **********************************************************************************************************************
 */
public class Podcast4365_Episode extends SherlockActivity {
    /**
     * Shared by every instance. onCreate uses it to look up the "gallery" theme value for the
     * action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Group id for every context menu entry added through addMenuItem.
     */
    private static final int MENU_GROUP_ID_DOWNLOADS = 0;

    /**
     * Context menu item ids, matched in onContextItemSelected. They are separate from the options
     * menu's resource ids handled in onOptionsItemSelected.
     */
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_PLAY_STREAM = 14;
    private static final int MENU_PLAY = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_REWIND = 18;
    private static final int MENU_DELETE = 19;

    /**
     * Static flag that gates the download entries in onCreateContextMenu and the download items in
     * onPrepareOptionsMenu. The local variable of the same name in canDownload shadows it.
     */
    private static boolean downloadEnabled = true;

    /**
     * Index of this activity's title resource, or -1 until onCreate looks it up. A negative lookup
     * result makes the action bar use the app name.
     */
    int titleResId = -1;

    /**
     * Index into playlist of the track on screen, -1 while none is loaded. It is saved under
     * "Track" when the activity is recreated.
     */
    int currentTrackIndex = -1;
    private boolean shareEnabled = false;

    /**
     * Options menu items captured in onCreateOptionsMenu so their visibility can change later.
     * They are null until the menu has been created, and every user checks for that.
     */
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Bound service handles, null until the matching ServiceConnection connects and again after
     * onStop. The receiver classes read them directly.
     */
    AudioService audioService;
    AudioCacheService audioCache;
    /**
     * The playlist whose items this screen shows, taken from Podcast4365_PlaylistManager.
     */
    Playlist playlist;

    private Podcast4365_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast4365_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast4365_Episode$AudioCacheServiceReceiver audioCacheReceiver;

    /**
     * Play mode used by the PLAY context entry. onStart overwrites it from PodcastPreferences each
     * time the activity starts.
     */
    PlayMode playbackMode = PlayMode.STREAM;

    /**
     * Main-thread handler on which AudioCacheServiceReceiver posts its delayed refresh after a
     * delete.
     */
    final Handler handler = new Handler();
    /**
     * Seek bar working in milliseconds, found lazily. onStop clears it so the next start looks it
     * up again.
     */
    SeekBar seekBar;

    private TextView statusText;
    TextView currentTimeText;
    private TextView totalTimeText;
    private ImageButton playButton;
    private ImageButton pauseButton;

    private View buttonsView;

    /**
     * Download progress bar, found lazily by the receivers the first time they need it.
     */
    ProgressBar downloadProgress;

    private ImageView backgroundImage;

    /**
     * True only while the user is dragging the seek bar.
     */
    boolean seeking;
    boolean cacheFlag;

    /**
     * Shows the track at trackIndex and syncs every view that depends on it. If the playlist has
     * no item at that index, the screen and currentTrackIndex stay unchanged. Otherwise it fills
     * title, position text, date and description, restores the cached status and resume position,
     * and sets the total time. It then refreshes menu items and finally mirrors the bound
     * service's playback state.
     */
    void loadTrack(final int trackIndex) {
        if(playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if(item != null) {
                // Set first because every later step, including getCurrentFileUri, reads the
                // current index.
                currentTrackIndex = trackIndex;

                final String title = item.getTitle();
                final String description = item.getDescription();

                String date = "";
                // A date that DateParser understands becomes a span relative to now, with minute
                // resolution and abbreviated month and relative words. A date it cannot parse is
                // shown as it is.
                if(item.getDate() != null && item.getDate().length() > 0) {
                    Date trackDate = DateParser.parse(item.getDate());
                    Date now = new java.util.Date();
                    if(trackDate != null) {
                        date = DateUtils.getRelativeTimeSpanString(trackDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    } else {
                        date = item.getDate();
                    }
                }

                TextView titleView = (TextView)findViewById(R.id.title_text);
                if(titleView != null) {
                    titleView.setText(title);
                }

                TextView trackText = (TextView)findViewById(R.id.track_text);
                if(currentTrackIndex != -1 && playlist != null) {
                    // One-based position: index 2 in a 10-item playlist becomes 3 and 10 in the
                    // x_of_y format.
                    String trackTextValue = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());

                    if(trackText != null) {
                        trackText.setText(trackTextValue);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }

                TextView dateView = (TextView)findViewById(R.id.date_text);
                // An empty date hides the date view instead of leaving a blank line.
                if(date != null && date.length() > 0) {
                    if(dateView != null) {
                        dateView.setText(date);
                        dateView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(dateView != null) {
                        dateView.setVisibility(View.GONE);
                    }
                }

                TextView descriptionView = (TextView)findViewById(R.id.description_text);
                if(descriptionView != null) {
                    if(description != null) {
                        descriptionView.setText(description);
                    } else {
                        // A null description shows the no_description text, so no old text remains
                        // from a previous track.
                        descriptionView.setText(getString(R.string.no_description));
                    }
                }

                {
                    TextView artistTextHeading = (TextView)findViewById(R.id.artist_heading);
                    View artistBarLine = findViewById(R.id.artist_line);

                    TextView artistView = (TextView)findViewById(R.id.artist_text);
                    if("".length() > 0) {
                        if(artistTextHeading != null) {
                            artistTextHeading.setVisibility(View.VISIBLE);
                        }

                        if(artistBarLine != null) {
                            artistBarLine.setVisibility(View.VISIBLE);
                        }

                        if(artistView != null) {
                            artistView.setText("");
                            artistView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(artistTextHeading != null) {
                            artistTextHeading.setVisibility(View.GONE);
                        }

                        if(artistBarLine != null) {
                            artistBarLine.setVisibility(View.GONE);
                        }

                        if(artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }
                }

                // Reads the cached status label and resume position for the item. Both calls do
                // nothing while the cache service is unbound.
                updateCacheStatus(item.getUri());
                updateCachedPosition(item.getUri());

                // The item's duration is in seconds while the bar works in milliseconds, so 90
                // seconds gives a max of 90000. A zero duration leaves the total time and max as
                // they were.
                if(item.getDuration() > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
                    if(getSeekBar() != null) {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }

                // Both menu refreshes call invalidateOptionsMenu only when a visibility actually
                // changes.
                updateGotoTrackItem();

                updateDownloadMenuItems();

                // Same state mapping as applyPlaybackState and the service connection. Without a
                // bound service, the buttons and status are left as they were.
                if(audioService != null) {
                    updatePlayPauseButtons(audioService.isPlaying());

                    PlaybackState state = audioService.getPlaybackState();
                    if(state == PlaybackState.Playing) {
                        updateProgress();
                        startProgressTimer();
                        // The cache's own status wins over PLAYING unless it is NONE, so a
                        // downloaded track may show its cache label instead.
                        updateStatus(resolveCacheState(getCurrentFileUri(), CacheState.PLAYING));
                    } else if(state == PlaybackState.Paused) {
                        // Paused starts the repeating task that makes the current time blink.
                        stopProgressTimer();
                        updateStatus(CacheState.PAUSED);
                    } else if(state == PlaybackState.Stopped) {
                        resetSeekBar();
                        startProgressTimer();
                        updateStatus(resolveCacheState(getCurrentFileUri(), CacheState.STOPPED));
                    } else if(state == PlaybackState.Preparing) {
                        startProgressTimer();
                        if(playlist != null) {
                            AudioItem playlistItem = playlist.getItem(currentTrackIndex);
                            // The buffering hint is shown only for a remote item for which
                            // audioCache.isCached is false.
                            if(playlistItem != null && playlistItem.isRemote() && (audioCache == null || !audioCache.isCached(playlistItem.getUri()))) {
                                setStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                }

                String analyticsLabel = "Podcast (" + UiHelper.getActivityTitle(this, titleResId) + ")";

            }
        }
    }

    boolean serviceBound;
    private boolean serviceBinding;

    boolean cacheServiceBound;
    private boolean cacheServiceBinding;

    /**
     * startService runs every time, so the service keeps running independently of this activity's
     * binding. Binding happens only once, and when already bound only the progress display is
     * refreshed. serviceBinding marks the bind as in progress so onStart does not issue a second
     * one.
     */
    private void startAndBindService(Intent intent) {
        startService(intent);
        if(!serviceBound) {
            serviceBinding = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateProgress();
        }
    }

    // Bridges for the broadcast receivers, which live in their own classes
    static void selectTrack(Podcast4365_Episode episode, int trackIndex) {
        episode.loadTrack(trackIndex);
    }

    static void startAndBind(Podcast4365_Episode episode, Intent intent) {
        episode.startAndBindService(intent);
    }

    /**
     * Maps a playback state to the play/pause buttons, the progress display and the status label.
     * Playing starts progress polling and shows the cache status or PLAYING. Paused makes the time
     * blink and shows PAUSED. Stopped resets to 0:00. Preparing shows the buffering text only for
     * a remote track the cache does not hold. Any other state changes only the buttons.
     */
    static void applyPlaybackState(Podcast4365_Episode episode, PlaybackState state) {
        episode.updatePlayPauseButtons(state == PlaybackState.Playing);
        if(state == PlaybackState.Playing) {
            episode.updateProgress();
            episode.startProgressTimer();
            episode.updateStatus(episode.resolveCacheState(episode.getCurrentFileUri(), CacheState.PLAYING));
        } else if(state == PlaybackState.Paused) {
            episode.stopProgressTimer();
            episode.updateStatus(CacheState.PAUSED);
        } else if(state == PlaybackState.Stopped) {
            episode.resetSeekBar();
            episode.startProgressTimer();
            episode.updateStatus(episode.resolveCacheState(episode.getCurrentFileUri(), CacheState.STOPPED));
        } else if(state == PlaybackState.Preparing) {
            episode.startProgressTimer();
            if(episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);
                if(item != null && item.isRemote() && (episode.audioCache == null || !episode.audioCache.isCached(item.getUri()))) {
                    episode.setStatusText(episode.getString(R.string.buffering));
                }
            }
        }
    }

    static void showCacheState(Podcast4365_Episode episode, CacheState cacheState) {
        episode.updateStatus(cacheState);
    }

    static void showPlayButton(Podcast4365_Episode episode) {
        episode.updatePlayPauseButtons(false);
    }

    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Clearing the in-progress flag first lets onStart and startAndBindService see the
            // real bound state.
            serviceBinding = false;
            // The cast holds only when the service returns a ServiceBinder from onBind.
            ServiceBinder binder = (ServiceBinder)service;
            audioService = (AudioService) binder.getService();
            serviceBound = true;

            // Progress is refreshed before the state is mirrored, so the bar's max and position
            // come from the service.
            updateProgress();
            updatePlayPauseButtons(audioService.isPlaying());
            PlaybackState state = audioService.getPlaybackState();
            if(state == PlaybackState.Playing) {
                updateProgress();
                startProgressTimer();
                updateStatus(resolveCacheState(getCurrentFileUri(), CacheState.PLAYING));
            } else if(state == PlaybackState.Paused) {
                stopProgressTimer();
                updateStatus(CacheState.PAUSED);
            } else if(state == PlaybackState.Stopped) {
                resetSeekBar();
                startProgressTimer();
                updateStatus(resolveCacheState(getCurrentFileUri(), CacheState.STOPPED));
            } else if(state == PlaybackState.Preparing) {
                startProgressTimer();
                if(playlist != null) {
                    AudioItem item = playlist.getItem(currentTrackIndex);
                    if(item != null && item.isRemote() && (audioCache == null || !audioCache.isCached(item.getUri()))) {
                        setStatusText(getString(R.string.buffering));
                    }
                }
            } else {
                // A state outside the four handled ones leaves no status label.
                setStatusText("");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flags are reset here. audioService keeps its value until onStop clears it.
            serviceBound = false;
            serviceBinding = false;
        }

    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cacheServiceBinding = false;
            ServiceBinder binder = (ServiceBinder)service;
            audioCache = (AudioCacheService)binder.getService();
            cacheServiceBound = true;

            // The menu items depend on cache state, so they are refreshed as soon as the cache can
            // be reached.
            updateDownloadMenuItems();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            cacheServiceBinding = false;
            // With the handle null, the menu handlers send intents to AudioCacheService instead of
            // calling it.
            audioCache = null;
        }

    };

    /**
     * Both buttons open the same context menu. onCreateContextMenu picks the play or pause entries
     * from the current state, so the two listeners behave alike.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            v.showContextMenu();
        }

    };

    private View.OnClickListener pauseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            v.showContextMenu();
        }

    };

    /**
     * Each run flips the current time between visible and invisible, which makes it blink.
     * stopProgressTimer calls start on this task, and startProgressTimer calls stop and leaves the
     * time visible.
     */
    private RepeatingTask progressTimer = new RepeatingTask(new Runnable() {

        @Override
        public void run() {
            if(currentTimeText != null) {
                boolean visible = currentTimeText.getVisibility() == View.VISIBLE;
                if(visible) {
                    currentTimeText.setVisibility(View.INVISIBLE);
                } else {
                    currentTimeText.setVisibility(View.VISIBLE);
                }
            }
        }

    });

    /**
     * Polling step that updateProgress schedules one second ahead while the service is playing.
     * Each run re-reads position and cache status, and updateProgress schedules the next run only
     * while playback continues. The loop ends once audioService is null.
     */
    Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            if(audioService != null) {
                updateProgress();
                updateCacheStatus(getCurrentFileUri());
            }
        }

    };

    /**
     * Finds the seek bar once and caches it. Callers then use the seekBar field directly, which is
     * valid only after a non-null return.
     */
    final SeekBar getSeekBar() {
        if(seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Example: if the cache reports DOWNLOADED, the result is DOWNLOADED. If it reports NONE, or
     * no cache is bound, the given default such as PLAYING is returned.
     */
    final CacheState resolveCacheState(String fileUri, CacheState defaultState) {
        CacheState cacheState = CacheState.NONE;
        if(audioCache != null) {
            cacheState = audioCache.getStatus(fileUri);
        }
        if(cacheState == CacheState.NONE) {
            cacheState = defaultState;
        }
        return cacheState;
    }

    /**
     * Null or empty URIs never count as current, which also rules out the empty string
     * getCurrentFileUri returns without a playlist.
     */
    final boolean isCurrentFile(String fileUri) {
        boolean isCurrentFile = (fileUri != null && fileUri.length() > 0 && fileUri.equals(getCurrentFileUri()));
        return isCurrentFile;
    }

    /**
     * Pauses only when the service is on this playlist and on this exact track. The cache is
     * marked PAUSED before the PAUSE intent, so the stored status is already set when the service
     * reacts.
     */
    final void pausePlayback() {
        boolean playing = audioService != null && playlist != null && (playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex);
        if(playing) {
            if(audioCache != null) {
                audioCache.setStatus(getCurrentFileUri(), CacheState.PAUSED);
            }

            Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE");
            intent.setClass(getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }

    /**
     * The status view is looked up once and reused. onStop clears it so a recreated layout is
     * found again.
     */
    final void setStatusText(String statusLabel) {
        if(statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if(statusText != null) {
            statusText.setText(statusLabel);
        }
    }


    /**
     * Returns 0 when there is no seek bar, so playback then starts from the beginning.
     */
    private int getSeekProgress() {
        int seekToProgress = 0;
        if(getSeekBar() != null) {
            seekToProgress = seekBar.getProgress();
        }

        return seekToProgress;
    }

    /**
     * Without a bound cache nothing changes, and the previous label stays.
     */
    final void updateCacheStatus(String fileUri) {
        if(audioCache != null) {
            CacheState cacheStatus = audioCache.getStatus(fileUri);
            updateStatus(cacheStatus);
        }
    }

    /**
     * Returns an empty string when there is no playlist. With a playlist, it expects an item to
     * exist at currentTrackIndex.
     */
    final String getCurrentFileUri() {
        String fileUri = "";
        if(playlist != null) {
            fileUri = playlist.getItem(currentTrackIndex).getUri();
        }
        return fileUri;
    }

    /**
     * STOPPED and READY leave the status blank. Every other state shows the label from
     * CacheState.getLabel.
     */
    void updateStatus(CacheState cacheState) {
        if(statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if(statusText != null) {
            if(cacheState == CacheState.STOPPED || cacheState == CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(cacheState.getLabel(this));
            }
        }
    }

    /**
     * Starts the current track according to where its audio lives. Local files and assets play
     * directly. A remote, non-live item plays from the cache when cached and streams when playMode
     * is STREAM. Otherwise it is downloaded with the autoplay argument set, so
     * AudioCacheServiceReceiver can start it once the file arrives. Live streams and an invalid
     * index do nothing, and a remote item without a bound cache only shows an error toast.
     */
    void startPlayback(PlayMode playMode) {
        if(playlist != null && playlist.isValidIndex(currentTrackIndex)) {
            // The service receives this playlist before the PLAY intent, so TRACK_INDEX refers to
            // the same list.
            if(audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setActive(true);
            }

            AudioItem item = playlist.getItem(currentTrackIndex);
            if(item != null) {
                if(item.isLocalFile() || item.isAsset()) {
                    Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    // The seek bar position in milliseconds becomes the start point and is also
                    // stored as the cached resume position.
                    int seekTo = getSeekProgress();
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
                    if(audioCache != null) {
                        audioCache.setPosition(item.getUri(), seekTo);
                    }
                    updateStatus(CacheState.PLAYING);
                    startAndBindService(intent);
                } else if(!item.isLiveStream() && item.isRemote()) {
                    if(audioCache != null) {
                        if(audioCache.isCached(item.getUri())) {
                            Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                            int seekTo = getSeekProgress();
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
                            audioCache.setPosition(item.getUri(), seekTo);
                            // audioService.getCurrentItem() must not be null here. The status
                            // reads STREAMING only when the service is already streaming this same
                            // file.
                            if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                                // Shows STREAMING only when the service is already streaming this
                                // same file; otherwise it shows PLAYING.
                                updateStatus(CacheState.STREAMING);
                            } else {
                                updateStatus(CacheState.PLAYING);
                            }
                            startAndBindService(intent);
                        } else if(playMode == PlayMode.STREAM) {
                            Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrackIndex);
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                            int seekTo = getSeekProgress();
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
                            audioCache.setPosition(item.getUri(), seekTo);
                            if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal()) {
                                updateStatus(CacheState.PLAYING);
                            } else {
                                // Streaming shows STREAMING unless the service is already playing
                                // this same file from a local source.
                                updateStatus(CacheState.STREAMING);
                            }
                            startAndBindService(intent);
                        } else if(canDownload(item.getUri())) {
                            String fileUri = item.getUri();
                            if(fileUri != null && fileUri.length() > 0) {
                                if(StorageUtils.isExternalStorageAvailable()) {
                                    // The resume position is saved before the download starts, so
                                    // autoplay later begins where the bar was.
                                    audioCache.setPosition(item.getUri(), getSeekProgress());
                                    // The third argument is true, as in the download-and-play menu
                                    // entry. A false return only shows a toast.
                                    if(!audioCache.download(fileUri, false, true)) {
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
     * Only a positive cached position moves the bar. Zero or less leaves it where it is.
     */
    final void updateCachedPosition(String fileUri) {
        if(audioCache != null) {
            int cachePosition = audioCache.getPosition(fileUri);
            if(cachePosition > 0) {
                if(getSeekBar() != null) {
                    seekBar.setProgress(cachePosition);
                    setCurrentTime(TimeFormatter.formatMillis(cachePosition));
                }
            }
        }
    }

    /**
     * Brings the download, cancel and delete items in line with the cache for the current track.
     * It calls invalidateOptionsMenu only if some visibility flipped. Download needs a remote,
     * uncached item that canDownload allows. Cancel needs the same item with status DOWNLOADING.
     * Delete needs a remote, cached item. Without cache or playlist, all three are hidden.
     */
    final void updateDownloadMenuItems() {
        boolean changed = false;
        if(audioCache != null && playlist != null) {
            String fileUri = getCurrentFileUri();

            AudioItem thisItem = playlist.getItem(currentTrackIndex);
            // canPlay here means remote and not reported as loading by the cache; download and
            // cancel require it.
            boolean canPlay = (thisItem != null && thisItem.isRemote()) && !audioCache.isCached(fileUri);

            if(downloadItem != null) {
                boolean downloadMenuCurrentlyVisible = downloadItem.isVisible();
                boolean downloadMenuShouldBeVisible = (canPlay && canDownload(fileUri));
                if(downloadMenuCurrentlyVisible != downloadMenuShouldBeVisible) {
                    downloadItem.setVisible(downloadMenuShouldBeVisible);
                    changed = true;
                }
            }

            if(cancelDownloadItem != null) {
                boolean cancelDownloadMenuCurrentlyVisible = cancelDownloadItem.isVisible();
                boolean cancelDownloadMenuShouldBeVisible = (canPlay && (audioCache != null && audioCache.getStatus(fileUri) == CacheState.DOWNLOADING));
                if(cancelDownloadMenuCurrentlyVisible != cancelDownloadMenuShouldBeVisible) {
                    cancelDownloadItem.setVisible(cancelDownloadMenuShouldBeVisible);
                    changed = true;
                }
            }

            if(deleteItem != null) {
                boolean deleteMenuCurrentlyVisible = deleteItem.isVisible();
                boolean deleteMenuShouldBeVisible = (thisItem != null && thisItem.isRemote() && audioCache.isCached(getCurrentFileUri()));
                if(deleteMenuCurrentlyVisible != deleteMenuShouldBeVisible) {
                    deleteItem.setVisible(deleteMenuShouldBeVisible);
                    changed = true;
                }
            }
        } else {
            if(downloadItem != null) {
                if(downloadItem.isVisible()) {
                    downloadItem.setVisible(false);
                    changed = true;
                }
            }
            if(cancelDownloadItem != null) {
                if(cancelDownloadItem.isVisible()) {
                    cancelDownloadItem.setVisible(false);
                    changed = true;
                }
            }
            if(deleteItem != null) {
                if(deleteItem.isVisible()) {
                    deleteItem.setVisible(false);
                    changed = true;
                }
            }

        }
        if(changed) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Shows the go-to item only while the service plays this playlist and its current index
     * differs from the track on screen. For example, viewing track 2 while track 5 plays shows it.
     */
    final void updateGotoTrackItem() {
        if(gotoCurrentTrackItem != null) {
            boolean menuVisible = gotoCurrentTrackItem.isVisible();
            boolean shouldBeVisible = (audioService != null && currentTrackIndex != -1 && isPlaylistPlaying() && !(playlist != null && playlist.getCurrentIndex() == currentTrackIndex));
            if(menuVisible != shouldBeVisible) {
                gotoCurrentTrackItem.setVisible(shouldBeVisible);
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * NONE, or any status other than QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, allows a
     * download. With no bound cache, nothing can be downloaded.
     */
    private boolean canDownload(String fileUri) {
        boolean downloadEnabled = false;
        if(audioCache != null) {
            CacheState status = audioCache.getStatus(fileUri);
            downloadEnabled = (status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING);
        }
        return downloadEnabled;
    }

    /**
     * True when the service's playlist matches this one, whichever track is playing.
     */
    private boolean isPlaylistPlaying() {
        boolean playing = audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
        return playing;
    }

    /**
     * Stricter than isPlaylistPlaying, because the service must also be on currentTrackIndex. A
     * paused track still counts, since only playlist and index are compared.
     */
    private boolean isPlayingCurrentTrack() {
        boolean playingCurrentTrack = audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex;
        return playingCurrentTrack;
    }

    /**
     * True only for QUEUED or DOWNLOADING. It is false without a bound cache.
     */
    private boolean isQueuedOrDownloading(String fileUri) {
        boolean isQueuedOrDownloading = false;
        if(audioCache != null) {
            CacheState status = audioCache.getStatus(fileUri);
            isQueuedOrDownloading = (status == CacheState.QUEUED || status == CacheState.DOWNLOADING);
        }
        return isQueuedOrDownloading;
    }

    /**
     * Calls start on the repeating task, whose runnable makes the current time blink. It is used
     * for the paused state.
     */
    final void stopProgressTimer() {
        if(progressTimer != null) {
            progressTimer.start();
        }
    }

    /**
     * Shows exactly one of play or pause and points the buttons container at the matching
     * listener. The views are looked up once and then reused.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if(buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if(buttonsView != null) {
            // Set the click listener based on whether the current track is playing
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }

        if(playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if(pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Refreshes the seek bar and times from the service when it has prepared this playlist's
     * current track, and otherwise from the cached resume position. It then reinstalls the seek
     * listener and syncs the buttons. Nothing happens without a seek bar or a bound service.
     */
    final void updateProgress() {
        // Looked up on every call, unlike in getSeekBar, so a recreated layout is always picked
        // up.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null && audioService != null) {
            boolean isPreparingTrack = (playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex);
            if((audioService.isPrepared() && isPreparingTrack)) {
                // Service duration and position are in milliseconds, the same unit as the bar, and
                // both go through formatMillis for display.
                seekBar.setMax(audioService.getDuration()); // This is in ms
                final int currentPosition = audioService.getPosition();
                if(currentPosition > 0) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(TimeFormatter.formatMillis(currentPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                int duration = audioService.getDuration();
                if(duration > 0) {
                    setTotalTime(TimeFormatter.formatMillis(duration));
                } else {
                    setTotalTime("0:00");
                }

                if(audioService.isPlaying()) {
                    // Schedules progressRunnable, which calls back into this method. This keeps
                    // the one-second refresh running only while playback lasts.
                    seekBar.postDelayed(progressRunnable, 1000L);
                }
            } else {
                AudioItem audioItem = null;
                if(playlist != null) {
                    audioItem = playlist.getItem(currentTrackIndex);
                }

                if(audioCache != null && audioItem != null) {
                    int cachedPosition = audioCache.getPosition(audioItem.getUri());
                    if(cachedPosition > 0) {
                        seekBar.setProgress(cachedPosition);
                        setCurrentTime(TimeFormatter.formatMillis(cachedPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                } else {
                    // Without a cache or an item, the bar goes to zero but the current time text
                    // is left unchanged.
                    seekBar.setProgress(0);
                }
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Dragging saves the position for the current file only when the service is on
                    // this track.
                    if(fromUser && isPlayingCurrentTrack()) {
                        // Save the position for this file
                        if(audioCache != null) {
                            audioCache.setPosition(getCurrentFileUri(), progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    seeking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    seeking = false;
                    if(isPlayingCurrentTrack()) {
                        // On release, the service seeks to wherever the bar was let go, again only
                        // for the track the service is on.
                        audioService.seekTo(getSeekProgress());
                    }
                }

            });

            // The pause button shows only when the service is playing and on this track.
            updatePlayPauseButtons(audioService.isPlaying() && isPreparingTrack);
        }
    }

    final void setCurrentTime(String timeToDisplay) {
        if(currentTimeText == null) {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if(currentTimeText != null) {
            currentTimeText.setText(timeToDisplay);
        }
    }

    final void resetSeekBar() {
        if(seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if(seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    private void setTotalTime(String timeToDisplay) {
        if(totalTimeText == null) {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }
        if(totalTimeText != null) {
            totalTimeText.setText(timeToDisplay);
        }
    }

    /**
     * Stops the blinking task and leaves the time visible. It needs currentTimeText to have been
     * found already through setCurrentTime; otherwise it does nothing.
     */
    final void startProgressTimer() {
        if(progressTimer != null && currentTimeText != null) {
            progressTimer.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skips an id already in the menu, so the branches of onCreateContextMenu may add the same
     * entry more than once without creating duplicates.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int itemTitle) {
        if(menu.findItem(itemId) == null) {
            menu.add(MENU_GROUP_ID_DOWNLOADS, itemId, 0, itemTitle);
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Download, download-and-play and delete call the cache directly when bound and otherwise
        // send the equivalent intent to AudioCacheService. Cancel has no fallback and does nothing
        // while the cache is unbound.
        boolean retVal = true;
        switch(item.getItemId()) {
            case MENU_DOWNLOAD:
                if(audioCache != null) {
                    audioCache.download(getCurrentFileUri(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD");
                    intent.setClass(getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUri());
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case MENU_DOWNLOAD_AND_PLAY:
                if(audioCache != null) {
                    // The intent fallback below sets AUTOPLAY true, matching the true third
                    // argument here; plain download passes false both ways.
                    audioCache.download(getCurrentFileUri(), false, true);
                } else {
                    Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD");
                    intent.setClass(getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUri());
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
                    startService(intent);
                }
                break;
            case MENU_PLAY_STREAM:
                startPlayback(PlayMode.STREAM);
                break;
            case MENU_PLAY:
                startPlayback(playbackMode);
                break;
            case MENU_PAUSE:
                if(isPlayingCurrentTrack()) {
                    pausePlayback();
                }
                break;
            case MENU_STOP:
                // STOP is sent only when the service is on this playlist, whatever track it plays.
                if(isPlaylistPlaying()) {
                    startService(new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                break;
            case MENU_DELETE:
                if(audioCache != null) {
                    audioCache.deleteItem(getCurrentFileUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE");
                    intent.setClass(getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUri());
                    startService(intent);
                }
                break;
            case MENU_CANCEL_DOWNLOAD:
                if(audioCache != null) {
                    audioCache.cancelDownload(getCurrentFileUri());
                }
                break;
            case MENU_REWIND:
                // Rewind seeks the service to 0 and clears the cached position of the playlist's
                // current item, which may not be the track on screen. The bar resets only when the
                // screen shows the playing track.
                if(isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if(audioCache != null && playlist != null) {
                        AudioItem item2 = playlist.getCurrentItem();
                        if(item2 != null) {
                            audioCache.setPosition(item2.getUri(), 0);
                        }
                    }
                    if(getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            default:
                retVal = super.onContextItemSelected(item);
        }
        return retVal;
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast4365);

        TextView statusText = (TextView)findViewById(R.id.status_text);
        if(statusText != null) {
            // A colour string that ColorUtils rejects with IllegalArgumentException leaves the
            // default text colour.
            try {
                int statusTextColor = ColorUtils.parseColor("#bebebe");
                statusText.setTextColor(statusTextColor);
            } catch(IllegalArgumentException e) {
            }
        }

        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Registering the views lets showContextMenu in the click listeners open the menu
            // built in onCreateContextMenu.
            registerForContextMenu(playButton);
        }

        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if(buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if(buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        if(titleResId == -1) {
            // Looked up only once, since titleResId keeps its value for the lifetime of the
            // activity.
            titleResId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4365");
        }

        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            UiHelper.setupActionBar(actionBar, true, themeHelper.lookup(this, "gallery"));
            if(titleResId >= 0) {
                UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, titleResId));
            } else {
                UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
            }
        }

        View frostingView = findViewById(R.id.background_frosting);
        if(frostingView != null) {
            final int pixel = 2134061875;
            frostingView.setBackgroundColor(pixel);
        }

        if(savedInstanceState != null) {
            // The restored index stays in currentTrackIndex, and onStart reloads that track after
            // fetching the playlist.
            currentTrackIndex = savedInstanceState.getInt("Track");
            if(playlist != null && currentTrackIndex != -1) {
                loadTrack(currentTrackIndex);
            }
        }

        if(playlist != null && currentTrackIndex == -1) {
            Intent audioIntent = getIntent();
            if(audioIntent != null) {
                // TRACK_INDEX here is a plain key, not the package-prefixed extra used with the
                // services.
                int trackIndex = audioIntent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast4365_PlaylistManager.getCurrentPlaylist();
                loadTrack(trackIndex);
            }
        }

        ActivityHooks.onCreate(this);

        // Let the volume keys control media volume while this activity is open
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Builds the button's context menu from cache and playback state. Only the header is added
     * until both cache and playlist are available. A local or cached item offers play, pause and
     * stop as they fit. A remote, uncached item offers download, cancel, stream, pause and stop.
     * Rewind appears when the bar is past zero, and delete when the file is cached.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if(menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if(audioCache != null && playlist != null) {
                // Check if the file is downloaded, downloading, or downloadable
                AudioItem thisItem = playlist.getItem(currentTrackIndex);
                if(!(thisItem != null && thisItem.isRemote()) || audioCache.isCached(getCurrentFileUri())) {
                    if(audioService != null) {
                        // Play is offered unless this track is actively playing. Pause is offered
                        // only while it plays. Stop is offered while it plays or is paused.
                        if(!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                        }
                        if(isPlayingCurrentTrack() && audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                        }
                        if(isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                        }
                    } else {
                        // With no bound service, isPlayingCurrentTrack is false, so the condition
                        // short-circuits and play is always offered.
                        if(!isPlayingCurrentTrack() || !audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                        }
                    }
                } else {
                    // Download entries also require the static downloadEnabled flag and a status
                    // that canDownload accepts.
                    if(downloadEnabled) {
                        if(canDownload(getCurrentFileUri())) {
                            addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                            addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
                        }
                    }
                    if(isQueuedOrDownloading(getCurrentFileUri())) {
                        addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                    }

                    String fileUri = getCurrentFileUri();
                    CacheState cacheState = CacheState.NONE;
                    boolean streamEnabled = false;
                    if(audioCache != null) {
                        cacheState = audioCache.getStatus(fileUri);
                        // Streaming is offered only when the file is in none of the listed states,
                        // for example NONE, QUEUED or CANCELLED.
                        streamEnabled = cacheState != CacheState.STREAMING && cacheState != CacheState.DOWNLOADING && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING && cacheState != CacheState.PAUSED;
                    }

                    if(streamEnabled) {
                        addMenuItem(menu, MENU_PLAY_STREAM, R.string.audio_context_menu_stream);
                    }

                    if(isPlayingCurrentTrack() && audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                    }
                    if(isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                    }
                }

                // Reads the seekBar field directly, which is null until some lookup has run since
                // the last start.
                boolean showRewind = seekBar != null && seekBar.getProgress() > 0;
                if(showRewind) {
                    addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
                }

                // Checked outside the branches above, so every cached item gets the delete entry.
                if(audioCache.isCached(getCurrentFileUri())) {
                    addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            // Dialog id 0 is the about dialog; other ids go to the default handling.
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

        // Keeps the download, cancel, delete and go-to items so later updates can change their
        // visibility without searching the menu.
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if(shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if(shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    String shareText = "";
                    String title = getTitle().toString();

                    if(playlist != null) {
                        AudioItem item = playlist.getItem(currentTrackIndex);

                        if(item != null) {
                            String itemTitle = item.getTitle();
                            String trackArtist = item.getArtist();
                            String albumTitle = item.getAlbum();
                            String itemDate = item.getDate();

                            boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
                            boolean hasAlbum = albumTitle != null && albumTitle.length() > 0;
                            boolean hasReleaseDate = itemDate != null && itemDate.length() > 0;

                            // The share text is the title followed by bracketed details built from
                            // artist, album and date when any of them is present, then a space and
                            // the item URI. Without a playlist, the activity title is shared
                            // alone.
                            if(hasArtist || hasAlbum || hasReleaseDate) {
                                shareText = itemTitle + " (";
                                if(hasArtist) {
                                    shareText += trackArtist;
                                    if(hasAlbum) {
                                        shareText += ", " + albumTitle;
                                    }
                                    if(hasReleaseDate) {
                                        Date date = DateParser.parse(itemDate);
                                        if(date != null) {
                                            shareText += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if(hasAlbum) {
                                    shareText += albumTitle;
                                    if(hasReleaseDate) {
                                        Date date = DateParser.parse(itemDate);
                                        if(date != null) {
                                            shareText += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                }

                                if(hasReleaseDate) {
                                    Date date = DateParser.parse(itemDate);
                                    if(date != null) {
                                        shareText += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                shareText += ")";
                            } else {
                                shareText = itemTitle;
                            }

                            shareText += " ";
                            shareText += item.getUri();
                        }
                    } else {
                        shareText = title;
                    }

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The composed text is placed into the listening_to string before it is handed
                    // to the share provider.
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                    shareActionProvider.setShareIntent(intent);
                }
            }
        } else {
            // With sharing off, the share item is dropped from the inflated menu.
            menu.removeItem(R.id.share);
        }

        UiHelper.addCommonMenuItems(inflater, menu, true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        if(backgroundImage != null) {
            // Drops the image drawables so the view no longer holds them after the activity is
            // destroyed.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if(intent != null) {
            // setIntent makes later getIntent calls, such as the one in onStart, see this intent.
            setIntent(intent);

            Playlist newList = Podcast4365_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager keeps the one already shown.
            if(newList != null) {
                playlist = newList;
            }

            final int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            // Without TRACK_INDEX, the screen stays on its current track.
            if(newTrackIndex != -1) {
                loadTrack(newTrackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch(item.getItemId()) {
            case R.id.download:
                if(audioCache != null) {
                    audioCache.download(getCurrentFileUri(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD");
                    intent.setClass(getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUri());
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.delete:
                if(audioCache != null) {
                    audioCache.deleteItem(getCurrentFileUri());
                } else {
                    Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE");
                    intent.setClass(getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUri());
                    startService(intent);
                }
                break;
            case R.id.cancel_download:
                if(audioCache != null) {
                    audioCache.cancelDownload(getCurrentFileUri());
                }
                break;
            case R.id.goto_current_track:
                if(playlist != null) {
                    // This local variable shadows the field. loadTrack then sets the field to the
                    // playing track's index, and -1 means the playlist has no current track.
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if(currentTrackIndex != -1) {
                        loadTrack(currentTrackIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.stop:
                if(isPlaylistPlaying()) {
                    startService(new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                break;
            case R.id.rewind:
                if(isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if(audioCache != null && playlist != null) {
                        final AudioItem item2 = playlist.getCurrentItem();
                        if(item2 != null) {
                            audioCache.setPosition(item2.getUri(), 0);
                        }
                    }
                    if(getSeekBar() != null && isPlayingCurrentTrack()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            default:
                if(!UiHelper.handleMenuItem(this, item)) {
                    retVal = super.onOptionsItemSelected(item);
                }
        }
        return retVal;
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
        {
            if(gotoCurrentTrackItem != null) {
                // The go-to item shows when the service plays this playlist and its current track
                // differs from the one on screen.
                if(playlist != null && audioService != null) {
                    boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist());
                    int currTrackIndex = playlist.getCurrentIndex();
                    gotoCurrentTrackItem.setVisible(isPlayingPlaylist && currTrackIndex != -1 && currTrackIndex != currentTrackIndex);
                } else {
                    gotoCurrentTrackItem.setVisible(false);
                }
            }
        }
        // Recomputes all three download items each time the menu is shown. Unlike
        // updateDownloadMenuItems, cancel here also appears while QUEUED, and all three hide when
        // downloadEnabled is false.
        if(downloadEnabled && audioCache != null && playlist != null) {
            String fileUri = getCurrentFileUri();

            AudioItem thisItem = playlist.getItem(currentTrackIndex);
            boolean canPlay = (thisItem != null && thisItem.isRemote()) && !audioCache.isCached(fileUri);

            if(downloadItem != null) {
                downloadItem.setVisible(canPlay && canDownload(fileUri));
            }
            if(cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(canPlay && isQueuedOrDownloading(fileUri));
            }
            if(deleteItem != null) {
                deleteItem.setVisible(thisItem != null && thisItem.isRemote() && audioCache.isCached(getCurrentFileUri()));
            }
        } else {
            if(downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if(cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if(deleteItem != null) {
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
        // The key is read back in onCreate to restore the track.
        outState.putInt("Track", currentTrackIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);

        // Fetched here when the playlist is still unset, before any track is loaded.
        if(playlist == null) {
            playlist = Podcast4365_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast4365_PlaylistManager.getCurrentPlaylist();
        }

        // An index already held wins. The launching intent's TRACK_INDEX is used only when no
        // track is loaded yet.
        if(playlist != null) {
            if(currentTrackIndex != -1) {
                loadTrack(currentTrackIndex);
            } else {
                Intent audioIntent = getIntent();
                if(audioIntent != null) {
                    int trackIndex = audioIntent.getIntExtra("TRACK_INDEX", -1);
                    if(trackIndex != -1) {
                        loadTrack(trackIndex);
                    }
                }
            }
        }

        // Re-read on every start, so a changed preference applies after returning from
        // PodcastPreferences.
        playbackMode = PodcastPreferences.getDefaultPlayMode(this);

        // Both flags are checked so a bind still in progress is not started twice. The audio bind
        // carries PLAYER_TYPE 2, like the play intents.
        if(!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START");
            intent.setClass(getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if(!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START");
            intent.setClass(getApplicationContext(), AudioCacheService.class);
            bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered once per start. onStop unregisters it and nulls
        // the field, so the next start registers a fresh one.
        if(audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Podcast4365_Episode$AudioServiceReceiver(this);
            if(audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if(fileDownloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            fileDownloaderReceiver = new Podcast4365_Episode$FileDownloaderReceiver(this);
            if(fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, intentFilter);
            }
        }

        if(audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioCacheReceiver = new Podcast4365_Episode$AudioCacheServiceReceiver(this);
            if(audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, intentFilter);
            }
        }

        // Does nothing until audioService is set. Once the connection arrives, its callback
        // performs the same refresh.
        updateProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The cache is saved under the same file name that the cache receiver's LOADED check
        // expects. It is saved directly when bound, or through a SAVE_CACHE intent otherwise.
        if(audioCache != null) {
            audioCache.saveCache("Podcast4365_cache.dat");
        } else {
            Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE");
            intent.setClass(getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4365_cache.dat");
            startService(intent);
        }

        // Handles and flags are cleared here because onServiceDisconnected is not called for a
        // deliberate unbind.
        if(serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
            audioService = null;
        }

        if(cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            audioCache = null;
        }

        // Unregistered to match the registration in onStart, so the receivers stop touching the
        // views while the activity is stopped.
        if(audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if(audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        // Cleared so the next start looks these views up again in the current layout.
        statusText = null;
        seekBar = null;

        ActivityHooks.onStop(this);
    }


}
