/*
 * Holds the width, height, compression and X/Y resolution of a TIFF as plain ints. The setters are
 * protected, so only code in this package or a subclass fills the values, while the getters are
 * public and return 0 for any value never set.
 */
package com.garlevel.niplj.fileformat;

/**
 * <code>TifProperties</code> class is used to hold the values of properties or fields of TIFF File.
 *
 * 
 */
public class TifProperties 
{
	private int iWidth;
	private int iHeight;
	private int iCompression;
	private int ixres;
	private int iyres;
	
	
	protected void setWidth(int iWidth) 
	{
		this.iWidth = iWidth;
	}
	
	protected void setHeight(int iHeight) 
	{
		this.iHeight = iHeight;
	}
	
	protected void setCompression(int iCompression) 
	{
		this.iCompression = iCompression;
	}
	
	
	protected void setXResolution(int ixres)
	{
		this.ixres = ixres;
	}
	
	
	protected void setYResolution(int iyres)
	{
		this.iyres = iyres;
	}
	
	
	public int getWidth() 
	{
		return iWidth;
	}

	public int getHeight() 
	{
		return iHeight;
	}

	public int getCompression() 
	{
		return iCompression;
	}

	
	public int getXRes()
	{
		return ixres;
	}

	public int getYRes()
	{
		return iyres;
	}

}
