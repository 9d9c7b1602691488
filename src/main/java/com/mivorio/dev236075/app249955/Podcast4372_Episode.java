/*
 * Shows one episode of the current playlist and lets the user play, pause, stream, download,
 * rewind or delete it. onStart takes the playlist from Podcast4372_PlaylistManager, binds
 * AudioService and AudioCacheService through connection objects built with this activity, and
 * registers three broadcast receivers; onStop saves the cache file, unbinds both services and
 * unregisters the receivers. showTrack fills the text views for trackIndex and then brings status,
 * seek position, menu items and play/pause buttons in line with whichever services are bound.
 * Playback commands are sent as intents through startService. Cache commands call the bound
 * AudioCacheService directly, or fall back to intents when it is not bound. The receivers push
 * playback state, position and download progress back into the same views, but only when the
 * broadcast concerns the episode on screen.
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
 * The connection, progress-timer, progress-updater and seek-listener helpers are each constructed
 * with this activity. They share its package-visible fields and final methods with the code here.
 * The views and menu items below are found lazily and kept in fields, so most methods look a view
 * up once and null-check it before each use.
 */
public class Podcast4372_Episode extends SherlockActivity implements AudioCacheClient, ProgressScreen, StatusScreen {
    /**
     * -1 means the theme index has not been resolved yet. onCreate resolves it with
     * UiHelper.getActivityIndex. A negative result makes the action bar fall back to app_name as
     * its title.
     */
    int themeId = -1;

    /**
     * Index into playlist of the episode on screen, or -1 when none has been chosen. showTrack
     * changes it only after playlist.getItem returns an item. It is saved under "Track" in
     * onSaveInstanceState and read back in onCreate. getCurrentUrl and most menu logic read it.
     */
    int trackIndex = -1;
    /**
     * Taken from Podcast4372_PlaylistManager in onStart, onNewIntent and onCreate. Almost every
     * method checks it for null first. With no playlist, getCurrentUrl returns "" and nothing can
     * match an incoming broadcast.
     */
    Playlist playlist;

    /**
     * Exactly one of the two is visible at a time; updatePlayPauseButtons flips them together with
     * the listener on buttonsView.
     */
    private ImageButton playButton, pauseButton;
    /**
     * The container around both buttons. Its click listener is swapped between the play and pause
     * listeners, so a tap on the container does what the visible button shows.
     */
    private View buttonsView;

    AudioService audioService;
    /**
     * serviceBinding is raised before each bindService call, so onStart does not bind a second
     * time while a connection is still pending. onStop clears both flags and drops audioService.
     */
    boolean serviceBound;
    private boolean serviceBinding;

    /**
     * Set in onAudioCacheConnected and cleared on disconnect or in onStop. While it is null,
     * download, delete and save commands are sent to AudioCacheService as intents. Status lookups
     * then fall back to defaults, and cache-dependent menu items are hidden.
     */
    AudioCacheService audioCache;
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;

    /**
     * The four items are captured in onCreateOptionsMenu and stay null until the options menu
     * exists. updateGotoMenu, updateMenuItems and onPrepareOptionsMenu therefore test each one
     * before touching it.
     */
    private MenuItem goToCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * While this is false, onCreateOptionsMenu removes the share item instead of building a share
     * intent for the episode.
     */
    private boolean shareEnabled = false;

    /**
     * Cached view lookups. onStop nulls statusView and seekBar, so both are looked up again the
     * next time they are needed after a restart.
     */
    private TextView statusView;
    private TextView timeTotalView;
    TextView timeCurrentView;
    private ImageView albumArtView;

    /**
     * Starts as STREAM and is replaced in onStart by PodcastPreferences.getDefaultPlayMode. For a
     * downloadable item that is not cached, playCurrentTrack streams it in STREAM mode and
     * otherwise starts a download.
     */
    PlayMode playMode = PlayMode.STREAM;

    /**
     * Found lazily by the cache and downloader receivers. It is shown while a download of the
     * current item reports progress, and hidden once it is done, cancelled or failed.
     */
    ProgressBar downloadProgress;

    /**
     * Static, so the value is shared by every instance of this screen. When false,
     * onCreateContextMenu omits the download entries and onPrepareOptionsMenu hides the download,
     * cancel and delete items.
     */
    private static boolean downloadsEnabled = true;

    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Each receiver is non-null only while registered. onStart creates and registers one only when
     * its field is null, and onStop unregisters it and nulls the field, so each start registers
     * each receiver once.
     */
    private Podcast4372_Episode.AudioServiceReceiver audioServiceReceiver;
    private Podcast4372_Episode.FileDownloaderReceiver downloaderReceiver;
    private Podcast4372_Episode.AudioCacheServiceReceiver cacheServiceReceiver;

    /**
     * Built once so updatePlayPauseButtons can switch buttonsView between the same two instances.
     * onCreate also attaches them to the play and pause buttons.
     */
    private Podcast4372_Episode.PlayClickListener playClickListener = new Podcast4372_Episode.PlayClickListener();
    private Podcast4372_Episode.PauseClickListener pauseClickListener = new Podcast4372_Episode.PauseClickListener();

    /**
     * Created with the activity. The cache receiver uses it to post ClearStatusRunnable after a
     * delete.
     */
    final Handler handler = new Handler();

    /**
     * The same instances are passed to bindService and later to unbindService in onStop.
     * unbindService needs the connection object that was used to bind.
     */
    private ServiceConnection audioServiceConnection = new PodcastEpisodePlayerConnection(this);
    private ServiceConnection cacheServiceConnection = new AudioCacheConnection(this);

    /**
     * startProgressTimer and stopProgressTimer drive this timer from the playback state.
     * progressRunnable is posted on the seek bar with a 1000 ms delay by setupPlaybackUi and
     * updateProgress while the service reports it is playing.
     */
    private RepeatingTask progressTimer = new RepeatingTask(new TickerCallback(this));
    Runnable progressRunnable = new ProgressUpdater(this);

    SeekBar seekBar;

