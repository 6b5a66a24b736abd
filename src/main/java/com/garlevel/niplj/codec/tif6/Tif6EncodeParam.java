package com.garlevel.niplj.codec.tif6;

import com.garlevel.niplj.codec.EncodeParam;

public class Tif6EncodeParam extends EncodeParam
{
	  /**
	   * 1 is the TIFF value for no compression.
	   */
	  private int mi_CompressionType = 1;
	  
	  private int mi_StripSize = 0; 
	  
	  /**
	   * Little endian unless a constructor or setWritingFormat says otherwise.
	   */
	  private boolean m_WriteInLittleEndian = true;
	  
	  public Tif6EncodeParam()
	  {
		  super(1);
	  }
	  
	  /** 
	   * The CCGI_ImageConversion specific values as dpi are set here with
	   * Resolution of X-axis and Resolution Y-axis <p>
	   * @param ai_ResolutionX Resolution on X-axis
	   * @param ai_ResolutionY Resolution of Y-axis
	   * 
	   * */
	      
		  public Tif6EncodeParam(int ai_ResolutionX, int ai_ResolutionY)
		  {
			  // This constructor leaves m_bsetDPI false.
			  super(1, ai_ResolutionX, ai_ResolutionY);
		  }
	  
	  /**
	   * The CCGI_ImageConversion specific values as Compression type is set here. <p>
	   * @param ai_CompressionType Compression type to be used
	   * 
	   * */
	  
	  public Tif6EncodeParam(int ai_CompressionType)
	  {
		  super(1);
		  mi_CompressionType = ai_CompressionType;
	  }
	  
	  
	  /**
	   * The CCGI_ImageConversion specific values as dpi and Compression type are set here. <p>
	   * @param ai_CompressionType Compression type to be used
	   * @param ai_ResolutionX Resolution on X-axis
	   * @param ai_ResolutionY Resolution of Y-axis
	   * 
	   * */
	  
	  
	  
	  public static boolean m_bsetDPI = false;
	  {
		  // The flag is static and shared by all instances. This initializer runs on every
		  // construction, so each new instance clears it.
		  m_bsetDPI = false;
	  }
	  public Tif6EncodeParam(int ai_CompressionType, int ai_ResolutionX, int ai_ResolutionY)
	  {
		  super(1, ai_ResolutionX, ai_ResolutionY);
		  
		 
		  // Set after the initializer has cleared it. Only this constructor sets it, so it
		  // reflects whether the most recently built instance used this constructor.
		  m_bsetDPI = true;
		  
		  mi_CompressionType = ai_CompressionType;
	  }
	  
	  
	  /**
	   * The CCGI_ImageConversion specific values as Write in Little endian is set here. <p>
	   * With just default constructor it is assumed to be in little endian format <p>
	   * 
	   * */
	  public Tif6EncodeParam(boolean ai_WriteinLitteEndian)
	  {
		  super(1);
		  m_WriteInLittleEndian = ai_WriteinLitteEndian;
	  }
	  
	  public Tif6EncodeParam(boolean ab_WriteinLitteEndian, int m_iXDPI, int m_iYDPI)
	  {
		  super(1);
		  m_WriteInLittleEndian = ab_WriteinLitteEndian;
		  // Resolution goes into inherited fields directly rather than through super, and
		  // m_bsetDPI stays false.
		  this.m_iXDPI = m_iXDPI;
		  this.m_iYDPI = m_iYDPI;
	  }
	  
	  /**
	   * The CCGI_ImageConversion specific value strip size is set here<p>
	   * @param ai_StripSize the size of the strip
	   * 
	   * */
	  
	  public Tif6EncodeParam(long ai_StripSize)
	  {
		  super(1);
		  // Narrowing to int keeps only the low 32 bits of the long.
		  mi_StripSize = (int)ai_StripSize;
	  }
	  
	  /**
	   * The CCGI_ImageConversion specific values as dpi and strip size are set here<p>
	   * @param ai_ResolutionX Resolution on X-axis
	   * @param ai_ResolutionY Resolution of Y-axis
	   * @param ai_StripSize the size of the strip
	   * 
	   * */
	  
	  
	  public Tif6EncodeParam(long ai_StripSize, int ai_ResolutionX, int ai_ResolutionY)
	  {
		  super(1, ai_ResolutionX, ai_ResolutionY);
		  mi_StripSize = (int)ai_StripSize;
	  }
	  
	  
	  	/**
		   * This method sets the compression type<p>
		   * @param ai_CompressionType as compression type to be set for the image file to be written
		   * 
		   * */
	  
	  public void setCompression(int ai_CompressionType)
	  {
		  mi_CompressionType = ai_CompressionType;
	  }
	  
	  /**
	   * This method returns the compression type<p>
	   * @return compression type to be used for the image file to be written
	   * 
	   * */
	  public int getCompressionType()
	  {
		  return mi_CompressionType;
	  }
	  
	  /**
	   * Write in Little endian is set here. <p>
	   * <ul><li>With just default constructor it is assumed to be in little endian format</li>
	   * <li> marked as true then writing is done in little endian</li >
	   * <li>when marked as false then writing is done in big endian format</li><p>
	   * @param ai_WriteFormat specification of the format to be used while writing bytes to memory.
	   * 
	   * */
	  public void setWritingFormat(boolean ai_WriteFormat)
	  {
		  m_WriteInLittleEndian = ai_WriteFormat;
	  }
	  
	  /**
	   * Equivalently to {@link #setWritingFormat} this method provides getting format.
	   * */
	  public boolean getWritingFormat()
	  {
		  return m_WriteInLittleEndian;
	  }
	  
	  /**
	   * Sets the size of the strip to be used to write image data <p>
	   * @param ai_StripSize size of the strip in bytes
	   *  
	   * */
	  
	  public void setStripSize(int ai_StripSize)
	  {
		  mi_StripSize = ai_StripSize;
	  }
	  
	  /**
	   * This method gets the strip size of the image data<p>
	   * @return the strip size.
	   * */
	  public int getStripSize()
	  {
		  return mi_StripSize;
	  }
	  
}
