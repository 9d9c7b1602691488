/*
 * Broadcast receiver tied to a Podcast4253 activity, which registers it in onStart for the
 * ringtone service's RINGTONE_SET and ERROR actions and unregisters it in onStop; onReceive
 * compares the incoming action against those two.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts of the ringtone service.
 */
public class Podcast4253$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast4253 activity;
    
    public Podcast4253$SetRingtoneReceiver(Podcast4253 activity) {
        this.activity = activity;
    }
    
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Process the Intents that we registered for.
        if ("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action)) {
        }
      }
    }
