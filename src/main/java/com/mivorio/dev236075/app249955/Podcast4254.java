/*
 * List activity for one podcast playlist that drives playback in AudioService and downloads in
 * AudioCacheService, through bound-service calls and intents. onCreate either asks
 * Podcast4254_PlaylistManager to load or expand the stored playlist or builds it from array
 * resources. onStart binds both services and registers four broadcast receivers, and onStop saves,
 * cancels, unbinds and unregisters. The receivers, the two service connections and the track-info
 * callbacks call back into package-private fields and methods, so playlist, audioService,
 * audioCacheService and fetchTask are shared mutable state. Context-menu actions are coded as
 * group ids 1 to 19 with the list position as item id. Track info runs as a progress dialog whose
 * task later calls showTrackInfo.
 */
package com.mivorio.dev236075.app249955;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast4254
    extends SherlockListActivity
    implements View.OnClickListener, TrackInfoOwner, TrackInfoScreen, AudioServiceClient, AudioCacheClient {
  /**
   * Enables the download options in the context menu.
   */
  private static boolean downloadEnabled = true;

  /**
   * Static, so one helper serves every instance. onCreate uses it to look up the "gallery" entry
   * for the action bar setup.
   */
  private static ThemeHelper themeHelper = new ThemeHelper();

  /**
   * -1 means not resolved yet. onCreate fills it from UiHelper, and the action bar and share text
   * use it.
   */
  int themeIndex       = -1;
  /**
   * Overwritten in onStart from PodcastPreferences each time the activity becomes visible.
   */
  private PlayMode playerType = PlayMode.STREAM;

  /**
   * Created lazily by setRepeatMode and then reused, so successive repeat-mode messages update one
   * toast instead of making a new one each time.
   */
  private Toast toast = null;

  /**
   * The current playlist.
   */
  Playlist playlist;

  CacheStore listSource;

  /**
   * Set by onAudioServiceConnected and set to null in onDestroy. Nearly every use null-checks it
   * first.
   */
  AudioService audioService;

  /**
   * serviceBound is true between the connection callback and onStop's unbind. serviceBinding is
   * true from bindService until the callback, and it stops a second bindService call during that
   * gap.
   */
  boolean serviceBound   = false;
  private boolean serviceBinding = false;

  AudioCacheService audioCacheService;
  /**
   * Same two-flag scheme as the playback service, kept for the cache service binding that onStart
   * makes.
   */
  boolean audioCacheBound   = false;
  private boolean audioCacheBinding = false;

  private ImageView albumArtView;

  private TextView titleView;
  /**
   * Looked up lazily by the audio service receiver to show the elapsed time.
   */
  TextView timeCurrentView;
  /**
   * Cleared in onStop. Position broadcasts check for null before using it.
   */
  SeekBar seekBar;

  /**
   * The ringtone, notification and alarm flags gate context groups 1 to 3. With them false,
   * choosing those items does nothing. shareEnabled adds the Share item, and showShareAction
   * decides whether onCreateOptionsMenu keeps the action bar share provider.
   */
  private boolean ringtoneMenuEnabled     = false;
  private boolean notificationMenuEnabled = false;
  private boolean alarmMenuEnabled        = false;
  private boolean shareEnabled            = true;
  private boolean showShareAction         = false;

  /**
   * Each receiver is null while unregistered. onStart creates and registers only the null ones,
   * and onStop unregisters each one and sets it back to null.
   */
  private Podcast4254$AudioServiceReceiver   audioServiceReceiver;
  private Podcast4254$AudioCacheServiceReceiver audioCacheReceiver;
  private Podcast4254$SetRingtoneReceiver    ringtoneReceiver;
  private Podcast4254$PlaylistManagerReceiver playlistManagerReceiver;

  /**
   * Kept from onCreateOptionsMenu so showProgress and hideProgress can swap its action view. It is
   * null when the refresh item was removed or the menu is not built yet.
   */
  private MenuItem refreshMenuItem;
  /**
   * A pending request: true means a spinner should appear as soon as refreshMenuItem exists. It is
   * saved in instance state so the request survives recreation.
   */
  private boolean  progressShowing;
  /**
   * Whether the options menu keeps the refresh item. It is set only when the playlist can be
   * expanded.
   */
  private boolean  needRefreshAction;
  private boolean  playlistExpandable;
  private boolean  retainingInstance;
  /**
   * When true, updateListAdapter starts track 0 once both a playlist and the service are
   * available.
   */
  boolean autoPlayPending;

  /**
   * Saved and restored with instance state so the title line shows the same message after
   * recreation.
   */
  private String statusText;

  /**
   * Used to post NoItemRunnable when track info cannot be fetched.
   */
  private final Handler handler = new Handler();
  private static final int DIALOG_ABOUT      = 0;
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_PROGRESS   = 3;

  /**
   * Track-info dialog state. The strings are filled by showTrackInfo and read by onPrepareDialog.
   * trackInfoItem is the item being fetched, and infoTask is the running fetch, so it can be
   * cancelled. All the strings plus the scroll offset round-trip through instance state.
   */
  private View           trackInfoView;
  AudioItem trackInfoItem;
  String trackInfoTitle;
  String trackInfoArtist;
  String trackInfoAlbum;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  int            trackInfoScrollY;
  Cancelable infoTask;
  boolean        showingTrackInfo;
  boolean trackInfoPending = false;

  /**
   * Current cache sync task. Both the connection callbacks and the cache receiver replace it, and
   * onStop and onAudioCacheDisconnected cancel it.
   */
  CacheSyncTask2 fetchTask;

  /**
   * Keeps track of the display rotation.
   */
  private int displayRotation = -1;

  /**
   * The connection objects are created once per instance and reused for each bind and unbind,
   * which unbindService needs to match the earlier bind.
   */
  private ServiceConnection playServiceConnection = new AudioServiceConnection(this);
  private ServiceConnection cacheServiceConnection = new AudioCacheConnection(this);
  private RepeatingTask progressNotifier = new RepeatingTask(new TickerCallback(this));
  /**
   * Added to list positions to turn them into playlist indices, in the context menu and in list
   * clicks.
   */
  private int listOffset;
  /**
   * Holds the list view state from onRestoreInstanceState until onResume can apply it to the list.
   */
  private Parcelable listState;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // The hook runs before the default handling, which may finish the activity.
    ActivityHooks.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Dispatches on the clicked view's id. Play first pushes this activity's playlist into the
   * service and sends PLAY with the playlist's current index, or 0 when there is no playlist.
   * Pause and stop send only when the service is bound.
   */
  @Override
  public void onClick(View view) {
    if (view != null) {
      int id = view.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.refresh();
          Intent serviceIntent
              = new Intent(audioService.getPlayAction(), null, this,
              audioService.getClass());
          int trackIndex
              = playlist != null
              ? playlist.getCurrentIndex() : 0;
          serviceIntent.putExtra(
              "com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
              trackIndex);
          serviceIntent.putExtra(
              "com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",
              2);
          startService(serviceIntent);
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          Intent serviceIntent
              = new Intent(audioService.getPauseAction(), null, this,
              audioService.getClass());
          startService(serviceIntent);
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          Intent serviceIntent
              = new Intent(audioService.getStopAction(), null, this,
              audioService.getClass());
          startService(serviceIntent);
        }
      } else if (id == R.id.prev) {
        // When the service holds this playlist, the service steps tracks itself. Otherwise only
        // the local cursor moves, and the rows redraw to show the new current item.
        if (isCurrentPlaylistPlaying()) {
          Intent serviceIntent
              = new Intent(audioService.getPreviousAction(), null, this,
              audioService.getClass());
          startService(serviceIntent);
        } else {
          if (playlist != null) {
            playlist.previous();
            BaseAdapter adapter
                = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this,
                R.string.error_no_playlist,
                Toast.LENGTH_LONG).show();
          }
        }
      } else if (id == R.id.next) {
        if (isCurrentPlaylistPlaying()) {
          Intent serviceIntent
              = new Intent(audioService.getSkipAction(), null, this,
              audioService.getClass());
          startService(serviceIntent);
        } else {
          if (playlist != null) {
            playlist.next(AdvanceReason.MANUAL);
            BaseAdapter adapter
                = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this,
                R.string.error_no_playlist,
                Toast.LENGTH_LONG).show();
          }
        }
      } else if (id == R.id.indicator_shuffle_box) {
        ShuffleMode newMode;
        String message;
        // Toggles between two modes: only SEQUENTIAL turns into SHUFFLE, and any other mode turns
        // into SEQUENTIAL. The choice is written to both the service and the playlist and is not
        // saved to preferences.
        if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
          newMode = ShuffleMode.SHUFFLE;
          message
              = getString(R.string.audio_shuffle_is_on);
        } else {
          newMode = ShuffleMode.SEQUENTIAL;
          message
              = getString(R.string.audio_shuffle_is_off);
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        if (audioService != null) {
          audioService.setShuffleMode(newMode);
        }
        if (playlist != null) {
          playlist.setShuffleMode(newMode);
        }
      } else if (id == R.id.indicator_repeat_box) {
        // Cycles through OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, starting from the
        // name stored by setRepeatMode, with OFF when nothing is stored. valueOf throws if the
        // stored text is not a RepeatMode name.
        switch (RepeatMode.valueOf(getSharedPreferences(
            "com.mivorio.dev236075.app249955.SoundBoardActivity",
            MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
        case ALL_TRACKS:
          setRepeatMode(RepeatMode.OFF,
              getString(R.string.repeat_is_off));
          break;
        case OFF:
          setRepeatMode(RepeatMode.ONE_TRACK,
              getString(
                  R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          setRepeatMode(RepeatMode.ALL_TRACKS,
              getString(R.string.repeating_all_songs));
          break;
        default: break;
        }
      }
    }
  }

  /**
   * Applies the mode to the bound service and the local playlist. It then saves the name in the
   * same preferences file that the repeat toggle reads, so the next toggle continues the cycle.
   * commit writes synchronously. The options menu passes a null message, which skips the toast.
   */
  private void setRepeatMode(RepeatMode repeatMode, String message) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }

    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }

    SharedPreferences prefs
        = getSharedPreferences(
        "com.mivorio.dev236075.app249955.SoundBoardActivity",
        MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefsEdit
          = prefs.edit();
      if (prefsEdit != null) {
        prefsEdit.putString("REPEAT_MODE", repeatMode.name());
        prefsEdit.commit();
      }
    }

    if (message != null && message.length() > 0) {
      if (message != null && message.length() > 0) {
        if (toast == null) {
          toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
          toast.setText(message);
          toast.show();
        }
      }
    }
  }

  /**
   * Stores the text so onSaveInstanceState can keep it, then writes it into the track title view.
   * The view is found lazily, and onStop and playTrack set titleView to null, so the next call
   * looks it up again.
   */
  void setStatusText(String status) {
    statusText = status;
    if (titleView == null) {
      titleView = (TextView) findViewById(R.id.track_title);
    }
    if (titleView != null) {
      titleView.setText(status);
    }
  }

  /**
   * The group id selects the action and the item id is the list position set by
   * onCreateContextMenu. Adding listOffset turns that into a playlist index, so position 3 with an
   * offset of 10 acts on track 13. Ids of -1 and unknown groups go to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean result = true;
    int itemIndex = item.getItemId();
    if (itemIndex != -1) {
      itemIndex += listOffset;
      switch (item.getGroupId()) {
      // The ringtone, notification and alarm entries do nothing unless their flags are set, and
      // the flags start out false.
      case 1: // Set ringtone
        if (ringtoneMenuEnabled) {
          setRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;

      case 2: // Notification
        if (notificationMenuEnabled) {
          setRingtone(itemIndex,
              RingtoneManager.TYPE_NOTIFICATION);
        }
        break;

      case 3: // Alarm
        if (alarmMenuEnabled) {
          setRingtone(itemIndex,
              RingtoneManager.TYPE_ALARM);
        }
        break;

      // Builds plain-text share content from the item's description and falls back to "listening
      // to" the activity title. A missing playlist or item shows a toast instead.
      case 4: // Share
        Intent sendIntent = null;
        if (shareEnabled) {
          if (playlist != null) {
            AudioItem audioItem
                = playlist.getItem(itemIndex);
            if (audioItem != null) {
              String description
                  = getTrackDescription(
                  audioItem);

              if (description.length() == 0) {
                description
                    = getString(
                    R.string.listening_to,
                    UiHelper.getActivityTitle(this, themeIndex));
              }

              sendIntent
                  = new Intent(
                  Intent.ACTION_SEND);
              sendIntent.setType("text/plain");
              sendIntent.putExtra(
                  Intent.EXTRA_TEXT,
                  description);
            } else {
              Toast.makeText(this,
                  R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this,
                R.string.error_no_playlist,
                Toast.LENGTH_LONG).show();
          }

          if (sendIntent != null) {
            startActivity(sendIntent);
          }
        }
        break;

      // Stores the item and opens the progress dialog. onPrepareDialog then starts the metadata
      // fetch for trackInfoItem.
      case 6: // Track info
        if (playlist != null) {
          AudioItem audioItem
              = playlist.getItem(itemIndex);
          if (audioItem != null) {
            audioItem.getType().isLiveStream();

            // Show the dialog box
            trackInfoItem = audioItem;
            showDialog(DIALOG_PROGRESS);
          }
        }
        break;

      // When the cache service is bound it is called directly. Otherwise a DOWNLOAD intent starts
      // the service with AUTOPLAY true, so the later DOWNLOADED broadcast makes the cache receiver
      // start playback.
      case 11: // Download now
        if (playlist != null) {
          AudioItem audioItem
              = playlist.getItem(itemIndex);
          if (audioItem != null && audioItem.isDownloadable()
              && !audioItem.getType().isLiveStream()) {
            if (audioCacheService
                != null) {
              audioCacheService.download(
                  audioItem.getUri(), false, true);
            } else {
              Intent intent
                  = new Intent(
                  "com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
                  null,
                  getApplicationContext(),
                  AudioCacheService.class);
              intent.putExtra(
                  "com.mivorio.dev236075.app249955.extra.FROM_URI",
                  audioItem.getUri());
              intent.putExtra(
                  "com.mivorio.dev236075.app249955.extra.AUTOPLAY",
                  true);
              startService(intent);
            }
          }
        }
        break;

      // Same as "download now", except that the intent path sends AUTOPLAY false, so finishing the
      // download only refreshes the list.
      case 12: // Download in background
        if (playlist != null) {
          AudioItem audioItem
              = playlist.getItem(itemIndex);
          if (audioItem != null && audioItem.isDownloadable()
              && !audioItem.getType().isLiveStream()) {
            if (audioCacheService
                != null) {
              audioCacheService.download(
                  audioItem.getUri(), false,
                  false);
            } else {
              Intent intent
                  = new Intent(
                  "com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
                  null,
                  getApplicationContext(),
                  AudioCacheService.class);
              intent.putExtra(
                  "com.mivorio.dev236075.app249955.extra.FROM_URI",
                  audioItem.getUri());
              intent.putExtra(
                  "com.mivorio.dev236075.app249955.extra.AUTOPLAY",
                  false);
              startService(intent);
            }
          }
        }
        break;

      // Cancelling needs a bound cache service. There is no intent path here.
      case 13: // Cancel download
        if (playlist != null
            && audioCacheService != null) {
          AudioItem audioItem
              = playlist.getItem(itemIndex);
          if (audioItem != null) {
            audioCacheService.cancelDownload(audioItem.getUri());
          }
        }
        break;

      // Stream and Play take the same path. playTrack decides whether to seek to a saved position.
      case 14: // Stream
        playTrack(itemIndex);
        break;

      case 15: // Play
        playTrack(itemIndex);
        break;

      // Pause and stop act only when the service holds this playlist and the chosen row is its
      // current track. Any other row is ignored.
      case 16: // Pause
        if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist())
            && playlist.isCurrentIndex(itemIndex)) {
          audioService.refresh();
          audioService.setActive(true);
          Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(audioIntent);
        }
        break;

      case 17: // Stop
        if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist())
            && playlist.isCurrentIndex(itemIndex)) {
          audioService.refresh();
          audioService.setActive(true);
          Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(audioIntent);
        }
        break;

      // For the service's current track, it seeks to 0 and also calls setPosition(uri, 0) on the cache
      // service. For any other track only the cache call is made. The list is redrawn whenever
      // either happened.
      case 18: // Rewind
        if (audioService != null && playlist != null) {
          boolean rewind = false;
          if (playlist.isSamePlaylist(audioService.getPlaylist())
              && playlist.isCurrentIndex(itemIndex)) {
            audioService.refresh();
            audioService.setActive(true);
            audioService.seekTo(0);
            if (audioCacheService != null) {
              audioCacheService.setPosition(
                  playlist.getUri(itemIndex), 0);
            }
            rewind = true;
          } else if (audioCacheService != null) {
            audioCacheService.setPosition(
                playlist.getUri(itemIndex), 0);
            rewind = true;
          }

          if (rewind) {
            BaseAdapter adapter
                = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;

      // Deletion uses a direct call when the cache service is bound and a DELETE intent otherwise.
      // The cache receiver shows a toast for the resulting DELETED broadcast.
      case 19: // Delete from cache
        if (playlist != null) {
          AudioItem audioItem
              = playlist.getItem(itemIndex);
          if (audioItem != null) {
            if (audioCacheService != null) {
              audioCacheService.deleteItem(audioItem.getUri());
            } else {
              Intent intent
                  = new Intent(
                  "com.mivorio.dev236075.app249955.AudioCache.action.DELETE",
                  null,
                  getApplicationContext(),
                  AudioCacheService.class);
              intent.putExtra(
                  "com.mivorio.dev236075.app249955.extra.FROM_URI",
                  audioItem.getUri());
              startService(intent);
            }
          }
        }
        break;

      default:
        result = super.onContextItemSelected(item);
      }
    } else {
      result = super.onContextItemSelected(item);
    }

    return result;
  }


  /**
   * Restores the track-info and progress state, then decides how to get the playlist. If the
   * manager is idle, an expandable playlist is loaded from storage, and otherwise the playlist is
   * built from array resources. If the manager is busy, only the flags are recomputed and a
   * spinner is shown while it expands.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    if (themeIndex == -1) {
      themeIndex = UiHelper.getThemeIndex(this);
    }
    ActionBar bar = getSupportActionBar();
    if (bar != null) {
      UiHelper.setupActionBar(bar, false, themeHelper
          .lookup(this, "gallery"));
      UiHelper.applyTheme(this, bar, themeIndex);
    }

    ListView listView = getListView();

    registerForContextMenu(listView);

    View background = findViewById(R.id.background_frosting);
    if (background != null) {
      background.setBackgroundColor(0x7f333333);
    }

    boolean playlistInState = false;
    if (savedInstanceState != null) {
      showingTrackInfo
          = savedInstanceState.getBoolean(
          "ShowingTrackInfo");
      trackInfoItem
          = savedInstanceState.getParcelable(
          "GettingTrackInfo");
      // True when the saved state holds an item whose info was being fetched, or a track-info
      // dialog that was open. Either one forces a fresh playlist load below.
      playlistInState = trackInfoItem != null ? true : showingTrackInfo;
      trackInfoTitle
          = savedInstanceState.getString(
          "TrackInfoTitle");
      trackInfoAlbum
          = savedInstanceState.getString(
          "TrackInfoAlbum");
      trackInfoArtist
          = savedInstanceState.getString(
          "TrackInfoArtist");
      trackInfoYear
          = savedInstanceState.getString(
          "TrackInfoYear");
      trackInfoShoutcast
          = savedInstanceState.getString(
          "TrackInfoShoutcast");
      trackInfoDescription
          = savedInstanceState.getString(
          "TrackInfoDescription");
      trackInfoScrollY
          = savedInstanceState.getInt(
          "TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setStatusText(statusText);
      }
      progressShowing
          = savedInstanceState.getBoolean(
          "StartProgressWhenActionReady");
      needRefreshAction =
          savedInstanceState.getBoolean("NeedRefreshAction");
    playlistExpandable
      = savedInstanceState
      .getBoolean("PlaylistIsExpandable");
    }

    // Load the playlist
    autoPlayPending = false;
    // Check if manager task is already underway
    if (!Podcast4254_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable
          = Playlist.isExpandable(this, R.array.Podcast4254_track_types, R.array.Podcast4254_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // Start the playlist manager to load the playlist.
        // Maximum age is one day, or 0 while track info is involved.
        long maxAgeMillis = (showingTrackInfo || playlistInState) ? 0 : 1000 * 60 * 60 * 24;
        // 1000 * 60 * 60 * 24 is 86,400,000 ms, or 24 hours, the same age onRestart passes. A
        // maximum age of 0 is used when track info was in progress at save time.
        loadPlaylist(maxAgeMillis);
      } else {
        // Load the playlist from static resources
        playlist = new PlaylistBuilder(this)
            .setName("Podcast4254/podcast_playlist_249955_236075_4254")
            .setTracks(this,
          R.array.Podcast4254_track_files,
          R.array.Podcast4254_track_titles,
          R.array.Podcast4254_track_descriptions,
          R.array.Podcast4254_track_types)
            .setExpandMode(ExpandMode.MANUAL)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(RepeatMode.OFF)
            .setDetailActivity("com.mivorio.dev236075.app249955.Podcast4254_Episode").build();
        // Non-expandable playlists are ready at once, so the adapter is set here. Loaded playlists
        // reach the adapter later through the manager receiver.
        updateListAdapter(listView);
      }
    } else {
      // With saved state, playlistExpandable and needRefreshAction were already restored above, so
      // they are recomputed only on a first launch.
      if (savedInstanceState == null) {
        playlistExpandable
            = Playlist.isExpandable(this, R.array.Podcast4254_track_types, R.array.Podcast4254_track_files);
        needRefreshAction = playlistExpandable;
      }

      // Show progress while the manager is expanding the playlist
      if (Podcast4254_PlaylistManager.isExpanding(this)) {
        showProgress();
      }
    }

    // The hardware volume keys then control the music stream while this screen is shown.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityHooks.setupLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
    ActivityUtils.init(this);

    Display display
        = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay();
    if (display != null) {
      // Only recorded here.
      displayRotation = display.getRotation();
    }
  }


  /**
   * When the service is active, the text is "listening to" the now-playing text, which is skipped
   * if it equals the no-track string, followed by the current item's URI. For example, now playing
   * "Ep 5" with URI ep5.mp3 gives the listening_to sentence for Ep 5, a space, then ep5.mp3. When
   * the service is not active, the playlist's current item is described, and when both give
   * nothing, the activity title is used.
   */
  private Intent createShareIntent() {
    String description = "";
    if (audioService != null && audioService.isActive()) {
      String status = audioService.getNowPlayingText();
      if (status != null && status.length() > 0 && !status.equals(getString(R.string.no_track))) {
        description = getString(R.string.listening_to, status);
      }
      AudioItem audioItem = audioService.getCurrentItem();
      if (audioItem != null) {
        if (description.length() > 0) {
          description += " ";
        }
        description += audioItem.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      description = getTrackDescription(playlist.getCurrentItem());
    }
    if (description.length() == 0) {
      description = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeIndex));
    }

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, description);
    return intent;
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu,
                                  View v,
                                  ContextMenu.ContextMenuInfo menuInfo) {
    // menuInfo is cast to the adapter variant. Only the list view is registered for context menus,
    // which makes this cast hold.
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info
        = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // Menu item ids store info.position without the offset, and onContextItemSelected adds it
    // back.
    int trackIndex = info.position + listOffset;
    if (playlist != null && playlist.isValidIndex(trackIndex)) {
      AudioItem audioItem = playlist.getItem(trackIndex);
      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.getTitle());
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // Every entry except Share needs a bound cache service. The first branch covers downloadable
      // remote items that are not cached yet. The other covers local, cached or non-downloadable
      // items, with play, pause, stop, rewind and delete.
      if (audioCacheService != null) {
        if (audioItem != null && audioItem.isDownloadable()
            && !(audioItem.isLocal())
            && !audioCacheService.isCached(audioItem.getUri())) {
          // Start download
          if (downloadEnabled) {
            String itemFile = audioItem.getUri();
            boolean enable = false;
            if (audioCacheService != null) {
              CacheState state
                  = audioCacheService.getStatus(itemFile);
              // Download is offered unless the item is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING.
              // "Download and play" is also hidden while it is STREAMING, while "download in
              // background" is still offered then.
              enable
                  = (state != CacheState.QUEUED
                  && state
                  != CacheState.DOWNLOADING
                  && state
                  != CacheState.DOWNLOADED
                  && state
                  != CacheState.PLAYING);
            }

            if (enable) {
              if (audioCacheService.getStatus(audioItem.getUri())
                  != CacheState.STREAMING) {
                menu.add(
                    11,
                    info.position, 0,
                    R.string.audio_context_menu_download_and_play);
              }
              menu.add(12, info.position, 0,
                  R.string.audio_context_menu_download);
            }
          }

          // Cancel download
          String itemFile2 = audioItem.getUri();
          // Cancel appears only while the item is actually DOWNLOADING. A QUEUED item gets no
          // cancel entry.
          if ((audioCacheService != null
              && audioCacheService.getStatus(itemFile2)
              == CacheState.DOWNLOADING)) {
            menu.add(13, info.position, 0,
                R.string.audio_context_menu_cancel_download);
          }

          // Stream
          boolean enable2 = false;
          String itemFile3 = audioItem.getUri();
          if (audioCacheService != null) {
            CacheState state2
                = audioCacheService.getStatus(itemFile3);
            // Stream is offered unless the item is STREAMING, DOWNLOADING, DOWNLOADED or PLAYING.
            enable2 = (state2 != CacheState.STREAMING
                && state2 != CacheState.DOWNLOADING
                && state2 != CacheState.DOWNLOADED
                && state2 != CacheState.PLAYING);
          }
          if (enable2) {
            menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
          }

          // Pause/Stop
          boolean serviceSelected
              = (audioService != null
              && playlist.isSamePlaylist(audioService.getPlaylist())
              && playlist.isCurrentIndex(trackIndex));
          if (serviceSelected && audioService.isPlaying()) {
            menu.add(16,
                info.position,
                0,
                R.string.audio_context_menu_pause);
          }

          if (serviceSelected &&
              (audioService.isPlaying() || audioService.isPaused())) {
            menu.add(17,
                info.position,
                0,
                R.string.audio_context_menu_stop);
            // Only enable rewind if not at start
            if (audioService != null && audioService.getPosition() > 0) {
              menu.add(18,
                  info.position,
                  0,
                  R.string.audio_context_menu_rewind);
            }
          } else {
            // For a row that is not the service's current track, the position saved by the cache
            // service decides whether Rewind appears.
            int savedPos
                = audioCacheService.getPosition(audioItem.getUri());
            if (savedPos > 0) {
              // Not current, but it is at
              // a saved position, so rewind
              menu.add(18,
                  info.position,
                  0,
                  R.string.audio_context_menu_rewind);
            }
          }
        } else {
          // Play, pause, stop and rewind for the item
          boolean serviceSelected
              = (audioService != null
              && playlist.isSamePlaylist(audioService.getPlaylist())
              && playlist.isCurrentIndex(trackIndex));
          // This state comes from the activity's playlist object. After onAudioServiceConnected
          // adopts a matching service playlist, it is the service's own object.
          PlaybackState state = playlist.getState();
          // Play is shown for any row that is not the service's current track, and for the current
          // track when it is not Playing, for example when it is Paused or Stopped.
          if (!serviceSelected
              || state != PlaybackState.Playing) {
            menu.add(15, info.position, 0,
                R.string.audio_context_menu_play);
          }

          if (serviceSelected) {
            if (state == PlaybackState.Playing
                || state == PlaybackState.Preparing) {
              menu.add(16, info.position, 0,
                  R.string.audio_context_menu_pause);
            }

            if (state != PlaybackState.Stopped) {
              menu.add(17, info.position, 0,
                  R.string.audio_context_menu_stop);
            }

            // Only allow rewind if not at start
            if (audioService != null
                && audioService.getPosition() > 0) {
              menu.add(18, info.position, 0,
                  R.string.audio_context_menu_rewind);
            }
          } else {
            int savedPos
                = audioCacheService.getPosition(audioItem.getUri());
            if (savedPos > 0) {
              // Not current, but it is at
              // a saved position, so rewind
              menu.add(18, info.position, 0,
                  R.string.audio_context_menu_rewind);
            }
          }

          // Delete appears only for items the cache reports as cached.
          if (audioItem != null
              && audioCacheService.isCached(audioItem.getUri())) {
            // Delete, which is only shown for cached audio
            menu.add(19, info.position, 0,
                R.string.audio_context_menu_delete);
          }
        }
      }

      // Share is added for any valid index, whether or not the cache service is bound.
      if (shareEnabled) {
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Managed dialogs. The track-info layout is inflated here and kept in trackInfoView so
   * onPrepareDialog can fill it each time the dialog is shown. The progress dialog is
   * indeterminate, and its cancel listener handles backing out of a running fetch.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
    case DIALOG_ABOUT:
      dialog = AboutDialog.createAboutDialog(this);
      break;
    case DIALOG_TRACK_INFO:
      LayoutInflater factory = LayoutInflater.from(this);
      trackInfoView
          = factory
          .inflate(R.layout.audio_track_info, null);
      dialog
          = new AlertDialog.Builder(this)
          .setTitle(R.string
              .track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(
              android.R.string.ok,
              new TrackInfoOkListener(this)
          )
          .setOnCancelListener(
              new TrackInfoCancelListener(this)
          )
          .create();
      break;
    case DIALOG_PROGRESS:
      ProgressDialog progress = new ProgressDialog(this);
      dialog = progress;
      progress.setMessage(getString(R.string.getting_track_info));
      progress.setIndeterminate(true);
      progress.setOnCancelListener(
          new TrackInfoProgressCancelListener(this)
      );
      break;
    default:
      dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu sherlockMenu) {
    MenuInflater sherlockInflater = getSupportMenuInflater();
    sherlockInflater.inflate(R.menu.podcast_list_options_menu, sherlockMenu);

    // Add share intent to the action bar
    if (showShareAction) {
      MenuItem shareItem = sherlockMenu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider provider
            = (ShareActionProvider) shareItem.getActionProvider();
        if (provider != null) {
          provider.setShareHistoryFileName("share_history.xml");
          provider.setShareIntent(createShareIntent());
        }
      }
    } else {
      sherlockMenu.removeItem(R.id.share);
    }

    UiHelper.addCommonMenuItems(sherlockInflater, sherlockMenu, true);

    // A spinner requested before this menu existed is shown now, through the deferred
    // progressShowing flag.
    if (needRefreshAction) {
      refreshMenuItem = sherlockMenu.findItem(R.id.refresh);

      // Progress showing may not begin until refresh icon exists,
      // So begin it now, if necessary.
      if (progressShowing) {
        showProgress();
      }
    } else {
      refreshMenuItem = null;
      sherlockMenu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(sherlockMenu);
  }

  @Override
  protected void onDestroy() {
    // Cancels any running track-info fetch and drops references to the service and the album art.
    ActivityHooks.onDestroy(this);
    super.onDestroy();

    if (infoTask != null) {
      infoTask.cancel(true);
      infoTask = null;
    }
    trackInfoItem = null;

    audioService = null;

    if (albumArtView != null) {
      albumArtView.setImageDrawable(null);
      albumArtView.setBackgroundDrawable(null);
      albumArtView = null;
    }
  }


  @Override
  protected void onListItemClick(ListView list, View view, int myItemPosition, long id) {
    // Only the track index goes into the intent. The playlist itself is handed over through the
    // manager's static current-playlist slot, set just before launch.
    int trackIndex = listOffset + myItemPosition;
    if (trackIndex >= 0) {
      // Open the episode screen for the item
      Intent intent = new Intent(this, Podcast4254_Episode.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("TRACK_INDEX", trackIndex);
      Podcast4254_PlaylistManager.setCurrentPlaylist(playlist);
      ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
    }

    super.onListItemClick(list, view, myItemPosition, id);
  }


  /**
   * Items handled here set consumed. Anything else goes to UiHelper.handleMenuItem, and only what
   * that also rejects reaches the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean consumed = false;
    switch (item.getItemId()) {
    case R.id.stop:
      if (audioService != null) {
        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        startService(intent);
      }
      consumed = true;
      break;
    case R.id.preferences:
      startActivity(new Intent(this, PodcastPreferences.class));
      consumed = true;
      break;
    case R.id.refresh:
      // The scroll position is saved before expanding, so the rebuilt adapter can restore it
      // through updateListAdapter.
      savePlaybackState();
      expandPlaylist();
      consumed = true;
      break;
    case R.id.share:
      startActivity(createShareIntent());
      consumed = true;
      break;
    case R.id.shuffle_mode_on: {
      ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
      if (audioService != null) {
        audioService.setShuffleMode(shuffleMode);
      }
      if (playlist != null) {
        playlist.setShuffleMode(shuffleMode);
      }
      consumed = true;
      break;
    }
    case R.id.shuffle_mode_off: {
      ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
      if (audioService != null) {
        audioService.setShuffleMode(shuffleMode);
      }
      if (playlist != null) {
        playlist.setShuffleMode(shuffleMode);
      }
      consumed = true;
      break;
    }
    case R.id.repeat_mode_off:
      // The repeat options are consumed only when a playlist exists. Without one they fall through
      // to UiHelper and then the superclass.
      if (playlist != null) {
        setRepeatMode(RepeatMode.OFF, null);
        consumed = true;
      }

      break;
    case R.id.repeat_mode_single:
      if (playlist != null) {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        consumed = true;
      }

      break;
    case R.id.repeat_mode_all:
      if (playlist != null) {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        consumed = true;
      }

      break;
    case R.id.goto_current_track: {
      // Opens the episode screen for the service's current track. It needs the service to hold
      // this playlist and a current index other than -1, and otherwise shows a "no current track"
      // toast.
      if (playlist != null && audioService != null) {
        boolean serviceSelected = playlist.isSamePlaylist(audioService.getPlaylist());
        int trackIndex = playlist.getCurrentIndex();
        if (serviceSelected && trackIndex != -1) {
          Intent intent = new Intent(Podcast4254.this, Podcast4254_Episode.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          intent.putExtra("TRACK_INDEX", trackIndex);
          Podcast4254_PlaylistManager.setCurrentPlaylist(playlist);
          startActivity(intent);
        } else {
          Toast.makeText(Podcast4254.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(Podcast4254.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      }

      consumed = true;
      break;
    }
    default:
      break;
    }

    if (!consumed && !UiHelper.handleMenuItem(this, item)) {
      return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  protected void onPause() {
    ActivityHooks.onPause(this);
    super.onPause();

    // Runs on every pause, so the scroll position and playback state in preferences are at most
    // one pause old. retainingInstance is reset because the configuration-change pass is over.
    savePlaybackState();
    retainingInstance = false;
  }

  /**
   * For the track-info dialog, each section (artist, album, year, shoutcast and description) shows
   * its heading, rule line and text only when its string is non-empty. Otherwise all three are set
   * to GONE, so empty sections take no space. A missing title shows a placeholder instead.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    if (id == DIALOG_TRACK_INFO) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView tv =
            (TextView) trackInfoView.findViewById(R.id.title_text);
        if (tv != null) {
          if (trackInfoTitle != null
              && trackInfoTitle.length() > 0) {
            tv.setText(trackInfoTitle);
          } else {
            tv.setText(getString(R.string.track_has_no_title));
          }
        }

        // Update artist information
        View artist_header =
            trackInfoView.findViewById(R.id.artist_heading);
        View artist_header_line =
            trackInfoView.findViewById(R.id.artist_line);
        tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artist_header != null) {
            artist_header.setVisibility(View.VISIBLE);
          }
          if (artist_header_line != null) {
            artist_header_line.setVisibility(View.VISIBLE);
          }
          if (tv != null) {
            tv.setText(trackInfoArtist);
            tv.setVisibility(View.VISIBLE);
          }
        } else {
          if (artist_header != null) {
            artist_header.setVisibility(View.GONE);
          }
          if (artist_header_line != null) {
            artist_header_line.setVisibility(View.GONE);
          }
          if (tv != null) {
            tv.setVisibility(View.GONE);
          }
        }

        // Update album information
        View album_header =
            trackInfoView.findViewById(R.id.album_heading);
        View album_header_line =
            trackInfoView.findViewById(R.id.album_line);
        tv = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (album_header != null) {
            album_header.setVisibility(View.VISIBLE);
          }
          if (album_header_line != null) {
            album_header_line.setVisibility(View.VISIBLE);
          }
          if (tv != null) {
            tv.setText(trackInfoAlbum);
            tv.setVisibility(View.VISIBLE);
          }
        } else {
          if (album_header != null) {
            album_header.setVisibility(View.GONE);
          }
          if (album_header_line != null) {
            album_header_line.setVisibility(View.GONE);
          }
          if (tv != null) {
            tv.setVisibility(View.GONE);
          }
        }

        // Update year information
        View year_header = trackInfoView.findViewById(R.id.year_heading);
        View year_header_line =
            trackInfoView.findViewById(R.id.year_line);
        tv = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (year_header != null) {
            year_header.setVisibility(View.VISIBLE);
          }
          if (year_header_line != null) {
            year_header_line.setVisibility(View.VISIBLE);
          }
          if (tv != null) {
            tv.setText(trackInfoYear);
            tv.setVisibility(View.VISIBLE);
          }
        } else {
          if (year_header != null) {
            year_header.setVisibility(View.GONE);
          }
          if (year_header_line != null) {
            year_header_line.setVisibility(View.GONE);
          }
          if (tv != null) {
            tv.setVisibility(View.GONE);
          }
        }

        // Update shoutcast metadata information
        View shoutcast_header = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcast_header_line = trackInfoView.findViewById(R.id.shoutcast_line);
        tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcast_header != null) {
            shoutcast_header.setVisibility(View.VISIBLE);
          }
          if (shoutcast_header_line != null) {
            shoutcast_header_line.setVisibility(View.VISIBLE);
          }
          if (tv != null) {
            tv.setText(trackInfoShoutcast);
            tv.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcast_header != null) {
            shoutcast_header.setVisibility(View.GONE);
          }
          if (shoutcast_header_line != null) {
            shoutcast_header_line.setVisibility(View.GONE);
          }
          if (tv != null) {
            tv.setVisibility(View.GONE);
          }
        }

        // Update description information
        View description_header = trackInfoView.findViewById(R.id.description_heading);
        View description_header_line = trackInfoView.findViewById(R.id.description_line);
        tv = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (description_header != null) {
            description_header.setVisibility(View.VISIBLE);
          }
          if (description_header_line != null) {
            description_header_line.setVisibility(View.VISIBLE);
          }
          if (tv != null) {
            tv.setText(trackInfoDescription);
            tv.setVisibility(View.VISIBLE);

            // Scrollable description!
            ScrollView scroller
                = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
              final ScrollView scrollView = scroller;
              // Posted so the saved scroll offset is applied after the new text has been laid out.
              scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
            }
          }
        } else {
          if (description_header != null) {
            description_header.setVisibility(View.GONE);
          }
          if (description_header_line != null) {
            description_header_line.setVisibility(View.GONE);
          }
          if (tv != null) {
            tv.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == DIALOG_PROGRESS) {
      // For the progress dialog, a fetch task is chosen by item kind: live streams use
      // StreamInfoTask, assets use MetadataTask on an opened asset descriptor, and everything else
      // uses StreamLoadTask on the URI. Each task is stored in infoTask so cancelTrackInfo and
      // onDestroy can cancel it. Its callback ends in showTrackInfo.
      final AudioItem audioItem = trackInfoItem;
      if (audioItem != null) {
        if (audioItem.getType().isLiveStream()) {
          trackInfoItem = audioItem;
          StreamInfoCallback<Podcast4254> infoHandler = new StreamInfoCallback<Podcast4254>(this, audioItem);
          StreamInfoTask streamInfoTask = new StreamInfoTask(infoHandler);
          infoTask = streamInfoTask;
          streamInfoTask.execute(new String[]{audioItem.getUri()});
        } else {
          trackInfoItem = audioItem;
          TrackInfoCallback2 infoHandler = new TrackInfoCallback2(this, audioItem);
          if (audioItem.isAsset()) {
            MetadataTask metadataTask = new MetadataTask(infoHandler);
            infoTask = metadataTask;
            String fileName;
            try {
              fileName = audioItem.getUri();
              String folder = playlist.getFolder();
              // Asset paths are relative to the playlist folder, so a folder "music" with URI
              // a.mp3 opens music/a.mp3. A null or empty folder uses the URI alone.
              if (folder != null && !"".equals(folder)) {
                fileName = folder + "/" + fileName;
              }
              AssetFileDescriptor afd = getAssets().openFd(fileName);
              metadataTask.execute(new AssetFileDescriptor[]{afd});
            } catch (IOException e) {
              e.printStackTrace();
              infoTask = null;
              trackInfoItem = null;
              if (handler != null) {
                handler.post(
                    new NoItemRunnable(this));
              }
            }
          } else {
            StreamLoadTask streamLoadTask = new StreamLoadTask(infoHandler);
            infoTask = streamLoadTask;
            streamLoadTask.execute(new String[]{audioItem.getUri()});
          }
        }
      } else {
        // Reached when the dialog is shown with no item stored, for example after trackInfoItem
        // was cleared.
        if (handler != null) {
          handler.post(new NoItemRunnable(this));
        }
      }
    }
  }

  /**
   * The "go to current track" item is visible only under the same condition that its handler
   * accepts: the service holds this playlist and it has a current index.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem item = menu.findItem(R.id.goto_current_track);
    if (item != null) {
      if (playlist != null && audioService != null) {
        boolean serviceSelected = playlist.isSamePlaylist(audioService.getPlaylist());
        int trackIndex = playlist.getCurrentIndex();
        item.setVisible(serviceSelected && trackIndex != -1);
      } else {
        item.setVisible(false);
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();

    // Only expandable playlists are refreshed. EXPANDED status triggers a new expansion, and SAVED
    // reloads from storage with the 86,400,000 ms (one day) age limit.
    if (playlistExpandable) {
      ActivityHooks.onRestart();
      PlaylistStatus status = Podcast4254_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    // Kept until onResume because the list adapter may not be set yet at this point.
    listState = state.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    ActivityHooks.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Marks that the activity is being recreated for a configuration change. onPause sets the flag
    // back to false.
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * The keys written here must match those read in onCreate and onRestoreInstanceState. The
   * track-info scroll offset is read from the live scroll view when the dialog is open, and
   * otherwise the stored value is left out.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);

    if (trackInfoItem != null) {
      // AudioItem is parcelable
      outState.putParcelable("GettingTrackInfo",
          trackInfoItem);
    }
    outState.putBoolean("ShowingTrackInfo",
        showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null) {
      View scroller = trackInfoView.findViewById(R.id.scrollview);
      if (scroller != null) {
        trackInfoScrollY = scroller.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);

    outState.putBoolean("StartProgressWhenActionReady",
        progressShowing);
    outState.putBoolean("NeedRefreshAction",
        needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable",
        playlistExpandable);

    outState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();
    ActivityHooks.onStart(this);

    // The default play mode is re-read on every start, so preference changes apply when the user
    // returns.
    UiHelper.updateActionBar(getSupportActionBar(), themeIndex);

    // Get the configurable default player type.
    playerType = PodcastPreferences.getDefaultPlayMode(this);

    bindAudioService();

    // The cache service is bound with a START intent, with the same guard against double binding
    // as bindAudioService. onAudioCacheConnected then switches it to this activity's cache file.
    if (!audioCacheBound && !audioCacheBinding) {
      audioCacheBinding = true;
      Intent intent
          = new Intent(
          "com.mivorio.dev236075.app249955.AudioCache.action.START", null,
          Podcast4254.this, AudioCacheService.class);
      bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
    }

    // Each filter lists exactly the actions its receiver's onReceive compares against. A new
    // action must be added both here and there.
    if (audioCacheReceiver == null) {
      IntentFilter filter
          = new IntentFilter(
          "com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
      filter.addAction(
          "com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction(
          "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction(
          "com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
      filter.addAction(
          "com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
      filter.addAction(
          "com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
      filter.addAction(
          "com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioCacheReceiver = new Podcast4254$AudioCacheServiceReceiver(this);
      if (audioCacheReceiver != null) {
        registerReceiver(audioCacheReceiver, filter);
      }
    }

    if (audioServiceReceiver == null) {
      IntentFilter filter
          = new IntentFilter(
          "com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
      filter.addAction(
          "com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction(
          "com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
      filter.addAction(
          "com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
      filter.addAction(
          "com.mivorio.dev236075.app249955.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Podcast4254$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }

    if (ringtoneReceiver == null) {
      IntentFilter filter
          = new IntentFilter(
          "com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
      filter.addAction(
          "com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Podcast4254$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, filter);
      }
    }

    if (playlistManagerReceiver == null) {
      IntentFilter filter
          = new IntentFilter(
          "com.mivorio.dev236075.app249955.Podcast4254.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction(
          "com.mivorio.dev236075.app249955.Podcast4254.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction(
          "com.mivorio.dev236075.app249955.Podcast4254.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction(
          "com.mivorio.dev236075.app249955.Podcast4254.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction(
          "com.mivorio.dev236075.app249955.Podcast4254.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Podcast4254$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }
  }


  @Override
  protected void onStop() {
    super.onStop();

    // Save the playlist if the playlist manager is not busy
    if (playlistExpandable) {
      if (!Podcast4254_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylist();
      }
    }

    if (fetchTask != null) {
      fetchTask.cancel(true);
      fetchTask = null;
    }

    if (serviceBound) {
      unbindService(playServiceConnection);
      serviceBound = false;
      serviceBinding = false;
    }

    // Detach the cache store from the adapter.
    PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
    // Done before unbinding, so that rows redrawn afterwards no longer query the cache service.
    if (adapter != null) {
      adapter.setCacheStore((CacheStore) null);
    }

    if (audioCacheBound) {
      unbindService(cacheServiceConnection);
      audioCacheBound = false;
      audioCacheBinding = false;
    }

    if (audioCacheReceiver != null) {
      unregisterReceiver(audioCacheReceiver);
      audioCacheReceiver = null;
    }

    if (audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (ringtoneReceiver != null) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if (playlistManagerReceiver != null) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // The views are released so later broadcasts or setStatusText calls look them up again or skip
    // them.
    titleView = null;
    seekBar = null;

    // Clears the spinner and any deferred spinner request.
    hideProgress();

    ActivityHooks.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
  }


  /**
   * Builds "Title (Artist, Album, date) URI", leaving out missing parts and their commas, then
   * wraps the result in the listening_to string. For example, title Ep 1, artist Host, album Show
   * and URI ep1.mp3 give "Ep 1 (Host, Show) ep1.mp3". An item without a title gives just its URI,
   * and a null item gives the wrapper around an empty string.
   */
  private String getTrackDescription(AudioItem item) {
    String description = "";
    if (item != null) {
      String itemTitle = item.getTitle();
      if (itemTitle != null && itemTitle.length() > 0) {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getDate();

        boolean hasArtist = (artist != null && artist.length() > 0);
        boolean hasAlbum = (album != null && album.length() > 0);
        boolean hasYear = (year != null && year.length() > 0);

        description = itemTitle;
        if (hasArtist || hasAlbum || hasYear) {
          description += " (";
          if (hasArtist) {
            description += artist;
            if (hasAlbum) {
              description += ", " + album;
            }
            if (hasYear) {
              // The year text is parsed by DateParser and formatted as a date with an abbreviated
              // month, in the device locale.
              description += ", "
                  + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
                  DateUtils.FORMAT_SHOW_DATE
                      | DateUtils.FORMAT_ABBREV_MONTH);
            }
          } else if (hasAlbum) {
            description += album;
            if (hasYear) {
              description += ", "
                  + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
                  DateUtils.FORMAT_SHOW_DATE
                      | DateUtils.FORMAT_ABBREV_MONTH);
            }
          } else if (hasYear) {
            description += DateUtils.formatDateTime(
                this, DateParser.parse(year).getTime(),
                DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_ABBREV_MONTH);
          }
          description += ")";
        }
        if (description.length() > 0) {
          description += " ";
        }
        description += item.getUri();
      } else {
        String audioName = item.getUri();
        if (audioName != null && audioName.length() > 0) {
          description += item.getUri();
        }
      }
    }

    return getString(R.string.listening_to, description);
  }


  /**
   * Sets the given playlist item as a ringtone, notification or alarm sound.
   *
   * @param position The position of the item to be set.
   * @param ringtoneType The ringtone type.
   */
  private void setRingtone(int position, int ringtoneType) {
    // Checks run in order: external storage must be mounted, the index must be valid, and the item
    // must not be a live stream. Plain ringtones also need a phone radio. If every check passes,
    // SetRingtoneService gets the item, the playlist folder and the type, and it reports back with
    // RINGTONE_SET or ERROR broadcasts.
    String state = Environment.getExternalStorageState();
    if (!Environment.MEDIA_MOUNTED.equals(state)) {
      Toast.makeText(this,
          getString(
              R.string.unable_to_set_no_external_storage,
              getRingtoneTypeName(
                  ringtoneType)),
          Toast.LENGTH_LONG).show();
    } else {
      AudioItem audioItem = null;
      if (playlist != null) {
        if (playlist.isValidIndex(position)) {
          audioItem = playlist.getItem(position);
        }
        if (audioItem != null) {
          if (audioItem.getType().isLiveStream()) {
            Toast.makeText(this,
                getString(
                    R.string.unable_to_set_live_stream,
                    getRingtoneTypeName(
                        ringtoneType)),
                Toast.LENGTH_LONG).show();
          } else {
            TelephonyManager telephony
                = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager counts as a phone. A device with phone type NONE, such as
            // a Wi-Fi-only tablet, is refused TYPE_RINGTONE but can still set notification and
            // alarm sounds.
            boolean isPhone
                = telephony == null
                || telephony.getPhoneType()
                != TelephonyManager.PHONE_TYPE_NONE;
            if (!isPhone
                && ringtoneType
                == RingtoneManager.TYPE_RINGTONE) {
              Toast.makeText(this,
                  R.string
                      .unable_to_set_ringtone_on_wifi,
                  Toast.LENGTH_LONG).show();
            } else {
              Intent intent = new Intent(this,
                  SetRingtoneService.class);
              intent.putExtra(
                  "com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM",
                  audioItem);
              intent.putExtra(
                  "com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER",
                  playlist.getFolder());
              intent.putExtra(
                  "com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE",
                  ringtoneType);
              startService(intent);
            }
          }
        } else {
          Toast.makeText(this,
              R.string.error_could_not_get_selected_item,
              Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this,
            R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
  }


  /**
   * Asks the playlist manager to load the saved playlist.
   *
   * @param maxAge The maximum age of the stored playlist, in milliseconds.
   */
  private void loadPlaylist(long maxAge) {
    // The manager answers with PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver
    // expand instead. The same file name is used for save and expand.
    Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4254.PlaylistManager.action.LOAD",
        null, Podcast4254.this, Podcast4254_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4254_playlist.json");
    intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }

  /**
   * Saves the playlist to the device storage.
   */
  final void savePlaylist() {
    // The playlist is not put in the intent. It is published through the manager's static slot
    // before startService, so it is in place before the save request is sent.
    Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4254.PlaylistManager.action.SAVE",
        null, Podcast4254.this, Podcast4254_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4254_playlist.json");
    Podcast4254_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }


  /**
   * Only the three RingtoneManager types are accepted. The context menu passes exactly those, and
   * any other value throws IllegalArgumentException.
   */
  private String getRingtoneTypeName(int ringtoneType) {
    String typeName;
    switch (ringtoneType) {
    case RingtoneManager.TYPE_RINGTONE:
      typeName = getString(R.string.ringtone);
      break;

    case RingtoneManager.TYPE_NOTIFICATION:
      typeName = getString(R.string.notification_sound);
      break;

    case RingtoneManager.TYPE_ALARM:
      typeName = getString(R.string.alarm_sound);
      break;

    default:
      throw new IllegalArgumentException(
          "Invalid type: " + ringtoneType);
    }

    return typeName;
  }


  /**
   * Expands the playlist. Hands the resource IDs of the track files, titles,
   * descriptions and types to the playlist manager.
   */
  final void expandPlaylist() {
    // Sends the manager a named playlist with no tracks plus the resource ids of the track arrays,
    // and the manager fills it in and saves it. The local variable hides the playlist field, which
    // stays unchanged until the PLAYLIST_EXPANDED broadcast assigns the result. The spinner
    // started here is hidden by that broadcast or by an ERROR_EXPANDING error.
    Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4254.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Podcast4254_PlaylistManager.class);

    Playlist playlist = new PlaylistBuilder(this)
        .setName("Podcast4254/podcast_playlist_249955_236075_4254")
      .setExpandMode(ExpandMode.MANUAL)
        .setShuffleMode(getShuffleMode())
      .setRepeatMode(RepeatMode.OFF)
        .setDetailActivity("com.mivorio.dev236075.app249955.Podcast4254_Episode").build();
    if (playlist != null) {
      Podcast4254_PlaylistManager.setCurrentPlaylist(playlist);
      intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID",
        R.array.Podcast4254_track_files);
      intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Podcast4254_track_titles);
      intent.putExtra(
        "com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Podcast4254_track_descriptions);
      intent.putExtra(
        "com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Podcast4254_track_types);
      intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4254_playlist.json");
      intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showProgress();
    } else {
      // If the build fails, the list is rebound to the existing playlist so the screen stays
      // usable.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      ListView listView = getListView();
      updateListAdapter(listView);
    }
  }

  /**
   * Precedence: the local playlist's mode, then the service's mode, then SEQUENTIAL when neither
   * exists.
   */
  final ShuffleMode getShuffleMode() {
    ShuffleMode mode = null;
    if (mode == null) {
        if (playlist != null) {
            mode = playlist.getShuffleMode();
        } else if (audioService != null) {
            mode = audioService.getShuffleMode();
        } else {
            mode = ShuffleMode.SEQUENTIAL;
        }
    }
    return mode;
  }


  /**
   * Shows an indeterminate progress indicator in place of the refresh
   * icon, or remembers to do so once the refresh menu item exists.
   */
  private void showProgress() {
    // Without the refresh item yet, only the request is recorded. onCreateOptionsMenu calls this
    // again once refreshMenuItem exists, and the flag is then cleared.
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressShowing = false;
    } else {
      progressShowing = true;
    }
  }


  /**
   * Hides the refresh progress.
   */
  final void hideProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }

    // Turn off progress showing status regardless of menu item state.
    progressShowing = false;
  }

  /**
   * Compares playlist identity with the service's playlist, not the play state. It is true even
   * when the service is paused or stopped on this playlist.
   */
  final boolean isCurrentPlaylistPlaying() {
    return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
  }

  /**
   * Updates the playlist adapter after constructing it as necessary.
   *
   * @param theListView The list view to be used by the adapter.
   */
  void updateListAdapter(ListView theListView) {
    // The first call creates the adapter with whatever cache service is bound, possibly null.
    // Later calls swap in the current playlist and, when bound, the cache store. The scroll
    // position saved by savePlaybackState is restored in both cases.
    if (theListView != null) {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this,
            playlist,
            audioCacheService, R.layout.podcast_list_row_podcast4254));
      } else {
        PlaylistAdapter playlistAdapter
            = (PlaylistAdapter) getListAdapter();
        if (playlistAdapter != null) {
          playlistAdapter.setPlaylist(playlist);
          if (audioCacheService != null) {
            playlistAdapter.setCacheStore(audioCacheService);
          }
        }
      }

      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        int listIndex = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        ListView list = getListView();
        list.setSelectionFromTop(listIndex, top);
      }

      // Track 0 is played only if the service is stopped, or is paused on a different playlist.
      // The flag is cleared only when both the playlist and the service exist, so a call made too
      // early leaves it set for onAudioServiceConnected to retry.
      if (autoPlayPending) {
        if (playlist != null && audioService != null) {
          boolean servicePlaying
              = playlist.isSamePlaylist(audioService.getPlaylist());

          if (audioService.isStopped()
              || (audioService.isPaused() && !servicePlaying)) {
            playTrack(0);
          }

          autoPlayPending = false;
        }
      }
    }
  }

  /**
   * Saves the first visible row and its pixel offset. For example, row 7 scrolled 20 px above the
   * top saves listIndex 7 and listTop -20, which setSelectionFromTop restores. With no rows
   * visible the offset is 0. The playlist's state name and current index are saved alongside.
   */
  private void savePlaybackState() {
    int listIndex = getListView().getFirstVisiblePosition();
    int newTop = 0;
    if (getListView().getChildAt(0) != null) {
      newTop = getListView().getChildAt(0).getTop();
    }
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefsEdit = prefs.edit();
      if (prefsEdit != null) {
        prefsEdit.putInt("listIndex", listIndex);
        prefsEdit.putInt("listTop", newTop);
        if (playlist != null) {
          prefsEdit.putString("playerState",
              playlist.getState()
                  .name());
          prefsEdit.putInt("currentTrack",
              playlist.getCurrentIndex());
        }
        prefsEdit.commit();
      }
    }
  }

  /**
   * serviceBinding is set before bindService so that repeated calls, from onStart and from the
   * cache receiver's autoplay, cannot bind twice before the connection callback arrives.
   */
  final void bindAudioService() {
    if (!serviceBound && !serviceBinding) {
      serviceBinding = true;
      Intent intent
          = new Intent(
          "com.mivorio.dev236075.app249955.audio.action.START", null,
          Podcast4254.this, AudioService.class);
      intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",
          2);
      bindService(intent, playServiceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * Hands svcPlaylist to the bound service while keeping the service's current track. When the
   * service's playlist does not match the activity's playlist field, the method returns unless
   * that playlist is the same playlist as svcPlaylist. In that case the current index is carried
   * over, and the service's playback state is copied before the hand-over. A service with no
   * playlist just receives svcPlaylist.
   */
  final void syncServicePlaylist(Playlist svcPlaylist) {
    if (audioService != null && svcPlaylist != null) {
      Playlist thisPlaylist = audioService.getPlaylist();

      // If the service has a playlist whose items differ from the new
      // playlist, do nothing.
      if (thisPlaylist != null) {
        Playlist.logState();
        if (!thisPlaylist.matches(playlist)) {
          if (!thisPlaylist.isSamePlaylist(svcPlaylist)) {
            return;
          }

          int index = thisPlaylist.getCurrentIndex();
          // The service's index is used when it still points at the service's current item.
          // Otherwise that item is looked up in svcPlaylist, first as an item and then by URI. For
          // example, if the service's current item now sits at 6, svcPlaylist's current index
          // becomes 6. If it is not found, the index stays invalid and is not set.
          if (index == -1
              || !AudioItem.isSameItem(thisPlaylist.getItem(index),
              audioService.getCurrentItem())) {
            AudioItem audioItem
                = audioService.getCurrentItem();
            if (audioItem != null) {
              index
                  = svcPlaylist.indexOf(audioItem);
              if (index == -1) {
                index
                    = svcPlaylist
                    .indexOf(audioItem.getUri());
              }
            } else {
              index = -1;
            }
          }

          if (svcPlaylist.isValidIndex(index)) {
            svcPlaylist.setCurrentIndex(index);
          }
        }

        svcPlaylist.setState(audioService.getPlaybackState());
      }
      audioService.setPlaylist(svcPlaylist);
      audioService.refresh();
    }
  }

  /**
   * Returns whether the downloaded file for the given URI exists.
   */
  boolean isDownloaded(String uri) {
    // True only when the cache service is bound, the URI is non-empty and the file at the cache's
    // path for it exists on disk.
    return audioCacheService != null && uri != null && uri.length() > 0
        && new File(audioCacheService.getPath(uri)).exists();
  }


  /**
   * Sets the playlist cursor, then sends PLAY with the index. It also sends SEEK_TO with the
   * cache's saved position when that position is 0 or more, so playback resumes where it stopped,
   * and a negative position leaves the extra out. The item is read through the list adapter, so
   * the adapter must already be set. Nothing is sent while the service is unbound, but the bind
   * below is still skipped in that case because it needs an item and a service.
   */
  final void playTrack(int trackIndex) {
    if (playlist != null) {
      playlist.setCurrentIndex(trackIndex);
    }

    AudioItem audioItem
        = (AudioItem) getListAdapter().getItem(trackIndex);
    if (audioItem != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.refresh();
      audioService.setActive(true);
      Intent intent
          = new Intent(audioService.getPlayAction(), null,
          Podcast4254.this, audioService
          .getClass());
      intent.putExtra(
          "com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
          trackIndex);
      if (audioCacheService != null) {
        int seekPos
            = audioCacheService
            .getPosition(audioItem.getUri());
        if (seekPos >= 0) {
          intent.putExtra(
              "com.mivorio.dev236075.app249955.extra.SEEK_TO",
              seekPos);
        }
      }
      startService(intent);

      // Forces setStatusText to look the title view up again.
      titleView = null;
      if (!serviceBound) {
        // Set the flag before service actually binds
        serviceBinding = true;
        bindService(intent, playServiceConnection, Context.BIND_AUTO_CREATE);
      }
    }
  }

  /**
   * If the service already holds a non-empty playlist that matches this one, the activity adopts
   * the service's object so both share one cursor and state. If the service's playlist is empty,
   * the activity pushes its own. A non-empty playlist that does not match is left alone. A pending
   * autoplay is retried now that the service exists, and the options menu is rebuilt for the "go
   * to current track" item.
   */
  public void onAudioServiceConnected(AudioService service) {
    audioService = service;
    serviceBound = true;
    serviceBinding = false;
    if (playlist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null && servicePlaylist.size() != 0) {
        if (playlist.matches(servicePlaylist)) {
          playlist = servicePlaylist;
          audioService.refresh();
          audioService.setShuffleMode(getShuffleMode());
          PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
      } else {
        audioService.setPlaylist(playlist);
        audioService.refresh();
        audioService.setShuffleMode(getShuffleMode());
      }
      startCacheRefresh();
      if (autoPlayPending) {
        updateListAdapter(getListView());
      }
    }
    invalidateOptionsMenu();
  }

  /**
   * Only the flags are reset. audioService keeps its reference until onDestroy.
   */
  public void onAudioServiceDisconnected() {
    serviceBound = false;
    serviceBinding = false;
  }

  /**
   * Switches the cache to this activity's file, whose LOADED broadcast starts another sync in the
   * cache receiver. It then attaches the cache to the adapter so rows show download state, and
   * starts a sync task.
   */
  public void onAudioCacheConnected(AudioCacheService service) {
    audioCacheService = service;
    audioCacheBound = true;
    audioCacheBinding = false;
    audioCacheService.switchCache("Podcast4254_cache.dat");
    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
      audioService.refresh();
    }
    PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
    if (adapter != null) {
      adapter.setCacheStore(audioCacheService);
    }
    startCacheRefresh();
  }

  /**
   * The running sync and the adapter's cache store are dropped, because both depend on the bound
   * service.
   */
  public void onAudioCacheDisconnected() {
    audioCacheBound = false;
    audioCacheBinding = false;
    if (fetchTask != null) {
      fetchTask.cancel(true);
      fetchTask = null;
    }
    PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
    if (adapter != null) {
      adapter.setCacheStore((CacheStore) null);
    }
  }

  void startCacheRefresh() {
    // Kept in fetchTask so onStop can cancel it.
    fetchTask = new CacheSyncTask2(this);
    // Called from both connection callbacks, each time replacing the task held in fetchTask.
    fetchTask.execute();
  }

  /**
   * Called when a track-info fetch finishes. removeDialog discards the progress dialog, so the
   * next request builds a fresh one. The results are stored in the fields that onPrepareDialog
   * reads and that onSaveInstanceState keeps. The scroll offset starts at 0 for the new text.
   */
  public void showTrackInfo(String title, String artist, String album, String year, String shoutcast, String description) {
    removeDialog(DIALOG_PROGRESS);
    infoTask = null;
    trackInfoItem = null;
    trackInfoTitle = title;
    trackInfoArtist = artist;
    trackInfoAlbum = album;
    trackInfoYear = year;
    trackInfoShoutcast = shoutcast;
    trackInfoDescription = description;
    trackInfoScrollY = 0;
    showingTrackInfo = true;
    showDialog(DIALOG_TRACK_INFO);
  }

  /**
   * Stops any running fetch, forgets the item and discards the progress dialog. No info dialog is
   * shown.
   */
  public void cancelTrackInfo() {
    if (infoTask != null) {
      infoTask.cancel(true);
      infoTask = null;
    }
    trackInfoItem = null;
    removeDialog(DIALOG_PROGRESS);
  }

  public int getTrackInfoScrollY() {
    return trackInfoScrollY;
  }

  public void setShowingTrackInfo(boolean showing) {
    showingTrackInfo = showing;
  }
}
