/*
 * Supplies dashboard grid cells. Each position shows a title and subtitle from string-array
 * resources and a thumbnail from an ImageLoader. getView reuses recycled cells, whose child views
 * sit in a ViewHolder tag. It takes the thumbnail from the loader's cache, or on a miss queues a
 * request for the loader's background thread and shows a placeholder. setCellSize fixes the height
 * of later cells; recycle and refreshResources release or reload the loader's icons.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DashboardGalleryAdapter extends BaseAdapter {
  private TypedArray typedArray;
  protected int thumbnailId;
  protected int titleId;
  protected int subtitleId;
  private final Context context;
  private String[] titles;
  private String[] subtitles;
  protected final LayoutInflater inflater;
  protected int rowLayoutId;
  private int accentColor;
  private final boolean showSubtitles;
  private ImageLoader imageLoader = null;
  private Bitmap placeholderBitmap = null;
  private int cellSize = 0;

  /**
   * If resources are null or the color is missing, accentColor falls back to the fixed value
   * below. On success the early return skips that fallback.
   */
  public DashboardGalleryAdapter(Context context) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.rowLayoutId = R.layout.mivorio_dashboard_gallery_row;
    this.thumbnailId = R.id.dashboard_thumbnail;
    this.titleId = R.id.dashboard_title;
    this.subtitleId = R.id.dashboard_subtitle;
    this.showSubtitles = false;
    Resources resources = context.getResources();
    if (resources != null) {
      titles = resources.getStringArray(R.array.activity_000_titles);
      subtitles = resources.getStringArray(R.array.activity_000_subtitles);
      this.imageLoader = new ImageLoader(new LruDrawableCache(context), context);

      try
      {
        this.accentColor = resources.getColor(R.color.secondary_color);
        return;
      }
      catch (Resources.NotFoundException ex)
      {
      }
    }
    this.accentColor = 0xFF0084C1;
  }

  /**
   * Child views are looked up once here and stored in a ViewHolder tag, so getView does not search
   * the hierarchy again when a cell is reused.
   */
  public View createView(ViewGroup parent) {
    View result = this.inflater.inflate(rowLayoutId, parent, false);
    if (result != null) {
      // A cellSize of 0, the default, keeps the layout's own height.
      if (cellSize > 0) result.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
      ViewHolder holder = new ViewHolder();
      holder.titleView = ((TextView) result.findViewById(titleId));
      holder.subtitleView = ((TextView) result.findViewById(subtitleId));
      holder.thumbnailView = ((ImageView) result.findViewById(thumbnailId));
      result.setTag(holder);
    }
    return result;
  }

  /**
   * Cells made after this call are cellSize pixels high.
   */
  public final void setCellSize(int cellSize) {
    this.cellSize = cellSize;
  }

  public final void recycle() {
    if (this.typedArray != null) this.typedArray.recycle();
    if (imageLoader != null) imageLoader.recycleIcons();
  }

  public final void refreshResources(Context context) {
    if ((context == null) || (imageLoader == null)) return;
    Resources resources = context.getResources();
    if (resources != null) {
      imageLoader.reloadIcons(resources);
    }
  }

  public int getCount() {
    // This count also bounds the positions used to index subtitles, so the subtitle array must be
    // at least as long as the titles array.
    return this.titles.length;
  }

  /**
   * Ids are the positions, which hasStableIds reports as stable.
   */
  public long getItemId(int position) {
    return position;

  }

  public boolean hasStableIds() {
    return true;
  }

  public Object getItem(int position) {
    return null;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if (view == null) {
      view = createView(parent);
    }
    if (view == null) return view;

    ViewHolder viewHolder = (ViewHolder) view.getTag();
    if (viewHolder != null) {
      if (viewHolder.thumbnailView != null) {
        {
          DrawableTarget callback = new DrawableTarget(viewHolder.thumbnailView, position);
          // The tag records the position this image view is waiting for; a cache hit clears it
          // again below.
          viewHolder.thumbnailView.setTag(Integer.valueOf(position));
          final ImageLoader loader = this.imageLoader;
          Drawable result = null;
          if (loader.cache.containsDrawable(position)) {
            result = loader.cache.getDrawable(position);
          }
          if (result == null) {
            // queue the icon for the background loader and make sure its thread runs
            ImageRequest request = new ImageRequest(loader, (byte) 0);
            request.index = position;
            request.callback = callback;
            loader.pending.add(request);
            // A Java thread can be started only once. A NEW thread is started, and a TERMINATED
            // one is replaced by a new thread running the same loaderTask.
            if (loader.thread.getState() == Thread.State.NEW) {
              loader.thread.start();
            } else if (loader.thread.getState() == Thread.State.TERMINATED) {
              loader.thread = new Thread(loader.loaderTask);
              loader.thread.start();
            }
          }
          if (result != null) {
            viewHolder.thumbnailView.setImageDrawable(result);
            viewHolder.thumbnailView.setTag(null);
          } else {
            // The placeholder stands in for the thumbnail while its request is pending.
            viewHolder.thumbnailView.setImageBitmap(placeholderBitmap);
          }
        }
      }

      if (viewHolder.subtitleView != null) {
        String subtitle = subtitles[position];
        viewHolder.subtitleView.setText(subtitle);
        // showSubtitles is final and set false in the constructor, so the subtitle view is always
        // GONE, though its text is still set.
        if ((this.showSubtitles) && (!subtitle.equals("")))
          viewHolder.subtitleView.setVisibility(View.VISIBLE);
        else
          viewHolder.subtitleView.setVisibility(View.GONE);
      }
      if (viewHolder.titleView != null) {
        viewHolder.titleView.setText(titles[position]);
      }
    }
    return view;
  }

}
