/*
 * Redraws the chooser view whenever its observed data set reports a change, after the default
 * observer handling runs.
 */
package com.mivorio.dev236075.app249955;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {
	final ActivityChooserView view;

	ChooserDataObserver(ActivityChooserView viewParam) {
		this.view = viewParam;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
		this.view.updateAppearance();
	}
}
