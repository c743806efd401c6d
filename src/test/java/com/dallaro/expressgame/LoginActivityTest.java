/*
 * Robolectric tests for the sign-in screen's two buttons and its finish page. Each test first
 * starts the main screen, because the sign-in flow sends its final page to
 * ExpressGameActivity.mWebView. It then builds a LoginActivity and checks what that screen's
 * WebView loads. Play services and a Google account are added per test, so the Google path can be
 * driven to its error dialog, its account chooser or its POST to the local site.
 */
package com.dallaro.expressgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginActivity login;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        LocalSite.start();
        ExpressGameActivity.EndPage = 0;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        // Launched first so that the static mWebView exists when the finish page hands the start
        // URL back to the main screen.
        ExpressGameActivityTest.launch();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        web = (WebView) login.findViewById(R.id.webView);
    }

    /**
     * Registering the com.google.android.gms package lets the Google button pass its services
     * check. Tests that skip this get the error dialog instead.
     */
    private void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    private void addGoogleAccount() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("kim@example.com", "com.google"));
    }

    /**
     * Clicks login_facebook_btn and returns the activity-for-result it started, so a test can
     * answer it with receiveResult.
     */
    private ShadowActivity.IntentForResult facebookSignIn() {
        login.findViewById(R.id.login_facebook_btn).performClick();
        return shadowOf(login).getNextStartedActivityForResult();
    }

    private void clickGoogle() {
        login.findViewById(R.id.login_google_btn).performClick();
        // Idling runs any work the click posted to the main looper before the test checks the
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void facebookSignInLoadsConnectPage() {
        ShadowActivity.IntentForResult signIn = facebookSignIn();
        // An OK result with an access_token extra must load the connect URL built from the device
        // id and that token, over https.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok9"));
        assertEquals(UrlInfo.getFacebookConnectUrl("dev42", "tok9"), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
    }

    @Test
    public void facebookCancelAndErrorShowToasts() {
        shadowOf(login).receiveResult(facebookSignIn().intent, Activity.RESULT_CANCELED, null);
        assertEquals("You canceled the FB sign in ", ShadowToast.getTextOfLatestToast());

        // An OK result with no token counts as an error, and its toast text starts with the
        // exception class name.
        shadowOf(login).receiveResult(facebookSignIn().intent, Activity.RESULT_OK, new Intent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("com.facebook.FacebookException"));
    }

    @Test
    public void googleSignInPostsPersonAndLoadsConnectPage() throws Exception {
        installPlayServices();
        addGoogleAccount();
        clickGoogle();
        // take waits up to 20 seconds for a POST to this path. The body is form-encoded, so the @
        // in the account name arrives as %40, and both UserId and UserName carry it.
        String request = LocalSite.take("/g_sdk_login.php");
        assertTrue(request, request.startsWith("android_id=dev42&UserId=kim%40example.com&"));
        assertTrue(request, request.contains("&UserName=kim%40example.com&"));
        assertEquals(UrlInfo.getGoogleConnectUrl("dev42"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void googleWithoutPlayServicesShowsErrorDialog() {
        clickGoogle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void googleWithoutAccountAsksForOneThenReconnects() {
        installPlayServices();
        clickGoogle();
        ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
        // With services present but no account, the click asks for an account under request code
        // 1. Answering that request after adding an account retries the connection.
        assertEquals(1, chooser.requestCode);

        addGoogleAccount();
        shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UrlInfo.getGoogleConnectUrl("dev42"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void finishedLoginPageShowsStartPageAndCloses() {
        // When the login page finishes, EndPage is set to 4 so the main screen rebuilds its start
        // URL, and this screen closes.
        shadowOf(web).getWebViewClient().onPageFinished(web, UrlInfo.URL_EXP_F_SDKLOGIN);
        assertEquals(4, ExpressGameActivity.EndPage);
        assertEquals(UrlInfo.getStartUrl("dev42"), shadowOf(ExpressGameActivity.mWebView).getLastLoadedUrl());
        assertTrue(login.isFinishing());
    }

    @Test
    public void logoutClearsGoogleAccountSoNextSignInAsksAgain() {
        installPlayServices();
        addGoogleAccount();
        clickGoogle();
        // After Logout, the next click must ask for an account again, which shows up as a second
        // request with code 1.
        login.Logout();
        shadowOf(Looper.getMainLooper()).idle();

        clickGoogle();
        assertEquals(1, shadowOf(login).getNextStartedActivityForResult().requestCode);
    }
}
