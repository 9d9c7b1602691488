/*
 * Base class for panels that subclasses define through a layout, a view stub and hooks. show
 * inflates the layout into the activity's stub on supported devices and keeps it only if
 * onInflated accepts it. showAnimated instead adds the inflated view to a given layout and, for UP
 * or DOWN while online, starts a slide animation 20 seconds later.
 */
package com.mivorio.dev236075.app249955;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class SlideInPanel {
 boolean shown = false;
 private boolean dismissed = false;
 ActivityViewHandler overlayHelper;

 protected abstract int getViewStubId();
 protected abstract int getLayoutId();
 protected abstract boolean onInflated(Activity activity, View view);
 protected abstract boolean isEnabled();
 protected void onHidden(Activity activity) {};
 protected void onShown(Activity activity) {};
 protected void onDestroyed(Activity activity) {};
 protected void onStart(Activity activity) {};
 protected void onResume(Activity activity) {};
 protected void onPause(Activity activity) {};

  public boolean show(Activity activity) {
   boolean inflated = false;

   // A disabled panel, a null activity or a missing stub returns false before anything is
   // inflated.
   if (!isEnabled()) return false;
   if (activity == null) return inflated;

   ViewStub viewStub = (ViewStub) activity.findViewById(getViewStubId());
   if ((activity == null) || (viewStub == null)) return false;

   if (DeviceUtils.isSupported(activity)) {
     // 50 dp in pixels, rounded: at density 1.5 this is 75.5, truncated to 75.
     int minHeight = (int) ((activity != null ? activity.getResources().getDisplayMetrics().density : 1.0f) * 50.0f + 0.5f);

    viewStub.setLayoutResource(getLayoutId());
    viewStub.setInflatedId(-1);
    View inflatedView = viewStub.inflate();
    if (inflatedView != null) {
      if (minHeight > 0) inflatedView.setMinimumHeight(minHeight);
      inflated = onInflated(activity, inflatedView);
    }
  }

   // When inflation is refused or skipped, the stub is hidden so it takes no space.
   if (!inflated) viewStub.setVisibility(View.GONE);

   return inflated;
  }

  public boolean showAnimated(Activity activity, ViewGroup layout, SortDirection direction) {
    View customView = null;
    if ((activity == null) || (layout == null)) return false;

    LayoutInflater inflater = activity.getLayoutInflater();
    int layoutId = getLayoutId();

    if ((isEnabled()) && (inflater != null)) {
      customView = inflater.inflate(layoutId, null);
      // Unlike show, the result of onInflated is ignored; the view is added whenever it inflates.
      if (customView != null) onInflated(activity, customView);
    }

    if (customView != null) {
      layout.addView(customView);
      // Over 500 ms with acceleration, the view moves along y from 0 to 1.0 for DOWN or to -1.0
      // for UP. When offline, no animation is scheduled.
      switch (direction) {

      default:
        break;
      case DOWN:
        if (!NetworkUtil.isOffline(activity)) {
          Handler handler = new android.os.Handler();
          TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, 1, 0.0F, 1, 1.0F);
          animation.setDuration(500L);
          animation.setInterpolator(new AccelerateInterpolator(1.0F));
          animation.setAnimationListener(new HideOnAnimationEnd(customView));
          handler.postDelayed(new AnimationStarter(customView, animation), 20000L);
          // DOWN returns here, and UP reaches the same true result below, so any added view yields
          // true.
          return true;
        }
        break;
      case UP:
        if (!NetworkUtil.isOffline(activity)) {
          Handler handler = new android.os.Handler();
          TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, 1, 0.0F, 1, -1.0F);
          animation.setDuration(500L);
          animation.setInterpolator(new AccelerateInterpolator(1.0F));
          animation.setAnimationListener(new HideOnAnimationEnd(customView));
          handler.postDelayed(new AnimationStarter(customView, animation), 20000L);
        }
        break;
      }

      return true;
    }
    return false;
  }
}
