package com.garlevel.niplj.codec.tif6;

import com.garlevel.niplj.io.RandomInputStream;

import java.util.Observable;
import java.util.Observer;

//class to uncompress image data encoded by LZW alogorithm

/**
 * <p>
 * The class takes the compressed data and decompresses it into the form
 * suitable for displaying on the display screen.
 *  */
final class LZWDecompress extends Observable
{

	/**
	 * Codes 0 to 255 stand for single bytes, 256 clears the table and 257 ends the data. The first
	 * code that can be added is therefore 258.
	 */
	private final static int ENDOFINFO=257;
	
	private final static int CLEARCODE=256;
	
	/**
	 * 4096 entries is the largest table a 12-bit code can address.
	 */
	private final static int TABLELENGTH = 4096;//12bits
	
	private int mi_CompressedBytes;
	
	private int mi_CodeLen;
	
	/**
	 * Bit position 7 means the next bit is the top bit of a fresh byte, so GetCode reads a new
	 * byte first.
	 */
	private int mi_InpBuffBytePos, mi_InpBuffBitPos;
	
	//keeps the count of the bytes presently encountered
	private int mi_OutBuffBytePos=0;
	
	/**
	 * Counts only bytes of completed rows. A partial row at the end of execute is not counted.
	 */
	private int mi_OutputBytesCount;
	
	private int mi_CurrentByte;
	
	//width of the image being currently decoded
	private int mi_ImageWidth=0;
	
	//number of bits used for each pixel
	private int mi_BitsPerPixel;
	
	//used to decode correctly if in PredictorField==2 for horizontal differencing
	private int mi_PredictorData;
	
	//fill order this can be 1 or 2 and 2 means reverse bits
	private int mi_ByteFillOrder;
	
	//keeps the count of the rows in the image on which updates are called
	private int mi_Rowset=0;
	
	//height of the image being currently worked with
	private int mi_ImageHeight=0;
	
	//defines how many rows are updated on screen
	private int mi_UpdateAfter=0;
	
	//Extra samples per pixel in image
	private int mi_ExtraSamplesPerPixel;
	
	/**
	 * Row index inside the current batch of mi_UpdateAfter rows. Execute resets neither this nor
	 * mi_Rowset, so consecutive calls continue the same image.
	 */
	private int mi_Row;
	
	/**
	 * Holds the entry about to be added: [0] is the prefix code and [1] is the byte appended to
	 * it.
	 */
	private int[] m_iCharTest = null;

	/**
	 * Indexed by code length. Each value is the weight of a code's top bit, e.g. 256 for 9-bit
	 * codes. Only indices 9 to 12 are used.
	 */
	private int m_iCodeTable[] = {0,0,0,0,0,0,0,0,0,256,512,1024,2048};
	
	private int m_iByteMask[] = {1,2,4,8,16,32,64,128};
	
	//decompressed data is stored here and is passed to display unit
	private byte[] m_OutputRow=null;
	
	//temporary array for use in case extra samples pixel are there
	private byte[] m_OutputDataTemp=null;
	
	//decompressed data is stored here and is passed to display unit
	private byte[] m_OutputData=null;
	
	//string stores the present string in the string table
	private byte[] m_bStringStore = null;
	
	/**
	 * Each entry keeps its prefix code in CodeCount[0] and its last byte in CodeCount[1]. Strings
	 * are rebuilt by following the prefix chain.
	 */
	private TableEntry[] Table = null;
	
	private RandomInputStream m_InStream;
	
	/**
	 * Constructor for the LZW decompressor when the image is gray scale.
	 * @param observer original inputstream object which is also observer
	 * @param ai_bitsPerPixel as the name
	 * @param ai_width as the name
	 * @param ai_updateAfterNoRows as the name
	 * @param ai_imageHeight as the name
	 * @param ai_predictor is TIFF predictor
	 * @param ai_byteFillOrder is a value useful to decode bytes in processPixel type differently
	 * */
	
