/*
 * Sets a drawable on an ImageView only while the view's tag is still the Integer tagId given at
 * construction. A view re-tagged for another image therefore ignores a late result. The view is
 * held through a soft reference, so delivery to a collected view does nothing. The tag is cleared
 * on use, so a second delivery for the same id is ignored.
 */
package com.mivorio.dev236075.app249955;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class DrawableTarget
  implements DrawableCallback
{
  private final int tagId;
  private final SoftReference viewRef;

  public DrawableTarget(ImageView paramImageView, int paramInt)
  {
    this.viewRef = new SoftReference(paramImageView);
    this.tagId = paramInt;
  }

  public final void setDrawable(Drawable paramDrawable)
  {
    ImageView localImageView = (ImageView)this.viewRef.get();
    if (localImageView != null)
    {
      Object localObject = localImageView.getTag();
      if ((localObject != null) && ((localObject instanceof Integer)) && (((Integer)localObject).intValue() == this.tagId))
      {
        localImageView.setTag(null);
        localImageView.setImageDrawable(paramDrawable);
      }
    }
  }
}
