package com.teldevex.widgets;

import android.opengl.Matrix;

import com.teldevex.glObjects.glLine;
import com.teldevex.glObjects.glMeshContainer;
import com.teldevex.glObjects.glPlane;
import com.teldevex.utilities.Callback;
import com.teldevex.utilities.Common;

import java.util.Vector;

/**
 * Creates a list object (a menu) the user can select items from. 
 */
public class SelectionTable extends glMeshContainer{
	
	//pixel length of the table
	protected float m_tableHeight, m_tableWidth;
	
	//background plane
	private glPlane m_tableBackground;
	
	//top and bottom clipping planes that form the menu "shell"
	private Button m_topClippingPlane, m_bottomClippingPlane;
	
	//pixel length of the total space the options take up as well as aggregate starting pixel
	//if the options will be off of the top of the table by 20 pixels and we want the options to fill up the entire table, then we 
	//don't want the top option to 20 pixels from the top of the table, we want to be drawn at the top
	//we can add this additional scrolling as a protected parameter. We call it "optionDrawStartPixel"
	protected float m_optionDrawStartPixel, m_optionsLength;	
	
	//table Options
	protected glMeshContainer m_optionsContainer;
	protected Vector <SelectionTableOption> m_options;
	
	//adds a plane between options
	protected glMeshContainer m_separatingLine;
	private float m_largestOptionLength;
	protected boolean m_showOptionSeparation;
	
	//scroll bar component
	protected ScrollBar m_scrollBar;
	protected boolean m_showScrollBar;
	
	//control variables
	private boolean m_touched;	
	protected float m_velocity;
	
	//whether or not the objects centers will lock onto the selected object when they rest
	protected boolean m_centerLock;	
	