	public LZWDecompress(Observer observer, int ai_bitsPerPixel, int ai_width, int ai_updateAfterNoRows, int ai_imageHeight, int ai_predictor, int ai_byteFillOrder)
	{
		
		//get fill order
		mi_ByteFillOrder = ai_byteFillOrder;
		
		//set height of the image
		mi_ImageHeight = ai_imageHeight; 
		
		mi_UpdateAfter = ai_updateAfterNoRows;
		
		//set the width of the image
		mi_ImageWidth = ai_width;
		
		//number of bits used to represent a pixel
		mi_BitsPerPixel = ai_bitsPerPixel;
		
		//get TIFF predictor value
		if(ai_predictor == 2)
		{
			mi_PredictorData = 1;
		}
		
		//create table of string storage 
		Table = new TableEntry[TABLELENGTH];
		
		//create object of each string storage
		for(int mi_i = 0; mi_i < TABLELENGTH; mi_i++)
		{
			Table[mi_i] = new TableEntry();
		}
		
		//allocate variable storage for a whole raw
		m_OutputRow = new byte[mi_ImageWidth];
		
		// Holds a batch of mi_UpdateAfter rows that goes to the observer in one notification.
		m_OutputData = new byte[mi_ImageWidth * mi_UpdateAfter];
		
		m_bStringStore = new byte[TABLELENGTH];
		
		//initialize the comparision data array
		m_iCharTest = new int[2];
		
		addObserver(observer);
	}
	
	/**
	 * Constructor for the LZW decompressor when the image is color.
	 * @param observer original inputstream object which is also observer
	 * @param ai_bitsPerPixel as the name
	 * @param ai_width as the name
	 * @param ai_updateAfterNoRows as the name
	 * @param ai_imageHeight as the name
	 * @param ai_predictor is TIFF predictor
	 * @param ai_byteFillOrder is a value useful to decode bytes in processPixel type differently
	 * @param ai_extraSamplePerPixel number of extra samples per pixel
	 * */
	
	public LZWDecompress(Observer observer, int ai_bitsPerPixel, int ai_width, int ai_updateAfterNoRows, int ai_imageHeight, int ai_predictor, int ai_byteFillOrder, int ai_extraSamplePerPixel)
	{
		//get fill order
		mi_ByteFillOrder = ai_byteFillOrder;
		
		//set height of the image
		mi_ImageHeight = ai_imageHeight; 
		
		mi_UpdateAfter = ai_updateAfterNoRows;
		
		//set the extra sample per pixel information
		mi_ExtraSamplesPerPixel = ai_extraSamplePerPixel;
		
		/*Correcting the width of the image according to the extra sample per pixel information
		that are there for the image*/
		if(mi_ExtraSamplesPerPixel > 0)
		{
			// ai_width counts three samples per pixel, so it is divided by 3 and multiplied by the
			// real samples per pixel. E.g. 300 with one extra sample gives 100 pixels and 400
			// bytes per row.
			mi_ImageWidth = ((ai_width / 3) * (3 + mi_ExtraSamplesPerPixel));
		}
		else
		{
			mi_ImageWidth = ai_width;
		}
		
		//number of bits used to represent a pixel
		mi_BitsPerPixel = ai_bitsPerPixel;
		
		//get TIFF predictor value
		if(ai_predictor == 2)
		{
			mi_PredictorData = 1;
		}
		
		//create table of string storage 
		Table = new TableEntry[TABLELENGTH];
		
		//create object of each string storage
		for(int mi_i = 0; mi_i < TABLELENGTH; mi_i++)
		{
			Table[mi_i] = new TableEntry();
		}
		
		//output holds only the 3 colour samples of each pixel
		m_OutputData = new byte[ai_width * mi_UpdateAfter];
		
		//allocate variable storage for a whole raw
		if(mi_ExtraSamplesPerPixel > 0)
		{
			m_OutputRow = new byte[((ai_width / 3) * (3 + mi_ExtraSamplesPerPixel))];
			
			// Keeps full rows with extra samples, which are stripped when rows are copied to
			// m_OutputData.
			m_OutputDataTemp = new byte[((ai_width / 3) * (3 + mi_ExtraSamplesPerPixel)) * mi_UpdateAfter];
		}
		else
		{
			m_OutputRow = new byte[ai_width];
		}
		
		m_bStringStore = new byte[TABLELENGTH];
		
		//initialize the comparision data array
		m_iCharTest = new int[2];
		
		addObserver(observer);
	}
	
