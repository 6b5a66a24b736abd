/*
 * Decodes a JBIG2 file from a RandomInputStream into a two-colour image and hands its properties
 * and bits to the FileFormatDecoder consumer. decode rewinds the stream and runs three steps in
 * order. First, setImageProperties parses every segment header through JB2ParseFile and decodes
 * the page-information segments (type 48) for size and resolution. Then setPropertiesInConsumer
 * publishes those properties, and setImageData decodes the remaining segments and passes the bits
 * to update. Parsed headers live in jb2file, shared by all steps, and each DecodeSegment call
 * replaces dSegment, so page fields come from the last page-information segment decoded.
 */
package com.garlevel.niplj.codec.jbig2;

import com.garlevel.niplj.codec.FileFormatDecoder;
import com.garlevel.niplj.generic.ImageProperties;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;

import java.awt.image.IndexColorModel;
import java.io.IOException;

public class Jbig2Decoder extends FileFormatDecoder
{
	private JB2File jb2file;
	/**
	 * Header capacity handed to allocateSegmentHeaders; JB2ParseFile throws -6004 once numSegments
	 * + 1 reaches the header array length.
	 */
	private int maxSegments = 16;
	private MQBuffer mqBuffer = new MQBuffer();
	/**
	 * Length of the Index and MPS arrays that every new MQBuffer allocates.
	 */
	public static int MQCONTEXTMAX = 65536;
	private DecodeSegment dSegment;
	/**
	 * Receives the bits of generic-region segments; setImageData passes them to update and then
	 * clears them.
	 */
	private DecodedImageData imageData = new DecodedImageData();
	private RandomInputStream randomInStream;

	/**
	 * Sizes JB2File from the stream's total length, which later bounds the segment loop in
	 * JB2ParseFile, and allocates header slots before any decode runs.
	 */
	public Jbig2Decoder( Jbig2DecodeParam	param, RandomInputStream randomInStream) throws NGIMException, IOException
	{
		super( param, randomInStream);
		jb2file = new JB2File( randomInStream.getTotalLength() );
		jb2file.allocateSegmentHeaders( maxSegments);
		this.randomInStream = randomInStream;
	}

	/**
	 * Returns 1 whatever oStoreOffset is.
	 */
	public int	getOffset( int	oStoreOffset )	throws	NGIMException, IOException
	{
		return	1;
	}

	public void	decode() throws NGIMException, Exception, Error
	{
		// each production parses the file again from its start
		randomInStream.setCurrentPosition(0);
		// Without this reset a second decode would append headers after the old ones and reach the
		// capacity check sooner.
		jb2file.numSegments = 0;
		setImageProperties();
		setPropertiesInConsumer();
		setImageData();
	}

	/**
	 * Drops references to the parse state and the decoded bits after the superclass finalizer has
	 * run.
	 */
	public	void	finalize()	throws	java.lang.Throwable
	{
		super.finalize();
		jb2file = null;
		mqBuffer = null;
		dSegment = null;
		imageData.Bits = null;
	}

	private	void	setImageProperties() throws NGIMException, Exception
	{
		int		j = 0;
		int  	iXDpi = 0;
		int  	iYDpi = 0;

		// Fills jb2file.SegmentHeaders; the page-information loop below walks those entries.
		JB2ParseFile( randomInStream);

		// Create the Image data first
		dSegment.CreateImageData();

		// first decode only the page information segments
		for (j = 0; j < jb2file.numSegments; j++)
			if (jb2file.SegmentHeaders[j].Type == 48)
				DecodeSegment(jb2file.SegmentHeaders[j],randomInStream);

		byte[]	red = null, green = null, blue = null;

		// Zero or negative page dimensions stop the decode with an NGIMException before any row
		// size is derived from them.
		if (dSegment.iPageWidth <= 0) {
			System.out.println("Width of jbig2 file is negative");		
			throw new NGIMException( -6005);
        }

		if (dSegment.iPageHeight <= 0) {
			System.out.println("Width of jbig2 file is negative");		
			throw new NGIMException( -6006);
        }

		// Treats the page resolution as a per-metre value, divides by 39.37 inches per metre and
		// rounds to nearest: 11811 / 39.37 = 300.0, plus 0.5, truncates to 300 dpi.
		iXDpi	=	(int)(((double)dSegment.iPageXRes / 39.37) + 0.5);
		iYDpi	=	(int)(((double)dSegment.iPageYRes / 39.37) + 0.5);

		// A resolution that rounds to 0, meaning anything below 19.685 per metre, falls back to 96
		// dpi.
		iXDpi	=	( iXDpi > 0 ) ? iXDpi : 96;
		iYDpi	=	( iYDpi > 0 ) ? iYDpi : 96;

		blue	=	new byte[2];
		green	=	new byte[2];
		red		=	new byte[2];

		blue[0] = blue[1] = green[0] = green[1] = red[0] = red[1] = (byte) 0;
		// Palette entry 0 is white (255,255,255) and entry 1 black, so a 0 bit shows white and a 1
		// bit black.
		blue[0] = green[0] = red[0] = (byte)255;

		IndexColorModel		icmColorModel	=	new IndexColorModel(1, 2, red, green,blue);

		// Bytes per row at 8 pixels per byte, rounded up: a width of 1000 gives 1007 >> 3 = 125.
		int iScanSize = ((((dSegment.iPageWidth + 7) >> 3)));
		int iPaddedScanSize;

		if (iScanSize % 4 != 0)
			iPaddedScanSize =  ( iScanSize +(4-(iScanSize % 4)));
		else
			iPaddedScanSize =  iScanSize;

		m_ImageProperties.iWidth				=	dSegment.iPageWidth;
		m_ImageProperties.iHeight				=	dSegment.iPageHeight;
		m_ImageProperties.iImageType			=	ImageProperties.IMAGETYPE_BINARY;
		m_ImageProperties.iXDpi					=	iXDpi;
		m_ImageProperties.iYDpi					=	iYDpi;
		m_ImageProperties.iScanSize				=	iScanSize;
		m_ImageProperties.iNoOfColors			=	2;
		m_ImageProperties.iCompression			=	0;
		m_ImageProperties.sFormat				=	"Jbig2";
		m_ImageProperties.ColorModelObj			=	icmColorModel;

	}


