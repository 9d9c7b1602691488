/*
 * Receives broadcasts from the audio cache service for one activity and updates that activity's
 * list, playback or messages. Because the receiver is registered with registerReceiver and no
 * handler, onReceive runs on the main thread and can touch views directly. It has no state of its
 * own and reads and writes the activity's package-private fields: playlist, audioService and
 * fetchTask. A status change redraws the rows. A finished or already cached download can start
 * playback of the matching track. A deletion or an error shows a toast, and loading the activity's
 * cache file starts a cache sync task.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4254$AudioCacheServiceReceiver
    extends BroadcastReceiver {
  /**
   * Owning activity. All state this receiver changes lives there, so it must outlive registration;
   * onStop unregisters before the activity is torn down.
   */
  final Podcast4254 activity;

  public Podcast4254$AudioCacheServiceReceiver(Podcast4254 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
      // The adapter is cast to BaseAdapter only to reach notifyDataSetChanged, which makes each
      // row re-read its cache status. A null adapter means the list is not built yet, and the
      // broadcast is then dropped.
      BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DOWNLOADED".equals(action)
        ||
        "com.mivorio.dev236075.app249955.AudioCache.broadcast.ALREADY_IN_CACHE"
            .equals(action)) {
      String fromUri = intent.getStringExtra(
          "com.mivorio.dev236075.app249955.extra.FROM_URI");
      // A missing or empty URI extra ignores the broadcast, so no index lookup is made.
      if (fromUri != null && fromUri.length() > 0) {
        int index = -1;
        if (this.activity.playlist != null) {
          // The lookup is by URI string and gives -1 when the playlist lacks it. A download of a
          // track from another playlist therefore starts nothing here.
          index = this.activity.playlist.indexOf(fromUri);
        }
        if (index != -1) {
          boolean autoPlay = intent.getBooleanExtra(
              "com.mivorio.dev236075.app249955.extra.AUTOPLAY",
              false);
          // AUTOPLAY defaults to false. Background downloads, which send false, only finish
          // silently, while "download now" sends true and lands here.
          if (autoPlay) {
            // The playlist is pushed into the bound service first so that TRACK_INDEX refers to
            // this activity's playlist. If the service is not bound yet, the PLAY intent is still
            // sent and bindAudioService binds it afterwards.
            if (this.activity.audioService != null) {
              this.activity.audioService.setPlaylist(this.activity.playlist);
              this.activity.audioService.refresh();
              this.activity.audioService.setActive(true);
            }
            Intent serviceIntent = new Intent(
                "com.mivorio.dev236075.app249955.audio.action.PLAY",
                null, this.activity,
                AudioService.class);
            serviceIntent.putExtra(
                "com.mivorio.dev236075.app249955.extra.TRACK_INDEX",
                index);
            serviceIntent.putExtra(
                "com.mivorio.dev236075.app249955.extra.PLAYER_TYPE",
                2);
            this.activity.startService(serviceIntent);
            this.activity.bindAudioService();
          }
        }
      }
    } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.DELETED".equals(action)) {
      String fromUri = intent.getStringExtra(
          "com.mivorio.dev236075.app249955.extra.FROM_URI");
      if (fromUri != null && fromUri.length() > 0) {
        if (this.activity.playlist != null && this.activity.playlist.indexOf(fromUri) != -1) {
          Toast.makeText(this.activity,
              R.string.downloaded_file_deleted,
              Toast.LENGTH_LONG).show();
        }
      }
    } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.LOADED".equals(action)) {
      String filename = intent.getStringExtra(
          "com.mivorio.dev236075.app249955.extra.FILENAME");
      if (filename != null
          && filename.equals("Podcast4254_cache.dat")) {
        // The task is kept in fetchTask so that onStop and onAudioCacheDisconnected can cancel it.
        this.activity.fetchTask = new CacheSyncTask2(this.activity);
        if (this.activity.fetchTask != null) {
          this.activity.fetchTask.execute();
        }
        BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.CANCELLED".equals(action)) {
      // Nothing to do when a download is cancelled.
    } else if ("com.mivorio.dev236075.app249955.AudioCache.broadcast.ERROR".equals(action)) {
      String errorMessage
          = intent.getStringExtra(
          "com.mivorio.dev236075.app249955.extra.ERROR_MESSAGE");
      // Null or empty error text shows nothing.
      if (errorMessage != null && errorMessage.length() > 0) {
        Toast.makeText(this.activity, errorMessage,
            Toast.LENGTH_LONG).show();
      }
    }
  }
}
