/*
 * Supplies a share action whose toolbar view and overflow sub menu read the same
 * ActivityHistoryModel. That model is fetched anew by context and history file name on every call,
 * so no model reference is kept here. setShareIntent hands the intent to the model, and both the
 * view and the sub menu then list the activities the model holds. A sub menu click asks the model
 * to choose the activity at the item's position and starts the intent it returns.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * Share action of the menus: its view lists the activities that take the share intent, ranked by
 * the choices kept in the history file. In the overflow menu the same list is a sub menu.
 */
public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
	private final Context context;
	/**
	 * The default history file. Each model lookup uses whatever name is set at that moment, so a
	 * change only reaches calls made after it.
	 */
	private String shareHistoryFileName = "share_history.xml";

	public ShareActionProvider(Context ctx) {
		super(ctx);
		this.context = ctx;
	}

	@Override
	public View onCreateActionView() {
		ActivityChooserView chooserView = new ActivityChooserView(this.context);
		chooserView.setActivityChooserModel(ActivityHistoryModel.getInstance(this.context, this.shareHistoryFileName));
		TypedValue value = new TypedValue();
		// With resolveRefs true, a theme attribute that points at a drawable resolves through to
		// it, so value.resourceId is the drawable's own id.
		this.context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, value, true);
		chooserView.setExpandActivityOverflowButtonDrawable(this.context.getResources().getDrawable(value.resourceId));
		chooserView.setProvider(this);
		return chooserView;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	/**
	 * Item ids are the activities' positions in the data model.
	 */
	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		// The same SubMenu is prepared again on each opening, so it is cleared first; otherwise
		// every opening would add another copy of the list.
		subMenu.clear();
		ActivityHistoryModel dataModel = ActivityHistoryModel.getInstance(this.context, this.shareHistoryFileName);
		PackageManager packageManager = this.context.getPackageManager();
		for (int i = 0; i < dataModel.getActivityCount(); i++) {
			ResolveInfo activity = dataModel.getActivity(i);
			// Both the item id and the order are the model position i, which is what
			// onMenuItemClick passes back to chooseActivity.
			subMenu.add(0, i, i, activity.loadLabel(packageManager))
					.setIcon(activity.loadIcon(packageManager))
					.setOnMenuItemClickListener(this);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent intent = ActivityHistoryModel.getInstance(this.context, this.shareHistoryFileName).chooseActivity(item.getItemId());
		// chooseActivity may return null, and then nothing is started.
		if (intent != null) {
			this.context.startActivity(intent);
		}
		// True even when no intent was started, so the click is always consumed here.
		return true;
	}

	public void setShareHistoryFileName(String fileName) {
		// Call this before setShareIntent and before the view is created, because each of those
		// looks up the model by the current name.
		this.shareHistoryFileName = fileName;
	}

	public void setShareIntent(Intent shareIntent) {
		ActivityHistoryModel.getInstance(this.context, this.shareHistoryFileName).setIntent(shareIntent);
	}
}
