/*
 * Groups drawables into three lists and fans drawing, touch tests, texture resets, updates and
 * teardown out to them. Regular children are drawn, hit-tested and updated. Custom drawables are
 * hit-tested, updated and reset here. Popups are drawn last and win every touch while any is
 * showing. showPopup pushes a layer onto Common.m_scene and hidePopup pops one, so each hide must
 * follow a show. draw and resetTexture hold m_semaphore while they walk the lists.
 */
package com.teldevex.glObjects;

import android.opengl.Matrix;

import com.teldevex.utilities.Common;
import com.teldevex.utilities.tLog;

import java.util.Vector;

public class glMeshContainer extends glDrawable {

    /**
     * Regular children, drawn in index order; get, remove, clear and size act only on this list.
     */
    protected Vector<glDrawable> m_container = new Vector<glDrawable>();
    protected Vector<glDrawable> m_customDrawable = new Vector<glDrawable>();
    protected Vector<glDrawable> m_popupContainer = new Vector<glDrawable>();
		
	public glMeshContainer() {
		super();
	}

    public void onBackPressed() {}

    /**
     * Vector.add with an index throws ArrayIndexOutOfBoundsException when location is below 0 or
     * above size(). A child with an action region sets this container's flag too, and remove and
     * clear leave that flag set.
     */
    public glDrawable add(int location, glDrawable object) {
        if (object.m_hasActionRegion) m_hasActionRegion = true;
        object.m_parentContainer = this;
        m_container.add(location, object);

        return object;
    }

    public glDrawable add(glDrawable object) {
        if (object.m_hasActionRegion) m_hasActionRegion = true;
        object.m_parentContainer = this;
        m_container.add(object);

        return object;
    }
    // This is a way to add a custom drawable - it is not drawn by the container's draw call
    public glDrawable addCustomDrawable(glDrawable object) {
        if (object.m_hasActionRegion) m_hasActionRegion = true;
        object.m_parentContainer = this;
        m_customDrawable.add(object);

        return object;
    }
	
	public glDrawable get(int location) {		
		return m_container.get(location); 
	}
	
	public void remove(int location) {
		m_container.remove(location); 
	}
	
	public boolean remove(glDrawable object) {
		return m_container.remove(object);
	}
	
	public void clear() {
		m_container.clear();
	}
	
	public int size() {
		return m_container.size();
	}
    // This is a way to add a popup window
    public glDrawable addPopup(glDrawable calleeObject) {
        return addPopup(calleeObject, this);
    }
    // This is a way to add a popup window
    public glDrawable addPopup(glDrawable calleeObject, glMeshContainer callerObject) {
        if (callerObject instanceof glMeshContainer) {
            if (calleeObject.m_hasActionRegion) m_hasActionRegion = true;
            calleeObject.m_parentContainer = callerObject;
            m_popupContainer.add(calleeObject);
        } else {
            tLog.e("glMeshContainer::addPopup", "glObject must be an instance of a mesh container in order to have pop-up.");
            calleeObject = null;
        }
        return calleeObject;
    }
    /**
     * Hands returnData to the callee's parent, then pops the top layer of Common.m_scene, whatever
     * it is, then hides the callee. With no layer pushed, Stack.pop throws EmptyStackException.
     */
    public void hidePopup(glDrawable calleeObject, Common.glObjectData returnData) {
        if (returnData != null) calleeObject.m_parentContainer.processData(returnData);
        Common.m_scene.popLayer();
        calleeObject.showObject(false);
    }
    /**
     * Same as above with this container as the popup; returnData goes to the m_parentContainer set
     * by add or addPopup.
     */
    public void hidePopup(Common.glObjectData returnData) {
        if (returnData != null) m_parentContainer.processData(returnData);
        Common.m_scene.popLayer();
        showObject(false);
    }
    // This is a way to show a popup window
    public void showPopup(glMeshContainer popupLayer) {
        Common.m_scene.pushLayer(popupLayer);
        popupLayer.showObject(true);
    }
    public void showPopup() {
        Common.m_scene.pushLayer(this);
        showObject(true);
    }
    // This is a way to remove a popup object from the parent object
    public boolean removePopup(glDrawable calleeObject, Common.glObjectData returnData) {
        if (returnData != null) processData(returnData);
        return m_popupContainer.remove(calleeObject);
    }

