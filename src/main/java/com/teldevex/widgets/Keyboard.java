/*
 * Shows an on-screen keyboard as a GL dialog and types into an attached glText field.
 * buildKeyboard lays out rows of Key buttons, and their click callbacks append text through
 * typeKey, delete the last character, or hide the popup. toggleShift sets m_shift, and
 * Keyboard.draw copies it into m_drawShift once each frame. That copy decides which label each Key
 * draws and which value getKeyValue returns. Call attachEditField before any key is pressed,
 * because the typing and backspace callbacks read m_editField directly.
 */
package com.teldevex.widgets;

import android.opengl.Matrix;

import com.teldevex.glObjects.glDrawable;
import com.teldevex.glObjects.glPlane;
import com.teldevex.glObjects.glText;
import com.teldevex.touchAlarmLite.R;
import com.teldevex.utilities.Callback;
import com.teldevex.utilities.Common;
import com.teldevex.utilities.VibratorManager;

public class Keyboard extends Dialog {
	/**
	 * Key types; Key.draw uses them to pick which shared frame drawable to paint behind its label.
	 */
	private static final int COMMON = 0;
	private static final int SPACEBAR = 1;
	private static final int SHIFT = 2;
	private static final int BACKSPACE = 3;
	private static final int ENTER_EXIT = 4;
	// Label shown on the spacebar; typed as a single space
	private static final String SPECIAL_KEY_SPACEBAR = "____";
	
	/**
	 * Each key type shares one frame instance, drawn inside the key's own pushed matrix. Tinting a
	 * frame tints every key of that type, and shift, backspace and spacebar each have only one
	 * such key.
	 */
	private glDrawable m_common = null;
	private glDrawable m_spacebar = null;
	private glDrawable m_shiftKey = null;
	private glDrawable m_backspace = null;
	private glDrawable m_enter_exit = null;
	
	/**
	 * Enlarged preview bubble shown above the most recently typed key until m_expiredTime passes.
	 */
	private glDrawable m_typedKey = null;
	private glText m_typedKeyText = null;
	/**
	 * Only the Key equal to this reference draws the preview bubble.
	 */
	private Key m_typedKeyPointer = null;
	
	/**
	 * Starts true, so the first letter typed is the uppercase alternative.
	 */
	private boolean m_shift = true;
	/**
	 * Lags m_shift until the next Keyboard.draw, so a key typed right after a shift change still
	 * reports the label that was on screen.
	 */
	private boolean m_drawShift = true;
	private float m_keyboardW, m_keyboardH, m_keyUnitH, m_keyUnitW;
	/**
	 * Wall-clock millisecond deadline; the bubble's update handler hides the preview once the
	 * current time passes it.
	 */
	private Long m_expiredTime;
	
	private glText m_editField;
	
