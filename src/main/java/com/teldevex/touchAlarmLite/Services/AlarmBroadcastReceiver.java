/*
 * Keeps the device awake when a scheduled alarm broadcast arrives and starts the alarm alert
 * screen. It copies the alarm's settings from the broadcast's extras into the activity intent
 * under the same keys.
 */
package com.teldevex.touchAlarmLite.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teldevex.utilities.WakeLocker;

public class AlarmBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		WakeLocker.acquireOn(context);
		
		// These extras come from the PendingIntent the alarm service scheduled. A missing int key
		// reads as 0 and a missing string reads as null.
		Bundle alarmSettings = intent.getExtras();
		
		//Launch AlarmAlert Activity here
		Intent i = new Intent("com.teldevex.touchAlarm.AlarmAlert");
		i.putExtra("game", alarmSettings.getInt("game"));
		i.putExtra("audio", alarmSettings.getString("audio"));
		i.putExtra("dCount", alarmSettings.getInt("dCount"));
		i.putExtra("sCount", alarmSettings.getInt("sCount"));
		i.putExtra("sDuration", alarmSettings.getInt("sDuration"));
		i.putExtra("volume", alarmSettings.getInt("volume"));
		i.putExtra("vibrate", alarmSettings.getInt("vibrate"));
		
		// NEW_TASK is required because the activity is started from a receiver rather than from an
		// activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		context.startActivity(i);
	}

}
