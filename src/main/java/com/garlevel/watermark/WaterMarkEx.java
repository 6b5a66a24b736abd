package com.garlevel.watermark;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStream;
import com.garlevel.niplj.io.RandomOutputStreamSource;
import com.garlevel.niplj.operations.NG_ImageProducer;
import com.garlevel.niplj.operations.NG_SimpleImageProducer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Every call keeps its decoded image, canvas, input source and result in these fields, so one
 * instance can serve only one call at a time, and each WriteWaterMark or writeString call replaces
 * what the previous one left.
 */
public class WaterMarkEx
{
	/**
	 * The page decoded by createOffScreen. It is flushed and cleared at the start of the next
	 * createOffScreen and in flush().
	 */
	private Image m_image;
	private Graphics m_imageGraphics;
	/**
	 * A gray canvas the same size as the input page. The watermark is drawn here first, on a white
	 * background, and is merged into the page's raw pixels only inside saveFile.
	 */
	private BufferedImage m_WaterMarkImage;
	/**
	 * Used as the drawing color for every mark. It is black and nothing in the shown code changes
	 * it, so every mark is drawn in black.
	 */
	private Color m_drawColor = Color.black;
	private Component m_drawComponent;
	private String m_outputFile = null;
	private Toolkit m_tlkt = Toolkit.getDefaultToolkit();
	private int m_iDegAngle = 0;
	private int m_iInterGapX = 1;
	private double m_iInterGapY = 1;
	/**
	 * Holds the encoded result from the most recent byte-array save. The byte[] overloads return
	 * this field, so it keeps its old value whenever a save does not finish.
	 */
	private byte[] m_data = null;
	/**
	 * Holds the bits per pixel of the decoded page, and is only ever 1 or 8. It decides whether
	 * saveFile packs the canvas into 1-bit data or combines it byte by byte, and whether the
	 * half-transparent composite is used.
	 */
	private int m_ImageType = 0;
	/**
	 * The compression type read from the input, which saveFile reuses to encode the output.
	 */
	private int m_CompType = 0;
	private int m_ImageXDPI = 0;
	private int m_ImageYDPI = 0;
	private int m_WatermarkImageXDPI = 0;
	private int m_WatermarkImageYDPI = 0;	
	/**
	 * The decoded page's raw pixels. saveFile finalizes it and sets it to null, so createOffScreen
	 * must run again before the next save.
	 */
	private NG_BufferedImageOperations m_ngBuffImage=null;
	private NG_BufferedImageOperations m_ngBuffWatermarkImage=null;
	/**
	 * The input source. createOffScreen(byte[]) decodes from this field and every createOffScreen
	 * reads the compression type from it, so it must be set before createOffScreen is called.
	 */
	private RandomInputStreamSource m_riss = null;
	/**
	 * When true, halfTone treats watermark pixels as gray level 180 instead of 240, which gives a
	 * denser pattern. Only writeString sets it, and resets it in its finally block.
	 */
	private boolean m_colorBlack = false;
	/**
	 * When true, the canvas is drawn without the 0.5 alpha composite, and every pixel that is not
	 * pure white is forced to 0 before the merge.
	 */
	private boolean isWatermarkOpaque = false;
	
	
	/**Write date and text at the specified location on the image specified by the path
	 * @param inputFile				Path of the image on which watermark has to be applied.
	 * @param datePoint				Point where the date will be written.
	 * @param text					Text to be written.
	 * @param textPoint				Point where the text will be written.
	 * @param font					Font for the string.
	 * @param outputFile			Path of the output file.
	 * @throws  NGIMException 		If anyone the following is specified as 'null' i.e. inputFile, datePoint, text, textPoint, font and outputFile.
	 * @throws  If there is Insufficient Memory/Invalid Input Location/Output Location/Format				 			
	 */	
	public void WriteWaterMark(String inputFile, Point datePoint, String text, 
								Point textPoint, Font font,String outputFile)
							throws  NGIMException, Exception
	{
		if(inputFile == null)
			throw new NGIMException(-7055);
		if(datePoint == null)
			throw new NGIMException(-7056);
		if(text == null)
			throw new NGIMException(-7057);
		if(textPoint == null)
			throw new NGIMException(-7058);
		if(font == null)
			throw new NGIMException(-7059);
		if(font.getSize()<8)
			throw new NGIMException("Font size too small - Please specify a font size greater than 8");
		if(outputFile == null)
			throw new NGIMException(-7060);
		try
		{
			URL url = null;
			// The first four characters decide between the URL and file paths, so an inputFile
			// shorter than four characters throws StringIndexOutOfBoundsException here.
			if(inputFile.substring(0,4).equals("http"))
            {
              url = new URL(inputFile);
              // For a URL, the source is filled by its own thread, which is started next. The
              // decode and format check below read from that source while the thread runs.
              m_riss = new RandomInputStreamSource(url,5000);
              Thread listener = new Thread(m_riss,"Image Thread");            
              listener.start();
          }
            else
                m_riss = new RandomInputStreamSource(inputFile);
			
			// Only file-format code 1 is accepted. The rest of the class reads and writes through
			// Tif6, so any other code is rejected before decoding.
			if(NIPLJ.getFileFormat(m_riss) != 1)
				throw new NGIMException("Input File - invalid format");

			// createOffScreen reads the compression type from m_riss, so m_riss must be assigned
			// above before this call.
			createOffScreen(inputFile);
			m_riss.getStream().close();
			// Drawing has to happen after createOffScreen, because that method creates
			// m_imageGraphics and the canvas this draws on.
			drawTextMarks(m_imageGraphics,datePoint,text,font,textPoint);			
			// saveFile consumes m_ngBuffImage and sets it to null, so it must stay the last step
			// that touches the page.
			saveFile(m_WaterMarkImage,outputFile);	
		}
		catch (Exception e)
		{					
			// Exceptions are printed and then re-thrown. Other Throwables, such as
			// OutOfMemoryError, are caught by the next block and re-thrown wrapped in an
			// Exception.
			e.printStackTrace();
			throw e;
		}
		catch (Throwable t)
		{ throw new Exception(t); }
		finally
		{
			// This runs on success as well, after the stream was already closed above, so the
			// close must be harmless when repeated.
			m_riss.getStream().close();
			m_ngBuffImage=null;
			m_ngBuffWatermarkImage=null;
		}
	}
	
	/**Write date and text at the specified location on the image specified by the path. It uses default font.
	 * @param inputFile				Path of the image on which watermark has to be applied.
	 * @param datePoint				Point where the date will be written.
	 * @param text					Text to be written.
	 * @param textPoint				Point where the text will be written.
	 * @param outputFile			Path of the output file.
	 * @throws  NGIMException 		If anyone the following is specified as 'null' i.e. inputFile, datePoint, text, textPoint and outputFile.
	 * @throws  If there is Insufficient Memory/Invalid Input Location/Output Location/Format				 			
	 */	
	public void WriteWaterMark(String inputFile, Point datePoint, String text,
								Point textPoint, String outputFile) 
	                        throws NGIMException, Exception
	{
		if(inputFile == null)
			throw new NGIMException(-7055);
		if(datePoint == null)
			throw new NGIMException(-7056);
		if(text == null)
			throw new NGIMException(-7057);
		if(textPoint == null)
			throw new NGIMException(-7058);
		if(outputFile == null)
			throw new NGIMException(-7059);
		try
		{
			URL url = null;
			// An inputFile starting with "http" is opened as a URL. Anything shorter than four
			// characters fails on this substring.
			if(inputFile.substring(0,4).equals("http"))
            {
              url = new URL(inputFile);
              m_riss = new RandomInputStreamSource(url,5000);
              Thread listener = new Thread(m_riss,"Image Thread");            
              listener.start();
          }
            else
		m_riss = new RandomInputStreamSource(inputFile);
			if(NIPLJ.getFileFormat(m_riss) != 1)
				throw new NGIMException("Input File - invalid format");

	    createOffScreen(inputFile);
			m_riss.getStream().close();
	    // This overload draws with the fixed default font, Sans Serif italic 51, not a caller
	    // font.
	    drawTextMarks(m_imageGraphics,datePoint,text,textPoint);
	    saveFile(m_WaterMarkImage,outputFile);
	  }
		catch (Exception e)
		{					
			e.printStackTrace();
			throw e;
		}
		catch (Throwable t)
		{ throw new Exception(t); }
		finally
		{
			m_riss.getStream().close();
			m_ngBuffImage=null;
			m_ngBuffWatermarkImage=null;
		}
	}
	
	/**Write the specified text at a specified angle and gap of text on the image specified by the path
	 * @param inputFile				Path of the image on which watermark has to be applied.
	 * @param text					Text to be written.
	 * @param font					Font for the string.
	 * @param angle					Angle at which text to be written. It can vary from 0 to 90.
	 * @param gapX					Gap (in number of words) between the texts. It can vary from 0 to 3.
	 * @param gapY					Gap (in inches) between the texts. It can vary from 0 to 4.
	 * @param outputFile			Path of the output file.
	 * @throws  NGIMException 		If anyone the following is specified as 'null' i.e. inputFile, text, font and outputFile or angle or gap is out of range.
	 * @throws  If there is Insufficient Memory/Invalid Input Location/Output Location/Format				 			
	 */
	public void WriteWaterMark(String inputFile, String text, Font font, 
								int angle, int gapX, double gapY, String outputFile) 
							throws NGIMException, Exception {
       
        if(inputFile == null)
              throw new NGIMException(-7055);
        if(text == null)
              throw new NGIMException(-7056);
        if(font == null)
              throw new NGIMException(-7057);
		if(font.getSize()<8)
			throw new NGIMException("Font size too small - Please specify a font size greater than 8");			
        // Range checks repeat the ones in drawTextMarks, so invalid values are rejected before any
        // decoding is done.
        if (angle < 0 || angle > 90)
              throw new NGIMException(-7083);
        if (gapX < 0 || gapX > 3)
              throw new NGIMException(-7084);
        if (gapY < 0 || gapY > 4)
              throw new NGIMException(-7085);
        if(outputFile == null)
              throw new NGIMException(-7061);
		try
		{
			URL url = null;			
			if(inputFile.substring(0,4).equals("http"))
            {
				url = new URL(inputFile);
				m_riss = new RandomInputStreamSource(url,5000);
				Thread listener = new Thread(m_riss,"Image Thread");            
				listener.start();
            }
            else
			m_riss = new RandomInputStreamSource(inputFile);
			
			if(NIPLJ.getFileFormat(m_riss) != 1)
				throw new NGIMException("Input File - invalid format");			
				
			createOffScreen(inputFile);
			m_riss.getStream().close();
			// The int angle and gapX select the tiled overload of drawTextMarks, which repeats the
			// text over the whole page.
			drawTextMarks(m_imageGraphics,text,font,angle,gapX,gapY);	
			saveFile(m_WaterMarkImage,outputFile);
		}
		catch (Exception e)
		{					
			e.printStackTrace();
			throw e;
		}
		catch (Throwable t)
		{ throw new Exception(t); }
		finally
		{
			m_riss.getStream().close();
			m_ngBuffImage=null;
			m_ngBuffWatermarkImage=null;
		}
	}

	
	/** Merge one image (defined by path) with the specified location on the image specified by the path. It also writes date and text at the specified locations.
	 * @param inputFile				Path of the image on which watermark has to be applied.
	 * @param watermarkFile			Path of the watermark image to be merged with the input image.
	 * @param imagePoint			Point where the image will be written.
	 * @param datePoint				Point where the date will be written.
	 * @param text					Text to be written.
	 * @param textPoint				Point where the text will be written.
	 * @param font					Font for the string.
	 * @param outputFile			Path of the output file.
	 * @throws  NGIMException 		If anyone the following is specified as 'null' i.e. inputFile, watermarkFile, imagePoint, datePoint, text, font, textPoint and outputFile.
	 * @throws  If there is Insufficient Memory/Invalid Input Location/Output Location/Format				 			
	 */
	
	public void WriteWaterMark(String inputFile, String watermarkFile, 
								Point imagePoint, Point datePoint, String text,
								Point textPoint, Font font, String outputFile)
							throws NGIMException, Exception
	{
		if(inputFile == null)
			throw new NGIMException(-7055);
		if(watermarkFile == null)
			throw new NGIMException(-7056);
		if(imagePoint == null)
			throw new NGIMException(-7057);
		if(datePoint == null)
			throw new NGIMException(-7058);		
		if(text == null)
			throw new NGIMException(-7059);
		if(textPoint == null)
			throw new NGIMException(-7060);
		if(font == null)
			throw new NGIMException(-7061);
		if(font.getSize()<8)
			throw new NGIMException("Font size too small - Please specify a font size greater than 8");						
		if(outputFile == null)
			throw new NGIMException(-7062);
		try
		{
			URL url = null;
			if(inputFile.substring(0,4).equals("http"))
            {
              url = new URL(inputFile);
              m_riss = new RandomInputStreamSource(url,5000);
              Thread listener = new Thread(m_riss,"Image Thread");            
              listener.start();
          }
            else
		m_riss = new RandomInputStreamSource(inputFile);
			if(NIPLJ.getFileFormat(m_riss) != 1)
				throw new NGIMException("Input File - invalid format");

			createOffScreen(inputFile);
			m_riss.getStream().close();
			
			// The watermark image is decoded with the same DecodeParam(0) as the page.
			DecodeParam param = new DecodeParam(0);
			RandomInputStreamSource watermarkSource = new RandomInputStreamSource(watermarkFile);
			Image watermarkImage = NIPLJ.decodeToImage(watermarkSource,param);
			m_ngBuffWatermarkImage = new NG_BufferedImageOperations();
			m_ngBuffWatermarkImage.FillInImage(watermarkImage,true);
			
			// FillInImage delivers rows asynchronously. This loop polls every 500 ms until every
			// row has arrived, and it has no timeout, so a source that stops delivering keeps the
			// caller here.
			while(m_ngBuffWatermarkImage.NoOfRowsSet!= m_ngBuffWatermarkImage.ImageDimension.height)
			{
				Thread tempThread= Thread.currentThread();
				try
				{
					Thread.sleep(500);
				}
				catch(Exception exp)
				{}
			}
			
			param = null;
			
			
			// The watermark's DPI is compared with the page's DPI, which createOffScreen set, so
			// that both are drawn at the same physical size.
			m_WatermarkImageXDPI= m_ngBuffWatermarkImage.XDPI;
			m_WatermarkImageYDPI = m_ngBuffWatermarkImage.YDPI;
			
			if ((m_WatermarkImageXDPI != m_ImageXDPI) || (m_WatermarkImageYDPI != m_ImageYDPI))
			{
				// The scale is the page DPI divided by the watermark DPI. For example, a 300 DPI
				// page with a 150 DPI watermark gives 2.0, so a 100x40 watermark is produced at
				// 200x80.
				double scaleFactX = (double) m_ImageXDPI /(double)m_WatermarkImageXDPI;
				double scaleFactY = (double)  m_ImageYDPI/(double) m_WatermarkImageYDPI;	
										
				NG_ImageProducer imgProd = new NG_ImageProducer(m_ngBuffWatermarkImage, 
								new Rectangle(m_ngBuffWatermarkImage.ImageDimension),
				new Rectangle((int)(m_ngBuffWatermarkImage.ImageDimension.width*scaleFactX),
				(int) (m_ngBuffWatermarkImage.ImageDimension.height*scaleFactY)),1);				
				// This replaces the decoded watermark with the rescaled one. When the DPIs already
				// match, the original decode is drawn unchanged.
				watermarkImage = Toolkit.getDefaultToolkit().createImage(imgProd);
			}
			    
		    drawTextMarks(m_imageGraphics,watermarkImage,imagePoint, datePoint,text,font,textPoint);
		    // References are dropped before runFinalization and gc so the watermark buffers can be
		    // reclaimed before the page is encoded.
		    m_ngBuffWatermarkImage=null;
			
			System.runFinalization();
		    System.gc();
		    
			watermarkSource.getStream().close();
			watermarkImage.flush();
			watermarkImage = null;
			NIPLJ.freeMemory();			
			// The merge and encode happen in saveFile, after all drawing is done.
			saveFile(m_WaterMarkImage,outputFile);			
		}
		catch (Exception e)
		{					
			e.printStackTrace();
			throw e;
		}
		catch (Throwable t)
		{ throw new Exception(t); }
		finally
		{
			m_riss.getStream().close();
			m_ngBuffImage=null;
			m_ngBuffWatermarkImage=null;
		}
	}
		
