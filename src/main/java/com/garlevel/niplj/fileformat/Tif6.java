/*
 * Reads, rewrites and builds multi-page TIFF files by walking the chain of image file directories
 * (IFDs). The chain starts at the header's first-IFD offset and continues through the 4-byte next
 * pointer after each IFD. getPageOffset and findNextPageOffset locate pages, and writePageTif6
 * copies one IFD, with every block it points to, to a new output position and relinks its next
 * pointer. Page retrieval, insertion, appending, concatenation, range extraction and deletion are
 * all built from those calls. Other methods turn JPEG-compressed pages into JPEG streams, wrap a
 * JPEG stream in a new single-page TIFF, and add, change or remove groups in a private table
 * stored under tag 65000. checkTiffHeader sets the input's byte order, and the writers copy that
 * order to their output so that relocated offsets are read back correctly.
 */
package com.garlevel.niplj.fileformat;

import aaa.aaa.aaaaa.aaa.aaaaa.ImageCodec;
import aaa.aaa.aaaaa.aaa.aaaaa.JPEGEncodeParam;
import aaa.aaa.aaaaa.aaa.aaaaa.TIFFDecodeParam;

import com.garlevel.niplj.codec.jpeg.JpegEncodeParam;
import com.garlevel.niplj.codec.jpeg.JpegEncoder;
import com.garlevel.niplj.codec.tif6.Tif6Field;
import com.garlevel.niplj.codec.tif6.Tif6IFD;
import com.garlevel.niplj.generic.Defaults;
import com.garlevel.niplj.generic.Generic;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStream;
import com.garlevel.niplj.io.RandomOutputStreamSource;

import java.awt.Point;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * The instance methods here (the private-tag methods and getXYResolution) read no instance fields,
 * so a plain new Tif6() is enough to call them.
 */
public class Tif6 {

    public Tif6() {
    }

    /**
     * Guards a length taken from the file before it sizes an array or a read. A negative value, or
     * one above the stream's total length, throws EOFException; any other value is returned
     * unchanged. For example, with a 10,000-byte stream a strip count of 12,000 fails here instead
     * of allocating 12,000 bytes.
     */
    private static int checkedLength(RandomInputStream rndInpStrm, int length)
            throws IOException {
        if (length < 0 || length > rndInpStrm.getTotalLength())
            throw new EOFException();
        return length;
    }

    /**
     * Stores one block's byte range as an (offset, byte length) pair in 1-based slot chunkNo,
     * which uses elements 2n-2 and 2n-1. The byte length is the value count times the size of one
     * value, so 10 SHORT values (typelen 2) at offset 400 give the pair (400, 20). The array
     * doubles when the slot falls past its end, so the caller must keep the returned array, which
     * may be a new one.
     */
    private static int[] addFreeChunk(int chunk[], int chunkNo, int offset, int length, int typelen) {
        if ((chunkNo - 1) * 2 >= chunk.length) {
            chunk = (int[]) Generic.realloc(chunk, 2 * chunk.length);
        }
        chunk[2 * (chunkNo - 1)] = offset;
        chunk[2 * (chunkNo - 1) + 1] = length * typelen;
        return chunk;
    }

    /**
     * Lowers every file offset held by ifd by the number of bytes in chunk that lie before it, so
     * the IFD stays valid once those blocks are cut out of the file. chunk is the sorted (offset,
     * length) list that getPageChunks returns, and getShiftAmount gives each shift. The IFD's next
     * pointer is shifted the same way and stored back into ifd. The unshifted pointer is returned,
     * so the caller can keep walking the original chain.
     */
    static int adjustOffsetsInIFD(RandomInputStream rndInpStrm, Tif6IFD ifd, int chunk[], RandomOutputStream rndOutStrm)
            throws IOException, NGIMException, IllegalAccessException {
        int curr = 0;
        int delta = 0;
        int next = ifd.getNextIFDOffset();
        Enumeration elements = ifd.getFields().elements();

        do {
            if (!elements.hasMoreElements())
                break;
            Tif6Field tifField = (Tif6Field) elements.nextElement();
            // StripOffsets (273) needs its own handling because its value slot holds either the
            // strip addresses themselves or a pointer to a list of them, depending on type and
            // count.
            switch (tifField.m_siTagCode) {
                case 273:
                    int maddress[] = (int[]) tifField.m_DataObject;
                    // For SHORT or SSHORT, up to two addresses fit in the 4-byte slot. One address
                    // is kept as its low 16 bits, and two are packed as first << 16 | second. With
                    // more than two, the slot holds a pointer that is shifted like any other
                    // offset, and each strip address is shifted and written through rndOutStrm.
                    if (tifField.m_siType == 3 || tifField.m_siType == 8) {
                        if (tifField.m_iLength <= 1)
                            tifField.m_iValue = 0xffff & maddress[0];
                        else
                            if (tifField.m_iLength == 2)
                                tifField.m_iValue = maddress[0] << 16 | 0xffff & maddress[1];
                            else {
                                tifField.m_iValue -= getShiftAmount(chunk, tifField.m_iValue);
                                delta = 0;
                                for (curr = 0; curr < maddress.length; curr++) {
                                    delta = maddress[curr] - getShiftAmount(chunk, maddress[curr]);
                                    rndOutStrm.setCurrentPosition(maddress[curr]);
                                    rndOutStrm.writeInt(delta);
                                }

                            }
                    } else {
                        // For LONG-sized StripOffsets, a single strip stores its address inline,
                        // so m_iValue is shifted directly. With more strips, m_iValue is the list
                        // pointer and is shifted the same way, and each listed address is shifted
                        // and written out.
                        tifField.m_iValue -= getShiftAmount(chunk, tifField.m_iValue);
                        if (tifField.m_iLength > 1) {
                            for (curr = 0; curr < maddress.length; curr++) {
                                delta = maddress[curr] - getShiftAmount(chunk, maddress[curr]);
                                rndOutStrm.setCurrentPosition(maddress[curr]);
                                rndOutStrm.writeInt(delta);
                            }

                        }
                    }
                    break;

                default:
                    // Applies the TIFF rule for values too big for the 4-byte slot. That means
                    // more than 4 one-byte values (BYTE, ASCII, SBYTE, UNDEFINED), more than 2
                    // SHORT or SSHORT values, more than 1 LONG, SLONG or FLOAT value, or any
                    // RATIONAL, SRATIONAL or DOUBLE. Only then is m_iValue an offset that needs
                    // shifting; inline values are left alone.
                    if ((tifField.m_siType == 1 || tifField.m_siType == 2 || tifField.m_siType == 6 || tifField.m_siType == 7) &&
                            tifField.m_iLength > 4 || (tifField.m_siType == 3 || tifField.m_siType == 8) && tifField.m_iLength > 2 || (tifField.m_siType == 4 || tifField.m_siType == 9 || tifField.m_siType == 11) && tifField.m_iLength > 1 || tifField.m_siType == 10 || tifField.m_siType == 5 || tifField.m_siType == 12) {
                        tifField.m_iValue -= getShiftAmount(chunk, tifField.m_iValue);
                    }
                    break;
            }
        } while (true);
        // Example: take chunk pairs (100, 20), (300, 40) and (600, 10) and a next pointer of 500.
        // The shift is 20 + 40 = 60, so ifd gets 440, while 500 is returned.
        ifd.setNextIFDOffset(next - getShiftAmount(chunk, next));
        return next;
    }

    /**
     * Appends every page of srcFileName after the last page of destFileName, editing the
     * destination in place. The destination is opened read-write once and given both an input and
     * an output view. That lets insertTif6IntoTif6 read its IFD chain and write the new pages and
     * the relinked pointer into the same file. A null name fails with NGIMException before any
     * file is opened.
     */
    public static final void appendTif6IntoTif6(String srcFileName, String destFileName)
            throws NGIMException, IOException, IllegalAccessException {
        int srcPageNo = 1;
        int destPageNo = 0;
        if (srcFileName == null)
            throw new NGIMException(-7055);
        if (destFileName == null)
            throw new NGIMException(-7056);
        RandomAccessFile rndAccFileDest = new RandomAccessFile(destFileName, "rw");
        RandomInputStream rndInpStrmDest = new RandomInputStream(rndAccFileDest);
        RandomOutputStream rndOutStrmDest = new RandomOutputStream(rndAccFileDest);
        RandomInputStreamSource rndInpStreamSourceSrc = new RandomInputStreamSource(srcFileName);
        RandomInputStream rndInpStrmSrc = rndInpStreamSourceSrc.getStream();
        // Inserting after page getPageCount makes the new pages follow the old last page; for a
        // 3-page destination they become pages 4 onward.
        destPageNo = getPageCount(rndInpStrmDest);
        try {
            insertTif6IntoTif6(rndInpStrmSrc, srcPageNo, rndInpStrmDest, destPageNo, rndOutStrmDest);
        }
        finally {
            // All three views are closed in the finally block, even when the insert throws.
            rndInpStrmSrc.close();
            rndInpStrmDest.close();
            rndOutStrmDest.close();
        }
    }

    /**
     * Checks the 8-byte TIFF header from position 0 and returns the first IFD offset. The first
     * two bytes must both be 73 or both be 77, or -8001 is thrown, and the next short must be 42,
     * or -8002 is thrown. When the bytes are 73, the stream switches to little-endian reads before
     * the 42 and the offset are read. Every later read through this stream uses that order, and
     * callers rely on this side effect. The position is left at 8.
     */
    public static int checkTiffHeader(RandomInputStream rndInpStrm)
            throws NGIMException, IOException {
        byte byteOrder1 = 0;
        byte byteOrder2 = 0;
        if (rndInpStrm == null)
            throw new NGIMException(-7036);
        rndInpStrm.setCurrentPosition(0);
        byteOrder1 = (byte) rndInpStrm.read();
        byteOrder2 = (byte) rndInpStrm.read();
        int firstIFDOffset = 0;
        if (byteOrder1 != 73 || byteOrder2 != 73)
            if (byteOrder1 != 77 || byteOrder2 != 77)
                throw new NGIMException(-8001);
        if (byteOrder1 == 73 && byteOrder2 == 73)
            rndInpStrm.setLEReadFormat();
        if (rndInpStrm.readShort() != 42)
            throw new NGIMException(-8002);
        firstIFDOffset = rndInpStrm.readInt();
        return firstIFDOffset;
    }

    /**
     * Joins all pages of the source files, in order, into destFile; null entries are skipped.
     */
    public static final void concatenateTif(String srcFiles[], String destFile)
            throws NGIMException, IOException, IllegalAccessException {
        if (destFile == null)
            throw new NGIMException(-7056);
        // destWritten tells the first non-null source, which creates or overwrites destFile, from
        // later ones, which are appended to it. If every entry is null, destFile is left as it
        // was.
        boolean destWritten = false;
        for (int i = 0; i < srcFiles.length; i++) {
            if (srcFiles[i] == null)
                continue;
            if (destWritten) {
                appendTif6IntoTif6(srcFiles[i], destFile);
                continue;
            }
            // The first source is rebuilt page by page in memory through extractPageRange, so the
            // destination starts with a chain laid out by writePageTif6. Example: sources {null, a
            // with 2 pages, b with 1 page} write a's two pages fresh and then append b as page 3.
            RandomInputStreamSource ris = new RandomInputStreamSource(srcFiles[i]);
            RandomInputStream is = ris.getStream();
            ByteArrayOutputStream firstPages = new ByteArrayOutputStream();
            try {
                extractPageRange(is.getByteSource(), 1, getPageCount(is), firstPages);
            }
            finally {
                is.close();
            }
            // FileOutputStream truncates destFile, so an existing destination is replaced by the
            // first source's pages.
            FileOutputStream fos = new FileOutputStream(destFile);
            fos.write(firstPages.toByteArray());
            fos.close();
            destWritten = true;
        }
    }

