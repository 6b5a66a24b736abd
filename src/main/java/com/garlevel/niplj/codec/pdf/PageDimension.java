/*
 * Holds one page's size and four margins in public mutable fields that the constructor fills;
 * width and height are ints while the margins are floats, so margins can be fractional.
 */
package com.garlevel.niplj.codec.pdf;

/**
 * This is a information class for PageDimension
 */


public class PageDimension
{
	public int	iPageWidth    ;
	public int	iPageHeight   ;
	public float fPageLeftMargin; 
	public float fPageRightMargin; 
	public float fPageTopMargin ;
	public float fPageBottomMargin; 
    public PageDimension(int iPageWidth, int iPageHeight,
            float fPageLeftMargin, float fPageRightMargin, float fPageTopMargin, float fPageBottomMargin)
      {
    	this.iPageWidth=iPageWidth;
    	this.iPageHeight=iPageHeight;
    	this.fPageLeftMargin=fPageLeftMargin;
    	this.fPageRightMargin=fPageRightMargin;
    	this.fPageTopMargin=fPageTopMargin;
    	this.fPageBottomMargin=fPageBottomMargin;
      }
	
}
