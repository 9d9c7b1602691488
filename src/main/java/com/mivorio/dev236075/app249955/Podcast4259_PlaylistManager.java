/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports the outcomes as broadcasts. onHandleIntent dispatches by action: a load reads a
 * PlaylistFile and checks its age, an expand rebuilds the current playlist with tracks from
 * string-array resources through PlaylistExpander, and a save writes the current playlist through
 * PlaylistFile. Each status change is kept in a field and in private SharedPreferences, so the
 * static is* helpers can query progress without the service. The loaded or expanded playlist lives
 * in a static field shared across the process, and cancel intents are handled on the main thread
 * in onStartCommand.
 */
package com.mivorio.dev236075.app249955;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class Podcast4259_PlaylistManager extends IntentService {

    // Static, so it outlives each service instance and is shared with any caller of
    // getCurrentPlaylist/setCurrentPlaylist in the process; it is replaced before the matching
    // broadcast goes out.
    private static Playlist currentPlaylist;

    private static final String TAG = "Podcast4259_PlaylistManager";
    private static final String SHARED_PREFS_NAME = "com.mivorio.dev236075.app249955.Podcast4259.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";
    // Used when a load intent has no max-age extra; 86400000 ms is 24 hours.
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    // Action strings carry this manager's prefix, while extra keys use a shared prefix without it.
    private static final String ACTION_PREFIX = "com." + "mivorio.dev236075.app249955" + ".Podcast4259.PlaylistManager";
    private static final String EXTRA_PREFIX = "com.mivorio.dev236075.app249955.PlaylistManager.extra";
    private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + ".broadcast.ERROR";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";

    // Written on the worker thread by setStatus and read on the main thread in onDestroy, hence
    // volatile; its name also goes into error and not-loaded broadcasts.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Set only by a cancel intent and never reset here, so every later load or expand on this
    // instance ends as cancelled.
    private volatile boolean cancelled;

    // Hold the task in progress so the main thread can flag it cancelled while the worker thread
    // is inside it.
    private volatile PlaylistFile storage;
    private volatile PlaylistExpander expander;

    public Podcast4259_PlaylistManager() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the storage is not flagged, so a write in progress is not marked
        // cancelled; other pending or running storage work is.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one queued intent at a time.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    final Playlist updatedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation wins over any result: if the flag, the storage or an expander
                    // reports cancelled, a loaded playlist is dropped and CANCELLED_LOADING is
                    // broadcast.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (updatedPlaylist != null) {
                        if (updatedPlaylist != null) {
                            final Intent newIntent = new Intent();
                            newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Status is already FRESH from loadPlaylist.
                            currentPlaylist = updatedPlaylist;
                            newIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(newIntent);
                        }
                    } else {
                        // The broadcast carries the status loadPlaylist left, such as STALE,
                        // NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing loaded.
                        final Intent newIntent = new Intent();
                        newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        newIntent.putExtra(EXTRA_STATUS, status.name());
                        newIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(newIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion needs a playlist already in memory; without one the result is
                // ERROR_EXPANDING with no playlist id.
                final Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    final String currentPlaylistId = currentPlaylist.getId();
                    // Each of the four extras is expected to name a string-array resource; an
                    // absent extra defaults to 0.
                    final int currentPlaylistFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int currentPlaylistTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int currentPlaylistDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int currentPlaylistTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; savePlaylist then rejects it with
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    } else if (currentPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
                            if (expander != null) {
                                final String[] files = resources.getStringArray(currentPlaylistFilesResId);
                                final String[] titles = resources.getStringArray(currentPlaylistTitlesResId);
                                final String[] descriptions = resources.getStringArray(currentPlaylistDescriptionsResId);
                                final String[] trackTypes = resources.getStringArray(currentPlaylistTrackTypesResId);
                                // The new playlist keeps the current id, title and metadata, with
                                // tracks built from the four arrays.
                                expandedPlaylist = expander.setDescription(currentPlaylist.getDescription())
                                        .setAuthor(currentPlaylist.getAuthor())
                                        .setImageUrl(currentPlaylist.getImageUrl())
                                        .setLink(currentPlaylist.getLink())
                                        .addTracksFromResources(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Checked after build because a cancel on the main thread can flag the
                    // expander while it is building; the result is then discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            final Intent newIntent = new Intent();
                            newIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expandedPlaylist);
                            newIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(newIntent);
                        }
                        // Status then moves from EXPANDED to SAVING and on to SAVED or
                        // ERROR_SAVING, each with its own broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // With no current playlist, savePlaylist reports ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing
            }
        }
    }

    // Returns the playlist only when it is fresh; every other outcome returns null and is told
    // apart by the status left behind.
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
        Playlist loadedPlaylist = null;
        storage = new PlaylistFile();
        if (storage != null) {
            try {
                final long now = System.currentTimeMillis();
                storage.load(this, filename);
                // A cancelled or failed load returns null with status still LOADING.
                if (!storage.isCancelled() && !storage.isFailed()) {
                    long ageInMillSecs = now - storage.timestamp;
                    // A max age of 0 or less disables the check, and a future timestamp gives a
                    // negative age, also stale. Example: limit 86400000 and a file stamped
                    // 90000000 ms before now gives STALE and null.
                    if (maxAgeMilliSecs > 0 && (ageInMillSecs < 0 || ageInMillSecs > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        loadedPlaylist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException ignored) {
                // Caught before IOException so a missing file reads as NOT_FOUND rather than an
                // error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    // A null playlist, a null or empty filename, or an IOException all fall through to
    // ERROR_SAVING and an error broadcast.
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistFile(playlist);
            if (storage == null) {
                return;
            }
            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                final Intent newIntent = new Intent();
                newIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                newIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(newIntent);
                // Keeps the success path from reaching the error broadcast below.
                return;
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    // commit writes synchronously, so readStatus sees the new value as soon as this returns.
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        final SharedPreferences preferences = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    // Extras carry the current status name, plus the filename or playlist id only when non-null.
    private void broadcastError(final String filename, final String playlistId) {
        final Intent newIntent = new Intent();
        newIntent.setAction(BROADCAST_ERROR);
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
        newIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            newIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            newIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(newIntent);
    }

    // UNKNOWN when no status was ever stored; otherwise the enum named by the stored string.
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still queued and does nothing when it reaches onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
