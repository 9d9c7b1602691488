package com.mivorio.dev236075.app249955;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView view;

    ChooserLayoutListener(ActivityChooserView activityChooserView) {
        this.view = activityChooserView;
    }

    public final void onGlobalLayout() {
        // When the view isn't shown, f() is dismissed and a is not notified. Otherwise f() is
        // shown and a, if set, gets true.
        if (this.view.c()) {
            if (!this.view.isShown()) {
                this.view.f().dismiss();
                return;
            }
            this.view.f().show();
            if (this.view.a != null) {
                this.view.a.subUiVisibilityChanged(true);
            }
        }
    }
}
