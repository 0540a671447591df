/*
 * Renders text wrapped to a fixed width of m_wrapLimit units into one texture on a plane held in
 * the inherited container. buildTextBitmap sets the painter to twice the font size, then calls
 * extractLine repeatedly to find the next break and advance m_substringIndex, drawing each line
 * below the last. stripFormatting removes an inline color tag of the form <r..g..b..> and stores
 * its color, so a line holding a tag is drawn wholly in that color. Setters raise a rebuild flag,
 * and draw rebuilds and reloads the plane's bitmap when the flag is set.
 */
package com.teldevex.glObjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.teldevex.utilities.Common;

public class glTextWrapped extends glMeshContainer {

	private int m_fontSize;
	private String m_text;
	private glPlane m_textPlane;
	private int m_alignment;
	/**
	 * Static and shared with other instances, so each build's bitmap is loaded into the plane
	 * right after the build, as the constructor and draw do.
	 */
	public static Bitmap m_croppedBitmap;
	public static Bitmap m_tmpBitmap;
	private float m_planeSizeX, m_planeSizeY;
	private int  m_alpha, m_colorR, m_colorG, m_colorB;
	private boolean m_buildTextBitmap;
	private int m_textStringWidth;
	/**
	 * Highlight color parsed from a tag, used as 0..255 exactly as written, unlike the base color,
	 * which setTextColor scales from 0..1.
	 */
	private int m_colorRh, m_colorGh, m_colorBh;
	/**
	 * Index where the next line starts; extractLine moves it past the returned text and its break
	 * character, and the build loop stops once it reaches or passes the text length.
	 */
	private int m_substringIndex;
	private float m_wrapLimit;
	private Paint m_painter;

	private int m_typeface;

	private static final float scale = 2.0f;

	public glTextWrapped(String text, float fontUnitSize, float wrapLimit)
	{
		m_textPlane = null;
		m_typeface = Typeface.NORMAL;
		m_colorR = m_colorG = m_colorB = 0;
		m_alpha = 255;
		m_alignment = glText.LEFT_ALIGNED;
		m_text = text;
		m_fontSize = (int)(fontUnitSize*Common.m_pixelDensity);
		m_name = "glText";
		m_wrapLimit = wrapLimit;
		m_tmpBitmap = null;

		// buildTextBitmap does not load the plane's bitmap in this class, so the load must follow
		// it; the plane exists once the first build has run.
		buildTextBitmap();
		m_textPlane.loadBitmap(m_croppedBitmap);
		m_container.add(m_textPlane);

	}

	public glTextWrapped setText(String text)
	{
		m_text = text;
		m_buildTextBitmap = true;
		return this;
	}

	public glTextWrapped setFontSize(float fontUnitSize)
	{
		m_fontSize = (int)(fontUnitSize*Common.m_pixelDensity);
		m_buildTextBitmap = true;
		return this;
	}

	public glTextWrapped setTypeface(int typeFace)
	{
		m_typeface = typeFace;
		m_buildTextBitmap = true;
		return this;
	}


	/**
	 * Returns the raw line starting at index, tags included. Widths are measured with the painter
	 * at doubled size, which is why they are compared with twice the wrap limit. At density 2 with
	 * wrap limit 100, if "aa bb" measures 390 px and "aa bb cc" 410 px, the check at the end fails
	 * (205 ≥ 200), so "aa bb" is returned and the next line starts at "cc".
	 */
	private String extractLine(int index)
	{
		String remainingText = m_text.substring(index, m_text.length());
		String extractedLine = "";

		int iter = 0, prevIter = 0;
		Boolean endOfParsing = false;

		while (!endOfParsing)
		{
			prevIter = iter;
			// The search starts one past the last break, so a space at index 0 of the remainder is
			// never a break point.
			iter = remainingText.indexOf(" ", iter+1);

			if (iter == -1)
			{
				iter = remainingText.length();
				endOfParsing = true;
			}

			// A newline before the next space ends the line there if the text up to it fits; the
			// returned line leaves out the newline, and the next line starts after it.
			int newLine = remainingText.indexOf("\n", prevIter+1);
			if (newLine != -1 && newLine < iter)
			{
				String tmpStr = stripFormatting(remainingText.substring(0, newLine));
				
				int stringWidth = (int)Math.ceil(m_painter.measureText(tmpStr));
				if ((float)stringWidth / Common.m_pixelDensity < (2.0f*m_wrapLimit))
				{
					iter = newLine+1;

					m_substringIndex = index+iter;
					m_textStringWidth = (int)Math.ceil(m_painter.measureText(tmpStr));
					extractedLine = remainingText.substring(0, newLine);
					return extractedLine;
				}
			}

			// The tag is stripped before measuring because tags are not drawn.
			extractedLine = stripFormatting(remainingText.substring(0, iter));

			int stringWidth = (int)Math.ceil(m_painter.measureText(extractedLine));


			// The line ends at the previous space. If the first word alone is too wide, prevIter
			// is 0, and the word is broken after the characters that fit (at least one).
			if ((float)stringWidth / Common.m_pixelDensity >= (2.0f*m_wrapLimit))
			{
				if (prevIter == 0)
				{
					int fits = Math.max(1, m_painter.breakText(remainingText, 0, iter, true, 2.0f*m_wrapLimit*Common.m_pixelDensity, null));
					m_substringIndex = index+fits;
					return remainingText.substring(0, fits);
				}
				extractedLine = remainingText.substring(0, prevIter);
				m_substringIndex = index+prevIter+1;
				return extractedLine;
			}

		}
		// the whole remaining text fits on one line
		extractedLine = remainingText;
		// The +1 moves past the end, which stops the caller's loop.
		m_substringIndex = index+remainingText.length()+1;
		return extractedLine;
	}


	