	/** Merge one image (defined by path) with the specified location on the image specified by the path. It also writes date and text at the specified locations using the default font.
	 * @param inputFile				Path of the image on which watermark has to be applied.
	 * @param watermarkFile			Path of the watermark image to be merged with the input image.
	 * @param imagePoint			Point where the image will be written.
	 * @param datePoint				Point where the date will be written.
	 * @param text					Text to be written.
	 * @param textPoint				Point where the text will be written.
	 * @param outputFile			Path of the output file.
	 * @throws  NGIMException 		If anyone the following is specified as 'null' i.e. inputFile, watermarkFile, imagePoint, datePoint, text, textPoint and outputFile.
	 * @throws  If there is Insufficient Memory/Invalid Input Location/Output Location/Format				 			
	 */
	public void WriteWaterMark(String inputFile, String watermarkFile, 
								Point imagePoint, Point datePoint, String text,
								Point textPoint, String outputFile)
							throws NGIMException, Exception
	{
		if(inputFile == null)
			throw new NGIMException(-7055);
		if(watermarkFile == null)
			throw new NGIMException(-7056);
		if(imagePoint == null)
			throw new NGIMException(-7057);
		if(datePoint == null)
			throw new NGIMException(-7058);		
		if(text == null)
			throw new NGIMException(-7059);
		if(textPoint == null)
			throw new NGIMException(-7060);
		if(outputFile == null)
			throw new NGIMException(-7061);
		try
		{
			URL url = null;
			if(inputFile.substring(0,4).equals("http"))
            {
              url = new URL(inputFile);
              m_riss = new RandomInputStreamSource(url,5000);
              Thread listener = new Thread(m_riss,"Image Thread");            
              listener.start();
          }
            else
		m_riss = new RandomInputStreamSource(inputFile);
			if(NIPLJ.getFileFormat(m_riss) != 1)
				throw new NGIMException("Input File - invalid format");

			createOffScreen(inputFile);
			m_riss.getStream().close();
			
			DecodeParam param = new DecodeParam(0);
			RandomInputStreamSource watermarkSource = new RandomInputStreamSource(watermarkFile);
			Image watermarkImage = NIPLJ.decodeToImage(watermarkSource,param);
			m_ngBuffWatermarkImage = new NG_BufferedImageOperations();
			m_ngBuffWatermarkImage.FillInImage(watermarkImage,true);
			
			// This waits for every row of the watermark, polling every 500 ms with no upper bound.
			while(m_ngBuffWatermarkImage.NoOfRowsSet!= m_ngBuffWatermarkImage.ImageDimension.height)
			{
				Thread tempThread= Thread.currentThread();
				try
				{
					Thread.sleep(500);
				}
				catch(Exception exp)
				{}
			}
			
			
			param = null;
			
			m_WatermarkImageXDPI= m_ngBuffWatermarkImage.XDPI;
			m_WatermarkImageYDPI = m_ngBuffWatermarkImage.YDPI;
			
			// The watermark is rescaled only when its DPI differs from the page's DPI in either
			// axis.
			if ((m_WatermarkImageXDPI != m_ImageXDPI) || (m_WatermarkImageYDPI != m_ImageYDPI))
			{
				double scaleFactX = (double) m_ImageXDPI /(double)m_WatermarkImageXDPI;
				double scaleFactY = (double)  m_ImageYDPI/(double) m_WatermarkImageYDPI;
		
										
				NG_ImageProducer imgProd = new NG_ImageProducer(m_ngBuffWatermarkImage, 
								new Rectangle(m_ngBuffWatermarkImage.ImageDimension),
				new Rectangle((int)(m_ngBuffWatermarkImage.ImageDimension.width*scaleFactX),
				(int) (m_ngBuffWatermarkImage.ImageDimension.height*scaleFactY)),1);				
				watermarkImage = Toolkit.getDefaultToolkit().createImage(imgProd);
			}
			    
		    drawTextMarks(m_imageGraphics,watermarkImage,imagePoint, datePoint,text,textPoint);
			m_ngBuffWatermarkImage=null;
		    System.runFinalization();
		    System.gc();
		    watermarkSource.getStream().close();
		    watermarkImage.flush();
			watermarkImage = null;
			NIPLJ.freeMemory();			
			saveFile(m_WaterMarkImage,outputFile);			
		}
		catch (Exception e)
		{					
			e.printStackTrace();
			throw e;
		}
		catch (Throwable t)
		{ throw new Exception(t); }
		finally
		{
			m_riss.getStream().close();
			m_ngBuffImage=null;
			m_ngBuffWatermarkImage=null;
		}		
	}
	
	/** Merge one image (defined by path) with the specified location on the image specified by the path.
	 * @param inputFile				Path of the image on which watermark has to be applied.
	 * @param watermarkFile			Path of the watermark image to be merged with the input image.
	 * @param imagePoint			Point where the image will be written.
	 * @param outputFile			Path of the output file.
	 * @throws  NGIMException 		If anyone the following is specified as 'null' i.e. inputFile, watermarkFile, imagePoint and outputFile.
	 * @throws  If there is Insufficient Memory/Invalid Input Location/Output Location/Format				 			
	 */
	public void WriteWaterMark(String inputFile, String watermarkFile,
								Point imagePoint, String outputFile) throws NGIMException, Exception
	{	
		if(inputFile == null)
			throw new NGIMException(-7055);
		if(watermarkFile == null)
			throw new NGIMException(-7056);
		if(imagePoint == null)
			throw new NGIMException(-7057);
		if(outputFile == null)
			throw new NGIMException(-7058);
		try
		{
			URL url = null;			
			if(inputFile.substring(0,4).equals("http"))
            {
				url = new URL(inputFile);
				m_riss = new RandomInputStreamSource(url,5000);
				Thread listener = new Thread(m_riss,"Image Thread");            
				listener.start();
            }
            else
			m_riss = new RandomInputStreamSource(inputFile);
			
			if(NIPLJ.getFileFormat(m_riss) != 1)
				throw new NGIMException("Input File - invalid format");

			createOffScreen(inputFile);
			m_riss.getStream().close();
			
			DecodeParam param = new DecodeParam(0);
			RandomInputStreamSource watermarkSource = new RandomInputStreamSource(watermarkFile);
			Image watermarkImage = NIPLJ.decodeToImage(watermarkSource,param);						
			m_ngBuffWatermarkImage = new NG_BufferedImageOperations();
			m_ngBuffWatermarkImage.FillInImage(watermarkImage,true);
			
			// This waits for all watermark rows before reading DPI and dimensions from the buffer.
			while(m_ngBuffWatermarkImage.NoOfRowsSet!= m_ngBuffWatermarkImage.ImageDimension.height)
			{
				Thread tempThread= Thread.currentThread();
				try
				{
					Thread.sleep(500);
				}
				catch(Exception exp)
				{}
			}
			
			param = null;
			m_WatermarkImageXDPI= m_ngBuffWatermarkImage.XDPI;
			m_WatermarkImageYDPI = m_ngBuffWatermarkImage.YDPI;
			if ((m_WatermarkImageXDPI != m_ImageXDPI) || (m_WatermarkImageYDPI != m_ImageYDPI))
			{
				double scaleFactX = (double) m_ImageXDPI /(double)m_WatermarkImageXDPI;
				double scaleFactY = (double)  m_ImageYDPI/(double) m_WatermarkImageYDPI;				
										
				NG_ImageProducer imgProd = new NG_ImageProducer(m_ngBuffWatermarkImage, 
								new Rectangle(m_ngBuffWatermarkImage.ImageDimension),
								new Rectangle((int)(m_ngBuffWatermarkImage.ImageDimension.width*scaleFactX),
								(int) (m_ngBuffWatermarkImage.ImageDimension.height*scaleFactY)),1);				
				watermarkImage = Toolkit.getDefaultToolkit().createImage(imgProd);
			}
			    
		    // This overload draws only the watermark image, with no date and no text.
		    drawTextMarks(m_imageGraphics,watermarkImage,imagePoint);
		    
		    m_ngBuffWatermarkImage=null;
		    System.runFinalization();
		    System.gc();
		    watermarkSource.getStream().close();
		    watermarkImage.flush();
			watermarkImage = null;
			NIPLJ.freeMemory();			
			saveFile(m_WaterMarkImage,outputFile);
		}
		catch (Exception e)
		{					
			e.printStackTrace();
			throw e;
		}
		catch (Throwable t)
		{ throw new Exception(t); }
		finally
		{
			m_riss.getStream().close();
			m_ngBuffImage=null;
			m_ngBuffWatermarkImage=null;
		}
	}
	
	/**Write the specified text at a specified location on the image specified by the path. It takes an array of text , an array of points at which text to be written, an array of font and an array of angle at which these text will be written. A text whose point is negative is skipped.
	 * @param inputFile				Path of the image on which watermark has to be applied.
	 * @param texts					Array of text to be written.
	 * @param locations				Array of point where the text will be written.
	 * @param fonts					Array of font for the string.
	 * @param angles				Array of angle at which text to be written. It can vary from 0 to 90. 
	 * @param outputFile			Path of the output file.
	 * @throws  NGIMException 		If anyone the following is specified as 'null' i.e. inputFile, texts, locations, fonts and outputFile, angles is empty or an angle is out of range.
	 * @throws  If there is Insufficient Memory/Invalid Input Location/Output Location/Format				 			
	 */
	public void WriteWaterMark(String inputFile, String[] texts, 
								Point[] locations, Font[] fonts, int[] angles,
								String outputFile) 
							throws NGIMException, Exception {
        if(inputFile == null)
              throw new NGIMException(-7055);
        if(texts == null)
              throw new NGIMException(-7056);
        if(locations == null)
              throw new NGIMException(-7057);
        if(fonts == null)
              throw new NGIMException(-7058);
        // Every font must be non-null and at least size 8. A null entry throws
        // NullPointerException here, before the size check.
        for(int iCounter=0;iCounter<fonts.length;iCounter++)
			if(fonts[iCounter].getSize()<8)
				throw new NGIMException("Font size too small - Please specify a font size greater than 8");
        // A null angles array throws NullPointerException here rather than an NGIMException.
        if(angles.length == 0)
              throw new NGIMException(-7059);
        // Every angle must lie between 0 and 90, including angles that belong to points that are
        // later skipped.
        for(int iCounter=0;iCounter<angles.length;iCounter++)
              if ((angles[iCounter] < 0) || (angles[iCounter] > 90))
				throw new NGIMException(-7084);
        if(outputFile == null)
              throw new NGIMException(-7060);
		try
		{
			URL url = null;
			if(inputFile.substring(0,4).equals("http"))
            {
              url = new URL(inputFile);
              m_riss = new RandomInputStreamSource(url,5000);
              Thread listener = new Thread(m_riss,"Image Thread");            
              listener.start();
          }
            else
		m_riss = new RandomInputStreamSource(inputFile);
			if(NIPLJ.getFileFormat(m_riss) != 1)
				throw new NGIMException("Input File - invalid format");

	    createOffScreen(inputFile);
		m_riss.getStream().close();
			
	    // drawTextMarks pairs texts, locations, fonts and angles by index. It reuses the last font
	    // and angle for positions beyond those arrays, and skips points with a negative
	    // coordinate.
	    drawTextMarks(m_imageGraphics,texts,locations,fonts,angles);	
	    saveFile(m_WaterMarkImage,outputFile);
	  }
		catch (Exception e)
		{					
			e.printStackTrace();
			throw e;
		}
		catch (Throwable t)
		{ throw new Exception(t); }
		finally
		{
			m_riss.getStream().close();
			m_ngBuffImage=null;
			m_ngBuffWatermarkImage=null;
		}
	}

