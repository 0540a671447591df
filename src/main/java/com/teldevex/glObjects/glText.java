/*
 * Renders one line of text into a bitmap texture on a plane mesh held in the inherited container,
 * with sizes in scene units of pixels divided by pixel density. Most setters only store a value
 * and raise the rebuild flag, and the next draw call rebuilds the bitmap, plane size and position
 * before drawing, so several setter calls between draws cost one rebuild. The character and width
 * limits are applied during that rebuild and can shorten the stored text for good. Each rebuild
 * stores its bitmap both in a static field shared by all instances and in a per-instance field.
 */
package com.teldevex.glObjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.teldevex.utilities.Common;

public class glText extends glMeshContainer
{
	
	/**
	 * Alignment decides which point m_xps marks: the left edge, the right edge or the center of
	 * the text plane.
	 */
	public static final int LEFT_ALIGNED = 0;
	public static final int RIGHT_ALIGNED = 1;
	public static final int CENTER_ALIGNED = 2;
	
	private int m_fontSize;
	private String m_text;
	private glPlane m_textPlane;
	private int m_alignment;
	/**
	 * Static, so each rebuild of any glText overwrites it; only m_textBitmap keeps this instance's
	 * result.
	 */
	public static Bitmap m_croppedBitmap;
	public static Bitmap m_tmpBitmap;
	private Bitmap m_textBitmap;
	private int m_textBoxSizeY;
	private float m_planeSizeX, m_planeSizeY;
	private int  m_alpha, m_colorR, m_colorG, m_colorB;
	private float m_zps, m_yps, m_xps;
	private boolean m_buildTextBitmap;
	private int m_textStringWidth;
	/**
	 * Both limits use -1 for none and take effect only at the next rebuild, because their setters
	 * leave the rebuild flag alone.
	 */
	private int m_charLimit;
	private float m_sizeLimit;

	
	private int m_typeface;
	
	/**
	 * Text is drawn at this multiple of the font size into a bitmap this many times larger, which
	 * the matrix later shrinks to power-of-two sides.
	 */
	private static final float scale = 2.0f;
	
	public glText(String text, float fontUnitSize)
	{
		m_textPlane = null;
		m_typeface = Typeface.NORMAL;
		m_zps = 0;
		m_yps = 0;
		m_xps = 0;
		m_colorR = m_colorG = m_colorB = 0;
		m_alpha = 255;
		m_alignment = LEFT_ALIGNED;
		m_text = text;
		// Units times pixel density, as in setFontSize. At density 2, size 10 gives 20 px.
		m_fontSize = (int)(fontUnitSize*Common.m_pixelDensity);
		m_name = "glText";
		m_charLimit = -1;
		m_sizeLimit = -1;
		m_tmpBitmap = null;
		
		// The first build creates the plane because m_textPlane is still null, and the plane must
		// exist before it is added to the container.
		buildTextBitmap(false);
		m_container.add(m_textPlane);

	}

	public glText setText(String text)
	{
		m_text = text;
		m_buildTextBitmap = true;
		return this;
	}
	
	public glText setFontSize(float fontUnitSize)
	{
		m_fontSize = (int)(fontUnitSize*Common.m_pixelDensity);
		m_buildTextBitmap = true;
		return this;
	}

