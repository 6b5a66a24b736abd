/*
 * Burns annotations read from an INI reader into one page of a TIFF, BMP or JPEG image and writes
 * the result to an output path. burnAnnotation reads the whole input file into memory, checks its
 * format and decodes the requested page into an NG_BufferedImageOperations. It can also load a
 * stamp image through AWT. It then stores a new NG_Annotations in the annotations field, and
 * burnAnnotations uses that field to draw onto a 24-bit RGB copy of the page. The page is encoded
 * back in the input's format, and format 1 and 8 inputs are written as TIFF. For multipage TIFF
 * input, the burned page is spliced back among the original pages; every other input yields a
 * single-page file.
 */
package com.garlevel.annotations;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.EncodeParam;
import com.garlevel.niplj.codec.bmp.BmpEncodeParam;
import com.garlevel.niplj.codec.jpeg.JpegEncodeParam;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStream;
import com.garlevel.niplj.io.RandomOutputStreamSource;
import com.garlevel.niplj.operations.NG_SimpleImageProducer;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.IndexColorModel;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * This class provides facilities to burn supported annotations 
 * into different image file formats. To make instance of this class.
 * <p><b>Usage</b><br><pre>
 * 				// create an object of BurnAnnotationOnImages
 * 				BurnAnnotationOnImages burnAnnotation = new BurnAnnotationOnImages();
 * 				// burn annotation
 * 				int result = burnAnnotation.burnAnnotation(inputFilePath, pageNumber, iniFileReader, stampImageBytes, burnAnnotationAs, outputFilePath);
 * </pre></p>
 */

public class BurnAnnotationOnImages 
{
	/**
	 * Replaced on every burnAnnotation call just before burnAnnotations reads it, so it is null
	 * until the first call reaches step 5.
	 */
	private NG_Annotations annotations					= null;
	public Map<String, Object> properties                  = null;
	
    /**
     * Holds no setup; every resource used for a burn is created and released inside
     * burnAnnotation.
     */
    public BurnAnnotationOnImages()
    {
    	
    }
    
	/**
     * This method is used to burn annotations on input images.
     *
     * @param	inputFilePath				Absolute path of input image
     * @param	uiPage						Page to be burned
     * @param	iniFile						BufferedReader to the IniFile 
     * @param	stampImageBytes				Image to be stamped over the annotation
     * @param	burnAnnotationAs			bytes passed on to NG_Annotations for burning
     * @param	outputFilePath				Absolute path of output.
     * @return	1 if the method executes successfully
     *				
     * @exception	NGIMException
     */
    
