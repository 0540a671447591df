package com.teldevex.touchAlarmLite.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.teldevex.touchAlarmLite.AlarmDBHelper;
import com.teldevex.touchAlarmLite.AlarmDBManager;
import com.teldevex.touchAlarmLite.R;
import com.teldevex.touchAlarmLite.TACommon;
import com.teldevex.touchAlarmLite.TAUtils;
import com.teldevex.utilities.Common;
import com.teldevex.utilities.Utils;
import com.teldevex.utilities.tLog;

import java.util.Calendar;
import java.util.Vector;

/**
 * Schedules the single next alarm or snooze broadcast when the service is created and cancels it
 * when the service is destroyed.
 */
public class AlarmService extends Service 
{
	/**
	 * Snapshot of the chosen alarm's settings plus its expiration, in milliseconds from now.
	 */
	private class alarmExpirationInfo
	{
		public long expirationTime;
		public int alarmType;
		public String audiopath;
		public int vibrate;
		public int volume;
		public int sDuration;
		public int sCount;
		public int dCount;
		public int toggle;
		
		public alarmExpirationInfo(long exp, TACommon.AlarmData alarm)
		{
			expirationTime = exp;
			alarmType = alarm.alarmType;
			audiopath = alarm.soundPath;
			vibrate = alarm.vibrate;
			volume = alarm.volume;
			sDuration = alarm.snoozeDuration;
			sCount = alarm.snoozeCount;
			dCount = alarm.dismissCount;
			toggle = alarm.toggle;
		}
	}
	
	//time in milliseconds in a week
	private static long MS_PER_WEEK = 1000 * 60 * 60 * 24 * 7;
	
	//Pending alarm broadcast, shared across service instances
	private static PendingIntent m_pendingIntent			   	= null;

	//Start service from a context
	public static void startAlarmService(Context context)
	{
		Intent i = new Intent(context, AlarmService.class);
		i.setAction("com.teldevex.touchAlarm.Services.AlarmService");
		context.startService(i);
	}
	
	//Stop service from a context
    public static void stopAlarmService(Context context)
    {
    	Intent i = new Intent(context, AlarmService.class);
		i.setAction("com.teldevex.touchAlarm.Services.AlarmService");
    	context.stopService(i);
    }
	
