/*
 * Handles incoming broadcasts: one with a "msg" extra increments the shared count, updates the
 * launcher badge and posts a notification; one without it resets the count and badge to zero.
 */
package com.dallaro.expressgame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ExternalReceiver extends BroadcastReceiver{
	static int msgCnt=0;
	@Override
	public void onReceive(Context context, Intent intent){
		if(intent!=null){//만약 사용자가 추가적으로 보낼메세지가 broadcasting되어 올경우
			Bundle extras = intent.getExtras();
			String msg = intent.getStringExtra("msg");
			String title = intent.getStringExtra("title");
			if(msg!=null){
				Log.i("msg", msg);
				msgCnt++;
				Log.i("msgCnt", msgCnt+"");
				// These are set before saveToLog, because the notification text and title are read
				// from these static fields.
				MessageReceivingService.msg = msg;
				MessageReceivingService.title = title;
				ExpressGameActivity.updateIconBadge(context, msgCnt);
				MessageReceivingService.saveToLog(extras, context);
			}else{
				msgCnt=0;
				ExpressGameActivity.updateIconBadge(context, 0);
			}
		}
	}
	
}
