package com.garlevel.niplj.codec;

/**
 * Encoding Parameters that is used during encoding.
 *
 */
public class EncodeParam
{
	/**
	 * Holds the target file format code as passed in; it is not validated here.
	 */
	public	int				m_iFileFomat;

	/**
	 * Resolution defaults to 96 DPI on both axes unless the three-argument constructor is used.
	 */
	public	int				m_iXDPI		= 96;

	public	int				m_iYDPI		= 96;

	public	EncodeParam(int iFileFomat)
	{
		m_iFileFomat	= iFileFomat;
	} //ONE_PARAM_CTOR

	public	EncodeParam(int iFileFomat, int iXDPI, int iYDPI)
	{
		m_iFileFomat	= iFileFomat;
		m_iXDPI			= iXDPI;
		m_iYDPI			= iYDPI;
	} //THREE_PARAM_CTOR
} //EncodeParam
