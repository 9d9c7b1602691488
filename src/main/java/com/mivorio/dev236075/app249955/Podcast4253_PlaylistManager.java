/*
 * Runs playlist load, expand and save requests in order on an IntentService worker thread and
 * reports each result through broadcasts under its own PM prefix. Cancel requests skip the queue:
 * onStartCommand sets a flag and marks the current file task or expander cancelled, and a running
 * job checks for this after its work. Every status change is committed to a private
 * SharedPreferences file keyed by PM, which the static helpers read. A static field keeps the last
 * loaded or expanded playlist for later EXPAND and SAVE requests.
 */
package com.mivorio.dev236075.app249955;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast4253_PlaylistManager extends IntentService {
		   
    /**
     * Sets the preference file name and the action and broadcast prefix for this manager; extra
     * keys use EXTRA_PREFIX instead.
     */
    static final String PM = "com.mivorio.dev236075.app249955.Podcast4253.PlaylistManager";

	// Extras share one prefix across all playlist managers
	static final String EXTRA_PREFIX = "com.mivorio.dev236075.app249955.PlaylistManager";

	static final String PLAYLIST_LOADED_BCAST = PM + ".broadcast.PLAYLIST_LOADED";
	static final String PLAYLIST_NOT_LOADED_BCAST = PM + ".broadcast.PLAYLIST_NOT_LOADED";
	static final String PLAYLIST_SAVED_BCAST = PM + ".broadcast.PLAYLIST_SAVED";
	static final String PLAYLIST_EXPANDED_BCAST = PM + ".broadcast.PLAYLIST_EXPANDED";
	static final String ERROR_BCAST = PM + ".broadcast.ERROR";

	static final String LOAD_ACTION = PM + ".action.LOAD";
	static final String EXPAND_ACTION = PM + ".action.EXPAND";
	static final String SAVE_ACTION = PM + ".action.SAVE";
	static final String CANCEL_ACTION = PM + ".action.CANCEL";

	static final String FILENAME_EXTRA = EXTRA_PREFIX + ".extra.FILENAME";
	static final String MAX_AGE_MSECS_EXTRA = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	static final String FILES_RES_ID_EXTRA = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	static final String TITLES_RES_ID_EXTRA = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	static final String DESCRIPTIONS_RES_ID_EXTRA = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	static final String TRACK_TYPES_RES_ID_EXTRA = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	static final String SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	static final String STATUS_EXTRA = EXTRA_PREFIX + ".extra.STATUS";
	static final String PLAYLIST_ID_EXTRA = EXTRA_PREFIX + ".extra.PLAYLIST_ID";

	/**
	 * 86400000 ms equals one day (24 × 60 × 60 × 1000) and applies when a LOAD intent omits
	 * MAX_AGE_MSECS_EXTRA.
	 */
	static final long DEFAULT_MAX_AGE_MS = 86400000L;
	
	private static final String STATUS_PREF = "STATUS";

	/**
	 * Set by onStartCommand on the main thread and read by the worker thread; it stays true for
	 * the rest of this instance.
	 */
	private volatile boolean cancelled;
	
    /**
     * Each load or save puts a new file task here, and cancel and onDestroy act on that one.
     */
    private volatile PlaylistFile playlistStore = null;
	
	/**
	 * Last status in memory; onDestroy tests it and broadcasts copy its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it survives across instances; only successful load and expand replace it.
	 */
	private static Playlist sharedPlaylist;
	
	private volatile PlaylistExpander expander = null;
	
	static Playlist getPlaylist() {
		return sharedPlaylist;
	}
	
    public Podcast4253_PlaylistManager() {
        super("Podcast4253_PlaylistManager");
    }

	/**
	 * Null comes back on cancel, failure, a missing or unreadable file, or stale data.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist rv = null;
		playlistStore = new PlaylistFile();
		if (null != playlistStore) {
			// Store the current time in case we need to check for stale data
			long now = System.currentTimeMillis();
			try {
				playlistStore.load(this, filename);
				// A cancelled or failed load writes no status, so LOADING stays stored.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					// The playlist can be cancelled from another thread so we need to check for this
					// after finishing loading
					long age = now - playlistStore.timestamp;
					// A max age of zero means ignore staleness check
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						// For example, with a limit of 86400000 ms and a file written 90000000 ms
						// ago, 90000000 > 86400000 gives STALE; a timestamp later than now gives a
						// negative age, also stale.
						updateStatus(PlaylistStatus.STALE);
					} else {
						// we have readable up-to-date data
						rv = playlistStore.getPlaylist(this);
						// Because now was read before load, the time spent loading is not counted
						// in the age.
						updateStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Listed before IOException, its superclass, so a missing file gets NOT_FOUND and
				// not ERROR_LOADING.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}		
		return rv;
	}
	
	/**
	 * Works from any ContextWrapper by reading the stored status; Enum.valueOf throws
	 * IllegalArgumentException if the stored text matches no constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus rv = PlaylistStatus.UNKNOWN;
		
		// Get SharedPreferences object
		SharedPreferences settings = context.getSharedPreferences(PM, Context.MODE_PRIVATE);
		if (null != settings && settings.contains(STATUS_PREF)) {
			rv = PlaylistStatus.valueOf(settings.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
		}
		return rv;
	}
	
	static void setPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}
	
	/**
	 * Without a playlist and a non-empty filename, or on an IOException, it stores ERROR_SAVING
	 * and sends an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saveOK = false;
		
		if (null != playlist && null != filename && !"".equals(filename)) {
			
			// Save the playlist to a file with this filename
			updateStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistFile(playlist);
			if (null != playlistStore) {
				try {
					playlistStore.save(this, filename);
					// The status is stored before broadcasting so receivers that check it see
					// SAVED.
					updateStatus(PlaylistStatus.SAVED);
					saveOK = true;

					// Notify finished saving
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_SAVED_BCAST);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(FILENAME_EXTRA, filename);
					sendBroadcast(broadcastIntent);
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!saveOK) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}		
	}
	
	/**
	 * commit() writes synchronously, so the new status is visible to getStatus as soon as this
	 * returns.
	 */
	private void updateStatus(PlaylistStatus s) {
		status = s;
		
		// Get SharedPreferences object
		SharedPreferences settings = getSharedPreferences(PM, Context.MODE_PRIVATE);
		if (null != settings) {
			// Get Editor object
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				editor.putString(STATUS_PREF, s.name());
				// Commit the edits!
				editor.commit();
			}
		}
	}
	
	/**
	 * STATUS_EXTRA comes from the current status field, so updateStatus must run first; null
	 * filename or id are left out.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ERROR_BCAST);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(STATUS_EXTRA, status.name());
		if (null != filename) {
			broadcastIntent.putExtra(FILENAME_EXTRA, filename);			
		}
		if (null != playlistId) {
			broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);						
		}
		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = getStatus(context);
		return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = getStatus(context);
		return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Setting state to CANCELLED is what the loader later reports through isCancelled.
	 */
	@Override
	public void onDestroy() {
		// Cancel a pending or running load, but never a save in progress
		if (status != PlaylistStatus.SAVING) {
			if (null != playlistStore && (playlistStore.isPending() || playlistStore.isRunning())) {
				playlistStore.state = TaskState.CANCELLED;
			}			
		}
		
		// The expander is cancelled in any status, including SAVING.
		if (null != expander && (expander.isPending() || expander.isRunning())) {
			expander.cancel();				
		}			
		
		super.onDestroy();
	}
	
	/**
	 * IntentService calls this on its worker thread for each queued intent in turn.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			final String action = intent.getAction();
			if (LOAD_ACTION.equals(action)) {
				// Stored first, so isLoadingOrExpanding is true while the file loads.
				updateStatus(PlaylistStatus.LOADING);
				Playlist playlist = null;
				String filename = intent.getStringExtra(FILENAME_EXTRA);
				long maxAgeMillis = intent.getLongExtra(MAX_AGE_MSECS_EXTRA, DEFAULT_MAX_AGE_MS);
				
				if (null != filename && !"".equals(filename)) {
					// Load the playlist with this filename given the maxAgeMillis requirement
					playlist = loadPlaylist(filename, maxAgeMillis);
					// The playlist can be cancelled from another thread so we need to check
					// if it is running after finishing loading
					if (!cancelled && (null == playlistStore || !playlistStore.isCancelled()) && (null == expander || !expander.isCancelled())) {
						// If there is a playlist with the filename and maximum age requirement, notify finished loading
						if (playlist != null) {
							if (null != playlist) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(PLAYLIST_LOADED_BCAST);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before broadcasting so receivers get the new playlist
								// from getPlaylist.
								setPlaylist(playlist);
								broadcastIntent.putExtra(FILENAME_EXTRA, filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// Else if there is no playlist for the filename, or there is a maximum age requirement and 
							// it is not satisfied (e.g. no playlist or out of date), notify not loaded
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_NOT_LOADED_BCAST);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Receivers learn the reason from STATUS_EXTRA: STALE, NOT_FOUND,
							// ERROR_LOADING, or LOADING if the loader failed.
							broadcastIntent.putExtra(STATUS_EXTRA, status.name());
							broadcastIntent.putExtra(FILENAME_EXTRA, filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// Any of the three cancel signals leads here.
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// The loader is never called with a null or empty filename.
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (EXPAND_ACTION.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getPlaylist();
				// Needs a playlist kept by an earlier load or expand.
				if (null != playlist) {
					String playlistId = playlist.getId();
					// Missing IDs become 0; Resources.getStringArray throws
					// Resources.NotFoundException if an ID names no string array.
					int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
					int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
					int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
					int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
					String filename = intent.getStringExtra(FILENAME_EXTRA);
					// Saving needs SAVE_AFTER_EXPANDING true and a filename other than the empty
					// string.
					boolean savePlaylistAfterCreation = !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);

					// If a cancel came before this point, no resources are read.
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					} else if (null != playlist) {
						Resources resources = getResources();
						if (null != resources) {
							// Stored in the field so a cancel from onStartCommand or onDestroy can
							// reach it during the build.
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle()); 
							if (null != expander) {
								String[] fileNames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								// Merge the parallel resource arrays into the playlist
								playlist = expander.addTracks(playlist.getTracks()).setDescription(playlist.getDescription())
										.setImageUrl(playlist.getImageUrl())
										.addTracksFromResources(fileNames, titles, descriptions, trackTypes).build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					// A cancelled expander wins over any playlist it built.
					if (null != expander && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (null != playlist) {
						updateStatus(PlaylistStatus.EXPANDED);
						if (null != playlist) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_EXPANDED_BCAST);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setPlaylist(playlist);
							broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						// The save follows the expanded broadcast, and its own updates replace
						// EXPANDED with SAVING, then SAVED or ERROR_SAVING.
						if (savePlaylistAfterCreation) {
							// Do saving in the same thread since it is already running in the background and we save after
							// we notify receivers of the playlist added
							savePlaylist(playlist, filename);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// Nothing was kept to expand.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (SAVE_ACTION.equals(action)) {
				// savePlaylist sets SAVING again, but only once its input checks pass.
				updateStatus(PlaylistStatus.SAVING);
				savePlaylist(Podcast4253_PlaylistManager.getPlaylist(), intent.getStringExtra(FILENAME_EXTRA));
			} else if (CANCEL_ACTION.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Called on the main thread before queueing, which lets a cancel reach a job the worker is
	 * still running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (CANCEL_ACTION.equals(action)) {
				cancelled = true;
				if (null != playlistStore) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (null != expander) {
					expander.cancel();				
				}
				// Ends the service; onDestroy follows when queued work stops.
				stopSelf();
			}
		}
		// The CANCEL intent still reaches the queue, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
