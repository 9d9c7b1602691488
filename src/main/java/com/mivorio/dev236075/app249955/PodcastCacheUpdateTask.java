/*
 * Reconciles the Podcast4250 playlist with the AudioCacheService in the background. For each item
 * with a ready cache entry, it clears the available mark when external storage is missing or the
 * file is not downloaded. It starts downloads for queued, downloadable, non-local items when
 * storage is writable, and resets stale playing or streaming states to stopped. When the audio
 * service holds this playlist, the current item's state is set to streaming, playing or paused.
 * Any change sets a dirty flag, and onPostExecute refreshes the list adapter only if something
 * changed.
 */
package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PodcastCacheUpdateTask extends AsyncTask {
    private final Podcast4250 podcast;

    public PodcastCacheUpdateTask(Podcast4250 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // dirty records whether any cache entry was changed; it becomes the task's Boolean result.
        boolean dirty = false;

        if (podcast.playlist != null && podcast.audioCacheService != null) {
            // Storage is checked once per run, not per item: sdcard means readable external
            // storage, downloads means writable.
            boolean sdcard = StorageUtils.isExternalStorageAvailable();
            boolean downloads = StorageUtils.isExternalStorageWritable();

            if (podcast.audioService != null) {
                boolean playlistMatch = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                // With another playlist active, AudioItem.empty() stands in as the playing item;
                // every use of match below is also guarded by playlistMatch.
                AudioItem playing = playlistMatch ? podcast.audioService.getCurrentItem() : AudioItem.empty();

                int count = podcast.playlist.size();
                for (int i = 0; i < count; i++) {
                    // Cancellation is checked before each item; a cancelled run stops early, and
                    // AsyncTask then calls onCancelled instead of onPostExecute.
                    if (isCancelled()) break;

                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        String name = item.getUri();
                        boolean match = item.isSameItem(playing);

                        // Items without a ready entry skip the availability and state checks but
                        // can still get a live state below.
                        if (podcast.audioCacheService.isReady(name)) {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(name);

                            if (cacheItem.isAvailable()) {
                                // A downloaded entry is marked not downloaded when storage is
                                // unavailable or its file is missing.
                                if (!sdcard || !Podcast4250.isDownloaded(podcast, name)) {
                                    podcast.audioCacheService.setAvailable(name, false);
                                    dirty = true;
                                }
                            }

                            CacheState state = cacheItem.getState();
                            // Example: state QUEUED with storage not writable falls through to the
                            // else-if, which does nothing for QUEUED, so the item stays queued.
                            if (downloads && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getType().isLocal()) {
                                    podcast.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playlistMatch || !match)) {
                                podcast.audioCacheService.setStatus(name, CacheState.STOPPED);
                                dirty = true;
                            }
                        }

                        // isStreaming picks STREAMING over PLAYING; when the service is neither
                        // playing nor paused, the current item's state is left untouched.
                        if (playlistMatch && match) {
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.audioCacheService.setStatus(name, CacheState.STREAMING);
                                    dirty = true;
                                } else {
                                    podcast.audioCacheService.setStatus(name, CacheState.PLAYING);
                                    dirty = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.audioCacheService.setStatus(name, CacheState.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service, only the availability check runs; queued downloads and
                // play states are left as they are.
                int count = podcast.playlist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) break;

                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        String name = item.getUri();
                        if (podcast.audioCacheService.isReady(name)) {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(name);

                            if (cacheItem.isAvailable()) {
                                if (!sdcard || !Podcast4250.isDownloaded(podcast, name)) {
                                    podcast.audioCacheService.setAvailable(name, false);
                                    dirty = true;
                                }
                            }
                        }
                    }
                }
            }
        } else if (podcast.playlist != null) {
            AudioCacheService cacheService = podcast.audioCacheService;
        }

        // Boxed so it fits the raw AsyncTask's Object result.
        return new Boolean(dirty);
    }

    /**
     * Nothing happens on cancel, so a cancelled run never refreshes the adapter.
     */
    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object res) {
        Boolean dirty = (Boolean)res;

        // The refresh is skipped when no entry changed, avoiding a needless redraw of the list.
        if (!isCancelled() && dirty) {
            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }
}
