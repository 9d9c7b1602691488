/*
 * Listens for the two broadcasts of SetRingtoneService, the ringtone-set and error actions; the
 * activity registers it in onStart and unregisters it in onStop, and it holds the activity for
 * use.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4374$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast4374 activity;
    
    public Podcast4374$SetRingtoneReceiver(Podcast4374 activity) {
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
