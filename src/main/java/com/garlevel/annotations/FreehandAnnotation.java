/*
 * Stores a freehand drawing as a flat array of points, where a (-1, -1) pair separates strokes,
 * and keeps a vector of untouched copies that rescales read from and that moves and flips update.
 * setBoundingBox must run first: it derives the inherited start and end bounds from the points and
 * records them as the original bounds. setAnnotationAttributes then compares the current bounds
 * with those of its previous call and moves or rescales the points to match. It also works out the
 * pen width and the username label position, and decides visibility. drawAnnotation joins
 * consecutive points of each stroke with thick lines, scaled by the factors saved on the last
 * visible call.
 */
package com.garlevel.annotations;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Vector;

public class FreehandAnnotation extends BaseAnnotations implements Cloneable
{
	/**
	 * Number of used slots in m_Points, separators included; every loop stops here rather than at
	 * the array length of 6250.
	 */
	public int m_noOfFreehandPoints;
	public Point[] m_Points =new Point[6250];
	/**
	 * Copies of the points by index, taken in setBoundingBox; rescales start from these, so
	 * repeated resizes do not compound rounding.
	 */
	public Vector OriginalPoints = new Vector();
	public int m_iNoOfPoints;
	public int m_Style;
	public int thickness;
	
	private boolean display = true;
	/**
	 * Bounds seen by the previous setAnnotationAttributes call; a start of 0,0 tells that call to
	 * skip move and resize.
	 */
	private int m_iXPrevStartPoint, m_iYPrevStartPoint, m_iXPrevEndPoint, m_iYPrevEndPoint;
	/**
	 * Bounds of the point set as placed by setBoundingBox or moved by moveAnnotation; rescale
	 * ratios and anchors are measured from these.
	 */
	public int m_iOrigXStpt, m_iOrigYStpt, m_iOrigXEpt, m_iOrigYEpt;
	public boolean m_isXFlipped,m_isYFlipped;
	public String m_sXPos, m_sYPos;
	
	/**
	 * Corners scaled by the current resize factors, and the pen width in output units, which is at
	 * least 1.
	 */
	private int x1, y1, x2, y2, m_iTempThickness;
	/**
	 * Resize factors stored only by a setAnnotationAttributes call that found both corners inside
	 * the image; drawAnnotation uses these instead of its own arguments.
	 */
	private double m_Cur_X_Resize,m_Cur_Y_Resize;
	public boolean	m_IsWangAnnotation = false;

	// -1 is used for separating strokes of freehand annotation.
	private static final int STROKE_SEPARATOR = -1;

	public FreehandAnnotation()
	{
		;
	}

	public void drawAnnotation(Graphics g, double cur_X_Resize, double cur_Y_Resize, int imageheight, int imageWidth, float x_Resolution)
	{
		if(!display)
		{
			return;
		}
		
		float tempYres = (float)cur_Y_Resize;

		if(m_IsWangAnnotation)
		{
			tempYres = (float)cur_Y_Resize;
		}

		// ORing in 0xff000000 fills the alpha byte, so the color draws fully opaque whatever its
		// upper bits hold.
		g.setColor(new Color( color | 0xff000000 ) );
		
		Point prevPt = null, curPt = null, nextPt = null;				
		prevPt = m_Points[0];
		for (int i = 1; i < m_noOfFreehandPoints; i++)
		{
			curPt = m_Points[i];
			// At a separator the pen lifts: prevPt jumps to the next stroke's first point, so no
			// segment joins two strokes, and a separator in the last slot ends the loop.
			if ((curPt.x == STROKE_SEPARATOR) && (curPt.y == STROKE_SEPARATOR))
			{
				if (i == m_noOfFreehandPoints -1)
				{
					nextPt = prevPt;
					break;
				}
				prevPt = m_Points[i+1];
				nextPt = m_Points[i+2];
				if ((nextPt.x == STROKE_SEPARATOR) && (nextPt.y == STROKE_SEPARATOR))
				{
					nextPt = prevPt;
				}
			}
			else
			{
				// Draws only when neither end is a separator, which covers a separator in
				// m_Points[0] or one reached through prevPt.
				if (!((prevPt.x == STROKE_SEPARATOR) && (prevPt.y == STROKE_SEPARATOR)) &&
					!((curPt.x == STROKE_SEPARATOR) && (curPt.y == STROKE_SEPARATOR)))
				{				
					// Each coordinate is scaled and rounded half up; for example, x 101 at factor
					// 0.5 gives (int)(50.5 + 0.5) = 51.
					drawThickLine(g, (int)(prevPt.x * m_Cur_X_Resize + 0.5), (int)(prevPt.y * m_Cur_Y_Resize + 0.5), 
									(int)(curPt.x * m_Cur_X_Resize + 0.5), (int)(curPt.y * m_Cur_Y_Resize + 0.5), m_iTempThickness);
				}
				prevPt = curPt;	
			}
		}	
	}
	