	/**Write the specified texts at the specified locations on the image specified by the path, using one font.  
	 * @param inputFile				Path of the image on which watermark has to be applied.
	 * @param texts					Array of text to be written.
	 * @param locations				Array of point where the text will be written.
	 * @param font					Font for the string.
	 * @param outputFile			Path of the output file.
	 * @throws  NGIMException 		If anyone the following is specified as 'null' i.e. inputFile, texts, locations, font and outputFile.
	 * @throws  If there is Insufficient Memory/Invalid Input Location/Output Location/Format				 			
	 */
	 public void WriteWaterMark(String inputFile, String[] texts, 
								Point[] locations, Font font, String outputFile) 
							throws NGIMException, Exception {
        if(inputFile == null)
              throw new NGIMException(-7055);
        if(texts == null)
              throw new NGIMException(-7056);
        if(locations == null)
              throw new NGIMException(-7057);
        if(font == null)
              throw new NGIMException(-7058);
        
		if(font.getSize()<8)
				throw new NGIMException("Font size too small - Please specify a font size greater than 8");

		if(outputFile == null)
			  throw new NGIMException(-7059);

		try
		{
			URL url = null;
			if(inputFile.substring(0,4).equals("http"))
            {
              url = new URL(inputFile);
              m_riss = new RandomInputStreamSource(url,5000);
              Thread listener = new Thread(m_riss,"Image Thread");            
              listener.start();
          }
            else
		m_riss = new RandomInputStreamSource(inputFile);
			if(NIPLJ.getFileFormat(m_riss) != 1)
				throw new NGIMException("Input File - invalid format");

	    createOffScreen(inputFile);
			m_riss.getStream().close();
	    // A single font and angle 0 are wrapped as one-element arrays. Index 0 is then applied to
	    // every text, because drawTextMarks keeps the last font and angle it set.
	    Font[] fonts = new Font[1];
	    fonts[0] = font;
		int[] angles = new int[1];
		angles[0] = 0;
	    drawTextMarks(m_imageGraphics,texts,locations,fonts,angles);	
	    saveFile(m_WaterMarkImage,outputFile);
	  }
		catch (Exception e)
		{					
			e.printStackTrace();
			throw e;
		}
		catch (Throwable t)
	  { throw new Exception(t); }
		finally
		{
			m_riss.getStream().close();
			m_ngBuffImage=null;
			m_ngBuffWatermarkImage=null;
		}
	}

	/**Write date and text at the specified location on the byte array buffer specified. 
	 * @param inputData				Input byte array.
	 * @param datePoint				Point where the date will be written.
	 * @param text					Text to be written.
	 * @param textPoint				Point where the text will be written.
	 * @throws  NGIMException 		If anyone the following is specified as 'null' i.e. inputData, datePoint, text, textPoint.
	 * @throws  If there is any problem				 			
	 */	
	public byte[] WriteWaterMark(byte[] inputData, Point datePoint, String text,Point textPoint)
		throws NGIMException, Exception
	{
		if(inputData == null)
			throw new NGIMException(-7055);
		if(datePoint == null)
			throw new NGIMException(-7056);
		if(text == null)
			throw new NGIMException(-7057);
		if(textPoint == null)
			throw new NGIMException(-7058);
		try
		{
			// The byte[] overloads have no URL path. The array is read directly, and
			// createOffScreen(byte[]) decodes from this same source.
			m_riss = new RandomInputStreamSource(inputData);
			if(NIPLJ.getFileFormat(m_riss) != 1)
				throw new NGIMException("Input File - invalid format");

			createOffScreen(inputData);
			m_riss.getStream().close();
			drawTextMarks(m_imageGraphics,datePoint,text,textPoint);			
			// This saves into memory, so the result is m_data rather than a file.
			saveFile(m_WaterMarkImage);	
		}
		catch (Exception e)
		{					
			e.printStackTrace();
			throw e;
		}
		catch (Throwable t)
		{ throw new Exception(t); }
		finally
		{
			m_riss.getStream().close();
			m_ngBuffImage=null;
			m_ngBuffWatermarkImage=null;
		}
		// This returns the array filled by saveFile.
		return m_data;
	}

	/**Write date and text at the specified location on the byte array buffer specified. 
	 * @param inputData				Input byte array.
	 * @param datePoint				Point where the date will be written.
	 * @param text					Text to be written.
	 * @param textPoint				Point where the text will be written.
	 * @param font					Font for the string.
	 * @throws  NGIMException 		If anyone the following is specified as 'null' i.e. inputData, datePoint, text, textPoint and font.
	 * @throws  If there is any problem in writing				 			
	 */
	public byte[] WriteWaterMark(byte[] inputData, Point datePoint, String text,
								Point textPoint, Font font) 
	                        throws NGIMException, Exception
	{
		if(inputData == null)
			throw new NGIMException(-7055);
		if(datePoint == null)
			throw new NGIMException(-7056);
		if(text == null)
			throw new NGIMException(-7057);
		if(textPoint == null)
			throw new NGIMException(-7058);
		if(font == null)
			throw new NGIMException(-7059);
		if(font.getSize()<8)
			throw new NGIMException("Font size too small - Please specify a font size greater than 8");
		try
		{
			m_riss = new RandomInputStreamSource(inputData);
			if(NIPLJ.getFileFormat(m_riss) != 1)
				throw new NGIMException("Input File - invalid format");

			createOffScreen(inputData);
			m_riss.getStream().close();
			drawTextMarks(m_imageGraphics,datePoint,text,font,textPoint);			
			saveFile(m_WaterMarkImage);	
		}
		catch (Exception e)
		{					
			e.printStackTrace();
			throw e;
		}
		catch (Throwable t)
		{ throw new Exception(t); }
		finally
		{
			m_riss.getStream().close();
			m_ngBuffImage=null;
			m_ngBuffWatermarkImage=null;
		}
		return m_data;
	}
	
	/**Write the specified text at a specified angle and gap of text on the byte array buffer specified.
	 * @param inputData				Input byte array.
	 * @param text					Text to be written.
	 * @param font					Font for the string.
	 * @param angle					Angle at which text to be written. It can vary from 0 to 90.
	 * @param gapX					Gap (in number of words) between the texts. It can vary from 0 to 3.
	 * @param gapY					Gap (in inches) between the texts. It can vary from 0 to 4.
	 * @throws  NGIMException 		If anyone the following is specified as 'null' i.e. inputData, text and font or angle or gap is out of range.
	 * @throws  If there is any problem in writing	 			
	 */
	public byte[] WriteWaterMark(byte[] inputData, String text, Font font,
								int angle, int gapX, double gapY) 
							throws NGIMException, Exception {
        
		if(inputData == null)
			throw new NGIMException(-7055);
		if(text == null)
			throw new NGIMException(-7056);
		if(font == null)
			throw new NGIMException(-7057);
		if(font.getSize()<8)
			throw new NGIMException("Font size too small - Please specify a font size greater than 8");			
		if (angle < 0 || angle > 90)
			throw new NGIMException(-7083);
		if (gapX < 0 || gapX > 3)
			throw new NGIMException(-7084);
		if (gapY < 0 || gapY > 4)
			throw new NGIMException(-7085);

		try
		{
			m_riss = new RandomInputStreamSource(inputData);
			if(NIPLJ.getFileFormat(m_riss) != 1)
				throw new NGIMException("Input File - invalid format");			
				
			createOffScreen(inputData);
			m_riss.getStream().close();
			drawTextMarks(m_imageGraphics,text,font,angle,gapX,gapY);	
			saveFile(m_WaterMarkImage);
		}
		catch (Exception e)
		{					
			e.printStackTrace();
			throw e;
		}
		catch (Throwable t)
		{ throw new Exception(t); }
		finally
		{
			m_riss.getStream().close();
			m_ngBuffImage=null;
			m_ngBuffWatermarkImage=null;
		}
		return m_data;
	}

	/** Merge one image (defined by path) with the specified location on the byte array buffer specified.
	 * @param inputData				Input byte array.
	 * @param watermarkFile			Path of the watermark image to be merged with the input image.
	 * @param imagePoint			Point where the image will be written.
	 * @throws  NGIMException 		If anyone the following is specified as 'null' i.e. inputData, watermarkFile and imagePoint.
	 * @throws  If there is any problem in writing image to buffer	 			
	 */
	public byte[] WriteWaterMark(byte[] inputData, String watermarkFile, 
								Point imagePoint) throws NGIMException, Exception
	{
		if(inputData == null)
			throw new NGIMException(-7055);
		if(watermarkFile == null)
			throw new NGIMException(-7056);
		if(imagePoint == null)
			throw new NGIMException(-7057);
		
		try
		{
			m_riss = new RandomInputStreamSource(inputData);
			if(NIPLJ.getFileFormat(m_riss) != 1)
				throw new NGIMException("Input File - invalid format");

			createOffScreen(inputData);
			m_riss.getStream().close();
			
			DecodeParam param = new DecodeParam(0);
			RandomInputStreamSource watermarkSource = new RandomInputStreamSource(watermarkFile);
			Image watermarkImage = NIPLJ.decodeToImage(watermarkSource,param);
			m_ngBuffWatermarkImage = new NG_BufferedImageOperations();
			m_ngBuffWatermarkImage.FillInImage(watermarkImage,true);
			
			while(m_ngBuffWatermarkImage.NoOfRowsSet!= m_ngBuffWatermarkImage.ImageDimension.height)
			{
				Thread tempThread= Thread.currentThread();
				try
				{
					Thread.sleep(500);
				}
				catch(Exception exp)
				{}
			}
			param = null;
			m_WatermarkImageXDPI= m_ngBuffWatermarkImage.XDPI;
			m_WatermarkImageYDPI = m_ngBuffWatermarkImage.YDPI;
			if ((m_WatermarkImageXDPI != m_ImageXDPI) || (m_WatermarkImageYDPI != m_ImageYDPI))
			{
				double scaleFactX = (double) m_ImageXDPI /(double)m_WatermarkImageXDPI;
				double scaleFactY = (double)  m_ImageYDPI/(double) m_WatermarkImageYDPI;	
										
				NG_ImageProducer imgProd = new NG_ImageProducer(m_ngBuffWatermarkImage, 
								new Rectangle(m_ngBuffWatermarkImage.ImageDimension),
				new Rectangle((int)(m_ngBuffWatermarkImage.ImageDimension.width*scaleFactX),
				(int) (m_ngBuffWatermarkImage.ImageDimension.height*scaleFactY)),1);				
				watermarkImage = Toolkit.getDefaultToolkit().createImage(imgProd);
			}
			
		    drawTextMarks(m_imageGraphics,watermarkImage,imagePoint);
			m_ngBuffWatermarkImage = null;
		    System.runFinalization();
		    System.gc();
		    watermarkSource.getStream().close();
		    watermarkImage.flush();
			watermarkImage = null;
			NIPLJ.freeMemory();			
			saveFile(m_WaterMarkImage);			
		}
		catch (Exception e)
		{					
			e.printStackTrace();
			throw e;
		}
		catch (Throwable t)
		{ throw new Exception(t); }
		finally
		{
			m_riss.getStream().close();
			m_ngBuffImage=null;
			m_ngBuffWatermarkImage=null;
		}
		return m_data;
	}

	
	/** Merge one image (defined by path) with the specified location on the byte array buffer specified. It also writes date and text at the specified locations.
	 * @param inputData				Input byte array.
	 * @param watermarkFile			Path of the watermark image to be merged with the input image.
	 * @param imagePoint			Point where the image will be written.
	 * @param datePoint				Point where the date will be written.
	 * @param text					Text to be written.
	 * @param font					Font for the string.
	 * @param textPoint				Point where the text will be written.
	 * @throws  NGIMException 		If anyone the following is specified as 'null' i.e. inputData, watermarkFile, imagePoint, datePoint, text, font and textPoint.
	 * @throws  If there is any problem in writing image to buffer	 			
	 */
	
	public byte[] WriteWaterMark(byte[] inputData, String watermarkFile, 
								Point imagePoint, Point datePoint, String text,
								Font font, Point textPoint)
							throws NGIMException, Exception
	{
		if(inputData == null)
			throw new NGIMException(-7055);
		if(watermarkFile == null)
			throw new NGIMException(-7056);
		if(imagePoint == null)
			throw new NGIMException(-7057);
		if(datePoint == null)
			throw new NGIMException(-7058);		
		if(text == null)
			throw new NGIMException(-7059);
		if(font == null)
			throw new NGIMException(-7060);
		if(font.getSize()<8)
			throw new NGIMException("Font size too small - Please specify a font size greater than 8");						
		if(textPoint == null)
			throw new NGIMException(-7061);
		
		try
		{
			m_riss = new RandomInputStreamSource(inputData);
			if(NIPLJ.getFileFormat(m_riss) != 1)
				throw new NGIMException("Input File - invalid format");

			createOffScreen(inputData);
			m_riss.getStream().close();
			
			DecodeParam param = new DecodeParam(0);
			RandomInputStreamSource watermarkSource = new RandomInputStreamSource(watermarkFile);
			Image watermarkImage = NIPLJ.decodeToImage(watermarkSource,param);
			m_ngBuffWatermarkImage = new NG_BufferedImageOperations();
			m_ngBuffWatermarkImage.FillInImage(watermarkImage,true);
			
			while(m_ngBuffWatermarkImage.NoOfRowsSet!= m_ngBuffWatermarkImage.ImageDimension.height)
			{
				Thread tempThread= Thread.currentThread();
				try
				{
					Thread.sleep(500);
				}
				catch(Exception exp)
				{}
			}
			param = null;
			m_WatermarkImageXDPI= m_ngBuffWatermarkImage.XDPI;
			m_WatermarkImageYDPI = m_ngBuffWatermarkImage.YDPI;
			// imgProd is declared outside the if block so it can be finalized after drawing. It
			// stays null when no rescale was needed.
			NG_ImageProducer imgProd = null;
			if ((m_WatermarkImageXDPI != m_ImageXDPI) || (m_WatermarkImageYDPI != m_ImageYDPI))
			{
				double scaleFactX = (double) m_ImageXDPI /(double)m_WatermarkImageXDPI;
				double scaleFactY = (double)  m_ImageYDPI/(double) m_WatermarkImageYDPI;	
										
				imgProd = new NG_ImageProducer(m_ngBuffWatermarkImage, 
								new Rectangle(m_ngBuffWatermarkImage.ImageDimension),
				new Rectangle((int)(m_ngBuffWatermarkImage.ImageDimension.width*scaleFactX),
				(int) (m_ngBuffWatermarkImage.ImageDimension.height*scaleFactY)),1);				
				watermarkImage = Toolkit.getDefaultToolkit().createImage(imgProd);
			}
			
		    drawTextMarks(m_imageGraphics,watermarkImage,imagePoint, datePoint,text,font,textPoint);
			m_ngBuffWatermarkImage = null;
		    System.runFinalization();
		    System.gc();
		    watermarkSource.getStream().close();
		    watermarkImage.flush();
			watermarkImage = null;

			NIPLJ.freeMemory();			
			// The producer is finalized explicitly, only after drawTextMarks has consumed the
			// image it feeds.
			if(imgProd != null)
				imgProd.finalize();
			saveFile(m_WaterMarkImage);			
		}
		catch (Exception e)
		{					
			e.printStackTrace();
			throw e;
		}
		catch (Throwable t)
		{ throw new Exception(t); }
		finally
		{
			m_riss.getStream().close();
			m_ngBuffImage=null;
			m_ngBuffWatermarkImage=null;
		}
		return m_data;
	}

