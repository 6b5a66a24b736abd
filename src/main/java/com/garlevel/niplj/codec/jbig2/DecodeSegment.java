/*
 * Decodes JBIG2 page-information and generic-region segments into packed 1-bit rows.
 * PageInformationSegment stores page geometry in static fields. DecodeGenericRegionSegment reads
 * the region header and briefly swaps those statics so CreateImageData builds the static image
 * buffer at region size. It then sets up the MQ decoder and decodes the region row by row with
 * template contexts. Each context sums bits from ContextLine windows over earlier rows,
 * adaptive-template pixel lookups and the current row's recent bits; the image buffer is static
 * and shared by every instance.
 */
package com.garlevel.niplj.codec.jbig2;

import com.garlevel.niplj.io.RandomInputStream;

public class DecodeSegment {

	/**
	 * Page geometry is shared statically: PageInformationSegment writes it and CreateImageData
	 * sizes the image from it.
	 */
	public static int iPageWidth;
	public static int iPageHeight;
	public static int iPageXRes;
	public static int iPageYRes;
	private byte flag[] = new byte[1];
	private byte flags;
	private MQDec pMQDec = new MQDec();
	private MQBuffer pMQB = new MQBuffer();
	private GenRegionParms GRParms = new GenRegionParms();
	private static DecodedImageData img = new DecodedImageData();
	private static int BUFFLEN = 32;
	/**
	 * BUFFMASK >> (BUFFLEN - n) keeps the low n bits, e.g. n = 4 gives 0xF.
	 */
	private static long BUFFMASK = 0xFFFFFFFFL;
	private MQConText MQContext = new MQConText();
	private RegionSegment RegSeg = new RegionSegment();

	/**
	 * Rows take ceil(width/8) bytes, e.g. width 13 gives 2. AlignWidthBytes rounds that up to a
	 * multiple of 4 (2 becomes 4), but Bits uses the unpadded MinWidthBytes stride. A page height
	 * of -1 becomes 1.
	 */
	public static void CreateImageData() {
		img.Width = iPageWidth;
		if (iPageHeight == -1) {
			iPageHeight = 1;
		}
		// Long arithmetic keeps width times height from wrapping before the size check.
		if (iPageWidth < 0 || iPageHeight < 0
				|| (((long) iPageWidth + 7) / 8) * (long) iPageHeight > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("Invalid page dimensions: "
					+ iPageWidth + "x" + iPageHeight);
		}
		img.Height = iPageHeight;
		img.MinWidthBytes = ((iPageWidth) / 8);
		if ((iPageWidth & 7) != 0) {
			img.MinWidthBytes++;
		}
		img.AlignWidthBytes = (img.MinWidthBytes);
		while ((img.AlignWidthBytes % 4) != 0) {
			img.AlignWidthBytes++;
		}
		img.Bits = new byte[img.MinWidthBytes * iPageHeight];
	}

