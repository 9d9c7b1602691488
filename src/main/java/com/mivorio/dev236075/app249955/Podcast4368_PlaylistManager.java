package com.mivorio.dev236075.app249955;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves playlists and reports
 * the results through broadcasts.
 */
public class Podcast4368_PlaylistManager extends IntentService {

    /**
     * These fields are written on the worker thread that runs onHandleIntent and read on the main
     * thread by onStartCommand and onDestroy, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistFile store;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared, so it holds for every intent this instance
     * still handles.
     */
    private volatile boolean cancelled;

    // Static members
    private static Playlist currentPlaylist;

    public Podcast4368_PlaylistManager() {
        // The name labels the worker thread on which onHandleIntent runs one intent at a time.
        super("Podcast4368_PlaylistManager");
    }

    /**
     * Gets the current Playlist.
     *
     * @return The most recently loaded or expanded Playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gets the most recent PlaylistStatus stored in SharedPreferences.
     * The status is updated every time a playlist is loaded, expanded,
     * saved, or cancelled, so it may reflect only the most recent of these
     * actions.
     *
     * @param ctx - A Context object necessary for obtaining SharedPreferences
     * @return The PlaylistStatus most recently stored in SharedPreferences.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        // With no preference file entry yet, UNKNOWN is returned.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Get status from SharedPreferences (default to PlaylistStatus.UNKNOWN)
        SharedPreferences pref = ctx.getSharedPreferences(
                "com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager",
                MODE_PRIVATE);
        // A stored name that is not a PlaylistStatus constant makes valueOf throw
        // IllegalArgumentException.
        if (pref != null && pref.contains("STATUS")) {
            status = PlaylistStatus.valueOf(pref.getString(
                    "STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Determines whether expansion of tracks in the current playlist is in progress.
     *
     * @param ctx - A Context object necessary for obtaining SharedPreferences
     * @return true if lists are sill expanding, otherwise false.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Determines whether a playlist load or expansion is  in progress.
     *
     * @param ctx - A Context object necessary for obtaining SharedPreferences
     * @return true if a playlist is being loaded or is sill expanding, otherwise false.
     */
    static boolean isLoading(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        // EXPANDING counts here and in isSaving, so both report true during an expansion.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Determines whether an attempt to save the current playlist is in progress.
     *
     * @param ctx - A Context object necessary for obtaining SharedPreferences
     * @return true if the current list is being saved, otherwise false.
     */
    static boolean isSaving(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Allows passing the current Playlist directly to onHandleIntent().
     *
     * @param playlist - The initial Playlist to use
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // If playlist is being saved, allow saving to complete even
        // if service gets killed
        if (status != PlaylistStatus.SAVING) {
            // Ask store to cancel loading if it is still in progress
            if (store != null && (store.isPending() || store.isRunning())) {
                // Reached only when status is not SAVING, so a running save keeps its store state.
                store.state = TaskState.CANCELLED;
            }
        }
        // Cancel expansion, if necessary
        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String failedFilename = null;
        if (intent != null) {
            final String action = intent.getAction();
            Playlist playlist = null;

            if ("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.action.LOAD".equals(action)) {
                // Stored before any work so readStatus callers see LOADING while the file is read.
                setStatus(PlaylistStatus.LOADING);
                failedFilename = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME");
                // Ask for a playlist older than 24 hours to be marked
                // as stale
                long maxAge = intent.getLongExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (failedFilename != null && !"".equals(failedFilename)) {
                    // A maxAge of 0 or less turns off the staleness check; the default 86400000 ms
                    // is 24 hours.
                    playlist = loadPlaylist(failedFilename, maxAge);
                    // Check for a cancellation and cancel the load
                    if (cancelled || (store != null && store.isCancelled()) ||
                            (expander != null && expander.isCancelled()))
                    {
                        // Playlist loading has been cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // The expander test also matches a cancelled expander left from an earlier
                        // EXPAND in this instance, and any loaded playlist is dropped.
                        broadcastError(failedFilename, null);
                    }
                    else if (playlist != null) {
                        // Playlist is loaded
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before sendBroadcast so receivers calling
                            // getCurrentPlaylist already see the loaded playlist.
                            currentPlaylist = playlist;
                            loadedIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", failedFilename);
                            sendBroadcast(loadedIntent);
                        }
                    }
                    else {
                        // Playlist could not be loaded or is stale
                        Intent notloadedIntent = new Intent();
                        notloadedIntent.setAction("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS is whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING,
                        // or still LOADING when the store failed without an exception.
                        notloadedIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS", status.name());
                        notloadedIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", failedFilename);
                        sendBroadcast(notloadedIntent);
                    }
                }
                else {
                    // A null filename gives an error without a FILENAME extra; an empty one is
                    // sent as is.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(failedFilename, null);
                }
            }
            else if ("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                String failedPlaylistId = null;
                // Expansion works on the static playlist, set by setCurrentPlaylist or an earlier
                // load or expand.
                playlist = currentPlaylist;
                if (playlist != null) {
                    // Captured before expansion so every error broadcast below names the playlist.
                    failedPlaylistId = playlist.getId();
                    // A missing id extra is 0, and getStringArray(0) throws
                    // Resources.NotFoundException, which is not caught here.
                    int filesResId = intent.getIntExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    failedFilename = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // A null filename still reads SAVE_AFTER_EXPANDING; if true, savePlaylist then
                    // ends in ERROR_SAVING.
                    if (!"".equals(failedFilename)) {
                        saveAfterExpanding = intent.getBooleanExtra(
                                "com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    Playlist newPlaylist = null;
                    if (cancelled) {
                        // Playlist expansion has been cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    }
                    else if (playlist != null){
                        Resources res = getResources();
                        if (res != null){
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions =
                                        res.getStringArray(descriptionsResId);
                                String[] trackTypes =
                                        res.getStringArray(trackTypesResId);

                                newPlaylist = expander.addTracks(playlist.getTracks())
                                        .addTracksFromResources(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Check for a cancellation
                    if(expander != null && expander.isCancelled()) {
                        // Checked after build so a cancel arriving mid-expansion discards the
                        // result instead of publishing it.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, failedPlaylistId);
                    }
                    else if (newPlaylist != null) {
                        // EXPANDED is stored before the broadcast and before any save, so a later
                        // SAVING or SAVED overwrites it.
                        setStatus(PlaylistStatus.EXPANDED);
                        // Playlist was expanded, so send a broadcast to that effect
                        if (newPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = newPlaylist;
                            expandedIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }

                        // Save the expanded playlist back into storage if requested
                        if (saveAfterExpanding) {
                            // PLAYLIST_EXPANDED has already gone out, so a failed save is reported
                            // separately by an ERROR broadcast with ERROR_SAVING.
                            savePlaylist(newPlaylist, failedFilename);
                        }
                    }
                    else {
                        // Playlist could not be expanded
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, failedPlaylistId);
                    }
                }
                else {
                    // With no current playlist the error carries neither filename nor playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,null);
                }
            }
            else if ("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set before savePlaylist so onDestroy leaves the store running;
                // savePlaylist sets it again.
                setStatus(PlaylistStatus.SAVING);
                failedFilename = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, failedFilename);
            }
            else if ("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.action.CANCEL".equals(action)) {
                // Do nothing
            }
        }
    }

    /**
     * Load a playlist from storage
     *
     * @param filename - Name of the file from which to load the playlist
     * @param maxAge - Maximum age in milliseconds before loaded playlist is
     *               labeled stale
     * @return The Playlist that was loaded
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist storedPlaylist = null;

        // Replaced per load so cancel requests reach the store now in use.
        store = new PlaylistFile();
        if (store != null) {
            try {
                // Get time from which to decide whether file is stale
                long curTime = System.currentTimeMillis();
                // curTime is read before load, so time spent loading does not add to the age.
                store.load(this, filename);
                // A cancelled or failed store leaves status untouched and returns null.
                if (!store.isCancelled() && !store.isFailed()) {
                    long age = curTime - store.timestamp;
                    // With maxAge 86400000, a file stamped 90000000 ms ago is STALE and one
                    // stamped 3600000 ms ago is FRESH; a future timestamp gives negative age and
                    // is STALE too.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        // Mark the playlist as 'STALE' and
                        // don't return it.
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        storedPlaylist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fio) {
                // FileNotFoundException must be caught before IOException, its superclass, or
                // NOT_FOUND would never be set.
                storedPlaylist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                storedPlaylist = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return storedPlaylist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Save the playlist to storage when requested
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // A CANCEL during the save marks this store cancelled, while onDestroy leaves it
            // alone.
            store = new PlaylistFile(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    // SAVED is stored before the broadcast, so receivers reading the status see
                    // the final state.
                    setStatus(PlaylistStatus.SAVED);
                    Intent saveIntent = new Intent();
                    // Playlist was saved, so send a broadcast to that effect
                    saveIntent.setAction("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    saveIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(saveIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
        else {
            // A null playlist, null filename or empty filename all end here; a null filename adds
            // no FILENAME extra.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus newStatus) {
        // The field feeds the STATUS extra in broadcastError, so setStatus must run before
        // broadcastError.
        status = newStatus;
        // Update status in SharedPreferences
        SharedPreferences pref = getSharedPreferences(
                "com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager",
                MODE_PRIVATE);
        // Same file name and key as readStatus; each PlaylistManager class keeps its own file.
        if (pref != null) {
            SharedPreferences.Editor prefEdit = pref.edit();
            if (prefEdit != null) {
                prefEdit.putString("STATUS", newStatus.name());
                // commit writes synchronously, so the stored status is in place before the
                // following broadcast.
                prefEdit.commit();
            }
        }
    }

    /**
     * STATUS is always attached; FILENAME and PLAYLIST_ID only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            errorIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(errorIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a CANCEL takes effect while
        // another intent is still being handled.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev236075.app249955.Podcast4368.PlaylistManager.action.CANCEL".equals(action)) {
                // Set flag so any active tasks will stop as soon as possible
                cancelled = true;
                // Cancel loading or saving, if necessary
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                // Cancel expansion, if necessary
                if(expander != null) {
                    expander.cancel();
                }
                // stopSelf without an id stops the service even with intents still queued;
                // onDestroy then cancels what remains.
                stopSelf();
            }
        }
        // The CANCEL intent is still passed to super; if it is handled, onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