	/** Merge one image (defined by path) with the specified location on the byte array buffer specified. It also writes date and text at the specified locations using the default font.
	 * @param inputData				Input byte array.
	 * @param watermarkFile			Path of the watermark image to be merged with the input image.
	 * @param imagePoint			Point where the image will be written.
	 * @param datePoint				Point where the date will be written.
	 * @param text					Text to be written.
	 * @param textPoint				Point where the text will be written.
	 * @throws  NGIMException 		If anyone the following is specified as 'null' i.e. inputData, watermarkFile, imagePoint, datePoint, text and textPoint.
	 * @throws  If there is any problem in writing.				 			
	 */
	public byte[] WriteWaterMark(byte[] inputData, String watermarkFile, 
								Point imagePoint, Point datePoint,String text, Point textPoint) throws NGIMException, Exception
	{			
		if(inputData == null)
			throw new NGIMException(-7055);
		if(watermarkFile == null)
			throw new NGIMException(-7056);
		if(imagePoint == null)
			throw new NGIMException(-7057);
		if(datePoint == null)
			throw new NGIMException(-7058);
		if(text == null)
			throw new NGIMException(-7059);
		if(textPoint == null)
			throw new NGIMException(-7060);
		
		try
		{
			m_riss = new RandomInputStreamSource(inputData);
			if(NIPLJ.getFileFormat(m_riss) != 1)
				throw new NGIMException("Input File - invalid format");

			createOffScreen(inputData);
			m_riss.getStream().close();
			
			DecodeParam param = new DecodeParam(0);
			RandomInputStreamSource watermarkSource = new RandomInputStreamSource(watermarkFile);
			Image watermarkImage = NIPLJ.decodeToImage(watermarkSource,param);
			m_ngBuffWatermarkImage = new NG_BufferedImageOperations();
			m_ngBuffWatermarkImage.FillInImage(watermarkImage,true);
			
			while(m_ngBuffWatermarkImage.NoOfRowsSet!= m_ngBuffWatermarkImage.ImageDimension.height)
			{
				Thread tempThread= Thread.currentThread();
				try
				{
					Thread.sleep(500);
				}
				catch(Exception exp)
				{}
			}
			
			
			param = null;
			m_WatermarkImageXDPI= m_ngBuffWatermarkImage.XDPI;
			m_WatermarkImageYDPI = m_ngBuffWatermarkImage.YDPI;
			
			if ((m_WatermarkImageXDPI != m_ImageXDPI) || (m_WatermarkImageYDPI != m_ImageYDPI))
			{
				double scaleFactX = (double) m_ImageXDPI /(double)m_WatermarkImageXDPI;
				double scaleFactY = (double)  m_ImageYDPI/(double) m_WatermarkImageYDPI;
		
										
				NG_ImageProducer imgProd = new NG_ImageProducer(m_ngBuffWatermarkImage, 
								new Rectangle(m_ngBuffWatermarkImage.ImageDimension),
				new Rectangle((int)(m_ngBuffWatermarkImage.ImageDimension.width*scaleFactX),
				(int) (m_ngBuffWatermarkImage.ImageDimension.height*scaleFactY)),1);				
				watermarkImage = Toolkit.getDefaultToolkit().createImage(imgProd);
			}
			    
		    drawTextMarks(m_imageGraphics,watermarkImage,imagePoint, datePoint,text,textPoint);
			m_ngBuffWatermarkImage=null;
		    System.runFinalization();
		    System.gc();
		    watermarkSource.getStream().close();
		    watermarkImage.flush();
			watermarkImage = null;
			NIPLJ.freeMemory();			
			saveFile(m_WaterMarkImage);			
		}
		catch (Exception e)
		{					
			e.printStackTrace();
			throw e;
		}
		catch (Throwable t)
		{ throw new Exception(t); }
		finally
		{
			m_riss.getStream().close();
			m_ngBuffImage=null;
			m_ngBuffWatermarkImage=null;
		}		
		return m_data;
	}


	/**Write the specified texts at the specified locations on the byte array buffer specified, using one font. A text whose point is negative is skipped.
	 * @param inputData				Input byte array.
	 * @param texts					Array of text to be written.
	 * @param locations				Array of point where the text will be written.
	 * @param font					Font for the string.
	 * @throws  NGIMException 		If anyone the following is specified as 'null' i.e. inputData, texts, locations and font.
	 * @throws  If there is any problem in writing to buffer				 			
	 */
	public byte[] WriteWaterMark(byte[] inputData, String[] texts, 
								Point[] locations, Font font)
							throws NGIMException, Exception {
        if(inputData == null)
              throw new NGIMException(-7055);
        if(texts == null)
              throw new NGIMException(-7056);
        if(locations == null)
              throw new NGIMException(-7057);
        if(font == null)
              throw new NGIMException(-7058);
        if(font.getSize()<8)
			throw new NGIMException("Font size too small - Please specify a font size greater than 8");

		try
		{
			m_riss = new RandomInputStreamSource(inputData);
			if(NIPLJ.getFileFormat(m_riss) != 1)
				throw new NGIMException("Input File - invalid format");

			createOffScreen(inputData);
			m_riss.getStream().close();
			Font[] fonts = new Font[1];
			fonts[0] = font;
			int[] angles = new int[1];
			angles[0] = 0;
			drawTextMarks(m_imageGraphics,texts,locations,fonts,angles);	
			saveFile(m_WaterMarkImage);
	  }
		catch (Exception e)
		{					
			e.printStackTrace();
			throw e;
		}
		catch (Throwable t)
		{ throw new Exception(t); }
		finally
		{
			m_riss.getStream().close();
			m_ngBuffImage=null;
			m_ngBuffWatermarkImage=null;
		}
		return m_data;
	}

	/**Write the specified text at a specified angle at a specified location on the byte array buffer specified.  
	 * @param inputData				Input byte array.
	 * @param texts					Array of text to be written.
	 * @param locations				Array of point where the text will be written.
	 * @param fonts					Array of font for the string.
	 * @param angles				Array of angle at which text to be written. It can vary from 0 to 90.
	 * @throws  NGIMException 		If anyone the following is specified as 'null' i.e. inputData, texts, locations and fonts, angles is empty or an angle is out of range.
	 * @throws  If there is any problem in writing to buffer				 			
	 */
	public byte[] WriteWaterMark(byte[] inputData, String[] texts, 
								Point[] locations, Font[] fonts, int[] angles)
								throws NGIMException, Exception {
		if(inputData == null)
			throw new NGIMException(-7055);
		if(texts == null)
			throw new NGIMException(-7056);
		if(locations == null)
			throw new NGIMException(-7057);
		if(fonts == null)
			throw new NGIMException(-7058);
		for(int iCounter=0;iCounter<fonts.length;iCounter++)
			if(fonts[iCounter].getSize()<8)
				throw new NGIMException("Font size too small - Please specify a font size greater than 8");
		if(angles.length == 0)
			throw new NGIMException(-7059);
		for(int iCounter=0;iCounter<angles.length;iCounter++)
			if ((angles[iCounter] < 0) || (angles[iCounter] > 90))
				throw new NGIMException(-7084);
		
		try
		{
			m_riss = new RandomInputStreamSource(inputData);
			if(NIPLJ.getFileFormat(m_riss) != 1)
				throw new NGIMException("Input File - invalid format");

			createOffScreen(inputData);
			m_riss.getStream().close();
			
			drawTextMarks(m_imageGraphics,texts,locations,fonts,angles);	
			saveFile(m_WaterMarkImage);
	  }
		catch (Exception e)
		{					
			e.printStackTrace();
			throw e;
		}
		catch (Throwable t)
		{ throw new Exception(t); }
		finally
		{
			m_riss.getStream().close();
			m_ngBuffImage=null;
			m_ngBuffWatermarkImage=null;
		}
		return m_data;
	}
	
	/**
	 * This merges the gray canvas into an 8-bit page by ANDing the two byte for byte. A white
	 * canvas pixel (0xFF) keeps the page pixel, and darker canvas pixels can only darken it. For
	 * example, 0x80 AND 0xC0 gives 0x80.
	 */
	private void add2images(NG_BufferedImageOperations ng_Buffer) throws Throwable
	{
		if(ng_Buffer == null)
			throw new NGIMException("Inside add2images: parameter ng_Buffer null");
		
		byte[] Buffer = null;

		// This assumes a byte-backed raster for TYPE_BYTE_GRAY. Any other buffer type leaves
		// Buffer null, and the loops below then fail.
		DataBuffer dataBuf=m_WaterMarkImage.getData().getDataBuffer();
		if(dataBuf.getDataType()==DataBuffer.TYPE_BYTE)
			Buffer  = ((DataBufferByte)dataBuf).getData();
		
		// In opaque mode, every canvas pixel that is not pure white becomes 0, so the mark fully
		// blacks out the page pixels under it.
		if(isWatermarkOpaque){
			   for(int k=0;k <Buffer.length;k++)
			   {
				   if(Buffer[k] != (byte)0xff)
				   	Buffer[k] = 0;
			   }
		   }

		byte[] m_ngBuffSrc = (byte[])ng_Buffer.DataBuffer;
		// The loop covers the canvas length, which is one byte per pixel of the same width and
		// height, so the page buffer must be at least that long.
		for(int p=0; p<Buffer.length; p++)
		{
			m_ngBuffSrc[p] = (byte)(((Buffer[p] & m_ngBuffSrc[p]) & 0x000000ff));
		}
		ng_Buffer.DataBuffer = m_ngBuffSrc;
	}
	/**
	 * This merges a packed 1-bit canvas into a 1-bit page. The operation depends on which bit
	 * value is black in the decoded page.
	 */
	private void add2images(byte[] Buffer, NG_BufferedImageOperations ng_Buffer) throws Throwable
	{
		if(Buffer == null)
			throw new NGIMException("Inside add2images: parameter Buffer null");
		if(ng_Buffer == null)
			throw new NGIMException("Inside add2images: parameter ng_Buffer null");
		
		byte[] m_ngBuffSrc = (byte[])ng_Buffer.DataBuffer;
		// Where the page's 0 bit is black, the result is a plain AND, so a 0 bit in either
		// input gives 0.
		boolean isZeroBlack = (ng_Buffer.colormodel.getRGB(0) & 0xFFFFFF) == 0;
		for(int p=0; p<Buffer.length; p++)
		{
			if(isZeroBlack)
				m_ngBuffSrc[p] = (byte)(((Buffer[p] & m_ngBuffSrc[p]) & 0x000000ff));
			else
			{
				// For other types, the two steps compute NOT(Buffer AND NOT page), which equals
				// NOT Buffer OR page. For example, Buffer 0xF0 and page 0x0F give 0xF0 AND 0xF0 =
				// 0xF0, and XOR 0xFF gives 0x0F.
				m_ngBuffSrc[p] = (byte)((Buffer[p] & (~m_ngBuffSrc[p])) & 0x000000ff);
				m_ngBuffSrc[p] = (byte)(m_ngBuffSrc[p] ^ 0xffffffff);
			}
		}
		ng_Buffer.DataBuffer = m_ngBuffSrc;
	}

	/**
	 * This decodes the input, waits for all rows, records type, compression and DPI, and creates a
	 * blank gray canvas of the same size. It throws IllegalArgumentException for anything but
	 * 1-bit or 8-bit data.
	 */
	private void createOffScreen(String inputFile) throws Exception
	{
		if(inputFile == null)
			throw new NGIMException("Inside createOffScreen: parameter inputFile null");		
				
	  	// flush() releases the previous page, canvas and graphics first, so state from an earlier
	  	// call never leaks into this one.
	  	flush();
		DecodeParam param = new DecodeParam(0);
		
		// The page is decoded from m_riss, which the caller opened on the file or the URL, and
		// which the compression type below also comes from.
		RandomInputStreamSource inputSource = m_riss;
		m_image = NIPLJ.decodeToImage(inputSource,param);
		
		m_ngBuffImage = new NG_BufferedImageOperations();
		
		m_ngBuffImage.FillInImage(m_image,true);
		
		// This polls every 500 ms until every row is present, because BitsPerPixel, DPI and
		// ImageDimension are only usable after that.
		while(m_ngBuffImage.NoOfRowsSet!= m_ngBuffImage.ImageDimension.height)
		{
			Thread tempThread= null;
			try
			{
				tempThread =  new Thread();
				Thread.sleep(500);
			}
			catch(Exception exp)
			{}
		}
		
		param = null;
		
		if(m_ngBuffImage.BitsPerPixel==1||m_ngBuffImage.BitsPerPixel==8)
		{
			m_ImageType = m_ngBuffImage.BitsPerPixel;
			// The compression type is read from m_riss, which must already be open on the same
			// input. saveFile encodes the output with it.
			m_CompType = Tif6.getCompressionType(m_riss.getStream(),1);
            m_ImageXDPI = m_ngBuffImage.XDPI;
			m_ImageYDPI = m_ngBuffImage.YDPI;			
		}
		else
			throw new IllegalArgumentException("Image is not 1/8-bit");
		
		// The canvas always uses 8-bit gray, even for a 1-bit page. saveFile converts it to 1-bit
		// later.
		m_WaterMarkImage = new BufferedImage(m_ngBuffImage.ImageDimension.width,m_ngBuffImage.ImageDimension.height,BufferedImage.TYPE_BYTE_GRAY);
		m_imageGraphics = m_WaterMarkImage.createGraphics();
	}
	
