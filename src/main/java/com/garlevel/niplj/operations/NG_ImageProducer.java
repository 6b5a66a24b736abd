/*
 * Turns a tile of a partly or fully decoded NG_BufferedImage into pixels for an AWT ImageConsumer.
 * It scales the source rectangle to the destination size by area averaging, turns it by 0, 90, 180
 * or 270 degrees, optionally inverts it, and applies the shared contrast and brightness settings.
 * The constructor fixes the consumer size and precomputes per-tile unpacking counts and
 * accumulators, and addConsumer sends dimensions, color model and hints. run then zooms the tile
 * through zoom, noZoom, zoomGrey or zoomColor and delivers the result. Source rows come from
 * cutSingleRow, which blocks until the image reports that row as decoded, so an unrotated view can
 * be painted row by row while decoding continues.
 */
package com.garlevel.niplj.operations;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.tif6.TableStore;
import com.garlevel.niplj.generic.Defaults;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImage;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.util.Vector;

public class NG_ImageProducer extends Thread implements ImageProducer
{
	/**
	 * View flag bits are tested with masks throughout: 1 (ROTATE0) and 2 (ROTATE180) keep the
	 * destination's width and height, 4 (ROTATE90) and 8 (ROTATE270) swap them, and 0x20
	 * (INVERTED) selects the reversed grey palette or complemented RGB pixels. ROTATE360 has the
	 * same value as ROTATE0.
	 */
	public static final int		ROTATE0								=	0x00000001;	
	public static final int		ROTATE90							=	0x00000004;
	public static final int		ROTATE180							=	0x00000002;
	public static final int		ROTATE270							=	0x00000008;	
	public static final int		ROTATE360							=	0x00000001;	
	public static final int		INVERTED							=	0x00000020;

	/**
	 * Region of the full image to read; x and y offset every row fetch, and width and height are
	 * the unscaled tile size.
	 */
	private Rectangle			SourceTileCoordinates				= null;	
	/**
	 * Scaled output size before rotation; for 90 and 270 degrees the consumer sees it with width
	 * and height swapped (see ConsumerDim).
	 */
	private Rectangle			DestinationTileCoordinates			=	null;	
	private NG_BufferedImage	BufferedImage			 			=	null;	
	private int					ViewFlag							=	0x00;	
	/**
	 * Color model passed in every setPixels call; noZoom and adjustChrome replace it after
	 * construction, so the model given with the pixels can differ from the one sent in
	 * initConsumer.
	 */
	private ColorModel			Colormodel							=	null;	
	/**
	 * All registered consumers, used for duplicate checks and isConsumer; pixels go only to
	 * imgcon, the most recently added one.
	 */
	private Vector				VectorConsumers						=	null;	
	private ImageConsumer		imgcon								=	null;
	/**
	 * Set only after STATICIMAGEDONE has been sent; run's IllegalThreadStateException handler
	 * reports IMAGEERROR only while this is false.
	 */
	public	boolean				isAllDone							= false;	
	private Dimension			ConsumerDim							=	null;	

	/**
	 * Unpacking counts for one source row, set in setParametersForResize: BeforePixels are leading
	 * pixels in a partly used first byte, FullBytes is a count of whole packed bytes for 1- and
	 * 4-bit data but a pixel count for 8- and 24-bit data, and RemainingPixels are pixels taken
	 * from one trailing partial byte.
	 */
	private				int			BeforePixels;
	private				int			FullBytes;
	private				int			RemainingPixels;
	/**
	 * Source width times source height; the weights added into every destination pixel total this
	 * value, so dividing by it yields the average.
	 */
	private				float		OriginalArea;
	/**
	 * Per-destination-column accumulators for the row being built; alphas doubles as the grey sum,
	 * and reds, greens and blues are allocated only for non-grey images.
	 */
	private				float[]		alphas;
	private				float[]		reds;
	private				float[]		greens;
	private				float[]		blues;
	/**
	 * When true, each row is pushed to the consumer as soon as it is finished instead of in one
	 * final call.
	 */
	private				boolean		RowByRowDisplay;

	/**
	 * Grey palettes built once from TableStore tables and shared by all producers; INVERTED picks
	 * between the two. RGBColorModel reads 8 bits each of red, green and blue from the low 24
	 * bits.
	 */
	private static	final IndexColorModel	GrayColorModel				= new IndexColorModel(8, 256, TableStore.gClrMap8BitGR, TableStore.gClrMap8BitGR, TableStore.gClrMap8BitGR);
	private static	final IndexColorModel	RevGrayColorModel			= new IndexColorModel(8, 256, TableStore.gRGB8GrayRevR, TableStore.gRGB8GrayRevR, TableStore.gRGB8GrayRevR);
	private static	final DirectColorModel	RGBColorModel				= new DirectColorModel(24, 0xFF0000, 0x00FF00, 0x0000FF);
	
	/**
	 * Static, so one contrast and brightness setting applies to every producer; zero for both
	 * means no adjustment on any path.
	 */
	public static   int			m_iContrast     = 0;
	public static   int			m_iBrightness   = 0;

	private boolean m_isMacOS = false;
	
	/**
	 * Stores the tile parameters and derives the consumer size from ViewFlag: with bit 1 or 2 set
	 * the destination size is kept, otherwise width and height are swapped. Example: a 200x100
	 * destination with ROTATE90 gives a 100x200 consumer. It then sizes the accumulators and
	 * unpacking counts, so the image's isGrey and BitsPerPixel must already be valid.
	 */
	public NG_ImageProducer(	NG_BufferedImage		ToBePaintedImage,
								Rectangle				Source,
								Rectangle				Destination,
								int						ViewFlag
							)
	{
		try{
			// Any failure reading java.vendor, including a null value, is logged and leaves
			// m_isMacOS false. When true, finished rows are copied into fresh arrays before each
			// single-row setPixels call instead of passing an offset into the shared buffer.
			if (System.getProperty("java.vendor").indexOf("Apple") != -1) {
				m_isMacOS = true;
			}
		}catch (Exception e){
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			m_isMacOS = false;
		}
		
		this.BufferedImage			=	ToBePaintedImage;
		this.SourceTileCoordinates		=	Source;
		this.DestinationTileCoordinates	=	Destination;
		this.ViewFlag					=	ViewFlag;

		this.VectorConsumers			=	new Vector();

		if ((this.ViewFlag & 3) != 0)
		{
			this.ConsumerDim			=	new Dimension(DestinationTileCoordinates.width, DestinationTileCoordinates.height);
		}
		else
		{
			this.ConsumerDim			=	new Dimension(DestinationTileCoordinates.height, DestinationTileCoordinates.width);
		}
		setParametersForResize();
	}

