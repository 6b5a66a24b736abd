package com.garlevel.annotations;

/**
 * This is used by NG_Annotations for do,redo,undo operations
 * @exclude
 */
class MoveOperation extends Operations {

    public int m_iInitial_X;
    public int m_iInitial_Y;
    public int m_iFinal_X;
    public int m_iFinal_Y;
    /**
     * Set when a move flips an axis; not set by setMoveParameters.
     */
    public boolean m_isXFlipped; // shows that the x-axis has been flipped
    public boolean m_isYFlipped; // shows that the y-axis has been flipped

    public MoveOperation() {
    }

    public void setMoveParameters(int m_iInitial_X,
            int m_iInitial_Y, int m_iFinal_X,
            int m_iFinal_Y) {
        this.m_iInitial_X = m_iInitial_X;
        this.m_iInitial_Y = m_iInitial_Y;
        this.m_iFinal_X = m_iFinal_X;
        this.m_iFinal_Y = m_iFinal_Y;
    }

    public void setParameters(BaseAnnotations a) {
        this.m_Annotations = a;
    }
}
