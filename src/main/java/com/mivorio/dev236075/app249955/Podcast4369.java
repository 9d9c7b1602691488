/*
 * Runs the podcast episode list screen: it builds or loads the playlist, shows it in a list, and
 * drives playback and downloads through two bound services, one for audio playback and one for the
 * audio cache. Playlist loading, expanding and saving go to the playlist manager service as
 * intents, and results return as broadcasts handled by four receivers registered in onStart and
 * unregistered in onStop. These receivers write the same playlist, audioService and view fields
 * this class uses. Context menus, option items and player buttons act on the shared playlist and
 * forward commands to the services, keeping the service's playlist, shuffle and repeat settings in
 * step with the activity's.
 */
package com.mivorio.dev236075.app249955;

import android.app.Activity;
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

public class Podcast4369 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;
    /**
     * Context-menu group ids; each menu item carries its list position as its item id, and
     * onContextItemSelected picks the action by group.
     */
    private static final int CTX_MENU_GROUP_SET_AS_RINGTONE = 1;
    private static final int CTX_MENU_GROUP_SET_AS_NOTIFICATION = 2;
    private static final int CTX_MENU_GROUP_SET_AS_ALARM = 3;
    private static final int CTX_MENU_GROUP_SHARE = 4;
    private static final int CTX_MENU_GROUP_TRACK_INFO = 6;
    private static final int CTX_MENU_GROUP_DOWNLOAD = 11;
    private static final int CTX_MENU_GROUP_DOWNLOAD_ONLY = 12;
    private static final int CTX_MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CTX_MENU_GROUP_STREAM = 14;
    private static final int CTX_MENU_GROUP_PLAY = 15;
    private static final int CTX_MENU_GROUP_PAUSE = 16;
    private static final int CTX_MENU_GROUP_STOP = 17;
    private static final int CTX_MENU_GROUP_REWIND = 18;
    private static final int CTX_MENU_GROUP_DELETE = 19;

    /**
     * Static, so it is shared by every instance; it gates the download entries in the context
     * menu.
     */
    private static boolean downloadOptionsEnabled = true;
    /**
     * Reloaded from the preferences in onStart.
     */
    private PlayMode playbackSource = PlayMode.STREAM;
    Playlist playlist;
    /**
     * When set, populateList restarts playback from track 0 once if the service is preparing or
     * paused on a different playlist, then clears it.
     */
    boolean listNeedsReload;
    /**
     * playerBound and playerBinding together stop a second bindService call: playerBinding is set
     * as soon as a bind is requested, and both are cleared in onStop after unbinding.
     */
    boolean playerBound = false;
    private boolean playerBinding = false;
    /**
     * cacheServiceStarted marks a cache bind already requested in onStart; both cache flags are
     * reset in onStop once the connection is unbound.
     */
    boolean cacheServiceBound;
    private boolean cacheServiceStarted;
    /**
     * Whether the playlist comes from expandable track types; decides whether the playlist is
     * saved in onStop and refreshed in onRestart, and it survives recreation through the saved
     * state.
     */
    private boolean playlistExpandable;
    /**
     * Added to list positions to turn them into playlist indexes for the context menu and item
     * clicks; with an offset of 0, row 3 is track 3.
     */
    private int firstTrackOffset;
    /**
     * Keeps the refresh item in the options menu when true.
     */
    private boolean needRefreshAction;
    /**
     * Set when progress is requested before the refresh menu item exists, so onCreateOptionsMenu
     * can start the spinner once the item is created.
     */
    private boolean refreshInProgress;
    /**
     * Set true in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * The ringtone, notification, alarm and share flags gate those actions in
     * onContextItemSelected; shareMenuEnabled instead decides whether the action bar keeps its
     * share item.
     */
    private boolean ringtoneOptionEnabled = false;
    private boolean notificationOptionEnabled = false;
    private boolean alarmOptionEnabled = false;
    private boolean shareOptionEnabled = true;
    private boolean shareMenuEnabled = false;
    /**
     * Either may be null; audioService is also cleared in onDestroy.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Last text shown in the track title line; saved and restored under "StatusText".
     */
    private String statusText;
    private TextView trackTitleView;
    TextView currentTimeView;
    SeekBar seekBar;
    private ImageView frostingImage;
    int themeIndex = -1;
    /**
     * One toast is reused so that repeated repeat-mode messages replace each other instead of
     * queuing.
     */
    private Toast statusToast = null;
    private MenuItem refreshMenuItem;
    private final Handler uiHandler = new Handler();
    private int lastRotation = -1;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume.
     */
    private Parcelable listState;
    private Podcast4369$AudioServiceReceiver audioServiceReceiver;
    private Podcast4369$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast4369$SetRingtoneReceiver ringtoneReceiver;
    private Podcast4369$PlaylistManagerReceiver playlistReceiver;
    /**
     * Each bind made with these connections is undone in onStop, as is each receiver registration.
     */
    private ServiceConnection playerConnection = new PodcastAudioServiceConnection2(this);
    private ServiceConnection cacheConnection = new PodcastCacheServiceConnection4(this);
    private RepeatingTask cacheQueue = new RepeatingTask(new PodcastBlinkRunnable5(this));
    /**
     * Track-info dialog state; these fields are saved in onSaveInstanceState and read back in
     * onCreate so the dialog content survives a recreation.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Cache sync started when the cache file finishes loading; cancelled and dropped in onStop.
     */
    CacheSyncTask6 cacheLoadTask;
    AudioItem trackInfoItem;
    String trackInfoAlbum, trackInfoYear;
    int trackInfoScrollY;
    /**
     * Running track-info fetch; cancelled in onDestroy.
     */
    Cancelable trackInfoTask;
    boolean optionsEnabled = false;
    CacheStore pendingFetch;
    Runnable scrollTask = new PodcastProgressRunnable6(this);
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Builds the "listening to" share text for one item. With a title, the optional parts go in
     * parentheses in the order artist, album, date, followed by the URI: title "Intro", artist
     * "Band", no album or date and URI "a.mp3" give "Intro (Band) a.mp3". Without a title only the
     * URI is used, and with neither the empty string is passed. The result always goes through the
     * listening_to format string, and a date is parsed by DateParser and shown as an abbreviated
     * date.
     */
    private String buildTrackLabel(AudioItem item) {
        String trackLabel = "";
        if (item != null) {
            String trackLabel1 = item.getTitle();
            if (trackLabel1 != null && trackLabel1.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getDate();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parenthesis is opened only when at least one of artist, album or date is
                // present, so a bare title gets no empty "()".
                if (hasArtist || hasAlbum || hasYear) {
                    trackLabel1 += " (";
                    if (hasArtist) {
                        trackLabel1 += artist;
                        if (hasAlbum) {
                            trackLabel1 += ", " + album;
                        }
                        if (hasYear) {
                            trackLabel1 += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (hasAlbum) {
                        trackLabel1 += album;
                        if (hasYear) {
                            trackLabel1 += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    }
                    else if (hasYear) {
                        trackLabel1 += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }
                    trackLabel1 += ")";
                }
                if (trackLabel1.length() > 0) {
                    trackLabel1 += " ";
                }
                trackLabel1 += item.getUri();
                trackLabel = trackLabel1;
            }
            else {
                String trackURI = item.getUri();
                if (trackURI != null && trackURI.length() > 0) {
                    trackLabel = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, trackLabel);
    }

    /**
     * Checks, in order, that external storage is mounted, that there is a playlist, that the index
     * is valid and the item exists, that it is not a live stream, and, for TYPE_RINGTONE, that the
     * device has a phone radio; each failure shows its own toast. Otherwise it hands the item, the
     * playlist folder and the type to SetRingtoneService.
     */
    private void setAsRingtone(int index, int type) {
        String message;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // PHONE_TYPE_NONE means no telephony; notification and alarm sounds are
                        // still allowed then, and only ringtones are refused.
                        boolean hasTelephony = telephonyManager != null && TelephonyManager.PHONE_TYPE_NONE != telephonyManager.getPhoneType();
                        if (!hasTelephony && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtoneIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setRingtoneIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setRingtoneIntent);
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, with minimumAge sent as the
     * MAX_AGE_MILLISECS extra. The answer returns as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast to the playlist receiver, which expands the playlist when loading failed.
     */
    private void loadPlaylist(long minimumAge) {
        Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4369.PlaylistManager.action.LOAD", null, this, Podcast4369_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4369_playlist.json");
        intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", minimumAge);
        startService(intent);
    }

    /**
     * Shows the playlist. The first call creates the adapter, and later calls give the existing
     * adapter the current playlist and, when present, the cache service. It then restores the
     * scroll position that saveListPosition stored and may restart playback as listNeedsReload
     * asks. A null list view does nothing.
     */
    private void populateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4369);
                setListAdapter(adapter);
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        adapter.setCacheStore(audioCacheService);
                    }
                }
            }
            SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
            if (prefs != null) {
                // The defaults of 0 and 0 put the first row at the top when nothing has been saved
                // yet.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (listNeedsReload && playlist != null && audioService != null) {
                boolean isCurrent = playlist.matches(audioService.getPlaylist());
                // Restarts from track 0 when the service is still preparing or is paused on a
                // different playlist; the flag is cleared either way, so this happens once.
                if (audioService.isPreparing() || (audioService.isPaused() && !isCurrent)) {
                    playTrack(0);
                }
                listNeedsReload = false;
            }
        }
    }

    /**
     * Static entry point used by the playlist receiver.
     */
    static void refreshList(Podcast4369 activity, ListView listView) {
        activity.populateList(listView);
    }

    /**
     * Applies one repeat mode to the service, the playlist and the stored REPEAT_MODE preference,
     * which onClick reads when no service is present. A null or empty message skips the toast; the
     * option-menu callers pass null.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        SharedPreferences prefs;
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        prefs = getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously, so the stored mode is current before any later
                // read.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (statusToast == null) {
                    statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (statusToast != null) {
                    statusToast.setText(message);
                    statusToast.show();
                }
            }
        }
    }

    /**
     * Stores the text for state saving and shows it in the title view, looking the view up only
     * once; playTrack and onStop null the cached view so that the next call looks it up again.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    // True when the cache service holds a downloaded file for the given URI.
    static boolean isCachedFilePresent(Podcast4369 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0 && new File(activity.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Makes index the playlist's current track and asks the audio service to play it, resuming at
     * the position the cache service stored for that URI. The item comes from the list adapter at
     * the same index, so the adapter must already be set, as populateList does. When no service is
     * present nothing is sent; otherwise a bind is requested if none exists yet.
     */
    final void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setActive(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
            if (audioCacheService != null) {
                int seekTo = audioCacheService.getPosition(item.getUri());
                // A negative stored position adds no SEEK_TO extra.
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
                }
            }
            startService(intent);
            // Drops the cached title view so setTrackTitle looks it up again.
            trackTitleView = null;
            if (!playerBound) {
                playerBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Hands sourcePlaylist to the audio service while keeping playback in place. If the service
     * already holds a playlist that is not the activity's own, it goes on only when that playlist
     * matches sourcePlaylist, and then moves sourcePlaylist's current index to the track the
     * service is on. The service's repeat mode is copied onto sourcePlaylist. With no service
     * playlist, the source is handed over unchanged.
     */
    static void syncServicePlaylist(Podcast4369 activity, Playlist sourcePlaylist) {
        if (activity.audioService != null && sourcePlaylist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.logState();
                if (!servicePlaylist.isSamePlaylist(activity.playlist)) {
                    if (!servicePlaylist.matches(sourcePlaylist)) {
                        // A different playlist is playing; returning here leaves the service's
                        // playlist untouched.
                        return;
                    }
                    int seekIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only when it points at the item the service
                    // reports as current; otherwise that item is searched in sourcePlaylist, first
                    // as an item and then by URI. Example: the service's index 4 holds a different
                    // item, and its current item sits at index 2 in sourcePlaylist, so 2 is used.
                    if (seekIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(seekIndex), activity.audioService.getCurrentItem())) {
                        AudioItem item = activity.audioService.getCurrentItem();
                        if (item != null) {
                            seekIndex = sourcePlaylist.indexOf(item);
                            if (seekIndex == -1) {
                                seekIndex = sourcePlaylist.indexOf(item.getUri());
                            }
                        }
                        else {
                            seekIndex = -1;
                        }
                    }
                    // An index of -1 (item not found) goes through isValidIndex before it is set.
                    if (sourcePlaylist.isValidIndex(seekIndex)) {
                        sourcePlaylist.setCurrentIndex(seekIndex);
                    }
                }
                // getRepeatMode is used as a RepeatMode ordinal; a value outside the enum's range
                // would throw ArrayIndexOutOfBoundsException.
                sourcePlaylist.setRepeatMode(RepeatMode.values()[activity.audioService.getRepeatMode()]);
            }
            activity.audioService.setPlaylist(sourcePlaylist);
            activity.audioService.refresh();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts; any type other than ringtone,
     * notification or alarm throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String result = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
        return result;
    }

    /**
     * Starts a new expansion. It builds a named playlist with manual expansion, the current
     * shuffle order and repeat off, makes it the manager's current playlist, and sends the
     * resource array ids of the track files, titles, descriptions and types together with the file
     * name to save to. The result returns as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING,
     * and both hide the progress shown here. If the builder returns null, the old playlist is
     * shown again with a toast.
     */
    final void expandPlaylist() {
        Playlist playlist;
        Intent expandIntent = new Intent("com.mivorio.dev236075.app249955.Podcast4369.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast4369_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        playlist = builder.setName("Podcast4369/podcast_playlist_249955_236075_4369").setExpandMode(ExpandMode.MANUAL).setShuffleMode(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev236075.app249955.Podcast4369_Episode").build();
        if (playlist != null) {
            Podcast4369_PlaylistManager.setCurrentPlaylist(playlist);
            expandIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4369_track_files);
            expandIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4369_track_titles);
            expandIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4369_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4369_track_types);
            expandIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4369_playlist.json");
            expandIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            populateList(getListView());
        }
    }

    /**
     * The shuffle order comes from the playlist if there is one, else from the audio service, else
     * SEQUENTIAL.
     */
    final ShuffleMode getPlaybackOrder() {
        ShuffleMode order = null;
        if (order == null) {
            if (playlist != null) {
                order = playlist.getShuffleMode();
            }
            else if (audioService != null) {
                order = audioService.getShuffleMode();
            }
            else {
                order = ShuffleMode.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Stores the first visible row and its top offset, plus the playback state and current track
     * when a playlist exists. Scrolled so that row 5 is first and shifted 20 px up, it saves
     * listIndex 5 and listTop -20, and populateList's setSelectionFromTop(5, -20) puts the list
     * back the same way.
     */
    private void saveListPosition() {
        SharedPreferences prefs;
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child, so the offset is 0.
        int top = (v == null) ? 0 : v.getTop();
        prefs = getPreferences(Activity.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Static helpers the broadcast receivers use to write the time label and the title line; the
     * time view is looked up once and cached.
     */
    static void setCurrentTimeText(Podcast4369 aListActivity, String time) {
        if (aListActivity.currentTimeView == null) {
            aListActivity.currentTimeView = (TextView) aListActivity.findViewById(R.id.time_current);
        }
        if (aListActivity.currentTimeView != null) {
            aListActivity.currentTimeView.setText(time);
        }
    }

    static void showStatusText(Podcast4369 activity, String text) {
        activity.setTrackTitle(text);
    }

    /**
     * True only when an audio service is present and its playlist matches the shown one. The
     * service receiver and the prev/next buttons use it to decide whether to act on the service or
     * on the local playlist.
     */
    final boolean isCurrentPlaylist() {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * The share text comes from what is playing when the service is active (the title unless it is
     * the no-track placeholder, then the URI). Otherwise it comes from the playlist's current
     * item, and as a last fallback from the screen title. Example: an active service with title
     * "Intro" and URI "a.mp3" gives the listening_to text for "Intro" followed by " a.mp3".
     */
    private Intent buildShareIntent() {
        Intent shareIntent = null;
        String shareText = "";
        String title = null;
        if (audioService != null && audioService.isActive()) {
            title = audioService.getCurrentTitle();
            if (title != null && title.length() > 0 && (!title.equals(getString(R.string.no_track)))) {
                shareText = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = buildTrackLabel(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            String themeName = UiHelper.getActivityTitle(this, themeIndex);
            shareText = getString(R.string.listening_to, themeName);
        }
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * When the refresh item exists, the spinner replaces its icon now; otherwise refreshInProgress
     * is set so onCreateOptionsMenu starts it after the item is created.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else {
            refreshInProgress = true;
        }
    }

    /**
     * Clearing refreshInProgress as well keeps a later menu rebuild from showing the spinner
     * again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Each call replaces the stored task with a new one, so onStop cancels only the latest.
     */
    static void startCacheSync(Podcast4369 activity) {
        activity.cacheLoadTask = new CacheSyncTask6(activity);
        if (activity.cacheLoadTask != null) {
            activity.cacheLoadTask.execute();
        }
    }

    /**
     * The manager saves its current playlist, so this playlist is made current before the request
     * is sent; the receiver ignores the PLAYLIST_SAVED answer.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4369.PlaylistManager.action.SAVE", null, this, Podcast4369_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4369_playlist.json");
        Podcast4369_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds without sending a play command; the START action and player type travel with the bind.
     * It is skipped when a bind is done or already pending.
     */
    final void bindAudioService() {
        if (!playerBound && !playerBinding) {
            playerBinding = true;
            Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed(){
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            // Play resumes at the playlist's current index (0 without a playlist) after the
            // service has been given this playlist.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            }
            else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (viewId == R.id.prev) {
                // When the service plays this playlist, the command goes to the service; otherwise
                // only the playlist's own cursor moves and the rows are redrawn, so nothing starts
                // playing.
                if (isCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.next) {
                if (isCurrentPlaylist()) {
                    startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle flips between the two modes; any mode other than SEQUENTIAL switches to
                // SEQUENTIAL.
                ShuffleMode order = getPlaybackOrder();
                String message;
                if (order == ShuffleMode.SEQUENTIAL) {
                    order = ShuffleMode.SHUFFLE;
                    message = getString(R.string.audio_shuffle_is_on);
                }
                else {
                    order = ShuffleMode.SEQUENTIAL;
                    message = getString(R.string.audio_shuffle_is_off);
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                if (audioService != null) {
                    audioService.setShuffleMode(order);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(order);
                }
            }
            else if (viewId == R.id.indicator_repeat_box) {
                // The current repeat mode comes from the service when present, else from the
                // stored REPEAT_MODE (OFF if none). Each tap moves it one step through OFF,
                // ONE_TRACK and ALL_TRACKS, then back to OFF.
                RepeatMode repeatMode = audioService != null ? RepeatMode.values()[audioService.getRepeatMode()]
                        : RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Context menu items carry the row position as their id, and adding firstTrackOffset gives the
     * playlist index the action applies to. An id of -1 and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        Intent intent = null;
        AudioItem contextItem;
        boolean current;
        int index = item.getItemId();
        if (index != -1) {
            handled = true;
            index += firstTrackOffset;
            switch (item.getGroupId()) {
                case CTX_MENU_GROUP_PLAY:
                    playTrack(index);
                    break;

                case CTX_MENU_GROUP_PAUSE:
                    // Pause and stop act only when the row is the track the service is on in this
                    // playlist; otherwise the item does nothing.
                    current = (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                    if (current) {
                        audioService.refresh();
                        audioService.setActive(true);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;

                case CTX_MENU_GROUP_STOP:
                    current = (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                    if (current) {
                        audioService.refresh();
                        audioService.setActive(true);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;

                // Rewind resets the stored resume position to 0, so the next playTrack starts from
                // the beginning; for the track the service is on, it also seeks the player to 0.
                // The rows are redrawn only when something was reset.
                case CTX_MENU_GROUP_REWIND:
                    if (audioService != null && playlist != null) {
                        current = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                        BaseAdapter adapter = null;
                        if (current) {
                            audioService.refresh();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            adapter = (BaseAdapter) getListAdapter();
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(index), 0);
                            }
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(index), 0);
                            adapter = (BaseAdapter) getListAdapter();
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case CTX_MENU_GROUP_DOWNLOAD:
                    if (playlist != null) {
                        contextItem = playlist.getItem(index);
                        // Live streams and items not marked downloadable are skipped. Without a
                        // cache service, the request goes as an intent with AUTOPLAY true, the
                        // extra the cache receiver checks before starting playback. DOWNLOAD_ONLY
                        // below differs only in passing false in both places.
                        if (contextItem != null && contextItem.isDownloadable() && (!contextItem.getType().isLiveStream())) {
                            if (audioCacheService != null) {
                                audioCacheService.download(contextItem.getUri(), false, true);
                            }
                            else {
                                intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", contextItem.getUri());
                                intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case CTX_MENU_GROUP_DOWNLOAD_ONLY:
                    if (playlist != null) {
                        contextItem = playlist.getItem(index);
                        if (contextItem != null && contextItem.isDownloadable() && (!contextItem.getType().isLiveStream())) {
                            if (audioCacheService != null) {
                                audioCacheService.download(contextItem.getUri(), false, false);
                            }
                            else {
                                intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", contextItem.getUri());
                                intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                // Streaming goes through the same playTrack path as play.
                case CTX_MENU_GROUP_STREAM:
                    playTrack(index);
                    break;

                case CTX_MENU_GROUP_CANCEL_DOWNLOAD:
                    if (playlist != null && audioCacheService != null) {
                        contextItem = playlist.getItem(index);
                        if (contextItem != null) {
                            audioCacheService.cancelDownload(contextItem.getUri());
                        }
                    }
                    break;

                case CTX_MENU_GROUP_DELETE:
                    if (playlist != null) {
                        contextItem = playlist.getItem(index);
                        if (contextItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(contextItem.getUri());
                            }
                            else {
                                intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", contextItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                // Builds a plain-text share intent for that row, falling back to the activity
                // title when the label is empty.
                case CTX_MENU_GROUP_SHARE:
                    if (shareOptionEnabled) {
                        if (playlist != null) {
                            AudioItem share = playlist.getItem(index);
                            if (share != null) {
                                String trackLabel = buildTrackLabel(share);
                                if (trackLabel.length() == 0) {
                                    String defaultShareText = UiHelper.getActivityTitle(this, themeIndex);
                                    trackLabel = getString(R.string.listening_to, defaultShareText);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                // Each of these runs only when its option flag is on.
                case CTX_MENU_GROUP_SET_AS_RINGTONE:
                    if (ringtoneOptionEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case CTX_MENU_GROUP_SET_AS_NOTIFICATION:
                    if (notificationOptionEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case CTX_MENU_GROUP_SET_AS_ALARM:
                    if (alarmOptionEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                // The item is kept in trackInfoItem and the progress dialog is shown;
                // onPrepareDialog for that dialog starts the fetch.
                case CTX_MENU_GROUP_TRACK_INFO:
                    AudioItem playlistItem = playlist != null ? playlist.getItem(index) : null;
                    if (playlistItem != null) {
                        boolean streaming = playlistItem.getType().isLiveStream();
                        trackInfoItem = playlistItem;
                        showDialog(DIALOG_GET_TRACK_INFO);
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up the screen and decides how the playlist is obtained. If the playlist manager is
     * already loading, no new request is sent, and progress is shown only for a running expansion.
     * Otherwise an expandable playlist is loaded from the saved file, and a fixed one is built at
     * once from the resource arrays and shown. Saved state restores the track-info fields, the
     * title text and the refresh flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        if (themeIndex == -1) {
            themeIndex = UiHelper.getThemeIndex((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, themeHelper.lookup(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, themeIndex);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean startTrackInfoTask = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A saved item means a track-info fetch was under way; it forces a fresh playlist load
            // below.
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                startTrackInfoTask = true;
            }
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
            // Restored so onCreateOptionsMenu can show the spinner for a refresh still running.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        listNeedsReload = false;
        boolean isPlaylistLoaded = !Podcast4369_PlaylistManager.isLoading(this);
        if (!isPlaylistLoaded) {
            // On a fresh start, the expandable flag is worked out from the resource arrays; after
            // a recreation the saved value is kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4369_track_types, R.array.Podcast4369_track_files);
                needRefreshAction = playlistExpandable;
            }
            boolean expanding = Podcast4369_PlaylistManager.isExpanding(this);
            if (expanding) {
                showRefreshProgress();
            }
        }
        else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4369_track_types, R.array.Podcast4369_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                boolean forceReload = showingTrackInfo || startTrackInfoTask;
                // A max age of 0 forces a reload when track info must be restored; otherwise 24 ×
                // HOUR_IN_MILLIS = 86,400,000 ms is sent as the age limit.
                loadPlaylist(forceReload ? 0 : 24 * DateUtils.HOUR_IN_MILLIS);
            }
            else {
                PlaylistBuilder builder = new PlaylistBuilder(this);
                PlaylistBuilder methodResult = builder.setName("Podcast4369/podcast_playlist_249955_236075_4369");
                methodResult = methodResult.setTracks(this, R.array.Podcast4369_track_files, R.array.Podcast4369_track_titles, R.array.Podcast4369_track_descriptions, R.array.Podcast4369_track_types);
                methodResult = methodResult.setExpandMode(ExpandMode.MANUAL).setShuffleMode(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev236075.app249955.Podcast4369_Episode");
                playlist = methodResult.build();
                populateList(listView);
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityHooks.setupLayout(this, layout);
        ActivityUtils.init(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display currentDisplay = wm.getDefaultDisplay();
        if (currentDisplay != null) {
            lastRotation = currentDisplay.getRotation();
        }
    }

    /**
     * Builds the row's menu. With no cache service, only share (when enabled) is offered. If the
     * item can play now (no item, not downloadable, local, or cached), play, pause, stop, rewind
     * and delete are added according to the playback state; otherwise the download, cancel and
     * stream entries depend on the item's cache state. Each item's id is info.position, not the
     * playlist index, because the handler adds the offset again.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position;
        int i = firstTrackOffset + index;
        if (playlist != null && playlist.isValidIndex(i)) {
            AudioItem item = playlist.getItem(i);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                if (item == null || !item.isDownloadable() || item.isLocal() || audioCacheService.isCached(item.getUri())) {
                    boolean playing = (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(i));
                    PlaybackState state = playlist != null ? playlist.getState() : PlaybackState.Stopped;
                    // Play is hidden only while this very row is playing. Example: a cached row
                    // that the service plays, in state Playing at a position above 0, gets Pause,
                    // Stop, Rewind, Delete and Share.
                    if (!playing || state != PlaybackState.Playing) {
                        menu.add(CTX_MENU_GROUP_PLAY, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (playing) {
                        if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                            menu.add(CTX_MENU_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != PlaybackState.Stopped) {
                            menu.add(CTX_MENU_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        // Rewind for the playing row needs a player position above 0; for other
                        // rows it needs a stored resume position above 0.
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(CTX_MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getPosition(item.getUri()) > 0) {
                        menu.add(CTX_MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                    if (item != null && audioCacheService.isCached(item.getUri())) {
                        menu.add(CTX_MENU_GROUP_DELETE, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
                else {
                    if (downloadOptionsEnabled) {
                        // Download is offered only when the item is not queued, downloading,
                        // downloaded or playing, and "download and play" is also hidden while the
                        // item streams.
                        boolean streamingIsPossible;
                        String itemUri = item.getUri();
                        if (audioCacheService != null) {
                            CacheState cacheStatus = audioCacheService.getStatus(itemUri);
                            streamingIsPossible = (cacheStatus != CacheState.QUEUED && cacheStatus != CacheState.DOWNLOADING && cacheStatus != CacheState.DOWNLOADED && cacheStatus != CacheState.PLAYING);
                        }
                        else {
                            streamingIsPossible = false;
                        }
                        if (streamingIsPossible) {
                            if (audioCacheService.getStatus(item.getUri()) != CacheState.STREAMING) {
                                int downloadTitleId = R.string.audio_context_menu_download_and_play;
                                menu.add(CTX_MENU_GROUP_DOWNLOAD, info.position, 0, downloadTitleId);
                            }
                            int downloadTitleId = R.string.audio_context_menu_download;
                            menu.add(CTX_MENU_GROUP_DOWNLOAD_ONLY, info.position, 0, downloadTitleId);
                        }
                    }
                    String itemUri = item.getUri();
                    if (audioCacheService != null && audioCacheService.getStatus(itemUri) == CacheState.DOWNLOADING) {
                        menu.add(CTX_MENU_GROUP_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    itemUri = item.getUri();
                    boolean streamingAllowed;
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing, so a queued item can still be streamed.
                    if (audioCacheService != null) {
                        CacheState cacheStatus = audioCacheService.getStatus(itemUri);
                        streamingAllowed = (cacheStatus != CacheState.STREAMING && cacheStatus != CacheState.DOWNLOADING && cacheStatus != CacheState.DOWNLOADED && cacheStatus != CacheState.PLAYING);
                    }
                    else {
                        streamingAllowed = false;
                    }
                    if (streamingAllowed) {
                        menu.add(CTX_MENU_GROUP_STREAM, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    boolean playing = (audioService != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(i));
                    // For items that are not cached, pause requires the service to be playing, and
                    // stop appears when it is playing or paused.
                    if (playing && audioService.isPlaying()) {
                        menu.add(CTX_MENU_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    if (playing && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(CTX_MENU_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(CTX_MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (audioCacheService.getPosition(item.getUri()) > 0) {
                        menu.add(CTX_MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
            }
            if (shareOptionEnabled) {
                menu.add(CTX_MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The track-info dialog's view is kept in trackInfoView so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll position.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialog.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new PodcastOkClickListener(this)).setOnCancelListener(new PodcastCancelListener3(this)).create();
                break;

            case DIALOG_GET_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new PodcastTaskCancelListener3(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the options menu. The share item is wired to a share provider only when
     * shareMenuEnabled is set, and the refresh item is kept only when needRefreshAction is set. A
     * refresh requested before the menu existed gets its spinner here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean success;
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        UiHelper.addCommonMenuItems(inflater, menu, true);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        success = super.onCreateOptionsMenu(menu);
        return success;
    }

    /**
     * Cancels any running track-info fetch and drops references to the service and to the frosting
     * image's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService tempAudio = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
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
     * Opens the episode screen for the tapped track with CLEAR_TOP, making this playlist the
     * manager's current one first; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = firstTrackOffset + position;
        if (index >= 0) {
            Intent detailsIntent = new Intent(this, Podcast4369_Episode.class);
            detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailsIntent.putExtra("TRACK_INDEX", index);
            Podcast4369_PlaylistManager.setCurrentPlaylist(playlist);
            StartActivityRunnable runActivity = new StartActivityRunnable(this, detailsIntent);
            ActivityHooks.launch(this, runActivity);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Returns true for handled ids. For other ids, and for the repeat items when there is no
     * playlist, success is false and the item goes on to UiHelper.handleMenuItem and then to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean success = true;
        switch (id) {
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                break;

            case R.id.preferences:
                Intent prefsIntent = new Intent(this, PodcastPreferences.class);
                startActivity(prefsIntent);
                break;

            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                break;

            case R.id.shuffle_mode_on:
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                if (audioService != null) {
                    audioService.setShuffleMode(shuffleMode);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                }
                break;

            case R.id.shuffle_mode_off:
                shuffleMode = ShuffleMode.SEQUENTIAL;
                if (audioService != null) {
                    audioService.setShuffleMode(shuffleMode);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else {
                    success = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else {
                    success = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else {
                    success = false;
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            // Opens the current track only when the service plays this playlist and the playlist
            // has a current index, the same test onPrepareOptionsMenu uses to show the item.
            case R.id.goto_current_track:
                boolean current = (playlist != null && audioService != null && playlist.matches(audioService.getPlaylist()));
                int index = playlist != null ? playlist.getCurrentIndex() : -1;
                if (current && index != -1) {
                    Intent detailsIntent = new Intent(this, Podcast4369_Episode.class);
                    detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    detailsIntent.putExtra("TRACK_INDEX", index);
                    Podcast4369_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(detailsIntent);
                }
                else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;

            default:
                success = false;
                break;
        }
        return success || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Saving on every pause gives populateList a position to restore later.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        TextView textView;
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Each optional field shows its heading, divider and text only when it is
                // non-empty, and hides all three otherwise; a missing title shows the no-title
                // text instead.
                if (showingTrackInfo && trackInfoView != null) {
                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        }
                        else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View headingLine = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (headingLine != null) {
                            headingLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (headingLine != null) {
                            headingLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    headingLine = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (headingLine != null) {
                            headingLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (headingLine != null) {
                            headingLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    headingLine = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (headingLine != null) {
                            headingLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (headingLine != null) {
                            headingLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    headingLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (headingLine != null) {
                            headingLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (headingLine != null) {
                            headingLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    headingLine = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (headingLine != null) {
                            headingLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                // View.post queues the runnable to run later on the UI thread,
                                // after the dialog content set above.
                                sv.post(new PodcastScrollRunnable4(this, sv));
                            }
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (headingLine != null) {
                            headingLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            // Starts the fetch for trackInfoItem: live streams use StreamInfoTask on the URI,
            // assets use MetadataTask on a file descriptor from the app's assets, and other items
            // use StreamLoadTask on the URI. The running task is kept so onDestroy can cancel it.
            case DIALOG_GET_TRACK_INFO:
                AudioItem itemToGetInfoFor = trackInfoItem;
                if (itemToGetInfoFor != null) {
                    if (itemToGetInfoFor.getType().isLiveStream()) {
                        trackInfoItem = itemToGetInfoFor;
                        PodcastMetadataCallback5 callback = new PodcastMetadataCallback5(this, itemToGetInfoFor);
                        StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(itemToGetInfoFor.getUri());
                    }
                    else {
                        trackInfoItem = itemToGetInfoFor;
                        PodcastDetailsCallback callback = new PodcastDetailsCallback(this, itemToGetInfoFor);
                        if (itemToGetInfoFor.isAsset()) {
                            MetadataTask metadataTask = new MetadataTask(callback);
                            trackInfoTask = metadataTask;
                            String assetURI = null;
                            try {
                                String uri = itemToGetInfoFor.getUri();
                                String folder = playlist.getFolder();
                                // Folder "audio" and URI "ep1.mp3" give the asset path
                                // "audio/ep1.mp3"; a null or empty folder uses the URI alone.
                                if (folder != null && ("".equals(folder)) == false) {
                                    assetURI = folder + "/" + uri;
                                }
                                else {
                                    assetURI = uri;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(assetURI);
                                metadataTask.execute(afd);
                            }
                            catch (IOException e) {
                                // When the asset cannot be opened, the fetch state is cleared and
                                // a reset runnable is posted for the item instead of running the
                                // task.
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new PodcastResetRunnable(this, itemToGetInfoFor));
                                }
                            }
                        }
                        else {
                            StreamLoadTask streamLoadTask = new StreamLoadTask(callback);
                            trackInfoTask = streamLoadTask;
                            streamLoadTask.execute(itemToGetInfoFor.getUri());
                        }
                    }
                }
                else if (uiHandler != null) {
                    uiHandler.post(new PodcastToastRunnable2(this));
                }
                break;
        }
    }

    /**
     * Shows "go to current track" only when the service plays this playlist and the playlist has a
     * current track.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean current;
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (playlist != null && audioService != null) {
                current = playlist.matches(audioService.getPlaylist()) && playlist.getCurrentIndex() != -1;
                item.setVisible(current);
            }
            else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On return to the screen, an expandable playlist is refreshed: an expanded one is expanded
     * again, and a saved one is reloaded with a one-day age limit. Other statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Podcast4369_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The list state from onRestoreInstanceState is applied once and then cleared.
     */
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

    /**
     * The keys written here are the ones onCreate and onRestoreInstanceState read. The track-info
     * scroll position is read from the dialog view only while it is showing; otherwise no scroll
     * value is written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds both services and registers the four receivers. Each registration is skipped when its
     * receiver field is non-null, so a repeated onStart without onStop does not register twice;
     * onStop unregisters the receivers and nulls the fields.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        UiHelper.updateActionBar(actionBar, themeIndex);
        playbackSource = PodcastPreferences.getDefaultPlayMode(this);
        bindAudioService();
        // cacheServiceStarted stops a second bind while the first is pending.
        if (!cacheServiceBound && !cacheServiceStarted) {
            cacheServiceStarted = true;
            Intent serviceIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(serviceIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioCacheReceiver == null) {
            String intentName = "com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED";
            IntentFilter filter = new IntentFilter(intentName);
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast4369$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }
        if (audioServiceReceiver == null) {
            String intentName = "com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED";
            IntentFilter filter = new IntentFilter(intentName);
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast4369$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            String intentName = "com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET";
            IntentFilter filter = new IntentFilter(intentName);
            filter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast4369$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            String intentName = "com.mivorio.dev236075.app249955.Podcast4369.PlaylistManager.broadcast.PLAYLIST_LOADED";
            IntentFilter filter = new IntentFilter(intentName);
            filter.addAction("com.mivorio.dev236075.app249955.Podcast4369.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236075.app249955.Podcast4369.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236075.app249955.Podcast4369.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236075.app249955.Podcast4369.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast4369$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is busy saving or
     * expanding, cancels the cache sync, and unbinds the player. It then detaches the cache store
     * from the adapter before unbinding the cache service, unregisters the receivers, drops the
     * cached views and hides the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && (!Podcast4369_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylist();
        }
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        if (playerBound) {
            unbindService(playerConnection);
            playerBound = false;
            playerBinding = false;
        }
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            // Detached here so the adapter stops using the cache service once it is unbound.
            adapter.setCacheStore((CacheStore) null);
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceStarted = false;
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
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audio = audioService;
    }
}
