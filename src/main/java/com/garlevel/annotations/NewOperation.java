package com.garlevel.annotations;

/**
 * This is used by NG_Annotations for do,redo,undo operations
 * @exclude
 */
class NewOperation extends Operations {

    /**
     * Records that an annotation was created, for undo and redo.
     */
    public NewOperation() {
    }

    public void setParameters(BaseAnnotations a) {
        this.m_Annotations = a;
    }
}
