/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): there is no Graph API
 * to fetch the profile from, so nothing is fetched. */
package com.facebook;

public final class Profile {
    public static void fetchProfileForCurrentAccessToken() {
    }
}
