/*
 * Turns the audio cache service's broadcasts into updates on the podcast list activity, which
 * registers this receiver in onStart for seven cache actions and unregisters it in onStop. A
 * status change redraws the rows. A deletion or an error shows a toast. A load of this podcast's
 * own cache file starts a sync task. A finished or already-cached download can start playback of
 * that item. All of this works through the activity's package-visible fields.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4256$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose playlist, services, adapter and sync task the broadcasts act on; set once by
     * the constructor.
     */
    final Podcast4256 activity;

    public Podcast4256$AudioCacheServiceReceiver(Podcast4256 podcast) {
        super();
        activity = podcast;
    }

    @Override
    public void onReceive(Context context,Intent intent) {
        String action = intent.getAction();
        // A status change only redraws the rows. The adapter is null until updateList first
        // installs one, so the redraw is skipped before then.
        if("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if(!"com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) && !"com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            if("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
                // The toast appears only when the deleted file's source URI belongs to the
                // playlist this activity shows, so deletions for other playlists stay silent.
                if((uri != null) && (uri.length() > 0) && (activity.playlist != null) && (activity.playlist.indexOf(uri) != -1)) {
                    Toast.makeText(activity,R.string.downloaded_file_deleted,Toast.LENGTH_LONG).show();
                }
            } else if("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
                // Only a load of this podcast's own cache file starts the sync task; LOADED
                // broadcasts naming any other file are ignored.
                if((filename != null) && filename.equals("Podcast4256_cache.dat")) {
                    // The new task replaces any earlier reference; onStop cancels whatever task
                    // this field holds at that time.
                    activity.cacheLoadTask = new PodcastCacheSyncTask(activity);
                    if(activity.cacheLoadTask != null) {
                        activity.cacheLoadTask.execute();
                    }
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if(!"com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action ) && "com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
                String errorMsg = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                if((errorMsg != null) && (errorMsg.length() > 0)) {
                    Toast.makeText(activity,errorMsg,Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // A finished or already-cached download starts playback only for an item of this
            // playlist and only when the broadcast carries AUTOPLAY set to true.
            String uri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            if((uri != null) && (uri.length() > 0)) {
                int itemIndex = -1;
                if(activity.playlist != null) {
                    itemIndex = activity.playlist.indexOf(uri);
                }
                if(itemIndex != -1) {
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY",false);
                    if(autoPlay) {
                        // A bound service first receives this playlist, so that TRACK_INDEX below
                        // indexes the same list. If the service is unbound, the PLAY intent is
                        // still sent and bindAudioService connects afterwards.
                        if(activity.audioService != null) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.refresh();
                            activity.audioService.setActive(true);
                        }
                        Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY",null,activity,AudioService.class);
                        playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX",itemIndex);
                        playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",2);
                        activity.startService(playIntent);
                        activity.bindAudioService();
                    }
                }
            }
        }
    }
}
