/*
 * Lists one podcast's episodes and lets the user play, download, share and inspect them while an
 * AudioService plays them in the background. The activity owns the current Playlist and hands it
 * to the bound AudioService. It binds an AudioCacheService for downloads and resume positions, and
 * asks Podcast4247_PlaylistManager to load, expand and save the playlist file, passing Playlist
 * objects through that manager's static current-playlist slot rather than in intents. Results come
 * back as broadcasts to four receiver classes that onStart registers and onStop unregisters, and
 * those receivers read and change this activity's package-private fields directly. List scroll
 * position, track-info dialog contents and refresh-progress flags survive pauses and recreation
 * through preferences and the instance-state bundle.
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

/**
 * Extends the ActionBarSherlock list activity, so the episode rows live in the inherited ListView
 * and options-menu callbacks receive ActionBarSherlock Menu and MenuItem types, while the
 * context-menu callback still takes the platform android.view.MenuItem. onClick handles the
 * transport and mode buttons by view id.
 */
public class Podcast4247 extends SherlockListActivity implements View.OnClickListener {
    // Whether the context menu offers to download items
    private static boolean downloadsEnabled = true;

    // Which context menu options for setting ringtones are offered
    private boolean ringtoneEnabled = false;
    /**
     * Together with ringtoneEnabled and alarmEnabled, this gates context-menu groups 2, 1 and 3 in
     * onContextItemSelected; a selection in a disabled group is still reported as handled.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;

    private ImageView frostingImage;

    /**
     * Cache refresh task started by the cache receiver when the cache data file has loaded; onStop
     * cancels it and clears the field.
     */
    CacheRefreshTask2 loadTask;

    // Whether sharing is enabled or not
    private boolean shareEnabled = true;

    // Whether share option should be in the main menu; by default it is in the context menu
    private boolean shareInMenu = false;

    // List state (uses onSaveInstanceState() method to preserve position on screen rotation)
    private Parcelable listState;

    // Track info
    boolean showingTrackInfo;
    /**
     * Item whose details the track-info dialogs are loading. Context-menu group 6 sets it before
     * showing dialog 3, onPrepareDialog reads it, and onSaveInstanceState stores it as
     * GettingTrackInfo so onCreate can tell a load was in progress.
     */
    AudioItem trackInfoItem;
    /**
     * These track fields are shown by dialog 2, which hides each one's heading, rule and text when
     * it is null or empty. They travel through the instance-state bundle under matching TrackInfo
     * keys.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Vertical scroll of the description in dialog 2, captured in onSaveInstanceState only while
     * that dialog is showing and read back in onCreate with 0 as the default.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    private TextView trackTitleView;
    /**
     * Current-time label, looked up from R.id.time_current on first use by setCurrentTimeText or
     * the audio receiver and then reused.
     */
    TextView timeCurrent;
    /**
     * While this is null the audio receiver ignores position broadcasts entirely, including the
     * time text; onStop sets it to null.
     */
    SeekBar seekBar;
    /**
     * Last text passed to setTrackTitle, which may be an error message from the audio service; it
     * is saved as StatusText and reapplied in onCreate.
     */
    private String statusText;
    boolean ready = false;
    // Track info task (will be not null when allocated)
    Cancelable infoTask;

    /**
     * The activity's playlist stays null until onCreate builds it or the playlist-manager receiver
     * installs a loaded or expanded one. Many actions fall back to an error toast, or do nothing,
     * while it is null.
     */
    Playlist playlist;
    /**
     * Bound playback service, null until the binding supplies it and again after onDestroy.
     * Transport commands are built from its action getters, so they are skipped while it is null.
     */
    AudioService audioService;
    boolean serviceBound = false;   // Used to keep track of whether we are bound to the audio service
    /**
     * Set when a bind of the audio service has been requested and cleared together with
     * serviceBound in onStop, so bindAudioService does not call bindService again while a
     * connection is pending.
     */
    private boolean bindingRequested = false;
    private Podcast4247$AudioServiceReceiver audioReceiver;
    private boolean progressShowing;    // Whether progress indicator should be showing or not
    /**
     * Whether the options menu keeps its refresh item. It is set for expandable playlists and
     * restored from the bundle across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Whether the playlist is produced by the manager expanding the track arrays rather than built
     * from them directly. This decides whether onStop saves the playlist and whether onRestart
     * checks the manager's status.
     */
    private boolean playlistExpandable;
    boolean pendingRestore;             // Whether playback needs restoring once the playlist is loaded
    private boolean configRetained;     // Whether config data is being retained or not
    /**
     * -1 means the theme index has not been read yet; onCreate fills it from UiHelper, and it is
     * then passed to the theming and title helpers.
     */
    int themeId = -1;
    /**
     * Refreshed from the podcast preferences in each onStart.
     */
    private PlayMode sourceType = PlayMode.STREAM;
    /**
     * Bound cache service, or null before binding. The list adapter, resume positions, download
     * commands and every context-menu entry except Share depend on it.
     */
    AudioCacheService cacheService;
    /**
     * cacheBound and cacheBindPending mirror serviceBound and bindingRequested for the cache
     * service: onStart binds only when both are false, and onStop clears both after unbinding.
     */
    boolean cacheBound;
    private boolean cacheBindPending;
    private Podcast4247$AudioCacheServiceReceiver cacheReceiver;

