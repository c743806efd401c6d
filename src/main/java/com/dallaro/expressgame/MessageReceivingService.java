/*
 * Registers the device for GCM push and posts status-bar notifications for received messages. When
 * the first-launch preference is unset or true, onCreate calls register. register obtains a
 * registration id in the background and posts it with the device ID to the registration URL.
 * ExternalReceiver writes the static msg and title fields and then calls saveToLog, which builds a
 * notification that opens ExpressGameActivity. These static fields are the only state shared with
 * the receiver, so each notification shows whatever was written last.
 */
package com.dallaro.expressgame;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;

public class MessageReceivingService extends Service{
	static String msg,title;
	/**
	 * Assigned in onCreate, so it stays null until the service has been created at least once.
	 */
	public static SharedPreferences savedValues;
	static String GCM_REGISTER_URL = UrlInfo.URL_EXP_REGID;
	/**
	 * Replaced by a new client on every goHttpPost call, and its connection manager is shut down
	 * after that single request.
	 */
	static DefaultHttpClient  client;
	static String url ;
	static int msgCnt=0;
	private GoogleCloudMessaging gcm;

 	public static void sendToApp(Bundle extras, Context context) {
	}
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, not bound to.
		return null;
	}
	
	public void onCreate(){
		super.onCreate();
		String preferences = getString(R.string.preferences);
		savedValues = getSharedPreferences(preferences, MODE_PRIVATE);//MODE_PRIVATE:private
        //GCM register	
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
        }
		gcm = GoogleCloudMessaging.getInstance(getBaseContext());
		// first_launch defaults to true when it is unset, so register runs on every service
		// creation unless false is stored under that key.
		if (savedValues.getBoolean(getString(R.string.first_launch), true))
			register();
	}
	/**
	 * The extras are ignored here; the notification content comes from the static msg and title
	 * fields.
	 */
	protected static void saveToLog(Bundle extras, Context context) {//마지막 호출되서 여기서 일처리
		Intent appActivity = new Intent(context,ExpressGameActivity.class);
		postNotification(appActivity, context);	
	}
	
	/** Posts a notification of a received message.*/
	protected static void postNotification(Intent appActivity, Context context) {//notification객체 생성		
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		//기기의 상태바에 메세지를 넣기 위한 최소한의 단위가 현 파라미터(Notification)
		int notifyId = (int) System.currentTimeMillis();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,appActivity, 20);
		//getActivity(상태바에 올리고 아이템리스트에서 해당 아이템 누를시)처리 로직이 있는 activity실행
		// Create the Notification that is shown in the notification panel.
		Notification notif = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
		.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
		.setContentText(msg)
		.setContentTitle(title)
		.setVibrate(new long[] {1000,1000})
		.setContentIntent(pendingIntent) //getActivity(row에 해당하는 item을 눌렀을경우)
		.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
		.setAutoCancel(true)// 메가 버튼 누를시 알림 제거 
		.getNotification();

		// The notification is always built but only shown when msg is set, and ExternalReceiver
		// sets it before calling in.
		if(msg!=null){
			mNotificationManager.notify(notifyId, notif);
		}
	}
	
	private void register() {
		new AsyncTask<Object,Object,Object>(){
			@Override
			protected Object doInBackground(Object... params) {
				try {
					// gcm.register blocks, which is why it runs in doInBackground. An IOException
					// is logged, and in that case nothing is posted to the server.
					String registrationId = gcm.register(getString(R.string.project_number));//객체생성후 regid를 얻는다.
					Log.i("registrationId", registrationId);

					//서버에 등록된 증몹여부 확인
					String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
					Log.i("android_id", android_id);
					String result = registerDB( android_id, registrationId);
					Log.i("result", result);
				} catch (IOException ex) {
					Log.i("Registration Error",ex.getMessage());
				}
				return true;
			}
			
			// Returns the server's response body, or "-3" when the post gave null or an empty
			// string. Testing "".equals first is fine with null, because equals(null) returns
			// false.
			private String registerDB( String android_id, String registrationId) {
				String result = "";
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("android_id", android_id));
				nameValuePairs.add(new BasicNameValuePair("regId",registrationId));
				try{
					Log.i("GCM_REGISTER_URL", GCM_REGISTER_URL);
					result = goHttpPost(GCM_REGISTER_URL, nameValuePairs);
				}catch(IOException e){
					e.printStackTrace();
				}
				if("".equals(result) || result==null){
					result = "-3"; //timeout
				}
				return result;
			}
			
			// Posts the pairs as a UTF-8 form and reads the body through BasicResponseHandler,
			// which throws for any status of 300 or above. Every exception from execute is caught,
			// so the method returns null in those cases.
			private String goHttpPost(String url, List<BasicNameValuePair> nameValuePairs) throws ClientProtocolException, IOException {
				String result=null;
				client = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				try {
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Adds fixed "from" and User-Agent header values to every request this client
				// sends.
				client.addRequestInterceptor(new HttpRequestInterceptor() {
					@Override
					public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
						// set header(request) capture
						request.addHeader("from", "hhh");
						request.setHeader("User-Agent", "kkk");
					}
				});
				ResponseHandler<String> responseHandler =new BasicResponseHandler();//http method 통신에 response정해진 스팩에 가져오도록하는 클래스(생성자로 상태확인)
				try {//통신<HTTP METHOD>부분 읽는곳
					result = client.execute(httppost, responseHandler);
				}catch (Exception e) {
					e.printStackTrace();
					Log.i("result", ""+result);
				}
				// Releases the client's connections once the single request is done.
				client.getConnectionManager().shutdown();
				Log.i("result", ""+result);
				return result;
			}
		}.execute(null,null,null);
	}

}
