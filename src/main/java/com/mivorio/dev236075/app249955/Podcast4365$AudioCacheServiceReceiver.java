/*
 * Turns broadcasts from the audio cache service into changes on the owning Podcast4365 screen. A
 * status change, or a load of the screen's own cache file, redraws the list. A finished or
 * already-cached download whose URI is in the playlist starts playback of that track, but only
 * when the broadcast asked for autoplay. A deletion or an error is reported with a toast, and a
 * cancellation is ignored. The receiver reads and writes the activity's package-visible playlist
 * and audioService fields directly. It only receives while registered, which the activity does in
 * onStart and undoes in onStop.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receives Audio Cache Service broadcasts.
 */
public class Podcast4365$AudioCacheServiceReceiver extends BroadcastReceiver {
    // Fields ====================================================================================
    final Podcast4365 activity;

    // Constructors ==============================================================================
    public Podcast4365$AudioCacheServiceReceiver(Podcast4365 podcast) {
        // Keeps the screen whose fields every branch reads. Receivers registered through
        // registerReceiver without a handler get their broadcasts on the main thread, so these
        // reads run on the same thread as the activity's own UI code.
        activity = podcast;
    }

    // Methods ===================================================================================
    /**
     * Responds to the message by updating the list or starting playback.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Get action
        String action = intent.getAction();

        // Update view as appropriate
        if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The adapter is null until refreshList first runs, so a status change that arrives
            // before then is dropped.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent
                    .getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            // A missing or empty URI can't be matched against the playlist, so the broadcast is
            // ignored.
            if (fromUri != null && fromUri.length() > 0) {
                int index = -1;
                if (activity.playlist != null) {
                    // Matching is by URI. A download of an item that is not in this screen's
                    // playlist, or one that arrives before a playlist exists, leaves index at -1
                    // and nothing happens.
                    index = activity.playlist.indexOf(fromUri);
                }
                if (index != -1) {
                    // A download started from the silent menu entry sends false here, and a
                    // missing extra also counts as false, so only download-and-play requests begin
                    // playback.
                    boolean autoplay = intent.getBooleanExtra(
                            "com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                    if (autoplay) {
                        // Set new playlist on audio service
                        if (activity.audioService != null) {
                            // With a bound service, the playlist is installed and the service
                            // reset first, so the TRACK_INDEX sent below refers to this playlist.
                            // When the service is unbound these calls are skipped and only the
                            // start intent is sent.
                            activity.audioService.setPlaylist(activity.playlist);

                            // Reset service
                            activity.audioService.refresh();

                            // Set service to automatically resume
                            final boolean active = true;
                            activity.audioService.setActive(active);
                        }

                        // Tell service to start host player
                        Intent serviceIntent = new Intent(
                                "com.mivorio.dev236075.app249955.audio.action.PLAY", null, activity,
                                AudioService.class);
                        // index is the position found by URI above; for example, it is 2 when the
                        // downloaded URI is the playlist's third entry.
                        serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
                        // This is the same player type value that startAudioService and the play
                        // button send.
                        serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                        activity.startService(serviceIntent);

                        // Get service ref if we don't have it
                        activity.startAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                int index = -1;
                if (activity.playlist != null) {
                    index = activity.playlist.indexOf(fromUri);
                }
                if (index != -1) {
                    // Only deletions of files that belong to this playlist produce a message;
                    // other URIs are ignored, as in the download branch.
                    String message = activity.getString(R.string.downloaded_file_deleted);
                    Toast.makeText(activity, message, Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent
                    .getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
            // Only the cache file named for this screen restarts the cache-status task and redraws
            // the list; a LOADED broadcast for any other file name is ignored.
            if (filename != null
                    && filename.equals("Podcast4365_cache.dat")) {
                activity.startCacheStatusUpdate();
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
            String text = intent
                    .getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
            // Null or empty messages are skipped, so the user never sees a blank toast.
            if (text != null && text.length() > 0) {
                Toast.makeText(activity, text, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }
}
