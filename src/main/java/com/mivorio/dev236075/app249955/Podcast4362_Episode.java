/*
 * Shows one episode of the current podcast playlist and controls its playback, download and cache
 * entry. In onStart the activity binds to the audio service and the audio cache service, registers
 * three broadcast receivers and lets them update its views; onStop saves the cache and undoes all
 * of this. showTrack fills the views for a playlist index and sets trackIndex, which most other
 * methods read through getCurrentFileUri(). Playback and download requests go straight to the
 * bound services when they are available, or are sent as service intents when they are not. Views
 * are looked up on first use and kept in fields, and onStop clears some of those fields.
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

public class Podcast4362_Episode extends SherlockActivity {
    /**
     * Gates the download items both in the long-press menu and in onPrepareOptionsMenu.
     */
    private final static boolean downloadEnabled = true;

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
     * Action strings for start intents sent to AudioService. The cache receiver also uses PLAY to
     * autoplay a finished download.
     */
    static class ActionClass {
        static final String PLAY = "com.mivorio.dev236075.app249955.audio.action.PLAY";
        static final String PAUSE = "com.mivorio.dev236075.app249955.audio.action.PAUSE";
        static final String STOP = "com.mivorio.dev236075.app249955.audio.action.STOP";
    }

    static class PlayerType {
        /**
         * The only player type this screen sends. The audio receiver resets the UI for state
         * broadcasts that report any other type.
         */
        static final int Buffered = 2;
    }

    private static final ThemeHelper themeProvider = new ThemeHelper();

    /**
     * This class only clears these two references, in onStop, and never assigns them, so every use
     * checks for null first.
     */
    AudioService audioService;
    AudioCacheService audioCache;
    private MenuItem goToCurrentItem;

    private TextView statusText;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Shared with both download receivers, which look the bar up on first use.
     */
    ProgressBar downloadProgress;

    // Track state
    int actionBarIconId = -1;
    Playlist playlist;
    /**
     * -1 means no track is shown yet. showTrack sets this field, and onSaveInstanceState saves it
     * under "Track".
     */
    int trackIndex = -1;
    private boolean shareEnabled = false;
    private ImageView backgroundImage;
    /**
     * onStart replaces this with the user's default play mode. MENU_PLAY uses that mode, while
     * MENU_STREAM always streams.
     */
    PlayMode playMode = PlayMode.STREAM;

    // Audio service
    private ServiceConnection audioConnection = new EpisodeAudioServiceConnection4(this);
    /**
     * serviceBinding records a bind request that is still in flight. onStart binds only when
     * neither flag is set, and onStop resets both.
     */
    boolean serviceBound;
    private boolean serviceBinding;
    private Podcast4362_Episode$AudioServiceReceiver audioServiceReceiver;

    // Intent receivers
    private Podcast4362_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast4362_Episode$AudioCacheServiceReceiver cacheReceiver;

    // Cache service
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection9(this);
    boolean cacheReady;

    // Handler for posting delayed runnables
    final Handler handler = new Handler();

    // Progress updating
    private RepeatingTask progressTicker = new RepeatingTask(new EpisodeVisibilityToggler(this));
    /**
     * refreshSeekBar posts this on the seek bar 1000 ms later while the service is playing.
     */
    Runnable progressUpdater = new EpisodeProgressUpdater7(this);

    /**
     * updatePlayPauseButtons swaps these two listeners onto the buttons area depending on whether
     * the track is playing.
     */
    private EpisodeActionClickListener4 playClickListener = new EpisodeActionClickListener4(this);
    private EpisodeClickListener3 pauseClickListener = new EpisodeClickListener3(this);

    private View buttonsView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;

    /**
     * Finds the seek bar once and keeps it. onStop clears the field, so the first call after a
     * restart looks it up again.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * Falls back only when the cache reports NONE or is not bound. For example, a cached
     * DOWNLOADED with default PLAYING returns DOWNLOADED, and NONE with default STOPPED returns
     * STOPPED.
     */
    final CacheState statusOrDefault(String uri, CacheState defaultValue) {
        CacheState status = (audioCache != null) ? audioCache.getStatus(uri) : CacheState.NONE;
        return status == CacheState.NONE ? defaultValue : status;
    }

    /**
     * Shows the playlist item at index and makes it the current track, or returns with nothing
     * changed if there is no playlist or no item there. After filling the text views, it refreshes
     * the cached status, restores the saved position, sets the duration, updates the menus and, if
     * the service is bound, applies the play state the same way the audio receiver does for
     * STATE_CHANGED.
     */
    void showTrack(int index) {
        if (playlist == null)
            return;

        AudioItem item = playlist.getItem(index);
        if (item == null)
            return;

        // Update track information display
        trackIndex = index;
        String title = item.getTitle();
        String description = item.getDescription();
        String pubDate = "";

        // Update date
        if (item.getDate() != null && item.getDate().length() > 0) {
            Date then = DateParser.parse(item.getDate());
            Date now = new Date();
            if (then != null) {
                // The date is made relative to now with a resolution of one minute and abbreviated
                // units. A date string that DateParser cannot read is shown exactly as given.
                CharSequence relative = DateUtils.getRelativeTimeSpanString(then.getTime(), now.getTime(),
                        DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
                pubDate = relative.toString();
            } else
                pubDate = item.getDate();
        }

        TextView titleText = (TextView) findViewById(R.id.title_text);
        if (titleText != null)
            titleText.setText(title);

        TextView trackText = (TextView) findViewById(R.id.track_text);
        if (trackIndex != -1 && playlist != null) {
            // x_of_y gets the 1-based position, so index 0 in a 12-item playlist is passed as 1
            // and 12.
            String trackDetails = this.getString(R.string.x_of_y, trackIndex + 1, playlist.size());
            if (trackText != null) {
                trackText.setText(trackDetails);
                trackText.setVisibility(View.VISIBLE);
            }
        } else {
            if (trackText != null) {
                trackText.setVisibility(View.GONE);
            }
        }

        // Display date, if we have one
        TextView pubDateText = (TextView) findViewById(R.id.date_text);
        if (pubDate != null && pubDate.length() > 0) {
            if (pubDateText != null) {
                pubDateText.setText(pubDate);
                pubDateText.setVisibility(View.VISIBLE);
            }
        } else {
            if (pubDateText != null)
                pubDateText.setVisibility(View.GONE);
        }

        TextView descriptionText = (TextView) findViewById(R.id.description_text);
        if (descriptionText != null) {
            if (description != null) {
                descriptionText.setText(description);

            } else {
                descriptionText.setText(getString(R.string.no_description));
            }
        }

        // Display artist/album details
        String artistLabel = "";
        if (artistLabel != null && artistLabel.length() > 0) {
            // Has artist details, then display them
            TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
            View artistLine = (View) findViewById(R.id.artist_line);
            if (artistHeading != null)
                artistHeading.setVisibility(View.VISIBLE);
            if (artistLine != null)
                artistLine.setVisibility(View.VISIBLE);
            TextView artistLabelView = (TextView) findViewById(R.id.artist_text);
            if (artistLabelView != null) {
                artistLabelView.setText(artistLabel);
                artistLabelView.setVisibility(View.VISIBLE);
            }
        } else {
            // No artist details, then hide labels
            TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
            View artistLine = (View) findViewById(R.id.artist_line);
            if (artistHeading != null)
                artistHeading.setVisibility(View.GONE);
            if (artistLine != null)
                artistLine.setVisibility(View.GONE);
            TextView artistText = (TextView) findViewById(R.id.artist_text);
            if (artistText != null) {
                artistText.setVisibility(View.GONE);
            }
        }

        // Show the cached status of the file
        refreshStatus(item.getUri());

        // Restore last-saved progress into Seekbar
        restoreProgress(item.getUri());

        // Update seekbar and duration information, if we have it
        int duration = item.getDuration();
        // A duration of 0 or less leaves the total time and the seek bar maximum unchanged.
        // Seconds are scaled to milliseconds, so 95 gives a maximum of 95000.
        if (duration > 0) {
            setTimeTotal(TimeFormatter.formatSeconds(duration));
            if (getSeekBar() != null)
                seekBar.setMax(duration * 1000); // convert to MS
        }

        // Enable GoTo option if appropriate
        updateGoToItem();
        updateMenuItems();

        // Without a bound service, the play state is left for the STATE_CHANGED broadcasts to set
        // later.
        if (audioService != null) {
            updatePlayPauseButtons(audioService.isPlaying());
            PlaybackState state = audioService.getPlaybackState();
            if (state == PlaybackState.Playing) {
                // If playing, then start ticker
                refreshSeekBar();
                startTicker();
                setStatusText(statusOrDefault(getCurrentFileUri(), CacheState.PLAYING));
            } else if (state == PlaybackState.Paused) {
                // Paused, then update UI appropriately
                stopTicker();
                setStatusText(CacheState.PAUSED);
            } else if (state == PlaybackState.Stopped) {
                // Stopped, the update
                resetProgress();
                startTicker();
                setStatusText(statusOrDefault(getCurrentFileUri(), CacheState.STOPPED));
            } else if (state == PlaybackState.Preparing) {
                // Initializing
                startTicker();
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null && currentItem.isDownloadable() && (audioCache == null || !audioCache.isCached(currentItem.getUri()))) {
                        setStatusMessage(getString(R.string.buffering));
                    }
                }
            }
        }

        String currentParams = "Podcast (" + UiHelper.getActivityTitle(this, actionBarIconId) + ")";
    }

    /**
     * Starts the service with the intent, then binds to it on first use. When the activity is
     * already bound, the method only syncs the seek bar with the service.
     */
    void startAudioService(Intent play) {
        startService(play);
        if (!serviceBound) {
            serviceBinding = true;
            bindService(play, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            refreshSeekBar();
        }
    }

    /**
     * STOPPED and READY show an empty label; every other state shows its own label.
     */
    void setStatusText(CacheState status) {
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            boolean noStatus = (status == CacheState.STOPPED || status == CacheState.READY);
            if (noStatus)
                statusText.setText("");
            else
                statusText.setText(status.getLabel(this));
        }
    }

    /**
     * Plays, streams or downloads the shown track depending on where the item lives and what the
     * cache holds. Nothing happens unless trackIndex is valid for the playlist. A bound service is
     * first given this playlist and made active. Each playback branch stores the seek bar position
     * in the cache before starting, so playback begins where the bar stands.
     */
    void startPlayback(PlayMode mode) {
        // Play button pressed
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setActive(true);
            }

            AudioItem item = playlist.getItem(trackIndex);
            if (item == null)
                return;

            // Local files and assets do not use the cache, so they play from the seek position
            // whether or not a cache is bound.
            if (item.isLocalFile() || item.isAsset()) {
                // Playing local file or on-demand file
                Intent play = new Intent(ActionClass.PLAY, null, getApplicationContext(), AudioService.class);
                play.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
                play.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", PlayerType.Buffered);
                int seekPos = getSeekProgress();
                play.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPos);
                if (audioCache != null)
                    audioCache.setPosition(item.getUri(), seekPos);
                setStatusText(CacheState.PLAYING);
                startAudioService(play);
            } else if (item.isExternal() || !item.isDownloadable()) {
                // Playing in 3rd party application
            } else if (audioCache != null) {
                // Remote file, must download and/or stream
                if (audioCache.isCached(item.getUri())) {
                    // Queue for playback
                    Intent play = new Intent(ActionClass.PLAY, null, getApplicationContext(), AudioService.class);
                    // A file already in the cache is played through the same PLAY intent as a
                    // local file.
                    play.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
                    play.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", PlayerType.Buffered);
                    int seekPos = getSeekProgress();
                    play.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPos);
                    audioCache.setPosition(item.getUri(), seekPos);
                    // The STREAMING label is kept when the service is already streaming this same
                    // file; otherwise the cached copy is reported as PLAYING.
                    if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
                        setStatusText(CacheState.STREAMING);
                    else
                        setStatusText(CacheState.PLAYING);
                    startAudioService(play);
                } else if (mode == PlayMode.STREAM) {
                    // Streaming
                    Intent play = new Intent(ActionClass.PLAY, null, getApplicationContext(), AudioService.class);
                    play.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
                    play.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", PlayerType.Buffered);
                    int seekPos = getSeekProgress();
                    play.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPos);
                    audioCache.setPosition(item.getUri(), seekPos);
                    // When the service is already playing this file from a local copy, the label
                    // says PLAYING instead of STREAMING.
                    if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal())
                        setStatusText(CacheState.PLAYING);
                    else
                        setStatusText(CacheState.STREAMING);
                    startAudioService(play);
                } else {
                    // Download
                    if (canDownload(item.getUri())) {
                        // This branch is reached only when the file is uncached, the mode is not
                        // STREAM and canDownload accepts its status.
                        String uri = item.getUri();
                        if (uri == null || uri.length() == 0)
                            return; // invalid uri for download
                        // Downloading needs external storage. The seek position is stored before
                        // the download starts, so later playback resumes there.
                        if (StorageUtils.isExternalStorageAvailable()) {
                            audioCache.setPosition(item.getUri(), getSeekProgress());
                            boolean result = audioCache.download(uri, false, true);
                            // A false result means the cache could not start the download, and the
                            // user is told so with a toast.
                            if (!result)
                                Toast.makeText(this, R.string.error_unable_to_start_download,
                                        Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                // Have no cache
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. The whole buttons area gets the pause listener
     * while playing and the play listener otherwise.
     */
    void updatePlayPauseButtons(boolean playing) {
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (buttonsView == null)
            buttonsView = (View) findViewById(R.id.buttons);
        if (buttonsView != null)
            buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        if (playButton != null)
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true if the specified file can be downloaded.
     */
    private boolean canDownload(String uri) {
        // A file that is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING cannot be downloaded again;
        // any other state, such as NONE or CANCELLED, can. Without a bound cache the answer is
        // always false.
        if (audioCache != null) {
            CacheState status = audioCache.getStatus(uri);
            return status == CacheState.QUEUED ||
                    status == CacheState.DOWNLOADING ||
                    status == CacheState.DOWNLOADED ||
                    status == CacheState.PLAYING ? false : true;
        }
        return false;
    }

    /**
     * True when the service holds the same playlist as this screen, whatever its track index or
     * play state. isCurrentTrackActive adds the check on the track index.
     */
    private boolean isCurrentTrackPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean isQueuedOrDownloading(String uri) {
        if (audioCache == null)
            return false;
        CacheState status = audioCache.getStatus(uri);
        return status == CacheState.QUEUED || status == CacheState.DOWNLOADING;
    }

    private boolean isCurrentTrackActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.getTrackIndex() == trackIndex;
    }

    final boolean isCurrentFile(String uri) {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentFileUri());
    }

    /**
     * Does nothing unless the shown track is the service's active track. Otherwise it marks the
     * file PAUSED in the cache before asking the service to pause.
     */
    final void pausePlayback() {
        if (audioService != null && playlist != null && isCurrentTrackActive()) {
            if (audioCache != null) {
                audioCache.setStatus(getCurrentFileUri(), CacheState.PAUSED);
            }
            startService(new Intent(ActionClass.PAUSE, null, getApplicationContext(), AudioService.class));
        }
    }

    /**
     * Shows free text, unlike setStatusText, which maps a cache state to a label.
     */
    final void setStatusMessage(String status) {
        if (statusText == null)
            statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null)
            statusText.setText(status);
    }

    /**
     * Skips ids that are already in the menu, so building the menu again adds no duplicates.
     */
    private static void addMenuItem(ContextMenu menu, int id, int resourceId) {
        if (menu.findItem(id) == null)
            menu.add(0, id, 0, resourceId);
    }

    /**
     * Returns 0 when there is no seek bar, so playback then starts from the beginning.
     */
    private int getSeekProgress() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    final void refreshStatus(String uri) {
        if (audioCache != null)
            setStatusText(audioCache.getStatus(uri));
    }

    /**
     * Returns "" when there is no playlist. The receivers compare against this value only after
     * rejecting empty URIs.
     */
    final String getCurrentFileUri() {
        return (playlist != null) ? playlist.getItem(trackIndex).getUri() : "";
    }

    /**
     * Only a positive saved position is applied; a saved 0 leaves the seek bar as it is.
     */
    final void restoreProgress(String uri) {
        if (audioCache != null) {
            // Restore last-saved progress into Seekbar
            int lastSavedPosition = audioCache.getPosition(uri);
            if (lastSavedPosition > 0 && getSeekBar() != null) {
                seekBar.setProgress(lastSavedPosition);
                setTimeCurrent(TimeFormatter.formatMillis(lastSavedPosition));
            }
        }
    }

    /**
     * The go-to item is visible when the service holds this playlist but is on another entry, for
     * example the screen on track 2 while the playlist's current index is 4. The menu is
     * invalidated only when the visibility actually changes.
     */
    final void updateGoToItem() {
        // Open to currently playing item if audio is playing, or stopped
        if (goToCurrentItem != null) {
            boolean visible = goToCurrentItem.isVisible();
            boolean newVisible = (audioService != null)
                    && (trackIndex != -1)
                    && isCurrentTrackPlaying()
                    && (playlist == null || playlist.getCurrentIndex() != trackIndex);
            Playlist p = playlist;
            AudioService s = audioService;
            if (visible != newVisible) {
                goToCurrentItem.setVisible(newVisible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTimeTotal(String totalText) {
        if (timeTotal == null)
            timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null)
            timeTotal.setText(totalText);
    }

    /**
     * Recomputes the visibility of the download, cancel and delete items for the shown file, and
     * invalidates the menu once, only if an item changed. Download needs a downloadable, uncached
     * file that canDownload accepts; cancel needs the status DOWNLOADING; delete needs a
     * downloadable cached file. Without a cache or a playlist all three items are hidden.
     */
    final void updateMenuItems() {
        boolean menuUpdateRequired = false;
        if (audioCache != null && playlist != null) {
            String fileUri = getCurrentFileUri();
            AudioItem item = playlist.getItem(trackIndex);
            if (downloadItem != null) {
                boolean downloadable = item != null
                        && item.isDownloadable()
                        && !audioCache.isCached(fileUri);
                boolean visible = downloadItem.isVisible();
                boolean newVisible = downloadable && canDownload(fileUri);
                if (visible != newVisible) {
                    downloadItem.setVisible(newVisible);
                    menuUpdateRequired = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean downloadable = item != null
                        && item.isDownloadable()
                        && !audioCache.isCached(fileUri);
                boolean visible = cancelDownloadItem.isVisible();
                boolean newVisible = downloadable &&
                        (audioCache != null && audioCache.getStatus(fileUri) == CacheState.DOWNLOADING);
                if (visible != newVisible) {
                    cancelDownloadItem.setVisible(newVisible);
                    menuUpdateRequired = true;
                }
            }

            if (deleteItem != null) {
                boolean downloadable = item != null
                        && item.isDownloadable()
                        && !audioCache.isCached(fileUri);
                boolean visible = deleteItem.isVisible();
                boolean newVisible = item != null && item.isDownloadable() && audioCache.isCached(getCurrentFileUri());
                if (visible != newVisible) {
                    deleteItem.setVisible(newVisible);
                    menuUpdateRequired = true;
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                menuUpdateRequired = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                menuUpdateRequired = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                menuUpdateRequired = true;
            }
        }

        // Invalidating only on change avoids rebuilding the menu for every progress broadcast that
        // calls this method.
        if (menuUpdateRequired) {
            invalidateOptionsMenu();
        }
    }

    final void setTimeCurrent(String time) {
        if (timeCurrent == null)
            timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null)
            timeCurrent.setText(time);
    }

    /**
     * Sets the progress to 0 and the label to 0:00, and leaves the maximum untouched.
     */
    final void resetProgress() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeCurrent("0:00");
    }

    /**
     * Always looks the seek bar up again. It then shows the service's live position when the
     * service is on this track and knows the duration, or the cache's saved position for the shown
     * item otherwise. Each call also installs a new change listener and sets the play and pause
     * buttons.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null && audioService != null) {
            boolean isCurrentTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                    audioService.getTrackIndex() == trackIndex;
            // A duration of 0 or less counts as unknown, so the saved position is shown instead.
            if ((audioService.getDuration() > 0) && isCurrentTrack) {
                // Update seekbar with duration
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setTimeCurrent(TimeFormatter.formatMillis(position));
                } else {
                    seekBar.setProgress(0);
                    setTimeCurrent("0:00");
                }

                int totalTime = audioService.getDuration();
                if (totalTime > 0) {
                    setTimeTotal(TimeFormatter.formatMillis(totalTime));
                } else
                    setTimeTotal("0:00");

                if (audioService.isPlaying()) {
                    // Set update
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                // Not playing current track
                AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
                // Off the active track, the bar shows the saved position for the shown item, or 0
                // if there is none.
                if (audioCache != null && item != null) {
                    // Get saved position
                    int lastSavedPosition = audioCache.getPosition(item.getUri());
                    if (lastSavedPosition > 0) {
                        seekBar.setProgress(lastSavedPosition);
                        setTimeCurrent(TimeFormatter.formatMillis(lastSavedPosition));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                } else {
                    // No cache or no item
                    seekBar.setProgress(0);
                }
            }
            seekBar.setOnSeekBarChangeListener(new SeekBarListener5(this));
            // The pause button appears only while the service is playing and is on this track.
            updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Download and delete go straight to the cache service when it is bound. Otherwise they
        // are sent as service intents that carry the URI and, for downloads, the autoplay flag,
        // which the cache receiver later reads to start playback.
        switch (item.getItemId()) {
            case MENU_DOWNLOAD_AND_PLAY:
                if (audioCache != null)
                    audioCache.download(getCurrentFileUri(), false, true);
                else {
                    Intent download = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    download.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUri());
                    download.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
                    startService(download);
                }
                return true;
            case MENU_DOWNLOAD:
                if (audioCache != null)
                    audioCache.download(getCurrentFileUri(), false, false);
                else {
                    Intent download = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    download.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUri());
                    download.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                    startService(download);
                }
                return true;
            case MENU_CANCEL_DOWNLOAD:
                // Cancel works only with a bound cache; without one it is silently ignored.
                if (audioCache != null)
                    audioCache.cancelDownload(getCurrentFileUri());
                return true;
            case MENU_DELETE:
                if (audioCache != null)
                    audioCache.deleteItem(getCurrentFileUri());
                else {
                    Intent delete = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    delete.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUri());
                    startService(delete);
                }
                return true;
            case MENU_STREAM:
                startPlayback(PlayMode.STREAM);
                return true;
            case MENU_PLAY:
                startPlayback(playMode);
                return true;
            case MENU_STOP:
                // Stop and rewind need the service to hold this playlist, while pause needs this
                // exact track to be active.
                if (isCurrentTrackPlaying()) {
                    Intent stop = new Intent(ActionClass.STOP, null, getApplicationContext(), AudioService.class);
                    startService(stop);
                }
                return true;
            case MENU_PAUSE:
                if (isCurrentTrackActive())
                    pausePlayback();
                return true;
            case MENU_REWIND:
                if (isCurrentTrackPlaying()) {
                    // Rewinds the service and stores position 0 for the playlist's current item.
                    // The seek bar is reset only when that item is the shown track.
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null) {
                        AudioItem playingItem = playlist.getCurrentItem();
                        if (playingItem != null)
                            audioCache.setPosition(playingItem.getUri(), 0);
                    }
                    if (getSeekBar() != null) {
                        if (isCurrentTrackActive()) {
                            seekBar.setProgress(0);
                            setTimeCurrent("0:00");
                        }
                    }
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast4362);

        TextView statusView = (TextView) findViewById(R.id.status_text);
        if (statusView != null) {
            int color;
            try {
                // A parse failure leaves the view's default text color in place.
                color = ColorUtils.parseColor("#bebebe");
                statusView.setTextColor(color);
            } catch (IllegalArgumentException ex) {
                // ignore
            }
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Each button is registered for the long-press menu, so a long press offers the
            // download, stream and transport options.
            registerForContextMenu(playButton);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null)
            buttonsView = (View) findViewById(R.id.buttons);
        if (buttonsView != null)
            registerForContextMenu(buttonsView);

        // -1 means the index has not been resolved yet. A negative result after the lookup makes
        // the title fall back to the app name.
        if (actionBarIconId == -1)
            actionBarIconId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4362");
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            UiHelper.setupActionBar(ab, true, themeProvider.lookup(this, "gallery"));
            if (actionBarIconId >= 0)
                UiHelper.setActionBarTitle(ab, UiHelper.getActivityTitle(this, actionBarIconId));
            else
                UiHelper.setActionBarTitle(ab, getString(R.string.app_name));
        }
        View frost = findViewById(R.id.background_frosting);
        if (frost != null) {
            frost.setBackgroundColor(0x7f333333);
        }

        // The restored trackIndex is also shown by onStart once the playlist has been loaded.
        if (savedInstanceState != null) {
            // Get last-used track
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1)
                showTrack(trackIndex);
        }

        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast4362_PlaylistManager.getCurrentPlaylist();
                showTrack(index);
            }
        }

        ActivityHooks.onCreate(this);

        // Establish 'music' as the default stream so that volume keys control it
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the long-press menu from the shown item's cache and playback state. Only the
        // header is added when the cache is not bound or there is no playlist.
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (audioCache != null && playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                boolean downloadable = item != null
                        && item.isDownloadable()
                        && !audioCache.isCached(getCurrentFileUri());
                if (downloadable) {
                    // Show download options for valid items, if the user has opted to
                    // display download menu items
                    if (downloadEnabled && canDownload(getCurrentFileUri())) {
                        addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
                    }
                    // Display option to cancel download if file is currently being downloaded
                    if (isQueuedOrDownloading(getCurrentFileUri())) {
                        addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                    }
                    // Display option to stream if not playing
                    CacheState status = audioCache != null ? audioCache.getStatus(getCurrentFileUri()) : CacheState.NONE;
                    // Streaming is offered only while the file is not already streaming,
                    // downloading, downloaded, playing or paused.
                    boolean enableStreaming = audioCache != null &&
                            status != CacheState.STREAMING &&
                                    status != CacheState.DOWNLOADING &&
                                    status != CacheState.DOWNLOADED &&
                                    status != CacheState.PLAYING &&
                                    status != CacheState.PAUSED;
                    if (enableStreaming) {
                        addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
                    }
                    // Display pause option if playing
                    if (isCurrentTrackActive() && audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                    }
                    // Display stop if playing or paused
                    if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                    }
                } else {
                    // Non-downloadable track playback
                    if (audioService != null) {
                        // Play is offered unless this track is both active and playing.
                        if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                        }
                        // Display pause option if playing
                        if (isCurrentTrackActive() && audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                        }
                        // Display stop if playing or paused
                        if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                        }
                    } else if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                        // Display play option with no audio service
                        addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                    }
                }
                // Rewind appears once the seek bar is past 0, and delete appears whenever the file
                // is cached, whether or not the item is downloadable.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
                }
                if (audioCache.isCached(getCurrentFileUri())) {
                    addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // Id 0 is the about dialog; any other id is passed to the superclass.
            case 0:
                return AboutDialog.createAboutDialog(this);
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // The items are kept in fields so that updateMenuItems and updateGoToItem can toggle them
        // later without a menu reference.
        goToCurrentItem = (MenuItem) menu.findItem(R.id.goto_current_track);
        downloadItem = (MenuItem) menu.findItem(R.id.download);
        cancelDownloadItem = (MenuItem) menu.findItem(R.id.cancel_download);
        deleteItem = (MenuItem) menu.findItem(R.id.delete);
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");

                    String share = "";
                    String appName = getTitle().toString();
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            String title = item.getTitle();
                            String artist = item.getArtist();
                            String album = item.getAlbum();
                            String date = item.getDate();
                            boolean hasArtist = (artist != null && artist.length() > 0);
                            boolean hasAlbum = (album != null && album.length() > 0);
                            boolean hasDate = (date != null && date.length() > 0);
                            // For example, title "Ep 5" with artist "Host" and album "Live"
                            // becomes "Ep 5 (Host, Live, formatted date) " followed by the URI.
                            // With only a date it becomes "Ep 5 (formatted date) ". A date that
                            // cannot be parsed is left out.
                            if (hasArtist || hasAlbum || hasDate) {
                                title += " (";
                                if (hasArtist) {
                                    title += artist;
                                    if (hasAlbum) {
                                        title += ", " + album;
                                    }
                                    if (hasDate) {
                                        Date d = DateParser.parse(date);
                                        if (d != null) {
                                            title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasAlbum) {
                                    title += album;
                                    if (hasDate) {
                                        Date d = DateParser.parse(date);
                                        if (d != null) {
                                            title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null) {
                                        title += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                title += ")";
                            }
                            title += " ";
                            share = title + item.getUri();
                        }
                    } else {
                        // Without a playlist, the activity's title is shared instead of a track.
                        share = appName;
                    }
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, share));
                    actionProvider.setShareIntent(shareIntent);
                }
            }
        } else
            menu.removeItem(R.id.share);

        UiHelper.addCommonMenuItems(inflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);

            // Retrieve latest playlist
            Playlist p = Podcast4362_PlaylistManager.getCurrentPlaylist();
            if (p != null)
                playlist = p;

            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1)
                showTrack(index);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Handle item selection
            case R.id.preferences:
                Intent prefs = new Intent(Podcast4362_Episode.this, PodcastPreferences.class);
                startActivity(prefs);
                return true;

            case R.id.download:
                // Same path as the long-press download without autoplay: the bound cache is used,
                // or an intent is sent to the cache service.
                if (audioCache != null)
                    audioCache.download(getCurrentFileUri(), false, false);
                else {
                    Intent download = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    download.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUri());
                    download.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                    startService(download);
                }
                return true;

            case R.id.cancel_download:
                if (audioCache != null)
                    audioCache.cancelDownload(getCurrentFileUri());
                return true;

            case R.id.delete:
                if (audioCache != null)
                    audioCache.deleteItem(getCurrentFileUri());
                else {
                    Intent delete = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    delete.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUri());
                    startService(delete);
                }
                return true;

            case R.id.rewind:
                if (isCurrentTrackPlaying()) {
                    audioService.seekTo(0);
                    if (audioCache != null && playlist != null) {
                        AudioItem playingItem = playlist.getCurrentItem();
                        if (playingItem != null)
                            audioCache.setPosition(playingItem.getUri(), 0);
                    }
                    if (getSeekBar() != null) {
                        if (isCurrentTrackActive()) {
                            seekBar.setProgress(0);
                            setTimeCurrent("0:00");
                        }
                    }
                }
                return true;

            case R.id.stop:
                if (isCurrentTrackPlaying()) {
                    Intent stop = new Intent(ActionClass.STOP, null, getApplicationContext(), AudioService.class);
                    startService(stop);
                }
                return true;

            case R.id.goto_current_track:
                // Jumps to the playlist's current entry. -1 means the playlist has no current
                // track, which is reported with a toast.
                if (playlist != null) {
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (currentTrackIndex != -1) {
                        showTrack(currentTrackIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;

            default:
                if (UiHelper.handleMenuItem(this, item))
                    return true;
        }
        return super.onOptionsItemSelected(item);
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
        // Go-to is visible while the service holds this playlist and the playlist's current index
        // is set and differs from the shown track.
        if (goToCurrentItem != null) {
            if (playlist != null && audioService != null) {
                boolean playing = isCurrentTrackPlaying();
                int newTrackIndex = playlist.getCurrentIndex();
                goToCurrentItem.setVisible(playing && (newTrackIndex != -1 && newTrackIndex != trackIndex));
            } else {
                goToCurrentItem.setVisible(false);
            }
        }

        if (downloadEnabled) {
            if (audioCache != null && playlist != null) {
                String fileUri = getCurrentFileUri();
                AudioItem item = playlist.getItem(trackIndex);
                boolean downloadable = item != null
                        && item.isDownloadable()
                        && !audioCache.isCached(fileUri);
                if (downloadItem != null) {
                    downloadItem.setVisible(downloadable && canDownload(fileUri));
                }
                if (cancelDownloadItem != null) {
                    // Here cancel is offered for QUEUED as well as DOWNLOADING files.
                    cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(fileUri));
                }
                if (deleteItem != null) {
                    deleteItem.setVisible(item != null && item.isDownloadable() && audioCache.isCached(getCurrentFileUri()));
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "Track" and read back in onCreate when the activity is recreated.
        outState.putInt("Track", trackIndex);
    }

    // Progress updating
    final void stopTicker() {
        if (progressTicker != null)
            progressTicker.stop();
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        finish();
    }

    final void startTicker() {
        // Needs the current-time view, which setTimeCurrent looks up on first use; until that view
        // exists the ticker is not started.
        if (progressTicker != null && timeCurrent != null) {
            // Only start ticker if we can update the time
            progressTicker.start();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        // Loads the playlist if there is none, shows the saved or requested track, reads the play
        // mode, binds both services, registers the three receivers and syncs the seek bar. onStop
        // reverses each of these steps.
        super.onStart();

        ActivityHooks.onStart(this);

        if (playlist == null) {
            // Use last-loaded playlist, if we have one
            playlist = Podcast4362_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast4362_PlaylistManager.getCurrentPlaylist();
            Playlist p = playlist;
        }
        if (playlist != null) {
            // A restored trackIndex takes precedence over the intent's TRACK_INDEX.
            if (trackIndex != -1)
                showTrack(trackIndex);
            else {
                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1)
                        showTrack(index);
                }
            }
        }

        // Get play mode preference
        playMode = PodcastPreferences.getDefaultPlayMode(this);

        // Bind to service (this will start it, if not yet loaded)
        if (!serviceBound && !serviceBinding) {
            // The flag is set before binding, so another onStart before the connection arrives
            // does not bind a second time.
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null,
                    getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", PlayerType.Buffered);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Bind to audio cache service (this will start it, if not yet loaded)
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Register for audio broadcasts
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // Each receiver is created and registered once per start. A non-null field marks it as
            // registered, and onStop unregisters it and sets the field back to null.
            audioServiceReceiver = new Podcast4362_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        // Register for file downloader broadcasts
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new Podcast4362_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null)
                registerReceiver(fileDownloaderReceiver, filter);
        }

        // Register for Audio cache broadcasts
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast4362_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null)
                registerReceiver(cacheReceiver, filter);
        }

        // Runs last. While the audio service reference is still null, it only looks up the seek
        // bar.
        refreshSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save out the audio cache
        if (audioCache != null)
            audioCache.saveCache("Podcast4362_cache.dat");
        else {
            Intent save = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null,
                    getApplicationContext(), AudioCacheService.class);
            save.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4362_cache.dat");
            startService(save);
        }

        // Unbind from service
        if (serviceBound) {
            // Both flags are cleared so the next onStart binds afresh, and the service reference
            // is set to null so nothing uses the released binding.
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
            audioService = null;
        }

        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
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

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Clearing the cached views makes setStatusText and getSeekBar look them up again after a
        // restart.
        statusText = null;
        seekBar = null;
        ActivityHooks.onStop(this);
    }
}
