/*
 * One icon load: an index into the icon array and the callback that should receive the drawable,
 * tied to its ImageLoader.
 */
package com.mivorio.dev236075.app249955;

final class ImageRequest
{
  public int index;
  public DrawableCallback callback;
  final ImageLoader owner;

  private ImageRequest(ImageLoader paramImageLoader)
  {
    this.owner = paramImageLoader;
  }

  ImageRequest(ImageLoader paramImageLoader, byte paramByte)
  {
    this(paramImageLoader);
  }
}
