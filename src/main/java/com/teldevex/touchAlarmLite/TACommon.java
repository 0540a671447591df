/*
 * Collects the app-wide constants and the static, mutable alarm state that other classes read and
 * write directly. The SCENE numbers index PROJECTION in TARenderer.onSurfaceChanged and pick the
 * scene built in TARenderer.createScene, so both must stay aligned. The nested data classes extend
 * Common.glObjectData to carry alarm, theme, audio and settings values.
 */
package com.teldevex.touchAlarmLite;

import com.teldevex.glObjects.glScene;
import com.teldevex.utilities.Common;

import java.util.Calendar;

public class TACommon
{
	public static String APP_LOG_SIG = "TA" ;
	public static String APP_TITLE = "touchAlarm Lite";
	public static String APP_PNAME = "com.teldevex.touchAlarmLite";
	public static String FULL_APP_PNAME = "com.teldevex.touchAlarm";
	/**
	 * Built once at class load from FULL_APP_PNAME, so reassigning FULL_APP_PNAME later leaves it
	 * unchanged.
	 */
	public static String FULL_APP_URL = "market://details?id=" + FULL_APP_PNAME;
	public static long m_sysExpirationTime = -1;
	
	/**
	 * Values run 0 to 6 and serve as PROJECTION indexes; a new scene needs a PROJECTION entry at
	 * the same position, or onSurfaceChanged reads past the array.
	 */
	public static class SCENE
	{
		public static final int SPLASH = 0;
		public static final int HOME = 1;
		public static final int WHACK_A_CLOCK = 2;
		public static final int COW_HUNT = 3;
		public static final int MYSTERY_HUNT = 4;
		public static final int MATH = 5;
		public static final int CLASSIC = 6;
	}
	public static class DIALOG
	{
		public static final int ALARM_NEW = 0;
		public static final int ALARM_EDIT = 1;
		public static final int ALARM_DELETE = 2;
		public static final int ALARM_THEME = 3;
		public static final int ALARM_AUDIO = 4;
		public static final int ALARM_SETTINGS = 5;
	}
	
	public static class ALARM_TYPE
	{
		public final static int HOME = -1;
		public final static int CLASSIC = 2130837504;
		public final static int COW_HUNT = 2130837505;
		public final static int MATH = 2130837506;
		public final static int WAC = 2130837508;
		public final static int MYSTERY = 2130837510;
	}

	public static class AlarmData extends Common.glObjectData
	{
		public int alarmId;
		public int alarmType;
		public String alarmName;
		public String soundPath;
		public int volume;
		public int vibrate;
		public int snoozeCount;
		public int dismissCount;
		public int snoozeDuration;
		/**
		 * Uses the TAUtils.encodeDaysOfWeek form, a leading 1 then one digit per day: only index 0
		 * set gives 1 to 11, then six more times ten, 11000000.
		 */
		public int daysOfWeekCode;
		public int hour;
		public int minutes;
		public int toggle;
		public String extra1;
		public int extra2;
		public int extra3;
		public int extra4;
	}
	
	public static class AlarmThemeData extends Common.glObjectData
	{
		public int m_selectedOption;
	}
	
	public static class AlarmAudioData extends Common.glObjectData
	{
		public int m_index;
	}
	
	public static class AlarmSettingsData extends Common.glObjectData
	{
		public int volume;
		public int vibrate;
		public int snoozeCount;
		public int dismissCount;
		public int snoozeDuration;
	}
	
	public static Calendar m_nextAlarmCal = null;
	public static Boolean m_isSnooze = false;
	public static String m_audioPath = "";
	public static int m_snoozeDuration = 300;
	public static int m_snoozeCount = 0;
	public static int m_dismissCount = 0;
	public static int m_volume;
	public static int m_vibrate = 0;
	public static int m_snoozingAlarmType;
	
	// Projection type per scene index (0 = orthographic, otherwise perspective)
	public final static int[] PROJECTION = {
		glScene.ORTHOGRAPHIC,
		glScene.ORTHOGRAPHIC,
		glScene.PERSPECTIVE,
		glScene.ORTHOGRAPHIC,
		glScene.PERSPECTIVE,
		glScene.ORTHOGRAPHIC,
		glScene.ORTHOGRAPHIC
	};
	
}
