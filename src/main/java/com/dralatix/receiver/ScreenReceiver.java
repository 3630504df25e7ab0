package com.dralatix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralatix.tools.log.QL;

/**
 * Hears the screen turning on and off while a screen of the app is alive; QMCommon registers it
 * when the screen is created and unregisters it when the screen is destroyed.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            QL.with(this).key(QL.LOG_KEY.Lifecycle).i("Screen off");
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            QL.with(this).key(QL.LOG_KEY.Lifecycle).i("Screen on");
        }
    }
}
