package com.teldevex.touchAlarmLite;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.teldevex.glObjects.glActivity;
import com.teldevex.glObjects.glDrawable;
import com.teldevex.glObjects.glMesh;
import com.teldevex.glObjects.glScene;
import com.teldevex.touchAlarmLite.Scene.Classic;
import com.teldevex.touchAlarmLite.Scene.CowHunt;
import com.teldevex.touchAlarmLite.Scene.Home;
import com.teldevex.touchAlarmLite.Scene.MathGame;
import com.teldevex.touchAlarmLite.Scene.MysteryHunt;
import com.teldevex.touchAlarmLite.Scene.WhackAClock;
import com.teldevex.utilities.Common;
import com.teldevex.utilities.Utils;
import com.teldevex.utilities.tLog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView calls the surface and frame callbacks on its render thread. isTouchable is called
 * from TAView.onTouchEvent on the UI thread.
 */
public class TARenderer implements GLSurfaceView.Renderer 
{
    public static int DEFAULT_PROGRAM_SHADER = -1;
    public static int DEFAULT_VERTEX_SHADER = -1;
    public static int DEFAULT_FRAGMENT_SHADER = -1;
	public glMesh m_touchedObject; 
	private boolean m_buildScene;
	private boolean m_requestResizing = true;
	
    /** Model matrix used to position the light. */
   private float[] mLightModelMatrix = new float[16];        
        
	/** Position of the light in world space. */
    private final float[] mLightPosInWorldSpace = new float[4];
    private final float[] m_modelLightPos = {0, 0, 25f};
    
    public int m_screenWidth;
    public int m_screenHeight;

	/**
	 * Only the first renderer picks the scene. If glActivity.m_currentScene is already set,
	 * sceneType is ignored and the existing scene is kept rather than rebuilt.
	 */
	public TARenderer(int sceneType)
	{
		if(glActivity.m_currentScene == null)
		{
            glActivity.m_currentScene = sceneType;
			m_buildScene = true;
		}
		else
		{
			m_buildScene = false;
		}
	}
	
