package com.garlevel.niplj.generic;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.FileFormatDecoder;
import com.garlevel.niplj.operations.NG_ImageProducer;
import com.garlevel.niplj.operations.NG_SimpleImageProducer;
import com.garlevel.ui.dialog.MessageDialog;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;

/**
 * <code>NG_BufferedImage</code> is similar to {@link java.awt.image.BufferedImage}. 
 * This class provides a more detailed low level representation of image than that
 * offered by {@link java.awt.image.BufferedImage}.
 */
public class NG_BufferedImage extends Thread implements ImageConsumer
	{
	/**
	 * The pixel data: a <code>byte[]</code> for palette images (1, 4 or 8 bits per pixel)
	 * and an <code>int[]</code> for direct color images.
	 */
	public Object DataBuffer = null;

	/**
	 * Width and height of the image.
	 */
	public Dimension ImageDimension = new Dimension();
	/**
	 * Number of buffer elements per scan line.
	 */
	public int ScanSize = 0; 
	/**
	 * Example
	 * 234 x 245 1bpp
	 * BitsPerPixel = 1
	 */
	public int BitsPerPixel = 0;
	/**
	 * Horizontal resolution in dpi.
	 */
	public int XDPI = 96;
	/**
	 * Vertical resolution in dpi.
	 */
	public int YDPI = XDPI;
	/**
	 * No of colors in the palette of the image.
	 */
	public int NoOfColors = 0; 
	/**
	 * Red components of the palette.
	 */
	public int Palette_Red [] = null;
	/**
	 * Green components of the palette.
	 */
	public int Palette_Green [] = null;
	/**
	 * Blue components of the palette.
	 */
	public int Palette_Blue [] = null;
	/**
	 * DirectColorModel in case of 24 bit/15bit/16bit images.
	 */
	public DirectColorModel RGBMask;
	/**
	 * No. of rows set till the current "time".
	 */
	public volatile int NoOfRowsSet = 0;
	/**
	 * Flag set once the Properties are set.
	 */
	public volatile boolean isPropertiesSet = false;
	/**
	 * Whether complete Image is filled into buffer .
	 */
	public volatile boolean isImageComplete = false;
	/**
	 * Set when every palette entry has equal red, green and blue components.
	 */
	public boolean isGrey = false;
	/**
	 * Horizontal flip.
	 */
	public boolean is_hflip = false;
	/**
	 * Vertical flip.
	 */
	public boolean is_vflip = false;
	/**
	 * Image producer object.
	 */
	protected ImageProducer producer = null;
	/**
	 * Image properties, if available.
	 */
	public ImageProperties m_ImageProperties = null;
	/**
	 * Image color model, set in setColorModel();
	 */
	public ColorModel colormodel = null;
	/**
	 * Whether the incoming byte pixels have to be packed to the bits per pixel of the buffer.
	 */
	protected boolean isPackingRequired;
	/**
	 * The hint set. After setHints is called, we can make some decisions regarding the source.
	 */
	protected int hints = 0;
	/**
	 * Set when the producer delivers the pixels in random order.
	 */
	protected boolean random = false;
	/**
	 * This flag is used to decide whether to preserve the old buffer or not.
	 */
	protected boolean isimageToBeAdded = false;
	/**
	 * The offset from where we would start storing data in the Buffer.
	 */
	protected int m_iBufferFilledTillLocation = 0;
	/**
	 * The total no. of rows set thro the setPixels.
	 */
	protected int m_iTotalRowsSet = 0;
	
	public boolean is_Negate=false;
	public boolean is_Image15Bit;
	public boolean is_Image16Bit;
	public int m_iRMask;
	public int m_iGMask;
	public int m_iBMask;
	
	private boolean m_isPJAToolKitUsed = false;

	private MessageDialog m_MessageDialog = null;
	
	private String m_sErrorMessageText = null;
	
	private String m_sErrorDialogTitle = null;

	/**
	 * Shared by getMaxProfile, correctSkew, inverseMap and transform. Each entry point sets them
	 * before use, so concurrent calls on one object interfere.
	 */
	private double m_dSin = 0.0;

	private double m_dCos = 0.0;

	/**
	 * Scratch output for transform, reused for every corner in transformBBox.
	 */
	private double[] m_Coord = new double[2];
    
	/**
	 * Without the PJA flag, packing is decided by the producer type alone.
	 */
	public NG_BufferedImage() {
	}
	
	/**
	 * <p>
	 * This constructor is invoked when Image is to be processed using PJA_Toolkit.  
	 * </p>
	 */
	public NG_BufferedImage(boolean m_isPJAToolKitUsed) {
		this.m_isPJAToolKitUsed = m_isPJAToolKitUsed;
	}

	/**
	 * Function to get the Source Properties and set them in members of the
	 * parent object.
	 * <code>Image</code> is passed and if the flag <code>lock</code> is true, production
	 * runs in this thread which is joined for up to 8 sec. The caller then waits until
	 * the properties are set or a Timeout of 60sec occurs.
	 * @param image the function request the <code>Image</code> from 
	 * @param lock whether the request is a waiting or non-waiting request.
	 * @throws Error
	 */
	public void FillInImage(Image image, boolean lock) throws Error 
		{
		 try 
		{
			producer = image.getSource();
			if( (producer instanceof FileFormatDecoder || producer instanceof NG_SimpleImageProducer) && !m_isPJAToolKitUsed )
			{
				isPackingRequired = false;
			}
			else
			{
				isPackingRequired = true;
			}				
			long now = 0,start = 0;
			if(lock)
			{
				// start() runs run() on this object as a new thread. Thread.start may be called
				// only once per object, so a second locking call on the same instance throws
				// IllegalThreadStateException.
				start();
				start = System.currentTimeMillis();
				// Waits at most 8 seconds for production to finish. The polling loop below then
				// waits for imageComplete on its own.
				join(8000);
			}
			else
			{
				start = System.currentTimeMillis();
				// Without lock, production runs in the caller's thread.
				run();
			}

			// isPropertiesSet is set only by imageComplete, so this loop ends once the producer
			// reports completion, an error or an abort, or when the 60 second limit runs out.
			while(!isPropertiesSet)
			{
				// now starts at 0, so the first check always sleeps. After that the loop polls
				// every 50 ms until 60000 ms after start, and that time includes the 8 seconds
				// join may already have used.
				if((now - start) < 60000) {
					Thread.sleep(50);
				} else {
					break;
				}
				now = System.currentTimeMillis();
			}

			// The NGIMException thrown here is caught by the handler below and only logged, so the
			// caller returns normally after a timeout.
			if(!isPropertiesSet && now > start + 60000)
				{
				NIPLJ.IPLog.ipLog.severe("FillInImage: System Timeout: Image not loaded in 60000 msec");
				throw new NGIMException(-6012);
				}
				
			}
		 catch(OutOfMemoryError e)
		 {
			 NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			 e.printStackTrace();
			throw e;
		 }
		catch (InterruptedException e) 
			{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			}
		catch (NGIMException e) 
			{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			}
						
		}
		
	 /**
		 * Function to get the Source Properties and set them in members of the parent
		 * object. As and when the image data is added, we check whether we need to
		 * set the properties.
		 * 
		 * @param image
		 *            the function request the <code>Image</code> from
		 * @param lock
		 *            whether the request is a waiting or non-waiting request.
		 * @param ToAddImage
		 *            whether the new image is appended below the existing buffer.
		 */
	 public void FillInImage(final Image image, final boolean lock, final boolean ToAddImage)
	 {
		 try 
		 {
			 isimageToBeAdded = ToAddImage;
			 isPropertiesSet = false;
			 isImageComplete = false;
			 // With no rows loaded yet there is nothing to append to, so the image is loaded as a
			 // fresh one.
			 if( ImageDimension.height == 0 )
				 isimageToBeAdded = false;
			 
			 producer = image.getSource();
			
			 if( (producer instanceof FileFormatDecoder || producer instanceof NG_SimpleImageProducer) && !m_isPJAToolKitUsed )
			 {
				 isPackingRequired = false;
			 }
			 else
			 {
				 isPackingRequired = true;
			 }

			 long now = 0;
			 long start = 0;
			 if(lock)
			 {
				 Thread productionThread = new Thread(this);
				 productionThread.start();
				 start = System.currentTimeMillis();
				 productionThread.join(8000);
			 }
			 else
			 {
				 start = System.currentTimeMillis();
				 run();
			 }

			 while(!isPropertiesSet)
			 {
				 if((now - start) < 60000){
					 Thread.sleep(50);
				 } else {
					 break;
				 }
				 now = System.currentTimeMillis();
			 }

			 if(!isPropertiesSet && now > start + 60000)
			 {
				 NIPLJ.IPLog.ipLog.severe("FillInImage: System Timeout: Image not loaded in 60000 msec");
				 throw new NGIMException(-6012);
			 }

		 }
		 catch (InterruptedException e) 
		 {
			 NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			 e.printStackTrace();
		 }
		 catch (NGIMException e) 
		 {
			 NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			 e.printStackTrace();
		 }
	}

	/**
	 * Start the producer consuming its data. We pass <code>this</code> as the output and
	 * only point of contact with the producer.
	 * 
	 * @throws Error
	 */
	@Override
	public void run() throws Error
		{
			try
			{
				producer.startProduction(this);
			}
			catch(	OutOfMemoryError e) 
			{
				NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
				e.printStackTrace();
				displayErrorMessage();
				
				throw e;
			}
		}

	/**
	 * Notification from image producer that it has sent all it's data and
	 * no more is forthcoming right now or ever.
	 * <br/>
	 * This will eventually lead to releasing all our references allowing the 
	 * garbage collector to do it's job.
	 * 
	 * @param i
	 *            Status
	 */
	public synchronized void imageComplete(int i)
		{
		// Only the first terminal status acts. A later call just sets isPropertiesSet again.
		if (!isImageComplete)
			{
			if (i == ImageConsumer.IMAGEERROR || i == ImageConsumer.IMAGEABORTED)
				{
				isImageComplete = true;
				// Detaching here makes all later producer callbacks return early.
				producer.removeConsumer(this);
				}
			else if (i == ImageConsumer.STATICIMAGEDONE || i == ImageConsumer.SINGLEFRAMEDONE)
				{
				isImageComplete = true;
				// ImageDimension is null after finalize, which can run before a late completion
				// status arrives.
				if(ImageDimension != null)
				{
					NoOfRowsSet = ImageDimension.height;
				}
				else
				{
					NoOfRowsSet = 0;
				}
				// Release all our references
				producer.removeConsumer(this);
				}
			}

		//this means that the Image properties have changed and we can now proceed.
		isPropertiesSet = true;
		}

	
	/**
	 * Invoked by the Image Producer before an Image is delivered.
	 * Allocates the buffer and, for palette images, reads the palette.
	 * 
	 * @param cm
	 *            The <code>Colormodel</code> that should be used to translate pixel values.
	 *            For a 15 or 16 bit DirectColorModel the GreenMask is 3E0 for 15bit or 7E0 for 16bit.
	 * @throws Error
	 */
	public void setColorModel(java.awt.image.ColorModel cm) throws Error
		{
		//If we are no more in the chain , just return!!!
		if (!producer.isConsumer(this))
			{
			return;
			}
			
			colormodel = cm;
			try
			{
				// 24-bit direct models skip this, so the masks and the 15/16-bit flags are left
				// unchanged for them.
				if(colormodel instanceof DirectColorModel && (colormodel.getPixelSize() != 24))
				{
					m_iRMask = ((DirectColorModel)colormodel).getRedMask();
					m_iGMask = ((DirectColorModel)colormodel).getGreenMask();
					m_iBMask = ((DirectColorModel)colormodel).getBlueMask();
					
					// A green mask of 0x3E0 covers bits 5 to 9, five green bits, which is a 5-5-5
					// 15-bit layout. 0x7E0 covers bits 5 to 10, six bits, which is a 5-6-5 16-bit
					// layout.
					String sMessage = Integer.toHexString(((DirectColorModel)colormodel).getGreenMask());
					if(sMessage.toLowerCase().compareTo("3e0") == 0)
					{
						is_Image15Bit = true;
					}
					if(sMessage.toLowerCase().compareTo("7e0") == 0)
					{
						is_Image16Bit = true;
					}
				}

				if(isimageToBeAdded)
				{ 
					if(colormodel instanceof DirectColorModel)
					{
						// The old length becomes the write offset, so the new rows go after the
						// existing ones. setDimensions has already added the new height. Example:
						// 100 rows of width 200 give an offset of 20000, and appending 50 rows
						// reallocates to 30000.
						m_iBufferFilledTillLocation = ((int[]) DataBuffer).length;
						DataBuffer = Generic.realloc(((int[]) DataBuffer), ImageDimension.width
														* ImageDimension.height);
					} 
					else
					{
						// The old ScanSize is kept, so an appended palette image must have the
						// width and depth of the first one.
						m_iBufferFilledTillLocation = ((byte[]) DataBuffer).length;
						DataBuffer = Generic.realloc(((byte[]) DataBuffer), ScanSize
														* ImageDimension.height);
					}
				} 
				else 
				{
					if(colormodel instanceof DirectColorModel) 
					{
						BitsPerPixel = 24;
						RGBMask = (DirectColorModel) colormodel;
						// The buffer is sized from ImageDimension, so setDimensions must be
						// delivered before setColorModel.
						DataBuffer = new int[ImageDimension.width
												* ImageDimension.height];
						ScanSize = ImageDimension.width;
					} 
					else
					{
						IndexColorModel RGBtable = (IndexColorModel) colormodel;
						
						NoOfColors = RGBtable.getMapSize();

						// One temporary array is reused for all three channels. byteTointArray
						// converts each channel before the next read overwrites it.
						byte temp [] = new byte[NoOfColors];
						Palette_Blue = new int[temp.length];
						Palette_Green = new int[temp.length];
						Palette_Red = new int[temp.length];
					
						RGBtable.getBlues(temp);
						byteTointArray(temp, Palette_Blue);
					
						RGBtable.getGreens(temp);
						byteTointArray(temp, Palette_Green);
					
						RGBtable.getReds(temp);
						byteTointArray(temp, Palette_Red);
					
						temp = null;
					
						// Now commence with making out the no. of bits per pixel.																										
						if(NoOfColors <= 2)
						{
							// Example: a width of 234 gives (234+7)>>3 = 30 bytes, and the last
							// byte holds 2 pixels and 6 padding bits.
							BitsPerPixel = 1;
							// Eight pixels per byte, rounded up.
							ScanSize = (ImageDimension.width + 7) >> 3;
						}
						else if(NoOfColors <= 16)
						{
							// Example: a width of 234 gives (234+1)>>1 = 117 bytes, and an odd
							// width leaves a padding nibble at the end of each row.
							BitsPerPixel = 4;

							// Two pixels per byte, rounded up.
							ScanSize = (ImageDimension.width + 1) >> 1;
						}
						else if(NoOfColors <= 256)
						{
							BitsPerPixel = 8;
							ScanSize = ImageDimension.width;
						}

						DataBuffer = new byte[ScanSize
												* ImageDimension.height];
						}
					}
					try
					{
						checkIfImageGray();
					}
					catch (Exception e)
					{
						NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
						e.printStackTrace();
					}
			}
			catch(	OutOfMemoryError e) {
				NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
				e.printStackTrace();
				// Removing this consumer makes every later callback return at its isConsumer
				// check.
				producer.removeConsumer(this);
				try {
					// This clears the buffers and sets ImageDimension to null before the error is
					// rethrown.
					this.finalize();
				} catch (Throwable e1) {
					NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
					e1.printStackTrace();
				}
				displayErrorMessage();
				throw e;
				}
		}

	/**
	 * Set the dimension of the image being delivered.
	 * It is to be noted that if someone sets the hints to be in a random pixel order, 
	 * this dimension value does not have any meaning.
	 * 
	 * @param width
	 *            The <code>width</code> of the image.
	 * @param height
	 *            The <code>height</code> of the image.
	 */
	public void setDimensions(int width, int height)
		{
		//If we are no more in the chain , just return!!!
		if (!producer.isConsumer(this))
			{
			return;
			}
		try
			{
			ImageDimension.width = width;
			// This saves the row count already in the buffer before the height grows. setPixels
			// adds it to NoOfRowsSet. Example: 100 rows plus 50 appended give a height of 150 and
			// m_iTotalRowsSet = 100.
			m_iTotalRowsSet = ImageDimension.height;
			if(isimageToBeAdded == true)
				ImageDimension.height +=height;
			else
				ImageDimension.height = height;

			}
		catch (Exception e1)
			{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e1));
			e1.printStackTrace();
			producer.removeConsumer(this);
			}

		}

	/**
	 * This is the hint on the type of scanlines. Only RANDOMPIXELORDER is used,
	 * to decide whether we are getting random input. For other options, look at
	 * the constants in the ImageConsumer interface.
	 *
	 * @param hints
	 *            The hints.
	 */
	public void setHints(int hints)
		{
		//If we are no more in the chain , just return!!!
		if(!producer.isConsumer(this))
			return;
	
		//If we are adding image, then do not change the hints.
		if(isimageToBeAdded)
			return;

		// Random pixel order stops setPixels from updating NoOfRowsSet, because row counts are no
		// longer progress.
		this.hints = hints;
        
		if((this.hints & ImageConsumer.RANDOMPIXELORDER) != 0)
			random = true;
		}

	/**
	 * Set up the properties of this image.
	 * 
	 * Takes the <code>ImageProperties</code> stored under the key "Properties" if present,
	 * otherwise builds them from the state of this object.
	 * 
	 * @param proporties
	 *            Hashtable of the <code>proporties</code> set for this image.
	 */
	public void setProperties(Hashtable proporties)
		{
	
		//If we are no more in the chain , just return!!!
		if(!producer.isConsumer(this))
			return;
		//If we are adding image, then do not try to set any properties.
		if(isimageToBeAdded)
			return;
		
		Object BPP = null;
		
		int imagesize = 0;
		Object PROPERTIES = null;

		// Judge the monitor dpi from the width of the screen.
		int iMonitorDPI = 96;
		try
		{
			// Screens 640 pixels wide or less are taken to be 72 dpi.
			if ((Toolkit.getDefaultToolkit().getScreenSize().width) <= 640)
			{
				iMonitorDPI = 72;
			}
		}
		// No display available, use the default monitor dpi.
		catch(HeadlessException hex)
		{
			iMonitorDPI = 96;
		}
		if ( ( PROPERTIES = proporties.get("Properties") ) != null )
		{
			if ( PROPERTIES instanceof ImageProperties )
				m_ImageProperties = (ImageProperties)PROPERTIES;
		
			// A dpi below 30 is treated as missing; assume the screen dpi.
			if( m_ImageProperties.iXDpi < 30 )
				m_ImageProperties.iXDpi = iMonitorDPI;
							
			if( m_ImageProperties.iYDpi < 30 )
				m_ImageProperties.iYDpi = iMonitorDPI;

			XDPI = m_ImageProperties.iXDpi;
			YDPI = m_ImageProperties.iYDpi;
		}
		else
		{
			m_ImageProperties = new ImageProperties();
			m_ImageProperties.iWidth = ImageDimension.width;
			m_ImageProperties.iHeight = ImageDimension.height;
			m_ImageProperties.iScanSize = ScanSize;
			if(!(producer instanceof FileFormatDecoder))
			{
				// Producers other than FileFormatDecoder take the global dpi, never below the
				// monitor dpi. Example: a global dpi of 300 stays 300, and 50 becomes 96.
				XDPI = (NIPLJ.m_XDPI < iMonitorDPI) ? iMonitorDPI:NIPLJ.m_XDPI;
				YDPI = (NIPLJ.m_YDPI < iMonitorDPI) ? iMonitorDPI:NIPLJ.m_YDPI;
			}
			m_ImageProperties.iXDpi = (XDPI < iMonitorDPI) ? iMonitorDPI:XDPI;
			m_ImageProperties.iYDpi = (YDPI < iMonitorDPI) ? iMonitorDPI:YDPI;
			m_ImageProperties.iNoOfColors = NoOfColors;
			m_ImageProperties.ColorModelObj = colormodel;
			
			if(RGBMask == null) 
			{
				// The type reads BitsPerPixel and isGrey as they stand at this call. Both are
				// filled in by setColorModel. A null RGBMask means a palette image.
				m_ImageProperties.iImageType = ( BitsPerPixel + (isGrey ? ImageProperties.IMAGETYPE_GREY : ImageProperties.IMAGETYPE_COLOR) );
			} 
			else
			{
				m_ImageProperties.iImageType = ImageProperties.IMAGETYPE_INT_COLOR;
			}
		}
	 }

	/**
	 * Set the pixels for an image.
	 * 
	 * If the <code>Image Producer </code> has a points of origins TL, BR, TR or BL it is
	 * expected that they be handled in a way that we recieve our pixels top to bottom.
	 * 
	 * @param x              The <code>x</code> value of the rectangles that data refers to.
	 * @param y              The <code>y</code> value of the rectangles that data refers to.
	 * @param w              The <code>width</code> value of the rectangle 
	 * @param h              The <code>height</code> value of the rectangle 
	 * @param model          The <code>colormodel </code> that should be used to translate
	 *                       colorvalues.
	 * @param param          The array of <code>pixels</code> 
	 * @param offset         The <code>index</code> of the first value in pixel array.
	 * @param scansize       The <code>scan size</code> from one row to the next in pixel array.
	 */
	public void setPixels(int x, int y, int w, int h, ColorModel model, int param[],
					int offset, int scansize)
		{
		//If we are no more in the chain , just return!!!
		if (!producer.isConsumer(this))
			{
			return;
			}
		
		//Copy the data 
		int index = offset;
		// x counts buffer elements, so for palette images it is a byte offset, not a pixel offset.
		int iCurrentDataIndex = (y) * ScanSize + x + m_iBufferFilledTillLocation;
		{
			for (int testy = 0; testy < h; testy++)
				{
				try
					{
					if (DataBuffer != null) 
					  {
						System.arraycopy(param, index, DataBuffer, iCurrentDataIndex, w);
                      }
					}
				catch (Exception e)
					{
					NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
						e.printStackTrace();
					}
				index += scansize;
				// The destination advances by ScanSize per row, so each row of the rectangle lands
				// in its own buffer row.
				iCurrentDataIndex += ScanSize;
				}
			}
		if(!random)
			{
				// Example: appending rows 0 to 49 below 100 existing rows gives NoOfRowsSet = 150.
				NoOfRowsSet = y + h + m_iTotalRowsSet;
			}

		}

	/**
	 * In case of 16 bit, we use this 
	 * @param pixels
	 * @param offset
	 * @param iNoOfBytes
	 */
	private void convert16BitTo32bitIntArray(int[] pixels, int offset, int iNoOfBytes)
	{
		for( int i = 0; i < iNoOfBytes; i++)
		{
			pixels[i+offset] = (byte)(((pixels[i+offset] & m_iRMask) >> 11) * Defaults.BIT_5_FACTOR) << 16 |
								(byte)(((pixels[i+offset] & m_iGMask) >> 5) * Defaults.BIT_6_FACTOR) << 8 |
								(byte)((pixels[i+offset] & m_iBMask) * Defaults.BIT_5_FACTOR);
		}
	}
	private void convert15BitTo32bitIntArray(int[] pixels, int offset, int iNoOfBytes)
	{
		for( int i = 0; i < iNoOfBytes; i++)
		{
			pixels[i+offset] = (byte)(((pixels[i+offset] & m_iRMask) >> 10) * Defaults.BIT_5_FACTOR) << 16 |
								(byte)(((pixels[i+offset] & m_iGMask) >> 5) * Defaults.BIT_5_FACTOR) << 8 |
								(byte)((pixels[i+offset] & m_iBMask) * Defaults.BIT_5_FACTOR);
		}
	}

	/**
	 * Set the pixels for an image.
	 * If the <code>Image Producer </code> has a points of origins TL, BR, TR or BL it is
	 * expected that they be handled in a way that we recieve our pixels top to bottom.
	 * 
	 * @param x 		The <code>x</code> value of the rectangles that data refers to.
	 * @param y 		The <code>y</code> value of the rectangles that data refers to.
	 * @param w 		The <code>width</code> value of the rectangle 
	 * @param h 		The <code>height</code> value of the rectangle 
	 * @param model         The <code>colormodel </code> that should be   
	 * used to translate colorvalues.
	 * @param param         The array of <code>pixels</code> 
	 * @param offset        The <code>index</code> of the first value in pixel array.
	 * @param scansize      The <code>scan size</code> from one row to the next in pixel array.
	 */	 
	public void setPixels(int x, int y, int w, int h, ColorModel model, byte param[],
					  int offset, int scansize)
		{
		//If we are no more in the chain , just return!!!
		if (!producer.isConsumer(this))
			{
			return;
			}
			{
			int current_source_Element_Index = offset;
			//Since we are maintaining a flat buffer, rows start at multiples of ScanSize
			int iCurrentDataBufferIndex = ((y) * ScanSize + m_iBufferFilledTillLocation) ;
			for(int testy = 0; testy < h; testy++)
				{
				try
					{
					//If we dont need packing, just copy them
					if (!isPackingRequired)
						{
						// Rows from these producers arrive already packed, so ScanSize bytes are
						// copied per row as they stand.
						System.arraycopy(param, current_source_Element_Index, DataBuffer, iCurrentDataBufferIndex, ScanSize);
					
						current_source_Element_Index += scansize;
						}
					else
						{
						// Pack the row according to the BitsPerPixel of the buffer.
						if(BitsPerPixel == 8)
							{
							System.arraycopy(param, current_source_Element_Index, DataBuffer, iCurrentDataBufferIndex, ScanSize);
							}
						// The 8-bit case copies above. The checks here exclude it, so each row is
						// written once.
						if(BitsPerPixel == 4)
							Generic.packTo4Bit(param, current_source_Element_Index, w, ((byte[]) DataBuffer), iCurrentDataBufferIndex);
						else if(BitsPerPixel == 1)
							Generic.packTo1Bit(param, current_source_Element_Index, w, ((byte[]) DataBuffer), iCurrentDataBufferIndex);
						// In the packing branch the source advances by scansize, the distance
						// between rows in the pixel array.
						current_source_Element_Index += scansize;
					}
				
				}
				catch (Exception e)
					{
					// A failing row is logged and skipped, and the loop continues with the next
					// row.
					NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
					}
				iCurrentDataBufferIndex += ScanSize;
				}
			}
		if(!random)
			{
			NoOfRowsSet = y + h + m_iTotalRowsSet;
			}

		}

	/**
     * Release the references held by this object.
	 */
	@Override
	public void finalize() throws Throwable
		{
        this.Palette_Red = null;
        this.Palette_Green = null;
        this.Palette_Blue = null;
        this.DataBuffer = null;
        this.RGBMask = null;
        this.ImageDimension = null;
    		super.finalize();
		}

	/**
	 * Invert the image by inverting the palette.
     */
    public void invert ()
    {
        // Grey and 24-bit images only have this flag toggled, and their palette is left unchanged.
        is_Negate = is_Negate ^ true ;

        //only palette images that are not grey have their palette inverted.
        if (!( isGrey || BitsPerPixel == 24 ))
        {
    	    for (int t = 0 ; t < NoOfColors ; t++)
    	    {
		        // Example: a component of 30 becomes 225, and a second call restores 30.
		        Palette_Red[t] = 255 - Palette_Red[t] ;
		        Palette_Blue[t] = 255 - Palette_Blue[t] ;
		        Palette_Green[t] = 255 - Palette_Green[t] ;
    	    }
        }
    }

	public final boolean checkIfImageGray () throws Exception
	{
	 	// Direct color images are never grey, and the palette arrays are not read for them.
	 	if (BitsPerPixel == 24 || BitsPerPixel == 32)
	    {
			isGrey = false ;
			return false ;
	    }
	    else
	    {
    		for (int t = 0 ; t < NoOfColors ; t++)
    	    {
		        // XOR is nonzero exactly when the two components differ. An empty palette counts
		        // as grey.
		        if((Palette_Red[t] ^ Palette_Blue[t]) != 0)
		        {
		    	     isGrey = false ;
			         return false ;
		        }
		        if((Palette_Red[t] ^ Palette_Green[t]) != 0)
		        {
			         isGrey = false ;
			         return false ;
		        }
    		}
    		isGrey = true ;
		    return true ;
	    }
	}

	// Reverses the order of the bits in a byte.
	private byte flipByte(byte input)
	{
		byte i = 0;
		// Shifting promotes the byte to an int with sign extension, so each mask keeps exactly one
		// bit. Examples: 0x01 becomes 0x80 and 0xC0 becomes 0x03.
		i = (byte) (i | (byte) ((input << 7) & 0x80));
		i = (byte) (i | (byte) ((input << 5) & 0x40));
		i = (byte) (i | (byte) ((input << 3) & 0x20));
		i = (byte) (i | (byte) ((input << 1) & 0x10));
		i = (byte) (i | (byte) ((input >> 1) & 0x08));
		i = (byte) (i | (byte) ((input >> 3) & 0x04));
		i = (byte) (i | (byte) ((input >> 5) & 0x02));
		i = (byte) (i | (byte) ((input >> 7) & 0x01));
		return i;

	}

	/**
	 * Mirrors the image buffer from left to right.
	 */
	public void flipBufferHorizontal() throws Exception, Error
		{
		// The flag is toggled before any buffer work, so it changes even if an exception follows.
		is_hflip = is_hflip ^ true;
		if(BitsPerPixel != 24)
			{
			byte temp[] = (byte[]) DataBuffer;
			int modulo = 0;
	
			int buffersize = ImageDimension.height;
			if(BitsPerPixel == 1)
				{
				modulo = ImageDimension.width % 8;
				if( modulo != 0)
					{
					// The width is not a multiple of 8: the bits are shifted so that
					// the padding bits stay at the end of each row.
					byte temp_A[] = new byte[temp.length];
					int index = 0;
					int index2 = 0;
					int j = 0, k = 0;
					int base = 0;
					int count = 0;
					// Example: a width of 13 gives modulo 5. back_Pattern is 0xFF % 32 = 0x1F and
					// forw_Pattern is 0xFF % 8 = 0x07, so supremo_back is 0xE0 and supremo_forw is
					// 0xF8.
					byte back_Pattern = (byte)((0xFF) % ( 1 << modulo ));
					byte forw_Pattern = (byte)((0xFF) % ( 1 << (8 - modulo) ));
					byte supremo_back = (byte)(~back_Pattern & 0x00ff);
					byte supremo_forw = (byte)(~forw_Pattern & 0x00ff);
					for( int  i = 0; i < buffersize; i++)
						{
						for( j = 0; j < ScanSize; j++)	//j =  no of bytes
							{
								if(j == 0)
								{
									byte data = (byte)((temp[i * ScanSize] >>> (8 - modulo)) & back_Pattern);
									temp_A[ i * ScanSize + ScanSize - 1 ] = (byte)(flipByte(data) & supremo_forw);
									continue;
								}								
								byte data = (byte)(((byte)( temp[i * ScanSize + j - 1] << modulo ) & supremo_back) | (byte)((temp[i * ScanSize + j] >>> (8 - modulo)) & back_Pattern));							 
								temp_A[ i * ScanSize + ScanSize - j - 1 ] = (byte)( flipByte(data) & 0x00ff );
							}
						}
					DataBuffer = temp_A;
					temp = temp_A = null;
					temp_A = null;
					// This branch places the bytes itself, so it returns before the common byte
					// reversal below.
					return;
					}
				else
				{	
					// A whole-byte width only needs each byte's bits reversed. The byte reversal
					// below completes the mirror.
					for(int flipi=0; flipi < temp.length; flipi++)
					{
						temp[flipi] = (byte)(flipByte(temp[flipi]) & 0x00ff);
					}
				}
				}
			if(BitsPerPixel == 4)
				{
				if((ImageDimension.width % 2) == 0)
					{
					for( int i = 0; i < temp.length; i++ )
					{
						// The masks are needed because >> sign-extends. Examples: 0x12 becomes
						// 0x21 and 0xF2 becomes 0x2F.
						temp[i] = (byte) (( temp[i] << 4 ) & 0xf0  | ( temp[i] >> 4 ) & 0x0f);
					}
					}
				else
				{
					// Odd width: the last nibble of each row is padding, so shift the row by one pixel
					// and swap the nibbles of each byte.
					for(int i = 0; i < buffersize; i++)
					{
						for(int j = ScanSize - 1; j >= 0; j--)
						{
							byte data;
							if( j == 0)
							{
								data = (byte)((temp[i * ScanSize] >> 4) & 0x0F);
								temp[i * ScanSize ] = (byte)((data << 4) & 0xF0);
								continue;	
							}	
							data = (byte)( (byte)( temp[i * ScanSize + j - 1] << 4 ) & 0xF0 | (byte)(( temp[i * ScanSize + j] >> 4) & 0x0F ));
							temp[ i * ScanSize + j ] = (byte)(( data << 4 ) & 0xf0 | ( data >> 4 ) & 0x0f);
						}
					}
				}
			}
		// Reverse the order of the bytes in every row.
		for(int  i = 0; i < buffersize; i++)
			{
			// With an odd ScanSize the middle byte stays in place. Its contents were already
			// reversed above for 1-bit rows.
			for( int j = 0; j < ScanSize/2; j++ )
			{
				byte array = temp[ i * ScanSize + j            ];
			    temp[ i * ScanSize +            j  ]	= temp[ i * ScanSize + ScanSize - j - 1 ];
			    temp[ i * ScanSize + ScanSize - j - 1 ] = (byte)( array & 0x00ff );
			}
		}
	
		}
	else
		{
		int temp[] = (int[]) DataBuffer;
		for(int j = 0; j < ImageDimension.height; j++ )
			for( int i = 0; i < (ScanSize/2); i++ )
				{
				int array = temp[j*ScanSize+i];
				temp[j*ScanSize+i] = temp[j*ScanSize+ScanSize-i-1];
				temp[j*ScanSize+ScanSize-i-1] = array;
				}
		}
    
    } 	//flipHorizontal

