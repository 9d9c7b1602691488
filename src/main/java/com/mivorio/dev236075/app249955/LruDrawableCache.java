/*
 * Adapts Picasso's LruCache of bitmaps to DrawableCache, keyed by the decimal string of the index.
 * Drawables are stored as bitmaps and wrapped in a new BitmapDrawable on each read, using
 * resources from a weakly held context.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache
  implements DrawableCache
{
  private final LruCache cache;
  private WeakReference contextRef = null;

  public LruDrawableCache(Context paramContext)
  {
    this.cache = new LruCache(paramContext);
    this.contextRef = new WeakReference(paramContext);
  }

  public final boolean containsDrawable(int paramInt)
  {
    // Index 5 looks up key "5". Only the bitmap's presence is checked, not whether the context is
    // still reachable.
    return this.cache.get(Integer.toString(paramInt)) != null;
  }

  public final Drawable getDrawable(int paramInt)
  {
    Bitmap localBitmap = this.cache.get(Integer.toString(paramInt));
    Resources localResources = null;
    Context localContext;
    if (this.contextRef != null)
    {
      localContext = (Context)this.contextRef.get();
      localResources = null;
      if (localContext != null)
        localResources = localContext.getResources();
    }
    // If the context has been collected, this returns null even when the bitmap is cached, so
    // containsDrawable can be true while this returns null.
    if ((localBitmap != null) && (localResources != null))
      return new BitmapDrawable(localResources, localBitmap);
    return null;
  }

  public final void putDrawable(int paramInt, Drawable paramDrawable)
  {
    Bitmap localBitmap;
    if (paramDrawable instanceof BitmapDrawable)
    {
      localBitmap = ((BitmapDrawable)paramDrawable).getBitmap();
    }
    else
    {
      // render non-bitmap drawables into a bitmap of at least 1x1
      localBitmap = Bitmap.createBitmap(paramDrawable.getIntrinsicWidth() <= 0 ? 1 : paramDrawable.getIntrinsicWidth(), paramDrawable.getIntrinsicHeight() <= 0 ? 1 : paramDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
      // The drawable is drawn over the whole canvas. For example, intrinsic size -1 by 40 becomes
      // a 1 by 40 bitmap.
      Canvas localCanvas = new Canvas(localBitmap);
      paramDrawable.setBounds(0, 0, localCanvas.getWidth(), localCanvas.getHeight());
      paramDrawable.draw(localCanvas);
    }
    // A BitmapDrawable that holds no bitmap is not stored.
    if (localBitmap != null)
      this.cache.set(Integer.toString(paramInt), localBitmap);
  }
}
