/*
 * Shows a podcast episode list backed by a Playlist described by four string-array resources, and
 * lets the user play, download, rewind, delete, share or set tracks as ringtones. An expandable
 * playlist is loaded or rebuilt in the background by Podcast4374_PlaylistManager, with results
 * arriving through Podcast4374$PlaylistManagerReceiver; otherwise onCreate builds it directly.
 * onStart binds AudioService and AudioCacheService and registers four receivers, and onStop undoes
 * each of these, so receivers and bindings are live only between the two calls. Playback commands
 * go to AudioService as startService intents, while the bound service object is used for queries
 * and for handing over the playlist.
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

/**
 * The activity is the list's owner and both services' client: the connection objects and dialog
 * listeners it creates receive this activity, and the public methods at the end are the connect,
 * disconnect and track-info entry points they call.
 */
public class Podcast4374 extends SherlockListActivity implements View.OnClickListener, TrackInfoOwner, TrackInfoScreen, AudioServiceClient, AudioCacheClient {
    
    // ---- Constants ----

    private static final String PLAYLIST_NAME = "Podcast4374/podcast_playlist_249955_236075_4374";
    
    // Resource arrays that describe the playlist's tracks.
    private static final int TITLES_RESOURCE = R.array.Podcast4374_track_titles;
    /**
     * Resource ids passed to PlaylistBuilder and Playlist.isExpandable in onCreate and sent to the
     * manager with the EXPAND request.
     */
    private static final int FILES_RESOURCE = R.array.Podcast4374_track_files;
    private static final int DESCRIPTIONS_RESOURCE = R.array.Podcast4374_track_descriptions;
    private static final int TYPES_RESOURCE = R.array.Podcast4374_track_types;
    
    /**
     * Dialog ids for showDialog and onCreateDialog; showTrackInfo swaps the
     * GETTING_TRACK_INFO_DIALOG progress dialog for TRACK_INFO_DIALOG once the fetched fields
     * arrive.
     */
    private static final int ABOUT_DIALOG = 0;  
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;
    /**
     * Shared preferences file holding REPEAT_MODE, read by the repeat button when no service is
     * bound.
     */
    private static final String PREFS_NAME = "com.mivorio.dev236075.app249955.SoundBoardActivity";
    
    // how long (in milliseconds) a cached playlist is good for (1 day)
    public static final long PLAYLIST_MAX_AGE = (1000L * 60L * 60L * 24L);
        
    // ---- Static Values ----
    
    private static boolean showDownloadOptions = true;
    
    /**
     * Shared by every instance; onCreate uses it to look up the "gallery" entry for the action
     * bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    // ---- Members ----
    
    CacheCleanupTask cacheLoadTask;
    /**
     * Content view of the track-info dialog, inflated in onCreateDialog and filled in
     * onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track-info text, saved in onSaveInstanceState and read by
     * TrackInfoScrollRunnable through getTrackInfoScrollY.
     */
    int trackInfoScrollY;
    /**
     * Fields of the last fetched track info, kept and saved so the dialog can be refilled after
     * recreation.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist,
        trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Item whose info is being fetched; saved in the instance state so onPrepareDialog can start
     * the fetch again for a restored progress dialog.
     */
    AudioItem trackInfoItem;
    /**
     * Running fetch task, cancelled by cancelTrackInfo and onDestroy.
     */
    Cancelable trackInfoTask; 
    /**
     * True when the track resources describe a playlist the manager must expand; it decides
     * between loading and building in onCreate, saving in onStop and the status check in
     * onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set false in onCreate; while true, setupListAdapter starts track 0 once both playlist and
     * service exist.
     */
    boolean pendingPlaybackSync;
    /**
     * Set true by onRetainNonConfigurationInstance and false by onPause.
     */
    private boolean retainingInstance;
    /**
     * List scroll state taken from the saved bundle, applied once in onResume and then cleared.
     */
    private Parcelable savedListState;
    /**
     * Refresh action captured in onCreateOptionsMenu; null when the menu hasn't been built or
     * offers no refresh.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner requested before refreshMenuItem existed, so onCreateOptionsMenu can show
     * it later.
     */
    private boolean refreshInProgress;
    /**
     * Whether the refresh action stays in the options menu; true only for expandable playlists.
     */
    private boolean refreshActionNeeded;
    /**
     * True while the track-info dialog is open; showTrackInfo sets it and setShowingTrackInfo
     * changes it.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indexes; nothing in this class assigns it, so it
     * stays 0.
     */
    private int positionOffset;
    /**
     * Playlist shown by the list; Podcast4374$PlaylistManagerReceiver replaces it when a load or
     * expansion finishes.
     */
    Playlist playlist;
    CacheStore cacheStore;
    /**
     * Moved by Podcast4374$AudioServiceReceiver on position broadcasts; onStop sets it to null.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by setCurrentTimeText.
     */
    TextView currentTimeView;
    /**
     * Cached status label; playTrack and onStop set it to null so setStatusText looks it up again.
     */
    private TextView trackTitleView;
    private ImageView backgroundView;
    /**
     * Last status text, saved and restored across recreation.
     */
    private String statusText;
    /**
     * Bound playback service, set by onAudioServiceConnected; null before the first connection and
     * after onDestroy, so most commands check it first.
     */
    AudioService audioService;
    private Podcast4374$AudioServiceReceiver audioServiceReceiver;
    /**
     * cacheServiceBound and cacheBindRequested together keep onStart from binding the cache
     * service twice while a bind is still pending.
     */
    boolean cacheServiceBound;
    private boolean cacheBindRequested;
    /**
     * Bound cache service, set by onAudioCacheConnected, which also hands it to the list adapter.
     */
    AudioCacheService cacheService;
    private Podcast4374$AudioCacheServiceReceiver cacheReceiver;
    private Podcast4374$SetRingtoneReceiver ringtoneReceiver;
    private Podcast4374$PlaylistManagerReceiver playlistReceiver;
    /**
     * -1 on a new instance, so onCreate reads the theme from UiHelper on each creation.
     */
    int themeIndex = -1;
    /**
     * Read from PodcastPreferences in each onStart.
     */
    private PlayMode playbackMode = PlayMode.STREAM;
    /**
     * One toast reused by setRepeatMode, so quick repeat changes replace its text instead of
     * queueing new toasts.
     */
    private Toast toast = null;
    /**
     * Bound and pending flags for the playback service, checked by startAudioService and playTrack
     * and reset by the disconnect callback and onStop.
     */
    boolean playbackBound = false;
    private boolean playbackBindRequested = false;
    /**
     * onContextItemSelected calls setAsRingtone for groups 1 to 3 only when the matching one of
     * these three flags is true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Adds the Share entry to the context menu and enables group 4.
     */
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action.
     */
    private boolean shareMenuEnabled = false;
    boolean autoPlayEnabled = false;
    /**
     * Created while the activity's fields initialise on the main thread, so posted runnables run
     * there after onPrepareDialog returns.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation recorded in onCreate; stays -1 if no display is found.
     */
    private int displayRotation = -1;
    /**
     * Connection objects used for bindService and unbindService; each is built with this activity.
     */
    private ServiceConnection playbackConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new AudioCacheConnection(this);
    