	/**
	 * SelectionTable Constructor.
	 * @param tableWidth - pixel width of the SelectionTable
	 * @param tableHeight - pixel height of the SelectionTable
	 */
	public SelectionTable(float tableWidth, float tableHeight){
		
		super();
		this.m_name = "Selection Table"; 
		this.m_touched = false;
		this.m_tableWidth = tableWidth;
		this.m_tableHeight = tableHeight;	
		
		//background plane
		this.m_tableBackground = new glPlane(tableWidth, tableHeight);
		// Depth order from back to front: background at -.005, options at .01, separators at +.03,
		// clipping planes at .05, scroll bar at .21.
		this.add(this.m_tableBackground).setCenter(0,0,-.005f);
		
		//top clipping plane
		this.m_topClippingPlane = new Button(tableWidth, tableHeight);
		// The plane's lower edge is at tableHeight/2 - .025*tableWidth, the same line where
		// reorganizeOptionPositions starts the first option. It is drawn at z .05, in front of the
		// options at .01.
		this.m_topClippingPlane.setCenter(0f, tableHeight - .025f*tableWidth, .05f).setColor(0,0,0,0);
		this.add(this.m_topClippingPlane);
		
		//bottom clipping plane
		this.m_bottomClippingPlane = new Button(tableWidth, tableHeight);
		this.m_bottomClippingPlane.setCenter(0f, -tableHeight + .025f*tableWidth, .05f).setColor(0,0,0,0);
		this.add(this.m_bottomClippingPlane);
		
		//options
		this.m_optionDrawStartPixel = 0;
		this.m_optionsContainer = new glMeshContainer();
		this.m_optionsContainer.setCenter(0,0,.01f);
		this.add(m_optionsContainer);		
		this.m_options = new Vector<SelectionTableOption>();
		this.m_largestOptionLength = 0;
		
		//the plane that separates the options
		this.m_showOptionSeparation = false;
		this.m_separatingLine = new glMeshContainer();
		// The separator spans 95% of the table width, the same width given to each option's
		// background in addOption.
		float [] from = {-m_tableWidth*.95f/2, 0, 0};
		float [] to = {m_tableWidth*.95f/2, 0, 0};
		glLine line = new glLine(from, to);
		this.m_separatingLine.add(line);
		
		//scroll bar
		this.m_showScrollBar = true;
		// The bar runs 95% of the table height and is at most .2 wide.
		this.m_scrollBar = (ScrollBar)this.addCustomDrawable(new ScrollBar(tableHeight*.95f, Math.min(.2f, tableWidth/10.0f)));
		this.m_scrollBar.m_parentContainer = this;
		this.m_scrollBar.setOrientation(ScrollBar.VERTICAL_BAR);
		//tells the scroll bar that it's parent object's size converges at the center
		this.m_scrollBar.setCoordinateWatcher(new Callback <Float>(){
			
			public Float call(){
				// The scroll bar follows the options container's y offset, which
				// recalculateDrawCenter sets.
				return m_optionsContainer.getCenterCoordinate(1);
			}
		});
		//note: scroll bar uses mathematical coordinates completely, so we will have to transform it/
		//for the distance it is from the right of the edge of the dialogue box, to be used in the current pixel density system.
		//Transformation is in respect of this
		this.m_scrollBar.setCenter(+tableWidth/2 - tableWidth/30f, 0, .21f);
		this.m_scrollBar.setColor(1, 1, 1, 0);
		
		//controlled variables
		this.m_velocity = 0;
		
		final SelectionTable thisTable = this;
	
		//updaters
		setUpdateHandler(new Callback <Integer>(){
		
			public Integer call(){
										
				// Returning null ends the coasting steps; returning 25 keeps them going. The same
				// 25 turns velocity into pixels per step, so a velocity of 2 moves 50 pixels, then
				// 45 at 1.8.
				if(thisTable.m_touched || m_velocity == 0){
					return null;
				
				} else if(Math.abs(m_velocity) <= .1){
					
					// At rest the scroll bar fades. With center lock on, the nearest showing
					// option, when within half a unit of the table's center on either side, is
					// pulled to it. This assumes at least one option exists.
					m_velocity = 0;
					if(m_showScrollBar) 
						m_scrollBar.fadeOut();
					
					//if center locking is set
					if(m_centerLock){
						
						float centerCoord = m_optionsContainer.getCenterCoordinate(1) + m_options.get(getNearestOption()).getCenterCoordinate(1);
						if(Math.abs(centerCoord) < .5f){
							m_optionsContainer.addToCenter(0, -centerCoord, 0);
							// The draw start follows, so the next drag or recalculation starts here.
							m_optionDrawStartPixel -= centerCoord * Common.m_pixelDensity;
						}
					}
					return null;
				
				} else {
					
					//keep scrolling with the remaining velocity, slowing it down each step
					m_optionDrawStartPixel += m_velocity * 25;
					recalculateDrawCenter(true);					
					// Each step keeps 90% of the velocity, so a velocity of 1 falls to .1 or below
					// after about 22 steps and then stops.
					m_velocity *= .90f;
					
					return 25;
				}	
			}
		
		});
		
		this.m_centerLock = false;
		
	}
	
	/**
	 * Draw each of the aggregated drawable objects in the container
	 */
	public void draw(){
		
		//polls the semaphore that signifies that a draw wants to take place
		//retrieves control of the openGL matrix resource
		try{
	
			// The semaphore is held for the whole draw so layout and positioning calls cannot
			// change matrices or offsets mid-frame.
			m_semaphore.acquire();

			this.pushMatrix();

			//translate matrix state to the center of the glMeshContainer
			Matrix.translateM(m_modelMatrix, 0, m_xp, m_yp, m_zp);

			//rotate matrix state in 3 axes
			Matrix.rotateM(m_modelMatrix, 0, m_xr, 1f, 0, 0);
			Matrix.rotateM(m_modelMatrix, 0, m_yr, 0, 1f, 0);
			Matrix.rotateM(m_modelMatrix, 0, m_zr, 0, 0, 1f);
			
			//draw the separating lines between the options
			this.pushMatrix();
				
				//move the separating lines in front of the options
				Matrix.translateM(m_modelMatrix, 0, 0f, 0f, .03f);
				
				//draw a line below each option
				if(m_showOptionSeparation){
				
					// drawYCoord is the option's bottom edge in table coordinates. Only lines
					// inside the central 95% of the height are drawn.
					for(int count = 0; count < this.m_options.size(); ++ count){
						
						//if the current y coordinate for this button is with the bounds of a clipping rect, then draw else don't
						float drawYCoord = m_optionsContainer.getCenterCoordinate(1) + m_options.get(count).getCenterCoordinate(1) - this.m_options.get(count).m_sizeH/2;	
						if(Math.abs(drawYCoord) < (m_tableHeight*.95)/2){
							
							this.m_separatingLine.setCenter(0, drawYCoord, 0);
							this.m_separatingLine.draw();
						}
					}

				}

			this.popMatrix();
			
			//draw the contained objects
			for (int count = 0; count < m_container.size(); count++) {
				
				this.pushMatrix();
				
					if(m_container.get(count) != null)
						m_container.get(count).draw();

				this.popMatrix();
			}
			
			if(m_showScrollBar){
			
				this.pushMatrix();				
				
					this.m_scrollBar.draw();

				this.popMatrix();
			}

			//draw overlay glMeshContainer
			for(int i = 0; i < m_popupContainer.size(); i ++) {

				if(m_popupContainer.get(i).isObjectShowing()){

					this.pushMatrix();

					if(m_popupContainer.get(i) != null){
						m_popupContainer.get(i).draw();
					}

					this.popMatrix();
				}
			}

			this.popMatrix();
			
			m_semaphore.release();

		}catch(InterruptedException e){
			
			System.out.println(e);
		}
		
	}
	
