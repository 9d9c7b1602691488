/*
 * Receives the success and error broadcasts from the ringtone-setting service for the list
 * activity; neither branch does anything with them.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4360$SetRingtoneReceiver
extends BroadcastReceiver
{
	/**
	 * Activity that registers this receiver in onStart and unregisters it in onStop.
	 */
	final Podcast4360 activity;

	public Podcast4360$SetRingtoneReceiver(final Podcast4360 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