    public void processData(Common.glObjectData returnData) {
        // To be overridden by the child class
    }

    public void draw() {
        glDrawable tmpMesh;

	    try {
	        m_semaphore.acquire();
	
		    // The outer push and pop keep this container's transform from reaching its siblings.
		    // Each android.opengl.Matrix call post-multiplies, so vertices are scaled first, then
		    // rotated about z, y and x, and then translated.
		    pushMatrix();

                // Set the model matrix of the scene
                Matrix.translateM(m_modelMatrix, 0, m_xp, m_yp, m_zp);
                Matrix.rotateM(m_modelMatrix, 0, m_xr, 1.0f, 0.0f, 0.0f);
                Matrix.rotateM(m_modelMatrix, 0, m_yr, 0.0f, 1.0f, 0.0f);
                Matrix.rotateM(m_modelMatrix, 0, m_zr, 0.0f, 0.0f, 1.0f);
                // For example, m_xs 2 with m_globalScale 0.5 gives an x factor of 1.
                Matrix.scaleM(m_modelMatrix, 0, m_xs * m_globalScale, m_ys * m_globalScale, m_zs * m_globalScale);

                for (int i = 0; i < m_container.size(); i++) {

                    tmpMesh = m_container.get(i);

                    if (tmpMesh.isObjectShowing()) {

                        pushMatrix();
                        // Alpha multiplies down the tree: m_alpha 0.5 and m_globalAlpha 0.8 give
                        // the child 0.4.
                        tmpMesh.m_globalAlpha = m_alpha * m_globalAlpha;
                        tmpMesh.draw();
                        popMatrix();
                    }
                }

                for (int i = 0; i < m_popupContainer.size(); i++) {
                    tmpMesh = m_popupContainer.get(i);

                    if (tmpMesh.isObjectShowing()) {
                        // Each popup gets its own push/pop, as the children above do.
                        pushMatrix();
                        tmpMesh.m_globalAlpha = m_alpha * m_globalAlpha;
                        tmpMesh.draw();
                        popMatrix();
                    }
                }

		    popMatrix();
		
	    	m_semaphore.release();
	    }
	    catch(InterruptedException e) {
		    System.out.println(e);
	    }
		
	}

	/**
	 * Returns the visible hit with the largest zProjection, or null. A hidden container tests
	 * nothing.
	 */
	public glDrawable isInRegion(float[] touchPoint, int projectionType, float cameraDistance){
        glDrawable tmpObject = null;
        glDrawable topObject = null;
        boolean popupIsShowing = false;

        if (isObjectShowing()) {

            for (int i = 0; i < m_popupContainer.size(); i++) {
                if (m_popupContainer.get(i).isObjectShowing()) {

                    // This is set even when the popup misses, so a showing popup that misses makes
                    // the whole call return null.
                    popupIsShowing = true;

                    tmpObject = m_popupContainer.get(i).isInRegion(touchPoint, projectionType, cameraDistance);

                    if (tmpObject != null) {
                        // Only a strictly larger zProjection replaces the current best, so ties
                        // keep the earlier hit.
                        if (topObject == null) {
                            topObject = tmpObject;
                        }
                        else if (tmpObject.zProjection() > topObject.zProjection()) {
                            topObject = tmpObject;
                        }
                    }
                }
            }

            // If the pop up is showing then the only possible choice is one in its container.
            if (popupIsShowing) return topObject;


		    // Regular children and custom drawables compete in one ranking: a child at z 0.2 loses
		    // to a custom drawable at z 0.5.
		    for (int i = 0; i < m_container.size(); i++) {

                if (m_container.get(i).isObjectShowing()) {

                    tmpObject = m_container.get(i).isInRegion(touchPoint, projectionType, cameraDistance);

                    if (tmpObject != null) {

                        if (topObject == null) {
                            topObject = tmpObject;
                        }
                        else if (tmpObject.zProjection() > topObject.zProjection()) {
                            topObject = tmpObject;
                        }
                    }
                }
		    }
		    for (int i = 0; i < m_customDrawable.size(); i++) {

                if (m_customDrawable.get(i).isObjectShowing()) {

                    tmpObject = m_customDrawable.get(i).isInRegion(touchPoint, projectionType, cameraDistance);

                    if (tmpObject != null) {

                        if (topObject == null) {
                            topObject = tmpObject;
                        }
                        else if (tmpObject.zProjection() > topObject.zProjection()) {
                            topObject = tmpObject;
                        }
                    }
                }
		    }
            return topObject;
        }
        else
		    return topObject;		
	}

