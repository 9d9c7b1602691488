/*
 * Listens for the ringtone service's set and error broadcasts on behalf of the list activity;
 * onReceive reads each broadcast's action and compares it with those two action names.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4372$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast4372 activity;
    
    public Podcast4372$SetRingtoneReceiver(Podcast4372 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action);
        }
    }
}
