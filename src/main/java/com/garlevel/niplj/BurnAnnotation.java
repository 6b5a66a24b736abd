/*
 * Burns annotation data from INI-style files into documents and adds free-text and image
 * annotations to PDF pages, using iText for PDF work and Java 2D for drawing text into images.
 * burnAnnotation expands a page list, copies the input to the output, then replaces each listed
 * page with a single-page copy that carries the burned annotations; PDF pages are burned through
 * PDF and Tif6-counted pages through BurnAnnotationOnImages. addComments opens a PdfStamper in
 * append mode and adds free-text annotations with hand-built appearance streams.
 * burnRichTextAnnotation decides whether coordinates need rescaling, renders each annotation into
 * a transparent PNG, clips it to the page and hands the files and coordinate strings to
 * addImageAsAnnotation, which places them as stamp annotations. INI coordinates are treated as
 * 96-per-inch values, converted to 72-per-inch PDF units and flipped to the PDF bottom-left
 * origin.
 */
package com.garlevel.niplj;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.io.RandomAccessSourceFactory;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfAppearance;
import com.itextpdf.text.pdf.PdfBorderArray;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.security.EncryptionAlgorithms;
import com.garlevel.annotations.BaseAnnotations;
import com.garlevel.annotations.BurnAnnotationOnImages;
import com.garlevel.annotations.FreetextAnnotation;
import com.garlevel.annotations.NG_Annotations;
import com.garlevel.annotations.RichTextAnnotation;
import com.garlevel.niplj.codec.pdf.DigitalSignatureDetails;
import com.garlevel.niplj.codec.pdf.NGIP_PDFImplementation;
import com.garlevel.niplj.codec.pdf.PDF;
import com.garlevel.niplj.codec.pdf.PdfImageExtract;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStreamSource;

import java.awt.Color;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Declares no fields, so calls share no instance state, but the rich-text path reads static arrays
 * in PdfImageExtract and font registration locks on this class, so concurrent calls still touch
 * shared static data.
 */
public class BurnAnnotation
{
	/**
	 * Returns the value of the last per-page burn call, not a combination of all pages.
	 * sPageNumbers is a comma list of page numbers and "a-b" ranges, sIniFile holds one annotation
	 * file per expanded page, and sFontPath and fontDetails_py are only passed on to
	 * BurnAnnotationOnImages.
	 */
	public int burnAnnotation(String sInputFile, String sPageNumbers, String[] sIniFile,byte[] sFontPath,byte[] fontDetails_py,  String sOutputFile)
	throws Exception
	{
		NIPLJ.IPLog.ipLog.info("Generic Wrapper for burning annotations on nonimage and image pdf -> start");
		NIPLJ.IPLog.ipLog.info("Generic Wrapper for burning annotations on nonimage and image pdf -> inputFilePath = " + sInputFile);
		NIPLJ.IPLog.ipLog.info("Generic Wrapper for burning annotations on nonimage and image pdf -> sPageNumbers = " + sPageNumbers);
		NIPLJ.IPLog.ipLog.info("Generic Wrapper for burning annotations on nonimage and image pdf -> outputFilePath = " + sOutputFile);
				
		// Checks run before the input is touched; sFontPath and fontDetails_py are not checked
		// here and reach BurnAnnotationOnImages as given.
		if(null == sInputFile || 0 == sInputFile.trim().length())
		{
			NIPLJ.IPLog.ipLog.warning("Wrapper burnAnnotation() -> First Parameter is NULL");
			throw new NGIMException(-7351, "First Parameter is NULL");
		}
		if(null == sPageNumbers || 0 == sPageNumbers.trim().length())
		{
			NIPLJ.IPLog.ipLog.warning("Wrapper burnAnnotation() -> PageNumbers cannot be null or empty");
			throw new NGIMException(-7372, "\"" + "sPageNumbers" + "\" cannot be null or empty.");
		}
		if(null == sIniFile || 0 == sIniFile.length)
		{
			NIPLJ.IPLog.ipLog.warning("Wrapper burnAnnotation() -> Third Parameter is NULL");
			throw new NGIMException(-7373, "Third Parameter is NULL");
		}
		if(null == sOutputFile || 0 == sOutputFile.trim().length())
		{
			NIPLJ.IPLog.ipLog.warning("Wrapper burnAnnotation() -> Sixth Parameter is NULL");
			throw new NGIMException(-7356, "Sixth Parameter is NULL");
		}
		
		int iRetValue		= -1;		
		int inputFileFormat	= -1;
		
		BurnAnnotationOnImages imgObj		= new BurnAnnotationOnImages();
		PdfReader pdfReader					= null;	
		PDF pdfDoc						    = null;
		File fileInputFile					= new File(sInputFile);
		// The whole input is loaded into memory so its format can be detected from a
		// RandomInputStreamSource built over these bytes.
		byte[] pbFileData					= new byte[(int)fileInputFile.length()];
		FileInputStream fis  				= new FileInputStream(fileInputFile);
		fis.read(pbFileData); 
		fis.close();
		RandomInputStreamSource inputStream	= null;
		RandomInputStreamSource outputStream= null;
		PDF pdfObjTemp 						= null;
		ByteArrayOutputStream wholeDocument = null;
		
		// Matches a range token such as "3-5" or "3 - 5"; any token that is not a plain integer
		// must match this or the call fails with -7372.
		final Pattern ptnPageRange			= Pattern.compile("^\\d+\\s*\\-\\s*\\d+$");
		StringTokenizer stPages				= null;
		String[] sAryPages              	= null;
		ArrayList<Integer> arrPages			= new ArrayList<Integer>();
		int[] iAryPages						= null;
        int iNumberOfPages					= 1;
        
        BufferedReader readerObj			= null;
        ByteArrayOutputStream pageOutputStream	= null;
        String sPagePDF						= null;
        String sBurnedImage					= null;
        
        try
        {
        	inputStream = new RandomInputStreamSource(pbFileData);
        	
        	//get the file format of input file      	
        	inputFileFormat = NIPLJ.getFileFormat(inputStream);
        	NIPLJ.IPLog.ipLog.info("Wrapper burnAnnotation() -> input file format = " + inputFileFormat);
        	
        	// Only these five format codes are accepted; any other code reaches the else branch
        	// and throws -7018.
        	if((inputFileFormat == 9) || (inputFileFormat == 2) || 
        			(inputFileFormat == 1) || (inputFileFormat == 3) || 
        			(inputFileFormat == 8))
        	{
		        // Tokens are trimmed, so "2, 4" and "2,4" parse the same way.
		        stPages = new StringTokenizer(sPageNumbers, ",");
		        
		        sAryPages = new String[stPages.countTokens()];
		        for(int iCntr = 0; iCntr < sAryPages.length; iCntr ++)
		        {
		        	sAryPages[iCntr] = stPages.nextToken().trim();
		        }
		        
		        //get number of pages
		        if(inputFileFormat == 9)
		        {
		            pdfReader = new PdfReader(sInputFile);
		            
		            // Encrypted PDFs are refused before the PDF wrapper opens the file, and the
		            // reader is closed first so the finally block does not close it again.
		            if(pdfReader.isEncrypted())
	        		{
		            	pdfReader.close();
						pdfReader = null;
						
	        			NIPLJ.IPLog.ipLog.warning("Wrapper burnAnnotation() -> input pdf is password protected which is not supported");
	        			throw new NGIMException(-7760, "Annotation burning on password protected pdf is not supported");
	        		}
		            
		        	pdfDoc = PDF.getPDFInReadMode(sInputFile, null);
		        	
		            iNumberOfPages = pdfDoc.getNumberOfPages();
          
		            pdfDoc.close();		            
		        }
		        else if(inputFileFormat == 1)
		        	iNumberOfPages = Tif6.getPageCount(sInputFile);
		        else
		        	iNumberOfPages = 1;
		        
		        //check whether pages are in proper range or not
		 		for(int iPageCount=0;iPageCount<sAryPages.length;iPageCount++)
		 		{
		 			int intRange=0;
		 			boolean isStringValid=false;
		 			try 
		 			{
		 				intRange = Integer.parseInt(sAryPages[iPageCount]);
		 				if(0 >= intRange)
		 					throw new NGIMException(-7372,"\""+intRange+""+"\" is an invalid page number.");
		 				else if(iNumberOfPages < intRange)
		 					throw new NGIMException(-7372,"\""+intRange+""+"\" is more than total page count.");
		 				arrPages.add(intRange);
		 			} 			
		 			catch(NumberFormatException exp)
		 			{
		 				 isStringValid= ptnPageRange.matcher(sAryPages[iPageCount]).matches();
		 				if(!isStringValid)
		 				{
		 					if(fis != null)
		 					{
		 						fis.close();
		 					}
		 					throw new NGIMException(-7372, "\""+sAryPages[iPageCount]+""+"\" is an invalid format in \"sPages\"");
		 				}
		 				else
		 				{
		 					StringTokenizer st = new StringTokenizer(sAryPages[iPageCount], "-");
		 					int intStartPage = Integer.parseInt(st.nextToken().trim());
		 					int intEndPage = Integer.parseInt(st.nextToken().trim());
		 					if(intStartPage > intEndPage)
		 					{
		 						throw new NGIMException(-7372, "\""+sAryPages[iPageCount]+""+"\" is an invalid format in \"sPages\"");
		 					}
		 					else
		 					{
		 						for(int iStartCntr = intStartPage; iStartCntr <= intEndPage; iStartCntr++)
		 						{
		 							arrPages.add(iStartCntr);
		 						}
		 					}
		 					
		 				}
		 			}
		 			finally
		 			{
		 				if(null != fileInputFile)
		 				{
		 					fileInputFile = null;
		 				}
		 			}
		 			
		 		}
		        // The int array keeps the order and duplicates of the list; index i of it is
		        // paired with sIniFile[i] in both page-by-page branches.
		        iAryPages = new int[arrPages.size()];
		        for(int iArrCount=0;iArrCount<iAryPages.length;iArrCount++)
		        {
		        	iAryPages[iArrCount]  =arrPages.get(iArrCount);
		        }
		        
		        if(inputFileFormat == 9)
		        {
		            //check if input file is image pdf or non-image pdf
		            //non-image pdf is supported case
		            //image pdf is NOT supported case
		            inputStream.getStream().setCurrentPosition(0);
		            
		            // Enforces the one-INI-file-per-page pairing: "1,3-5" needs exactly four INI
		            // paths, in the same order.
		            if(iAryPages.length != sIniFile.length)
		            {
		            	NIPLJ.IPLog.ipLog.warning("Wrapper burnAnnotation() -> Number of pages and number of ini files provided are not equal");
		            	throw new NGIMException(-9103, "Number of pages and number of ini files provided are not equal");
		            }
		            
		            int iPDFSupport = -1;
		            // A result of 1 is rejected below; the stream is closed in either case so the
		            // finally block finds it already released.
		            iPDFSupport =  PdfImageExtract.checkPDFSupport(inputStream.getStream()); //is PDF Image or not ?
		            
		            if(inputStream != null)
		            {
		                inputStream.getStream().close();
		                inputStream = null;
		            }
		            
		            // image pdf is  not supported
		            if(iPDFSupport == 1)
		            {
		            	NIPLJ.IPLog.ipLog.warning("Wrapper burnAnnotation() -> Annotation burning on image pdf is not supported");
		            	throw new NGIMException(-7759, "Annotation burning on image pdf is not supported");
		            }
		            
		            NIPLJ.IPLog.ipLog.info("Wrapper burnAnnotation() -> Annotation burning on non-image pdf");		            
		            
		            // Copies the input byte for byte to the output, so pages that are not listed
		            // stay unchanged and listed pages can be replaced in place.
		            InputStream in 		= null;
		            OutputStream out 	= null;
		            int iLength			= 0;
		            byte[] buf 			= new byte[1024];
			        try
			        {
			            in 		= new FileInputStream(sInputFile);
			            out 	= new FileOutputStream(sOutputFile);
			           
			            while ((iLength = in.read(buf)) > 0)
			                out.write(buf, 0, iLength);
			        }
			        catch (Exception ex)
			        {
			        	NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ex));
			            ex.printStackTrace();
			            throw ex;
			        }
			        finally
			        {
			            String str = null;
	
			            if(null != in)
			                in.close();
			            if(null != out)
			                out.close();
			        }
			        
			        iRetValue = -1;
			        // The choice depends on the document's page count, not on how many pages were
			        // requested: a one-page PDF always takes the in-place branch.
			        if(iNumberOfPages != 1)
			        {
			        	NIPLJ.IPLog.ipLog.info("Wrapper burnAnnotation() -> input non-image pdf is multi-page");
			        	
			        	outputStream = new RandomInputStreamSource(sOutputFile);
			        	
			        	//read the output file into a byte array stream
			            wholeDocument = new ByteArrayOutputStream();
			            // Snapshots the output before any page is replaced; pdfDoc is opened on
			            // this snapshot, so every extraction below sees the unburned page even
			            // after earlier output pages were swapped.
			            wholeDocument.write(outputStream.getStream().getByteSource());
			            
			            if(outputStream != null)
	                	{
			            	 outputStream.getStream().close();
	                        outputStream = null;
	                	}
			            
			            //create object of input file
			            pdfDoc = PDF.getPDFInReadMode(wholeDocument.toByteArray(), null);
			            
			            if(null != wholeDocument)
			            {
			            	wholeDocument.close();
			            	wholeDocument = null;
			            }
			            
			            // For each pair: read the INI file as UTF-8, extract the page as a
			            // one-page PDF, burn the annotations on its page 1, write the result to a
			            // temp file, then delete the output page and insert the temp file at the
			            // same page number. For page 3 the output loses its page 3 and receives
			            // the burned copy at number 3.
			            for(int iCntr = 0,iIniCount=0; iCntr < iAryPages.length && iIniCount < sIniFile.length; iCntr ++,iIniCount++)
					        {
					            readerObj					= new BufferedReader(new InputStreamReader(new FileInputStream(sIniFile[iIniCount]),"UTF8"));
					            
					            //extract single page as single page pdf
					            pageOutputStream = new  ByteArrayOutputStream();
					            // iAryPages values are 1-based page numbers, as validated above.
					            pdfDoc.extractPage(iAryPages[iCntr], pageOutputStream);
					            
					            //open the extracted page in edit mode
					            pdfObjTemp = PDF.getPDFInEditMode(pageOutputStream, "null");
					            
					            //burn annotation on single page
					            iRetValue = pdfObjTemp.burnAnnotation(readerObj, 1);
					                        	
					            if(null != readerObj)
			        			{
			        				readerObj.close();
			        				readerObj = null;
				        		}
					            if(null != pdfObjTemp)
			        			{
					            	pdfObjTemp.close();
					            	pdfObjTemp = null;
				        		}
					            
					            //write the pdf file
					            sPagePDF 				= File.createTempFile("niplj-", "-PDF-annotated").getAbsolutePath();
					            FileOutputStream fos 	= new FileOutputStream(sPagePDF);
					            fos.write(pageOutputStream.toByteArray());
					            fos.flush();
					            fos.close();
					            
					            if(null != pageOutputStream)
			        			{
			        				pageOutputStream.close();
			        				pageOutputStream = null;
				        		}
					            
					            // Deletion must come before insertion; the page number is passed
					            // as a string here and as an int to insertPage.
					            NGIP_PDFImplementation.deletePage(sOutputFile, null, iAryPages[iCntr] + "");
					            NGIP_PDFImplementation.insertPage(sOutputFile, null, sPagePDF, null, iAryPages[iCntr]);
					            
					            File file = new File(sPagePDF);
					            if(file.exists()) 
				        		{
				        			file.delete();			        			
				        		}
					            
					        }
			       }
			       else
			       {
			    	   NIPLJ.IPLog.ipLog.info("Wrapper burnAnnotation() -> input non-image pdf is single-page");
		            
			          // Single-page PDF: only sIniFile[0] is used and annotations are burned
			          // straight into the output copy, since page validation already limited every
			          // requested number to 1.
			          readerObj	= new BufferedReader(new InputStreamReader(new FileInputStream(sIniFile[0]),"UTF8"));
			            
		              //open the output file in edit mode
					  pdfObjTemp = PDF.getPDFInEditMode(sOutputFile, "null");
					            
			          //burn annotation on output file
			          iRetValue = pdfObjTemp.burnAnnotation(readerObj, 1);
		             
		              if(readerObj != null)
		              {
		                 readerObj.close();
		                 readerObj = null;
		              }
		              if(pdfObjTemp != null)
		              {
		                 pdfObjTemp.close();
		                 pdfObjTemp = null;
		              }
			       }
			         
			        if(pdfDoc != null)
	                {
	                     pdfDoc.close();
	                }
		       	    
			    // Returns the value from the last burnAnnotation call; earlier pages' results are
			    // not kept.
			    return iRetValue;
		        }
		        else if((inputFileFormat == 1) && 
		        		(Tif6.getPageCount(sInputFile) > 1))
		        {
		        	NIPLJ.IPLog.ipLog.info("Wrapper burnAnnotation() -> input file is multipage tiff");
		        	 
		        	 if(iAryPages.length != sIniFile.length)
		        	 {
		        		NIPLJ.IPLog.ipLog.warning("Wrapper burnAnnotation() -> Number of pages and number of ini files provided are not equal");
		        		throw new NGIMException(-9103, "Number of pages and number of ini files provided are not equal");
		        	 }
		        	 
		        	// Starts at 0 for this branch, so an empty loop would return 0.
		        	iRetValue = 0;
		        	int iPageNumber =0;
					 InputStream in 	= null;
		             OutputStream out 	= null;
		             int iLength		= 0;
		             byte[] buf 		= new byte[1024];
			         try
			         {
			             in 	= new FileInputStream(sInputFile);
			             out 	= new FileOutputStream(sOutputFile);

			             while ((iLength = in.read(buf)) > 0)
			                 out.write(buf, 0, iLength);
			         }
			         catch (Exception ex)
			         {
			             NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ex));
			             ex.printStackTrace();
			             throw ex;
			         }
			         finally
			         {
			             String str = null;

			             if(null != in)
			                 in.close();
			             if(null != out)
			                 out.close();
			         }
			         
