/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): nothing to set up. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /**
     * Empty here, unlike the real SDK, which sets itself up.
     */
    public static void sdkInitialize(Context applicationContext) {
    }
}
