package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, points it at this screen's cache file and hands it to the list adapter.
 */
final class CacheServiceConnection8 implements ServiceConnection {

    final Podcast4362 podcast;

    CacheServiceConnection8(Podcast4362 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        this.podcast.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.podcast.cacheServiceBound = true;
        // The cache is switched before any cache state is read, so lookups hit this file.
        this.podcast.cacheService.switchCache("Podcast4362_cache.dat");
        Podcast4362.access$4000();
        // The cache is flagged available only when the audio service holds this same playlist.
        if (!(this.podcast.audioService == null || this.podcast.playlist == null || !this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist()))) {
            this.podcast.audioService.refresh();
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheStore(this.podcast.cacheService);
        }
        Podcast4362.access$5900(this.podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.cacheServiceBound = false;
        // The adapter loses its cache source so rows stop reading from a disconnected service.
        Podcast4362.access$6700(this.podcast);
        Podcast4362.access$4000();
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheStore(null);
        }
    }
}
