/*
 * Holds a packed 1-bit image, with most-significant-bit-first masks for setting or clearing one
 * pixel.
 */
package com.garlevel.niplj.codec.jbig2;

public class DecodedImageData {
	public int Width, Height, MinWidthBytes, AlignWidthBytes;
	public byte[] Bits;
	public static int[] ConstMask1 = { 128, 64, 32, 16, 8, 4, 2, 1 };
	public static int[] ConstMask0 = { 127, 191, 223, 239, 247, 251, 253, 254 };
};
