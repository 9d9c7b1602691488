package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds an episode screen to AudioCacheService, sets the title from the item URL and starts its
 * download when needed.
 */
final class EpisodeCacheConnection implements ServiceConnection {

   EpisodeCacheConnection(Podcast4245_Episode episode) {
      super();
      this.episode = episode;
   }

   @Override
   public final void onServiceConnected(ComponentName componentName, IBinder binder) {
      Object service = ((ServiceBinder) binder).getService();
      AudioCacheService cacheService = (AudioCacheService) service;
      this.episode.audioCacheService = cacheService;
      this.episode.audioCacheBound = true;
      if (this.episode.audioCacheService != null) {
         // Uses the same cache file as the podcast list screen.
         this.episode.audioCacheService.switchCache("Podcast4245_cache.dat");
         if (this.episode.playlist != null) {
            // A null item, such as an index outside the playlist, skips the title and the
            // download.
            AudioItem audioItem = this.episode.playlist.getItem(this.episode.episodeIndex);
            if (audioItem != null) {
               String url = audioItem.getUrl();
               this.episode.setTrackTitle(url);
               if (this.episode.audioService != null) {
                  Playlist playlist = this.episode.playlist;
                  Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                  // Holds playlist identity first, then narrows to whether this episode is the
                  // service's current index.
                  boolean isCurrentTrack = playlist.isSame(servicePlaylist);
                  if (isCurrentTrack) {
                     int currentIndex = this.episode.audioService.getTrackIndex();
                     int episodeIndex = this.episode.episodeIndex;
                     if (currentIndex == episodeIndex) {
                        isCurrentTrack = true;
                     } else {
                        isCurrentTrack = false;
                     }
                  }
                  // Skips the download only for the track the service is on now.
                  if (!isCurrentTrack) {
                     String downloadUrl = audioItem.getUrl();
                     this.episode.startDownload(downloadUrl);
                  }
               } else {
                  // Without an audio service, the download always starts.
                  String downloadUrl = audioItem.getUrl();
                  this.episode.startDownload(downloadUrl);
               }
            }
            // The UI updates only when a playlist exists.
            this.episode.updateUi();
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName componentName) {
      this.episode.audioCacheBound = false;
      this.episode.audioCacheService = null;
   }

   final Podcast4245_Episode episode;
}
