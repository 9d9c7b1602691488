/*
 * Builds the share action's view from an inflated layout with two buttons, the default-activity
 * button and the expand button, whose clicks all go to one ChooserEventListener. The adapter reads
 * the ActivityHistoryModel passed to setActivityChooserModel, and updateAppearance decides from it
 * which buttons show. The popup list is created on first use by getListPopupWindow and anchored to
 * this view. While it is open, a global layout listener is registered; dismissPopup and detaching
 * remove it, and each layout pass reapplies the popup's row limit. showPopup needs a data model
 * and an attached window.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.ActionProvider;

/**
 * Action view of the share provider: a button that launches the default activity and a button
 * that opens a popup list of every activity taking the data model's intent.
 */
class ActivityChooserView extends ViewGroup {
	static final boolean IS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	final Context context;
	final ActivityChooserAdapter adapter;
	final DataSetObserver modelDataSetObserver;
	final FrameLayout defaultActivityButton;
	final FrameLayout expandActivityOverflowButton;
	ActionProvider provider;
	PopupWindow.OnDismissListener onDismissListener;
	/**
	 * When set, the next fresh opening of the popup lists the default activity too, even with the
	 * default button visible; showPopup clears it.
	 */
	boolean isSelectingDefaultActivity;
	/**
	 * Row limit showPopup asks for, 4 from the constructor: with the default button shown and 6
	 * activities, 6 > 4 + 1, so the list gets 3 activities plus the footer.
	 */
	int initialActivityCount;
	private final ChooserEventListener callbacks;
	private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	private final View content;
	private final Drawable contentBackground;
	private final ImageView defaultActivityButtonImage;
	private final ImageView expandActivityOverflowButtonImage;
	private final int listPopupMaxWidth;
	private ListPopupWindow listPopupWindow;
	private boolean isAttachedToWindow;

	ActivityChooserView(Context ctx) {
		super(ctx);
		this.context = ctx;
		this.initialActivityCount = 4;
		this.modelDataSetObserver = new ActivityChooserObserver(this);
		this.onGlobalLayoutListener = new ChooserLayoutListener(this);
		// One listener object takes clicks and long clicks from the buttons and, once the popup
		// exists, its item clicks and its dismissal.
		this.callbacks = new ChooserEventListener(this, (byte)0);

		LayoutInflater.from(ctx).inflate(R.layout.abs__activity_chooser_view, this, true);
		this.content = findViewById(R.id.abs__activity_chooser_view_content);
		// The layout's background is kept so updateAppearance can drop it while the default button
		// is hidden and restore this same drawable later.
		this.contentBackground = this.content.getBackground();

		this.defaultActivityButton = (FrameLayout) findViewById(R.id.abs__default_activity_button);
		this.defaultActivityButton.setOnClickListener(this.callbacks);
		this.defaultActivityButton.setOnLongClickListener(this.callbacks);
		this.defaultActivityButtonImage = (ImageView) this.defaultActivityButton.findViewById(R.id.abs__image);

		this.expandActivityOverflowButton = (FrameLayout) findViewById(R.id.abs__expand_activities_button);
		this.expandActivityOverflowButton.setOnClickListener(this.callbacks);
		this.expandActivityOverflowButtonImage = (ImageView) this.expandActivityOverflowButton.findViewById(R.id.abs__image);

		this.adapter = new ActivityChooserAdapter(this, (byte)0);
		// Changes in the adapter's data reach the view through this observer; the model's own
		// observer is registered only in onAttachedToWindow.
		this.adapter.registerDataSetObserver(new ChooserDataObserver(this));

		// The popup is never wider than half the screen: on a display 1080 pixels wide, at most
		// 540.
		this.listPopupMaxWidth = ctx.getResources().getDisplayMetrics().widthPixels / 2;
	}

	public void setActivityChooserModel(ActivityHistoryModel dataModel) {
		this.adapter.setDataModel(dataModel);
		// An open popup is closed and reopened, because the default-row setting and width are
		// applied only when the popup is freshly shown.
		if (isShowingPopup()) {
			dismissPopup();
			showPopup();
		}
	}

