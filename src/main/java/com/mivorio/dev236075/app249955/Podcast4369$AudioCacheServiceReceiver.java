/*
 * Turns broadcasts from the audio cache service into changes on the owning list activity. Status
 * changes and a finished cache load redraw the list, a finished or already-cached download can
 * start playback of that track, a deletion shows a notice, and an error shows its message. It
 * reads and drives the activity's playlist and audio service fields directly, so it is registered
 * in onStart and unregistered in onStop.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4369$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast4369 activity;

    public Podcast4369$AudioCacheServiceReceiver(Podcast4369 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Status changes only redraw the rows; the adapter is null until the playlist has first
        // been shown.
        if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                // The URI is looked up in the activity's playlist, and -1 (not in it, or no
                // playlist) skips autoplay, so downloads of tracks outside this list never start
                // playback here.
                int position = this.activity.playlist != null ? this.activity.playlist.indexOf(fromUri) : -1;
                if (position != -1 && intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false)) {
                    // The bound service is given the same playlist first so that TRACK_INDEX below
                    // refers to the same list; when it is not bound, the play intent is still
                    // sent.
                    if (this.activity.audioService != null) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.refresh();
                        this.activity.audioService.setActive(true);
                    }
                    Intent startIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, this.activity, AudioService.class);
                    startIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", position);
                    startIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    this.activity.startService(startIntent);
                    // Binding after startService hands the activity the service object;
                    // bindAudioService does nothing when a bind is done or pending.
                    this.activity.bindAudioService();
                }
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                int position = this.activity.playlist != null ? this.activity.playlist.indexOf(fromUri) : -1;
                if (position != -1) {
                    Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
            String loaded = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
            // Only the load of this screen's own cache file starts a cache sync.
            if (loaded != null && loaded.equals("Podcast4369_cache.dat")) {
                Podcast4369.startCacheSync(this.activity);
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
            // A cancelled download needs no handling here.
        } else {
            if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                // A missing or empty message shows no toast.
                if (error != null && error.length() > 0) {
                    Toast.makeText(this.activity, error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
