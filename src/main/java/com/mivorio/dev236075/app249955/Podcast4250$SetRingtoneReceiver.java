/*
 * Listens for the two result actions of the ringtone-setting service on behalf of the list
 * activity, which registers it in onStart and unregisters it in onStop; neither action changes the
 * activity's state.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4250$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast4250 activity;

	public Podcast4250$SetRingtoneReceiver(Podcast4250 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if ("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
		} else if ("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(intentAction)) {
		}
	}
}
