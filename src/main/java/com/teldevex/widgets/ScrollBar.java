package com.teldevex.widgets;

import com.teldevex.glObjects.glDrawable;
import com.teldevex.glObjects.glMesh;
import com.teldevex.glObjects.glMeshContainer;
import com.teldevex.glObjects.glRoundPlane;
import com.teldevex.utilities.Callback;
import com.teldevex.utilities.Common;

public class ScrollBar extends glMeshContainer
{
	public static int HORIZONTAL_BAR = 0;
	public static int VERTICAL_BAR = 1;
	
	private float m_scrollWindowLength;
	private float m_scrollableLength;
	private float m_positionIndicatorLength;
	private float m_barLength;
	private float m_buffer;
	private float m_barThickness;
	private int m_orientation;
	
	private glDrawable m_bar;
	private glDrawable m_positionIndicator = null;
	private Callback m_coordinateWatcher = null;
	
	/**
	 * Each call moves alpha by 0.15 and recolors. At the limit, alpha is clamped and null is
	 * returned; otherwise 50. Fading from 0 takes seven calls.
	 */
	private Callback	m_fadeInCB	=  new Callback<Integer>() 	{ public Integer call() { colorA += 0.15;	recolor();	return (colorA >= 1.0f)	? ( ((colorA = 1.0f)==1.0f)	? null :	null) : 50; } };
	private Callback	m_fadeOutCB	=  new Callback<Integer>() 	{ public Integer call() { colorA -= 0.15;	recolor();	return (colorA <= 0.0f)	? ( ((colorA = 0.0f)==0.0f)	? null :	null) : 50; } };
	private float colorA = 1.0f;
	private float colorB = 1.0f;
	private float colorG = 1.0f;
	private float colorR = 1.0f;
	
	public boolean m_isShowing = false;
	
	/***********************************************************************
	 * ScrollBar 
	 * 
	 * A ScrollBar is a scrollbar widget. It is meant to be
	 * attached to a glDrawable object so that it can update
	 * it so that it aligned and moves with the glDrawable
	 **********************************************************************/
	public ScrollBar(float scrollWindowLength, float barThickness)
	{
		super();
		// The scrollable length starts at 0, so the indicator first fills the whole bar.
		m_scrollWindowLength = scrollWindowLength;
		m_barLength = scrollWindowLength;
		m_barThickness = barThickness;
		setOrientation(HORIZONTAL_BAR);
		
		// Now build the scroll bar
		buildScrollBar();
	}
	
	
	public void buildScrollBar()
	{
		clear();
		
		// clear() has already removed the old indicator. Nulling the reference stops
		// createPositionIndicator from removing index 0, which would now be the bar.
		m_positionIndicator = null;
		
		// Example with thickness 0.6: buffer is 0.1, the indicator is 0.4 thick and its corner
		// radius is 0.2.
		m_buffer = m_barThickness/6;
		m_positionIndicatorLength = m_barLength - 2 * m_buffer;
		
		m_bar = add(new glRoundPlane(m_barLength, m_barThickness, m_barThickness/2)
							.setCenter(0.0f,0.0f,0.0f));
		
		createPositionIndicator();
	}
	
	// This will create the position indicator.
	// If there is already a position indicator
	// it will create over the old one.
	//
	private void createPositionIndicator()
	{
		// Remove the position indicator if it exist
		if(m_positionIndicator != null) 
		{
			// The indicator is always inserted at index 0, so index 0 is where it is removed from.
			remove(0);
			m_positionIndicator = null;
		}
		
		m_positionIndicator = add(0, new glRoundPlane(m_positionIndicatorLength, m_barThickness - m_buffer*2.0f, m_barThickness/2 - m_buffer)
				.setCenter(0.0f,0.0f,0.0f));
		
		recolor();
	}
	
	public void changeScrollWindowLength(float newLength)
	{
		// Update the scroll window length
		m_scrollWindowLength = newLength;
		
		// Makes sure that the scroll position 
		// indicator is up to date
		setScrollableLength(m_scrollableLength);
	}
	
	public void changeThickness(float thickness)
	{
		// Update thickness!
		m_barThickness = thickness;
		
		// Keeps buffer and length setup properly
		buildScrollBar();
		// and the indicator sized to the scrollable content again
		setScrollableLength(m_scrollableLength);
	}
	
