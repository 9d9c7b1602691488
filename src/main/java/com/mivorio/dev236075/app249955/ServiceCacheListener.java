/*
 * Passes each status change to the service's broadcast first, then to the service's listener, if
 * that is non-null when the call happens.
 */
package com.mivorio.dev236075.app249955;

final class ServiceCacheListener
  implements CacheListener
{
  final AudioCacheService service;

  ServiceCacheListener(AudioCacheService paramAudioCacheService)
  {
    this.service = paramAudioCacheService;
  }

  public final void onStatusChanged(String paramString, CacheState paramCacheState)
  {
    this.service.broadcastStatusChange(paramString, paramCacheState);
    if (this.service.listener != null)
      this.service.listener.onStatusChanged(paramString, paramCacheState);
  }
}
