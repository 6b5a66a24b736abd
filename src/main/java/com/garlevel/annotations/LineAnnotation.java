/*
 * Draws a straight-line annotation, dashed when style is 1, with arrowheads at the start, end or
 * both when the arrow style is 2, 3 or 4. setAnnotationAttributes must run first: it places the
 * username label box, scales the endpoints into pixels, derives the drawn thickness, hides the
 * line when an endpoint falls outside the scaled image, and copies the points into the temp_
 * fields with y negated. drawAnnotation then draws the body and builds each arrowhead from two
 * legs at 30 degrees either side of the line. Each leg goes through drawThickLine, which fills a
 * polygon and, in arrow mode, clips it against the main line using points that getIntersection
 * stores between the two leg calls.
 */
package com.garlevel.annotations;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 *  This class will assist the NG_Annotations class in drawing the LineAnnotation.
 * @exclude
 */
public class LineAnnotation extends BaseAnnotations {
    /**
     * style drives both the body and the arrows: 1 selects a dashed body, and its value is copied
     * into temp_style, where 2 puts an arrow at the start, 3 at the end and 4 at both.
     */
    public int thickness, style, arrows;
    /**
     * thickness converted by getGDIvalue for the current zoom, clamped to at least 1; used for the
     * body, the dashes and the arrow legs.
     */
    private int temp_thickness;
    /**
     * Set false by setAnnotationAttributes when either scaled endpoint is outside the image;
     * drawAnnotation then draws nothing.
     */
    private boolean display = true;
    /**
     * x1..y2 are the scaled pixel endpoints in screen orientation; the temp_ points are the same
     * with y negated, and drawAnnotation reorders them so the start has the smaller x. Bottom*
     * hold the far ends of the two start-arrow legs.
     */
    private int x1, y1, x2, y2, BottomX1, BottomY1, BottomX2, BottomY2, temp_x_startPoint, temp_y_startPoint, temp_x_endPoint, temp_y_endPoint;
    private int temp_style;
    /**
     * Mode flags read by drawThickLine: isArrow switches to leg polygons, and isArrowSecond marks
     * the second leg, which reuses the intersection points stored by the first.
     */
    private boolean isArrow, isArrowSecond;
    private Point upperArrowPoint = new Point(); //used for storing calculating intersection point of upper arrow line and outer box
    private Point lowerArrowPoint = new Point(); //used for storing calculating intersection point of lower arrow line and outer box
    /**
     * When true, setAnnotationAttributes uses dFactor_Y as the zoom factor for the thickness.
     */
    public boolean m_IsWangAnnotation = false;
    public int m_iZonePartitionID;