	/**
	 * Returns the decoded bits, page-sized when the region differs from the page, or null when an
	 * exception stops the method before the region decode. The header must be read first because
	 * CreateImageData and the flag and AT reads depend on the stream position it leaves.
	 */
	public byte[] DecodeGenericRegionSegment(SegmentHeader segmentheader,
			RandomInputStream rIn) {
		byte[] byGRBuf = null;
		try {
			rIn.setCurrentPosition(segmentheader.segmentLocation);
			DecodeRegionSegment(rIn, segmentheader.bUnknownLength);
			segmentheader.RegSegment = RegSeg;
			// CreateImageData reads the statics, so the region size is swapped in and the finally
			// block restores it even on failure; with unknown length the region keeps the page
			// height, and a -1 height stays at 1 afterwards.
			int iSavedWidth = iPageWidth, iSavedHeight = iPageHeight;
			iPageWidth = RegSeg.Width;
			if (segmentheader.bUnknownLength != 1) {
				iPageHeight = RegSeg.Height;
			}
			try {
				CreateImageData();
			} finally {
				iPageWidth = iSavedWidth;
				if (segmentheader.bUnknownLength != 1) {
					iPageHeight = iSavedHeight;
				}
			}
			GRParms.pCoderData = segmentheader.pCoderData;
			rIn.read(flag);
			flags = flag[0];
			// Flag bits: bit 0 selects MMR, bits 1-2 the template and bit 3 typical prediction;
			// e.g. 0x09 gives MMR 1, template 0, TPDON 1.
			GRParms.MMR = (byte) (flags & 0x01);
			GRParms.GBTEMPLATE = (byte) ((flags & 0x06) >> 1);
			if ((GRParms.GBTEMPLATE == 1) && (GRParms.MMR == 1)) {
				System.out.println("Invalid value of GBTEMPLATE");
			}
			GRParms.TPDON = (byte) ((flags & 0x08) >> 3);
			if ((byte) ((flags & 0xF0) >> 4) == 1) {
				System.out.println("Invalid Reserved Bits");
			}
			// Template 0 has four signed AT offset pairs and the other templates have one, each
			// read as X then Y; the MQ data follows directly after them.
			if (GRParms.MMR == 0) {
				rIn.read(flag);
				GRParms.GBATX[0] = flag[0];
				rIn.read(flag);
				GRParms.GBATY[0] = flag[0];
				if (GRParms.GBTEMPLATE == 0) {
					rIn.read(flag);
					GRParms.GBATX[1] = flag[0];
					rIn.read(flag);
					GRParms.GBATY[1] = flag[0];
					rIn.read(flag);
					GRParms.GBATX[2] = flag[0];
					rIn.read(flag);
					GRParms.GBATY[2] = flag[0];
					rIn.read(flag);
					GRParms.GBATX[3] = flag[0];
					rIn.read(flag);
					GRParms.GBATY[3] = flag[0];
				}
				MQInitDec(rIn);
				GRParms.pCoderData.MQDec = pMQDec;
				// Every context probability state is zeroed before this region's first decode.
				ResetMQBuffer(Jbig2Decoder.MQCONTEXTMAX);
				GRParms.pCoderData.Generic = pMQB;
			}
			GRParms.USESKIP = 0;
			// This is the same object that received the decoder and buffer above, so that setup
			// stays in effect.
			GRParms.pCoderData = segmentheader.pCoderData;
			byGRBuf = DecodeGenericRegion(rIn);
			// the region is decoded at its own size; place it on the page at its offset
			if (img.Width != iPageWidth || img.Height != iPageHeight || RegSeg.OffsetX != 0 || RegSeg.OffsetY != 0) {
				// Copies pixels one at a time into a page-stride buffer, clipping at the page's
				// right and bottom edges; e.g. offset x 3 plus region x 6 lands at page x 9, byte
				// 1, mask 0x40.
				int iPageBytes = (iPageWidth + 7) / 8;
				byGRBuf = new byte[iPageBytes * iPageHeight];
				for (int y = 0; y < img.Height && RegSeg.OffsetY + y < iPageHeight; y++)
					for (int x = 0; x < img.Width && RegSeg.OffsetX + x < iPageWidth; x++)
						if (GetBitBMP(img, x, y) > 0)
							byGRBuf[(RegSeg.OffsetY + y) * iPageBytes + ((RegSeg.OffsetX + x) >> 3)] |= DecodedImageData.ConstMask1[(RegSeg.OffsetX + x) & 7];
			}
		} catch (Exception e) {
			// Failures are only printed; the caller gets whatever byGRBuf held at that point.
			System.out
					.println("Exception in DecodeGenericRegionSegment... : "
							+ e.toString());
		}
		return byGRBuf;
	}

