/*
 * Ties the Android activity lifecycle to the shared GL scene held in Common and to the static
 * TAView. Pausing pauses the scene and clears the focus flag. Resuming restarts the scene only
 * when Common.m_waitForUnlock is clear. Stopping destroys the scene and view, nulls the static
 * references and finishes the activity, so a stopped instance is never reused. Back presses go to
 * the top scene layer while any popup is showing, and quickViewRestart swaps in a fresh view for
 * m_currentScene without recreating the activity.
 */
package com.teldevex.glObjects;

import android.app.Activity;

import com.teldevex.touchAlarmLite.IntentReceiver;
import com.teldevex.touchAlarmLite.TAView;
import com.teldevex.utilities.Common;
import com.teldevex.utilities.tLog;

public class glActivity extends Activity {

    /**
     * Static, so every instance shares one view reference; onStop sets it to null.
     */
    public static TAView m_view = null;
    /**
     * Scene identifier handed to the TAView constructor in quickViewRestart; cleared in onStop.
     */
    public static Integer m_currentScene = null;
    protected IntentReceiver m_receiver = null;

	@Override
    public void onDestroy() {
		tLog.d("glActivity", "onDestroy");
        // Unregisters m_receiver, which this class itself never assigns.
        IntentReceiver.unregisterIntentReceiver(this, m_receiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		tLog.d("glActivity", "onPause");
        if (Common.m_scene != null) {
            tLog.d("glActivity", "Pause Scene");
    		Common.m_scene.pauseScene();
        }
		super.onPause();
		// The focus flag is cleared only after the superclass pause has run.
		Common.m_appFocused = false;
	}

	@Override
	protected void onResume() {
		tLog.d("glActivity", "onResume");
		
		// While Common.m_waitForUnlock is set, the scene stays paused, but the superclass onResume
		// still runs below.
		if (!Common.m_waitForUnlock && Common.m_scene != null)
			resume();
		
		super.onResume();
	}

	@Override
	protected void onRestart() {
		tLog.d("glActivity", "onRestart");
		
		// Routes a restart through the same pause and resume steps, so the scene is paused and
		// then resumed only when the unlock wait is clear.
		onPause();
		onResume();
	}

	@Override
	public void onStop () {
		tLog.d("glActivity", "onStop");

		// The view is paused before the scene is destroyed, and both are released before the
		// static references are nulled; m_view must be non-null on entry.
		m_view.onPause();
        if (Common.m_scene != null)
            Common.m_scene.destory();
		m_view.destroyDrawingCache();
		m_view.clearAnimation();
		super.onStop();
		
		m_currentScene = null;
		Common.m_scene = null;
		m_view = null;
        Common.m_appFocused = false;
        // Finishing here means a stopped activity is never returned to; a later launch must
        // rebuild the scene and view.
        finish();
	}

    @Override
    public void onBackPressed ()
    {
        tLog.d("glActivity", "onBackPressed");

        // Determine if a popup is showing; if so the back press goes to the top layer
        boolean popupShowing = false;

        // Stops at the first showing popup, since one is enough to redirect the back press.
        for (int i = 0; i < Common.m_scene.m_popupContainer.size(); i++) {
            glDrawable tmpMesh = Common.m_scene.m_popupContainer.get(i);
            if (tmpMesh.isObjectShowing()) {
                popupShowing = true;
                break;
            }
        }

        if (!popupShowing) {
            super.onBackPressed();
        }
        else {
            // The last layer in the scene's layer list is treated as the top one and receives the
            // back press.
            Common.m_scene.getLayers().lastElement().onBackPressed();
        }
    }
	
	public void resume() {
		tLog.d("glActivity", "resume activity");
		
		// Without both a view and a scene, nothing is resumed and the focus flag keeps its old
		// value.
		if (m_view != null && Common.m_scene != null) {
			super.onResume();
    		Common.m_scene.resumeScene();
            Common.m_appFocused = true;
		}
	}

    /**
     * Replaces the content view with a new view for the current scene
     * without restarting the activity
     */
    public void quickViewRestart() {
        tLog.d("glActivity", "quickViewRestart");
        // Pauses the scene and clears focus before the view is replaced.
        onPause();
        if (!Common.m_waitForUnlock) {
            tLog.d("glActivity", "resetting textures");
            if (Common.m_scene != null)
                Common.m_scene.resumeScene();
            Common.m_appFocused = true;
        }
        // The new view replaces the static reference and becomes the content view, built for
        // whatever scene m_currentScene names.
        m_view = new TAView(this, m_currentScene);
        setContentView(m_view);
        super.onResume();
    }
}
