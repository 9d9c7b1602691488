/*
 * Runs playlist loading, expansion and saving as a queued background service under the Podcast4366
 * action, broadcast and preferences names, and reports each outcome as a broadcast. LOAD reads a
 * saved file and keeps it only if it is fresh enough; EXPAND builds a larger playlist from the
 * current one plus string-array resources; SAVE writes the current playlist out. All three share
 * the static currentPlaylist, so EXPAND and SAVE depend on an earlier load, expansion or
 * setCurrentPlaylist call. Status changes go both to a field and to private preferences for the
 * static query helpers. CANCEL is handled on the main thread in onStartCommand by setting flags
 * that the worker checks.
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

public class Podcast4366_PlaylistManager extends IntentService {
    /**
     * The extra-key prefix has no Podcast4366 segment, so every extra key (FILENAME, STATUS,
     * PLAYLIST_ID and the others) is built from this shared prefix.
     */
    private static final String EXTRA_PREFIX = "com.mivorio.dev236075.app249955.PlaylistManager.extra.";
    private static final String ACTION_PREFIX = "com.mivorio.dev236075.app249955.Podcast4366.PlaylistManager.action.";
    private static final String BROADCAST_PREFIX = "com.mivorio.dev236075.app249955.Podcast4366.PlaylistManager.broadcast.";

    static final String ACTION_LOAD_PLAYLIST;
    static final String ACTION_EXPAND_PLAYLIST;
    static final String ACTION_SAVE_PLAYLIST;
    static final String ACTION_CANCEL;
    static final String BROADCAST_PLAYLIST_NOT_LOADED;
    static final String BROADCAST_PLAYLIST_LOADED;
    static final String BROADCAST_PLAYLIST_EXPANDED;
    static final String BROADCAST_PLAYLIST_SAVED;
    static final String BROADCAST_ERROR;
    static final String PREFERENCES_NAME;
    static final String PREF_STATUS;

    static {
        PREFERENCES_NAME = "com.mivorio.dev236075.app249955.Podcast4366.PlaylistManager";
        ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "LOAD";
        ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "EXPAND";
        ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "SAVE";
        ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
        BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
        BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
        BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
        BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
        BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
        PREF_STATUS = "STATUS";
    }

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread; it
     * mirrors the value setStatus persists.
     */
    private volatile PlaylistStatus status;
    /**
     * Reassigned for every load and save; cancellation from the main thread sets its state
     * directly.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Only onStartCommand sets it, and only to true; the worker checks it after a load and before
     * an expansion.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it is shared across instances and survives the service stopping. It serves as the
     * expansion template and as the playlist that SAVE writes.
     */
    private static Playlist currentPlaylist;

    /**
     * The name given to super labels the worker thread; UNKNOWN here is not written to
     * preferences.
     */
    public Podcast4366_PlaylistManager() {
        super("Podcast4366_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist() {
        return Podcast4366_PlaylistManager.currentPlaylist;
    }

    /**
     * Produces a playlist only for a successful, fresh enough load, with status FRESH. Otherwise
     * it returns null with STALE, NOT_FOUND or ERROR_LOADING, or leaves the status at LOADING when
     * the file reports cancelled or failed.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist lastPlaylist = null;

        this.playlistFile = new PlaylistFile();
        if (this.playlistFile != null) {
            try {
                // The timestamp is taken before loading, so the load's own duration does not make
                // the file look older.
                long now = System.currentTimeMillis();
                this.playlistFile.load(this, filename);
                if (!this.playlistFile.isCancelled() && !this.playlistFile.isFailed()) {
                    long fileAge = now - this.playlistFile.timestamp;
                    // A maximum of zero or less accepts any age. With a maximum of 3,600,000 ms
                    // and a file 5,400,000 ms old, the file is STALE and null is returned. A
                    // negative age, from a timestamp ahead of the clock, is also STALE.
                    if (maxAgeMilliSecs <= 0 || (fileAge >= 0 && fileAge <= maxAgeMilliSecs)) {
                        lastPlaylist = this.playlistFile.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                    } else {
                        this.setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return lastPlaylist;
    }

    /**
     * Reads the status other components see, independent of any live instance. A stored string
     * that is not an enum constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status;
        status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sp != null && sp.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(sp.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Both a rejected argument (null playlist, or a null or empty filename) and an IOException end
     * with ERROR_SAVING and an error broadcast, because intentHandled stays false.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean intentHandled = false;

        if (playlist != null && filename != null && !filename.equals("")) {
            this.setStatus(PlaylistStatus.SAVING);
            this.playlistFile = new PlaylistFile(playlist);
            if (this.playlistFile == null) {
                return;
            }
            try {
                this.playlistFile.save(this, filename);
                // The status is persisted before the SAVED broadcast goes out, so listeners that
                // query status see SAVED.
                this.setStatus(PlaylistStatus.SAVED);
                Intent notifyIntent = new Intent();
                notifyIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                notifyIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
                this.sendBroadcast(notifyIntent);
                intentHandled = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!intentHandled) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
    }

    /**
     * Updates the field first, then writes synchronously with commit(), so readers of the
     * preferences see the change as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status name with the error, so callers must set the specific failure
     * status before calling. The optional filename and id are added only when they are non-null.
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent notifyIntent = new Intent();
        notifyIntent.setAction(BROADCAST_ERROR);
        notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notifyIntent.putExtra(EXTRA_PREFIX + "STATUS", this.status.name());
        if (playlistFilename != null) {
            notifyIntent.putExtra(EXTRA_PREFIX + "FILENAME", playlistFilename);
        }
        if (playlistId != null) {
            notifyIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
        }
        this.sendBroadcast(notifyIntent);
    }

    /**
     * These status checks read only persisted state, so they keep reporting the last written
     * status if the service stops mid-task.
     */
    static boolean isExpanding(ContextWrapper context) {
        return Podcast4366_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Podcast4366_PlaylistManager.readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Podcast4366_PlaylistManager.readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * While SAVING, the playlist file is left alone so a write can finish; otherwise pending or
     * running file and expander work is marked cancelled.
     */
    @Override
    public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING && this.playlistFile != null) {
            if (this.playlistFile.isPending() || this.playlistFile.isRunning()) {
                this.playlistFile.state = TaskState.CANCELLED;
            }
        }
        if (this.playlistExpander != null) {
            if (this.playlistExpander.isPending() || this.playlistExpander.isRunning()) {
                this.playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Intents are handled one by one on the worker thread, so the three actions never run at the
     * same time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);

                final String filename = intent
                        .getStringExtra(EXTRA_PREFIX + "FILENAME");
                final long maxAgeMilliSecs = intent
                        .getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 24L * 60L * 60L * 1000L);

                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = this.loadPlaylist(filename, maxAgeMilliSecs);
                    // Any cancel signal takes priority over a loaded playlist, which is then
                    // discarded and reported as CANCELLED_LOADING.
                    if (this.cancelled
                            || (this.playlistFile != null && this.playlistFile.isCancelled())
                            || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent notifyIntent = new Intent();
                            notifyIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            notifyIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
                            this.sendBroadcast(notifyIntent);
                        }
                    } else {
                        // NOT_LOADED includes the status that explains the miss, such as STALE or
                        // NOT_FOUND, plus the filename.
                        final Intent notifyIntent = new Intent();
                        notifyIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notifyIntent.putExtra(EXTRA_PREFIX + "STATUS", this.status.name());
                        notifyIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
                        this.sendBroadcast(notifyIntent);
                    }
                } else {
                    // A missing filename fails without any file access.
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Without a current playlist there is no template, and the outer else reports
                // ERROR_EXPANDING with neither filename nor id.
                Playlist playlistTemplate = Podcast4366_PlaylistManager.getCurrentPlaylist();
                if (playlistTemplate != null) {
                    final String playlistId = playlistTemplate.getId();
                    // An absent resource id extra becomes 0, and that 0 is passed as is to
                    // getStringArray.
                    final int filesResid = intent
                            .getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
                    final int titlesResid = intent
                            .getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
                    final int descriptionsResid = intent
                            .getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResid = intent
                            .getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                    boolean saveAfterExpanding = false;
                    // The flag alone is not enough: an empty filename disables saving. A null
                    // filename still enables it and leads savePlaylist to report ERROR_SAVING.
                    if (!"".equals(filename) && intent
                            .getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false)) {
                        saveAfterExpanding = true;
                    }
                    Playlist newPlaylist = null;
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistTemplate.getId());
                    } else if (playlistTemplate != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The builder copies the template's metadata and adds tracks from four
                            // parallel string arrays; build() yields the expanded playlist.
                            this.playlistExpander = new PlaylistExpander(playlistTemplate.getId(),
                                    playlistTemplate.getTitle());
                            if (this.playlistExpander != null) {
                                String[] fileNames = resources.getStringArray(filesResid);
                                String[] titles = resources.getStringArray(titlesResid);
                                String[] descriptions = resources
                                        .getStringArray(descriptionsResid);
                                String[] trackTypeFlags = resources
                                        .getStringArray(trackTypesResid);
                                newPlaylist = playlistExpander.setDescription(playlistTemplate.getDescription())
                                        .setImageUrl(playlistTemplate.getImageUrl()).setLink(playlistTemplate.getLink())
                                        .setAuthor(playlistTemplate.getAuthor())
                                        .addTracksFromResources(fileNames, titles, descriptions, trackTypeFlags).build();
                            }
                        }
                    }
                    // A cancel received during building takes priority, and the new playlist is
                    // never published.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    } else if (newPlaylist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        if (newPlaylist != null) {
                            final Intent notifyIntent = new Intent();
                            notifyIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Publishing the expanded playlist as current means a later SAVE or
                            // EXPAND starts from it.
                            currentPlaylist = newPlaylist;
                            notifyIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID",
                                    newPlaylist.getId());
                            this.sendBroadcast(notifyIntent);
                        }
                        // The save comes after the EXPANDED broadcast, so listeners see EXPANDED
                        // followed by SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            this.savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                // Whatever is current when the SAVE is handled gets written; if nothing is
                // current, the result is ERROR_SAVING.
                Playlist playlist = Podcast4366_PlaylistManager.getCurrentPlaylist();
                this.savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }


    /**
     * This runs on the main thread as soon as the intent arrives, so CANCEL can flag work already
     * running on the worker instead of waiting in the queue behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.playlistFile != null) {
                    this.playlistFile.state = TaskState.CANCELLED;
                }
                if (this.playlistExpander != null) {
                    this.playlistExpander.cancel();
                }
                // The CANCEL intent is still handed to super and queued, where onHandleIntent
                // ignores it.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
