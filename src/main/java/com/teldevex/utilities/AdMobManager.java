/*
 * Builds a black frame holding a 50dp-tall AdMob banner and reloads the banner every
 * REFRESH_PERIOD ms from a Timer. Each reload is passed onto the UI thread. The context must be an
 * Activity, since initialize and the timer cast it. destroy releases the ad view and stops the
 * timer.
 */
package com.teldevex.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class AdMobManager 
{
	private String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	
	private int REFRESH_PERIOD = 20000;		// 20 seconds
	
	private Context m_context = null;
	private AdView  m_adView = null;
	
	private Timer m_refreshTimer = null;
	
	public AdMobManager(Context context)
	{
		m_context = context;
	}
	
	public FrameLayout initialize()
	{
		// Create the adView
	    m_adView = new AdView((Activity) m_context, AdSize.BANNER, MY_AD_UNIT_ID);
	    
	    // Black banner parent that holds the ad
	    FrameLayout bannerLayout = new FrameLayout(m_context);
	    bannerLayout.setBackgroundColor(Color.BLACK);
	    
	    // convert 50 dp to pixels
	    final float scale = ((Activity)m_context).getResources().getDisplayMetrics().density;
		// The + 0.5f rounds to the nearest pixel; for example, density 1.5 gives 75.5, which
		// truncates to 75 px.
		int adHeight = (int)(50 * scale + 0.5f);
		
	    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adHeight);
	    bannerLayout.addView(m_adView, param);						// add the ad view to the banner parent
	    
	    // Periodically load the ad view with an ad
	    startRefreshTimer();
	    return bannerLayout;
	}
	
	// cleanup when done
	public void destroy()
	{
		if(m_adView != null)
		{
			m_adView.destroy();
		}
		// Cancelling the timer stops further loads into the ad view that was just destroyed.
		stopSamplerTimer();
	}
	
	private void startRefreshTimer()
    {
		m_refreshTimer = new Timer();
    	// The delay of 0 loads the first ad at once, then again every 20000 ms.
    	m_refreshTimer.schedule(new TimerTask() 
			{ 
				// Timer tasks run on the timer's own background thread, so the load is posted to
				// the activity's UI thread.
				public void run() 
				{ 
					((Activity) m_context).runOnUiThread(new Runnable() 
					{
				    		public void run() 
				    		{
				    			m_adView.loadAd(new AdRequest());
				    		}
					});
				} 
			}, 0, REFRESH_PERIOD);
    }
	
	private void stopSamplerTimer()
	{
		if(m_refreshTimer != null)
		{
			m_refreshTimer.cancel();
			m_refreshTimer = null;
		}
	}
}
