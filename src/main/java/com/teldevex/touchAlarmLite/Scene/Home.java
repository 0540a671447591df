/*
 * Builds the home screen of an alarm app as an OpenGL scene: a live clock and date header, a
 * scrollable table of alarm rows loaded from the alarm database, footer link buttons and a loading
 * overlay. Each AlarmOption row draws one alarm's time, name and days, flips its enabled state in
 * the database when its clock icon is tapped, and opens the edit or delete dialog. Those dialogs
 * are built later in delayedBuilder, so each click handler that needs one shows the loading
 * overlay and waits on m_delayWaiter while the dialog is still null. Dialog results come back
 * through processData, which keeps table rows and database entries in step.
 */
package com.teldevex.touchAlarmLite.Scene;

import android.content.Context;
import android.graphics.Typeface;

import com.teldevex.glObjects.glActivity;
import com.teldevex.glObjects.glCircle;
import com.teldevex.glObjects.glMeshContainer;
import com.teldevex.glObjects.glPlane;
import com.teldevex.glObjects.glRoundPlane;
import com.teldevex.glObjects.glScene;
import com.teldevex.glObjects.glText;
import com.teldevex.glObjects.glZigZag;
import com.teldevex.touchAlarmLite.AlarmDBHelper;
import com.teldevex.touchAlarmLite.AlarmDBManager;
import com.teldevex.touchAlarmLite.Dialogs.AddAlarmDialog;
import com.teldevex.touchAlarmLite.Dialogs.DeleteAlarmDialog;
import com.teldevex.touchAlarmLite.R;
import com.teldevex.touchAlarmLite.TACommon;
import com.teldevex.touchAlarmLite.TAUtils;
import com.teldevex.utilities.Callback;
import com.teldevex.utilities.Common;
import com.teldevex.utilities.Utils;
import com.teldevex.utilities.tLog;
import com.teldevex.widgets.Button;
import com.teldevex.widgets.Dialog;
import com.teldevex.widgets.SelectionTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class Home extends glScene {
	private SelectionTable 			m_alarmTable;
	private DeleteAlarmDialog 		m_deleteDialog;
	private AddAlarmDialog 			m_alarmDialog;
	private AlarmDBManager 			m_alarmDBManager;
	/**
	 * Id of the row last tapped for editing; the ALARM_EDIT branch of processData uses it to find
	 * the row being replaced.
	 */
	private int						m_editAlarmId;
	/**
	 * Full-screen overlay shown while a click handler waits for the delayed dialogs to be built.
	 */
	private glMeshContainer 		m_loadingScreen;
	
	public Home(Context c)
	{
		super(c);
		
		m_name = "Home";
		// The database manager must exist before populateAlarmTable, which reads every stored
		// alarm through it.
		m_alarmDBManager = new AlarmDBManager(new AlarmDBHelper(c));
		// addAlarmOption inserts into m_alarmTable, so the table must already exist when this
		// runs.
		populateAlarmTable();
	}
	
	/**
	 * Until this runs, m_deleteDialog and m_alarmDialog are null; every click handler that opens
	 * them checks for that.
	 */
	protected void delayedBuilder()
	{
		m_deleteDialog = new DeleteAlarmDialog (4.85f, 3.0f);
		m_deleteDialog.showObject(false);
		addPopup(m_deleteDialog);
		// The add/edit dialog fills the screen less a 0.25 margin on each axis.
		m_alarmDialog  = new AddAlarmDialog(Common.m_screenWidthOrthographicUnits-0.25f, Common.m_screenHeightOrthographicUnits-0.25f);
		m_alarmDialog.showObject(false);
		addPopup(m_alarmDialog);
	}
	
	public void buildScene()
	{
		// Background gradient at z -0.1, behind every other object in the scene.
		add(new glPlane(Common.m_screenWidthOrthographicUnits, Common.m_screenHeightOrthographicUnits)
			.setCenter(0, 0, -0.1f)
    		.loadBitmap(R.drawable.gradient, null));
		
		// All three texts start empty and get their content from updateTimeInfo.
		final glText dayInfo = (glText) add(new glText("", 0.45f));
		final glText time = (glText) add(new glText("", 1.35f));
		final glText AMPM = (glText) add(new glText("", 0.7f));
		
		dayInfo.setAlignment(glText.LEFT_ALIGNED);
		dayInfo.setTextColor(1, 1, 1, 1.0f);
		dayInfo.setTextStart(-2.6f, 2.5f, 0);

		time.setAlignment(glText.LEFT_ALIGNED);
		time.setTextColor(1, 1, 1, 1.0f);
		time.setTextStart(-2.7f, 3.37f, 0);

		AMPM.setAlignment(glText.LEFT_ALIGNED);
		AMPM.setTextColor(1, 1, 1, 1.0f);
		// At this point the time text is still empty, so this start x is provisional;
		// updateTimeInfo places AMPM again once both strings are set.
		AMPM.setTextStart( -2.7f + time.getTextStringUnitLength() + 0.2f, 3.15f, 0.01f);
		
		// Called once directly so the header shows the time before the first update callback
		// fires.
		updateTimeInfo(time, AMPM, dayInfo);
		// The handler returns updateTimeInfo's result, the milliseconds left until the next
		// minute.
		time.setUpdateHandler(new Callback<Integer>()
		{public Integer call() { return updateTimeInfo(time, AMPM, dayInfo); } });

		// This is the list for the alarms available
		m_alarmTable = (SelectionTable) add(new SelectionTable(5.5f, 5.5f));
		m_alarmTable.showOptionSeparation(true);
		m_alarmTable.setColor(0.0f, 0.0f, 0.0f, 0.0f); // Sets it as transparent
		m_alarmTable.getScrollBar().changeThickness(0.10f);
		// Mode 0 puts the table right of centre at x 2.3; mode 1 centres it horizontally, lower
		// down at y -0.95.
		m_alarmTable.setResizeHandler(new Callback<Boolean>(){public Boolean call(int mode, float aRatio) {
			if (mode == 0)
			{ m_alarmTable.setCenter(2.3f, 0, 0.02f); }
			else if (mode == 1)
			{ m_alarmTable.setCenter(0, -0.95f, 0.02f); }
			return true;
		}});
		// The "Add New Alarm" row goes at the current end of the table; tapping it opens the
		// dialog with null data, which the dialog treats as a new alarm.
		m_alarmTable.addOption(m_alarmTable.getNumberOfOptions(), new AlarmOption(5.5f)).getOptionBackground().attachActionCallback(
			Common.TOUCH_CLICK, new Callback<Boolean>() { public Boolean call(Common.TouchEvent touch) {
				if (m_alarmDialog == null)
				{ 
					// The overlay is shown and a redraw forced so it is visible while the empty
					// synchronized block blocks until m_delayWaiter's lock is free.
					m_loadingScreen.showObject(true);
					Common.m_scene.forceUpdate();				
					synchronized (m_delayWaiter) { } // Waits for the delayed builder to finish
				}
				m_loadingScreen.showObject(false);
				// Checked again after the wait, because the dialog may still be null when the lock
				// is released.
				if (m_alarmDialog != null)//Because delay builder is taking a while to execute sometimes this dialog can be null
				{ //AlarmData = null, new alarm
					m_alarmDialog.loadAlarmData(null);
					m_alarmDialog.showPopup();
				}
				return null; }}
		);

		// Draw footer
		float textSize = 0.45f;
		float height = 0.6f;
		// Footer row sits 0.6 units above the bottom edge, since the scene's origin is the screen
		// centre.
		height -= Common.m_screenHeightOrthographicUnits/2;
		
		float touchinX = -Common.m_screenWidthOrthographicUnits/2 * 0.30f;
		float facebookX = Common.m_screenWidthOrthographicUnits/2 * 0.05f;
		float twitterX = Common.m_screenWidthOrthographicUnits/2 * 0.25f;
		// Icons sit at fixed fractions of the half-width (-0.30, 0.05, 0.25, 0.45); each button
		// keeps its bitmap ratio, e.g. the logo is 0.45 high by 0.45*176/76 ≈ 1.04 wide, and the
		// last icon is square.
		float youtubeX = Common.m_screenWidthOrthographicUnits/2 * 0.45f;
		
		// Company logo
		add(new Button(textSize*176.0f/76.0f, textSize).loadBitmap(R.drawable.touchin, null)
		.setCenter(touchinX, height, 1.0f)
		.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {public Boolean call(Common.TouchEvent touch) { 
			// Like every click callback here, it returns null; the Boolean result is unused.
			Utils.launchBrowser(Common.TOUCHIN_URL);
			return null;}}));

		// Facebook Icon
		add(new Button(textSize*77.0f/80.0f, textSize).loadBitmap(R.drawable.ico_fb, null)
		.setCenter(facebookX, height, 1.0f)
		.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {public Boolean call(Common.TouchEvent touch) { 
			Utils.launchBrowser(Common.FACEBOOK_URL);
			return null;}}));

		// Twitter Icon
      	add(new Button(textSize*79.0f/81.0f, textSize).loadBitmap(R.drawable.ico_twitter, null)
		.setCenter(twitterX, height, 1.0f)
      	.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {public Boolean call(Common.TouchEvent touch) {
      		Utils.launchBrowser(Common.TWITTER_URL);
      		return null; }}));
      	
		// Youtube Icon
		add(new Button(textSize, textSize).loadBitmap(R.drawable.ico_youtube, null)
		.setCenter(youtubeX, height, 1.0f)
		.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {public Boolean call(Common.TouchEvent touch) {
			Utils.launchBrowser(Common.YOUTUBE_URL);
			return null; }}));

		// Copyright Text
		height = 0.19f - Common.m_screenHeightOrthographicUnits/2;
		
		// Small 0.185-size text 0.19 units above the bottom edge, at z 1.0 with the footer.
		add(new glText("COPYRIGHT \u00a9 2012 NORTHWIND PIXEL WORKS. ALL RIGHTS RESERVED.", 0.185f)
		.setTextColor(1.0f, 1.0f, 1.0f, 1.0f)
		.setCenter(0, height, 1.0f));

		// Loading Screen
		m_loadingScreen = new glMeshContainer();
		// z 2 keeps the overlay in front of the footer (z 1.0) and the table; it starts hidden.
		m_loadingScreen.setCenter(0, 0, 2);
		m_loadingScreen.showObject(false);
		// Dimming plane with 0.86 alpha covering the whole screen.
		m_loadingScreen.add(new glPlane(Common.m_screenWidthOrthographicUnits, Common.m_screenHeightOrthographicUnits)
				.setColor(0.0f, 0.0f, 0.0f, 0.86f));
		m_loadingScreen.add(new Dialog(2.0f, 2.0f, 1.5f)
				.setOutlineColor(1, 1, 1, 1)
				.setCenter(0, 0, 0.1f));
		m_loadingScreen.add(new glText("Loading...", 0.3f)
				.setTextColor(1, 1, 1, 1)
				.setCenter(0, -0.7f, 0.1f));
		m_loadingScreen.add(new LoadingCircle(0.45f)
				.setCenter(0, 0.2f, 0.1f));

		// Added as a popup, like the dialogs, rather than as ordinary scene content.
		addPopup(m_loadingScreen);
	}
	
	/**
	 * Refreshes the header texts and returns how long to wait before the next refresh, so the
	 * update lands on the next minute boundary.
	 */
	private int updateTimeInfo(final glText time, final glText AMPM, final glText dayInfo)
	{	
		// "hh:mmssaa" packs hour, minute, seconds and marker with no separator after the minutes,
		// e.g. 7:30:45 PM gives "07:3045PM": hour 0-1, colon 2, minutes 3-4, seconds 5-6, marker
		// 7-8.
		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mmssaa", Locale.US);
		// Draws the time
		String fullTimeString = timeFormat.format(new Date(System.currentTimeMillis()));
		String timeString;
		
		// Drops the leading zero of single-digit hours
		if (fullTimeString.substring(0,1).equals("0")) {
			// "07:3045PM" becomes "7:30"; "11:3045PM" keeps "11:30" through the else branch.
			timeString = fullTimeString.substring(1,5);			
		} else {
			timeString = fullTimeString.substring(0,5);
		}
		
		// Texts and AMPM position change only when the displayed minute changes, not on every
		// call.
		if (!timeString.equals(time.getTextString()))
		{
			time.setText(timeString);
			if (!AMPM.getTextString().equals(fullTimeString.substring(7,9)))
			{
				AMPM.setText(fullTimeString.substring(7,9));				
			}
			// must be after both AM/PM and the time string have been set
			if (Common.m_screenOrientation == Common.LANDSCAPE)
			{
				// In landscape AMPM is placed by its centre, offset by half the time text's width.
				AMPM.setCenter(-4.5f + time.getTextStringUnitLength()/2, 0.0f, 0.01f);
			}
			else if (Common.m_screenOrientation == Common.PORTRAIT)
			{
				// In portrait AMPM starts 0.2 units after the end of the time text, so its x
				// depends on the width just set.
				AMPM.setTextStart( -2.8f + time.getTextStringUnitLength() + 0.2f, 3.15f, 0.01f);				
			}
		}
		// Draw day and date
		SimpleDateFormat infoFormat = new SimpleDateFormat("EEEE, MMMM dd", Locale.US);
		String info = infoFormat.format(new Date(System.currentTimeMillis()));
		
		if (!info.equals(dayInfo.getTextString()))
		{
			// If the second-to-last character is '0' the day is a single digit, so it is removed:
			// "Monday, March 05" becomes "Monday, March 5".
			if (info.charAt(info.length()-2) == '0')
			{ info = info.substring(0, info.length()-2) + info.charAt(info.length()-1); }
			dayInfo.setText(info);
		}
		// Seconds come from positions 5-6; for "07:3045PM" sec is 45 and the result is
		// (60-45)*1000 = 15000 ms.
		int sec = Integer.parseInt(fullTimeString.substring(5,7));
		return (60-sec)*1000;
	}
	
	private void populateAlarmTable()
	{
		Vector<TACommon.AlarmData> alarmList = m_alarmDBManager.getAllAlarms();
		
		if (alarmList.size() > 0)
		{
			for (int i = 0; i < alarmList.size(); i++)
			{
				// Each alarm goes in at index 0, so the rows end up in the reverse of
				// getAllAlarms' order.
				addAlarmOption(alarmList.get(i), 0);
			}
		}
	}

