/*
 * A tap-the-cow game scene: cows fly across a wetland backdrop in arcs, and each tap knocks one
 * down and adds to a score. Once the score reaches the dismiss or snooze count, that button zooms
 * into view. buildScene reads both counts from TACommon and lays out the background, a bobbing
 * boat, ten Cow buttons, the score panel and the two hidden buttons. The constructor creates three
 * sprite planes stored in static fields, and every Cow draws one of them at its own position. Each
 * Cow runs a small state machine in its update handler, and pressing either button sets
 * TACommon.m_isSnooze before calling onBackPressed on the activity.
 */
package com.teldevex.touchAlarmLite.Scene;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.opengl.Matrix;

import com.teldevex.glObjects.glDrawable;
import com.teldevex.glObjects.glPlane;
import com.teldevex.glObjects.glScene;
import com.teldevex.glObjects.glText;
import com.teldevex.touchAlarmLite.R;
import com.teldevex.touchAlarmLite.TACommon;
import com.teldevex.utilities.Callback;
import com.teldevex.utilities.Common;
import com.teldevex.utilities.Common.TouchEvent;
import com.teldevex.utilities.Utils;
import com.teldevex.widgets.Button;
import com.teldevex.widgets.Dialog;

public class CowHunt extends glScene
{
	// constants
	private static int LEFT_COW = 0;
	private static int RIGHT_COW = 1;

	// static variables
	private static glPlane m_leftCow;
	private static glPlane m_rightCow;
	private static glPlane m_deadCow;
	private static float LEFT_START_X, RIGHT_START_X, LR_START_Y;

	// member variables
	private glPlane m_boat;
	private glText m_score;
	private Dialog m_sleep;
	private Dialog m_snooze;
	private int m_cowScore, m_cowsToSleep, m_cowsToSnooze;
	private long m_creationTimeStamp;

	public CowHunt(Context context)
	{
		super(context);

		// All three sprites use the same 1 x 0.7576 size that Cow passes to its Button superclass,
		// so the area that takes a tap matches the picture drawn.
		m_leftCow = new glPlane(1, 0.75757575f);
		m_leftCow.loadBitmap(R.drawable.cow_left, "null");
		addCustomDrawable(m_leftCow);

		m_rightCow = new glPlane(1, 0.75757575f);
		m_rightCow.loadBitmap(R.drawable.cow_right, "null");
		addCustomDrawable(m_rightCow);

		m_deadCow = new glPlane(1, 0.75757575f);
		m_deadCow.loadBitmap(R.drawable.cow_dead, "null");
		addCustomDrawable(m_deadCow);

		// Start time for the boat's bobbing motion, which is computed from elapsed time rather
		// than accumulated per update.
		m_creationTimeStamp = System.currentTimeMillis();
	}

	// ===========================================================
	// ===== Scene Overrides

