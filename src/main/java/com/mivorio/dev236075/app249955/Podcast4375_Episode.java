/*
 * Shows one podcast episode from the shared playlist and controls its playback and offline copy.
 * onStart binds AudioService and AudioCacheService and registers three receivers; onStop saves the
 * cache, unbinds and unregisters them, and the connection callbacks fill audioService or
 * audioCache, which most methods check for null before use. loadTrack fills the text views for
 * currentTrackIndex, then syncs status, seek bar and menus from the cache and the service.
 * playTrack chooses between direct play, play from cache, streaming and download-then-play, and
 * broadcasts then keep the screen in step.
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

public class Podcast4375_Episode extends SherlockActivity implements PausableEpisode, PlayableEpisode, AudioServiceClient, AudioCacheClient, ProgressScreen, StatusScreen {
    /**
     * History file name handed to the share provider when sharing is enabled.
     */
    private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

    // Context menu item ids
    private static final int ITEM_DOWNLOAD_AND_PLAY = 11;
    private static final int ITEM_DOWNLOAD = 12;
    private static final int ITEM_CANCEL_DOWNLOAD = 13;
    private static final int ITEM_PLAY_STREAM = 14;
    private static final int ITEM_PLAY = 15;
    private static final int ITEM_PAUSE = 16;
    private static final int ITEM_STOP = 17;
    private static final int ITEM_REWIND = 18;
    private static final int ITEM_DELETE = 19;

    /**
     * Shared by all instances; queried with the gallery key when the action bar is set up.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Gates the download items in both the context menu and the options menu.
     */
    private static boolean downloadEnabled = true;
    /**
     * Activity index from UiHelper, -1 until looked up in onCreate; a non-negative value selects
     * the action bar title.
     */
    int logoResId = -1;
    boolean audioCacheBound;
    /**
     * Set while a cache bindService call is pending, so onStart does not bind twice; cleared on
     * connect, disconnect and in onStop.
     */
    private boolean audioCacheBindRequested;
    AudioService audioService;
    /**
     * False, so onCreateOptionsMenu removes the share item.
     */
    private boolean shareEnabled = false;
    boolean audioBound;
    private boolean audioBindRequested;
    boolean active;
    private Podcast4375_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast4375_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast4375_Episode$AudioCacheServiceReceiver audioCacheReceiver;
    TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView backgroundFrosting;
    private View buttonsView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    SeekBar seekBar;
    private MenuItem gotoMenuItem;
    private MenuItem downloadMenuItem;
    private MenuItem cancelDownloadMenuItem;
    private MenuItem deleteMenuItem;
    private TextView statusText;
    ProgressBar downloadProgress;
    /**
     * Shared playlist from Podcast4375_PlaylistManager, or the service's own instance once
     * onAudioServiceConnected finds the two match.
     */
    Playlist playlist;
    private PlayClickListener playClickListener = new PlayClickListener(this);
    private PauseClickListener4 pauseClickListener = new PauseClickListener4(this);
    private RepeatingTask ticker = new RepeatingTask(new TickerCallback(this));
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
    private ServiceConnection audioCacheServiceConnection = new AudioCacheConnection(this);
    /**
     * Index of the shown track in playlist; -1 means none is loaded. Saved under the Track key
     * across recreation.
     */
    int currentTrackIndex = -1;
    /**
     * Default until onStart reads the play mode from PodcastPreferences.
     */
    PlayMode playMode = PlayMode.STREAM;
    AudioCacheService audioCache;
    /**
     * Posts the delayed status clear after a cache DELETED broadcast.
     */
    final Handler handler = new Handler();

    /**
     * Looks the seek bar up only when the field is null; onStop nulls it, so the next start
     * fetches it again.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }

        return seekBar;
    }

    /**
     * Returns the cache's status for the file unless that is NONE or no cache is bound, in which
     * case the given status stands. Example: the cache says DOWNLOADED and the caller passes
     * PLAYING, so DOWNLOADED is returned.
     */
    final CacheState resolveStatus(String fileName, CacheState status) {
        if (audioCache != null) {
            CacheState cacheState = audioCache.getStatus(fileName);
            if (cacheState != CacheState.NONE) {
                status = cacheState;
            }
        }
        return status;
    }

    /**
     * Makes trackIndex the shown track and refreshes every view from it. Nothing changes without a
     * playlist or an item at that index; otherwise currentTrackIndex is set first, since
     * getCurrentFileUrl and the refresh calls below all read it.
     */
    void loadTrack(int trackIndex) {
        if (playlist == null) return;

        AudioItem currentTrack = playlist.getItem(trackIndex);
        if (currentTrack == null) return;

        currentTrackIndex = trackIndex;
        String title = currentTrack.getTitle();
        String description = currentTrack.getDescription();
        String date = "";
        // A date DateParser can read is shown relative to now, abbreviated, at minute granularity;
        // an unparseable one is shown as its raw string.
        if (currentTrack.getDate() != null && currentTrack.getDate().length() > 0) {
            Date parsedDate = DateParser.parse(currentTrack.getDate());
            Date now = new Date();
            if (parsedDate != null) {
                date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            }
            else {
                date = currentTrack.getDate();
            }
        }

        TextView titleText = (TextView)findViewById(R.id.title_text);
        if (titleText != null) titleText.setText(title);
        TextView trackText = (TextView)findViewById(R.id.track_text);
        if (currentTrackIndex != -1 && playlist != null) {
            // Shown 1-based: index 0 of a 5-item playlist gives 1 and 5 to the x_of_y string.
            String trackNumberText = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
            if (trackText != null) {
                trackText.setText(trackNumberText);
                trackText.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (trackText != null) trackText.setVisibility(View.GONE);
        }
        TextView dateText = (TextView)findViewById(R.id.date_text);
        // An empty date hides the date view instead of leaving blank space.
        if (date != null && date.length() > 0) {
            if (dateText != null) {
                dateText.setText(date);
                dateText.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (dateText != null) dateText.setVisibility(View.GONE);
        }
        TextView descriptionText = (TextView)findViewById(R.id.description_text);
        if (descriptionText != null) {
            if (description != null) descriptionText.setText(description);
            else descriptionText.setText(getString(R.string.no_description));
        }

        String artistString = "";

        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView)findViewById(R.id.artist_text);
        // artistString is empty at this point, so the artist heading, line and text are hidden.
        if (artistString.length() > 0) {
            if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
            if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
            if (artistText != null) {
                artistText.setText(artistString);
                artistText.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (artistHeading != null) artistHeading.setVisibility(View.GONE);
            if (artistLine != null) artistLine.setVisibility(View.GONE);
            if (artistText != null) artistText.setVisibility(View.GONE);
        }

        final String trackFile = currentTrack.getUri();
        // Status and saved position come from the cache first; if the service is bound, the state
        // handling below can override them.
        refreshStatus(trackFile);
        refreshProgress(trackFile);

        // Duration is in seconds and the seek bar in milliseconds, so 90 seconds gives a max of
        // 90000; a duration of 0 leaves total time and max untouched.
        if (currentTrack.getDuration() > 0) {
            setTotalTime(TimeFormatter.formatSeconds(currentTrack.getDuration()));

            if (getSeekBar() != null) {
                seekBar.setMax(currentTrack.getDuration() * 1000);
            }
        }

        // Both refresh methods compare with the items' current visibility and invalidate the menu
        // only on a change.
        refreshGotoMenuItem();

        refreshDownloadMenuItems();

        // Same per-state handling as the STATE_CHANGED branch of the audio-service receiver,
        // applied from the service's overall state whatever track it is on.
        if (audioService != null) {
            updatePlayPauseButtons(audioService.isPlaying());

            PlaybackState state = audioService.getPlaybackState();
            if (state == PlaybackState.Playing) {
                updateProgress();
                startTicker();
                updateStatusText(resolveStatus(getCurrentFileUrl(), CacheState.PLAYING));
            }
            else if (state == PlaybackState.Paused) {
                stopTicker();
                updateStatusText(CacheState.PAUSED);
            }
            else if (state == PlaybackState.Stopped) {
                resetProgress();
                startTicker();
                updateStatusText(resolveStatus(getCurrentFileUrl(), CacheState.STOPPED));
            }
            else if (state == PlaybackState.Preparing) {
                startTicker();
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(currentTrackIndex);
                    if (currentItem != null && currentItem.isRemote()) {
                        if (audioCache == null || !audioCache.isCached(currentItem.getUri())) {
                            setStatusText(getString(R.string.buffering));
                        }
                    }
                }
            }
        }

        String shareTitle = "Podcast" + " (" + UiHelper.getActivityTitle(this, logoResId) + ")";

    }

    /**
     * startService keeps the service running beyond the binding. The bind happens only when not
     * yet bound, and its connection callback calls updateProgress, so the already-bound branch
     * calls it directly.
     */
    void startAudioService(Intent intent) {
        startService(intent);
        if (!audioBound) {
            audioBindRequested = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            updateProgress();
        }
    }

    /**
     * Skips ids already in the menu, so an item added by two branches appears once.
     */
    private static void addMenuItem(ContextMenu menu, int id, int textResourceId) {
        if (menu.findItem(id) == null) menu.add(0, id, 0, textResourceId);
    }

    /**
     * Looks the status view up lazily; STOPPED and READY clear the text, every other state shows
     * its label.
     */
    void updateStatusText(CacheState state) {
        if (statusText == null) statusText = (TextView)findViewById(R.id.status_text);
        if (statusText == null) return;

        if (state == CacheState.STOPPED || state == CacheState.READY) {
            statusText.setText("");
        }
        else {
            statusText.setText(state.getLabel(this));
        }
    }

    /**
     * Starts the shown track, or does nothing without a playlist or with an invalid index. Local
     * files and live streams play directly; remote tracks play from the cache when it holds them,
     * otherwise stream or download-then-play according to the playMode argument.
     */
    public void playTrack(PlayMode playMode) {
        if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
            if (audioService != null) {
                // The bound service gets this playlist before the PLAY intent names a track index
                // in it.
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setActive(true);
            }

            AudioItem currentTrack = playlist.getItem(currentTrackIndex);
            if (currentTrack != null) {
                if (currentTrack.isLocalFile() || currentTrack.isLiveStream()) {
                    // Play directly, without the cache
                    Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY",
                            null,
                            getApplicationContext(),
                            AudioService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
                            currentTrackIndex);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",
                            2);
                    // The seek bar's value in milliseconds becomes SEEK_TO and is also stored as
                    // the cache's saved position.
                    int position = getPlaybackPosition();
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO",
                            position);
                    if (audioCache != null) audioCache.setPosition(currentTrack.getUri(), position);
                    updateStatusText(CacheState.PLAYING);
                    startAudioService(intent);
                }
                else {
                    // Remote, non-live tracks need the bound cache; without it only a toast is
                    // shown.
                    if (!currentTrack.isLiveStream() && currentTrack.isRemote()) {
                        if (audioCache != null) {
                            if (audioCache.isCached(currentTrack.getUri())) {
                                // Play from cache
                                Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY",
                                        null,
                                        getApplicationContext(),
                                        AudioService.class);
                                intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
                                        currentTrackIndex);
                                intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",
                                        2);
                                int position = getPlaybackPosition();
                                intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO",
                                        position);
                                audioCache.setPosition(currentTrack.getUri(), position);
                                // Status is STREAMING when the service is already streaming this
                                // track, otherwise PLAYING.
                                if (audioService != null
                                    && isCurrentTrack(audioService.getCurrentItem().getUri())
                                    && audioService.isStreaming()) {
                                    updateStatusText(CacheState.STREAMING);
                                }
                                else {
                                    updateStatusText(CacheState.PLAYING);
                                }
                                startAudioService(intent);
                            }
                            else {
                                if (playMode == PlayMode.STREAM) {
                                    // Stream play
                                    Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY",
                                            null,
                                            getApplicationContext(),
                                            AudioService.class);
                                    intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
                                            currentTrackIndex);
                                    intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",
                                            2);
                                    int position = getPlaybackPosition();
                                    intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO",
                                            position);
                                    audioCache.setPosition(currentTrack.getUri(), position);
                                    // Shows PLAYING when the service already plays this track
                                    // locally, otherwise STREAMING.
                                    if (audioService != null
                                          && isCurrentTrack(audioService.getCurrentItem().getUri())
                                          && audioService.isPlayingLocal()) {
                                        updateStatusText(CacheState.PLAYING);
                                    }
                                    else {
                                        updateStatusText(CacheState.STREAMING);
                                    }
                                    startAudioService(intent);
                                }
                                else if (isDownloadable(currentTrack.getUri())) {
                                    // Download play
                                    String fileName = currentTrack.getUri();
                                    // Reached in download mode only when isDownloadable allows it;
                                    // an empty URI starts nothing.
                                    if (fileName != null && fileName.length() > 0) {
                                        // Without external storage nothing is started and only a
                                        // toast explains why.
                                        if (StorageUtils.isExternalStorageAvailable()) {
                                            audioCache.setPosition(currentTrack.getUri(), getPlaybackPosition());
                                            // The third argument true matches the
                                            // download-and-play menu path; a false result means
                                            // the download did not start and a toast says so.
                                            boolean downloadStarted =
                                                audioCache.download(fileName, false, true);
                                            if (!downloadStarted) {
                                                Toast.makeText(this,
                                                    R.string.error_unable_to_start_download, Toast.LENGTH_LONG)
                                                    .show();
                                            }
                                        }
                                        else {
                                            Toast.makeText(this,
                                                R.string.error_external_storage_not_available,
                                                Toast.LENGTH_LONG)
                                                .show();
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            Toast.makeText(this,
                                R.string.error_unable_to_access_cache,
                                Toast.LENGTH_LONG)
                                .show();
                        }
                    }
                }
            }
        }
    }

    /**
     * With playback active the whole buttons area pauses on click and only the pause button shows;
     * otherwise it plays and only the play button shows. Views are fetched lazily.
     */
    void updatePlayPauseButtons(boolean isPlaybackActive) {
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (buttonsView == null) buttonsView = findViewById(R.id.buttons);

        if (buttonsView != null) {
            if (isPlaybackActive) {
                buttonsView.setOnClickListener(pauseClickListener);
            }
            else {
                buttonsView.setOnClickListener(playClickListener);
            }
        }
        if (playButton != null) playButton.setVisibility(isPlaybackActive ? View.GONE : View.VISIBLE);
        if (pauseButton != null) pauseButton.setVisibility(isPlaybackActive ? View.VISIBLE : View.GONE);
    }

    /**
     * False without a bound cache; otherwise true unless the file is queued, downloading,
     * downloaded or playing, so NONE or CANCELLED allow a new download.
     */
    private boolean isDownloadable(String fileName) {
        if (audioCache != null) {
            CacheState status = audioCache.getStatus(fileName);
            return (status != CacheState.QUEUED
                && status != CacheState.DOWNLOADING
                && status != CacheState.DOWNLOADED
                && status != CacheState.PLAYING);
        }
        return false;
    }

    /**
     * True when the service holds this activity's playlist, whatever track it is on;
     * isCurrentTrackPlaying also requires the same track index.
     */
    private boolean isCurrentTrackLoaded() {
        return audioService != null
            && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * False without a cache; lets the context menu offer cancel for queued as well as running
     * downloads.
     */
    private boolean isQueuedOrDownloading(String fileName) {
        if (audioCache != null) {
            CacheState status = audioCache.getStatus(fileName);
            return (status == CacheState.QUEUED || status == CacheState.DOWNLOADING);
        }
        return false;
    }

    private boolean isCurrentTrackPlaying() {
        return audioService != null
            && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist())
            && audioService.getTrackIndex() == currentTrackIndex;
    }

    /**
     * Null or empty names never match, so a broadcast without the extra is ignored.
     */
    final boolean isCurrentTrack(String trackfile) {
        if (trackfile == null || trackfile.length() == 0) return false;

        String current = getCurrentFileUrl();
        return trackfile.equals(current);
    }

    /**
     * Acts only when the service is on this playlist and this track; the cache records PAUSED
     * before the service is told to pause.
     */
    public final void pausePlayback() {
        if (audioService != null
            && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist())
            && audioService.getTrackIndex() == currentTrackIndex) {

            if (audioCache != null) audioCache.setStatus(getCurrentFileUrl(), CacheState.PAUSED);
            startService(new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE",
                null,
                getApplicationContext(),
                AudioService.class));
        }
    }

    final void setStatusText(String text) {
        if (statusText == null) statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null) {
            statusText.setText(text);
        }
    }

    /**
     * Milliseconds from the seek bar, or 0 when the bar is absent; playTrack sends it as SEEK_TO.
     */
    private int getPlaybackPosition() {
        int position = 0;
        if (getSeekBar() != null) position = seekBar.getProgress();
        return position;
    }

    final void refreshStatus(String file) {
        if (audioCache != null) {
            updateStatusText(audioCache.getStatus(file));
        }
    }

    /**
     * Returns an empty string without a playlist; otherwise the URI of the item at
     * currentTrackIndex, which the receivers compare with broadcast URIs.
     */
    final String getCurrentFileUrl() {
        return (playlist != null ? playlist.getItem(currentTrackIndex).getUri() : "");
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    /**
     * Adopts the service's playlist instance when it is non-empty and matches ours, so both share
     * one object. Otherwise ours goes to the service only when it has none, an empty one, or one
     * not preparing, playing or paused; a busy service with a different playlist is left alone.
     * The menu is then rebuilt so the goto item reflects the binding.
     */
    public void onAudioServiceConnected(AudioService service) {
        audioService = service;
        audioBound = true;
        audioBindRequested = false;
        updateProgress();
        if (playlist != null) {
            Playlist servicePlaylist = service.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0 && playlist.matches(servicePlaylist)) {
                playlist = servicePlaylist;
            } else if (servicePlaylist == null || servicePlaylist.size() == 0 || (servicePlaylist.getState() != PlaybackState.Preparing
                    && servicePlaylist.getState() != PlaybackState.Playing && servicePlaylist.getState() != PlaybackState.Paused)) {
                service.setPlaylist(playlist);
                service.refresh();
            }
            invalidateOptionsMenu();
        }
    }

    /**
     * Clearing the request flag lets the next onStart bind again.
     */
    public void onAudioServiceDisconnected() {
        audioBound = false;
        audioBindRequested = false;
        audioService = null;
    }

    /**
     * Switches the cache to the same file name that onStop saves and that the LOADED broadcast is
     * matched against.
     */
    public void onAudioCacheConnected(AudioCacheService service) {
        audioCache = service;
        audioCacheBound = true;
        audioCacheBindRequested = false;
        service.switchCache("Podcast4375_cache.dat");
        if (playlist != null) {
            AudioItem item = playlist.getItem(currentTrackIndex);
            if (item != null) {
                refreshStatus(item.getUri());
                // The cached position is shown only when the service is not on this track.
                if (!(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex)) {
                    refreshProgress(item.getUri());
                }
            }
            refreshDownloadMenuItems();
        }
    }

    public void onAudioCacheDisconnected() {
        audioCacheBound = false;
        audioCacheBindRequested = false;
        audioCache = null;
    }

    /**
     * Service state wins over the cache: playing, then paused, then the cache's stored status;
     * with neither bound only the menu items are refreshed.
     */
    public void resetStatus() {
        if (audioService != null && audioService.isPlaying()) {
            updateStatusText(CacheState.PLAYING);
        } else if (audioService != null && audioService.isPaused()) {
            updateStatusText(CacheState.PAUSED);
        } else if (audioCache != null) {
            updateStatusText(audioCache.getStatus(getCurrentFileUrl()));
        }
        refreshDownloadMenuItems();
    }

    /**
     * A saved position of 0 or no cache leaves the seek bar as it is.
     */
    final void refreshProgress(String file) {
        if (audioCache != null) {
            int savedPosition = audioCache.getPosition(file);
            if (savedPosition > 0 && getSeekBar() != null) {
                seekBar.setProgress(savedPosition);
                setCurrentTime(TimeFormatter.formatMillis(savedPosition));
            }
        }
    }

    /**
     * Shows the goto item only while the service holds this playlist but its current index differs
     * from the shown track, for example playing index 3 while showing index 1. The menu is
     * invalidated only when visibility flips.
     */
    final void refreshGotoMenuItem() {
        if (gotoMenuItem != null) {
            boolean wasVisible = gotoMenuItem.isVisible();
            boolean shouldBeVisible = audioService != null
                && currentTrackIndex != -1
                && isCurrentTrackLoaded()
                && playlist != null
                && playlist.getCurrentIndex() != currentTrackIndex;
            if (wasVisible != shouldBeVisible) {
                gotoMenuItem.setVisible(shouldBeVisible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeText == null) totalTimeText = (TextView)findViewById(R.id.time_total);
        if (totalTimeText != null) totalTimeText.setText(totalTime);
    }

    /**
     * Brings the download, cancel and delete items in line with the cache; changes are collected
     * in menuInvalidated so the menu is rebuilt at most once. Without a cache or playlist all
     * three are hidden.
     */
    final void refreshDownloadMenuItems() {
        boolean menuInvalidated = false;
        if (audioCache != null && playlist != null) {
            String currentFileName = getCurrentFileUrl();
            AudioItem currentTrack = playlist.getItem(currentTrackIndex);
            // True for a remote track that the cache is not loading. Download and cancel require
            // it.
            boolean isDownloadInProgress = currentTrack != null
                && currentTrack.isRemote()
                && !audioCache.isCached(currentFileName);
            if (downloadMenuItem != null) {
                boolean isVisible = downloadMenuItem.isVisible();
                // Download needs a remote uncached track whose status still allows downloading.
                boolean shouldBeVisible = isDownloadInProgress && isDownloadable(currentFileName);
                if (isVisible != shouldBeVisible) {
                    downloadMenuItem.setVisible(shouldBeVisible);
                    menuInvalidated = true;
                }
            }
            if (cancelDownloadMenuItem != null) {
                boolean isVisible = cancelDownloadMenuItem.isVisible();
                // Here cancel needs the DOWNLOADING status itself; a QUEUED file does not show it.
                boolean shouldBeVisible = isDownloadInProgress
                    && audioCache != null
                    && audioCache.getStatus(currentFileName) == CacheState.DOWNLOADING ;
                if (isVisible != shouldBeVisible) {
                    cancelDownloadMenuItem.setVisible(shouldBeVisible);
                    menuInvalidated = true;
                }
            }
            if (deleteMenuItem != null) {
                boolean isVisible = deleteMenuItem.isVisible();
                // Delete is offered only for remote tracks with a cached copy.
                boolean shouldBeVisible = currentTrack != null && currentTrack.isRemote() && audioCache.isCached(getCurrentFileUrl());
                if (isVisible != shouldBeVisible) {
                    deleteMenuItem.setVisible(shouldBeVisible);
                    menuInvalidated = true;
                }
            }
        }
        else {
            if (downloadMenuItem != null && downloadMenuItem.isVisible()) {
                downloadMenuItem.setVisible(false);
                menuInvalidated = true;
            }
            if (cancelDownloadMenuItem != null && cancelDownloadMenuItem.isVisible()) {
                cancelDownloadMenuItem.setVisible(false);
                menuInvalidated = true;
            }
            if (deleteMenuItem != null && deleteMenuItem.isVisible()) {
                deleteMenuItem.setVisible(false);
                menuInvalidated = true;
            }
        }

        if (menuInvalidated) invalidateOptionsMenu();
    }

    final void stopTicker() {
        if (ticker != null) ticker.start();
    }

    final void startTicker() {
        // Does nothing until currentTimeText has been looked up, which setCurrentTime does.
        if (ticker != null && currentTimeText != null) {
            ticker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted by updateProgress one second ahead while the service plays this track.
     */
    Runnable progressUpdater = new ProgressUpdater(this);

    final void setCurrentTime(String currentTime) {
        if (currentTimeText == null) currentTimeText = (TextView)findViewById(R.id.time_current);
        if (currentTimeText != null) currentTimeText.setText(currentTime);
    }

    /**
     * Shows 0:00 even without a seek bar, since setCurrentTime does its own lookup.
     */
    final void resetProgress() {
        if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Syncs the seek bar with the service when it has this playlist and track prepared, otherwise
     * with the cache's saved position. Returns without changes when the bar or the service is
     * missing.
     */
    public final void updateProgress() {
        // Looked up on every call, unlike getSeekBar, so the field points at the view in the
        // current layout.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            // isPlaying is true when the service is on this playlist and this track; whether audio
            // runs is checked separately below.
            boolean isPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                && audioService.getTrackIndex() == currentTrackIndex;

            if (audioService.isPrepared() && isPlaying) {
                seekBar.setMax(audioService.getDuration());

                final int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatMillis(position));
                }
                else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                final int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(TimeFormatter.formatMillis(duration));
                }
                else {
                    setTotalTime("0:00");
                }

                if (audioService.isPlaying()) {
                    // Reschedules the progress updater one second later only while audio is
                    // running.
                    seekBar.postDelayed(progressUpdater, 1000);
                }

            }
            else {
                AudioItem currentTrack = null;
                if (playlist != null) currentTrack = playlist.getItem(currentTrackIndex);
                if (audioCache != null && currentTrack != null) {
                    int savedPosition = audioCache.getPosition(currentTrack.getUri());
                    if (savedPosition > 0) {
                        seekBar.setProgress(savedPosition);
                        setCurrentTime(TimeFormatter.formatMillis(savedPosition));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                else {
                    // Without a cache or track only the bar is zeroed; the time text keeps its
                    // value.
                    seekBar.setProgress(0);
                }
            }
            // A new SeekListener is attached on every sync.
            seekBar.setOnSeekBarChangeListener(new SeekListener(this));

            // Pause shows only when audio runs and the service is on this track.
            updatePlayPauseButtons(audioService.isPlaying() && isPlaying);
        }
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Starts true; only the default branch hands unknown ids to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {

            case ITEM_DOWNLOAD_AND_PLAY:
                // A bound cache gets the third argument true, matching AUTOPLAY true in the
                // unbound branch, where the DOWNLOAD intent starts the cache service; AUTOPLAY is
                // the extra the cache receiver reads from DOWNLOADED broadcasts.
                if (audioCache != null) {
                    audioCache.download(getCurrentFileUrl(), false, true);
                }
                else {
                    final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
                    startService(intent);
                }
                break;

            case ITEM_DOWNLOAD:
                if (audioCache != null) {
                    audioCache.download(getCurrentFileUrl(), false, false);
                }
                else {
                    final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;

            // Cancelling needs a bound cache; there is no intent path when unbound.
            case ITEM_CANCEL_DOWNLOAD:
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentFileUrl());
                }
                break;

            case ITEM_PLAY_STREAM:
                // Forces streaming, while ITEM_PLAY uses the mode read from preferences.
                playTrack(PlayMode.STREAM);
                break;

            case ITEM_PLAY:
                playTrack(this.playMode);
                break;

            case ITEM_DELETE:
                if (audioCache != null) {
                    audioCache.deleteItem(getCurrentFileUrl());
                }
                else {
                    final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUrl());
                    startService(intent);
                }
                break;

            case ITEM_PAUSE:
                // Pausing needs the service on this exact track; pausePlayback checks the same
                // again.
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
                break;

            case ITEM_STOP:
                // Stop needs only the service to hold this playlist, whatever track it plays.
                if (isCurrentTrackLoaded()) {
                    startService(new Intent("com.mivorio.dev236075.app249955.audio.action.STOP",
                        null,
                        getApplicationContext(),
                        AudioService.class));
                }
                break;

            case ITEM_REWIND:
                // isCurrentTrackLoaded guarantees a bound service. The saved position cleared is
                // that of the playlist's current item, which may differ from the shown track, and
                // the bar is reset only when the shown track is the one playing.
                if (isCurrentTrackLoaded()) {
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null) {
                        AudioItem currentTrack = playlist.getCurrentItem();
                        if (currentTrack != null) audioCache.setPosition(currentTrack.getUri(), 0);
                    }
                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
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

        setContentView(R.layout.podcast_episode_podcast4375);

        // A local variable; the statusText field is still filled lazily later.
        final TextView statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null) {
            try {
                statusText.setTextColor(ColorUtils.parseColor("#bebebe"));
            }
            catch (IllegalArgumentException e) {
                // keep the default text color
            }
        }

        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Registering for a context menu makes a long press open the menu built in
            // onCreateContextMenu.
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // Resolved once; a non-negative index selects the action bar title, -1 falls back to
        // app_name.
        if (logoResId == -1) logoResId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4375");

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            UiHelper.setupActionBar(ab, true, themeHelper.lookup(this, "gallery"));
            if (logoResId >= 0) {
                UiHelper.setActionBarTitle(ab, UiHelper.getActivityTitle(this, logoResId));
            }
            else {
                UiHelper.setActionBarTitle(ab, getString(R.string.app_name));
            }
        }

        View v = findViewById(R.id.background_frosting);
        // ARGB value: alpha 0x7f is about half opacity over a dark gray.
        if (v != null) v.setBackgroundColor(0x7f333333);

        if (savedInstanceState != null) {
            // getInt gives 0 when the Track key is missing.
            currentTrackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrackIndex != -1) {
                loadTrack(currentTrackIndex);
            }
        }

        // Takes TRACK_INDEX from the launching intent when a playlist exists but no track is
        // chosen yet.
        if (playlist != null && currentTrackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast4375_PlaylistManager.getCurrentPlaylist();
                loadTrack(trackIndex);
            }
        }

        ActivityHooks.onCreate(this);
        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            // Without a cache or playlist only the header title is set.
            if (audioCache != null && playlist != null) {
                AudioItem currentTrack = playlist.getItem(currentTrackIndex);
                // True for a remote track the cache does not hold yet; such tracks get download,
                // cancel and stream items, others get play controls.
                boolean isDownloadInProgress = currentTrack != null
                    && currentTrack.isRemote()
                    && !audioCache.isCached(getCurrentFileUrl());
                if (isDownloadInProgress) {
                    if (downloadEnabled && isDownloadable(getCurrentFileUrl())) {
                        addMenuItem(menu, ITEM_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, ITEM_DOWNLOAD, R.string.audio_context_menu_download);
                    }
                    if (isQueuedOrDownloading(getCurrentFileUrl())) {
                        addMenuItem(menu, ITEM_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                    }

                    String fileName = getCurrentFileUrl();
                    boolean canStreamPlay = false;
                    if (audioCache != null) {
                        CacheState status = audioCache.getStatus(fileName);
                        // Streaming is offered unless the file is already streaming, downloading,
                        // downloaded, playing or paused.
                        canStreamPlay = status != CacheState.STREAMING
                            && status != CacheState.DOWNLOADING
                            && status != CacheState.DOWNLOADED
                            && status != CacheState.PLAYING
                            && status != CacheState.PAUSED;
                    }
                    if (canStreamPlay) {
                        addMenuItem(menu, ITEM_PLAY_STREAM, R.string.audio_context_menu_stream);
                    }

                    // isCurrentTrackPlaying is true only with a bound service, so the isPlaying
                    // call that follows never sees a null service.
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, ITEM_PAUSE, R.string.audio_context_menu_pause);
                    }

                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, ITEM_STOP, R.string.audio_context_menu_stop);
                    }
                }
                else {
                    if (audioService != null) {
                        if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                            addMenuItem(menu, ITEM_PLAY, R.string.audio_context_menu_play);
                        }
                        if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                            addMenuItem(menu, ITEM_PAUSE, R.string.audio_context_menu_pause);
                        }
                        if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, ITEM_STOP, R.string.audio_context_menu_stop);
                        }
                    }
                    else {
                        // With no service isCurrentTrackPlaying is false, so the condition holds
                        // and play is always offered.
                        if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                            addMenuItem(menu, ITEM_PLAY, R.string.audio_context_menu_play);
                        }
                    }
                }
                // Rewind appears once the seek bar has moved past zero; the field is read as is,
                // without a lookup.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, ITEM_REWIND, R.string.audio_context_menu_rewind);
                }
                // Delete is offered for any cached copy, in both branches.
                if (audioCache.isCached(getCurrentFileUrl())) {
                    addMenuItem(menu, ITEM_DELETE, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Id 0 is the about dialog; other ids go to the superclass.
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

        // Kept in fields so the refresh methods can toggle visibility outside menu creation; they
        // stay null until this runs.
        gotoMenuItem = menu.findItem(R.id.goto_current_track);
        downloadMenuItem = menu.findItem(R.id.download);
        cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
        deleteMenuItem = menu.findItem(R.id.delete);

        // shareEnabled is false here, so the else branch removes the share item.
        if (shareEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
                    String shareTitle = "";
                    String defaultTitle = getTitle().toString();
                    if (playlist != null) {
                        AudioItem currentTrack = playlist.getItem(currentTrackIndex);
                        if (currentTrack != null) {
                            shareTitle = currentTrack.getTitle();
                            String artist = currentTrack.getArtist();
                            String album = currentTrack.getAlbum();
                            String date = currentTrack.getDate();
                            boolean hasArtist = artist != null && artist.length() > 0;
                            boolean hasAlbum = album != null && album.length() > 0;
                            boolean hasDate = date != null && date.length() > 0;
                            // Example without a date: title T, artist A and album B give T (A, B),
                            // then a space and the track URI; with none of the three only T, a
                            // space and the URI remain.
                            if (hasArtist || hasAlbum || hasDate) {
                                shareTitle += " (";
                                if (hasArtist) {
                                    shareTitle += artist;
                                    if (hasAlbum) shareTitle += ", " + album;
                                    if (hasDate) {
                                        Date d = DateParser.parse(date);
                                        if (d != null) shareTitle += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                                else if (hasAlbum) {
                                    shareTitle += album;
                                    if (hasDate) {
                                        Date d = DateParser.parse(date);
                                        if (d != null) shareTitle += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                                if (hasDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null) shareTitle += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                                shareTitle += ")";
                            }
                            shareTitle += " ";
                            shareTitle += currentTrack.getUri();
                        }
                    }
                    else {
                        // Without a playlist the activity title is shared instead.
                        shareTitle = defaultTitle;
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The listening_to string wraps the built title.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareTitle));
                    shareActionProvider.setShareIntent(shareIntent);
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
        if (backgroundFrosting != null) {
            backgroundFrosting.setImageDrawable(null);
            backgroundFrosting.setBackgroundDrawable(null);
            backgroundFrosting = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // setIntent makes later getIntent calls, such as in onStart, see the new extras.
            setIntent(intent);

            // Switch to the current playlist, if there is one
            Playlist currentPlaylist = Podcast4375_PlaylistManager.getCurrentPlaylist();
            // Keeps the old playlist when the manager has none.
            if (currentPlaylist != null) playlist = currentPlaylist;

            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            // -1, the default for a missing extra, keeps the current track.
            if (trackIndex != -1) loadTrack(trackIndex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (isCurrentTrackLoaded()) {
                    startService(new Intent("com.mivorio.dev236075.app249955.audio.action.STOP",
                        null,
                        getApplicationContext(),
                        AudioService.class));
                }
                break;

            case R.id.preferences:
                {Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                }break;

            // Same download paths as the context menu's download item, without autoplay.
            case R.id.download:
                if (audioCache != null) {
                    audioCache.download(getCurrentFileUrl(), false, false);
                }
                else {
                    final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;

            case R.id.cancel_download:
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentFileUrl());
                }
                break;

            // Jumps to the track the playlist reports as current; -1 means none and only a toast
            // is shown.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int index = playlist.getCurrentIndex();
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
                break;

            case R.id.rewind:
                if (isCurrentTrackLoaded()) {
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null) {
                        AudioItem currentTrack = playlist.getCurrentItem();
                        if (currentTrack != null) audioCache.setPosition(currentTrack.getUri(), 0);
                    }
                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;

            // A bound cache deletes directly, otherwise a DELETE intent starts the cache service;
            // a DELETED broadcast for this URL then shows the deleted status through the cache
            // receiver.
            case R.id.delete:
                if (audioCache != null) {
                    audioCache.deleteItem(getCurrentFileUrl());
                }
                else {
                    final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUrl());
                    startService(intent);
                }
                break;

            default:
                // Unknown items go to UiHelper first, then the superclass.
                handled = (UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item));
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
        // Recomputed each time the menu is prepared: goto needs the service on this playlist and a
        // current index that is neither -1 nor the shown one.
        if (gotoMenuItem != null) {
            if (playlist != null && audioService != null) {
                boolean currentTrackLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                gotoMenuItem.setVisible(currentTrackLoaded && index != -1 && index != currentTrackIndex);
            }
            else {
                gotoMenuItem.setVisible(false);
            }
        }
        // Cancel shows for queued or running downloads; with downloads disabled, no cache or no
        // playlist all three items are hidden.
        if (downloadEnabled && audioCache != null && playlist != null) {
            String currentFileName = getCurrentFileUrl();
            AudioItem currentTrack = playlist.getItem(currentTrackIndex);
            boolean isDownloadInProgress = currentTrack != null
                && currentTrack.isRemote()
                && !audioCache.isCached(currentFileName);
            if (downloadMenuItem != null) {
                downloadMenuItem.setVisible(isDownloadInProgress && isDownloadable(currentFileName));
            }
            if (cancelDownloadMenuItem != null) {
                cancelDownloadMenuItem.setVisible(isDownloadInProgress && isQueuedOrDownloading(currentFileName));
            }
            if (deleteMenuItem != null) {
                deleteMenuItem.setVisible(currentTrack != null && currentTrack.isRemote() && audioCache.isCached(getCurrentFileUrl()));
            }
        }
        else {
            if (downloadMenuItem != null) downloadMenuItem.setVisible(false);
            if (cancelDownloadMenuItem != null) cancelDownloadMenuItem.setVisible(false);
            if (deleteMenuItem != null) deleteMenuItem.setVisible(false);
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
        final Object retain = super.onRetainNonConfigurationInstance();
        return retain;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same Track key.
        outState.putInt("Track", currentTrackIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);

        // Fetches the manager's current playlist only when none is held, so a playlist adopted
        // from the service is kept.
        boolean loadPlaylist = false;
        if (playlist == null) {
            loadPlaylist = true;
            playlist = Podcast4375_PlaylistManager.getCurrentPlaylist();
        }
        if (loadPlaylist) {
            playlist = Podcast4375_PlaylistManager.getCurrentPlaylist();
        }
        // A restored index wins over the intent's TRACK_INDEX; with neither nothing is loaded.
        if (playlist != null) {
            if (currentTrackIndex != -1) {
                loadTrack(currentTrackIndex);
            }
            else {
                Intent intent = getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) loadTrack(trackIndex);
                }
            }
        }

        // Read on every start, so a changed preference applies after returning from the
        // preferences screen.
        playMode = PodcastPreferences.getDefaultPlayMode(this);

        // The request flag stops a second bind while the first is still connecting; it is cleared
        // in the connection callbacks and onStop.
        if (!audioBound && !audioBindRequested) {
            audioBindRequested = true;
            final Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START",
                null,
                getApplicationContext(),
                AudioService.class);
            // Player type 2 is the value the service receiver filters STATE_CHANGED broadcasts on.
            intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!audioCacheBound && !audioCacheBindRequested) {
            audioCacheBindRequested = true;
            bindService(new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START",
                null,
                getApplicationContext(),
                AudioCacheService.class),
                audioCacheServiceConnection,
                Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null; onStop unregisters it and nulls
        // the field, so start and stop stay paired.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast4375_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
        }

        if (fileDownloaderReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new Podcast4375_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) registerReceiver(fileDownloaderReceiver, filter);
        }

        if (audioCacheReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast4375_Episode$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) registerReceiver(audioCacheReceiver, filter);
        }

        // Syncs the seek bar now; when the service is not bound yet this returns at once and
        // onAudioServiceConnected calls it again.
        updateProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves under the same file name the cache was switched to; an unbound cache gets a
        // SAVE_CACHE intent instead.
        if (audioCache != null) {
            String cacheFileName = "Podcast4375_cache.dat";
            audioCache.saveCache(cacheFileName);
        }
        else {
            final Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE",
                null,
                getApplicationContext(),
                AudioCacheService.class);
            String cacheFileName = "Podcast4375_cache.dat";
            intent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", cacheFileName);
            startService(intent);
        }

        // Unbinding comes after the save call, which uses the bound cache.
        if (audioBound) {
            unbindService(audioServiceConnection);
            audioBound = false;
            audioBindRequested = false;
            audioService = null;
        }
        if (audioCacheBound) {
            unbindService(audioCacheServiceConnection);
            audioCacheBound = false;
            audioCacheBindRequested = false;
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

        // Nulled so the lazy getters fetch the views again on the next start.
        statusText = null;
        seekBar = null;

        ActivityHooks.onStop(this);
    }
}