/*	
*	This method handles data passed from dialogs or any other activity
*	In the following code, I use casting to convert the java object that is passed into the method
*	parameter as the glObjectData Object into an AlarmData object. The callerIdentifier tells
*	me what activity called this method and how to decode the data that was passed.
*/
	public void processData(Common.glObjectData data)
	{
		// Rows are cast to AlarmOption below, so every row in the set is taken to be an
		// AlarmOption.
		Vector<SelectionTable.SelectionTableOption> options = m_alarmTable.getOptionsSet();
		
		if (data.m_callerIndentifier == TACommon.DIALOG.ALARM_DELETE)	// This means I need to delete an alarm
		{
			DeleteAlarmDialog.AlarmData castData = (DeleteAlarmDialog.AlarmData) data;
			for (int i = 0; i < options.size(); i++)
			{
				AlarmOption test = (AlarmOption) options.get(i);
				// Only the first row with a matching id is removed, from both database and table,
				// then the method returns.
				if (test.equals(castData.alarmId))
				{
					m_alarmDBManager.removeAlarm(castData.alarmId);
					m_alarmTable.removeOption(i);
					return;
				}
			}
		}
		else if (data.m_callerIndentifier == TACommon.DIALOG.ALARM_EDIT)			// This means I need to edit an alarm
		{
			TACommon.AlarmData castData = (TACommon.AlarmData) data;
			// With an unchanged id the old row must go first; otherwise the duplicate check in
			// checkAndAddAlarm would find it and reject the edit.
			if (castData.alarmId == m_editAlarmId)
			{
				removeAlarm(m_editAlarmId);
				checkAndAddAlarm(castData);
			}
			else
			{
				// With a new id the edited alarm is added first, and the old row is removed only
				// if that add succeeds, so a rejected duplicate leaves the old alarm in place.
				if (checkAndAddAlarm(castData))
				{
					removeAlarm(m_editAlarmId);
				}				
			}
		}
		else if (data.m_callerIndentifier == TACommon.DIALOG.ALARM_NEW)
		{
			// This means I need to add a new alarm
			TACommon.AlarmData castData = (TACommon.AlarmData) data;
			checkAndAddAlarm(castData);			
		}
	}
	
	/*
	 * This method checks if an alarm is a duplicate and if it is not, then we will add the alarm
	 * If an alarm is found to be a duplicate then we will display an error dialog.
	 */
	private boolean checkAndAddAlarm(final TACommon.AlarmData data)
	{
		// A duplicate is any row with the same alarmId. When there is none, the row insert is
		// queued to the GL thread while the database insert runs at once, stored enabled (1), so
		// the table row may appear after this method returns. The row goes in at max(0, n-2): with
		// 5 rows it is index 3, with 0 or 1 rows index 0.
		Vector<SelectionTable.SelectionTableOption> options = m_alarmTable.getOptionsSet();
		
		// Check if the alarm to add is a duplicate or not
		for (int i = 0; i < options.size(); i++)
		{
			AlarmOption test = (AlarmOption) options.get(i);
			if (test.equals(data.alarmId))
			{
				// This means I have found a duplicate alarm so reject it 
				Utils.popupDialog("Duplicate Alarm!", "An alarm with the same settings already exists.");
				tLog.e("Home", "Alarm already exists");
				// On rejection nothing is written, and the false result tells processData's edit
				// branch to keep the old alarm.
				return false;
			}
		}

		// Add alarm to the table
   		glActivity.m_view.queueEvent(new Runnable() {public void run() 
   		{ addAlarmOption(data, Math.max(0, m_alarmTable.getNumberOfOptions()-2)); }});

		// Need to add the alarm to the DB immediately, switched on
   		m_alarmDBManager.addAlarm(data.alarmId, data.hour, data.minutes, data.daysOfWeekCode, data.alarmName, 
			data.alarmType, data.soundPath, data.vibrate, data.volume, 
			data.snoozeDuration, data.snoozeCount, data.dismissCount,
			1, "", 0, 0, 0);
		
		return true;
	}

	
