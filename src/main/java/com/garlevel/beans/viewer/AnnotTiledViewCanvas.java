/*
 * Paints the image tiles held in ImageList, either straight to the screen or, when annotations are
 * shown and an off-screen image exists, into that buffer first, with annotations from the parent
 * AnnotationViewer drawn over the tiles. After drawing, it checks whether the last tile's producer
 * has finished and reports "CanvasPainted" through the image viewer.
 */
package com.garlevel.beans.viewer;

import com.garlevel.niplj.operations.NG_ImageProducer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.util.Enumeration;

class AnnotTiledViewCanvas extends TiledViewCanvas
{
	/**
	 * paint casts getParent() to AnnotationViewer, so this canvas must be added to one.
	 */
	AnnotTiledViewCanvas(MediaTracker m, int x, int y, AnnotationViewer av)
	{
		super(m, x, y, av);
	}

	public void paint(Graphics g)
	{
		Enumeration	Ttt;
		TileReference t = null; 
		boolean	loading=false;
		
		// A new image clears both the screen and the off-screen buffer once, then the flag is
		// reset.
		if(newImage)
		{
			g.setColor(getBackground());
			g.fillRect(0,0,getSize().width, getSize().height);
			if(OffGraphics!=null)
			{
				OffGraphics.setColor(getBackground());
				OffGraphics.fillRect(0,0,getSize().width, getSize().height);
			}
			newImage = false;
		}

		g.clipRect(0,0,ClipWidth,ClipHeight);

		if(ImageList!=null)
		{
			if(ImageList.size()>0)
			{
				if(OffImage!=null && displayAnnotations)
				{
					OffGraphics = OffImage.getGraphics();
					// Shifting by tx and ty turns tile coordinates into positions in the visible
					// area.
					g.translate( -tx, -ty);
					Ttt = ImageList.elements();
					while(Ttt.hasMoreElements())
					{
						t = (TileReference)Ttt.nextElement();
						OffGraphics.drawImage(t.image,t.coordinates.x,t.coordinates.y,this);
					}
					if(displayAnnotations)
				{
					((AnnotationViewer)getParent()).drawAnnotations(OffGraphics);
					if(((AnnotationViewer)getParent()).isEditableAnnotationSupport)
						((AnnotationViewer)getParent()).display(OffGraphics);
				}

					OffGraphics.setColor(Color.black);
					// Draws a black strip along the right edge when horzDisplayed is false, and
					// along the bottom edge when vertDisplayed is false.
					if(!imageViewer.horzDisplayed)
						OffGraphics.fillRect(OffImage.getWidth(this)-1, 0,3,OffImage.getHeight(this));

					if(!imageViewer.vertDisplayed)
						OffGraphics.fillRect(0, OffImage.getHeight(this)-1,OffImage.getWidth(this),3);

					g.drawImage(OffImage, 0, 0, this);
				}
				else
				{
					g.translate( -tx, -ty);
					Ttt = ImageList.elements();
					while(Ttt.hasMoreElements())
					{
						t = (TileReference)Ttt.nextElement();
						g.drawImage(t.image,t.coordinates.x,t.coordinates.y,this);
					}

					if(displayAnnotations)
				{
					((AnnotationViewer)getParent()).drawAnnotations(g);
					if(((AnnotationViewer)getParent()).isEditableAnnotationSupport)
						((AnnotationViewer)getParent()).display(g);

				}
				}
			}
		}

		// Without any drawn tile, the canvas counts as not yet painted
		if(t!=null)
		{
			// Only the last tile enumerated is checked, and its source must be an
			// NG_ImageProducer.
			if(((NG_ImageProducer)t.image.getSource()).isAllDone)
				loading=false;
			else
				loading=true;
		}
		else
			loading=true;

		// The flag is cleared, so a set isImageDisplayed sends the event only once.
		if(isImageDisplayed || !loading)
		{
			isImageDisplayed=false;
			imageViewer.generateErrorEvent( "CanvasPainted");
		}
	}
	/**
	 * Calls paint directly instead of the default clear-then-paint.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}
}
