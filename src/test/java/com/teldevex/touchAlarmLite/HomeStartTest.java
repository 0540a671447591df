/*
 * Launches TAActivity over one stored alarm and checks three things. Launching stops AlarmService,
 * and the Home scene shows date, time and AM/PM texts above the alarm table. Pausing and stopping
 * the activity then starts AlarmService again.
 */
package com.teldevex.touchAlarmLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.teldevex.glObjects.AppHost;
import com.teldevex.touchAlarmLite.Scene.Home;
import com.teldevex.touchAlarmLite.Services.AlarmService;
import com.teldevex.widgets.SelectionTable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

public class HomeStartTest extends AppHost {

	@Test
	public void startShowsHomeWithTimeDateAndStoredAlarms() {
		storeAlarm("Work", 7, 5, new boolean[] {false, true, true, true, true, true, false}, R.drawable.alarm_classic, 1);

		launch(TAActivity.class, null);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		assertEquals(AlarmService.class.getName(), app.getNextStoppedService().getComponent().getClassName());

		assertTrue(scene() instanceof Home);
		List<String> texts = texts(scene());
		// The header texts come in this order: the long date with a day that is not zero-padded,
		// the hour and minutes, then AM or PM.
		assertTrue(texts.toString(), texts.get(0).matches("[A-Z][a-z]+day, [A-Z][a-z]+ [1-9][0-9]?"));
		assertTrue(texts.toString(), texts.get(1).matches("1?[0-9]:[0-5][0-9]"));
		assertTrue(texts.toString(), texts.get(2).matches("AM|PM"));

		List<SelectionTable.SelectionTableOption> rows = find(scene(), SelectionTable.class).get(0).getOptionsSet();
		assertEquals(2, rows.size());
		assertEquals("Work", texts(rows.get(0)).get(0));
		// Minutes keep two digits, so 7 and 5 show as 7:05 am.
		assertEquals("7:05 am", texts(rows.get(0)).get(1));
		assertEquals("[Add New Alarm]", texts(rows.get(1)).toString());
		// Start.show joins a row's texts with two spaces, and the Work row lists all seven day
		// labels.
		assertTrue(Start.show().contains("  Work  7:05 am  Su  M  Tu  W  Th  F  Sa\n  Add New Alarm\n"));

		// Leaving the screen starts the alarm service again
		m_controller.pause().stop();
		Intent started = app.getNextStartedService();
		assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
	}
}
