/*
 * Shows a theme picker for an alarm: two dark covers start meeting at ypos and slide apart to
 * uncover a strip holding a dock of theme icons, with a description above and okay, back and get
 * buttons. The caller runs animateShow with the current theme's drawable id, which syncs the dock,
 * description and m_data, then installs m_showHandler to open the covers one step per update.
 * Tapping an icon stores its drawable id in m_data and swaps the description text. Okay hands
 * m_data to hidePopup, while back hides the dialog with no data.
 */
package com.teldevex.touchAlarmLite.Dialogs;

import com.teldevex.glObjects.glMeshContainer;
import com.teldevex.glObjects.glPlane;
import com.teldevex.glObjects.glText;
import com.teldevex.glObjects.glTextWrapped;
import com.teldevex.touchAlarmLite.R;
import com.teldevex.touchAlarmLite.TACommon;
import com.teldevex.utilities.Callback;
import com.teldevex.utilities.Common;
import com.teldevex.utilities.Utils;
import com.teldevex.widgets.Button;
import com.teldevex.widgets.OptionsDock;

public class AlarmThemeDialog extends glMeshContainer
{
	/*
	 * Various descriptions and status of alarms themes.
	 */

	private static final String DESCRIPTION_INFO =        "<r255g125b125>ALARM THEME UNAVAILABLE\n" +
	                                                      "Get the FULL version of touchAlarm to use this theme!";
	private static final String DESCRIPTION_CLASSIC =     "<r125g125b255>CLASSIC ALARM\n \n" +
	                                                      "A classic alarm with a twist. Simple yet different all at once!\n \n" +
	                                                      "<r100g255b100>HOW TO PLAY\n \n" +
	                                                      "Slide Mr. Clockie to either snooze or dismiss.";
	private static final String DESCRIPTION_MYSTERY_HUNT = "<r125g125b255>MYSTERY HUNT\n \n" +
	                                                      "Mr. Clockie is hiding from you. Find him! Wake up to a mini-game of hide and seek.\n \n" +
	                                                      "<r100g255b100>HOW TO PLAY\n \n" +
	                                                      "Find Mr. Clockie in the room to turn off the alarm.";
	private static final String DESCRIPTION_WAC =         "<r125g125b255>WHACK-A-CLOCK\n \n" +
	                                                      "Ever want to whack your alarm clock? Now you can! Wake up to a mini-game like the carnival game whack-a-mole.\n \n" +
	                                                      "<r100g255b100>HOW TO PLAY\n \n" +
	                                                      "Whack Mr. Clockie as he comes out of his hole.";
	private static final String DESCRIPTION_FLYING_COW =  "<r125g125b255>FLYING COW\n \n" +
	                                                      "Cows flying? You must be still dreaming! Wake up to a mini-game with flying cows.\n \n" +
	                                                      "<r100g255b100>HOW TO PLAY\n \n" +
	                                                      "Tap the cows to shoot them from the sky.";
	private static final String DESCRIPTION_MATH =        "<r125g125b255>MORNING BRAIN TEASER\n \n" +
	                                                      "Stimulate your brain with a little math. Wake up to mini-game of plus and minus.\n \n" +
	                                                      "<r100g255b100>HOW TO PLAY\n \n" +
                                                          "Solve the math problem to turn off the alarm.";

	/**
	 * Change this true to make the application the full version.
	 */
	private static final Boolean FULL_VERSION = true;

	private glTextWrapped m_description = null;
	private glTextWrapped m_info = null;
	private Button m_get = null;

	/**
	 * Holds what okay returns: the caller tag and the chosen theme's drawable id. It defaults to
	 * classic to match the initial description text.
	 */
	TACommon.AlarmThemeData m_data = new TACommon.AlarmThemeData();

