/*
 * Draws a highlight as a filled image over the annotation's scaled rectangle, built once in each
 * visible setAnnotationAttributes call rather than on every draw. setAnnotationAttributes places
 * the username label and scales the corners. If both corners lie inside the image, it fills a
 * pixel array with the annotation color and passes it through a TransparentImageFilter.
 * drawAnnotation only copies that image to the rectangle's corner, so it needs an earlier visible
 * setAnnotationAttributes call.
 */
package com.garlevel.annotations;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;

public class HighLightAnnotation extends BaseAnnotations 
{
	private Rectangle rectangle;
	private Image img;
	
	public HighLightAnnotation()
	{
	}
	/**
	 * Cleared when either scaled corner falls outside the image; the last built image is kept but
	 * skipped.
	 */
	private boolean display = true;	
	public void drawAnnotation(Graphics g, double cur_X_Resize, double cur_Y_Resize, int imageheight, int imageWidth, float x_Resolution)
	{
		if(!display)
		{
			return;
		}
		g.drawImage( img , rectangle.x , rectangle.y,null);		
	}
	
	public void setAnnotationAttributes( double cur_X_Resize, double cur_Y_Resize, int imageheight ,int imageWidth , float x_Resolution)
	{
		// Same label placement as the freehand class, but with no pen padding.
		if ((x_startPoint > 0) && (y_startPoint > 0 ) && (x_endPoint - x_startPoint > 0) && (y_endPoint - y_startPoint > 0))
		{
			Rectangle rect = BaseAnnotations.convertToRectangle(x_startPoint, y_startPoint, x_endPoint, y_endPoint);
			Font font = new Font("Arial",Font.BOLD,10);
			FontMetrics fontMetrics = (Toolkit.getDefaultToolkit()).getFontMetrics(font);
			iUsername_X_StartPoint = rect.x + rect.width - fontMetrics.stringWidth(getUsername());
			iUsername_Y_StartPoint = rect.y + rect.height;
			iUsername_X_EndPoint = iUsername_X_StartPoint + fontMetrics.stringWidth(getUsername());
			iUsername_Y_EndPoint = iUsername_Y_StartPoint + fontMetrics.getHeight( );
			iUsername_Ascent = fontMetrics.getAscent( );			
		}
		
		int x1 = (int)(x_startPoint * cur_X_Resize);
		int x2 = (int)(x_endPoint * cur_X_Resize);

		int y1 = (int)(y_startPoint * cur_Y_Resize);
		int y2 = (int)(y_endPoint * cur_Y_Resize);

		if(!insideImage(x1, y1, imageheight, imageWidth))
		{
			display = false;
			return;
		}
		
		if(!insideImage(x2, y2, imageheight, imageWidth))
		{
			display = false;
			return;
		}

		this.rectangle = BaseAnnotations.convertToRectangle(x1, y1, x2, y2);
				
		Toolkit toolKit = Toolkit.getDefaultToolkit();
		TransparentImageFilter filter = new TransparentImageFilter( 0.5 );

		// The array is one pixel wider and taller than the rectangle; for example, width 9 and
		// height 4 give 10 by 5 = 50 pixels, with a scanline stride of width + 1.
		int[] pxls = new int[(rectangle.width + 1 ) * (rectangle.height + 1)];
		
		for (int i = 0; i < (rectangle.width + 1) * (rectangle.height + 1 ); i++)
		{
			// The color is used as is, alpha byte included, so the filter receives the color's own
			// alpha.
			pxls[i] = color;
		}
		
		img = toolKit.createImage( new MemoryImageSource( rectangle.width + 1 , rectangle.height + 1, pxls, 0, rectangle.width + 1 ) );		
		ImageProducer producer = img.getSource( );
		// The filtered image replaces the solid one.
		img = toolKit.createImage( new FilteredImageSource( producer,filter ));
		
		producer = null;
		toolKit = null;
		pxls = null;
		display = true;
	}
}