	/**
	* Resets textures associated with each of the components and options of the SelectionTable
	*/
	public void resetTexture(){
			
		//resetTexture(); from superclass
		super.resetTexture();
		
		/** resets the texture coordinates of each table option */
		for(int i = 0; i < this.m_options.size(); ++ i){
			m_options.get(i).resetTexture();
		}
	}
	
	/**
	 * sets the base color of the table
	 * @param r - red value (0.0f - 1.0f)
	 * @param g - green value (0.0f - 1.0f)
	 * @param b - blue value (0.0f - 1.0f)
	 * @param a - alpha value (0.0f - 1.0f)
	 */
	public glMeshContainer setColor(float r, float g, float b, float a){
		
		this.m_tableBackground.setColor(r, g, b, a);
		return this;
	}
	
	public SelectionTable loadBitmap(int resourceId, String extension){
		
		this.m_tableBackground.loadBitmap(resourceId, extension);
		return this;
	}
	
	/**
	 * Removes an option from the SelectionTableOption
	 * @param deletePos
	 */
	public void removeOption(int deletePos){

		//remove option from container
		this.m_optionsContainer.remove(deletePos);

		//remove option from table
		this.m_options.remove(deletePos);

		//position options in their respective locations		
		this.reorganizeOptionPositions();
		
    	//refactor scrollable length for scrollBar
    	this.m_scrollBar.setScrollableLength(m_optionsLength);
    	// Layout must run first so m_optionsLength reflects the removal before the bar and the
    	// clamp use it.
    	this.m_scrollBar.updateScrollbar();
    	
    	//only now are we ready to calculate proper clipping room for options
    	this.recalculateDrawCenter(true);
    	
    	// Visibility here uses the raw start pixel, which after the clamp above has no overscroll
    	// to damp.
    	this.toggleOptionsShowable(this.m_optionDrawStartPixel/Common.m_pixelDensity);
	}
	
