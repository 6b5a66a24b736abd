package com.garlevel.watermark;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.generic.NG_BufferedImage;
import com.garlevel.niplj.codec.gif.GifEncoder;
import com.garlevel.niplj.io.RandomOutputStream;
import com.garlevel.niplj.operations.MedianCut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.FilteredImageSource;
import java.io.FileOutputStream;

/**
 * This class is to add watermark to an Image in the Java Image Processing
 * Package.
 * <p>
 * The steps taken to add the watermark to the Image are as follows :
 * <ul>
 * <p>
 * <li>Load the input image (the image to which watermark has to be added) into
 * a java.awt.Image object.</li>
 * <p>
 * <li>Specify a Threshold factor (R,G,B trasparency threshold value) 0.0 <=
 * threshold <=1.0 (If the color values are below this threshold in components
 * they will be considered as transparent ).</li>
 * <p>
 * <li>Specify a Transparency value for the Watermark to be added.(The Alpha
 * value) 0.0 <= transparency <= 1.0 (0.0 being completely transparent and 1.0
 * opaque ).</li>
 * <p>
 * <li>Use the Transparency Filter (com.garlevel.watermark.TransparencyFilter) to
 * create a ImageFilterImage object with the Threshold color established.</li>
 * <p>
 * <li>Create offScreen image of the desired size.Specify whether background is
 * darker (or lighter) to the WaterMark image.Get the Graphics Object of the
 * offScreen Image.</li>
 * <p>
 * <li>Draw the content object Images on the offScreen image in the specified
 * order and in the specified location.(Ex.,In Case of WaterMark the Input Image
 * first and then the watermark image).</li>
 * <p>
 * <li>Save the offScreen image to a file.</li>
 * </ul>
 * <p>
 * 
 */

public class WaterMark
{

	/** The Image on which the watermark has to be drawn */
	private Image		image;

	/** The Graphics Object for the Image */
	private Graphics	imageGraphics;

	/** Image that contains the whole content to draw */
	private Image		WaterMarkImage;

	/**
	 * Color used for drawing the text Strings when a single font is given
	 * without a color array
	 */
	private Color		drawColor				= Color.black;

	/** Frame to create offscreen image */
	private Component	drawComponent;

	/** Name of Output file */
	private String		outputFile				= null;

	/** Wherther background is darker */
	private boolean		isBackgroundDarker		= false;

	/** whether background is lighter */
	private boolean		isBackgroundLighter		= false;

	/** The Default Toolkit is to load Images. */
	private Toolkit		tlkt					= Toolkit.getDefaultToolkit();

	/** Default value for Transparency for the WaterMark */
	private float		m_fDefaultTransparency	= 0.75f;

	/** Default Threshold of the input image */
	private float		m_fDefaultThreshold		= 0.80f;

	public WaterMark()
	{
	}

	public WaterMark(Color drawColor)
	{
		this.drawColor = drawColor;
	}

	/**
	 * These values are not range-checked here. They are checked in WriteWaterMark once they
	 * replace a -1 argument.
	 */
	public WaterMark(float fImageThreshold, float fImageTansparency)
	{
		m_fDefaultTransparency = fImageTansparency;
		m_fDefaultThreshold = fImageThreshold;
	}

	/**
	 * This function calls other functions to write Image WaterMarks at the
	 * given locations.Defaults Used if transparency and threshold values are -1
	 * 
	 * @param inputFile
	 *            Image on which the watermark has to be added
	 * @param imageNames
	 *            WaterMark Image
	 * @param imageLocations
	 *            Location of the watermark,Place where the watermark drawing
	 *            has to start
	 * @param threshold
	 *            Input Image Threshold 0.0 <= Threshold <= 1.0
	 * @param transparency
	 *            WaterMark Transparency 0.0 <= transparency <= 1.0
	 * @param outFile
	 *            Name of the File in which the watermark output has to be
	 *            saved.
	 * 
	 * @exception IllegalArgumentException
	 *                Threshold or transparency out of range
	 * @exception Exception
	 *                A required parameter is null or saving failed
	 */

