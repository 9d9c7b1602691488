/*
 * Receiver for the ringtone service's RINGTONE_SET and ERROR broadcasts, holding the activity
 * given to its constructor; the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4257$SetRingtoneReceiver 
    extends BroadcastReceiver 
{
    final Podcast4257 activity;
    
    public Podcast4257$SetRingtoneReceiver(final Podcast4257 newActivity) 
    {
        super();
        
        activity = newActivity;
    }

    @Override
    public void onReceive(final Context context, 
            final Intent intent) 
    {
        final String action = intent.getAction();
        
        if ("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action)) {
        }
    } // onReceive
        
} // class SetRingtoneReceiver
