/*
 * Receives the audio cache service's broadcasts for one Podcast4253 activity and turns them into
 * list refreshes, autoplay requests and toasts. The activity creates and registers it in onStart
 * and unregisters it in onStop, so it reacts only while the activity is started. onReceive
 * dispatches on the intent action. Download and delete results are matched to the activity's
 * playlist by their FROM_URI extra, so broadcasts for URIs outside the current playlist change
 * nothing.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Handles broadcasts from the audio cache service.
 */
public class Podcast4253$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose adapter, playlist and audio service every branch of onReceive reads or
     * changes.
     */
    final Podcast4253 activity;
    
    public Podcast4253$AudioCacheServiceReceiver(Podcast4253 activity) {
      this.activity = activity;
    }
    
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A status change only needs the rows redrawn. The adapter is still null until
        // bindListAdapter has run, so the null check skips the redraw then.
        if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
          // update the adapter to refresh status
           BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
          String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
          // A null or empty URI can't be matched to a track, so the broadcast is dropped.
          if (fromUri != null && fromUri.length() > 0) {

            // get position
            int messagePosition = -1;
            if (activity.playlist != null) {
              messagePosition = activity.playlist.indexOf(fromUri);
            }
            // indexOf yields -1 both when the URI is not in the playlist and, through the default
            // above, when there is no playlist. In either case nothing plays.
            if (messagePosition != -1) {
              // if we are supposed to start the file, then start it
              if (intent.getBooleanExtra("com.mivorio.dev236075.app249955.extra.AUTOPLAY", false)) {
                // A bound service gets the current playlist before the PLAY intent, so TRACK_INDEX
                // refers to this list. When the service is not bound yet, startAudioService below
                // binds it.
                if (activity.audioService != null) {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.refresh();
                  activity.audioService.setActive(true);
                }

                Intent playIntent = new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY", null,
                        activity, AudioService.class);
                playIntent.putExtra("com.mivorio.dev236075.app249955.extra.TRACK_INDEX", messagePosition);

                playIntent.putExtra("com.mivorio.dev236075.app249955.extra.PLAYER_TYPE", 2);

                activity.startService(playIntent);
                // Binds the audio service only if it is neither bound nor binding, so repeated
                // autoplay broadcasts don't bind twice.
                activity.startAudioService();
              }
            }
          }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
          String fromUri = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
          if (fromUri != null && fromUri.length() > 0) {
            if (activity.playlist != null && activity.playlist.indexOf(fromUri) != -1) {
              // Let user know file was deleted
              Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
          }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
          String filename = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");

          // load the cache entries once this podcast's cache is loaded
          if (filename != null && filename.equals("Podcast4253_cache.dat")) {
            Podcast4253.startCacheLoad(activity);

            // refresh the list to show the cache status
              BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
        } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
          String errorMessage = intent.getStringExtra("com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
          // Null or empty messages are skipped, so no blank toast appears.
          if (errorMessage != null && errorMessage.length() > 0) {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
