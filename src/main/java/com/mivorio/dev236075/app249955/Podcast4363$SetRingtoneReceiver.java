/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for a Podcast4363 activity
 * between its onStart and onStop; onReceive only compares the action names and changes no state.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Podcast4363$SetRingtoneReceiver extends BroadcastReceiver {
		final Podcast4363 activity;
		
		public Podcast4363$SetRingtoneReceiver(final Podcast4363 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(
				final Context context, 
				final Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action);
			}
		}		
	}
