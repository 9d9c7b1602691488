/*
 * Listens for the ringtone service's success and error broadcasts while the activity is started;
 * neither action changes activity state or shows anything.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4369$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast4369 activity;

    public Podcast4369$SetRingtoneReceiver(Podcast4369 activity) {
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
