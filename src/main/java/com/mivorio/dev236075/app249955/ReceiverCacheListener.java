/*
 * Passes each cache status change to the receiver's service, which first broadcasts it and then
 * forwards it to the service's listener, if one is set at the time of the call.
 */
package com.mivorio.dev236075.app249955;

final class ReceiverCacheListener
  implements CacheListener
{
  final AudioCacheService$AudioCacheLoaderReceiver receiver;

  ReceiverCacheListener(AudioCacheService$AudioCacheLoaderReceiver paramReceiver)
  {
    this.receiver = paramReceiver;
  }

  public final void onStatusChanged(String paramString, CacheState paramCacheState)
  {
    this.receiver.service.broadcastStatusChange(paramString, paramCacheState);
    if (this.receiver.service.listener != null)
      this.receiver.service.listener.onStatusChanged(paramString, paramCacheState);
  }
}
