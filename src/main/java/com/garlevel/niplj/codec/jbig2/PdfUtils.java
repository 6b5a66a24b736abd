/*
 * Pulls the first JBIG2 stream out of a PDF page and turns it into a standalone stream prefixed
 * with the header bytes Jbig2Decoder reads. Extraction copies the requested page into a fresh
 * in-memory PDF with PdfCopy, then searches the serialized bytes as text for the Filter, Length
 * and stream keywords to locate the data. The archive entry points read a PDF record from a file
 * or stream and write it to a temporary file, because extraction takes a path, then send the
 * result to the caller's OutputStream. IsPDF_ImagePDF runs a similar keyword search on page 1 to
 * test for a JBIG2Decode filter.
 */
package com.garlevel.niplj.codec.jbig2;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStream;
import com.garlevel.niplj.io.RandomOutputStreamSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class PdfUtils
{
	/**
	 * pageNumber is 1-based and must lie in 1..page count, or -6009 is thrown; a PDF with no pages
	 * gives -6008. The result is 13 header bytes followed by Length bytes taken from just after
	 * the first stream keyword that follows the first Filter entry.
	 */
	public static byte[] retrieveJBIG2FromPDF(String pdfFile,int pageNumber) throws NGIMException, Exception
	{
		try 
		{
			PdfReader reader = new PdfReader(pdfFile);
		
			int pageCount = reader.getNumberOfPages();
											
			if( pageCount <= 0 )
				throw new NGIMException(-6008);
            
            if( pageNumber < 1 || pageNumber > pageCount )
            	throw new NGIMException(-6009);
		
			int pageSize = pageNumber ;
			
			Rectangle rect = reader.getPageSizeWithRotation(pageSize);
			
			Document document = new Document( rect );
			
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			
			// Copying the single page into a new document gathers that page's objects, image
			// stream included, into one small buffer to search.
			PdfCopy copy = new PdfCopy(document, outputStream);
						
			document.open();
			
			PdfImportedPage ipage = copy.getImportedPage(reader, pageSize);
						
			copy.addPage( ipage );
			
			copy.freeReader(reader);
			
			document.close();
			
			document = null;

            outputStream.close(); 

            byte[] byteStream = outputStream.toByteArray();

            // ISO-8859-1 maps each byte to exactly one char, so string indexes below are also byte
            // offsets into byteStream.
            String strStream = new String(byteStream, "ISO-8859-1");            
                        
            outputStream = null;   
            
            String	suffixString    = null;
            String	mediaBoxString  = null;
            String	len    = null;
            String	err   = null;            
            
            int lindex   = 0;
            int index    = -1;
            int l        = 0;
            int c        = 0;
            int i        = 0;
            
            int k ;
            
            try
            {
                // A missing Filter, Length or slash gives an index of -1, so the substring calls
                // throw and -6010 is raised.
                index = strStream.indexOf("Filter");

                mediaBoxString = strStream.substring(index);            
                
                l =  index;                

                lindex =  mediaBoxString.indexOf("Length");
				
				suffixString = mediaBoxString.substring( lindex );
				
				l = l + lindex;
				
				mediaBoxString = null;                
				
				index = suffixString.indexOf("/");                
				
				// Skips the 7 characters of Length plus the following separator and stops at the
				// next slash: Length 5120/Filter yields 5120, while Length 5120 / leaves a
				// trailing space, so parseInt fails and -6010 is thrown.
				len = suffixString.substring( 7, index );            
			}
			catch(IndexOutOfBoundsException e){ throw new NGIMException(-6010); }	
			
            if( len == null )
            	throw new NGIMException(-6010);
            
            try{ c = Integer.parseInt( len );}
            catch( NumberFormatException ex )
            { throw new NGIMException( -6010);}
            
            System.out.println(" jbig2Length " +c);
            
            if( c <= 0 )
            	throw new NGIMException(-6010);            
                                   
            // Data start is Filter's offset plus Length's offset after it plus the position of
            // stream after that, plus 7 for the six letters and one end-of-line byte: Filter at
            // 100, Length 40 chars later and stream 20 chars after that gives byte 167.
            l = l + ( suffixString.indexOf("stream") + 7 );
            
            suffixString = null;            
                                    
            // The 13 bytes are the 8 bytes ValidFileHeader compares, a flags byte 0x01 and four
            // zero bytes. In JB2ParseFile the 0x01 sets bit 0, which runs the segment loop, and
            // leaves bit 1 clear, so the four zero bytes are read as the int before the first
            // header.
            byte[] jbig2Data = new byte[c+13];
            
            byte[] bypassjb2Header = { (byte)0x97,(byte)0x4a,(byte)0x42,(byte)0x32,(byte)0x0d,(byte)0x0a,(byte)0x1a,(byte)0x0a,(byte)0x01,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00 };
            
            System.arraycopy( bypassjb2Header , 0 , jbig2Data ,0 , bypassjb2Header.length );
         	
            // A Length running past the end of the copied PDF throws IndexOutOfBoundsException,
            // which the outer catch reports as Image data not found.
            System.arraycopy(byteStream,l,jbig2Data,13,c);
            
            byteStream = null;   
            
            return jbig2Data;
        }
        catch( Exception ex )
        {
        	if( ex instanceof NullPointerException
        	 || ex instanceof ArrayIndexOutOfBoundsException
        	 || ex instanceof IndexOutOfBoundsException 
        	 ){
        		throw new Exception("Image data not found");
        	 }
        	throw ex;
		}
    }
    
	/**
	 * Returns the page count PdfReader reports for the file at pdfFile.
	 */
	public static int GetPageCountPDF( String pdfFile, int wParam ) throws Exception
	{	
		try
		{
			PdfReader reader = new PdfReader(pdfFile);
		
			int pageCount = reader.getNumberOfPages();
				
			reader = null;		
			
			return pageCount;
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}
	
	// check if the pdf contains a Jbig2 stream
	public boolean IsPDF_ImagePDF( String pdfFile , int wParam ) throws NGIMException, Exception
    {
        System.out.println( "IsPDF_ImagePDF....");
        
        try
        {
			FileInputStream pdfReader = new FileInputStream(pdfFile);
			
			byte[] header = new byte[4];
			
			pdfReader.read(header);
			
			pdfReader.close();
			pdfReader = null;

			// Only page 1 is examined.
			int pageNum = 1;
			
			// The first four bytes must match fixed values, or -6007 is thrown before the file is
			// parsed as a PDF.
			if( 0x25 != (int)header[0]
			 || 0x50 != (int)header[1]
			 || 0x44 != (int)header[2]
			 || 0x46 != (int)header[3]
			 )
			 	throw new NGIMException(-6007);
			
			PdfReader reader = new PdfReader(pdfFile);
		
			int pageCount = reader.getNumberOfPages();
											
			if( pageCount <= 0 )
				throw new NGIMException(-6008);  
            
            if( pageNum < 1 || pageNum > pageCount )
            	throw new NGIMException(-6009);
		
			int pageSize = pageNum ;
			
			Rectangle rect = reader.getPageSizeWithRotation(pageSize);
			
			Document document = new Document( rect );
			
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			
			PdfCopy copy = new PdfCopy(document, outputStream);
						
			document.open();
			
			PdfImportedPage ipage = copy.getImportedPage(reader, pageSize);
						
			copy.addPage( ipage );
			
			copy.freeReader(reader);
			
			document.close();
			
			document = null;

            outputStream.close(); 

            byte[] byteStream = outputStream.toByteArray();

            // Decodes with the platform default charset; only keyword presence and the length text
            // matter here, not byte offsets.
            String strStream = new String(byteStream);            
                        
            outputStream = null;   
            
            String refer    = null;
            String	suffixString    = null;
            String	mediaBoxString  = null;
            String	len    = null;
            String	err   = null;            
            
            int lindex   = 0;
            int index    = -1;
            int l        = 0;
            int c        = 0;
            int i        = 0;
            
            int k ;
            
            try
            {
 				// Each keyword is searched after the previous one: Filter, then JBIG2Decode, then
 				// Length, then a fixed marker string after Length; any miss returns false.
 				index = strStream.indexOf("Filter");
 				
 				if( index < 0 )
 					return false;

                mediaBoxString = strStream.substring(index);
            
               	index = mediaBoxString.indexOf("JBIG2Decode");         
                
               	if( index < 0 )
                	return false;
                
                
                mediaBoxString = mediaBoxString.substring(index);				
				
                lindex =  mediaBoxString.indexOf("Length");
				
				if( lindex < 0 )
					return false;
					
				suffixString = mediaBoxString.substring( lindex );
				
				mediaBoxString = null;                
				
				index = suffixString.indexOf("/"); 

				// A Length with no later slash throws from substring and ends as -6007 rather than
				// false.
				len = suffixString.substring( 7, index );

				index =  suffixString.indexOf("MicroPDF_Bitonal");
				
				if( index < 0 )
					return false;
					
				suffixString = null;
	
			}
			catch(IndexOutOfBoundsException e){ throw new NGIMException(-6007); }	
			
            if( len == null )
            	return false;
            
            try{ c = Integer.parseInt( len );}
            catch( NumberFormatException ex )
            { 
            	return false;
            }
          		
			// True only when every keyword was found and the length parses to a positive number.
			if( c <= 0 )
				return false;					   
            
            return true;
        }
        catch( Exception ex )
        {
        	throw ex;
		}
    }
    
	/**
	 * A null name, a negative offset or a null output stream throws before anything is opened. The
	 * archive is then wrapped as a RandomInputStream with base offset posOffset, rewound to
	 * position 0, and the OutputStream as a RandomOutputStream. retrievePDFPage does the work,
	 * after which the output is flushed and both streams closed.
	 */
	public static void RetrieveISPagePDF_1( String archiveFileName, int posOffset,
										   int recordLength, int pageNum, 
										   OutputStream imagePage, int errCode)
					throws NGIMException, Exception
	{
		 try{
    		System.out.println("RetrieveISPagePDF....0");

			if( null == archiveFileName )
				throw new NGIMException(-7055);
			
			if( 0 > posOffset )
				throw new NGIMException(-7056);
			
			if( null == imagePage )
				throw new NGIMException(-7059);
			
			System.out.println("RetrieveISPagePDF....1");
			RandomInputStreamSource archiveSrc =new  RandomInputStreamSource(archiveFileName);
				
			System.out.println("RetrieveISPagePDF....2");
			RandomInputStream archiveStream = archiveSrc.getStream();
			
			System.out.println("RetrieveISPagePDF....3 startOffset : " + posOffset);
			archiveStream.setBaseOffset( posOffset );
			archiveStream.setCurrentPosition( 0 );
			
			System.out.println("RetrieveISPagePDF....4");
			RandomOutputStreamSource imagePageSource		=	new RandomOutputStreamSource( imagePage );
			
			System.out.println("RetrieveISPagePDF....5");
			RandomOutputStream imagePageStream				=	imagePageSource.getStream();
			
			System.out.println("RetrieveISPagePDF....6");
			retrievePDFPage( archiveStream, recordLength, pageNum, imagePageStream,  posOffset, errCode );
			
			System.out.println("RetrieveISPagePDF....7");
			imagePageStream.flush();
			imagePageStream.close();
						
			imagePageStream = null;
			archiveStream.close();

			imagePageSource = null;
			archiveSrc = null;
			archiveStream = null;			
			
		}
		catch(Exception ex)
		{
			System.out.println( "Exception is : " + ex.toString() );
			throw ex;
		}	
	}
	
	/**
	 * Copies all of getByteSource() into a temporary .pdf, because retrieveJBIG2FromPDF reads from
	 * a path, then writes pageNum's JBIG2 bytes to imagePage and deletes the temporary file.
	 */
	public static void retrievePDFPage( RandomInputStream archiveFileName, int recordLength, int pageNum,
										  RandomOutputStream imagePage, int posOffset, int errCode )
					throws NGIMException,Exception
	{
		try
		{
			System.out.println("retrievePDFPage....");

			if( null == archiveFileName )
				throw new NGIMException(-7055);
			
			if( null == imagePage )
				throw new NGIMException(-7058);
				
				
			File file = File.createTempFile("temp_PDF", ".pdf");
			FileOutputStream fos = new FileOutputStream(file);

			byte[] b = archiveFileName.getByteSource();

			fos.write(b);

			fos.close();

			b = null;
			fos = null;

			byte[] jbig2Image = PdfUtils.retrieveJBIG2FromPDF(file.getPath(), pageNum);

			imagePage.write(jbig2Image);

			file.delete();

			file = null;

			jbig2Image = null;

		}
		catch(FileNotFoundException ex)
		{
			System.out.println( "FileNotFoundException Exception is : " + ex.toString() );
			throw ex;
		}
		catch(IOException ex)
		{
			System.out.println( "IOException is : " + ex.toString() );
			throw ex;
		}
		catch(Exception ex)
		{
			System.out.println( "Exception is : " + ex.toString() );
			throw ex;
		}
	}

	/**
	 * Reads recordLength bytes starting posOffset bytes into the archive file and saves them as a
	 * temporary PDF. The JBIG2 stream of pageNum is then written to imagePage, provided pageNum
	 * lies in 1..page count; otherwise -6009 is thrown.
	 */
	public static void RetrieveISPagePDF( String archiveFileName, int posOffset,
												 int recordLength, int pageNum,
												 OutputStream imagePage, int errCode )
					throws NGIMException, Exception
	{
		System.out.println("RetrieveISPagePDF....1");
		if( null == archiveFileName )
			throw new NGIMException(-7055);
		
		if( 0 > posOffset )
			throw new NGIMException(-7056);
		
		if( null == imagePage )
			throw new NGIMException(-7059);
				
		RandomOutputStreamSource imagePageSource=new RandomOutputStreamSource(	imagePage );
						
		RandomOutputStream imagePageStream=imagePageSource.getStream();

		RandomAccessFile file = new RandomAccessFile(archiveFileName,"r");

		file.skipBytes((int)posOffset);

		byte[] b =  new byte[recordLength];

		// readByte throws EOFException when the record runs past the end of the archive file.
		for(int k=0;k< recordLength;k++)
		{
			b[k] = (byte)file.readByte();
		}

		file.close();

		file = null;

		File tempFile = File.createTempFile("temp_PDF", ".pdf");
		FileOutputStream fos = new FileOutputStream(tempFile);

		fos.write(b);

		fos.close();

		fos = null;

		b = null;

		// Counting pages first lets an out-of-range pageNum fail with -6009 before the copy work
		// in retrieveJBIG2FromPDF.
		int count = PdfUtils.GetPageCountPDF(tempFile.getPath(),0);

		System.out.println("count : " + count);

		if( pageNum >0 && pageNum <=count )
		{

			byte[] jbig2Image = PdfUtils.retrieveJBIG2FromPDF(tempFile.getPath(), pageNum);

			imagePageStream.write(jbig2Image);

			imagePageStream.flush();
			imagePageStream.close();

			imagePageSource = null;
			imagePageStream = null;		

			File file2 = tempFile;

			file2.delete();

			file2 = null;

			jbig2Image = null;
		}
		else
			throw new NGIMException(-6009);
	}
}
