package com.mivorio.dev236075.app249955;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs each intent in turn on the IntentService worker thread, except CANCEL, which acts in
 * onStartCommand. Each status change is stored in shared preferences, so other components can read
 * it through getStoredStatus without holding this service.
 */
public class Podcast4248_PlaylistManager extends IntentService {
    // Intent actions
    private static final String PlaylistManager_PACKAGE = "com.mivorio.dev236075.app249955.Podcast4248.PlaylistManager";
    /**
     * Actions and the preferences name use this class's own prefix, so they differ from
     * Podcast4249_PlaylistManager's; extra keys use EXTRA_PACKAGE and are the same in both.
     */
    private static final String ACTION_LOAD = PlaylistManager_PACKAGE + ".action.LOAD";
    private static final String ACTION_EXPAND = PlaylistManager_PACKAGE + ".action.EXPAND";
    private static final String ACTION_SAVE = PlaylistManager_PACKAGE + ".action.SAVE";
    private static final String ACTION_CANCEL = PlaylistManager_PACKAGE + ".action.CANCEL";

    // Broadcast actions
    // If intent is to load a playlist, broadcast loaded if okay, not loaded if none could be obtained, or error if cancelled
    public static final String BROADCAST_PLAYLIST_LOADED = PlaylistManager_PACKAGE + ".broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PlaylistManager_PACKAGE + ".broadcast.PLAYLIST_NOT_LOADED";
    // If intent was to expand a playlist, broadcast playlist if okay, or error if cancelled, or problem expanding
    public static final String BROADCAST_PLAYLIST_EXPANDED = PlaylistManager_PACKAGE + ".broadcast.PLAYLIST_EXPANDED";
    // The playlist has been saved to storage,
    public static final String BROADCAST_PLAYLIST_SAVED = PlaylistManager_PACKAGE + ".broadcast.PLAYLIST_SAVED";
    // If any errors occurred (status would indicate: fail loading, fail expanding), broadcast error
    public  static final String BROADCAST_ERROR = PlaylistManager_PACKAGE + ".broadcast.ERROR";

    // Prefix shared by all intent extras
    private static final String EXTRA_PACKAGE = "com.mivorio.dev236075.app249955.PlaylistManager";

    // Intent extras for ACTION_LOAD
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PACKAGE + ".extra.MAX_AGE_MILLISECS";

    // Intent extras for all PlaylistManager actions
    private static final String EXTRA_FILENAME = EXTRA_PACKAGE + ".extra.FILENAME";

    // Intent extras for ACTION_EXPAND
    private static final String EXTRA_FILES_RES_ID = EXTRA_PACKAGE + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PACKAGE + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PACKAGE + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PACKAGE + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PACKAGE + ".extra.SAVE_AFTER_EXPANDING";

    // Extras for the ERROR and PLAYLIST_NOT_LOADED broadcasts
    private static final String EXTRA_STATUS = EXTRA_PACKAGE + ".extra.STATUS";

    // Extras for the PLAYLIST_EXPANDED and ERROR broadcasts
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PACKAGE + ".extra.PLAYLIST_ID";

    // Shared Preferences
    private static final String SHARED_PREFS_NAME = PlaylistManager_PACKAGE;

    /**
     * Volatile because the worker thread writes these while onStartCommand and onDestroy read them
     * on the main thread.
     */
    private volatile PlaylistFile store;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static so the playlist outlives this instance, which IntentService stops once its queue is
     * empty.
     */
    private static Playlist currentPlaylist;

    /**
     * Set only by a CANCEL intent and never cleared here, so it applies to every later intent this
     * instance handles.
     */
    private volatile boolean cancelled;