    /**
     * Finds the seek bar on first use and caches it. Callers test this method for null and then
     * use the seekBar field directly, which is set by the time they do.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * A real cache status takes precedence over the caller's default. For example, if the cache
     * says DOWNLOADED while the service is playing, DOWNLOADED is shown. If the cache says NONE,
     * or no cache is bound, the default, such as PLAYING or STOPPED, is shown instead.
     */
    final CacheState resolveStatus(String url, CacheState defaultStatus) {
        CacheState newStatus;
        if (audioCache != null) {
            newStatus = audioCache.getStatus(url);
        }
        else newStatus = CacheState.NONE;
        if (newStatus == CacheState.NONE) {
            newStatus = defaultStatus;
        }
        return newStatus;
    }

    /**
     * Does nothing unless a playlist is loaded and getItem returns an item for the index. Only
     * then does it adopt the index as trackIndex. It fills title, track position, date and
     * description, restores status and seek position from the cache, refreshes the menus, and
     * then, if the audio service is bound, applies the service's playback state the same way the
     * STATE_CHANGED broadcast does.
     */
    void showTrack(int trackIndex) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                this.trackIndex = trackIndex;
                String title = item.getTitle();
                String tValue = item.getDescription();
                String tDate = "";
                // An empty or null date leaves tDate as "", which hides the date view further
                // down. A date that DateParser cannot parse is shown exactly as stored.
                if (item.getDate() != null && item.getDate().length() > 0) {
                    Date date = DateParser.parse(item.getDate());
                    Date now = new Date();
                    if (date != null) {
                        // Formats the date relative to now, with one-minute resolution and
                        // abbreviated units and months.
                        CharSequence tempDate = DateUtils.getRelativeTimeSpanString(date.getTime(),
                                now.getTime(), 60 * 1000L,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
                        tDate = tempDate.toString();
                    }
                    else {
                        tDate = item.getDate();
                    }
                }

                TextView view = (TextView) findViewById(R.id.title_text);
                if (view != null) {
                    view.setText(title);
                }

                view = (TextView) findViewById(R.id.track_text);
                if (this.trackIndex != -1 && playlist != null) {
                    int trackTotal = playlist.size();
                    // The index is shown one-based. For example, trackIndex 2 in a playlist of 10
                    // gives x_of_y with 3 and 10.
                    String trackNumber = getString(R.string.x_of_y, this.trackIndex + 1, trackTotal);
                    if (view != null) {
                        view.setText(trackNumber);
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                view = (TextView)findViewById(R.id.date_text);
                if (tDate != null && tDate.length() > 0) {
                    if (view != null) {
                        view.setText(tDate);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                view = (TextView)findViewById(R.id.description_text);

                if (view != null) {
                    // A null description shows the no_description string. An empty description is
                    // shown as empty text.
                    if (tValue != null) {
                        view.setText(tValue);
                    } else {
                        view.setText(getString(R.string.no_description));
                    }
                }

                // t_Artist is the empty literal, so the else branch below always runs and the
                // artist heading, separator line and artist text are all hidden.
                String t_Artist = "";

                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                view = (TextView)findViewById(R.id.artist_text);
                if (t_Artist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (view != null) {
                        view.setText(t_Artist);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                // refreshStatus shows the cached status only when the cache is bound.
                // updateSeekProgress moves the seek bar only for a saved position above zero.
                refreshStatus(item.getUri());

                updateSeekProgress(item.getUri());
                // The item duration is in seconds and the seek bar works in milliseconds. For
                // example, 1800 s becomes a maximum of 1,800,000. Items with no duration keep the
                // previous maximum and total label.
                if (item.getDuration() > 0) {
                    setTimeTotal(TimeFormatter.formatSeconds(item.getDuration()));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }

                // Menu visibility depends on the current URL and on trackIndex, which may just
                // have changed. Both are refreshed after the new index is set.
                updateGotoMenu();
                updateMenuItems();

                if (audioService != null) {
                    this.updatePlayPauseButtons(audioService.isPlaying());

                    // Playing reloads duration and position from the service and stops the timer.
                    // Paused restarts the timer. Stopped zeroes the seek bar. Preparing shows
                    // "buffering" only for downloadable items that are not yet cached, because a
                    // cached file needs no buffering.
                    PlaybackState state = audioService.getPlaybackState();
                    if (state == PlaybackState.Playing) {
                        setupPlaybackUi();
                        stopProgressTimer();
                        showStatus(resolveStatus(getCurrentUrl(), CacheState.PLAYING));
                    } else if (state == PlaybackState.Paused) {
                        startProgressTimer();
                        showStatus(CacheState.PAUSED);
                    } else if (state == PlaybackState.Stopped) {
                        resetProgress();
                        stopProgressTimer();
                        showStatus(resolveStatus(getCurrentUrl(), CacheState.STOPPED));
                    } else if (state == PlaybackState.Preparing) {
                        stopProgressTimer();
                        if (playlist != null) {
                            AudioItem activeItem = playlist.getItem(this.trackIndex);
                            if (activeItem != null && activeItem.isDownloadable()) {
                                if (audioCache == null || !audioCache.isCached(activeItem.getUri())) {
                                    setStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }

                String themeName = UiHelper.getActivityTitle(this, themeId);
                String subject = "Podcast" + " (" + themeName + ")";
            }
        }
    }

    /**
     * startService is issued first, so the service receives the intent's action and extras whether
     * or not a binding exists. After that, the activity binds if it is not bound yet; if it is
     * already bound, it reloads the seek bar from the service right away.
     */
    private void startPlayerService(Intent intent) {
        startService(intent);

        if (!serviceBound ) {
            this.serviceBinding = true;
            bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        else {
            setupPlaybackUi();
        }
    }

    /**
     * Adds an entry only when no entry with that id is in the menu yet, so repeated calls for the
     * same id leave a single entry. The entry goes in group 0 with order 0.
     */
    private static void addMenuItem(ContextMenu menu, int id, int textId)
    {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, textId);
        }
    }

    /**
     * STOPPED and READY clear the status line instead of showing a label. Every other state shows
     * the text from CacheState.getLabel.
     */
    private void showStatus(CacheState status) {
        if (statusView == null) {
            statusView = (TextView) findViewById(R.id.status_text);
        }
        if (statusView != null) {
            if (status == CacheState.STOPPED || status == CacheState.READY) {
                statusView.setText("");
            }
            else {
                statusView.setText(status.getLabel(this));
            }
        }
    }

    private class PlayClickListener implements View.OnClickListener {
        public void onClick(View view) {
            playCurrentTrack(playMode);
        }
    }

    /**
     * Pauses only when the service holds this playlist and is on the shown track, so tapping pause
     * while another episode is in the service does nothing.
     */
    private class PauseClickListener implements View.OnClickListener {
        public void onClick(View view) {
            if (isCurrentTrackPlaying()) {
                pausePlayback();
            }
        }
    }

    /**
     * Needs a valid trackIndex. If the service is bound, it first hands over the playlist and
     * marks it active. Local files and live streams are played directly. Non-downloadable items
     * are ignored. Downloadable items need the cache: cached ones are played, uncached ones are
     * streamed in STREAM mode, and otherwise a download is started if canDownload allows it.
     */
    private void playCurrentTrack(PlayMode playMode) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setActive(true);
            }

            AudioItem itemToPlay = playlist.getItem(trackIndex);
            if (itemToPlay != null) {
                if (itemToPlay.isLocalFile() || itemToPlay.isLiveStream()) {
                    Intent svcIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                    svcIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
                    // PLAYER_TYPE 2 is the same value that onStart sends when binding and that
                    // AudioServiceReceiver requires before it reacts to STATE_CHANGED.
                    svcIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);

                    // Resumes from the seek bar position in milliseconds, or 0 when the seek bar
                    // is missing. The same value is also passed to audioCache.setPosition for the item
                    // URL.
                    final int seekTo = getSeekProgress();
                    svcIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
                    if (audioCache != null) {
                        audioCache.setPosition(itemToPlay.getUri(), seekTo);
                    }

                    // The status is set to PLAYING before the service is started, so the label
                    // changes immediately; later STATE_CHANGED broadcasts can replace it.
                    showStatus(CacheState.PLAYING);
                    startPlayerService(svcIntent);
                }
                else if (itemToPlay.isLiveStream() || !itemToPlay.isDownloadable()) {
                    // Not a downloadable item
                }
                else {
                    // Without a bound cache the item's cached state cannot be checked, so the user
                    // gets an error toast and nothing is started.
                    if (audioCache != null) {
                        if (audioCache.isCached(itemToPlay.getUri())) {
                            Intent svcIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);
                            svcIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
                            svcIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);

                            final int seekTo = getSeekProgress();
                            svcIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
                            audioCache.setPosition(itemToPlay.getUri(), seekTo);

                            // When the service is already streaming this item, the label stays
                            // STREAMING even though the file is now cached, because the running
                            // player is still reading the stream.
                            if (audioService != null && isCurrentItem(audioService.getCurrentItem().getUri())
                                    && audioService.isStreaming()) {
                                showStatus(CacheState.STREAMING);
                            }
                            else {
                                showStatus(CacheState.PLAYING);
                            }

                            startPlayerService(svcIntent);
                        }
                        else if (playMode == PlayMode.STREAM) {
                            Intent svcIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);
                            svcIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
                            svcIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);

                            final int seekTo = getSeekProgress();
                            svcIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
                            audioCache.setPosition(itemToPlay.getUri(), seekTo);
                            if (audioService != null && isCurrentItem(audioService.getCurrentItem().getUri())
                                    && audioService.isPlayingLocal()) {
                                showStatus(CacheState.PLAYING);
                            }
                            else {
                                showStatus(CacheState.STREAMING);
                            }

                            startPlayerService(svcIntent);
                        }
                        else if (canDownload(itemToPlay.getUri())){
                            String fromURI = itemToPlay.getUri();

                            if (fromURI != null && fromURI.length() > 0) {
                                if (StorageUtils.isExternalStorageAvailable()) {
                                    // The seek position is stored before the download starts, so
                                    // updateSeekProgress can restore it when the item is shown
                                    // again.
                                    audioCache.setPosition(itemToPlay.getUri(), getSeekProgress());
                                    // The last argument is true here, as in context item 11. That
                                    // item's intent fallback sends AUTOPLAY true, whereas items 12
                                    // and the options-menu download pass false. A false return
                                    // means the download could not start, and the user gets a
                                    // toast.
                                    boolean result = audioCache.download(fromURI, false, true);
                                    if (!result) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download,
                                                Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache,
                                Toast.LENGTH_LONG).show();
                    }

                }
            }
        }
    }

    /**
     * Shows either play or pause, never both, and points the container's click listener at the
     * matching action. For example, true hides play, shows pause and makes a container tap pause
     * playback.
     */
    private void updatePlayPauseButtons(boolean displayingPause) {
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
            buttonsView.setOnClickListener(displayingPause ? pauseClickListener : playClickListener);
        }

        if (playButton != null) {
            playButton.setVisibility(displayingPause ? View.GONE : View.VISIBLE);
        }

        if (pauseButton != null) {
            pauseButton.setVisibility(displayingPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns false when no cache is bound. Otherwise it returns true for any status except
     * QUEUED, DOWNLOADING, DOWNLOADED and PLAYING, so NONE, PAUSED, ERROR or CANCELLED allow a new
     * download.
     */
    private boolean canDownload(String itemUri) {
        boolean result = false;
        if (audioCache != null) {
            CacheState status = audioCache.getStatus(itemUri);
            result = status != CacheState.QUEUED &&
                    status != CacheState.DOWNLOADING &&
                    status != CacheState.DOWNLOADED &&
                    status != CacheState.PLAYING;
        }

        return result;
    }

    /**
     * True when the service holds the same playlist, whatever track it is on. Stop and rewind use
     * this test.
     */
    private boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Decides whether a cancel entry makes sense. It is false when no cache is bound.
     */
    private boolean isQueuedOrDownloading(String itemUri) {
        boolean result = false;
        if (audioCache != null) {
            CacheState status = audioCache.getStatus(itemUri);
            result = status == CacheState.QUEUED ||
                    status == CacheState.DOWNLOADING;
        }

        return result;
    }

    /**
     * Stricter than isPlaylistPlaying: the service must also be on the shown trackIndex. It is
     * false whenever audioService is null.
     */
    private boolean isCurrentTrackPlaying() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
    }

    /**
     * Null and empty URIs never match. Because getCurrentUrl returns "" without a playlist, no
     * broadcast counts as current until a playlist is loaded.
     */
    final boolean isCurrentItem(String itemUri) {
        return itemUri != null && itemUri.length() > 0 && itemUri.equals(getCurrentUrl());
    }

    /**
     * The cache entry is marked PAUSED before the PAUSE intent goes out, so status lookups through
     * the cache show PAUSED at once. Nothing happens unless the service is on this playlist and
     * track.
     */
    final void pausePlayback() {
        if (audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                audioService.getTrackIndex() == trackIndex)) {
            if (audioCache != null) {
                audioCache.setStatus(getCurrentUrl(), CacheState.PAUSED);
            }

            Intent svcIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class);
            startService(svcIntent);
        }
    }

