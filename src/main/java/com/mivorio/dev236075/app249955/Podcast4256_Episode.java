/*
 * Activity that shows one episode of the current podcast playlist and controls its playback and
 * offline caching. onStart binds to AudioService and AudioCacheService and registers three
 * broadcast receivers. onStop first asks the cache to save, then releases all of them. The
 * receivers call back into the package-private methods and fields here. showTrack fills the views
 * for a track index, and playItem chooses between playing a local or cached file, streaming, or
 * starting a download. Service handles are null outside a bound period, so most methods check them
 * before use. Menu visibility is recomputed from the cache state of the current URL.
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

public class Podcast4256_Episode extends SherlockActivity {
   /**
    * Activity index used for the action bar title. It is -1 until onCreate looks it up, and a
    * negative value after lookup falls back to the app name.
    */
   int titleResId;
   /**
    * Playlist index of the shown track, with -1 meaning none. It is saved under "Track" and
    * compared with the playlist's or service's index to tell whether the shown episode is the one
    * playing.
    */
   int trackIndex;
   private ImageView frostingView;
   private MenuItem gotoCurrentItem;
   private MenuItem downloadItem;
   private MenuItem cancelDownloadItem;
   private MenuItem deleteItem;
   /**
    * Download progress bar, looked up lazily and shared with the two download receivers.
    */
   ProgressBar downloadProgress;
   private boolean showShareMenu;
   /**
    * Shared by all instances. When false, onPrepareOptionsMenu hides the download, cancel and
    * delete items and the context menu offers no download entries.
    */
   private static boolean cacheEnabled = true;
   Playlist playlist;
   SeekBar seekBar;
   TextView currentTimeText;
   private TextView totalTimeText;
   private TextView statusText;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private View buttonsView;
   /**
    * audioServiceBound and audioServiceBinding are checked by onStart and startAudioService before
    * binding; onStop clears both after unbinding.
    */
   boolean audioServiceBound;
   private boolean audioServiceBinding;
   AudioService audioService;
   /**
    * Checked by onStart before binding the cache service and cleared by onStop after unbinding.
    */
   boolean cacheServiceBound2;
   boolean cacheServiceBound;
   private boolean cacheServiceBinding;
   AudioCacheService cacheService;
   boolean userSeeking;
   /**
    * Play mode used by the context menu's play entry. Each onStart reloads it from preferences,
    * replacing the STREAM default set in the constructor.
    */
   PlayMode playMode;
   private Podcast4256ActionClickListener playClickListener;
   private Podcast4256PlayClickListener pauseClickListener;
   private static ThemeHelper themeResolver = new ThemeHelper();
   private RepeatingTask progressTicker;
   /**
    * Handler created with the activity. The cache receiver posts a delayed runnable on it after a
    * file is deleted.
    */
   final Handler handler;
   
   /**
    * Listeners, service connections, the ticker and the progress updater each receive this
    * activity. They are created once here and reused across every start and stop cycle.
    */
   public Podcast4256_Episode() {
      this.titleResId = -1;
      this.trackIndex = -1;
      this.showShareMenu = false;
      this.playMode = PlayMode.STREAM;
      this.handler = new Handler();
      this.playClickListener = new Podcast4256ActionClickListener(this);
      this.pauseClickListener = new Podcast4256PlayClickListener(this);
      this.audioConnection = new Podcast4256EpisodeServiceConnection(this);
      this.cacheConnection = new Podcast4256EpisodeCacheConnection(this);
      this.progressTicker = new RepeatingTask(new Podcast4256EpisodeBlinkRunnable(this));
      this.progressUpdater = new Podcast4256EpisodeProgressUpdater(this);
   }
   
   /**
    * Fills the views for the given track and, when an audio service is bound, its play state.
    * Nothing changes without a playlist or when no item exists at that index, so trackIndex is
    * only updated for a real item.
    */
   void showTrack(int trackIndex) {
      if (playlist != null) {
         final AudioItem audioItem = playlist.getItem(trackIndex);
         if (audioItem != null) {
            this.trackIndex = trackIndex;
            String title = audioItem.getTitle();
            String description = audioItem.getDescription();
            String str = "";
            if (audioItem.getDate() != null && audioItem.getDate().length() > 0) {
               Date d = DateParser.parse(audioItem.getDate());
               Date date = new Date();
               if (d != null) {
                  // The date is shown relative to now, with 60000 ms as the minimum resolution
                  // argument. If DateParser cannot parse the date, the raw string is shown
                  // instead.
                  str = DateUtils.getRelativeTimeSpanString(d.getTime(), date.getTime(), 60000, 327680).toString();
               } else {
                  str = audioItem.getDate();
               }
            }
            TextView titleView = (TextView) findViewById(R.id.title_text);
            if (titleView != null) {
               titleView.setText(title);
            }
            TextView trackText = (TextView) findViewById(R.id.track_text);
            // The position is shown 1-based. For example, trackIndex 2 in a playlist of 10 passes
            // 3 and 10 to x_of_y.
            String str2 = (this.trackIndex == -1 || playlist == null) ? null : getString(R.string.x_of_y, Integer.valueOf(this.trackIndex + 1), Integer.valueOf(playlist.size()));
            if ((this.trackIndex == -1 || playlist == null) || trackText == null) {
               if (trackText != null) {
                  trackText.setVisibility(View.GONE);
               }
            } else {
               trackText.setText(str2);
               trackText.setVisibility(View.VISIBLE);
            }
            TextView dateText = (TextView) findViewById(R.id.date_text);
            if (str != null && str.length() > 0) {
               if (dateText != null) {
                  dateText.setText(str);
                  dateText.setVisibility(View.VISIBLE);
               }
            } else if (dateText != null) {
               dateText.setVisibility(View.GONE);
            }
            TextView descView = (TextView) findViewById(R.id.description_text);
            if (descView != null) {
               if (description != null) {
                  descView.setText(description);
               } else {
                  descView.setText(getString(R.string.no_description));
               }
            }

            TextView artistheading = (TextView) findViewById(R.id.artist_heading);
            View artistline = findViewById(R.id.artist_line);
            TextView artistText = (TextView) findViewById(R.id.artist_text);

            if ("".length() > 0) {
               if (artistheading != null) {
                  artistheading.setVisibility(View.VISIBLE);
               }
               if (artistline != null) {
                  artistline.setVisibility(View.VISIBLE);
               }
               if (artistText != null) {
                  artistText.setText("");
                  artistText.setVisibility(View.VISIBLE);
               }
            } else {
               if (artistheading != null) {
                  artistheading.setVisibility(View.GONE);
               }
               if (artistline != null) {
                  artistline.setVisibility(View.GONE);
               }
               if (artistText != null) {
                  artistText.setVisibility(View.GONE);
               }
            }
            
            // The cache status and saved position are applied first, so the seek bar shows where
            // listening left off before the duration sets its max.
            updateCacheStatus(audioItem.getUri());
            restoreCachedProgress(audioItem.getUri());

            // The duration is scaled by 1000 for the seek bar, so 1800 gives a max of 1,800,000. A
            // duration of 0 leaves the previous max and total text in place.
            if (audioItem.getDuration() > 0) {
               setTotalTime(TimeFormatter.formatSeconds(audioItem.getDuration()));
               if (getSeekBar() != null) {
                  seekBar.setMax(audioItem.getDuration() * 1000);
               }
            }
            updateGotoMenuItem();
            updateDownloadMenuItems();
            // Mirrors the STATE_CHANGED handling in the audio receiver, so a track opened during
            // playback shows the state a broadcast would have set.
            if (this.audioService != null) {
               updatePlayPauseButtons(audioService.isPlaying());
               PlaybackState currentPlaybackState = audioService.getPlaybackState();
               if (currentPlaybackState == PlaybackState.Playing) {
                  updateProgressDisplay();
                  startProgressTicker();
                  setStatus(getStateOrDefault(getCurrentFileUrl(), CacheState.PLAYING));
               } else if (currentPlaybackState == PlaybackState.Paused) {
                  stopProgressTicker();
                  setStatus(CacheState.PAUSED);
               } else if (currentPlaybackState == PlaybackState.Stopped) {
                  resetProgress();
                  startProgressTicker();
                  setStatus(getStateOrDefault(getCurrentFileUrl(), CacheState.STOPPED));
               } else if (currentPlaybackState == PlaybackState.Preparing) {
                  startProgressTicker();
                  AudioItem currentItem = null;
                  if (playlist != null) {
                     currentItem = playlist.getItem(this.trackIndex);
                  }
                  if (currentItem != null && currentItem.isRemote() && (cacheService == null || !cacheService.isCached(currentItem.getUri()))) {
                     setStatusText(getString(R.string.buffering));
                  }
               }
            }
            String screenName = "Podcast (" + UiHelper.getActivityTitle(this, this.titleResId) + ")";
         }
      }
   }
   
   /**
    * Sends the play intent, then binds once; the binding flag stops a second bind while one is
    * pending. When already bound, the progress display is refreshed at once instead.
    */
   void startAudioService(Intent playIntent) {
      startService(playIntent);
      if (!audioServiceBound) {
         this.audioServiceBinding = true;
         bindService(playIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
      } else {
         updateProgressDisplay();
      }
   }
   
   /**
    * Adds the item only if its id is absent, so repeated calls for the same id do not duplicate
    * entries.
    */
   private static void addMenuItem(ContextMenu menu, int itemId, int menuResId) {
      if (menu.findItem(itemId) == null) {
         menu.add(0, itemId, 0, menuResId);
      }
   }
   
   /**
    * Recomputes visibility of the download, cancel-download and delete items from the current
    * URL's cache state. The options menu is invalidated only when some item actually changed.
    * Without a cache service or playlist, all three are hidden.
    */
   final void updateDownloadMenuItems() {
      boolean isChanged = false;
      if (cacheService != null && playlist != null) {
         String currentFileUrl = getCurrentFileUrl();
         AudioItem item = playlist.getItem(this.trackIndex);
         
         // Remote item that the cache service is not already loading; this condition gates the
         // download and cancel items.
         boolean canDownload = item != null && item.isRemote() && !cacheService.isCached(currentFileUrl);
         
         if (this.downloadItem != null) {
            boolean visible = this.downloadItem.isVisible();
            // Download needs a remote, uncached item whose status is not QUEUED, DOWNLOADING,
            // DOWNLOADED or PLAYING.
            boolean setVisible = canDownload && canDownload(currentFileUrl);
            if (visible != setVisible) {
               this.downloadItem.setVisible(setVisible);
               isChanged = true;
            }
         }
         if (this.cancelDownloadItem != null) {
            boolean visible = this.cancelDownloadItem.isVisible();
            // Cancel is shown here only while DOWNLOADING, whereas onPrepareOptionsMenu also shows
            // it while QUEUED.
            boolean setVisible = canDownload && cacheService != null && cacheService.getStatus(currentFileUrl) == CacheState.DOWNLOADING;
            if (visible != setVisible) {
               this.cancelDownloadItem.setVisible(setVisible);
               isChanged = true;
            }
         }
         if (this.deleteItem != null) {
            boolean visible = this.deleteItem.isVisible();
            // canDownload is reused to hold the delete visibility: true for a remote item that is
            // cached.
            if (item != null && item.isRemote() && cacheService.isCached(getCurrentFileUrl())) {
               canDownload = true;
            } else {
               canDownload = false;
            }
            if (visible != canDownload) {
               this.deleteItem.setVisible(canDownload);
               isChanged = true;
            }
         }
      } else {
         if (this.downloadItem != null && this.downloadItem.isVisible()) {
            this.downloadItem.setVisible(false);
            isChanged = true;
         }
         if (this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
            this.cancelDownloadItem.setVisible(false);
            isChanged = true;
         }
         if (this.deleteItem != null && this.deleteItem.isVisible()) {
            this.deleteItem.setVisible(false);
            isChanged = true;
         }
      }
      if (isChanged) {
         // Invalidation makes onPrepareOptionsMenu run again, and it recomputes the same
         // visibilities from scratch.
         invalidateOptionsMenu();
      }
   }
   
   /**
    * Shows one of the two buttons. The whole buttons area gets pauseClickListener while playing
    * and playClickListener otherwise, the same listeners onCreate gives the pause and play
    * buttons.
    */
   void updatePlayPauseButtons(boolean isPlaying) {
      if (this.playButton == null) {
         this.playButton = (ImageButton) findViewById(R.id.play);
      }
      if (this.pauseButton == null) {
         this.pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (buttonsView == null) {
         buttonsView = findViewById(R.id.buttons);
      }
      if (this.buttonsView != null) {
         this.buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
      }
      if (this.playButton != null) {
         this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
      }
      if (this.pauseButton != null) {
         this.pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
      }
   }
   
   final void updateGotoMenuItem() {
      if (this.gotoCurrentItem != null) {
         boolean isCurrentMenuVisible = this.gotoCurrentItem.isVisible();
         // Visible only when a service is bound, a track is shown, the service holds this
         // playlist, and the playlist's current index differs from the shown track. For example,
         // showing track 2 while index 5 is current makes it visible.
         boolean visible = (this.audioService == null || this.trackIndex == -1 || !isCurrentTrackPlaying() || (this.playlist != null && this.playlist.getCurrentIndex() == this.trackIndex)) ? false : true;
         if (isCurrentMenuVisible != visible) {
            this.gotoCurrentItem.setVisible(visible);
            // Invalidated only on a change, which avoids rebuilding the menu on every state
            // broadcast.
            invalidateOptionsMenu();
         }
      }
   }
   
   /**
    * Returns "" without a playlist. isCurrentFile rejects empty names, so "" never counts as the
    * current file.
    */
   final String getCurrentFileUrl() {
      return playlist != null ? playlist.getItem(this.trackIndex).getUri() : "";
   }
   
   /**
    * A URL can be downloaded unless its cache status is QUEUED, DOWNLOADING, DOWNLOADED or
    * PLAYING. It is never downloadable while no cache service is bound.
    */
   private boolean canDownload(String url) {
      if (cacheService != null) {
         CacheState state = cacheService.getStatus(url);
         if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING || state == CacheState.DOWNLOADED || state == CacheState.PLAYING) {
            return false;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * True only for QUEUED or DOWNLOADING; always false without a bound cache service.
    */
   private boolean isQueuedOrDownloading(String url) {
      if (cacheService != null) {
         CacheState state = cacheService.getStatus(url);
         if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }
   
   /**
    * True only when the service holds this playlist and is at the shown track index.
    */
   private boolean isCurrentPlaying() {
      return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == this.trackIndex;
   }
   
   /**
    * A playlist-level check: true whenever the service holds this playlist, whatever track it is
    * on.
    */
   private boolean isCurrentTrackPlaying() {
      return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
   } 
   
   /**
    * Looked up lazily because onStop clears seekBar and the view may be absent.
    */
   final SeekBar getSeekBar() {
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      return seekBar;
   }
   
   final void resetProgress() {
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (seekBar != null) {
         seekBar.setProgress(0);
      }
      // Resets both the bar and the label, so the time never disagrees with a zeroed bar.
      setCurrentTime("0:00");
   }
   
   final void setCurrentTime(String str) {
      if (currentTimeText == null) {
         currentTimeText = (TextView) findViewById(R.id.time_current);
      }
      if (currentTimeText != null) {
         currentTimeText.setText(str);
      }
   }
   
   private void setTotalTime(String str) {
      if (totalTimeText == null) {
         totalTimeText = (TextView) findViewById(R.id.time_total);
      }
      if (totalTimeText != null) {
         totalTimeText.setText(str);
      }
   }
   
   private int getSeekProgress() {
      return getSeekBar() != null ? seekBar.getProgress() : 0;
   }
   
   final void setStatusText(String str) {
      if (statusText == null) {
         statusText = (TextView) findViewById(R.id.status_text);
      }
      if (statusText != null) {
         statusText.setText(str);
      }
   }
   
   /**
    * STOPPED and READY clear the text; every other state shows its own label.
    */
   void setStatus(CacheState state) {
      if (statusText == null) {
         statusText = (TextView) findViewById(R.id.status_text);
      }
      if (statusText != null) {
         if (state == CacheState.STOPPED || state == CacheState.READY) {
            statusText.setText("");
         } else {
            statusText.setText(state.getLabel(this));
         }
      }
   }
   
   /**
    * NONE, which is also returned when no cache service is bound, is replaced by defaultState.
    * Every other state is returned as is.
    */
   final CacheState getStateOrDefault(String url, CacheState defaultState) {
      CacheState state = cacheService != null ? cacheService.getStatus(url) : CacheState.NONE;
      if (state == CacheState.NONE) {
         return defaultState;
      }
      return state;
   }
   
   /**
    * Chooses how to play the shown track. Local files and assets play directly. For a remote,
    * non-live item, a cached copy plays; otherwise STREAM mode streams, and any other mode starts
    * an autoplay download if the cache state allows it. Live streams fall through with no action.
    * The seek bar position is sent as SEEK_TO and stored in the cache, so playback resumes there.
    */
   void playItem(PlayMode playMode) {
      if (this.playlist != null && this.playlist.isValidIndex(this.trackIndex)) {
         // The bound service is given this playlist first, so TRACK_INDEX in the play intent
         // refers to the same list.
         if (audioService != null) {
            audioService.setPlaylist(this.playlist);
            audioService.refresh();
            audioService.setActive(true);
         }
         AudioItem item = this.playlist.getItem(this.trackIndex);
         if (item != null) {
            if (item.isLocalFile() || item.isAsset()) {
               Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
               playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", this.trackIndex);
               playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
               int offset = getSeekProgress();
               playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", offset);
               if (cacheService != null) {
                  cacheService.setPosition(item.getUri(), offset);
               }
               setStatus(CacheState.PLAYING);
               startAudioService(playIntent);
            } else if (!item.isLiveStream() && item.isRemote()) {
               if (cacheService != null) {
                  if (cacheService.isCached(item.getUri())) {
                     Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                     playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", this.trackIndex);
                     playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                     int offset = getSeekProgress();
                     playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", offset);
                     cacheService.setPosition(item.getUri(), offset);
                     // The status reads STREAMING only when the service is already streaming this
                     // same file; otherwise it reads PLAYING.
                     if (audioService == null || !isCurrentFile(audioService.getCurrentItem().getUri()) || !audioService.isStreaming()) {
                        setStatus(CacheState.PLAYING);
                     } else {
                        setStatus(CacheState.STREAMING);
                     }
                     startAudioService(playIntent);
                  } else if (playMode == PlayMode.STREAM) {
                     Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                     playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", this.trackIndex);
                     playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                     int offset = getSeekProgress();
                     playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", offset);
                     cacheService.setPosition(item.getUri(), offset);
                     // The inverse of the cached case: PLAYING when the service already plays this
                     // file from a local copy, otherwise STREAMING.
                     if (audioService == null || !isCurrentFile(audioService.getCurrentItem().getUri()) || !audioService.isPlayingLocal()) {
                        setStatus(CacheState.STREAMING);
                     } else {
                        setStatus(CacheState.PLAYING);
                     }
                     startAudioService(playIntent);
                  } else if (canDownload(item.getUri())) {
                     String str = item.getUri();
                     if (str != null && str.length() > 0) {
                        // A download is started only when external storage is available; otherwise
                        // a toast explains why nothing happened.
                        if (StorageUtils.isExternalStorageAvailable()) {
                           cacheService.setPosition(item.getUri(), getSeekProgress());
                           // The third argument is true here, as in context item 11, whose
                           // fallback intent sets AUTOPLAY to true. A false return shows an error
                           // toast.
                           if (!cacheService.download(str, false, true)) {
                              Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                           }
                        } else {
                           Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                        }
                     }
                  }
               } else {
                  // A remote, non-live item cannot be played or downloaded without a bound cache
                  // service.
                  Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
               }
            }
         }
      }
   }
   
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
   }
   
   /**
    * Recomputes every toggled item on each menu preparation, independent of the incremental
    * updates in updateDownloadMenuItems.
    */
   public boolean onPrepareOptionsMenu(Menu menu) {
      if (this.gotoCurrentItem != null) {
         boolean visible = false;
         if (playlist != null && audioService != null) {
            boolean playingCurrentList = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
            int currentTrackIndex = this.playlist.getCurrentIndex();
            // Goto shows when the service holds this playlist and the playlist's current index is
            // set and differs from the shown track.
            if (playingCurrentList && currentTrackIndex != -1 && currentTrackIndex != this.trackIndex) {
               visible = true;
            }
            this.gotoCurrentItem.setVisible(visible);
         } else {
            this.gotoCurrentItem.setVisible(false);
         }
      }

      if (cacheEnabled && cacheService != null && playlist != null) {
         String currentFileUrl = getCurrentFileUrl();
         AudioItem item = this.playlist.getItem(this.trackIndex);
         boolean canDownload = item != null && item.isRemote() && !cacheService.isCached(currentFileUrl);
         if (this.downloadItem != null) {
            this.downloadItem.setVisible(canDownload && canDownload(currentFileUrl));
         }
         if (this.cancelDownloadItem != null) {
            // Cancel is offered while the URL is either QUEUED or DOWNLOADING.
            this.cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(currentFileUrl));
         }
         if (this.deleteItem != null) {
            this.deleteItem.setVisible(item != null && item.isRemote() && cacheService.isCached(getCurrentFileUrl()));
         }
      } else {
         if (this.downloadItem != null) {
            this.downloadItem.setVisible(false);
         }
         if (this.cancelDownloadItem != null) {
            this.cancelDownloadItem.setVisible(false);
         }
         if (this.deleteItem != null) {
            this.deleteItem.setVisible(false);
         }
      }
      return super.onPrepareOptionsMenu(menu);
   }
   
   /**
    * Inflates the menu and keeps references to the four toggled items, so the update methods can
    * change them later. These references stay null until this runs, and the update methods then
    * skip them.
    */
   public boolean onCreateOptionsMenu(Menu menu) {
      final MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.podcast_episode_options_menu, menu);
      this.gotoCurrentItem = menu.findItem(R.id.goto_current_track);
      this.downloadItem = menu.findItem(R.id.download);
      this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
      this.deleteItem = menu.findItem(R.id.delete);
      if (this.showShareMenu) {
         // Блок меню ШАРEАлки
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            final ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
            if (shareProvider != null) {
               // History
               shareProvider.setShareHistoryFileName("share_history.xml");
               // Builds "title (artist, album, date) uri". For example, title T, artist A, no
               // album and a parseable date give "T (A, <formatted date>) <uri>". Without a
               // playlist the activity title is used; with a playlist but no item the text stays
               // empty.
               String additionalText = "";
               final CharSequence currentTitle = getTitle();
               String titleString = currentTitle.toString();
               if (playlist != null) {
                  AudioItem item = playlist.getItem(trackIndex);
                  if (item != null) {
                     String track = item.getTitle();
                     String artist = item.getArtist();
                     String album = item.getAlbum();
                     String date = item.getDate();
                     boolean hasArtist = artist != null && artist.length() > 0;
                     boolean hasAlbum = album != null && album.length() > 0;
                     boolean hasDate = date != null && date.length() > 0;
                     if (hasArtist || hasAlbum || hasDate) {
                        
                        track += " (";
                        if (hasArtist) {
                           track += artist;
                           if (hasAlbum) {
                              track += (", " + album);
                           }
                           if (hasDate) {
                              Date d = DateParser.parse(date);
                              if (d != null) {
                                 track += (", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                              }
                           }                        
                        } else if (hasAlbum) {
                           track += album;
                           if (hasDate) {
                              Date d = DateParser.parse(date);
                              if (d != null) {
                                 track += (", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                              }
                           }
                        } else if (hasDate) {
                           Date d = DateParser.parse(date);
                           if (d != null) {
                              track += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                           }
                        }
                        track += ")";
                     }
                     track += " ";
                     track += item.getUri();
                     additionalText = track;
                  }
               } else {
                  additionalText = titleString;
               }
               Intent i = new Intent(Intent.ACTION_SEND);
               i.setType("text/plain");
               // The assembled text is wrapped in the listening_to string and sent as plain text.
               i.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, additionalText));
               shareProvider.setShareIntent(i);
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }
      UiHelper.addCommonMenuItems(inflater, menu, true);
      return super.onCreateOptionsMenu(menu);
   }
   
   /**
    * Download and delete use the bound cache service when present; otherwise a service intent
    * carrying FROM_URI is sent, so both also work before binding completes.
    */
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = false;
      switch (item.getItemId()) {
         case R.id.preferences:
            Intent prefsIntent = new Intent(this, PodcastPreferences.class);
            startActivity(prefsIntent);
            handled = true;
            break;

         case R.id.stop:
            // Stop is sent only when the service holds this playlist.
            if (isCurrentTrackPlaying()) {
               Intent stopIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
               startService(stopIntent);
            }
            handled = true;
            break;
         case R.id.goto_current_track:
            if (playlist != null) {
               int currentTrack = playlist.getCurrentIndex();
               if (currentTrack != -1) {
                  showTrack(currentTrack);
               } else {
                  Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            handled = true;
            break;
         case R.id.download:
            if (cacheService != null) {
               cacheService.download(getCurrentFileUrl(), false, false);
            } else {
               Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
               downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUrl());
               downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
               startService(downloadIntent);
            }
            handled = true;
            break;
         case R.id.cancel_download:
            if (cacheService != null) {
               cacheService.cancelDownload(getCurrentFileUrl());
            }
            handled = true;
            break;
         case R.id.rewind:
            // Seeks the service to 0 and clears the stored position of the playlist's current
            // item, which may differ from the shown track. The seek bar is reset only when the
            // shown track is the one the service is on.
            if (isCurrentTrackPlaying()) {
               audioService.seekTo(0);
               if (cacheService != null && playlist != null) {
                  AudioItem currentAudioItem = playlist.getCurrentItem();
                  if (currentAudioItem != null) {
                     cacheService.setPosition(currentAudioItem.getUri(), 0);
                  }
               }
               if (getSeekBar() != null && isCurrentPlaying()) {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
            }
            handled = true;
            break;
         case R.id.delete:
            if (cacheService != null) {
               cacheService.deleteItem(getCurrentFileUrl());
            } else {
               Intent deleteIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
               deleteIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUrl());
               startService(deleteIntent);
            }
            handled = true;
            break;
         default:
            if (UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
               handled = true;
            }
            break;
      }
      return handled;
   }
   
   /**
    * Acts only when the service is on this playlist and track. The PAUSED status is stored in the
    * cache before the pause intent is sent.
    */
   final void pausePlayback() {
      if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == this.trackIndex) {
            if (cacheService != null) {
               cacheService.setStatus(getCurrentFileUrl(), CacheState.PAUSED);
            }
            Intent pauseIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(pauseIntent);
      }
   }
   
   /**
    * Refreshes the seek bar and time labels. If the service has prepared the shown track, values
    * come from the service, and progressUpdater is posted 1000 ms later while audio plays.
    * Otherwise the position saved in the cache service is shown. Nothing happens without a bound
    * audio service or a seek bar.
    */
   final void updateProgressDisplay() {
      // По информации с сервиса
      this.seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (this.seekBar != null && audioService != null) {
         // isPlaying here means the service is on this playlist and track, not that audio is
         // sounding; audioService.isPlaying is checked separately.
         boolean isPlaying = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && audioService.getTrackIndex() == this.trackIndex;
         boolean prepared = audioService.isPrepared();
         if (prepared && isPlaying) {
            seekBar.setMax(audioService.getDuration());
            int pos = audioService.getPosition();
            // A position of 0 or less shows 0:00.
            if (pos > 0) {
               seekBar.setProgress(pos);
               setCurrentTime(TimeFormatter.formatMillis(pos));
            } else {
               seekBar.setProgress(0);
               setCurrentTime("0:00");
            }
            int max = audioService.getDuration();
            if (max > 0) {
               setTotalTime(TimeFormatter.formatMillis(max));
            } else {
               setTotalTime("0:00");
            }
            if (audioService.isPlaying()) {
               seekBar.postDelayed(this.progressUpdater, 1000L);
            }
         } else {
            AudioItem item = playlist != null ? playlist.getItem(this.trackIndex) : null;
            if (cacheService != null && item != null) {
               int savedPosition = this.cacheService.getPosition(item.getUri());
               if (savedPosition > 0) {
                  seekBar.setProgress(savedPosition);
                  setCurrentTime(TimeFormatter.formatMillis(savedPosition));
               } else {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
            } else {
               seekBar.setProgress(0);
            }
         }
         // A new seek listener is attached on each refresh and replaces the previous one.
         seekBar.setOnSeekBarChangeListener(new Podcast4256EpisodeSeekListener(this));
         updatePlayPauseButtons(audioService.isPlaying() && isPlaying);
      }
   }

   final void stopProgressTicker() {
      if (this.progressTicker != null) {
         this.progressTicker.start();
      }
   }

   final void startProgressTicker() {
      if (this.progressTicker != null && this.currentTimeText != null) {
         this.progressTicker.stop();
         this.currentTimeText.setVisibility(View.VISIBLE);
      }
   }

   final void updateCacheStatus(String currentUrl) {
      if (cacheService != null) {
         // Shows the cache's status for the URL; nothing changes while the cache service is
         // unbound.
         setStatus(cacheService.getStatus(currentUrl));
      }
   }
   
   final void restoreCachedProgress(String currentUrl) {
      if (cacheService != null) {
         // Only a positive saved position moves the seek bar; 0 leaves the bar as it was.
         int savedPosition = cacheService.getPosition(currentUrl);
         if (savedPosition > 0) {
            if (getSeekBar() != null) {
               seekBar.setProgress(savedPosition);
               setCurrentTime(TimeFormatter.formatMillis(savedPosition));
            }
         }
      }
   }

   /**
    * True only for a non-empty name equal to the current URL, so null and "" never match.
    */
   final boolean isCurrentFile(String file) {
      if (file != null && file.length() > 0 && file.equals(getCurrentFileUrl())) {
         return true;
      } else {
         return false;
      }
   }
   
   /**
    * Ids 11 to 19 are the items onCreateContextMenu adds: 11 downloads with autoplay, 12 downloads
    * only, 13 cancels, 14 streams, 15 plays with the default mode, and 16 to 19 pause, stop,
    * rewind and delete. Any other id goes to the superclass.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean handled = false;
      switch (item.getItemId()) {
         case 18:
            if (isCurrentTrackPlaying()) {
               audioService.seekTo(0);
               if (cacheService != null && playlist != null) {
                  AudioItem currentAudioItem = playlist.getCurrentItem();
                  if (currentAudioItem != null) {
                     cacheService.setPosition(currentAudioItem.getUri(), 0);
                  }
               }
               if (getSeekBar() != null && isCurrentPlaying()) {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
            }
            handled = true;
            break;
         case 17:
            if (isCurrentTrackPlaying()) {
               Intent stopIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.STOP", null, getApplicationContext(), AudioService.class);
               startService(stopIntent);
            }
            handled = true;
            break;
         case 16:
            // Pause is requested only when the service is on the shown track.
            if (isCurrentPlaying()) {
               pausePlayback();
            }
            handled = true;
            break;
         case 15:
            playItem(this.playMode);
            handled = true;
            break;
         case 14:
            playItem(PlayMode.STREAM);
            handled = true;
            break;
         case 13:
            if (cacheService != null) {
               cacheService.cancelDownload(getCurrentFileUrl());
            }
            handled = true;
            break;
         case 12:
            if (cacheService != null) {
               cacheService.download(getCurrentFileUrl(), false, false);
            } else {
               Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
               downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUrl());
               downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
               startService(downloadIntent);
            }
            handled = true;
            break;
         case 11:
            if (cacheService != null) {
               cacheService.download(getCurrentFileUrl(), false, true);
            } else {
               Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
               downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUrl());
               downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
               startService(downloadIntent);
            }
            handled = true;
            break;
         case 19:
            if (cacheService != null) {
               cacheService.deleteItem(getCurrentFileUrl());
            } else {
               Intent deleteIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
               deleteIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", getCurrentFileUrl());
               startService(deleteIntent);
            }
            handled = true;
            break;
         default:
            handled = super.onContextItemSelected(item);
            break;
      }
      return handled;
   }

   /**
    * Sets up the layout, the click listeners and context menus on the play, pause and buttons
    * views, and the action bar title. A track is shown here only if a playlist is already held;
    * onStart loads the playlist and shows the track otherwise.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.podcast_episode_podcast4256);
      final TextView statusView = (TextView) findViewById(R.id.status_text);
      if (statusView != null) {
         // If parsing fails, the layout's own status text color stays.
         try {
            int textColor = ColorUtils.parseColor("#bebebe");
            statusView.setTextColor(textColor);
         } catch (final IllegalArgumentException ilae01) {
         }
      }
      if (this.playButton == null) {
         this.playButton = (ImageButton) findViewById(R.id.play);
      }
      if (this.playButton != null) {
         this.playButton.setOnClickListener(this.playClickListener);
         registerForContextMenu(this.playButton);
      }
      if (this.pauseButton == null) {
         this.pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (this.pauseButton != null) {
         this.pauseButton.setOnClickListener(this.pauseClickListener);
         registerForContextMenu(this.pauseButton);
      }
      if (buttonsView == null) {
         buttonsView = findViewById(R.id.buttons);
      }
      if (buttonsView != null) {
         registerForContextMenu(buttonsView);
      }
      if (this.titleResId == -1) {
         this.titleResId = UiHelper.getActivityIndex(this, "com.mivorio.dev236075.app249955.Podcast4256");
      }
      final ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         UiHelper.setupActionBar(actionBar, true, themeResolver.lookup(this, "gallery"));
         if (this.titleResId >= 0) {
            UiHelper.setActionBarTitle(actionBar, UiHelper.getActivityTitle(this, this.titleResId));
         } else {
            UiHelper.setActionBarTitle(actionBar, getString(R.string.app_name));
         }
      }
      View background = findViewById(R.id.background_frosting);
      if (background != null) {
         background.setBackgroundColor(0x7F333333);
      }
      if (savedInstanceState != null) {
         // getInt returns 0 when "Track" is absent, not -1.
         this.trackIndex = savedInstanceState.getInt("Track");
         if (playlist != null && trackIndex != -1) {
            showTrack(trackIndex);
         }
      }
      if (playlist != null && trackIndex == -1) {
         Intent intent = getIntent();
         if (intent != null) {
            int track = intent.getIntExtra("TRACK_INDEX", -1);
            // The playlist is reloaded from the manager before the requested track is shown.
            playlist = Podcast4256_PlaylistManager.getCurrentPlaylist();
            showTrack(track);
         }
      }
      ActivityHooks.onCreate(this);
      // Volume keys adjust the music stream while this activity is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
   }

   /**
    * Ids shared by onCreateContextMenu and onContextItemSelected; 11 to 14 are used there as
    * literals.
    */
   private static final int MENU_ITEM_PLAY = 15;
   private static final int MENU_ITEM_PAUSE = 16;
   private static final int MENU_ITEM_STOP = 17;
   private static final int MENU_ITEM_REWIND = 18;
   private static final int MENU_ITEM_DELETE = 19;
   private Podcast4256_Episode$AudioServiceReceiver audioServiceReceiver;
   private Podcast4256_Episode$FileDownloaderReceiver fileDownloaderReceiver;
   private Podcast4256_Episode$AudioCacheServiceReceiver cacheServiceReceiver;

   /**
    * Builds the playback context menu from the cache and audio state. A remote, uncached item gets
    * download, cancel and stream entries as its cache state allows; other items get play. Rewind
    * appears once the seek bar has progress, and delete once the file is cached. Only the header
    * is set without both a cache service and a playlist.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      if (menu != null) {
         menu.setHeaderTitle(R.string.audio_context_menu_title);
         if (cacheService != null && playlist != null) {
            AudioItem item = playlist.getItem(this.trackIndex);
            boolean canDownload = item != null && item.isRemote() && !cacheService.isCached(getCurrentFileUrl());
            if (canDownload) {
               if (cacheEnabled && canDownload(getCurrentFileUrl())) {
                  addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                  addMenuItem(menu, 12, R.string.audio_context_menu_download);
               }
               if (isQueuedOrDownloading(getCurrentFileUrl())) {
                  addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
               }
               String url = getCurrentFileUrl();
               CacheState status;
               if (cacheService != null) {
                  status = cacheService.getStatus(url);
                  // Stream is offered only when the state is none of STREAMING, DOWNLOADING,
                  // DOWNLOADED, PLAYING or PAUSED.
                  if (status == CacheState.STREAMING || status == CacheState.DOWNLOADING || status == CacheState.DOWNLOADED || status == CacheState.PLAYING || status == CacheState.PAUSED) {
                     canDownload = false;
                  } else {
                     canDownload = true;
                  }
               } else {
                  canDownload = false;
               }
               if (canDownload) {
                  addMenuItem(menu, 14, R.string.audio_context_menu_stream);
               }
               if (isCurrentPlaying()) {
                  if (this.audioService.isPlaying()) {
                     addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);
                  }
               }
               if (isCurrentPlaying()) {
                  if (this.audioService.isPlaying() || this.audioService.isPaused()) {
                     addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
                  }
               }
            } else if (this.audioService != null) {
               if (!isCurrentPlaying() || !this.audioService.isPlaying()) {
                  addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
               }
               if (isCurrentPlaying()) {
                  if (this.audioService.isPlaying()) {
                     addMenuItem(menu, MENU_ITEM_PAUSE, R.string.audio_context_menu_pause);
                  }
               }
               if (isCurrentPlaying()) {
                  if (this.audioService.isPlaying() || this.audioService.isPaused()) {
                     addMenuItem(menu, MENU_ITEM_STOP, R.string.audio_context_menu_stop);
                  }
               }
            } else if (!isCurrentPlaying() || !this.audioService.isPlaying()) {
               addMenuItem(menu, MENU_ITEM_PLAY, R.string.audio_context_menu_play);
            }
            // Rewind is offered once the bar has moved past zero.
            if (seekBar != null && seekBar.getProgress() > 0) {
               addMenuItem(menu, MENU_ITEM_REWIND, R.string.audio_context_menu_rewind);
            }
            if (this.cacheService.isCached(getCurrentFileUrl())) {
               addMenuItem(menu, MENU_ITEM_DELETE, R.string.audio_context_menu_delete);
            }
         }
      }
   }
   
   @Override
   protected void onDestroy() {
      ActivityHooks.onDestroy(this);
      super.onDestroy();
      // The drawables are cleared before the reference is dropped.
      if (this.frostingView != null) {
         this.frostingView.setImageDrawable(null);
         this.frostingView.setBackgroundDrawable(null);
         this.frostingView = null;
      }
   }
   
   /**
    * A reused activity takes the new intent and the current playlist, keeping the old playlist if
    * the manager has none. It shows the requested track when TRACK_INDEX is given.
    */
   @Override
   protected void onNewIntent(Intent newIntent) {
      if (newIntent != null) {
         setIntent(newIntent);
         Playlist playlist = Podcast4256_PlaylistManager.getCurrentPlaylist();
         if (playlist != null) {
            this.playlist = playlist;
         }
         int track = newIntent.getIntExtra("TRACK_INDEX", -1);
         if (track != -1) {
            showTrack(track);
         }
      }
   }
   @Override
   public void onBackPressed() {
      ActivityHooks.onBackPressed(this);
      finish();
   }
   
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch (id) {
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
      // Saved so onCreate can restore the shown track after the activity is recreated.
      outState.putInt("Track", this.trackIndex);
   }
   
   /**
    * Loads the playlist if none is held and shows the saved or requested track. It then binds both
    * services once and registers the three receivers, each of which onStop undoes.
    * updateProgressDisplay runs last but does nothing until an audio service is set.
    */
   @Override
   protected void onStart() {
      super.onStart();
      ActivityHooks.onStart(this);
      if (this.playlist == null) {
         this.playlist = Podcast4256_PlaylistManager.getCurrentPlaylist();
         this.playlist = Podcast4256_PlaylistManager.getCurrentPlaylist();
      }
      if (this.playlist != null) {
         if (this.trackIndex != -1) {
            showTrack(this.trackIndex);
         } else {
            Intent intent = getIntent();
            if (intent != null) {
               int track = intent.getIntExtra("TRACK_INDEX", -1);
               if (track != -1) {
                  showTrack(track);
               }
            }
         }
      }
      // Re-read on every start, so a changed preference applies when the user returns.
      this.playMode = PodcastPreferences.getDefaultPlayMode(this);
      if (!this.audioServiceBound && !this.audioServiceBinding) {
         this.audioServiceBinding = true;
         // The START action with player type 2 is only bound here. bindService with
         // BIND_AUTO_CREATE creates the service if needed but does not deliver a start command.
         Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, getApplicationContext(), AudioService.class);
         playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
         bindService(playIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
      }
      if (!this.cacheServiceBound2 && !this.cacheServiceBinding) {
         this.cacheServiceBinding = true;
         Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
         bindService(intent, this.cacheConnection, Context.BIND_AUTO_CREATE);
      }
      // Присоединяемся к аудио сервису
      if (this.audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.audioServiceReceiver = new Podcast4256_Episode$AudioServiceReceiver(this);
         if (this.audioServiceReceiver != null) {
            registerReceiver(this.audioServiceReceiver, filter);
         }
      }
      // Слушатель сервисом ФайлДауйлоадер
      if (this.fileDownloaderReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.FileDownloader.broadcast.DOWNLOADED");
         filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.PROGRESS");
         filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev236075.app249955.FileDownloader.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.fileDownloaderReceiver = new Podcast4256_Episode$FileDownloaderReceiver(this);
         if (this.fileDownloaderReceiver != null) {
            registerReceiver(this.fileDownloaderReceiver, filter);
         }
      }
      // Подключаемся к КЭши
      if (this.cacheServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
         filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
         filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
         filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
         filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.cacheServiceReceiver = new Podcast4256_Episode$AudioCacheServiceReceiver(this);
         if (this.cacheServiceReceiver != null) {
            registerReceiver(this.cacheServiceReceiver, filter);
         }
      }
      updateProgressDisplay();
   }
   
   /**
    * Saves the cache under the file name the cache receiver's LOADED check looks for, through the
    * bound service or a SAVE_CACHE intent. It then unbinds, unregisters and clears the cached
    * views, so onStart can repeat the whole setup.
    */
   @Override
   protected void onStop() {
      super.onStop();
      if (cacheService != null) {
         cacheService.saveCache("Podcast4256_cache.dat");
      } else {
         Intent saveCacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
         saveCacheIntent.putExtra("com.mivorio.dev236075.app249955.extra.FILENAME", "Podcast4256_cache.dat");
         startService(saveCacheIntent);
      }
      // Bound flags, binding flags and handles are reset together, so the next onStart binds
      // again.
      if (this.audioServiceBound) {
         unbindService(this.audioConnection);
         this.audioServiceBound = false;
         this.audioServiceBinding = false;
         this.audioService = null;
      }
      if (this.cacheServiceBound2) {
         unbindService(this.cacheConnection);
         this.cacheServiceBound2 = false;
         this.cacheServiceBinding = false;
         this.cacheService = null;
      }
      if (this.audioServiceReceiver != null) {
         unregisterReceiver(this.audioServiceReceiver);
         this.audioServiceReceiver = null;
      }
      if (this.fileDownloaderReceiver != null) {
         unregisterReceiver(this.fileDownloaderReceiver);
         this.fileDownloaderReceiver = null;
      }
      if (this.cacheServiceReceiver != null) {
         unregisterReceiver(this.cacheServiceReceiver);
         this.cacheServiceReceiver = null;
      }
      // Cleared so the lazy lookups find the views again after a restart.
      this.statusText = null;
      this.seekBar = null;
      ActivityHooks.onStop(this);
   }
   
   @Override
   protected void onPause() {
      ActivityHooks.onPause(this);
      super.onPause();
   }
   
   /**
    * Created in the constructor and passed to both bindService and unbindService; unbinding needs
    * the same instance that was bound.
    */
   private ServiceConnection audioConnection;
   
   /**
    * Cache-service connection, bound in onStart and released in onStop with the same instance.
    */
   private ServiceConnection cacheConnection;
   
   /**
    * Posted on the seek bar by updateProgressDisplay whenever the shown track is prepared and
    * playing.
    */
   Runnable progressUpdater;
}
