package com.teldevex.widgets;

import android.opengl.Matrix;

import com.teldevex.glObjects.glDrawable;
import com.teldevex.glObjects.glMesh;
import com.teldevex.glObjects.glMeshContainer;
import com.teldevex.glObjects.glText;
import com.teldevex.glObjects.glZigZag;

import java.util.Vector;

/**
 * Dock drawn as a thin front strip with a slanted top band. Options are laid out evenly across it,
 * and each option can show a name label.
 */
public class OptionsDock extends glMeshContainer
{
	private float m_height;
	private float m_width;
	private final float m_iconSizeRatio = 0.7f;
	private glMesh m_dockFront;
	private glMesh m_dockTop;
	private Vector<glDrawable> m_options;
	private Vector<glDrawable> m_optionsText;
	private boolean m_buildOptionText;
	private int[] m_optionTextColor;
	private boolean m_showOptionText;
	private boolean m_resize;
	private glDrawable m_selectedOption;
	
	public OptionsDock(float width, float height)
	{
		super();
		
		// Build the parts
		m_dockFront = new glMesh();
		m_dockTop = new glMesh();
		m_options = new Vector<glDrawable>();
		m_optionsText = new Vector<glDrawable>();
		m_buildOptionText = true;
		// Components run 0-255, as setTextColor takes them.
		m_optionTextColor = new int[4];
		m_name = "OptDock";
		m_showOptionText = false;
		m_resize = false;
		m_selectedOption = null;
		
		// Set default text color (black!)
		m_optionTextColor[2] = 0;
		m_optionTextColor[1] = 0;
		m_optionTextColor[0] = 0;
		m_optionTextColor[3] = 255;

		// Build the rest
		createDockVertices(width,height);
	}
	
	public void createDockVertices(float width, float height)
	{
		m_width = width;
		m_height = height;
		float verts[] = {
			-width/2, -height/2+height/20, 0, 
			-width/2, -height/2, 0,
			width/2, -height/2+height/20, 0,
			width/2, -height/2, 0
		};
		// The front strip covers only the bottom twentieth of the height. With height 2 it spans y
		// -1 to -0.9.
		m_dockFront.setMesh( glZigZag.buildFullArray(verts) );
		add(m_dockFront);
		
		// The top band rises from the strip to one third of the height, inset by width/14 at its
		// upper edge.
		float verts_top[] = {
				-width/2 + width/14, -height/2 + height/3, 0,
				-width/2, -height/2 + height / 20, 0,
				width/2 - width / 14, -height/2 + height/3, 0,
				width/2, -height/2 + height/20, 0
		};
		m_dockTop.setMesh( glZigZag.buildFullArray(verts_top) );
		add(m_dockTop);
	}

	@Override
	public void draw()
	{
		pushMatrix();
		float center[] = getCenter();
		// Every translation below stays inside this push/pop pair, so the dock's center offset
		// never leaks to other drawables.
		Matrix.translateM(m_modelMatrix,0,center[0], center[1], center[2]); //move it
		
		// Draw the dock
		m_dockFront.draw();
		m_dockTop.draw();
		
		// Draw all the options
		for(int i=0;i<m_options.size();i++) {
			// Each option gets its own push/pop, so the resize shifts apply to that option only.
			pushMatrix();
			if(m_options.get(i) != null) {
				if(m_resize) {
					// With resize on, every option drops by 5% of the height. The selected one
					// then rises by 15% of the icon size and keeps full scale, while the others
					// shrink to the icon ratio.
					Matrix.translateM(m_modelMatrix,0, 0, -m_height*0.05f, 0);
					if(m_options.get(i) == m_selectedOption) {
						float hScale = m_height * m_iconSizeRatio;
						Matrix.translateM(m_modelMatrix,0, 0, 0.15f*hScale, 0);
						m_options.get(i).setGlobalScale(1.0f);
					} else {
						m_options.get(i).setGlobalScale(m_iconSizeRatio);
					}
				}
				m_options.get(i).draw();
			}
			popMatrix();
		}
		
		// Draw all the text
		if(m_showOptionText) {
			// Labels are rebuilt only after organizeOptionPositions flags a change, not on every
			// frame.
			refreshOptionsText();
			for(int i=0;i<m_optionsText.size();i++) {
				if(m_optionsText.get(i) != null)
					m_optionsText.get(i).draw();
			}
		}

		popMatrix();
	}
	
