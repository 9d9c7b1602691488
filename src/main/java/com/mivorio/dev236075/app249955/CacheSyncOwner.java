package com.mivorio.dev236075.app249955;

import android.widget.ListAdapter;

/**
 * A list screen whose cache records CacheSyncTask lines up with storage and playback.
 */
public interface CacheSyncOwner
{
  public Playlist getPlaylist();

  public AudioService getAudioService();

  public AudioCacheService getAudioCacheService();

  public boolean isDownloaded(String uri);

  public ListAdapter getListAdapter();
}
