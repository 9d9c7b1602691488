/*
 * Binds the episode screen to the audio cache service. On connect it stores the service, switches
 * it to the episode cache file, and refreshes the current track's cache status, saved position and
 * download menu. On disconnect it drops the reference.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection6 implements ServiceConnection
{
  final Podcast4365_Episode episode;

  EpisodeCacheConnection6(Podcast4365_Episode paramPodcast4365_Episode)
  {
    this.episode = paramPodcast4365_Episode;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.episode.audioCache = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.episode.cacheServiceBound = true;
    if (this.episode.audioCache != null) {
      // The cache file is switched before any status lookup, so the reads below come from the
      // episode cache file.
      this.episode.audioCache.switchCache("Podcast4365_cache.dat");
      if (this.episode.playlist != null) {
        AudioItem localAudioItem = this.episode.playlist.getItem(this.episode.currentTrackIndex);
        if (localAudioItem != null) {
          String str = localAudioItem.getUri();
          this.episode.updateCacheStatus(str);
          if (this.episode.audioService == null) {
            this.episode.updateCachedPosition(str);
          } else {
            boolean bool = false;
            // The saved position is applied only when the player is not already on this exact
            // track, so a live playback position is not overwritten.
            if ((this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) && (this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex)) {
              bool = true;
            }
            if (!bool) this.episode.updateCachedPosition(str);
          }
        }
        this.episode.updateDownloadMenuItems();
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.episode.cacheServiceBound = false;
    this.episode.audioCache = null;
  }
}