public void flipBufferVertical()
	{
	is_vflip = is_vflip ^ true;
	if (BitsPerPixel == 24)
		{
		int temp = 0;
		int temp_A[] = (int[]) DataBuffer;
		// With an odd height the middle row is left in place. Rows are swapped as whole ScanSize
		// blocks, so no depth needs bit handling.
		for(int i = 0; i < ImageDimension.height/2; i++)
			{
			for(int j = 0; j < ScanSize; j++)
				{
					temp = temp_A[i * ScanSize + j];
					temp_A[ i * ScanSize + j] = temp_A[(ImageDimension.height - i - 1) * ScanSize + j];
					temp_A[(ImageDimension.height - i - 1) * ScanSize + j] = temp;
				}
			}
		}
	else
		{
		byte temp = 0;
		byte temp_A[] = (byte[]) DataBuffer;
		for(int i = 0; i < ImageDimension.height/2; i++)
			{
			for(int j = 0; j < ScanSize; j++)
				{
				temp = temp_A[i * ScanSize + j];
				temp_A[ i * ScanSize + j] = temp_A[(ImageDimension.height - i - 1) * ScanSize + j];
				temp_A[(ImageDimension.height - i - 1) * ScanSize + j] = temp;
				}
			}
		}
	}

final void byteTointArray(byte[] sourcebuffer, int destbuffer[])
	{
	for(int i = 0; i < sourcebuffer.length; i++)
		{
			// Masking undoes the sign of Java bytes. Example: (byte)0xF0 is -16 and becomes 240.
			// destbuffer must be at least as long as sourcebuffer.
			destbuffer[i] = (sourcebuffer[i] & 0xFF);
		}
	}
	
	/**
	 * <p>
	 * This function sets the error message that is displayed if error occurs during image processing.
	 * </p>
	 * 
	 * @param messageDialog MessageDialog in which error message will be displayed 
	 * @param errorDialogTitle Error dialog title
	 * @param errorMessageText Error message text
	 */	
	public void setErrorDialog(MessageDialog messageDialog, String errorDialogTitle, String errorMessageText) {
		
		m_MessageDialog = messageDialog; 
		m_sErrorDialogTitle = errorDialogTitle;
		m_sErrorMessageText = errorMessageText;
		
	}
	
	/**
	 * <p>
	 * This function displays error message if null is not passed to messageDialog
	 * </p>
	 */
	private void displayErrorMessage() {
		
		// A dialog that is already showing is not reset by a repeated error.
		if(m_MessageDialog != null && m_MessageDialog.isVisible())
			return;
		
		if(m_MessageDialog != null && m_sErrorMessageText != null)
			m_MessageDialog.setMessage(m_sErrorMessageText, m_sErrorDialogTitle);
		
	}
	
	//-------------------------------------------------------------------

	/**
	 * <p>
	 * This method detects the skew angle of the image by searching the angles
	 * from 10 down to -10 degrees.
	 * </p>
	 */
	public double detectSkewAngle()
	{
		double angle = 10.0;		//Angle currently searched
		int maxHistValue = 0;	//Maximum value stored in a histogram bin
		double skewAngle = 0.0;	//Detected skew angle
		NG_BufferedImage cpyImage = new NG_BufferedImage();
		cpyImage.DataBuffer = DataBuffer;
		cpyImage.BitsPerPixel = BitsPerPixel;
		cpyImage.ScanSize = ScanSize;
		cpyImage.m_ImageProperties = m_ImageProperties;
		int bytesPerRow = 0;
		NG_BufferedImage reducedImage = null;
		// Example: a width of 234 gives 29 full bytes plus one partial byte, so 30 bytes, the same
		// as ScanSize at 1 bit.
		bytesPerRow = ImageDimension.width / 8;
		if(ImageDimension.width % 8 != 0)
			bytesPerRow++;
		int searchRange = 21;	//No. of angles over which to search for skew
		//Get array of bytes and the number of bytes/row
		byte[] bwBytes = null;
		if (BitsPerPixel == 1)
			bwBytes = (byte[]) DataBuffer;
		else
			{
			try
				{
				// Let us reduce the Buffer size to 1 Bit if its not 1 bit, black as 0 like the decoders
				reducedImage = NIPLJ.reducePixelDepth(1, NIPLJ.convertAnyToBW(Toolkit.getDefaultToolkit().createImage(new NG_ImageProducer(this, new Rectangle(ImageDimension), new Rectangle(ImageDimension), 1))));
	            this.DataBuffer = reducedImage.DataBuffer;
	            this.BitsPerPixel = reducedImage.BitsPerPixel;
	            this.ScanSize = reducedImage.ScanSize;
	            this.m_ImageProperties = reducedImage.m_ImageProperties;
            	reducedImage = null;
				bwBytes = (byte[]) DataBuffer;
				}
			catch (Exception e)
				{
				NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
				e.printStackTrace();
				}
			}
		// The search tries 21 angles, from 10 down to -10 degrees in steps of 1.
		for (int i = 0; i < searchRange; i++)
			{
			int maxProfileValue = getMaxProfile(angle, bytesPerRow, bwBytes);
			//Find the maximum bin value and the angle corresponding to it
			if(maxProfileValue > maxHistValue)
				{
				maxHistValue = maxProfileValue;
				skewAngle = angle;
				}
			angle -= 1.0;
			}
		if ( cpyImage.BitsPerPixel != 1 )
			{
			DataBuffer = cpyImage.DataBuffer;
			BitsPerPixel = cpyImage.BitsPerPixel;
			ScanSize = cpyImage.ScanSize;
			m_ImageProperties = cpyImage.m_ImageProperties;
			}
		cpyImage = null;
		reducedImage = null;
		bwBytes = null;
		return skewAngle;
	}
	//-------------------------------------------------------------------
	/**
	 * <p>
	 * This method returns the maximum profile value.
	 * </p>
	 * 
	 * @param angle				: Angle in degrees
	 * @param bytesPerRow		: Width in bytes of a scanline
	 * @param bwBytes			: One byte has 8 b/w pixels
	 */
	private int getMaxProfile(double angle, int bytesPerRow, byte[] bwBytes)
	{
		// This overwrites m_dSin and m_dCos, which correctSkew and transform also use.
		int maxHistValue = 0;			//Maximum values stored in bins
		int deltaX = 0;					//x movement corr. to change in skewAngle
		// Example: a height of 400 gives 201 bins. X must lie between 101 and 299, so deltaX runs
		// from 1 to 199.
		int[] profile = new int[ImageDimension.height/2 + 1];	//Bins for profile histogram
		double radians = (angle / 180.0) * Math.PI;
		m_dSin = Math.sin(radians);
		m_dCos = Math.cos(radians);
		// Only the middle half of the rows is examined.
		for (int h = (ImageDimension.height/4); h < (ImageDimension.height * 3/4); h++)
			{
			for (int p = 0; p < bytesPerRow; p++)
				{
				byte chBW = bwBytes[h * bytesPerRow + p];
		// -1 is 0xFF, all eight bits set, and that byte has no pixel to count.
		if(chBW == -1)
			continue;
		for(int m = 0; m < 8; m++)
		{
			// Only 0 bits are counted, and bit 7 is the leftmost pixel of the byte.
			if(((chBW >> (7 - m)) & 0x01) != 0)
				continue;
			//x and y are interchanged in search profile data
			int X = (int)((h * m_dCos) - (((p * 8) + m)*m_dSin));
			if( X > (ImageDimension.height/4) && X < (ImageDimension.height * 3/4))
				{
				deltaX = X - (ImageDimension.height / 4);
				//Histogram data collection
				{
					profile[deltaX]++;
				}
				if (profile[deltaX] > maxHistValue)
				{
					maxHistValue = profile[deltaX];
				}
			}
		} //for m
			} //for p
		} //for h
		profile = null;
		bwBytes = null;
		return maxHistValue;
	}
	
	//----------------------------------------------------------------------
	/**
	 * <p>
	 * This method fixes the skew angle.
	 * </p>
	 * 
	 * @param skewAngle			: Angle of clockwise rotation : double
	 */
	public void correctSkew(double skewAngle)
	{
		/*
		|xnew|    |cos(a)  sin(a)|   |x|    |x'|
		|    | =  |              | * | |  = |  |
		|ynew|    |-sin(a) cos(a)|   |y|    |y'|
		*/
		boolean bTopSkew = true;
		if(skewAngle < 0)
			bTopSkew = false;
		
		double radians = ( (double)skewAngle / (double)180.0) * Math.PI;
		int bytesPerRow;
		int[] point = new int[2];
		int imgWidth = ImageDimension.width;
		int imgHeight = ImageDimension.height;
		m_dSin = Math.sin(radians);
		m_dCos = Math.cos(radians);
		//calculate bounding box based on skewAngle
		Rectangle dstRect = new Rectangle( 0, 0, imgWidth , imgHeight );
		// transform reads m_dSin and m_dCos, so they must be set just above before this call.
		transformBBox(dstRect);
		// Example: at 0 degrees a 234 x 245 image gives a 235 x 246 box, because transformBBox
		// adds 1 to each span.
		int dstWidth  = dstRect.width;
		int dstHeight = dstRect.height;
		int dstScanSize = 0, srcScanSize = 0;
		if ( BitsPerPixel == 1 )
		{
			dstScanSize = ( dstWidth + 7 ) >> 3;
			srcScanSize = ( imgWidth + 7 ) >> 3;
		}
		if ( BitsPerPixel == 4 )
		{
			dstScanSize = ( dstWidth + 1 ) >>1;
			srcScanSize = ( imgWidth + 1 ) >>1;
		}
		if ( BitsPerPixel == 8 || BitsPerPixel == 24 )
		{
			dstScanSize = dstWidth;
			srcScanSize = imgWidth;
		}
		// ScanSize switches to the destination width now. Reads from the old buffer use
		// srcScanSize.
		ScanSize = dstScanSize;
		byte srcByteBuffer[] = null; // to read from the existing unmodied Data in the buffer - 4 bit, 8 bit and 1 bit
		int srcIntBuffer[] = null; // to read from the existing unmodied Data in the buffer - 24 bit
		if ( BitsPerPixel != 24 )
			srcByteBuffer = (byte[]) DataBuffer;
		else
			srcIntBuffer = (int[]) DataBuffer;
		byte destByteBuffer[] = new byte[dstScanSize * dstHeight]; // destination buffer to write the modified data 4 bit, 8 bit and 1 bit
		int destIntBuffer[] = new int[ dstScanSize * dstHeight ]; // for 24 bit
		boolean isCompleteRowEmpty[] = new boolean[ ImageDimension.height ];
		for( int dstY = 0; dstY < dstHeight; dstY++ ) 
		{
			boolean isEmptyRow = true;
			for( int dstX = 0; dstX < dstScanSize ; dstX++) 
			{
		 		if( BitsPerPixel != 24 )
					destByteBuffer[ dstY * dstScanSize + dstX ] = -1;
				else
					destIntBuffer[ dstY * dstScanSize + dstX ] = -1;
				//find if there is a seperation line between 2 lines 
				if( dstY < ImageDimension.height && dstX < srcScanSize && BitsPerPixel == 1 ) 
				{
					// Only 1-bit rows are marked empty, and only by their first srcScanSize bytes.
					if( srcByteBuffer[ dstY * srcScanSize + dstX ]!= -1 ) 	// 0xff
						isEmptyRow = false;
				}
			}
			if(isEmptyRow && dstY < ImageDimension.height )
				 isCompleteRowEmpty[dstY] = true; 
		}
		// These are the offsets that keep the rotated image inside the box. Example: a width of
		// 100 at 10 degrees gives sin 0.1736 and point[1] = 17. A negative angle gives negative
		// values, so Math.abs is applied at use.
		point[0]= (int)(imgHeight * m_dSin );
		point[1]= (int)(imgWidth * m_dSin );
		int bbox_x_min = (int)(imgHeight * m_dSin );
		int bbox_y_min = (int)(imgWidth * m_dSin );
		if ( BitsPerPixel == 1 ) 
		{
			for( int j = 0; j < imgHeight; j++ ) // j = height
			{
				if(isCompleteRowEmpty[j])
					continue;
				for( int i = 0; i < srcScanSize; i++)
				{
					if((srcByteBuffer[ j * srcScanSize + i ] == -1) || (srcByteBuffer[ j * srcScanSize + i ] == 255) )	// 0xff
							continue;
					for( int by = 7; by >= 0; by-- ) 
					{
						// A 0 bit is a black pixel, and only black pixels are moved.
						if( ( ( srcByteBuffer[ j * srcScanSize + i ] >> by ) & 0x01) == 0) 
						{
		 					// byNo is the pixel's x in the source row. Bit 7 is pixel 0.
		 					int byNo = ( (i * 8) + ( 7 - by ) );
							int newX = (int)( m_dCos * byNo + m_dSin * j );   // target x 
							int newY = (int)( m_dCos * j - m_dSin * byNo );   //target y 
							if( !bTopSkew )
								newX += Math.abs( bbox_x_min );
							else 
								newY += Math.abs( bbox_y_min );
	                        // Destination row 0 and rows at or past dstHeight receive no pixels.
	                        if ( newY <= 0 || newY >= dstHeight )
	                            continue;
							int newByteNo = newX/8;
							int newByVal = newX % 8;
							// The chain below clears bit (7 - newByVal) of the target byte.
							byte target = destByteBuffer[ newY * dstScanSize + newByteNo ];
							// clear the bit of the target pixel (black)
							if ( newByVal == 0 )
								target &= ~( 1 << 7 );
							if ( newByVal == 1 )
								target &= ~( 1 << 6 );
							if ( newByVal == 2 )
								target &= ~( 1 << 5 );
							if ( newByVal == 3 )
								target &= ~( 1 << 4 );
							if ( newByVal == 4 )
								target &= ~( 1 << 3 );
							if ( newByVal == 5 )
								target &= ~( 1 << 2 );
							if ( newByVal == 6 )
								target &= ~( 1 << 1 );
							if ( newByVal == 7 )
								target &= ~( 1 << 0 );
							destByteBuffer [newY * dstScanSize + newByteNo] = target;
						}
					} //by
				}
			}
		}
		else
		{
			for( int y = 0; y < dstHeight; y++)
			{
				for( int x = 0; x < dstScanSize ; x++) 
				{
					double[] nearest = new double[2]; // 0 = x and 1 = y
					if( BitsPerPixel != 24 ) 
					{
						if( BitsPerPixel == 4 )
	                        for( int pix = 0; pix < 2; pix++ ) 
    	                    {
									// Each destination byte holds two 4-bit pixels. Each one is
									// mapped back to the source separately.
									nearest = inverseMap( x*2+pix, y, bTopSkew, point );
									if( nearest[ 0 ] < 0.0 || nearest[ 1 ] < 0.0 || nearest[ 0 ] >= imgWidth || nearest[ 1 ] >= imgHeight ) 
										destByteBuffer[ y * dstScanSize + x ] = -1;
									else {
										byte nextPixel;
										byte currPixel = destByteBuffer[ y * dstScanSize + x];
										nextPixel = interpolateByte( srcByteBuffer, srcScanSize, nearest );
										// packing two pixels into one byte
										switch (pix) 
										{
										case 0 :
												// Pixel 0 goes to the high nibble and pixel 1 to the
												// low nibble, and the other nibble of the byte is
												// kept.
												nextPixel = (byte) ( (byte)(nextPixel << 4) | (byte)( (currPixel) & 0x0f ) ); break;
										case 1 : 
												nextPixel = (byte) ( nextPixel | (byte)( (currPixel) & 0xf0 ) ); break;
										}
										destByteBuffer[ y * dstScanSize + x ] =  nextPixel ;
									}
	                        }
						if ( BitsPerPixel == 8 ) 
						{
            				nearest = inverseMap( x, y, bTopSkew, point );
							if ( nearest[ 0 ] < 0.0 || nearest[ 1 ] < 0.0 || nearest[ 0 ] >= imgWidth || nearest[ 1 ] >= imgHeight ) 
	                   			destByteBuffer[ y * dstScanSize + x ] = -1;
							else  
								destByteBuffer[ y * dstScanSize + x ] = interpolateByte( srcByteBuffer, srcScanSize, nearest );
						}
					} 
					else 
					{
						nearest = inverseMap( x, y, bTopSkew, point );
						if( nearest[ 0 ] < 0.0 || nearest[ 1 ] < 0.0  || nearest[ 0 ] >= imgWidth || nearest[ 1 ] >= imgHeight )
							destIntBuffer[ y * dstScanSize + x ] = -1;
						else
							destIntBuffer[ y * dstScanSize + x ] = interpolateInt( srcIntBuffer, srcScanSize, nearest );
					}
				}
			}
		}
		// The size is updated only after the loops, which use ImageDimension.height as the source
		// height.
		ImageDimension.width = dstWidth;
		ImageDimension.height = dstHeight;
		// The rotated image is now one whole image, so nothing counts as earlier appended rows and
		// every row counts as set.
		m_iTotalRowsSet = 0;
		NoOfRowsSet = ImageDimension.height;
		DataBuffer = null;
		if( BitsPerPixel != 24 )
			DataBuffer = destByteBuffer;
		else
			DataBuffer = destIntBuffer;
		isImageComplete = true;
	} //correctSkew
	
	//----------------------------------------------------------------------
	/**
	 * <p>
	 * This method is a utility method called by correctSkew.
	 * Maps a destination pixel back to the source image.
	 * </p>
	 * 
	 * @param x				: x coordinate of the destination image : int
	 * @param y				: y coordinate of the destination image : int
	 * @param bTopSkew		: True if Top skew
	 * @param point			: offsets of the rotated image
	 * @return coord		: source coordinates
	 */
	private double[] inverseMap( int x,  int y, boolean bTopSkew, int[] point ) 
	{
		double[] coord = new double[2]; // x and y
		if( !bTopSkew )
		{
			// This undoes the x offset that the forward mapping adds for negative angles.
			coord[ 0 ] =  m_dCos * ( x - Math.abs(point[ 0 ]) ) - y   * m_dSin;
			coord[ 1 ] =  m_dSin * ( x - Math.abs(point[ 0 ]) ) + y   * m_dCos;
		}
		else 
		{
			// This undoes the y offset added for angles of zero or more.
			coord[ 0 ] =  x * m_dCos   - ( y - Math.abs( point[ 1 ] ) ) * m_dSin;
			coord[ 1 ] =  x * m_dSin   + ( y - Math.abs( point[ 1 ] ) ) * m_dCos;
		}
		return coord;
	}
	
	//----------------------------------------------------------------------
	/**
	 * <p>
	 * This method is a utility method called by correctSkew.
	 * </p>
	 * 
	 * @param rawSrc			: Source of image data : byte[]
	 * @param srcScanSize		: The source scan size : int
	 * @param coord				: The source coodinate value : double[]
	 * @return dest				: The nearest pixel : byte
	 */
	private byte interpolateByte( byte[] rawSrc, int srcScanSize, double[] coord )
	{
		byte dest = (byte)-1;
		// The nearest source pixel is taken by flooring, with no blending. Depths other than 4 and
		// 8 return -1.
		int i = (int)Math.floor( coord[ 0 ] );
		int temp = (int)Math.floor( coord[ 1 ] );
		int j = -1;
		if(BitsPerPixel == 8)
			dest = rawSrc[srcScanSize * temp + i];
		if(BitsPerPixel == 4)
		{
			// byte holding the pixel and which nibble of it
			i = (int) (coord[0] / 2.0);
			j = (int) (coord[0] % 2.0);
			byte data = rawSrc[srcScanSize * temp + i];
			switch(j)
			{
			case 0 : dest = (byte) (data >>> 4); break;
			case 1 : dest = (byte) (data & 0x0F); break;
			}
		}
		return dest;
	}
	
	//----------------------------------------------------------------------
	/**
	 * <p>
	 * This method is a utility method called by correctSkew.
	 * </p>
	 * 
	 * @param rawSrc			: Source of image data : int[]
	 * @param srcScanSize		: The source scan size : int
	 * @param coord				: The source coodinate value : double[]
	 * @return dest				: The nearest pixel : int
	 */
	private int interpolateInt( int[] rawSrc, int srcScanSize, double[] coord )
	{
		int dest = 0;
		int i, j;
		// Nearest pixel by flooring, the same as interpolateByte.
		i = (int)Math.floor( coord[ 0 ] );
		//then the row of the matrix is interpolated from coord[1]
		j = (int)Math.floor( coord[ 1 ] );
		dest = rawSrc[ j*srcScanSize + i ];
		return dest;
	}
	
	//----------------------------------------------------------------------------
	/**
	 * <p>
	 * This method is a utility method called by correctSkew.
	 * Replaces the rectangle by the bounding box of its transformed corners.
	 * </p>
	 * 
	 * @param rect		: Rectangle : Rectangle
	 */
	private void transformBBox(Rectangle rect)
	{
	    //xmin, ymin, xmax, ymax
	    double[] bboxParams = {
	        Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
	        Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY
	    };
	    //Form list of corner pixels
	    for (int ycnt = 0; ycnt <= 1; ycnt++)
	    {
	        for (int xcnt = 0; xcnt <= 1; xcnt++)
	        {
	            //Transform corner pixel
	            transform(rect.x + xcnt * rect.width, rect.y + ycnt * rect.height, m_Coord);
	            //Min x
	            bboxParams[0] = Math.min(bboxParams[0], m_Coord[0]);
	            //Min y
	            bboxParams[1] = Math.min(bboxParams[1], m_Coord[1]);
	            //Max x
	            bboxParams[2] = Math.max(bboxParams[2], m_Coord[0]);
	            //Max y
	            bboxParams[3] = Math.max(bboxParams[3], m_Coord[1]);
	        }
	    }
	    rect.x = (int)Math.floor(bboxParams[0]);
	    rect.y = (int)Math.floor(bboxParams[1]);
	    // The +1 makes the span inclusive of both extreme pixels.
	    rect.width = ((int)Math.ceil(bboxParams[2])) - rect.x + 1;
	    rect.height = ((int)Math.ceil(bboxParams[3])) - rect.y + 1;
	} //transformBBox
	
	//------------------------------------------------------------------------
	
	/**
	 * <p>
	 * This method is a utility method called by transformBBox.
	 * Plain old matrix multiplication.
	 * </p>
	 * 
	 * @param srcX		: The source x point : double
	 * @param srcY		: The source y point : double
	 * @param coord		: The transformed coordinates : double[]
	 */
    private void transform(double srcX, double srcY, double[] coord) 
    {
        // This is the forward rotation from the matrix in correctSkew. It uses the current m_dSin
        // and m_dCos.
        coord[0] = m_dCos * srcX + m_dSin * srcY;
        coord[1] = m_dCos * srcY - m_dSin * srcX;
    }
}