	public void WriteWaterMark( String inputFile , String[] imageNames , Point[] imageLocations , float threshold ,
			float transparency , String outFile ) throws Exception
	{
		TransparencyFilter transFilter = null;
		if ( inputFile == null )
			throw new Exception( "Null Parameter - InputFile" );
		if ( imageNames == null )
			throw new Exception( "Null Parameter - ImageNames" );
		if ( imageLocations == null )
			throw new Exception( "Null Parameter - Coordinates" );
		if ( outFile == null )
			throw new Exception( "Null Parameter - outFile" );
		// In case Defaults need to be used
		if ( Float.compare( transparency, -1 ) == 0 )
			transparency = m_fDefaultTransparency;
		if ( ( transparency < 0 ) || ( transparency > 1 ) )
			throw new IllegalArgumentException( "ImageTransparency" );
		if ( Float.compare( threshold, -1 ) == 0 )
			threshold = m_fDefaultThreshold;
		if ( ( threshold < 0 ) || ( threshold > 1 ) )
			throw new IllegalArgumentException( "ImageThreshold" );

		this.outputFile = outFile;

		try
		{
			// reset images
			flush();
			// Get Input Image from the Specified File
			image = tlkt.getImage( inputFile );

			transFilter = new TransparencyFilter( threshold , transparency );
			// The input is filtered with the threshold and transparency before the canvas is
			// built. The later createOffScreen(null) keeps this filtered image rather than
			// reloading the file, which would drop the filter.
			image = tlkt.createImage( new FilteredImageSource( image.getSource() , transFilter ) );
			// Create Offline Image
			createOffScreen( null );
			// draw the Image WaterMarks
			drawImageMarks( imageGraphics , imageNames , imageLocations );
			// Place the Input Image also to offline Screen
			imageGraphics.drawImage( image , 0 , 0 , null );
			// The watermark images are drawn first and the filtered input is drawn over them at
			// 0,0. The marks stay visible only where the filtered input is not opaque, so swapping
			// the two draws would hide the input under the marks.
			saveFile( WaterMarkImage , outputFile );
		}
		catch ( Exception exception )
		{
			// Failures after the argument checks are logged and rethrown to the caller.
			NIPLJ.IPLog.ipLog.severe( NIPLJ.IPLog.returnExceptionAsString( exception ) );
			exception.printStackTrace();
			throw exception;
		}
		finally
		{
			// Disposing the drawing Frame(Component)
			if ( drawComponent != null )
			{
				( ( Frame ) drawComponent ).dispose();
				// Clearing the field means the next createOffScreen builds a new frame.
				// drawImageMarks also depends on this field, so calling it outside WriteWaterMark
				// needs a live frame.
				drawComponent = null;
			}
		}
	}

	/**
	 * Interface which calls the other functions to write the Text WaterMarks on
	 * the given Image.Different Text Strings are drawn with the Same Font and
	 * Colour.
	 * 
	 * @param inputFile
	 *            Image on which the watermark has to be added
	 * @param text
	 *            Output Text Strings
	 * @param textLocations
	 *            Location of the text WaterMark
	 * @param defaultFont
	 *            Font used for the text output.
	 * @param outFile
	 *            Name of the File in which the watermark output has to be
	 *            saved.
	 * 
	 * @exception Exception
	 *                A required parameter is null or saving failed
	 */

	public void WriteWaterMark( String inputFile , String[] text , Point[] textLocations , Font defaultFont ,
			String outFile ) throws Exception
	{
		if ( inputFile == null )
			throw new Exception( "Null Parameter - InputFile" );
		if ( text == null )
			throw new Exception( "Null Parameter - Text Strings" );
		if ( textLocations == null )
			throw new Exception( "Null Parameter - Coordinates" );
		if ( defaultFont == null )
			throw new Exception( "Null Parameter - defaultFont" );
		if ( outFile == null )
			throw new Exception( "Null Parameter - outFile" );

		try
		{
			// Create Offline Image
			createOffScreen( inputFile );
			// Place the Image to Offline Image
			imageGraphics.drawImage( image , 0 , 0 , null );

			Font[] fontArray =
			{ defaultFont };
			Color[] colorArray =
			{ drawColor };
			drawTextMarks( imageGraphics , text , textLocations , fontArray , colorArray );
			// save the file
			saveFile( WaterMarkImage , outFile );
		}
		catch ( Exception exception )
		{
			NIPLJ.IPLog.ipLog.severe( NIPLJ.IPLog.returnExceptionAsString( exception ) );
			exception.printStackTrace();
			throw exception;
		}
		finally
		{
			// Disposing the drawing Frame(Component)
			if ( drawComponent != null )
			{
				( ( Frame ) drawComponent ).dispose();
				drawComponent = null;
			}
		}

	}

