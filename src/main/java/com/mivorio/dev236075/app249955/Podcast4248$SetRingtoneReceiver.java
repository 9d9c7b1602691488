/*
 * Receives the SetRingtoneService's RINGTONE_SET and ERROR broadcasts for the Podcast4248
 * activity, which registers this receiver in onStart and unregisters it in onStop; other actions
 * fall through every branch.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4248$SetRingtoneReceiver extends BroadcastReceiver {
         
        final Podcast4248 activity;
        
        public Podcast4248$SetRingtoneReceiver(Podcast4248 activity) {
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            
            if ("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)) {
                
            } else if ("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action)) {
                
            }
        }
    }
