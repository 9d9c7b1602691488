/*
 * Supplies the rows of a chooser list built from an ActivityHistoryModel: each activity row shows
 * a resolved activity's icon and label, and an optional last row serves as a footer. getCount,
 * getItemViewType, getItem and getView all work from the same fields, so the default-activity
 * offset, the maxActivityCount cap and the footer slot stay in step. The count and flag setters
 * call notifyDataSetChanged only when a value changes, while setDataModel always does. A model
 * must be set before counting or binding, because those methods read it without a null check.
 */
package com.mivorio.dev236075.app249955;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserAdapter extends BaseAdapter {
	/**
	 * Cap on activity rows, with the footer not counted; it starts at 4 and is lifted only while
	 * measureContentWidth runs.
	 */
	private int maxActivityCount;
	private ActivityHistoryModel dataModel;
	private boolean showFooter;
	private boolean showDefaultActivity;
	/**
	 * When this and showDefaultActivity are both set, the row at position 0 is drawn activated on
	 * Honeycomb and later.
	 */
	private boolean showingDefaultFlag;
	final ActivityChooserView chooserView;

	private ActivityChooserAdapter(final ActivityChooserView chooserView3) {
		this.maxActivityCount = 4;
		this.showDefaultActivity = true;
		this.chooserView = chooserView3;
	}


	/* synthetic */ ActivityChooserAdapter(final ActivityChooserView chooserView, final byte b) {
		this(chooserView);
	}

	/**
	 * Returns the widest row in pixels, or 0 when there are no rows. The cap is lifted to
	 * Integer.MAX_VALUE so getCount covers every activity, then restored before returning. One
	 * view is recycled across positions, and both specs use mode 0 (unspecified), so each row
	 * reports its natural width.
	 */
	public int measureContentWidth() {
		final int mMaxActivityCount = this.maxActivityCount;
		this.maxActivityCount = Integer.MAX_VALUE;
		final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
		final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
		final int count = this.getCount();
		final int n = 0;
		View view = null;
		int i = 0;
		int max = n;
		while (i < count) {
			view = this.getView(i, view, null);
			view.measure(widthMeasureSpec, heightMeasureSpec);
			max = Math.max(max, view.getMeasuredWidth());
			++i;
		}
		this.maxActivityCount = mMaxActivityCount;
		return max;
	}

	public void setMaxActivityCount(final int maxActivityCount) {
		if (this.maxActivityCount != maxActivityCount) {
			this.maxActivityCount = maxActivityCount;
			this.notifyDataSetChanged();
		}
	}

	public void setDataModel(final ActivityHistoryModel dataModel2) {
		// The previous model is read through the chooser view's adapter, and observers are added
		// or removed only while the view is shown; an IllegalStateException from unregistering is
		// swallowed so the swap still completes.
		final ActivityHistoryModel activityHistoryModel = this.chooserView.adapter.dataModel;
		if (activityHistoryModel != null && this.chooserView.isShown()) {
			try {
				activityHistoryModel.unregisterObserver(this.chooserView.modelDataSetObserver);
			} catch (IllegalStateException ex) {
			}
		}
		this.dataModel = dataModel2;
		if (dataModel2 != null && this.chooserView.isShown()) {
			dataModel2.registerObserver(this.chooserView.modelDataSetObserver);
		}
		this.notifyDataSetChanged();
	}

	public void setShowFooter(final boolean showFooter3) {
		if (this.showFooter != showFooter3) {
			this.showFooter = showFooter3;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * showingDefaultFlag affects only the activated state that getView draws for the first row.
	 */
	public void setShowDefaultActivity(final boolean showDefaultActivity2, final boolean showingDefaultFlag2) {
		if (this.showDefaultActivity != showDefaultActivity2 || this.showingDefaultFlag != showingDefaultFlag2) {
			this.showDefaultActivity = showDefaultActivity2;
			this.showingDefaultFlag = showingDefaultFlag2;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * This and getActivityCount delegate straight to the model, so they throw if no model is set.
	 */
	public ResolveInfo getDefaultActivity() {
		return this.dataModel.getDefaultActivity();
	}

	public int getActivityCount() {
		return this.dataModel.getActivityCount();
	}

	public int getMaxActivityCount() {
		return this.maxActivityCount;
	}

	public ActivityHistoryModel getDataModel() {
		return this.dataModel;
	}

	public boolean isShowDefaultActivity() {
		return this.showDefaultActivity;
	}

	/**
	 * The count is the number of activities, minus one when the default is hidden and exists,
	 * capped at maxActivityCount, plus one for the footer. Example: 6 activities, default hidden,
	 * cap 4, footer on gives min(5, 4) + 1 = 5.
	 */
	public int getCount() {
		int n = this.dataModel.getActivityCount();
		if (!this.showDefaultActivity && this.dataModel.getDefaultActivity() != null) {
			--n;
		}
		int min = Math.min(n, this.maxActivityCount);
		if (this.showFooter) {
			++min;
		}
		return min;
	}

	/**
	 * Position n reads model index n, or n + 1 when the default is hidden, so position 0 then
	 * returns activity 1; the footer position returns null.
	 */
	public Object getItem(int n) {
		Object o = null;
		final int itemViewType = this.getItemViewType(n);
		switch (itemViewType) {
			case 1: {
				o = null;
				return o;
			}
			case 0: {
				// Skip the default activity when it is not listed
				if (!this.showDefaultActivity && this.dataModel.getDefaultActivity() != null) {
					++n;
				}
				o = this.dataModel.getActivity(n);
				break;
			}
			default: {
				throw new IllegalArgumentException();
			}
		}
		return o;
	}

	public long getItemId(final int n) {
		return n;
	}

	/**
	 * Only the last position can be the footer (type 1); every other position is type 0.
	 */
	public int getItemViewType(final int n) {
		int n2;
		if (this.showFooter && n == this.getCount() - 1) {
			n2 = 1;
		} else {
			n2 = 0;
		}
		return n2;
	}

	/**
	 * Footer views carry id 1, so a recycled footer is returned as it is. Activity rows are
	 * rebound on every call from the ResolveInfo that getItem returns.
	 */
	public View getView(final int n, View inflate, final ViewGroup viewGroup) {
		final int itemViewType = this.getItemViewType(n);
		switch (itemViewType) {
			default: {
				throw new IllegalArgumentException();
			}
			case 1: {
				if (inflate == null || inflate.getId() != 1) {
					inflate = LayoutInflater.from(this.chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, viewGroup, false);
					inflate.setId(1);
					((TextView) inflate.findViewById(R.id.abs__title)).setText(this.chooserView.context.getString(R.string.activity_chooser_view_see_all));
					break;
				}
				break;
			}
			case 0: {
				if (inflate == null || inflate.getId() != R.id.abs__list_item) {
					inflate = LayoutInflater.from(this.chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, viewGroup, false);
				}
				final PackageManager packageManager = this.chooserView.context.getPackageManager();
				final ImageView iconView = (ImageView) inflate.findViewById(R.id.abs__icon);
				final ResolveInfo item = (ResolveInfo) this.getItem(n);
				iconView.setImageDrawable(item.loadIcon(packageManager));
				((TextView) inflate.findViewById(R.id.abs__title)).setText(item.loadLabel(packageManager));
				// setActivated exists only from Honeycomb on, hence the version guard.
				if (ActivityChooserView.IS_HONEYCOMB) {
					if (this.showDefaultActivity && n == 0 && this.showingDefaultFlag) {
						inflate.setActivated(true);
					} else {
						inflate.setActivated(false);
					}
				}
				break;
			}
		}
		return inflate;
	}

	public int getViewTypeCount() {
		return 3;
	}
}