	/**
	 * Interface which calls the other functions to write the Text WaterMarks on
	 * the given Image.Different Font and Color used for different Text Strings
	 * 
	 * @param inputFile
	 *            Image on which the watermark has to be added
	 * @param text
	 *            Output Text Strings
	 * @param textLocations
	 *            Location of the text WaterMark
	 * @param fontArray
	 *            Fonts used for the text output.
	 * @param colorArray
	 *            Colors used for the text output
	 * @param outFile
	 *            Name of the File in which the watermark output has to be
	 *            saved.
	 * 
	 * @exception Exception
	 *                A required parameter is null or saving failed
	 */

	public void WriteWaterMark( String inputFile , String[] text , Point[] textLocations , Font[] fontArray ,
			Color[] colorArray , String outFile ) throws Exception
	{

		if ( inputFile == null )
			throw new Exception( "Null Parameter - InputFile" );
		if ( text == null )
			throw new Exception( "Null Parameter - Text Strings" );
		if ( textLocations == null )
			throw new Exception( "Null Parameter - Coordinates" );
		if ( fontArray == null )
			throw new Exception( "Null Parameter - fontArray" );
		if ( colorArray == null )
			throw new Exception( "Null Parameter - colorArray" );
		if ( outFile == null )
			throw new Exception( "Null Parameter - outFile" );

		// Output File
		this.outputFile = outFile;

		try
		{
			// Create Offline Image
			createOffScreen( inputFile );
			// Place the Image to Offline Image
			imageGraphics.drawImage( image , 0 , 0 , null );
			// draw the Text WaterMarks to offline Screen
			drawTextMarks( imageGraphics , text , textLocations , fontArray , colorArray );
			// save the image to Disk
			saveFile( WaterMarkImage , outputFile );
		}
		catch ( Exception exception )
		{
			NIPLJ.IPLog.ipLog.severe( NIPLJ.IPLog.returnExceptionAsString( exception ) );
			exception.printStackTrace();
			throw exception;
		}
		finally
		{
			// Disposing the drawing Frame(Component)
			if ( drawComponent != null )
			{
				( ( Frame ) drawComponent ).dispose();
				drawComponent = null;
			}

		}

	}

	/**
	 * Function to Initialize the Parameters for creating the OffScreen Image
	 * 
	 * @exception Exception
	 *                Throws Exception raised while creating the offscreen image
	 */
	private void createOffScreen( String fileName ) throws Exception
	{
		// A Frame is always created here, which is why the finally blocks cast drawComponent to
		// Frame.
		drawComponent = new Frame( " " );

		drawComponent.setSize( 50 , 30 );
		// The negative y places the small frame above the visible screen area. It must still be
		// shown, because Component.createImage returns null for a component that is not
		// displayable.
		drawComponent.setLocation( 100 , -40 );
		// for this , the component should be setVisible.
		drawComponent.setVisible( true );
		// If file name is given,then to create offline screen the image has to
		// be loaded again,only if create offlineScreen is not called from other
		// methods where input file is already loaded.

		if ( fileName != null )
		{
			// Reset the existing Objects and flush it
			flush();
			// With a file name the previous images are flushed and the file is loaded unfiltered.
			// Passing null reuses the image already in the field.
			image = tlkt.getImage( fileName );
		}

		MediaTracker tracker = new MediaTracker( drawComponent );
		tracker.addImage( image , 1 );

		try
		{
			// This waits until the image has fully loaded. Without it, getWidth and getHeight can
			// return -1 and the canvas cannot be sized. The canvas takes the size of the input
			// image.
			tracker.waitForID( 1 );
		}
		catch ( Exception exception )
		{
			NIPLJ.IPLog.ipLog.warning( "Exception in waiting" );
			NIPLJ.IPLog.ipLog.severe( NIPLJ.IPLog.returnExceptionAsString( exception ) );
			exception.printStackTrace();
		}
		// This ID 1 is reused on every call, so it is released once loading is done.
		tracker.removeImage( image , 1 );
		// Create the offline Image
		WaterMarkImage = drawComponent.createImage( image.getWidth( null ) , image.getHeight( null ) );
		NIPLJ.IPLog.ipLog.info( WaterMarkImage.toString() );
		// Drawing goes through this Graphics. flush disposes it, so it is valid only until the
		// next load.
		imageGraphics = WaterMarkImage.getGraphics();
		NIPLJ.IPLog.ipLog.info( "Created Offscreen Image" );
	}

