/*
 * Login screen offering Facebook and Google+ sign-in, where either path ends by loading a server
 * connect URL into a WebView. When any page in that WebView finishes loading, it updates
 * ExpressGameActivity and closes this activity. On the Facebook path, the button calls onFblogin,
 * and the login result comes back through onActivityResult to callbackManager, which supplies the
 * access token for the connect URL. On the Google path, onClick connects the client, and
 * onConnectionFailed and resolveSignInError start a resolution that returns to onActivityResult
 * and triggers a reconnect. When onConnected fires, it posts the profile in the background and
 * loads the Google connect URL. The flags mSignInClicked and mIntentInProgress make sure errors
 * are resolved only after a tap, and only one resolution at a time.
 */
package com.dallaro.expressgame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Silences the lint warning raised by enabling JavaScript on mWebView in onCreate.
 */
@SuppressLint("SetJavaScriptEnabled")
public class LoginActivity extends Activity implements View.OnClickListener , GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener , GoogleApiClient.ServerAuthCodeCallbacks{
	private ToggleButton mScopeSelector;
	final Activity activity = this;
	private ImageView loginButton;
	// Google client to communicate with Google
	private GoogleApiClient mGoogleApiClient;
	/**
	 * REQUEST_CODE_* values are activity-result codes, and onActivityResult treats both as Google
	 * sign-in results. The dialog id is matched only in onCreateDialog, so it can share the value
	 * 1.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 1;
	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
	private static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;
	/**
	 * True while a resolution activity started by resolveSignInError is open, which stops
	 * onConnectionFailed from launching a second one. onActivityResult or a failed launch clears
	 * it.
	 */
	private boolean mIntentInProgress;/** Google+**/
	/**
	 * Set when the Google button is tapped. Only while it is true does onConnectionFailed try to
	 * resolve the failure; otherwise the result is just stored.
	 */
	private boolean mSignInClicked;/** Google+**/
	private String currentPersonName;
	private String Token;
	/**
	 * Holds the last failure from onConnectionFailed, which resolveSignInError reads. onStart only
	 * logs whether it is set.
	 */
	private ConnectionResult mConnectionResult;
	private ImageView mSignInButton;
	private String android_id;
	private CallbackManager callbackManager;
	private String full_name;
	private String photourl;
	private WebView mWebView;
	private Handler mHandler;
	private Runnable mRunnable;
	
	/**
	 * These fields are filled from the Google profile in onConnected and read later by
	 * getUserIdTask on a background thread.
	 */
	private String Id,CurrentLocation,Language,Birthday,UserId,Nickname;
	private int GenderType;

