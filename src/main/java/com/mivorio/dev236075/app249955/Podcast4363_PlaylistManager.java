package com.mivorio.dev236075.app249955;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs load, expand and save requests one at a time on the IntentService worker thread. The latest
 * outcome is kept in the status field and in SharedPreferences, so other components can query it
 * without an instance.
 */
public class Podcast4363_PlaylistManager extends IntentService {

	// Action values for communication with the controlling activity or service
	private static final String COMMAND_ACTIONS_ACTION_BASE = "com.mivorio.dev236075.app249955.Podcast4363.PlaylistManager.action.";
	/**
	 * Actions and broadcasts carry this class's own prefix. The extra keys below use a shared
	 * prefix, so they are identical to those of Podcast4364_PlaylistManager.
	 */
	public static final String ACTION_LOAD = COMMAND_ACTIONS_ACTION_BASE + "LOAD";
	public static final String ACTION_CANCEL = COMMAND_ACTIONS_ACTION_BASE + "CANCEL";
	public static final String ACTION_EXPAND = COMMAND_ACTIONS_ACTION_BASE + "EXPAND";
	public static final String ACTION_SAVE = COMMAND_ACTIONS_ACTION_BASE + "SAVE";
	
	// Extras for communication with the controlling activity or service
	private static final String COMMAND_ACTIONS_EXTRA_BASE = "com.mivorio.dev236075.app249955.PlaylistManager.extra.";
	public static final String EXTRA_PLAYLIST_ID = COMMAND_ACTIONS_EXTRA_BASE + "PLAYLIST_ID";
	public static final String EXTRA_FILENAME = COMMAND_ACTIONS_EXTRA_BASE + "FILENAME";
	public static final String EXTRA_FILES_RES_ID = COMMAND_ACTIONS_EXTRA_BASE + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = COMMAND_ACTIONS_EXTRA_BASE + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = COMMAND_ACTIONS_EXTRA_BASE + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = COMMAND_ACTIONS_EXTRA_BASE + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = COMMAND_ACTIONS_EXTRA_BASE + "MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = COMMAND_ACTIONS_EXTRA_BASE + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = COMMAND_ACTIONS_EXTRA_BASE + "STATUS";
	
	// Broadcast event values for communication with the controlling activity or service
	private static final String STATUS_BROADCAST_BASE = "com.mivorio.dev236075.app249955.Podcast4363.PlaylistManager.broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = STATUS_BROADCAST_BASE + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = STATUS_BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = STATUS_BROADCAST_BASE + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = STATUS_BROADCAST_BASE + "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = STATUS_BROADCAST_BASE + "ERROR";
	
	// Default expiry time of cached playlist files (in milliseconds)
	private static final long DEFAULT_PLAYLIST_EXPIRY_MILLISECS = 24L*60L*60L*1000L;	// 24 hours

	// SharedPreferences name and item keys
	private static final String PREFERENCES_NAME = "com.mivorio.dev236075.app249955.Podcast4363.PlaylistManager";
	/**
	 * The stored value is a PlaylistStatus name and must match a constant, because
	 * readStoredStatus parses it with valueOf.
	 */
	private static final String PREFERENCES_STATUS_KEY = "STATUS";
	
	// Mutable objects
	private volatile PlaylistFile playlistCache = null;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent writes them on the worker thread.
	 */
	private volatile PlaylistExpander playlistExpander = null;
	
	// Status of the current load or expand operation
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// A currently loaded or expanded Playlist object
	private static Playlist currentPlaylist;

	// Cancellation requested flag
	private volatile boolean cancelRequested = false;
	
	/**
	 * Creates the service with a named worker thread.
	 */
	public Podcast4363_PlaylistManager() {
		super("Podcast4363_PlaylistManager");
	}
	
