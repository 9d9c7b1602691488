/*
 * findViewById that tolerates a null parent or a zero id.
 */
package com.mivorio.dev236075.app249955;

import android.view.View;

/**
 * Looks a view up by id inside another, allowing either to be missing.
 */
public final class ViewHelper {

	public static View findView(View parent, int id) {
		// 0 is never a resource id, so no search is made for it.
		if (parent == null || id == 0)
			return null;
		return parent.findViewById(id);
	}
}