	public void setAnnotationAttributes(double cur_X_Resize, double cur_Y_Resize, int imageheight, int imageWidth, float x_Resolution)
	{
		// First we decide the start and endpoints of Username.
		// To do that we have to check the dimension of the Annotation rectangle
		if ((x_startPoint > 0) && (y_startPoint > 0 ) && (x_endPoint - x_startPoint > 0) && (y_endPoint - y_startPoint > 0))
		{
			Rectangle rect = BaseAnnotations.convertToRectangle(x_startPoint, y_startPoint, x_endPoint, y_endPoint);
			// Half the pen width, at least 1, pads the box; for example, thickness 8 gives 4, so
			// the box shifts 2 left and up and grows by 4 each way.
			int thickNess = this.thickness / 2;
			
			if (thickNess <= 1) thickNess = 1;			
			rect.x = rect.x - thickNess / 2;
			rect.y = rect.y - thickNess / 2;
			rect.width = rect.width + thickNess;
			rect.height = rect.height + thickNess;
			
			Font font = new Font("Arial",Font.BOLD,10);
			FontMetrics fontMetrics = (Toolkit.getDefaultToolkit()).getFontMetrics(font);
			
			// The label is right-aligned to the padded box's right edge and sits just below its
			// bottom, sized by bold 10-point Arial metrics.
			iUsername_X_StartPoint = rect.x + rect.width - fontMetrics.stringWidth(getUsername());
			iUsername_Y_StartPoint = rect.y + rect.height;
			iUsername_X_EndPoint = iUsername_X_StartPoint + fontMetrics.stringWidth(getUsername());
			iUsername_Y_EndPoint = iUsername_Y_StartPoint + fontMetrics.getHeight( );
			iUsername_Ascent = fontMetrics.getAscent( );			
		}
		if(m_IsWangAnnotation)
		{
			// Wang annotations use the vertical resize factor in place of the resolution when the
			// pen width is computed below.
			x_Resolution = (float)cur_Y_Resize;
		}
		x1 = (int)(x_startPoint * cur_X_Resize);
		x2 = (int)(x_endPoint * cur_X_Resize);

		y1 = (int)(y_startPoint * cur_Y_Resize);
		y2 = (int)(y_endPoint * cur_Y_Resize);
		
		// Initially m_iXPrevStartPoint and m_iYPrevStartPoint are 0, so no resize or move is applied
		if((this.m_iXPrevStartPoint!=0) || (this.m_iYPrevStartPoint!=0))			
		{
			boolean isMoved = false;
			// Width changed: rescale the points horizontally
			// Case 1
			if(!((this.x_endPoint - this.x_startPoint)==(this.m_iXPrevEndPoint - this.m_iXPrevStartPoint)))
			{
				isMoved = true;
				if((x_startPoint != m_iOrigXStpt)&&(x_endPoint != m_iOrigXEpt ))
				{
					moveAnnotation( (x_startPoint - m_iOrigXStpt) , 0);
					calculateNewPoints(m_Points, (m_iOrigXEpt - m_iOrigXStpt), (x_endPoint - m_iOrigXStpt), true, m_iOrigXStpt);
				}
				else
				{
					if(x_startPoint !=m_iXPrevStartPoint)
					{
						// Anchored at the original right edge: original 100..200 with a new start
						// of 50 gives ratio 150/100, so a point at 100 maps to (100-200)*1.5+200 =
						// 50.
						calculateNewPoints(m_Points, (m_iOrigXEpt - m_iOrigXStpt), (m_iOrigXEpt - x_startPoint), true, m_iOrigXEpt);
					}
					if(x_endPoint !=m_iXPrevEndPoint)
					{
						calculateNewPoints(m_Points, (m_iOrigXEpt - m_iOrigXStpt), (x_endPoint - m_iOrigXStpt), true, m_iOrigXStpt);
					}
				}
			} 
			// Height changed: rescale the points vertically
			// Case 2
			if(!((this.y_endPoint - this.y_startPoint)==(this.m_iYPrevEndPoint - this.m_iYPrevStartPoint)))
			{
				isMoved = true; 
				// The same steps as the width case, applied to the y axis.
				if((y_startPoint != m_iOrigYStpt)&&(y_endPoint != m_iOrigYEpt ))
				{
					moveAnnotation(0 , (y_startPoint - m_iOrigYStpt));
					calculateNewPoints(m_Points, (m_iOrigYEpt - m_iOrigYStpt), (y_endPoint - m_iOrigYStpt), false, m_iOrigYStpt);
				}
				else
				{
					if(y_startPoint !=m_iYPrevStartPoint)
					{
						calculateNewPoints(m_Points, (m_iOrigYEpt - m_iOrigYStpt), (m_iOrigYEpt - y_startPoint), false, m_iOrigYEpt);
					}
					if(y_endPoint !=m_iYPrevEndPoint)
					{
						calculateNewPoints(m_Points, (m_iOrigYEpt - m_iOrigYStpt), (y_endPoint - m_iOrigYStpt), false, m_iOrigYStpt);
					}
				}
		    }
			// If the size is unchanged since the last call, the points only translate by how far
			// the start corner moved.
			if(!isMoved)
			{
				int iXDelta = 0;
				int iYDelta = 0;

				if(this.m_iXPrevStartPoint !=x_startPoint)
				{
					iXDelta = x_startPoint - m_iXPrevStartPoint;
				}
		
				if(this.m_iYPrevStartPoint !=y_startPoint)
				{
					iYDelta = y_startPoint - m_iYPrevStartPoint;					
				}
				moveAnnotation(iXDelta, iYDelta);
			}
		}

		// These are saved so the next call can tell what changed.
		this.m_iXPrevStartPoint = this.x_startPoint;
		this.m_iYPrevStartPoint = this.y_startPoint;
		this.m_iXPrevEndPoint = this.x_endPoint;		
		this.m_iYPrevEndPoint = this.y_endPoint;

		// getGDIvalue converts thickness using the resolution, and the result is floored at 1 so a
		// thin pen still draws.
		m_iTempThickness = getGDIvalue(this.thickness, x_Resolution);
		
		if( m_iTempThickness <  1 ) m_iTempThickness = 1;

		// If either scaled corner falls outside the image, display is cleared and nothing is drawn
		// until a later call finds both corners inside again.
		if(!insideImage(x1, y1, imageheight, imageWidth))
		{
			display = false;
			return;
		}
		
		if(!insideImage(x2, y2, imageheight, imageWidth))
		{
			display = false;
			return;
		}
		display = true;
		m_Cur_X_Resize = cur_X_Resize;
		m_Cur_Y_Resize = cur_Y_Resize;
	}
	
