package com.garlevel.event;

import java.util.EventObject;

/**
 * A ViewerEvent is generated When 
 * 1.The user interacts with the Viewer with mouse interaction.
 * 2.The user interacts with the Viewer with options from the popup menu.
 * 3.The user interacts with the Viewer with keys.
 * 4.The user interacts with the Viewer by using the zoom lens.
 * @see UIEvent
 */
public class ViewerEvent extends EventObject
{
	/**
	 * 25% size of image.
	 */
	public static final long RESIZE_25			 = 0x00000001;
	/**
	 * 50% size of image.
	 */
	public static final long RESIZE_50			 = 0x00000002;
	/**
	 * 75% size of image.
	 */
	public static final long RESIZE_75			 = 0x00000004;
	/**
	 * 100% size of image.
	 */
	public static final long RESIZE_100			 = 0x00000008;
	/**
	 * 200% size of image.
	 */
	public static final long RESIZE_200			 = 0x00000010;
	/**
	 * To scan
	 */	
	public static final long RESIZE_SCAN		 = 0x00000020;
	/**
	 * Fit to width
	 */	
	public static final long RESIZE_FTW		     = 0x00000040;
	/**
	 * Fit to height
	 */	
	public static final long RESIZE_FTH		     = 0x00000080;
	/**
	 * Fit to page
	 */	
	public static final long RESIZE_FTP		     = 0x00000100;
	/**
	 * Goto first page
	 */
	public static final long FIRST_PAGE			 = 0x00000200;
	/**
	 * Goto last page
	 */
	public static final long LAST_PAGE			 = 0x00000400;
	/**
	 * Goto next page
	 */
	public static final long NEXT_PAGE			 = 0x00000800;
	/**
	 * Goto previous page
	 */
	public static final long PREVIOUS_PAGE		 = 0x00001000;
	/**
	 * To Enable/Disable lens
	 */
	public static final long ZOOM_LENS			 = 0x00002000;
	/**
	 * To increase resolution of lens
	 */
	public static final long ZOOM_IN		     = 0x00004000;
	/**
	 * To decrease resolution of lens
	 */	
	public static final long ZOOM_OUT			 = 0x00008000;
	/**
	 * To rotate left
	 */
	public static final long ROTATE_LEFT		 = 0x00010000;
	/**
	 * To rotate right
	 */
	public static final long ROTATE_RIGHT		 = 0x00020000;
	/**
	 * To rotate 180
	 */	
	public static final long ROTATE_180		     = 0x00040000;
	/**
	 * 125% size of image.
	 */
	public static final long RESIZE_125			 = 0x00080000;
	/**
	 * 150% size of image.
	 */
	public static final long RESIZE_150			 = 0x00100000;
	/**
	 * 175% size of image.
	 */
	public static final long RESIZE_175			 = 0x00200000;
	/**
	 * To invoke Dialog for custom size
	 */
	public static final long RESIZE_CUSTOM		 = 0x00400000;
	/**
	 * To horizontal flip
	 */	
	public static final long HORIZONTAL_FLIP	 = 0x01000000;
	/**
	 * To vertical flip
	 */	
	public static final long VERTICAL_FLIP		 = 0x02000000;
	/**
	 * To Negate
	 */	
	public static final long NEGATE				 = 0x04000000;
	/**
	 * To increase brightness 
	 */	
	public static final long INCR_BRIGHTNESS	 = 0x08000000;
	/**
	 * To decrease brightness
	 */	
	public static final long DECR_BRIGHTNESS	 = 0x10000000;
	/**
	 * To increase contrast
	 */	
	public static final long INCR_CONTRAST		 = 0x20000000;
	/**
	 * To decrease contrast
	 */	
	public static final long DECR_CONTRAST		 = 0x40000000;

	/**
	 * A bit mask built from the constants above; several requests can be OR-ed together, for
	 * example NEXT_PAGE | ROTATE_LEFT is 0x00010800.
	 */
	public long	viewFlags;
	/**
	 * Creates a Viewer Event	.
	 * @param source The object on which this Event occurred.
	 * @param viewFlags one or more of the Viewer Flags above.
	 */
	public ViewerEvent(Object source, long viewFlags)
	{
		// Test a request with (viewFlags & FLAG) != 0. The bit at 0x00800000 is unused, so
		// HORIZONTAL_FLIP starts at 0x01000000.
		super(source);
		this.viewFlags	= viewFlags;
	}
}