	/**
	 * Adds an option to a SelectionTableOption
	 * @param position - position in the List at which to place the Option
	 * @param newOption - the option to add
	 * @return option - option that was to be placed 
	 */
	public SelectionTableOption addOption(int position, final SelectionTableOption newOption){

		// Each option's callbacks capture their own option, so colors change only on the one
		// touched.
		final SelectionTableOption thisOption = newOption;

		//dimension the newly added option to the width of the SelectionTable
		newOption.m_optionBackground = new Button(m_tableWidth*.95f, newOption.m_sizeH);

		//center the option on the top of the stack		
		newOption.m_optionBackground.setCenter(0, 0, .005f);

		//attach drag callback
		newOption.m_optionBackground.attachActionCallback(Common.TOUCH_MOVE, new Callback <Boolean>(){

			// Dragging restores the normal color, so the press highlight clears once the user
			// scrolls. Validation is off while dragging, so overscroll is allowed and only damped,
			// not clamped.
			public Boolean call(Common.TouchEvent e){

				thisOption.getOptionBackground().setColor(thisOption.m_optionBackgroundColor[0], thisOption.m_optionBackgroundColor[1], thisOption.m_optionBackgroundColor[2], thisOption.m_optionBackgroundColor[3]);
			
				//if the scrollBar is not showing then fade it in
				if(m_showScrollBar && !m_scrollBar.m_isShowing){
					
					m_scrollBar.fadeIn();
				}
				
				//add displacement
				m_optionDrawStartPixel += e.m_lastY - e.m_Y;
				
				//possibly remove clipping rectangle overlays						
				recalculateDrawCenter(false);
				return null;
			}

		});		

		//attach released callback
		newOption.m_optionBackground.attachActionCallback(Common.TOUCH_UP, new Callback <Boolean>(){

			// Clearing m_touched lets the update handler coast again. Validation runs before
			// velocity is set, so a release past either end snaps back and zeroes any coasting.
			public Boolean call(Common.TouchEvent e){

				//we want to start calculating the object's speed in unconstrained time
				m_touched = false;
				
				thisOption.getOptionBackground().setColor(thisOption.m_optionBackgroundColor[0], thisOption.m_optionBackgroundColor[1], thisOption.m_optionBackgroundColor[2], thisOption.m_optionBackgroundColor[3]);
				//automatically put vector in correct bounds as an inertial whole
				recalculateDrawCenter(true);
				
				//if the object is just sitting with no velocity
				if(m_optionDrawStartPixel == 0){
					
					// This is a tiny nonzero velocity rather than 0, because 0 makes the update
					// handler return at once. It is at or below .1, so the next step runs the
					// at-rest branch: fade, then center lock. The else branch adds .0001 for the
					// same reason.
					m_velocity = .001f;
				
				//else the object was just being manipulated
				} else {
					//calculate resultant velocity of the object
					m_velocity = e.m_deltaY/(e.m_time - e.m_lastTime) + .0001f;
				}
				//ensure that update handler continuously runs to move the object if it is still moving
				Common.m_scene.forceUpdate();				
				return null;
			}

		});	

		//attach pressed callback
		newOption.m_optionBackground.attachActionCallback(Common.TOUCH_DOWN, new Callback <Boolean>(){

			public Boolean call(Common.TouchEvent e){

				// Pressing halts coasting. The update handler does nothing while m_touched is set.
				m_touched = true;
				thisOption.getOptionBackground().setColor(thisOption.m_selectedOptionBackgroundColor[0], thisOption.m_selectedOptionBackgroundColor[1], thisOption.m_selectedOptionBackgroundColor[2], thisOption.m_selectedOptionBackgroundColor[3]);

				//eliminate velocity this object had previously since the object is now being controlled by the user
				m_velocity = 0;
				return null;
			}

		});

		/**
		 * change this to change the color of each option
		 */
		newOption.m_optionBackground.setColor(newOption.m_optionBackgroundColor[0], newOption.m_optionBackgroundColor[1], newOption.m_optionBackgroundColor[2], newOption.m_optionBackgroundColor[3]);
		
		//add option to glMeshContainer
		newOption.add(0, newOption.m_optionBackground);
		
		//add option to options vector
		this.m_options.add(position, newOption);
		
		//add option to the options container
		this.m_optionsContainer.add(position, newOption);

		//set parent of table option to this manager
		newOption.m_parentContainer = this.m_optionsContainer;

		//reposition options in correct locations
		this.reorganizeOptionPositions();

    	//refactor scrollable length for scrollBar
    	this.m_scrollBar.setScrollableLength(m_optionsLength);
    	// The scrollable length must be refreshed after layout, since reorganizeOptionPositions
    	// recomputes m_optionsLength.
    	this.m_scrollBar.updateScrollbar();

    	//hide the new option if the option before it is hidden
    	if(position - 1 >= 0 && !this.m_options.get(position - 1).isObjectShowing())
    		newOption.showObject(false);
    	
    	//toggle options that should be drawn
    	toggleOptionsShowable(this.m_optionDrawStartPixel/Common.m_pixelDensity);

    	//adjust clipping planes if the largest option is larger
    	m_largestOptionLength = Math.max(m_largestOptionLength, newOption.m_sizeH);
    	
    	// The planes are rebuilt 1.5 times the tallest option high. The offset keeps each inner
    	// edge on the line at tableHeight/2 - .025*width. For height 10, width 8 and a tallest
    	// option of 2, the center is 6.3 and the lower edge is 4.8.
    	if(m_topClippingPlane.m_height != m_largestOptionLength){
    		
    		//tell the plane to reoffset and to reset it's textures
    		//clipping planes are larger than they should be since only part of them should show as objects scroll into view
    		//shift it to the right point
    		float offset =  ((m_tableHeight + m_largestOptionLength*1.5f)/2 - m_tableWidth*.025f);
    		
    		//top plane
    		this.m_topClippingPlane.rebuildButton(m_tableWidth, m_largestOptionLength*1.5f);
    		this.m_topClippingPlane.setCenter(0, offset, .05f);
    		
    		//bottom plane
    		this.m_bottomClippingPlane.rebuildButton(m_tableWidth, m_largestOptionLength*1.5f);
    		this.m_bottomClippingPlane.setCenter(0, -offset, .05f);
    	}
    
		//return added option
		return newOption;
	}
	
