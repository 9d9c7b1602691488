/*
 * Keeps an activity and an intent until run, so the start can be handed on and happen later than
 * it was set up.
 */
package com.mivorio.dev236075.app249955;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts one prepared Intent from the given activity when run.
 */
final class IntentLauncher
  implements Runnable
{
  private final Activity activity;
  private final Intent intent;

  IntentLauncher(Activity paramActivity, Intent paramIntent)
  {
    this.activity = paramActivity;
    this.intent = paramIntent;
  }

  public final void run()
  {
    this.activity.startActivity(this.intent);
  }
}
