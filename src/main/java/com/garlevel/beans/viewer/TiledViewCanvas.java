package com.garlevel.beans.viewer;

import com.garlevel.niplj.operations.NG_ImageProducer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Canvas of the Viewer. It keeps the produced tiles, each with its rectangle on the scaled image,
 * and paints them shifted by the scroll offsets tx and ty.
 */
public class TiledViewCanvas extends Canvas
{
	Viewer imageViewer;
	MediaTracker tracker;
	public boolean newImage = true;
	public int heightdone;
	/**
	 * paint translates by -tx, -ty, and AnnotationViewer adds them to mouse positions.
	 */
	public int tx, ty;
	public boolean displayAnnotations;
	Vector ImageList = new Vector();
	Image OffImage;
	Graphics OffGraphics;
	/**
	 * paint clips to this size. Both are 0 until setClip, so nothing is drawn before that.
	 */
	int ClipWidth, ClipHeight;
	boolean isImageDisplayed;

	public TiledViewCanvas(MediaTracker m, int w, int h, Viewer viewer)
	{
		tracker = m;
		imageViewer = viewer;
		setSize(w, h);
	}

	/**
	 * Called after the viewer was resized: the off-screen buffer is dropped and the next paint
	 * clears the screen.
	 */
	public void setCanvasSize(int w, int h)
	{
		setSize(w, h);
		if(OffImage!=null)
			OffImage.flush();
		OffImage = null;
		OffGraphics = null;
		newImage = true;
	}

	public void flushImages()
	{
		Enumeration e = ImageList.elements();
		while(e.hasMoreElements())
		{
			TileReference t = (TileReference)e.nextElement();
			if(t.image!=null)
			{
				// Each image leaves the tracker before it is flushed. heightdone restarts at 0 for
				// the next tiles.
				tracker.removeImage(t.image);
				t.image.flush();
			}
		}
		ImageList.removeAllElements();
		heightdone = 0;
	}

	/**
	 * (Re)creates the off-screen buffer at the canvas size, which the Viewer has just set to the
	 * scaled image size, and clears it from x,y.
	 */
	public void setOffscreen(int x, int y)
	{
		Dimension d = getSize();
		// createImage needs a positive size, so nothing is made before the canvas has one.
		if(d.width<=0 || d.height<=0)
			return;
		// The buffer is recreated only when the size changed.
		if(OffImage==null || OffImage.getWidth(this)!=d.width || OffImage.getHeight(this)!=d.height)
		{
			if(OffImage!=null)
				OffImage.flush();
			OffImage = createImage(d.width, d.height);
		}
		// createImage returns null while the canvas is not displayable.
		if(OffImage!=null)
		{
			OffGraphics = OffImage.getGraphics();
			OffGraphics.setColor(getBackground());
			OffGraphics.fillRect(x, y, d.width, d.height);
		}
	}

	public void setClip(int w, int h)
	{
		ClipWidth = w;
		ClipHeight = h;
	}

	/**
	 * While the first tile arrives its rows are shown as they come: the whole image is let through
	 * the clip and each delivery repaints (Component.imageUpdate).
	 */
	public void setDisplayRowise(boolean rowise)
	{
		if(rowise)
			setClip(imageViewer.ResizeDimension.width, imageViewer.ResizeDimension.height);
	}

	public void addImage(TileReference t)
	{
		ImageList.addElement(t);
	}

	/**
	 * A finished tile marks the canvas for the "CanvasPainted" event.
	 */
	public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h)
	{
		if((flags & ALLBITS)!=0)
			isImageDisplayed = true;
		return super.imageUpdate(img, flags, x, y, w, h);
	}

	public void paint(Graphics g)
	{
		Enumeration	Ttt;
		TileReference t = null;
		boolean	loading=false;

		// The first paint after a new image or a resize clears the whole canvas, outside the clip
		// as well.
		if(newImage)
		{
			g.setColor(getBackground());
			g.fillRect(0,0,getSize().width, getSize().height);
			newImage = false;
		}

		g.clipRect(0,0,ClipWidth,ClipHeight);

		if(ImageList!=null && ImageList.size()>0)
		{
			// The clip was set before the translation, so it stays in canvas coordinates whatever
			// the scroll.
			g.translate( -tx, -ty);
			Ttt = ImageList.elements();
			while(Ttt.hasMoreElements())
			{
				t = (TileReference)Ttt.nextElement();
				g.drawImage(t.image,t.coordinates.x,t.coordinates.y,this);
			}
			// A black edge is drawn where a scrollbar is hidden, marking the image border.
			g.setColor(Color.black);
			if(!imageViewer.horzDisplayed)
				g.fillRect(imageViewer.ResizeDimension.width-1, 0, 3, imageViewer.ResizeDimension.height);
			if(!imageViewer.vertDisplayed)
				g.fillRect(0, imageViewer.ResizeDimension.height-1, imageViewer.ResizeDimension.width, 3);
		}

		// Loading is judged by the last tile's producer alone. No tiles counts as loading.
		if(t!=null)
			loading = !((NG_ImageProducer)t.image.getSource()).isAllDone;
		else
			loading = true;

		// The event fires after a tile finished since the last paint, or on every paint once the
		// last tile is done.
		if(isImageDisplayed || !loading)
		{
			isImageDisplayed=false;
			imageViewer.generateErrorEvent( "CanvasPainted");
		}
	}

	public void update(Graphics g)
	{
		// Canvas.update would clear the whole area before painting. Calling paint directly avoids
		// that, and paint clears only on newImage.
		paint(g);
	}
}