	/**
	 * Shifts each non-separator point and its original copy by the same delta, and moves the
	 * original bounds with them, so later rescales start from the moved position.
	 */
	private void moveAnnotation(int iXDelta, int iYDelta)
	{
		Point newPt;				
		for (int i = 0; i < m_noOfFreehandPoints; i++)
		{
			newPt = m_Points[i];
			// Skips a point when either coordinate is -1, which is broader than the
			// both-coordinates test in drawAnnotation.
			if ((newPt.x == STROKE_SEPARATOR) || (newPt.y == STROKE_SEPARATOR))
			{
				continue;
			}
			newPt.x += iXDelta;
			newPt.y += iYDelta;
			// Requires OriginalPoints index i to hold the copy of m_Points[i].
			newPt = (Point) OriginalPoints.elementAt(i);
			newPt.x += iXDelta;
			newPt.y += iYDelta;
		}
		this.m_iOrigXStpt = m_iOrigXStpt + iXDelta;
		this.m_iOrigYStpt = m_iOrigYStpt + iYDelta;
	
		this.m_iOrigXEpt = m_iOrigXEpt + iXDelta;	
		this.m_iOrigYEpt = m_iOrigYEpt + iYDelta;		
	}
	
	/**
	 * This routine sets the various class member values and constructs a bounding rectangle around
	 * the actual freehand which can be considered as point coordinates of a rectangular 
	 * annotation. This is setting the member values for the BaseAnnotation class.
	 */ 
	public void setBoundingBox()
	{
		// The min/max scan starts from m_Points[0], so the first slot must hold a real point, not
		// a separator.
		int xLeft=0, yTop=0, xRight=0, yBottom=0;
		
		Point newPt = m_Points[0];
		xLeft = xRight = newPt.x;
		yTop = yBottom = newPt.y;
		
		for (int i = 1; i < m_noOfFreehandPoints; i++)
		{
			newPt = new Point(m_Points[i]);
			
			// if this "newPt" is a stroke separator, then skip further processing.
			if ( (newPt.x == STROKE_SEPARATOR) || (newPt.y == STROKE_SEPARATOR))
			{
				continue;
			}
			
			if (newPt.x < xLeft)
			{
				xLeft = newPt.x;
			}
			
			if (newPt.y < yTop)
			{
				yTop = newPt.y;
			}
			
			if (newPt.x > xRight)
			{
				xRight = newPt.x;
			}
			
			if (newPt.y > yBottom)
			{
				yBottom = newPt.y;
			}
		}
		x_startPoint = xLeft;
		x_endPoint 	 = xRight;
		y_startPoint = yTop;
		y_endPoint   = yBottom;
		
		// Keep a copy of the original points, used when rescaling and flipping
		for (int i = 0; i < m_noOfFreehandPoints; i++)
		{
			// Appends to OriginalPoints rather than replacing it, so the vector stays aligned by
			// index with m_Points only while this runs once per point set.
			newPt = new Point(m_Points[i]);
			OriginalPoints.addElement(new Point(newPt.x , newPt.y));			
		}
		m_iOrigXStpt = x_startPoint;
		m_iOrigYStpt = y_startPoint;
	
		m_iOrigXEpt = x_endPoint;
		m_iOrigYEpt = y_endPoint;
		// Zeroed previous bounds make the next setAnnotationAttributes call treat the box as new.
		m_iXPrevStartPoint = m_iYPrevStartPoint = 0;
		
		return;
	}
	
