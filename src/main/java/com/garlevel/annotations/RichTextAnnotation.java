package com.garlevel.annotations;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.ArrayList;

/**
 * This class encapsulates a Rich-Text Annotation Entity.
 */

public class RichTextAnnotation extends BaseAnnotations{
	
	public int linesOfText;
	public String strFontName;
	public int fontColor;
	public String strText;
	public Color fColor;
	public int components = 0;
	public ArrayList<Font> componentFonts = new ArrayList<Font>();
	public ArrayList<String> componentTexts = new ArrayList<String>();
	/**
	 * componentFonts, componentTexts and componentHeights are three parallel lists.
	 */
	public ArrayList<Integer> componentHeights = new ArrayList<Integer>();
	

    /**
    * This method sets the attributes of a rich text annotation
    *
    * @param xOffset	X-Offset for the Page
    * @param yOffset	Y-Offset for the Page
    * @param iWidth		Width of the Page
    * @param iHeight	Height of the Page
    * @param yRes		Y Resolution
    */
    @Override
    public void setAnnotationAttributes(double xOffset, double yOffset, int iWidth, int iHeight, float yRes)
    {
	}

	 /**
	    * This method draws rich-text annotation onto the supplied Graphics Object.
	    *
	    * @param theGraphics	Graphics to draw on
	    * @param xScale		X-Scale Factor
	    * @param yScale		Y-Scale Factor
	    * @param iWidth		Width of the Page
	    * @param iHeight	Height of the Page
	    * @param yRes		Y Resolution
	    */
	@Override
	public void drawAnnotation (Graphics theGraphics, double xScale, double yScale, int iWidth, int iHeight,float yRes)	{
	} 
}