	/**
	 * Only the arithmetic path decodes anything; with MMR 1 the freshly allocated, zeroed Bits
	 * come back unchanged.
	 */
	private byte[] DecodeGenericRegion(RandomInputStream rIn) {
		int i = 0;
		int index = 0, bufferindex = 0;
		long context = 0;
		int line = 0;
		int bit = 0;
		int ltp = 1;
		// MQDecode hands back updated state through its glob_ fields, so each call is followed by
		// writing them back into the decoder and context arrays.
		MQDec pMQDec = GRParms.pCoderData.MQDec;
		byte index1[] = GRParms.pCoderData.Generic.Index;
		byte mps1[] = GRParms.pCoderData.Generic.MPS;
		byte bit1 = 0;
		MQCoder mqcoder = new MQCoder();
		if (GRParms.MMR != 1) {
			InitContext(img, GRParms.GBTEMPLATE, GRParms.GBATX, GRParms.GBATY);
			for (i = 0; i < img.Height; i++) {
				NextContextRow();
				bit1 = 0;
				index = 0;
				if (GRParms.TPDON > 0) {
					// typical prediction: the decoded bit toggles LTP
					switch (GRParms.GBTEMPLATE) {
					case 0:
						// Each template uses one fixed context for the prediction bit, taken from
						// the same probability arrays as the pixel contexts.
						context = 0x9B25;
						break;
					case 1:
						context = 0x0795;
						break;
					case 2:
						context = 0x00E5;
						break;
					case 3:
						context = 0x0195;
						break;
					default:
						break;
					}
					// ltp starts at 1 and each decoded 1 flips it; while it is 0 the row is copied
					// from the row above, or zeroed for row 0.
					ltp = ltp
							^ mqcoder.MQDecode(rIn, pMQDec, index1[(int) context],
									mps1[(int) context]);
					pMQDec = mqcoder.glob_pMQDec;
					index1[(int) context] = mqcoder.glob_pI;
					mps1[(int) context] = mqcoder.glob_pM;
				}
				if (ltp == 0) {
					if (i == 0) {
						for (bit = 0; bit < img.MinWidthBytes; bit++) {
							img.Bits[i * img.MinWidthBytes + bit] = 0;
						}
					} else {
						for (bit = 0; bit < img.MinWidthBytes; bit++) {
							img.Bits[i * img.MinWidthBytes + bit] = img.Bits[(i - 1)
									* img.MinWidthBytes + bit];
						}
					}
					// A skipped row still advances bufferindex by one row, so later rows stay
					// aligned.
					bufferindex += img.MinWidthBytes;
					continue;
				}
				// The context is built before each pixel is decoded, and bit1 carries the previous
				// pixel into it. Each row starts on a fresh byte; e.g. with width 10, bits 0-7
				// fill byte 0, bits 8-9 fill byte 1, then decoding moves to byte 2.
				for (line = 0; line < img.Width; line++) {
					context = GetContext(bit1, bufferindex);
					if (GRParms.USESKIP > 0) {
						// A pixel already set in img is forced to 0 here and consumes no coded
						// data.
						if (GetBitBMP(img, line, i) > 0) {
							bit1 = 0;
						} else {
							bit1 = mqcoder.MQDecode(rIn, pMQDec,
									index1[(int) context],
									mps1[(int) context]);
						}
					} else {
						bit1 = mqcoder.MQDecode(rIn, pMQDec,
								index1[(int) context], mps1[(int) context]);

					}
					pMQDec = mqcoder.glob_pMQDec;
					index1[(int) context] = mqcoder.glob_pI;
					mps1[(int) context] = mqcoder.glob_pM;
					if (bit1 > 0) {
						img.Bits[bufferindex] |= img.ConstMask1[index];
					} else {
						img.Bits[bufferindex] &= img.ConstMask0[index];
					}
					index++;
					if (index == 8 || line + 1 == img.Width) {
						index = 0;
						bufferindex++;
					}
				}
			}
		}
		return img.Bits;
	}

