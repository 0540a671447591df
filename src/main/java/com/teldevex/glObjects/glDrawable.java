/*
 * Abstract base of every scene object. It keeps per-object position, rotation, scale, alpha and
 * visibility, and static matrices and a matrix stack shared by all drawables. Draw code uses
 * pushMatrix and popMatrix to save and restore the one shared model matrix around nested
 * transforms. Transform setters lock a per-object semaphore and return this, or null if
 * interrupted while waiting. getCenterInfo and zProjection compose positions up the
 * parent-container chain. updateMesh throttles an optional per-object update callback against a
 * next-due timestamp.
 */
package com.teldevex.glObjects;

import com.teldevex.utilities.Callback;
import com.teldevex.utilities.Common;
import com.teldevex.widgets.ActionRegion;

import java.util.Vector;
import java.util.concurrent.Semaphore;

/******************************************************************************
 * The glDrawable class is the abstract base of all drawable glObjects.
 * 	It carries most of the functionality used to manipulate glObjects
 * 	It also defines the object as a 3D drawable
 *	It also contains the getCenterInfo() function that returns the actual
 *		position of the drawn object relative to the draw space
 ******************************************************************************/

public abstract class glDrawable {

	// These matrices are used repeatedly and so they are all held in this object
	// Our 3D transforms
	
	public static float[] m_projectionMatrix = new float[16];
	/**
	 * Static like the other matrices here, so every drawable reads and writes the same arrays.
	 */
	public static float[] m_viewMatrix = new float[16];
	
	// The light position in eye space
	public static float[] m_sceneEyeLightPos = new float[4];

	// This matrix will be used to contain the current model matrix
	public static float[] m_modelMatrix = new float[16];

	// Used for this is the stack of matrices that will be used for transforming
	protected static Vector<float[]> m_matrixStack = new Vector<float[]>();

	// As we create matrices we need to keep track of what level of the stack we are on
	protected static int m_stackLevel = -1;

	// This is the number of stack levels we actually have for the stack of matrices
	protected static int m_stackAllocatedLevel = -1;
	
	
	public String m_name = null;
	/**
	 * Binary semaphore guarding the transform fields; glLine.draw holds it while applying the
	 * transform and drawing.
	 */
	protected Semaphore m_semaphore = new Semaphore(1);
    public glMeshContainer m_parentContainer = null;
    
    public ActionRegion m_attachedActionRegion = null;
    public boolean m_hasActionRegion = false;
	

    protected float m_xp = 0;
    protected float m_yp = 0;
    protected float m_zp = 0;
    protected float m_xr = 0;
    protected float m_yr = 0;
    protected float m_zr = 0;
    protected float m_globalAlpha = 1;
    protected float m_alpha = 1;
    protected float m_globalScale = 1;
    protected float m_xs = 1;
    protected float m_ys = 1;
    protected float m_zs = 1;
    protected boolean m_showObject = true;

    protected boolean m_resizable = false;
    protected Callback m_callback = null;
    protected Callback m_sceneUpdater = null;
    /**
     * Starts at construction time, so the first updateMesh call at or after that moment runs the
     * update callback.
     */
    protected Long m_nextUpdateTime = System.currentTimeMillis();

    public void resize(int orientation, float ratio) {
        // When the object is not resizable, resize is a no-op.
        if (m_resizable) {
            m_callback.call(orientation, ratio);
        }
    }

    public void setResizeHandler(Callback cb) {
        // Installing a handler also enables resizing; setResizable can switch it off later without
        // dropping the handler.
        m_resizable = true;
        m_callback = cb;
    }

    public void setResizable(boolean state) {
        m_resizable = state;
    }

    public void setUpdateHandler(Callback cb) {
        m_sceneUpdater = cb;
    }

    /**
     * Returns milliseconds until this object next wants an update, or null when there is no
     * updater. Example: due at 1000 and called at 900, it returns 100 without calling back; at
     * 1000 or later it runs the callback, and a return of 50 sets the next due time to the call
     * time plus 50. A null return leaves the due time unchanged, so the callback runs again on the
     * next call.
     */
    public Integer updateMesh(Long hookedTime) {
        Integer nextTimeTrigger = null;

        if (m_sceneUpdater != null) {
            if (hookedTime < m_nextUpdateTime) {
                nextTimeTrigger = (int)(m_nextUpdateTime - hookedTime);
            }
            else {
                nextTimeTrigger = (Integer)m_sceneUpdater.call();

                if (nextTimeTrigger != null) {
                    m_nextUpdateTime = hookedTime + nextTimeTrigger.intValue();
                }
            }

        }

        return nextTimeTrigger;
    }

