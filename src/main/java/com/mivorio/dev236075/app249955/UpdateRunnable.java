/*
 * Calls the audio service's update each time it runs.
 */
package com.mivorio.dev236075.app249955;

final class UpdateRunnable implements Runnable {
  final AudioService s;

  UpdateRunnable(AudioService service) {
    this.s = service;
  }

  public final void run() {
    s.update();
  }
}
