/*
 * Tests what AlarmService schedules when the app is left. TAActivity's stop requests the service,
 * and startRequestedService creates it from that start. The service picks the next enabled alarm,
 * or a pending snooze unless a real alarm comes first, sets one RTC_WAKEUP alarm aimed at
 * AlarmBroadcastReceiver, posts a notification, and cancels both on destroy. Alarms are stored
 * relative to the current clock, and trigger times are compared to within a second.
 */
package com.teldevex.touchAlarmLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teldevex.glObjects.AppHost;
import com.teldevex.touchAlarmLite.Services.AlarmBroadcastReceiver;
import com.teldevex.touchAlarmLite.Services.AlarmService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AlarmServiceTest extends AppHost {

	/** A time some hours from now, on the minute. */
	static Calendar hoursFromNow(int hours) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, hours);
		// Seconds are zeroed but milliseconds are kept, which is why trigger times are compared
		// within 1000 ms.
		c.set(Calendar.SECOND, 0);
		return c;
	}

	static boolean[] only(int calendarDay) {
		boolean[] days = new boolean[7];
		// Calendar days run from 1 for Sunday to 7 for Saturday, so Calendar.WEDNESDAY (4) sets
		// days[3].
		days[calendarDay - 1] = true;
		return days;
	}

	/** Leaves TAActivity, which starts the service, and creates the service from that start. */
	ServiceController<AlarmService> leaveAppAndStartService() {
		launch(TAActivity.class, null);
		m_controller.pause().stop();
		return startRequestedService();
	}

	/** Creates AlarmService as the host does for the last start the app asked for. */
	static ServiceController<AlarmService> startRequestedService() {
		// Returns the next start the app requested, or null if there is none.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		return Robolectric.buildService(AlarmService.class, start).create();
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void schedulesNextEnabledAlarmWithNotificationAndCancelsOnDestroy() {
		Calendar soon = hoursFromNow(1), later = hoursFromNow(3), latest = hoursFromNow(5);
		storeAlarm("off", soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), EVERY_DAY, R.drawable.alarm_classic, 0);
		// (d + 2) % 7 + 1 is the day three days after d, wrapping past Saturday: d = 7 gives 9 % 7
		// + 1 = 3, Tuesday, and it never equals d.
		storeAlarm("other day", later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE), only((later.get(Calendar.DAY_OF_WEEK) + 2) % 7 + 1), R.drawable.alarm_classic, 1);
		storeAlarm("next", later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE), only(later.get(Calendar.DAY_OF_WEEK)), R.drawable.alarm_cow, 1);
		storeAlarm("after", latest.get(Calendar.HOUR_OF_DAY), latest.get(Calendar.MINUTE), EVERY_DAY, R.drawable.alarm_math, 1);

		ServiceController<AlarmService> service = leaveAppAndStartService();

		// Of the four stored alarms only one is scheduled: "off" is disabled, "other day" is not
		// due on that day, and "after" comes later than "next".
		assertEquals(1, alarms().getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(Math.abs(alarm.getTriggerAtMs() - later.getTimeInMillis()) < 1000);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
		Bundle extras = fired.getExtras();
		assertEquals(R.drawable.alarm_cow, extras.getInt("game"));
		assertEquals(R.raw.default_alarm + ".default", extras.getString("audio"));
		assertEquals(3, extras.getInt("dCount"));
		assertEquals(2, extras.getInt("sCount"));
		assertEquals(5, extras.getInt("sDuration"));
		assertEquals(7, extras.getInt("volume"));
		assertEquals(1, extras.getInt("vibrate"));

		Notification n = notifications().getAllNotifications().get(0);
		assertEquals("touchAlarm Active", shadowOf(n).getContentTitle());
		// The text names the alarm's weekday and 12-hour time, formatted in Locale.US.
		assertEquals("Next Alarm:  " + new SimpleDateFormat("EEEE 'at' h:mm a", Locale.US).format(later.getTime()), shadowOf(n).getContentText());
		// Its tap opens the app
		assertEquals(TAActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Destroying the service removes both the scheduled alarm and the notification.
		service.destroy();
		assertNull(alarms().getNextScheduledAlarm());
		assertTrue(notifications().getAllNotifications().isEmpty());
	}

	@Test
	public void noEnabledAlarmSchedulesNothing() {
		Calendar soon = hoursFromNow(1);
		storeAlarm("off", soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), EVERY_DAY, R.drawable.alarm_classic, 0);
		leaveAppAndStartService();
		assertNull(alarms().getNextScheduledAlarm());
		assertTrue(notifications().getAllNotifications().isEmpty());
	}

	@Test
	public void whileSnoozingSchedulesTheSnooze() {
		Calendar later = hoursFromNow(3);
		storeAlarm("next", later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE), EVERY_DAY, R.drawable.alarm_classic, 1);
		long now = System.currentTimeMillis();
		snoozeFiveMinutesAndStartService();

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The snooze fires m_snoozeDuration minutes from when the test began, with the game taken
		// from m_snoozingAlarmType rather than from the stored alarm.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 5 * 60 * 1000)) < 1000);
		assertEquals(R.drawable.alarm_cow, shadowOf(alarm.operation).getSavedIntent().getIntExtra("game", 0));
		assertEquals("touchAlarm Snoozing", shadowOf(notifications().getAllNotifications().get(0)).getContentTitle());
	}

	@Test
	public void snoozeEndingAfterTheNextAlarmGivesWayToIt() {
		// Pills rings in 2 minutes, before the 5-minute snooze would end.
		Calendar pills = Calendar.getInstance();
		pills.add(Calendar.MINUTE, 2);
		pills.set(Calendar.SECOND, 0);
		storeAlarm("Pills", pills.get(Calendar.HOUR_OF_DAY), pills.get(Calendar.MINUTE), EVERY_DAY, R.drawable.alarm_math, 1);
		snoozeFiveMinutesAndStartService();

		// The snooze flag is cleared, and the earlier stored alarm is scheduled with its own game
		// and the Active title.
		assertFalse(TACommon.m_isSnooze);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertTrue(Math.abs(alarm.getTriggerAtMs() - pills.getTimeInMillis()) < 1000);
		assertEquals(R.drawable.alarm_math, shadowOf(alarm.operation).getSavedIntent().getIntExtra("game", 0));
		assertEquals("touchAlarm Active", shadowOf(notifications().getAllNotifications().get(0)).getContentTitle());
	}

	@Test
	public void alarmWithNoDayIsScheduledForItsNextTime() {
		Calendar passed = hoursFromNow(-1);
		// An alarm with no day set and a time an hour in the past should be scheduled for that
		// time on the next day.
		storeAlarm("", passed.get(Calendar.HOUR_OF_DAY), passed.get(Calendar.MINUTE), new boolean[7], R.drawable.alarm_classic, 1);
		leaveAppAndStartService();
		long at = alarms().getNextScheduledAlarm().getTriggerAtMs();
		// On failure the message shows both times; the trigger must be in the future and 24 hours
		// after the passed time, to within a second.
		assertTrue(at + " " + passed.getTimeInMillis(), at > System.currentTimeMillis() && Math.abs(at - passed.getTimeInMillis() - 24 * 3600 * 1000) < 1000);
	}

	/** A cow alarm was snoozed for 5 minutes when the app is left. */
	void snoozeFiveMinutesAndStartService() {
		launch(TAActivity.class, null);
		m_controller.pause().stop();
		// These are set after the activity stops and before the service is created, so the service
		// sees the snooze when it is created.
		TACommon.m_isSnooze = true;
		TACommon.m_snoozeDuration = 5;
		TACommon.m_snoozingAlarmType = R.drawable.alarm_cow;
		startRequestedService();
	}
}
