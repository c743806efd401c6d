/* Stand-in for Google Cloud Messaging (a push service, not rebuilt here): register() makes a
 * registration id of its own for the sender; messages reach the app as the
 * com.google.android.c2dm.intent.RECEIVE broadcast that the manifest declares. */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // Unlike the real singleton, this returns a new object each call.
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return senderIds[0] + ":" + mContext.getPackageName() + ":" + UUID.randomUUID();
    }
}
