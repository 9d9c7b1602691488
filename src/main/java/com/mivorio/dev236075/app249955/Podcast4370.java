/*
 * Shows the podcast's episodes in a list backed by a Playlist, and connects that list to a bound
 * AudioService for playback and a bound AudioCacheService for downloads and resume positions. In
 * onCreate the activity either builds the playlist directly from resource arrays or asks the
 * Podcast4370_PlaylistManager service to load or expand a saved JSON copy. Those results come back
 * as broadcasts to PlaylistManagerReceiver, which swaps the playlist, hands it to the audio
 * service and refreshes the adapter. onStart binds both services and registers four receivers, and
 * onStop saves the playlist, unbinds the services and unregisters the receivers. Track details use
 * two managed dialogs: preparing the progress dialog starts a background fetch, and the
 * showTrackInfo callback replaces it with the details dialog.
 */
package com.mivorio.dev236075.app249955;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
 * Activity listing the podcast episodes, with playback controls and optional caching.
 */
public class Podcast4370 extends SherlockListActivity implements android.view.View.OnClickListener, TrackInfoOwner, TrackInfoScreen, AudioServiceClient, AudioCacheClient, CachedPlaylistScreen {
	
	/**
	 * Shared by every instance of the activity. onCreate uses it only to look up the "gallery"
	 * entry passed to the action bar setup.
	 */
	private static ThemeHelper styleHelper =  new ThemeHelper();
	
	// Style index used for the action bar
	int styleIndex = -1;
	
	// Menu to refresh playlist
	private MenuItem refreshMenuItem;
	/**
	 * Records a request to show the refresh spinner that arrived before refreshMenuItem existed.
	 * onCreateOptionsMenu replays it, and it is saved across recreation under
	 * KEY_START_PROGRESS_WHEN_ACTION_READY.
	 */
	private boolean refreshInProgress;
	/**
	 * When false, onCreateOptionsMenu removes the refresh item. It is set true only when the track
	 * arrays describe an expandable playlist.
	 */
	private boolean needRefreshAction;
	
	// Set true if track information is currently displayed
	boolean showingTrackInfo;
	
	// Track info dialog
	private View trackInfoView;
	
	// Track info scroll position to restore
	int trackInfoScrollY;
	
	// Task getting the track info
	Cancelable pendingTask;

	// Track information
	String trackTitle;
	/**
	 * These fields hold the last fetched track details. showTrackInfo fills them, onPrepareDialog
	 * displays them, and onSaveInstanceState keeps them so the details dialog can be rebuilt after
	 * recreation.
	 */
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	
	// Item whose track info is being retrieved
	AudioItem trackInfoItem;
	
	// Play mode, either local or audio stream
	private PlayMode playerType = PlayMode.STREAM;

	// Toast for displaying status messages
	private Toast statusToast = null;
	
	// True while the audio service is being bound
	private boolean serviceBinding = false;
	
	// True while the audio cache service is being bound
	private boolean audioCacheBinding;
	
	// Offset between list indexes and playlist indexes
	private int playlistOffset;

	/**
	 * Each flag gates its matching context menu group in onContextItemSelected. When a flag is
	 * false, selecting that group does nothing, yet the handler still returns true.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	/**
	 * Gates both adding the Share entry in onCreateContextMenu and acting on it in
	 * onContextItemSelected.
	 */
	private boolean shareMenuEnabled = true;		// Enabled by default
	
	/**
	 * When false, onCreateOptionsMenu removes the share item from the options menu instead of
	 * attaching a ShareActionProvider.
	 */
	private boolean shareActionEnabled = false;
	
	boolean restoringInstance = false;
	
	// Handler for posting to the UI thread
	private final Handler handler = new Handler();
	
	// Receivers for service messages
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Each receiver is created and registered in onStart only while its field is null. onStop
	 * unregisters it and nulls the field, so at most one instance of each is registered at a time.
	 */
	private AudioCacheServiceReceiver audioCacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	// The audio service
	AudioService audioService;
	
	// True if the audio service is bound, false otherwise
	boolean serviceBound = false;
	
	// The audio cache service
	AudioCacheService audioCacheService;
	
	// True if the audio cache service is bound, false otherwise
	boolean audioCacheBound;
	
	// Playlist data for list view
    Playlist playlist;
    
    // Seek bar showing the playback position
	SeekBar seekBar;
	
	// TextView showing elapsed time
	TextView timeCurrentView;
	
	// TextView showing the track title or status text
	private TextView trackTitleView;
	
	/**
	 * onDestroy releases this view's image and background drawables when the field is set.
	 */
	private ImageView albumArtView;
	
	// Task loading the cache status of the tracks
	CacheStatusTask cacheLoadTask;
	
	CacheStore playbackListener;
	
    /**
     * Keys for the instance-state bundle. onSaveInstanceState writes each one. onCreate reads all
     * of them except the list-state key, which onRestoreInstanceState reads.
     */
    private static final String SAVED_LIST_BUNDLE_KEY = "listState";
    private static final String TRACK_INFO_ITEM = "GettingTrackInfo";
    private static final String IS_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_SCROLLY = "TrackInfoScrollY";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    /**
     * Stores refreshInProgress, so a spinner that was pending or showing is requested again once
     * the recreated menu exists.
     */
    private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_STATUS_TEXT = "StatusText";
    
    /**
     * The ListView's own scroll state. It is captured in onSaveInstanceState, read in
     * onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    /**
     * When true, updateListAdapter starts track 0 if the service is stopped, or paused on a
     * different playlist. onCreate sets it to false.
     */
    boolean pendingRestore;
    private boolean playlistExpandable;
    /**
     * Static, so it applies to every instance. It gates the two download entries in
     * onCreateContextMenu.
     */
    private static boolean downloadEnabled = true;
    private String statusText;
    /**
     * Set true in onRetainNonConfigurationInstance during a configuration change and reset to
     * false in every onPause.
     */
    private boolean configChanging;
    /**
     * -1 until onCreate reads the rotation of the default display.
     */
    private int displayRotation = -1;
    
    /**
     * Each connection object is created once and reused for every bind and unbind. unbindService
     * must receive the same ServiceConnection that was passed to bindService.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);

    private ServiceConnection audioCacheConnection = new AudioCacheConnection(this); 
    
	
	/**
	 * Ids passed to showDialog and removeDialog. onCreateDialog builds the dialog for each id and
	 * onPrepareDialog refreshes it before every showing.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_GET_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Context menu group ids. Each menu item's own id carries the list position, and the group
	 * decides what onContextItemSelected does with that position.
	 */
	final static private int MENU_GROUP_SET_AS_RINGTONE = 1;
	final static private int MENU_GROUP_SET_AS_NOTIFICATION = 2;
	final static private int MENU_GROUP_SET_AS_ALARM = 3;
	final static private int MENU_GROUP_SHARE = 4;
	final static private int MENU_GROUP_TRACK_INFO = 6;
	final static private int MENU_GROUP_DOWNLOAD = 11;
	final static private int MENU_GROUP_DOWNLOAD_NOPLAY = 12;
	final static private int MENU_GROUP_DOWNLOAD_CANCEL = 13;
	final static private int MENU_GROUP_STREAM = 14;
	final static private int MENU_GROUP_PLAY = 15;
	final static private int MENU_GROUP_PAUSE = 16;
	final static private int MENU_GROUP_STOP = 17;
	final static private int MENU_GROUP_REWIND = 18;
	final static private int MENU_GROUP_DELETE = 19;
	