/*	This method adds an alarm to the alarm table.				<br>
 * All operations for adding a new alarm data structure into	<br>
 * animation and rendering state should go in here.				<br>
 */
	public void addAlarmOption(final TACommon.AlarmData data, int location)
	{
		final AlarmOption option; 
		// Rows without a name are 1.25 high; named rows are 1.5 high to fit the extra title line.
		if (data.alarmName.equals(""))
		{ option = (AlarmOption) m_alarmTable.addOption(location,  new AlarmOption(5.5f, 1.25f, data)); }
		else
		{ option = (AlarmOption) m_alarmTable.addOption(location,  new AlarmOption(5.5f, 1.5f, data)); }
		
		// Bring up the add alarm dialog with the alarm information filled in
		option.getOptionBackground().attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() { public Boolean call(Common.TouchEvent touch) {
			// Recorded before the dialog opens so processData knows which row an edit replaces.
			m_editAlarmId = option.m_alarmId;
			if (m_alarmDialog == null)
			{ 
				m_loadingScreen.showObject(true);
				Common.m_scene.forceUpdate();				
				synchronized (m_delayWaiter) { } // Waits for the delayed builder to finish
			}
			m_loadingScreen.showObject(false);
			if (m_alarmDialog != null) // As for a new alarm: the delayed builder may not have run yet
			{
				// Loads this row's own data, so the dialog opens pre-filled for editing rather
				// than empty.
				m_alarmDialog.loadAlarmData(option.m_data);
				m_alarmDialog.showPopup(); 
			}
			return null; }});		
	}

	public void removeAlarm(int alarmId)
	{
		Vector<SelectionTable.SelectionTableOption> options = m_alarmTable.getOptionsSet();
		for (int i = 0; i < options.size(); i++)
		{
			AlarmOption test = (AlarmOption) options.get(i);
			// Every matching row is removed from the table and its id from the database.
			if (test.equals(alarmId))
			{
				m_alarmTable.removeOption(i);
				m_alarmDBManager.removeAlarm(alarmId);
			}
		}
	}
	