    private Podcast4247$SetRingtoneReceiver ringtoneReceiver;
    private Podcast4247$PlaylistManagerReceiver playlistReceiver;

    /**
     * Created with the activity, so runnables that onPrepareDialog posts run on the thread that
     * created it.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int rotation = -1;
    CacheStore listener;
    /**
     * Added to a list position to get the playlist index in onListItemClick, onCreateContextMenu
     * and onContextItemSelected. Context-menu item ids carry the raw list position, so the offset
     * is applied again on selection.
     */
    private int listOffset;
    private static ThemeHelper themer = new ThemeHelper();

    /**
     * Builds the share text for an item from its title, then its artist, album and formatted date
     * in parentheses for whichever are present, then its URI, all passed into the
     * R.string.listening_to format. For example, title T with artist A and album B but no date
     * gives "T (A, B) " followed by the URI. An item with no title contributes only its URI, and a
     * null item or an empty URI leaves the format argument empty.
     */
    private String describeTrack(AudioItem item) {
        String reading = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getDate();

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // The parenthesised part joins only the fields that exist with ", ", so no empty
                // slots or stray commas appear; a year is parsed by DateParser and shown as an
                // abbreviated date.
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        title += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title += ")";
                }
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.getUri();
                reading = title;
            } else {
                String wording = item.getUri();
                if (wording != null && wording.length() > 0) {
                    reading = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, reading);
    }

    /**
     * Asks SetRingtoneService to use the playlist item at index as a ringtone, notification or
     * alarm sound, after checks that each end in a toast on failure. External storage must be
     * mounted, a playlist must exist, the index must be valid and the item must not be a live
     * stream, and a plain ringtone needs a device with a phone radio. ringtoneType must be one of
     * the three RingtoneManager types, since the toasts call ringtoneTypeName, which throws for
     * anything else.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        // Check sdcard status to see if it is ready for access
        String sdcardStatus = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdcardStatus)) {
            if (playlist != null) {
                AudioItem item = null;
                // Attempt to read the selected item from the list
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // Live streams cannot be set as a ringtone
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // A ringtone cannot be set on a device without a phone
                        boolean possible = true;
                        // A missing TelephonyManager leaves possible true. A phone type of NONE
                        // blocks only TYPE_RINGTONE, so notification and alarm sounds are still
                        // allowed on such devices.
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if (tm != null) {
                            int type = tm.getPhoneType();
                            if (type == TelephonyManager.PHONE_TYPE_NONE) {
                                possible = false;
                            }
                        }

                        if (!possible && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // The item, the playlist's folder and the type travel as extras, so
                            // the service needs no access to this activity's playlist.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the playlist manager's LOAD action for the saved playlist JSON, passing
     * maxAgeMilliseconds as the MAX_AGE_MILLISECS extra. Callers pass 0 when track info is pending
     * and 86400000 otherwise, which is 24 × 60 × 60 × 1000 ms, one day. The outcome arrives later
     * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the playlist-manager receiver handles the
     * latter by expanding.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4247.PlaylistManager.action.LOAD", null,
                this, Podcast4247_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4247_playlist.json");
        intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Shows the current playlist in the list. The first call creates a PlaylistAdapter, and later
     * calls swap the playlist and, once bound, the cache service into the existing adapter. It
     * then scrolls back to the row and pixel offset that savePlaybackState stored, and starts
     * playback if pendingRestore is set. A null listView makes it do nothing.
     */
    void setupListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, cacheService, R.layout.podcast_list_row_podcast4247));
            } else {
                // This cast assumes the adapter installed on the list is the PlaylistAdapter
                // created above; onStop makes the same cast.
                PlaylistAdapter podcastAdapter = (PlaylistAdapter) getListAdapter();
                if (podcastAdapter != null) {
                    podcastAdapter.setPlaylist(playlist);
                    if (cacheService != null) {
                        podcastAdapter.setCacheStore(cacheService);
                    }
                }
            }
            // Restore the scroll position (well, the first visible item position) to where it was
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 put the list at the first row with no offset when nothing has been
                // saved yet.
                int listIndex = prefs.getInt("listIndex", 0);
                int listOffset = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listOffset);
            }

            // If we were waiting for the playlist to load then specifically indicate this now that it is
            if (pendingRestore && playlist != null && audioService != null) {
                // The test below parses as isStopped() || (isPaused() && !samePlaylistPlaying). It
                // plays track 0 when the service is stopped or is paused on some other playlist,
                // and leaves a service paused on this playlist, or playing, alone.
                boolean samePlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                // Start the first track if audio is stopped, or paused on a different playlist
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylistPlaying) {
                    playTrack(0);
                }
                // This is cleared only when the service was available, so a restore waiting for
                // binding stays pending for a later call.
                pendingRestore = false;
            }
        }
    }

    /**
     * Applies a repeat mode to the service and the playlist, whichever exist, and persists its
     * name as REPEAT_MODE so the repeat button can cycle from it later. It shows messageText only
     * if it is non-empty, and the menu options pass null to stay silent.
     */
    private void setRepeatMode(RepeatMode mode, String messageText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (messageText != null && messageText.length() > 0) {
            if (messageText != null && messageText.length() > 0) {
                // One Toast is created lazily and reused, so quick repeated taps change the text
                // of the same message rather than queueing several.
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(messageText);
                    toast.show();
                }
            }
        }
    }

    private Toast toast = null;

    /**
     * Shows text in the track title line and remembers it in statusText so it survives recreation.
     * The view is looked up on demand because playTrack and onStop clear the cached reference.
     */
    void setTrackTitle(String newTitle) {
        statusText = newTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(newTitle);
        }
    }

    void setCurrentTimeText(String time) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }

    // Whether the cached copy of the given url exists on storage
    boolean isDownloaded(String url) {
        // This returns true only when the cache service is bound and a file exists at the cache
        // path it gives for a non-empty url, so it touches the file system on each call.
        return cacheService != null && url != null && url.length() > 0
                && new File(cacheService.getPath(url)).exists();
    }

    /**
     * The same connection instances must be passed to unbindService in onStop as were given to
     * bindService, which is why they are kept in fields.
     */
    private ServiceConnection audioConnection = new PodcastPlaybackConnection2(this);

    private ServiceConnection cacheConnection = new PodcastCacheConnection22(this);

    private RepeatingTask positionTracker = new RepeatingTask(new BlinkPlaybackControlsTask(this));

    Runnable positionUpdater = new ProgressUpdateTask(this);

    /**
     * Starts playback of a playlist index through the service. It moves the playlist cursor, reads
     * the row at the same adapter position, pushes the playlist to the service, and sends the play
     * action with the index. When the cache service knows a saved position, the play intent also
     * carries it as SEEK_TO. The list adapter must already be set, and while the service is
     * unbound only the cursor moves.
     */
    final void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // Kick off the intent
        AudioItem selected = (AudioItem) getListAdapter().getItem(trackIndex);
        if (selected != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Ask to create a notification
            audioService.setActive(true);
            Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
            if (cacheService != null) {
                // Get current position of item to start playback
                int startPosition = cacheService.getPosition(selected.getUri());
                // A saved position of 0 is still sent; only negative values mean none is known.
                if (startPosition >= 0) {
                    // We know the start position, so set this on the intent
                    audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", startPosition);
                }
            }
            startService(audioIntent);
            // Forces setTrackTitle to look the title view up again.
            trackTitleView = null;
            // If service is not bound then bind it
            if (!serviceBound) {
                // The flag is set before binding so bindAudioService, which checks it, does not
                // start a second bind while this one is pending.
                bindingRequested = true;
                bindService(audioIntent, audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    // Hands a newly loaded playlist to the audio service, keeping the service's current track where the playlists match
    void transferPlaylistToService(Playlist newPlaylist) {
        // With no service or no new playlist nothing happens, and a service with no playlist
        // simply receives newPlaylist. If the service's playlist neither matches the activity's
        // playlist field nor is the same playlist as newPlaylist, the method returns and another
        // podcast's playback is left alone. Otherwise newPlaylist takes the service's playback
        // state and replaces the service playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.logState();
                // The comparison uses the playlist field rather than newPlaylist; the
                // playlist-manager receiver assigns the field first, so there both are the same
                // object.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Worked case: the service is on index 3. If item 3 of its playlist is still
                    // the service's current item, 3 is kept. If not, or the index is -1, the
                    // current item is searched for in newPlaylist, first as an item and then by
                    // URI, so finding it at 7 gives 7 and finding nothing gives -1.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOf(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // Make sure the index is valid for bounds in the new list
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        // An out-of-range result such as -1 leaves newPlaylist's own current index
                        // unchanged.
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The playback state is copied in every branch that reaches here, including when
                // the playlists already match.
                newPlaylist.setState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the track resource arrays. A playlist
     * built without tracks, carrying the name, manual expand mode, current shuffle mode, repeat
     * OFF and the episode detail activity, is placed in the manager's static slot. The intent
     * names the resource arrays and the save file, and the refresh progress is shown. The receiver
     * picks up the filled playlist on PLAYLIST_EXPANDED and hides the progress; ERROR_EXPANDING
     * also hides it.
     */
    final void expandPlaylist() {
        Intent playlistIntent = new Intent("com.mivorio.dev236075.app249955.Podcast4247.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast4247_PlaylistManager.class);

        // Prepare the playlist
        final Playlist playlist = new PlaylistBuilder(this)
                .setName("Podcast4247/podcast_playlist_249955_236075_4247")
                .setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev236075.app249955.Podcast4247_Episode").build();

        if (playlist != null) {
            // Supply the prepared playlist to the service
            Podcast4247_PlaylistManager.setCurrentPlaylist(playlist);
            playlistIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast4247_track_files);
            playlistIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast4247_track_titles);
            playlistIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast4247_track_descriptions);
            playlistIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast4247_track_types);
            playlistIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME",
                    "Podcast4247_playlist.json");
            // Because the manager is asked to save after expanding, the PLAYLIST_EXPANDED handler,
            // unlike the PLAYLIST_LOADED one, does not call savePlaylist.
            playlistIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(playlistIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // If building fails, the existing playlist, possibly null, is still shown.
            setupListAdapter(getListView());
        }
    }

    /**
     * Returns the shuffle mode to reuse when building or reloading a playlist: the playlist's mode
     * if there is a playlist, otherwise the service's mode, otherwise SEQUENTIAL.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode shuffle = null;

        if (shuffle == null) {
            // Try to establish from existing objects
            if (playlist != null) {
                shuffle = playlist.getShuffleMode();
            } else if (audioService != null) {
                shuffle = audioService.getShuffleMode();
            } else {
                shuffle = ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffle;
    }

    /**
     * Records the list scroll position in the activity's private preferences, and if there is a
     * playlist, also its playback state name and current index. setupListAdapter reads the scroll
     * values back.
     */
    private void savePlaybackState() {
        // Save the list position so that returning to the activity we can go back to the place in the playlist
        int listIndex = getListView().getFirstVisiblePosition();
        // Top of the first element position gives the offset for that element
        View v = getListView().getChildAt(0);
        // getTop of the first visible child is negative when that row is partly scrolled off. Row
        // 12 with 30 px hidden stores listIndex 12 and listTop -30, which setSelectionFromTop
        // reproduces, and an empty list stores 0.
        int listOffset = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listOffset);
                if (playlist != null) {
                    PlaybackState ps = playlist.getState();
                    editor.putString("playerState", ps.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service is bound and holds the same playlist as this activity, whatever the
     * play state. The audio receiver and the previous and next buttons use it to decide whether
     * the service or the local playlist handles an event.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Builds the plain-text share intent, choosing its text in this order. When the service is
     * prepared, it uses the now-playing text in the listening_to format followed by the playing
     * item's URI. Otherwise it uses the current playlist item as described by describeTrack, and
     * if that leaves nothing, the listening_to format around the activity title.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.isPrepared()) {
            String title = audioService.getNowPlayingText();
            // The no_track placeholder is skipped, so only the URI remains.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, title);
            }
            AudioItem playingItem = audioService.getCurrentItem();
            if (playingItem != null) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += playingItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = describeTrack(playlist.getCurrentItem());
        }

        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    private MenuItem refreshMenuItem;
    /**
     * Swaps the refresh action for an indeterminate progress view. Before onCreateOptionsMenu has
     * found the refresh item, it only sets progressShowing, which that method checks to call back
     * here once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressShowing = false;
        } else {
            // Start the progress once the refresh action exists
            progressShowing = true;
        }
    }

    /**
     * Restores the plain refresh action and clears any deferred progress request; it is called
     * from onStop and when expansion ends or fails.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressShowing = false;
    }

    /**
     * Sends the manager's SAVE action for the playlist JSON file. The playlist itself does not
     * travel in the intent: it is placed in the manager's static current-playlist slot first, so
     * the slot must still hold this playlist when the service runs.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4247.PlaylistManager.action.SAVE", null,
                this, Podcast4247_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4247_playlist.json");
        Podcast4247_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds the audio service with its START action. The guard checks both flags, so repeated
     * calls from onStart and the cache receiver do not stack binds.
     */
    final void bindAudioService() {
        // Guard against an existing or pending binding
        if (!serviceBound && !bindingRequested) {
            bindingRequested = true;
            Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport and mode buttons by view id. Play, pause and stop become intents to
     * the bound service and do nothing while it is unbound. Previous and next go to the service
     * only when it is playing this playlist and otherwise just move the local cursor. Shuffle and
     * repeat change both the service and the playlist.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Make sure latest playlist gets to service, replacing any previous version
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // With no playlist, the track index defaults to 0.
                    audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    startService(audioIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // If the service is playing this playlist let it move to the previous track
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    // Only the playlist's cursor moves here and no audio starts; the adapter
                    // refresh redraws the highlighted row.
                    playlist.previous();
                    // This will refresh the screen to show which track is currently selected in list display
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                // If the service is playing this playlist let it move to the next track
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    // This will refresh the screen to show which track is currently selected in list display
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                ShuffleMode shuffle = getShuffleMode();
                String newMode;
                // Any mode other than SEQUENTIAL, not only SHUFFLE, switches to SEQUENTIAL.
                if (shuffle == ShuffleMode.SEQUENTIAL) {
                    shuffle = ShuffleMode.SHUFFLE;
                    newMode = getString(R.string.audio_shuffle_is_on);
                } else {
                    shuffle = ShuffleMode.SEQUENTIAL;
                    newMode = getString(R.string.audio_shuffle_is_off);
                }
                Toast.makeText(this, newMode, Toast.LENGTH_SHORT).show();
                if (audioService != null) {
                    audioService.setShuffleMode(shuffle);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(shuffle);
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode;
                // The current mode comes from the persisted REPEAT_MODE, not from the playlist,
                // and cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. A stored name that is
                // not a RepeatMode makes valueOf throw.
                mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity",
                        MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs the context-menu command chosen from onCreateContextMenu. The item's group id selects
     * the command, and its item id is the list position, which becomes the playlist index once
     * listOffset is added. Any handled group returns true even when nothing could be done; unknown
     * groups and items without an id go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean processed;

        int menuIndex = item.getItemId();
        // If there's a real item id then handle context menu commands here
        if (menuIndex != -1) {
            // The menu item id is the list position, so add the list offset to get the playlist index
            menuIndex += listOffset;
            // Groups 4 and 11 to 19 are the ones onCreateContextMenu adds; groups 1 to 3 and 6 are
            // handled here as well.
            switch (item.getGroupId()) {
                case 1:
                    // Set as ringtone
                    if (ringtoneEnabled) {
                        setAsRingtone(menuIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    // Set as notification
                    if (notificationEnabled) {
                        setAsRingtone(menuIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    // Set as alarm
                    if (alarmEnabled) {
                        setAsRingtone(menuIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Share item
                    if (shareEnabled) {
                        // Shares the long-pressed item rather than the playing one, using the same
                        // describeTrack text and title fallback as createShareIntent.
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem trackItem = playlist.getItem(menuIndex);
                            if (trackItem != null) {
                                String shareText = describeTrack(trackItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    // Show track info
                    if (playlist != null) {
                        AudioItem info = playlist.getItem(menuIndex);
                        if (info != null) {
                            info.getType().isLiveStream();
                            // Storing the item and showing progress dialog 3 is all that happens
                            // here; onPrepareDialog for that dialog starts the load.
                            trackInfoItem = info;
                            // Display progress dialog while the track info is loaded
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // Download and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuIndex);
                        // Only remote, non-live items can be downloaded; any other item is ignored
                        // without a message.
                        if (audioItem != null && audioItem.isRemote() && !audioItem.getType().isLiveStream()) {
                            // Queue this item for download
                            if (cacheService != null) {
                                // When the cache service is bound it is called directly; otherwise
                                // a DOWNLOAD intent starts it. Group 11 passes true where group 12
                                // passes false, both here and as the AUTOPLAY extra. The cache
                                // receiver starts playback only for DOWNLOADED or ALREADY_IN_CACHE
                                // broadcasts whose AUTOPLAY extra is true.
                                cacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent msgIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                msgIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
                                msgIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
                                startService(msgIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    // Download to cache
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuIndex);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.getType().isLiveStream()) {
                            // Queue this item for download
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent msgIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                msgIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
                                msgIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                                startService(msgIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancel item download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuIndex);
                        if (cacheService != null && audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Stream and play both come down to playTrack; they differ only in when
                // onCreateContextMenu offers them.
                case 14:
                    playTrack(menuIndex);
                    break;
                case 15:
                    playTrack(menuIndex);
                    break;
                case 16:
                    // Pause current item
                    if (audioService != null && playlist != null) {
                        // Only send to service if the current item is the selected one
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex)) {
                            // refresh and setActive run before the pause intent, the same
                            // preparation playTrack does before playing.
                            audioService.refresh();
                            // Ask to create a notification
                            audioService.setActive(true);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    // Stop current item
                    if (audioService != null && playlist != null) {
                        // Only send to service if the current item is the selected one
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex)) {
                            audioService.refresh();
                            // Ask to create a notification
                            audioService.setActive(true);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 18:
                    // Rewind item
                    if (audioService != null && playlist != null) {
                        // For the item the service is on, the service seeks to 0 and the cached
                        // resume position is reset. For any other item only the cached position is
                        // reset, so its next playTrack sends SEEK_TO 0. Without a cache service,
                        // such an item cannot be rewound and the list is not refreshed.
                        boolean changed = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex)) {
                            audioService.refresh();
                            // Ask to create a notification
                            audioService.setActive(true);
                            // Set the item to be rewound back to the start
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(menuIndex), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(menuIndex), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Delete downloaded file
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuIndex);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                // Deletion goes through the cache service directly when bound,
                                // otherwise through its DELETE action; the DELETED broadcast then
                                // triggers the toast in the cache receiver.
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent msgIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                msgIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
                                startService(msgIntent);
                            }
                        }
                    }
                    break;
                default:
                    // Returning here skips the processed flag, so unknown groups report whatever
                    // the superclass returns.
                    return super.onContextItemSelected(item);
            }
            processed = true;
        } else {
            processed = super.onContextItemSelected(item);
        }

        return processed;
    }

    /**
     * Sets up the screen and obtains a playlist. If the playlist manager is not loading, an
     * expandable playlist is loaded from its saved file and the result arrives by broadcast, while
     * any other playlist is built straight from the resource arrays and shown at once. If the
     * manager reports it is still loading, only the refresh flags and progress are restored, and
     * the playlist arrives with a later manager broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // themeId is -1 on a new instance, so the theme index is read once here.
        if (themeId == -1) {
            themeId = UiHelper.getThemeIndex(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            UiHelper.setupActionBar(bar, false, themer.lookup(this, "gallery"));
            UiHelper.applyTheme(this, bar, themeId);
        }

        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        // Becomes true when the bundle holds an item whose track info was being fetched, which
        // forces the zero-age playlist read below.
        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                trackInfoPending = true;
            }
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // These three flags restore the refresh action and deferred progress across
            // recreation. The branch below recomputes playlistExpandable, except when the manager
            // is loading and a bundle exists.
            progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // pendingRestore starts false on every creation; setupListAdapter starts playback only
        // while it is true.
        pendingRestore = false;

        if (!Podcast4247_PlaylistManager.isLoading(this)) {
            // Find out whether the playlist has to be expanded before it can be shown
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4247_track_types,
                    R.array.Podcast4247_track_files);
            if (playlistExpandable) {
                // Requires expanding so the refresh action will be needed
                needRefreshAction = true;

                long maxAge;
                if (showingTrackInfo || trackInfoPending) {
                    // Track info refers to the current playlist, so always reload it from file
                    maxAge = 0;
                } else {
                    // Otherwise the saved playlist may be up to one day old
                    maxAge = 86400000;
                }

                // When the playlist is loaded a broadcast arrives and the list adapter is set up
                loadPlaylist(maxAge);
            } else {
                // The playlist is built directly from the resource arrays
                playlist = new PlaylistBuilder(this)
                        .setName("Podcast4247/podcast_playlist_249955_236075_4247")
                        .setTracks(this, R.array.Podcast4247_track_files, R.array.Podcast4247_track_titles,
                                R.array.Podcast4247_track_descriptions, R.array.Podcast4247_track_types)
                        .setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev236075.app249955.Podcast4247_Episode").build();
                // Only this branch has a playlist immediately; the other paths leave the list
                // empty until a playlist-manager broadcast calls setupListAdapter.
                setupListAdapter(listView);
            }
        } else {
            // After recreation the bundle has already restored these flags, so they are recomputed
            // only on a first start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4247_track_types,
                        R.array.Podcast4247_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The progress is hidden again by the receiver on PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status.
            if (Podcast4247_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.setupLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActivityUtils.init(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Populate the context menu for a list item.
     *
     * @param menu ContextMenu
     * @param v View
     * @param menuInfo ContextMenuInfo
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the long-press menu for one row, offering only commands that fit the item's cache
        // and playback state. Each entry uses the raw list position as its id and a group id that
        // onContextItemSelected switches on. Until the cache service is bound only Share can be
        // added, and an index outside the playlist gets no entries and no header.
        super.onCreateContextMenu(menu, v, menuInfo);

        // Get the item position
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The cast holds because the menu is registered on the ListView in onCreate.
        int itemIndex = info.position;
        // The playlist index is the list position plus the list offset
        itemIndex += listOffset;

        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            // Get the item under the long press
            AudioItem item = playlist.getItem(itemIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            CacheState cacheState;
            if (cacheService != null) {
                // Remote items that are neither local files nor cached get the download, cancel
                // and stream commands; every other item falls to the else branch with play and
                // delete.
                if (item != null && item.isRemote() && !item.isLocalFile() && !cacheService.isCached(item.getUri())) {
                    String url = item.getUri();
                    if (downloadsEnabled) {
                        // Only offer a download if the item is not already queued, downloading or downloaded
                        boolean canDownload;
                        cacheState = cacheService.getStatus(url);
                        // Example: an item whose status is QUEUED gets neither download entry. An
                        // item whose status is outside QUEUED, DOWNLOADING, DOWNLOADED and PLAYING
                        // gets Download, and also Download and play unless it is STREAMING.
                        canDownload = (cacheState != CacheState.QUEUED && cacheState != CacheState.DOWNLOADING
                                && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING);

                        if (canDownload) {
                            // Only offer download and play if not already streaming
                            if (cacheService.getStatus(item.getUri()) != CacheState.STREAMING) {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Show the cancel download option if it is currently downloading
                    boolean isDownloading = (cacheService != null && cacheService.getStatus(url) == CacheState.DOWNLOADING);
                    if (isDownloading) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    // Only enable option if not already streaming, downloading or downloaded
                    cacheState = cacheService.getStatus(url);
                    // Stream is hidden while the item is streaming, downloading, downloaded or
                    // playing.
                    boolean canStream = (cacheState != CacheState.STREAMING && cacheState != CacheState.DOWNLOADING
                            && cacheState != CacheState.DOWNLOADED && cacheState != CacheState.PLAYING);
                    if (canStream) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    // alreadyPlaying means this row is the current index of the playlist the
                    // service holds, whether or not audio is running.
                    boolean alreadyPlaying = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                            && playlist.isCurrentIndex(itemIndex);
                    if (alreadyPlaying && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    if (alreadyPlaying && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        // Don't offer rewind option if already at the start
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.getUri()) > 0) {
                        // An item the service is not on can still be rewound when the cache
                        // remembers a position past 0.
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean alreadyPlaying = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                            && playlist.isCurrentIndex(itemIndex);
                    // This branch uses the playlist's own playback state, rather than the
                    // service's isPlaying and isPaused used in the branch above.
                    PlaybackState ps = playlist.getState();
                    // Play is offered unless this is the current item and the playlist reports
                    // Playing. Pause needs Playing or Preparing, and Stop needs any state but
                    // Stopped.
                    if (!alreadyPlaying || ps != PlaybackState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (alreadyPlaying) {
                        if (ps == PlaybackState.Playing || ps == PlaybackState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (ps != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        // Don't offer rewind option if already at the start
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                    if (item != null && cacheService.isCached(item.getUri())) {
                        // Item has a downloaded file that can be deleted
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share comes last and is the only entry independent of the cache service.
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Generates the dialog for the given dialog id.
     *
     * @param id Dialog id
     * @return Dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog progress;
        Dialog dialog = null;
        // Dialog ids: 0 is the about box, 2 the track info display and 3 the progress shown while
        // track info loads. onPrepareDialog fills 2 and starts the load for 3 each time they are
        // shown.
        switch (id) {
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case 2:
                LayoutInflater li = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView because onPrepareDialog and
                // onSaveInstanceState read its child views later.
                trackInfoView = li.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new OkClickListener(this))
                        .setOnCancelListener(new DismissCancelListener2(this)).create();
                break;
            case 3:
                progress = new ProgressDialog(Podcast4247.this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTrackLoadListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Create the Options menu from XML file.
     *
     * @param menu Menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the options menu. The share item is either given a ShareActionProvider whose
        // intent is computed now or removed, and the refresh item is kept only when
        // needRefreshAction is set.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareInMenu) {
            // Get the MenuItem for the action item
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // Get the provider and set the share intent on it
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            // Remove the share option menu item if not to be displayed in menu
            menu.removeItem(R.id.share);
        }

        UiHelper.addCommonMenuItems(inflater, menu, true);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A progress request made before the menu existed is honoured here, now that
            // refreshMenuItem is known.
            if (progressShowing) {
                showRefreshProgress();
            }
        } else {
            // Clearing the field keeps showRefreshProgress and hideRefreshProgress from touching
            // an item that is no longer in the menu.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track-info task still running, drops the item and the service reference, and
     * releases the frosting image's drawables. Service unbinding and receiver removal happen in
     * onStop, not here.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        AudioService audio = audioService;

        // Cancel any outstanding track info load
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;

        audioService = null;

        if (frostingImage != null) {
            frostingImage.setImageDrawable(null);
            frostingImage.setBackgroundDrawable(null);
            frostingImage = null;
        }
    }

    /**
     * Handle a click on an item in the displayed list by opening the episode screen for it.
     *
     * @param l ListView
     * @param v View
     * @param position int
     * @param id long
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The playlist index is the list position plus the list offset
        int trackIndex = position + listOffset;
        // A tap opens the episode screen for that index. The intent carries only the index, so the
        // playlist is handed over through the manager's static slot just before launching.
        // CLEAR_TOP reuses an episode screen already in the task instead of stacking another.
        if (trackIndex >= 0) {
            Intent intent = new Intent(this, Podcast4247_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);
            Podcast4247_PlaylistManager.setCurrentPlaylist(playlist);
            ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handle a selection on the action bar.
     *
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles options and action bar items. Anything not handled here, including the repeat
        // options when there is no playlist, falls through to UiHelper and then the superclass.
        boolean processed = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                processed = true;
                break;

            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                processed = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expansion replaces the playlist, so
                // setupListAdapter can return to the same row afterwards.
                savePlaybackState();
                expandPlaylist();
                processed = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                processed = true;
                break;

            case R.id.shuffle_mode_on: {
                ShuffleMode shuffle = ShuffleMode.SHUFFLE;
                if (audioService != null) {
                    audioService.setShuffleMode(shuffle);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(shuffle);
                }
                processed = true;
                break;
            }

            case R.id.shuffle_mode_off: {
                ShuffleMode shuffle = ShuffleMode.SEQUENTIAL;
                if (audioService != null) {
                    audioService.setShuffleMode(shuffle);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(shuffle);
                }
                processed = true;
                break;
            }

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    processed = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;

            // Opens the episode screen only when the service is on this playlist and the playlist
            // has a current index, the same test that onPrepareOptionsMenu uses for the item's
            // visibility.
            case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
                    boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();
                    if (samePlaylist && currentTrack != -1) {
                        Intent intent = new Intent(this, Podcast4247_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        Podcast4247_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                processed = true;
                break;

            default:
                break;
        }

        if (!processed) {
            processed = UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }

        return processed;
    }

    /**
     * Save the list position when the activity is paused.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();

        // Stores the list position and playback state each time the screen leaves the foreground.
        savePlaybackState();

        configRetained = false;
    }

    /**
     * Fill in the track info dialog, or start loading the track info for the progress dialog.
     *
     * @param id int
     * @param dialog Dialog
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs each time dialog 2 or 3 is shown. For dialog 2 it copies the saved track fields
        // into the dialog. For dialog 3 it starts a task that loads the details of trackInfoItem,
        // keeping the task in infoTask so onDestroy can cancel it.
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Populate the track info values
            if (showingTrackInfo && trackInfoView != null) {
                // The title always shows, with a no-title message as fallback. Artist, album,
                // year, shoutcast and description instead each hide their heading, rule and text
                // together when empty, so no bare heading is left.
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackTitle != null && trackTitle.length() > 0) {
                        textView.setText(trackTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View header = trackInfoView.findViewById(R.id.artist_heading);
                View rule = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.album_heading);
                rule = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.year_heading);
                rule = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                rule = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                header = trackInfoView.findViewById(R.id.description_heading);
                rule = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackDescription);
                        textView.setVisibility(View.VISIBLE);

                        // Restore the scroll position of the description once the view is laid out
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting defers the scroll until the pending layout pass has given
                            // the description its height.
                            scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
                        }
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (rule != null) {
                        rule.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {

            // Start the process off getting the track info
            AudioItem item = trackInfoItem;
            // The task type depends on the item: live streams use StreamInfoTask, other non-asset
            // items use StreamLoadTask on their URI, and packaged assets use MetadataTask on an
            // opened file descriptor.
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    // Live stream so load its info remotely
                    trackInfoItem = item;
                    StreamInfoCallback2 streamInfo = new StreamInfoCallback2(this, item);
                    StreamInfoTask streamTask = new StreamInfoTask(streamInfo);
                    infoTask = streamTask;
                    streamTask.execute(new String[]{item.getUri()});
                } else {
                    trackInfoItem = item;
                    TrackInfoCallback3 info = new TrackInfoCallback3(this, item);

                    // For local assets use a different type of task
                    if (!item.isAsset()) {
                        StreamLoadTask remoteTask = new StreamLoadTask(info);
                        infoTask = remoteTask;
                        remoteTask.execute(new String[]{item.getUri()});
                    } else {
                        MetadataTask assetTask = new MetadataTask(info);
                        infoTask = assetTask;
                        try {
                            // Work out the asset path within the playlist folder
                            String assetPath = item.getUri();
                            // Assets live under the playlist folder, so folder F with URI a.mp3
                            // opens F/a.mp3; a null or empty folder uses the URI alone.
                            String folder = playlist.getFolder();
                            if (folder != null && !"".equals(folder)) {
                                assetPath = folder + "/" + assetPath;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(assetPath);
                            assetTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            // On failure the task and item are cleared, and TrackInfoRunnable is
                            // posted to the handler to run after this method returns.
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoRunnable(this, item));
                            }
                        }
                    }
                }
            } else {
                // With no item there is nothing to load, so the error runnable is posted instead.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable2(this));
                }
            }
        }

    }

    /**
     * Prepare the options menu immediately before it displays.
     *
     * @param menu Menu
     * @return boolean
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only offer to go to the current track if this playlist is playing one
        MenuItem currentTrackItem = menu.findItem(R.id.goto_current_track);
        if (currentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                currentTrackItem.setVisible(samePlaylist && currentTrack != -1);
            } else {
                currentTrackItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists only, picks up playlist work finished while the activity was
     * stopped. Status EXPANDED triggers a fresh expansion, and SAVED reloads the file with the
     * one-day age limit. Any other status leaves the playlist as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Pick up a playlist that was expanded or saved while the activity was stopped
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Podcast4247_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    /**
     * Restore the state of the activity. Called between onStart() and onResume().
     *
     * @param state A mapping from String values to various Parcelable types.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Retrieve list state. This will be applied in onResume().
        listState = state.getParcelable("listState");
    }

    /**
     * Restore the state of the list position.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The list state is applied here, after the list has its adapter, and then cleared so it
        // is used only once.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configRetained = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Save the current state of the activity.
     *
     * @param outState The bundle in which the activity state information should be placed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save list state
        listState = getListView().onSaveInstanceState();
        // The keys written here are the ones onCreate and onRestoreInstanceState read back;
        // renaming one on only one side loses that value without an error.
        outState.putParcelable("listState", listState);

        // Save track info state
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is written only while dialog 2 is showing; otherwise no
        // TrackInfoScrollY key is stored and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressShowing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Bind to the services and register the broadcast receivers.
     */
    @Override
    protected void onStart() {
        // Binds both services and registers the four broadcast receivers, with each step guarded
        // so a repeated onStart does not bind or register twice. onStop undoes each step and
        // resets the guards.
        super.onStart();

        ActivityHooks.onStart(this);

        UiHelper.updateActionBar(getSupportActionBar(), themeId);

        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        // bindAudioService() guards against an existing or pending binding
        bindAudioService();

        // This uses the same guard pattern as bindAudioService, with cacheBound and
        // cacheBindPending.
        if (!cacheBound && !cacheBindPending) {
            cacheBindPending = true;
            bindService(new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Register the receiver for broadcasts from cache service
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast4247$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        // Register the receivers for broadcasts from service
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Podcast4247$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        // Register the ringtone receiver
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast4247$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Register the receiver for Playlist Manager broadcasts
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev236075.app249955.Podcast4247.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236075.app249955.Podcast4247.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236075.app249955.Podcast4247.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236075.app249955.Podcast4247.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236075.app249955.Podcast4247.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast4247$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Save the playlist, unbind the services and unregister the receivers when the activity goes out of view.
     */
    @Override
    protected void onStop() {
        // Saves an expandable playlist, cancels the cache load, unbinds both services, unregisters
        // the receivers and drops cached views, leaving onStart able to redo each step.
        super.onStop();

        // Save an expandable playlist unless it is already being saved
        if (playlistExpandable) {
            // The save is skipped when the manager reports that one is already under way.
            if (!Podcast4247_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        // Cancel the cache load task, if there is one
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (serviceBound) {
            unbindService(audioConnection);

            serviceBound = false;
            bindingRequested = false;
        }

        // The adapter's cache store is dropped before the cache service is unbound, so the rows
        // stop using it.
        PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCacheStore(null);
        }
        if (cacheBound) {
            unbindService(cacheConnection);

            cacheBound = false;
            cacheBindPending = false;
        }
        // Remove receivers
        if (cacheReceiver != null) {
            // Receiver fields are nulled so the null checks in onStart register fresh ones.
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The cached views are cleared so they are looked up again; while seekBar is null the
        // audio receiver skips position updates.
        trackTitleView = null;
        seekBar = null;

        // Leaving the screen also ends any refresh progress shown in the action bar.
        hideRefreshProgress();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audio = audioService;
    }

}
