/*
 * Runnable posted to the loader's handler. On the handler's thread it reads the request's drawable
 * back out of the owner's cache. Nothing is delivered if the request has no callback or the cache
 * has no drawable for it by then.
 */
package com.mivorio.dev236075.app249955;

import android.graphics.drawable.Drawable;

final class CachedDelivery
  implements Runnable
{
  final ImageRequest request;
  final LoaderRunnable loader;

  CachedDelivery(LoaderRunnable paramLoaderRunnable, ImageRequest paramImageRequest)
  {
    this.loader = paramLoaderRunnable;
    this.request = paramImageRequest;
  }

  public final void run()
  {
    if (this.request.callback != null)
    {
      Drawable localDrawable = this.loader.owner.cache.getDrawable(this.request.index);
      if (localDrawable != null)
        this.request.callback.setDrawable(localDrawable);
    }
  }
}
