package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the activity's playlist. It reconciles each item's cache availability and
 * playback status with the audio service, and returns whether anything changed so the UI thread
 * knows to redraw.
 */
final class CacheStatusTask extends AsyncTask {

    final CachedPlaylistScreen activity;

    public CacheStatusTask(CachedPlaylistScreen activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... params) {

        boolean dataChanged = false;

        // Check playlist and audio cache service
        if (activity.getPlaylist() == null || activity.getAudioCache() == null) {
            // Without both the playlist and the cache service there is nothing to reconcile, and
            // returning false leaves the adapter untouched.
            return new Boolean(dataChanged);
        }

        // Get storage settings
        final boolean storageAvailable = StorageUtils.isExternalStorageAvailable();
        // Both settings are read once per run, so a change made while the loop runs takes effect
        // only on the next run.
        final boolean cacheNext = StorageUtils.isExternalStorageWritable();

        // Get audio attributes
        if (activity.getAudioService() != null) {

            // Check if current audio item matches our playlist
            boolean playlistLoaded = activity.getPlaylist().isSamePlaylist(activity.getAudioService().getPlaylist());

            // Get current audio item
            final AudioItem currentItem = playlistLoaded ? activity.getAudioService().getCurrentItem() : AudioItem.empty();

            // Get playlist item list
            final int count = activity.getPlaylist().size();

            // Update all items in the playlist that are in the audio cache
            for (int i = 0; i < count && !isCancelled(); i++) {

                // Get audio item
                final AudioItem audioItem = activity.getPlaylist().getItem(i);

                // Sanity check
                if (audioItem == null) {
                    // A null entry is skipped rather than ending the loop, so later items are
                    // still reconciled.
                    continue;
                }

                // Get audio item key
                final String audioName = audioItem.getUri();

                // Check if this is the item
                final boolean currentSong = audioItem.isSameItem(currentItem);

                // Check if item is ready
                if (activity.getAudioCache().isReady(audioName)) {

                    // Get cache item status
                    final CacheItem cacheItem = activity.getAudioCache().getItem(audioName);

                    // If this item is cached, decide whether to keep it
                    if (cacheItem.isAvailable()) {

                        // A cached item is kept only when storage is available and hasCachedFile
                        // agrees. With storage unavailable, every cached item is marked
                        // unavailable.
                        final boolean preserve = storageAvailable && activity.hasCachedFile(audioName);

                        // Decide whether to keep item or not.
                        if (!preserve) {
                            activity.getAudioCache().setAvailable(audioName, false);
                            dataChanged = true;
                        }
                    }

                    // Get status
                    final CacheState status = cacheItem.getState();

                    // If downloading cacheable items is turned on, then download same as for UI callback
                    if (cacheNext && status == CacheState.QUEUED) {
                        // Only items that are cacheable and not yet downloaded are started. The
                        // two false arguments are passed as they stand.
                        if (audioItem.isDownloadable() && !audioItem.getType().isLocal()) {
                            // If we've never cached this item then start caching
                            activity.getAudioCache().download(audioItem.getUri(), false, false);
                        }
                    } else {
                        // Anything playing or streaming that isn't current item needs to be stopped
                        if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                            // The current item of a loaded playlist is never stopped here; the
                            // block below sets its status from the service instead.
                            if (!playlistLoaded || !currentSong) {
                                activity.getAudioCache().setStatus(audioName, CacheState.STOPPED);
                                dataChanged = true;
                            }
                        }
                    }
                }

                // Set status
                if (playlistLoaded && currentSong) {
                    // This block sits outside the isReady check, so the current item's status
                    // follows the service even when its cache entry is not ready.
                    if (activity.getAudioService().isPlaying()) {
                        if (activity.getAudioService().isStreaming()) {
                            activity.getAudioCache().setStatus(audioName, CacheState.STREAMING);
                            dataChanged = true;
                        } else {
                            activity.getAudioCache().setStatus(audioName, CacheState.PLAYING);
                            dataChanged = true;
                        }
                    } else {
                        // When the service is neither playing nor paused, the current item's
                        // status is left unchanged and no redraw is requested for it.
                        if (activity.getAudioService().isPaused()) {
                            activity.getAudioCache().setStatus(audioName, CacheState.PAUSED);
                            dataChanged = true;
                        }
                    }
                }
            }
        } else {
            // Get playlist item list
            final int count = activity.getPlaylist().size();

            // See if we need to delete anything
            for (int i = 0; i < count && !isCancelled(); i++) {

                // Get audio item
                final AudioItem audioItem = activity.getPlaylist().getItem(i);

                // Sanity check
                if (audioItem == null) {
                    continue;
                }

                // Get audio item key
                final String audioName = audioItem.getUri();

                // Check if item is ready
                if (activity.getAudioCache().isReady(audioName)) {

                    // Get cache item status
                    final CacheItem cacheItem = activity.getAudioCache().getItem(audioName);

                    // If this item is cached, decide whether to keep it
                    if (cacheItem.isAvailable()) {

                        // This is the same keep rule as when the service is bound. Without a
                        // service there is no playback status to sync, only availability.
                        final boolean preserve = storageAvailable && activity.hasCachedFile(audioName);

                        // Decide whether to keep item or not.
                        if (!preserve) {
                            activity.getAudioCache().setAvailable(audioName, false);
                            dataChanged = true;
                        }
                    }
                }
            }
        }

        // True when any item's availability or status was changed during this run.
        return new Boolean(dataChanged);
    }

    @Override
    protected final void onPostExecute(Object result) {
        final Boolean dataChanged = (Boolean) result;
        // Redraw only for a run that finished uncancelled and changed something.
        if (!this.isCancelled() && dataChanged) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            // The list adapter may not be set yet, in which case there is nothing to notify.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cancelling needs no cleanup; changes already made stay in the cache service.
     */
    @Override
    protected final void onCancelled() {
    }
}
