/*
 * Runs playlist jobs on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * playlist file and checks its age, EXPAND appends tracks built from four string-array resources
 * to the shared current playlist, and SAVE writes that playlist to a file. Each step records a
 * PlaylistStatus both in a field and in SharedPreferences, so static helpers can report progress
 * to other components without an instance. Outcomes are announced by broadcasts carrying the
 * filename, the playlist id or the status. The static current playlist links the jobs, so a LOAD
 * or a setCurrentPlaylist call must come before EXPAND or SAVE. CANCEL is caught in onStartCommand
 * on the main thread and flags the work in progress.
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
 * A service that loads and saves playlists in the background
 */
public class Podcast4373_PlaylistManager extends IntentService {

    /**
     * Last status set by this instance. broadcastError and the not-loaded broadcast copy its name,
     * and onDestroy reads it from the main thread while the worker writes it.
     */
    private volatile PlaylistStatus status;
    /**
     * Set only by a CANCEL intent and never cleared here, so once it is true every later LOAD or
     * EXPAND handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Most recent file task, replaced by each load or save; onStartCommand and onDestroy mark it
     * CANCELLED from the main thread.
     */
    private volatile PlaylistFile playlistStore;
    /**
     * Builder for the latest EXPAND job, kept so a CANCEL can reach it; it stays set after the
     * job, and the LOAD cancel check also consults it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Shared by every instance in the process: LOAD and EXPAND replace it, SAVE writes it, and
     * other classes reach it through the static accessors.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Podcast4373_PlaylistManager() {
        // IntentService uses this name for its worker thread; the persisted status is not touched
        // until the first setStatus call.
        super("Podcast4373_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * @param maxAge in milliseconds
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;
        playlistStore = new PlaylistFile();

        long currentTimeMillis;
        long age;

        if (playlistStore != null) {
            try {
                // The clock is read before loading, so time spent reading the file does not count
                // toward the age.
                currentTimeMillis = System.currentTimeMillis();

                playlistStore.load(this, filename);

                // On cancel or failure this returns null without setting a status, so the status
                // stays LOADING for the caller to sort out.
                if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    return null;
                }

                // Worked example: a file stamped 25 hours ago gives an age of 90,000,000 ms, which
                // exceeds the default maxAge of 86,400,000 and makes it STALE; a stamp in the
                // future gives a negative age, also STALE. A maxAge of zero or less skips the
                // check.
                age = currentTimeMillis - playlistStore.timestamp;

                if (maxAge > 0 &&
                        (age < 0 || age > maxAge)) {
                    // The playlist is out of date
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // Only the fresh branch builds a playlist, so a stale file yields null and the
                    // caller broadcasts PLAYLIST_NOT_LOADED with status STALE.
                    result = playlistStore.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                // The missing-file case is caught before the wider IOException so it gets its own
                // NOT_FOUND status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Read the status from shared preferences
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Same preferences name and key that setStatus writes, so any ContextWrapper of the app
        // can read the status.
        SharedPreferences prefs = cw.getSharedPreferences(
                "com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null
                && prefs.contains("STATUS")) {
            // valueOf needs the stored text to match a constant name, which holds for values
            // written through name() in setStatus; an absent key leaves UNKNOWN.
            String s = prefs.getString("STATUS", PlaylistStatus.UNKNOWN
                    .name());
            result = PlaylistStatus.valueOf(s);
        }
        return result;
    }

    /**
     * Lets other code supply the playlist that EXPAND and SAVE work on without going through LOAD.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Podcast4373_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips saving and falls through to
        // ERROR_SAVING plus an error broadcast.
        if (playlist != null
                && filename != null
                && !"".equals(filename)) {
            // Set again here because the EXPAND path calls this method straight after EXPANDED, so
            // the status runs EXPANDED, SAVING, SAVED.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistFile(playlist);

            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent i = new Intent();
                    // The success broadcast carries only the filename; in both callers the saved
                    // playlist is the one getCurrentPlaylist returns.
                    i.setAction("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME",
                            filename);
                    sendBroadcast(i);
                    // Returning here leaves the error lines below for invalid input and for an
                    // IOException.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // commit writes synchronously, so the new status is stored before any broadcast that
        // follows and before the static readers are asked.
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the field, so callers set the error status first; the filename
     * and id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS",
                status.name());
        if (filename != null) {
            i.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME",
                    filename);
        }
        if (playlistId != null) {
            i.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        }
        sendBroadcast(i);
    }

    static boolean isExpanding(ContextWrapper i) {
        boolean result = false;
        // Reads the persisted status rather than an instance field, so it works from any component
        // and answers with whatever status was last committed.
        PlaylistStatus status = readStatus(i);
        if (status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    static boolean isLoadingOrExpanding(ContextWrapper i) {
        boolean result = false;
        // True for LOADING or EXPANDING only; every other status, including UNKNOWN when nothing
        // was stored, gives false.
        PlaylistStatus status = readStatus(i);
        if (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    static boolean isSavingOrExpanding(ContextWrapper i) {
        boolean result = false;
        // True for SAVING or EXPANDING only; EXPANDED, SAVED and the error statuses give false.
        PlaylistStatus status = readStatus(i);
        if (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish: the file task is marked cancelled only when the
        // status is not SAVING.
        if (status != PlaylistStatus.SAVING) {
            // If necessary cancel the playlist store
            if (playlistStore != null) {
                if (playlistStore.isPending() || playlistStore.isRunning()) {
                    playlistStore.state = TaskState.CANCELLED;
                }
            }
        }
        // If necessary cancel the playlist expander
        if (expander != null) {
            // The expander is cancelled whatever the status, provided it has not finished.
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action;

        if (intent == null) {
            return;
        }
        action = intent.getAction();
        if ("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.action.LOAD"
                .equals(action)) {
            Playlist loadedPlaylist;
            final String filename;
            final long maxAge;

            // LOADING is committed before the filename is checked, so an invalid request still
            // passes through LOADING on its way to ERROR_LOADING.
            setStatus(PlaylistStatus.LOADING);

            filename = intent.getStringExtra(
                    "com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME");
            // The default maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
            maxAge = intent.getLongExtra(
                    "com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    24 * 60 * 60 * 1000L);

            if (filename == null
                    || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            loadedPlaylist = loadPlaylist(filename, maxAge);

            // Cancellation takes priority over a result: a CANCEL during the load, a store marked
            // cancelled, or an expander left cancelled by an earlier EXPAND all give
            // CANCELLED_LOADING even if a playlist was read.
            if (cancelled
                    || (playlistStore != null
                    && playlistStore.isCancelled())
                    || (expander != null
                    && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (loadedPlaylist != null) {
                if (loadedPlaylist != null) {
                    Intent i = new Intent();
                    i.setAction("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // The shared playlist is replaced before the broadcast, so receivers calling
                    // getCurrentPlaylist see the new one; the status stays FRESH from
                    // loadPlaylist.
                    currentPlaylist = loadedPlaylist;
                    i.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME",
                            filename);
                    sendBroadcast(i);
                }
            } else {
                // Reached for NOT_FOUND, STALE, ERROR_LOADING, or a failed load that left LOADING;
                // the status extra tells receivers which.
                Intent i = new Intent();
                i.setAction("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS",
                        status.name());
                i.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME",
                        filename);
                sendBroadcast(i);
            }
        } else if ("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.action.EXPAND"
                .equals(action)) {
            Playlist playlist;
            final String id;
            Resources resources;
            int filesResId;
            int titlesResId;
            int descriptionsResId;
            int trackTypesResId;
            String filename;
            String[] files;
            String[] titles;
            String[] descriptions;
            String[] trackTypes;
            boolean saveAfterExpanding;
            Playlist expandedPlaylist;

            setStatus(PlaylistStatus.EXPANDING);

            // EXPAND works on the shared playlist, so without a prior LOAD or setCurrentPlaylist
            // it reports ERROR_EXPANDING with neither filename nor id.
            playlist = currentPlaylist;

            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // The id is kept so the cancel and error broadcasts below name the playlist that was
            // being expanded.
            id = playlist.getId();

            // Each of the four ids must name a string-array resource; 0, the default when the
            // extra is absent, names none.
            filesResId = intent
                    .getIntExtra(
                            "com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID",
                            0);
            titlesResId = intent
                    .getIntExtra(
                            "com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID",
                            0);
            descriptionsResId = intent
                    .getIntExtra(
                            "com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0);
            trackTypesResId = intent
                    .getIntExtra(
                            "com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0);
            filename = intent
                    .getStringExtra(
                            "com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME");
            // Saving needs the flag set and a filename that is not empty; a null filename passes
            // this test, and savePlaylist then reports ERROR_SAVING.
            saveAfterExpanding = "".equals(filename) == false
                    && intent
                    .getBooleanExtra(
                            "com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false);
            expandedPlaylist = null;

            // An earlier CANCEL skips building; expandedPlaylist stays null, so the outcome checks
            // below still run and broadcast again.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.getId());
            } else if (playlist != null
                    && (resources = getResources()) != null) {
                // A new expander per job, stored in the field so onStartCommand or onDestroy can
                // cancel it while build runs.
                expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());

                if (expander != null) {
                    files = resources.getStringArray(filesResId);
                    titles = resources.getStringArray(titlesResId);
                    descriptions = resources.getStringArray(descriptionsResId);
                    trackTypes = resources.getStringArray(trackTypesResId);

                    // The current tracks are added before the resource tracks, so they come first
                    // in the builder.
                    expandedPlaylist = expander
                            .addTracks(playlist.getTracks())
                            .addTracksFromResources(files, titles, descriptions, trackTypes).build();
                }
            }

            // Cancellation during build wins over any result build returned.
            if ((expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, id);
            } else if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                if (expandedPlaylist != null) {
                    Intent i = new Intent();
                    i.setAction("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaced before the broadcast so receivers read the expanded playlist; the
                    // broadcast carries its id.
                    currentPlaylist = expandedPlaylist;
                    i.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.PLAYLIST_ID",
                            expandedPlaylist.getId());
                    sendBroadcast(i);
                }
                // Saving comes after the EXPANDED broadcast, so receivers hear of the expansion
                // before the save result.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, id);
            }
        } else if ("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.action.SAVE"
                .equals(action)) {
            String filename;
            Playlist playlist;

            // SAVE writes the shared playlist, not one carried in the intent; a null playlist or
            // filename ends as ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);

            filename = intent
                    .getStringExtra(
                            "com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME");
            playlist = currentPlaylist;
            savePlaylist(playlist, filename);
        } else if ("com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.action.CANCEL"
                .equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a CANCEL reaches the job in
        // progress instead of waiting behind it.
        if (intent != null
                && "com.mivorio.dev236075.app249955.Podcast4373.PlaylistManager.action.CANCEL"
                .equals(intent.getAction())) {
            // Checked by the LOAD and EXPAND handlers; the volatile field makes this write visible
            // to the worker thread.
            cancelled = true;

            if (playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }
            // Stopping the service leads to onDestroy, which repeats the cancel checks.
            stopSelf();
        }
        // The CANCEL intent is still passed on and queued, and onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
