package com.garlevel.event;

import java.awt.Color;
import java.awt.Font;
import java.util.EventObject;

/**
 * An AnnotationEvent is generated When 
 * 1. User makes an Annotation or
 * 2. User Changes multiple Selected Annotations or
 * 3. User Requests to Save the Annotations or
 * 4. User Requests to Print the Annotations or
 * 5. User Disabled Annotations or
 * 6. User Enabled Annotations 
 * @see EventObject
 */

public class AnnotationEvent extends EventObject
{
	/////////////////////////////Annotation Constants////////////////////////////
	/**
	 * Annotation types : No Annotation has been done
	 *
	 */
	public static final int NO_ANNOTATION		= 0;
	/**
	 * Annotation types :Solid Line
	 *
	 */
	public static final int SOLID_LINE			= 1;
	/**
	 * Annotation types :Dotted Line
	 *
	 */
	public static final int DOTTED_LINE			= 2;
	/**
	 * Annotation types : Lead Arrow
	 *
	 */
	public static final int LEAD_ARROW			= 3;
	/**
	 * Annotation types: Trail Arrow
	 *
	 */
	public static final int TRAIL_ARROW			= 4;
	/**
	 * Annotation Types: Double Arrow
	 *
	 */
	public static final int DOUBLE_ARROW		= 5;
	/**
	 * Annotation types: Hollow Rectangle 
	 *
	 */
	public static final int HOLLOW_RECTANGLE	= 6;
	/**
	 * Annotation types: Filled Rectangle
	 *
	 */
	public static final int FILLED_RECTANGLE	= 7;
	/**
	 * Annotation types: Hollow Ellipse
	 *
	 */
	public static final int HOLLOW_ELLIPSE		= 8;
	/**
	 * Annotation types : Filled Ellipse 
	 *
	 */
	public static final int FILLED_ELLIPSE		= 9;
	/**
	 * Annotation types: Free Text Annotation
	 *
	 */
	public static final int FREETEXT			= 10;
	/**
	 * Annotation types : Highlight 
	 *
	 */
	public static final int HIGHLIGHT			= 11;
	/**
	 * Annotation types :Wipe out 
	 *
	 */
	public static final int WIPEOUT				= 12;
	/**
	 * Binary Stamps - Annotation types: Sticky Note
	  *
	 */
	public static final int STICKY_NOTE			= 13;
	/**
	 * Binary Stamps - Annotation types: Text Stamps
	 *
	 */
	public static final int TEXT_STAMP			= 14;
	/**
	 * Binary Stamps - Annotation types: Image Stamps 
	 *
	 */
	public static final int IMAGE_STAMP			= 15;
	/**
	 * Text Notes - Annotation types  : Note Icon 
	 *
	 */
	public static final int NOTE_ICON			= 16;
	/**
	 * Annotation types: Free Hand annotation 
	 *
	 */
	public static final int FREE_HAND			= 17;
	/**
	 * Annotation types: Hyper link
	 *
	 */
	public static final int HYPERLINK			= 18;
	/**
	 * Annotation types: Signature
	 *
	 */
	public static final int SIGNATURE			= 19;

	/////////////////////////////Annotation actions//////////////////////
	/**
	 * Action : Draw annotation 
	 *
	 */
	public static final int ACTION_DRAW					= 1;

	/**
	 * Already annotation has been drawn and user wants to change annotation
	 */
	public static final int ACTION_CHANGE				= 2;

	/**
	 * It is user action to save annotation
	 */
	public static final int ACTION_SAVE_ANNOTATIONS		= 3;

	/**
	 * Action codes 4 to 19 and the username codes share one numbering with ACTION_DRAW, so each
	 * value must stay unique within the action field.
	 */
	public static final int ACTION_PRINT				= 4;

	public static final int ACTION_DISABLE_ANNOTATIONS	= 5;

	public static final int ACTION_ENABLE_ANNOTATIONS	= 6;

	/**
	 * Undoes the last annotation change, whereas ACTION_UNDO_ALL undoes every annotation.
	 */
	public static final int ACTION_UNDO					= 7;
	/**
	 * It is user action to undo all annotations
	 */
	public static final int ACTION_UNDO_ALL				= 8;
 	
 	/**
 	 * Group actions 9 to 11 create, select and delete an annotation group.
 	 */
 	public static final int ACTION_NEWGROUP				= 9;

	public static final int ACTION_SELECTGROUP			= 10;

	public static final int ACTION_DELETEGROUP			= 11;
 	
 	public static final int ACTION_PROPERTIES			= 12;

	/**
	 * Values 13 to 19 continue the action sequence; a new action must take the next free number,
	 * not reuse one.
	 */
	public static final int ACTION_SECURE_ANNOTATION 	= 13;

	public static final int ACTION_CUT					= 14;

	public static final int ACTION_COPY					= 15;

	public static final int ACTION_PASTE				= 16;
	/**
	 * Applied to selected annotations to deleting
	 */
	public static final int ACTION_DELETE				= 17;

	public static final int ACTION_REDO					= 18;
	/**
	 * It is user action to redo all annotations
	 */
	public static final int ACTION_REDO_ALL				= 19;
 
 	/**
 	 * The username display toggles are carried in the action field, so their values must not
 	 * collide with any ACTION_ code.
 	 */
 	public static final int SHOW_USERNAME				= 20;

 	public static final int HIDE_USERNAME				= 21;

	/**
	 * Holds one of the annotation type constants; NO_ANNOTATION (0) is used when the event carries
	 * no annotation type, for example on save or print.
	 */
	public int	annotation;
	/**
	 * Holds one of the ACTION_ or username constants; annotation type and action numbers overlap,
	 * so each field must be read against its own constant set.
	 */
	public int	action;
	/**
	 * Color, thickness and font are stored as given, with no default or validation, so listeners
	 * should expect null or zero values for actions that don't draw.
	 */
	public Color	color;
	public int	thickness;
	public Font	font;

	/**
	 * Creates an AnnotationEvent with the following parameters
	 * @param source The object on which this Event occurred.
	 * @param annotation Specifies the type of Annotation To be applied
	 * @param action Specifies the Annotation action 
	 * @param color The Annotation Color to Apply
	 * @param thickness The annotation thickness to Apply
	 * @param font the font type to Apply 
	 */
	public AnnotationEvent(Object source, int annotation, int action, Color color, int thickness, Font font)
	{
		super(source);
		this.annotation	= annotation;
		this.action		= action;
		this.color		= color;
		this.thickness	= thickness;
		this.font		= font;
	}
}
