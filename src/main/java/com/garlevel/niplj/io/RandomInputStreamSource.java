/*
 * Fills a RandomInputStream from one of four sources: an InputStream, a file opened for random
 * access, a byte array, or a URL connection. File and byte-array sources are handed to the
 * RandomInputStream when it is constructed. Stream and URL sources are copied chunk by chunk in
 * startReading, called directly or through run on a thread. After each chunk or failure,
 * startReading notifies the RandomInputStream. Consumers take the target from getStream, can stop
 * the copy with abortReading, and can poll isCompleteDataRead.
 */
package com.garlevel.niplj.io;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.garlevel.niplj.NIPLJ;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class RandomInputStreamSource implements Runnable {

   private URL m_URL;
   private String m_sFileName;
   private InputStream m_InputStream;
   private RandomInputStream m_RandomInputStream;
   private int m_iChunkSize;
   private int m_iTotalSize;
   private static final boolean DEBUG = false;
   /**
    * True for file and byte-array sources as well, so startReading returns at once for both of
    * them.
    */
   private boolean isSourceByteArray = false;
   /**
    * Set by abortReading and tested after each read in the copy loop, so a chunk that was read
    * after the flag was set is never written.
    */
   private boolean isAbortReading = false;
   private boolean isCompleteDataRead = false;

   public static final int DEFAULT_CHUNK_SIZE = 2500;

   public RandomInputStreamSource(InputStream is, int iChunkSize) {
      m_InputStream = is;

      // A zero or negative chunk size falls back to DEFAULT_CHUNK_SIZE, which also sizes the read
      // buffer in startReading.
      if(iChunkSize > 0)
         m_iChunkSize = iChunkSize;
      else 
         m_iChunkSize = DEFAULT_CHUNK_SIZE;	

      m_RandomInputStream = new RandomInputStream(m_InputStream, m_iChunkSize);
   }

   public RandomInputStreamSource(String fileName) throws FileNotFoundException, IOException{
	   
		// Opens the file read-only; if it cannot be opened, the exception is thrown before any
		// field is set.
		RandomAccessFile rFile = new RandomAccessFile(fileName, "r");
		m_RandomInputStream = new RandomInputStream(rFile);
		m_RandomInputStream.setFileName(fileName);
		m_sFileName = fileName;
		isSourceByteArray = true;
   }
   
   public RandomInputStreamSource(URL urlSource, int iChunkSize) {
	   this(urlSource, iChunkSize, null);
   }
   
   public RandomInputStreamSource(URL urlSource, int iChunkSize, String cookie) {
	   this(urlSource, iChunkSize, cookie, null);
   }
	
   public RandomInputStreamSource(final URL urlSource, int iChunkSize, final String cookie, final String requestMethod) {

      try {
    	  
         // On a Microsoft VM, system and network permissions are asserted before the connection is
         // opened; failures here are only logged, and construction continues.
         if(System.getProperty("java.vendor").indexOf("Microsoft") != -1) {
            try {
               PermissionID sysPID = PermissionID.SYSTEM;
               PolicyEngine.assertPermission(sysPID);
               PermissionID netPID = PermissionID.NETIO;
               PolicyEngine.assertPermission(netPID);
            } catch(Throwable t) {
				NIPLJ.IPLog.ipLog.warning(NIPLJ.IPLog.returnExceptionAsString(t));
               t.printStackTrace();
            }
         } else if(System.getProperty("java.vendor").indexOf("Netscape") != -1) {
            //do nothing
         } else if(System.getProperty("java.vendor").indexOf("Sun") != -1) {
            //do nothing
         }
      } catch(Exception e) { 
			NIPLJ.IPLog.ipLog.warning(NIPLJ.IPLog.returnExceptionAsString(e));
         e.printStackTrace();
      }

      isSourceByteArray = false;
      m_URL = urlSource;
      
	  // The connection is opened with the caller's privileges suspended, so that a restricted
	  // caller can still reach the URL.
	  AccessController.doPrivileged(new PrivilegedAction<Void>() {
		    public Void run() {
		        try {
			    	  URLConnection urlC = null;
			    	  String[] data = null;
			    	  // POST sends the query part of the URL as the request body
			    	  if(requestMethod != null && requestMethod.equals("POST")) {
			    		  data = m_URL.toString().split("\\?");
			    		  URL url = new URL(data[0]);
			    		  urlC = url.openConnection();
			    	  } else {
			    		  urlC = m_URL.openConnection();  
			    	  }			    	  
			    	  
			    	  if(cookie!=null) {
			    		  urlC.setRequestProperty("Cookie", cookie);
			    	  }
			    	  
			    	  // A body is written only when the URL had a query part; a POST to a URL
			    	  // without one sends no body.
			    	  if(requestMethod != null && requestMethod.equals("POST") && data.length > 1) {
			    		  urlC.setDoOutput(true);
			    		  OutputStream os = urlC.getOutputStream();
			    		  os.write(data[1].getBytes());
			    		  os.flush();
			    		  os.close();
			    	  }
			    	  
			    	  m_InputStream = urlC.getInputStream();
			          // getContentLength gives -1 when the length is unknown; only a positive
			          // length is used to presize the RandomInputStream.
			          m_iTotalSize = urlC.getContentLength();

			          if(m_iTotalSize>0) {
			              m_RandomInputStream = new RandomInputStream(m_iTotalSize);
			          }
			          else {
			              m_RandomInputStream = new RandomInputStream();  // by initial default
			          }
		        }
		        catch(Exception e) {
						NIPLJ.IPLog.ipLog.warning(NIPLJ.IPLog.returnExceptionAsString(e));
		            System.out.println("RandomInputStreamSource::RandomInputStreamSource: "+e.getMessage());
		            // After a failure m_InputStream stays null, so startReading later reports
		            // "Source stream could not be opened" through notifyStream.
		            if(m_RandomInputStream == null)
		                m_RandomInputStream = new RandomInputStream();
		        }
		        return null;
		    }
		});

      // The chunk size is stored after the connection is opened; only startReading uses it.
      if(iChunkSize > 0)
         m_iChunkSize = iChunkSize;
      else 
         m_iChunkSize = DEFAULT_CHUNK_SIZE;	
   }
   public RandomInputStreamSource(byte[] bData) {
        m_RandomInputStream = new RandomInputStream(bData);
        isSourceByteArray = true;
    }
   protected void finalize() {
      m_RandomInputStream = null;
      m_InputStream = null;
      m_URL = null;
   }
   
   public RandomInputStream getStream() {
      return m_RandomInputStream;
   }
   
   public void run() {
      startReading();
   }

   /**
    * Blocks until the source ends, reading is aborted, or a read fails; the finally block always
    * calls doneWrite and closes the source, even after an exception.
    */
   public void startReading() {
	   
	  if (isSourceByteArray)
		  return;

      int readBytes = 0;
      int bytes = 0;
      int totalBytesRead = 0;
      byte[] buffer = new byte[m_iChunkSize];
      isAbortReading = false;

      try {
         if(m_InputStream == null)
            throw new IOException("Source stream could not be opened");
         while((bytes = m_InputStream.read(buffer, 0, m_iChunkSize)) != -1 && !isAbortReading) {
            m_RandomInputStream.write(buffer, 0, bytes);
            totalBytesRead += bytes;
       
            // A null argument signals that new bytes are available rather than an error.
            notifyStream(null);
         }

         // For example, a declared length of 1000 with only 800 bytes received reports an
         // InterruptedIOException. The check is skipped when reading was aborted or the length was
         // unknown.
         if(!isAbortReading && m_iTotalSize>0 && (totalBytesRead < m_iTotalSize)) 
            throw new InterruptedIOException();
        
         // An empty source that raised no exception is reported as a message string instead.
         if (totalBytesRead == 0) {
              notifyStream(new String("Error Occured In Reading File"));
         }
      } catch(IOException e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
         e.printStackTrace();
         notifyStream(e);
         return;
      } finally {
         try {
            m_RandomInputStream.doneWrite();           
            if(m_InputStream!=null)
               m_InputStream.close();
         } catch(Throwable t) {
				NIPLJ.IPLog.ipLog.warning(NIPLJ.IPLog.returnExceptionAsString(t));
            t.printStackTrace();
         }
			 
         m_InputStream = null;
         Object temp =  null;
         // Also reached after a failure or an abort, so the flag means reading has ended, not that
         // it succeeded.
         isCompleteDataRead = true;
      }
   }

   public void abortReading() {
     isAbortReading = true;
   }
   
   public URL getSourceURL() {
      return m_URL;
   }   
   
   public String getSourceFileName() {
      return m_sFileName;
   }
   
   /**
    * Forwards null for progress, or an exception or message string on error, to the
    * RandomInputStream.
    */
   private void notifyStream(Object exception) {
      m_RandomInputStream.update(exception);
   }
   
   public boolean isCompleteDataRead() {
	   return isCompleteDataRead;
   }
    
}
// END OF FILE
