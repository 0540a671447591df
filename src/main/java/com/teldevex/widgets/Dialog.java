/*
 * Builds a bordered dialog panel from two rounded planes and a transparent touch region, placed at
 * different depths. buildDialog removes any earlier pieces before adding new ones, so calling it
 * again rebuilds the dialog at a new size or scale. Chained setters recolor the rim and the inner
 * panel afterwards.
 */
package com.teldevex.widgets;

import com.teldevex.glObjects.glMesh;
import com.teldevex.glObjects.glMeshContainer;
import com.teldevex.glObjects.glRoundPlane;

public class Dialog extends glMeshContainer
{
	protected glMesh m_background;
	protected glMesh m_foreground;
	private Button m_backgroundTouchable;
	
	public Dialog(float _w, float _h)
	{
		m_background = null;
		m_foreground = null;
		m_backgroundTouchable = null;
		buildDialog(_w, _h, 1.0f);
	}
	
	public Dialog(float _w, float _h, float _scale)
	{
		m_background = null;
		m_foreground = null;
		m_backgroundTouchable = null;
		buildDialog(_w, _h, _scale);
	}
	
	public void buildDialog(float _w, float _h, float _scale)
	{
		// Removing the old pieces first keeps a rebuild from leaving stale meshes in the
		// container.
		if ( m_foreground != null )
			remove(m_foreground);
		if ( m_background != null )
			remove(m_background);
		if ( m_backgroundTouchable != null )
			remove(m_backgroundTouchable);
		
		// The border is 2% of the shorter side times the scale; 10x4 at scale 1 gives 0.08. The
		// foreground is smaller by that much and lies in front of it, leaving a rim of background
		// showing.
		float borderWidth = Math.min(_w, _h) * 0.02f * _scale;
		
		// Corner radius is 5% of the inner panel's shorter side times the scale; 10x4 at scale 1
		// gives an inner 9.92x3.92 panel with radius 0.196.
		m_foreground = (glRoundPlane) add( new glRoundPlane(_w-borderWidth, _h-borderWidth, 
				Math.min(_w-borderWidth, _h-borderWidth)*0.05f * _scale)
			.setColor(0.14f, 0.14f, 0.14f, 0.95f).setCenter(0, 0, -0.01f) );
		m_background = (glRoundPlane) add( new glRoundPlane(_w, _h, 
				Math.min(_w, _h)*0.05f * _scale)
			.setColor(0.6f, 0.6f, 0.86f, 0.9f).setCenter(0, 0, -0.015f) );
		
		// This region is sized like the foreground and has alpha 0, so it takes touches over the
		// panel without being seen.
		m_backgroundTouchable = (Button) add( new Button(_w-borderWidth, _h-borderWidth)
			.setColor(0, 0, 0, 0).setCenter(0, 0, -0.005f) );
		m_backgroundTouchable.m_hasActionRegion = true;
	}
	
	/**
	 * The background is the plane that shows as the rim, so its color is the outline color.
	 */
	public Dialog setOutlineColor(float _r, float _g, float _b, float _a)
	{
		m_background.setColor(_r, _g, _b, _a);
		return this;
	}
	
	public Dialog setForegrondColor(float _r, float _g, float _b, float _a)
	{
		m_foreground.setColor(_r, _g, _b, _a);
		return this;
	}

	public Button getBackgroundTouchable() 
	{return m_backgroundTouchable;}
}
