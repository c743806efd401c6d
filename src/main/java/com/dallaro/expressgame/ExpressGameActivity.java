package com.dallaro.expressgame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressLint("SetJavaScriptEnabled")
public class ExpressGameActivity extends Activity {

    /**
     * Static so other screens can reach this activity's WebView and page choice without holding a
     * reference. They point at the last created instance and are replaced on each onCreate.
     */
    static Context mContext;
    static WebView mWebView;
    /**
     * Chooses what onResume(String, String) shows: 1 to 4 each pick a fixed page, and any other
     * value, 0 included, reloads the current page.
     */
    static int EndPage;

    /**
     * Kept so that case 4 of onResume(String, String) can rebuild the same start URL that onCreate
     * loaded.
     */
    private String android_id;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_game);
        mContext = this;

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setBackgroundResource(R.drawable.back);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.setWebViewClient(new WebViewClient() {
            // WebView 에게 새로운 URL 주소를 줄때 호출되는 메서드
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("subpage://")) {
                    Intent i = new Intent(ExpressGameActivity.this, SubActivity.class);
                    i.putExtra("sURL", url.substring("subpage://".length()));
                    startActivity(i);
                    overridePendingTransition(R.anim.anim_in2, R.anim.anim_out2);
                    return true;
                } else if (url.startsWith("login://")) {
                    startActivity(new Intent(ExpressGameActivity.this, LoginActivity.class));
                    return true;
                }
                // Other URLs fall through to the default client, which returns false, so the
                // WebView loads them in place.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // 푸시 등록
        startService(new Intent(this, MessageReceivingService.class));

        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);//디바이스 아이디값
        String startUrl = UrlInfo.getStartUrl(android_id);
        Log.i("StartUrl", startUrl);
        mWebView.loadUrl(startUrl);
    }

    // 서브페이지, 로그인 화면이 닫힐때 EndPage 가 가리키는 페이지를 보여준다
    public void onResume(String arg1, String arg2) {
        // This is an overload, not the no-argument lifecycle callback, so the platform never calls
        // it and closing screens must call it themselves.
        switch (EndPage) {
            case 1:
                mWebView.loadUrl(UrlInfo.URL_EXP_INDEX2);
                break;
            case 2:
                mWebView.loadUrl(UrlInfo.URL_EXP_PRE);
                break;
            case 3:
                mWebView.loadUrl(UrlInfo.URL_EXP_PRE1);
                break;
            case 4:
                mWebView.loadUrl(UrlInfo.getStartUrl(android_id));
                break;
            default:
                mWebView.reload();
        }
    }

    // 런처 아이콘 뱃지 갯수
    static void updateIconBadge(Context context, int count) {
        // The intent carries the package and this activity's class name so that a launcher
        // listening for this broadcast can find the icon. A count of 0 is sent as is.
        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badgeIntent.putExtra("badge_count", count);
        badgeIntent.putExtra("badge_count_package_name", context.getPackageName());
        badgeIntent.putExtra("badge_count_class_name", ExpressGameActivity.class.getName());
        context.sendBroadcast(badgeIntent);
    }
}
