/*
 * Keeps the chooser's list in step with its data: each change or invalidation reported to this
 * observer is passed on to chooser.adapter, so the views built from that adapter are redrawn or
 * dropped.
 */
package com.mivorio.dev236075.app249955;

import android.database.DataSetObserver;

final class ActivityChooserObserver extends DataSetObserver
{
    final ActivityChooserView chooser;

    ActivityChooserObserver(ActivityChooserView activitychooserview)
    {
        super();
        chooser = activitychooserview;
    }

    public final void onChanged()
    {
        super.onChanged();
        chooser.adapter.notifyDataSetChanged();
    }

    public final void onInvalidated()
    {
        super.onInvalidated();
        chooser.adapter.notifyDataSetInvalidated();
    }
}
