/*
 * Callback with a plain handle step and a step that is given an activity and a view.
 */
package com.mivorio.dev236075.app249955;

import android.app.Activity;
import android.view.View;

public interface ActivityViewHandler {
   public abstract void handle();
   public abstract void handleView(Activity activity, View view);
 }
