package com.garlevel.event;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

/**
 * A UIEvent can be generated due to several reasons.One of these can be due to 
 * any one of the following user interactions.
 * 1. MouseEvents at a Viewer or Annotation level or
 * 2. KeyEvent during Zooming with Lens
 * 3. FocusEvents 
 * @see EventObject
 */
public class UIEvent extends EventObject
{
	/**
	 * Mouse Action : Mouse is Pressed
	 */
	public static final int MOUSE_PRESSED	 = 1;

	/**
	 * Mouse Action : Mouse is Released
	 */
	public static final int MOUSE_RELEASED	 = 2;

	/**
	 * Mouse Action : Mouse is Clicked
	 */
	public static final int MOUSE_CLICKED	 = 3;

	/**
	 * Mouse Action : Mouse is Dragged
	 */
	public static final int MOUSE_DRAGGED	 = 4;

	/**
	 * Mouse Action : Mouse is Moved
	 */
	public static final int MOUSE_MOVED	     = 5;

	/**
	 * Mouse Action : Mouse is Entered
	 */
	public static final int MOUSE_ENTERED	 = 6;

	/**
	 * Mouse Action : Mouse is Exitted
	 */
	public static final int MOUSE_EXITED	 = 7;

	/**
	 * Key Action : Key is Pressed
	 */
	public static final int KEY_PRESSED	     = 1;

	/**
	 * key Action : Key is Released
	 */
	public static final int KEY_RELEASED	 = 2;

	/**
	 * Key Action : Key is Typed
	 */
	public static final int KEY_TYPED		 = 3;

	/**
	 * Focus Action : Gained Focus
	 */
	public static final int FOCUS_GAINED	 = 1;
	
	/**
	 * Focus Action : Lost Focus
	 */
	public static final int FOCUS_LOST		 = 2;

	/**
	 * Only one of the mouse, key or focus events is normally present; unused ones are null and
	 * their action fields are meaningless.
	 */
	public MouseEvent	mouseEvent;
	public KeyEvent		keyEvent;
	public FocusEvent	focusEvent;
	/**
	 * Mouse, key and focus action codes overlap (MOUSE_PRESSED, KEY_PRESSED and FOCUS_GAINED are
	 * all 1), so an action must be read together with the event that is non-null.
	 */
	public int			mouseAction;
	public int			keyAction;
	public int			focusAction;
	/**
	 * Image size, view area and scroll position capture the viewer state at the moment the event
	 * was created.
	 */
	public Dimension	imageDimensions;	
	public Dimension	viewArea;
	public Point		xyScrollPosition;
	/**
	 * Scale factors from image to view; for example 0.5 means an image drawn at half size along
	 * that axis.
	 */
	public double		XResizeFactor;
	public double		YResizeFactor;
	
	/**
	 * Creates a UI Event	.
	 * @param source The object on which this Event occurred.
	 * @param mouseEvent Pass in MouseEvent object. Pass null if not 
	 * 	required.
	 * @param mouseAction Pass in Mouse Actions for this UIEvent.
	 * @param keyEvent Pass in KeyEvent object. Pass null if not 
	 * 	required.
	 * @param keyAction Pass in Key Actions for this UIEvent.
	 * @param focusEvent Pass FocusEvent object. Pass null if not 
	 * 	required.
	 * @param focusAction Pass in Focus Actions for this UIEvent. 
	 * @param imageDimensions Image dimension details at the time of
	 * 	UIEvent Generation
	 * @param viewArea Dimension of Viewer window area at the time of
	 *	UIEvent Generation.
	 * @param xyScrollPosition Actual Scroll Position at the time of 
	 * 	UIEvent generation of the viewer window.
	 * @param XResizeFactor Actual Resizing factor in X direction.
	 * @param YResizeFactor Actual Resizing Factor in Y direction.
	 */
	public UIEvent(Object source, MouseEvent mouseEvent, int mouseAction, KeyEvent keyEvent, int keyAction, FocusEvent focusEvent, int focusAction, Dimension imageDimensions, Dimension viewArea, Point xyScrollPosition, double XResizeFactor, double YResizeFactor)
	{
		// All arguments are stored by reference, so later changes to the passed Dimension or Point
		// objects show through the getters.
		super(source);
		this.mouseEvent			= mouseEvent;
		this.mouseAction		= mouseAction;
		this.keyEvent			= keyEvent;
		this.keyAction			= keyAction;
		this.focusEvent			= focusEvent;
		this.focusAction		= focusAction;
		this.imageDimensions	= imageDimensions;
		this.viewArea			= viewArea;
		this.xyScrollPosition	= xyScrollPosition;
		this.XResizeFactor		= XResizeFactor;
		this.YResizeFactor		= YResizeFactor;
	}

	/**
	 * Returns the MouseEvent.
	 * @return MouseEvent if any or else null
	 */
	public MouseEvent getMouseEvent()
	{
		return mouseEvent;
	}

	/**
	 * Returns the KeyEvent.
	 * @return KeyEvent if any or else null
	 */
	public KeyEvent getKeyEvent()
	{
		return keyEvent;
	}

	/**
	 * Returns the FocusEvent.
	 * @return FocusEvent if any or else null
	 */
	public FocusEvent getFocusEvent()
	{
		return focusEvent;
	}
	/**
	 * Returns the Mouse Action.
	 * @return Returns the Mouse Action.
	 */
	public int getMouseAction()
	{
		return mouseAction;
	}

	/**
	 * Returns the Key Action.
	 * @return Returns the Key Action.
	 */
	public int getKeyAction()
	{
		return keyAction;
	}

	/**
	 * Returns the Focus Action.
	 * @return Returns the Focus Action.
	 */
	public int getFocusAction()
	{
		return focusAction;
	}
	/**
	 * Returns the Image dimensions.
	 * @return Image Dimension
	 */
	public Dimension getImageDimensions()
	{
		return imageDimensions;
	}
	/**
	 * Returns Viewer window area.
	 * @return Dimension of View Window area.
	 */
	public Dimension getViewArea()
	{
		return viewArea;
	}
	/**
	 * Returns the Scroll Position. 
	 * @return The scroll position along X and Y axis.
	 */
	public Point getScrollPosition()
	{
		return xyScrollPosition;
	}
	/**
	 * Returns the Resize factor in the horizontal (X axis) direction.
	 * @return Resize Factor along X axis
	 */
	public double getXResizeFactor()
	{
		return XResizeFactor;
	}
	/**
	 * Returns the Resize factor in the vertical (Y axis) direction.
	 * @return Resize Factor along Y axis
	 */
	public double getYResizeFactor()
	{
		return YResizeFactor;
	}
}
