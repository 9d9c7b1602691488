/*
 * Shows one playlist item with play/pause buttons, a seek bar, status text and download menus, and
 * drives its playback and caching. onStart fetches the current playlist, loads the displayed
 * track, binds the audio and cache services and registers three broadcast receivers; onStop saves
 * the cache, unbinds and unregisters. audioService and audioCache are null while unbound, so
 * methods check them or fall back to sending intents. User actions go through startPlayback or the
 * menu handlers, the services answer by broadcast, and the receivers call back into the static
 * helpers here to update the views.
 */
package com.mivorio.dev236075.app249955;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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

public class Podcast4360_Episode extends SherlockActivity {
    /**
     * Static and only read here. While it is true, the context menu may offer download items and
     * onPrepareOptionsMenu may show the download menu items.
     */
    private static boolean cacheEnabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Cleared to null in onStop after unbinding. Uses here are guarded by a null check or by a
     * helper that performs one.
     */
    AudioService audioService;
    /**
     * Reset together with audioServiceBinding in onStop. onStart binds only when both flags are
     * false; startAndBindService binds only while this flag is false.
     */
    boolean audioServiceBound;
    private boolean audioServiceBinding;
    /**
     * Same pattern as audioService: null while unbound, and cleared with cacheServiceBound and
     * cacheServiceBinding in onStop.
     */
    AudioCacheService audioCache;
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    private Podcast4360_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast4360_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast4360_Episode$AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * Stays -1 until onCreate looks it up; a result of 0 or more selects the per-activity title.
     */
    int appId = -1;
    /**
     * Index of the displayed playlist item, or -1 for none. After onCreate restores the saved
     * "Track" value, only loadTrack changes it, and only after a successful item lookup.
     */
    int currentTrack = -1;
    Playlist playlist;
    /**
     * While false, onCreateOptionsMenu removes the share item instead of building a share intent.
     */
    private boolean shareEnabled = false;
    boolean serviceStarted;
    /**
     * Starts as STREAM and is replaced in onStart by the preference value; context item 15 plays
     * in this mode.
     */
    PlayMode playMode;
    private MenuItem gotoCurrentTrackItem;
    /**
     * Created in the constructor; the cache receiver posts its delayed status task on it.
     */
    final Handler handler;
    SeekBar seekBar;
    ProgressBar downloadProgress;
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView statusText;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private PlayClickListener8 playClickListener;
    private PauseClickListener5 pauseClickListener;
    private ServiceConnection audioServiceConnection;
    private ServiceConnection cacheServiceConnection;
    /**
     * Wraps a BlinkTarget for this activity; only startBlink and stopBlink drive it.
     */
    private RepeatingTask blinker;
    /**
     * Posted on the seek bar one second after syncPlaybackUi finds the service playing this track.
     */
    Runnable progressUpdater;

    /**
     * The listeners and service connections are created once and keep a reference to this
     * activity. unbindService must receive the same ServiceConnection instance that bindService
     * got, and these fields are never reassigned.
     */
    public Podcast4360_Episode() {
        this.playMode = PlayMode.STREAM;
        this.handler = new Handler();
        this.playClickListener = new PlayClickListener8(this);
        this.pauseClickListener = new PauseClickListener5(this);
        this.audioServiceConnection = new AudioServiceConnection7(this);
        this.cacheServiceConnection = new AudioCacheServiceConnection5(this);
        this.blinker = new RepeatingTask(new BlinkTarget(this));
        this.progressUpdater = new ProgressUpdater7(this);
    }

    /**
     * Looks the view up only while the field is null. onStop clears the field, so the first use
     * after a restart finds the view again.
     */
    final SeekBar getSeekBar() {
        if(this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }

        return this.seekBar;
    }

    /**
     * A bound cache's status is returned unless it is NONE; with the cache unbound the fallback is
     * always returned. For example, a cache reporting DOWNLOADED with fallback PLAYING gives
     * DOWNLOADED, while a cache reporting NONE gives PLAYING.
     */
    final CacheState statusOrDefault(String url, CacheState fallback) {
        CacheState state;
        if(this.audioCache != null) {
            state = this.audioCache.getStatus(url);
        } else {
            state = CacheState.NONE;
        }

        if(state == CacheState.NONE) {
            state = fallback;
        }

        return state;
    }

