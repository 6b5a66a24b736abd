package com.garlevel.annotations;

/**
 * This is used by NG_Annotations for do,redo,undo operations
 * @exclude
 */
abstract class Operations {

    /**
     * The annotation this operation acts on; it stays null until setParameters is called.
     */
    BaseAnnotations m_Annotations = null;
    /**
     * Defaults to 1, which is a single annotation.
     */
    public int m_num_Of_Annotations = 1; // determines the number of annotations selected

    public abstract void setParameters(BaseAnnotations a);

    public BaseAnnotations getElement() {
        return m_Annotations;
    }
}