	public void buildTextBitmap()
	{
		m_painter = new Paint();
		m_painter.setTextSize(m_fontSize);
		m_painter.setAntiAlias(true);
		m_painter.setTypeface(Typeface.defaultFromStyle(m_typeface));
		m_painter.setARGB(m_alpha, m_colorR, m_colorG, m_colorB);

		// Ascent, descent and line height are taken at the unscaled font size, before the painter
		// switches to the doubled size; line positions advance in these units and are doubled when
		// drawn.
		int stringAscent = (int)Math.ceil(-m_painter.ascent());
		int stringDescent = (int)Math.ceil(m_painter.descent());

		int stringHeight = stringAscent+stringDescent;

		m_painter.setTextSize(scale*m_fontSize);
		m_textStringWidth = (int)Math.max(2, Math.ceil(m_painter.measureText(m_text)));



		// Estimate of the line count for the bitmap height: the whole text's doubled width over
		// 95% of the wrap width in pixels, rounded up and raised by 15%, plus one per newline. For
		// 800 px of text, wrap 100 and density 2, 800/190 rounds up to 5, and 5.75 truncates back
		// to 5.
		int numberOfLines = (int)(1.15f*Math.ceil( 
				(float)m_textStringWidth / (m_wrapLimit*0.95f*Common.m_pixelDensity)));


		int renderingIndex = 0;
		while (m_text.indexOf("\n", renderingIndex) != -1)
		{
			renderingIndex = m_text.indexOf("\n", renderingIndex)+1;
			numberOfLines++;
		}

		// The bitmap width is the wrap width doubled in pixels: 100 units at density 2 gives 400
		// px.
		int unscaledWidth = (int)(scale*m_wrapLimit*Common.m_pixelDensity);
		int unscaledHeight = (int)(numberOfLines*stringHeight*scale);

		m_tmpBitmap = Bitmap.createBitmap(unscaledWidth, unscaledHeight, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(m_tmpBitmap);
		m_tmpBitmap.eraseColor(0);

		float linePosY = stringAscent;
		String newLine;
		m_substringIndex = 0;

		Boolean colorChange = false;

		while (m_substringIndex < m_text.length())
		{
			newLine = extractLine(m_substringIndex);

			// Stripping again just before drawing leaves m_textStringWidth at this line's drawn
			// width, which the right and center offsets use, and sets the highlight from its tag.
			String tmpStr = stripFormatting(newLine);
			if (! (newLine.equals(tmpStr)) )
			{
				colorChange = true;
				newLine = tmpStr;
				m_painter.setARGB(m_alpha, m_colorRh, m_colorGh, m_colorBh);
			}

			// Right alignment puts the line's end at the right edge, and center splits the
			// leftover width: a 300 px line in a 400 px bitmap starts at 100 or at 50.
			if (m_alignment == glText.LEFT_ALIGNED)
				canvas.drawText(newLine, 0, scale*linePosY, m_painter);
			else if (m_alignment == glText.RIGHT_ALIGNED)
				canvas.drawText(newLine, (int)(scale*m_wrapLimit*Common.m_pixelDensity - m_textStringWidth), 
						         		 scale*linePosY, m_painter);
			else if (m_alignment == glText.CENTER_ALIGNED)
				canvas.drawText(newLine, (int)(scale*m_wrapLimit*Common.m_pixelDensity - m_textStringWidth)/2, 
         		 scale*linePosY, m_painter);
			linePosY += (float)stringHeight;

			// The highlight lasts one line; the painter returns to the base color before the next.
			if (colorChange)
			{
				m_painter.setARGB(m_alpha, m_colorR, m_colorG, m_colorB);
				colorChange = false;
			}

		}

		m_planeSizeX = m_wrapLimit;
		// The height follows the lines actually drawn: 3 lines of 15 px at density 2 give 22.5
		// units, while the width is always the full wrap limit.
		m_planeSizeY = (linePosY-stringAscent)/Common.m_pixelDensity;
		if (m_textPlane == null)
			m_textPlane = new glPlane(m_planeSizeX, m_planeSizeY);
		else
		{
			float[] tmpVert  = glZigZag.createRectZigZagCoords(m_planeSizeX, m_planeSizeY);
			m_textPlane.setMesh(glZigZag.buildFullArray(tmpVert));
		}
				
		
		Matrix matrix = new Matrix();
		
		// The 2 matches scale. The crop keeps only the rows that were drawn, and at least 2 px, so
		// an empty text still yields a non-empty bitmap.
		unscaledHeight = Math.max(2, (int)(2*(linePosY-stringAscent)));
		
		// Each side is scaled to the power of two at or above its undoubled size: a 400 px wide
		// bitmap (200 undoubled) becomes 256 px wide.
		matrix.postScale((float)glUtils.roundUpPowerOfTwo((float)unscaledWidth/scale)/unscaledWidth,
						(float)glUtils.roundUpPowerOfTwo((float)unscaledHeight/scale)/unscaledHeight);
		
		m_croppedBitmap = Bitmap.createBitmap(m_tmpBitmap, 0, 0, unscaledWidth, unscaledHeight, matrix, false);
		
		m_tmpBitmap.recycle();
		m_tmpBitmap = null;
	
		m_buildTextBitmap = false;
	}

	@Override
	public void draw()
	{
		// The plane keeps its own copy of the pixels; the shared bitmap may already be another
		// text's, so it is not recycled here.
		if (m_buildTextBitmap){
			buildTextBitmap();
			m_textPlane.loadBitmap(m_croppedBitmap);
		}

		super.draw();
	}

	@Override
	public void resetTexture()
	{
		m_buildTextBitmap = true;
	}

	public glTextWrapped setAlignment(int alignment)
	{
		m_alignment = alignment;
		m_buildTextBitmap = true;
		return this;
	}


	public glTextWrapped setTextColor(float red, float green, float blue, float alpha)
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




	public float[] getTextPlaneDimensions()
	{
		float[] tmp = new float[2];
		tmp[0] = m_planeSizeX;
		tmp[1] = m_planeSizeY;
		return tmp;
	}
	
	/**
	 * Side effects: sets m_textStringWidth and the highlight color. Only the first tag is removed,
	 * and its letters must appear in the order r, g, b. A tag without all three returns the text
	 * unchanged, and so does one whose values are not numbers in that order (plain text with
	 * angle brackets).
	 */
	private String stripFormatting(String iter)
	{
		// Width of the text as given; replaced below by the width without the tag when one is
		// removed.
		m_textStringWidth = (int)Math.ceil(m_painter.measureText(iter));
		
		Boolean formattedLine = false;
		
	
		int firstBracket = iter.indexOf("<");
		int closeBracket = iter.indexOf(">");
		if (firstBracket >= 0 && firstBracket < closeBracket)
		{
			if (!formattedLine)
			{
				// The highlight starts as the base color, so a tag missing one of the letters
				// leaves it there.
				m_colorRh = m_colorR;
				m_colorGh = m_colorG;
				m_colorBh = m_colorB;
			
				int iterR = iter.indexOf("r", firstBracket);
				int iterG = iter.indexOf("g", firstBracket);
				int iterB = iter.indexOf("b", firstBracket);
				if (iterR < 0 || iterR >= closeBracket
						|| iterG < 0 || iterG >= closeBracket
						|| iterB < 0 || iterB >= closeBracket)
					return iter;

				try {
					// Each value runs from after its letter up to the next letter or ">":
					// "<r255g0b0>Hi" gives 255, 0, 0 and returns "Hi".
					m_colorRh = Integer.parseInt(iter.substring(iterR+1, iterG));
					m_colorGh = Integer.parseInt(iter.substring(iterG+1, iterB));
					m_colorBh = Integer.parseInt(iter.substring(iterB+1, closeBracket));
				} catch (NumberFormatException | IndexOutOfBoundsException e) {
					return iter;
				}
				formattedLine = true;
			}
			
			// Removes everything from the first "<" through the first ">" and keeps the text on
			// both sides: "a<r1g2b3>b" becomes "ab".
			String tmpStr = iter.substring(0, firstBracket)+iter.substring(closeBracket+1, iter.length());
			m_textStringWidth = (int)Math.ceil(m_painter.measureText(tmpStr));
			
			iter = tmpStr;
			
		
		}
		
		return iter;

	}

}
