/*
 * Provides an OutputStream that either writes straight through to a RandomAccessFile or collects
 * bytes in a growable in-memory array, where the write position can be moved back to overwrite
 * earlier bytes. The constructor picks the mode: a RandomAccessFile gives file mode, an
 * OutputStream gives buffered mode that hands its bytes to that stream on close, and a byte array
 * gives buffered mode with no target. Every write advances m_iCurrentPosition and raises m_iCount,
 * the high-water mark, when the position passes it. writeInt and writeShort choose byte order from
 * a flag that setLEWriteFormat turns on.
 */
package com.garlevel.niplj.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomOutputStream extends OutputStream {
   private static final boolean DEBUG = false;

   /**
    * Starting buffer capacity for the constructor that takes only an OutputStream; the buffer
    * grows beyond it as needed.
    */
   private static final int INITIAL_SIZE = 25000;

   /**
    * Logical offset of the next write; in buffered mode the buffer index is this minus
    * m_iBasePosition.
    */
   private int m_iCurrentPosition = 0;

   /**
    * No method here changes this from 0, so in buffered mode the buffer index equals the position
    * and setCurrentPosition rejects only negative positions.
    */
   private int m_iBasePosition = 0;

   private boolean isLittleEndian;

   private RandomAccessFile randomFile;

   /**
    * Set by RandomOutputStreamSource; flush needs it to reopen the file, and stays a no-op while
    * it is null.
    */
   public String m_sRandomAccessFileName = null;

   private OutputStream m_OutputStream;

   /**
    * In buffered mode its length is capacity, not data size; only the first m_iCount bytes hold
    * written data.
    */
   public byte[] m_bDataBuffer;

   /**
    * Largest position reached by any write, so moving the position back and overwriting never
    * shrinks it; close writes exactly this many bytes.
    */
   private volatile int m_iCount;

   private boolean hasErrorOccurred = false;

   private boolean isClosed = false;

  

   /**
    * File mode allocates no buffer, so insertBytes and appendRandomOutputStream, which copy from
    * the buffer, need one of the other constructors.
    */
   public RandomOutputStream(RandomAccessFile fileToWriteTo) {
      randomFile = fileToWriteTo;
   }

  

   public RandomOutputStream(OutputStream o) {
      this(INITIAL_SIZE, o);
   }

  

   /**
    * A size of 0 is accepted; the first write then grows the buffer to fit.
    */
   public RandomOutputStream(int size, OutputStream o) throws IllegalArgumentException {
      if (size < 0) {
         throw new IllegalArgumentException("Negative initial size: "
               + size);
      }

      m_bDataBuffer = new byte[size];
      m_OutputStream = o;
   }

  

   /**
    * Keeps the caller's array itself as the buffer, with no target stream, so close drops the
    * buffer instead of sending it anywhere.
    */
   public RandomOutputStream(byte[] bytes) throws IllegalArgumentException {
      if (bytes.length <= 0) {
         throw new IllegalArgumentException();
      } else {
         m_bDataBuffer = bytes;
         m_OutputStream = null;
         randomFile = null;
      }
   }

  

   public void finalize() {
      m_bDataBuffer = null;
      randomFile = null;
   }

  

   /**
    * In buffered mode, with position 10, count 10 and len 4, the bytes land at indices 10 to 13
    * and both position and count become 14.
    */
   public void write(byte b[], int off, int len) throws IOException {
      if (randomFile != null) {
         randomFile.write(b, off, len);
         m_iCurrentPosition += len;
         if (m_iCount < m_iCurrentPosition) {
            m_iCount = m_iCurrentPosition;
         }
      }

      else if (off < 0 || off > b.length || len < 0 ||
            off + len > b.length || off + len < 0) {
        throw new IndexOutOfBoundsException();
      }

      else if (len == 0) {
        return;
	 }

	  else {
		 

         // The argument becomes m_iCount + len, and expandBufferForBytes adds it to the position,
         // so the buffer is sized for at least position + count + len.
         expandBufferForBytes(m_iCount +
                              len);
         int shiftPosition = m_iCurrentPosition - m_iBasePosition;
         System.arraycopy(b, off, m_bDataBuffer, shiftPosition, len);
         m_iCurrentPosition += len;
         if (m_iCount < m_iCurrentPosition) {
            m_iCount = m_iCurrentPosition;
         }
	  }

   }

  

   public void write(byte b[]) throws IOException {
      
	  write(b, 0, b.length);
   }

   /**
    * Only temp[0] is written; the cast keeps the low 8 bits, so 0x1FF writes 0xFF.
    */
   public void write(int b) throws IOException {
      byte[] temp = new byte[2];
      temp[0] = (byte) b;
      write(temp, 0, 1);

   }

   /**
    * In file mode with a known file name, the file is closed and reopened at the same pointer so
    * written data reaches the file; every other case returns without doing anything.
    */
   public void flush() throws IOException {
      if (randomFile != null && !isClosed) {
         if (m_sRandomAccessFileName != null) {
            long pos = randomFile.getFilePointer();
            randomFile.close();
            randomFile = null;
            RandomAccessFile fTemp = new RandomAccessFile(
                  m_sRandomAccessFileName,
                  "rw");
            fTemp.seek(pos);
            randomFile = fTemp;
         }
      }
   }

   public void close() throws IOException {
      if (isClosed)
         return;
      // Set before flush runs, so flush skips its reopen during close, and a second close returns
      // early.
      isClosed = true;
      flush();
      if (randomFile != null) {
         randomFile.close();
      } if (m_OutputStream == null) {
         // In byte-array mode the buffer is simply released; nothing is written anywhere.
         m_bDataBuffer = null;
      } if (m_OutputStream != null) {
         // Sends bytes 0 to m_iCount − 1, so data overwritten after seeking back goes out in its
         // final state.
         m_OutputStream.write(m_bDataBuffer, 0, m_iCount);
         m_OutputStream.flush();
         m_OutputStream.close();
      }
   }

   public void setLEWriteFormat() {
      isLittleEndian = true;
   }

  

   /**
    * File mode seeks the file with no lower-bound check; buffered mode only rejects positions
    * below the base. Positions past m_iCount are allowed, and the count grows only once a write
    * reaches them.
    */
   public void setCurrentPosition(int pos) throws IllegalAccessException,
         IOException {
      if (this.randomFile != null) {
         randomFile.seek(pos);
		 }
      else if (pos < m_iBasePosition) {
         throw new IllegalAccessException();
      }

      this.m_iCurrentPosition = pos;
   }

  

  

   public int getCurrentPosition() {
	   
      return m_iCurrentPosition;
   }

   /**
    * Writes most significant byte first: 0x12345678 becomes 12 34 56 78. The sign-extending shift
    * is harmless because each cast keeps only the low 8 bits.
    */
   public void writeIntBE(int i) throws IOException {
      if (randomFile != null) {
         randomFile.writeInt(i);
      } else {
         expandBufferForBytes(4);
         int shiftPosition = m_iCurrentPosition - m_iBasePosition;
         int temp = i & 0xFF000000;
         temp = temp >> 24;
         m_bDataBuffer[shiftPosition] = (byte) temp;

         temp = i & 0x00FF0000;
         temp = temp >> 16;
         m_bDataBuffer[shiftPosition + 1] = (byte) temp;

         temp = i & 0x0000FF00;
         temp = temp >> 8;
         m_bDataBuffer[shiftPosition + 2] = (byte) temp;

         
         temp = i & 0x000000FF;
         m_bDataBuffer[shiftPosition + 3] = (byte) temp;
      }
      // Position and count bookkeeping runs after either branch, so file and buffered modes track
      // offsets the same way.
      m_iCurrentPosition += 4;
      if (m_iCount < m_iCurrentPosition) {
         m_iCount = m_iCurrentPosition;
      }
   }

  

   /**
    * File branch trace for 0x12345678: the pieces are 0x12, 0x3400, 0x560000 and 0x78000000, ORed
    * to 0x78563412, which writeInt emits as 78 56 34 12.
    */
   public void writeIntLE(int i) throws IOException {
      if (randomFile != null) {
         // RandomAccessFile writes big-endian, so swap the bytes first
         int temp = i & 0xFF000000;
         temp = temp >>> 24;

         int temp2 = i & 0x00FF0000;

         temp2 = temp2 >> 8;

         int temp3 = i & 0x0000FF00;
         temp3 = temp3 << 8;
         int temp4 = i & 0x000000FF;
         temp4 = temp4 << 24;

         temp = temp | temp2 | temp3 | temp4;

         randomFile.writeInt(temp);
      } else {
         expandBufferForBytes(4);

        
         int shiftPosition = m_iCurrentPosition - m_iBasePosition;

         // Least significant byte first, so the buffer receives the same 78 56 34 12 order as the
         // file branch.
         int temp = i & 0x000000FF;
         m_bDataBuffer[shiftPosition] = (byte) temp;

         temp = i & 0x0000FF00;
         temp = temp >> 8;
         m_bDataBuffer[shiftPosition + 1] = (byte) temp;

         temp = i & 0x00FF0000;
         temp = temp >> 16;
         m_bDataBuffer[shiftPosition + 2] = (byte) temp;

         temp = i & 0xFF000000;
         temp = temp >> 24;
         m_bDataBuffer[shiftPosition + 3] = (byte) temp;
	  }

      m_iCurrentPosition += 4;
      if (m_iCount < m_iCurrentPosition) {
         m_iCount = m_iCurrentPosition;
      }
	  }
   /**
    * Big-endian unless setLEWriteFormat has been called; no method here switches back.
    */
   public void writeInt(int i) throws IOException {
      if (isLittleEndian) {
         writeIntLE(i);
      } else {
         writeIntBE(i);
      }
	  }

	 public void writeShort(short s) throws IOException {
		if (isLittleEndian) {
         writeShortLE(s);
		} else {
			writeShortBE(s);
		}
	 }

   /**
    * For 0x1234 both branches write 34 12; the file branch builds 0x3412 because writeShort emits
    * high byte first.
    */
   public void writeShortLE(short s) throws IOException {
      if (randomFile != null) {
         // RandomAccessFile writes big-endian, so swap the bytes first
         short temp = 0;
         temp = (short) (s & 0xFF);
         temp = (short) (temp << 8);

         int temp2 = 0;

         temp2 = s & 0xFF00;
         temp2 = temp2 >> 8;

         temp = (short) (temp | temp2);

         randomFile.writeShort(temp);
      } else {
         expandBufferForBytes(2);
         int shiftPosition = m_iCurrentPosition - m_iBasePosition;
         int temp = s & 0x000000FF;
         m_bDataBuffer[shiftPosition] = (byte) temp;

         temp = s & 0x0000FF00;
         temp = temp >> 8;
         m_bDataBuffer[shiftPosition + 1] = (byte) temp;
      }
      m_iCurrentPosition += 2;
      if (m_iCount < m_iCurrentPosition) {
         m_iCount = m_iCurrentPosition;
      }

   }

 
   public void writeShortBE(short s) throws IOException {
			if (randomFile != null) {
         // writeShort emits only the low 16 bits of its int argument, which are the bits of s, so
         // ORing in the shifted copy leaves the output unchanged: 0x1234 still writes 12 34.
         int temp3 = s;
         int temp2 = s;
         temp2 = temp2 << 16;
         temp3 = temp2 | temp3;
				randomFile.writeShort(temp3);
			} else {
				expandBufferForBytes(2);
				int shiftPosition = m_iCurrentPosition - m_iBasePosition;

				int temp = s & 0xFF00;
				temp = temp >> 8;
				m_bDataBuffer[shiftPosition] = (byte) temp;

				temp = s & 0x000000FF;
				m_bDataBuffer[shiftPosition + 1] = (byte) temp;

			}
			m_iCurrentPosition += 2;
			if (m_iCount < m_iCurrentPosition) {
				m_iCount = m_iCurrentPosition;
			}
		}



	/**
	 * Returns the live array, not a copy, so later growth replaces it and its length can exceed
	 * the bytes written.
	 */
	public byte[] getByteSource() {
  
      return m_bDataBuffer;
   }

  

   public RandomAccessFile getFileSource() {
      return randomFile;
   }

  

   /**
    * Always builds a new buffer, sized at twice the old length or position plus the inserted
    * count, whichever is larger. Example: count 10, insert 3 at index 4: bytes 0–3 stay, 4–9 move
    * to 7–12, new bytes fill 4–6, count becomes 13. The index must not exceed m_iCount.
    */
   public void insertBytes(byte[] buffer, int bufferStartIndex,
                           int bytesToInsert, RandomOutputStream bufferOfEmbeddedImage,
                           int indexFromWhereBytesToBeInserted) throws IOException {

      int requiredSize = m_iCurrentPosition - m_iBasePosition + bytesToInsert;

      int newBufferSize = Math.max(m_bDataBuffer.length << 1, requiredSize);

      byte[] newBuffer = new byte[newBufferSize];

      System.arraycopy(m_bDataBuffer, 0, newBuffer, 0,
                       indexFromWhereBytesToBeInserted);
      // Bytes from the insertion index up to m_iCount are moved right by bytesToInsert before the
      // new bytes fill the gap; m_iCount grows by bytesToInsert and the position is left unchanged.
      System.arraycopy(m_bDataBuffer,
                       indexFromWhereBytesToBeInserted,
                       newBuffer,
                       indexFromWhereBytesToBeInserted + bytesToInsert,
                       m_iCount - indexFromWhereBytesToBeInserted);
      System.arraycopy(buffer, bufferStartIndex, newBuffer,
                       indexFromWhereBytesToBeInserted, bytesToInsert);
      this.m_bDataBuffer = newBuffer;
      m_iCount += bytesToInsert;
   }

  

   public void appendRandomOutputStream(RandomOutputStream o) throws IOException {

      // The bytes o has written are appended after the furthest byte written here.
      int requiredSize = m_iCurrentPosition - m_iBasePosition +
            o.getByteSource().length;

      // Size is based on the whole length of o's array, but only its first o.m_iCount bytes are
      // copied after m_iCount.
      int newBufferSize = Math.max(m_bDataBuffer.length << 1, requiredSize);

      byte[] newBuffer = new byte[newBufferSize];

      System.arraycopy(m_bDataBuffer, 0, newBuffer, 0, m_iCount);
      System.arraycopy(o.getByteSource(),
                       0,
                       newBuffer,
                       m_iCount,
                       o.m_iCount);
      this.m_bDataBuffer = newBuffer;
      // The position is not advanced, so the next write lands at the old position rather than
      // after the appended bytes.
      m_iCount += o.m_iCount;
   }

  

  

   /**
    * Grows only when the write would pass the array end, at least doubling: length 25000, position
    * 24998, growth 4 needs 25002, so the new length is 50000. Only the first m_iCount bytes are
    * carried over.
    */
   private void expandBufferForBytes(int bufferGrowth) {

      int requiredSize = m_iCurrentPosition - m_iBasePosition + bufferGrowth;

      if (requiredSize > m_bDataBuffer.length) {

         int newBufferSize = Math.max(m_bDataBuffer.length << 1,
                                      requiredSize);

         byte[] newBuffer = new byte[newBufferSize];

         System.arraycopy(m_bDataBuffer, 0, newBuffer, 0, m_iCount);
         this.m_bDataBuffer = newBuffer;
      }
   }

  

   private void dataWritten() {

      if (m_iCount < m_iCurrentPosition) {
         m_iCount = m_iCurrentPosition;
      }
   }

  

   /**
    * True means little-endian output for writeInt and writeShort.
    */
   public boolean getWriteFormat() {
      return isLittleEndian;
   }

}
