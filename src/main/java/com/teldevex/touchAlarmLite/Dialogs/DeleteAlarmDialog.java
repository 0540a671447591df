/*
 * Asks the user to confirm deleting one alarm. loadDialog stores the alarm's id; OK then sends an
 * AlarmData tagged ALARM_DELETE with that id through hideScenePopup, and CANCEL hides with null.
 * The OK and CANCEL labels are plain text, each with a transparent button of the same center on
 * top to take the tap.
 */
package com.teldevex.touchAlarmLite.Dialogs;

import android.graphics.Typeface;

import com.teldevex.glObjects.glLine;
import com.teldevex.glObjects.glPlane;
import com.teldevex.glObjects.glText;
import com.teldevex.touchAlarmLite.R;
import com.teldevex.touchAlarmLite.TACommon;
import com.teldevex.utilities.Callback;
import com.teldevex.utilities.Common;
import com.teldevex.widgets.Button;
import com.teldevex.widgets.Dialog;

/**
 * Dialog providing confirmation for deletion of an alarm.
 */
public class DeleteAlarmDialog extends Dialog
{
	/**
	 * Contains any data you want to send to the parent scene.
	 */
	public static class AlarmData extends Common.glObjectData
	{
		/**
		 * Stays 0 unless OK copies the id from m_alarmId.
		 */
		public int alarmId = 0;
	}

	/**
	 * Id of the alarm to delete.
	 */
	private int m_alarmId;

	public DeleteAlarmDialog(float width, float height)
	{
		super(width, height);
		m_name = "Del Alarm Dlg";

		// emulating modal popup so that all taps are caught by the background when not intended for the content of the dialog
		add(new Button(10.0f, 10.0f)
						.setCenter(0, 0, -0.1f)
						.setColor(0.0f, 0.0f, 0.0f, 0.0f));

		setCenter(0.0f, 0.0f, 2.0f);

		// A horizontal divider inset 0.05 from each side, 0.8 above the bottom edge, above the OK
		// and CANCEL row.
		float[] startPos = {-width / 2.0f + 0.05f, 0.0f, 0.0f};
		float[] endPos = {width / 2.0f - 0.05f, 0.0f, 0.0f};
		add(new glLine(startPos, endPos)
						.setCenter(0.0f, 0.8f - height / 2.0f, 0.0f));

		// The same arrays are rewritten for a 0.7-long vertical line. It is centered between OK
		// and CANCEL at their shared height.
		startPos[0] = 0.0f;
		startPos[1] = 0.35f;
		endPos[0] = 0.0f;
		endPos[1] = -0.35f;
		add(new glLine(startPos, endPos)
						.setCenter(0.0f, 0.4f - height / 2.0f, 0.0f));

		add(new glPlane(0.7f, 0.7f)
						.setCenter(0.65f - width / 2.0f, height / 2.0f - 0.6f, 0.0f)
						.loadBitmap(R.drawable.trash, null));

		add(new glText("Delete Alarm", 0.41f)
						.setTextColor(1.0f, 1.0f, 1.0f, 1.0f)
						.setTypeface(Typeface.BOLD)
						.setTextStart(1.25f - width / 2.0f, height / 2.0f - 0.6f, 0.0f));
		add(new glText("This alarm will be permanantly", 0.25f)
						.setTextColor(1.0f, 1.0f, 1.0f, 1.0f)
						.setTypeface(Typeface.BOLD)
						.setTextStart(0.25f - width / 2.0f, height / 2.0f - 1.3f, 0.0f));
		add(new glText("removed. Do you wish to continue?", 0.25f)
						.setTextColor(1.0f, 1.0f, 1.0f, 1.0f)
						.setTypeface(Typeface.BOLD)
						.setTextStart(0.25f - width / 2.0f, height / 2.0f - 1.7f, 0.0f));

		// One AlarmData is made per dialog and refilled on each OK tap. m_alarmId is read at tap
		// time, so a loadDialog after construction takes effect.
		final AlarmData data = new AlarmData();
		final DeleteAlarmDialog dialog = this;

		add(new glText("OK", 0.35f)
						.setTextColor(0.75f, 1.0f, 0.75f, 1.0f)
						.setTypeface(Typeface.BOLD)
						.setCenter(-width / 4.0f, 0.4f - height / 2.0f, 0.0f));
			add(new Button(2.4f, 0.74f)
						.setColor(0.0f, 0.0f, 0.0f, 0.0f)
						.setCenter(-width / 4.0f, 0.4f - height / 2.0f, 0.0f)
						.attachActionCallback(Common.TOUCH_CLICK,
								new Callback<Boolean>()
								{
									@Override
									public Boolean call(Common.TouchEvent o)
									{
										data.m_callerIndentifier = TACommon.DIALOG.ALARM_DELETE;
										data.alarmId = m_alarmId;
										dialog.hideScenePopup(dialog, data);
										return null;
									}
								}));

		add(new glText("CANCEL", 0.35f)
						.setTextColor(1.0f, 0.75f, 0.75f, 1.0f)
						.setTypeface(Typeface.BOLD)
						.setCenter(width / 4.0f, 0.4f - height / 2.0f, 0.0f));
		add(new Button(2.4f, 0.74f)
						.setColor(0.0f, 0.0f, 0.0f, 0.0f)
						.setCenter(width / 4.0f, 0.4f - height / 2.0f, 0.0f)
						.attachActionCallback(Common.TOUCH_CLICK,
								new Callback<Boolean>()
								{
									@Override
									public Boolean call(Common.TouchEvent o)
									{
										dialog.hideScenePopup(dialog, null);
										return null;
									}
								}));
	}

	/**
	 * Returns this so the id can be set in the same expression that shows the dialog. Without a
	 * call, OK sends id 0.
	 */
	public DeleteAlarmDialog loadDialog(int id)
	{
		m_alarmId = id;
		return this;
	}
}