    /**
     * Destroys every member of all three lists before clearing them, then empties the matrix stack
     * and sets both stack levels to -1.
     */
    public void destory() {

        for (int i = 0; i < m_container.size(); i++) {
            m_container.get(i).destory();
        }
        m_container.clear();
        for (int i = 0; i < m_customDrawable.size(); i++) {
            m_customDrawable.get(i).destory();
        }
        m_customDrawable.clear();

        for (int i = 0; i < m_popupContainer.size(); i++) {
            m_popupContainer.get(i).destory();
        }
        m_popupContainer.clear();
        m_matrixStack.clear();
        m_stackAllocatedLevel = -1;
        m_stackLevel = -1;

    }

    /**
     * Includes hidden popups, unlike updateMesh.
     */
    public void resetTexture() {

        try {

            m_semaphore.acquire();

            for (int i = 0; i < m_container.size(); i++) {
                m_container.get(i).resetTexture();
            }
            for (int i = 0; i < m_customDrawable.size(); i++) {
                m_customDrawable.get(i).resetTexture();
            }
            for (int i = 0; i < m_popupContainer.size(); i++) {
                m_popupContainer.get(i).resetTexture();
            }

            m_semaphore.release();
        }
        catch(InterruptedException e) {
            System.out.println(e);
        }

    }
	
	/**
	 * Returns the smallest non-null delay from super and the members, or null if none reports one.
	 * For example, super null, children 40 and 16, and a showing popup 25 give 16. Regular and
	 * custom members are updated even when hidden.
	 */
	public Integer updateMesh(Long currentTime) {

		Integer retTime = super.updateMesh(currentTime);
		Integer updateTime = null;

		for (int i = 0; i < m_container.size(); i++) {
			updateTime = m_container.get(i).updateMesh(currentTime);
            if (updateTime != null) {
                if (retTime == null) {
                    retTime = updateTime;
                }
                else {
                    retTime = Math.min(retTime, updateTime);
                }
            }
		}

        for (int i = 0; i < m_customDrawable.size(); i++) {
            updateTime = m_customDrawable.get(i).updateMesh(currentTime);
            if (updateTime != null) {
                if (retTime == null) {
                    retTime = updateTime;
                }
                else {
                    retTime = Math.min(retTime, updateTime);
                }
            }
        }

        for (int i = 0; i < m_popupContainer.size(); i++) {

            if (m_popupContainer.get(i).isObjectShowing()) {
                updateTime = m_popupContainer.get(i).updateMesh(currentTime);
                if (updateTime != null) {
                    if (retTime == null) {
                        retTime = updateTime;
                    }
                    else {
                        retTime = Math.min(retTime, updateTime);
                    }
                }
            }
        }

		return retTime;			
		
	}
}
