/*
 * Tests the path of a ringing alarm: the alarm that AlarmService schedules fires through
 * AlarmBroadcastReceiver and starts AlarmAlert. AlarmAlert then raises the volume, vibrates and
 * plays the default sound under a wake lock, and undoes all of that when it stops. Two further
 * tests check that TAActivity's scene waits through screen-off until unlock, and that an unlock
 * after rotation rebuilds the view once the configuration change arrives. receiveAlarm is shared
 * with GamesTest, which starts its games with it.
 */
package com.teldevex.touchAlarmLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.Surface;

import com.teldevex.glObjects.AppHost;
import com.teldevex.glObjects.glActivity;
import com.teldevex.touchAlarmLite.Scene.Classic;
import com.teldevex.touchAlarmLite.Scene.Home;
import com.teldevex.touchAlarmLite.Services.AlarmBroadcastReceiver;
import com.teldevex.touchAlarmLite.Services.AlarmService;
import com.teldevex.utilities.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

public class AlarmRingTest extends AppHost {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** For the games: a broadcast with these settings, received now (the ring test below delivers
	 *  the one AlarmService schedules); returns the activity intent it starts. */
	public static Intent receiveAlarm(int game, int dismissCount, int snoozeCount) {
		// The extras use the keys and values that AlarmServiceTest checks on the scheduled intent,
		// with volume 4 in place of 7.
		Intent alarm = new Intent(app(), AlarmBroadcastReceiver.class);
		alarm.putExtra("game", game);
		alarm.putExtra("audio", R.raw.default_alarm + ".default");
		alarm.putExtra("dCount", dismissCount);
		alarm.putExtra("sCount", snoozeCount);
		alarm.putExtra("sDuration", 5);
		alarm.putExtra("volume", 4);
		alarm.putExtra("vibrate", 1);
		// Set to the current time just before delivery, as the ring test does before it sends the
		// scheduled alarm.
		TACommon.m_sysExpirationTime = System.currentTimeMillis();
		new AlarmBroadcastReceiver().onReceive(app(), alarm);
		// Returns the activity intent the receiver started, or null if it started none.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static AudioManager audio() {
		return (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
	}

	@Test
	public void receivedAlarmWakesAndStartsAlarmAlertThatRingsUntilStopped() throws Exception {
		// A volume of 9 is set first, so the test can check afterwards that the alarm's own volume
		// is undone.
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		Calendar due = AlarmServiceTest.hoursFromNow(1);
		// The last argument, 1, stores the alarm enabled; AlarmServiceTest uses 0 for an alarm
		// that is off.
		storeAlarm("", due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE), EVERY_DAY, R.drawable.alarm_classic, 1);
		Robolectric.buildService(AlarmService.class).create();
		// The clock reaches the alarm: AlarmManager sends what the service scheduled
		TACommon.m_sysExpirationTime = System.currentTimeMillis();
		// Sends the PendingIntent that creating the service scheduled, as AlarmManager would when
		// the clock reaches it.
		AlarmServiceTest.alarms().getNextScheduledAlarm().operation.send();
		idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("com.teldevex.touchAlarm.AlarmAlert", start.getAction());
		ResolveInfo target = app().getPackageManager().resolveActivity(start, 0);
		assertEquals(AlarmAlert.class.getName(), target.activityInfo.name);

		launch(AlarmAlert.class, start);
		// 7 is the volume the service put in the scheduled intent, replacing the 9 set above.
		assertEquals(7, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		MediaPlayer player = Common.m_mediaPlayer;
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.default_alarm), shadowOf(player).getDataSource());
		assertTrue(scene() instanceof Classic);
		// The counts of 3 and 2 come from the stored alarm's defaults and travel through the
		// broadcast's extras.
		assertEquals(3, TACommon.m_dismissCount);
		assertEquals(2, TACommon.m_snoozeCount);

		// Pausing and stopping the activity must release the player, stop vibrating, bring the
		// volume back to 9, release the wake lock and start AlarmService again.
		m_controller.pause().stop();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertEquals(9, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(AlarmService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void openedWithoutGameShowsHomeAndRingsNothing() {
		// An intent with no game extra shows Home, plays nothing and leaves the snooze flag off.
		launch(AlarmAlert.class, new Intent(app(), AlarmAlert.class));
		assertTrue(scene() instanceof Home);
		assertNull(Common.m_mediaPlayer);
		assertFalse(TACommon.m_isSnooze);
	}

	@Test
	public void screenOffKeepsSceneWaitingUntilUnlock() {
		glActivity activity = launch(TAActivity.class, null);
		assertTrue(sceneRunning());
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		m_controller.pause();
		m_controller.resume();
		// After screen-off, a pause and resume of the activity do not restart the scene.
		assertFalse(sceneRunning());

		app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertTrue(sceneRunning());
		assertFalse(Common.m_waitForUnlock);
	}

	@Test
	public void unlockAfterRotationRestartsTheView() {
		glActivity activity = launch(TAActivity.class, null);
		TAView before = glActivity.m_view;
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		// The display is rotated while the screen is off, so the unlock that follows sees a
		// changed orientation.
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertTrue(Common.m_forceRestart);
		// Unlock only marks the view for restart; the old view stays until the configuration
		// change is broadcast.
		assertEquals(before, glActivity.m_view);

		app().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		idle();
		assertFalse(Common.m_forceRestart);
		assertTrue(glActivity.m_view != before);
		// The new view must be the first child of the activity's content view.
		assertEquals(glActivity.m_view, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(sceneRunning());
	}
}
