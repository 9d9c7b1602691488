/*
 * Panel that does nothing: it reports itself disabled, returns false for showing and inflating,
 * and gives 0 for both its layout id and view stub id.
 */
package com.mivorio.dev236075.app249955;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class NullAd extends SlideInPanel
{
  @Override
  protected final boolean isEnabled()
  {
    return false;
  }

  @Override
  public final boolean show(Activity activity)
  {
    return false;
  }

  @Override
  protected final boolean onInflated(Activity activity, View paramView)
  {
    return false;
  }

  @Override
  public final boolean showAnimated(Activity activity, ViewGroup paramViewGroup, SortDirection sortDirection)
  {
    return false;
  }

  @Override
  protected final int getLayoutId()
  {
    return 0;
  }

  @Override
  protected final int getViewStubId()
  {
    return 0;
  }
}
