package com.garlevel.niplj.codec.tif6;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.io.RandomInputStream;

import java.util.Observable;
import java.util.Observer;

/**
 * Decodes PackBits data row by row and hands batches of mi_UpdateAfter rows to the observer.
 */
final class PackDecompress extends Observable
{
	//fill order this can be 1 or 2 and 2 means reverse bits
	private int mi_ByteFillOrder;
	
	//number of bits used for each pixel
	private int mi_BitsPerPixel;
	
	//number of bytes in one row of the image
	private int mi_ImageWidth;
	
	//keeps the count of the rows in the image on which updates are called
	private int mi_Rowset=0;
	
	//height of the image being currently worked with
	private int mi_ImageHeight=0;
	
	//defines how many rows are updated on screen
	private int mi_UpdateAfter=0;
	
	//decompressed data is stored here and is passed to display unit
	private byte[] m_OutputRow;
	
	//decompressed data is stored here and is passed to display unit
	private byte[] m_OutputData;
	
	
	public PackDecompress(Observer observer, int ai_bitsPerPixel, int ai_updateRows, int ai_width, int ai_height, int ai_byteFillOrder)
	{
		
		//set the number of bits used to represent a pixel
		mi_BitsPerPixel = ai_bitsPerPixel;
		mi_ByteFillOrder = ai_byteFillOrder;
		mi_UpdateAfter = ai_updateRows;
		mi_ImageWidth = ai_width;
		mi_ImageHeight = ai_height;
		//allocate variable storage for a whole row
		m_OutputRow = new byte[mi_ImageWidth ];
		m_OutputData = new byte[mi_ImageWidth*mi_UpdateAfter];
		addObserver(observer);
	}
	
	
	private void mynotify(byte[] m_Inp)
	{
		setChanged();
		notifyObservers(m_Inp);
		clearChanged();
	}
	
	
	int execute(RandomInputStream aR_Input, int ai_CompressedBytes )throws Exception 
	{
		byte mByValue;
		int mi_Count=0;
		int mi_OutCount=0;
		int mi_TotalBytes=0;
		
		try{
			while(mi_Count < ai_CompressedBytes)
			{
				
				if(mi_ByteFillOrder == 2)
					mByValue = (byte)((TableStore.gLookUp[(int) aR_Input.read() & 0xff])&0xff);
				else
					mByValue = (byte)((int) aR_Input.read() & 0xff);
				mi_Count++;
				//if the value of byte is positive then copy the next byte value by value+1 times
				if(mByValue >= 0 && mByValue <= 127)
				{
					// Code n copies the next n+1 bytes, and mi_Count below counts them as read.
					for(int mi_i = 0; mi_i <= mByValue; mi_i++)
					{
						if(mi_ByteFillOrder == 2)
							m_OutputRow[mi_OutCount++] = (byte)((TableStore.gLookUp[(int) aR_Input.read() & 0xff])&0xff);
						else
							m_OutputRow[mi_OutCount++] = (byte)((int) aR_Input.read() & 0xff);
					}
					mi_Count += mByValue+1;
					if(mi_OutCount == mi_ImageWidth)
					{
						// Each row goes into batch slot mi_Rowset mod mi_UpdateAfter.
						System.arraycopy(m_OutputRow, 0, m_OutputData, ((mi_Rowset%mi_UpdateAfter)*mi_ImageWidth),  mi_ImageWidth);
						mi_Rowset++;
						// Notifies when a batch is full or the image's last row is done; && binds
						// before ||.
						if((mi_Rowset%mi_UpdateAfter) == 0 && mi_Rowset != 0 || mi_Rowset == mi_ImageHeight)
						{
							mynotify(m_OutputData);
						}
						mi_TotalBytes += mi_OutCount;
						mi_OutCount = 0;
					}
				}//end of if
				
				//if 8-bits of data is 0x80 then this particular code is nop.
				else if(mByValue == -128)
				{
					NIPLJ.IPLog.ipLog.info(" ReceivedBytes = "+ mByValue);
				}
				//if the value of byte is between -1 to -127
				else if(mByValue >= -127 && mByValue <= -1)
				{
					//get the extra values to be filled
					int mi_ExtraBytes = -(mByValue)+1;
					//get the value of the next byte to be repeated by the mi_ExtraBytes
					byte mBy_1Value;
					if(mi_ByteFillOrder == 2)
						mBy_1Value = (byte)((TableStore.gLookUp[(int) aR_Input.read() & 0xff])&0xff);
					else
						mBy_1Value = (byte)((int) aR_Input.read() & 0xff);
					
					mi_Count++;
					// Code -n repeats the next byte n+1 times, e.g. -3 gives 4 copies.
					for(int mi_i = 0; mi_i < mi_ExtraBytes; mi_i++)
					{
						m_OutputRow[mi_OutCount++] = mBy_1Value;
					}
					
					if(mi_OutCount == mi_ImageWidth)
					{
						System.arraycopy(m_OutputRow, 0, m_OutputData, ((mi_Rowset%mi_UpdateAfter)*mi_ImageWidth),  mi_ImageWidth);
						mi_Rowset++;
						if(mi_Rowset%mi_UpdateAfter == 0 && mi_Rowset != 0 || mi_Rowset == mi_ImageHeight)
						{
							mynotify(m_OutputData);
						}
						mi_TotalBytes += mi_OutCount;
						mi_OutCount = 0;
					}
				}//end of else
			} //end of while loop
		} //end of try block
		catch (Throwable e)
		{
			// Any error, including a run that overflows the row, is logged and swallowed. The
			// caller gets the bytes of rows completed so far.
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace(); 
		}
		// Counts bytes of complete rows only.
		return mi_TotalBytes;
	}
}
