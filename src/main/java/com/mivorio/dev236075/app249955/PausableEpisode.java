/*
 * PauseClickListener4 calls pausePlayback on every click of its view.
 */
package com.mivorio.dev236075.app249955;

/**
 * An episode screen that can pause its own track.
 */
interface PausableEpisode {
    void pausePlayback();
}