	/**
	* To draw a thick line of desired thickness along an arbritrary direction
	* which is not possible by simple g.drawline(). Made use of a Polygon here.
	*/
	private void drawThickLine(Graphics g, int x1, int y1, int x2, int y2, int width)
	{
		// A width of 1 needs no polygon.
		if(width == 1)
		{
			g.drawLine(x1, y1, x2, y2);
			return;
		}
										
		double dx = (double)(x2 - x1);
		double dy = (double)(y2 - y1);
		
		double ang;
		// Angle of the perpendicular to the segment; a vertical segment takes pi, so the offset is
		// purely horizontal.
		if (x1 == x2)
		ang = Math.PI;
		else
		ang = Math.atan(dy/dx) + Math.PI / 2;
		
		int xDel = (int)(width * Math.cos(ang));
		int yDel = (int)(width * Math.sin(ang));
		
		// Length of the (xDel, yDel) offset minus width; the x1-x1 and y1-y1 terms cancel.
		double len = Math.sqrt((x1-x1+xDel) * (x1-x1+xDel) + (y1-y1+yDel) * (y1-y1+yDel)) - width;
		// Truncating to int can leave the offset shorter than width; the loop grows both
		// components by 1 away from zero, with signs chosen by the segment's slope, until the
		// offset reaches width.
		while(len < 0)
		{
			if ( (x1 - x2 ) * ( y1 - y2 ) <= 0 )
			{
				xDel += 1;
				yDel += 1;
			}
			else
			{
				xDel -= 1;
				yDel += 1;
			}
			len = Math.sqrt((x1-x1+xDel) * (x1-x1+xDel) + (y1-y1+yDel) * (y1-y1+yDel)) - width;
		}
		// Splits the offset around the line; for a horizontal segment of width 3, xDel 0 and yDel
		// 3 give yOff 1, so the band spans y1-1 to y1+2.
		int xOff = xDel / 2;
		int yOff = yDel / 2;
		
		int[] xPoints = { x1 - xOff, x2 - xOff, x2 + (xDel-xOff), x1 + (xDel-xOff) };
		int[] yPoints = { y1 - yOff, y2 - yOff, y2 + (yDel-yOff), y1 + (yDel-yOff) };
		g.fillPolygon(xPoints, yPoints, 4);	
	}
	
