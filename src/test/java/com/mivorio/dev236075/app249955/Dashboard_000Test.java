/*
 * Launches the app's launcher activity as the system would, by resolving the MAIN/LAUNCHER intent
 * for the package, and checks that it is the dashboard. The dashboard must show one titled cell
 * with a thumbnail for each entry of the titles array. Thumbnails arrive asynchronously, so the
 * test polls until no cell's thumbnail carries a tag before it asserts. The tall screen qualifier
 * lets all 29 cells exist as laid-out children of the grid.
 */
package com.mivorio.dev236075.app249955;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1200dp")
public class Dashboard_000Test {

	@Test
	public void launcherShowsEveryPodcastWithItsThumbnail() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The activity class comes from the package's launcher declaration and is loaded by
		// reflection, so the test follows whatever is declared as the launcher.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(app, launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		assertEquals(Dashboard_000.class, activity.getClass());

		String[] titles = app.getResources().getStringArray(R.array.activity_000_titles);
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		// Thumbnails come from the loader thread through the main looper.
		long deadline = System.currentTimeMillis() + 10000;
		// Polls for up to ten seconds of wall-clock time, draining the main looper and sleeping 20
		// ms so the loader thread can progress. If the deadline passes, the assertions below name
		// the cell whose thumbnail still waits.
		while (System.currentTimeMillis() < deadline && !allDelivered(grid, titles.length)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(29, titles.length);
		assertEquals(titles.length, grid.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) grid.getChildAt(i).findViewById(R.id.dashboard_title)).getText().toString());
			ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.dashboard_thumbnail);
			// A non-null tag marks a thumbnail that has not been delivered yet; a delivered one
			// has a null tag and a bitmap drawable.
			assertNull("thumbnail " + i + " still waits", thumbnail.getTag());
			assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
		}
	}

	/**
	 * True only when the grid has at least count children and none of the first count thumbnails
	 * still carries a tag.
	 */
	private static boolean allDelivered(GridView grid, int count) {
		if (grid.getChildCount() < count)
			return false;
		for (int i = 0; i < count; i++) {
			if (grid.getChildAt(i).findViewById(R.id.dashboard_thumbnail).getTag() != null)
				return false;
		}
		return true;
	}
}