	/**
	 * Each reference window adds its masked top bits shifted into place, then shifts left one
	 * pixel and reloads a byte after 8 pixels. AT pixels and the current-row buffer are added
	 * after that.
	 */
	private long GetContext(long bit, int index) {
		long context;
		int i = 0;
		long result = 0;
		context = 0;
		for (i = 0; i < MQContext.numLines; i++) {
			ContextLine l = MQContext.lin[i];
			result = ((l.Buff & l.Mask) >> l.Shift);
			context += result;
			l.Buff <<= 1;
			l.Count--;
			if (l.Count == 0) {
				l = NextContextByte(l);
			}
			MQContext.lin[i] = l;
		}
		for (i = 0; i < MQContext.numATLines; i++) {
			// NextY was already advanced for this row, so NextY - 1 is the current row plus the AT
			// y offset. Shifting left 31 then right by Shift places the pixel at bit 31 - Shift,
			// e.g. 21 gives bit 10; pixels outside the image read as 0.
			result = ((GetBitBMPsafe(img, MQContext.ATlin[i].NextX,
					MQContext.ATlin[i].NextY - 1) << 31) >> MQContext.ATlin[i].Shift);
			context += result;
			MQContext.ATlin[i].NextX++;
		}
		// Holds the last few decoded pixels of the current row, with the latest at bit 0.
		MQContext.CurLineBuff = ((MQContext.CurLineBuff << 1) + bit)
				& MQContext.CurLineMask;
		context += MQContext.CurLineBuff;
		return context;
	}

	private long GetBitBMPsafe(DecodedImageData img2, int x, int y) {
		if ((x < 0) || (y < 0) || (x >= img2.Width) || (y >= img2.Height))
			return 0;
		return GetBitBMP(img2, x, y);
	}

	/**
	 * The pixel comes from Table1Bit indexed by the byte value and the bit position within the
	 * byte.
	 */
	private int GetBitBMP(DecodedImageData img2, int x, int y) {
		int Pixels = img.Bits[((x >> 3) + y * img2.MinWidthBytes)] & 0xff;
		return (ContextAtLine.Table1Bit[Pixels][x & 7]);
	}

	/**
	 * Reference rows outside the image are marked EOL and contribute zeros. Otherwise four bytes
	 * are loaded, starting with the byte that holds column deltax (rounded down for negatives),
	 * then shifted so pixel deltax is the top bit. E.g. deltax -2 loads a zero byte for columns
	 * -8..-1 plus bytes 0-2, shifts by 6, and leaves 2 bits before the next reload. nexty starts
	 * one row before the template's row offset, so it points at the right row after this
	 * increment.
	 */
	private void NextContextRow() {
		int i, index;
		ContextLine l, l1, l2, l3;
		for (i = 0; i < MQContext.numLines; i++) {
			l = MQContext.lin[i];
			l.Buff = 0;
			l.bEOL = false;
			l.Count = 0;
			if ((l.nexty < 0) || (l.nexty >= img.Height)
					|| (l.deltax > img.Width)) {
				l.bEOL = true;
			} else {
				l.nextxbyte = l.deltax / 8;
				if ((l.deltax < 0) && ((l.deltax & 7) != 0))
					l.nextxbyte--;
				l.tempIndex = ((l.nextxbyte) + l.nexty * img.MinWidthBytes);
				l1 = NextContextByte(l);
				l1.Buff <<= 8;
				l2 = NextContextByte(l1);
				l2.Buff <<= 8;
				l3 = NextContextByte(l2);
				l3.Buff <<= 8;
				l = NextContextByte(l3);
				index = l.deltax & 7;
				if (index < 0)
					index += 8;
				l.Buff <<= index;
				l.Count -= index;
			}
			l.nexty++;
			MQContext.lin[i] = l;
		}
		for (i = 0; i < MQContext.numATLines; i++) {
			MQContext.ATlin[i].NextX = MQContext.ATlin[i].DeltaX;
			MQContext.ATlin[i].NextY++;
		}
		MQContext.CurLineBuff = 0;
	}

