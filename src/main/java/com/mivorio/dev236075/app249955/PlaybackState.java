/*
 * Lists the playback phases: stopped, preparing, playing and paused.
 */
package com.mivorio.dev236075.app249955;

enum PlaybackState {
	Stopped,
	Preparing,
	Playing,
	Paused
}