    public int burnAnnotation(String inputFilePath, int uiPage, BufferedReader iniFile, byte[] stampImageBytes, byte[] burnAnnotationAs, String outputFilePath) throws NGIMException, Exception
    {
        NIPLJ.IPLog.ipLog.info("burnAnnotation() on images -> start");
    	NIPLJ.IPLog.ipLog.info("burnAnnotation() on images -> inputFilePath = "+inputFilePath);
    	NIPLJ.IPLog.ipLog.info("burnAnnotation() on images -> pageNumber = "+uiPage);
    	NIPLJ.IPLog.ipLog.info("burnAnnotation() on images -> outputFilePath = "+outputFilePath);
    
    	//0.Parameter Validation
    	{
    		// Whitespace-only paths count as missing, so "   " fails with -7351 just like null.
    		if (inputFilePath == null || 0 == inputFilePath.trim().length()) 
    		{
    			NIPLJ.IPLog.ipLog.warning("burnAnnotation() on images -> First Parameter is NULL");
    			throw new NGIMException(-7351, "First Parameter is NULL");
    		}
    		// Pages are 1-based: 0 and negative numbers fail with -7372. No upper bound is checked
    		// here; a page past the end surfaces later from the decoder.
    		if (uiPage <= 0) 
    		{
    			NIPLJ.IPLog.ipLog.warning("burnAnnotation() on images -> Second Parameter is 0");
    			throw new NGIMException(-7372, "Second Parameter is 0");
    		}
    		if (iniFile == null) 
    		{
    			NIPLJ.IPLog.ipLog.warning("burnAnnotation() on images -> Third Parameter is NULL");
    			throw new NGIMException(-7353, "Third Parameter is NULL");
    		}
    		
    		// stampImageBytes and burnAnnotationAs are not validated; a null stamp only means step
    		// 4 loads no stamp image.
    		if (outputFilePath == null) 
    		{
    			NIPLJ.IPLog.ipLog.warning("burnAnnotation() on images -> Sixth Parameter is NULL");
    			throw new NGIMException(-7356, "Sixth Parameter is NULL");
    		}
    	}  	
    	//-----------------------------
    	//Variable Declaration
    	
    	byte[] inputFileBytes 					= null;
    	File inputFile							= null;
    	
    	BufferedImage bufferedImage1 			= null;
    	RandomOutputStream randomOutputStream 	= null;
    	
    	NG_BufferedImageOperations operations 	= null;
    	NG_BufferedImageOperations operations1 	= null;
    	
    	InputStream inputStream					= null;
    	OutputStream outputStream				= null;
    	
    	operations = new NG_BufferedImageOperations();
    	RandomInputStreamSource randomInputStreamSource 	= null;
    	RandomInputStreamSource randomInputStreamSourceNew1 = null;
    	RandomInputStreamSource randomInputStreamSourceImage= null;
    	
    	RandomOutputStreamSource randomOutputStreamSource 	= null;
    	
    	String destImageAbsPath					= null;
    	//-----------------------------
    	
    	//1.Read input File
    	{
    		inputFile 		= new File(inputFilePath);
    		// The buffer size is cast from long to int, so the whole input must fit in one byte
    		// array.
    		inputFileBytes 	= new byte[(int) inputFile.length()];
    		inputStream 	= new FileInputStream(inputFile);
    		inputStream.read(inputFileBytes);
    		inputStream.close();
    	}
    	//-----------------------------
    	
    	try
    	{
    		//2.Convert input file into RandomInputStreamSource
    		randomInputStreamSource = new RandomInputStreamSource(inputFileBytes);
    		// Rewound so format detection starts at byte 0 of the buffer.
    		randomInputStreamSource.getStream().setCurrentPosition(0);
    		int inputFileFormat = NIPLJ.getFileFormat(randomInputStreamSource);
    		
    		NIPLJ.IPLog.ipLog.info("burnAnnotation() on images -> input file format = "+inputFileFormat);
    		
    		// supported input formats: 1 (TIFF), 2 (BMP), 3 (JPEG) and 8
    		if (2 != inputFileFormat && 1 != inputFileFormat &&
    				3 != inputFileFormat && 8 != inputFileFormat ) 
		    {
		    	NIPLJ.IPLog.ipLog.warning("burnAnnotation() on images -> input file format not supported");
		
		    	// Unsupported formats stop here with -7018, before any decoding or output file is
		    	// created.
		    	throw new NGIMException(-7018);
		    }
    		
    		//Taking Required Page in new object
    		randomInputStreamSource.getStream().setCurrentPosition(0);
    		byte[] tiffJPEG 						= null;
    		
    		if (inputFileFormat == 1)
    		{
    			// For TIFF input, a null result keeps the full file bytes, while a non-null result
    			// replaces inputFileBytes as the data decoded in step 3. Non-TIFF input always
    			// keeps the full bytes.
    			tiffJPEG = Tif6.isTifJpegCompressed(randomInputStreamSource.getStream(), uiPage);
    			if(tiffJPEG == null)
    			{
    				inputFileBytes = randomInputStreamSource.getStream().getByteSource();
    			}
    			else
    			{
    				inputFileBytes =tiffJPEG;
    			}
    		}
    		else
    		{
    			inputFileBytes = randomInputStreamSource.getStream().getByteSource();
    		}
    		//-----------------------------
    		//3.Read specified image into NG_BufferedImageOperations
    		{
    			// The first stream is closed and nulled so the finally block skips it. A fresh
    			// stream is then opened over the bytes that may have just been replaced.
    			if(randomInputStreamSource != null)
        		{
            	    randomInputStreamSource.getStream().close();
            	    randomInputStreamSource = null;
        		}    		
    			
    			randomInputStreamSourceNew1 = new RandomInputStreamSource(inputFileBytes);
        		randomInputStreamSourceNew1.getStream().setCurrentPosition(0);
    			// Decodes only page uiPage, through DecodeParam(uiPage,0), into operations; its
    			// depth, size and DPI drive every later step.
    			operations.FillInImage(NIPLJ.decodeToImage(randomInputStreamSourceNew1, new DecodeParam(uiPage,0)),true);
    			
    			// Only 1, 8 and 24 bits per pixel can be converted to RGB later, so a 4-bit page,
    			// for example, stops here with -7020.
    			if(operations.BitsPerPixel != 1 && operations.BitsPerPixel != 8 &&  operations.BitsPerPixel != 24 )
    	 		{
    	 		 	NIPLJ.IPLog.ipLog.warning("burnAnnotation() on images -> image depth not supported");
    	 		 	throw new NGIMException(-7020);
    	 		}
        		 		
    			if(null != randomInputStreamSourceNew1)
              	{
        			randomInputStreamSourceNew1.getStream().close();
        			randomInputStreamSourceNew1 = null;
              	}
    		}
    		//-----------------------------
    		//4.Load and wait for Stamp image
    		Image stampImageAll=null;
    		{
    			if(null != stampImageBytes)
    			{
    				randomInputStreamSourceImage = new RandomInputStreamSource(stampImageBytes);
	    			// Toolkit.createImage loads asynchronously, so the MediaTracker below blocks
	    			// until the stamp with ID 1 has finished loading or failed.
	    			stampImageAll=Toolkit.getDefaultToolkit().createImage(randomInputStreamSourceImage.getStream().getByteSource());
	    			
		    		Canvas canvas = new Canvas();
		    		// The Canvas only serves as the component that MediaTracker needs; it is never
		    		// shown.
		    		MediaTracker m = new MediaTracker(canvas);
		
		    		m.addImage(stampImageAll,1);
		
		    		try {
		    			// An interrupt is logged and swallowed, and burning goes on with whatever
		    			// state the stamp image is in.
		    			m.waitForID(1);
		    		} catch (InterruptedException e) {
			             NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
		    				e.printStackTrace();
		    		}
    			}
	    		
	    		if(randomInputStreamSourceImage != null)
        		{
    	    	    randomInputStreamSourceImage.getStream().close();
    	    	    randomInputStreamSourceImage = null;
        		}
    		}
    		//-----------------------------
    		//5.Burn Annotations
    		{ 				
 				// This readLine consumes the INI reader's first line before NG_Annotations
 				// receives the reader, so that line is used only for the empty check.
 				if (iniFile.readLine() == null)
 				{
 					NIPLJ.IPLog.ipLog.warning("burnAnnotation() on images -> Empty INI File");
 					throw new NGIMException(-7373, "Empty INI File");
 				}
 				
 				// stampImageAll is null here when no stamp bytes were given.
 				annotations = new NG_Annotations(iniFile, null, stampImageAll,true, burnAnnotationAs, null);
 				
 				annotations.decodeForImageBurning(false);
 				// burnAnnotations reads the annotations field just set above and returns null if
 				// conversion or drawing throws.
 				bufferedImage1=burnAnnotations(operations);
 					
 				operations1 = new NG_BufferedImageOperations();
 				operations1.FillInImage(bufferedImage1,true);
				//convert into output file.  
 				
 				byte[] byteArray = null;
 				
 				{
					ByteArrayOutputStream bout1 = new ByteArrayOutputStream();
					
					// Encoding targets an in-memory stream; the position reached after encoding
					// gives the byte count copied at 287.
					randomOutputStreamSource = new RandomOutputStreamSource(bout1);
					randomOutputStream = randomOutputStreamSource.getStream();
					
					bout1.close();
					bout1 = null;
					
					EncodeParam ep = null;
					
					// 2 = BMP, 3 = JPEG, all others are written as TIFF
					if (inputFileFormat == 2)
						ep = new BmpEncodeParam(operations.XDPI, operations.YDPI);
					
					else if (inputFileFormat == 3)
						ep = new JpegEncodeParam(operations.XDPI, operations.YDPI);
					
					else 
						ep = new Tif6EncodeParam(5, operations.XDPI, operations.YDPI);
					 
					// Uses the DPI of the decoded page, so a 200x200 DPI input is written back at
					// 200x200 DPI.
					NIPLJ.encodeFromImage(bufferedImage1, randomOutputStreamSource, ep);
					
					if(null != randomOutputStreamSource)
		        	{
		            	  randomOutputStreamSource.getStream().close();
		            	  randomOutputStreamSource = null;
		        	}
					
					operations = null;
					
					if(null != bufferedImage1)
					{
						bufferedImage1.flush();
						
						bufferedImage1 = null;
					}
					
					operations1 = null; 
					 
					// Copies exactly the written length. If encoding wrote 40,000 bytes, byteArray
					// has 40,000 bytes whatever the size of the backing array.
					byteArray = new byte[randomOutputStream.getCurrentPosition()];
					
					System.arraycopy(randomOutputStream.getByteSource(), 0, byteArray, 0, byteArray.length);
 				}
				 
				//create file
				{
					// The multipage path is taken only for format 1 with more than one page.
					// Single-page TIFF, format 8, BMP and JPEG all go to the else branch.
					if (inputFileFormat == 1 && (Tif6.getPageCount(inputFilePath)) > 1)
					{
					 	NIPLJ.IPLog.ipLog.info("burnAnnotation() on images -> input is multipage tiff file");
						
						// First page: the output starts as the burned page alone,
						// appendTif6IntoTif6 is called with the input, and then page uiPage+1
						// (here page 2) is deleted.
						if (uiPage == 1)
						{   			 		
							outputStream= new FileOutputStream (outputFilePath);
							outputStream.write(byteArray);
							outputStream.flush();
							outputStream.close();
							
							Tif6.appendTif6IntoTif6(inputFilePath,outputFilePath);
							Tif6.deletePageTif6(outputFilePath, uiPage+1);			
						}
						else if (uiPage == (Tif6.getPageCount(inputFilePath)))
						{
							outputStream= new FileOutputStream (outputFilePath);
							outputStream.write(byteArray);
							outputStream.flush();
							outputStream.close();
							
							Tif6.insertTif6IntoTif6(inputFilePath,outputFilePath,0);
							Tif6.deletePageTif6(outputFilePath, uiPage);
						}
						else
						{
							// Middle page: the input is copied byte for byte to the output path in
							// 1024-byte chunks, and the burned page is then spliced in through a
							// temporary file.
							int iBuffer1 = 0;
							final byte[] buf = new byte[1024];
							try 
							{
								inputStream = new FileInputStream(inputFilePath);
								outputStream = new FileOutputStream(outputFilePath);
								while ((iBuffer1 = inputStream.read(buf)) > 0) 
								{
									outputStream.write(buf,0, iBuffer1);
								}
							} 
							catch (Exception e) 
							{
								NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
								e.printStackTrace();
								throw e;
							} 
							finally 
							{
								inputStream.close();
								outputStream.close();
							}
							
							// The temporary file holds the encoded burned page only so
							// insertTif6IntoTif6 can read it from a path. It is deleted at 357,
							// and again in finally if an exception skipped that step.
							destImageAbsPath=File.createTempFile("niplj-", "-PDF-annotated").getAbsolutePath();
							
							outputStream= new FileOutputStream (destImageAbsPath);
							outputStream.write(byteArray);
							outputStream.flush();
							outputStream.close();
							
							// The burned page is inserted at index uiPage, and then page uiPage is
							// deleted. For uiPage 3 of 5, both calls use 3.
							Tif6.insertTif6IntoTif6(destImageAbsPath,outputFilePath,uiPage);
							Tif6.deletePageTif6(outputFilePath, uiPage);
							
							File fileTmp = new File(destImageAbsPath);
							
							if (fileTmp.exists()) 
							{
								fileTmp.delete();
							}
						}
					}
					else
					{
						// The encoded bytes are the entire output, so an existing file at
						// outputFilePath is overwritten.
						NIPLJ.IPLog.ipLog.info("burnAnnotation() on images -> input is a single-page file");
	
						outputStream= new FileOutputStream (outputFilePath);
						outputStream.write(byteArray);
						outputStream.flush();
						outputStream.close();
					}
					
					if(randomOutputStream!=null)
					{randomOutputStream.close(); randomOutputStream=null;}
				}
    		 }	
    	}catch(Exception e) {
    		// Logged and rethrown unchanged, so callers see the original NGIMException or I/O
    		// exception.
    		NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
    		throw e;
    	} finally {	    		
    		//6.Free up the resources
			if(randomInputStreamSource != null)
	    	{
        	    // On success the try body has already closed and nulled these streams, so this
        	    // block only closes what an exception left open.
        	    randomInputStreamSource.getStream().close();
			}
			
			if(randomInputStreamSourceNew1 != null)
	    	{
        	    randomInputStreamSourceNew1.getStream().close();
			}
			
			if(randomInputStreamSourceImage != null)
	    	{
        	    randomInputStreamSourceImage.getStream().close();
			}
			
    		// Covers an exception thrown in the middle-page branch after the temporary file was
    		// created but before its own cleanup ran.
    		if(null != destImageAbsPath)
			{
    			File fileTmp = new File(destImageAbsPath);
				
				if (fileTmp.exists()) 
				{
					fileTmp.delete();
				}
			}
    		
			if (null != inputFile){inputFile = null;}
			if (null != inputFileBytes){inputFileBytes=null;}
    		if(null != randomOutputStreamSource)
        	{
            	  randomOutputStreamSource.getStream().close();
            	  randomOutputStreamSource = null;
        	}
    		
    		if(randomOutputStream!=null){randomOutputStream.close(); randomOutputStream=null;}
    		if(null != operations){operations=null;}
    		if(null != bufferedImage1){bufferedImage1.flush();bufferedImage1=null;}
    		if(null != operations1){operations1=null;}
    	}		
    	
            // Always 1 when control gets here; every failure is reported by an exception instead.
            return 1;
    }
    
