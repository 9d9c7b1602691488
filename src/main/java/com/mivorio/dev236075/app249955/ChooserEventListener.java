package com.mivorio.dev236075.app249955;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * Handles clicks, long clicks, list item clicks and popup dismissal for one ActivityChooserView.
 * Views and view types it does not expect throw IllegalArgumentException.
 */
final class ChooserEventListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    final ActivityChooserView chooserView;

    private ChooserEventListener(ActivityChooserView activityChooserView) {
        this.chooserView = activityChooserView;
    }

    /**
     * The byte parameter is unused. It only gives this constructor a different signature from the
     * private one.
     */
    ChooserEventListener(ActivityChooserView activityChooserView, byte unused) {
        this(activityChooserView);
    }

    @Override
    public final void onClick(View view) {
        // Only h and f are accepted here; any other view throws.
        if (view == this.chooserView.h) {
            this.chooserView.b();
            // Launches the data model's default activity, looked up by its index. A null intent
            // launches nothing.
            Intent intent = this.chooserView.b.getDataModel().chooseActivity(this.chooserView.b.getDataModel().getActivityIndex(this.chooserView.b.getDefaultActivity()));
            if (intent != null) {
                this.chooserView.s.startActivity(intent);
            }
        } else if (view == this.chooserView.f) {
            // o is cleared so that later item clicks take the launch path, not the set-default
            // path.
            this.chooserView.o = false;
            ActivityChooserView.access$2500(this.chooserView, this.chooserView.p);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        if (view != this.chooserView.h) {
            throw new IllegalArgumentException();
        }
        // A long click sets o only when b reports at least one entry. It returns true either way,
        // consuming the event.
        if (this.chooserView.b.getCount() > 0) {
            this.chooserView.o = true;
            ActivityChooserView.access$2500(this.chooserView, this.chooserView.p);
        }
        return true;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Type 0 rows choose an activity. Type 1 passes Integer.MAX_VALUE to access$2500. Any
        // other type throws.
        switch (((ActivityChooserAdapter) adapterView.getAdapter()).getItemViewType(i)) {
            case 0:
                this.chooserView.b();
                // With o set, a click makes that row the default. Position 0 is ignored.
                if (this.chooserView.o) {
                    if (i > 0) {
                        this.chooserView.b.getDataModel().setDefaultActivity(i);
                        return;
                    }
                    return;
                } else if (this.chooserView.b.getShowDefaultActivity()) {
                    Intent intent = this.chooserView.b.getDataModel().chooseActivity(i);
                    if (intent != null) {
                        this.chooserView.s.startActivity(intent);
                        return;
                    }
                    return;
                } else {
                    // the default activity is not listed, so positions are shifted by one
                    i++;
                    Intent intent2 = this.chooserView.b.getDataModel().chooseActivity(i);
                    if (intent2 != null) {
                        this.chooserView.s.startActivity(intent2);
                        return;
                    }
                    return;
                }
            case 1:
                ActivityChooserView.access$2500(this.chooserView, Integer.MAX_VALUE);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final void onDismiss() {
        // Both callbacks are optional; a null one is skipped.
        if (this.chooserView.n != null) {
            this.chooserView.n.onDismiss();
        }
        if (this.chooserView.a != null) {
            this.chooserView.a.subUiVisibilityChanged(false);
        }
    }
}
