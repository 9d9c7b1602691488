/*
 * Ignores the activity and runs the Runnable immediately, on the caller's thread.
 */
package com.mivorio.dev236075.app249955;

import android.app.Activity;

/**
 * Stand-in for the ad step run before a screen opens (an interstitial shown first). It shows no
 * ad and sends nothing: prepare() has nothing to load, and launch() runs the launch at once.
 */
final class AdLaunchHelper
{
  static void prepare()
  {
  }

  static void launch(Activity paramActivity, Runnable paramRunnable)
  {
    paramRunnable.run();
  }
}
