/*
 * Builds one RandomOutputStream for a named file, a URL connection, or a given OutputStream, and
 * getStream hands it out. The file target writes straight to disk and records the name so flush
 * can reopen it; the other two buffer everything until close.
 */
package com.garlevel.niplj.io;

import java.io.RandomAccessFile;
import java.net.URL;

public class RandomOutputStreamSource {

    private RandomOutputStream m_randomOutputStream;

    private java.io.OutputStream m_OutputStream;

   

    public RandomOutputStreamSource(String randomAccessFileName) throws java.io.IOException {
        // Mode "rw" creates the file if it is missing without truncating it, so writes start at
        // offset 0 over any existing content.
        RandomAccessFile r_RandomAccessFile = new RandomAccessFile(randomAccessFileName, "rw");

        m_randomOutputStream = new RandomOutputStream(r_RandomAccessFile);
        m_randomOutputStream.m_sRandomAccessFileName = randomAccessFileName;
    }

   

    public RandomOutputStreamSource(URL urlOfOutputSource)
            throws java.io.IOException, java.net.UnknownServiceException {

        final java.net.URLConnection connection = urlOfOutputSource.openConnection();
        // Must precede getOutputStream, which needs output enabled on the connection.
        connection.setDoOutput(true);
        // The request is sent when the answer is read, so closing the stream reads it.
        m_randomOutputStream = new RandomOutputStream(new java.io.FilterOutputStream(connection.getOutputStream()) {
            // Passes whole arrays straight through, since FilterOutputStream's inherited version
            // writes one byte at a time.
            public void write(byte[] b, int off, int len) throws java.io.IOException { out.write(b, off, len); }
            public void close() throws java.io.IOException { super.close(); connection.getInputStream().close(); }
        });

    }

   

    public RandomOutputStreamSource(java.io.OutputStream _OutputStream) throws java.io.IOException {

        // Buffered with the default 25000-byte capacity; nothing reaches the given stream until
        // close.
        m_randomOutputStream = new RandomOutputStream(_OutputStream);

    }

   

   public RandomOutputStream getStream() {

        return m_randomOutputStream;
    }

    protected void finalize() {

        m_randomOutputStream = null;

    }

}
