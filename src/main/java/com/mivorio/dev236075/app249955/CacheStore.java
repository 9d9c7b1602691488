package com.mivorio.dev236075.app249955;

/**
 * Per-file cache records keyed by filename: status, playback position, availability, display
 * name, and final and temporary paths. getPath() without an argument is not tied to one file.
 */
public abstract interface CacheStore
{
  public abstract CacheItem getItem(String filename);

  public abstract String getPath();

  public abstract void setListener(CacheListener l);

  public abstract void setPosition(String filename, int position);

  public abstract void setPositionAndStatus(String filename, int position, CacheState newStatus);

  public abstract void setStatus(String filename, CacheState newStatus);

  public abstract void setPath(String filename, String newPath);

  public abstract void setAvailable(String filename, boolean available);

  public abstract boolean isReady(String filename);

  public abstract boolean isCached(String filename);

  public abstract int getPosition(String filename);

  public abstract CacheState getStatus(String filename);

  public abstract String getDisplayName(String filename);

  public abstract String getTempPath(String filename);

  public abstract String getPath(String filename);
}