	/**
	 * Builds the share text for one item as the listening_to string wrapped around "title (artist,
	 * album, date) uri". For example, title "Ep 1" with artist "A", no album and a date gives "Ep
	 * 1 (A, <abbreviated date>) <uri>". With no title it uses only the URI. With a null item, or
	 * an empty title and URI, the format receives an empty string.
	 */
	private String describeTrack(AudioItem item) {
		String currentlyPlaying = "";
		if(item != null) {
			String song = item.getTitle();
			if(song != null && song.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getDate();
				boolean hasArtist = (null != artist && artist.length() > 0);
				boolean hasAlbum = (null != album && album.length() > 0);
				boolean hasYear = (null != year && year.length() > 0);
				// The parenthesised part is added only when at least one of artist, album or date
				// is non-empty. Separators are placed so there is no leading comma.
				if(hasArtist || hasAlbum || hasYear) {
					String extra = song + " (";
					if(hasArtist) {
						extra += artist;
						if(hasAlbum) {
							extra += ", " + album;
						}
						if(hasYear) {
							// The stored date string is parsed by DateParser. It is then formatted
							// as an abbreviated date in the device's locale through DateUtils.
							extra += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else if(hasAlbum) {
						extra += album;
						if(hasYear) {
							extra += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					} else {
						extra += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}
					extra += ")";
					song = extra;
				}
				if(song.length() > 0) {
					song += " ";
				}
				// The URI always follows the descriptive text after a single space.
				song += item.getUri();
				currentlyPlaying = song;
			} else {
				// Use URL instead
				String url = item.getUri();
				if(url != null && url.length() > 0) {
					currentlyPlaying = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, currentlyPlaying);
	}
	
	/**
	 * Starts a background rebuild of the playlist from the track resource arrays. It builds an
	 * empty manual-mode playlist with the same name and the current shuffle mode, and registers it
	 * as the manager's current playlist. It then sends an EXPAND intent naming the arrays and the
	 * JSON file. The outcome arrives later as PLAYLIST_EXPANDED or ERROR, and both paths hide the
	 * spinner shown here.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev236075.app249955.Podcast4370.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast4370_PlaylistManager.class);
		Playlist newList = new PlaylistBuilder(this)
			.setName("Podcast4370/podcast_playlist_249955_236075_4370")
			.setExpandMode(ExpandMode.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4370_Episode")
			.build();
		// The builder can return null when the current parameters cannot form a playlist. In that
		// case the old playlist stays in the adapter.
		if(newList != null) {
			Podcast4370_PlaylistManager.setCurrentPlaylist(newList);
			expandIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4370_track_files);
			expandIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4370_track_titles);
			expandIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4370_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4370_track_types);
			expandIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4370_playlist.json");
			// Save after expanding the playlist
			expandIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			// The empty playlist is registered as the manager's current one before this intent is
			// sent.
			startService(expandIntent);
			showRefreshProgress();
		} else {
			// Not possible to create a new playlist with the current set of parameters
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();			
			
			// Update the adapter with the existing playlist
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * Asks the manager to read the saved JSON playlist, subject to maxCacheAge in milliseconds.
	 * The reply is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes PlaylistManagerReceiver
	 * call expandPlaylist instead.
	 */
	private void loadPlaylist(long maxCacheAge) {
		Intent loadIntent = new Intent("com.mivorio.dev236075.app249955.Podcast4370.PlaylistManager.action.LOAD", null, this, Podcast4370_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4370_playlist.json");
		loadIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAge);
		startService(loadIntent);
	}
	
	/**
	 * Applies the repeat mode to the service and the playlist when they exist. It also stores the
	 * mode's enum name under REPEAT_MODE, which is the value the repeat button reads back to cycle
	 * to the next mode. A null or empty message shows nothing, and the options menu handlers pass
	 * null for that reason.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if(audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		// Save repeat state so it can be restored with new playlists
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if(prefsEditor != null) {
				String modeName = mode.name();
				prefsEditor.putString("REPEAT_MODE", modeName);
				prefsEditor.commit();
			}
		}
		if(message != null && message.length() > 0) {
			if(message != null && message.length() > 0) {
				// A single Toast is created lazily and reused, so repeated taps replace its text
				// instead of queuing several toasts.
				if(statusToast == null) {
					statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if(statusToast != null) {
					statusToast.setText(message);
					statusToast.show();
				}
			}
		}
	}
	
	/**
	 * Chooses the shuffle mode from the first available source: the playlist, then the audio
	 * service, then SEQUENTIAL. Callers use it to carry the mode over to playlists that are built
	 * or loaded later.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode mode = null;
		if(mode == null) {
			if(playlist != null) {
				mode = playlist.getShuffleMode();
			} else if(audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.audio_list);
	    	    
	    // -1 means the theme index has not been resolved yet. It is read from UiHelper and then
	    // applied to the action bar.
	    if(styleIndex == -1) {
	    	styleIndex = UiHelper.getThemeIndex((Context) this);
	    }
	    
	    ActionBar actionBar = getSupportActionBar();
	    if(actionBar != null) {
	    	UiHelper.setupActionBar(actionBar, false, styleHelper.lookup(this, "gallery"));
	    	UiHelper.applyTheme(this, actionBar, styleIndex);
	    }
	    
	    final ListView listView = getListView();
	    // A long press on a row opens onCreateContextMenu.
	    registerForContextMenu(listView);
	    
	    View view = findViewById(R.id.background_frosting);
	    if(view != null) {
	    	view.setBackgroundColor(0x7f333333);
	    }
	    
	    boolean showTrackInfoDialog = false;
	    // Restores the dialog and refresh state. A saved trackInfoItem means a fetch was still
	    // running, so it counts as a reason to show track info just as showingTrackInfo does.
	    if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(IS_SHOWING_TRACK_INFO);
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(TRACK_INFO_ITEM);
			showTrackInfoDialog = (trackInfoItem != null) ? true : showingTrackInfo;
			trackTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY, 0);
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			// Puts the last status or error text back into the title view.
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(KEY_IS_EXPANDABLE);
    	}
	    
    	pendingRestore = false;

	    // If the manager is already loading, the playlist will arrive by broadcast, so only the
	    // flags are set up here. Otherwise the activity decides now whether to load or build the
	    // playlist.
	    if(!Podcast4370_PlaylistManager.isLoading(this)){
	    	// Decided from the track types and files resource arrays. Only expandable playlists go
	    	// through the manager's load and expand path.
	    	playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4370_track_types, R.array.Podcast4370_track_files);
		    if(playlistExpandable) {
		    	needRefreshAction = true;
		    	
		    	// Load the playlist only if it is more than one day old, unless track info
		    	// is being restored, in which case it is reloaded regardless of its age
		    	long maxCacheAge = (!showingTrackInfo && !showTrackInfoDialog) ? 86400000L : 0L;
		    	loadPlaylist(maxCacheAge);
		    } else {
		    	// Create a manual-mode playlist object
			    playlist = new PlaylistBuilder(this)
			    	.setName("Podcast4370/podcast_playlist_249955_236075_4370")
			    	.setTracks(this, R.array.Podcast4370_track_files, R.array.Podcast4370_track_titles, R.array.Podcast4370_track_descriptions, R.array.Podcast4370_track_types)
			    	.setExpandMode(ExpandMode.MANUAL)
			    	.setShuffleMode(getShuffleMode())
			    	.setRepeatMode(RepeatMode.OFF)
			    	.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4370_Episode")
			    	.build();
				
				updateListAdapter(listView);
		    }
	    }
	    else {
	    	// On a fresh launch the flags are computed here. After recreation the saved values
	    	// from the bundle are kept.
	    	if(savedInstanceState == null) {
	    		boolean isExpandable = Playlist.isExpandable(this, R.array.Podcast4370_track_types, R.array.Podcast4370_track_files);
	    		playlistExpandable = isExpandable;
	    		needRefreshAction = isExpandable;
	    	}
	    	// If an expansion is still running from before, the spinner is requested again. It is
	    	// shown once the refresh menu item exists.
	    	if(Podcast4370_PlaylistManager.isExpanding(this)) {
	    		showRefreshProgress();
	    	}
	    }
	        		
	    // Makes the hardware volume keys control the music stream while this activity is in front.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityHooks.setupLayout(this, rootLayout);
		ActivityUtils.init(this);

	    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    if(display != null) {
	    	// The rotation is read only when a default display is returned.
	    	displayRotation = display.getRotation();
	    }
	}
	
	/**
	 * Creates the PlaylistAdapter the first time it is called. After that it swaps the playlist
	 * and cache store on the existing adapter, so the ListView keeps the same adapter object. It
	 * then restores the scroll position that saveListPosition stored. It does nothing when
	 * listView is null.
	 */
	private void updateListAdapter(ListView listView) {
		if(listView != null) {
	        if(getListAdapter() == null) {
	    		// Set the ListView adapter
	        	setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4370));
	    	} else {
	    		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	    		if(adapter != null) {
	    			adapter.setPlaylist(playlist);
	    			if(audioCacheService != null) {
	    				adapter.setCacheStore(audioCacheService);
	    			}
	    		}
	    	}
	        
	        // Scroll to the previous position
        	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        	if(prefs != null) {
        		// Missing preferences default to position 0 with offset 0, which is the top of the
        		// list.
        		int pos = prefs.getInt("listIndex", 0);
        		int top = prefs.getInt("listTop", 0);
        		getListView().setSelectionFromTop(pos, top);
        	}
        	// The pending restore is cleared only once both the playlist and the service exist.
        	// Otherwise it is retried from onAudioServiceConnected.
        	if(pendingRestore) {
    			if(playlist != null && audioService != null) {
    				boolean playlistPreparing = playlist.isSamePlaylist(audioService.getPlaylist());
    				// Playback starts at index 0 when the service is stopped, or when it is paused
    				// on a different playlist. A pause on this same playlist is left alone.
    				if(audioService.isStopped() || (audioService.isPaused() && !playlistPreparing)) {
    					playTrack(0);
    				}
    				pendingRestore = false;
    			}
    		}
		}
	}
	
	/**
	 * Hand the new playlist to the audio service, keeping its current track if it is in the new playlist.
	 */
	private void updateServicePlaylist(Playlist newPlaylist) {
		// Nothing happens until both the service and the new playlist are non-null. If the service
		// has no playlist yet, the new one is simply installed.
		if(audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if(currentPlaylist != null) {
				Playlist.logState();
				// If the service's playlist already matches the activity's playlist, the index
				// remapping is skipped and only the playback state is copied.
				if(!currentPlaylist.matches(playlist)) {
					if(!currentPlaylist.isSamePlaylist(newPlaylist)) {
						// When the service holds an unrelated playlist, it is left untouched and
						// the method returns without calling setPlaylist.
						return;
					}
					int newIndex = currentPlaylist.getCurrentIndex();
					// The service's old index is used only if it still points at the item the
					// service reports as current. Otherwise the item is looked up in the new
					// playlist, first as an object and then by URI.
					if(newIndex == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(newIndex), audioService.getCurrentItem())) {
						AudioItem currentAudioItem = audioService.getCurrentItem();
						if(currentAudioItem != null) {
							newIndex = newPlaylist.indexOf(currentAudioItem);
							if(newIndex == -1) {
								newIndex = newPlaylist.indexOf(currentAudioItem.getUri());
							}
						} else {
							newIndex = -1;
						}
					}
					// An index of -1 or one outside the new playlist leaves the new playlist's
					// current index unchanged.
					if(newPlaylist.isValidIndex(newIndex)) {
						newPlaylist.setCurrentIndex(newIndex);
					}
				}
				// The service's playback state is copied onto the incoming playlist before that
				// playlist replaces the old one.
				newPlaylist.setState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Return true if the file for the given URI is present in the audio cache.
	 */
	public boolean hasCachedFile(String uri) {
		// Returns false while the cache service is unbound or the URI is null or empty. Otherwise
		// it checks whether a file exists at the path the cache assigns to that URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}
	
	private void setCurrentTime(String text) {
		// The view is looked up once and then reused.
		if(timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if(timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}
	
	private void loadCacheStatus() {
		// A new task is started on each call. The reference is kept so onStop and
		// onAudioCacheDisconnected can cancel it.
		cacheLoadTask = new CacheStatusTask(this);
		if(cacheLoadTask != null) {
			cacheLoadTask.execute();
		}
	}
    
    final void bindAudioService() {
        // serviceBinding covers the gap between bindService and the connection callback, so
        // repeated calls during that gap do not bind twice. The connect, disconnect and onStop
        // paths clear it.
        if(!serviceBound && !serviceBinding) {
        	serviceBinding = true;
    		Intent bindIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, this, AudioService.class);
    		bindIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only the list scroll parcel is read here. onResume applies it after the adapter has been
		// set up.
		listState = savedInstanceState.getParcelable(SAVED_LIST_BUNDLE_KEY);
	}
    
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		
		UiHelper.updateActionBar(getSupportActionBar(), styleIndex);
		
		// The default play mode is read again on each start, so a preference change takes effect
		// when the user returns.
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		bindAudioService();
		
        // Same guard as bindAudioService, using the cache service's own pair of flags.
        if(!audioCacheBound && !audioCacheBinding) {
        	audioCacheBinding = true;
        	Intent bindIntent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, this, AudioCacheService.class);
        	bindService(bindIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
		
		if(audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			// Every filter adds CATEGORY_DEFAULT, so only broadcasts carrying a matching action
			// reach these receivers.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver();
			if(null != audioCacheReceiver) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		
		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if(null != audioServiceReceiver) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if(ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if(null != ringtoneReceiver) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if(playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.Podcast4370.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4370.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4370.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4370.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4370.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if(null != playlistManagerReceiver) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
	}
	
	/**
	 * Runs before every showing of a managed dialog. The details dialog is filled from the current
	 * fields each time, and preparing the progress dialog is what starts the fetch.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dlg) {
		super.onPrepareDialog(id, dlg);
		switch(id) {
		    case DIALOG_GET_TRACK_INFO: {
		    	if(showingTrackInfo && trackInfoView != null) {
		    		TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
		    		if(titleTextView != null) {
		    			// An empty or null title is shown as the track_has_no_title string.
		    			if(trackTitle == null || trackTitle.length() <= 0) {
		    				titleTextView.setText(getString(R.string.track_has_no_title));
		    			} else {
							titleTextView.setText(trackTitle);
						}
			    	}
		    		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
		    		View artistLine = trackInfoView.findViewById(R.id.artist_line);
		    		TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
		    		// The artist, album, year, shoutcast and description sections follow the same
		    		// rule. The heading, divider and text are visible only when the value is
		    		// non-empty, and are GONE otherwise.
		    		if(trackArtist != null && trackArtist.length() > 0) {
		    			if(artistHeading != null) {
		    				artistHeading.setVisibility(View.VISIBLE);
		    			}
		    			if(artistLine != null) {
		    				artistLine.setVisibility(View.VISIBLE);
		    			}
		    			if(artistTextView != null) {
		    				artistTextView.setText(trackArtist);
				    		artistTextView.setVisibility(View.VISIBLE);
				    	}
		    		} else {
		    			if(artistHeading != null) {
		    				artistHeading.setVisibility(View.GONE);
		    			}
		    			if(artistLine != null) {
		    				artistLine.setVisibility(View.GONE);
		    			}
		    			if(artistTextView != null) {
				    		artistTextView.setVisibility(View.GONE);
				    	}	    				
		    		}
		    		View albumHeading = trackInfoView.findViewById(R.id.album_heading);
		    		View albumLine = trackInfoView.findViewById(R.id.album_line);
		    		TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
		    		if(trackAlbum != null && trackAlbum.length() > 0) {
		    			if(albumHeading != null) {
		    				albumHeading.setVisibility(View.VISIBLE);
		    			}
		    			if(albumLine != null) {
		    				albumLine.setVisibility(View.VISIBLE);
		    			}
		    			if(albumTextView != null) {
				    		albumTextView.setText(trackAlbum);
				    		albumTextView.setVisibility(View.VISIBLE);
				    	}
		    		} else {
		    			if(albumHeading != null) {
		    				albumHeading.setVisibility(View.GONE);
		    			}
		    			if(albumLine != null) {
		    				albumLine.setVisibility(View.GONE);
		    			}
		    			if(albumTextView != null) {
				    		albumTextView.setVisibility(View.GONE);
				    	}	    			
		    		}
		    		View yearHeading = trackInfoView.findViewById(R.id.year_heading);
		    		View yearLine = trackInfoView.findViewById(R.id.year_line);
		    		TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
		    		if(trackYear != null && trackYear.length() > 0) {
		    			if(yearHeading != null) {
		    				yearHeading.setVisibility(View.VISIBLE);
		    			}
		    			if(yearLine != null) {
		    				yearLine.setVisibility(View.VISIBLE);
		    			}
		    			if(yearTextView != null) {
		    				yearTextView.setText(trackYear);
				    		yearTextView.setVisibility(View.VISIBLE);
				    	}
		    		} else {
		    			if(yearHeading != null) {
		    				yearHeading.setVisibility(View.GONE);
		    			}
		    			if(yearLine != null) {
		    				yearLine.setVisibility(View.GONE);
		    			}
		    			if(yearTextView != null) {
				    		yearTextView.setVisibility(View.GONE);
				    	}	    			
		    		}
		    		View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
		    		View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
		    		TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
		    		if(trackShoutcast != null && trackShoutcast.length() > 0) {
		    			if(shoutcastHeading != null) {
		    				shoutcastHeading.setVisibility(View.VISIBLE);
		    			}
		    			if(shoutcastLine != null) {
		    				shoutcastLine.setVisibility(View.VISIBLE);
		    			}
		    			if(shoutcastTextView != null) {
		    				shoutcastTextView.setText(trackShoutcast);
				    		shoutcastTextView.setVisibility(View.VISIBLE);
				    	}
		    		} else {
		    			if(shoutcastHeading != null) {
		    				shoutcastHeading.setVisibility(View.GONE);
		    			}
		    			if(shoutcastLine != null) {
		    				shoutcastLine.setVisibility(View.GONE);
		    			}
		    			if(shoutcastTextView != null) {
				    		shoutcastTextView.setVisibility(View.GONE);
				    	}	    			
		    		}
		    		View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
		    		View descriptionLine = trackInfoView.findViewById(R.id.description_line);
		    		TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
		    		if(trackDescription != null && trackDescription.length() > 0) {
		    			if(descriptionHeading != null) {
		    				descriptionHeading.setVisibility(View.VISIBLE);
		    			}
		    			if(descriptionLine != null) {
		    				descriptionLine.setVisibility(View.VISIBLE);
		    			}
		    			if(descriptionTextView != null) {
		    				descriptionTextView.setText(trackDescription);
				    		descriptionTextView.setVisibility(View.VISIBLE);
				    		ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
				    		if(null != scroller) {
				    			// Posted to the scroller's message queue, so it runs after the new
				    			// text has been laid out. The runnable receives this activity,
				    			// which exposes the saved offset through getTrackInfoScrollY.
				    			scroller.post(new TrackInfoScrollRunnable(this, scroller));
				    		}
		    			}
		    		} else {
		    			if(descriptionHeading != null) {
		    				descriptionHeading.setVisibility(View.GONE);
		    			}
		    			if(descriptionLine != null) {
		    				descriptionLine.setVisibility(View.GONE);
		    			}
		    			if(descriptionTextView != null) {
				    		descriptionTextView.setVisibility(View.GONE);
				    	}	    			
		    		}
		    	}
		    	break;
		    }
		    case DIALOG_GETTING_TRACK_INFO:{
		    	// Preparing this dialog starts one of three tasks. Live streams use StreamInfoTask
		    	// on the URI, assets use MetadataTask on an asset file descriptor, and everything
		    	// else uses StreamLoadTask. pendingTask keeps the task so cancelTrackInfo and
		    	// onDestroy can cancel it.
		    	final AudioItem item = trackInfoItem;
		    	if(item != null) {
		    		if(item.getType().isLiveStream()) {
		    			trackInfoItem = item;
		    			StreamInfoCallback callback = new StreamInfoCallback(this, item);
		    			StreamInfoTask streamTask = new StreamInfoTask(callback);
		    			pendingTask = streamTask;
		    			streamTask.execute(item.getUri());
		    		} else {
		    			trackInfoItem = item;
		    			TrackInfoCallback2 callback = new TrackInfoCallback2(this, item);
		    			if(item.isAsset()) {
			    			MetadataTask metadataTask = new MetadataTask(callback);
			    			pendingTask = metadataTask;
			    			try {
								String assetName = item.getUri();
								
								// Assets are inside a sub-folder of the assets folder
								String assetPath = playlist.getFolder();
								if(assetPath != null && !"".equals(assetPath)) {
									// For example, folder "podcast" and URI "ep1.mp3" open the
									// asset "podcast/ep1.mp3". An empty or null folder leaves the
									// name unchanged.
									assetName = assetPath + "/" + assetName;
								}
								
								AssetFileDescriptor afd = getAssets().openFd(assetName);
								
			    				metadataTask.execute(afd);
								
							} catch (IOException e) {
								// If the asset cannot be opened, the task and item are cleared.
								// The no-item handling is then posted to the UI thread instead of
								// running inside dialog preparation.
								e.printStackTrace();
								pendingTask = null;
								trackInfoItem = null;
								if(handler != null) {
					    			handler.post(new NoItemRunnable(this));
					    		}
							}
		    			} else {
		    				// Get metadata from the audio stream
		    				StreamLoadTask streamLoadTask = new StreamLoadTask(callback);
		    				pendingTask = streamLoadTask;
		    				streamLoadTask.execute(item.getUri());
		    			}
		    		}
		    	} else {
		    		// With no item to fetch, the same no-item runnable is posted.
		    		if(handler != null) {
		    			handler.post(new NoItemRunnable(this));
		    		}
		    	}
		    	break;
		    }
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if(shareActionEnabled) {
        	MenuItem item = menu.findItem(R.id.share);
	    	if(item != null) {
	    		// The provider shares the intent built at menu creation time. Its sharing history
	    		// is kept in share_history.xml.
	    		ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
	    		if(shareActionProvider != null) {
	    			shareActionProvider.setShareHistoryFileName("share_history.xml");
	    			Intent shareIntent = createShareIntent();
    				shareActionProvider.setShareIntent(shareIntent);
	    		}
	    	}
        } else {
        	menu.removeItem(R.id.share);
        }
        UiHelper.addCommonMenuItems(inflater, menu, true);
        if (needRefreshAction) {
        	// Kept so showRefreshProgress and hideRefreshProgress can set or clear the spinner
        	// action view. A spinner request that was waiting is applied here.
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
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The go-to-current-track item is visible only when the service is playing this same
		// playlist and that playlist has a current index. An index of -1 means there is no current
		// track.
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if(null != item) {
			if(playlist != null && audioService != null) {
				boolean playlistPreparing = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				if(playlistPreparing && (currentIndex != -1)) {
					item.setVisible(true);
				}
				else {
					item.setVisible(false);
				}
			}
			else {
				item.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/*
	 * Handle button click events
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		if(null != view) {
    		int id = view.getId();
    		if(id == R.id.play) {
    			// Hands the playlist to the service and starts it at the playlist's current index,
    			// or at 0 when there is no playlist. For example, current index 2 sends
    			// TRACK_INDEX 2.
    			if(audioService != null) {
    				audioService.setPlaylist(playlist);
    				audioService.refresh();
    				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    				int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
    				intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
    				intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
    				startService(intent);
    			}
    		}
    		else if(id == R.id.pause) {
    			if(audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
    			}
    		}
    		else if(id == R.id.stop) {
    			if(audioService != null) {
		    		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		    		startService(intent);
    			}
    		}
    		else if(id == R.id.prev) {
    			// When the service is playing this playlist, the previous action is sent to the
    			// service. Otherwise only the playlist cursor moves and the list is redrawn, and
    			// nothing starts playing.
    			if(isPlayingFromPlaylist())
	    		{
	    			Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
	    			startService(intent);
	    		}
	    		else if(playlist != null)
	    		{
	    			playlist.previous();
	    			BaseAdapter adapter = (BaseAdapter) getListAdapter();
	    			if(adapter != null) {
	    				adapter.notifyDataSetChanged();
	    			}
	    		}
	    		else
	    		{
	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
    		}
    		else if(id == R.id.next) {
    			// Same split as the previous button, using the service's skip action or the
    			// playlist's manual advance.
    			if(isPlayingFromPlaylist()) {
	    			Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
	    			startService(intent);
	    		}
	    		else if(playlist != null) {
	    			playlist.next(AdvanceReason.MANUAL);
	    			BaseAdapter adapter = (BaseAdapter) getListAdapter();
	    			if(adapter != null) {
	    				adapter.notifyDataSetChanged();
	    			}
	    		}
	    		else {
	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
    		}
    		else if(id == R.id.indicator_shuffle_box) {
    			// Toggles between SHUFFLE and SEQUENTIAL based on getShuffleMode, and shows a
    			// toast naming the new state.
    			boolean shuffleState = getShuffleMode() == ShuffleMode.SHUFFLE;
    			ShuffleMode mode = shuffleState ? ShuffleMode.SEQUENTIAL : ShuffleMode.SHUFFLE;
    			String message = shuffleState ? getString(R.string.audio_shuffle_is_off) : getString(R.string.audio_shuffle_is_on);
    			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    			if(audioService != null) {
    				audioService.setShuffleMode(mode);
    			}
    			if(playlist != null) {
    				playlist.setShuffleMode(mode);
    			}
    		}
    		else if(id == R.id.indicator_repeat_box) {
    			// The next mode comes from the stored REPEAT_MODE name, which defaults to OFF, and
    			// cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. setRepeatMode writes the
    			// new name so the next tap continues the cycle.
    			RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
    			switch(mode) {
					case OFF: {
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default: {
						break;
					}
				}
    		}
		}
	}
    
    private void setTrackTitle(String text) {
    	// The text is kept in statusText so onSaveInstanceState can restore it after recreation.
    	statusText = text;
		if(trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	} 
    	if(trackTitleView != null) {
    		trackTitleView.setText(text);
    	}
    }
    
    final boolean isPlayingFromPlaylist()
    {
    	// True only when the service is bound and holds the same logical playlist as this
    	// activity.
    	return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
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
    public Object onRetainNonConfigurationInstance() {
    	// Marks that the activity is going away for a configuration change and not being finished.
    	// onPause clears the flag again.
    	configChanging = true;
    	return super.onRetainNonConfigurationInstance();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
	    outState.putParcelable(SAVED_LIST_BUNDLE_KEY, listState);
		// trackInfoItem is saved only while a fetch is running, and onCreate treats its presence
		// as a signal to reopen track info.
		if(trackInfoItem != null) {
			outState.putParcelable(TRACK_INFO_ITEM, trackInfoItem);
		}
		outState.putBoolean(IS_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is captured only while the details dialog is showing and its view has
		// been inflated.
		if(showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if(null != scroller) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt(TRACK_INFO_SCROLLY, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackTitle);
		outState.putString(TRACK_INFO_ALBUM, trackAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackArtist);
		outState.putString(TRACK_INFO_YEAR, trackYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackDescription);
		outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
		outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(KEY_IS_EXPANDABLE, playlistExpandable);
		outState.putString(KEY_STATUS_TEXT, statusText);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		    case DIALOG_ABOUT: {
				dialog = AboutDialog.createAboutDialog(this);
		        break;
		    }
		    case DIALOG_GET_TRACK_INFO: {
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept in trackInfoView for onPrepareDialog and
				// onSaveInstanceState. It is rebuilt only when onCreateDialog runs again after
				// removeDialog.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
					.setOnCancelListener(new TrackInfoCancelListener(this))
					.create();
		    	break;
		    }
		    case DIALOG_GETTING_TRACK_INFO: {
		    	// An indeterminate spinner dialog. Its cancel listener is given this activity,
		    	// which offers cancelTrackInfo for stopping the fetch.
		    	ProgressDialog progressDlg = new ProgressDialog(this);
		    	dialog = progressDlg;
		    	progressDlg.setMessage(getString(R.string.getting_track_info));
		    	progressDlg.setIndeterminate(true);
		    	progressDlg.setOnCancelListener(new TrackInfoProgressCancelListener(this));
		    	break;
		    }
		    default: {
		    	dialog = super.onCreateDialog(id);
		    	break;
		    }
		}
		return dialog;
	}
	
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		
		// The list position and playback state are written on every pause, so they survive the
		// activity being killed.
		saveListPosition();
		
		configChanging = false;
	}

	/**
	 * Stores the first visible row and the pixel offset of its top edge. For example, position 5
	 * with top -12 is restored by setSelectionFromTop(5, -12), which shows row 5 partly scrolled.
	 * When a playlist exists, its state name and current index are stored too.
	 */
	private void saveListPosition() {
		int pos = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putInt("listIndex", pos);
				editor.putInt("listTop", top);
				
				if(playlist != null) {
					// Save playlist state
					PlaybackState state = playlist.getState();
					editor.putString("playerState", state.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(listState != null) {
			// The saved ListView state is applied once and then dropped, so later resumes keep the
			// live scroll position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityHooks.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(playlistExpandable) {
			// The playlist is not saved here while the manager is already saving or expanding.
			if(!Podcast4370_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if(cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		if(serviceBound) {
			unbindService(audioServiceConnection);
	        serviceBound = false;
	        serviceBinding = false;
		}
		// The adapter is detached from the cache store before the cache service is unbound.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if(adapter != null) {
			adapter.setCacheStore(null);
		}
        if(audioCacheBound) {
	        unbindService(audioCacheConnection);
	        audioCacheBound = false;
	        audioCacheBinding = false;
		}
        if(null != audioCacheReceiver) {
        	unregisterReceiver(audioCacheReceiver);
        	audioCacheReceiver = null;
        }
        if(null != audioServiceReceiver) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
        if(null != ringtoneReceiver) {
        	unregisterReceiver(ringtoneReceiver);
        	ringtoneReceiver = null;
        }
        if(null != playlistManagerReceiver) {
        	unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }
        // The cached title and seek bar references are dropped, so later updates look the views up
        // again or skip them.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityHooks.onStop(this);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// Any running track info fetch is cancelled, and the service and album art references are
		// released.
		if(pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		
		if(null != albumArtView) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
    /**
     * Receive notifications about events from the audio cache service.
     */
    class AudioCacheServiceReceiver extends BroadcastReceiver {
    	 @Override
    	 public void onReceive(Context context, Intent intent) {
    		 // STATUS_CHANGE only redraws the list. DOWNLOADED and ALREADY_IN_CACHE can start
    		 // playback, DELETED and ERROR show toasts, and LOADED reloads the cache status.
    		 String action = intent.getAction();
    		 if("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
    			 BaseAdapter adapter = (BaseAdapter) getListAdapter();
    			 if(adapter != null) {
    				 adapter.notifyDataSetChanged();
    			 }
    		 } 
    		 else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)
    				 || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
    			 String fromURI = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
    			 if(fromURI != null && fromURI.length() > 0) {
	     			 int index = -1;
    				 if(playlist != null) {
			    		 index = playlist.indexOf(fromURI);
		     		 }
    				 // Playback starts only when the URI belongs to this playlist and the download
    				 // asked for autoplay. For example, a URI at playlist index 3 sends
    				 // TRACK_INDEX 3.
    				 if(index != -1 && intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false)) {
    					 if(audioService != null) {
    						 audioService.setPlaylist(playlist);
    						 audioService.refresh();
    						 audioService.setActive(true);
    					 }
    					 // Play the downloaded file
    					 Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, Podcast4370.this, AudioService.class);
    					 playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
    					 playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
    					 // The PLAY intent goes to the service even when it is not bound.
    					 // bindAudioService then attaches to it for later updates.
    					 startService(playIntent);
    					 
    					 // Bind to the audio service if not already bound
    					 bindAudioService();
		    		 }
    			 }
    		 }
    		 else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
    			 String fromURI = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
	     		 if(fromURI != null && fromURI.length() > 0) {
	     			 if(playlist != null) {
			    		 int index = playlist.indexOf(fromURI);
			    		 // The toast is shown only for files that belong to this playlist.
			    		 if(index != -1) {
			    			 Toast.makeText(Podcast4370.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
			    		 }
		     		 }
	     		 }
    		 }
    		 else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {    			 
    			 String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
    			 if(filename != null) {
    				 // Only the load of this activity's cache file, the one named in
    				 // onAudioCacheConnected, triggers a new status scan.
    				 if(filename.equals("Podcast4370_cache.dat")) {
    					 loadCacheStatus();
    					 BaseAdapter adapter = (BaseAdapter) getListAdapter();
    		 			 if(adapter != null) {
    		 				 adapter.notifyDataSetChanged();
    		 			 }
    				 }
    			 }
    		 } 
    		 else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
    			 String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
	     		 if(errorMessage != null && errorMessage.length() > 0) {
	     			 Toast.makeText(Podcast4370.this, errorMessage, Toast.LENGTH_LONG).show();
	     		 }
    		 }
    	 }
    }
    
    private class AudioServiceReceiver extends BroadcastReceiver {
    	 @Override
    	 public void onReceive(Context context, Intent intent) {
    		 String action = intent.getAction();
    		 // Every broadcast is ignored unless the service is playing this activity's playlist.
    		 if(isPlayingFromPlaylist()) {
	    		 if("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED".equals(action)) {
	    			 String state = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.STATE");
					 int playerType = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 0);
					 
					 BaseAdapter adapter = (BaseAdapter) getListAdapter();
			    	 if(adapter != null) {
			    		 adapter.notifyDataSetChanged();
			    	 }
	    		 }
	    		 else if("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED".equals(action)) {
	    			 if(seekBar != null) {
	    				 // The service's position extra is used both as the seek bar progress and
	    				 // as the formatted elapsed time. It defaults to 0 when absent.
	    				 int seekPos = intent.getIntExtra("com.mivorio.dev236075.app249955.extra.SEEK_POSITION", 0);
	    				 seekBar.setProgress(seekPos);
	    				 setCurrentTime(TimeFormatter.formatMillis(seekPos));
	    			 }
	    		 }
	    		 else if("com.mivorio.dev236075.app249955.broadcast.ERROR".equals(action)) {
	    			 String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
	    			 if(errorMessage != null) {
	    				 // Errors replace the title text, and through setTrackTitle they also
	    				 // become the saved status text.
	    				 setTrackTitle(errorMessage);
	    			 }
	    		 }
    		 }
    	 }
    }
    
    private class SetRingtoneReceiver extends BroadcastReceiver {
   	 	@Override
   	 	public void onReceive(Context context, Intent intent) {
   	 		String action = intent.getAction();
   	 		// Both broadcasts are currently ignored
   	 		if("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)) {
   	 			 
   	 		}
   	 		else if("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action)) {
   	 			 
   	 		}
   	 	}
    }
    
    /**
     * Receive notifications about events from the playlist manager.
     */
    class PlaylistManagerReceiver extends BroadcastReceiver {
    	 @Override
    	 public void onReceive(Context context, Intent intent) {
    		 String action = intent.getAction();
    		 // Handles the replies to loadPlaylist and expandPlaylist sent by the manager.
    		 if("com.mivorio.dev236075.app249955.Podcast4370.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    			// Decided before the field is replaced. Playback is refreshed when the service has
    			// no playlist, or holds the same logical playlist as the old one.
    			boolean play = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
    			RepeatMode repeatMode = RepeatMode.OFF;
    			ShuffleMode shuffleMode = getShuffleMode();
    			Playlist newPlaylist = Podcast4370_PlaylistManager.getCurrentPlaylist();
				if(newPlaylist != null) {
	    			playlist = newPlaylist;
	    			// Loaded playlists always start with repeat off and take the shuffle mode that
	    			// was in effect before.
	    			playlist.setRepeatMode(repeatMode);
	    			playlist.setShuffleMode(shuffleMode);
	    			updateServicePlaylist(playlist);
    				updateListAdapter(getListView());
    				// The loaded playlist is written back right away through the manager's SAVE
    				// action.
    				savePlaylist();
    				if(play) {
	    				audioService.setPlaylist(playlist);
	    				audioService.refresh();
    				}
                    // Rebuilds the options menu, so the refresh and go-to-current-track items
                    // reflect the new playlist.
                    invalidateOptionsMenu();
				}
    		 }
    		 else if("com.mivorio.dev236075.app249955.Podcast4370.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    			 // No cache file exists, create a new playlist
    			expandPlaylist();
    		 }
    		 else if("com.mivorio.dev236075.app249955.Podcast4370.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    			 // Same as the loaded case, except that it does not save here. The expand intent
    			 // already asked for a save after expanding.
    			 boolean play = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
    			 RepeatMode repeatMode = RepeatMode.OFF;
    			 ShuffleMode shuffleMode = getShuffleMode();
    			 Playlist newPlaylist = Podcast4370_PlaylistManager.getCurrentPlaylist();
    			 if(newPlaylist != null) {
	    			 playlist = newPlaylist;
	    			 playlist.setRepeatMode(repeatMode);
	    			 playlist.setShuffleMode(shuffleMode);
	    			 updateServicePlaylist(playlist);
	    			 updateListAdapter(getListView());
	    			 if(play) {
	    				audioService.setPlaylist(playlist);
	    				audioService.refresh();
	    			 }
	    			 invalidateOptionsMenu();
    			 }
    			 // The spinner is hidden even when no expanded playlist was delivered.
    			 hideRefreshProgress();
    		 }
    		 else if("com.mivorio.dev236075.app249955.Podcast4370.PlaylistManager.broadcast.ERROR".equals(action)) {
    			 String status = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS");
    			 if(status != null) {
    				 // The status string must name a PlaylistStatus constant. Only ERROR_EXPANDING
    				 // stops the spinner, and other errors are ignored.
    				 PlaylistStatus errorStatus = PlaylistStatus.valueOf(status);
    				 switch(errorStatus) {
    				     case ERROR_EXPANDING: {
    				    	 hideRefreshProgress();
    				    	 break;
    				     }
    				     default: {
    				    	 break;
    				     }
    				 }
    			 }
    		 }
    	 }
    }
    
    /**
     * Registers the current playlist with the manager and then sends a SAVE intent naming the JSON
     * file.
     */
    final void savePlaylist() {
    	Intent saveIntent = new Intent("com.mivorio.dev236075.app249955.Podcast4370.PlaylistManager.action.SAVE", null, this, Podcast4370_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4370_playlist.json");
		Podcast4370_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
    }
    
    /**
     * Play the specified track, then bind to the audio service if not already bound.
     * @param index
     */
    final void playTrack(int index) {
		// The item is read through the list adapter, so the adapter must already be installed. The
		// playlist index is set first, so the playlist handed to the service points at the chosen
		// track.
		if(playlist != null) {
    		playlist.setCurrentIndex(index);
    	}
		
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if(item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
			if(audioCacheService != null) {
				// Resume from the position saved in the cache
				int seekPosition = audioCacheService.getPosition(item.getUri());
				if(seekPosition >= 0) {
					playIntent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", seekPosition);
				}
			}
			startService(playIntent);
			// Dropped so setTrackTitle looks the view up again.
			trackTitleView = null;
			
			// Flag that the service is being bound until the connection is established
			if(!serviceBound) {
				serviceBinding = true;
				bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}
	
	/**
	 * Return a user-friendly name for the ringtone type.
	 * @param type One of ringtone, notification sound, or alarm sound
	 * @return a user-friendly name for the ringtone type
	 */
    private String getRingtoneTypeName(int type) {
		String name;
		// Only the three RingtoneManager types are accepted. Any other value throws
		// IllegalArgumentException.
		switch(type) {
			case RingtoneManager.TYPE_RINGTONE: {
				name = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				name = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				name = getString(R.string.alarm_sound);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + type);
				
			}
		}
		return name;
	}
    
    /**
     * Ask the ringtone service to set the track as the requested ringtone type.
     * @param position The position of the track in the playlist
     * @param type One of ringtone, notification sound, or alarm sound
     */
    private void setAsRingtone(int position, int type) {
		// Nothing is attempted without mounted external storage. Live streams and invalid
		// positions produce a toast instead of a request.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		String message = null;
			int toastLength = Toast.LENGTH_LONG;
			if(playlist != null) {
				AudioItem item = null;
				if(playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if(item != null) {
					if(item.getType().isLiveStream()) {
						message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)); 
					} else {						
						TelephonyManager telMgr =
							(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                		boolean simAvailable = true;
            			if(telMgr != null) {
                    		// A phone type of PHONE_TYPE_NONE means the device has no telephony
                    		// radio. Only the ringtone type is refused then, while notification
                    		// and alarm sounds still go through.
                    		if(telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			    				simAvailable = false;
			    			}
            			}
                		if(!simAvailable && type == RingtoneManager.TYPE_RINGTONE) {
            				message = getString(R.string.unable_to_set_ringtone_on_wifi);
            			} else {
    						// The item, the playlist folder and the type are sent to
    						// SetRingtoneService. Its RINGTONE_SET or ERROR broadcast reaches
    						// SetRingtoneReceiver.
    						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
    						setRingtoneIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", item);
    						setRingtoneIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
    						setRingtoneIntent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE", type);
    						startService(setRingtoneIntent);
                		}
					}
				} else {
					message = getString(R.string.error_could_not_get_selected_item);
				}
			} else {
				message = getString(R.string.error_no_playlist);
			}
    		if(message != null) {
    			Toast.makeText(this, message, toastLength).show();
    		}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onUserLeaveHint () {
		AudioService service = audioService;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on return. An EXPANDED status rebuilds the
        // playlist, and a SAVED status reloads it with a one-day age limit. Other statuses do
        // nothing.
        if (playlistExpandable) {
        	ActivityHooks.onRestart();
        	PlaylistStatus status = Podcast4370_PlaylistManager.getStatus(this);
        	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	} else if (status == PlaylistStatus.SAVED) {
        		// Reload the playlist only if it is more than one day old
        		loadPlaylist(86400000L);   // 24 hours * 60 minutes * 60 seconds * 1000 milliseconds = 86400000
        	}
        }
    }
    
    private Intent createShareIntent() {
    	String listeningTo = "";
        // While the service is active, the now-playing text is used unless it is the no_track
        // placeholder, followed by the current item's URI. For example, now playing "X" with URI
        // "u" gives listening_to("X") + " u".
        if(audioService != null && audioService.isActive()) {
        	String currentTrack = audioService.getNowPlayingText();
        	if (currentTrack != null && currentTrack.length() > 0) {
	        	if (!currentTrack.equals(getString(R.string.no_track))) {
	        		listeningTo = getString(R.string.listening_to, currentTrack);
	        	}
	        }
        
	        AudioItem streamMetadata = audioService.getCurrentItem();
	        if (null != streamMetadata) {
	        	if (listeningTo.length() > 0) {
	        		listeningTo += " ";
	        	}
	        	listeningTo += streamMetadata.getUri();
	        }
        } else if(playlist != null && playlist.getCurrentIndex() != -1) {
        	// When the service is not active, the playlist's current item is described through
        	// describeTrack.
        	listeningTo = describeTrack(playlist.getCurrentItem());
        }

    	if(listeningTo.length() == 0)
    	{
    		// If nothing else produced text, the activity title is shared instead.
    		listeningTo = getString(R.string.listening_to, UiHelper.getActivityTitle(this, styleIndex));
    	}
    	
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listeningTo);
        return shareIntent;
    }
    
    private void showRefreshProgress() {
    	// With a refresh menu item, the spinner is shown as its action view now. Without one, the
    	// request is recorded for onCreateOptionsMenu to apply.
    	if(refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		refreshInProgress = false;
    	} else {
    		refreshInProgress = true;
    	}
    }

    final void hideRefreshProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
    	// Always clears any waiting request, even when no menu item exists yet.
    	refreshInProgress = false;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    int itemId = item.getItemId();
	    boolean result = false;
	    if(itemId ==  R.id.stop) {
	    	if(audioService != null) {
	    		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    		startService(intent);
	    	}
	        result = true;
	    }
	    else if(itemId ==  R.id.preferences) {
	    	startActivity(new Intent(this, PodcastPreferences.class));
	        result = true;
	    } else if(itemId ==  R.id.refresh) {
	    	// The list position is saved first, so updateListAdapter scrolls back to it after the
	    	// expanded playlist arrives.
	    	saveListPosition();
			expandPlaylist();
			result = true;
	    }
	    else if(itemId ==  R.id.share) {
	        Intent shareIntent = createShareIntent();
	        startActivity(shareIntent);
	        result = true;
	    }
	    else if(itemId ==  R.id.shuffle_mode_on) {
	    	ShuffleMode mode = ShuffleMode.SHUFFLE;
	    	if(audioService != null) {
	    		audioService.setShuffleMode(mode);
	    	}
	    	if(playlist != null) {
	    		playlist.setShuffleMode(mode);
	    	}
	        result = true;
	    }
	    else if(itemId ==  R.id.shuffle_mode_off) {
	    	ShuffleMode mode = ShuffleMode.SEQUENTIAL;
	    	if(audioService != null) {
	    		audioService.setShuffleMode(mode);
	    	}
	    	if(playlist != null) {
	    		playlist.setShuffleMode(mode);
	    	}
	        result = true;
	    }
	    else if(itemId ==  R.id.repeat_mode_off) {
	    	// The repeat items count as handled only when a playlist exists. Otherwise they fall
	    	// through to UiHelper and then to the superclass.
	    	if(playlist != null) {
		    	setRepeatMode(RepeatMode.OFF, null);
		        result = true;
	    	}
	    }
	    else if(itemId ==  R.id.repeat_mode_single) {
	    	if(playlist != null) {
		    	setRepeatMode(RepeatMode.ONE_TRACK, null);
		        result = true;
	    	}
	    }
	    else if(itemId ==  R.id.repeat_mode_all) {
	    	if(playlist != null) {
	    		setRepeatMode(RepeatMode.ALL_TRACKS, null);
		        result = true;
	    	}
	    }
	    else if(itemId ==  R.id.goto_current_track) {
	    	if(playlist != null && audioService != null) {
				boolean playlistPreparing = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				// Opens the episode screen for the current track only when the service is playing
				// this playlist. The playlist is registered with the manager before the activity
				// starts.
				if(playlistPreparing && (currentIndex != -1)) {
		        	Intent intent = new Intent(this, Podcast4370_Episode.class);
		        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        	intent.putExtra("TRACK_INDEX", currentIndex);
		        	Podcast4370_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}				
			}
	    	else {
	    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	}
	    	result = true;
	    }
	    // The short-circuit means later handlers run only when earlier ones returned false.
	    result = result || UiHelper.handleMenuItem(this, item);
	    result = result || super.onOptionsItemSelected(item);
	    return result;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent;
		// The list position is shifted by playlistOffset to get the playlist index. For example,
		// an offset of 0 and a tap on row 4 sends TRACK_INDEX 4.
		int targetId = playlistOffset + position;
		if (targetId >= 0) {
			intent = new Intent(this, Podcast4370_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", targetId);
			Podcast4370_PlaylistManager.setCurrentPlaylist(playlist);
			// The start is handed to ActivityHooks as a runnable and not started directly.
			ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
		} 
	    super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    // Each added item's id is the list position, not the playlist index. onContextItemSelected
	    // adds playlistOffset back.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    int index = info.position;
	    int targetId = playlistOffset + index;
	    if(playlist != null && playlist.isValidIndex(targetId)) {
			AudioItem item = playlist.getItem(targetId);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
		    	menu.setHeaderTitle(R.string.audio_context_menu_title);
		    }
    		// Playback and cache entries are added only while the cache service is bound. Share is
    		// added regardless.
    		if(audioCacheService != null) {
    			if(item != null && item.isDownloadable() && item.isLocalFile() == false
    					&& !audioCacheService.isCached(item.getUri())) {
    				if(downloadEnabled) {
		    			CacheState cacheState = audioCacheService.getStatus(item.getUri());
		    			// Download entries are skipped when the file is queued, downloading,
		    			// downloaded or playing. Download-and-play is also hidden while the file
		    			// is streaming.
		    			if(cacheState != CacheState.QUEUED
        						&& cacheState != CacheState.DOWNLOADING
        						&& cacheState != CacheState.DOWNLOADED // already in cache
        						&& cacheState != CacheState.PLAYING) {
		                    if(audioCacheService.getStatus(item.getUri()) != CacheState.STREAMING) {
		                    	 menu.add(MENU_GROUP_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download_and_play);
		                    }
		                    menu.add(MENU_GROUP_DOWNLOAD_NOPLAY, info.position, 0, R.string.audio_context_menu_download);
		    			}
	    			}
    				CacheState state = audioCacheService.getStatus(item.getUri());
    				if(state == CacheState.DOWNLOADING) {
    	        		menu.add(MENU_GROUP_DOWNLOAD_CANCEL, info.position, 0, R.string.audio_context_menu_cancel_download);
    	        	}
    				state = audioCacheService.getStatus(item.getUri());
    				// Stream is offered unless the file is already streaming, downloading,
    				// downloaded or playing.
    				if(state != CacheState.STREAMING
    						&& state != CacheState.DOWNLOADING
    						&& state != CacheState.DOWNLOADED // already in cache
    						&& state != CacheState.PLAYING) {
    					menu.add(MENU_GROUP_STREAM, info.position, 0, R.string.audio_context_menu_stream);
    				}
	        		boolean localPlaylist = false;
    				// localPlaylist is true only when the service holds this playlist and this row
    				// is its current track. Pause, stop and service-based rewind depend on it.
    				boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
	    			if(isCurrentTrack) {
	    				localPlaylist = playlist.isCurrentIndex(targetId);
	    			}
    				if(localPlaylist && audioService.isPlaying()) {
    					menu.add(MENU_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
    				}
    				if(localPlaylist && (audioService.isPlaying() || audioService.isPaused())) {
		                menu.add(MENU_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
		                if((audioService != null) && (audioService.getPosition() > 0)) {
		                    menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
		                }
		    		} else {
		    			// For other rows, rewind is offered when the cache stores a resume
		    			// position above 0.
		    			if(audioCacheService.getPosition(item.getUri()) > 0) {
		    				menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
		    			}
		    		}
    			} else {
	        		boolean localPlaylist = false;
    				boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
	    			if(isCurrentTrack) {
	    				localPlaylist = playlist.isCurrentIndex(targetId);
	    			}
    				// This branch covers local, non-downloadable or already cached items. It uses
    				// the playlist's own PlaybackState instead of asking the service.
    				PlaybackState playlistState = playlist.getState();
	    			// Play is offered unless this row is the current track and already Playing.
	    			// Pause is offered while Playing or Preparing, and Stop unless Stopped.
	    			if(!localPlaylist || playlistState != PlaybackState.Playing) {
	    				menu.add(MENU_GROUP_PLAY, info.position, 0, R.string.audio_context_menu_play);
    				}
	    			if(localPlaylist) {
	    				if(playlistState == PlaybackState.Playing
	    						|| playlistState == PlaybackState.Preparing) {
	    					menu.add(MENU_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
	    				}
	    				if(playlistState != PlaybackState.Stopped) {
		    				menu.add(MENU_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
	    				}
		    			if((audioService != null) && (audioService.getPosition() > 0)) {
		                    menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
		                }
		    		} else {
		    			if(audioCacheService.getPosition(item.getUri()) > 0) {
		    				menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
		    			}
		    		}
			        // Delete is offered only when the file is in the cache.
			        if((item != null) && audioCacheService.isCached(item.getUri())){
	                    menu.add(MENU_GROUP_DELETE, info.position, 0, R.string.audio_context_menu_delete);
			        }
    			}
    		}
		    if(shareMenuEnabled) {
				menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
	    }	    
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
	    // Handle item selection
	    int itemId = item.getItemId();
	    // Items with id -1 carry no list position and go straight to the superclass.
	    if (itemId == -1) {
	    	return super.onContextItemSelected(item);
	    }
	    // Converts the list position stored as the item id back into a playlist index.
	    int index = playlistOffset + itemId;
    	switch(item.getGroupId()) {
	    	case MENU_GROUP_SET_AS_RINGTONE: {
	        	if(ringtoneMenuEnabled) {
			    	setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
	        	}
		        break;
		    }
	    	case MENU_GROUP_SET_AS_NOTIFICATION: {
	    		if(notificationMenuEnabled) {
			    	setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
	    		}
		    	break;
		    }
	        case MENU_GROUP_SET_AS_ALARM: {
	        	if(alarmMenuEnabled) {
			    	setAsRingtone(index, RingtoneManager.TYPE_ALARM);
	        	}
		        break;
		    }
	    	case MENU_GROUP_SHARE: {
				if(shareMenuEnabled) {
					if(playlist != null) {
						AudioItem streamMetadata = playlist.getItem(index);
						if(streamMetadata != null) {
							String listeningTo = describeTrack(streamMetadata);
							
							if(listeningTo.length() == 0) {
								listeningTo = getString(R.string.listening_to, UiHelper.getActivityTitle(this, styleIndex));
							}
							
							Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listeningTo);
							startActivity(shareIntent);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
	    	case MENU_GROUP_TRACK_INFO: {
	    		if(playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if(audioItem != null) {
						audioItem.getType().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
	    		}
		        break;
		    }
	    	case MENU_GROUP_DOWNLOAD: {
	    		if(playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
	        		if(audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
	        			if(audioCacheService != null) {
	        				// When the cache is bound, the call is made directly. Its third
	        				// argument is true here and false for the no-play group, matching the
	        				// AUTOPLAY extra sent on the unbound path.
	        				audioCacheService.download(audioItem.getUri(), false, true);
	        			} else {
	        				// When the cache is not bound, the download is requested by intent.
	        				// The DOWNLOADED broadcast with AUTOPLAY true later starts playback
	        				// through AudioCacheServiceReceiver.
	        				Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	                		intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri()); 
	                		intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
	                		startService(intent);
	        			}
	        		}
	    		}
        		break;
        	}
	    	case MENU_GROUP_DOWNLOAD_NOPLAY: {
	    		if(playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
	        		if(audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
	        			if(audioCacheService != null) {
	        				audioCacheService.download(audioItem.getUri(), false, false);
	        			} else {
	        				Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	                		intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri()); 
	                		intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
	                		startService(intent);
	        			}
	        		}
	    		}
        		break;
        	}
	    	case MENU_GROUP_DOWNLOAD_CANCEL: {
	    		if(playlist != null && audioCacheService != null) {
	        		AudioItem streamItem = playlist.getItem(index);
	        		if(streamItem != null) {
	        			// The cancel request is sent only when the cache service is bound.
	        			audioCacheService.cancelDownload(streamItem.getUri());
	        		}
	    		}
        		break;
        	}
	    	case MENU_GROUP_STREAM: {
	    		// Streaming and playing both go through playTrack, which passes any stored resume
	    		// position.
	    		playTrack(index);
	    		break;
	    	}
	    	case MENU_GROUP_PLAY: {
	    		playTrack(index);
	    		break;
	    	}
	    	case MENU_GROUP_PAUSE: {
	    		// Pause and stop act only on the service's current track of this same playlist.
	    		// The service is refreshed and marked active before the intent is sent.
	    		if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
	    			audioService.refresh();
	    			audioService.setActive(true);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
	    		}
	    		break;
	    	}
	    	case MENU_GROUP_STOP: {
	    		if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
	    			audioService.refresh();
	    			audioService.setActive(true);
		    		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		    		startService(intent);
	    		}
	    		break;
	    	}
	    	case MENU_GROUP_REWIND: {
	    		if(audioService != null && playlist != null) {
		    		boolean playlistUpdated = false;
		    		// For the current track, the service seeks to 0 and the cached resume position
		    		// is reset. For any other row, only the cached position is reset, so the next
		    		// playTrack starts at 0.
		    		if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
			    		audioService.refresh();
			    		audioService.setActive(true);
			    		audioService.seekTo(0);
						if(audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(index), 0);
						}
						playlistUpdated = true;
		    		} else if(audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUri(index), 0);
						playlistUpdated = true;
		    		}
					if(playlistUpdated) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
	    		}
	    		break;
	    	}
	    	case MENU_GROUP_DELETE: {
	    		if(playlist != null) {
	        		AudioItem streamItem = playlist.getItem(index);
	        		if(streamItem != null) {
	                    if (audioCacheService != null) {
	                		// When the cache is not bound, the same delete is sent as a DELETE
	                		// intent. Either way the DELETED broadcast later shows a toast.
	                		audioCacheService.deleteItem(streamItem.getUri());
	                    }
	                    else {
	                		Intent intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	                		intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", streamItem.getUri()); 
	                		startService(intent);
	                    }
	                }
	        	}
	    		break;
	    	}
	    	default: {
	    		// Pass to the super class to invoke standard method
	    		return super.onContextItemSelected(item);
	    	}
    	}
	    // Every group handled above returns true, including the ringtone groups whose flags are
	    // false.
	    return true;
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
	 * Stores the service, hands it the playlist and retries any pending restore. It then rebuilds
	 * the menu so the go-to-current-track visibility is recalculated.
	 */
	public void onAudioServiceConnected(AudioService service) {
		audioService = service;
		serviceBound = true;
		serviceBinding = false;
		updateServicePlaylist(playlist);
		if(pendingRestore) {
			updateListAdapter(getListView());
		}
		invalidateOptionsMenu();
	}

	public void onAudioServiceDisconnected() {
		// Only the flags are cleared. The audioService reference itself is kept.
		serviceBound = false;
		serviceBinding = false;
	}

	public void onAudioCacheConnected(AudioCacheService service) {
		audioCacheService = service;
		audioCacheBound = true;
		audioCacheBinding = false;
		// The cache is switched to this activity's file first. When the service reports that file
		// as LOADED, AudioCacheServiceReceiver starts another status scan.
		audioCacheService.switchCache("Podcast4370_cache.dat");
		// The service is refreshed only when it is playing this activity's playlist.
		if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
			audioService.refresh();
		}
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if(adapter != null) {
			adapter.setCacheStore(audioCacheService);
		}
		loadCacheStatus();
	}

	public void onAudioCacheDisconnected() {
		audioCacheBound = false;
		audioCacheBinding = false;
		// Any running status scan is cancelled, and the adapter stops reading from the cache
		// store.
		if(cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if(adapter != null) {
			adapter.setCacheStore(null);
		}
	}

	public void showTrackInfo(String title, String artist, String album, String year, String shoutcast, String description) {
		// Called when the fetch finishes. The progress dialog is destroyed, so the next fetch
		// builds a fresh one. The task and item are cleared, so a save no longer reopens the
		// progress dialog. The scroll offset is reset, and showDialog lets onPrepareDialog fill
		// the new fields.
		removeDialog(DIALOG_GETTING_TRACK_INFO);
		pendingTask = null;
		trackInfoItem = null;
		trackTitle = title;
		trackArtist = artist;
		trackAlbum = album;
		trackYear = year;
		trackShoutcast = shoutcast;
		trackDescription = description;
		trackInfoScrollY = 0;
		showingTrackInfo = true;
		showDialog(DIALOG_GET_TRACK_INFO);
	}

	public void cancelTrackInfo() {
		// Stops the running fetch, if any, and destroys the progress dialog without showing any
		// details.
		if(pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		trackInfoItem = null;
		removeDialog(DIALOG_GETTING_TRACK_INFO);
	}

	public int getTrackInfoScrollY() {
		return trackInfoScrollY;
	}

	public void setShowingTrackInfo(boolean showing) {
		showingTrackInfo = showing;
	}
}