    /**
     * Uses only state prepared by setAnnotationAttributes; the scale and size parameters are not
     * read here. The swap below writes back into the fields, so later draws find the points
     * already ordered and do not swap again.
     */
    public void drawAnnotation(java.awt.Graphics g, double dFactor_X, double dFactor_Y, int iNewDocWidth, int iNewDocHeight, float currentzoomfactor) {
        if (!display)
            return;
        int angle = 0;
        double angle1 = 0, angle2 = 0;
        if (m_IsWangAnnotation) {
            float f_factor = (float) dFactor_Y;
        }
        boolean vert = false, horiz = false;
        double theta;
        g.setColor(Color.getColor("", color));
        if (style == 1) //dashed line
            drawDashedLine(g, x1, y1, x2, y2, 5, 5);
        else
            drawThickLine(g, x1, y1, x2, y2, temp_thickness);
        // Orders the points left to right so the atan angle and the leg offsets below always point
        // along the line, swapping styles 2 and 3 so the arrowhead stays on the same physical end.
        // Example: start (50,-10), end (10,-30), style 2 becomes start (10,-30), end (50,-10),
        // style 3.
        if (temp_x_startPoint > temp_x_endPoint) {
            int temp_x_swap = temp_x_startPoint;
            temp_x_startPoint = temp_x_endPoint;
            temp_x_endPoint = temp_x_swap;
            temp_x_swap = temp_y_startPoint;
            temp_y_startPoint = temp_y_endPoint;
            temp_y_endPoint = temp_x_swap;
            if (temp_style == 2)
                temp_style = 3;
            else if (temp_style == 3)
                temp_style = 2;
        }
        // A vertical line would divide by zero in atan, so 90 degrees is set directly.
        if (temp_x_startPoint == temp_x_endPoint) { //vertical line
            angle = 90;
            theta = angle * (Math.PI / 180);
            vert = true;
        } else if (temp_y_startPoint == temp_y_endPoint) { //horizontal line
            angle = 0;
            theta = angle * (Math.PI / 180);
        } else {
            // dx is positive after the swap, so theta lies between -90 and 90 degrees. Example:
            // start (0,0), end (40,-30) gives atan(-0.75), about -0.644 rad.
            theta = Math.atan((double) (temp_y_endPoint - temp_y_startPoint) / (temp_x_endPoint - temp_x_startPoint));
        }
        //getting angle between horizontal and intersection angle of arrow
        angle1 = theta + ((Math.PI * 30) / 180);
        // The two legs sit at theta plus and minus 30 degrees.
        angle2 = theta - ((Math.PI * 30) / 180);
        //getting lenght of arrow
        int length = 5 + (2 * temp_thickness);
        // Leg offsets are truncated toward zero. Example: theta 0, length 7 gives (6,3) and
        // (6,-3).
        int x3 = (int) (length * Math.cos(angle1));
        int y3 = (int) (length * Math.sin(angle1));
        int x4 = (int) (length * Math.cos(angle2));
        int y4 = (int) (length * Math.sin(angle2));
        // True when the end lies higher than the start in the negated frame, i.e. the line rises
        // on screen.
        if (temp_y_startPoint < temp_y_endPoint) {
            horiz = true;
        }
        // At the start the offsets are added, so the legs point from the tip back along the line
        // toward the end. Example: start (10,-20) with offset (6,3) gives a leg end at (16,-17).
        if (temp_style == 2 || temp_style == 4) { //arrow at the start point
            BottomX1 = temp_x_startPoint + x3;
            BottomY1 = temp_y_startPoint + y3;
            BottomX2 = temp_x_startPoint + x4;
            BottomY2 = temp_y_startPoint + y4;
            // For a vertical line running downward in this frame, theta is still 90 degrees, so
            // the y offsets are mirrored to keep the legs pointing toward the other end.
            if (!horiz) {
                if (vert) {
                    BottomY1 = temp_y_startPoint - y3;
                    BottomY2 = temp_y_startPoint - y4;
                }
            }
            // Order matters: the first leg, drawn with isArrowSecond false, computes and stores
            // the intersection points, and the second leg reuses them. Both flags are cleared
            // afterward so the body and dashes draw as plain polygons.
            isArrow = true;
            // y is negated back to screen coordinates for drawing.
            drawThickLine(g, temp_x_startPoint, -temp_y_startPoint, BottomX1, -BottomY1, temp_thickness);
            isArrowSecond = true;
            drawThickLine(g, temp_x_startPoint, -temp_y_startPoint, BottomX2, -BottomY2, temp_thickness);
            isArrowSecond = false;
            isArrow = false;
        }
        if (temp_style == 4 || temp_style == 3) { //arrow at the end point
            // At the end the offsets are subtracted, so the legs point back toward the start.
            int endX1 = temp_x_endPoint - x3;
            int endY1 = temp_y_endPoint - y3;
            int endX2 = temp_x_endPoint - x4;
            int endY2 = temp_y_endPoint - y4;
            if (!horiz) {
                if (vert) {
                    endY1 = temp_y_endPoint + y3;
                    endY2 = temp_y_endPoint + y4;
                }
            }
            isArrow = true;
            drawThickLine(g, temp_x_endPoint, -temp_y_endPoint, endX1, -endY1, temp_thickness);
            isArrowSecond = true;
            drawThickLine(g, temp_x_endPoint, -temp_y_endPoint, endX2, -endY2, temp_thickness);
            isArrowSecond = false;
            isArrow = false;
        }
    }

