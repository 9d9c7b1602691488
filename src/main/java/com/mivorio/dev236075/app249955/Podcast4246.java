/*
 * Shows one podcast's episode list and lets the user play, stream, download, rewind, delete, share
 * or set episodes as ringtone, notification or alarm sounds, with playback done by a bound
 * AudioService and downloads by AudioCacheService. The playlist is built from track resources or
 * loaded and expanded by Podcast4246_PlaylistManager, whose results return as broadcasts. The four
 * receivers registered in onStart and removed in onStop read and write this activity's
 * package-visible fields such as playlist, audioService and seekBar, so many methods null-check
 * them. Scroll position and track-info dialog state survive restarts through preferences and the
 * saved instance state.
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
import android.widget.ListAdapter;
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

public class Podcast4246 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Key under which setRepeatMode stores the repeat mode's enum name, in the shared preferences
     * file named after SoundBoardActivity, and from which onClick reads it back.
     */
    public static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    /**
     * File name handed to the playlist manager for loading, expanding and saving this podcast's
     * playlist.
     */
    private static final String PLAYLIST_FILENAME = "Podcast4246_playlist.json";
    /**
     * Dialog ids for showDialog; onCreateDialog builds and onPrepareDialog fills the dialog for
     * each.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int LOADING_DIALOG = 3;
    private static final int TRACK_INFO_DIALOG = 2;

    // Context menu groups
    private static final int PLAYLIST_CONTEXT_MENU_SET_RINGTONE = 1;
    private static final int PLAYLIST_CONTEXT_MENU_SET_NOTIFICATION = 2;
    private static final int PLAYLIST_CONTEXT_MENU_SET_ALARM = 3;
    private static final int PLAYLIST_CONTEXT_MENU_SHARE = 4;
    private static final int PLAYLIST_CONTEXT_MENU_SHOW_INFO = 6;
    /**
     * A context-menu item's group picks the action in onContextItemSelected, while its item id
     * carries the list position the menu was opened on.
     */
    private static final int PLAYLIST_CONTEXT_MENU_CACHE = 11;
    private static final int PLAYLIST_CONTEXT_MENU_CACHE_NO_PLAY = 12;
    private static final int PLAYLIST_CONTEXT_MENU_CANCEL_CACHE = 13;
    private static final int PLAYLIST_CONTEXT_MENU_STREAM = 14;
    private static final int PLAYLIST_CONTEXT_MENU_PLAY_NOW = 15;
    private static final int PLAYLIST_CONTEXT_MENU_PAUSE = 16;
    private static final int PLAYLIST_CONTEXT_MENU_STOP = 17;
    private static final int PLAYLIST_CONTEXT_MENU_REWIND = 18;
    private static final int PLAYLIST_CONTEXT_MENU_DELETE = 19;

    /**
     * When false, onCreateContextMenu offers no download entries for uncached remote items.
     */
    private static boolean cacheEnabled = true;

    /**
     * -1 means the theme has not been looked up yet; onCreate resolves it once.
     */
    int themeIndex = -1;

    AudioCacheService cacheService;
    private PlayMode playMode = PlayMode.STREAM;
    Playlist playlist;
    CacheStore cacheStore;
    private Toast toast = null;

    /**
     * Added to a list position to get a playlist index in onCreateContextMenu,
     * onContextItemSelected and onListItemClick, so all three must use the same offset.
     */
    private int listOffset;
    /**
     * shareEnabled gates the per-track share entry, while shareVisible decides whether the share
     * action provider stays in the options menu.
     */
    private boolean shareEnabled = true;
    private boolean shareVisible = false;

    private ImageView backgroundImage;

    /**
     * serviceBound and serviceBinding together keep bindAudioService and playTrack from binding
     * the audio service a second time; onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    AudioService audioService;
    /**
     * audioServiceBound and cacheServiceBound decide whether onStart binds the cache service and
     * whether onStop unbinds cacheConnection.
     */
    boolean audioServiceBound;
    private boolean cacheServiceBound;

    /**
     * Last title passed to setTrackTitle, saved as StatusText so onCreate can show it again.
     */
    private String statusText;

    /**
     * Set by onRetainNonConfigurationInstance and cleared on each onPause.
     */
    private boolean retainingConfig;
    private boolean playlistExpandable;
    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;
    /**
     * refreshItem is the action-bar refresh entry when the menu keeps one; refreshing records a
     * spinner request made before that entry existed, and needRefreshAction decides whether the
     * menu keeps the entry.
     */
    private MenuItem refreshItem;
    private boolean refreshing;
    private boolean needRefreshAction;

    /**
     * When true, the next bindList that finds a playlist and a bound service may start track 0 and
     * then clears the flag.
     */
    boolean autoPlayPending;
    /**
     * Each flag must be true for its set-as-sound context action to run.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * Cleanup task started on each load of this podcast's cache file and cancelled in onStop.
     */
    CacheCleanupTask2 cacheCleanupTask;
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display read at the end of onCreate; -1 until then or when no
     * display is returned.
     */
    private int displayRotation = -1;

    /**
     * Item whose details the loading and track-info dialogs show; saved as GettingTrackInfo so a
     * restart can resume the lookup.
     */
    AudioItem trackInfoItem;
    /**
     * Running metadata task, cancelled in onDestroy and cleared when an asset cannot be opened.
     */
    Cancelable pendingTrackInfo;
    boolean showingTrackInfo;
    /**
     * trackInfoScrollY and the trackInfo text fields are saved in onSaveInstanceState and read
     * back in onCreate, so the track-info dialog can be rebuilt after a restart.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;

    /**
     * Cached view, looked up on first use by setCurrentTime.
     */
    TextView currentTimeText;
    boolean blinkState;
    /**
     * Updated by the audio service receiver on position changes and cleared in onStop.
     */
    SeekBar seekBar;
    /**
     * Cleared by playTrack and onStop so that setTrackTitle looks the view up again.
     */
    private TextView trackTitleText;

    private Podcast4246$AudioServiceReceiver audioServiceReceiver;
    private Podcast4246$AudioCacheServiceReceiver cacheReceiver;
    private Podcast4246$SetRingtoneReceiver ringtoneReceiver;
    private Podcast4246$PlaylistManagerReceiver playlistReceiver;

    /**
     * Builds share text by filling the listening_to string with the title, an optional
     * parenthesised list of artist, album and formatted date joined by commas, then a space and
     * the URI; e.g. title Ep1, artist Ann, no album or date and URI a.mp3 gives Ep1 (Ann) a.mp3.
     * Without a title only the URI is used, and a null item or empty URI fills in an empty text. A
     * date string is passed through DateParser before formatting.
     */
    private String describeItem(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getDate();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveArtist || haveAlbum || haveYear) {
                    text = title + " (";
                    if (haveArtist) {
                        text = text + artist;
                        if (haveAlbum) {
                            text = text + ", " + album;
                        }
                        if (haveYear) {
                            // The date is shown as an abbreviated date only, without a time of
                            // day.
                            text = text + ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (haveAlbum) {
                        text = text + album;
                        if (haveYear) {
                            text = text + ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (haveYear) {
                        text = text + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    text = text + ")";
                } else {
                    text = title;
                }
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            } else {
                String location = item.getUri();
                if (location != null && location.length() > 0) {
                    text = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Starts SetRingtoneService for a non-live track when external storage is mounted, passing the
     * item, the playlist folder and the type; every refusal is reported with a toast instead. A
     * plain ringtone, RingtoneManager.TYPE_RINGTONE with value 1, is refused on a device whose
     * phone type is NONE, while notification and alarm sounds are still allowed there; a missing
     * TelephonyManager counts as a phone.
     */
    private void setAsSound(int trackIndex, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        } else {
            Playlist playlist = this.playlist;
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range index is treated like a missing item and reported with the same
                // toast.
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        boolean phoneOnWifi = (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
                        if (phoneOnWifi || ringtoneType != 1) {
                            Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                            ringtoneIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", item);
                            ringtoneIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            ringtoneIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(ringtoneIntent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for the refusal toasts; any type other than
     * ringtone, notification or alarm throws IllegalArgumentException, so callers must pass one of
     * those three.
     */
    private String soundTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * Load the serialized Playlist from storage.
     *
     * @param maxAge Maximum age of file in milliseconds.
     */
    private void loadPlaylist(long maxAge) {
        // The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, which
        // Podcast4246$PlaylistManagerReceiver handles.
        Intent loading = new Intent("com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.action.LOAD", null, this, Podcast4246_PlaylistManager.class);
        loading.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loading.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loading);
    }

    /**
     * Attaches the current playlist to the list, creating the PlaylistAdapter on the first call
     * and otherwise swapping in the playlist and, when bound, the cache service as its cache
     * store. It then restores the scroll position saved by saveListState and handles a pending
     * auto-play. A null list returns at once, without touching the adapter.
     */
    void bindList(ListView list) {
        if (list == null) {
            return;
        }
        PlaylistAdapter adapter;
        ListAdapter listAdapter = getListAdapter();
        if (listAdapter == null) {
            adapter = new PlaylistAdapter(this, playlist, cacheService, R.layout.podcast_list_row_podcast4246);
            setListAdapter(adapter);
        } else {
            adapter = (PlaylistAdapter) listAdapter;
            if (adapter != null) {
                adapter.setPlaylist(playlist);
                if (cacheService != null) {
                    adapter.setCacheStore(cacheService);
                }
            }
        }

        // listIndex and listTop default to 0, so a first run scrolls to the top.
        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            int listIndex = state.getInt("listIndex", 0);
            int listTop = state.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, listTop);
        }

        if (this.autoPlayPending && playlist != null && audioService != null) {
            boolean matchingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            // Track 0 starts only when the service is stopped, or paused on a different playlist;
            // a service paused on this playlist keeps its place, and the flag is cleared either
            // way.
            if (audioService.isStopped() || (audioService.isPaused() && !matchingPlaylist)) {
                playTrack(0);
            }
            autoPlayPending = false;
        }
    }

    /**
     * Applies the mode to the service and the playlist when present and persists its name under
     * REPEAT_MODE with a synchronous commit, so onClick's next read already sees the new mode. A
     * null or empty message skips the toast; one Toast object is reused so repeated taps update
     * the same toast's text.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0 && message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Records the title for saving and shows it in the track_title view, looked up on first use;
     * when the layout has no such view only statusText changes.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleText == null) {
            trackTitleText = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleText != null) {
            trackTitleText.setText(title);
        }
    }

    // Whether a cached copy of the given URI exists on disk.
    boolean isDownloaded(String uri) {
        // False without a bound cache service or with a null or empty URI; otherwise it checks for
        // the file at the path the cache service maps the URI to.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Makes trackIndex current, hands the playlist to the service and sends the service's own play
     * action with the index. The item is read through the list adapter, so bindList must have
     * installed one; nothing is sent when the adapter returns null or the service is not bound.
     */
    final void playTrack(int trackIndex) {
        if (this.playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setActive(true);
                Intent playingIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playingIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
                if (cacheService != null) {
                    int seekPosition = cacheService.getPosition(item.getUri());
                    // A stored resume position of 0 or more is sent as SEEK_TO so playback
                    // continues there; a negative value starts the track from its default point.
                    if (seekPosition >= 0) {
                        playingIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
                    }
                }
                startService(playingIntent);
                // Forces the next setTrackTitle to look the title view up again.
                trackTitleText = null;
                if (!serviceBound) {
                    serviceBinding = true;
                    // The same intent serves for starting and binding; serviceBinding blocks
                    // bindAudioService from binding again meanwhile.
                    bindService(playingIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Hands newPlaylist to the bound service, first copying the service's playback state and,
     * where needed, its current track into it. When the service holds a playlist that does not
     * match this.playlist and is a different playlist from newPlaylist, the method returns without
     * touching the service. Without a bound service or with a null newPlaylist nothing happens.
     */
    void syncPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.logState();
                if (!servicePlaylist.matches(Podcast4246.this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int matchingTrack = servicePlaylist.getCurrentIndex();
                    // The service's own index is kept only if it still points at the service's
                    // current item; otherwise that item is looked up in newPlaylist, first as an
                    // item and then by URI, e.g. a current item found at index 5 makes 5 current.
                    if (matchingTrack == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(matchingTrack), audioService.getCurrentItem())) {
                        AudioItem lastPlaying = audioService.getCurrentItem();
                        if (lastPlaying != null) {
                            matchingTrack = newPlaylist.indexOf(lastPlaying);
                            if (matchingTrack == -1) {
                                matchingTrack = newPlaylist.indexOf(lastPlaying.getUri());
                            }
                        } else {
                            matchingTrack = -1;
                        }
                    }
                    // Only a valid index is applied, so a track that cannot be found leaves
                    // newPlaylist's current index as it was.
                    if (newPlaylist.isValidIndex(matchingTrack)) {
                        newPlaylist.setCurrentIndex(matchingTrack);
                    }
                }
                // Copying the state lets the list show the service's playing or paused state on
                // the new playlist.
                newPlaylist.setState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Builds a playlist with this podcast's name, manual expansion, the current shuffle mode and
     * repeat off but no tracks, publishes it as the manager's current playlist and asks the
     * manager to fill it from the four track resource arrays and save it under PLAYLIST_FILENAME.
     * The refresh spinner is shown until a receiver hides it. If the builder returns null, a toast
     * is shown and the list is rebound to the existing playlist instead.
     */
    final void expandPlaylist() {
        Intent loading = new Intent("com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast4246_PlaylistManager.class);
        Playlist expanding = new PlaylistBuilder(this).setName("Podcast4246/podcast_playlist_249955_236075_4246").setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev236075.app249955.Podcast4246_Episode").build();
        if (expanding != null) {
            Podcast4246_PlaylistManager.setCurrentPlaylist(expanding);
            loading.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4246_track_files);
            loading.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4246_track_titles);
            loading.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4246_track_descriptions);
            loading.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4246_track_types);
            loading.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            loading.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(loading);
            showRefreshProgress();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        bindList(getListView());
    }

    /**
     * Prefers the playlist's mode, then the bound service's, and falls back to SEQUENTIAL when
     * neither exists; because shuffleMode starts as null the outer check passes on every call.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode shuffleMode = null;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getShuffleMode();
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Stores the first visible row and the top offset of the first child, 0 when the list has no
     * children, in the activity's private preferences, where bindList reads them back; with a
     * playlist it also stores the playback state name and current index.
     */
    private void saveListState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View view0 = getListView().getChildAt(0);
        int listTop = 0;
        if (view0 != null) {
            listTop = view0.getTop();
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Shows the elapsed time in the time_current view, looked up on first use; without such a view
     * nothing is shown.
     */
    void setCurrentTime(String time) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(time);
        }
    }

    /**
     * audioConnection is shared by playTrack, bindAudioService and onStop, so the object that was
     * bound is the one unbound.
     */
    private ServiceConnection audioConnection = new PodcastPlaybackConnection(this);
    private ServiceConnection cacheConnection = new PodcastCacheConnection2(this);
    private RepeatingTask statusBlinker = new RepeatingTask(new BlinkRunnable3(this));
    Runnable progressUpdater = new ProgressUpdater4(this);
    /**
     * True only when a bound service holds the same playlist as this activity; the audio receiver
     * and the previous and next buttons use it to decide whether service events and skips concern
     * this screen.
     */
    final boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Builds an ACTION_SEND plain-text intent. While the service is active, the text is the
     * service's now-playing text wrapped in listening_to, unless that text is empty or equals the
     * no_track string, followed by the current item's URI; otherwise it describes the playlist's
     * current item. When that yields no text, the activity title fills listening_to instead.
     */
    private Intent buildShareIntent() {
        Intent share;
        String shareText = "";
        if (audioService == null || !audioService.isActive()) {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                shareText = describeItem(playlist.getCurrentItem());
            }
        } else {
            String innerText = audioService.getNowPlayingText();
            if (innerText != null && innerText.length() > 0 && !innerText.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, innerText);
            }
            AudioItem trackInfo = audioService.getCurrentItem();
            if (trackInfo != null) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText = shareText + trackInfo.getUri();
            }
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeIndex));
        }
        share = new Intent("android.intent.action.SEND");
        share.setType("text/plain");
        share.putExtra("android.intent.extra.TEXT", shareText);
        return share;
    }

    /**
     * With a refresh item present the spinner view is installed at once and no request is left
     * pending; otherwise refreshing stays true so onCreateOptionsMenu can show the spinner once
     * the item exists.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshing = false;
            return;
        }
        refreshing = true;
    }

    /**
     * Removes the spinner view when there is a refresh item and drops any pending spinner request
     * either way.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshing = false;
    }

    /**
     * Starts a new CacheCleanupTask2 on each call, replacing the reference that onStop uses to
     * cancel it.
     */
    void startCacheCleanup() {
        cacheCleanupTask = new CacheCleanupTask2(this);
        if (cacheCleanupTask != null) {
            cacheCleanupTask.execute(new Void[0]);
        }
    }

    /**
     * Publishes the current playlist as the manager's current playlist and asks the manager to
     * save it to PLAYLIST_FILENAME; the publish comes before startService.
     */
    final void savePlaylist() {
        Intent saving = new Intent("com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.action.SAVE", null, this, Podcast4246_PlaylistManager.class);
        saving.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Podcast4246_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saving);
    }

    /**
     * Binds the audio service with a START intent and player type 2, unless a binding is already
     * held or pending; BIND_AUTO_CREATE creates the service if it is not running.
     */
    final void bindAudioService() {
        if (serviceBound || serviceBinding) {
            return;
        }
        serviceBinding = true;
        Intent playingIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, this, AudioService.class);
        playingIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
        bindService(playingIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport and indicator buttons; clicks on views with no listed id, or a null
     * view, do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent playingIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Play starts the playlist's current index, or 0 without a playlist, and does
                    // nothing while the service is unbound.
                    playingIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playingIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    startService(playingIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service only while it holds this playlist;
                // otherwise they only move the playlist's own current index and redraw the list,
                // without starting playback.
                if (isServicePlayingPlaylist()) {
                    final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    final Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE based on getShuffleMode, applying
                // the new mode to the service and the playlist where present.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                    String shuffleText = getString(R.string.audio_shuffle_is_on);
                    Toast.makeText(this, shuffleText, Toast.LENGTH_SHORT).show();
                    if (audioService != null) {
                        audioService.setShuffleMode(shuffleMode);
                    }
                    if (playlist != null) {
                        playlist.setShuffleMode(shuffleMode);
                    }
                } else {
                    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                    String shuffleText = getString(R.string.audio_shuffle_is_off);
                    Toast.makeText(this, shuffleText, Toast.LENGTH_SHORT).show();
                    if (audioService != null) {
                        audioService.setShuffleMode(shuffleMode);
                    }
                    if (playlist != null) {
                        playlist.setShuffleMode(shuffleMode);
                    }
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The stored mode picks the next one, cycling OFF, ONE_TRACK, ALL_TRACKS and back
                // to OFF; an absent value reads as OFF, while a name RepeatMode does not define
                // makes valueOf throw.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", MODE_PRIVATE).getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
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
                    default:
                        break;
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        // Item ids are the list positions set in onCreateContextMenu, and listOffset turns them
        // into playlist indexes, e.g. position 3 with offset 0 is track 3. Items with id -1 and
        // unknown groups go to the superclass; every listed group returns true, even when its
        // checks fail and nothing happens.
        int itemId = item.getItemId();
        if (itemId != -1) {
            itemId += listOffset;
            switch (item.getGroupId()) {
                case PLAYLIST_CONTEXT_MENU_STREAM:
                    playTrack(itemId);
                    break;
                case PLAYLIST_CONTEXT_MENU_CACHE:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(itemId);
                        // Only remote, non-live items can be downloaded.
                        if (item2 != null && item2.isRemote() && !item2.getType().isLiveStream()) {
                            if (cacheService != null) {
                                // With the cache service bound the download is requested directly,
                                // with the last argument true here and false for the no-play
                                // entry; otherwise a DOWNLOAD intent with AUTOPLAY starts the
                                // service, and its DOWNLOADED broadcast later makes the cache
                                // receiver start playback.
                                cacheService.download(item2.getUri(), false, true);
                            } else {
                                Intent caching = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                caching.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", item2.getUri());
                                caching.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
                                startService(caching);
                            }
                        }
                    }
                    break;
                case PLAYLIST_CONTEXT_MENU_CACHE_NO_PLAY:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(itemId);
                        if (item2 != null && item2.isRemote() && !item2.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item2.getUri(), false, false);
                            } else {
                                Intent caching = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                caching.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", item2.getUri());
                                caching.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                                startService(caching);
                            }
                        }
                    }
                    break;
                case PLAYLIST_CONTEXT_MENU_CANCEL_CACHE:
                    // Cancelling needs a bound cache service; without one the entry does nothing.
                    if (playlist != null && cacheService != null) {
                        AudioItem item2 = playlist.getItem(itemId);
                        if (item2 != null) {
                            cacheService.cancelDownload(item2.getUri());
                        }
                    }
                    break;
                case PLAYLIST_CONTEXT_MENU_STOP:
                    if (audioService != null) {
                        // Stop and pause act only when the chosen row is the current track of the
                        // playlist the service holds.
                        final boolean matchingPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                        if ((matchingPlaylist && playlist.isCurrentIndex(itemId))) {
                            audioService.refresh();
                            audioService.setActive(true);
                            final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case PLAYLIST_CONTEXT_MENU_PAUSE:
                    if (audioService != null) {
                        final boolean matchingPlaylist = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
                        if ((matchingPlaylist && playlist.isCurrentIndex(itemId))) {
                            audioService.refresh();
                            audioService.setActive(true);
                            final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case PLAYLIST_CONTEXT_MENU_REWIND:
                    boolean dirty = false;
                    if (audioService != null && playlist != null) {
                        final boolean matchingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        // Rewinding the service's current track seeks it to 0 and also resets its
                        // stored resume position; any other track only has its stored position
                        // reset, which needs the cache service. The list is redrawn only when
                        // something changed.
                        if (matchingPlaylist && playlist.isCurrentIndex(itemId)) {
                            audioService.refresh();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(itemId), 0);
                            }
                            dirty = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(itemId), 0);
                                dirty = true;
                            }
                        }
                        if (dirty) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case PLAYLIST_CONTEXT_MENU_SHARE:
                    if (shareEnabled) {
                        Intent share = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(itemId);
                            if (item2 == null) {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            } else {
                                String shareText = describeItem(item2);
                                // The activity title fills listening_to when the item yields no
                                // text.
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeIndex));
                                }
                                share = new Intent("android.intent.action.SEND");
                                share.setType("text/plain");
                                share.putExtra("android.intent.extra.TEXT", shareText);
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                case PLAYLIST_CONTEXT_MENU_SHOW_INFO:
                    if (playlist != null) {
                        AudioItem toastItem = playlist.getItem(itemId);
                        if (toastItem != null) {
                            toastItem.getType().isLiveStream();
                            trackInfoItem = toastItem;
                            // The loading dialog's onPrepareDialog starts the metadata lookup for
                            // trackInfoItem.
                            showDialog(LOADING_DIALOG);
                        }
                    }
                    break;
                case PLAYLIST_CONTEXT_MENU_PLAY_NOW:
                    playTrack(itemId);
                    break;
                case PLAYLIST_CONTEXT_MENU_DELETE:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(itemId);
                        if (selectedItem != null) {
                            if (cacheService != null) {
                                // Deletion goes through the cache service, whose DELETED broadcast
                                // shows a toast when the URI belongs to this playlist.
                                cacheService.deleteItem(selectedItem.getUri());
                            } else {
                                Intent deleting = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleting.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", selectedItem.getUri());
                                startService(deleting);
                            }
                        }
                    }
                    break;
                case PLAYLIST_CONTEXT_MENU_SET_RINGTONE:
                    // Each set-as-sound entry runs only when its permission flag is on.
                    if (ringtoneAllowed) {
                        setAsSound(itemId, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case PLAYLIST_CONTEXT_MENU_SET_NOTIFICATION:
                    if (notificationAllowed) {
                        setAsSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case PLAYLIST_CONTEXT_MENU_SET_ALARM:
                    if (alarmAllowed) {
                        setAsSound(itemId, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Sets up the layout, theme and context menu, restores the track-info and refresh state
        // written by onSaveInstanceState, then obtains a playlist. If the manager is idle, an
        // expandable playlist is loaded from storage while a fixed one is built from resources and
        // bound at once; if the manager is working, expandability is recomputed only on a fresh
        // start and the spinner is shown while an expansion runs.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        if (themeIndex == -1) {
            themeIndex = UiHelper.getThemeIndex(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, themeHelper.lookup(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, themeIndex);
        }

        final ListView list = getListView();
        registerForContextMenu(list);

        final View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        boolean haveTrackInfoItem = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A non-null item means a track-info lookup was under way and must be loaded fresh,
            // which sets the max age to 0 below.
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                haveTrackInfoItem = true;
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
            // A spinner request saved before the menu existed is carried over so
            // onCreateOptionsMenu can show it.
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared on every create, so an auto-play in bindList needs the flag set again after this
        // point.
        autoPlayPending = false;

        if (!Podcast4246_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4246_track_types, R.array.Podcast4246_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A max age of 0 is passed while track info is being restored and 86400000 ms, one
                // day, otherwise.
                loadPlaylist(showingTrackInfo || haveTrackInfoItem ? 0L : 86400000L);
            } else {
                playlist = new PlaylistBuilder(this).setName("Podcast4246/podcast_playlist_249955_236075_4246").setTracks(this,
                        R.array.Podcast4246_track_files,
                        R.array.Podcast4246_track_titles,
                        R.array.Podcast4246_track_descriptions,
                        R.array.Podcast4246_track_types).setExpandMode(ExpandMode.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev236075.app249955.Podcast4246_Episode").build();
                bindList(list);
            }
        } else {
            if (savedInstanceState == null) {
                // When the manager is already loading, no new request is sent; the result arrives
                // through the playlist receiver registered in onStart.
                needRefreshAction = Playlist.isExpandable(Podcast4246.this, R.array.Podcast4246_track_types, R.array.Podcast4246_track_files);
                playlistExpandable = needRefreshAction;
            }
            if (Podcast4246_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.setupLayout(this, (LinearLayout) findViewById(R.id.contentLayout));

        ActivityUtils.init(this);

        // A null display leaves displayRotation at -1.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the per-track menu, with the list position as each item's id and the action as
        // its group. Local, non-remote or already cached items get play, pause, stop, rewind and
        // delete entries depending on whether the row is the service's current track and the
        // playlist's playback state; uncached remote items get download, cancel, stream, pause,
        // stop and rewind entries chosen by cache state. Without a bound cache service only share
        // can be added, and an invalid index adds nothing.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            boolean matchingPlaylist;
            boolean playingPlaylist;
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (cacheService != null) {
                if (item == null || !item.isRemote() || item.isLocal() || cacheService.isCached(item.getUri())) {
                    matchingPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    playingPlaylist = false;
                    if (matchingPlaylist && playlist.isCurrentIndex(trackIndex)) {
                        playingPlaylist = true;
                    }
                    PlaybackState playbackState = playlist.getState();
                    // Play is offered unless this row is the service's current track and the
                    // playlist state is Playing.
                    if (!playingPlaylist || playbackState != PlaybackState.Playing) {
                        menu.add(PLAYLIST_CONTEXT_MENU_PLAY_NOW, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (playingPlaylist) {
                        if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing) {
                            menu.add(PLAYLIST_CONTEXT_MENU_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != PlaybackState.Stopped) {
                            menu.add(PLAYLIST_CONTEXT_MENU_STOP, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        // Rewind appears for the current track once the service's position is past
                        // 0, and for other tracks when a stored resume position above 0 exists.
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(PLAYLIST_CONTEXT_MENU_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        int startPos = cacheService.getPosition(item.getUri());
                        if (startPos > 0) {
                            menu.add(PLAYLIST_CONTEXT_MENU_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete is offered only for items that have a cached copy.
                    if (item != null && cacheService.isCached(item.getUri())) {
                        menu.add(PLAYLIST_CONTEXT_MENU_DELETE, info.position, 0, R.string.audio_context_menu_delete);
                    }
                } else {
                    boolean alreadyCaching = true;
                    if (cacheEnabled) {
                        String itemLocation = (item != null) ? item.getUri() : "";
                        CacheState cacheState;
                        // Download entries are offered only when the item is not queued,
                        // downloading, downloaded or playing from cache; while it streams, only
                        // download without playing is offered.
                        if (cacheService != null && (cacheState = cacheService.getStatus(itemLocation)) != CacheState.QUEUED &&
                                cacheState != CacheState.DOWNLOADING &&
                                cacheState != CacheState.DOWNLOADED &&
                                cacheState != CacheState.PLAYING) {
                            alreadyCaching = false;
                        }
                        if (!alreadyCaching) {
                            if (cacheService != null && cacheService.getStatus(itemLocation) != CacheState.STREAMING) {
                                menu.add(PLAYLIST_CONTEXT_MENU_CACHE, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(PLAYLIST_CONTEXT_MENU_CACHE_NO_PLAY, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    String itemLocation = item != null ? item.getUri() : "";
                    // Cancel is offered only during an active download.
                    if (cacheService != null && cacheService.getStatus(itemLocation) == CacheState.DOWNLOADING) {
                        menu.add(PLAYLIST_CONTEXT_MENU_CANCEL_CACHE, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    itemLocation = item != null ? item.getUri() : "";
                    boolean canStream = false;
                    if (cacheService != null) {
                        CacheState cacheState = this.cacheService.getStatus(itemLocation);
                        // Streaming is offered in any cache state except streaming, downloading,
                        // downloaded or playing.
                        if (cacheState != CacheState.STREAMING &&
                                cacheState != CacheState.DOWNLOADING &&
                                cacheState != CacheState.DOWNLOADED &&
                                cacheState != CacheState.PLAYING) {
                            canStream = true;
                        }
                    }
                    if (canStream) {
                        menu.add(PLAYLIST_CONTEXT_MENU_STREAM, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    matchingPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    playingPlaylist = matchingPlaylist && playlist.isCurrentIndex(trackIndex);
                    // In this branch pause and stop follow the service's own isPlaying and
                    // isPaused rather than the playlist state used above.
                    boolean playing = playingPlaylist && audioService.isPlaying();
                    if (playing) {
                        menu.add(PLAYLIST_CONTEXT_MENU_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    if (playingPlaylist && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(PLAYLIST_CONTEXT_MENU_STOP, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(PLAYLIST_CONTEXT_MENU_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        int startPos = this.cacheService.getPosition(item.getUri());
                        if (startPos > 0) {
                            menu.add(PLAYLIST_CONTEXT_MENU_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                }
            }
            // Share is added for any valid index, whatever the cache state.
            if (shareEnabled) {
                menu.add(PLAYLIST_CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Creates each dialog on first use: the about dialog; the track-info dialog, whose
        // inflated view is kept in trackInfoView for onPrepareDialog to fill; and an indeterminate
        // progress dialog whose cancel is handled by CancelTaskListener4.
        Dialog dialog;
        switch (id) {
            case ABOUT_DIALOG:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClickDismissListener(this)).setOnCancelListener(new CancelFlagListener(this)).create();
                break;
            case LOADING_DIALOG:
                ProgressDialog dialog1 = new ProgressDialog(this);
                dialog = dialog1;
                dialog1.setMessage(getString(R.string.getting_track_info));
                dialog1.setIndeterminate(true);
                dialog1.setOnCancelListener(new CancelTaskListener4(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflates the options menu, gives the share provider a fresh share intent when
        // shareVisible is set and keeps the refresh entry only when needRefreshAction is set.
        // Keeping refreshItem lets showRefreshProgress swap in the spinner, and a request recorded
        // in refreshing before the menu existed is replayed here.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareVisible) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                final ShareActionProvider actionProvider = (ShareActionProvider) share.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    Intent intent = buildShareIntent();
                    actionProvider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        UiHelper.addCommonMenuItems(inflater, menu, true);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshing) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        // Cancels any running metadata lookup and drops the references to the item, the service
        // and the background image with its drawables once the activity is destroyed.
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        AudioService service = this.audioService;
        if (pendingTrackInfo != null) {
            pendingTrackInfo.cancel(true);
            pendingTrackInfo = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // Opens the episode screen for the tapped track, publishing the playlist as the manager's
        // current playlist so that screen can resolve the same index. FLAG_ACTIVITY_CLEAR_TOP
        // reuses an episode screen already in the task and clears the activities above it.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            final Intent intent = new Intent(this, Podcast4246_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);
            Podcast4246_PlaylistManager.setCurrentPlaylist(playlist);
            ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handled items set result true; others fall through to UiHelper and then the superclass.
        // The repeat entries count as handled only when a playlist exists.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.shuffle_mode_on:
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                if (audioService != null) {
                    audioService.setShuffleMode(shuffleMode);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                }
                result = true;
                break;
            case R.id.shuffle_mode_off:
                shuffleMode = ShuffleMode.SEQUENTIAL;
                if (audioService != null) {
                    audioService.setShuffleMode(shuffleMode);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                }
                result = true;
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                result = true;
                break;
            case R.id.refresh:
                // Saving the scroll position first lets bindList restore it when the expanded
                // playlist is bound.
                saveListState();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                result = true;
                break;
            case R.id.repeat_mode_off:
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
            case R.id.stop:
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            case R.id.goto_current_track:
                if (playlist == null || audioService == null) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                } else {
                    boolean matchingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();
                    // Uses the same test that onPrepareOptionsMenu applies to the entry's
                    // visibility.
                    if (!matchingPlaylist || currentTrack == -1) {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    } else {
                        final Intent intent = new Intent(this, Podcast4246_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        Podcast4246_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    }
                }
                result = true;
                break;
        }
        return result || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        // Saves scroll position and playback state on every pause so the next bindList can restore
        // them.
        ActivityHooks.onPause(this);
        super.onPause();
        saveListState();
        retainingConfig = false;
    }

    /** {@inheritDoc} */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For the track-info dialog, and only while showingTrackInfo is set, fills the title and
        // shows artist, album, year, Shoutcast and description each with its heading and rule only
        // when its text is non-empty, hiding all three otherwise. For the loading dialog, starts
        // the metadata lookup for trackInfoItem and keeps it in pendingTrackInfo so it can be
        // cancelled.
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            // An empty or missing title shows the track_has_no_title string rather
                            // than a blank line.
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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

                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the saved scroll offset is applied after the dialog
                                // has laid out its text.
                                scrollView.post(new ScrollRunnable4(this, scrollView));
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
        } else if (id == LOADING_DIALOG) {
            final AudioItem trackInfoItem = this.trackInfoItem;
            if (trackInfoItem != null) {
                // Live streams query stream metadata, assets are read from the APK through a file
                // descriptor, and anything else is loaded as a stream by its URI.
                if (trackInfoItem.getType().isLiveStream()) {
                    this.trackInfoItem = trackInfoItem;
                    final StreamInfoTask streamTask = new StreamInfoTask(new MetadataCallback2(this, trackInfoItem));
                    this.pendingTrackInfo = streamTask;
                    streamTask.execute(new String[] {
                            trackInfoItem.getUri()
                    });
                } else {
                    this.trackInfoItem = trackInfoItem;
                    ItemInfoCallback trackInfoCallback = new ItemInfoCallback(this, trackInfoItem);
                    if (trackInfoItem.isAsset()) {
                        final MetadataTask task = new MetadataTask(trackInfoCallback);
                        this.pendingTrackInfo = task;
                        try {
                            AssetFileDescriptor afd = null;
                            String filename = trackInfoItem.getUri();
                            String baseDir = Podcast4246.this.playlist.getFolder();
                            // Asset paths are relative to the playlist folder when it has one,
                            // e.g. folder audio and URI a.mp3 open audio/a.mp3.
                            if (baseDir != null && !"".equals(baseDir)) {
                                filename = baseDir + "/" + filename;
                            }
                            afd = getAssets().openFd(filename);
                            task.execute(new AssetFileDescriptor[] {
                                    afd
                            });
                        } catch (IOException ex) {
                            // When the asset cannot be opened, the task and item are cleared and
                            // ShowInfoRunnable is posted with the item instead.
                            ex.printStackTrace();
                            this.pendingTrackInfo = null;
                            this.trackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new ShowInfoRunnable(this, trackInfoItem));
                            }
                        }
                    } else {
                        final StreamLoadTask loadTask = new StreamLoadTask(trackInfoCallback);
                        this.pendingTrackInfo = loadTask;
                        loadTask.execute(new String[] {
                                trackInfoItem.getUri()
                        });
                    }
                }
            } else if (this.handler != null) {
                // Without an item to look up, an error toast runnable is posted.
                this.handler.post(new ErrorToastRunnable2(this));
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows go-to-current-track only when the service holds this playlist and the playlist has
        // a current index.
        MenuItem gotoitem = menu.findItem(R.id.goto_current_track);
        if (gotoitem != null) {
            if (playlist == null || audioService == null) {
                gotoitem.setVisible(false);
            } else {
                boolean matchingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackPlaylistIndex = playlist.getCurrentIndex();
                gotoitem.setVisible(matchingPlaylist && currentTrackPlaylistIndex != -1);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /** {@inheritDoc} */
    @Override
    protected void onRestart() {
        // For an expandable playlist, re-reads the manager's last status: after an expansion the
        // playlist is expanded again, after a save it is reloaded if under a day old, and any
        // other status leaves the playlist alone.
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Podcast4246_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes keep the live scroll position.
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

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the keys that onCreate and onRestoreInstanceState read back, capturing the
        // dialog's scroll offset only while the track-info dialog is showing.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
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
        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        // Binds the audio service, binds the cache service unless either bound flag is set, and
        // registers the four receivers. Each receiver is created only while its field is null,
        // which onStop restores, so repeated starts do not register twice.
        super.onStart();
        ActivityHooks.onStart(this);
        UiHelper.updateActionBar(getSupportActionBar(), themeIndex);
        // The default play mode is re-read on each start, so a change made in the preferences
        // screen applies on return.
        playMode = PodcastPreferences.getDefaultPlayMode(this);
        bindAudioService();
        if (!audioServiceBound && !cacheServiceBound) {
            cacheServiceBound = true;
            bindService(new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        if (cacheReceiver == null) {
            IntentFilter cacheIntentFilter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
            cacheIntentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
            cacheIntentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheIntentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
            cacheIntentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
            cacheIntentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
            cacheIntentFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
            cacheIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast4246$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, cacheIntentFilter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter receiverIntentFilter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
            receiverIntentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
            receiverIntentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
            receiverIntentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
            receiverIntentFilter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
            receiverIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast4246$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, receiverIntentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter receiverIntentFilter = new IntentFilter("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
            receiverIntentFilter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
            receiverIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast4246$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, receiverIntentFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast4246$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onStop() {
        // Undoes onStart: saves an expandable playlist unless the manager is already saving,
        // cancels cleanup, unbinds the audio service, detaches the cache store from the adapter,
        // unbinds cacheConnection when audioServiceBound is set and unregisters and clears every
        // receiver. Cached views are dropped and the spinner hidden so the next start looks them
        // up again.
        super.onStop();
        if (playlistExpandable && !Podcast4246_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (cacheCleanupTask != null) {
            cacheCleanupTask.cancel(true);
            cacheCleanupTask = null;
        }
        if (serviceBound) {
            unbindService(this.audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            // Detached here so the adapter stops using the cache service once the activity is
            // stopped; bindList sets it again on the next bind with a bound cache service.
            adapter.setCacheStore((CacheStore) null);
        }
        if (audioServiceBound) {
            unbindService(this.cacheConnection);
            audioServiceBound = false;
            cacheServiceBound = false;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(this.cacheReceiver);
            cacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(this.playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleText = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }
}
