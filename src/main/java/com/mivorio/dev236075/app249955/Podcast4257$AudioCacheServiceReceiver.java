/*
 * Reflects audio cache service broadcasts in the owning Podcast4257 activity. Status changes and
 * the loading of the cache data file redraw the list. A finished or already-cached download whose
 * URI is in the activity's playlist starts playback of that track, but only if the broadcast
 * carries the autoplay flag. Deletions of playlist files and cache errors show long toasts. The
 * receiver reads and writes the activity's package-private playlist and audioService fields
 * directly; the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4257$AudioCacheServiceReceiver 
    extends BroadcastReceiver 
{
    /**
     * Activity whose playlist, audio service and list adapter every branch of onReceive uses; set
     * once by the constructor.
     */
    final Podcast4257 activity;
    
    public Podcast4257$AudioCacheServiceReceiver(final Podcast4257 newActivity) 
    {
        super();
        
        activity = newActivity;
    }

    @Override
    public void onReceive(final Context context, 
            final Intent intent) 
    {
        final String action = intent.getAction();
        // STATUS_CHANGE carries no extras used here; notifyDataSetChanged makes the list redraw
        // its rows so they show the changed cache state.
        if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) 
        {
        	BaseAdapter listAdapter = 
        		(BaseAdapter)activity.getListAdapter();

            // The adapter stays null until the activity's updateList first runs, for example while
            // an expandable playlist is still being loaded.
            if (listAdapter != null) 
            {
                listAdapter.notifyDataSetChanged();
            }                    
        }
        else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) 
        {
            // Start playback if the download was requested with autoplay.
            String fromUri = 
                intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");

            // An absent or empty FROM_URI cannot be matched to a track, so nothing plays.
            if (fromUri != null && fromUri.length() > 0) 
            {
                int index = -1;
                // index stays -1 both when there is no playlist and when the URI is not in it, and
                // either case skips playback.
                if (activity.playlist != null) {
                    index = activity.playlist.indexOf(fromUri);
                }
                
                if (index != -1) 
                {
                    // Only broadcasts with AUTOPLAY set start playback; a missing extra counts as
                    // false.
                    boolean autoPlay = 
                        intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY",
                                false);
                    if (autoPlay) 
                    {
                        // The bound service gets this playlist first, so the TRACK_INDEX in the
                        // play intent refers to this playlist's order.
                        if (activity.audioService != null) 
                        {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.refresh();
                            
                            activity.audioService.setActive(true);
                        }
                        
                        // The PLAY command is sent with startService even when the service is
                        // bound; PLAYER_TYPE 2 is the same value the activity's startAudioService
                        // and onClick send.
                        Intent audioIntent = 
                            new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY",
                                    null, 
                                    activity, 
                                    AudioService.class);

                        audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", index);
                        audioIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",
                                2);
                        activity.startService(audioIntent);
                        // startAudioService binds only when no binding exists or is in progress,
                        // so calling it after each autoplay does not bind twice.
                        activity.startAudioService();
                    }
                }
            }                    
        } 
        else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) 
        {
            // Brief message to indicate file was deleted as requested.

            String fileName = 
                intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            // The toast appears only for files in this activity's playlist; deletions of other
            // URIs stay silent.
            if (fileName != null && fileName.length() > 0 
                && activity.playlist != null 
                && activity.playlist.indexOf(fileName) != -1) 
            {
                Toast toast = Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG);
                toast.show();
            }
        } 
        else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) 
        {
            String fileName = 
                intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
                
            // LOADED can name other files; only the cache data file with exactly this name starts
            // a cache refresh task and a list redraw.
            if (fileName != null && fileName.equals("Podcast4257_cache.dat")) 
            {
                // Each call builds a new refresh task and stores it in the activity's
                // playlistLoader, which onStop cancels.
                activity.startCacheRefresh();
                
                BaseAdapter listAdapter = 
                	(BaseAdapter)activity.getListAdapter();

                if (listAdapter != null) 
                {
                    listAdapter.notifyDataSetChanged();
                }                    
            }
        } 
        else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) 
        {
        }
        else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) 
        {
            String errorMessage = 
                intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
                
            // A missing or empty message shows no toast, so no blank message appears.
            if (errorMessage != null && errorMessage.length() > 0) 
            {
                Toast toast = 
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG);
                toast.show();
            }
        }

    } // onReceive
        
} // class AudioCacheServiceReceiver
