/*
 * The two string arrays are read once in onCreate and indexed by grid position on each tap. Both
 * must therefore list the podcasts in the same order the grid shows them. The adapter is created
 * here but attached to the grid later; onDestroy recycles it.
 */
package com.mivorio.dev236075.app249955;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The start screen: a grid of the podcasts. A tap opens that podcast's episode list, named in
 * activity_000_classes at the same position as its title.
 */
public class Dashboard_000 extends SherlockActivity implements AdapterView.OnItemClickListener {
	int cellSize;
	int columnCount;
	DashboardGalleryAdapter adapter;
	private String[] activityNames;
	private String[] titles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_000);
		activityNames = getResources().getStringArray(R.array.activity_000_classes);
		titles = getResources().getStringArray(R.array.activity_000_titles);
		adapter = new DashboardGalleryAdapter(this);

		// The grid gets its columns and adapter once its width is known.
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setOnItemClickListener(this);
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position beyond either array throws ArrayIndexOutOfBoundsException, so both arrays
		// must be at least as long as the grid.
		ActivityLauncher.launchActivityByName(this, activityNames[position], titles[position]);
	}

	@Override
	protected void onDestroy() {
		// adapter is never null here, because onCreate always assigns it before the activity can
		// be destroyed.
		adapter.recycle();
		super.onDestroy();
	}
}