    /**
     * Fills the episode views from playlist item track, restores the cached status and position,
     * then mirrors the service's playback state. It does nothing, and leaves currentTrack
     * unchanged, when there is no playlist or no item at that index. Each view lookup that returns
     * null is skipped on its own, so a layout missing a view still loads.
     */
    private void loadTrack(int track) {
        if(this.playlist != null) {
            AudioItem item = this.playlist.getItem(track);
            if(item != null) {
                this.currentTrack = track;
                String title = item.getTitle();
                String description = item.getDescription();
                String dateText;
                if(item.getDate() != null && item.getDate().length() > 0) {
                    // A date DateParser can read becomes a relative span with minute resolution.
                    // An unreadable date is shown as the raw string, and an empty or missing date
                    // hides the date view.
                    Date date = DateParser.parse(item.getDate());
                    Date now = new Date();
                    if(date != null) {
                        dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 60000L, 327680).toString();
                    } else {
                        dateText = item.getDate();
                    }
                } else {
                    dateText = "";
                }

                TextView titleView = (TextView)this.findViewById(R.id.title_text);
                if(titleView != null) {
                    titleView.setText(title);
                }

                TextView trackView = (TextView)this.findViewById(R.id.track_text);
                if(this.currentTrack != -1 && this.playlist != null) {
                    // The number is shown 1-based: currentTrack 0 in a five-item playlist passes 1
                    // and 5 to the x_of_y format.
                    String trackText = this.getString(R.string.x_of_y, new Object[]{Integer.valueOf(this.currentTrack + 1), Integer.valueOf(this.playlist.size())});
                    if(trackView != null) {
                        trackView.setText(trackText);
                        trackView.setVisibility(View.VISIBLE);
                    }
                } else if(trackView != null) {
                    trackView.setVisibility(View.GONE);
                }

                TextView dateView = (TextView)this.findViewById(R.id.date_text);
                if(dateText != null && dateText.length() > 0) {
                    if(dateView != null) {
                        dateView.setText(dateText);
                        dateView.setVisibility(View.VISIBLE);
                    }
                } else if(dateView != null) {
                    dateView.setVisibility(View.GONE);
                }

                TextView descriptionView = (TextView)this.findViewById(R.id.description_text);
                if(descriptionView != null) {
                    if(description != null) {
                        descriptionView.setText(description);
                    } else {
                        descriptionView.setText(this.getString(R.string.no_description));
                    }
                }

                TextView artistHeading = (TextView)this.findViewById(R.id.artist_heading);
                View artistLine = this.findViewById(R.id.artist_line);
                TextView artistView = (TextView)this.findViewById(R.id.artist_text);
                String artist = "";
                if(artist.length() > 0) {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if(artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if(artistView != null) {
                        artistView.setText(artist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if(artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if(artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }

                // The cache status is shown first; with a bound service, the playback-state block
                // below may overwrite it. refreshStatus does nothing while the cache is unbound.
                this.refreshStatus(item.getUri());
                this.updateProgressFromCache(item.getUri());
                // The duration is in seconds and the seek bar works in milliseconds, so a
                // 90-second item gives max 90000. A duration of 0 or less leaves the total time
                // and the max as they were.
                if(item.getDuration() > 0) {
                    this.setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
                    if(this.getSeekBar() != null) {
                        this.seekBar.setMax(item.getDuration() * 1000);
                    }
                }

                this.updateGotoTrackItem();
                this.updateDownloadMenuItems();
                // Uses the same state mapping as applyPlaybackState, but the play/pause buttons
                // follow the service's isPlaying() whatever track it is on.
                if(this.audioService != null) {
                    this.updatePlayPauseButtons(this.audioService.isPlaying());
                    PlaybackState state = this.audioService.getPlaybackState();
                    if(state == PlaybackState.Playing) {
                        this.syncPlaybackUi();
                        this.startBlink();
                        this.setStatus(this.statusOrDefault(this.getCurrentUrl(), CacheState.PLAYING));
                    } else if(state == PlaybackState.Paused) {
                        this.stopBlink();
                        this.setStatus(CacheState.PAUSED);
                    } else if(state == PlaybackState.Stopped) {
                        this.resetSeekBar();
                        this.startBlink();
                        this.setStatus(this.statusOrDefault(this.getCurrentUrl(), CacheState.STOPPED));
                    } else if(state == PlaybackState.Preparing) {
                        this.startBlink();
                        if(this.playlist != null) {
                            AudioItem currentItem = this.playlist.getItem(this.currentTrack);
                            // Buffering is shown only for remote items the cache does not report
                            // as isCached.
                            if(currentItem != null && currentItem.isRemote() && (this.audioCache == null || !this.audioCache.isCached(currentItem.getUri()))) {
                                this.setStatusText(this.getString(R.string.buffering));
                            }
                        }
                    }
                }

                String podcastTitle = "Podcast (" + UiHelper.getActivityTitle(this, this.appId) + ")";
            }
        }
    }

    /**
     * Starting the service before binding keeps it running after onStop unbinds, under the usual
     * started-service rules. A new bind happens only while audioServiceBound is false; when
     * already bound, the seek bar and buttons are resynced at once.
     */
    private void startAndBindService(Intent intent) {
        this.startService(intent);
        if(!this.audioServiceBound) {
            this.audioServiceBinding = true;
            this.bindService(intent, this.audioServiceConnection, 1);
        } else {
            this.syncPlaybackUi();
        }

    }

    /**
     * Skips an id the menu already has, so an id offered by several branches is added only once.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int titleRes) {
        if(menu.findItem(itemId) == null) {
            menu.add(0, itemId, 0, titleRes);
        }

    }

    // Static entry points for the receivers and listeners, which are separate classes.
    static void showTrack(Podcast4360_Episode episode, int track) {
        episode.loadTrack(track);
    }

    /**
     * Shows the bar only while progress is below max: 40 of 100 shows it and 100 of 100 hides it.
     * 0 and 8 are View.VISIBLE and View.GONE.
     */
    static void updateDownloadProgress(Podcast4360_Episode episode, int progress, int max) {
        if(episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
        }

        if(episode.downloadProgress != null) {
            episode.downloadProgress.setMax(max);
            episode.downloadProgress.setProgress(progress);
            episode.downloadProgress.setVisibility(progress < max ? 0 : 8);
        }
    }

    static void startAudioService(Podcast4360_Episode episode, Intent intent) {
        episode.startAndBindService(intent);
    }

    /**
     * Maps a service playback state onto buttons, blinking and status. Playing resyncs the seek
     * bar and shows the cache status or PLAYING. Paused stops blinking. Stopped zeroes the seek
     * bar and shows the cache status or STOPPED, which setStatus renders as empty text. Preparing
     * shows buffering only for a remote item the cache does not report as cached. Any other state
     * changes only the buttons.
     */
    static void applyPlaybackState(Podcast4360_Episode episode, PlaybackState state) {
        episode.updatePlayPauseButtons(state == PlaybackState.Playing);
        if(state == PlaybackState.Playing) {
            episode.syncPlaybackUi();
            episode.startBlink();
            episode.setStatus(episode.statusOrDefault(episode.getCurrentUrl(), CacheState.PLAYING));
        } else if(state == PlaybackState.Paused) {
            episode.stopBlink();
            episode.setStatus(CacheState.PAUSED);
        } else if(state == PlaybackState.Stopped) {
            episode.resetSeekBar();
            episode.startBlink();
            episode.setStatus(episode.statusOrDefault(episode.getCurrentUrl(), CacheState.STOPPED));
        } else if(state == PlaybackState.Preparing) {
            episode.startBlink();
            if(episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if(item != null && item.isRemote() && (episode.audioCache == null || !episode.audioCache.isCached(item.getUri()))) {
                    episode.setStatusText(episode.getString(R.string.buffering));
                }
            }
        }
    }

    static void showStatus(Podcast4360_Episode episode, CacheState state) {
        episode.setStatus(state);
    }

    static void play(Podcast4360_Episode episode, PlayMode mode) {
        episode.startPlayback(mode);
    }

    /**
     * Does nothing unless the URL, the cache and the playlist are all present. The position is
     * read only when the service reports this same URL as playing.
     */
    static void saveStatus(Podcast4360_Episode episode, String url, CacheState state) {
        if(url != null && episode.audioCache != null && episode.playlist != null) {
            int position;
            if(episode.audioService != null && url.equals(episode.audioService.getPlayingUri())) {
                position = episode.audioService.getPosition();
            } else {
                position = -1;
            }

            // A position other than -1 from a bound service on this track is stored too; with
            // an unbound service or a service on another track only the status is stored.
            if(position != -1) {
                episode.audioCache.setPositionAndStatus(url, position, state);
            } else {
                episode.audioCache.setStatus(url, state);
            }
        }
    }

    /**
     * STOPPED and READY blank the status line; every other state shows its label. The view is
     * looked up lazily and forgotten in onStop.
     */
    private void setStatus(CacheState state) {
        if(this.statusText == null) {
            this.statusText = (TextView)this.findViewById(R.id.status_text);
        }

        if(this.statusText != null) {
            if(state != CacheState.STOPPED && state != CacheState.READY) {
                this.statusText.setText(state.getLabel(this));
            } else {
                this.statusText.setText("");
            }
        }

    }

    /**
     * Plays the displayed track, or starts a download for a remote item when not in stream mode.
     * Nothing happens unless the playlist holds a valid currentTrack. A bound service is given
     * this playlist and activated before any intent is sent. The seek bar position, in
     * milliseconds, goes out as SEEK_TO and is written to the cache.
     */
    private void startPlayback(PlayMode mode) {
        if(this.playlist != null && this.playlist.isValidIndex(this.currentTrack)) {
            if(this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.refresh();
                this.audioService.setActive(true);
            }

            AudioItem item = this.playlist.getItem(this.currentTrack);
            if(item != null) {
                Intent intent;
                int seekTo;
                // An item that is neither a local file nor an asset plays only if it is available
                // and remote; otherwise nothing happens. Local files and assets take the else
                // branch and play even with the cache unbound.
                if(!item.isLocalFile() && !item.isAsset()) {
                    if(!item.isUnavailable() && item.isRemote()) {
                        if(this.audioCache != null) {
                            // The cache reports isCached for this URL, so play through the
                            // service whatever the mode.
                            if(this.audioCache.isCached(item.getUri())) {
                                intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                                intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", this.currentTrack);
                                intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                                seekTo = this.getSeekProgress();
                                intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
                                this.audioCache.setPosition(item.getUri(), seekTo);
                                // The label is STREAMING when the service is already on this URL
                                // and streaming; otherwise it is PLAYING.
                                if(this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isStreaming()) {
                                    this.setStatus(CacheState.STREAMING);
                                } else {
                                    this.setStatus(CacheState.PLAYING);
                                }

                                this.startAndBindService(intent);
                            } else if(mode == PlayMode.STREAM) {
                                intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                                intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", this.currentTrack);
                                intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                                seekTo = this.getSeekProgress();
                                intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
                                this.audioCache.setPosition(item.getUri(), seekTo);
                                if(this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isPlayingLocal()) {
                                    this.setStatus(CacheState.PLAYING);
                                } else {
                                    this.setStatus(CacheState.STREAMING);
                                }

                                this.startAndBindService(intent);
                            } else if(this.isDownloadable(item.getUri())) {
                                String url = item.getUri();
                                if(url != null && url.length() > 0) {
                                    if(StorageUtils.isExternalStorageAvailable()) {
                                        this.audioCache.setPosition(item.getUri(), this.getSeekProgress());
                                        // A false return from download is reported by a toast.
                                        if(!this.audioCache.download(url, false, true)) {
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
                } else {
                    intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", this.currentTrack);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    seekTo = this.getSeekProgress();
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
                    if(this.audioCache != null) {
                        this.audioCache.setPosition(item.getUri(), seekTo);
                    }
                    this.setStatus(CacheState.PLAYING);
                    this.startAndBindService(intent);
                }
            }
        }

    }

    /**
     * Shows pause while playing and play otherwise, where 8 hides a button and 0 shows it. The
     * container's click goes to the listener for the shown action, so a tap on it during playback
     * pauses.
     */
    private void updatePlayPauseButtons(boolean playing) {
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.buttonsView == null) {
            this.buttonsView = this.findViewById(R.id.buttons);
        }

        if(this.buttonsView != null) {
            View buttons = this.buttonsView;
            View.OnClickListener listener;
            if(playing) {
                listener = this.pauseClickListener;
            } else {
                listener = this.playClickListener;
            }

            buttons.setOnClickListener(listener);
        }

        if(this.playButton != null) {
            ImageButton play = this.playButton;
            int playVisibility;
            if(playing) {
                playVisibility = 8;
            } else {
                playVisibility = 0;
            }

            play.setVisibility(playVisibility);
        }

        if(this.pauseButton != null) {
            ImageButton pause = this.pauseButton;
            int pauseVisibility;
            if(playing) {
                pauseVisibility = 0;
            } else {
                pauseVisibility = 8;
            }

            pause.setVisibility(pauseVisibility);
        }

    }

    /**
     * Returns false while the cache is unbound. Otherwise it returns true unless the status is
     * QUEUED, DOWNLOADING, DOWNLOADED or PLAYING; NONE, ERROR or CANCELLED, for example, allow a
     * new download.
     */
    private boolean isDownloadable(String url) {
        boolean downloadable = false;
        if(this.audioCache != null) {
            CacheState state = this.audioCache.getStatus(url);
            if(state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
                downloadable = true;
            }
        }

        return downloadable;
    }

    /**
     * True when the service is bound and holds a playlist that this one matches. It checks neither
     * the track index nor whether anything is playing.
     */
    private boolean isCurrentTrackPlaying() {
        boolean result;
        if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist())) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    private boolean isQueuedOrDownloading(String url) {
        boolean result = false;
        if(this.audioCache != null) {
            CacheState state = this.audioCache.getStatus(url);
            if(state == CacheState.QUEUED || state == CacheState.DOWNLOADING) {
                result = true;
            }
        }

        return result;
    }

    static void hideDownloadProgress(Podcast4360_Episode episode) {
        if(episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
        }

        if(episode.downloadProgress != null) {
            episode.downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Also requires the service's track index to equal currentTrack, but it still does not check
     * whether audio is playing.
     */
    private boolean isPlayingCurrentTrack() {
        boolean result;
        if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * A null or empty URL never matches, so the empty URL getCurrentUrl returns without a playlist
     * matches nothing.
     */
    final boolean isCurrentFile(String url) {
        boolean result;
        if(url != null && url.length() > 0 && url.equals(this.getCurrentUrl())) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Acts only when the service is on this playlist and track. PAUSED is written to the cache
     * first, then the PAUSE request goes out through startService rather than the binding.
     */
    final void pausePlayback() {
        if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack) {
            if(this.audioCache != null) {
                this.audioCache.setStatus(this.getCurrentUrl(), CacheState.PAUSED);
            }

            this.startService(new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class));
        }

    }

    /**
     * Writes free text and bypasses setStatus, so progress, error and buffering messages appear
     * even where the state mapping would blank the line.
     */
    final void setStatusText(String text) {
        if(this.statusText == null) {
            this.statusText = (TextView)this.findViewById(R.id.status_text);
        }

        if(this.statusText != null) {
            this.statusText.setText(text);
        }

    }

    /**
     * Returns the seek bar progress in milliseconds, or 0 when the layout has no seek bar.
     */
    private int getSeekProgress() {
        int progress;
        if(this.getSeekBar() != null) {
            progress = this.seekBar.getProgress();
        } else {
            progress = 0;
        }

        return progress;
    }

    final void refreshStatus(String url) {
        if(this.audioCache != null) {
            this.setStatus(this.audioCache.getStatus(url));
        }

    }

    /**
     * Returns the empty string when there is no playlist. Callers compare broadcast URLs with it
     * only after requiring those URLs to be non-empty.
     */
    final String getCurrentUrl() {
        String url;
        if(this.playlist != null) {
            url = this.playlist.getItem(this.currentTrack).getUri();
        } else {
            url = "";
        }

        return url;
    }

    /**
     * Only a positive stored position is applied; 0 or less leaves the seek bar and time text as
     * they are.
     */
    final void updateProgressFromCache(String url) {
        if(this.audioCache != null) {
            int position = this.audioCache.getPosition(url);
            if(position > 0 && this.getSeekBar() != null) {
                this.seekBar.setProgress(position);
                this.setCurrentTime(TimeFormatter.formatMillis(position));
            }
        }

    }

    /**
     * Hidden when the service is unbound, no track is shown, the service holds another playlist,
     * or the shown track is already the playlist's current index. For example, showing track 4 of
     * the service's playlist while its current index is 2 makes it visible. The menu is
     * invalidated only when visibility changes.
     */
    final void updateGotoTrackItem() {
        if(this.gotoCurrentTrackItem != null) {
            boolean wasVisible = this.gotoCurrentTrackItem.isVisible();
            MenuItem item = this.gotoCurrentTrackItem;
            boolean visible = true;
            if(this.audioService == null || this.currentTrack == -1 || !this.isCurrentTrackPlaying() || this.playlist != null && this.playlist.getCurrentIndex() == this.currentTrack) {
                visible = false;
            }

            if(wasVisible != visible) {
                item.setVisible(visible);
                this.invalidateOptionsMenu();
            }

            AudioService audioService = this.audioService;
            Playlist playlist = this.playlist;
        }

    }

    private void setTotalTime(String text) {
        if(this.timeTotal == null) {
            this.timeTotal = (TextView)this.findViewById(R.id.time_total);
        }

        if(this.timeTotal != null) {
            this.timeTotal.setText(text);
        }

    }

    /**
     * notCached means a remote item whose URL the cache does not report as isCached. Download
     * needs notCached plus isDownloadable. Cancel needs notCached plus DOWNLOADING. With no cache
     * or playlist, all three items are hidden.
     */
    final void updateDownloadMenuItems() {
        // Records whether any item changed, so the menu is invalidated at most once per call.
        boolean changed = false;
        if(this.audioCache != null && this.playlist != null) {
            String url = this.getCurrentUrl();
            AudioItem item = this.playlist.getItem(this.currentTrack);
            boolean notCached = false;
            if(item != null && item.isRemote() && !this.audioCache.isCached(url)) {
                notCached = true;
            }

            if(this.downloadItem != null) {
                boolean wasVisible = this.downloadItem.isVisible();
                boolean visible = notCached && this.isDownloadable(url);
                if(wasVisible != visible) {
                    this.downloadItem.setVisible(visible);
                    changed = true;
                }
            }

            if(this.cancelDownloadItem != null) {
                boolean wasVisible = this.cancelDownloadItem.isVisible();
                boolean visible;
                if(notCached && this.audioCache != null && this.audioCache.getStatus(url) == CacheState.DOWNLOADING) {
                    visible = true;
                } else {
                    visible = false;
                }

                if(wasVisible != visible) {
                    this.cancelDownloadItem.setVisible(visible);
                    changed = true;
                }
            }

            if(this.deleteItem != null) {
                boolean wasVisible = this.deleteItem.isVisible();
                boolean visible = false;
                // Delete shows only for a remote item that the cache reports as cached.
                if(item != null && item.isRemote() && this.audioCache.isCached(this.getCurrentUrl())) {
                    visible = true;
                }

                if(wasVisible != visible) {
                    this.deleteItem.setVisible(visible);
                    changed = true;
                }
            }
        } else {
            // Without the cache or a playlist, each visible item is hidden, and a change is
            // recorded only when something was visible.
            if(this.downloadItem != null && this.downloadItem.isVisible()) {
                this.downloadItem.setVisible(false);
                changed = true;
            }

            if(this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
                this.cancelDownloadItem.setVisible(false);
                changed = true;
            }

            if(this.deleteItem != null && this.deleteItem.isVisible()) {
                this.deleteItem.setVisible(false);
                changed = true;
            }
        }

        if(changed) {
            this.invalidateOptionsMenu();
        }

    }

    final void setCurrentTime(String text) {
        if(this.timeCurrent == null) {
            this.timeCurrent = (TextView)this.findViewById(R.id.time_current);
        }

        if(this.timeCurrent != null) {
            this.timeCurrent.setText(text);
        }

    }

    /**
     * Refills the seek bar field if onStop cleared it, then zeroes it and shows 0:00.
     */
    final void resetSeekBar() {
        if(this.seekBar == null) {
            this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        }

        if(this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTime("0:00");
    }

    /**
     * Brings the seek bar, times and buttons in line with the bound service, and does nothing
     * while audioService is null. The seek bar is looked up afresh on each call. If the service is
     * prepared and on this playlist and track, its duration and position are used; otherwise the
     * cache's stored position for the displayed item is used.
     */
    final void syncPlaybackUi() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if(this.seekBar != null && this.audioService != null) {
            boolean isCurrent;
            if(this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.audioService.getTrackIndex() == this.currentTrack) {
                isCurrent = true;
            } else {
                isCurrent = false;
            }

            // Prepared branch: a position of 0 or less shows 0:00, and a duration of 0 or less
            // shows 0:00 as the total.
            if(this.audioService.isPrepared() && isCurrent) {
                this.seekBar.setMax(this.audioService.getDuration());
                int position = this.audioService.getPosition();
                if(position > 0) {
                    this.seekBar.setProgress(position);
                    this.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    this.seekBar.setProgress(0);
                    this.setCurrentTime("0:00");
                }

                int duration = this.audioService.getDuration();
                if(duration > 0) {
                    this.setTotalTime(TimeFormatter.formatMillis(duration));
                } else {
                    this.setTotalTime("0:00");
                }

                if(this.audioService.isPlaying()) {
                    // While the service plays, progressUpdater is queued to run one second later
                    // on the seek bar.
                    this.seekBar.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                AudioItem item = null;
                if(this.playlist != null) {
                    item = this.playlist.getItem(this.currentTrack);
                }

                if(this.audioCache != null && item != null) {
                    int position = this.audioCache.getPosition(item.getUri());
                    if(position > 0) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTime(TimeFormatter.formatMillis(position));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                } else {
                    // With no cache or no item, the progress is zeroed but the time text is left
                    // unchanged.
                    this.seekBar.setProgress(0);
                }
            }

            // The change listener is replaced on every call, so only the newest
            // SeekBarChangeListener2 is attached.
            this.seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener2(this));
            // Pause is shown only when the service is playing this track; if it plays another
            // track, the play button stays.
            boolean playing;
            if(this.audioService.isPlaying()) {
                playing = isCurrent;
            } else {
                playing = false;
            }

            this.updatePlayPauseButtons(playing);
        }

    }

    final void stopBlink() {
        if(this.blinker != null) {
            this.blinker.stop();
        }

    }

    /**
     * Does nothing until timeCurrent has been looked up, which setCurrentTime does. A blink
     * requested before any time was set is therefore skipped.
     */
    final void startBlink() {
        if(this.blinker != null && this.timeCurrent != null) {
            this.blinker.start();
            this.timeCurrent.setVisibility(View.VISIBLE);
        }

    }

    static void showPlayButton(Podcast4360_Episode episode) {
        episode.updatePlayPauseButtons(false);
    }

    /**
     * Runs the shared back-press hook and then finishes, whether or not the hook handled anything.
     */
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        this.finish();
    }

    /**
     * Ids 11 to 19 are the ones onCreateContextMenu adds. 11 downloads and plays and 12 only
     * downloads; while the cache is unbound, both send a DOWNLOAD intent with the matching
     * AUTOPLAY extra. 13 cancels only through a bound cache. 14 forces streaming and 15 plays in
     * the preferred mode; 16 pauses, 17 stops, 18 rewinds and 19 deletes. Any other id goes to the
     * superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        Intent intent;
        switch(item.getItemId()) {
            case 11:
                if(this.audioCache != null) {
                    this.audioCache.download(this.getCurrentUrl(), false, true);
                } else {
                    intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", this.getCurrentUrl());
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
                    this.startService(intent);
                }
                break;
            case 12:
                if(this.audioCache != null) {
                    this.audioCache.download(this.getCurrentUrl(), false, false);
                } else {
                    intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", this.getCurrentUrl());
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                    this.startService(intent);
                }
                break;
            case 13:
                if(this.audioCache != null) {
                    this.audioCache.cancelDownload(this.getCurrentUrl());
                }
                break;
            case 14:
                this.startPlayback(PlayMode.STREAM);
                break;
            case 15:
                this.startPlayback(this.playMode);
                break;
            case 16:
                if(this.isPlayingCurrentTrack()) {
                    this.pausePlayback();
                }
                break;
            case 17:
                if(this.isCurrentTrackPlaying()) {
                    this.startService(new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
                }
                break;
            case 18:
                if(this.isCurrentTrackPlaying()) {
                    this.audioService.seekTo(0);
                    if(this.audioCache != null && this.playlist != null) {
                        // The position reset goes to the playlist's current item, which may not be
                        // the displayed one. The seek bar resets only when the service is on the
                        // displayed track.
                        AudioItem currentItem = this.playlist.getCurrentItem();
                        if(currentItem != null) {
                            this.audioCache.setPosition(currentItem.getUri(), 0);
                        }
                    }

                    if(this.getSeekBar() != null && this.isPlayingCurrentTrack()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                break;
            case 19:
                if(this.audioCache != null) {
                    this.audioCache.deleteItem(this.getCurrentUrl());
                } else {
                    intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", this.getCurrentUrl());
                    this.startService(intent);
                }
                break;
            default:
                handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Sets the layout, status colour, click listeners and action bar. Play, pause and their
     * container all open the same context menu. The listeners attached here are the same instances
     * that updatePlayPauseButtons later assigns to the container.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.podcast_episode_podcast4360);
        TextView statusView = (TextView)this.findViewById(R.id.status_text);
        if(statusView != null) {
            try {
                statusView.setTextColor(ColorUtils.parseColor("#bebebe"));
            } catch (IllegalArgumentException e) {
                // keep the default text colour
            }
        }

        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            this.playButton.setOnClickListener(this.playClickListener);
            this.registerForContextMenu(this.playButton);
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this.pauseClickListener);
            this.registerForContextMenu(this.pauseButton);
        }

        if(this.buttonsView == null) {
            this.buttonsView = this.findViewById(R.id.buttons);
        }

        if(this.buttonsView != null) {
            this.registerForContextMenu(this.buttonsView);
        }

        // The activity index is resolved once; a negative result keeps the generic app name as the
        // title.
        if(this.appId == -1) {
            this.appId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4360");
        }

        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            UiHelper.setupActionBar(actionBar, true, themeHelper.lookup(this, "gallery"));
            if(this.appId >= 0) {
                UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, this.appId));
            } else {
                UiHelper.setActionBarTitle(actionBar, this.getString(R.string.app_name));
            }
        }

        View frosting = this.findViewById(R.id.background_frosting);
        if(frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }

        if(savedInstanceState != null) {
            // Restores the track saved by onSaveInstanceState. The playlist field is still null in
            // a new instance here, so onStart is where that track is loaded.
            this.currentTrack = savedInstanceState.getInt("Track");
            if(this.playlist != null && this.currentTrack != -1) {
                this.loadTrack(this.currentTrack);
            }
        }

        if(this.playlist != null && this.currentTrack == -1) {
            Intent intent = this.getIntent();
            if(intent != null) {
                int track = intent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast4360_PlaylistManager.getCurrentPlaylist();
                this.loadTrack(track);
            }
        }

        ActivityHooks.onCreate(this);
        this.setVolumeControlStream(3);
    }

    /**
     * Offers only a header until both the cache and the playlist are present. Items that are
     * missing, not remote, or reported isCached by the cache get play, pause and stop. Other
     * remote items get download, cancel, stream, pause and stop.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if(menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if(this.audioCache != null && this.playlist != null) {
                AudioItem item = this.playlist.getItem(this.currentTrack);
                if(item == null || !item.isRemote() || this.audioCache.isCached(this.getCurrentUrl())) {
                    if(this.audioService != null) {
                        if(!this.isPlayingCurrentTrack() || !this.audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }

                        if(this.isPlayingCurrentTrack() && this.audioService.isPlaying()) {
                            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                        }

                        if(this.isPlayingCurrentTrack() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                        }
                    } else if(!this.isPlayingCurrentTrack() || !this.audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                } else {
                    if(cacheEnabled && this.isDownloadable(this.getCurrentUrl())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }

                    if(this.isQueuedOrDownloading(this.getCurrentUrl())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }

                    String url = this.getCurrentUrl();
                    boolean canStream;
                    if(this.audioCache != null) {
                        CacheState state = this.audioCache.getStatus(url);
                        // Stream is offered only for a status other than STREAMING, DOWNLOADING,
                        // DOWNLOADED, PLAYING or PAUSED, such as NONE, QUEUED or ERROR.
                        if(state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING && state != CacheState.PAUSED) {
                            canStream = true;
                        } else {
                            canStream = false;
                        }
                    } else {
                        canStream = false;
                    }

                    if(canStream) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }

                    if(this.isPlayingCurrentTrack() && this.audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }

                    if(this.isPlayingCurrentTrack() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                }

                // Rewind is added when the seek bar field holds a view with progress above 0.
                // After onStop clears the field, rewind stays off until the view is looked up
                // again.
                if(this.seekBar != null && this.seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }

                // Delete is offered for any URL the cache reports as cached, whether or not the
                // item is remote.
                if(this.audioCache.isCached(this.getCurrentUrl())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }

    }

    /**
     * Id 0 gives the about dialog; any other id goes to the superclass.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Inflates the options menu and keeps the goto, download, cancel and delete items for later
     * visibility updates. With sharing on, the text is the item title with any artist, album and
     * date in brackets, followed by its URI. For example, title T, artist A, album B and a
     * readable date D give "T (A, B, D) uri". Without a playlist, the activity title is shared.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        this.gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);
        if(this.shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if(provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    String shareText = "";
                    String activityTitle = this.getTitle().toString();
                    if(this.playlist != null) {
                        AudioItem item = this.playlist.getItem(this.currentTrack);
                        if(item != null) {
                            String text = item.getTitle();
                            String artist = item.getArtist();
                            String album = item.getAlbum();
                            String date = item.getDate();
                            boolean hasArtist;
                            if(artist != null && artist.length() > 0) {
                                hasArtist = true;
                            } else {
                                hasArtist = false;
                            }

                            boolean hasAlbum;
                            if(album != null && album.length() > 0) {
                                hasAlbum = true;
                            } else {
                                hasAlbum = false;
                            }

                            boolean hasDate;
                            if(date != null && date.length() > 0) {
                                hasDate = true;
                            } else {
                                hasDate = false;
                            }

                            // The bracket is added only when at least one detail exists; a title
                            // alone is shared unchanged before the URI.
                            if(hasArtist || hasAlbum || hasDate) {
                                String details = text + " (";
                                Date parsed;
                                if(hasArtist) {
                                    details = details + artist;
                                    if(hasAlbum) {
                                        details = details + ", " + album;
                                    }

                                    if(hasDate) {
                                        parsed = DateParser.parse(date);
                                        if(parsed != null) {
                                            details = details + ", " + DateUtils.formatDateTime(this, parsed.getTime(), 524304);
                                        }
                                    }
                                } else if(hasAlbum) {
                                    details = details + album;
                                    if(hasDate) {
                                        parsed = DateParser.parse(date);
                                        if(parsed != null) {
                                            details = details + ", " + DateUtils.formatDateTime(this, parsed.getTime(), 524304);
                                        }
                                    }
                                } else if(hasDate) {
                                    parsed = DateParser.parse(date);
                                    if(parsed != null) {
                                        details = details + DateUtils.formatDateTime(this, parsed.getTime(), 524304);
                                    }
                                }

                                text = details + ")";
                            }

                            shareText = text + " " + item.getUri();
                        }
                    } else {
                        shareText = activityTitle;
                    }

                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.TEXT", this.getString(R.string.listening_to, new Object[]{shareText}));
                    provider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        UiHelper.addCommonMenuItems(inflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The shared hook runs before super.onDestroy. The background image, if set, has its drawables
     * released and the reference dropped.
     */
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        if(this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * The new intent replaces the stored one so that later getIntent calls see it. The playlist is
     * replaced only when the manager returns one, and a missing or -1 TRACK_INDEX keeps the
     * displayed track.
     */
    protected void onNewIntent(Intent intent) {
        if(intent != null) {
            this.setIntent(intent);
            Playlist current = Podcast4360_PlaylistManager.getCurrentPlaylist();
            if(current != null) {
                this.playlist = current;
            }

            int track = intent.getIntExtra("TRACK_INDEX", -1);
            if(track != -1) {
                this.loadTrack(track);
            }
        }

    }

    /**
     * Options mirror the context actions. Download never autoplays and cancel needs a bound cache.
     * Goto loads the playlist's current index, and a toast reports when there is no current index
     * or no playlist.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        Intent intent;
        switch(item.getItemId()) {
            case R.id.stop:
                if(this.isCurrentTrackPlaying()) {
                    this.startService(new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
                }
                break;
            case R.id.preferences:
                this.startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.download:
                if(this.audioCache != null) {
                    this.audioCache.download(this.getCurrentUrl(), false, false);
                } else {
                    intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", this.getCurrentUrl());
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                    this.startService(intent);
                }
                break;
            case R.id.cancel_download:
                if(this.audioCache != null) {
                    this.audioCache.cancelDownload(this.getCurrentUrl());
                }
                break;
            case R.id.goto_current_track:
                if(this.playlist != null) {
                    int currentIndex = this.playlist.getCurrentIndex();
                    if(currentIndex != -1) {
                        this.loadTrack(currentIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rewind:
                if(this.isCurrentTrackPlaying()) {
                    this.audioService.seekTo(0);
                    if(this.audioCache != null && this.playlist != null) {
                        AudioItem currentItem = this.playlist.getCurrentItem();
                        if(currentItem != null) {
                            this.audioCache.setPosition(currentItem.getUri(), 0);
                        }
                    }

                    if(this.getSeekBar() != null && this.isPlayingCurrentTrack()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                break;
            case R.id.delete:
                if(this.audioCache != null) {
                    this.audioCache.deleteItem(this.getCurrentUrl());
                } else {
                    intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", this.getCurrentUrl());
                    this.startService(intent);
                }
                break;
            default:
                // An unhandled id tries UiHelper first and then the superclass; the result is
                // false only when both decline.
                if(!UiHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
                    handled = false;
                }
        }

        return handled;
    }

    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Runs before each menu display and sets every visibility outright. Goto shows when the
     * service holds this playlist and the playlist has a current index other than the displayed
     * track. Cancel shows for a QUEUED or DOWNLOADING status.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(this.gotoCurrentTrackItem != null) {
            if(this.playlist != null && this.audioService != null) {
                boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
                int currentIndex = this.playlist.getCurrentIndex();
                this.gotoCurrentTrackItem.setVisible(samePlaylist && currentIndex != -1 && currentIndex != this.currentTrack);
            } else {
                this.gotoCurrentTrackItem.setVisible(false);
            }
        }

        if(cacheEnabled && this.audioCache != null && this.playlist != null) {
            String url = this.getCurrentUrl();
            AudioItem item = this.playlist.getItem(this.currentTrack);
            boolean notCached;
            if(item != null && item.isRemote() && !this.audioCache.isCached(url)) {
                notCached = true;
            } else {
                notCached = false;
            }

            if(this.downloadItem != null) {
                this.downloadItem.setVisible(notCached && this.isDownloadable(url));
            }

            if(this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(notCached && this.isQueuedOrDownloading(url));
            }

            if(this.deleteItem != null) {
                MenuItem delete = this.deleteItem;
                boolean visible;
                if(item != null && item.isRemote()) {
                    visible = this.audioCache.isCached(this.getCurrentUrl());
                } else {
                    visible = false;
                }

                delete.setVisible(visible);
            }
        } else {
            if(this.downloadItem != null) {
                this.downloadItem.setVisible(false);
            }

            if(this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(false);
            }

            if(this.deleteItem != null) {
                this.deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
        ActivityHooks.onResume(this);
    }

    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Stores the displayed track under "Track", which onCreate reads back.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Track", this.currentTrack);
    }

    /**
     * Fetches the playlist if none is held, then reloads the displayed track or the intent's
     * TRACK_INDEX; loadTrack needs the playlist, so fetching comes first. It then reads the play
     * mode, binds both services unless already bound or binding, registers the three receivers and
     * syncs the playback UI.
     */
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        if(this.playlist == null) {
            this.playlist = Podcast4360_PlaylistManager.getCurrentPlaylist();
            Playlist current = this.playlist = Podcast4360_PlaylistManager.getCurrentPlaylist();
        }

        if(this.playlist != null) {
            if(this.currentTrack != -1) {
                this.loadTrack(this.currentTrack);
            } else {
                Intent intent = this.getIntent();
                if(intent != null) {
                    int track = intent.getIntExtra("TRACK_INDEX", -1);
                    if(track != -1) {
                        this.loadTrack(track);
                    }
                }
            }
        }

        this.playMode = PodcastPreferences.getDefaultPlayMode(this);
        // The binding flag is set before bindService, so a later onStart before onStop does not
        // bind again. This bind uses a START intent without startService; playback starts the
        // service later through startAndBindService.
        if(!this.audioServiceBound && !this.audioServiceBinding) {
            this.audioServiceBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, this.getApplicationContext(), AudioService.class);
            startIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
            this.bindService(startIntent, this.audioServiceConnection, 1);
        }

        if(!this.cacheServiceBound && !this.cacheServiceBinding) {
            this.cacheServiceBinding = true;
            Intent cacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, this.getApplicationContext(), AudioCacheService.class);
            this.bindService(cacheIntent, this.cacheServiceConnection, 1);
        }

        IntentFilter filter;
        // Each receiver is created and registered only while its field is null. onStop unregisters
        // and nulls them, so each start registers them exactly once.
        if(this.audioServiceReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Podcast4360_Episode$AudioServiceReceiver(this);
            if(this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        if(this.fileDownloaderReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.fileDownloaderReceiver = new Podcast4360_Episode$FileDownloaderReceiver(this);
            if(this.fileDownloaderReceiver != null) {
                this.registerReceiver(this.fileDownloaderReceiver, filter);
            }
        }

        if(this.audioCacheReceiver == null) {
            filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioCacheReceiver = new Podcast4360_Episode$AudioCacheServiceReceiver(this);
            if(this.audioCacheReceiver != null) {
                this.registerReceiver(this.audioCacheReceiver, filter);
            }
        }

        // Does nothing while audioService is null, which it is after onStop until the connection
        // supplies it again.
        this.syncPlaybackUi();
    }

    /**
     * Saves the cache under the same file name the cache receiver's LOADED check compares against,
     * through the bound cache or a SAVE_CACHE intent. It then unbinds both services, clearing
     * flags and references so onStart rebinds, and unregisters the receivers. The status view and
     * seek bar are cleared so the next start looks them up again.
     */
    protected void onStop() {
        super.onStop();
        if(this.audioCache != null) {
            this.audioCache.saveCache("Podcast4360_cache.dat");
        } else {
            Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4360_cache.dat");
            this.startService(intent);
        }

        if(this.audioServiceBound) {
            this.unbindService(this.audioServiceConnection);
            this.audioServiceBound = false;
            this.audioServiceBinding = false;
            this.audioService = null;
        }

        if(this.cacheServiceBound) {
            this.unbindService(this.cacheServiceConnection);
            this.cacheServiceBound = false;
            this.cacheServiceBinding = false;
            this.audioCache = null;
        }

        if(this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if(this.fileDownloaderReceiver != null) {
            this.unregisterReceiver(this.fileDownloaderReceiver);
            this.fileDownloaderReceiver = null;
        }

        if(this.audioCacheReceiver != null) {
            this.unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }

        this.statusText = null;
        this.seekBar = null;
        ActivityHooks.onStop(this);
    }
}
