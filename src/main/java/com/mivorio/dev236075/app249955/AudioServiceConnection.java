/*
 * Forwards Android's binding callbacks to a single client, unwrapping the binder on connect and
 * passing on the AudioService it holds.
 */
package com.mivorio.dev236075.app249955;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the bound audio service to its screen, and tells the screen when the binding drops.
 */
final class AudioServiceConnection implements ServiceConnection {
	final AudioServiceClient client;

	AudioServiceConnection(AudioServiceClient client) {
		this.client = client;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast assumes every binder given here is a ServiceBinder; any other binder throws
		// ClassCastException.
		client.onAudioServiceConnected((AudioService) ((ServiceBinder) service).getService());
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		client.onAudioServiceDisconnected();
	}
}
