/*
 * Holds a grid cell's title, subtitle and thumbnail views for reuse.
 */
package com.mivorio.dev236075.app249955;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
  TextView titleView = null;
  TextView subtitleView = null;
  ImageView thumbnailView = null;
  int position = 0;
}