	/**
	 * This decodes from m_riss, not from inputByte. The argument is only null-checked, so m_riss
	 * must already wrap the same data.
	 */
	private void createOffScreen(byte[] inputByte) throws Exception
	{
		if(inputByte == null)
			throw new NGIMException("Inside createOffScreen: parameter inputByte null");		
				
	    flush();
		DecodeParam param = new DecodeParam(0);				
		m_image = NIPLJ.decodeToImage(m_riss,param);
		m_ngBuffImage = new NG_BufferedImageOperations();
		
		m_ngBuffImage.FillInImage(m_image,true);
		while(m_ngBuffImage.NoOfRowsSet!= m_ngBuffImage.ImageDimension.height)
		{
			Thread tempThread= null;
			try
			{
				tempThread =  new Thread();
				tempThread.sleep(500);
			}
			catch(Exception exp)
			{}
		}
		
		param=null;
		if(m_ngBuffImage.BitsPerPixel==1||m_ngBuffImage.BitsPerPixel==8)
		{
			m_ImageType = m_ngBuffImage.BitsPerPixel;
			m_CompType = Tif6.getCompressionType(m_riss.getStream(),1);
			m_ImageXDPI = m_ngBuffImage.XDPI;
			m_ImageYDPI = m_ngBuffImage.YDPI;			
		}
		else
			throw new IllegalArgumentException("Image is not 1/8-bit");

		m_WaterMarkImage = new BufferedImage(m_ngBuffImage.ImageDimension.width,m_ngBuffImage.ImageDimension.height,BufferedImage.TYPE_BYTE_GRAY);
		m_imageGraphics = m_WaterMarkImage.createGraphics();
	}
	
	/**
	 * This variant decodes only the given page, where page is 1-based as checked by writeString,
	 * through DecodeParam(page, 0). It also reads from m_riss, not from inputByte.
	 */
	private void createOffScreen(byte[] inputByte, int page) throws Exception
	{
		if(inputByte == null)
			throw new NGIMException("Inside createOffScreen: parameter inputByte null");		
				
	    	flush();
		DecodeParam param = new DecodeParam(page,0);				
		m_image = NIPLJ.decodeToImage(m_riss,param);
		m_ngBuffImage = new NG_BufferedImageOperations();
		
		m_ngBuffImage.FillInImage(m_image,true);
		while(m_ngBuffImage.NoOfRowsSet!= m_ngBuffImage.ImageDimension.height)
		{
			Thread tempThread= null;
			try
			{
				tempThread =  new Thread();
				tempThread.sleep(500);
			}
			catch(Exception exp)
			{}
		}
		
		param=null;
		if(m_ngBuffImage.BitsPerPixel==1||m_ngBuffImage.BitsPerPixel==8)
		{
			m_ImageType = m_ngBuffImage.BitsPerPixel;
			m_CompType = Tif6.getCompressionType(m_riss.getStream(),1);
			m_ImageXDPI = m_ngBuffImage.XDPI;
			m_ImageYDPI = m_ngBuffImage.YDPI;			
		}
		else
			throw new IllegalArgumentException("Image is not 1/8-bit");

		m_WaterMarkImage = new BufferedImage(m_ngBuffImage.ImageDimension.width,m_ngBuffImage.ImageDimension.height,BufferedImage.TYPE_BYTE_GRAY);
		m_imageGraphics = m_WaterMarkImage.createGraphics();
	}
	
	/**Draw the specified image at a specified location on the graphics.
	 * @param graphics				Basic graphics of the image to write data.
	 * @param watermarkImage		Image to be written.
	 * @param CoordinatesImage		Point where the image will be written.
	 * @throws  NGIMException 	                If anyone the following is specified as 'null' i.e. graphics, watermarkImage and CoordinatesImage
	 * @throws  May give Exception.				 			
	 */	
	public void drawTextMarks(Graphics graphics, Image watermarkImage, 
								Point CoordinatesImage)
							throws Exception
	{
		if(graphics == null)
			throw new NGIMException("Inside drawTextMarks: parameter graphics null");		
		if(watermarkImage == null)
			throw new NGIMException("Inside drawTextMarks: parameter watermarkImage null");		
		if(CoordinatesImage == null)
			throw new NGIMException("Inside drawTextMarks: parameter CoordinatesImage null");

		// The canvas is cleared to white first, because white is the value that leaves the page
		// unchanged when saveFile merges.
		Graphics2D graphics2D = (Graphics2D)graphics;
		Dimension imageSize = new Dimension(m_WaterMarkImage.getWidth(null),m_WaterMarkImage.getHeight(null));
		Rectangle aRectangle = new Rectangle(imageSize);			
		graphics2D.setColor(Color.white);			
		graphics2D.fill(aRectangle);				
		graphics2D.setColor(m_drawColor);
		// The 0.5 alpha composite is applied only to 8-bit pages. A 1-bit page gets its lighter
		// look from halfTone instead.
		if(!isWatermarkOpaque){
			if(m_ImageType==8)
			graphics2D.setComposite(makeComposite(0.5f));	
		}		
		// A null observer is passed, so the image is drawn as far as it is already available at
		// this moment.
		graphics2D.drawImage(watermarkImage,CoordinatesImage.x,CoordinatesImage.y,null);
	}

	/**Write date, image and text at the specified locations on the graphics.
	 * @param graphics			Basic graphics of the image to write data.
	 * @param watermarkImage		Image to be written.
	 * @param CoordinatesImage	Point where the image will be written.
	 * @param CoordinatesDate	Point where the date will be written.
	 * @param stringUrl				Text to be written.
	 * @param fontArray				Font for the string.
	 * @param CoordinatesUrl	Point where the text will be written.
	 * @throws  NGIMException 		If anyone the following is specified as 'null' i.e. graphics, stringUrl, watermarkImage, CoordinatesImage, CoordinatesDate, fontArray and CoordinatesUrl.
	 * @throws  May give Exception				 			
	 */	
	public void drawTextMarks(Graphics graphics, Image watermarkImage, 
								Point CoordinatesImage, Point CoordinatesDate,
								String stringUrl, Font fontArray, Point CoordinatesUrl)
							throws Exception
	{
		if(graphics == null)
			throw new NGIMException("Inside drawTextMarks: parameter graphics null");		
		if(watermarkImage == null)
			throw new NGIMException("Inside drawTextMarks: parameter watermarkImage null");		
		if(CoordinatesImage == null)
			throw new NGIMException("Inside drawTextMarks: parameter CoordinatesImage null");
		if(CoordinatesDate == null)
			throw new NGIMException("Inside drawTextMarks: parameter CoordinatesDate null");
		if(stringUrl == null)
			throw new NGIMException("Inside drawTextMarks: parameter stringUrl null");
		if(fontArray == null)
			throw new NGIMException("Inside drawTextMarks: parameter fontArray null");
		if(fontArray.getSize()<8)
			throw new NGIMException("Inside drawTextMarks: font size is less then 8");
		if(CoordinatesUrl == null)
			throw new NGIMException("Inside drawTextMarks: parameter CoordinatesUrl null");

		Graphics2D graphics2D = (Graphics2D)graphics;
		Dimension imageSize = new Dimension(m_WaterMarkImage.getWidth(null),m_WaterMarkImage.getHeight(null));
		Rectangle aRectangle = new Rectangle(imageSize);			
		graphics2D.setColor(Color.white);			
		graphics2D.fill(aRectangle);	

		String fontName = fontArray.getName();
		int fontStyle = fontArray.getStyle();
		int fontSize = fontArray.getSize();
		// Point sizes are multiplied by 2.54 and rounded. For example, a 12-point font becomes
		// int(30.48 + 0.5) = 30. A size below 8 is rejected above.
		Font font1 = new Font(fontName,fontStyle,(int)((fontSize*2.54)+0.5));
		graphics2D.setFont(font1);	
		graphics2D.setColor(m_drawColor);
		if(!isWatermarkOpaque){
			if(m_ImageType==8)
				graphics2D.setComposite(makeComposite(0.5f));
		}
		// The stamp uses the current local time at the moment of drawing.
		Calendar aCalendar = new GregorianCalendar();	
		int day   = aCalendar.get(Calendar.DATE);
		int month = aCalendar.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so January is 0 until this increment.
		month++;
		int year  = aCalendar.get(Calendar.YEAR);
		// Calendar.HOUR is 0 to 11, so noon and midnight print as 0 with PM or AM. No field is
		// zero-padded, which gives output such as 5-3-2024 9:5:7.
		int hour  = aCalendar.get(Calendar.HOUR);
		int minute= aCalendar.get(Calendar.MINUTE);
		int second= aCalendar.get(Calendar.SECOND);
		String realBack = null;
		int illum = aCalendar.get(Calendar.AM_PM);
		if(illum == 0)
			realBack = new String(" AM");
		else if(illum == 1)
			realBack = new String(" PM");
		 
		// The date is drawn before the image, and the text after it, so the image can cover the
		// date but the text stays on top.
		graphics2D.drawString(new String("Date: "+day+"-"+month+"-"+year+" Time: "+hour+":"+minute+":"+second+realBack),CoordinatesDate.x,CoordinatesDate.y);
		graphics2D.drawImage(watermarkImage,CoordinatesImage.x,CoordinatesImage.y,null);
		graphics2D.drawString(stringUrl, CoordinatesUrl.x,CoordinatesUrl.y);
	}
		
	/**Write date, image and text at the specified locations on the graphics. Default font taken Sans Serif, ITALIC, 51.
	 * @param graphics			Basic graphics of the image to write data.
	 * @param watermarkImage		Image to be written.
	 * @param CoordinatesImage	Point where the image will be written.
	 * @param CoordinatesDate	Point where the date will be written.
	 * @param stringUrl				Text to be written.
	 * @param CoordinatesUrl	Point where the text will be written.
	 * @throws  NGIMException 	    			If anyone the following is specified as 'null' i.e. graphics, stringUrl, watermarkImage, CoordinatesImage, CoordinatesDate and CoordinatesUrl.
	 * @throws  May give Exception				 			
	 */		
	public void drawTextMarks(Graphics graphics, Image watermarkImage, 
								Point CoordinatesImage, Point CoordinatesDate,
								String stringUrl, Point CoordinatesUrl)
							throws Exception
	{
		if(graphics == null)
			throw new NGIMException("Inside drawTextMarks: parameter graphics null");		
		if(watermarkImage == null)
			throw new NGIMException("Inside drawTextMarks: parameter watermarkImage null");		
		if(CoordinatesImage == null)
			throw new NGIMException("Inside drawTextMarks: parameter CoordinatesImage null");
		if(CoordinatesDate == null)
			throw new NGIMException("Inside drawTextMarks: parameter CoordinatesDate null");
		if(stringUrl == null)
			throw new NGIMException("Inside drawTextMarks: parameter stringUrl null");
		if(CoordinatesUrl == null)
			throw new NGIMException("Inside drawTextMarks: parameter CoordinatesUrl null");

		Graphics2D graphics2D = (Graphics2D)graphics;
		// The default font is used at size 51 without the 2.54 scaling applied to caller fonts.
		Font font1 = new Font("Sans Serif",Font.ITALIC,51);	

		Dimension imageSize = new Dimension(m_WaterMarkImage.getWidth(null),m_WaterMarkImage.getHeight(null));
		Rectangle aRectangle = new Rectangle(imageSize);			
		graphics2D.setColor(Color.white);			
		graphics2D.fill(aRectangle);	

		graphics2D.setFont(font1);	
		graphics2D.setColor(m_drawColor);
		if(!isWatermarkOpaque){
			if(m_ImageType==8)
				graphics2D.setComposite(makeComposite(0.5f));
		}
		Calendar aCalendar = new GregorianCalendar();	
		int day   = aCalendar.get(Calendar.DATE);
		int month = aCalendar.get(Calendar.MONTH);
		month++;
		int year  = aCalendar.get(Calendar.YEAR);
		int hour  = aCalendar.get(Calendar.HOUR);
		int minute= aCalendar.get(Calendar.MINUTE);
		int second= aCalendar.get(Calendar.SECOND);
		String realBack = null;
		int illum = aCalendar.get(Calendar.AM_PM);
		if(illum == 0)
			realBack = new String(" AM");
		else if(illum == 1)
			realBack = new String(" PM");

		graphics2D.drawString(new String("Date: "+day+"-"+month+"-"+year+" Time: "+hour+":"+minute+":"+second+realBack),CoordinatesDate.x,CoordinatesDate.y);
		graphics2D.drawImage(watermarkImage,CoordinatesImage.x,CoordinatesImage.y,null);
		graphics2D.drawString(stringUrl, CoordinatesUrl.x,CoordinatesUrl.y);
	}

	/**Write date and text at the specified location on the graphics.
	 * @param graphics				Basic graphics of the image to write text.
	 * @param CoordinatesDate	Point where the date will be written.
	 * @param stringUrl				Text to be written.
	 * @param font					Font for the string.
	 * @param CoordinatesUrl	Point where the text will be written.
	 * @throws  NGIMException 	    	If anyone the following is specified as 'null' i.e. graphics, stringUrl, CoordinatesDate, font and CoordinatesUrl.
	 * @throws  May give Exception				 			
	 */		
	public void drawTextMarks(Graphics graphics,Point CoordinatesDate,
								String stringUrl, Font font, Point CoordinatesUrl)
						   throws Exception
	{
		if(graphics == null)
			throw new NGIMException("Inside drawTextMarks: parameter graphics null");		
		if(CoordinatesDate == null)
			throw new NGIMException("Inside drawTextMarks: parameter CoordinatesDate null");
		if(stringUrl == null)
			throw new NGIMException("Inside drawTextMarks: parameter stringUrl null");
		if(font == null)
			throw new NGIMException("Inside drawTextMarks: parameter font null");
		if(font.getSize()<8)
			throw new NGIMException("Inside drawTextMarks: font size is less then 8");
		if(CoordinatesUrl == null)
			throw new NGIMException("Inside drawTextMarks: parameter CoordinatesUrl null");

		Graphics2D graphics2D = (Graphics2D)graphics;
		Dimension imageSize = new Dimension(m_WaterMarkImage.getWidth(null),m_WaterMarkImage.getHeight(null));
		Rectangle aRectangle = new Rectangle(imageSize);			
		graphics2D.setColor(Color.white);			
		graphics2D.fill(aRectangle);	

		String fontName = font.getName();
		int fontStyle = font.getStyle();
		int fontSize = font.getSize();
		Font font1 = new Font(fontName,fontStyle,(int)((fontSize*2.54)+0.5));
		graphics2D.setFont(font1);	
		graphics2D.setColor(m_drawColor);
		if(!isWatermarkOpaque){
			if(m_ImageType==8)
				graphics2D.setComposite(makeComposite(0.5f));
		}
		Calendar aCalendar = new GregorianCalendar();	
		int day   = aCalendar.get(Calendar.DATE);
		int month = aCalendar.get(Calendar.MONTH);
		month++;
		int year  = aCalendar.get(Calendar.YEAR);
		int hour  = aCalendar.get(Calendar.HOUR);
		int minute= aCalendar.get(Calendar.MINUTE);
		int second= aCalendar.get(Calendar.SECOND);
		String realBack = null;
		int illum = aCalendar.get(Calendar.AM_PM);
		if(illum == 0)
			realBack = new String(" AM");
		else if(illum == 1)
			realBack = new String(" PM");

		graphics2D.drawString(new String("Date: "+day+"-"+month+"-"+year+" Time: "+hour+":"+minute+":"+second+realBack),CoordinatesDate.x,CoordinatesDate.y);
		graphics2D.drawString(stringUrl, CoordinatesUrl.x,CoordinatesUrl.y);
	}