	/**
	 * execute() is the actual function that performs the job of decompressing the passed compressed
	 * data and passes it to the display unit.
	 * @param ai_inp as the original input stream encoded using LZW encoding
	 * @param ai_compressedBytes as the total number of bytes in the input
	 * @exception exceptions are thrown if any at the lower level.
	 * @return number of bytes that are there in the image after the decoding procedure
	 * */
	public int execute(RandomInputStream ai_inp, int ai_compressedBytes) throws Exception
	{
		int mi_PrevCode=0;
		
		int mi_CurrentCode=0;
		
		int mi_FreeEntry=0;
		
		int mi_DummyCode = 0;
		
		int mi_cI = 0, mi_j = 0;
		
		m_InStream = ai_inp;
		
		//Initialize the string table
		InitTable(Table);
		
		//set the first byte of the first table entry to -1
		Table[0].FirstByte = ((byte)-1);
		
		//start codelength at 9 bits
		mi_CodeLen=9;
		
		mi_InpBuffBytePos = 0;
		
		// Starting at 7 makes the first GetCode call read a byte before its first bit.
		mi_InpBuffBitPos = 7;
		
		mi_OutputBytesCount=0;
		
		// A partial row left from an earlier call is dropped here.
		mi_OutBuffBytePos = 0;
		
		mi_CompressedBytes = ai_compressedBytes;
		
		//reset the current input byte
		mi_CurrentByte = 0;
		
		// GetCode also returns ENDOFINFO when the compressed bytes run out, so the loop ends even
		// without an end code.
		mi_CurrentCode = GetCode();
		
		while(mi_CurrentCode != ENDOFINFO)
		{
			switch(mi_CurrentCode)
			{
				case CLEARCODE :
					//set next free entry in the table
					mi_FreeEntry = 258; 
					//reset code length
					mi_CodeLen = 9;
					//get the next code
					mi_CurrentCode = GetCode();
					if(mi_CurrentCode == ENDOFINFO)
					{
						break;
					}
					else
					{
						// The first code after a clear is a single byte. It is written out and
						// becomes the next prefix without adding an entry.
						m_bStringStore[0] = (byte)(mi_CurrentCode & 0x000000ff);
						
						m_bStringStore[1] = ((byte)-1);
						
						WriteOutput(m_bStringStore[0]);
						mi_PrevCode = mi_CurrentCode;
						break;
					}
				default :
					// The new entry is the previous string plus the first byte of the current one.
					// [1] is replaced below once that byte is known.
					m_iCharTest[0] =  mi_PrevCode;
					m_iCharTest[1] = mi_CurrentCode;
					//check if the code in table or not
					if(mi_CurrentCode < mi_FreeEntry)
					{
						//get the string for the code present in table
						
						if(mi_CurrentCode > 257)
						{ 
							mi_cI = mi_CurrentCode;
							//find the length of the string to be allocated
							mi_j = 0;
							
							// This pass only counts links to size the string. The limit stops a
							// cyclic chain from looping forever and keeps the string inside
							// m_bStringStore.
							while(mi_cI >= 258)
							{
								if(++mi_j >= TABLELENGTH - 1)
								{
									throw new Exception("Invalid LZW code sequence");
								}
								mi_cI = (int)Table[mi_cI].CodeCount[0];
							}
							// Number of links plus the root byte below 258.
							mi_DummyCode = mi_j+1;
							
							
							mi_cI = mi_CurrentCode;
							// Fills the string from its end, since the chain yields the last byte
							// first.
							while(mi_cI >= 258)
							{
								m_bStringStore[mi_j--] = (byte)Table[mi_cI].CodeCount[1];
								mi_cI = (int)Table[mi_cI].CodeCount[0];
							}
							
							
							m_bStringStore[mi_j] = (byte)mi_cI;
							for(int mi_k = 0; mi_k < mi_DummyCode; mi_k++)
							{
								WriteOutput(m_bStringStore[mi_k]);
							}
							// Stored sign-extended in an int. The byte cast during rebuilding
							// gives back the same byte.
							m_iCharTest[1] = ((byte)m_bStringStore[0]);
						}
						else
						{
							m_bStringStore[0] = (byte)mi_CurrentCode;
							m_bStringStore[1] = ((byte)-1);
							WriteOutput(m_bStringStore[0]);
						}
						
						//fill one more entry after k is calculated fully 
						if(mi_FreeEntry < TABLELENGTH)
						{
							// Once all 4096 slots are filled, no entry is added and the width
							// stays 12 bits until a clear code.
							Table[mi_FreeEntry].CodeCount[0]  = m_iCharTest[0]; 
							Table[mi_FreeEntry++].CodeCount[1] = m_iCharTest[1];
						}
						
						//check for the condition for changing bit length
						if(mi_FreeEntry >= 2047)
						{
							// Widths change one entry before the power of two: 10 bits from 511
							// entries, 11 from 1023 and 12 from 2047. Only a clear code resets to
							// 9.
							mi_CodeLen=12;
						}
						else if (mi_FreeEntry >= 1023)
						{
							mi_CodeLen=11;
						}
						else if (mi_FreeEntry >= 511)
						{
							mi_CodeLen=10;
						}
						mi_PrevCode = mi_CurrentCode;
						break;
					} 
					else
					{
						// A code not yet in the table is the entry being defined now: the previous
						// string followed by its own first byte.
						if(mi_PrevCode > 257)
						{
							mi_cI = mi_PrevCode;
							//find the length of the string to be allocated
							mi_j = 0;
							while(mi_cI >= 258)
							{
								if(++mi_j >= TABLELENGTH - 1)
								{
									throw new Exception("Invalid LZW code sequence");
								}
								mi_cI = (int)Table[mi_cI].CodeCount[0];
							}
							
							mi_DummyCode = mi_j+1;
							
							//generate the string of the previous code
							mi_cI = mi_PrevCode;
							while(mi_cI >= 258)
							{
								m_bStringStore[mi_j--] = (byte)Table[mi_cI].CodeCount[1];
								mi_cI = Table[mi_cI].CodeCount[0];
							}
							m_bStringStore[mi_j] = ((byte)mi_cI);
							
							//append the first byte of the string
							m_bStringStore[mi_DummyCode++] = m_bStringStore[0];
							for(int mi_k = 0; mi_k < mi_DummyCode; mi_k++)
							{
								WriteOutput(m_bStringStore[mi_k]);
							}
							m_iCharTest[1] =  ((byte)m_bStringStore[0]);
						}
						else
						{
							// For a single-byte previous code c, the new string is c followed by
							// c.
							m_bStringStore[0] = (byte)mi_PrevCode;
							m_bStringStore[1] =(byte) mi_PrevCode;
							WriteOutput(m_bStringStore[0]);
							WriteOutput(m_bStringStore[1]);
							//add the character pattern to the dictionary
							m_iCharTest[1] =  mi_PrevCode;
						}
						
						if(mi_FreeEntry < TABLELENGTH)
						{
							Table[mi_FreeEntry].CodeCount[0]  = m_iCharTest[0]; 
							Table[mi_FreeEntry++].CodeCount[1]  = m_iCharTest[1];
						}
						
						if(mi_FreeEntry >= 2047)
						{
							mi_CodeLen=12;
						}
						else if (mi_FreeEntry >= 1023)
						{
							mi_CodeLen=11;
						}
						
						else if (mi_FreeEntry >= 511)
						{
							mi_CodeLen=10;
						}
						mi_PrevCode = mi_CurrentCode;
						break;
					} //end else 
			} 	//end of the switch
			//get the next code 
			mi_CurrentCode = GetCode();
		} 
		
		return mi_OutputBytesCount;
	}
	