	/**
	 * At EOL, Count is set to 65536 so no reload happens for the rest of the row. Bytes left of
	 * column 0 add nothing. The last byte of the row has its padding cleared, e.g. width 13 masks
	 * off the low 3 bits.
	 */
	private static ContextLine NextContextByte(ContextLine l) {
		if (l.bEOL) {
			l.Count = 65536;
		} else {
			l.nextxbyte++;
			if (l.nextxbyte > 0) {
				l.Buff += ((img.Bits[(int) l.tempIndex]) & 255);
				if (l.nextxbyte - img.MinWidthBytes == 0) {
					if ((img.Width & 7) != 0)
						l.Buff = l.Buff & (BUFFMASK << (8 - (img.Width & 7)));
					l.bEOL = true;
				}
			}
			l.tempIndex++;
			l.Count = 8;
		}
		return l;
	}

	/**
	 * Template 0 packs 16 bits: AT pixels at bits 15, 11, 10 and 4, row y-2 pixels x-1..x+1 at
	 * bits 14-12, row y-1 pixels x-2..x+2 at bits 9-5, and the previous four pixels of the current
	 * row at bits 3-0.
	 */
	private void InitContext(DecodedImageData img,
			int GBTEMPLATE, int[] GBATX, int[] GBATY) {
		MQContext.numLines = 0;
		MQContext.numATLines = 0;
		switch (GBTEMPLATE) {
		case 0:
			InitContextATLine(GBATX[1], 5, GBATY[1]);
			InitContextLine(-2, 5, 6, -1);

			InitContextATLine(GBATX[0], 11, GBATY[0]);
			InitContextATLine(GBATX[3], 0, GBATY[3]);
			InitContextLine(-1, 3, 1, -2);

			InitContextATLine(GBATX[2], 4, GBATY[2]);
			MQContext.CurLineMask = BUFFMASK >> (BUFFLEN - 4);

			break;
		case 1:
			InitContextLine(-1, 4, 3, -2);
			InitContextLine(-2, 5, 7, -1);
			InitContextATLine(GBATX[0], 12, GBATY[0]);
			MQContext.CurLineMask = BUFFMASK >> (BUFFLEN - 3);

			break;
		case 2:
			InitContextLine(-1, 3, 6, -2);
			InitContextLine(-2, 4, 9, -1);
			InitContextATLine(GBATX[0], 13, GBATY[0]);
			MQContext.CurLineMask = BUFFMASK >> (BUFFLEN - 2);

			break;
		case 3:
			InitContextLine(-3, 5, 6, -1);
			InitContextATLine(GBATX[0], 11, GBATY[0]);
			MQContext.CurLineMask = (BUFFMASK >> (BUFFLEN - 4));

			break;
		}
	}

	/**
	 * Both arrays must hold at least MaxCount entries.
	 */
	private void ResetMQBuffer(int MaxCount) {
		byte[] index = pMQB.Index;
		byte[] mps = pMQB.MPS;
		for (int i = 0; i < MaxCount; i++) {
			index[i] = 0;
			mps[i] = 0;
		}
	}

	/**
	 * NextX restarts at DeltaX every row and advances per pixel, so it always equals x + DeltaX.
	 */
	private void InitContextATLine(int DeltaX, int Shift, int NextY) {
		ContextAtLine currentLine = new ContextAtLine();
		currentLine.DeltaX = DeltaX;
		currentLine.NextY = NextY;
		currentLine.Shift = Shift + 16;
		currentLine.NextX = DeltaX;
		MQContext.ATlin[MQContext.numATLines] = currentLine;
		MQContext.numATLines++;
	}