    /**
     * Removes page pageNoToDelete (1-based) from srcFile in three steps. It unlinks the page's IFD
     * in an in-memory copy of the file, rebuilds the remaining pages into a temporary file, and
     * moves that file over srcFile. A null name gives -7055, and a page below 1 or above the page
     * count gives -7081, both before the file is read. A one-page file is deleted outright.
     */
    public static final void deletePageTif6(String srcFile, int pageNoToDelete)
            throws IOException, NGIMException, IllegalAccessException {
        boolean mReadFormat = false;
        int mCurrentPos = 0;
        int mCurrentPos1 = 0;
        int iFirstPageOffset = 0;
        if (srcFile == null)
            throw new NGIMException(-7055);
        if (pageNoToDelete <= 0)
            throw new NGIMException(-7081);
        int totalPages = getPageCount(srcFile);
        if (pageNoToDelete > totalPages)
            throw new NGIMException(-7081);
        File srcFileObj = new File(srcFile);
        FileInputStream fileInputStream = new FileInputStream(srcFileObj);
        // The whole file is read into readFile, so the IFD chain is patched in memory and srcFile
        // is not touched until the final move.
        byte readFile[] = new byte[(int) srcFileObj.length()];
        fileInputStream.read(readFile);
        fileInputStream.close();
        // With a single page nothing would remain, so the file itself is removed; the range check
        // above ensures pageNoToDelete is 1 here.
        if (totalPages <= 1) {
            srcFileObj.delete();
            return;
        }
        // The temporary file is created in srcFile's own directory, which is where the final move
        // takes it from.
        File tmpFileObj = File.createTempFile("tif", null, srcFileObj.getAbsoluteFile().getParentFile());
        RandomAccessFile raf = new RandomAccessFile(tmpFileObj, "rw");
        RandomInputStream rndInpStrm = new RandomInputStream(readFile);
        RandomOutputStream rndOutStrm = new RandomOutputStream(readFile);
        iFirstPageOffset = checkTiffHeader(rndInpStrm);
        int nextPageOffsetValue = 0;
        int thisPageNextOffset = 0;
        mReadFormat = rndInpStrm.getReadFormat();
        // Writes into readFile must use the byte order checkTiffHeader detected, or the patched
        // pointer would be read back byte-swapped.
        if (mReadFormat)
            rndOutStrm.setLEWriteFormat();
        // unlink the page to delete by pointing its predecessor past it
        if (pageNoToDelete != 1) {
            // For page p > 1, mCurrentPos is page p-1's IFD and mCurrentPos1 is the position of
            // its next pointer (IFD start + 2 + 12 per entry). thisPageNextOffset is page p's IFD,
            // and nextPageOffsetValue is page p's own next pointer. Example: deleting page 2 of
            // pages at 8, 600 and 1200 makes page 1's pointer hold 1200, so the chain runs 8,
            // 1200. Deleting the last page writes 0 and ends the chain at its predecessor.
            mCurrentPos = getPageOffset(rndInpStrm, pageNoToDelete - 1);
            rndInpStrm.setCurrentPosition(mCurrentPos);
            mCurrentPos1 = mCurrentPos + 2 + rndInpStrm.readShort() * 12;
            rndInpStrm.setCurrentPosition(mCurrentPos);
            thisPageNextOffset = findNextPageOffset(rndInpStrm);
            rndInpStrm.setCurrentPosition(thisPageNextOffset);
            nextPageOffsetValue = findNextPageOffset(rndInpStrm);
        } else {
            // For page 1, the pointer to patch is the header's first-IFD offset at byte 4. It
            // receives page 1's next pointer, so old page 2 becomes the first page.
            mCurrentPos1 = 4;
            rndInpStrm.setCurrentPosition(iFirstPageOffset);
            nextPageOffsetValue = findNextPageOffset(rndInpStrm);
        }
        rndOutStrm.setCurrentPosition(mCurrentPos1);
        rndOutStrm.writeInt(nextPageOffsetValue);
        rndOutStrm.close();
        // raf gets an output view for writing and an input view; the pages are now copied out of
        // the patched buffer.
        RandomOutputStream rndOutRandomOutputStream = new RandomOutputStream(raf);
        if (mReadFormat)
            rndOutRandomOutputStream.setLEWriteFormat();
        RandomInputStream rndInpRandomInputStream = new RandomInputStream(raf);
        if (mReadFormat)
            rndInpRandomInputStream.setLEReadFormat();
        rndInpStrm.setCurrentPosition(0);
        // Page 1 of the patched chain goes to the temp file as a complete single-page TIFF: a
        // header, its IFD at 8, its data, and a next pointer of 0.
        retrieveTif6Page(rndInpStrm, 1, rndOutRandomOutputStream);
        rndInpStrm.setCurrentPosition(0);
        rndOutRandomOutputStream.close();
        rndInpRandomInputStream.close();
        raf.close();
        // With two pages originally, only one remains and it is already in the temp file, so the
        // temp file simply replaces srcFile.
        if (totalPages <= 2) {
            rndInpStrm.close();
            java.nio.file.Files.move(tmpFileObj.toPath(), srcFileObj.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        // With three or more pages, the temp file is reopened, and insertTif6IntoTif6 inserts
        // pages 2 onward of the patched chain after its page 1. They are appended at the end of
        // the temp file, and page 1's pointer is linked to them. Example: deleting page 2 of 4
        // leaves the chain 1, 3, 4; page 1 is written first, then old pages 3 and 4 are appended.
        raf = new RandomAccessFile(tmpFileObj, "rw");
        rndOutRandomOutputStream = new RandomOutputStream(raf);
        if (mReadFormat)
            rndOutRandomOutputStream.setLEWriteFormat();
        rndInpRandomInputStream = new RandomInputStream(raf);
        if (mReadFormat)
            rndInpRandomInputStream.setLEReadFormat();
        insertTif6IntoTif6(rndInpStrm, 2, rndInpRandomInputStream, 1, rndOutRandomOutputStream);
        rndOutRandomOutputStream.close();
        rndInpRandomInputStream.close();
        raf.close();
        rndInpStrm.close();
        java.nio.file.Files.move(tmpFileObj.toPath(), srcFileObj.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Removes group groupid's entry from the private table of page pageno1 (0-based, or -1 for
     * every page) through newgenPrivateTag with action 3; tagid must still lie in the private
     * range.
     */
    public void deletePrivateTagInfo(RandomInputStream rndinpStm, RandomOutputStream rndOutStm, short tagid, short groupid, int pageno1, byte data[])
            throws NGIMException, IOException, IllegalAccessException {
        newgenPrivateTag(rndinpStm, rndOutStm, tagid, groupid, 3, pageno1, data);
    }

    /**
     * Writes pages fromPage..toPage (1 based) of the TIFF in tiff as a TIFF of their own into out.
     */
    public static final void extractPageRange(byte tiff[], int fromPage, int toPage, ByteArrayOutputStream out)
            throws IOException, NGIMException, IllegalAccessException {
        // range holds a complete TIFF with the pages gathered so far. It starts as page fromPage
        // alone, written as a single-page file by retrieveTif6Page. If toPage is below fromPage,
        // out receives just that page.
        ByteArrayOutputStream range = new ByteArrayOutputStream();
        RandomOutputStream rndOutStrm = new RandomOutputStream(range);
        retrieveTif6Page(new RandomInputStream(tiff), fromPage, rndOutStrm);
        rndOutStrm.close();
        // Each later page is first cut out as its own single-page TIFF, then inserted after the
        // last page of range, which is page pageNo - fromPage. Example: fromPage 2 and toPage 4
        // put page 3 after range page 1 and page 4 after range page 2.
        for (int pageNo = fromPage + 1; pageNo <= toPage; pageNo++) {
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            rndOutStrm = new RandomOutputStream(page);
            retrieveTif6Page(new RandomInputStream(tiff), pageNo, rndOutStrm);
            rndOutStrm.close();
            // The insert reads range from rangeBytes but writes through a fresh stream that
            // already holds the same bytes. The header patch and the new page, placed at
            // rangeBytes.length, therefore land on an identical copy and extend it.
            byte rangeBytes[] = range.toByteArray();
            range = new ByteArrayOutputStream();
            rndOutStrm = new RandomOutputStream(range);
            rndOutStrm.write(rangeBytes);
            insertTif6IntoTif6(new RandomInputStream(page.toByteArray()), 1, new RandomInputStream(rangeBytes), pageNo - fromPage, rndOutStrm);
            rndOutStrm.close();
        }
        out.write(range.toByteArray());
    }

    /**
     * Returns the next-IFD pointer of the IFD at the stream's current position and puts the
     * position back afterwards. The pointer sits after the 2-byte entry count and 12 bytes per
     * entry. Example: an IFD at 8 with 10 entries has its pointer at 8 + 2 + 120 = 130. A result
     * of 0 marks the last page.
     */
    static int findNextPageOffset(RandomInputStream rndInpStrm)
            throws IOException, NGIMException {
        if (rndInpStrm == null)
            throw new NGIMException(-7036);
        int currentPosition = rndInpStrm.getCurrentPosition();
        int noOfTags = 0;
        int nextOffset = 0;
        rndInpStrm.setCurrentPosition(currentPosition + 2 + rndInpStrm.readShort() * 12);
        nextOffset = rndInpStrm.readInt();
        rndInpStrm.setCurrentPosition(currentPosition);
        return nextOffset;
    }

    /**
     * Returns the Compression (259) value of page pageNo. Every exception is caught and dropped,
     * so a missing tag or any failure yields 0. The header check runs first so that reads use the
     * file's byte order. Example: a page whose Compression field holds 4 returns 4.
     */
    public static final int getCompressionType(RandomInputStream randomInputStream, int pageNo)
            throws IOException, NGIMException {
        int compression = 0;
        try {
            checkTiffHeader(randomInputStream);
            int mPageOffset = getPageOffset(randomInputStream, pageNo);
            randomInputStream.setCurrentPosition(mPageOffset);
            Tif6Field tifField = null;
            Tif6Field tiffSubField = null;
            Tif6Field tiffColorFileField = null;
            Tif6Field tifField1 = null;
            Tif6IFD tiffIFD = new Tif6IFD(randomInputStream);
            int noOfFields = tiffIFD.getNumberOfFields();
            Enumeration elements = tiffIFD.getFields().elements();
            do {
                if (!elements.hasMoreElements())
                    break;
                tifField = (Tif6Field) elements.nextElement();
                switch (tifField.m_siTagCode) {
                    case 259:
                        compression = tifField.m_iValue;
                        break;

                    default:
                        break;
                }
            }while (true);
        } catch (Exception exception) {
        }
        return compression;
    }

    /**
     * Lists the byte ranges one page occupies, as sorted and merged (offset, length) pairs for
     * getShiftAmount and adjustOffsetsInIFD. The ranges are the IFD itself, every field value too
     * large for its slot, and each strip from StripOffsets and StripByteCounts. The IFD is parsed
     * from the stream, so the stream must sit at the IFD whose offset is passed again in offset. A
     * page without StripOffsets fails with -7007.
     */
    static int[] getPageChunks(RandomInputStream rndInpStrm, int offset)
            throws IOException, NGIMException {
        int len1 = 0;
        int len3 = 0;
        Tif6IFD tiffIFD = new Tif6IFD(rndInpStrm);
        Tif6Field tifField = null;
        short actualNoFields = tiffIFD.getNumberOfFields();
        int currTagChunk = 0;
        int currGlobalChunk = 0;
        // Starts with room for one pair per field; addFreeChunk grows the array when out-of-line
        // values and strips need more.
        int pageNoTag[] = new int[2 * actualNoFields];
        currGlobalChunk++;
        pageNoTag[2 * (currGlobalChunk - 1)] = offset;
        // The IFD block is the 2-byte count, the 12-byte entries and the 4-byte next pointer.
        // Example: 15 fields at offset 8 give the pair (8, 186).
        pageNoTag[2 * (currGlobalChunk - 1) + 1] = 2 + actualNoFields * 12 + 4;
        Enumeration elements = tiffIFD.getFields().elements();
        do {
            if (!elements.hasMoreElements())
                break;
            tifField = (Tif6Field) elements.nextElement();
            // The size per value in each case follows TIFF: 1 byte for BYTE-like types, 2 for
            // SHORT and SSHORT, 4 for LONG, SLONG and FLOAT, and 8 for RATIONAL, SRATIONAL and
            // DOUBLE. Only values larger than the 4-byte slot live elsewhere, so only those are
            // recorded.
            switch (tifField.m_siType) {
                case 1:
                case 2:
                case 6:
                case 7:
                    if (tifField.m_iLength > 4) {
                        currGlobalChunk++;
                        currTagChunk++;
                        pageNoTag = addFreeChunk(pageNoTag, currGlobalChunk, tifField.m_iValue, tifField.m_iLength, 1);
                    }
                    break;

                case 3:
                case 8:
                    if (tifField.m_iLength > 2) {
                        currTagChunk++;
                        currGlobalChunk++;
                        pageNoTag = addFreeChunk(pageNoTag, currGlobalChunk, tifField.m_iValue, tifField.m_iLength, 2);
                    }
                    break;

                case 4:
                case 9:
                case 11:
                    if (tifField.m_iLength > 1) {
                        currTagChunk++;
                        currGlobalChunk++;
                        pageNoTag = addFreeChunk(pageNoTag, currGlobalChunk, tifField.m_iValue, tifField.m_iLength, 4);
                    }
                    break;

                case 5:
                case 10:
                case 12:
                    currTagChunk++;
                    currGlobalChunk++;
                    pageNoTag = addFreeChunk(pageNoTag, currGlobalChunk, tifField.m_iValue, tifField.m_iLength, 8);
                    break;
            }
        } while (true);
        Tif6Field tiffFieldCount = tiffIFD.getField(279);

        Tif6Field tiffFieldCount1 = tiffIFD.getField(273);
        if (tiffFieldCount1 == null)
            throw new NGIMException(-7007);
        int len2 = 0;
        if (tiffFieldCount1.m_siType == 4)
            len2 = 4;
        else
            len2 = 2;
        int[] maddresses = (int[]) tiffFieldCount1.m_DataObject;
        int mlengths[] = (int[]) tiffFieldCount.m_DataObject;
        // Strip lengths are already in bytes, hence typelen 1. Example: strips at 2000 and 6000
        // with 4000 and 3000 bytes add (2000, 4000) and (6000, 3000).
        for (int i = 0; i < tiffFieldCount1.m_iLength; i++) {
            currTagChunk++;
            currGlobalChunk++;
            pageNoTag = addFreeChunk(pageNoTag, currGlobalChunk, maddresses[i], mlengths[i], 1);
        }

        // sort the chunks by offset
        for (int i = 0; i < currGlobalChunk; i++) {
            // The exchange sort swaps whole pairs whenever a later start is smaller, so after pass
            // i, slot i holds the i-th smallest offset.
            for (int j = i + 1; j < currGlobalChunk; j++)
                if (pageNoTag[2 * i] > pageNoTag[2 * j]) {
                    int temp0 = pageNoTag[2 * i];
                    int temp1 = pageNoTag[2 * i + 1];
                    pageNoTag[2 * i] = pageNoTag[2 * j];
                    pageNoTag[2 * i + 1] = pageNoTag[2 * j + 1];
                    pageNoTag[2 * j] = temp0;
                    pageNoTag[2 * j + 1] = temp1;
                }

        }
        // merge adjacent chunks
        int k = 0;
        // Runs of pairs in which one block ends exactly where the next starts collapse into one,
        // and i skips the absorbed pairs through temp3. Example: with the IFD at (8, 186), the
        // pairs (2000, 4000) and (6000, 3000) merge into (2000, 7000), while (8, 186) stays
        // separate.
        int tempChunk[] = new int[pageNoTag.length];
        for (int i = 0; i < currGlobalChunk; i++) {
            int temp0 = pageNoTag[2 * i];
            int temp1 = pageNoTag[2 * i + 1];
            int temp3 = 0;
            while (i + temp3 + 1 < currGlobalChunk && temp0 + temp1 == pageNoTag[2 * (i + temp3 + 1)]) {
                temp1 += pageNoTag[2 * (i + temp3 + 1) + 1];
                temp3++;
            }
            tempChunk[2 * k] = temp0;
            tempChunk[2 * k + 1] = temp1;
            k++;
            i += temp3;
        }

        // The array is trimmed to the k merged pairs, so its length is exactly twice the number of
        // ranges.
        tempChunk = (int[]) Generic.realloc(tempChunk, 2 * k);
        return tempChunk;
    }

    /**
     * Counts pages by following next pointers from the first IFD. It stops on a zero pointer, on
     * an offset already seen (so a looped chain cannot run forever), or on a pointer at or past
     * the end of the data. The page whose pointer goes out of range is still counted. Example: the
     * chain 8 → 900 → 8 counts 2. The header check also sets the stream's byte order.
     */
    public static final int getPageCount(RandomInputStream rndInpStrm)
            throws IOException, NGIMException {
        int pgCnt = 0;
        int mCurrentPos = 0;
        int nextTagOffset = checkTiffHeader(rndInpStrm);
        Set visitedOffsets = new HashSet();
        do {
            if (nextTagOffset == 0)
                break;
            if (!visitedOffsets.add(Integer.valueOf(nextTagOffset)))
                break;
            pgCnt++;
            rndInpStrm.setCurrentPosition(nextTagOffset);
            nextTagOffset = findNextPageOffset(rndInpStrm);
            // The end is the total length plus the base offset, so a stream set to read a TIFF
            // embedded at an offset uses the same limit as its pointers.
            if (nextTagOffset >= rndInpStrm.getTotalLength() + (int) rndInpStrm.getBaseOffset()) {
                break;
            }
        } while (true);
        return pgCnt;
    }

    /**
     * Opens srcFile only to count its pages; the finally block closes the stream whatever
     * getPageCount does.
     */
    public static final int getPageCount(String srcFile)
            throws IOException, NGIMException {
        int pgCnt = 0;
        int mCurrentPos = 0;
        RandomInputStreamSource ris = new RandomInputStreamSource(srcFile);
        RandomInputStream is = ris.getStream();
        try {
            pgCnt = getPageCount(is);
        }
        finally {
            is.close();
        }
        is.close();
        return pgCnt;
    }

    /**
     * Returns the IFD offset of 1-based page pageNo by walking the chain from the header. It
     * returns 0 when the chain ends or repeats before that page. Any pageNo of 1 or less yields
     * the first IFD, because the count reaches it on the first step. Example: pages at 8, 600 and
     * 1200 give 600 for pageNo 2 and 0 for pageNo 4.
     */
    public static final int getPageOffset(RandomInputStream rndInpStrm, int pageNo)
            throws IOException, NGIMException {
        int mPageCount = 0;
        int pgCnt = 0;
        int pageNoRequested = pageNo;
        int nextTagOffset = checkTiffHeader(rndInpStrm);
        Set visitedOffsets = new HashSet();
        for (; nextTagOffset != 0; nextTagOffset = findNextPageOffset(rndInpStrm)) {
            if (!visitedOffsets.add(Integer.valueOf(nextTagOffset)))
                break;
            pgCnt++;
            if (pgCnt >= pageNoRequested)
                return nextTagOffset;
            // The for update calls findNextPageOffset, which reads at the current position, so the
            // stream must sit on this IFD before the next step.
            rndInpStrm.setCurrentPosition(nextTagOffset);
        }

        if (pgCnt < pageNoRequested) {
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Sums the lengths of the chunk pairs that start before address, giving how far address moves
     * down once those blocks are removed. chunk must be sorted by offset. The loop reads pairs
     * until one starts at or after address, so such a pair must exist for it to stop. Example:
     * pairs (100, 20), (300, 40) and (600, 10) give 60 for address 500 and 0 for address 100.
     */
    static int getShiftAmount(int chunk[], int address)
            throws IOException, NGIMException, IllegalAccessException {
        int ddOffset = 0;
        int loop = 0;
        for (loop = 0; address > chunk[2 * loop]; loop++)
            ddOffset += chunk[2 * loop + 1];

        return ddOffset;
    }

    /**
     * Returns the static fields m_iXResolution and m_iYResolution, which start at 96 each; being
     * static, they are shared by all instances.
     */
    public Point getXYResolution() {
        return new Point(m_iXResolution, m_iYResolution);
    }

    /**
     * Inserts every page from srcPageNo to the end of the source chain after page destPageNo of
     * the destination; destPageNo 0 inserts before the first page. New pages are appended at the
     * end of the destination's data, and the anchor's next pointer (or the header's first-IFD
     * offset, for 0) is pointed at them. The last inserted page takes over the anchor's old
     * pointer, so the pages that followed stay linked. Callers pass two views of one file, or an
     * output that already holds the destination's bytes.
     */
    static final void insertTif6IntoTif6(RandomInputStream rndInpStrmSrc, int srcPageNo, RandomInputStream rndInpStrmDest, int destPageNo, RandomOutputStream rndOutStrmDest)
            throws IOException, NGIMException, IllegalAccessException {
        int mReadFormat = 1;
        int nextTagOffset = 0;
        int srcTagOffset = 0;
        // For destPageNo 0 there is no anchor IFD. The value 8 only serves as a nonzero marker,
        // and the pointer patched is the header's at byte 4.
        int mMainIFDOffset = 8;
        if (destPageNo > 0)
            srcTagOffset = getPageOffset(rndInpStrmDest, destPageNo);
        else
            srcTagOffset = mMainIFDOffset;
        nextTagOffset = getPageOffset(rndInpStrmSrc, srcPageNo);
        // A missing source page gives -7007; a destination page beyond the chain gives -7083.
        if (nextTagOffset == 0)
            throw new NGIMException(-7007);
        if (srcTagOffset == 0)
            throw new NGIMException(-7083);
        int noOfTags = 0;
        int writeOffset = 0;
        int writePostion = 0;
        int nextOffset = 0;
        // nextOffset is what the anchor pointed to before the insert: the old next page for an
        // anchor IFD, or the old first page for the header.
        if (destPageNo > 0) {
            rndInpStrmDest.setCurrentPosition(srcTagOffset);
            noOfTags = rndInpStrmDest.readShort();
            rndInpStrmDest.skip(noOfTags * 12);
            nextOffset = rndInpStrmDest.readInt();
        } else {
            nextOffset = checkTiffHeader(rndInpStrmDest);
        }
        // New pages start at the destination's current length, so existing data is never
        // overwritten. Example: a 50,000-byte destination gets the first inserted IFD at 50,000.
        writeOffset = rndInpStrmDest.getTotalLength();
        writePostion = writeOffset;
        // mReadFormat is 1 for a little-endian destination and 0 for a big-endian one. The output
        // follows the destination's order, so the appended pages and the patched pointer agree
        // with the existing file.
        if (rndInpStrmDest.getReadFormat())
            rndOutStrmDest.setLEWriteFormat();
        else
            mReadFormat = 0;
        if (destPageNo > 0)
            rndOutStrmDest.setCurrentPosition(srcTagOffset + 2 + noOfTags * 12);
        else
            rndOutStrmDest.setCurrentPosition(4);
        // Patches the anchor pointer before any page is written; the value is the position where
        // the first inserted IFD will go.
        rndOutStrmDest.writeInt(writePostion);
        int readPos;
        int written;
        Set visitedOffsets = new HashSet();
        // writePageTif6 writes each source page and returns the end of what it wrote, which
        // becomes the next page's position. A page that has a following page gets -1, so its next
        // pointer is the end of its own data, where the next page lands. The last source page
        // (pointer 0) gets nextOffset instead. Example: inserting S1 and S2 between A and B gives
        // A → S1 → S2 → B. A repeated source offset stops the insert with -8001.
        while (nextTagOffset != 0) {
            if (!visitedOffsets.add(Integer.valueOf(nextTagOffset)))
                throw new NGIMException(-8001);
            rndInpStrmSrc.setCurrentPosition(nextTagOffset);
            readPos = findNextPageOffset(rndInpStrmSrc);
            if (readPos == 0)
                written = writePageTif6(rndInpStrmSrc, nextTagOffset, rndOutStrmDest, writePostion, mReadFormat == 0, nextOffset);
            else
                written = writePageTif6(rndInpStrmSrc, nextTagOffset, rndOutStrmDest, writePostion, mReadFormat == 0, -1);
            writePostion = written;
            nextTagOffset = readPos;
        }
    }

    /**
     * Opens the destination read-write and inserts every page of srcFileName after its page
     * destPageNo; destPageNo 0 puts them first. The source always starts from its page 1, and the
     * finally block closes all three streams.
     */
    public static final void insertTif6IntoTif6(String srcFileName, String destFileName, int destPageNo)
            throws NGIMException, IOException, IllegalAccessException {
        int srcPageNo = 1;
        if (srcFileName == null)
            throw new NGIMException(-7055);
        if (destFileName == null)
            throw new NGIMException(-7056);
        RandomAccessFile rndAccFileDest = new RandomAccessFile(destFileName, "rw");
        RandomInputStream rndInpStrmDest = new RandomInputStream(rndAccFileDest);
        RandomOutputStream rndOutStrmDest = new RandomOutputStream(rndAccFileDest);
        RandomInputStreamSource rndInpStreamSourceSrc = new RandomInputStreamSource(srcFileName);
        RandomInputStream rndInpStrmSrc = rndInpStreamSourceSrc.getStream();
        try {
            insertTif6IntoTif6(rndInpStrmSrc, srcPageNo, rndInpStrmDest, destPageNo, rndOutStrmDest);
        }
        finally {
            rndInpStrmSrc.close();
            rndInpStrmDest.close();
            rndOutStrmDest.close();
        }
    }

    /**
     * Builds a JPEG stream for page pageno when its Compression is 6 or 7. It returns null for any
     * other compression, and also on any exception, after printing it. For 7, the page is decoded
     * with the ImageCodec TIFF decoder and encoded again as JPEG. For 6, the JPEG header at
     * JPEGInterchangeFormat (513) is joined with a JFIF APP0 segment and the strip data.
     */
    public static byte[] isTifJpegCompressed(RandomInputStream rndInpStrm, int pageno) {
        Tif6Field tifField = null;
        Tif6Field mSof0 = null;
        Tif6Field mSof2 = null;
        Tif6Field mOffset = null;
        Tif6Field mLength = null;
        Tif6Field mImageWidth = null;
        Tif6Field mXResolution = null;
        Tif6Field mYResolution = null;
        Tif6Field mCompression = null;
        Tif6Field mSubSampling = null;
        Tif6Field mStripOffsets = null;
        Tif6Field mStripByteCounts = null;
        Tif6Field mRowsPerStrip = null;
        ByteArrayOutputStream jpegStream = null;
        byte jpegComp[] = null;
        try {
            checkTiffHeader(rndInpStrm);
            int mPageOffset = getPageOffset(rndInpStrm, pageno);
            rndInpStrm.setCurrentPosition(mPageOffset);
            Tif6IFD tiffIFD = new Tif6IFD(rndInpStrm);
            int noOfFields = tiffIFD.getNumberOfFields();
            Enumeration elements = tiffIFD.getFields().elements();
            do {
                if (!elements.hasMoreElements())
                    break;
                tifField = (Tif6Field) elements.nextElement();
                // Keeps the fields needed below: 513/514 for the JPEG header and its length, 256
                // for width, 282/283 for resolutions, 259 for compression, 530 for YCbCr
                // subsampling, and 273/279/278 for strips and rows per strip.
                switch (tifField.m_siTagCode) {
                    case 513:
                        mOffset = tifField;
                        break;

                    case 514:
                        mLength = tifField;
                        break;

                    case 256:
                        mImageWidth = tifField;
                        break;

                    case 282:
                        mXResolution = tifField;
                        break;

                    case 283:
                        mYResolution = tifField;
                        break;

                    case 259:
                        mCompression = tifField;
                        break;

                    case 530:
                        mSubSampling = tifField;
                        break;

                    case 273:
                        mStripOffsets = tifField;
                        break;

                    case 279:
                        mStripByteCounts = tifField;
                        break;

                    case 278:
                        mRowsPerStrip = tifField;
                        break;

                    case 519:
                        break;

                    case 257:
                        break;

                    case 262:
                        break;

                    default:
                        break;
                }
            } while (true);
            // This static flag is shared with writePageTif6. When JPEGInterchangeFormatLength is
            // absent, the strip byte count is used in its place. When the two values are equal,
            // the header length is taken to cover the strip data already, and the strips are not
            // added again below.
            m_bSkipJpegHeaderLength = false;
            if (mLength == null)
                mLength = mStripByteCounts;
            else
                if (mLength.m_iValue == mStripByteCounts.m_iValue)
                    m_bSkipJpegHeaderLength = true;
            int compr = mCompression.m_iValue;
            // Compression 6 and 7 are the two JPEG schemes of TIFF; any other value leaves
            // jpegComp null.
            if (compr == 6 || compr == 7) {
                int stripCh = mStripOffsets.m_iLength;
                int nstrips = 1;
                if (mRowsPerStrip != null)
                    nstrips = mRowsPerStrip.m_iValue;
                int mStripOffsetsAdrress[] = (int[]) mStripOffsets.m_DataObject;
                int mStripByteCountsAdrress[] = (int[]) mStripByteCounts.m_DataObject;
                int mSubSamplingVal = 0;
                int mSubSamplingHori = 0;
                int mSubSamplingVert = 0;
                int mImageWidthVal = 0;
                // Compression 7 is re-encoded rather than copied. The TIFF is read from its file
                // when the stream has a file name, otherwise from its bytes. Page pageno - 1 (the
                // codec counts from 0) is encoded at quality 0.9.
                if (compr == 7) {
                    TIFFDecodeParam dec_param = new TIFFDecodeParam();
                    java.io.InputStream tiffIn = rndInpStrm.getFileName().length() > 0 ? new FileInputStream(rndInpStrm.getFileName()) : new java.io.ByteArrayInputStream(rndInpStrm.getByteSource());
                    JPEGEncodeParam enc_param = new JPEGEncodeParam();
                    enc_param.setQuality(0.9F);
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    try {
                        RenderedImage op = ImageCodec.createImageDecoder("tiff", tiffIn, dec_param).decodeAsRenderedImage(pageno - 1);
                        ImageCodec.createImageEncoder("jpeg", os, enc_param).encode(op);
                    } finally {
                        tiffIn.close();
                    }
                    jpegComp = os.toByteArray();
                    // patch the JFIF density fields with the TIFF resolution
                    if (mXResolution != null) {
                        // Bytes 13 to 17 are the density unit and the two 16-bit densities,
                        // provided the APP0 segment directly follows the 2-byte start marker; unit
                        // 1 means dots per inch. Each density is the first value of the resolution
                        // field cut to 16 bits and written high byte first. It is 96 when that
                        // value is zero or negative. Example: 300 becomes the bytes 1 and 44.
                        jpegComp[13] = 1;
                        int resVal = (short) ((int[]) mXResolution.m_DataObject)[0];
                        if (resVal <= 0) {
                            jpegComp[14] = 0;
                            jpegComp[15] = 96;
                        } else {
                            byte lowBit = (byte) (resVal & 0xff);
                            byte highBit = (byte) (resVal >> 8 & 0xff);
                            jpegComp[14] = highBit;
                            jpegComp[15] = lowBit;
                        }
                    } else {
                        // Without XResolution, the unit and X density are still set, to 1 and 96.
                        // Without YResolution, the encoder's Y density is kept.
                        jpegComp[13] = 1;
                        jpegComp[14] = 0;
                        jpegComp[15] = 96;
                    }
                    if (mYResolution != null) {
                        int resVal = (short) ((int[]) mYResolution.m_DataObject)[0];
                        if (resVal <= 0) {
                            jpegComp[16] = 0;
                            jpegComp[17] = 96;
                        } else {
                            byte lowBit = (byte) (resVal & 0xff);
                            byte highBit = (byte) (resVal >> 8 & 0xff);
                            jpegComp[16] = highBit;
                            jpegComp[17] = lowBit;
                        }
                    }
                } else {
                    // Compression 6 path. jpegHeaderLen holds the interchange header plus 18 bytes
                    // for the JFIF APP0 segment, which is spliced in after the start marker.
                    // Unless the flag is set, newLen then grows by every strip's byte count, and
                    // each step is bounded by checkedLength.
                    int newLen = checkedLength(rndInpStrm, mLength.m_iValue);
                    byte jpegHeaderLen[] = new byte[newLen + 18];
                    if (!m_bSkipJpegHeaderLength) {
                        for (int i = 0; i < stripCh; i++)
                            newLen = checkedLength(rndInpStrm, newLen + checkedLength(rndInpStrm, mStripByteCountsAdrress[i]));

                    }
                    // The buffer has room for the header, the 18-byte APP0 segment, 7 bytes for an
                    // inserted DRI segment and its extra byte, and a 2-byte restart marker per
                    // strip. Example: a 600-byte header with strips of 1000 and 900 bytes gives
                    // newLen 2500, and 2500 + 7 + 18 + 4 = 2529 bytes.
                    jpegComp = new byte[newLen + 7 + 18 + checkedLength(rndInpStrm, stripCh) * 2];
                    RandomInputStream rndinp = rndInpStrm;
                    rndinp.setCurrentPosition(mOffset.m_iValue);
                    // Only the 2-byte start marker is read here; the rest of the header goes in at
                    // index 20, after the APP0 segment.
                    rndinp.read(jpegHeaderLen, 0, 2);
                    byte lowBit = 96;
                    byte highBit = 96;
                    byte hByte_1 = 0;
                    byte lByte_1 = 0;
                    byte hByte_2 = 0;
                    byte lByte_2 = 0;
                    // Densities come from the resolution fields' first values, or 96 when a field
                    // is absent, split into high and low bytes. Unlike the compression 7 path, the
                    // value is not cut to a signed 16-bit number first.
                    int resVal = 96;
                    if (mXResolution != null) {
                        resVal = (int) ((int[]) mXResolution.m_DataObject)[0];
                    }
                    hByte_1 = (byte) (resVal >> 8 & 0xff);
                    lByte_1 = (byte) (resVal & 0xff);
                    resVal = 96;
                    if (mYResolution != null) {
                        resVal = (int) ((int[]) mYResolution.m_DataObject)[0];
                    }
                    hByte_2 = (byte) (resVal >> 8 & 0xff);
                    lByte_2 = (byte) (resVal & 0xff);
                    // JFIF APP0 segment
                    jpegHeaderLen[2] = -1;
                    // Segment layout by index: 2-3 marker, 4-5 length 16, 6-10 identifier, 11-12
                    // version, 13 unit (1), 14-17 X and Y density, 18-19 zero thumbnail size. The
                    // 2 marker bytes plus the 16 counted by the length make the 18 bytes reserved.
                    jpegHeaderLen[3] = -32;
                    jpegHeaderLen[4] = 0;
                    jpegHeaderLen[5] = 16;
                    jpegHeaderLen[6] = 74;
                    jpegHeaderLen[7] = 70;
                    jpegHeaderLen[8] = 73;
                    jpegHeaderLen[9] = 70;
                    jpegHeaderLen[10] = 0;
                    jpegHeaderLen[11] = 1;
                    jpegHeaderLen[12] = 1;
                    jpegHeaderLen[13] = 1;
                    jpegHeaderLen[14] = hByte_1;
                    jpegHeaderLen[15] = lByte_1;
                    jpegHeaderLen[16] = hByte_2;
                    jpegHeaderLen[17] = lByte_2;
                    jpegHeaderLen[18] = 0;
                    jpegHeaderLen[19] = 0;
                    int count = 0;
                    // The remaining count bytes of the interchange header follow the APP0 segment,
                    // and the first length + 18 bytes form the output header. count then becomes
                    // that header length, which is where strip data starts. Example: a 600-byte
                    // header gives count 618.
                    count = mLength.m_iValue - 2;
                    rndinp.setCurrentPosition(mOffset.m_iValue + 2);
                    rndinp.read(jpegHeaderLen, 20, count);
                    System.arraycopy(jpegHeaderLen, 0, jpegComp, 0, mLength.m_iValue + 18);
                    count = count + 18 + 2;
                    // With several strips, each strip becomes one restart interval: a DRI segment
                    // is added to the header and a restart marker follows each strip.
                    if (stripCh != 1) {
                        // The restart interval in MCUs is the padded width divided by the MCU
                        // width, times RowsPerStrip / 8. The MCU width is 8, 16 or 32 pixels for
                        // horizontal subsampling 1, 2 or 4, read from bits 16 to 23 of the
                        // subsampling field's value. It is 16 for other values and 8 when the
                        // field is absent. Example: width 1000, factor 2 and 16 rows per strip
                        // give 1008 / 16 = 63 MCUs per row, times 2 = 126.
                        mImageWidthVal = mImageWidth.m_iValue;
                        int subSamplingVal = 0;
                        if (mSubSampling != null) {
                            subSamplingVal = mSubSampling.m_iValue >> 16 & 255;
                            switch (subSamplingVal) {
                                case 1:
                                    if (mImageWidthVal % 8 != 0)
                                        mImageWidthVal += 8 - mImageWidthVal % 8;
                                    subSamplingVal = (nstrips / 8) * mImageWidthVal / 8;
                                    break;

                                case 2:
                                    if (mImageWidthVal % 16 != 0)
                                        mImageWidthVal += 16 - mImageWidthVal % 16;
                                    subSamplingVal = (nstrips / 8) * mImageWidthVal / 16;
                                    break;

                                case 4:
                                    if (mImageWidthVal % 32 != 0)
                                        mImageWidthVal += 32 - mImageWidthVal % 32;
                                    subSamplingVal = (nstrips / 8) * mImageWidthVal / 32;
                                    break;

                                default:
                                    if (mImageWidthVal % 16 != 0)
                                        mImageWidthVal += 16 - mImageWidthVal % 16;
                                    subSamplingVal = (nstrips / 8) * mImageWidthVal / 16;
                                    break;
                            }
                        } else {
                            if (mImageWidthVal % 8 != 0)
                                mImageWidthVal += 8 - mImageWidthVal % 8;
                            subSamplingVal = (nstrips / 8) * mImageWidthVal / 8;
                        }
                        int tmpPos = 0;
                        int mPORTION = 0;
                        // Restart markers are 0xFF followed by 0xD0 to 0xD7 (-48 to -41 as signed
                        // bytes). mRSTN_NUM counts the DRI segments inserted since an existing one
                        // was last dropped, starting at -1.
                        byte mRSTN_MARKER = -48;
                        byte mRSTN_NUM = -1;
                        byte tempFirstMarker = -1;
                        // copy the header, inserting a DRI segment before each SOF0 and dropping existing ones
                        for (int l = 0; l < mLength.m_iValue + 18 && tmpPos != mLength.m_iValue + 18; l++)
                            if (jpegHeaderLen[tmpPos] != -1) {
                                // Ordinary bytes are copied one for one. mPORTION is the write
                                // position and tmpPos the read position; they differ by the bytes
                                // inserted or dropped.
                                jpegComp[mPORTION] = jpegHeaderLen[tmpPos];
                                mPORTION++;
                                tmpPos++;
                            } else
                                if (jpegHeaderLen[tmpPos + 1] == -64) {
                                    // A 6-byte DRI segment is written before an SOF0 marker (0xFF
                                    // 0xC0): the marker 0xFF 0xDD, the length 4, then the interval
                                    // high byte first. The SOF0 marker follows it.
                                    mRSTN_NUM++;
                                    jpegComp[mPORTION] = -1;
                                    mPORTION++;
                                    jpegComp[mPORTION] = -35;
                                    mPORTION++;
                                    jpegComp[mPORTION] = 0;
                                    mPORTION++;
                                    jpegComp[mPORTION] = 4;
                                    mPORTION++;
                                    byte ln1 = (byte) (subSamplingVal >> 8 & 0xff);
                                    byte ln2 = (byte) (subSamplingVal & 0xff);
                                    jpegComp[mPORTION] = ln1;
                                    mPORTION++;
                                    jpegComp[mPORTION] = ln2;
                                    mPORTION++;
                                    jpegComp[mPORTION] = jpegHeaderLen[tmpPos];
                                    mPORTION++;
                                    tmpPos++;
                                    jpegComp[mPORTION] = jpegHeaderLen[tmpPos];
                                    mPORTION++;
                                    tmpPos++;
                                } else
                                    if (jpegHeaderLen[tmpPos + 1] == -35) {
                                        // An existing DRI segment is six bytes (marker, length and
                                        // interval), so all six are skipped and the insert count
                                        // starts over.
                                        mRSTN_NUM = -1;
                                        tmpPos += 6;
                                        l += 6;
                                    } else {
                                        jpegComp[mPORTION] = jpegHeaderLen[tmpPos];
                                        mPORTION++;
                                        tmpPos++;
                                    }

                        if (jpegComp[mPORTION - 1] == -1)
                            jpegComp[mPORTION - 1] = -6;
                        if (jpegComp[mPORTION - 2] == -1)
                            jpegComp[mPORTION - 2] = -6;
                        // Strip data starts after the header, grown by 6 bytes per inserted DRI
                        // segment, plus one byte. Example: a 618-byte header with one SOF0 and no
                        // earlier DRI puts the first strip at 618 + 6 + 1 = 625.
                        mPORTION = count + (6 * (mRSTN_NUM + 1) + 1);
                        // append the strips, each followed by a restart marker
                        for (int i = 0; i < stripCh; i++) {
                            // Each strip is read into place and followed by the next restart
                            // marker, cycling from 0xD0 to 0xD7 and back. Example: ten strips
                            // carry markers D0 through D7, then D0 and D1.
                            rndinp.setCurrentPosition(mStripOffsetsAdrress[i]);
                            rndinp.read(jpegComp, mPORTION, mStripByteCountsAdrress[i]);
                            mPORTION += mStripByteCountsAdrress[i];
                            jpegComp[mPORTION] = tempFirstMarker;
                            mPORTION++;
                            jpegComp[mPORTION] = mRSTN_MARKER;
                            mPORTION++;
                            mRSTN_MARKER++;
                            if (mRSTN_MARKER == -40)
                                mRSTN_MARKER = -48;
                        }

                    } else {

                        // A single strip is copied right after the header at count, with no DRI or
                        // restart marker. When the flag is set, the header is taken to include the
                        // strip data already, and nothing is added.
                        if (!m_bSkipJpegHeaderLength) {
                            rndinp.setCurrentPosition(mStripOffsetsAdrress[0]);
                            rndinp.read(jpegComp, count, mStripByteCountsAdrress[0]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return jpegComp;
    }


    /**
     * Replaces the data of group groupno on page pageNo (0-based, or -1 for every page) through
     * newgenPrivateTag with action 2. The group must already exist: a page without the table gives
     * -7041, and one without the group gives -7043.
     */
    public void modifyPrivateTagInfo(RandomInputStream rndinpStm, RandomOutputStream rndOutStm, short tagid, short groupno, int pageNo, byte data[])
            throws NGIMException, IOException, IllegalAccessException {
        newgenPrivateTag(rndinpStm, rndOutStm, tagid, groupno, 2, pageNo, data);
    }

    /**
     * Adds (1), replaces (2) or removes (3) one group's data in the private table of one page or
     * of every page, writing the result to rndOutStm. The whole input is copied to the output
     * first, and new blocks are appended after it, so writeOffset starts at the input length and
     * marks the end. The table is the 80-byte BYTE value of tag 65000: eight 10-byte entries of
     * group id (short), tag count (int) and content offset (int). Each content block holds the tag
     * id, the data length, the data offset and the data.
     */
    private void newgenPrivateTag(RandomInputStream rndinpStm, RandomOutputStream rndOutStm, short tagid, short groupno, int private_option, int pageNo, byte data[])
            throws NGIMException, IOException, IllegalAccessException {
        int mPrivateTagSpaceFound = 0;
        int mTagAlready = 0;
        int mUnusedTags = 0;
        int noOftagsInNewGenPrivateTag = 0;
        int mPrivateTagContentOffset = 0;
        int mPrivateTagOffset = 0;
        int entryToBeUpdated = 0;
        int matchedGroupEntry = 0;
        int writeOffset = 0;
        int nextOffset = 4;
        int finalNextOffset = 0;
        int leftOver = 0;
        int totalTags = 0;
        long tmpOffset = 0L;
        Tif6IFD tmpIfd = null;
        Tif6IFD destIfd = null;
        if (rndinpStm == null)
            throw new NGIMException(-7055);
        if (rndOutStm == null)
            throw new NGIMException(-7056);
        // As signed shorts, the accepted tag ids -535 to -1 are the unsigned codes 65001 to 65535,
        // just above the table's own tag 65000.
        if (tagid < PVTTAG_MIN_CODE || tagid > PVTTAG_MAX_CODE)
            throw new NGIMException(-7082);
        if (groupno < 0 || groupno > 7)
            throw new NGIMException(-7083);
        if (private_option < 1 || private_option > 3)
            throw new NGIMException(-7084);
        // pageNo counts from 0, so it must be below the page count, and -1 selects every page.
        // Example: with 3 pages, 0 to 2 and -1 pass, and 3 gives -7085.
        totalTags = getPageCount(rndinpStm);
        if (totalTags <= pageNo || pageNo < -1)
            throw new NGIMException(-7085);
        // Reading the header sets the input's byte order, which the output copies before anything
        // is written.
        int startOffset = checkTiffHeader(rndinpStm);
        if (rndinpStm.getReadFormat())
            rndOutStm.setLEWriteFormat();
        byte inputBytes[] = rndinpStm.getByteSource();
        rndOutStm.write(inputBytes, 0, inputBytes.length);
        writeOffset = inputBytes.length;
        // nextOffset starts at 4, the header's first-IFD pointer. In the add and delete paths it
        // names the pointer to redirect if the following IFD is rewritten elsewhere.
        if (pageNo == -1) {
            switch (private_option) {
                case 1:
                    // Pages are handled in chain order. An IFD that already has a table gets a new
                    // entry; one without gets a rewritten IFD carrying a new table. Adding a group
                    // already in use throws -7040. previousNextOffset holds the pointer that leads
                    // to the current IFD.
                    for (int iPages = 0; iPages < totalTags; iPages++) {
                        int previousNextOffset = nextOffset;
                        mPrivateTagSpaceFound = entryToBeUpdated = 0;
                        if (startOffset == 0)
                            break;
                        rndinpStm.setCurrentPosition(startOffset);
                        int fieldOffset = rndinpStm.getCurrentPosition();
                        Tif6IFD tiffIFD = new Tif6IFD(rndinpStm);
                        noOftagsInNewGenPrivateTag = tiffIFD.getNumberOfFields();
                        startOffset = tiffIFD.getNextIFDOffset();
                        Tif6Field tifField;
                        if ((tifField = tiffIFD.getField(65000)) != null) {
                            mPrivateTagSpaceFound = 1;
                            mPrivateTagOffset = tifField.m_iValue;
                            rndinpStm.setCurrentPosition(mPrivateTagOffset);
                            // Counts the used entries (nonzero tag count). The new entry goes into
                            // slot entryToBeUpdated, so used entries are expected to fill the
                            // first slots.
                            for (int i = 0; i < 8; i++) {
                                short readGroupId = rndinpStm.readShort();
                                int readTagCount = rndinpStm.readInt();
                                if (readTagCount != 0)
                                    entryToBeUpdated++;
                                if (readTagCount != 0 && readGroupId == groupno)
                                    throw new NGIMException(-7040);
                                rndinpStm.skip(4L);
                            }

                        }
                        // With no table yet, the IFD is rewritten at writeOffset with one more
                        // field. That field's value points just past the new IFD (2 + 12 per entry
                        // + 4 bytes on), where the table is written. Example: 10 old fields and a
                        // writeOffset of 40,000 put the IFD at 40,000 and the table at 40,000 + 2
                        // + 132 + 4 = 40,138.
                        if (mPrivateTagSpaceFound == 0) {
                            tifField = new Tif6Field();
                            // tag 65000 stored as a signed short
                            tifField.m_siTagCode = -536;
                            tifField.m_siType = 1;
                            tifField.m_iLength = 80;
                            tifField.m_iValue = writeOffset + 2 + (noOftagsInNewGenPrivateTag + 1) * 12 + 4;
                            tiffIFD.setField(tifField);
                            noOftagsInNewGenPrivateTag = tiffIFD.getNumberOfFields();
                            tiffIFD.writeIFD(rndOutStm, tiffIFD, writeOffset);
                            // The 4 bytes before the position writeIFD leaves are taken as the new
                            // IFD's next pointer, which is redirected if a later page is
                            // rewritten.
                            nextOffset = rndOutStm.getCurrentPosition() - 4;
                            // Entry 0 gets the group id, a count of 1 and a content offset 80
                            // bytes past the table start. The offset field sits 6 bytes in, so its
                            // position plus 4 plus 70 equals table + 80. The content block follows
                            // there: tag id, data length, the data's offset (just past the 10-byte
                            // block header) and the data.
                            rndOutStm.writeShort(groupno);
                            rndOutStm.writeInt(1);
                            noOftagsInNewGenPrivateTag = rndOutStm.getCurrentPosition();
                            rndOutStm.writeInt(noOftagsInNewGenPrivateTag + 4 + 70);
                            rndOutStm.setCurrentPosition(noOftagsInNewGenPrivateTag + 4 + 70);
                            rndOutStm.writeShort(tagid);
                            rndOutStm.writeInt(data.length);
                            rndOutStm.writeInt(rndOutStm.getCurrentPosition() + 4);
                            rndOutStm.write(data);
                            finalNextOffset = rndOutStm.getCurrentPosition();
                            // The pointer that led to the old IFD now leads to the rewritten one;
                            // the old IFD stays in the output but is no longer in the chain, and
                            // writeOffset moves past the new data.
                            rndOutStm.setCurrentPosition(previousNextOffset);
                            rndOutStm.writeInt(writeOffset);
                            writeOffset = finalNextOffset;
                            rndOutStm.setCurrentPosition(writeOffset);
                        }
                        // With a table already present, the entry goes into the first free slot at
                        // table + 10 × the number of used entries, and its content block is
                        // appended at writeOffset. The IFD stays in place, so its own next pointer
                        // becomes the one to redirect for the following page. Example: two used
                        // entries put the new one at table + 20.
                        if (mPrivateTagSpaceFound != 0 && mTagAlready == 0) {
                            nextOffset = fieldOffset + 2 + noOftagsInNewGenPrivateTag * 12;
                            rndOutStm.setCurrentPosition(mPrivateTagOffset + entryToBeUpdated * 10);
                            rndOutStm.writeShort(groupno);
                            rndOutStm.writeInt(1);
                            rndOutStm.writeInt(writeOffset);
                            rndOutStm.setCurrentPosition(writeOffset);
                            rndOutStm.writeShort(tagid);
                            rndOutStm.writeInt(data.length);
                            rndOutStm.writeInt(rndOutStm.getCurrentPosition() + 4);
                            rndOutStm.write(data);
                            writeOffset = writeOffset + 10 + data.length;
                        }
                    }

                    break;

                case 2:
                    // For each page, the group's content block is found through the table and its
                    // tag id and new length are written over the old header. Data no longer than
                    // the old length is written over the old data. Longer data is appended at
                    // writeOffset, and the block's data offset points there. Example: an old
                    // length of 20 keeps 12 new bytes in place but sends 30 bytes to the end. A
                    // page without the table or group stops the run with an exception.
                    for (int iPages = 0; iPages < totalTags; iPages++) {
                        if (startOffset == 0)
                            continue;
                        rndinpStm.setCurrentPosition(startOffset);
                        Tif6IFD tiffIFD = new Tif6IFD(rndinpStm);
                        noOftagsInNewGenPrivateTag = tiffIFD.getNumberOfFields();
                        Tif6Field tifField = null;
                        if ((tifField = tiffIFD.getField(65000)) != null) {
                            mPrivateTagSpaceFound = 1;
                            rndinpStm.setCurrentPosition(tifField.m_iValue);
                            for (int i = 0; i < 8; i++) {
                                short readGroupId = rndinpStm.readShort();
                                if (rndinpStm.readInt() != 0 && readGroupId == groupno) {
                                    mTagAlready = 1;
                                    // The matching entry's content offset is read right after its
                                    // count, which is why the loop breaks here instead of skipping
                                    // 4 bytes.
                                    mPrivateTagContentOffset = rndinpStm.readInt();
                                    break;
                                }
                                rndinpStm.skip(4L);
                            }
                        }
                        if (mPrivateTagSpaceFound == 0)
                            throw new NGIMException(-7041);
                        if (mTagAlready == 0)
                            throw new NGIMException(-7043);
                        if (mPrivateTagSpaceFound != 0 && mTagAlready != 0) {
                            rndinpStm.setCurrentPosition(mPrivateTagContentOffset + 2);
                            // The old data length sits 2 bytes into the content block, after the
                            // tag id.
                            noOftagsInNewGenPrivateTag = rndinpStm.readInt();
                            rndOutStm.setCurrentPosition(mPrivateTagContentOffset);
                            rndOutStm.writeShort(tagid);
                            rndOutStm.writeInt(data.length);
                            if (noOftagsInNewGenPrivateTag >= data.length) {
                                rndOutStm.writeInt(rndOutStm.getCurrentPosition() + 4);
                            } else {
                                rndOutStm.writeInt(writeOffset);
                                rndOutStm.setCurrentPosition(writeOffset);
                                writeOffset += data.length;
                            }
                            rndOutStm.write(data);
                        }
                        startOffset = tiffIFD.getNextIFDOffset();
                    }

                    break;

                case 3:
                    // Counts the used entries and records which one matches the group. After the
                    // decrement below, entryToBeUpdated is the number of other groups left on the
                    // page.
                    for (int iPages = 0; iPages < totalTags; iPages++) {
                        int previousNextOffset = nextOffset;
                        if (startOffset == 0)
                            break;
                        rndinpStm.setCurrentPosition(startOffset);
                        int fieldOffset = rndinpStm.getCurrentPosition();
                        Tif6IFD tiffIFD = new Tif6IFD(rndinpStm);
                        noOftagsInNewGenPrivateTag = tiffIFD.getNumberOfFields();
                        startOffset = tiffIFD.getNextIFDOffset();
                        Tif6Field tifField;
                        if ((tifField = tiffIFD.getField(65000)) != null) {
                            mPrivateTagSpaceFound = 1;
                            mPrivateTagOffset = tifField.m_iValue;
                            rndinpStm.setCurrentPosition(mPrivateTagOffset);
                            entryToBeUpdated = 0;
                            for (int i = 0; i < 8; i++) {
                                short readGroupId = rndinpStm.readShort();
                                int readTagCount = rndinpStm.readInt();
                                if (readTagCount != 0)
                                    entryToBeUpdated++;
                                if (readTagCount != 0 && readGroupId == groupno) {
                                    mTagAlready = 1;
                                    matchedGroupEntry = i;
                                }
                                rndinpStm.skip(4L);
                            }

                        }
                        if (mPrivateTagSpaceFound == 0)
                            throw new NGIMException(-7041);
                        if (mTagAlready == 0)
                            throw new NGIMException(-7043);
                        entryToBeUpdated--;
                        // If other groups remain, the matched 10-byte entry is zeroed in place,
                        // and this IFD's own next pointer becomes nextOffset. If the group was the
                        // only one, the IFD is rewritten at writeOffset without tag 65000, and the
                        // pointer that led to it is redirected there.
                        if (mTagAlready != 0)
                            if (entryToBeUpdated > 0) {
                                nextOffset = fieldOffset + 2 + noOftagsInNewGenPrivateTag * 12;
                                rndOutStm.setCurrentPosition(mPrivateTagOffset + matchedGroupEntry * 10);
                                rndOutStm.writeShort((short) 0);
                                rndOutStm.writeInt(0);
                                rndOutStm.writeInt(0);
                            } else {
                                rndinpStm.setCurrentPosition(fieldOffset + 2);
                                rndOutStm.setCurrentPosition(writeOffset);
                                tiffIFD.deleteField(65000);
                                tiffIFD.writeIFD(rndOutStm, tiffIFD, writeOffset);
                                finalNextOffset = rndOutStm.getCurrentPosition();
                                nextOffset = finalNextOffset - 4;
                                rndOutStm.setCurrentPosition(previousNextOffset);
                                rndOutStm.writeInt(writeOffset);
                                writeOffset = finalNextOffset;
                            }
                    }

                    break;
            }
        } else {
            switch (private_option) {
                case 1:
                    int tempOffset = 0;
                    // pageNo counts from 0. For pageNo > 0, the loop steps through pages 0 to
                    // pageNo - 2 and then reads page pageNo - 1. That gives the position of its
                    // next pointer, which becomes nextOffset, and its successor, page pageNo. For
                    // page 0, nextOffset stays 4, the header pointer. Example: pageNo 2 skips page
                    // 0, reads page 1 and lands on page 2.
                    if (pageNo != 0) {
                        for (tempOffset = 0; tempOffset < pageNo - 1; tempOffset++) {
                            rndinpStm.setCurrentPosition(startOffset);
                            Tif6IFD destIfdTemp = new Tif6IFD(rndinpStm);
                            startOffset = destIfdTemp.getNextIFDOffset();
                        }

                        rndinpStm.setCurrentPosition(startOffset);
                        int mPos = rndinpStm.getCurrentPosition();
                        destIfd = new Tif6IFD(rndinpStm);
                        noOftagsInNewGenPrivateTag = destIfd.getNumberOfFields();
                        startOffset = destIfd.getNextIFDOffset();
                        nextOffset = mPos + 2 + noOftagsInNewGenPrivateTag * 12;
                    }
                    // From here the steps match the all-pages add. Either a rewritten IFD with a
                    // new table is linked in through nextOffset, or a new entry joins the existing
                    // table; a group already present fails with -7040.
                    if (startOffset != 0) {
                        rndinpStm.setCurrentPosition(startOffset);
                        int mPos = rndinpStm.getCurrentPosition();
                        Tif6IFD tiffIFD = new Tif6IFD(rndinpStm);
                        noOftagsInNewGenPrivateTag = tiffIFD.getNumberOfFields();
                        Tif6Field tifField = null;
                        if ((tifField = tiffIFD.getField(65000)) != null) {
                            mPrivateTagSpaceFound = 1;
                            mPrivateTagOffset = tifField.m_iValue;
                            rndinpStm.setCurrentPosition(mPrivateTagOffset);
                            for (int i = 0; i < 8; i++) {
                                short readGroupId = rndinpStm.readShort();
                                int readTagCount = rndinpStm.readInt();
                                if (readTagCount != 0)
                                    entryToBeUpdated++;
                                if (readTagCount != 0 && readGroupId == groupno)
                                    throw new NGIMException(-7040);
                                rndinpStm.skip(4L);
                            }

                        }
                        if (mPrivateTagSpaceFound == 0) {
                            tifField = new Tif6Field();
                            // tag 65000 stored as a signed short
                            tifField.m_siTagCode = -536;
                            tifField.m_siType = 1;
                            tifField.m_iLength = 80;
                            tifField.m_iValue = writeOffset + 2 + (noOftagsInNewGenPrivateTag + 1) * 12 + 4;
                            tiffIFD.setField(tifField);
                            noOftagsInNewGenPrivateTag = tiffIFD.getNumberOfFields();
                            tiffIFD.writeIFD(rndOutStm, tiffIFD, writeOffset);
                            rndOutStm.writeShort(groupno);
                            rndOutStm.writeInt(1);
                            noOftagsInNewGenPrivateTag = rndOutStm.getCurrentPosition();
                            rndOutStm.writeInt(noOftagsInNewGenPrivateTag + 4 + 70);
                            rndOutStm.setCurrentPosition(noOftagsInNewGenPrivateTag + 4 + 70);
                            rndOutStm.writeShort(tagid);
                            rndOutStm.writeInt(data.length);
                            rndOutStm.writeInt(rndOutStm.getCurrentPosition() + 4);
                            rndOutStm.write(data);
                            finalNextOffset = rndOutStm.getCurrentPosition();
                            rndOutStm.setCurrentPosition(nextOffset);
                            rndOutStm.writeInt(writeOffset);
                            writeOffset = finalNextOffset;
                            rndOutStm.setCurrentPosition(writeOffset);
                        }
                        if (mPrivateTagSpaceFound != 0 && mTagAlready == 0) {
                            rndOutStm.setCurrentPosition(mPrivateTagOffset + entryToBeUpdated * 10);
                            rndOutStm.writeShort(groupno);
                            rndOutStm.writeInt(1);
                            rndOutStm.writeInt(writeOffset);
                            rndOutStm.setCurrentPosition(writeOffset);
                            rndOutStm.writeShort(tagid);
                            rndOutStm.writeInt(data.length);
                            rndOutStm.writeInt(rndOutStm.getCurrentPosition() + 4);
                            rndOutStm.write(data);
                            writeOffset = writeOffset + 10 + data.length;
                        }
                    }
                    break;

                case 2:
                    // go to page pageNo (counted from 0) as put and delete do
                    for (tempOffset = 0; tempOffset < pageNo && startOffset != 0; tempOffset++) {
                        // If the chain ends before page pageNo, startOffset is 0 and the block
                        // below is skipped, so nothing changes and no exception is thrown.
                        rndinpStm.setCurrentPosition(startOffset);
                        startOffset = new Tif6IFD(rndinpStm).getNextIFDOffset();
                    }
                    if (startOffset != 0) {
                        rndinpStm.setCurrentPosition(startOffset);
                        Tif6IFD tiffIFD = new Tif6IFD(rndinpStm);
                        noOftagsInNewGenPrivateTag = tiffIFD.getNumberOfFields();
                        Tif6Field tifField = null;
                        if ((tifField = tiffIFD.getField(65000)) != null) {
                            mPrivateTagSpaceFound = 1;
                            rndinpStm.setCurrentPosition(tifField.m_iValue);
                            for (int i = 0; i < 8; i++) {
                                short readGroupId = rndinpStm.readShort();
                                if (rndinpStm.readInt() != 0 && readGroupId == groupno) {
                                    mTagAlready = 1;
                                    mPrivateTagContentOffset = rndinpStm.readInt();
                                    break;
                                }
                                rndinpStm.skip(4L);
                            }
                        }
                        if (mPrivateTagSpaceFound == 0)
                            throw new NGIMException(-7041);
                        if (mTagAlready == 0)
                            throw new NGIMException(-7043);
                        // Uses the same in-place or append rule as the all-pages modify, based on
                        // the old data length read from the block.
                        if (mPrivateTagSpaceFound != 0 && mTagAlready != 0) {
                            rndinpStm.setCurrentPosition(mPrivateTagContentOffset + 2);
                            noOftagsInNewGenPrivateTag = rndinpStm.readInt();
                            rndOutStm.setCurrentPosition(mPrivateTagContentOffset);
                            rndOutStm.writeShort(tagid);
                            rndOutStm.writeInt(data.length);
                            if (noOftagsInNewGenPrivateTag >= data.length) {
                                rndOutStm.writeInt(rndOutStm.getCurrentPosition() + 4);
                            } else {
                                rndOutStm.writeInt(writeOffset);
                                rndOutStm.setCurrentPosition(writeOffset);
                                writeOffset += data.length;
                            }
                            rndOutStm.write(data);
                        }
                    }
                    break;

                case 3:
                    tempOffset = 0;
                    // Uses the same navigation as the single-page add, so nextOffset names the
                    // pointer that leads to page pageNo.
                    if (pageNo != 0) {
                        for (tempOffset = 0; tempOffset < pageNo - 1; tempOffset++) {
                            rndinpStm.setCurrentPosition(startOffset);
                            Tif6IFD destIfdTemp = new Tif6IFD(rndinpStm);
                            startOffset = destIfdTemp.getNextIFDOffset();
                        }

                        rndinpStm.setCurrentPosition(startOffset);
                        int mPos = rndinpStm.getCurrentPosition();
                        destIfd = new Tif6IFD(rndinpStm);
                        noOftagsInNewGenPrivateTag = destIfd.getNumberOfFields();
                        startOffset = destIfd.getNextIFDOffset();
                        nextOffset = mPos + 2 + noOftagsInNewGenPrivateTag * 12;
                    }
                    if (startOffset != 0) {
                        rndinpStm.setCurrentPosition(startOffset);
                        int prevPos = rndinpStm.getCurrentPosition();
                        Tif6IFD tiffIFD = new Tif6IFD(rndinpStm);
                        noOftagsInNewGenPrivateTag = tiffIFD.getNumberOfFields();
                        Tif6Field tifField = null;
                        if ((tifField = tiffIFD.getField(65000)) != null) {
                            mPrivateTagSpaceFound = 1;
                            mPrivateTagOffset = tifField.m_iValue;
                            rndinpStm.setCurrentPosition(mPrivateTagOffset);
                            entryToBeUpdated = 0;
                            for (int i = 0; i < 8; i++) {
                                short readGroupId = rndinpStm.readShort();
                                int readTagCount = rndinpStm.readInt();
                                if (readTagCount != 0)
                                    entryToBeUpdated++;
                                if (readTagCount != 0 && readGroupId == groupno) {
                                    mTagAlready = 1;
                                    matchedGroupEntry = i;
                                }
                                rndinpStm.skip(4L);
                            }

                        }
                        if (mPrivateTagSpaceFound == 0)
                            throw new NGIMException(-7041);
                        if (mTagAlready == 0)
                            throw new NGIMException(-7043);
                        entryToBeUpdated--;
                        // With other groups left, the entry is zeroed and the break ends the
                        // switch. Otherwise the IFD is rewritten without tag 65000 at writeOffset,
                        // and the pointer at nextOffset is redirected to it.
                        if (mTagAlready != 0) {
                            if (entryToBeUpdated > 0) {
                                rndOutStm.setCurrentPosition(mPrivateTagOffset + matchedGroupEntry * 10);
                                rndOutStm.writeShort((short) 0);
                                rndOutStm.writeInt(0);
                                rndOutStm.writeInt(0);
                                break;
                            }
                            rndinpStm.setCurrentPosition(prevPos + 2);
                            rndOutStm.setCurrentPosition(writeOffset);
                            tiffIFD.deleteField(65000);
                            tiffIFD.writeIFD(rndOutStm, tiffIFD, writeOffset);
                            finalNextOffset = rndOutStm.getCurrentPosition();
                            rndOutStm.setCurrentPosition(nextOffset);
                            rndOutStm.writeInt(writeOffset);
                            writeOffset = finalNextOffset;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Adds group groupno, holding tag tagid and data, to the private table of page pageNo
     * (0-based, or -1 for all pages) through newgenPrivateTag with action 1. A table is created on
     * any page that has none.
     */
    public void putPrivateTagInfo(RandomInputStream rndinpStm, RandomOutputStream rndOutStm, short tagid, short groupno, int pageNo, byte data[])
            throws NGIMException, IOException, IllegalAccessException {
        newgenPrivateTag(rndinpStm, rndOutStm, tagid, groupno, 1, pageNo, data);
    }

    /**
     * Extracts page pageNo of a TIFF that starts offset bytes into isSourceFile and writes it to
     * dst as a single-page TIFF.
     */
    public static void retrieveISPage(String isSourceFile, long offset, int pageNo, OutputStream dst)
            throws IOException, NGIMException, IllegalAccessException {
        RandomInputStreamSource ris = new RandomInputStreamSource(isSourceFile);
        RandomInputStream rrf = ris.getStream();
        // The base offset is set before any read, so header parsing and page lookup run against
        // the embedded TIFF.
        rrf.setBaseOffset(offset);
        RandomOutputStreamSource ros = new RandomOutputStreamSource(dst);
        RandomOutputStream rof = ros.getStream();
        retrieveTif6Page(rrf, pageNo, rof);
        rof.flush();
        rof.close();
        ris = null;
        ros = null;
        rrf.close();
        rrf = null;
        rof = null;
        dst = null;
    }

    /**
     * Writes page pageNo of the input as a complete single-page TIFF. That is an 8-byte header in
     * the input's byte order pointing to offset 8, then the page at 8 with a next pointer of 0,
     * which ends the chain. A page that does not exist gives -7081.
     */
    static final void retrieveTif6Page(RandomInputStream rndInpStrm, int pageNo, RandomOutputStream rndOutStrm)
            throws IOException, NGIMException, IllegalAccessException {
        if (rndInpStrm == null)
            throw new NGIMException(-7055);
        if (rndOutStrm == null)
            throw new NGIMException(-7057);
        int mReadFormat = 1;
        int mCurrentPos = 0;
        int mFirstPage = 0;
        int iWriteNext = 8;
        mCurrentPos = getPageOffset(rndInpStrm, pageNo);
        if (mCurrentPos == 0)
            throw new NGIMException(-7081);
        if (rndInpStrm.getReadFormat())
            rndOutStrm.setLEWriteFormat();
        else
            mReadFormat = 0;
        // writeTiffHeader takes a big-endian flag, hence mReadFormat == 0.
        writeTiffHeader(rndOutStrm, iWriteNext, mReadFormat == 0);
        writePageTif6(rndInpStrm, mCurrentPos, rndOutStrm, iWriteNext, mReadFormat == 0, 0);
    }

    /**
     * Opens srcFile and writes its page pageNo to sink as a single-page TIFF; the finally block
     * closes both stream wrappers, even on failure.
     */
    public static final void retrieveTif6Page(String srcFile, int pageNo, OutputStream sink)
            throws IOException, NGIMException, IllegalAccessException {
        if (srcFile == null)
            throw new NGIMException(-7055);
        if (sink == null)
            throw new NGIMException(-7057);
        RandomInputStreamSource rndInpStreamSourceSrc = new RandomInputStreamSource(srcFile);
        RandomInputStream rndInpStrm = rndInpStreamSourceSrc.getStream();
        RandomOutputStream rndOutStrm = new RandomOutputStream(sink);
        try {
            retrieveTif6Page(rndInpStrm, pageNo, rndOutStrm);
        }
        finally {
            rndOutStrm.close();
            rndInpStrm.close();
        }
    }

    /**
     * Same as the OutputStream variant, except that the result goes to the file destFile through a
     * RandomOutputStreamSource.
     */
    public static final void retrieveTif6Page(String srcFile, int iSrcPageNo, String destFile)
            throws IOException, NGIMException, IllegalAccessException {
        if (srcFile == null)
            throw new NGIMException(-7055);
        if (destFile == null)
            throw new NGIMException(-7057);
        RandomInputStreamSource rndInpStreamSourceSrc = new RandomInputStreamSource(srcFile);
        RandomInputStream rndInpStrm = rndInpStreamSourceSrc.getStream();
        RandomOutputStreamSource rndOutStreamSourceDest = new RandomOutputStreamSource(destFile);
        RandomOutputStream rndOutStrm = rndOutStreamSourceDest.getStream();
        try {
            retrieveTif6Page(rndInpStrm, iSrcPageNo, rndOutStrm);
        }
        finally {
            rndOutStrm.close();
            rndInpStrm.close();
        }
    }

    /**
     * Encodes the image with JpegEncoder and writes it as a single-page, single-strip TIFF with
     * Compression 7 and three 8-bit samples, using the little-endian writers. The 13-entry IFD
     * sits at 8. After it come the values that do not fit their slots (BitsPerSample, the two
     * resolutions and a 16-byte software string), then the JPEG data. The slots are patched once
     * those positions are known, and dstRandomOStream is flushed and closed at the end.
     */
    public static void saveIntoJpeg7CompressedTif(NG_BufferedImageOperations imageOperations, RandomOutputStream dstRandomOStream)
            throws IOException, NGIMException, IllegalAccessException {
    	RandomOutputStream inputToJpegEncoder = null;
        int valueFieldSize = 4;
        int tagCount = 0;
        int bitsPerSampleOffset = 0;
        int xResolutionOffset = 0;
        int yResolutionOffset = 0;
        int tagCountPosition = 0;
        int stripOffsetsOffset = 0;
        int softwareOffset = 0;
        int stripByteCountsOffset = 0;
        int imageDataOffset = 0;
        int samplesPerPixel = 3;
        int mStartBaseLocation = 0;
        int firstIFDOffset = 8;
        int width = imageOperations.ImageDimension.width;
        int height = imageOperations.ImageDimension.height;
        int xDpi = imageOperations.XDPI;
        int yDpi = imageOperations.YDPI;
        dstRandomOStream.setCurrentPosition(mStartBaseLocation);
        dstRandomOStream.write(Defaults.TIFF_BYTE_ORDER_RIIS);
        dstRandomOStream.writeShortLE(Defaults.TIFF_FILE_ID);
        dstRandomOStream.writeIntLE(firstIFDOffset);
        // The entry count written here is overwritten later with tagCount, through
        // tagCountPosition.
        tagCountPosition = dstRandomOStream.getCurrentPosition();
        dstRandomOStream.writeShort((short) 12);
        writeTag(dstRandomOStream, (short) 256, (short) 4, 1, width);
        tagCount++;
        writeTag(dstRandomOStream, (short) 257, (short) 4, 1, height);
        tagCount++;
        writeTag(dstRandomOStream, (short) 258, (short) 3, samplesPerPixel, 0);
        // Each writeTag leaves the stream just after the entry, so the position minus 4 is that
        // entry's value slot, remembered for patching.
        bitsPerSampleOffset = dstRandomOStream.getCurrentPosition() - valueFieldSize;
        tagCount++;
        writeTag(dstRandomOStream, (short) 259, (short) 3, 1, 7);
        tagCount++;
        writeTag(dstRandomOStream, (short) 262, (short) 3, 1, 2);
        tagCount++;
        writeTag(dstRandomOStream, (short) 273, (short) 4, 1, 0);
        stripOffsetsOffset = dstRandomOStream.getCurrentPosition() - valueFieldSize;
        tagCount++;
        writeTag(dstRandomOStream, (short) 277, (short) 3, 1, 3);
        tagCount++;
        // RowsPerStrip equals the height, so the whole image is one strip.
        writeTag(dstRandomOStream, (short) 278, (short) 4, 1, height);
        tagCount++;
        writeTag(dstRandomOStream, (short) 279, (short) 4, 1, 0);
        stripByteCountsOffset = dstRandomOStream.getCurrentPosition() - valueFieldSize;
        tagCount++;
        // The X and Y resolutions are rationals, filled in later as dpi over 1; the unit written
        // below is 2, inches.
        writeTag(dstRandomOStream, (short) 282, (short) 5, 1, 0);
        xResolutionOffset = dstRandomOStream.getCurrentPosition() - valueFieldSize;
        tagCount++;
        writeTag(dstRandomOStream, (short) 283, (short) 5, 1, 0);
        yResolutionOffset = dstRandomOStream.getCurrentPosition() - valueFieldSize;
        tagCount++;
        writeTag(dstRandomOStream, (short) 296, (short) 3, 1, 2);
        tagCount++;
        writeTag(dstRandomOStream, (short) 305, (short) 2, 16, 0);
        softwareOffset = dstRandomOStream.getCurrentPosition() - valueFieldSize;
        tagCount++;
        // A next-IFD pointer of 0 ends the chain after this single page.
        dstRandomOStream.writeIntLE(0);
        // Out-of-line values start right after the IFD. Example: 13 entries take 2 + 156 + 4 = 162
        // bytes from 8. BitsPerSample then goes at 170, XResolution at 176, YResolution at 184,
        // the software string at 192 and the JPEG data at 208.
        int currentLocation = dstRandomOStream.getCurrentPosition();
        // fill in the out-of-line tag values
        if (tagCountPosition != 0) {
            dstRandomOStream.setCurrentPosition(tagCountPosition);
            dstRandomOStream.writeShortLE((short) tagCount);
        }
        if (bitsPerSampleOffset != 0) {
            dstRandomOStream.setCurrentPosition(bitsPerSampleOffset);
            dstRandomOStream.writeIntLE(currentLocation);
            dstRandomOStream.setCurrentPosition(currentLocation);
            dstRandomOStream.writeShortLE((short) 8);
            dstRandomOStream.writeShortLE((short) 8);
            dstRandomOStream.writeShortLE((short) 8);
            currentLocation = dstRandomOStream.getCurrentPosition();
        }
        if (xResolutionOffset != 0) {
            dstRandomOStream.setCurrentPosition(xResolutionOffset);
            dstRandomOStream.writeIntLE(currentLocation);
            dstRandomOStream.setCurrentPosition(currentLocation);
            dstRandomOStream.writeIntLE(xDpi);
            dstRandomOStream.writeIntLE(1);
            currentLocation = dstRandomOStream.getCurrentPosition();
        }
        if (yResolutionOffset != 0) {
            dstRandomOStream.setCurrentPosition(yResolutionOffset);
            dstRandomOStream.writeIntLE(currentLocation);
            dstRandomOStream.setCurrentPosition(currentLocation);
            dstRandomOStream.writeIntLE(yDpi);
            dstRandomOStream.writeIntLE(1);
            currentLocation = dstRandomOStream.getCurrentPosition();
        }
        if (softwareOffset != 0) {
            dstRandomOStream.setCurrentPosition(softwareOffset);
            dstRandomOStream.writeIntLE(currentLocation);
            dstRandomOStream.setCurrentPosition(currentLocation);
            dstRandomOStream.write("NEWGEN - NIPLJ2 ".getBytes());
            currentLocation = dstRandomOStream.getCurrentPosition();
        }
        if (stripOffsetsOffset != 0) {
            dstRandomOStream.setCurrentPosition(stripOffsetsOffset);
            dstRandomOStream.writeIntLE(currentLocation);
            imageDataOffset = currentLocation;
        }
        // The JPEG goes to a memory buffer first because StripByteCounts needs its size.
        // getCurrentPosition gives the bytes written, and only that many are copied from the
        // buffer.
        JpegEncodeParam imageJpegEncParam = new JpegEncodeParam(70, xDpi, yDpi);
        inputToJpegEncoder = new RandomOutputStream(new ByteArrayOutputStream());
        new JpegEncoder(imageOperations, imageJpegEncParam, inputToJpegEncoder, true).startProduction();
        byte data[] = inputToJpegEncoder.getByteSource();
        int imageDataSize = inputToJpegEncoder.getCurrentPosition();
        dstRandomOStream.setCurrentPosition(stripByteCountsOffset);
        dstRandomOStream.writeIntLE(imageDataSize);
        dstRandomOStream.setCurrentPosition(imageDataOffset);
        dstRandomOStream.write(data, 0, inputToJpegEncoder.getCurrentPosition());
        inputToJpegEncoder.close();
        inputToJpegEncoder = null;
        dstRandomOStream.flush();
        dstRandomOStream.close();
    }

    /**
     * Wraps an existing JPEG stream, unchanged, as a single-page TIFF with Compression 7.
     * Resolution is taken from its JFIF APP0 segment, and size and band count from its SOF0
     * segment. A stream that does not start with 255, 216 keeps the defaults: 96 dpi, size 0 and
     * three bands. The layout matches the other overload, and randomOutputStream is flushed and
     * closed at the end.
     */
    public static void saveIntoJpeg7CompressedTif(byte jpegLoc[], RandomOutputStream randomOutputStream)
            throws IOException, NGIMException, IllegalAccessException {
        int tagCount = 0;
        int imageDataOffset = 0;
        int valueFieldSize = 4;
        int stripByteCountsOffset = 0;
        int bitsPerSampleOffset = 0;
        int tagCountPosition = 0;
        int stripOffsetsOffset = 0;
        int yResolutionOffset = 0;
        int softwareOffset = 0;
        int xResolutionOffset = 0;
        int firstIFDOffset = 8;
        int width = 0;
        int height = 0;
        int xDpi = 96;
        int yDpi = 96;
        int bandType = 3; // 8: one 8-bit grey band, 3: three colour bands
        RandomInputStream rInputStream = new RandomInputStream(jpegLoc);
        rInputStream.setCurrentPosition(0);
        int c1 = rInputStream.read();
        int c2 = rInputStream.read();
        // look for the JFIF APP0 segment to get the resolution
        if (c1 == 255 && c2 == 216) {
            // The scan skips to the next 255 byte and reads the marker byte after it. It stops at
            // the first APP0 (224) or at the end of the data.
            boolean flag = false;
            int a = 0;
            do {
                if (flag)
                    break;
                while (a != 255) {
                    a = rInputStream.read();
                    if (a == -1) {
                        flag = true;
                        break;
                    }
                }
                a = rInputStream.read();
                if (a == -1) {
                    flag = true;
                    break;
                }
                if (a == 224) {
                    // After the length come 5 identifier bytes, 2 version bytes and the unit; the
                    // densities are read high byte first as signed 16-bit values.
                    int segmentLength = rInputStream.read() << 8 | rInputStream.read();
                    int identifier_1 = rInputStream.read();
                    int identifier_2 = rInputStream.read();
                    int identifier_3 = rInputStream.read();
                    int identifier_4 = rInputStream.read();
                    int identifier_5 = rInputStream.read();
                    int versionHigh = rInputStream.read();
                    int versionLow = rInputStream.read();
                    int unit = rInputStream.read();
                    int dpiH = (short) (rInputStream.read() << 8 | rInputStream.read());
                    int dpiV = (short) (rInputStream.read() << 8 | rInputStream.read());
                    switch (unit) {
                        // Unit 1 is dots per inch and is used as it is. Unit 2 is dots per cm,
                        // multiplied by 2.54 and rounded, so 118 per cm gives 299.72, stored as
                        // 300. Any other unit keeps 96 and still ends the scan.
                        case 1:
                            xDpi = dpiH;
                            yDpi = dpiV;
                            flag = true;
                            break;

                        case 2:
                            // dots per cm times 2.54 cm per inch
                            double dpiHD = (double) dpiH * 2.54D;
                            double dpiVD = (double) dpiV * 2.54D;
                            xDpi = (int) Math.round(dpiHD);
                            yDpi = (int) Math.round(dpiVD);
                            flag = true;
                            break;

                        default:
                            flag = true;
                            break;
                    }
                }
            } while (true);
        }
        rInputStream.setCurrentPosition(0);
        // look for the SOF0 segment to get the dimensions and band count
        if (c1 == 255 && c2 == 216) {
            boolean flag = false;
            int a = 0;
            do {
                if (flag)
                    break;
                while (a != 255) {
                    a = rInputStream.read();
                    if (a == -1) {
                        flag = true;
                        break;
                    }
                }
                a = rInputStream.read();
                if (a == -1) {
                    flag = true;
                    break;
                }
                // After the 2 length bytes and the precision, SOF0 (192) gives the height, then
                // the width, each as a signed 16-bit value, and then the component count. A count
                // of 1 marks a grey image; 3 or any other count keeps three bands.
                if (a == 192) {
                    int lengthHigh = rInputStream.read();
                    int lengthLow = rInputStream.read();
                    int precision = rInputStream.read();
                    int heightHigh = rInputStream.read();
                    int heightLow = rInputStream.read();
                    int widthHigh = rInputStream.read();
                    int widthLow = rInputStream.read();
                    int heightJpg = (short) (heightHigh << 8 | heightLow);
                    int widthJpg = (short) (widthHigh << 8 | widthLow);
                    height = heightJpg;
                    width = widthJpg;
                    int iBandCount = rInputStream.read();
                    if (iBandCount == 1)
                        bandType = 8;
                    else
                        if (iBandCount == 3)
                            bandType = 3;
                    flag = true;
                }
            } while (true);
        }
        rInputStream.close();
        rInputStream = null;
        RandomOutputStream inputToJpegEncoder = randomOutputStream;
        inputToJpegEncoder.setCurrentPosition(0);
        inputToJpegEncoder.write(Defaults.TIFF_BYTE_ORDER_RIIS);
        inputToJpegEncoder.writeShortLE(Defaults.TIFF_FILE_ID);
        inputToJpegEncoder.writeIntLE(firstIFDOffset);
        tagCountPosition = inputToJpegEncoder.getCurrentPosition();
        inputToJpegEncoder.writeShortLE((short) 0);
        writeTag(inputToJpegEncoder, (short) 256, (short) 4, 1, width);
        tagCount++;
        writeTag(inputToJpegEncoder, (short) 257, (short) 4, 1, height);
        tagCount++;
        // A grey image has one 8-bit sample, which fits in the slot inline, so bitsPerSampleOffset
        // stays 0 and no BitsPerSample block is written. Colour images get three 8-bit values out
        // of line. Photometric is 1 for grey and 2 for colour, and SamplesPerPixel is 1 or 3.
        if (bandType == 8)
            writeTag(inputToJpegEncoder, (short) 258, (short) 3, 1, bandType);
        else {
            writeTag(inputToJpegEncoder, (short) 258, (short) 3, 3, 0);
            bitsPerSampleOffset = inputToJpegEncoder.getCurrentPosition() - valueFieldSize;
        }
        tagCount++;
        writeTag(inputToJpegEncoder, (short) 259, (short) 3, 1, 7);
        tagCount++;
        writeTag(inputToJpegEncoder, (short) 262, (short) 3, 1, bandType == 8 ? 1 : 2);
        tagCount++;
        writeTag(inputToJpegEncoder, (short) 273, (short) 4, 1, 0);
        stripOffsetsOffset = inputToJpegEncoder.getCurrentPosition() - valueFieldSize;
        tagCount++;
        if (bandType == 3) {
            writeTag(inputToJpegEncoder, (short) 277, (short) 3, 1, 3);
            tagCount++;
        } else {
            writeTag(inputToJpegEncoder, (short) 277, (short) 3, 1, 1);
            tagCount++;
        }
        writeTag(inputToJpegEncoder, (short) 278, (short) 4, 1, height);
        tagCount++;
        writeTag(inputToJpegEncoder, (short) 279, (short) 4, 1, 0);
        stripByteCountsOffset = inputToJpegEncoder.getCurrentPosition() - valueFieldSize;
        tagCount++;
        writeTag(inputToJpegEncoder, (short) 282, (short) 5, 1, 0);
        xResolutionOffset = inputToJpegEncoder.getCurrentPosition() - valueFieldSize;
        tagCount++;
        writeTag(inputToJpegEncoder, (short) 283, (short) 5, 1, 0);
        yResolutionOffset = inputToJpegEncoder.getCurrentPosition() - valueFieldSize;
        tagCount++;
        writeTag(inputToJpegEncoder, (short) 296, (short) 3, 1, 2);
        tagCount++;
        writeTag(inputToJpegEncoder, (short) 305, (short) 2, 16, 0);
        softwareOffset = inputToJpegEncoder.getCurrentPosition() - valueFieldSize;
        tagCount++;
        inputToJpegEncoder.writeIntLE(0);
        // Values follow as in the other overload. For a grey image the absent BitsPerSample block
        // moves everything 6 bytes down: XResolution at 170, YResolution at 178, the software
        // string at 186 and the data at 202.
        int currentLocation = inputToJpegEncoder.getCurrentPosition();
        // fill in the out-of-line tag values
        if (tagCountPosition != 0) {
            inputToJpegEncoder.setCurrentPosition(tagCountPosition);
            inputToJpegEncoder.writeShortLE((short) tagCount);
        }
        if (bitsPerSampleOffset != 0) {
            inputToJpegEncoder.setCurrentPosition(bitsPerSampleOffset);
            inputToJpegEncoder.writeIntLE(currentLocation);
            inputToJpegEncoder.setCurrentPosition(currentLocation);
            inputToJpegEncoder.writeShortLE((short) 8);
            inputToJpegEncoder.writeShortLE((short) 8);
            inputToJpegEncoder.writeShortLE((short) 8);
            currentLocation = inputToJpegEncoder.getCurrentPosition();
        }
        if (xResolutionOffset != 0) {
            inputToJpegEncoder.setCurrentPosition(xResolutionOffset);
            inputToJpegEncoder.writeIntLE(currentLocation);
            inputToJpegEncoder.setCurrentPosition(currentLocation);
            inputToJpegEncoder.writeIntLE(xDpi);
            inputToJpegEncoder.writeIntLE(1);
            currentLocation = inputToJpegEncoder.getCurrentPosition();
        }
        if (yResolutionOffset != 0) {
            inputToJpegEncoder.setCurrentPosition(yResolutionOffset);
            inputToJpegEncoder.writeIntLE(currentLocation);
            inputToJpegEncoder.setCurrentPosition(currentLocation);
            inputToJpegEncoder.writeIntLE(yDpi);
            inputToJpegEncoder.writeIntLE(1);
            currentLocation = inputToJpegEncoder.getCurrentPosition();
        }
        if (softwareOffset != 0) {
            inputToJpegEncoder.setCurrentPosition(softwareOffset);
            inputToJpegEncoder.writeIntLE(currentLocation);
            inputToJpegEncoder.setCurrentPosition(currentLocation);
            inputToJpegEncoder.write("NEWGEN - NIPLJ2 ".getBytes());
            currentLocation = inputToJpegEncoder.getCurrentPosition();
        }
        if (stripOffsetsOffset != 0) {
            inputToJpegEncoder.setCurrentPosition(stripOffsetsOffset);
            inputToJpegEncoder.writeIntLE(currentLocation);
            imageDataOffset = currentLocation;
        }
        // The JPEG bytes are stored unchanged, and StripByteCounts is their full length.
        int iJPEGDataSize = jpegLoc.length;
        inputToJpegEncoder.setCurrentPosition(stripByteCountsOffset);
        inputToJpegEncoder.writeIntLE(iJPEGDataSize);
        inputToJpegEncoder.setCurrentPosition(imageDataOffset);
        inputToJpegEncoder.write(jpegLoc);
        inputToJpegEncoder.flush();
        inputToJpegEncoder.close();
    }

    /**
     * Copies the page whose IFD is at offset into rndOutStrm at writeOffset and returns the
     * position just after everything written. The IFD's 2 + 12n + 4 bytes are reserved first and
     * written last. In between come the out-of-line values, the JPEG interchange data, the strip
     * offsets list when there are several strips, the strip data, and the private table with its
     * blocks. A nextOffset of 0 or more becomes the next pointer; a negative one points it at the
     * returned end.
     */
    static int writePageTif6(RandomInputStream rndInpStrm, int offset, RandomOutputStream rndOutStrm, int writeOffset, boolean mSrcByteOrder, int nextOffset)
            throws NGIMException, IOException, IllegalAccessException {
        int rByte = 0;
        int mThisSplitFieldCount = 0;
        int iLengthOfCurrentField = 0;
        int i = 0;
        int mprivateTagLen = 0;
        int lTempCounter = 0;
        int lTempCounter1 = 0;
        int lStripOffSetTagPosition = 0;
        Tif6Field tiffField = null;
        rndInpStrm.setCurrentPosition(offset);
        long mCounter = 0L;
        Tif6IFD tiffIFD = new Tif6IFD(rndInpStrm);
        Tif6IFD destIFD = new Tif6IFD(tiffIFD);
        int mRefSize = 1;
        int mStripRefSize = 1;
        int lCompressionValue = 0;
        int lImageLengthValue = 0;
        int lImageWidthValue = 0;
        int lStripOffSetCount = 0;
        int lRowsPerStripValue = 0;
        int lBitsPerSample = 0;
        int lStripByteCountValue = 0;
        int lBytesPerSample = 0;
        int lSamplesPerPixelValue = 0;
        int iBytesPerPixel = 0;
        byte mCharDataArray[] = null;
        int mIntDataArray[] = null;
        long mLongDataArray[] = null;
        rndInpStrm.setCurrentPosition(offset);
        int mIFDDestinationAddress = writeOffset;
        // Example: 12 fields at writeOffset 8 reserve 2 + 144 + 4 = 150 bytes, so values start at
        // 158.
        int mCurrentPos = writeOffset + (2 + 12 * tiffIFD.getNumberOfFields() + 4);
        Enumeration elements = tiffIFD.getFields().elements();
        int iReadAddress = 0;
        // write the out-of-line values of the fields after the IFD
        do {
            if (!elements.hasMoreElements())
                break;
            tiffField = (Tif6Field) elements.nextElement();
            Tif6Field destField = destIFD.getField(tiffField.m_siTagCode);
            // The raw StripByteCounts and JPEGInterchangeFormatLength values are kept for the
            // comparison after the loop; each stays 0 when its tag is absent.
            if (tiffField.m_siTagCode == 279)
                lStripOffSetCount = tiffField.m_iValue;
            if (tiffField.m_siTagCode == 514)
                mprivateTagLen = tiffField.m_iValue;
            switch (tiffField.m_siType) {
                case 1:
                case 2:
                case 6:
                case 7:
                    mCharDataArray = (byte[]) destField.m_DataObject;
                    // BYTE-like values longer than the 4-byte slot are copied to mCurrentPos, and
                    // the copied field is pointed there.
                    if (tiffField.m_iLength > 4 && (destField.m_siTagCode & 0xffff) != -536) {
                        iReadAddress = mCurrentPos;
                        destField.m_iValue = iReadAddress;
                        rndOutStrm.setCurrentPosition(iReadAddress);
                        rndOutStrm.write(mCharDataArray);
                        mCurrentPos += tiffField.m_iLength;
                    }
                    break;

                case 3:
                case 8:
                    // SHORT lists longer than 2 and LONG lists longer than 1 are copied out of
                    // line, except StripOffsets. Its field is pointed at the current position
                    // without copying or advancing, and its list is written with the strips later.
                    if (tiffField.m_iLength > 2) {
                        destField.m_iValue = mCurrentPos;
                        if (tiffField.m_siTagCode != 273) {
                            mIntDataArray = (int[]) tiffField.m_DataObject;
                            rndOutStrm.setCurrentPosition(mCurrentPos);
                            for (rByte = 0; rByte < mIntDataArray.length; rByte++)
                                rndOutStrm.writeShort((short) (0xffff & mIntDataArray[rByte]));

                            mCurrentPos += 2 * tiffField.m_iLength;
                        }
                    }
                    break;

                case 4:
                case 9:
                case 11:
                    if (tiffField.m_iLength > 1) {
                        destField.m_iValue = mCurrentPos;
                        if (tiffField.m_siTagCode != 273) {
                            mIntDataArray = (int[]) tiffField.m_DataObject;
                            rndOutStrm.setCurrentPosition(mCurrentPos);
                            for (rByte = 0; rByte < mIntDataArray.length; rByte++)
                                rndOutStrm.writeInt(mIntDataArray[rByte]);

                            mCurrentPos += 4 * tiffField.m_iLength;
                        }
                    }
                    break;

                case 5:
                case 10:
                case 12:
                    // Rational and 8-byte values are always out of line. Each value is two 4-byte
                    // ints, so n values take 8n bytes.
                    destField.m_iValue = mCurrentPos;
                    mIntDataArray = (int[]) tiffField.m_DataObject;
                    rndOutStrm.setCurrentPosition(mCurrentPos);
                    for (rByte = 0; rByte < mIntDataArray.length; rByte++)
                        rndOutStrm.writeInt(mIntDataArray[rByte]);

                    mCurrentPos += tiffField.m_iLength * 2 * 4;
                    break;
            }
        } while (true);
        // This static flag is shared with isTifJpegCompressed. When StripByteCounts and
        // JPEGInterchangeFormatLength hold the same value, or both are absent, the interchange
        // data is taken to be the strip itself. It is then not copied, and field 513 ends up at
        // the position where the strip data is written.
        m_bSkipJpegHeaderLength = false;
        if (lStripOffSetCount == mprivateTagLen)
            m_bSkipJpegHeaderLength = true;
        Tif6Field dOffset = destIFD.getField(513);
        Tif6Field sOffset = tiffIFD.getField(513);
        Tif6Field sLen = tiffIFD.getField(514);
        // The JPEG interchange block is copied just after the field values. A start position
        // beyond the input's length is printed and rethrown as EOFException.
        if (dOffset != null && sOffset != null && sLen != null) {
            dOffset.m_iValue = mCurrentPos;
            try {
                rndInpStrm.setCurrentPosition(sOffset.m_iValue);
                if (rndInpStrm.getCurrentPosition() > rndInpStrm.getTotalLength())
                    throw new EOFException();
            } catch (EOFException e) {
                System.out.println("Reached End of file while reading JpegInterchangeFormat tag");
                e.printStackTrace();
                throw e;
            }
            if (!m_bSkipJpegHeaderLength) {
                byte mJpegData[] = new byte[checkedLength(rndInpStrm, sLen.m_iValue)];
                rndInpStrm.read(mJpegData, 0, sLen.m_iValue);
                rndOutStrm.setCurrentPosition(mCurrentPos);
                rndOutStrm.write(mJpegData);
                mCurrentPos += sLen.m_iValue;
            }
        }
        Tif6Field dStripOffset = destIFD.getField(273);
        Tif6Field sStripOffset = tiffIFD.getField(273);
        mStripRefSize = 1;
        // xx marks where the strip offsets list goes when there is more than one strip.
        int xx = mCurrentPos;
        Tif6Field sStripByteCount = tiffIFD.getField(279);
        // Without StripByteCounts, a one-strip count is made from the input's total length minus
        // mCurrentPos and the base offset.
        if (sStripByteCount == null) {
            int mSC[] = new int[1];
            int mSCLen = 0;
            mSCLen = rndInpStrm.getTotalLength() - (mCurrentPos + (int) rndInpStrm.getBaseOffset());
            mSC[0] = mSCLen;
            sStripByteCount = new Tif6Field();
            sStripByteCount.m_siTagCode = 279;
            sStripByteCount.m_siType = 4;
            sStripByteCount.m_iLength = 1;
            sStripByteCount.m_iValue = mSCLen;
            sStripByteCount.m_DataObject = mSC;
        }
        // Compression, ImageLength and ImageWidth are read unconditionally; RowsPerStrip defaults
        // to the image length, meaning one strip.
        lCompressionValue = tiffIFD.getField(259).m_iValue;
        lImageLengthValue = tiffIFD.getField(257).m_iValue;
        lImageWidthValue = tiffIFD.getField(256).m_iValue;
        lRowsPerStripValue = lImageLengthValue;
        if (tiffIFD.getField(278) != null)
            lRowsPerStripValue = tiffIFD.getField(278).m_iValue;
        Tif6Field sBitsPerSample = tiffIFD.getField(258);
        Tif6Field sSamplesPerPixel = tiffIFD.getField(277);
        // lSamplesPerPixel holds bits per pixel. It is 24 when SamplesPerPixel is 3, because a
        // three-value BitsPerSample does not fit in its slot, so its value is an offset. Otherwise
        // it is the BitsPerSample value, or 1 when BitsPerSample is absent.
        int lSamplesPerPixel = 0;
        if (sBitsPerSample != null) {
            if (sSamplesPerPixel != null) {
                if (sSamplesPerPixel.m_iValue == 3)
                    lSamplesPerPixel = 24;
                else
                    lSamplesPerPixel = sBitsPerSample.m_iValue;
            } else {
                lSamplesPerPixel = sBitsPerSample.m_iValue;
            }
        } else {
            lSamplesPerPixel = 1;
        }
        // uncompressed single-strip image: recompute the strip byte count
        if (lCompressionValue == 1 && lRowsPerStripValue == lImageLengthValue)
            if (lSamplesPerPixel == 24) {
                // For uncompressed single-strip data, the byte count is recomputed from the image
                // size. That is 3 bytes per pixel at 24 bits and 1 at 8 bits; at 4 and 1 bits each
                // row is rounded up to whole bytes. Example: 1700 by 2200 at 1 bit gives (1700 +
                // 7) >> 3 = 213 bytes per row, 468,600 in all. Other depths keep the stored count.
                sStripByteCount.m_iValue = lImageLengthValue * lImageWidthValue * 3;
                ((int[]) sStripByteCount.m_DataObject)[0] = lImageLengthValue * lImageWidthValue * 3;
            } else
                if (lSamplesPerPixel == 8) {
                    sStripByteCount.m_iValue = lImageLengthValue * lImageWidthValue;
                    ((int[]) sStripByteCount.m_DataObject)[0] = lImageLengthValue * lImageWidthValue;
                } else
                    if (lSamplesPerPixel == 4) {
                        sStripByteCount.m_iValue = lImageLengthValue * (lImageWidthValue + 1 >> 1);
                        ((int[]) sStripByteCount.m_DataObject)[0] = lImageLengthValue * (lImageWidthValue + 1 >> 1);
                    } else
                        if (lSamplesPerPixel == 1) {
                            sStripByteCount.m_iValue = lImageLengthValue * (lImageWidthValue + 7 >> 3);
                            ((int[]) sStripByteCount.m_DataObject)[0] = lImageLengthValue * (lImageWidthValue + 7 >> 3);
                        }
        // StripOffsets is always written as LONG. With several strips, the list of new addresses
        // takes n × 4 bytes at xx, each strip is copied after it, and its address goes into the
        // list. A single strip's address is stored in the field itself. The buffer is sized from
        // the first strip and grows for a larger one. Example: strips of 4000 and 3000 bytes with
        // xx at 300 put the list at 300 and the strips at 308 and 4308.
        if (dStripOffset != null && sStripOffset != null) {
            int mStripOffset[] = (int[]) sStripOffset.m_DataObject;
            dStripOffset.m_siType = 4;
            if (sStripOffset.m_iLength > 1) {
                dStripOffset.m_iValue = mCurrentPos;
                mCurrentPos += dStripOffset.m_iLength * 4;
                int mSC[] = (int[]) sStripByteCount.m_DataObject;
                byte b[] = new byte[checkedLength(rndInpStrm, mSC[0])];
                for (int i5 = 0; i5 < mSC.length; i5++) {
                    rndOutStrm.setCurrentPosition(xx + i5 * 4);
                    rndOutStrm.writeInt(mCurrentPos);
                    rndOutStrm.setCurrentPosition(mCurrentPos);
                    if (checkedLength(rndInpStrm, mSC[i5]) > b.length)
                        b = new byte[mSC[i5]];
                    rndInpStrm.setCurrentPosition(mStripOffset[i5]);
                    rndInpStrm.read(b, 0, mSC[i5]);
                    rndOutStrm.write(b, 0, mSC[i5]);
                    mCurrentPos += mSC[i5];
                }

            } else
                if (dStripOffset.m_iLength == 1) {
                    dStripOffset.m_iValue = mCurrentPos;
                    int mSC[] = (int[]) sStripByteCount.m_DataObject;
                    int mSCLen = 0;
                    byte b[] = new byte[checkedLength(rndInpStrm, mSC[0])];
                    for (int i5 = 0; i5 < mSC.length; i5++) {
                        rndOutStrm.setCurrentPosition(mCurrentPos);
                        if (checkedLength(rndInpStrm, mSC[i5]) > b.length)
                            b = new byte[mSC[i5]];
                        rndInpStrm.setCurrentPosition(mStripOffset[i5]);
                        rndInpStrm.read(b, 0, mSC[i5]);
                        rndOutStrm.write(b, 0, mSC[i5]);
                        mCurrentPos += mSC[i5];
                    }

                }
        } else {
            // A page without StripOffsets fails with -7006.
            throw new NGIMException(-7006);
        }
        // When the page has JPEGInterchangeFormat but no JPEGInterchangeFormatLength, 513 is set
        // to the strip address written above.
        dOffset = destIFD.getField(514);
        dStripOffset = destIFD.getField(513);
        if (dOffset == null && dStripOffset != null)
            destIFD.getField(513).m_iValue = destIFD.getField(273).m_iValue;
        Tif6Field privateTagDest = destIFD.getField(-536);
        Tif6Field privateTagSource = tiffIFD.getField(65000);
        // Only a table of the 80-byte size is rebuilt. It is written at mCurrentPos, and its
        // content blocks follow it back to back.
        if (privateTagDest != null && privateTagSource != null && privateTagSource.m_iLength == 80) {
            int entryNumber = 1;
            privateTagDest.m_iValue = mCurrentPos;
            rndOutStrm.setCurrentPosition(mCurrentPos);
            byte privateContent[] = (byte[]) privateTagDest.m_DataObject;
            // offsetAt tracks where each used group's block will land. A used entry (nonzero count
            // bytes) gets offsetAt written into its offset bytes in the output's byte order.
            // offsetAt then advances by the 10-byte block header plus the data length read from
            // the source block. Example: a table at 5000 whose first group holds 12 bytes puts
            // that block at 5080 and the next at 5102.
            int offsetAt = mCurrentPos + privateTagSource.m_iLength;
            // relocate the content offset of every used group entry
            for (int index = 0; index < 8; index++)
                if ((privateContent[2 + index * 10] | privateContent[3 + index * 10] | privateContent[4 + index * 10] | privateContent[5 + index * 10]) != 0) {
                    entryNumber++;
                    // the offset in the output's byte order
                    boolean le = rndOutStrm.getWriteFormat();
                    privateContent[index * 10 + (le ? 9 : 6)] = (byte) (offsetAt >> 24 & 0xff);
                    privateContent[index * 10 + (le ? 8 : 7)] = (byte) (offsetAt >> 16 & 0xff);
                    privateContent[index * 10 + (le ? 7 : 8)] = (byte) (offsetAt >> 8 & 0xff);
                    privateContent[index * 10 + (le ? 6 : 9)] = (byte) (offsetAt & 0xff);
                    // each group content is a 10 byte header followed by its data
                    rndInpStrm.setCurrentPosition(privateTagSource.m_iValue + index * 10 + 6);
                    rndInpStrm.setCurrentPosition(rndInpStrm.readInt() + 2);
                    offsetAt += 10 + checkedLength(rndInpStrm, rndInpStrm.readInt());
                }

            rndOutStrm.write(privateContent);
            mCurrentPos += privateTagSource.m_iLength;
            // The second pass copies each used group's block in the same order. It writes the 2
            // tag-id bytes as they are, the length, a data offset pointing just past the block
            // header, and the data read from its old place. Bad offsets are printed and rethrown
            // as EOFException.
            for (int index = 0; index < 8; index++) {
                if ((privateContent[2 + index * 10] | privateContent[3 + index * 10] | privateContent[4 + index * 10] | privateContent[5 + index * 10]) == 0)
                    continue;
                rndInpStrm.setCurrentPosition(privateTagSource.m_iValue + index * 10 + 6);
                int groupContentOffset = rndInpStrm.readInt();
                try {
                    rndInpStrm.setCurrentPosition(groupContentOffset);
                    if (rndInpStrm.getCurrentPosition() > rndInpStrm.getTotalLength())
                        throw new EOFException();
                } catch (EOFException e) {
                    System.out.println("Reached End of file while reading private tag");
                    e.printStackTrace();
                    throw e;
                }
                byte lengthOfPrivateTag[] = new byte[2];
                int lengthOfPrivateTagValue = 0;
                int actualvalueofpRIVATETAG = 0;
                rndInpStrm.read(lengthOfPrivateTag, 0, 2);
                lengthOfPrivateTagValue = checkedLength(rndInpStrm, rndInpStrm.readInt());
                actualvalueofpRIVATETAG = rndInpStrm.readInt();
                try {
                    rndInpStrm.setCurrentPosition(actualvalueofpRIVATETAG);
                    if (rndInpStrm.getCurrentPosition() > rndInpStrm.getTotalLength())
                        throw new EOFException();
                } catch (EOFException e) {
                    System.out.println("Reached End of file while reading private tag");
                    e.printStackTrace();
                    throw e;
                }
                rndOutStrm.write(lengthOfPrivateTag);
                mCurrentPos += 2;
                rndOutStrm.writeInt(lengthOfPrivateTagValue);
                mCurrentPos += 4;
                rndOutStrm.writeInt(mCurrentPos + 4);
                mCurrentPos += 4;
                byte b2[] = new byte[lengthOfPrivateTagValue];
                rndInpStrm.read(b2, 0, lengthOfPrivateTagValue);
                rndOutStrm.write(b2);
                mCurrentPos += lengthOfPrivateTagValue;
            }
        }
        // nextOffset decides the chain: 0 ends it, a positive value links to an existing IFD, and
        // a negative value points at mCurrentPos, where the caller writes the next page.
        if (nextOffset >= 0)
            destIFD.setNextIFDOffset(nextOffset);
        else
            destIFD.setNextIFDOffset(mCurrentPos);
        // The IFD is written last, at the reserved writeOffset, because only now are all relocated
        // values known.
        tiffIFD.writeIFD(rndOutStrm, destIFD, mIFDDestinationAddress);
        return mCurrentPos;
    }

    /**
     * Writes one 12-byte IFD entry in little-endian order: tag, type, count, then the value or
     * offset. Because the value is a 4-byte little-endian int, a SHORT value lands in the slot's
     * first two bytes, where TIFF reads it. Callers seek back 4 bytes from the end to patch
     * offsets.
     */
    private static void writeTag(RandomOutputStream rndOutStrm, short siTagCode, short sIType, int lLength, int iVal)
            throws IOException {
        rndOutStrm.writeShortLE(siTagCode);
        rndOutStrm.writeShortLE(sIType);
        rndOutStrm.writeIntLE(lLength);
        rndOutStrm.writeIntLE(iVal);
        rndOutStrm.flush();
    }

    /**
     * Writes the byte-order mark chosen by bigEndianOrder, then the file id and firstIFDOffset.
     * The last two use the stream's current write order, so the caller must set that order to
     * match the mark first, as retrieveTif6Page does.
     */
    static void writeTiffHeader(RandomOutputStream rndOutStrm, int firstIFDOffset, boolean bigEndianOrder)
            throws IOException {
        if (bigEndianOrder)
            rndOutStrm.write(Defaults.TIFF_BYTE_ORDER_RMMS);
        else
            rndOutStrm.write(Defaults.TIFF_BYTE_ORDER_RIIS);
        rndOutStrm.writeShort(Defaults.TIFF_FILE_ID);
        rndOutStrm.writeInt(firstIFDOffset);
    }

    private static final boolean DEBUG = false;
    /**
     * The three private-tag actions, matching the private_option values newgenPrivateTag accepts:
     * 1 add, 2 modify, 3 delete.
     */
    public static final int PVTTAG_ACTION_PUT_TAG = 1;
    public static final int PVTTAG_ACTION_MODIFY_TAG = 2;
    public static final int PVTTAG_ACTION_DELETE_TAG = 3;
    /**
     * Private table layout: 8 groups of 10-byte entries make the 80-byte table length that
     * writePageTif6 checks for, and each group added gets a tag count of 1.
     */
    public static final int NO_GROUPS_IN_NEWGEN = 8;
    public static final int NO_OF_TAGS_OF_GROUP = 1;
    public static final int TOTAL_LEN_GP_CODE_TABLE = 80;
    public static final int LENGTH_OF_GROUP_ENTRY = 10;
    /**
     * Bounds for private tag ids as signed shorts, -535 to -1, which as unsigned codes are 65001
     * to 65535.
     */
    private static final short PVTTAG_MIN_CODE = -535;
    private static final short PVTTAG_MAX_CODE = -1;
    /**
     * Static defaults returned by getXYResolution, 96 each.
     */
    private static int m_iXResolution = 96;
    private static int m_iYResolution = 96;
    /**
     * Static, so it is shared by every call in the process; isTifJpegCompressed and writePageTif6
     * each set it before reading it.
     */
    private static boolean m_bSkipJpegHeaderLength = false;

}
