package com.dallaro.expressgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ExpressGameActivity main;
    private SubActivity sub;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        LocalSite.start();
        // EndPage is static and would otherwise carry a value from an earlier test into the close
        // and back tests.
        ExpressGameActivity.EndPage = 0;
        main = ExpressGameActivityTest.launch();
        openFromMainPage("subpage://board.php?idx=7");
    }

    /** A subpage:// link in the main page, and the sub page that it opens. */
    private void openFromMainPage(String link) {
        WebView mainWeb = ExpressGameActivity.mWebView;
        // The main screen's client records the intent it started. That intent, with its sURL
        // extra, is what builds the new SubActivity.
        shadowOf(mainWeb).getWebViewClient().shouldOverrideUrlLoading(mainWeb, link);
        sub = Robolectric.buildActivity(SubActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        web = (WebView) sub.findViewById(R.id.webView);
    }

    private boolean click(String url) {
        // Returns true when the sub page handled the URL itself, and false when the WebView should
        // load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private SubActivity.AndroidBridge bridge() {
        // The page sees this object under the name ExpressGame.
        return (SubActivity.AndroidBridge) shadowOf(web).getJavascriptInterface("ExpressGame");
    }

    private SubActivity.MyChromeClient chrome() {
        return (SubActivity.MyChromeClient) shadowOf(web).getWebChromeClient();
    }

    @Test
    public void subPageLinkOpensSubPageWithRebuiltQuery() {
        // The sub page loads URL_ROOT followed by sURL, and pages loaded from file URLs may not
        // read other origins.
        assertEquals(UrlInfo.URL_ROOT + "board.php?idx=7", shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        // The query is rebuilt from idx, end, id, TN, cID, logout and mode, in that order, and
        // other=x is dropped from the forwarded sURL.
        assertTrue(click("subpage://view.php?idx=3&end=1&id=kim&TN=t9&cID=5&logout=0&mode=edit&other=x"));
        Intent next = shadowOf(sub).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("view.php?idx=3&end=1&id=kim&TN=t9&cID=5&logout=0&mode=edit", next.getStringExtra("sURL"));
    }

    @Test
    public void missingQueryValuesStayEmpty() {
        click("subpage://view.php?id=kim");
        // Keys missing from the link still appear with empty values, so a link carrying only id
        // yields all seven keys with only id filled.
        assertEquals("view.php?idx=&end=&id=kim&TN=&cID=&logout=&mode=",
                shadowOf(sub).getNextStartedActivity().getStringExtra("sURL"));
    }

    @Test
    public void clipboardAndMessageLinksShowTheirMessage() {
        // copy_clipboard puts its text parameter on the clipboard and toasts its message in a
        // custom view whose R.id.text holds it. noti_msg only shows the toast.
        assertTrue(click("subpage://copy_clipboard?text=CODE123&message=Copied"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

        assertTrue(click("subpage://noti_msg?message=Saved"));
        assertEquals("Saved", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void closeLinksCloseTheSubPage() {
        assertTrue(click("close://page?act=close"));
        assertTrue(sub.isFinishing());

        // A fresh sub page is opened because the first one has already finished.
        openFromMainPage("subpage://board.php");
        // act=close2 also finishes the sub page, loads URL_EXP_COMMUNITY in the main WebView and
        // starts ExpressGameActivity.
        assertTrue(click("subpage://page?act=close2"));
        assertTrue(sub.isFinishing());
        assertEquals(UrlInfo.URL_EXP_COMMUNITY, shadowOf(ExpressGameActivity.mWebView).getLastLoadedUrl());
        assertEquals(ExpressGameActivity.class.getName(), shadowOf(sub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void outsideLinksStartTheirIntents() {
        assertTrue(click("http://news.example/a"));
        Intent browser = shadowOf(sub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://news.example/a", browser.getDataString());

        assertTrue(click("market://details?id=com.example"));
        Intent market = shadowOf(sub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example", market.getDataString());

        assertTrue(click("mailto:help@example.com"));
        Intent mail = shadowOf(sub).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
    }

    @Test
    public void bridgeSetsEndPageAndClosesToThatPage() {
        // EndPage(2) followed by goClose gives the same result as case 2 of
        // ExpressGameActivity.onResume(String, String): the main WebView loads URL_EXP_PRE. The
        // looper is idled because the bridge's work reaches the main thread later.
        bridge().EndPage(2);
        bridge().goClose("");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sub.isFinishing());
        assertEquals(UrlInfo.URL_EXP_PRE, shadowOf(ExpressGameActivity.mWebView).getLastLoadedUrl());
    }

    @Test
    public void bridgeGoBackStepsBackThenCloses() {
        // An ordinary https link is not intercepted, so the WebView loads it in place.
        assertFalse(click("https://127.0.0.1/next.php"));
        shadowOf(web).setCanGoBack(true);
        // With history, the bridge goes back once and leaves the screen open. The next call closes
        // the screen, and with EndPage at 0 the main page reloads once.
        bridge().goBack("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(sub.isFinishing());

        bridge().goBack("");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sub.isFinishing());
        assertEquals(1, shadowOf(ExpressGameActivity.mWebView).getReloadInvocations());
    }

    @Test
    public void backKeyGoesBackThenClosesToMainScreen() {
        shadowOf(web).setCanGoBack(true);
        // The back key follows the same rule as goBack: step back while there is history,
        // otherwise finish and reload the main page once.
        pressBack();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(sub.isFinishing());

        shadowOf(web).setCanGoBack(false);
        pressBack();
        assertTrue(sub.isFinishing());
        assertEquals(1, shadowOf(ExpressGameActivity.mWebView).getReloadInvocations());
    }

    private void pressBack() {
        // Both down and up are sent, so handling keyed to either half of the press sees it.
        sub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        sub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void pullDownReloadsThePage() {
        click("subpage://view.php");
        Robolectric.buildActivity(SubActivity.class, shadowOf(sub).getNextStartedActivity()).setup();
        View swipe = sub.findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 to y 300 over 100 ms on the swipe layout must trigger exactly one
        // reload of the WebView.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void fileInputGetsPickedFileOrPhotoOrNothing() throws Exception {
        List<Uri> values = new ArrayList<>();
        ValueCallback<Uri> callback = values::add;

        // Each chooser result is passed to the callback once: values[0] for cancel, values[1] for
        // a picked item and values[2] for a camera shot.
        chrome().openFileChooser(callback, "image/*", "");
        ShadowActivity.IntentForResult chooser = shadowOf(sub).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Cancelling still answers the callback, with null.
        shadowOf(sub).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, values.size());
        assertNull(values.get(0));

        chrome().openFileChooser(callback);
        Uri picked = Uri.parse("content://media/external/images/media/5");
        shadowOf(sub).receiveResult(shadowOf(sub).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        assertEquals(picked, values.get(1));

        chrome().openFileChooser(callback);
        // OK with no data means the camera path, so the callback gets the Uri of mTempFile. The
        // file is created first so that it exists.
        sub.mTempFile.createNewFile();
        shadowOf(sub).receiveResult(shadowOf(sub).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(sub.mTempFile), values.get(2));
    }

    @Test
    public void galleryImageIsUploadedAndPageToldTheAnswer() throws Exception {
        // The local site answers every request with this text, and the page should receive it
        // unchanged.
        LocalSite.answer = "saved 5";
        ((WebViewInterface) shadowOf(web).getJavascriptInterface("Android")).pickImage();
        // pickImage on the Android interface starts ACTION_PICK under request code 10002.
        ShadowActivity.IntentForResult pick = shadowOf(sub).getNextStartedActivityForResult();
        assertEquals(10002, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File image = File.createTempFile("gallery", ".jpg");
        Files.write(image.toPath(), "GALLERY-BYTES".getBytes());
        // Returning a file Uri as the pick result makes the helper stream that file into the
        // upload.
        shadowOf(sub).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertUploaded("GALLERY-BYTES");
    }

    /** The platform's media scanner, which a camera intent's file output passes through; Robolectric has none. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Test
    public void photoIsUploadedAndPageToldTheAnswer() throws Exception {
        // Registered before takePhoto, so the media authority has a provider when the camera
        // intent is built.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        LocalSite.answer = "saved 5";
        ((WebViewInterface) shadowOf(web).getJavascriptInterface("Android")).takePhoto();
        ShadowActivity.IntentForResult camera = shadowOf(sub).getNextStartedActivityForResult();
        assertEquals(10003, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // The test writes the bytes to the EXTRA_OUTPUT file itself, then returns OK with no data,
        // so the helper uploads that file.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), "PHOTO-BYTES".getBytes());
        shadowOf(sub).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertUploaded("PHOTO-BYTES");
    }

    private void assertUploaded(String bytes) throws Exception {
        // LocalSite decodes the body as ISO-8859-1, one char per byte, so the marker text can be
        // found inside the multipart body.
        String request = LocalSite.take("/upload.php");
        assertTrue(request, request.contains(bytes));
        // The reply reaches the page only after onPostExecute runs on the main looper. The looper
        // is therefore idled until the quoted JavaScript call is the last URL loaded.
        LocalSite.idleUntil(() -> "javascript:uploadResult(\"saved 5\")".equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void alertConfirmsAndConfirmDialogAnswersYesOrNo() {
        // A no-op receiver is enough, because getResult reports whether confirm or cancel was
        // called.
        JsResult alert = new JsResult(result -> { });
        chrome().onJsAlert(web, "", "Saved", alert);
        assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The positive button confirms the alert. On the confirm dialog, positive confirms and
        // negative cancels.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(alert.getResult());

        JsResult yes = new JsResult(result -> { });
        chrome().onJsConfirm(web, "", "Leave?", yes);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(yes.getResult());

        JsResult no = new JsResult(result -> { });
        chrome().onJsConfirm(web, "", "Leave?", no);
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(no.getResult());
    }

    private void answerDialog(int button) {
        // Clicks a button on the latest dialog, then idles so the posted handlers run before the
        // result is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void spinnerShowsWhileThePageLoads() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The spinner dialog appears when the page starts loading and is dismissed when it
        // finishes.
        client.onPageStarted(web, UrlInfo.URL_ROOT, null);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof MyProgressDialog);
        assertTrue(spinner.isShowing());
        client.onPageFinished(web, UrlInfo.URL_ROOT);
        assertFalse(spinner.isShowing());
    }
}
