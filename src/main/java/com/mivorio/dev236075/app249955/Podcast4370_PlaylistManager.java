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
 * Class representing a service wrapper for PlaylistExpander and PlaylistFile.
 * <p/>
 * Intent actions handled:
 * <ul>
 * <li>ACTION_CANCEL: Cancels the current operation and stops the service.</li>
 * <li>ACTION_LOAD: Loads a playlist from a file, optionally checking to see
 * whether it is stale.</li>
 * <li>ACTION_EXPAND: Expands the current full playlist to a finished playlist,
 * given certain metadata, and optionally saves the expanded playlist to file.</li>
 * <li>ACTION_SAVE: Saves the current full playlist to a file.</li>
 * </ul>
 */
public class Podcast4370_PlaylistManager extends IntentService {

    /**
     * Prefix for action names. It differs per manager class, so each manager's actions and
     * broadcasts stay separate from another podcast manager's in the same app.
     */
    private static final String INTENT_SOURCE_PREFIX = "com.mivorio.dev236075.app249955.Podcast4370";

    /**
     * An intent action used to cancel any expansion or load operations that are
     * in progress.
     */
    private static final String ACTION_CANCEL = INTENT_SOURCE_PREFIX + ".PlaylistManager.action.CANCEL";

    /**
     * An intent action used to expand a full playlist. When the operation
     * completes, the current full playlist will be set as the expanded
     * playlist.
     * <p/>
     * The expansion can optionally be cancelled by intent.
     * <p/>
     * The expanded playlist can optionally be saved to file.
     * <p/>
     * The action is not handled if the current full playlist is null.
     */
    private static final String ACTION_EXPAND = INTENT_SOURCE_PREFIX + ".PlaylistManager.action.EXPAND";

    /**
     * An intent action used to load a playlist from a file. If the operation
     * completes successfully, the loaded playlist will be saved as the current
     * full playlist.
     * <p/>
     * The action only is handled if the date of the playlist file does not
     * exceed a maximum age.
     */
    private static final String ACTION_LOAD = INTENT_SOURCE_PREFIX + ".PlaylistManager.action.LOAD";

    /**
     * An intent action used to save a playlist to a file. If the operation
     * completes successfully, the current full playlist will be saved to a
     * file.
     * <p/>
     * If the current full playlist is null, an error is broadcast.
     */
    private static final String ACTION_SAVE = INTENT_SOURCE_PREFIX + ".PlaylistManager.action.SAVE";

    /**
     * An intent action used to broadcast that an error occurred during a load,
     * expand or save operation.
     */
    private static final String BROADCAST_ERROR = INTENT_SOURCE_PREFIX + ".PlaylistManager.broadcast.ERROR";

    /**
     * An intent action used to broadcast that the current full playlist has
     * been expanded.
     */
    private static final String BROADCAST_PLAYLIST_EXPANDED = INTENT_SOURCE_PREFIX +
            ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * An intent action used to broadcast that the current full playlist has
     * been loaded.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = INTENT_SOURCE_PREFIX +
            ".PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * An intent action used to broadcast that a playlist was not loaded.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = INTENT_SOURCE_PREFIX +
            ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * An intent action used to broadcast that the current full playlist was
     * saved.
     */
    private static final String BROADCAST_PLAYLIST_SAVED = INTENT_SOURCE_PREFIX +
            ".PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Current playlist.
     */
    private static Playlist currentPlaylist;

    /**
     * Key prefix for intent extras.
     */
    private static final String EXTRA_PREFIX = "com.mivorio.dev236075.app249955.PlaylistManager.extra.";

    /**
     * Extra key of boolean value indicating whether the expanded playlist
     * should be saved to file after expanding.
     * <p/>
     * Used with ACTION_EXPAND.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Used with ACTION_EXPAND
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

    /**
     * Used with ACTION_EXPAND
     */
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

    /**
     * Used with ACTION_EXPAND
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

    /**
     * Used with ACTION_EXPAND
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    /**
     * Used with ACTION_LOAD, ACTION_EXPAND and ACTION_SAVE
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

    /**
     * Extra key of playlist id.
     */
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    /**
     * Extra key of long value containing the maximum age, in milliseconds, of a
     * full playlist file.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    /**
     * Extra key of PlaylistStatus value
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86400000. This is the default load age limit when the
     * intent carries no max-age extra.
     */
    private static final long MILLISECS_PER_DAY = 86400000L;

