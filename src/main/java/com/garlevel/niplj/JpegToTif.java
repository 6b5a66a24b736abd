/*
 * Repackages a JPEG as a TIFF with compression 6: an 8-byte little-endian header, one 21-entry
 * directory, the resolution, bits-per-sample and table-offset values it points at, then the
 * unchanged JPEG bytes, which form the single strip. Each convertJpegToTiffLocal call first runs
 * initializedValues, which binds the destination stream and scans the JPEG for density, DQT and
 * DHT positions and the byte count before SOS. It then runs getJPEGProperties, which reads size
 * and component count from the SOF0 header. Only when that count is 3 do setTif6FileHeader and
 * writeTifTags follow, in that order, both writing through the shared destination stream. Results
 * pass between these steps only through instance fields, so the steps must run in this order on
 * one instance.
 */
package com.garlevel.niplj;

import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStream;
import com.garlevel.niplj.io.RandomOutputStreamSource;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import javax.imageio.ImageIO;

public class JpegToTif {
    
    /**
     * Whole JPEG as read from the source; writeTifTags copies it after the directory data, and
     * huffmanTablePosition walks it to locate Huffman tables.
     */
    private byte[] m_bJpgBuffer = null; // JPEG data buffer
    
    /**
     * Index, within the JPEG, of each DQT marker code byte, in file order; up to five are kept and
     * writeTifTags uses only the first.
     */
    private int[] m_OffsetsJpegQuantizationTable = new int[5]; // Array to store Quantization Table offsets
    
    /**
     * File offsets of the quantization table used by each component, written as the JPEGQTables
     * values; entries 1 and 2 always hold the same offset.
     */
    private int[] m_QTableRefrence = new int[3]; // Offsets for each of the three Quantization tables
    
    /**
     * File offsets, per component, of the 16 code-length counts of its DC Huffman table; entries 1
     * and 2 share the table whose class and id byte is 0x01.
     */
    private int[] m_DCTTableRefrence = new int[3]; // Offsets for each of the three DCT tables
    
    /**
     * Same as the DC offsets, for AC tables; entries 1 and 2 share the table whose class and id
     * byte is 0x11.
     */
    private int[] m_ACTableRefrence = new int[3]; // Offsets for each of the three AC tables
    
    /**
     * Index of each DHT marker code byte; up to four are kept, and only the first is used, as the
     * anchor for huffmanBase in writeTifTags.
     */
    private int[] m_OffsetsJpegHuffmanTable = new int[4]; // Array to store the DHT (Huffman) marker offsets
    
    /**
     * Index of the SOS marker's 0xFF, which is also the count of JPEG bytes before it; written as
     * JPEGInterchangeFormatLength and used to split header bytes from strip data.
     */
    private int m_JPEG_INTERCHANGEFORMATLENGTH_DATA = 0; // Length of the JPEG Data posted in Tag
    
    /**
     * Count of recorded DHT offsets; it stops at four, the array length, while later DHT segments
     * are still skipped.
     */
    private int m_iNoOfHuffmanTables = 0; // Number of Huffman Tables in the JPEG file
    
    /**
     * Count of recorded DQT offsets; it stops at five, the array length.
     */
    private int m_iNoOfQTables = 0; // Number of Quantization Tables in the JPEG file
    
    /**
     * The 8-byte header is followed directly by the directory, so every offset in writeTifTags is
     * built on this 8.
     */
    private static final int FIRST_IFD_LOCATION = 8; // Seek location of the first Image File Directory in tif file
    
    /**
     * Written as XResolution; 96 unless the JFIF APP0 segment gives dots per inch or per
     * centimetre, or the four-argument overload supplies a value.
     */
    private int m_imageXDPI = 0;
    
    /**
     * Written as YResolution, set the same way as the X value.
     */
    private int m_imageYDPI = 0;
    
    /**
     * From the SOF0 header; written as ImageLength and also as RowsPerStrip, which makes the whole
     * image one strip.
     */
    private int m_imageheight = 0;
    
    /**
     * From the SOF0 header; written as ImageWidth.
     */
    private int m_imagewidth = 0;
    
    private int m_iCompression_Type = 1;
    
    private int m_isizeofStrip;
    
    private int m_inoOfrows = 1;
    
    /**
     * Component count from the SOF0 header; a conversion goes ahead only when it is 3.
     */
    private int NoOfColor;
    
    /**
     * Set by initializedValues before any write and closed at the end of writeTifTags.
     */
    private RandomOutputStream m_DestinationStream;
    
    /**
     * The value 42 that follows the byte-order mark in a TIFF header.
     */
    private static final short FILE_IDENTIFIER = (short) 0x002a;
    
