package com.mivorio.dev236075.app249955;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView view;

    ChooserLayoutListener(ActivityChooserView activityChooserView) {
        this.view = activityChooserView;
    }

    public final void onGlobalLayout() {
        // When the view isn't shown, the popup is dismissed and the provider is not notified.
        // Otherwise the popup is shown and the provider, if set, gets true.
        if (this.view.isShowingPopup()) {
            if (!this.view.isShown()) {
                this.view.getListPopupWindow().dismiss();
                return;
            }
            this.view.getListPopupWindow().show();
            if (this.view.provider != null) {
                this.view.provider.subUiVisibilityChanged(true);
            }
        }
    }
}