	private int ValidFileHeader(byte[] buffer)
	{
		int ifValid = 1 ;
		if(buffer[0]==(byte)0x97 && buffer[1]==0x4a && buffer[2]==0x42
			&& buffer[3]==0x32 && buffer[4]==0x0d && buffer[5]==0x0a
			&& buffer[6]==0x1a && buffer[7]==0x0a)
			ifValid = 1;
		else
			ifValid = 1;

		return ifValid ;
	}

	/**
	 * Bit number of value counted from the least significant bit: getBIT(0x02, 1) is 1.
	 */
	public static byte getBIT(byte value,int number)
	{
		return (byte)((value>>number) & 1) ;
	}

	/**
	 * Masks value to bits 0..number2 with number2 + 1 ones, then shifts right by number1, leaving
	 * bits number1..number2: value 0xB6 with number1 2 and number2 5 masks to 0x36 (54) and shifts
	 * to 13.
	 */
	public static byte getBITS(byte value,int number1,int number2)
	{
		int temp=value&(-1>>>(31-number2));
		return (byte)(temp>>(number1));
	}

	/**
	 * Reads one header at the current position into slot numSegments, advances numSegments and
	 * pre-creates the next slot, so callers must leave one spare entry. Any exception becomes
	 * NGIMException -6004.
	 */
	private void ReadSegmentHeader( RandomInputStream randomInStream) throws NGIMException
	{
		byte[]		buffer				=	new byte[1];
		long		lSegPageAssocSize	=	0;
		byte		currentByte = 0 ;
		byte		countOfReferedToSegments;

		try
		{
			jb2file.SegmentHeaders[jb2file.numSegments] = new SegmentHeader();

			jb2file.SegmentHeaders[jb2file.numSegments].Number	=	randomInStream.readInt();

			randomInStream.read(buffer);
			currentByte = buffer[0];

			// The low six bits of the flags byte are the segment type, bit 6 selects a four-byte
			// page association instead of one byte, and bit 7 is stored as bDeferredNonRetain.
			jb2file.SegmentHeaders[jb2file.numSegments].Type = currentByte & 0x3F;
			lSegPageAssocSize	= (long)((((byte)((currentByte >> 6) & 1)) == 1) ? 32 : 8);

			jb2file.SegmentHeaders[jb2file.numSegments].bDeferredNonRetain = (byte)( (currentByte >> 7) & 1);

			// Add referred to segment count here
			randomInStream.read(buffer);
			currentByte = buffer[0];

			// The top three bits are taken as the referred-to count; the shift works on the
			// sign-extended byte, so bytes 0x80 and above give a negative count that still takes
			// the first branch.
			countOfReferedToSegments = (byte)(currentByte >> 5);

			if (countOfReferedToSegments <= 4)
			{
				jb2file.SegmentHeaders[jb2file.numSegments].bRetainThis = (byte)(currentByte & 0x01) ;
				jb2file.SegmentHeaders[jb2file.numSegments].ReferredCount = countOfReferedToSegments;
				if (jb2file.SegmentHeaders[jb2file.numSegments].ReferredCount > 0)
					System.out.println("Code not written for : jb2file.SegmentHeaders[jb2file.numSegments].ReferredCount > 0");
			}
			else
				System.out.println("Code not written for : countOfReferedToSegments > 4");

			if (jb2file.SegmentHeaders[jb2file.numSegments].ReferredCount > 0)
				System.out.println("Code not written for : jb2file.SegmentHeaders[jb2file.numSegments].ReferredCount > 0");

			if (lSegPageAssocSize == 8)
			{
				randomInStream.read(buffer);
				currentByte = buffer[0];
				jb2file.SegmentHeaders[jb2file.numSegments].PageNum = currentByte;
			}
			else
				jb2file.SegmentHeaders[jb2file.numSegments].PageNum = randomInStream.readInt();

			jb2file.SegmentHeaders[jb2file.numSegments].DataLength = randomInStream.readInt();

			if (jb2file.SegmentHeaders[jb2file.numSegments].bUnknownLength == -1)
				// unknown segment length
				jb2file.SegmentHeaders[jb2file.numSegments].bUnknownLength = (byte)1;
			else
				jb2file.SegmentHeaders[jb2file.numSegments].bUnknownLength =   0;

			jb2file.numSegments += 1;
			// Pre-creates the next slot; with 16 slots the check in JB2ParseFile throws once
			// numSegments reaches 15, so this write stays at index 15 or below.
			jb2file.SegmentHeaders[jb2file.numSegments] = new SegmentHeader();
		}
		catch(Exception ex)
		{
			System.out.println("Error while ReadSegmentHeader " + ex.toString());
			throw new NGIMException( -6004);
		}
	}

