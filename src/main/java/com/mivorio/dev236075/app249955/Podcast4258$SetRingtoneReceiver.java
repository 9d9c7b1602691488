/*
 * Registered by the activity for the ringtone service's RINGTONE_SET and ERROR broadcasts, both of
 * which it accepts and ignores, so a ringtone request gets no feedback through this receiver.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the status broadcasts of a background SetRingtoneService
 */
public class Podcast4258$SetRingtoneReceiver extends BroadcastReceiver
{
	final Podcast4258 activity;
	/**
	 * Creates a new SetRingtoneReceiver
	 */
	public Podcast4258$SetRingtoneReceiver(Podcast4258 activity)
	{
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
