/*
 * Converts pixel data between formats: packed ARGB ints to and from 3-byte RGB or BGR triplets,
 * 16-bit 565 and 555 ints to 8-bit-per-channel triplets, and 1-bit or 4-bit values to and from one
 * byte per value through lookup tables in TableStore. Every method is static and no state is
 * shared between calls. Each conversion checks the destination length, and most also check the
 * source, before writing anything. A failed check throws ArrayIndexOutOfBoundsException carrying
 * the count. Small helpers fill a buffer, resize arrays and widen a short to its unsigned value.
 */
package com.garlevel.niplj.generic;

import com.garlevel.niplj.codec.tif6.TableStore;

/**
 * This is a Generic class for various General Purpose Operations.
 */

public class Generic {

    public Generic() {
    }

    /* Conversion operations, assuming source RGB order */
    public static void copyRGBByteArrayToARGBIntArray(byte[] sArray, int iSrcOff, int[] dArray, int iDestOff, int len) throws Exception {
        int i = 0, r = 0, g = 0, b = 0;
        int ALPHA;
        ALPHA = 0xFF000000;

        if (iSrcOff + len * 3 > sArray.length) {
            throw new ArrayIndexOutOfBoundsException(len);
        }
        if (iDestOff + len > dArray.length) {
            throw new ArrayIndexOutOfBoundsException(len);
        }

        for (i = 0; i < len; i++) {
            // The & 0xFF stops sign extension; without it byte 0x80 would become -128 and set
            // every high bit of the packed int.
            r = sArray[iSrcOff++] & 0xFF;
            g = sArray[iSrcOff++] & 0xFF;
            b = sArray[iSrcOff++] & 0xFF;
            dArray[iDestOff++] = (r << 16) | (g << 8) | b | ALPHA;
        }
    }

    /**
     * Drops alpha and writes R,G,B, so 0xFF123456 becomes 0x12,0x34,0x56; the loop index walks the
     * source range iSrcOff to iSrcOff+len while iDestOff advances by three.
     */
    public static void copyARGBIntArrayToRGBByteArray(int[] sArray, int iSrcOff, byte[] dArray, int iDestOff, int len) throws Exception {
        int i = 0, r = 0, g = 0, b = 0;
        if (iSrcOff + len > sArray.length) {
            throw new ArrayIndexOutOfBoundsException(len);
        }
        if (iDestOff + len * 3 > dArray.length) {
            throw new ArrayIndexOutOfBoundsException(len);
        }

        for (i = iSrcOff; i < len + iSrcOff; i++) {
            dArray[iDestOff++] = (byte) ((sArray[i] & 0x00FF0000) >> 16);
            dArray[iDestOff++] = (byte) ((sArray[i] & 0x0000FF00) >> 8);
            dArray[iDestOff++] = (byte) (sArray[i] & 0x000000FF);
        }
    }

    /**
     * Same as the RGB variant but writes bytes in reverse order, so 0xFF123456 becomes
     * 0x56,0x34,0x12.
     */
    public static void copyARGBIntArrayToBGRByteArray(int[] sArray, int iSrcOff, byte[] dArray, int iDestOff, int len) throws Exception {
        int i = 0, r = 0, g = 0, b = 0;
        if (iSrcOff + len > sArray.length) {
            throw new ArrayIndexOutOfBoundsException(len);
        }
        if (iDestOff + len * 3 > dArray.length) {
            throw new ArrayIndexOutOfBoundsException(len);
        }

        for (i = iSrcOff; i < len + iSrcOff; i++) {
            dArray[iDestOff++] = (byte) (sArray[i] & 0x000000FF);
            dArray[iDestOff++] = (byte) ((sArray[i] & 0x0000FF00) >> 8);
            dArray[iDestOff++] = (byte) ((sArray[i] & 0x00FF0000) >> 16);
        }
    }