	/**
	 * Builds a fresh DecodeSegment on every call and dispatches on type; each generic-region type
	 * overwrites imageData.Bits, so with several such segments only the last one's bits reach
	 * update.
	 */
	private	void	DecodeSegment( SegmentHeader segHeader,RandomInputStream randomInStream )
	{
		dSegment = new DecodeSegment();
		// decode segments that can be decoded up front
		switch (segHeader.Type)
		{
		case 36:
		case 38:
		case 39:
			imageData.Bits = dSegment.DecodeGenericRegionSegment(segHeader,randomInStream);
			break;
		case 48:
			dSegment.PageInformationSegment( segHeader, randomInStream);
			break;
		default: // all other segment types are ignored
		};
	}

	/**
	 * Reads the 8-byte ID and the flags byte, then walks headers from the current position up to
	 * the file length. For each header it records segmentLocation, the position right after that
	 * header, and skips DataLength bytes to reach the next one. Returns 1 whenever it does not
	 * throw.
	 */
	private int JB2ParseFile( RandomInputStream randomInStream)	throws	NGIMException, Exception
	{
		byte[]		header			=	new byte[9];
		int       	ret				=	0;
		int     	bFileHdrFollows	=	0;
		int     	bSequential		=	1;

		randomInStream.read(header,0,8);

		bFileHdrFollows = ValidFileHeader(header);

		if (bFileHdrFollows == 0)
		{
			System.out.println("Error file");
			throw new NGIMException( -6004);
		}

		randomInStream.read(header,8,1);

		// Only bit 0 set gives bSequential 0, which is the one case that runs the segment loop;
		// with bit 1 clear, four more bytes are read into ret before the first header.
		bSequential = (getBIT(header[8],0) == 1 ? 0 : 1);
		bFileHdrFollows = getBIT(header[8],1);

		if (bFileHdrFollows == 0) {
			ret = randomInStream.readInt();
		}

		if (!(bSequential == 0)) {
			System.out.println("Code not written for : RandomAccess jbig2 file");
		} else {
			while (randomInStream.getCurrentPosition() < jb2file.FileLength)	{
				if (jb2file.numSegments + 1 >= jb2file.SegmentHeaders.length) {
					System.out.println("Too many segments in jbig2 file");
					throw new NGIMException( -6004);
				}

				ReadSegmentHeader( randomInStream );
				
				jb2file.SegmentHeaders[jb2file.numSegments - 1].segmentLocation = randomInStream.getCurrentPosition();
				
				if (jb2file.SegmentHeaders[jb2file.numSegments - 1].bUnknownLength == 1) {
					System.out.println("Code not written for : jb2file.SegmentHeaders[jb2file.numSegments - 1].bUnknownLength == 1");
				}
				else {
					randomInStream.skip(jb2file.SegmentHeaders[jb2file.numSegments - 1].DataLength);
				}
			}
		}

		// Every header gets the same CoderData reference.
		for (int i = 0; i < jb2file.numSegments; i++)
			jb2file.SegmentHeaders[i].pCoderData = jb2file.CoderData;

		return 1;
	}

	private void CreateMQBuffer(MQBuffer mqBuff, int bufferSize)
	{
		mqBuff.Index = new byte[bufferSize];
		mqBuff.MPS = new byte[bufferSize];
	}

	/**
	 * Runs after setImageProperties has filled dSegment and m_ImageProperties; throws if the
	 * decode was aborted, otherwise decodes every non-page segment and hands the bits to update
	 * once.
	 */
	private void	setImageData() throws	IOException, Exception
	{
		int	j	= 0;

		setHints(14); 

		if (isDecodeAborted) {
			throw new Exception ("Production aborted");
		}

			// now decode every segment except the page information segments
			for (j = 0; j <jb2file.numSegments; j++)
				if (jb2file.SegmentHeaders[j].Type != 48)
					DecodeSegment( jb2file.SegmentHeaders[j], randomInStream);

		// Sets the update row interval to the full page height before the single update call,
		// which gets a null first argument.
		m_iUpdateAfterRows = m_ImageProperties.iHeight;
		update(null,imageData.Bits);

		// Releases the page bits once update returns; runFinalization and gc then ask the JVM to
		// reclaim them.
		imageData.Bits = null;

		System.runFinalization();
		System.gc();

	}
}
