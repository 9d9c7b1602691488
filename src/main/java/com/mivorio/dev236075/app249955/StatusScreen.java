package com.mivorio.dev236075.app249955;

/**
 * An episode screen that shows the cache or player status of its track.
 */
interface StatusScreen {
	/**
	 * Shows the player's state when it is playing or paused, else the cache's state of the track.
	 */
	void resetStatus();
}