    /**
     * Opens the TIFF file and delegates; returns 1 on success, 0 when the JPEG does not have three
     * components, and -1 on failure, including failure to open the output.
     */
    public int convertJpegToTiffLocal(String jpegFileName, String tiffFileName) throws IllegalAccessException
    {
        try {
            return convertJpegToTiffLocal(jpegFileName, new RandomOutputStreamSource(tiffFileName).getStream());
        }
        catch (IOException ex) {
            NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ex));
            ex.printStackTrace();
            return -1;
        }
    }
    
    /**
     * Works like the file-name form, writing into the given stream (Tif6Encoder's compression-6
     * path), which is closed when the tags have been written.
     */
    public int convertJpegToTiffLocal(String jpegFileName, RandomOutputStream destinationStream) throws IllegalAccessException
    {
        try {
            // Must come first: it binds the stream, switches it to little-endian and fills the
            // table offsets and JPEG bytes that writeTifTags needs.
            initializedValues(destinationStream, jpegFileName);
            // Throws when the data does not start with SOI (-7047) or EOI comes before SOF0
            // (-7096); either lands in the catch below and gives -1.
            getJPEGProperties(jpegFileName);
            if (this.NoOfColor == 3) {
                setTif6FileHeader();
                writeTifTags();
                return 1;
            }
            else {
                // The exception is thrown and caught here only to log it; control then falls
                // through to return 0.
                try {
                    throw new com.garlevel.niplj.generic.NGIMException("Only 24-Bit jpegs are supported");
                    
                }
                catch (NGIMException ex) {
                    NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ex));
                    ex.printStackTrace();
                }
                
            }
        }
        catch (IOException ex) {
            NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ex));
            ex.printStackTrace();
            return -1;
        }
        catch (Exception ex) {
            NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ex));
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }
    
    /**
     * Same steps as the stream form, except that the given DPI values replace whatever
     * initializedValues derived.
     */
    public int convertJpegToTiffLocal(String jpegFileName, String tiffFileName, int imageXDPI, int imageYDPI)
            throws IllegalAccessException
    {
        try {
            initializedValues(new RandomOutputStreamSource(tiffFileName).getStream(), jpegFileName);
            // Assigned after initializedValues because setJPEGCompressedTiffData overwrites both
            // fields with the JFIF or default 96 values.
            m_imageXDPI = imageXDPI;
            m_imageYDPI = imageYDPI;
            getJPEGProperties(jpegFileName);
            if (this.NoOfColor == 3) {
                setTif6FileHeader();
                writeTifTags();
                return 1;
            }
            else {
                try {
                    throw new com.garlevel.niplj.generic.NGIMException("Only 24-Bit jpegs are supported");
                    
                }
                catch (NGIMException ex) {
                    NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ex));
                    ex.printStackTrace();
                }
                
            }
        }
        catch (IOException ex) {
            NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ex));
            ex.printStackTrace();
            return -1;
        }
        catch (Exception ex) {
            NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ex));
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }
    
    /**
     * Same as the file form, but reads the JPEG from memory and writes through the OutputStream
     * wrapped as a RandomOutputStream.
     */
    public int convertJpegToTiffLocal(byte[] jpegByteData, OutputStream writer) throws IllegalAccessException
    {
        try {
            initializedValues(new RandomOutputStreamSource(writer).getStream(), jpegByteData);
            getJPEGProperties(jpegByteData);
            if (this.NoOfColor == 3) {
                setTif6FileHeader();
                writeTifTags();
                return 1;
            }
            else {
                try {
                    throw new com.garlevel.niplj.generic.NGIMException("Only 24-Bit jpegs are supported");
                    
                }
                catch (NGIMException ex) {
                    NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ex));
                    ex.printStackTrace();
                }
                
            }
        }
        catch (IOException ex) {
            NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ex));
            ex.printStackTrace();
            return -1;
        }
        catch (Exception ex) {
            NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ex));
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }
    
    /**
     * Gets the component count and size by fully decoding the file with ImageIO instead of parsing
     * markers; getNumComponents counts alpha too, so an RGBA image gives 4.
     */
    public void getProperties(String fileName) throws IOException
    {
        BufferedImage bufferedImage = ImageIO.read(new File(fileName));
        this.NoOfColor = bufferedImage.getColorModel().getNumComponents();
        m_imageheight = bufferedImage.getHeight();
        m_imagewidth = bufferedImage.getWidth();
        m_isizeofStrip = m_imageheight;
        m_inoOfrows = 1;
        m_iCompression_Type = 6; // JPEG
    }
    
    /**
     * Walks the JPEG marker by marker until the SOF0 frame header and copies its height, width and
     * component count into the fields. Segments with a length (APPn, DQT, DHT, SOS) are skipped by
     * that length; any other byte that is not 0xFF is passed over one at a time, so entropy data
     * and unlisted markers such as DRI are scanned rather than skipped. End of file raises
     * EOFException, and EOI before SOF0 raises error -7096; both are logged and rethrown.
     */
    public void getJPEGProperties(String fileName) throws IOException, Exception
    {
        int i = 0;
        short sHeight = 0;
        short sWidth = 0;
        byte bColorType = 0;
        int iFromEOI = 0;
        int sLength = 0;
        short sMarker = 0;
        RandomAccessFile inFile = null;
        byte byt = 0;
        
        try {
            inFile = new RandomAccessFile(fileName, "r");
            sMarker = (short) ((inFile.readShort()) & 0xFFFF);
            
            // To check if the file is JPEG the first marker must be SOI
            if ((sMarker & 0xFFFF) != 0xFFD8) {
                throw new com.garlevel.niplj.generic.NGIMException(-7047);
            }
            while (true) {
                if (iFromEOI == 1)
                    break;
                // Bytes between segments, such as compressed data after SOS, are passed over until
                // a 0xFF that may start a marker.
                byt = inFile.readByte();
                
                if ((byt & 0xFF) != 0xFF)
                    continue;
                
                // Shift the byte read to left and concatenate it by a new byte
                sMarker = (short) (((byt) & 0xFF) << 8 | ((inFile.readByte()) & 0xFF));
                // If the marker is APP.. marker ignore data
                if (((sMarker & 0xFFFF) >= 0xFFE0) && ((sMarker & 0xFFFF) <= 0xFFEF)) {
                    // The length counts its own two bytes, hence length - 2; e.g. a length of 16
                    // skips 14 bytes.
                    sLength = (inFile.readShort()) & 0xFFFF;
                    inFile.skipBytes(sLength - 2);
                }
                
                // If the readMarker is DQT marker
                else if ((sMarker & 0xFFFF) == 0xFFDB) {
                    sLength = (inFile.readShort()) & 0xFFFF;
                    inFile.skipBytes(sLength - 2);
                }
                
                else if ((sMarker & 0xFFFF) == 0xFFC0) {
                    // In SOF0 the length is followed by one precision byte, then height, width and
                    // component count, read in that order.
                    sLength = (inFile.readShort()) & 0xFFFF;
                    inFile.skipBytes(1); // To skip precision
                    sHeight = inFile.readShort();
                    sWidth = inFile.readShort();
                    bColorType = inFile.readByte();
                    // Ends the loop, so nothing after the frame header is read.
                    iFromEOI = 1;
                }
                
                else if ((sMarker & 0xFFFF) == 0xFFC4) {
                    sLength = (inFile.readShort()) & 0xFFFF;
                    inFile.skipBytes(sLength - 2);
                }
                
                // If the marker is Scanning Marker
                else if ((sMarker & 0xFFFF) == 0xFFDA) {
                    // Only the SOS header is skipped; the compressed data after it goes through
                    // the 0xFF test above, where a stuffed 0xFF00 forms a marker value that
                    // matches no branch.
                    sLength = (inFile.readShort()) & 0xFFFF;
                    inFile.skipBytes(sLength - 2);
                }
                
                // End of image reached before a frame header
                else if ((sMarker & 0xFFFF) == 0xFFD9) {
                    throw new com.garlevel.niplj.generic.NGIMException(-7096);
                }
                
            } /*end while*/
            // Always true here, since the loop exits only through this flag or an exception.
            if (iFromEOI == 1) {
                this.NoOfColor = (int) bColorType;
                m_imageheight = (int) sHeight;
                m_imagewidth = (int) sWidth;
                
                m_isizeofStrip = m_imageheight;
                m_inoOfrows = 1;
                m_iCompression_Type = 6; // JPEG
            }
        }
        catch (IOException e) {
            NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
            e.printStackTrace();
            throw e;
        }
        catch (Exception e) {
            NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
            e.printStackTrace();
            throw e;
        }
        finally {
            // Closes the file on every path, including the rethrown errors.
            if (inFile != null) {
                inFile.close();
            }
            inFile = null;
        }
    }
    
    /**
     * Byte-array form of the file variant: the same marker walk and error codes over a
     * DataInputStream, where end of data surfaces as EOFException.
     */
    public void getJPEGProperties(byte[] byteData) throws IOException, Exception
    {
        int i = 0;
        short sHeight = 0;
        short sWidth = 0;
        byte bColorType = 0;
        int iFromEOI = 0;
        int sLength = 0;
        short sMarker = 0;
        RandomInputStream inputStream = new RandomInputStream(byteData);
        DataInputStream inFile = null;
        byte byt = 0;
        
        try {
            inFile = new DataInputStream(inputStream);
            sMarker = (short) ((inFile.readShort()) & 0xFFFF);
            
            // To check if the file is JPEG the first marker must be SOI
            if ((sMarker & 0xFFFF) != 0xFFD8) {
                throw new com.garlevel.niplj.generic.NGIMException(-7047);
            }
            while (true) {
                if (iFromEOI == 1)
                    break;
                byt = inFile.readByte();
                
                if ((byt & 0xFF) != 0xFF)
                    continue;
                
                // Shift the byte read to left and concatenate it by a new byte
                sMarker = (short) (((byt) & 0xFF) << 8 | ((inFile.readByte()) & 0xFF));
                // If the marker is APP.. marker ignore data
                if (((sMarker & 0xFFFF) >= 0xFFE0) && ((sMarker & 0xFFFF) <= 0xFFEF)) {
                    sLength = (inFile.readShort()) & 0xFFFF;
                    inFile.skipBytes(sLength - 2);
                }
                
                // If the readMarker is DQT marker
                else if ((sMarker & 0xFFFF) == 0xFFDB) {
                    sLength = (inFile.readShort()) & 0xFFFF;
                    inFile.skipBytes(sLength - 2);
                }
                
                else if ((sMarker & 0xFFFF) == 0xFFC0) {
                    sLength = (inFile.readShort()) & 0xFFFF;
                    inFile.skipBytes(1); // To skip precision
                    sHeight = inFile.readShort();
                    sWidth = inFile.readShort();
                    bColorType = inFile.readByte();
                    iFromEOI = 1;
                }
                
                else if ((sMarker & 0xFFFF) == 0xFFC4) {
                    sLength = (inFile.readShort()) & 0xFFFF;
                    inFile.skipBytes(sLength - 2);
                }
                
                // If the marker is Scanning Marker
                else if ((sMarker & 0xFFFF) == 0xFFDA) {
                    sLength = (inFile.readShort()) & 0xFFFF;
                    inFile.skipBytes(sLength - 2);
                }
                
                // End of image reached before a frame header
                else if ((sMarker & 0xFFFF) == 0xFFD9) {
                    throw new com.garlevel.niplj.generic.NGIMException(-7096);
                }
                
            } /*end while*/
            if (iFromEOI == 1) {
                this.NoOfColor = (int) bColorType;
                m_imageheight = (int) sHeight;
                m_imagewidth = (int) sWidth;
                
                m_isizeofStrip = m_imageheight;
                m_inoOfrows = 1;
                m_iCompression_Type = 6; // JPEG
            }
        }
        catch (IOException e) {
            NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
            e.printStackTrace();
            throw e;
        }
        catch (Exception e) {
            NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
            e.printStackTrace();
            throw e;
        }
        finally {
            if (inFile != null) {
                inFile.close();
            }
            inFile = null;
            // Both the DataInputStream and the stream it wraps are closed on every path.
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        }
    }
    
    /**
     * Resets the table counters so a reused instance records offsets from index 0 again, binds the
     * destination stream and scans the JPEG file named by the string.
     */
    public void initializedValues(RandomOutputStream stream, String jpgBuffer)
    {
        this.m_iNoOfQTables = 0;
        this.m_iNoOfHuffmanTables = 0;
        this.m_DestinationStream = stream;
        this.m_iCompression_Type = 6; // JPEG
        // Must precede setTif6FileHeader, whose 'II' byte-order mark declares every later
        // multi-byte value little-endian.
        this.m_DestinationStream.setLEWriteFormat();
        setJPEGCompressedTiffData(jpgBuffer);
        
    }
    
    /**
     * Same as the file form, for JPEG bytes held in memory.
     */
    public void initializedValues(RandomOutputStream stream, byte[] jpgBuffer)
    {
        this.m_iNoOfQTables = 0;
        this.m_iNoOfHuffmanTables = 0;
        this.m_DestinationStream = stream;
        this.m_iCompression_Type = 6; // JPEG
        this.m_DestinationStream.setLEWriteFormat();
        setJPEGCompressedTiffData(jpgBuffer);
        
    }
    
    /**
     * Makes two passes over the JPEG file named by the string. The first looks for a JFIF APP0
     * segment to set the resolution, defaulting to 96 by 96; the second records DQT and DHT marker
     * positions and the byte count before SOS. It then keeps the source bytes in m_bJpgBuffer.
     * Exceptions are logged and not rethrown, so the caller carries on with whatever fields were
     * set before the failure.
     */
    private void setJPEGCompressedTiffData(String jpgBuffer)
    {
        int DPI_X = 96, DPI_Y = 96;
        try {
            boolean footerFound = false;
            RandomInputStream jpegraFileStream = (new RandomInputStreamSource(jpgBuffer)).getStream();
            jpegraFileStream.setCurrentPosition(0);
            int read1 = jpegraFileStream.read();
            int read2 = jpegraFileStream.read();
            // Each pass runs only when the data starts with SOI (0xFF 0xD8); otherwise no offsets
            // are recorded and the resolution stays 96 by 96.
            if (read1 == 255 && read2 == 216) {
                boolean isDataPresent = false;
                int currentMarker = 0;
                while (!isDataPresent) {
                    // Moves byte by byte to the next 0xFF without using segment lengths; a 0xD9
                    // byte or end of data ends the search for APP0.
                    while (((byte) currentMarker != (byte) 0xff)
                            && ((byte) currentMarker != (byte) 0xd9)) {
                        currentMarker = jpegraFileStream.read();
                        if (currentMarker == -1) {
                            isDataPresent = true;
                            break;
                        }
                        if (currentMarker == 217) {
                            isDataPresent = true;
                            break;
                        }
                    }
                    currentMarker = jpegraFileStream.read();
                    if (currentMarker == -1) {
                        footerFound = true;
                        break;
                    }
                    else if ((currentMarker & 0xff) == 217) {
                        footerFound = true;
                        break;
                    }
                    else if (currentMarker == 224) {
                        // APP0 (0xE0): after the length, 7 bytes of JFIF identifier and version
                        // are skipped to reach the units byte and the two big-endian 16-bit
                        // densities.
                        int length = (jpegraFileStream.read() << 8) | jpegraFileStream.read();
                        jpegraFileStream.skip(7);
                        int unit = jpegraFileStream.read();
                        short xdensity = (short) (((jpegraFileStream.read()) << 8) | (jpegraFileStream.read()));
                        short ydensity = (short) (((jpegraFileStream.read()) << 8) | (jpegraFileStream.read()));
                        // Unit 1 is dots per inch and used as is; unit 2 is dots per centimetre,
                        // e.g. 118 becomes round(299.72) = 300; unit 0 or any other keeps 96.
                        // Every case ends the search, so only the first APP0 counts.
                        switch (unit) {
                            case 1: {
                                DPI_X = xdensity;
                                DPI_Y = ydensity;
                                isDataPresent = true;
                                break;
                            }
                            case 2: {
                                // dots per centimetre to dots per inch
                                DPI_X = (int) Math.round(xdensity * 2.54);
                                DPI_Y = (int) Math.round(ydensity * 2.54);
                                isDataPresent = true;
                                break;
                            }
                            default: {
                                isDataPresent = true;
                                break;
                            }
                        }
                    }
                }
            }
            // The second pass restarts after SOI and, unlike the first, skips each segment by its
            // length.
            jpegraFileStream.setCurrentPosition(0);
            read1 = jpegraFileStream.read();
            read2 = jpegraFileStream.read();
            if (read1 == 255 && read2 == 216) {
                boolean isDataPresent = false;
                int currentMarker = 0;
                while (!isDataPresent) {
                    // Finds the next 0xFF; after a skipped segment this is the next marker's
                    // prefix.
                    while ((byte) currentMarker != (byte) 0xff) {
                        currentMarker = jpegraFileStream.read();
                        if (currentMarker == -1) {
                            isDataPresent = true;
                            break;
                        }
                    }
                    currentMarker = jpegraFileStream.read();
                    if (currentMarker == -1) {
                        footerFound = true;
                        break;
                    }
                    else if (currentMarker == 219) {
                        // DQT (0xDB); e.g. with its 0xFF at index 20, the position is 22 once the
                        // marker code has been read, and 21 is recorded.
                        if (m_iNoOfQTables < m_OffsetsJpegQuantizationTable.length) {
                            // The stored offset is the position of the marker code byte. Only
                            // the first five DQT segments are recorded.
                            m_OffsetsJpegQuantizationTable[m_iNoOfQTables++] = jpegraFileStream
                                                                                                .getCurrentPosition()
                                    - 1;
                        }
                        skipJpegSegment(jpegraFileStream);
                    }
                    else if (currentMarker == 196) {
                        // DHT (0xC4), recorded the same way; its index anchors the Huffman offsets
                        // in writeTifTags.
                        if (m_iNoOfHuffmanTables < m_OffsetsJpegHuffmanTable.length) {
                            // Only the first four are recorded.
                            m_OffsetsJpegHuffmanTable[m_iNoOfHuffmanTables++] = jpegraFileStream
                                                                                            .getCurrentPosition()
                                    - 1;
                        }
                        skipJpegSegment(jpegraFileStream);
                    }
                    else if (currentMarker == 218) {
                        // length of the data in front of the SOS marker
                        m_JPEG_INTERCHANGEFORMATLENGTH_DATA = jpegraFileStream.getCurrentPosition() - 2;
                        // E.g. with 0xFF 0xDA at indices 600 and 601 the position is 602, so 600
                        // is stored; stopping here means segments after the first SOS are never
                        // recorded.
                        break;
                    }
                    else if (currentMarker != 255 && currentMarker != 1 && (currentMarker < 208 || currentMarker > 217)) {
                        // Every other marker is skipped by its length, except fill 0xFF, TEM
                        // (0x01) and 0xD0 to 0xD9 (RSTn, SOI, EOI), which carry no length field.
                        skipJpegSegment(jpegraFileStream);
                    }
                }
            }
            jpegraFileStream.setCurrentPosition(0);
            m_bJpgBuffer = jpegraFileStream.getByteSource();
            jpegraFileStream.close();
            jpegraFileStream = null;
            // Reached only after both passes succeed; an exception earlier leaves the previous
            // resolution values in place.
            m_imageXDPI = DPI_X;
            m_imageYDPI = DPI_Y;
        }
        catch (Exception ex) {
            NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ex));
            ex.printStackTrace();
        }
        
    }
    
    /**
     * Byte-array form of the file variant, with the same two passes.
     */
    private void setJPEGCompressedTiffData(byte[] jpgBuffer)
    {
        int DPI_X = 96, DPI_Y = 96;
        try {
            boolean footerFound = false;
            RandomInputStream jpegraFileStream = (new RandomInputStreamSource(jpgBuffer)).getStream();
            jpegraFileStream.setCurrentPosition(0);
            int read1 = jpegraFileStream.read();
            int read2 = jpegraFileStream.read();
            if (read1 == 255 && read2 == 216) {
                boolean isDataPresent = false;
                int currentMarker = 0;
                while (!isDataPresent) {
                    while (((byte) currentMarker != (byte) 0xff)
                            && ((byte) currentMarker != (byte) 0xd9)) {
                        currentMarker = jpegraFileStream.read();
                        if (currentMarker == -1) {
                            isDataPresent = true;
                            break;
                        }
                        if (currentMarker == 217) {
                            isDataPresent = true;
                            break;
                        }
                    }
                    currentMarker = jpegraFileStream.read();
                    if (currentMarker == -1) {
                        footerFound = true;
                        break;
                    }
                    else if ((currentMarker & 0xff) == 217) {
                        footerFound = true;
                        break;
                    }
                    else if (currentMarker == 224) {
                        int length = (jpegraFileStream.read() << 8) | jpegraFileStream.read();
                        jpegraFileStream.skip(7);
                        int unit = jpegraFileStream.read();
                        short xdensity = (short) (((jpegraFileStream.read()) << 8) | (jpegraFileStream.read()));
                        short ydensity = (short) (((jpegraFileStream.read()) << 8) | (jpegraFileStream.read()));
                        switch (unit) {
                            case 1: {
                                DPI_X = xdensity;
                                DPI_Y = ydensity;
                                isDataPresent = true;
                                break;
                            }
                            case 2: {
                                // dots per centimetre to dots per inch
                                DPI_X = (int) Math.round(xdensity * 2.54);
                                DPI_Y = (int) Math.round(ydensity * 2.54);
                                isDataPresent = true;
                                break;
                            }
                            default: {
                                isDataPresent = true;
                                break;
                            }
                        }
                    }
                }
            }
            jpegraFileStream.setCurrentPosition(0);
            read1 = jpegraFileStream.read();
            read2 = jpegraFileStream.read();
            if (read1 == 255 && read2 == 216) {
                boolean isDataPresent = false;
                int currentMarker = 0;
                while (!isDataPresent) {
                    while ((byte) currentMarker != (byte) 0xff) {
                        currentMarker = jpegraFileStream.read();
                        if (currentMarker == -1) {
                            isDataPresent = true;
                            break;
                        }
                    }
                    currentMarker = jpegraFileStream.read();
                    if (currentMarker == -1) {
                        footerFound = true;
                        break;
                    }
                    else if (currentMarker == 219) {
                        if (m_iNoOfQTables < m_OffsetsJpegQuantizationTable.length) {
                            m_OffsetsJpegQuantizationTable[m_iNoOfQTables++] = jpegraFileStream
                                                                                                .getCurrentPosition()
                                    - 1;
                        }
                        skipJpegSegment(jpegraFileStream);
                    }
                    else if (currentMarker == 196) {
                        if (m_iNoOfHuffmanTables < m_OffsetsJpegHuffmanTable.length) {
                            m_OffsetsJpegHuffmanTable[m_iNoOfHuffmanTables++] = jpegraFileStream
                                                                                            .getCurrentPosition()
                                    - 1;
                        }
                        skipJpegSegment(jpegraFileStream);
                    }
                    else if (currentMarker == 218) {
                        // length of the data in front of the SOS marker
                        m_JPEG_INTERCHANGEFORMATLENGTH_DATA = jpegraFileStream.getCurrentPosition() - 2;
                        break;
                    }
                    else if (currentMarker != 255 && currentMarker != 1 && (currentMarker < 208 || currentMarker > 217)) {
                        skipJpegSegment(jpegraFileStream);
                    }
                }
            }
            jpegraFileStream.setCurrentPosition(0);
            m_bJpgBuffer = jpegraFileStream.getByteSource();
            jpegraFileStream.close();
            jpegraFileStream = null;
            m_imageXDPI = DPI_X;
            m_imageYDPI = DPI_Y;
        }
        catch (Exception ex) {
            NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ex));
            ex.printStackTrace();
        }
        
    }
    
    /**
     * Writes the 8-byte header: 'II' for little-endian, 42, and offset 8 for the directory that
     * writeTifTags writes next, so it must run right before writeTifTags.
     */
    private void setTif6FileHeader() throws IOException
    {
        m_DestinationStream.write(73); // 'I': little endian byte order
        m_DestinationStream.write(73); // 'I': little endian byte order
        m_DestinationStream.writeShort(FILE_IDENTIFIER);
        m_DestinationStream.writeInt(FIRST_IFD_LOCATION);
    }
    
    /**
     * This method writes one TIFF tag to the destinationStream
     * 
     * @param tag
     *            tagNumber
     * @param type
     *            type of the data for the tag
     * @param count
     *            count of values written for the tag
     * @param value
     *            value or offset to be written for the tag
     * @throws IOException
     */
    private void writeTag(short tag, short type, int count, int value) throws IOException
    {
        m_DestinationStream.writeShort(tag);
        m_DestinationStream.writeShort(type);
        m_DestinationStream.writeInt(count);
        // Values up to four bytes sit in this field itself; in little-endian order a SHORT written
        // with writeInt lands in the first two bytes, where TIFF reads it, e.g. 640 is stored as
        // 80 02 00 00.
        m_DestinationStream.writeInt(value);
    }
    
    /**
     * Reads the segment length that follows a marker and skips the rest of the segment.
     */
    private void skipJpegSegment(RandomInputStream stream) throws IOException
    {
        // Reads the big-endian length, which includes its own two bytes; Math.max keeps the skip
        // at zero when the length is below 2, such as the -1 that two end-of-data reads produce.
        int length = (stream.read() << 8) | stream.read();
        stream.skip(Math.max(0, length - 2));
    }
    
    /**
     * Returns the index in the JPEG buffer of the Huffman table with the given class and id byte,
     * or of the first table when the argument is negative, or -1 when there is none before SOS.
     */
    private int huffmanTablePosition(int tableClassAndId)
    {
        // Starts after SOI and walks segment by segment, requiring each to begin with 0xFF; a
        // non-0xFF byte, the end of the buffer or SOS ends the search with -1.
        int pos = 2;
        while (pos + 3 < m_bJpgBuffer.length && (m_bJpgBuffer[pos] & 0xFF) == 0xFF) {
            int marker = m_bJpgBuffer[pos + 1] & 0xFF;
            // A fill 0xFF before the marker code is stepped over one byte at a time.
            if (marker == 0xFF) {
                pos++;
                continue;
            }
            if (marker == 0xDA)
                break;
            int length = ((m_bJpgBuffer[pos + 2] & 0xFF) << 8) | (m_bJpgBuffer[pos + 3] & 0xFF);
            // Inside a DHT segment each table is one class and id byte, 16 counts of codes per
            // length, then as many symbol bytes as those counts add up to.
            for (int t = pos + 4; marker == 0xC4 && t < pos + 2 + length;) {
                if (tableClassAndId < 0 || (m_bJpgBuffer[t] & 0xFF) == tableClassAndId)
                    return t;
                int count = 0;
                for (int k = 1; k <= 16; k++)
                    count += m_bJpgBuffer[t + k] & 0xFF;
                // E.g. a table at t = 24 whose counts sum to 12 ends at 24 + 17 + 12 = 53, where
                // the next table's class and id byte sits.
                t += 17 + count;
            }
            // Moves to the next marker: 2 marker bytes plus the length, which counts its own 2
            // bytes.
            pos += 2 + length;
        }
        return -1;
    }
    
    /**
     * Writes the directory and its data at fixed offsets: the entry count at 8, 21 entries of 12
     * bytes from 10, next-IFD 0 at 262, XResolution at 266, YResolution at 274, BitsPerSample at
     * 282, quantization, DC and AC offsets at 288, 300 and 312, and the unchanged JPEG from 324.
     * setTif6FileHeader must have written the header, and initializedValues and getJPEGProperties
     * must have filled the fields. The stream is flushed and closed at the end.
     */
    public void writeTifTags() throws IOException, IllegalAccessException
    {
        int SIZEOF_TIF_DIRECTORY = 12;
        // 266 = 8 + 12 * 21 + 6 is where the values that do not fit in an entry begin; each offset
        // below adds sizes to this sum.
        int FIRST_IFD_SIZE = SIZEOF_TIF_DIRECTORY;
        int BITSPERSAMPATA = 6; // tag count (2) and next IFD offset (4)
        // A RATIONAL is two 4-byte integers, numerator then denominator.
        int XDENSITYDATA = 8;
        int YDENSITYDATA = 8;
        int DENOMINATOR = 1;
        int size = 0;
        
        /********** Writing the first IFD Entry **************/
        m_DestinationStream.writeShort((short) 21); // number of tags in the first directory
        
        // ImageWidth and ImageLength are stored as SHORT, which carries values up to 65535.
        writeTag((short) 256, (short) 3, 1, m_imagewidth);//2
        writeTag((short) 257, (short) 3, 1, m_imageheight);//3
        // Orientation 1. The entries up to JPEGProc are BitsPerSample (three SHORTs, 6 bytes, so
        // stored at 282), Compression 6, PhotometricInterpretation 6 (YCbCr), StripOffsets 324
        // plus the bytes before SOS, SamplesPerPixel 3, RowsPerStrip equal to the height,
        // StripByteCounts, the resolution offsets 266 and 274, and ResolutionUnit 2 (inch).
        writeTag((short) 274, (short) 3, 1, 1);//4
        /******************* Work on bit per sample ****************************/
        writeTag((short) 258, (short) 3, 3, FIRST_IFD_LOCATION
                + (FIRST_IFD_SIZE * 21) + BITSPERSAMPATA + XDENSITYDATA + YDENSITYDATA);//5
        
        /************ Compression flag *****************/
        writeTag((short) 259, (short) 3, 1, 6);//6
        
        /******************** Photometric interpretation: YCbCr ****************/
        writeTag((short) 262, (short) 3, 1, 6);//8
        
        
        /****************Write the image starting address in case of JPEG compression*******************/
        writeTag((short) 273, (short) 4, 1, FIRST_IFD_LOCATION
                + (FIRST_IFD_SIZE * 21) + BITSPERSAMPATA + XDENSITYDATA + YDENSITYDATA
                + (3 * 2) + (3 * 3 * 4) + m_JPEG_INTERCHANGEFORMATLENGTH_DATA);//9 starts from here
        
        /****************Write 3 samples per pixel ***********************/
        writeTag((short) 277, (short) 3, 1, 3);//10
        
        /****************Write the Image height or the no of rows in case of single strip *****************/
        writeTag((short) 278, (short) 3, 1, m_imageheight);//11
        
        /****************Write the sum of all image data length **********************/
        writeTag((short) 279, (short) 4, 1, (m_bJpgBuffer.length
                - m_JPEG_INTERCHANGEFORMATLENGTH_DATA));//12
        
        /***************Write the offset of the numerator and denominator of the XDENSITY*/
        
        writeTag((short) 282, (short) 5, 1, FIRST_IFD_LOCATION
                + (FIRST_IFD_SIZE * 21) + BITSPERSAMPATA);//13
        
        /***************Write the offset of the numerator and denominator of the YDENSITY*/
        writeTag((short) 283, (short) 5, 1, FIRST_IFD_LOCATION
                + (FIRST_IFD_SIZE * 21) + BITSPERSAMPATA + XDENSITYDATA);//14
        
        /***************Write resolution flag*****************/
        writeTag((short) 296, (short) 3, 1, 2);//15
        // JPEGProc 1 (baseline); then PlanarConfiguration 1, JPEGInterchangeFormat 324 where the
        // copied SOI lands, its length up to SOS, restart interval 0 and JPEGQTables at 288. E.g.
        // for a 50,000-byte JPEG with SOS at index 600, StripOffsets is 924 and StripByteCounts is
        // 49,400.
        writeTag((short) 512, (short) 3, 1, 1);//16
        
        /******************* Planar configuration *******************/
        
        writeTag((short) 284, (short) 3, 1, 1);//17
        
        /**************Write the start of JPEG Marker data of length header**************/
        writeTag((short) 513, (short) 4, 1, (int) FIRST_IFD_LOCATION
                + (FIRST_IFD_SIZE * 21) + BITSPERSAMPATA + XDENSITYDATA + YDENSITYDATA + (3 * 2) + (3 * 3 * 4));//19
        
        /**************Write the length of JPEG DATA according to the marker*************/
        writeTag((short) 514, (short) 4, 1, m_JPEG_INTERCHANGEFORMATLENGTH_DATA);//20
        
        /******************** Restart interval **********************/
        writeTag((short) 515, (short) 3, 1, 0);//21
        
        /********************** Offsets of the quantization, DC and AC table references ************************/
        writeTag((short) 519, (short) 4, 3,
                FIRST_IFD_LOCATION + (FIRST_IFD_SIZE * 21) + BITSPERSAMPATA + XDENSITYDATA
                        + YDENSITYDATA + (3 * 2));//25
        // JPEGDCTables: three LONG offsets stored at 300.
        writeTag((short) 520, (short) 4, 3,
                FIRST_IFD_LOCATION + (FIRST_IFD_SIZE * 21) + BITSPERSAMPATA + XDENSITYDATA
                        + YDENSITYDATA + (3 * 2) + 12);//26
        // JPEGACTables: three LONG offsets stored at 312; the next-IFD 0 that follows leaves the
        // stream at 266, where the seek below points.
        writeTag((short) 521, (short) 4, 3,
                FIRST_IFD_LOCATION + (FIRST_IFD_SIZE * 21) + BITSPERSAMPATA + XDENSITYDATA
                        + YDENSITYDATA + (3 * 2) + 24);//27
        
        /***********writes next idf offset is all zero***********************/
        m_DestinationStream.writeInt(0);//
        /********************Extra data referenced by the tags*****/
        
        m_DestinationStream.setCurrentPosition(FIRST_IFD_LOCATION + (FIRST_IFD_SIZE * 21) + BITSPERSAMPATA);
        
        /**************** Write the numerator and denominator of the densities *****************/
        
        m_DestinationStream.writeInt(m_imageXDPI);//33
        // Denominator 1, so a stored 300 reads as 300/1 dots per inch.
        m_DestinationStream.writeInt(DENOMINATOR);//34
        m_DestinationStream.writeInt(m_imageYDPI);//35
        m_DestinationStream.writeInt(DENOMINATOR);//36
        
        //Bits Per Sample
        m_DestinationStream.writeShort((short) 8);//37
        // BitsPerSample 8, 8, 8 fills 282 to 287.
        m_DestinationStream.writeShort((short) 8);//38
        m_DestinationStream.writeShort((short) 8);//39
        
        //Writing JPEG Information
        int m_startOfJPEGData = (FIRST_IFD_LOCATION
                + (FIRST_IFD_SIZE * 21) + BITSPERSAMPATA + XDENSITYDATA + YDENSITYDATA
                + (3 * 2) + (3 * 3 * 4));
        
        // The DHT marker code's index inside the JPEG plus 324 gives its offset in the TIFF file.
        int firstDHTOffset = m_OffsetsJpegHuffmanTable[0] + m_startOfJPEGData;
        // File offset of the first DQT marker code; its length bytes follow at +1 and +2 and the
        // precision and id byte at +3.
        size = m_startOfJPEGData + m_OffsetsJpegQuantizationTable[0];
        
        // E.g. a DQT marker code at JPEG index 20 gives size 344, so table 0 is at 348 and table 1
        // at 344 + 69 + 4 = 417.
        for (int i = 0; i < 2; i++) {
            
            // The +4 skips the 0xDB marker code, the two length bytes and the Pq/Tq byte. Each
            // 8-bit table takes 64 bytes plus a 5-byte segment header, which assumes two tables in
            // separate DQT segments.
            m_QTableRefrence[i] = size + 4;
            size += 64 + 5;
        }
        
        // The second and third components reuse the second quantization table.
        m_QTableRefrence[2] = m_QTableRefrence[1];
        size += 19;
        // Each Huffman table is placed by its distance from the first table of the first DHT
        // segment, as read from the DHT contents, and points past its class and id byte.
        int huffmanBase = firstDHTOffset + 4 - huffmanTablePosition(-1);
        // E.g. with the first DHT marker code at JPEG index 20, its first table byte is at 23 and
        // huffmanBase = 344 + 4 - 23 = 325; a table byte at index 52 then maps to 377, the file
        // offset of index 53. A table that is not found yields -1, giving huffmanBase - 1 with no
        // error.
        m_DCTTableRefrence[0] = huffmanBase + huffmanTablePosition(0x00);
        
        // Class and id 0x00 is DC table 0 and 0x10 is AC table 0; both serve the first component.
        m_ACTableRefrence[0] = huffmanBase + huffmanTablePosition(0x10);
        // 0x01 and 0x11 are DC and AC table 1, shared by the second and third components.
        m_DCTTableRefrence[2] = m_DCTTableRefrence[1] = huffmanBase + huffmanTablePosition(0x01);
        
        m_ACTableRefrence[2] = m_ACTableRefrence[1] = huffmanBase + huffmanTablePosition(0x11);
        // Nine LONG offsets at 288 to 323, in the order the JPEGQTables, JPEGDCTables and
        // JPEGACTables entries point to.
        m_DestinationStream.writeInt(m_QTableRefrence[0]);//40
        m_DestinationStream.writeInt(m_QTableRefrence[1]);//41
        m_DestinationStream.writeInt(m_QTableRefrence[2]);//42
        m_DestinationStream.writeInt(m_DCTTableRefrence[0]);//43
        m_DestinationStream.writeInt(m_DCTTableRefrence[1]);//44
        m_DestinationStream.writeInt(m_DCTTableRefrence[2]);//45
        m_DestinationStream.writeInt(m_ACTableRefrence[0]);//46
        m_DestinationStream.writeInt(m_ACTableRefrence[1]);//47
        m_DestinationStream.writeInt(m_ACTableRefrence[2]);//48
        // The whole JPEG, starting with SOI, goes at 324, so the JPEGInterchangeFormat range
        // covers its headers and StripOffsets points at its SOS marker.
        m_DestinationStream.write(m_bJpgBuffer);
        m_DestinationStream.flush();
        // Closes the destination, including a stream handed in by the caller.
        m_DestinationStream.close();
    }
    
    
}
