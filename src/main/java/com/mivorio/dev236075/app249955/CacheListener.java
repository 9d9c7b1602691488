/*
 * Callback told the filename and its new CacheState each time a cached file's status changes.
 */
package com.mivorio.dev236075.app249955;

public abstract interface CacheListener
{
  public abstract void onStatusChanged(String filename, CacheState newStatus);
}
