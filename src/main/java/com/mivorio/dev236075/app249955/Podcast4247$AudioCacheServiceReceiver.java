/*
 * Turns audio cache service broadcasts into updates on the Podcast4247 list screen. Status changes
 * redraw the rows, and a finished or already-cached download of an item in the current playlist
 * starts playing when autoplay was requested. Deletions and errors show toasts, and loading the
 * cache data file starts a refresh task. The receiver works directly on the activity's
 * package-private fields and methods, and the activity registers it in onStart and unregisters it
 * in onStop.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Holds the activity it updates; onStart creates a new instance each time it registers one.
 */
public class Podcast4247$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast4247 activity;

    public Podcast4247$AudioCacheServiceReceiver(Podcast4247 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Podcast4247 activity = this.activity;
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The redraw lets each row's cache state icon follow the new status.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                // The index stays -1 when there is no playlist or the URI is not in it, so a
                // download for another playlist never starts playback here.
                int index = -1;
                if (activity.playlist != null) {
                    index = activity.playlist.indexOf(fromUri);
                }
                // Start playback if the item is in this playlist and autoplay was requested
                if (index != -1 && intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false)) {
                    if (activity.audioService != null) {
                        // The playlist goes to the service before the PLAY intent, so TRACK_INDEX
                        // is read against this playlist's order.
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                        activity.audioService.setActive(true);
                    }
                    // Kick off the intent
                    Intent audioIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, activity,
                            AudioService.class);
                    audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
                    audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    activity.startService(audioIntent);
                    // Binding after starting gives the activity a service reference if it had
                    // none; bindAudioService does nothing when a binding exists or is already
                    // requested.
                    activity.bindAudioService();
                }
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            // Deletions of items outside the current playlist produce no toast.
            if (fromUri != null && fromUri.length() > 0 && activity.playlist != null
                    && activity.playlist.indexOf(fromUri) != -1) {
                Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
            // Only the cache data file named here triggers a refresh. loadTask keeps the task so
            // onStop can cancel it, and any earlier task in that field is simply replaced.
            if (filename != null && filename.equals("Podcast4247_cache.dat")) {
                activity.loadTask = new CacheRefreshTask2(activity);
                if (activity.loadTask != null) {
                    activity.loadTask.execute();
                }
                // Force the view to refresh
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
            // Nothing to do when a download is cancelled
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
            // A missing or empty message shows nothing.
            String message = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
            if (message != null && message.length() > 0) {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
