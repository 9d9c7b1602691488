/*
 * Registered by the podcast activity for the ringtone service's two result broadcasts,
 * RINGTONE_SET and ERROR, which onReceive tells apart by action.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4246$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor; the activity registers this receiver in onStart and drops it in
     * onStop.
     */
    final Podcast4246 podcast;

    public Podcast4246$SetRingtoneReceiver(final Podcast4246 podcast) {
        super();
        this.podcast = podcast;
    }

    /** {@inheritDoc} */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
