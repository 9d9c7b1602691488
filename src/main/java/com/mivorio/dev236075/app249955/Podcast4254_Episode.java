/*
 * Shows one podcast episode from the current playlist and lets the user play, pause, stop, rewind,
 * stream, download or delete it. onStart binds the audio and cache services and registers three
 * broadcast receivers, whose handlers call back into the package-visible fields and helpers here.
 * onStop saves the cache file, unbinds both services and unregisters the receivers, so code in
 * between must cope with either service being null. loadTrack fills the views for currentTrack and
 * then matches status, seek bar and buttons to the audio service. Playback requests go through
 * startPlayback, which chooses between playing a local or cached file, streaming, and starting a
 * download.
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

public class Podcast4254_Episode extends SherlockActivity {

    /**
     * Static, so shared by every instance. It gates the two download entries in the context menu
     * and the three cache items in onPrepareOptionsMenu.
     */
    private static boolean downloadEnabled = true;

    /**
     * Shared by every instance; onCreate uses it to look up the gallery theme for the action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Index of the track on screen, or -1 before any track is loaded. It is saved under the key
	 * Track and compared with the audio service's track index to decide whether this screen's
	 * track is the one playing.
	 */
	int currentTrack;
    TextView currentTimeText;
    private View buttonsView;
    private EpisodeActionClickListener3 playListener;
    private EpisodePlayClickListener5 pauseListener;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private MenuItem gotoCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
	/**
	 * Passed to bindService in onStart and startPlaybackService, and unbound in onStop.
	 */
	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
    private Podcast4254_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast4254_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast4254_Episode$AudioCacheServiceReceiver cacheReceiver;
    /**
     * Looked up by the receivers the first time they need it, then reused.
     */
    ProgressBar downloadProgress;

	/**
	 * Created with the activity; the cache receiver posts delayed work to it after a file is
	 * deleted.
	 */
	final Handler handler;

	/**
	 * Set to null in onStop, so callers check it before use.
	 */
	AudioService audioService;
    SeekBar seekBar;
	private ImageView backgroundImage;

    /**
     * Set to null in onStop; whenever it is null, cache actions fall back to intents sent to
     * AudioCacheService.
     */
    AudioCacheService cacheService;
	boolean pendingFlag;
	/**
	 * Stays -1 until onCreate resolves the activity index; a negative result means the action bar
	 * shows the app name instead.
	 */
	int titleResId;
	private RepeatingTask progressTicker;
	private boolean shareEnabled;
	/**
	 * syncProgress posts this to the seek bar one second later while the service is playing this
	 * track.
	 */
	Runnable positionUpdater;
    /**
     * Starts as STREAM, is replaced in onStart by the preference default, and decides what context
     * item 15 does.
     */
    PlayMode playMode;
    /**
     * Set when a bind request is sent and cleared in onStop, so onStart does not bind again while
     * a connection is still pending.
     */
    private boolean serviceBinding;
    /**
     * Same role as serviceBinding, for the cache service connection.
     */
    private boolean cacheBinding;
    boolean cacheBound;
    private TextView statusText;
    Playlist playlist;
    boolean serviceBound;
    private TextView totalTimeText;

    /**
     * Creates the listeners, connections and runnables, each holding this activity, before any
     * view exists. currentTrack and titleResId start at -1, meaning no track and no title resolved
     * yet.
     */
    public Podcast4254_Episode() {
        titleResId = -1;
        currentTrack = -1;
        handler = new Handler();
        playListener = new EpisodeActionClickListener3(this, (byte) 0);
        pauseListener = new EpisodePlayClickListener5(this, (byte) 0);
        audioConnection = new EpisodeAudioServiceConnection3(this);
        cacheConnection = new EpisodeCacheServiceConnection5(this);
        progressTicker = new RepeatingTask(new EpisodeBlinkRunnable5(this));
        positionUpdater = new EpisodeProgressUpdater4(this);
        shareEnabled = false;
        playMode = PlayMode.STREAM;
    }

    /**
     * Looks up the seek bar only on the first call and reuses it afterwards; onStop clears the
     * field so the next call finds it again.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Prefers the cache's status and uses the fallback only when the cache is unbound or reports
     * NONE. For example, a file the cache reports as DOWNLOADED gives DOWNLOADED even when PLAYING
     * is passed.
     */
    final CacheState resolveStatus(String s, CacheState cachestate) {
        CacheState cachestate1;
        AudioCacheService audiocache = cacheService;
        cachestate1 = CacheState.NONE;
        if(audiocache != null) {
            cachestate1 = cacheService.getStatus(s);
        }
        if(cachestate1 == CacheState.NONE) {
            cachestate1 = cachestate;
        }
        return cachestate1;
    }
    /**
     * Returns before currentTrack changes if there is no playlist or no item at the index, so an
     * invalid index leaves the previous track on screen.
     */
    void loadTrack(int index)
    {
        if(playlist == null)
            return;
        AudioItem audioItem = playlist.getItem(index);
        if(audioItem == null)
            return;
        Date date;
        String formattedDate;
        TextView titleText;
        TextView trackText;
        String trackStatus;
        TextView dateText;
        TextView descriptionText;
        TextView artistLabel;
        View artistLabelLine;
        TextView artistText;
        currentTrack = index;
        
        String title = audioItem.getTitle();
        String description = audioItem.getDescription();
        String artists = "";
        String publishDate = "";
        if(audioItem.getDate() != null && audioItem.getDate().length() > 0)
        {
            date = DateParser.parse(audioItem.getDate());
            Date currentDate = new Date();
            if(date != null)
            {
                // The publish date is shown relative to now, rounded to minutes; a date that
                // DateParser cannot parse is shown as its raw string.
                formattedDate = DateUtils.getRelativeTimeSpanString(date.getTime(), currentDate.getTime(), java.util.concurrent.TimeUnit.MINUTES.toMillis(1L), 0x50000).toString();
            } else
            {
                formattedDate = audioItem.getDate();
            }
            publishDate = formattedDate;
        }
        titleText = (TextView)findViewById(R.id.title_text);
        if(titleText != null)
        {
            titleText.setText(title);
        }
        trackText = (TextView)findViewById(R.id.track_text);
        if(currentTrack != -1 && playlist != null)
        {
            // The display is 1-based: index 2 in a 10-item playlist passes 3 and 10 to x_of_y.
            trackStatus = getString(R.string.x_of_y, new Object[] {
                Integer.valueOf(currentTrack + 1), Integer.valueOf(playlist.size())
            });
            if(trackText != null)
            {
                trackText.setText(trackStatus);
                trackText.setVisibility(View.VISIBLE);
            }
        } else
        if(trackText != null)
        {
            trackText.setVisibility(View.GONE);
        }
        dateText = (TextView)findViewById(R.id.date_text);
        // An empty date hides the date view rather than leaving a blank line.
        if(publishDate == null || publishDate.length() <= 0)
        {
            if(dateText != null)
            {
                dateText.setVisibility(View.GONE);
            }
        } else
        if(dateText != null)
        {
            dateText.setText(publishDate);
            dateText.setVisibility(View.VISIBLE);
        }
        descriptionText = (TextView)findViewById(R.id.description_text);
        if(descriptionText != null)
        {
            // A null description is replaced by the no_description string.
            if(description != null)
            {
                descriptionText.setText(description);
            } else
            {
                descriptionText.setText(getString(R.string.no_description));
            }
        }
        artistLabel = (TextView)findViewById(R.id.artist_heading);
        artistLabelLine = findViewById(R.id.artist_line);
        artistText = (TextView)findViewById(R.id.artist_text);
        if(artists.length() > 0)
        {
            if(artistLabel != null)
            {
                artistLabel.setVisibility(View.VISIBLE);
            }
            if(artistLabelLine != null)
            {
                artistLabelLine.setVisibility(View.VISIBLE);
            }
            if(artistText != null)
            {
                artistText.setText(artists);
                artistText.setVisibility(View.VISIBLE);
            }
        } else
        {
            if(artistLabel != null)
            {
                artistLabel.setVisibility(View.GONE);
            }
            if(artistLabelLine != null)
            {
                artistLabelLine.setVisibility(View.GONE);
            }
            if(artistText != null)
            {
                artistText.setVisibility(View.GONE);
            }
        }
        // The cache's status and saved position are applied before the duration and play state
        // below.
        refreshStatus(audioItem.getUri());
        restoreProgress(audioItem.getUri());
        // The item's duration is in seconds and the seek bar works in milliseconds, so a duration
        // of 125 gives a maximum of 125000. A duration of 0 or less leaves the total time and
        // maximum unchanged.
        if(audioItem.getDuration() > 0)
        {
            setTotalTime(TimeFormatter.formatSeconds(audioItem.getDuration()));
            if(getSeekBar() != null)
            {
                seekBar.setMax(audioItem.getDuration() * 1000);
            }
        }
        updateGotoItem();
        updateMenuItems();
        // Applies the service's current playback state with the same branches AudioServiceReceiver
        // uses on STATE_CHANGED.
        if(audioService != null)
        {
            updatePlayPauseButtons(audioService.isPlaying());
            PlaybackState ps = audioService.getPlaybackState();
            if(ps == PlaybackState.Playing)
            {
                syncProgress();
                startProgressTicker();
                updateStatusText(resolveStatus(getCurrentFile(), CacheState.PLAYING));
            } else
            if(ps == PlaybackState.Paused)
            {
                stopProgressTicker();
                updateStatusText(CacheState.PAUSED);
            } else
            if(ps == PlaybackState.Stopped)
            {
                resetProgress();
                startProgressTicker();
                updateStatusText(resolveStatus(getCurrentFile(), CacheState.STOPPED));
            } else
            if(ps == PlaybackState.Preparing)
            {
                startProgressTicker();
                if(playlist != null)
                {
                    AudioItem item = playlist.getItem(currentTrack);
                    if(item != null && item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.getUri())))
                    {
                        setStatusText(getString(R.string.buffering));
                    }
                }
            }
        }
        String location = "Podcast (" + UiHelper.getActivityTitle(this, titleResId) + ")";
    }

    /**
     * The service is always started with the intent. The first time, it is also bound with the
     * same intent, and serviceBinding stops onStart from binding again; once bound, only the seek
     * bar is resynced.
     */
    void startPlaybackService(Intent intent)
    {
        startService(intent);
        if(!serviceBound)
        {
            serviceBinding = true;
            bindService(intent, audioConnection, 1);
        } else
        {
            syncProgress();
        }
    }

    /**
     * Skips ids that are already in the menu, so two branches adding the same entry, such as 16 or
     * 17, do not duplicate it.
     */
    private static void addMenuItem(ContextMenu menu, int id, int resId)
    {
        if(menu.findItem(id) == null)
        {
            menu.add(0, id, 0, resId);
        }
    }

    /**
     * STOPPED and READY clear the status text; every other state shows its own label. The text
     * view is looked up once and cleared in onStop.
     */
    void updateStatusText(CacheState cacheState)
    {
        if(statusText == null)
        {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if(statusText != null)
        {
            if(cacheState != CacheState.STOPPED && cacheState != CacheState.READY)
            {
                statusText.setText(cacheState.getLabel(this));
            } else
            {
                statusText.setText("");
            }
        }
    }

    /**
     * Does nothing unless currentTrack is a valid index. A bound service first receives this
     * playlist, so the TRACK_INDEX in the PLAY intent refers to it.
     */
    void startPlayback(PlayMode playMode)
    {
        if(playlist != null && playlist.isValidIndex(currentTrack))
        {
            if(audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setActive(true);
            }
            AudioItem item = playlist.getItem(currentTrack);
            if(item != null)
            {
                // Local files and live streams are played directly and never go through the cache.
                if(item.isLocalFile() || item.isLiveStream())
                {
                    Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    // The start position comes from the seek bar and is saved in the cache, so the
                    // same place is shown when the track is reloaded.
                    int seekTo = getSeekPosition();
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
                    if(cacheService != null)
                    {
                        cacheService.setPosition(item.getUri(), seekTo);
                    }
                    updateStatusText(CacheState.PLAYING);
                    startPlaybackService(intent);
                } else
                if(!item.isUnavailable() && item.isDownloadable())
                {
                    if(cacheService != null)
                    {
                        // A cached file plays from the cache. The status says STREAMING only if
                        // the service is already streaming this file, and PLAYING otherwise.
                        if(cacheService.isCached(item.getUri()))
                        {
                            Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                            int seekTo = getSeekPosition();
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
                            cacheService.setPosition(item.getUri(), seekTo);

                            if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
                            {
                                updateStatusText(CacheState.STREAMING);
                            } else
                            {
                                updateStatusText(CacheState.PLAYING);
                            }
                            startPlaybackService(intent);
                        } else
                        if(playMode == PlayMode.STREAM)
                        {
                            Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                            int seekTo = getSeekPosition();
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
                            cacheService.setPosition(item.getUri(), seekTo);

                            if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal())
                            {
                                updateStatusText(CacheState.PLAYING);
                            } else
                            {
                                updateStatusText(CacheState.STREAMING);
                            }
                            startPlaybackService(intent);
                        } else
                        if(canDownload(item.getUri()))
                        {
                            String targetFile = item.getUri();
                            if(targetFile != null && targetFile.length() > 0)
                            {
                                // Downloads need external storage; without it only a toast is
                                // shown and nothing is saved.
                                if(StorageUtils.isExternalStorageAvailable())
                                {
                                    // The seek position is saved before the download starts.
                                    cacheService.setPosition(item.getUri(), getSeekPosition());
                                    if(!cacheService.download(targetFile, false, true))
                                    {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                } else
                                {
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Shows exactly one of the play and pause buttons, and points the button container's click at
     * the matching listener: the pause listener while playing, the play listener otherwise.
     */
    void updatePlayPauseButtons(boolean isPlaying)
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
            buttonsView.setOnClickListener(isPlaying ? pauseListener : playListener);
        }
        if(playButton != null)
        {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if(pauseButton != null)
        {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns false when the cache is unbound or the file is QUEUED, DOWNLOADING, DOWNLOADED or
     * PLAYING. Every other state, including NONE, ERROR and CANCELLED, allows a download.
     */
    private boolean canDownload(String s)
    {
        if(cacheService != null)
        {
            CacheState cacheState = cacheService.getStatus(s);
            if(cacheState == CacheState.QUEUED || cacheState == CacheState.DOWNLOADING || cacheState == CacheState.DOWNLOADED || cacheState == CacheState.PLAYING)
            {
                return false;
            } else
            {
                return true;
            }
        } else
        {
            return false;
        }
    }

    /**
     * True when the service holds this screen's playlist, whatever track it is on.
     */
    private boolean isPlayingPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Returns true only for QUEUED and DOWNLOADING, and false when the cache is unbound.
     */
    private boolean isDownloadPending(String s)
    {
        if(cacheService != null)
        {
            CacheState cacheState = cacheService.getStatus(s);
            if(cacheState == CacheState.QUEUED || cacheState == CacheState.DOWNLOADING)
            {
                return true;
            } else
            {
                return false;
            }
        } else
        {
            return false;
        }
    }

    /**
     * Narrower than isPlayingPlaylist: the service's track index must also equal the track on
     * screen.
     */
    private boolean isPlayingCurrentTrack()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
    }

    /**
     * Null and empty names never match, even when getCurrentFile returns an empty string because
     * there is no playlist.
     */
    final boolean isCurrentFile(String s)
    {
        return s != null && s.length() > 0 && s.equals(getCurrentFile());
    }

    /**
     * Acts only when the service holds this playlist on the track shown. The cache is marked
     * PAUSED before the PAUSE intent is sent.
     */
    final void pausePlayback()
    {
        if(audioService != null && isPlayingPlaylist() && isPlayingCurrentTrack())
        {
            if(cacheService != null)
            {
                cacheService.setStatus(getCurrentFile(), CacheState.PAUSED);
            }
            startService(new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }

    /**
     * Shares the lazily looked-up status view with updateStatusText.
     */
    final void setStatusText(String strStatus)
    {
        if(statusText == null)
        {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if(statusText != null)
        {
            statusText.setText(strStatus);
        }
    }

    /**
     * Returns 0 when there is no seek bar, so playback then starts from the beginning.
     */
    private int getSeekPosition()
    {
        if(getSeekBar() != null)
        {
            return seekBar.getProgress();
        } else
        {
            return 0;
        }
    }

    /**
     * Does nothing while the cache is unbound; the status is refreshed later by the broadcasts.
     */
    final void refreshStatus(String s)
    {
        if(cacheService != null)
        {
           updateStatusText(cacheService.getStatus(s));
        }
    }

    /**
     * Returns an empty string when there is no playlist; callers rely on that empty value never
     * matching a broadcast's file.
     */
    final String getCurrentFile()
    {
        if(playlist != null)
        {
            AudioItem currentItem = playlist.getItem(currentTrack);
            return currentItem.getUri();
        } else
        {
            return "";
        }
    }

    /**
     * Only a positive saved position is shown; 0 leaves the seek bar and time label as they were.
     */
    final void restoreProgress(String s)
    {
        if(cacheService != null)
        {
            int pos = cacheService.getPosition(s);
            if(pos > 0 && getSeekBar() != null)
            {
                seekBar.setProgress(pos);
                setCurrentTime(TimeFormatter.formatMillis(pos));
            }
        }
    }

    final void updateGotoItem()
    {
        boolean visible = false;
        if(gotoCurrentTrackItem != null)
        {
            boolean isVisible = gotoCurrentTrackItem.isVisible();
            // Shown only while this playlist plays a track other than the one on screen
            if(audioService != null && currentTrack != -1 && isPlayingPlaylist())
            {
                if(playlist == null || playlist.getCurrentIndex() != currentTrack)
                {
                    visible = true;
                }
            }
            if(isVisible != visible)
            {
                gotoCurrentTrackItem.setVisible(visible);
                // The menu is invalidated only when visibility actually changes, because
                // onPrepareOptionsMenu then recomputes every item.
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String strTime)
    {
        if(totalTimeText == null)
        {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }
        if(totalTimeText != null)
        {
            totalTimeText.setText(strTime);
        }
    }
    /**
     * Changes to the download, cancel and delete items are collected and invalidate the menu once,
     * and only if something changed.
     */
    final void updateMenuItems()
    {
        boolean needsInvalidate = false;
        if(cacheService != null && playlist != null)
        {
            String file = getCurrentFile();
            AudioItem currentItem = playlist.getItem(currentTrack);
            // Download and cancel apply only to downloadable tracks the cache is not loading.
            boolean supportsLoading = currentItem != null && currentItem.isDownloadable() && !cacheService.isCached(file);
            if(downloadItem != null)
            {
                boolean prevVisible = downloadItem.isVisible();
                boolean nowVisible = supportsLoading && canDownload(file);
                if(prevVisible != nowVisible)
                {
                    downloadItem.setVisible(nowVisible);
                    needsInvalidate = true;
                }
            }
            if(cancelDownloadItem != null)
            {
                boolean prevVisible = cancelDownloadItem.isVisible();
                // Here cancel is shown only while DOWNLOADING, whereas onPrepareOptionsMenu also
                // shows it while QUEUED.
                boolean nowVisible = supportsLoading && cacheService != null && cacheService.getStatus(file) == CacheState.DOWNLOADING;
                if(prevVisible != nowVisible)
                {
                    cancelDownloadItem.setVisible(nowVisible);
                    needsInvalidate = true;
                }
            }
            if(deleteItem != null)
            {
                boolean prevVisible = deleteItem.isVisible();
                // Delete needs a downloadable track that is already cached.
                boolean nowVisible = currentItem != null && currentItem.isDownloadable() && cacheService.isCached(file);
                if(prevVisible != nowVisible)
                {
                    deleteItem.setVisible(nowVisible);
                    needsInvalidate = true;
                }
            }
        } else
        {
            // Without a cache binding or a playlist, all three cache items are hidden.
            if(downloadItem != null && downloadItem.isVisible())
            {
                downloadItem.setVisible(false);
                needsInvalidate = true;
            }
            if(cancelDownloadItem != null && cancelDownloadItem.isVisible())
            {
                cancelDownloadItem.setVisible(false);
                needsInvalidate = true;
            }
            if(deleteItem != null && deleteItem.isVisible())
            {
                deleteItem.setVisible(false);
                needsInvalidate = true;
            }
        }
        if(needsInvalidate)
        {
            invalidateOptionsMenu();
        }
    }

    /**
     * The label is looked up on the first call; startProgressTicker does nothing until this has
     * run.
     */
    final void setCurrentTime(String time)
    {
        if(currentTimeText == null)
        {
            currentTimeText = (TextView)findViewById(R.id.time_current);
        }
        if(currentTimeText != null)
        {
            currentTimeText.setText(time);
        }
    }

    /**
     * Looks up the seek bar itself if needed, and resets both the bar and the label to zero.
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
     * Finds the seek bar again on every call rather than using the stored field. Without a seek
     * bar or a bound service it does nothing.
     */
    final void syncProgress()
    {
        boolean isPlaying = true;
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null && audioService != null)
        {
            boolean isPlayingThisPlaylist = false;
            if(playlist != null)
            {
                if(playlist.isSamePlaylist(audioService.getPlaylist()))
                {
                    isPlayingThisPlaylist = true;
                }
            }
            boolean isPlayingCurrentTrack = false;
            if(isPlayingThisPlaylist && audioService.getTrackIndex() == currentTrack)
            {
                isPlayingCurrentTrack = true;
            }
            // When the service is prepared on this track, its duration and position are used.
            // Otherwise the cache's saved position is shown and the maximum is left unchanged.
            if(audioService.isPrepared() && isPlayingCurrentTrack)
            {
                seekBar.setMax(audioService.getDuration());
                int newPosition = audioService.getPosition();
                if(newPosition > 0)
                {
                    seekBar.setProgress(newPosition);
                    setCurrentTime(TimeFormatter.formatMillis(newPosition));
                } else
                {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                newPosition = audioService.getDuration();
                if(newPosition > 0)
                {
                    setTotalTime(TimeFormatter.formatMillis(newPosition));
                } else
                {
                    setTotalTime("0:00");
                }
                if(audioService.isPlaying())
                {
                    // Posted only while playing, one second after the sync.
                    seekBar.postDelayed(positionUpdater, 1000);
                }
            } else
            {
                AudioItem currentItem = null;
                if(playlist != null)
                {
                    currentItem = playlist.getItem(currentTrack);
                }
                if(cacheService != null && currentItem != null)
                {
                    int pos = cacheService.getPosition(currentItem.getUri());
                    if(pos > 0)
                    {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.formatMillis(pos));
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
            // A new seek listener is installed on every sync.
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener7(this));
            // The buttons show playing only when the service is playing and its track is this one.
            if(!audioService.isPlaying() || !isPlayingCurrentTrack)
            {
                isPlaying = false;
            }
            updatePlayPauseButtons(isPlaying);
        }
    }

    final void stopProgressTicker()
    {
        if(progressTicker != null)
        {
            progressTicker.start();
        }
    }

    final void startProgressTicker()
    {
        // Does nothing until setCurrentTime has found the time label, because this method does not
        // look it up itself.
        if(progressTicker != null && currentTimeText != null)
        {
            progressTicker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

	@Override
	public void onBackPressed() {
		// The shared hooks run before the activity finishes.
		ActivityHooks.onBackPressed(this);
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Ids 11 to 19 are the entries added in onCreateContextMenu. When the cache is unbound,
		// download and delete are sent to AudioCacheService as intents, so they still work without
		// a binding.
		switch(item.getItemId()) {
		// Download only; AUTOPLAY false means the cache receiver marks the track DOWNLOADED when
		// it finishes.
		case 12:
			if(cacheService != null)
				cacheService.download(getCurrentFile(), false, false);
			else
			{
				Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		// Download and play; AUTOPLAY true makes the cache receiver start playback when the file
		// arrives.
		case 11:
			if(cacheService != null)
				cacheService.download(getCurrentFile(), false, true);
			else
			{
				Intent intent1 = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent1.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
				intent1.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
				startService(intent1);
			}
			return true;
		// Cancel works only while the cache is bound; it has no intent fallback.
		case 13:
			if(cacheService != null)
				cacheService.cancelDownload(getCurrentFile());
			return true;
		// Forces streaming whatever the preferred mode is.
		case 14:
			startPlayback(com.mivorio.dev236075.app249955.PlayMode.STREAM);
			return true;
		// Uses the play mode read from preferences in onStart.
		case 15:
			startPlayback(playMode);
			return true;
		case 16:
			if(isPlayingCurrentTrack())
				pausePlayback();
			return true;
		// Stops the service whenever it holds this playlist, even on another track.
		case 17:
			if(isPlayingPlaylist())
			{
				Intent intent2 = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent2);
			}
			return true;
		// Rewinds the service and clears the saved position of the playlist's current item, which
		// may not be the track shown. The seek bar is reset only when it is.
		case 18:
			if(isPlayingPlaylist())
			{
				audioService.seekTo(0);
				if(cacheService != null && playlist != null)
				{
					AudioItem audioItem = playlist.getCurrentItem();
					if(audioItem != null)
						cacheService.setPosition(audioItem.getUri(), 0);
				}
				if(getSeekBar() != null && isPlayingCurrentTrack())
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
		case 19:
			if(cacheService != null)
				cacheService.deleteItem(getCurrentFile());
			else
			{
				Intent intent3 = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent3.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
				startService(intent3);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int iBackColor = 0;
        setContentView(R.layout.podcast_episode_podcast4254);
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
			try {
				iBackColor = ColorUtils.parseColor("#bebebe");
				statusText.setTextColor(iBackColor);
			} catch (IllegalArgumentException e) {
			}
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
        {
			playButton.setOnClickListener(playListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
        {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
        {
			registerForContextMenu(buttonsView);
		}
		if (titleResId == -1)
			titleResId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4254");
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true, themeHelper.lookup(this, "gallery"));
			if (titleResId >= 0)
				UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, titleResId));
			else
				UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		if(savedInstanceState != null)
		{
			// The restored index is loaded in onStart, once the playlist has been fetched from the
			// playlist manager.
			currentTrack = savedInstanceState.getInt("Track");
			if(playlist != null && currentTrack != -1)
                loadTrack(currentTrack);
		}
		if(playlist != null && currentTrack == -1)
		{
			Intent intent = getIntent();
			if(intent != null)
			{
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast4254_PlaylistManager.getCurrentPlaylist();
                loadTrack(trackIndex);
			}
		}
		ActivityHooks.onCreate(this);
		// Makes the hardware volume keys control stream 3 while this screen is visible.
		setVolumeControlStream(3);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the header is set unless both the cache and a playlist are available.
		if(menu == null)
			return;
		menu.setHeaderTitle(com.mivorio.dev236075.app249955.R.string.audio_context_menu_title);
		if(cacheService != null && playlist != null)
		{
			AudioItem audioItem = playlist.getItem(currentTrack);
			// For a downloadable track not yet cached, the menu offers download, cancel, stream,
			// pause and stop. Otherwise it offers play, pause and stop, depending on whether the
			// service is bound.
			if(audioItem != null && audioItem.isDownloadable() && !cacheService.isCached(getCurrentFile()))
			{
				if(downloadEnabled && canDownload(getCurrentFile()))
				{
					addMenuItem(menu, 11, com.mivorio.dev236075.app249955.R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, com.mivorio.dev236075.app249955.R.string.audio_context_menu_download);
				}
				if(isDownloadPending(getCurrentFile()))
					addMenuItem(menu, 13, com.mivorio.dev236075.app249955.R.string.audio_context_menu_cancel_download);
				String filename = getCurrentFile();
				boolean canStream = false;
				if(cacheService != null)
				{
					CacheState fileState = cacheService.getStatus(filename);
					// Streaming is offered only when the file is not already streaming,
					// downloading, downloaded, playing or paused; for example, NONE or CANCELLED
					// allow it.
					canStream = fileState != CacheState.STREAMING && fileState != CacheState.DOWNLOADING && fileState != CacheState.DOWNLOADED && fileState != CacheState.PLAYING && fileState != CacheState.PAUSED;
				}
				if(canStream)
					addMenuItem(menu, 14, com.mivorio.dev236075.app249955.R.string.audio_context_menu_stream);
				if(isPlayingCurrentTrack() && audioService.isPlaying())
					addMenuItem(menu, 16, com.mivorio.dev236075.app249955.R.string.audio_context_menu_pause);
				if(isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
					addMenuItem(menu, 17, com.mivorio.dev236075.app249955.R.string.audio_context_menu_stop);
			} else
			if(audioService != null)
			{
				// Play is offered unless this track is the one currently playing.
				if(!isPlayingCurrentTrack() || !audioService.isPlaying())
					addMenuItem(menu, 15, com.mivorio.dev236075.app249955.R.string.audio_context_menu_play);
				if(isPlayingCurrentTrack() && audioService.isPlaying())
					addMenuItem(menu, 16, com.mivorio.dev236075.app249955.R.string.audio_context_menu_pause);
				if(isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
					addMenuItem(menu, 17, com.mivorio.dev236075.app249955.R.string.audio_context_menu_stop);
			} else
			if(!isPlayingCurrentTrack() || !audioService.isPlaying())
				addMenuItem(menu, 15, com.mivorio.dev236075.app249955.R.string.audio_context_menu_play);
			// Rewind is offered only once the seek bar has moved past zero.
			if(seekBar != null && seekBar.getProgress() > 0)
				addMenuItem(menu, 18, com.mivorio.dev236075.app249955.R.string.audio_context_menu_rewind);
			if(cacheService.isCached(getCurrentFile()))
				addMenuItem(menu, 19, com.mivorio.dev236075.app249955.R.string.audio_context_menu_delete);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch(id)
		{
		case 0:
			// Dialog id 0 is the about dialog; any other id goes to the superclass.
			return AboutDialog.createAboutDialog(this);
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // References to these items are kept so updateGotoItem, updateMenuItems and
        // onPrepareOptionsMenu can toggle them later.
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			MenuItem item = menu
					.findItem(com.mivorio.dev236075.app249955.R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) item
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					String toShare = "";
					String strTitle = getTitle().toString();
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(currentTrack);
						if (audioItem != null) {
							String songTitle = audioItem.getTitle();
							String songArtist = audioItem.getArtist();
							String songAlbum = audioItem.getAlbum();
							String songDate = audioItem.getDate();
							boolean hasArtist = songArtist != null && songArtist
									.length() > 0;
							boolean hasAlbum = songAlbum != null && songAlbum
									.length() > 0;
							boolean hasDate = songDate != null && songDate
									.length() > 0;
							// Artist, album and date are appended in parentheses after the title;
							// for example, title T with artist A and album B but no date gives T
							// (A, B).
							if (hasArtist || hasAlbum || hasDate) {
								songTitle = songTitle + " (";
								if (hasArtist) {
									songTitle = songTitle + songArtist;
									if (hasAlbum) {
										songTitle = songTitle + ", "
												+ songAlbum;
									}
									if (hasDate) {
										Date date = DateParser.parse(songDate);
										if (date != null) {
											songTitle = songTitle
													+ ", "
													+ DateUtils.formatDateTime(
															this, date.getTime(),
															DateUtils.FORMAT_ABBREV_ALL
																	| DateUtils.FORMAT_SHOW_DATE);
										}
									}
								} else {
									if (hasAlbum) {
										songTitle = songTitle + songAlbum;
										if (hasDate) {
											Date date = DateParser.parse(songDate);
											if (date != null) {
												songTitle = songTitle
														+ ", "
														+ DateUtils.formatDateTime(
																this, date.getTime(),
																DateUtils.FORMAT_ABBREV_ALL
																		| DateUtils.FORMAT_SHOW_DATE);
											}
										}
									}
								}
								if (hasDate) {
									Date date = DateParser.parse(songDate);
									if (date != null) {
										songTitle = songTitle
												+ DateUtils.formatDateTime(
														this, date.getTime(),
														DateUtils.FORMAT_ABBREV_ALL
																| DateUtils.FORMAT_SHOW_DATE);
									}
								}
								songTitle = songTitle + ")";
							}
							// The share text is the decorated title followed by the track URI.
							// Without a playlist, the activity title is shared instead.
							toShare = songTitle + " ";
							toShare = toShare + audioItem.getUri();
						}
					} else {
						toShare = strTitle;
					}
					Intent shareIntent = new Intent("android.intent.action.SEND");
					shareIntent.setType("text/plain");
					shareIntent.putExtra("android.intent.extra.TEXT", getString(
							com.mivorio.dev236075.app249955.R.string.listening_to,
							new Object[] { toShare }));
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			// When sharing is off, the share item is removed from the inflated menu.
			menu.removeItem(com.mivorio.dev236075.app249955.R.id.share);
		}
		UiHelper.addCommonMenuItems(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// The background image's drawables are released after the superclass has finished
		// destroying the activity.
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
			// The playlist is replaced only if the manager has one, and a track is loaded only if
			// the intent names an index.
			Playlist pl = Podcast4254_PlaylistManager.getCurrentPlaylist();
			if (pl != null)
				playlist = pl;
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
				loadTrack(trackIndex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.goto_current_track:
			if(playlist != null)
			{
				// This local shadows the field; loadTrack updates the field when the index is
				// valid.
				int currentTrack = playlist.getCurrentIndex();
				if(currentTrack != -1)
                    loadTrack(currentTrack);
                else
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			return true;
		// Behaves like context item 12: download without autoplay, or the DOWNLOAD intent when the
		// cache is unbound.
		case R.id.download:
			if(cacheService != null)
				cacheService.download(getCurrentFile(), false, false);
			else
			{
				Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
				startService(intent);
			}
			return true;
		// Same rewind as context item 18.
		case R.id.rewind:
			if(isPlayingPlaylist())
			{
				audioService.seekTo(0);
				if(cacheService != null && playlist != null)
				{
					AudioItem audioItem = playlist.getCurrentItem();
					if(audioItem != null)
						cacheService.setPosition(audioItem.getUri(), 0);
				}
				if(getSeekBar() != null && isPlayingCurrentTrack())
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
		case R.id.delete:
			if(cacheService != null)
				cacheService.deleteItem(getCurrentFile());
			else
			{
				Intent intent1 = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent1.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFile());
				startService(intent1);
			}
			return true;
		case R.id.preferences:
			Intent intent2 = new Intent(this, com.mivorio.dev236075.app249955.PodcastPreferences.class);
			startActivity(intent2);
			return true;
		case R.id.stop:
			if(isPlayingPlaylist())
			{
				Intent intent3 = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent3);
			}
			return true;
		case R.id.cancel_download:
			if(cacheService != null)
				cacheService.cancelDownload(getCurrentFile());
			return true;
		default:
			// Anything else goes to the shared UiHelper handler first, then to the superclass;
			// false only if both decline it.
			if(!UiHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item))
				return false;
			else
				return true;
		}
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
		// The goto item is visible when the service holds this playlist and the playlist's current
		// index is neither -1 nor the track on screen.
		if(gotoCurrentTrackItem != null)
			if(playlist != null && audioService != null)
			{
				boolean nowVisible = false;
				boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				if(isPlayingThisPlaylist && currentTrack != -1 && currentTrack != this.currentTrack)
					nowVisible = true;
				gotoCurrentTrackItem.setVisible(nowVisible);
			} else
			{
				gotoCurrentTrackItem.setVisible(false);
			}
		// Runs on every menu invalidation, so the item states set here replace those set in
		// updateMenuItems; cancel is shown here for QUEUED as well as DOWNLOADING.
		if(downloadEnabled && cacheService != null && playlist != null)
		{
			String file = getCurrentFile();
			AudioItem currentItem = playlist.getItem(currentTrack);
			boolean supportsLoading = currentItem != null && currentItem.isDownloadable() && !cacheService.isCached(file);
			if(downloadItem != null)
				downloadItem.setVisible(supportsLoading && canDownload(file));
			if(cancelDownloadItem != null)
				cancelDownloadItem.setVisible(supportsLoading && isDownloadPending(file));
			if(deleteItem != null)
				deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && cacheService.isCached(file));
		} else
		{
			if(downloadItem != null)
				downloadItem.setVisible(false);
			if(cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			if(deleteItem != null)
				deleteItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this back under the same key.
		outState.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		// The playlist is fetched only when none is held, so one set by onNewIntent is kept.
		if(playlist == null)
		{
			playlist = Podcast4254_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast4254_PlaylistManager.getCurrentPlaylist();
		}
		if(playlist != null)
		{
			// A track already loaded or restored wins over the launch intent's TRACK_INDEX.
			if(currentTrack != -1)
                loadTrack(currentTrack);
            else
            {
				Intent intent = getIntent();
				if(intent != null)
				{
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if(trackIndex != -1)
                        loadTrack(trackIndex);
				}
			}
		}
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		// The binding flags stop a second bind while one connection is pending; onStop clears
		// them.
		if(!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			// Binding uses a START intent with player type 2, the player the audio receiver
			// listens for.
			Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, 1);
		}
		if(!cacheBound && !cacheBinding)
		{
			cacheBinding = true;
			bindService(new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), cacheConnection, 1);
		}
		// Each receiver is registered only if it is null, and onStop sets it back to null, so a
		// receiver is never registered twice.
		if(audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Podcast4254_Episode$AudioServiceReceiver(this);
			if(audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentFilter);
		}
		if(fileDownloaderReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			fileDownloaderReceiver = new Podcast4254_Episode$FileDownloaderReceiver(this);
			if(fileDownloaderReceiver != null)
				registerReceiver(fileDownloaderReceiver, intentFilter);
		}
		if(cacheReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			cacheReceiver = new Podcast4254_Episode$AudioCacheServiceReceiver(this);
			if(cacheReceiver != null)
				registerReceiver(cacheReceiver, intentFilter);
		}
		syncProgress();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if(cacheService != null)
		{
			// The cache is saved under the file name the cache receiver's LOADED check expects,
			// directly when bound and through a SAVE_CACHE intent otherwise.
			cacheService.saveCache("Podcast4254_cache.dat");
		} else
		{
			Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4254_cache.dat");
			startService(intent);
		}
		// Unbinding resets the flags and nulls the service, so later handlers take their unbound
		// paths.
		if(serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		if(cacheBound)
		{
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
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
		if(cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// The stored views are cleared so the next lookups find them again.
		statusText = null;
		seekBar = null;
		ActivityHooks.onStop(this);
	}
}
