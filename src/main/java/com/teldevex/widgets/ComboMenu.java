package com.teldevex.widgets;

import com.teldevex.utilities.Common;

public class ComboMenu extends SelectionTable
{
	private boolean m_loopSelection;
	private boolean m_loopZone;
	private int m_rollOverRequestIndex;
	
	public ComboMenu(float _w, float _h) 
	{
		super(_w, _h);
		m_name = "ComboMenu";
		showScrollbar(false);
		setCenterLock(true);
		
		m_loopSelection = false;
		m_loopZone = false;
		m_rollOverRequestIndex = 0;
	}

	@Override
	public SelectionTableOption addOption(int _location, SelectionTableOption _option)
	{
		SelectionTableOption tempAdd = super.addOption(_location, _option);
		
		// Only inserts at an index above 5 rewrap a looping menu; the new index becomes the
		// rollover row checked in reshuffleOptionsContainer.
		if ( m_loopSelection && _location > 5 )
		{
			//wrap options
			m_rollOverRequestIndex = _location;
			reshuffleOptionsContainer();
			// m_optionDrawStartPixel is in pixels, while options are shown by layout units, hence
			// the division by pixel density.
			toggleOptionsShowable( m_optionDrawStartPixel / Common.m_pixelDensity );
		}
		
		return tempAdd;
	}
	
	@Override
	protected void reorganizeOptionPositions()
	{
		// The first option's center lands at y=0 and the rest stack downward. Heights 2,4 give
		// centers 0 and -3 and a length of 6. Throws if there are no options.
		float drawY = m_options.get(0).m_sizeH/2.0f;
		m_optionsLength = 0.0f;
		for ( int i = 0; i < m_options.size(); i++ )
		{
			SelectionTableOption thisOption = m_options.get(i);
			thisOption.setCenter(0.0f, drawY - thisOption.m_sizeH/2.0f, 0.0f);
			drawY -= thisOption.m_sizeH;
			m_optionsLength += thisOption.m_sizeH;
		}
		
		if ( m_showScrollBar && !m_loopSelection )
		{
			m_scrollBar.setScrollableLength( m_optionsLength );
			m_scrollBar.updateScrollbar();
		}
	}
	
	@Override
	protected void recalculateDrawCenter(boolean _clip)
	{
		float firstH = m_options.get(0).m_sizeH/2.0f;
		float lastH = m_options.get( m_options.size()-1 ).m_sizeH/2.0f;
		
		// The scroll range runs from the first to the last option's center. Heights 2,4,2 give a
		// length of 8 and a maximum of 8-1-1=6.
		if ( _clip && !m_loopSelection )
		{
			//clip out of bounds
			if ( m_optionDrawStartPixel < 0.0f )
			{
				m_optionDrawStartPixel = 0.0f;
				m_velocity = 0.0f;
			}
			else if ( (m_optionDrawStartPixel / Common.m_pixelDensity) > m_optionsLength - firstH - lastH )
			{
				m_optionDrawStartPixel = (m_optionsLength - firstH - lastH) * Common.m_pixelDensity;
				m_velocity = 0.0f;
			}
		}
		
		// Looping menus have no ends, so no clamp or easing applies.
		if ( m_loopSelection )
			reshuffleOptionsContainer();
		
		//calculate a position on the easing curve
		float drawCenterPixel = m_optionDrawStartPixel;
		if ( !m_loopSelection )
		{
			// Overscroll past either end is damped by a 0.65 power, so dragging 100 px beyond
			// shows about 20 px.
			if ( drawCenterPixel < 0.0f )
				drawCenterPixel = -(float)Math.pow(-drawCenterPixel, 0.65);
			else if ( drawCenterPixel/Common.m_pixelDensity > m_optionsLength - firstH - lastH )
			{
				float x = (drawCenterPixel + (firstH + lastH - m_optionsLength)*Common.m_pixelDensity);
				drawCenterPixel = (m_optionsLength-firstH-lastH)*Common.m_pixelDensity + (float)Math.pow( x, 0.65 );
			}
		}
		
		//toggle options around draw center
		toggleOptionsShowable( drawCenterPixel / Common.m_pixelDensity );

		//set the draw center to actual location on easing curve
		try
		{
			// Holds the same semaphore as reshuffleOptionsContainer, so the container move cannot
			// interleave with a rewrap.
			m_semaphore.acquire();
			m_optionsContainer.setCenter(0, drawCenterPixel/Common.m_pixelDensity, 0);
			m_scrollBar.updateScrollbar();
			m_semaphore.release();
		}
		catch (InterruptedException e)
		{System.out.println(e);}
	}
	
