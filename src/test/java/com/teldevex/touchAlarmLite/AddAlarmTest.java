/*
 * Drives the add-alarm dialog by touches, as a user would, and checks both the stored database row
 * and the Home table. Other tests cover a combo menu snapping back to an option, the warning when
 * no day is chosen, refusal of a duplicate time, and two times whose digits match. day and key
 * find the buttons to tap, key reading private fields of the keyboard's buttons.
 */
package com.teldevex.touchAlarmLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.teldevex.glObjects.AppHost;
import com.teldevex.glObjects.glText;
import com.teldevex.touchAlarmLite.Dialogs.AddAlarmDialog;
import com.teldevex.utilities.Common;
import com.teldevex.widgets.Button;
import com.teldevex.widgets.ComboMenu;
import com.teldevex.widgets.Keyboard;
import com.teldevex.widgets.SelectionTable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

public class AddAlarmTest extends AppHost {

	static final boolean[] WEEKDAYS = {false, true, true, true, true, true, false};

	@Test
	public void addAlarmByTouches() throws Exception {
		AddAlarmDialog dialog = openNewAlarm();

		// Name on the on-screen keyboard: shift starts on, backspace drops a letter
		tap(pixelAt(text(dialog, "Name:").m_parentContainer, 0.7f, 0));
		Keyboard keyboard = find(dialog, Keyboard.class).get(0);
		// Traced: W (shift on), a, k, x, backspace gives "Wak", e, shift, U, p, then hide gives
		// "WakeUp".
		type(keyboard, "w", "a", "k", "x", 3, "e", 2, "u", "p", 4);
		assertFalse(keyboard.isObjectShowing());
		assertEquals("WakeUp", find(dialog, glText.class).get(1).getTextString());

		// Days: WEEKENDS, then by the day buttons Sunday off, Monday on, Tuesday on and off again
		tap(text(dialog, "WEEKENDS"));
		tap(day(dialog, "SUN"));
		tap(day(dialog, "MON"));
		tap(day(dialog, "TUE"));
		tap(day(dialog, "TUE"));

		// Time 7:05 PM on the combo menus
		List<ComboMenu> menus = find(dialog, ComboMenu.class);
		// Each roll moves up by whole options: hour 1 by 6 to 7, minutes 00 by 5 to 05, AM by 1 to
		// PM.
		roll(menus.get(0), 6);
		roll(menus.get(1), 5);
		roll(menus.get(2), 1);
		assertEquals("[7][05][PM]", "" + selection(menus.get(0)) + selection(menus.get(1)) + selection(menus.get(2)));

		tap(text(dialog, "OK"));
		// Queued behind what OK put on the GL thread, so it returns only after that has run.
		gl(new Runnable() { public void run() {} });
		assertTrue(popups().isEmpty());

		List<TACommon.AlarmData> alarms = db().getAllAlarms();
		assertEquals(1, alarms.size());
		TACommon.AlarmData a = alarms.get(0);
		assertEquals("WakeUp", a.alarmName);
		// 7 PM is stored in 24-hour form.
		assertEquals(19, a.hour);
		assertEquals(5, a.minutes);
		// WEEKENDS gave Sunday and Saturday; then Sunday off, Monday on, Tuesday on and off leaves
		// Monday and Saturday.
		assertEquals(TAUtils.encodeDaysOfWeek(new boolean[] {false, true, false, false, false, false, true}), a.daysOfWeekCode);
		assertEquals(R.drawable.alarm_classic, a.alarmType);
		assertEquals(R.raw.default_alarm + ".default", a.soundPath);
		assertEquals(1, a.toggle);
		List<SelectionTable.SelectionTableOption> rows = rows();
		// The table has one row beyond the stored alarms, as the no-day test finds 1 row with
		// none.
		assertEquals(2, rows.size());
		assertEquals("WakeUp", texts(rows.get(0)).get(0));
		assertEquals("7:05 pm", texts(rows.get(0)).get(1));
	}

