/*
 * Reacts to broadcasts from the audio cache service for the list activity, which registers this
 * receiver in onStart and unregisters it in onStop. Status changes and the loading of this
 * screen's cache file redraw the list. A finished or already-cached download of a track in the
 * shown playlist starts playback of that track when the broadcast carries the autoplay flag.
 * Deletions of shown tracks and error messages are reported with long toasts. The receiver reads
 * and writes the activity's package-visible fields directly; registerReceiver without a handler
 * delivers onReceive on the main thread, the same thread the activity uses.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4374$AudioCacheServiceReceiver extends BroadcastReceiver {
	
    /**
     * Activity whose list, playlist and services every branch works on; set once by the
     * constructor.
     */
    final Podcast4374 activity;
	
    public Podcast4374$AudioCacheServiceReceiver(Podcast4374 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Podcast4374.shouldAutoPlay();
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The adapter is null until the activity's setupListAdapter has run; in that case
            // nothing is redrawn.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) ||
            "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            
            String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                int index = -1;
                if (activity.playlist != null) {
                    // The URI string is matched against the shown playlist; -1 means the file
                    // belongs to another playlist, and the broadcast is ignored.
                    index = activity.playlist.indexOf(uri);
                }
    
                if (index != -1) {
                    // When the download was requested by intent, onContextItemSelected puts true
                    // here for "download and play" (group 11) and false for plain download (group
                    // 12).
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false);
                    if (autoPlay) {
                        // The service gets this playlist before the PLAY intent is sent, so the
                        // track index found above refers to the same track order.
                        if (activity.audioService != null) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.refresh();
                            activity.audioService.setActive(Podcast4374.shouldAutoPlay());
                        }
                        
                        // Player type 2 is the same value every play and start intent in the
                        // activity sends.
                        Intent serviceIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null, activity, AudioService.class);
                        serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
                        serviceIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);
                        activity.startService(serviceIntent);
                        
                        // startAudioService binds only when no binding exists or is pending, so
                        // repeated downloads don't stack bindings.
                        activity.startAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                // Only deletions of tracks in the shown playlist produce a toast; others stay
                // silent.
                if (activity.playlist != null && activity.playlist.indexOf(uri) != -1) {
                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {                
            String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
            // Only the cache file the activity selects in onAudioCacheConnected triggers cleanup
            // and a redraw; other cache files loaded by the service are ignored.
            if (filename != null && filename.equals("Podcast4374_cache.dat")) {
                activity.startCacheCleanup();
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }                
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
            
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
            String error = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
            // A missing or empty message produces no toast.
            if (error != null && error.length() > 0) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
