package com.teldevex.utilities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldevex.touchAlarmLite.TACommon;

/**
 * Asks the user to rate the app once it has been launched often enough over some days.
 */
public class AppRater
{
	private static final int MIN_DAYS_UNTIL_PROMPT 		= 5;
	private static final int MIN_LAUNCHES_UNTIL_PROMPT 	= 7;

	public static void onAppLaunched(final Context context)
	{
		final SharedPreferences prefs = context.getSharedPreferences("touchin_touchAlarmLite_appRater", 0);
		// Once rated or declined, launches are no longer counted.
		if (prefs.getBoolean("dontshowagain", false)) { return ; }

		final SharedPreferences.Editor editor = prefs.edit();

		if (countLaunch(prefs, editor, MIN_LAUNCHES_UNTIL_PROMPT, MIN_DAYS_UNTIL_PROMPT))
		{
			showRateDialog(context, editor);
		}

		editor.commit();
	}

	/**
	 * Counts this launch into editor, and on the first launch records its time. True once there
	 * have been at least minLaunches launches and minDays days have passed since the first.
	 */
	public static boolean countLaunch(SharedPreferences prefs, SharedPreferences.Editor editor, int minLaunches, int minDays)
	{
		int launch_count = prefs.getInt("launch_count", 0) +1;
		editor.putInt("launch_count", launch_count);

		long first_launch_time = prefs.getLong("first_launch_time", 0);
		// Zero means no first launch is stored yet, so this launch starts the days counted.
		if (first_launch_time == 0) { first_launch_time = System.currentTimeMillis(); editor.putLong("first_launch_time", first_launch_time);}

		return launch_count >= minLaunches &&
				System.currentTimeMillis() >= (1000l * 60l * 60l * 24l * minDays) + first_launch_time;
	}

	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor)
	{
		final Dialog dialog = new Dialog(context);
		dialog.setTitle("Rate " + TACommon.APP_TITLE);

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(context);
		tv.setText("If you enjoy using " + TACommon.APP_TITLE + ", please take a moment to rate it. Thanks for your support!");
		tv.setWidth(300);
		tv.setPadding(5, 0, 5, 5);
		ll.addView(tv);

		ll.addView(newButton(context, "Rate " + TACommon.APP_TITLE, new View.OnClickListener() {
			public void onClick(View v)
			{
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TACommon.APP_PNAME)));
				stopPrompting(editor);
				dialog.dismiss();
			}
		}));
		// Only closes, so the prompt returns on the next launch.
		ll.addView(newButton(context, "Remind Me Later", new View.OnClickListener() {
			public void onClick(View v) { dialog.dismiss(); }
		}));
		ll.addView(newButton(context, "No, Thanks", new View.OnClickListener() {
			public void onClick(View v)
			{
				stopPrompting(editor);
				dialog.dismiss();
			}
		}));

		dialog.setContentView(ll);
		dialog.show();
	}

	private static Button newButton(Context context, String text, View.OnClickListener listener)
	{
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}

	private static void stopPrompting(SharedPreferences.Editor editor)
	{
		editor.putBoolean("dontshowagain", true);
		editor.commit();
	}
}
