/*
 * Shows a vertically scrolling list of name/path entries, drawing only the rows near the visible
 * area from a fixed pool of reusable row objects. addOption appends entries and lays out rows
 * through loadTable. Touch callbacks on each row drag the list through scroll, which moves the
 * mapped rows, recycles rows that leave the limits and maps new rows that enter. On release the
 * list either snaps back from an overscroll or keeps a fling velocity that the update handler
 * decays. Clicking a row selects it and starts an audio preview kept in m_player, which destory
 * stops.
 */
package com.teldevex.widgets;

import android.media.MediaPlayer;

import com.teldevex.glObjects.glMeshContainer;
import com.teldevex.glObjects.glPlane;
import com.teldevex.glObjects.glText;
import com.teldevex.touchAlarmLite.R;
import com.teldevex.utilities.Callback;
import com.teldevex.utilities.Common;
import com.teldevex.utilities.Utils;
import com.teldevex.utilities.tLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class DynamicSelectionTable extends glMeshContainer {
	
	/**
	 * One entry: m_filename is the text shown in its row and m_filepath is played when the row is
	 * clicked, except for entry 0.
	 */
	private class OptionData {
		String m_filename;
		String m_filepath;
	}
	
	/**
	 * One pooled row. A hidden row counts as free in getFreeDynamicOption, and m_indexPointer
	 * records which entry the row currently shows.
	 */
	private class DynamicOption extends glMeshContainer {
		public Button m_background;
		private glText m_text;
		public int m_indexPointer;
		public DynamicOption(float fontSize) {
			m_background = (Button)add(new Button(m_tableWidth, m_optionHeight));
			m_background
				.setColor(0f, 0f, 0f, 0f)
				.setCenter(0f, 0f, -.01f);
			
			// Events
			m_background.attachActionCallback(Common.TOUCH_MOVE, new Callback<Boolean>() {
				@Override
				public Boolean call(Common.TouchEvent e) {
					// The drag delta is divided by pixel density before rows move, and the
					// scrollbar follows m_drawY through its coordinate watcher.
					scroll(e.m_deltaY/Common.m_pixelDensity);
					m_scrollBar.updateScrollbar();
					return null;
				}
			});
			
			m_background.attachActionCallback(Common.TOUCH_DOWN, new Callback<Boolean>() {
				@Override
				public Boolean call(Common.TouchEvent e) {
					// Zeroing velocity stops any fling in progress, and m_touched keeps the update
					// handler from moving rows while the finger is down.
					m_velocity = 0.0f;
					m_touched = true;
					m_scrollBar.fadeIn();
					return null;
				}
			});
			
			m_background.attachActionCallback(Common.TOUCH_UP, new Callback<Boolean>() {
				@Override
				public Boolean call(Common.TouchEvent e) {
					m_touched = false;
					// topEdge is the center height of a row resting flush with the table top; a
					// table height of 4 and a row height of 1 give 1.5.
					float topEdge = (m_tableHeight-m_optionHeight)/2;
					// Snap back if the first option was dragged below the top edge.
					if(m_indexMap.containsKey(0)) {
						float edgeDraw = m_dynamicOptions[m_indexMap.get(0)].getCenterCoordinate(1);
						if(edgeDraw < topEdge) {
							// m_drawY takes the row's actual center first, so the scroll lands
							// exactly on topEdge and the top-overscroll damping in scroll is not
							// triggered.
							m_drawY = edgeDraw;
							scroll(topEdge-edgeDraw);
							m_scrollBar.fadeOut();
							return null;
						}
					}
					// Snap back if the last option was dragged above the bottom edge.
					if(m_indexMap.containsKey(m_options.size()-1)) {
						float edgeDraw = m_dynamicOptions[m_indexMap.get(m_options.size()-1)].getCenterCoordinate(1);
						if(edgeDraw > -topEdge) {
							// m_drawY holds where option 0 would sit, so the last row's center
							// plus (count-1) row heights is stored before scrolling back.
							m_drawY = edgeDraw+(float)(m_options.size()-1)*m_optionHeight;
							scroll(-topEdge-edgeDraw);
							m_scrollBar.fadeOut();
							return null;
						}
					}
					
					// Velocity is the last delta per time unit between events. The small constant
					// keeps it nonzero after a still release, so the update handler still runs
					// once and fades the scrollbar out.
					m_velocity = e.m_deltaY/(e.m_time-e.m_lastTime)+0.0001f;
					Common.m_scene.forceUpdate();
					return null;
				}
			});
			
			m_background.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {
				@Override
				public Boolean call(Common.TouchEvent e) {
					// Entry 0 plays the bundled default alarm sound, so its path is not used for
					// playback.
					selectOption(m_indexPointer);
					if(m_indexPointer == 0) {
						m_player = Utils.playAudio(R.raw.default_alarm, true, false);
					} else {
						m_player = Utils.playAudio(
								m_options.get(m_indexPointer).m_filepath,
								true,
								false
								);
					}
					return null;
				}
			});
			
			m_text = (glText)add(new glText("", fontSize));
		}
		
		/**
		 * Text starts 3% in from the left edge and is cut at 94% of the width. A row is only
		 * highlighted here, never cleared; recycleDynamicOption resets the color before the row
		 * returns to the pool.
		 */
		private void loadOptionData(int index) {
			OptionData data = m_options.get(index);
			m_text.setText(data.m_filename);
			m_text.setTextColor(1f, 1f, 1f, 1f);
			m_text.setTextStart(-m_tableWidth*0.47f, 0f, 0f);
			m_text.setWidthLimit(m_tableWidth*0.94f);
			
			m_indexPointer = index;
			if(m_selectedVectorIndex == index) {
				m_background.setColor(0f, 1f, 0f, 0.5f);
			}
		}
		
		public DynamicOption setColor(float r, float g, float b, float a) {
			m_background.setColor(r, g, b, a);
			return this;
		}

	}
	
	/**
	 * Every entry in order; the "vector index" used throughout is a position here.
	 */
	private Vector<OptionData> m_options;
	/**
	 * Maps an entry index to the pool slot showing it; only entries from m_drawIndex to
	 * m_drawIndexLast are mapped.
	 */
	private Map<Integer, Integer> m_indexMap;
	/**
	 * Center height that option 0 would have at the current scroll: topEdge when resting at the
	 * top, larger as the list moves up.
	 */
	private float m_drawY;
	private int m_drawIndex;
	private int m_drawIndexLast;
	/**
	 * A row whose center passes one of these limits lies wholly outside the table and is recycled.
	 */
	private float m_topLimit;
	private float m_bottomLimit;
	private float m_tableWidth;
	private float m_tableHeight;
	private float m_optionHeight;
	private boolean m_touched;
	private DynamicOption[] m_dynamicOptions;
	private ScrollBar m_scrollBar;
	/**
	 * Fling speed applied by the update handler after the finger lifts.
	 */
	private float m_velocity;
	
	public MediaPlayer m_player;
	
	/**
	 * Selected entry index; -1 until the first addOption selects entry 0.
	 */
	public int m_selectedVectorIndex;
	
	public DynamicSelectionTable(float width, float height, float optionHeight) {
		super();
		m_options = new Vector<OptionData>();
		m_indexMap = new HashMap<Integer, Integer>();
		m_touched = false;
		m_selectedVectorIndex = -1;
		m_name = "Dynamic Selection Table";
		
		m_velocity = 0f;
		m_drawIndex = 0;
		// With height 4 and row height 1, m_drawY starts at 1.5 and the limits are ±2.5.
		m_drawY = (height-optionHeight)/2f;
		m_topLimit = (height+optionHeight)/2f;
		m_bottomLimit = -m_topLimit;
		m_tableWidth = width;
		m_tableHeight = height;
		m_optionHeight = optionHeight;
		
		add(new glPlane(width, height)
			.setColor(0f, 0f, 1f, 0.25f)
			.setCenter(0f, 0f, -2f));
		// Two fully transparent planes sit just beyond the top and bottom edges, in front of the
		// rows (z 0.2 against 0).
		add(new glPlane(width, 1.5f*optionHeight)
			.setColor(0f, 0f, 0f, 0f)
			.setCenter(0f, (1.5f*optionHeight+height)/2f, 0.2f));
		add(new glPlane(width, 1.5f*optionHeight)
			.setColor(0f, 0f, 0f, 0f)
			.setCenter(0f, -(1.5f*optionHeight+height)/2f, 0.2f));
		
		setUpdateHandler(new Callback<Integer>() {
			@Override
			public Integer call () {
		    	// Runs only for a released list with speed left; a speed of 0.1 or less ends the
		    	// fling and fades the scrollbar.
		    	if(!m_touched & m_velocity != 0f) {
			    	if(Math.abs(m_velocity) <= 0.1) {
			    		m_velocity = 0f;
			    		m_scrollBar.fadeOut();
			    		return null;
			    	} else if(m_drawY < (m_tableHeight-m_optionHeight)/2f) {
			    		// Past the top edge the fling ends by resetting m_drawY to the resting
			    		// value, then falls through to fadeOut.
			    		m_drawY = (m_tableHeight-m_optionHeight)/2f;
			    	} else if(m_drawY-(float)(m_options.size()-1)*m_optionHeight <= -(m_tableHeight-m_optionHeight)/2f) {
			    		// Each step moves by velocity/density*25 and keeps 90% of the speed; from
			    		// 10 it takes 44 steps to reach 0.1 or less (10·0.9^44 ≈ 0.097).
			    		scroll(m_velocity/Common.m_pixelDensity*25f);
			    		m_scrollBar.updateScrollbar();
	    				m_velocity *= 0.9f;
						return 25;
			    	} else {
			    		// Past the bottom edge m_drawY is set to its resting value for the last
			    		// entry, and the fling ends the same way.
			    		m_drawY = (float)(m_options.size()-1)*m_optionHeight-(m_tableHeight-m_optionHeight)/2f;
			    	}
    				m_scrollBar.fadeOut();
		    	}
		    	return null;
		    }
		});
        
        // Pool size is 1.5 times the rounded-up rows that fit, truncated: height 5 and row height
        // 1 give 7.
        int dynamicOptionCount = (int)(Math.ceil(height/m_optionHeight)*1.5);
		m_dynamicOptions = new DynamicOption[dynamicOptionCount];
        for(int i=0; i<dynamicOptionCount; i++) {
        	DynamicOption tmpOption = new DynamicOption(0.75f*optionHeight);
        	tmpOption.showObject(false);
        	add(tmpOption);
        	m_dynamicOptions[i] = tmpOption;
        }
        
        // Create ScrollBar
        m_scrollBar = (ScrollBar)add(new ScrollBar(0.95f*height, Math.min(0.2f, width/10f)));
        m_scrollBar.m_parentContainer = this;
        m_scrollBar.setOrientation(ScrollBar.VERTICAL_BAR);
        m_scrollBar.setCoordinateWatcher(new Callback<Float>() {
			@SuppressWarnings("boxing")
			@Override
			public Float call() {
				// Reports scroll distance from the top resting position, 0 at the top.
				return m_drawY-(m_tableHeight-m_optionHeight)/2f;
			}
        });
        m_scrollBar.setCenter(width/2f-width/30f, 0f, 0.2f);
        m_scrollBar.setColor(1f, 1f, 1f, 0f);
	}
	
	/**
	 * Places unmapped entries from m_drawIndex downward, starting at m_drawY one row height apart;
	 * mapped entries keep their rows but still advance the position. With height 4 and row 1, rows
	 * go at 1.5, 0.5, -0.5, -1.5 and -2.5, then -3.5 is below -2.5, so entries 0–4 are mapped and
	 * m_drawIndexLast is 4.
	 */
	private void loadTable() {
		float drawY = m_drawY;
		
		for(int i=m_drawIndex; i<m_options.size(); i++) {
			if(!m_indexMap.containsKey(i)) {
			    // Draw option
				DynamicOption tmpOption = getFreeDynamicOption(i);
	        	tmpOption.loadOptionData(i);
	        	tmpOption.setCenter(0f, drawY, 0f);
			}
			
        	drawY -= m_optionHeight;
        	if(drawY < m_bottomLimit) {
        		m_drawIndexLast = i;
    			return;
        	}
		}
		
		m_drawIndexLast = m_options.size()-1;
	}
	
	/**
	 * Takes the first hidden pool row, shows it and maps the entry to it; logs and returns null
	 * when every row is showing.
	 */
	private DynamicOption getFreeDynamicOption(int vectorIndex) {
		for(int i=0; i<m_dynamicOptions.length; i++) {
			if(!m_dynamicOptions[i].isObjectShowing()) {
				m_indexMap.put(vectorIndex, i);
				m_dynamicOptions[i].showObject(true);
				return m_dynamicOptions[i];
			}
		}
		tLog.e(m_name+"::getFreeDynamicOption", "No free dynamic option panel.");
		return null;
	}
	
	private void recycleDynamicOption(int vectorIndex) {
		// Resetting the color drops any selection highlight so the row starts plain when reused.
		if(m_indexMap.containsKey(vectorIndex)) {
			m_dynamicOptions[m_indexMap.get(vectorIndex)].setColor(0f, 0f, 0f, 0f);
			m_dynamicOptions[m_indexMap.get(vectorIndex)].showObject(false);
			m_indexMap.remove(vectorIndex);
		}
	}
	
	/**
	 * option1 becomes the shown name and option2 the playback path. The layout pass maps the new
	 * entry only if it falls inside the limits, and the scrollbar's scrollable length becomes
	 * count times row height.
	 */
	public void addOption(String option1, String option2) {
		OptionData newOption = new OptionData();
		newOption.m_filename = option1;
		newOption.m_filepath = option2;
		m_options.add(newOption);
		
		loadTable();
		
		if(m_selectedVectorIndex < 0) {
			selectOption(0);
		}
		
		// Set ScrollBar
		m_scrollBar.setScrollableLength(m_optionHeight*m_options.size());
		m_scrollBar.updateScrollbar();
	}
	
	public void selectOption(int vectorIndex) {
		// Only mapped rows are recolored; an off-screen entry gets its highlight from
		// loadOptionData when it is mapped again.
		if(m_indexMap.containsKey(m_selectedVectorIndex)) {
			m_dynamicOptions[m_indexMap.get(m_selectedVectorIndex)].setColor(0f, 0f, 0f, 0f);
		}
		if(m_indexMap.containsKey(vectorIndex)) {
			m_dynamicOptions[m_indexMap.get(vectorIndex)].setColor(0f, 1f, 0f, 0.5f);
		}
		m_selectedVectorIndex = vectorIndex;
	}
	
	private void scroll(float deltaY) {
		m_drawY += deltaY;
		float target;
		// In an overscroll the rows lag behind m_drawY: the excess is converted to pixels, raised
		// to 0.6 and converted back, so at density 1 an overscroll of 32 shows as 8.
		float topEdge = (m_tableHeight-m_optionHeight)/2f;
		if(m_drawY < topEdge) { // Overscrolled at the top: damp the movement
    		target = -((float)Math.pow((-m_drawY+topEdge)*Common.m_pixelDensity, 0.6f))/Common.m_pixelDensity;
    		if(m_indexMap.containsKey(m_drawIndex)) {
    			// Option 0's current implied position is the first mapped row's center plus
    			// m_drawIndex row heights; subtracting it turns the damped target into the delta
    			// that moves the rows there.
    			target += topEdge-(m_optionHeight*(float)(m_drawIndex)+m_dynamicOptions[m_indexMap.get(m_drawIndex)].getCenterCoordinate(1));
    		} else {
    			target = 0f;
    		}
    		deltaY = target;
    	} else if(m_drawY-(float)(m_options.size()-1)*m_optionHeight > -topEdge) { // Overscrolled at the bottom: damp the movement
        	// Same as the top case, measured from the last mapped row; with no such row nothing
        	// moves.
        	if(m_indexMap.containsKey(m_drawIndexLast)) {
        		target = ((float)Math.pow((m_drawY-(float)(m_options.size()-1)*m_optionHeight+topEdge)*Common.m_pixelDensity, 0.6f))/Common.m_pixelDensity;
        		target += -topEdge-(m_optionHeight*-(float)(m_options.size()-1-m_drawIndexLast)+m_dynamicOptions[m_indexMap.get(m_drawIndexLast)].getCenterCoordinate(1));
        	} else {
        		target = 0f;
        	}
    		deltaY = target;
    	}
		
		// Moves each mapped row in order. A row pushed above m_topLimit recycles every entry from
		// m_drawIndex through it, and one pushed below m_bottomLimit recycles from m_drawIndexLast
		// back to it, shrinking the range from either end.
		for(int i=m_drawIndex; i<=m_drawIndexLast; i++) {
			if(!m_indexMap.containsKey(i)) break;
			DynamicOption tmpOption = m_dynamicOptions[m_indexMap.get(i)];
			tmpOption.addToCenter(0f, deltaY, 0f);
			
			if(tmpOption.getCenterCoordinate(1)>m_topLimit) {
				while(m_drawIndex != i+1) {
					recycleDynamicOption(m_drawIndex);
					m_drawIndex++;
				}
			} else if(tmpOption.getCenterCoordinate(1)<m_bottomLimit) {
				while(m_drawIndexLast != i-1) {
					recycleDynamicOption(m_drawIndexLast);
					m_drawIndexLast--;
				}
			}
		}
		
		float newCoordY;
		// Fills the gaps: new rows are mapped one row height above the first mapped row until past
		// m_topLimit, and likewise below the last row until past m_bottomLimit.
		if(m_drawIndex > 0) {
			newCoordY = m_dynamicOptions[m_indexMap.get(m_drawIndex)].getCenterCoordinate(1)+m_optionHeight;
			while(newCoordY < m_topLimit) {
				m_drawIndex--;
				// Past option 0 the index is put back on it, so the list stays mapped.
				if(m_drawIndex < 0) { m_drawIndex = 0; break; }
				
				DynamicOption tmpOption = getFreeDynamicOption(m_drawIndex);
	        	tmpOption.loadOptionData(m_drawIndex);
	        	tmpOption.setCenter(0f, newCoordY, 0f);
	        	
	        	newCoordY += m_optionHeight;
			}
		}
		if(m_drawIndexLast < m_options.size()-1) {
			newCoordY = m_dynamicOptions[m_indexMap.get(m_drawIndexLast)].getCenterCoordinate(1)-m_optionHeight;
			while(newCoordY > m_bottomLimit) {
				m_drawIndexLast++;
				// Clamped to the last entry so nothing past the list is mapped.
				if(m_drawIndexLast > m_options.size()-1) { m_drawIndexLast = m_options.size()-1; break; }
				
				DynamicOption tmpOption = getFreeDynamicOption(m_drawIndexLast);
	        	tmpOption.loadOptionData(m_drawIndexLast);
	        	tmpOption.setCenter(0f, newCoordY, 0f);
	        	
	        	newCoordY -= m_optionHeight;
			}
		}
	}
	
	@Override
	public void destory() {
		if(null != m_player) {
			// Stops and releases it; a preview that finished has released itself already.
			Utils.stopAudio(m_player);
			m_player = null;
		}
		// Entries and mappings are cleared before super.destory runs.
		m_options.clear();
		m_indexMap.clear();
		super.destory();
	}

}