	/**
	 * InitTable() resets both code entries of every table slot to -1
	 * @param pt_Table table pointer table where you have to initialize the 
	 * codes and first bytes fo string
	 */
	private void InitTable(TableEntry[] pt_Table) throws Exception, Error
	{
		int mi_i = 0;
		
		for(mi_i = 0; mi_i < TABLELENGTH; mi_i++)
		{
			pt_Table[mi_i].CodeCount[0] = -1;
			pt_Table[mi_i].CodeCount[1] = -1;
		}
		
	}//end of inittable
	
	/**
	 * GetCode() scans the bits of the bytes and generates the code for the scanned bits.
	 * @return the code read, or ENDOFINFO when all compressed bytes have been read
	 * @exception exceptions are thrown if the input stream goes into IO problems
	 */
	
	private int GetCode() throws Exception, Error
	{
		int mi_i;
		
		//value that gets added one by one
		int mi_CValue=0;
		
		//represents any of the [1, 2, 4, 8 , 16, ......]
		int mi_iDiff = m_iCodeTable[mi_CodeLen];
		
		for(mi_i = 0; mi_i < mi_CodeLen; mi_i++)
		{
			//if all the bits in the last byte were read
			if(mi_InpBuffBitPos == 7)
			{
				//see if entire input stream has been read yet
				if(mi_InpBuffBytePos == mi_CompressedBytes)
				{
					// Running out of input mid-code drops the bits already read and reports end of
					// data.
					return ENDOFINFO;
					
				}
				
				//if fill order is 2 then using the lookup table bits are reversed
				if(mi_ByteFillOrder == 2 )
				{
					// With fill order 2, each byte is bit-reversed through the lookup table before
					// decoding.
					mi_CurrentByte = TableStore.gLookUp[ (int) m_InStream.read() & 0xff];
				}
				//else read the byte as it is as next lump
				else
				{
					mi_CurrentByte = (int) m_InStream.read();
				}
				//valid if there are some bits in the MSB that are not set
				//as we want only to deal with 8 bit value we will AND it with 0xff
				mi_CurrentByte = mi_CurrentByte & 0xff;
				//as a new byte is processed so increment the byte counter
				mi_InpBuffBytePos++;
			}
			
			//generate the current code and add it to mi_CValue one by one
			//assuming maximum code length is 12 the following code might go wrong
			//if mi_Codelen increases above 12 bit
			if((mi_CurrentByte & m_iByteMask[mi_InpBuffBitPos]) != 0)
			{
				mi_CValue = mi_CValue | mi_iDiff;
			}
			mi_iDiff >>>= 1;
			
			// Bit position and current byte persist between calls, so a code can span byte
			// boundaries.
			if(mi_InpBuffBitPos == 0)
			{
				mi_InpBuffBitPos = 7;
			}
			else
			{
				mi_InpBuffBitPos--;
			}
		}
		return mi_CValue;
	}
	