    /**
     * Per-class preferences file holding the last status. getStatus reads only this manager's
     * state, and the value outlives the service instance.
     */
    private static final String SHPREFS_FILE_GUID = "com.mivorio.dev236075.app249955.Podcast4370.PlaylistManager";
    private static final String SHPREFS_KEY_STATUS = "STATUS";

    /**
     * Volatile reference to fileStore, which is used with the ACTION_LOAD and
     * ACTION_SAVE intent actions.
     * <p/>
     * Only used internally, so references to it may only be needed to check
     * whether a loading or saving operation is in progress.
     */
    private volatile PlaylistFile fileStore;

    /**
     * Volatile reference to playlistBuilder, which is used with the
     * ACTION_EXPAND intent action.
     */
    private volatile PlaylistExpander expander;

    /**
     * Volatile reference to cancelled, which indicates whether the operation
     * for the current Intent should be cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Volatile reference to status of the current operation. Default is
     * UNKNOWN.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Creates the service with the name of its worker thread.
     */
    public Podcast4370_PlaylistManager() {
        // The name labels the IntentService worker thread, where onHandleIntent runs one intent at
        // a time.
        super("Podcast4370_PlaylistManager");
    }

    /**
     * Gets the current playlist.
     * 
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the loaded playlist, or null when the file is missing, unreadable, stale, cancelled
     * or reported failed. Status is set to say which, except that a cancelled or failed store
     * leaves it at the caller's LOADING.
     */
    private Playlist loadPlaylist(String filename, long ageLimitMillisecs) {
        Playlist playlist = null;
        // Load the file.
        fileStore = new PlaylistFile();
        if (fileStore != null) {
            // FileNotFoundException is caught before IOException, its superclass. Swapping the two
            // catches would not compile.
            try {
                // The time is taken before loading, so the duration of the read does not add to
                // the file's age.
                long now = System.currentTimeMillis();
                fileStore.load(this, filename);
                if (!fileStore.isCancelled() && !(fileStore.isFailed())) {
                    // Determine whether the file is stale and, if so, don't use
                    // it.
                    long age = now - fileStore.timestamp;
                    // A limit of zero or less turns the staleness check off. A negative age means
                    // a modification time in the future and is also stale. Example: with a limit
                    // of 86400000 and a file modified 25 hours ago, age is 90000000, which gives
                    // STALE.
                    if (ageLimitMillisecs > 0L && (age < 0L || age > ageLimitMillisecs))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }

                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status last written by setStatus, so callers outside the service can query it. It
     * returns UNKNOWN when nothing has been stored. The stored string must name a PlaylistStatus
     * constant, or valueOf throws IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = contextWrapper
                .getSharedPreferences(SHPREFS_FILE_GUID, Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(SHPREFS_KEY_STATUS))
            status = PlaylistStatus.valueOf(sharedPrefs.getString(SHPREFS_KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * The playlist is held statically, so it is shared by the whole process and outlives any one
     * service instance. LOAD and EXPAND replace it; EXPAND and SAVE read it.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist and broadcasts PLAYLIST_SAVED. A null playlist, a null or empty
     * filename, or an IOException sets ERROR_SAVING and broadcasts an error instead.
     */
    private void savePlaylist(Playlist _playlist, String filename) {
        if (_playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            fileStore = new PlaylistFile(_playlist);
            if (fileStore == null)
                return;
            try {
                fileStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Broadcast the saving
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcast);
                // Returning here keeps the success path from falling through to the error status
                // and broadcast below.
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached on invalid arguments or if saving failed
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates both the volatile field and preferences. The field feeds broadcast extras and
     * onDestroy; the preference feeds the static isLoading, isExpanding and isSavingOrExpanding
     * checks. commit writes synchronously, so a reader right after sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // Store the status to shared preferences to be read back when the
        // activity is shown.
        SharedPreferences sharedPrefs = getSharedPreferences(SHPREFS_FILE_GUID, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(SHPREFS_KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status field as EXTRA_STATUS, so setStatus must be called before this.
     * Filename and id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(broadcast);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading here.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * True only for SAVING or EXPANDING; LOADING alone does not count.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is not marked cancelled when the service is destroyed; only a pending
        // or running load is.
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null) {
                if (fileStore.isPending() || fileStore.isRunning())
                    fileStore.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning())
                expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one queued intent at a time. ACTION_CANCEL is acted
     * on in onStartCommand instead, because it has to reach the operation already running here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // Handle intent actions
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                // Get the filename
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Get the maximum age of the playlist, in milliseconds, if any
                long ageLimitMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_PER_DAY);

                // An absent or empty filename gives ERROR_LOADING without touching the file store.
                if (filename != null && !"".equals(filename)) {
                    // Cancellation is checked after loading returns. An expander left from an
                    // earlier expand on this instance also counts if it was cancelled.
                    Playlist playlist = loadPlaylist(filename, ageLimitMillisecs);
                    // See if the operation was cancelled
                    if (cancelled || (fileStore != null && fileStore.isCancelled())
                            || (expander != null && expander.isCancelled()))
                    // Broadcast the cancellation message
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {

                        // Playlist loaded

                        if (playlist != null) {
                            // Broadcast the loaded playlist
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is set before the broadcast, so receivers
                            // calling getCurrentPlaylist see the loaded one.
                            setCurrentPlaylist(playlist);
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    }
                    else {
                        // Playlist not loaded
                        // Broadcast the rejected playlist
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Status here is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING if
                        // the store reported failure without throwing.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcast);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }

            else if (ACTION_EXPAND.equals(action)) {
                // Expand playlist
                setStatus(PlaylistStatus.EXPANDING);

                Playlist fullPlaylist;

                Playlist playlist = null;

                // Get the current full list
                fullPlaylist = getCurrentPlaylist();
                // Here is where the full playlist is expanded for immediate
                // playing.
                if (fullPlaylist != null) {

                    // Determine the resources to use to expand the playlist
                    String playlistId = fullPlaylist.getId();
                    // Each resource ID defaults to 0, which is never a valid resource.
                    // getStringArray then throws Resources.NotFoundException, so all four extras
                    // are required.
                    int filenamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    // See if the expanded playlist should be saved to file
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; savePlaylist then rejects it with
                    // ERROR_SAVING and an error broadcast.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // cancelled is set only by ACTION_CANCEL in onStartCommand. Checking it here
                    // skips building the playlist altogether.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, fullPlaylist.getId());
                    }
                    else if (fullPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {

                            String[] filenames;
                            String[] titles;
                            String[] descriptions;
                            String[] trackTypes;

                            expander = new PlaylistExpander(fullPlaylist.getId(), fullPlaylist.getTitle());
                            if (expander != null) {
                                filenames = resources.getStringArray(filenamesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);

                                // A cancel arriving during the build calls expander.cancel() from
                                // onStartCommand. That is checked once build returns, below.
                                playlist = expander.addTracks(fullPlaylist.getTracks())
                                        .addTracksFromResources(filenames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // See if the operation was cancelled
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        // Playlist expanded
                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast the expanded playlist
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Same order as loading: the expanded playlist replaces the current
                            // one before receivers are told.
                            setCurrentPlaylist(playlist);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcast);
                        }

                        // See if the expanded playlist should be saved to file
                        // saveAfterExpanding is false for an empty filename.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, filename);
                    }
                    else {
                        // Broadcast the error
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // Reached when no playlist has been loaded; the error carries neither filename
                    // nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Save playlist to file without trying to expand it
                setStatus(PlaylistStatus.SAVING);

                Playlist fullPlaylist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // savePlaylist sets SAVING again and treats a null current playlist or filename as
                // ERROR_SAVING.
                savePlaylist(fullPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while
     * onHandleIntent is still busy with an earlier intent. The fields it touches are volatile, so
     * the worker thread sees the change.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // Handle preprocessing intent actions
            if (ACTION_CANCEL.equals(action)) {
                // Cancel the current operation
                cancelled = true;
                if (fileStore != null)
                    fileStore.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // stopSelf leads to onDestroy, which cancels whatever is still pending or running.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