    public Podcast4248_PlaylistManager () {
        super("Podcast4248_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        // Access restricted to classes in this package
        return currentPlaylist;
    }

    /**
     * Gives UNKNOWN when nothing is stored yet. A stored name that is no longer a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {
        PlaylistStatus result=PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_NAME, context.MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            String name = settings.getString(
                    "STATUS", PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(name);
        }
        return result;
    }

    /**
     * Reads the last stored status, which stays even after the service stops.
     */
    static boolean isExpanding(ContextWrapper context) {
        return ( getStoredStatus(context) == PlaylistStatus.EXPANDING );
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
    }

    static void setCurrentPlaylist (Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancel any pending or running work, unless a save is in progress
        if (status != PlaylistStatus.SAVING && this.store != null && (this.store.isPending() || this.store.isRunning())) {
            this.store.state = TaskState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Pass ACTION_LOAD to this service with the following extras:
                //     EXTRA_FILENAME - name of the file to load
                //     EXTRA_MAX_AGE_MILLISECS - max age of playlist (optional, defaults to 1 day)
                // Only one playlist can be stored at a time by the application as PlaylistManager
                // stores it in static data.

                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 24*60*60*1000 = 86,400,000 ms, which fits in an int before
                // widening to long. A value of 0 or less turns off the age check.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Checked after loading returns, so a cancel wins over any playlist that was
                    // read, and FRESH or STALE is overwritten.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            // Store the playlist for access by others in this application
                            Intent notify = null;
                            if (playlist != null) {
                                notify = new Intent();
                                notify.setAction(BROADCAST_PLAYLIST_LOADED);
                                notify.addCategory(Intent.CATEGORY_DEFAULT);
                                // Assigned before sending, so receivers that call
                                // getCurrentPlaylist see the new playlist.
                                currentPlaylist = playlist;
                                notify.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(notify);
                            }
                        } else {
                            // No Playlist could be obtained
                            Intent notify = new Intent();
                            notify.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notify.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status loadPlaylist left: STALE, NOT_FOUND,
                            // ERROR_LOADING, LOADING if the store failed without throwing, or
                            // FRESH if the store gave no playlist.
                            notify.putExtra(EXTRA_STATUS, status.name());
                            notify.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(notify);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Pass ACTION_EXPAND to this service with the following extras:
                //     EXTRA_FILES_RES_ID - resource id of an array of audio filenames on the server
                //     EXTRA_TITLES_RES_ID - resource id of titles for the audio files
                //     EXTRA_DESCRIPTIONS_RES_ID - resource id of descriptions for the audio files
                //     EXTRA_TRACK_TYPES_RES_ID - resource id of audio file types
                //     EXTRA_SAVE_AFTER_EXPANDING - [optional] if true, save the playlist after expanding it
                //     EXTRA_FILENAME - [optional] the filename to save the playlist under
                //
                // Expanding the playlist adds the tracks from the resource arrays to it
                // A BROADCAST_PLAYLIST_EXPANDED is broadcast with the current playlist, if it was possible to do so
                // If the Playlist was to be saved (eg if EXTRA_SAVE_AFTER_EXPANDING was set), then
                // another BROADCAST_PLAYLIST_SAVED is broadcast with the filename it was saved under

                setStatus(PlaylistStatus.EXPANDING);
                String errorExpanding = null;
                String filename = null;
                Playlist playlist = null;
                // Local copy so a concurrent setCurrentPlaylist cannot change the source halfway
                // through.
                Playlist current = currentPlaylist;
                if (current == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(errorExpanding, null);
                } else {
                    String id = current.getId();
                    // All four ids are required: 0 is never a valid resource id, and
                    // getStringArray throws Resources.NotFoundException for it, which is not
                    // caught here.
                    int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(null) is false, so a missing filename still sets save;
                    // savePlaylist then rejects it with ERROR_SAVING.
                    boolean save = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(errorExpanding, current.getId());
                    } else {
                        if (current != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // The builder keeps the current id, title and tracks and appends
                                // the new ones, so the expanded playlist keeps its id.
                                expander = new PlaylistExpander(current.getId(), current.getTitle());
                                if (expander != null) {
                                    String[] files = res.getStringArray(filesId);
                                    String[] titles = res.getStringArray(titlesId);
                                    String[] descriptions = res.getStringArray(descriptionsId);
                                    String[] types = res.getStringArray(typesId);
                                    playlist = expander
                                            .addTracks(current.getTracks())
                                            .setDescription(current.getDescription())
                                            .setImageUrl(current.getImageUrl())
                                            .addTracksFromResources(files, titles, descriptions, types)
                                            .build();
                                }
                            }
                        }
                    }
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(errorExpanding, id);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Store the playlist for access by others in this application
                        Intent notify = null;
                        if (playlist != null) {
                            notify = new Intent();
                            notify.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            notify.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            notify.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(notify);
                        }
                        // Saving follows the EXPANDED broadcast, so receivers get EXPANDED first,
                        // then SAVED or ERROR.
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(errorExpanding, id);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Pass ACTION_SAVE to this service with the following extras:
                //     EXTRA_FILENAME - name of the file to save to storage
                //
                // Only one playlist can be stored at a time by the application as PlaylistManager
                // stores it in static data.
                // A BROADCAST_PLAYLIST_SAVED intent is broadcast with the filename, if it was possible to save

                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand; nothing to do here
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Handled here on the main thread because onHandleIntent runs intents one at a time
            // and would reach CANCEL only after the current work ended. stopSelf() with no start
            // id stops the service even while other intents are queued.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        store = new PlaylistFile();
        if (store != null) {
            // FileNotFoundException must be caught before IOException, its superclass.
            try {
                // Take the current time before loading, to compare against the stored timestamp
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    // Whether or not an expired Playlist can be loaded depends on the maxAge value passed
                    long age = now - store.timestamp;
                    // Stale only when maxAge > 0 and the timestamp is older than maxAge or lies in
                    // the future. Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms
                    // before now, the result is STALE; a maxAge of 0 accepts any age.
                    if (!(maxAge > 0 && (age < 0 || age > maxAge))) {
                        playlist = store.getPlaylist(this);
                        // FRESH is set even if getPlaylist returns null; the caller then sends
                        // NOT_LOADED.
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // Too old !!
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // Failed to find playlist locally
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // Problems loading playlist locally
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist (Playlist playlist, String filename) {
        // A null playlist or a null or empty filename goes straight to ERROR_SAVING and an error
        // broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistFile(playlist);
            if (store == null) {
                return;
            }
            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent notify = new Intent();
                notify.setAction(BROADCAST_PLAYLIST_SAVED);
                notify.addCategory(Intent.CATEGORY_DEFAULT);
                notify.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(notify);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus (PlaylistStatus status) {
        this.status = status;
        // Make status available to other components
        SharedPreferences settings = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously, so the stored status is in place before the
                // broadcast that follows each setStatus call.
                editor.commit();
            }
        }
    }

    private void broadcastError (String filename, String id) {
        Intent notify = new Intent();
        notify.setAction(BROADCAST_ERROR);
        notify.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the current status, so callers run setStatus first.
        notify.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            notify.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            notify.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        sendBroadcast(notify);
    }
}
