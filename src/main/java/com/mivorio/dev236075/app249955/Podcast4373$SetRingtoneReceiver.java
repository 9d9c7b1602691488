/*
 * Receives the two result broadcasts of the ringtone service for the list screen, which registers
 * it in onStart and unregisters it in onStop; neither the success action nor the error action
 * leads to any response.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4373$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Podcast4373 podcast;
	
	public Podcast4373$SetRingtoneReceiver(Podcast4373 audio) {
		super();
		
		this.podcast = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if ("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do once the ringtone is set
		}
		else if ("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not shown here
		}
	}
}
