/*
 * Stand-in for the ad service's banner view: no ad network is reached. The banner shows a plain
 * placeholder line that counts the ads requested, so a request can be seen.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView
{
	private int m_loads = 0;

	public AdView(Activity activity, AdSize size, String adUnitId)
	{
		super(activity);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
	}

	public void loadAd(AdRequest request)
	{
		m_loads++;
		setText("Ad " + m_loads);
	}

	public void destroy()
	{
		setText("");
	}
}
