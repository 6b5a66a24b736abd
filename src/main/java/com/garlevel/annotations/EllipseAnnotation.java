/*
 * Ellipse annotation with a stroke thickness and optional fill. drawAnnotation scales both corners
 * and draws nothing unless both lie within the image. It then pads the box by the scaled stroke,
 * fills it if requested and paints the outline as nested rings. setAnnotationAttributes works in
 * unscaled coordinates and places the author label right-aligned just below the padded box.
 */
package com.garlevel.annotations;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

/** A class for handling Ellipse annotations.
 * This  class has been derived from Abstract class 
 * BaseAnnotations
*/
public class EllipseAnnotation extends BaseAnnotations{
	public int thickness;
	public boolean filled;
	public int fillColor; 

	/**
	 * Constructor for EllipseAnnotation class
	 */
	public EllipseAnnotation(){
		filled=false;
	}

	public void drawAnnotation(Graphics g,double zoomFactor,double zoomApplied, int Width, int Height, float drawScale)
	{
		Rectangle rectData = null ;
		// x scales by zoomFactor and y by zoomApplied, so the two axes may differ, and the casts
		// truncate.
		int startX = (int) ((double) this.x_startPoint * zoomFactor);
		int endX = (int) ((double) this.x_endPoint * zoomFactor);
		int startY = (int) ((double) this.y_startPoint * zoomApplied);
		int endY = (int) ((double) this.y_endPoint * zoomApplied);

		// An ellipse with either corner outside 0..Width or 0..Height is skipped, not clipped.
		if(!(insideImage(startX, startY, Width, Height)))
		{
			return;
		}
		if((!insideImage(endX, endY, Width, Height)))
		{
			return;
		}
		rectData = BaseAnnotations.convertToRectangle(startX, startY, endX, endY);
		int gdiThickness=getGDIvalue(thickness, drawScale);
		if(gdiThickness <= 1){
			gdiThickness = 1;
		}

		// Centres the stroke on the edge, so a 4-pixel stroke moves the origin 2 left and up and
		// grows width and height by 4.
		rectData.x -= gdiThickness/2;
		rectData.y -= gdiThickness/2;
		rectData.width  += gdiThickness ;
		rectData.height += gdiThickness ;

		if(filled){
			g.setColor(Color.getColor("",fillColor));
			g.fillOval(rectData.x,rectData.y,rectData.width,rectData.height);
		}
		g.setColor(Color.getColor("",color));
		// Draws one ring per stroke pixel, shrinking the box by 1 on each side between rings, and
		// the four offset ovals fill gaps between neighbouring rings. A 3-pixel stroke draws rings
		// of width w, w-2 and w-4.
		for(int i=0;i<gdiThickness;i++){
			g.drawOval(rectData.x,rectData.y,rectData.width,rectData.height);
			if(i+1<gdiThickness){ 
				g.drawOval(rectData.x,rectData.y,rectData.width-1,rectData.height-1);
				g.drawOval(rectData.x+1,rectData.y,rectData.width-1,rectData.height-1);
				g.drawOval(rectData.x,rectData.y+1,rectData.width-1,rectData.height-1);
				g.drawOval(rectData.x+1,rectData.y+1,rectData.width-1,rectData.height-1);
				
				rectData.x += 1;
				rectData.y += 1;
				rectData.width  -= 2 ;
				rectData.height -= 2 ;

			}}
	}

	public void setAnnotationAttributes(double zoomFactor,double zoomApplied, int Width, int Height, float drawScale)
	{
		Rectangle rectData = null ;

		rectData = BaseAnnotations.convertToRectangle(x_startPoint,y_startPoint,
				x_endPoint,y_endPoint);

		// Integer halving with a floor of 1: thickness 5 gives 2, so x drops by 1 and width grows
		// by 2, while thickness 0 or 1 gives 1.
		int strokeWidth = thickness/2;
		if(strokeWidth <= 1)
		{
			strokeWidth = 1;
		}
		
		rectData.x -= strokeWidth/2;
		rectData.y -= strokeWidth/2;
		rectData.width  += strokeWidth ;
		rectData.height += strokeWidth ;
		
		Font usernameFont = new Font("Arial",Font.BOLD,10);
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(usernameFont);
		iUsername_X_StartPoint=rectData.x+rectData.width-fm.stringWidth(getUsername());
		iUsername_Y_StartPoint=rectData.y+rectData.height;
		iUsername_X_EndPoint=iUsername_X_StartPoint+fm.stringWidth(getUsername());
		iUsername_Y_EndPoint=iUsername_Y_StartPoint+fm.getHeight();
		iUsername_Ascent=fm.getAscent();

	}
	

}
