/*
 * Displays one track of a podcast playlist: its title, date, description, position, play and pause
 * controls, status text and download actions. Play, pause, stop, rewind, download, cancel and
 * delete requests are forwarded to the audio and cache services. trackIndex selects the shown item
 * in playlist, and getCurrentUrl() derives from them the URL that cache lookups, menu visibility
 * and the three broadcast receivers key on. onStart loads the playlist, shows the track, binds
 * both services and registers the receivers; onStop saves the cache to a file and undoes the rest.
 * Because audioService and cacheService are null whenever unbound, most methods check them and
 * fall back to a default value or to an intent sent to the service.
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

public class Podcast4371_Episode extends SherlockActivity {

    /**
     * Gates the download entries in both the context and options menus. Being static and starting
     * true, it is shared by every instance of this screen.
     */
    private static boolean downloadsEnabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Cache service used for status, position, download and delete calls. onStop sets it to null,
     * so every use checks it first.
     */
    AudioCacheService cacheService;
    private Podcast4371_Episode$AudioCacheServiceReceiver audioCacheReceiver;
    boolean cacheReady;
    /**
     * Playlist whose item at trackIndex is shown. It is fetched from Podcast4371_PlaylistManager
     * in onStart and onNewIntent.
     */
    Playlist playlist;
    private MenuItem gotoCurrentItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * These view fields start null and are filled by findViewById on first use. onStop clears
     * statusText and seekBar, so they are looked up again afterwards.
     */
    ProgressBar downloadProgress;
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    boolean serviceBound;
    /**
     * serviceBindPending is set before each bindService call and checked by onStart, so a second
     * bind is not issued while one is outstanding. onStop clears it together with serviceBound.
     */
    private boolean serviceBindPending;
    AudioService audioService;
    private Podcast4371_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast4371_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    boolean cacheServiceBound;
    boolean cacheBound;
    private boolean cacheBindPending;
    /**
     * -1 means not looked up yet; onCreate resolves it, and a negative result makes the action bar
     * use the app name.
     */
    int titleResId = -1;
    /**
     * -1 means no track has been shown. Any other value is the playlist position that showTrack
     * last displayed, and it is saved under "Track" across recreation.
     */
    int trackIndex = -1;
    private boolean shareEnabled = false;
    /**
     * Mode used by the plain play entry of the context menu. onStart reloads it from the
     * preferences each time.
     */
    PlayMode streamMode = PlayMode.STREAM;
    /**
     * The cache receiver posts its delayed refresh here after a DELETED broadcast.
     */
    final Handler handler = new Handler();
    /**
     * setPlayPauseButtons puts pauseClickListener on the buttons view while playing and
     * playClickListener otherwise; onCreate also gives each button its own listener.
     */
    private EpisodeModeClickListener playClickListener = new EpisodeModeClickListener(this);
    private EpisodePlayClickListener pauseClickListener = new EpisodePlayClickListener(this);
    private ServiceConnection audioConnection = new EpisodePlayerConnection(this);
    private ServiceConnection cacheConnection = new EpisodeCacheConnection(this);
    /**
     * Repeating task started by startTimeBlink and stopped by stopTimeBlink.
     */
    private RepeatingTask downloadingAnimator = new RepeatingTask(new EpisodeToggleVisibilityTask(this));
    /**
     * updateSeekBar posts this on the seek bar one second ahead while the service is playing this
     * track.
     */
    Runnable positionUpdater = new EpisodeProgressUpdater(this);

    /**
     * Lazy lookup that returns null when the layout has no seek bar. Callers test the result and
     * then use the field directly.
     */
    final SeekBar getSeekBar()
    {
        if(seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Replaces NONE with the caller's default; for example, a URL with no cache entry gives
     * PLAYING when PLAYING is passed. With no cache service bound, the default is returned.
     */
    final CacheState getCacheStatus(String url, CacheState defaultState)
    {
        CacheState status;
        if(cacheService != null)
        {
            status = cacheService.getStatus(url);
        } else
        {
            status = CacheState.NONE;
        }
        // NONE never reaches the caller, so the status text always receives a meaningful state.
        return status == CacheState.NONE ? defaultState : status;
    }

    /**
     * Ignores positions for which the playlist has no item. Otherwise it makes position the shown
     * trackIndex and fills every view from that item. It then syncs the cache status, saved
     * position, menus and play state, so it is the single entry point for switching tracks.
     */
    private void showTrack(int position)
    {
        if(playlist != null)
        {
            AudioItem track = playlist.getItem(position);
            if(track != null)
            {
                trackIndex = position;
                String title = track.getTitle();
                String description = track.getDescription();
                String duration;
                // A parseable date becomes relative text with one-minute resolution against now.
                // An unparseable date is shown as is, and a missing or empty one hides the date
                // view below.
                if(track.getDate() != null && track.getDate().length() > 0)
                {
                    Date parsedDate = DateParser.parse(track.getDate());
                    Date now = new Date();
                    if(parsedDate != null)
                    {
                        duration = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), 60000L, 0x50000).toString();
                    } else
                    {
                        duration = track.getDate();
                    }
                } else
                {
                    duration = "";
                }
                // artist stays empty in this method, so the branch below hides the artist heading,
                // line and text.
                String artist = "";
                TextView titleText = (TextView)findViewById(R.id.title_text);
                if(titleText != null)
                {
                    titleText.setText(title);
                }
                TextView trackText = (TextView)findViewById(R.id.track_text);
                if(trackIndex != -1 && playlist != null)
                {
                    // The position is shown 1-based: trackIndex 0 in a playlist of 12 gives the
                    // arguments 1 and 12 for the x_of_y string.
                    String trackPosition = getString(R.string.x_of_y, new Object[] {
                        Integer.valueOf(trackIndex + 1), Integer.valueOf(playlist.size())
                    });
                    if(trackText != null)
                    {
                        trackText.setText(trackPosition);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else
                if(trackText != null)
                {
                    trackText.setVisibility(View.GONE);
                }
                TextView dateText = (TextView)findViewById(R.id.date_text);
                if(duration != null && duration.length() > 0)
                {
                    if(dateText != null)
                    {
                        dateText.setText(duration);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else
                if(dateText != null)
                {
                    dateText.setVisibility(View.GONE);
                }
                TextView descriptionText = (TextView)findViewById(R.id.description_text);
                if(descriptionText != null)
                {
                    // A null description shows the no_description text instead of leaving stale
                    // text from the previous track.
                    if(description != null)
                    {
                        descriptionText.setText(description);
                    } else
                    {
                        descriptionText.setText(getString(R.string.no_description));
                    }
                }
                TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView)findViewById(R.id.artist_text);
                if(artist.length() > 0)
                {
                    if(artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if(artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if(artistText != null)
                    {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if(artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if(artistText != null)
                    {
                        artistText.setVisibility(View.GONE);
                    }
                }
                // Cache status and saved position are applied first; the audio-service block below
                // can then overwrite both with the live state when the service is bound.
                showCacheStatus(track.getUri());
                updateCacheProgress(track.getUri());
                // Track duration is in seconds while the seek bar works in milliseconds, hence the
                // factor 1000: a 95-second track gives max 95000. A duration of 0 or less leaves
                // the total time and max unchanged.
                if(track.getDuration() > 0)
                {
                    setTotalTime(TimeFormatter.formatSeconds(track.getDuration()));
                    if(getSeekBar() != null)
                    {
                        seekBar.setMax(track.getDuration() * 1000);
                    }
                }
                updateGotoItem();
                updateDownloadItems();
                // This block follows the same state mapping as setPlaybackState, but it reads the
                // state from the bound service instead of from a broadcast.
                if(audioService != null)
                {
                    setPlayPauseButtons(audioService.isPlaying());
                    PlaybackState state = audioService.getPlaybackState();
                    if(state == PlaybackState.Playing)
                    {
                        updateSeekBar();
                        stopTimeBlink();
                        showStatus(getCacheStatus(getCurrentUrl(), CacheState.PLAYING));
                    } else
                    if(state == PlaybackState.Paused)
                    {
                        startTimeBlink();
                        showStatus(CacheState.PAUSED);
                    } else
                    if(state == PlaybackState.Stopped)
                    {
                        resetProgress();
                        stopTimeBlink();
                        showStatus(getCacheStatus(getCurrentUrl(), CacheState.STOPPED));
                    } else
                    if(state == PlaybackState.Preparing)
                    {
                        stopTimeBlink();
                        if(playlist != null)
                        {
                            AudioItem activeTrack = playlist.getItem(trackIndex);
                            // Buffering is shown only for a remote track the cache does not hold,
                            // because local or cached files need no network wait.
                            if(activeTrack != null && activeTrack.isRemote() && (cacheService == null || !cacheService.isCached(activeTrack.getUri())))
                            {
                                showStatusMessage(getString(R.string.buffering));
                            }
                        }
                    }
                }
                String appName = UiHelper.getActivityTitle(this, titleResId);
                StringBuilder sb = new StringBuilder();
                sb.append("Podcast (").append(appName).append(")");
            }
        }
    }

    /**
     * Always starts the service with the intent. It binds with the same intent only when not
     * already bound; when bound, it refreshes the seek bar at once because the service is already
     * reachable.
     */
    private void startAudioService(Intent audioIntent)
    {
        startService(audioIntent);
        if(!serviceBound)
        {
            // Marked before bindService so onStart does not bind a second time while this bind is
            // pending.
            serviceBindPending = true;
            bindService(audioIntent, audioConnection, 1);
        } else
        {
            updateSeekBar();
        }
    }

    /**
     * Skips ids the menu already holds, so an entry is added once even when several branches of
     * onCreateContextMenu ask for it.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleId)
    {
        if(menu.findItem(id) == null)
        {
            menu.add(0, id, 0, titleId);
        }
    }

    // Accessors used by the broadcast receivers.
    static void showTrackFor(Podcast4371_Episode episode, int position)
    {
        episode.showTrack(position);
    }

    /**
     * Looks up the bar lazily and sets max before progress, so the new progress is measured
     * against the new range. Visibility then switches on whether progress is still below max.
     */
    static void showDownloadProgress(Podcast4371_Episode episode, int progress, int max)
    {
        if(episode.downloadProgress == null)
        {
            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
        }
        if(episode.downloadProgress != null)
        {
            episode.downloadProgress.setMax(max);
            episode.downloadProgress.setProgress(progress);
            episode.downloadProgress.setVisibility(progress < max ? 0 : 8);
        }
    }

    static void startAudioServiceFor(Podcast4371_Episode episode, Intent audioIntent)
    {
        episode.startAudioService(audioIntent);
    }

    /**
     * Playing restarts seek-bar updates and shows the URL's cache status or PLAYING. Paused starts
     * the time blink. Stopped zeroes the position and shows the cache status or STOPPED. Preparing
     * shows buffering only for a remote, uncached track. Other states change only the buttons.
     */
    static void setPlaybackState(Podcast4371_Episode episode, PlaybackState state)
    {
        episode.setPlayPauseButtons(state == PlaybackState.Playing);
        if(state == PlaybackState.Playing)
        {
            episode.updateSeekBar();
            episode.stopTimeBlink();
            episode.showStatus(episode.getCacheStatus(episode.getCurrentUrl(), CacheState.PLAYING));
        } else
        if(state == PlaybackState.Paused)
        {
            episode.startTimeBlink();
            episode.showStatus(CacheState.PAUSED);
        } else
        if(state == PlaybackState.Stopped)
        {
            episode.resetProgress();
            episode.stopTimeBlink();
            episode.showStatus(episode.getCacheStatus(episode.getCurrentUrl(), CacheState.STOPPED));
        } else
        if(state == PlaybackState.Preparing)
        {
            episode.stopTimeBlink();
            if(episode.playlist != null)
            {
                AudioItem activeTrack = episode.playlist.getItem(episode.trackIndex);
                if(activeTrack != null && activeTrack.isRemote() && (episode.cacheService == null || !episode.cacheService.isCached(activeTrack.getUri())))
                {
                    episode.showStatusMessage(episode.getString(R.string.buffering));
                }
            }
        }
    }

    static void showStatusFor(Podcast4371_Episode episode, CacheState status)
    {
        episode.showStatus(status);
    }

    static void startPlaybackFor(Podcast4371_Episode episode, PlayMode startMode)
    {
        episode.startPlayback(startMode);
    }

    /**
     * With the audio service bound and on this track, the current playback position (ms) is stored
     * along with the status, so the cache can restore it later. Without the service, or with a
     * service on another track, or when the position is -1, only the status is stored. A null URL,
     * unbound cache or missing playlist makes this a no-op.
     */
    static void setCacheStatus(Podcast4371_Episode episode, String url, CacheState status)
    {
        if(url != null && episode.cacheService != null && episode.playlist != null)
        {
            int position;
            // The service's playing URI must equal url, so a position belonging to another file is
            // never written under this URL.
            if(episode.audioService != null && url.equals(episode.audioService.getPlayingUri()))
            {
                position = episode.audioService.getPosition();
            } else
            {
                position = -1;
            }
            if(position != -1)
            {
                episode.cacheService.setPositionAndStatus(url, position, status);
            } else
            {
                episode.cacheService.setStatus(url, status);
            }
        }
    }

    /**
     * STOPPED and READY clear the text instead of showing a label; every other state shows its
     * label from CacheState.
     */
    private void showStatus(CacheState status)
    {
        if(statusText == null)
        {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if(statusText != null)
        {
            if(status != CacheState.STOPPED && status != CacheState.READY)
            {
                statusText.setText(status.getLabel(this));
            } else
            {
                statusText.setText("");
            }
        }
    }

    /**
     * Does nothing unless trackIndex is valid in the playlist. Local files and assets play at
     * once. A remote, non-live track plays from the cache when cached, streams when startMode is
     * STREAM, and otherwise requests a download with the same arguments as the download-and-play
     * context entry. Other tracks are left as they are.
     */
    private void startPlayback(PlayMode startMode)
    {
        if(playlist != null && playlist.isValidIndex(trackIndex))
        {
            // The bound service is handed this playlist and activated before the PLAY intent,
            // because the intent's TRACK_INDEX refers into that playlist.
            if(audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setActive(true);
            }
            AudioItem track = playlist.getItem(trackIndex);
            if(track != null)
            {
                if(track.isLocalFile() || track.isAsset())
                {
                    Intent loadIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), com.mivorio.dev236075.app249955.AudioService.class);
                    loadIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
                    loadIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    // Playback resumes from wherever the seek bar sits. setPosition records that
                    // offset under the track URI so the cache side knows it too.
                    int offset = getSeekPosition();
                    loadIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", offset);
                    if(cacheService != null)
                    {
                        cacheService.setPosition(track.getUri(), offset);
                    }
                    showStatus(CacheState.PLAYING);
                    startAudioService(loadIntent);
                } else
                if(!track.isLiveStream() && track.isRemote())
                {
                    if(cacheService != null)
                    {
                        // A cached file is played through the same PLAY intent as a stream; only
                        // the status word differs.
                        if(cacheService.isCached(track.getUri()))
                        {
                            Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), com.mivorio.dev236075.app249955.AudioService.class);
                            playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
                            playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                            int offset = getSeekPosition();
                            playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", offset);
                            cacheService.setPosition(track.getUri(), offset);
                            // The status reads STREAMING only if the service already streams this
                            // very URL, and PLAYING otherwise.
                            if(audioService != null && isCurrentUrl(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
                            {
                                showStatus(CacheState.STREAMING);
                            } else
                            {
                                showStatus(CacheState.PLAYING);
                            }
                            startAudioService(playIntent);
                        } else
                        if(startMode == PlayMode.STREAM)
                        {
                            Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), com.mivorio.dev236075.app249955.AudioService.class);
                            playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
                            playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                            int offset = getSeekPosition();
                            playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", offset);
                            cacheService.setPosition(track.getUri(), offset);
                            // This is the reverse of the cached branch: PLAYING only if the
                            // service already plays this URL locally, otherwise STREAMING.
                            if(audioService != null && isCurrentUrl(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal())
                            {
                                showStatus(CacheState.PLAYING);
                            } else
                            {
                                showStatus(CacheState.STREAMING);
                            }
                            startAudioService(playIntent);
                        } else
                        if(isDownloadable(track.getUri()))
                        {
                            String from = track.getUri();
                            if(from != null && from.length() > 0)
                            {
                                if(StorageUtils.isExternalStorageAvailable())
                                {
                                    // The seek position is stored under the URL before the
                                    // download is requested.
                                    cacheService.setPosition(track.getUri(), getSeekPosition());
                                    // A false return means the cache service did not start the
                                    // download, which is reported by a toast.
                                    if(!cacheService.download(from, false, true))
                                    {
                                        Toast.makeText(this, com.mivorio.dev236075.app249955.R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                } else
                                {
                                    Toast.makeText(this, com.mivorio.dev236075.app249955.R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else
                    {
                        // A remote track cannot be played from this screen without the cache
                        // service, so the user gets an error toast instead.
                        Toast.makeText(this, com.mivorio.dev236075.app249955.R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Gives the play and pause buttons opposite visibilities according to isPlaying. It also swaps
     * the click handler on the surrounding buttons view to match, looking up all three views
     * lazily.
     */
    private void setPlayPauseButtons(boolean isPlaying)
    {
        if(playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(buttonsView == null)
        {
            buttonsView = findViewById(R.id.buttons);
        }
        if(buttonsView != null)
        {
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }
        if(playButton != null)
        {
            playButton.setVisibility(isPlaying ? 8 : 0);
        }
        if(pauseButton != null)
        {
            pauseButton.setVisibility(isPlaying ? 0 : 8);
        }
    }

    /**
     * Returns false when no cache service is bound. Otherwise it blocks only QUEUED, DOWNLOADING,
     * DOWNLOADED and PLAYING, so NONE, PAUSED, ERROR or CANCELLED allow a new download.
     */
    private boolean isDownloadable(String uri)
    {
        boolean downloadAllowed = false;
        if(cacheService != null)
        {
            CacheState status = cacheService.getStatus(uri);
            if(status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING)
            {
                downloadAllowed = true;
            }
        }
        return downloadAllowed;
    }

    /**
     * True when the bound service holds a playlist matching this one, whatever track it is on.
     */
    private boolean isPlaylistActive()
    {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * True only for QUEUED or DOWNLOADING, and false when no cache service is bound.
     */
    private boolean isDownloadPending(String uri)
    {
        boolean downloadPending = false;
        if(cacheService != null)
        {
            CacheState status = cacheService.getStatus(uri);
            if(status == CacheState.QUEUED || status == CacheState.DOWNLOADING)
            {
                downloadPending = true;
            }
        }
        return downloadPending;
    }

    static void hideDownloadProgress(Podcast4371_Episode episode)
    {
        if(episode.downloadProgress == null)
        {
            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
        }
        if(episode.downloadProgress != null)
        {
            episode.downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Stricter than isPlaylistActive: the service's track index must also equal the shown
     * trackIndex.
     */
    private boolean isCurrentTrack()
    {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
    }

    final boolean isCurrentUrl(String uri)
    {
        return uri != null && uri.length() > 0 && uri.equals(getCurrentUrl());
    }

    /**
     * Acts only when the service is on this exact track. It marks the URL PAUSED in the cache
     * before sending PAUSE, so the cache holds the new status even before the service reacts.
     */
    final void pausePlayback()
    {
        if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex)
        {
            if(cacheService != null)
            {
                cacheService.setStatus(getCurrentUrl(), CacheState.PAUSED);
            }
            Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null, getApplicationContext(), com.mivorio.dev236075.app249955.AudioService.class);
            startService(audioIntent);
        }
    }

    final void showStatusMessage(String message)
    {
        if(statusText == null)
        {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if(statusText != null)
        {
            statusText.setText(message);
        }
    }

    /**
     * Seek bar progress in milliseconds, or 0 when there is no seek bar.
     */
    private int getSeekPosition()
    {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Leaves the status text unchanged when no cache service is bound.
     */
    final void showCacheStatus(String uri)
    {
        if(cacheService != null)
        {
            showStatus(cacheService.getStatus(uri));
        }
    }

    /**
     * Returns an empty string without a playlist, and no receiver accepts an empty URI. With a
     * playlist, trackIndex must point at an existing item.
     */
    final String getCurrentUrl()
    {
        return playlist != null ? playlist.getItem(trackIndex).getUri() : "";
    }

    /**
     * A saved position of 0 or less leaves the seek bar and time untouched, so a fresh track keeps
     * whatever resetProgress last set.
     */
    final void updateCacheProgress(String uri)
    {
        if(cacheService != null)
        {
            int position = cacheService.getPosition(uri);
            if(position > 0 && getSeekBar() != null)
            {
                seekBar.setProgress(position);
                setCurrentTime(TimeFormatter.formatMillis(position));
            }
        }
    }

    /**
     * Visible when the service holds this playlist but the playlist's current index differs from
     * the shown track; for example, index 4 is current while index 2 is shown. The menu is
     * invalidated only when visibility actually changes.
     */
    final void updateGotoItem()
    {
        if(gotoCurrentItem != null)
        {
            boolean oldValue = gotoCurrentItem.isVisible();
            boolean validStart = audioService != null && trackIndex != -1 && isPlaylistActive() && (playlist == null || playlist.getCurrentIndex() != trackIndex);
            if(oldValue != validStart)
            {
                gotoCurrentItem.setVisible(validStart);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String time)
    {
        if(totalTimeText == null)
        {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }
        if(totalTimeText != null)
        {
            totalTimeText.setText(time);
        }
    }

    /**
     * Download requires a remote, uncached track whose status allows a new download. Cancel
     * requires the same plus status DOWNLOADING, and delete requires a remote, cached track.
     * Without a cache service or playlist, all three are hidden. invalidateOptionsMenu runs only
     * if a visibility changed, so frequent progress broadcasts do not rebuild the menu each time.
     */
    final void updateDownloadItems()
    {
        boolean changesMade = false;
        if(cacheService != null && playlist != null)
        {
            String uri = getCurrentUrl();
            AudioItem currentTrack = playlist.getItem(trackIndex);
            boolean validDownload = currentTrack != null && currentTrack.isRemote() && !cacheService.isCached(uri);
            if(downloadItem != null)
            {
                boolean downloadItemVisible = downloadItem.isVisible();
                boolean visible = validDownload && isDownloadable(uri);
                if(downloadItemVisible != visible)
                {
                    downloadItem.setVisible(visible);
                    changesMade = true;
                }
            }
            if(cancelDownloadItem != null)
            {
                boolean cancelDownloadVisible = cancelDownloadItem.isVisible();
                boolean visible = validDownload && cacheService.getStatus(uri) == CacheState.DOWNLOADING;
                if(cancelDownloadVisible != visible)
                {
                    cancelDownloadItem.setVisible(visible);
                    changesMade = true;
                }
            }
            if(deleteItem != null)
            {
                boolean deleteVisible = deleteItem.isVisible();
                boolean visible = currentTrack != null && currentTrack.isRemote() && cacheService.isCached(uri);
                if(deleteVisible != visible)
                {
                    deleteItem.setVisible(visible);
                    changesMade = true;
                }
            }
        } else
        {
            if(downloadItem != null && downloadItem.isVisible())
            {
                downloadItem.setVisible(false);
                changesMade = true;
            }
            if(cancelDownloadItem != null && cancelDownloadItem.isVisible())
            {
                cancelDownloadItem.setVisible(false);
                changesMade = true;
            }
            if(deleteItem != null && deleteItem.isVisible())
            {
                deleteItem.setVisible(false);
                changesMade = true;
            }
        }
        if(changesMade)
        {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String text)
    {
        if(currentTimeText == null)
        {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if(currentTimeText != null)
        {
            currentTimeText.setText(text);
        }
    }

    /**
     * Zeroes the seek bar and shows 0:00 as elapsed time. The total time is left as it is.
     */
    final void resetProgress()
    {
        if(seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if(seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Always looks the seek bar up again. When the service is prepared on this track, it shows the
     * live position and duration and, while playing, posts positionUpdater one second ahead.
     * Otherwise it shows the cache's saved position for the shown track. Either way it installs
     * the seek listener and shows pause only if the service plays this track.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null && audioService != null)
        {
            // Same test as isCurrentTrack, computed once because it is also needed for the buttons
            // at the end.
            boolean currentTrack = playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
            if(audioService.isPrepared() && currentTrack)
            {
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                if(position > 0)
                {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatMillis(position));
                } else
                {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                if(duration > 0)
                {
                    setTotalTime(TimeFormatter.formatMillis(duration));
                } else
                {
                    setTotalTime("0:00");
                }
                if(audioService.isPlaying())
                {
                    seekBar.postDelayed(positionUpdater, 1000L);
                }
            } else
            {
                // Without a playlist or cache service, the bar is zeroed but the time text is left
                // unchanged.
                AudioItem activeTrack = playlist == null ? null : playlist.getItem(trackIndex);
                if(cacheService != null && activeTrack != null)
                {
                    int savedPosition = cacheService.getPosition(activeTrack.getUri());
                    if(savedPosition > 0)
                    {
                        seekBar.setProgress(savedPosition);
                        setCurrentTime(TimeFormatter.formatMillis(savedPosition));
                    } else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else
                {
                    seekBar.setProgress(0);
                }
            }
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener(this));
            // A service playing another track still leaves this screen showing the play button.
            setPlayPauseButtons(audioService.isPlaying() && currentTrack);
        }
    }

    // Blinks the elapsed time while playback is paused.
    final void startTimeBlink()
    {
        // Does nothing if the task is null; the blink runs until stopTimeBlink stops it.
        if(downloadingAnimator != null)
        {
            downloadingAnimator.start();
        }
    }

    final void stopTimeBlink()
    {
        // Stopping requires currentTimeText to have been looked up already. The time view is then
        // set visible again once the blink stops.
        if(downloadingAnimator != null && currentTimeText != null)
        {
            downloadingAnimator.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    static void showPlayButtonFor(Podcast4371_Episode episode)
    {
        episode.setPlayPauseButtons(false);
    }

    @Override
    public void onBackPressed()
    {
        // The hooks run before finish so they still see the live activity.
        ActivityHooks.onBackPressed(this);
        finish();
    }

    /**
     * Ids 11 to 19 are the entries added by onCreateContextMenu. For 11, 12 and 19, an unbound
     * cache falls back to an intent to the cache service, with AUTOPLAY true only for 11; 13 does
     * nothing when unbound.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean flag = true;
        switch(item.getItemId())
        {
        case 11:
            if(cacheService != null)
            {
                cacheService.download(getCurrentUrl(), false, true);
            } else
            {
                Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), com.mivorio.dev236075.app249955.AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
                downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
                startService(downloadIntent);
            }
            break;

        case 12:
            if(cacheService != null)
            {
                cacheService.download(getCurrentUrl(), false, false);
            } else
            {
                Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), com.mivorio.dev236075.app249955.AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
                downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                startService(downloadIntent);
            }
            break;

        case 13:
            if(cacheService != null)
            {
                cacheService.cancelDownload(getCurrentUrl());
            }
            break;

        // 14 always streams, while 15 plays in the mode read from the preferences in onStart.
        case 14:
            startPlayback(PlayMode.STREAM);
            break;

        case 15:
            startPlayback(streamMode);
            break;

        case 16:
            if(isCurrentTrack())
            {
                pausePlayback();
            }
            break;

        case 17:
            if(isPlaylistActive())
            {
                Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), com.mivorio.dev236075.app249955.AudioService.class);
                startService(audioIntent);
            }
            break;

        // Rewind seeks the service to 0 and saves position 0 under the playlist's current item.
        // The seek bar is reset only if the shown track is the one in the service.
        case 18:
            if(isPlaylistActive())
            {
                audioService.seekTo(0);
                if(cacheService != null && playlist != null)
                {
                    AudioItem current = playlist.getCurrentItem();
                    if(current != null)
                    {
                        cacheService.setPosition(current.getUri(), 0);
                    }
                }
                if(getSeekBar() != null && isCurrentTrack())
                {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            break;

        case 19:
            if(cacheService != null)
            {
                cacheService.deleteItem(getCurrentUrl());
            } else
            {
                Intent deleteIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), com.mivorio.dev236075.app249955.AudioCacheService.class);
                deleteIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
                startService(deleteIntent);
            }
            break;

        default:
            flag = super.onContextItemSelected(item);
            break;
        }
        return flag;
    }

    /**
     * Sets up views, listeners, context menus and the action bar. The playlist checks below pass
     * only if playlist is already set; otherwise onStart loads it and shows the track.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast4371);
        TextView statusText = (TextView)findViewById(R.id.status_text);
        if(statusText != null)
        {
            try
            {
                // An unparseable colour is ignored, leaving the status text in its layout colour.
                statusText.setTextColor(ColorUtils.parseColor("#bebebe"));
            }
            catch(IllegalArgumentException illegalargumentexception) { }
        }
        if(playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null)
        {
            playButton.setOnClickListener(playClickListener);
            // Each control gets a context menu, which onCreateContextMenu fills from the current
            // cache and playback state.
            registerForContextMenu(playButton);
        }
        if(pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null)
        {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if(buttonsView == null)
        {
            buttonsView = findViewById(R.id.buttons);
        }
        if(buttonsView != null)
        {
            registerForContextMenu(buttonsView);
        }
        if(titleResId == -1)
        {
            // Resolves the activity index by name; a negative result makes the action bar show
            // app_name instead.
            titleResId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4371");
        }
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            UiHelper.setupActionBar(actionBar, true, themeHelper.lookup(this, "gallery"));
            if(titleResId >= 0)
            {
                UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, titleResId));
            } else
            {
                UiHelper.setActionBarTitle(actionBar, getString(com.mivorio.dev236075.app249955.R.string.app_name));
            }
        }
        View frostView = findViewById(R.id.background_frosting);
        if(frostView != null)
        {
            frostView.setBackgroundColor(0x7f333333);
        }
        if(savedInstanceState != null)
        {
            // Restores the index saved by onSaveInstanceState under "Track", so onStart shows the
            // same track after recreation.
            trackIndex = savedInstanceState.getInt("Track");
            if(playlist != null && trackIndex != -1)
            {
                showTrack(trackIndex);
            }
        }
        if(playlist != null && trackIndex == -1)
        {
            Intent intent = getIntent();
            if(intent != null)
            {
                // Missing TRACK_INDEX gives -1, which showTrack receives as is.
                int trackNumber = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast4371_PlaylistManager.getCurrentPlaylist();
                showTrack(trackNumber);
            }
        }
        ActivityHooks.onCreate(this);
        setVolumeControlStream(3);
    }

    /**
     * The menu is built only with both a cache service and a playlist. A local or cached track
     * gets play, pause and stop according to service state. A remote, uncached one gets download
     * entries, cancel while pending, and stream unless its status is already streaming,
     * downloading, downloaded, playing or paused. Rewind appears when the seek bar is past 0, and
     * delete when the URL is cached.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        if(menu != null)
        {
            menu.setHeaderTitle(com.mivorio.dev236075.app249955.R.string.audio_context_menu_title);
            if(cacheService != null && playlist != null)
            {
                AudioItem current = playlist.getItem(trackIndex);
                if(current == null || !current.isRemote() || cacheService.isCached(getCurrentUrl()))
                {
                    if(audioService != null)
                    {
                        if(!isCurrentTrack() || !audioService.isPlaying())
                        {
                            addMenuItem(menu, 15, com.mivorio.dev236075.app249955.R.string.audio_context_menu_play);
                        }
                        if(isCurrentTrack() && audioService.isPlaying())
                        {
                            addMenuItem(menu, 16, com.mivorio.dev236075.app249955.R.string.audio_context_menu_pause);
                        }
                        if(isCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                        {
                            addMenuItem(menu, 17, com.mivorio.dev236075.app249955.R.string.audio_context_menu_stop);
                        }
                    } else
                    if(!isCurrentTrack() || !audioService.isPlaying())
                    {
                        addMenuItem(menu, 15, com.mivorio.dev236075.app249955.R.string.audio_context_menu_play);
                    }
                } else
                {
                    // Both download entries require the static switch and a status that allows a
                    // new download.
                    if(downloadsEnabled && isDownloadable(getCurrentUrl()))
                    {
                        addMenuItem(menu, 11, com.mivorio.dev236075.app249955.R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, com.mivorio.dev236075.app249955.R.string.audio_context_menu_download);
                    }
                    if(isDownloadPending(getCurrentUrl()))
                    {
                        addMenuItem(menu, 13, com.mivorio.dev236075.app249955.R.string.audio_context_menu_cancel_download);
                    }
                    String uri = getCurrentUrl();
                    boolean showStream = false;
                    if(cacheService != null)
                    {
                        CacheState status = cacheService.getStatus(uri);
                        showStream = status != CacheState.STREAMING && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING && status != CacheState.PAUSED;
                    }
                    if(showStream)
                    {
                        addMenuItem(menu, 14, com.mivorio.dev236075.app249955.R.string.audio_context_menu_stream);
                    }
                    // isCurrentTrack checks audioService first, so isPlaying and isPaused are
                    // reached only with a bound service.
                    if(isCurrentTrack() && audioService.isPlaying())
                    {
                        addMenuItem(menu, 16, com.mivorio.dev236075.app249955.R.string.audio_context_menu_pause);
                    }
                    if(isCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
                    {
                        addMenuItem(menu, 17, com.mivorio.dev236075.app249955.R.string.audio_context_menu_stop);
                    }
                }
                if(seekBar != null && seekBar.getProgress() > 0)
                {
                    addMenuItem(menu, 18, com.mivorio.dev236075.app249955.R.string.audio_context_menu_rewind);
                }
                if(cacheService.isCached(getCurrentUrl()))
                {
                    addMenuItem(menu, 19, com.mivorio.dev236075.app249955.R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int dialogId)
    {
        Dialog dialog;
        switch(dialogId)
        {
        // Dialog id 0 is the about dialog; other ids go to the superclass.
        case 0:
            dialog = AboutDialog.createAboutDialog(this);
            break;

        default:
            dialog = super.onCreateDialog(dialogId);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(com.mivorio.dev236075.app249955.R.menu.podcast_episode_options_menu, menu);
        // The menu items are kept so that updateGotoItem, updateDownloadItems and
        // onPrepareOptionsMenu can change their visibility later.
        gotoCurrentItem = menu.findItem(com.mivorio.dev236075.app249955.R.id.goto_current_track);
        downloadItem = menu.findItem(com.mivorio.dev236075.app249955.R.id.download);
        cancelDownloadItem = menu.findItem(com.mivorio.dev236075.app249955.R.id.cancel_download);
        deleteItem = menu.findItem(com.mivorio.dev236075.app249955.R.id.delete);
        // shareEnabled starts false and is not set anywhere in this class, so the share item is
        // removed unless that changes.
        if(shareEnabled)
        {
            MenuItem shareItem = menu.findItem(com.mivorio.dev236075.app249955.R.id.share);
            if(shareItem != null)
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if(shareActionProvider != null)
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    String textToShare = "";
                    String albumText = getTitle().toString();
                    if(playlist != null)
                    {
                        AudioItem currentItem = playlist.getItem(trackIndex);
                        if(currentItem != null)
                        {
                            String title = currentItem.getTitle();
                            String artist = currentItem.getArtist();
                            String album = currentItem.getAlbum();
                            String date = currentItem.getDate();
                            boolean haveArtist = artist != null && artist.length() > 0;
                            boolean haveAlbum = album != null && album.length() > 0;
                            boolean haveDate = date != null && date.length() > 0;
                            // Share text is the title, then an optional bracket of artist, album
                            // and date joined by commas, then the URI. For artist A and a
                            // parseable date this gives "T (A, date) uri". An unparseable date is
                            // dropped from the bracket.
                            if(haveArtist || haveAlbum || haveDate)
                            {
                                String extra_info = (new StringBuilder()).append(title).append(" (").toString();
                                if(haveArtist)
                                {
                                    extra_info = extra_info + artist;
                                    if(haveAlbum)
                                    {
                                        extra_info = extra_info + (new StringBuilder()).append(", ").append(album).toString();
                                    }
                                    if(haveDate)
                                    {
                                        Date trackDate = DateParser.parse(date);
                                        if(trackDate != null)
                                        {
                                            extra_info = extra_info + (new StringBuilder()).append(", ").append(DateUtils.formatDateTime(this, trackDate.getTime(), 0x80010)).toString();
                                        }
                                    }
                                } else
                                if(haveAlbum)
                                {
                                    extra_info = extra_info + album;
                                    if(haveDate)
                                    {
                                        Date trackDate = DateParser.parse(date);
                                        if(trackDate != null)
                                        {
                                            extra_info = extra_info + (new StringBuilder()).append(", ").append(DateUtils.formatDateTime(this, trackDate.getTime(), 0x80010)).toString();
                                        }
                                    }
                                } else
                                if(haveDate)
                                {
                                    Date trackDate = DateParser.parse(date);
                                    if(trackDate != null)
                                    {
                                        extra_info = extra_info + DateUtils.formatDateTime(this, trackDate.getTime(), 0x80010);
                                    }
                                }
                                title = extra_info + ")";
                            }
                            title = title + " ";
                            textToShare = title + currentItem.getUri();
                        }
                    } else
                    {
                        // Without a playlist, the activity title is shared instead of track
                        // details.
                        textToShare = albumText;
                    }
                    Intent shareIntent = new Intent("android.intent.action.SEND");
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra("android.intent.extra.TEXT", getString(com.mivorio.dev236075.app249955.R.string.listening_to, new Object[] {
                        textToShare
                    }));
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else
        {
            menu.removeItem(com.mivorio.dev236075.app249955.R.id.share);
        }
        UiHelper.addCommonMenuItems(inflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        // Drawables are detached from the background image so the destroyed activity no longer
        // references them through the view.
        if(backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Takes the manager's current playlist if it has one, keeping the old one otherwise. It shows
     * TRACK_INDEX when given, and a missing or -1 index keeps the shown track.
     */
    @Override
    protected void onNewIntent(Intent newIntent)
    {
        if(newIntent != null)
        {
            setIntent(newIntent);
            Playlist newPlaylist = Podcast4371_PlaylistManager.getCurrentPlaylist();
            if(newPlaylist != null)
            {
                playlist = newPlaylist;
            }
            int trackNumber = newIntent.getIntExtra("TRACK_INDEX", -1);
            if(trackNumber != -1)
            {
                showTrack(trackNumber);
            }
        }
    }

    /**
     * Mirrors the context-menu actions, but download here never autoplays, and goto jumps to the
     * playlist's current index.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isHandled = true;
        switch(item.getItemId())
        {
        case R.id.stop:
            if(isPlaylistActive())
            {
                Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), com.mivorio.dev236075.app249955.AudioService.class);
                startService(audioIntent);
            }
            break;

        case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            break;

        case R.id.download:
            if(cacheService != null)
            {
                cacheService.download(getCurrentUrl(), false, false);
            } else
            {
                Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), com.mivorio.dev236075.app249955.AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
                downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                startService(downloadIntent);
            }
            break;

        case R.id.cancel_download:
            if(cacheService != null)
            {
                cacheService.cancelDownload(getCurrentUrl());
            }
            break;

        case R.id.goto_current_track:
            if(playlist != null)
            {
                int currentTrack = playlist.getCurrentIndex();
                // -1 means the playlist has no current track, which is reported by a toast.
                if(currentTrack != -1)
                {
                    showTrack(currentTrack);
                } else
                {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            break;

        case R.id.rewind:
            if(isPlaylistActive())
            {
                audioService.seekTo(0);
                if(cacheService != null && playlist != null)
                {
                    AudioItem current = playlist.getCurrentItem();
                    if(current != null)
                    {
                        cacheService.setPosition(current.getUri(), 0);
                    }
                }
                if(getSeekBar() != null && isCurrentTrack())
                {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            break;

        case R.id.delete:
            if(cacheService != null)
            {
                cacheService.deleteItem(getCurrentUrl());
            } else
            {
                Intent deleteIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), com.mivorio.dev236075.app249955.AudioCacheService.class);
                deleteIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentUrl());
                startService(deleteIntent);
            }
            break;

        default:
            // Common items are handled by UiHelper first; only unhandled ones reach the
            // superclass.
            if(!UiHelper.handleMenuItem(this, item))
            {
                isHandled = super.onOptionsItemSelected(item);
            }
            break;
        }
        return isHandled;
    }

    @Override
    protected void onPause()
    {
        ActivityHooks.onPause(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Recomputes every visibility on each call, unlike updateDownloadItems, which changes only
     * what differs. Cancel here uses isDownloadPending, so a QUEUED download also shows it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if(gotoCurrentItem != null)
        {
            if(playlist != null && audioService != null)
            {
                boolean isAudioActive = playlist.matches(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                gotoCurrentItem.setVisible(isAudioActive && currentTrack != -1 && currentTrack != trackIndex);
            } else
            {
                gotoCurrentItem.setVisible(false);
            }
        }
        if(downloadsEnabled && cacheService != null && playlist != null)
        {
            String uri = getCurrentUrl();
            AudioItem currentTrack = playlist.getItem(trackIndex);
            boolean validDownload = currentTrack != null && currentTrack.isRemote() && !cacheService.isCached(uri);
            if(downloadItem != null)
            {
                downloadItem.setVisible(validDownload && isDownloadable(uri));
            }
            if(cancelDownloadItem != null)
            {
                cancelDownloadItem.setVisible(validDownload && isDownloadPending(uri));
            }
            if(deleteItem != null)
            {
                deleteItem.setVisible(currentTrack != null && currentTrack.isRemote() && cacheService.isCached(uri));
            }
        } else
        {
            if(downloadItem != null)
            {
                downloadItem.setVisible(false);
            }
            if(cancelDownloadItem != null)
            {
                cancelDownloadItem.setVisible(false);
            }
            if(deleteItem != null)
            {
                deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle out)
    {
        super.onSaveInstanceState(out);
        // Read back in onCreate; -1 is stored if no track was ever shown.
        out.putInt("Track", trackIndex);
    }

    /**
     * The playlist is loaded before showTrack because showTrack does nothing without one. A stored
     * trackIndex takes precedence over the intent's TRACK_INDEX.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityHooks.onStart(this);
        if(playlist == null)
        {
            playlist = Podcast4371_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast4371_PlaylistManager.getCurrentPlaylist();
        }
        if(playlist != null)
        {
            if(trackIndex != -1)
            {
                showTrack(trackIndex);
            } else
            {
                Intent intent = getIntent();
                if(intent != null)
                {
                    int trackNum = intent.getIntExtra("TRACK_INDEX", -1);
                    if(trackNum != -1)
                    {
                        showTrack(trackNum);
                    }
                }
            }
        }
        // Reloaded on every start so a changed preference applies when returning to the screen.
        streamMode = PodcastPreferences.getDefaultPlayMode(this);
        // Both binds are skipped while a bind is pending or already done; onStop clears the flags
        // so the next start binds again.
        if(!serviceBound && !serviceBindPending)
        {
            serviceBindPending = true;
            Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, getApplicationContext(), com.mivorio.dev236075.app249955.AudioService.class);
            audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
            bindService(audioIntent, audioConnection, 1);
        }
        if(!cacheServiceBound && !cacheBindPending)
        {
            cacheBindPending = true;
            Intent cacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, getApplicationContext(), com.mivorio.dev236075.app249955.AudioCacheService.class);
            bindService(cacheIntent, cacheConnection, 1);
        }
        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and clears the field, so every start registers exactly one of each.
        if(audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Podcast4371_Episode$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if(fileDownloaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            fileDownloaderReceiver = new Podcast4371_Episode$FileDownloaderReceiver(this);
            if(fileDownloaderReceiver != null)
            {
                registerReceiver(fileDownloaderReceiver, filter);
            }
        }
        if(audioCacheReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioCacheReceiver = new Podcast4371_Episode$AudioCacheServiceReceiver(this);
            if(audioCacheReceiver != null)
            {
                registerReceiver(audioCacheReceiver, filter);
            }
        }
        // Does nothing while audioService is null, as it is after onStop, so the bar is refreshed
        // fully only once the service is bound.
        updateSeekBar();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The cache is saved under the same file name the cache receiver's LOADED branch checks.
        // An intent is used when the cache service is not bound.
        if(cacheService != null)
        {
            cacheService.saveCache("Podcast4371_cache.dat");
        } else
        {
            Intent saveIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), com.mivorio.dev236075.app249955.AudioCacheService.class);
            saveIntent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4371_cache.dat");
            startService(saveIntent);
        }
        // Unbinding clears the service fields as well, so receiver callbacks and menu code see
        // null and fall back until the next start.
        if(serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindPending = false;
            audioService = null;
        }
        if(cacheServiceBound)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheBindPending = false;
            cacheService = null;
        }
        if(audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(fileDownloaderReceiver != null)
        {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if(audioCacheReceiver != null)
        {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        // Forces fresh lookups of the status text and seek bar on the next start.
        statusText = null;
        seekBar = null;
        ActivityHooks.onStop(this);
    }
}
