/*
 * Satisfies the SlideInPanel contract with zero layout and view-stub ids and false from every
 * boolean method, so any caller that checks these results treats the panel as disabled and not
 * shown.
 */
package com.mivorio.dev236075.app249955;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

// No-op implementation: every operation reports that nothing was done
public final class DefaultPluginHelper extends SlideInPanel {
	@Override
	protected final int getLayoutId() {
		return 0;
	}
	
	@Override
	protected final int getViewStubId() {
		return 0;
	}
	
	@Override
	public final boolean show(Activity activity) {
		return false;
	}
	
	@Override
	protected final boolean onInflated(Activity activity, View inflated) {
		return false;
	}
	
	@Override
	protected final boolean isEnabled() {
		return false;
	}
	
	@Override
	public final boolean showAnimated(Activity activity, ViewGroup parent, SortDirection direction) {
		return false;
	}
}
