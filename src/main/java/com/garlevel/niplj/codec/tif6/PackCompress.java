package com.garlevel.niplj.codec.tif6;

import com.garlevel.niplj.generic.Generic;

/**
 * <p>
 * The class compresses rows of image data using PackBits encoding.
 *  */
class PackCompress
{
	
	//Output buffer
	private byte[] m_bOutputBuffer = null;
	
	//buffer that stores the literal data 
	private byte[] m_bLiteralString = null;
	
	//buffer that stores the repeate byte
	private byte[] m_bStoreString = null;
	
	//buffer position for the output data
	private int m_ibytePos = 0;
	
	//image bytes per row
	private int m_ibytesPerRow = 0;
	
	//Rows per strip
	private int m_irowsPerStrip = 0;
	
	/**
	 * <p>
	 * The constructor allocates the buffers used for compressing a strip.
	 * 
	 * @param ai_bytesPerRow is the number of bytes per row in the file
	 * @param ai_rowsPerStrip number of rows per strip
	 *  */
	public PackCompress(int ai_bytesPerRow, int ai_rowsPerStrip)
	{
		m_ibytesPerRow = ai_bytesPerRow;
		
		m_irowsPerStrip = ai_rowsPerStrip;
		
		// Starts at a quarter of the raw strip size, at least 1 byte. outCode grows it as needed.
		m_bOutputBuffer = new byte[Math.max(1, m_ibytesPerRow*m_irowsPerStrip / 4)];
		
		m_bLiteralString = new byte[m_ibytesPerRow];
		
		m_bStoreString = new byte[m_ibytesPerRow];
	}
	
	/**
	 * <p>
	 * compresses one strip of rows using PackBits encoding.
	 * @param abInputBuffer is the data buffer to be compressed
	 * @param aiOffsetIndex is the input buffer index where compression should start
	 * @return the output buffer holding the compressed data
	 *  */
	public byte[] compressPackBits(byte[] abInputBuffer, int aiOffsetIndex)
	{
		int miByteCount = 0, miNoLiteral = 0, miBegin = 0, k = 0;
		
		byte miByteValue = 0;
		
		int miBlocks = 0;
		
		// Each row is encoded on its own, so no code spans two rows.
		for(int miRow = 0; miRow < m_irowsPerStrip; miRow++)
		{
			int miCounter = 0;
			
			miByteCount = 0;
			
			miByteValue = abInputBuffer[aiOffsetIndex];
			
			miNoLiteral = 0;
			
			// Runs of 3 or more equal bytes become repeat codes. Shorter runs join the pending
			// literal string.
			while(miCounter < m_ibytesPerRow)
			{
				//copy the initial byte in the buffer always
				m_bStoreString[0] = abInputBuffer[aiOffsetIndex+miCounter];
				
				miByteValue = abInputBuffer[aiOffsetIndex+miCounter];
				
				//increment the byte count
				miByteCount++;
				miCounter++;
				
				//check if matches with the next bytes
				while (miCounter < m_ibytesPerRow    && abInputBuffer[aiOffsetIndex+miCounter] == miByteValue)
				{
					m_bStoreString[miByteCount] = abInputBuffer[aiOffsetIndex+miCounter];
					miByteCount++;
					
					//next byte
					miCounter++;
					
					//once the run reaches 3 bytes output the pending literal string
					if(miByteCount == 3)
					{
						// Pending literals are written before the run so the output keeps the
						// input order.
						if(miNoLiteral != 0)
						{
							//find the number of blocks of 128 byte data
							miBlocks = miNoLiteral/128;
							for(int miIndex = 0; miIndex < miBlocks; miIndex++)
							{
								// Literal code n is followed by n+1 bytes, so 127 marks a full
								// block of 128.
								outCode(127, miByteValue, m_bLiteralString, miBegin+miIndex*128);
							}
							
							k = miNoLiteral-miBlocks*128;
							
							if(k != 0)
							{
								// E.g. 300 literals give two blocks coded 127 and one of 44 bytes
								// coded 43.
								outCode(k-1, miByteValue, m_bLiteralString, miBegin+miBlocks*128);
							}
							miNoLiteral = 0;
						}
						
					}
				}
				
				//copy the data into the string if it is less than 3 bytes
				if(miByteCount < 3)
				{
					System.arraycopy(m_bStoreString, 0, m_bLiteralString, miNoLiteral, miByteCount);
					miNoLiteral += miByteCount;

					//at the end of the row output the literal string
					if(miCounter == m_ibytesPerRow)
					{ 
						miBlocks = miNoLiteral/128;
						
						 for(int miIndex = 0; miIndex < miBlocks; miIndex++)
						 {
							outCode(127, miByteValue, m_bLiteralString, miIndex*128);
						 }
						 
						 k = miNoLiteral-miBlocks*128;
						 
						 if(k != 0)
						 {
							 outCode(k-1, miByteValue, m_bLiteralString, miBlocks*128);
						 }
						 miNoLiteral = 0;
						 miByteValue = 0;
					}
				}//end of if
				
				//if number of similar bytes read in this segment is 3 or more
				else
				{
					miBlocks = miByteCount/128;
					
					for(int miIndex = 0; miIndex < miBlocks; miIndex++)
					{
						 // Repeat code -n means the next byte repeats n+1 times, so -127 is a
						 // block of 128.
						 outCode(-127, miByteValue, m_bStoreString, 0);
					}
					
					//last block of similar data in current segment
					k = miByteCount-miBlocks*128;
					//If it is less than 3 store it in the literal string
					if(k < 3 && k >0)
					{
						// A remainder of 1 or 2 joins the literal string instead of taking a
						// repeat code.
						System.arraycopy(m_bStoreString, 0, m_bLiteralString, miNoLiteral, miByteCount);

						miNoLiteral += k;
						
						//at the end of the row output the literal string
						if(miCounter == m_ibytesPerRow)
						{ 
							miBlocks = miNoLiteral/128;
							
							 for(int miIndex = 0; miIndex < miBlocks; miIndex++)
							 {
								outCode(127, miByteValue, m_bLiteralString, miIndex*128);
							 }
							 
							 k = miNoLiteral-miBlocks*128;
							 
							 if(k != 0)
							 {
								 outCode(k-1, miByteValue, m_bLiteralString, miBlocks*128);
							 }
							 miNoLiteral = 0;
						}
					}
					else if(k != 0)//Output the similar data
					{ 
						// E.g. a remainder of 5 gives code -4.
						outCode(-k+1, miByteValue, m_bStoreString, 0);
					}
				}//end of else
				//reinitialize byte count
				miByteCount = 0;
			}//end of while
			aiOffsetIndex += m_ibytesPerRow;
		}//end of for
		// Only the first getCompressedDataLength() bytes are valid. m_ibytePos is never reset, so
		// repeated calls append.
		return m_bOutputBuffer;
		
	}//end of function
	
