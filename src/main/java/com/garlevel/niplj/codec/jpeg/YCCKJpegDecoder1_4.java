/*
 * Decodes a four-band JPEG into an AWT Image with RGB samples. It checks the source and its
 * format, rewinds the stream, and reads image 0 as a raw four-band Raster through an ImageIO JPEG
 * reader. Each pixel's four samples are then turned into three bytes by hand, and those bytes are
 * wrapped in an sRGB BufferedImage from which a Toolkit image is made. The intermediate rasters,
 * sample arrays and images live in fields that finalize clears.
 */
package com.garlevel.niplj.codec.jpeg;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * This class is used to decode the jpeg image with YCCK color space.
 */
public class YCCKJpegDecoder1_4 
{
	private Raster raster 				= null;
	private Raster r 					= null;
	private ColorSpace cs 				= null;
	private ColorModel cm 				= null;
	private byte[] rgb 					= null;
	private Iterator readers 			= null;
	private float[] C 					= null;
	private float[] M 					= null;
	private float[] Y 					= null;
	private int[] K 					= null;
	private Image img 					= null;
	private Image outputImage 			= null;
	
	/**
	 * This method used to convert the jpeg image to an AWT image.
	 * @param RIS This is RandomInputStreamSource object.
	 * @return This returns the decoded Image Object.
	 */
	public Image decodeAdobeCMYKJPEGToImage(RandomInputStreamSource RIS) throws FileNotFoundException,IOException, NGIMException, Exception
	{
	   RandomInputStream ris = null;
	   Image image = null;
       
	   // The null source is rejected before getStream is called; each check throws NGIMException
	   // with its own code.
	   if(RIS == null){
		  throw new NGIMException(-7055);
		}
	   ris = RIS.getStream();
	   if(ris == null){
		  throw new NGIMException(-7070);
		}
       // Any format value other than 3 is rejected with the same code used for a wrong band count.
       if(NIPLJ.getFileFormat(RIS) != 3)
			  throw new NGIMException(-7014) ;
			  
       try{  
       // Rewinds so ImageIO reads from the first byte, wherever earlier reads left the stream.
       RIS.getStream().setCurrentPosition(0);
			  
      int APPNo = 6;
        
       readers = ImageIO.getImageReadersByFormatName("JPEG");
	   ImageReader reader = null; 
	   ImageInputStream iis = null;

	   // Stops at the first reader able to read a Raster, because readRaster returns the stored
	   // samples with no color conversion, so the conversion below is done here.
	   while(readers.hasNext()){
		  reader = (ImageReader)readers.next();
		  if(reader.canReadRaster()){
		    break;
		  }
		}

	   // Null only when the iterator had no JPEG reader at all.
	   if(reader == null)
		 throw new NGIMException(-7014) ;

	   // Only a file source has a RandomAccessFile; byte-array and URL sources are read from memory.
	   iis = ImageIO.createImageInputStream(ris.getFileSource() != null ? (Object) ris.getFileSource() : new ByteArrayInputStream(ris.getByteSource()));
	   reader.setInput(iis);
	   reader.getDefaultReadParam();
 
	   raster = reader.readRaster(0, null);
	   // Only four-band rasters are accepted.
	   switch(raster.getNumBands()){
	     case 4:r = raster;break;
	     default:throw new NGIMException(-7014) ;
	     }
	   int width = r.getWidth();
	   int height = r.getHeight();
	   // Three interleaved bytes per pixel, so a 100x50 image needs 15000 bytes.
	   rgb = new byte[width * height * 3];

	   // Each getSamples call returns one band for every pixel in row-major order, so index i is
	   // the same pixel in C, M, Y and K.
	   if (APPNo == 6) {
		   C = r.getSamples(0, 0, width, height, 0,
				    (float[]) null);
		   M = r.getSamples(0, 0, width, height, 1,
				    (float[]) null);
		   Y = r.getSamples(0, 0, width, height, 2,
				    (float[]) null);
		   K = r.getSamples(0, 0, width, height, 3,  
				    (int[]) null);
	   } 
	   else {
		throw new NGIMException(-7014) ;
	   }
      
       int red = 0, g = 0, b = 0;
	   for (int i = 0, rgbOffset = 0, nBases = C.length; i < nBases; i++, rgbOffset += 3) {
		float C_BASE = (float) (C[i]);
		float M_BASE = (float) (M[i]);
		float Y_BASE = (float) (Y[i]);
		float K_BASE = (float) (K[i]);

	       // Band 0 acts as luma and bands 1 and 2 as chroma centred on 128; for samples
	       // (128,128,128) all three results are 128, and the inversion below makes them 127.
	       red = (int) (C_BASE + 1.4022f *(Y_BASE - 128.0f));
	       g = (int) (C_BASE - 0.34414*(M_BASE - 128.0f) - 0.71414*(Y_BASE- 128.0f));
	       b = (int) (C_BASE + 1.7720f* (M_BASE - 128.0f));
           red = 255-red;
           g = 255-g;
           b = 255-b;
	   // Clamps each channel to 0..255, so 300 becomes 255 and -20 becomes 0.
	   if(red >= 0 && red <= 255);
	   else {
	       if(red < 0)red = 0;
	       if(red > 255)red = 255;
	   }

	   if(g >= 0 && g <= 255);
	   else {
	       if(g < 0)g = 0;
	       if(g > 255)g = 255;
	   }

	   if(b >= 0 && b <= 255);
	   else {
	       if(b < 0)b = 0;
	       if(b > 255)b = 255;
	   }

	   // Clamping K keeps r_coef within 0..1.
	   if(K_BASE >= 0 && K_BASE <= 255);
	   else {
	       if(K_BASE < 0)K_BASE = 0;
	       if(K_BASE > 255)K_BASE = 255;
	   }

	   float r_new = red;
	   float g_new = g;
	   float b_new = b;

	   // The multiplier 1 - r_coef equals K/255: K=255 keeps the value, K=0 gives black, and K=51
	   // scales 127 by 0.2 to 25.4, stored as 25.
	   float r_coef = (float) (255.0f - K_BASE) / 255.0f;
	   r_new = (float)r_new * (1 - r_coef);
	   g_new = (float)g_new * (1 - r_coef);
	   b_new = (float)b_new * (1 - r_coef);

	   // The float is truncated when cast; values above 127 become negative bytes, but the byte
	   // color model reads the bits as 0..255.
	   rgb[rgbOffset]   = (byte) (r_new);
	   rgb[rgbOffset+1] = (byte) (g_new);
	   rgb[rgbOffset+2] = (byte) (b_new);
	} 

    	// Scanline stride width*3, pixel stride 3 and band offsets 0,1,2 match the layout filled
    	// above.
    	r = Raster.createInterleavedRaster(new DataBufferByte(rgb, rgb.length), 
					  width, height, width * 3, 3, 
                                          new int[] {0, 1, 2}, null);

       cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
       cm = new ComponentColorModel(cs, false, true,
					  Transparency.OPAQUE, 
					  DataBuffer.TYPE_BYTE);

       // The BufferedImage wraps the rgb array itself.
       img = new BufferedImage(cm, (WritableRaster)r, true, null);
       image=Toolkit.getDefaultToolkit().createImage(img.getSource());
       ris.setCurrentPosition(0);
       }
       catch(Exception e){
				// The stream is rewound on failure as on success, and the exception is passed on
				// to the caller.
				ris.setCurrentPosition(0);
				throw e;
			}
			
       return image;
	}
    
	/**
	 * Drops references to the buffers and flushes any held images.
	 */
	public void finalize(){
	   raster = null;
	   cs = null;
	   cm = null;
	   rgb = null;
	   readers = null;
	   C = null;
	   M = null;
	   Y = null;
	   K = null;
	   if(img != null){
	     img.flush();img = null;
	   }
	   if(outputImage != null){
	     outputImage.flush();
	     outputImage = null;
	   }
	}
}