	/**
	 * To draw the Watermark images specified at a location.
	 * 
	 * @param drawGraphics
	 *            Graphics object where the image has to be drawn
	 * @param imageNames
	 *            WaterMark image that has to be added
	 * @param imageLocations
	 *            Starting Point for the WaterMark image.
	 * 
	 * @exception Exception
	 *                A required parameter is null
	 */
	public void drawImageMarks( Graphics drawGraphics , String[] imageNames , Point[] imageLocations ) throws Exception
	{
		Image[] images;
		Image pimg = null;
		TransparencyFilter filter = null;

		if ( drawGraphics == null )
			throw new Exception( "Null Parameter - graphics" );
		if ( imageNames == null )
			throw new Exception( "Null Parameter - Images" );
		if ( imageLocations == null )
			throw new Exception( "Null Parameter - locations" );

		// The tracker uses the frame created by createOffScreen, so the canvas must be created
		// first.
		MediaTracker tracker = new MediaTracker( drawComponent );

		// If the contend Image is to be drawn on the Background image which
		// is different in the color factor.(Say lighter for a Darker Shade)
		try
		{
			// If Background to the Image(WaterMark) is Darker then
			// Transparency Filter is to be used obtain a filteredImage
			if ( isBackgroundDarker )
			{
				// The filter is built only when one background flag is set. It is used under the
				// same condition below, so a null filter is never applied.
				filter = new TransparencyFilter( 1.0f );
			}
			// If Background to the Image(WaterMark) is Lighter then
			// Transparency Filter is to be used obtain a filteredImage
			else
			{
				if ( isBackgroundLighter )
				{
					filter = new TransparencyFilter( 0.0f );
				}
			}
			// Array of Picture Images
			images = new Image[ imageNames.length ];

			// Loading all the Images
			for ( int i = 0 ; i < imageNames.length ; i++ )
			{
				images[ i ] = tlkt.getImage( imageNames[ i ] );
				// If Background to the Image(WaterMark) is Darker then
				// Transparency Filter used to filter the Image and set the
				// Balance
				if ( isBackgroundDarker || isBackgroundLighter )
					images[ i ] = tlkt.createImage( new FilteredImageSource( images[ i ].getSource() , filter ) );
				// Each image is tracked under its own index as ID, and waitForAll covers them all.
				tracker.addImage( images[ i ] , i );
			}

			try
			{
				tracker.waitForAll();
			}
			catch ( InterruptedException e )
			{
				NIPLJ.IPLog.ipLog.severe( NIPLJ.IPLog.returnExceptionAsString( e ) );
				e.printStackTrace();
				NIPLJ.IPLog.ipLog.warning( "Exception in waiting  for all images" );
			}

			// Draw Images at Specified Locations, skipping negative ones
			for ( int i = 0 ; i < imageLocations.length ; i++ )
			{
				if ( ( imageLocations[ i ].x < 0 ) || ( imageLocations[ i ].y < 0 ) )
					continue;
				// Past the last image, the previously drawn image is reused
				if ( i < imageNames.length )
					pimg = images[ i ];

				drawGraphics.drawImage( pimg , imageLocations[ i ].x , imageLocations[ i ].y , null );
			}
			// Loaded watermark images are flushed after drawing. Only the pixels already drawn on
			// the canvas remain.
			for ( int i = 0 ; i < imageNames.length ; i++ )
			{
				tracker.removeImage( images[ i ] , i );
				images[ i ].flush();
				images[ i ] = null;
			}
		}
		catch ( Throwable t )
		{
			NIPLJ.IPLog.ipLog.severe( NIPLJ.IPLog.returnExceptionAsString( t ) );
			t.printStackTrace();
			NIPLJ.IPLog.ipLog.warning( "Exception in writing watermarks" );
		}
		finally
		{
			// Reset Both the Background Determination Values
			isBackgroundDarker = false;
			// The background flags apply to a single drawImageMarks call and are cleared even when
			// drawing fails.
			isBackgroundLighter = false;
		}

	}

