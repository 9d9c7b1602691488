/*
 * Connects the list screen to the audio service and syncs playlists: an empty service list gets
 * the screen's playlist, a matching one replaces the screen's, and a different non-empty one is
 * left alone. Where a list is synced, the service is refreshed and given the screen's shuffle
 * mode. It then reloads cache status, restores the list if a restore is pending, and refreshes the
 * menu.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {

   PlaybackServiceConnection3(Podcast4245 podcast) {
      super();
      this.podcast = podcast;
   }

   @Override
   public final void onServiceConnected(ComponentName componentName, IBinder binder) {
      Object service = ((ServiceBinder) binder).getService();
      AudioService audioService = (AudioService) service;
      this.podcast.audioService = audioService;
      this.podcast.audioServiceBound = true;
      if (this.podcast.playlist != null && this.podcast.audioService != null) {
         Playlist playlist = this.podcast.audioService.getPlaylist();
         if (playlist != null && playlist.size() != 0) {
            if (this.podcast.playlist.matches(playlist)) {
               this.podcast.playlist = playlist;
               this.podcast.audioService.refresh();
               AudioService connectedService = this.podcast.audioService;
               connectedService.setShuffleMode(this.podcast.getShuffleMode());
               PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
               if (adapter != null) {
                  // The adapter is pointed at the service's instance so the list shows the shared
                  // object.
                  adapter.setPlaylist(playlist);
               }
            }
         } else {
            this.podcast.audioService.setPlaylist(this.podcast.playlist);
            this.podcast.audioService.refresh();
            AudioService connectedService = this.podcast.audioService;
            connectedService.setShuffleMode(this.podcast.getShuffleMode());
         }
         this.podcast.loadCacheStatus();
         if (this.podcast.pendingListRestore) {
            this.podcast.updateListAdapter(this.podcast.getListView());
         }
      }
      this.podcast.invalidateOptionsMenu();
   }

   @Override
   public final void onServiceDisconnected(ComponentName componentName) {
      // Only the bound flag is cleared; the audioService reference stays set.
      this.podcast.audioServiceBound = false;
   }

   final Podcast4245 podcast;
}
