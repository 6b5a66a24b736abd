/*
 * Decodes fax run-length compressed bilevel data into image rows and hands them to one Observer, a
 * batch at a time. decodeHuff, decodeG3 and decodeG4 read bits through shared cursor fields and
 * walk code trees for run lengths or modes. They write packed rows, with white as 1 and black as
 * 0, into m_OutputRow. decodeG3_2D instead expands a whole strip to one byte per bit and builds
 * rows of one byte per pixel before packing them. Finished rows land in m_OutputData, and mynotify
 * sends it when a batch fills or the last image row is done. mi_Rowset and G3_2DIndex persist
 * across calls, so successive calls continue one image.
 */
package com.garlevel.niplj.codec.tif6;

import com.garlevel.applet.AnnotationBase.EditableAnnotationApplet;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.generic.Defaults;
import com.garlevel.niplj.generic.Generic;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;

import java.util.Observable;
import java.util.Observer;

/**
 * Extends Observable so that decoded batches reach the observer given to the constructor through
 * mynotify. All cursors, tables and buffers are instance fields that are reused from row to row
 * and from call to call.
 */
final class FaxDecomp extends Observable {
	//To enable/disable logging of normal messages
	private boolean DEBUG = false;	
	
	/**
	 * Index of the byte of m_OutputRow that the next packed run writes into; it is reset to 0 at
	 * the start of each row.
	 */
	private int mi_OutBuffBytePos = 0;
	/**
	 * Count of bytes taken from m_InStream in the current call. It is compared with
	 * mi_CompressedBytes so that the readers stop fetching once the compressed data is used up.
	 */
	private int mi_InpBuffBytePos = 0;
	/**
	 * Next bit to write within the current output byte, where 7 is the most significant bit; runs
	 * fill each byte from the top down.
	 */
	private int mi_OutBuffBitPos = 7;
	/**
	 * Next unread bit of mi_CurrentByte. The value 7 means that every bit of it is used, so the
	 * next read must fetch a fresh byte first.
	 */
	private int mi_InpBuffBitPos = 7;
	/**
	 * Color of the run being decoded, 0 for white and 1 for black. It selects the run-length tree
	 * and decides how InsertDataForRun writes.
	 */
	private int mi_ColorVal =0;
	/**
	 * Number of compressed bytes that the current call may read.
	 */
	private int mi_CompressedBytes = 0;
	/**
	 * Length of the run being written; InsertDataForRun consumes it and overwrites it.
	 */
	private int mi_RunLength = 0;
	/**
	 * Rows per batch: m_OutputData holds this many rows, and the observer is notified each time
	 * that many have been added.
	 */
	private int mi_UpdateAfter=0;
	/**
	 * Total rows of the image. When mi_Rowset reaches it, a notification is forced even if the
	 * batch is not full.
	 */
	private int mi_ImageHeight=0;
	private int mi_ImageWidth=0;
	/**
	 * A value of 2 makes every byte read pass through TableStore.gLookUp. In decodeG3_2D it
	 * instead mirrors the bit order of each byte.
	 */
	private int mi_ByteFillOrder=0;
	/**
	 * Byte whose bits are being consumed, held as a value from 0 to 255 after any fill-order
	 * mapping.
	 */
	private int mi_CurrentByte;
	/**
	 * Rows delivered into m_OutputData since construction. It is never reset, so it keeps counting
	 * across strips and picks each row's slot as mi_Rowset % mi_UpdateAfter.
	 */
	private int mi_Rowset=0;
	/**
	 * Batch buffer handed to the observer. The run-length decoders give each row mi_ImageWidth
	 * bytes, and the packed bits use only the first (width + 7) / 8 of them. decodeG3_2D packs
	 * rows back to back at (width + 7) / 8 bytes each.
	 */
	private byte m_OutputData[];	
	/**
	 * Row under construction. It holds packed bits in the run-length decoders and one byte per
	 * pixel (1 white, 0 black) in decodeG3_2D.
	 */
	private byte m_OutputRow[];
	
	/**
	 * Source of compressed bytes for the current call. It is read forward, except that CheckEOL
	 * steps back one byte after reading ahead.
	 */
	private RandomInputStream m_InStream = null;
	
	/**
	 * Changing-element list that decodeG4 builds for the row being decoded. It holds pairs of
	 * (1-based position, color that starts there) and ends with two sentinel pairs at width + 1.
	 * It is swapped with m_iRefTable after each row, so no arrays are allocated per row.
	 */
	private int m_iCodeTable[];
	/**
	 * Same layout, for the row above. The first row of a call sees a reference holding only
	 * sentinel pairs, which reads as an all-white line.
	 */
	private int m_iRefTable[];
	
	/**
	 * table1[n] keeps the n low bits of a byte; GetCode uses it for the bits still left in the
	 * current byte.
	 */
	private static final int table1[] = {0x00, 0x01, 0x03, 0x07, 0x0f, 0x1f, 0x3f, 0x7f, 0xff};
	/**
	 * table2[n] keeps the n high bits of a byte; GetCode uses it for the bits taken from the start
	 * of the following bytes.
	 */
	private static final int table2[] = {0x00, 0x80, 0xc0, 0xe0, 0xf0, 0xf8, 0xfc, 0xfe, 0xff};

	
	/**
	 * Terminating-code lookups for decodeG3_2D, indexed by [code length minus the shortest
	 * length][code value], each holding a run of 0 to 63 or -1. The length is part of the key
	 * because codes with leading zeros share numeric values with shorter codes.
	 */
	private byte[][] lookUpTableWhiteTerminating  ;
	private byte[][] lookUpTableBlackTerminating  ;
	/**
	 * Make-up lookups with the same indexing, holding run lengths that are multiples of 64, or -1.
	 */
	private short[][] makeUpWhite;
	private short[][] makeUpBlack ;
	/**
	 * Pixels already written into the current one-dimensional row of decodeG3_2D by setToToggle.
	 */
	private int dataWritten = 0;
	/**
	 * Last completed row of decodeG3_2D, one byte per pixel; the two-dimensional modes search it
	 * for b1 and b2.
	 */
	private byte[] referenceRowData;
	
	// Variables for 2D decoding
	
	private int modeValue_G3_2D = 0;
	/**
	 * Position of the last changing element in the current two-dimensional row. The value -1
	 * stands for an imaginary pixel before the first one, taken as white.
	 */
	int G3_2D_a0 = -1;
	/**
	 * a1 and a2 end the runs being coded; b1 and b2 are changing elements found in
	 * referenceRowData.
	 */
	int G3_2D_a1 = 0;
	int G3_2D_a2 = 0;
	int G3_2D_b1 = 0;
	int G3_2D_b2 = 0;
	/**
	 * Running byte index into m_OutputData for decodeG3_2D. It is never reset and is wrapped
	 * modulo the packed batch size at each store.
	 */
	int G3_2DIndex = 0;
	EditableAnnotationApplet eaa = null;
	
	/** Constructor **/
	
	public FaxDecomp (Observer observer, 
			int width, int updateAfter, int height, int byte_fill_order, int compressionType) {
		mi_UpdateAfter = updateAfter;
		mi_ImageWidth = width;
		mi_ImageHeight = height;
		mi_ByteFillOrder = byte_fill_order;
		
		// the output of the Decoder is to be placed in m_OutputRow which is
		// of size =width of the image
		
		m_OutputRow = new byte[mi_ImageWidth];
		// Each batch slot is mi_ImageWidth bytes wide, although a packed row needs only about an
		// eighth of that.
		m_OutputData=new byte[mi_ImageWidth*mi_UpdateAfter];
		
		// The changing-element tables exist only for compression type 4. decodeG4 writes into
		// m_iRefTable at once, so it needs an instance built with that type. 12288 ints hold 6144
		// position/color pairs per row.
		if(compressionType == 4){
		m_iCodeTable = new int[12288];
		m_iRefTable = new int[12288];
		}
		addObserver(observer);
		
	}	
	
	
	/****************************************************************************************
	 * mynotify - 
	 * Notify to the observer about the updated data
	 ****************************************************************************************/
	private void mynotify(byte[] anImage){
		// setChanged is required, because Observable.notifyObservers does nothing unless the
		// object is marked changed. The argument is m_OutputData itself, which later rows
		// overwrite, so observers must use or copy it during the call.
		setChanged();
		notifyObservers(anImage);
		clearChanged();
	}
	