    /**
     * Converts the decoded page to a 24-bit RGB image and, when annotations has group names, sets
     * its attributes and draws all annotations onto that image at scale 1.0. xRes is YDPI/96, so a
     * 300 DPI page gives 3.125. Any exception is logged and yields null instead of an image.
     */
    private BufferedImage burnAnnotations(NG_BufferedImageOperations imgOps)
    {
    	BufferedImage bufImage	= null;
	
    	try
	    {
	    		bufImage = ConvertNG_BufferedImageOperationsto24BufferedImage(imgOps);
	    		
	    		if (annotations != null && annotations.getAnnotationGroupNames() != null)
	            {
	            	//drawing annotation
	    			float xRes = imgOps.YDPI / 96f;
	    			annotations.setAnnotationsAttributes(1.0, 1.0,  
	    					imgOps.m_ImageProperties.iWidth, imgOps.m_ImageProperties.iHeight,
	         				  xRes,imgOps.m_ImageProperties.iWidth, imgOps.m_ImageProperties.iHeight);
	    			
	    			annotations.drawAnnotations(bufImage.getGraphics(),1.0, 1.0, imgOps.m_ImageProperties.iWidth, imgOps.m_ImageProperties.iHeight, xRes);
	            }
	    		 		
	    } catch(Exception e) {
	    	NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			return null;
		} 
    	
    	return bufImage;
    }
    
