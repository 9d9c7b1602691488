/*
 * Receives a drawable once loading for its request is finished.
 */
package com.mivorio.dev236075.app249955;

import android.graphics.drawable.Drawable;

public abstract interface DrawableCallback
{
  public abstract void setDrawable(Drawable paramDrawable);
}
