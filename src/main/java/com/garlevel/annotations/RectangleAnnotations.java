/*
 * Applies drag moves and handle resizes to an annotation's start and end points, keeping them
 * within the document bounds. Both methods take the coordinates captured when the drag began plus
 * the total offset, so every call recomputes from those originals. A request that would leave the
 * document is ignored rather than clamped, and the same object is returned, holding its last
 * accepted values.
 */
package com.garlevel.annotations;

import java.awt.Rectangle;

/**
 * This class will assist the NG_Annotations class in moving the Rectangle Annotations.
 * @exclude
 */
public class RectangleAnnotations extends EditableAnnotations {

    public RectangleAnnotations() {
    }

    @Override
    public BaseAnnotations moveAnnotation(BaseAnnotations m_Annotations, int iDiffX, int iDiffY, int orig_x1, int orig_x2, int orig_y1, int orig_y2, int iDocWidth, int iDocHeight) {
        // All four moved coordinates must stay within 0..width and 0..height, or nothing moves.
        // Example: width 100, x2 95 and iDiffX 10 gives 105, so the annotation stays where the
        // last accepted call left it.
        if (!((orig_x1 + iDiffX >= 0) && (orig_x1 + iDiffX <= iDocWidth)
                && (orig_x2 + iDiffX >= 0) && (orig_x2 + iDiffX <= iDocWidth)
                && (orig_y1 + iDiffY >= 0) && (orig_y1 + iDiffY <= iDocHeight)
                && (orig_y2 + iDiffY >= 0) && (orig_y2 + iDiffY <= iDocHeight))) {
            return m_Annotations;
        }
        m_Annotations.x_startPoint = orig_x1 + iDiffX;
        m_Annotations.x_endPoint = orig_x2 + iDiffX;
        m_Annotations.y_startPoint = orig_y1 + iDiffY;
        m_Annotations.y_endPoint = orig_y2 + iDiffY;
        return m_Annotations;
    }

    @Override
    public BaseAnnotations resizeAnnotation(BaseAnnotations m_Annotations, int iDiffX, int iDiffY, int orig_x1, int orig_x2, int orig_y1, int orig_y2, int iSelectedHandle, int iDocWidth, int iDocHeight) {
        // Handle numbers map to points: 1 is (x1,y1), 2 is y1, 3 is (x2,y1), 4 is x2, 5 is
        // (x2,y2), 6 is y2, 7 is (x1,y2) and 8 is x1. Any other value changes nothing.
        switch (iSelectedHandle) {
            case 1:
                Rectangle re;
                // Corner handles check the rectangle built from the moved corner and the fixed
                // opposite corner. That rectangle's left and top must be at least 0, and its right
                // and bottom at most the document size.
                re = convertToRectangle(orig_x1 + iDiffX, orig_y1 + iDiffY, orig_x2, orig_y2);
                if ((re.x >= 0) && (re.y >= 0) && (re.x + re.width <= iDocWidth) && (re.y + re.height <= iDocHeight)) {
                    m_Annotations.x_startPoint = orig_x1 + iDiffX;
                    m_Annotations.y_startPoint = orig_y1 + iDiffY;
                } else {
                    return m_Annotations;
                }
                break;
            case 2:
                // Edge handles check only the one coordinate they move.
                if ((orig_y1 + iDiffY >= 0) && (orig_y1 + iDiffY <= iDocHeight)) {
                    m_Annotations.y_startPoint = orig_y1 + iDiffY;
                } else {
                    return m_Annotations;
                }
                break;
            case 7:
                re = convertToRectangle(orig_x1 + iDiffX, orig_y1, orig_x2, orig_y2 + iDiffY);
                if ((re.x >= 0) && (re.y >= 0) && (re.x + re.width <= iDocWidth) && (re.y + re.height <= iDocHeight)) {
                    m_Annotations.x_startPoint = orig_x1 + iDiffX;
                    m_Annotations.y_endPoint = orig_y2 + iDiffY;
                } else {
                    return m_Annotations;
                }
                break;
            case 8:
                if (orig_x1 + iDiffX >= 0 && orig_x1 + iDiffX <= iDocWidth) {
                    m_Annotations.x_startPoint = orig_x1 + iDiffX;
                } else {
                    return m_Annotations;
                }
                break;
            case 6:
                if (orig_y2 + iDiffY >= 0 && orig_y2 + iDiffY <= iDocHeight) {
                    m_Annotations.y_endPoint = orig_y2 + iDiffY;
                } else {
                    return m_Annotations;
                }
                break;
            case 5:
                re = convertToRectangle(orig_x1, orig_y1, orig_x2 + iDiffX, orig_y2 + iDiffY);
                if ((re.x >= 0) && (re.y >= 0) && (re.x + re.width <= iDocWidth) && (re.y + re.height <= iDocHeight)) {
                    m_Annotations.x_endPoint = orig_x2 + iDiffX;
                    m_Annotations.y_endPoint = orig_y2 + iDiffY;
                } else {
                    return m_Annotations;
                }
                break;
            case 4:
                if (orig_x2 + iDiffX >= 0 && orig_x2 + iDiffX <= iDocWidth) {
                    m_Annotations.x_endPoint = orig_x2 + iDiffX;
                } else {
                    return m_Annotations;
                }
                break;
            case 3:
                re = convertToRectangle(orig_x1, orig_y1 + iDiffY, orig_x2 + iDiffX, orig_y2);
                if ((re.x >= 0) && (re.y >= 0) && (re.x + re.width <= iDocWidth) && (re.y + re.height <= iDocHeight)) {
                    m_Annotations.x_endPoint = orig_x2 + iDiffX;
                    m_Annotations.y_startPoint = orig_y1 + iDiffY;
                } else {
                    return m_Annotations;
                }
                break;
        }
        return m_Annotations;
    }
}
