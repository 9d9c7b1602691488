/*
 * Reacts to broadcasts from the audio cache service on behalf of the podcast list screen passed to
 * the constructor. The action string picks one branch. A status change or a reload of the cache
 * file redraws the list. A download or already-cached notice for an item in the screen's playlist
 * can start playback when the intent asks for autoplay. Deleting a playlist item shows a toast,
 * and an error message is shown as a toast. Every branch reads or writes the activity's
 * package-visible fields (playlist, audioService, cacheLoadTask) directly, and the activity
 * registers the receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4249$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose list, playlist and services every branch uses; it is set once at
     * construction.
     */
    final Podcast4249 activity;
    public Podcast4249$AudioCacheServiceReceiver(Podcast4249 activity) {
          this.activity = activity;
        }
    @Override
    public void onReceive(Context context, Intent intent) {
          Podcast4249 activity = this.activity;
          final String action = intent.getAction();
          // notifyDataSetChanged makes the list rebuild its rows. The adapter stays null until the
          // activity's refreshList has run once, so an early broadcast changes nothing.
          if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter =
              (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                     "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String urlString =
              intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            // Only a non-empty source URI is looked up. It is searched in the activity's current
            // playlist, so a download of a URI that is not in this playlist is ignored.
            if (urlString != null && urlString.length() > 0) {
              int index = -1;
              if (activity.playlist != null) {
                index = activity.playlist.indexOf(urlString);
              }
              if (index != -1) {
                // If we downloaded the item, then check the autoplay option.
                boolean autoPlay = intent.getBooleanExtra(
                  "com.mivorio.dev236075.app249955.extra.AUTOPLAY",
                  false);
                // When the service is bound, it first gets this screen's playlist and is marked
                // active, so the TRACK_INDEX sent below is a position in that playlist. When it is
                // not bound, the PLAY intent is still sent.
                if (autoPlay) {
                  if (activity.audioService != null) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                    activity.audioService.setActive(true);
                  }
                  // Example: a download of the URI at playlist position 3 with AUTOPLAY true sends
                  // PLAY with TRACK_INDEX 3 to AudioService.
                  Intent playIntent =
                    new Intent("com.mivorio.dev236075.app249955.audio.action.PLAY",
                               null,
                               activity,
                               AudioService.class);
                  playIntent.putExtra(
                    "com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
                    index);
                  playIntent.putExtra(
                    "com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",
                    2);
                  activity.startService(playIntent);
                  // bindAudioService does nothing if a bind already exists or is pending, so
                  // repeated autoplay broadcasts cause at most one bind.
                  activity.bindAudioService();
                }
              }
            }
          } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
            String urlString =
              intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FROM_URI");
            // The toast appears only when the deleted URI belongs to this screen's playlist.
            if (urlString != null && urlString.length() > 0) {
              int index = -1;
              if (activity.playlist != null) {
                index = activity.playlist.indexOf(urlString);
              }
              if (index != -1) {
                Toast
                  .makeText(activity,
                            R.string.downloaded_file_deleted,
                            Toast.LENGTH_LONG)
                  .show();
              }
            }
          } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
            final String cacheFileName =
              intent.getStringExtra("com.mivorio.dev236075.app249955.extra.FILENAME");
            // Only a load of this screen's cache file triggers a refresh. The new CacheLoadTask is
            // stored on the activity, which is where onStop finds and cancels it.
            if (cacheFileName != null &&
                cacheFileName.equals("Podcast4249_cache.dat")) {
              activity.cacheLoadTask =
                new CacheLoadTask(activity);
              if (activity.cacheLoadTask != null) {
                activity.cacheLoadTask.execute();
              }
              BaseAdapter adapter =
                (BaseAdapter)activity.getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {

          } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
            final String errorMessage =
              intent.getStringExtra(
                "com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
            // A missing or empty message is dropped rather than shown as a blank toast.
            if (errorMessage != null && errorMessage.length() > 0) {
              Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG)
                   .show();
            }
          }
        }
}
