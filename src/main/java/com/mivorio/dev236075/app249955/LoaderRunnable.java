/*
 * Takes the owner's pending requests one at a time from the front of the list while holding a lock
 * on this runnable. Each icon is loaded from the owner's TypedArray, stored in the owner's cache,
 * and delivered by posting a Runnable to the owner's handler.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class LoaderRunnable
  implements Runnable
{
  final ImageLoader owner;

  private LoaderRunnable(ImageLoader paramImageLoader)
  {
    this.owner = paramImageLoader;
  }

  LoaderRunnable(ImageLoader paramImageLoader, byte paramByte)
  {
    this(paramImageLoader);
  }

  public final void run()
  {
    synchronized (this)
    {
      while (this.owner.pending.size() > 0)
      {
        ImageRequest localImageRequest = (ImageRequest)this.owner.pending.remove(0);
        if (localImageRequest == null)
          continue;
        // An index already in the cache with a non-null drawable skips the array load.
        // CachedDelivery reads the cache again on the handler thread.
        if ((this.owner.cache.containsDrawable(localImageRequest.index)) && (this.owner.cache.getDrawable(localImageRequest.index) != null))
        {
          this.owner.handler.post(new CachedDelivery(this, localImageRequest));
          continue;
        }
        Context localContext = null;
        if (this.owner.contextRef != null)
          localContext = (Context)this.owner.contextRef.get();
        TypedArray localTypedArray = null;
        if (this.owner.iconsRef != null)
          localTypedArray = (TypedArray)this.owner.iconsRef.get();
        // If the weak array has been collected but the context can still be reached, reloadIcons
        // gets a fresh array before the request is given up on.
        if ((localTypedArray == null) && (localContext != null))
        {
          this.owner.reloadIcons(localContext.getResources());
          localTypedArray = null;
          if (this.owner.iconsRef != null)
            localTypedArray = (TypedArray)this.owner.iconsRef.get();
        }
        // The request is dropped without notice if the context or the array is gone, or if the
        // index is negative, at least 16777215, or not below the array length. For example, index
        // 20 on a 16-entry array is skipped.
        if ((localContext == null) || (localTypedArray == null) || (localImageRequest == null) || (localImageRequest.index < 0) || (localImageRequest.index >= 16777215) || (localImageRequest.index >= localTypedArray.length()))
          continue;
        try
        {
          Drawable localDrawable = localTypedArray.getDrawable(localImageRequest.index);
          if (localDrawable != null)
          {
            // The drawable is cached before delivery is posted, so a later request for the same
            // index takes the cached path.
            this.owner.cache.putDrawable(localImageRequest.index, localDrawable);
            this.owner.handler.post(new DrawableDelivery(this, localImageRequest, localDrawable));
          }
        }
        catch (Resources.NotFoundException localNotFoundException)
        {
        }
      }
    }
  }
}
