/*
 * Runs playlist requests on the IntentService worker thread, one intent after another, and answers
 * each with a broadcast. LOAD reads a playlist file and keeps it in the static currentPlaylist
 * only if it is recent enough. EXPAND appends tracks from string-array resources to that playlist
 * and may save it, and SAVE writes it to a named file. The status of every step goes to a field
 * and to private SharedPreferences; the field feeds error broadcasts, and the preferences feed the
 * static status checks. A CANCEL intent is handled on the main thread in onStartCommand, which
 * cancels the running task and stops the service.
 */
package com.mivorio.dev236075.app249955;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast4362_PlaylistManager extends IntentService {
	/**
	 * The Podcast4362 prefix gives this manager its own preferences file, so its status does not
	 * mix with Podcast4361's.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager";
	private static final String STATUS_PREF = "STATUS";

	/**
	 * Request actions; CANCEL is handled in onStartCommand and the others in onHandleIntent.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.action.CANCEL";

	public static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = "com.mivorio.dev236075.app249955.Podcast4362.PlaylistManager.broadcast.ERROR";

	public static final String EXTRA_FILENAME = "com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Shared by all instances of this class: a successful LOAD or EXPAND replaces it, and EXPAND
	 * and SAVE start from it.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Written from onStartCommand on the main thread and read on the worker thread, hence
	 * volatile; nothing here resets cancelled to false.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistExpander expander;
	private volatile PlaylistFile playlistFile;
		
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Gives back a playlist only for a file that loads without failure or cancellation and passes
	 * the age check, storing FRESH. Otherwise it returns null with STALE, NOT_FOUND or
	 * ERROR_LOADING stored, or with LOADING left in place if the file reports failure without
	 * throwing.
	 */
	private Playlist loadPlaylist(String fileName, long freshnessMillisecs) {
		Playlist playlist = null;
		playlistFile = new PlaylistFile();
		
		if ( playlistFile != null ) {
			try {
				// Read before loading, so a slow read does not push a fresh file past the limit.
				long now = System.currentTimeMillis();
			
				playlistFile.load(this, fileName);

				if ( !playlistFile.isCancelled() && !playlistFile.isFailed() ) {
					// The file exists and there were no problems while reading it
					long age = now - playlistFile.timestamp;

					// Example: with a limit of 86,400,000 ms, an age of 90,000,000 ms is STALE and
					// an age of -1,000 ms (stamp in the future) is STALE as well; a limit of 0 or
					// below skips both tests.
					if ( freshnessMillisecs > 0 && ( age < 0 || age > freshnessMillisecs ) ) {
						// If a freshness was specified and the playlist is either from the future or is stale, skip it
						storeStatus(PlaylistStatus.STALE);
					} else {
						// The playlist is not from the future, 
						// and if a freshness was specified, it is not stale
						playlist = playlistFile.getPlaylist(this);
						storeStatus(PlaylistStatus.FRESH);
					}
				}				
			} catch ( FileNotFoundException e ) {
				// This catch must precede the IOException one because FileNotFoundException
				// extends IOException; a missing file is reported as NOT_FOUND.
				storeStatus(PlaylistStatus.NOT_FOUND);				
			} catch (IOException e) {
				e.printStackTrace();
				storeStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Returns UNKNOWN when nothing was stored yet. valueOf throws IllegalArgumentException if the
	 * stored text is not a constant name of PlaylistStatus.
	 */
	static PlaylistStatus readStoredStatus(ContextWrapper c) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		if ( prefs != null && prefs.contains(STATUS_PREF) ) {
			String statusName = prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Podcast4362_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Reads from SharedPreferences, so any context can ask, and the answer survives the service
	 * instance.
	 */
	static boolean isExpanding(ContextWrapper c) {
		PlaylistStatus status = readStoredStatus(c);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = readStoredStatus(c);
		return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
	}
	
	/**
	 * Counts EXPANDING too, because an EXPAND request may save when it finishes.
	 */
	static boolean isSavingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = readStoredStatus(c);
		return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
	}
	
	/**
	 * A null playlist or a null or empty name gives ERROR_SAVING and an error broadcast. Otherwise
	 * it saves and broadcasts ACTION_PLAYLIST_SAVED, or stores ERROR_SAVING when save throws an
	 * IOException.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if ( playlist == null || fileName == null || "".equals(fileName) ) {
			storeStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {
			// Needed for the EXPAND path, which calls this with status EXPANDED; while SAVING is
			// set, onDestroy leaves the file task alone.
			storeStatus(PlaylistStatus.SAVING);
			
			playlistFile = new PlaylistFile(playlist);
			if ( playlistFile == null ) {
				return;
			}
			try {
				playlistFile.save(this, fileName);
				
				// Broadcast an ACTION_PLAYLIST_SAVED
				storeStatus(PlaylistStatus.SAVED);
				
				Intent savedIntent = new Intent();
				savedIntent.setAction(ACTION_PLAYLIST_SAVED);
				savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				savedIntent.putExtra(EXTRA_FILENAME, fileName);
				sendBroadcast(savedIntent);
				// Broadcast ACTION_PLAYLIST_SAVED
				
			} catch (IOException e) {
				e.printStackTrace();
				storeStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(fileName, null);
			}			
		}
	}
	
	/**
	 * The field is set before the preferences, so in-process readers and other components agree on
	 * the value.
	 */
	private void storeStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		if ( prefs != null ) {
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null ) {
				editor.putString(STATUS_PREF, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * EXTRA_STATUS is taken from the status field, so storeStatus must run before this; null file
	 * names and ids are left out.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(ACTION_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name()); 
		
		if ( fileName != null ) {
			errorIntent.putExtra(EXTRA_FILENAME, fileName); 
		}
		
		if ( playlistId != null ) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId); 
		}
		
		sendBroadcast(errorIntent);
	}
	
	public Podcast4362_PlaylistManager() {
		super("Podcast4362_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancels a running or pending file task unless it is saving, so a save is allowed to
		// complete; a running or pending expander is always cancelled.
		if ( status != PlaylistStatus.SAVING ) {
			if ( playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending()) ) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}

		if ( expander != null && ( expander.isRunning() || expander.isPending() ) ) {
			expander.cancel();
		}
		super.onDestroy();
	}	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Executes on the main thread before queuing, so a CANCEL can stop a request that
		// onHandleIntent is working on.
		if ( intent != null && ACTION_CANCEL.equals( intent.getAction() ) ) {
			cancelled = true;

			if ( playlistFile != null ) {
				playlistFile.state = TaskState.CANCELLED;
			}

			if ( expander != null ) {
				expander.cancel();
			}

			stopSelf();
		} 

		// The CANCEL intent is still handed on and queued, and its onHandleIntent branch is empty.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if ( intent != null ) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				storeStatus(PlaylistStatus.LOADING);

				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// One day by default; 0 disables the age limit.
				long freshnessMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

				if ( fileName == null || "".equals(fileName) ) {
					storeStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					Playlist playlist = loadPlaylist(fileName, freshnessMillisecs);
					// Cancellation is checked ahead of the result, so a cancelled load reports
					// CANCELLED_LOADING even if a playlist was read.
					if ( cancelled || ( playlistFile != null && playlistFile.isCancelled() ) || ( expander != null && expander.isCancelled() ) ) {
						storeStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if ( playlist != null ) {
						// Broadcast an ACTION_PLAYLIST_LOADED
						if ( playlist != null ) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before sending, so receivers that call getCurrentPlaylist
							// see the loaded playlist.
							currentPlaylist = playlist;
							loadedIntent.putExtra(EXTRA_FILENAME, fileName);
							sendBroadcast(loadedIntent);
						}
						// Broadcast ACTION_PLAYLIST_LOADED					
					} else {
						// Broadcast an ACTION_PLAYLIST_NOT_LOADED
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the reason no playlist came back, such as STALE or NOT_FOUND.
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
						sendBroadcast(notLoadedIntent);
						// Broadcast ACTION_PLAYLIST_NOT_LOADED
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				storeStatus(PlaylistStatus.EXPANDING);

				// Needs currentPlaylist set by a LOAD or setCurrentPlaylist; with none, the
				// request ends as ERROR_EXPANDING.
				Playlist toBeExpanded = currentPlaylist;
				
				if ( toBeExpanded == null ) {
					storeStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);					
				} else {
					String playlistId = toBeExpanded.getId();
					// The default of 0 names no resource, and getStringArray throws
					// Resources.NotFoundException for an unknown ID, so every ID must be given.
					int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;

					// A null name still lets the flag be read; savePlaylist then rejects the null
					// name with ERROR_SAVING.
					if ( !"".equals(fileName) ) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					Playlist playlist = null;

					if ( cancelled ) {
						storeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, toBeExpanded.getId());
					} else if ( toBeExpanded != null ) {
						Resources res = getResources();

						if ( res != null ) {
							expander = new PlaylistExpander(toBeExpanded.getId(), toBeExpanded.getTitle());

							if ( expander != null ) {
								String[] files = res.getStringArray(filesResID);
								String[] titles = res.getStringArray(titlesResID);
								String[] descriptions = res.getStringArray(descriptionsResID);
								String[] trackTypes = res.getStringArray(trackTypesResID);

								// Current tracks go in first, then the tracks from the resource
								// arrays, while description, image URL and author are copied from
								// the current playlist.
								playlist = expander
										.addTracks(toBeExpanded.getTracks())
										.setDescription(toBeExpanded.getDescription())
										.setImageUrl(toBeExpanded.getImageUrl())
										.setAuthor(toBeExpanded.getAuthor())
										.addTracksFromResources(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// A cancelled expander is reported even if build returned a playlist, and a
					// null result becomes ERROR_EXPANDING.
					if ( expander != null && expander.isCancelled() ) {
						storeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if ( playlist == null ) {
						storeStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						storeStatus(PlaylistStatus.EXPANDED);
						
						// Broadcast an ACTION_PLAYLIST_EXPANDED
						if ( playlist != null ) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(expandedIntent);
						}
						// Broadcast ACTION_PLAYLIST_EXPANDED
						
						if ( saveAfterExpanding ) {
							savePlaylist(playlist, fileName);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Stored before savePlaylist so status checks see a save as soon as the request
				// runs; the saved data is whatever currentPlaylist holds.
				storeStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled by onStartCommand.				
			}
		}
	}
}
