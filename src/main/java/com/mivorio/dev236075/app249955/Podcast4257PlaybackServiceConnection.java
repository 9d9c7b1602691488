/*
 * Connects the podcast to the audio playback service. When the podcast has a playlist, it either
 * takes the service's matching playlist, refreshing the player, its shuffle mode and the adapter,
 * or gives its own playlist to a service that has none. It then starts a cache refresh and runs
 * any pending list update. The options menu is rebuilt on every connect.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast4257PlaybackServiceConnection implements ServiceConnection {
   final Podcast4257 podcast;

   Podcast4257PlaybackServiceConnection(Podcast4257 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      AudioService service = (AudioService)((ServiceBinder)binder).getService();
      this.podcast.audioService = service;
      // The bound flag is set before the null check, so it is true even if the service is null.
      this.podcast.audioServiceBound = true;
      if(this.podcast.playlist != null && this.podcast.audioService != null) {
         Playlist current = this.podcast.audioService.getPlaylist();
         if(current != null && current.size() != 0) {
            // A non-empty playlist that does not match is left alone: no refresh, shuffle change
            // or adapter update.
            if(this.podcast.playlist.matches(current)) {
               this.podcast.playlist = current;
               this.podcast.audioService.refresh();
               this.podcast.audioService.setShuffleMode(this.podcast.getPlayOrder());
               PlaylistAdapter listAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
               if(listAdapter != null) {
                  // The adapter switches to the service's instance, the same object the podcast
                  // now holds.
                  listAdapter.setPlaylist(current);
               }
            }
         } else {
            this.podcast.audioService.setPlaylist(this.podcast.playlist);
            this.podcast.audioService.refresh();
            // Both paths that install a playlist pass getPlayOrder to setShuffleMode after the
            // refresh.
            this.podcast.audioService.setShuffleMode(this.podcast.getPlayOrder());
         }

         this.podcast.startCacheRefresh();
         // A pending refresh binds the list, and may autostart it, once the service is available.
         if(this.podcast.pendingListRefresh) {
            this.podcast.updateList(this.podcast.getListView());
         }
      }

      // Rebuilt even when the podcast has no playlist or the service is null.
      this.podcast.invalidateOptionsMenu();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the bound flag is cleared; the audioService reference is kept.
      this.podcast.audioServiceBound = false;
   }
}
