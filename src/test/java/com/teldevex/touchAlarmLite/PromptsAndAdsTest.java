/*
 * Checks the two launch prompts, the theme dialog's Get button and the ad banner of TAActivity.
 * The upgrade and rater prompts read a launch count and a first-launch time from their own
 * SharedPreferences files, which launches() seeds before a launch. The assertions show that each
 * launch adds one to the count and that a dontshowagain flag stops a prompt. Dialog buttons are
 * found by label in the window's view tree, and the activity a click starts is read back from the
 * application's shadow.
 */
package com.teldevex.touchAlarmLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.teldevex.glObjects.AppHost;
import com.teldevex.glObjects.glActivity;
import com.teldevex.touchAlarmLite.Dialogs.AddAlarmDialog;
import com.teldevex.touchAlarmLite.Dialogs.AlarmThemeDialog;
import com.teldevex.widgets.Button;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PromptsAndAdsTest extends AppHost {

	/**
	 * A day in milliseconds, 86,400,000. The long literal keeps daysAgo * DAY in long arithmetic,
	 * where 30 days (2,592,000,000) would already pass the int limit.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	/** The app's own launch record: count launches so far, the first one daysAgo days back. */
	static SharedPreferences launches(String prefs, int count, int daysAgo) {
		SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences(prefs, 0);
		// The extra 60,000 ms puts the first launch one minute past daysAgo whole days, so 4 means
		// just over four days. commit writes synchronously, before the launch reads the file.
		p.edit().putInt("launch_count", count).putLong("first_launch_time", System.currentTimeMillis() - daysAgo * DAY - 60000).commit();
		return p;
	}

	static <T extends View> T view(View root, Class<T> type, String text) {
		// Searches depth first and returns the first view of the type in child order, or null. A
		// non-null text is compared after a cast to TextView, so text may only be given for
		// TextView types.
		if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = view(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static void click(Dialog dialog, String button) {
		// Throws if no button carries exactly this label, since the search result is used
		// directly.
		view(dialog.getWindow().getDecorView(), android.widget.Button.class, button).performClick();
	}

	static Intent nextActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static final String UPGRADE = "touchin_touchAlarmLite_v2.0.2_upgradeToFull", RATER = "touchin_touchAlarmLite_appRater";

	@Test
	public void upgradePromptFromTenthLaunchAfterThreeDays() {
		// Seeded at 8, this launch is the ninth. Four days have passed but the count is too low,
		// so no dialog appears.
		launches(UPGRADE, 8, 4);
		launch(TAActivity.class, null);
		assertNull(ShadowDialog.getLatestDialog());
		m_controller.pause().stop();

		// Tenth launch, but only two days since the first
		launches(UPGRADE, 9, 2);
		launch(TAActivity.class, null);
		assertNull(ShadowDialog.getLatestDialog());
		m_controller.pause().stop();

		// Nine seeded plus this launch makes the tenth, four days on, so the prompt shows. Remind
		// Me Later closes it and leaves dontshowagain unset.
		SharedPreferences prefs = launches(UPGRADE, 9, 4);
		launch(TAActivity.class, null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("Upgrade touchAlarm!", shadowOf(prompt).getTitle());
		click(prompt, "Remind Me Later");
		assertFalse(prompt.isShowing());
		assertFalse(prefs.getBoolean("dontshowagain", false));
		m_controller.pause().stop();

		// The count is not reseeded, so this is the eleventh launch and the prompt returns. The
		// final count of 11 confirms one step per launch.
		launch(TAActivity.class, null);
		prompt = ShadowDialog.getLatestDialog();
		click(prompt, "Upgrade Now");
		assertEquals("market://details?id=" + TACommon.FULL_APP_PNAME, nextActivity().getDataString());
		assertTrue(prefs.getBoolean("dontshowagain", false));
		assertEquals(11, prefs.getInt("launch_count", 0));
	}

	@Test
	public void upgradeDismissStopsThePromptForGood() {
		SharedPreferences prefs = launches(UPGRADE, 20, 10);
		launch(TAActivity.class, null);
		// Dismiss sets the flag without starting any activity. reset clears the shadow's latest
		// dialog, so the next check sees only what the new launch shows.
		click(ShadowDialog.getLatestDialog(), "Dismiss");
		assertTrue(prefs.getBoolean("dontshowagain", false));
		assertNull(nextActivity());
		m_controller.pause().stop();
		ShadowDialog.reset();
		launch(TAActivity.class, null);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void appRaterAsksAfterSevenLaunchesOverFiveDays() {
		// Six seeded makes this the seventh launch, but four days are too few. At six days the
		// rater prompt shows, and its rate button opens the lite package's market page.
		launches(RATER, 6, 4);
		launch(TAActivity.class, null);
		assertNull(ShadowDialog.getLatestDialog());
		m_controller.pause().stop();

		SharedPreferences prefs = launches(RATER, 6, 6);
		launch(TAActivity.class, null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("Rate " + TACommon.APP_TITLE, shadowOf(prompt).getTitle());
		click(prompt, "Rate " + TACommon.APP_TITLE);
		assertEquals("market://details?id=" + TACommon.APP_PNAME, nextActivity().getDataString());
		assertTrue(prefs.getBoolean("dontshowagain", false));
	}

	@Test
	public void themeDialogGetOpensTheFullAppInTheMarket() {
		AddAlarmDialog dialog = openNewAlarm();
		tap(button(dialog, R.drawable.alarm_classic));
		sleep(800);
		// The Get button is found by its drawable and must open the full app's address with a VIEW
		// intent.
		tap(button(find(dialog, AlarmThemeDialog.class).get(0), R.drawable.btn_get));
		Intent market = nextActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(TACommon.FULL_APP_URL, market.getDataString());
	}

	@Test
	public void adBannerBelowTheSceneLoadsEveryTwentySecondsUntilStop() {
		TAActivity activity = launch(TAActivity.class, null);
		// A null text matches any AdView. Its parent is the banner, pinned to the bottom of its
		// layout, and the GL view is laid out above it.
		AdView ad = view(activity.getWindow().getDecorView(), AdView.class, null);
		View banner = (View) ad.getParent();
		RelativeLayout.LayoutParams bannerAt = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, bannerAt.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		RelativeLayout.LayoutParams sceneAt = (RelativeLayout.LayoutParams) glActivity.m_view.getLayoutParams();
		assertEquals(banner.getId(), sceneAt.getRules()[RelativeLayout.ABOVE]);

		// loadAd counts its calls in the banner text. Ad 1 after 300 ms and Ad 2 twenty seconds
		// later show one load per period.
		sleep(300);
		idle();
		assertEquals("Ad 1", ad.getText().toString());
		sleep(20000);
		idle();
		assertEquals("Ad 2", ad.getText().toString());

		// Only destroy empties the text, and no later load refills it. An empty banner 20 s after
		// stop therefore shows that loading ended.
		m_controller.pause().stop();
		sleep(20000);
		idle();
		assertEquals("", ad.getText().toString());
	}
}
