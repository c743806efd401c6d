package com.dallaro.expressgame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class SubActivity extends Activity {

    private WebView mWebView;
    private static String mUrl;

    private ProgressBar mLoadingProgressBar = null;

    /**
     * Created with the activity on the main thread, so Runnables posted here from
     * JavaScript-bridge threads run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Goes up by one for each link the WebView loads itself and down by one on a bridge goBack or
     * an "act=close2" link; at zero, goBack closes the screen instead of stepping back.
     */
    private int Cnt=0;
    final Activity activity=this;

    private WebViewInterface mWebViewInterface;

    /**
     * Request code that ties the image chooser started in MyChromeClient.openFileChooser to its
     * answer in onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE   = 10001;
    /**
     * Pending upload callback from the page; it is set when the chooser opens and cleared once a
     * value, possibly null, is passed back.
     */
    private ValueCallback<Uri> mUploadMessage;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Path the camera intents are asked to write to; it exists on disk only if a camera app saved
     * a photo there.
     */
    public File mTempFile;

    /**
     * Routes activity results to the upload callback or to WebViewImageUploadHelper by request
     * code.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results other than RESULT_OK are dropped for every request except the file chooser,
        // whose callback must still be answered so the page's upload can finish.
        if(resultCode != RESULT_OK && requestCode != FILECHOOSER_RESULTCODE) {
            return;
        }

        if(requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            // A cancelled or empty result becomes null, and the page receives that as "no file
            // chosen".
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // If a camera app wrote the temp file, that photo is sent in place of any picked URI;
            // otherwise the gallery URI, or null, is passed on.
            if (mTempFile.exists())
            {
                mUploadMessage.onReceiveValue(Uri.fromFile(mTempFile));
                mUploadMessage = null;
            }
            else
            {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }

        } else if(requestCode == WebViewImageUploadHelper.REQUEST_PICK_IMAGE) {

            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // The picked image URI goes to the helper instance for this WebView; null is passed
            // through when nothing was picked.
            WebViewImageUploadHelper.getInstance(this, mWebView).updateContent(result);

        } else if (requestCode == WebViewImageUploadHelper.REQUEST_TAKE_PHOTO) {

            // A photo result is forwarded only when the camera reports success; the helper is
            // called without a URI.
            if(resultCode == RESULT_OK) {
                WebViewImageUploadHelper.getInstance(this, mWebView).updateContent();

            }

        }

    }

    // 웹뷰 캐시삭제
    public void clearApplicationCache(java.io.File dir){
        // Starts from the app cache directory when called with null, then deletes files
        // depth-first.
        if(dir==null)
            dir = getCacheDir();
        if(dir==null)
            return;
        java.io.File[] children = dir.listFiles();
        try{
            CookieManager cm = CookieManager.getInstance();
            // Session cookies are removed on every call, including each recursive call for a
            // subdirectory.
            cm.removeSessionCookie();
            // Deletes each file and recurses into directories; any exception, including one from a
            // null listing, is caught and ignored.
            for(int i=0;i<children.length;i++)
                if(children[i].isDirectory())
                    clearApplicationCache(children[i]);
                else children[i].delete();
        }
        catch(Exception e){}
    }

    /**
     * Sets up the refresh gesture, WebView settings and JavaScript bridges, then loads URL_ROOT
     * plus the "sURL" extra passed by the opener.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_game_sub);


        // Runs before the WebView is created, so every sub-page starts with an empty cache and no
        // session cookies.
        clearApplicationCache(null);

        Intent mIntentSub = getIntent();
        mIntentSub.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String SubURL = mIntentSub.getStringExtra("sURL");
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        /**
                         * In this method perform the task which you want to do while refreshing.
                         * Also you want to stop the refreshing icon by setRefreshing(false) after
                         * finishing your refresh task.
                         */

                        mWebView.reload();
                        // The spinner is cleared at once, right after reload() is called, without
                        // waiting for the page to finish loading.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        mWebView = (WebView)findViewById(R.id.webView);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setBackgroundResource(R.drawable.back);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Page script reaches AndroidBridge as window.ExpressGame and WebViewInterface as
        // window.Android.
        mWebView.addJavascriptInterface(new AndroidBridge(), "ExpressGame");

        // 웹뷰 옵션
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);

        // UserAgent 값 설정방법
        String newUserAgent = webSettings.getUserAgentString(); // 기존의 UserAgent 값을 가져온다.
        newUserAgent = newUserAgent.replace("Android", "Android");
        // Deletes every "Chrome" token from the default agent string, so the server sees the agent
        // without it.
        newUserAgent = newUserAgent.replace("Chrome", "");
        webSettings.setUserAgentString(newUserAgent);


        // 웹페이지내에 인터페이스가져오기 위한 작업
        mWebViewInterface = new WebViewInterface(this, mWebView, getIntent());
        mWebView.addJavascriptInterface(mWebViewInterface, "Android" );

        // These setters exist from API 16, so older devices keep their default file-URL access.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // A single dialog is reused for every load; it is shown in onPageStarted and dismissed in
        // onPageFinished.
        final MyProgressDialog progressDialog = MyProgressDialog.show(this, "", "", true, true, null);
        // 프로그래스 바
        mWebView.setWebViewClient(new WebViewClient() {
            // 페이지가 로딩이 시작 되었을때
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressDialog.show();
            }

            // 페이지가 로딩이 끝났을때
            @Override
            public void onPageFinished(WebView view, String url) {
                // Makes the WebView visible once a page has finished loading.
                mWebView.setVisibility(View.VISIBLE);
                if ( progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            // WebView 에게 새로운 URL 주소를 줄때 호출되는 메서드
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                boolean bRtn = false;

                // Only plain "http:" is sent to an outside viewer; "https:" falls through and can
                // load inside the WebView.
                if ( url.startsWith("http:") ) {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(it);
                    bRtn = true;

                } else {
                    String host = uri.getHost();
                    String scheme = uri.getScheme();

                    // Copies the "text" parameter to the clipboard and shows the "message"
                    // parameter in a centred custom toast; the link itself is never loaded.
                    if(url.startsWith("subpage://copy_clipboard")){

                        try{
                            String copyText = uri.getQueryParameter("text");
                            String message = uri.getQueryParameter("message");

                            // Before Honeycomb the text is also set through the legacy text
                            // clipboard.
                            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
                                android.text.ClipboardManager clip = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                clip.setText(copyText);
                            }

                            Log.d("copy_clipboard",copyText);


                            LayoutInflater inflater = getLayoutInflater();
                            View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.toast_layout));
                            TextView text = (TextView) layout.findViewById(R.id.text);

                            Toast toast = new Toast(getApplicationContext());
                            // String concatenation shows a missing "message" parameter as the text
                            // "null".
                            text.setText(""+message);

                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();

                            // The text is stored as plain ClipData labelled "Copied Text",
                            // whatever the API level.
                            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData cd = ClipData.newPlainText("Copied Text", copyText);
                            clipboardManager.setPrimaryClip(cd);

                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                        bRtn =true;


                    }else if(url.startsWith("subpage://noti_msg")){

                        try{
                            // Shows only the toast, with the same layout as the clipboard branch.
                            String message = uri.getQueryParameter("message");


                            LayoutInflater inflater = getLayoutInflater();
                            View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.toast_layout));
                            TextView text = (TextView) layout.findViewById(R.id.text);

                            Toast toast = new Toast(getApplicationContext());
                            text.setText(""+message);

                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();

                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                        bRtn =true;

                    } else {

                        String Sub_URL  = host+"?" ;

                        try{

                            String idx = uri.getQueryParameter("idx");
                            if(idx == null)
                            {
                                Sub_URL += "idx=";
                            }
                            else
                            {
                                Sub_URL += "idx=" + Uri.encode(idx);
                            }
                        }catch(Exception e){
                            Log.d("idx","");
                        }

                        try{

                            String end = uri.getQueryParameter("end");
                            if(end == null)
                            {
                                Sub_URL += "&end=";
                            }
                            else
                            {
                                Sub_URL += "&end=" + Uri.encode(end);
                            }
                        }catch(Exception e){
                            Log.d("end","");
                        }

                        try{

                            String id = uri.getQueryParameter("id");
                            if(id == null)
                            {
                                Sub_URL += "&id=";
                            }
                            else
                            {
                                Sub_URL += "&id=" + Uri.encode(id);
                            }
                        }catch(Exception e){
                            Log.d("id","");
                        }

                        try{

                            String TN = uri.getQueryParameter("TN");
                            if(TN == null)
                            {
                                Sub_URL += "&TN=";
                            }
                            else
                            {
                                Sub_URL += "&TN=" + Uri.encode(TN);
                            }
                        }catch(Exception e){
                            Log.d("TN","");
                        }

                        try{

                            String cID = uri.getQueryParameter("cID");
                            if(cID == null)
                            {
                                Sub_URL += "&cID=";
                            }
                            else
                            {
                                Sub_URL += "&cID=" + Uri.encode(cID);
                            }
                        }catch(Exception e){
                            Log.d("cID","");
                        }

                        try{

                            String logout = uri.getQueryParameter("logout");
                            if(logout == null)
                            {
                                Sub_URL += "&logout=";
                            }
                            else
                            {
                                Sub_URL += "&logout=" + Uri.encode(logout);
                            }
                        }catch(Exception e){
                            Log.d("logout","");
                        }

                        try{

                            String mode = uri.getQueryParameter("mode");
                            if(mode == null)
                            {
                                Sub_URL += "&mode=";
                            }
                            else
                            {
                                Sub_URL += "&mode=" + Uri.encode(mode);
                            }
                        }catch(Exception e){
                            Log.d("mode","");
                        }

                        try{

                            // When "act" is absent, equals throws on null and the catch skips to
                            // the scheme dispatch below.
                            String act = uri.getQueryParameter("act");
                            // Finishes this screen but still goes on to the scheme dispatch, so a
                            // "subpage:" link can also open a new sub-page.
                            if(act.equals("close")){
                                Log.d("act",""+act);
                                finish();
                            }
                            if(act.equals("close2")){

                                // Rolls back the counter, then reloads the main screen's static
                                // WebView on the community page and brings that activity to the
                                // front, clearing the screens above it.
                                Cnt -= 1;

                                Intent i = new Intent(SubActivity.this, ExpressGameActivity.class);
                                ExpressGameActivity.mWebView.loadUrl(UrlInfo.URL_EXP_COMMUNITY);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(i);
                                finish();
                                return true;
                            }

                        }catch(Exception e){
                            Log.d("cID","");
                        }

                        Log.d("Count ", ""+Cnt);
                        Log.d("WebView", scheme);

                        // A "subpage" link opens another SubActivity on top, and that activity
                        // loads URL_ROOT plus the rebuilt query.
                        if (scheme.equals("subpage")) {
                            Log.d("Sub_URL", ""+Sub_URL);
                            Intent i = new Intent();
                            ComponentName comp = new ComponentName(SubActivity.this, SubActivity.class);
                            i.setComponent(comp);
                            // The new activity reads this in onCreate as its "sURL" extra.
                            i.putExtra("sURL", Sub_URL);
                            startActivity(i);
                            overridePendingTransition(R.anim.anim_in2, R.anim.anim_out2);
                            bRtn =true;

                        } else if (scheme.equals("lang")) {
                            Log.d("WebView", "overriden");
                            // Finishes this screen, starts the main activity again, then ends the
                            // whole process.
                            finish();
                            Intent i2 = new Intent(activity, ExpressGameActivity.class);
                            startActivity(i2);
                            System.exit(0);
                            bRtn = true;
                        } else if (scheme.equals("close")) {
                            Log.d("WebView", "overriden");

                            // The link is consumed and nothing else happens, so the page stays as
                            // it is.
                            bRtn = true;
                        } else if (scheme.equals("exit2")) {
                            Log.d("WebView", "overriden");
                            // Sends the task to the background, finishes this screen and ends the
                            // process.
                            moveTaskToBack(true);
                            finish();
                            System.exit(0);
                            bRtn = true;
                        } else if (scheme.equals("market")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            bRtn = true;
                        } else if (scheme.equals("mailto")) {
                            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                            startActivity(i);
                            bRtn = true;
                        } else {
                            // Any other scheme, such as "https", loads inside this WebView and
                            // adds one to the history count that goBack uses.
                            Cnt += 1;
                            // The base client returns false here, so the WebView loads the link
                            // itself.
                            bRtn = super.shouldOverrideUrlLoading(view, url);
                        }
                    }
                }

                return bRtn;
            }
        });

        // The opener's "sURL" is taken as a path relative to URL_ROOT.
        mWebView.loadUrl(UrlInfo.URL_ROOT+SubURL);

        // Set after loadUrl, so the file-chooser and dialog hooks are in place by the time the
        // page first uses them.
        mWebView.setWebChromeClient(new MyChromeClient());
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRtn = false;

        // BACK walks the WebView history first; only when there is nothing to go back to does it
        // reach onBackPressed through the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            bRtn = true;
        } else {
            bRtn = super.onKeyDown(keyCode, event);
        }

        return bRtn;
    }

    @Override
    public void onBackPressed() {

        // Closing a sub-page also calls the main activity's two-argument onResume through its
        // static context.
        finish();
        ((ExpressGameActivity) ExpressGameActivity.mContext).onResume("", "");
        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
    }


    // 웹뷰에 인터페이스 생성
    class AndroidBridge {

        /**
         * JavaScript calls run on a WebView thread, so each method only posts a Runnable to the
         * UI-thread handler.
         */
        @JavascriptInterface
        public void goBack(final String arg) {

            handler.post(new Runnable() {
                public void run() {
                    // While links loaded in place remain, this steps back one page; at zero it
                    // closes like the back button.
                    if(Cnt>0){
                        Cnt -= 1;
                        mWebView.goBack();
                    }else{
                        finish();
                        ((ExpressGameActivity) ExpressGameActivity.mContext).onResume("", "");
                        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                    }
                }
            });
        }

        @JavascriptInterface
        public void EndPage(final int arg) {
            // must be final

            handler.post(new Runnable() {
                public void run() {
                    // Stores the page's value in the main activity's static field, on the UI
                    // thread.
                    ExpressGameActivity.EndPage = arg;
                }
            });
        }

        @JavascriptInterface
        public void goClose(final String arg) {

            handler.post(new Runnable() {
                public void run() {

                    // Closes the screen like onBackPressed, but with a zoom exit in place of the
                    // slide animation.
                    finish();
                    ((ExpressGameActivity) ExpressGameActivity.mContext).onResume("", "");
                    overridePendingTransition(0, R.anim.zoom_exit);
                }
            });
        }


    }

    public class MyChromeClient extends WebChromeClient{

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // The older WebView upload hooks, with and without accept type and capture, all lead
            // to the one-argument version.
            openFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // Saves the callback that onActivityResult must answer once the chooser returns.
            mUploadMessage = uploadMsg;
            File imageStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "test");
            if (!imageStorageDir.exists()) {
                imageStorageDir.mkdir();
            }
            // A file name based on the current time in milliseconds, so each chooser gets its own
            // output path.
            mTempFile = new File(imageStorageDir, "photo_" + (new Date()).getTime() + ".jpg");
            List<Intent> intentList = new ArrayList<Intent>();

            Intent pickIntentphoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(pickIntentphoto, 0);
            for (ResolveInfo res : listCam) {
                final String packageName = res.activityInfo.packageName;
                final Intent intent = new Intent(pickIntentphoto);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(packageName);
                // Each camera app gets its own explicit intent with the shared temp file as the
                // output target.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile) );
                intentList.add(intent);
            }
            // The base chooser lists image pickers; the camera intents are offered next to them as
            // extra initial choices.
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            pickIntent.setType("image/*");
            Intent chooserIntent = Intent.createChooser(pickIntent, "File Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[0]));
            // The answer arrives in onActivityResult under FILECHOOSER_RESULTCODE.
            startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }


        @Override
        public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
        {
            // Replaces the default alert with a non-cancellable dialog, so the JsResult is only
            // settled through the OK button.
            new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle("[EXP Game]")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.confirm();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

            // Returning true tells the WebView that this client shows the dialog and will settle
            // the result.
            return true;
        };


        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

            // The page's confirm() gets true from "yes" through confirm() and false from "no"
            // through cancel().
            new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_HOLO_LIGHT)

                    .setTitle("[EXP Game]")
                    .setMessage(message)
                    .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton("no", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }


    }

}