    /**
     * Width 1 draws a single pixel line. Otherwise it draws the centre line and fills a
     * quadrilateral offset perpendicular to the segment. The zero-length test looks at the whole
     * annotation's temp_ points, not at this segment.
     */
    private void drawThickLine(Graphics g, int x1, int y1, int x2, int y2, int thickness) {
        // The thick line is in fact a filled polygon
        if (thickness == 1) {
            g.drawLine(x1, y1, x2, y2);
            return;
        }
        double dx = x2 - x1, dy = y2 - y1;
        if ((temp_x_startPoint != temp_x_endPoint) || (temp_y_startPoint != temp_y_endPoint)) //skip when the line has zero length
            g.drawLine(x1, y1, x2, y2);
        double angle;
        // A vertical segment uses PI, which gives a horizontal step of -thickness with y_step 0.
        // Example: thickness 4 gives x_step -4, y_step 0.
        if (x1 == x2)
            angle = Math.PI;
        else
            angle = Math.atan(dy / dx) + (Math.PI * 90) / 180;
        // Truncation can make the step shorter than the thickness. The loop below grows both
        // components until the step length reaches at least thickness. Example: a 45-degree
        // segment (both deltas positive) with thickness 3 gives angle 135 degrees and step (-2,2)
        // of length 2.83; one pass gives (-3,3) of length 4.24, which ends the loop.
        int x_step = (int) (thickness * Math.cos(angle));
        int y_step = (int) (thickness * Math.sin(angle));
        // grow the step until it spans the full thickness
        double unknown_o = (Math.sqrt(x_step * x_step + y_step * y_step) - thickness);
        while (unknown_o < 0) {
            // When dx and dy have opposite signs or one is zero, the perpendicular points into the
            // first quadrant, so both components are increased. Otherwise x_step is negative, and
            // decreasing it widens the step.
            if (((x1 - x2) * (y1 - y2)) <= 0) {
                x_step = x_step + 1;
                y_step = y_step + 1;
            } else {
                x_step = x_step - 1;
                y_step = y_step + 1;
            }
            unknown_o = (Math.sqrt(x_step * x_step + y_step * y_step) - thickness);
        }
        // Splits the step so the band is centred on the segment. An odd step puts the extra pixel
        // on the positive side: a step of 3 gives 1 on one side and 2 on the other.
        int x_half = x_step / 2;
        int y_half = y_step / 2;
        if (!isArrow) {
            int xPoints[] = {(x1 - x_half), (x2 - x_half), (x2 + (x_step - x_half)), (x1 + (x_step - x_half))};
            int yPoints[] = {(y1 - y_half), (y2 - y_half), (y2 + (y_step - y_half)), (y1 + (y_step - y_half))};
            g.fillPolygon(xPoints, yPoints, 4);
        } else { //IF LINE HAS ARROW
            if ((temp_x_startPoint != temp_x_endPoint) || (temp_y_startPoint != temp_y_endPoint)) { //skip when the line has zero length
                if (!isArrowSecond) {
                    // These Rectangles hold line segments rather than boxes: x,y is one point and
                    // width,height the other. r1 is the annotation line in screen y, and r2 and r3
                    // are the two long edges of this leg's band. Their crossings with r1 become
                    // the base of the leg polygon.
                    Rectangle r1 = new Rectangle(temp_x_startPoint, Math.abs(temp_y_startPoint), temp_x_endPoint, Math.abs(temp_y_endPoint));
                    Rectangle r2 = new Rectangle((x1 - x_half), (y1 - y_half), (x2 - x_half), (y2 - y_half));
                    Rectangle r3 = new Rectangle((x1 + (x_step - x_half)), (y1 + (y_step - y_half)), (x2 + (x_step - x_half)), (y2 + (y_step - y_half)));
                    upperArrowPoint = getIntersection(r1, r2);
                    lowerArrowPoint = getIntersection(r1, r3);
                }
                // The leg polygon runs from the two intersection points on the main line to the
                // two band corners at the leg's far end.
                int xPoints[] = {Math.abs(upperArrowPoint.x), (x2 - x_half), (x2 + (x_step - x_half)), Math.abs(lowerArrowPoint.x)};
                int yPoints[] = {Math.abs(upperArrowPoint.y), (y2 - y_half), (y2 + (y_step - y_half)), Math.abs(lowerArrowPoint.y)};
                g.fillPolygon(xPoints, yPoints, 4);
                // On the second leg the points from the first leg are reused, and one more
                // quadrilateral with those two points in reverse order is filled.
                if (isArrowSecond) {
                    int xPoints1[] = {Math.abs(lowerArrowPoint.x), (x2 - x_half), (x2 + (x_step - x_half)), Math.abs(upperArrowPoint.x)};
                    int yPoints1[] = {Math.abs(lowerArrowPoint.y), (y2 - y_half), (y2 + (y_step - y_half)), Math.abs(upperArrowPoint.y)};
                    g.fillPolygon(xPoints1, yPoints1, 4);
                }
            }
        }
    }

