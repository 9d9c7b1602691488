/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through broadcasts. The current playlist lives in a static field: a
 * load sets it, an expand replaces it with a copy that has extra tracks from resource arrays, and
 * a save writes it to the named file. Status changes go through setStatus, which updates the field
 * and also writes the status to private shared preferences, so the static helpers can read it from
 * any component. A cancel request is handled on the main thread in onStartCommand, which marks the
 * active store and expander cancelled; the worker checks these flags after each stage.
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

/**
 * An {@link IntentService} that loads, expands and saves the podcast playlist
 * on a separate handler thread.
 */
public class Podcast4375_PlaylistManager extends IntentService {

	/**
	 * Broadcasts are sent with CATEGORY_DEFAULT. LOADED and SAVED carry EXTRA_FILENAME, EXPANDED
	 * carries EXTRA_PLAYLIST_ID, and NOT_LOADED and ERROR carry EXTRA_STATUS holding the status
	 * name.
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.broadcast.ERROR";

	/**
	 * Written on the worker thread and read on the main thread by onStartCommand and onDestroy,
	 * hence volatile; each holds the store or expander of the most recent request.
	 */
	private volatile PlaylistFile playlistStore;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set by a cancel request and checked by the worker; nothing in this class clears it, so it
	 * lasts for the life of this service instance.
	 */
	private volatile boolean cancelled;

	/**
	 * Mirror of the persisted status. broadcastError reads this field, so it must be set before an
	 * error broadcast is sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private static final String PLAYLIST_MANAGER = "com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager";
	private static final String PLAYLIST_MANAGER_STATUS = "STATUS";

	public static final String ACTION_LOAD = "com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev236075.app249955.Podcast4375.PlaylistManager.action.CANCEL";
	public static final String EXTRA_FILENAME = "com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS";
	/**
	 * Ids of string-array resources holding the files, titles, descriptions and track types of the
	 * tracks to append when expanding; a missing extra reads as 0.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev236075.app249955.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, well within int range.
	 */
	public static final int DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

	public Podcast4375_PlaylistManager() {
		super("Podcast4375_PlaylistManager");
	}

	/**
	 * Shared between the worker thread and callers of the static accessors; replaced on a
	 * successful load or expand, and read by save and expand.
	 */
	private static Playlist currentPlaylist = null;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only when it loaded and is young enough, otherwise null with the
	 * reason left in status. Age is measured from a time taken before loading, so load time
	 * doesn't count. Example with the default 86,400,000 ms: a file stamped 25 hours earlier has
	 * age 90,000,000, which exceeds maxAge, so status becomes STALE and null is returned. A maxAge
	 * of 0 or less turns the age check off, and a timestamp in the future (negative age) also
	 * counts as stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		try {
			playlistStore = new PlaylistFile();
			if (playlistStore != null) {
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// If the store was cancelled or failed without throwing, no status is set here and
				// the caller still sees LOADING.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					long age = now - playlistStore.timestamp;
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first to be
			// told apart from other read errors.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * These checks read the persisted status rather than the field, so they work from any
	 * component without a running service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns UNKNOWN when no status has been written yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// Read status from shared preferences
		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PLAYLIST_MANAGER_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Podcast4375_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * A null or empty argument, or an IOException from the store, ends in ERROR_SAVING plus an
	 * error broadcast. Only a completed save reaches SAVED and the SAVED broadcast, and it returns
	 * early to skip the error path.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if (playlist != null && filename != null && !"".equals(filename)) {

			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistFile(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);

					setStatus(PlaylistStatus.SAVED);
					Intent i = new Intent();
					i.setAction(Podcast4375_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(i);
					return;
				} catch (IOException e) {
					e.printStackTrace();
					// fall through..
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit() writes synchronously, so the new status is stored before the caller sends the
	 * matching broadcast, and receivers that call readStatus see it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		// Write status to shared preferences
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MANAGER_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The status extra comes from the field, so callers set the error status first; filename and
	 * playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {

		Intent i = new Intent();
		i.setAction(Podcast4375_PlaylistManager.BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			i.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(i);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store used for saving is left alone so the write is not marked cancelled; a pending or
		// running load store and expander are cancelled when the service goes away.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}

		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Handles the cancel action right away, before queued requests are
	 * processed on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, so a cancel takes effect while the worker is still busy with an
		// earlier request. The intent still goes on to super, which queues it, and onHandleIntent
		// then ignores it.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}

				if (playlistExpander != null) {
					playlistExpander.cancel();
				}

				// stopSelf leads to onDestroy, which cancels whatever store or expander is still
				// pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Processes a load, expand or save request on the worker thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Status goes to LOADING before validation so status readers see work in progress;
				// a missing or empty filename then fails at once with ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				if (filename == null || "".equals(filename)) {
					// Error
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAge);

				// Cancellation is checked after the load returns; any of these flags turns the
				// result into CANCELLED_LOADING, even when a playlist was read, and the static
				// playlist is left unchanged.
				if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
					// Cancelled
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (playlist != null) {
					if (playlist != null) {
						Intent i = new Intent();
						i.setAction(Podcast4375_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The static playlist is replaced before the broadcast goes out, so
						// receivers can read it through getCurrentPlaylist.
						currentPlaylist = playlist;
						i.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(i);
					}
				} else {
					Intent i = new Intent();
					i.setAction(Podcast4375_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries the reason set by loadPlaylist, such as STALE, NOT_FOUND or
					// ERROR_LOADING.
					i.putExtra(EXTRA_STATUS, status.name());
					i.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(i);
				}
			} else if (Podcast4375_PlaylistManager.ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				// The local copy keeps the playlist fixed for this request even if the static
				// field is replaced meanwhile.
				Playlist currentPlaylist = Podcast4375_PlaylistManager.currentPlaylist;

				boolean saveAfterExpanding = false;
				String originalPlaylistId = null;
				String filename = null;

				if (currentPlaylist != null) {
					originalPlaylistId = currentPlaylist.getId();

					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);

					// A null filename passes this test as well; savePlaylist later rejects it with
					// ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
					} else if (currentPlaylist != null) {
						Resources resources = getResources();

						if (resources != null) {
							// Expand playlist
							playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
							if (playlistExpander != null) {
								// The existing tracks are added before addTracksFromResources is
								// called with these four arrays, which are read together as
								// parallel lists.
								String[] filenames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								// Copy playlist data and add media files
								playlist = playlistExpander.setDescription(currentPlaylist.getDescription()).setAuthor(currentPlaylist.getAuthor()).setImageUrl(currentPlaylist.getImageUrl())
										.addTracks(currentPlaylist.getTracks()).addTracksFromResources(filenames, titles, descriptions, trackTypes).build();
							}
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// A cancel that arrived during the build is caught here and reported with the
				// original id, and the static playlist stays as it was.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylistId);
					return;
				}

				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null) {
						Intent i = new Intent();
						i.setAction(Podcast4375_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces the static one before broadcasting, and
						// the optional save below writes this new playlist.
						Podcast4375_PlaylistManager.currentPlaylist = playlist;
						i.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
						sendBroadcast(i);
					}

					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, originalPlaylistId);
				}
			} else if (Podcast4375_PlaylistManager.ACTION_SAVE.equals(action)) {

				// Saves whatever playlist is current at this point; a null playlist, as before any
				// load, ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				Playlist playlist = Podcast4375_PlaylistManager.currentPlaylist;

				savePlaylist(playlist, filename);
			} else if (Podcast4375_PlaylistManager.ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

}