	@Test
	public void menuCentredOnAnOptionIsDraggedOnFromThere() {
		ComboMenu ampm = find(openNewAlarm(), ComboMenu.class).get(2);
		float[] c = pixel(ampm);
		c = new float[] {c[0] - 3, c[1] - 3};
		// Let go 0.4 of an option past AM: AM is centred again
		drag(c, new float[] {c[0], c[1] - 0.4f * 0.62f * HEIGHT / Common.m_screenHeightOrthographicUnits}, 10);
		sleep(600);
		float centred = pixel(ampm.getMenuSelection())[1];
		assertEquals(pixel(ampm)[1], centred, 2);

		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, c, down);
		touch(MotionEvent.ACTION_MOVE, new float[] {c[0], c[1] - 1}, down);
		// A 1-pixel move shifts the selection by 1 pixel from where it sits, with no jump.
		assertEquals(centred - 1, pixel(ampm.getMenuSelection())[1], 2);
		touch(MotionEvent.ACTION_UP, new float[] {c[0], c[1] - 1}, down);
	}

	@Test
	public void okWithNoDayWarnsAndSavesNothing() {
		AddAlarmDialog dialog = openNewAlarm();
		tap(text(dialog, "OK"));
		assertEquals("No Alarm Day Selected!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(dialog.isObjectShowing());
		assertTrue(db().getAllAlarms().isEmpty());
		assertEquals(1, rows().size());
	}

	@Test
	public void sameTimeAndDaysIsRefusedAsDuplicate() {
		// The new dialog's default is 1:00 AM, so with EVERYDAY it matches this alarm's time and
		// days.
		storeAlarm("", 1, 0, EVERY_DAY, R.drawable.alarm_classic, 1);
		AddAlarmDialog dialog = openNewAlarm();
		tap(text(dialog, "EVERYDAY"));
		tap(text(dialog, "OK"));
		gl(new Runnable() { public void run() {} });
		assertEquals("Duplicate Alarm!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(1, db().getAllAlarms().size());
		assertEquals(2, rows().size());
	}

	@Test
	public void differentTimesWithTheSameDigitsAreBothStored() {
		// 11:00 and 1:10 share the digits 110 but are different times, so both must be kept.
		storeAlarm("", 11, 0, EVERY_DAY, R.drawable.alarm_classic, 1);
		AddAlarmDialog dialog = openNewAlarm();
		tap(text(dialog, "EVERYDAY"));
		// 1:10 AM
		roll(find(dialog, ComboMenu.class).get(1), 10);
		tap(text(dialog, "OK"));
		gl(new Runnable() { public void run() {} });
		assertEquals(2, db().getAllAlarms().size());
		assertEquals(3, rows().size());
	}

	/** The day button under a day's label. */
	static Button day(AddAlarmDialog dialog, String label) {
		glText name = text(dialog, label);
		for (Button b : find(name.m_parentContainer, Button.class)) {
			// Keeps the button in the label's column (within a pixel) whose second centre
			// coordinate is 0.
			if (Math.abs(pixel(b)[0] - pixel(name)[0]) < 1 && b.getCenterCoordinate(1) == 0) return b;
		}
		throw new AssertionError("no day button " + label);
	}

	/** Taps keys by label, or by type (2 shift, 3 backspace, 4 hide), drawing a frame after each. */
	void type(Keyboard keyboard, Object... keys) throws Exception {
		frame();
		for (Object k : keys) {
			tap(key(keyboard, k));
			frame();
		}
	}

	static Button key(Keyboard keyboard, Object label) throws Exception {
		for (Button b : find(keyboard, Button.class)) {
			if (!"Key".equals(b.getMeshName())) continue;
			// String labels are matched against m_key, anything else against m_keyType.
			Field f = b.getClass().getDeclaredField(label instanceof String ? "m_key" : "m_keyType");
			f.setAccessible(true);
			Object k = f.get(b);
			// m_key may be the label itself or a glText showing it.
			if (k.equals(label) || k instanceof glText && ((glText) k).getTextString().equals(label)) return b;
		}
		throw new AssertionError("no key " + label);
	}
}
