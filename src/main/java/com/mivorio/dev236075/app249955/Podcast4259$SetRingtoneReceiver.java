package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * SetRingtoneReceiver is subscribed to the ringtone events (including any
 * error messages).
 */
public class Podcast4259$SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * The activity that registers this receiver in onStart and unregisters it in onStop. It
	 * listens for the RINGTONE_SET and ERROR actions.
	 */
	final Podcast4259 activity;

	/**
	 * Create a new SetRingtoneReceiver for the specified Podcast4259 activity.
	 * 
	 * @param activity
	 *            The Podcast4259 activity this receiver belongs to.
	 */
	public Podcast4259$SetRingtoneReceiver(Podcast4259 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