    /**
     * Treats each Rectangle as the segment from (x,y) to (width,height), writes each as a x + b y
     * = c, and solves the pair by Cramer's rule with integer division. A zero determinant leaves
     * that coordinate at 0. Example: (0,0)-(10,10) and (0,10)-(10,0) give determinants of -200 and
     * 200 and the point (5,5).
     */
    private Point getIntersection(Rectangle r1, Rectangle r2) {
        int x1 = 0, x2 = 0, x3 = 0, y1 = 0, y2 = 0, y3 = 0;
        Point p = new Point();
        //equation of line 1 of the Rectangles ax+by=c
        int a1 = r1.y - r1.height;
        int b1 = r1.width - r1.x;
        int c1 = (r1.width * r1.y) - (r1.x * r1.height);
        //equation of line 2 of the Rectangles ax+by=c
        int a2 = r2.y - r2.height;
        int b2 = r2.width - r2.x;
        int c2 = (r2.width * r2.y) - (r2.x * r2.height);
        if ((a1 * b2 - a2 * b1) != 0)
            p.x = (c1 * b2 - c2 * b1) / (a1 * b2 - a2 * b1);
        if ((a2 * b1 - a1 * b2) != 0)
            p.y = (c1 * a2 - c2 * a1) / (a2 * b1 - a1 * b2);
        return p;
    }

