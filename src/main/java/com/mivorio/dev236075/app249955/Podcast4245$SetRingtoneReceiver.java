/*
 * Listens, for the activity, to the ringtone service's set and error broadcasts. onReceive reads
 * the action but changes no activity state and shows nothing.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4245$SetRingtoneReceiver extends BroadcastReceiver {
		
	final Podcast4245 activity;
			
   	public Podcast4245$SetRingtoneReceiver(Podcast4245 podcast) {
		super();
   		activity = podcast;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
		if (!"com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)) {
		    "com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action);
		}
    }
}