	@Override
	public void buildScene()
	{
		// Both targets are read once, when the scene is built, so later changes to TACommon do not
		// affect a running game.
		m_cowsToSleep = TACommon.m_dismissCount;
		m_cowsToSnooze = TACommon.m_snoozeCount;

		//////////////////////////////////////////////////////////////////////////////////////////////////////
		// background
		float bgWidth = 12.227151f;
		float bgHeight = 11f;
		add(
			new glPlane(bgWidth, bgHeight)
			.loadBitmap(R.drawable.wetlands, null)
			.setCenter(0, 0, 0));

		//////////////////////////////////////////////////////////////////////////////////////////////////////
		// boat
		m_boat = (glPlane)add(new glPlane(470 / Common.m_pixelDensity, 280 / Common.m_pixelDensity));
		// The rest position is kept in m_keyPoints so the update handler can offset from a fixed
		// point each time instead of drifting.
		m_boat.m_keyPoints = new float[3];
		m_boat.m_keyPoints[0] = 1.14f;
		m_boat.m_keyPoints[1] = -(bgHeight / 2) + 1.36f;
		m_boat.m_keyPoints[2] = 0.01f;
		m_boat.loadBitmap(R.drawable.boat, null)
			.setCenter(m_boat.m_keyPoints[0], m_boat.m_keyPoints[1], m_boat.m_keyPoints[2]);
		m_boat.setUpdateHandler
		(
			new Callback<Integer>()
			{
				@Override
				public Integer call()
				{
					float ellapsedTime = (System.currentTimeMillis() - m_creationTimeStamp) / 1000.0f;

					// The x and y offsets use different frequencies (1.82 and 1.31) and an
					// amplitude of 1/22, about 0.045 units, so the boat traces a small loop rather
					// than a line. It also tilts by up to 3 either way.
					m_boat.setCenter(
						m_boat.m_keyPoints[0] - (float)(Math.sin(1.82f * ellapsedTime) / 22),
						m_boat.m_keyPoints[1] + (float)(Math.cos(1.31f * ellapsedTime) / 22),
						m_boat.m_keyPoints[2]);

					m_boat.setRotation(0, 0, (float)(Math.sin(ellapsedTime) * 3));

					return 80;
				}
			}
		);

		//////////////////////////////////////////////////////////////////////////////////////////////////////
		// cows
		LEFT_START_X = Common.m_screenWidthOrthographicUnits;
		RIGHT_START_X = -Common.m_screenWidthOrthographicUnits;
		LR_START_Y = -2.0f;

		// Each cow gets its own depth, from 1.00 to 1.09. This puts every cow in front of the
		// background (0) and the boat (0.01) but behind the panels at 2.
		int x = 0;
		for (int i = 0; i < 5; i++)
		{
			Cow cow = (Cow)add(new Cow(LEFT_COW));
			cow.setCenter(0, 0,  1 + (x++)/100.0f);
		}
		for (int i = 0; i < 5; i++)
		{
			Cow cow = (Cow)add(new Cow(RIGHT_COW));
			cow.setCenter(0, 0, 1 + (x++)/100.0f);
		}

		//////////////////////////////////////////////////////////////////////////////////////////////////////
		// cow counting score dialog
		float dialogSize = Common.m_screenWidthOrthographicUnits / 4.5f;
		float dialogBuffer = Common.m_screenWidthOrthographicUnits / 40f;

		// score border
		Dialog dialog = (Dialog)add(new Dialog(dialogSize, dialogSize, 2));
		dialog.setOutlineColor(1, 0.5f, 0.5f, 1);
		dialog.setCenter(
			-Common.m_screenWidthOrthographicUnits/2f + dialogSize/2f + dialogBuffer,
			Common.m_screenHeightOrthographicUnits/2f - dialogSize/2f - dialogBuffer,
			2);

		// score label
		glText text = (glText)dialog.add(new glText("SCORE", dialogSize/5.5f));
		text
			.setCenter(0, 0.25f * dialogSize, 0)
			.setTypeface(Typeface.BOLD)
			.setTextColor(1, 1, 1, 1);

		// score number
		m_cowScore = 0;
		m_score = (glText)dialog.add(new glText(Integer.toString(m_cowScore), dialogSize/2f));
		m_score
			.setCenter(0, -0.14f * dialogSize, 0)
			.setTextColor(1, 1, 1, 1)
			.setTypeface(Typeface.BOLD);

		//////////////////////////////////////////////////////////////////////////////////////////////////////
		// snooze/sleep buttons
		float buttonWidth = (Common.m_screenWidthOrthographicUnits - dialogSize - 4 * dialogBuffer) / 2f;
		float buttonHeight = dialogSize/2f;

		// sleep button background
		m_sleep = (Dialog)add(new Dialog(buttonWidth, buttonHeight, 3));
		m_sleep.setOutlineColor(1, 0.5f, 0.5f, 1);
		m_sleep.setCenter(
			-Common.m_screenWidthOrthographicUnits/2f + 2*dialogBuffer + dialogSize + buttonWidth/2f,
			Common.m_screenHeightOrthographicUnits/2f - buttonHeight/2f - dialogBuffer,
			2);

		// sleep button label
		glText sleepText = (glText)m_sleep.add(new glText("DISMISS", 0.4f * buttonHeight));
		sleepText.setTypeface(Typeface.BOLD);
		sleepText
			.setCenter(0.4f * buttonHeight, 0, 0)
			.setTextColor(1, 1, 1, 1);

		// sleep button icon
		glPlane sleepIcon = (glPlane)m_sleep.add(new glPlane(0.8f * buttonHeight, 0.8f * buttonHeight));
		sleepIcon.setCenter(-buttonWidth/2f + 0.6f * buttonHeight, 0, 0);
		sleepIcon.loadBitmap(R.drawable.sleep_button, null);
		// The button stays hidden until incrementCowCount reaches the dismiss count and calls
		// zoomShowOption.
		m_sleep.showObject(false);

		m_sleep
		.getBackgroundTouchable()
		.attachActionCallback
		(
			3,
			new Callback<Boolean>()
			{
				@Override
				public Boolean call(TouchEvent event)
				{
					// A false flag marks this exit as a dismissal. Leaving the scene is done
					// through the back-press path of the activity held in Common.m_context.
					TACommon.m_isSnooze = false;
					((Activity)Common.m_context).onBackPressed();

					return null;
				}
			}
		);

		// snooze button background
		m_snooze = (Dialog)add(new Dialog(buttonWidth, buttonHeight, 3));
		m_snooze.setOutlineColor(1, 0.5f, 0.5f, 1);
		m_snooze.setCenter(
			-Common.m_screenWidthOrthographicUnits/2f + 3*dialogBuffer + dialogSize + 3*buttonWidth/2f,
			Common.m_screenHeightOrthographicUnits/2f - buttonHeight/2f - dialogBuffer,
			2);

		// snooze button label
		glText snoozeText = (glText)m_snooze.add(new glText("SNOOZE", 0.4f * buttonHeight));
		snoozeText.setTypeface(Typeface.BOLD);
		snoozeText
			.setCenter(0.4f * buttonHeight, 0, 0)
			.setTextColor(1, 1, 1, 1);

		// snooze button icon
		glPlane snoozeIcon = (glPlane)m_snooze.add(new glPlane(0.8f * buttonHeight, 0.8f * buttonHeight));
		snoozeIcon.setCenter(-buttonWidth/2f + 0.6f * buttonHeight, 0, 0);
		snoozeIcon.loadBitmap(R.drawable.snooze_button, null);
		m_snooze.showObject(false);

		m_snooze
		.getBackgroundTouchable()
		.attachActionCallback
		(
			3,
			new Callback<Boolean>()
			{
				@Override
				public Boolean call(TouchEvent event)
				{
					TACommon.m_isSnooze = true;

					((Activity)Common.m_context).onBackPressed();
					return null;
				}
			}
		);
	}