	public void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
		this.expandActivityOverflowButtonImage.setImageDrawable(drawable);
	}

	public void setProvider(ActionProvider actionProvider) {
		this.provider = actionProvider;
	}

	/**
	 * Opens the list unless it is already open or the view is not attached.
	 */
	public boolean showPopup() {
		if (isShowingPopup() || !this.isAttachedToWindow) {
			return false;
		}
		// A plain open leaves the default activity out of the list whenever the default button
		// already shows it.
		this.isSelectingDefaultActivity = false;
		showPopupUnchecked(this.initialActivityCount);
		return true;
	}

	/**
	 * Lists at most maxActivityCount activities; when more take the intent, the last row becomes
	 * the "see all" footer.
	 */
	void showPopupUnchecked(int maxActivityCount) {
		// Precondition: setActivityChooserModel must have given the adapter a model first.
		if (this.adapter.getDataModel() == null) {
			throw new IllegalStateException("No data model. Did you call #setDataModel?");
		}
		// Layout changes are watched while the popup is open; dismissPopup and
		// onDetachedFromWindow remove this listener.
		getViewTreeObserver().addOnGlobalLayoutListener(this.onGlobalLayoutListener);

		final boolean defaultActivityButtonShown = this.defaultActivityButton.getVisibility() == VISIBLE;
		final int activityCount = this.adapter.getActivityCount();
		// The visible default button stands for one activity outside the list, so it is not
		// counted against the limit.
		final int offset = defaultActivityButtonShown ? 1 : 0;
		// Integer.MAX_VALUE asks for every activity with no footer. Otherwise, when not all fit,
		// one row goes to the footer: limit 4, no default button and 5 activities gives 3
		// activities plus the footer.
		if (maxActivityCount != Integer.MAX_VALUE && activityCount > maxActivityCount + offset) {
			this.adapter.setShowFooter(true);
			this.adapter.setMaxActivityCount(maxActivityCount - 1);
		} else {
			this.adapter.setShowFooter(false);
			this.adapter.setMaxActivityCount(maxActivityCount);
		}

		ListPopupWindow popupWindow = getListPopupWindow();
		// A popup already on screen keeps its default-row setting and width; only footer and row
		// limit are reapplied.
		if (!popupWindow.isShowing()) {
			// The default activity is listed while the user is choosing it or when no button shows
			// it; the second argument passes whether the button is visible.
			if (this.isSelectingDefaultActivity || !defaultActivityButtonShown) {
				this.adapter.setShowDefaultActivity(true, defaultActivityButtonShown);
			} else {
				this.adapter.setShowDefaultActivity(false, false);
			}
			popupWindow.setContentWidth(Math.min(this.adapter.measureContentWidth(), this.listPopupMaxWidth));
			popupWindow.show();
			// The provider learns that its sub-menu UI is now showing.
			if (this.provider != null) {
				this.provider.subUiVisibilityChanged(true);
			}
		}
	}

	public boolean dismissPopup() {
		// Returns true whether or not a popup was open.
		if (isShowingPopup()) {
			getListPopupWindow().dismiss();
			ViewTreeObserver viewTreeObserver = getViewTreeObserver();
			// A ViewTreeObserver that is no longer alive throws on any call, so removal is done
			// only on a live one.
			if (viewTreeObserver.isAlive()) {
				viewTreeObserver.removeGlobalOnLayoutListener(this.onGlobalLayoutListener);
			}
		}
		return true;
	}

	public boolean isShowingPopup() {
		// Asking creates the popup if it does not exist yet.
		return getListPopupWindow().isShowing();
	}

	ListPopupWindow getListPopupWindow() {
		// Created once and reused; modal, so it takes focus while shown, and item clicks and
		// dismissal go to the shared listener.
		if (this.listPopupWindow == null) {
			this.listPopupWindow = new ListPopupWindow(getContext());
			this.listPopupWindow.setAdapter(this.adapter);
			this.listPopupWindow.setAnchorView(this);
			this.listPopupWindow.setModal(true);
			this.listPopupWindow.setOnItemClickListener(this.callbacks);
			this.listPopupWindow.setOnDismissListener(this.callbacks);
		}
		return this.listPopupWindow;
	}

	/**
	 * Enables the expand button when there is something to list, and shows the default activity
	 * button once a choice has been recorded.
	 */
	void updateAppearance() {
		// The expand button is enabled only when the adapter has at least one row.
		this.expandActivityOverflowButton.setEnabled(this.adapter.getCount() > 0);
		ActivityHistoryModel dataModel = this.adapter.getDataModel();
		// The default button appears only when the model lists activities and has at least one
		// recorded choice; a data model must be set before this runs.
		if (this.adapter.getActivityCount() > 0 && !dataModel.historicalRecords.isEmpty()) {
			this.defaultActivityButton.setVisibility(VISIBLE);
			ResolveInfo activity = this.adapter.getDefaultActivity();
			this.defaultActivityButtonImage.setImageDrawable(activity.loadIcon(this.context.getPackageManager()));
			// With the button showing the default activity, the list leaves it out.
			this.adapter.setShowDefaultActivity(false, false);
		} else {
			this.defaultActivityButton.setVisibility(GONE);
		}
		if (this.defaultActivityButton.getVisibility() == VISIBLE) {
			this.content.setBackgroundDrawable(this.contentBackground);
		} else {
			this.content.setBackgroundDrawable(null);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ActivityHistoryModel dataModel = this.adapter.getDataModel();
		if (dataModel != null) {
			// The model is observed only while attached; a model set later is not registered here.
			dataModel.registerObserver(this.modelDataSetObserver);
		}
		this.isAttachedToWindow = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ActivityHistoryModel dataModel = this.adapter.getDataModel();
		if (dataModel != null) {
			// Unregistering an observer that was never registered throws IllegalStateException, as
			// when the model was set after attaching; that case is ignored.
			try {
				dataModel.unregisterObserver(this.modelDataSetObserver);
			} catch (IllegalStateException ex) {
			}
		}
		ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.removeGlobalOnLayoutListener(this.onGlobalLayoutListener);
		}
		this.isAttachedToWindow = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without the default button the view takes the full height offered, like an action button.
		if (this.defaultActivityButton.getVisibility() != VISIBLE) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
		}
		measureChild(this.content, widthMeasureSpec, heightMeasureSpec);
		// The view takes exactly the size its content measured.
		setMeasuredDimension(this.content.getMeasuredWidth(), this.content.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		this.content.layout(0, 0, right - left, bottom - top);
		// An open popup gets its footer and row limit reapplied with the limit it already has, so
		// Integer.MAX_VALUE stays without a footer.
		if (isShowingPopup()) {
			showPopupUnchecked(this.adapter.getMaxActivityCount());
		} else {
			dismissPopup();
		}
	}
}