    /**
     * Saves a copy of the shared model matrix, not a reference, because m_modelMatrix is modified
     * in place between push and pop.
     */
    public void pushMatrix() {
		m_stackLevel++;

		// If we've never used matrix before we have to allocate its memory (only at init)
		// If not then we can just copy the values
		float[] tmp;

		// Arrays are allocated only the first time a depth is reached: the first push moves the
		// level from -1 to 0 and the allocated count from -1 to 0. Later pushes to the same depth
		// reuse that array.
		if (m_stackAllocatedLevel < m_stackLevel) {
			tmp = new float[16];
			m_matrixStack.add(tmp);
			m_stackAllocatedLevel++;
		}
		else {
			tmp = m_matrixStack.get(m_stackLevel);
		}

		tmp[0] = m_modelMatrix[0];
		tmp[1] = m_modelMatrix[1];
		tmp[2] = m_modelMatrix[2];
		tmp[3] = m_modelMatrix[3];
		tmp[4] = m_modelMatrix[4];
		tmp[5] = m_modelMatrix[5];
		tmp[6] = m_modelMatrix[6];
		tmp[7] = m_modelMatrix[7];
		tmp[8] = m_modelMatrix[8];
		tmp[9] = m_modelMatrix[9];
		tmp[10] = m_modelMatrix[10];
		tmp[11] = m_modelMatrix[11];
		tmp[12] = m_modelMatrix[12];
		tmp[13] = m_modelMatrix[13];
		tmp[14] = m_modelMatrix[14];
		tmp[15] = m_modelMatrix[15];
	}

	public void popMatrix() {
		// Make sure we have a valid matrix to pop
		if( m_stackLevel > -1 ) {
			float[] tmp = m_matrixStack.get(m_stackLevel);

			// Copy the saved matrix back into the model matrix
			m_modelMatrix[0] = tmp[0];
			m_modelMatrix[1] = tmp[1];
			m_modelMatrix[2] = tmp[2];
			m_modelMatrix[3] = tmp[3];
			m_modelMatrix[4] = tmp[4];
			m_modelMatrix[5] = tmp[5];
			m_modelMatrix[6] = tmp[6];
			m_modelMatrix[7] = tmp[7];
			m_modelMatrix[8] = tmp[8];
			m_modelMatrix[9] = tmp[9];
			m_modelMatrix[10] = tmp[10];
			m_modelMatrix[11] = tmp[11];
			m_modelMatrix[12] = tmp[12];
			m_modelMatrix[13] = tmp[13];
			m_modelMatrix[14] = tmp[14];
			m_modelMatrix[15] = tmp[15];
			
			m_stackLevel--;
		}
	}


    public float[] getRotation() {
        float[] rotations = new float[3];
        rotations[0] = m_xr;
        rotations[1] = m_yr;
        rotations[2] = m_zr;
        return rotations;
    }

    /**
     * Index 0, 1 and 2 select x, y and z; any other index returns 0.
     */
    public float getRotationCoordinate(int XYZ) {
        if (XYZ == 0)
            return m_xr;
        else if (XYZ == 1)
            return m_yr;
        else if (XYZ == 2)
            return m_zr;
        else
            return 0f;
    }

    /**
     * Returns this, or null if interrupted while waiting for the semaphore, in which case no field
     * is changed; the same pattern holds for every setter below.
     */
    public glDrawable setRotation(float xRotation, float yRotation, float zRotation) {
        glDrawable retMesh = this;

        try {
            m_semaphore.acquire();
            m_xr = xRotation;
            m_yr = yRotation;
            m_zr = zRotation;
            m_semaphore.release();
        }
        catch (InterruptedException e) {
            System.out.println(e);
            retMesh = null;
        }

        return retMesh;
    }

    public glDrawable addToRotation(float xr, float yr, float zr) {
        glDrawable retMesh = this;

        try {
            m_semaphore.acquire();
            m_xr += xr;
            m_yr += yr;
            m_zr += zr;
            m_semaphore.release();
        }
        catch (InterruptedException e) {
            System.out.println(e);
            retMesh = null;
        }

        return retMesh;
    }

    public glDrawable setGlobalScale(float scale) {
        glDrawable retMesh = this;

        try {
            m_semaphore.acquire();
            m_globalScale = scale;
            m_semaphore.release();
        }
        catch (InterruptedException e) {
            System.out.println(e);
            retMesh = null;
        }

        return retMesh;
    }

    /**
     * Adds to the current global scale instead of replacing it: 1 plus 0.25 gives 1.25.
     */
    public glDrawable addToGlobalScale(float scale) {
        glDrawable retMesh = this;

        try {
            m_semaphore.acquire();
            m_globalScale += scale;
            m_semaphore.release();
        }
        catch (InterruptedException e) {
            System.out.println(e);
            retMesh = null;
        }

        return retMesh;
    }

    public float getGlobalScale() {
        return m_globalScale;
    }

    public glDrawable setScale(float xScale, float yScale, float zScale) {
        glDrawable retMesh = this;

        try {
            m_semaphore.acquire();
            m_xs = xScale;
            m_ys = yScale;
            m_zs = zScale;
            m_semaphore.release();
        }
        catch (InterruptedException e) {
            System.out.println(e);
            retMesh = null;
        }

        return retMesh;
    }