	/**
	 * Given current options, lays them out end to end, using their y_pixel_size as appropriate
	 */
	protected void reorganizeOptionPositions(){
		
		try{
	
			//block resource before it is used
			m_semaphore.acquire();

			//where y position should begin in its coordinate frame. IF positioning an option, we would use this and add this option's size
			float indexedYCoord = m_tableHeight/2 - m_tableWidth*.025f;		
			this.m_optionsLength = 0;

			// Options stack downward from tableHeight/2 - .025*width. For height 10, width 8 and
			// option heights 2 and 3, the centers are 3.8 and 1.3 and m_optionsLength is 5.
			for(int i = 0; i < this.m_options.size(); ++ i){

				SelectionTableOption thisOption = this.m_options.get(i);

				//offset it by it's size, since glMeshContainer determines centers. Convert from pixel to mathematical coordinate system
				thisOption.setCenter(0, (indexedYCoord - thisOption.m_sizeH/2), 0);

				//move downwards off board by this option's size
				indexedYCoord -= thisOption.m_sizeH;

				//keep a record of how much space our options take up since we have to keep this in mind in our scrolling model
				this.m_optionsLength += thisOption.m_sizeH;
			}
	
			//release resource
			m_semaphore.release();

		}catch(InterruptedException e){

			System.out.println(e);
		}
	}
	
	
	/**
	 * Recalculates where the draw center of the option list should be
	 * @param doValidation - whether or not to clamp the draw start pixel within bounds
	 */
	protected void recalculateDrawCenter(boolean doValidation){
		
		//when you have release a drag and you are either on top of the table or are below the bottom
		if(this.m_optionDrawStartPixel > 0 && this.m_optionsLength < this.m_tableHeight*.95f){
		
			//we must be on top of the table
			this.m_optionDrawStartPixel = 0;

		//if we should make some effort to put the drawCenter within bounds
		}else if(doValidation) {

			//if we should be at the top of the menu
			if(this.m_optionDrawStartPixel < 0){

				// Pulling past the top snaps back to the first option and stops coasting.
				this.m_optionDrawStartPixel = 0;
				this.m_velocity = 0;
					
				//hide the scroll bar
				if(m_showScrollBar)
					m_scrollBar.fadeOut();
			
			//if we're past the end of the options
			}else if(this.m_optionsLength > this.m_tableHeight*.95f && (this.m_optionDrawStartPixel > (this.m_optionsLength - this.m_tableHeight + this.m_tableWidth*.05f)*Common.m_pixelDensity)) {

				// This clamps so the last option's bottom edge sits .025*width above the table
				// bottom, matching the top margin. For height 10, width 8 and options length 15,
				// the container offset is 5.4 and the last bottom lands at -4.8.
				this.m_optionDrawStartPixel = (this.m_optionsLength - this.m_tableHeight + this.m_tableWidth*.05f)*Common.m_pixelDensity;
				this.m_velocity = 0;
				
				//hide the scroll bar
				if(m_showScrollBar)
					m_scrollBar.fadeOut();
			}
		}
		
		//correct clipping percentage
		float clippingPixel = m_optionDrawStartPixel;

		//the following are performed if we need some areas to clip:
		//if we are at the top of the stack and pulling down
		if(clippingPixel < 0){

			//dampen the overscroll; the power is taken of the positive value, so the result is mirrored back
			clippingPixel = -(float)Math.pow(-clippingPixel, .65);

			//we have to clip the bottom
		}else if(this.m_optionsLength > this.m_tableHeight*.95f && clippingPixel/Common.m_pixelDensity > (this.m_optionsLength - m_tableHeight + this.m_tableWidth*.05f)){
			
			//amount scrolled past the end
			clippingPixel += (m_tableHeight - m_optionsLength - m_tableWidth*.05f)*Common.m_pixelDensity;
			                  
			// Past the end, only the excess is damped. After the line above, clippingPixel holds
			// the excess; 100 pixels over shows as about 20, since 100^.65 is about 19.95.
			clippingPixel = (this.m_optionsLength - m_tableHeight + this.m_tableWidth*.05f)*Common.m_pixelDensity +  (float)Math.pow(clippingPixel, .65);
		}

		// Visibility uses the damped position, so hidden options match where the container is
		// drawn.
		this.toggleOptionsShowable(clippingPixel/Common.m_pixelDensity);
		
		try{

			m_semaphore.acquire();

			//move the options container to the correct position
			this.m_optionsContainer.setCenter(0f, (clippingPixel)/Common.m_pixelDensity, 0);	

			this.m_scrollBar.updateScrollbar();
			
			m_semaphore.release();

		}catch(InterruptedException e){
			
			System.out.println(e);
		};
	}
	
	
	
