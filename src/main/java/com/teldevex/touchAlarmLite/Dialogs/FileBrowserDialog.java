/*
 * Shows a modal list of alarm sounds and returns the row the user confirms. The constructor sizes
 * the dialog from the song count, then lays out the backdrop, the Okay and Cancel buttons, the
 * title and a selection table. It inserts a built-in default entry at row 0 before filling the
 * table. loadData can preselect a row by its id string. Okay hands back the selected index in
 * m_data, while Cancel or back closes without a result; both stop any preview that is playing.
 */
package com.teldevex.touchAlarmLite.Dialogs;

import android.graphics.Typeface;

import com.teldevex.glObjects.glMeshContainer;
import com.teldevex.glObjects.glPlane;
import com.teldevex.glObjects.glText;
import com.teldevex.touchAlarmLite.R;
import com.teldevex.touchAlarmLite.TACommon;
import com.teldevex.utilities.Callback;
import com.teldevex.utilities.Common;
import com.teldevex.utilities.Utils;
import com.teldevex.widgets.Button;
import com.teldevex.widgets.Dialog;
import com.teldevex.widgets.DynamicSelectionTable;

import java.util.ArrayList;

public class FileBrowserDialog extends Dialog{

	private Button m_okay = null;
	private Button m_cancel = null;
	/**
	 * Same list object as the constructor's songNames, so it also gets the default entry at index
	 * 0 and its indices match the table rows.
	 */
	private ArrayList<String[]> m_directory = null;
	/**
	 * Result object passed to hidePopup on Okay; m_index holds the chosen table row.
	 */
	private TACommon.AlarmAudioData m_data = new TACommon.AlarmAudioData();

	private DynamicSelectionTable m_dynamicTable;
	public FileBrowserDialog(float w, float h, ArrayList<String[]> songNames)
	{
		super(w,h);
		m_data.m_callerIndentifier = TACommon.DIALOG.ALARM_AUDIO;
		m_directory = songNames;
		final FileBrowserDialog dialog = this;
		this.setForegrondColor(0f, 0f, 0f, 1f);
		this.add(new glPlane(Common.m_screenWidthOrthographicUnits, Common.m_screenHeightOrthographicUnits).setCenter(0f, 0f, -0.02f).setColor(0f, 0f, 0f, 0.8f));

		float newW = w*0.95f;
		float lineH = 0.5f;
		// The height is taken before the default entry is added, then clamped to 25%–70% of screen
		// height; e.g. 10 songs × 0.5 = 5, and on a screen 8 units high the range 2–5.6 leaves it
		// at 5.
		float newH = Math.max(songNames.size()*lineH, Common.m_screenHeightOrthographicUnits*0.25f);
		if(newH > Common.m_screenHeightOrthographicUnits*0.7f) newH =	Common.m_screenHeightOrthographicUnits*0.7f;
		super.buildDialog(w, newH, 1.0f);
		this.add(new glPlane(w, newH/3f).setCenter(0f, 2f*newH/3f, 0.03f).setColor(0f, 0f, 0f, 0f));
		this.add(new glPlane(w, newH/3f).setCenter(0f, -newH*2f/3f, 0.03f).setColor(0f, 0f, 0f, 0f));

		float buttonW = w/2.5f;
		float buttonH = buttonW/837f*253f;
		m_okay = (Button) this.add(new Button(buttonW, buttonH).setCenter(-w/4f, -newH/2f -1.1f*buttonH, 0.1f).loadBitmap(R.drawable.btn_okay, null));
		m_okay.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){
			public Boolean call(Common.TouchEvent data) {
				// Copy the selection before hidePopup so the caller receives the current row, then
				// stop any preview audio the table started.
				m_data.m_index = m_dynamicTable.m_selectedVectorIndex;
				hidePopup((glMeshContainer) dialog, m_data);
				if(m_dynamicTable.m_player != null)	{	
					Utils.stopAudio(m_dynamicTable.m_player);
				}
				return null;
			}
		});
		m_cancel = (Button) this.add(new Button(buttonW, buttonH).setCenter(w/4f, -newH/2f -1.1f*buttonH, 0.1f).loadBitmap(R.drawable.btn_cancel, null));
		m_cancel.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){
			public Boolean call(Common.TouchEvent data) {
				onBackPressed();
				return null;
			}
		});

		this.add(new glText("ALARM RINGTONE", 1.1f * lineH).setTypeface(Typeface.BOLD).setTextColor(1.0f, 1f, 1f, 1f).setCenter(0f, newH/2f +1.1f*buttonH, 0.1f));


		m_dynamicTable = (DynamicSelectionTable) this.add(new DynamicSelectionTable(newW*0.95f, newH * 0.97f, lineH).setCenter(0f, 0f, 0.01f));
		//entry 0 is the built-in default alarm
		String[] temp2 = {"Rainforest (Default).", Integer.toString(R.raw.default_alarm) + ".default"};
		// Changes the caller's list; column 1 holds the id that findSongIndex matches, and here it
		// is the raw resource id plus ".default".
		songNames.add(0, temp2);

		for(int i=0 ; i < songNames.size(); i++)
		{
			// The display name drops everything from the last period on, e.g. "Song.mp3" becomes
			// "Song" and "Rainforest (Default)." becomes "Rainforest (Default)"; with no period
			// the whole name is kept.
			int periodPos = songNames.get(i)[0].lastIndexOf(".");
			if(periodPos == -1) periodPos = songNames.get(i)[0].length();
			String song = songNames.get(i)[0].substring(0, periodPos);
			m_dynamicTable.addOption(song, songNames.get(i)[1]);
		}

	}
	public void loadData(String iD)
	{	
		// Unknown ids leave the current selection unchanged; on a match the player is cleared
		// after selectOption.
		int index = findSongIndex(iD);
		if(index != -1)
		{
			m_dynamicTable.selectOption(index);
			m_data.m_index = index;
			m_dynamicTable.m_player = null;
		}
	}
	private int findSongIndex(String data)
	{
		for(int i=0; i< m_directory.size(); i++)
		{
			// First match wins, so duplicate ids always resolve to the lowest row.
			if(m_directory.get(i)[1].equals(data)) return i;
		}
		return -1;
	}
	
	public void onBackPressed() {
		// Closes without passing m_data, so the caller gets no selection.
		if(m_dynamicTable.m_player != null)	{	Utils.stopAudio(m_dynamicTable.m_player);}
		this.hidePopup(null);
	}

}