	@Override
	public void resetTexture()
	{
		super.resetTexture();
		for(int i=0;i<m_optionsText.size();i++) {
			if(m_optionsText.get(i) != null)
				m_optionsText.get(i).resetTexture();
		}
	}
	
	/**
	 * If this is set, the size of the selected icon option will increase
	 * @param resize	True if you want the size to change with selection
	 * @return	The dock to chain commands
	 */
	public OptionsDock setResizeOption(Boolean resize) {
		m_resize = resize;
		return this;
	}
	
	/**
	 * This will add an option to the menu and show it
	 * @param object	The object to show in the dock
	 * @return	glDrawable version of the object
	 */
	public glDrawable addOption(glDrawable object)
	{
		// Adjust the position of the option to be centered on the dock
		object.setCenter(0,0,object.getCenter()[2]);
		
		// Add it to the dock
		add(object);
		m_options.add(object);
		
		// Organize option positions
		organizeOptionPositions();
		
		// Select the first option
		if(m_selectedOption == null)
			m_selectedOption = object;
		
		return object;
	}
	
	/**
	 * @param object	The object we are adding to the widget
	 * @param optionName	Name that will be use if we want to show the name
	 * @return	glDrawable version of the object
	 */
	public glDrawable addOption(glDrawable object, String optionName)
	{
		// Plan to add the text if a name was passed in
		if(optionName != null)
			m_showOptionText = true;
		
		// Add the option as we would normally
		return addOption( object.attachMeshName(optionName) );
	}
	
	/**
	 * Creates a button from a bitmap and adds it as an option
	 * @param bitmapID	Bitmap resource ID to use
	 * @return	Button that was created
	 */
	public Button addOption(int bitmapID)
	{
		// Icons are square, sized at 70% of the dock height; a height of 2 gives 1.4 by 1.4.
		float hOption = m_height*m_iconSizeRatio;
		float wOption = hOption; // preserve ratio
		
		Button newButton = new Button(wOption,hOption);
		newButton.loadBitmap(bitmapID, null);
		addOption(newButton);
		return newButton;
	}
	
	/**
	 * Creates a button from a bitmap and adds it as an option
	 * @param bitmapID	Bitmap resource ID to use 
	 * @param name	Name that will be constructed with text
	 * @return	Button that was created
	 */
	public Button addOption(int bitmapID, String name)
	{
		if(name != null)
			m_showOptionText = true;
		
		// The cast expects attachMeshName to return the same button it was called on.
		return (Button)addOption(bitmapID).attachMeshName(name);
	}
	
	/**
	 * Moves icons around to equally fill order
	 */
	public void organizeOptionPositions()
	{
		// Space out the objects
		float equalSpace = m_width/(m_options.size()+1);
		float leftOffset;
		float divLength;
		// A single option sits at the center: width/2 from the left edge. This branch also keeps
		// size()-1 from being zero below.
		if(m_options.size() == 1) {
			leftOffset = equalSpace;
			divLength = equalSpace;
		} else {
			// Example with width 10 and 3 options: equalSpace is 2.5, leftOffset is 1.786 and
			// divLength is 3.214, giving x positions -3.214, 0 and 3.214.
			leftOffset = (m_width/(m_options.size()+1)) / 1.4f; // scale out the left buffer a bit
			divLength = (m_width - leftOffset*2)/(m_options.size()-1);
		}
		float xpos = -m_width/2 + leftOffset;	// initial space from edge
		float ypos = -m_height*0.05f; // shift down slightly
		float zpos = m_dockFront.getCenter()[2] + 0.01f; // slightly in front of dock
		for(int i=0;i<m_options.size();i++) {
			m_options.get(i).setCenter(xpos, ypos, zpos);
			xpos += divLength;
		}
		
		// Rebuild the text!
		m_buildOptionText = true;
	}
	