    final void setStatusText(String value) {
        if (statusView == null) {
            statusView = (TextView) findViewById(R.id.status_text);
        }
        if (statusView != null) {
            statusView.setText(value);
        }
    }

    /**
     * Returns the seek bar position in milliseconds, or 0 when there is no seek bar.
     */
    private int getSeekProgress() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    final void refreshStatus(String itemUri) {
        if (audioCache != null) {
            showStatus(audioCache.getStatus(itemUri));
        }
    }

    /**
     * Returns "" when there is no playlist. Callers compare incoming URIs against this value.
     */
    final String getCurrentUrl() {
        return playlist != null ? playlist.getItem(trackIndex).getUri() : "";
    }

    /**
     * Only a positive saved position moves the seek bar and the current-time label. A position of
     * 0 or less leaves both as they are.
     */
    final void updateSeekProgress(String itemUri) {
        if (audioCache != null) {
            final int progress = audioCache.getPosition(itemUri);
            if (progress > 0 && getSeekBar() != null) {
                seekBar.setProgress(progress);
                setTimeCurrent(TimeFormatter.formatMillis(progress));
            }
        }
    }

    /**
     * The "go to current" item is shown when the service plays this playlist but the playlist's
     * current index is not the shown track. invalidateOptionsMenu is called only when visibility
     * actually changes, which avoids needless menu rebuilds.
     */
    final void updateGotoMenu() {
        if (goToCurrentItem != null) {
            boolean oldVisible = goToCurrentItem.isVisible();
            boolean makeVisible = audioService != null &&
                    trackIndex != -1 &&
                    isPlaylistPlaying() &&
                    (playlist == null || playlist.getCurrentIndex() != trackIndex);
            Playlist oldPlaylist = playlist;
            AudioService svc = audioService;
            if (oldVisible != makeVisible) {
                goToCurrentItem.setVisible(makeVisible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTimeTotal(String value) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(value);
        }
    }

    /**
     * Sets the download, cancel and delete items for the current URL. Download needs a
     * downloadable, uncached item that canDownload allows. Cancel needs such an item in
     * DOWNLOADING state. Delete needs a downloadable item that is cached. The menu is invalidated
     * once, and only if some item changed.
     */
    final void updateMenuItems() {
        boolean invalidatedMenu = false;
        if (audioCache != null && playlist != null) {
            String uri = getCurrentUrl();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isDownloadable = item!= null && item.isDownloadable() && !audioCache.isCached(uri);

            if (downloadItem != null) {
                boolean oldVisible = downloadItem.isVisible();
                boolean makeVisible = isDownloadable && canDownload(uri);
                if (oldVisible != makeVisible) {
                    downloadItem.setVisible(makeVisible);
                    invalidatedMenu = true;
                }
            }
            
            if (cancelDownloadItem != null) {
                boolean oldVisible = cancelDownloadItem.isVisible();
                boolean makeVisible = isDownloadable &&
                    audioCache != null && audioCache.getStatus(uri) == CacheState.DOWNLOADING;
                if (oldVisible != makeVisible) {
                    cancelDownloadItem.setVisible(makeVisible);
                    invalidatedMenu = true;
                }
            }

            if (deleteItem != null) {
                boolean oldVisible = deleteItem.isVisible();
                boolean makeVisible = item != null && item.isDownloadable() && audioCache.isCached(getCurrentUrl());
                if (oldVisible != makeVisible) {
                    deleteItem.setVisible(makeVisible);
                    invalidatedMenu = true;
                }
            }
        }
        else {
            // With no cache or no playlist, none of the three actions can run, so any visible one
            // is hidden.
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                invalidatedMenu = true;
            }
            
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                invalidatedMenu = true;
            }

            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                invalidatedMenu = true;
            }
        }

