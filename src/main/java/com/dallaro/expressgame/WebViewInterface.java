/*
 * Exposes pickImage and takePhoto to page JavaScript. Each call is forwarded to the shared
 * WebViewImageUploadHelper, bound to this Activity and WebView.
 */
package com.dallaro.expressgame;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

// 웹페이지의 "Android" 인터페이스: 사진 올리기
public class WebViewInterface {

    private final Activity mActivity;
    private final WebView mWebView;

    public WebViewInterface(Activity activity, WebView webView, Intent intent) {
        mActivity = activity;
        mWebView = webView;
    }

    // 갤러리에서 사진 고르기 (결과 10002)
    @JavascriptInterface
    public void pickImage() {
        // JavaScript bridge calls arrive off the main thread, so the work is posted to the UI
        // thread, where activities are started and the WebView is touched.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                WebViewImageUploadHelper.getInstance(mActivity, mWebView).pickImage();
            }
        });
    }

    // 카메라로 사진 찍기 (결과 10003)
    @JavascriptInterface
    public void takePhoto() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                WebViewImageUploadHelper.getInstance(mActivity, mWebView).takePhoto();
            }
        });
    }
}
