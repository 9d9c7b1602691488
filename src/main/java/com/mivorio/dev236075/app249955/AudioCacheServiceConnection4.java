/*
 * Writes straight into the episode screen's fields: on connect it stores the service and sets
 * cacheBound, on disconnect it clears both. The refresh after connecting runs only when the
 * episode already has a playlist, and works on the track at episode.trackIndex.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, switches it to the list's cache file, then refreshes this episode's
 * status, stored position and download items.
 */
final class AudioCacheServiceConnection4 implements ServiceConnection {
    final Podcast4253_Episode episode;

    AudioCacheServiceConnection4(Podcast4253_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // cacheBound is set even when the cast service comes back null; the refresh below is then
        // skipped.
        episode.cacheBound = true;
        if (episode.cacheService != null && episode.playlist != null) {
            // Same file name as the list screen, so both screens read the same entries.
            episode.cacheService.switchCache("Podcast4253_cache.dat");
            AudioItem item = episode.playlist.getItem(episode.trackIndex);
            // When no item is found, status and position are skipped and only the menu is
            // refreshed.
            if (item != null) {
                episode.refreshStatus(item.getUri());
                // The saved position is shown unless the service is on this very track.
                AudioService player = episode.audioService;
                if (player == null || !episode.playlist.isSamePlaylist(player.getPlaylist())
                        || player.getTrackIndex() != episode.trackIndex) {
                    episode.updateProgress(item.getUri());
                }
            }
            // Runs after the cache is known, so menu items can reflect this episode's download
            // state.
            episode.updateMenuItems();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        episode.cacheService = null;
    }
}
