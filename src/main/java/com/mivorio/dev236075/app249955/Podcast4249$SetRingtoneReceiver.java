/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts while the podcast list
 * screen is started; it is registered in onStart, unregistered in onStop, and neither action
 * changes the screen.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4249$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast4249 activity;
    public Podcast4249$SetRingtoneReceiver(Podcast4249 activity) {
          this.activity = activity;
        }
    @Override
    public void onReceive(Context context, Intent intent) {
          final String action = intent.getAction();
          if ("com.mivorio.dev236075.app249955.SetRingtoneService.RINGTONE_SET".equals(action)) {

          } else if ("com.mivorio.dev236075.app249955.SetRingtoneService.ERROR".equals(action)) {

          }
        }
}