	/**
	 * Only draw options that are to presently appear
	 */
	protected SelectionTable toggleOptionsShowable(float drawCenter){
		
		// An option is hidden only when it lies wholly outside the full table height. Options that
		// overlap an edge stay shown and the clipping planes cover the overhang.
		for(int i = 0; i < m_options.size(); ++ i){
			
			SelectionTableOption tmp = this.m_options.get(i);
			
			//draw center coordinate should end up at the same place on the slider regardless of
			//your pixel density
			float absoluteCenterCoord = (drawCenter) + tmp.getCenterCoordinate(1);

			//the option lies entirely above the table
			if(absoluteCenterCoord - tmp.m_sizeH/2 > m_tableHeight/2){
				
				tmp.showObject(false);
			}
			//the option lies entirely below the table
	        else if(absoluteCenterCoord + tmp.m_sizeH/2 < -m_tableHeight/2){
	        	
	        	tmp.showObject(false);
	        }
			
			else
				tmp.showObject(true);
		}
		
		return this;
	}

	/**See m_showOptionSeparation */
	public SelectionTable showOptionSeparation(boolean showSeparation){
		
		this.m_showOptionSeparation = showSeparation;
		return this;
	}
	
	/**See this.m_showScrollBar */
	public SelectionTable showScrollbar(boolean showScrollbar){
		
		this.m_showScrollBar = showScrollbar;
		return this;
	}
	
	/**@return a reference to the SelectionTable's scroll bar**/
	public ScrollBar getScrollBar(){
		
		return this.m_scrollBar;
	}
	
	/**
	 * Sets if the table should align its center with nearestOption following the completion of scrolling
	 */
	public SelectionTable setCenterLock(boolean centerLock){
	
		this.m_centerLock = centerLock;							
		return this;
	}
	
	/**
	 * Gets the nearest option from the center of the drawn table window (nearest center)
	 * @return nearestOption - the index of the nearest option
	 */
	protected int getNearestOption(){
		
		// Hidden options are skipped. The result is 0 when nothing showing is nearer than
		// m_optionsLength, and -1 if the wait is interrupted.
		int optionIndex = 0;
		float closestDistance = m_optionsLength;

		try{
			
			m_semaphore.acquire();
			
			//the current y coordinate of the options container must be taken into account when considering the absolute coordinate of our objects
			float optionsContainerYOffset = m_optionsContainer.getCenterCoordinate(1);
			
			//iterate over each of the objects
			for(int i = 0; i < this.m_options.size(); ++ i){

				if(m_options.get(i).isObjectShowing()){
					float yCoord = optionsContainerYOffset + m_options.get(i).getCenterCoordinate(1);

					//if this option is closer to the center than what we've found beforehand, then update it
					if(Math.abs(yCoord) < closestDistance){

						closestDistance = Math.abs(yCoord);
						optionIndex = i;
					}
				}				
			}
			
		m_semaphore.release();
		}catch(InterruptedException e){
			
			optionIndex = -1;
		}
		
		return optionIndex;
	}