	// ===========================================================
	// ===== Methods

	public void zoomShowOption(final glDrawable target)
	{
		// The target starts at quarter size and grows by 0.05 per handler call. Reaching 1.0 takes
		// about 15 calls, after which the handler returns null instead of 25.
		target.setGlobalScale(0.25f);
		target.showObject(true);
		target.setUpdateHandler
		(
			new Callback<Integer>()
			{
				@Override
				public Integer call()
				{
					if (target.getGlobalScale() < 1)
					{
						target.addToGlobalScale(0.05f);

						return 25;
					}
					else
					{
						return null;
					}
				}
			}
		);

		Common.m_scene.forceUpdate();
	}

	// ===========================================================
	// ===== Inner Classes

	private class Cow extends Button
	{
		// constants
		private static final int LAUNCH_WAITING = 0;
		private static final int LAUNCH_READY = 1;
		private static final int LAUNCHED = 2;
		private static final int DEAD = 3;

		// member variables
		private int m_cowState = LAUNCH_WAITING;
		private int m_cowType;
		/**
		 * An explicit alias for this cow, used inside the anonymous callbacks below.
		 */
		private Cow m_self = this;
		private long m_cowTimeStamp;
		private float journeyTime;
		private float journeyWidth;
		private float journeyHeight;
		private float horizontalSpeed;