			         //added for page replacement
			         outputStream = new RandomInputStreamSource(sOutputFile);
			                    			            			        	
			         //read the output file into a byte array stream
			         wholeDocument = new ByteArrayOutputStream();
			         // Same snapshot idea as the PDF branch: pages are extracted from these bytes,
			         // not from the output that is being edited.
			         wholeDocument.write(outputStream.getStream().getByteSource());
						            
			         if(outputStream != null)
			         {
			             outputStream.getStream().close();
			             outputStream = null;
			         }
			            
			         // Unlike the PDF branch, the INI file is read through FileReader, so it uses
			         // the platform default charset rather than UTF-8.
			         for(int iCntr = 0, iIniCount = 0; iCntr < iAryPages.length && iIniCount < sIniFile.length; iCntr ++,iIniCount++)
			         {
						 readerObj	= new BufferedReader(new FileReader(sIniFile[iIniCount]));
								            
					     //extract single page as single page tiff
			             pageOutputStream = new  ByteArrayOutputStream();
						 // Extracts a range whose start and end are the same page, giving a
						 // one-page file in pageOutputStream.
						 Tif6.extractPageRange(wholeDocument.toByteArray(), iAryPages[iCntr], iAryPages[iCntr], pageOutputStream);
								            
						 //create temporary input file
						 sPagePDF 	= File.createTempFile("niplj-", "-PDF-annotated").getAbsolutePath();
						 FileOutputStream fos = new FileOutputStream(sPagePDF);
						 fos.write(pageOutputStream.toByteArray());
						 fos.flush();
						 fos.close();
								            
					     if(pageOutputStream != null)
			             {
			                 pageOutputStream.close();
			                 pageOutputStream = null;
			             }
					        
					     //create temporary output file
					     sBurnedImage 	= File.createTempFile("niplj-",	"-PDF-annotated").getAbsolutePath();
					     // Burns page 1 of the temp file into a second temp file, because the temp
					     // file holds only the extracted page.
					     iRetValue = imgObj.burnAnnotation(sPagePDF, 1, readerObj, sFontPath, fontDetails_py, sBurnedImage);
								            
					     if(null != readerObj)
			             {
			                 readerObj.close();
			                 readerObj = null;
			             }
					            
					     Tif6.deletePageTif6(sOutputFile, iAryPages[iCntr]);
			             // Delete takes the 1-based page number while insert takes it minus one:
			             // for page 3 the page is deleted as 3 and the burned copy is inserted at
			             // index 2.
			             Tif6.insertTif6IntoTif6(sBurnedImage, sOutputFile, iAryPages[iCntr] - 1);
								            
			             File file = new File(sPagePDF);
			             if(file.exists()) 
			             {
			        	     file.delete();			        			
			             }
								            
			             file = new File(sBurnedImage);
			             if(file.exists()) 
			             {
			        	     file.delete();			        			
			             }
			          }
			          		            
