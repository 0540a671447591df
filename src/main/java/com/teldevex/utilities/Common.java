package com.teldevex.utilities;

import android.content.Context;
import android.media.MediaPlayer;

import com.teldevex.glObjects.glMeshContainer;
import com.teldevex.glObjects.glScene;
import com.teldevex.touchAlarmLite.Services.StatusBarNotification;

public class Common 
{
	// ---- App Settings -------------------------------------------------------------------------------
	public static boolean 			m_isLicensed		= true;
	
	/**
	 * Values for m_orientationSet.
	 */
	public static final int			NO_SENSOR			= 5;
	public static final int			USE_SENSOR			= 4;
	
	public static final int LANDSCAPE 		= 0;
	public static final int PORTRAIT		= 1;
	
	public static int 				m_screenOrientation			= LANDSCAPE; 			// LANDSCAPE, PORTRAIT
	/**
	 * Used as 0/1 flags, not booleans.
	 */
	public static int 				m_naturalPortrait			= 0;					// True if the natural screen orientation is portrait
	public static int 				m_naturalSet				= 0;					// True if the natural screen orientation has been set

	/**
	 * Stays 0 until set, so any dp conversion through it gives 0 pixels until then.
	 */
	public static float				m_pixelDensity				= 0.0f;					// use to convert dp to pixels
	
	// App related
	public static Context 			m_context 					= null;					// current running context
	/**
	 * A single app-wide context and scene shared through static fields.
	 */
	public static glScene			m_scene						= null;					// the scene object that manages all 3D operations
	
	/**
	 * AlarmService replaces this on each scheduling pass and cancels and nulls it when the alarm
	 * is cancelled.
	 */
	public static StatusBarNotification	m_notification			= null;					// Device status bar notification interface
	
	/**
	 * Boxed Boolean, compared against false by AlarmService before it posts a notification.
	 */
	public static Boolean 			m_appFocused	  			= false;				// Indicates if current app is in focus
	
	public static float				m_screenWidthOrthographicUnits 	= 0.0f;				// Width of the screen in gl units when orthographic projection is used
	public static float				m_screenHeightOrthographicUnits = 0.0f;				// Height of the screen in gl units when orthographic projection is used
	
	public static float				m_screenWidthPerspectiveUnits 	= 0.0f;				// Width of the screen in gl units when perspective projection is used
	public static float				m_screenHeightPerspectivetUnits = 0.0f;				// Height of the screen in gl units when perspective projection is used

	/**
	 * Left at 0 until assigned.
	 */
	public static int				m_currentSceneProjection;

	public static float				m_frustumW				   	= 0.0f;
	public static float				m_frustumH					= 0.0f;
	
	public static glMeshContainer	m_topDisplayLayer			= null;					// if anything needs to be rendered over the entire screen, its put in this container
	
	// Sensor related
	public static int				m_orientationSet		   	= USE_SENSOR;			// Determine the current phone orientation settings (i.e. NO_SENSOR, USE_SENSOR)
	
	// Touch data structure
	public static class TouchEvent
	{
		public float 		m_X, m_Y;
		
		public float		m_disX, m_disY;
		public float		m_lastX, m_lastY;
		public float		m_deltaX, m_deltaY;
		public long			m_time, m_lastTime;	
		public int			m_touchType;	
		
		public float		m_lastDownX, m_lastDownY;
		public long			m_lastDownTime;
	}
	/**
	 * Values for TouchEvent.m_touchType.
	 */
	public static final int TOUCH_DOWN 		= 1;
	public static final int TOUCH_UP 		= 2;
	public static final int TOUCH_CLICK		= 3;
	public static final int TOUCH_MOVE		= 4;
	
	// -- threads ----------------------------------------------------------------------------------
	public static boolean 			m_waitForUnlock		= false;
	public static Object 			m_screenUnlockKey	= new Object();
	
	// -- gl stuff ---------------------------------------------------------------------------------
	public static float				m_lookAngle					= 0.0f;						// current camera angle around the origin in x,y plane
	public static float				m_cameraDistance			= 25.0f;					// distance of the camera to the origin along the z axis
	/**
	 * Distance factor from the near plane used for the default frustum.
	 */
	public static float				m_nearFocalFactor			= (float) 0.1;				// controls the default frustum (the distance from the near plane to the center of the screen)
	public static float 			m_screenMaxUnits			= (float) 10.0;	// controls what the largest attainable screen dimensions should be in gl units (applies to both height and width units)
	
	// -- interface structure ----------------------------------------------------------------------
	
	// Connects a unique glObject id to this data
	public static class glObjectData
	{
		public int m_callerIndentifier = 0;			// allows the callback interface to provide the caller id
	}

	// -------------------------------------------------------------------------------------------
	public static Boolean			m_forceRestart									= false;	// A global variable for some routines to signal that the app must be restarted
	
	// ---------------------------------------------------------------------------------------------
	public static MediaPlayer   	m_mediaPlayer								= null;     // the single point of base media player operations in this app
	
	// ------------------------------ URL Strings -----------------------------
	public static String TOUCHIN_URL = "http://www.studio.example";
	public static String FACEBOOK_URL = "http://www.facebook.com/exampleStudio";
	public static String TWITTER_URL = "http://www.twitter.com/exampleStudio";
	public static String YOUTUBE_URL = "http://www.youtube.com/exampleStudio";
	
	
}