	/**Write date and text at the specified location on the graphics. Default font taken Sans Serif, ITALIC, 51.
	 * @param graphics				Basic graphics of the image to write text.
	 * @param CoordinatesDate	Point where the date will be written.
	 * @param stringUrl				Text to be written.
	 * @param CoordinatesUrl	Point where the text will be written.
	 * @throws  NGIMException 		If anyone the following is specified as 'null' i.e. graphics, stringUrl, CoordinatesDate and CoordinatesUrl.
	 * @throws  May give Exception				 			
	 */	
	public void drawTextMarks(Graphics graphics,Point CoordinatesDate,
								String stringUrl, Point CoordinatesUrl)
						   throws Exception
	{
		if(graphics == null)
			throw new NGIMException("Inside drawTextMarks: parameter graphics null");		
		if(CoordinatesDate == null)
			throw new NGIMException("Inside drawTextMarks: parameter CoordinatesDate null");
		if(stringUrl == null)
			throw new NGIMException("Inside drawTextMarks: parameter stringUrl null");
		if(CoordinatesUrl == null)
			throw new NGIMException("Inside drawTextMarks: parameter CoordinatesUrl null");

		Graphics2D graphics2D = (Graphics2D)graphics;
		Font font1 = new Font("Sans Serif",Font.ITALIC,51);	
		Dimension imageSize = new Dimension(m_WaterMarkImage.getWidth(null),m_WaterMarkImage.getHeight(null));
		Rectangle aRectangle = new Rectangle(imageSize);			
		graphics2D.setColor(Color.white);			
		graphics2D.fill(aRectangle);	

		graphics2D.setFont(font1);	
		graphics2D.setColor(m_drawColor);
	
		if(!isWatermarkOpaque){
			if(m_ImageType==8)
				graphics2D.setComposite(makeComposite(0.5f));
		}
		Calendar aCalendar = new GregorianCalendar();	
		int day   = aCalendar.get(Calendar.DATE);
		int month = aCalendar.get(Calendar.MONTH);
		month++;
		int year  = aCalendar.get(Calendar.YEAR);
		int hour  = aCalendar.get(Calendar.HOUR);
		int minute= aCalendar.get(Calendar.MINUTE);
		int second= aCalendar.get(Calendar.SECOND);
		String realBack = null;
		int illum = aCalendar.get(Calendar.AM_PM);
		if(illum == 0)
			realBack = new String(" AM");
		else if(illum == 1)
			realBack = new String(" PM");

		graphics2D.drawString(new String("Date: "+day+"-"+month+"-"+year+" Time: "+hour+":"+minute+":"+second+realBack),CoordinatesDate.x,CoordinatesDate.y);
		graphics2D.drawString(stringUrl, CoordinatesUrl.x,CoordinatesUrl.y);
	}

	/**
	 * This draws the text once at a position given in inches and converted with the page DPI. For
	 * example, 1.5 at 300 DPI gives 450 pixels. No alpha composite is set, so the mark is drawn
	 * solid.
	 */
	private void drawTextMarks( Graphics graphics, 
								String stringUrl, Font font,
								float iInterGapX, float iInterGapY) throws Exception
	{
		if(graphics == null)
			throw new NGIMException("Inside drawTextMarks: parameter graphics null");		
		if(stringUrl == null)
			throw new NGIMException("Inside drawTextMarks: parameter stringUrl null");
		if(font == null)
			throw new NGIMException("Inside drawTextMarks: parameter font null");
		if(font.getSize()<8)
			throw new NGIMException("Inside drawTextMarks: font size is less then 8");


		Graphics2D graphics2D = (Graphics2D)graphics;
		Dimension imageSize = new Dimension(m_WaterMarkImage.getWidth(null),m_WaterMarkImage.getHeight(null));
		Rectangle aRectangle = new Rectangle(imageSize);			
		graphics2D.setColor(Color.white);			
		graphics2D.fill(aRectangle);	

		String fontName = font.getName();
		int fontStyle = font.getStyle();
		int fontSize = font.getSize();
		Font font1 = new Font(fontName,fontStyle,(int)((fontSize*2.54)+0.5));
		graphics2D.setFont(font1);	
		graphics2D.setColor(m_drawColor);
		// positions are given in inches and converted using the image DPI
		Float XCoord = new Float(m_ImageXDPI * iInterGapX );
		// DPI comes from createOffScreen, so this overload must be called after it. A DPI of 0
		// places the text at the top-left corner, where the baseline at y = 0 puts most glyphs
		// outside the canvas.
		Float YCoord = new Float(m_ImageYDPI * iInterGapY );
		int XCoordInt = XCoord.intValue();
		int YCoordInt = YCoord.intValue();
		graphics2D.drawString(stringUrl, XCoordInt , YCoordInt);
	}
	
	/**Write the specified text at a specified angle and gap of text, repeated over the whole image.
	 * @param graphics				Basic graphics of the image to write text.
	 * @param stringUrl				Text to be written.
	 * @param font					Font for the string.
	 * @param iDegngle		    Angle at which text to be written. It can vary from 0 to 90.
	 * @param iInterGapX			Gap (in number of words) between the texts. It can vary from 0 to 3.
	 * @param iInterGapY			Gap (in inches) between the texts. It can vary from 0 to 4.
	 * @throws  NGIMException 		If anyone the following is specified as 'null' i.e. graphics, stringUrl and font or angle or gap is out of range.
	 * @throws  May give Exception				 			
	 */
	public void drawTextMarks( Graphics graphics,
								String stringUrl,Font font, int iDegngle, 
								int iInterGapX, double iInterGapY) throws Exception
	{		
		if(graphics == null)
			throw new NGIMException("Inside drawTextMarks: parameter graphics null");		
		if(stringUrl == null)
			throw new NGIMException("Inside drawTextMarks: parameter text null");
		if(font == null)
			throw new NGIMException("Inside drawTextMarks: parameter font null");
		if(font.getSize()<8)
			throw new NGIMException("Inside drawTextMarks: font size is less then 8");
		if ((iDegngle < 0) || (iDegngle > 90))
			throw new NGIMException("Inside drawTextMarks: parameter angle invalid");
		if ((iInterGapX < 0) || (iInterGapX > 3))
			throw new NGIMException("Inside drawTextMarks: parameter iInterGapX invalid");		
		if ((iInterGapY < 0) || (iInterGapY > 4))
			throw new NGIMException("Inside drawTextMarks: parameter iInterGapY invalid");
		
		// Both names refer to the same Graphics object. Every rotate below is undone by an equal
		// opposite rotate around the same point, so the transform is restored after each line.
		Graphics2D graphics2D1 = (Graphics2D)graphics;
		Graphics2D graphics2D = (Graphics2D)graphics;
		Dimension imageSize = new Dimension(m_WaterMarkImage.getWidth(null),m_WaterMarkImage.getHeight(null));
		Rectangle aRectangle = new Rectangle(imageSize);			
		graphics2D.setColor(Color.white);			
		graphics2D.fill(aRectangle);	

		Font font1 = null;	

		String fontName = font.getName();
		int fontStyle = font.getStyle();
		int fontSize = font.getSize();
		font1 = new Font(fontName,fontStyle,(int)((fontSize*2.54)+0.5));
		graphics2D.setFont(font1);	
		graphics2D.setColor(m_drawColor);
		if(!isWatermarkOpaque){
			if(m_ImageType==8)
				graphics2D.setComposite(makeComposite(0.5f));
		}
		FontMetrics metrics = graphics2D.getFontMetrics();
		String strString = stringUrl; 
		int iWidth=0;
		// These are the char codes of 'm' and the space character, used as a reference width and a
		// spacing unit.
		int mNextSize = 109;
		int spaceNextSize = 32;
		int mNextWidth = metrics.charWidth((char)mNextSize);
		int spaceNextWidth = metrics.charWidth((char)spaceNextSize);
		double minregionWidth = 0;         

		// This gives an average character width. For example, with 'm' = 20 and space = 10: ((20 +
		// 10) / 2 + 20) / 2.0 = 17.5, which rounds to 18.
		int averageWidth = (int)((((mNextWidth+spaceNextWidth)/2 + mNextWidth )/2.0) + 0.5);
		if(iInterGapX == 0)
			iWidth = 0;
		else
			iWidth = (int)(((iInterGapX * averageWidth)/spaceNextWidth)+0.5f);
		
		if(iInterGapY == 0)
			minregionWidth = 0; 
		else
			minregionWidth = (int)(((iInterGapY * 96.01)/spaceNextWidth)+0.5); 
		
		int iHeightTemp = m_WaterMarkImage.getHeight(null);

		int iWidthTemp = m_WaterMarkImage.getWidth(null);
		int iCount = 0;
		
		// spaces placed between the letters of the text
		String strSpace = new String();
		// strSpace is inserted after every character of the text, to spread it out by the gapX
		// amount.
		for(iCount=0; iCount < iWidth; iCount++)
			strSpace = strSpace + " ";

		// spaces that set the distance between the lines
		String strSpace1 = new String();
		for(iCount=0; iCount < minregionWidth; iCount++)
			strSpace1 = strSpace1 + " ";

		// separator placed between repetitions of the text
		String strSpace2 = " " + strSpace;

		String strSpace3 = new String();
		for(iCount=0; iCount<strString.length();iCount++)
		{
			strSpace3 = strSpace3 + strString.substring(iCount,iCount+1);
			strSpace3 = strSpace3 + strSpace; 
		}

		String totalString = new String();
		// This gives the longest line the tiled text may need to cover. For example, height 300
		// and width 400 give sqrt(700² + 400²) = sqrt(650000), about 806.
		int iMaxLen = (int)(Math.sqrt((iHeightTemp+iWidthTemp)*(iHeightTemp+iWidthTemp) + (iWidthTemp)*(iWidthTemp)) +0.5);
		int strWidth = metrics.stringWidth(strSpace3)+metrics.stringWidth(strSpace2);
		// If one repetition is wider than iMaxLen, numIter is 0 and totalString stays empty, so
		// nothing visible is drawn.
		int numIter = iMaxLen/strWidth;  
 
		// The text is repeated 50 × numIter times, so the line overshoots the diagonal by a wide
		// margin.
		for(iCount=0; iCount<(50*numIter);iCount++)
			totalString = totalString + strSpace3 + strSpace2;
		if(numIter == 0)
			return;
		
		int x=0;
		int y=0;
		int hight = 0;

		// This is the vertical step between lines. The base spacing is divided by cos(angle),
		// written as sin(90 - angle), so tilted lines keep the same perpendicular gap. For
		// example, at 60° the step doubles.
		if(iDegngle==0)
			hight  = (metrics.stringWidth(strSpace1)+metrics.getAscent()+metrics.getDescent());
		else
			hight  = (int)((metrics.stringWidth(strSpace1)+metrics.getAscent()+metrics.getDescent())/Math.sin((90-iDegngle)*3.141592653589793/180));
		int xLg = 0;
		
		// This is the horizontal step along the bottom edge, the base spacing divided by
		// sin(angle). At angle 0 this division is by zero, and the result is used only in the
		// angled branches.
		if(iDegngle==90)
			xLg  = (metrics.stringWidth(strSpace1)+metrics.getAscent()+metrics.getDescent());
		else
			xLg  = (int)((metrics.stringWidth(strSpace1)+metrics.getAscent()+metrics.getDescent())/Math.sin((iDegngle)*3.141592653589793/180));
		
		// At angle 0, the lines are drawn flat from the left edge, one every hight pixels, down to
		// the page height.
		if(iDegngle==0)
			for(int i=0;i<iHeightTemp;i = i + hight)
				graphics2D.drawString(totalString, 0,i);
		else if((iDegngle>0)&&(iDegngle<=45))
		{
			int i=0;
			int a=0;
			int b=0;
			int C=0;

			while (i<iHeightTemp+iWidthTemp)
			{
				// While i is within the page height, the lines start on the left edge at y = i.
				// The value a records where the next line would cross the bottom edge.
				if (i<=iHeightTemp)
				{
					graphics2D1.rotate(-((iDegngle*3.141592653589793)/180), 0, i);
					graphics2D1.drawString(totalString, 0,i);
					graphics2D1.rotate(((iDegngle*3.141592653589793)/180), 0, i);
					b = i + hight;
					b = b - iHeightTemp;
					a = (int)(b/Math.tan((iDegngle*3.141592653589793)/180)+0.5);			
				}
				else if(i>iHeightTemp)
				{
					// Past the page height, the lines start on the bottom edge at x = a and move
					// right by xLg each time.
					x = iHeightTemp;
					int tempCount=0;
					int stringLen =0;

					// skip the part of the text lying left of the image
					for( stringLen=0;stringLen<a;stringLen = stringLen + metrics.charWidth(totalString.charAt(tempCount)))
						tempCount++;
		
					String tempString = totalString.substring(tempCount);
					
					graphics2D1.rotate( -((iDegngle*3.141592653589793)/180), a, x);
					graphics2D1.drawString(tempString, a,x);
					graphics2D1.rotate( (iDegngle*3.141592653589793)/180, a, x);
					a = a + xLg;
				}
				i = i + hight;
			}
		}
		else if( (iDegngle>45)&&(iDegngle<90))
		{
			int i=0;
			int a=0;
			int b=0;
			int C=0;
			int iCounter=1;
			// Steeper angles use a larger multiplier on the loop bound, because each bottom-edge
			// step covers less height. For example, 70° gives 3 × (width + height).
			if(iDegngle<=60)
				iCounter=2;
			else if(iDegngle<=75)
					iCounter=3;
			else if(iDegngle<=80)
					iCounter=4;
			else if(iDegngle<=85)
					iCounter=10;
			else if(iDegngle<90)
				iCounter=50;

			while (i<iCounter*(iWidthTemp+iHeightTemp))
			{
				if (i<=iHeightTemp)
				{
					int stringLen=0;
					int index=0;
					// This skips leading characters until their total width exceeds i, which
					// shifts each left-edge line along the pattern.
					while (stringLen <= i)
					{
						index++;
						stringLen += metrics.charWidth(totalString.charAt(index));
					}
					
					x = 0;
					b = iHeightTemp;
					String tempString = totalString.substring(index);
					graphics2D1.rotate( -((iDegngle*3.141592653589793)/180), x, i);
					graphics2D1.drawString(tempString, x, i);
					graphics2D1.rotate( ((iDegngle*3.141592653589793)/180), x, i);
					a = i + hight;
					a = a - iHeightTemp;
					a = (int)(a/Math.tan((iDegngle*3.141592653589793)/180)+0.5);			
				}
				else if(i>iHeightTemp)
				{
					x = a;
					graphics2D1.rotate( -((iDegngle*3.141592653589793)/180), x, b);
					graphics2D1.drawString(totalString, x, b);
					graphics2D1.rotate( ((iDegngle*3.141592653589793)/180), x, b);
					a = a + xLg;
				}
				i = i + hight;
			}
		}
		else if( iDegngle==90)
		{
			int a=0;
			int b=iHeightTemp;
			String tempString = totalString;
			// At 90°, the columns are drawn upward from the bottom edge, one every xLg pixels,
			// across the page width.
			for(int i=0;i<iWidthTemp;i = i + xLg)
			{
				graphics2D1.rotate( -((iDegngle*3.141592653589793)/180), a, b);
				graphics2D1.drawString(tempString, a, b);
				graphics2D1.rotate( (iDegngle*3.141592653589793)/180, a, b);
				a = a + xLg;
			}
		}
	}

