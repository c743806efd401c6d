/* Stand-in for Google Play services (a sign-in service, not rebuilt here): an OAuth scope. */
package com.google.android.gms.common.api;

public final class Scope {
    private final String mUri;

    public Scope(String scopeUri) {
        mUri = scopeUri;
    }
}
