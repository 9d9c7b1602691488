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
        // Only the two buttons are accepted here; any other view throws.
        if (view == this.chooserView.defaultActivityButton) {
            this.chooserView.dismissPopup();
            // Launches the data model's default activity, looked up by its index. A null intent
            // launches nothing.
            Intent intent = this.chooserView.adapter.getDataModel().chooseActivity(this.chooserView.adapter.getDataModel().getActivityIndex(this.chooserView.adapter.getDefaultActivity()));
            if (intent != null) {
                this.chooserView.context.startActivity(intent);
            }
        } else if (view == this.chooserView.expandActivityOverflowButton) {
            // isSelectingDefaultActivity is cleared so that later item clicks take the launch
            // path, not the set-default path.
            this.chooserView.isSelectingDefaultActivity = false;
            this.chooserView.showPopupUnchecked(this.chooserView.initialActivityCount);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        if (view != this.chooserView.defaultActivityButton) {
            throw new IllegalArgumentException();
        }
        // A long click sets isSelectingDefaultActivity only when the adapter reports at least
        // one entry. It returns true either way, consuming the event.
        if (this.chooserView.adapter.getCount() > 0) {
            this.chooserView.isSelectingDefaultActivity = true;
            this.chooserView.showPopupUnchecked(this.chooserView.initialActivityCount);
        }
        return true;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Type 0 rows choose an activity. Type 1 passes Integer.MAX_VALUE to
        // showPopupUnchecked. Any other type throws.
        switch (((ActivityChooserAdapter) adapterView.getAdapter()).getItemViewType(i)) {
            case 0:
                this.chooserView.dismissPopup();
                // With isSelectingDefaultActivity set, a click makes that row the default.
                // Position 0 is ignored.
                if (this.chooserView.isSelectingDefaultActivity) {
                    if (i > 0) {
                        this.chooserView.adapter.getDataModel().setDefaultActivity(i);
                        return;
                    }
                    return;
                } else if (this.chooserView.adapter.isShowDefaultActivity()) {
                    Intent intent = this.chooserView.adapter.getDataModel().chooseActivity(i);
                    if (intent != null) {
                        this.chooserView.context.startActivity(intent);
                        return;
                    }
                    return;
                } else {
                    // the default activity is not listed, so positions are shifted by one
                    i++;
                    Intent intent2 = this.chooserView.adapter.getDataModel().chooseActivity(i);
                    if (intent2 != null) {
                        this.chooserView.context.startActivity(intent2);
                        return;
                    }
                    return;
                }
            case 1:
                this.chooserView.showPopupUnchecked(Integer.MAX_VALUE);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final void onDismiss() {
        // Both callbacks are optional; a null one is skipped.
        if (this.chooserView.onDismissListener != null) {
            this.chooserView.onDismissListener.onDismiss();
        }
        if (this.chooserView.provider != null) {
            this.chooserView.provider.subUiVisibilityChanged(false);
        }
    }
}