	/**
	 * To draw the Watermark text at a location with specified Font and Color
	 * 
	 * @param drawGraphics
	 *            Graphics object where the text has to be drawn
	 * @param text
	 *            WaterMark Text that has to be added
	 * @param textLocations
	 *            Starting Point for the WaterMark text.
	 * @param font
	 *            Specify font for the text WaterMark
	 * @param color
	 *            Specify color for the text WaterMark
	 * 
	 * @exception Exception
	 *                A required parameter is null
	 */

	public void drawTextMarks( Graphics drawGraphics , String[] text , Point[] textLocations , Font[] font , Color[] color )
			throws Exception
	{
		int iLoop = 0;
		String str = null;

		if ( drawGraphics == null )
			throw new Exception( "Null Parameter - graphics" );
		if ( text == null )
			throw new Exception( "Null Parameter - text" );
		if ( textLocations == null )
			throw new Exception( "Null Parameter - locations" );
		if ( font == null )
			throw new Exception( "Null Parameter - font" );
		if ( color == null )
			throw new Exception( "Null Parameter - color" );

		if ( text.length > 1 )
		{
			// If Less text strings not to draw more
			iLoop = ( text.length > textLocations.length ) ? textLocations.length : text.length;
		}
		else
		{
			// Draw it upto the number of locations specified
			iLoop = textLocations.length;
		}

		// Locations with negative coordinates are skipped
		for ( int i = 0 ; i < iLoop ; i++ )
		{
			if ( ( textLocations[ i ].x < 0 ) || ( textLocations[ i ].y < 0 ) )
				continue;

			// Set Font and Color in terms of indexes
			if ( i < font.length )
				drawGraphics.setFont( font[ i ] );
			if ( i < color.length )
				drawGraphics.setColor( color[ i ] );
			// Place all the text String interms of indexes
			if ( i < text.length )
				str = text[ i ];
			// Locations with any negative coordinate are skipped above, so (0,0) is the lowest
			// position drawn.
			drawGraphics.drawString( str , textLocations[ i ].x , textLocations[ i ].y );
		}
	}

	/**
	 * Function to save the WaterMark image to the output file .
	 * 
	 * @param saveImage
	 *            Image that has to be saved to a file
	 * @param fileName
	 *            file to which the image has to be saved.
	 * 
	 * @exception Exception
	 *                A required parameter is null or saving failed
	 */
	public void saveFile( Image saveImage , String fileName ) throws Exception
	{
		FileOutputStream fout = null;
		NG_BufferedImage bi;
		MedianCut mCut = null;
		ColorModel colorModel = null;
		// This is the palette size passed to MedianCut, the most a GIF palette holds.
		int numColors = 256;

		if ( saveImage == null )
			throw new Exception( "Null Parameter - image" );
		if ( fileName == null )
			throw new Exception( "Null Parameter - filename" );

		// Save the Image to the Disk as GIF file
		try
		{
			colorModel = Toolkit.getDefaultToolkit().getColorModel();
			int bpp = colorModel.getPixelSize();

			/*
			 * If current system has a DirectColorModel, then convert that to
			 * IndexColorModel using MedianCut algorithm
			 */
			if ( bpp > 8 )
			{
				// If current system has DisplayModel other then 256 Color
				// Model
				bi = new NG_BufferedImage();
				// Get Image DATA
				NIPLJ.IPLog.ipLog.info( "Entered the code for saving file" );
				new InternalPixelGrabber( bi , saveImage );
				// A 16-bit pixel with green mask 0x07E0 is laid out as 5-6-5 and counts as 16 bpp.
				// Any other 16-bit mask is treated as 15 bpp.
				if ( bi.RGBMask.getPixelSize() == 16 )
				{
					// 5-6-5 green mask means 16 bit, otherwise 15 bit
					if ( bi.RGBMask.getGreenMask() == 0x07E0 )
						bpp = 16;
					else
						bpp = 15;
				}

				mCut = new MedianCut( ( int[] ) bi.DataBuffer , bi.ImageDimension.width , bi.ImageDimension.height , bpp );

				NIPLJ.IPLog.ipLog.info( "Initlialize Median-Cut object" );
				saveImage = mCut.convert( numColors );
				// After a reduced-colour save, getWaterMarkImage returns the quantized image, not
				// the drawn canvas.
				WaterMarkImage = saveImage;
			}
			fout = new FileOutputStream( fileName );
			new GifEncoder( saveImage , new RandomOutputStream( fout ) ).startProduction();
			// The stream is closed only on success. On failure the exception goes to the catch
			// below.
			fout.close();
		}
		catch ( Throwable t )
		{
			NIPLJ.IPLog.ipLog.severe( NIPLJ.IPLog.returnExceptionAsString( t ) );
			t.printStackTrace();
			// The original cause is only logged, and callers receive this generic message.
			throw new Exception( "Exception While saving the Watermark" );
		}
	}