    /**
     * Draws dashes dashlen long, one every dashlen + spacelen along the line, each through
     * drawThickLine at the current thickness. Example: a 20-pixel line with 5 and 5 draws dashes
     * at 0 to 5 and 10 to 15; the loop stops at 20. A zero-length line draws no dashes because 0 <
     * -dashlen fails.
     */
    private void drawDashedLine(Graphics g, int x1, int y1, int x2, int y2, double dashlen, double spacelen) {
        double distance = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)); //length of seperator line
        // Per-period and per-dash offsets are the line direction scaled to those lengths. Example:
        // a horizontal 20-pixel line gives 10 per period and 5 per dash.
        double dashdistebx = (x2 - x1) / (distance / (dashlen + spacelen));
        double dashdistance = (y2 - y1) / (distance / (dashlen + spacelen));
        double sbx = (x2 - x1) / (distance / dashlen);
        double sdy = (y2 - y1) / (distance / dashlen);
        int i = 0;
        for (double temp = 0; temp < distance - dashlen; temp += dashlen + spacelen) {
            drawThickLine(g, (int) (x1 + dashdistebx * i), (int) (y1 + dashdistance * i), (int) (x1 + dashdistebx * i + sbx), (int) (y1 + dashdistance * i + sdy), temp_thickness);
            i++;
        }
    }

    public void setAnnotationAttributes(double dFactor_X, double dFactor_Y, int iNewDocWidth, int iNewDocHeight, float currentzoomfactor) {
        Rectangle rect = convertToRectangle(x_startPoint, y_startPoint, x_endPoint, y_endPoint);
        int iFilled = (thickness / 2);
        if (iFilled <= 1)
            iFilled = 1;
        rect.x = rect.x - (iFilled / 2);
        rect.y = rect.y - (iFilled / 2);
        rect.width = rect.width + iFilled;
        rect.height = rect.height + iFilled;
        // The label is sized with a 10-point bold font. It sits one text height below an endpoint
        // chosen from the line direction, and is shifted left by its own width when it sits at the
        // right or far end.
        Font font = new Font("Arial", Font.BOLD, 10);
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
        int wght = fm.getHeight();
        int wdth = fm.stringWidth(getUsername());
        if (x_endPoint > x_startPoint) {		// if 2nd Quadrant	and if 3rd Quadrant
            if (y_startPoint > y_endPoint) { // if 2nd Quadrant
                iUsername_X_StartPoint = ((int) (x_startPoint + thickness));
                iUsername_Y_StartPoint = ((int) (y_startPoint + wght));
            } else if (y_startPoint < y_endPoint) {		// if 3rd Quadrant
                iUsername_X_StartPoint = (int) (x_endPoint - wdth);
                iUsername_Y_StartPoint = (int) (y_endPoint + wght);
            } else if (y_startPoint == y_endPoint) { // if y1=y2 is equal
                iUsername_X_StartPoint = (int) (x_endPoint - wdth);
                iUsername_Y_StartPoint = (int) (y_endPoint + wght);
            }
        } else if (x_endPoint < x_startPoint) { // if 1st Quadrant and if 4th Quadrant
            if (y_startPoint > y_endPoint) { // if 1st Quadrant
                iUsername_X_StartPoint = (int) (x_startPoint - wdth);
                iUsername_Y_StartPoint = (int) (y_startPoint + wght);
            } else if (y_startPoint < y_endPoint) {  // if 4th Quadrant
                iUsername_X_StartPoint = (int) (x_endPoint + thickness);
                iUsername_Y_StartPoint = (int) (y_endPoint + wght);
            } else if (y_startPoint == y_endPoint) {
                iUsername_X_StartPoint = (int) (x_startPoint - wdth);
                iUsername_Y_StartPoint = (int) (y_endPoint + wght);
            }
        } else if (x_startPoint == x_endPoint) { //if  x1=x2
            if (y_startPoint > y_endPoint) {
                iUsername_X_StartPoint = (int) (x_startPoint - wdth);
                iUsername_Y_StartPoint = (int) (y_startPoint);
            } else if (y_startPoint < y_endPoint) {
                iUsername_X_StartPoint = (int) (x_startPoint - wdth);
                iUsername_Y_StartPoint = (int) (y_endPoint);
            }
        }
        // The label box spans the username's pixel width and one font height from its start point.
        iUsername_X_EndPoint = iUsername_X_StartPoint + fm.stringWidth(getUsername());
        iUsername_Y_EndPoint = iUsername_Y_StartPoint + fm.getHeight();
        iUsername_Ascent = fm.getAscent();
        if (m_IsWangAnnotation)
            currentzoomfactor = (float) dFactor_Y;
        // Endpoints are scaled to the displayed document size and truncated to whole pixels.
        x1 = (int) (x_startPoint * dFactor_X);
        x2 = (int) (x_endPoint * dFactor_X);
        y1 = (int) (y_startPoint * dFactor_Y);
        y2 = (int) (y_endPoint * dFactor_Y);
        temp_thickness = getGDIvalue(thickness, currentzoomfactor);
        if (temp_thickness <= 1)
            temp_thickness = 1;
        // When an endpoint is outside the image, the method returns before updating the temp_
        // fields, so they keep their previous values, but drawAnnotation returns early anyway.
        if (!insideImage(x1, y1, iNewDocWidth, iNewDocHeight)) {
            display = false;
            return;
        }
        if (!insideImage(x2, y2, iNewDocWidth, iNewDocHeight)) {
            display = false;
            return;
        }
        display = true;
        // y is negated so the angle maths in drawAnnotation works with y increasing upward;
        // drawing negates it back.
        temp_y_startPoint = (-y1);
        temp_y_endPoint = (-y2);
        temp_x_startPoint = (x1);
        temp_x_endPoint = x2;
        temp_style = style;
    }
}