	/**
	 * Prepares the per-tile state the zoom loops rely on: accumulators with one entry per
	 * destination column, the starting color model, the averaging divisor and the counts
	 * cutSingleRow uses to unpack one row.
	 */
	private void setParametersForResize()
	{
		int		tileWidth			=	SourceTileCoordinates.width;
		int		tileHeight			=	SourceTileCoordinates.height;
		int		destTileWidth		=	DestinationTileCoordinates.width;

		this.alphas					=	new float[destTileWidth];

		if (BufferedImage.isGrey)
		{
		}
		else
		{
			this.reds				=	new float[destTileWidth];
			this.greens				=	new float[destTileWidth];
			this.blues				=	new float[destTileWidth];
		}

		if (BufferedImage.isGrey)
		{
			Colormodel		=	((this.ViewFlag & NG_ImageProducer.INVERTED) == 0x00) ? GrayColorModel : RevGrayColorModel;
		}
		else
		{
			Colormodel		=	RGBColorModel;
		}

		OriginalArea		=	(float) tileWidth * tileHeight;
		RemainingPixels	=	BeforePixels		=	FullBytes	=	0;

		switch (BufferedImage.BitsPerPixel)
		{
			case 1 :
					// BeforePixels is the number of pixels from SourceTileCoordinates.x up to the
					// next byte boundary, zero when x is byte-aligned. Example: x=13, width=20
					// gives 13&7=5, so 3 leading pixels, then (20-3)>>3 = 2 full bytes and
					// (20-3)&7 = 1 trailing pixel.
					BeforePixels		=	(SourceTileCoordinates.x & 0x07) == 0 ? 0 : 0x08 - (SourceTileCoordinates.x & 0x07);

					// When the tile starts mid-byte and x plus width is below 8, FullBytes and
					// RemainingPixels stay zero and only the leading pixels are counted.
					if ((SourceTileCoordinates.x + tileWidth) >= 8 || BeforePixels == 0)
					{
						FullBytes			=	(tileWidth - BeforePixels) >> 3;
						RemainingPixels	=	(tileWidth - BeforePixels) & 7;
					}
					break;
	
			case 4 :
					// Two pixels per byte, so an odd x leaves one leading pixel. Example: x=5,
					// width=6 gives 1 leading pixel, (6-1)>>1 = 2 full bytes and 1 trailing pixel.
					BeforePixels		=	SourceTileCoordinates.x & 0x01;
					FullBytes			=	(tileWidth - BeforePixels) >> 1;
					RemainingPixels	=	(tileWidth - BeforePixels) & 0x01;
					break;
	
			case 8 :
			case 24:
					// For 8- and 24-bit data FullBytes holds the pixel count; the byte version of
					// cutSingleRow multiplies it by 3 when copying packed 24-bit bytes.
					FullBytes			=	tileWidth;
					break;
	
		}
	}

