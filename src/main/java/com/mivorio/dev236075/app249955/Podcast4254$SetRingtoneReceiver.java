/*
 * Receiver that the activity registers in onStart for the SetRingtoneService RINGTONE_SET and
 * ERROR broadcasts. onReceive reads the action and compares it with those names, and it changes no
 * activity state and shows nothing.
 */
package com.mivorio.dev236075.app249955;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4254$SetRingtoneReceiver
    extends BroadcastReceiver {
  final Podcast4254 activity;

  public Podcast4254$SetRingtoneReceiver(Podcast4254 activity) {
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
