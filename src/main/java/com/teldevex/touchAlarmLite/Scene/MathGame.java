/*
 * Runs an alarm-dismissal chalkboard quiz: buildScene places the buttons, loads twelve chalk
 * glyphs and makes the first random sum or difference, and draw() paints the question and the
 * typed answer from those glyphs. Each tap on a KeypadButton edits m_input, and OKAY compares it
 * with m_answer, revealing the hidden dismiss button and replacing the question on a match. The
 * dismiss and snooze buttons set TACommon.m_isSnooze and then leave through onBackPressed. draw()
 * skips the digits while m_numbers is null, so buildScene must run first for them to show.
 */
package com.teldevex.touchAlarmLite.Scene;

import android.app.Activity;
import android.content.Context;
import android.opengl.Matrix;

import com.teldevex.glObjects.glDrawable;
import com.teldevex.glObjects.glPlane;
import com.teldevex.glObjects.glScene;
import com.teldevex.touchAlarmLite.R;
import com.teldevex.touchAlarmLite.TACommon;
import com.teldevex.utilities.Callback;
import com.teldevex.utilities.Common;
import com.teldevex.widgets.Button;

public class MathGame extends glScene {
	/**
	 * Compared with TACommon.m_dismissCount in generateQuestion; any other count falls through to
	 * an operand range of 50.
	 */
	private static final int EASY = 3;
	private static final int MEDIUM = 2;
	private static final int HARD = 1;
	/**
	 * PLUS and MINUS double as indices into m_numbers, where slots 10 and 11 hold the sign glyphs,
	 * so drawSign(m_sign) needs no mapping.
	 */
	private static final int PLUS = 10;
	private static final int MINUS = 11;
	/**
	 * Negative so these key codes can never clash with the digit keys 0 to 9 in the KeypadButton
	 * switch.
	 */
	private static final int KEY_BACK = -1;
	private static final int KEY_OKAY = -2;
	/**
	 * Width of each glyph plane and the leftward step between glyphs when a number is drawn.
	 */
	private static final float m_digitWidth = 0.65f;
	
	private glPlane m_numbers[];
	private int m_difficulty;
	private int m_sign;
	private int m_answer;
	private int m_eqNum1;
	private int m_eqNum2;
	/**
	 * The answer typed so far, built one decimal digit at a time by the keypad callbacks.
	 */
	private int m_input = 0;
	/**
	 * Computed once, when the object is created, from the screen size already stored in Common.
	 */
	private float m_questionX = Common.m_screenWidthOrthographicUnits*0.33f;
	private float m_questionY = Common.m_screenHeightOrthographicUnits*0.425f;
	private float m_answerX = Common.m_screenWidthOrthographicUnits*0.33f;
	private float m_answerY = Common.m_screenHeightOrthographicUnits*0.32f;
	private glDrawable m_dismiss;
	private glDrawable m_snooze;
	
	public MathGame(Context ctx) {
		super(ctx);
	}
	
