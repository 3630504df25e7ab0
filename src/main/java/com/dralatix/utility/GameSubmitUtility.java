/*
 * Sends gamification actions to the server and turns the asynchronous result into Handler
 * messages. submitGamePoint builds a JSON-RPC web service whose callbacks post HANDLER_SUCCSS or
 * HANDLER_FAIL to the given handler. It sends the action only when a Gamification component is
 * configured and a GameActivity record exists for the code. getHandler builds a receiving Handler
 * that may show the server's response text on success and reports failure for any other message
 * code, each optionally passed on to a GameSubmitCustomResultListener. The shorter overloads pair
 * the two through a handler with no listener.
 */
package com.dralatix.utility;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.GameActivity;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.GameModule;

import java.util.ArrayList;

public class GameSubmitUtility {
	
	/**
	 * Values for Message.what, read by the Handler from getHandler.
	 */
	public static final int HANDLER_SUCCSS = 3;
	public static final int HANDLER_FAIL = 4;
	
	/**
	 * Called from handleMessage, so it runs on the thread of the Handler's Looper.
	 */
	public interface GameSubmitCustomResultListener{
		public void onGameSubmitSuccess();
		public void onGameSubmitFail();
	}
	
	/**
	 * With a null handler the request is still sent, but its result is dropped.
	 */
	public static void submitGamePoint(final Handler handler, Context context, String activityCode, String gameCode){
		
		WebService ws = new JSONRPCWebService(new WebServiceCallbackAdapter(){
			@Override
			public void webServiceFail(final String errorMessage, final Bundle bundle) {
				if(handler!=null){
					final Message msg = handler.obtainMessage();
					msg.what = HANDLER_FAIL;
					msg.obj = errorMessage;
					msg.setData(bundle);
					msg.sendToTarget();
				}
			}

			@Override
			public void webServiceCallback(final ArrayList<? extends ActiveRecord> records, final Bundle bundle) {
				if(handler!=null){
					final Message msg = handler.obtainMessage();
					msg.what = HANDLER_SUCCSS;
					msg.setData(bundle);
					msg.sendToTarget();
				}
			}				
		});

		// Either component name turns the feature on. With neither, nothing is sent and the
		// handler never gets a message.
		if(QMComponent.componentsContain("Gamification") || QMComponent.componentsContain("Gamification 005i18n")){
			GameActivity activity = new GameActivity(activityCode);
			// A code with no stored GameActivity record sends nothing either.
			if(activity.exists()){
				// The check code sends an empty activity id, and every other code sends the
				// record's gameActivityId. The localized no-connection text is passed to
				// GameModule with each call.
				if(activityCode.equals(GameModule.GAME_ACTIVITY_ACTION_CODE.checkCode.toString())){
					GameModule.submitGameAction(ws, "", gameCode, L.getString(context, L.ALERT_NO_CONNECTION_GAME_MESSAGE, R.string.ALERT_NO_CONNECTION_GAME_MESSAGE));
				}else{
					GameModule.submitGameAction(ws, activity.getString("gameActivityId"),gameCode, L.getString(context, L.ALERT_NO_CONNECTION_GAME_MESSAGE, R.string.ALERT_NO_CONNECTION_GAME_MESSAGE));
				}
			}
		}

	}
	
	/**
	 * The enum constant's name() is used as the activity code string.
	 */
	public static void submitGamePoint(Context context, GameModule.GAME_ACTIVITY_ACTION_CODE activityCode, String gameCode){
		submitGamePoint(getHandler(context), context, activityCode.name(), gameCode);
	}
	public static void submitGamePoint(Context context, String activityCode, String gameCode){
		submitGamePoint(getHandler(context), context, activityCode, gameCode);
	}

	public static Handler getHandler(Context context){
		return getHandler(context, null);
	}
	
	/**
	 * new Handler() with no Looper binds to the calling thread's Looper, so this must be called on
	 * a thread that has one, such as the main thread.
	 */
	public static Handler getHandler(final Context context,final GameSubmitCustomResultListener customResultListner){
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){

				// Any other what, including HANDLER_FAIL, takes the failure branch.
				case HANDLER_SUCCSS:
					//success

					Bundle bundle = msg.getData();

					String gameResponseText = bundle.getString("gameResponseText");
					bundle.getString("gameResponseHeaderText");

					// A toast appears only when the text is not blank and does not contain "max"
					// in any letter case. For example, "You earned 10 points" is shown and "Max
					// points reached" is not.
					if(!(TextUtils.isEmpty(gameResponseText) || TextUtils.isEmpty(gameResponseText.trim())) && !(gameResponseText.toLowerCase().contains("max"))){
						ActivityUtility.showSmartToastMessage(context, gameResponseText);
					}
					
					if(customResultListner!=null){
						customResultListner.onGameSubmitSuccess();
					}
				break;	
				default:
					if(customResultListner!=null){
						customResultListner.onGameSubmitFail();
					}
					// Handler's own handleMessage does nothing, so this line adds no behaviour.
					super.handleMessage(msg);
					break;
				}
			}
		};
	}
}