	private void drawTextMarks( Graphics graphics, String stringUrl, 
								Font font, Point CoordinatesUrl) throws Exception
		{		
		if(graphics == null)
			throw new NGIMException("Inside drawTextMarks: parameter graphics null");		
		if(stringUrl == null)
			throw new NGIMException("Inside drawTextMarks: parameter stringUrl null");		
		if(font == null)
			throw new NGIMException("Inside drawTextMarks: parameter font null");
		if(font.getSize()<8)
			throw new NGIMException("Inside drawTextMarks: font size is less then 8");
		if(CoordinatesUrl == null)
			throw new NGIMException("Inside drawTextMarks: parameter CoordinatesUrl null");			

		Graphics2D graphics2D = (Graphics2D)graphics;
		Dimension imageSize = new Dimension(m_WaterMarkImage.getWidth(null),m_WaterMarkImage.getHeight(null));
		Rectangle aRectangle = new Rectangle(imageSize);			
		graphics2D.setColor(Color.white);			
		graphics2D.fill(aRectangle);	

		String fontName = font.getName();
		int fontStyle = font.getStyle();
		int fontSize = font.getSize();
		Font font1 = new Font(fontName,fontStyle,(int)((fontSize*2.54)+0.5));
		graphics2D.setFont(font1);	
		graphics2D.setColor(m_drawColor);
		graphics2D.drawString(stringUrl, CoordinatesUrl.x,CoordinatesUrl.y);
	}
	
	/**Write the specified text at a specified location on the graphics. It takes an array of text , an array of points at which text to be written, an array of font and an array of angle at which these text will be written. A text whose point is negative is skipped.
	 * @param graphics							Basic graphics of the image to write text.
	 * @param textArray					Array of text to be written.
	 * @param locationArray			Array of point where the text will be written.
	 * @param fontArray					Array of font for the string.
	 * @param AngleArray				Array of angle at which text to be written. It can vary from 0 to 90.
	 * @throws  NGIMException 		If anyone the following is specified as 'null' i.e. graphics, textArray, locationArray and fontArray, AngleArray is empty or an angle is out of range.
	 * @throws  May give Exception				 			
	 */
	public void drawTextMarks( Graphics graphics,
								String[] textArray,Point[] locationArray,Font[] fontArray,int[] AngleArray)
								throws Exception
	{
		if(graphics == null)
			throw new NGIMException("Inside drawTextMarks: parameter graphics null");
		
		if(textArray == null)
			throw new NGIMException("Inside drawTextMarks: parameter textArray null");
		
		if(locationArray == null)
			throw new NGIMException("Inside drawTextMarks: parameter locationArray null");
		
		if(fontArray == null)
			throw new NGIMException("Inside drawTextMarks: parameter fontArray null");
		
		for(int iCounter=0;iCounter<fontArray.length;iCounter++)
			if(fontArray[iCounter].getSize()<8)
				throw new NGIMException("Inside drawTextMarks: font size is less then 8");
		
		if(AngleArray.length == 0)
			throw new NGIMException("Inside drawTextMarks: parameter AngleArray null");

		for(int iCounter=0;iCounter<AngleArray.length;iCounter++)
			if ((AngleArray[iCounter] < 0) || (AngleArray[iCounter] > 90))
				throw new NGIMException("Inside drawTextMarks: parameter Angle invalid");

		int iTempInt =0;
		Graphics2D graphics2D = (Graphics2D)graphics;
		Dimension imageSize = new Dimension(m_WaterMarkImage.getWidth(null),m_WaterMarkImage.getHeight(null));
		Rectangle aRectangle = new Rectangle(imageSize);			
		graphics2D.setColor(Color.white);			
		graphics2D.fill(aRectangle);	
		graphics2D.setColor(m_drawColor);
		
		if(!isWatermarkOpaque){
			if(m_ImageType==8)
				graphics2D.setComposite(makeComposite(0.5f));
		}

		String fontName;
		int fontStyle;
		int fontSize;
		Font font;
		int AngleIInt = 0;
		String stringString = null;
		// With more than one text, the count is the shorter of texts and locations. With a single
		// text, that text is drawn at every location, and texts.length 0 leaves the text null.
		int MAX = textArray.length > 1 ? (textArray.length > locationArray.length ? locationArray.length : textArray.length) : locationArray.length;

		for(  int iCounter =0;iCounter<MAX;iCounter++)
		{
			// Points with a negative x or y are skipped without drawing anything.
			if((locationArray[iCounter].x < 0)||(locationArray[iCounter].y < 0))
				continue;			
			// When fonts or angles are shorter than the count, the last font and angle set stay in
			// effect for later locations.
			if(iCounter < fontArray.length)
			{
			fontName = fontArray[iCounter].getName();
				fontStyle = fontArray[iCounter].getStyle();
			fontSize = fontArray[iCounter].getSize();
				font = new Font(fontName,fontStyle,(int)((fontSize*2.54)+0.5));
			graphics2D.setFont(font);	
			}
			if(iCounter < textArray.length)
				stringString = textArray[iCounter];
			if(iCounter<AngleArray.length)
				AngleIInt = AngleArray[iCounter];
			// Each text is rotated counter-clockwise around its own anchor. The transform is
			// restored after drawing, so the angles do not accumulate.
			graphics2D.rotate( -((AngleIInt*3.141592653589793)/180), locationArray[iCounter].x, locationArray[iCounter].y);
			graphics2D.drawString(stringString, locationArray[iCounter].x, locationArray[iCounter].y);
			graphics2D.rotate( ((AngleIInt*3.141592653589793)/180), locationArray[iCounter].x, locationArray[iCounter].y);
		}
	
	}
	
	/**
	 * This releases the page, the canvas and its graphics. getGraphics, getImage and
	 * getWaterMarkImage return null afterwards.
	 */
	public void flush()
	{
		if(m_image!=null)
		{
	    		m_image.flush();
	    		m_image = null;
		}
		if(m_WaterMarkImage!=null)
		{
	    		m_WaterMarkImage.flush();
	    		m_WaterMarkImage = null;
		}
		if(m_imageGraphics!=null)
		{
	    		m_imageGraphics.dispose();
			m_imageGraphics=null;
		}
		System.runFinalization();
		System.gc();
	}
	
	public Graphics getGraphics()
	{
		return m_imageGraphics;
	}

	public Image getImage()
	{
		return m_image;
	}

	public Image getWaterMarkImage()
	{
		return m_WaterMarkImage;
	}


	/**
	 * This converts the 8-bit canvas to packed 1-bit rows using the threshold table below. The
	 * input is read as width × height bytes with no row padding.
	 */
	private byte[] halfTone(byte[] In) throws Throwable
	{
		if(In == null)
			throw new NGIMException("Inside halfTone: parameter Buffer null");		
		int[] halftoneMat = {	47,157,236,239,83,167,235,238,196,
							219,242,245,202,222,241,244,231,237,
							113,177,233,237,137,187,240,243,208,
							225,240,243,213,229,100,172,235,238,
							65,162,236,239,205,223,241,244,199,
							220,242,245,234,237,149,191,232,237,
							124,182,240,243,216,230,240,243,210,227};

		// matCount walks one 8-entry row of the matrix per image row
		int matMAX=64,value=0,OutPos=0,separator=128,matCount=0,rowStart=0;
		short ctrL=8,ctrH=8;
		// Each output row is the width rounded up to whole bytes. For example, a width of 100
		// gives 12 + 1 = 13 bytes.
		int RowSize = m_ngBuffImage.ImageDimension.width >> 3 ;

		if(m_ngBuffImage.ImageDimension.width % 8 != 0)
			RowSize++;

		byte[] OUT = new byte[RowSize * m_ngBuffImage.ImageDimension.height ];
		for(int i=0; i<m_ngBuffImage.ImageDimension.height; i++)
		{
			value=0;
			// Each image row uses one 8-entry row of the 64-entry table, repeated across the
			// width. The next image row uses the next 8 entries, and after 8 rows the table wraps
			// back to the start.
			rowStart=matCount;
			separator = 0x80;
			OutPos = 0;
			
			for (int j=0; j<m_ngBuffImage.ImageDimension.width; j++)
			{
				int grayval;
				if(m_colorBlack)
					grayval = 180;
				else
					grayval = 240;
				// Pure white canvas pixels are forced to 255. Every other pixel is treated as a
				// fixed gray level of 180 or 240, whatever its actual value.
				if((In[i*m_ngBuffImage.ImageDimension.width + j] & 0x00ff) == 255)
					grayval=255;
				// A bit is set when the gray level is above the table entry. Bits are filled from
				// the most significant end, so pixel 0 of each byte is 0x80.
				if(grayval > halftoneMat[matCount++])
				value |= separator;
				
				separator >>= 1;
				if((separator & 0x00ff) == 0) 
				{
					OUT[i*RowSize + OutPos++] = (byte)(value & 0x00ff);
					separator = 0x80;
					value = 0;
				}
				
				if(matCount == ctrH)
					matCount= rowStart;
			}

			// This writes the partly filled last byte when the width is not a multiple of 8.
			if((separator & 0x00ff) != 0x80)
				OUT[i*RowSize + OutPos] = (byte)(value & 0x00ff);
			matCount=ctrH;
			ctrH+=ctrL;
			if(matCount == matMAX)
			{
				matCount =0;
				ctrH =ctrL;
			}
		}
		
		return OUT;
	}
	
	private AlphaComposite makeComposite(float alpha) 
	{
		return (AlphaComposite.getInstance(AlphaComposite.SRC_OVER,alpha));
	}

	/**
	 * This merges the canvas into the page's pixels, encodes the result as TIFF with the input's
	 * compression type, and stores the bytes in m_data. It consumes m_ngBuffImage.
	 */
	private void saveFile(BufferedImage Image) throws Throwable
	{
		if(Image == null)
			throw new NGIMException("Inside saveFile: parameter Image null");		
			
		byte[] Buffer = null;
		if(m_ImageType==1)
		{
			
			DataBuffer dataBuf=m_WaterMarkImage.getData().getDataBuffer();
			if(dataBuf.getDataType()==DataBuffer.TYPE_BYTE)
				Buffer  = ((DataBufferByte)dataBuf).getData();

			byte[] halfTonedWatermarkBuffer = null;
			if(isWatermarkOpaque){
			   for(int k=0;k <Buffer.length;k++)
			   {
				   if(Buffer[k] != (byte)0xff)
				   	Buffer[k] = 0;
			   }
			   // pack the gray pixels into a 1-bit buffer
			   int RowSize = m_WaterMarkImage.getWidth(null) + 7;
			   RowSize >>= 3;
			   halfTonedWatermarkBuffer = new byte[RowSize * m_WaterMarkImage.getHeight(null)];
			   int count = 0;
			   int pixelValue = 0;
			   int desc = 0;
				int k = 0;
				for(int i = 0; i < m_WaterMarkImage.getHeight(null); i++){
					for(int j = 0; j < m_WaterMarkImage.getWidth(null); j++){
							// Pixels are bytes, so pure white reads as -1. After the opaque step,
							// every pixel is either 0 or -1.
							pixelValue = Buffer[i * m_WaterMarkImage.getWidth(null) + j];
							count = j / 8;
							k = j % 8;
							// Pixel j sets bit 7 - (j % 8) of byte j / 8, with the most
							// significant bit first, and only when the pixel is not 0.
							desc =  halfTonedWatermarkBuffer[i * RowSize + count];
							switch(k)
							{
									case 0:
											 if(pixelValue !=0)
												desc = (byte)((desc | 0x80) & 0x00ff);
											 break;	 

									case 1: 
											 if(pixelValue !=0)
												desc = (byte)((desc | 0x40) & 0x00ff);
											 break;
									case 2: 
											if(pixelValue !=0)
												 desc = (byte)((desc | 0x20) & 0x00ff);
											 break;
									case 3: 
											if(pixelValue !=0)
												desc = (byte)((desc | 0x10) & 0x00ff);
											 break;
									case 4: 
											if(pixelValue !=0)
												desc = (byte)((desc | 0x08) & 0x00ff);
											 break;
									case 5: 
											if(pixelValue !=0)
												desc = (byte)((desc | 0x04) & 0x00ff);
											 break;
									case 6: 
											if(pixelValue !=0)
												desc = (byte)((desc | 0x02) & 0x00ff);
											 break;
									case 7: 
											if(pixelValue !=0)
												desc = (byte)((desc | 0x01) & 0x00ff);
											 break;
									default:
											 break;

							}
							halfTonedWatermarkBuffer[i * RowSize + count] = (byte)desc;
					}
				}
			}
			else{
			  halfTonedWatermarkBuffer = halfTone(Buffer);
			}
			Buffer=null;
			// The packed canvas and the page must have the same row size, so both use the width
			// rounded up to whole bytes.
			add2images(halfTonedWatermarkBuffer,m_ngBuffImage);
			halfTonedWatermarkBuffer=null;
		}
		else if (m_ImageType==8)
		{ 
			add2images(m_ngBuffImage);
		}

		Tif6EncodeParam Tiff6Param = new Tif6EncodeParam(m_CompType);
		NG_SimpleImageProducer imgProd = new NG_SimpleImageProducer(m_ngBuffImage);
		Image MainImage = Toolkit.getDefaultToolkit().createImage(imgProd);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		RandomOutputStreamSource outputSource = new RandomOutputStreamSource(outputStream);
		
		RandomOutputStream rios= outputSource.getStream();
		NIPLJ.encodeFromImage(MainImage, outputSource, Tiff6Param);

		// Only the bytes actually written are copied. The backing buffer of the stream can be
		// longer than the output.
		m_data = new byte[rios.getCurrentPosition()];
		System.arraycopy( rios.getByteSource(), 0, m_data, 0,m_data.length);		

		rios.close();
		rios.m_bDataBuffer = null;
		// The page buffer is finalized and cleared here, so a second save needs a new
		// createOffScreen.
		m_ngBuffImage.finalize();
		m_ngBuffImage = null;

		MainImage.flush();
		MainImage=null;				
		NIPLJ.freeMemory();			
		System.runFinalization();
		System.gc();
	}