	public int getCompressedDataLength()
	{
		return m_ibytePos;
	}
	
	private void outCode(int ai_code, byte ab_byteval, byte[] abDataStream, int ai_dataStreamIndex)
	{
		//Code is NOP
		if(ai_code == -128)
		{
			//output buffer is full then double its size
			while(m_ibytePos >= m_bOutputBuffer.length)
			{
				m_bOutputBuffer = Generic.realloc(m_bOutputBuffer, 2*m_bOutputBuffer.length);
			}
			m_bOutputBuffer[m_ibytePos] = (byte)ai_code;
			m_ibytePos += 1;
		}
		//if literal data then output code followed by the data
		else if( ai_code >= 0 && ai_code < 128) 
		{
			//output buffer is full then double its size
			while(m_ibytePos >= m_bOutputBuffer.length)
			{
				m_bOutputBuffer = Generic.realloc(m_bOutputBuffer, 2*m_bOutputBuffer.length);
			}
			//byte we will follow to indicate no of literal bytes
			m_bOutputBuffer[m_ibytePos] = (byte)ai_code;
			m_ibytePos += 1;
			//output buffer cannot hold the literal data then quadruple its size
			while(m_ibytePos+ai_code+1 >= m_bOutputBuffer.length)
			{
				// Grows until the literal bytes fit after the header.
				m_bOutputBuffer = Generic.realloc(m_bOutputBuffer, 4*m_bOutputBuffer.length);
			}
			System.arraycopy(abDataStream, ai_dataStreamIndex, m_bOutputBuffer, m_ibytePos, (ai_code+1));
			m_ibytePos += ai_code+1;
		}
		else //Output similar data
		{
			//output buffer is full then double its size
			
			while(m_ibytePos >= m_bOutputBuffer.length)
			{
				m_bOutputBuffer = Generic.realloc(m_bOutputBuffer, 2*m_bOutputBuffer.length);
			}
			//byte we will follow to indicate no of Similar bytes
			m_bOutputBuffer[m_ibytePos] = (byte) ai_code;
			m_ibytePos += 1;
			
			//output buffer is full then double its size
			while(m_ibytePos >= m_bOutputBuffer.length)
			{
				m_bOutputBuffer = Generic.realloc(m_bOutputBuffer, 2*m_bOutputBuffer.length);
			}
			//output byte that is similar is to follow
			m_bOutputBuffer[m_ibytePos] = ab_byteval;
			m_ibytePos += 1;
		}
	}
	
}
