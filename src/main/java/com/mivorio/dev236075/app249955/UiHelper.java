/*
 * Static helpers that tie each screen to its row in the activity_000 arrays. The classes array
 * gives the index, and the same index picks the title and the icon from the titles and icons
 * arrays, so all three must keep one order. The menu helpers work as a pair: addCommonMenuItems
 * inflates the shared items and handleMenuItem answers them, opening About through the screen's
 * own showDialog.
 */
package com.mivorio.dev236075.app249955;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar and options menu work shared by the screens. A screen's index is its position in the
 * dashboard's activity_000 arrays, found from its class name; -1 when it is not listed there.
 */
public final class UiHelper {

	/**
	 * The screens create the About dialog for this id in onCreateDialog.
	 */
	private static final int DIALOG_ABOUT = 0;

	/**
	 * The index of the calling screen itself.
	 */
	public static int getThemeIndex(Context context) {
		// Uses the context's run-time class, so a subclass of a listed screen gets -1 unless it is
		// listed itself.
		return getActivityIndex(context, context.getClass().getName());
	}

	/**
	 * activity_000_classes holds names relative to the package, as
	 * ActivityLauncher.launchActivityByName takes them.
	 */
	public static int getActivityIndex(Context context, String className) {
		String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
		String prefix = context.getPackageName() + ".";
		for (int i = 0; i < classes.length; i++) {
			// With package name p, the entry "Podcast4244" matches "p.Podcast4244". An entry
			// written in full matches as it stands. The first match wins.
			if ((prefix + classes[i]).equals(className) || classes[i].equals(className))
				return i;
		}
		return -1;
	}

	/**
	 * The dashboard title at index, or the app name for an index not in the dashboard.
	 */
	public static String getActivityTitle(Context context, int index) {
		String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
		if (index >= 0 && index < titles.length)
			return titles[index];
		// An index of -1 from getActivityIndex also ends here.
		return context.getString(R.string.app_name);
	}

	public static void setupActionBar(ActionBar actionBar, boolean homeAsUp, int backgroundId) {
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		// A backgroundId of 0, which ThemeHelper.lookup returns for a missing drawable, keeps the
		// theme's background.
		if (backgroundId != 0)
			actionBar.setBackgroundDrawable(actionBar.getThemedContext().getResources().getDrawable(backgroundId));
	}

	/**
	 * Titles a list screen's action bar with its dashboard entry.
	 */
	public static void applyTheme(Activity activity, ActionBar actionBar, int index) {
		actionBar.setTitle(getActivityTitle(activity, index));
	}

	/**
	 * Shows the dashboard icon of the entry at index; other indices keep the app icon.
	 */
	public static void updateActionBar(ActionBar actionBar, int index) {
		// A null bar or an unlisted screen keeps its current icon.
		if (actionBar == null || index < 0)
			return;
		TypedArray icons = actionBar.getThemedContext().getResources().obtainTypedArray(R.array.activity_000_icons);
		// An icons array shorter than the classes array, or an entry that is not a resource, gives
		// 0 and leaves the icon unchanged.
		int iconId = index < icons.length() ? icons.getResourceId(index, 0) : 0;
		// The id is copied out first, because the TypedArray must not be read after recycle.
		icons.recycle();
		if (iconId != 0)
			actionBar.setIcon(iconId);
	}

	public static void setActionBarTitle(ActionBar actionBar, String title) {
		actionBar.setTitle(title);
	}

	/**
	 * Adds the items every screen's options menu ends with, such as About.
	 */
	public static void addCommonMenuItems(MenuInflater inflater, Menu menu, boolean show) {
		// With show false, the menu gets none of the common items.
		if (show)
			inflater.inflate(R.menu.common_options_menu, menu);
	}

	/**
	 * Handles the items added by addCommonMenuItems; false for any other item.
	 */
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		// Returns true to consume the About click. False lets the screen handle every other item.
		if (item.getItemId() == R.id.about) {
			activity.showDialog(DIALOG_ABOUT);
			return true;
		}
		return false;
	}
}
