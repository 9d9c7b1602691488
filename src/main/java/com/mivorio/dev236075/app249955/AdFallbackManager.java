/*
 * Keeps a set of optional static ad hooks, passes activity lifecycle events to them, and picks a
 * fallback panel when a view is handled. notifyStart, notifyResume and notifyPause each call one
 * method on every non-null hook, in the fixed order the fields are declared. The fallback cursor
 * is static, so every instance shares it: handle sets it back to 0, and handleView moves it
 * forward before searching. A panel chosen in handleView is linked to this handler, marked shown,
 * and inflated into the view found by its layout id.
 */
package com.mivorio.dev236075.app249955;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements ActivityViewHandler
{
  /**
   * Each hook stays null until something assigns it, and the notify methods skip null hooks. In
   * this class, only the hook chosen in handleView is created, on first selection.
   */
  private static AppFloodAd hookAppFlood;
  private static FacebookAd hookFacebook;
  private static MopubAd hookMopub;
  private static InMobiAd hookInMobi;
  private static SecondaryFallbackAd hookSecondary;
  private static LeadBoltAd hookLeadBolt;
  private static AppodealAd hookDefault;
  private static AdwoAd hookAdwo;
  private static MidasAd hookMidas;
  private static NullAd hookNull;
  private static NativeXAd hookNativeX;
  private static AirPlayAd hookAirPlay;
  private static SmaatoAd hookSmaato;
  private static InneractiveAd hookInneractive;

  /**
   * Shared cursor for the fallback search. handle sets it to 0, and each handleView call with a
   * non-null view adds exactly 1 before searching from the new value.
   */
  private static int fallbackIndex;

  /**
   * While this is false, the guard in handleView skips every index, so no fallback panel is chosen
   * and nothing is inflated.
   */
  private static final boolean enabled = false;

  private static final boolean debugEnabled = false;

  private static int networkSlotB = -1;
  private static int networkSlotC = -1;
  private static int networkSlotD = -1;
  private static int networkSlotF = -1;
  private static int networkSlotG = -1;
  private static int networkSlotH = 0;
  private static int networkSlotI = -1;
  private static int networkSlotJ = -1;
  private static int networkSlotK = -1;
  private static int networkSlotL = -1;
  private static int networkSlotM = -1;
  private static int networkSlotN = -1;
  private static int networkSlotO = -1;
  private static int networkSlotP = -1;
  private static int networkSlotQ = -1;
  private static int networkSlotR = -1;
  private static int networkSlotS = -1;
  private static int networkSlotT = -1;
  private static int networkSlotU = -1;
  private static int networkSlotV = -1;
  private static int networkSlotW = -1;
  private static int networkSlotX = -1;
  private static int networkSlotY = -1;
  private static int networkSlotZ = -1;
  private static int networkSlotBigA = -1;
  private static int networkSlotBigB = -1;
  private static int networkSlotBigC = -1;
  private static int networkSlotBigD = -1;

  private static boolean networkReady;

  /**
   * Upper bound of the fallback search; handleView stops with no panel once the index goes past
   * it.
   */
  private static final int maxFallbacks;

  static
  {
    networkReady = false;

    // Math.max of 0 or 1 with 9 gives 9 either way, so the bound is 9 whatever enabled is set to.
    maxFallbacks = Math.max(enabled ? 1 : 0, 9);
  }

  /**
   * Calls onStart on each non-null hook in declaration order. The calls are not guarded, so an
   * exception from one hook stops the hooks after it from being notified.
   */
  static void notifyStart(Activity paramActivity)
  {
    if (hookAppFlood != null)
      hookAppFlood.onStart(paramActivity);
    if (hookFacebook != null)
      hookFacebook.onStart(paramActivity);
    if (hookMopub != null)
      hookMopub.onStart(paramActivity);
    if (hookInMobi != null)
      hookInMobi.onStart(paramActivity);
    if (hookSecondary != null)
      hookSecondary.onStart(paramActivity);
    if (hookLeadBolt != null)
      hookLeadBolt.onStart(paramActivity);
    if (hookDefault != null)
      hookDefault.onStart(paramActivity);
    if (hookAdwo != null)
      hookAdwo.onStart(paramActivity);
    if (hookMidas != null)
      hookMidas.onStart(paramActivity);
    if (hookNull != null)
      hookNull.onStart(paramActivity);
    if (hookNativeX != null)
      hookNativeX.onStart(paramActivity);
    if (hookAirPlay != null)
      hookAirPlay.onStart(paramActivity);
    if (hookSmaato != null)
      hookSmaato.onStart(paramActivity);
    if (hookInneractive != null)
      hookInneractive.onStart(paramActivity);
  }

  static void checkPauseHooks()
  {
    if (hookAppFlood != null)
    {
      AppFloodAd localAppFlood = hookAppFlood;
    }
    if (hookFacebook != null)
    {
      FacebookAd localFacebook = hookFacebook;
    }
    if (hookMopub != null)
    {
      MopubAd localMopub = hookMopub;
    }
    if (hookInMobi != null)
    {
      InMobiAd localInMobi = hookInMobi;
    }
    if (hookSecondary != null)
    {
      SecondaryFallbackAd localSecondary = hookSecondary;
    }
    if (hookLeadBolt != null)
    {
      LeadBoltAd localLeadBolt = hookLeadBolt;
    }
    if (hookDefault != null)
    {
      AppodealAd localDefault = hookDefault;
    }
    if (hookAdwo != null)
    {
      AdwoAd localAdwo = hookAdwo;
    }
    if (hookMidas != null)
    {
      MidasAd localMidas = hookMidas;
    }
    if (hookNull != null)
    {
      NullAd localNull = hookNull;
    }
    if (hookNativeX != null)
    {
      NativeXAd localNativeX = hookNativeX;
    }
    if (hookAirPlay != null)
    {
      AirPlayAd localAirPlay = hookAirPlay;
    }
    if (hookSmaato != null)
    {
      SmaatoAd localSmaato = hookSmaato;
    }
    if (hookInneractive != null)
    {
      InneractiveAd localInneractive = hookInneractive;
    }
  }

  /**
   * Same null-checked, fixed-order pass as notifyStart, but calling onResume on each hook.
   */
  static void notifyResume(Activity paramActivity)
  {
    if (hookAppFlood != null)
      hookAppFlood.onResume(paramActivity);
    if (hookFacebook != null)
      hookFacebook.onResume(paramActivity);
    if (hookMopub != null)
      hookMopub.onResume(paramActivity);
    if (hookInMobi != null)
      hookInMobi.onResume(paramActivity);
    if (hookSecondary != null)
      hookSecondary.onResume(paramActivity);
    if (hookLeadBolt != null)
      hookLeadBolt.onResume(paramActivity);
    if (hookDefault != null)
      hookDefault.onResume(paramActivity);
    if (hookAdwo != null)
      hookAdwo.onResume(paramActivity);
    if (hookMidas != null)
      hookMidas.onResume(paramActivity);
    if (hookNull != null)
      hookNull.onResume(paramActivity);
    if (hookNativeX != null)
      hookNativeX.onResume(paramActivity);
    if (hookAirPlay != null)
      hookAirPlay.onResume(paramActivity);
    if (hookSmaato != null)
      hookSmaato.onResume(paramActivity);
    if (hookInneractive != null)
      hookInneractive.onResume(paramActivity);
  }

  static void checkResumeHooks()
  {
    if (hookAppFlood != null)
    {
      AppFloodAd localAppFlood = hookAppFlood;
    }
    if (hookFacebook != null)
    {
      FacebookAd localFacebook = hookFacebook;
    }
    if (hookMopub != null)
    {
      MopubAd localMopub = hookMopub;
    }
    if (hookInMobi != null)
    {
      InMobiAd localInMobi = hookInMobi;
    }
    if (hookSecondary != null)
    {
      SecondaryFallbackAd localSecondary = hookSecondary;
    }
    if (hookLeadBolt != null)
    {
      LeadBoltAd localLeadBolt = hookLeadBolt;
    }
    if (hookDefault != null)
    {
      AppodealAd localDefault = hookDefault;
    }
    if (hookAdwo != null)
    {
      AdwoAd localAdwo = hookAdwo;
    }
    if (hookMidas != null)
    {
      MidasAd localMidas = hookMidas;
    }
    if (hookNull != null)
    {
      NullAd localNull = hookNull;
    }
    if (hookNativeX != null)
    {
      NativeXAd localNativeX = hookNativeX;
    }
    if (hookAirPlay != null)
    {
      AirPlayAd localAirPlay = hookAirPlay;
    }
    if (hookSmaato != null)
    {
      SmaatoAd localSmaato = hookSmaato;
    }
    if (hookInneractive != null)
    {
      InneractiveAd localInneractive = hookInneractive;
    }
  }

  /**
   * Same null-checked, fixed-order pass, calling onPause on each non-null hook with the same
   * activity.
   */
  static void notifyPause(Activity paramActivity)
  {
    if (hookAppFlood != null)
      hookAppFlood.onPause(paramActivity);
    if (hookFacebook != null)
      hookFacebook.onPause(paramActivity);
    if (hookMopub != null)
      hookMopub.onPause(paramActivity);
    if (hookInMobi != null)
      hookInMobi.onPause(paramActivity);
    if (hookSecondary != null)
      hookSecondary.onPause(paramActivity);
    if (hookLeadBolt != null)
      hookLeadBolt.onPause(paramActivity);
    if (hookDefault != null)
      hookDefault.onPause(paramActivity);
    if (hookAdwo != null)
      hookAdwo.onPause(paramActivity);
    if (hookMidas != null)
      hookMidas.onPause(paramActivity);
    if (hookNull != null)
      hookNull.onPause(paramActivity);
    if (hookNativeX != null)
      hookNativeX.onPause(paramActivity);
    if (hookAirPlay != null)
      hookAirPlay.onPause(paramActivity);
    if (hookSmaato != null)
      hookSmaato.onPause(paramActivity);
    if (hookInneractive != null)
      hookInneractive.onPause(paramActivity);
  }

  static void reset()
  {
  }

  @Override
  public final void handle()
  {
    String msg = "resetting mCurrentFallbackIndex from " + fallbackIndex + " to 0";
    // After this reset, the next handleView call raises the cursor to 1 and starts its search at
    // index 1.
    fallbackIndex = 0;
  }

  @Override
  public final void handleView(Activity paramActivity, View paramView)
  {
    // A null view returns at once and leaves the cursor unchanged.
    if (paramView != null)
    {
      String str = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + fallbackIndex;
      String str2 = "getNextFallbackNetwork starting from: " + (fallbackIndex + 1);
      // The search starts one past the stored cursor, and the cursor itself goes up by exactly one
      // even if the loop walks further. For example, from a cursor of 0 both m and the cursor
      // become 1.
      int m = fallbackIndex + 1;
      fallbackIndex = m;
      SlideInPanel fallbackAd;
      while (true)
      {
        // Once m passes maxFallbacks (9), the search ends with no panel. For example, starting at
        // m = 1, the loop skips 1 through 9 and stops at 10.
        if (m > maxFallbacks)
        {
          fallbackAd = null;
          break;
        }
        // only the LeadBolt slot can be chosen, and only while enabled
        if (!enabled || m != -1)
        {
          // Skipped indexes only advance m; the stored cursor is not moved again.
          m++;
          continue;
        }
        // The hook is created on its first selection and reused after that, so the same panel also
        // gets the lifecycle calls.
        if (hookLeadBolt == null)
          hookLeadBolt = new LeadBoltAd();
        fallbackAd = hookLeadBolt;
        String str3 = "chose LeadBolt, index: " + m;
        break;
      }
      if (fallbackAd != null)
      {
        // The handler link and the shown flag are set before inflation is tried, so they stay set
        // even if no matching view is found.
        fallbackAd.overlayHelper = this;
        fallbackAd.shown = true;
      }
      if (fallbackAd != null)
      {
        // Looks up the panel's layout id inside paramView. If no view matches, the panel's
        // onInflated is never called.
        View adView = ViewHelper.findView(paramView, fallbackAd.getLayoutId());
        if (adView != null)
        {
          fallbackAd.onInflated(paramActivity, adView);
          return;
        }
      }
      return;
    }
  }
}
