package com.garlevel.applet.AnnotationBase;

import java.applet.Applet;

/**
 * The base of the annotation viewer applets: the document and its annotation file, and
 * the page shown. The values come from the applet's parameters of the same names.
 */
public class AnnotationBaseApplet extends Applet
{
	/** URL of the document shown. */
	public String ImageURL = null;
	/** URL of the document's annotation file. */
	public String IniURL = null;
	public int PagesInDoc = 1;
	/** The page shown, from 1. */
	public int CurrentVisiblePage = 1;

	public void init()
	{
		ImageURL = getParameter("ImageURL");
		IniURL = getParameter("IniURL");
	}

	/** The parameter as a number, or the default where it is absent or no number. */
	protected int getIntParameter(String name, int defaultValue)
	{
		String value = getParameter(name);
		try
		{
			return value == null ? defaultValue : Integer.decode(value.trim()).intValue();
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
