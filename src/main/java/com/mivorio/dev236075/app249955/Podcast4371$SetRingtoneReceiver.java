/*
 * Receives the result broadcasts of the ringtone-setting service, registered for them by the
 * activity in onStart and unregistered in onStop.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4371$SetRingtoneReceiver extends BroadcastReceiver
{
	final Podcast4371 podcast;

	public Podcast4371$SetRingtoneReceiver(Podcast4371 podcast)
	{
		super();
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Neither broadcast is acted on
		String action = intent.getAction();
		if ("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action) == false)
		{
			"com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action);
		}
	}
}
