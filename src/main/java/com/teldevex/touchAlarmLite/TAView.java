package com.teldevex.touchAlarmLite;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.teldevex.glObjects.glScene;
import com.teldevex.utilities.Common;
import com.teldevex.utilities.tLog;

public class TAView extends GLSurfaceView 
{
	//Private Fields
	private SurfaceHolder m_surfaceHolder = null;
	private Common.TouchEvent m_touchEvent = new Common.TouchEvent();
	
	//Public Fields
	public TARenderer m_renderer;
	
	public TAView(Context context, int sceneType) 
	{
		super(context);
		
		//Create the Surface Object
		m_surfaceHolder = this.getHolder();
		
        //Add the surface changed callback
		m_surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) 
			{
				tLog.d("TAView::surfaceCallback", "surface destroyed");
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) 
			{
				tLog.d("TAView::surfaceCallback", "surface created");
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
			{
				tLog.d("TAView::surfaceCallback", "surface changed");
			}
		});

		// This must come before setRenderer, because GLSurfaceView rejects the client version once
		// a renderer is set.
		this.setEGLContextClientVersion(2);
        
		m_renderer = new TARenderer(sceneType);

        setRenderer(m_renderer);
	}
	
	public boolean onTouchEvent(final MotionEvent event)
	{
		//Convert X, Y to open GL scene units
		//As appear on the top of z axis of the scene
		float sceneWidth = m_renderer.m_screenWidth;
		float sceneHeight = m_renderer.m_screenHeight;
		float sceneUnitsX, sceneUnitsY;
		
		if(Common.m_currentSceneProjection == glScene.ORTHOGRAPHIC)
		{
			sceneUnitsX = Common.m_screenWidthOrthographicUnits;
			sceneUnitsY = Common.m_screenHeightOrthographicUnits;
		}
		else
		{
			sceneUnitsX = Common.m_screenWidthPerspectiveUnits;
			sceneUnitsY = Common.m_screenHeightPerspectivetUnits;
		}
			
		// Converts pixels to scene units with the origin at the centre and y pointing up. With
		// width 1080 and 10 units, x = 810 gives (810 - 540) * 10 / 1080 = 2.5.
		final float[] touchUnitPoint = new float[]{(event.getX() - sceneWidth/2)*sceneUnitsX/sceneWidth,
								   (sceneHeight - event.getY() - sceneHeight/2)*sceneUnitsY/sceneHeight
								  };
		
		//Update the touch event to be transfered to the object
		m_touchEvent.m_lastX = m_touchEvent.m_X;
		m_touchEvent.m_lastY = m_touchEvent.m_Y;
		m_touchEvent.m_lastTime = m_touchEvent.m_time;
		m_touchEvent.m_X = event.getX();
		m_touchEvent.m_Y = event.getY();
		m_touchEvent.m_time = event.getEventTime();
		
		//Action down
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{			
			m_touchEvent.m_lastDownTime = event.getEventTime();
			m_touchEvent.m_lastDownX = event.getX();
			m_touchEvent.m_lastDownY = event.getY();
			
			// Only a down event picks the target. Move and up events go to whatever object the
			// last hit test stored.
			if(m_renderer.isTouchable(touchUnitPoint))
			{
				if(m_renderer.m_touchedObject.m_name != null )
				{
					tLog.d("IAVIEW", m_renderer.m_touchedObject.m_name + " Object Touched");
				}

				m_touchEvent.m_touchType = Common.TOUCH_DOWN;
				m_renderer.m_touchedObject.doAction(m_touchEvent);
			}
		}

		if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			double disX, disY;
			//This is for person scale only
			//TODO : Project the displacement into the screen to convert
			//from pixels to realistic V
			disX = m_touchEvent.m_X - m_touchEvent.m_lastDownX;
			// Y is flipped here so upward drags are positive. The up handler below keeps screen
			// direction instead.
			disY = m_touchEvent.m_lastDownY - m_touchEvent.m_Y;
			m_touchEvent.m_disX = (float)disX;
			m_touchEvent.m_disY = (float)disY;
			
			m_touchEvent.m_deltaX = m_touchEvent.m_X - m_touchEvent.m_lastX;
			m_touchEvent.m_deltaY = m_touchEvent.m_lastY - m_touchEvent.m_Y;
			
			//Raise the touch event if it actually moved
			if((m_touchEvent.m_X != m_touchEvent.m_lastX ||
	  		    m_touchEvent.m_Y != m_touchEvent.m_lastY ) && 
	  		    m_renderer.m_touchedObject != null)
			{
				m_touchEvent.m_touchType = Common.TOUCH_MOVE;
				m_renderer.m_touchedObject.doAction(m_touchEvent);
			}
		
		}

		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			double disX, disY, dis;
			
			//TODO : Project the displacement into the screen to convert
			//from pixels to realistic V
			//This is for person scale only
			disX = m_touchEvent.m_X - m_touchEvent.m_lastDownX;
			disY = m_touchEvent.m_Y - m_touchEvent.m_lastDownY;
			m_touchEvent.m_disX = (float)disX;
			m_touchEvent.m_disY = (float)disY;
	
			dis = (float)Math.sqrt(Math.pow(disX, 2) + Math.pow(disY, 2));	
			
			if(m_renderer.m_touchedObject != null)
			{
				
				//Treat it as a click if released within 300 ms and moved less than 15 pixels
				if(dis < 15 && (event.getEventTime() - m_touchEvent.m_lastDownTime) < 300)
				{
					m_touchEvent.m_touchType = Common.TOUCH_CLICK;
					m_renderer.m_touchedObject.doAction(m_touchEvent);
				}
				
				//for dragging finger
				m_touchEvent.m_touchType = Common.TOUCH_UP;
				m_renderer.m_touchedObject.doAction(m_touchEvent);
			}
		}

		// Every event is consumed, even when nothing is touched.
		return true;
	}
	
	
}