	/**
	 * This runs on each new EGL context, so the program and shaders are created again here.
	 * Handles from an earlier context are not valid in the new one.
	 */
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config) 
	{
		// Set the background clear color to black.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        // Use culling to remove back faces.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        
	    // Cull back faces
	    GLES20.glCullFace(GLES20.GL_BACK);
	     
	    // Enable blending for text on 3d Object
	    GLES20.glEnable(GLES20.GL_BLEND );
	    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        
        // Enable depth testing
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        
        //Position the eye in front of the origin.
        final float eyeX = 0f;
        final float eyeY = 0f;
        // The eye sits at z = 25, the same point as m_modelLightPos, so the light stays at the
        // camera.
        final float eyeZ = 25f;

        // We are looking toward the distance
        final float lookX = 0f;
        final float lookY = 0f;
        final float lookZ = -5f;

        // Set our up vector. This is where our head would be pointing were we holding the camera.
        final float upX = 0f;
        final float upY = 1f;
        final float upZ = 0f;

        // Set the view matrix. This matrix can be said to represent the camera position.
        Matrix.setLookAtM(glDrawable.m_viewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);        
        Matrix.setIdentityM(glDrawable.m_modelMatrix, 0);

        DEFAULT_PROGRAM_SHADER = GLES20.glCreateProgram();
        DEFAULT_VERTEX_SHADER = glMesh.loadShader(GLES20.GL_VERTEX_SHADER, Utils.readRawTextFile(Common.m_context, R.raw.default_vertex_shader));
        DEFAULT_FRAGMENT_SHADER = glMesh.loadShader(GLES20.GL_FRAGMENT_SHADER, Utils.readRawTextFile(Common.m_context, R.raw.default_fragment_shader));

    	// Add the vertex and fragment shaders to program.
    	GLES20.glAttachShader(DEFAULT_PROGRAM_SHADER, DEFAULT_VERTEX_SHADER);
    	GLES20.glAttachShader(DEFAULT_PROGRAM_SHADER, DEFAULT_FRAGMENT_SHADER);

    	// Bind attributes
    	GLES20.glBindAttribLocation(DEFAULT_PROGRAM_SHADER, 0, "a_Position");
    	// Attribute locations 0 to 3 take effect only when the program is linked, so these calls
    	// must stay before glLinkProgram.
    	GLES20.glBindAttribLocation(DEFAULT_PROGRAM_SHADER, 1, "a_Color");
    	GLES20.glBindAttribLocation(DEFAULT_PROGRAM_SHADER, 2, "a_Normal");
    	GLES20.glBindAttribLocation(DEFAULT_PROGRAM_SHADER, 3, "a_TexCoordinate");

    	// Create OpenGL program executables.
    	GLES20.glLinkProgram(DEFAULT_PROGRAM_SHADER);
    	
    	// store used program
        glMesh.m_programShader = DEFAULT_PROGRAM_SHADER;
        
        // Set program handles.
    	GLES20.glUseProgram(DEFAULT_PROGRAM_SHADER);
	}

	public void onSurfaceChanged(GL10 glUnused, int width, int height) 
	{
		// Set the OpenGL viewport to the same size as the surface.
        GLES20.glViewport(0, 0, width, height);
        
        m_screenWidth = width;
		m_screenHeight = height;

		// m_currentScene must be a SCENE value from 0 to 6, or this lookup throws.
		Common.m_currentSceneProjection =  TACommon.PROJECTION[glActivity.m_currentScene];
        Utils.initializeScreen(width, height, Common.m_currentSceneProjection);
		
        // m_buildScene is never cleared, so while it is true every surface change, including a
        // rotation, builds a new scene.
        if( m_buildScene )
        {
    		createScene(glActivity.m_currentScene);
    		
            for(int i = 0; i < Common.m_scene.size(); i++)
            {
            	// The float cast avoids integer division. A 1080 x 1920 surface gives 0.5625
            	// instead of 0.
            	Common.m_scene.get(i).resize(Common.m_screenOrientation, ((float)m_screenWidth)/m_screenHeight);
            }
        }
		
        // This projection matrix is applied to object coordinates
        // in the onDrawFrame() method
        if(Common.m_currentSceneProjection == glScene.ORTHOGRAPHIC)
        {	    
	        // The near plane is the camera distance times the near factor, and the far plane is
	        // 300. The volume is centred on the origin.
	        Matrix.orthoM(glDrawable.m_projectionMatrix, 0, 
	        			-Common.m_screenWidthOrthographicUnits/2,
	        			Common.m_screenWidthOrthographicUnits/2,
	        			-Common.m_screenHeightOrthographicUnits/2,
	        			Common.m_screenHeightOrthographicUnits/2,
	        			Common.m_cameraDistance*Common.m_nearFocalFactor, 300.0f);
        }        
        else
        {	    
        	Matrix.frustumM(glDrawable.m_projectionMatrix, 0, 
        				-Common.m_frustumW/2, Common.m_frustumW/2, 
        				-Common.m_frustumH/2, Common.m_frustumH/2, 
        				Common.m_cameraDistance*Common.m_nearFocalFactor, 300.0f);
        }
        
        //Calculate position of the light in eye space
        Matrix.setIdentityM(mLightModelMatrix, 0);
        Matrix.translateM(mLightModelMatrix, 0, m_modelLightPos[0], m_modelLightPos[1], m_modelLightPos[2]);     
          
        // Translating the origin puts the light at (0, 0, 25, 1) in world space. The view matrix
        // from onSurfaceCreated then moves it to (0, 0, 0, 1) in eye space.
        Matrix.multiplyMV(mLightPosInWorldSpace, 0, mLightModelMatrix, 0, new float[] {0, 0, 0, 1}, 0);
        Matrix.multiplyMV(glDrawable.m_sceneEyeLightPos, 0, glDrawable.m_viewMatrix, 0, mLightPosInWorldSpace, 0);
	}
	
	@Override
	public void onDrawFrame(GL10 g) 
	{
		// This also covers a renderer that reused an existing scene without building it, so that
		// scene is fitted to this surface once.
		if(m_requestResizing)
		{
			// Resize the scene objects once on the first frame
	        for(int i = 0; i < Common.m_scene.size(); i++)
	        {
	        	Common.m_scene.get(i).resize(Common.m_screenOrientation, ((float)m_screenWidth)/m_screenHeight);
	        }
			
			m_requestResizing = false;
		}
		
        // Redraw background color
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		
        Common.m_scene.draw();
	}

	private void createScene(int scene)
	{
		// The scene being replaced stops updating; SPLASH keeps it.
		if(scene != TACommon.SCENE.SPLASH && Common.m_scene != null)
			Common.m_scene.pauseScene();
		
		//Build the scene
		switch(scene)
		{
			case TACommon.SCENE.SPLASH:
				// SPLASH builds nothing, so whatever Common.m_scene already holds is resumed
				// below.
				break;
			case TACommon.SCENE.HOME:
				Common.m_scene = new Home(Common.m_context);
				break;
			case TACommon.SCENE.WHACK_A_CLOCK:
				Common.m_scene = new WhackAClock(Common.m_context);
				break;
			case TACommon.SCENE.COW_HUNT:
				Common.m_scene = new CowHunt(Common.m_context);
				break;
			case TACommon.SCENE.MYSTERY_HUNT:
				Common.m_scene = new MysteryHunt(Common.m_context);
				break;
			case TACommon.SCENE.MATH:
				Common.m_scene = new MathGame(Common.m_context);
				break;
			case TACommon.SCENE.CLASSIC:
				Common.m_scene = new Classic(Common.m_context);
				break;
		}
		
		Common.m_topDisplayLayer = Common.m_scene;
		
		Common.m_scene.resumeScene();
	}
	
	public boolean isTouchable(float[] touchXY)
	{
		tLog.d("TARenderer::touchXY",  Float.toString(touchXY[0]) + " , " + Float.toString(touchXY[1]));
		
		if(Common.m_scene != null)
		{
			// On a miss, null overwrites any earlier hit. If there is no scene, m_touchedObject
			// keeps its previous value.
			m_touchedObject = (glMesh) Common.m_scene.isInRegion(touchXY, Common.m_cameraDistance);
			if(m_touchedObject != null)
			{
				return true;
			}
		}
	
		return false;
	}
}