	/*********************************************************************************************
	 * decodeHuff
	 *********************************************************************************************/	
	int decodeHuff(RandomInputStream inStream, int byteCount, int totalWidth ,int noOfLines) throws NGIMException, Exception{
		
		// DEBUG is cleared after the first log, so at most one call per instance logs the sizes.
		if (DEBUG){
			NIPLJ.IPLog.ipLog.info("Compressed Bytes = " + byteCount + "  NoOfRows = " + noOfLines);
			DEBUG = false;
		}
		
		// Cursors start fresh for each call. mi_Rowset is left alone, so rows keep their place in
		// the batch across calls.
		mi_OutBuffBytePos = 0;
		mi_InpBuffBytePos = 0;
		mi_OutBuffBitPos = 7;
		mi_InpBuffBitPos = 7;
		mi_ColorVal =0;
		mi_RunLength = 0;
		mi_CompressedBytes = byteCount;
		
		
		m_InStream= inStream;
		
		for (int j= 0; j< noOfLines; j++){
			
			mi_OutBuffBytePos = 0;
			mi_OutBuffBitPos = 7;
			// Forcing the input bit position to 7 drops any unused bits of the current byte, so
			// every row starts at a byte boundary of the compressed data.
			mi_InpBuffBitPos = 7;
			int currentOutputPixelCount = 0;
			// Every row starts with a white run, possibly of length zero. The row starts all ones,
			// so white runs only move the output cursor.
			mi_ColorVal =0;
			
			/*Get the next row from the bimodal (white or black)*/
			
			Generic.initializeBufferBy255(m_OutputRow);
			
			while (currentOutputPixelCount < totalWidth ) {
				
				// A result of -1 stops the row, and pixels not yet written stay white.
				int tmpRunLength = mi_RunLength = GetNextRunLength();
				
				if (mi_RunLength == -1)
					break;
				
				/*A run is made up of make-up codes (> 63) followed by a terminating code*/
				
				while (tmpRunLength > 63) {
					
					// A result over 63 is a make-up length, so codes are read and summed until one
					// of 0 to 63 ends the run; for example, 128 then 5 gives a run of 133.
					tmpRunLength= GetNextRunLength();
					
					if (tmpRunLength == -1) break;
					
					mi_RunLength = mi_RunLength + tmpRunLength;					
				}
				
				currentOutputPixelCount = currentOutputPixelCount + mi_RunLength;
				
				if(currentOutputPixelCount < totalWidth){
					/* Generate the Row */
					InsertDataForRun();
				}
				else{
					
					// Example: with width 100, 90 pixels already written and a run of 20, the
					// count reaches 110, so the run is cut to 20 + (100 - 110) = 10.
					mi_RunLength = mi_RunLength+(totalWidth - currentOutputPixelCount ); //Correction due to extra bits at the end of row
					InsertDataForRun();
				}
				// Runs alternate between white and black, so the color flips after each run,
				// including zero-length ones.
				mi_ColorVal =mi_ColorVal ^ 1;				
			}	//while end
			
			
			/* Generate the data	*/
			
			System.arraycopy(m_OutputRow, 0,m_OutputData,
					(mi_Rowset%mi_UpdateAfter)*mi_ImageWidth,mi_ImageWidth);
			// The row was copied into slot mi_Rowset % mi_UpdateAfter, each slot mi_ImageWidth
			// bytes wide.
			mi_Rowset++;
			
			// With mi_UpdateAfter 16 and height 40, the observer is called after rows 16, 32 and
			// 40. The last batch holds rows 32 to 39 in its first eight slots, with older rows
			// after them.
			if(((mi_Rowset%mi_UpdateAfter)==0 && mi_Rowset !=0) || mi_Rowset==mi_ImageHeight)		
				mynotify(m_OutputData);
			
		}  //for end
		
		// Always reports 1; an early -1 only shortens rows.
		return 1;
	}
	
	
	/*********************************************************************************************
	 * decodeG3	
	 * InputStream --> Input Stream being submitted
	 * byteCount     --> Compressed Bytes to be decoded
	 * totalWidth         --> Row width
	 * noOfLines      --> Total number of lines in the page
	 *********************************************************************************************/	
	int decodeG3(RandomInputStream inStream, int byteCount, int totalWidth ,int noOfLines) throws NGIMException, Exception{
		
		mi_OutBuffBytePos = 0;
		mi_InpBuffBytePos = 0;
		mi_OutBuffBitPos = 7;
		mi_InpBuffBitPos = 7;
		mi_ColorVal =0;
		mi_RunLength = 0;
		mi_CompressedBytes = byteCount;
		
		m_InStream = inStream;
		
		for (int j= 0; j< noOfLines; j++){
			
			mi_OutBuffBytePos = 0;
			mi_OutBuffBitPos = 7;
			
			int currentOutputPixelCount = 0;
			
			
			// Every row must start with an end-of-line code. CheckEOL leaves the input position
			// just after it, which is why the bit position is not reset per row as it is in
			// decodeHuff.
			int tmpRunLength = CheckEOL();	/* Returns 1 if an EOL is found, 0 at the end of the data */
			// Without an EOL the row is counted but not copied, which can still trigger the final
			// notification when the count reaches mi_ImageHeight; 0 is then returned.
			if(tmpRunLength != 1){
				mi_Rowset++;
				if(((mi_Rowset%mi_UpdateAfter)==0 && mi_Rowset !=0) || mi_Rowset==mi_ImageHeight)
					mynotify(m_OutputData);
				return 0;
			}
			
			
			mi_ColorVal =0;
			Generic.initializeBufferBy255(m_OutputRow);
			
			
			while (currentOutputPixelCount < totalWidth ) {
				
				// From here the row is decoded as in decodeHuff: make-up lengths are summed,
				// overlong runs are cut at the width, and colors alternate.
				tmpRunLength = mi_RunLength = GetNextRunLength();
				
				if (mi_RunLength == -1)
					break;
				
				/*A run is made up of make-up codes (> 63) followed by a terminating code*/
				
				while (tmpRunLength > 63) {
					
					tmpRunLength= GetNextRunLength();
					
					if (tmpRunLength == -1) break;
					
					mi_RunLength = mi_RunLength + tmpRunLength;					
				}	
				
				currentOutputPixelCount = currentOutputPixelCount + mi_RunLength;
				
				
				if(currentOutputPixelCount < totalWidth){
					/* Generate the Row */
					InsertDataForRun();
				}
				
				else{
					
					mi_RunLength = mi_RunLength+(totalWidth - currentOutputPixelCount ); //Correction due to extra bits at the end of row
					InsertDataForRun();
				}
				mi_ColorVal =mi_ColorVal ^ 1;				
			}	//while end
			
			
			/* Generate the data	*/
			System.arraycopy(m_OutputRow, 0,m_OutputData,
					(mi_Rowset%mi_UpdateAfter)*mi_ImageWidth,mi_ImageWidth);
			mi_Rowset++;
			
			if(((mi_Rowset%mi_UpdateAfter)==0 && mi_Rowset !=0) || mi_Rowset==mi_ImageHeight)
				mynotify(m_OutputData);
			
		}  //for end
		
		// 1 means that every one of the noOfLines rows began with an EOL.
		return 1;
	}
	
	
	/*********************************************************************************************
	 * decodeG4	
	 * InputStream --> Input Stream being submitted
	 * byteCount     --> Compressed Bytes to be decoded
	 * totalWidth         --> Row width
	 * noOfLines      --> Total number of lines in the page
	 *********************************************************************************************/	
	void decodeG4(RandomInputStream inStream, int byteCount, int totalWidth ,int noOfLines) throws NGIMException,Exception{       
		
		int lastMode=0;
		int v=0;
		int iTemp = 0;
		int a0=0,a1=0,b2=0,b3=0,c1=0,c2=0,rowset=0;
		int treeIndex = 0;
		int opt_a0=0;
		int qq2;
		// Mode code tree: a negative entry marks a leaf whose mode lies two entries further on
		int[] tree =new int[]{
				8, -1, 6, 0, 24, 
				16, 6, 6, -1, -1,
                -1, 1, 32, -1, 6,
                5, 40, -1, 6, 4,
                56, 48, 6, 6, -1,
                -1, -2, 2, -1, 64, 
                6, 6, -1, -1, -3,
                3
				};
		
		m_InStream= inStream;
		mi_InpBuffBytePos = 0;
		mi_InpBuffBitPos = 7;
		mi_CompressedBytes = byteCount;
		
		// Positions are 1-based: a0 starts at 1, and width + 1 marks the row end in both tables.
		totalWidth++;
		
		// The first reference row holds only sentinel pairs at width + 1, so it reads as all
		// white.
		m_iRefTable[iTemp] = totalWidth;
		m_iRefTable[iTemp+1] = 0;
		m_iRefTable[iTemp+2] = totalWidth;
		m_iRefTable[iTemp+3] = 1;
		// b3 holds the position of the reference row's first change to black. It is used as b1
		// when a row starts white and a0 is still 1.
		b3 = totalWidth;

		try{
			while(rowset<noOfLines){
				int codeIndex = 0;
				int refIndex = 0;
				mi_OutBuffBytePos = 0;
				mi_OutBuffBitPos = 7;
				mi_ColorVal =0;
				// a0 is the running pixel position. opt_a0 is set directly to each new changing
				// element, and the reference searches compare against it.
				a0 = 1;  
				opt_a0 = 1;
				Generic.initializeBufferBy255(m_OutputRow);
				int errCheck =0;
				while(a0<totalWidth){
					v = 0;
					while(true){
						// Bits are read one at a time. At position 7 a fresh byte is loaded;
						// otherwise the wanted bit is shifted up to bit 7.
						if(mi_InpBuffBitPos == 7) {
							mi_CurrentByte = (mi_ByteFillOrder ==2 ? 
									TableStore.gLookUp[m_InStream.read() &0xff] : m_InStream.read()) & 255;				
							mi_InpBuffBytePos++;
							iTemp = mi_CurrentByte;
						}
						else iTemp = mi_CurrentByte << (7 - mi_InpBuffBitPos);
						// The walk adds 2 for a 1 bit and reads entry (v + 2·bit) / 2; a negative
						// entry ends the code, and the mode lies two entries on. For example, bit
						// 1 at the root reads tree[1] = -1 and yields tree[3] = 0. The bits 0,1,1
						// go to 8, then 16, then tree[9] = -1, and yield tree[11] = 1.
						treeIndex = v + ((iTemp & 128) >>> 6);
						if(mi_InpBuffBitPos == 0) mi_InpBuffBitPos = 7;
						else mi_InpBuffBitPos--;
						if(tree[treeIndex >>> 1] < 0) {
							v = tree[(treeIndex + 4) >>> 1];
							break;
						}
						else {
							v = tree[treeIndex >>> 1];
						}
					}
					
				
					// After a left vertical mode (negative v), a1 lies before the matched
					// reference element. The index therefore steps back one four-int group, but
					// not below 0, so the next b1 search can revisit entries it had passed.
					if(lastMode < 0 && refIndex > 0){
						refIndex -= 4;
						if(refIndex < 0) refIndex = 0;
					}
					if(errCheck==1) break;
					try{
					// v is a vertical offset from -3 to 3 (an all-zero prefix yields 6) unless it
					// is 4 (pass) or 5 (horizontal).
					switch(v){
					case 4: //'p'
						// Reference entries alternate in color, so after aligning to an entry of
						// the wanted color, steps of four keep that color. A white run looks for a
						// change to black beyond opt_a0. At the row start the index is left where
						// it is.
						if(mi_ColorVal == 0) {
							if(a0 != 1){
								if(m_iRefTable[refIndex+1] != 1) refIndex += 2;
								for(;m_iRefTable[refIndex] <= opt_a0; refIndex+=4);
							}
						}
						else {
							if(m_iRefTable[refIndex + 1] != 0) refIndex += 2;
							for(;m_iRefTable[refIndex] <= opt_a0; refIndex+=4);
						}
						// Pass mode: the entry after b1 is b2, and the current color runs up to
						// it. The color does not flip, and nothing is added to the code table.
						a1 = m_iRefTable[refIndex+2];
						int a = a1 - opt_a0;
						a0 += a;
					
						InsertDataForRun(a);
						opt_a0 = a1;
						break;

					// Horizontal mode reads two explicit runs, the first in the current color, and
					// records each as a (position, new color) pair.
					case 5: // 'h'
						int tmpRunLength= GetNextRunLength();
						// An invalid first run only leaves the switch; the opt_a0 check after it
						// still runs.
						if(tmpRunLength==-1){
							if(!Defaults.m_bViewerApplication)
								NIPLJ.IPLog.ipLog.severe("InValid runlength");
							break;
						}
					
						c1 = tmpRunLength;
						while (tmpRunLength > 63) {
							tmpRunLength= GetNextRunLength();
							if(tmpRunLength!=-1)
								c1 = c1 + tmpRunLength;		
							else{
								if(!Defaults.m_bViewerApplication)
									NIPLJ.IPLog.ipLog.severe("InValid runlength");
								break;
							}
						}	
						
						a0 += c1;
						InsertDataForRun(c1);
						mi_ColorVal =mi_ColorVal ^ 1;
						
						// Each change is stored as the position where a color starts, followed by
						// that color.
						m_iCodeTable[codeIndex] = a0;
						m_iCodeTable[codeIndex+1] = mi_ColorVal;
						
						tmpRunLength= GetNextRunLength();
						if(tmpRunLength==-1){
							if(!Defaults.m_bViewerApplication)
								NIPLJ.IPLog.ipLog.warning("InValid runlength");
							break;
						}
						
						c2 = tmpRunLength;
						while (tmpRunLength > 63) {
							tmpRunLength= GetNextRunLength();
							if(tmpRunLength!=-1)
								c2 = c2 + tmpRunLength;
							else{
								if(!Defaults.m_bViewerApplication)
									NIPLJ.IPLog.ipLog.warning("InValid runlength");
								break;
							}
						}	
						
						a0 += c2;
						InsertDataForRun(c2);
						mi_ColorVal =mi_ColorVal ^ 1;
						
						m_iCodeTable[codeIndex+2] = a0;
						m_iCodeTable[codeIndex+3] = mi_ColorVal;
						opt_a0 = a0;
						codeIndex += 4;
						
						break; 
						
					default: 
					
						
					// Vertical modes: qq2 becomes b1, the next reference change beyond opt_a0 to
					// the color opposite the current one.
					if(mi_ColorVal == 1){
						if(m_iRefTable[refIndex+1] != 0) refIndex += 2;
						for(;m_iRefTable[refIndex] <= opt_a0; refIndex+=4);
						qq2 = m_iRefTable[refIndex];

					}
					else{
						// At the row start with white as the current color, b1 is b3, the
						// reference row's first change to black.
						qq2 = b3;
						if(a0 != 1){
							if(m_iRefTable[refIndex+1] != 1) refIndex += 2;
							for(;m_iRefTable[refIndex] <= opt_a0; refIndex+=4);
							qq2 = m_iRefTable[refIndex];
						}
					}	
					
					// Example: with b1 = 10 at the row start and v = 1, a1 = 11. So 10 white
					// pixels (positions 1 to 10) are written, a0 becomes 11, and the pair (11, 1)
					// records black starting there.
					a1 = qq2 + v;
					a = a1 - opt_a0;
					opt_a0 = a1;
					a0 += a ;
					
					InsertDataForRun(a);
					m_iCodeTable[codeIndex] = a0;
					codeIndex += 1;
					mi_ColorVal =mi_ColorVal ^ 1;
					m_iCodeTable[codeIndex] = mi_ColorVal;
					codeIndex += 1;	
					
					}
					}catch(ArrayIndexOutOfBoundsException ex){
						// An index outside the tables ends the row, and what was decoded so far is
						// still copied out.
						NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ex));
						ex.printStackTrace();
						break;
					}
					
					// A changing element beyond width + 1 marks the row as bad: it is neither
					// copied nor counted in mi_Rowset.
					if(opt_a0>totalWidth){
						if(!Defaults.m_bViewerApplication){
							NIPLJ.IPLog.ipLog.warning(" a0 goes beyond the width boundaries");
						}
						errCheck=1;
						break;
					}
					lastMode = v;
					
				}
				// Two sentinel pairs at width + 1, one of each color, stop every later search of
				// this row once it becomes the reference.
				m_iCodeTable[codeIndex] = totalWidth;
				m_iCodeTable[codeIndex+1] = mi_ColorVal;
				m_iCodeTable[codeIndex+2] = totalWidth;
				m_iCodeTable[codeIndex+3] = mi_ColorVal ^ 1;
				codeIndex += 4;
				
				// The finished code table becomes the reference for the next row, and the old
				// reference is reused for coding.
				int[] swapTab = m_iRefTable;
				m_iRefTable = m_iCodeTable ;
				m_iCodeTable = swapTab;
				
				// b3 gets the position of the first change to black in the new reference, and b2
				// gets the other of its first two entries.
				if(m_iRefTable[1] == 1){
					b2 = m_iRefTable[2];
					b3 = m_iRefTable[0];
				}
				else{
					b2 = m_iRefTable[0];
					b3 = m_iRefTable[2];
				}
				
				// rowset counts every row of this call, good or bad, while mi_Rowset counts only
				// rows that were copied out.
				rowset++;

				if(errCheck!=1){
				System.arraycopy(m_OutputRow, 0,m_OutputData,
						(mi_Rowset%mi_UpdateAfter)*mi_ImageWidth,
						mi_ImageWidth);
				mi_Rowset++;
				
				// Notifies on a full batch, when the image height is reached overall, or when this
				// call's own row count equals the height.
				if(((mi_Rowset%mi_UpdateAfter)==0 && mi_Rowset !=0) || (mi_Rowset==mi_ImageHeight )||(rowset==mi_ImageHeight))		
					mynotify(m_OutputData);
				
				}
				else if (rowset==mi_ImageHeight)
					mynotify(m_OutputData);
			}
		}catch(Exception e){
			// Any other exception ends decoding and sends whatever the batch buffer holds.
			mynotify(m_OutputData);
			NIPLJ.IPLog.ipLog.info("Exception caught in DecodeG4 "+e.getMessage());
			
		}
	}
	
	/**
	 * decodeG3_2D
	 * @param inStream
	 * @param byteCount
	 * @param totalWidth
	 * @throws NGIMException
	 * @throws Exception
	 */
	public int decodeG3_2D(RandomInputStream inStream, int byteCount, int totalWidth) throws NGIMException,Exception{
		// m_OutputData (made by the constructor) keeps the rows of the earlier strips that are not sent yet
		mi_ImageWidth = totalWidth;
		
		// m_OutputRow and referenceRowData are recreated for each call with one byte per pixel,
		// starting all 0.
		m_InStream= inStream;
		m_OutputRow = new byte[mi_ImageWidth];
		referenceRowData = new byte[mi_ImageWidth];
		
		// Initials
		int bitsCounter=0;
		int sum  =0;
		boolean white = true;
		byte runCode = -1;
		int lastMode =0;
		int rowPixelCount = 0;
		byte color = -1;
		boolean referenceElementFound = false;
		byte output ;
		
		// The make-up table depends on mi_ImageWidth, so both tables are rebuilt after the width
		// is set.
		generateLookUpTerminatingTable();
		generateLookUpMakeUpTable();
		
		byte[] tempData = new byte[byteCount + 1];
		try{
			// A failed read is only logged, and decoding goes on over whatever tempData holds.
			tempData = new byte[byteCount];
			m_InStream.read(tempData, 0, byteCount);
		}catch(Exception e){
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
		}
		
		
		// The bit array has eight zero entries after the data, so short lookahead at the end reads
		// zeros.
		byte []finalBitStream =byteToBitStream(tempData,byteCount);
		
		// For fill order 2, the bits of each group of eight are mirrored by swapping positions
		// 0-7, 1-6, 2-5 and 3-4, as c goes 7, 5, 3, 1.
		if( mi_ByteFillOrder ==2){
			for(int i =0; i < (finalBitStream.length/8); i++){
				int c = 7;
				for(int j =0; j<4; j++){
					int k= i*8+j;
					byte tempDat = finalBitStream[k];
					finalBitStream[k] = finalBitStream[k+c];
					finalBitStream[k+c] = tempDat;
					c = c-2;
				}
			}
		}
		
		// Each pass handles one EOL, one mode or one run code, and advances bitsCounter by the
		// bits it used.
		while (bitsCounter < (byteCount*8 + 8) ){
			// Get the value of the 13 bits starting from bitsCounter, skipping fill bits
			int codedBitStream =0;
			// A 13-bit window reading 0 or 1 starts with twelve zeros, so it is fill before an EOL
			// and is skipped one bit at a time. An EOL (eleven zeros and a one) plus its tag bit
			// reads 3 when the next row is one-dimensional and 2 when it is two-dimensional.
			while(bitsCounter + 13 <= finalBitStream.length){
				for(int i=0;i<13;i++){
					codedBitStream = codedBitStream + (finalBitStream[i+bitsCounter] <<(12-i));
				}
				
				if(codedBitStream <=1) {
					codedBitStream =0;
					bitsCounter++;
				}
				else{
					break;
				}
			}
			
			//Includes the last row of the page.
			if(codedBitStream ==0 ){
				// A 0 here means that fewer than 13 bits remain, or only zeros did. The current
				// row is packed out as the strip's last row, and decoding stops.
				output=0;
				// Pixel i goes to bit 7 - i % 8 of its byte. A byte is stored after every eighth
				// pixel and after the last pixel, whose byte gets its unused low bits set to
				// white. For width 10, the second byte holds pixels 8 and 9 in bits 7 and 6, with
				// the padding 0x3F.
				for(int i =0; i < mi_ImageWidth ; i++ ){
					output = (byte) (output | (m_OutputRow[i] << (7-(i%8)) ));
					if((i%8 == 7 && i!=0)||((i%(mi_ImageWidth-1)) ==0 && i!=0)){
						byte pad =0;
						if(mi_ImageWidth % 8 != 0 && i == mi_ImageWidth - 1){
							for(int j=0; j<(8-(mi_ImageWidth % 8)); j++ ){
							pad = (byte) (pad | (1<< j));
							}
						}
						// Slots are ceil(width / 8) bytes, and the ring is that size times
						// mi_UpdateAfter; for width 1728 and 8 rows per batch, that is 216 × 8 =
						// 1728 bytes.
						m_OutputData[G3_2DIndex%((mi_ImageWidth/8+Math.min(mi_ImageWidth % 8,1))*mi_UpdateAfter)]=(byte) (output | pad);
						G3_2DIndex++;
						output = 0;
					}
				}
				mi_Rowset++;
				if((mi_Rowset%mi_UpdateAfter ==0 && mi_Rowset!=0 )|| mi_Rowset==mi_ImageHeight ){
					mynotify(m_OutputData);
				}
				return 1;
			}
			if(codedBitStream==3){   //EOL followed by a one-dimensionally coded row
				if(mi_Rowset >0 && lastMode == 2){ // a 1-D row was written when it was complete
					// The pending two-dimensional row is flushed here because such rows are
					// written only when the next EOL arrives.
					output=0;
					for(int i =0; i < mi_ImageWidth ; i++ ){
						output= (byte) (output | (m_OutputRow[i] << (7-(i%8)) ));
						if((i%8 == 7 && i!=0)||((i%(mi_ImageWidth-1)) ==0 && i!=0)){
							byte pad=0;
							if(mi_ImageWidth % 8 != 0 && i == mi_ImageWidth - 1){
								for(int j=0; j<(8-(mi_ImageWidth % 8)); j++ ){
								pad = (byte) (pad | (1<< j));
								}
							}
							m_OutputData[G3_2DIndex%((mi_ImageWidth/8+Math.min(mi_ImageWidth % 8,1))*mi_UpdateAfter)]=(byte) (output | pad);
							G3_2DIndex++;
							output = 0;
						}
					}
					mi_Rowset++;
					if((mi_Rowset%mi_UpdateAfter ==0 && mi_Rowset!=0) || mi_Rowset==mi_ImageHeight ){
						mynotify(m_OutputData);
					}
				}
				
				lastMode = 3;
				// Skips the eleven zeros, the one and the tag bit.
				bitsCounter = bitsCounter+11+1+1;
				rowPixelCount = 0;
				white = true;
				// dataWritten returns to 0 only when the previous row came out complete or no row
				// has been delivered yet.
				if(dataWritten < mi_ImageWidth && mi_Rowset > 0) NIPLJ.IPLog.ipLog.severe("Error : Incorrect Pixel Width found..");
				else dataWritten = 0;
				
				sum = 0;
				referenceElementFound = false;
				
				// The page is complete, or a further EOL (RTC) ends the strip; otherwise a row
				// follows this EOL, the last row too, and is decoded like the others.
				int nextCode = 0;
				// Peeks at the next 12 bits without consuming them. If fewer than 12 remain,
				// nextCode stays 0 and the strip ends.
				for(int i=0;i<12 && bitsCounter+12 <= byteCount*8;i++) nextCode = (nextCode << 1) | finalBitStream[bitsCounter+i];
				if(mi_Rowset == mi_ImageHeight || nextCode <= 1) return 1;
				
			}
			
			else if(codedBitStream==2){   //EOL followed by a two-dimensionally coded row
				lastMode = 2;
				bitsCounter = bitsCounter+11+1+1;
				rowPixelCount = 0;
				white = true;
						
				if(referenceElementFound){ //Writes the previous row, which becomes the reference row
					
					output =0;
					for(int i =0; i < mi_ImageWidth ; i++ ){
						// The copy becomes the reference for the row about to be decoded.
						referenceRowData[i] =(byte) (m_OutputRow[i]);
						output = (byte) (output | (m_OutputRow[i] << (7-(i%8)) ));
						if((i%8 == 7 && i!=0)||((i%(mi_ImageWidth-1)) ==0 && i!=0)){
							byte pad=0;
							if(mi_ImageWidth % 8 != 0 && i == mi_ImageWidth - 1){
								for(int j=0; j<(8-(mi_ImageWidth % 8)); j++ ){
								pad = (byte) (pad | (1<< j));
								}
							}
							m_OutputData[G3_2DIndex%((mi_ImageWidth/8+Math.min(mi_ImageWidth % 8,1))*mi_UpdateAfter)]=(byte) (output | pad);
							G3_2DIndex++;
							output = 0;
						}
					}
					mi_Rowset++;
					if((mi_Rowset%mi_UpdateAfter ==0 && mi_Rowset!=0) || mi_Rowset==mi_ImageHeight ){
						mynotify(m_OutputData);
					}
					if( mi_Rowset == mi_ImageHeight ) return 1; //The last row is of vertical mode.
				}
                             
				
				// Each two-dimensional row starts with a0 before the first pixel and the saved
				// color unset (-1).
				G3_2D_a0 =-1 ;
				G3_2D_a1 = 0;
				G3_2D_a2 = 0;
				G3_2D_b1 = 0;
				G3_2D_b2 = 0;
				color = -1;
				sum = 0;
				// Marks a two-dimensional row as pending, so that the next two-dimensional EOL
				// writes it out and makes it the reference.
				referenceElementFound = true;
			}
			
			
			// lastMode 3 marks a one-dimensional row in progress; in that case every code is a run
			// code and is handled in the else branch.
			if (lastMode!=3){
				// Evaluate mode -------
				if(finalBitStream[bitsCounter+0] ==0 ){
					if(finalBitStream[bitsCounter+1] ==0 ){
						if(finalBitStream[bitsCounter+2] ==0 ){
							if(finalBitStream[bitsCounter+3] ==0 ){
								if(finalBitStream[bitsCounter+4] ==0 ){
									if(finalBitStream[bitsCounter+5] ==0 ){
										NIPLJ.IPLog.ipLog.severe("Error : Continuous 0's btained while determining the mode.");
										throw new NGIMException("NGIM_ERR_NOT_DEF");
									}
									else{
										if(finalBitStream[bitsCounter+6] ==0 ){
											modeValue_G3_2D = 7;   // 0000010 [ a1 = b1 - 3 ]
										}
										else {
											modeValue_G3_2D = 6;   // 0000011 [ a1 = b1 + 3 ]
										}
										}
								}
								else{
									if(finalBitStream[bitsCounter+5] ==0 ){
										modeValue_G3_2D = 5;   // 000010 [ a1 = b1 - 2 ]
									}
									else {
										modeValue_G3_2D = 4;   // 000011 [ a1 = b1 + 2 ]
									}
								}
							}
							else{
								modeValue_G3_2D =9;  // 0001 [ Pass mode ]
							}
						}
						else{
							modeValue_G3_2D = 8;   // 001 [ Horizontal mode ]
						}
					}
					else{
						if(finalBitStream[bitsCounter+2]==0){
							modeValue_G3_2D = 3; // 010 [ a1 = b1 - 1 ]
						}
						else{
							modeValue_G3_2D = 2; // 011 [ a1 = b1 + 1 ]
						}
					}
				}
				else{
					modeValue_G3_2D = 1;     // 1 [ a1 = b1 ]
				}
				
				// b1 is the first reference change after a0 to the color opposite a0's.
				// m_OutputRow[a0] holds the color of the run that starts at a0, so the search
				// looks for a change away from that color.
				boolean tempFoundB1 =false;
				boolean tempFoundB2 = false;
				switch(modeValue_G3_2D){
				case 1:  //-- V0
					// At the row start, b1 is the first white-to-black change, or 0 when the
					// reference row begins black. At i = 0 the && stops before
					// referenceRowData[-1], because referenceRowData[0] is 1 there.
					if(G3_2D_a0==-1){
						tempFoundB2 = false;
						for(int i =0; i<mi_ImageWidth; i++ ){
						    if (referenceRowData[0] == 0 ){
						    	G3_2D_b1 = 0;
						    	tempFoundB2 = true;
						    	break;
						    }
							if(referenceRowData[i]==0 &&  referenceRowData[i-1] == 1 ){
								G3_2D_b1 = i;
								tempFoundB2 = true;
								break;
							}
						}
					}
					else{
						tempFoundB2 = false;
						color = m_OutputRow[G3_2D_a0]; //Saving the color of to-be-terminated position.
						for(int i =G3_2D_a0+1; i<mi_ImageWidth; i++ ){
							if(m_OutputRow[G3_2D_a0]==0 ){
								if(referenceRowData[i]==1 && referenceRowData[i-1]==0){
									G3_2D_b1 =i;
									tempFoundB2 = true;
									break;
								}
							}
							else{
								if(referenceRowData[i]==0 &&  referenceRowData[i-1] == 1){
									G3_2D_b1 =i;
									tempFoundB2 = true;
									break;
								}
							}
						}
					}
					// With no b1 the run extends to the row end, because b1 becomes the width.
					if(tempFoundB2 ==false) G3_2D_b1 =mi_ImageWidth; //Add more white pixels
					  G3_2D_a1 =G3_2D_b1;
					
					// Pixels from a0 + 1 to a1 - 1 take a0's color, or white at the row start.
					for(int i =G3_2D_a0+1; i< G3_2D_a1; i++ ){
						if(G3_2D_a0==-1)  m_OutputRow[i]=1;   
						else{
							m_OutputRow[i] = m_OutputRow[G3_2D_a0];  //Same color as a0
						}
					}
					// a1 receives b1's color and so starts the next run; when a1 equals the width,
					// nothing is written.
					if(tempFoundB2 == true){  //Fill remaining pixels
						if(G3_2D_a1 <mi_ImageWidth){
						m_OutputRow[G3_2D_a1]=referenceRowData[G3_2D_b1];
						}
					}
					
					G3_2D_a0 = G3_2D_a1;	
					// The V0 code is one bit.
					bitsCounter =bitsCounter+1;
					break;
				
				case 2:  //-- VR1
					if(G3_2D_a0==-1){      				
						tempFoundB2 = false;
						for(int i =0; i<mi_ImageWidth; i++){
							
							if(referenceRowData[0]==0){
								G3_2D_b1 = 0;
								tempFoundB2 = true;
								break;
							}
							if(referenceRowData[i]==0 &&  referenceRowData[i-1]==1 ){
								G3_2D_b1 = i;
								tempFoundB2 = true;
								break;
							}
						}
					}
					else{
						tempFoundB2 = false;
						color = m_OutputRow[G3_2D_a0];
						for(int i =G3_2D_a0+1; i<mi_ImageWidth; i++			){
							if(m_OutputRow[G3_2D_a0]==0){
								if(referenceRowData[i]==1 && referenceRowData[i-1]==0){
									G3_2D_b1 =i;
									tempFoundB2 = true;
									break;
								}						
							}
							else{
								if(referenceRowData[i]==0 && referenceRowData[i-1]==1){
									G3_2D_b1 =i;
									tempFoundB2 = true;
									break;
								}
							}
						}
					}
					if(tempFoundB2 ==false) G3_2D_b1 =mi_ImageWidth; //Add more white pixels
					// Example: with a0 = -1 and a reference row black from pixel 5, b1 = 5 and a1
					// = 6. Pixel 6 becomes black first, then pixels 0 to 5 are filled white.
					G3_2D_a1 =G3_2D_b1+1;
					if(G3_2D_a1 < mi_ImageWidth){
						m_OutputRow[G3_2D_a1]=referenceRowData[G3_2D_b1];
					}
					
					for(int i =G3_2D_a0+1; i< G3_2D_a1; i++ ){
						if(G3_2D_a0==-1)  m_OutputRow[i]=1; 
						else{
							m_OutputRow[i] = m_OutputRow[G3_2D_a0]; //Same color as a0
						}
					}
					
					G3_2D_a0 = G3_2D_a1;
					// VR1 and VL1 codes are three bits.
					bitsCounter =bitsCounter+3;
					break;
					
					
				case 3:  //-- VL1	
					if(G3_2D_a0==-1){	
						tempFoundB1=false;
						// At the row start, b1 is simply the first black pixel of the reference
						// row.
						for(int i =0; i<mi_ImageWidth; i++){
							if(referenceRowData[i]==0 ){
								G3_2D_b1 = i;
								tempFoundB1 = true;
								break;
							}
						}
					}
					else{
						tempFoundB1=false;
						color = m_OutputRow[G3_2D_a0];
						for(int i =G3_2D_a0+1; i<mi_ImageWidth; i++ ){
							if(m_OutputRow[G3_2D_a0]==0){
								if(referenceRowData[i]==1 && referenceRowData[i-1]==0){									
									G3_2D_b1 =i;
									tempFoundB1 = true;
									break;
								}						
							}
							else{
								if(referenceRowData[i]==0 &&  referenceRowData[i-1]==1){
									G3_2D_b1 =i;
									tempFoundB1 = true;
									break;
								}
							}
						}
					}
					// Without b1, a1 is width - 1, and that pixel gets the color opposite a0's. At
					// the row start color is still -1, which gives black (0).
					if(tempFoundB1 == false) G3_2D_b1 = mi_ImageWidth;
					G3_2D_a1 =G3_2D_b1-1;
					
					if(tempFoundB1==true){
					m_OutputRow[G3_2D_a1]=referenceRowData[G3_2D_b1];
					}
					else{
						byte newColor=0;
						if(color==0){
							newColor=1;
						}
						m_OutputRow[G3_2D_a1]=newColor;
						}
					for(int i =G3_2D_a0+1; i< G3_2D_a1; i++ ){
						if(G3_2D_a0==-1)  m_OutputRow[i]=1; 
						else{
							m_OutputRow[i] = m_OutputRow[G3_2D_a0]; 
						}
					}
					G3_2D_a0 = G3_2D_a1;
					bitsCounter =bitsCounter+3;
					break;
					
				case 4:  //-- VR2
					if(G3_2D_a0==-1){       
						tempFoundB2 = false;
						for(int i =0; i<mi_ImageWidth; i++ ){
							if(referenceRowData[0]==0){
						    	G3_2D_b1 = 0;
						    	tempFoundB2 = true;
						    	break;
						    }
							if(referenceRowData[i]==0 &&  referenceRowData[i-1]==1 ){
								G3_2D_b1 = i;
								tempFoundB2 = true;
								break;
							}
						}				
					}
					else{
						tempFoundB2 = false;
						color = m_OutputRow[G3_2D_a0];
						for(int i =G3_2D_a0+1; i<mi_ImageWidth; i++ ){
							if(m_OutputRow[G3_2D_a0]==0){
								if(referenceRowData[i]==1 && referenceRowData[i-1]==0){								
									G3_2D_b1 =i;
									tempFoundB2 = true;
									break;
								}						
							}
							else{
								if(referenceRowData[i]==0 && referenceRowData[i-1]==1){
									G3_2D_b1 =i;
									tempFoundB2 =true;
									break;
								}
							}
						}	
					}
					if(tempFoundB2 ==false) G3_2D_b1 =mi_ImageWidth;
					G3_2D_a1 =G3_2D_b1+2;
					if(G3_2D_a1 < mi_ImageWidth){
						m_OutputRow[G3_2D_a1]=referenceRowData[G3_2D_b1];
					}
					
					for(int i =G3_2D_a0+1; i< G3_2D_a1; i++ ){
						if(G3_2D_a0==-1)  m_OutputRow[i]=1; 
						else{
							m_OutputRow[i] = m_OutputRow[G3_2D_a0]; 
						}
					}
					G3_2D_a0 = G3_2D_a1;
					// VR2 and VL2 codes are six bits.
					bitsCounter =bitsCounter+6;
					break;
					
				case 5:  //-- VL2
					if(G3_2D_a0==-1){	
						tempFoundB1=false;
						for(int i =0; i<mi_ImageWidth; i++ ){
							if(referenceRowData[i]==0 ){
								G3_2D_b1 = i;
								tempFoundB1 = true;
								break;
							
							}
						}
					}
					else{
						tempFoundB1=false;
						color = m_OutputRow[G3_2D_a0];
						for(int i =G3_2D_a0+1; i<mi_ImageWidth; i++ ){
							if(m_OutputRow[G3_2D_a0]==0){
								if(referenceRowData[i]==1 && referenceRowData[i-1]==0){
								
									G3_2D_b1 =i;
									tempFoundB1 = true;
									break;
								}						
							}
							else{
								if(referenceRowData[i]==0 &&  referenceRowData[i-1]==1){
									G3_2D_b1 =i;
									tempFoundB1 = true;
									break;
								}
							
							}
						}	
					}
					if(tempFoundB1 == false) G3_2D_b1 = mi_ImageWidth;
					G3_2D_a1 =G3_2D_b1-2;
					if(tempFoundB1==true){
					m_OutputRow[G3_2D_a1]=referenceRowData[G3_2D_b1];
					}
					else{
						byte newColor=0;
						if(color==0){
							newColor=1;
						}
						m_OutputRow[G3_2D_a1]=newColor;
						}
					
					for(int i =G3_2D_a0+1; i< G3_2D_a1; i++ ){
						if(G3_2D_a0==-1)  m_OutputRow[i]=1; 
						else{
							m_OutputRow[i] = m_OutputRow[G3_2D_a0]; 
						}
					}
					G3_2D_a0 = G3_2D_a1;
					bitsCounter =bitsCounter+6;
					break;
				
					
				case 6:  //-- VR3
					if(G3_2D_a0==-1){
						tempFoundB2=false;					
						// The loop runs only when referenceRowData[0] is not black, so its first
						// step never reads index -1.
						if(referenceRowData[0]==0){
							G3_2D_b1 = 0;
							tempFoundB2 = true;
						}
						
						for(int i =0; i<mi_ImageWidth &&  tempFoundB2 == false; i++ ){
							if(referenceRowData[i]==0 &&  referenceRowData[i-1]==1 ){						    
								G3_2D_b1 = i;
								tempFoundB2 = true;
								break;					
							}
						}
					}
					else{
						tempFoundB2 = false;
						color = m_OutputRow[G3_2D_a0];
						for(int i =G3_2D_a0+1; i<mi_ImageWidth; i++ ){
							if(m_OutputRow[G3_2D_a0]==0){
								if(referenceRowData[i]==1 && referenceRowData[i-1]==0){							
									G3_2D_b1 =i;
									tempFoundB2 = true;
									break;
								}						
							}
							else{
								if(referenceRowData[i]==0 &&  referenceRowData[i-1]==1){
									G3_2D_b1 =i;
									tempFoundB2 = true;
									break;
								}
							}
						}
					}
					if(tempFoundB2 ==false) G3_2D_b1 =mi_ImageWidth;
					G3_2D_a1 =G3_2D_b1+3;
					if ( G3_2D_a1 <mi_ImageWidth ){
						m_OutputRow[G3_2D_a1]=referenceRowData[G3_2D_b1];
					}
					
					for(int i =G3_2D_a0+1; i< G3_2D_a1; i++ ){
						if(G3_2D_a0==-1)  m_OutputRow[i]=1; 
						else{
							m_OutputRow[i] = m_OutputRow[G3_2D_a0]; 
						}
					}
					G3_2D_a0 = G3_2D_a1;
					// VR3 and VL3 codes are seven bits.
					bitsCounter =bitsCounter+7;
					break;
					
				case 7:  //-- VL3
					if(G3_2D_a0==-1){	
						tempFoundB1=false;
						for(int i =0; i<mi_ImageWidth; i++ ){
							if(referenceRowData[i]==0 ){	
								G3_2D_b1 = i;
								tempFoundB1 = true;
								break;
							
							}
						}
					}
					else{
						tempFoundB1=false;
						color = m_OutputRow[G3_2D_a0];
						for(int i =G3_2D_a0+1; i<mi_ImageWidth; i++ ){		
							if(m_OutputRow[G3_2D_a0]==0){								
								if(referenceRowData[i]==1 && referenceRowData[i-1]==0){									
									G3_2D_b1 =i;
									tempFoundB1 = true;
									break;
								}						
							}
							else{						
								if(referenceRowData[i]==0 &&  referenceRowData[i-1]==1){									
									G3_2D_b1 =i;
									tempFoundB1 = true;
									break;
								}
							}
						}	
					}
					
					if(tempFoundB1 == false) G3_2D_b1 = mi_ImageWidth;
					G3_2D_a1 =G3_2D_b1-3;
					if(tempFoundB1==true){
					m_OutputRow[G3_2D_a1]=referenceRowData[G3_2D_b1];
					}
					else{
						byte newColor=0;
						if(color==0){
							newColor=1;
						}
						m_OutputRow[G3_2D_a1]=newColor;
						}
					
					for(int i =G3_2D_a0+1; i< G3_2D_a1; i++ ){
						if(G3_2D_a0==-1)  m_OutputRow[i]=1; 
						else{
							m_OutputRow[i] = m_OutputRow[G3_2D_a0]; 
						}
					}
					G3_2D_a0 = G3_2D_a1;
					bitsCounter =bitsCounter+7;
					break;
					
				case 8:  //Horizontal Mode
					// Skips the three mode bits. Two runs follow, and each may have make-up codes
					// before its terminating code.
					bitsCounter = bitsCounter +3;
					boolean blackTerminatingFound = false;
					boolean whiteTerminatingFound = false;
					boolean firstRun = true;
					boolean term = true;
					// Loops one code at a time until both a white and a black terminating code
					// have been seen.
					while(term){
						// Leading zeros count toward length but add nothing to the value; tmp
						// starts as the first 1 bit plus the bit after it. So the bits 0011 give
						// length 4 and tmp 3.
						int length = 1; 
						int start = bitsCounter;
						while(finalBitStream[start]!=1){
							start++;
							length ++;
						}
						start++;
						length ++;
						// Code value from its first 1 bit on; length also counts the leading zeros
						int tmp = (1<<1) + finalBitStream[start];
						
						boolean tempBool = true;
						
						// The first run takes a0's color, or white at the row start.
						if(firstRun){
							if(G3_2D_a0==-1) white = true;
							else if (m_OutputRow[G3_2D_a0]==0) white = false; 
							else white = true;
						}
						while(tempBool){
							if(white){
								if(whiteTerminatingFound==false){
									runCode= -1;
									short makeUpCode =-1;
									// Terminating codes are looked up first, and a make-up code is
									// tried only when no terminating code matches.
									if( length <=8 && length >=4 && tmp <92 ) runCode = lookUpTableWhiteTerminating[(length-4)][tmp];
									if(runCode == -1)
										if( length <=13 && length >=5 && tmp <220 ) makeUpCode = makeUpWhite[(length-5)][tmp];
									if(runCode != -1 || makeUpCode != -1){
										if(runCode != -1) whiteTerminatingFound = true;								
										tempBool = false;
										if(runCode !=-1) sum = sum + runCode;
										if(makeUpCode !=-1) sum = sum +makeUpCode;
										// The first terminating code fixes a1 = a0 + sum, or a0 +
										// 1 + sum at the row start, and fills from a0. Any make-up
										// lengths collected before it are already in sum.
										if(firstRun==true  && runCode != -1){
											if(G3_2D_a0!=-1){
												G3_2D_a1 = G3_2D_a0+sum;
											}
											else
												G3_2D_a1 = G3_2D_a0+1+sum;
											
											
											for(int i =G3_2D_a0; i< G3_2D_a1; i++ ){
												m_OutputRow[Math.max(i,0)]=1; 
											}
											sum = 0;								
										}
										else  if(runCode != -1){
											// The second terminating code fixes a2 = a1 + sum and
											// fills a1 to a2 - 1. It then sets pixel a2 to the
											// other color, so m_OutputRow[a0] keeps naming the
											// color that starts at a0. Example: with a0 = -1,
											// white 3 then black 2 give a1 = 3 and a2 = 5, and
											// pixel 5 is set white.
											G3_2D_a2 = G3_2D_a1+sum;								
											for(int i =G3_2D_a1; i< G3_2D_a2;i++ ){
												m_OutputRow[i]=1; 							
											}
											if (G3_2D_a2<mi_ImageWidth) m_OutputRow[G3_2D_a2] =0;
											G3_2D_a0 = G3_2D_a2;							
										}
										if(firstRun==true  && runCode != -1)  firstRun = false;
									}
								}
								
							}
							else if(blackTerminatingFound==false){							
								runCode =-1;
								short makeUpCode =-1;
								if( length >=2 && length <13 && tmp <220 ) runCode = lookUpTableBlackTerminating[length-2][tmp];
								if(runCode ==-1) 
									if( length <=13 &&  length>=10 && tmp <202 ) makeUpCode = makeUpBlack[length-10][tmp];				
								if(runCode != -1 || makeUpCode != -1){
									if(runCode != -1) blackTerminatingFound = true;								
									tempBool = false;
									if(runCode !=-1) sum = sum + runCode;
									if(makeUpCode !=-1) sum = sum +makeUpCode;									
									if(firstRun==true && runCode != -1){										
										if(G3_2D_a0!=-1){
											G3_2D_a1 = G3_2D_a0+sum;
										}
										else
											G3_2D_a1 = G3_2D_a0+1+sum;
										
										for(int i =G3_2D_a0; i< G3_2D_a1; i++ ){
											m_OutputRow[Math.max(i,0)]=0; 
										
										}	
										
										}
									else if(runCode != -1){							
										G3_2D_a2 = G3_2D_a1+sum;	
										for(int i =G3_2D_a1; i<G3_2D_a2; i++ ){
											m_OutputRow[i]=0; 							
										}
										if (G3_2D_a2<mi_ImageWidth) m_OutputRow[G3_2D_a2]=1;	
										
										G3_2D_a0 = G3_2D_a2;							
										}
									if(firstRun==true && runCode != -1)  firstRun = false;
								}							
							}
							// No code has matched yet, so the next bit is appended and the lookup
							// tried again.
							if(tempBool){
								tmp <<=1;
								length++;
								start++;
								tmp=tmp+finalBitStream[start];
							}
							else{ 
								// A make-up code leaves white and sum unchanged, so the next pass
								// continues the same run.
								bitsCounter = bitsCounter + length;
								if(runCode != -1){	
									white = !white;
									sum =0;
								}
								break;
							}
						}
						
						if(blackTerminatingFound==true && whiteTerminatingFound ==true){	
							term = false;
						}
					}
					break; 
					
				case 9:  //Pass Mode
					tempFoundB2 = false;
					// b1 is found as in the vertical modes. b2 is the next change after b1 in the
					// reference row, or the width when there is none.
					if(G3_2D_a0==-1){
						if(referenceRowData[0]!=0){
							for(int i =0; i<mi_ImageWidth; i++ ){
								if(referenceRowData[i]==0 &&  referenceRowData[i-1]==1 ){
									G3_2D_b1 = i;
									break;
								}
							}
						}
						else{
							G3_2D_b1 = 0;
						}
					}
					else{
						for(int i =G3_2D_a0+1; i<mi_ImageWidth; i++ ){
							if(m_OutputRow[G3_2D_a0]==0){
								if(referenceRowData[i]==1 && referenceRowData[i-1]==0){
									G3_2D_b1 =i;
									break;
								}
							}
							else{
								if(referenceRowData[i]==0 &&  referenceRowData[i-1]==1){
									G3_2D_b1 =i;
									break;
								}
							}
						}
					}
					byte b1Color = referenceRowData[G3_2D_b1];
					for(int i =G3_2D_b1+1; i<mi_ImageWidth; i++ ){
						if(b1Color==0){
							if(referenceRowData[i]==1 && referenceRowData[i-1]==0){
								G3_2D_b2 =i;
								tempFoundB2 = true;
								break;
							}
						}
						else{
							if(referenceRowData[i]==0 &&  referenceRowData[i-1]==1){
								G3_2D_b2 =i;
								tempFoundB2 = true;
								break;
							}
						}
					}
					if(tempFoundB2 ==false) G3_2D_b2 =mi_ImageWidth;
					
					// Pass mode fills through b2 in a0's color without changing color, clamping
					// the index to the last pixel; a0 then moves to b2.
					for(int i =G3_2D_a0+1; i<= G3_2D_b2; i++ ){
						if(G3_2D_a0==-1)  m_OutputRow[Math.min(i, mi_ImageWidth-1)]=1; 
						else{
							m_OutputRow[Math.min(i, mi_ImageWidth-1)] = m_OutputRow[G3_2D_a0]; 
						}
					}
					G3_2D_a0 = G3_2D_b2;
					// The pass code is four bits.
					bitsCounter =bitsCounter+4;
					break;
					
				default:
					NIPLJ.IPLog.ipLog.info("Default of Switch in G3_2D");
			}	
			}
			
			
			else{
				
				// One-dimensional coding: decode the next run code
								
				int length = 1; 
				// Codes are matched as in horizontal mode, but colors simply alternate from white.
				// Each terminating code hands the summed run to setToToggle, which writes it and
				// delivers the row once it reaches the width.
				int start = bitsCounter;

				while(finalBitStream[start]!=1){
					start++;
					length ++;
				}
				start++;
				length ++;
				int tmp = (1<<1) + finalBitStream[start];
			
				boolean tempBool = true;
				while(tempBool){
					short makeUpCode =-1;
					if(white){						
						runCode = -1;
						if( length <=8 && length >=4 && tmp <92 ) runCode = lookUpTableWhiteTerminating[length-4][tmp];
						if(runCode == -1)
							if( length <=13 && length >=5 && tmp <220 ) makeUpCode = makeUpWhite[length-5][tmp];
						if(runCode != -1 || makeUpCode != -1){							
							tempBool = false;
						}
						if(runCode !=-1) sum = sum + runCode;
						if(makeUpCode !=-1) sum = sum +makeUpCode;
					}
					else{							
						runCode =-1;
						if( length >=2 && length <13 && tmp <220 ) runCode = lookUpTableBlackTerminating[length-2][tmp];
						if(runCode ==-1) 
							if( length <=13 &&  length>=10 && tmp <202 ) makeUpCode = makeUpBlack[length-10][tmp];				
						if(runCode != -1 || makeUpCode != -1){
							tempBool = false;
						}
						if(runCode !=-1) sum = sum + runCode;
						if(makeUpCode !=-1) sum = sum +makeUpCode;							
					}
					if(tempBool){
						tmp <<=1;
						length++;
						start++;
						tmp=tmp+finalBitStream[start];
					}
					else{
						bitsCounter = bitsCounter + length;
						if(runCode != -1){
							rowPixelCount = rowPixelCount + sum;
							setToToggle(white, sum);
							white = !white;
							sum =0;
						}
						break;
					}
				}
				
			}	
		}
		
		// Reached when bitsCounter passes the end of the bit stream.
		return 1;		
	}
	
	
	
	/*****************************************************************************************
	 * public void generateLookUpTerminatingTable()
	 * Generates Terminating LookUpTables
	 *****************************************************************************************/
	public void generateLookUpTerminatingTable(){
		// Lookup table dimensions
		lookUpTableWhiteTerminating = new byte[5][92];
		// Rows cover code lengths 4 to 8 for white and 2 to 12 for black; columns cover code
		// values below 92 and below 220.
		lookUpTableBlackTerminating = new byte[11][220];
		
		// Initialization
		for (int i1 = 0; i1 < 5;i1++){
			for(int i2 =0; i2 < 92; i2++){
				// -1 marks that no code has this length and value.
				lookUpTableWhiteTerminating[i1][i2] = -1;
			}
		}
		for (int i1 = 0; i1 < 11;i1++){
			for(int i2 =0; i2 < 220; i2++){
				lookUpTableBlackTerminating[i1][i2] = -1;
			}
		}

	// Lookup table filling
	    for(int i =0; i < 64; i++){
	        // Entry i of the Tif6Tables code arrays is taken as the code for run length i and
	        // stored under its length and value.
	        lookUpTableWhiteTerminating[Tif6Tables.GCodeTab_WhiteCodeLength[i]-4][Tif6Tables.GCodeTab_WhiteCode[i]]= (byte) i;
	   }
	 
	    for(int i =0; i < 64; i++){
	        lookUpTableBlackTerminating[Tif6Tables.GCodeTab_BlackCodeLength[i]-2][Tif6Tables.GCodeTab_BlackCode[i]]= (byte) i;
	   }
	    
		

	}
	
	
	/*****************************************************************************************
	 * public void generateLookUpMakeUpTable()
	 * Generates makeUp LookUpTables
	 *****************************************************************************************/
	public void generateLookUpMakeUpTable(){
		// Upper limit for MakeUp Codes depend on imageWidth
		int maxMakeUpCodes = 40;
		// Only make-up lengths that fit the width are entered. Width 1728 gives 27 codes (64 to
		// 1728), a width under 64 gives none, and at most 40 are used.
		int nMax = Math.min(maxMakeUpCodes, mi_ImageWidth/64);
		
		// Lookup table dimensions
		makeUpWhite = new short[8][220];
		// White make-up rows start at code length 5, and black make-up rows start at length 10.
		makeUpBlack = new short[4][202];
		
		// Initialization
		for (int i1 = 0; i1 < 8;i1++){
			for(int i2 =0; i2 < 220; i2++){ 
				makeUpWhite[i1][i2] = -1;
			}
		}
		for (int i1 = 0; i1 < 4;i1++){
			for(int i2 =0; i2 < 202; i2++){				
				makeUpBlack[i1][i2] = -1;
			}
		}
		
	// Lookup table filling
	    for(int i =64; i < 64+nMax; i++){
	    	// Entry i from 64 on stands for the run (i - 63) × 64, so entry 64 is 64 and entry 65
	    	// is 128.
	    	makeUpWhite[Tif6Tables.GCodeTab_WhiteCodeLength[i]-5][Tif6Tables.GCodeTab_WhiteCode[i]]=(short) ((i-63)*64);
	    
	   }
	 
	    for(int i =64; i < 64+nMax; i++){
	    	makeUpBlack[Tif6Tables.GCodeTab_BlackCodeLength[i]-10][Tif6Tables.GCodeTab_BlackCode[i]]= (short) ((i-63)*64);
	   }
	
	}
	
	/*****************************************************************************************
	 * public byte[] byteToBitStream(byte[] input,int byteCount)
	 * Converts byte[] into one byte per bit
	 *****************************************************************************************/
	public byte[] byteToBitStream(byte[] input,int byteCount){
		// Eight zero entries follow the data. Bits are taken most significant first, so 0xA0
		// becomes 1,0,1,0,0,0,0,0.
		byte[] output = new byte[byteCount*8+8];
		
		byte m;
		for(int i=0;i<byteCount;i++ ){
			// Get bits from byte AND separate the bits into separate bytes
			m = input[i];
			  output[8*i] = (byte) ((m&0x80)>>7);
			  output[8*i + 1] = (byte) ((m&0x40)>>6);
			  output[8*i + 2] = (byte) ((m&0x20)>>5);
			  output[8*i + 3] = (byte) ((m&0x10)>>4);
			  output[8*i + 4] = (byte) ((m&0x08)>>3);
			  output[8*i + 5] = (byte) ((m&0x04)>>2);
			  output[8*i + 6] = (byte) ((m&0x02)>>1);
			  output[8*i + 7] = (byte) ((m&0x01));
			 
		}
		return output;
		
	}

	
	/*****************************************************************************************
	 * public void setToToggle(boolean currentColor, int runLength )
	 * Writes a run into the current row and emits the row once it is complete
	 ********************************************************************************************/
	public void setToToggle(boolean currentColor, int runLength ){
			
		int toggle =0 ;
		// White is 1 and black is 0 in this one-byte-per-pixel row.
		if (currentColor)
		toggle = 1;

		for(int i= dataWritten; i < dataWritten+runLength; i++){
			m_OutputRow[i]= (byte) toggle;
		}
		dataWritten = dataWritten+runLength;

		// Only an exactly full row is delivered: it becomes the reference row, is packed into
		// m_OutputData like the two-dimensional rows, and is counted. dataWritten stays at the
		// width until the next one-dimensional EOL resets it.
		if(dataWritten == mi_ImageWidth){
			byte output =0;
			for(int i =0; i < mi_ImageWidth ; i++ ){
				referenceRowData[i] =(byte) (m_OutputRow[i]);
				output = (byte) (output | (m_OutputRow[i] << (7-(i%8)) ));
				if((i%8 == 7 && i!=0)||((i%(mi_ImageWidth-1)) ==0 && i!=0)){
					byte pad=0;
					if(mi_ImageWidth % 8 != 0 && i == mi_ImageWidth - 1){
						for(int j=0; j<(8-(mi_ImageWidth % 8)); j++ ){
						pad = (byte) (pad | (1<< j));
						}
					}
				
					m_OutputData[G3_2DIndex%((mi_ImageWidth/8+Math.min(mi_ImageWidth % 8,1))*mi_UpdateAfter)]=(byte) (output | pad);
					G3_2DIndex++;
					output = 0;
				}
			}
		
			mi_Rowset++;
			if((mi_Rowset%mi_UpdateAfter ==0 && mi_Rowset!=0 )|| mi_Rowset==mi_ImageHeight ){
				mynotify(m_OutputData);
			}
		}
		
		if (dataWritten> mi_ImageWidth ) 
			NIPLJ.IPLog.ipLog.severe("Error : Incorrect Pixel Width found..");
		
		
	}
	
	/*********************************************************************************************
	 * GetNextRunLength	
	 *********************************************************************************************/	
	
	int GetNextRunLength() throws Exception{
		
		int v=0;
		short newV=0;
		int iTemp =0;
		
		short[] table;
		// The current color picks the code tree, so callers flip mi_ColorVal between runs before
		// calling again.
		if(mi_ColorVal ==1)  { // Black Run.
			table = Tif6Tables.GTabBlack;
		}
		else{  // White Run.			
			table = Tif6Tables.GTabWhite;
		}
		
		// At position 7 no bit of the current byte is left unused, so a new byte is read.
		if(mi_InpBuffBitPos == 7) {
			mi_CurrentByte = (mi_ByteFillOrder ==2 ? 
					TableStore.gLookUp[m_InStream.read() &0xff] : m_InStream.read()) & 255;				
			mi_InpBuffBytePos++;
		}
			
		
		// Moves the next unread bit to bit 7, so each step can test iTemp & 128.
		iTemp =mi_CurrentByte << (7 - mi_InpBuffBitPos);

		while(true){
			
			// This is the same walk as decodeG4's mode tree: a 1 bit adds 2, and entry v / 2 is
			// the next node. A negative entry ends the code, and the result lies two entries on.
			v = v + ((iTemp & 128) >> 6);
			iTemp = iTemp <<1;
			
			newV = table[v>>1];
			
			// A negative entry marks a leaf
			if(newV <0){
				// Leaving at bit 0 sets the position to 7, so the next reader fetches a new byte.
				if(mi_InpBuffBitPos == 0) mi_InpBuffBitPos = 7;
				else mi_InpBuffBitPos--;
				v = v+4;  // the run length lies two entries further on
				break;
			}		
			else{
				v = newV;
			}	
			
			// When a code is still unfinished at the last bit, the next byte is loaded at once
			// with its top bit at bit 7. Once mi_CompressedBytes bytes have been read, nothing
			// more is loaded, and further bits come out of the shifted value as 0.
			if(mi_InpBuffBitPos == 0) {
				mi_InpBuffBitPos = 7;
				if (mi_InpBuffBytePos < mi_CompressedBytes) {
					mi_CurrentByte = (mi_ByteFillOrder ==2 ? 
							TableStore.gLookUp[m_InStream.read() &0xff] : m_InStream.read()) & 255;					
					mi_InpBuffBytePos++;			
					iTemp =mi_CurrentByte ;	
					
			    } 
				
			}
			else 			
				mi_InpBuffBitPos--; // Get the next bit in the stream	
		}
		
		// Callers treat a result of -1 as an invalid code.
		return table[v>>1];
		
	}
	
		
	/*********************************************************************************************
	 * CheckEOL
	 *********************************************************************************************/
	
	int CheckEOL() throws Exception{
		
		int lw=0;
		// lw holds up to three bytes in bits 23 to 0, with the current byte on top. Each test
		// window covers bits 31 - bitCount down to 20 - bitCount. The start value makes the first
		// window, after the increment, begin at the next unread bit.
		int bitCount = 14-mi_InpBuffBitPos;
		
		if(mi_InpBuffBitPos == 7) {
			mi_CurrentByte = (mi_ByteFillOrder ==2 ? 
					TableStore.gLookUp[m_InStream.read() &0xff] : m_InStream.read()) & 255;				
			mi_InpBuffBytePos++;			
			
		} 
		lw = (mi_CurrentByte & 255)<<16;
		
		// The byte just read was the last one, so no EOL can fit and 0 is returned.
		if(mi_InpBuffBytePos == mi_CompressedBytes) {
			return 0;
			
		}
		
		
		// With one byte left, only that byte is added; with more than two left, two are added. Any
		// lower byte that is not filled stays 0.
		if(mi_InpBuffBytePos+1 == mi_CompressedBytes) {
			lw =lw | ((mi_ByteFillOrder ==2 ? 
					TableStore.gLookUp[m_InStream.read() &0xff]: m_InStream.read()) & 255)<<8;
			mi_InpBuffBytePos++;		
			
		}
		
		else if(mi_InpBuffBytePos < mi_CompressedBytes -2) {
			lw =lw | ((mi_ByteFillOrder ==2 ? 
					TableStore.gLookUp[m_InStream.read()&0xff]: m_InStream.read()) & 255)<<8
						| (mi_ByteFillOrder ==2 ? 
					TableStore.gLookUp[m_InStream.read()&0xff]: m_InStream.read()) & 255;
			mi_InpBuffBytePos+=2;			
		}		
		
		// Look for the 12 bit EOL code 000000000001
		while(true){
			bitCount++;
			
			// Matches when the twelve window bits are eleven zeros followed by a one.
			if((lw & (0xfff00000 >>> bitCount)) == (0x100000 >>> bitCount)){
				// The EOL ended on the last bit of lw, so every loaded byte is used and the
				// position becomes 7.
				if (bitCount ==20){
					mi_InpBuffBitPos = 7;
				}
				else{
					// tempBit is the lw bit that holds the EOL's final 1. From bit 8 up it lies in
					// the middle byte, which becomes current, and the byte read after it goes back
					// to the stream. The next unread bit is (tempBit - 1) & 7. So tempBit 12
					// leaves bit 3, and tempBit 8 leaves 7, meaning a fresh byte is read next.
					int tempBit = 32-bitCount-12;
					if((tempBit & 8) !=0){
						mi_CurrentByte = (lw & 0xff00) >> 8;
						m_InStream.setCurrentPosition(m_InStream.getCurrentPosition()-1);		
						mi_InpBuffBytePos--;								
					}
					else
						 mi_CurrentByte = (lw & 255);
					tempBit = tempBit-1;
				    tempBit = tempBit & 7;  
					mi_InpBuffBitPos= tempBit;
				}
				return 1;
			}
			
			// When the window reaches the bottom of lw, one more byte is shifted in and bitCount
			// drops by 8, so the search keeps sliding bit by bit. With no bytes left, the result
			// is 0.
			if (bitCount ==20){
				if(mi_InpBuffBytePos == mi_CompressedBytes) {
					return 0;
				}
				lw = (lw << 8 )|((mi_ByteFillOrder ==2 ? 
						TableStore.gLookUp[m_InStream.read() &0xff] : m_InStream.read()) & 255);
				mi_InpBuffBytePos++;
				bitCount = bitCount-8;
			}
		}
		
	}
		
			
	/*********************************************************************************************
	 * GetCode
	 *********************************************************************************************/

	int GetCode(int codeLength) throws Exception {
		byte mb =0;
		byte rb=0;
		
		int bitCount = mi_InpBuffBitPos+1;    //bitCount = amount of usable bits in the current byte
		// midBits counts the bits needed beyond the current byte; anything over 8 comes from a
		// third byte.
		int midBits = codeLength - bitCount;
		
		// New position after the last bit taken, with 7 when the code ends exactly on a byte
		// boundary. Example: 3 bits left (position 2) and codeLength 7 take 4 bits of the next
		// byte, which gives 8 - (5 & 7) = 3.
		mi_InpBuffBitPos = 8-((codeLength - mi_InpBuffBitPos) & 7);
		if (mi_InpBuffBitPos ==8) mi_InpBuffBitPos =7; //was a multiple of 8
		
		int rightBits = 0;
		if (midBits > 8) {
			rightBits = midBits - 8;
			midBits = 8;
		}
		
		byte lb = (byte) (mi_CurrentByte & 255);	
				
		// At the end of the data, the missing bytes read as 0.
		if(mi_InpBuffBytePos == mi_CompressedBytes) {
			mb = 0;
			rb = 0;
		}
		else if(mi_InpBuffBytePos+1 == mi_CompressedBytes) {
			mb = (byte) ((mi_ByteFillOrder ==2 ? 
					TableStore.gLookUp[m_InStream.read() &0xff]: m_InStream.read()) & 255);
			rb = 0;
			mi_InpBuffBytePos++;
		}
		else{
			if (midBits !=0) {
				mb = (byte) ((mi_ByteFillOrder ==2 ? 
						TableStore.gLookUp[m_InStream.read()&0xff] : m_InStream.read()) & 255);
				mi_CurrentByte = mb & 255;
				mi_InpBuffBytePos++;
			}
			if (rightBits !=0) {
				rb = (byte) ((mi_ByteFillOrder ==2 ?
						TableStore.gLookUp[m_InStream.read()&0xff] : m_InStream.read()) & 255);
				mi_CurrentByte = rb & 255;
				mi_InpBuffBytePos++;
			}
		}
		
		// The low bitCount bits of the current byte form the top of the result, followed by the
		// high bits of the next one or two bytes. With the example above, that is (lb & 0x07) << 4
		// | (mb & 0xF0) >>> 4.
		int lw = ((lb & table1[bitCount])<< (codeLength - bitCount));
		int rw = ((mb & table2[midBits]) >>> (8 - midBits));
		if (rightBits !=0){
			rw = (rw << rightBits) | ((rb & table2[rightBits]) >>> (8 - rightBits));
		}

		return (lw | rw);		
	}
	
	
	/*********************************************************************************************
	 * InsertDataForRun - 
	 * Stores decoded data into output buffer
	 *********************************************************************************************/	
	private void InsertDataForRun(int run){
		// Zero or negative runs write nothing and leave mi_RunLength as it was.
		if(run <=0) return;
		mi_RunLength = run;
		InsertDataForRun();		
	}
	
	private void InsertDataForRun(){
		int output,byteCount=0,tempRunLength=0;
		// Writes mi_RunLength pixels of color mi_ColorVal at the output cursor and advances it.
		// The row must start as all ones: white runs only move the cursor, and black runs clear
		// bits by XOR, which clears them only while they are still 1.
		switch (mi_ColorVal  ) {
			case 0:
			{
			//Just a white run, the row is already filled with white
			if (mi_RunLength >=  (mi_OutBuffBitPos+1)){
				//Skip the bytes covered by the run
				mi_OutBuffBytePos = mi_OutBuffBytePos + (((mi_RunLength - (mi_OutBuffBitPos+1) + 8 ))>>3);
				// Example: at position 7, a run of 10 moves (10 - 8 + 8) >> 3 = 1 byte forward and
				// leaves 2 bits over, so the new position is 5. A run of exactly the bits left
				// moves one byte on and back to position 7.
				mi_RunLength=  (mi_RunLength - (mi_OutBuffBitPos+1));
				
				mi_RunLength = mi_RunLength &7;
				
				//Setting current position to the end of the white run
				mi_OutBuffBitPos = 7 - mi_RunLength;
			}
			else{
				//Run ends within the current byte
				mi_OutBuffBitPos = mi_OutBuffBitPos - mi_RunLength ;

			}
			break;
			
			}
			
			// Example: at position 7, a run of 3 gives the mask 0b111 << 5 = 0xE0, which clears
			// bits 7 to 5 and leaves position 4.
			case 1:
			{
				//Just a black run
				if (mi_RunLength <  (mi_OutBuffBitPos+1)){
				
				//Run ends within the current byte
				output =( (( 1 << mi_RunLength) - 1))<<	(mi_OutBuffBitPos + 1 - mi_RunLength);
				
				//Clear the run's bits in the output 
				m_OutputRow[mi_OutBuffBytePos] = (byte)(m_OutputRow[mi_OutBuffBytePos] ^ output);
				
				//Setting current position to start of white run, ready for the next access
				mi_OutBuffBitPos = mi_OutBuffBitPos - mi_RunLength; 
				}
				else{
				// A run that exactly uses the rest of the byte clears its low position + 1 bits
				// and moves to the top of the next byte.
				if (mi_RunLength ==  (mi_OutBuffBitPos+1)){
					
					//Last bits of a byte contain black runs and start of white run will be the start of next byte 
					output =( 255 >>>(7 - mi_OutBuffBitPos));
					//Clear the run's bits in the output 
					m_OutputRow[mi_OutBuffBytePos] = (byte)(m_OutputRow[mi_OutBuffBytePos] ^ output);
					
					//Setting current bit position ready for the next access
					mi_OutBuffBitPos = 7;		
					mi_OutBuffBytePos++; 
					}
				else{					
					//Remaining bits of the current byte are all black
					output = 255 >>(7 - mi_OutBuffBitPos);					
					//Clear the run's bits in the output 
					m_OutputRow[mi_OutBuffBytePos] =(byte)(m_OutputRow[mi_OutBuffBytePos] ^ output);		
					// Longer runs clear the rest of this byte, invert any whole bytes, then clear
					// the top bits of the last partial byte. Example: at position 5, a run of 13
					// clears bits 5 to 0 and leaves 7 bits. There is no whole byte, so the mask
					// 0xFE is applied and the cursor ends at position 0.
					mi_OutBuffBytePos++; 
					mi_RunLength = (mi_RunLength - (mi_OutBuffBitPos+1));
					byteCount = (mi_RunLength>>3);
					tempRunLength = (mi_RunLength % 8);
					
					while(byteCount>0) {					
						// ~ flips all eight bits, which clears a byte that is still all white.
						m_OutputRow[mi_OutBuffBytePos] =(byte)(~m_OutputRow[mi_OutBuffBytePos]); //xor with 255
						mi_OutBuffBytePos++; 
						byteCount--;
					}
					
					if (tempRunLength >0  ) {				
					// 255 << (8 - t) also sets bits above bit 7, and the cast to byte drops them.
					output =( 255 <<	( 8 - tempRunLength));	
					m_OutputRow[mi_OutBuffBytePos] = (byte)(m_OutputRow[mi_OutBuffBytePos] ^ output);
					}
					
					//Setting current bit position for the next access
					mi_OutBuffBitPos =  7 - tempRunLength;
					}
				}
				break;
				
			}
			
			default:
				break;
		}
	}
	
}
