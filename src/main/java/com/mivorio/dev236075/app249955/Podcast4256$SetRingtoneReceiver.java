/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the podcast list activity,
 * which registers it in onStart and unregisters it in onStop; neither action changes any state or
 * view.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4256$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast4256 activity;

    public Podcast4256$SetRingtoneReceiver(Podcast4256 podcast) {
        super();
        activity = podcast;
    }

    @Override
    public void onReceive(Context context,Intent intent) {
        String action = intent.getAction();
        if("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else {
            "com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action);
        }
    }
}