	public void setOrientation(int orientation)
	{
		// Values other than the two constants are ignored and keep the previous orientation.
		if(orientation == HORIZONTAL_BAR)
		{
			m_orientation = orientation;
			m_zr = 0.0f;
		} else if(orientation == VERTICAL_BAR) {
			m_orientation = orientation;
			m_zr = -90.0f;
		}
	}
	
	/**
	 * This updates the scroll position indicator
	 * @param scrollLength	The length of the scrollable content
	 */
	public void setScrollableLength(float scrollLength)
	{
		// Update the scrollable content length
		m_scrollableLength = scrollLength;
		
		// Calculate the size of the scroll position indicator relative to the scrollable area
		// (Only mattters if its a scrollable area)
		if(m_scrollableLength > m_scrollWindowLength) {
			// Example with bar 10, buffer 0.1, window 5 and content 20: the indicator is 9.8 ×
			// 0.25 = 2.45 long.
			m_positionIndicatorLength = (m_barLength - 2*m_buffer)*(m_scrollWindowLength/m_scrollableLength);
		} else {
			m_positionIndicatorLength = m_barLength - 2*m_buffer;
		}
		
		// (Re)creates the scroll position indicator
		createPositionIndicator();
	}
	
	/**
	 * Update the scrollbar relative to the input value from the callback
	 */
	public void updateScrollbar()
	{
		// Only call update if there is a pointer set
		if(m_coordinateWatcher != null)
		{
			// Bar length without buffer on both ends
			float realBarLength = m_barLength - 2 * m_buffer;
			
			// Calculate the  length of which the scroll position indicator
			// has the possibility to move around, knowing that the scroll 
			// indicator is some length of the scroll bar
			float moveLength = realBarLength - m_positionIndicatorLength;
			
			// The amount of area that we can move a scrollable content
			float potential = m_scrollableLength - m_scrollWindowLength;
	
			// Amount of movement allowed before 
			// scrolling off of the content
			float dist = ((Float) m_coordinateWatcher.call()).floatValue();
			
			// Flip distance for horizontal positions
			if(m_orientation == HORIZONTAL_BAR)
				dist *= -1;  // flip
	
			// The position indicator is centered in the bar from the start,
			// so we just need to move the negative half of the movement possible
			// and move above the start by the percent movment of the scrollable area
			// With nothing to scroll (potential 0) the indicator stays at the start.
			float pos = (-moveLength/2) + ((potential > 0) ? (moveLength*dist)/potential : 0);
			
			// Make sure the position indicator can actaully fit on the bar
			if(pos > moveLength/2)
				pos = moveLength/2;
			else if(pos < -moveLength/2)
				pos = -moveLength/2;
			
			// Move the position indicator
			m_positionIndicator.setCenter(pos, 0, 0);
		}
	}
	
	public void setCoordinateWatcher(Callback cb)
	{
		// Store the coordinate watcher
		// => Currently assume its a float
		m_coordinateWatcher = cb;
	}
	
	/**
	 * New colors are stored only; they appear at the next recolor, from a fade step or an
	 * indicator rebuild.
	 */
	public glMeshContainer setColor(float r, float g, float b,float a)
	{
		colorR = r;
		colorG = g;
		colorB = b;
		colorA = a;
		
		return this;
	}
	
	private void recolor()
	{
		// The bar is always drawn at half the indicator's alpha.
		if(m_bar!=null)
		((glMesh)m_bar)
			.setColor(colorR,
					  colorG,
					  colorB,
					  colorA/2);

		if(m_positionIndicator!=null)
		((glMesh)m_positionIndicator)
				.setColor(colorR,
						  colorG,
						  colorB,
						  colorA);
	}
	
	public void fadeIn() {
		m_isShowing = true;
		setUpdateHandler(m_fadeInCB);
		// Forcing an update starts the fade handler running.
		Common.m_scene.forceUpdate();
	}
	
	public void fadeOut() {
		m_isShowing = false;
		setUpdateHandler(m_fadeOutCB);
		Common.m_scene.forceUpdate();
	}
}
