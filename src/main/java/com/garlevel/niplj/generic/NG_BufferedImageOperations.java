package com.garlevel.niplj.generic;

import com.garlevel.niplj.codec.tif6.TableStore;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;

public class NG_BufferedImageOperations extends NG_BufferedImage {
	/* Private members */
	private float[] alphas;
	private float[] reds;
	private float[] greens;
	private float[] blues;
	private float OriginalArea;
	private Rectangle SourceTileCoordinates;
	private int BeforePixels;
	private int FullBytes;
	private int RemainingPixels;
	private final static IndexColorModel GrayColorModel =
	  new IndexColorModel(8, 256, TableStore.gClrMap8BitGR, TableStore.gClrMap8BitGR, TableStore.gClrMap8BitGR);
	private final static DirectColorModel RGBColorModel =
	  new DirectColorModel(24, 0xFF0000, 0x00FF00, 0x0000FF);
	public static final int ROTATE_0 = 0;
	public static final int ROTATE_90 = 90;
	public static final int ROTATE_180 = 180;
	public static final int ROTATE_270 = 270;
	public static final int ROTATE_360 = 360;
	/**************************************************************************************
		Function Name       	: negateImageBuffer
		Description				: This function will negate the image.
		Input Parameters    	: No Input
		Output parameters 	: No Output
		Return Value			: void
	***************************************************************************************/
	public void negateImageBuffer() {
		int i = 0, len = 0, RGB = 0;
		byte[] RedBuffer = null;
		byte[] GreenBuffer = null;
		byte[] BlueBuffer = null;		
		int[] TrueBuffer = null;
		
		// Palette images are negated by building a new colour model from inverted palette entries,
		// so the pixel indices in DataBuffer stay as they are.
		if(BitsPerPixel != 24) {
			RedBuffer = new byte[NoOfColors];
			GreenBuffer = new byte[NoOfColors];
			BlueBuffer = new byte[NoOfColors];			
			for(i = 0; i < NoOfColors; i++) {		
				RedBuffer[i] = (byte)((255 - Palette_Red[i]) & 0xFF);
				GreenBuffer[i] = (byte)((255 - Palette_Green[i]) & 0xFF);
				BlueBuffer[i] = (byte)((255 - Palette_Blue[i]) & 0xFF);
				Palette_Red[i] = RedBuffer[i] & 0xFF;
				Palette_Green[i] = GreenBuffer[i] & 0xFF;
				Palette_Blue[i] = BlueBuffer[i] & 0xFF;
			}
			// colormodel is replaced and Palette_Red, Palette_Green and Palette_Blue take the
			// negated values, so code that reads those arrays sees the colours after
			// negation.
			colormodel = new IndexColorModel(BitsPerPixel, NoOfColors, RedBuffer, GreenBuffer, BlueBuffer);
			RedBuffer = null;
			GreenBuffer = null;
			BlueBuffer = null;
		} else {
			// True-colour pixels are inverted in place; the alpha byte is kept and each of red,
			// green and blue becomes 255 minus itself. For example 0xFF102030 becomes 0xFFEFDFCF.
			TrueBuffer = (int[])DataBuffer;
			len = TrueBuffer.length;
			for(i = 0; i < len; i++) {
				RGB = 255 - ((TrueBuffer[i] >> 16) & 0xFF) ;
				TrueBuffer[i] = (((TrueBuffer[i] >> 24) & 0xFF) << 24) | (RGB << 16) | (((255 - ((TrueBuffer[i] >> 8) & 0xFF)) << 8) | (255 - (TrueBuffer[i] & 0xFF)));
			}
		}
		TrueBuffer = null;
    }
    /****************************************************************************************
		Function Name				: rotateImageBuffer
		Description					: This function rotates the image at given angle
		Input Parameters		: angle - rotation angle ( can be 0, 90, 180, 270 or 360 degree)
		Output Parameters		: No Output	
		Return Value				: void	
    ***************************************************************************************/
	public void rotateImageBuffer( double angle) { 
		// to keep the information of pixels of rotated image
		byte[] rotatedPixels = null;
		int[] rotatedTrueBuffer = null;
		// these to keep information about location of the pixels to be rotated
    int x1, xx1, yy1, y1, x2, bytes1;
    byte b1, b1row;
    int i, div, mod;
		// Angles are compared exactly, so any value other than 0, 90, 180, 270 or 360 leaves the
		// buffer as it is, apart from NoOfRowsSet, which is still set at the end.
		if (angle == ROTATE_0 || angle == ROTATE_360)
	    return;		
		if (angle == ROTATE_180) {
			if(DataBuffer instanceof byte[]){
				byte[] tempBuffer = (byte[])DataBuffer;
				byte []getScannedBuffer = null;
				// The packed output starts all ones, so every bit begins set; below, only the bits
				// that are 0 in the source are cleared.
				if(BitsPerPixel == 1 || BitsPerPixel == 4){
					getScannedBuffer = new byte[tempBuffer.length];
					for(int k = 0; k < getScannedBuffer.length; k ++){
						getScannedBuffer[k] = (byte)0xFF;
					}
				}
				/*1 Bit ROTATE_180*/
				if(BitsPerPixel == 1){
					int tempScanSize = 0;
					// For 180 degrees, source row y1 goes to row height-1-y1 and column x2 goes to
					// width-1-x2, in the same ScanSize layout.
					yy1 = ImageDimension.height - 1;
					xx1 = ImageDimension.width - 1;
					for (y1 = 0; y1 < ImageDimension.height; y1++) {
						x1 = xx1;
						for (x2 = 0; x2 < ImageDimension.width; x2++) {
		 					// div picks the bit inside the source byte, most significant bit
		 					// first. For example x2 = 10 reads byte 1 with mask 0x20.
		 					div = x2 % 8;
		 					bytes1 = x2/8; 
		 					b1 = tempBuffer[(y1 * ScanSize) + bytes1];
		 					tempScanSize = x1/8;
		 					mod = x1 % 8;
		 					b1row = getScannedBuffer[(yy1 * ScanSize) + tempScanSize]; // this value may be 0xFF
		 					switch (div) {
		 						// A source bit of 0 clears the matching bit at position mod of the
		 						// target byte; a 1 leaves the preset bit set.
		 						case 0: if( (b1 & 0x80) == 0) b1row = rotateByte(b1row, mod);break;
		                 		case 1: if( (b1 & 0x40) == 0) b1row = rotateByte(b1row, mod);break;
		                 		case 2: if( (b1 & 0x20) == 0) b1row = rotateByte(b1row, mod);break;
		                 		case 3: if( (b1 & 0x10) == 0) b1row = rotateByte(b1row, mod);break;
		                 		case 4: if( (b1 & 0x08) == 0) b1row = rotateByte(b1row, mod);break;
		                 		case 5: if( (b1 & 0x04) == 0) b1row = rotateByte(b1row, mod);break;
		                 		case 6: if( (b1 & 0x02) == 0) b1row = rotateByte(b1row, mod);break;
		                 		case 7: if( (b1 & 0x01) == 0) b1row = rotateByte(b1row, mod);break;
		                 		default: break;
		              		}
		              		getScannedBuffer[(yy1 * ScanSize) + tempScanSize] = b1row;
		              		x1--;
		 				}// for x2 
		             	yy1--;
					}// for y1
					DataBuffer = null;
					DataBuffer = getScannedBuffer; 
					tempBuffer = null;
					getScannedBuffer = null;
				}
				/*4 Bit ROTATE_180*/
				if(BitsPerPixel == 4){
					int tempScanSize = 0;
					yy1 = ImageDimension.height - 1;
					xx1 = ImageDimension.width - 1;
					for (y1 = 0; y1 < ImageDimension.height; y1++) {
						x1 = xx1;
						for (x2 = 0; x2 < ImageDimension.width; x2++) {			
		 					div = x2 % 2;
		 					bytes1 = x2/2; 
		 					b1 = tempBuffer[(y1 * ScanSize) + bytes1];
		 					tempScanSize = x1/2;
		 					mod = x1 % 2;
		 					b1 = (byte)(((div == 0 ? (b1 >> 4) : b1) & 0x0F) * 0x11);
		 					b1row = getScannedBuffer[(yy1 * ScanSize) + tempScanSize];
		 					switch (div) {
		 						// div picks the source nibble, which b1 now holds in both nibbles;
		 						// rotate4BitByte writes it into target nibble mod.
		 						case 0: b1row = rotate4BitByte(b1, b1row, mod);break;
		                 		case 1: b1row = rotate4BitByte(b1, b1row, mod);break;
		                 		default: break;
		              		}
		              		getScannedBuffer[(yy1 * ScanSize) + tempScanSize] = b1row;
		              		x1--;
		 				}// for x2 
		             	yy1--;
					}// for y1
					DataBuffer = null;
					DataBuffer = getScannedBuffer; 
					tempBuffer = null;
					getScannedBuffer = null;
				}
				/*8 Bit ROTATE_180*/
				else if (BitsPerPixel == 8){
					// For 8 bits, 180 degrees is one reversal of the whole buffer. This matches a
					// pixel rotation only when ScanSize equals the width, with no row padding.
					int len = tempBuffer.length - 1;
					int pixel;
					// The loop stops at half the length, so the middle byte of an odd-length
					// buffer stays in place.
					for (i = 0; i < (len + 1) >> 1; i++) {
						pixel = tempBuffer[i];
						tempBuffer[i] = tempBuffer[len - i];
						tempBuffer[len - i] = (byte) (pixel & 0xff);
					}
					DataBuffer = null;
					DataBuffer = tempBuffer;
					tempBuffer = null;
				}
			}
			else if(DataBuffer instanceof int[]){
				int dummy = 0;
				int[] tempBuffer = (int[])DataBuffer;
				/*24 Bit ROTATE_180*/
				int len = tempBuffer.length - 1;
				// For 24 bits the int buffer is reversed end to end, which is exact only when
				// there is one int per pixel and no row padding.
				for (i = 0; i < (len + 1) >> 1; i++) {
					dummy = tempBuffer[i];
					tempBuffer[i] = tempBuffer[len - i];
					tempBuffer[len - i] = dummy;
				}
				DataBuffer = null;
				DataBuffer = tempBuffer;
				tempBuffer = null;
			}  
		}
		else if(angle == ROTATE_90 || angle == ROTATE_270){
			int dummy = 0;
			//flip and rotate buffer by 90 degrees
			Dimension d = new Dimension(ImageDimension.height, ImageDimension.width);
			//width and height are interchanged	
			if(BitsPerPixel == 1)
				dummy = (d.width + 7) >> 3;
			else if (BitsPerPixel == 4)
				dummy = (d.width + 1) >> 1;
			else if (BitsPerPixel == 8) 
				dummy = d.width;
			else if(BitsPerPixel == 24)
				dummy = d.width;
			if(DataBuffer instanceof byte[]){
				// The output is laid out with stride dummy and d.height rows, and it is preset to
				// 0xFF so that 1-bit clearing works as in the 180 case.
				rotatedPixels = new byte[dummy * d.height];
				byte[] tempBuffer = (byte[])DataBuffer;
				for (i = 0; i < rotatedPixels.length; i++)
					rotatedPixels[i] = (byte) 0xff;
				/*1 BIT*/
				if( BitsPerPixel == 1){ 
					// For 90 degrees, source row y1 goes to column d.width-1-y1 and source column
					// x2 goes to row x2. For 270, row y1 goes to column y1 and column x2 goes to
					// row d.height-1-x2.
					xx1 = d.width - 1;
					if (angle == ROTATE_270) {
						xx1 = 0;
					}
					int tempScanSize = 0;
					for (y1 = 0; y1 < ImageDimension.height; y1++) {
						if (angle == ROTATE_270) x1 = d.height - 1;
						else x1 = 0;
						for (x2 = 0; x2 < ImageDimension.width; x2++) {
							div = x2 % 8;
		 					bytes1 = x2/8; 
		 					b1 = tempBuffer[(y1 * ScanSize) + bytes1];
		 					
		 					tempScanSize = xx1/8;
		 					mod = xx1 % 8;
		 					b1row = rotatedPixels[(x1 * dummy) + tempScanSize]; // this value may be 0xFF
		 					
		 					switch (div) {
		 						case 0: if ((b1 & 0x80) == 0) b1row = rotateByte(b1row, mod); break;
		                 		case 1: if ((b1 & 0x40) == 0) b1row = rotateByte(b1row, mod); break;
		                 		case 2: if ((b1 & 0x20) == 0) b1row = rotateByte(b1row, mod); break;
		                 		case 3: if ((b1 & 0x10) == 0) b1row = rotateByte(b1row, mod); break;
		                 		case 4: if ((b1 & 0x08) == 0) b1row = rotateByte(b1row, mod); break;
		                 		case 5: if ((b1 & 0x04) == 0) b1row = rotateByte(b1row, mod); break;
		                 		case 6: if ((b1 & 0x02) == 0) b1row = rotateByte(b1row, mod); break;
		                 		case 7: if ((b1 & 0x01) == 0) b1row = rotateByte(b1row, mod); break;								
		                 		default:break;
		              		}
		              		rotatedPixels[(x1 * dummy) + tempScanSize] = b1row;
							if (angle == ROTATE_270) x1--;
							else x1++;				
						} // for x2
						if (angle == ROTATE_270) xx1++;
						else xx1--;   
					} //for y1 
				}
				// This is a separate if, not an else-if, so after the 1-bit branch the else-if
				// chain below is still tested, though it cannot match.
				if (BitsPerPixel == 4){ 
					xx1 = d.width - 1;
					if (angle == ROTATE_270) {
						xx1 = 0;
					}
					int tempScanSize = 0;
					for (y1 = 0; y1 < ImageDimension.height; y1++) {
						if (angle == ROTATE_270) x1 = d.height - 1;
						else x1 = 0;
						for (x2 = 0; x2 < ImageDimension.width; x2++) {
							div = x2 % 2; 
		 					bytes1 = x2/2; 
		 					b1 = tempBuffer[(y1 * ScanSize) + bytes1]; 
		 					tempScanSize = xx1/2; 
		 					mod = xx1 % 2;
		 					b1 = (byte)(((div == 0 ? (b1 >> 4) : b1) & 0x0F) * 0x11);
		 					b1row = rotatedPixels[(x1 * dummy) + tempScanSize];
		 					switch (div) {
		 						case 0: b1row = rotate4BitByte(b1, b1row, mod); break;
		                 		case 1: b1row =  rotate4BitByte(b1, b1row, mod); break;							
		                 		default:break;
		              		}
		              		rotatedPixels[(x1 * dummy) + tempScanSize] = b1row;
							if (angle == ROTATE_270) x1--;
							else x1++;				
						} 
						if (angle == ROTATE_270) xx1++;
						else xx1--;   
					} 
				}				
				/*8 Bit ROTATE_90 & ROTATE_270 */
				else if (BitsPerPixel == 8){ 
					xx1 = d.width - 1;
					if (angle == ROTATE_270) {
						xx1 = 0;
					}
					for (y1 = 0; y1 <ImageDimension.height; y1++) {
						if (angle == ROTATE_270) x1 = d.height - 1;
						else x1 = 0;
						for (x2 = 0; x2 < ImageDimension.width; x2++) {
							int index = (y1 * ScanSize) + x2;	
							rotatedPixels[(x1 * dummy) + xx1] = tempBuffer[index];
							if (angle == ROTATE_270) x1--;
							else x1++;				
						}
						if (angle == ROTATE_270) xx1++;
						else xx1--;   
					}
				}
				/* Switch buffers */
				ScanSize = dummy;
				ImageDimension = d;
				DataBuffer = null;
				DataBuffer = rotatedPixels;
				rotatedPixels = null;
				tempBuffer = null;
			}
			else if(DataBuffer instanceof int[]) {
				rotatedTrueBuffer = new int[dummy * d.height];
				int[] tempBuffer = (int[])DataBuffer; 
				if (BitsPerPixel == 24) { 
					xx1 = d.width - 1;
					if (angle == ROTATE_270) {
						xx1 = 0;
					}
					for (y1 = 0; y1 < ImageDimension.height; y1++) {
						if (angle == ROTATE_270) x1 = d.height - 1;
						else x1 = 0;
						for (x2 = 0; x2 < ImageDimension.width; x2++) {
							int index = (y1 * ScanSize) + x2;	
							rotatedTrueBuffer[(x1 * dummy) + xx1] = tempBuffer[index];
							if (angle == ROTATE_270) x1--;
							else x1++;				
						}	
						if (angle == ROTATE_270) xx1++;
						else xx1--;   
					}      
				}
				ScanSize = dummy;
				ImageDimension = d;
				DataBuffer = null;
				DataBuffer = rotatedTrueBuffer;
				rotatedTrueBuffer = null;
				tempBuffer = null;
			}
			// The public image properties are kept in step only for 90 and 270 degrees; the other
			// angles do not change the size.
			m_ImageProperties.iWidth = d.width;
			m_ImageProperties.iHeight = d.height;
		}
		// All rows are marked as available so that cutSingleRow does not wait on a rotated buffer.
		NoOfRowsSet = ImageDimension.height;
		rotatedPixels = null;
	}
	/**************************************************************************************************************
		Function Name									: rotate4BitByte
		Description 									: Rotate a byte for 4-Bit data
		Input Parameters 							: srcByte - image pixel source byte
                                       dstByte  - image pixel Destination byte
                                       scanM - nibble position in the destination byte
		Output Parameters							: None
		Return Value 								: byte
  **************************************************************************************************************/
	private byte rotate4BitByte(byte srcByte, byte dstByte, int scanM){
		// scanM 0 writes the high nibble and 1 writes the low nibble; in both cases the value is
		// taken from the same nibble position of srcByte.
		switch (scanM) {
        case 0:dstByte = (byte) (((srcByte & 0xF0) | (dstByte & 0x0F)) & 0xFF);
             	break;
		case 1:dstByte = (byte) (((dstByte & 0xF0) | (srcByte & 0x0F)) & 0xFF);	
			break;		
        default:dstByte = srcByte;
             	break;
        }
        return dstByte;
	}
	/********************************************************************************************************************
		Function Name									: rotateByte
		Description 									: Clears one bit of a byte for 1-Bit data
		Input Parameters 							: dummy - byte to be changed 
                                       mod - bit position, 0 for the most significant bit to 7 for the least significant bit 
		Output Parameters							: None
		Return Value 								: byte
 	********************************************************************************************************************/
	private byte rotateByte(byte dummy, int mod){
		int mask1 = 0;							
		// Clears bit 7-mod (mod 0 is the most significant bit); any mod outside 0..7 returns the
		// byte unchanged.
		switch (mod) {
        case 0:
             	mask1 = 0x7f & dummy;
			dummy =  (byte) (mask1 & 0xff);
             	break;
            case 1:
             	mask1 = 0xbf & dummy;
			dummy =  (byte) (mask1 &0xff);
             	break;
            case 2:
             	mask1 = 0xdf & dummy;
			dummy = (byte) (mask1 &0xff);
             	break;
            case 3:
             	mask1 = 0xef & dummy;
			dummy =  (byte)(mask1 &0xff);
             	break;
            case 4:
             	mask1 = 0xf7 & dummy;
			dummy =  (byte)(mask1 &0xff);
             	break;
            case 5:
             	mask1 = 0xfb & dummy;
			dummy =  (byte) (mask1 &0xff);
             	break;
            case 6:
             	mask1 = 0xfd & dummy;
			dummy =  (byte)(mask1 &0xff);
             	break;
            case 7:
             	mask1 = 0xfe & dummy;
			dummy =  (byte)(mask1 &0xff);
             	break;								
            default:break;
        }
        return dummy;							
	}							    		
    /**************************************************************************************
		Function Name       : resizeImageBuffer
		Description	         : Resize image buffer keeping the aspect ratio
		Input Parameters    : size - maximum width or height of the resized image
		Output Parameters 	: No Output	
		Return Value			: void	
	***************************************************************************************/
	public void resizeImageBuffer(int size) throws NGIMException {
		int x = 0, y = 0;
		// Fits the image inside size by size while keeping the aspect ratio. For example,
		// 2000x1000 with size 500 gives 500x250. A square image that is too large is scaled
		// by its width; a tall one by its height.
		if (ImageDimension.width > size && ImageDimension.width >= ImageDimension.height) {
       		x = size;
      		// The result is truncated, so a very flat image can get height 0.
      		y = (int) (ImageDimension.height * (size / (double)ImageDimension.width));
      	}
      	else if (ImageDimension.height > ImageDimension.width && ImageDimension.height > size) {
       		y = size;
			x = (int) (ImageDimension.width * (size / (double)ImageDimension.height));
	  	} else {
        	x = ImageDimension.width;
        	y = ImageDimension.height;
		}
  		resizeImageBuffer(x, y);
	}
  	/**************************************************************************************
		Function Name       	: resizeImageBuffer
    		Description				: Resize image buffer 
		Input Parameters    	: x - New width of resized image
							      	  y - New height of resized image
		Output Parameters		: No Output	
		Return Value			: void	
	***************************************************************************************/
	public void resizeImageBuffer(int x, int y) throws NGIMException {
    	// No need to resize when the size is unchanged
		if ((ImageDimension.width == x) && (ImageDimension.height == y))
			return;
		// The source tile always covers the whole image at origin 0,0, so x and y are both 0 in
		// the offsets below.
		SourceTileCoordinates =  new Rectangle(ImageDimension.width, ImageDimension.height);   
		// accumulators are indexed by destination column
		alphas = new float[Math.max(ImageDimension.width, x)];
		// 1-bit images get no colour accumulators; a 1-bit image that is not grey is refused by
		// zoomColor, and the catch below passes that on.
		if(BitsPerPixel != 1) {
			reds = new float[Math.max(ImageDimension.width, x)];
			greens = new float[Math.max(ImageDimension.width, x)];
			blues = new float[Math.max(ImageDimension.width, x)];
		}		
		int SourceTileWidth = (int) SourceTileCoordinates.width;
		OriginalArea = (float) SourceTileWidth * (float) SourceTileCoordinates.height;
		switch(BitsPerPixel) {
			case 1 : 
          		// With x equal to 0, BeforePixels is 0, so FullBytes is width/8 and
          		// RemainingPixels is width%8. For example, width 13 gives 1 full byte and 5
          		// pixels.
          		BeforePixels = ((SourceTileCoordinates.x & 0x07) == 0) ? 0 : (8 - (SourceTileCoordinates.x & 0x07));
	  				FullBytes = (SourceTileWidth - BeforePixels) >> 3;
	      			RemainingPixels = (SourceTileWidth - BeforePixels) & 0x07;
          		break;
		        case 4:
		         	BeforePixels = SourceTileCoordinates.x & 0x01;  
		                FullBytes = (SourceTileWidth - (int) BeforePixels) >> 1;
		                RemainingPixels = (SourceTileWidth- (int) BeforePixels) & 0x01;
		               	break;    
			case 8: 
			// For 8 and 24 bits, FullBytes counts pixels per row rather than bytes.
			case 24: FullBytes = SourceTileWidth;
      				break;
		}  	
		try {
			// The new size and buffer are committed only after zoom returns. If zoom throws, the
			// image is left as it was and the error is passed on, but the accumulators and tile
			// fields have already been replaced.
			Object scaledBuffer = zoom(DataBuffer,ImageDimension.width,ImageDimension.height,x,y);
			ImageDimension.width = x;
			ImageDimension.height = y; 
			DataBuffer = null;
			DataBuffer = scaledBuffer;
			scaledBuffer = null;
			// Grey and 1-bit results become 8-bit grey. All others become packed 24-bit
			// RGB, so palette colour images are turned into true colour.
			if(isGrey == true || BitsPerPixel == 1) {
				colormodel = GrayColorModel;
				BitsPerPixel = 8;
				m_ImageProperties.iImageType = ImageProperties.IMAGETYPE_BYTE_COLOR;
			}
			else {
				colormodel = RGBColorModel;
				BitsPerPixel = 24;
				m_ImageProperties.iImageType = ImageProperties.IMAGETYPE_BYTE_RGB;
			}
			m_ImageProperties.iWidth = x;	
			m_ImageProperties.iHeight = y;
			m_ImageProperties.ColorModelObj = colormodel;
			// The resized buffer has no row padding, so the stride equals the new width.
			ScanSize = x;
		} catch(Exception e){
			throw e instanceof NGIMException ? (NGIMException) e : new NGIMException(e.toString());
		}
	}
	/**************************************************************************************
		Function Name       : zoom
		Description	         : This function resizes the image
		Input Parameters    : inputBitmap - Buffer which stores the image
				                SourcePixelWidth - Source image width
			                    SourcePixelHeight - Source image height
			                    DestinationPixelWidth - Width to which image to be resized
			                    DestinationPixelHeight - Height to which image to be resized
		Output Parameters 	: No Output	
		Return Value			: Object
	***************************************************************************************/
	protected Object zoom(Object inputBitmap,int SourcePixelWidth,int SourcePixelHeight,int DestinationPixelWidth,int DestinationPixelHeight) throws NGIMException, Exception, Error {
		// A grey source is read as a byte buffer, whatever its BitsPerPixel.
		if (isGrey == true)
      		return zoomGrey((byte[]) inputBitmap, SourcePixelWidth,SourcePixelHeight, DestinationPixelWidth, DestinationPixelHeight);
		return zoomColor(inputBitmap,SourcePixelWidth,SourcePixelHeight, DestinationPixelWidth, DestinationPixelHeight);
	}
	/**************************************************************************************
		Function Name       	: zoomGrey
		Description				: This function resizes the Greyed image
		Input Parameters    	: srcBitmap - Buffer which stores the image
			                      	  SourcePixelWidth - Source image width
			                      	  SourcePixelHeight - Source image height
			                      	  DestinationPixelWidth - Width to which image to be resized
			                      	  DestinationPixelHeight - Height to which image to be resized
		Output Parameters 	: No Output	
		Return Value			: Object
	***************************************************************************************/
	private Object zoomGrey(byte[] srcBitmap, int SourcePixelWidth, int SourcePixelHeight, int DestinationPixelWidth, int DestinationPixelHeight) throws NGIMException, Exception, Error {
		int PixelColor;
		int Weight;
		int mb, lb, lc, le, bb;
		float gray = 0.0f;
		int 	y, iterator1, iterator2, rowStart, DestinationRow;
		byte[] resultArr;
		// Area-weighted box resampling with integer weights. Each source pixel is split into
		// DestinationPixelWidth horizontal units and each destination pixel into SourcePixelWidth
		// units, so the two grids meet on a common Sw*Dw scale. Rows use the same scheme with
		// heights.
		byte[] scanRowArr = new byte[SourcePixelWidth];
      	resultArr = new byte[DestinationPixelHeight * DestinationPixelWidth];
		try {
			mb = 0;
			iterator2 = 0;
			y = 0;
			// lc is the share of the current source row that is still unused. mb is the share
			// still needed to finish the current destination row. Both count in units where one
			// source row is DestinationPixelHeight and one destination row is SourcePixelHeight.
			lc = DestinationPixelHeight;
	    	while (y < SourcePixelHeight) 
			{
           		cutSingleRow(srcBitmap, y, scanRowArr);
           		if (mb == 0) {
                	for (lb = 0; lb < DestinationPixelWidth; lb++)
                    	alphas[lb] = 0.0f;
                // A new destination row starts; it needs SourcePixelHeight units of vertical
                // overlap.
                mb = SourcePixelHeight;
              	}
              	if (lc < mb)
                  	lb = lc;
              	else
                  	lb = mb;
              	bb = 0;
              	DestinationRow = 0;
              	iterator1 = 0;
			  	le= SourcePixelWidth;
			  	while (bb < SourcePixelWidth) 
				{
                 	if(iterator1 == 0) 
					{
                    	iterator1 = DestinationPixelWidth;
                    	PixelColor = scanRowArr[bb];
						PixelColor &= 0xFF;                                            
						// Only the red palette entry is used as the grey level, so the palette
						// must be grey (equal channels).
						gray = Palette_Red[PixelColor];
                 	}
                	if (iterator1 < le)
                  		Weight = iterator1;
                 	else
                  		Weight = le;
                 	// The weight is horizontal overlap times vertical overlap, and the total per
                 	// destination pixel is Sw*Sh, which is OriginalArea. For example, for 4 to 2
                 	// columns each source pixel adds 2 units to one output column, and 2 pixels
                 	// fill the 4 units needed.
                 	alphas[DestinationRow] += gray * Weight * lb;
                 	if ((iterator1 -= Weight) == 0)
                  		bb++;
                 	if ((le -= Weight) == 0) {
                  		DestinationRow++;
                  		le = SourcePixelWidth;
                 	}
              	}
              	if ((mb -= lb) == 0) 
			  	{
                 	calcRow( resultArr, iterator2, DestinationPixelWidth);
                 	// When downsizing, lb stays below SourcePixelHeight, so this loop runs only
                 	// when a full source row spans more than one destination row. In that case the
                 	// finished row is copied into the next rows instead of being summed again.
                 	while(((lc -= lb) >= lb) && (lb==SourcePixelHeight)) 
				 	{
                    	rowStart = iterator2 * DestinationPixelWidth;
                    	iterator2++;
                    	// Replication of line if consequently some lines are to be set
                    	System.arraycopy(resultArr, rowStart,resultArr,iterator2 * DestinationPixelWidth, DestinationPixelWidth);                    	
                 	}
                 	iterator2++;
              	}
              	else
                 	lc -= lb;
              	// The source row is fully used only when lc reaches 0. Otherwise the same row is
              	// read again for the next destination row.
              	if (lc == 0) 
			  	{
                 	lc = DestinationPixelHeight;
                 	y++;
              	}
           	}
		}
		catch(Exception exception){
		}		
		scanRowArr = null;
      	return resultArr;
   }
   
