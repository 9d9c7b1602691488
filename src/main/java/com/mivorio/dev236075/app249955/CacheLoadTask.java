/*
 * A list screen runs this off the main thread and supplies the playlist, the cache service and the
 * player through CachedPlaylistScreen; the task changes cache entries directly. For each item it
 * first checks the stored availability mark against storage. Then, when there is a player, it
 * starts queued downloads and resets stale play states. Finally it applies the live player state
 * to the item being played. onPostExecute refreshes the list only when something changed.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over a list screen's playlist once its cache file has loaded. It clears the
 * available mark of entries whose file is gone, queues downloads, and keeps the PLAYING,
 * STREAMING and PAUSED states in step with the player. The result is true when any entry changed.
 */
final class CacheLoadTask extends AsyncTask<Void, Void, Boolean> {
    private final CachedPlaylistScreen screen;

    CacheLoadTask(CachedPlaylistScreen screen) {
        this.screen = screen;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Playlist playlist = screen.getPlaylist();
        AudioCacheService cache = screen.getAudioCache();
        AudioService player = screen.getAudioService();
        boolean changed = false;
        if (playlist == null || cache == null) {
            return false;
        }
        boolean cacheEnabled = StorageUtils.isExternalStorageAvailable();
        boolean downloadEnabled = StorageUtils.isExternalStorageWritable();
        // The player's state counts only when it holds this same playlist; otherwise current is
        // the empty item and no entry is treated as playing.
        boolean playlistLoaded = player != null && playlist.isSamePlaylist(player.getPlaylist());
        AudioItem current = playlistLoaded ? player.getCurrentItem() : AudioItem.empty();
        // Cancellation is checked before each item, so a cancelled task stops early and still
        // reports the changes it has already made.
        for (int i = 0; i < playlist.size() && !isCancelled(); i++) {
            AudioItem item = playlist.getItem(i);
            if (item == null) {
                continue;
            }
            String uri = item.getUri();
            boolean itemPlaying = item.isSameItem(current);
            if (cache.isReady(uri)) {
                CacheItem cacheItem = cache.getItem(uri);
                // A marked entry whose file is gone, or whose storage can't be read, is cleared.
                if (cacheItem.isAvailable() && !(cacheEnabled && screen.hasCachedFile(uri))) {
                    cache.setAvailable(uri, false);
                    changed = true;
                }
                // Without a player only the marks are checked.
                if (player != null) {
                    CacheState state = cacheItem.getState();
                    if (state == CacheState.QUEUED) {
                        // A queued entry starts downloading only when storage is writable, the
                        // item allows downloading and it is not local; otherwise it stays QUEUED
                        // for a later pass.
                        if (downloadEnabled && item.isDownloadable() && !item.getType().isLocal()) {
                            cache.download(uri, false, false);
                        }
                    } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !itemPlaying) {
                        // An entry still marked as playing or streaming from an earlier track is
                        // reset to STOPPED.
                        cache.setStatus(uri, CacheState.STOPPED);
                        changed = true;
                    }
                }
            }
            // This step sits outside the isReady check, so the playing item is updated even when
            // the cache is not ready for it; playlistLoaded also guarantees that player is
            // non-null here.
            if (itemPlaying && playlistLoaded) {
                // A player that is neither playing nor paused leaves the entry's state unchanged.
                if (player.isPlaying()) {
                    cache.setStatus(uri, player.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                    changed = true;
                } else if (player.isPaused()) {
                    cache.setStatus(uri, CacheState.PAUSED);
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        // The cast assumes the screen's adapter is a BaseAdapter.
        BaseAdapter adapter = (BaseAdapter) screen.getListAdapter();
        if (changed && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