	@Override
	public SelectionTable pickOption(int _index)
	{
		// An out-of-range index leaves the selection untouched.
		if ( _index < 0 || _index >= m_options.size() )
			return this;
		
		//start at first element
		int i = 0;
		//prepare options
		reorganizeOptionPositions();
		//jump the draw center pixel by option positions
		float newPosition = 0.0f;
		// With equal option heights this sum brings option _index exactly to the center.
		while ( i != _index )
		{
			newPosition += m_options.get(i).m_sizeH;
			i++;
		}
		
		//reset the draw location
		m_optionDrawStartPixel = newPosition*Common.m_pixelDensity;
		//update the draw center
		m_optionsContainer.setCenter(0, newPosition, m_optionsContainer.getCenterCoordinate(2));
		
		if ( m_loopSelection )
			reshuffleOptionsContainer();
		
		//toggle options around draw center
		toggleOptionsShowable( newPosition );
		return this;
	}
	
	public ComboMenu reshuffleOptionsContainer()
	{
		try
		{
			m_semaphore.acquire();
		
			// top and bottom are the list's edges relative to the table center.
			float top = (m_optionDrawStartPixel/Common.m_pixelDensity) + m_options.get(0).m_sizeH/2.0f;
			float bottom = top - m_optionsLength;
			
			//move options draw location from top to bottom of table
			if ( top < 0.0f )
			{
				m_optionDrawStartPixel += m_optionsLength * Common.m_pixelDensity;
				top += m_optionsLength;
				bottom += m_optionsLength;
				
				reorganizeOptionPositions();
			}
			//move options draw location from bottom to top of table
			else if ( bottom > 0.0f )
			{
				m_optionDrawStartPixel -= m_optionsLength * Common.m_pixelDensity;
				top -= m_optionsLength;
				bottom -= m_optionsLength;
				
				reorganizeOptionPositions();
			}
			
			//if the roll over is visible only set a flag
			if ( top < m_tableHeight/2.0f || bottom > -m_tableHeight/2.0f )
				m_loopZone = true;

			//we are returning inside after loop zone
			else if ( m_loopZone )
			{
				m_loopZone = false;
				reorganizeOptionPositions();
			}
			
			//check if we need to adjust the table because a roll over add happened
			float toTop = m_options.get(m_rollOverRequestIndex).getCenterCoordinate(1);
			toTop += m_optionDrawStartPixel/Common.m_pixelDensity;
			if ( Math.abs(toTop) < m_tableHeight/2.0f )
			{
				reorganizeOptionPositions();
			}
			
			float fromTop = m_options.get(0).m_sizeH/2.0f;
			float fromBottom = fromTop - m_optionsLength;
			int from = m_options.size()-1;
			int to = 0;
			//while the loop is visible in the middle of the table
			while (top < m_tableHeight/2.0f)
			{
				//update last option
				SelectionTableOption thisOption = m_options.get(from);
				float thisH = thisOption.m_sizeH;
				thisOption.setCenter(0, thisH/2.0f + fromTop, 0.f);
				//update top marker
				fromTop += thisH;
				//update roll over location
				top += thisH;
				
				//check if terminate condition
				if ( --from < 0 )
					break;
				else
					m_rollOverRequestIndex = from;
			}
			
			// Mirrors the loop above, moving leading options below the last one.
			while ( bottom > -m_tableHeight/2.0f )
			{
				//update first option
				SelectionTableOption thisOption = m_options.get(to);
				float thisH = thisOption.m_sizeH;
				thisOption.setCenter(0, fromBottom - thisH/2.0f, 0.f);
				//update bottom marker
				fromBottom -= thisH;
				//update roll over location
				bottom -= thisH;
				
				//check if terminate condition
				if ( ++to > m_options.size()-1 )
					break;
				else
					m_rollOverRequestIndex = to;
			}
			
			m_semaphore.release();
		}
		catch (InterruptedException e)
		{System.out.println(e);}
		
		return this;
	}
	
	public ComboMenu setLoopSelection(boolean _loops)
	{
		m_loopSelection = _loops;
		return this;
	}
	
	public boolean getLoopSelection()
	{
		return m_loopSelection;
	}
	
	public SelectionTableOption getMenuSelection()
	{
		// Returns null unless center lock is on.
		if ( m_centerLock )
			return m_options.get( getNearestOption() );
		else
			return null;
	}
}
