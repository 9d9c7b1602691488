/*
 * Callbacks a screen receives as its audio service binding is made and lost.
 */
package com.mivorio.dev236075.app249955;

/**
 * A screen told when its audio service binding connects or drops.
 */
interface AudioServiceClient {
	void onAudioServiceConnected(AudioService service);

	void onAudioServiceDisconnected();
}
