/*
 * Background pass over the Podcast4248 playlist that brings each item's cache record in line with
 * storage and with the audio service. It clears availability flags for files that are no longer
 * usable and downloads queued remote items. It also resets stale PLAYING or STREAMING records and
 * sets PLAYING, STREAMING or PAUSED for the item the service is on. It returns whether any record
 * changed, and onPostExecute redraws the list adapter only then. Both loops check isCancelled
 * before each item, so a cancel ends the pass early.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheStatusTask extends AsyncTask {
    final Podcast4248 podcast;

    public PlaylistCacheStatusTask(Podcast4248 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    protected final void onCancelled() {}

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or a bound cache service nothing is checked and false is returned.
        if (podcast.playlist != null && podcast.audioCacheService != null) {
            boolean writable = StorageUtils.isExternalStorageAvailable();
            boolean offline = StorageUtils.isExternalStorageWritable();
            // Only this first loop, which needs the audio service, handles queued downloads and
            // play states. The second loop only rechecks availability.
            if (podcast.audioService != null) {
                boolean playlistActive = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                // When the service plays another playlist, current is AudioItem.empty(). sameTrack
                // then has no effect, because both later uses also test playlistActive.
                AudioItem current = playlistActive ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                int count = podcast.playlist.size();
                int index = 0;
                while (index < count && !isCancelled()) {
                    AudioItem item = podcast.playlist.getItem(index);
                    if (item != null) {
                        String fileUrl = item.getUri();
                        boolean sameTrack = item.isSameItem(current);
                        // Items the cache service does not report ready skip the cache checks but
                        // still get their play state below.
                        if (podcast.audioCacheService.isReady(fileUrl)) {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(fileUrl);
                            // The cached flag is cleared when storage is not writable, or when the
                            // file is not on storage.
                            if (cacheItem.isAvailable() && (!writable || !podcast.isFileCached(fileUrl))) {
                                podcast.audioCacheService.setAvailable(fileUrl, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // With writable storage, queued remote items whose media is not local
                            // are downloaded. This does not set changed, so on its own it triggers no
                            // redraw.
                            if (offline && cacheState == CacheState.QUEUED) {
                                boolean remote = item.isRemote();
                                if (remote && !item.getType().isLocal()) {
                                    podcast.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // A PLAYING or STREAMING record is reset to STOPPED unless the
                                // service is on this exact item of this playlist. For example,
                                // after playback moves from item 2 to item 3, item 2's record
                                // becomes STOPPED.
                                boolean shouldStop = !playlistActive || !sameTrack;
                                if (shouldStop) {
                                    podcast.audioCacheService.setStatus(fileUrl, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The live state is written on every pass for the current item, so changed
                        // is true whenever the service is playing or paused on it.
                        if (playlistActive && sameTrack) {
                            boolean playing = podcast.audioService.isPlaying();
                            if (playing) {
                                boolean streaming = podcast.audioService.isStreaming();
                                if (streaming) {
                                    podcast.audioCacheService.setStatus(fileUrl, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    podcast.audioCacheService.setStatus(fileUrl, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else {
                                boolean paused = podcast.audioService.isPaused();
                                if (paused) {
                                    podcast.audioCacheService.setStatus(fileUrl, CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                    index++;
                }
            } else {
                int count = podcast.playlist.size();
                int index = 0;
                while (index < count && !isCancelled()) {
                    AudioItem item = podcast.playlist.getItem(index);
                    if (item != null) {
                        String fileUrl = item.getUri();
                        if (podcast.audioCacheService.isReady(fileUrl)) {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(fileUrl);
                            if (cacheItem.isAvailable() && (!writable || !podcast.isFileCached(fileUrl))) {
                                podcast.audioCacheService.setAvailable(fileUrl, false);
                                changed = true;
                            }
                        }
                    }
                    index++;
                }
            }
        }
        // The result is returned as an Object because the task uses raw AsyncTask types.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task leaves the adapter alone even if records changed.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
