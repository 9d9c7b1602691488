/*
 * Sizes the dashboard grid once layout gives it a width. It derives a square cell from a third of
 * the width (in landscape also from the display height), rounds the column count, stores both on
 * the dashboard, and passes the cell size to the adapter before attaching it.
 */
package com.mivorio.dev236075.app249955;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Display;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.GridView;

final class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener  {
	final Dashboard_000 dashboard;
	
	GridLayoutListener (Dashboard_000 dash) {
		dashboard = dash;
	}
	
	public final void onGlobalLayout() {
		GridView gridView = (GridView) dashboard.findViewById(R.id.gridview);
		if (gridView == null) return; // investigate when this is the case
		
		// 3 dp rounded to pixels, then doubled: at density 2.0 that is 6 per side, 12 in all.
		int padding = ((int) (dashboard.getResources().getDisplayMetrics().density * 3.0F + 0.5F)) * 2;

		final int x = gridView.getWidth() - padding;
		
		if (dashboard.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Display display = ((WindowManager)dashboard.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
			
			dashboard.cellSize = Math.min(x/3, (display.getHeight() - padding) / 3);
		} else dashboard.cellSize = Math.min(x / 3, x / 3);
		
		// For example, width 732 gives x 720, cell 240 and 3 columns. 3.5 is not below 720/240 =
		// 3.0, so no column is added, and the cell becomes 732/3 = 244.
		dashboard.columnCount = x / dashboard.cellSize;
		if ((dashboard.columnCount+0.5) < ((double)x / dashboard.cellSize)) {
			dashboard.columnCount++;
		}
		dashboard.cellSize = gridView.getWidth() / dashboard.columnCount;
		
		if (dashboard.adapter != null) {
			dashboard.adapter.setCellSize(dashboard.cellSize);
		}
		
		// Removing the listener makes this sizing run only once.
		gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		gridView.setNumColumns(dashboard.columnCount);
		gridView.setAdapter(dashboard.adapter);
	} // onGlobalLayout();
	
} // class GridLayoutListener
