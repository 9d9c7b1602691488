/*
 * Runnable that calls the service's play method with the stored item string when it runs.
 */
package com.mivorio.dev236075.app249955;

final class PlayRunnable
  implements Runnable
{
  final String item;
  final AudioService service;

  PlayRunnable(AudioService paramAudioService, String paramString)
  {
    this.service = paramAudioService;
    this.item = paramString;
  }

  public final void run()
  {
    this.service.play(this.item);
  }
}
