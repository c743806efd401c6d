package com.dallaro.expressgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ExpressGameActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Points every UrlInfo address at the local HttpServer before any activity builds a URL
        // from them.
        LocalSite.start();
        // EndPage is static and outlives a test, so it is reset here. The fixed ANDROID_ID makes
        // the start URL predictable as getStartUrl("dev42").
        ExpressGameActivity.EndPage = 0;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
    }

    /** Launches the main screen as the launcher does. */
    static ExpressGameActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives create, start and resume, so onCreate has already loaded the start URL
        // when the activity is returned.
        return Robolectric.buildActivity(ExpressGameActivity.class, launcher).setup().get();
    }

    @Test
    public void launchLoadsStartPageAndStartsPushRegistration() {
        launch();
        assertEquals(UrlInfo.getStartUrl("dev42"), shadowOf(ExpressGameActivity.mWebView).getLastLoadedUrl());
        assertEquals(MessageReceivingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void mainPageLinksOpenSubPageAndSignIn() {
        ExpressGameActivity main = launch();
        WebView web = ExpressGameActivity.mWebView;
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "subpage://board.php?idx=7"));
        Intent sub = shadowOf(main).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("board.php?idx=7", sub.getStringExtra("sURL"));

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "login://"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resumingShowsThePageThatEndPageNames() {
        ExpressGameActivity main = launch();
        ShadowWebView web = shadowOf(ExpressGameActivity.mWebView);
        String[] pages = {UrlInfo.URL_EXP_INDEX2, UrlInfo.URL_EXP_PRE, UrlInfo.URL_EXP_PRE1, UrlInfo.getStartUrl("dev42")};
        // The page for EndPage n is expected at pages[n - 1]. EndPage 1 loads URL_EXP_INDEX2, and
        // so on up to 4, which rebuilds the start URL.
        for (int page = 1; page <= 4; page++) {
            ExpressGameActivity.EndPage = page;
            main.onResume("", "");
            assertEquals(pages[page - 1], web.getLastLoadedUrl());
        }
        // A value outside 1 to 4 reaches the default branch, which reloads instead of loading, so
        // exactly one reload is counted.
        ExpressGameActivity.EndPage = 0;
        main.onResume("", "");
        assertEquals(1, web.getReloadInvocations());
    }
}