	/**
	 * This is the same merge and encode as saveFile(BufferedImage), but written to the named file
	 * instead of m_data.
	 */
	private void saveFile(BufferedImage Image, String filename) throws Throwable
	{
		if(Image == null)
			throw new NGIMException("Inside saveFile: parameter Image null");		
		if(filename == null)
			throw new NGIMException("Inside saveFile: parameter filename null");		
							
		byte[] Buffer = null;
		if(m_ImageType==1)
		{
			
			DataBuffer dataBuf=m_WaterMarkImage.getData().getDataBuffer();
			if(dataBuf.getDataType()==DataBuffer.TYPE_BYTE)
				Buffer  = ((DataBufferByte)dataBuf).getData();
			byte[] halfTonedWatermarkBuffer = null;
			if(isWatermarkOpaque){
			   for(int k=0;k <Buffer.length;k++)
			   {
				   if(Buffer[k] != (byte)0xff)
				   	Buffer[k] = 0;
			   }
			   // pack the gray pixels into a 1-bit buffer
			   int RowSize = m_WaterMarkImage.getWidth(null) + 7;
			   RowSize >>= 3;
			   halfTonedWatermarkBuffer = new byte[RowSize * m_WaterMarkImage.getHeight(null)];
			   int count = 0;
			   int pixelValue = 0;
			   int desc = 0;
					int k = 0;
					for(int i = 0; i < m_WaterMarkImage.getHeight(null); i++){
							for(int j = 0; j < m_WaterMarkImage.getWidth(null); j++){
									pixelValue = Buffer[i * m_WaterMarkImage.getWidth(null) + j];
									count = j / 8;
									k = j % 8;
									desc =  halfTonedWatermarkBuffer[i * RowSize + count];
									switch(k)
									{
											case 0:
												 if(pixelValue !=0)
													desc = (byte)((desc | 0x80) & 0x00ff);
												 break;	 
		
											case 1: 
												 if(pixelValue !=0)
													desc = (byte)((desc | 0x40) & 0x00ff);
												 break;
											case 2: 
												if(pixelValue !=0)
													 desc = (byte)((desc | 0x20) & 0x00ff);
												 break;
											case 3: 
												if(pixelValue !=0)
													desc = (byte)((desc | 0x10) & 0x00ff);
												 break;
											case 4: 
												if(pixelValue !=0)
													desc = (byte)((desc | 0x08) & 0x00ff);
												 break;
											case 5: 
												if(pixelValue !=0)
													desc = (byte)((desc | 0x04) & 0x00ff);
												 break;
											case 6: 
												if(pixelValue !=0)
													desc = (byte)((desc | 0x02) & 0x00ff);
												 break;
											case 7: 
												if(pixelValue !=0)
													desc = (byte)((desc | 0x01) & 0x00ff);
												 break;
											default:
												 break;

									}
									halfTonedWatermarkBuffer[i * RowSize + count] = (byte)desc;
							}
					}
			}
			else{
			  halfTonedWatermarkBuffer = halfTone(Buffer);
			}
			Buffer=null;
			add2images(halfTonedWatermarkBuffer,m_ngBuffImage);
			halfTonedWatermarkBuffer=null;
		}
		else if (m_ImageType==8)
		{ 
			add2images(m_ngBuffImage);
		}

		Tif6EncodeParam Tiff6Param = new Tif6EncodeParam(m_CompType);
		NG_SimpleImageProducer imgProd=new NG_SimpleImageProducer(m_ngBuffImage);
		Image MainImage = Toolkit.getDefaultToolkit().createImage(imgProd);
		// getStream() is called for its effect on the source before it is handed to the encoder.
		RandomOutputStreamSource riss=new RandomOutputStreamSource(filename);
		riss.getStream();
		NIPLJ.encodeFromImage(MainImage, riss, Tiff6Param);
		m_ngBuffImage.finalize();
		m_ngBuffImage=null;
		MainImage.flush();
		MainImage=null;				
		NIPLJ.freeMemory();			
		System.runFinalization();
		System.gc();
	}

	/*
		To make the watermark opaque.
		@param isOpaque- if true watermark will be made opaque
	*/
	public void setOpaque(boolean isOpaque){
		 // This affects every later draw and save on this instance, until it is changed again.
		 isWatermarkOpaque = isOpaque;
	}

	public void writeString(String inputFile, String stringStr, 
									float xPos, float yPos, Font font, int pageNo,
									String outputFile)throws NGIMException, Exception
	{
		if (inputFile == null)
			throw new NGIMException(-7055);
		if (stringStr == null)
			throw new NGIMException(-7056);
		if (font == null)
			throw new NGIMException(-7059);
		if (font.getSize() < 8)
			throw new NGIMException(-7084);
		if (pageNo <= 0)
			throw new NGIMException(-7085);
		if (outputFile == null)
			throw new NGIMException(-7061);

		// This selects the darker gray level in halfTone for this call only. The finally block
		// resets it.
		m_colorBlack = true;
		
		try
		{
			// The input and output must each be at least five characters long. Paths starting with
			// http: or ftp:/ are rejected, because only local files can be rewritten page by page.
			String httpCheck = inputFile.substring(0, 5);
			if (httpCheck.equals("http:") || httpCheck.equals("ftp:/"))
				throw new NGIMException(-7070);
			else
				m_riss = new RandomInputStreamSource(inputFile);

			String httpCheckOutputFile = outputFile.substring(0, 5);
			if (httpCheckOutputFile.equals("http:") || httpCheckOutputFile.equals("ftp:/"))
				throw new NGIMException(-7086);

			if (NIPLJ.getFileFormat(m_riss) != 1)
				throw new NGIMException("NGIMException.NGIM_ERR_INVALID_PARAM1");

			// Pages are 1-based and must lie between 1 and the page count of the input.
			int numOfPages = Tif6.getPageCount(m_riss.getStream());
			if (pageNo > numOfPages || pageNo < 1)
				throw new NGIMException("NGIMException.NGIM_ERR_INVALID_PARAM6");

			// Only the requested page is decoded, from the bytes already held by m_riss.
			createOffScreen(m_riss.getStream().getByteSource(), pageNo);
			drawTextMarks(m_imageGraphics, stringStr, font, xPos, yPos);
      
			// A single-page input is saved directly to the output, with no page splicing.
			if (Tif6.getPageCount(m_riss.getStream()) == 1)
			{
				saveFile(m_WaterMarkImage, outputFile);
				m_riss.getStream().close();
				m_riss = null;
			}
			else
			{
				// write the marked page to a temporary file and replace that page in a copy of the input
				String tmpName = File.createTempFile("~tmp", ".tif", new File(".")).getPath();
				saveFile(m_WaterMarkImage, tmpName);
				m_riss.getStream().close();
				m_riss = null;

				RandomAccessFile tmpFile;
				RandomOutputStream riosC = null;
				try
				{
					// This opens the output before copying. If it cannot be opened, the temporary
					// page is deleted and error -6000 is thrown.
					tmpFile = new RandomAccessFile(outputFile, "rw");
					riosC = null;
				}
				catch (Exception tmpEx)
				{
					(new File(tmpName)).delete();
					throw new NGIMException(-6000);
				}

				try
				{
					RandomInputStreamSource source = new RandomInputStreamSource(inputFile);
					RandomInputStream inputStream = source.getStream();
					riosC = new RandomOutputStream(tmpFile);
					// The whole input file is copied to the output first. The page replacement
					// then edits that copy, not the input.
					riosC.write(inputStream.getByteSource());

					riosC.close();
					riosC = null;
					tmpFile.close();
					inputStream.close();

					// The marked page is inserted before the old page is deleted, and both calls
					// use pageNo. This order must stay in step with how Tif6 numbers pages after
					// an insert.
					Tif6.insertTif6IntoTif6(tmpName, outputFile, pageNo);
					Tif6.deletePageTif6(outputFile, pageNo);
				}
				catch (Exception tmpEx)
				{
					// On failure, the partial output and the temporary file are both removed
					// before the exception is re-thrown.
					if (riosC != null)
					{
						riosC.close();
						riosC = null;
					}

					(new File(tmpName)).delete();
					(new File(outputFile)).delete();

					throw tmpEx;
				}

				(new File(tmpName)).delete();
			}
		}
		catch (Exception tmpExcep)
		{
			tmpExcep.printStackTrace();
			throw tmpExcep;
		}
		catch (Throwable th)
		{ throw new Exception(th); }
		finally
		{
			// m_riss is closed here only if no earlier branch closed and cleared it.
			if (m_riss != null)
			{
				m_riss.getStream().close();
				m_riss = null;
			}
			if (m_ngBuffImage != null)
				m_ngBuffImage = null;
			if (m_ngBuffWatermarkImage != null)
				m_ngBuffWatermarkImage = null;
			m_colorBlack = false;
		}
	}
	/**
	 * This is the same flow as the other writeString, but the text is placed at a pixel point with
	 * the caller's font scaled by 2.54, instead of at a position in inches.
	 */
	public void writeString(String inputFile, String stringStr, 
									Point point, Font font, int pageNo,
									String outputFile)throws NGIMException, Exception
	{
		if (inputFile == null)
			throw new NGIMException(-7055);
		if (stringStr == null)
			throw new NGIMException(-7056);
		if (point == null)
			throw new NGIMException(-7057);
		if (font == null)
			throw new NGIMException(-7058);
		if (font.getSize() < 8)
			throw new NGIMException(-7083);
		if (pageNo <= 0)
			throw new NGIMException(-7084);
		if (outputFile == null)
			throw new NGIMException(-7060);

		m_colorBlack = true;
		try
		{
			String httpCheck = inputFile.substring(0, 5);
			if (httpCheck.equals("http:") || httpCheck.equals("ftp:/"))
				throw new NGIMException(-7070);
			else
				m_riss = new RandomInputStreamSource(inputFile);

			String httpCheckOutputFile = outputFile.substring(0, 5);
			if (httpCheckOutputFile.equals("http:") || httpCheckOutputFile.equals("ftp:/"))
				throw new NGIMException(-7085);

			if (NIPLJ.getFileFormat(m_riss) != 1)
				throw new NGIMException("NGIMException.NGIM_ERR_INVALID_PARAM1");

			int numOfPages = Tif6.getPageCount(m_riss.getStream());
			if (pageNo > numOfPages || pageNo < 1)
				throw new NGIMException("NGIMException.NGIM_ERR_INVALID_PARAM5");

			createOffScreen(m_riss.getStream().getByteSource(), pageNo);
			// This uses the point overload, which draws the text solid with no alpha composite.
			drawTextMarks(m_imageGraphics, stringStr, font, point);
      
			if (Tif6.getPageCount(m_riss.getStream()) == 1)
			{
				saveFile(m_WaterMarkImage, outputFile);
				m_riss.getStream().close();
				m_riss = null;
			}
			else
			{
				// write the marked page to a temporary file and replace that page in a copy of the input
				String tmpName = File.createTempFile("~tmp", ".tif", new File(".")).getPath();
				saveFile(m_WaterMarkImage, tmpName);
				m_riss.getStream().close();
				m_riss = null;

				RandomAccessFile tmpFile;
				RandomOutputStream riosC = null;
				try
				{
					tmpFile = new RandomAccessFile(outputFile, "rw");
					riosC = null;
				}
				catch (Exception tmpEx)
				{
					(new File(tmpName)).delete();
					throw new NGIMException(-6000);
				}

				try
				{
					RandomInputStreamSource source = new RandomInputStreamSource(inputFile);
					RandomInputStream inputStream = source.getStream();
					riosC = new RandomOutputStream(tmpFile);
					riosC.write(inputStream.getByteSource());

					riosC.close();
					riosC = null;
					tmpFile.close();
					inputStream.close();

					Tif6.insertTif6IntoTif6(tmpName, outputFile, pageNo);
					Tif6.deletePageTif6(outputFile, pageNo);
				}
				catch (Exception tmpEx)
				{
					if (riosC != null)
					{
						riosC.close();
						riosC = null;
					}

					(new File(tmpName)).delete();
					(new File(outputFile)).delete();

					throw tmpEx;
				}

				(new File(tmpName)).delete();
			}
		}
		catch (Exception tmpExcep)
		{
			tmpExcep.printStackTrace();
			throw tmpExcep;
		}
		catch (Throwable th)
		{ throw new Exception(th); }
		finally
		{
			if (m_riss != null)
			{
				m_riss.getStream().close();
				m_riss = null;
			}
			if (m_ngBuffImage != null)
				m_ngBuffImage = null;
			if (m_ngBuffWatermarkImage != null)
				m_ngBuffWatermarkImage = null;
			m_colorBlack = false;
		}
	}
}
