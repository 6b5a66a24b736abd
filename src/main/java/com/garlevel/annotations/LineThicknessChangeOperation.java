package com.garlevel.annotations;

/**
 * This is used by NG_Annotations for do,redo,undo operations
 * @exclude
 */
class LineThicknessChangeOperation extends Operations {

    /**
     * Line thickness kept for undoing or redoing this change.
     */
    public int m_Line_Thickness;

    public void setParameters(BaseAnnotations a) {
        this.m_Annotations = a;
    }

    public void setLineThicknessParameters(int m_Line_Thickness) {
        this.m_Line_Thickness = m_Line_Thickness;
    }
}