	/**
	 * Any earlier broadcast and notification are cancelled first, so each creation leaves at most
	 * one pending alarm.
	 */
	@Override
	public void onCreate() 
	{
	    // Code to execute when the service is first created
		//Cancel currently running alarm 
		cancelAlarm();
		
		//Get alarm data
		AlarmDBHelper dbHelper = new AlarmDBHelper(this);
		AlarmDBManager dbManager = new AlarmDBManager(dbHelper);
		
		Vector<TACommon.AlarmData> alarmList = dbManager.getAllAlarms();
		// With no stored alarms nothing is scheduled and no notification is posted.
		if(alarmList.size()>0)
		{
			//Find next closest alarm time and its info
			alarmExpirationInfo nextAlarm = getNextClosestAlarmTime(dbManager.getAllAlarms()); 
			
			//If Snoozing create the pendingIntent here
			if(TACommon.m_isSnooze)
			{
				tLog.d("AlarmService::onCreate", "Alarm IS Snoozing");
				// Both times are absolute wall-clock ms. A 5-minute snooze gives 5 * 60 * 1000 =
				// 300,000 ms after now.
				long nextAlarmTime = nextAlarm.expirationTime + Calendar.getInstance().getTimeInMillis();
				long nextSnoozeTime	= (TACommon.m_snoozeDuration * 60 * 1000) + Calendar.getInstance().getTimeInMillis();
				
				tLog.w("AlarmService::Alarm Expiration Time", Long.toString(TACommon.m_snoozeDuration) + " mins");
				
				//Make sure the Snooze time is set before the Next Alarm Time
				//Otherwise reset snooze status 
				if(nextAlarmTime > nextSnoozeTime) 
				{
					// Set the alarm expiration system time
					Intent intent = new Intent(this,com.teldevex.touchAlarmLite.Services.AlarmBroadcastReceiver.class);
					intent.putExtra("game", TACommon.m_snoozingAlarmType);
					intent.putExtra("audio", TACommon.m_audioPath);
					intent.putExtra("dCount", TACommon.m_dismissCount);
					intent.putExtra("sCount", TACommon.m_snoozeCount);
					intent.putExtra("sDuration", TACommon.m_snoozeDuration);
					intent.putExtra("volume", TACommon.m_volume);
					intent.putExtra("vibrate", TACommon.m_vibrate);
					intent.putExtra("sysExp", nextSnoozeTime);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					// Snooze and regular alarms share request code 12345, and FLAG_CANCEL_CURRENT
					// replaces any earlier broadcast with that code.
					m_pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 12345, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					setAlarm(m_pendingIntent, nextSnoozeTime);
					
					//creat status bar notification that app is Snoozing
					Common.m_notification = new StatusBarNotification(this, "touchAlarm Snoozing", "touchAlarm Snoozing", "Snoozing...", R.drawable.alarm_mr_clockie);
					
					if(Common.m_appFocused == false)
					{ Common.m_notification.postNotification(); }
				}
				else
				{	
					// The snooze would fire at or after the next regular alarm, so snoozing ends
					// and that alarm is scheduled below instead.
					TACommon.m_isSnooze = false;
				}
			}
			//If alarm is not set or we can't find a alarm time exists
			if(!TACommon.m_isSnooze && (nextAlarm.toggle == AlarmDBManager.ALARM_OFF || nextAlarm.alarmType == -1))
			{
				//Alarm is inactive
				tLog.w("AlarmService::onCreate", "No alarm set");
			}
			else if(!TACommon.m_isSnooze) //Otherwise create the next alarm
			{
				tLog.d("AlarmService::onCreate", "Alarm NOT Snoozing");
				//Get alarm expiration time in ms from current time with user chosen alarm settings
				long sysExpirationTime = nextAlarm.expirationTime + Calendar.getInstance().getTimeInMillis();
				
				tLog.w("AlarmService::Alarm Expiration Time", Long.toString(nextAlarm.expirationTime) + " ms");
				
				// Set the alarm expiration system time
				Intent intent = new Intent(this,com.teldevex.touchAlarmLite.Services.AlarmBroadcastReceiver.class);
				intent.putExtra("game", nextAlarm.alarmType);
				intent.putExtra("audio", nextAlarm.audiopath);
				intent.putExtra("dCount", nextAlarm.dCount);
				intent.putExtra("sCount", nextAlarm.sCount);
				intent.putExtra("sDuration", nextAlarm.sDuration);
				intent.putExtra("volume", nextAlarm.volume);
				intent.putExtra("vibrate", nextAlarm.vibrate);
				// Only the regular path records the absolute expiration globally; the snooze path
				// leaves it unchanged.
				TACommon.m_sysExpirationTime = sysExpirationTime;
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				m_pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 12345, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				setAlarm(m_pendingIntent, sysExpirationTime);
				
				//creat status bar notification that next alarm is active
				String nextAlarmStr = Utils.getNextAlarmString(TACommon.m_nextAlarmCal);
				Common.m_notification = new StatusBarNotification(this, 
																  "touchAlarm Active", 
																  "touchAlarm Active", 
																  nextAlarmStr, 
																  R.drawable.alarm_mr_clockie);
				
				if(Common.m_appFocused == false)
				{ Common.m_notification.postNotification(); }
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) { return null; }
	
	/**
	 * START_STICKY lets the system recreate the service after a kill, which reruns onCreate and
	 * reschedules.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// Code to execute on startup
	    return START_STICKY;
	}
	/**
	 * Stopping the service disarms the pending alarm and removes the notification.
	 */
	@Override
	public void onDestroy() 
	{
		//Cancel the pending intent if there is one set
		cancelAlarm(); 
	    super.onDestroy();
	}
	//Just set alarm but do not update or change class vairables
	private void setAlarm(PendingIntent intent, long alarmTime)
	{
		// Checks the shared field, not the parameter, so callers must assign m_pendingIntent
		// before calling.
		if(m_pendingIntent != null)
		{
			AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP uses wall-clock time and wakes the device when it fires.
			am.set(AlarmManager.RTC_WAKEUP, alarmTime, intent);
			
			tLog.d("AlarmService::setAlarm", "AlarmManager Status: RUNNING");
		}
	}
	//Cancel system alarm
	public void cancelAlarm()
	{
		if(Common.m_notification != null)
		{
			Common.m_notification.cancelNotification();
			Common.m_notification = null;
		}
		if(m_pendingIntent != null)
		{
			// The AlarmManager entry is cancelled only when Common.m_context is set, but the field
			// is cleared in both cases.
			if(Common.m_context != null)
			{
				AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				am.cancel(m_pendingIntent);
			
				tLog.d("AlarmService::cancelAlarm", "AlarmManager Status: STOPPED");
			}
			m_pendingIntent = null;
		}
	}
	//Find next closet alarm time if there is any otherwise return one week in milliseconds
	private alarmExpirationInfo getNextClosestAlarmTime(Vector<TACommon.AlarmData> alarmList)
	{
		Calendar nextAlarmCal;
		int alarmIndex = 0;
		
		//Find the cloest alram from currrent time
		long expTime = MS_PER_WEEK;
		// Keeps the smallest positive gap under one week. If no alarm qualifies, element 0 is
		// returned with a one-week expiration.
		for(int i=0;i<alarmList.size();i++)
		{
			nextAlarmCal = getNextAlarm(alarmList.elementAt(i));
			if(nextAlarmCal != null)
				{
				long nextTime = nextAlarmCal.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
				// A gap of exactly 0 is skipped, so an alarm due this very millisecond is not
				// chosen.
				if(nextTime != 0 && nextTime < expTime) 
				{
					// Records the calendar of the winning alarm for the notification text.
					TACommon.m_nextAlarmCal = nextAlarmCal;
					expTime = nextTime;
					alarmIndex = i;
				}
			}
		}
		
		//This is the closet system expiration time in milliseconds and its alarm information 
		return new alarmExpirationInfo(expTime, alarmList.elementAt(alarmIndex));
	}
	
	/**
	 * Returns null for a disabled alarm; otherwise a calendar at the alarm's hour and minute on a
	 * selected day.
	 */
	private Calendar getNextAlarm(TACommon.AlarmData alarmData)
	{
		if(alarmData.toggle == AlarmDBManager.ALARM_OFF) return null;
		
		int hour 			= alarmData.hour;
		int min				= alarmData.minutes;
		boolean days[]		= TAUtils.decodeDaysOfWeek(alarmData.daysOfWeekCode);
		
		Calendar currCal = Calendar.getInstance();
		Calendar nextAlarmCal = Calendar.getInstance();
		
		//Current day: Sunday(0), Monday(1) ...
		int currDow = currCal.get(Calendar.DAY_OF_WEEK) - 1; //Convert from 1 to Recurring Days Index
	
		nextAlarmCal.set(Calendar.HOUR_OF_DAY, hour);
		nextAlarmCal.set(Calendar.MINUTE, min);
		nextAlarmCal.set(Calendar.SECOND, 0);
		
		long closestTime = 0;
		
		//One more element to take care of the case when alarm goes off again on the same day next 7 days later
		for(int i=0; i< 8; i++)
		{
			if(days[currDow] == true)
			{
				nextAlarmCal.add(Calendar.HOUR_OF_DAY, i*24);
				
				long expirationTime = nextAlarmCal.getTimeInMillis() - currCal.getTimeInMillis();
				
				// Only a time strictly in the future is accepted.
				if(expirationTime > closestTime && expirationTime > 0)
				{
					return nextAlarmCal;
				}
			}
			
			// Saturday (6) wraps to Sunday (0).
			currDow = (currDow + 1)%7; //wrap around day
		}
		// A selected day always gives a future time by i = 7, so this is reached only when no day
		// is selected: the alarm's next time is then today's, or tomorrow's once that has passed.
		if(nextAlarmCal.getTimeInMillis() <= currCal.getTimeInMillis())
			nextAlarmCal.add(Calendar.HOUR_OF_DAY, 24);
		return nextAlarmCal;
	}
}
