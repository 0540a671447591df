/*
 * Full-screen activity shown for an alarm: it copies the alarm's settings from the launching
 * intent into TACommon. If a game type was passed and the stored expiration time has been reached,
 * it wakes the screen and starts vibration and looping audio at the alarm's volume. It then lays
 * out a banner ad along the bottom with a GL view above it, running the scene chosen for that
 * alarm type. onStop undoes what onCreate started: it restores the volume, stops sound and
 * vibration, releases the wake lock and restarts the alarm service that onCreate stopped.
 */
package com.teldevex.touchAlarmLite;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.teldevex.glObjects.glActivity;
import com.teldevex.touchAlarmLite.Services.AlarmService;
import com.teldevex.utilities.AdMobManager;
import com.teldevex.utilities.Common;
import com.teldevex.utilities.Utils;
import com.teldevex.utilities.VibratorManager;
import com.teldevex.utilities.WakeLocker;
import com.teldevex.utilities.tLog;

import java.util.Calendar;

public class AlarmAlert extends glActivity	{
	
	private MediaPlayer m_alarmPlayer 	= null;
	/**
	 * Holds the volume from before the alarm raised it; it stays -1 unless the ringing branch in
	 * onCreate ran, and onStop passes it to setVolume either way.
	 */
	private int					m_originalVol 	= -1;
	private Vibrator			m_vibrator		= null;
	private AdMobManager m_adManager = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	tLog.d("Alarm Alert","onCreate");
    	
        super.onCreate(savedInstanceState);
        
        Common.m_context		= this;
        TACommon.m_isSnooze		= true;
        Common.m_appFocused		= true;
        m_receiver				= IntentReceiver.registerIntentReceiver(this);
        // The service stays stopped while this screen is up and is started again in onStop.
        AlarmService.stopAlarmService(this);
        Common.m_orientationSet	= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        setRequestedOrientation(Common.m_orientationSet);
        
        // Get all extra data from intent object
        TACommon.m_dismissCount		= getIntent().getIntExtra("dCount", 2);
        // Missing extras fall back to two dismisses, one snooze, a snooze duration of 300, volume
        // 8 and vibrate flag 1, while a missing game falls back to -1, meaning no alarm type.
        TACommon.m_snoozeCount		= getIntent().getIntExtra("sCount", 1);
        TACommon.m_snoozeDuration	= getIntent().getIntExtra("sDuration", 300);
        TACommon.m_volume			= getIntent().getIntExtra("volume", 8);
        TACommon.m_vibrate			= getIntent().getIntExtra("vibrate", 1);
      	TACommon.m_audioPath		= getIntent().getStringExtra("audio");
      	TACommon.m_snoozingAlarmType = getIntent().getIntExtra("game", -1);
      	
      	
      	// currTime is in milliseconds since the epoch, and the alarm counts as due when alarmTime
      	// is at most 15 past it, so a launch before the alarm time skips the ringing.
      	long alarmTime		= TACommon.m_sysExpirationTime;
      	long currTime		= Calendar.getInstance().getTimeInMillis();
      	
      	// This activity has been run because alarm has occurred. However, the alarm activity can be run from background.
      	if(TACommon.m_snoozingAlarmType != -1 && (alarmTime <= currTime + 15 )  )
      	{
      		// Turn on the screen                      
      		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            // Together these flags show the window over the lock screen, wake the display and keep
            // it on while the alarm rings.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            
            m_originalVol = Utils.getCurrVolume();
            Utils.setVolume(TACommon.m_volume);
        	// Vibration starts only when the stored flag equals VIBRATE_ON, otherwise m_vibrator
        	// stays null; the player then loops the chosen file, or the bundled default sound when
        	// the path contains ".default".
        	if(TACommon.m_vibrate == AlarmDBManager.VIBRATE_ON)
            	//Start vibration
        		m_vibrator = VibratorManager.startVibrator();
        	
        	// Not the default alarm sound
        	if (TACommon.m_audioPath.lastIndexOf(".default") == -1 )
        	{
        		//Start audio playback
        		m_alarmPlayer = Utils.playAudio(TACommon.m_audioPath,true,true);
        	}
        	else
        	{
        		//Start audio playback
        		m_alarmPlayer = Utils.playAudio(R.raw.default_alarm,true,true);
        	}
       }
       else
       {
    	   // When the alarm is not ringing, clearing the type makes the scene choice below fall
    	   // back to HOME.
    	   TACommon.m_isSnooze = false;
    	   TACommon.m_snoozingAlarmType = -1;
       }
        
        // No title bar, full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request comes before setContentView because Android requires window
        // features to be requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means OpenGL ES
        // 2.0; without it, no content view is set at all.
        final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
        
        // Check if the system supports OpenGL ES 2.0.
        if (supportsEs2) 
        {
        	setContentView(R.layout.main);
	        RelativeLayout layout = new RelativeLayout(this);
	        
            m_adManager = new AdMobManager(this);
            FrameLayout bannerAdView = m_adManager.initialize();
            // The banner takes an id from its own hash code so that the GL view's ABOVE rule can
            // refer to it.
            int hash=Math.abs(bannerAdView.hashCode());
            bannerAdView.setId(hash);
        	RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        	adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        	layout.addView(bannerAdView,adParams);

        	// Scene to launch for the snoozing alarm type
        	int scene = TACommon.SCENE.HOME;
        	// Each alarm type is identified by its drawable resource id, and any other value,
        	// including -1, keeps the HOME scene.
        	if(TACommon.m_snoozingAlarmType == R.drawable.alarm_classic)
        	{
        		scene = TACommon.SCENE.CLASSIC;
        	}
        	else if(TACommon.m_snoozingAlarmType == R.drawable.alarm_mr_clockie_broke)
        	{
        		scene = TACommon.SCENE.WHACK_A_CLOCK;
        	}
        	else if(TACommon.m_snoozingAlarmType == R.drawable.alarm_cow)
        	{
        		scene = TACommon.SCENE.COW_HUNT;
        	}
        	else if(TACommon.m_snoozingAlarmType == R.drawable.alarm_mystery)
        	{
        		scene = TACommon.SCENE.MYSTERY_HUNT;
        	}
        	else if(TACommon.m_snoozingAlarmType == R.drawable.alarm_math)
        	{
        		scene = TACommon.SCENE.MATH;
        	}
        	
        	m_view = new TAView(this,scene);
            
            RelativeLayout.LayoutParams glParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        	glParams.addRule(RelativeLayout.ABOVE,hash);
        	layout.addView(m_view,glParams);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);  
            addContentView(layout,layoutParams);
        } 
    }

    @Override
    public void onResume()
    {
    	Common.m_waitForUnlock = false;
    	super.onResume();
    }
    
    
    @Override
    public void onStop()
    {
    	Utils.stopAudio(m_alarmPlayer);
    	Utils.stopAudio(Common.m_mediaPlayer);
    	Utils.setVolume(m_originalVol);
    	VibratorManager.stopVibrator(m_vibrator);	//Stop vibration
    	
    	// The ad manager exists only if the device passed the OpenGL ES 2.0 check in onCreate.
    	if (m_adManager != null)
    		m_adManager.destroy();
    	WakeLocker.release();
    	
    	AlarmService.startAlarmService(this);
            
    	super.onStop();
    	
    }
    
    
}
