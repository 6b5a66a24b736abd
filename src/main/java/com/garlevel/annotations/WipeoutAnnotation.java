/*
 * Fills a rectangular region of an image with a solid colour. setAnnotationAttributes must run
 * before drawAnnotation, because it stores the scaled rectangle and colour that drawing reads. It
 * also sets display to false when a corner falls outside the image, so that drawAnnotation skips
 * drawing. It also places the username box at the rectangle's lower right.
 */
package com.garlevel.annotations;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class WipeoutAnnotation 
	extends BaseAnnotations
{

    private Rectangle rectangle;
    private boolean display = true;
    private int colorValue;


    // Constructor//
    public WipeoutAnnotation()
    {
	
    }

    public void drawAnnotation(Graphics g, double xFactor, double yFactor,int imageWidth, int imageHeight, float zoomPercentage)
    {
	if (!display) return;
	g.setColor(Color.getColor("", colorValue));
	g.fillRect(rectangle.x, rectangle.y, rectangle.width+1, rectangle.height +1);
    }

    public void setAnnotationAttributes(double xFactor, double yFactor, int imageHeight, int imageWidth, float zoomPercentage)
    {	
	
	// The username box is placed only when both start points are positive and the end lies
	// strictly beyond the start. It is right-aligned with the rectangle's right edge and sits just
	// below its bottom edge, measured in Arial bold 10.
	if ( x_startPoint > 0 && y_startPoint > 0 && x_endPoint-x_startPoint > 0 && y_endPoint-y_startPoint > 0)
	{
	    
	    Rectangle r = super.convertToRectangle(x_startPoint, y_startPoint, x_endPoint, y_endPoint);

	    Font f = new Font("Arial", Font.BOLD, 10);
	    FontMetrics fontmetrics = java.awt.Toolkit.getDefaultToolkit().getFontMetrics(f);

	    //Set the x,y start points for the username
	    iUsername_X_StartPoint = r.x + r.width - fontmetrics.stringWidth(getUsername());
	    iUsername_Y_StartPoint = r.y + r.height;

	    //Set the x,y end points for the username
	    iUsername_X_EndPoint = iUsername_X_StartPoint + fontmetrics.stringWidth(getUsername());
	    iUsername_Y_EndPoint = iUsername_Y_StartPoint + fontmetrics.getHeight();

	    //Ascent of the username font
	    iUsername_Ascent = fontmetrics.getAscent();
	}
	

	// Stored points are scaled and truncated; for example, x 101 with factor 0.5 gives 50.
	int startX = (int) (x_startPoint * xFactor);
	int endX = (int) (x_endPoint * xFactor);
	int startY = (int) (y_startPoint * yFactor);
	int endY = (int) (y_endPoint * yFactor);
	Color c = null;

	// If either scaled corner is off the image, the rectangle keeps its previous value, and
	// nothing is drawn until a later call succeeds.
	if (!insideImage(startX, startY, imageHeight, imageWidth))
	{
	    display = false;
 	    return;
	}
	if (!insideImage(endX, endY, imageHeight, imageWidth))
	{
	    display = false;
	    return;
	}
	c = Color.getColor("", super.color);
	// Together with the next line, this keeps only the 24 RGB bits, with alpha cleared.
	colorValue = c.getRGB() | 0xff000000;
	colorValue = colorValue & 0x00ffffff;
	rectangle = super.convertToRectangle(startX, startY, endX, endY);
	display = true;
    }
}
