/*
 * Podcast4368 registers this receiver in onStart for the two SetRingtoneService result actions and
 * unregisters it in onStop; neither action has any effect here.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4368$SetRingtoneReceiver extends BroadcastReceiver {

    final Podcast4368 activity;

    public Podcast4368$SetRingtoneReceiver(Podcast4368 mainActivity){
    	super();
    	activity = mainActivity;
    }

	// Decode broadcast intents
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
		
		// No feedback is shown for these broadcasts
		if("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)){
		} else if("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action)){
		}
	}
}
