/*
 * Runs a podcast episode list screen. It builds or loads a playlist and shows it through a
 * PlaylistAdapter. Playback is controlled with intents sent to a bound AudioService, while a bound
 * AudioCacheService handles downloads, cached files and resume positions. onStart binds both
 * services and registers four broadcast receivers, which call back into this activity's
 * package-visible fields and methods; onStop saves the playlist and undoes the bindings and
 * registrations. Loading, expanding and saving go through the Podcast4372_PlaylistManager service,
 * whose static current playlist carries playlists between this screen, the receivers and the
 * episode screen.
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

public class Podcast4372 extends SherlockListActivity implements View.OnClickListener, CachedPlaylistScreen {
    /**
     * Static, so it is shared by every instance; when false the context menu offers no download
     * items.
     */
    private static boolean cacheEnabled = true;

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int AUDIO_DIALOG_ABOUT = 0;
    private static final int AUDIO_DIALOG_TRACKINFO = 2;
    private static final int AUDIO_DIALOG_GETINFO = 3;

    /**
     * Context menu group ids. onCreateContextMenu tags each item with a group and uses the row
     * position as the item id, and onContextItemSelected picks the action by group.
     */
    private static final int CONTEXT_GROUP_RINGTONE = 1;
    private static final int CONTEXT_GROUP_NOTIFICATION = 2;
    private static final int CONTEXT_GROUP_ALARM = 3;
    private static final int CONTEXT_GROUP_SHARE = 4;
    private static final int CONTEXT_GROUP_TRACKINFO = 6;
    private static final int CONTEXT_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_GROUP_DOWNLOAD = 12;
    private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_GROUP_STREAM = 14;
    private static final int CONTEXT_GROUP_PLAY = 15;
    private static final int CONTEXT_GROUP_PAUSE = 16;
    private static final int CONTEXT_GROUP_STOP = 17;
    private static final int CONTEXT_GROUP_REWIND = 18;
    private static final int CONTEXT_GROUP_DELETE = 19;

    /**
     * -1 means no theme has been chosen yet; onCreate then replaces it with the stored theme
     * index.
     */
    int themeId = -1;
    /**
     * Overwritten from the preferences on every onStart.
     */
    private PlayMode playerType = PlayMode.STREAM;

    private static ThemeHelper actionBarStyler = new ThemeHelper();

    private boolean shareEnabled = true;    // Should we enable sharing
    private boolean shareMenuEnabled;       // Should we provide a sharing option on the menu
    private boolean needsRefreshAction;     // Should we provide a refresh option on the menu
    private boolean playlistExpandable;     // Whether we are able to expand the playlist

    /**
     * List scroll state read from the saved bundle and applied once, in onResume.
     */
    private Parcelable listState;
    /**
     * When set, setupListAdapter starts track 0 once a playlist and a service exist, and then
     * clears the flag.
     */
    boolean needsListRefresh;
    private MenuItem refreshMenuItem;
    /**
     * Deferred spinner request, set when progress is asked for before the refresh menu item
     * exists; onCreateOptionsMenu shows the spinner when this is set.
     */
    private boolean refreshInProgress;

    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int rotation = -1;
    /**
     * Each ringtone-type menu action is carried out only when its flag is true.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;

    /*
     * Receiver to handle statuses coming back from the audio service.
     */
    private Podcast4372$AudioServiceReceiver audioServiceReceiver;
 
    /*
     * Receiver to handle broadcasts from the audio cache service.
     */
    private Podcast4372$AudioCacheServiceReceiver cacheServiceReceiver;
/**
 * Bound cache service. While it is null, download and delete actions fall back to starting the
 * service with an intent, and the context menu offers only sharing.
 */
AudioCacheService audioCacheService;
    /**
     * cacheServiceBound marks a live binding and cacheServiceBinding a bind already requested.
     * onStart binds only when both are false, and onStop clears both after unbinding.
     */
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;
	
    /*
     * Receiver for set ringtone broadcasts
     */
    private Podcast4372$SetRingtoneReceiver ringtoneReceiver;
    
    /*
     * Receiver for playlist manager broadcasts
     */
    private Podcast4372$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Playlist shown by the list. The playlist manager receiver replaces it, and it is handed to
     * the audio service before playback commands.
     */
    Playlist playlist;
    /**
     * Latest cache sync task; onStop cancels it and clears the reference.
     */
    CacheSyncTask cacheLoadTask;
    CacheStore cacheStore;
    
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configChanging = false;

    /**
     * Last status text, kept so onSaveInstanceState can write it to the bundle and onCreate can
     * put it back.
     */
    private String statusText;

    private ImageView albumArtView;
    /**
     * Looked up lazily. playTrack and onStop clear it so the next use finds the view again.
     */
    private TextView trackTitleView;
    SeekBar seekBar;
    TextView timeCurrentView;

    /*
     * The offset that is added to a list item position to find its actual track index.
     */
    private int groupOffset;
    
    /**
     * One toast reused by setRepeatMode, so repeated taps replace its text instead of queuing new
     * toasts.
     */
    private Toast toast = null;
    
AudioService audioService;
    /**
     * serviceBound marks a live audio service binding and serviceBinding a bind already requested;
     * both guards keep playTrack and startAudioService from binding a second time.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    /*
     * Task and dialog for retrieving track info
     */
    Cancelable trackInfoLoader;
    private View trackInfoView;
    /**
     * Item whose info is being fetched. It is saved across recreation, and onCreate reads its
     * presence as a fetch in progress.
     */
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, saved in onSaveInstanceState and read back in onCreate.
     */
    int trackInfoScrollY;
    boolean showingTrackInfo;

    boolean playbackFlag = false;

    /**
     * Posts follow-up dialog tasks from onPrepareDialog onto the UI thread.
     */
    private final Handler handler = new Handler();

    private ServiceConnection audioServiceConnection = new PodcastPlayerConnection(this);
