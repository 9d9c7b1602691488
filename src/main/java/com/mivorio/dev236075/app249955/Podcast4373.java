/*
 * Shows a podcast playlist as a list and plays, downloads, deletes and shares its tracks by
 * sending intents to the audio service, the audio cache service, the ringtone service and the
 * playlist manager service. onCreate either builds the playlist at once from resource arrays or
 * asks the playlist manager to load or expand it; the manager's broadcasts then install the
 * playlist and hand it to the audio service. onStart binds the two services and registers four
 * broadcast receivers, and onStop undoes each of these. The playlist, audioService and
 * audioCacheService fields can each be null at any time, so the code checks them before use. Track
 * details are fetched by a background task that onPrepareDialog starts, are shown in a dialog, and
 * are kept across recreation through the saved state bundle.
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

// This is the main list of audio tracks
public class Podcast4373 extends SherlockListActivity implements View.OnClickListener, TrackInfoOwner, TrackInfoScreen, AudioServiceClient, AudioCacheClient, CachedPlaylistScreen
{
	// Context menu groups
	private static final int CONTEXT_MENU_RINGTONE = 1;
	/**
	 * Context menu group ids. onContextItemSelected picks the action by group id, while the item
	 * id carries the list row, so each group id must stay distinct.
	 */
	private static final int CONTEXT_MENU_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_ALARM = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_SHOW_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_STREAM = 14;
	private static final int CONTEXT_MENU_PLAY = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_REWIND = 18;
	private static final int CONTEXT_MENU_DELETE = 19;

	/**
	 * Ids passed to showDialog and removeDialog; onCreateDialog and onPrepareDialog switch on
	 * them.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Sent to the playlist manager as its maximum age in milliseconds: 86,400,000 ms is one day.
	 * onCreate sends zero instead when it restores a track info state.
	 */
	private static final long PLAYLIST_REFRESH_INTERVAL = 86400000L;

	/**
	 * Static, so every instance of this screen shares it; when false, the context menu offers no
	 * download entries.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * Shared across instances; onCreate uses it to look up the "gallery" resource for the action
	 * bar.
	 */
	private static ThemeHelper styleHelper = new ThemeHelper();
	/**
	 * -1 means not resolved yet; onCreate fills it from UiHelper, and it is later passed to the
	 * action bar and title helpers.
	 */
	int themeStyle = -1;
	
	/**
	 * Current list of tracks. It is null until it is built from resources or delivered by the
	 * playlist manager, and the manager receiver can replace it at any time.
	 */
	Playlist playlist;
	private PlayMode playerType = PlayMode.STREAM;
	/**
	 * A single toast is reused so that quick repeat mode changes replace the shown text rather
	 * than queue several messages.
	 */
	private Toast toast = null;
	
	CacheStore adapterListener;
	/**
	 * Each service has a bound flag and a binding flag: binding is true from bindService until the
	 * connection callback, bound after it. Checking both keeps a second bindService from starting
	 * while one is pending.
	 */
	AudioCacheService audioCacheService;
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	AudioService audioService;
	boolean audioServiceBound = false;
	private boolean audioServiceBinding = false;
	
	/**
	 * The ringtone, notification and alarm handlers in onContextItemSelected act only when these
	 * flags are true.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	/**
	 * shareEnabled adds Share to the context menu; shareMenuEnabled decides whether the action bar
	 * share item survives onCreateOptionsMenu.
	 */
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	
	boolean loadPending = false;
	
	// Handler to get back on the UI thread so we can update UI elements
	private final Handler handler = new Handler();
	
	private ImageView backgroundView;

	/**
	 * Read and written by the audio service receiver; onStop sets it to null.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private String statusText;
	private TextView titleView;
	
	/**
	 * Added to every adapter position to get a playlist index, in the context menu, in
	 * onContextItemSelected and in onListItemClick.
	 */
	private int listOffset;
    
	/**
	 * Screen rotation seen at creation, or -1 when no default display was found.
	 */
	private int displayRotation = -1;
    
	private View trackInfoView;
	/**
	 * The item whose details are being fetched; non-null while the progress dialog is in use, and
	 * saved so that a fetch can be resumed after recreation.
	 */
	AudioItem trackInfoItem;
	/**
	 * The fetched details that the track info dialog shows; onSaveInstanceState stores them and
	 * onCreate reads them back.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the description area, saved with the state and restored after the dialog is
	 * laid out.
	 */
	int trackInfoScrollY;
	boolean showingTrackInfo;
	/**
	 * The running fetch, kept so that cancelTrackInfo and onDestroy can cancel it.
	 */
	Cancelable trackInfoTask;
	/**
	 * List view state restored in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * When false, onCreateOptionsMenu removes the refresh item; it is true for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when the spinner was asked for before the refresh menu item existed; onCreateOptionsMenu
	 * shows the spinner then.
	 */
	private boolean progressPending;
	private MenuItem refreshMenuItem;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean configChanging;
	private boolean playlistExpandable;
	/**
	 * When true, updateListAdapter may start playback at index 0 once both a playlist and the
	 * audio service exist; onCreate sets it to false.
	 */
	boolean pendingPlaybackSync;

	/**
	 * Started each time the cache service connects or announces that this screen's cache file was
	 * loaded; onStop and a cache disconnect cancel it.
	 */
	CacheStatusTask loadTask;

	/**
	 * Each receiver is null whenever it is not registered; onStart creates one only when it is
	 * null, and onStop unregisters it and sets it back to null.
	 */
	private Podcast4373$AudioServiceReceiver audioReceiver;
	private Podcast4373$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast4373$SetRingtoneReceiver ringtoneReceiver;
	private Podcast4373$PlaylistManagerReceiver playlistReceiver;

	/**
	 * The same connection instance must be passed to unbindService in onStop as was given to
	 * bindService.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);

	private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);


	/**
	 * The transport buttons work on the audio service; prev and next fall back to moving the local
	 * playlist cursor when the service is not playing this playlist.
	 */
	@Override
	public void onClick(View view)
	{
		int id;
    	
		if (null != view) {
			id = view.getId();
			
			if (id == R.id.play) {
				// Start playback at the current item in the playlist
				if (audioService != null) {
					// Set the service as a playlist in order to use the local playlist
					audioService.setPlaylist(playlist);
					// The service is given the local playlist first, so that the track index in
					// the intent refers to this list.
					audioService.refresh();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// With no playlist the service is asked to start at index 0.
					intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					// The same player type value is sent by startAudioService and by the cache
					// receiver's auto play path.
					intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// When the service is not on this playlist, only the local cursor moves, and the
				// list is redrawn so that the highlighted row follows it.
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				ShuffleMode shuffleMode;
				String shuffleMsg;
				
				// Toggles between two modes: any mode other than SEQUENTIAL becomes SEQUENTIAL.
				// Both the service and the playlist get the new mode so that they agree, but the
				// choice is not written to preferences.
				if (getPlaybackOrder() == ShuffleMode.SEQUENTIAL) {
					shuffleMode = ShuffleMode.SHUFFLE;
					shuffleMsg = getString(R.string.audio_shuffle_is_on);
				}
				else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
					shuffleMsg = getString(R.string.audio_shuffle_is_off);
				}
				Toast.makeText(this, shuffleMsg, Toast.LENGTH_SHORT).show();
				if (audioService != null) {
					audioService.setShuffleMode(shuffleMode);
				}
				if (playlist != null) {
					playlist.setShuffleMode(shuffleMode);
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// The current repeat mode comes from preferences, not from the playlist, and
				// cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. Enum valueOf
				// throws IllegalArgumentException if the stored name is not a RepeatMode constant.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that the activity is being recreated for a configuration change rather than
		// stopped for good.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onBackPressed()
	{
		// The hook runs before super, which by default finishes the activity.
		ActivityHooks.onBackPressed(this);
    	
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
	
		setContentView(R.layout.audio_list);

		// Resolved once from UiHelper when this instance is first created.
		if (themeStyle == -1) {
			themeStyle = UiHelper.getThemeIndex((Context) this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			// Set the actionbar
			UiHelper.setupActionBar(actionBar, false, styleHelper.lookup(this, "gallery"));
			UiHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
		// A long press on a row opens the menu that onCreateContextMenu builds.
		registerForContextMenu(listView);
        
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean resumed;

		if (bundle != null) {
			// Restore the previous instance state
			this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			this.trackInfoItem = bundle.getParcelable("GettingTrackInfo");
			// A pending fetch or an open dialog counts as a resume, which later makes loadPlaylist
			// accept any cached playlist age.
			resumed = this.trackInfoItem != null || this.showingTrackInfo;
       		
			this.trackInfoTitle = bundle.getString("TrackInfoTitle");
			this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			this.trackInfoArtist = bundle.getString("TrackInfoArtist");
			this.trackInfoYear = bundle.getString("TrackInfoYear");
			this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			this.trackInfoDescription = bundle.getString("TrackInfoDescription");
			this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			this.statusText = bundle.getString("StatusText");
			if (this.statusText != null) {
				// Puts back the title or error text that was shown before recreation.
				setTrackTitle(this.statusText);
			}
       		
			this.progressPending = bundle.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		else {
			resumed = false;
		}
       	
		this.pendingPlaybackSync = false;
        
		// If the PlaylistManager is busy, don't instantiate anything
		if (Podcast4373_PlaylistManager.isLoadingOrExpanding(this)) {
			if (bundle == null) {
				// With no saved state, both flags are computed here, because the manager's later
				// broadcast does not set them.
				this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4373_track_types, R.array.Podcast4373_track_files);
			}
	    	
			// The spinner is shown only while an expand is running; a plain load shows none.
			if (Podcast4373_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		else {
			// See if a playlist should be expanded
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast4373_track_types, R.array.Podcast4373_track_files);
	    	
			// An expandable playlist is never built here: the manager answers with a
			// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the receiver installs the list
			// or starts an expand.
			if (this.playlistExpandable) {
				// This playlist can be expanded when needed
				this.needRefreshAction = true;
				// Start the playlist manager - it will call back with the list
				loadPlaylist(resumed || this.showingTrackInfo ? 0 : PLAYLIST_REFRESH_INTERVAL);
			}
			else {
				// Create the playlist from resources only
				this.playlist = (new PlaylistBuilder(this))
				.setName("Podcast4373/podcast_playlist_249955_236075_4373")
				.setTracks(this, R.array.Podcast4373_track_files, R.array.Podcast4373_track_titles, R.array.Podcast4373_track_descriptions, R.array.Podcast4373_track_types)
				.setExpandMode(ExpandMode.MANUAL)
				.setShuffleMode(getPlaybackOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4373_Episode")
				.build();
		    	
				// The list from resources is complete at once, so the adapter is attached
				// immediately.
				this.updateListAdapter(listView);
			}
		}

		// Keycode volume control works all the time. Pass unhandled events up to the system.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
		// Runs after the content view is set, because it looks up the content layout by id.
		ActivityHooks.setupLayout(this, (LinearLayout) findViewById(R.id.contentLayout));
        
		ActivityUtils.init(this);
        
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Rotation values come from the Surface constants.
			this.displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
    	
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	
		// The menu items below take the raw row position as their item id; onContextItemSelected
		// adds listOffset again to get this same index.
		int position = this.listOffset + info.position;
    	
		// Validate that the index is valid
		if (playlist != null && playlist.isValidIndex(position)) {
			// Get the AudioItem for the current position
			AudioItem audioItem = playlist.getItem(position);
	    	
			// A null item keeps the generic title, and only Share can be added for it.
			if (null != audioItem) {
				menu.setHeaderTitle(audioItem.getTitle());
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
	    	
			// Without a bound cache service, only the Share entry can be added.
			if (audioCacheService != null) {
				// Check which context menu to show
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocal() && !audioCacheService.isCached(audioItem.getUri())) {
					if (downloadEnabled) {
						boolean canDownload = false;
						CacheState status;

						// See if the cache has this item
						if (audioCacheService != null) {
							status = audioCacheService.getStatus(audioItem.getUri());
							// Download is offered in every state except QUEUED, DOWNLOADING,
							// DOWNLOADED and PLAYING. A STREAMING item still gets the plain
							// download entry, but not download and play.
							if (status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING) {
								canDownload = true;
							}
						}
		    	        
						if (canDownload) {
							// Don't do this if it's in the middle of being streamed
							if (audioCacheService.getStatus(audioItem.getUri()) != CacheState.STREAMING) {
								// Add a menu item to download and start playing
								menu.add(CONTEXT_MENU_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							// Add a menu item for download without playing
							menu.add(CONTEXT_MENU_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
						}
					}
	    	        
					boolean canCancel = false;
					// See if it's being downloaded
					if (audioCacheService != null) {
						// Cancel is offered only while the item is actually DOWNLOADING, not while
						// it is QUEUED.
						if (audioCacheService.getStatus(audioItem.getUri()) == CacheState.DOWNLOADING) {
							canCancel = true;
						}
					}
	    	        
					if (canCancel) {
						// Cancel download
						menu.add(CONTEXT_MENU_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
	    	        
					boolean canStream = false;
					CacheState status;

					// See if the cache has this item
					if (audioCacheService != null) {
						status = audioCacheService.getStatus(audioItem.getUri());
						// Streaming is refused while the item is already streaming, downloading,
						// downloaded or playing.
						if (status != CacheState.STREAMING && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING) {
							canStream = true;
						}
					}
			        
					if (canStream) {
						// Stream the current track
						menu.add(CONTEXT_MENU_STREAM, info.position, 0, R.string.audio_context_menu_stream);
					}

					// Active means that the service holds this playlist and this row is its
					// current index.
					boolean active = isPlaylistPlaying() && playlist.isCurrentIndex(position);
		        	
					if (active && audioService.isPlaying()) {
						// Pause the current track
						menu.add(CONTEXT_MENU_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
					}
		
					// For the active row, stop is shown when it is playing or paused, and rewind
					// when the service position is past zero; any other row gets rewind only when
					// the cache remembers a position past zero for its URI.
					if (active && (audioService.isPlaying() || audioService.isPaused())) {
						// Stop the current track
						menu.add(CONTEXT_MENU_STOP, info.position, 0, R.string.audio_context_menu_stop);
			    			
						if (audioService != null && audioService.getPosition() > 0) {
							// Rewind to start of track
							menu.add(CONTEXT_MENU_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getPosition(audioItem.getUri()) > 0) {
						// Rewind to start of track for stopped track
						menu.add(CONTEXT_MENU_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
					}
				}
				else {
					boolean active = isPlaylistPlaying() && playlist.isCurrentIndex(position);
					// These entries use the playlist's own playback state rather than asking the
					// service.
					PlaybackState state = playlist.getState();

					// Play the current track
					if (!active || state != PlaybackState.Playing) {
						// Play is offered unless this row is the active one and is already
						// playing.
						menu.add(CONTEXT_MENU_PLAY, info.position, 0, R.string.audio_context_menu_play);
					}
					
					if (active) {
						// Preparing counts as playing for pause, so a track that is still
						// buffering can be paused.
						if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
							// Pause the current track
							menu.add(CONTEXT_MENU_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
						}
			            
						if (state != PlaybackState.Stopped) {
							// Stop the current track
							menu.add(CONTEXT_MENU_STOP, info.position, 0, R.string.audio_context_menu_stop);
						}
			            
						if (audioService != null && audioService.getPosition() > 0) {
							// Rewind to start of track
							menu.add(CONTEXT_MENU_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getPosition(audioItem.getUri()) > 0) {
						// Rewind to start of track
						menu.add(CONTEXT_MENU_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
					}

					// Delete appears only when the item's file is in the cache.
					if (audioItem != null && audioCacheService.isCached(audioItem.getUri())) {
						// Delete the current track from the cache
						menu.add(CONTEXT_MENU_DELETE, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}

			// Share can be added whenever the row's index is valid, with or without the cache
			// service.
			if (shareEnabled) {
				// Share this item
				menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
    
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = true;
		
		Intent intent = null;
		int itemId;
    	
		// An id of -1 cannot be a row position, so such items go to the default handler. Example:
		// with listOffset 0, row 3 gives playlist index 3.
		if (-1 != (itemId = item.getItemId())) {
			// The item id is the list position
			itemId += this.listOffset;
		} else {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
		case CONTEXT_MENU_RINGTONE:
			// With these flags false, selecting these groups does nothing.
			if (this.ringtoneAllowed) {
				// Ring tone selected for the current item index
				setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
			}
			break;
    		
		case CONTEXT_MENU_NOTIFICATION:
			if (this.notificationAllowed) {
				// Notification selected for the current item index
				setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
    		
		case CONTEXT_MENU_ALARM:
			if (this.alarmAllowed) {
				// Alarm sound selected for the current item index
				setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
			}
			break;
    		
		case CONTEXT_MENU_SHARE:
			if (this.shareEnabled) {
				if (this.playlist != null) {
					// Get the selected AudioItem
					AudioItem audioItem = playlist.getItem(itemId);
					if (null != audioItem) {
						// describeItem gives the title with any details, plus the URI, inside the
						// listening_to text; the activity title is the fallback when that text is
						// empty.
						String details = describeItem(audioItem);
						if (0 == details.length()) {
							details = getString(R.string.listening_to, 
									UiHelper.getActivityTitle(this, this.themeStyle));
						}
						
						// Share this item
						intent = new Intent(Intent.ACTION_SEND);
				    	
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, details);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				if (null != intent) {
					startActivity(intent);
				}
			}
			break;

		case CONTEXT_MENU_SHOW_TRACK_INFO:
			if (this.playlist != null) {
				// Get the selected AudioItem
				AudioItem audioItem = playlist.getItem(itemId);
				if (null != audioItem) {
					audioItem.getType().isLiveStream();
					// The item is stored before showDialog, because onPrepareDialog reads it to
					// choose and start the fetch task.
					this.trackInfoItem = audioItem;
			
					// Launch the ProgressDialog
					showDialog(DIALOG_GETTING_TRACK_INFO);
				}
			}
			break;

		case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
			if (this.playlist != null) {
				AudioItem audioItem = playlist.getItem(itemId);
				// Live streams cannot be downloaded, so they are skipped with no message.
				if (null != audioItem && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
					if (audioCacheService != null) {
						// With the cache bound, its download call is used directly; otherwise a
						// DOWNLOAD intent starts the cache service. When its DOWNLOADED or
						// ALREADY_IN_CACHE broadcast carries AUTOPLAY true, the cache receiver
						// starts playback of that item.
						audioCacheService.download(audioItem.getUri(), false, true);
					}
					else {
						// Schedule the file for download before playing
						intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
						intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", true);
						startService(intent);
					}
				}
			}
			break;
		    	
		case CONTEXT_MENU_DOWNLOAD:
			if (this.playlist != null) {
				AudioItem audioItem = playlist.getItem(itemId);
				if (null != audioItem && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
					if (this.audioCacheService != null) {
						// Same as download and play, except that auto play is off, so the item is
						// only stored.
						this.audioCacheService.download(audioItem.getUri(), false, false);
					}
					else {
						// Schedule the file for download but don't play
						intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
						intent.putExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
			}
			break;

		case CONTEXT_MENU_CANCEL_DOWNLOAD:
			// Cancel download for the selected item
			if (this.playlist != null && this.audioCacheService != null) {
				AudioItem audioItem;
				if (null != (audioItem = playlist.getItem(itemId))) {
					// Needs the bound service; with no binding the selection is ignored.
					this.audioCacheService.cancelDownload(audioItem.getUri());
				}
			}
			break;

		case CONTEXT_MENU_STREAM:
			// Streaming and playing go through the same path; the audio service decides where the
			// data comes from.
			startPlayback(itemId);
			break;

		case CONTEXT_MENU_PLAY:
			startPlayback(itemId);
			break;

		case CONTEXT_MENU_PAUSE:
			// Acts only when the service holds this playlist and the row is its current track, so
			// pausing another row has no effect.
			if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
				// Pause the current track
				this.audioService.refresh();
				// refresh and setActive run before the intent is sent, so that the service handles
				// it with this playlist active.
				this.audioService.setActive(true);
				startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
			}
			break;

		case CONTEXT_MENU_STOP:
			if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
				// Stop the current track
				this.audioService.refresh();
				this.audioService.setActive(true);
				startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
			}
			break;

		case CONTEXT_MENU_REWIND:
			if (this.audioService != null && this.playlist != null) {
				boolean change;

				// For the current track, the service seeks to 0 and the saved cache position is
				// reset; for any other track, only the saved position is reset. The list is
				// redrawn so that the row shows its new position.
				if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId)) {
					// Seek the current track to 0
					this.audioService.refresh();
					this.audioService.setActive(true);
					this.audioService.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUri(itemId), 0);
					}
					change = true;
				}
				else if (audioCacheService != null) {
					audioCacheService.setPosition(playlist.getUri(itemId), 0);
					change = true;
				}
				else {
					change = false;
				}
				
				if (change) {
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
			}
			break;

		case CONTEXT_MENU_DELETE:
			if (this.playlist != null) {
				AudioItem audioItem = playlist.getItem(itemId);
				if (null != audioItem) {
					if (this.audioCacheService != null) {
						// Through the bound cache when there is one; otherwise a DELETE intent
						// starts the cache service. The cache receiver later shows a message if
						// the deleted URI is in this playlist.
						this.audioCacheService.deleteItem(audioItem.getUri());
					}
					else {
						// Schedule the file for deletion from the cache
						intent = new Intent("com.mivorio.dev236075.app249955.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev236075.app249955.extra.FROM_URI", audioItem.getUri());
						startService(intent);
					}
				}
			}
			break;

		default:
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}
    
	/**
	 * Builds "title (artist, album, date) uri" inside the listening_to string, and leaves out any
	 * empty detail. Example: title "Ep 1", artist "A", no album, no date, URI "u" gives "Ep 1 (A)
	 * u". With no title, the URI alone is used; with neither title nor URI, the text is empty.
	 */
	private String describeItem(AudioItem item)
	{
		String itemTitle;
		if (item != null) {
			// Build a description of the item - title, artist, album, date and location
			itemTitle = item.getTitle();
			if (itemTitle != null && itemTitle.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getDate();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
		    	
				if (hasArtist || hasAlbum || hasYear) {
					// There is some sort of metadata about this track
					String detail = itemTitle + " (";
					
					if (hasArtist) {
						detail += artist;
						if (hasAlbum) detail += ", " + album;
						
						if (hasYear) {
							// The date string is parsed by DateParser and shown as an abbreviated
							// date.
							detail += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasAlbum) {
						detail += album;
						if (hasYear) {
							detail += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					}
					else if (hasYear) {
						detail += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
							DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
			
					itemTitle = detail + ")";
				}
		    	
				// The title is not empty here, so the URI always follows it after a space.
				itemTitle = (itemTitle.length() > 0 ? itemTitle + " " : itemTitle) + item.getUri();
			}
			else {
				String itemUri = item.getUri();
				if (itemUri != null && itemUri.length() > 0) {
					itemTitle = item.getUri();
				}
				else {
					itemTitle = "";
				}
			}
		}
		else {
			itemTitle = "";
		}

		return getString(R.string.listening_to, itemTitle);
	}
    
	private void setAsRingtone(int index, int type)
	{
		// Every path needs mounted external storage; without it, a toast names the requested sound
		// type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (this.playlist != null) {
				// Get the AudioItem for the given index
				AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
	           	
				if (null != audioItem) {
					// A live stream has no file that could be used as a sound.
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
					}
					else {
						// A ringtone is only useful on a device that has a phone
						TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						boolean usingMobileNetwork = true;
						if (null != manager) {
							// Devices whose phone type is NONE cannot take a ringtone, but can
							// still take a notification or alarm sound. A missing TelephonyManager
							// counts as a phone.
							usingMobileNetwork = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						}
						
						if (!usingMobileNetwork && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							// Pass the audio item to the SetRingtoneService
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}
    
	/**
	 * Asks the playlist manager to read the saved playlist file, giving it a maximum age in
	 * milliseconds. Its answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 * savePlaylist and expandPlaylist use the same file name.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.action.LOAD", null, this, Podcast4373_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4373_playlist.json");
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * The first call creates the adapter with the current playlist and cache service, either of
	 * which may be null; later calls swap in the playlist, and also the cache store when one is
	 * bound.
	 */
	void updateListAdapter(ListView list)
	{
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast4373));
			}
			else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						listAdapter.setCacheStore(audioCacheService);
					}
				}
			}
			
			// Now scroll to the previous view
			SharedPreferences options = getPreferences(Context.MODE_PRIVATE);
			if (options != null) {
				// Restores the first visible row and its pixel offset saved by saveListPosition;
				// with nothing saved, both are 0, so the list starts at the top.
				int currentIndex = options.getInt("listIndex", 0);
				int currentPosition = options.getInt("listTop", 0);
				
				getListView().setSelectionFromTop(currentIndex, currentPosition);
			}
			
			if (this.pendingPlaybackSync && playlist != null && audioService != null) {
				boolean is = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				
				// Playback restarts from index 0 when the service is stopped, or when it is paused
				// on another playlist. The flag is cleared only once both the playlist and the
				// service exist, so a call made before the service connects leaves it set.
				if (this.audioService.isStopped() || (this.audioService.isPaused() && !is)) {
					this.startPlayback(0);
				}

				this.pendingPlaybackSync = false;
			}
		}
	}
	
	/**
	 * Applies the mode to both the service and the playlist, then stores its name under
	 * REPEAT_MODE, which the repeat button reads to choose the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}
    	
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev236075.app249955.SoundBoardActivity", Context.MODE_PRIVATE);
	    
		if (sharedPreferences != null) {
			// Get an editor
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
		    	
				// Commit the edits
				editor.commit();
			}
		}
		
		// Toast if provided
		if (null != message && message.length() > 0 && message != null && message.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}
	
	void setTrackTitle(String title) {
		// Kept so that onSaveInstanceState can restore the text after recreation.
		this.statusText = title;
    	
		// The view is looked up lazily; startPlayback and onStop set the cached view to null, so
		// the next call finds it again.
		if (this.titleView == null) {
			this.titleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.titleView != null) {
			this.titleView.setText(title);
		}
	}

	/**
	 * False without a cache service or with a null or empty URI; otherwise it checks that the file
	 * at the cache path exists on disk.
	 */
	public final boolean hasCachedFile(String uri)
	{
		return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * The index is a playlist index; the same index is used to read the adapter's item, so adapter
	 * positions must match playlist indexes.
	 */
	final void startPlayback(int index)
	{
		if (playlist != null) playlist.setCurrentIndex(index);
		
		// Get the item for the current index
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (null != item && this.audioService != null) {
			// Set the service as a playlist in order to use the local playlist
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setActive(true);

			// Send the intent to the service to start playing the list
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
	
			if (this.audioCacheService != null) {
				// Resume from the position saved in the cache, if there is one
				int position = this.audioCacheService.getPosition(item.getUri());
				// A saved position of 0 is also sent, so playback starts from the stored spot even
				// when that spot is the start.
				if (position >= 0) {
					intent.putExtra("com.mivorio.dev236075.app249955.extra.SEEK_TO", position);
				}
			}
	        
			startService(intent);
			titleView = null;
	        
			// The play intent doubles as the bind intent when the service is not bound yet.
			if (!this.audioServiceBound) {
				this.audioServiceBinding = true;
				bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	// Brings the audio service over to the given playlist
	void syncServicePlaylist(Playlist playlist)
	{
		if (this.audioService != null && playlist != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Make sure that the service playlist is loaded
				Playlist.logState();
				if (!servicePlaylist.matches(this.playlist)) {
					if (!servicePlaylist.matches(playlist)) {
						return;
					}
					// See if the current position should change
					int currentIndex = servicePlaylist.getCurrentIndex();
					// When the service's recorded index no longer points at the item it is
					// playing, that item is looked up in the new list, first as an item and then
					// by URI. Example: the item at index 2 in the service's list found at 5 in the
					// new list gives 5.
					if (-1 == currentIndex || !AudioItem.isSameItem(servicePlaylist.getItem(currentIndex), this.audioService.getCurrentItem())) {
						// Find the current track of the service in the new list
						AudioItem item = this.audioService.getCurrentItem();
						if (null != item) {
							currentIndex = playlist.indexOf(item);
							if (-1 == currentIndex) {
								currentIndex = playlist.indexOf(item.getUri());
							}
						}
						else {
							currentIndex = -1;
						}
					}

					if (playlist.isValidIndex(currentIndex)) {
						playlist.setCurrentIndex(currentIndex);
					}
				}
				// The index that the service reports is applied last, so it takes precedence over
				// the one found above.
				playlist.setCurrentIndex(this.audioService.getTrackIndex());
			}
			// The service takes the playlist even when it had none, and refresh makes it reread
			// it.
			this.audioService.setPlaylist(playlist);
			this.audioService.refresh();
		}
	}
	
	private String getTypeLabel(int type) {
		String label;
		
		// Only the three RingtoneManager types are accepted; any other value throws.
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE: label = getString(R.string.ringtone); break;
		case RingtoneManager.TYPE_NOTIFICATION: label = getString(R.string.notification_sound); break;
		case RingtoneManager.TYPE_ALARM: label = getString(R.string.alarm_sound); break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return label;
	}
	
	/**
	 * Builds an empty playlist with the same name and settings and places it in the manager's
	 * static slot, where the manager reads it. The manager fills it from the resource arrays,
	 * saves it, and answers with PLAYLIST_EXPANDED or an ERROR; both answers hide the spinner
	 * started here.
	 */
	final void expandPlaylist()
	{
		// Set up the intent for the service
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast4373_PlaylistManager.class);

		// Create the empty (expandable) playlist in order to pass it into the Playlist Manager
		Playlist playlist = (new PlaylistBuilder(this))
			.setName("Podcast4373/podcast_playlist_249955_236075_4373")
			.setExpandMode(ExpandMode.MANUAL)
			.setShuffleMode(getPlaybackOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev236075.app249955.Podcast4373_Episode")
			.build();
		
		if (playlist != null) {
			// Save the playlist so it can be retrieved by the Playlist Manager
			Podcast4373_PlaylistManager.setCurrentPlaylist(playlist);
			
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast4373_track_files);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast4373_track_titles);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast4373_track_descriptions);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast4373_track_types);
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4373_playlist.json");
			intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If no playlist could be built, the list is refreshed with the playlist it already
			// had.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.updateListAdapter(getListView());
		}
	}
	
	/**
	 * Order of preference: the playlist's mode, then the service's mode, then SEQUENTIAL. onCreate
	 * calls it before any playlist exists, so a fresh list picks up the service's mode when the
	 * service is bound.
	 */
	final ShuffleMode getPlaybackOrder()
	{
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
	
	// Called whenever the options menu is opened so we can update the menu
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem menuItem;
    	
		// The item is visible only when the service holds this playlist and it has a current
		// index; invalidateOptionsMenu after a connection or a playlist change runs this again.
		if (null != (menuItem = menu.findItem(R.id.goto_current_track))) {
			if (playlist != null && audioService != null) {
				boolean playlistIsPlaying = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				menuItem.setVisible(playlistIsPlaying && index != -1);
			}
			else {
				menuItem.setVisible(false);
			}
		}
    	
		return super.onPrepareOptionsMenu(menu);
	}
	
	private void saveListPosition()
	{
		int index;
		int top;
		View view;

		index = getListView().getFirstVisiblePosition();
		view = getListView().getChildAt(0);
		// The pixel offset of the first child keeps a partly scrolled row in place; with no
		// children, it is 0.
		top = view == null ? 0 : view.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				if (this.playlist != null) {
					// The player state and the current track are stored beside the scroll
					// position; onPause and the refresh action call this method.
					editor.putString("playerState", this.playlist.getState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * The audio service receiver calls this with the formatted seek position.
	 */
	void setCurrentTime(String time)
	{
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(time);
		}
	}
	
	private void showRefreshProgress()
	{
		// Before the menu exists, the request is only recorded; onCreateOptionsMenu calls this
		// method again once the refresh item is found.
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		}
		else {
			this.progressPending = true;
		}
	}

	final void hideRefreshProgress()
	{
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		// Cleared even when no menu item exists, so a pending request is dropped.
		this.progressPending = false;
	}

	/**
	 * True when the service holds the same playlist as this screen, whether or not audio is
	 * actually sounding.
	 */
	final boolean isPlaylistPlaying()
	{
		return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}

	private Intent createShareIntent()
	{
		String detail = "";
        
		Intent intent;

		// While the service is active, the text is the listening_to line for its current title,
		// left out when the title is empty or equals the no_track text, followed by the item URI.
		// Otherwise the playlist's current item is described; the activity title is the last
		// fallback.
		if (this.audioService != null && this.audioService.isActive()) {
			// The player is active so get the current item
			String title = this.audioService.getCurrentTitle();
			if (title != null && title.length() > 0) {
				if (!title.equals(getString(R.string.no_track))) {
					detail = getString(R.string.listening_to, title);
				}
			}
        	
			AudioItem item = this.audioService.getCurrentItem();
			if (item != null) {
				if (detail.length() > 0) {
					detail += " ";
				}
				detail += item.getUri();
			}
		}
		else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			detail = describeItem(this.playlist.getCurrentItem());
		}
        
		if (0 == detail.length()) {
			detail = getString(R.string.listening_to,
					UiHelper.getActivityTitle(this, this.themeStyle));
		}
		// Share this item
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, detail);
    	
		return intent;
	}

	void startLoadTask()
	{
		// A new task is made on every call, for both the cache connection and a LOADED broadcast
		// for this screen's cache file.
		this.loadTask = new CacheStatusTask(this);
		if (this.loadTask != null) {
			this.loadTask.execute();
		}
	}

	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.action.SAVE", null, this, Podcast4373_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", "Podcast4373_playlist.json");
		// The manager reads the playlist from its static slot, so the slot is filled before the
		// save starts.
		Podcast4373_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	final void startAudioService()
	{
		// Both flags are checked so that onStart and the auto play path together start at most one
		// bind; onAudioServiceConnected clears the binding flag.
		if (!this.audioServiceBound && !this.audioServiceBinding) {
			this.audioServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev236075.app249955.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
			bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
    	
		switch (id) {
		case DIALOG_ABOUT_ID:
			dialog = AboutDialog.createAboutDialog(this);
			break;

		// The inflated view is kept in a field so that onPrepareDialog can fill it and
		// onSaveInstanceState can read its scroll offset.
		case DIALOG_TRACK_INFO:
			this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(this.trackInfoView)
			.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
			.setOnCancelListener(new TrackInfoCancelListener(this))
			.create();
			break;

		case DIALOG_GETTING_TRACK_INFO: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to a listener that is given this screen.
			progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
    	
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuItem shareItem;
    	
		MenuInflater inflater = getSupportMenuInflater();
		// Inflate the options menu
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		// See if the share menu is available and enabled
		if (this.shareMenuEnabled) {
			// Get a handle on the share item
			if (null != (shareItem = menu.findItem(R.id.share))) {
				// Get the action provider so the intent can be set up
				ShareActionProvider actionProvider;
				if (null != (actionProvider = (ShareActionProvider) shareItem.getActionProvider())) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			// Not enabled, so remove it from the menu
			menu.removeItem(R.id.share);
		}

		// Set the menu
		UiHelper.addCommonMenuItems(inflater, menu, true);

		// The refresh item is kept only for expandable playlists; a spinner requested earlier is
		// applied now that the item exists.
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressPending) {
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

		AudioService service = this.audioService;
        
		// Unbinding and receiver removal are done in onStop; here only the track fetch and the
		// references are cleared.
		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
        
		this.trackInfoItem = null;
        
		// Finally null out the audio service
		this.audioService = null;

		// Removing the drawables lets the images be freed with the activity.
		if (this.backgroundView != null) {
			this.backgroundView.setImageDrawable(null);
			this.backgroundView.setBackgroundDrawable(null);
			this.backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Opens the episode screen for the row; the playlist is passed through the manager's
		// static slot rather than in the intent.
		int index = position + this.listOffset;
    	
		if (index >= 0) {
			Intent intent = new Intent(this, Podcast4373_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			Podcast4373_PlaylistManager.setCurrentPlaylist(this.playlist);
			ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
		}
		
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		boolean playlistIsPlaying;
    	
		switch (item.getItemId())
		{
			case R.id.goto_current_track:
				// Uses the same test as onPrepareOptionsMenu, and shows a toast when the item was
				// selected anyway.
				playlistIsPlaying = this.playlist != null && audioService != null ? this.playlist.isSamePlaylist(this.audioService.getPlaylist()) : false;
				int index = playlist != null ? playlist.getCurrentIndex() : -1;
    			
				if (playlistIsPlaying && index != -1) {
					Intent intent = new Intent(this, Podcast4373_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", index);
					Podcast4373_PlaylistManager.setCurrentPlaylist(this.playlist);
					startActivity(intent);
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show(); 
				}
    			
				handled = true;
				break;
			
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
            	
				handled = true;
				break;
			
			case R.id.preferences:
				// Start the preferences menu
				startActivity(new Intent(this, PodcastPreferences.class));
        		
				handled = true;
				break;
			
			case R.id.refresh:
				// Start the playlist manager - it will call back with the list
				this.saveListPosition();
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
			
			case R.id.repeat_mode_off:
				// Repeat choices need a playlist; without one they are not marked handled and fall
				// through to the other handlers.
				if (playlist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
            
			case R.id.repeat_mode_single:
				if (playlist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
            
			case R.id.repeat_mode_all:
				if (playlist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
            
			default:
				break;
		}
        
		// Unhandled items go to UiHelper's common items first, then to the default handler.
		return handled || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		
		// Saving here covers every way of leaving the screen, because onPause always runs before
		// the activity stops.
		saveListPosition();
		this.configChanging = false;
	}
	
	// In case any dialogs status needs to be restored
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
    	
		if (id == DIALOG_TRACK_INFO) {
			// The dialog is filled only when it was opened through showTrackInfo or restored as
			// showing.
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView textView;
				View heading;
				View line;

				// TITLE
				if ((textView = (TextView) this.trackInfoView.findViewById(R.id.title_text)) != null) {
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						textView.setText(this.trackInfoTitle);
					}
					else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
            	
				// ARTIST
				heading = this.trackInfoView.findViewById(R.id.artist_heading);
				line = this.trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				// Each optional field shows its heading, divider and text when it is non-empty,
				// and hides all three otherwise.
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
            	
				// ALBUM
				heading = this.trackInfoView.findViewById(R.id.album_heading);
				line = this.trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
            	
				// YEAR
				heading = this.trackInfoView.findViewById(R.id.year_heading);
				line = this.trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
            	
				// SHOUTCAST
				heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				line = this.trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
            	
				// DESCRIPTION
				heading = this.trackInfoView.findViewById(R.id.description_heading);
				line = this.trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(this.trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
                		
						ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Restore the saved scroll position after layout
							scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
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
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = this.trackInfoItem;

			if (item != null) {
				// Picks the fetch from the item: a live stream asks the stream itself by URI; a
				// bundled asset has its metadata read from an asset file descriptor; anything else
				// is loaded from its URI. Each task is stored in trackInfoTask so that it can be
				// cancelled.
				if (item.getType().isLiveStream()) {
					this.trackInfoItem = item;

					// The item is a stream, so ask the stream for its info
					StreamInfoCallback callback = new StreamInfoCallback(this, item);
					StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
					this.trackInfoTask = streamInfoTask;
					streamInfoTask.execute(item.getUri());
				}
				else {
					this.trackInfoItem = item;

					TrackInfoCallback2 callback = new TrackInfoCallback2(this, item);
	
					if (item.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(callback);
						this.trackInfoTask = metadataTask;
	
						try {
							String filename = item.getUri();
							String folder = playlist.getFolder();
							// The playlist folder is put in front of the asset name: folder
							// "audio" and URI "a.mp3" open "audio/a.mp3".
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							metadataTask.execute(this.getAssets().openFd(filename));
						}
						catch (IOException ex) {
							ex.printStackTrace();
							// When the asset cannot be opened, the state is cleared and the no
							// item message is posted to the UI thread instead of being run inline.
							this.trackInfoTask = null;
							this.trackInfoItem = null;
	        				
							if (this.handler != null) {
								this.handler.post(new NoItemRunnable(this));
							}
						}
					}
					else {
						StreamLoadTask loadTask = new StreamLoadTask(callback);
						this.trackInfoTask = loadTask;
	            		
						loadTask.execute(item.getUri());
					}
				}
			}
			else if (this.handler != null) {
				// Use the handler to call back onto the UI thread
				this.handler.post(new NoItemRunnable(this));
			}
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
    	
		// Only expandable playlists react: an EXPANDED status starts a new expand, a SAVED status
		// reloads the saved file with a maximum age of one day, and any other status does nothing.
		if (this.playlistExpandable) {
			ActivityHooks.onRestart();
	    			    	
			PlaylistStatus status = Podcast4373_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_REFRESH_INTERVAL);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Kept until onResume, when the list has its adapter, instead of being applied here.
		this.listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		
		ActivityHooks.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Just call the superclass to save any view hierarchy
		super.onSaveInstanceState(savedInstanceState);
        
		// The keys written here must match those read back in onCreate and onRestoreInstanceState.
		this.listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", this.listState);
		
		// Save an item whose track info is still being fetched
		if (this.trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", this.trackInfoItem);
		}
		
		savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			// Get the scrollable view
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The scroll offset is read from the live view only while the dialog is showing;
				// otherwise the last stored value is saved.
				this.trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		
		savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
		
		// Flag if the progress should be started when the refresh button is available
		savedInstanceState.putBoolean("StartProgressWhenActionReady", this.progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		
		// Save the status text
		savedInstanceState.putString("StatusText", this.statusText);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		ActivityHooks.onStart(this);
		
		UiHelper.updateActionBar(getSupportActionBar(), this.themeStyle);
		
		// See which player should be used to play audio
		this.playerType = PodcastPreferences.getDefaultPlayMode(this);
		startAudioService();

		// The cache service is bound with a START intent; onAudioCacheConnected clears the binding
		// flag.
		if (!this.audioCacheBound && !this.audioCacheBinding) {
			this.audioCacheBinding = true;
			bindService(new Intent("com.mivorio.dev236075.app249955.AudioCache.action.START", null, this, AudioCacheService.class), this.audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// If the receiver is not yet setup, do it now
		if (this.audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR");
			// Each filter also requires the DEFAULT category.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			this.audioCacheReceiver = new Podcast4373$AudioCacheServiceReceiver(this);
			// Register the broadcast receiver
			if (this.audioCacheReceiver != null) {
				registerReceiver(this.audioCacheReceiver, filter);
			}
		}
    
		if (this.audioReceiver == null) {
			// Register for audio service messages
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev236075.app249955.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
    		
			this.audioReceiver = new Podcast4373$AudioServiceReceiver(this);
			if (this.audioReceiver != null) {
				registerReceiver(this.audioReceiver, filter);
			}
		}
    
		if (this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			this.ringtoneReceiver = new Podcast4373$SetRingtoneReceiver(this);
			// Register the broadcast receiver
			if (this.ringtoneReceiver != null) {
				registerReceiver(this.ringtoneReceiver, filter);
			}
		}
    
		// Register for playlist manager messages
		if (this.playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	
			this.playlistReceiver = new Podcast4373$PlaylistManagerReceiver(this);
			// Register the broadcast receiver
			if (this.playlistReceiver != null) {
				registerReceiver(this.playlistReceiver, filter);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// If there is a playlist, save it now before stopping
		if (this.playlistExpandable && !Podcast4373_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		
		// Make sure to remove the binding to any service
		if (this.audioServiceBound) {
			unbindService(this.audioServiceConnection);
			
			this.audioServiceBound = false;
			this.audioServiceBinding = false;
		}

		PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
		if (listAdapter != null) {
			// Set the cache store to null to stop updating
			listAdapter.setCacheStore((CacheStore) null);
		}

		if (this.audioCacheBound) {
			unbindService(this.audioCacheConnection);
			this.audioCacheBound = false;
			this.audioCacheBinding = false;
		}

		if (this.audioCacheReceiver != null) {
			unregisterReceiver(this.audioCacheReceiver);
			this.audioCacheReceiver = null;
		}

		if (this.audioReceiver != null) {
			unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}
    
		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}

		if (this.playlistReceiver != null) {
			unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}

		// Cached views are cleared, so the lazy lookups find them again after a restart.
		this.titleView = null;
		this.seekBar = null;
        
		// Cancel any refresh being waiting
		hideRefreshProgress();
		
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = this.audioService;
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
	 * Hands the local playlist to the service as soon as it connects, then refreshes the menu so
	 * that the go to current track item updates.
	 */
	public void onAudioServiceConnected(AudioService service) {
		audioService = service;
		audioServiceBound = true;
		audioServiceBinding = false;
		syncServicePlaylist(playlist);
		if (pendingPlaybackSync) {
			updateListAdapter(getListView());
		}
		invalidateOptionsMenu();
	}

	public void onAudioServiceDisconnected() {
		audioServiceBound = false;
		audioServiceBinding = false;
	}

	public void onAudioCacheConnected(AudioCacheService service) {
		audioCacheService = service;
		audioCacheBound = true;
		audioCacheBinding = false;
		// Switches the service to this screen's cache file; the cache receiver reloads the list
		// when a LOADED broadcast names this same file.
		audioCacheService.switchCache("Podcast4373_cache.dat");
		// A service already playing this playlist is refreshed so that it sees the newly bound
		// cache.
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
			audioService.refresh();
		}
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore(audioCacheService);
		}
		startLoadTask();
	}

	public void onAudioCacheDisconnected() {
		audioCacheBound = false;
		audioCacheBinding = false;
		// The load task depends on the cache, so it is stopped together with the binding.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCacheStore((CacheStore) null);
		}
	}

	public void showTrackInfo(String title, String artist, String album, String year, String shoutcast, String description) {
		// removeDialog rather than dismissing the progress dialog, so that it is built fresh and
		// onPrepareDialog starts a new fetch the next time it opens.
		removeDialog(DIALOG_GETTING_TRACK_INFO);
		trackInfoTask = null;
		trackInfoItem = null;
		trackInfoTitle = title;
		trackInfoArtist = artist;
		trackInfoAlbum = album;
		trackInfoYear = year;
		trackInfoShoutcast = shoutcast;
		trackInfoDescription = description;
		// New details always start scrolled to the top.
		trackInfoScrollY = 0;
		showingTrackInfo = true;
		showDialog(DIALOG_TRACK_INFO);
	}

	public void cancelTrackInfo() {
		if (trackInfoTask != null) {
			// The running fetch is cancelled and the progress dialog is removed, so that a later
			// request starts over.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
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
