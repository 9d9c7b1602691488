/*
 * Shows a podcast's episodes as a list and ties that list to two bound services, one for audio
 * playback and one for the audio cache. On creation the playlist is either built directly from
 * resource arrays or, when it is expandable, loaded or expanded by Podcast4249_PlaylistManager,
 * whose answers arrive through receivers. onStart binds both services and registers four
 * receivers. onStop saves the playlist, cancels the cache load, unbinds and unregisters, so
 * service-driven updates happen only between those two calls. The menus download, stream, play,
 * pause, rewind, delete or share items, and a track-info dialog loads metadata in the background
 * and survives recreation through the saved state.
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

public class Podcast4249 extends SherlockListActivity implements View.OnClickListener, TrackInfoOwner, CachedPlaylistScreen, TrackInfoScreen {
  /**
   * Static switch that lets onCreateContextMenu offer the download entries for remote items that
   * are not cached.
   */
  private static boolean downloadOptionsEnabled = true;
  /**
   * This shared preferences file holds REPEAT_MODE. The list scroll position and playback index go
   * instead to the activity's own getPreferences file.
   */
  static final String PREFS_NAME =
    "com.mivorio.dev236075.app249955.SoundBoardActivity";
  /**
   * 1000 * 60 * 60 * 24 = 86,400,000 ms. It is the max age passed to loadPlaylist in the usual
   * case.
   */
  private static final long ONE_DAY_IN_MILLISECS = 1000L * 60 * 60 * 24;
  private static final String PLAYER_STATE = "playerState";
  private static final String CURRENT_TRACK = "currentTrack";
  private static final String REPEAT_MODE = "REPEAT_MODE";
  /**
   * The context-menu constants are used as menu group ids, while each entry's item id holds the
   * row position; onContextItemSelected switches on the group.
   */
  private static final int CONTEXT_MENU_SHARE = 4;
  /**
   * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
   */
  private static final int DIALOG_ABOUT = 0;
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_GETTING_TRACK_INFO = 3;
  private static final int CONTEXT_MENU_SET_RINGTONE = 1;
  private static final int CONTEXT_MENU_SET_NOTIFICATION = 2;
  private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
  private static final int CONTEXT_MENU_DOWNLOAD = 12;
  private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
  private static final int CONTEXT_MENU_STREAM = 14;
  private static final int CONTEXT_MENU_PLAY = 15;
  private static final int CONTEXT_MENU_PAUSE_PLAY = 16;
  private static final int CONTEXT_MENU_STOP_PLAY = 17;
  private static final int CONTEXT_MENU_REWIND_PLAY = 18;
  private static final int CONTEXT_MENU_DELETE = 19;
  private static final int CONTEXT_MENU_SHOW_TRACK_INFO = 6;
  private static final int CONTEXT_MENU_SET_ALARM = 3;
  /**
   * The extra key under which the episode screen receives the playlist index.
   */
  private static final String TRACK_INDEX = "TRACK_INDEX";
  private static ThemeHelper themeHelper = new ThemeHelper();
  private PlayMode playerType = PlayMode.STREAM;
  /**
   * Stays -1 until onCreate reads the theme index, and is then passed to the UiHelper theme and
   * title calls.
   */
  int themeId = -1;
  private View trackInfoView;
  private ImageView backgroundImage;
  Playlist playlist;
  CacheLoadTask cacheLoadTask;
  private Toast statusToast = null;
  private MenuItem refreshMenuItem;
  /**
   * Set when refresh progress was requested before the refresh menu item existed.
   * onCreateOptionsMenu shows the spinner once the item is created, and the flag is saved across
   * recreation.
   */
  private boolean progressActive;
  /**
   * Decides whether the refresh item stays in the options menu; it is true for expandable
   * playlists.
   */
  private boolean needRefreshAction;
  private TextView trackTitleView;
  /**
   * The running track-info task. cancelTrackInfo and onDestroy cancel it, and showTrackInfo clears
   * it.
   */
  Cancelable currentLoadTask;
  /**
   * The item whose info is being fetched. While it is non-null it is saved in the bundle, and
   * onCreate then treats the fetch as in progress.
   */
  AudioItem trackInfoItem;
  TextView timeCurrentView;
  private String statusText;
  private Podcast4249$AudioCacheServiceReceiver audioCacheReceiver;
  private Podcast4249$AudioServiceReceiver audioServiceReceiver;
  private Podcast4249$SetRingtoneReceiver setRingtoneReceiver;
  private Podcast4249$PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * ringtoneEnabled, notificationEnabled and alarmEnabled gate the matching context-menu groups,
   * shareEnabled gates the per-row share entry, and shareMenuEnabled decides whether the options
   * menu keeps its share action.
   */
  private boolean ringtoneEnabled = false, notificationEnabled = false,
  alarmEnabled = false, shareEnabled = true, shareMenuEnabled = false;
  /**
   * True when the playlist's track resources can be expanded by the manager. It chooses between
   * load and build in onCreate and gates onRestart and the save in onStop.
   */
  private boolean playlistExpandable;
  boolean showingTrackInfo;
  String trackInfoShoutcast;
  String trackInfoTitle;
  String trackInfoArtist;
  String trackInfoAlbum;
  String trackInfoYear;
  String trackInfoDescription;
  int trackInfoScrollY;
  private boolean retainingConfig;
  /**
   * List scroll state read back in onRestoreInstanceState and applied once in onResume.
   */
  private Parcelable listState;
  /**
   * Added to a list position to get a playlist index. It is private and never assigned, so it
   * stays 0 and indices equal positions.
   */
  private int positionOffset;
  boolean debugMode = false;
  /**
   * Created with the activity, so it posts to the thread that created it; NoItemRunnable is posted
   * through it.
   */
  private final Handler handler = new Handler();
  /**
   * When true, the next refreshList may start track 0 and then clears it. onCreate sets it to
   * false.
   */
  boolean resumePending;
  boolean serviceBound = false;
  /**
   * Stops a second bindService call while a bind is pending. onStop clears it together with
   * serviceBound so the next start can bind again.
   */
  private boolean bindRequested = false;
  private int displayRotation = -1;
  boolean audioCacheBound;
  /**
   * Marks a cache bind in progress so onStart does not bind twice. onStop resets it together with
   * audioCacheBound.
   */
  private boolean audioCacheBinding;
  AudioService audioService;
  AudioCacheService audioCacheService;
  // Listener for when the service is bound so the client can
  // cast and communicate with it.
  private ServiceConnection audioCacheConnection =
    new PodcastCacheServiceConnection(this);
  private ServiceConnection audioServiceConnection =
    new PodcastPlaybackServiceConnection(this);
  CacheStore adapterCallback;
  private RepeatingTask positionTracker =
    new RepeatingTask(new PodcastIndicatorBlinkRunnable(this));
  SeekBar seekBar;
  Runnable positionUpdater =
    new PodcastProgressRunnable(this);



  //======================================
  // Private methods

  private String describeTrack(AudioItem item) {
    // Builds "title (album, artist, date) uri" from whichever parts are non-empty, then wraps it
    // in the listening_to string. Example: title T, artist A, no album and date D give "T (A,
    // formatted D) uri". Without a title only the URI is used, and a null item leaves the
    // description empty.
    String description = "";
    if (item != null) {
      String title = item.getTitle();
      if (title != null && title.length() > 0) {
        String album = item.getAlbum();
        String artist = item.getArtist();
        String year = item.getDate();
        boolean realAlbum = (album != null && album.length() > 0);
        boolean realArtist = (artist != null && artist.length() > 0);
        boolean realYear = (year != null && year.length() > 0);
        description = title;
        if (realAlbum || realArtist || realYear) {
          description = title + " (";
          if (realAlbum) {
            description = description + album;
            if (realArtist) {
              description = description + ", " + artist;
            }
            if (realYear) {
              // The date string goes through DateParser and is shown as an abbreviated date in the
              // device's format.
              long yearMillis = DateParser.parse(year).getTime();
              description = description + ", " + DateUtils.formatDateTime(this, yearMillis, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
            }
          } else if (realArtist) {
            description = description + artist;
            if (realYear) {
              long yearMillis = DateParser.parse(year).getTime();
              description = description + ", " + DateUtils.formatDateTime(this, yearMillis, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
            }
          } else if (realYear) {
            long yearMillis = DateParser.parse(year).getTime();
            description = description + DateUtils.formatDateTime(this, yearMillis, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
          }
          description = description + ")";
        }
        // The description starts with a non-empty title, so this always adds the space before the
        // URI.
        if (description.length() > 0) {
          description = description + " ";
        }
        description = description + item.getUri();
      } else {
        String uri = item.getUri();
        if (uri != null && uri.length() > 0) {
          description = item.getUri();
        }
      }
    }
    String statusText = getString(R.string.listening_to, description);
    return statusText;
  }

  private void setRingtone(int itemIndex, int ringtoneType) {
    // The checks run in this order: storage mounted, playlist present, valid index, not a live
    // stream, and not a ringtone on a device without a phone radio. Each failure shows its own
    // toast. Success hands the item, the playlist folder and the type to SetRingtoneService.
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      if (playlist != null) {
        AudioItem audioItem = null;
        if (playlist.isValidIndex(itemIndex)) {
          audioItem = playlist.getItem(itemIndex);
        }
        if (audioItem != null) {
          if (audioItem.getType().isLiveStream()) {
            String toastText =
              getString(R.string.unable_to_set_live_stream,
                        getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
          } else {
            // check to see if the device is in wifi-only mode
            TelephonyManager manager =
              (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager counts as a phone. Only PHONE_TYPE_NONE marks a device
            // without telephony, and that blocks only TYPE_RINGTONE, not notification or alarm
            // sounds.
            boolean isPhone = !(manager != null &&
              manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
            if (!isPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
              Toast.makeText(this,
                             R.string.unable_to_set_ringtone_on_wifi,
                             Toast.LENGTH_LONG).show();
            } else {
              Intent intent =
                new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", audioItem);
              intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER",
                              playlist.getFolder());
              intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE",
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
        Toast.makeText(this, R.string.error_no_playlist,
                       Toast.LENGTH_LONG).show();
      }
    } else {
      String toastText =
        getString(R.string.unable_to_set_no_external_storage,
                  getRingtoneTypeName(ringtoneType));
      Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
    }

  }

  private void loadPlaylist(long maxAge) {
    // Asks the playlist manager to load the saved JSON playlist. The answer comes back as
    // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. The max age is passed through: onCreate uses 0 while
    // track info is shown or being fetched, and one day otherwise.
    Intent intent =
      new Intent("com.mivorio.dev236075.app249955.Podcast4249.PlaylistManager.action.LOAD",
                 null, this, Podcast4249_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME",
                    "Podcast4249_playlist.json");
    intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    maxAge);
    startService(intent);
  }

  void refreshList(ListView listView) {
    // The PlaylistAdapter is created on the first call. Later calls swap in the current playlist
    // and, when bound, the cache service. Either way the scroll position saved by saveListState is
    // restored afterwards.
    if (listView != null) {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this,
                                           playlist, audioCacheService,
                                           R.layout.podcast_list_row_podcast4249));
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
          if (audioCacheService != null) {
            adapter.setCacheStore(audioCacheService);
          }
        }
      }
      SharedPreferences settings = getPreferences(MODE_PRIVATE);
      if (settings != null) {
        int listIndex = settings.getInt("listIndex", 0);
        int listTop = settings.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }
      // A pending resume starts track 0 only when the service is stopped, or paused on another
      // playlist. The flag is cleared either way, so this happens at most once.
      if (resumePending && playlist != null && audioService != null) {
        boolean isCurrentPlaylistPlaying =
          playlist.matches(audioService.getPlaylist());
        if (audioService.isStopped() ||
            (audioService.isPaused() && !isCurrentPlaylistPlaying)) {
          playTrack(0);
        }
        resumePending = false;
      }
    }
  }


  /**
   * Sends the mode to the service and the playlist and stores it under REPEAT_MODE, where the
   * repeat indicator in onClick reads it to pick the next mode. A non-empty statusText is shown in
   * one Toast instance that is reused, with its text replaced on each call.
   */
  private void setRepeatMode(RepeatMode mode, String statusText) {
    // update the audio service
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    // update the playlist
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }
    SharedPreferences settings =
      getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        // store this preference in shared preferences file
        editor.putString(REPEAT_MODE, mode.name());
        editor.commit();
      }
    }
    if (statusText != null && statusText.length() > 0) {
      if (statusText != null && statusText.length() > 0) {
        if (statusToast == null) {
          statusToast = Toast.makeText(this, "",
                                       Toast.LENGTH_SHORT);
        }
        if (statusToast != null) {
          statusToast.setText(statusText);
          statusToast.show();
        }
      }
    }
  }

  void setTrackTitle(String text) {
    // The stored text is saved in onSaveInstanceState. The title view is looked up again whenever
    // it has been cleared, which playTrack and onStop do.
    statusText = text;
    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  boolean cachedFileExists(String uri) {
    // True only when the cache service is bound, the URI is non-empty and the cache path for it
    // exists on disk.
    return audioCacheService != null && uri != null && uri.length() > 0 &&
      new File(audioCacheService.getPath(uri)).exists();
  }

  /**
   * Marks the index as current, hands the playlist to the service and sends its play action with
   * the index. If the cache holds a position for the URI, the intent also carries it as SEEK_TO.
   * If the service is not yet bound, it binds with the same intent. While audioService is null
   * nothing is sent, though the index is still marked.
   */
  final void playTrack(int itemIndex) {
    if (playlist != null) {
      playlist.setCurrentIndex(itemIndex);
    }
    // The item is read from the adapter, so refreshList must already have set one.
    AudioItem audioItem = (AudioItem)getListAdapter().getItem(itemIndex);
    if (audioItem != null && audioService != null) {
      // Hand our playlist over to the audio service
      audioService.setPlaylist(playlist);
      audioService.refresh();
      audioService.setActive(true);
      Intent intent = new Intent(audioService.getPlayAction(), null,
                                 this, audioService.getClass());
      intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
                      itemIndex);
      if (audioCacheService != null) {
        int startPosition = audioCacheService.getPosition(audioItem.getUri());
        // A negative stored position adds no SEEK_TO extra. After a rewind the position is 0,
        // which is sent.
        if (startPosition >= 0) {
          intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO",
                          startPosition);
        }
      }
      startService(intent);
      // Clearing the cached view makes setTrackTitle look the title view up again.
      trackTitleView = null;
      if (!serviceBound) {
        bindRequested = true;
        bindService(intent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
      }

    }
  }

  // Hands a freshly loaded playlist to the audio service, keeping the
  // service's current track selected when it plays this playlist.
  final void attachPlaylistToService(Playlist newPlaylist) {
    if (audioService != null && newPlaylist != null) {
      Playlist audioServicePlaylist = audioService.getPlaylist();
      if (audioServicePlaylist != null) {
        Playlist.logState();
        // If the service holds a different playlist object that still matches newPlaylist, its
        // current track carries over. The service's index is kept if it still points at the
        // service's current item. Otherwise that item is searched by identity and then by URI.
        if (!audioServicePlaylist.isSamePlaylist(playlist)) {
          if (!audioServicePlaylist.matches(newPlaylist)) {
            // A service busy with an unrelated playlist is left untouched.
            return;
          }
          int index = audioServicePlaylist.getCurrentIndex();
          if (index == -1 ||
              !AudioItem.isSameItem(audioServicePlaylist.getItem(index),
                                    audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1) {
                index = newPlaylist.indexOf(currentItem.getUri());
              }
            } else {
              index = -1;
            }
          }
          // An index of -1 leaves newPlaylist's current index as it was.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // Whenever the service already has a playlist, the shuffle mode follows the service rather
        // than the new playlist.
        newPlaylist.setShuffleMode(audioService.getShuffleMode());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refresh();
    }
  }

  private String getRingtoneTypeName(int ringtoneType) {
    String typeName = "";
    switch(ringtoneType) {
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
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return typeName;
  }

  final void expandPlaylist() {
    // Builds a playlist with the shared name and settings but without tracks, unlike onCreate's
    // non-expandable path. It publishes that playlist as the manager's current one and asks the
    // manager to fill it from the four resource arrays and save it afterwards. Progress stays
    // visible until the receiver sees PLAYLIST_EXPANDED or ERROR_EXPANDING. If the builder returns
    // null, a toast appears and the list is redrawn from the existing playlist.
    Intent intent =
      new Intent("com.mivorio.dev236075.app249955.Podcast4249.PlaylistManager.action.EXPAND",
                 null, getApplicationContext(),
                 Podcast4249_PlaylistManager.class);
    PlaylistBuilder builder = new PlaylistBuilder(this);
    String fullPath =
      "Podcast4249/podcast_playlist_249955_236075_4249";
    Playlist newPlaylist =
      builder
        .setName(fullPath)
        .setExpandMode(ExpandMode.MANUAL)
        .setShuffleMode(getPlayOrder())
        .setRepeatMode(RepeatMode.OFF)
        .setDetailActivity("com.mivorio.dev236075.app249955.Podcast4249_Episode")
        .build();
    if (newPlaylist != null) {
      Podcast4249_PlaylistManager.setCurrentPlaylist(newPlaylist);
      intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID",
                      R.array.Podcast4249_track_files);
      intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID",
                      R.array.Podcast4249_track_titles);
      intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                      R.array.Podcast4249_track_descriptions);
      intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                      R.array.Podcast4249_track_types);
      intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME",
                      "Podcast4249_playlist.json");
      intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist,
                     Toast.LENGTH_LONG).show();
      refreshList(getListView());
    }
  }

  /**
   * Returns the play order applied to every playlist this activity builds or loads: the
   * playlist's, else the bound service's, else SEQUENTIAL.
   */
  final ShuffleMode getPlayOrder() {
    ShuffleMode playOrder = null;
    if (playOrder == null) {
      if (playlist != null) {
        playOrder = playlist.getShuffleMode();
      } else if (audioService != null) {
        playOrder = audioService.getShuffleMode();
      } else {
        playOrder = ShuffleMode.SEQUENTIAL;
      }
    }
    return playOrder;
  }

  private void saveListState() {
    // Stores the first visible row and its pixel offset for refreshList to restore. Example: row 7
    // scrolled 40 px above the top gives listIndex 7 and listTop -40. It also stores the
    // playlist's playback state and current index.
    int index = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    int top = (view == null) ? 0 : view.getTop();
    SharedPreferences settings = getPreferences(MODE_PRIVATE);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);
        if (playlist != null) {
          PlaybackState state = playlist.getState();
          editor.putString(PLAYER_STATE, state.name());
          int savedIndex = playlist.getCurrentIndex();
          editor.putInt(CURRENT_TRACK, savedIndex);
        }
        editor.commit();
      }
    }
  }


  final boolean isCurrentPlaylistPlaying() {
    // Checks only that the service is bound and its playlist matches this one, not whether audio
    // is running. A true result guarantees audioService is non-null.
    boolean isCurrentPlaylistPlaying =
      (audioService != null &&
       playlist != null &&
       playlist.matches(audioService.getPlaylist()));
    return isCurrentPlaylistPlaying;
  }

  private Intent createShareIntent() {
    // Uses the active service's now-playing text, unless it is the no_track placeholder, followed
    // by the current item's URI. Otherwise it describes the playlist's current item. If the text
    // is still empty, it falls back to the activity title. The result is a plain-text ACTION_SEND
    // intent.
    String statusText = "";
    if (audioService != null && audioService.isActive()) {
      String itemText = audioService.getNowPlayingText();
      if (itemText != null && itemText.length() > 0 &&
          !itemText.equals(getString(R.string.no_track))) {
        statusText = getString(R.string.listening_to, itemText);
      }
      AudioItem currentTrack = audioService.getCurrentItem();
      if (currentTrack != null) {
        if (statusText.length() > 0) {
          statusText = statusText + " ";
        }
        statusText = statusText + currentTrack.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() !=-1) {
      AudioItem audioItem = playlist.getCurrentItem();
      statusText = describeTrack(audioItem);
    }
    if (statusText.length() == 0) {
      statusText = getString(R.string.listening_to,
                             UiHelper.getActivityTitle(this, themeId));
    }
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, statusText);
    return shareIntent;

  }


  private void showRefreshProgress() {
    // If the refresh item exists, its spinner shows at once. If not, progressActive records the
    // request so onCreateOptionsMenu can show the spinner later.
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(
        R.layout.actionbar_indeterminate_progress);
      // force progress active to be false
      progressActive = false;
    } else {
      progressActive = true;
    }
  }

  final void hideRefreshProgress() {
    // Removes the spinner if the item exists and drops any pending request, so a later menu
    // rebuild shows no progress.
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    progressActive = false;
  }

  final void savePlaylist() {
    // Sends SAVE for the same JSON file name that loadPlaylist and expandPlaylist use, so a later
    // load reads what is written here.
    Intent intent =
      new Intent("com.mivorio.dev236075.app249955.Podcast4249.PlaylistManager.action.SAVE",
                 null, this, Podcast4249_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME",
                    "Podcast4249_playlist.json");
    // Set the current playlist to be saved
    Podcast4249_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  final void bindAudioService() {
    // Called from onStart and from the autoplay path of the cache receiver. The flags make
    // repeated calls harmless until onStop resets them.
    if (!serviceBound && !bindRequested) {
      // There is a time delay while binding happens and this code
      // can end up running twice, so we set a flag to prevent this.
      bindRequested = true;
      Intent intent =
        new Intent("com.mivorio.dev236075.app249955.audio.action.START",
                   null,
                   this,
                   AudioService.class);
      intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  //======================================
  // Overriding methods

  @Override
  protected void onActivityResult(int requestCode,
                                  int resultCode,
                                  Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    ActivityHooks.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Sets up the layout and theme and restores the track-info and progress state from the bundle.
    // It then chooses how to get the playlist. If the manager is idle, an expandable playlist is
    // loaded and arrives later by broadcast, while a fixed one is built from resources and shown
    // at once. If the manager is busy, only the refresh flags are set, with progress shown while
    // it is expanding.
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);
    if (themeId == -1) {
      themeId = UiHelper.getThemeIndex(this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      UiHelper.setupActionBar(actionBar,
                              false,
                              themeHelper.lookup(this, "gallery"));
      UiHelper.applyTheme(this, actionBar, themeId);
    }
    ListView listView = getListView();
    registerForContextMenu(listView);
    View backgroundFrosting = findViewById(R.id.background_frosting);
    if (backgroundFrosting != null) {
      backgroundFrosting.setBackgroundColor(0x7F333333);
    }

    // True when a track-info fetch was running at recreation. Together with showingTrackInfo it
    // forces a max age of 0 below.
    boolean isGettingTrackInfo = false;
    if (savedInstanceState != null) {
      showingTrackInfo =
        savedInstanceState.getBoolean("ShowingTrackInfo");
      trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
      isGettingTrackInfo = (trackInfoItem != null);
      // Retrieve the track info.
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      // Restores a progress request made before the refresh item existed.
      progressActive =
        savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction =
        savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable =
        savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    resumePending = false;
    if (!Podcast4249_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable =
        Playlist.isExpandable(this,
                              R.array.Podcast4249_track_types,
                              R.array.Podcast4249_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // Load the playlist. If we are showing track info,
        // or getting track info, give a max age of 0.
        long maxAge = (showingTrackInfo || isGettingTrackInfo) ?
          0L : ONE_DAY_IN_MILLISECS;
        loadPlaylist(maxAge);
      } else {
        PlaylistBuilder builder = new PlaylistBuilder(this);
        String fullPath =
          "Podcast4249/podcast_playlist_249955_236075_4249";
        playlist =
          builder
            .setName(fullPath)
            .setTracks(this, R.array.Podcast4249_track_files,
                          R.array.Podcast4249_track_titles,
                          R.array.Podcast4249_track_descriptions,
                          R.array.Podcast4249_track_types)
            .setExpandMode(ExpandMode.MANUAL)
            .setShuffleMode(getPlayOrder())
            .setRepeatMode(RepeatMode.OFF)
            .setDetailActivity("com.mivorio.dev236075.app249955.Podcast4249_Episode")
            .build();
        refreshList(listView);
      }
    } else {
      // After recreation these flags were already restored from the bundle, so they are only
      // computed on a first creation.
      if (savedInstanceState == null) {
        playlistExpandable =
          Playlist.isExpandable(this,
                                R.array.Podcast4249_track_types,
                                R.array.Podcast4249_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Podcast4249_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LinearLayout linearLayout =
      (LinearLayout)findViewById(R.id.contentLayout);
    ActivityHooks.setupLayout(this, linearLayout);
    ActivityUtils.init(this);
    // Remember the display rotation
    WindowManager windowManager =
      (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu,
                                  View view,
                                  ContextMenu.ContextMenuInfo menuInfo) {
    // Builds the row's menu from the cache and playback state. Each entry's item id is the list
    // position, which onContextItemSelected turns back into a playlist index. Remote, non-live
    // items not yet cached get download, cancel and stream entries; other items get play and
    // delete. Pause, stop and rewind depend on whether the row is the service's current track.
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int index = info.position + positionOffset;
    if (playlist != null  && playlist.isValidIndex(index)) {
      AudioItem audioItem = playlist.getItem(index);
      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.getTitle());
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // Without a bound cache service, only the share entry can be added.
      if (audioCacheService != null) {
        if (audioItem != null && audioItem.isRemote() &&
            !audioItem.isLiveStream() &&
            !audioCacheService.isCached(audioItem.getUri())) {
          if (downloadOptionsEnabled) {
            String audioCacheKey = audioItem.getUri();
            boolean isDownloadable = false;
            if (audioCacheService != null) {
              CacheState cacheState =
                audioCacheService.getStatus(audioCacheKey);
              // A STREAMING item passes this test but gets only the plain download entry, because
              // download-and-play is left out for it below.
              isDownloadable =
                (cacheState != CacheState.QUEUED &&
                 cacheState != CacheState.DOWNLOADING &&
                 cacheState != CacheState.DOWNLOADED &&
                 cacheState != CacheState.PLAYING);
            }
            if (isDownloadable) {
              if (audioCacheService.getStatus(audioItem.getUri()) !=
                CacheState.STREAMING) {
                menu.add(CONTEXT_MENU_DOWNLOAD_AND_PLAY,
                         info.position, 0,
                         R.string.audio_context_menu_download_and_play);
              }
              menu.add(CONTEXT_MENU_DOWNLOAD,
                       info.position, 0,
                       R.string.audio_context_menu_download);
            }
          }
          boolean isDownloading = false;
          if (audioCacheService != null) {
            String audioCacheKey = audioItem.getUri();
            CacheState cacheState =
              audioCacheService.getStatus(audioCacheKey);
            if (cacheState == CacheState.DOWNLOADING) {
              isDownloading = true;
            }
          }
          if (isDownloading) {
            menu.add(CONTEXT_MENU_CANCEL_DOWNLOAD,
                     info.position, 0,
                     R.string.audio_context_menu_cancel_download);
          }
          boolean isStreamable = false;
          if (audioCacheService != null) {
            String audioCacheKey = audioItem.getUri();
            CacheState cacheState =
              audioCacheService.getStatus(audioCacheKey);
            // Streaming is offered unless the item is already streaming, downloading, downloaded
            // or playing, so a QUEUED item can still be streamed.
            isStreamable =
              (cacheState != CacheState.STREAMING &&
               cacheState != CacheState.DOWNLOADING &&
               cacheState != CacheState.DOWNLOADED &&
               cacheState != CacheState.PLAYING);
          }
          if (isStreamable) {
            menu.add(CONTEXT_MENU_STREAM,
                     info.position, 0,
                     R.string.audio_context_menu_stream);
          }
          // When this is true, isCurrentPlaylistPlaying has already proved audioService non-null,
          // which the pause and stop checks below rely on.
          boolean isCurrentPlaylist = isCurrentPlaylistPlaying() &&
            playlist.isCurrentIndex(index);
          if (isCurrentPlaylist && audioService.isPlaying()) {
            menu.add(CONTEXT_MENU_PAUSE_PLAY,
                     info.position, 0,
                     R.string.audio_context_menu_pause);
          }
          if (isCurrentPlaylist && (audioService.isPlaying() ||
                                    audioService.isPaused())) {
            menu.add(CONTEXT_MENU_STOP_PLAY,
                     info.position, 0,
                     R.string.audio_context_menu_stop);
            if (audioService != null) {
              if (audioService.getPosition() > 0) {
                menu.add(CONTEXT_MENU_REWIND_PLAY,
                         info.position, 0,
                         R.string.audio_context_menu_rewind);
              }
            }
          } else {
            if (audioCacheService.getPosition(audioItem.getUri()) > 0) {
              menu.add(CONTEXT_MENU_REWIND_PLAY,
                       info.position, 0,
                       R.string.audio_context_menu_rewind);
            }
          }
        } else {
          // This branch covers local, live and cached items. It reads the playlist's own playback
          // state instead of asking the service.
          boolean isCurrentPlaylist = isCurrentPlaylistPlaying() &&
            playlist.isCurrentIndex(index);
          PlaybackState state = playlist.getState();
          // Play is hidden only while this row is the current track and the playlist is playing.
          if (!isCurrentPlaylist || state != PlaybackState.Playing) {
            menu.add(CONTEXT_MENU_PLAY,
                     info.position, 0,
                     R.string.audio_context_menu_play);
          }
          if (isCurrentPlaylist) {
            if (state == PlaybackState.Playing ||
                state == PlaybackState.Preparing) {
              menu.add(CONTEXT_MENU_PAUSE_PLAY,
                       info.position, 0,
                       R.string.audio_context_menu_pause);
            }
            if (state != PlaybackState.Stopped) {
              menu.add(CONTEXT_MENU_STOP_PLAY,
                       info.position, 0,
                       R.string.audio_context_menu_stop);
            }
            if (audioService != null) {
              if (audioService.getPosition() > 0) {
                menu.add(CONTEXT_MENU_REWIND_PLAY,
                         info.position, 0,
                         R.string.audio_context_menu_rewind);
              }
            }
          } else {
            if (audioCacheService.getPosition(audioItem.getUri()) > 0) {
              menu.add(CONTEXT_MENU_REWIND_PLAY,
                       info.position, 0,
                       R.string.audio_context_menu_rewind);
            }
          }
          if (audioItem != null && audioCacheService.isCached(audioItem.getUri())) {
            menu.add(CONTEXT_MENU_DELETE,
                     info.position, 0,
                     R.string.audio_context_menu_delete);
          }
        }
      }
      if (shareEnabled) {
        menu.add(CONTEXT_MENU_SHARE, info.position, 0,
                 R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    AlertDialog.Builder builder = null;
    Dialog dialog = null;
    switch (id) {
      case DIALOG_ABOUT:
        dialog = AboutDialog.createAboutDialog(this);
        break;
      case DIALOG_GETTING_TRACK_INFO:
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(
          new TrackInfoProgressCancelListener(this));
        break;
      case DIALOG_TRACK_INFO:
        LayoutInflater inflater = LayoutInflater.from(this);
        trackInfoView =
          inflater.inflate(R.layout.audio_track_info, null);
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.track_info_dialog_title).
          setView(trackInfoView).
          setPositiveButton(android.R.string.ok,
                            new TrackInfoOkListener(this)).
          setOnCancelListener(
            new TrackInfoCancelListener(this));
        dialog = builder.create();
        break;
      default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

    if (shareMenuEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider shareActionProvider =
          (ShareActionProvider)shareItem.getActionProvider();
        if (shareActionProvider != null) {
          shareActionProvider.setShareHistoryFileName(
            "share_history.xml");
          shareActionProvider.setShareIntent(createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    UiHelper.addCommonMenuItems(menuInflater, menu, true);
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressActive) {
        showRefreshProgress();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }


  @Override
  protected void onDestroy() {
    // Cancels a running track-info task and drops the references to the service, the info item and
    // the background image's drawables.
    ActivityHooks.onDestroy(this);
    super.onDestroy();
    AudioService service = audioService;
    if (currentLoadTask != null) {
      currentLoadTask.cancel(true);
      currentLoadTask = null;
    }
    trackInfoItem = null;
    audioService = null;
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  @Override
  protected void onListItemClick(ListView l,
                                 View v, int position, long id) {
    // The episode screen gets only the index. The playlist goes through the manager's
    // current-playlist slot, and CLEAR_TOP removes activities above an existing episode screen in
    // the task.
    int index = position + positionOffset;
    if (index >= 0) {
      Intent intent =
        new Intent(this, Podcast4249_Episode.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra(TRACK_INDEX, index);
      Podcast4249_PlaylistManager.setCurrentPlaylist(playlist);
      ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
    }
    super.onListItemClick(l, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(
    com.actionbarsherlock.view.MenuItem item) {
    // Items not handled here go to UiHelper.handleMenuItem and then to the superclass.
    boolean handled = false;
    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          Intent intent =
            new Intent(audioService.getStopAction(), null, this,
                       audioService.getClass());
          startService(intent);
        }
        handled = true;
        break;
      case R.id.preferences:
        Intent intent = new Intent(this, PodcastPreferences.class);
        startActivity(intent);
        handled = true;
        break;
      case R.id.refresh:
        // The scroll position is saved first so refreshList can restore it when the expanded
        // playlist arrives.
        saveListState();
        expandPlaylist();
        handled = true;
        break;
      case R.id.share:
        startActivity(createShareIntent());
        handled = true;
        break;
      case R.id.shuffle_mode_on: {
        ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
        if (audioService != null) {
          audioService.setShuffleMode(shuffleMode);
        }
        if (playlist != null) {
          playlist.setShuffleMode(shuffleMode);
        }
        handled = true;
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
        handled = true;
        break;
      }
      // The repeat items are handled only while a playlist exists; otherwise they fall through to
      // UiHelper.
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      case R.id.goto_current_track:
        if (playlist != null && audioService != null) {
          boolean isCurrentPlaylistPlaying =
            playlist.matches(audioService.getPlaylist());
          int index = playlist.getCurrentIndex();
          // Example: a service on this playlist at index 4 opens the episode screen at 4. An index
          // of -1, or a service on another playlist, shows no_current_track instead.
          if (isCurrentPlaylistPlaying && index != -1) {
            Intent gotoIntent =
              new Intent(this, Podcast4249_Episode.class);
            gotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            gotoIntent.putExtra(TRACK_INDEX, index);
            Podcast4249_PlaylistManager.setCurrentPlaylist(playlist);
            startActivity(gotoIntent);
          } else {
            Toast.makeText(this, R.string.no_current_track,
                           Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(this, R.string.no_current_track,
                         Toast.LENGTH_LONG).show();
        }
        handled = true;
        break;
    }
    if (handled || UiHelper.handleMenuItem(this, item)) {
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }


  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == -1) {
      return super.onContextItemSelected(item);
    }
    // The item id holds the list position of the selected row
    int index = itemId + positionOffset;
    switch (item.getGroupId()) {
      case CONTEXT_MENU_SET_RINGTONE:
        if (ringtoneEnabled) {
          setRingtone(index, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case CONTEXT_MENU_SET_NOTIFICATION:
        if (notificationEnabled) {
          setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case CONTEXT_MENU_SET_ALARM:
        if (alarmEnabled) {
          setRingtone(index, RingtoneManager.TYPE_ALARM);
        }
        break;
      case CONTEXT_MENU_SHARE:
        if (shareEnabled) {
          Intent intent = null;
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
              String statusText = describeTrack(audioItem);
              if (statusText.length() == 0) {
                statusText = getString(R.string.listening_to,
                                       UiHelper.getActivityTitle(this, themeId));
              }
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, statusText);
            } else {
              Toast.makeText(this,
                             R.string.error_could_not_get_selected_item,
                             Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist,
                           Toast.LENGTH_LONG).show();
          }
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;
      case CONTEXT_MENU_SHOW_TRACK_INFO:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(index);
          if (audioItem != null) {
            audioItem.getType().isLiveStream();
            trackInfoItem = audioItem;
            showDialog(DIALOG_GETTING_TRACK_INFO);
          }
        }
        break;
      // Download-and-play and plain download differ only in the autoplay request: true here, false
      // below. With the cache unbound, the request goes out as a DOWNLOAD intent, and the
      // DOWNLOADED broadcast then drives autoplay in the cache receiver.
      case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(index);
          if (audioItem != null && audioItem.isRemote() &&
              !audioItem.getType().isLiveStream()) {
            if (audioCacheService != null) {
              audioCacheService.download(audioItem.getUri(), false, true);
            } else {
              Intent intent =
                new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
                           null, getApplicationContext(),
                           AudioCacheService.class);
              intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI",
                              audioItem.getUri());
              intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
              startService(intent);
            }
          }
        }
        break;
      case CONTEXT_MENU_DOWNLOAD:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(index);
          if (audioItem != null && audioItem.isRemote() &&
              !audioItem.getType().isLiveStream()) {
            if (audioCacheService != null) {
              audioCacheService.download(audioItem.getUri(), false, false);
            } else {
              Intent intent =
                new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
                           null, getApplicationContext(),
                           AudioCacheService.class);
              intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI",
                              audioItem.getUri());
              intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
              startService(intent);
            }
          }
        }
        break;
      case CONTEXT_MENU_CANCEL_DOWNLOAD:
        if (playlist != null && audioCacheService != null) {
          AudioItem audioItem = playlist.getItem(index);
          if (audioItem != null) {
            audioCacheService.cancelDownload(audioItem.getUri());
          }
        }
        break;
      // Stream and play both go through playTrack, which sends the service's play action.
      case CONTEXT_MENU_STREAM:
        playTrack(index);
        break;
      case CONTEXT_MENU_PLAY:
        playTrack(index);
        break;
      // Pause and stop act only on the row that is the current track of the service's playlist;
      // any other row does nothing.
      case CONTEXT_MENU_PAUSE_PLAY:
        // pause
        if (audioService != null) {
          boolean isCurrentPlaylist =
            (playlist != null &&
             playlist.matches(audioService.getPlaylist()) &&
             playlist.isCurrentIndex(index));
          if (isCurrentPlaylist) {
            audioService.refresh();
            audioService.setActive(true);
            Intent intent =
              new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(intent);
          }
        }
        break;
      case CONTEXT_MENU_STOP_PLAY:
        // stop
        if (audioService != null) {
          boolean isCurrentPlaylist =
            (playlist != null &&
             playlist.matches(audioService.getPlaylist()) &&
             playlist.isCurrentIndex(index));
          if (isCurrentPlaylist) {
            audioService.refresh();
            audioService.setActive(true);
            Intent intent =
              new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);
          }
        }
        break;
      case CONTEXT_MENU_REWIND_PLAY:
        // rewind to the start
        if (audioService != null) {
          if (playlist != null) {
            boolean isCurrentPlaylist =
              (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
            boolean rewound = false;
            if (isCurrentPlaylist) {
              audioService.refresh();
              audioService.setActive(true);
              audioService.seekTo(0);
              rewound = true;
            }
            if (audioCacheService != null) {
              // Store a seek point of 0 for the item
              audioCacheService.setPosition(playlist.getUri(index), 0);
              rewound = true;
            }
            if (rewound) {
              BaseAdapter adapter = (BaseAdapter)getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
        }
        break;
      case CONTEXT_MENU_DELETE:
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(index);
          if (audioItem != null) {
            if (audioCacheService != null) {
              audioCacheService.deleteItem(audioItem.getUri());
            } else {
              Intent intent =
                new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE",
                           null, getApplicationContext(),
                           AudioCacheService.class);
              intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI",
                              audioItem.getUri());
              startService(intent);
            }
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
    }
    return true;
  }

  @Override
  protected void onPause() {
    ActivityHooks.onPause(this);
    super.onPause();
    saveListState();
    retainingConfig = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    // Each time the track-info dialog is shown, it is filled from the trackInfo fields. The title
    // falls back to track_has_no_title, and each other section's heading, divider and text appear
    // only when its value is non-empty. For the getting-info dialog this starts the fetch:
    // StreamInfoTask for live streams, MetadataTask on an asset descriptor for assets, and
    // StreamLoadTask for everything else.
    super.onPrepareDialog(id, dialog);
    if (id == DIALOG_TRACK_INFO) {
      // Only restore state if this dialog is currently displayed,
      // and we have a view.
      if (showingTrackInfo && trackInfoView != null) {
        View view = trackInfoView.findViewById(R.id.title_text);
        if (view != null) {
          TextView textView = (TextView)view;
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            textView.setText(trackInfoTitle);
          } else {
            textView.setText(getString(R.string.track_has_no_title));
          }
        }
        view = trackInfoView.findViewById(R.id.artist_heading);
        View artistLineView = trackInfoView.findViewById(R.id.artist_line);
        View textView = trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (view != null) {
            view.setVisibility(View.VISIBLE);
          }
          if (artistLineView != null) {
            artistLineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            ((TextView)textView).setText(trackInfoArtist);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (view != null) {
            view.setVisibility(View.GONE);
          }
          if (artistLineView != null) {
            artistLineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
        view = trackInfoView.findViewById(R.id.album_heading);
        View albumLineView = trackInfoView.findViewById(R.id.album_line);
        textView = trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (view != null) {
            view.setVisibility(View.VISIBLE);
          }
          if (albumLineView != null) {
            albumLineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            ((TextView)textView).setText(trackInfoAlbum);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (view != null) {
            view.setVisibility(View.GONE);
          }
          if (albumLineView != null) {
            albumLineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
        view = trackInfoView.findViewById(R.id.year_heading);
        View yearLineView = trackInfoView.findViewById(R.id.year_line);
        textView = trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (view != null) {
            view.setVisibility(View.VISIBLE);
          }
          if (yearLineView != null) {
            yearLineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            ((TextView)textView).setText(trackInfoYear);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (view != null) {
            view.setVisibility(View.GONE);
          }
          if (yearLineView != null) {
            yearLineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
        view = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
        textView = trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null &&
            trackInfoShoutcast.length() > 0) {
          if (view != null) {
            view.setVisibility(View.VISIBLE);
          }
          if (shoutcastLineView != null) {
            shoutcastLineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            ((TextView)textView).setText(trackInfoShoutcast);
            textView.setVisibility(View.VISIBLE);
          }
        } else {
          if (view != null) {
            view.setVisibility(View.GONE);
          }
          if (shoutcastLineView != null) {
            shoutcastLineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
        view = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLineView =
          trackInfoView.findViewById(R.id.description_line);
        textView = trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null &&
            trackInfoDescription.length() > 0) {
          if (view != null) {
            view.setVisibility(View.VISIBLE);
          }
          if (descriptionLineView != null) {
            descriptionLineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            ((TextView)textView).setText(trackInfoDescription);
            textView.setVisibility(View.VISIBLE);
            // Posting defers the scroll until after the view is laid out, so the stored offset can
            // take effect.
            final ScrollView scrollView =
              (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              scrollView.post(
                new TrackInfoScrollRunnable(this, scrollView));
            }
          }
        } else {
          if (view != null) {
            view.setVisibility(View.GONE);
          }
          if (descriptionLineView != null) {
            descriptionLineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == DIALOG_GETTING_TRACK_INFO) {
      if (trackInfoItem != null) {
        AudioItem audioItem = trackInfoItem;
        if (audioItem.getType().isLiveStream()) {
          // This is a shoutcast stream.
          trackInfoItem = audioItem;
          PodcastMetadataCallback metadataListener =
            new PodcastMetadataCallback(this, audioItem);
          StreamInfoTask streamInfoTask =
            new StreamInfoTask(metadataListener);
          currentLoadTask = streamInfoTask;
          streamInfoTask.execute(audioItem.getUri());
        } else {
          // Not a shoutcast stream.
          trackInfoItem = audioItem;
          TrackInfoListener2 metadataListener =
            new TrackInfoCallback2(this, audioItem);
          if (audioItem.isAsset()) {
            MetadataTask metadataTask =
              new MetadataTask(metadataListener);
            currentLoadTask = metadataTask;
            try {
              String audioFileUri = audioItem.getUri();
              String folder = playlist.getFolder();
              // Example: folder "audio" and URI "ep1.mp3" open the asset "audio/ep1.mp3". A null
              // or empty folder uses the URI as it is.
              String filePath = audioFileUri;
              if (folder != null && !"".equals(folder)) {
                filePath = folder + "/" + audioFileUri;
              }
              AssetFileDescriptor afd =
                getAssets().openFd(filePath);
              metadataTask.execute(afd);
            } catch (IOException e) {
              // The fetch state is cleared and NoItemRunnable is posted, so it runs after
              // onPrepareDialog returns instead of during it.
              e.printStackTrace();
              currentLoadTask = null;
              trackInfoItem = null;
              if (handler != null) {
                handler.post(
                  new NoItemRunnable(this));
              }
            }
          } else {
            StreamLoadTask streamLoadTask =
              new StreamLoadTask(metadataListener);
            currentLoadTask = streamLoadTask;
            streamLoadTask.execute(audioItem.getUri());
          }
        }
      } else {
        // With no item to look up, the same posted NoItemRunnable path is used.
        if (handler != null) {
          handler.post(new NoItemRunnable(this));
        }
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // goto-current-track is visible only when the service plays this playlist and the playlist has
    // a current index.
    MenuItem gotoCurrentMenitem =
      menu.findItem(R.id.goto_current_track);
    if (gotoCurrentMenitem != null) {
      if (playlist != null && audioService != null) {
        boolean isCurrentPlaylistPlaying =
          playlist.matches(audioService.getPlaylist());
        int index = playlist.getCurrentIndex();
        gotoCurrentMenitem.setVisible(isCurrentPlaylistPlaying && index != -1);
      } else {
        gotoCurrentMenitem.setVisible(false);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // For expandable playlists the manager's stored status decides: EXPANDED expands again from
    // resources, SAVED reloads with a one-day max age, and any other status does nothing.
    if (playlistExpandable) {
      ActivityHooks.onRestart();
      PlaylistStatus playlistStatus =
        Podcast4249_PlaylistManager.getStoredStatus(this);
      if (playlistStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (playlistStatus == PlaylistStatus.SAVED) {
        loadPlaylist(ONE_DAY_IN_MILLISECS);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    listState = savedInstanceState.getParcelable("listState");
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
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Saves everything onCreate reads back: the list scroll state, the item being looked up, the
    // info fields with the dialog's scroll offset, the progress and refresh flags, and the status
    // text.
    super.onSaveInstanceState(savedInstanceState);
    listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable("listState", listState);
    if (trackInfoItem != null) {
      savedInstanceState.putParcelable("GettingTrackInfo",
                                       trackInfoItem);
    }
    savedInstanceState.putBoolean("ShowingTrackInfo",
                                  showingTrackInfo);
    // The offset is read from the live dialog only while it is shown; otherwise the last stored
    // value is saved.
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        savedInstanceState.putInt("TrackInfoScrollY",
                                  trackInfoScrollY);
      }
    }
    savedInstanceState.putString("TrackInfoTitle",
                                 trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum",
                                 trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist",
                                 trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear",
                                 trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast",
                                 trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription",
                                 trackInfoDescription);
    savedInstanceState.putBoolean("StartProgressWhenActionReady",
                                  progressActive);
    savedInstanceState.putBoolean("NeedRefreshAction",
                                  needRefreshAction);
    savedInstanceState.putBoolean("PlaylistIsExpandable",
                                  playlistExpandable);
    savedInstanceState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {
    // Binds the playback and cache services and registers the four receivers. Each step is guarded
    // by a flag or a null check so it runs once per start, and onStop undoes each one.
    super.onStart();
    ActivityHooks.onStart(this);
    UiHelper.updateActionBar(getSupportActionBar(), themeId);
    playerType = PodcastPreferences.getDefaultPlayMode(this);
    bindAudioService();
    if (!audioCacheBound && !audioCacheBinding) {
      audioCacheBinding = true;
      Intent intent =
        new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START",
                   null,
                   this,
                   AudioCacheService.class);
      bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
    }
    if (audioCacheReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
      filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioCacheReceiver = new Podcast4249$AudioCacheServiceReceiver(this);
      if (audioCacheReceiver != null) {
        registerReceiver(audioCacheReceiver, filter);
      }
    }
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Podcast4249$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Podcast4249$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter(
        "com.mivorio.dev236075.app249955.Podcast4249.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev236075.app249955.Podcast4249.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev236075.app249955.Podcast4249.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev236075.app249955.Podcast4249.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev236075.app249955.Podcast4249.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver =
        new Podcast4249$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Undoes onStart. An expandable playlist is saved unless the manager is already saving or
    // expanding, and the cache load is cancelled. Both services are unbound and the cache is
    // detached from the adapter. The receivers are unregistered and the refresh spinner is
    // cleared.
    if (playlistExpandable &&
        !Podcast4249_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }
    if (cacheLoadTask != null) {
      cacheLoadTask.cancel(true);
      cacheLoadTask = null;
    }
    // Clearing both flags lets bindAudioService bind again on the next onStart.
    if (serviceBound) {
      unbindService(audioServiceConnection);
      serviceBound = false;
      // Allow binding again on the next start.
      bindRequested = false;
    }
    PlaylistAdapter adapter =
      (PlaylistAdapter)getListAdapter();
    if (adapter != null) {
      // The cache store is detached from the adapter while the screen is stopped.
      adapter.setCacheStore((CacheStore)null);
    }
    if (audioCacheBound) {
      unbindService(audioCacheConnection);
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
    if (setRingtoneReceiver != null) {
      unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    if (playlistManagerReceiver != null) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    trackTitleView = null;
    seekBar = null;
    // If the refresh menu item is still pointing to an action view,
    // remove the action view
    hideRefreshProgress();
    ActivityHooks.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService service = audioService;
  }

  @Override
  public void onClick(View v) {
    // Play sends the service's play action for the playlist's current index, or 0 without a
    // playlist. Prev and next go to the service when it plays this playlist; otherwise they only
    // move the playlist's current index and redraw.
    if (v != null) {
      int id = v.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.refresh();

          Intent intent = new Intent(audioService.getPlayAction(),
                                     null, this,
                                     audioService.getClass());
          int index = 0;
          if (playlist != null) {
            index = playlist.getCurrentIndex();
          }
          intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
          intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
          startService(intent);
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          Intent intent =
            new Intent(audioService.getPauseAction(), null,
                       this, audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          Intent intent =
            new Intent(audioService.getStopAction(), null,
                       this, audioService.getClass());
          startService(intent);
        }
      } else if (id == R.id.prev) {
        if (isCurrentPlaylistPlaying()) {
          Intent intent =
            new Intent(audioService.getPreviousAction(), null,
                       this, audioService.getClass());
          startService(intent);
        } else if (playlist != null) {
          playlist.previous();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist,
                         Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isCurrentPlaylistPlaying()) {
          Intent intent =
            new Intent(audioService.getSkipAction(), null,
                       this, audioService.getClass());
          startService(intent);
        } else if (playlist != null) {
          playlist.next(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist,
                         Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // The toggle is based on getPlayOrder, so any mode other than SEQUENTIAL switches to
        // SEQUENTIAL.
        ShuffleMode mode = getPlayOrder();
        ShuffleMode newMode;
        if (mode == ShuffleMode.SEQUENTIAL) {
          newMode = ShuffleMode.SHUFFLE;
          Toast.makeText(this, R.string.audio_shuffle_is_on, Toast.LENGTH_SHORT).show();
        } else {
          newMode = ShuffleMode.SEQUENTIAL;
          Toast.makeText(this, R.string.audio_shuffle_is_off, Toast.LENGTH_SHORT).show();
        }
        if (audioService != null) {
          audioService.setShuffleMode(newMode);
        }
        if (playlist != null) {
          playlist.setShuffleMode(newMode);
        }
      } else if (id == R.id.indicator_repeat_box) {
        // The current mode is read from preferences rather than the playlist, so the cycle OFF,
        // ONE_TRACK, ALL_TRACKS and back to OFF continues across restarts. A stored name that is
        // not a RepeatMode makes valueOf throw.
        RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
          .getString(REPEAT_MODE, RepeatMode.OFF.name()));
        // cycle through the repeat mode states with successive clicks
        switch(mode)
        {
          case OFF:
            setRepeatMode(RepeatMode.ONE_TRACK,
                          getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            // toggle to alltracks mode
            setRepeatMode(RepeatMode.ALL_TRACKS,
                          getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            // toggle to off mode
            setRepeatMode(RepeatMode.OFF,
                          getString(R.string.repeat_is_off));
            break;
          default:
            break;
        }
      }
    }
  }

  public void setShowingTrackInfo(boolean showing) {
    // onPrepareDialog fills the info view only while this is true, and onSaveInstanceState reads
    // the scroll offset only then.
    showingTrackInfo = showing;
  }

  public Playlist getPlaylist() {
    return playlist;
  }

  public AudioService getAudioService() {
    return audioService;
  }

  public AudioCacheService getAudioCache() {
    return audioCacheService;
  }

  public boolean hasCachedFile(String uri) {
    return cachedFileExists(uri);
  }

  void startCacheRefresh() {
    // Replaces cacheLoadTask with a new running CacheLoadTask; onStop cancels whichever task is
    // stored.
    cacheLoadTask = new CacheLoadTask(this);
    cacheLoadTask.execute();
  }

  void setCurrentTime(String time) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(time);
    }
  }

  public void showTrackInfo(String title, String artist, String album, String year, String shoutcast, String description) {
    // Runs when metadata has arrived. It closes the progress dialog, clears the fetch state,
    // stores the fields that onPrepareDialog shows, resets the scroll offset and shows the info
    // dialog.
    removeDialog(DIALOG_GETTING_TRACK_INFO);
    currentLoadTask = null;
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

  public void cancelTrackInfo() {
    // Stops a running fetch, forgets the item and removes the progress dialog. Previously stored
    // info fields are kept.
    if (currentLoadTask != null) {
      currentLoadTask.cancel(true);
      currentLoadTask = null;
    }
    trackInfoItem = null;
    removeDialog(DIALOG_GETTING_TRACK_INFO);
  }

  public int getTrackInfoScrollY() {
    return trackInfoScrollY;
  }
}
