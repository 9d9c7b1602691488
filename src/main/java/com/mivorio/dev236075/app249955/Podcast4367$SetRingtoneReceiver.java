/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the
 * Podcast4367 activity, which registers it in onStart and unregisters it in onStop. Matching
 * either action changes no state.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4367$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast4367 activity;

    public Podcast4367$SetRingtoneReceiver(Podcast4367 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else {
            "com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action);
        }
    }
}
