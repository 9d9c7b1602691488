/*
 * Cache of drawables keyed by an integer index, the index LoaderRunnable uses into its icon array.
 */
package com.mivorio.dev236075.app249955;

import android.graphics.drawable.Drawable;

public abstract interface DrawableCache
{
  public abstract Drawable getDrawable(int paramInt);

  public abstract void putDrawable(int paramInt, Drawable paramDrawable);

  public abstract boolean containsDrawable(int paramInt);
}
