package com.garlevel.niplj.codec;

import java.awt.Container;

/**
 * Decode parameters for decoding.
 *
 */
public class DecodeParam
{

	/**
	 * <code>DECODEAS_DEFAULT</code>	to return data as class specific to codec.
	 *
	 */
	public static final int DECODEAS_DEFAULT		= 0x00000000;

	/**
	 * <code>DECODEAS_BYTE</code>	to return data as byte array.
	 *
	 */
	public static final int	DECODEAS_BYTE			= 0x00000001;

	/**
	 * <code>DECODEAS_BYTE_RGB</code>	to return data as byte array in RGB format.
	 *
	 */
	public static final int	DECODEAS_BYTE_RGB		= 0x00000002;

	/**
	 * <code>DECODEAS_BYTE_BGR</code> to return data as byte array in BGR format.
	 *
	 */
	public static final int	DECODEAS_BYTE_BGR		= 0x00000004;

	/**
	 * <code>DECODEAS_INT_ARGB</code>	to return data as an <code>int</code> array <B>ARGB</B> format.
	 *
	 */
	public static final int	DECODEAS_INT_ARGB		= 0x00000008;

	/**
	 * <code>DECODEAS_INT_BGR</code> to return data as an <code>int</code> array <B>BGR</B> format.
	 *
	 */
	public static final int	DECODEAS_INT_BGR		= 0x00000010;

	/**
	 * <code>DECODEAS_INT_RGB</code> to return data as an <code>int</code> array <B>RGB</B> format.
	 *
	 */
	public static final int	DECODEAS_INT_RGB		= 0x00000020;

	/**
	 * <code>DECODEAS_BUFFEREDIMAGE</code> to return data as <code>BufferedImage</code>
	 *
	 */
	public static final int	DECODEAS_BUFFEREDIMAGE	= 0x00000040;

	/**
	 * <code>DECODEAS_IMAGE</code> to return data as <code>Image</code>
	 *
	 */
	public static final int	DECODEAS_IMAGE			= 0x00000080;

	/**
 	 * <code>UPDATE_AFTER_ROWS</code> single image	placed in container at every <code>N</code> rows built. 
	 *
	 */
	public static final int	UPDATE_AFTER_ROWS		= 0x00000014;

	/**
 	 * <code>m_iReturnDataAs</code> representing the type of return data.	
	 *
	 */
	protected int			m_iReturnDataAs			= DECODEAS_DEFAULT;

	/**
 	 * <code>m_iFramePageToDecode</code> refers to the frame or page number to be decoded.	
	 *
	 */
	protected int			m_iFramePageToDecode	= 1;

	/**
 	 * <code>m_iUpdateAfterRows</code> how many rows should be built before updating the image at the container.	
	 *
	 */
	protected int			m_iUpdateAfterRows		= UPDATE_AFTER_ROWS;

	/**
 	 * <code>m_Container</code> container where the decoded image to be placed.	
	 *
	 */
	protected Container		m_Container				= null;
	
	/**
	 * Constructor without param for no update container
 	 * @param iFramePageToDecode		refers to the frame or page number to be decoded.
 	 * @param iDecodeAs				representing the type of return data.
 	 * @param iUpdateAfterRows		number of rows should be built before updating the image at the container.
	 *
	 */
	public DecodeParam(int iFramePageToDecode, int iDecodeAs, int iUpdateAfterRows)
	{
		// Page or frame numbering starts at 1, which is the default when no page is given.
		m_iFramePageToDecode	= iFramePageToDecode;
		m_iUpdateAfterRows		= iUpdateAfterRows;
		m_iReturnDataAs			= iDecodeAs;
	}

	/**
	 * Constructor without param for no update container
 	 * @param iFramePageToDecode		refers to the frame or page number to be decoded.
 	 * @param iDecodeAs				representing the type of return data.
	 *
	 */
	public DecodeParam(int iFramePageToDecode, int iDecodeAs)
	{
		// This constructor keeps the default of 20 rows between updates (UPDATE_AFTER_ROWS is
		// 0x14).
		m_iReturnDataAs			= iDecodeAs;
		m_iFramePageToDecode	= iFramePageToDecode;
	}

	/**
	 * Constructor without param for no update container
 	 * @param iDecodeAs				representing the type of return data.
	 *
	 */
	public DecodeParam(int iDecodeAs)
	{
		// Decodes page 1 with no container and 20 rows between updates.
		m_iReturnDataAs			= iDecodeAs;
	}

	/**
	 * Constructor with container param; to be used when we want live updated images.
 	 * @param iFramePageToDecode		refers to the frame or page number to be decoded.
 	 * @param iDecodeAs				representing the type of return data.
 	 * @param iUpdateAfterRows		number of rows should be built before updating the image at the container.
 	 * @param Container				container for updating the image and validating it.
	 *
	 */
	public DecodeParam(int iFramePageToDecode, int iDecodeAs, int iUpdateAfterRows, Container Container)
	{
		// With a container set, the image is redrawn in it after every iUpdateAfterRows decoded
		// rows; a value of 0 or less is stored unchecked.
		m_iFramePageToDecode	= iFramePageToDecode;
		m_iUpdateAfterRows		= iUpdateAfterRows;
		m_iReturnDataAs			= iDecodeAs;
		m_Container				= Container;
	}

	/**
	 * Constructor with container param; to be used when we want live updated images.
 	 * @param iFramePageToDecode		refers to the frame or page number to be decoded.
 	 * @param iDecodeAs				representing the type of return data.
 	 * @param Container				container for updating the image and validating it.
	 *
	 */
	public DecodeParam(int iFramePageToDecode, int iDecodeAs, Container Container)
	{
		// Uses the default of 20 rows between container updates.
		m_iReturnDataAs			= iDecodeAs;
		m_iFramePageToDecode	= iFramePageToDecode;
		m_Container				= Container;
	}

	/**
	 * Constructor with container param; to be used when we want live updated images.
 	 * @param	iDecodeAs				representing the type of return data.
 	 * @param Container				container for updating the image and validating it.
	 *
	 */
	public DecodeParam(int iDecodeAs, Container Container)
	{
		// Decodes page 1, updating the container every 20 rows.
		m_iReturnDataAs			= iDecodeAs;
		m_Container				= Container;
	}

	/**
 	 * getContainer returns container if specified during construction of parameter class to update the component.
	 *
	 */
	public Container getContainer()
	{ 
		// Null unless one of the container constructors was used, which means no live updates.
		return m_Container;
	}

	/**
 	 * getPageNoToDecode returns frame/page no to decode if specified.
	 *
	 */
	public int getPageNoToDecode()
	{ 
		return m_iFramePageToDecode;
	}

	/**
 	 * getReturnType returns data return type to be used.
	 *
	 */
	public int getReturnType()
	{ 
		// Expected to be one of the DECODEAS_ constants; DECODEAS_DEFAULT (0) leaves the result
		// type to the codec.
		return m_iReturnDataAs;
	}

	/**
	 * Returns the number of decoded rows between container updates, 20 unless set by a
	 * constructor.
	 */
	public int getUpdateAfterRows()
	{
		return m_iUpdateAfterRows;
	}
} //end of class
