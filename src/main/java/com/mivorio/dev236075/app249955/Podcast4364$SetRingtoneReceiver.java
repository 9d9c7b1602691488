/*
 * Listens for the ringtone service's two result broadcasts on behalf of the activity, which
 * registers it in onStart and unregisters it in onStop; each action is matched by name.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4364$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast4364 activity;

	public Podcast4364$SetRingtoneReceiver(Podcast4364 podcast4364) {
		super();
		activity = podcast4364;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
