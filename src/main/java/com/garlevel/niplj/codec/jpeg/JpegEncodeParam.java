package com.garlevel.niplj.codec.jpeg;

import com.garlevel.niplj.codec.EncodeParam;
import com.garlevel.niplj.generic.NGIMException;

/**
 * 
 * This class forms the parameter required for Encoding any image in Jpeg
 * compression format
 * 
 * 
 */

public class JpegEncodeParam extends EncodeParam
{
	/** The Maximum Compression constant */
	public static final int MAXIMUM_COMPRESSION = 10;

	/** The Average Compression constant */
	public static final int AVERAGE_COMPRESSION = 50;

	/** The Default Compression constant */
	public static final int DEFAULT_COMPRESSION = 80;

	/** The Minimum Compression constant */
	public static final int MINIMUM_COMPRESSION = 100;

	/** The Compression Factor characterizing the function */
	private int m_iCompressionFactor = DEFAULT_COMPRESSION;

	/**
	 * Public empty constructor. Uses default Compression Factor for Params
	 * 
	 * @see #DEFAULT_COMPRESSION
	 */
	public JpegEncodeParam()
	{
		super(3);
		m_iCompressionFactor = DEFAULT_COMPRESSION;
	}

	/**
	 * Public Constructor, expects Compression Factor for Params
	 * 
	 * @param iFactor : Compression Factor
	 */
	public JpegEncodeParam(int iFactor) throws NGIMException
	{
		super(3);

		// A negative factor is rejected with NGIMException(-7070); zero is not negative and falls
		// through to the clamp below.
		if (iFactor < 0)
		{
			throw (new NGIMException(-7070));
		}

		// Out-of-range factors are clamped into 10..100, the span from MAXIMUM_COMPRESSION to
		// MINIMUM_COMPRESSION: 150 becomes 100, and 5 or 0 becomes 10.
		if (iFactor > 100)
		{
			m_iCompressionFactor = 100;
		} else if (iFactor < 10)
		{
			m_iCompressionFactor = 10;
		} else
		{
			m_iCompressionFactor = iFactor;
		}
	}

	/**
	 * Public Constructor, expects resolution of generated output. Uses default
	 * Compression Factor for Params
	 * 
	 * @param xDpi :Horizontal resolution
	 * @param yDpi :Vertical resolution
	 */
	public JpegEncodeParam(int xDpi, int yDpi)
	{
		super(3, xDpi, yDpi);
		m_iCompressionFactor = DEFAULT_COMPRESSION;
	}

	/**
	 * Public Constructor, expects Compression Factor &amp; resolution of generated
	 * output
	 * 
	 * @param iFactor : Compression Factor
	 * @param xDpi :Horizontal resolution
	 * @param yDpi :Vertical resolution
	 */
	public JpegEncodeParam(int iFactor, int xDpi, int yDpi) throws NGIMException
	{
		super(3, xDpi, yDpi);

		// Same validation and clamping as the single-factor constructor.
		if (iFactor < 0)
		{
			throw (new NGIMException(-7070));
		}

		if (iFactor > 100)
		{
			m_iCompressionFactor = 100;
		} else if (iFactor < 10)
		{
			m_iCompressionFactor = 10;
		} else
		{
			m_iCompressionFactor = iFactor;
		}
	}

	/**
	 * Returns the Compression Factor for Params
	 * 
	 * 
	 */
	public int getCompressionFactor()
	{
		// Always within 10..100, since every constructor either uses DEFAULT_COMPRESSION or
		// clamps.
		return m_iCompressionFactor;
	}
}