    /**
     * Inverse of the BGR writer: the first byte of each triplet is taken as blue, and alpha is
     * forced to 0xFF.
     */
    public static void copyBGRByteArrayToARGBIntArray(byte[] sArray, int iSrcOff, int[] dArray, int iDestOff, int len) throws Exception {
        int i = 0, r = 0, g = 0, b = 0;
        int ALPHA;
        ALPHA = 0xFF000000;

        if (iSrcOff + len * 3 > sArray.length) {
            throw new ArrayIndexOutOfBoundsException(len);
        }
        if (iDestOff + len > dArray.length) {
            throw new ArrayIndexOutOfBoundsException(len);
        }

        for (i = 0; i < len; i++) {
            b = sArray[iSrcOff++] & 0xFF;
            g = sArray[iSrcOff++] & 0xFF;
            r = sArray[iSrcOff++] & 0xFF;
            dArray[iDestOff++] = (r << 16) | (g << 8) | b | ALPHA;    // ARGB
        }
    }

    /**
     * Expands each source byte into 8 destination bytes by copying the 8-entry row of
     * TableStore.Extract1Bit that starts at value*8, e.g. byte 5 copies entries 40 to 47; only the
     * destination length is checked here.
     */
    public static void Unpack_1Bit(byte[] source, int sOffset, int slen, byte[] dest, int dOffset) {
        int i = 0, l = 0;

        if (dOffset + (slen << 3) > dest.length) {
            throw new ArrayIndexOutOfBoundsException(slen);
        }

        for (i = 0; i < slen; i++) {
            l = (int) (source[sOffset++] & 0xFF);
            System.arraycopy(TableStore.Extract1Bit, l << 3, dest, dOffset, 8);
            dOffset += 8;
        }
    }

    /**
     * Expands each source byte into 2 destination bytes from TableStore.Extract4Bit, starting at
     * index value*2.
     */
    public static void Unpack_4Bit(byte[] source, int sOffset, int slen, byte[] dest, int dOffset) {
        int i = 0, l = 0;

        if (dOffset + (slen << 1) > dest.length) {
            throw new ArrayIndexOutOfBoundsException(slen);
        }

        for (i = 0; i < slen; i++) {
            l = (int) (source[sOffset++] & 0xFF);
            System.arraycopy(TableStore.Extract4Bit, l << 1, dest, dOffset, 2);
            dOffset += 2;
        }
    }

    /**
     * Packs two values per byte, the first in the high nibble, so 0x3,0xA become 0x3A; the
     * destination needs (slen+1)/2 bytes, e.g. 3 bytes for slen 5.
     */
    public static void packTo4Bit(byte[] source, int sOffset, int slen, byte[] dest, int dOffset) {
        int i = 0, l = 0;

        if (dOffset + ((slen + 1) >> 1) > dest.length) {
            throw new ArrayIndexOutOfBoundsException(slen);
        }

        for (i = 0; i < slen >> 1; i++) {
            l = ((source[sOffset++]) << 4);
            dest[dOffset++] = (byte) ((l | (source[sOffset++] & 0xF)) & 0xFF);
        }

        // With an odd count the last value takes the high nibble alone and the low nibble stays
        // zero.
        if ((slen & 1) != 0) {
            dest[dOffset] = (byte) ((source[sOffset++] << 4) & 0xF0);
        }
    }

    /**
     * Packs eight values per byte, most significant bit first: the first seven are shifted by 7
     * down to 1 and the eighth is ORed unshifted, so 1,0,1,1,0,0,0,1 gives 0xB1; values are not
     * masked before shifting.
     */
    public static void packTo1Bit(byte[] source, int sOffset, int slen, byte[] dest, int dOffset) {
        int i = 0, j = 0, l = 0;

        if (dOffset + ((slen + 7) >> 3) > dest.length) {
            throw new ArrayIndexOutOfBoundsException(slen);
        }

        for (i = 0; i < slen >> 3; i++) {
            l = 0;
            for (j = 7; j > 0; j--) {
                l |= source[sOffset++] << j;
            }
            dest[dOffset++] = (byte) ((l | source[sOffset++]) & 0xFF);
        }

        // The slen&7 leftover values fill the top bits of one last byte, e.g. slen 10 leaves two
        // values in bits 7 and 6 with the rest zero.
        if ((j = (slen & 7)) != 0) {
            l = 0;
            for (i = 7; i > 7 - j; i--) {
                l |= source[sOffset++] << i;
            }
            dest[dOffset] = (byte) (l & 0xFF);
        }
    }

