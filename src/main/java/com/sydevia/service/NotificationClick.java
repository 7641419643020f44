package com.sydevia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.devicelist.RingtonePlayer;

/**
 * Gets the delete intent of an alarm notification: a dismissed alarm stops its ringtone.
 */
public class NotificationClick extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        RingtonePlayer.getInstance(context.getApplicationContext()).stop();
    }
}
