/*
 * PlayClickListener reads getPlayMode on each click and passes it straight to playTrack.
 */
package com.mivorio.dev236075.app249955;

/**
 * An episode screen whose play button plays its track in the screen's current play mode.
 */
interface PlayableEpisode {
	PlayMode getPlayMode();

	void playTrack(PlayMode mode);
}