	/**
	 * Rebuild the text when something has changed
	 */
	private void refreshOptionsText()
	{
		if(m_buildOptionText == true)
		{
			m_optionsText.clear();
			
			// Example with height 2: textSize is 0.3 and ypos is 0.85.
			float textSize = m_height * 0.15f; // small fraction of the dock height
			float ypos = ((m_height - textSize)/2);
			float zpos = m_dockFront.getCenter()[2] + 0.01f; // slightly in front of dock
			for(int i=0;i<m_options.size();i++) {
				String namedMesh = m_options.get(i).getMeshName();
				if(namedMesh == null) {
					// The null placeholder keeps m_optionsText index-aligned with m_options.
					m_optionsText.add(null);
				} else {
					glText newText = new glText(namedMesh, textSize);
					newText.setCenter(m_options.get(i).getCenter()[0], ypos, zpos);
					// glText takes components from 0 to 1.
					newText.setTextColor(m_optionTextColor[0]/255f, m_optionTextColor[1]/255f, m_optionTextColor[2]/255f, m_optionTextColor[3]/255f);
					m_optionsText.add(newText);
				}
			}
			
			m_buildOptionText = false;
		}
	}
	
	public glMeshContainer setColor(float r, float g, float b,float a)
	{
		// Six RGBA groups; the front is darkened by 0.4 or 0.2. Components are not clamped, so
		// inputs below 0.4 give negative values.
		float colors[] = {
			r - 0.4f, g - 0.4f, b - 0.4f, a,
			r - 0.2f, g - 0.2f, b - 0.2f, a,
			r - 0.4f, g - 0.4f, b - 0.4f, a,
			r - 0.4f, g - 0.4f, b - 0.4f, a,
			r - 0.2f, g - 0.2f, b - 0.2f, a,
			r - 0.2f, g - 0.2f, b - 0.2f, a
		};
		m_dockFront.setVertexColors(colors);

		// The top band brightens by 0.3 at half alpha on its upper edge and darkens by 0.4 where
		// it meets the strip.
		float colorsTop[] = {
			r + 0.3f, g + 0.3f, b + 0.3f, a / 2,
			r - 0.4f, g - 0.4f, b - 0.4f, a,
			r + 0.3f, g + 0.3f, b + 0.3f, a / 2,
			r + 0.3f, g + 0.3f, b + 0.3f, a / 2,
			r - 0.4f, g - 0.4f, b - 0.4f, a,
			r - 0.4f, g - 0.4f, b - 0.4f, a,
		};
		m_dockTop.setVertexColors(colorsTop);
		
		return this;
	}
	
	/**
	 * This will show/hide the options text
	 * @param show	True shows the text
	 */
	public void setOptionText(boolean show)
	{
		m_showOptionText = show;
	}
	
	/**
	 * This will set the text color
	 * @param r	Red (0-255)
	 * @param g	Green (0-255)
	 * @param b	Blue (0-255)
	 * @param a	Alpha (0-255)
	 */
	public void setTextColor(int r, int g, int b, int a)
	{
		m_optionTextColor[0] = r;
		m_optionTextColor[1] = g;
		m_optionTextColor[2] = b;
		m_optionTextColor[3] = a;
		m_buildOptionText = true;
	}
	
	public void setSelected(glDrawable option)
	{
		m_selectedOption = option;
	}
	
	@Override
	public void destory()
	{
		m_options.clear();
		m_optionsText.clear();
		super.destory();
	}
}