    /**
     * 1-bit pages go through convertOneTo8bitGray into a fresh NG_BufferedImageOperations so the
     * 8-bit path can render them; 8- and 24-bit pages use imgops directly. The rendered image is
     * then converted to TYPE_INT_RGB, so annotations are always drawn on an RGB image.
     */
    private BufferedImage ConvertNG_BufferedImageOperationsto24BufferedImage(
    		NG_BufferedImageOperations imgops) {
		BufferedImage buff = null;
		NG_BufferedImageOperations noPerations = imgops;

		Image image = null;
		// 1-bit images are first converted to 8-bit grey
		if (imgops.BitsPerPixel == 1) {
			image = NIPLJ.convertOneTo8bitGray(imgops);
			noPerations = new NG_BufferedImageOperations();
			noPerations.FillInImage(image, true);
		}
		buff = ConvertNG_BufferedImageOperationstoBufferedImage(noPerations);
		return convertto24BufferedImage(buff);

	}
    /**
     * Renders imgops through an NG_SimpleImageProducer into a BufferedImage of the same size.
     * 8-bit grey and 8-bit palette pages both become TYPE_BYTE_INDEXED with the source
     * IndexColorModel, and 24-bit pages become TYPE_INT_RGB. Any other depth returns null. The
     * 8-bit branches cast colormodel to IndexColorModel, which throws ClassCastException for any
     * other model.
     */
    private BufferedImage ConvertNG_BufferedImageOperationstoBufferedImage(
			NG_BufferedImageOperations imgops) {
		final int imgWidth = imgops.m_ImageProperties.iWidth;
		final int imgHeight = imgops.m_ImageProperties.iHeight;
		BufferedImage myBuffImg = null;
		if (imgops.BitsPerPixel == 8 && imgops.isGrey) {
			IndexColorModel cModel = (IndexColorModel) imgops.colormodel;
			byte[] reds = new byte[256];
			byte[] grns = new byte[256];
			byte[] blues = new byte[256];
			cModel.getReds(reds);
			cModel.getBlues(blues);
			cModel.getGreens(grns);
			NG_SimpleImageProducer inPr = new NG_SimpleImageProducer(imgops);
			Image img = Toolkit.getDefaultToolkit().createImage(inPr);
			myBuffImg = new BufferedImage(imgWidth, imgHeight,
					BufferedImage.TYPE_BYTE_INDEXED, cModel);
			Graphics g = myBuffImg.getGraphics();
			g.drawImage(img, 0, 0, null);
		} else if (imgops.BitsPerPixel == 8 && !imgops.isGrey) { // PAL
			IndexColorModel cModel = (IndexColorModel) imgops.colormodel;
			byte[] reds = new byte[256];
			byte[] grns = new byte[256];
			byte[] blues = new byte[256];
			cModel.getReds(reds);
			cModel.getBlues(blues);
			cModel.getGreens(grns);
			NG_SimpleImageProducer inPr = new NG_SimpleImageProducer(imgops);
			Image img = Toolkit.getDefaultToolkit().createImage(inPr);
			myBuffImg = new BufferedImage(imgWidth, imgHeight,
					BufferedImage.TYPE_BYTE_INDEXED, cModel);
			Graphics g = myBuffImg.getGraphics();
			g.drawImage(img, 0, 0, null);
		} else if (imgops.BitsPerPixel == 24) {
			NG_SimpleImageProducer inPr = new NG_SimpleImageProducer(imgops);
			Image img = Toolkit.getDefaultToolkit().createImage(inPr);
			myBuffImg = new BufferedImage(imgWidth, imgHeight,
					BufferedImage.TYPE_INT_RGB);
			Graphics g = myBuffImg.getGraphics();
			g.drawImage(img, 0, 0, null);
		}
		return myBuffImg;
	}

    /**
     * Copies src into a new TYPE_INT_RGB image of the same width and height using a ColorConvertOp
     * between the two color spaces, so indexed or grey sources come out as 24-bit RGB.
     */
    private BufferedImage convertto24BufferedImage(BufferedImage src) {
		int w = src.getWidth();
		int h = src.getHeight();
		BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		ColorConvertOp op = new ColorConvertOp(src.getColorModel()
				.getColorSpace(), dst.getColorModel().getColorSpace(), null);
		op.filter(src, dst);
		return dst;
	}
}