	public Keyboard(float keyboard_width, float keyboard_height) {
		// The dialog is 10% wider than the key area it holds.
		super(keyboard_width * 1.1f, keyboard_height);
		m_name = "Keyboard";
		
		m_keyboardW = keyboard_width;
		m_keyboardH = keyboard_height;
		// Keys are laid out on a grid of 5 rows by 10 columns, and the factor of 0.9 leaves gaps
		// between them; for example, a width of 1.0 gives a unit key width of 0.09.
		m_keyUnitH  = (m_keyboardH * 0.9f) / 5.0f;
		m_keyUnitW  = (m_keyboardW * 0.9f) / 10.0f;
		
		// Frames are dialogs with a white outline and a transparent fill, and their widths are
		// multiples of the unit key width.
		m_common   = new Dialog(m_keyUnitW,          m_keyUnitH, 6.0f).setOutlineColor(1.0f, 1.0f, 1.0f, 1.0f).setForegrondColor(0.0f, 0.0f, 0.0f, 0.0f).setCenter(0.0f, 0.0f, 0.02f);
		m_backspace = new Dialog(m_keyUnitW * 1.4f, m_keyUnitH, 6.0f).setOutlineColor(1.0f, 1.0f, 1.0f, 1.0f).setForegrondColor(0.0f, 0.0f, 0.0f, 0.0f).setCenter(0.0f, 0.0f, 0.02f);
		m_shiftKey  = new Dialog(m_keyUnitW * 1.4f, m_keyUnitH, 6.0f).setOutlineColor(1.0f, 1.0f, 1.0f, 1.0f).setForegrondColor(0.0f, 0.0f, 0.0f, 0.0f).setCenter(0.0f, 0.0f, 0.02f);
		m_enter_exit= new Dialog(m_keyUnitW * 1.8f, m_keyUnitH, 6.0f).setOutlineColor(1.0f, 1.0f, 1.0f, 1.0f).setForegrondColor(0.0f, 0.0f, 0.0f, 0.0f).setCenter(0.0f, 0.0f, 0.02f);
		m_spacebar  = new Dialog(m_keyUnitW * 4.0f, m_keyUnitH, 6.0f).setOutlineColor(1.0f, 1.0f, 1.0f, 1.0f).setForegrondColor(0.0f, 0.0f, 0.0f, 0.0f).setCenter(0.0f, 0.0f, 0.02f);
		// The bubble is 1.3 times a key's size, with an opaque black fill and a bluish outline.
		m_typedKey  = new Dialog(m_keyUnitW * 1.3f, m_keyUnitH * 1.3f, 6.0f).setOutlineColor(0.75f, 0.75f, 1.0f, 1.0f).setForegrondColor(0.0f, 0.0f, 0.0f, 1.0f).setCenter(0.0f, 0.0f, 0.03f);
		
		m_expiredTime = System.currentTimeMillis();
		
		m_typedKey.setUpdateHandler(
			new Callback<Integer>() {
				@Override
				public Integer call() {
					// Returns 25 while the deadline lies ahead; once it has passed, it hides both
					// the bubble and its text and returns null.
					if(System.currentTimeMillis() > m_expiredTime) {
						m_typedKey.showObject(false);
						m_typedKeyText.showObject(false);
					} else
						return 25;
					
					return null;
				}
			}
		);
				
		addCustomDrawable(m_typedKey);
		
		// The text is 1.3 times the normal label height, to match the bubble's scale.
		m_typedKeyText = new glText("", (m_keyUnitH * 0.65f) * 1.3f).setCenter(0.0f, 0.0f, 0.04f).setTextColor(1.0f, 1.0f, 1.0f, 1.0f);
				
		buildKeyboard();
	}
	
	@Override
	public void draw(){
		super.draw();
		
		// Updated only after the whole dialog has drawn, so every key in a frame uses the same
		// shift state.
		m_drawShift = m_shift;
	}
	
	private Keyboard buildKeyboard() {
		// Positions are relative to the keyboard centre and use 95% of its size.
		float keyboard_width  = m_keyboardW  * 0.95f;
		float keyboard_height = m_keyboardH  * 0.95f;
				
		final Keyboard keyboard = this;
		
		String[] commonKeys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
		// Row centres follow h/2 - (2r+1)h/10, giving 0.4h, 0.2h, 0, -0.2h and -0.4h for rows 0 to
		// 4.
		float ypos = (keyboard_height / 2.0f) - (keyboard_height / 10.0f);
		for(int i = 0; i < commonKeys.length; i++) {
			// Column centres follow w/20 + i*w/10 - w/2, so i=0 gives -0.45w and i=9 gives 0.45w.
			float xpos = ((keyboard_width / 20.0f) + i * (keyboard_width / 10.0f)) - (keyboard_width / 2);
			final Key k = (Key) add(new Key(m_keyUnitW, m_keyUnitH, commonKeys[i], null, COMMON).setCenter(xpos, ypos, 0.05f));
			k.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {
				@Override
				public Boolean call(Common.TouchEvent e) {
					VibratorManager.pulseVibrator(50);
					
					// Digits have no alternative and leave the shift state unchanged.
					typeKey(k.getKeyValue());
					clearWhenExpired(k, 250);
					return null;
				}	
			});
		}
		
		String[] topAlphabets = {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P"};
		ypos = (keyboard_height / 2.0f) - (3 * keyboard_height / 10.0f);
		for(int i = 0; i < topAlphabets.length; i++) {
			float xpos = ((keyboard_width / 20.0f) + i * (keyboard_width / 10.0f)) - (keyboard_width / 2);
			final Key k = (Key) add(new Key(m_keyUnitW, m_keyUnitH, topAlphabets[i].toLowerCase(), topAlphabets[i], COMMON).setCenter(xpos, ypos, 0.05f));
			k.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {
				@Override
				public Boolean call(Common.TouchEvent e) {
					VibratorManager.pulseVibrator(50);
					
					typeKey(k.getKeyValue());
					clearWhenExpired(k, 250);
					// Shift is one-shot: typing any letter turns it off after the shifted value
					// has been typed and previewed.
					toggleShift(false);
					return null;
				}	
			});
		}
		