	/**
	 * WriteOutput() writes a decoded byte to the current row and passes completed rows on
	 * @param ab_data is the decoded byte to be written
	 * @exception exceptions are thrown if the output stream goes into IO problems
	 * */
	private void WriteOutput(byte ab_data) throws Exception
	{
		double mi_i;

		//write the characters from the input variable array to the output stream
		m_OutputRow[mi_OutBuffBytePos++] = ab_data;
		
		//finished reading complete raw 
		if(mi_OutBuffBytePos == mi_ImageWidth)
		{
			//in case there is horizontal differencing for prediction then decode the
			//values in the buffer accordingly
			if((mi_PredictorData == 1))
			{
				//case where predictor field is set to 2 (Horizontal differencing)
				if(mi_BitsPerPixel == 4) //if the image has 16 colors as 4 bits follow this condition
				{
					// Each byte holds two 4-bit samples, high nibble first, and each sample adds
					// the one before it mod 16. E.g. previous 0x03 and current 0x21: high 2+3=5,
					// low 1+5=6, giving 0x56.
					for(mi_i = 1; mi_i < mi_ImageWidth; mi_i++)
					{
						byte mConby1 = (byte)(m_OutputRow[(int)mi_i] & 0x0f);
						byte mConby2 = (byte)((m_OutputRow[(int)mi_i] & 0xf0) >> 4);
						byte mCby1 = (byte)(m_OutputRow[(int)mi_i-1] & 0x0f);
						mConby2 +=mCby1;
						byte mYConby = (byte)(mConby2 << 4);
						mConby1 += mConby2;
						
						mYConby &= 0x000000f0;
						mConby1 &= 0x0000000f;
						mConby1 += mYConby;
						m_OutputRow[(int)mi_i] = mConby1;
					}
				}
				//if the image is a 8 bit image
				else if(mi_BitsPerPixel == 8)
				{
					for(mi_i = 1; mi_i < mi_ImageWidth; mi_i++)
					{
						// Each byte adds the already restored byte before it, wrapping mod 256.
						m_OutputRow[(int)mi_i] += m_OutputRow[(int)mi_i-1];
					}
				}
				else if(mi_BitsPerPixel == 24)
				{
					if(mi_ExtraSamplesPerPixel > 0)
					{
						// From the second pixel, each sample adds the same sample of the previous
						// pixel. The row holds whole pixels, so mi_i+mi_j stays inside it.
						mi_i = 3 + mi_ExtraSamplesPerPixel;
						while(mi_i < mi_ImageWidth)
						{
							for(int mi_j = 0; mi_j < (3 + mi_ExtraSamplesPerPixel); mi_j++)
							{
								m_OutputRow[(int)mi_i+mi_j] += m_OutputRow[(int)mi_i-((3+mi_ExtraSamplesPerPixel)-mi_j)];
							}
							mi_i += (3 + mi_ExtraSamplesPerPixel);
						}
					}
					else
					{
						mi_i = 3;
						// Stops when fewer than three bytes remain.
						while(mi_i + 2 < mi_ImageWidth)
						{
							m_OutputRow[(int)mi_i] += m_OutputRow[(int)mi_i-3];
							m_OutputRow[(int)mi_i+1] += m_OutputRow[(int)mi_i-2];
							m_OutputRow[(int)mi_i+2] += m_OutputRow[(int)mi_i-1];
							mi_i+=3;
						}
					}
				}
			}
			
			mi_OutputBytesCount += mi_OutBuffBytePos;
			
			//reset the position where you have to put the values as we fill the total buffer
			mi_OutBuffBytePos = 0; 
			
			//in case of color images
			if(mi_ExtraSamplesPerPixel > 0)
			{
				// m_OutputData is rebuilt from all batch rows so far, keeping the first three
				// samples of each pixel, e.g. RGBA becomes RGB.
				System.arraycopy(m_OutputRow, 0, m_OutputDataTemp, (mi_Row*mi_ImageWidth), mi_ImageWidth);
				mi_Row++;
				int mi_Row1 = 0; 
				for(int mi_Row2 = 0; mi_Row2 < (mi_Row*mi_ImageWidth); mi_Row2 += (3+mi_ExtraSamplesPerPixel))
				{
					m_OutputData[mi_Row1++] = m_OutputDataTemp[mi_Row2];
					m_OutputData[mi_Row1++] = m_OutputDataTemp[mi_Row2+1];
					m_OutputData[mi_Row1++] = m_OutputDataTemp[mi_Row2+2];
				}
			}
			else //for gray scale and bi-level images
			{
				System.arraycopy(m_OutputRow, 0, m_OutputData, (mi_Row*mi_ImageWidth), mi_ImageWidth);
				mi_Row++;
			}
			mi_Rowset++;
			
			// A final short batch is also sent. Its rows past mi_Row still hold the previous
			// batch's data.
			if((mi_Row == mi_UpdateAfter) || (mi_Rowset == mi_ImageHeight))
			{
				mi_Row = 0;
				// The same array is reused for the next batch, so observers must copy what they
				// need during the notification.
				mynotify(m_OutputData);
			}
		}
	}
	
	
	/**
	 * used to notify about changes in the current class to the classes for whom current
	 * class is an observer.
	 * @param m_Inp is the input data array
	 */
	private void mynotify(byte[] m_Inp)
	{
		// Observable notifies only when the changed flag is set.
		setChanged();
		notifyObservers(m_Inp);
		clearChanged();
		
	}
}