// This defines one single row in the alarm table
	public class AlarmOption extends SelectionTable.SelectionTableOption
	{
		/**
		 * Alarm record shown by this row; its toggle field holds the enabled state (1 on, 0 off).
		 */
		private TACommon.AlarmData	m_data;
		/**
		 * Copy of m_data.alarmId, used by equals and by the database calls.
		 */
		private int				m_alarmId;
		private glZigZag 		m_clockCircle;
		private glZigZag 		m_bellR;
		private glZigZag 		m_bellL;
		private glZigZag 		m_legR;
		private glZigZag 		m_legL;
		private glRoundPlane 	m_minuteHand;
		private glRoundPlane 	m_hourHand;
		private glText 			m_alarmTitle;
		private glText 			m_alarmTime;
		private glText[] 		m_days;
		

		/**
		 * Builds the single "Add New Alarm" row; it has no alarm data, so m_data and the clock
		 * parts stay null.
		 */
		public AlarmOption(float sizeW)
		{
			super(sizeW, 1.0f);
			m_name = "AlarmOpt";
			// Zero alpha leaves only the bold green label visible.
			setColor(1, 1, 1, 0);
			{
				glText text = new glText("Add New Alarm", 0.4f);
				text.setTypeface(Typeface.BOLD);
				text.setAlignment(glText.LEFT_ALIGNED);
				text.setCenter(0, 0, 0.01f);
				text.setTextColor(0.7f, 1.0f, 0.7f, 0.9f);
				add(text);
			}
		}
		
		/**
		 * Builds a row for a stored alarm: a clock icon that toggles the alarm, the time with an
		 * optional name, the seven day letters, and a delete button.
		 */
		public AlarmOption(float sizeW, float sizeH, TACommon.AlarmData data)
		{
			super(sizeW, sizeH);
			m_name = "AlarmOpt";
			
			m_data = data;
			m_alarmId = m_data.alarmId;
			
			String ampm = "am";
			int hour = data.hour;
			// hour/12 is 1 exactly for hours 12-23 when hour is 0-23, so those read as pm.
			if (hour/12 == 1)
			{
				ampm = "pm";
			}
			
			// Converts 24-hour to 12-hour: 0 becomes 12 (am), 13 becomes 1 (pm), 12 stays 12 (pm).
			hour = hour % 12;
			if (hour == 0)
			{
				hour += 12;
			}
			String hr = Integer.toString(hour);
			String min;
			// Pads minutes to two digits, e.g. 5 becomes "05", giving "7:05 am".
			if (data.minutes < 10)
			{
				min = "0" + Integer.toString(data.minutes);
			}
			else
			{
				min = Integer.toString(data.minutes);
			}

			//Clock Container
			glMeshContainer clock = new glMeshContainer();
			// The clock icon sits at 75% of the half-width to the left of the row centre.
			clock.setCenter(-sizeW/2*0.75f, -0.03f, 0);
			add(clock);
			
			//Clock background
			m_clockCircle = new glZigZag(
						glCircle.createCircleCoords(0.25f, true),
						glCircle.createCircleCoords(0.33f, true));
			// The clock face is a ring between radii 0.25 and 0.33.
			clock.add(m_clockCircle.setCenter(0, 0, 0.01f));

			// Clock Bells
			float[] vert = glCircle.createZigZagCircleCoords(glCircle.createCircleCoords(0.14f, 0, 180, 0, false));
			// Both bells share one half-circle outline, from 0 to 180 degrees, turned in opposite
			// directions.
			m_bellR = new glZigZag(vert);
			m_bellL = new glZigZag(vert);
			clock.add(m_bellR.setColor(1.0f, 1.0f, 1.0f, 1.0f)
					.setCenter(0.18f, 0.33f, 0.01f)
					.setRotation(0.0f, 0.0f, 150));
			clock.add(m_bellL.setColor(1.0f, 1.0f, 1.0f, 1.0f)
					.setCenter(-0.18f, 0.33f, 0.01f)
					.setRotation(0.0f, 0.0f, -150));

			// Clock Legs
			vert = glCircle.createZigZagCircleCoords(glCircle.createCircleCoords(0.07f, false));
			// The legs also share one small circle outline.
			m_legR = new glZigZag(vert);
			m_legL = new glZigZag(vert);
			clock.add(m_legR.setColor(1.0f, 1.0f, 1.0f, 1.0f)
					.setCenter(0.2f, -0.29f, 0.01f)
					.setRotation(0.0f, 0.0f, 150));
			clock.add(m_legL.setColor(1.0f, 1.0f, 1.0f, 1.0f)
					.setCenter(-0.2f, -0.29f, 0.01f));
			
			//Clock Minute Hand
			 m_minuteHand = (glRoundPlane) new glRoundPlane(0.21f, 0.08f, 0.04f)
			.setCenter(0.08f, 0.0f, 0.01f);
			clock.add(m_minuteHand);

			//Clock Hour Hand
			m_hourHand = (glRoundPlane) new glRoundPlane(0.21f, 0.08f, 0.04f)
			.setCenter(-0.06f, 0.06f, 0.01f);
			clock.add(m_hourHand.setRotation(0, 0, -45));
			// The touch region is a full disc of radius 0.33, so a tap anywhere inside the outer
			// ring counts, not just on the ring.
			float[] region = glCircle.createZigZagCircleCoords(glCircle.createCircleCoords(0.33f, false));
			m_clockCircle.attachActionRegion(region, glZigZag.buildZigZagIndices(region));
			m_clockCircle.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {public Boolean call(Common.TouchEvent touchEvent)
			{
				// (toggle+1)%2 flips 0 to 1 and 1 to 0 before setAlarmState checks the new value
				// against the database.
				m_data.toggle = (m_data.toggle+1)%2;
				setAlarmState(m_data, true);
				return null;
			}});	// For Clock clicking enable/disable
			
			//Text Container
			glMeshContainer alarmTime = (glMeshContainer) add(new glMeshContainer()
					.setCenter(-sizeW*0.25f, 0, 0.01f));
			// Unnamed alarm: larger time text and a hidden, empty title.
			if (data.alarmName.equals("")) // then update the alarm time
			{
				// The title is still created because setAlarmState sets m_alarmTitle's colour in
				// both branches.
				m_alarmTitle = (glText) alarmTime.add(new glText("", 0.4f)
						.showObject(false));
				
				m_alarmTime = (glText) alarmTime.add(new glText(hr + ":" + min + " " + ampm, 0.5f)
						.setAlignment(glText.LEFT_ALIGNED)
						.setTextStart(0, 0.2f, 0));
				
				m_alarmTime.setTextColor(1.0f, 1.0f, 1.0f, 1.0f);
			} 
			else
			{
				// Named alarm: bold green title on top with a smaller time line under it.
				m_alarmTitle = (glText) alarmTime.add(new glText(data.alarmName, 0.4f)
						.setTypeface(Typeface.BOLD)
						.setAlignment(glText.LEFT_ALIGNED)
						.setTextStart(0.0f, 0.42f, 0));
				
				m_alarmTitle.setTextColor(0.7f, 1.0f, 0.7f, 0.9f);
				
				m_alarmTime = (glText) alarmTime.add(new glText(hr + ":" + min + " " + ampm, 0.4f)
						.setAlignment(glText.LEFT_ALIGNED)
						.setTextStart(0, -0.03f, 0));

				m_alarmTime.setTextColor(1.0f, 1.0f, 1.0f, 1.0f);	
			}
			
			String[] dayString = { "Su", "M", "Tu", "W", "Th", "F", "Sa"};
			m_days = new glText[7];
			for (int i = 0; i < dayString.length; i++)
			{
				m_days[i] = (glText) alarmTime.add(new glText(dayString[i], 0.25f));
				// Letters step 0.36 units apart from x 0.2 (Sunday) to 2.36 (Saturday), near the
				// bottom of the row.
				m_days[i].setAlignment(glText.CENTER_ALIGNED)
						.setTextStart(0.2f+i*0.36f, 0.31f-m_sizeH/2, 0.0f)	// Starting location + width, then height, then z
						.setTextColor(1.0f, 1.0f, 1.0f, 0.75f);
			}
			
			//Delete/Cancel Container
			glMeshContainer delete = (glMeshContainer) add(new glMeshContainer())
					.setCenter(sizeW/2*0.8f, 0, 0.02f);
			
			//Cancel Sign
			glRoundPlane cross1 = new glRoundPlane(0.25f, 0.06f, 0.03f);
			// Two bars rotated -45 and +45 degrees form the cross.
			cross1.setRotation(0, 0, -45);
			delete.add(cross1);
			glRoundPlane cross2 = new glRoundPlane(0.25f, 0.06f, 0.03f);
			cross2.setRotation(0, 0, 45);
			delete.add(cross2);
			
			//Cancel Region
			glZigZag circleOutline = new glZigZag (glCircle.createCircleCoords(0.2f, true), glCircle.createCircleCoords(0.24f, true));
			
			//Cancel Region
			region = glCircle.createZigZagCircleCoords(glCircle.createCircleCoords(.25f,  false));
			// The touch region's radius 0.25 reaches just past the drawn ring's outer radius of
			// 0.24.
			circleOutline.attachActionRegion(region, glZigZag.buildZigZagIndices(region));
			circleOutline.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {
			public Boolean call(Common.TouchEvent touchEvent) {
				// Same wait-for-the-delayed-builder pattern as the other click handlers, here for
				// the delete dialog.
				if (m_deleteDialog == null)
				{ 
					m_loadingScreen.showObject(true);
					Common.m_scene.forceUpdate();				
					synchronized (m_delayWaiter) { } // Waits for the delayed builder to finish
				}
				m_loadingScreen.showObject(false);
				if (m_deleteDialog != null) // The delayed builder may not have run yet
				{
					m_deleteDialog.loadDialog(m_alarmId);
					m_deleteDialog.showPopup();
				}
				return null; 
			}
		});
			delete.add(circleOutline);

			setColor(0, 0, 0, 0);
			// Draws the initial state without touching the database, since the stored state is
			// already current.
			setAlarmState(m_data, false);
		}
		
		/**
		 * Redraws the row for data.toggle; when updateDB is true the database state is toggled
		 * first, and the row is left unchanged if the two disagree.
		 */
		public void setAlarmState(TACommon.AlarmData data, boolean updateDB)
		{
			int state = data.toggle;
			
			if (updateDB)
			{
				// toggleAlarm's result is compared with the in-memory state the caller has just
				// flipped; a mismatch logs a warning and returns before redrawing.
				if (m_alarmDBManager.toggleAlarm(m_alarmId) != state)
				{
					tLog.w("Home::setAlarmState", "Mismatch between table and DB of alarm state");
					return;
				}
			}
			
			// Enabled: every clock part is shown, the face is opaque white, and the texts are
			// fully opaque.
			if (state == 1) // Alarm Enabled
			{
				m_hourHand.showObject(true);
				m_minuteHand.showObject(true);
				m_bellL.showObject(true);
				m_bellR.showObject(true);
				m_legL.showObject(true);
				m_legR.showObject(true);
				m_clockCircle.setColor(1, 1, 1, 1);

				// The decoded flags are indexed in step with m_days, Sunday first; only set days
				// are highlighted.
				boolean[] setDays = TAUtils.decodeDaysOfWeek(data.daysOfWeekCode); 
				for (int i = 0; i < m_days.length; i++)
				{
					if (setDays[i])
					{
						m_days[i].setTextColor(0.75f, 0.75f, 1.0f, 1.0f);
						m_days[i].setTypeface(Typeface.BOLD);
					}
				}
				
				m_alarmTime.setTextColor(1.0f, 1.0f, 1.0f, 1.0f);
				m_alarmTitle.setTextColor(0.7f, 1.0f, 0.7f, 0.9f);
			}
			else // Alarm Disabled
			{
				// Disabled: the clock face alone stays, greyed and translucent, and every text
				// drops to 0.75 alpha.
				m_hourHand.showObject(false);
				m_minuteHand.showObject(false);
				m_bellL.showObject(false);
				m_bellR.showObject(false);
				m_legL.showObject(false);
				m_legR.showObject(false);
				m_clockCircle.setColor(0.5f, 0.5f, 0.5f, 0.7f);
				// Every day is reset here, which clears the highlights that the enabled branch
				// adds only to set days.
				for (int i = 0; i < m_days.length; i++)
				{
					m_days[i].setTypeface(Typeface.NORMAL);
					m_days[i].setTextColor(1, 1, 1, 0.75f);
				}
				
				m_alarmTime.setTextColor(1, 1, 1, 0.75f);
				m_alarmTitle.setTextColor(1, 1, 1, 0.75f);
			}
		}
		
		/**
		 * Overloads equals with an int parameter and does not override equals(Object), so it runs
		 * only when called with an int id, as the loops in Home do.
		 */
		public boolean equals(int id)
		{
			return (id == m_alarmId);
		}
	}
	
/*
 * Spinning circle shown on the loading screen
 */
	private class LoadingCircle extends glMeshContainer
{
	/**
	 * Draws eight dots spaced 45 degrees apart on a circle of radius R and spins them.
	 */
	public LoadingCircle(float R)
	{
		float shrinkFactor = 1.0f;
		for (int i = 0; i < 8; i++)
		{
			// Each dot is 10% smaller than the one before: the first has radius 0.25*R and the
			// eighth 0.25*R*0.3.
			add(new glCircle(0.25f * R * shrinkFactor)
					.setCenter((float)(R * Math.sin(Math.toRadians(i*45))), (float) (R * Math.cos(Math.toRadians(i*45))), 0));
			shrinkFactor -= 0.1f;
		}
		// Inside the anonymous Callback, this would refer to the callback, so the container is
		// kept in a local variable.
		final glMeshContainer circle = this;
		
		setUpdateHandler(new Callback<Integer>() { public Integer call(){
			// Each step turns the ring by one dot spacing, so the dots land on the previous
			// positions; the 200 returned has the same role as updateTimeInfo's millisecond
			// result.
			circle.addToRotation(0, 0, 45);
			return 200; }});
	}
}
}
