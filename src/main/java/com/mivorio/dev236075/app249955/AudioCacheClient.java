/*
 * Implemented by screens holding an AudioCacheConnection, which calls these from its service
 * callbacks.
 */
package com.mivorio.dev236075.app249955;

/**
 * A screen told when its audio cache service binding connects or drops.
 */
interface AudioCacheClient {
	void onAudioCacheConnected(AudioCacheService service);

	void onAudioCacheDisconnected();
}