	@Override
	public void buildScene() {
		// The difficulty is read once here, so a later change to TACommon.m_dismissCount only
		// affects the next build.
		m_difficulty = TACommon.m_dismissCount;
		m_numbers = null;
		glPlane background = (glPlane) add(new glPlane(Common.m_screenWidthOrthographicUnits, Common.m_screenHeightOrthographicUnits));
		background.loadBitmap(R.drawable.mathboard,null);
		
		// Snooze/dismiss buttons
		float buttonWidth = Common.m_screenWidthOrthographicUnits*0.26f;
		float buttonHeight = Common.m_screenHeightOrthographicUnits * 0.14f;
		// Starts hidden; only a correct OKAY press shows it, while snooze is visible at once.
		m_dismiss = add(new Button(buttonWidth*1.6f, buttonHeight*0.55f)
		.setCenter(Common.m_screenWidthOrthographicUnits*(-0.23f), Common.m_screenHeightOrthographicUnits*(0.2f), 0.01f)
		.loadBitmap(R.drawable.math_dismiss,null)
		.showObject(false));
		((Button) m_dismiss).attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){
			@Override
			public Boolean call(Common.TouchEvent t) {
				// The snooze choice is set before onBackPressed so the code that handles leaving
				// can read it.
				TACommon.m_isSnooze = false;
				((Activity)Common.m_context).onBackPressed();
				return null;
			}			
		});
		m_snooze = add(new Button(buttonWidth*1.6f, buttonHeight*0.55f)
		.setCenter(Common.m_screenWidthOrthographicUnits*(0.215f), Common.m_screenHeightOrthographicUnits*(0.2f), 0.01f)
		.loadBitmap(R.drawable.math_snooze,null));
		((Button) m_snooze).attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>(){
			@Override
			public Boolean call(Common.TouchEvent t) {
				TACommon.m_isSnooze = true;
				((Activity)Common.m_context).onBackPressed();
				return null;
			}			
		});
		
		// Keypad
		add(new KeypadButton(buttonWidth, buttonHeight, 1).setCenter(Common.m_screenWidthOrthographicUnits*(-0.3f), Common.m_screenHeightOrthographicUnits*(0.07f), 0.01f));
		add(new KeypadButton(buttonWidth, buttonHeight, 2).setCenter(Common.m_screenWidthOrthographicUnits*(-0.005f), Common.m_screenHeightOrthographicUnits*(0.07f), 0.01f));
		add(new KeypadButton(buttonWidth, buttonHeight, 3).setCenter(Common.m_screenWidthOrthographicUnits*(0.292f), Common.m_screenHeightOrthographicUnits*(0.07f), 0.01f));
		add(new KeypadButton(buttonWidth, buttonHeight, 4).setCenter(Common.m_screenWidthOrthographicUnits*(-0.3f), -Common.m_screenHeightOrthographicUnits*(0.082f), 0.01f));
		add(new KeypadButton(buttonWidth, buttonHeight, 5).setCenter(Common.m_screenWidthOrthographicUnits*(-0.005f), -Common.m_screenHeightOrthographicUnits*(0.082f), 0.01f));
		add(new KeypadButton(buttonWidth, buttonHeight, 6).setCenter(Common.m_screenWidthOrthographicUnits*(0.292f), -Common.m_screenHeightOrthographicUnits*(0.082f), 0.01f));
		add(new KeypadButton(buttonWidth, buttonHeight, 7).setCenter(Common.m_screenWidthOrthographicUnits*(-0.3f), -Common.m_screenHeightOrthographicUnits*(0.234f), 0.01f));
		add(new KeypadButton(buttonWidth, buttonHeight, 8).setCenter(Common.m_screenWidthOrthographicUnits*(-0.005f), -Common.m_screenHeightOrthographicUnits*(0.234f), 0.01f));
		add(new KeypadButton(buttonWidth, buttonHeight, 9).setCenter(Common.m_screenWidthOrthographicUnits*(0.292f), -Common.m_screenHeightOrthographicUnits*(0.234f), 0.01f));
		add(new KeypadButton(buttonWidth, buttonHeight, 0).setCenter(Common.m_screenWidthOrthographicUnits*(-0.005f), -Common.m_screenHeightOrthographicUnits*(0.384f), 0.01f));
		add(new KeypadButton(buttonWidth, buttonHeight, KEY_BACK).setCenter(Common.m_screenWidthOrthographicUnits*(-0.3f), -Common.m_screenHeightOrthographicUnits*(0.384f), 0.01f));
		add(new KeypadButton(buttonWidth, buttonHeight, KEY_OKAY).setCenter(Common.m_screenWidthOrthographicUnits*(0.292f), -Common.m_screenHeightOrthographicUnits*(0.384f), 0.01f));
		
		// Slots 0 to 9 hold digit glyphs and 10 to 11 the plus and minus signs; draw() positions
		// and draws them itself.
		m_numbers = new glPlane[12];
	    for(int i=0; i <= m_numbers.length-1;i++){
	    	m_numbers[i] = (glPlane) addCustomDrawable(new glPlane(m_digitWidth,0.9027778f));
	    	switch(i) {
	    	case 0:
	    		m_numbers[i].loadBitmap(R.drawable.chalk_0,null);
	    		break;
	    	case 1:
	    		m_numbers[i].loadBitmap(R.drawable.chalk_1,null);
	    		break;
	    	case 2:
	    		m_numbers[i].loadBitmap(R.drawable.chalk_2,null);
	    		break;
	    	case 3:
	    		m_numbers[i].loadBitmap(R.drawable.chalk_3,null);
	    		break;
	    	case 4:
	    		m_numbers[i].loadBitmap(R.drawable.chalk_4,null);
	    		break;
	    	case 5:
	    		m_numbers[i].loadBitmap(R.drawable.chalk_5,null);
	    		break;
	    	case 6:
	    		m_numbers[i].loadBitmap(R.drawable.chalk_6,null);
	    		break;
	    	case 7:
	    		m_numbers[i].loadBitmap(R.drawable.chalk_7,null);
	    		break;
	    	case 8:
	    		m_numbers[i].loadBitmap(R.drawable.chalk_8,null);
	    		break;
	    	case 9:
	    		m_numbers[i].loadBitmap(R.drawable.chalk_9,null);
	    		break;
	    	case 10:
	    		m_numbers[i].loadBitmap(R.drawable.chalk_p,null);
	    		break;
	    	case 11:
	    		m_numbers[i].loadBitmap(R.drawable.chalk_m,null);
	    		break;
	    	}
	    }
	    
	    // Called last so the first question exists by the time draw() starts using the glyphs.
	    generateQuestion();
	}
	
	@Override
	public void draw() {
		super.draw();

		try {
			// The semaphore is held across the whole push and pop sequence that edits
			// m_modelMatrix.
			m_semaphore.acquire();
			pushMatrix();
			  pushMatrix();
			    // The inner push and pop confine the question's translate and its 0.75 scale, so
			    // the answer translate below starts from the same base matrix.
			    Matrix.translateM(m_modelMatrix, 0, m_questionX, m_questionY, 0.1f);
			    Matrix.scaleM(m_modelMatrix, 0, 0.75f, 0.75f, 1);
			    if(m_numbers!= null)
			        drawQuestion();
			  popMatrix();
			  Matrix.translateM(m_modelMatrix, 0, m_answerX, m_answerY, 0.1f);
			  if(m_numbers!= null)
			    drawDigits(m_input);
			popMatrix();
			m_semaphore.release();
		} catch (InterruptedException e) {
			System.out.println(e);
		}
	}
	
	/**
	 * Draws the least significant digit first and steps left after each one, so the number ends at
	 * the current origin, e.g. 305 draws 5, 0, 3 going leftward; the do-while makes 0 draw a
	 * single "0".
	 */
	private void drawDigits(int number){
	    do{
	      int num = number % 10;
	      m_numbers[num].draw();
	      Matrix.translateM(m_modelMatrix, 0, -m_digitWidth, 0, 0);
	      number /= 10;
	    } while(number != 0);
	}
	
	private void drawSign(int number){
		m_numbers[number].draw();
	    Matrix.translateM(m_modelMatrix, 0, -m_digitWidth, 0, 0);
	  }
	
	/**
	 * Drawn right to left, so the screen reads m_eqNum1, then the sign, then m_eqNum2.
	 */
	private void drawQuestion(){
	    drawDigits(m_eqNum2);
	    drawSign(m_sign);
	    drawDigits(m_eqNum1);
	}
	
	/**
	 * EASY gives range 9, MEDIUM 99 and HARD 999.
	 */
	private void generateQuestion(){
	    int range = 50;
	    if(m_difficulty == EASY)
	      range = 9;
	    else if(m_difficulty == MEDIUM)
	      range = 99;
	    else if(m_difficulty == HARD)
	      range = 999;

	    if(Math.random() < 0.5) {
	      m_sign = PLUS;
	      // Rounding lets m_eqNum1 reach range, while floor keeps m_eqNum2 below it, e.g. EASY
	      // gives 0 to 9 plus 0 to 8, so an answer of at most 17.
	      m_eqNum1 = (int)(Math.round(Math.random()*range));
	      m_eqNum2 = (int)Math.floor(Math.random()*range);
	      m_answer = m_eqNum1 + m_eqNum2;
	    }
	    else {
	      m_sign = MINUS;
	      // Both operands lie in 0 to range-1 and the larger one goes first, so the difference is
	      // never negative; equal values give 0.
	      int tmp1 = (int)(Math.floor(Math.random()*range));
	      int tmp2 = (int)(Math.floor(Math.random()*range));
	      if(tmp1 > tmp2) {
	       m_eqNum1 = tmp1;
	       m_eqNum2 = tmp2;
	      }
	      else {
	       m_eqNum1 = tmp2;
	       m_eqNum2 = tmp1;
	      }
	      m_answer = m_eqNum1 - m_eqNum2;
	    }
	}
	
	/**
	 * A transparent touch area over the keypad artwork, whose key value picks the click action.
	 */
	private class KeypadButton extends Button {
		
		int m_key = 0;
		
		public KeypadButton(float width, float height, final int key) {
			super(width, height);
			setColor(0,0,0,0);
			m_key = key;
			switch(key) {
			case KEY_OKAY:
				attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {
					@Override
					public Boolean call(Common.TouchEvent t) {
						// m_input is cleared whether or not the answer matched, so a wrong entry
						// must be retyped from scratch.
						if(m_answer == m_input) {
							m_dismiss.showObject(true);
							generateQuestion();
						}
						m_input = 0;
						return null;
					}
				});
				break;
			case KEY_BACK:
				attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {
					@Override
					public Boolean call(Common.TouchEvent t) {
						// Integer division drops the last typed digit, e.g. 123 becomes 12.
						m_input /= 10;
						return null;
					}
				});
				break;
			default:
				attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {
					@Override
					public Boolean call(Common.TouchEvent t) {
						// Digits are accepted while the input is under 1000, so it stops at four
						// digits, e.g. 999 can still become 9999.
						if(m_input < 1000)
							m_input = 10*m_input + m_key;
						return null;
					}
				});
				break;
			}
		}
	}
}