private ServiceConnection cacheServiceConnection = new PodcastCacheConnection(this);

    private RepeatingTask resultHolder = new RepeatingTask(new PodcastToggleVisibilityTask(this));

    Runnable initRunnable = new PodcastProgressUpdater(this);

    /**
     * Builds the share text for an item: the title, then album, artist and formatted date in
     * parentheses (each only when non-empty, joined by commas), then a space and the URI. For the
     * title Ep1, artist Bob, no album or date and the URI ep1.mp3, the inner text is "Ep1 (Bob)
     * ep1.mp3". Without a title only the URI is used, and a null item gives empty inner text. The
     * result is always wrapped in the listening_to string.
     */
    private String buildTitleText(AudioItem item) {
        String titleText = "";

        if (item != null) {
            String trackTitle = item.getTitle();

            if ((trackTitle != null) && (trackTitle.length() > 0)) {
                titleText = trackTitle;

                /*
                 * If the track has metadata extras, include the album, artist and year
                 */
                String trackAlbum = item.getAlbum();
                String trackArtist = item.getArtist();
                // The date string is parsed by DateParser and formatted as an abbreviated date,
                // the same way in all three branches below.
                String trackYear = item.getDate();
    
                boolean hasAlbum = (trackAlbum != null) && (trackAlbum.length() > 0);
                boolean hasArtist = (trackArtist != null) && (trackArtist.length() > 0);
                boolean hasYear = (trackYear != null) && (trackYear.length() > 0);
    
                if (hasAlbum || hasArtist || hasYear) {
                    titleText = titleText + " (";
                    
                    if (hasAlbum) {
                        titleText = titleText + trackAlbum;
                        if (hasArtist) {
                            titleText = titleText + ", " + trackArtist;
                        }
                        if (hasYear) {
                            titleText = titleText + ", " + DateUtils.formatDateTime(this, DateParser.parse(trackYear).getTime(), 
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        titleText = titleText + trackArtist;
                        if (hasYear) {
                            titleText = titleText + ", " + DateUtils.formatDateTime(this, DateParser.parse(trackYear).getTime(), 
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        titleText = titleText + DateUtils.formatDateTime(this, DateParser.parse(trackYear).getTime(), 
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    
                    titleText = titleText + ")";
                }
    
                // titleText holds at least the non-empty title here, so the URI is always preceded
                // by a space.
                if (titleText.length() > 0) {
                    titleText = titleText + " ";
                }
                titleText = titleText + item.getUri();
            }
            else {
                String filename = item.getUri();
                if ((filename != null) && (filename.length() > 0)) {
                    titleText = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, titleText);
    }

    /*
     * Fetch a file from the main list and set it as the device ringtone
     */
    private void setRingtone(int index, int ringtoneType) {
        /*
         * Check that there is external storage
         */
        String status = Environment.getExternalStorageState(); 
        // The ringtone work needs mounted external storage. Otherwise the toast names the
        // requested type through getRingtoneTypeName.
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            if (this.playlist != null) {
                /*
                 * Fetch our copy of the track we want to set as the ringtone
                 */
                AudioItem item = null;                
                // An out-of-range index leaves item null, which ends in the could-not-get-item
                // toast.
                if (this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                }
                
                if (item != null) {
                    // Live streams are refused before any service call or phone check.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else {
                        /*
                         * Check whether the device is a phone
                         */
                        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                        boolean isPhone = true;
                        // A missing telephony service counts as a phone; only an explicit
                        // PHONE_TYPE_NONE marks the device as phone-less, which blocks only
                        // TYPE_RINGTONE.
                        if ((tm != null) && (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
                            isPhone = false;
                        }
    
                        /*
                         * A ringtone can only be set on a phone
                         */
                        if (isPhone || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
                            /*
                             * Set the ringtone in the background via the service
                             */
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            // The item, its playlist folder and the ringtone type all travel as
                            // extras, so the service receives everything it is given in this one
                            // intent.
                            intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                            intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                        else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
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
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /*
     * Load the playlist, subject to a maximum age
     */
    private void loadPlaylist(long maxAge) {
        // Asks the manager to load the JSON playlist, with maxAge in the MAX_AGE_MILLISECS extra.
        // onCreate passes one day or 0, and onRestart passes one day. The receiver reacts to the
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
        Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4372.PlaylistManager.action.LOAD", null, this, Podcast4372_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4372_playlist.json");
        intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /*
     * Set up the list adapter that attaches to the playlist. Note that the list adapter
     * may already exist, in which case it is given the current playlist.
     */
    void setupListAdapter(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                // The first call creates the adapter over the current playlist and cache service,
                // either of which may still be null here.
                setListAdapter(new PlaylistAdapter(this, this.playlist, audioCacheService, R.layout.podcast_list_row_podcast4372));
            }
            else {
                // Later calls reuse the adapter; a null cache service leaves the adapter's
                // existing cache store in place.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                    if (audioCacheService != null) {
                        adapter.setCacheStore(audioCacheService);
                    }
                }
            }
    
            /*
             * Return the list to its stored position
             */
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                // Values written by saveListPosition; with nothing stored, the list goes to row 0
                // at offset 0.
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            /*
             * If we were waiting for the list to load, play the first track
             */
            if (needsListRefresh && (this.playlist != null) && (audioService != null)) {
                // Track 0 starts when the service is stopped, or when it is paused on another
                // playlist; a pause on this playlist is left alone so it can resume.
                boolean playlistIsCurrent = this.playlist.matches(audioService.getPlaylist());
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !playlistIsCurrent)) {
                    this.playTrack(0);
                }

                // Cleared only inside this guard, so a missing playlist or service keeps the
                // request for a later call.
                needsListRefresh = false;
            }
        }
    }

    /*
     * Set the repeat mode on the service and the playlist, and save it to our settings.
     */
	private void setRepeatMode(RepeatMode mode, String toastText) {		
        // Both the service and the playlist get the mode, so the running session and a later
        // hand-over agree.
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

		// The repeat indicator in onClick reads this preferences file and key to pick the next
		// mode, so the two must stay in step.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", Context.MODE_PRIVATE);		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());				
				editor.commit();
			}
			
		}

		// Menu actions pass null to change the mode without a toast.
		if ((toastText != null) && (toastText.length() > 0)) {
			if ((toastText != null) && (toastText.length() > 0)) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(toastText);
					toast.show();
				}				
			}
		}
	}

    /*
     * Set the status text shown in the track title area.
     */
    void setStatusText(String status) {
        // Stored even when the view cannot be found, so the text still reaches
        // onSaveInstanceState.
        statusText = status;        

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(status);
        }
    }

    /*
     * Whether the cache holds a downloaded file for the given URI
     */
    public boolean hasCachedFile(String uri) {
        // False without a bound cache service or for a null or empty URI. Otherwise it checks that
        // a file exists at the cache's path for that URI.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getPath(uri)).exists();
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

    /**
     * Same lazy lookup of the elapsed-time label that the audio receiver uses.
     */
    void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Replaces any earlier task reference; onStop cancels only the latest one.
     */
    void startCacheRefresh() {
        cacheLoadTask = new CacheSyncTask(this);
        cacheLoadTask.execute();
    }

    /*
     * Play the track at the specified position:
     * (1) Get the corresponding item;
     * (2) Update the playlist;
     * (3) Start the service to play that track.
     */
    final void playTrack(int position) {    	
        // The current index is set even without a bound service, so a later play button press
        // starts from this track.
        if (this.playlist != null) {
        	/*
        	 * Update the playlist's current track
        	 */
        	this.playlist.setCurrentIndex(position);
        }        
        
        // The adapter is read by list position, and the same value is used as the playlist index
        // and TRACK_INDEX, so both must count from the same origin.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        // Needs a non-null item and a bound service. The playlist is handed over before the play
        // intent so TRACK_INDEX refers to this list.
        if ((item != null) && (this.audioService != null)) {
        	/*
        	 * Hand the playlist to the audio service
        	 */
        	this.audioService.setPlaylist(this.playlist);
        	this.audioService.refresh();
            this.audioService.setActive(true);

        	Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        	intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", position);

            /*
             * Resume from the position stored in the cache
             */                        
            if (audioCacheService != null) {
                // A stored position of 0 or more is sent as SEEK_TO; negative values are not sent.
                int seekTo = audioCacheService.getPosition(item.getUri());
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekTo);
                }
            }
        	
        	startService(intent);
        	
            /*
             * Force the track title view to be looked up again
             */
            trackTitleView = null;

        	// The play intent doubles as the bind intent; serviceBinding marks the request so
        	// startAudioService does not bind again.
        	if (!this.serviceBound) {
        		this.serviceBinding = true;
                bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);                            		
        	}
        }        
    }

    /*
     * Hand a newly loaded playlist to the audio service, keeping the service's current track.
     */
    void syncPlaylist(Playlist newPlaylist) {
        // Hands newPlaylist to the service while keeping the service's place. If the service's
        // playlist matches neither the screen's playlist nor the new one, nothing is handed over.
        // If it matches the new one but not the screen's, the current index is carried across.
        // Whenever the service has a playlist, its playback state is copied into the new one.
        if ((this.audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.logState();
                if (!servicePlaylist.matches(this.playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // If the service playlist's index 3 still holds the item being played, index 3
                    // is reused. Otherwise the item is looked up in the new list, first by item
                    // and then by URI, and a match at 5 makes 5 the index.
                    if ((trackIndex == -1) || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOf(currentItem.getUri());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or past the end leaves the new playlist's own current index.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                newPlaylist.setState(this.audioService.getPlaybackState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, so callers pass only those three.
     */
    private String getRingtoneTypeName(int type) {
        String ringtoneName = null;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: ringtoneName = getString(R.string.ringtone); break;
            case RingtoneManager.TYPE_NOTIFICATION: ringtoneName = getString(R.string.notification_sound); break; 
            case RingtoneManager.TYPE_ALARM: ringtoneName = getString(R.string.alarm_sound); break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return ringtoneName;
    }

    /*
     * Ask the playlist manager to expand the playlist from the track resources and save it.
     */
    final void expandPlaylist() {
        // Builds an empty named playlist with manual expansion, the current shuffle mode and
        // repeat OFF, and publishes it through the manager's static slot. It then asks the manager
        // to fill it from the four track resource arrays and save it to the JSON file. The
        // PLAYLIST_EXPANDED broadcast, or an ERROR with ERROR_EXPANDING, later hides the spinner
        // shown here.
        Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4372.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast4372_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist playlist = builder.setName("Podcast4372/podcast_playlist_249955_236075_4372")
            .setExpandMode(ExpandMode.MANUAL)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(RepeatMode.OFF)
            .setDetailActivity("com.mivorio.dev236075.app249955.Podcast4372_Episode")
            .build();

        if (playlist != null) {
            Podcast4372_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4372_track_files);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4372_track_titles);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4372_track_descriptions);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4372_track_types);
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4372_playlist.json");
            intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shown after the request is sent; if the menu is not inflated yet, the spinner is
            // deferred.
            showRefreshProgress();
        }
        else {
            // When no playlist could be built, the list is still set up with whatever playlist the
            // activity holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            setupListAdapter(getListView());
        }
    }
    
    /*
     * Get the shuffle mode.
     */
    final ShuffleMode getShuffleMode() {
        // Priority is the screen's playlist, then the service, then SEQUENTIAL when neither
        // exists.
        ShuffleMode mode = null;

        if (mode == null) {
	        if (this.playlist != null) {
	            mode = this.playlist.getShuffleMode();
	        }
	        else if (this.audioService != null) {
	            mode = this.audioService.getShuffleMode();
	        }
	        else {
	            mode = ShuffleMode.SEQUENTIAL;
	        }
        }

        return mode;
    }
    
    /*
     * Save the list position (index and view offset) and the playback state
     */
    private void saveListPosition() {
        // Stores the first visible row and its top offset. With row 5 scrolled 20 pixels up,
        // listIndex is 5 and listTop is -20, which setSelectionFromTop restores exactly.
        int listIndex = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        // An empty list has no child view, so the offset defaults to 0.
        int listTop = (v == null) ? 0 : v.getTop();          
        
        /*
         * Store the current list and playlist states so we can restore them
         */
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                
                if (this.playlist != null) {
                    // The player state and current track go into the same per-activity preferences
                    // as the list position.
                    editor.putString("playerState", this.playlist.getState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                
                editor.commit();
            }
        }        
    }
    
    /*
     * Returns true if we have a playlist AND it is the playlist of the audio service.
     */
    final boolean isCurrentPlaylistPlaying() {
        return ((this.audioService != null) && (this.playlist != null) && this.playlist.matches(this.audioService.getPlaylist()));
    }
    
    /*
     * Build a share intent (either to fire immediately, or to use in the share provider) 
     */
    private Intent buildShareIntent() {
        String titleText = "";
        // While the service is active, the text comes from its now-playing text, skipped when it
        // equals the no_track string, followed by the current item's URI.
        if ((this.audioService != null) && this.audioService.isActive()) {
            String playState = this.audioService.getNowPlayingText();
            if ((playState != null) && (playState.length() > 0) && !(playState.equals(getString(R.string.no_track)))) {
                titleText = getString(R.string.listening_to, playState);
            }

            /*
             * Append the current item's name
             */
            AudioItem item = this.audioService.getCurrentItem();
            if (item != null) {
                if (titleText.length() > 0) {
                    titleText = titleText + " ";
                }
                titleText = titleText + item.getUri();
            }
        }
        else  if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)){
            // Otherwise the playlist's current item is described, but only when the playlist has
            // one.
            titleText = buildTitleText(this.playlist.getCurrentItem());
        }
        if (titleText.length() == 0) {
            // Fallback when nothing produced text: the listening_to string around the activity
            // title for this theme.
            titleText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
        }
                        
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, titleText);

        return intent;
    }

    /*
     * Display a refresh progress circle. If we have the action menu, just show it. If not,
     * set the need flag so it will be shown when the action menu is inflated.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            // The spinner is showing now, so no deferred request remains.
            refreshInProgress = false;            
        }      
        else {
            refreshInProgress = true;
        }
    }
    
    /**
     * The deferred flag is cleared in both cases, so a pending spinner is not shown after the work
     * has finished.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
            refreshInProgress = false;
        }
        else {
            refreshInProgress = false;
        }
    }
    
    /*
     * Save an expanded playlist. 
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4372.PlaylistManager.action.SAVE", null, this, Podcast4372_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4372_playlist.json");
        // The manager saves its static current playlist, so this screen's playlist is put there
        // before the service is started.
        Podcast4372_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }
    
    /*
     * Bind to the audio service, unless it is already bound or being bound.
     */
    final void startAudioService() {
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // Binds with START rather than PLAY; BIND_AUTO_CREATE creates the service if needed
            // without naming a track.
            Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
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

	@Override
	public void onClick(View v) {
		if (v != null) {           
	        // Buttons are told apart by view id; ids with no branch do nothing.
	        int id = v.getId();
	        if (id == R.id.play) {
	            if (this.audioService != null) {
	                /*
	                 * Ensure that the current playlist is loaded
	                 */
	                this.audioService.setPlaylist(this.playlist);
	                this.audioService.refresh();
	
	                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
	                // Play resumes the playlist's current index, or index 0 when there is no
	                // playlist.
	                intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
	                intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
	
	                startService(intent);
	            }
	        } else if (id == R.id.pause) {
	            if (this.audioService != null) {
	                Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
	
	                startService(intent);	                
	            }
	        } else if (id == R.id.stop) {
	            if (this.audioService != null) {
	                Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
	
	                startService(intent);	                
	            }
	        } else if (id == R.id.prev) {
	            // When this playlist is on the service, the service moves between tracks.
	            // Otherwise only the playlist's cursor moves, and the list redraws to mark the new
	            // current row.
	            if (this.isCurrentPlaylistPlaying()) {
	            	Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
	
	            	startService(intent);	                
	            }
	            else {
	                if (this.playlist != null) {
	                    this.playlist.previous();	 
	                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
	                    if (adapter != null) {
	                        adapter.notifyDataSetChanged();
	                    }
	                } else {
	                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	                }
	            }	            
	        } else if (id == R.id.next) {
	            if (this.isCurrentPlaylistPlaying()) {
	        		Intent intent = new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass());
	
	        		startService(intent);	                		        		        		
	            }
	            else {
	                if (this.playlist != null) {
	                    this.playlist.next(AdvanceReason.MANUAL);
	                    
	                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
	                    if (adapter != null) {
	                        adapter.notifyDataSetChanged();
	                    }
	                } else {
	                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	                }	                
	            }
	        } else if (id == R.id.indicator_shuffle_box) {
	        	// Flips between the two modes based on the current effective mode, and applies the
	        	// result to both the service and the playlist.
	        	ShuffleMode shuffleMode = (this.getShuffleMode() == ShuffleMode.SEQUENTIAL) ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;
	        	String shuffleToastText = (shuffleMode == ShuffleMode.SHUFFLE) ? getString(R.string.audio_shuffle_is_on) : getString(R.string.audio_shuffle_is_off);
	        	Toast.makeText(this, shuffleToastText, Toast.LENGTH_SHORT).show();
	        	if (this.audioService != null) {
	        	    this.audioService.setShuffleMode(shuffleMode);
	        	}
	        	if (this.playlist != null) {
	        	    this.playlist.setShuffleMode(shuffleMode);
	        	}
	        } else if (id == R.id.indicator_repeat_box) {
	        	// Reads the stored mode (OFF when absent) and advances it OFF to ONE_TRACK to
	        	// ALL_TRACKS and back to OFF. A stored name that is not a RepeatMode constant
	        	// makes valueOf throw.
	        	RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
	            switch (repeatMode) {
	                case OFF: this.setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)); break;
	                case ONE_TRACK: this.setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)); break;
	                case ALL_TRACKS: this.setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off)); break;
	                default: break;
	            }
	        }
		}
	}

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        /*
         * Convert from list position to actual track index
         */
        int index = item.getItemId();
        // Items from onCreateContextMenu carry the row position as their id; an id of -1 goes to
        // the superclass.
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        // Row 2 with an offset of 0 gives track 2, the same conversion onCreateContextMenu uses.
        index = index + groupOffset;

        switch (item.getGroupId()) {
            // Each ringtone action runs only when its flag is set; otherwise nothing happens, but
            // the item still counts as handled.
            case CONTEXT_GROUP_RINGTONE:
                if (canSetRingtone) {
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }                    
                break;
            case CONTEXT_GROUP_NOTIFICATION:
                if (canSetNotification) {
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }                    
                break;
            case CONTEXT_GROUP_ALARM:
                if (canSetAlarm) {
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case CONTEXT_GROUP_STREAM:
                playTrack(index);
                break;
            case CONTEXT_GROUP_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    // Only downloadable items that are not live streams are fetched. With a bound
                    // cache the call is direct; otherwise the cache service is started with the
                    // URI and AUTOPLAY true, the extra the cache receiver checks before it starts
                    // playback.
                    if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {                        
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, true);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case CONTEXT_GROUP_DOWNLOAD:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            // Same path as download-and-play but with autoplay off, so the cache
                            // receiver does not start playback.
                            audioCacheService.download(audioItem.getUri(), false, false);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }                
                break;
            case CONTEXT_GROUP_CANCEL_DOWNLOAD:
                // Cancelling needs the bound cache service; without it nothing happens.
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }                
                break;
            case CONTEXT_GROUP_PLAY:
                playTrack(index);
                break;
            case CONTEXT_GROUP_PAUSE:
                // Pause and stop act only when this playlist is on the service and the chosen row
                // is its current track.
                if ((this.audioService != null) && ((this.playlist != null) && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index))) {
                    this.audioService.refresh();
                    this.audioService.setActive(true);
                    Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                break;
            case CONTEXT_GROUP_STOP:
                if ((this.audioService != null) && ((this.playlist != null) && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index))) {
                    this.audioService.refresh();
                    this.audioService.setActive(true);
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                break;
            case CONTEXT_GROUP_REWIND:
                if ((this.audioService != null) && (this.playlist != null)) {
                    // The live player is seeked to 0 only for the current track, but with a bound
                    // cache the stored position for that row's URI is reset to 0 either way.
                    boolean playing = this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index); 
                    if (playing) {
                        this.audioService.refresh();
                        this.audioService.setActive(true);
                        this.audioService.seekTo(0);
                    }
                    
                    boolean cacheUpdated = false;
                    if (audioCacheService != null) {
                        audioCacheService.setPosition(this.playlist.getUri(index), 0);
                        cacheUpdated = true;
                    }
                    
                    // The list is redrawn only when the player or the cache changed.
                    if (playing || cacheUpdated) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case CONTEXT_GROUP_DELETE:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null) {
                        // Deletes through the bound cache when there is one; otherwise the cache
                        // service is started with a DELETE intent.
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            case CONTEXT_GROUP_SHARE:
                if (this.shareEnabled) {
                    Intent intent = null;

                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            // Same text builder the share action uses, applied to the chosen row
                            // rather than the playing track.
                            String titleText = buildTitleText(audioItem);
                            if (titleText.length() == 0) {
                                titleText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
                            }
                
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, titleText);                        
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
            case CONTEXT_GROUP_TRACKINFO:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null) {
                        audioItem.getType().isLiveStream();
                        // The item is remembered so that onPrepareDialog for the progress dialog
                        // knows which track to fetch info for.
                        trackInfoItem = audioItem;
                        showDialog(AUDIO_DIALOG_GETINFO);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        
        // Every handled group returns true, even when its guard skipped the action.
        return true;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        // The layout must be set before getListView and findViewById below.
        setContentView(R.layout.audio_list);

	    /*
	     * Determine the theme
	     */
	    if (this.themeId == -1) {
        	// Only the -1 value triggers the lookup, so a theme already set is kept.
        	this.themeId = UiHelper.getThemeIndex(this);
	    }
	    
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, actionBarStyler.lookup(this, "gallery"));            
            UiHelper.applyTheme(this, actionBar, this.themeId);
        }
        
        ListView lv = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        
        View frosted = findViewById(R.id.background_frosting);
    	if (frosted != null) {
    		frosted.setBackgroundColor(0x7f333333);
    	}

    	/*
    	 * Check if we are being restored (e.g. after changing device orientation or because
    	 * we were killed by the system)
    	 */
    	boolean creatingInProgress = false;
	    // A non-null bundle means the screen is being recreated, so the fields and flags written
	    // by onSaveInstanceState are read back.
	    if (savedInstanceState != null) {
	        showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	        trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
	        // A saved GettingTrackInfo item means an info fetch was underway.
	        creatingInProgress = (trackInfoItem != null);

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
	        
	        refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	        needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	    }

	    /*
	     * Start loading the playlist, unless it is already being loaded
	     */
	    needsListRefresh = false;        
	    
	    // When the manager is already loading, this screen waits for its broadcast instead of
	    // starting a second load.
	    if (!Podcast4372_PlaylistManager.isLoading(this)) {
	        /*
	         * If the track list is expandable, try to load it.
	         */
	        playlistExpandable = Playlist.isExpandable(this, 
	                R.array.Podcast4372_track_types, 
	                R.array.Podcast4372_track_files);
	        
	        if (playlistExpandable) {
                needsRefreshAction = true;
                
	            // A fresh screen passes one day, 24 × 60 × 60 × 1000 = 86,400,000 ms, as the
	            // maximum age; while track info is being restored it passes 0.
	            loadPlaylist((showingTrackInfo || creatingInProgress) ? 0L : (24 * 60 * 60 * 1000));
	        }
	        else {
                /*
                 * Create a fixed playlist from the track list
                 */
                PlaylistBuilder builder = new PlaylistBuilder(this);
                // A non-expandable track list is built here from the four resource arrays, so the
                // list is set up at once without a manager round trip.
                this.playlist = builder.setName("Podcast4372/podcast_playlist_249955_236075_4372")
                    .setTracks(Podcast4372.this, 
                            R.array.Podcast4372_track_files, 
                            R.array.Podcast4372_track_titles,
                            R.array.Podcast4372_track_descriptions,
                            R.array.Podcast4372_track_types)                    
                    .setExpandMode(ExpandMode.MANUAL)
                    .setShuffleMode(getShuffleMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setDetailActivity("com.mivorio.dev236075.app249955.Podcast4372_Episode")
                    .build();
                
		        /*
		         * Set the list up.
		         */                        
                setupListAdapter(lv);                
	        }
	    }
	    else {
	        // On a fresh start the expandable flags are computed here; on recreation the values
	        // restored from the bundle are kept.
	        if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, 
                        R.array.Podcast4372_track_types, 
                        R.array.Podcast4372_track_files);	            
                needsRefreshAction = playlistExpandable;
	        }
	        
            // If an expansion is running, the spinner is requested now and deferred until the menu
            // exists.
            if (Podcast4372_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
	    }

	    // The volume keys then adjust the music stream while this screen is in front.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    ActivityHooks.setupLayout(this, (LinearLayout) findViewById(R.id.contentLayout));

        ActivityUtils.init(this);

        /*
         * Remember the current display rotation
         */
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The rotation is recorded only when a default display is returned.
        if (display != null) {
            this.rotation = display.getRotation();
        }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

        // The menu is registered only on the list view, so menuInfo carries the pressed row's
        // position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        /*
         * Convert from list position to actual track index
         */
        int index = info.position;
        int trackIndex = index + groupOffset;
        // Rows outside the playlist get no header and no items.
        if ((this.playlist != null) && this.playlist.isValidIndex(trackIndex)) {
                     
        	/*
        	 * Set the header title depending on whether we have a track
        	 */
        	AudioItem item = this.playlist.getItem(trackIndex);
        	if (item != null) {
        		menu.setHeaderTitle(item.getTitle());
        	}
        	else {
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
        	
        	// Without a bound cache service, only the share item below can be added.
        	if (audioCacheService != null) {
                // A downloadable, non-local item the cache does not yet hold gets download,
                // cancel, stream, pause, stop and rewind choices. Every other item goes to the
                // play-oriented branch below.
                if ((item != null) && item.isDownloadable() && !item.isLocalFile() && !audioCacheService.isCached(item.getUri())) {
                    if (cacheEnabled) {
                        String cacheName = item.getUri();
                        boolean canDownload = false;
                        if (audioCacheService != null) {
                            CacheState cacheState = audioCacheService.getStatus(cacheName);                
                            // Download is offered unless the cache reports the item as queued,
                            // downloading, downloaded or playing.
                            canDownload = (cacheState != CacheState.QUEUED) && (cacheState != CacheState.DOWNLOADING) 
                                    && (cacheState != CacheState.DOWNLOADED) && (cacheState != CacheState.PLAYING);
                        }
                        
                        if (canDownload) {
                            // Never offer download-and-play for a track that is streaming
                            if (audioCacheService.getStatus(item.getUri()) != CacheState.STREAMING) {
                                menu.add(CONTEXT_GROUP_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(CONTEXT_GROUP_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    
                    String cacheName = item.getUri();
                    boolean isDownloading = ((audioCacheService != null) && (audioCacheService.getStatus(cacheName) == CacheState.DOWNLOADING));
                    if (isDownloading) {
                        menu.add(CONTEXT_GROUP_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    
                    boolean streamTempFile = false;
                    cacheName = item.getUri();             
                    if (audioCacheService != null) {
                        CacheState cacheState = audioCacheService.getStatus(cacheName);
                        // Streaming is offered unless the cache state is streaming, downloading,
                        // downloaded or playing.
                        streamTempFile = (cacheState != CacheState.STREAMING) && (cacheState != CacheState.DOWNLOADING) && 
                                (cacheState != CacheState.DOWNLOADED) && (cacheState != CacheState.PLAYING);                        
                    }
                    if (streamTempFile) {
                        menu.add(CONTEXT_GROUP_STREAM, info.position, 0, R.string.audio_context_menu_stream);                            
                    }
                    
                    // Current means this playlist is on the service and this row is its current
                    // track.
                    boolean isCurrent = ((this.audioService != null) && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex));
                    boolean isPlayingFile = (isCurrent && (this.audioService.isPlaying()));
                    
                    if (isCurrent && isPlayingFile) {
                        menu.add(CONTEXT_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop appears for the current track while it is playing or paused. Rewind
                    // then depends on the live player's position; for other rows it depends on the
                    // position the cache stored for the URI.
                    if (isCurrent && (isPlayingFile || this.audioService.isPaused())) {
                        menu.add(CONTEXT_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
                        if ((this.audioService != null) && (this.audioService.getPosition() > 0)) {
                            menu.add(CONTEXT_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);                                    
                        }
                    }
                    else {
                        if (audioCacheService.getPosition(item.getUri()) > 0) {
                            menu.add(CONTEXT_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);                                    
                        }
                    }                            
                }
                else {
                    boolean isCurrent = ((this.audioService != null) && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(trackIndex));
                    // This branch reads the playlist's own playback state rather than asking the
                    // service.
                    PlaybackState playbackState = this.playlist.getState();

                    boolean isPlayingFile = (isCurrent && (playbackState == PlaybackState.Playing)); 
                    // Play appears unless this row is the current track and is playing, so a
                    // paused current track still offers play.
                    if (!isCurrent || !isPlayingFile) {
                        menu.add(CONTEXT_GROUP_PLAY, info.position, 0, R.string.audio_context_menu_play);                            
                    }
                    if (isCurrent) {
                        // Pause also appears while preparing, and stop appears whenever the state
                        // is not Stopped.
                        if (isPlayingFile || (playbackState == PlaybackState.Preparing)) {
		                    menu.add(CONTEXT_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
		                }
                        if (playbackState != PlaybackState.Stopped) {
    			            menu.add(CONTEXT_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
                        }	                						                			            

    			        if ((this.audioService != null) && (this.audioService.getPosition() > 0)) {
    			            menu.add(CONTEXT_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);                                    
    			        }
                    }
                    else {
                        if (audioCacheService.getPosition(item.getUri()) > 0) {
                            menu.add(CONTEXT_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);                                    
                        }
                    }                            
        
                    // Delete is offered only for items the cache holds.
                    if ((item != null) && audioCacheService.isCached(item.getUri())) {
                        menu.add(CONTEXT_GROUP_DELETE, info.position, 0, R.string.audio_context_menu_delete);                                                    
                    }
                }
            }            

            if (this.shareEnabled) {
                menu.add(CONTEXT_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);	
            }	            
        }
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// The managed-dialog mechanism calls this once per dialog id; content for each showing is
		// filled in onPrepareDialog.
		switch (id) {
		case AUDIO_DIALOG_ABOUT:
			dialog = AboutDialog.createAboutDialog(this);
			break;

		case AUDIO_DIALOG_TRACKINFO:
			// The inflated view is kept in trackInfoView so onPrepareDialog and
			// onSaveInstanceState can reach its fields and scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DismissClickListener(this))
				.setOnCancelListener(new DismissCancelListener(this))
				.create();
			break;
		case AUDIO_DIALOG_GETINFO:
			ProgressDialog d = new ProgressDialog(this);

			dialog = d;

			d.setMessage(getString(R.string.getting_track_info));
			d.setIndeterminate(true);
			// Cancelling the progress dialog is routed to CancelTaskListener2 with this activity.
			d.setOnCancelListener(new CancelTaskListener2(this));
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

		if (this.shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();    
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once, when the menu is created, so it describes
                    // what was playing at that moment.
                    provider.setShareIntent(buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        
		UiHelper.addCommonMenuItems(inflater, menu, true);
        // The refresh item is kept only when a refresh action is needed, and a spinner request
        // deferred before inflation is applied now.
        if (this.needsRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);   
			if (this.refreshInProgress) {
			    showRefreshProgress();
			}
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		
		super.onDestroy();

		// The info loader is cancelled with interruption allowed; the item and service references
		// are then released.
		if (this.trackInfoLoader != null) {
			this.trackInfoLoader.cancel(true);
			this.trackInfoLoader = null;
		}
		this.trackInfoItem = null;
		this.audioService = null;
		
		/*
		 * Clean up views
		 */		
	    if (albumArtView != null) {
            // Drawables are detached from the album art view before the reference is dropped.
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
	}

	@SuppressWarnings("synthetic-access")
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {	    
        /*
         * Calculate the actual track index from the list position
         */
	    int trackToPlay = position + groupOffset;

	    // Position plus offset gives the track, and a negative result opens nothing.
	    if (trackToPlay >= 0) {
	         /*
	         * Launch the episode activity
	         */
	        Intent intent = new Intent(this, Podcast4372_Episode.class);
	        // CLEAR_TOP clears any activities above an episode screen already in the task, instead
	        // of stacking another copy.
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.putExtra("TRACK_INDEX", trackToPlay);

	        /*
	         * Hand the playlist to the manager so the episode activity can use it
	         */
	        Podcast4372_PlaylistManager.setCurrentPlaylist(this.playlist);

	        // The launch goes through ActivityHooks with a runnable rather than calling
	        // startActivity directly.
	        ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
	    }
	    
        super.onListItemClick(l, v, position, id);	    
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);                   
                }
                return true;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                return true;
            case R.id.refresh:
                // The list position is saved first so setupListAdapter can restore it when the
                // expanded playlist arrives.
                saveListPosition();
                this.expandPlaylist();
                return true;
            case R.id.share:
                startActivity(buildShareIntent());                        
                return true;
            case R.id.shuffle_mode_on:
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                if (this.audioService != null) {
                    this.audioService.setShuffleMode(shuffleMode);
                }
                if (this.playlist != null) {
                    this.playlist.setShuffleMode(shuffleMode);
                }
                return true;
            case R.id.shuffle_mode_off:
                shuffleMode = ShuffleMode.SEQUENTIAL;
                if (this.audioService != null) {
                    this.audioService.setShuffleMode(shuffleMode);
                }
                if (this.playlist != null) {
                    this.playlist.setShuffleMode(shuffleMode);
                }
                return true;
            case R.id.repeat_mode_off:
                // Repeat items are handled only when a playlist exists; without one they fall
                // through to the common menu handler and then the superclass.
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    
                    return true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    
                    return true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    
                    return true;
                }
                break;
            case R.id.goto_current_track:
                if ((this.playlist != null) && (this.audioService != null)) {
                    boolean isCurrentPlaylist = this.playlist.matches(this.audioService.getPlaylist());
                    int currentTrack = this.playlist.getCurrentIndex();
                    // The episode screen opens only when this playlist is on the service and has a
                    // current track; otherwise a toast says there is none.
                    if (isCurrentPlaylist && (currentTrack != -1)) {
                        /*
                         * Launch the episode activity
                         */
                        Intent intent = new Intent(this, Podcast4372_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        
                        /*
                         * Hand the playlist to the manager so the episode activity can use it
                         */
                        Podcast4372_PlaylistManager.setCurrentPlaylist(this.playlist);
                     
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                return true;
        }


		/*
		 * Let the common menu handler try the item
		 */
		if (!handled) {
			// Items the switch did not handle go first to the shared menu helper and then to the
			// superclass.
			handled = UiHelper.handleMenuItem(this, item);
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		
	    super.onPause();
	    
	    /*
	     * Save the list position
	     */
	    this.saveListPosition();
	    
	    // Cleared on every pause; onRetainNonConfigurationInstance sets it again during a
	    // configuration change.
	    configChanging = false;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Runs before every showing, so the info dialog reflects the latest fetched fields.
		if (id == AUDIO_DIALOG_TRACKINFO) {
			// Each of the five fields below follows one pattern: the heading, divider line and
			// text are shown when the value is non-empty and set to GONE otherwise, so empty
			// fields take no space.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView t = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (t != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						t.setText(trackInfoTitle);                 
					}
					else {
						// A missing title keeps its row and shows a placeholder.
						t.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);                 
				View line = trackInfoView.findViewById(R.id.artist_line);                 
				t = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (t != null) {
						t.setText(trackInfoArtist);
						t.setVisibility(View.VISIBLE);
					}
				}
				else {                                
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (t != null) {
						t.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);                 
				line = trackInfoView.findViewById(R.id.album_line);                 
				t = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (t != null) {
						t.setText(trackInfoAlbum);
						t.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (t != null) {
						t.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);                 
				line = trackInfoView.findViewById(R.id.year_line);                 
				t = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (t != null) {
						t.setText(trackInfoYear);
						t.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (t != null) {
						t.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);                 
				line = trackInfoView.findViewById(R.id.shoutcast_line);                 
				t = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (t != null) {
						t.setText(trackInfoShoutcast);
						t.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (t != null) {
						t.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);                 
				line = trackInfoView.findViewById(R.id.description_line);                 
				t = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (t != null) {
						t.setText(trackInfoDescription);
						t.setVisibility(View.VISIBLE);

						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
						    // Posted to the scroll view's queue, so it runs on the UI thread after
						    // this method returns rather than during dialog preparation.
						    sv.post(new ScrollRunnable2(this, sv));
						}
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (t != null) {
						t.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == AUDIO_DIALOG_GETINFO) {
			// Chooses a loader: live streams use StreamInfoTask, assets use
			// MetadataTask on an opened descriptor, and everything else uses
			// StreamLoadTask.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					trackInfoItem = item;
					StreamInfoTask remoteTask = new StreamInfoTask(new MetadataCallback(this, item));
					trackInfoLoader = remoteTask;
					remoteTask.execute(new String[] {item.getUri()});
				} 
				else {
					trackInfoItem = item;
					TrackInfoCallback callback = new TrackInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataTask assetTask = new MetadataTask(callback);
						trackInfoLoader = assetTask;
						try {
						    String filename = item.getUri();
						    // Assets sit under the playlist's folder: a folder of audio and a URI
						    // of ep1.mp3 open audio/ep1.mp3, and a null or empty folder leaves the
						    // URI as the path.
						    String folder = this.playlist.getFolder();						    
						    if ((folder != null) && !("".equals(folder))) {
						        filename = folder + '/' + filename;
						    }
						    
							assetTask.execute(new AssetFileDescriptor[] {getAssets().openFd(filename)});
						} catch (IOException e1) {
							// An asset that cannot be opened clears the fetch state and posts
							// ShowInfoDialogTask for the item instead.
							e1.printStackTrace();
							trackInfoLoader = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowInfoDialogTask(this, item));
							}
						}
					}
					else {	
						StreamLoadTask remoteTask = new StreamLoadTask(callback);
						trackInfoLoader = remoteTask;
						remoteTask.execute(new String[] {item.getUri()});
					}
				}
			} 
			else {
				// With no item to fetch, UnableToGetInfoTask is posted instead.
				if (handler != null) {
					handler.post(new UnableToGetInfoTask(this));
				}
			}
		}
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            // Go to current track is visible under the same test its handler in
            // onOptionsItemSelected uses.
            if ((this.playlist != null) && (this.audioService != null)) {
                boolean isCurrentPlaylist = this.playlist.matches(this.audioService.getPlaylist());
                int currentTrack = this.playlist.getCurrentIndex();
                item.setVisible(isCurrentPlaylist && (currentTrack != -1));                
            }
            else {
                item.setVisible(false);
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	protected void onRestart() {
	    super.onRestart();

	    // Only expandable playlists resync. An EXPANDED status triggers a fresh expansion, SAVED
	    // triggers a reload of a copy up to one day old, and any other status changes nothing.
	    if (this.playlistExpandable) {
	        ActivityHooks.onRestart();

            PlaylistStatus status = Podcast4372_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
	    }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	
	    // Held until onResume, where the list view applies it once and the field is cleared.
	    listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    
	    /*
	     * Restore the list state
	     */
	    if (listState != null) {
	    	getListView().onRestoreInstanceState(listState);
	        listState = null;
	    }
	    
	    ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; nothing is retained beyond the superclass
		// result.
		configChanging = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);

        // Kept in the field as well as written to the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
	    // The info item is saved only while one is set; onCreate treats its presence as a fetch in
	    // progress.
	    if (trackInfoItem != null) {
	    	outState.putParcelable("GettingTrackInfo", trackInfoItem);
	    }
	    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
	    // The scroll offset is read from the live dialog view only while it is showing; otherwise
	    // no offset is written.
	    if (showingTrackInfo && (trackInfoView != null)) {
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
	    
	    // These keys mirror the reads in onCreate, so renaming a key on one side breaks
	    // restoration.
	    outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
	    outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityHooks.onStart(this);

		UiHelper.updateActionBar(this.getSupportActionBar(), this.themeId);
		
		/*
		 * Read the preferred play mode
		 */
		this.playerType = PodcastPreferences.getDefaultPlayMode(this);

        /*
         * Start the audio service
         */
		startAudioService();

		// Skipped while bound or already binding, the same guard startAudioService uses for the
		// audio service.
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;			
	        Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, this, AudioCacheService.class);
	        bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

	    // Each receiver is created and registered only while its field is null. onStop unregisters
	    // and nulls it, so each onStart registers each receiver once.
	    if (cacheServiceReceiver == null) {
	        /*
	         * Start the broadcast listener for audio cache events
	         */
	        IntentFilter ifilter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
	        ifilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
	        ifilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
	        ifilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
	        ifilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
	        ifilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
	        ifilter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
	        ifilter.addCategory(Intent.CATEGORY_DEFAULT);

	        cacheServiceReceiver = new Podcast4372$AudioCacheServiceReceiver(this);
	        if (cacheServiceReceiver != null) {
	            registerReceiver(cacheServiceReceiver, ifilter);
	        }
	    }
	    
	    // This receiver ignores every broadcast while another playlist is on the service.
	    if (this.audioServiceReceiver == null) {
            /*
             * Start the broadcast listener for updates from the audio service
             */
            IntentFilter ifilter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
            ifilter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
            ifilter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
            ifilter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");        
            ifilter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");            
            ifilter.addCategory(Intent.CATEGORY_DEFAULT);

            this.audioServiceReceiver = new Podcast4372$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, ifilter);
            }
        }

        if (this.ringtoneReceiver == null) {
            /*
             * Start the broadcast listener for set ringtone events
             */
            IntentFilter ifilter = new IntentFilter("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");        
            ifilter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");        
            ifilter.addCategory(Intent.CATEGORY_DEFAULT);

            this.ringtoneReceiver = new Podcast4372$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, ifilter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            /*
             * Start the broadcast listener for playlist manager events
             */
            IntentFilter ifilter = new IntentFilter("com.mivorio.dev236075.app249955.Podcast4372.PlaylistManager.broadcast.PLAYLIST_LOADED");        
            ifilter.addAction("com.mivorio.dev236075.app249955.Podcast4372.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");        
            ifilter.addAction("com.mivorio.dev236075.app249955.Podcast4372.PlaylistManager.broadcast.PLAYLIST_SAVED");
            ifilter.addAction("com.mivorio.dev236075.app249955.Podcast4372.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            ifilter.addAction("com.mivorio.dev236075.app249955.Podcast4372.PlaylistManager.broadcast.ERROR");        
            ifilter.addCategory(Intent.CATEGORY_DEFAULT);

            this.playlistManagerReceiver = new Podcast4372$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, ifilter);
            }
        }
	}

	@Override
	protected void onStop() {
		super.onStop();

        /*
         * Save an expandable playlist unless it is already being saved
         */
        if (playlistExpandable) {
            // An expandable playlist is saved on every stop unless the manager is already saving.
            if (!Podcast4372_PlaylistManager.isSaving(this)) {
                savePlaylist();                
            }            
        }
        
		// The cache sync task is cancelled so it does not keep running after the screen stops.
		if (this.cacheLoadTask != null) {
			this.cacheLoadTask.cancel(true);
			this.cacheLoadTask = null;
		}
		
        // Unbinding resets both flags so the next onStart binds again.
        if (this.serviceBound) {
            /*
             * Unbind the audio service                  
             */
            unbindService(this.audioServiceConnection);           
            this.serviceBound = false;
            this.serviceBinding = false;
        }

        // The adapter loses its cache store before the cache service is unbound, so it stops
        // reading from a service this screen no longer holds.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
        	adapter.setCacheStore((CacheStore) null);
        }
		
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}
		
        // Receivers are unregistered and nulled so onStart registers fresh ones.
        if (this.cacheServiceReceiver != null) {
            unregisterReceiver(this.cacheServiceReceiver);
            this.cacheServiceReceiver = null;
        }
		
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
		
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        // These view references are dropped and looked up again on next use.
        this.trackTitleView = null;
        this.seekBar = null;
        
        // Clears the spinner and any deferred spinner request.
        this.hideRefreshProgress();
        
		ActivityHooks.onStop(this);
	}

    @Override
    protected void onUserLeaveHint() {
    }

}