	/**
	 * Scrolls the table so that the given option is at the top
	 * @return self
	 */
	public SelectionTable pickOption(int optionIndex){
		
		//check that optionIndex is with bounds
		if(optionIndex >= 0 && optionIndex < this.m_options.size()){
		
			//reorganize the positions of the option
			this.reorganizeOptionPositions();

			// This is the height of all options above the chosen one. For heights 2, 3 and 4 and
			// index 2, it is 5, and the draw start pixel becomes 5*m_pixelDensity. The position is
			// set directly, without clamping or damping.
			float startPlaceHolder = 0;
			//this is how far it has been moved up
			for(int i = 0; i != optionIndex; ++ i){

				startPlaceHolder += this.m_options.get(i).m_sizeH;
			}

			//the opposite will be the value that we add onto our initial draw start pixel
			this.m_optionDrawStartPixel = Common.m_pixelDensity*startPlaceHolder;

			//set options general container location to moved coordinates
			this.m_optionsContainer.setCenter(0, startPlaceHolder, this.m_optionsContainer.getCenterCoordinate(2));
			
			//show only objects that will be shown from this point forward
			this.toggleOptionsShowable(startPlaceHolder);

			return this;

			//invalid index, nothing changes
		}else{
			
			return this;
		}
	}
	
	/***
	 * @return m_options
	 */
	public Vector <SelectionTableOption> getOptionsSet(){

		return this.m_options;
	}
	
	/**Returns the number of options in m_options*/
	public int getNumberOfOptions(){
		
		return this.m_options.size();
	}

	/**
	 * sets The Selection Table's velocity
	 * @param velocity - velocity with which to set this to
	 * @return self
	 */
	public SelectionTable setVelocity(float velocity){
		
		this.m_velocity = velocity;
		return this;
	}
	
	/**
	 * The option list is cleared before the container's own teardown.
	 */
	public void destory(){
		//destory your references here
		m_options.clear();	
		
		super.destory();
	}
	
	//table option (to create)
	public static class SelectionTableOption extends glMeshContainer{

		//background image of each table option
		private Button m_optionBackground;
		
		//background color used when the option is selected
		private float [] m_selectedOptionBackgroundColor;
		
		//background color used when the option is not selected
		private float [] m_optionBackgroundColor;
		
		//size of the each option
		protected float m_sizeW, m_sizeH;
		
		/**
		 * Sets both background colors used in either a selected or de-selected state
		 * @param sizeW - pixel width of the SelectionTableOption
		 * @param sizeH - pixel height of the SelectionTableOption
		 */
		public SelectionTableOption(float sizeW, float sizeH){
			
			// The background is created only when the option is added to a table. Until then,
			// setColor just stores the color.
			this.m_optionBackground = null;

			//translucent blue
			this.m_selectedOptionBackgroundColor = new float [] {0, 0, 1, .25f};

			//white without transparency
			this.m_optionBackgroundColor = new float [] {1, 1, 1, 1};

			this.m_sizeW = sizeW;
			this.m_sizeH = sizeH;
			
			m_name = "Sel Table Opt";
		}
		
		public SelectionTableOption setColor(float r, float g, float b, float a){
			
			this.m_optionBackgroundColor[0] = r;
			this.m_optionBackgroundColor[1] = g;
			this.m_optionBackgroundColor[2] = b;
			this.m_optionBackgroundColor[3] = a;
			
			// Without a background yet, the stored color is applied when addOption builds one.
			if(m_optionBackground != null)
				m_optionBackground.setColor(r, g, b, a);
			
			return this;
		}

		/**
		 * Sets the backgound color when a SelectionTableOption is touched
		 * @param r - selected red value
		 * @param g - selected green value
		 * @param b - selected blue value
		 * @param a - selected alpha value
		 * @return self
		 **/
		public SelectionTableOption setSelectedColor(float r, float g, float b, float a){

			// The selected color is only stored here. It is applied on the next press.
			this.m_selectedOptionBackgroundColor[0] = r;
			this.m_selectedOptionBackgroundColor[1] = g;
			this.m_selectedOptionBackgroundColor[2] = b;
			this.m_selectedOptionBackgroundColor[3] = a;
			return this;
		}
		
		/** @return the Button object that makes up the background of this option*/
		public Button getOptionBackground(){
			
			return this.m_optionBackground;
		}
		
	}
}