	// Function to handle the actual showing of the dialog.
	private Callback m_showHandler = new Callback<Integer>()
	{
		@Override
		public Integer call()
		{
			// Each call moves the top cover up 0.12 and the bottom cover down 0.12, clamping each
			// at its end. Both travel selectionH/2, so they land on the same call. With a screen
			// 14 units high, selectionH is 2, the travel is 1, and the ninth call (1.08) clamps.
			m_topCover.addToCenter(0.0f, 0.12f, 0.0f);
			if (m_topCover.getCenterCoordinate(1) >= m_topCoverEnd)
			{
				m_topCover.setCenter(0.0f, m_topCoverEnd, 0.03f);
			}
			m_bottomCover.addToCenter(0.0f, -0.12f, 0.0f);
			// Only the bottom cover decides when the animation ends. It returns 20 while it is
			// still moving and null once it is in place.
			if (m_bottomCover.getCenterCoordinate(1) <= m_bottomCoverEnd)
			{
				m_bottomCover.setCenter(0.0f, m_bottomCoverEnd, 0.03f);
				m_back.showObject(true);
				// Hide the description until the animation is completed.
				if (!m_description.isObjectShowing())
				{
					m_okay.showObject(true);
					m_get.showObject(true);
					m_info.showObject(false);
				}
				m_description.showObject(true);
				return null;
			}
			return 20;
		}
	};

	/**
	 * Cover start and end Y centers, computed once in the constructor. animateShow resets the
	 * covers to the start values.
	 */
	float m_topCoverStart;
	float m_topCoverEnd;
	private Button m_topCover;
	float m_bottomCoverStart;
	float m_bottomCoverEnd;
	private Button m_bottomCover;

	private OptionsDock m_dock;

	private Button classicOpt;
	private Button wacOpt;
	private Button cowOpt;
	private Button mysteryOpt;
	private Button mathOpt;

	private Button m_back;
	private Button m_okay;

	/**
	 * Constructor for the universal alarm dialog.
	 * @param ypos The Y position of the object.
	 */
	public AlarmThemeDialog(float ypos)
	{
		// Set the default stuff.
		m_data.m_callerIndentifier = TACommon.DIALOG.ALARM_THEME;
		m_data.m_selectedOption = R.drawable.alarm_classic;

		float screenW = Common.m_screenWidthOrthographicUnits;
		// The selection strip is one seventh of the screen height and is centered at ypos.
		float selectionH = (Common.m_screenHeightOrthographicUnits / 7.0f);

		// Top cover to get rid of the dialog once other options are hidden.

		// Start off-screen
		m_topCoverStart = ((Common.m_screenHeightOrthographicUnits / 2.0f) + ypos) / 2.0f;
		// The tricky one: the final Y position.
		m_topCoverEnd =   (((Common.m_screenHeightOrthographicUnits / 2.0f) + ypos) / 2.0f) + (selectionH / 2.0f);
		m_topCover = (Button) add(new Button(screenW, (Common.m_screenHeightOrthographicUnits / 2.0f - ypos))
				.setCenter(0.0f, m_topCoverStart, 0.03f)
				.setColor(0.0f, 0.0f, 0.0f, 0.86f)
		);

		// Bottom cover to get rid of the dialog once other options are hidden.
		// Start off-screen.
		m_bottomCoverStart = (ypos - (Common.m_screenHeightOrthographicUnits / 2.0f)) / 2.0f;
		// The tricky one: the final Y position.
		m_bottomCoverEnd =   ((ypos - (Common.m_screenHeightOrthographicUnits / 2.0f)) / 2.0f) - (selectionH / 2.0f);
		m_bottomCover = (Button) add(new Button(screenW, (Common.m_screenHeightOrthographicUnits / 2.0f + ypos))
				.setCenter(0.0f, m_bottomCoverStart, 0.03f)
				.setColor(0.0f, 0.0f, 0.0f, 0.86f)
		);

		// Add a background behind the selected image.
		add(new glPlane(screenW, selectionH - 0.05f).setCenter(0.0f, ypos, 0.0f)
				.loadBitmap(R.drawable.black_bg, null)
		);
		// Adds the background behind the selected image.
		add(new glPlane(screenW, selectionH).setCenter(0.0f, ypos, 0.0f)
				.setColor(1.0f, 1.0f, 1.0f, 1.0f)
		);

		// The dock is 95% of the screen width and 87.5% of the strip height, and sits 0.1 above
		// the strip's center.
		m_dock = (OptionsDock) add(new OptionsDock(0.95f * (screenW), 0.875f * selectionH)
				.setResizeOption(true)
				.setColor(0.5f, 0.5f, 1.0f, 0.75f)
				.setCenter(0, 0.1f+ypos, 0.01f)
		);

		// Classic alarm.
		classicOpt = m_dock.addOption(R.drawable.alarm_classic);
		// The callbacks below use m_description, m_info and m_okay, which are only assigned
		// further down. That works because the callbacks run on a touch, after the constructor has
		// finished.
		classicOpt.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>()
		{
			@Override
			public Boolean call(Common.TouchEvent touchEvent)
			{
				// Unlike the other themes, classic always shows okay and never the unavailable
				// notice.
				m_data.m_selectedOption = R.drawable.alarm_classic;
				m_description.setText(DESCRIPTION_CLASSIC);
				m_dock.setSelected(classicOpt);
				m_info.showObject(false);
				m_okay.showObject(true);
				return null;
			}
		});

