/*
 * Drives the Home scene of TAActivity by tapping its alarm rows, row icons, footer buttons and
 * popups, then checks both the rows on screen and the alarms read back through db(). Each test
 * stores its alarms before launching, so the table is built from them; in these tests the table
 * holds one row per stored alarm plus one more row. Taps land either on a text or at an offset
 * within the first row, as deleteIcon does for the delete icon.
 */
package com.teldevex.touchAlarmLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.teldevex.glObjects.AppHost;
import com.teldevex.glObjects.glDrawable;
import com.teldevex.glObjects.glRoundPlane;
import com.teldevex.touchAlarmLite.Dialogs.AddAlarmDialog;
import com.teldevex.touchAlarmLite.Dialogs.DeleteAlarmDialog;
import com.teldevex.utilities.Common;
import com.teldevex.widgets.Button;
import com.teldevex.widgets.ComboMenu;
import com.teldevex.widgets.Keyboard;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class HomeJobsTest extends AppHost {

	@Test
	public void editOpensFilledDialogAndOkReplacesAlarm() {
		TACommon.AlarmData gym = storeAlarm("Gym", 6, 30, AddAlarmTest.WEEKDAYS, R.drawable.alarm_classic, 1);
		launch(TAActivity.class, null);
		tap(text(rows().get(0), "Gym"));

		AddAlarmDialog dialog = find(scene(), AddAlarmDialog.class).get(0);
		List<ComboMenu> menus = find(dialog, ComboMenu.class);
		// The hour, minute and AM/PM menus must open on the stored 6:30 AM values, and the name
		// field must open on "Gym".
		assertEquals("[6][30][AM]", "" + selection(menus.get(0)) + selection(menus.get(1)) + selection(menus.get(2)));
		assertEquals("Gym", texts(dialog).get(1));

		// Rolling the hour menu one step moves 6 to 7, so OK must save 7:30 and leave the weekday
		// code as it was.
		roll(menus.get(0), 1);
		tap(text(dialog, "OK"));
		gl(new Runnable() { public void run() {} });

		List<TACommon.AlarmData> alarms = db().getAllAlarms();
		// A single alarm after OK means the edit replaced Gym instead of adding a second alarm.
		assertEquals(1, alarms.size());
		assertEquals(7, alarms.get(0).hour);
		assertEquals(30, alarms.get(0).minutes);
		assertEquals(gym.daysOfWeekCode, alarms.get(0).daysOfWeekCode);
		// The two rows are the edited alarm and the Add New Alarm row, and text 1 of an alarm row
		// is its time.
		assertEquals(2, rows().size());
		assertEquals("7:30 am", texts(rows().get(0)).get(1));
	}

	@Test
	public void deleteAsksAndOkRemovesWhileCancelKeeps() {
		storeAlarm("", 8, 0, EVERY_DAY, R.drawable.alarm_classic, 1);
		launch(TAActivity.class, null);

		tap(deleteIcon());
		DeleteAlarmDialog dialog = find(scene(), DeleteAlarmDialog.class).get(0);
		// Cancel must hide the dialog without touching the stored alarm or the table.
		tap(text(dialog, "CANCEL"));
		assertFalse(dialog.isObjectShowing());
		assertEquals(1, db().getAllAlarms().size());
		assertEquals(2, rows().size());

		tap(deleteIcon());
		// The dialog object found after the first delete tap is shown again, so its OK is tapped
		// without a new lookup.
		tap(text(dialog, "OK"));
		assertFalse(dialog.isObjectShowing());
		assertTrue(db().getAllAlarms().isEmpty());
		// Only the Add New Alarm row is left.
		assertEquals(1, rows().size());
	}

	@Test
	public void clockIconSwitchesAlarmOffAndOn() {
		storeAlarm("", 8, 0, EVERY_DAY, R.drawable.alarm_classic, 1);
		launch(TAActivity.class, null);
		// While the alarm is on, its row holds four round planes. The tap point, x = -5.5 / 2 *
		// 0.75 = -2.0625, hits the clock icon on the left of the row.
		assertEquals(4, find(rows().get(0), glRoundPlane.class).size());

		tap(pixelAt(rows().get(0), -5.5f / 2 * 0.75f, -0.03f));
		assertEquals(0, db().getAllAlarms().get(0).toggle);
		// The clock loses its hands
		assertEquals(2, find(rows().get(0), glRoundPlane.class).size());

		tap(pixelAt(rows().get(0), -5.5f / 2 * 0.75f, -0.03f));
		assertEquals(1, db().getAllAlarms().get(0).toggle);
		assertEquals(4, find(rows().get(0), glRoundPlane.class).size());

		// An id no alarm has switches nothing
		assertEquals(-1, db().toggleAlarm(db().getAllAlarms().get(0).alarmId + 1));
		assertEquals(1, db().getAllAlarms().get(0).toggle);
	}

	@Test
	public void rowTapsBeforeTheDialogsAreBuiltDoNothing() {
		storeAlarm("Gym", 6, 30, EVERY_DAY, R.drawable.alarm_classic, 1);
		// start and the held surface leave the dialogs unbuilt. So a tap on the row (3 px left of
		// and above the name's point) and a tap on the delete icon must open no popup.
		start(TAActivity.class, null);
		CountDownLatch builder = surfaceHeld();
		float[] row = pixel(text(rows().get(0), "Gym"));
		tap(new float[] {row[0] - 3, row[1] - 3});
		tap(deleteIcon());
		assertTrue(popups().isEmpty());

		// Releasing the latch and passing an empty job through gl lets the build finish. The same
		// row tap then opens the edit dialog.
		builder.countDown();
		gl(new Runnable() { public void run() {} });
		tap(new float[] {row[0] - 3, row[1] - 3});
		assertTrue(find(scene(), AddAlarmDialog.class).get(0).isObjectShowing());
	}

	@Test
	public void footerLinksOpenTheirAddresses() {
		launch(TAActivity.class, null);
		List<String> opened = new ArrayList<String>();
		// Each Button child of the scene is a footer link. Each tap must start a VIEW intent, and
		// the addresses are collected in child order.
		for (glDrawable d : children(scene())) {
			if (!(d instanceof Button)) continue;
			tap(d);
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			opened.add(i.getDataString());
		}
		assertEquals(List.of(Common.TOUCHIN_URL, Common.FACEBOOK_URL, Common.TWITTER_URL, Common.YOUTUBE_URL), opened);
	}

	@Test
	public void backClosesTopmostPopupThenLeaves() {
		TAActivity activity = launch(TAActivity.class, null);
		tap(text(scene(), "Add New Alarm"));
		AddAlarmDialog dialog = find(scene(), AddAlarmDialog.class).get(0);
		// A tap at x 0.7 inside the Name label's container opens the keyboard over the dialog.
		tap(pixelAt(text(dialog, "Name:").m_parentContainer, 0.7f, 0));
		Keyboard keyboard = find(dialog, Keyboard.class).get(0);

		// Back closes only the topmost popup, the keyboard first and then the dialog. The activity
		// finishes only on a back press with no popup open.
		activity.onBackPressed();
		assertFalse(keyboard.isObjectShowing());
		assertTrue(dialog.isObjectShowing());
		activity.onBackPressed();
		assertFalse(dialog.isObjectShowing());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Sits at x = 5.5 / 2 * 0.8 = 2.2, y = 0.1 in the first row, on the side opposite the clock
	 * icon's -2.0625.
	 */
	float[] deleteIcon() {
		return pixelAt(rows().get(0), 5.5f / 2 * 0.8f, 0.1f);
	}
}
