/*
 * Holds the state shared with its LoaderRunnable: the drawable cache, a list of pending
 * ImageRequests, a Handler for results, and weak references to the context and to a TypedArray
 * made from R.array.activity_000_icons. The thread is built around loaderTask in the constructor.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ImageLoader
{
  final DrawableCache cache;
  WeakReference contextRef = null;
  private int iconArrayId = 0;
  WeakReference iconsRef = null;
  final ArrayList pending;
  Thread thread;

  /**
   * A Handler made with no arguments is tied to the looper of the thread that constructs this
   * loader, so posted deliveries run on that thread.
   */
  final Handler handler = new Handler();
  final LoaderRunnable loaderTask = new LoaderRunnable(this, (byte)0);

  ImageLoader(DrawableCache paramDrawableCache, Context paramContext)
  {
    this.cache = paramDrawableCache;
    this.pending = new ArrayList();
    this.iconArrayId = R.array.activity_000_icons;
    this.contextRef = new WeakReference(paramContext);

    this.thread = new Thread(this.loaderTask);
    Resources localResources = paramContext.getResources();
    if (localResources != null)
      this.iconsRef = new WeakReference(localResources.obtainTypedArray(R.array.activity_000_icons));
  }

  /**
   * Recycles the icon array if it is still reachable. The weak reference itself is left in place.
   */
  public final void recycleIcons()
  {
    if (this.iconsRef != null)
    {
      TypedArray localTypedArray = (TypedArray)this.iconsRef.get();
      if (localTypedArray != null)
        localTypedArray.recycle();
    }
  }

  /**
   * Recycles the current array before getting a new one for the same array id. With null
   * resources, no new array is made.
   */
  public final void reloadIcons(Resources paramResources)
  {
    recycleIcons();
    if (paramResources != null)
      this.iconsRef = new WeakReference(paramResources.obtainTypedArray(this.iconArrayId));
  }
}
