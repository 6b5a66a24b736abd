/*
 * Carries an image's pixel width and height, resolution, decode filter and the PDF page size. The
 * getters are public but the setters are package-private, so only classes in this package can fill
 * an instance and other callers can only read it.
 */
package com.garlevel.niplj.codec.pdf;

public class PdfProperties 
{
    private int xResolution;

    private int yResolution;

    private int height;

    private int width;

    private PdfFilter filter;

    /**
     * The page size is kept as floats, unlike the int pixel dimensions above.
     */
    private float pdfPageWidth;

    private float pdfPageHeight;

    public int getXResolution() {
        return xResolution;
    }

    void setXResolution(int xResolution) {
        this.xResolution = xResolution;
    }

    public int getYResolution() {
        return yResolution;
    }

    void setYResolution(int yResolution) {
        this.yResolution = yResolution;
    }

    public int getHeight() {
        return height;
    }

    void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    void setWidth(int width) {
        this.width = width;
    }

    public PdfFilter getFilter() {
        return filter;
    }

    void setFilter(PdfFilter filter) {
        this.filter = filter;
    }

    /**
     * The constant names match PDF stream filter names; the filter field stays null until
     * setFilter is called, because no default is assigned.
     */
    public enum PdfFilter {
        UNKNOWN,
        FLATEDECODE,
        JBIG2DECODE,
        CCITTFAXDECODE,
        LZWDECODE,
        DCTDECODE,
    }

    public float getPDFPageWidth() {
        return pdfPageWidth;
    }

    void setPDFPageWidth(float PDFPageWidth) {
        this.pdfPageWidth = PDFPageWidth;
    }

    public float getPDFPageHeight() {
        return pdfPageHeight;
    }

    void setPDFPageHeight(float PDFPageHeight) {
        this.pdfPageHeight = PDFPageHeight;
    }
}
