/*
 * Runnable posted to the loader's handler that hands a newly loaded drawable to the request's
 * callback, or does nothing if there is none. The loader stores the drawable in the cache before
 * posting this.
 */
package com.mivorio.dev236075.app249955;

import android.graphics.drawable.Drawable;

final class DrawableDelivery
  implements Runnable
{
  final Drawable drawable;
  final LoaderRunnable loader;
  final ImageRequest request;

  DrawableDelivery(LoaderRunnable paramLoaderRunnable, ImageRequest paramImageRequest, Drawable paramDrawable)
  {
    this.loader = paramLoaderRunnable;
    this.request = paramImageRequest;
    this.drawable = paramDrawable;
  }

  public final void run()
  {
    if (this.request.callback != null)
      this.request.callback.setDrawable(this.drawable);
  }
}
