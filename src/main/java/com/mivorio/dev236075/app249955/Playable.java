/*
 * Declares stopping playback and asking whether it is running.
 */
package com.mivorio.dev236075.app249955;

public interface Playable {
    
    void stop();
  
    boolean isRunning();
    
}