	/**
	 * Rebuilds one axis of each non-separator point from its original copy: it subtracts
	 * movingEdge, multiplies by utEnd/utStart, adds movingEdge back and rounds, leaving the other
	 * axis alone. A zero original span returns with no change.
	 */
	private void calculateNewPoints(Point points[], int utStart, int utEnd, boolean isXDir, int movingEdge)
	{
	
		if(utStart == 0)
		{
			return;
		}
		int count = 0;
		double ratio = (double)utEnd/(double)utStart;	
		Point originalPoint = null;;
		// Walks OriginalPoints and points together by index.
		for(Enumeration e = OriginalPoints.elements(); e.hasMoreElements();)
		{
			originalPoint = (Point)e.nextElement();
			if ((points[count].x != STROKE_SEPARATOR) && (points[count].y != STROKE_SEPARATOR))
			{
				if(isXDir)
				{
					points[count].x = originalPoint.x - movingEdge;
					points[count].x = (int)(points[count].x*ratio + movingEdge + 0.5);
				}
				else
				{
					points[count].y = originalPoint.y - movingEdge;
					points[count].y = (int)(points[count].y*ratio + movingEdge + 0.5);
				}
			}
			count++;
		
		}
	}
	
	/**
	 * Mirrors the original copies within the original bounds, so x becomes m_iOrigXEpt - x +
	 * m_iOrigXStpt; for example, 120 in 100..200 goes to 180. Inherited bounds with start beyond
	 * end force a flip on that axis and set its flag, and m_Points change only at the next
	 * rescale.
	 */
	public void flipOriginalVector(boolean bFlipHoriz, boolean bFlipVertical)
	{
		Point currPoint = null;
		
		if(x_startPoint > x_endPoint)
		{
			m_isXFlipped = true; 				
			bFlipHoriz = true;
		}
		if(y_startPoint > y_endPoint)
		{
			m_isYFlipped = true;
			bFlipVertical = true;
		}
		
		if(bFlipHoriz || bFlipVertical)
		{
			for(int i = 0; i < OriginalPoints.size(); i++)
			{
				currPoint = (Point)OriginalPoints.elementAt(i);
				if ((currPoint.x == STROKE_SEPARATOR) || (currPoint.y == STROKE_SEPARATOR))
				{
					continue;
				}				
				if(bFlipHoriz)
					currPoint.x = (int)(m_iOrigXEpt - currPoint.x + m_iOrigXStpt);
				if(bFlipVertical)
					currPoint.y = (int)(m_iOrigYEpt - currPoint.y + m_iOrigYStpt);
			}
		}
	}
}
