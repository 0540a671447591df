/*
 * Builds an OpenGL-drawn settings dialog for one alarm's vibrate, volume, snooze and dismiss
 * options, and hands the edited values back through hidePopup. The constructor stacks four
 * sections, each a container of text, lines and widgets with touch callbacks, plus selection
 * popups added with addPopup and hidden until their button is clicked. loadData fills the shared
 * m_data record and pushes it into the widgets; after that the vibrate knob, volume knob and
 * labels hold the live state, and OK copies vibrate and volume back out of the widgets.
 * showingPopup and showingTable record the open popup so onBackPressed and the option handlers can
 * close it.
 */
package com.teldevex.touchAlarmLite.Dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;

import com.teldevex.glObjects.glDrawable;
import com.teldevex.glObjects.glLine;
import com.teldevex.glObjects.glMeshContainer;
import com.teldevex.glObjects.glPlane;
import com.teldevex.glObjects.glText;
import com.teldevex.glObjects.glTextWrapped;
import com.teldevex.glObjects.glZigZag;
import com.teldevex.touchAlarmLite.AlarmDBManager;
import com.teldevex.touchAlarmLite.R;
import com.teldevex.touchAlarmLite.TACommon;
import com.teldevex.touchAlarmLite.TACommon.AlarmData;
import com.teldevex.touchAlarmLite.TACommon.AlarmSettingsData;
import com.teldevex.utilities.Callback;
import com.teldevex.utilities.Common;
import com.teldevex.utilities.Common.TouchEvent;
import com.teldevex.widgets.Button;
import com.teldevex.widgets.Dialog;
import com.teldevex.widgets.OptionsDock;
import com.teldevex.widgets.SelectionTable;
import com.teldevex.widgets.SelectionTable.SelectionTableOption;

import java.util.Vector;

public class AlarmSettingsDialog extends Dialog
{
	/**
	 * One row of a selection table: a transparent background with left-aligned white text at 70%
	 * of the row height, clipped to 90% of the row width.
	 */
	private class ListOption extends SelectionTableOption
	{
		/**
		 * Kept so highlightOption can match rows against a label's current text, and so the click
		 * handlers can parse the chosen value back out of it.
		 */
		public String optionText;
		public ListOption(float sizeW, float sizeH, String txt)
		{
			super(sizeW, sizeH);
			setColor(0f,0f,0f,0f);
			optionText = txt;
			add(new glText(txt, 0.7f*sizeH).setTextStart(-sizeW*0.45f, 0f, 0.01f).setTextColor(1f, 1f, 1f,1f).setWidthLimit(sizeW*0.9f));
		}
	}
	
	/**
	 * The popup frame that is currently open, or null when none is; it is set together with
	 * showingTable and cleared together with it.
	 */
	private glMeshContainer showingPopup;
	private glMeshContainer showingTable;
	/**
	 * Starting x of the volume knob, used only to build the first bar mesh and to place the knob
	 * before loadData moves it.
	 */
	private float m_volumeX;
	/**
	 * Thickness of the volume bar; calculateVolumeMesh puts its top and bottom edges at plus and
	 * minus half of this.
	 */
	private float m_volumeY;
	private Button m_vKnob;
	private glText m_on;
	private glText m_off;
	private glPlane m_volumeBar;
	/**
	 * Four vertices of three floats each, describing the filled part of the volume bar from x = -2
	 * to the knob's x.
	 */
	private float[] m_volumeMesh = new float[12];
	private glMeshContainer m_volumeKnob;
	private glText m_volumeMetric;
	private AlarmSettingsData m_data;
	private glText m_snoozeDuration;
	private glText m_snoozeCount;
	private glText m_dismissCount;
	private glText sText;
	private glText dText;
	private Dialog sCount;
	private Dialog dCount;
	private glDrawable sCover;
	private glDrawable dCover;
	private glTextWrapped sDescription;
	private glTextWrapped dDescription;
	private glText m_other;
	/**
	 * The highlighted row, shared by all four selection tables; highlightOption resets it whenever
	 * a popup opens, so it always belongs to the table last opened.
	 */
	private SelectionTableOption m_selectedOption;
	/**
	 * Static, so every instance of this dialog shares the alarm type last given to loadData; the
	 * dismiss button and setDescription branch on it.
	 */
	private static int m_gameType;

