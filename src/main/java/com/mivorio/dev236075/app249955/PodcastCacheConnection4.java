/*
 * Binds the podcast list screen to the audio cache service. On connect it switches the service to
 * the screen's cache file, hands it to the list adapter and starts a cache refresh. On disconnect
 * it cancels any cache load task and detaches the store from the adapter.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection4 implements ServiceConnection
{
  final Podcast4366 podcast;

  PodcastCacheConnection4(Podcast4366 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.podcast.audioCacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.podcast.audioCacheBound = true;
    this.podcast.audioCacheService.switchCache("Podcast4366_cache.dat");
    // The player is refreshed only when it holds this screen's playlist.
    if ((this.podcast.audioService != null) && (this.podcast.playlist != null))
    {
      boolean bool = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
      
      if (bool)
      {
        this.podcast.audioService.refresh();
      }
    }
    
    PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
    
    if (adapter != null)
    {
      adapter.setCacheStore(this.podcast.audioCacheService);
    }
    
    this.podcast.startCacheRefresh();
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.podcast.audioCacheBound = false;
    // The task is cancelled with interruption allowed, and the field is cleared so it no longer
    // refers to that task.
    if (this.podcast.loadCacheTask != null)
    {
      this.podcast.loadCacheTask.cancel(true);
      this.podcast.loadCacheTask = null;
    }
    PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.podcast.getListAdapter();
    
    if (localPlaylistAdapter != null)
    {
      localPlaylistAdapter.setCacheStore((CacheStore)null);
    }
  }
}