	/**
	 * Performs one production: decides row-by-row mode, sends the pixels to the current consumer
	 * and reports STATICIMAGEDONE. Row-by-row mode is chosen only for an unrotated view of an
	 * image whose decoded row count is still below its height. An OutOfMemoryError is logged and
	 * rethrown; any other failure is logged and, if the consumer is still registered, reported as
	 * IMAGEERROR.
	 */
	public void	run() throws OutOfMemoryError
	{
		RowByRowDisplay	=	(ViewFlag & 1) != 0 && BufferedImage.NoOfRowsSet != BufferedImage.ImageDimension.height;
		try
		{
			sendPixels(imgcon);
			imgcon.imageComplete(ImageConsumer.STATICIMAGEDONE);
			isAllDone = true;
		}
		catch(OutOfMemoryError Oomerror)
		{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(Oomerror));
			Oomerror.printStackTrace();
			throw Oomerror;
		}
		catch(IllegalThreadStateException itsE)
		{
			// This handler is reached before the general Exception one because
			// IllegalThreadStateException is a RuntimeException.
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(itsE));
			itsE.printStackTrace();
			//notify abnormal termination
			if( (!isAllDone) && isConsumer(imgcon)){
				imgcon.imageComplete(ImageConsumer.IMAGEERROR);
			}
		}
		catch(Exception e)
		{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace(); 
			//notify abnormal termination
			if(isConsumer(imgcon))
				imgcon.imageComplete(ImageConsumer.IMAGEERROR);
		}
		catch(Error Err)
		{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(Err));
			Err.printStackTrace(); 
			//notify abnormal termination
			if(isConsumer(imgcon))
				imgcon.imageComplete(ImageConsumer.IMAGEERROR);
		}
	}

	/**
	 * Registers the consumer, which sends it dimensions, color model and hints, and then calls run
	 * directly, so production happens on the caller's thread rather than on a started thread. A
	 * consumer that is already registered is not reinitialised, and imgcon is left unchanged in
	 * that case.
	 */
	public void	startProduction(ImageConsumer imgcon)
	{
		this.addConsumer(imgcon);
		run();
	}

	public void	requestTopDownLeftRightResend(ImageConsumer consumer)
	{
	}

	/**
	 * Drops the consumer from the list and clears imgcon whichever consumer is passed, so a
	 * following run has no target until addConsumer is called again.
	 */
	public void	removeConsumer(ImageConsumer consumer)
	{
		VectorConsumers.removeElement(consumer);
		consumer	=	null;
		this.imgcon	=	null;
	}

	public boolean	isConsumer(ImageConsumer consumer)
	{
		return  VectorConsumers.contains(consumer);
	}

	/**
	 * A new consumer is added, initialised and becomes imgcon, the only consumer that run sends
	 * pixels to.
	 */
	public void	addConsumer(ImageConsumer imgcon)
	{
		if (VectorConsumers.contains(imgcon))
		{
			return;
		}

		VectorConsumers.addElement(imgcon);
		initConsumer(imgcon);
		this.imgcon	=	imgcon;
	}

	/**
	 * Sends dimensions, then color model, then hints, which is the order ImageConsumer expects
	 * before any setPixels call.
	 */
	private void initConsumer(ImageConsumer consumer)
	{
		if (isConsumer(consumer))
		{
			consumer.setDimensions(this.ConsumerDim.width, this.ConsumerDim.height);
			// adjustChrome replaces Colormodel, so the consumer receives the adjusted palette. It
			// starts from the grey model each time, so a second production does not adjust twice.
			if ((this.m_iBrightness != 0 || this.m_iContrast != 0) && Colormodel instanceof IndexColorModel)
				adjustChrome(((this.ViewFlag & NG_ImageProducer.INVERTED) == 0x00) ? GrayColorModel : RevGrayColorModel,this.m_iContrast,this.m_iBrightness);
			consumer.setColorModel(Colormodel);
			consumer.setHints(ImageConsumer.COMPLETESCANLINES |
							ImageConsumer.SINGLEFRAME |
							ImageConsumer.TOPDOWNLEFTRIGHT |
							ImageConsumer.SINGLEPASS );
		}
	}

	/**
	 * Zooms the tile and delivers the result by rotation bit. For ROTATE0 the buffer is sent once
	 * unless row-by-row mode already sent every row while zooming; 180 degrees reverses the flat
	 * buffer in place; 90 and 270 degrees rebuild each consumer row from a column of the zoomed
	 * buffer. A null result, as noZoom returns in row-by-row mode, matches neither array type and
	 * sends nothing here.
	 */
	private void sendPixels(ImageConsumer consumer) throws NGIMException,Exception,Error 
	{
		Object Pixels	=	null;

		try
		{
			Pixels	=	zoom(this.BufferedImage.DataBuffer,this.SourceTileCoordinates.width,this.SourceTileCoordinates.height,this.DestinationTileCoordinates.width,this.DestinationTileCoordinates.height);
		}
		catch(OutOfMemoryError Oomerror)
		{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(Oomerror));
			Oomerror.printStackTrace();
			throw Oomerror;
		}

		if (Pixels instanceof byte[])
		{
			byte[]	PixelBytes	=	(byte[]) Pixels;

			if ((ViewFlag & 1) != 0)	// Normal
			{
				if (!RowByRowDisplay)
				{
					consumer.setPixels(0, 0, ConsumerDim.width, ConsumerDim.height, Colormodel, PixelBytes, 0, ConsumerDim.width);
				}
			}
			else if ((ViewFlag & 2) != 0)		// 180
			{
				reverseBuffer(PixelBytes);
				consumer.setPixels(0, 0, ConsumerDim.width, ConsumerDim.height, Colormodel, PixelBytes, 0, ConsumerDim.width);
			}
			else if ((ViewFlag & 12) != 0)		// 90 or 270
			{
				// One reused row; the zoomed buffer is DestinationTileCoordinates.width wide,
				// which equals ConsumerDim.height for these flags, so it is read with that stride.
				byte[]	rowbytes	=	new byte[ConsumerDim.width];

				for (int i = 0; i < ConsumerDim.height; i++)
				{
					produceSingleRowAfterRotation(PixelBytes, i, rowbytes);
					consumer.setPixels(0, i, ConsumerDim.width, 1, Colormodel, rowbytes, 0, ConsumerDim.width);
				}

				rowbytes	=	null;
			}

			PixelBytes	=	null;
		}
		else
			if (Pixels instanceof int[])
			{
				int[]		rgbPixels		=	(int[]) Pixels;
				
				if ((ViewFlag & 1) != 0)	// Normal
				{
					if (!RowByRowDisplay)
					{
						consumer.setPixels(0, 0, ConsumerDim.width, ConsumerDim.height, Colormodel, rgbPixels, 0, ConsumerDim.width);
					}
				}
				else if ((ViewFlag & 2) != 0)		// 180
				{
					reverseBuffer(rgbPixels);
					consumer.setPixels(0, 0, ConsumerDim.width, ConsumerDim.height, Colormodel, rgbPixels, 0, ConsumerDim.width);
				}
				else if ((ViewFlag & 12) != 0)		// 90 or 270
				{
					int[]	rowints	=	new int[ConsumerDim.width];

					for (int i = 0; i < ConsumerDim.height; i++)
					{
						produceSingleRowAfterRotation(rgbPixels, i, rowints);
						consumer.setPixels(0, i, ConsumerDim.width, 1, Colormodel, rowints, 0, ConsumerDim.width);
					}
					rowints	=	null;
				}

				rgbPixels	=	null;
			}

		Pixels	=	null;
	}


	/**
	 * At equal source and destination size outside the viewer application, noZoom copies rows
	 * directly unless contrast or brightness is set with an indexed model, in which case zoomGrey
	 * is used. In the viewer application, and whenever the sizes differ, grey images go to
	 * zoomGrey and others to zoomColor. zoomGrey casts Pixels to byte[], so those calls need byte
	 * data.
	 */
	protected Object zoom(Object Pixels, int SourceWidth, int SourceHeight, int DestWidth, int DestHeight) throws NGIMException,Exception,Error 
	{
		try
		{
			if (SourceWidth == DestWidth && SourceHeight == DestHeight)
			{
				if(!Defaults.m_bViewerApplication)
				{
					if( (this.m_iBrightness != 0 || this.m_iContrast != 0) && Colormodel instanceof IndexColorModel)
						return zoomGrey((byte[]) Pixels, SourceWidth, SourceHeight, DestWidth, DestHeight);
					else
						return noZoom(Pixels, SourceWidth, SourceHeight);
				}
				else
				{
					if(BufferedImage.isGrey)
						return zoomGrey((byte[]) Pixels, SourceWidth, SourceHeight, DestWidth, DestHeight);
					else
						return zoomColor(Pixels, SourceWidth, SourceHeight, DestWidth, DestHeight);
				}
			}
			else
			{
				if(BufferedImage.isGrey)
					return zoomGrey((byte[]) Pixels, SourceWidth, SourceHeight, DestWidth, DestHeight);
				else
					return zoomColor(Pixels, SourceWidth, SourceHeight, DestWidth, DestHeight);
			} 
		}
		catch(OutOfMemoryError Oomerror)
		{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(Oomerror));
			Oomerror.printStackTrace();
			throw Oomerror;
		}
	}

