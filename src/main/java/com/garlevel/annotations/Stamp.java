/*
 * Holds the settings of a text or image stamp and, for image stamps, loads the picture from
 * m_sFileName treated as a URL. uploadImage starts a download thread on the owning NG_Annotations,
 * reads the stream completely, decodes it into m_StampImage, marks it uploaded and frees used
 * memory. It returns false for text stamps, for a missing file name and for any exception.
 */
package com.garlevel.annotations;

import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.io.RandomInputStreamSource;

import java.awt.Image;
import java.net.URL;

/**
 * This class will assist the NG_Annotations class in managing the Text and Regular Stamp Annotation.
 * @exclude
 */
class Stamp {

    public boolean m_IsImageStamp = true;
    public String m_sTitle;
    public String m_sText;
    public String m_sFileName;
    public int m_iColor;
    public int m_iItalic;
    public int m_iUnderlined;
    public int m_iStrikeOut;
    public int m_iBold;
    public String m_sFontName;
    /**
     * Becomes true only after a successful decode in uploadImage.
     */
    public boolean m_isImageUploaded = false;
    public Image m_StampImage;
    private NG_Annotations m_ngAnnotation;
    public int m_iFontSize;

    public Stamp(boolean isImage, NG_Annotations ng) {
        m_IsImageStamp = isImage;
        m_ngAnnotation = ng;
    }

    public boolean uploadImage() {
        if (!m_IsImageStamp) //if not image stamp
        {
            return false;
        }

        if ((m_sFileName != null) && (m_sFileName != "")) {
            try {
                RandomInputStreamSource in = new RandomInputStreamSource(new URL(m_sFileName), 5000);
                m_ngAnnotation.m_DownloadThread = new Thread(in, "ImageStampThread");
                m_ngAnnotation.m_DownloadThread.start();
                in.getStream().readFully();
                DecodeParam decodeparam = new DecodeParam(1, 128);
                m_StampImage = m_ngAnnotation.decodeStampToImage(in, decodeparam);
                m_isImageUploaded = true;
                m_ngAnnotation.freeUsedMemory();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