    /**
     * Sets every byte to 0xFF; the cast gives -1 as a signed byte.
     */
    public static final void initializeBufferBy255(byte[] bufferToBeInitilized) {
        int iLength = bufferToBeInitilized.length;
        for (int m = 0; m < iLength; m++) {
            bufferToBeInitilized[m] = (byte) 255;
        }
    }

    /**
     * Always returns a new array of len bytes holding the first min(len, org.length) entries;
     * growing leaves the tail zero, shrinking truncates.
     */
    public static final byte[] realloc(byte[] org, int len) {
        byte[] nbuf = new byte[len];
        if (len >= org.length)
        {
            System.arraycopy(org, 0, nbuf, 0, org.length);
        } else {
            System.arraycopy(org, 0, nbuf, 0, len);
        }
        return nbuf;
    }

    /**
     * Int version of the same resize: it copies the first min(len, org.length) entries and
     * zero-fills the rest.
     */
    public static final int[] realloc(int[] org, int len) {
        int nbuf[] = new int[len];
        if (len >= org.length)
        {
            System.arraycopy(org, 0, nbuf, 0, org.length);
        } else {
            System.arraycopy(org, 0, nbuf, 0, len);
        }
        return nbuf;
    }

    /**
     * Masks come from the colour model, but the shifts 11 and 5 are fixed, so red must sit in bits
     * 11-15, green in 5-10 and blue in 0-4. Scaling maps 31 and 63 to 255 and truncates, e.g.
     * 5-bit 16 gives 131. Output order is B,G,R.
     */
    public static void copyInt565ToBGRByteArray(int[] sArray, int iSrcOff, byte[] dArray, int iDestOff, int iCount, java.awt.image.DirectColorModel dc_model) throws Exception {
        int i = 0, r = 0, g = 0, b = 0;
        int m_RedMask, m_GreenMask, m_BlueMask;
        if (iSrcOff + iCount > sArray.length) {
            throw new ArrayIndexOutOfBoundsException(iCount);
        }
        if (iDestOff + iCount * 3 > dArray.length) {
            throw new ArrayIndexOutOfBoundsException(iCount);
        }
        m_RedMask = dc_model.getRedMask();
        m_GreenMask = dc_model.getGreenMask();
        m_BlueMask = dc_model.getBlueMask();

        for (i = iSrcOff; i < iCount + iSrcOff; i++) {
            dArray[iDestOff++] = (byte) (((sArray[i] & m_BlueMask)) * Defaults.BIT_5_FACTOR); // Blue 5 bits
            dArray[iDestOff++] = (byte) (((sArray[i] & m_GreenMask) >> 5) * Defaults.BIT_6_FACTOR); // Green 6 bits
            dArray[iDestOff++] = (byte) (((sArray[i] & m_RedMask) >> 11) * Defaults.BIT_5_FACTOR); // Red 5 bits
        }
    }

