/*
 * Runs a scene as a root container that builds its content, then runs a second build step shortly
 * afterwards. A background thread updates popups, custom drawables and children in repeated
 * passes. Between passes it sleeps for the shortest delay any member reports, capped by
 * m_updateInterval, and forceUpdate can wake it early. pauseScene and resumeScene stop and restart
 * that thread. A layer stack records the containers shown as popups.
 */
package com.teldevex.glObjects;

import android.content.Context;

import com.teldevex.utilities.Callback;
import com.teldevex.utilities.Common;
import com.teldevex.utilities.tLog;

import java.util.Stack;

public abstract class glScene extends glMeshContainer {

    public static final int ORTHOGRAPHIC = 0;
    public static final int PERSPECTIVE = 1;

    protected Object m_delayWaiter = new Object();
    private Object m_mutexObject = new Object();
    protected SceneThread m_sceneThread = null;

    private Callback m_sceneChanger = null;
    private Stack<glMeshContainer> m_layers = new Stack<glMeshContainer>();

    /**
     * buildScene runs inside this constructor, before a subclass's own field initializers. The
     * SceneThread is created here, but only resumeScene starts it.
     */
    public glScene(Context context) {

        // Build the scene
        buildScene();

        // Create the scene level updater
        m_sceneThread = new SceneThread();

        // After 75 ms this helper passes delayedBuilder to glActivity.m_view.queueEvent. It runs
        // while holding m_delayWaiter, so other code that synchronizes on that object waits until
        // it finishes. An interrupt during the sleep skips it.
        Thread delayedBuilder = new Thread() {

            @Override
            public void run() {
                try {
                    sleep(75);
                }
                catch (InterruptedException e) {
                    return;
                }
                glActivity.m_view.queueEvent(new Runnable() {
                    public void run() {

                        synchronized(m_delayWaiter) {

                            // Build the delayed scene elements
                            delayedBuilder();
                        }
                    }
                });
            }
        };

        delayedBuilder.start();

    }

    // This is a method that can be used to build items that take some time to load
    // after the default buildScene operation.
    protected void delayedBuilder() {



    }

    /**
     * The thread sees the cleared m_run only at its next loop check. That can be a whole wait away
     * unless forceUpdate wakes it.
     */
    public void pauseScene(){
        try {
            m_semaphore.acquire();
            // Stop the scene level updates
            if (m_sceneThread != null) {
                m_sceneThread.m_run = false;
                m_sceneThread = null;
            }
            m_semaphore.release();
        }
        catch(InterruptedException e) {
            System.out.println(e);
        }
    }

    /**
     * A Thread can be started only once, so a new SceneThread is made after pauseScene. The m_run
     * check keeps a second resume from calling start again.
     */
    public void resumeScene(){

        try {
            m_semaphore.acquire();

            if (m_sceneThread == null) {
                tLog.d("glScene", "Creating New Scene Thread");
                m_sceneThread = new SceneThread();
            }
            if (!m_sceneThread.m_run) {
                tLog.d("glScene", "Running Scene Thread");
                m_sceneThread.m_run = true;
                m_sceneThread.start();
            }

            m_semaphore.release();
        }
        catch(InterruptedException e) {
            System.out.println(e);
        }
    }

    /**
     * Blocks while an update pass holds m_mutexObject, then wakes the waiting thread so the next
     * pass starts at once.
     */
    public void forceUpdate() {
        synchronized (m_mutexObject) {
            m_mutexObject.notify();
        }
    }

    public void setSceneChangeHandler(Callback cb) {
        m_sceneChanger = cb;
    }

    public void changeScene(int newScene) {
        if (m_sceneChanger != null) m_sceneChanger.call(newScene);
    }

    public glDrawable isInRegion(float[] touchPoint, float cameraDistance){
        return isInRegion(touchPoint, Common.m_currentSceneProjection, cameraDistance);
    }

    public Stack<glMeshContainer> getLayers() {
        return m_layers;
    }
    public void pushLayer(glMeshContainer layer) {
        m_layers.push(layer);
    }
    /**
     * Throws EmptyStackException when no layer has been pushed.
     */
    public glMeshContainer popLayer() {
        return m_layers.pop();
    }

    public abstract void buildScene();

    class SceneThread extends Thread {

        private boolean m_run = false;
        /**
         * Upper bound in milliseconds on the wait between passes; members can only shorten it.
         */
        private int m_updateInterval = 30000;

        public SceneThread() { setName("SceneThread"); }

        public void run() {

            try {
                sleep(325);
            }
            catch (InterruptedException e) {
                return;
            }

            // Each pass updates showing popups, showing custom drawables and every child. It keeps
            // the smallest delay reported, so results of null, 40 and 16 give a 16 ms wait.
            while (m_run) {

                synchronized (m_mutexObject) {

                    try {

                        m_semaphore.acquire();

                        long currentTime;
                        Integer result;
                        // A member that returns 0 makes wait(0) block until forceUpdate notifies.
                        Integer newUpdateTime = m_updateInterval;

                        for (int i = 0; i < m_popupContainer.size(); i++) {
                            if (m_popupContainer.get(i).isObjectShowing()) {
                                currentTime = System.currentTimeMillis();
                                result = m_popupContainer.get(i).updateMesh(currentTime);
                                if (result != null)
                                    if (result < newUpdateTime) newUpdateTime = result;
                            }
                        }

                        for (int i = 0; i < m_customDrawable.size(); i++) {
                            if (m_customDrawable.get(i).isObjectShowing()) {
                                currentTime = System.currentTimeMillis();
                                result = m_customDrawable.get(i).updateMesh(currentTime);
                                if (result != null)
                                    if (result < newUpdateTime) newUpdateTime = result;
                            }
                        }

                        for (int i = 0; i < m_container.size(); i++) {
                            currentTime = System.currentTimeMillis();
                            result = m_container.get(i).updateMesh(currentTime);
                            if (result != null)
                                if (result < newUpdateTime) newUpdateTime = result;
                        }

                        // The semaphore is released
                        m_semaphore.release();

                        // The thread waits for the update time or until forceUpdate is called
                        m_mutexObject.wait(newUpdateTime);

                    } catch (InterruptedException e) {
                        tLog.e("glScene", "Scene Thread Run Exception Thrown");
                        System.out.println(e);
                        break;
                    }
                }
            }
        }

        /**
         * Takes effect on the next pass, because each pass seeds newUpdateTime from it.
         */
        public void setInterval(int interval) {
            m_updateInterval = interval;
        }
    }

    public void destory() {

        // The update thread ends at its next loop check, as in pauseScene.
        if (m_sceneThread != null) m_sceneThread.m_run = false;
        m_sceneThread = null;

        super.destory();
    }
}
