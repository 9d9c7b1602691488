/*
 * Reports offline as the negation of DeviceUtils.isNetworkAvailable for the given context.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;

public final class NetworkUtil {
    public static boolean isOffline(Context context) {
        return !DeviceUtils.isNetworkAvailable(context);
    }

}
