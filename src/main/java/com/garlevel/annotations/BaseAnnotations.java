/*
 * Base for drawable annotations, holding two corner points in annotation coordinates, colour,
 * identity and rights strings, state flags, and a box for the author's label. Subclasses draw
 * themselves in drawAnnotation and lay out the label box in setAnnotationAttributes, using the
 * scaling, bounds and rectangle helpers here. adjustCoOrdinates shifts an annotation back inside
 * given limits once per object.
 */
package com.garlevel.annotations;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Date;

public abstract class BaseAnnotations implements Cloneable {

	/**
	 * Start and end may lie in any order on each axis, and convertToRectangle normalises them.
	 */
	public int x_startPoint;
	public int x_endPoint;
	public int y_startPoint;
	public int y_endPoint;
	public int color;
	public int mouseSensitivity;
	public String strTimeOrder;
	public String StrAnnotGID;
	public String strUserID;
        public String strRights="VM";
	
        public boolean m_Is_Deleted = false;
	public Date m_Date; 
	public boolean m_Is_Cordinates_Adjusted= false;
	public boolean m_Is_Annotation_Sorted =false;
	public boolean m_Is_Zone=false;
	public boolean m_Is_MutableZone=false;
	public int m_iZone_ID;
        /**
         * Label box and ascent, filled by a subclass's setAnnotationAttributes.
         */
        public int iUsername_X_StartPoint,iUsername_X_EndPoint,iUsername_Y_StartPoint, iUsername_Y_EndPoint, iUsername_Ascent;

	public abstract void drawAnnotation(Graphics g, double zoomFactor,double zoomApplied, int i, int j, float drawScale);
	public abstract void setAnnotationAttributes(double zoomFactor,double zoomApplied, int Width, int Height, float drawScale);

	/**
	 * Truncates toward zero, so resize(250, 30) gives 75 and resize(7, 50) gives 3.
	 */
	public int resize(int a, int percentage) {
		double factorData = percentage;
		factorData = a * factorData / 100;

		return ((int) factorData);
	}
	
	public int getGDIvalue(int particularvalue, float drawScale){
		// Adding 0.5 before the cast rounds non-negative products half up: a value of 3 at scale
		// 1.5 gives 5, and at scale 1.2 gives 4.
		int gdiValue =(int) (particularvalue*drawScale+0.5f);
		return (gdiValue);
	}
	
	public boolean insideImage(int x, int y, int width, int height)
	{
		// Bounds are inclusive, so x equal to width still counts as inside.
		if(x<0||x>width)
			return false;
		else if(y<0||y>height)
			return false;
		else 
			return true;
	}

	public static Rectangle convertToRectangle(int iXStart, int iYStart, int iXEnd, int iYEnd)
	{
		Rectangle rectData = new Rectangle();

		// Each branch takes the smaller coordinate as origin, so width and height are never
		// negative. For example (50,80,10,20) lands in the last branch and gives x 10, y 20, width
		// 40, height 60. Equal coordinates give zero size.
		if (iXStart <= iXEnd && iYStart <= iYEnd)
		{

			rectData.x = iXStart;
			rectData.y = iYStart;
			rectData.width = iXEnd - iXStart;
			rectData.height = iYEnd - iYStart;

		} else if (iXStart <= iXEnd && iYStart >= iYEnd) {
			rectData.x = iXStart;
			rectData.y = iYEnd;
			rectData.width = iXEnd - iXStart;
			rectData.height = iYStart - iYEnd;
		}

		else if (iXStart >= iXEnd && iYStart <= iYEnd) {
			rectData.x = iXEnd;
			rectData.y = iYStart;
			rectData.width = iXStart - iXEnd;
			rectData.height = iYEnd - iYStart;
		}

		else {
			rectData.x = iXEnd;
			rectData.y = iYEnd;
			rectData.width = iXStart - iXEnd;
			rectData.height = iYStart - iYEnd;
		}

		return rectData;
	}

	public void adjustCoOrdinates(int iCoOrdinates_Swap_Diff,
			int iCoOrdinates_Y_Diff) 
	{
		// Runs at most once per object, so later calls return at once even with other limits.
		if (m_Is_Cordinates_Adjusted)
			return;

		// Shifts both points by the excess so the end sits exactly on the limit and the width is
		// kept. End 120 and start 30 with limit 100 become end 100 and start 10.
		if (x_endPoint > iCoOrdinates_Swap_Diff) {
			int x1=x_endPoint - iCoOrdinates_Swap_Diff;
			x_endPoint -= x1;
			x_startPoint -=x1;
		}
		
		if (y_endPoint > iCoOrdinates_Y_Diff){
			int y1=y_endPoint-iCoOrdinates_Y_Diff;
			y_endPoint -= y1;
			y_startPoint -=y1;
		}
		m_Is_Cordinates_Adjusted = true;
	}

	public  Object clone() {
		BaseAnnotations AnnotationObject1 = null;
		try {
			AnnotationObject1 = (BaseAnnotations) super.clone();
		} catch (CloneNotSupportedException e) {
			System.out.println("Annotation cloning failure...");
		}

		AnnotationObject1.x_startPoint = x_startPoint;
		AnnotationObject1.x_endPoint = x_endPoint;
		AnnotationObject1.y_startPoint = y_startPoint;
		AnnotationObject1.y_endPoint = y_endPoint;
		AnnotationObject1.color = color;
		AnnotationObject1.mouseSensitivity = mouseSensitivity;
		AnnotationObject1.strTimeOrder = strTimeOrder;
		AnnotationObject1.StrAnnotGID = StrAnnotGID;
		AnnotationObject1.strUserID = strUserID;
		AnnotationObject1.strRights = strRights;
		AnnotationObject1. m_Is_Deleted = m_Is_Deleted;
		// The copy shares the same Date object as the original.
		AnnotationObject1.m_Date = m_Date;
		AnnotationObject1.m_Is_Annotation_Sorted= m_Is_Annotation_Sorted;
		AnnotationObject1.m_Is_Zone= m_Is_Zone;
		AnnotationObject1. m_Is_MutableZone=  m_Is_MutableZone;
		AnnotationObject1.m_iZone_ID = m_iZone_ID;
		return AnnotationObject1;
	}

	public String getUsername() {
		String userLabel;
		if (strUserID == null) {
			userLabel = "";
		} else {
			String temp = null;
			// Names over 13 characters become their first 9 plus three dots, 12 characters in all.
			// Names of 13 or fewer are returned whole, and null gives an empty label.
			if (strUserID.length() > 13) {
				temp = strUserID.substring(0, 9);
				temp = temp + "...";
			} else {
				temp = strUserID;
			}

			userLabel = temp;
		}

		return userLabel;
	}
	
	

}
