package com.garlevel.beans.viewer;

import java.awt.Image;
import java.awt.Rectangle;

/**
 * One tile of the view: its image once produced, its rectangle on the scaled view, the rectangle
 * of the source image it samples and whether its producer has been started.
 */
class TileReference {

	Image image;
	/**
	 * paint draws the image at coordinates after the scroll shift. original_coordinates are in
	 * source pixels.
	 */
	Rectangle coordinates;
	Rectangle original_coordinates;
	boolean hasRendered;

	TileReference(Image image, Rectangle coordinates, Rectangle original_coordinates, boolean hasRendered) {
		this.image = image;
		this.coordinates = coordinates;
		this.original_coordinates = original_coordinates;
		this.hasRendered = hasRendered;
	}
}
