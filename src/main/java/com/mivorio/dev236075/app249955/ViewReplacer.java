/*
 * Replaces a view within its parent with a freshly inflated layout at the same child index, and
 * returns the new view.
 */
package com.mivorio.dev236075.app249955;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer
{
	public static View replaceWithLayout(final View view, final int layoutId)
	{
		if (view != null)
		{
			LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

			if (inflater != null)
			{
				ViewGroup group = (ViewGroup) view.getParent();

				if (group != null)
				{
					// The index is read before removal so the replacement lands in the same slot.
					int childPosition = group.indexOfChild(view);

					group.removeView(view);
					View replacement = inflater.inflate(layoutId, group, false);
					group.addView(replacement, childPosition);

					return replacement;
				}
			}
		}

		// Null means the view was null, had no parent, or no inflater was found; the view is then
		// left in place.
		return null;
	}
}
