/*
 * Runs a podcast episode list screen. On start it binds an audio playback service and an audio
 * cache service, and registers broadcast receivers for playback, cache, ringtone and
 * playlist-manager events; on stop it undoes each of these. The playlist comes from one of two
 * places: an in-memory build from resource arrays, shown at once, or an asynchronous load, expand
 * or save by the playlist manager service. That service's results arrive through the
 * playlist-manager receiver, and the playlist object itself is handed over through a static setter
 * because intents carry only resource ids and file names. Context-menu entries are picked from the
 * item's cache and playback state, and track info is fetched by a background task launched from a
 * progress dialog. List scroll, repeat mode and dialog contents are kept across restarts in the
 * saved-state bundle and in preferences.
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
import java.util.Date;

public class Podcast4365 extends SherlockListActivity implements View.OnClickListener {
    // Fields ====================================================================================
    private Podcast4365$AudioServiceReceiver audioServiceReceiver;
    private Podcast4365$AudioCacheServiceReceiver cacheReceiver;
    private Podcast4365$SetRingtoneReceiver ringtoneReceiver;
    private Podcast4365$PlaylistManagerReceiver playlistReceiver;
    /**
     * Shared by every instance of the activity. onCreate uses it to look up the "gallery" resource
     * passed to the action bar setup.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    // Constants ==================================================================================
    // Constants - Progress dialogs ===============================================================
    private static final int DLG_PROGRESS_GET_TRACK_INFO = 3;
    // Constants - Display info dialogs ===========================================================
    private static final int DLG_DISPLAY_TRACK_INFO = 2;
    private static final int DLG_DISPLAY_ABOUT_BOX = 0;
    // Constants - Menu items =====================================================================
    private static final int MENU_ITEM_SET_AS_RINGTONE = 1;
    private static final int MENU_ITEM_SET_AS_NOTIFICATION = 2;
    private static final int MENU_ITEM_SET_AS_ALARM = 3;
    private static final int MENU_ITEM_SHARE = 4;
    private static final int MENU_ITEM_GET_TRACK_INFO = 6;
    private static final int MENU_ITEM_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_ITEM_DOWNLOAD_SILENTLY = 12;
    private static final int MENU_ITEM_CANCEL_DOWNLOAD = 13;
    private static final int MENU_ITEM_STREAM = 14;
    private static final int MENU_ITEM_PLAY = 15;
    private static final int MENU_ITEM_PAUSE = 16;
    private static final int MENU_ITEM_STOP = 17;
    private static final int MENU_ITEM_REWIND = 18;
    private static final int MENU_ITEM_DELETE = 19;
    // Constants - Saved state keys ===============================================================
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATUS_TEXT = "StatusText";
    private static final String START_REFRESH_IN_PROGRESS = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    // Preferences ================================================================================
    private static boolean showDownloadOptions = true;
    /**
     * Name given to both the empty playlist built for expansion and the in-memory playlist built
     * in onCreate, so both are named alike.
     */
    private static final String INITIAL_PLAYLIST_NAME = "Podcast4365/podcast_playlist_249955_236075_4365";
    /**
     * File name sent to the playlist manager for load, save and expand, so all three work on the
     * same saved playlist.
     */
    private static final String PLAYLIST_FILENAME = "Podcast4365_playlist.json";
    // Maximum age of a saved playlist (one day)
    private static final long CACHE_TIMEOUT_MILLISECS = 86400000L;
    /**
     * -1 means not yet resolved; onCreate replaces it with the index from UiHelper, and later
     * theme calls reuse that index.
     */
    private int themeIndex = -1;
    /**
     * Replaced on every onStart with the default play mode from the podcast preferences.
     */
    private PlayMode sourceType = PlayMode.STREAM;

    // Views
    TextView currentTimeView;
    private View trackInfoView;
    private ImageView artworkView;
    private TextView trackTitleView;

    SeekBar seekBar;
    // Media player state
    private boolean refreshInProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set in onCreate for
     * expandable playlists and saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Whether the playlist is built by the playlist manager. It drives loading in onCreate,
     * reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * The inflated refresh item, or null when the menu is not built yet or has no refresh entry.
     * showRefreshProgress and hideRefreshProgress put the spinner on it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Added to list positions to turn them into playlist indices in the context-menu and click
     * handlers; at its default of 0 the two are equal.
     */
    private int indexOffset;
    /**
     * Kept apart from the view so onSaveInstanceState can save it even when the title view is
     * missing.
     */
    private String statusText;
    /**
     * Created on first use and then reused, so a quick series of repeat-mode changes replaces the
     * shown text rather than queueing several toasts.
     */
    private Toast statusToast = null;
    /**
     * serviceBound is true while the audio service is bound. serviceBinding is true from the
     * bindService call until the binding settles, so startAudioService and playTrack do not bind
     * twice. onStop clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Same pairing as for the audio service: onStart binds only when neither flag is set, and
     * onStop clears both after unbinding.
     */
    boolean cacheServiceBound;
    private boolean cacheBindRequested;
    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in every onPause.
     */
    private boolean configChanging;

    /**
     * Gates for the context-menu actions. With these starting values the ringtone, notification
     * and alarm handlers skip setRingtone, while sharing stays offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action from the options menu instead of
     * wiring it up.
     */
    private boolean shareMenuEnabled = false;

    boolean advancedEnabled = false;


    /**
     * List view state captured in onSaveInstanceState and read back in onRestoreInstanceState.
     * onResume applies it once and then clears it so a later resume does not jump back.
     */
    private Parcelable listState;
    /**
     * Bound to the thread that creates the activity. Track-info errors are posted through it so
     * they run after onPrepareDialog has returned.
     */
    private final Handler handler = new Handler();
    /**
     * Screen rotation recorded at creation, or -1 if the default display could not be read.
     */
    private int displayRotation = -1;
    /**
     * True while the track-info dialog is meant to be shown; saved in the bundle so onCreate can
     * restore the dialog state.
     */
    boolean showingTrackInfo;
    // Services
    AudioService audioService;
    AudioCacheService audioCacheService;
    // Background task handling ===================================================================
    // AsyncTask subclasses
    Cancelable trackInfoTask;
    /**
     * The running cache-status update task; onStop cancels it and drops the reference.
     */
    CacheStatusUpdateTask cacheLoadTask;
    // Data for background tasks
    AudioItem pendingTrackItem;
    /**
     * Values shown in the track-info dialog. onPrepareDialog reads them and hides any section
     * whose value is empty, and they are saved and restored across recreation.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast,
            trackInfoDescription;
    /**
     * Vertical scroll of the track-info dialog, read from its scroll view when state is saved.
     */
    int trackInfoScrollY;

    // Service connections ========================================================================
    private ServiceConnection audioConnection = new PlaylistServiceConnection6(this);

    private ServiceConnection cacheConnection = new PlaylistCacheConnection2(this);
    // Data structures ============================================================================
    Playlist playlist;
    CacheStore cacheStore;
    // Misc =======================================================================================
    boolean pendingPlaylistRefresh;

    // Progress update ===================================================================================
    private RepeatingTask progressTracker = new RepeatingTask(new PlaylistBlinkRunnable(this));

    /**
     * Runnable given this activity that handles progress updates.
     */
    Runnable updateRunnable = new PlaylistProgressRunnable(this);


    /**
     * Creates a descriptive string for an audio item.
     * <p/>
     * For example: "Title (Album, Artist, Date)" followed by the item's URI.
     */
    private String describeItem(AudioItem item) {
        // Empty unless the item has a title or a URI; the result is then passed through the
        // listening_to resource, so the caller receives that template even for a null item.
        String result = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String date = item.getDate();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasDate = (date != null && date.length() > 0);
                // The bracket holds album, artist and date in that order, with ", " before each
                // part but the first. For example, title "Ep 1", no album, artist "Ann" and a
                // parseable date give "Ep 1 (Ann, <short date>)".
                if (hasAlbum || hasArtist || hasDate) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasDate) {
                            // Dates are parsed and then formatted for the device locale with an
                            // abbreviated month, so the shown text does not depend on the stored
                            // date format.
                            Date dateObj = DateParser.parse(date);
                            title += ", " + DateUtils.formatDateTime(this, dateObj.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasDate) {
                            Date dateObj = DateParser.parse(date);
                            title += ", " + DateUtils.formatDateTime(this, dateObj.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                        }
                    } else if (hasDate) {
                        Date dateObj = DateParser.parse(date);
                        title += DateUtils.formatDateTime(this, dateObj.getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                    }
                    title += ")";
                }
                if (title.length() > 0) {
                    title += " ";
                }
                // The URI always follows a titled description after a space. For example, "Ep 1
                // (Ann)" and "ep1.mp3" become "Ep 1 (Ann) ep1.mp3".
                title += item.getUri();
                result = title;
            } else {
                // Without a title, only the URI is used, and the result stays empty if the URI is
                // empty too.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    result = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * Sets an audio item as a ringtone.
     */
    private void setRingtone(int position, int type) {
        // Sanity check - is external storage available?
        String state = Environment.getExternalStorageState();
        // The checks run in a fixed order: storage mounted, playlist present, index valid, item
        // not a live stream, and phone capability for the ringtone type. The first check that
        // fails shows its own toast and stops.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Sanity check - is playlist available?
            if (playlist != null) {
                // Get audio item from playlist
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    boolean isStream = item.getType().isLiveStream();
                    if (!isStream) {
                        // Does the device have phone capability?
                        TelephonyManager manager =
                                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // Defaults to true when no TelephonyManager is returned, so only a device
                        // that reports PHONE_TYPE_NONE is refused. It is refused only for
                        // TYPE_RINGTONE; notification and alarm sounds still go through.
                        boolean mobileFlag = true;
                        if (manager != null) {
                            mobileFlag = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                        }
                        if (!mobileFlag && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The copy is done by SetRingtoneService. Its RINGTONE_SET or ERROR
                            // broadcast comes back through ringtoneReceiver, which onStart
                            // registers.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM",
                                    item);
                            intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(intent);
                        }
                    } else {
                        // getTypeLabel throws for any type other than the three RingtoneManager
                        // constants, which are the only values the context-menu handler passes.
                        String typeLabel = getTypeLabel(type);
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, typeLabel),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeLabel = getTypeLabel(type);
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, typeLabel),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the list of audio items from a JSON format file.
     */
    private void loadPlaylist(long maxAge) {
        // Asynchronous: the playlist manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
        // broadcast to playlistReceiver. onCreate passes CACHE_TIMEOUT_MILLISECS, or 0 when track
        // info is being restored, and onRestart always passes CACHE_TIMEOUT_MILLISECS.
        Intent intent = new Intent(
                "com.mivorio.dev236075.app249955.Podcast4365.PlaylistManager.action.LOAD",
                null, this, Podcast4365_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Refresh the list displaying items from the playlist
     */
    void refreshList(ListView list) {
        if (list != null) {
            // The first call creates the adapter. Later calls swap the playlist and cache store
            // into the same adapter instance, so the list view keeps its adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        audioCacheService, R.layout.podcast_list_row_podcast4365));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    // The cache store is only replaced when the service is bound, so a null
                    // service leaves the old store in place; onStop clears it explicitly.
                    if (audioCacheService != null) {
                        adapter.setCacheStore(audioCacheService);
                    }
                }
            }

            // Restore list scroll position if possible
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            // Restores the position saved by saveListState. With nothing saved both values default
            // to 0, which scrolls to the top. The position is applied to this activity's own list
            // view rather than to the list argument.
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Start playing if a playlist refresh is pending
            if (pendingPlaylistRefresh && playlist != null && audioService != null) {
                // Plays from the start only when the service is stopped, or is paused on a
                // different playlist; a paused track of this same playlist stays paused. The flag
                // is cleared only when playlist and service are both present, so otherwise the
                // request waits for a later call.
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !isCurrentPlaylist)) {
                    // Start playing the first item
                    playTrack(0);
                }
                pendingPlaylistRefresh = false;
            }
        }
    }

    /**
     * Sets the repeat mode, and optionally displays a short-lived on-screen Toast to indicate
     * the new mode.
     */
    private void setRepeatMode(RepeatMode mode, String status) {
        // Set repeat mode on service
        if (audioService != null) {
            // Applied to both service and playlist so the two agree whichever one drives the next
            // track change.
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // Store preference
        SharedPreferences preferences =
                getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity",
                        MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously, so an immediate toggle reads the new value.
                editor.commit();
            }
        }

        // Display status Toast
        boolean showToast = (status != null && status.length() > 0);
        if (showToast && status != null && status.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(status);
                statusToast.show();
            }
        }
    }

    /**
     * Sets the status text at the bottom of the screen
     */
    void setStatusText(String text) {
        // The text is stored before the view lookup, so it is kept for saving even when the layout
        // has no title view.
        statusText = text;
        // The view is looked up again after playTrack or onStop reset the cached reference to
        // null.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Sets the current playback time text.
     */
    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Tells if the cached file for the given URI exists.
     */
    boolean isCachedFileAvailable(String uri) {
        // True only when the cache service is bound, the URI is non-empty and a file already
        // exists at the cache path for that URI; a queued or running download does not count.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Hands an updated playlist to the audio service, keeping the current track and play state
     * where the service's playlist matches it.
     */
    void updateServicePlaylist(Playlist newPlaylist) {
        // Does nothing unless both the service and the new playlist exist. If the service has no
        // playlist yet, the new one is handed over as it is, without index or state copying.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.logState();
                // When the service's playlist does not match the one shown here, the new playlist
                // is only accepted if it is the same playlist; otherwise the method returns and
                // leaves the service untouched.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Find the index of the currently playing item in the updated playlist
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOf(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one outside the new playlist, leaves the new playlist's
                    // own current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state so the handed-over playlist reflects what is
                // actually playing.
                newPlaylist.setState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Play a track now.
     */
    final void playTrack(int index) {
        if (playlist != null) {
            // The playlist index is set first so the service receives a playlist already pointing
            // at the chosen track. Adapter positions are read as playlist indices here.
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            // Set new playlist on audio service
            audioService.setPlaylist(playlist);

            // Reset service
            audioService.refresh();

            // Set service to automatically resume
            final boolean active = true;
            audioService.setActive(active);

            // Start or restart the service
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
            // Get bookmark position (if any)
            if (audioCacheService != null) {
                // A stored bookmark of 0 or more is passed as SEEK_TO so playback resumes there; a
                // negative value means no bookmark, and the extra is left out.
                int seekTo = audioCacheService.getPosition(item.getUri());
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
                }
            }
            startService(intent);

            // Get service ref if we don't have it
            trackTitleView = null;
            // The same play intent is reused to bind when no binding exists yet, and
            // serviceBinding stops startAudioService from binding again.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Gets a label for a ringtone type, used in messages about setting a media file as a
     * ringtone/notification/alarm.
     */
    private String getTypeLabel(int type) {
        String typeLabel = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeLabel = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeLabel;
    }

    /**
     * Launches the Playlist Manager service to expand the playlist.
     */
    final void expandPlaylist() {
        // Asynchronous: the playlist manager expands the playlist from the four resource arrays,
        // saves it because SAVE_AFTER_EXPANDING is true, and broadcasts the outcome to
        // playlistReceiver.
        Intent intent = new Intent(
                "com.mivorio.dev236075.app249955.Podcast4365.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast4365_PlaylistManager.class);
        // Built without tracks and with the same name and settings as the in-memory playlist in
        // onCreate. The shuffle mode is carried over from the current order and repeat is reset to
        // OFF.
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setName(INITIAL_PLAYLIST_NAME)
                .setExpandMode(ExpandMode.MANUAL)
                .setShuffleMode(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev236075.app249955.Podcast4365_Episode")
                .build();
        if (newPlaylist != null) {
            // The playlist object travels through this static setter, since the intent carries
            // only resource ids and the file name.
            Podcast4365_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast4365_track_files);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast4365_track_titles);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast4365_track_descriptions);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast4365_track_types);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            // The spinner stays until hideRefreshProgress is called.
            showRefreshProgress();
        } else {
            // If the playlist cannot be built, the current playlist is redisplayed so the list
            // does not stay stale.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Saves the playlist to a JSON-format file
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev236075.app249955.Podcast4365.PlaylistManager.action.SAVE",
                null, this, Podcast4365_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The playlist is handed over before startService so the manager saves this playlist; it
        // answers with a PLAYLIST_SAVED broadcast.
        Podcast4365_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Gets the order for playing items: the playlist's order, else the service's, else
     * sequential.
     */
    final ShuffleMode getPlayOrder() {
        ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            // The shown playlist takes precedence over the service even when the two disagree;
            // SEQUENTIAL is used only when neither exists.
            if (playlist != null) {
                shuffleMode = playlist.getShuffleMode();
            } else {
                if (audioService != null) {
                    shuffleMode = audioService.getShuffleMode();
                } else {
                    shuffleMode = ShuffleMode.SEQUENTIAL;

                }
            }
        }
        return shuffleMode;
    }

    /**
     * Saves the current scroll position, and the playlist's player state and current track.
     */
    private void saveListState() {
        // Stores the first visible row and its pixel offset. For example, row 12 scrolled 30 px
        // above the top saves listIndex 12 and listTop -30, which refreshList restores with
        // setSelectionFromTop.
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = (topView == null ? 0 : topView.getTop());
        // These are the activity's own preferences, separate from the named file that holds
        // REPEAT_MODE.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // Playback state and current index are saved only when a playlist exists.
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Tells if the service has a playlist and that playlist is the current one.
     */
    final boolean isPlaylistPlaying() {
        // Only compares playlists, so it is also true while the service is paused or stopped on
        // this playlist; prev and next use it to route to the service.
        return (audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Creates a share Intent.
     */
    private Intent createShareIntent() {
        // Determine share text based on current audio, if any
        String shareText = "";
        // The sources are tried in turn: the active service's now-playing text plus its current
        // URI, then the shown playlist's current item, then the activity title. For example,
        // now-playing text "Episode 5" with URI "ep5.mp3" gives listening_to("Episode 5") followed
        // by " ep5.mp3".
        if (audioService != null && audioService.isActive()) {
            // Get descriptive text about current playing audio item
            String text = audioService.getNowPlayingText();
            // The no_track placeholder is left out, so an idle service contributes only its
            // current item's URI.
            if (text != null && text.length() > 0
                    && !text.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, text);
            }

            // Append name of current audio item to descriptive text
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = describeItem(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to,
                    UiHelper.getActivityTitle(this, themeIndex));
        }

        // Create Intent with normal ACTION_SEND to launch share buttons
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/plain");
        sendIntent.putExtra("android.intent.extra.TEXT", shareText);
        return sendIntent;
    }

    /**
     * Shows a 'refresh in progress' spinner in the action bar.
     */
    private void showRefreshProgress() {
        // With a menu item present the spinner is shown now and nothing is left pending. Before
        // the menu exists, for example when called from onCreate, the flag is set instead so
        // onCreateOptionsMenu shows the spinner later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Hides the 'refresh in progress' spinner in the action bar.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Cleared even when there is no menu item, so a spinner requested earlier is not shown
        // later by onCreateOptionsMenu.
        refreshInProgress = false;
    }

    /**
     * Starts a task that updates the cache status of the list items.
     */
    final void startCacheStatusUpdate() {
        // A new task is made on each call; onStop cancels whichever one is held.
        cacheLoadTask = new CacheStatusUpdateTask(this);
        if (cacheLoadTask != null) {
            cacheLoadTask.execute(new Void[0]);
        }
    }

    /**
     * Binds to the Audio Service, creating it, unless already bound or binding.
     */
    final void startAudioService() {
        // Both flags are checked so repeated onStart calls, or an earlier playTrack bind, do not
        // bind twice; onStop resets them.
        if (!serviceBound && !serviceBinding) {
            // Bind to service
            serviceBinding = true;
            Intent intent = new Intent(
                    "com.mivorio.dev236075.app249955.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
            // BIND_AUTO_CREATE creates the service if it is not running, and the connection
            // callback later supplies the service reference.
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
    }

    // Activity method overrides ==================================================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before super, which finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // The service is given this playlist and reset before the play intent, which
                // starts at the playlist's current index, or 0 without a playlist.
                if (audioService != null) {
                    // Tell service to start host player
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // If audio service is playing the playlist, command service to skip to previous
                // track
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }

                // Otherwise, update current selected item in playlist
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                // If audio service is playing the playlist, command service to skip to next
                // track
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getSkipAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }

                // Otherwise, update current selected item in playlist
                else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                String message;
                // Determine the toggled shuffle mode and its status message
                ShuffleMode shuffleMode = getPlayOrder();
                if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                    message = getString(R.string.audio_shuffle_is_on);
                    shuffleMode = ShuffleMode.SHUFFLE;
                } else {
                    message = getString(R.string.audio_shuffle_is_off);
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                if (audioService != null) {
                    audioService.setShuffleMode(shuffleMode);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Set repeat state of Audio Service to next value, and get message to display in
                // toast
                String message = null;
                // The current mode is read from the stored preference rather than from the
                // service, so the cycle follows the last saved choice. It runs OFF → ONE_TRACK →
                // ALL_TRACKS → OFF; for example, a stored "ONE_TRACK" becomes ALL_TRACKS with the
                // repeating_all_songs toast.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev236075.app249955.SoundBoardActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                    case OFF:
                        repeatMode = RepeatMode.ONE_TRACK;
                        message = getString(R.string.repeating_current_song);
                        break;

                    case ONE_TRACK:
                        repeatMode = RepeatMode.ALL_TRACKS;
                        message = getString(R.string.repeating_all_songs);
                        break;

                    case ALL_TRACKS:
                        repeatMode = RepeatMode.OFF;
                        message = getString(R.string.repeat_is_off);
                        break;
                }

                setRepeatMode(repeatMode, message);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int itemId = item.getItemId();
        // An item id of -1 is not one of the list positions set by onCreateContextMenu, so it goes
        // to super.
        if (itemId != -1) {
            int groupId = item.getGroupId();
            Intent shareIntent = null;
            // The item id carries the list position, so indexOffset is added again here to get the
            // playlist index.
            final int index = indexOffset + itemId;
            switch (groupId) {
                case MENU_ITEM_SET_AS_RINGTONE:
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    // Each handled group returns true whether or not an action ran, so the
                    // selection is always consumed.
                    result = true;
                    break;

                case MENU_ITEM_SET_AS_NOTIFICATION:
                    if (notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    result = true;
                    break;

                case MENU_ITEM_SET_AS_ALARM:
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    result = true;
                    break;

                case MENU_ITEM_SHARE:
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(index);
                            if (item2 != null) {
                                // Constructs a descriptive string to share about the selected item
                                String typeText = describeItem(item2);
                                if (typeText.length() == 0) {
                                    typeText = getString(R.string.listening_to,
                                            UiHelper.getActivityTitle(this, themeIndex));
                                }

                                // Sets up the Intent
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", typeText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        // Launches the share sheet
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    result = true;
                    break;

                case MENU_ITEM_GET_TRACK_INFO: {
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            item2.getType().isLiveStream();
                            pendingTrackItem = item2;
                            showDialog(DLG_PROGRESS_GET_TRACK_INFO);
                        }
                    }
                    result = true;
                    break;
                }

                case MENU_ITEM_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        // Only downloadable items that are not live streams are downloaded. When
                        // the cache service is bound it is called directly; otherwise it is
                        // started with a DOWNLOAD intent carrying the URI and AUTOPLAY true.
                        if (item2 != null && item2.isDownloadable()) {
                            if (!item2.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(item2.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI",
                                            item2.getUri());
                                    intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    result = true;
                    break;

                case MENU_ITEM_DOWNLOAD_SILENTLY:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null && item2.isDownloadable()) {
                            if (!item2.getType().isLiveStream()) {
                                // Same path as download-and-play, but with autoplay off in both
                                // the direct call and the intent.
                                if (audioCacheService != null) {
                                    audioCacheService.download(item2.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI",
                                            item2.getUri());
                                    intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    result = true;
                    break;

                case MENU_ITEM_CANCEL_DOWNLOAD:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            // Requires the bound cache service; with no binding the cancel request
                            // is dropped.
                            audioCacheService.cancelDownload(item2.getUri());
                        }
                    }
                    result = true;
                    break;

                case MENU_ITEM_STREAM:
                    // Streaming and playing take the same path; the cache and service decide
                    // whether to stream or play a cached file.
                    playTrack(index);
                    result = true;
                    break;

                case MENU_ITEM_PLAY:
                    playTrack(index);
                    result = true;
                    break;

                case MENU_ITEM_PAUSE:
                    // Acts only when the selected row is the service's current track of this same
                    // playlist. The service is reset and marked active before the pause intent is
                    // sent.
                    if (audioService != null && playlist != null &&
                            (playlist.isSamePlaylist(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(index))) {
                        audioService.refresh();
                        final boolean play = true;
                        audioService.setActive(play);
                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                    result = true;
                    break;

                case MENU_ITEM_STOP:
                    if (audioService != null && playlist != null &&
                            (playlist.isSamePlaylist(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(index))) {
                        audioService.refresh();
                        final boolean play = true;
                        audioService.setActive(play);
                        Intent intent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                    result = true;
                    break;

                case MENU_ITEM_REWIND:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean updateUI = false;
                        // For the current track the service seeks to 0 and the cached bookmark is
                        // cleared. For any other track only the bookmark is reset, which needs the
                        // cache service. The adapter is redrawn afterwards so the row's position
                        // display updates.
                        if (isCurrentPlaylist && playlist.isCurrentIndex(index)) {
                            updateUI = true;
                            audioService.refresh();
                            final boolean play = true;
                            audioService.setActive(play);
                            final int position = 0;
                            audioService.seekTo(position);
                            if (audioCacheService != null) {
                                int to = 0;
                                audioCacheService.setPosition(playlist.getUri(index), to);
                            }
                        } else if (audioCacheService != null) {
                            updateUI = true;
                            int to = 0;
                            audioCacheService.setPosition(playlist.getUri(index), to);
                        }
                        if (updateUI) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    result = true;
                    break;

                case MENU_ITEM_DELETE: {
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            // Deletes through the bound cache service, or else starts it with a
                            // DELETE intent carrying the URI.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item2.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev236075.app249955.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI",
                                        item2.getUri());
                                startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
                }

                default:
                    // Any group not listed here goes to super.
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // Resolved once per instance; the index is then used for the action bar theme and, in
        // onStart, for the action bar update.
        if (themeIndex == -1) {
            themeIndex = UiHelper.getThemeIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, themeHelper.lookup(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, themeIndex);
        }
        // Set status text, playlist, etc. based on saved state (if any)
        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            // Track info counts as pending when the dialog was showing or a fetch was still
            // running. This decides the load age passed to loadPlaylist further down.
            trackInfoPending = showingTrackInfo;
            pendingTrackItem =
                    (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (pendingTrackItem != null) {
                trackInfoPending = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY =
                    savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            String text = savedInstanceState.getString(STATUS_TEXT);
            if (text != null) {
                setStatusText(text);
            }
            // Restores the spinner request and refresh-item state so the rebuilt menu matches the
            // earlier one.
            refreshInProgress =
                    savedInstanceState.getBoolean(START_REFRESH_IN_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        // Cleared on each create, so no automatic play start carries over from an earlier
        // instance.
        pendingPlaylistRefresh = false;

        ListView list = getListView();
        // Long-pressing a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(list);

        // Set background to frosted
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }

        // Set up the playlist unless the playlist manager already holds one
        if (!Podcast4365_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4365_track_types,
                    R.array.Podcast4365_track_files);
            // Expandable playlists are loaded asynchronously and need the refresh action. A max
            // age of 0 is passed when track info is being restored.
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = CACHE_TIMEOUT_MILLISECS;
                if (showingTrackInfo || trackInfoPending) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                // Create in-memory playlist directly
                playlist = new
                        PlaylistBuilder(this)
                        .setName(INITIAL_PLAYLIST_NAME)
                        .setTracks(this, R.array.Podcast4365_track_files, R.array.Podcast4365_track_titles,
                                R.array.Podcast4365_track_descriptions, R.array.Podcast4365_track_types)
                        .setExpandMode(ExpandMode.MANUAL)
                        .setShuffleMode(getPlayOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev236075.app249955.Podcast4365_Episode")
                        .build();

                // Load items into list view
                refreshList(list);
            }
        } else {
            // Determine whether the playlist is expandable on first creation
            if (savedInstanceState == null) {
                boolean isExpandable = Playlist.isExpandable(this,
                        R.array.Podcast4365_track_types, R.array.Podcast4365_track_files);
                playlistExpandable = isExpandable;
                needRefreshAction = isExpandable;
            }

            // Put the refresh spinner back if needed
            if (Podcast4365_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys then adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout masterLayout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityHooks.setupLayout(this, masterLayout);
        ActivityUtils.init(this);

        // Save display rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Positions come from the adapter, and indexOffset turns them into playlist indices. The
        // entries still store info.position, so onContextItemSelected adds the offset again.
        final int index = indexOffset + info.position;

        // Set title using title of selected item
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                String title = item.getTitle();
                menu.setHeaderTitle(title);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Download, playback and delete entries are offered only while the cache service is
            // bound; share is added regardless.
            if (audioCacheService != null) {
                // This branch is for remote, downloadable items not yet in the cache; the else
                // branch covers local, non-downloadable or already cached items.
                if (item != null && item.isDownloadable() && !item.isLocalFile()
                        && !audioCacheService.isCached(item.getUri())) {
                    if (showDownloadOptions) {
                        String uri = item.getUri();
                        boolean enabled = false;
                        if (audioCacheService != null) {
                            CacheState status = audioCacheService.getStatus(uri);
                            // Download entries appear unless the item is queued, downloading,
                            // downloaded or playing, and download-and-play is also left out while
                            // it streams. For example, status DOWNLOADING gives only Cancel
                            // download among these entries.
                            enabled = (status != CacheState.QUEUED
                                    && status != CacheState.DOWNLOADING
                                    && status != CacheState.DOWNLOADED
                                    && status != CacheState.PLAYING);
                        }
                        if (enabled) {
                            if (audioCacheService.getStatus(item.getUri())
                                    != CacheState.STREAMING) {
                                menu.add(MENU_ITEM_DOWNLOAD_AND_PLAY, info.position, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(MENU_ITEM_DOWNLOAD_SILENTLY, info.position, 0,
                                    R.string.audio_context_menu_download);
                        }
                    }
                    String uri = item.getUri();
                    boolean downloadEnabled =
                            (audioCacheService != null ? (audioCacheService.getStatus(uri)
                                    == CacheState.DOWNLOADING) : false);
                    if (downloadEnabled) {
                        menu.add(MENU_ITEM_CANCEL_DOWNLOAD, info.position, 0,
                                R.string.audio_context_menu_cancel_download);
                    }
                    String uri2 = item.getUri();
                    boolean streamOptionEnabled = false;
                    if (audioCacheService != null) {
                        CacheState status2 = audioCacheService.getStatus(uri2);
                        // Streaming is offered unless the item is already streaming, downloading,
                        // downloaded or playing.
                        streamOptionEnabled = (status2 != CacheState.STREAMING
                                && status2 != CacheState.DOWNLOADING
                                && status2 != CacheState.DOWNLOADED
                                && status2 != CacheState.PLAYING);
                    }
                    if (streamOptionEnabled) {
                        menu.add(MENU_ITEM_STREAM, info.position, 0,
                                R.string.audio_context_menu_stream);
                    }
                    // Pause, stop and rewind for the current track depend on the service's live
                    // state. Other tracks get rewind only when the cache holds a bookmark above 0.
                    boolean optionsEnabled = (audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index));
                    if (optionsEnabled && audioService.isPlaying()) {
                        menu.add(MENU_ITEM_PAUSE, info.position, 0,
                                R.string.audio_context_menu_pause);
                    }
                    if (optionsEnabled && (audioService.isPlaying()
                            || audioService.isPaused())) {
                        menu.add(MENU_ITEM_STOP, info.position, 0,
                                R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_ITEM_REWIND, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.getUri()) > 0) {
                        menu.add(MENU_ITEM_REWIND, info.position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean currentPlaylist = (audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()));
                    boolean currentTrack = (currentPlaylist && playlist.isCurrentIndex(index));
                    // This branch reads the playlist's stored state rather than asking the
                    // service. Play is offered unless this row is the current track and Playing,
                    // and pause is offered while Playing or Preparing.
                    PlaybackState playbackState = playlist.getState();
                    if (!currentTrack || playbackState != PlaybackState.Playing) {
                        menu.add(MENU_ITEM_PLAY, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (currentTrack) {
                        if (playbackState == PlaybackState.Playing
                                || playbackState == PlaybackState.Preparing) {
                            menu.add(MENU_ITEM_PAUSE, info.position, 0,
                                    R.string.audio_context_menu_pause);
                        }
                        if (playbackState != PlaybackState.Stopped) {
                            menu.add(MENU_ITEM_STOP, info.position, 0,
                                    R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(MENU_ITEM_REWIND, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.getUri()) > 0) {
                        menu.add(MENU_ITEM_REWIND, info.position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for items whose file is in the cache.
                    if (item != null && audioCacheService.isCached(item.getUri())) {
                        menu.add(MENU_ITEM_DELETE, info.position, 0,
                                R.string.audio_context_menu_delete);
                    }
                }
            }

            // Add the share item
            if (shareEnabled) {
                menu.add(MENU_ITEM_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DLG_DISPLAY_ABOUT_BOX:
                dialog = AboutDialog.createAboutDialog(this);
                break;

            case DLG_PROGRESS_GET_TRACK_INFO: {
                // The cancel listener receives this activity so a cancelled dialog can end the
                // running track-info fetch.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new LoadCancelListener(this));
                break;
            }

            case DLG_DISPLAY_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field because onPrepareDialog and onSaveInstanceState read the fields
                // and scroll position from this view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener3(this))
                        .setOnCancelListener(new DialogCancelListener4(this));
                dialog = builder.create();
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
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
            // Show Share Intent
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null) {
                    // The share action keeps its history in this named file and uses the intent
                    // built now from the current playback.
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        UiHelper.addCommonMenuItems(inflater, menu, true);
        // The refresh item is kept only for expandable playlists. If a spinner was requested
        // before the menu existed, it is shown now.
        if (needRefreshAction) {
            // Keep the refresh item so its progress spinner can be shown
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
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
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        final AudioService service = audioService;
        // Stop any background task
        if (trackInfoTask != null) {
            // Cancelling the task and clearing pendingTrackItem stops a finished task from writing
            // into a destroyed activity.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        // Free references
        audioService = null;
        // Drawables are cleared so the destroyed activity's image view does not keep them.
        if (artworkView != null) {
            artworkView.setImageDrawable(null);
            artworkView.setBackgroundDrawable(null);
            artworkView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int index, long id) {
        final int playlistIndex = indexOffset + index;
        // A negative index, possible only if indexOffset is negative, opens nothing but is still
        // passed to super.
        if (playlistIndex >= 0) {
            // Open Content Activity
            Intent intent = new Intent(this, Podcast4365_Episode.class);

            // Return to an existing instance if one is already in the stack
            intent.addFlags(0x4000000);

            // Pass the playlist index of the selected track
            intent.putExtra("TRACK_INDEX", playlistIndex);

            // Store the playlist in the playlist manager
            Podcast4365_PlaylistManager.setCurrentPlaylist(playlist);
            ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
        }
        super.onListItemClick(list, view, index, id);
    }

    // Handles options menu selections
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.preferences: {
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                result = true;
                break;
            }

            case R.id.refresh:
                // Store the scroll position before refreshing
                saveListState();

                // Launch Podcast4365_PlaylistManager to expand the playlist
                expandPlaylist();
                result = true;
                break;

            case R.id.share:
                // Starts Share Intent
                startActivity(createShareIntent());
                result = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;

            case R.id.shuffle_mode_on: {
                ShuffleMode mode = ShuffleMode.SHUFFLE;
                if (audioService != null) {
                    audioService.setShuffleMode(mode);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(mode);
                }
                result = true;
                break;
            }

            case R.id.shuffle_mode_off: {
                ShuffleMode mode = ShuffleMode.SEQUENTIAL;
                if (audioService != null) {
                    audioService.setShuffleMode(mode);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(mode);
                }
                result = true;
                break;
            }

            case R.id.repeat_mode_off:
                // The repeat choices need a playlist; without one, result stays false and the item
                // falls through to UiHelper and super.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;

            case R.id.goto_current_track:
                // Uses the same condition as onPrepareOptionsMenu, which hides this item when it
                // is not met; the toasts cover a menu that was shown under the old state.
                if (playlist != null && audioService != null) {
                    boolean hasPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int track = playlist.getCurrentIndex();
                    if (hasPlaylist && track != -1) {
                        // Open Content Activity
                        Intent intent = new Intent(this, Podcast4365_Episode.class);

                        // Return to an existing instance if one is already in the stack
                        intent.addFlags(0x4000000);

                        // Pass the playlist index of the current track
                        intent.putExtra("TRACK_INDEX", track);

                        // Store the playlist in the playlist manager
                        Podcast4365_PlaylistManager.setCurrentPlaylist(playlist);

                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                result = true;
                break;

            default:
                break;
        }
        // Short-circuits: UiHelper handles shared items only when this switch did not, and super
        // runs only when neither did.
        return result || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Store scroll position
        saveListState();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DLG_DISPLAY_TRACK_INFO) {
            // Filled only when the dialog should be showing and its view exists. The dialog may be
            // recreated, so every section is set again on each show.
            if (showingTrackInfo && trackInfoView != null) {
                // Set title
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    String title = trackInfoTitle;
                    if (title != null && title.length() > 0) {
                        titleText.setText(title);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Set artist
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, Shoutcast and description each follow the same pattern:
                // heading, separator line and text become VISIBLE when the value is non-empty and
                // GONE otherwise, so empty fields take no space.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                // Set album
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                // Set year
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                // Set Shoutcast tags
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                // Set description
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Scroll dialog to correct position
                        ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the view's queue instead of run now, so the scroll happens
                            // after this preparation has returned.
                            scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Launch task to get either stream info or file metadata for the
        // requested track, depending on the source type of the track.
        else if (id == DLG_PROGRESS_GET_TRACK_INFO) {
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                // Run appropriate task, depending on source type and contents
                boolean localFlag = false;
                // A task is chosen by source: StreamInfoTask for live streams, MetadataTask on an
                // asset file descriptor for bundled assets, and StreamLoadTask on the URI for
                // anything else. Whichever is used is stored in trackInfoTask so it can be
                // cancelled.
                if (item.getType().isLiveStream()) {
                    pendingTrackItem = item;
                    PlaylistMetadataCallback listener = new PlaylistMetadataCallback(this, item);
                    StreamInfoTask streamTask =
                            new StreamInfoTask(listener);
                    trackInfoTask = streamTask;
                    streamTask.execute(item.getUri());
                } else {
                    pendingTrackItem = item;
                    PodcastMetadataCallback4 listener = new PodcastMetadataCallback4(this, item);
                    if (item.isAsset()) {
                        localFlag = true;
                    }
                    if (localFlag) {
                        MetadataTask metadataTask =
                                new MetadataTask(listener);
                        trackInfoTask = metadataTask;
                        try {
                            // The asset path is the playlist folder plus "/" plus the URI when a
                            // folder is set. For example, folder "audio" and URI "ep1.mp3" open
                            // "audio/ep1.mp3".
                            String filename = item.getUri();
                            String path = playlist.getFolder();
                            if (path != null && !"".equals(path)) {
                                filename = path + "/" + filename;
                            }
                            metadataTask.execute(getAssets().openFd(filename));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On an open failure the pending state is cleared before the error
                            // runnable is posted, so a later state save does not restart the
                            // fetch.
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                Runnable runnable =
                                        new PodcastTrackInfoRunnable2(this, item);
                                handler.post(runnable);
                            }
                        }
                    } else {
                        StreamLoadTask loadTask =
                                new StreamLoadTask(listener);
                        trackInfoTask = loadTask;
                        loadTask.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item, for example after the item was dropped, the error handling
                // is posted to run after this call returns.
                if (handler != null) {
                    Runnable runnable = new TrackInfoErrorRunnable4(this);
                    handler.post(runnable);
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (playlist != null && audioService != null) {
                boolean hasPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int track = playlist.getCurrentIndex();
                // Visible only when the service holds this playlist and it has a current index,
                // the same check onOptionsItemSelected makes.
                item.setVisible(hasPlaylist && track != -1);
            } else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on return. An EXPANDED status expands again,
        // SAVED reloads from the file, and any other status leaves the playlist as it is.
        if (playlistExpandable) {
            // Get state of Podcast4365_PlaylistManager
            ActivityHooks.onRestart();
            PlaylistStatus result = Podcast4365_PlaylistManager.readStatus(this);

            if (result == PlaylistStatus.EXPANDED) {
                // Playlist was expanded: expand it again
                expandPlaylist();
            } else if (result == PlaylistStatus.SAVED) {
                // Playlist was saved: load it from the saved file
                loadPlaylist(CACHE_TIMEOUT_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Parked in the field until onResume, which applies it to the list view.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Applied once and cleared, so a later resume keeps the user's scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears it
        // again.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also kept in the field, which onResume would apply if it runs without recreation.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Save track info state
        if (pendingTrackItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingTrackItem);
        }
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read from the live dialog view; when the dialog is not showing it
        // is not written, and onCreate then restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        // These may be null; a null string read back in onCreate leaves the matching section
        // hidden.
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(START_REFRESH_IN_PROGRESS, refreshInProgress);

        // Save refresh spinner state
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        // Save status text
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        // Update the action bar for the theme
        UiHelper.updateActionBar(getSupportActionBar(), themeIndex);

        // Set stream type from preferences
        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        // Bind to audio service
        startAudioService();

        // Start cache service
        if (!cacheServiceBound && !cacheBindRequested) {
            // Set before bindService so a second onStart before the connection arrives does not
            // bind again.
            cacheBindRequested = true;

            // Bind to service
            Intent intent = new Intent(
                    "com.mivorio.dev236075.app249955.AudioCache.action.START", null,
                    this, AudioCacheService.class);
            bindService(intent, cacheConnection, BIND_AUTO_CREATE);
        }

        // Register audio cache service receiver
        if (cacheReceiver == null) {
            // Create condition filter for broadcast receiver
            IntentFilter filter = new IntentFilter(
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
            // Each filter adds the DEFAULT category, so broadcasts must carry that category to
            // match.
            filter.addCategory("android.intent.category.DEFAULT");

            // Register receiver
            cacheReceiver = new Podcast4365$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        // Register audio service receiver
        if (audioServiceReceiver == null) {
            // Create condition filter for broadcast receiver
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
            filter.addAction(
                    "com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
                    "com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
            filter.addAction(
                    "com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
            filter.addAction(
                    "com.mivorio.dev236075.app249955.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");

            // Register receiver
            audioServiceReceiver = new Podcast4365$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Register set ringtone receiver
        if (ringtoneReceiver == null) {
            // Create condition filter for broadcast receiver
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
            filter.addAction(
                    "com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");

            // Register receiver
            ringtoneReceiver = new Podcast4365$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Register playlist manager receiver
        if (playlistReceiver == null) {
            // Create condition filter for broadcast receiver
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev236075.app249955.Podcast4365.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.mivorio.dev236075.app249955.Podcast4365.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.mivorio.dev236075.app249955.Podcast4365.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.mivorio.dev236075.app249955.Podcast4365.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.mivorio.dev236075.app249955.Podcast4365.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");

            // Register receiver
            playlistReceiver =
                    new Podcast4365$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist to its JSON-format file
        if (playlistExpandable) {
            if (!Podcast4365_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // Stop the cache status update task
        if (cacheLoadTask != null) {
            // Cancelled so the task does not update the list after the activity is hidden.
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // Unbind from audio service (will not stop audio itself)
        if (serviceBound) {
            // Both flags are cleared so onStart binds again on the next start.
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // Tell adapter to forget about its reference to the CacheStore
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            // Cleared before the cache service is unbound so the adapter no longer refers to a
            // service this activity has released.
            adapter.setCacheStore((CacheStore) null);
        }

        // Unbind from audio cache service (will not affect any downloads in progress)
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheBindRequested = false;
        }

        // Unregister receivers
        if (cacheReceiver != null) {
            // Each receiver is unregistered and nulled so the matching onStart registers a fresh
            // one.
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Free controls
        trackTitleView = null;
        seekBar = null;

        // Remove refresh progress indicator if present
        hideRefreshProgress();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }
}
