/*
 * Serves bytes from either an in-memory array or a RandomAccessFile through one InputStream with a
 * movable cursor, and adds big- and little-endian int and short readers. In memory mode, write
 * appends bytes while readers block in waitForBytes until enough bytes exist, the data is marked
 * complete by doneWrite, or a failure is reported by update. Those methods share m_iCount,
 * isClosed and hasErrorOccurred under the object monitor. In file mode most reads first reseek the
 * file to m_iBaseOffset plus the cursor through setCurrentPosition. readInt and readShort use the
 * byte order chosen by setLEReadFormat.
 */
package com.garlevel.niplj.io;

import com.garlevel.niplj.NIPLJ;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class RandomInputStream extends InputStream {
   /**
    * Backing store in memory mode; only the first m_iCount bytes are valid, and the rest is spare
    * capacity for write.
    */
   private byte[] m_bDataBuffer;
   private int m_iCurrentPosition = 0;
   private int m_iMarker;
   private int m_iReadLimit;
   /**
    * Number of valid bytes, or the file length in file mode; volatile so waitForBytes, which tests
    * it outside the monitor, sees counts stored by write on another thread.
    */
   private volatile int m_iCount;
   private static final int INITIAL_SIZE = 2500;
   private boolean isSuspended = false;
   private boolean isClosed = false;
   private boolean hasErrorOccurred = false;
   private static final boolean DEBUG = false;
   private boolean isLittleEndian = false;
   /**
    * Cache for single-byte read() in file mode; readBufferStartPtr is the cursor position of its
    * first byte and readBufferSize is how many bytes it holds.
    */
   private byte[] readbuffer = new byte[4000];
   private int readBufferStartPtr = 0;
   private int readBufferSize = 0;

   private RandomAccessFile randomFile = null;
   /**
    * Added to the cursor to form the absolute file position and in every bounds check, so cursor 0
    * maps to this offset.
    */
   private long m_iBaseOffset;
   private String m_sFileName = "";   // Default.

   public RandomInputStream() {
      this(2500);
   }
	 
   public RandomInputStream(int size) throws IllegalArgumentException {
      if(size < 0)
         throw new IllegalArgumentException("Negative initial size: " + size);

      // The stream starts open (isClosed false), so reads beyond the buffered bytes wait for write
      // and doneWrite.
      m_bDataBuffer = new byte[size];
      isLittleEndian = false;
   }

   public RandomInputStream(InputStream bis, int size) throws IllegalArgumentException {
      if(size < 0)
         throw new IllegalArgumentException("Negative initial size: " + size);

      randomFile = null;
      int available = 0;
      
      // Resetting RandomInputStream Instances if passwd as arg
      if(bis instanceof RandomInputStream)
         ((RandomInputStream)bis).setCurrentPosition(0);
      
      try {
         // A RandomInputStream holds all its bytes; other streams are read to their end.
         m_bDataBuffer = bis instanceof RandomInputStream ? new byte[bis.available()] : bis.readAllBytes();
         available = m_bDataBuffer.length;
         // For a RandomInputStream source, one read copies its bytes; a count different from
         // available marks this stream failed through the IOException below.
         m_iCount = bis instanceof RandomInputStream ? bis.read(m_bDataBuffer) : available;
         
         if(m_iCount != available)
             throw new IOException("Data Reading Incomplete");   
      } catch(IOException IOE)  {
         // The error is not rethrown; hasErrorOccurred makes later reads throw instead of
         // returning -1.
         hasErrorOccurred = true;
         IOE.printStackTrace();
      } finally {
         // The source cursor is rewound again so the caller finds it at 0 after the copy.
         if(bis instanceof RandomInputStream)
            ((RandomInputStream)bis).setCurrentPosition(0);
      }

      isLittleEndian = false;
      // Marks the data complete even after a failure, so readers of this instance never block.
      doneWrite();
   }

   public RandomInputStream(byte[] bData) throws IllegalArgumentException {
      isLittleEndian = false;
      m_bDataBuffer = bData;
      // The caller's array is used directly, so later changes to it show through this stream.
      m_iCount = bData.length;
      doneWrite();
   }

   public RandomInputStream(RandomAccessFile rFile) throws IOException {
	   isLittleEndian = false;
	   randomFile = rFile;
	   // The file length is narrowed to int, so this mode addresses at most Integer.MAX_VALUE
	   // bytes.
	   m_iCount = (int)rFile.length();
	   // doneWrite sets isClosed, so setCurrentPosition rejects positions beyond the file end
	   // instead of waiting.
	   doneWrite();    
   }
   
   protected void finalize() {
	   m_bDataBuffer = null;
	   randomFile = null;
   }
   
   public synchronized void write(byte[] b, int off, int len) {
       // In file mode, writes are ignored.
       if(randomFile!=null)
    	return;
       if(off < 0 || off > b.length || len < 0 ||
          off + len > b.length || off + len < 0)
          throw new IndexOutOfBoundsException();
       else if(len == 0)
          return;
	
       // When growth is needed, the new array has exactly newcount bytes: a full 2500-byte buffer
       // given 100 more bytes becomes 2600 bytes.
       int newcount = m_iCount + len;
       if(newcount > m_bDataBuffer.length) {
          byte[] newbuf = new byte[Math.max(m_bDataBuffer.length, newcount)];
          System.arraycopy(m_bDataBuffer, 0, newbuf, 0, m_iCount);
          m_bDataBuffer = newbuf;
       }
		
       System.arraycopy(b, off, m_bDataBuffer, m_iCount, len);
       m_iCount = newcount;
   }

   /**
    * In file mode, both the file pointer and the cursor move by n cast to int, and n is returned
    * unchanged.
    */
   public long skip(long n) throws IOException {
	   
	   if (randomFile != null) {
		   randomFile.skipBytes((int)n);
		   m_iCurrentPosition += (int)n;
		   return n;
	   }
	   
      // Only a finished stream checks bounds; while it is open, the cursor may pass m_iCount and a
      // later read waits for the bytes.
      if(isClosed) {
         if(m_iCurrentPosition + n > m_iCount)
            throw new IOException();
         m_iCurrentPosition += n;
      } else 
         m_iCurrentPosition += n;          

      return n;
   }
	
   public void reset() throws IOException {
      // Returns to the mark; m_iReadLimit is stored by mark but not consulted here.
      m_iCurrentPosition = m_iMarker;
      
      if (randomFile != null) {
    	  randomFile.seek(m_iCurrentPosition + m_iBaseOffset);
    	  return;
      }
   }
	
   public int read(byte buffer[]) throws IOException {
      return read(buffer, 0, buffer.length);
   }
	
   public int read(byte buffer[], int offset, int len) throws IOException {

	if (randomFile != null) {
	      // Reseeks because other calls, such as read() filling its cache ahead of the cursor,
	      // leave the file pointer elsewhere; this also validates the cursor.
	      setCurrentPosition(m_iCurrentPosition);
	      // Clamp example: with count 100, base 10, cursor 80 and len 20, the end 110 exceeds 100,
	      // so len becomes 90 - 80 = 10; at cursor 90 the result is -1.
	      if (m_iCurrentPosition + m_iBaseOffset + len > m_iCount) {
	         if (m_iCurrentPosition + m_iBaseOffset >= m_iCount)
	            return -1;
	         len = (int)(m_iCount - m_iBaseOffset) - m_iCurrentPosition;
	      }
		  randomFile.readFully(buffer, offset, len);
		  m_iCurrentPosition += len;
		  return len;
	}
	   
      try {
         // Waits for all len bytes; if the stream finishes short, the catch copies what remains or
         // returns -1 at the end, unless the stream failed.
         waitForBytes(len);
      } catch(IOException e) {
         if(hasErrorOccurred)
            throw e;
         if(m_iCurrentPosition >= m_iCount)
            return -1;
         len = m_iCount - m_iCurrentPosition;
      }
      System.arraycopy(m_bDataBuffer, m_iCurrentPosition, buffer, offset, len);
      m_iCurrentPosition += len;
      return len;
   }
   
   public int read() throws IOException {
	   if (randomFile != null) {
		   // A cache hit needs the cursor inside [start, start + size); the file pointer is left
		   // where the last fill put it.
		   if (readBufferSize>0 && (m_iCurrentPosition>=readBufferStartPtr && m_iCurrentPosition<readBufferStartPtr+readBufferSize)) {
			   int offset = m_iCurrentPosition-readBufferStartPtr;
			   m_iCurrentPosition++;
			   return readbuffer[offset] & 0xff;
		   }
		   else {
			   // On a miss, the cache is refilled from the cursor with up to 4000 bytes, and the
			   // first of them is returned.
			   readBufferStartPtr = m_iCurrentPosition;
			   setCurrentPosition(m_iCurrentPosition);
			   readBufferSize = randomFile.read(readbuffer);
			   if (readBufferSize <= 0)
				   return -1;
			   m_iCurrentPosition++;
			   // Reseeks so the file pointer matches the cursor after the bulk fill, keeping the
			   // other file-mode readers in step.
			   setCurrentPosition(m_iCurrentPosition);
			   return readbuffer[0] & 0xff;
		   }
		   
	   }
	   else {
		      try {
		         waitForBytes(1);
		      } catch(IOException e) {
		         if(hasErrorOccurred)
		            throw e;
		         return -1;
		      }
		      // Masked so byte values come back as 0..255, leaving -1 free for end of stream.
		      return m_bDataBuffer[m_iCurrentPosition++] & 0xff;  
	   }
		   
   }

   public boolean markSupported() {
      return true;
   }

   public void mark(int readLimit) {
      m_iMarker = m_iCurrentPosition;
      m_iReadLimit = readLimit;
   }
   
   /**
    * Marks the data complete and wakes one waiting reader; that reader then sees isClosed and
    * throws if bytes are still short, which read turns into a short count or -1.
    */
   public void doneWrite() {
      synchronized(this) {
         isSuspended = false;
         isClosed = true;
         notify();
      }
   }

   public void close() throws IOException { 
      m_bDataBuffer = null;
      if (randomFile != null)
    	  randomFile.close();
   }
   
   public int available() throws IOException {
      // Clamped at zero because skip can move the cursor past m_iCount.
      return Math.max(0, m_iCount - m_iCurrentPosition);
   }
   
   public void setLEReadFormat() {
      isLittleEndian = true; 
   }

   public boolean getReadFormat() {
      return isLittleEndian;
   }

   public boolean isStreamClosed() {
      return isClosed;
   }
   
   public int getTotalLength() {
      
	// In file mode the total is the file length captured at construction.
	if (randomFile != null) 
		return m_iCount;
	   
      // While the stream is filled its buffer is sized to the expected length; once filled, the
      // bytes written are the length.
      return isClosed ? m_iCount : m_bDataBuffer.length;
   }

   public void setCurrentPosition(int iCurrentPosition) {
      // Bounds include the base offset: with base 10 and count 100, positions -10 to 90 are
      // accepted, and 90 is the end of the data.
      if (iCurrentPosition + m_iBaseOffset < 0)
         throw new IllegalArgumentException("Offset cannot be negative, offset accessed is " + (iCurrentPosition + m_iBaseOffset));
      else if ((iCurrentPosition + m_iBaseOffset) > m_iCount) {
         // Finished or failed streams reject positions beyond the end; open ones wait for the
         // writer, and if the bytes never come the same IllegalArgumentException is thrown.
         if (isClosed || hasErrorOccurred)
         {
            if (m_iCount == 0)
                throw new IllegalArgumentException("Offset accessed is " + (iCurrentPosition + m_iBaseOffset) + ", whereas stream contains zero bytes.");
            else
                throw new IllegalArgumentException("Offset accessed is " + (iCurrentPosition + m_iBaseOffset) + ", whereas maximum possible offset is " + (m_iCount -1));
         }
         else {
            try {
               waitForBytes(iCurrentPosition - m_iCurrentPosition);
            } catch (IOException e) {
               if (m_iCount == 0)
                  throw new IllegalArgumentException("Offset accessed is " + (iCurrentPosition + m_iBaseOffset) + ", whereas stream contains zero bytes.");
               else
                  throw new IllegalArgumentException("Offset accessed is " + (iCurrentPosition + m_iBaseOffset) + ", whereas maximum possible offset is " + (m_iCount -1));
            }
         }
      }
      m_iCurrentPosition = iCurrentPosition;
      
      // The file pointer moves only after the checks pass; seek errors are logged, and the cursor
      // stays updated.
      if(randomFile != null) {
    	try {
    		randomFile.seek(m_iCurrentPosition + m_iBaseOffset);
    	} catch(Exception E) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(E));
    		E.printStackTrace();
    	}
      }      
   }
   
   public int getCurrentPosition() throws IOException {
      return m_iCurrentPosition;
   }

   public int readIntBE() throws IOException {
      int retValue;

      if(randomFile != null) {
    	  setCurrentPosition(m_iCurrentPosition);
    	  // RandomAccessFile.readInt is big-endian and throws EOFException when fewer than four
    	  // bytes remain.
    	  retValue = randomFile.readInt();
      } else {
    	  waitForBytes(4);
    	  // Bytes 01 02 03 04 give 0x01020304.
    	  retValue = ((m_bDataBuffer[m_iCurrentPosition] & 0xFF) << 24) |
           ((m_bDataBuffer[m_iCurrentPosition + 1] & 0xFF) << 16) |
           ((m_bDataBuffer[m_iCurrentPosition + 2] & 0xFF) << 8)  |
           (m_bDataBuffer[m_iCurrentPosition + 3] & 0xFF);
      }
      
      // The cursor advances by four in both modes; in file mode the file pointer has already moved
      // with the read.
      m_iCurrentPosition+=4;
      return retValue;
   }

   public int readIntLE() throws IOException {      
      int retValue = 0;
	   
      if(randomFile != null) {
    	  setCurrentPosition(m_iCurrentPosition);
	      // Four single-byte reads are assembled lowest byte first, so file bytes 01 02 03 04 give
	      // 0x04030201.
	      retValue = (randomFile.read()&0xFF) |
	      ((randomFile.read()&0xFF) << 8)|
	      ((randomFile.read()&0xFF) << 16)|
	       (randomFile.read()&0xFF) << 24;
	  }
	  else {
		  waitForBytes(4);
	      retValue = ((m_bDataBuffer[m_iCurrentPosition+3] & 0xFF) << 24) |
	           ((m_bDataBuffer[m_iCurrentPosition+2] & 0xFF) << 16) |
	           ((m_bDataBuffer[m_iCurrentPosition+1] & 0xFF) << 8)  |
	           (m_bDataBuffer[m_iCurrentPosition+0] & 0xFF);
	  }

      m_iCurrentPosition += 4;
      return retValue;
   }

   public int readInt() throws IOException {
      if(isLittleEndian) return readIntLE();
      return readIntBE();
   }
   
   public short readShort() throws IOException {
      if(isLittleEndian)	return readShortLE();
      return readShortBE();
   }

   public short readShortLE() throws IOException {
	  short retValue;
	   
	  if (randomFile != null) {
		  setCurrentPosition(m_iCurrentPosition);
		  short retShort = randomFile.readShort();
		  // Reads big-endian and then swaps the halves: file bytes 34 12 read as 0x3412, which the
		  // swap turns into 0x1234.
		  retValue = (short)(((retShort&0x00FF) << 8) | ((retShort&0xFF00) >> 8));
		  retValue &= 0xFFFF;
	  } else {
		  waitForBytes(2);
		  // Bytes 34 12 give 0x1234; the cast keeps the sign carried by the high byte.
		  retValue = (short)((m_bDataBuffer[m_iCurrentPosition] & 0xFF) |
				  ((m_bDataBuffer[m_iCurrentPosition + 1] & 0xFF) << 8));
	  }
	  
      m_iCurrentPosition+=2;
      return retValue;
   }

   public short readShortBE() throws IOException {
      short retValue = 0;

      if(randomFile != null) {
    	  setCurrentPosition(m_iCurrentPosition);
        retValue = randomFile.readShort();
      } else {
         waitForBytes(2);
         // Bytes 12 34 give 0x1234.
         retValue = (short)((m_bDataBuffer[m_iCurrentPosition + 1] & 0xFF) |
               ((m_bDataBuffer[m_iCurrentPosition] & 0xFF) << 8));
      }

      m_iCurrentPosition += 2;
      return retValue;
   }
	
   // Blocks until the requested bytes have been written into the buffer
   private void waitForBytes(int iByte) throws IOException {
      // Loops because a wake-up from doneWrite, update or a spurious return may still leave too
      // few bytes.
      while((m_iCurrentPosition + iByte) > m_iCount) {
         if(isClosed && ((m_iCurrentPosition + iByte) > m_iCount)) 
            throw new IOException("Read failed (Data offsets exceeds stream size)");
         
         isSuspended = true;
         try { 			
            synchronized(this) {
               // Tested again inside the monitor, so a doneWrite that runs between the loop test
               // and here is seen before waiting.
               if(!isClosed && (m_iCurrentPosition + iByte) > m_iCount)
                  wait();
            }
         } catch(Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
            e.printStackTrace();
         } 
         
         // After each wake, a failure reported through update becomes an IOException instead of
         // another wait.
         checkException();
      }
   }	
	
   private void checkException() throws IOException {
      if(hasErrorOccurred)
         throw new IOException("Read failed (Could not read complete data)");
   }
	
   /**
    * A non-null argument marks the stream failed and finished; in either case, one waiting reader
    * is woken.
    */
   void update(Object exception) {
      if(exception != null) {
         hasErrorOccurred = true;
         isClosed = true;
      }
		
      synchronized(this) {
         isSuspended = false;
         notify();
      }
   }

   /**
    * In memory mode, getByteSource returns the whole backing array, so the dump includes any spare
    * capacity beyond m_iCount.
    */
   public void doDump(String sFileName) throws IOException {
      FileOutputStream fOut = new FileOutputStream(sFileName);
      fOut.write(getByteSource()); 
      fOut.close();
   }
   
   public RandomAccessFile getFileSource() {
	   return randomFile;
   }
   
   public byte[] getByteSource() {
	   
	   if (randomFile != null) {
		   try {
		   // Reads the entire file from position 0, ignoring the base offset, then restores the
		   // file pointer to the cursor.
		   byte[] bData = new byte[(int)randomFile.length()];
		   randomFile.seek(0);
		   randomFile.readFully(bData);
		   setCurrentPosition(m_iCurrentPosition);
		   return bData;
		   } catch(Exception E) {
				NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(E));
			   E.printStackTrace();
		   }
		   return null;
	   }
	   readFully();
	   // The backing array itself is returned, not a copy.
	   return m_bDataBuffer;
   }
   
   /**
    * Polls every 50 ms until isClosed is set, and gives up with a log entry after 60 seconds; it
    * returns without an error in either case.
    */
   public void readFully() {
      long time = System.currentTimeMillis();
      long currenttime = 0;

      try {
         while(true) {
            if(isClosed) return;
            
            try {
               Thread.sleep(50);
               if(60000 < (System.currentTimeMillis() - time)) {
                  NIPLJ.IPLog.ipLog.severe("Inside RandomInputStream.readFully: Download Incomplete in 60 Seconds.");
                  return;
               }
            } catch(InterruptedException e) {
				NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
               e.printStackTrace();
            }
         }
      } catch(Throwable t) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(t));
         t.printStackTrace();
      }
   }
   
   /**
    * A new base offset does not move the file pointer until the next setCurrentPosition.
    */
   public void setBaseOffset(long m_iBaseOffset) {
	   this.m_iBaseOffset = m_iBaseOffset;
   }
   
   public long getBaseOffset() {
	   return m_iBaseOffset;
   }
   
   public void setFileName(String m_sFileName) {
	   this.m_sFileName = m_sFileName;
   }

   public String getFileName() {
	   return m_sFileName;
   }
}
// END OF FILE
