/*
 * Receives the SetRingtoneService RINGTONE_SET and ERROR broadcasts for Podcast4361, which
 * registers it in onStart and unregisters it in onStop. onReceive reads the intent's action and
 * compares it with those two action names.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives results from the set ringtone service.
public class Podcast4361$SetRingtoneReceiver extends BroadcastReceiver {

    private final Podcast4361 activity;

    public Podcast4361$SetRingtoneReceiver(Podcast4361 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action);
        }
    }
}