	/** Function to reset the local Image Varibles */
	public void flush()
	{
		// The fields are cleared after flushing, so getImage, getWaterMarkImage and getGraphics
		// return null until the next canvas is built.
		if ( image != null )
		{
			image.flush();
			image = null;
		}
		if ( WaterMarkImage != null )
		{
			WaterMarkImage.flush();
			WaterMarkImage = null;
		}
		if ( imageGraphics != null )
		{
			imageGraphics.dispose();
			imageGraphics = null;
		}
	}

	/**
	 * Function that Checks the System to see if it is running on a
	 * DirectColorDisplay.
	 * 
	 * @return boolean FALSE if the Current System Display Mode is
	 *         DirectColor, TRUE for any other.
	 */

	public boolean isDisplaySettingsCorrect()
	{
		Toolkit tk = Toolkit.getDefaultToolkit();
		ColorModel colorModel;

		colorModel = tk.getColorModel();

		// Returns false on a DirectColorModel display, the case where saveFile must quantize
		// before writing a GIF.
		if ( ( colorModel instanceof DirectColorModel ) )
			return false;
		else
			return true;
	}

	/**
	 * Specify the drawing color for the Stings,here color is specified as a
	 * Class of Color Ex : java.awt.Color.black;java.awt.Color.white etc.No
	 * effect when the draw text method is called with a Color array
	 */

	public void setDrawColor( Color color )
	{
		this.drawColor = color;
	}

	/**
	 * Marks the background of the WaterMark images as darker for the next
	 * drawImageMarks call.
	 */

	public void setBackgroundDarker()
	{
		// The two background flags are kept mutually exclusive. Setting one clears the other.
		isBackgroundDarker = true;
		isBackgroundLighter = false;
	}

	/**
	 * Marks the background of the WaterMark images as lighter for the next
	 * drawImageMarks call.
	 */
	public void setBackgroundLighter()
	{
		isBackgroundLighter = true;
		isBackgroundDarker = false;
	}

	/**
	 * This method sets the default Transparency used for Image WaterMarks
	 * when -1 is passed as transparency.
	 * 
	 * 0.0 <= transparency <= 1.0 0 being completely transparent 1 being opaque
	 */
	public void setDefaultTransparency( float transparency )
	{
		// The range check means -1 can never be stored as the default itself.
		if ( ( transparency < 0 ) || ( transparency > 1 ) )
			throw new IllegalArgumentException( "ImageTansparency" );
		m_fDefaultTransparency = transparency;
	}

	/**
	 * Sets the default Threshold Factor for the input image, used when -1 is
	 * passed as threshold.
	 * 
	 * 0.0 <= threshold <= 1.0
	 */

	public void setDefaultThreshold( float threshold )
	{
		if ( ( threshold < 0 ) || ( threshold > 1 ) )
			throw new IllegalArgumentException( "ImageThreshold" );

		m_fDefaultThreshold = threshold;
	}

	/** Gets the content image , if required */
	public Image getImage()
	{
		// After an image watermark this is the filtered input, not the file as loaded.
		return image;
	}

	/** Gives the content WaterMarkImage , if required */

	public Image getWaterMarkImage()
	{
		return WaterMarkImage;
	}

	/** gets the Graphics object of the WaterMark Image */

	public Graphics getGraphics()
	{
		return imageGraphics;
	}
}
