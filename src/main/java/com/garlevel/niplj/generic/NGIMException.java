package com.garlevel.niplj.generic;

/**
 * The library's exception: an error code (0 when none is given) and a message. The
 * message is the text passed, or the code when only a code is given.
 */
public class NGIMException extends Exception
{
	private int ErrorCode;

	public NGIMException(int m_iErrCode)
	{
		// The message is the code as text: -7373 gives "-7373".
		this(m_iErrCode, String.valueOf(m_iErrCode));
	}

	public NGIMException(String m_sMessage)
	{
		this(0, m_sMessage);
	}

	public NGIMException(int m_iErrCode, String m_sMessage)
	{
		super(m_sMessage);
		ErrorCode = m_iErrCode;
	}

	public int getErrorCode()
	{
		return ErrorCode;
	}
}
