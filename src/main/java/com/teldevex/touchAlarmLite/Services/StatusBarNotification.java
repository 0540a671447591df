/*
 * Holds the ticker, title, text and icon of one status-bar notification, and posts or clears it
 * through NotificationManager. Tapping the posted notification opens the app's main activity.
 */
package com.teldevex.touchAlarmLite.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.teldevex.touchAlarmLite.TAActivity;

public class StatusBarNotification {
	
	Context					m_context;
    
	CharSequence 			m_tickerText;
	
    CharSequence 			m_contentTitle;
    
    CharSequence 			m_contentText;
    
    int 					m_icon;
    
	public StatusBarNotification(Context context, String tickerText, String contentTitle, String contentText, int icon)
	{
		m_context 		= context;
	    m_tickerText 	= tickerText;
	    m_contentTitle 	= contentTitle;
	    m_contentText 	= contentText;
	    m_icon 			= icon;
	}
	
	public void postNotification()
	{	
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager)m_context.getSystemService(ns);
			
		// A "when" value of 0 gives the notification no event timestamp.
		Notification notification = new Notification(m_icon, m_tickerText, 0);
			
		Intent notificationIntent = new Intent(m_context, TAActivity.class);
		// FLAG_ONE_SHOT lets this content intent be sent only once.
		PendingIntent contentIntent = PendingIntent.getActivity(m_context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
			
		notification.setLatestEventInfo(m_context, m_contentTitle, m_contentText, contentIntent);
			
		// The icon resource id doubles as the notification id, so any two notifications built with
		// the same icon replace each other. Cancelling first makes the ticker show again.
		final int UNIQUE_ID = m_icon;
		nm.cancel(UNIQUE_ID);
		nm.notify(UNIQUE_ID, notification);
	}
	
	public void cancelNotification()
	{
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager)m_context.getSystemService(ns);
		
		// This clears every notification the app has posted, not just this one.
		nm.cancelAll();
	}
}
