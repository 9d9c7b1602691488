package com.mivorio.dev236075.app249955;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist. It clears the available mark of entries whose file is gone, queues
 * downloads, and keeps the PLAYING, STREAMING and PAUSED states in step with the player. The
 * result is true when any entry changed.
 */
final class CacheRefreshTask extends AsyncTask {
    final Podcast4244 podcast;

    public CacheRefreshTask(Podcast4244 _a) {
        super();
        podcast = _a;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean _cacheChanged = false;

        // With no playlist or no cache service nothing is touched, and false is returned.
        if (podcast.playlist == null || podcast.audioCacheService == null) {
            if (podcast.playlist != null) {
                AudioCacheService _service = podcast.audioCacheService;
            }
        } else {
            boolean _cacheEnabled = StorageUtils.isExternalStorageAvailable();
            boolean _downloadEnabled = StorageUtils.isExternalStorageWritable();

            if (podcast.audioService != null) {
                boolean _playlistLoaded = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
                // The current item comes from the service only when the service holds this
                // playlist; otherwise items are compared against AudioItem.empty().
                AudioItem _item = _playlistLoaded ? podcast.audioService.getCurrentItem() : AudioItem.empty();
                int _playlistSize = podcast.playlist.size();

                for (int _i = 0; _i < _playlistSize; _i++) {
                    // Checked before each item, so a cancel stops the pass. Changes already made
                    // stay in place.
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem _playlistItem = podcast.playlist.getItem(_i);

                    if (_playlistItem != null) {
                        String _uri = _playlistItem.getUri();
                        boolean _itemPlaying = _playlistItem.isSameItem(_item);

                        if (podcast.audioCacheService.isReady(_uri)) {
                            CacheItem _cacheItem = podcast.audioCacheService.getItem(_uri);

                            // If the cache entry for this URI is marked available, clear
                            // the mark unless its file should be kept
                            if (_cacheItem.isAvailable()) {
                                boolean _deleteFile = false;

                                // A marked entry is cleared when storage is not readable. When it
                                // is, it is cleared unless isDownloaded returns true for the URI.
                                if (_cacheEnabled == false) {
                                    _deleteFile = true;
                                } else if (podcast.isDownloaded(_uri)) {
                                    _deleteFile = false;
                                } else {
                                    _deleteFile = true;
                                }

                                if (_deleteFile) {
                                    podcast.audioCacheService.setAvailable(_uri, false);
                                    _cacheChanged = true;
                                }
                            }

                            // The status comes from the item fetched before any deletion above.
                            CacheState _cacheState = _cacheItem.getState();

                            // If it's been queued and downloads are enabled, queue the download now
                            if (_cacheState == CacheState.QUEUED) {
                                // Queued only when downloads are enabled, the item is downloadable
                                // and its location is not local. Queuing does not set
                                // _cacheChanged.
                                if (_downloadEnabled) {
                                    if (_playlistItem.isDownloadable() && !_playlistItem.getType().isLocal()) {
                                        podcast.audioCacheService.download(_playlistItem.getUri(), false, false);
                                    }
                                }
                            } else if (_cacheState == CacheState.PLAYING || _cacheState == CacheState.STREAMING) {
                                // Marked as playing or streaming, but no longer the
                                // current item, so mark it stopped
                                if (_playlistLoaded == false || _itemPlaying == false) {
                                    podcast.audioCacheService.setStatus(_uri, CacheState.STOPPED);
                                    _cacheChanged = true;
                                }
                            }
                        }

                        // Mirror the player's state onto the current item
                        if (_playlistLoaded && _itemPlaying) {
                            // Runs whether or not the URI is cached, and on every pass. A playing
                            // or paused current item therefore always makes the result true. A
                            // stopped player leaves the status alone.
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.audioCacheService.setStatus(_uri, CacheState.STREAMING);
                                    _cacheChanged = true;
                                } else {
                                    podcast.audioCacheService.setStatus(_uri, CacheState.PLAYING);
                                    _cacheChanged = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.audioCacheService.setStatus(_uri, CacheState.PAUSED);
                                _cacheChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only the deletion step runs. Downloads and statuses are
                // left as they are.
                int _playlistSize = podcast.playlist.size();

                for (int _i = 0; _i < _playlistSize; _i++) {
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem _playlistItem = podcast.playlist.getItem(_i);

                    if (_playlistItem != null) {
                        String _uri = _playlistItem.getUri();

                        if (podcast.audioCacheService.isReady(_uri)) {
                            CacheItem _cacheItem = podcast.audioCacheService.getItem(_uri);

                            // If the cache entry for this URI is marked available, clear
                            // the mark unless its file should be kept
                            if (_cacheItem.isAvailable()) {
                                boolean _deleteFile = false;

                                if (!_cacheEnabled) {
                                    _deleteFile = true;
                                } else if (podcast.isDownloaded(_uri)) {
                                    _deleteFile = false;
                                } else {
                                    _deleteFile = true;
                                }

                                if (_deleteFile) {
                                    podcast.audioCacheService.setAvailable(_uri, false);
                                    _cacheChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(_cacheChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean _result = (Boolean) result;

        // A cancelled task skips the refresh, even if entries were already changed.
        if (isCancelled()) {
            return;
        }

        // The adapter is refreshed only when something changed and an adapter exists.
        if (_result.booleanValue()) {
            BaseAdapter _listAdapter = (BaseAdapter) podcast.getListAdapter();
            if (_listAdapter != null) {
                _listAdapter.notifyDataSetChanged();
            }
        }
    }
}
