/*
 * Asks the user, after enough app launches, to upgrade to the full version. onAppLaunched keeps
 * its state in a dedicated SharedPreferences file and returns early once the "dontshowagain" flag
 * is set. Otherwise AppRater.countLaunch updates the counters through the editor and decides
 * whether to show the prompt. showUpgradeNotification builds a dialog with three buttons, and the
 * same editor is reused by the button handlers to save the flag later.
 */
package com.teldevex.touchAlarmLite.Notifiers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldevex.touchAlarmLite.R;
import com.teldevex.touchAlarmLite.TACommon;
import com.teldevex.utilities.AppRater;

public class UpgradeToFullNotifier
{
	private static final int MIN_DAYS_UNTIL_PROMPT 		= 3;
	private static final int MIN_LAUNCHES_UNTIL_PROMPT 	= 10;

	public static void onAppLaunched(final Context context)
	{
		final SharedPreferences prefs = context.getSharedPreferences("touchin_touchAlarmLite_v2.0.2_upgradeToFull", 0);
		// Once this flag is stored, no more launches are counted.
		if (prefs.getBoolean("dontshowagain", false)) { return ; }

		final SharedPreferences.Editor editor = prefs.edit();

		if (AppRater.countLaunch(prefs, editor, MIN_LAUNCHES_UNTIL_PROMPT, MIN_DAYS_UNTIL_PROMPT))
		{
			showUpgradeNotification(context, editor);
		}

		// show() does not wait for the user, so this commit saves only the counter changes; the
		// handlers commit again when a button is pressed.
		editor.commit();
	}

	public static void showUpgradeNotification(final Context context, final SharedPreferences.Editor editor)
	{
		final Dialog dialog = new Dialog(context);

		dialog.setTitle("Upgrade touchAlarm!");

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		ImageView imageView = new ImageView(context);
		Bitmap bmpOriginal = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_preview);
		imageView.setImageBitmap(bmpOriginal);
		ll.addView(imageView);
		
		TextView tv = new TextView(context);
		tv.setText("\nUpgrade to the FULL version of touchAlarm and experience AD-FREE content as well as the added style and convenience of a homescreen widget featuring a cool brushed aluminum theme!\n");
		tv.setWidth(300);
		tv.setPadding(5, 0, 5, 5);
		ll.addView(tv);
				
		Button b1 = new Button(context);
		b1.setText("Upgrade Now");
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				
				final String appPackageName =  TACommon.FULL_APP_PNAME;
		        
				// Opens the store listing for the full package through the market URI scheme.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
				
				context.startActivity(intent);
				
				// The editor may be null when the dialog is shown directly, in which case the
				// choice is not saved and the prompt can return.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b1);

		Button b2 = new Button(context);
		b2.setText("Remind Me Later");
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Saves nothing, so the prompt can appear again on a later launch.
				dialog.dismiss();
			}
		});
		ll.addView(b2);
		
		Button b3 = new Button(context);
		b3.setText("Dismiss");
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Like Upgrade Now, this sets the flag so onAppLaunched stops prompting, but it
				// opens no store page.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b3);

		dialog.setContentView(ll);        
		dialog.show();        
	}

	}
