/*
 * Receives the result broadcasts of SetRingtoneService for one Podcast4366 activity while the
 * receiver is registered.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results while the activity is started. It is registered in onStart
 * and unregistered in onStop.
 */
public class Podcast4366$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * The activity that created and registered this receiver.
	 */
	final Podcast4366 podcast;

	public Podcast4366$SetRingtoneReceiver(Podcast4366 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// The list shows nothing about ringtones, so both results are only recognised
		if (! "com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action);
		}
	}
}
