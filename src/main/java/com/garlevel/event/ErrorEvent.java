package com.garlevel.event;

import java.util.EventObject;

/**
 * An ErrorEvent is generated When one of the component returns a 
 * runtime Error.
 * @see EventObject
 */

public class ErrorEvent extends EventObject
{
	/////////////////////////////Error Severity Constants////////////////////
	/**
	 * Serious Error
	 */
	public	static final int SEVERITY_SERIOUS	= 1;
	/**
	 * Normal Error.
	 */
	public	static final int SEVERITY_NORMAL	= 2;

	/**
	 * Message and severity are fixed at construction; there are no setters.
	 */
	private String errorMessage;
	/**
	 * Expected to be SEVERITY_SERIOUS or SEVERITY_NORMAL, but any int is accepted as given.
	 */
	private int severity;

	/**
	 * Creates an ErrorEvent.
	 * @param source The object on which this Event occurred.
	 * @param errorMessage The Error thrown By one of the Components.
	 * @param severity The severity of the Error thrown.
	 */
	public ErrorEvent(Object source, String errorMessage, int severity)
	{
		super(source);
		this.errorMessage		= errorMessage;
		this.severity			= severity;
	}

	/**
	 * Returns the Severity of the Error thrown.
	 * @return The severity of the Error thrown.
	 */
	public int getSeverity()
	{	
		return severity;
	}

	/**
	 * Returns the Error message which was thrown.
	 * @return The Error message which was thrown.
	 */
	public String getErrorMessage()
	{	
		return errorMessage;
	}
}
