/*
 * Lets the user create or edit an alarm in a popup: a name field with an on-screen keyboard, seven
 * day toggles with group shortcuts, hour, minute and AM/PM spinners, a theme icon, a sound bar and
 * a settings bar. The constructor lays everything out as meshes and buttons whose click callbacks
 * change this object's fields. loadAlarmData must run before each showing, to reset the widgets to
 * defaults or fill them from an existing AlarmData. The theme, sound and settings popups report
 * back through processData. OK reads every widget into the AlarmData from getDataWrapper and
 * passes it to hideScenePopup, while CANCEL passes null.
 */
package com.teldevex.touchAlarmLite.Dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;

import com.teldevex.glObjects.glDrawable;
import com.teldevex.glObjects.glLine;
import com.teldevex.glObjects.glMeshContainer;
import com.teldevex.glObjects.glPlane;
import com.teldevex.glObjects.glRoundPlane;
import com.teldevex.glObjects.glText;
import com.teldevex.glObjects.glUtils;
import com.teldevex.touchAlarmLite.AlarmDBManager;
import com.teldevex.touchAlarmLite.R;
import com.teldevex.touchAlarmLite.TACommon;
import com.teldevex.touchAlarmLite.TAUtils;
import com.teldevex.utilities.Callback;
import com.teldevex.utilities.Common;
import com.teldevex.utilities.MediaManager;
import com.teldevex.utilities.Utils;
import com.teldevex.widgets.Button;
import com.teldevex.widgets.ComboMenu;
import com.teldevex.widgets.Dialog;
import com.teldevex.widgets.Keyboard;
import com.teldevex.widgets.SelectionTable;

import java.util.ArrayList;

public class AddAlarmDialog extends Dialog {
	/**
	 * States of the theme icon's idle shake loop, run by its update handler in the order wait,
	 * start, shake, then back to wait.
	 */
	private static final int SHAKE_WAIT	= 0;
	private static final int SHAKE_START= 1;
	private static final int SHAKE		= 2;
	/**
	 * X centres of the four group labels; the glow highlight slides between them, and these exact
	 * float values are compared with == to tell which group is shown.
	 */
	private static final float EVERYDAY_X	= -2.1f;
	private static final float WEEKDAYS_X	= -0.7f;
	private static final float WEEKENDS_X	= 0.7f;
	private static final float CUSTOM_X	= 2.1f;
	/**
	 * Sentinel compared with the result of TAUtils.encodeDaysOfWeek in the OK handler; the alarm
	 * is saved only when the code differs from it.
	 */
	private static final int NO_DAYS = 10000000;
	
	/**
	 * Static, so every instance shares one shake cycle; the constructor resets it to SHAKE_WAIT.
	 */
	private static int m_shakeState						 = SHAKE_WAIT;
	private static long m_shakeTime						 = -1;
	/**
	 * Index into m_fileDirectory of the chosen sound; index 0 is always shown as "Rainforest" and
	 * is the value used for new alarms and for unmatched paths.
	 */
	private int m_tmpFileIndex;
	
	private glMeshContainer m_dialogContents			 = null;
	/**
	 * Transparent tap targets over the seven day cells, index 0 for SUN through 6 for SAT; black
	 * at alpha 0.6 shades a day that is off, and alpha 0 leaves a selected day clear.
	 */
	private Button[] m_weekdayButton					 = new Button[7];
	
	/**
	 * Alarm being built or edited; null until getDataWrapper creates defaults or loadAlarmData
	 * supplies an existing alarm, and handed to the caller by OK.
	 */
	private TACommon.AlarmData m_data					 = null;
	private boolean[] m_selectedDays					 = new boolean[7];
	/**
	 * Music list from MediaManager; each entry is read as [0] display name and [1] path.
	 */
	private ArrayList<String[]> m_fileDirectory			 = null;
	/**
	 * Lets the anonymous callbacks reach the dialog, since this inside them refers to the
	 * Callback.
	 */
	private glMeshContainer m_self						 = this;
	private int m_dialogType;
	
	//******************************Dialog Data Members************************************
	private glText m_alarmName;
	private Keyboard m_keyboard;
	/**
	 * Last x read from the highlight and the x it is heading to; they are equal once a slide ends.
	 */
	private float m_currentX;
	private float m_toX;
	private glDrawable m_highlight;
	private ComboMenu m_hourMenu;
	private ComboMenu m_minMenu;
	private ComboMenu m_ampmMenu;
	private Button m_selectedTheme;
	private glText m_music;
	
