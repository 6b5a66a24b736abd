/*
 * Exception carrying either a numeric error code or a plain message. getErrorMessage reports the
 * code when it is non-zero and otherwise returns the message, so new NGIMPdfException(0) yields
 * the text "0".
 */
package com.garlevel.niplj.codec.pdf;

public class NGIMPdfException extends Exception 
{
	private int ErrorCode;
	
	public static final int NGIM_ERR_OPEN_SOURCE_PDF	 =	-7616;
	public static final int NGIM_ERR_EXTRACTIMAGES		 =	-7642;
	public static final int NGIM_ERR_UNSUPPORTED_FORMAT	 =	-7651;
	
	
	public NGIMPdfException(int m_iErrCode)
	{
		super(String.valueOf(m_iErrCode));
		ErrorCode=m_iErrCode;
	}
	
	public NGIMPdfException(String m_iMessage)
	{
		super(m_iMessage);
		ErrorCode=0;
	}
	
	public String getErrorMessage()
	{
	    if (ErrorCode != 0)
	    {
	    return new String("NGIMException Error Code = " + ErrorCode);
	    }
	    else
	    {
	    	return super.getMessage();
	    }
    }

	public int getErrorCode() 
	{
		return ErrorCode;
	}
}
