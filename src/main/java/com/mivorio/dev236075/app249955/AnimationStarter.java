/*
 * Runnable that starts a stored animation on a view held only by a weak reference, so a posted
 * task does not keep the view alive. It does nothing if the view has been collected, the animation
 * is null, or the view's visibility value is 8.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter
  implements Runnable
{
  private final Animation animation;
  private final WeakReference viewRef;

  public AnimationStarter(View paramView, Animation paramAnimation)
  {
    this.viewRef = new WeakReference(paramView);
    this.animation = paramAnimation;
  }

  public final void run()
  {
    View localView = (View)this.viewRef.get();
    Animation localAnimation = this.animation;
    if ((localView != null) && (localAnimation != null) && (localView.getVisibility() != 8))
      localView.startAnimation(localAnimation);
  }
}
