/*
 * Plays each alarm game, from the ring to its end, by tapping and dragging the scene. Private
 * fields of the scenes, read by reflection, give the score texts, the hidden dialogs, the clock
 * hop height, the cow state and the maths problem. ring starts AlarmAlert from an
 * AlarmRingTest.receiveAlarm intent and keeps that launch's player. assertEnded then checks that
 * the activity is finishing, the snooze flag matches, and the sound plays on until the activity
 * stops. Timed loops sleep between passes so the scene can move, and they fail if no target
 * appears in time.
 */
package com.teldevex.touchAlarmLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.teldevex.glObjects.AppHost;
import com.teldevex.glObjects.glDrawable;
import com.teldevex.glObjects.glText;
import com.teldevex.touchAlarmLite.Scene.Classic;
import com.teldevex.touchAlarmLite.Scene.CowHunt;
import com.teldevex.touchAlarmLite.Scene.MathGame;
import com.teldevex.touchAlarmLite.Scene.MysteryHunt;
import com.teldevex.touchAlarmLite.Scene.WhackAClock;
import com.teldevex.utilities.Common;
import com.teldevex.widgets.Button;
import com.teldevex.widgets.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GamesTest extends AppHost {

	MediaPlayer m_alarmSound;

	AlarmAlert ring(int game, int dismissCount, int snoozeCount) {
		AlarmAlert alert = launch(AlarmAlert.class, AlarmRingTest.receiveAlarm(game, dismissCount, snoozeCount));
		// The player is kept here so assertEnded checks the same player this launch started.
		m_alarmSound = Common.m_mediaPlayer;
		sleep(400);
		return alert;
	}

	/** The game ended the ringing: the screen closes, and once stopped rings no more. */
	void assertEnded(AlarmAlert alert, boolean snooze) {
		assertTrue(alert.isFinishing());
		assertEquals(snooze, TACommon.m_isSnooze);
		// Ending the game does not stop the sound; only the pause and stop that follow do.
		assertTrue(m_alarmSound.isPlaying());
		m_controller.pause().stop();
		assertFalse(m_alarmSound.isPlaying());
	}

	static Object field(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		// The walk moves up the superclass chain, so a field declared in a parent class is found
		// from a subclass instance; a name no class declares ends in a NullPointerException once
		// the walk passes Object.
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}

	static List<Button> buttons(glDrawable root, String className) {
		List<Button> found = new ArrayList<Button>();
		// Matching on the simple class name lets the test pick out scene button types, such as Cow
		// or KeypadButton, without naming their classes.
		for (Button b : find(root, Button.class)) if (b.getClass().getSimpleName().equals(className)) found.add(b);
		return found;
	}

	/* ------------------------------------------------------------------ Classic */

	void dragClockieTo(String sink) {
		Button clockie = button(scene(), R.drawable.alarm_mr_clockie);
		float[] from = pixel(clockie), to = pixel(text(scene(), sink));
		// The drag starts 3 pixels above and left of Clockie's centre and ends on the pixel of the
		// named label, in 12 steps.
		drag(new float[] {from[0] - 3, from[1] - 3}, to, 12);
	}

	@Test
	public void classicSnoozesOrDismissesByDraggingClockie() {
		Calendar next = Calendar.getInstance();
		next.add(Calendar.HOUR_OF_DAY, 2);
		// An enabled alarm stored two hours ahead shows that the 5-minute snooze is still
		// scheduled first.
		storeAlarm("", next.get(Calendar.HOUR_OF_DAY), next.get(Calendar.MINUTE), EVERY_DAY, R.drawable.alarm_classic, 1);

		AlarmAlert alert = ring(R.drawable.alarm_classic, 3, 2);
		assertTrue(scene() instanceof Classic);
		Button clockie = button(scene(), R.drawable.alarm_mr_clockie);
		// Clockie's container centre is recorded so the test can check that he springs back after
		// the stray drag.
		float[] start = clockie.m_parentContainer.getCenter();
		float[] from = pixel(clockie);
		drag(new float[] {from[0] - 3, from[1] - 3}, new float[] {from[0] + 40, from[1] + 60}, 5);
		// Anywhere else he springs back
		assertEquals(start[1], clockie.m_parentContainer.getCenterCoordinate(1), 0.001f);
		assertFalse(alert.isFinishing());

		dragClockieTo("SNOOZE");
		assertEnded(alert, true);
		long now = System.currentTimeMillis();
		AlarmServiceTest.startRequestedService();
		ShadowAlarmManager.ScheduledAlarm snooze = AlarmServiceTest.alarms().getNextScheduledAlarm();
		assertTrue(Math.abs(snooze.getTriggerAtMs() - (now + 5 * 60 * 1000)) < 1000);

		alert = ring(R.drawable.alarm_classic, 3, 2);
		dragClockieTo("DISMISS");
		assertEnded(alert, false);
	}

	/* ------------------------------------------------------------------ Whack-a-Clock, Cow Hunt */

	interface Hits { void until(int score) throws Exception; }

	/** The score the scene's score text shows. */
	static int score(String field) throws Exception {
		return Integer.parseInt(((glText) field(scene(), field)).getTextString());
	}

	/** A game that shows SNOOZE at the snooze count (1) and DISMISS at the dismiss count (2). */
	void playToBothEnds(int game, Class<?> sceneClass, Hits hits) throws Exception {
		// Counts of 2 to dismiss and 1 to snooze mean SNOOZE should show at a score of 1 and
		// DISMISS at 2.
		AlarmAlert alert = ring(game, 2, 1);
		assertTrue(sceneClass.isInstance(scene()));
		Dialog dismiss = (Dialog) field(scene(), "m_sleep"), snooze = (Dialog) field(scene(), "m_snooze");
		hits.until(1);
		assertTrue(snooze.isObjectShowing());
		assertFalse(dismiss.isObjectShowing());
		tap(snooze.getBackgroundTouchable());
		assertEnded(alert, true);

		alert = ring(game, 2, 1);
		// The dismiss dialog is read again because a new ring builds a new scene.
		dismiss = (Dialog) field(scene(), "m_sleep");
		hits.until(2);
		assertTrue(dismiss.isObjectShowing());
		tap(dismiss.getBackgroundTouchable());
		assertEnded(alert, false);
	}

	/** Whacks clocks as they come up until the score reads target. */
	void whackUntil(int target) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (score("m_scoreHD") < target) {
			assertTrue("no clock came up to whack", System.currentTimeMillis() < end);
			for (Button clock : find(scene(), Button.class)) {
				// Smashed clocks are skipped, and tapping stops once the score reaches the target
				// so it never goes past it.
				if (!"unsmashed".equals(clock.getImageKey()) || score("m_scoreHD") == target) continue;
				// Up when it stands above its hole
				if (clock.getCenterCoordinate(1) > 0.5f * (Float) field(clock.m_parentContainer, "m_hopHeight")) tap(clock);
			}
			sleep(30);
		}
	}

	@Test
	public void whackAClockShowsSnoozeAndDismissAtTheirCounts() throws Exception {
		playToBothEnds(R.drawable.alarm_mr_clockie_broke, WhackAClock.class, this::whackUntil);
	}

	/* ------------------------------------------------------------------ Cow Hunt */

	void shootUntil(int target) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		// The visible area is inset half a unit on each side; a screen 10 units wide gives halfW
		// 4.5.
		float halfW = Common.m_screenWidthOrthographicUnits / 2 - 0.5f, halfH = Common.m_screenHeightOrthographicUnits / 2 - 0.5f;
		while (score("m_score") < target) {
			assertTrue("no cow flew by", System.currentTimeMillis() < end);
			for (Button cow : buttons(scene(), "Cow")) {
				if (score("m_score") == target) break;
				float[] c = cow.getCenter();
				// Only cows in state 2 that lie inside that area and above y = -1.5 are tapped.
				if ((Integer) field(cow, "m_cowState") == 2 && Math.abs(c[0]) < halfW && c[1] > -1.5f && c[1] < halfH) tap(cow);
			}
			sleep(30);
		}
	}

	@Test
	public void cowHuntShowsSnoozeAndDismissAtTheirCounts() throws Exception {
		playToBothEnds(R.drawable.alarm_cow, CowHunt.class, this::shootUntil);
	}

	/* ------------------------------------------------------------------ Mystery Hunt */

	@Test
	public void mysteryHuntDismissesWhenARingingClockIsFound() throws Exception {
		AlarmAlert alert = ring(R.drawable.alarm_mystery, 2, 1);
		assertTrue(scene() instanceof MysteryHunt);
		List<Button> clocks = new ArrayList<Button>();
		for (Button b : find(scene(), Button.class)) if ("clock".equals(b.getImageKey())) clocks.add(b);
		// The scene is expected to hold exactly three clock buttons.
		assertEquals(3, clocks.size());

		// Drag the room until the first clock is under the glass (the room moves against the finger,
		// and a clock in front of it moves a little further), from a corner where no clock is
		Button clock = clocks.get(0);
		float[] px = pixel(clock);
		// At most three drags are tried; the clock counts as found when it lies within 40 pixels
		// of the screen centre on both axes.
		for (int i = 0; i < 3 && !(Math.abs(px[0] - WIDTH / 2) < 40 && Math.abs(px[1] - HEIGHT / 2) < 40); i++) {
			float[] from = {60, 60};
			for (Button c : clocks) {
				float[] p = pixel(c);
				// If any clock lies within 100 pixels of the corner at (60, 60), the drag starts
				// from the opposite corner instead.
				if (Math.abs(p[0] - 60) < 100 && Math.abs(p[1] - 60) < 100) from = new float[] {WIDTH - 60, HEIGHT - 60};
			}
			// The drag vector equals the clock's offset from the centre: a clock at (500, 300) on
			// an 800 by 600 screen gives a drag from (60, 60) to (160, 60).
			drag(from, new float[] {from[0] + px[0] - WIDTH / 2, from[1] + px[1] - HEIGHT / 2}, 10);
			px = pixel(clock);
		}
		assertTrue(Math.abs(px[0] - WIDTH / 2) < 40 && Math.abs(px[1] - HEIGHT / 2) < 40);
		tap(clock);
		assertEnded(alert, false);
	}

	/* ------------------------------------------------------------------ Math */

	void press(int... keys) throws Exception {
		for (int key : keys) {
			for (Button b : buttons(scene(), "KeypadButton")) {
				// Every keypad button whose m_key equals the key is tapped; -1 and -2 are the back
				// and okay keys used below.
				if ((Integer) field(b, "m_key") == key) tap(b);
			}
		}
	}

	/** The digits of n, most significant first. */
	static int[] digits(int n) {
		String s = Integer.toString(n);
		int[] d = new int[s.length()];
		// 305 gives {3, 0, 5}.
		for (int i = 0; i < d.length; i++) d[i] = s.charAt(i) - '0';
		return d;
	}

	@Test
	public void mathRevealsDismissOnTheRightAnswerAndSnoozeIsAlwaysThere() throws Exception {
		AlarmAlert alert = ring(R.drawable.alarm_math, 2, 1);
		assertTrue(scene() instanceof MathGame);
		glDrawable dismiss = (glDrawable) field(scene(), "m_dismiss");
		int a = (Integer) field(scene(), "m_eqNum1"), b = (Integer) field(scene(), "m_eqNum2");
		// An m_sign of 10 is taken to mean addition; any other value is taken as subtraction.
		int answer = (Integer) field(scene(), "m_sign") == 10 ? a + b : a - b;
		int back = -1, okay = -2;
		press(digits(answer + 1));
		press(okay);
		assertFalse(dismiss.isObjectShowing());
		// A wrong answer followed by okay keeps DISMISS hidden and clears the input to 0.
		assertEquals(0, field(scene(), "m_input"));

		press(digits(answer));
		// A 7 typed and then removed with back leaves the input at the answer.
		press(7, back);
		assertEquals(answer, field(scene(), "m_input"));
		press(okay);
		assertTrue(dismiss.isObjectShowing());
		tap(dismiss);
		assertEnded(alert, false);

		alert = ring(R.drawable.alarm_math, 2, 1);
		// SNOOZE can be tapped without answering the problem.
		tap((glDrawable) field(scene(), "m_snooze"));
		assertEnded(alert, true);
	}
}