/****************************************************
 *****   Special Zoom Functions  ********************
 ****************************************************/
	private Object noZoom(Object Pixels, int SourceWidth, int SourceHeight) throws NGIMException,Exception ,Error
	{
		// noZoom copies the tile without scaling, so the destination width is the source width. It
		// builds a color model from the image's own palette, or uses the image's RGB model for
		// 24-bit data, and applies contrast and brightness to the palette or to each 24-bit row.
		// In row-by-row mode it returns null because every row has already been sent.
		int			DestWidth	=	SourceWidth;
		byte[]		rowdata		=	null;
		byte[]		outdata		=	null;
		int[]		rgbrow		=	null;
		int[]		rgbdata		=	null;
		// Set here for any unrotated view, even when the image is fully decoded, unlike the test
		// in run.
		RowByRowDisplay			=	(ViewFlag & 1) != 0;

		if (BufferedImage.BitsPerPixel != 24)
		{
			byte[]	Reds		=	new byte[BufferedImage.NoOfColors];
			byte[]	Blues		=	new byte[BufferedImage.NoOfColors];
			byte[]	Greens		=	new byte[BufferedImage.NoOfColors];		
			
			
			// Only grey images are inverted here, by subtracting each palette entry from 255;
			// colored palettes are copied unchanged.
			if (BufferedImage.isGrey && (ViewFlag & INVERTED) != 0)
			{
				for(int i = 0; i < BufferedImage.NoOfColors; i++)
				{
						Reds[i]			=	(byte) (255 - BufferedImage.Palette_Red[i]);
						Blues[i]        =   (byte) (255 - BufferedImage.Palette_Blue[i]);
						Greens[i]       =   (byte) (255 - BufferedImage.Palette_Green[i]);
				}       
			}
			else
			{
				for(int i = 0; i < BufferedImage.NoOfColors; i++)
				{
					Reds[i]			=	(byte)(BufferedImage.Palette_Red[i] & 0xFF);
					Blues[i]        =   (byte)(BufferedImage.Palette_Blue[i] & 0xFF);
					Greens[i]       =   (byte)(BufferedImage.Palette_Green[i] & 0xFF);
				}
			}
			// The palette model replaces the grey model chosen in setParametersForResize and uses
			// the image's bit depth and color count; adjustChrome then swaps in an adjusted 8-bit
			// copy.
			Colormodel	=	new IndexColorModel(BufferedImage.BitsPerPixel, BufferedImage.NoOfColors, Reds, Greens, Blues);
			if( (this.m_iBrightness != 0 || this.m_iContrast != 0) && Colormodel instanceof IndexColorModel)
				adjustChrome((IndexColorModel)Colormodel,this.m_iContrast,this.m_iBrightness);

			Reds					=	null;
			Blues					=	null;
			Greens					=	null;

			rowdata		=	new byte[(int)DestWidth];

			if (!RowByRowDisplay)
			{
				outdata	=	new byte[(int)(SourceHeight * DestWidth)];
			}
		}
		else
		{
			// 24-bit data keeps the image's own RGB model, which adjust24Chrome inspects for a
			// 5-6-5 green mask.
			Colormodel	=	BufferedImage.RGBMask;
			rgbrow		=	new int[DestWidth];

			if (!RowByRowDisplay)
			{
				rgbdata		=	new int[DestWidth * SourceHeight];
			}
		}

		for (int j = 0; j < SourceHeight; j++)
		{
			switch (BufferedImage.BitsPerPixel)
			{
				case 1:
				case 4:
				case 8:
						cutSingleRow((byte[]) Pixels, j, rowdata);
						if (RowByRowDisplay)
						{
							imgcon.setPixels(0, j, DestWidth, 1, this.Colormodel, rowdata, 0, DestWidth);
						}
						else
						{
							// Buffered rows are packed back to back, row j starting at j *
							// DestWidth.
							System.arraycopy(rowdata, 0, outdata, j * DestWidth, DestWidth);
						}
						break;
	
				case 24:		// Direct Color Model
							cutSingleRow((int[]) Pixels, j, rgbrow);
							// 24-bit rows are adjusted one at a time, so contrast and brightness
							// are applied before a row is sent or stored.
							if( this.m_iBrightness != 0  || this.m_iContrast != 0)
								adjust24Chrome(rgbrow,this.m_iContrast,this.m_iBrightness);
	
							if (RowByRowDisplay)
							{
								imgcon.setPixels(0, j, DestWidth, 1, Colormodel, rgbrow, 0, DestWidth);
							}
							else
							{
								System.arraycopy(rgbrow, 0, rgbdata, j * DestWidth, DestWidth);
							}
							break;
			}
		}

		rowdata		=	null;
		rgbrow		=	null;

		// In row-by-row mode nothing is buffered and null is returned.
		if (rgbdata == null)
		{
			return outdata;
		}
		else
		{
			return rgbdata;
		}
	}

	/**
	 * Area-averaging scale for grey images: each source pixel's index is turned into a grey level
	 * through Palette_Red and spread over destination columns and rows with weights that total
	 * OriginalArea per destination pixel. Returns a DestWidth * DestHeight buffer of grey levels
	 * rendered by the current grey model; in row-by-row mode finished rows are also sent as they
	 * complete.
	 */
	private Object zoomGrey(byte[] Pixels, int SourceWidth, int SourceHeight, int DestWidth, int DestHeight) throws NGIMException,Exception ,Error
	{
		byte[]		destbyte;
		float		grey						=	0.0F;
		byte[]		rawArray					=	new byte[(int)SourceWidth];
		destbyte								=	new byte[DestWidth * DestHeight];

		try
		{
		// fY counts units still needed for the current destination row (SourceHeight per row) and
		// gY counts units left in the current source row (DestHeight per row); the smaller one,
		// pixelPercent, is the vertical weight of each pass.
		int			fY							=	0x00;
		int			destRow						=	0x00;
		int			j							=	0x00;
		int			gY							=	DestHeight;

		while (j < SourceHeight)
		{
			// The same source row is unpacked again on every pass while gY has units left, so a
			// source row shared by two destination rows is read twice.
			cutSingleRow(Pixels, j, rawArray);

			// A new destination row starts: clear the accumulators and ask for SourceHeight units.
			if (fY == 0)
			{
				for (int k = 0; k < DestWidth; k++)
				{
					alphas[k]		=	0.0f;
				}
				fY	=	SourceHeight;
			}

			int		pixelPercent;

			if (gY < fY)
			{
				pixelPercent	=	gY;
			}
			else
			{
				pixelPercent	=	fY;
			}

			int		h					=	0x00;
			int		i					=	0x00;
			int		destpixelPercent	=	0x00;
			// Horizontally each source pixel has DestWidth units (destpixelPercent) and each
			// destination column takes SourceWidth units (m). Example: 3 source pixels into 2
			// columns gives column 0 = 2 units of pixel 0 plus 1 of pixel 1, and column 1 = 1 unit
			// of pixel 1 plus 2 of pixel 2, each totalling 3.
			int		m					=	SourceWidth;

			// spread each source pixel over the destination columns it covers
			while (h < SourceWidth)
			{
				if (destpixelPercent == 0)
				{
					destpixelPercent	=	DestWidth;
					grey				=	BufferedImage.Palette_Red[0x00FF & (int)rawArray[h]];
				}

				int		byt;

				if (destpixelPercent < m)
				{
					byt					=	destpixelPercent;
				}
				else
				{
					byt					=	m;
				}

				// The weight is horizontal units times vertical units, so each destination pixel
				// sums to SourceWidth * SourceHeight = OriginalArea.
				float	alpha			=	grey * (float)byt * pixelPercent;

				alphas[i]				+=	alpha;

				if ((destpixelPercent -= byt) == 0)
				{
					h++;
				}

				if ((m -= byt) == 0)
				{
					i++;
					m					=	SourceWidth;
				}
			}

			// The destination row is complete once it holds SourceHeight units; otherwise the used
			// units are taken off the source row.
			fY	-=	pixelPercent;
			if (fY == 0)
			{
				calcRow(destbyte, destRow, DestWidth);

				// When enlarging, one source row can fill whole destination rows: if the finished
				// row came entirely from one source row (pixelPercent equals SourceHeight) and
				// that row still has that many units, it is copied down instead of recomputed. The
				// first test also takes this pass's units off gY. Example: height 2 to 5 gives
				// rows 0 and 1 from source row 0, row 2 mixing both, and rows 3 and 4 from source
				// row 1.
				do
				{
					if ((gY -= pixelPercent) < pixelPercent)
					{
						break;
					}

					if (pixelPercent != SourceHeight)
					{
						break;
					}

					int		byt		=	destRow * DestWidth;
					destRow++;

					System.arraycopy(destbyte, byt, destbyte, destRow * DestWidth, DestWidth);

					if (!RowByRowDisplay)
					{
						continue;
					}
					// Copied rows are sent to the consumer only in row-by-row mode with the
					// ROTATE0 bit set.
					if (!((this.ViewFlag & NG_ImageProducer.ROTATE0) != 0))
					{
						continue;
					}
					if(this.m_isMacOS)
					{
						byte[] bytearr = new byte[ DestWidth];
						System.arraycopy(destbyte, destRow * DestWidth, bytearr, 0, DestWidth);
						imgcon.setPixels(0, destRow, DestWidth, 1, this.Colormodel, bytearr, 0, DestWidth);
						bytearr = null;
					}
					else
					{
						imgcon.setPixels(0, destRow, DestWidth, 1, this.Colormodel, destbyte, (int)(destRow * DestWidth), DestWidth);
					}
				}
				while (true);

				destRow++;
			}
			else
			{
				gY		-=	pixelPercent;
			}

			// A source row with no units left is done; move to the next and refill gY.
			if (gY == 0)
			{
				gY		=	DestHeight;
				j++;
			}
		}

		rawArray	=	null;
		}
		catch(Exception Err)
		{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(Err));
			Err.printStackTrace();
			throw Err;
		}
		return destbyte;
	}

	/**
	 * Same area-averaging scale as zoomGrey, but alpha, red, green and blue are accumulated
	 * separately and packed ARGB ints are returned. Palette images (1, 4 or 8 bits) look up all
	 * three palette channels with alpha fixed at 255, 24-bit images are split with the image's RGB
	 * model, and any other depth throws NGIMException -7020.
	 */
	private int[] zoomColor(Object Pixels, int SourceWidth, int SourceHeight, int DestWidth, int DestHeight) throws NGIMException,Exception ,Error
	{
		int		pixelPercent				=	0x00;
		float	red							=	0.0F;
		float	green						=	0.0F;
		float	blue						=	0.0F;
		float	alpha						=	0.0F;
		int		dw							=	DestWidth;
		int		fY							=	0x00;
		int		gY							=	DestHeight;
		byte[]	tmpbyte						=	null;
		int[]	tmpint						=	null;

		if (BufferedImage.BitsPerPixel == 1 || BufferedImage.BitsPerPixel == 4 || BufferedImage.BitsPerPixel == 8)
		{
			tmpbyte				=	new byte[SourceWidth];
		}
		else if (BufferedImage.BitsPerPixel == 24)
		{
			tmpint				=	new int[SourceWidth];
		}
		else
		{
			throw new NGIMException(-7020);
		}


		int		j				=	0x00;
		int		destRow			=	0x00;
		int[]	destpix			;
		try
		{		
			destpix			=	new int[(int)(DestHeight * dw)];
		}
		catch(OutOfMemoryError Oomerror)
		{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(Oomerror));
			Oomerror.printStackTrace();
			throw Oomerror;
		}

		while (j < SourceHeight)
		{
			int		bufferoffset	=	0;
			if(BufferedImage.BitsPerPixel == 24)
			{
				cutSingleRow((int[]) Pixels, j, tmpint);
			}
			else
			{
				cutSingleRow((byte[]) Pixels, j, tmpbyte);
			}


			if (fY == 0)
			{
				for (int k = 0; k < dw; k++)
				{
					alphas[k]	=	0.0f;
				}
				// The three color accumulators are zeroed by copying the freshly cleared alphas.
				System.arraycopy(alphas, 0, reds, 0, dw);
				System.arraycopy(alphas, 0, greens, 0, dw);
				System.arraycopy(alphas, 0, blues, 0, dw);

				fY	=	SourceHeight;
			}

			if (gY < fY)
			{
				pixelPercent	=	gY;
			}
			else
			{
				pixelPercent	=	fY;
			}

			int		h					=	0x00;
			int		i					=	0x00;
			int		destpixelPercent	=	0x00;
			int		m					=	SourceWidth;

			// spread each source pixel over the destination columns it covers
			while (h < SourceWidth)
			{
				if (destpixelPercent == 0)
				{
					destpixelPercent	=	DestWidth;
					alpha				=	255.0F;

					switch (BufferedImage.BitsPerPixel)
					{
						case 1 :
							// cutSingleRow has already unpacked every palette pixel to one byte,
							// so 1, 4 and 8 bits index the palette the same way.
							int		bit		=	0x0FF & (int)tmpbyte[bufferoffset + h];
										red		=	(float)BufferedImage.Palette_Red[bit];
										green	=	(float)BufferedImage.Palette_Green[bit];
										blue	=	(float)BufferedImage.Palette_Blue[bit];
										break;

						case 4 :
							int		b		=	0x0FF & (int)tmpbyte[bufferoffset + h];
										red		=	(float)BufferedImage.Palette_Red[b];
										green	=	(float)BufferedImage.Palette_Green[b];
										blue	=	(float)BufferedImage.Palette_Blue[b];
										break;

						case 8 :
							int		b1		=	0x0FF & (int)tmpbyte[bufferoffset + h];

										red		=	(float)BufferedImage.Palette_Red[b1];
										green	=	(float)BufferedImage.Palette_Green[b1];
										blue	=	(float)BufferedImage.Palette_Blue[b1];

								break;

						case 24 :			// RGB 
							int		rgbi		=	tmpint[bufferoffset + h];

										alpha		=	(float) BufferedImage.RGBMask.getAlpha(rgbi);
										red			=	(float) BufferedImage.RGBMask.getRed(rgbi);
										green		=	(float) BufferedImage.RGBMask.getGreen(rgbi);
										blue		=	(float) BufferedImage.RGBMask.getBlue(rgbi);
										break;

						default :
							break;
					}
				}

				int		byt;

				if (destpixelPercent < m)
				{
					byt				=	destpixelPercent;
				}
				else
				{
					byt				=	m;
				}

				float	pixfactor	=	(float)byt * pixelPercent;

				alphas[i]			+=	pixfactor * alpha;
				reds[i]				+=	pixfactor * red;
				greens[i]			+=	pixfactor * green;
				blues[i]			+=	pixfactor * blue;

				if ((destpixelPercent -= byt) == 0)
				{
					h++;
				}

				if ((m -= byt) == 0)
				{
					i++;
					m				=	SourceWidth;
				}
			}

			fY		-=	pixelPercent;
			if (fY == 0)
			{
				calcRow(destpix, destRow, DestWidth);
	
				do
				{
					if ((gY -= pixelPercent) < pixelPercent)
					{
						break;
					}

					if (pixelPercent != SourceHeight)
					{
						break;
					}

					int		bytel	=	(int) (destRow * DestWidth);
					destRow++;

					System.arraycopy(destpix, bytel, destpix, (int) (destRow * DestWidth), DestWidth);

					if (!(RowByRowDisplay))
					{
						continue;
					}
						
					if(this.m_isMacOS)
					{
						int[] intarr = new int[DestWidth];
						System.arraycopy(destpix, destRow * DestWidth, intarr, 0, DestWidth);
						imgcon.setPixels(0, destRow,  DestWidth, 1, this.Colormodel, intarr, 0, DestWidth);
						intarr = null;
					}
					else
					{
						imgcon.setPixels(0, destRow,  DestWidth, 1, this.Colormodel, destpix, (int)(destRow * DestWidth), DestWidth);
					}
				}
				while (true);

				destRow++;
			}
			else
			{
				gY		-=	pixelPercent;
			}

			if (gY == 0)
			{
				gY		=	DestHeight;
				j++;
			}
		}

		tmpbyte	=	null;
		tmpint	=	null;

		// The adjustment runs after row-by-row mode has already sent every row, so the whole
		// adjusted buffer is sent once more over them.
		if( this.m_iBrightness != 0  || this.m_iContrast != 0)
		{
			adjust24Chrome(destpix,this.m_iContrast,this.m_iBrightness);
			if (RowByRowDisplay)
			{
				imgcon.setPixels(0, 0, DestWidth, DestHeight, this.Colormodel, destpix, 0, DestWidth);
			}
		}
		return destpix;
	}

	/**
	 * Turns the accumulated sums into one packed ARGB row at offset row * width: each channel is
	 * divided by OriginalArea, rounded by adding 0.5, clamped to 0..255 and packed as alpha<<24 |
	 * red<<16 | green<<8 | blue. Example: a red sum of 1530 over an area of 12 gives 127.5 + 0.5,
	 * stored as 128. In row-by-row mode the row is sent straight away.
	 */
	private void calcRow(int[] OutRow, int row, int width)
	{
		int		r		=	0x00;
		int		g		=	0x00;
		int		b		=	0x00;
		int		a		=	0x00;
		int		offSet	=	row * width;

		for (int i = 0; i < width; i++)
		{
			a				=	(int)((alphas[i] / OriginalArea) + 0.5F);
			r				=	(int)((reds[i] / OriginalArea) + 0.5F);
			g				=	(int)((greens[i] / OriginalArea) + 0.5F);
			b				=	(int)((blues[i] / OriginalArea) + 0.5F);

			if (a < 0)
				a=0;
			else if(a > 255)
					a=255;

			if(r < 0)
				r=0;
			else if(r > 255)
					r=255;

			if(g < 0)
				g = 0;
			else if(g > 255)
					g = 255;

			if(b < 0)
				b = 0;
			else if(b > 255)
					b = 255;


			OutRow[offSet++]		=	(a << 24) | (r << 16) | (g << 8) | b;	
		}

		if(RowByRowDisplay)
		{
			if(this.m_isMacOS)
			{
				int[] intarr = new int[width];
				
				System.arraycopy(OutRow, row * width, intarr, 0,width);
				imgcon.setPixels(0, row, width, 1, this.Colormodel, intarr, 0, width);
				intarr	=	null;
			}
			else
			{
				imgcon.setPixels(0, row, width, 1, this.Colormodel, OutRow, row*width, width);
			}
		}
	}

	/**
	 * Grey version: the sum is divided by OriginalArea and truncated without rounding, and values
	 * above 255 are limited to 255 before storing as an unsigned byte. Example: a sum of 1530 over
	 * an area of 12 gives 127.5, stored as 127.
	 */
	private void calcRow(byte[] OutRow, int row, int width)
	{
		int				b			=	0x00;
		final int		mask		=	0x000000FF;
		int				offSet		=	row * width;

		for (int i = 0; i < width; i++)
		{
			b							=	(int)(alphas[i] / OriginalArea);

				OutRow[offSet++]			=	(byte)( (b > 255) ? 255 : (b & mask));

		}

		if (RowByRowDisplay)
		{
			if(this.m_isMacOS)
			{
				byte[] bytearr = new byte[width];
				System.arraycopy(OutRow, row * width, bytearr, 0, width);
				imgcon.setPixels(0, row,  width, 1, this.Colormodel, bytearr, 0, width);
				bytearr	=	null;
			}
			else
			{	
				imgcon.setPixels(0, row,  width, 1, this.Colormodel, OutRow, row * width, width);
			}
		}
	}


	/**
	 * Unpacks tile row row, image row row + SourceTileCoordinates.y, into OutRow with one byte per
	 * pixel (three bytes per pixel for 24-bit data). It first blocks, polling once a second, until
	 * the image reports that row as decoded; an interrupt is logged and the wait goes on, so the
	 * call returns only once the row exists.
	 */
	private void cutSingleRow(byte[] InRow, int row, byte[] OutRow) throws Exception
	{
		int		Value		=	0x00;
		int		offSet		=	0x00;
		int		i			=	row + SourceTileCoordinates.y;

		try
		{
		// wait until the requested row has been decoded
		while (BufferedImage.NoOfRowsSet <= i)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch(InterruptedException e)
			{
				NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
				e.printStackTrace();
			}
		}

		switch (this.BufferedImage.BitsPerPixel)
		{
			case 1:
				 // Bits are read from the most significant end: leading pixels are the low
				 // BeforePixels bits of the first byte, each full byte is expanded by copying its
				 // 8 entries from TableStore.Extract1Bit at offset value * 8, and trailing pixels
				 // come from the high bits of the last byte. Leading and trailing pixels become 0
				 // or 1.
				 int	index	=	i * BufferedImage.ScanSize + (SourceTileCoordinates.x / 8);

				if (BeforePixels > 0)
				{
					for (int j = BeforePixels; j >= 1; j--)
					{
						OutRow[offSet++]	=	(byte)((InRow[index] & (0x0001 << (j - 1))) == 0 ? 0 : 1);
					}
					index++;
				}

				if (FullBytes > 0)
				{
					for (int j = 0; j < FullBytes; j++)
					{
						Value			=	(0x000000FF & (int)InRow[index++]) << 3;
						System.arraycopy(TableStore.Extract1Bit, Value, OutRow, offSet, 8);
						offSet			+=	8;
					}
				}

				if (RemainingPixels > 0)
				{
					for (int j = 7; j > (7 - RemainingPixels); j--)
					{
						OutRow[offSet++]	=	(byte)((InRow[index] & (0x0001 << j)) == 0 ? 0 : 1);
					}
				}
				break;

			case 4:
							// For an odd x the first pixel is the low nibble; each full byte
							// copies 2 entries from TableStore.Extract4Bit at offset value * 2,
							// and a trailing pixel is the high nibble of the last byte.
							index	=	i * BufferedImage.ScanSize + (SourceTileCoordinates.x / 2);

				if (BeforePixels > 0)
				{
					OutRow[offSet++]	=	(byte)(InRow[index] & 0x0F);
					index++;
				}

				if (FullBytes > 0)
				{
					for (int j = 0; j < FullBytes; j++)
					{
						Value			=	(0x000000FF & (int)InRow[index++]) << 1;
						System.arraycopy(TableStore.Extract4Bit, Value, OutRow, offSet, 2);
						offSet			+=	2;
					}
				}

				if (RemainingPixels > 0)
				{
					OutRow[offSet++]	=	(byte)((InRow[index] & 0xF0) >> 4);
				}
				break;

			case 8:
				// Rows are ScanSize bytes apart; FullBytes pixels are copied from column x.
				System.arraycopy(InRow, i * BufferedImage.ScanSize + SourceTileCoordinates.x, OutRow, offSet, FullBytes);
				break;

			case 24:
				// 24-bit rows are taken as image width * 3 bytes apart here, not ScanSize.
				System.arraycopy(InRow, i * (BufferedImage.ImageDimension.width * 3) + (SourceTileCoordinates.x * 3), OutRow, offSet, FullBytes * 3);
				break;
		}
		}catch(Exception e){e.printStackTrace(); throw e;}

	}


	/**
	 * Copies one row of packed ints from an image stored width ints per row, after the same wait
	 * for decoding. With INVERTED each pixel is complemented and all alpha-mask bits are then set,
	 * so the color is inverted while alpha stays at its maximum.
	 */
	private void cutSingleRow(int[] InRow, int row, int[] OutRow) throws Exception,Error 
	{
		int		DestOffSet	=	0x00;
		int		i			=	row + SourceTileCoordinates.y;
		int		j			=	0x00;
		int		index		=	0x00;
		int		AlphaMask	=	0x00;

		// wait until the requested row has been decoded
		while (BufferedImage.NoOfRowsSet <= i)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch(InterruptedException e)
			{
				NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
				e.printStackTrace();
			}
		}

		index					=	i * BufferedImage.ImageDimension.width + SourceTileCoordinates.x;

		if ((this.ViewFlag & NG_ImageProducer.INVERTED) == 0)
		{
			System.arraycopy(InRow, index, OutRow, DestOffSet, FullBytes);
		}
		else
		{
			AlphaMask	=	BufferedImage.RGBMask.getAlphaMask();
			for (j = 0; j < FullBytes; j++)
			{
				OutRow[DestOffSet + j]	=	(~InRow[index + j]) | AlphaMask;
			}
		}
	}

	/**
	 * Drops references to the image, buffers and consumers; the static color models and shared
	 * settings are untouched.
	 */
	public void finalize() throws Throwable 
	{
		this.SourceTileCoordinates				= null;	
		this.DestinationTileCoordinates			=	null;	
		BufferedImage			 					=	null;	
		this.alphas									= null;
		this.reds									= null;
		this.blues									= null;
		this.greens									= null;
		this.imgcon									=	null;
		VectorConsumers						=	null;
		this.ConsumerDim							=	null;
	}


	/**
	 * Builds consumer row row from the zoomed buffer, which is ConsumerDim.height wide and
	 * ConsumerDim.width tall. ROTATE90 takes output pixel (x, row) from buffer row
	 * ConsumerDim.width-1-x, column row; ROTATE270 takes it from buffer row x, column
	 * ConsumerDim.height-1-row. With neither bit set the output row is left unchanged.
	 */
	private void produceSingleRowAfterRotation(byte[] RowBuffer, int row, byte[] RotatedRowBuffer)throws Exception,Error 
	{
		int		index;
		int		rowindex;

		if ((ViewFlag & ROTATE90) != 0)
		{
			for (index = 0, rowindex = ConsumerDim.width - 1; index < ConsumerDim.width; index++, rowindex--)
			{
				RotatedRowBuffer[index]		=	(RowBuffer[rowindex * ConsumerDim.height + row]);
			}
		}
		else if ((ViewFlag & ROTATE270) != 0)
		{
			rowindex	=	(ConsumerDim.height - 1) - row;

			for (index = 0; index < ConsumerDim.width; index++)
			{
				RotatedRowBuffer[index]		=	(RowBuffer[index * ConsumerDim.height + rowindex]);
			}
		}
	}

	/**
	 * Same index mapping as the byte version, for packed ARGB pixels.
	 */
	private void produceSingleRowAfterRotation(int[] RowBuffer, int row, int[] RotatedRowBuffer)throws Exception,Error 
	{
		int		index;
		int		rowindex;

		if ((ViewFlag & ROTATE90) != 0)
		{
			for (index = 0, rowindex = ConsumerDim.width - 1; index < ConsumerDim.width; index++, rowindex--)
			{
				RotatedRowBuffer[index]	=	RowBuffer[rowindex * ConsumerDim.height + row];
			}
		}
		else if ((ViewFlag & ROTATE270) != 0)
		{
			rowindex	=	(ConsumerDim.height - 1) - row;
			for (index = 0; index < ConsumerDim.width; index++)
			{
				RotatedRowBuffer[index]	=	RowBuffer[index * ConsumerDim.height + rowindex];
			}
		}
	}

	/**
	 * Reverses the buffer in place by swapping from both ends up to the middle; for a row-major
	 * image this maps (x, y) to (w-1-x, h-1-y). Example: length 5 swaps 0 with 4 and 1 with 3, and
	 * index 2 swaps with itself.
	 */
	private void reverseBuffer(byte[] PixelBuffer)throws Exception,Error 
	{
		int		maxindex	=	PixelBuffer.length - 1;
		int		midPoint	=	maxindex >> 1;

		for (int index = 0; index <= midPoint; index++)
		{
			int		temppix						=	(int)(0x00FF & PixelBuffer[index]);

			PixelBuffer[index]				=	(byte) (PixelBuffer[maxindex - index]);
			PixelBuffer[maxindex - index]	=		(byte)(temppix);
		}
	}

	private void reverseBuffer(int[] PixelBuffer)throws Exception,Error 
	{
		int		maxindex	=	PixelBuffer.length - 1;
		int		midPoint	=	maxindex >> 1;
		for (int index = 0; index <= midPoint; index++)
		{
			int		temppix					=	PixelBuffer[index];
			PixelBuffer[index]				=	PixelBuffer[maxindex - index];
			PixelBuffer[maxindex - index]	=	temppix;
		}
	}
	private int correctRGBValue(int in_iRGBValue)
	{
		if(in_iRGBValue<0)
			in_iRGBValue = 0;
		else if(in_iRGBValue>255)
			in_iRGBValue = 255;
		return in_iRGBValue;
	}

	/**
	 * Applies contrast, then brightness, to every packed pixel in place, keeping its alpha byte. A
	 * positive contrast c stretches input c..255-c over 0..255, and a negative one squeezes 0..255
	 * into |c|..255-|c|. Example: c=50 gives slope 255/155, so 100 becomes (100-50)*1.645,
	 * truncated to 82; c=-50 makes 100 into 100*155/255+50, truncated to 110. The value is
	 * clamped, brightness added and clamped again.
	 */
	private void adjust24Chrome(int[] in_rgbdata,int in_iContrast,int in_iBrightness)
	{
		double		dCont		= 0.0;
		double		dIn_Low		= 0.0;
		double		dIn_High	= 0.0;
		double		dOu_Low		= 0.0;
		double		dOu_High	= 0.0;
		double		dSlope		= 0.0;

		if(in_iContrast != 0)
		{
			if(in_iContrast>0)
			{	
				dIn_Low = (double)in_iContrast;
				dIn_High = 255.0 - (double)in_iContrast;
				dOu_Low = 0.0;
				dOu_High = 255.0;
			}
			else
			{
				dIn_Low = 0.0;
				dIn_High = 255.0;
				dOu_Low = (double)Math.abs(in_iContrast);
				dOu_High = 255 - Math.abs(in_iContrast);	
			}
			dSlope = (double)(dOu_High - dOu_Low) / (double)(dIn_High - dIn_Low);
		} 


		boolean bChannel5 = false;
		boolean bChannel6 = false;


		// Colormodel is cast to DirectColorModel, so it must be one here. A green mask of 0x7e0
		// switches to 5-6-5 pixels: channels are read as 5, 6 and 5 bits, brightness is
		// integer-divided by 5 (12 becomes 2) with green getting twice that, and results are
		// capped at 31, 63 and 31.
		String				gMask							=Integer.toHexString(((DirectColorModel)Colormodel).getGreenMask());
		if(gMask.toLowerCase().compareTo("3e0") == 0)
			bChannel5 = true;
		if(gMask.toLowerCase().compareTo("7e0") == 0)
		{
			bChannel6 = true;
			in_iBrightness = in_iBrightness / 5;
		}


		for(int iRGBIndex = 0; iRGBIndex < in_rgbdata.length; iRGBIndex++)
		{
			int  r_8bit	=	(int)((in_rgbdata[iRGBIndex] >> 16) & 0x000000FF);
			int  g_8bit	=	(int)((in_rgbdata[iRGBIndex] >> 8) & 0x000000FF);
			 int  b_8bit	=	(int)(in_rgbdata[iRGBIndex] & 0x000000FF);
			if(bChannel6)
			{
				// 5-6-5 packed pixel
				r_8bit = (int)(in_rgbdata[iRGBIndex] >> 11) & 0x0000001F;
				g_8bit = (int)(in_rgbdata[iRGBIndex] >> 5) & 0x0000003F;
				b_8bit = (int)in_rgbdata[iRGBIndex]  & 0x0000001F;
			}
		

			/** Blue **/
			double	d_8bit	=	(double)b_8bit;

			if(in_iContrast != 0)
			{
				d_8bit = ((d_8bit - dIn_Low) * dSlope) + dOu_Low;
			}

			if(d_8bit<0)
				d_8bit = 0;
			else if(d_8bit>255)
				d_8bit = 255;
			b_8bit = correctRGBValue( ((int)d_8bit & 0x000000FF) + in_iBrightness);

			/** Green **/
			d_8bit	=	(double)g_8bit;

			if(in_iContrast != 0)
			{
				d_8bit = ((d_8bit - dIn_Low) * dSlope) + dOu_Low;
			}

			if(d_8bit<0)
				d_8bit=0;
			else if(d_8bit>255)
				d_8bit=255;
			// A 6-bit green channel receives twice the brightness offset.
			g_8bit = correctRGBValue(((int)d_8bit & 0x000000FF) + ( in_iBrightness * (bChannel6 ? 2 : 1)));

			/** Red **/
			d_8bit	=	(double)r_8bit;

			if(in_iContrast != 0)
			{
				d_8bit = ((d_8bit - dIn_Low) * dSlope) + dOu_Low;
			}

			if(d_8bit<0)
				d_8bit=0;
			else if(d_8bit>255)
				d_8bit=255;
			r_8bit = correctRGBValue(((int)d_8bit & 0x000000FF) + in_iBrightness);

			
			int  a_8bit	=	(int)((in_rgbdata[iRGBIndex] >> 24) & 0x000000FF);
			if(bChannel6)
			{
				in_rgbdata[iRGBIndex] = 0;
				// clamp to the 5-6-5 channel ranges
				if(r_8bit > 31)
					r_8bit = 31;
				if(g_8bit > 63)
					g_8bit = 63;
				if(b_8bit > 31)
					b_8bit = 31;

				in_rgbdata[iRGBIndex] = (a_8bit << 24) | (r_8bit << 11) | (g_8bit << 5) | (b_8bit & 0x001F);
			}
			else
				in_rgbdata[iRGBIndex] = (a_8bit << 24) | (r_8bit << 16) | (g_8bit << 8) | (b_8bit & 0x000000FF);
		}
		gMask = null;
	}
	/**
	 * Applies the same contrast and brightness mapping as adjust24Chrome to each palette entry of
	 * the given model, which is left as it is, and stores a new 8-bit IndexColorModel of the same
	 * size in Colormodel; callers see the result only through that field.
	 */
	private void adjustChrome(IndexColorModel in_cmColorModel,int in_iContrast,int in_iBrightness)
	{
		double		dCont		= 0.0;
		double		dIn_Low		= 0.0;
		double		dIn_High	= 0.0;
		double		dOu_Low		= 0.0;
		double		dOu_High	= 0.0;
		double		dSlope		= 0.0;
		byte[]		reds			= new byte[in_cmColorModel.getMapSize()];
		byte[]		greens			= new byte[in_cmColorModel.getMapSize()];
		byte[]		blues			= new byte[in_cmColorModel.getMapSize()];
		in_cmColorModel.getReds(reds);
		in_cmColorModel.getGreens(greens);
		in_cmColorModel.getBlues(blues);


		if(in_iContrast != 0)
		{
			if(in_iContrast>0)
			{	
				dIn_Low = (double)in_iContrast;
				dIn_High = 255.0 - (double)in_iContrast;
				dOu_Low = 0.0;
				dOu_High = 255.0;
			}
			else
			{
				dIn_Low = 0.0;
				dIn_High = 255.0;
				dOu_Low = (double)Math.abs(in_iContrast);
				dOu_High = 255 - Math.abs(in_iContrast);	
			}

			dSlope = (double)(dOu_High - dOu_Low) / (double)(dIn_High - dIn_Low);
		} 

		for(int iRGBIndex = in_cmColorModel.getMapSize()-1; iRGBIndex >= 0; iRGBIndex--)
		{
			int	r_8bit	=	(int)(reds[iRGBIndex] & 0x000000FF);
			int	g_8bit	=	(int)(greens[iRGBIndex] & 0x000000FF);
			int	b_8bit	=	(int)(blues[iRGBIndex] & 0x000000FF);
			
			/** Blue **/
			double	d_8bit	=	(double)b_8bit;

			if(in_iContrast != 0)
			{
				d_8bit = ((d_8bit - dIn_Low) * dSlope) + dOu_Low;
			}

			if(d_8bit<0)
				d_8bit=0;
			else if(d_8bit>255)
				d_8bit=255;

			blues[iRGBIndex]	=	(byte)correctRGBValue(((int)d_8bit & 0x000000FF) + in_iBrightness);
			/** Green **/

			d_8bit	=	(double)g_8bit;			

			if(in_iContrast != 0)
			{
				d_8bit = ((d_8bit - dIn_Low) * dSlope) + dOu_Low;
			}

			if(d_8bit<0)
				d_8bit=0;
			else if(d_8bit>255)
				d_8bit=255;
			greens[iRGBIndex] = (byte)correctRGBValue(((int)d_8bit & 0x000000FF) + in_iBrightness);

			
			/** Red **/
			d_8bit	=	(double)r_8bit;
			if(in_iContrast != 0)
			{
				d_8bit = ((d_8bit - dIn_Low) * dSlope) + dOu_Low;
			}

			if(d_8bit<0)
				d_8bit=0;
			else if(d_8bit>255)
				d_8bit=255;
			reds[iRGBIndex]	=	(byte)correctRGBValue(((int)d_8bit & 0x000000FF) + in_iBrightness);

		}

		this.Colormodel	=	new IndexColorModel(8, in_cmColorModel.getMapSize(), reds, greens, blues);
		
		reds	=	null;
		greens	=	null;
		blues	=	null;
	}

}
