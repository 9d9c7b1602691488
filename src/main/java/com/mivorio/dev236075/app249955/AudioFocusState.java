/*
 * Lists audio focus states: none, none with ducking, and focused.
 */
package com.mivorio.dev236075.app249955;

enum AudioFocusState {
	NoFocusNoDuck,
	NoFocusCanDuck,
	Focused
}