		String[] alphabets = {"A", "S", "D", "F", "G", "H", "J", "K", "L"};
		ypos = 0.0f;
		for(int i = 0; i < alphabets.length; i++) {
			// Shifted half a column: the first key sits at -0.4w and the ninth at 0.4w.
			float xpos = ((keyboard_width / 10) + i * (keyboard_width / 10.0f)) - (keyboard_width / 2);
			final Key k = (Key) add(new Key(m_keyUnitW, m_keyUnitH, alphabets[i].toLowerCase(), alphabets[i], COMMON).setCenter(xpos, ypos, 0.05f));
			k.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {
				@Override
				public Boolean call(Common.TouchEvent e) {
					VibratorManager.pulseVibrator(50);
					
					typeKey(k.getKeyValue());
					clearWhenExpired(k, 250);
					toggleShift(false);
					return null;
				}	
			});
		}
		
		String[] alphabets2 = {"Z", "X", "C", "V", "B", "N", "M"};
		ypos = (keyboard_height / 2.0f) - (7 * keyboard_height / 10.0f);
		for(int i = 0; i < alphabets2.length; i++) {
			// Starts at -0.3w, so the seven keys end at 0.3w.
			float xpos = ((keyboard_width / 5.0f) + i * (keyboard_width / 10.0f)) - (keyboard_width / 2);
			final Key k = (Key) add(new Key(m_keyUnitW, m_keyUnitH, alphabets2[i].toLowerCase(), alphabets2[i], COMMON).setCenter(xpos, ypos, 0.05f));
			k.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {
				@Override
				public Boolean call(Common.TouchEvent e) {
					VibratorManager.pulseVibrator(50);
					
					typeKey(k.getKeyValue());
					clearWhenExpired(k, 250);
					toggleShift(false);
					return null;
				}	
			});
		}
		
		// Shares row 3 with Z–M, centred 0.07w in from the left edge. Because m_shift starts true,
		// its frame is tinted as active once the keys are built.
		final Key shiftKey = (Key) add(new Key(m_keyUnitW * 1.4f, m_keyUnitH, R.drawable.keyboard_shift, null, SHIFT).setCenter((-keyboard_width / 2) + .7f * (keyboard_width / 10.0f), ypos, 0.05f));
		shiftKey.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {
			@Override
			public Boolean call(Common.TouchEvent e) {
				VibratorManager.pulseVibrator(50);
				
				// Flips shift by hand; the shift stays on until the next letter or space is typed.
				toggleShift(!m_shift);
				return null;
			}	
		});
		
		((Dialog)m_shiftKey).setForegrondColor(.4f, .4f, 1.0f, .25f);
		
		final Key backspaceKey = (Key) add(new Key(m_keyUnitW * 1.4f, m_keyUnitH, R.drawable.keyboard_back, null, BACKSPACE).setCenter((keyboard_width / 2) - .7f * (keyboard_width / 10.0f), ypos, 0.05f));
		// TOUCH_DOWN tints the shared backspace frame, and TOUCH_UP or TOUCH_MOVE clears the tint,
		// so dragging off the key drops the highlight.
		backspaceKey.attachActionCallback(Common.TOUCH_DOWN, new Callback<Boolean>() {
			@Override
			public Boolean call(Common.TouchEvent e) {
				((Dialog)m_backspace).setForegrondColor(.4f, .4f, 1.0f, .25f);
				return null;
			}	
		}).attachActionCallback(Common.TOUCH_UP, new Callback<Boolean>() {
			@Override
			public Boolean call(Common.TouchEvent e) {
				((Dialog)m_backspace).setForegrondColor(.0f, .0f, .0f, .0f);
				return null;
			}	
		}).attachActionCallback(Common.TOUCH_MOVE, new Callback<Boolean>() {
			@Override
			public Boolean call(Common.TouchEvent e) {
				((Dialog)m_backspace).setForegrondColor(.0f, .0f, .0f, .0f);
				return null;
			}	
		}).attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {
			@Override
			public Boolean call(Common.TouchEvent e) {
				VibratorManager.pulseVibrator(50);
				
				// An empty field is left unchanged; once the field becomes empty, shift turns back
				// on so the next letter is uppercase.
				String currentStr = m_editField.getTextString();
				if(currentStr.length() > 0)
					m_editField.setText(currentStr.substring(0, currentStr.length() - 1));
				
				if(m_editField.getTextString().length() == 0)
					toggleShift(true);
				
				return null;
			}	
		});
		
		ypos = (keyboard_height / 2.0f) - (9 * keyboard_height / 10.0f);
		// Sits on bottom row 4 (-0.4h) at the left. It only hides the popup, as the matching key
		// on the right does, and neither changes the text.
		final Key enter_exitKey = (Key) add(new Key(m_keyUnitW * 1.8f, m_keyUnitH, R.drawable.keyboard_gone, null, ENTER_EXIT).setCenter((-keyboard_width / 2) + .9f * (keyboard_width / 10.0f), ypos, 0.05f));
		enter_exitKey.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {
			@Override
			public Boolean call(Common.TouchEvent e) {		
				Common.m_scene.hideScenePopup(keyboard, null);
				return null;
			}	
		});
		
		// Types "," normally and "!" while shift is drawn, without clearing shift.
		final Key comma = (Key) add(new Key(m_keyUnitW, m_keyUnitH, ",", "!", COMMON).setCenter(-keyboard_width * 2.55f / 10.0f, ypos, 0.05f));
		comma.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {
			@Override
			public Boolean call(Common.TouchEvent e) {
				VibratorManager.pulseVibrator(50);
				
				typeKey(comma.getKeyValue());
				clearWhenExpired(comma, 250);
				return null;
			}	
		});
		
		// The spacebar's label maps to " " in getKeyValue. It shows no preview bubble and clears
		// shift.
		final Key spaceBar = (Key) add(new Key(m_keyUnitW * 4.0f, m_keyUnitH, SPECIAL_KEY_SPACEBAR, null, SPACEBAR).setCenter(0.0f, ypos, 0.05f));
		spaceBar.attachActionCallback(Common.TOUCH_DOWN, new Callback<Boolean>() {
			@Override
			public Boolean call(Common.TouchEvent e) {
				((Dialog)m_spacebar).setForegrondColor(.4f, .4f, 1.0f, .25f);
				return null;
			}	
		}).attachActionCallback(Common.TOUCH_UP, new Callback<Boolean>() {
			@Override
			public Boolean call(Common.TouchEvent e) {
				((Dialog)m_spacebar).setForegrondColor(.0f, .0f, .0f, .0f);
				return null;
			}	
		}).attachActionCallback(Common.TOUCH_MOVE, new Callback<Boolean>() {
			@Override
			public Boolean call(Common.TouchEvent e) {
				((Dialog)m_spacebar).setForegrondColor(.0f, .0f, .0f, .0f);
				return null;
			}	
		}).attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {
			@Override
			public Boolean call(Common.TouchEvent e) {
				VibratorManager.pulseVibrator(50);
				
				typeKey(spaceBar.getKeyValue());
				toggleShift(false);
				return null;
			}	
		});
		
		// Mirrors the comma at +0.255w and types "?" while shifted.
		final Key period = (Key) add(new Key(m_keyUnitW, m_keyUnitH, ".", "?", COMMON).setCenter(keyboard_width * 2.55f / 10.0f, ypos, 0.05f));
		period.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {
			@Override
			public Boolean call(Common.TouchEvent e) {
				VibratorManager.pulseVibrator(50);
				
				typeKey(period.getKeyValue());
				clearWhenExpired(period, 250);
				return null;
			}	
		});
		
		final Key enter_exitKey2 = (Key) add(new Key(m_keyUnitW * 1.8f, m_keyUnitH, R.drawable.keyboard_enter, null, ENTER_EXIT).setCenter((keyboard_width / 2) - .9f * (keyboard_width / 10.0f), ypos, 0.05f));
		enter_exitKey2.attachActionCallback(Common.TOUCH_CLICK, new Callback<Boolean>() {
			@Override
			public Boolean call(Common.TouchEvent e) {		
				Common.m_scene.hideScenePopup(keyboard, null);
				return null;
			}	
		});		
		
		return this;
	}
	
	private void clearWhenExpired(Key key, int milis) {
		// Points the bubble at this key and shows that key's current value in it. It sets the
		// deadline to now plus milis (250 ms from the callbacks) and forces a scene update so the
		// bubble appears.
		m_typedKeyPointer = key;
		m_typedKeyText.setText(key.getKeyValue());
		
		m_typedKey.showObject(true);
		m_typedKeyText.showObject(true);
		
		m_expiredTime = System.currentTimeMillis() + milis;
		
		Common.m_scene.forceUpdate();
	}
	
	/**
	 * Also recolours the shared shift frame at once, while the key labels follow on the next draw
	 * through m_drawShift.
	 */
	private void toggleShift(boolean enabled) {
		m_shift = enabled;
		
		if(m_shift)
			((Dialog)m_shiftKey).setForegrondColor(.4f, .4f, 1.0f, .25f);
		else 
			((Dialog)m_shiftKey).setForegrondColor(.0f, .0f, .0f, .0f);
	}
	
	public Keyboard attachEditField(glText field) {
		m_editField = field;
		return this;
	}
	
	/**
	 * Appends the value to the end of the field's text; m_editField must already be attached.
	 */
	private void typeKey(String key) {
		String currentString = m_editField.getTextString();
		m_editField.setText(currentString + key);
	}
	
	@Override
	public void onBackPressed() {
		// The back button hides the keyboard just as the enter and exit keys do.
		hideScenePopup(this, null);
	}
	
	/**
	 * A button holding a main label and an optional alternate label; the alternate is drawn while
	 * shift is drawn.
	 */
	private class Key extends Button {		
		private glDrawable m_key;
		private glDrawable m_alt = null;
		private int m_keyType;
		
		/**
		 * Labels loaded from bitmap resources are square, with sides 0.65 of the key height.
		 */
		public Key(float width, float height, int bitmapID, Integer alternative, int type) {
			super(width, height);
			
			m_name = "Key";
			
			setColor(0.0f, 0.0f, 0.0f, 0.0f);
			setCenter(0.0f, 0.0f, 0.03f);
			
			m_key = new glPlane(height * 0.65f, height * 0.65f).setCenter(0.0f, 0.0f, 0.03f).loadBitmap(bitmapID, null);
			
			if(alternative != null) {
				m_alt = new glPlane(height * 0.65f, height * 0.65f).setCenter(0.0f, 0.0f, 0.03f).loadBitmap(alternative, null);
			}
			
			m_keyType = type;
		}
		
		/**
		 * Text labels use a height of 0.65 of the key height and are drawn in white.
		 */
		public Key(float width, float height, String text, String alternative, int type) {
			super(width, height);
			
			m_name = "Key";
			
			setColor(0.0f, 0.0f, 0.0f, 0.0f);
			setCenter(0.0f, 0.0f, 0.03f);
			
			m_key = new glText(text, height * 0.65f).setCenter(0.0f, 0.0f, 0.03f).setTextColor(1.0f, 1.0f, 1.0f, 1.0f);
			
			if(alternative != null) {
				m_alt = new glText(alternative, height * 0.65f).setCenter(0.0f, 0.0f, 0.03f).setTextColor(1.0f, 1.0f, 1.0f, 1.0f);
			}
			
			m_keyType = type;
		}
		
		@Override
		public void draw() {
			super.draw();
			
			// Draws the shared frame and the bubble relative to this key; popMatrix restores the
			// model matrix afterwards.
			super.pushMatrix();
			
			switch(m_keyType) {
				case COMMON:
					m_common.draw();
					break;
					
				case SPACEBAR:
					m_spacebar.draw();
					break;
					
				case SHIFT:
					m_shiftKey.draw();
					break;
					
				case BACKSPACE:
					m_backspace.draw();
					break;
					
				case ENTER_EXIT:
					m_enter_exit.draw();
					break;
			}
			
			// Keys without an alternate always show the main label.
			if(m_drawShift) {
				if(m_alt != null) {
					m_alt.draw();
				} else {
					m_key.draw();
				}
			} else
				m_key.draw();
			
			if(m_typedKeyPointer == this && m_typedKey.isObjectShowing()) {
				// Lifts the bubble 1.5 unit key heights above the key and slightly forward, inside
				// the pushed matrix.
				Matrix.translateM(m_modelMatrix, 0, 0.0f, m_keyUnitH * 1.5f, 0.05f);
				m_typedKey.draw();
				m_typedKeyText.draw();
			}
			
			super.popMatrix();
		}
		
		@Override
		public void resetTexture() {
			super.resetTexture();
			
			m_key.resetTexture();
			
			if(m_alt != null)
				m_alt.resetTexture();
		}
		
		/**
		 * Only keys built with text labels call this, since it casts the chosen label to glText.
		 */
		public String getKeyValue() {
			String result;
			
			if(m_drawShift && m_alt != null)
				result = ((glText)m_alt).getTextString();
			else 
				result = ((glText)m_key).getTextString();
			
			if(result.equals(Keyboard.SPECIAL_KEY_SPACEBAR))
				result = " ";
	
			return result;
		}
	}
}
