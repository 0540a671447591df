/*
 * Builds the alarm ringing screen: a background, time and date text, arrow indicators, a draggable
 * alarm-clock button and two targets labelled SNOOZE and DISMISS. Each animated object registers
 * an update handler, and the Integer it returns is the delay in milliseconds before its next call.
 * The handlers coordinate through shared fields: m_touchDown freezes the ring pulses, m_sinked
 * records whether the button sits over a target, and m_shakeState drives the button's wobble.
 * Dragging the button onto a target sets the label. Releasing it there sets TACommon.m_isSnooze
 * and closes the screen through the activity's back press.
 */
package com.teldevex.touchAlarmLite.Scene;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import com.teldevex.glObjects.glCircleWall;
import com.teldevex.glObjects.glDrawable;
import com.teldevex.glObjects.glMesh;
import com.teldevex.glObjects.glMeshContainer;
import com.teldevex.glObjects.glPlane;
import com.teldevex.glObjects.glScene;
import com.teldevex.glObjects.glText;
import com.teldevex.glObjects.glUtils;
import com.teldevex.glObjects.glZigZag;
import com.teldevex.touchAlarmLite.R;
import com.teldevex.touchAlarmLite.TACommon;
import com.teldevex.utilities.Callback;
import com.teldevex.utilities.Common;
import com.teldevex.widgets.Button;
import com.teldevex.widgets.Dialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Classic extends glScene
{
	/**
	 * These are static and are recomputed from the screen size in buildScene. isNearSink measures
	 * against them, so buildScene must run before any drag.
	 */
	private static float SINKY = 0, SNOOZEX = 0, DISMISSX = 0;
	private SinkOption m_snooze, m_dismiss;
	private boolean m_sinked = false;
	private glMeshContainer m_indicator;
	private glText m_select;
	
	/**
	 * True only between touch down and touch up on the button. While it is set, the ring pulses in
	 * SuperClockie and SinkOption stop advancing.
	 */
	private Boolean m_touchDown = false;
	
	/**
	 * WAIT pauses 1.5 s and then moves to START. START zeroes m_shakeTime and moves to SHAKE,
	 * which wobbles for 1.25 s and then returns to WAIT. PAUSE holds the button upright while it
	 * is touched. DONE leaves the rotation as it is.
	 */
	private static int m_shakeState = 0;
	/**
	 * Milliseconds spent in SHAKE. It grows by 50 on each 50 ms tick of the button handler.
	 */
	private static long m_shakeTime = -1;
	
	private static glText m_time = null, m_ampm = null, m_dayInfo = null;
	
	private static final int SHAKE_PAUSE = -1;
	private static final int SHAKE_WAIT = 0;
	private static final int SHAKE_START = 1;
	private static final int SHAKE = 2;
	private static final int SHAKE_DONE = 3;
	
	private Dialog m_selectBg;
	
	/**
	 * The outer scene, which the nested SuperClockie uses where 'this' would mean the inner
	 * container.
	 */
	private glMeshContainer m_self = this;
	
	public Classic(Context context) {
		super(context);
	}

	@Override
	public void buildScene()
	{	
		// For example, a width of 7 puts SNOOZEX at -2 and DISMISSX at 2. The targets sit a third
		// of the screen height below the centre.
		SNOOZEX = -Common.m_screenWidthOrthographicUnits / 3.5f;
		DISMISSX = Common.m_screenWidthOrthographicUnits / 3.5f;
		SINKY =  -Common.m_screenHeightOrthographicUnits / 3.0f;
		
		// Reset here because the field is static and can still hold SHAKE_DONE from a previous
		// showing.
		m_shakeState = SHAKE_WAIT;
		
		add(new glPlane(Common.m_screenWidthOrthographicUnits, Common.m_screenHeightOrthographicUnits)
			.loadBitmap(R.drawable.aurora, null).setCenter(0, 0, -1));

		// Dark panel shown behind the selection label only while the button is over a target.
		m_selectBg = (Dialog) add(new Dialog(4.8f, 1.5f, 5.0f));
		m_selectBg.setCenter(0, 0, 0.28f);
		m_selectBg.setForegrondColor(0, 0, 0, 0.6f);
		m_selectBg.showObject(false);

		m_time = (glText) add(new glText("", 2.0f));
		m_time.setCenter(0, 3.1f, 0.010f);
		m_time.setTextColor(1, 1, 1, 0.85f);
		
		m_ampm = (glText) add(new glText("", 0.5f));
		m_ampm.setCenter(0, 4.2f, 0.015f);
		m_ampm.setTextColor(1, 1, 1, 0.85f);
		m_ampm.setTypeface(Typeface.BOLD);
		
		m_dayInfo = (glText) add(new glText("", 0.6f));
		m_dayInfo.setCenter(0, 1.9f, 0.015f);
		m_dayInfo.setTextColor(1, 1, 1, 0.85f);
		m_dayInfo.setTypeface(Typeface.BOLD);
		
		// Fills the text at once. After this, the handler below fires at each minute boundary,
		// using the delay that updateTimeInfo returns.
		updateTimeInfo(m_time, m_ampm, m_dayInfo);
		
		m_time.setUpdateHandler(new Callback<Integer>()
		{
			@Override
			public Integer call() 
			{
				// If any text is missing, the time is not formatted and the handler tries again
				// after 1000 ms.
				if( m_time != null && m_ampm != null && m_dayInfo != null )
					return updateTimeInfo(m_time, m_ampm, m_dayInfo);
				else
					return 1000;
			}
		});
		
		// do the up indicator
		m_indicator = (glMeshContainer) add(new glMeshContainer());
		// Two columns of three arrows each, tilted 25 degrees either way. The right column is red
		// and the left column is blue.
		glMeshContainer indicator_right = (glMeshContainer) m_indicator.add(new glMeshContainer()
		.setCenter(0.4f, 0, -0.25f).setRotation(0, 0, 25));
		
		final glDrawable R1 = indicator_right.add(new Arrow().setCenter(0, -0.75f, 0)
			.setColor(1.0f, 0.5f, 0.5f, 1.0f));
		final glDrawable R2 = indicator_right.add(new Arrow().setCenter(0, -1.4f, 0)
			.setColor(1.0f, 0.5f, 0.5f, 1.0f));
		final glDrawable R3 = indicator_right.add(new Arrow().setCenter(0, -2.05f, 0)
			.setColor(1.0f, 0.5f, 0.5f, 1.0f));

		glMeshContainer indicator_left = (glMeshContainer) m_indicator.add(new glMeshContainer()
			.setCenter(-0.4f, 0, -0.25f).setRotation(0, 0, -25));
		final glDrawable L1 = indicator_left.add(new Arrow().setCenter(0, -0.75f, 0)
			.setColor(0.5f, 0.5f, 1.0f, 1.0f));
		final glDrawable L2 = indicator_left.add(new Arrow().setCenter(0, -1.4f, 0)
			.setColor(0.5f, 0.5f, 1.0f, 1.0f));
		final glDrawable L3 = indicator_left.add(new Arrow().setCenter(0, -2.05f, 0)
			.setColor(0.5f, 0.5f, 1.0f, 1.0f));
		
		// The cycle is keyed on which right arrow is at full alpha: R1, then R2, then R3 are lit
		// for 150 ms each, then all are dim for 500 ms, then R1 again. The left column mirrors the
		// right.
		m_indicator.setUpdateHandler(new Callback<Integer>()
		{
			@Override
			public Integer call() 
			{
				if( R1.getAlpha() == 1 )
				{
					R1.setAlpha(0.65f);
					R2.setAlpha(1.0f);
					R3.setAlpha(0.3f);
					L1.setAlpha(0.65f);
					L2.setAlpha(1.0f);
					L3.setAlpha(0.3f);
					return 150;
				}
				else if( R2.getAlpha() == 1)
				{
					R1.setAlpha(0.3f);
					R2.setAlpha(0.65f);
					R3.setAlpha(1.0f);
					L1.setAlpha(0.3f);
					L2.setAlpha(0.65f);
					L3.setAlpha(1.0f);
					return 150;
				}
				else if( R3.getAlpha() == 1)
				{
					R1.setAlpha(0.20f);
					R2.setAlpha(0.20f);
					R3.setAlpha(0.40f);
					L1.setAlpha(0.20f);
					L2.setAlpha(0.20f);
					L3.setAlpha(0.40f);
					return 500;
				}
				else
				{
					R1.setAlpha(1.0f);
					R2.setAlpha(0.2f);
					R3.setAlpha(0.2f);
					L1.setAlpha(1.0f);
					L2.setAlpha(0.2f);
					L3.setAlpha(0.2f);
					return 150;
				}
			}
		});
		 
		// The SinkOption size is width/4.5, and its ring spans 0.2 to 0.225 of that size.
		m_snooze = (SinkOption) add(new SinkOption(Common.m_screenWidthOrthographicUnits / 4.5f, "SNOOZE").setCenter(SNOOZEX, SINKY, 0.05f));
		m_snooze.setColor( 0, 0, 1, 1 );
		
		m_dismiss = (SinkOption) add(new SinkOption(Common.m_screenWidthOrthographicUnits / 4.5f, "DISMISS").setCenter(DISMISSX, SINKY, 0.05f));
		m_dismiss.setColor( 1, 0, 0, 1 );
		
		// The button size is width/4.2. SuperClockie also uses this value as the capture radius in
		// isNearSink.
		add(new SuperClockie(Common.m_screenWidthOrthographicUnits / 4.2f).setCenter(0, 0.5f, 0.10f));
		
		// Label naming the target currently under the button. setStatus recreates it if it is
		// null.
		m_select = (glText) add(new glText("", 1.0f));
		m_select.setCenter(0, 0.0f, 0.30f);
		m_select.setTypeface(Typeface.BOLD);
		m_select.setTextColor(1, 1, 1, 1);
	}
	
	private int updateTimeInfo(glText time, glText AMPM, glText dayInfo)
	{
		// For example, "07:0542PM" gives a time of "7:05" and "PM", and returns (60-42)*1000 =
		// 18000 ms, so the next call lands on the minute.
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mmssaa", Locale.US);
		String fullTimeString = sdf.format(new Date(System.currentTimeMillis()));
		String timeString;
		
		if( fullTimeString.substring(0, 1).equals("0") )
			timeString = fullTimeString.substring(1, 5);
		else
			timeString = fullTimeString.substring(0, 5);
		
		if( !timeString.equals(time.getTextString()) )
		{
			time.setText(timeString);
			
			// The AM/PM text is checked only when the minute text changes.
			if( !AMPM.getTextString().equals(fullTimeString.substring(7, 9)) )
				AMPM.setText(fullTimeString.substring(7, 9));
		}
		
		// For example, "Mon, March 05" is shown as "Mon, March 5".
		sdf = new SimpleDateFormat("EEE, MMMM dd", Locale.US);
		String info = sdf.format(new Date(System.currentTimeMillis()));
		
		if( !info.equals(dayInfo.getTextString()) )
		{
			// drop the leading zero of the day of month
			if( info.charAt(info.length() - 2) == '0' )
				info = info.substring(0, info.length() - 2) + info.charAt(info.length() - 1);
			
			dayInfo.setText(info);
		}
		
		// update it aligned with the minute
		String timeTempString = fullTimeString.substring(5, 7);
		int sec = Integer.parseInt(timeTempString);
		return (60-sec)*1000;
	}
	
	public void setSinkRingSize(SinkOption sink, float size)
	{
		sink.setRingSize(size);
	}
	
	/**
	 * Draggable alarm-clock button with a pulsing ring. Its touch callbacks choose snooze or
	 * dismiss, and its update handler plays the shake.
	 */
	private class SuperClockie extends glMeshContainer
	{
		public SuperClockie(float dim)
		{
			m_ringSize = dim;

			// The ring starts invisible and appears on the first restart of its pulse.
			m_ring = add(new glCircleWall(0.80f * dim, 0.90f * dim, 0).setAlpha(0));
			m_ring.setUpdateHandler(new Callback<Integer>()
			{
				@Override
				public Integer call() 
				{
					// While untouched, the ring grows by 0.04 scale every 40 ms from 0.10 up to 1,
					// with alpha sqrt(1-scale); for example, scale 0.75 gives alpha 0.5. It then
					// restarts after a random 40 to 539 ms.
					if( m_touchDown == false )
					{				
						if( m_ring.getGlobalScale() >= 1 )
						{
							m_ring.setGlobalScale(0.10f);
							m_ring.setAlpha(1);
							return ((int) (Math.random() * 500) + 40);
						}
						else
						{
							m_ring.setGlobalScale(m_ring.getGlobalScale() + 0.04f);
							m_ring.setAlpha( (float) Math.sqrt(Math.max(0, 1 - m_ring.getGlobalScale())) );
							return 40;
						}
					}
					else
					{
						// While the button is held, the ring is fixed at 0.8 scale and 0.7 alpha,
						// and the handler returns null.
						m_ring.setGlobalScale(0.8f);
						m_ring.setAlpha(0.70f);
						return null;
					}
				}
			});

			
			m_clockie = (glMesh) add(new Button(dim, dim).loadBitmap(R.drawable.alarm_mr_clockie, null)
					.setCenter(0, 0, 0.20f));
			
			// touch down
			m_clockie.attachActionCallback(Common.TOUCH_DOWN, new Callback<Boolean>()
			{
				@Override
				public Boolean call(Common.TouchEvent touchEvent) 
				{
					// Pausing the shake keeps the button upright while the finger is down.
					m_touchDown = true;
					m_shakeState = SHAKE_PAUSE;
					
					return null;
				}
			});
			
			// touch up
			m_clockie.attachActionCallback(Common.TOUCH_UP, new Callback<Boolean>()
			{
				@Override
				public Boolean call(Common.TouchEvent touchEvent) 
				{
					// Released away from a target, the button snaps back to its starting point and
					// the shake resumes. Released over a target, snooze is assumed unless the
					// label reads DISMISS.
					if( m_sinked == false )
					{
						m_clockieSelf.setCenter(0, 0.5f, 0.1f);
						m_shakeState = SHAKE_WAIT;
					}
					else
					{
						TACommon.m_isSnooze = true;
						m_shakeState = SHAKE_DONE;
						if( m_select.getTextString().equals("DISMISS") )
							TACommon.m_isSnooze = false;
							
						((Activity) Common.m_context).onBackPressed();
					}

					setStatus("");
					
					m_selectBg.showObject(false);
					
					m_touchDown = false;
					
					// Restarts the ring pulse from its smallest size at full alpha.
					m_ring.setGlobalScale(0.10f);
					m_ring.setAlpha(1);
					
					Common.m_scene.forceUpdate();
					
					m_indicator.setAlpha(1);
					
					return null;
				}
			});
			
			// drag
			m_clockie.attachActionCallback(Common.TOUCH_MOVE, new Callback<Boolean>()
			{
				@Override
				public Boolean call(Common.TouchEvent touchEvent) 
				{
					// Touch deltas are divided by pixel density to turn them into scene units.
					m_clockieSelf.addToCenter(touchEvent.m_deltaX / Common.m_pixelDensity,
							touchEvent.m_deltaY / Common.m_pixelDensity, 0);
				
					setStatus(isNearSink(m_clockieSelf.getCenter()));
					
					// The indicators fade with height, from 1 at the start height of 0.5 down to 0
					// at target level. For example, with SINKY -3 a y of -1.25 gives 1.75/3.5 =
					// 0.5; values outside that range are clamped.
					float ydiff = (m_clockieSelf.getCenterCoordinate(1) - SINKY) / (0.5f - SINKY);
					ydiff = Math.max(0, Math.min(1.0f, ydiff));
					m_indicator.setAlpha(ydiff);
					
					return null;
				}
			});
			
			m_clockie.setUpdateHandler(new Callback<Integer>()
			{
				@Override
				public Integer call()
				{
					// The handler ticks every 50 ms, except that PAUSE polls every 250 ms and WAIT
					// returns 1500 ms.
					if( m_shakeState == SHAKE_PAUSE )
					{
						m_clockie.setRotation(0, 0, 0);
						return 250;
					}
					else if( m_shakeState == SHAKE_DONE)
					{
					}
					else if( m_shakeState == SHAKE_WAIT )
					{
						m_shakeState = SHAKE_START;
						return 1500;
					}
					else if( m_shakeState == SHAKE_START )
					{
						m_shakeTime = 0;
						m_shakeState = SHAKE;
					}
					else if( m_shakeState == SHAKE )
					{
						final float time = m_shakeTime / 1000f;
	
						if( time > 1.25f )
						{
							m_shakeState = SHAKE_WAIT;
							m_clockie.setRotation(0, 0, 0);
						}
						else
						{
							final double gravCompensation = 0.62;
							final float freq = 25;
							final float amplitude = 14;
							
							// The envelope ((t-0.62)/0.62)^2-1 is 0 at t=0 and at about 1.24 s,
							// and -1 at 0.62 s. So the 25 rad/s sine swells and fades; at t=0.31
							// its peak is 14*0.75 = 10.5.
							final double gravity = Math.pow((time - gravCompensation)
									/ gravCompensation, 2) - 1;
							m_clockie.setRotation(0, 0, (float) (Math.sin(freq * time)
									* amplitude * gravity));
						}
					}
					
					m_shakeTime = m_shakeTime + 50;
					
					return 50;
				}
			});
		}
		
		/**
		 * Returns the label of the target whose centre lies within m_ringSize of the button,
		 * checking DISMISS first. A hit enlarges that target's ring to 5.2, shows the panel and
		 * sets m_sinked. A miss sets both rings to 3.6 and clears m_sinked.
		 */
		private String isNearSink(float[] coord)
		{
			String returnString;
			
			if( glUtils.distance(coord[0], coord[1], DISMISSX, SINKY) < m_ringSize )
			{
				m_dismiss.m_ring.setGlobalScale(5.2f);
				m_selectBg.showObject(true);
				m_sinked = true;
				
				returnString = "DISMISS";
			}
			else if( glUtils.distance(coord[0], coord[1], SNOOZEX, SINKY) < m_ringSize )
			{
				m_snooze.m_ring.setGlobalScale(5.2f);
				m_selectBg.showObject(true);
				m_sinked = true;
				
				returnString = "SNOOZE";
			}
			else
			{
				setSinkRingSize(m_snooze, 3.6f);
				setSinkRingSize(m_dismiss, 3.6f);
				
				m_selectBg.showObject(false);
				
				m_sinked = false;
	
				returnString = "";
			}
			
			return returnString;
		}
		
		private void setStatus(String text)
		{
			// buildScene normally creates the label; if it is null, this adds it to the outer
			// scene through m_self.
			if( m_select == null )
			{
				m_select = (glText) m_self.add(new glText("", 1.0f));
				m_select.setCenter(0, 0.0f, 0.30f);
				m_select.setTypeface(Typeface.BOLD);
				m_select.setTextColor(1, 1, 1, 1);
			}
			
			if( !m_select.getTextString().equals(text) )
				m_select.setText(text);
		}
		
		private float m_ringSize;
		private glDrawable m_ring;
		private glMesh m_clockie;
		private glMeshContainer m_clockieSelf = this;
	}
	
	/**
	 * Six-vertex chevron whose middle is lower than its arms (y 0/-0.7 against 0.5/-0.2). It is
	 * 1.8 wide before the 0.4 scale.
	 */
	private class Arrow extends glMesh
	{
		private float [] MESH = new float[]
		{   -0.9f,  0.5f, 0,
			-0.9f, -0.2f, 0,
			0, 0, 0,
			0, -0.7f, 0,
			0.9f,  0.5f, 0,
			0.9f, -0.2f, 0
		};

		public Arrow()
		{
			setMesh(glUtils.matrixScalarMultiply(glZigZag.buildFullArray(MESH), 0.4f));
		}
	}
	
	/**
	 * Target circle with a text label and a ring that pulses outward until the button is touched.
	 */
	private class SinkOption extends glMeshContainer
	{
		public SinkOption(float dim, String txt)
		{
			m_ring = add(new glCircleWall(0.20f * dim, 0.225f * dim, 0));
			
			m_ring.setUpdateHandler(new Callback<Integer>()
			{
				@Override
				public Integer call() 
				{
					// The ring cycle runs from scale 0 to 1 at alpha 1, then grows by 0.11 every
					// 40 ms with alpha sqrt((5-scale)/5); for example, 2.5 gives about 0.71. At 5
					// it resets to 0 and waits a random 0 to 349 ms.
					if( m_touchDown == false )
					{				
						if( m_ring.getGlobalScale() >= 5 )
						{
							m_ring.setGlobalScale(0);
							return ((int) (Math.random() * 350));
						}
						else if( m_ring.getGlobalScale() == 0 )
						{
							m_ring.setGlobalScale(1);
							m_ring.setAlpha(1);
						}
						else
						{
							m_ring.setGlobalScale(m_ring.getGlobalScale() + 0.11f);
							m_ring.setAlpha( (float) Math.sqrt( Math.max(0, 5 - m_ring.getGlobalScale()) / 5.0f) );
						}
					}
					else
					{
						// While the button is held, a target not under it freezes at 3.6 with
						// alpha 0.5. The target under it keeps the 5.2 that isNearSink set.
						if( m_sinked == false )
						{
							m_ring.setGlobalScale(3.6f);
							m_ring.setAlpha(0.5f);
						}
						return null;
					}
					
					return 40;
				}
			});

			add(new glText(txt, dim / 3).setTypeface(Typeface.BOLD).setCenter(0, 0, 0.02f));
		}
		
		/**
		 * The cast is needed because m_ring is held as a glDrawable.
		 */
		public void setColor(float r, float g, float b, float a)
		{
			((glCircleWall) m_ring).setColor(r, g, b, a);
		}

		public void setRingSize(float size)
		{
			m_ring.setGlobalScale(size);
		}
		
		private glDrawable m_ring;
		
		@Override
		public void draw()
		{
			super.draw();
		}
	}

}