    public glDrawable addScale(float xs, float ys, float zs) {
        glDrawable retMesh = this;

        try {
            m_semaphore.acquire();
            m_xs += xs;
            m_ys += ys;
            m_zs += zs;
            m_semaphore.release();
        }
        catch (InterruptedException e) {
            System.out.println(e);
            retMesh = null;
        }

        return retMesh;
    }

    public float getAlpha() {
        return m_alpha;
    }

    /**
     * glLine.draw multiplies this value with m_globalAlpha and the color's own alpha.
     */
    public glDrawable setAlpha(float alpha) {
        glDrawable retMesh = this;

        try {
            m_semaphore.acquire();
            m_alpha = alpha;
            m_semaphore.release();
        }
        catch (InterruptedException e) {
            System.out.println(e);
            retMesh = null;
        }

        return retMesh;
    }

    public float[] getCenter() {
        float[] coords = new float[3];
        coords[0] = m_xp;
        coords[1] = m_yp;
        coords[2] = m_zp;
        return coords;
    }

    public float getCenterCoordinate(int XYZ) {
        if (XYZ == 0)
            return m_xp;
        else if (XYZ == 1)
            return m_yp;
        else if (XYZ == 2)
            return m_zp;
        else
            return 0f;
    }

    public glDrawable setCenter(float xpos, float ypos, float zpos) {
        glDrawable retMesh = this;

        try {
            m_semaphore.acquire();
            m_xp = xpos;
            m_yp = ypos;
            m_zp = zpos;
            m_semaphore.release();
        }
        catch (InterruptedException e) {
            System.out.println(e);
            retMesh = null;
        }

        return retMesh;
    }

    public glDrawable addToCenter(float x, float y, float z) {
        glDrawable retMesh = this;

        try {
            m_semaphore.acquire();
            m_xp += x;
            m_yp += y;
            m_zp += z;
            m_semaphore.release();
        }
        catch (InterruptedException e) {
            System.out.println(e);
            retMesh = null;
        }

        return retMesh;
    }
	
	public glDrawable attachMeshName(String optionName) {
		m_name = optionName;
		
		return this;
	}
	
	public String getMeshName() {
		return m_name;
	}

    /**
     * Sums z offsets up the parent chain: an object at z 1 inside a root container at z 2 projects
     * to 3.
     */
    public float zProjection() {
        if (m_parentContainer != null) {
            return (m_zp + m_parentContainer.zProjection());
        }
        else {
            return m_zp;
        }
    }
	
	/**
	 * Returns x, y, z and z rotation in root space. The object's x and y are rotated by the
	 * parent's accumulated z rotation and then offset by the parent's position. Example: a parent
	 * at (10, 0, 0) rotated 90 degrees and a child at (1, 0, 0) give (10, 1, 0, 90). Only z
	 * rotation is composed; x and y rotation and scale do not affect the result.
	 */
	public float[] getCenterInfo() {	
		if(m_parentContainer == null) {
			return new float[] {m_xp, m_yp, m_zp, m_zr};
		}
		else {
			float[] parentCI = m_parentContainer.getCenterInfo();
			return new float[] {
				(float)(m_xp * Math.cos(Math.toRadians(parentCI[3])) + parentCI[0]) - (float)(m_yp * Math.sin(Math.toRadians(parentCI[3]))),
				(float)(m_yp * Math.cos(Math.toRadians(parentCI[3])) + parentCI[1]) + (float)(m_xp * Math.sin(Math.toRadians(parentCI[3]))),
				(m_zp + parentCI[2]),
				(m_zr + parentCI[3])
			};
		}
	}

    /* This method prevents the glObject from being drawn onscreen*/
    public glDrawable showObject(boolean show) {
        // Only stores the flag; whether drawing is skipped depends on the code that reads
        // isObjectShowing.
        m_showObject = show;
        return this;
    }

    /* This method returns the current state of showObject*/
    public boolean isObjectShowing() {
        return m_showObject;
    }
	
	public glDrawable addScenePopup(glDrawable calleeObject) {
		// With no scene, null is returned and nothing is added.
		if (Common.m_scene == null)
			calleeObject = null;
		else
			Common.m_scene.addPopup( calleeObject );

		return calleeObject;
	}
	
	public void hideScenePopup(glDrawable calleePopup, Common.glObjectData data) {			
		if (Common.m_scene != null)
			Common.m_scene.hidePopup( calleePopup, data );
	}
	
	public boolean removeScenePopup(glDrawable calleePopup, Common.glObjectData data) {
		// Reports false when there is no scene to remove from.
		if (Common.m_scene == null)
			return false;

		return Common.m_scene.removePopup(calleePopup, data);
	}
	
	public void destory() {
		// Only drops the parent link.
		m_parentContainer = null;
	}
	
	/***********************************************************************
	 * PURE VIRTUAL FUNCTIONS
	 ***********************************************************************/
	abstract public void 		draw();
	abstract public glDrawable	isInRegion(float[] point, int action, float positionOffset);
	abstract public void 		resetTexture();
}
