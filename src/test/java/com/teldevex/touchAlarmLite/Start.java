package com.teldevex.touchAlarmLite;

import com.teldevex.glObjects.AppHost;
import com.teldevex.glObjects.glDrawable;
import com.teldevex.glObjects.glText;
import com.teldevex.widgets.SelectionTable;

import org.junit.Test;

/**
 * The start command (see README): runs TAActivity in its host and prints what the Home scene
 * shows. Not part of the test run.
 */
public class Start extends AppHost {

	@Test
	public void start() {
		launch(TAActivity.class, null);
		System.out.println(show());
	}

	/** The Home scene as text: its own texts, then one line per row of the alarm table. */
	public static String show() {
		StringBuilder out = new StringBuilder("== " + TACommon.APP_TITLE + ": Home ==\n");
		for (glDrawable d : children(scene())) {
			if (d instanceof glText && d.isObjectShowing()) out.append(((glText) d).getTextString()).append('\n');
		}
		out.append("-- alarms --\n");
		for (SelectionTable table : find(scene(), SelectionTable.class)) {
			for (SelectionTable.SelectionTableOption row : table.getOptionsSet()) {
				out.append("  ").append(String.join("  ", texts(row))).append('\n');
			}
		}
		return out.toString();
	}
}
