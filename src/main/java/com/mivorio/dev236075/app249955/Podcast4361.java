/*
 * Shows a podcast playlist as a list and drives playback through a bound AudioService, downloads
 * through a bound AudioCacheService, and loading, expanding and saving through the
 * Podcast4361_PlaylistManager service. onCreate either builds the playlist from resource arrays
 * or, when it is expandable, asks the manager for the saved copy. Results come back as broadcasts
 * to four receivers that onStart registers and onStop unregisters; the receivers update the
 * playlist, audioService and list fields shared with this class. Context menu items carry the list
 * position as their item id, which onContextItemSelected offsets by listOffset to find the track.
 * Track info is fetched by tasks started from onPrepareDialog, and its fields survive
 * configuration changes through the saved instance state.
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

public class Podcast4361 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Theme index. -1 means not read yet, in which case onCreate fills it from
	 * UiHelper.getThemeIndex.
	 */
	int themeId = -1;
    
    /**
     * Static switch that onCreateContextMenu checks before offering the two download items.
     */
    private static boolean DOWNLOAD_ENABLED = true;
    
    /**
     * Bundle key for playlistExpandable. This key and the other String constants below are
     * saved-state keys written in onSaveInstanceState and read back in onCreate or
     * onRestoreInstanceState.
     */
    private static final String IS_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    /**
     * True when the options menu should keep its refresh item. It is set for expandable playlists
     * and checked in onCreateOptionsMenu.
     */
    private boolean needRefreshAction;
    /**
     * The refresh menu item, or null before the menu exists or after the item was removed;
     * showRefreshProgress needs it to show the spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made while refreshMenuItem was null. onCreateOptionsMenu shows the
     * spinner once the item is found, and the flag is saved across configuration changes.
     */
    private boolean refreshing;
        
	private static final String STATUS_TEXT = "StatusText";
	/**
	 * Default play mode, read from preferences again on each onStart.
	 */
	private PlayMode streamMode = PlayMode.STREAM;
	/**
	 * A single toast reused for repeat-mode messages, so repeated taps update one toast instead of
	 * creating a new one each time.
	 */
	private Toast statusToast = null;
	
    // Theme helper used when styling the action bar.
    private static ThemeHelper actionBarStyler = new ThemeHelper();

    /**
     * serviceBound and serviceBinding together keep bindAudioService and playTrack from binding
     * twice; onStop clears both after unbinding.
     */
    boolean serviceBound = false;
	private boolean serviceBinding = false;
    /**
     * Bound audio service, or null until the connection supplies it; onDestroy sets it back to
     * null.
     */
    AudioService audioService;
	/**
	 * When true, populateList starts track 0 once both playlist and service are available;
	 * onCreate resets it to false.
	 */
	boolean pendingPlayback;
    
    /**
     * List scroll state taken in onRestoreInstanceState or onSaveInstanceState and applied, then
     * cleared, in onResume.
     */
    private Parcelable listState;
    
    CacheStore adapterListener;
    private ImageView backgroundImage;
    private View trackInfoView;
    
    // Data structures maintained for track info view during configuration changes.
    AudioItem trackInfoItem;
    /**
     * Track info task in progress, kept so onDestroy can cancel it.
     */
    Cancelable trackInfoTask;

    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String TRACK_INFO_ITEM = "GettingTrackInfo";
    private static final String LIST_STATE = "listState";

    /**
     * Dialog ids passed to showDialog; onCreateDialog also maps id 0 to the about dialog.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;

    /**
     * True while the track info dialog should show the track* fields below; saved and restored
     * together with them.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoDescription;
    String trackInfoYear;
    String trackInfoShoutcast;
    /**
     * Scroll offset of the track info view, read from the live view in onSaveInstanceState and
     * restored in onCreate with 0 as default.
     */
    int trackInfoScrollY;
    /**
     * Bound cache service, also installed as the adapter's cache store. Downloads, deletes and
     * status queries use it when it is non-null; otherwise download and delete fall back to
     * starting AudioCacheService with an intent.
     */
    AudioCacheService audioCache;
    /**
     * Gates checked in onContextItemSelected before setAsSound runs for the ringtone, notification
     * and alarm groups.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * shareEnabled adds the share item to the context menu; shareMenuEnabled decides whether the
     * options-menu share item gets a ShareActionProvider or is removed.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean trackInfoRequested = false;
    /**
     * Created on the thread that builds the activity, and used to post runnables from
     * onPrepareDialog back to that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate; it stays -1 if no display is returned.
     */
    private int displayRotation = -1;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainedForConfigChange;
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    /**
     * Added to list positions to get playlist indexes. It is private and never assigned here, so
     * it stays 0 and a position equals its track index.
     */
    private int listOffset;
    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * Connections whose callbacks live in their own classes; each is given this activity so it can
     * set the service fields.
     */
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection5(this);
    private ServiceConnection audioCacheConnection = new CacheServiceConnection7(this);
    private RepeatingTask playerController = new RepeatingTask(new BlinkRunnable5(this));
    private TextView trackTitleView;
    /**
     * Each receiver field is null while that receiver is not registered. onStart creates and
     * registers it, and onStop unregisters it and sets it back to null.
     */
    private Podcast4361$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast4361$AudioServiceReceiver audioServiceReceiver;
    private Podcast4361$PlaylistManagerReceiver playlistManagerReceiver;
    private Podcast4361$SetRingtoneReceiver ringtoneReceiver;
    
    /**
     * Playlist shown in the list. The playlist manager receiver replaces it, and it is shared with
     * the audio service through setPlaylist.
     */
    Playlist playlist;
    private boolean playlistExpandable;
    /**
     * True only when a service is bound, a playlist is loaded, and the playlist matches the
     * service's playlist. Receivers and the prev and next buttons use it to choose between
     * addressing the service and moving the local playlist.
     */
    final boolean isPlaylistPlaying() {
    	return (audioService != null) && 
    	       (playlist != null) && 
    	       playlist.matches(audioService.getPlaylist());
    }
    
    private String statusText;
    
    Runnable progressUpdater = new ProgressUpdater8(this);
    /**
     * Cache check task, set by startCacheRefresh or the cache receiver and cancelled in onStop.
     */
    CacheCheckTask playlistLoadTask;
    
    // Builds the "listening to" text for a track from its title, artist,
    // album, date and uri.
    private String describeTrack(AudioItem item) {
        String description;
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String date = item.getDate();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                // The parenthesis is added only when at least one of artist, album or date is
                // present. For example, title "Ep 1" with only album "Show" gives "Ep 1 (Show)";
                // with none of the three, the title stays bare.
                if (hasArtist || hasAlbum || hasDate) {
                    String text = title + " (";
                    if (hasArtist) {
                        text = text + artist;
                        if (hasAlbum) {
                            text = text + ", " + album;
                        }
                        if (hasDate) {
                            // DateParser.parse turns the stored date string into a Date, and
                            // DateUtils formats its millis as an abbreviated date in the device
                            // locale.
                            text = text + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        text = text + album;
                        if (hasDate) {
                            text = text + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        text = text + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title = text + ")";
                }
                // The title is non-empty on this path, so a space and the uri are always appended,
                // giving "Ep 1 (Show)" followed by the uri.
                description = (title.length() > 0 ? title + " " : title) + item.getUri();
            } else {
                // Without a title only the uri is described; with neither a title nor a uri, the
                // description is empty.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    description = item.getUri();
                } else {
                    description = "";
                }
            }
        } else {
            description = "";
        }
        // The description fills the format argument of the listening_to string resource.
        return getString(R.string.listening_to, description);
    }
    
    /**
     * Applies a repeat mode to the service and to the playlist, whichever exist, and stores its
     * enum name under REPEAT_MODE in the SoundBoardActivity preferences, which the repeat button
     * reads when no service is bound. It then shows toastText in the shared status toast unless
     * the text is null or empty.
     */
    private void setRepeatMode(RepeatMode newMode, String toastText) {
    	if (audioService != null) {
    		audioService.setRepeatMode(newMode);
    	}
    	
    	if (playlist != null) {
    		playlist.setRepeatMode(newMode);
    	}

        SharedPreferences settings = 
        	getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        
    	if (toastText != null &&
    	    toastText.length() > 0) {
    	    if (toastText != null && 
    	        toastText.length() > 0) {
    	    	if (statusToast == null) {
    	            statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    	    	}
    	        if (statusToast != null) {
    	            statusToast.setText(toastText);
    	            statusToast.show();
    	        }
    	    }
    	}
    }
    
    /**
     * Stores the text in statusText, which onSaveInstanceState saves, and writes it into the title
     * view. The view is looked up once and cached until onStop or playTrack clears the reference.
     */
    private void showTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    // Used by the audio service receiver to show errors in the title line.
    void showStatusText(String text) {
        showTrackTitle(text);
    }

    /**
     * True only when the cache service is bound, the uri is non-empty, and a file exists at the
     * path the cache gives for that uri.
     */
    boolean isCachedFileAvailable(String uri) {
        return audioCache != null && uri != null && uri.length() > 0
                && new File(audioCache.getPath(uri)).exists();
    }

    /**
     * Sets the current-time label, looking the view up on first use.
     */
    void setCurrentTime(String time) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    void startCacheRefresh() {
        // Kept in playlistLoadTask so onStop can cancel it.
        playlistLoadTask = new CacheCheckTask(this);
        playlistLoadTask.execute();
    }
    
    /**
     * Maps a RingtoneManager type to its display label. Any other value throws
     * IllegalArgumentException, so callers must pass one of the three types.
     */
    private String getSoundTypeName(int soundType) {
        String result;
        switch (soundType) {
        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: "+soundType);
        }
        return result;
    }

    /**
     * Starts SetRingtoneService to use the track at position as ringtone, notification or alarm
     * sound. It first requires mounted external storage, a playlist with a track at that index,
     * and a track that is not a live stream; for ringtones, the device must also report a phone
     * type. Each failed check shows a toast instead.
     */
    private void setAsSound(int position, int soundType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem audioItem = null;
            if (playlist != null) {
                boolean audioItemExists = playlist.isValidIndex(position);
                if (audioItemExists) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        Toast.makeText(this, 
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), 
                                Toast.LENGTH_LONG).show();
                    } else {
                        boolean onWifi = false;
                        TelephonyManager telMan = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                        if (telMan != null) {
                            // A phone type of NONE counts as a device without telephony, and that
                            // blocks only the ringtone type.
                            onWifi = (telMan.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
                        }
                        if (onWifi && (soundType == RingtoneManager.TYPE_RINGTONE)) {
                            Toast.makeText(
                                this, 
                                R.string.unable_to_set_ringtone_on_wifi, 
                                Toast.LENGTH_LONG).show();
                        } else {
                            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                            // The service gets the item, the playlist's folder and the sound type;
                            // the activity listens for its RINGTONE_SET and ERROR broadcasts.
                            serviceIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", audioItem);
                            serviceIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            serviceIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(serviceIntent);
                        }
                    }
                } else {
                    Toast.makeText(
                        this, 
                        R.string.error_could_not_get_selected_item, 
                        Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(
                    this, 
                    R.string.error_no_playlist, 
                    Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this, 
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), 
                    Toast.LENGTH_LONG).show();
        }
    } 

    // Asks the playlist manager service to load the saved playlist.
    private void loadPlaylist(long maxAgeMillis) {
        // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which the playlist
        // manager receiver handles. onCreate passes 0 while track info is shown or being fetched
        // and 86400000 ms (24 hours) otherwise, and onRestart passes 86400000.
        Intent serviceIntent = 
                new Intent("com.mivorio.dev236075.app249955.Podcast4361.PlaylistManager.action.LOAD",
                           null,
                           this, Podcast4361_PlaylistManager.class);
        serviceIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4361_playlist.json");
        serviceIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(serviceIntent);
    }
    
	/**
	 * Attaches the playlist to the list. The first call creates the PlaylistAdapter; later calls
	 * swap the playlist and cache store into the existing adapter. It then restores the scroll
	 * position saved by savePlaybackState. If pendingPlayback is set, it starts track 0 when the
	 * service is stopped, or paused on another playlist, and clears the flag only when both
	 * playlist and service were available.
	 */
	void populateList(ListView listView) {
   
        if (listView != null) {
            
            PlaylistAdapter playlistAdapter = null;
            if (getListAdapter() == null) {
            	playlistAdapter =
        			new PlaylistAdapter(
    					this, 
    					playlist, 
    					audioCache, 
    					R.layout.podcast_list_row_podcast4361);
                setListAdapter(playlistAdapter);
            } else {
                playlistAdapter = (PlaylistAdapter)getListAdapter();
                if (playlistAdapter != null) {
                	playlistAdapter.setPlaylist(playlist);
                    // A null cache leaves the adapter's previous store in place; onStop detaches
                    // the store.
                    if (audioCache != null) {
                    	playlistAdapter.setCacheStore(audioCache);
                    }
                }
            }

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
	            int idx = preferences.getInt("listIndex", 0);
	            int top = preferences.getInt("listTop", 0);
	            // Reads listIndex and listTop written by savePlaybackState; when none are saved,
	            // both default to 0, the top of the list.
	            getListView().setSelectionFromTop(idx, top);

            }
	        // Restart playback if necessary.
	        if (pendingPlayback) {
	            if (playlist != null &&
	                audioService != null) {
	                boolean playing = playlist.matches(audioService.getPlaylist());
	                // Example: a service paused on this playlist keeps its place, while one paused
	                // on a different playlist, or stopped, restarts from track 0.
	                if (audioService.isStopped() ||
	                    (audioService.isPaused() && !playing)) {
	                    playTrack(0);
	                }
	                pendingPlayback = false;
	            }
	        }
        }
        
    }

    // Hands a newly loaded or expanded playlist to the audio service, keeping
    // the track that the service is playing selected.
    void updateAudioServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a bound service and a new playlist. If the service's playlist is
        // not the shown one and does not match the new one either, the method returns and the
        // service keeps its own playlist. Otherwise the playing track is carried into the new
        // playlist's current index before the new playlist is handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                Playlist.logState();
                if (!audioServicePlaylist.isSamePlaylist(playlist)) {
                    if (!audioServicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int trackIndex = audioServicePlaylist.getCurrentIndex();
                    if (trackIndex == -1
                            || !AudioItem.isSameItem(audioServicePlaylist.getItem(trackIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            // The lookup falls back to the uri when the item itself is not found
                            // in the new playlist.
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOf(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1, or any index the new playlist rejects, leaves the new
                    // playlist's current index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The service reports repeat mode as an ordinal into RepeatMode.values(), so the
                // enum's declaration order must match what the service returns.
                newPlaylist.setRepeatMode(RepeatMode.values()[audioService.getRepeatMode()]);
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Plays the track at trackIndex. It marks the track current, hands the playlist to the
     * service, and sends the service's play action with the index, adding SEEK_TO when the cache
     * holds a position of 0 or more for the uri. It then binds if not yet bound. Nothing is sent
     * when no service is bound or the adapter returns null for that index.
     */
    final void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setActive(true);
            Intent serviceIntent = new Intent(
                    audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
            if (audioCache != null) {
                int position = audioCache.getPosition(item.getUri());
                if (position >= 0) {
                    serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", position);
                }
            }
            startService(serviceIntent);
            // Clearing the cached title view makes showTrackTitle look it up again.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                // Binds with the same play intent; serviceBinding keeps bindAudioService from
                // binding again meanwhile.
                bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }
	
    /**
     * Sets up the layout, theme and context menu, and restores track info and refresh state from a
     * saved bundle. When the manager is idle, an expandable playlist is requested from it, and a
     * fixed playlist is built from resource arrays and shown at once. When the manager is still
     * loading or expanding, only the refresh flags and spinner are set, and the playlist arrives
     * later by broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        if (themeId == -1) {
            themeId = UiHelper.getThemeIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, actionBarStyler.lookup(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean needToGetTrackInfo = false;
        if (savedInstanceState != null) {
            // Retrieve whether we're showing track info before repopulating the list.
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            // Retrieve any audio item we're getting track info on before repopulating the list.
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable(TRACK_INFO_ITEM);
            // If saved state says we're getting info, we need to continue getting it
            // after the configuration change has taken effect.
            needToGetTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
            
            // Retrieve the remainder of data needed to display track info.
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            
            // Restore status text to current song title.
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                showTrackTitle(statusText);
            }
            
            // A saved refreshing flag means the spinner must reappear once the menu creates
            // refreshMenuItem.
            refreshing = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            
            playlistExpandable = savedInstanceState.getBoolean(IS_PLAYLIST_EXPANDABLE);
        }
        
		pendingPlayback = false;
		
        if (!Podcast4361_PlaylistManager.isLoadingOrExpanding(this)) {
            // Expandability is decided from the track type and track file resource arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4361_track_types, R.array.Podcast4361_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: a plain start passes 86400000 ms (24 hours); restoring a shown or
                // pending track info passes 0.
                long maxAge = !showingTrackInfo && !needToGetTrackInfo ? 86400000L : 0L;
                loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built entirely from the resource arrays with repeat
                // OFF. getShuffleMode gives SEQUENTIAL here unless a service reference is already
                // set, because playlist is still null.
                playlist = new PlaylistBuilder(this)
	                .setName("Podcast4361/podcast_playlist_249955_236075_4361")
	                .setTracks(
	                    this, 
	                    R.array.Podcast4361_track_files, 
	                    R.array.Podcast4361_track_titles, 
	                    R.array.Podcast4361_track_descriptions, 
	                    R.array.Podcast4361_track_types)
	                .setExpandMode(ExpandMode.MANUAL)
	                .setShuffleMode(getShuffleMode())
	                .setRepeatMode(RepeatMode.OFF)
	                .setDetailActivity(Podcast4361_Episode.class.getName())
	                .build();
	            populateList(listView);
            }
        } else {
            // After a configuration change the restored flags are kept; only a fresh start
            // recomputes them while the manager is busy.
            if (savedInstanceState == null) {
            	playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4361_track_types, R.array.Podcast4361_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast4361_PlaylistManager.isExpanding(this)) {
                // refreshMenuItem is still null in a new instance, so this only sets refreshing,
                // and onCreateOptionsMenu shows the spinner later.
                showRefreshProgress();
            }
        }
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityHooks.setupLayout(
        	this, 
        	(LinearLayout)findViewById(R.id.contentLayout));
        
        ActivityUtils.init(this);

        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    // Handles clicks on the player controls.
    @Override
    public void onClick(View v) {
        // A null view is ignored.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play hands the playlist to the service again and plays the playlist's current
                // index, or index 0 when no playlist is loaded.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    // The action name comes from the service object, so the intent uses whatever
                    // play action that service class reports.
                    Intent serviceIntent = new Intent(
                            audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(
                            audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(
                            audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                // Previous
                boolean playlistPlaying = isPlaylistPlaying();
                // While the service plays this playlist, prev and next go to the service.
                // Otherwise they only move the local current index and redraw the list, without
                // starting playback.
                if (playlistPlaying) {
                    Intent serviceIntent = new Intent(
                            audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                this, 
                                R.string.error_no_playlist, 
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                // Next
                boolean playlistPlaying = isPlaylistPlaying();
                if (playlistPlaying) {
                    Intent serviceIntent = new Intent(
                            audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                this, 
                                R.string.error_no_playlist, 
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                ShuffleMode shuffleMode = getShuffleMode();
                String shuffleMessage = "";
                // Shuffle toggles from SEQUENTIAL to SHUFFLE, and any other mode back to
                // SEQUENTIAL. getShuffleMode reads the playlist first, then the service.
                if (shuffleMode == ShuffleMode.SEQUENTIAL) {
                    shuffleMode = ShuffleMode.SHUFFLE;
                    shuffleMessage = getString(R.string.audio_shuffle_is_on);
                } else {
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                    shuffleMessage = getString(R.string.audio_shuffle_is_off);
                }
                Toast.makeText(this, shuffleMessage, Toast.LENGTH_SHORT).show();
                if (audioService != null) {
                    audioService.setShuffleMode(shuffleMode);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. It starts from the
                // service's mode, or, without a service, from the mode setRepeatMode stored.
                RepeatMode repeatMode;
                if (audioService != null) {
                    repeatMode = RepeatMode.values()[audioService.getRepeatMode()];
                } else {
                    // valueOf throws IllegalArgumentException if the stored string is not an enum
                    // name; OFF is used when nothing is stored.
                    repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                }
                switch (repeatMode) {
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                                  getString(R.string.repeat_is_off));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                                  getString(R.string.repeating_current_song));
                    break;
                default:
                    break;
                
                }
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Context menu groups for an item in the audio list.
    private static final int MENU_GROUP_SHARE = 4;
    /**
     * Groups 1 to 4 are for sound and share actions, 6 is track info, the download, cancel and
     * stream items use literal groups 11 to 14, and the playback groups are 15 to 19, so all group
     * ids are distinct.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;

    // Builds the context menu for an item in the audio list.
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Every item below is added with info.position as its item id, which onContextItemSelected
        // reads back to find the track.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // trackIndex equals info.position while listOffset is 0; the header and items are added
        // only for a valid index.
        int trackIndex = listOffset + info.position;
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Without a bound cache service, the share item is the only one that can be added.
            if (audioCache != null) {
                // If this is a remote audio item that isn't already in the
                // cache, add downloading options to the context menu.
                if ((item != null) && 
                    item.isRemote() &&
                    !item.isLiveStream() &&
                    (!audioCache.isCached(item.getUri()))) {
                    if (DOWNLOAD_ENABLED) {
                        boolean canDownload = false;
                        String trackUrl = item.getUri();
                        if (audioCache != null) {
                            CacheState audioState = audioCache.getStatus(trackUrl);
                            // Download is offered unless the track is queued, downloading,
                            // downloaded or playing; download-and-play is also hidden while the
                            // track is streaming.
                            canDownload = 
                                (audioState != CacheState.QUEUED) && 
                                (audioState != CacheState.DOWNLOADING) &&
                                (audioState != CacheState.DOWNLOADED) &&
                                (audioState != CacheState.PLAYING);
                        }
                        if (canDownload) {
                            if (audioCache.getStatus(item.getUri()) != CacheState.STREAMING) {
                                menu.add(
                                        11, 
                                        info.position, 
                                        0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(
                                    12, 
                                    info.position, 
                                    0,
                                    R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel appears only while the track is DOWNLOADING.
                    boolean cancelable = false;
                    String trackUrl = item.getUri();
                    if (audioCache != null) {
                        CacheState audioState = audioCache.getStatus(trackUrl);
                        cancelable = (audioState == CacheState.DOWNLOADING);
                    }
                    if (cancelable) {
                        menu.add(
                            13, 
                            info.position, 
                            0,
                            R.string.audio_context_menu_cancel_download);
                    }
                    boolean streamable = false;
                    trackUrl = item.getUri();
                    if (audioCache != null) {
                        CacheState audioState = audioCache.getStatus(trackUrl);
                        // Stream is offered unless the track is already streaming, downloading,
                        // downloaded or playing.
                        streamable = 
                            (audioState != CacheState.STREAMING) &&
                            (audioState != CacheState.DOWNLOADING) &&
                            (audioState != CacheState.DOWNLOADED) &&
                            (audioState != CacheState.PLAYING);
                    }
                    if (streamable) {
                        menu.add(
                                14, 
                                info.position, 
                                0,
                                R.string.audio_context_menu_stream);
                    }
                    // isCurrent needs the service to be playing this playlist with this row as its
                    // current index; playlist is non-null here because of the outer check.
                    boolean isCurrent = 
                        (audioService != null) && 
                        playlist.matches(audioService.getPlaylist()) && 
                        playlist.isCurrentIndex(trackIndex);
                    // For remote, uncached tracks, pause follows the service's own isPlaying; the
                    // other branch below uses the playlist's PlaybackState instead.
                    if (isCurrent && audioService.isPlaying()) {
                        menu.add(
                            MENU_GROUP_PAUSE,
                            info.position,
                            0,
                            R.string.audio_context_menu_pause);
                    }
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(
                            MENU_GROUP_STOP,
                            info.position,
                            0,
                            R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(
                                MENU_GROUP_REWIND,
                                info.position,
                                0,
                                R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // For a track that is not current, rewind is offered when the cache holds
                        // a saved position above 0 for its uri.
                        if (audioCache.getPosition(item.getUri()) > 0) {
                            menu.add(
                                MENU_GROUP_REWIND,
                                info.position,
                                0,
                                R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    // Tracks that are local, live streams or already cached take this branch.
                    boolean isCurrent = 
                        (audioService != null) && 
                        playlist.matches(audioService.getPlaylist()) && 
                        playlist.isCurrentIndex(trackIndex);
                    PlaybackState state = playlist.getState();
                    // Play is offered unless this row is the current track in state Playing. For
                    // example, the current track while Paused still shows Play.
                    if (!isCurrent || state != PlaybackState.Playing) {
                        menu.add(
                            MENU_GROUP_PLAY,
                            info.position, 
                            0,
                            R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (state == PlaybackState.Playing ||
                            state == PlaybackState.Preparing) {
                            menu.add(
                                MENU_GROUP_PAUSE, 
                                info.position, 
                                0,
                                R.string.audio_context_menu_pause);
                        }
                        // Stop is offered for the current track in any state except Stopped.
                        if (state != PlaybackState.Stopped) {
                            menu.add(
                                MENU_GROUP_STOP, 
                                info.position, 
                                0,
                                R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(
                                MENU_GROUP_REWIND,
                                info.position,
                                0,
                                R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCache.getPosition(item.getUri()) > 0) {
                            menu.add(
                                MENU_GROUP_REWIND,
                                info.position,
                                0,
                                R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete appears only for tracks held in the cache.
                    if ((item != null) &&
                        audioCache.isCached(item.getUri())) {
                        menu.add(
                            MENU_GROUP_DELETE, 
                            info.position, 
                            0,
                            R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(
                    MENU_GROUP_SHARE, 
                    info.position, 
                    0,
                    R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Shows the indeterminate spinner in the refresh menu item. If the item does not exist yet, it
     * sets refreshing instead, so onCreateOptionsMenu can show the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshing = false;
        } else {
            refreshing = true;
        }
    }

	/**
	 * Removes the spinner when the item exists, and clears any pending request in refreshing.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshing = false;
	}
    
    /**
     * Creates the about, track info and progress dialogs by id. The framework then calls
     * onPrepareDialog before each showing, and that is where the contents and tasks are set up.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG:
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView, so onPrepareDialog and
                // onSaveInstanceState can reach its fields and scroll view.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this) 
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(
                        android.R.string.ok, 
                        new DismissButtonListener(this))
                .setOnCancelListener(new CancelListener(this))
                .create();
                break;
            case GETTING_TRACK_INFO_DIALOG:
                ProgressDialog d = new ProgressDialog(this);
                dialog = d;
                d.setMessage(getString(R.string.getting_track_info));
                d.setIndeterminate(true);
                // Cancelling the progress dialog goes to CancelTaskListener6, which is given this
                // activity.
                d.setOnCancelListener(new CancelTaskListener6(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    /**
     * For the info dialog, fills each section from the track* fields. For the progress dialog,
     * starts the task that fetches info for trackInfoItem. Because it runs before every showing,
     * each display of the progress dialog starts a new task.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
        	// The view is filled only while showingTrackInfo is set and the view has been
        	// inflated.
        	if (showingTrackInfo && (trackInfoView != null)) {
	        	// Update title
	        	TextView titleText = 
	        		(TextView)trackInfoView.findViewById(R.id.title_text);
	        	if (titleText != null) {
	        		if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	        			titleText.setText(trackInfoTitle);
	        		} else {
	        			// A missing title shows the track_has_no_title text instead of hiding the
	        			// row.
	        			titleText.setText(
	        				getString(R.string.track_has_no_title));
	        		}
	        		titleText = null;
	        	}
	        	// Update artist
	        	View heading1 = trackInfoView.findViewById(R.id.artist_heading);
	        	View line1 = trackInfoView.findViewById(R.id.artist_line);
	        	titleText = 
	        		(TextView)trackInfoView.findViewById(R.id.artist_text);
	        	// Artist, album, year, shoutcast and description follow one pattern: show heading,
	        	// divider line and text when the value is non-empty, and otherwise set all three
	        	// to GONE.
	        	if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
        			if (heading1 != null) {
        				heading1.setVisibility(View.VISIBLE);
        			}
	        		if (line1 != null) {
	        			line1.setVisibility(View.VISIBLE);
	        		}
	        		if (titleText != null) {
	        			titleText.setText(trackInfoArtist);
	        			titleText.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if (heading1 != null) {
	        			heading1.setVisibility(View.GONE);
	        		}
	        		if (line1 != null) {
	        			line1.setVisibility(View.GONE);
	        		}
	        		if (titleText != null) {
	        			titleText.setVisibility(View.GONE);
	        		}
	        	}
	        	heading1 = line1 = null;
	        	titleText = null;
	        	// Update album
	        	heading1 = trackInfoView.findViewById(R.id.album_heading);
	        	line1 = trackInfoView.findViewById(R.id.album_line);
	        	titleText = 
	        		(TextView)trackInfoView.findViewById(R.id.album_text);
	        	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
        			if (heading1 != null) {
        				heading1.setVisibility(View.VISIBLE);
        			}
	        		if (line1 != null) {
	        			line1.setVisibility(View.VISIBLE);
	        		}
	        		if (titleText != null) {
	        			titleText.setText(trackInfoAlbum);
	        			titleText.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if (heading1 != null) {
	        			heading1.setVisibility(View.GONE);
	        		}
	        		if (line1 != null) {
	        			line1.setVisibility(View.GONE);
	        		}
	        		if (titleText != null) {
	        			titleText.setVisibility(View.GONE);
	        		}
	        	}
	        	heading1 = line1 = null;
	        	titleText = null;
	        	// Update year
	        	heading1 = trackInfoView.findViewById(R.id.year_heading);
	        	line1 = trackInfoView.findViewById(R.id.year_line);
	        	titleText = 
	        		(TextView)trackInfoView.findViewById(R.id.year_text);
	        	if (trackInfoYear != null && trackInfoYear.length() > 0) {
        			if (heading1 != null) {
        				heading1.setVisibility(View.VISIBLE);
        			}
	        		if (line1 != null) {
	        			line1.setVisibility(View.VISIBLE);
	        		}
	        		if (titleText != null) {
	        			titleText.setText(trackInfoYear);
	        			titleText.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if (heading1 != null) {
	        			heading1.setVisibility(View.GONE);
	        		}
	        		if (line1 != null) {
	        			line1.setVisibility(View.GONE);
	        		}
	        		if (titleText != null) {
	        			titleText.setVisibility(View.GONE);
	        		}
	        	}
	        	heading1 = line1 = null;
	        	titleText = null;
	        	// Update shoutcast
	        	heading1 = trackInfoView.findViewById(R.id.shoutcast_heading);
	        	line1 = trackInfoView.findViewById(R.id.shoutcast_line);
	        	titleText = 
	        		(TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	        	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
        			if (heading1 != null) {
        				heading1.setVisibility(View.VISIBLE);
        			}
	        		if (line1 != null) {
	        			line1.setVisibility(View.VISIBLE);
	        		}
	        		if (titleText != null) {
	        			titleText.setText(trackInfoShoutcast);
	        			titleText.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if (heading1 != null) {
	        			heading1.setVisibility(View.GONE);
	        		}
	        		if (line1 != null) {
	        			line1.setVisibility(View.GONE);
	        		}
	        		if (titleText != null) {
	        			titleText.setVisibility(View.GONE);
	        		}
	        	}
	        	heading1 = line1 = null;
	        	titleText = null;
	        	// Update description
	        	heading1 = trackInfoView.findViewById(R.id.description_heading);
	        	line1 = trackInfoView.findViewById(R.id.description_line);
	        	titleText = 
	        		(TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null &&
					trackInfoDescription.length() > 0) {
					if (heading1 != null) {
						heading1.setVisibility(View.VISIBLE);
					}
					if (line1 != null) {
						line1.setVisibility(View.VISIBLE);
					}
					if (titleText != null) {
						titleText.setText(trackInfoDescription);
						titleText.setVisibility(View.VISIBLE);
			        	final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
			        	if (scrollView != null) {
			        	    // Posting runs ScrollRunnable6 later on the UI thread, with the scroll
			        	    // view to act on.
			        	    scrollView.post(new ScrollRunnable6(this, scrollView));
			        	}
					}
				} else {
					if (heading1 != null) {
						heading1.setVisibility(View.GONE);
					}
					if (line1 != null) {
						line1.setVisibility(View.GONE);
					}
					if (titleText != null) {
						titleText.setVisibility(View.GONE);
					}
				}
	        	heading1 = line1 = null;
	        	titleText = null;
	        }
        } else if (id == GETTING_TRACK_INFO_DIALOG) {
        	AudioItem track = trackInfoItem;
        	if (track != null) {
	        	boolean isLiveStream = track.getType().isLiveStream();
	        	// Live streams use StreamInfoTask, asset tracks read an asset descriptor, and
	        	// other tracks use StreamLoadTask.
	        	if (isLiveStream) {
	        		// trackInfoTask holds the running task, so onDestroy can cancel it.
	        		trackInfoItem = track;
	        		StreamInfoTask remoteTask = 
		        		new StreamInfoTask(
		        			new LoadCallback(this, track));
		    		trackInfoTask = remoteTask;
	        		remoteTask.execute(new String[] { track.getUri() });
	        	} else {
	    			trackInfoItem = track;
	        		TrackInfoListener4 listener = 
	        			new TrackInfoListener4(this, track);
	        		if (track.isAsset()) {
	        			MetadataTask assetTask = new MetadataTask(listener);
	        			trackInfoTask = assetTask;
		    			AssetFileDescriptor fd;
						try {
							String trackFile = track.getUri();
				        	// Asset tracks are opened under the playlist's folder when one is set;
				        	// for example, folder "audio" and uri "ep1.mp3" open "audio/ep1.mp3".
				        	String audioFolder = playlist.getFolder();
						    if ((audioFolder != null) && !"".equals(audioFolder)) {
						    	trackFile = audioFolder+"/"+trackFile;
						    }
							fd = getAssets().openFd(trackFile);
			    			assetTask.execute(new AssetFileDescriptor[] { fd });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
				    		trackInfoItem = null;
				    		if (handler != null) {
				    		    handler.post(
				    				new ShowTrackInfoRunnable(this, track));
				    		}
						} 
	        		} else {
	    				StreamLoadTask remoteTask = 
	    		    		new StreamLoadTask(listener);
	    				trackInfoTask = remoteTask;
	    				remoteTask.execute(new String[] { track.getUri() });
	        		}
	        	}
        	} else {
        		// With no item to inspect, an error toast runnable is posted.
        		if (handler != null) {
        		    handler.post(new ErrorToastRunnable3(this));
        		}
        	}
        }
	}

    /**
     * goto current track is visible only while the service plays this playlist and the playlist
     * has a current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoCurrent = menu.findItem(R.id.goto_current_track);
        if (gotoCurrent != null) {
            boolean needEnable = false;
            if ((playlist != null) && (audioService != null)) {
                boolean isPlaying = playlist.matches(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                if (isPlaying && (index != -1)) {
                    needEnable = true;
                }
            }
            gotoCurrent.setVisible(needEnable);
        }
    	return super.onPrepareOptionsMenu(menu);
    }

    // Creates a share intent describing the track that is playing or selected.
    private Intent createShareIntent() {
        String trackTitle = "";
        // While streaming, the text joins the service's now-playing text and the current item's
        // uri with a space; a now-playing text equal to the no_track string is skipped.
        if ((audioService != null) && audioService.isStreaming()) {
            // Generate text from current stream playback.
            String stringText = "";
            String currentTrackTitle = audioService.getNowPlayingText();
            if (currentTrackTitle != null && 
                currentTrackTitle.length() > 0 &&
                !currentTrackTitle.equals(getString(R.string.no_track))) {
                stringText = getString(R.string.listening_to,
                                       currentTrackTitle);
            }
            AudioItem currentAudioItem = audioService.getCurrentItem();
            if (currentAudioItem != null) {
                if (stringText.length() > 0) {
                    stringText = stringText + " ";
                }
                stringText = stringText + currentAudioItem.getUri();
            }
            trackTitle = stringText;
        } else {
            // When not streaming, the playlist's current item is described, if the playlist has
            // one.
            if (playlist != null &&
                playlist.getCurrentIndex() != -1) {
                trackTitle = 
                    describeTrack(playlist.getCurrentItem());
            }
        }
        // When nothing else produced text, it falls back to listening_to with the activity title.
        if (trackTitle.length() == 0) {
            trackTitle = getString(R.string.listening_to,
                                   UiHelper.getActivityTitle(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
        return intent;
    }

    /**
     * Inflates the options menu, attaches a share provider or removes the share item, and adds the
     * common items. It keeps or removes refresh according to needRefreshAction, and shows now any
     * spinner requested earlier through refreshing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
	        MenuItem shareInternetMenu = menu.findItem(R.id.share);
	        if (shareInternetMenu != null) {
	        	ShareActionProvider provider = 
	    			(ShareActionProvider)shareInternetMenu.getActionProvider();
	        	if (provider != null) {
	            	provider.setShareHistoryFileName("share_history.xml");
	            	// The share intent is built when the menu is created, so it describes the
	            	// track current at that moment.
	            	provider.setShareIntent(createShareIntent());
	        	}
	        }
        } else {
        	menu.removeItem(R.id.share);
        }

        UiHelper.addCommonMenuItems(inflater, menu, true);
		if (needRefreshAction) {
		    refreshMenuItem = menu.findItem(R.id.refresh);
		    if (refreshing) {
		        showRefreshProgress();
		    }
		} else {
			refreshMenuItem = null;
		    menu.removeItem(R.id.refresh);
		}
        return super.onCreateOptionsMenu(menu);
        
    }

    /**
     * Cancels the track info task, and drops the service reference, the track info item and the
     * background image's drawables.
     */
    @Override
    protected void onDestroy() {
    	ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
        
    /**
     * Asks the playlist manager to expand a playlist built here without tracks, using the four
     * resource arrays, and to save it afterwards. The playlist is placed in the manager's static
     * current playlist before the service starts, and the result returns as PLAYLIST_EXPANDED. If
     * the builder returns null, a toast is shown and the current playlist is listed as is.
     */
    final void expandPlaylist() {
        Intent serviceIntent = 
            new Intent(
                "com.mivorio.dev236075.app249955.Podcast4361.PlaylistManager.action.EXPAND", 
                null, 
                getApplicationContext(), 
                Podcast4361_PlaylistManager.class);
        
        Playlist result = new PlaylistBuilder(this)
	        .setName("Podcast4361/podcast_playlist_249955_236075_4361")
	        .setExpandMode(ExpandMode.MANUAL)
	        .setShuffleMode(getShuffleMode())
	        .setRepeatMode(RepeatMode.OFF)
	        .setDetailActivity(Podcast4361_Episode.class.getName())
	        .build();
        if (result != null) {
	        // Set current playlist to be used by playlist manager.
	        Podcast4361_PlaylistManager.setCurrentPlaylist(result);
            serviceIntent.putExtra(
            	"com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", 
            	R.array.Podcast4361_track_files);
            serviceIntent.putExtra(
            	"com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", 
            	R.array.Podcast4361_track_titles);
            serviceIntent.putExtra(
            	"com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
            	R.array.Podcast4361_track_descriptions);
            serviceIntent.putExtra(
            	"com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
            	R.array.Podcast4361_track_types);
            serviceIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4361_playlist.json");
            serviceIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(serviceIntent);
            // The manager receiver hides the spinner again on PLAYLIST_EXPANDED or on an
            // ERROR_EXPANDING status.
            showRefreshProgress();
        } else {
            Toast.makeText(
                this, 
                R.string.unable_to_expand_playlist, 
                Toast.LENGTH_LONG).show();
            populateList(getListView());
        }
    }
    

    /**
     * Opens Podcast4361_Episode for the tapped track. The playlist is passed through the manager's
     * static current playlist, and only the index travels in the intent.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	int trackIndex = listOffset + position;
    	if (trackIndex >= 0) {
		    Intent i = 
		        new Intent(
	        		this, 
	        		Podcast4361_Episode.class);
		    // If an Episode activity is already in the task, the activities above it are closed
		    // instead of a new one being stacked.
		    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    i.putExtra("TRACK_INDEX", trackIndex);
	        Podcast4361_PlaylistManager.setCurrentPlaylist(playlist);
            ActivityHooks.launch(
            	this, 
            	new StartActivityRunnable(this, i));
	    }
        super.onListItemClick(l, v, position, id);
    }
    
    static final int MENU_GROUP_PLAY = 15;
    static final int MENU_GROUP_PAUSE = 16;
    static final int MENU_GROUP_STOP = 17;
    static final int MENU_GROUP_REWIND = 18;
    static final int MENU_GROUP_DELETE = 19;

    /**
     * Dispatches a context menu choice by group id, using the item id as the list position.
     * Unknown groups go to the superclass. Known groups return true even when their guards skip
     * the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int trackNumber = item.getItemId();
        if (trackNumber != -1) {
            // Handle item selection
            int trackIndex = trackNumber + listOffset;
            switch (item.getGroupId()) {
            case MENU_GROUP_RINGTONE:
                if (ringtoneAllowed) {
                    setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case MENU_GROUP_NOTIFICATION:
                if (notificationAllowed) {
                    setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case MENU_GROUP_ALARM:
                if (alarmAllowed) {
                    setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                }
    			break;
            case MENU_GROUP_SHARE:
            {
                Intent shareTrackIntent = null;
                if (shareEnabled) {
                    if (playlist != null) {
                        // The describeTrack output becomes the share text, and the activity-title
                        // form replaces it only when it is empty.
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            String trackTitle = describeTrack(selectedItem);
                            if (trackTitle.length() == 0) {
                                trackTitle = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
                            }
                            shareTrackIntent = new Intent(Intent.ACTION_SEND);
                            shareTrackIntent.setType("text/plain");
                            shareTrackIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
                        } else {
                            Toast.makeText(
                                this, 
                                R.string.error_could_not_get_selected_item, 
                                Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(
                            this, 
                            R.string.error_no_playlist, 
                            Toast.LENGTH_LONG).show();
                    }
                    if (shareTrackIntent != null) {
                        startActivity(shareTrackIntent);
                    }
                }
            }
                break;
            // Group 6 stores the item in trackInfoItem and shows the progress dialog, whose
            // onPrepareDialog starts the fetch.
            case 6:
            {
                // Track info
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(trackIndex);
                    if (selectedItem != null) {
                        selectedItem.getType().isLiveStream();
                        trackInfoItem = selectedItem;
                        showDialog(GETTING_TRACK_INFO_DIALOG);
                    }
                }
            }
                break;
            case 11:
            {
                // Cache download and play
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null &&
                        currentItem.isRemote() &&
                        !currentItem.getType().isLiveStream()) {
                        String trackUrl = currentItem.getUri();
                        // Without a bound cache, a DOWNLOAD intent carries the uri and AUTOPLAY
                        // true. The cache receiver checks that flag on DOWNLOADED or
                        // ALREADY_IN_CACHE to start playback.
                        if (audioCache != null) {
                            audioCache.download(trackUrl, false, true);
                        } else {
                            Intent serviceIntent = 
                                new Intent(
                                    "com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", 
                                    null, 
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", trackUrl);
                            serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
                            startService(serviceIntent);
                        }
                    }
                }
            }
                break;
            case 12:
            {
                // Cache download only
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null &&
                        currentItem.isRemote() &&
                        !currentItem.getType().isLiveStream()) {
                        String trackUrl = currentItem.getUri();
                        if (audioCache != null) {
                            // Same as group 11, except the fallback intent sends AUTOPLAY false,
                            // so the finished download does not start playing.
                            audioCache.download(trackUrl, false, false);
                        } else {
                            Intent serviceIntent = 
                                new Intent(
                                    "com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", 
                                    null, 
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", trackUrl);
                            serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                            startService(serviceIntent);
                        }
                    }
                }
            }
                break;
            case 13:
            {
                // Cancel ongoing cache download
                if (playlist != null && audioCache != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null) {
                        String trackUrl = currentItem.getUri();
                        audioCache.cancelDownload(trackUrl);
                    }
                }
            }
                break;
            case 14:
                // Stream audio item
                playTrack(trackIndex);
                break;
            case MENU_GROUP_PLAY:
                // Play audio item
                playTrack(trackIndex);
                break;
            case MENU_GROUP_PAUSE:
            {
                // Pause audio item
                boolean isPlaying = 
                    (audioService != null) && 
                    (playlist != null) &&
                    playlist.matches(audioService.getPlaylist()) && 
                    playlist.isCurrentIndex(trackIndex);
                // Pause and stop act only on the track the service is playing from this playlist;
                // on other rows they do nothing.
                if (isPlaying) {
                    audioService.refresh();
                    audioService.setActive(true);
                    Intent serviceIntent = new Intent(
                        audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            }
                break;
            case MENU_GROUP_STOP:
            {
                // Stop audio item
                boolean isPlaying = 
                    (audioService != null) && 
                    (playlist != null) &&
                    playlist.matches(audioService.getPlaylist()) && 
                    playlist.isCurrentIndex(trackIndex);
                if (isPlaying) {
                    audioService.refresh();
                    audioService.setActive(true);
                    Intent serviceIntent = new Intent(
                        audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            }
                break;
            case MENU_GROUP_REWIND:
            {
                // Rewind
                boolean rewound = false;
                if (audioService != null && playlist != null) {
	                boolean isCurrent = 
	                        playlist.matches(audioService.getPlaylist()) && 
	                        playlist.isCurrentIndex(trackIndex);
	                if (isCurrent) {
	                    audioService.refresh();
	                    audioService.setActive(true);
	                    // The current track is seeked to 0 in the service and its saved cache
	                    // position is reset. Other tracks only lose their saved position, and only
	                    // when the cache is bound.
	                    audioService.seekTo(0);
	                    if (audioCache != null) {
	                    	String trackUrl = playlist.getUri(trackIndex);
	                        audioCache.setPosition(trackUrl, 0);
	                    }
	                    rewound = true;
	                } else {
	                    if (audioCache != null) {
	                    	String trackUrl = playlist.getUri(trackIndex);
	                        audioCache.setPosition(trackUrl, 0);
	                        rewound = true;
	                    }
	                }
                }
                // Rows are redrawn so the reset position shows.
                if (rewound) {
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
                break;
            case MENU_GROUP_DELETE:
            {
                // Delete audio item from cache
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(trackIndex);
                    if (currentItem != null) {
                        String trackUrl = currentItem.getUri();
                        if (audioCache != null) {
                            // Without a bound cache, a DELETE intent is sent instead. The cache
                            // receiver shows a toast on a DELETED broadcast for tracks of this
                            // playlist.
                            audioCache.deleteItem(trackUrl);
                        } else {
                            Intent serviceIntent = 
                                new Intent(
                                    "com.mivorio.dev236075.app249955.AudioCache.action.DELETE", 
                                    null, 
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", trackUrl);
                            startService(serviceIntent);
                        }
                    }
                }
            }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    // Saves the list position in onPause.
    @Override
    protected void onPause() {
    	// Also stores the playlist's state and current index, and clears retainedForConfigChange.
    	ActivityHooks.onPause(this);
        super.onPause();
        // Save current list view position to preferences
        savePlaybackState();
        retainedForConfigChange = false;
    }
    
    /**
     * Handles this activity's own menu ids. Anything not marked handled goes to
     * UiHelper.handleMenuItem and then to the superclass. The repeat items count as handled only
     * when a playlist is loaded.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if ( audioService != null) {
                Intent serviceIntent = new Intent(
                        audioService.getStopAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
            result = true;
            break;
        case R.id.preferences:
	        startActivity(new Intent(this, PodcastPreferences.class));
	        result = true;
        	break;
        case R.id.refresh:
            // Saving the scroll position first lets populateList restore it after the expanded
            // playlist arrives.
            savePlaybackState();
            expandPlaylist();
            result = true;
        	break;
        case R.id.share:
            startActivity(createShareIntent());
            result = true;
            break;
        case R.id.shuffle_mode_on:
        {
            // These items set the shuffle mode directly, rather than toggling it as the indicator
            // button does.
            ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
            if (audioService != null) {
                audioService.setShuffleMode(shuffleMode);
            }
            if (playlist != null) {
                playlist.setShuffleMode(shuffleMode);
            }
            result = true;
        }
            break;
        case R.id.shuffle_mode_off:
        {
            ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
            if (audioService != null) {
                audioService.setShuffleMode(shuffleMode);
            }
            if (playlist != null) {
                playlist.setShuffleMode(shuffleMode);
            }
            result = true;
        }
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                // A null toast text skips the status toast for menu choices.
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
        {
            if (playlist != null && audioService != null) {
                boolean isPlaying = playlist.matches(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();
                if (isPlaying && (index != -1)) {
                    Intent i = new Intent(this, Podcast4361_Episode.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("TRACK_INDEX", index);
                    // Same handoff as onListItemClick, but for the playlist's current index.
                    Podcast4361_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(i);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            result = true;
        }
            break;
        }
        if (!result) {
            result = UiHelper.handleMenuItem(this, item);
            if (!result) {
                result = super.onOptionsItemSelected(item);
            }
        }
        
        return result;
    }

    /**
     * For expandable playlists, refreshes from the manager's stored status: EXPANDED runs the
     * expansion again, SAVED reloads with a 24-hour age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Podcast4361_PlaylistManager.readStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Marks that the instance is being kept across a configuration change; onPause clears the
     * mark.
     */
    @Override 
    public Object onRetainNonConfigurationInstance() {
        retainedForConfigChange = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable(LIST_STATE);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Restore list view position after list is populated.
        if (listState != null) {
    		getListView().onRestoreInstanceState(listState);
    		listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // listState is also kept in the field, so onResume reapplies it if the activity resumes
	    // without being recreated.
	    listState = getListView().onSaveInstanceState();
	    outState.putParcelable(LIST_STATE, listState);
    	if (trackInfoItem != null) {
    		outState.putParcelable(TRACK_INFO_ITEM, trackInfoItem);
    	}
    	outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
    	if (showingTrackInfo && (trackInfoView != null)) {
	    	final View scrollView = trackInfoView.findViewById(R.id.scrollview);
	    	if (scrollView != null) {
	    	    // The offset is saved only while the dialog is up; otherwise the bundle has none,
	    	    // and onCreate reads 0.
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
    	outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshing);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(IS_PLAYLIST_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }
    
    /**
     * Binds the audio and cache services unless they are bound or a bind is pending, and registers
     * the four receivers that onStop unregisters. Each receiver is created only while its field is
     * null, so it is not registered twice before onStop runs.
     */
    @Override
    protected void onStart() {
        
        super.onStart();
        
        ActivityHooks.onStart(this);
        
        UiHelper.updateActionBar(getSupportActionBar(), themeId);
        
        streamMode = PodcastPreferences.getDefaultPlayMode(this);
        
	    bindAudioService();
        
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            // Bind to audio cache service.
            bindService(
                new Intent(
                    "com.mivorio.dev236075.app249955.AudioCache.action.START", 
                    null, 
                    this, 
                    AudioCacheService.class),
                audioCacheConnection, 
                Context.BIND_AUTO_CREATE);
        }
        
        if (audioCacheReceiver == null) {
            //  Set up a receiver for the audio cache service.
            IntentFilter filter = 
                new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast4361$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            //  Set up a receiver for the audio service.
            IntentFilter filter = 
                new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
            // The filter includes NOW_PLAYING_TEXT_CHANGED and TRACK_CHANGED, while the audio
            // service receiver branches only on STATE_CHANGED, POSITION_CHANGED and ERROR.
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast4361$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = 
                new IntentFilter("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast4361$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            // Set up a receiver for the playlist manager.
            IntentFilter filter = 
            	new IntentFilter(
            		"com.mivorio.dev236075.app249955.Podcast4361.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
        		"com.mivorio.dev236075.app249955.Podcast4361.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
        		"com.mivorio.dev236075.app249955.Podcast4361.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
        		"com.mivorio.dev236075.app249955.Podcast4361.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
        		"com.mivorio.dev236075.app249955.Podcast4361.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast4361$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

	/**
	 * Binds AudioService with a START intent unless it is already bound or a bind is pending; the
	 * connection object receives the service reference.
	 */
	final void bindAudioService() {
		if (!serviceBound && !serviceBinding) {
	        serviceBinding = true;
	        Intent serviceIntent = 
	        		new Intent(
	            		"com.mivorio.dev236075.app249955.audio.action.START", 
	            		null, 
	            		this, 
	            		AudioService.class);
	        serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
	        bindService(
	    		serviceIntent, 
	    		audioServiceConnection, 
	    		Context.BIND_AUTO_CREATE);
		}
	}

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the cache check task, unbinds both services and detaches the adapter's
     * cache store. It then unregisters the receivers and drops cached views and the spinner.
     */
    @Override
    protected void onStop() {
        
        super.onStop();
        
        if (playlistExpandable) {
	        // If the service isn't currently saving or expanding the playlist, start the
	        // service to save the playlist.
	        if (!Podcast4361_PlaylistManager.isSavingOrExpanding(this)) {
	            savePlaylist();
	        }
        }
        
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }

        if (serviceBound) {
        	unbindService(audioServiceConnection);
        	serviceBound = false;
        	serviceBinding = false;
        }
        
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
            // The adapter's cache store is detached while stopped.
            adapter.setCacheStore((CacheStore)null);
        }
        
        if (audioCacheBound) {
        	unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }
        
        if (audioCacheReceiver != null) {
            //  No longer receiving messages from audio cache service.
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            //  No longer receiving messages from audio service.
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            //  No longer receiving messages from set ringtone service.
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            //  No longer receiving messages from playlist manager.
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        // showTrackTitle looks the title view up again on next use.
        trackTitleView = null;
        seekBar = null;
        
		hideRefreshProgress();              

	    ActivityHooks.onStop(this);

    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
    
    /**
     * Stores the first visible row and its top offset, plus the playlist's state name and current
     * index, in the activity's private preferences; populateList reads listIndex and listTop back.
     * A list with no child rows stores a top of 0.
     */
    private void savePlaybackState() {
	    // Save current list view position to preferences
	    int idx = getListView().getFirstVisiblePosition();
	    View v = getListView().getChildAt(0);
	    int top = (v == null) ? 0 : v.getTop();
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", idx);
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
     * Returns the shuffle mode of the playlist, otherwise that of the bound service, otherwise
     * SEQUENTIAL.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode result = null;
        if (result == null) {
            if (playlist != null) {
                // Get shuffle mode from current playlist
                result = playlist.getShuffleMode();
            } else if (audioService != null) {
                // Get shuffle mode from audio service when no playlist available.
                result = audioService.getShuffleMode();
            } else {
                // Default to sequential if neither playlist or audio service available.
                result = ShuffleMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * The playlist reaches the manager through its static current playlist, set just before the
     * service starts, and not through the intent.
     */
    final void savePlaylist() {
        Intent serviceIntent = 
            new Intent(
                "com.mivorio.dev236075.app249955.Podcast4361.PlaylistManager.action.SAVE", 
                null, 
                this, Podcast4361_PlaylistManager.class);
        // Ask the playlist manager to save the playlist to Podcast4361_playlist.json.
        serviceIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4361_playlist.json");
        Podcast4361_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }
}