        if (invalidatedMenu) {
            invalidateOptionsMenu();
        }
    }

    final void setTimeCurrent(String value) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(value);
        }
    }

    /**
     * Zeroes the seek bar and shows 0:00; the Stopped state and unrelated STATE_CHANGED broadcasts
     * use this.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    /**
     * Always looks the seek bar up again. If the service is prepared and on this exact track, it
     * takes the maximum, the position and the total from the service, in milliseconds, and reposts
     * the progress runnable while playing. Otherwise it restores the cached position for the shown
     * item. It then installs the seek listener and shows pause only while this track is playing.
     */
    final void setupPlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            boolean samePlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                    && audioService.getTrackIndex() == trackIndex;
            if (audioService.isPrepared() && samePlaying) {
                seekBar.setMax(audioService.getDuration());
                final int progress = audioService.getPosition();
                if (progress > 0) {
                    seekBar.setProgress(progress);
                    setTimeCurrent(TimeFormatter.formatMillis(progress));
                }
                else {
                    seekBar.setProgress(0);
                    setTimeCurrent("0:00");
                }
                // The service duration serves both as the seek bar maximum and as the input to
                // formatMillis. Zero or less shows 0:00 as the total.
                final int totalSeconds = audioService.getDuration();
                if (totalSeconds > 0) {
                    setTimeTotal(TimeFormatter.formatMillis(totalSeconds));
                }
                else {
                    setTimeTotal("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            } else {
                AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
                if (audioCache != null && item != null) {
                    final int progress = audioCache.getPosition(item.getUri());
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setTimeCurrent(TimeFormatter.formatMillis(progress));
                    }
                    else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
            }

            seekBar.setOnSeekBarChangeListener(new PodcastSeekListener(this));

            updatePlayPauseButtons(audioService.isPlaying() && samePlaying);
        }
    }

    /**
     * Switches the cache to "Podcast4372_cache.dat" before any lookup, so statuses and positions
     * come from the same file that onStop saves. It then refreshes status, seek position and menu
     * items for the shown item.
     */
    public void onAudioCacheConnected(AudioCacheService service) {
        audioCache = service;
        cacheServiceBound = true;
        if (audioCache != null) {
            audioCache.switchCache("Podcast4372_cache.dat");
            if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                    refreshStatus(item.getUri());
                    // The cached position is shown unless the service is on this very track.
                    if (audioService == null || !playlist.isSamePlaylist(audioService.getPlaylist())
                            || audioService.getTrackIndex() != trackIndex) {
                        updateSeekProgress(item.getUri());
                    }
                }
                updateMenuItems();
            }
        }
    }

    /**
     * Dropping audioCache makes later status lookups use defaults and sends cache commands as
     * intents.
     */
    public void onAudioCacheDisconnected() {
        cacheServiceBound = false;
        audioCache = null;
    }

    /**
     * Does nothing when the service is unbound or the seek bar field is null. onStop nulls both,
     * so a post that fires after onStop leaves the views untouched.
     */
    public void updateProgress() {
        if (audioService != null && seekBar != null) {
            int position = audioService.getPosition();
            seekBar.setProgress(position);
            // A position of -1 means none, and the label shows 0:00.
            setTimeCurrent(position != -1 ? TimeFormatter.formatMillis(position) : "0:00");
            // Reposts itself every second only while playing.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressRunnable, 1000);
            }
        }
    }

    /**
     * The live service state comes first: playing, then paused. Only when the service is neither
     * is the cache's status for the current URL shown. Menu items are then refreshed.
     */
    public void resetStatus() {
        if (audioService != null && audioService.isPlaying()) {
            showStatus(CacheState.PLAYING);
        } else if (audioService != null && audioService.isPaused()) {
            showStatus(CacheState.PAUSED);
        } else if (audioCache != null) {
            showStatus(audioCache.getStatus(getCurrentUrl()));
        }
        updateMenuItems();
    }

    final void startProgressTimer() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    /**
     * The timer is stopped only when the current-time view has been found, and that view is then
     * made visible.
     */
    final void stopProgressTimer() {
        if (progressTimer != null && timeCurrentView != null) {
            progressTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // ActivityHooks sees the back press before finish closes the screen.
        ActivityHooks.onBackPressed(this);

        finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case 15:
                playCurrentTrack(playMode);
                break;

            // Download and play: the direct call passes true as its last argument. When the cache
            // is not bound, a DOWNLOAD intent with AUTOPLAY true is sent instead.
            case 11:
                if (audioCache != null) {
                    audioCache.download(getCurrentUrl(),false, true);
                }
                else {
                    Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
                    startService(intent);
                }
                break;

            // Download only: the same request as item 11, but with false in the last argument and
            // AUTOPLAY false.
            case 12:
                if (audioCache != null) {
                    audioCache.download(getCurrentUrl(),false, false);
                }
                else {
                    Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;

            // Cancelling needs the bound cache. With no cache, this entry does nothing.
            case 13:
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentUrl());
                }
                break;


            // Streams regardless of the saved preference, because it passes PlayMode.STREAM
            // instead of playMode.
            case 14:
                playCurrentTrack(PlayMode.STREAM);
                break;
            case 17:
                if (isPlaylistPlaying()) {
                    Intent svcIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);
                    startService(svcIntent);
                }
                break;
            case 16:
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
                break;
            // Rewind works only while the service plays this playlist. It seeks the service to 0
            // and clears the saved position of the playlist's current item. The seek bar and label
            // are reset only when that item is also the shown track.
            case 18:
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null) {
                        AudioItem resetItem = playlist.getCurrentItem();
                        if (resetItem != null) {
                            audioCache.setPosition(resetItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isCurrentTrackPlaying()) {
                            seekBar.setProgress(0);
                            setTimeCurrent("0:00");
                        }
                    }
                }
                break;
            case 19:
                if (audioCache != null) {
                    audioCache.deleteItem(getCurrentUrl());
                }
                else {
                    Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast4372);

        TextView textView = (TextView) findViewById(R.id.status_text);
        if (textView != null) {
            try {
                // If parseColor rejects the string, the exception is swallowed and the layout's
                // own color stays.
                textView.setTextColor(ColorUtils.parseColor("#" + "bebebe"));
            }
            catch (IllegalArgumentException iax) {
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

        if (themeId == -1) {
            themeId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4372");
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, true, themeHelper.lookup(this, "gallery"));

            if (themeId >= 0) {
                UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, themeId));
            } else {
                UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
            }
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // The color is written as a literal ARGB int.
            frosting.setBackgroundColor(0x7F333333);
        }

        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast4372_PlaylistManager.getCurrentPlaylist();
                showTrack(index);
            }
        }

        ActivityHooks.onCreate(this);

        // Lets the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (audioCache != null && playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null && item.isDownloadable() && !audioCache.isCached(getCurrentUrl())) {
                    if (downloadsEnabled && canDownload(getCurrentUrl())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }

                    if (isQueuedOrDownloading(getCurrentUrl())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    String itemUri = getCurrentUrl();
                    CacheState status;
                    // status is assigned in the first comparison and reused by the later ones.
                    // Streaming is offered unless the item is already streaming, downloading,
                    // downloaded, playing or paused.
                    boolean canStream = audioCache != null &&
                            (status = audioCache.getStatus(itemUri)) != CacheState.STREAMING &&
                            status != CacheState.DOWNLOADING &&
                            status != CacheState.DOWNLOADED &&
                            status != CacheState.PLAYING &&
                            status != CacheState.PAUSED;
                    if (canStream) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }

                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else if (audioService != null) {
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }
                else {
                    // This branch runs when audioService is null. isCurrentTrackPlaying is then
                    // false, so the || short-circuits before audioService is touched and the play
                    // entry is always added.
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                }

                // Uses the cached seekBar field without a lookup. While it is null, for example
                // after onStop, no rewind entry appears.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }

                if (audioCache.isCached(getCurrentUrl())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            // Dialog id 0 builds the about dialog; other ids go to the superclass.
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

        goToCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider =
                    (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");

                    String shareText = "";
                    String activityTitle = getTitle().toString();

                    if (this.playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            String titleText = item.getTitle();
                            String artistText = item.getArtist();
                            String albumText = item.getAlbum();
                            String baseDateText = item.getDate();
                            final boolean hasArtist = artistText != null && artistText.length() > 0;
                            final boolean hasAlbum = albumText != null && albumText.length() > 0;
                            final boolean hasDate = baseDateText != null && baseDateText.length() > 0;


                            // Builds "title (artist, album, date)" and includes only the parts
                            // that are present. For example, with an artist and a date but no
                            // album, the result is the title, then the artist and the formatted
                            // date in parentheses. When only a date is present and it fails to
                            // parse, the parentheses stay empty.
                            if (hasArtist || hasAlbum || hasDate) {
                                titleText += " (";

                                if (hasArtist) {
                                    titleText += artistText;
                                    if (hasAlbum) {
                                        titleText += ", " + albumText;
                                    }
                                    if (hasDate) {
                                        Date date = DateParser.parse(baseDateText);

                                        if (date != null) {
                                            titleText += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                                    DateUtils.FORMAT_SHOW_DATE |
                                                            DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                }
                                else if (hasAlbum) {
                                    titleText += albumText;
                                    if (hasDate) {
                                        Date date = DateParser.parse(baseDateText);

                                        if (date != null) {
                                            titleText += ", " + DateUtils.formatDateTime(this, date.getTime(),
                                                    DateUtils.FORMAT_SHOW_DATE |
                                                            DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                }
                                else if (hasDate) {
                                    Date date = DateParser.parse(baseDateText);

                                    if (date != null) {
                                        titleText += DateUtils.formatDateTime(this, date.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE |
                                                        DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }

                                titleText += ")";
                            }

                            // The item URI follows the title after a space. The whole text is
                            // inserted into the listening_to string. Without a playlist, the
                            // activity title is used.
                            shareText = titleText + " ";
                            shareText += item.getUri();
                        }
                    }
                    else {
                        shareText = activityTitle;
                    }

                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            getString(R.string.listening_to, shareText));
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        }
        else {
            // Sharing is disabled, so the item is removed from the menu rather than hidden.
            menu.removeItem(R.id.share);
        }

        UiHelper.addCommonMenuItems(inflater, menu, true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        // Drawables on the album art view are cleared, and the reference is dropped, after the
        // superclass has finished destroying the activity.
        super.onDestroy();
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist alhPlaylist = Podcast4372_PlaylistManager.getCurrentPlaylist();
            if (alhPlaylist != null) {
                this.playlist = alhPlaylist;
            }
            final int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                showTrack(index);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            // Jumps to the playlist's current index. If there is none, or no playlist, a toast
            // explains why nothing changed.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int index = playlist.getCurrentIndex();
                    if (index != -1) {
                        showTrack(index);
                    } else {
                        Toast.makeText(Podcast4372_Episode.this, R.string.no_current_track,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Podcast4372_Episode.this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.stop:
                if (isPlaylistPlaying()) {
                    Intent svcIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);
                    startService(svcIntent);
                }
                break;
            case R.id.download:
                if (audioCache != null) {
                    audioCache.download(getCurrentUrl(),false, false);
                }
                else {
                    Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            case R.id.cancel_download:
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentUrl());
                }
                break;
            case R.id.rewind:
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null) {
                        AudioItem resetItem = playlist.getCurrentItem();
                        if (resetItem != null) {
                            audioCache.setPosition(resetItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isCurrentTrackPlaying()) {
                            seekBar.setProgress(0);
                            setTimeCurrent("0:00");
                        }
                    }
                }
                break;
            case R.id.delete:
                if (audioCache != null) {
                    audioCache.deleteItem(getCurrentUrl());
                }
                else {
                    Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                break;
            // Opens the preferences screen. A changed play mode is read in the next onStart.
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            default:
                // Items not handled here go to UiHelper first, and to the superclass only when
                // UiHelper declines.
                if (!UiHelper.handleMenuItem(this, item)) {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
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
        if (goToCurrentItem != null) {
            if (playlist != null && audioService != null) {
                boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                goToCurrentItem.setVisible(isPlaying && index != -1 &&
                        index != trackIndex);
            } else {
                goToCurrentItem.setVisible(false);
            }
        }

        if (!downloadsEnabled || audioCache == null || playlist == null) {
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
        else {
            String itemUri = getCurrentUrl();
            AudioItem item = playlist.getItem(trackIndex);
            boolean downloadable = item != null && item.isDownloadable() && !audioCache.isCached(itemUri);

            if (downloadItem != null) {
                downloadItem.setVisible(downloadable && canDownload(itemUri));
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(itemUri));
            }

            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isDownloadable() && audioCache.isCached(getCurrentUrl()));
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
        Object instance = super.onRetainNonConfigurationInstance();

        return instance;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back as "Track" in onCreate. -1 is saved when no track was ever shown.
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);

        if (this.playlist == null) {
            this.playlist = Podcast4372_PlaylistManager.getCurrentPlaylist();

            playlist = Podcast4372_PlaylistManager.getCurrentPlaylist();
        }

        if (this.playlist != null) {
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }
        playMode = PodcastPreferences.getDefaultPlayMode(this);

        // Binds with a START intent carrying PLAYER_TYPE 2. BIND_AUTO_CREATE creates the service
        // if it is not running yet.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent playerIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null,
                    getApplicationContext(), AudioService.class);
            playerIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
            bindService(playerIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // serviceBinding and cacheServiceBinding are raised before binding, so a second onStart
        // before the connection arrives does not bind again.
        if (!this.cacheServiceBound && !this.cacheServiceBinding) {
            this.cacheServiceBinding = true;
            Intent cacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            bindService(cacheIntent, this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Listens for the service's state, track, position, now-playing text and error broadcasts,
        // in the default category.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Listens for the downloader's completion, progress, cancellation and error broadcasts.
        if (this.downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");

            filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                registerReceiver(downloaderReceiver, filter);
            }
        }

        if (this.cacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheServiceReceiver = new AudioCacheServiceReceiver();
            if (cacheServiceReceiver != null) {
                registerReceiver(cacheServiceReceiver, filter);
            }
        }

        setupPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (audioCache != null) {
            audioCache.saveCache("Podcast4372_cache.dat");
        }
        else {
            Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null,
                                getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4372_cache.dat");
            startService(intent);
        }

        if (serviceBound) {
            unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
            this.audioService = null;
        }

        if (cacheServiceBound) {
            unbindService(this.cacheServiceConnection);
            this.cacheServiceBound = false;
            this.cacheServiceBinding = false;
            this.audioCache = null;
        }

        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.downloaderReceiver != null) {
            unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }

        if (this.cacheServiceReceiver != null) {
            unregisterReceiver(this.cacheServiceReceiver);
            this.cacheServiceReceiver = null;
        }

        if (this.statusView != null) {
            this.statusView = null;
        }

        // Nulling seekBar makes updateProgress stop, and forces the seek bar to be looked up again
        // after the next start.
        this.seekBar = null;

        ActivityHooks.onStop(this);
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        /**
         * Each branch reacts only when the URI extra equals getCurrentUrl, so broadcasts about
         * other episodes are ignored. STATUS_CHANGE reads its URI from the FILE extra; the other
         * branches read FROM_URI.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
                String cacheName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
                if (cacheName != null && cacheName.equals("Podcast4372_cache.dat")) {
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String itemUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
                if (itemUri != null && itemUri.length() > 0 && itemUri.equals(getCurrentUrl())) {
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // DOWNLOADED and ALREADY_IN_CACHE are handled alike. Both hide the progress bar
                // and refresh the menus, then either start playback or mark the item DOWNLOADED.
                String itemUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
                if (itemUri != null && itemUri.length() > 0 && itemUri.equals(getCurrentUrl())) {
                    if (downloadProgress == null) {
                        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                    }
                    if (downloadProgress != null) {
                        downloadProgress.setVisibility(View.GONE);
                    }
                    updateMenuItems();

                    // With autoplay the item is marked PLAYING in the cache, together with the
                    // service position when bound. A position of -1 means no service, or a service
                    // on another track. This PLAY intent carries no SEEK_TO extra.
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                    if (autoPlay) {
                        Intent svcIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null,
                                Podcast4372_Episode.this.getApplicationContext(), AudioService.class);

                        showStatus(CacheState.PLAYING);

                        if (itemUri != null && audioCache != null && playlist != null) {
                            int progress = audioService != null && itemUri.equals(audioService.getPlayingUri()) ? audioService.getPosition() : -1;
                            if (progress != -1) {
                                audioCache.setPositionAndStatus(itemUri, progress, CacheState.PLAYING);
                            }
                            else {
                                audioCache.setStatus(itemUri, CacheState.PLAYING);
                            }
                        }

                        // Plays the shown trackIndex with the same player type as other PLAY
                        // intents. startPlayerService binds if needed.
                        svcIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
                        svcIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                        startPlayerService(svcIntent);
                    } else {
                        // Without autoplay the item is shown and stored as DOWNLOADED. If the
                        // service is on this URI, its position is stored too; for example, a
                        // service at 60000 ms on this item saves 60000 with the new state.
                        showStatus(CacheState.DOWNLOADED);

                        if (itemUri != null && audioCache != null && playlist != null) {
                            int progress = audioService != null && itemUri.equals(audioService.getPlayingUri()) ? audioService.getPosition() : -1;
                            if (progress != -1) {
                                audioCache.setPositionAndStatus(itemUri, progress, CacheState.DOWNLOADED);
                            }
                            else {
                                audioCache.setStatus(itemUri, CacheState.DOWNLOADED);
                            }
                        }
                    }
                }
            }
            else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
                String itemUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
                // Applies only to the shown episode: the status line reads "deleted" and a toast
                // confirms the deletion.
                if (itemUri != null && itemUri.length() > 0 && itemUri.equals(getCurrentUrl())) {
                    setStatusText(context.getString(R.string.status_deleted));
                    if (handler != null) {
                        // After 4.5 s, ClearStatusRunnable replaces the "deleted" text.
                        handler.postDelayed(new ClearStatusRunnable(Podcast4372_Episode.this), 4500);
                    }
                    Toast.makeText(Podcast4372_Episode.this, context.getString(R.string.downloaded_file_deleted),
                            Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
                String itemUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
                if (itemUri != null && itemUri.length() > 0 &&
                        itemUri.equals(getCurrentUrl())) {
                    showStatus(CacheState.CANCELLED);
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
                String itemUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
                // A non-empty ERROR_MESSAGE is shown inside the error_message string. Otherwise
                // the generic ERROR label is used. The menus are refreshed either way, so download
                // can be offered again.
                if (itemUri != null && itemUri.length() > 0 && itemUri.equals(getCurrentUrl())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusText(context.getString(R.string.error_message, errorMessage));
                    }
                    else {
                        showStatus(CacheState.ERROR);
                    }
                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String itemUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
                if (itemUri != null && itemUri.length() > 0 && itemUri.equals(getCurrentUrl())) {
                    String statusValue = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
                    if (statusValue != null) {
                        // valueOf needs an exact CacheState constant name; any other string throws
                        // IllegalArgumentException out of onReceive.
                        CacheState status = CacheState.valueOf(statusValue);
                        showStatus(status);
                        updateMenuItems();
                    }
                }
            }
        }
    }

    public class FileDownloaderReceiver extends BroadcastReceiver {
        /**
         * Tracks the download of the shown episode. PROGRESS updates the status text and the
         * progress bar. CANCELLED and ERROR hide the bar and show the outcome. Each branch ends by
         * refreshing the menus.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String itemUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
                if (itemUri != null && itemUri.length() > 0 && itemUri.equals(getCurrentUrl())) {
                    long completed = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0);

                    // With a known total, both byte counts go through toProgressValue before
                    // reaching the bar. The bar stays visible while progress is below max and
                    // hides when they meet. With an unknown total of 0 or less, only the completed
                    // byte count is shown as text.
                    if (total > 0) {
                        String statusText = TimeFormatter.formatProgress(context, completed, total, context.getString(R.string.downloading_x_of_y_bytesize));
                        setStatusText(statusText);
                        int max = TimeFormatter.toProgressValue(total);
                        int progress = TimeFormatter.toProgressValue(completed);
                        
                        if (downloadProgress == null) {
                            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                        }
                        if (downloadProgress != null) {
                            downloadProgress.setMax(max);
                            downloadProgress.setProgress(progress);
                            downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        setStatusText(TimeFormatter.formatBytes(context, completed,
                                context.getString(R.string.downloading_x_bytesize)));
                    }

                    updateMenuItems();
                }
            }
            else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String itemUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
                if (itemUri != null && itemUri.length() > 0 &&
                        itemUri.equals(getCurrentUrl())) {
                    showStatus(CacheState.CANCELLED);

                    if (downloadProgress == null) {
                        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                    }

                    if (downloadProgress != null) {
                        downloadProgress.setVisibility(View.GONE);
                    }
                    updateMenuItems();
                }
            } else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action)) {
                String itemUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
                if (itemUri != null && itemUri.length() > 0 &&
                        itemUri.equals(getCurrentUrl())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        setStatusText(context.getString(R.string.error_message, errorMessage));
                    }
                    else {
                        showStatus(CacheState.ERROR);
                    }

                    if (downloadProgress == null) {
                        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
                    }

                    if (downloadProgress != null) {
                        downloadProgress.setVisibility(View.GONE);
                    }
                    updateMenuItems();
                }
            }
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * STATE_CHANGED is applied only for player type 2 and only when the playlist's current
         * index is the shown track and the current item matches; any other state change resets the
         * controls. POSITION_CHANGED and TRACK_CHANGED keep the screen on the service's position
         * and track.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
                AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");

                if (playerType == 2 && playlist != null && currentItem != null &&
                        playlist.getCurrentIndex() == trackIndex &&
                        currentItem.isSameItem(playlist.getCurrentItem()))
                {
                    // valueOf needs STATE to be an exact PlaybackState constant name. The handling
                    // below matches the state switch in showTrack.
                    PlaybackState playbackState = PlaybackState.valueOf(state);
                    updatePlayPauseButtons(playbackState == PlaybackState.Playing);
                    if (playbackState == PlaybackState.Playing) {
                        setupPlaybackUi();
                        stopProgressTimer();
                        showStatus(resolveStatus(getCurrentUrl(), CacheState.PLAYING));
                    } else if (playbackState == PlaybackState.Paused) {
                        startProgressTimer();
                        showStatus(CacheState.PAUSED);
                    } else if (playbackState == PlaybackState.Stopped) {
                        resetProgress();
                        stopProgressTimer();
                        showStatus(resolveStatus(getCurrentUrl(), CacheState.STOPPED));
                    } else if (playbackState == PlaybackState.Preparing) {
                        stopProgressTimer();
                        if (playlist != null) {
                            AudioItem activeItem = playlist.getItem(trackIndex);
                            if (activeItem != null && activeItem.isDownloadable()) {
                                if (audioCache == null || !audioCache.isCached(activeItem.getUri())) {
                                    setStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                    // Only the Playing state refreshes the go-to-current item.
                    boolean isPlaying = PlaybackState.valueOf(state) == PlaybackState.Playing;
                    if (isPlaying) {
                        updateGotoMenu();
                    }
                } else {
                    // When the service reports on another player, another track or another item,
                    // this screen shows a stopped state: zero progress, the play button and no
                    // timer.
                    resetProgress();
                    updatePlayPauseButtons(false);
                    stopProgressTimer();
                }
            }
            else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
                // The position is in milliseconds. It is also handed to audioCache.setPosition so the
                // cache holds the latest position for the URL.
                String itemUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
                if (isCurrentItem(itemUri)) {
                    final int progress = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        seekBar.setProgress(progress);
                        setTimeCurrent(TimeFormatter.formatMillis(progress));
                    }

                    if (audioCache != null) {
                        audioCache.setPosition(itemUri, progress);
                    }
                }
            }
            else if ("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action)) {
                // A missing extra yields -1, which is passed to showTrack whenever trackIndex is
                // not already -1. A valid new index moves the screen to the track the service
                // switched to.
                final int index = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
                if (index != trackIndex) {
                    showTrack(index);
                }
            }
            else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
                // The error label is shown only while the service is bound.
                if (audioService != null) {
                    showStatus(CacheState.ERROR);
                }
            }
        }
    }
}