		public Cow(int cowType)
		{
			super(1, 0.75757575f);

			m_cowType = cowType;

			m_self.setCenter(0, 0, 0);
			m_self.attachActionCallback
			(
				3,
				new Callback<Boolean>()
				{
					@Override
					public Boolean call(TouchEvent event)
					{
						// The guard stops a second tap on a falling cow from scoring twice.
						if (m_cowState != DEAD)
						{
							m_cowState = DEAD;
							incrementCowCount();
							Utils.playAudio(R.raw.cow_moo, false, false);
						}

						return null;
					}
				}
			);

			setUpdateHandler
			(
				new Callback<Integer>()
				{
					@Override
					public Integer call()
					{
						if (m_cowState == LAUNCH_WAITING)
						{
							prepareLaunch();
							// From the waiting state the handler returns a random 250 to 2749
							// instead of the usual 30, so cows launch at staggered times.
							return (int)(Math.random() * 2500) + 250;
						}
						else if (m_cowState == LAUNCH_READY)
						{
							launchCow();
						}
						else if (m_cowState == LAUNCHED)
						{
							float ellapsedTime = (System.currentTimeMillis() - m_cowTimeStamp) / 1000f;
							if (ellapsedTime >= journeyTime)
							{
								m_cowState = LAUNCH_WAITING;
							}
							else
							{
								// currentX runs from 0 to journeyWidth. The height formula h·(1 -
								// (2x/w - 1)²) is 0 at both ends and h at the midpoint. For
								// example, at x = w/4 it gives 0.75h.
								float currentX = ellapsedTime * horizontalSpeed;
								float currentY = (float)(journeyHeight * (1 - Math.pow(2.0f*currentX / journeyWidth - 1, 2)));

								// The current z is kept so the per-cow depth set in buildScene
								// survives each move.
								float currentZ = m_self.getCenterCoordinate(2);
								if (m_cowType == LEFT_COW)
								{
									m_self.setCenter(LEFT_START_X - currentX, LR_START_Y + currentY, currentZ);
								}
								else if (m_cowType == RIGHT_COW)
								{
									m_self.setCenter(RIGHT_START_X + currentX, LR_START_Y + currentY, currentZ);
								}
							}
						}
						else if (m_cowState == DEAD)
						{
							// A dead cow drops 0.1 per update. Once it falls below the launch
							// height it is reset and becomes ready to fly again.
							m_self.addToCenter(0, -0.1f, 0);

							if (m_self.getCenterCoordinate(1) < LR_START_Y)
							{
								prepareLaunch();
							}
						}

						return 30;
					}
				}
			);
		}

		@Override
		public void draw()
		{
			// The model matrix is translated to this cow's center before one of the shared sprites
			// is drawn, which lets ten cows reuse three textures. push and pop restore the matrix
			// for the next drawable.
			pushMatrix();
			Matrix.translateM
			(
				m_modelMatrix,
				0,
				m_self.getCenterCoordinate(0),
				m_self.getCenterCoordinate(1),
				m_self.getCenterCoordinate(2)
			);

			if (m_cowState == DEAD)
			{
				m_deadCow.draw();
			}
			else if (m_cowType == LEFT_COW)
			{
				m_leftCow.draw();
			}
			else if (m_cowType == RIGHT_COW)
			{
				m_rightCow.draw();
			}

			popMatrix();
		}

		private void prepareLaunch()
		{
			if (m_cowType == RIGHT_COW)
			{
				m_self.setCenter(LEFT_START_X, LR_START_Y, m_self.getCenterCoordinate(2));
			}
			else if (m_cowType == LEFT_COW)
			{
				m_self.setCenter(RIGHT_START_X, LR_START_Y, m_self.getCenterCoordinate(2));
			}

			// Each flight takes 4 to 8 seconds and peaks between 10% and 60% of the screen height.
			// The speed is constant, so the full 2W is covered in journeyTime. For example, with W
			// = 10 and a 5-second flight the speed is 4 units per second.
			journeyTime = 4 + (float)Math.random() * 4f;
			journeyWidth = Common.m_screenWidthOrthographicUnits * 2;
			journeyHeight = Common.m_screenHeightOrthographicUnits * (0.1f + (float)Math.random() * 0.5f);
			horizontalSpeed = journeyWidth / journeyTime;

			m_cowState = LAUNCH_READY;
		}

		private void launchCow()
		{
			m_cowTimeStamp = System.currentTimeMillis();
			m_cowState = LAUNCHED;
		}

		private void incrementCowCount()
		{
			m_cowScore++;

			// The counts are compared for exact equality, so each branch fires once. If the
			// dismiss and snooze counts are equal, only the dismiss button appears. The score
			// turns red exactly one tap past the larger count and stays red afterwards.
			if (m_cowScore == m_cowsToSleep)
			{
				// show the sleep button
				zoomShowOption(m_sleep);
			}
			else if (m_cowScore == m_cowsToSnooze)
			{
				// show the snooze button
				zoomShowOption(m_snooze);
			}
			else if (m_cowScore == (Math.max(m_cowsToSleep, m_cowsToSnooze) + 1))
			{
				m_score.setTextColor(1, 0.25f, 0.25f, 1);
			}

			m_score.setText(Integer.toString(m_cowScore));
		}
	}
}
