/*
 * Receives the SetRingtoneService RINGTONE_SET and ERROR broadcasts for Podcast4247, which
 * registers it in onStart and unregisters it in onStop; it keeps a reference to that activity.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4247$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast4247 activity;

    public Podcast4247$SetRingtoneReceiver(Podcast4247 activity) {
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