	/**
	 * The mask keeps the top Width bits of the 32-bit window. E.g. (-1, 3, 6, -2) adds row y-2
	 * pixels x-1..x+1 at bits 9-7.
	 */
	private void InitContextLine(int deltax, int Width, int Shift,
			int nexty) {
		ContextLine currentLine = new ContextLine();
		currentLine.deltax = deltax;
		currentLine.Mask = ((BUFFMASK << (BUFFLEN - Width)) & 0xffffffffL);
		currentLine.Shift = Shift + 16;
		currentLine.nexty = nexty;
		MQContext.lin[MQContext.numLines] = currentLine;
		MQContext.numLines++;
	}

	/**
	 * The first byte goes into bits 16-23 of C and MQByteIn adds the second. The 7-bit shift
	 * leaves CT at 1, or 0 after a stuffed byte. Read errors are printed and leave the state
	 * partly set.
	 */
	private void MQInitDec(RandomInputStream rIn) {
		pMQDec.bEOF = 0;
		pMQDec.C = 0;
		try {
			rIn.read(flag);
			pMQDec.inBuffer = (short) (flag[0] & 0xFF);
			pMQDec.C += (long) (pMQDec.inBuffer << 16);
			MQByteIn(pMQDec, rIn);
			pMQDec.C <<= 7;
			pMQDec.CT -= 7;
			pMQDec.A = 0x8000;
		} catch (Exception e) {
			System.out.println("Exception in MQInitDec : " + e.toString());
		}
	}

	/**
	 * After 0xFF, a byte above 0x8F ends the data, and from then on 0xFF00 is fed with CT 8 and no
	 * more bytes are read. A smaller byte after 0xFF is added at shift 9 with CT 7. Any other byte
	 * is added at shift 8 with CT 8.
	 */
	private void MQByteIn(MQDec pMQDec, RandomInputStream rIn) {
		short buffer = pMQDec.inBuffer;
		if (pMQDec.bEOF == 0) {
			try {
				rIn.read(flag);
				pMQDec.inBuffer = (short) (flag[0] & 0xFF);
				if (buffer == 0xFF) {
					if (pMQDec.inBuffer > 0x8F) {
						pMQDec.bEOF = 1;
					} else {
						pMQDec.C += (long) (pMQDec.inBuffer << 9);
						pMQDec.CT = 7;
					}
				} else {
					pMQDec.C += (long) (pMQDec.inBuffer << 8);
					pMQDec.CT = 8;
				}
			} catch (Exception e) {
				System.out.println("Exception in MQByteIn : " + e.toString());
			}
		}
		if (pMQDec.bEOF == 1) {
			pMQDec.C += 0xFF00;
			pMQDec.CT = 8;
		}
	}
	/**
	 * With unknown length the height field is read but ignored, so RegSeg.Height keeps its
	 * previous value.
	 */
	private void DecodeRegionSegment(RandomInputStream rIn,
			int bUnknownLength) {
		try {
			RegSeg.Width = rIn.readInt();
			if (bUnknownLength == 1) {
				rIn.readInt();
			}
			else {
				RegSeg.Height = rIn.readInt();
			}
			RegSeg.OffsetX = rIn.readInt();
			RegSeg.OffsetY = rIn.readInt();
			rIn.read(flag);
			flags = flag[0];
			RegSeg.COMBPOP = (byte) flags;
		} catch (Exception e) {
			System.out
					.println("Exception in DecodeRegionSegment : "
							+ e.toString());
		}
	}

	/**
	 * A height of -1 is stored as read and later turned into 1 by CreateImageData; the 3 bytes
	 * after the resolutions are skipped unread.
	 */
	public void PageInformationSegment(SegmentHeader segmentheader,
			RandomInputStream rIn) {
		try {
			rIn.setCurrentPosition(segmentheader.segmentLocation);
			iPageWidth = rIn.readInt();
			iPageHeight = rIn.readInt();
			iPageXRes = rIn.readInt();
			iPageYRes = rIn.readInt();
			rIn.skip(3);
		} catch (Exception e) {
			System.out
					.println("Exception in PageInformationSegment... : "
							+ e.toString());
		}
	}

}