	/**
	 * Positions are in orthographic screen units, so section offsets are fractions of the screen
	 * height and horizontal positions are fractions of the screen width.
	 */
	public AlarmSettingsDialog(float width, float height)
	{
		super(width, height);	
		
	    float screenW = Common.m_screenWidthOrthographicUnits;
	    float screenH = Common.m_screenHeightOrthographicUnits;
		
	    m_data = new AlarmSettingsData();
	    // Marks the result record as coming from this dialog, so whoever receives it from
	    // hidePopup can tell its source.
	    m_data.m_callerIndentifier = TACommon.DIALOG.ALARM_SETTINGS;
		
		//Build Vibrate Component
		glMeshContainer vibrateControl = (glMeshContainer) this.add(new glMeshContainer().setCenter(0f,0.35f*screenH,0f));
		{
			glText vibrateTitle = (glText) vibrateControl.add(new glText("VIBRATE", 0.35f).setTextStart(-0.45f*screenW, 0.9f, 0.3f).setTypeface(Typeface.BOLD).setTextColor(0.5f,1f,0.5f,1f));
		
			//Top Line
			vibrateControl.add(new glLine(new float[]{vibrateTitle.getTextStringUnitLength()+0.14f-0.45f*screenW,0.89f,0.3f},new float[]{0.45f*screenW,0.89f,0.3f}).setColor(0.5f,1f,0.5f,1f));
    
			//Vibrate Label
			vibrateControl.add(new glText("Vibrate on Alarm Alert", 0.33f).setTextStart(-0.42f*screenW, 0.2f, 0.3f).setTextColor(1f,1f,1f,1f));

			//Toggle Container
			Dialog vToggle = (Dialog)vibrateControl.add(new Dialog(1.4f, 0.5f, 3.6f).setOutlineColor(1f,1f,1f,1f).setCenter(0.31f*screenW, 0.2f, 0.1f));
			{
				//Slider Knob
				m_vKnob = (Button) vToggle.add(new Button(0.6f, 0.6f).setCenter(0.5f, 0f, 0.1f).loadBitmap(R.drawable.switch_knob, null));

				//Slider Track
				vToggle.add(new glPlane(1.0f, 0.4f).setCenter(-1.17f,0f,0.1f).setColor(0f,0f,0f,0f));
				// Each track plane is 1.0 wide, centered at ±1.17, so its inner edge sits at
				// ±0.67, outside the knob's ±0.5 travel.
				vToggle.add(new glPlane(1.0f, 0.4f).setCenter(1.17f,0f,0.1f).setColor(0f,0f,0f,0f));
				
				//Text
				m_on = (glText) vToggle.add(new glText("ON", 0.36f).setCenter(m_vKnob.getCenterCoordinate(0)-0.75f, 0f, 0.1f).setTypeface(Typeface.BOLD).setTextColor(0f,1f,0f,1f));
				// The ON and OFF labels sit 0.75 units either side of the knob and are moved by
				// the same delta as the knob. With the knob at +0.5, ON is at -0.25 and visible
				// inside the frame; at -0.5, OFF is at +0.25.
				m_off = (glText) vToggle.add(new glText("OFF", 0.4f).setCenter(m_vKnob.getCenterCoordinate(0)+0.75f, 0f, 0.1f).setTypeface(Typeface.BOLD).setTextColor(1f,0f,0f,1f));
				
				//Callbacks
				m_vKnob.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>()
				{
					// A tap flips the state: getVibrate gives 1 or 0, and (value + 1) % 2 turns 1
					// into 0 and 0 into 1 before setVibrate moves the knob.
					public Boolean call(TouchEvent te)
					{
						setVibrate((getVibrate()+1)%2);
						return null;
					}
				});
				m_vKnob.attachActionCallback(Common.TOUCH_MOVE, new Callback<Boolean>()
				{
					public Boolean call(TouchEvent te)
					{
						// The drag delta is in pixels, so it is divided by the pixel density to
						// get scene units, then clamped to the ±0.5 travel. Example: knob at 0.4,
						// delta 30 px, density 100 gives 0.7, clamped to 0.5.
						float changeX = m_vKnob.getCenterCoordinate(0) + te.m_deltaX/Common.m_pixelDensity;
						changeX = Math.max(-0.5f, Math.min(0.5f, changeX));
						// Converting the clamped target back into a delta lets the knob and both
						// labels move by exactly the same amount; with the numbers above the delta
						// is 0.1.
						changeX = changeX - m_vKnob.getCenterCoordinate(0);
						m_vKnob.addToCenter(changeX, 0f,0f);
						m_on.addToCenter(changeX, 0f, 0f);
						m_off.addToCenter(changeX, 0f, 0f);
						return null;
					}
				});
				m_vKnob.attachActionCallback(Common.TOUCH_UP, new Callback<Boolean>()
				{
					public Boolean call(TouchEvent te)
					{
						// On release, a knob left between the ends snaps to whichever end matches
						// its sign. A knob at exactly 0 goes to +0.5, the ON side, because the
						// test is >= 0.
						if(Math.abs(m_vKnob.getCenterCoordinate(0)) != 0.5f)
						{
							float changeX;
							if(m_vKnob.getCenterCoordinate(0) >= 0f)
								changeX = 0.5f - m_vKnob.getCenterCoordinate(0);
							else
							    changeX = -0.5f - m_vKnob.getCenterCoordinate(0);
							m_vKnob.addToCenter(changeX, 0f,0f);
							m_on.addToCenter(changeX, 0f, 0f);
							m_off.addToCenter(changeX, 0f, 0f);
						}
						return null;
					}
				});
				// A tap anywhere on the toggle frame also flips the state, the same way a tap on
				// the knob does.
				vToggle.getBackgroundTouchable().attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>()
				{
					public Boolean call(TouchEvent te)
					{
						setVibrate((getVibrate()+1)%2);
						return null;
					}
				});
			}
		}
		
		//Volume Component
		glMeshContainer volumeControl = (glMeshContainer) this.add(new glMeshContainer().setCenter(0f,0.21f*screenH,0f));
		{

			//Title
			glText volTitle = (glText) volumeControl.add(new glText("VOLUME", 0.35f).setTextStart(-0.45f*screenW, 0.9f, 0.3f).setTypeface(Typeface.BOLD).setTextColor(0.5f,1f,0.5f,1f));
		
			//Top Line
			volumeControl.add(new glLine(new float[]{volTitle.getTextStringUnitLength()+0.14f-0.45f*screenW,0.89f,0.3f},new float[]{0.45f*screenW,0.89f,0.3f}).setColor(0.5f,1f,0.5f,1f));

			//Options Dock
			volumeControl.add(new OptionsDock(0.90f*screenW, 0.12f*screenH).setColor(0.25f, 0.25f, 1f, 1f));
		
			//Speaker Icon
			volumeControl.add(new glPlane(0.15f*screenH*0.7f,0.15f*screenH*0.7f).loadBitmap(R.drawable.volume_speaker, null).setCenter(-0.34f*screenW, -0.05f, 0.23f).setRotation(0f, 0f, -20f));
		
			//Initialize Data
			m_volumeX = -0.2f;
			// The y value only sets the bar's thickness; the knob's own y stays 0 and it moves
			// along x alone.
			m_volumeY = 0.1f;
			// The mesh must be filled before the volume bar is created on the next line, since the
			// bar's shape is built from m_volumeMesh.
			calculateVolumeMesh(m_volumeX);

			//Volume Bar
			 m_volumeBar = (glPlane) volumeControl.add(new glPlane(1.0f, 0.1f).setVertexColors(new float[]{1f,1f,0f,0.1f,1f,1f,0f,0.1f,1f,1f,0f,1f,1f,1f,0f,1f,1f,1f,0f,0.1f,1f,1f,0f,1f}).setCenter(0f, 0f, 0.1f).setMesh(glZigZag.buildFullArray(m_volumeMesh)));
 			  
			//Selector
			m_volumeKnob = (glMeshContainer)volumeControl.add(new glMeshContainer());
			// The knob's z of 0.3 sits above the bar at 0.1, so the knob is drawn over the filled
			// part.
			m_volumeKnob.setCenter(m_volumeX, 0f, 0.3f);
		
			//Selector Button
			m_volumeKnob.add(new Button(0.6f,0.6f).setColor(0f, 0f,0f,0f).loadBitmap(R.drawable.switch_knob, null)
			.attachActionCallback(Common.TOUCH_MOVE, new Callback<Boolean>()
			{
				public Boolean call(TouchEvent te)
				{
					// Dragging clamps the knob to the range from -0.19 to 0.22 of the screen
					// width. calculateVolume and calculateVolumePosition use the same two
					// fractions, so the ends of the range map to the lowest and highest volume.
					float xpos = m_volumeKnob.getCenterCoordinate(0) + te.m_deltaX/Common.m_pixelDensity;
					xpos = Math.max(-screenW*0.19f, Math.min(screenW*0.22f, xpos));
					m_volumeKnob.setCenter(xpos, 0f,0.3f);
					// On every move the number label and the bar are updated together, so the
					// filled bar always ends under the knob and the label always matches its
					// position.
					calculateVolume(xpos);
					calculateVolumeMesh(xpos);
					m_volumeBar.setMesh(glZigZag.buildFullArray(m_volumeMesh));
					return null;
				}
			}));
		

			//Volume Metric
			m_volumeMetric = (glText) volumeControl.add(new glText("", 0.5f).setCenter(0.34f*screenW, 0.05f, 0.03f).setTypeface(Typeface.BOLD).setTextColor(1f,1f,0.65f,1f));
			// Runs after m_volumeMetric exists, because calculateVolume writes into it; this gives
			// the label a number before loadData is called.
			calculateVolume(m_volumeKnob.getCenterCoordinate(0));
		}
		
		//Snooze Component
		float popupWidth = 2f;
		float popupHeight = 2f;
		// Snooze holds two controls side by side, duration on the left and game count on the
		// right; each is a framed button that opens its own popup list.
		glMeshContainer snoozeControl = (glMeshContainer) this.add(new glMeshContainer().setCenter(0f,0.01f*screenH,0f));
		{
			//Title
			glText snoozeTitle = (glText) snoozeControl.add(new glText("SNOOZE", 0.35f).setTextStart(-0.45f*screenW, 0.9f, 0.3f).setTypeface(Typeface.BOLD).setTextColor(0.5f,1f,0.5f,1f));
		
			//Top Line
			snoozeControl.add(new glLine(new float[]{snoozeTitle.getTextStringUnitLength()+0.14f-0.45f*screenW,0.89f,0.3f},new float[]{0.45f*screenW,0.89f,0.3f}).setColor(0.5f,1f,0.5f,1f));

			//Duration
			snoozeControl.add(new glText("Duration", 0.4f).setCenter(-0.22f*screenW,  0.35f, 0.3f).setTextColor(1f,1f,1f,1f));
			
			//Button
			Dialog sDuration = (Dialog) snoozeControl.add(new Dialog(2.5f, 0.65f, 2.5f).setOutlineColor(1f,1f,1f,1f).setCenter(-0.22f*screenW, -0.35f, 0.2f));
			// Starts empty; loadData and the option handlers write text like "10 mins" here, and
			// highlightOption matches that text against the rows.
			m_snoozeDuration = (glText) sDuration.add(new glText("", 0.4f).setCenter(0f,0f,0f).setTextColor(1f,1f,0f,1f));

			//Popup
			Dialog sDurationPopup = (Dialog) this.addPopup(new Dialog(popupWidth, popupHeight, 1.75f).setOutlineColor(1f,1f,1f,1f).setCenter(snoozeControl.getCenterCoordinate(0)+sDuration.getCenterCoordinate(0), snoozeControl.getCenterCoordinate(1)+sDuration.getCenterCoordinate(1), 1f).showObject(false));
			// Popup and table are added through addPopup rather than to snoozeControl. The popup's
			// center is the control's center plus the button's offset, so it opens over its
			// button, and the table sits 0.3 forward of the popup frame.
			final SelectionTable durationTable = (SelectionTable) this.addPopup(new SelectionTable(0.95f*popupWidth, popupHeight-0.1f).setColor(0f, 0f, 0f, 0f).setCenter(sDurationPopup.getCenterCoordinate(0), sDurationPopup.getCenterCoordinate(1), sDurationPopup.getCenterCoordinate(2)+0.3f));
			// Builds six rows, "5 mins" through "30 mins" in steps of 5. A loaded duration that is
			// not a multiple of 5 in that range shows in the label but matches no row.
			for(int Nz = 5; Nz <= 30; Nz+=5)
			{
				final int loopOption = Nz;
				// Each row is appended at index getNumberOfOptions(), so rows keep loop order. The
				// row is captured as final so its own click handler can refer to it.
				final SelectionTableOption durOption = durationTable.addOption(durationTable.getNumberOfOptions(), new ListOption(0.95f*popupWidth, 0.6f, Integer.toString(loopOption)+" mins"));
				
				durOption.getOptionBackground().attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>()
				{
					public Boolean call(TouchEvent te)
					{
						// Only one row is highlighted at a time: the old selection is cleared
						// before the new row is tinted yellow at half alpha.
						if(m_selectedOption != null)
							m_selectedOption.setColor(0f, 0f, 0f, 0f);
						m_selectedOption = durOption;
						m_selectedOption.setColor(1f, 1f, 0f, 0.5f);
						
						String dur = ((ListOption)durOption).optionText;
						// The number is the text before the first space; "15 mins" becomes "15",
						// which is parsed into snoozeDuration.
						dur = dur.substring(0, dur.indexOf(" "));
						m_data.snoozeDuration = Integer.parseInt(dur);
						m_snoozeDuration.setText(((ListOption)m_selectedOption).optionText);
						durationTable.showObject(false);
						sDurationPopup.showObject(false);
						// Clearing both trackers tells onBackPressed that no popup is open, so the
						// next Back closes the dialog instead.
						showingTable = null;
						showingPopup = null;
						return null;
					}
				});
			}
			durationTable.showObject(false);
			// A screen-sized, 86% opaque black button is placed at the negative of the popup's
			// center, so inside the popup it covers the whole screen around the origin. It sits
			// 0.1 behind the popup content, and tapping it closes the popup without changing the
			// stored value.
			sDurationPopup.add(new Button(screenW,screenH).setCenter(-sDurationPopup.getCenterCoordinate(0), -sDurationPopup.getCenterCoordinate(1), -0.1f).setColor(0f, 0f, 0f, 0.86f)
			   .attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){public Boolean call(TouchEvent te){		
				// Restores the label to the highlighted row's text. The row highlighted on opening
				// matched the label, so this does not change what the label shows.
				m_snoozeDuration.setText(((ListOption)m_selectedOption).optionText);
				durationTable.showObject(false);
				sDurationPopup.showObject(false);
				showingTable = null;
				showingPopup = null;	
				return null;}}));
			sDurationPopup.add(new glText("Duration",0.4f).setCenter(0f, 1.4f, 0f).setTextColor(1f, 1f, 1f, 1f));
			sDuration.getBackgroundTouchable().attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>()
			{
				public Boolean call(TouchEvent te)
				{
					// Highlights the row whose text matches the label before showing, so the
					// current value appears selected and m_selectedOption points into this table.
					highlightOption(durationTable, m_snoozeDuration.getTextString());
					// showObject returns the object it was called on, which is why its result can
					// be stored directly as the tracked popup.
					showingPopup = (glMeshContainer)sDurationPopup.showObject(true);
					showingTable = (glMeshContainer)durationTable.showObject(true);
					return null;
				}
			});

			//Game Count
			sText = (glText) snoozeControl.add(new glText("Game Count", 0.4f).setCenter(0.22f*screenW, 0.35f, 0.3f).setTextColor(1f,1f,1f,1f));

			//Count Button
			sCount = (Dialog) snoozeControl.add(new Dialog(2.5f, 0.65f, 2.5f).setOutlineColor(1f,1f,1f,1f).setCenter(0.22f*screenW, -0.35f, 0.2f));
			m_snoozeCount = (glText) sCount.add(new glText("", 0.4f).setCenter(0f,0f,0f).setTextColor(1f,1f,0f,1f));

			//Count Popup
			Dialog sCountPopup = (Dialog) this.addPopup(new Dialog(popupWidth, popupHeight, 1.75f).setOutlineColor(1f,1f,1f,1f).setCenter(snoozeControl.getCenterCoordinate(0)+sCount.getCenterCoordinate(0), snoozeControl.getCenterCoordinate(1)+sCount.getCenterCoordinate(1), 1f).showObject(false));
			final SelectionTable countTable = (SelectionTable) this.addPopup(new SelectionTable(0.95f*popupWidth, popupHeight-0.1f).setColor(0f, 0f, 0f, 0f).setCenter(sCountPopup.getCenterCoordinate(0), sCountPopup.getCenterCoordinate(1), sCountPopup.getCenterCoordinate(2)+0.1f));
			// Eleven rows, "0" to "10", with plain numeric text so Integer.parseInt can read them
			// back.
			for(int Nz = 0; Nz <= 10; Nz++)
			{
				final int loopOption = Nz;
				final SelectionTableOption countOption = countTable.addOption(countTable.getNumberOfOptions(), new ListOption(0.95f*popupWidth, 0.6f, Integer.toString(loopOption)));
				
				countOption.getOptionBackground().attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>()
				{
					public Boolean call(TouchEvent te)
					{
						if(m_selectedOption != null)
							m_selectedOption.setColor(0f, 0f, 0f, 0f);
						m_selectedOption = countOption;
						m_selectedOption.setColor(1f, 1f, 0f, 0.5f);
						String txt = ((ListOption)countOption).optionText;
            		 	m_data.snoozeCount = Integer.parseInt(txt);
            		 	m_snoozeCount.setText(((ListOption)m_selectedOption).optionText);
            		 	// Refreshes the description right away, since some game types build it
            		 	// from the count label's text.
            		 	setDescription();
						countTable.showObject(false);
						sCountPopup.showObject(false);
						showingTable = null;
						showingPopup = null;
						return null;
					}
				});
			}
			countTable.showObject(false);
			sCountPopup.add(new Button(screenW,screenH).setCenter(-sCountPopup.getCenterCoordinate(0), -sCountPopup.getCenterCoordinate(1), -0.1f).setColor(0f, 0f, 0f, 0.86f)
			   .attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){public Boolean call(TouchEvent te){
				m_snoozeCount.setText(((ListOption)m_selectedOption).optionText);
				setDescription();
				countTable.showObject(false);
				sCountPopup.showObject(false);
				showingTable = null;
				showingPopup = null;
				return null;
			}}));
			sCountPopup.add(new glText("Game Count",0.4f).setCenter(0f, 1.4f, 0f).setTextColor(1f, 1f, 1f, 1f));
			sCount.getBackgroundTouchable().attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>()
			{
				public Boolean call(TouchEvent te)
				{
					highlightOption(countTable, m_snoozeCount.getTextString());
		            showingPopup = (glMeshContainer)sCountPopup.showObject(true);
			        showingTable = (glMeshContainer)countTable.showObject(true);
					return null;
				}
			});

			//Cover
			sCover = snoozeControl.add(new Button(2.5f, 1.25f).setCenter(0.22f*screenW, -0.12f, 0.4f).setColor(0f,0f,0f,0f));

			//Description
			sDescription = (glTextWrapped) snoozeControl.add(new glTextWrapped(" ", 0.30f, 0.86f*screenW).setTextColor(1f,1f,1f,1f).setTypeface(Typeface.ITALIC).setCenter(0f, -1.19f, 0.5f));
		}
	
		//Dismiss Component
		glMeshContainer dismissControl = (glMeshContainer) this.add(new glMeshContainer().setCenter(0f,-screenH*0.28f,0f));
		{
			//Title
			m_other = (glText) dismissControl.add(new glText("DISMISS", 0.35f).setTextStart(-0.45f*screenW, 0.9f, 0.3f).setTypeface(Typeface.BOLD).setTextColor(0.5f,1f,0.5f,1f));
		
			//Top Line
			dismissControl.add(new glLine(new float[]{m_other.getTextStringUnitLength()+0.14f-0.45f*screenW,0.89f,0.3f},new float[]{0.45f*screenW,0.89f,0.3f}).setColor(0.5f,1f,0.5f,1f));

			//dText
			dText = (glText) dismissControl.add(new glText("Game Count", 0.4f).setCenter(-0.22f*screenW,  0.2f, 0.3f).setTextColor(1f,1f,1f,1f));
			//Button
			dCount = (Dialog) dismissControl.add(new Dialog(2.5f, 0.65f, 2.5f).setOutlineColor(1f,1f,1f,1f).setCenter(0.22f*screenW,  0.2f, 0.2f));
			// For math and mystery alarms this label holds "Easy", "Medium" or "Hard"; for other
			// types it holds a number from "0" to "10".
			m_dismissCount = (glText) dCount.add(new glText("", 0.4f).setCenter(0f,0f,0f).setTextColor(1f,1f,0f,1f));
	
			//Popup
			Dialog difficultyPopup = (Dialog) this.addPopup(new Dialog(popupWidth, popupHeight, 1.75f).setOutlineColor(1f,1f,1f,1f).setCenter(dismissControl.getCenterCoordinate(0)+dCount.getCenterCoordinate(0), dismissControl.getCenterCoordinate(1)+dCount.getCenterCoordinate(1), 1f).showObject(false));
			// The difficulty popup and the numeric count popup below sit in the same place over
			// dCount; the dCount click handler chooses which one to open.
			final SelectionTable difficultyTable = (SelectionTable) this.addPopup(new SelectionTable(0.95f*popupWidth, popupHeight-0.1f).setColor(0f, 0f, 0f, 0f).setCenter(difficultyPopup.getCenterCoordinate(0), difficultyPopup.getCenterCoordinate(1), difficultyPopup.getCenterCoordinate(2)+0.1f));
			// Counts down from 3, so "Easy" (3) is the first row and "Hard" (1) the last;
			// loopOption is stored as dismissCount, so Easy is 3 and Hard is 1.
			for(int Nz = 3; Nz > 0; Nz--)
			{
				final int loopOption = Nz;
				
				String opt = "";
				if(loopOption == 3)
				   opt = "Easy";
				else if(loopOption == 2)
				   opt = "Medium";
				else if(loopOption == 1)
					opt = "Hard";
				final SelectionTableOption difficultyOption = difficultyTable.addOption(difficultyTable.getNumberOfOptions(), new ListOption(0.95f*popupWidth, 0.6f, opt));
				
				difficultyOption.getOptionBackground().attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>()
				{
					public Boolean call(TouchEvent te)
					{
						if(m_selectedOption != null)
							m_selectedOption.setColor(0f, 0f, 0f, 0f);
						m_selectedOption = difficultyOption;
						m_selectedOption.setColor(1f, 1f, 0f, 0.5f);
						// The value comes from the captured loop number, not from the row text,
						// because the text is a word and cannot be parsed.
						m_data.dismissCount = loopOption;
			 		    m_dismissCount.setText(((ListOption)m_selectedOption).optionText);
			 		    setDescription();
						difficultyTable.showObject(false);
						difficultyPopup.showObject(false);
						showingTable = null;
						showingPopup = null;
						return null;
					}
				});
			}
			difficultyTable.showObject(false);
			difficultyPopup.add(new Button(screenW,screenH).setCenter(-difficultyPopup.getCenterCoordinate(0), -difficultyPopup.getCenterCoordinate(1), -0.1f).setColor(0f, 0f, 0f, 0.86f)
			   .attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){public Boolean call(TouchEvent te){
			 	m_dismissCount.setText(((ListOption)m_selectedOption).optionText);
				setDescription();
				difficultyTable.showObject(false);
				difficultyPopup.showObject(false);
				showingTable = null;
				showingPopup = null;
				return null;
			}}));
			difficultyPopup.add(new glText("Difficulty",0.4f).setCenter(0f, 1.4f, 0f).setTextColor(1f, 1f, 1f, 1f));
			
			//Popup
			final Dialog dCountPopup = (Dialog) this.addPopup(new Dialog(popupWidth, popupHeight, 1.75f).setOutlineColor(1f,1f,1f,1f).setCenter(dismissControl.getCenterCoordinate(0)+dCount.getCenterCoordinate(0), dismissControl.getCenterCoordinate(1)+dCount.getCenterCoordinate(1), 1f).showObject(false));
			// Numeric dismiss count popup, used for every alarm type other than math and mystery.
			final SelectionTable countTable2 = (SelectionTable) this.addPopup(new SelectionTable(0.95f*popupWidth, popupHeight-0.1f).setColor(0f, 0f, 0f, 0f).setCenter(dCountPopup.getCenterCoordinate(0), dCountPopup.getCenterCoordinate(1), dCountPopup.getCenterCoordinate(2)+0.1f));
			for(int Nz = 0; Nz <= 10; Nz++)
			{
				final int loopOption = Nz;
				// Rows "0" to "10"; the chosen number is stored directly as dismissCount.
				final SelectionTableOption dismissOption = countTable2.addOption(countTable2.getNumberOfOptions(), new ListOption(0.95f*popupWidth, 0.6f, Integer.toString(loopOption)));
		
				dismissOption.getOptionBackground().attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>()
				{
					public Boolean call(TouchEvent te)
					{
						if(m_selectedOption != null)
							m_selectedOption.setColor(0f, 0f, 0f, 0f);
						m_selectedOption = dismissOption;
						m_selectedOption.setColor(1f, 1f, 0f, 0.5f);
						m_data.dismissCount = loopOption;
			 		    m_dismissCount.setText(((ListOption)m_selectedOption).optionText);
			 		    setDescription();
						countTable2.showObject(false);
						dCountPopup.showObject(false);
						showingTable = null;
						showingPopup = null;
						return null;
					}
				});
			}
			countTable2.showObject(false);
			dCountPopup.add(new Button(screenW,screenH).setCenter(-dCountPopup.getCenterCoordinate(0), -dCountPopup.getCenterCoordinate(1), -0.1f).setColor(0f, 0f, 0f, 0.86f)
			   .attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){public Boolean call(TouchEvent te){
			 	m_dismissCount.setText(((ListOption)m_selectedOption).optionText);
				setDescription();
				countTable2.showObject(false);
				dCountPopup.showObject(false);
				showingTable = null;
				showingPopup = null;
				return null;
			}}));
			dCountPopup.add(new glText("Game Count",0.4f).setCenter(0f, 1.4f, 0f).setTextColor(1f, 1f, 1f, 1f));
	
			dCount.getBackgroundTouchable().attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>()
			{
				public Boolean call(TouchEvent te)
				{
					// Must match the check in loadData, which decides whether the label holds a
					// difficulty word or a number; otherwise highlightOption would find no
					// matching row.
					if(m_gameType == R.drawable.alarm_mystery || m_gameType == R.drawable.alarm_math)
					{
					   highlightOption(difficultyTable, m_dismissCount.getTextString());
					   showingPopup = (glMeshContainer)difficultyPopup.showObject(true);
					   showingTable = (glMeshContainer)difficultyTable.showObject(true);
					}
					else
					{
			           highlightOption(countTable2, m_dismissCount.getTextString());
			           showingPopup = (glMeshContainer)dCountPopup.showObject(true);
			           showingTable = (glMeshContainer)countTable2.showObject(true);
					}
					
					return null;
				}
			});

			//Cover
			dCover = dismissControl.add(new Button(0.44f*screenW + 2.5f, 0.7f).setCenter(0.07f,  0.19f, 0.4f).setColor(0f,0f,0f,0f));
		
			//Description
			dDescription = (glTextWrapped) dismissControl.add(new glTextWrapped(" ", 0.30f, 0.86f*screenW).setTextColor(1f,1f,1f,1f).setTypeface(Typeface.ITALIC).setCenter(0f, -0.6f, 0.5f));
		}
		
		//Ok Button
		this.add(new glText("OK", 0.36f).setTextColor(0.75f, 1f, 0.75f, 1f).setTypeface(Typeface.BOLD).setCenter(-width/4f, 0.58f - height/2f - 0.01f*width, 0.05f));
		final AlarmSettingsDialog dialog = this;
		this.add(new Button(width/2.25f, 0.74f).setColor(0f, 0f, 0f, 0f).setCenter(-width/4f, 0.58f - height/2f - 0.01f*width, 0.05f)
		   .attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){public Boolean call(TouchEvent te){
				// Vibrate and volume are not written to m_data while editing; they are read back
				// from the knob position and the volume label only when OK is pressed.
				m_data.vibrate = getVibrate();
				m_data.volume = getVolume();
				// hidePopup receives the dialog and the filled m_data; the snooze and dismiss
				// fields were already updated by the option handlers.
				hidePopup(dialog, m_data);
				return null;
			}}));


		//Cancel Button
		this.add(new glText("CANCEL", 0.36f).setTextColor(1f, 0.75f, 0.75f, 1f).setTypeface(Typeface.BOLD).setCenter(width/4f, 0.58f - height/2f - 0.01f*width, 0.05f));
		this.add(new Button(width/2.25f, 0.74f).setColor(0f, 0f, 0f, 0f).setCenter(width/4f, 0.58f - height/2f - 0.01f*width, 0.05f)
		   .attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){public Boolean call(TouchEvent te){
			   // Cancel reuses the Back logic: it first closes any open popup, and only a press
			   // with no popup open dismisses the dialog.
			   onBackPressed();
				return null;
			}}));
		
		
		//Final Touches
		this.setCenter(0f, 0f, 2f);
		// Horizontal rule one unit above the dialog's bottom edge, separating the sections from
		// the OK and CANCEL row.
		this.add(new glLine(new float[]{-width*0.48f,0f,0f},new float[]{width*0.48f,0f,0f}).setCenter(0f, 1f-height/2f, 0f));
		// Vertical divider between OK and CANCEL, at the same height as the two buttons.
		this.add(new glLine(new float[]{0f,0.42f,0f},new float[]{0f,-0.42f,0f}).setCenter(0f,  0.58f - height/2f - 0.01f*width, 0f));
	}
	
	
	/**
	 * Maps the knob's x to a volume from 1 to the stream maximum. The x range of 0.41 screen
	 * widths becomes a fraction from 0 to 1, which is scaled by max - 1, rounded and raised by 1.
	 * Example: width 10, maximum 15 gives a range of -1.9 to 2.2; x = 0.15 gives 0.5 × 14 = 7, so
	 * volume 8.
	 */
	private void calculateVolume(float xpos)
	{
		 float volMaxStep = ((AudioManager)Common.m_context.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1;
		 int v = Math.round(((xpos + Common.m_screenWidthOrthographicUnits*0.19f)/(Common.m_screenWidthOrthographicUnits*(0.22f+0.19f)))*volMaxStep) + 1;
		 m_volumeMetric.setText(Integer.toString(v));
	}
		
	/**
	 * Inverse of calculateVolume for the same music-stream maximum; volMaxStep is a float, so
	 * (vol-1)/volMaxStep divides as floats. With width 10 and maximum 15, volume 8 gives -1.9 +
	 * 4.1 × 7/14 = 0.15.
	 */
	private float calculateVolumePosition(int vol)
	{
		float volMaxStep = ((AudioManager)Common.m_context.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC) - 1;
		return (-Common.m_screenWidthOrthographicUnits*0.19f + (Common.m_screenWidthOrthographicUnits*(0.22f+0.19f))*((vol-1)/(volMaxStep)));
	}
	
	/**
	 * Writes the bar's four corners: top and bottom at x = -2, then top and bottom at the knob's
	 * x, all at z 0.1, so the filled part stretches from the left to the knob.
	 */
	private void calculateVolumeMesh(float xpos)
	{
		m_volumeMesh[0] = -2; m_volumeMesh[1] = m_volumeY/2f;  m_volumeMesh[2] = 0.1f;
		m_volumeMesh[3] = -2; m_volumeMesh[4] = -m_volumeY/2f;  m_volumeMesh[5] = 0.1f;
		m_volumeMesh[6] = xpos; m_volumeMesh[7] = m_volumeY/2f;  m_volumeMesh[8] = 0.1f;
		m_volumeMesh[9] = xpos; m_volumeMesh[10] = -m_volumeY/2f;  m_volumeMesh[11] = 0.1f;
	}
	
	/**
	 * A null argument gives default settings with the classic type; otherwise the values and alarm
	 * type are copied from the stored alarm. The widgets are then updated from m_data.
	 */
	public void loadData(AlarmData data)
	{
		if(data == null)
		{
			AudioManager am = ((AudioManager)Common.m_context.getSystemService(Context.AUDIO_SERVICE));
			float volMaxStep = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			m_data.volume = Math.round(volMaxStep);
			m_data.snoozeDuration = 10;
			m_data.snoozeCount =1;
			m_data.dismissCount = 3;
			m_data.volume = 5;
			m_data.vibrate = AlarmDBManager.VIBRATE_ON;
			m_gameType =R.drawable.alarm_classic;
		}
		else
		{
			m_data.volume = data.volume;
			m_data.snoozeDuration = data.snoozeDuration;
			m_data.snoozeCount = data.snoozeCount;
			m_data.dismissCount = data.dismissCount;
			m_data.volume = data.volume;
			m_data.vibrate = data.vibrate;
			m_gameType = data.alarmType;
		}
		
		// setVolume is handed the stored volume rather than a position, so the knob, bar and label
		// are placed from the number.
		setVolume(m_data.volume);
		m_snoozeDuration.setText(Integer.toString(m_data.snoozeDuration) + " mins");
		m_snoozeCount.setText(Integer.toString(m_data.snoozeCount));
		if(m_gameType == R.drawable.alarm_math || m_gameType == R.drawable.alarm_mystery)
		{
			// Math and mystery alarms accept only 1 to 3 as difficulty, so 0 or anything above 3
			// is reset to 3, which means Easy.
			if(m_data.dismissCount > 3 || m_data.dismissCount == 0)
			     m_data.dismissCount = 3;
            if(m_data.dismissCount == 1)
   				 m_dismissCount.setText("Hard");
            else if(m_data.dismissCount == 2)
                 m_dismissCount.setText("Medium");
            else if(m_data.dismissCount == 3)
                 m_dismissCount.setText("Easy");
		}
		else
			m_dismissCount.setText(Integer.toString(m_data.dismissCount));

		// setDescription must run last, because it reads the count labels written just above and
		// the game type set in this method.
		setVibrate(m_data.vibrate);
		setDescription();
	}
	
	/**
	 * First undoes every cover and dimming, so switching to an alarm type that uses both counts
	 * does not keep the state of the previous type. Then each type branch re-applies its own
	 * covers and texts.
	 */
	private void setDescription()
	{	
	  sCover.showObject(false);
	  dCover.showObject(false);
	  sText.setAlpha(1f);
      dText.setAlpha(1f);
      sCount.setAlpha(1f);
      dCount.setAlpha(1f);
	  
	  if(m_gameType == R.drawable.alarm_classic)
      {
		  sCover.showObject(true);
		  sText.setAlpha(0.3f);
		  sCount.setAlpha(0.3f);
		  dCover.showObject(true);
		  dText.setAlpha(0.3f);
	      dCount.setAlpha(0.3f);
	  	  sDescription.setText("No count setting for Classic alarm."); 
	  	  dDescription.setText("No count setting for Classic alarm."); 	
	  	  m_other.setText("DISMISS");
	  	  dText.setText("Game Count");
	  }
      else if(m_gameType == R.drawable.alarm_mr_clockie_broke)
      {
    	  // The clock-whacking and cow types build their texts from the label strings, so they
    	  // show exactly what the count buttons show.
    	  sDescription.setText("Tap to whack  " + m_snoozeCount.getTextString() + "  Mr.Clockies to snooze!");
    	  dDescription.setText("Tap to whack  " + m_dismissCount.getTextString() + "  Mr.Clockies to dismiss!");
      	  m_other.setText("DISMISS");
    	  dText.setText("Game Count");
      }
      else if(m_gameType == R.drawable.alarm_cow)
      {
    	  sDescription.setText("Tap to shoot  " + m_snoozeCount.getTextString() + "  flying cows to snooze!");
    	  dDescription.setText("Tap to shoot  " + m_dismissCount.getTextString() + "  flying cows to dismiss!");
    	  m_other.setText("DISMISS");
    	  dText.setText("Game Count");
      }
      else if(m_gameType == R.drawable.alarm_mystery)
      {
    	  // For mystery alarms only the snooze count is covered and dimmed; the dismiss button
    	  // stays active and is relabelled "Difficulty".
    	  sCover.showObject(true);
		  sText.setAlpha(0.3f);
		  sCount.setAlpha(0.3f);
    	  m_other.setText("OTHERS");
      	  dText.setText("Difficulty");
    	  sDescription.setText("Snooze count not applicable for Mystery Hunt mini-game.");
    	  // The clock count grows with the stored value: 1 gives one clock, 2 gives 2×2-1 = 3, and
    	  // 3 gives 5, so Easy shows the most clocks.
    	  if(m_data.dismissCount == 1)
    		  dDescription.setText("There is  " + Integer.toString(m_data.dismissCount) + "  clock in the room. Find and tap it to dismiss alarm!");
    	  else
              dDescription.setText("There are  " + Integer.toString(m_data.dismissCount*2-1) + "  clocks in the room. Find and tap one of them to dismiss alarm!");
      }
      else if(m_gameType == R.drawable.alarm_math)
      {
    	  sCover.showObject(true);
		  sText.setAlpha(0.3f);
		  sCount.setAlpha(0.3f);
    	  m_other.setText("OTHERS");
      	  dText.setText("Difficulty");
    	  sDescription.setText("Snooze count not applicable for Math mini-game.");
    	  // Digits run the other way from the stored value: Hard (1) gives 4-1 = 3 digits, and
    	  // Easy (3) gives 1 digit, the only case with the singular wording.
    	  int num = 4-m_data.dismissCount;
    	  if(num == 1)
              dDescription.setText("Answer  " + Integer.toString(num) + "  digit of addition or subtraction.");
    	  else
    		  dDescription.setText("Answer  " + Integer.toString(num) + "  digits of addition or subtraction.");
      }
	}
	
	/**
	 * Tints every row whose text equals txt and clears all the others. m_selectedOption ends on
	 * the last matching row, and stays as it was if nothing matches.
	 */
	private void highlightOption(SelectionTable table, String txt)
	{
		Vector<SelectionTableOption> optionList = table.getOptionsSet();
		for(int Ni = 0; Ni < optionList.size(); Ni++)
		{
			ListOption tmpOption = (ListOption) optionList.get(Ni);
			if(tmpOption.optionText.equals(txt))
			{
				tmpOption.setColor(1f, 1f, 0f, 0.5f);
				m_selectedOption = tmpOption;
			}
			else
			{
				tmpOption.setColor(0f, 0f, 0f, 0f);
			}
		}
	}
	
	/**
	 * Places the knob at the position for the given volume, keeping its y and z, then rebuilds the
	 * bar and writes the number straight into the label. This avoids rounding through
	 * calculateVolume.
	 */
	private void setVolume(int volume)
	{
		float xpos = calculateVolumePosition(volume);
		m_volumeKnob.setCenter(xpos, m_volumeKnob.getCenterCoordinate(1), m_volumeKnob.getCenterCoordinate(2));
		calculateVolumeMesh(xpos);
		m_volumeBar.setMesh(glZigZag.buildFullArray(m_volumeMesh));
        m_volumeMetric.setText(Integer.toString(volume));		
	}
	
	/**
	 * The label is the single source of the volume; calculateVolume and setVolume always write a
	 * plain integer there, so parsing it gives the value last shown.
	 */
	private int getVolume()
	{
		return Integer.parseInt(m_volumeMetric.getTextString());
	}
	
	private int getVibrate()
	{
		// Maps the knob's side to a flag: any x at or right of 0 counts as on (1), and left of 0
		// as off (0).
		return (m_vKnob.getCenterCoordinate(0) >= 0f) ? 1 : 0;
	}
	
	private void setVibrate(int vibe)
	{
		float changeX = 0f;
		// Moves the knob to -0.5 for VIBRATE_OFF or +0.5 for VIBRATE_ON, shifting both labels by
		// the same delta. A value equal to neither constant leaves changeX at 0, so nothing moves.
		if(vibe == AlarmDBManager.VIBRATE_OFF)
			changeX = -0.5f - m_vKnob.getCenterCoordinate(0);
		else if(vibe == AlarmDBManager.VIBRATE_ON)
			changeX = 0.5f - m_vKnob.getCenterCoordinate(0);
		m_vKnob.addToCenter(changeX, 0f,0f);
		m_on.addToCenter(changeX, 0f, 0f);
		m_off.addToCenter(changeX, 0f, 0f);
	}
	
    public void onBackPressed()
	{
	  	// Back first closes an open popup, leaving the dialog and the edited values in place.
	  	if(showingPopup != null)
		{
	  	   showingPopup.showObject(false);
		   showingTable.showObject(false);
		   showingTable = null;
		   showingPopup = null;
		}
	  	else
	  	{
	  		// With no popup open, the dialog closes with a new data record whose volume is -1
	  		// instead of m_data, so the edits held in m_data are not handed over.
	  		AlarmSettingsData tmpData = new AlarmSettingsData();
	  		tmpData.m_callerIndentifier = TACommon.DIALOG.ALARM_SETTINGS;
	  		tmpData.volume = -1;
	  		hidePopup(tmpData);
	  	}
	}
}
