/*
 * Starts the app's main OpenGL screen. It publishes itself as the shared context, registers the
 * screen and configuration receiver, stops the alarm service, locks to portrait and records the
 * natural rotation. If the device supports OpenGL ES 2.0, it then lays out an ad bar at the bottom
 * with the home scene view above it. onStop tears down the ads and starts the alarm service again,
 * pairing with the stop in onCreate.
 */
package com.teldevex.touchAlarmLite;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.teldevex.glObjects.glActivity;
import com.teldevex.touchAlarmLite.Notifiers.UpgradeToFullNotifier;
import com.teldevex.touchAlarmLite.Services.AlarmService;
import com.teldevex.utilities.AdMobManager;
import com.teldevex.utilities.AppRater;
import com.teldevex.utilities.Common;
import com.teldevex.utilities.tLog;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

public class TAActivity extends glActivity
{
    private AdMobManager m_adManager = null;

    //------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle i_savedInstanceState)
    {
        tLog.d("TA Activity", "onCreate");

        super.onCreate(i_savedInstanceState);

        // AlarmDBManager and IntentReceiver cast Common.m_context to Activity and glActivity, so
        // it is set before the receiver can deliver anything.
        Common.m_context = this;
        TACommon.m_isSnooze = false;

        Common.m_appFocused = true;

        //register the intent receiver for screen and configuration events
        m_receiver = IntentReceiver.registerIntentReceiver(this);

        AlarmService.stopAlarmService(this);

        //lock to portrait
        Common.m_orientationSet = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        // The rotation read while locked to portrait becomes m_naturalSet, the value
        // IntentReceiver compares against on unlock to decide whether to force a restart.
        Common.m_naturalPortrait = display.getRotation();

        Common.m_naturalSet = Common.m_naturalPortrait;

        // requestWindowFeature only takes effect before content is added, which happens later in
        // this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager. LayoutParams.FLAG_FULLSCREEN);

        AppRater.onAppLaunched(this);
        UpgradeToFullNotifier.onAppLaunched(this);

        // Check if the system supports OpenGL ES 2.0.
        final ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits, so 0x20000 is 2.0 and, for
        // example, 0x30000 also passes.
        final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

        // Without ES 2.0 no content or ad manager is created, and m_adManager stays null for
        // onStop.
        if (supportsEs2)
        {

            setContentView(R.layout.main);

            RelativeLayout mainLayout = new RelativeLayout(this);

            m_adManager = new AdMobManager(this);
            FrameLayout adLayout = m_adManager.initialize();
            // The ad bar needs an id so the scene view's ABOVE rule can refer to it; the id is the
            // absolute value of the layout's hash code.
            int id = Math.abs(adLayout.hashCode());
            adLayout.setId(id);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mainLayout.addView(adLayout, adParams);


            // ...add TAView to mainLayout...
            m_view = new TAView(this, TACommon.SCENE.HOME);
            RelativeLayout.LayoutParams taParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Keeps the scene view above the ad bar, which is pinned to the bottom of mainLayout.
            taParams.addRule(RelativeLayout.ABOVE, id);
            mainLayout.addView(m_view, taParams);


            // ...add the mainLayout to the top-level content view
            RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // addContentView adds mainLayout on top of the main layout set above instead of
            // replacing it.
            addContentView(mainLayout, mainParams);
        }
    }

    //------------------------------------------------------------------------------
    @Override
    public void onStop()
    {
        // Null when onCreate skipped the ES 2.0 branch.
        if (m_adManager != null)
        {
            m_adManager.destroy();
        }

        // Restarts the alarm service that onCreate stopped, before the superclass handles the
        // stop.
        AlarmService.startAlarmService(this);

        super.onStop();
    }
}
