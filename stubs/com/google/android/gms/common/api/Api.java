/* Stand-in for Google Play services (a sign-in service, not rebuilt here): an API that a
 * GoogleApiClient is built with, and its options. */
package com.google.android.gms.common.api;

public final class Api<O> {
}
