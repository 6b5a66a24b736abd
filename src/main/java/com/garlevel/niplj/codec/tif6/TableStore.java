package com.garlevel.niplj.codec.tif6;

/**
 * Look-up tables shared by the decoders, the buffered images and the image producers.
 */
public class TableStore
{
	/** [b*8+k] is bit 7-k of the byte b (0 or 1), most significant bit first. */
	public static final byte[] Extract1Bit = new byte[2048];
	/** [b*2] is the high nibble of b, [b*2+1] the low one. */
	public static final byte[] Extract4Bit = new byte[512];
	/** The byte b with its bits in reverse order (TIFF FillOrder 2). */
	public static final int[] gLookUp = new int[256];
	/** Grey colour maps: black to white, and white to black for the reversed ones. */
	public static final byte[] gClrMap8BitGR = new byte[256];
	public static final byte[] gRGB8GrayRevR = new byte[256];
	public static final byte[] gClrMap4BitGR = new byte[16];
	public static final byte[] gRGB4GrayRevR = new byte[16];
	public static final byte[] gClrMap1BitR = {(byte) 0x00, (byte) 0xFF};

	static
	{
		for (int b = 0; b < 256; b++)
		{
			for (int k = 0; k < 8; k++)
			{
				Extract1Bit[b * 8 + k] = (byte) ((b >> (7 - k)) & 1);
				gLookUp[b] |= ((b >> k) & 1) << (7 - k);
			}
			Extract4Bit[b * 2] = (byte) (b >> 4);
			Extract4Bit[b * 2 + 1] = (byte) (b & 0x0F);
			gClrMap8BitGR[b] = (byte) b;
			gRGB8GrayRevR[b] = (byte) (255 - b);
		}
		for (int i = 0; i < 16; i++)
		{
			gClrMap4BitGR[i] = (byte) (i * 17);
			gRGB4GrayRevR[i] = (byte) (255 - i * 17);
		}
	}
}