			          if(wholeDocument != null)
			          {
			             wholeDocument.close();
			             wholeDocument = null;
			          }
			      }
		        else
		        {
		        	// Covers one-page files of code 1 and codes 2, 3 and 8: the first INI file and
		        	// first requested page are passed to BurnAnnotationOnImages, which writes
		        	// sOutputFile directly without a prior copy.
		        	NIPLJ.IPLog.ipLog.info("Wrapper burnAnnotation() -> input file is having single-page");
		        	
		        	readerObj	= new BufferedReader(new FileReader(sIniFile[0]));
		            
		        	iRetValue = imgObj.burnAnnotation(sInputFile, iAryPages[0], readerObj, sFontPath, fontDetails_py, sOutputFile);
		            
		            if(null != readerObj)
		            {
		            	readerObj.close();
		            	readerObj = null;
		            }
		        }
        	}
        	else
        	{
        		NIPLJ.IPLog.ipLog.warning("Wrapper burnAnnotation() -> input file format not supported");
        		throw new NGIMException(-7018);
        	}
        	
        	return iRetValue;
        }
        catch(Exception e)
        {        	
        	NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
        	e.printStackTrace();
        	
        	throw e;
        }
        finally
        {
			if(null != pdfReader)
			{
				pdfReader.close();
				pdfReader = null;
			}
			if(null != inputStream)
			{
				inputStream.getStream().close();
				inputStream = null;
			}
			if(null != outputStream)
			{
				outputStream.getStream().close();
				outputStream = null;
			}
			if(pdfDoc != null)
			{
				pdfDoc.close();
			}
			if(pdfObjTemp != null)
			{
				pdfObjTemp.close();
			}
			if(null != sPagePDF)
			{
				File file= new File(sPagePDF);
				if(file.exists()) 
        		{
        			file.delete();			        			
        		}
			}
			if(null != sBurnedImage)
			{
				File file= new File(sBurnedImage);
				if(file.exists()) 
        		{
        			file.delete();			        			
        		}
			}
			if(null != readerObj)
			{
				readerObj.close();
				readerObj = null;
			}
			if(null != wholeDocument)
			{
				wholeDocument.close();
				wholeDocument = null;
			}
			if(null != pageOutputStream)
			{
				pageOutputStream.close();
				pageOutputStream = null;
			}
			if(null != pbFileData)
			{
				pbFileData = null;
			}
			if(null != fileInputFile)
			{
				fileInputFile = null;
			}
		}
		
	}
	
	/**
	 * Opens the PDF and the INI file as UTF-8 and delegates to addTextComments, which also
	 * validates iPageNumber. Exceptions from that work are logged and not rethrown, so a failure
	 * returns 0 while success returns 1 or 9001.
	 */
	public int addComments( String sInputFile, int iPageNumber, String sIniFile, String sOutputFile)
	throws NGIMException, InterruptedException, IOException, DocumentException
	{
		NIPLJ.IPLog.ipLog.info("addComments() -> start");
		
		if(null == sInputFile || 0 == sInputFile.trim().length())
		{
			NIPLJ.IPLog.ipLog.warning("addComments() -> First Parameter is NULL");
			throw new NGIMException(-7351, "First Parameter is NULL");
		}
		if(null == sIniFile || 0 == sIniFile.trim().length())
		{
			NIPLJ.IPLog.ipLog.warning("addComments() -> Third Parameter is NULL");
			throw new NGIMException(-7353, "Third Parameter is NULL");
		}
		if(null == sOutputFile || 0 == sOutputFile.trim().length())
		{
			NIPLJ.IPLog.ipLog.warning("addComments() -> Fourth Parameter is NULL");
			throw new NGIMException(-7354, "Fourth Parameter is NULL");
		}


		PdfReader pdfReader = null;
		BufferedReader readerObj = null;
		int iRetValue = 0;
		try
		{
			pdfReader   = new PdfReader( sInputFile);
			readerObj   = new BufferedReader(new InputStreamReader(new FileInputStream(sIniFile),"UTF8"));
			iRetValue   = addTextComments(pdfReader, iPageNumber, readerObj, sOutputFile);
    		if(null != pdfReader)
    		{
    			pdfReader.close();		            		
    		}
    		if(null != readerObj)
    		{
    			readerObj.close();			            		
    		}
		}catch(Exception e){NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e)); e.printStackTrace();}
		finally
		{
			if(null != pdfReader)
    		{
    			pdfReader.close();		            		
    		}
    		if(null != readerObj)
    		{
    			readerObj.close();			            		
    		}
		}
		return iRetValue;
	}

	/**
	 * Adds each plain free-text annotation from the INI data to one page as a PDF FreeText
	 * annotation with its own appearance, returning 9001 if any annotation of another kind was
	 * skipped and 1 otherwise.
	 */
	private int addTextComments( PdfReader pdfReader, int iPageNumber,BufferedReader readerObj, String sOutputFile) 
    throws NGIMException, FileNotFoundException, DocumentException, IOException
    {
        int iRetValue       	= -1;

        // Coordinates and heights arrive in 96-per-inch units; multiplying by 72/96 = 0.75
        // converts them to PDF points.
        final float fDPI        = 96.0f;
        final float fWinDPI     = 72.0f;
        
        // Append mode keeps the source bytes and adds changes as an incremental update. The output
        // stream is opened here, so sOutputFile is created even when the page check below fails.
        PdfStamper stamper = new PdfStamper( pdfReader, new FileOutputStream(sOutputFile), '\0', true);
        
        // Pages are 1-based: 0 or a number beyond the page count raises -7372.
        if( iPageNumber < 1 || stamper.getReader().getNumberOfPages() < iPageNumber)
		{
        	NIPLJ.IPLog.ipLog.warning("burnAnnotation() -> Invalid Number of Pages");
			throw new NGIMException(-7372, "Invalid Number of Pages");
		}

        NG_Annotations objNG_Annotations      = new NG_Annotations();

             try
             {
            	 // This first line only tests for an empty file; it is consumed and is not part of
            	 // the text given to the parser.
            	 if(readerObj.readLine() == null)
                 {
            		 NIPLJ.IPLog.ipLog.warning("addComments() -> Empty INI File");
                     throw new NGIMException(-7373, "Empty INI File");
                 }

                 String str = "";
                 String sTxtLine = readerObj.readLine();

                 while(sTxtLine != null)
                 {
                     // Rebuilds the remaining lines into one string, each ending in "\n".
                     str = str + sTxtLine + "\n";
                     sTxtLine = readerObj.readLine();
                 }

                 // replace FreeText to Freetext
                 str = str.replaceAll("FreeText", "Freetext");

                 StringReader strReader = new StringReader(str);
                 readerObj = new BufferedReader(strReader);
                 objNG_Annotations.iniFileParser(readerObj);
                 objNG_Annotations.setAnnotationsVector();
                 // Annotations are added in the order of the sorted vector, which decides how they
                 // stack on the page.
                 objNG_Annotations.sortAnnotationVector(true);

                 Enumeration ee = objNG_Annotations.m_Annotations_Vector.elements();
                 BaseAnnotations currBaseAnnotationObj;
                 int iRGBcolor = 0;

                 while (ee.hasMoreElements())
                 {
                     currBaseAnnotationObj = (BaseAnnotations)ee.nextElement();

                     iRGBcolor = ((currBaseAnnotationObj.color & 0xff0000) >> 16) | (currBaseAnnotationObj.color & 0xff00) | ((currBaseAnnotationObj.color & 0xff) << 16);

                     // Negative coordinates are clamped to 0 before conversion, which keeps boxes
                     // from starting left of or above the page.
                     if(currBaseAnnotationObj.x_startPoint < 0)
                    	 currBaseAnnotationObj.x_startPoint  =  0;
                     if(currBaseAnnotationObj.x_endPoint < 0)
                    	 currBaseAnnotationObj.x_endPoint  =  0;
                     if(currBaseAnnotationObj.y_startPoint < 0)
                    	 currBaseAnnotationObj.y_startPoint  =  0;
                     if(currBaseAnnotationObj.y_endPoint < 0)
                    	 currBaseAnnotationObj.y_endPoint  =  0;  

                     // Text stamps, sticky notes, image stamps, notes and non-free-text
                     // annotations are all skipped and only mark the result as 9001; the remaining
                     // free text is drawn.
                     if(currBaseAnnotationObj instanceof FreetextAnnotation)
                     {
                         if(((FreetextAnnotation)currBaseAnnotationObj).isTextStamp == true)
                         {
                        	 NIPLJ.IPLog.ipLog.info("addComments() -> Only text comments are allowed");
                        	 iRetValue = 9001;
                             continue;
                         }
                         else if(((FreetextAnnotation)currBaseAnnotationObj).isStickyNote == true)
                         {
                        	 NIPLJ.IPLog.ipLog.info("addComments() -> Only text comments are allowed");                        	 
                        	 iRetValue = 9001;
                             continue;
                         }
                         else if(((FreetextAnnotation)currBaseAnnotationObj).isImageStamp == true)
                         {
                        	 NIPLJ.IPLog.ipLog.info("addComments() -> Only text comments are allowed");
                        	 iRetValue = 9001;
                             continue;
                         }
                         else if(((FreetextAnnotation)currBaseAnnotationObj).isNotes == true)
                         {
                        	 NIPLJ.IPLog.ipLog.info("addComments() -> Only text comments are allowed");
                        	 iRetValue = 9001;
                             continue;
                         }
                         else
                         {
                        	 NIPLJ.IPLog.ipLog.info("addComments() -> Freetext to be added");
                        	 String strText = ((FreetextAnnotation)currBaseAnnotationObj).strLine.replace('\u012c', '\n'); // convert char '\u012c' to char '\n'
                        	 NIPLJ.IPLog.ipLog.info("addComments() -> strText: "+strText);
                             try
                             {
                                 // The rotated page height is used to flip y; fRightBorder is read
                                 // but not used for placement.
                                 float fRightBorder       = stamper.getReader().getPageSizeWithRotation(iPageNumber).getWidth();

                                 float fUpperBorder       = stamper.getReader().getPageSizeWithRotation(iPageNumber).getHeight();

                                 // With x_startPoint 200 and y_startPoint 100 on a page 792 points
                                 // high, the lower-left corner becomes x 150 and y 792 − 75 = 717.
                                 float fLLx = (float) (currBaseAnnotationObj.x_startPoint * (fWinDPI/fDPI));
                                 float fLLy = (float) (currBaseAnnotationObj.y_startPoint * (fWinDPI/fDPI));
                                 
                                 float fURx = (float) (currBaseAnnotationObj.x_endPoint * (fWinDPI/fDPI));
                                 float fURy = (float) (currBaseAnnotationObj.y_endPoint * (fWinDPI/fDPI));
                                 
                                 // PDF y grows upward, so each INI y is subtracted from the page
                                 // height; the right edge gets 10 extra points of width.
                                 Rectangle rectangle = new Rectangle(fLLx, fUpperBorder-  fLLy, fURx+10, fUpperBorder - fURy);
                                 

                                 // The font size is scaled like the coordinates: a height of 16
                                 // gives 12 points.
                                 float fontsize = (float) (((FreetextAnnotation)currBaseAnnotationObj).height * (fWinDPI/fDPI));
                                 
                                 NIPLJ.IPLog.ipLog.info("addComments() -> fontSize: "+fontsize);
                                 Color c = new Color(((iRGBcolor & 0xff0000) >> 16) | (iRGBcolor & 0xff00) | ((iRGBcolor & 0xff) << 16));
                                 int iUnderlineNum = 0, iStrikeoutNum = 0, iItalicsnum = 0, iWeight = 0;
                                 
                                 if (((FreetextAnnotation)currBaseAnnotationObj).underlined == 1)
                                	 iUnderlineNum = Font.UNDERLINE;
                                 if (((FreetextAnnotation)currBaseAnnotationObj).strikeOut == 1)
                                	 iStrikeoutNum = Font.STRIKETHRU;
                                 if (((FreetextAnnotation)currBaseAnnotationObj).italic == 255)
                                     iItalicsnum = Font.ITALIC;
                                 if (((FreetextAnnotation)currBaseAnnotationObj).weight == 700)
                                     iWeight = Font.BOLD;

                                 com.itextpdf.text.Font myFont = null;
                                 String strFontName = ((FreetextAnnotation)currBaseAnnotationObj).strFontName;
                                 String ENCODING="Cp1250";
                                 // FontFactory registration is static library state, so the call
                                 // is serialized across threads on this class.
                                 synchronized (com.garlevel.niplj.BurnAnnotation.class) {
                                     FontFactory.registerDirectories();
                                 }
                                 // Only a font named Courier (any case) uses the Cp1250
                                 // single-byte encoding; all others use Identity-H.
                                 if(strFontName.equalsIgnoreCase("Courier"))
                                     ENCODING="Cp1250";
                                 else
                                     ENCODING = BaseFont.IDENTITY_H;
                                 // Embedding is requested and the style flags are OR-ed together,
                                 // so bold italic underlined text sets all three bits.
                                 myFont = FontFactory.getFont(strFontName, ENCODING, BaseFont.EMBEDDED, fontsize, iUnderlineNum | iStrikeoutNum | iItalicsnum | iWeight, new BaseColor(c.getRed(), c.getGreen(), c.getBlue()));
                                 if(myFont.getBaseFont()!=null){
                                	 NIPLJ.IPLog.ipLog.severe("Specified font is set.");
                                 }else 
                                 {
                                	 // A font without a BaseFont throws -7620, which the catch
                                	 // below logs, so only this annotation is dropped and the loop
                                	 // goes on.
                                	 NIPLJ.IPLog.ipLog.severe("Couldn't set specified font. Setting previous font configuration.");
                                	 throw new NGIMException(-7620, "Unable to set the specified font.");
                                 }
                                 PdfContentByte cb = new PdfContentByte(stamper.getWriter());
                                 cb.saveState();
                                 // The annotation rectangle, text and content byte are handed to
                                 // iText; border width 0 below removes the visible frame.
                                 PdfAnnotation annotation = PdfAnnotation.createFreeText(stamper.getWriter(), rectangle, strText, cb);
                                
                                 PdfBorderArray pdfBorderArr = new PdfBorderArray(0.0f, 0.0f, 0.0f);
                                 
                                 annotation.setBorder(pdfBorderArr);
                                 
                                 PdfAppearance appearance = cb.createAppearance(rectangle.getWidth(), rectangle.getHeight());
                                                             								 
								 // The duplicate takes only the font, fill and stroke settings and
								 // becomes the annotation's default-appearance string; the text
								 // drawing goes into the appearance itself.
								 PdfAppearance appearanceTemporary=(PdfAppearance)appearance.getDuplicate();
								 
								 appearanceTemporary.setFontAndSize(myFont.getBaseFont(), fontsize);
                                 
                                 appearanceTemporary.setColorFill(new BaseColor(c.getRed(), c.getGreen(), c.getBlue()));
                                 appearanceTemporary.setBoundingBox(rectangle);
								 appearanceTemporary.setColorStroke(new BaseColor(0, 0, 0));

                                 annotation.setDefaultAppearanceString(appearanceTemporary);
                                 appearance.saveState();
                                 appearance.beginText();

                                 appearance.setFontAndSize(myFont.getBaseFont(), fontsize);
                                 
                                 appearance.setColorFill(new BaseColor(c.getRed(), c.getGreen(), c.getBlue()));
                                 // The text matrix puts the first baseline one font size below the
                                 // appearance origin.
                                 appearance.setTextMatrix(0, -fontsize);
                                  
                                 // Text without a '\n', like a single line ending in '\n', is
                                 // drawn by showText.
                                 // Multi-line text sets a leading of 15 after each line, so the
                                 // first move down uses the default leading.
                                 if(strText.contains("\n")){
                                	 String[] temp=strText.split("\n");
                                	if(temp.length==1){
                                		appearance.showText(strText);
                                	}else{
                                		for (int i = 0; i < temp.length; ++i) {
                                			appearance.newlineShowText(temp[i]);
                                			appearance.setLeading(15);
                         				}
                                	}
                                 }
                                 else
                                	 appearance.showText(strText);
                                 appearance.endText();
                                 appearance.restoreState();
                                 cb.restoreState();

                                 annotation.setAppearance(PdfAnnotation.APPEARANCE_NORMAL, appearance);
                                 // 4 is the value of PdfAnnotation.FLAGS_PRINT, so the annotation
                                 // is printed with the page.
                                 annotation.setFlags(4);
                                 stamper.addAnnotation(annotation, iPageNumber);
                                 // clear() empties the annotation object after it has been added
                                 // to the page.
                                 annotation.clear();

                             }
                             catch(Exception e)
                             {NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e)); e.printStackTrace();}
                         }
                     }
                     else
                     {
                    	 NIPLJ.IPLog.ipLog.info("addComments() -> Only text comments are allowed");
                    	 iRetValue = 9001;
                     }
             	   
                 }

                 // Closing the stamper writes the incremental update into sOutputFile.
                 stamper.close();

             }
             catch(Exception e)
             {
                 NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e)); e.printStackTrace();
                 if(e instanceof NGIMException)
                     throw (NGIMException)e;
                 if(e instanceof DocumentException)
                     throw (DocumentException)e;
                 if(e instanceof IOException)
                     throw (IOException)e;
                 throw new IOException(e);
             }
             finally
             {
                 if(null != stamper)
                 {
                     stamper.close();
                 }
             }
             // 9001 means at least one annotation was skipped; otherwise 1, even when no
             // annotation was added.
             if (iRetValue == 9001) 
            	 return iRetValue;
             return 1;
    }
	
	/**
	 * Places each image as a read-only, printable stamp on iPage. sImagePath[i] pairs with
	 * sCoordinates[i], a string "x1,y1,x2,y2" in 96-per-inch units measured from the top-left.
	 * Errors after the argument checks are logged and not thrown, so the output may be missing or
	 * partial.
	 */
	public void addImageAsAnnotation(String sInputPath, int iPage, String[] sImagePath, String[] sCoordinates,
			 String sOutputFile) throws FileNotFoundException, DocumentException, IOException, NGIMException {
		if (null == sInputPath || 0 == sInputPath.trim().length()) {
			NIPLJ.IPLog.ipLog.warning("addImageAnnotation() -> First Parameter is NULL");
			throw new NGIMException(-7351, "First Parameter is NULL");
		}
		// The lengths are compared before the emptiness checks, so two empty arrays reach the
		// -7373 "Third Parameter" error.
		if (sImagePath.length != sCoordinates.length) 
		{
			NIPLJ.IPLog.ipLog.warning("addImageAnnotation() ->  Third and Fourth Parameter should be of same length");
			throw new NGIMException(-7373, "Third and Fourth Parameter should be of same length");
		}
		if (sImagePath.length == 0) 
		{
			NIPLJ.IPLog.ipLog.warning("addImageAnnotation() ->  Third Parameter is NULL");
			throw new NGIMException(-7373, "Third Parameter is NULL");
		}
		if (sCoordinates.length == 0) 
		{
			NIPLJ.IPLog.ipLog.warning("addImageAnnotation() -> Fourth Parameter is NULL");
			throw new NGIMException(-7374, "Fourth Parameter is NULL");
		}
		if (null == sOutputFile || 0 == sOutputFile.trim().length()) 
		{
			NIPLJ.IPLog.ipLog.warning("addImageAnnotation() -> Fifth Parameter is NULL");
			throw new NGIMException(-7355, "Fifth Parameter is NULL");
		}
		if (sImagePath.length != sCoordinates.length) 
		{
			NIPLJ.IPLog.ipLog.warning("addImageAnnotation() -> Number of image paths and coordinates provided are not equal");
			throw new NGIMException(-9103, "Length of image paths and coordinates provided are not equal");
		}

		PdfReader pdfReader = null;
		PdfStamper stamper = null;
		try 
		{
			pdfReader = new PdfReader(sInputPath);
			stamper = new PdfStamper(pdfReader, new FileOutputStream(sOutputFile), '\0', true);
			if (iPage < 1 || stamper.getReader().getNumberOfPages() < iPage) 
			{
				NIPLJ.IPLog.ipLog.warning("addImageAnnotation() -> Invalid Number of Pages");
				throw new NGIMException(-7372, "Invalid Number of Pages");
			}
			
			// Reads /Rotate straight from the page dictionary so each image can be turned to match
			// the page.
			PdfDictionary page	= pdfReader.getPageN(iPage);			
			int rotation 		= 0;
			PdfObject pdfObjRotate = page.get(PdfName.ROTATE);
			if (pdfObjRotate != null) 
			{
				try 
				{
					// Values are reduced modulo 360: 450 gives 90, while -90 stays -90. A
					// non-integer /Rotate leaves rotation at 0.
					rotation = (int) Integer.parseInt(pdfObjRotate.toString()) % 360;
				} 
				catch (NumberFormatException e) 
				{
					rotation = 0;
				}
			}
			

			for (int count = 0; count < sImagePath.length; ++count) 
			{
				Image img = Image.getInstance(sImagePath[count]);
				// The image sits at the template origin and the template is sized to the image, so
				// the appearance shows the whole image.
				img.setAbsolutePosition(0f, 0f);
				img.setRotationDegrees(rotation);
				PdfTemplate template = PdfTemplate.createTemplate(stamper.getWriter(), img.getWidth(), img.getHeight());
				template.addImage(img);
				
				float fDPI = 96.0f;
				float fWinDPI = 72.0f;
				
				float fUpperBorder = stamper.getReader().getPageSizeWithRotation(iPage).getHeight();                                

				// With "40,100,240,160" on a page 792 high the values become 30, 75, 180 and 120,
				// then the corners below become (31, 717) and (181, 673).
				float fLLx =(Float.parseFloat(sCoordinates[count].split(",")[0])) * (fWinDPI/fDPI);
				float fLLy = (Float.parseFloat(sCoordinates[count].split(",")[1])) * (fWinDPI/fDPI);
				float fURx = (Float.parseFloat(sCoordinates[count].split(",")[2])) * (fWinDPI/fDPI);
				float fURy = (Float.parseFloat(sCoordinates[count].split(",")[3])) * (fWinDPI/fDPI);
				// A one-point shift is applied to x and to the upper y edge in the usual case.
				float LLx =fLLx+1;
				float LLy =fUpperBorder - fLLy;
				float URx =fURx+1;
				float URy =fUpperBorder-fURy+1;
				// When the unconverted x1 is under 20 no shift is added and the lower edge moves 2
				// points lower: "10,100,…" gives x 7.5 and y 792 − 75 − 2 = 715.
				if(Float.parseFloat(sCoordinates[count].split(",")[0])<20)
				{
					LLx = fLLx;
					LLy = fUpperBorder - fLLy-2;
					URx = fURx;
					URy = fUpperBorder-fURy;
				}
				Rectangle rect = new Rectangle(LLx, LLy,URx ,URy);
				// The stamp has no title and empty contents; the template holding the image is its
				// normal appearance.
				PdfAnnotation pdfAnnotation = PdfAnnotation.createStamp(stamper.getWriter(), rect, null, "");
				pdfAnnotation.setAppearance(PdfAnnotation.APPEARANCE_NORMAL, template);

				pdfAnnotation.setFlags(PdfAnnotation.FLAGS_PRINT | PdfAnnotation.FLAGS_READONLY);
				stamper.addAnnotation(pdfAnnotation, iPage);
				pdfAnnotation.clear();

			}
			if (null != stamper) 
			{
				stamper.close();
			}
			if (null != pdfReader) 
			{
				pdfReader.close();
			}
		} 
		catch (Exception e) 
		{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
		} 
		finally 
		{

			if (null != stamper) 
			{
				stamper.close();
			}
			if (null != pdfReader) 
			{
				pdfReader.close();
			}
		}

	}

	/**
	 * Checks the page, decides whether INI coordinates must be rescaled, then delegates the
	 * drawing to the private overload.
	 */
	public void burnRichTextAnnotation(String sInputFile, int iPage, String sIniFile, RTFdetails rtf_details, String sOutputFile)
			throws Exception {
		if (null == sInputFile || 0 == sInputFile.trim().length()) {
			NIPLJ.IPLog.ipLog.warning("burnRichTextAnnotation() -> First Parameter is NULL");
			throw new NGIMException(-7351, "First Parameter is NULL");
		}
		if (null == sIniFile || 0 == sIniFile.trim().length()) {
			NIPLJ.IPLog.ipLog.warning("burnRichTextAnnotation() -> Third Parameter is NULL");
			throw new NGIMException(-7353, "Third Parameter is NULL");
		}
		if (null == sOutputFile || 0 == sOutputFile.trim().length()) {
			NIPLJ.IPLog.ipLog.warning("burnRichTextAnnotation() -> Fifth Parameter is NULL");
			throw new NGIMException(-7355, "Fifth Parameter is NULL");
		}
		RandomInputStreamSource inputStream 	= null;
		RandomInputStreamSource intermediateStream 	= null;
		PDF pdfObj 								= null;
		ByteArrayOutputStream wholeDocument 	= null;
		inputStream 	= new RandomInputStreamSource(sInputFile);
		// The page count comes from PdfImageExtract; the stream is closed again before the PDF
		// wrapper opens the file.
		int numberOfPages 						= PdfImageExtract.getNumberOfPages(inputStream.getStream());
		if (iPage < 1 || numberOfPages < iPage) 
		{
			NIPLJ.IPLog.ipLog.warning("burnRichTextAnnotation() -> Invalid Number of Pages");
			throw new NGIMException(-7372, "Second Parameter is INVALID");
		}
		if (null != inputStream) 
		{
			inputStream.getStream().close();
			inputStream = null;
		}
		wholeDocument = new ByteArrayOutputStream();
		String sFilePath1	= null;
		boolean blnMultiply =true;
		try 
		{
			// The requested page is extracted to a temp file so the PDF type check and text
			// extraction look at that page alone.
			pdfObj = PDF.getPDFInReadMode(sInputFile, "");
			pdfObj.extractPage(iPage, wholeDocument);			
			sFilePath1 = File.createTempFile("niplj-", "-richText-extractedPage").getAbsolutePath();
			FileOutputStream fos = new FileOutputStream(sFilePath1);
			fos.write(wholeDocument.toByteArray());
			fos.flush();
			fos.close();
			if (null != wholeDocument) 
			{
				wholeDocument.close();
				wholeDocument = null;
			}
			intermediateStream = new RandomInputStreamSource(sFilePath1);

			// determine PDF Type
			int iPDFSupport = PdfImageExtract.checkPDFSupport(intermediateStream.getStream());
			// Rescaling stays on only when checkPDFSupport returns 1, the value that
			// burnAnnotation refuses, and the extracted page has no text and no signature on the
			// requested page.
			if (iPDFSupport == 1) 
			{
				RandomAccessSourceFactory s=new RandomAccessSourceFactory();
				
		        final PdfReader pdf_Reader = new PdfReader(new RandomAccessFileOrArray(s.createSource(intermediateStream.getStream().getByteSource())),null);
				PdfReaderContentParser parser=new PdfReaderContentParser(pdf_Reader);
		        SimpleTextExtractionStrategy strategy;
		        // Page 1 of the extracted file is the requested page, so any extracted text there
		        // turns rescaling off.
		        strategy = parser.processContent(1, new SimpleTextExtractionStrategy());
		        String extractedtext=strategy.getResultantText(); //text extracted from the first page
		        if(extractedtext.length()>0){// pdf contains text - original pdf
		        	blnMultiply = false;
		        }else{// pdf is scanned
		        	// check if the page contains a signature or not
		        	List<DigitalSignatureDetails> digitalSignature=null;
		        	
		        	List<String> allowedTypes = new ArrayList<>();
		            // Uses reflection to register the identifier "1.2.840.10045.4.3.2" under the
		            // name "ECDSA" in EncryptionAlgorithms' private static map before signature
		            // details are read; the change stays for the rest of the JVM's life.
		            Field algorithmNames = EncryptionAlgorithms.class.getDeclaredField("algorithmNames");
		            algorithmNames.setAccessible(true);
		            Map.class.cast(algorithmNames.get(null)).put("1.2.840.10045.4.3.2", "ECDSA");
		        	digitalSignature=pdfObj.getDigitalSignatureDetails(false);
		        	if(digitalSignature!=null){
		        	 for (DigitalSignatureDetails sigDetails : digitalSignature)
		        	 {
		        	     // A signature on the requested page turns rescaling off, so signed pages
		        	     // keep the INI coordinates as given.
		        	     if(sigDetails.getPage()==iPage)
		        	     {
		        	    	 blnMultiply = false;
		        	     }
		        	 }
		        	}
		        }
			} 
			else
				blnMultiply = false;

			if (null != intermediateStream) 
			{
				intermediateStream.getStream().close();
				intermediateStream = null;
			}
			pdfObj.close();			
			if(null != sFilePath1)
			{
				File file = new File(sFilePath1);
				if(file.exists())
				{
					file.delete();
				}
			}
		} 
		catch (Exception e) 
		{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
		} 
		finally 
		{
			if (null != intermediateStream) 
			{
				intermediateStream.getStream().close();
				intermediateStream = null;
			}
			pdfObj.close();
			if(null != sFilePath1)
			{
				File file = new File(sFilePath1);
				if(file.exists())
				{
					file.delete();
				}
			}

		}

		burnRichTextAnnotation(sInputFile, iPage, sIniFile, rtf_details, sOutputFile, blnMultiply);
	}

	/**
	 * Renders each free-text and rich-text annotation into a PNG, clips it to the page and places
	 * all images with addImageAsAnnotation, deleting the PNGs afterwards.
	 */
	private void burnRichTextAnnotation(String sInputFile, int iPage, String sIniFile, RTFdetails rtf_details, String sOutputFile, boolean blnMultiply) throws Exception 
	{
		if (null == sInputFile || 0 == sInputFile.trim().length()) 
		{
			NIPLJ.IPLog.ipLog.warning("burnRichTextAnnotation() -> First Parameter is NULL");
			throw new NGIMException(-7351, "First Parameter is NULL");
		}
		if (null == sIniFile || 0 == sIniFile.trim().length()) 
		{
			NIPLJ.IPLog.ipLog.warning("burnRichTextAnnotation() -> Third Parameter is NULL");
			throw new NGIMException(-7353, "Third Parameter is NULL");
		}
		if (null == sOutputFile || 0 == sOutputFile.trim().length()) 
		{
			NIPLJ.IPLog.ipLog.warning("burnRichTextAnnotation() -> Fourth Parameter is NULL");
			throw new NGIMException(-7354, "Fourth Parameter is NULL");
		}

		// Works on a fresh copy so the caller's object is untouched: burningOptions outside 0..3
		// becomes 0 and a dateTimeFormat other than 12 or 24 becomes 24, so 5 and 13 turn into 0
		// and 24.
		RTFdetails rTFdetails = new RTFdetails();
		if (rtf_details == null) 
		{
			rTFdetails.burningOptions = 0; // do not display date/time and
											// username
			rTFdetails.dateTimeFormat = 24; // default 24 Hrs
		} 
		else 
		{
			// In the drawing methods, option 1 adds the user ID, 2 the date, 3 both lines under
			// the text, and 0 adds nothing.
			rTFdetails.burningOptions = (rtf_details.burningOptions <= 3 && rtf_details.burningOptions >= 0) ? rtf_details.burningOptions : 0;
			rTFdetails.dateTimeFormat =
					((rtf_details.dateTimeFormat == 12) || (rtf_details.dateTimeFormat == 24)) ? rtf_details.dateTimeFormat : 24;
		}

		BufferedReader readerObj = new BufferedReader(new InputStreamReader(new FileInputStream(sIniFile),"UTF8"));
		NG_Annotations objNG_Annotations = new NG_Annotations();
		ArrayList arrImageFiles = new ArrayList();
		ArrayList words = new ArrayList();

		String[] sImgPath = null;

		BufferedImage img = null;
		HashMap imagedata = new HashMap();
		RTFdetails specs = null;

		double renderedHeight = 0.0, renderedWidth = 0.0, actualHeight = 0.0, actualWidth = 0.0;
		final float fDPI = 96.0f;
		final float fWinDPI = 72.0f;
		if (blnMultiply == true) // Scanned PDF without signature on the page (i.e. Multiply Case)
		{
			// Reads index 0 of static arrays in PdfImageExtract, so the factors are whatever that
			// class last stored there.
			renderedHeight = PdfImageExtract.renderedDimensionHeight[0];
			renderedWidth = PdfImageExtract.renderedDimensionWidth[0];
			actualHeight = PdfImageExtract.actualDimensionHeight[0];
			actualWidth = PdfImageExtract.actualDimensionWidth[0];
		}

			try 
			{
				// As in addTextComments, the first line only tests for an empty file and is not
				// passed to the parser.
				if (readerObj.readLine() == null) 
				{
					NIPLJ.IPLog.ipLog.warning("addComments() -> Empty INI File");
					throw new NGIMException(-7373, "Empty INI File");

				}

				String str = "";
				String sTxtLine = readerObj.readLine();

				while (sTxtLine != null) 
				{
					str = str + sTxtLine + "\n";
					sTxtLine = readerObj.readLine();
				}

				// replace FreeText to Freetext
				str = str.replaceAll("FreeText", "Freetext");

				StringReader strReader = new StringReader(str);
				objNG_Annotations.iniFileParserForABI(new BufferedReader(strReader));
				objNG_Annotations.setAnnotationsVector();
				objNG_Annotations.sortAnnotationVector(true);

				Enumeration ee = objNG_Annotations.m_Annotations_Vector.elements();
				BaseAnnotations currBaseAnnotationObj;

				while (ee.hasMoreElements())
				{
					currBaseAnnotationObj = (BaseAnnotations) ee.nextElement();
					if (currBaseAnnotationObj.x_startPoint < 0)
						currBaseAnnotationObj.x_startPoint = 0;
					if (currBaseAnnotationObj.x_endPoint < 0)
						currBaseAnnotationObj.x_endPoint = 0;
					if (currBaseAnnotationObj.y_startPoint < 0)
						currBaseAnnotationObj.y_startPoint = 0;
					if (currBaseAnnotationObj.y_endPoint < 0)
						currBaseAnnotationObj.y_endPoint = 0;
					// Rescales from the actual to the rendered size, then by 96/72. With rendered
					// width 816 and actual width 612, x 100 becomes 100 × 816/612 × 4/3 ≈ 177.7,
					// truncated to 177.
					if (blnMultiply == true) // Multiply Case's Co-ordinates
												// Corrections
					{
						currBaseAnnotationObj.x_startPoint =(int) (currBaseAnnotationObj.x_startPoint * renderedWidth / actualWidth*(fDPI/fWinDPI));
						currBaseAnnotationObj.y_startPoint =(int) (currBaseAnnotationObj.y_startPoint * renderedHeight/ actualHeight*(fDPI/fWinDPI));
						currBaseAnnotationObj.x_endPoint = (int) (currBaseAnnotationObj.x_endPoint* renderedWidth / actualWidth*(fDPI/fWinDPI));
						currBaseAnnotationObj.y_endPoint =(int) (currBaseAnnotationObj.y_endPoint * renderedHeight/ actualHeight*(fDPI/fWinDPI));
					}

					if (currBaseAnnotationObj instanceof RichTextAnnotation)
					{
						specs = null;
						ArrayList components = new ArrayList();
						// Builds one map per component with its text lines, font and height, in
						// component order, for getLinesComponents.
						for (int index = 0; index < ((RichTextAnnotation) currBaseAnnotationObj).components; index++) 
						{
							HashMap comp = new HashMap();
							
							String[] tempLines = ((RichTextAnnotation) currBaseAnnotationObj).componentTexts.get(index).split("\n");
							ArrayList lines = new ArrayList(Arrays.asList(tempLines));

							// split drops trailing empty strings, so "ab\n" gives only ["ab"];
							// adding "" keeps the final line break as an empty line.
							if (((RichTextAnnotation) currBaseAnnotationObj).componentTexts.get(index).endsWith("\n"))
								lines.add("");

							comp.put("lines", lines);
							comp.put("style", ((RichTextAnnotation) currBaseAnnotationObj).componentFonts.get(index));
							comp.put("height",((RichTextAnnotation) currBaseAnnotationObj).componentHeights.get(index));
							components.add(index, comp);
						}
						NIPLJ.IPLog.ipLog.info("Components: " + components);
						img = writeTextOnTransparentImage(currBaseAnnotationObj, rTFdetails, components);
						// The map returned has "images", a temp PNG path, and "coordinates", the
						// "x1,y1,x2,y2" string; entries may be null if that step failed.
						imagedata = getCroppedImageData(sInputFile, iPage, rTFdetails, currBaseAnnotationObj, img);
						arrImageFiles.add((String) imagedata.get("images"));
						words.add((String) imagedata.get("coordinates"));

					}
					if (currBaseAnnotationObj instanceof FreetextAnnotation)
					{
						if (((FreetextAnnotation) currBaseAnnotationObj).isTextStamp == true)
						{
							NIPLJ.IPLog.ipLog.info("addComments() -> Only text comments are allowed");
							continue;
						} 
						else if (((FreetextAnnotation) currBaseAnnotationObj).isStickyNote == true) 
						{
							NIPLJ.IPLog.ipLog.info("addComments() -> Only text comments are allowed");
							continue;
						} 
						else if (((FreetextAnnotation) currBaseAnnotationObj).isImageStamp == true) 
						{
							NIPLJ.IPLog.ipLog.info("addComments() -> Only text comments are allowed");
							continue;
						} 
						else if (((FreetextAnnotation) currBaseAnnotationObj).isNotes == true) 
						{
							NIPLJ.IPLog.ipLog.info("addComments() -> Only text comments are allowed");
							continue;
						} 
						else 
						{
							NIPLJ.IPLog.ipLog.info("addComments() -> Freetext to be added");
							img = writeTextOnTransparentImage(currBaseAnnotationObj, rTFdetails);
							imagedata = getCroppedImageData(sInputFile, iPage, rTFdetails, currBaseAnnotationObj, img);
							arrImageFiles.add((String) imagedata.get("images"));
							words.add((String) imagedata.get("coordinates"));
						}
					}

				}
				// Image paths and coordinate strings stay index-aligned because both lists receive
				// one entry per drawn annotation.
				sImgPath = new String[arrImageFiles.size()];
				for (int i = 0; i < arrImageFiles.size(); i++) {
					sImgPath[i] = (String) arrImageFiles.get(i);
				}

				String[] str1 = new String[words.size()];
				for (int j = 0; j < words.size(); j++) {
					str1[j] = (String) words.get(j);

				}
				BurnAnnotation objBurnAnnotation = new BurnAnnotation();
				// The output file is written by addImageAsAnnotation, which logs its own errors
				// and does not rethrow them.
				objBurnAnnotation.addImageAsAnnotation(sInputFile, iPage, sImgPath, str1, sOutputFile);
				// PNGs are deleted here and again in finally, which covers the case where
				// placement threw.
				for (int i = 0; i < sImgPath.length; i++) {
					File file = new File(sImgPath[i]);
					if (file.exists()) {
						file.delete();
					}
				}
			} catch (Exception e) {
				NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
				e.printStackTrace();
			} finally {
				if (null != sImgPath) 
				{
					for (int i = 0; i < sImgPath.length; i++) 
					{
						File file = new File(sImgPath[i]);
						if (file.exists()) 
						{
							file.delete();
						}
					}
				}
				if (null != img) 
				{
					img.flush();
					img = null;
				}
				if (null != readerObj) 
				{
					readerObj.close();
					readerObj = null;
				}
			}

	}

	/**
	 * Writes img to a temp PNG and returns its path with the page-pixel box it should cover,
	 * clipping the image when it would run past the right or bottom page edge. Errors are logged
	 * and the map is returned with whatever was put into it.
	 */
	private HashMap<String, String> getCroppedImageData(String sInputFile, int iPage, RTFdetails rTFdetails,
			BaseAnnotations currBaseAnnotationObj, BufferedImage img) 
	{
		String imageFile = null;
		PdfReader pdfReader = null;
		PdfDictionary dict = null;
		int width;
		int height;
		final float fDPI = 96.0f;
		final float fWinDPI = 72.0f;
		BufferedImage imgCropped = null;
		String strCoordinate = null;
		HashMap<String, String> map = new HashMap<String, String>();
		try 
		{
			imageFile = File.createTempFile("niplj-", "-richText").getAbsolutePath();
			// With option 0 the image is sized to the INI box, so the box itself is returned
			// unclipped.
			if (rTFdetails.burningOptions == 0) 
			{
				strCoordinate = currBaseAnnotationObj.x_startPoint + "," + currBaseAnnotationObj.y_startPoint + ","
						+ currBaseAnnotationObj.x_endPoint + "," + currBaseAnnotationObj.y_endPoint;
				ImageIO.write(img, "png", new File(imageFile));

			} 
			else 
			{
				pdfReader = new PdfReader(sInputFile);
				dict = pdfReader.getPageN(iPage);
				// Page size in 96-per-inch pixels: a 612 × 792 point page gives 816 × 1056.
				width = (int) (pdfReader.getPageSizeWithRotation(dict).getWidth() * fDPI / fWinDPI);
				height = (int) (pdfReader.getPageSizeWithRotation(dict).getHeight() * fDPI / fWinDPI);
				pdfReader.close();

				// With x 700 and a 200-pixel-wide image on an 816-wide page, the image is cut to
				// 116 pixels and the box ends at x 816; the height is treated the same way, alone
				// or together with the width.
				if (((currBaseAnnotationObj.x_startPoint + img.getWidth() > width)) && ((currBaseAnnotationObj.y_startPoint + img.getHeight() > height))) 
				{
					strCoordinate = currBaseAnnotationObj.x_startPoint + "," + currBaseAnnotationObj.y_startPoint + "," + width + "," + height;
					imgCropped = img.getSubimage(0, 0, Math.abs(width - currBaseAnnotationObj.x_startPoint), Math.abs(height - currBaseAnnotationObj.y_startPoint));
					ImageIO.write(imgCropped, "png", new File(imageFile));

				}
				else if (((currBaseAnnotationObj.x_startPoint + img.getWidth()) > width))
				{
					strCoordinate = currBaseAnnotationObj.x_startPoint + "," + currBaseAnnotationObj.y_startPoint + "," + width + ","
							+ (currBaseAnnotationObj.y_startPoint + img.getHeight());
					imgCropped = img.getSubimage(0, 0,
							Math.abs(width - currBaseAnnotationObj.x_startPoint), img.getHeight());
					ImageIO.write(imgCropped, "png", new File(imageFile));
				}
				else if ((currBaseAnnotationObj.y_startPoint + img.getHeight()) > height) 
				{
					strCoordinate = currBaseAnnotationObj.x_startPoint + ","
							+ currBaseAnnotationObj.y_startPoint + ","
							+ (currBaseAnnotationObj.x_startPoint + img.getWidth()) + "," + height;
					imgCropped = img.getSubimage(0, 0,
							img.getWidth(),height-currBaseAnnotationObj.y_startPoint);
					ImageIO.write(imgCropped, "png",
							new File(imageFile));
				}else {
					// Image fits: the box is the start point plus the image size, which can be
					// larger than the INI box when footer lines were added.
					strCoordinate = currBaseAnnotationObj.x_startPoint + "," + currBaseAnnotationObj.y_startPoint + "," + (currBaseAnnotationObj.x_startPoint + img.getWidth()) + "," + (currBaseAnnotationObj.y_startPoint + img.getHeight());
					ImageIO.write(img, "png", new File(imageFile));
				}
			}
			map.put("images", imageFile);
			map.put("coordinates", strCoordinate);

		} 
		catch (Exception e) 
		{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
		} 
		finally 
		{
			if (null != imgCropped) 
			{
				imgCropped.flush();
				imgCropped = null;
			}
			if (null != pdfReader) 
			{
				pdfReader.close();
			}
		}
		return map;
	}

	/**
	 * Draws one free-text annotation into a transparent ARGB image sized from its INI box, adding
	 * user ID and date lines under the text as burningOptions requires.
	 */
	private BufferedImage writeTextOnTransparentImage(BaseAnnotations currBaseAnnotationObj, RTFdetails rtf_details) 
	{

		BufferedImage image = null;

		// Footer text is measured in a fixed 13-point font so the image can be widened to fit the
		// user ID or date.
		java.awt.Font fileFont1 = new java.awt.Font("Times New Roman", java.awt.Font.PLAIN, 13);
		FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);
		int userNameLen = (int) fileFont1.getStringBounds(currBaseAnnotationObj.strUserID, frc).getWidth();

		SimpleDateFormat df = null;

		// The only caller normalizes dateTimeFormat to 12 or 24, so df is always set when format
		// is called.
		if (rtf_details.dateTimeFormat == 24)
			df = new SimpleDateFormat("MM/dd/yyyy, HH:mm:ss");
		if (rtf_details.dateTimeFormat == 12)
			df = new SimpleDateFormat("dd-MMM-yyyy 'at' h:mm aa");

		String myString = df.format(currBaseAnnotationObj.m_Date);

		int datelen = (int) fileFont1.getStringBounds(myString, frc).getWidth();
		int actualBoundaryWidth = Math.abs(currBaseAnnotationObj.x_endPoint - currBaseAnnotationObj.x_startPoint);

		// The date's bounding-box height serves as the height of each footer line.
		int height = (int) fileFont1.getStringBounds(myString, frc).getHeight();
		int x = 0, y = 0;
		String strFontName = ((FreetextAnnotation) currBaseAnnotationObj).strFontName;
		int lineHeight=0;
		int diff=10;
		// For font names containing this marker the box start moves 10 pixels left and text is
		// drawn at x 10; the box 100..300 becomes 90..300, 210 wide, with text still starting at
		// page x 100. The shift is made on the annotation object, so getCroppedImageData sees it
		// too.
		if (strFontName.contains("Kruti Dev")){
			lineHeight=currBaseAnnotationObj.x_startPoint;
			currBaseAnnotationObj.x_startPoint -= diff;
		}
		// Option 0 gives box width by box height + 2; options 1 to 3 widen to the longest footer
		// string and add one footer height per footer line.
		if (rtf_details.burningOptions == 0)
			image = new BufferedImage(Math.abs(currBaseAnnotationObj.x_endPoint - currBaseAnnotationObj.x_startPoint),
					Math.abs(currBaseAnnotationObj.y_endPoint - currBaseAnnotationObj.y_startPoint) + 2, BufferedImage.TYPE_INT_ARGB);
		else if (rtf_details.burningOptions == 3) {

			int max = userNameLen > datelen ? userNameLen : datelen;
			int max1 = actualBoundaryWidth > max ? actualBoundaryWidth : max;
			image = new BufferedImage(max1, Math.abs(currBaseAnnotationObj.y_endPoint - currBaseAnnotationObj.y_startPoint) + height * 2 + 2, BufferedImage.TYPE_INT_ARGB);
		} 
		else if (rtf_details.burningOptions == 2) 
		{
			int max1 = actualBoundaryWidth > datelen ? actualBoundaryWidth : datelen;
			image = new BufferedImage(max1, Math.abs(currBaseAnnotationObj.y_endPoint - currBaseAnnotationObj.y_startPoint) + height + 2, BufferedImage.TYPE_INT_ARGB);
		} 
		else if (rtf_details.burningOptions == 1) 
		{
			int max1 = actualBoundaryWidth > userNameLen ? actualBoundaryWidth : userNameLen;
			image = new BufferedImage(max1, Math.abs(currBaseAnnotationObj.y_endPoint - currBaseAnnotationObj.y_startPoint) + height + 2, BufferedImage.TYPE_INT_ARGB);

		}
		Graphics2D d = image.createGraphics();
		
		// Same double byte swap as in addTextComments: the Color receives the stored color value
		// unchanged.
		int iRGBcolor = ((currBaseAnnotationObj.color & 0xff0000) >> 16) | (currBaseAnnotationObj.color & 0xff00)
				| ((currBaseAnnotationObj.color & 0xff) << 16);

		Color c = new Color(((iRGBcolor & 0xff0000) >> 16) | (iRGBcolor & 0xff00) | ((iRGBcolor & 0xff) << 16));
		int style = java.awt.Font.PLAIN;
		
		int iItalicsnum = 0, iWeight = 0;
		if (((FreetextAnnotation) currBaseAnnotationObj).italic == 255)
			iItalicsnum = java.awt.Font.ITALIC;
		if (((FreetextAnnotation) currBaseAnnotationObj).weight == 700)
			iWeight = java.awt.Font.BOLD;
		style = iItalicsnum | iWeight;
		
		// The size is used in pixels without the 0.75 factor applied in addTextComments, because
		// this text is drawn at 96-per-inch scale.
		int size = (int)(((FreetextAnnotation) currBaseAnnotationObj).height);
		
		NIPLJ.IPLog.ipLog.info("addComments() -> fontSize: "+size);
		if(strFontName.contains("Kruti Dev"))
			--size;
		java.awt.Font fileFont = new java.awt.Font(strFontName, style, size);
		d.setFont(fileFont);
		
		d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
		d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		
		d.setFont(fileFont);

		d.setColor(c);
		int cnt=0;
		for (String line : ((FreetextAnnotation) currBaseAnnotationObj).strLine.replace('\u012c', '\n').split("\n"))
		{
			
			cnt++;
			if (d.getFont().getFontName().contains("Kruti Dev")) {
				if(cnt==1)
					d.drawString(line, diff, y += d.getFontMetrics()
							.getAscent() + 2);
				else
					d.drawString(line, diff, y += d.getFontMetrics()
							.getHeight() + 1);
			} else {
				// Large fonts (ascent of 34 or more) get tighter spacing: the first baseline 5
				// pixels above the ascent and later lines height − 4 apart; smaller fonts step by
				// ascent + 3.
				if (d.getFontMetrics().getAscent() >= 34) {
					if(cnt==1)
					  d.drawString(line, x, y += d.getFontMetrics()
						.getAscent() - 5);
					else
					  d.drawString(line, x, y += d.getFontMetrics()
							.getHeight() - 4);
				}else{
					if(cnt==1)
						d.drawString(line, x, y += d.getFontMetrics()
							.getAscent() );
					else
						d.drawString(line, x, y += d.getFontMetrics()
							.getAscent() + 3);
				}
			}
		}
		// Footer lines are drawn in black after the last text line, at x 10 when the start was
		// shifted and at x 0 otherwise.
		if (rtf_details.burningOptions == 3) 
		{
			
			fileFont = new java.awt.Font("Times New Roman", java.awt.Font.PLAIN, 13);
			d.setFont(fileFont);
			d.setColor(Color.BLACK);
			if(lineHeight!=0)
				d.drawString(currBaseAnnotationObj.strUserID, diff, y + height);
			else
				d.drawString(currBaseAnnotationObj.strUserID, x, y + height);
			if(lineHeight!=0)
				d.drawString(myString, diff, y + height + height);
			else
				d.drawString(myString, x, y + height + height);
		}
		else if (rtf_details.burningOptions == 2) 
		{
			fileFont = new java.awt.Font("Times New Roman", java.awt.Font.PLAIN, 13);
			d.setFont(fileFont);
			d.setColor(Color.BLACK);
			if(lineHeight!=0)
				d.drawString(myString, diff, y + height);
			else
				d.drawString(myString, x, y + height);
		} 
		else if (rtf_details.burningOptions == 1) 
		{
			fileFont = new java.awt.Font("Times New Roman", java.awt.Font.PLAIN, 13);
			d.setFont(fileFont);
			d.setColor(Color.BLACK);
			if(lineHeight!=0)
				d.drawString(currBaseAnnotationObj.strUserID, diff, y  + height);
			else
				d.drawString(currBaseAnnotationObj.strUserID, x, y  + height);
		}
		return image;
	}
	
	/**
	 * Lays out rich-text components into lines with getLinesComponents, draws each phrase in its
	 * own font in black, wraps phrases that pass the box width, then adds the footer lines.
	 */
	private BufferedImage writeTextOnTransparentImage(BaseAnnotations currBaseAnnotationObj, RTFdetails rtf_details, List<Map<String, Object>> components) throws FontFormatException, IOException
	{
		ArrayList<Map<String, Object>> processedData = getLinesComponents(components);
		NIPLJ.IPLog.ipLog.info("getLinesComponents Output: " + processedData);
		BufferedImage image = null;
		java.awt.Font fileFont1 = new java.awt.Font("Times New Roman", java.awt.Font.PLAIN, 13);
		FontRenderContext frc = new FontRenderContext(new AffineTransform(),
				true, true);
		int userNameLen = (int) fileFont1.getStringBounds(
				currBaseAnnotationObj.strUserID, frc).getWidth();
		SimpleDateFormat df = null;

		if (rtf_details.dateTimeFormat == 24)
			df = new SimpleDateFormat("MM/dd/yyyy, HH:mm:ss");
		if (rtf_details.dateTimeFormat == 12)
			df = new SimpleDateFormat("dd-MMM-yyyy 'at' h:mm aa");

		String myString = df.format(currBaseAnnotationObj.m_Date);

		int datelen = (int) fileFont1.getStringBounds(myString, frc)
				.getWidth();
		int actualBoundaryWidth = Math.abs(currBaseAnnotationObj.x_endPoint
				- currBaseAnnotationObj.x_startPoint);
		int height = (int) fileFont1.getStringBounds(myString, frc)
				.getHeight();
		
		int x = 0, y = 0;
		
		int diff=10;
		
		// Like the free-text version but with 10 pixels of padding instead of 2, leaving room for
		// the taller line spacing used below.
		if (rtf_details.burningOptions == 0) 
		{
			image = new BufferedImage(Math.abs(currBaseAnnotationObj.x_endPoint - currBaseAnnotationObj.x_startPoint),Math.abs(currBaseAnnotationObj.y_endPoint - currBaseAnnotationObj.y_startPoint) + diff,BufferedImage.TYPE_INT_ARGB);
		} 
		else if (rtf_details.burningOptions == 3) 
		{

			int max = userNameLen > datelen ? userNameLen : datelen;
			int max1 = actualBoundaryWidth > max ? actualBoundaryWidth : max;
			
			image = new BufferedImage(max1,Math.abs(currBaseAnnotationObj.y_endPoint - currBaseAnnotationObj.y_startPoint) + height * 2 + diff,BufferedImage.TYPE_INT_ARGB);
		} 
		else if (rtf_details.burningOptions == 2) 
		{
			int max1 = actualBoundaryWidth > datelen ? actualBoundaryWidth : datelen;

			image = new BufferedImage(max1, Math.abs(currBaseAnnotationObj.y_endPoint - currBaseAnnotationObj.y_startPoint) + height + diff,BufferedImage.TYPE_INT_ARGB);
		} 
		else if (rtf_details.burningOptions == 1)
		{
			int max1 = actualBoundaryWidth > userNameLen ? actualBoundaryWidth: userNameLen;
			
			image = new BufferedImage(max1, Math.abs(currBaseAnnotationObj.y_endPoint - currBaseAnnotationObj.y_startPoint) + height + diff, BufferedImage.TYPE_INT_ARGB);
		}
		Graphics2D d = image.createGraphics();
		
		// wrapping width; grows when a drawn segment extends past it
		int width=Math.abs(currBaseAnnotationObj.x_endPoint - currBaseAnnotationObj.x_startPoint)+3;
		// Each line's baseline moves down by its height plus 10 percent: height 20 gives yDiff 2,
		// so the first baseline is at 22, then y becomes 24 after the line and the next baseline
		// is at 46.
		for(int line_num=0;line_num<processedData.size();line_num++)
		{
			
			int yDiff= (int) (0.10*((Integer)processedData.get(line_num).get("height")).intValue());
			y=(int) Math.floor(y+((Integer)processedData.get(line_num).get("height")).intValue()+yDiff);
			
			for(int phrase_num=0;phrase_num<((ArrayList)processedData.get(line_num).get("comps")).size();phrase_num++)
			{
				// comps holds component indexes, so the phrase's font comes from the component it
				// was taken from.
				int comp_num = ((Integer)((ArrayList)processedData.get(line_num).get("comps")).get(phrase_num)).intValue();
				
				String fontName=((java.awt.Font)components.get(comp_num).get("style")).getName();
				int fontStyle=((java.awt.Font)components.get(comp_num).get("style")).getStyle();
				int fontSize=((java.awt.Font)components.get(comp_num).get("style")).getSize();
				// Style 2 is ITALIC and 3 is BOLD|ITALIC in java.awt.Font; for these two font
				// names italic text is drawn 2 points smaller.
				if((fontName.contains("Kruti Dev") || fontName.contains("Impact")) && (fontStyle==2 || fontStyle==3)){
					fontSize -= 2;
				}
				
				// Any font name containing a space loses its first and last characters before the
				// Font is created.
				if(fontName.contains(" ")){
					fontName = fontName.substring(1, fontName.length()-1);
				}
				java.awt.Font fileFont = new java.awt.Font((fontName.contains("Kruti Dev")?fontName:fontName), fontStyle, fontSize);
				
				d.setFont(fileFont);
				
				// For this one font name the wrap width grows by 5 for each of its phrases, and
				// the growth adds up over the annotation.
				if(fontName.equals("Impact")){
					width+=5;
				}
				
				d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
				d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
				d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
				d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
				d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
				
				
				d.setFont(fileFont);
				
				FontMetrics fm=d.getFontMetrics();
				
				d.setColor(Color.BLACK);
				
				int phraseWidth = fm.stringWidth((String)((ArrayList)processedData.get(line_num).get("contents")).get(phrase_num));
				// A phrase that fits after the current x is drawn whole and x moves past it;
				// otherwise it is laid out character by character.
				if((x+phraseWidth)<width){
					NIPLJ.IPLog.ipLog.info("No wrapping");
					
					d.drawString((String)((ArrayList)processedData.get(line_num).get("contents")).get(phrase_num), x, y);
					
					x+=phraseWidth;
				}else{
					NIPLJ.IPLog.ipLog.info("Wrapping case");
					int startCursor=0;
					Character ithChar;
					String to_draw="";
					int i;
					for(i=0;i<((String)((ArrayList)processedData.get(line_num).get("contents")).get(phrase_num)).length();++i)
					{
						
						ithChar = Character.valueOf(((String)((ArrayList)processedData.get(line_num).get("contents")).get(phrase_num)).charAt(i));
						int existing_size=fm.stringWidth(to_draw+(char)ithChar);
						int new_size=x+existing_size;
						// Characters are added to to_draw while the text drawn so far on this row
						// still ends before the wrap width.
						if(new_size<width){
							to_draw+=ithChar;
						}else{
							// look back for a space to break the line at
							int j=i;
							// Scans back from the overflowing character to a space, stopping at
							// index 0 or at startCursor, the start of the part not yet drawn.
							while((' '!=((Character)Character.valueOf(((String)((ArrayList)processedData.get(line_num).get("contents")).get(phrase_num)).charAt(j))).charValue()) && (j>0)){
								if(j<=startCursor ){
									
									break;
								}
								--j;
								
							}
							// No usable space after startCursor: the text breaks mid-word, drawing
							// up to i − 1 and continuing from there.
							if(j<=startCursor && (j!=startCursor || ' '!=((Character)Character.valueOf(((String)((ArrayList)processedData.get(line_num).get("contents")).get(phrase_num)).charAt(j))).charValue()))
							{
								d.drawString(((String)((ArrayList)processedData.get(line_num).get("contents")).get(phrase_num))
										.substring(startCursor, Math.max(startCursor, i-1)), x,y
										);
								
								int drawnEnd = x+fm.stringWidth(((String)((ArrayList)processedData.get(line_num).get("contents")).get(phrase_num))
										.substring(startCursor, j+1));
								if (drawnEnd>width){
									width=drawnEnd;
								}
								i=startCursor=Math.max(startCursor, i-1);
							}else{
								// A space was found: text through that space is drawn and the next
								// row starts just after it.
								d.drawString(((String)((ArrayList)processedData.get(line_num).get("contents")).get(phrase_num))
										.substring(startCursor, j+1), x, y);
								
								int drawnEnd = x+fm.stringWidth(((String)((ArrayList)processedData.get(line_num).get("contents")).get(phrase_num))
										.substring(startCursor, j+1));
								if (drawnEnd>width){
									width=drawnEnd;
								}
								
								i=startCursor=j+1;
								
							}
							// Starts a new row: x returns to 0 and y moves down by the same line
							// step, so wrapped rows use the line's spacing.
							to_draw=Character.toString(ithChar);
							
							
							x=0;
							y=(int) Math.floor(y+((Integer)processedData.get(line_num).get("height")).intValue()+yDiff);
						}
						
					}
					// Draws what remains from startCursor, unless only a single space is left.
					if(!to_draw.equals(" ")){
						d.drawString(((String)((ArrayList)processedData.get(line_num).get("contents")).get(phrase_num)).substring(startCursor, i), x, y);
						int drawnEnd = x+fm.stringWidth(((String)((ArrayList)processedData.get(line_num).get("contents")).get(phrase_num)).substring(startCursor, i));
						if(drawnEnd>width){
							width=drawnEnd;
						}
						x+=drawnEnd;
					}
					
				}
				// width never shrinks, so a long unbreakable run widens the wrap limit for every
				// later phrase.
				if(x>width){
					width=x;
				}
				
				
			}
			// Adds a second yDiff gap after each line and resets x for the next line.
			y=y+yDiff;
			x=0;
			
		}
		
		
		// Footer lines use the fixed 13-point font; the colour stays black from the phrase
		// drawing.
		if (rtf_details.burningOptions == 3) 
		{
			fileFont1 = new java.awt.Font("Times New Roman", java.awt.Font.PLAIN, 13);
			d.setFont(fileFont1);
			
			d.drawString(currBaseAnnotationObj.strUserID, x, y +(height-2));
			d.drawString(myString, x, y +(height-2) + height);
			
		} 
		else if (rtf_details.burningOptions == 2) 
		{
			fileFont1 = new java.awt.Font("Times New Roman", java.awt.Font.PLAIN, 13);
			d.setFont(fileFont1);

			d.drawString(myString, x, y  + height);
		} 
		else if (rtf_details.burningOptions == 1) 
		{
			fileFont1 = new java.awt.Font("Times New Roman", java.awt.Font.PLAIN, 13);
			d.setFont(fileFont1);

			d.drawString(currBaseAnnotationObj.strUserID, x, y  + height);
		} 
		
		return image;
	}
	
	private ArrayList<Map<String,Object>> getLinesComponents(List<Map<String,Object>> components)
	{
		ArrayList<Map<String,Object>> linesComps = new ArrayList<Map<String,Object>>();
		Map<String,Object> eachLine =  new HashMap<String,Object>();
		List<String> contents = new ArrayList<String>();
		ArrayList<Integer> comps = new ArrayList<Integer>();
		int maxHeight = 0;
		for(int i =0; i<components.size();i++)
		{
			contents.add((String)((ArrayList<String>)components.get(i).get("lines")).get(0));
			comps.add(Integer.valueOf(i));
			int temp =((java.awt.Font)components.get(i).get("style")).getSize();
			if(maxHeight < temp)
				maxHeight = temp;
			// The same map is updated on every pass, so it always reflects the components gathered
			// so far.
			eachLine.put("contents", contents);
			eachLine.put("comps", comps);
			eachLine.put("height", maxHeight);
			for(int j = 1; j<((ArrayList)components.get(i).get("lines")).size();++j)
			{
				linesComps.add(eachLine);
				eachLine = new HashMap<String,Object>();
				contents = new ArrayList<String>();
				comps =  new ArrayList<Integer>();
				// A new display line starts with the height of the component that produced it.
				maxHeight = 0;
				contents.add(((List<String>)components.get(i).get("lines")).get(j));
				if(maxHeight < temp)
					maxHeight = temp;
				comps.add(Integer.valueOf(i));
				eachLine.put("contents", contents);
				eachLine.put("comps", comps);
				eachLine.put("height", maxHeight);

			}
		}
		// The last line built is added here; earlier ones were added when a later line started, so
		// the result always has at least one entry.
		linesComps.add(eachLine);
		return linesComps;
	}

}
