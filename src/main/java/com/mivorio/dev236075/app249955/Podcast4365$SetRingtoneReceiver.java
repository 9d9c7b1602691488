/*
 * Listens for the outcome broadcasts of the ringtone service that setRingtone in Podcast4365
 * starts. The activity registers it for RINGTONE_SET and ERROR in onStart and unregisters it in
 * onStop. onReceive only compares the action and never touches the stored activity.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService broadcasts.
 */
public class Podcast4365$SetRingtoneReceiver extends BroadcastReceiver {
    // Fields ====================================================================================
    final Podcast4365 activity;

    // Constructors ==============================================================================
    public Podcast4365$SetRingtoneReceiver(Podcast4365 podcast) {
        activity = podcast;
    }

    // Methods ===================================================================================
    /**
     * Checks the broadcast action; no further action is taken.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Get action
        String action = intent.getAction();

        if (!"com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action);
        }
    }
}
