/*
 * Runnable that calls the service's stop method with the stored item string when it runs.
 */
package com.mivorio.dev236075.app249955;

final class StopRunnable
  implements Runnable
{
  final String item;
  final AudioService service;

  StopRunnable(AudioService paramAudioService, String paramString)
  {
    this.service = paramAudioService;
    this.item = paramString;
  }

  public final void run()
  {
    this.service.stop(this.item);
  }
}