		// whack-a-clock.
		wacOpt = m_dock.addOption(R.drawable.alarm_mr_clockie_broke);
		wacOpt.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>()
		{
			@Override
			public Boolean call(Common.TouchEvent touchEvent)
			{
				m_data.m_selectedOption = R.drawable.alarm_mr_clockie_broke;
				m_description.setText(DESCRIPTION_WAC);
				m_dock.setSelected(wacOpt);
				// When FULL_VERSION is false, okay is hidden and the unavailable notice is shown
				// instead, so this theme cannot be confirmed. The same pattern repeats for each
				// non-classic theme.
				if (FULL_VERSION)
				{
					m_okay.showObject(true);
					m_info.showObject(false);
				}
				else
				{
					m_okay.showObject(false);
					m_info.showObject(true);
				}
				return null;
			}
		});

		// flying cow.
		cowOpt = m_dock.addOption(R.drawable.alarm_cow);
		cowOpt.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>()
		{
			@Override
			public Boolean call(Common.TouchEvent touchEvent)
			{
				m_data.m_selectedOption = R.drawable.alarm_cow;
				m_description.setText(DESCRIPTION_FLYING_COW);
				m_dock.setSelected(cowOpt);
				if (FULL_VERSION)
				{
					m_okay.showObject(true);
					m_info.showObject(false);
				}
				else
				{
					m_okay.showObject(false);
					m_info.showObject(true);
				}
				return null;
			}
		});

		// Mystery hunt.
		mysteryOpt = m_dock.addOption(R.drawable.alarm_mystery);
		mysteryOpt.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>()
		{
			@Override
			public Boolean call(Common.TouchEvent touchEvent)
			{
				m_data.m_selectedOption = R.drawable.alarm_mystery;
				m_description.setText(DESCRIPTION_MYSTERY_HUNT);
				m_dock.setSelected(mysteryOpt);
				if (FULL_VERSION)
				{
					m_okay.showObject(true);
					m_info.showObject(false);
				}
				else
				{
					m_okay.showObject(false);
					m_info.showObject(true);
				}
				return null;
			}
		});

		// Math problems.
		mathOpt = m_dock.addOption(R.drawable.alarm_math);
		mathOpt.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>()
		{
			@Override
			public Boolean call(Common.TouchEvent touchEvent)
			{
				m_data.m_selectedOption = R.drawable.alarm_math;
				m_description.setText(DESCRIPTION_MATH);
				m_dock.setSelected(mathOpt);
				if (FULL_VERSION)
				{
					m_okay.showObject(true);
					m_info.showObject(false);
				}
				else
				{
					m_okay.showObject(false);
					m_info.showObject(true);
				}
				return null;
			}
		});

		// It starts hidden and is first shown by m_showHandler when the covers finish opening. Its
		// Y is the midpoint between H/1.9, just above the top edge, and the top of the row of
		// buttons.
		m_description = (glTextWrapped) add(new glTextWrapped(DESCRIPTION_CLASSIC, 0.35f, 0.9f * screenW)
				.setAlignment(glText.CENTER_ALIGNED)
				.setTextColor(1.0f, 1.0f, 1.0f, 1.0f)
				.setCenter(0.0f, ((Common.m_screenHeightOrthographicUnits / 1.9f) + ypos + selectionH) / 2.0f, 0.1f)
				.showObject(false)
		);

		m_info = (glTextWrapped) add(new glTextWrapped(DESCRIPTION_INFO, 0.35f, 0.9f * screenW)
				.setAlignment(glText.CENTER_ALIGNED)
				.setTextColor(1.0f, 1.0f, 1.0f, 1.0f)
				.setCenter(0.0f, -Common.m_screenHeightOrthographicUnits * 0.4f, 0.1f)
				.showObject(false)
		);


		// Back sits right of center and okay sits left, both at one strip height above ypos.
		m_back = (Button) add(new Button(2.2457895f, 0.68f)
				.setCenter(screenW/5.0f, ypos+selectionH, 0.05f)
				.loadBitmap(R.drawable.btn_back, null)
				.showObject(false)
		);
		m_back.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>()
		{
			@Override
			public Boolean call(Common.TouchEvent touchEvent)
			{
				onBackPressed();
				return null;
			}
		});

		// Event to process the okay button.
		final AlarmThemeDialog dialog = this;
		m_okay = (Button) add(new Button(2.2457895f, 0.68f)
				.setCenter(-screenW/5.0f, ypos+selectionH, 0.05f)
				.loadBitmap(R.drawable.btn_okay, null)
				.showObject(false)
		);
		m_okay.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>()
		{
			@Override
			public Boolean call(Common.TouchEvent touchEvent)
			{
				// Hiding the description here is what lets the next showing reset the buttons in
				// m_showHandler.
				m_description.showObject(false);
				m_okay.showObject(false);
				hidePopup(dialog, m_data);
				return null;
			}
		});

		m_get = (Button) add(new Button(4.491579f, 0.68f)
				.setCenter(0.0f, ypos-1.2f * selectionH, 0.05f)
				.loadBitmap(R.drawable.btn_get, null)
				.showObject(false)
		);
		m_get.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>()
		{
			@Override
			public Boolean call(Common.TouchEvent touchEvent)
			{
				// Opens the market listing at TACommon.FULL_APP_URL, whatever theme is selected.
				Utils.launchMarket(TACommon.FULL_APP_URL);
				return null;
			}
		});
	}


	/**
	 * Animates the dialog showing.
	 */
	public void animateShow(int imageKeyId)
	{
		// Snaps both covers back to where they meet at ypos, so every showing replays the full
		// opening.
		m_topCover.setCenter(0.0f, m_topCoverStart, 0.03f);
		m_bottomCover.setCenter(0.0f, m_bottomCoverStart, 0.03f);

		// The dock, the description and what okay returns all follow imageKeyId.
		setSelected(imageKeyId);
		// setSelected does not touch m_data, so the id is stored here. An id that matches no case
		// still ends up in m_data, with the dock and description left unchanged.
		m_data.m_selectedOption = imageKeyId;

		// Show the dialog next on the schedule.
		setUpdateHandler(m_showHandler);
		// The handler only animates while updates run, so an update is forced to start the first
		// step.
		Common.m_scene.forceUpdate();
	}

	// When the user hits the back button.
	@Override
	public void onBackPressed()
	{
		m_description.showObject(false);
		m_back.showObject(false);
		m_okay.showObject(false);
		m_get.showObject(false);
		// Sends no data, unlike okay. m_info is not hidden here.
		hidePopup(null);
	}


	/*****************************************************************************
	 * Sets the dock option position and the description based on the given theme.
	 * @param alarmThemeId is the resource id of the desired alarm theme.
	 */
	public void setSelected(int alarmThemeId)
	{
		// Each case keeps three things paired: the drawable id, its dock button and its
		// description text. A new theme needs an entry in all three, plus a click callback.
		switch (alarmThemeId)
		{
			case R.drawable.alarm_classic:
				m_dock.setSelected(classicOpt);
				m_description.setText(DESCRIPTION_CLASSIC);
				break;
			case R.drawable.alarm_cow:
				m_dock.setSelected(cowOpt);
				m_description.setText(DESCRIPTION_FLYING_COW);
				break;
			case R.drawable.alarm_math:
				m_dock.setSelected(mathOpt);
				m_description.setText(DESCRIPTION_MATH);
				break;
			case R.drawable.alarm_mr_clockie_broke:
				m_dock.setSelected(wacOpt);
				m_description.setText(DESCRIPTION_WAC);
				break;
			case R.drawable.alarm_mystery:
				m_dock.setSelected(mysteryOpt);
				m_description.setText(DESCRIPTION_MYSTERY_HUNT);
				break;
			default:
				break;
		}
	}
}
