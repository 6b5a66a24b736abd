/*
 * Draws a rectangle annotation as an optional solid fill plus a border of adjustable thickness.
 * setAnnotationAttributes must run first: it right-aligns the username label under the padded
 * unscaled rectangle, scales both corners, hides the annotation when a scaled corner lies outside
 * the image, and stores a pixel box enlarged by the drawn thickness. drawAnnotation then fills
 * that box and draws nested one-pixel rectangles inward to form the border.
 */
package com.garlevel.annotations;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * This class will assist the NG_Annotations class in drawing the RectangleAnnotation.
 * @exclude
 */
public class RectangleAnnotation extends BaseAnnotations {
    public int thickness, cornerStyle, fillColor;
    public boolean filled = false;
    /**
     * Set by setAnnotationAttributes; false suppresses all drawing.
     */
    private boolean insideImage = true;
    private Rectangle rect;
    private int temp_thickness;
    /**
     * Pixel box of the outer border edge, already enlarged by the drawn thickness.
     */
    private int left, top, width, height;
    public boolean isHighLight = false;
    public boolean m_IsWangAnnotation = false;

    public void drawAnnotation(java.awt.Graphics g, double dFactor_X, double dFactor_Y, int iNewDocWidth, int iNewDocHeight, float currentzoomfactor) {
        if (!insideImage) //skip drawing when a point of the annotation lies outside the image
            return;
        if (m_IsWangAnnotation) {
            float f_factor = (float) dFactor_Y;
        }

        // The fill covers the same box as the outermost border line.
        if (filled) {
            g.setColor(Color.getColor("", fillColor));
            g.fillRect(left, top, width, height);
        }
        g.setColor(Color.getColor("", color));
        drawThickRectangle(g, left, top, width, height, temp_thickness);
    }

    /**
     * Each pass moves every side one pixel inward, so thickness n gives an n-pixel border inside
     * the box. Example: left 10, width 20, thickness 3 draws at 10/20, 11/18 and 12/16.
     */
    private void drawThickRectangle(Graphics g, int left, int top, int width, int height, int thickness) {
        for (int i = 0; i < thickness; i++) {
            g.drawRect(left, top, width, height);
            left += 1;
            top += 1;
            width -= 2;
            height -= 2;
        }
    }

    public void setAnnotationAttributes(double dFactor_X, double dFactor_Y, int iNewDocWidth, int iNewDocHeight, float currentzoomfactor) {
        Rectangle myrect = convertToRectangle(x_startPoint, y_startPoint, x_endPoint, y_endPoint);
        int iFilled = (thickness / 2);
        if (iFilled <= 1)
            iFilled = 1;
        myrect.x = myrect.x - (iFilled / 2);
        myrect.y = myrect.y - (iFilled / 2);
        myrect.width = myrect.width + iFilled;
        myrect.height = myrect.height + iFilled;
        Font font = new Font("Arial", Font.BOLD, 10);
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);

        // The label's right edge lines up with the padded rectangle's right edge, just below its
        // bottom.
        iUsername_X_StartPoint = myrect.x + myrect.width - fm.stringWidth(getUsername());
        iUsername_Y_StartPoint = myrect.y + myrect.height;
        iUsername_X_EndPoint = iUsername_X_StartPoint + fm.stringWidth(getUsername());
        iUsername_Y_EndPoint = iUsername_Y_StartPoint + fm.getHeight();
        iUsername_Ascent = fm.getAscent();
        if (m_IsWangAnnotation)
            currentzoomfactor = (float) dFactor_Y;

        int x1 = (int) (x_startPoint * dFactor_X);
        int x2 = (int) (x_endPoint * dFactor_X);
        int y1 = (int) (y_startPoint * dFactor_Y);
        int y2 = (int) (y_endPoint * dFactor_Y);

        // When a corner is outside the image, the method returns before recomputing left, top,
        // width and height, so they keep their previous values.
        if (!insideImage(x1, y1, iNewDocWidth, iNewDocHeight)) {
            insideImage = false;
            return;
        }
        if (!insideImage(x2, y2, iNewDocWidth, iNewDocHeight)) {
            insideImage = false;
            return;
        }

        insideImage = true;
        Rectangle scaledRect = convertToRectangle(x1, y1, x2, y2);
        // Clamped to at least 1 so the border is always drawn.
        temp_thickness = getGDIvalue(thickness, currentzoomfactor);
        if (temp_thickness < 1)
            temp_thickness = 1;
        // Moves out by half the thickness and grows by the whole thickness, so the border
        // straddles the outline. Example: scaled x 100, width 50, thickness 4 gives left 98, width
        // 54, with border lines at 98 to 101.
        left = scaledRect.x - (temp_thickness / 2);
        top = scaledRect.y - (temp_thickness / 2);
        width = scaledRect.width + temp_thickness;
        height = scaledRect.height + temp_thickness;
    }
}
