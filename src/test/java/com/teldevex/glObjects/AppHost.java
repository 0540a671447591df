package com.teldevex.glObjects;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.teldevex.touchAlarmLite.AlarmDBHelper;
import com.teldevex.touchAlarmLite.AlarmDBManager;
import com.teldevex.touchAlarmLite.R;
import com.teldevex.touchAlarmLite.TACommon;
import com.teldevex.touchAlarmLite.TAActivity;
import com.teldevex.touchAlarmLite.TAUtils;
import com.teldevex.touchAlarmLite.Dialogs.AddAlarmDialog;
import com.teldevex.utilities.Common;
import com.teldevex.widgets.Button;
import com.teldevex.widgets.ComboMenu;
import com.teldevex.widgets.SelectionTable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host's part for the app under Robolectric: starts an activity, delivers the GL surface
 * callbacks on TAView's GL thread as a device would, sends touches to TAView at the pixel where a
 * glObject is drawn, and reads the scene.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppHost {

	// A portrait phone surface
	public static final int WIDTH = 720, HEIGHT = 1280;

	protected ActivityController<? extends glActivity> m_controller;

	/** Creates, starts and resumes the activity, then gives its view a surface. */
	public <T extends glActivity> T launch(Class<T> activityClass, Intent intent) {
		T activity = start(activityClass, intent);
		if (glActivity.m_view != null) surface();
		return activity;
	}

	/** Creates, starts and resumes the activity; its view has no surface yet. */
	public <T extends glActivity> T start(Class<T> activityClass, Intent intent) {
		// Static state of an earlier test's activity
		glActivity.m_currentScene = null;
		Common.m_scene = null;
		Common.m_waitForUnlock = false;
		Common.m_notification = null;
		Common.m_mediaPlayer = null;
		TACommon.m_isSnooze = false;

		// The host knows the bundled sounds
		for (int sound : new int[] {R.raw.default_alarm, R.raw.alarm_smash, R.raw.alarm_up, R.raw.cow_moo}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + sound),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		// The device runs OpenGL ES 2.0
		ConfigurationInfo gles2 = new ConfigurationInfo();
		gles2.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);

		m_controller = (intent == null) ? Robolectric.buildActivity(activityClass) : Robolectric.buildActivity(activityClass, intent);
		m_controller.setup();
		return activityClass.cast(m_controller.get());
	}

	/** onSurfaceCreated, onSurfaceChanged and a first frame, then waits for the delayed builder. */
	public void surface() {
		gl(new Runnable() { public void run() { surfaceCallbacks(); }});
		sleep(250);
		frame();
	}

	/** The surface callbacks and a frame as in surface(), then the GL thread stays busy, so what is
	 *  queued behind (the scene's delayed builder) waits until the returned latch is counted down. */
	public CountDownLatch surfaceHeld() {
		final CountDownLatch release = new CountDownLatch(1);
		glActivity.m_view.queueEvent(new Runnable() { public void run() {
			surfaceCallbacks();
			try { release.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) { }
		}});
		while (scene() == null) sleep(20);
		sleep(250);
		return release;
	}

	// On the GL thread: the surface is created and changed, and a first frame drawn
	static void surfaceCallbacks() {
		glActivity.m_view.m_renderer.onSurfaceCreated(null, null);
		glActivity.m_view.m_renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
		glActivity.m_view.m_renderer.onDrawFrame(null);
	}

	/** Runs r on the GL thread and waits for it; what it throws is thrown here. */
	public void gl(final Runnable r) {
		final CountDownLatch done = new CountDownLatch(1);
		final Throwable[] error = new Throwable[1];
		glActivity.m_view.queueEvent(new Runnable() { public void run() {
			try { r.run(); } catch (Throwable t) { error[0] = t; } finally { done.countDown(); }
		}});
		try {
			if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("GL thread did not answer");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (error[0] instanceof RuntimeException) throw (RuntimeException) error[0];
		if (error[0] != null) throw new AssertionError(error[0]);
	}

	public void frame() {
		gl(new Runnable() { public void run() { glActivity.m_view.m_renderer.onDrawFrame(null); }});
	}

	public static void sleep(long ms) {
		try { Thread.sleep(ms); } catch (InterruptedException e) { throw new AssertionError(e); }
	}

	/** Runs what other threads posted to the UI thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopActivity() {
		if (m_controller != null && glActivity.m_view != null) {
			m_controller.pause().stop();
		}
	}

	/* ---------------------------------------------------------------- the alarms */

	public static AlarmDBManager db() {
		return new AlarmDBManager(new AlarmDBHelper(RuntimeEnvironment.getApplication()));
	}

	/** Stores an alarm as the add dialog does: its id from time and days, the default sound. */
	public static TACommon.AlarmData storeAlarm(String name, int hour, int minutes, boolean[] days, int type, int toggle) {
		TACommon.AlarmData a = new TACommon.AlarmData();
		a.alarmName = name;
		a.hour = hour;
		a.minutes = minutes;
		a.daysOfWeekCode = TAUtils.encodeDaysOfWeek(days);
		a.alarmId = Math.abs(("" + hour + ":" + minutes + ":" + a.daysOfWeekCode).hashCode());
		a.alarmType = type;
		a.soundPath = R.raw.default_alarm + ".default";
		a.vibrate = 1;
		a.volume = 7;
		a.snoozeDuration = 5;
		a.snoozeCount = 2;
		a.dismissCount = 3;
		a.toggle = toggle;
		db().addAlarm(a.alarmId, hour, minutes, a.daysOfWeekCode, name, type, a.soundPath, a.vibrate, a.volume,
				a.snoozeDuration, a.snoozeCount, a.dismissCount, toggle, "", 0, 0, 0);
		return a;
	}

	public static final boolean[] EVERY_DAY = {true, true, true, true, true, true, true};

	/* ---------------------------------------------------------------- touches */

	/** The pixel where the centre of d is drawn. */
	public static float[] pixel(glDrawable d) {
		float[] c = d.getCenterInfo();
		float[] p = {c[0], c[1], c[2]};
		if (d instanceof glText) {
			// The text's plane is placed inside the text but knows no parent
			float[] plane = ((glText) d).m_container.get(0).getCenter();
			for (int i = 0; i < 3; i++) p[i] += plane[i];
		}
		boolean perspective = Common.m_currentSceneProjection == 1;
		if (perspective) glUtils.projectToScreen(p, Common.m_cameraDistance);
		float unitsX = perspective ? Common.m_screenWidthPerspectiveUnits : Common.m_screenWidthOrthographicUnits;
		float unitsY = perspective ? Common.m_screenHeightPerspectivetUnits : Common.m_screenHeightOrthographicUnits;
		return new float[] {p[0] * WIDTH / unitsX + WIDTH / 2f, HEIGHT / 2f - p[1] * HEIGHT / unitsY};
	}

	/** The pixel of the point (x, y) in frame's space (frame's rotation aside). */
	public static float[] pixelAt(glDrawable frame, float x, float y) {
		float[] c = frame.getCenterInfo();
		glMesh point = new glMesh();
		point.setCenter(c[0] + x, c[1] + y, c[2]);
		return pixel(point);
	}

	public void touch(int action, float[] px, long downTime) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, px[0], px[1], 0);
		glActivity.m_view.onTouchEvent(e);
		e.recycle();
	}

	public void tap(float[] px) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, px, down);
		touch(MotionEvent.ACTION_UP, px, down);
		idle();
	}

	/** Taps a little up and left of d's centre, as a finger does: a point on the diagonal of a
	 *  button lies on the edge of both its triangles and counts as outside. */
	public void tap(glDrawable d) {
		// A text is laid out when drawn
		frame();
		float[] px = pixel(d);
		tap(new float[] {px[0] - 3, px[1] - 3});
	}

	/** Presses at from, moves to to in steps, and releases there. */
	public void drag(float[] from, float[] to, int steps) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, from, down);
		for (int i = 1; i <= steps; i++) {
			SystemClock.sleep(20);
			touch(MotionEvent.ACTION_MOVE, new float[] {from[0] + (to[0] - from[0]) * i / steps, from[1] + (to[1] - from[1]) * i / steps}, down);
		}
		SystemClock.sleep(400);
		touch(MotionEvent.ACTION_UP, to, down);
		idle();
	}

	/* ---------------------------------------------------------------- the scene */

	public static glScene scene() {
		return Common.m_scene;
	}

	/** Every drawable below root that is showing, popups and custom drawables included. */
	public static <T extends glDrawable> List<T> find(glDrawable root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	private static <T extends glDrawable> void collect(glDrawable d, Class<T> type, List<T> found) {
		if (!d.isObjectShowing()) return;
		if (type.isInstance(d)) found.add(type.cast(d));
		if (d instanceof glMeshContainer) {
			glMeshContainer c = (glMeshContainer) d;
			for (glDrawable child : new ArrayList<glDrawable>(c.m_container)) collect(child, type, found);
			for (glDrawable child : new ArrayList<glDrawable>(c.m_customDrawable)) collect(child, type, found);
			for (glDrawable child : new ArrayList<glDrawable>(c.m_popupContainer)) collect(child, type, found);
		}
	}

	/** The texts showing below root, in drawing order. */
	public static List<String> texts(glDrawable root) {
		List<String> texts = new ArrayList<String>();
		for (glText t : find(root, glText.class)) texts.add(t.getTextString());
		return texts;
	}

	/** The showing text below root that reads s. */
	public static glText text(glDrawable root, String s) {
		for (glText t : find(root, glText.class)) if (t.getTextString().equals(s)) return t;
		throw new AssertionError("No text \"" + s + "\" in " + texts(root));
	}

	/** The scene's update thread is running. */
	public static boolean sceneRunning() {
		return scene().m_sceneThread != null;
	}

	public static List<glDrawable> children(glMeshContainer c) {
		return new ArrayList<glDrawable>(c.m_container);
	}

	/** The showing button below root that shows the image resId. */
	public static Button button(glDrawable root, int resId) {
		for (Button b : find(root, Button.class)) if (b.getImageKeyId() == resId) return b;
		throw new AssertionError("no button " + resId);
	}

	/** The rows of the Home scene's alarm table. */
	public static List<SelectionTable.SelectionTableOption> rows() {
		return find(scene(), SelectionTable.class).get(0).getOptionsSet();
	}

	/** The texts of the option a combo menu has picked. */
	public static String selection(ComboMenu menu) {
		return texts(menu.getMenuSelection()).toString();
	}

	/** Drags the menu up by the given number of options and lets it settle. */
	public void roll(ComboMenu menu, int options) {
		float[] c = pixel(menu);
		// The alarm dialog's menus have options 0.62 high
		float optionPixels = 0.62f * HEIGHT / Common.m_screenHeightOrthographicUnits;
		drag(new float[] {c[0] - 3, c[1] - 3}, new float[] {c[0] - 3, c[1] - 3 - options * optionPixels}, 10);
		sleep(600);
	}

	/** Starts the app and taps "Add New Alarm". */
	public AddAlarmDialog openNewAlarm() {
		launch(TAActivity.class, null);
		tap(text(scene(), "Add New Alarm"));
		return find(scene(), AddAlarmDialog.class).get(0);
	}

	/** The showing popups of the scene. */
	public static List<glDrawable> popups() {
		List<glDrawable> showing = new ArrayList<glDrawable>();
		for (glDrawable p : scene().m_popupContainer) if (p.isObjectShowing()) showing.add(p);
		return showing;
	}
}
