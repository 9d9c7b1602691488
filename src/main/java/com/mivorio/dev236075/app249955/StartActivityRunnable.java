/*
 * Wraps a startActivity call so it can run later; the context and intent are fixed at construction
 * and used unchanged when run executes.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {
    private final Context context;
    private final Intent intent;

    public StartActivityRunnable(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        context.startActivity(intent);
    }

}
