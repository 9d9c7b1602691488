/*
 * Shows a podcast playlist as a list and lets the user play, download, share, rewind or delete its
 * tracks through buttons, a context menu and the options menu. onStart binds the audio and cache
 * services and registers four broadcast receivers that call into this activity's package-private
 * fields and methods; onStop saves, unbinds and unregisters, so audioService and audioCacheService
 * may be null at any moment and most paths check them. An expandable playlist is loaded or
 * expanded asynchronously by the playlist manager service and arrives through the playlist
 * receiver; otherwise onCreate builds it from resources.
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

public class Podcast4257 
    extends SherlockListActivity 
    implements View.OnClickListener 
{
    /**
     * Dialog ids for showDialog; onCreateDialog builds and onPrepareDialog fills the dialogs for
     * each of them.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    
    /**
     * Context menu group ids. onCreateContextMenu adds items under these groups with the list
     * position as item id, and onContextItemSelected dispatches on the group, so every value in
     * both blocks must be distinct.
     */
    private static final int GROUP_SET_RINGTONE = 1;
    private static final int GROUP_SET_NOTIFICATION = 2;
    private static final int GROUP_SET_ALARM = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_SHOW_INFO = 6;
    
    private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int GROUP_DOWNLOAD = 12;
    private static final int GROUP_CANCEL_DOWNLOAD = 13;
    private static final int GROUP_STREAM = 14;
    private static final int GROUP_AUDIO_PLAY = 15;
    private static final int GROUP_AUDIO_PAUSE = 16;
    private static final int GROUP_AUDIO_STOP = 17;
    private static final int GROUP_AUDIO_REWIND = 18;
    private static final int GROUP_DELETE = 19;
    
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the max age passed with a load request when no
     * track info dialog was open.
     */
    private static final int PLAYLIST_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

	/**
	 * Shared by all instances; onCreate uses it to look up the action bar setting for the
	 * "gallery" key.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * When false, onCreateContextMenu offers no Download or Download and Play items.
     */
    private static boolean cacheEnabled = true;
	
    /**
     * -1 means not yet resolved; onCreate reads it from UiHelper.getThemeIndex only in that case,
     * and it picks the action bar theme and activity title.
     */
    int themeId = -1;
    
    /**
     * File name sent with every load, expand and save request to the playlist manager.
     */
    private static final String PLAYLIST_FILENAME = "Podcast4257_playlist.json";

    /**
     * Name set on every playlist this activity builds, both from resources and for expansion.
     */
    private static final String PLAYLIST_NAME = "Podcast4257/podcast_playlist_249955_236075_4257";
        
    /**
     * True when the track resources allow expansion. It decides in onCreate whether the playlist
     * comes from the manager or is built directly, and in onRestart and onStop whether to reload
     * or save; it is kept in instance state.
     */
    private boolean playlistExpandable;
    
    /**
     * Inflated in onCreateDialog for DIALOG_TRACK_INFO and filled in onPrepareDialog; null until
     * that dialog is first created.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog; saved in onSaveInstanceState only while the dialog
     * is showing and read back in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Track info texts shown by onPrepareDialog and kept across recreation; a null or empty value
     * hides its section, except the title, which shows a placeholder.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * onPrepareDialog fills the track info dialog only while this is set; it is saved and restored
     * with the instance state.
     */
    boolean showingTrackInfo;
    /**
     * Running metadata or stream-info task started by onPrepareDialog; onDestroy cancels it.
     */
    Cancelable loadingTask;
    /**
     * Item whose info is being fetched. It is set before showDialog(DIALOG_GETTING_TRACK_INFO) and
     * saved under GETTING_TRACK_INFO, so a recreated activity knows a fetch was under way.
     */
    AudioItem trackInfoItem;
    /**
     * Current playlist; null until onCreate builds it or the playlist receiver replaces it with
     * the one the manager loaded or expanded.
     */
    Playlist playlist;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    /**
     * Added to each list position to get a playlist index; at its default 0, position and index
     * are equal.
     */
    private int listOffset;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * The refresh action item, or null when the menu has none or has not been created;
     * showRefreshProgress defers the spinner while it is null.
     */
    private MenuItem refreshItem;
    /**
     * True when the spinner was requested before refreshItem existed; onCreateOptionsMenu shows it
     * then. Saved across recreation.
     */
    private boolean progressShowing;
    /**
     * Whether the options menu keeps its refresh item; set for expandable playlists.
     */
    private boolean refreshNeeded;
    /**
     * Found lazily by setCurrentTime.
     */
    TextView currentTimeView;
    /**
     * Found lazily by setTrackTitle; playTrack and onStop set it to null so the next call looks
     * the view up again.
     */
    private TextView trackTitleView;
    private ImageView frostingImage;
    /**
     * Last text passed to setTrackTitle, saved and restored so the title survives recreation.
     */
    private String statusText;

    /**
     * Replaced in every onStart by the preferred play mode.
     */
    private PlayMode playbackMode = PlayMode.STREAM;

    /**
     * When set and a playlist and audio service exist, the next updateList starts the first track
     * if the service is stopped, or paused on another playlist; onCreate clears it.
     */
    boolean pendingListRefresh;
    
    // Broadcast receiver to receive notifications from the audio service
    private Podcast4257$AudioServiceReceiver audioReceiver;
    /**
     * Cleared in onStop after unbinding; with cacheServiceBinding it stops onStart from binding
     * the cache service twice.
     */
    boolean cacheServiceBound;
    /**
     * Bound cache service or null; download and delete actions fall back to intents sent to
     * AudioCacheService while it is null.
     */
    AudioCacheService audioCacheService;
    /**
     * True from the bind call in onStart until onStop unbinds.
     */
    private boolean cacheServiceBinding;
    private Podcast4257$AudioCacheServiceReceiver cacheReceiver;
    private Podcast4257$SetRingtoneReceiver ringtoneReceiver;
    
    // Broadcast receiver to get loaded playlist
    private Podcast4257$PlaylistManagerReceiver playlistReceiver;
    
    /**
     * Cache refresh task from startCacheRefresh; onStop cancels it and drops the reference.
     */
    Podcast4257CacheRefreshTask playlistLoader;

    // Reused toast for repeat mode messages.
    private Toast toast = null;
    
    CacheStore adapterListener;

    // Connection to bound audio service
    private ServiceConnection audioConnection = new Podcast4257PlaybackServiceConnection(this);
    /**
     * Bound audio service or null; onDestroy sets it to null.
     */
    AudioService audioService;
    /**
     * With bindingStarted this stops startAudioService and playTrack from binding again while a
     * bind is pending; onStop clears both after unbinding.
     */
    boolean audioServiceBound = false;
    private boolean bindingStarted = false;
    
    /**
     * Connection used for the cache service bind in onStart and the unbind in onStop.
     */
    private ServiceConnection cacheConnection = new Podcast4257CacheServiceConnection(this);

    private RepeatingTask cacheHelper = new RepeatingTask(new Podcast4257BlinkRunnable(this));

    /**
     * These flags gate context menu actions: the three ringtone flags guard the setRingtone calls
     * in onContextItemSelected, shareEnabled adds and handles the Share item, and shareMenuEnabled
     * keeps the share action provider in the options menu.
     */
    private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;

	private boolean shareMenuEnabled = false;

	/**
	 * Read by the audio receiver for position updates; onStop sets it to null.
	 */
	SeekBar seekBar;

	boolean fetchingTrackInfo = false;
	
    /**
     * Created on the thread that builds the activity, so runnables posted from onPrepareDialog run
     * on that thread after the current call returns.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int lastRotation = -1;
    
    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; each read must use the same key as
     * its write.
     */
    private static final String STATUS_TEXT = "StatusText";
        
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

    private static final String START_PROGRESS_WHEN_ACTION_BAR_READY = 
        "StartProgressWhenActionReady";
    private static final String REFRESH_NEEDED = "NeedRefreshAction";
    
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    // Settings data.
    private static final String REPEAT_MODE = "REPEAT_MODE";

    Runnable pollRunnable = new Podcast4257ProgressUpdater(this);
    
    /**
     * Builds share text for one item. With a title the text is the title, then artist, album and
     * date in parentheses, then a space and the URI; each part inside the parentheses appears only
     * when non-empty, and the parentheses only when one does. Example: title "Ep 1" with artist
     * "Ann" and no album or year gives "Ep 1 (Ann) " followed by the URI. Without a title the text
     * is the URI alone, and a null item or empty URI gives an empty string; each result is
     * formatted into listening_to.
     */
    private String describeTrack(final AudioItem trackItem) 
    {
        String result = "";
        
        if (trackItem != null) 
        {
            String title = trackItem.getTitle();
            
            if ((title != null) && (title.length() > 0)) 
            {
                String artist = trackItem.getArtist();
                String album = trackItem.getAlbum();
                String year = trackItem.getDate();
                
                boolean hasArtist = 
                    (artist != null) && (artist.length() > 0);
                boolean hasAlbum =
                    (album != null) && (album.length() > 0);
                boolean hasYear =
                    (year != null) && (year.length() > 0);
                
                // Artist comes first, then album, then date, separated by ", ".
                if (hasArtist || hasAlbum || hasYear) 
                {
                    String info = " (";
                    
                    if (hasArtist) 
                    {
                        info += artist;
                        
                        if (hasAlbum) 
                        {
                            info += ", " + album;
                        }
                        
                        if (hasYear) 
                        {
                            // The year string is parsed by DateParser and reformatted by DateUtils
                            // as a date with abbreviated names, not shown raw.
                            info += ", " + DateUtils.formatDateTime(this, 
                                    DateParser.parse(year).getTime(), 
                                    DateUtils.FORMAT_SHOW_DATE |
                                    DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } 
                    else if (hasAlbum) 
                    {
                        info += album;
                        
                        if (hasYear) 
                        {
                            info += ", " + DateUtils.formatDateTime(this, 
                                    DateParser.parse(year).getTime(), 
                                    DateUtils.FORMAT_SHOW_DATE | 
                                    DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } 
                    else // can only be year == true
                    {
                        info += DateUtils.formatDateTime(this, 
                                DateParser.parse(year).getTime(), 
                                DateUtils.FORMAT_SHOW_DATE | 
                                DateUtils.FORMAT_ABBREV_ALL);
                    }
                    
                    info += ")";
                    
                    title += info;
                }
                
                // The title is non-empty in this branch, so a space always separates the title
                // text from the URI.
                if (title.length() > 0) {
                    title += " ";
                }
                
                title += trackItem.getUri();
                
                result = title;
            } 
            else 
            {
                // Without a title the URI is used as is; a null or empty URI leaves result empty.
                String fileName = trackItem.getUri();
                
                if ((fileName != null) && (fileName.length() > 0)) 
                {
                    result = trackItem.getUri();
                }
            }
        }
        
        String text = getString(R.string.listening_to, result);
        return (text);
    }

    /**
     * Asks SetRingtoneService to install the playlist item at index id as ringtone, notification
     * or alarm sound, according to the RingtoneManager type. Each failed check shows a long toast
     * instead: no mounted external storage, no playlist, an invalid index or null item, a live
     * stream, or a ringtone request on a device whose telephony manager reports no phone type. The
     * service gets the item, the playlist folder and the type.
     */
    private void setRingtone(final int id, final int type) {
        // The storage check comes first, so without mounted external storage no other check runs;
        // getRingtoneTypeName throws IllegalArgumentException for an unknown type.
        if (Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;
                // An out-of-range id leaves audioItem null and leads to the could-not-get-item
                // toast.
                if (playlist.isValidIndex(id)) {
                    audioItem = playlist.getItem(id);                        
                }
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        String errorMessage =
                            getString(R.string.unable_to_set_live_stream, 
                                    getRingtoneTypeName(type));
                        Toast toast = 
                            Toast.makeText(this, 
                                    errorMessage, 
                                    Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else {
                        boolean isPhone = true;
                        boolean unableToSet = false;
                        
                        TelephonyManager telephonyManager =
                                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing telephony manager leaves isPhone true, so the request
                        // proceeds.
                        if ((telephonyManager != null 
                                && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
                            isPhone = false;
                        }
                        
                        // Only TYPE_RINGTONE is refused on a device without phone type;
                        // notification and alarm sounds still go through.
                        if (!isPhone && type == RingtoneManager.TYPE_RINGTONE) {
                            unableToSet = true;
                        }
                        
                        if (unableToSet) {
                            Toast toast = 
                                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        else {
                            Intent ringtoneIntent = 
                                    new Intent(this, SetRingtoneService.class);
                            ringtoneIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", audioItem);
                            ringtoneIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            ringtoneIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(ringtoneIntent);
                        }
                    }
                }
                else {
                    Toast toast = 
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }
            } 
            else {
                Toast toast = 
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        }
        else {
            String errorMessage =
                getString(R.string.unable_to_set_no_external_storage, 
                        getRingtoneTypeName(type));
            Toast toast = 
                Toast.makeText(this, 
                        errorMessage, 
                        Toast.LENGTH_LONG);
            toast.show();
        }
    }
    
    /**
     * Asks the playlist manager service to load the saved playlist file; the manager replies with
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the playlist receiver, and the latter starts an
     * expansion. maxAgeMillisecs is passed on unchanged: onCreate passes 0 when track info was
     * showing or being fetched, and one day otherwise.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
    	
        Intent loadPlaylistIntent;
        
        loadPlaylistIntent = new Intent(
                "com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.action.LOAD", null, this, 
                Podcast4257_PlaylistManager.class);

        loadPlaylistIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadPlaylistIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(loadPlaylistIntent);		
	}

    /**
     * Creates the list adapter on first use or updates the existing one, restores the scroll
     * position stored by saveListState and then handles a pending refresh. A null list skips all
     * of it.
     */
    void updateList(ListView list) {
        if (list != null) {
            // Now connect to data.
            if (getListAdapter() == null) {                
                // The first adapter may get a null cache store if the cache service is not bound
                // yet.
                setListAdapter(new PlaylistAdapter(
                        this, playlist, 
                        audioCacheService, 
                        R.layout.podcast_list_row_podcast4257));
            }
            else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
                if (playlistAdapter != null) {
                	playlistAdapter.setPlaylist(playlist);
                    // A later call replaces the cache store only while a service is bound, so an
                    // unbound moment never clears it here; onStop clears it itself.
                    if (audioCacheService != null) {
                    	playlistAdapter.setCacheStore(audioCacheService);
                    }
                }
            }

            // Restore the saved scroll position.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = 
                    prefs.getInt("listIndex", 0);
                int top = 
                    prefs.getInt("listTop", 0);
                // With nothing stored, index and top default to 0 and the list scrolls to the top.
                getListView().setSelectionFromTop(index, top);
            }
            
            if (pendingListRefresh 
                && playlist != null
            	&& audioService != null) {
                // Track 0 starts only if the service is stopped, or paused while holding another
                // playlist; a service paused on this playlist is left alone. The flag is cleared
                // whenever playlist and service both exist.
                boolean playingPlaylist = 
                    playlist.matches(audioService.getPlaylist());
                
                if (audioService.isStopped() 
                    || (audioService.isPaused() && !playingPlaylist)) {
                    final int firstIndex = 0;
                    playTrack(firstIndex);
                }
                pendingListRefresh = false;
            }
        }
    }
    
    /**
     * Applies the mode to the service and playlist, stores its name under REPEAT_MODE in the
     * preferences file the repeat button reads back, and shows the message in one reused short
     * toast, so quick taps replace its text. A null or empty message, as the options menu passes,
     * shows no toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, final String message) 
    {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        
        if (playlist != null) {
        	playlist.setRepeatMode(repeatMode);
        }
        
        SharedPreferences sharedPrefs = 
            getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", 
            		MODE_PRIVATE);
        if (sharedPrefs != null) 
        {
            SharedPreferences.Editor settingsEditor = 
                sharedPrefs.edit();        
            if (settingsEditor != null) {
                settingsEditor.putString(REPEAT_MODE, repeatMode.name());
                // commit writes synchronously, so the repeat button's next tap reads this mode to
                // pick the following one.
                settingsEditor.commit();
            }
        }
            
        if (message != null && message.length() > 0) 
        {
            if (message != null && message.length() > 0) 
            {
                // The empty text given at creation is replaced by setText before the toast is
                // shown.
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

    void setTrackTitle(String text)
    {
        // The text is stored even when the view is missing, so it is still saved and restored with
        // the instance state.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service maps it to; no disk check happens while the service is unbound.
     */
    boolean isFileCached(String uri)
    {
        return audioCacheService != null 
            && uri != null 
            && uri.length() > 0 
            && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Makes index current in the playlist and asks the audio service to play it, seeking to the
     * cache service's stored position when that is 0 or more. The item is read from the list
     * adapter, so the adapter must exist; with listOffset 0, index is both the adapter position
     * and the playlist index. With no item or no service nothing is sent, but the playlist's
     * current index has still changed.
     */
    final void playTrack(int index)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setActive(true);
            
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, 
                    this, 
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
            
            if (audioCacheService != null) {
                // Resume from the last known position, if any.
                int position = audioCacheService.getPosition(item.getUri());
                // A negative stored position means none, so no SEEK_TO is sent; 0 is sent as an
                // explicit seek.
                if (position >= 0) {
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", position);
                }
            }
            startService(intent);
            // Makes the next setTrackTitle call look the view up again.
            trackTitleView = null;
            
            // The play intent doubles as the bind intent; bindingStarted stops startAudioService
            // from starting a second bind.
            if (!audioServiceBound) {
                bindingStarted = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's
     * current track and player state where possible.
     */
    void transferPlaylist(final Playlist newPlaylist)
    {
        // Without a bound service or a new playlist nothing happens.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            // When the service holds no playlist, the new one is handed over without copying index
            // or state.
            if (servicePlaylist != null) {
                Playlist.logState();
                // If the service holds the old playlist, only its state is copied. If it holds
                // neither old nor new, the method returns and the service keeps its own playlist.
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service index is kept while it still points at the service's current
                    // item; otherwise the item is searched in the new playlist by identity, then
                    // by URI. Example: index 3 but the current item sits at 5 in the new playlist
                    // gives 5.
                    if (index == -1 
                        || !AudioItem.isSameItem(servicePlaylist.getItem(index), 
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
                    // If no valid index was found, the new playlist keeps its own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Reached only when the service playlist matches the old or the new one.
                newPlaylist.setState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    
    /**
     * Maps a RingtoneManager type to the display name used in error messages; any other type
     * throws IllegalArgumentException before a toast can be built.
     */
    private String getRingtoneTypeName(int type) {
        String name = "";
        switch(type) {
            case RingtoneManager.TYPE_NOTIFICATION: 
            {
                name = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_RINGTONE: 
            {
                name = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_ALARM: 
            {
                name = getString(R.string.alarm_sound);
                break;
            }
            default:
            {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return (name);
    }

    /**
     * Builds a playlist with name, manual expansion, the current shuffle order and repeat off but
     * without tracks, makes it the manager's current playlist, and asks the manager service to
     * expand it from the four track arrays and save it afterwards. The result comes back as
     * PLAYLIST_EXPANDED to the playlist receiver, which hides the spinner shown here.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent(
                "com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.action.EXPAND", 
                null, 
                getApplicationContext(), 
                Podcast4257_PlaylistManager.class);
        
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setName(PLAYLIST_NAME)
                .setExpandMode(ExpandMode.MANUAL)
                .setShuffleMode(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev236075.app249955.Podcast4257_Episode")
                .build();
        
        if (newPlaylist != null) {
            // The playlist is published to the manager before the expand request is sent.
            Podcast4257_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast4257_track_files);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast4257_track_titles);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast4257_track_descriptions);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast4257_track_types);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
                    true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If build returns null, the list is refreshed with the existing playlist and no
            // spinner appears.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Returns the playlist's shuffle mode, else the service's, else SEQUENTIAL; the playlist wins
     * even when the service differs.
     */
    final ShuffleMode getPlayOrder()
    {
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
     * Stores the first visible position and the pixel offset of the first child (0 when the list
     * has no children) in the activity's preferences, where updateList reads them back. With a
     * playlist it also stores its playback state name and current index.
     */
    private void saveListState()
    {
        int index = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = (firstChild == null) ? 0 : firstChild.getTop();
        
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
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
     * Finds the view lazily; if the layout lacks it, the call does nothing.
     */
    void setCurrentTime(String time)
    {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Decides whether the receivers react to audio broadcasts and whether Prev and Next go to the
     * service or move the playlist locally.
     */
    final boolean isPlayingPlaylist()
    {
        return audioService != null 
            && playlist != null 
            && playlist.matches(audioService.getPlaylist());
    }

    /**
     * With an active service, the text is listening_to with the now-playing text, unless that
     * equals the no_track string, followed by the current item's URI. Otherwise, with a current
     * index, it is describeTrack of the playlist's current item. If the text is still empty,
     * listening_to with the activity title is used. The intent is a plain-text ACTION_SEND.
     */
    private Intent buildShareIntent()
    {
        String text = "";
        
        if (audioService != null && audioService.isActive()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = describeTrack(playlist.getCurrentItem());
        }
        
        if (text.length() == 0) {
            text = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
        }
        
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

    /**
     * With the refresh item present its action view becomes an indeterminate progress layout;
     * otherwise progressShowing marks the spinner as pending so onCreateOptionsMenu shows it. The
     * flag is cleared once shown, so the menu does not repeat it.
     */
    private void showRefreshProgress()
    {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressShowing = false;
        } else {
            // Show it once the action bar item exists.
            progressShowing = true;
        }
    }

    /**
     * Clears both the action view and the pending flag, so a spinner requested before the menu
     * existed does not appear later.
     */
    final void hideRefreshProgress()
    {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressShowing = false;
    }

    /**
     * Creates and runs a new refresh task on each call, keeping it in playlistLoader so onStop can
     * cancel it.
     */
    void startCacheRefresh()
    {
        playlistLoader = new Podcast4257CacheRefreshTask(this);
        if (playlistLoader != null) {
            playlistLoader.execute();
        }
    }

    /**
     * Makes the current playlist the manager's current one, then asks the manager service to write
     * it to the playlist file; the playlist receiver has no branch that acts on the PLAYLIST_SAVED
     * reply.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent(
                "com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.action.SAVE", 
                null, 
                this, 
                Podcast4257_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Podcast4257_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds with the START action only when no binding exists or is pending; bindingStarted is set
     * before the bind, so calls from onStart and from the cache receiver's autoplay cannot bind
     * twice. It stays set until onStop.
     */
    final void startAudioService()
    {
        if (!audioServiceBound && !bindingStarted) {
            bindingStarted = true;
            Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", 
                    null, 
                    this, 
                    AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, 
                                    int resultCode, 
                                    Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Hooks run before super, which finishes the activity by default.
     */
    @Override
    public void onBackPressed() 
    {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the player buttons and the shuffle and repeat indicators. Play, pause and stop reach
     * the service only while it is bound. Prev and Next go to the service when it holds this
     * playlist; otherwise they move the playlist's current index locally and redraw the list, and
     * without a playlist they show an error.
     */
    @Override
    public void onClick(View target) 
    {
        if (target != null) 
        {
            int targetId = target.getId();
            
            if (targetId == R.id.play)
            {
                if (audioService != null) 
                {
                    // Play hands this playlist to the service first, so it switches the service to
                    // this playlist even if it held another.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, 
                            Podcast4257.this, 
                            audioService.getClass());
                    // Without a playlist the index sent is 0.
                    int trackIndex = playlist != null ? 
                    				 	playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
                    		 trackIndex);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",
                            2);
                    startService(intent);
                }
            } 
            else if (targetId == R.id.pause) 
            {
                if (audioService != null) 
                {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, 
                            Podcast4257.this, 
                            audioService.getClass());
                    startService(intent);
                }
            } 
            else if (targetId == R.id.stop) 
            {
                if (audioService != null) 
                {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, 
                            Podcast4257.this, 
                            audioService.getClass());
                    startService(intent);
                }
            } 
            else if (targetId == R.id.prev) 
            {
            	if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                    		null,
                    		Podcast4257.this,
                    		audioService.getClass());
            		startService(intent);
            	} 
            	else if (playlist != null) {
            		// Local moves only change the playlist's current index; nothing is played.
            		playlist.previous();
                    
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
            	}
            	else {
            		Toast toast = 
                    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
            		toast.show();
            	}
            } 
            else if (targetId == R.id.next) 
            {
            	if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getSkipAction(),
                    		null,
                    		Podcast4257.this,
                    		audioService.getClass());
            		startService(intent);
            	} 
            	else if (playlist != null) 
            	{
            		playlist.next(AdvanceReason.MANUAL);
                    
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
            	} else {
            		Toast toast = 
                    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
            		toast.show();
            	}
            } 
            else if (targetId == R.id.indicator_shuffle_box) 
            {
                String toastText;
                ShuffleMode shuffleMode;
                
                // SEQUENTIAL turns into SHUFFLE and any other mode into SEQUENTIAL; unlike repeat,
                // the choice is not stored in preferences.
                if (getPlayOrder() == ShuffleMode.SEQUENTIAL) 
                {
                    shuffleMode = ShuffleMode.SHUFFLE;
                    toastText = getString(R.string.audio_shuffle_is_on);
                } 
                else 
                {
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                    toastText = getString(R.string.audio_shuffle_is_off);
                }
                Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
                if (audioService != null) {
                    audioService.setShuffleMode(shuffleMode);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                }
            } 
            else if (targetId == R.id.indicator_repeat_box) 
            {
                String repeaModeText = "";
                
                // The mode comes from preferences, not the playlist, so the cycle follows the last
                // stored mode: OFF to ONE_TRACK to ALL_TRACKS to OFF. A stored name that matches
                // no constant makes valueOf throw IllegalArgumentException.
                RepeatMode repeatMode = RepeatMode.valueOf(
                    getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", 
                            MODE_PRIVATE).getString(REPEAT_MODE, RepeatMode.OFF.name()));
                
                // A constant not listed here keeps the mode and leaves the text empty, so
                // setRepeatMode stores it again and shows no toast.
                switch(repeatMode) 
                {
                    case OFF: 
                        repeatMode = RepeatMode.ONE_TRACK;
                        repeaModeText = getString(R.string.repeating_current_song);
                        break;
                        
                    case ONE_TRACK: 
                        repeatMode = RepeatMode.ALL_TRACKS;
                        repeaModeText = getString(R.string.repeating_all_songs);
                        break;
                        
                    case ALL_TRACKS: 
                        repeatMode = RepeatMode.OFF;
                        repeaModeText = getString(R.string.repeat_is_off);
                        break;
                }
                
                setRepeatMode(repeatMode, repeaModeText);
            }
        }
    }

    /**
     * Make a decision about what to do based on selected list item and 
     * context menu selection.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) 
    {
        boolean handled;
        
        final int itemId = item.getItemId();
        
        // An item id of -1 goes to super.
        if (itemId != -1) 
        {            
            // onCreateContextMenu stores the list position as the item id; adding listOffset turns
            // it into a playlist index.
            final int id = itemId + listOffset;
            
            switch(item.getGroupId()) 
            {
                case GROUP_SET_RINGTONE:
                {
                	// A disabled group does nothing but is still reported as handled.
                	if (ringtoneEnabled) {
                        setRingtone(id, RingtoneManager.TYPE_RINGTONE);
                	}
                    break;
                }
                case GROUP_SET_NOTIFICATION:
                {
                	if (notificationEnabled) {
                        setRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
                	}
                    break;
                }
                case GROUP_SET_ALARM:
                {
                	if (alarmEnabled) {
                        setRingtone(id, RingtoneManager.TYPE_ALARM);
                	}
                    break;
                }
                case GROUP_SHARE:
                {
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        
                        if (playlist != null) {
                            // No index check here; onCreateContextMenu builds the menu only for
                            // valid indexes.
                            AudioItem audioItem = playlist.getItem(id);
                            
                            if (audioItem != null) {
                                String text = describeTrack(audioItem);
                                
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                    		UiHelper.getActivityTitle(this, themeId));
                                }
                                
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND); 
                                shareIntent.setType("text/plain"); 
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                        text);
                            } 
                            else {
                                Toast toast = 
                                    Toast.makeText(this, 
                                            R.string.error_could_not_get_selected_item, 
                                            Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } 
                        else {
                            Toast toast = 
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    
                    break;
                }
                case GROUP_SHOW_INFO:
                {
                    if (playlist != null) 
                    {
                        AudioItem audioItem = playlist.getItem(id);
                        
                        if (audioItem != null) 
                        {
                            audioItem.getType().isLiveStream();
                            trackInfoItem = audioItem;
                            // showDialog leads to onPrepareDialog, which starts the fetch for
                            // trackInfoItem.
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                }
                case GROUP_DOWNLOAD_AND_PLAY:
                {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);                        
                        // Only remote items that are not live streams can be downloaded.
                        if (audioItem != null 
                                && audioItem.isRemote()
                                && !audioItem.getType().isLiveStream()) {
                            // Without a bound service the request goes by intent with AUTOPLAY
                            // set, so the cache receiver starts playback when the cache service
                            // broadcasts DOWNLOADED or ALREADY_IN_CACHE.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } 
                            else {
                                Intent intent = 
                                    new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", 
                                            null, 
                                            getApplicationContext(), 
                                            AudioCacheService.class);	
                                intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", 
                                        audioItem.getUri());
                                intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case GROUP_DOWNLOAD:
                {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);                        
                        if (audioItem != null 
                                && audioItem.isRemote()
                                && !audioItem.getType().isLiveStream()) {
                            // Same as above, but the intent's AUTOPLAY is false, so nothing plays
                            // after the download.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } 
                            else {
                                Intent intent = 
                                    new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", 
                                            null, 
                                            getApplicationContext(), 
                                            AudioCacheService.class);	
                                intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", 
                                        audioItem.getUri());
                                intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case GROUP_CANCEL_DOWNLOAD: 
                {
                    // Cancelling needs a bound cache service; there is no intent fallback.
                    if (playlist != null 
                        && audioCacheService != null) 
                    {
                        AudioItem audioItem = playlist.getItem(id);
                        
                        if (audioItem != null) 
                        {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                case GROUP_STREAM:
                {
                    // Stream and Play both go through playTrack.
                    playTrack(id);
                    break;
                }
                case GROUP_AUDIO_PLAY:
                {
                    playTrack(id);
                    break;
                }
                case GROUP_AUDIO_PAUSE: 
                {
                    // Pause acts only when the service holds this playlist and id is its current
                    // index; other rows do nothing.
                    if ((audioService != null)
                        && (playlist != null)) 
                    {
                        boolean playingThisPlaylist = 
                            playlist.matches(audioService.getPlaylist());
                        
                        if (playingThisPlaylist) 
                        {
                            boolean playingThisTrack = 
                               playlist.isCurrentIndex(id);
                            
                            if (playingThisTrack) {
                                audioService.refresh();
                                audioService.setActive(true);
                                Intent intent = new Intent(audioService.getPauseAction(),
                                        null, 
                                        Podcast4257.this, 
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case GROUP_AUDIO_STOP: 
                {
                    // Stop follows the same rule as Pause.
                    if ((audioService != null)
                        && (playlist != null)) 
                    {
                        boolean playingThisPlaylist = 
                            playlist.matches(audioService.getPlaylist());
                        
                        if (playingThisPlaylist) 
                        {
                            boolean playingThisTrack = 
                               playlist.isCurrentIndex(id);
                            
                            if (playingThisTrack) {
                                audioService.refresh();
                                audioService.setActive(true);
                                Intent intent = new Intent(audioService.getStopAction(),
                                        null, 
                                        Podcast4257.this, 
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case GROUP_AUDIO_REWIND: 
                {
                    if ((audioService != null)
                        && (playlist != null)) 
                    {
                        // If this track is playing, the player seeks to 0 and the stored position
                        // is reset; otherwise only the stored position is reset, which needs a
                        // bound cache service.
                        boolean handledIt = false;
                        
                        boolean playingThisPlaylist = 
                            playlist.matches(audioService.getPlaylist());
                        
                        if (playingThisPlaylist) 
                        {
                            boolean playingThisTrack = playlist.isCurrentIndex(id);
                            
                            if (playingThisTrack) 
                            {
                                // It's currently playing this track, so
                                // seek the player back to the start.
                                
                                audioService.refresh();
                                audioService.setActive(true);
                                audioService.seekTo(0);
                                
                                if (audioCacheService != null) 
                                {
                                    audioCacheService.setPosition(
                                             playlist.getUri(id), 
                                             0);
                                }
                                
                                handledIt = true;
                            } 
                        } 
                        
                        if (!handledIt)
                        {
                            // Just reset last known position
                            
                            if (audioCacheService != null) 
                            {
                                audioCacheService.setPosition(
                                         playlist.getUri(id), 
                                         0);
                                handledIt = true;
                            } 
                        }
                        
                        // The list is redrawn only when a position was actually reset.
                        if (handledIt) 
                        {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) 
                            {
                                adapter.notifyDataSetChanged();
                            }    
                        }
                    }
                    break;
                }
                case GROUP_DELETE: 
                {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(id);
                        if (audioItem != null) 
                        {
                            // Without a bound service the delete request goes by intent; the cache
                            // service's DELETED broadcast shows a toast through the cache
                            // receiver.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } 
                            else {
                                Intent intent = 
                                    new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", 
                                            null, 
                                            getApplicationContext(), 
                                            AudioCacheService.class);	
                                intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", 
                                        audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default:
                {
                    // An unknown group returns super's result directly and skips handled = true.
                    return super.onContextItemSelected(item);
                }
            }
            
            handled = true;
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }
        
        return (handled);
    }
    
    /**
     * Sets the layout and theme, registers the context menu, restores saved state, then obtains
     * the playlist: an expandable one is requested from the manager unless it is already busy,
     * otherwise it is built from resources and shown at once. It ends by routing volume keys to
     * music, running the layout hooks and recording the display rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Overlay the background for the view if necessary for legibility.
        int backgroundOverlayColor = 0x7F333333;
        
        setContentView(R.layout.audio_list);
        
        // themeId is still -1 here on a fresh instance, so the theme is read once.
        if (themeId == -1) {
        	themeId = UiHelper.getThemeIndex(this);
        }
        
        ActionBar bar = getSupportActionBar();
        
        if (bar != null) {
            UiHelper.setupActionBar(bar, false, 
            	themeHelper.lookup(this, "gallery"));
            UiHelper.applyTheme(this, bar, themeId);
        }
        
        ListView list = getListView();
        registerForContextMenu(list);

        View backgroundOverlay = findViewById(R.id.background_frosting);
        if (backgroundOverlay != null) {
            // 0x7F333333 is ARGB: alpha 0x7F (127 of 255, about half opaque) over dark grey
            // 0x333333.
            backgroundOverlay.setBackgroundColor(backgroundOverlayColor);
        }
        
        boolean gettingTrackInfo;
        
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            // A saved fetch item means a fetch was under way; without one, gettingTrackInfo
            // follows showingTrackInfo.
            gettingTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
            
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            
            statusText = savedInstanceState.getString(STATUS_TEXT);
            
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressShowing = 
            	savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_BAR_READY);
            refreshNeeded = 
            	savedInstanceState.getBoolean(REFRESH_NEEDED);
            
            playlistExpandable = 
            	savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        } else {
            gettingTrackInfo = false;
        }

        pendingListRefresh = false;
        
        // If the manager is already loading or expanding, as after a rotation, no new request is
        // sent; its reply reaches the playlist receiver registered in onStart.
        if (!Podcast4257_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this, 
                    R.array.Podcast4257_track_types, 
                    R.array.Podcast4257_track_files);
            
            if (playlistExpandable) {
                refreshNeeded = true;
                // maxAge stays 0 when the track info dialog was showing or being fetched, and is
                // one day (86,400,000 ms) otherwise, as on a fresh start.
                long maxAge = 0;
                if (!showingTrackInfo) {
                    if (!gettingTrackInfo) {
                        maxAge = PLAYLIST_MAX_AGE_MILLISECS;
                    }
                }
            	loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built synchronously from the four track arrays, so
                // the list fills at once.
                playlist = new PlaylistBuilder(this)
                        .setName(PLAYLIST_NAME)
                        .setTracks(this, 
                                R.array.Podcast4257_track_files, 
                                R.array.Podcast4257_track_titles,
                                R.array.Podcast4257_track_descriptions,
                                R.array.Podcast4257_track_types)
                        .setExpandMode(ExpandMode.MANUAL)
                        .setShuffleMode(getPlayOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev236075.app249955.Podcast4257_Episode")
                        .build(); 
                updateList(list);
            }
        } else {
            // Without saved state both flags are computed here; with saved state the restored
            // values stand.
            if (savedInstanceState == null) {
            	refreshNeeded = 
        			playlistExpandable = 
                		Playlist.isExpandable(this, 
                    		R.array.Podcast4257_track_types, 
                        	R.array.Podcast4257_track_files);
            }
            
            // The spinner resumes while the manager is still expanding; without the menu item it
            // is deferred.
            if (Podcast4257_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Ensures pressing volume controls adjust music volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LinearLayout layout = 
            (LinearLayout)findViewById(R.id.contentLayout);
        ActivityHooks.setupLayout(this, layout);

        ActivityUtils.init(this);
        
        WindowManager windowManager = (WindowManager)getSystemService(
        		Context.WINDOW_SERVICE);
        
        // The rotation is kept in lastRotation; it stays -1 if no display is returned.
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }
    
    /**
     * Builds the menu for a long-pressed row; an invalid index gets no items. Without a bound
     * cache service only Share is offered. A remote, available, uncached item gets download,
     * cancel, stream, pause, stop and rewind items according to its cache status and the service;
     * any other item gets play, pause, stop, rewind and delete according to the playlist state.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, 
            final View v, 
            final ContextMenu.ContextMenuInfo menuInfo) 
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        final AdapterView.AdapterContextMenuInfo info = 
            (AdapterView.AdapterContextMenuInfo)menuInfo;
        
        // Item ids carry info.position, not this index; onContextItemSelected adds listOffset
        // back.
        final int id = listOffset + info.position;
        
        if (playlist != null && playlist.isValidIndex(id)) 
        {            
            final AudioItem item = playlist.getItem(id);
            
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            if (audioCacheService != null)
            {
                if (item != null 
                    && item.isRemote() 
                    && !item.isUnavailable() 
                    && !audioCacheService.isCached(item.getUri())) 
                {
                    if (cacheEnabled) {
                        // Offer downloading unless it is already queued,
                        // downloading, downloaded or playing.
                        CacheState downloadStatus;
                        // The assignment inside the condition runs first and stores the status for
                        // the following comparisons. Download is offered unless the item is
                        // queued, downloading, downloaded or playing; Download and Play is also
                        // hidden while it streams.
                        boolean showDownloadItem = 
                            audioCacheService != null
                            && (downloadStatus = audioCacheService.getStatus(item.getUri())) != CacheState.QUEUED
                            && downloadStatus != CacheState.DOWNLOADING
                            && downloadStatus != CacheState.DOWNLOADED
                            && downloadStatus != CacheState.PLAYING;
                        
                        if (showDownloadItem) {
                            if (audioCacheService.getStatus(item.getUri()) != CacheState.STREAMING) 
                            {
                                menu.add(GROUP_DOWNLOAD_AND_PLAY, 
                                        info.position, 
                                        0, 
                                        R.string.audio_context_menu_download_and_play);
                            }
                            
                            menu.add(GROUP_DOWNLOAD, 
                                    info.position, 
                                    0, 
                                    R.string.audio_context_menu_download);                    
                        } 
                    }
                    
                    // Cancel is offered only while the item is downloading.
                    if (audioCacheService != null 
                            && audioCacheService.getStatus(item.getUri()) 
                            == CacheState.DOWNLOADING) 
                    {
                        // Allow cancelling download.
                        menu.add(GROUP_CANCEL_DOWNLOAD, 
                                info.position, 
                                0, 
                                R.string.audio_context_menu_cancel_download);
                    }
                    
                    CacheState status;
                    // Stream is offered unless the item is streaming, downloading, downloaded or
                    // playing; a queued item can still be streamed.
                    boolean enableIt = 
                        audioCacheService != null
                        && (status = audioCacheService.getStatus(item.getUri())) != CacheState.STREAMING
                        && status != CacheState.DOWNLOADING 
                        && status != CacheState.DOWNLOADED
                        && status != CacheState.PLAYING;
                    
                    if (enableIt) {
                        menu.add(GROUP_STREAM, 
                            info.position, 
                            0, 
                            R.string.audio_context_menu_stream);
                    }
                    
                    // True when the service holds this playlist and this row is its current track.
                    boolean isPodcastTrack = 
                        (audioService != null) 
                        && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(id);
        
                    if (isPodcastTrack && audioService.isPlaying()) {
                        menu.add(GROUP_AUDIO_PAUSE, 
                        		info.position, 
                        		0, 
                        		R.string.audio_context_menu_pause);
                    }
        
                    // Rewind is offered for the current track when the service position is above
                    // 0, and for any other track when the cache's stored position is.
                    if (isPodcastTrack 
                        && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(GROUP_AUDIO_STOP, 
                        		info.position, 
                        		0, 
                        		R.string.audio_context_menu_stop);                
                            
                        if (audioService != null 
                                && audioService.getPosition() > 0) {
                            menu.add(GROUP_AUDIO_REWIND, 
                            		info.position, 
                            		0, 
                            		R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.getUri()) > 0) {
                        menu.add(GROUP_AUDIO_REWIND, 
                        		info.position, 
                        		0, 
                        		R.string.audio_context_menu_rewind);
                    }
                }
                else {
                    // For local or cached items the menu follows the playlist's own state, not the
                    // service's isPlaying.
                    boolean isPodcastTrack = 
                        (audioService != null) 
                        && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(id);
                        
                    PlaybackState playbackState = playlist.getState();
                    
                    // Play is offered unless this is the current track and the playlist is
                    // Playing.
                    if (!isPodcastTrack 
                        ||  playbackState != PlaybackState.Playing) {
                        menu.add(GROUP_AUDIO_PLAY, 
                        		info.position, 
                        		0, 
                        		R.string.audio_context_menu_play);
                    }
        
                    if (isPodcastTrack) {
                        if (playbackState == PlaybackState.Playing
                            || playbackState == PlaybackState.Preparing) {
                            menu.add(GROUP_AUDIO_PAUSE, 
                            		info.position, 
                            		0, 
                            		R.string.audio_context_menu_pause);
                        }
        
                        // Stop is offered for the current track in any state except Stopped.
                        if (playbackState != PlaybackState.Stopped) {
                            menu.add(GROUP_AUDIO_STOP, 
                            		info.position, 
                            		0, 
                            		R.string.audio_context_menu_stop);
                        }
                        
                        if (audioService != null 
                            && audioService.getPosition() > 0) {
                            menu.add(GROUP_AUDIO_REWIND, 
                            		info.position, 
                            		0, 
                            		R.string.audio_context_menu_rewind);
                        }
                    } 
                    else if (audioCacheService.getPosition(item.getUri()) > 0) {
                        menu.add(GROUP_AUDIO_REWIND, 
                        		info.position, 
                        		0, 
                        		R.string.audio_context_menu_rewind);
                    }
        
                    // Delete is offered only for cached items.
                    if (item != null 
                        && audioCacheService.isCached(item.getUri())) {
                        menu.add(GROUP_DELETE, 
                        		info.position, 
                        		0, 
                        		R.string.audio_context_menu_delete);
                    }   
                }
            }
            
            // Share is offered for every valid row when enabled, even while the cache service is
            // unbound.
            if (shareEnabled) {
                menu.add(GROUP_SHARE, 
                        info.position, 
                        0, 
                        R.string.audio_context_menu_share);
            }
        }            
    }

    /**
     * Dialogs shown through showDialog are created once per id and then reused; onPrepareDialog
     * fills their content each time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog = null;
        
        switch (id) 
        {
	        case DIALOG_ABOUT:
	        {
	            dialog = AboutDialog.createAboutDialog(this);
	            break;
	        }
            case DIALOG_TRACK_INFO: {
            	final LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
                // fields.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(
                    R.string.track_info_dialog_title).setView(
                            trackInfoView).setPositiveButton(android.R.string.ok,
                        new Podcast4257DialogClickListener(this)).setOnCancelListener(
                            new Podcast4257DialogCancelListener(this)).create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to Podcast4257CancelTaskListener.
                progressDialog.setOnCancelListener(
                    new Podcast4257CancelTaskListener(this));
                break;
            }
            default:
            {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }
    
	/**
	 * Inflates the menu and keeps or removes the share and refresh items according to
	 * shareMenuEnabled and refreshNeeded. refreshItem is reassigned on each build, and a spinner
	 * requested earlier is shown once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    
	    MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		if (shareMenuEnabled)
		{
            MenuItem actionItem = menu.findItem(R.id.share);
            
            if (actionItem != null) {
                ShareActionProvider actionProvider = 
                        (ShareActionProvider)actionItem.getActionProvider();              
                      
                if (actionProvider != null) {                    
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once here, from the track state at menu creation.
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
		}
		else {
	        menu.removeItem(R.id.share);
		}
		
		UiHelper.addCommonMenuItems(inflater, menu, true);
		
		if (refreshNeeded) {
	        refreshItem = menu.findItem(R.id.refresh);
	        if (progressShowing) {
	        	showRefreshProgress();
	        }
		} else {
	        refreshItem = null;
	        menu.removeItem(R.id.refresh);
		}
		
		return (super.onCreateOptionsMenu(menu));
	}

	/**
	 * Cancels a running track info task and drops the item, service and image references;
	 * receivers and service bindings are released in onStop, not here.
	 */
	@Override
	protected void onDestroy() {
	    
        ActivityHooks.onDestroy(this);
	    
	    super.onDestroy();
	    
	    AudioService oldAudioService = audioService;
	    
	    if (loadingTask != null) {
	        loadingTask.cancel(true);
	        loadingTask = null;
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
     * Opens the episode screen for the tapped track, passing the playlist index as TRACK_INDEX and
     * sharing the playlist through the manager's current playlist. With FLAG_ACTIVITY_CLEAR_TOP,
     * an episode activity already in the task receives the intent and the activities above it are
     * closed.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
        int albumIndex = position + listOffset; 
        
        // A negative index would not launch the episode screen.
        if (albumIndex >= 0) {
            Intent episodeIntent = 
                new Intent(this, Podcast4257_Episode.class);
            episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            episodeIntent.putExtra("TRACK_INDEX", albumIndex);
            
            Podcast4257_PlaylistManager.setCurrentPlaylist(playlist);
            
            ActivityHooks.launch(this, 
                new StartActivityRunnable(this, episodeIntent));
        }
        
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles this activity's items; anything unhandled goes to UiHelper.handleMenuItem and then
     * to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean handled = true;
        
        switch (item.getItemId()) 
        {
            case R.id.stop:
            {                
                if (audioService != null) 
                {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, 
                            Podcast4257.this, 
                            audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case R.id.preferences:
            {
                Intent settingsActivity = new Intent(this, 
                        PodcastPreferences.class);
                startActivity(settingsActivity);
                break;
            }
            case R.id.refresh:
            {
                // The scroll position is saved before expanding, so updateList restores it when
                // the expanded playlist arrives.
                saveListState();
                expandPlaylist();
                break;
            }
            case R.id.share:
            {
                startActivity(buildShareIntent());
                break;
            }
            case R.id.shuffle_mode_on:
            {
                // Like the shuffle indicator, this choice is not stored in preferences.
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                if (audioService != null) {
                    audioService.setShuffleMode(shuffleMode);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                }
                break;
            }
            case R.id.shuffle_mode_off:
            {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                if (audioService != null) {
                    audioService.setShuffleMode(shuffleMode);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                }
                break;
            }
            case R.id.repeat_mode_off:
            {
                // Repeat items act only with a playlist; without one they fall through as
                // unhandled. The null message means no toast.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single:
            {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_all:
            {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    break;
                }
                handled = false;
                break;
            }
            case R.id.goto_current_track:
            {
                // Same condition onPrepareOptionsMenu uses for visibility, checked again because
                // the service may have changed since the menu was shown.
                if (playlist != null
                    && (audioService != null)) 
                {
                    boolean playingThisPlaylist = 
                        playlist.matches(audioService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();
                    if (playingThisPlaylist 
                        && (currentTrack != -1))
                    {
                        Intent episodeIntent = 
                            new Intent(this, Podcast4257_Episode.class);
                        episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        episodeIntent.putExtra("TRACK_INDEX", currentTrack);
                        
                        Podcast4257_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(episodeIntent);
                    }
                    else
                    {
                        Toast toast = Toast.makeText(this, 
                            R.string.no_current_track, 
                            Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
                else
                {
                    Toast toast = Toast.makeText(this, 
                           R.string.no_current_track, 
                           Toast.LENGTH_LONG);
                    toast.show();
                }
                
                break;
            }
            default:
            {
                handled = false;
                break;
            }
        }
        
        if (!handled) 
        {
            handled = UiHelper.handleMenuItem(this, item) 
                      || super.onOptionsItemSelected(item);
        }
        
        return (handled);
    }

    @Override
    protected void onPause() 
    {
        ActivityHooks.onPause(this);
        
        super.onPause();
        
        // The list position is stored at every pause, so updateList can restore it later.
        saveListState();
        
        retainingConfig = false;
    }
    
    /**
     * For the track info dialog it sets the title, or a placeholder when empty, and for artist,
     * album, year, shoutcast and description shows heading, divider and text together when
     * non-empty or hides all three. For the progress dialog it starts the fetch that fits the
     * item: StreamInfoTask for live streams, MetadataTask on an asset file descriptor for bundled
     * assets, and StreamLoadTask by URI otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) 
    {
        super.onPrepareDialog(id, dialog);
        
        if (id == DIALOG_TRACK_INFO) {
            // Without showingTrackInfo the dialog keeps its previous contents.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv;
                tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle == null 
                        || trackInfoTitle.length() <= 0) {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                    else {
                        tv.setText(trackInfoTitle);
                    }
                }
                
                // The main thing here is that the headers, followed
                // by a line, gets hidden too.
    
                View header;
                View line;
                
                header = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
    
                tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else { 
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                
                header = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
    
                tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else { 
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                
                header = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
    
                tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else { 
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
    
                header = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
    
                tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else { 
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                
                header = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
    
                tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting defers the scroll until after this call returns, when the
                            // new text has been handled.
                            Runnable r = new Podcast4257ScrollRunnable(this, scrollView);
                            scrollView.post(r);
                        }
                    }
                }
                else { 
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Without an item the error runnable is posted and no task starts.
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                if (audioItem.getType().isLiveStream()) {
                    trackInfoItem = audioItem;
                    Podcast4257MetadataCallback callback = 
                        new Podcast4257MetadataCallback(this, audioItem);                
                    StreamInfoTask task = new StreamInfoTask(callback);
                    loadingTask = task;
                    
                    String uri = audioItem.getUri();
                    task.execute(uri);
                }
                else {
                    trackInfoItem = audioItem;
                    Podcast4257MetadataLoadedCallback callback = 
                        new Podcast4257MetadataLoadedCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(callback);
                        loadingTask = metadataTask;
    
                        try {
                            String fileName = audioItem.getUri();
                            // The asset path is folder + "/" + URI when the playlist has a
                            // non-empty folder, else the URI alone; for example folder "audio" and
                            // URI "ep1.mp3" give "audio/ep1.mp3".
                            String folderName = playlist.getFolder();
                            if (folderName != null 
                                && !"".equals(folderName)) {
                                fileName = folderName + "/" + fileName;
                            }
                            
                            AssetFileDescriptor afd = 
                                this.getAssets().openFd(fileName);
                            metadataTask.execute(afd);                                    
                        }
                        catch(IOException exception) {
                            exception.printStackTrace();
                            // On a failed open the task and item are cleared and a reset runnable
                            // is posted, instead of changing the dialog while it is being
                            // prepared.
                            loadingTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                Runnable r = new Podcast4257ResetDialogRunnable(this, audioItem);
                                uiHandler.post(r);
                            }
                        }
                    }
                    else {
                        StreamLoadTask task = new StreamLoadTask(callback);
                        loadingTask = task;
                        
                        String uri = audioItem.getUri();
                        task.execute(uri);
                    }
                }
            }
            else {
                if (uiHandler != null) {
                    Runnable r = new Podcast4257TrackInfoErrorRunnable(this);
                    uiHandler.post(r);
                }
            }
        }
    }

	/**
	 * Go to current track is visible only when the service holds this playlist and it has a
	 * current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        
        // Show/hide Go to current track option
        MenuItem goToCurrentTrackItem = 
            menu.findItem(R.id.goto_current_track);
        if (goToCurrentTrackItem != null) {
            if (playlist != null
                && (audioService != null)) 
            {
                boolean playingThisPlaylist = 
                    playlist.matches(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                if (playingThisPlaylist 
                    && (currentTrack != -1)) {
                    goToCurrentTrackItem.setVisible(true);
                }
                else {
                    goToCurrentTrackItem.setVisible(false);
                }
            }
            else {
                goToCurrentTrackItem.setVisible(false);
            }
        }
        
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists the manager's stored status decides: EXPANDED expands again, SAVED
	 * loads with a one-day age limit, and any other status does nothing.
	 */
	@Override
    protected void onRestart() 
    {
        super.onRestart();
        
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            
    		PlaylistStatus status = Podcast4257_PlaylistManager.readStatus(this);
    		
    		if (status == PlaylistStatus.EXPANDED) {
    		    expandPlaylist();
    		} else if (status == PlaylistStatus.SAVED) {
    			loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
    		}
        }
    }
    
	/**
	 * Runs after onStart and before onResume, which applies the stored list state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
	    
		super.onRestoreInstanceState(inState);

		listState = inState.getParcelable("listState");
	}

	@Override
    protected void onResume()
    {
        super.onResume();
        
        // Restore the list's scroll state saved earlier.
        if (listState != null) {
            // Applied once; clearing it stops later resumes from jumping back.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

	@Override
	public Object onRetainNonConfigurationInstance() {
	    
		// onPause clears the flag again.
		retainingConfig = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	@Override
    public void onSaveInstanceState(Bundle outState) 
    {
	    super.onSaveInstanceState(outState);
	    
        // The list state is also kept in listState, which onResume would apply.
        listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
        // Written only while a fetch item exists; onCreate treats its presence as a fetch in
        // progress.
        if (trackInfoItem != null) {
        	outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }
        
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        
        // The scroll offset is read from the live view only while the dialog shows; otherwise the
        // key is absent and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_WHEN_ACTION_BAR_READY, 
        	progressShowing);
        outState.putBoolean(REFRESH_NEEDED, 
        	refreshNeeded);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, 
            	playlistExpandable);
        
        outState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Binds both services and registers the four receivers. Every step is guarded by a flag or
     * null check, so after onStop has cleared them each one is set up exactly once again.
     */
    @Override
    protected void onStart() 
    {
        super.onStart();
        
        ActivityHooks.onStart(this);
        
        UiHelper.updateActionBar(getSupportActionBar(), themeId);

        // The play mode is read afresh at every start.
        playbackMode = PodcastPreferences.getDefaultPlayMode(this);
        
        startAudioService();
        
        // Guarded like startAudioService; onStop clears both flags after unbinding.
        if (!cacheServiceBound && !cacheServiceBinding) 
        {
            cacheServiceBinding = true;
            
            Intent intent = 
                new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", 
                        null, 
                        this, 
                        AudioCacheService.class);
    
            bindService(intent, 
                    cacheConnection, 
                    Context.BIND_AUTO_CREATE);                    
        }
        
        // Receivers are created only when null; onStop unregisters and clears them, so they live
        // from onStart to onStop.
        if (cacheReceiver == null) 
        {
            IntentFilter cacheFilter;
            cacheFilter = 
                new IntentFilter(
                        "com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new Podcast4257$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) 
            {
                registerReceiver(cacheReceiver, cacheFilter);
            }
        }
        
        if (audioReceiver == null) 
        {
            IntentFilter audioFilter;
            
            audioFilter = 
                new IntentFilter(
                         "com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Podcast4257$AudioServiceReceiver(this);
            if (audioReceiver != null) 
            {
                registerReceiver(audioReceiver, audioFilter);
            }
        }
        
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter;

            ringtoneFilter = 
                new IntentFilter(
                        "com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Podcast4257$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        
        if (playlistReceiver == null) {
            IntentFilter playlistFilter;

            playlistFilter = 
                new IntentFilter(
                        "com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev236075.app249955.Podcast4257.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Podcast4257$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }
    }
    
    /**
     * Saves an expandable playlist unless the manager is busy, cancels the refresh task, unbinds
     * both services, unregisters the receivers and clears the cached views and the spinner.
     */
    @Override
    protected void onStop() 
    {
        super.onStop();
        
        // While the manager is saving or expanding no second save is queued.
        if (playlistExpandable 
            && !Podcast4257_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (playlistLoader != null) {
            playlistLoader.cancel(true);
            playlistLoader = null;
        }
        
        // Both flags are reset so the next onStart binds again.
        if (audioServiceBound) 
        {
            // Detach our existing connection.
            unbindService(audioConnection);
            audioServiceBound = false;
            bindingStarted = false;
        }
        
        // The adapter's cache store is cleared before the cache service is unbound, so the adapter
        // keeps no reference to it afterwards.
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) 
        {
            adapter.setCacheStore((CacheStore)null);
        }
        
        if (cacheServiceBound) 
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }
        
        if (cacheReceiver != null) 
        {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        
        if (audioReceiver != null) 
        {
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
        
        // Cleared views are looked up again on next use; the seek bar stays null until reassigned.
        trackTitleView = null;
        seekBar = null;
        
        // Hiding also clears a pending spinner request.
        hideRefreshProgress();
        
        ActivityHooks.onStop(this);
    }

	@Override
	protected void onUserLeaveHint() {
	    AudioService oldService = audioService;
	}
    
} // class podcast4257