    // ---- Overriden Methods ----
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // The layout must be set before getListView and findViewById below can find their views.
        setContentView(R.layout.audio_list);
        
        // set the theme
        if (themeIndex == -1) {
            // themeIndex starts at -1 on every new instance, so this lookup runs on each creation.
            themeIndex = UiHelper.getThemeIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, themeHelper.lookup(this, "gallery"));
            UiHelper.applyTheme(this, actionBar, themeIndex);
        }
        
        ListView lv = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        
        View rescanView = findViewById(R.id.background_frosting);
        if (rescanView != null) {
            rescanView.setBackgroundColor(0x7F333333);
        }
        
        // Records whether a track-info fetch was in progress, which forces a playlist load with no
        // age allowance below.
        boolean hasTrackInfoItem = false;
        
        // Restores the track-info fields, status line and refresh flags written by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            hasTrackInfoItem = trackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            // refreshInProgress comes back so onCreateOptionsMenu can show the spinner on the new
            // menu.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingPlaybackSync = false;

        // When the manager is already loading or expanding, no new request is sent; its broadcast
        // reaches Podcast4374$PlaylistManagerReceiver once onStart registers it.
        if (!Podcast4374_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, TYPES_RESOURCE, FILES_RESOURCE);
            if (playlistExpandable) {
                refreshActionNeeded = true;
                // Max age is 0 when track info was showing or being fetched, otherwise
                // PLAYLIST_MAX_AGE: 1000 × 60 × 60 × 24 = 86,400,000 ms.
                loadPlaylist(showingTrackInfo || hasTrackInfoItem ? 0 : PLAYLIST_MAX_AGE);
            } else {
                // A non-expandable playlist is built at once from the four arrays. At this point
                // playlist and audioService are both null on a new instance, so getPlayOrder
                // returns SEQUENTIAL; repeat starts OFF and expand mode is MANUAL.
                playlist = new PlaylistBuilder(this).
                	setName(PLAYLIST_NAME).
                	setTracks(this, FILES_RESOURCE, TITLES_RESOURCE, DESCRIPTIONS_RESOURCE, TYPES_RESOURCE).
                	setExpandMode(ExpandMode.MANUAL).
                	setShuffleMode(getPlayOrder()).
                	setRepeatMode(RepeatMode.OFF).                    
                	setDetailActivity("com.mivorio.dev236075.app249955.Podcast4374_Episode").build();            
                // set up the list
                setupListAdapter(lv);
            }
        } else {
            // Only a fresh start works out expandability; after recreation the restored flags are
            // kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, TYPES_RESOURCE, FILES_RESOURCE);
                refreshActionNeeded = playlistExpandable;
            }
            // An expansion already running gets its spinner back; showRefreshProgress records it
            // until the menu item exists.
            if (Podcast4374_PlaylistManager.isExpanding(this)) {
                // If we are already expanding then we should start the progress indicator
                showRefreshProgress();
            }
        }
        
        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.setupLayout(this, (LinearLayout)findViewById(R.id.contentLayout));
        
        ActivityUtils.init(this);
        
        final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds share text by formatting R.string.listening_to with a description of the item.
     * Without a title the URI alone is used; with a title, whichever of artist, album and date
     * exist are added in parentheses, then a space and the URI. Example: title "Ep 1", no artist,
     * album "Show", a date present gives "Ep 1 (Show, <abbreviated date>) <uri>". A null item
     * formats the string with an empty description.
     */
    private String describeItem(AudioItem item) {
        String displayTitle = "";
        if (item != null) {
            String title = item.getTitle();
            if (title == null || title.length() == 0) {
                String uri = item.getUri();
                if (uri == null || uri.length() == 0) {
                    displayTitle = "";
                } else {
                	displayTitle = item.getUri();
                }
            } else {
                displayTitle = title;
                
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getDate();
                
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                
                if (hasArtist || hasAlbum || hasYear) {
                    displayTitle += " (";
                    if (hasArtist) {
                        displayTitle += artist;
                        if (hasAlbum) {
                            displayTitle += ", " + album;
                        }
                        if (hasYear) {
                            // The date string is parsed by DateParser and shown as an abbreviated
                            // date with DateUtils, not as a bare year.
                            displayTitle += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        displayTitle += album;
                        if (hasYear) {
                            displayTitle += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        displayTitle += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    displayTitle += ")";
                }
                // displayTitle holds the non-empty title here, so the space always separates it
                // from the URI.
                if (displayTitle.length() > 0) {
                    displayTitle += " ";
                }
                displayTitle += item.getUri();
            }
        }
        
        return getString(R.string.listening_to, displayTitle);
    }
    
    /**
     * Used to set an audio file as a ringtone, message alert, or alarm
     * sound.
     */
    private void setAsRingtone(int index, int type) {
        // Checks run in order: external storage mounted, playlist present, index valid, item not a
        // live stream, and for TYPE_RINGTONE a device with voice; each failure ends in a long
        // toast, and success hands the item, the playlist folder and the type to
        // SetRingtoneService.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null; 
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        // getRingtoneTypeName throws IllegalArgumentException for any type except
                        // the three RingtoneManager constants that onContextItemSelected passes.
                        String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as having voice; only devices
                        // reporting PHONE_TYPE_NONE are refused, and only for ringtones, so
                        // notification and alarm sounds still go ahead.
                        boolean hasVoice = telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                        if (!hasVoice && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE", type);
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
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }        
    }
    
    /**
     * Asks the manager service to load the playlist stored in Podcast4374_playlist.json;
     * Podcast4374$PlaylistManagerReceiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
     * replies.
     */
    private void loadPlaylist(long maxPlaylistAge) {
        Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4374.PlaylistManager.action.LOAD", null, this, Podcast4374_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4374_playlist.json");
        // The age limit is in milliseconds; onCreate passes 0 or one day, onRestart one day.
        intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAge);
        startService(intent);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onBackPressed() {
        // The hooks run before the default back handling.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands the service this playlist and starts from its current index, or 0 with no
            // playlist; nothing happens until the service is bound.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    // Pause and stop reach the service as intents with the service's own action
                    // strings.
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only when it holds this playlist; otherwise
                // they just move the playlist's current index and redraw the list, without
                // starting audio.
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE and is applied to both service
                // and playlist so the two stay in step.
                if (getPlayOrder() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                    Toast.makeText(this, R.string.audio_shuffle_is_on, Toast.LENGTH_SHORT).show();
                    if (audioService != null) {
                        audioService.setShuffleMode(shuffleMode);
                    }
                    if (playlist != null) {
                        playlist.setShuffleMode(shuffleMode);
                    }
                } else {
                    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                    Toast.makeText(this, R.string.audio_shuffle_is_off, Toast.LENGTH_SHORT).show();
                    if (audioService != null) {
                        audioService.setShuffleMode(shuffleMode);
                    }
                    if (playlist != null) {
                        playlist.setShuffleMode(shuffleMode);
                    }
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The current repeat mode is the service's ordinal when it is bound, else the
                // saved REPEAT_MODE preference with OFF as default; values()[...] expects the
                // service to report a valid RepeatMode ordinal.
                RepeatMode repeatMode = audioService != null
                        ? RepeatMode.values()[audioService.getRepeatMode()]
                        : RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                                .getString("REPEAT_MODE", getDefaultRepeatMode().name()));
                // The button cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, each step with a short
                // toast.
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
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        Intent shareIntent = null;
        int itemId = item.getItemId();
        boolean handled;
        // onCreateContextMenu adds each item with the row position as its id, so adding
        // positionOffset gives the playlist index; the group id selects the action.
        if (itemId != -1) {
            int index = itemId + positionOffset;
            switch (item.getGroupId()) {
                // Groups 1 to 3 set the ringtone, notification or alarm sound, each only when its
                // flag is enabled.
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Share sends a plain-text ACTION_SEND whose text comes from describeItem,
                    // with the activity title as fallback when that text is empty.
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(index);
                            if (selected != null) {
                                String message = describeItem(selected);
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    // Track info stores the item and opens the progress dialog; onPrepareDialog
                    // starts the fetch task for it.
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            selected.getType().isLiveStream();
                            trackInfoItem = selected;
                            showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                case 11:
                    // Download-and-play (11) and download (12) accept only downloadable, non-live
                    // items. The bound cache service is called directly; without it an intent
                    // carries the URI and the autoplay flag that
                    // Podcast4374$AudioCacheServiceReceiver reads back from the DOWNLOADED
                    // broadcast.
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null && selected.isDownloadable() && !selected.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selected.getUri(), false, true);
                                // This break leaves the switch, so the intent fallback is skipped
                                // when the service was called.
                                break;
                            }
                            Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", selected.getUri());
                            downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null && selected.isDownloadable() && !selected.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selected.getUri(), false, false);
                                break;
                            }
                            Intent downloadIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", selected.getUri());
                            downloadIntent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if (playlist != null && cacheService != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            cacheService.cancelDownload(selected.getUri());
                        }
                    }
                    break;
                case 14:
                    // Stream (14) and play (15) both go through playTrack.
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    // Pause (16) and stop (17) act only when the row is the current track of the
                    // service's copy of this playlist; refresh and setActive(true) come before the
                    // command.
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setActive(true);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setActive(true);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    // Rewind on the playing track seeks the player to 0 and clears the saved cache
                    // position; on any other track it clears only the saved position, which needs
                    // the cache service. The list redraws only if something was reset.
                    if (audioService != null && playlist != null) {
                        boolean rewound;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setActive(true);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(index), 0);
                            }
                            rewound = true;
                        } else if (cacheService != null) {
                            cacheService.setPosition(playlist.getUri(index), 0);
                            rewound = true;
                        } else {
                            rewound = false;
                        }
                        if (rewound) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Delete calls the bound cache service, or falls back to a DELETE intent
                    // carrying the URI.
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(selected.getUri());
                                break;
                            }
                            Intent deleteIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", selected.getUri());
                            startService(deleteIntent);
                        }
                    }
                    break;
                default:
                    // Unknown groups go to the superclass and skip the handled = true below.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast holds because only the list view is registered for context menus, in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = positionOffset + info.position;
        // Rows outside the playlist get no menu entries.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Without a bound cache service only Share can be offered.
            if (cacheService != null) {
                boolean isCurrentTrack;
                // First branch: downloadable remote tracks not yet cached. Download entries appear
                // only when the cache status is not queued, downloading, downloaded or playing,
                // and download-and-play is also hidden while streaming.
                if (item != null && item.isDownloadable() && !item.isLocal() && !cacheService.isCached(item.getUri())) {
                    if (showDownloadOptions) {
                        CacheState state = cacheService.getStatus(item.getUri());
                        boolean canDownload = state != CacheState.QUEUED && state != CacheState.DOWNLOADING
                                && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
                        if (canDownload) {
                            if (cacheService.getStatus(item.getUri()) != CacheState.STREAMING) {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    if (cacheService.getStatus(item.getUri()) == CacheState.DOWNLOADING) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    CacheState streamState = cacheService.getStatus(item.getUri());
                    // Stream is offered unless the cache reports streaming, downloading,
                    // downloaded or playing.
                    if (streamState != CacheState.STREAMING && streamState != CacheState.DOWNLOADING
                            && streamState != CacheState.DOWNLOADED && streamState != CacheState.PLAYING) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    // isCurrentTrack needs the service to hold this playlist with this row as its
                    // current index. Pause needs it playing, stop needs playing or paused; rewind
                    // needs a player position above 0 for the current track, or a saved cache
                    // position above 0 for any other.
                    isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    // Second branch: local, cached or non-downloadable items, judged by
                    // playlist.getState(). Play hides only for the current track while Playing;
                    // pause shows while Playing or Preparing, stop while not Stopped, and delete
                    // only for cached items.
                    isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    PlaybackState state = playlist.getState();
                    if (!isCurrentTrack || state != PlaybackState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getPosition(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                    if (item != null && cacheService.isCached(item.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override 
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;

        switch(id) {
        case ABOUT_DIALOG:            
            dialog = AboutDialog.createAboutDialog(this);
            break;            
        case TRACK_INFO_DIALOG: {
            // The view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
            // reach its children.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this).
                setTitle(R.string.track_info_dialog_title).
                setView(trackInfoView).
                setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this)).
                setOnCancelListener(new TrackInfoCancelListener(this)); 
            
            dialog = builder.create();
            break;
        }
        case GETTING_TRACK_INFO_DIALOG: {
            // An indeterminate progress dialog; cancelling it goes to
            // TrackInfoProgressCancelListener, and the fetch itself starts in onPrepareDialog.
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new TrackInfoProgressCancelListener(this));
            break;
        }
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
        // The share provider gets an intent built now, so its text reflects the track playing when
        // the menu is created.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // Get the ShareActionProvider
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                if (actionProvider != null) {
                    // Set file with share history to the provider and set the share intent.
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(buildShareIntent());
                }
            
            }
        } else {
            menu.removeItem(R.id.share);
        }
        UiHelper.addCommonMenuItems(inflater, menu, true);

        // refreshMenuItem is captured here, and a spinner requested earlier is shown now that the
        // item exists; without the refresh action the field is set to null, so showRefreshProgress
        // only records requests.
        if (refreshActionNeeded) {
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
        // Cancels any running info fetch and drops the service, the item being fetched and the
        // background image's drawables.
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService audioServ = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        
        trackInfoItem = null;
        audioService = null;
        
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        // Opens the episode screen for the tapped row; only the index travels as TRACK_INDEX,
        // while the playlist is handed over through the manager's static setCurrentPlaylist.
        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing episode screen in the task instead of
        // stacking a new one.
        int index = positionOffset+position;
        if (index >= 0) {
            Intent intent = new Intent(this, Podcast4374_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            
            Podcast4374_PlaylistManager.setCurrentPlaylist(playlist);
            StartActivityRunnable task = new StartActivityRunnable(this, intent);
            ActivityHooks.launch(this, task);
        }
		super.onListItemClick(l, v, position, id);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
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
                // Refresh saves the scroll position first, since setupListAdapter restores the
                // rebuilt list from it.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
	        case R.id.share: {
	            Intent intent1 = buildShareIntent();
	            startActivity(intent1);
	            handled = true;
	            break;    
	        }
            case R.id.shuffle_mode_on: {
                // The shuffle items set the mode on both service and playlist, like the shuffle
                // button.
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
            case R.id.repeat_mode_off:
                // Repeat items are handled only with a playlist; otherwise they fall through to
                // UiHelper and the superclass.
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.goto_current_track: {
                Intent goIntent;
                // Go-to-current-track needs the service to hold this playlist and a current index
                // other than -1; onPrepareOptionsMenu hides the item otherwise.
                boolean sameAsCurrentPlaylist = playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist == null ? -1 : playlist.getCurrentIndex();
                if (sameAsCurrentPlaylist && index != -1) {
                    goIntent = new Intent(this, Podcast4374_Episode.class);
                    // set the activity to start with the current item management screen
                    goIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    goIntent.putExtra("TRACK_INDEX", index);
                    
                    Podcast4374_PlaylistManager.setCurrentPlaylist(playlist);
                    
                    startActivity(goIntent);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }
        }
        
        // Items not handled above are tried against UiHelper's common items before the superclass.
        if (!handled) {
            if (!UiHelper.handleMenuItem(this, item)) {
                handled = super.onOptionsItemSelected(item);
            } else {
                handled = true;
            }
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        // save the view details for when we come back
        
        super.onPause();
        // The scroll position and playback state are written to preferences on every pause, so
        // setupListAdapter can restore them even if the process ends afterwards.
        saveListPosition();
        
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        // The info dialog shows the title, or a no-title string, and each of artist, album, year,
        // shoutcast and description together with its heading and line only when non-empty; empty
        // ones are set GONE so they take no space.
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                        titleView.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleView.setText(trackInfoTitle);
                    }                
                }
                View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
                View artistHeaderUnderline = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeader != null) artistHeader.setVisibility(View.VISIBLE);
                    if (artistHeaderUnderline != null) artistHeaderUnderline.setVisibility(View.VISIBLE);
                    if (artistView != null) {
                        artistView.setText(trackInfoArtist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeader != null) artistHeader.setVisibility(View.GONE);
                    if (artistHeaderUnderline != null) artistHeaderUnderline.setVisibility(View.GONE);
                    if (artistView != null) artistView.setVisibility(View.GONE);
                }
                
                View albumHeader = trackInfoView.findViewById(R.id.album_heading);
                View albumHeaderUnderline = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeader != null) albumHeader.setVisibility(View.VISIBLE);
                    if (albumHeaderUnderline != null) albumHeaderUnderline.setVisibility(View.VISIBLE);
                    if (albumView != null) {                        
                        albumView.setText(trackInfoAlbum);
                        albumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeader != null) albumHeader.setVisibility(View.GONE);
                    if (albumHeaderUnderline != null) albumHeaderUnderline.setVisibility(View.GONE);
                    if (albumView != null) albumView.setVisibility(View.GONE);
                }
                
                View yearHeader = trackInfoView.findViewById(R.id.year_heading);
                View yearHeaderUnderline = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeader != null) yearHeader.setVisibility(View.VISIBLE);
                    if (yearHeaderUnderline != null) yearHeaderUnderline.setVisibility(View.VISIBLE);
                    if (yearView != null) {                        
                        yearView.setText(trackInfoYear);
                        yearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeader != null) yearHeader.setVisibility(View.GONE);
                    if (yearHeaderUnderline != null) yearHeaderUnderline.setVisibility(View.GONE);
                    if (yearView != null) yearView.setVisibility(View.GONE);
                }
                
                View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastUnderline = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeader != null) shoutcastHeader.setVisibility(View.VISIBLE);
                    if (shoutcastUnderline != null) shoutcastUnderline.setVisibility(View.VISIBLE);
                    if (shoutcastView != null) {                        
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeader != null) shoutcastHeader.setVisibility(View.GONE);
                    if (shoutcastUnderline != null) shoutcastUnderline.setVisibility(View.GONE);
                    if (shoutcastView != null) shoutcastView.setVisibility(View.GONE);
                }
                
                View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
                View descriptionHeaderUnderline = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeader != null) descriptionHeader.setVisibility(View.VISIBLE);
                    if (descriptionHeaderUnderline != null) descriptionHeaderUnderline.setVisibility(View.VISIBLE);
                    if (descriptionView != null) {                        
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);
                        
                        ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // The scroll is posted to the scroll view's queue so it runs after
                            // this method returns.
                            sv.post(new TrackInfoScrollRunnable(this, sv));
                        }
                    }
                } else {
                    if (descriptionHeader != null) descriptionHeader.setVisibility(View.GONE);
                    if (descriptionHeaderUnderline != null) descriptionHeaderUnderline.setVisibility(View.GONE);
                    if (descriptionView != null) descriptionView.setVisibility(View.GONE);
                }
            }
        } else if (id == GETTING_TRACK_INFO_DIALOG) {
            // The fetch suits the item: live streams use StreamInfoTask on the URI, assets use
            // MetadataTask on an asset file descriptor, and other items use StreamLoadTask on the
            // URI. Each task is kept in trackInfoTask so it can be cancelled.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    trackInfoItem = item;
                    StreamInfoCallback callback = new StreamInfoCallback(this, item);
                    StreamInfoTask task = new StreamInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    TrackInfoCallback2 callback = new TrackInfoCallback2(this, item);
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        trackInfoTask = task;
                        try {
                        	String assetName = item.getUri();
                        	String folderName = playlist.getFolder();
                        	
                        	// Assets in a playlist folder are opened by folder and name; folder
                        	// "ep" and URI "a.mp3" give "ep/a.mp3".
                        	if (folderName != null && !"".equals(folderName)) {
                        		assetName = folderName + "/" + assetName;
                        	}
                            // openFd throws an IOException when the asset is missing or cannot be
                            // opened as a file descriptor.
                            task.execute(getAssets().openFd(assetName));
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            // dismiss the dialog now that the task has failed to run
                            if (mainHandler != null) {
                                mainHandler.post(new NoItemRunnable(this));
                            }
                        }
                    } else {
                        StreamLoadTask task = new StreamLoadTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else if (mainHandler != null) {
                // With no item to fetch, NoItemRunnable is posted instead of starting a task.
                mainHandler.post(new NoItemRunnable(this));
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item is visible under the same conditions onOptionsItemSelected checks before
        // opening the current track.
        MenuItem gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentTrackItem != null) {
            boolean sameAsCurrentPlaylist = playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
            int index = playlist == null ? -1 : playlist.getCurrentIndex();
            gotoCurrentTrackItem.setVisible(sameAsCurrentPlaylist && index != -1);
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back with an expandable playlist re-reads the manager's status: EXPANDED triggers
        // a new expansion, SAVED a load with the one-day age limit, and any other status nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Podcast4374_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {                
                loadPlaylist(PLAYLIST_MAX_AGE);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        
        // Kept until onResume applies it to the list.
        savedListState = state.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // update the list
        if (savedListState != null) {
            // Applied here, then cleared so later resumes keep the user's own scrolling.
            getListView().onRestoreInstanceState(savedListState);
            
            savedListState = null;
        }
        
        ActivityHooks.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // The retained object itself comes from the superclass.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list's scroll state goes into the bundle that onRestoreInstanceState reads back.
		savedListState = getListView().onSaveInstanceState();
		
		outState.putParcelable("listState", savedListState);

		// Saving the item lets onPrepareDialog restart the fetch in a recreated activity.
		if (trackInfoItem != null) {
		    outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while the dialog shows; otherwise it
		// is not written and restores as 0.
		if (showingTrackInfo && trackInfoView != null) {
		    View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// These keys are the ones onCreate reads back.
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
    
    @Override
    protected void onStart() {
        super.onStart();
        
        ActivityHooks.onStart(this);
        
        UiHelper.updateActionBar(getSupportActionBar(), themeIndex);
        
        // get the play mode
        playbackMode = PodcastPreferences.getDefaultPlayMode(this);
        
        // Binds the playback service unless it is bound or a bind is pending.
        startAudioService();
        
        // The cache service is bound once per start; BIND_AUTO_CREATE creates it if it isn't
        // running.
        if (!cacheServiceBound && !cacheBindRequested) {
            cacheBindRequested = true;
            Intent cacheIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(cacheIntent, cacheConnection, BIND_AUTO_CREATE);
        }
        
        // Each receiver is created and registered only while its field is null, and onStop
        // unregisters it and sets the field back to null, so there is one registration per start.
        if (cacheReceiver == null) {
            
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            cacheReceiver = new Podcast4374$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }
        
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioServiceReceiver = new Podcast4374$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
            
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            ringtoneReceiver = new Podcast4374$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.Podcast4374.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev236075.app249955.Podcast4374.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev236075.app249955.Podcast4374.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev236075.app249955.Podcast4374.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev236075.app249955.Podcast4374.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            playlistReceiver = new Podcast4374$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
    }
        
    @Override    
    protected void onStop() {
        super.onStop();
        
        // save the playlist if we should

        if (playlistExpandable && !Podcast4374_PlaylistManager.isSavingOrExpanding(this)) {
            // Only expandable playlists are saved here, and not while the manager is already
            // saving or expanding.
            savePlaylist();
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        if (playbackBound) {
            unbindService(playbackConnection);
            playbackBound = false;
            playbackBindRequested = false;
        }
        // Detaches the cache service from the adapter before it is unbound below.
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore((CacheStore)null);
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheBindRequested = false;
        }
        
        if (cacheReceiver != null) {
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
        
        // View references are dropped; setStatusText looks the title view up again when needed.
        trackTitleView = null;
        seekBar = null;
        // Stops the spinner and resets refreshInProgress, so a spinner still wanted must be
        // requested again.
        hideRefreshProgress();
        
        ActivityHooks.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        final AudioService audioServ = audioService;
        
    }
    
    // ---- Member Functions ----
    
    static String formatTime(int position) {
        // position is in milliseconds.
        return TimeFormatter.formatMillis(position);
    }
    
    /**
     * Fixed switches for this screen: the seek bar, now-playing text and list-position restore
     * return false, shouldAutoPlay true, and the default repeat mode is OFF.
     */
    static boolean isSeekBarEnabled() {
        return false;
    }
    
    static boolean isNowPlayingTextEnabled() {
        return false;
    }
    
    static boolean isListPositionRestored() {
        return false;
    }
    
    static boolean shouldAutoPlay() {
        return true;
    }
    
    /**
     * Used when a loaded playlist is installed and as the fallback for the saved REPEAT_MODE.
     */
    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }
    
    boolean hasCachedFile(String uri) {
        // True only with a bound cache service, a non-empty URI and an existing file at the path
        // the service reports for it.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
    }

    void setupListAdapter(ListView lv) {
        if (lv != null) {
            // The first call creates the PlaylistAdapter with the current playlist and cache
            // service, either of which may be null; later calls swap in the playlist and attach
            // the cache service if it is bound.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, cacheService, R.layout.podcast_list_row_podcast4374));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (cacheService != null) {
                        adapter.setCacheStore(cacheService);
                    }
                }
            }
            
            // Restores the scroll saved by saveListPosition; with nothing saved, the first row
            // sits at the top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int firstItem = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                
                getListView().setSelectionFromTop(firstItem, top);
            }
            
            // A pending sync runs only after both the playlist and the service exist, and is then
            // cleared.
            if (pendingPlaybackSync && playlist != null && audioService != null) {            
                // get the current player state
                boolean sameAsCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Playback restarts from track 0 only when the service is stopped, or when it is
                // paused on a different playlist.
                boolean resume = audioService.isStopped() || (audioService.isPaused() && !sameAsCurrentPlaylist);
                // Example: a service paused on this same playlist gives false and nothing
                // restarts; paused on another playlist, or stopped, gives true and playTrack(0)
                // runs.
                if (resume) {
                    // play the playlist
                    playTrack(0);
                }
                pendingPlaybackSync = false;
            }
        }
    }
    
    /**
     * Passes a newly loaded playlist to the audio service. When the service
     * holds another copy of the same playlist, its current track is carried over;
     * when it holds a different playlist, nothing is changed.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing until both the service and the new playlist exist.
        if (audioService != null && newPlaylist != null) {
            Playlist prevPlaylist = audioService.getPlaylist();
            if (prevPlaylist != null) {
                Playlist.logState();
                // The test is against the playlist field, not the argument. If the service's
                // playlist matches it, the index step is skipped; otherwise a service playlist
                // that isn't the same as the new one makes the method return without touching the
                // service.
                if (!prevPlaylist.matches(playlist)) {
                    if (!prevPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // attempt to keep the current track
                    int currentIndex = prevPlaylist.getCurrentIndex();
                    // The index is kept when it still points at the service's current item;
                    // otherwise that item is looked up in the new playlist, first as an item and
                    // then by URI. Example: a rebuilt item with the same URI at position 3 gives
                    // index 3.
                    if (currentIndex == -1 || !AudioItem.isSameItem(prevPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem curItem = audioService.getCurrentItem();
                        if (curItem != null) { 
                            currentIndex = newPlaylist.indexOf(curItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOf(curItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index
                    // as it is.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The service's repeat ordinal overrides the new playlist's mode whenever the
                // service already had a playlist.
                newPlaylist.setRepeatMode(RepeatMode.values()[audioService.getRepeatMode()]);
            }
            // Also reached when the service had no playlist, so a newly bound service always
            // receives the new one.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    
	/**
	 * Applies the mode to service and playlist, saves it as REPEAT_MODE for the repeat button's
	 * unbound fallback, and shows the message in the shared toast; menu items pass null to skip
	 * the toast. commit writes synchronously.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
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
     * Stores the text for onSaveInstanceState and shows it in the title view, looked up again when
     * it was cleared.
     */
    void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
    
    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }
        
    final void playTrack(int position) {
        if (playlist != null) {
            // The same value indexes the playlist and the adapter; they agree because
            // positionOffset stays 0.
            playlist.setCurrentIndex(position);
        }
        
        // The adapter must exist, which holds for the context menu and setupListAdapter, the two
        // callers.
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setActive(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", position);
            
            // A saved cache position of 0 or more is sent as SEEK_TO so playback starts there;
            // negative values are not sent.
            if (cacheService != null) {
                String uri = item.getUri();
                int seekPos = cacheService.getPosition(uri);
                if (seekPos >= 0) {
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPos);
                }
            }
            
            startService(intent);
            // Clears the cached title view so setStatusText finds the view again.
            trackTitleView = null;
            // Binds with the play intent whenever the service isn't bound yet, and marks the bind
            // as pending.
            if (!playbackBound) {
                playbackBindRequested = true;
                bindService(intent, playbackConnection, BIND_AUTO_CREATE);
            }
        }
    }
    
    /**
     * Maps the three RingtoneManager types to display names for the toasts in setAsRingtone.
     */
    private String getRingtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: "+type);
        }
        return name;
    }
    
    final void expandPlaylist() {        
        Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4374.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast4374_PlaylistManager.class);
        
        // A playlist with this name and settings, built without tracks, is placed in the manager's
        // static slot; the EXPAND intent carries the four resource ids and the JSON file name that
        // loadPlaylist reads, with SAVE_AFTER_EXPANDING set.
        Playlist p = new PlaylistBuilder(this).
            setName(PLAYLIST_NAME).
            setExpandMode(ExpandMode.MANUAL).
            setShuffleMode(getPlayOrder()).
            setRepeatMode(RepeatMode.OFF).
            setDetailActivity("com.mivorio.dev236075.app249955.Podcast4374_Episode").build();
        if (p != null) {
            Podcast4374_PlaylistManager.setCurrentPlaylist(p);
            
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", FILES_RESOURCE);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", TITLES_RESOURCE);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", DESCRIPTIONS_RESOURCE);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID", TYPES_RESOURCE);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4374_playlist.json");
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            
            startService(intent);
            
            // The spinner runs until Podcast4374$PlaylistManagerReceiver gets PLAYLIST_EXPANDED or
            // an ERROR with ERROR_EXPANDING.
            showRefreshProgress();
        } else {
            // If the builder returns null, the existing playlist is shown again.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            setupListAdapter(getListView());
        }
    }
    
    /**
     * Shuffle mode comes from the playlist if there is one, else from the bound service, else
     * SEQUENTIAL.
     */
    final ShuffleMode getPlayOrder() {
        ShuffleMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getShuffleMode();
                } else {
                    mode = ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }
        
    /**
     * Stores the first visible row and its top pixel offset (0 when no row is shown) in activity
     * preferences, plus the playlist's state name and current index. Example: row 5 scrolled 20 px
     * up gives listIndex 5 and listTop -20.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View firstRow = getListView().getChildAt(0);
        int top = firstRow == null ? 0 : firstRow.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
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
     * True when the bound service holds this playlist, whether or not audio is actually playing.
     */
    final boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * While the service is active, the text is listening_to with the service's title (skipped when
     * empty or equal to no_track), followed by the current item's URI. Otherwise describeItem of
     * the playlist's current item is used, and with neither, listening_to with the activity title.
     */
    private Intent buildShareIntent() {
        String message = "";
        Intent intent;
        if (audioService != null && audioService.isActive()) {
            String nowPlaying = audioService.getCurrentTitle();
            
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, nowPlaying);
                message = nowPlaying;
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                String itemTitle = item.getUri();
                if (message.length() > 0) {
                    message += " ";
                }
                message += itemTitle;
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = describeItem(playlist.getCurrentItem());
        }
	    
        if (message.length() == 0) {
            message = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeIndex));
        }
        
    	intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	    
    	intent.putExtra(Intent.EXTRA_TEXT, message);
    	return intent;
    }
    
    /**
     * With the menu item present, the spinner shows now and the pending flag clears; otherwise the
     * request is recorded for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            // We will show it when we can.
            refreshInProgress = true;            
        }
    }
    
    /**
     * Clears the pending flag even when the menu item doesn't exist yet.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }
    
    /**
     * The playlist travels through the manager's static slot, which is set before startService so
     * the request sees this playlist.
     */
    final void savePlaylist() {
        Intent intent;
        // Now we have to save the playlist
        intent = new Intent("com.mivorio.dev236075.app249955.Podcast4374.PlaylistManager.action.SAVE", null, this, Podcast4374_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4374_playlist.json");
        Podcast4374_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    /**
     * Each call replaces cacheLoadTask; onStop and onAudioCacheDisconnected cancel whichever task
     * is current.
     */
    void startCacheCleanup() {
        cacheLoadTask = new CacheCleanupTask(this);
        if (cacheLoadTask != null) {
            cacheLoadTask.execute();
        }
    }
    
    /**
     * The flag pair prevents a second bind before onAudioServiceConnected runs; binding with
     * BIND_AUTO_CREATE creates the service without a startService call.
     */
    final void startAudioService() {
        if (!playbackBound && !playbackBindRequested) {
            playbackBindRequested = true;
            Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, this, AudioService.class);
            audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
            bindService(audioIntent, playbackConnection, BIND_AUTO_CREATE);
        }        
    }

    /**
     * Stores the service and clears the pending flag, hands it the playlist through
     * syncServicePlaylist, runs a pending playback sync through setupListAdapter, and rebuilds the
     * options menu so go-to-current-track is checked again.
     */
    public void onAudioServiceConnected(AudioService service) {
        audioService = service;
        playbackBound = true;
        playbackBindRequested = false;
        syncServicePlaylist(playlist);
        if (pendingPlaybackSync) {
            setupListAdapter(getListView());
        }
        invalidateOptionsMenu();
    }

    /**
     * Only the flags reset, so startAudioService can bind again.
     */
    public void onAudioServiceDisconnected() {
        playbackBound = false;
        playbackBindRequested = false;
    }

    /**
     * Selects this screen's cache file, whose LOADED broadcast
     * Podcast4374$AudioCacheServiceReceiver matches by name; then refreshes a service playing this
     * playlist, gives the adapter the cache and starts cleanup.
     */
    public void onAudioCacheConnected(AudioCacheService service) {
        cacheService = service;
        cacheServiceBound = true;
        cacheBindRequested = false;
        cacheService.switchCache("Podcast4374_cache.dat");
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
            audioService.refresh();
        }
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(cacheService);
        }
        startCacheCleanup();
    }

    /**
     * Resets the bind flags, cancels cleanup and detaches the cache from the adapter.
     */
    public void onAudioCacheDisconnected() {
        cacheServiceBound = false;
        cacheBindRequested = false;
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore((CacheStore)null);
        }
    }

    /**
     * Swaps the progress dialog for the info dialog; removeDialog makes the next fetch build a new
     * progress dialog, and the scroll offset resets for the new text.
     */
    public void showTrackInfo(String title, String artist, String album, String year, String shoutcast, String description) {
        removeDialog(GETTING_TRACK_INFO_DIALOG);
        trackInfoTask = null;
        trackInfoItem = null;
        trackInfoTitle = title;
        trackInfoArtist = artist;
        trackInfoAlbum = album;
        trackInfoYear = year;
        trackInfoShoutcast = shoutcast;
        trackInfoDescription = description;
        trackInfoScrollY = 0;
        showingTrackInfo = true;
        showDialog(TRACK_INFO_DIALOG);
    }

    /**
     * Cancels and forgets any fetch task and removes the progress dialog.
     */
    public void cancelTrackInfo() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        removeDialog(GETTING_TRACK_INFO_DIALOG);
    }

    public int getTrackInfoScrollY() {
        return trackInfoScrollY;
    }

    public void setShowingTrackInfo(boolean showing) {
        showingTrackInfo = showing;
    }
}
