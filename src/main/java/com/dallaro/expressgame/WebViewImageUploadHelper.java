/*
 * Lets a page start a gallery pick or a camera shot, then posts the chosen image to the upload URL
 * and hands the server's reply to the page's uploadResult JavaScript function. A single shared
 * instance is rebound to the current Activity and WebView on every getInstance call. The calls
 * come in pairs: pickImage is followed by updateContent(Uri) with the picked item, and takePhoto
 * by updateContent() for the file it named. The upload runs on an AsyncTask and reports back on
 * the main thread.
 */
package com.dallaro.expressgame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

// 웹페이지에서 고른 사진, 찍은 사진을 서버로 올리고 결과를 웹페이지에 알려준다
public class WebViewImageUploadHelper {

    /**
     * Request codes that come back with the pick or camera result. SubActivityTest expects 10002
     * for a pick and 10003 for a photo.
     */
    static final int REQUEST_PICK_IMAGE = 10002;
    static final int REQUEST_TAKE_PHOTO = 10003;

    /**
     * One instance serves the whole process, so the mPhotoFile set by takePhoto is still there
     * when the camera result leads to updateContent().
     */
    private static WebViewImageUploadHelper sInstance;

    private Activity mActivity;
    private WebView mWebView;
    private File mPhotoFile;

    public static WebViewImageUploadHelper getInstance(Activity activity, WebView webView) {
        if (sInstance == null) {
            sInstance = new WebViewImageUploadHelper();
        }
        sInstance.mActivity = activity;
        sInstance.mWebView = webView;
        return sInstance;
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mActivity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    public void takePhoto() {
        // The millisecond timestamp gives each shot its own file in the app's external pictures
        // folder. Calling takePhoto again before the first result comes back replaces mPhotoFile.
        mPhotoFile = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
        mActivity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    // 갤러리에서 고른 사진
    public void updateContent(Uri uri) {
        try {
            upload(new InputStreamBody(mActivity.getContentResolver().openInputStream(uri),
                    ContentType.create("image/jpeg"), "image.jpg"));
        } catch (FileNotFoundException e) {
            // An unreadable Uri only prints the trace. Nothing is uploaded, and the page never
            // gets an uploadResult call.
            e.printStackTrace();
        }
    }

    // 카메라로 찍은 사진
    public void updateContent() {
        upload(new FileBody(mPhotoFile, ContentType.create("image/jpeg")));
    }

    private void upload(final ContentBody image) {
        // Copied before the task starts, so a later getInstance that rebinds to another WebView
        // cannot redirect this upload's answer.
        final WebView webView = mWebView;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HttpPost httppost = new HttpPost(UrlInfo.URL_EXP_UPLOAD);
                httppost.setEntity(MultipartEntityBuilder.create().addPart("file", image).build());
                try {
                    // BasicResponseHandler returns the body for a 2xx reply and throws an
                    // IOException subclass for any other status. Failed statuses and network
                    // errors therefore both end up as an empty result.
                    return new DefaultHttpClient().execute(httppost, new BasicResponseHandler());
                } catch (IOException e) {
                    Log.i("upload", "" + e.getMessage());
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // JSONObject.quote turns the reply into a JavaScript string literal. A body of
                // saved 5 becomes javascript:uploadResult("saved 5"), and a failure gives
                // uploadResult("").
                webView.loadUrl("javascript:uploadResult(" + JSONObject.quote(result) + ")");
            }
        }.execute();
    }
}