    /**
     * Same extraction and scaling as the 565 BGR method, but bytes are written R,G,B.
     */
    public static void copyInt565ToRGByteArray(int[] sArray, int iSrcOff, byte[] dArray, int iDestOff, int iCount, java.awt.image.DirectColorModel dc_model) throws Exception {
        int i = 0, r = 0, g = 0, b = 0;
        int m_RedMask, m_GreenMask, m_BlueMask;
        if (iSrcOff + iCount > sArray.length) {
            throw new ArrayIndexOutOfBoundsException(iCount);
        }
        if (iDestOff + iCount * 3 > dArray.length) {
            throw new ArrayIndexOutOfBoundsException(iCount);
        }
        m_RedMask = dc_model.getRedMask();
        m_GreenMask = dc_model.getGreenMask();
        m_BlueMask = dc_model.getBlueMask();

        for (i = iSrcOff; i < iCount + iSrcOff; i++) {
            dArray[iDestOff++] = (byte) (((sArray[i] & m_RedMask) >> 11) * Defaults.BIT_5_FACTOR); // Red 5 bits
            dArray[iDestOff++] = (byte) (((sArray[i] & m_GreenMask) >> 5) * Defaults.BIT_6_FACTOR); // Green 6 bits
            dArray[iDestOff++] = (byte) (((sArray[i] & m_BlueMask)) * Defaults.BIT_5_FACTOR); // Blue 5 bits
        }
    }

    /**
     * The 555 layout shifts red by 10, and all three channels use the 5-bit factor; output order
     * is B,G,R.
     */
    public static void copyInt555ToBGRByteArray(int[] sArray, int iSrcOff, byte[] dArray, int iDestOff, int iCount, java.awt.image.DirectColorModel dc_model) throws Exception {
        int i = 0, r = 0, g = 0, b = 0;
        int m_RedMask, m_GreenMask, m_BlueMask;
        if (iSrcOff + iCount > sArray.length) {
            throw new ArrayIndexOutOfBoundsException(iCount);
        }
        if (iDestOff + iCount * 3 > dArray.length) {
            throw new ArrayIndexOutOfBoundsException(iCount);
        }
        m_RedMask = dc_model.getRedMask();
        m_GreenMask = dc_model.getGreenMask();
        m_BlueMask = dc_model.getBlueMask();

        for (i = iSrcOff; i < iCount + iSrcOff; i++) {
            dArray[iDestOff++] = (byte) (((sArray[i] & m_BlueMask)) * Defaults.BIT_5_FACTOR); // Blue 5 bits
            dArray[iDestOff++] = (byte) (((sArray[i] & m_GreenMask) >> 5) * Defaults.BIT_5_FACTOR); // Green 5 bits
            dArray[iDestOff++] = (byte) (((sArray[i] & m_RedMask) >> 10) * Defaults.BIT_5_FACTOR);  // Red 5 bits
        }
    }

    /**
     * Same as the 555 BGR method with R,G,B output order.
     */
    public static void copyInt555ToRGBByteArray(int[] sArray, int iSrcOff, byte[] dArray, int iDestOff, int iCount, java.awt.image.DirectColorModel dc_model) throws Exception {
        int i = 0, r = 0, g = 0, b = 0;
        int m_RedMask, m_GreenMask, m_BlueMask;
        if (iSrcOff + iCount > sArray.length) {
            throw new ArrayIndexOutOfBoundsException(iCount);
        }
        if (iDestOff + iCount * 3 > dArray.length) {
            throw new ArrayIndexOutOfBoundsException(iCount);
        }
        m_RedMask = dc_model.getRedMask();
        m_GreenMask = dc_model.getGreenMask();
        m_BlueMask = dc_model.getBlueMask();

        for (i = iSrcOff; i < iCount + iSrcOff; i++) {
            dArray[iDestOff++] = (byte) (((sArray[i] & m_RedMask) >> 10) * Defaults.BIT_5_FACTOR);  // Red 5 bits
            dArray[iDestOff++] = (byte) (((sArray[i] & m_GreenMask) >> 5) * Defaults.BIT_5_FACTOR); // Green 5 bits
            dArray[iDestOff++] = (byte) (((sArray[i] & m_BlueMask)) * Defaults.BIT_5_FACTOR); // Blue 5 bits
        }
    }

    /**
     * Adds 65536 to negative values, so -1 becomes 65535 and -32768 becomes 32768.
     */
    public static final int convertToUnsigned(short i) {
        if (i >= 0) {
            return i;
        } else {
            return 65536 + i;
        }
    }

}