	/**
	 * onCheckServerAuthorization reads this to decide whether to ask for extra scopes, and
	 * onUploadServerAuthCode clears it once the code has been handled.
	 */
	private final AtomicBoolean mServerAuthCodeRequired = new AtomicBoolean(false);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		/** Facebook**/
		FacebookSdk.sdkInitialize(getApplicationContext());
		// The SDK is initialised on the line above before any Facebook object is created.
		// callbackManager gets the activity results forwarded from onActivityResult.
		callbackManager = CallbackManager.Factory.create();
		super.getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);//같은 activity가 나오면 기존 게 사라지게(한 액티비티로)
		loginButton = (ImageView) findViewById(R.id.login_facebook_btn);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFblogin();
			}
		});
		/** Facebook**/
		
		/** Google+**/
		mGoogleApiClient = buildGoogleApiClient(false); //Initializing google plus api client
		mSignInButton = (ImageView) findViewById(R.id.login_google_btn);
		mSignInButton.setOnClickListener(this);
		/** Google+**/
		android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);//디바이스 아이디값
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		}
		full_name="";
		// Find the WebView by its id
		mWebView = (WebView) findViewById(R.id.webView);
		// The background colour is cleared so the drawable set on the next line shows through
		// behind the page.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setBackgroundResource(R.drawable.back);
		/** 웹뷰 설정 **/
		// Enable JavaScript
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");//URLencoding값 깨짐방지
        // Whatever page finishes first, such as either connect URL, hands control back to
        // ExpressGameActivity and closes this screen. The cast assumes
        // ExpressGameActivity.mContext holds that activity.
        mWebView.setWebViewClient(new WebViewClient() {
	      public void onPageFinished(WebView view, String url)
	      {
	    	  // EndPage is assigned before onResume is called so the main activity sees the new
	    	  // value when it runs.
	    	  ExpressGameActivity.EndPage =4;
	    	  ((ExpressGameActivity)ExpressGameActivity.mContext).onResume("","");
	    	  LoginActivity.this.finish();
	        super.onPageFinished(view, url);
	      }
	 });
	}
	
	//페북로그인 
	private void onFblogin() {
       // Login is started before the callback is registered, which still works because the result
       // only arrives later through onActivityResult. Each tap registers the callback again on the
       // shared LoginManager.
       LoginManager loginManager = LoginManager.getInstance();
       loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile"));
       loginManager.registerCallback(callbackManager,new FacebookCallback<LoginResult>() {
			public void onSuccess(LoginResult loginResult) {
				// The access token is kept and sent, together with the device ID, in the connect
				// URL that UrlInfo builds.
				Token = loginResult.getAccessToken().getToken();
				mWebView.loadUrl(UrlInfo.getFacebookConnectUrl(android_id, Token));
				Profile.fetchProfileForCurrentAccessToken();
			}
			public void onCancel() {
				Toast.makeText(LoginActivity.this, "You canceled the FB sign in ", Toast.LENGTH_SHORT).show();
			}
			public void onError(FacebookException e) {
				Toast.makeText(LoginActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
			}
			});
	}
	
	/** Google+  **/
	private class getUserIdTask extends AsyncTask<Void, Void, String>
	{
	      /**
	       * Posts the Google profile fields and the device ID as a UTF-8 form to the SDK login
	       * URL. Any null field is sent as the text "null" because of the ""+ concatenation. The
	       * response is never read, and failures are only printed.
	       */
	      protected String doInBackground( Void... params)
	      {
	          ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	          nameValuePairs.add(new BasicNameValuePair("android_id", ""+android_id));
	          nameValuePairs.add(new BasicNameValuePair("UserId", ""+Id));
	          nameValuePairs.add(new BasicNameValuePair("CurrentLocation", ""+CurrentLocation));
	          nameValuePairs.add(new BasicNameValuePair("GenderType", ""+GenderType));
	          nameValuePairs.add(new BasicNameValuePair("Language", ""+Language));
	          nameValuePairs.add(new BasicNameValuePair("Birthday", ""+Birthday));
	          nameValuePairs.add(new BasicNameValuePair("UserName", ""+currentPersonName));
	          nameValuePairs.add(new BasicNameValuePair("Image", ""+photourl));
	          nameValuePairs.add(new BasicNameValuePair("gbn", "1"));
	          Log.e("nameValuePairs", ""+nameValuePairs);
	          HttpClient httpclient = new DefaultHttpClient();
	          Log.e("httpclient", ""+httpclient);
	          HttpPost httppost = new HttpPost(UrlInfo.URL_EXP_G_SDKLOGIN);
	          Log.e("httppost", ""+httppost);
	          try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
		      } catch (UnsupportedEncodingException e) {
		    	  e.printStackTrace();
		      }
	          Log.e("httppost2", ""+httppost);
	          try {
	              httpclient.execute(httppost);
	          } catch (ClientProtocolException e1) {
	              e1.printStackTrace();
	          } catch (IOException e1) {
	              e1.printStackTrace();
	          }
	          return UserId;
	     }
	     protected void onPostExecute(String result)
	     {
	          super.onPostExecute(result);
	     }
	}
	/**
	 * Handles only DIALOG_GET_GOOGLE_PLAY_SERVICES. A recoverable Play services error gets the
	 * library's dialog, whose result comes back with REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES. Other
	 * errors get a cancelable generic message. If services became available in the meantime, it
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_GET_GOOGLE_PLAY_SERVICES:
			int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			if (errorCode != ConnectionResult.SUCCESS) {
				if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
					return GooglePlayServicesUtil.getErrorDialog(errorCode, this,REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES);
				} else {
					return new AlertDialog.Builder(this)
							.setMessage(R.string.plus_generic_error)
							.setCancelable(true).create();
				}
			}
			break;
		default:
			return super.onCreateDialog(id);
		}
		return null;
	}
	
	/**
	 * Google request codes are handled here and return early; every other code goes to the
	 * Facebook callbackManager. On RESULT_OK, a client that is not connected reconnects to
	 * continue sign-in. Otherwise mSignInClicked is cleared so later failures are not resolved
	 * automatically.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent Data) {
		Log.e("resultCode : ", ""+resultCode);
		if (requestCode == REQUEST_CODE_SIGN_IN || requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES) {
			mIntentInProgress = false;
			if (resultCode == RESULT_OK) {
				if (!mGoogleApiClient.isConnected()) 
					mGoogleApiClient.reconnect();
					
			} else {
				mSignInClicked=false;
			}

			return;
		}
		/** Facebook**/
		callbackManager.onActivityResult(requestCode, resultCode, Data);
	}

	/* 재인증절차 시작 */
	@Override
	public GoogleApiClient.ServerAuthCodeCallbacks.CheckResult onCheckServerAuthorization(String idToken,
			Set<Scope> scopeSet) {
		Log.e("mServerAuthCodeRequired : ", ""+mServerAuthCodeRequired.get());
		// When a new server auth code is needed, this asks for the profile or login scope
		// depending on mScopeSelector, plus an app-data scope. Otherwise it reports that no extra
		// authorisation is needed.
		if (mServerAuthCodeRequired.get()) {
			Set<Scope> scopes = new HashSet<Scope>();
			if (mScopeSelector.isChecked()) {
				scopes.add(Plus.SCOPE_PLUS_PROFILE);
			} else {
				scopes.add(Plus.SCOPE_PLUS_LOGIN);
			}
			scopes.add(new Scope("https://www.googleapis.com/auth/drive.appdata"));
			return GoogleApiClient.ServerAuthCodeCallbacks.CheckResult.newAuthRequiredResult(scopes);
		} else {
			return GoogleApiClient.ServerAuthCodeCallbacks.CheckResult.newAuthNotRequiredResult();
		}
	}
	
	@Override //로그인 성공하고 Google로 부터 리턴 받은값
	public boolean onUploadServerAuthCode(String idToken,String serverAuthCode) {
		Log.e("auth code : ", "upload server auth code requested, faking success");
		
		// Usually you'd actually upload the auth code to your server here to
		// exchange it for an access token and join it to the currently
		// authenticated user. The client knows whether the auth code is
		// successfully sent to the server or there have been some errors when
		// sending it to server
		mServerAuthCodeRequired.set(false);
		// Returning true tells the client the code was handled, and the flag was cleared just
		// above.
		return true;
	}
	/* 재인증절차 끝 */

	@Override//로그인 하고 GooglePlus화면으로 부터 아이디등 받아오는 메소드
	public void onConnected(Bundle connectionHint) {
	    // getCurrentPerson can return null, in which case nothing is posted or loaded, but
	    // mSignInClicked is still cleared below.
	    Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
	    if (currentPerson != null) {
			currentPersonName = currentPerson.getDisplayName(); //가지고 오고 싶은값
			CurrentLocation = currentPerson.getCurrentLocation();
			GenderType = currentPerson.getGender(); //0:남자, 1:여자
			Id = currentPerson.getId();
			Language = currentPerson.getLanguage();
			Birthday = currentPerson.getBirthday();
			Nickname = currentPerson.getNickname();
			photourl = currentPerson.getImage().getUrl();
			// The background post and the WebView load start together without any ordering. The
			// WebView's first finished page may close this activity while the post is still
			// running.
			new getUserIdTask().execute();
			mWebView.loadUrl(UrlInfo.getGoogleConnectUrl(android_id));
		}
		mSignInClicked = false;
	}
	
	/**
	 * Scans the button's children in index order and sets the text on the first TextView it finds,
	 * then stops. If there is no TextView child, the button is left unchanged.
	 */
	protected void setGooglePlusButtonText(SignInButton signInButton,
			String buttonText) {
		// Find the TextView that is inside of the SignInButton and set its text
		for (int i = 0; i < signInButton.getChildCount(); i++) {
			View v = signInButton.getChildAt(i);

			if (v instanceof TextView) {
				TextView mTextView = (TextView) v;
				mTextView.setText(buttonText);
				return;
			}
		}
	}

	/**
	 * Reconnects straight away whatever the cause of the suspension was.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Failures that arrive while a resolution is open are ignored, because that resolution's
		// outcome comes back through onActivityResult instead.
		if (!mIntentInProgress) {
			// Store the ConnectionResult so that we can use it later when the
			// user clicks
			// 'sign-in'
			mConnectionResult = result;

			if (mSignInClicked) {
				// The user has already clicked 'sign-in' so we attempt to resolve all
				// errors until the user is signed in, or they cancel.
				resolveSignInError();
			}

		}
	}
	/**
	 * Method to resolve any signin errors
	 * */
	private void resolveSignInError() {
		// If the result has no resolution, nothing happens and the user stays signed out.
		// mIntentInProgress is set before the launch so that a SendIntentException can reset it
		// and retry the connect.
		if (mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				Log.e("resultCode : ", ""+1);
				mConnectionResult.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				Log.e("resultCode : ", ""+1);
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
	}
	/** Google+**/
	
	private GoogleApiClient buildGoogleApiClient(boolean useProfileScope) { 

		// When we build the GoogleApiClient we specify where connected and
		// connection failed callbacks should be returned, which Google APIs our
		// app uses and which OAuth 2.0 scopes our app requests.
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this);

		// When a server client id is configured, the server auth code flow is requested and this
		// activity answers its callbacks. isUsingOfflineAccess applies the same test.
		String serverClientId = getString(R.string.server_client_id);
		if (!TextUtils.isEmpty(serverClientId)) {
			builder.requestServerAuthCode(serverClientId, this);
		}
		// onCreate passes false, so the client uses the full login scope with the
		// MomentUtil.ACTIONS activity types.
		if (useProfileScope) {
			builder.addApi(Plus.API)
					.addScope(Plus.SCOPE_PLUS_PROFILE);
		} else {
			builder.addApi(
					Plus.API,
					Plus.PlusOptions.builder()
							.addActivityTypes(MomentUtil.ACTIONS).build())
					.addScope(Plus.SCOPE_PLUS_LOGIN);
		}
		return builder.build();
	}

	private boolean isUsingOfflineAccess() {
		return !TextUtils.isEmpty(getString(R.string.server_client_id));
	}

	@Override
	public void onStart() {
		// Every start with an already connected client clears the default account before
		// reconnecting, so the next sign-in does not silently reuse the previous account.
		super.onStart();
		//웹뷰에서 로그아웃하면 mGoogleApiClient를 disconnect 시킨다
		if (mGoogleApiClient.isConnected())
			mGoogleApiClient.clearDefaultAccountAndReconnect();
		if(mConnectionResult!=null){
			Log.e("로그아웃중 : ", ""+mConnectionResult);
		}else{
			Log.e("로그인중 : ", ""+mConnectionResult);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
    public void onSaveInstanceState(Bundle outState) {
    }
	@Override
	public void onClick(View view) { //button을 누르면 온다.
		switch (view.getId()) {
			case R.id.login_google_btn: //google+button
					// Taps are ignored while a connect is still in progress. If Play services are
					// missing, the dialog built in onCreateDialog is shown and no connect is
					// attempted.
					if (!mGoogleApiClient.isConnecting()) {
						int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
						if (errorCode != ConnectionResult.SUCCESS) {
							showDialog(DIALOG_GET_GOOGLE_PLAY_SERVICES);
							return;
						}
						// This is set before connecting so that a failure callback resolves the
						// error immediately instead of only storing it.
						mSignInClicked = true;
						mGoogleApiClient.connect();
					}
			break;
		}
	}

	/**
	 * Clears the Google default account only when the client is connected. The Facebook session is
	 * not touched here.
	 */
	public void Logout(){
		if (mGoogleApiClient.isConnected()) //구글 , FB 로그인 했다가 로그아웃했을때 다시 로그인할때 아이디 기존에 있던 거 사용하도록 하기 위해서 
			mGoogleApiClient.clearDefaultAccountAndReconnect();
	}
}
