/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the intent's action string. Each step records a PlaylistStatus both in a
 * field and in private SharedPreferences, so other components can query progress through the
 * static readStatus helpers without binding to the service. Results go out as broadcasts in the
 * default category, with an error broadcast carrying the status name. The static currentPlaylist
 * is shared state: load and expand write it, expand and save read it, so expand or save needs a
 * prior load or setCurrentPlaylist. Cancel requests are caught on the main thread in
 * onStartCommand and reach the worker through volatile fields.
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

public class Podcast4246_PlaylistManager extends IntentService {

	/**
	 * Action and broadcast names carry the Podcast4246 segment, while the extra keys below do not.
	 */
	private static final String ACTION_CANCEL = "com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.action.CANCEL";
	private static final String ACTION_LOAD = "com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.action.EXPAND";
	private static final String EXTRA_FILENAME = "com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.PLAYLIST_ID";
	//FILES_RES_ID, TITLES_RES_ID, DESCRIPTIONS_RES_ID, TRACK_TYPES_RES_ID - needed for expanding
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String BROADCAST_ERROR = "com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_NOT_LOADED = "com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_LOADED = "com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_SAVED = "com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_EXPANDED = "com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, the maximum age used when a load intent has no
	 * EXTRA_MAX_AGE_MILLISECS.
	 */
	private static final long ONE_DAY = 1 * 24 * 60 * 60 * 1000;
	/**
	 * setStatus and readStatus both use this preferences name, so a status written by one service
	 * instance can be read by any context later.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev236075.app249955.Podcast4246.PlaylistManager";

	private static final String PREF_STATUS = "STATUS";

	//Volatile because they can be manipulated on main or background thread
	private volatile PlaylistFile playlistStore;
	/**
	 * Hold the task now in progress so a cancel arriving on the main thread can mark or cancel it
	 * while the worker is still inside load or build.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * Last status passed to setStatus; broadcastError and the not-loaded broadcast read it, so it
	 * must be set before either is sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a cancel intent on the main thread; the worker checks it after a load and before
	 * building an expansion.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Static, so the playlist outlives a single service instance and can be read by other classes
	 * through getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist(){

		return currentPlaylist;
	}
	/**
	 * Returns the stored playlist only when it is fresh, otherwise null, with the reason left in
	 * status: FRESH, STALE, NOT_FOUND or ERROR_LOADING. If the store reports cancelled or failed,
	 * no status is set here and it stays LOADING. Example: maxAgeMs 86,400,000 and a timestamp 25
	 * hours old gives age 90,000,000, so STALE and null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMs){

		Playlist playlist = null;
		PlaylistFile playlistStore = new PlaylistFile();
		// Published before load so a cancel from onStartCommand can mark this store while it
		// reads.
		this.playlistStore = playlistStore;
		if (playlistStore !=null){
			try {
				// Taken before the read, so the time spent loading does not count toward the age.
				long now = System.currentTimeMillis();
				playlistStore.load( this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()){
					long timeStamp = playlistStore.timestamp;
					// A timestamp later than now gives a negative age, which the check below
					// treats as stale unless maxAgeMs is non-positive.
					long age = now - timeStamp;
					//a non-positive maximum age means the saved playlist never goes stale
					if (maxAgeMs <= 0 || (age >= 0 && age <= maxAgeMs)){
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}else{
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	/**
	 * Returns UNKNOWN when no status has ever been written; a stored string that is not a
	 * PlaylistStatus name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context){

		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences p = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (p != null && p.contains(PREF_STATUS)){
			result = PlaylistStatus.valueOf(p.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	/**
	 * Lets callers seed the playlist that a later expand or save request will use.
	 */
	static void setCurrentPlaylist(Playlist playlist){

		currentPlaylist = playlist;
	}
	/**
	 * Needs a non-null playlist and a non-empty filename; otherwise, or when save throws
	 * IOException, it falls through to ERROR_SAVING and an error broadcast. On success it sets
	 * SAVED and broadcasts the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename){
		if (playlist !=null && filename != null && !"".equals(filename)){
			setStatus(PlaylistStatus.SAVING);
			this.playlistStore = new PlaylistFile(playlist);
			if(this.playlistStore == null){
				return;
			}
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction(BROADCAST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intent);
				// Returning here keeps the success path from reaching the error handling below.
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	/**
	 * commit writes synchronously, so by the time a broadcast follows, a receiver calling
	 * readStatus sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus){
		this.status = newStatus;
		SharedPreferences p = this.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (p !=null){
			SharedPreferences.Editor e = p.edit();
			if (e != null){
				e.putString(PREF_STATUS, newStatus.name());
				e.commit(); // Apply the edits!
			}
		}
	}
	/**
	 * Sends the current status name; filename and playlist id are added only when non-null, so
	 * receivers must allow either to be absent.
	 */
	private void broadcastError(String filename, String playlistId){
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null){
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null){
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * Each query reads the persisted status, not the field, so it works from any context.
	 */
	static boolean isExpanding(ContextWrapper context){
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	/**
	 * EXPANDING counts as loading here and as saving below; with status EXPANDING, all three
	 * queries return true.
	 */
	static boolean isLoading(ContextWrapper context){
		PlaylistStatus result = readStatus(context);
		return (result == PlaylistStatus.LOADING
		|| result == PlaylistStatus.EXPANDING);
	}
	static boolean isSaving(ContextWrapper context){
		PlaylistStatus result = readStatus(context);
		return result == PlaylistStatus.SAVING
		|| result == PlaylistStatus.EXPANDING;
	}

	/**
	 * Names the worker thread that runs onHandleIntent.
	 */
	public Podcast4246_PlaylistManager() {
		super("Podcast4246_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while
	 * onHandleIntent is still busy with earlier work. The cancel intent is still handed to super
	 * and later reaches the empty branch in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null){
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistStore != null){
					playlistStore.state = TaskState.CANCELLED;
				}
				if (expander != null){
					expander.cancel();
				}
				// Requests a stop; the worker checks the flags set above when its current call
				// returns.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * A pending or running load is marked cancelled unless status is SAVING, so a save in progress
	 * is not cut short; a pending or running expander is cancelled either way.
	 */
	@Override
	public void onDestroy() {
		if (this.status != PlaylistStatus.SAVING && playlistStore != null && (this.playlistStore.isPending() || this.playlistStore.isRunning())){
			playlistStore.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning() )){
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Intents are handled one at a time in arrival order on the worker thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to ONE_DAY when the extra is missing; zero or negative means no age
				// limit.
				long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY);
				if (filename != null && !"".equals(filename)){
					Playlist playlistToLoad = loadPlaylist(filename, maxAgeMs);
					// Cancellation is checked first, so it wins over a playlist that was loaded
					// anyway.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||(expander !=null && expander.isCancelled())){
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}else if (playlistToLoad != null){
							if (playlistToLoad != null){
								Intent intent1 = new Intent();
								intent1.setAction(BROADCAST_LOADED);
								intent1.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before broadcasting so receivers can fetch the playlist
								// through getCurrentPlaylist.
								currentPlaylist = playlistToLoad;
								intent1.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(intent1);
							}
					}else{
						// Reached with status STALE, NOT_FOUND or ERROR_LOADING, or another status
						// left by loadPlaylist; EXTRA_STATUS tells receivers which.
						Intent intent1 = new Intent();
						intent1.setAction(BROADCAST_NOT_LOADED);
						intent1.addCategory(Intent.CATEGORY_DEFAULT);
						intent1.putExtra(EXTRA_STATUS, status.name());
						intent1.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(intent1);
					}
				}
				else{
					// Reached for a null or empty filename; the error broadcast then carries the
					// filename only if it is non-null.
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from the shared playlist; without a prior load or
				// setCurrentPlaylist it fails with ERROR_EXPANDING and no id.
				Playlist playlistToExpand = currentPlaylist;
				String playlistId = null;
				if (playlistToExpand != null){
					playlistId = playlistToExpand.getId();
					// A missing extra yields id 0, which getStringArray cannot resolve to an
					// array.
					int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// Saving after expansion is only requested when a filename is given;
					// savePlaylist itself rejects a null or empty name.
					if (!"".equals(filename)){
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					Resources resources = null;
					Playlist expandedPlaylist = null;
					// A cancel that arrived before expansion began skips the build entirely.
					if (cancelled){
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
					}
					else if (playlistToExpand != null){
						resources = getResources();
						if (resources !=null){
							// Stored in the field before building so a cancel can reach it during
							// the build.
							this.expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getTitle());
							if(this.expander != null){
								String[]files = resources.getStringArray(filesId);
								String[]titles = resources.getStringArray(titlesId);
								String[]descriptions = resources.getStringArray(descriptionsId);
								String[]trackTypes = resources.getStringArray(trackTypesId);
								// Copies description, image URL and link from the source, then
								// adds tracks from the four resource arrays.
								expandedPlaylist = this.expander.setDescription(playlistToExpand.getDescription())
										.setImageUrl(playlistToExpand.getImageUrl())
										.setLink(playlistToExpand.getLink())
										.addTracksFromResources(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// A cancel during the build outranks any result it produced.
					if (this.expander != null && this.expander.isCancelled()){
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null){
						this.setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null){
							Intent intent1 = new Intent();
							intent1.setAction(BROADCAST_EXPANDED);
							intent1.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before broadcasting so receivers read the expanded
							// playlist.
							currentPlaylist = expandedPlaylist;
							intent1.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(intent1);
						}
						// Runs after the expanded broadcast, moving status on to SAVING and then
						// SAVED or ERROR_SAVING.
						if (saveAfterExpanding){
							savePlaylist(expandedPlaylist, filename);
						}
					}else{
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else{
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again, and on bad input replaces it with ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				//cancellation is handled in onStartCommand
			}
		}
	}

}
