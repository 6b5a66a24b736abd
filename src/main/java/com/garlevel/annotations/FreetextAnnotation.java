package com.garlevel.annotations;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * Free text and its variants: sticky note, text stamp, image stamp and note. The text holds its
 * line breaks as '\u012c'; the font fields follow the Windows values (weight 700 bold, italic 255,
 * underlined 1, strikeOut 1) and height is the font height in pixels of the page image.
 */
public class FreetextAnnotation extends BaseAnnotations {

	public boolean isTextStamp, isStickyNote, isImageStamp, isNotes;
	public String strLine = "";
	public String strFontName = "Arial";
	public int height = 12;
	public int weight = 400;
	public int italic, underlined, strikeOut;
	/** Image of an image stamp: the one given to NG_Annotations, or the one its Stamp loaded. */
	public Image stampImage;
	public String strStampFile;

	private boolean display = true;
	private Rectangle rectangle;
	private int fontHeight;

	/**
	 * Works out the view rectangle and font size that drawAnnotation uses, so this runs before it.
	 */
	public void setAnnotationAttributes(double xFactor, double yFactor, int iWidth, int iHeight, float drawScale)
	{
		int x1 = (int) (x_startPoint * xFactor);
		int x2 = (int) (x_endPoint * xFactor);
		int y1 = (int) (y_startPoint * yFactor);
		int y2 = (int) (y_endPoint * yFactor);
		// Both corners must pass insideImage, or nothing of the annotation is drawn, not even the
		// part inside.
		display = insideImage(x1, y1, iWidth, iHeight) && insideImage(x2, y2, iWidth, iHeight);
		rectangle = convertToRectangle(x1, y1, x2, y2);
		// Rounded to nearest and kept at least 1: height 12 at yFactor 0.04 gives 0.98, which
		// truncates to 0 and is raised to 1.
		fontHeight = (int) (height * yFactor + 0.5);
		if (fontHeight < 1)
			fontHeight = 1;
	}

	public void drawAnnotation(Graphics g, double xFactor, double yFactor, int iWidth, int iHeight, float drawScale)
	{
		if (!display)
			return;
		Rectangle r = rectangle;
		if (isImageStamp) {
			if (stampImage != null)
				g.drawImage(stampImage, r.x, r.y, r.width, r.height, null);
			return;
		}
		if (isNotes) {
			// a note shows as a small folded sheet at its start point; its text is not drawn
			int s = fontHeight < 12 ? 12 : fontHeight;
			int[] xs = { r.x, r.x + s - s / 3, r.x + s, r.x + s, r.x };
			int[] ys = { r.y, r.y, r.y + s / 3, r.y + s, r.y + s };
			g.setColor(Color.getColor("", color));
			g.fillPolygon(xs, ys, 5);
			g.setColor(Color.black);
			g.drawPolygon(xs, ys, 5);
			return;
		}
		Color textColor = Color.getColor("", color);
		if (isStickyNote) {
			// the note paper takes the colour and the text is black
			g.setColor(textColor);
			g.fillRect(r.x, r.y, r.width, r.height);
			g.setColor(Color.black);
			g.drawRect(r.x, r.y, r.width, r.height);
			textColor = Color.black;
		}
		if (isTextStamp) {
			g.setColor(textColor);
			g.drawRect(r.x, r.y, r.width, r.height);
			g.drawRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
		}
		// Only exactly 700 gives bold and exactly 255 italic; a weight of 600 draws plain.
		int style = (weight == 700 ? Font.BOLD : 0) | (italic == 255 ? Font.ITALIC : 0);
		Font font = new Font(strFontName, style, fontHeight);
		g.setFont(font);
		g.setColor(textColor);
		FontMetrics fm = g.getFontMetrics(font);
		int inset = (isStickyNote || isTextStamp) ? 3 : 0;
		int y = r.y + inset;
		// Limit -1 keeps trailing empty lines, so a final break still takes a line; empty text is
		// one empty line.
		for (String line : strLine.split("\u012c", -1)) {
			y += fm.getAscent();
			int x = r.x + inset;
			if (isTextStamp)
				x = r.x + (r.width - fm.stringWidth(line)) / 2;
			g.drawString(line, x, y);
			int w = fm.stringWidth(line);
			if (underlined == 1)
				g.drawLine(x, y + 1, x + w, y + 1);
			if (strikeOut == 1)
				g.drawLine(x, y - fm.getAscent() / 3, x + w, y - fm.getAscent() / 3);
			y += fm.getDescent() + fm.getLeading();
		}
	}
}