	//**********************************************************************************	
	public AddAlarmDialog(float p_width, float p_height)
	{
		super(p_width, p_height);
		m_name = "Add Alarm Dialog";
		float textsize;
		float w = 0;
		m_shakeState = SHAKE_WAIT;
		
		m_dialogContents = this;
		m_dialogContents.setCenter(0.0f, 0.0f, 2.0f);
		// The first rule spans 96% of the width just above the button row; the second is the
		// vertical divider between OK and CANCEL, centred at the same y as those buttons.
		m_dialogContents.add(new glLine(glUtils.point(-p_width*0.48f, 0.0f, 0.0f), glUtils.point(p_width*0.48f, 0.0f, 0.0f)).setCenter(0.0f, 1-p_height/(2), 0.0f));
		m_dialogContents.add(new glLine(glUtils.point(0.0f, 0.42f, 0.0f), glUtils.point(0.0f, -0.42f, 0.0f)).setCenter(0, 0.58f-p_height/(2)-(0.01f)*p_width, 0.0f));
		
		//-------------NAME-------------------
		textsize = 0.4f;	
		
		//Title, Name box, and Keyboard
		glMeshContainer tmp = (glMeshContainer)m_dialogContents.add(new glMeshContainer()).setCenter(0.0f, p_height/2-textsize*1.4f, 0.01f);
		
		w = -p_width*0.465f;
		// The label's measured length is padded by 25% so the underline starts a little after
		// "Name:".
		float text = ((glText)tmp.add(new glText("Name:", textsize).setTypeface(Typeface.BOLD_ITALIC).setTextColor(1, 1, 1, 1).setTextStart(w, 0, 0.05f))).getTextStringUnitLength()*(1.25f);
		// w + p_width/2 is the left margin, 0.035 of the width, so the underline is the width less
		// the padded label and three margins; e.g. p_width 10 and padded label 2 give 10 - 2 -
		// 1.05 = 6.95.
		float width = (p_width-text-(3*(w+p_width/2)));
		w += text;
		tmp.add(new glLine(glUtils.point(0,0,0), glUtils.point(width,0,0)).setCenter(w, -0.3f, 0.1f));
		// Typed text is capped at 80% of the underline's width.
		m_alarmName = (glText)tmp.add(new glText("", 0.05f+textsize).setTextColor(1, 1, 1, 1).setTextStart(w, 0.0f, 0.12f).setWidthLimit(0.8f*width));
		
		m_keyboard = new Keyboard(Common.m_screenWidthOrthographicUnits+0.14f, 0.46f*p_height);
		// Centre y is 0.23 of the dialog height above the screen's lower half-height, so with
		// height 0.46 of the dialog the keyboard's bottom edge lands 0.06 below the screen bottom.
		m_keyboard.setOutlineColor(1, 1, 1, 1).setCenter(0,0.23f*p_height-((Common.m_screenHeightOrthographicUnits)/2)-0.06f, 2.1f);
		m_keyboard.attachEditField(m_alarmName);
		// A transparent 15 by 15 button inside the keyboard, set just behind it, hides the
		// keyboard popup when clicked.
		m_keyboard.add(new Button(15.0f,15.0f).setCenter(0, 0, -0.02f).setColor(0, 0, 0, 0).attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){
			public Boolean call(Common.TouchEvent touchEvent){	
				hidePopup(m_keyboard, null);
				return null;}}));
		m_keyboard.showObject(false);
		m_dialogContents.addPopup(m_keyboard);
		// Invisible hit area over the name field that opens the keyboard.
		Button b = (Button)tmp.add(new Button(3.3f, 0.63f).setCenter(0.7f,0,-0.005f).setColor(0, 0, 0, 0)); 
		b.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){
			public Boolean call(Common.TouchEvent touchEvent){	
				m_keyboard.showPopup();
				return null;}});
		
		//Days of the Week Header, All Buttons, and Alarm Days Box
		tmp = (glMeshContainer)m_dialogContents.add(new glMeshContainer()).setCenter(0.0f, 0.9f + 0.9f, 0.01f);
		// Seven cells fill 92.5% of the dialog width, each 1.25 times as tall as it is wide.
		final float dayWidth = (p_width * 0.925f / 7.0f);
		final float dayHeight = dayWidth * 1.25f;
		// Current and target both start at EVERYDAY, so no slide runs until something changes
		// m_toX.
		m_currentX = EVERYDAY_X;
		m_toX = EVERYDAY_X;
		w = -p_width*0.465f;
		tmp.add(new glText("Days of the Week:", textsize).setTypeface(Typeface.BOLD_ITALIC).setTextColor(1, 1, 1, 1).setTextStart(w, 0.8f + dayHeight, 0.05f));
		m_highlight = tmp.add(new glPlane(1.5f, 0.5f).loadBitmap(R.drawable.glow, null).setCenter(EVERYDAY_X, 0.27f + dayHeight, -0.005f));
		tmp.add(new glLine(glUtils.point(-3.5f*dayWidth, 0, 0), glUtils.point(3.5f*dayWidth, 0, 0)).setCenter(0, dayHeight / 2.0f, 0.01f).setColor(0.0f, 0.0f, 0.0f, 1.0f));
		tmp.add(new glPlane(7.0f*dayWidth, dayHeight).loadBitmap(R.drawable.eggs, null));
		for (int i = 0; i < 7; i++) {
			final int dayIndex = i;
			
			// Divider i sits at (2i-5)/2 cell widths, the border between cell i and i+1 (i = 0
			// gives -2.5, between centres -3 and -2); the last one, at +3.5, is the right edge and
			// is shorter and centred lower.
			if (i != 6) {
				tmp.add(new glLine(glUtils.point(0, -dayHeight * 0.7f, 0), glUtils.point(0, 0.7f * dayHeight, 0))
						.setCenter(((i * 2) - 5) * dayWidth / 2.0f, dayHeight * 0.2f, 0.01f).setColor(0.0f, 0.0f, 0.0f, 1.0f));
			} else {
				tmp.add(new glLine(glUtils.point(0, -dayHeight * 0.5f, 0), glUtils.point(0, 0.5f * dayHeight, 0))
						.setCenter(((i * 2) - 5) * dayWidth / 2.0f, 0, 0.01f).setColor(0.0f, 0.0f, 0.0f, 1.0f));
			}
			
			// Cell i is centred at (i-3) cell widths, so SUN is at -3 and SAT at +3, matching the
			// labels below.
			m_weekdayButton[i] = (Button)tmp.add(new Button(dayWidth, dayHeight)
				.setColor(0.0f, 0.0f, 0.0f, 0.0f)
				.setCenter((i - 3) * dayWidth, 0, 0.01f)
				.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){
					public Boolean call(Common.TouchEvent touchEvent){	
						// The colour is chosen from the old state before it is flipped: a selected
						// day becomes shaded and an unselected one clear.
						if (m_selectedDays[dayIndex]) {
							m_weekdayButton[dayIndex].setColor(0.0f, 0.0f, 0.0f, 0.6f);
						} else {
							m_weekdayButton[dayIndex].setColor(0.0f, 0.0f, 0.0f, 0.0f);
						}
						m_selectedDays[dayIndex] = !(m_selectedDays[dayIndex]);
						// Any single-day change counts as a custom pattern, so the highlight is
						// sent to CUSTOM and the scene is forced to update so the slide runs.
						if (m_currentX != CUSTOM_X) {
							m_toX = CUSTOM_X;
							Common.m_scene.forceUpdate();
						}
						return null;}}));
			
		}
		// Eases the glow toward m_toX: each tick moves a quarter of the remaining gap, and once
		// that step is under 0.003 the rest is added at once; e.g. EVERYDAY to CUSTOM is a gap of
		// 4.2, so steps are 1.05, 0.79, 0.59 and so on. It returns 20 while moving and null once
		// there.
		m_highlight.setUpdateHandler(new Callback<Integer>() {
            public Integer call() {
                // The position is re-read from the mesh on each tick, so m_currentX tracks where
                // the glow actually is, which the tap handlers compare against.
                m_currentX = m_highlight.getCenterCoordinate(0);
                Integer rate = 20;
                if (m_toX != m_currentX) {
                    float diff = (m_toX - m_currentX) * 0.25f;
                    if (Math.abs(diff) < 0.003f) {
                        diff = m_toX - m_currentX;
                    }
                    m_highlight.addToCenter(diff, 0, 0);
                } else {
                    rate = null;
                }
                return rate;
            }
		});
		tmp.add(new glText("EVERYDAY", 0.22f).setTypeface(Typeface.BOLD).setTextColor(1, 1, 1, 1).setCenter(EVERYDAY_X, 0.25f + dayHeight, 0));
		// EVERYDAY selects all seven days and clears every cell.
		tmp.add(new Button(1.25f, 0.5f).setCenter(EVERYDAY_X, 0.25f + dayHeight, -0.005f).setColor(0.0f, 0.0f, 0.0f, 0.0f).attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){
			public Boolean call(Common.TouchEvent touchEvent){
				if (m_currentX != EVERYDAY_X) {
					m_toX = EVERYDAY_X;
					Common.m_scene.forceUpdate();
				}
				for (int i = 0; i < m_selectedDays.length; i++) {
					m_selectedDays[i] = true;
					m_weekdayButton[i].setColor(0.0f, 0.0f, 0.0f, 0.0f);
				}
				return null;}}));
		
		tmp.add(new glText("WEEKDAYS", 0.22f).setTypeface(Typeface.BOLD).setTextColor(1, 1, 1, 1).setCenter(WEEKDAYS_X, 0.25f + dayHeight, 0.005f));
		// WEEKDAYS selects all days, then turns off index 0 (SUN) and 6 (SAT) and shades those two
		// cells.
		tmp.add(new Button(1.25f, 0.5f).setCenter(WEEKDAYS_X, 0.25f + dayHeight, -0.005f).setColor(0.0f, 0.0f, 0.0f, 0.0f).attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){
			public Boolean call(Common.TouchEvent touchEvent){
				if (m_currentX != WEEKDAYS_X) {
					m_toX = WEEKDAYS_X;
					Common.m_scene.forceUpdate();
				}
				for (int i = 0; i < m_selectedDays.length; i++) {
					m_selectedDays[i] = true;
					m_weekdayButton[i].setColor(0.0f, 0.0f, 0.0f, 0.0f);
				}
				m_selectedDays[6] = m_selectedDays[0] = false;
				m_weekdayButton[0].setColor(0.0f, 0.0f, 0.0f, 0.6f);
				m_weekdayButton[6].setColor(0.0f, 0.0f, 0.0f, 0.6f);
				return null;}}));
		
		tmp.add(new glText("WEEKENDS", 0.22f).setTypeface(Typeface.BOLD).setTextColor(1, 1, 1, 1).setCenter(WEEKENDS_X, 0.25f + dayHeight, 0.01f));
		// WEEKENDS turns every day off and shades it, then turns SUN and SAT back on.
		tmp.add(new Button(1.25f, 0.5f).setCenter(WEEKENDS_X, 0.25f + dayHeight, -0.005f).setColor(0.0f, 0.0f, 0.0f, 0.0f).attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){
			public Boolean call(Common.TouchEvent touchEvent){
				if (m_currentX != WEEKENDS_X) {
					m_toX = WEEKENDS_X;
					Common.m_scene.forceUpdate();
				}
				for (int i = 0; i < m_selectedDays.length; i++) {
					m_selectedDays[i] = false;
					m_weekdayButton[i].setColor(0.0f, 0.0f, 0.0f, 0.6f);
				}
				m_selectedDays[6] = m_selectedDays[0] = true;
				m_weekdayButton[0].setColor(0.0f, 0.0f, 0.0f, 0.0f);
				m_weekdayButton[6].setColor(0.0f, 0.0f, 0.0f, 0.0f);
				return null;}}));
		
		// CUSTOM has no button of its own; the glow reaches it when a single day is tapped or when
		// a loaded pattern matches no group.
		tmp.add(new glText("CUSTOM", 0.22f).setTypeface(Typeface.BOLD).setTextColor(1, 1, 1, 1).setCenter(CUSTOM_X, 0.25f + dayHeight, 0.015f));
		tmp.add(new glRoundPlane(7.0f*dayWidth, 0.8f*dayHeight, 0.2f * dayWidth).setCenter(0, 0.5f * dayHeight, -0.005f).setColor(1.0f, 1.0f, 1.0f, 0.5f));
		// Labels run SUN to SAT, matching the indices of m_selectedDays and the day buttons'
		// positions.
		String[] weeks = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
		for (int j = 0; j < weeks.length; j++) {
			tmp.add(new glText(weeks[j], 0.26f).setTypeface(Typeface.BOLD)
				.setTextColor(1,1,1,1).setCenter(-dayWidth * (3 - j), 0.7f * dayHeight, 0));
		}
		// Start with no days selected
		for (int i = 0; i < m_selectedDays.length; i++) {
			m_selectedDays[i] = false;
			m_weekdayButton[i].setColor(0.0f, 0.0f, 0.0f, 0.6f);
		}
		
		//Set Time Header and Spinners
		tmp = (glMeshContainer)m_dialogContents.add(new glMeshContainer()).setCenter(0.0f, 0.2f, 0.01f);
		tmp.add(new glText("Alarm Time:", textsize).setTypeface(Typeface.BOLD_ITALIC).setTextColor(1, 1, 1, 1).setTextStart(w, 0.7f, 0.05f));
		// Each spinner is a fifth of the screen width; hour and AM/PM sit 1.11 widths either side
		// of the centred minute spinner.
		float menuWidth = Common.m_screenWidthOrthographicUnits / 5.0f;
		// Hour options are labels 1 to 12 at indices 0 to 11 and wrap around, so an index is its
		// label minus 1.
		m_hourMenu = (ComboMenu)tmp.add(new ComboMenu(menuWidth, 1.6f).setLoopSelection(true).showOptionSeparation(false).loadBitmap(R.drawable.combo_back, null).setCenter(-1.11f * menuWidth, -0.8f, 0.0f));
		for (int i = 1; i < 13; ++i) {
			SelectionTable.SelectionTableOption option = new SelectionTable.SelectionTableOption(menuWidth, 0.62f)
					.setColor(0, 0, 0, 0).setSelectedColor(0,0,0,0);
			option.add(new glText(Integer.toString(i), 0.55f).setCenter(0.0f, 0.0f, 0.01f));
			m_hourMenu.addOption(m_hourMenu.getNumberOfOptions(), option);
		}
		// The front image is drawn at z 0.06, over the spinner's back image at z 0.
		tmp.add(new glPlane(menuWidth, 1.6f).loadBitmap(R.drawable.combo_front, null).setCenter(-1.11f * menuWidth, -0.8f, 0.06f));
		tmp.add(new glText("HOUR", 0.75f*textsize).setCenter(-1.11f * menuWidth, 0.2f, 0.06f).setTypeface(Typeface.BOLD).setTextColor(1,1,1,1));
		m_minMenu = (ComboMenu)tmp.add(new ComboMenu(menuWidth, 1.6f).setLoopSelection(true).showOptionSeparation(false).loadBitmap(R.drawable.combo_back, null).setCenter(0.0f, -0.8f, 0.0f));
		// Minutes are zero-padded so index i shows i as two digits; parseInt reads "05" back as 5.
		for (int i = 0; i < 60; i++) {
			String optionStr = null;
			if (i < 10) {
				optionStr = "0" + Integer.toString(i);
			} else {
				optionStr = "" + Integer.toString(i);
			}
			SelectionTable.SelectionTableOption option = new SelectionTable.SelectionTableOption(menuWidth, 0.62f)
					.setColor(0, 0, 0, 0).setSelectedColor(0, 0, 0, 0);
			option.add(new glText(optionStr, 0.55f).setCenter(0.0f, 0.0f, 0.01f));
			m_minMenu.addOption(m_minMenu.getNumberOfOptions(), option);
		}
		tmp.add(new glPlane(menuWidth, 1.6f).loadBitmap(R.drawable.combo_front, null).setCenter(0.0f, -0.8f, 0.06f));
		tmp.add(new glText("MINUTE", 0.75f*textsize).setCenter(0.0f, 0.2f, 0.06f).setTypeface(Typeface.BOLD).setTextColor(1,1,1,1));
		// AM is index 0 and PM index 1; unlike hour and minute, this spinner does not wrap.
		m_ampmMenu = (ComboMenu)tmp.add(new ComboMenu(menuWidth, 1.6f).showOptionSeparation(false).loadBitmap(R.drawable.combo_back, null).setCenter(1.11f * menuWidth, -0.8f, 0.0f));
		SelectionTable.SelectionTableOption option = new SelectionTable.SelectionTableOption(menuWidth, 0.62f)
				.setColor(0, 0, 0, 0).setSelectedColor(0, 0, 0, 0);
		option.add(new glText("AM", 0.55f).setCenter(0.0f, 0.0f, 0.01f));
		m_ampmMenu.addOption(m_ampmMenu.getNumberOfOptions(), option);
		option = new SelectionTable.SelectionTableOption(menuWidth, 0.62f)
				.setColor(0, 0, 0, 0).setSelectedColor(0, 0, 0, 0);
		option.add(new glText("PM", 0.55f).setCenter(0.0f, 0.0f, 0.01f));
		m_ampmMenu.addOption(m_ampmMenu.getNumberOfOptions(), option);
		tmp.add(new glPlane(menuWidth, 1.6f).loadBitmap(R.drawable.combo_front, null).setCenter(1.11f * menuWidth, -0.8f, 0.06f));
		tmp.add(new glText("AM/PM", 0.75f*textsize).setCenter(1.11f * menuWidth, 0.2f, 0.06f).setTypeface(Typeface.BOLD).setTextColor(1,1,1,1));
		
		//Alarm Theme Picker, Music Picker, Settings
		tmp = (glMeshContainer)m_dialogContents.add(new glMeshContainer()).setCenter(0.0f, -2.65f, 0.01f);
		tmp.add(new glText("Alarm Theme:", textsize).setTypeface(Typeface.BOLD_ITALIC).setTextColor(1, 1, 1, 1).setTextStart(w, 0.7f, 0.06f));
		// Theme chooser popup, hidden until the theme icon is tapped; its choice comes back
		// through processData as ALARM_THEME.
		final AlarmThemeDialog themeDlg = new AlarmThemeDialog(-2.4f);
		themeDlg.setCenter(0.0f, 0.0f, 0.2f).showObject(false);
		m_dialogContents.addPopup(themeDlg);
		tmp.add(new glPlane(p_height / 7.0f, p_height / 28.0f)
			.setColor(0.6f, 0.6f, 1.0f, 1.0f).setCenter(-p_width / 2.95f, -0.35f - (p_height / 20.0f), 0.0f)
			.loadBitmap(R.drawable.glow, null));
		// Each theme bitmap is keyed by its drawable id as text, so getImageKey parses back to the
		// id saved as alarmType, and loadBitmap with a key switches the shown image.
		m_selectedTheme = (Button)tmp.add(new Button(p_height / 8.0f - 0.25f, p_height / 8.0f - 0.25f));
		m_selectedTheme.loadBitmap(R.drawable.alarm_classic, Integer.toString(R.drawable.alarm_classic));
		m_selectedTheme.loadBitmap(R.drawable.alarm_mr_clockie_broke, Integer.toString(R.drawable.alarm_mr_clockie_broke));
		m_selectedTheme.loadBitmap(R.drawable.alarm_cow, Integer.toString(R.drawable.alarm_cow));
		m_selectedTheme.loadBitmap(R.drawable.alarm_mystery, Integer.toString(R.drawable.alarm_mystery));
		m_selectedTheme.loadBitmap(R.drawable.alarm_math, Integer.toString(R.drawable.alarm_math));
		m_selectedTheme.setCenter(-p_width / 2.95f, -0.35f, 0.01f);
		m_selectedTheme.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){
			public Boolean call(Common.TouchEvent touchEvent){
				themeDlg.showPopup();
				themeDlg.animateShow(m_selectedTheme.getImageKeyId());
				return null;}});

		// In WAIT it arms START and returns 1500; START zeroes the clock; SHAKE rotates the icon
		// by sin(25 dt) times 14 times (((dt-0.62)/0.62)^2 - 1), an envelope that is 0 at dt 0,
		// reaches -1 at dt 0.62 and is back near 0 at 1.24. After dt passes 1.25 the rotation is
		// reset and the loop waits again.
		m_selectedTheme.setUpdateHandler(new Callback<Integer>() {
			public Integer call(){
				int rate = 50;
				if (m_shakeState == SHAKE_WAIT) {
					m_shakeState = SHAKE_START;
					rate = 1500;
				} else {
					if (m_shakeState == SHAKE_START) {
						m_shakeTime = 0; 
						m_shakeState = SHAKE;
					} else if (m_shakeState == SHAKE){
						float dt = m_shakeTime / 1000.0f;
						if (dt > 1.25f) {
							m_shakeState = SHAKE_WAIT;
							m_selectedTheme.setRotation(0, 0, 0);
						} else {
							m_selectedTheme.setRotation(0, 0, (float) (Math.sin(25 * dt) * 14 * (Math.pow((dt - 0.62) / 0.62, 2) - 1)));
						}
					}
					// The clock advances by 50 per call, the same 50 returned as the rate, so dt
					// steps by 0.05.
					m_shakeTime += 50;
				}
				return rate;
			}
		});
		
		//File Browser
		m_fileDirectory = MediaManager.getAllMusic((Activity)Common.m_context);
		// The browser gets this same list, and the index it reports back in processData is used to
		// look up m_fileDirectory.
		final FileBrowserDialog fb = new FileBrowserDialog(Common.m_screenWidthOrthographicUnits * 0.85f, Common.m_screenHeightOrthographicUnits * 0.5f, m_fileDirectory);
		fb.addToCenter(0.0f, 0.0f, 1).showObject(false);
		m_dialogContents.addPopup(fb);
		tmp.add(new glPlane(0.63f *p_width - 0.05f, (0.48f * (p_height / 8.0f)) - 0.05f).setColor(0, 0, 0, 0).setCenter(0.13f * p_width, p_height / 32.0f - 0.35f  + ((0.02f * p_height / 8.0f)/(2.0f)), 0));
		// A tap passes the current soundPath to the browser before showing it; getDataWrapper
		// creates default data if none is held yet.
		b = (Button)tmp.add(new Button(0.63f *p_width, 0.48f * (p_height / 8.0f)).setColor(0.6f, 0.6f, 1.0f, 1.0f).setCenter(0.13f * p_width, p_height / 32.0f - 0.35f + ((0.02f * p_height / 8.0f) / (2.0f)), 0));
		b.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){
			public Boolean call(Common.TouchEvent touchEvent){
				fb.loadData(getDataWrapper().soundPath);
				fb.showPopup();
				return null;}});
		tmp.add(new glPlane(0.95f * ((0.48f * (p_height / 8.0f)) - 0.05f), 0.95f * ((0.48f * (p_height / 8.0f)) - 0.05f)).setCenter(0.13f * p_width + (0.63f *p_width / 2.0f) - (0.48f * ((p_height / 8.0f)*(0.6f))), p_height / 32.0f - 0.35f + ((0.02f * p_height / 8.0f)/(2.0f)), 0.02f).loadBitmap(R.drawable.music, null));
		// Text height is 65% of the bar height less 0.05; the width limit stops long names before
		// the music icon.
		m_music = (glText)tmp.add(new glText("Rainforest", (0.48f * (p_height / 8.0f)-(0.05f)) * (0.65f)));
		m_music.setTextStart(0.13f * p_width - (0.63f *p_width / 2.0f) + (0.48f * ((p_height / 8.0f)*(0.25f))), p_height / 32.0f - 0.35f + ((0.02f * p_height / 8.0f)/(2.0f)), 0.02f);
		m_music.setTextColor(1.0f, 1.0f, 1.0f, 1.0f);
		m_music.setWidthLimit((0.63f * p_width - (0.95f * ((0.48f * (p_height / 8.0f)) - 0.05f))) * (0.85f));
		
		//Sound Settings
		final AlarmSettingsDialog settings = new AlarmSettingsDialog(Common.m_screenWidthOrthographicUnits-0.25f, Common.m_screenHeightOrthographicUnits-0.25f);
		settings.setCenter(0.0f,0.0f,1.0f);
		settings.showObject(false);
		m_dialogContents.addPopup(settings);
		tmp.add(new glPlane(0.63f *p_width - 0.05f, (0.48f * (p_height / 8.0f)) - 0.05f).setColor(0, 0, 0, 0).setCenter(0.13f * p_width, -p_height / 32.0f - 0.35f - ((0.02f * p_height / 8.0f)/(2.0f)), 0));
		// Mirrors the sound bar below the same centre line at -0.35.
		b = (Button)tmp.add(new Button(0.63f * p_width, 0.48f * (p_height / 8.0f)).setColor(0.6f, 0.6f, 1.0f, 1.0f).setCenter(0.13f * p_width, -p_height / 32.0f - 0.35f - ((0.02f * p_height / 8.0f)/(2.0f)), 0));
		b.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){
			public Boolean call(Common.TouchEvent touchEvent){
				settings.loadData(getDataWrapper());
				settings.showPopup();
				return null;}});
		tmp.add(new glText("Settings...", (0.48f * (p_height / 8.0f)-(0.05f)) * (0.6f)).setTextStart(0.13f * p_width - (0.63f *p_width / 2.0f) + (0.48f * ((p_height / 8.0f) * (0.25f))), -p_height / 32.0f - 0.35f  - ((0.02f * p_height / 8.0f)/(2.0f)), 0.01f).setTextColor(1.0f, 1.0f, 1.0f, 1.0f));
		tmp.add(new glPlane(0.95f * ((0.48f * (p_height / 8.0f)) - 0.05f), 0.95f * ((0.48f * (p_height / 8.0f)) - 0.05f)).setCenter(0.13f * p_width + (0.63f * p_width / 2.0f) - (0.48f * ((p_height / 8.0f)*(0.6f))), -p_height / 32.0f - 0.35f  - ((0.02f * p_height / 8.0f)/(2.0f)), 0.02f).loadBitmap(R.drawable.settings, null));
		
		//OK button...
		m_dialogContents.add(new glText("OK", 0.36f).setTextColor(0.75f, 1.0f, 0.75f, 1.0f).setTypeface(Typeface.BOLD).setCenter(-p_width/4.0f, 0.58f-p_height/(2)-(0.01f)*p_width, 0.05f));
		m_dialogContents.add(new Button(p_width/2.25f, 0.74f).setColor(0.0f, 0.0f, 0.0f, 0.0f).setCenter(-p_width/4.0f, 0.58f-p_height/(2)-(0.01f)*p_width, 0.05f)
			.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){
				public Boolean call(Common.TouchEvent touchEvent){	
					// With every day off a warning popup is shown; whether the alarm is saved is
					// decided below by comparing the encoded days with NO_DAYS.
					if(!m_selectedDays[0]
					&&!m_selectedDays[1]
					&&!m_selectedDays[2]
					&&!m_selectedDays[3]
					&&!m_selectedDays[4]
					&&!m_selectedDays[5]
					&&!m_selectedDays[6]){
						Utils.popupDialog("No Alarm Day Selected!", "Please select the days you want the alarm to ring");
					}	
					// For an edit this is the object passed to loadAlarmData, so its fields are
					// overwritten in place; for a new alarm it is a fresh object with default
					// settings.
					m_data = getDataWrapper();
					int numdays = TAUtils.encodeDaysOfWeek(m_selectedDays);				
					if(numdays!=NO_DAYS)
					{		
						m_data.daysOfWeekCode = numdays;
						m_data.alarmName = m_alarmName.getTextString();
						m_data.toggle = AlarmDBManager.ALARM_ON;
						SelectionTable.SelectionTableOption o = m_hourMenu.getMenuSelection();				
						// The option's last child is its text; the modulo turns "12" into 0, so 12
						// AM is hour 0, 12 PM is 12, and 7 PM is 7 + 12 = 19.
						m_data.hour = Integer.parseInt(((glText)o.get(o.size()-1)).getTextString());
						m_data.hour = m_data.hour % 12;
						o = m_minMenu.getMenuSelection();
						m_data.minutes = Integer.parseInt(((glText)o.get(o.size()-1)).getTextString());
						o = m_ampmMenu.getMenuSelection();
						if(((glText)o.get(o.size()-1)).getTextString().equals("PM")) {
							m_data.hour += 12; 
						}
						m_data.alarmType = Integer.parseInt(m_selectedTheme.getImageKey());
						// The id is built only from hour, minutes and the day code. For example,
						// 7:05 gives the string "7:5:" followed by the code, so alarms with the same
						// time and days get the same id, and different ones different strings.
						m_data.alarmId = Math.abs(("" + Integer.toString(m_data.hour) + ":" + Integer.toString(m_data.minutes) + ":" + Integer.toString(m_data.daysOfWeekCode)).hashCode());
						// The sound is taken from the last entry picked in the file browser, or
						// matched (for a new alarm, the default) in loadAlarmData.
						getDataWrapper().soundPath = m_fileDirectory.get(m_tmpFileIndex)[1];
						m_data.m_callerIndentifier = m_dialogType;
						// m_dialogType tells the caller whether this was a new alarm (ALARM_NEW)
						// or an edit (ALARM_EDIT).
						m_self.hideScenePopup(m_self, m_data);
					}
					return null;}}));
		
		//CANCEL button...
		m_dialogContents.add(new glText("CANCEL", 0.36f).setTextColor(1.0f, 0.75f, 0.75f, 1.0f).setTypeface(Typeface.BOLD).setCenter(p_width/4.0f, 0.58f-p_height/(2)-(0.01f)*p_width, 0.05f));
		m_dialogContents.add(new Button(p_width/2.25f, 0.74f).setColor(0.0f, 0.0f, 0.0f, 0.0f).setCenter(p_width/4.0f, 0.58f-p_height/(2)-(0.01f)*p_width, 0.05f)
			.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){
				public Boolean call(Common.TouchEvent touchEvent){
					// Closes with null data instead of m_data.
					m_self.hideScenePopup(m_self, null);
					return null;}}));	
	}
	
	/**
	 * null resets every widget to new-alarm defaults, otherwise the widgets are filled from
	 * p_data; either way the spinners are stopped and the highlight is placed without animation.
	 */
	public void loadAlarmData(TACommon.AlarmData p_data)
	{
		m_data = p_data;
		// m_data is set to null first, so the getDataWrapper call below builds a fresh default
		// object.
		if(p_data == null)
		{
			m_dialogType = TACommon.DIALOG.ALARM_NEW;
			m_alarmName.setText("");
			for (int i = 0; i < m_selectedDays.length; i++) {
				m_selectedDays[i] = false;
				m_weekdayButton[i].setColor(0.0f, 0.0f, 0.0f, 0.6f);
				m_highlight.setCenter(EVERYDAY_X, m_highlight.getCenterCoordinate(1), m_highlight.getCenterCoordinate(2));
			}
			// A new alarm shows the glow at CUSTOM with no day selected; the setCenter in the loop
			// is overridden at the end of the method.
			m_currentX = CUSTOM_X;
			m_toX = CUSTOM_X;
			m_hourMenu.pickOption(0);
			m_minMenu.pickOption(0);
			m_ampmMenu.pickOption(0);
			m_selectedTheme.loadBitmap(Integer.toString(R.drawable.alarm_classic));
			// This call creates the default AlarmData right away, so m_data is not null after a
			// reset.
			getDataWrapper().soundPath = new String(Integer.toString(R.raw.default_alarm) + ".default");
			m_tmpFileIndex = 0;
			m_music.setText("Rainforest");
		}
		else
		{
			m_dialogType = TACommon.DIALOG.ALARM_EDIT;
			m_alarmName.setText(p_data.alarmName);
			boolean[] days = TAUtils.decodeDaysOfWeek(p_data.daysOfWeekCode);
			for (int i = 0; i < m_selectedDays.length; i++) {
				m_selectedDays[i] = days[i];
				if (days[i]) {
					m_weekdayButton[i].setColor(0.0f, 0.0f, 0.0f, 0.0f);
				} else {
					m_weekdayButton[i].setColor(0.0f, 0.0f, 0.0f, 0.6f);
				}
				m_currentX = EVERYDAY_X;
				m_toX = EVERYDAY_X;
				m_highlight.setCenter(EVERYDAY_X, m_highlight.getCenterCoordinate(1), m_highlight.getCenterCoordinate(2));
			}
			// The group comes from the exact pattern: e.g. MON to FRI on with SUN and SAT off
			// gives WEEKDAYS; any other mix gives CUSTOM.
			if (days[0] && days[1] && days[2] && days[3] && days[4] && days[5] && days[6]) {
				m_currentX = EVERYDAY_X;
				m_toX = EVERYDAY_X;
			} else if (!days[0] && days[1] && days[2] && days[3] && days[4] && days[5] && !days[6]) {
				m_currentX = WEEKDAYS_X;
				m_toX = WEEKDAYS_X;
			} else if (days[0] && !days[1] && !days[2] && !days[3] && !days[4] && !days[5] && days[6]) {
				m_currentX = WEEKENDS_X;
				m_toX = WEEKENDS_X;
			} else {
				m_currentX = CUSTOM_X;
				m_toX = CUSTOM_X;
			}
			// Maps a 0 to 23 hour to the 1 to 12 option index: 7 or 19 gives 6 (label "7"), 0 or
			// 12 gives 11 (label "12").
			m_hourMenu.pickOption((p_data.hour % 12 + 11) % 12);
			// The minute option index equals the minute itself.
			m_minMenu.pickOption(p_data.minutes);
			// Hours 0 to 11 select AM, 12 to 23 select PM.
			if (p_data.hour / 12 == 0) {
				m_ampmMenu.pickOption(0);
			} else {
				m_ampmMenu.pickOption(1);
			}
			m_selectedTheme.loadBitmap(Integer.toString(p_data.alarmType));
			// If no entry matches soundPath (the file is gone), the default entry is shown and kept.
			m_tmpFileIndex = 0;
			m_music.setText("Rainforest");
			// Looks for the entry whose path equals the stored soundPath; the first match wins.
			for (int i = 0; i < m_fileDirectory.size(); i++) {
				if (m_fileDirectory.get(i)[1].equals(p_data.soundPath)) {
					if (i == 0) {
						m_music.setText("Rainforest");
					} else {
						m_music.setText(m_fileDirectory.get(i)[0]);
					}
					m_tmpFileIndex = i;
					break;
				}
			}
		}
		
		// Zeroes each spinner's velocity so the options just picked stay put.
		m_hourMenu.setVelocity(0.0f);
		m_minMenu.setVelocity(0.0f);
		m_ampmMenu.setVelocity(0.0f);
		// m_currentX equals m_toX here, so the glow jumps straight to its spot and the update
		// handler has no slide to run.
		m_highlight.setCenter(m_currentX, m_highlight.getCenterCoordinate(1), m_highlight.getCenterCoordinate(2));
	}
	
	/**
	 * Receives results from the three child popups, told apart by m_callerIndentifier, and casts
	 * each to its matching data class.
	 */
	@Override
	public void processData(Common.glObjectData p_data)
	{
		if(p_data.m_callerIndentifier == TACommon.DIALOG.ALARM_THEME)
		{
			TACommon.AlarmThemeData cast = (TACommon.AlarmThemeData)p_data;
			// m_selectedOption is used as the theme image key, that is, a drawable id.
			m_selectedTheme.loadBitmap(Integer.toString(cast.m_selectedOption));
		}
		else if(p_data.m_callerIndentifier == TACommon.DIALOG.ALARM_AUDIO)
		{
			TACommon.AlarmAudioData cast = (TACommon.AlarmAudioData)p_data;
			m_tmpFileIndex = cast.m_index;
			// Index 0 is labelled "Rainforest" rather than with its name from the list.
			if (cast.m_index == 0) {
				m_music.setText("Rainforest");
			} else {
				m_music.setText(m_fileDirectory.get(cast.m_index)[0]);
			}
		}
		else if(p_data.m_callerIndentifier == TACommon.DIALOG.ALARM_SETTINGS)
		{
			TACommon.AlarmSettingsData cast = (TACommon.AlarmSettingsData)p_data;
			// A volume of -1 leaves the held settings unchanged.
			if(cast.volume != -1)
			{
				// m_data is not null here because opening settings went through getDataWrapper.
				m_data.volume = cast.volume;
				m_data.vibrate = cast.vibrate;
				m_data.snoozeDuration = cast.snoozeDuration;
				m_data.snoozeCount = cast.snoozeCount;
				m_data.dismissCount = cast.dismissCount;
			}
			// Shows the dialog contents again once settings closes.
			m_dialogContents.showObject(true);
		}
	}
	
	/**
	 * Lazily builds a default AlarmData: the bundled default_alarm with a ".default" suffix as
	 * sound, the music stream's maximum as volume, snooze 10 with count 1, dismiss count 3 and
	 * vibrate on. Every call then refreshes alarmType from the theme icon, so callers always see
	 * the icon's current theme.
	 */
	private TACommon.AlarmData getDataWrapper()
	{
		if(m_data == null)
		{
			m_data = new TACommon.AlarmData();
			m_data.soundPath = new String(Integer.toString(R.raw.default_alarm) + ".default");
			AudioManager audioManager = (AudioManager)Common.m_context.getSystemService(Context.AUDIO_SERVICE);			
			float n = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			m_data.volume = Math.round(n);
			m_data.snoozeDuration = 10;
			m_data.snoozeCount = 1;
			m_data.dismissCount = 3;
			m_data.vibrate = AlarmDBManager.VIBRATE_ON;
		}
		m_data.alarmType = Integer.parseInt(m_selectedTheme.getImageKey());
		return m_data;
	}
	
	/**
	 * Back closes this popup through hidePopup with null.
	 */
	public void onBackPressed()
	{
		this.hidePopup(null);
	}

	@Override
	public void destory() {
		m_fileDirectory.clear();
		super.destory();
	}
}