   /**************************************************************************************
		Function Name       	: zoomColor
		Description				: This function resizes the Colored image
		Input Parameters    	: srcBitmap - Buffer which stores the image
			                      	  SourcePixelWidth - Source image width
			                      	  SourcePixelHeight - Source image height
			                      	  DestinationPixelWidth - Width to which image to be resized
			                      	  DestinationPixelHeight - Height to which image to be resized
		Output Parameters 	: No Output	
		Return Value			: int[]
	***************************************************************************************/
	private int[] zoomColor(Object srcBitmap, int SourcePixelWidth, int SourcePixelHeight, int DestinationPixelWidth, int DestinationPixelHeight)
                            throws NGIMException, Exception, Error {
		int PixelColor, Weight, mb, lb, lc, le, bb;             
		int y, iterator1, iterator2, rowStart, DestinationRow;
		float aPixels = 0.0f, red = 0.0f, green = 0.0f, blue = 0.0f, PixelValue;
		byte[] scanRowArr = null;
		int[] resultArr;
		int[] scanRowTrueArr = null;
	    resultArr = new int[DestinationPixelHeight * DestinationPixelWidth];
      	if((BitsPerPixel == 4) || (BitsPerPixel == 8))
        	scanRowArr = new byte[SourcePixelWidth];
	 	else if(BitsPerPixel == 24)
	  		scanRowTrueArr = new int[SourcePixelWidth];	
	  	else throw(new NGIMException(-7020));  
	  	mb = 0;
	  	iterator2 = 0;
	  	y = 0;
	  	lc = DestinationPixelHeight;
	  	while (y < SourcePixelHeight) 
		{
           	int pixelIndex = 0;      	    
           	if (BitsPerPixel == 24)
            		cutSingleRow((int[])srcBitmap,y,scanRowTrueArr);
           	else
		    	cutSingleRow((byte[]) srcBitmap, y, scanRowArr);
           	if(mb == 0) 
			{
              	for (lb = 0; lb < DestinationPixelWidth;lb++) 
			  	{
                 	alphas[lb] = 0.0f;
                 	reds[lb] = 0;
                 	greens[lb] = 0;
                 	blues[lb] = 0;
              	}
              	mb = SourcePixelHeight;
           	}
           	if (lc < mb)
              	lb = lc;
           	else
              	lb = mb;
           	bb = 0;
           	DestinationRow = 0;
           	iterator1 = 0;
           	le = SourcePixelWidth;
	   		while (bb < SourcePixelWidth) 
			{
              	if (iterator1 == 0) 
			  	{
                 	iterator1 = DestinationPixelWidth;
                 	// Palette pixels count as fully opaque. For 24-bit pixels the alpha is read
                 	// from the pixel.
                 	aPixels = 0xFF;
                 	switch(BitsPerPixel) 
					{
                  		case 4:                    
										PixelColor = scanRowArr[pixelIndex + bb];
										PixelColor &= 0xFF;                                            
										red = Palette_Red[PixelColor];
         		            	  	green = Palette_Green[PixelColor];
										blue  = Palette_Blue[PixelColor];
                                 		break;
                         
                  		case 8:						 
										PixelColor = scanRowArr[pixelIndex + bb];
									  PixelColor &= 0xFF;
										red = Palette_Red[PixelColor];
         		              	green = Palette_Green[PixelColor];
										blue  = Palette_Blue[PixelColor];
								break;
                  		case 24: 
			   				PixelColor = scanRowTrueArr[bb + pixelIndex];
			   				aPixels = RGBMask.getAlpha(PixelColor);
			   				// The row from cutSingleRow for int buffers has already been bitwise
			   				// inverted, so 255 minus each channel restores the original value.
			   				// Alpha comes from the inverted word, whose alpha bits were forced on
			   				// there.
			   				red = (float)(255 - RGBMask.getRed(PixelColor));
									green  = (float)(255 - RGBMask.getGreen(PixelColor));
									blue = (float)(255 - RGBMask.getBlue(PixelColor));
									
							break;
                 }//switch
              }//if             
              if (iterator1 < le)
                  Weight = iterator1;
              else
                  Weight = le;

              PixelValue = (float) Weight * lb;
			  
              alphas[DestinationRow] += PixelValue * aPixels;
              reds[DestinationRow] += PixelValue * red;
              greens[DestinationRow] += PixelValue * green;
              blues[DestinationRow] += PixelValue * blue;
              if ((iterator1 -= Weight) == 0)
                  bb++;
              if ((le -= Weight) == 0) 
			  {
                 DestinationRow++;
                 le = SourcePixelWidth;
              }
           	}    
           	if ((mb -= lb) == 0) 
			{
              	calcRow( resultArr, iterator2, DestinationPixelWidth);
              	while(((lc -= lb) >= lb) && (lb==SourcePixelHeight)) 
			  	{
                  	rowStart = iterator2 * DestinationPixelWidth;
           	       	iterator2++;
                  	// Replication of line if consequently some lines are to be set 
                  	System.arraycopy(resultArr,rowStart,resultArr,iterator2 * DestinationPixelWidth,DestinationPixelWidth);
                  
              	}
              	iterator2++;
           	}
           	else
               	lc -= lb;
           	if (lc == 0) 
			{
				lc = DestinationPixelHeight;
               	y++;
           	}
	   	}       
       	scanRowTrueArr = null;
       	scanRowArr = null;
       	return resultArr;
	}
   	/**************************************************************************************
		Function Name       	: calcRow
		Description				: setPixels for calculation of alphas, reds, greens and blues
		Input Parameters    	: resultArr - Output Buffer 
			                    	  iterator - Used to form an resultArr value
			                    	  DestinationPixelWidth - Destination Pixel Width
		Output Parameters 	: No Output	
		Return Value			: void
	***************************************************************************************/
	private void calcRow( int[] resultArr, int iterator, int DestinationPixelWidth) 
	{
		int a, r, g, b;
		int pixelIndex = iterator * DestinationPixelWidth;
	   	for (int col = 0; col < DestinationPixelWidth; col++) 
	   	{
        	// Each sum is divided by OriginalArea to give the mean, rounded to nearest, and
        	// clamped to 0..255.
        	a = (int) ((alphas[col] / OriginalArea) + 0.5f);
            r = (int) ((reds[col]/ OriginalArea) + 0.5f);
            g = (int) ((greens[col] / OriginalArea) + 0.5f);
            b = (int) ((blues[col]/ OriginalArea) + 0.5f);
            if(a < 0)
                a = 0;
            else if(a > 255)
                a = 255;
            if(r < 0)
                r = 0;
            else if(r > 255)
                r = 255;
            if(g < 0)
                g = 0;
            else if(g > 255)
                g = 255;
            if(b < 0)
                b = 0;
            else if(b > 255)
                b = 255;

            resultArr[pixelIndex++] = ((a << 24) | (r << 16) | (g << 8) | (b));
        }
	}
  	/**************************************************************************************
		Function Name       	: calcRow
		Description				: setPixels for calculation of alphas only
		Input Parameters    	: resultArr - Output Buffer 
			                      	  iterator - Used to form an resultArr value
			                      	  DestinationPixelWidth - Destination Pixel Width
		Output Parameters 	: No Output	
		Return Value			: void
	***************************************************************************************/
	private void calcRow(byte[] resultArr, int iterator, int DestinationPixelWidth) {
    	int pixelIndex = iterator * DestinationPixelWidth;
		int rangecolor;
		for (int col = 0; col < DestinationPixelWidth; col++) {
        	// The grey version truncates instead of rounding, and it only caps the high end, since
        	// the sums are never negative for palette values in 0..255.
        	rangecolor = (int) (alphas[col] / OriginalArea);
        	resultArr[pixelIndex++] = (byte) (rangecolor > 255 ? 255 : rangecolor & 0xFF);
    	}
	}
  	/**************************************************************************************
			Function Name       : cutSingleRow
			Description			: Decompose tile from source buffer 
			Input Parameters    : sourceBuffer - Buffer from which source has be copied 
			            			   srcY - Source Height
            					   destinationBuffer - Destination buffer
			Output Parameters 	: No Output	
		    Return Value			: void
	***************************************************************************************/
    private void cutSingleRow(byte[] sourceBuffer, int srcY, byte[] destinationBuffer) throws Exception {
    	int sourceP = 0, destP = 0, Bytes = 0, count = 0;
    	srcY += SourceTileCoordinates.y; // Skip unnecessary rows of sourceBuffer
    	// Blocks until the loader has filled row srcY. NoOfRowsSet must be advanced by another
    	// thread, or this polls every second forever; interrupts are swallowed.
    	try { // Wait till data arrived 
        	while(NoOfRowsSet <= srcY) {
       			try { 
       				Thread.sleep(1000);
       			} catch(InterruptedException exception) 
				{
			  		;// Thread was interrupted before the time
       			} 
			}
       		switch(BitsPerPixel) {
            case 1:  // Bitmap 1 bit per pixel
          		sourceP = (srcY * ScanSize) + (SourceTileCoordinates.x / 8);
          		if (BeforePixels > 0) 
				{
              		// Bits are taken from 1<<BeforePixels down to 1<<1. This path is never used
              		// while the tile x is 0.
              		for(count = BeforePixels; count >= 1; count--) {
             			Bytes = sourceBuffer[sourceP];
                  		destinationBuffer[destP++] = (byte) ((Bytes & (1 << count)) == 0 ? 0 : 1);
            		}
           			sourceP++;
         		}                                    
         		if(FullBytes > 0) {
          			for (count = 0; count < FullBytes; count++) {
                 		Bytes = ((int) sourceBuffer[sourceP++]) & 0xFF;
                 		Bytes = Bytes << 3;
                 		// Each source byte expands to 8 one-byte pixels through an
                 		// 8-entry-per-byte table, found at offset byte*8.
                 		System.arraycopy(TableStore.Extract1Bit, Bytes,destinationBuffer, destP,8);
                 		destP += 8;
              		}
		  		}
		  		if (RemainingPixels > 0) 
				{
			  		// The leftover pixels come from the top bits of the last, partial byte, most
			  		// significant first.
			  		for(count = 7; count> 7 - RemainingPixels; count--)
			  		{
			          	Bytes = sourceBuffer[sourceP];
                                        destinationBuffer[destP++] = (byte) ((Bytes & (1 << count)) == 0 ? 0 : 1);
			  		}
           		}
		  		break;
		    case 4: int SrcP = 0;
                SrcP = (srcY * ScanSize) + (SourceTileCoordinates.x / 2);
                if (BeforePixels > 0) {
                 	destinationBuffer[destP++] = (byte) (sourceBuffer[SrcP] & 0x0F);
                 	SrcP++;
                }
                int b1;
                if (FullBytes > 0){ 
                 	for (count = 0; count < FullBytes; count++) {
                     	b1 = ((int) sourceBuffer[SrcP++]) & 0xFF;
                     	b1 = b1 << 1;
                     	// Each byte expands to two palette indexes through a 2-entry-per-byte
                     	// table at offset byte*2.
                     	System.arraycopy(TableStore.Extract4Bit, b1,destinationBuffer, destP,2);
                     	destP += 2;
                	}
		  		}
                if (RemainingPixels > 0) {
                 	b1 = sourceBuffer[SrcP];
                 	// A final odd pixel sits in the high nibble of the last byte.
                 	destinationBuffer[destP++] = (byte) ((b1 & 0xF0)>>4);
                }
				break;			
            case 8: // 8-bit per pixel
               	System.arraycopy(sourceBuffer,(srcY * ScanSize) + 
               	SourceTileCoordinates.x,destinationBuffer, destP,FullBytes);
               	break;
            case 24: // rgb image
               	// A byte source for 24 bits is read as 3 bytes per pixel with no padding, and
               	// FullBytes*3 bytes are copied.
               	System.arraycopy(sourceBuffer, (srcY * ImageDimension.width * 3) + (SourceTileCoordinates.x * 3),destinationBuffer,destP, FullBytes * 3);
            	break;
        	} // end of switch/case
		}
		catch (Exception exception) 
		{
			throw exception;
		}
	}
	/**************************************************************************************
		Function Name       	: cutSingleRow
		Description				: Decompose tile from source buffer 
		Input Parameters    	: sourceBuffer - Buffer from which source has be copied 
			                      	  srcY - Source Height
             					  destinationBuffer - Destination buffer
		Output Parameters 	: No Output	
		Return Value			: void
	***************************************************************************************/
    private void cutSingleRow(int[] sourceBuffer,int srcY,int[] destinationBuffer)  throws Exception, Error 
    {
    	int srcXpels, icount;
    	srcY += SourceTileCoordinates.y; // Skip unnecessary rows of sourceBuffer
   		while(NoOfRowsSet <= srcY) 
		{
         	try {    
            	Thread.sleep(1000);
         	} 
	   		catch(InterruptedException exception) 
			{
			    ;// Thread was interrupted before the time
     		} 
	  		}
		// End waiting  
  		srcXpels = (srcY * ImageDimension.width) + SourceTileCoordinates.x;
       	int temp = RGBMask.getAlphaMask();	      
		for(icount = 0; icount < FullBytes; icount++) 
		{
			// Each pixel is bitwise inverted and its alpha bits are forced on; zoomColor undoes
			// the colour inversion.
			destinationBuffer[icount] = (temp | (~sourceBuffer[srcXpels + icount])) & 0xFFFFFFFF;				
        }
	}
	public void finalize() throws Throwable
	{
		alphas =null;
		reds=null;
		greens=null;
		blues=null;
		SourceTileCoordinates=null;		
		super.finalize();
	}
	// Copies the region from left/top to right/bottom into a new image
	public NG_BufferedImageOperations getRegion(int left,int top,int right,int bottom)
	{
		NG_BufferedImageOperations regionImage=null;
		try
		{
			int i,j,src,dest,newdest,newwidth,newHeight;
			byte[] destBytes;
			// A region that lies entirely outside the image is rejected. Partly outside regions
			// are clipped below.
			if(left > ImageDimension.width || top> ImageDimension.height || right<0|| bottom<0 )
			{
				throw new NGIMException(-7037); 	
			}			
			if(left < 0)
				left = 0;
			if(right >= ImageDimension.width)
				right = ImageDimension.width - 1;
			if(top <0)
				top = 0;
			if(bottom >= ImageDimension.height)
				bottom = ImageDimension.height - 1;
				
			// right and bottom are inclusive, so the size is right-left+1. For example, left 10
			// and right 19 give 10 columns. Edges past the image are clipped to the last column
			// or row.
			newwidth = right-left+1;
			if(newwidth > ImageDimension.width)
				newwidth = ImageDimension.width;
			newHeight = bottom - top+ 1;	
			if(newHeight > ImageDimension.height)
				newHeight = ImageDimension.height;	
				
			regionImage= new NG_BufferedImageOperations();
        	regionImage.m_ImageProperties = new ImageProperties();
			
			switch(BitsPerPixel)
			{
				case 24:
					int[] srctemp1 =(int[])DataBuffer;
					int[] desttemp1 = new int[newwidth*newHeight];
					// 8- and 24-bit copies step by the image width, not ScanSize, so they assume
					// rows have no padding.
					src = top * ImageDimension.width + left;
					dest=0;
					
					for(i=0; i< newHeight; i++)
					{
						for(j=0; j<newwidth; j++)
						{
							desttemp1[dest] = srctemp1[src + j];							
							dest++;
						}
						src = src + ImageDimension.width;
					}	
					regionImage.DataBuffer = desttemp1;
					regionImage.ScanSize = newwidth;
					regionImage.m_ImageProperties.iImageType=ImageProperties.IMAGETYPE_INT_COLOR;
					desttemp1 = null;
					srctemp1 = null;				
				break;
				case 8:
					byte[] srctemp2 =(byte[])DataBuffer;
					byte[] desttempBytes = new byte[newwidth*newHeight];
					src = top * ImageDimension.width + left;
					dest=0;
					
					for(i=0; i< newHeight; i++)
					{
						for(j=0; j<newwidth; j++)
						{
							desttempBytes[dest] = srctemp2[src + j];							
							dest++;
						}
						src = src + ImageDimension.width;
					}	
					regionImage.DataBuffer = desttempBytes;
					regionImage.ScanSize = newwidth;
					if(isGrey == true)
						regionImage.m_ImageProperties.iImageType=ImageProperties.IMAGETYPE_BYTE_GREY;
					else 
						regionImage.m_ImageProperties.iImageType=ImageProperties.IMAGETYPE_BYTE_COLOR;						
					desttempBytes = null;
					srctemp2 = null;				
				break;
				
				case 4:
					byte[] srctempBytes =(byte[])DataBuffer;
					byte[] unpackTempbuffer;
					src = 0;
					if(newwidth % 2 ==0)
						dest = newwidth /2;
					else 
						dest = (newwidth /2) + 1;
					// The 4-bit source stride is taken as ceil(width/2); for example, width 7
					// gives 4 bytes. The new image's stride is set the same way from the new
					// width.
					if(ImageDimension.width % 2 ==0)
						newdest = ImageDimension.width /2;
					else 
						newdest = (ImageDimension.width /2) + 1;	
					
					regionImage.ScanSize = dest;
					unpackTempbuffer = new byte[newdest*2];
					destBytes = new byte[dest * newHeight];
					for(i=0; i< newHeight; i++)
					{
						Generic.Unpack_4Bit(srctempBytes, ((top+i)*newdest), newdest, unpackTempbuffer, 0);
						Generic.packTo4Bit(unpackTempbuffer, left, newwidth, destBytes, i * dest);
					
					}
					regionImage.DataBuffer = destBytes;
					if (isGrey == true)
				  		regionImage.m_ImageProperties.iImageType = ImageProperties.IMAGETYPE_4BIT_GREY;
				  	else
					  	regionImage.m_ImageProperties.iImageType = ImageProperties.IMAGETYPE_4BIT_COLOR;
					srctempBytes = null;
					unpackTempbuffer = null;
					destBytes = null;

				break;
				case 1: 
				default:				
					byte[] srctempBytes1 =(byte[])DataBuffer;
					byte[] unpackTempbuffer1;
					src = 0;
					if(newwidth % 8 ==0)
						dest = newwidth /8;
					else 
						dest = (newwidth /8) + 1;
					// The 1-bit source stride is taken as ceil(width/8) and is not read from
					// ScanSize.
					if(ImageDimension.width % 8 ==0)
						newdest = ImageDimension.width /8;
					else 
						newdest = (ImageDimension.width /8) + 1;	
					
					regionImage.ScanSize = dest;
					// Each packed source row is unpacked to one byte per pixel; then newwidth
					// pixels starting at left are packed again into the new row.
					unpackTempbuffer1 = new byte[newdest*8];
					destBytes = new byte[dest * newHeight];
					for(i=0; i< newHeight; i++)
					{
						Generic.Unpack_1Bit(srctempBytes1, ((top+i)*newdest), newdest, unpackTempbuffer1, 0);
						Generic.packTo1Bit(unpackTempbuffer1, left, newwidth, destBytes, i * dest);
					
					}
					regionImage.DataBuffer = destBytes;
					regionImage.m_ImageProperties.iImageType = ImageProperties.IMAGETYPE_BINARY;
					srctempBytes1 = null;
					unpackTempbuffer1 = null;
					destBytes = null;
				break;	

			}// switch
			//General information copying from the source image
			regionImage.BitsPerPixel = BitsPerPixel;
			// The new image's ImageDimension must already exist after construction, since only its
			// fields are set here.
			regionImage.ImageDimension.height = newHeight;
			regionImage.ImageDimension.width = newwidth;
			regionImage.colormodel = this.colormodel;	
			regionImage.m_iBMask = this.m_iBMask;
			regionImage.XDPI = this.XDPI;
			regionImage.YDPI = this.YDPI;
			regionImage.NoOfColors = this.NoOfColors;
			// Palettes are copied, not shared, so changing the region's palette leaves this image
			// unchanged.
			if(this.Palette_Red != null)
			{
				regionImage.Palette_Red = new int[Palette_Red.length];
				System.arraycopy(this.Palette_Red,0,regionImage.Palette_Red,0,this.Palette_Red.length);
			}
			if(this.Palette_Green != null)
			{
				regionImage.Palette_Green = new int[Palette_Green.length];
				System.arraycopy(this.Palette_Green,0,regionImage.Palette_Green,0,this.Palette_Green.length);
			}			
			if (Palette_Blue != null)
			{
				regionImage.Palette_Blue = new int[Palette_Blue.length];
				System.arraycopy(this.Palette_Blue,0,regionImage.Palette_Blue,0,this.Palette_Blue.length);
			}
			// All rows count as available, so waiting code does not block on the new image.
			regionImage.NoOfRowsSet = newHeight;
			regionImage.isPropertiesSet = this.isPropertiesSet;
			regionImage.isImageComplete = this.isImageComplete;
			regionImage.isGrey = this.isGrey;
			regionImage.is_hflip = this.is_hflip;
			regionImage.is_vflip = this.is_vflip;
			regionImage.m_ImageProperties.ColorModelObj = this.m_ImageProperties.ColorModelObj;
			regionImage.m_ImageProperties.iXDpi = this.m_ImageProperties.iXDpi;
			regionImage.m_ImageProperties.iYDpi = this.m_ImageProperties.iYDpi;
			regionImage.m_ImageProperties.iWidth = newwidth;
			regionImage.m_ImageProperties.iHeight = newHeight;
			regionImage.m_ImageProperties.iScanSize = this.m_ImageProperties.iScanSize;
			regionImage.m_ImageProperties.sFormat = this.m_ImageProperties.sFormat;
			regionImage.m_ImageProperties.iCompression = this.m_ImageProperties.iCompression;
			regionImage.m_ImageProperties.iNoOfColors = this.m_ImageProperties.iNoOfColors;
			regionImage.isPackingRequired = this.isPackingRequired;
			// hints and random are shared by reference with this image.
			regionImage.hints = this.hints;
			regionImage.random = this.random;
			regionImage.isimageToBeAdded = this.isimageToBeAdded;
			regionImage.m_iBufferFilledTillLocation = this.m_iBufferFilledTillLocation;
			regionImage.m_iTotalRowsSet = this.m_iTotalRowsSet;
			regionImage.is_Negate = this.is_Negate;
			regionImage.is_Image15Bit = this.is_Image15Bit;
			regionImage.is_Image16Bit = this.is_Image16Bit;
			regionImage.m_iRMask = this.m_iRMask;
			regionImage.m_iGMask = this.m_iGMask;
			regionImage.m_iBMask = this.m_iBMask;
		}
		catch(Exception e)
		{
			// On failure the exception is printed and null is returned.
			e.printStackTrace();
			regionImage = null;
		}
		return regionImage;
	}
}
/*********************************************************************** 
			END OF FILE
**********************************************************************/
