/*
 * Reacts to the audio cache service's broadcasts for the Podcast4367 list activity. A status
 * change or the load of this screen's cache file redraws the list, and the load also restarts the
 * episode cache sync. A finished or already-cached download can start playback of that track, and
 * a deletion or error shows a toast. The receiver reads and writes the activity's package-private
 * fields (playlist, mAudioService, cacheLoadTask) directly, so it is only useful while that
 * activity lives. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4367$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose list, playlist and services every branch reads; it is set once in the
     * constructor.
     */
    final Podcast4367 activity;

    public Podcast4367$AudioCacheServiceReceiver(Podcast4367 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A status change only asks the list to redraw; no state is changed here, and a missing
        // adapter is skipped.
        if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String from = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if (from != null && from.length() > 0) {
                int trackIndex = -1;
                if (this.activity.playlist != null) {
                    // The source URI is looked up in the activity's playlist; -1 means the track
                    // is not part of it, so nothing is played for it.
                    trackIndex = this.activity.playlist.indexOf(from);
                }
                // Playback starts only for a track of this playlist and only when AUTOPLAY is
                // true; an intent without the extra counts as false. The context menu's fallback
                // DOWNLOAD intents set it true for "download and play" and false for plain
                // "download".
                if (trackIndex != -1 && intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false)) {
                    // When the service is bound it first receives this playlist, so the
                    // TRACK_INDEX sent below points into the same list the service holds. When it
                    // is not bound, the PLAY intent is still sent and startAudioService then binds
                    // it.
                    if (this.activity.mAudioService != null) {
                        this.activity.mAudioService.setPlaylist(this.activity.playlist);
                        this.activity.mAudioService.refresh();
                        AudioService audioService = this.activity.mAudioService;
                        audioService.setActive(true);
                    }
                    Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, this.activity, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", trackIndex);
                    // Same PLAYER_TYPE value 2 that startAudioService and the play button send.
                    playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                    this.activity.startService(playIntent);
                    this.activity.startAudioService();
                }
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
            String from = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            // The toast appears only when the deleted file belongs to a track of this playlist.
            if (from != null && from.length() > 0 && this.activity.playlist != null && this.activity.playlist.indexOf(from) != -1) {
                Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
            // Only a LOADED broadcast for the cache file this activity selects in
            // onAudioCacheConnected restarts the sync; loads of other cache files are ignored.
            if (filename != null && filename.equals("Podcast4367_cache.dat")) {
                // The task is stored on the activity so that onStop and onAudioCacheDisconnected
                // can cancel it.
                this.activity.cacheLoadTask = new EpisodeCacheSyncTask(this.activity);
                if (this.activity.cacheLoadTask != null) {
                    this.activity.cacheLoadTask.execute(new Void[0]);
                }
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (!"com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
            if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                if (msg != null && msg.length() > 0) {
                    Toast.makeText(this.activity, msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
