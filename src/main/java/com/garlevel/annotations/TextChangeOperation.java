/*
 * Undo/redo record for a text or URL change: it holds the annotation plus the text and URL values;
 * setText_URLParameters sets both, and the other two setters each leave the other field unchanged.
 */
package com.garlevel.annotations;

/**
 * This is used by NG_Annotations for do,redo,undo operations
 * @exclude
 */
class TextChangeOperation extends Operations {

    public String m_text;
    public String m_URL;

    public void setParameters(BaseAnnotations a) {
        this.m_Annotations = a;
    }

    public void setTextParameters(String text) {
        this.m_text = text;
    }

    public void setURLParameters(String URL) {
        this.m_URL = URL;
    }

    public void setText_URLParameters(String text, String URL) {
        this.m_text = text;
        this.m_URL = URL;
    }
}
