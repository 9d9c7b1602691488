/*
 * Shows one podcast episode from the current playlist and lets the user play, pause, stream,
 * rewind, download, cancel a download or delete the cached file. onStart binds an audio service
 * and an audio cache service and registers three broadcast receivers; onStop saves the cache and
 * releases all of them, so the service fields are null until the connections complete. showTrack
 * draws the chosen track's text, cache status, saved position and play buttons, and broadcasts
 * from the services then keep the status text, seek bar, download bar and menu items current.
 * currentTrack indexes the playlist and is saved under "Track"; most actions compare it with the
 * audio service's track before acting. Playback goes through startAudio, which sends the intent
 * and binds only if no binding exists yet.
 */
package com.mivorio.dev236075.app249955;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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

public class Podcast4363_Episode
  extends SherlockActivity
{
  /**
   * Group id passed to menu.add for every context-menu entry added by addMenuItemIfMissing.
   */
  private static abstract class ContextMenuGroup
  {
    public static final int AUDIO = 0;
  }

  /**
   * Ids for the context-menu entries, distinct values from 11 to 19; onContextItemSelected
   * switches on them and passes any other id to the superclass.
   */
  private static abstract class ContextMenuId
  {
    public static final int AUDIO_DELETE = 19;
    public static final int AUDIO_DOWNLOAD = 11;
    public static final int AUDIO_DOWNLOAD_NO_PLAY = 12;
    public static final int AUDIO_PAUSE = 16;
    public static final int AUDIO_PLAY = 15;
    public static final int AUDIO_REWIND = 18;
    public static final int AUDIO_STOP = 17;
    public static final int AUTO_STREAM = 14;
    public static final int CANCEL_DOWNLOAD = 13;
  }

  /**
   * Static and only read here: when false, onCreateContextMenu leaves out both download entries
   * and onPrepareOptionsMenu hides the download, cancel and delete items.
   */
  private static boolean downloadsEnabled = true;
  /**
   * Shared across instances; onCreate uses it to look up the "gallery" entry for the action bar
   * setup.
   */
  private static ThemeHelper themeHelper = new ThemeHelper();
  /**
   * Cleared in onStop and null until cacheConnection delivers the service, so each use checks it
   * and several actions fall back to a service intent.
   */
  AudioCacheService cacheService;
  private AudioCacheServiceReceiver cacheReceiver;
  boolean isDestroyed;
  /**
   * Taken from Podcast4363_PlaylistManager in onStart, onNewIntent or onCreate; null means nothing
   * can be shown and most actions do nothing.
   */
  Playlist playlist;
  /**
   * Options items captured in onCreateOptionsMenu; they stay null until the menu exists, so every
   * visibility update checks them first.
   */
  private MenuItem gotoCurrentTrackItem;
  private MenuItem downloadItem;
  private MenuItem cancelDownloadItem;
  private MenuItem deleteItem;
  /**
   * The views below are looked up lazily on first use; onStop clears statusView and seekBar so
   * they are found again after a restart.
   */
  ProgressBar downloadProgress;
  SeekBar seekBar;
  TextView timeCurrentView;
  private TextView timeTotalView;
  private TextView statusView;
  private ImageView imageView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private View buttonsView;
  /**
   * Tells onStop whether audioConnection must be unbound; cleared together with audioService
   * there.
   */
  boolean audioBound;
  /**
   * Set before bindService so a second onStart or startAudio does not bind again while the first
   * bind is pending; onStop resets it.
   */
  private boolean audioServiceStarting;
  AudioService audioService;
  private AudioServiceReceiver audioReceiver;
  private FileDownloaderReceiver downloaderReceiver;
  boolean cacheBound;
  private boolean cacheStarting;
  /**
   * -1 until onCreate resolves it; a negative result makes the action bar show the app name
   * instead of the activity title.
   */
  int activityIndex = -1;
  /**
   * Index into playlist of the episode on screen; -1 means none, which hides the "x of y" text and
   * the go-to-current item.
   */
  int currentTrack = -1;
  private boolean shareEnabled = false;
  /**
   * STREAM until onStart reads the default from preferences; AUDIO_PLAY passes it to
   * startPlayback, while AUTO_STREAM always uses STREAM.
   */
  PlayMode playMode = PlayMode.STREAM;
  /**
   * Used by the cache receiver to run a task 4500 ms after a delete broadcast.
   */
  final Handler uiHandler = new Handler();
  /**
   * Attached to the play button and, while nothing plays, to the buttons container; see
   * updatePlayButtons.
   */
  private EpisodeSeekClickListener2 playClickListener = new EpisodeSeekClickListener2(this);
  /**
   * Attached to the pause button and, while playing, to the buttons container.
   */
  private EpisodePlayClickListener7 pauseClickListener = new EpisodePlayClickListener7(this);
  private ServiceConnection audioConnection = new EpisodeServiceConnection7(this);
  private ServiceConnection cacheConnection = new EpisodeCacheConnection4(this);
  // Blinks the elapsed time while playback is paused
  private RepeatingTask blinker = new RepeatingTask(new EpisodeBlinker(this));
  boolean blinkVisible;
  /**
   * Posted on the seek bar one second later by refreshPlaybackUi whenever the service reports it
   * is playing the shown track.
   */
  Runnable progressUpdater = new EpisodeProgressUpdater8(this);

  /**
   * Callers that get a non-null result then use the seekBar field directly, relying on this method
   * having filled it.
   */
  final SeekBar getSeekBar()
  {
    if (seekBar == null)
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    return seekBar;
  }

  /**
   * Returns the cache service's state for path unless that is NONE; with no service bound the
   * state counts as NONE, so for example cacheStateOr(p, PLAYING) gives PLAYING, while a cached
   * STREAMING state is kept.
   */
  final CacheState cacheStateOr(String path, CacheState fallback)
  {
    CacheState state;
    if (cacheService != null)
      state = cacheService.getStatus(path);
    else
      state = CacheState.NONE;
    return state == CacheState.NONE ? fallback : state;
  }

  /**
   * Ignores the call when there is no playlist or the index has no item, leaving currentTrack
   * unchanged; otherwise makes track the shown one and redraws every part of the screen from it.
   */
  void showTrack(int track)
  {
    if (playlist != null)
    {
      AudioItem item = playlist.getItem(track);
      if (item != null)
      {
        currentTrack = track;
        String title = item.getTitle();
        String description = item.getDescription();
        String dateText;
        // A parsable date is shown relative to now with one-minute resolution; an unparsable one
        // is shown as its raw text, and a missing or empty one hides the date view.
        if (item.getDate() != null && item.getDate().length() > 0)
        {
          Date date = DateParser.parse(item.getDate());
          Date now = new Date();
          if (date != null)
            dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 60000L, 327680).toString();
          else
            dateText = item.getDate();
        }
        else
          dateText = "";
        TextView titleView = (TextView)findViewById(R.id.title_text);
        if (titleView != null)
          titleView.setText(title);
        TextView trackView = (TextView)findViewById(R.id.track_text);
        // The position is shown one-based, so track 2 of a five-item playlist passes 3 and 5 to
        // the x_of_y string.
        if (currentTrack != -1 && playlist != null)
        {
          String trackText = getString(R.string.x_of_y, Integer.valueOf(currentTrack + 1), Integer.valueOf(playlist.size()));
          if (trackView != null)
          {
            trackView.setText(trackText);
            trackView.setVisibility(View.VISIBLE);
          }
        }
        else if (trackView != null)
          trackView.setVisibility(View.GONE);
        TextView dateView = (TextView)findViewById(R.id.date_text);
        if (dateText != null && dateText.length() > 0)
        {
          if (dateView != null)
          {
            dateView.setText(dateText);
            dateView.setVisibility(View.VISIBLE);
          }
        }
        else if (dateView != null)
          dateView.setVisibility(View.GONE);
        TextView descriptionView = (TextView)findViewById(R.id.description_text);
        if (descriptionView != null)
        {
          // Falls back to the no_description string so stale text from a previous track is never
          // left in place.
          if (description != null)
            descriptionView.setText(description);
          else
            descriptionView.setText(getString(R.string.no_description));
        }
        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistView = (TextView)findViewById(R.id.artist_text);
        if ("".length() > 0)
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.VISIBLE);
          if (artistLine != null)
            artistLine.setVisibility(View.VISIBLE);
          if (artistView != null)
          {
            artistView.setText("");
            artistView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.GONE);
          if (artistLine != null)
            artistLine.setVisibility(View.GONE);
          if (artistView != null)
            artistView.setVisibility(View.GONE);
        }
        // The cached status and saved position are applied before the duration, so the seek bar
        // shows where this episode was left.
        refreshCacheState(item.getUri());
        updateProgress(item.getUri());
        // The item's duration is in seconds and the seek bar works in milliseconds, so 90 gives a
        // max of 90000; with no positive duration the previous total and max are left in place.
        if (item.getDuration() > 0)
        {
          setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
          if (getSeekBar() != null)
            seekBar.setMax(item.getDuration() * 1000);
        }
        updateGotoMenu();
        updateMenuItems();
        // Same state handling as updatePlaybackStatus, except that the buttons follow
        // audioService.isPlaying() for whatever track the service has.
        if (audioService != null)
        {
          updatePlayButtons(audioService.isPlaying());
          PlaybackState state = audioService.getPlaybackState();
          if (state == PlaybackState.Playing)
          {
            refreshPlaybackUi();
            stopBlinking();
            // Keeps a more specific state the cache already holds for this file, such as
            // STREAMING, and shows PLAYING otherwise.
            showStatus(cacheStateOr(currentPath(), CacheState.PLAYING));
          }
          else if (state == PlaybackState.Paused)
          {
            startBlinking();
            showStatus(CacheState.PAUSED);
          }
          else if (state == PlaybackState.Stopped)
          {
            resetSeekBar();
            stopBlinking();
            showStatus(cacheStateOr(currentPath(), CacheState.STOPPED));
          }
          else if (state == PlaybackState.Preparing)
          {
            stopBlinking();
            // Buffering is shown only for a downloadable item that is not yet cached, since a
            // cached or local file needs no network.
            if (playlist != null)
            {
              AudioItem preparingItem = playlist.getItem(currentTrack);
              if (preparingItem != null && preparingItem.isDownloadable() && (cacheService == null || !cacheService.isCached(preparingItem.getUri())))
                setStatusText(getString(R.string.buffering));
            }
          }
        }
        String screenName = "Podcast (" + UiHelper.getActivityTitle(this, activityIndex) + ")";
      }
    }
  }

  /**
   * startService comes first so the service keeps running after the activity unbinds; if already
   * bound the UI is refreshed here, otherwise a bind is started and flagged as pending.
   */
  private void startAudio(Intent intent)
  {
    startService(intent);
    if (!audioBound)
    {
      audioServiceStarting = true;
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    else
      refreshPlaybackUi();
  }

  /**
   * Checks the id first so an entry already in the menu is not added twice.
   */
  private static void addMenuItemIfMissing(ContextMenu menu, int id, int titleRes)
  {
    if (menu.findItem(id) == null)
      menu.add(ContextMenuGroup.AUDIO, id, 0, titleRes);
  }

  /**
   * The bar is visible only while progress is below max, so 50 of 100 shows it and 100 of 100
   * hides it.
   */
  private void setDownloadStatus(int progress, int max)
  {
    if (downloadProgress == null)
      downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
    if (downloadProgress != null)
    {
      downloadProgress.setMax(max);
      downloadProgress.setProgress(progress);
      downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Called by AudioServiceReceiver once a state change is known to belong to the shown track;
   * Playing refreshes the seek bar, Paused starts the blinking time and Stopped rewinds the bar to
   * 0:00.
   */
  private void updatePlaybackStatus(PlaybackState state)
  {
    updatePlayButtons(state == PlaybackState.Playing);
    if (state == PlaybackState.Playing)
    {
      refreshPlaybackUi();
      stopBlinking();
      showStatus(cacheStateOr(currentPath(), CacheState.PLAYING));
    }
    else if (state == PlaybackState.Paused)
    {
      startBlinking();
      showStatus(CacheState.PAUSED);
    }
    else if (state == PlaybackState.Stopped)
    {
      resetSeekBar();
      stopBlinking();
      showStatus(cacheStateOr(currentPath(), CacheState.STOPPED));
    }
    else if (state == PlaybackState.Preparing)
    {
      stopBlinking();
      if (playlist != null)
      {
        AudioItem item = playlist.getItem(currentTrack);
        if (item != null && item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.getUri())))
          setStatusText(getString(R.string.buffering));
      }
    }
  }

  /**
   * With no audio service, or a service on another track, the position is -1, so the status is
   * stored without a position.
   */
  private void setCacheStatus(String path, CacheState state)
  {
    // Does nothing without a path, a bound cache service or a playlist.
    if (path != null && cacheService != null && playlist != null)
    {
      int position;
      // The live position is taken only when the audio service is playing this very file; any
      // other case gives -1.
      if (audioService != null && path.equals(audioService.getPlayingUri()))
        position = audioService.getPosition();
      else
        position = -1;
      if (position != -1)
        cacheService.setPositionAndStatus(path, position, state);
      else
        cacheService.setStatus(path, state);
    }
  }

  /**
   * STOPPED and READY clear the status line; every other state shows its own label.
   */
  void showStatus(CacheState state)
  {
    if (statusView == null)
      statusView = (TextView)findViewById(R.id.status_text);
    if (statusView != null)
    {
      if (state != CacheState.STOPPED && state != CacheState.READY)
        statusView.setText(state.getLabel(this));
      else
        statusView.setText("");
    }
  }

  /**
   * Does nothing without a playlist or with an invalid currentTrack. Local files and live streams
   * play at once; remote downloadable items play from cache, stream in STREAM mode or start a
   * download; remote items that are external or not downloadable get no action.
   */
  void startPlayback(PlayMode mode)
  {
    if (playlist != null && playlist.isValidIndex(currentTrack))
    {
      // Hands the service this playlist before the intent is sent, so the TRACK_INDEX extra refers
      // to the same list.
      if (audioService != null)
      {
        audioService.setPlaylist(playlist);
        audioService.refresh();
        audioService.setActive(true);
      }
      AudioItem item = playlist.getItem(currentTrack);
      if (item != null)
      {
        if (!item.isLocal() && !item.isLiveStream())
        {
          if (!item.isExternal() && item.isDownloadable())
          {
            if (cacheService != null)
            {
              // A cached file is played through the service, starting from the seek bar position,
              // which is also stored as the file's cache position.
              if (cacheService.isCached(item.getUri()))
              {
                Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
                intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                int seekTo = getSeekProgress();
                intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
                cacheService.setPosition(item.getUri(), seekTo);
                // Shows STREAMING when the service is already streaming this same file, so
                // resuming a stream keeps its label; otherwise PLAYING.
                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
                  showStatus(CacheState.STREAMING);
                else
                  showStatus(CacheState.PLAYING);
                startAudio(intent);
              }
              else if (mode == PlayMode.STREAM)
              {
                Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
                intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                int seekTo = getSeekProgress();
                intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
                cacheService.setPosition(item.getUri(), seekTo);
                // When streaming is requested but the service already plays this file locally,
                // PLAYING is shown instead of STREAMING.
                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocal())
                  showStatus(CacheState.PLAYING);
                else
                  showStatus(CacheState.STREAMING);
                startAudio(intent);
              }
              else if (canDownload(item.getUri()))
              {
                String url = item.getUri();
                if (url != null && url.length() > 0)
                {
                  if (StorageUtils.isExternalStorageAvailable())
                  {
                    // Stores the seek position first so playback after the download can start
                    // there; the third argument true matches the AUTOPLAY true that AUDIO_DOWNLOAD
                    // sends in its intent fallback.
                    cacheService.setPosition(item.getUri(), getSeekProgress());
                    if (!cacheService.download(url, false, true))
                      Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                  }
                  else
                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                }
              }
            }
            else
              Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
          }
        }
        else
        {
          // Local files and live streams skip every cache check; the start position is saved only
          // when the cache service is bound.
          Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
          intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
          intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
          int seekTo = getSeekProgress();
          intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
          if (cacheService != null)
            cacheService.setPosition(item.getUri(), seekTo);
          showStatus(CacheState.PLAYING);
          startAudio(intent);
        }
      }
    }
  }

  /**
   * Shows exactly one of play and pause, and points the buttons container at the matching
   * listener, so a tap on it toggles playback.
   */
  private void updatePlayButtons(boolean playing)
  {
    if (playButton == null)
      playButton = (ImageButton)findViewById(R.id.play);
    if (pauseButton == null)
      pauseButton = (ImageButton)findViewById(R.id.pause);
    if (buttonsView == null)
      buttonsView = findViewById(R.id.buttons);
    if (buttonsView != null)
      buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
    if (playButton != null)
      playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    if (pauseButton != null)
      pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
  }

  /**
   * False with no cache service or when the file is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING;
   * any other state, such as NONE, CANCELLED or ERROR, allows a download.
   */
  private boolean canDownload(String path)
  {
    boolean result = false;
    if (cacheService != null)
    {
      CacheState state = cacheService.getStatus(path);
      if (state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING)
        result = true;
    }
    return result;
  }

  /**
   * True only when the audio service is bound and is working on this same playlist, whichever
   * track it is on.
   */
  private boolean isCurrentPlaylist()
  {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * True only for QUEUED or DOWNLOADING; false with no cache service.
   */
  private boolean isDownloading(String path)
  {
    boolean result = false;
    if (cacheService != null)
    {
      CacheState state = cacheService.getStatus(path);
      if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING)
        result = true;
    }
    return result;
  }

  private void hideDownloadStatus()
  {
    if (downloadProgress == null)
      downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
    if (downloadProgress != null)
      downloadProgress.setVisibility(View.GONE);
  }

  /**
   * Narrower than isCurrentPlaylist: the service's track index must also equal currentTrack.
   */
  private boolean isCurrentTrack()
  {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
  }

  /**
   * Null or empty paths never match, so broadcasts without a file extra are ignored.
   */
  final boolean isCurrentFile(String path)
  {
    return path != null && path.length() > 0 && path.equals(currentPath());
  }

  /**
   * Acts only when the shown track is the one the service plays; the cache is marked PAUSED before
   * the pause intent is sent.
   */
  final void pausePlayback()
  {
    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack)
    {
      if (cacheService != null)
        cacheService.setStatus(currentPath(), CacheState.PAUSED);
      startService(new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
    }
  }

  final void setStatusText(String text)
  {
    if (statusView == null)
      statusView = (TextView)findViewById(R.id.status_text);
    if (statusView != null)
      statusView.setText(text);
  }

  /**
   * 0 when no seek bar is found, so playback then starts from the beginning.
   */
  private int getSeekProgress()
  {
    return getSeekBar() != null ? seekBar.getProgress() : 0;
  }

  final void refreshCacheState(String path)
  {
    if (cacheService != null)
      showStatus(cacheService.getStatus(path));
  }

  /**
   * Empty string with no playlist, which matches no broadcast since the receivers reject empty
   * URIs.
   */
  final String currentPath()
  {
    return playlist != null ? playlist.getItem(currentTrack).getUri() : "";
  }

  /**
   * Only a positive saved position is applied; 0 or no cache service leaves the bar and time
   * untouched.
   */
  final void updateProgress(String path)
  {
    if (cacheService != null)
    {
      int position = cacheService.getPosition(path);
      if (position > 0 && getSeekBar() != null)
      {
        seekBar.setProgress(position);
        setCurrentTime(TimeFormatter.formatMillis(position));
      }
    }
  }

  /**
   * Visible only with a bound service, a shown track, the same playlist and a playlist current
   * index other than the shown track; the menu is invalidated only when visibility changes.
   */
  final void updateGotoMenu()
  {
    boolean visible = true;
    if (gotoCurrentTrackItem != null)
    {
      boolean wasVisible = gotoCurrentTrackItem.isVisible();
      if (audioService == null || currentTrack == -1 || !isCurrentPlaylist() || (playlist != null && playlist.getCurrentIndex() == currentTrack))
        visible = false;
      if (wasVisible != visible)
      {
        gotoCurrentTrackItem.setVisible(visible);
        invalidateOptionsMenu();
      }
    }
  }

  private void setTotalTime(String text)
  {
    if (timeTotalView == null)
      timeTotalView = (TextView)findViewById(R.id.time_total);
    if (timeTotalView != null)
      timeTotalView.setText(text);
  }

  /**
   * Follows the same rules as onPrepareOptionsMenu, except that cancel is shown for DOWNLOADING
   * only and downloadsEnabled is not read; the menu is invalidated once, and only if some item
   * changed.
   */
  final void updateMenuItems()
  {
    boolean deleteVisible = false;
    boolean changed = false;
    if (cacheService != null && playlist != null)
    {
      String path = currentPath();
      AudioItem item = playlist.getItem(currentTrack);
      // Downloadable means the item allows download and is not yet cached; both download and
      // cancel depend on it.
      boolean downloadable = item != null && item.isDownloadable() && !cacheService.isCached(path);
      if (downloadItem != null)
      {
        boolean wasVisible = downloadItem.isVisible();
        boolean visible = downloadable && canDownload(path);
        if (wasVisible != visible)
        {
          downloadItem.setVisible(visible);
          changed = true;
        }
      }
      if (cancelDownloadItem != null)
      {
        boolean wasVisible = cancelDownloadItem.isVisible();
        boolean visible = downloadable && (cacheService != null && cacheService.getStatus(path) == CacheState.DOWNLOADING);
        if (wasVisible != visible)
        {
          cancelDownloadItem.setVisible(visible);
          changed = true;
        }
      }
      if (deleteItem != null)
      {
        boolean wasVisible = deleteItem.isVisible();
        // Delete is offered only for a downloadable item whose file is already cached.
        if (item != null && item.isDownloadable() && cacheService.isCached(currentPath()))
          deleteVisible = true;
        if (wasVisible != deleteVisible)
        {
          deleteItem.setVisible(deleteVisible);
          changed = true;
        }
      }
    }
    else
    {
      // Without a cache service or playlist all three download-related items are hidden.
      if (downloadItem != null && downloadItem.isVisible())
      {
        downloadItem.setVisible(false);
        changed = true;
      }
      if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
      {
        cancelDownloadItem.setVisible(false);
        changed = true;
      }
      if (deleteItem != null && deleteItem.isVisible())
      {
        deleteItem.setVisible(false);
        changed = true;
      }
    }
    if (changed)
      invalidateOptionsMenu();
  }

  final void setCurrentTime(String text)
  {
    if (timeCurrentView == null)
      timeCurrentView = (TextView)findViewById(R.id.time_current);
    if (timeCurrentView != null)
      timeCurrentView.setText(text);
  }

  /**
   * Unlike refreshPlaybackUi this keeps an existing seekBar reference and only looks it up when
   * null.
   */
  final void resetSeekBar()
  {
    if (seekBar == null)
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null)
      seekBar.setProgress(0);
    setCurrentTime("0:00");
  }

  /**
   * Always looks the seek bar up again. If the service has the shown track prepared, bar and times
   * come from the service; otherwise the bar shows the cache's saved position, or 0 when no cache
   * service or item exists.
   */
  final void refreshPlaybackUi()
  {
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null && audioService != null)
    {
      boolean current = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
      // Duration and position from the service are in milliseconds, matching formatMillis.
      if (audioService.isPrepared() && current)
      {
        seekBar.setMax(audioService.getDuration());
        int position = audioService.getPosition();
        if (position > 0)
        {
          seekBar.setProgress(position);
          setCurrentTime(TimeFormatter.formatMillis(position));
        }
        else
        {
          seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
        int duration = audioService.getDuration();
        if (duration > 0)
          setTotalTime(TimeFormatter.formatMillis(duration));
        else
          setTotalTime("0:00");
        // Starts the periodic progress updates only while actually playing, so a paused track
        // keeps a still bar.
        if (audioService.isPlaying())
          seekBar.postDelayed(progressUpdater, 1000L);
      }
      else
      {
        AudioItem item;
        if (playlist != null)
          item = playlist.getItem(currentTrack);
        else
          item = null;
        if (cacheService != null && item != null)
        {
          int position = cacheService.getPosition(item.getUri());
          if (position > 0)
          {
            seekBar.setProgress(position);
            setCurrentTime(TimeFormatter.formatMillis(position));
          }
          else
          {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
        }
        else
          seekBar.setProgress(0);
      }
      // The listener and buttons are reset on every call; play shows pause only when the service
      // plays this very track.
      seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener2(this));
      updatePlayButtons(audioService.isPlaying() && current);
    }
  }

  final void startBlinking()
  {
    if (blinker != null)
      blinker.start();
  }

  /**
   * Makes the elapsed time visible again in case the blinker left it hidden; does nothing until
   * timeCurrentView has been looked up.
   */
  final void stopBlinking()
  {
    if (blinker != null && timeCurrentView != null)
    {
      blinker.stop();
      timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onBackPressed()
  {
    ActivityHooks.onBackPressed(this);
    finish();
  }

  /**
   * Download and delete entries call the bound cache service directly, or send an intent that
   * starts the service when it is not bound.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean handled = true;
    switch (item.getItemId())
    {
    // Download then play: the intent fallback sets AUTOPLAY true, so the cache receiver starts
    // playback when the file arrives.
    case ContextMenuId.AUDIO_DOWNLOAD:
      {
        if (cacheService != null)
        {
          cacheService.download(currentPath(), false, true);
          break;
        }
        Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", currentPath());
        intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
        startService(intent);
        break;
      }
    case ContextMenuId.AUDIO_DOWNLOAD_NO_PLAY:
      {
        if (cacheService != null)
        {
          cacheService.download(currentPath(), false, false);
          break;
        }
        Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", currentPath());
        intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
        startService(intent);
        break;
      }
    case ContextMenuId.CANCEL_DOWNLOAD:
      if (cacheService != null)
        cacheService.cancelDownload(currentPath());
      break;
    case ContextMenuId.AUTO_STREAM:
      startPlayback(PlayMode.STREAM);
      break;
    case ContextMenuId.AUDIO_PLAY:
      startPlayback(playMode);
      break;
    case ContextMenuId.AUDIO_PAUSE:
      // Pause applies only to the track the service is playing.
      if (isCurrentTrack())
        pausePlayback();
      break;
    case ContextMenuId.AUDIO_STOP:
      // Stop is sent when the service works on this playlist, even if it plays another track of
      // it.
      if (isCurrentPlaylist())
        startService(new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class));
      break;
    case ContextMenuId.AUDIO_REWIND:
      // Rewinds the service and zeroes the cache position of the playlist's current item; the seek
      // bar is reset only if the shown track is the one playing.
      if (isCurrentPlaylist())
      {
        audioService.seekTo(0);
        if (cacheService != null && playlist != null)
        {
          AudioItem currentItem = playlist.getCurrentItem();
          if (currentItem != null)
            cacheService.setPosition(currentItem.getUri(), 0);
        }
        if (getSeekBar() != null && isCurrentTrack())
        {
          seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
      }
      break;
    case ContextMenuId.AUDIO_DELETE:
      {
        if (cacheService != null)
        {
          cacheService.deleteItem(currentPath());
          break;
        }
        Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", currentPath());
        startService(intent);
        break;
      }
    default:
      handled = super.onContextItemSelected(item);
      break;
    }
    return handled;
  }

  /**
   * Sets up the layout, buttons, context-menu registration and action bar, and restores
   * currentTrack; the service bindings are left to onStart.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.podcast_episode_podcast4363);
    TextView statusText = (TextView)findViewById(R.id.status_text);
    if (statusText != null)
    {
      try
      {
        // A color that fails to parse throws IllegalArgumentException, which is ignored and leaves
        // the layout's color.
        statusText.setTextColor(ColorUtils.parseColor("#bebebe"));
      }
      catch (IllegalArgumentException e)
      {
      }
    }
    // Each of play, pause and the buttons container opens the same context menu on long press.
    if (playButton == null)
      playButton = (ImageButton)findViewById(R.id.play);
    if (playButton != null)
    {
      playButton.setOnClickListener(playClickListener);
      registerForContextMenu(playButton);
    }
    if (pauseButton == null)
      pauseButton = (ImageButton)findViewById(R.id.pause);
    if (pauseButton != null)
    {
      pauseButton.setOnClickListener(pauseClickListener);
      registerForContextMenu(pauseButton);
    }
    if (buttonsView == null)
      buttonsView = findViewById(R.id.buttons);
    if (buttonsView != null)
      registerForContextMenu(buttonsView);
    if (activityIndex == -1)
      activityIndex = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4363");
    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null)
    {
      UiHelper.setupActionBar(supportActionBar, true, themeHelper.lookup(this, "gallery"));
      if (activityIndex >= 0)
        UiHelper.setActionBarTitle(supportActionBar, UiHelper.getActivityTitle(this, activityIndex));
      else
        UiHelper.setActionBarTitle(supportActionBar, getString(R.string.app_name));
    }
    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null)
      frosting.setBackgroundColor(2134061875);
    if (savedInstanceState != null)
    {
      // Restores the shown track; onStart shows it again once a playlist is available.
      currentTrack = savedInstanceState.getInt("Track");
      if (playlist != null && currentTrack != -1)
        showTrack(currentTrack);
    }
    if (playlist != null && currentTrack == -1)
    {
      Intent intent = getIntent();
      if (intent != null)
      {
        // With no saved track the index comes from the launching intent's TRACK_INDEX extra, -1 if
        // absent.
        int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
        playlist = Podcast4363_PlaylistManager.getCurrentPlaylist();
        showTrack(trackIndex);
      }
    }
    ActivityHooks.onCreate(this);
    setVolumeControlStream(3);
  }

  /**
   * Entries depend on the cache state: an uncached downloadable item gets download, cancel,
   * stream, pause and stop entries as they apply; any other item gets play, pause and stop. Rewind
   * and delete are added in both cases. Nothing is added without a bound cache service and a
   * playlist.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    if (menu != null)
    {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
      if (cacheService != null && playlist != null)
      {
        AudioItem item = playlist.getItem(currentTrack);
        if (item != null && item.isDownloadable() && !cacheService.isCached(currentPath()))
        {
          if (downloadsEnabled && canDownload(currentPath()))
          {
            addMenuItemIfMissing(menu, ContextMenuId.AUDIO_DOWNLOAD, R.string.audio_context_menu_download_and_play);
            addMenuItemIfMissing(menu, ContextMenuId.AUDIO_DOWNLOAD_NO_PLAY, R.string.audio_context_menu_download);
          }
          if (isDownloading(currentPath()))
            addMenuItemIfMissing(menu, ContextMenuId.CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
          String path = currentPath();
          CacheState state;
          boolean canStream;
          // Streaming is offered unless the file is already streaming, downloading, downloaded,
          // playing or paused.
          if (cacheService != null && (state = cacheService.getStatus(path)) != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED
              && state != CacheState.PLAYING && state != CacheState.PAUSED)
            canStream = true;
          else
            canStream = false;
          if (canStream)
            addMenuItemIfMissing(menu, ContextMenuId.AUTO_STREAM, R.string.audio_context_menu_stream);
          if (isCurrentTrack() && audioService.isPlaying())
            addMenuItemIfMissing(menu, ContextMenuId.AUDIO_PAUSE, R.string.audio_context_menu_pause);
          if (isCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
            addMenuItemIfMissing(menu, ContextMenuId.AUDIO_STOP, R.string.audio_context_menu_stop);
        }
        else if (audioService != null)
        {
          if (!isCurrentTrack() || !audioService.isPlaying())
            addMenuItemIfMissing(menu, ContextMenuId.AUDIO_PLAY, R.string.audio_context_menu_play);
          if (isCurrentTrack() && audioService.isPlaying())
            addMenuItemIfMissing(menu, ContextMenuId.AUDIO_PAUSE, R.string.audio_context_menu_pause);
          if (isCurrentTrack() && (audioService.isPlaying() || audioService.isPaused()))
            addMenuItemIfMissing(menu, ContextMenuId.AUDIO_STOP, R.string.audio_context_menu_stop);
        }
        else if (!isCurrentTrack() || !audioService.isPlaying())
          addMenuItemIfMissing(menu, ContextMenuId.AUDIO_PLAY, R.string.audio_context_menu_play);
        // Rewind is offered only once the bar has moved from 0.
        if (seekBar != null && seekBar.getProgress() > 0)
          addMenuItemIfMissing(menu, ContextMenuId.AUDIO_REWIND, R.string.audio_context_menu_rewind);
        // cacheService is known non-null here because of the enclosing check.
        if (cacheService.isCached(currentPath()))
          addMenuItemIfMissing(menu, ContextMenuId.AUDIO_DELETE, R.string.audio_context_menu_delete);
      }
    }
  }

  /**
   * Dialog id 0 is the about dialog; any other id goes to the superclass.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    case 0:
      dialog = AboutDialog.createAboutDialog(this);
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  /**
   * Captures the download, cancel, delete and go-to items for later visibility updates, and either
   * builds the share intent or removes the share item.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater supportMenuInflater = getSupportMenuInflater();
    supportMenuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
    gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
    downloadItem = menu.findItem(R.id.download);
    cancelDownloadItem = menu.findItem(R.id.cancel_download);
    deleteItem = menu.findItem(R.id.delete);
    if (shareEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
        if (actionProvider != null)
        {
          actionProvider.setShareHistoryFileName("share_history.xml");
          String shareText = "";
          String activityTitle = getTitle().toString();
          if (playlist != null)
          {
            AudioItem item = playlist.getItem(currentTrack);
            if (item != null)
            {
              String text = item.getTitle();
              String artist = item.getArtist();
              String album = item.getAlbum();
              String dateText = item.getDate();
              // The title gets details in brackets only when artist, album or date is present; for
              // example title "Ep", artist "A" and album "B" give "Ep (A, B)" followed by a space
              // and the item's URI.
              boolean hasArtist = artist != null && artist.length() > 0;
              boolean hasAlbum = album != null && album.length() > 0;
              boolean hasDate = dateText != null && dateText.length() > 0;
              if (hasArtist || hasAlbum || hasDate)
              {
                String details = text + " (";
                if (hasArtist)
                {
                  details = details + artist;
                  if (hasAlbum)
                    details = details + ", " + album;
                  if (hasDate)
                  {
                    Date date = DateParser.parse(dateText);
                    if (date != null)
                      details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
                  }
                }
                else if (hasAlbum)
                {
                  details = details + album;
                  if (hasDate)
                  {
                    Date date = DateParser.parse(dateText);
                    if (date != null)
                      details = details + ", " + DateUtils.formatDateTime(this, date.getTime(), 524304);
                  }
                }
                if (hasDate)
                {
                  Date date = DateParser.parse(dateText);
                  if (date != null)
                    details = details + DateUtils.formatDateTime(this, date.getTime(), 524304);
                }
                text = details + ")";
              }
              String withSpace = text + " ";
              shareText = withSpace + item.getUri();
            }
          }
          else
            shareText = activityTitle;
          Intent intent = new Intent("android.intent.action.SEND");
          intent.setType("text/plain");
          // The built text is wrapped in the listening_to string before being set as the
          // plain-text share extra.
          intent.putExtra("android.intent.extra.TEXT", getString(R.string.listening_to, shareText));
          actionProvider.setShareIntent(intent);
        }
      }
    }
    else
      menu.removeItem(R.id.share);
    UiHelper.addCommonMenuItems(supportMenuInflater, menu, true);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Stops the blinker so it no longer runs after the activity is gone, and drops the image view's
   * drawables.
   */
  @Override
  protected void onDestroy()
  {
    ActivityHooks.onDestroy(this);
    if (blinker != null)
      blinker.stop();
    super.onDestroy();
    if (imageView != null)
    {
      imageView.setImageDrawable(null);
      imageView.setBackgroundDrawable(null);
      imageView = null;
    }
  }

  /**
   * Keeps the current playlist if the manager has none, and redraws only when the intent names a
   * track.
   */
  @Override
  protected void onNewIntent(Intent intent)
  {
    if (intent != null)
    {
      setIntent(intent);
      Playlist newPlaylist = Podcast4363_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null)
        playlist = newPlaylist;
      int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
      if (trackIndex != -1)
        showTrack(trackIndex);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = true;
    switch (item.getItemId())
    {
    case R.id.stop:
      if (isCurrentPlaylist())
        startService(new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class));
      break;
    case R.id.preferences:
      startActivity(new Intent(this, PodcastPreferences.class));
      break;
    // Download without autoplay; without a bound service the intent starts the cache service to do
    // it.
    case R.id.download:
      {
        if (cacheService != null)
        {
          cacheService.download(currentPath(), false, false);
          break;
        }
        Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", currentPath());
        intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
        startService(intent);
        break;
      }
    case R.id.cancel_download:
      if (cacheService != null)
        cacheService.cancelDownload(currentPath());
      break;
    // Jumps to the playlist's current track, with a toast when there is none or when no playlist
    // is loaded.
    case R.id.goto_current_track:
      if (playlist != null)
      {
        int currentIndex = playlist.getCurrentIndex();
        if (currentIndex != -1)
        {
          showTrack(currentIndex);
          break;
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        break;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      break;
    // Same steps as the AUDIO_REWIND context entry.
    case R.id.rewind:
      if (isCurrentPlaylist())
      {
        audioService.seekTo(0);
        if (cacheService != null && playlist != null)
        {
          AudioItem currentItem = playlist.getCurrentItem();
          if (currentItem != null)
            cacheService.setPosition(currentItem.getUri(), 0);
        }
        if (getSeekBar() != null && isCurrentTrack())
        {
          seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
      }
      break;
    case R.id.delete:
      {
        if (cacheService != null)
        {
          cacheService.deleteItem(currentPath());
          break;
        }
        Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", currentPath());
        startService(intent);
        break;
      }
    default:
      // Common items are tried before the superclass; the result is false only if neither handles
      // the item.
      if (!UiHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item))
        handled = false;
      break;
    }
    return handled;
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
   * Recomputes every item's visibility from scratch each time the menu is shown, unlike the change
   * tracking in updateGotoMenu and updateMenuItems.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    if (gotoCurrentTrackItem != null)
    {
      if (playlist != null && audioService != null)
      {
        boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        int currentIndex = playlist.getCurrentIndex();
        // Go-to is shown when the service works on this playlist and its current index is valid
        // and differs from the shown track.
        gotoCurrentTrackItem.setVisible(samePlaylist && currentIndex != -1 && currentIndex != currentTrack);
      }
      else
        gotoCurrentTrackItem.setVisible(false);
    }
    if (downloadsEnabled && cacheService != null && playlist != null)
    {
      String path = currentPath();
      AudioItem item = playlist.getItem(currentTrack);
      boolean downloadable = item != null && item.isDownloadable() && !cacheService.isCached(path);
      if (downloadItem != null)
        downloadItem.setVisible(downloadable && canDownload(path));
      if (cancelDownloadItem != null)
        cancelDownloadItem.setVisible(downloadable && isDownloading(path));
      if (deleteItem != null)
        deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(currentPath()));
    }
    else
    {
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

  /**
   * Stores currentTrack under "Track", the key onCreate reads back.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putInt("Track", currentTrack);
  }

  /**
   * Loads the playlist and shows the track, reads the play mode, binds both services, registers
   * the receivers, then refreshes the playback UI from whatever is already known.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    ActivityHooks.onStart(this);
    if (playlist == null)
    {
      playlist = Podcast4363_PlaylistManager.getCurrentPlaylist();
      playlist = Podcast4363_PlaylistManager.getCurrentPlaylist();
    }
    if (playlist != null)
    {
      // A track already chosen wins over the intent's TRACK_INDEX; the intent is used only when
      // currentTrack is -1.
      if (currentTrack != -1)
        showTrack(currentTrack);
      else
      {
        Intent intent = getIntent();
        if (intent != null)
        {
          int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
          if (trackIndex != -1)
            showTrack(trackIndex);
        }
      }
    }
    playMode = PodcastPreferences.getDefaultPlayMode(this);
    // The pending flags stop a second bind while a connection is still being set up.
    if (!audioBound && !audioServiceStarting)
    {
      audioServiceStarting = true;
      Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, getApplicationContext(), AudioService.class);
      intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    if (!cacheBound && !cacheStarting)
    {
      cacheStarting = true;
      bindService(new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }
    // Each receiver is registered only if its field is null; onStop unregisters it and clears the
    // field, so a start/stop pair registers it exactly once.
    if (audioReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      audioReceiver = new AudioServiceReceiver();
      if (audioReceiver != null)
        registerReceiver(audioReceiver, filter);
    }
    if (downloaderReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
      filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      downloaderReceiver = new FileDownloaderReceiver();
      if (downloaderReceiver != null)
        registerReceiver(downloaderReceiver, filter);
    }
    if (cacheReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      cacheReceiver = new AudioCacheServiceReceiver();
      if (cacheReceiver != null)
        registerReceiver(cacheReceiver, filter);
    }
    // Runs before the connections may have completed, so with no service bound it draws only the
    // seek bar state it can find.
    refreshPlaybackUi();
  }

  /**
   * Saves the cache under Podcast4363_cache.dat, directly or through a SAVE_CACHE intent, then
   * unbinds both services, unregisters the three receivers and drops the cached views.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    if (cacheService != null)
      cacheService.saveCache("Podcast4363_cache.dat");
    else
    {
      Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
      intent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4363_cache.dat");
      startService(intent);
    }
    // Resetting the flags here lets the next onStart bind again.
    if (audioBound)
    {
      unbindService(audioConnection);
      audioBound = false;
      audioServiceStarting = false;
      audioService = null;
    }
    if (cacheBound)
    {
      unbindService(cacheConnection);
      cacheBound = false;
      cacheStarting = false;
      cacheService = null;
    }
    if (audioReceiver != null)
    {
      unregisterReceiver(audioReceiver);
      audioReceiver = null;
    }
    if (downloaderReceiver != null)
    {
      unregisterReceiver(downloaderReceiver);
      downloaderReceiver = null;
    }
    if (cacheReceiver != null)
    {
      unregisterReceiver(cacheReceiver);
      cacheReceiver = null;
    }
    statusView = null;
    seekBar = null;
    ActivityHooks.onStop(this);
  }

  /**
   * Every branch acts only when the broadcast's file equals the shown track's path, so events for
   * other episodes are ignored.
   */
  public class AudioCacheServiceReceiver extends BroadcastReceiver
  {
    final Podcast4363_Episode episode = Podcast4363_Episode.this;
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action))
      {
        String fileName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
        if (fileName != null && fileName.equals("Podcast4363_cache.dat"))
          updateMenuItems();
      }
      else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADING".equals(action))
      {
        String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0 && fromUri.equals(currentPath()))
          updateMenuItems();
      }
      else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)
          || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
      {
        String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0 && fromUri.equals(currentPath()))
        {
          hideDownloadStatus();
          updateMenuItems();
          // With AUTOPLAY set, the finished download of the shown track is played at once and
          // marked PLAYING; otherwise it is marked DOWNLOADED.
          if (intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false))
          {
            Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, Podcast4363_Episode.this.getApplicationContext(), AudioService.class);
            showStatus(CacheState.PLAYING);
            setCacheStatus(fromUri, CacheState.PLAYING);
            playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", currentTrack);
            playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
            startAudio(playIntent);
          }
          else
          {
            showStatus(CacheState.DOWNLOADED);
            setCacheStatus(fromUri, CacheState.DOWNLOADED);
          }
        }
      }
      else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action))
      {
        String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0 && fromUri.equals(currentPath()))
        {
          setStatusText(context.getString(R.string.status_deleted));
          // Shows the deleted text and posts EpisodeCacheReceiverTask 4500 ms later, plus a toast.
          if (uiHandler != null)
            uiHandler.postDelayed(new EpisodeCacheReceiverTask(this), 4500L);
          Toast.makeText(Podcast4363_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
        }
      }
      else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action))
      {
        String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0 && fromUri.equals(currentPath()))
        {
          showStatus(CacheState.CANCELLED);
          updateMenuItems();
        }
      }
      else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action))
      {
        String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0 && fromUri.equals(currentPath()))
        {
          // A non-empty error message is shown inside the error_message string; otherwise the
          // generic ERROR label.
          String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
          if (errorMessage != null && errorMessage.length() > 0)
            setStatusText(context.getString(R.string.error_message, errorMessage));
          else
            showStatus(CacheState.ERROR);
          updateMenuItems();
        }
      }
      else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action))
      {
        String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
        if (file != null && file.length() > 0 && file.equals(currentPath()))
        {
          String statusName = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATUS");
          if (statusName != null)
          {
            // valueOf throws IllegalArgumentException for a name that is not a CacheState.
            CacheState state = CacheState.valueOf(statusName);
            showStatus(state);
            updateMenuItems();
          }
        }
      }
    }
  }

  /**
   * Turns audio service broadcasts into UI updates, filtering each by player type, track or file
   * so only the shown episode is affected.
   */
  public class AudioServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if ("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action))
      {
        String state = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
        int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
        AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev236075.app249955.extra.CURRENT_ITEM");
        // The new state is applied only when the player type is 2 and the playlist's current item
        // is the shown track; any other case means another track is playing, so the screen is
        // reset to stopped.
        if (playerType == 2 && playlist != null && currentItem != null && playlist.getCurrentIndex() == currentTrack
            && currentItem.isSameItem(playlist.getCurrentItem()))
        {
          updatePlaybackStatus(PlaybackState.valueOf(state));
          // Going to Playing can change the playlist's current index, so the go-to item is
          // recomputed.
          if (PlaybackState.valueOf(state) == PlaybackState.Playing)
            updateGotoMenu();
        }
        else
        {
          resetSeekBar();
          updatePlayButtons(false);
          stopBlinking();
        }
      }
      else if ("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action))
      {
        String file = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILE");
        if (isCurrentFile(file))
        {
          // The position, in milliseconds and 0 if absent, updates the bar and time and is saved
          // as the file's cache position for later resumes.
          int seekPosition = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
          if (getSeekBar() != null)
          {
            seekBar.setProgress(seekPosition);
            setCurrentTime(TimeFormatter.formatMillis(seekPosition));
          }
          if (cacheService != null)
            cacheService.setPosition(file, seekPosition);
        }
      }
      else if ("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED".equals(action))
      {
        // A change to the track already shown is ignored, so the screen is not redrawn needlessly.
        int trackIndex = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", -1);
        if (trackIndex != currentTrack)
          showTrack(trackIndex);
      }
      else if ("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action) && audioService != null)
        showStatus(CacheState.ERROR);
    }
  }

  /**
   * Tracks download progress, cancellation and errors for the shown episode only.
   */
  public class FileDownloaderReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS".equals(action))
      {
        String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0 && fromUri.equals(currentPath()))
        {
          long progressBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.PROGRESS_BYTES", 0L);
          long totalBytes = intent.getLongExtra("com.mivorio.dev236075.app249955.extra.TOTAL_BYTES", 0L);
          // With a known total the status shows "x of y" and the progress bar; with an unknown
          // total only the bytes so far are shown.
          if (totalBytes > 0L)
          {
            setStatusText(TimeFormatter.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
            setDownloadStatus(TimeFormatter.toProgressValue(progressBytes), TimeFormatter.toProgressValue(totalBytes));
          }
          else
            setStatusText(TimeFormatter.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize)));
          updateMenuItems();
        }
      }
      else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED".equals(action))
      {
        String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0 && fromUri.equals(currentPath()))
        {
          showStatus(CacheState.CANCELLED);
          hideDownloadStatus();
          updateMenuItems();
        }
      }
      else if ("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR".equals(action))
      {
        String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0 && fromUri.equals(currentPath()))
        {
          String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
          if (errorMessage != null && errorMessage.length() > 0)
            setStatusText(context.getString(R.string.error_message, errorMessage));
          else
            showStatus(CacheState.ERROR);
          // Errors and cancellations hide the progress bar and refresh the menu, so download
          // becomes available again.
          hideDownloadStatus();
          updateMenuItems();
        }
      }
    }
  }
}
