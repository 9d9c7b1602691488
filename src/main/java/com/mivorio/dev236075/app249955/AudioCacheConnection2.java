/*
 * Tracks the audio service's link to the cache service. On connect it unwraps the binder into the
 * service and marks it bound; on disconnect it clears both.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection2 implements ServiceConnection {
  final AudioService s;
  
  AudioCacheConnection2 (AudioService service) {
    s = service;
  }
   
  public final void onServiceConnected(ComponentName className, IBinder service)
  {
    s.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    s.cacheBound = true;
  }

  public final void onServiceDisconnected(ComponentName name)
  {
	s.cacheBound = false;
	s.cacheService = null;
  }
}
