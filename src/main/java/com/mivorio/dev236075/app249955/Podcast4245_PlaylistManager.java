/*
 * Queues playlist requests on the IntentService worker thread and handles them in arrival order.
 * LOAD reads and age-checks a stored file, SAVE writes the shared current playlist, and EXPAND
 * merges the current playlist with tracks from resource string arrays, optionally saving the
 * result. The static currentPlaylist links these steps: LOAD and EXPAND set it, and SAVE and
 * EXPAND consume it. Progress goes to a status field mirrored in preferences for the static query
 * methods, and outcomes leave as broadcasts whose actions, like the preferences name, carry the
 * Podcast4245 prefix while the extra keys do not. CANCEL is intercepted in onStartCommand, which
 * flags the live tasks and stops the service.
 */
package com.mivorio.dev236075.app249955;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast4245_PlaylistManager extends IntentService {
    /**
     * One static slot for all instances; it outlives each service instance and is replaced only by
     * a successful LOAD or EXPAND or by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * volatile because onStartCommand writes it on the main thread while onHandleIntent reads it
     * on the worker; it starts false in each new instance.
     */
    private volatile boolean cancelled = false;
    /**
     * Mirrors the value most recently persisted, so broadcasts can report it without rereading
     * preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds whichever PlaylistFile is loading or saving, so cancellation from the main thread can
     * reach it.
     */
    private volatile PlaylistFile playlistStore = null;
    /**
     * Holds the builder from the last EXPAND so that CANCEL and onDestroy can stop it.
     */
    private volatile PlaylistExpander expander = null;

    public Podcast4245_PlaylistManager() {
        super("Podcast4245_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives back the playlist only for a completed, uncancelled load whose age is within the
     * limit, and null otherwise, with the status left as STALE, NOT_FOUND, ERROR_LOADING, or the
     * caller's LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxagemillis) {
        Playlist result = null;
        playlistStore = new PlaylistFile();
        if (playlistStore != null) {
            try {
                long currentmillis = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // Age is the start time minus the stored timestamp. With a limit of 3,600,000
                    // ms, a file written 2 hours earlier gives 7,200,000 and is STALE, and one
                    // written 10 minutes earlier gives 600,000 and is accepted.
                    long playlistagemillis = currentmillis - playlistStore.timestamp;
                    // A negative age, meaning a timestamp ahead of the clock, is also treated as
                    // STALE, but only while a positive limit is in force.
                    if (maxagemillis > 0 && (playlistagemillis < 0 || playlistagemillis > maxagemillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The playlist is built from the store only after the age check passes, so
                        // a stale file is never turned into a Playlist.
                        result = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Static so that activities can poll the status through their own context. It falls back to
     * UNKNOWN when no STATUS key exists, and an unrecognised stored name would make valueOf throw.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                context.getSharedPreferences("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager",
                        0);
        if (prefs != null && prefs.contains("STATUS")) {
            result =
                    PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves to the given filename and sends PLAYLIST_SAVED on success. Null or empty input and
     * IOException all fall through to ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Sets SAVING even when the caller already did, because the EXPAND path arrives here
            // with EXPANDED, and onDestroy must see SAVING to leave the write running.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistFile(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Broadcast on success
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
                // Early return on success skips the error status and broadcast at the end.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the in-memory and persisted status in step; commit is synchronous, so the value is
     * stored before the next step sends any broadcast.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs =
                this.getSharedPreferences("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the field, so it reports whatever setStatus stored last;
     * FILENAME and PLAYLIST_ID are attached only when they are given.
     */
    private void broadcastError(String filename, String fileid) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", filename);
        }
        if (fileid != null) {
            broadcastIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.PLAYLIST_ID", fileid);
        }
        sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        // Reports true for EXPANDING as well as LOADING.
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        // Reports true for EXPANDING as well as SAVING.
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING|| status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Skips cancelling the file task during SAVING so that destruction does not interrupt a
        // write, but always stops an expander that is running or pending.
        if (status != PlaylistStatus.SAVING && playlistStore != null) {
            if (playlistStore.isRunning() || playlistStore.isPending()) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Handled here on the main thread because onHandleIntent would only see CANCEL after
            // the current request finished; super still queues the intent, which then does
            // nothing.
            if ("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service does not abort the current request at once; the worker
                // reacts when it next checks the flag or the task states.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.action.LOAD".equals(action)) {
                // LOAD PLAYLIST
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME");
                // No extra means a limit of 86400000 ms; a caller passing 0 or a negative value
                // disables staleness.
                final long maxagemillis = intent.getLongExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxagemillis);
                    // Any of the three cancellation signals turns the result into
                    // CANCELLED_LOADING, even when a playlist was loaded successfully.
                    if (!cancelled && (playlistStore == null || !playlistStore.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                // Broadcast playlist loaded
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Published before sendBroadcast so that receivers reading
                                // getCurrentPlaylist see this playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // Broadcast playlist not loaded
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Sends the reason loadPlaylist recorded, for example STALE for an old
                            // file or NOT_FOUND for a missing one.
                            broadcastIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Load was cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE PLAYLIST
                setStatus(PlaylistStatus.SAVING);
                // The playlist to save is whatever is current when this request runs, not when it
                // was sent.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND PLAYLIST
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Playlist inputPlaylist = currentPlaylist;
                String playlistId = null;
                if (inputPlaylist != null) {
                    playlistId = inputPlaylist.getId();
                    // These ids are read with 0 as the default; each must refer to a string-array
                    // resource for the expansion to proceed.
                    final int filesResId = intent.getIntExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.FILENAME");
                    // A save is attempted only if it was asked for and the filename is not the
                    // empty string; a null filename reaches savePlaylist and ends as ERROR_SAVING.
                    final boolean saveafterexpanding = !"".equals(filename)
                            && intent.getBooleanExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // If a CANCEL is already flagged, the resources are not read and
                    // CANCELLED_EXPANDING is broadcast with the input playlist's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylist.getId());
                    } else {
                        if (inputPlaylist != null) {
                            Resources resources = this.getResources();
                            if (resources != null) {
                                expander = new PlaylistExpander(inputPlaylist.getId(), inputPlaylist.getTitle());
                                if (expander != null) {
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] tracktypes = resources.getStringArray(trackTypesResId);
                                    // Copies description, image URL, link and tracks from the
                                    // input, then appends tracks built from the four resource
                                    // arrays before build returns the new playlist.
                                    playlist = expander
                                            .setDescription(inputPlaylist.getDescription())
                                            .setImageUrl(inputPlaylist.getImageUrl())
                                            .setLink(inputPlaylist.getLink())
                                            .addTracks(inputPlaylist.getTracks())
                                            .addTracksFromResources(files, titles, descriptions, tracktypes)
                                            .build();
                                }
                            }
                        }
                    }
                    // A cancelled expander takes priority over a built playlist, so cancellation
                    // wins even when build finished.
                    if (expander != null && expander.isCancelled()) {
                        // Expand was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // Expanded successfully
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            // Broadcast playlist expanded
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the shared playlist with the expanded one before
                            // broadcasting its id and before the optional save.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev236075.app249955.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Save after expanding
                        if (saveafterexpanding) {
                            // Passes the expanded playlist directly, and savePlaylist moves the
                            // status on from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Error expanding
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Reached when no current playlist exists; the ERROR broadcast then carries
                    // only the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev236075.app249955.Podcast4245.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

}