	public glText setTypeface(int typeFace)
	{
		m_typeface = typeFace;
		m_buildTextBitmap = true;
		return this;
	}

	
	/**
	 * newPlane true replaces the plane object; false keeps it and only swaps in a mesh of the new
	 * size.
	 */
	public void buildTextBitmap(Boolean newPlane)
	{
		Paint painter = new Paint();
		painter.setTextSize(m_fontSize);
		painter.setAntiAlias(true);
		painter.setTypeface(Typeface.defaultFromStyle(m_typeface));
		painter.setARGB(m_alpha, m_colorR, m_colorG, m_colorB);
		
		if (m_charLimit != -1)
		{
			if (m_text.length() > m_charLimit)
				m_text = m_text.substring(0, m_charLimit);
		}
		
		
		int stringAscent = (int)Math.ceil(-painter.ascent());
		int stringDescent = (int)Math.ceil(painter.descent());
		// Width is at least 2 px, so an empty string still gives a non-empty bitmap.
		m_textStringWidth = (int)Math.max(2, Math.ceil(painter.measureText(m_text)));
		if (m_sizeLimit != -1)
		{
			// m_sizeLimit is in pixels (see setWidthLimit). Characters are dropped from the end,
			// one at a time, until the text fits or is empty (still 2 px wide).
			while (m_textStringWidth > m_sizeLimit && m_text.length() > 0)
			{
					m_text = m_text.substring(0, m_text.length()-1);
					m_textStringWidth = (int)Math.max(2, Math.ceil(painter.measureText(m_text)));
			}
		}
		float newCenterX, newCenterY, newCenterZ;
		
		// At density 2, a 100 px wide text spans 50 units; placed at x 0, its center is 25 when
		// left-aligned and -25 when right-aligned.
		if (m_alignment == LEFT_ALIGNED)
		{
			newCenterX = m_xps+((float)m_textStringWidth)/Common.m_pixelDensity/2.0f;
			newCenterY = m_yps;
			newCenterZ = m_zps;
		}
		else if (m_alignment == RIGHT_ALIGNED)
		{
			newCenterX = m_xps-((float)m_textStringWidth)/Common.m_pixelDensity/2.0f;
			newCenterY = m_yps;
			newCenterZ = m_zps;
		}
		else
		{
			newCenterX = m_xps;
			newCenterY = m_yps;
			newCenterZ = m_zps;
		}
		

		// Height is ascent plus descent at the unscaled size, measured before the painter switches
		// to the doubled size below.
		m_textBoxSizeY = stringAscent+stringDescent;

		int unscaledWidth = (int)(scale*m_textStringWidth);
		int unscaledHeight = (int)(scale*m_textBoxSizeY);

		painter.setTextSize(scale*m_fontSize);
		m_tmpBitmap = Bitmap.createBitmap(unscaledWidth, unscaledHeight, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(m_tmpBitmap);
		m_tmpBitmap.eraseColor(0);


		// The baseline sits at the doubled ascent, so the tallest glyphs start at the top edge.
		canvas.drawText(m_text, 0, scale*stringAscent, painter);

		m_planeSizeX = (float)m_textStringWidth/Common.m_pixelDensity;
		m_planeSizeY = (float)m_textBoxSizeY/Common.m_pixelDensity;
		if (m_textPlane == null || newPlane)
			m_textPlane = new glPlane(m_planeSizeX, m_planeSizeY);
		else
		{
			float[] tmpVert  = glZigZag.createRectZigZagCoords(m_planeSizeX, m_planeSizeY);
			m_textPlane.setMesh(glZigZag.buildFullArray(tmpVert));
		}
		m_textPlane.setCenter(newCenterX, newCenterY, newCenterZ);
		

		Matrix matrix = new Matrix();
		// Shrinks the doubled bitmap straight to power-of-two sides: a 100 by 30 px text is drawn
		// at 200 by 60 and scaled by 128/200 and 32/60 into a 128 by 32 bitmap, while the plane
		// stays 50 by 15 units at density 2.
		matrix.postScale((float)glUtils.roundUpPowerOfTwo(m_textStringWidth)/unscaledWidth, 
				(float)glUtils.roundUpPowerOfTwo(m_textBoxSizeY)/unscaledHeight);
		m_croppedBitmap = Bitmap.createBitmap(m_tmpBitmap, 0, 0, unscaledWidth, unscaledHeight, matrix, false);
		m_textBitmap = m_croppedBitmap; 

		m_textPlane.loadBitmap(m_croppedBitmap);
		m_tmpBitmap.recycle();
		m_tmpBitmap = null;
		
		m_buildTextBitmap = false;	
	}
	
	@Override
	public void draw()
	{
		// The plane keeps its own copy of the pixels. The bitmap stays for getTextBitmap, and the
		// shared one may already be another text's, so neither is recycled here.
		if (m_buildTextBitmap)
			buildTextBitmap(false);
		
		super.draw();
	}
	
	@Override
	public void resetTexture()
	{
		m_buildTextBitmap = true;
	}
	
	@Override
	public glText setCenter(float xpos, float ypos, float zpos)
	{
		m_xps = xpos;
		m_yps = ypos;
		m_zps = zpos;
		// setCenter also switches to center alignment, so the given point becomes the middle of
		// the plane; setTextStart keeps the current alignment.
		setAlignment(CENTER_ALIGNED);
		m_buildTextBitmap = true;
		return this;
	}
	
	public glText setTextStart(float xps, float yps, float zps)
	{
		m_xps = xps;
		m_yps = yps;
		m_zps = zps;
		m_buildTextBitmap = true;
		return this;
	}
	
	public glText setAlignment(int alignment)
	{
		m_alignment = alignment;
		m_buildTextBitmap = true;
		return this;
	}
	
	
	/**
	 * Components run from 0 to 1 and are truncated to 0..255, so 0.5 gives 127.
	 */
	public glText setTextColor(float red, float green, float blue, float alpha)
	{
		m_colorR = (int)(255*red);
		m_colorG = (int)(255*green);
		m_colorB = (int)(255*blue);
		m_alpha = (int)(255*alpha);
		m_buildTextBitmap = true;
		return this;
	}
	
	public String getTextString()
	{
		return m_text;
	}
	
	/**
	 * Measures the way buildTextBitmap does but without rebuilding; with a width limit it shortens
	 * m_text the same way, which changes the text the next build draws. The result is in units:
	 * 120 px at density 2 gives 60.
	 */
	public float getTextStringUnitLength()
	{
		Paint painter = new Paint();
		painter.setTextSize(m_fontSize);
		painter.setAntiAlias(true);
		painter.setTypeface(Typeface.defaultFromStyle(m_typeface));
		int stringWidth = (int)Math.max(2, Math.ceil(painter.measureText(m_text)));
		if (m_sizeLimit != -1)
		{
			while (stringWidth > m_sizeLimit && m_text.length() > 0)
			{
				m_text = m_text.substring(0, m_text.length()-1);
				stringWidth = (int)Math.ceil(painter.measureText(m_text));
			}
		}
		return (float)stringWidth/Common.m_pixelDensity;
	}
	
	public Bitmap getTextBitmap()
	{
		return m_textBitmap;
	}
	
	/**
	 * Plane size in units from the last rebuild, returned in a fresh array.
	 */
	public float[] getTextPlaneDimensions()
	{
		float[] tmp = new float[2];
		tmp[0] = m_planeSizeX;
		tmp[1] = m_planeSizeY;
		return tmp;
	}
	
	public glText setCharacterLimit(int limit)
	{
		m_charLimit = limit;
		return this;
	}
	
	/**
	 * The limit is given in units and stored in pixels, so 50 at density 2 allows 100 px.
	 */
	public glText setWidthLimit(float limit)
	{
		m_sizeLimit = limit*Common.m_pixelDensity;
		return this;
	}
	
}