	/**
	 * The playlist is static, so it outlives this service instance and is shared across the
	 * process. EXPAND and SAVE both work on it.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	/**
	 * Returns null on every outcome except a fresh cache hit, and the status says why. A cancelled
	 * or failed cache load leaves the status as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		
		Playlist playlist = null;
		
		// Try to open the cached file
		playlistCache = new PlaylistFile();
		if (playlistCache == null) {
			
			// Failed to create the cache object
			
		} else {
			
			try {
				
				// Get the current time in milliseconds
				long currentTime = System.currentTimeMillis();
				// The time is read before the load, so a slow read does not add to the age. With
				// the default 86,400,000 ms expiry, a file stamped 90,000,000 ms earlier is STALE.
				// A timestamp later than currentTime also counts as STALE unless the expiry is 0
				// or negative.
				playlistCache.load(this, filename);
				
				// See if the load was cancelled or failed
				if (playlistCache.isCancelled() || playlistCache.isFailed()) {
					
					// Cancelled or failed, abort
					
				} else {
					
					// Age of the cached file
					long ageMilliseconds = currentTime - playlistCache.timestamp;
					
					// See if the file is older than the supplied expiry time (a non-positive expiry time never expires)
					if ((maxAgeMilliseconds > 0) && ((ageMilliseconds < 0) || (ageMilliseconds > maxAgeMilliseconds))) {
						
						// File is older than the supplied expiry time
						setStatus(PlaylistStatus.STALE);
						
					} else {
						
						// File is not older than the supplied expiry time
						
						// Get the Playlist
						playlist = playlistCache.getPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {

				// Not found is reported with its own status
				setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException e) {
				// Any other IO failure ends as ERROR_LOADING with a null result.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	
	/**
	 * Reads the persisted status, so it works from any context without a running service. A
	 * missing key gives UNKNOWN, and an unrecognised stored name makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStoredStatus(ContextWrapper context) {
		PlaylistStatus restoredStatus = PlaylistStatus.UNKNOWN;
    	SharedPreferences status = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (status != null) {
			if (status.contains(PREFERENCES_STATUS_KEY)) {
				String restoredStatusName = status.getString(PREFERENCES_STATUS_KEY, PlaylistStatus.UNKNOWN.name());
				restoredStatus = PlaylistStatus.valueOf(restoredStatusName);
			}
		}
		return restoredStatus;
	}
	
	/**
	 * @param currentPlaylist the currentPlaylist to set
	 */
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		// Lets other code supply the playlist that a later EXPAND or SAVE request operates on.
		Podcast4363_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	
	/**
	 * A null playlist, or a null or empty filename, skips the save and goes straight to
	 * ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		if (playlist != null && filename != null && !"".equals(filename)) {
			
			setStatus(PlaylistStatus.SAVING);
			
			playlistCache = new PlaylistFile(playlist);
			
			if (playlistCache == null) {

				//	Failed to create the cache object to save the Playlist to, abort
				return;
				
			} else {
				try {
					
					// Save the Playlist
					playlistCache.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);

					// Send broadcast to notify saving is complete
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
					// Returning here keeps a successful save from falling through to the error
					// path below.
					return;
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached on invalid arguments or an IOException from save. setStatus must run first
		// because broadcastError reports the current status field.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);		// null playlistId because this is not expanding
	}
	
	/**
	 * commit() writes synchronously, so readStoredStatus sees the new status as soon as this
	 * returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences status = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    	if (status != null) {
    		SharedPreferences.Editor statusEditor = status.edit();
    		if (statusEditor != null) {
    			statusEditor.putString(PREFERENCES_STATUS_KEY, newStatus.name());
    			statusEditor.commit();
    		}
    	}
	}
	
	
	/**
	 * The broadcast reports whatever status was last set, so callers set the failure status before
	 * calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Send broadcast to notify of an error
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(broadcastIntent);
	}
	
	
	/**
	 * These checks read the stored status, not the field, so they answer from any context and
	 * reflect the last persisted step.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus statusToCheck = readStoredStatus(context);
		boolean isExpanding = (statusToCheck == PlaylistStatus.EXPANDING);
		return isExpanding;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean isLoadingOrExpanding = false;
		PlaylistStatus statusToCheck = readStoredStatus(context);
		isLoadingOrExpanding = (statusToCheck == PlaylistStatus.LOADING) || (statusToCheck == PlaylistStatus.EXPANDING);
		return isLoadingOrExpanding;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean isSavingOrExpanding = false;
		PlaylistStatus statusToCheck = readStoredStatus(context);
		isSavingOrExpanding = (statusToCheck == PlaylistStatus.SAVING) || (statusToCheck == PlaylistStatus.EXPANDING);
		return isSavingOrExpanding;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		
		// A save in progress is left to finish. Only a pending or running cache load is marked
		// cancelled.
		if ((status != PlaylistStatus.SAVING)
				&& playlistCache != null
				&& (playlistCache.isPending() || playlistCache.isRunning())) {
			playlistCache.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null
				&& (playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel();
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				// A load request
				
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the expiry is 24 hours. A value of 0 or below disables expiry.
				final long playlistExpiryMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_PLAYLIST_EXPIRY_MILLISECS);
				
				if ((filename == null) || "".equals(filename)) {
					
					// No filename, abort
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);	// null playlistId because this is not expanding
					
				} else {
					
					Playlist playlist = null;
					
					// The cache may have been marked CANCELLED by onStartCommand or onDestroy
					// meanwhile, which the check below picks up.
					playlist = loadPlaylist(filename, playlistExpiryMillisecs);
					
					// Check for cancellation request
					if (cancelRequested
							|| ((playlistCache != null) && playlistCache.isCancelled())
							|| ((playlistExpander != null) && playlistExpander.isCancelled())) {

						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);	// null playlistId because this is not expanding
						
					} else {
						
						// Check if there was a valid playlist loaded
						if (playlist == null) {
							
							// No valid playlist loaded
							Intent broadcastIntent = new Intent();
							
							// The status extra tells receivers why nothing loaded: STALE,
							// NOT_FOUND, ERROR_LOADING, or still LOADING when the cache reported
							// failure.
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
							
						} else {
							
							// The playlist was loaded successfully
							if (playlist != null) {
								
								// Send broadcast to notify loading is complete
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is replaced before the broadcast, so receivers
								// calling getCurrentPlaylist see the new playlist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcastIntent);
							}
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// An expand request

				setStatus(PlaylistStatus.EXPANDING);
				
				// Expands the static current playlist, which a previous LOAD or setCurrentPlaylist
				// must have supplied.
				final Playlist playlist = currentPlaylist;
				
				if (playlist == null) {
					
					// No playlist, abort
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					
				} else {
					
					// The ID is kept for error broadcasts sent after expansion.
					final String playlistId = playlist.getId();
					
					Playlist expandedPlaylist = null;
					
					// Extract parameters
					final int filePathsResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// A null filename still lets the save flag through, and savePlaylist then ends
					// in ERROR_SAVING. Only an empty filename disables saving.
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// Whether to save the Playlist after expanding
					final boolean saveAfterExpand = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
					
					
					// Check for premature cancellation
					if (cancelRequested) {
						
						// User cancellation
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						
					} else {
						
						
						// Try to expand the supplied Playlist
						
						// Check that there is a loaded playlist
						if (playlist != null) {
							
							// Get the resources object
							Resources resources = getResources();

							// Check we got the Resources object
							if (resources != null) {
								
								// Create a PlaylistExpander instance
								playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
								if (playlistExpander == null) {
									
									// Failed to create a PlaylistExpander instance
									
								} else {
									
									// Get file paths, titles, descriptions and track types from the resources
									String[] filePaths = null;
									String[] titles = null;
									String[] descriptions = null;
									String[] trackTypes = null;
									
									// Missing resource ID extras default to 0, and getStringArray
									// throws Resources.NotFoundException for that ID.
									filePaths = resources.getStringArray(filePathsResId);
									titles = resources.getStringArray(titlesResId);
									descriptions = resources.getStringArray(descriptionsResId);
									trackTypes = resources.getStringArray(trackTypeResId);
									
									// Expand the playlist with the donor's metadata and the resource arrays
									expandedPlaylist = playlistExpander.setDescription(playlist.getDescription()).setAuthor(playlist.getAuthor()).setImageUrl(playlist.getImageUrl()).addTracksFromResources(filePaths, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					
					
					// Cancellation takes precedence over a built playlist, so nothing is published
					// or saved once the expander is cancelled.
					if ((playlistExpander != null) && playlistExpander.isCancelled()) {
						
						// User cancellation
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						
					} else if (expandedPlaylist == null) {
						
						// Playlist not expanded
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
						
					} else {

						// EXPANDED is set before the broadcast. A following save moves the status
						// on to SAVING, then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);


						if (expandedPlaylist != null) {
							
							// Send broadcast to notify expanding is complete
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// As with a load, the playlist is replaced before broadcasting, so
							// receivers see the expanded one.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
							
						}
						
						
						if (saveAfterExpand) {
							
							// Save the expanded file to cache
							savePlaylist(expandedPlaylist, filename);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// A save request
				
				setStatus(PlaylistStatus.SAVING);
				
				// SAVING is already set above. savePlaylist sets it again only when its inputs are
				// valid.
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
				
			} else if (ACTION_CANCEL.equals(action)) {
				// A cancel request, handled in onStartCommand()
			}
		}
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if ((intent != null)
				&& (ACTION_CANCEL.equals(intent.getAction()))) {
			// This runs on the main thread before the intent is queued, so it reaches a load or
			// expand already running on the worker thread.
			cancelRequested = true;
			if (playlistCache != null) {
				playlistCache.state = TaskState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// stopSelf ends the service, so requests still queued behind the current one are
			// dropped.
			stopSelf();
		}
		// The cancel intent is still passed on and queued. onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
