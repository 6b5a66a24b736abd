/*
 * Turns raster images into PDF files, and edits or reads existing PDFs, using iText. Two instance
 * methods write a TIFF or JPEG file on disk as a PDF or a PDF/A-1b file. They share the
 * PDFDocument and Writer fields with the helper that adds key/value metadata, so that helper must
 * run after the writer exists and before any pages are added. Static methods insert or delete
 * pages by copying the kept pages into a temporary file with PdfCopy and then overwriting the
 * destination with it. Text extraction reads one page, and the convertImageToPDF overloads build
 * an in-memory PDF whose page size comes from the image's DPI.
 */
package com.garlevel.niplj.codec.pdf;

import com.itextpdf.license.LicenseKey;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BadPdfFormatException;
import com.itextpdf.text.pdf.PdfAConformanceLevel;
import com.itextpdf.text.pdf.PdfAWriter;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;
import com.itextpdf.text.pdf.codec.TiffImage;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextExtractionStrategy;
import com.itextpdf.text.xml.xmp.PdfAXmpWriter;
import com.itextpdf.text.xml.xmp.XmpWriter;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.jpeg.JpegEncodeParam;
import com.garlevel.niplj.codec.jpeg.JpegEncoder;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.codec.tif6.Tif6Field;
import com.garlevel.niplj.codec.tif6.Tif6IFD;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImage;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStream;
import com.garlevel.niplj.io.RandomOutputStreamSource;

import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances are not tied to one file: each conversion call overwrites PDFDocument and Writer with
 * its own document and writer.
 */
public class NGIP_PDFImplementation {
	/**
	 * Writer for PDFDocument. Each conversion sets it before the metadata helper runs, and that
	 * helper returns -7606 while it is null.
	 */
	private PdfWriter Writer;
	/**
	 * Document being built by the file conversions. It stays set after a conversion ends, and each
	 * conversion's cleanup checks isOpen on whatever it holds, including a document left by an
	 * earlier call.
	 */
	private Document PDFDocument = null;
	
	/**
	 * Each construction loads the iText license key again, from the text that
	 * NIPLJ.getITextDetails returns, converted to UTF-8 bytes.
	 */
	public NGIP_PDFImplementation() {
		
		/** Setting iText License */
		ByteArrayInputStream iTextLicense = null;
		try {
			iTextLicense = new ByteArrayInputStream(NIPLJ.getITextDetails().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this catch is not reached in practice; if
			// it were, loadLicenseFile would receive a null stream.
			e.printStackTrace();
		}
		LicenseKey.loadLicenseFile(iTextLicense);
	}

	/**
	 * Writes sSource as a PDF at sDest and returns 1 on success or a negative code. Checks run in
	 * this order: empty source (-7371), empty destination (-7374), missing compression structure
	 * (-7373), rejected option bits, then the compression structure check, and only then is the
	 * file read. Format 3 gives a one-page PDF and format 1 gives one page per TIFF page, each
	 * page sized one point per pixel. Any exception becomes -1, and cleanup closes an open
	 * document and the input stream.
	 */
	public int NGIMVTPD_ConvertImageFileToPDF(String sSource, int iOptionFlag, MasterStruct sMaster, String sDest) {
		
		RandomInputStream iStream = null;
		int iPageCount = 0;
		int iOptionFlagLocal = iOptionFlag;        
		int max               = 4;
		int sum               = 0;
		int i = max;
		// sum becomes 2^0+2^1+2^2+2^3+2^4 = 31, the largest value the bit check below examines. i
		// starts at the top bit position, 4.
		for (int j = 0; j <= max; j++) 
			sum += Math.pow(2, j);
		boolean flag                  = false;
		boolean iFlag_Metadata   = false;
		int result = 1;
		try
		{
			if(sSource == null || sSource.length() == 0)
			{
				return -7371;
			}
			if(sDest == null || sDest.length() == 0)
			{
				return -7374;
			}
			// If sMaster is non-null but its CompressionStructure is null, the toString call
			// throws, and the outer catch turns that into -1 rather than -7373.
			if(sMaster == null || sMaster.CompressionStructure.toString() == null || sMaster.CompressionStructure.toString().length() == 0)
			{
				return -7373;
			}
			
			/* Bits of the option flag are checked from the highest one; only the metadata bit is accepted */
			if(sum >= iOptionFlagLocal)
			{
				// Worked example: iOptionFlag 16 removes 2^4 and turns metadata on. A value of 20
				// removes 16, skips 8 as too large, then meets 4 and returns -7715. Any value from
				// 1 to 31 with a bit below 16 set returns the code of the highest such bit. Zero
				// or negative values skip the loop, and values above 31 skip the check, so in both
				// cases metadata stays off.
				int tempOption = iOptionFlag;
				while(0<tempOption)
				{
					// i falls by one on each pass whether or not the bit was set, so the loop
					// reads bit 4 down to bit 0. Because the value is at most 31, tempOption
					// reaches 0 once bit 0 has been handled.
					double lTemp = Math.pow(2,i);
					if(tempOption >= lTemp)
					{
						i = i-1;
						tempOption = tempOption -(int)lTemp;
						if(lTemp== Math.pow(2,4))
						{
							iFlag_Metadata = true;
							// continue keeps scanning lower bits, so a value such as 17 still
							// fails on bit 0 and returns -7717.
							continue;
						}
						else if(lTemp== Math.pow(2,3))
						{
							return -7714;
						}
						else if(lTemp== Math.pow(2,2))
						{
							return -7715;
						}
						else if(lTemp== Math.pow(2,1))
						{
							return -7716;
						}
						else
						{
							return -7717;
						}
					}
					else
					{
						i=i-1;
						continue;
					}
				}
			}
			else
			{
				flag = true;
			}
			
			// The validator returns 1 only for its one accepted set of compression values. Any
			// other result becomes this method's return value, with nothing read or written.
			int iCompressionType = ngimvtpd_ValidateCompressionStructure(sMaster.CompressionStructure);
			if (iCompressionType == 1)
			{
				RandomInputStreamSource inSource;
				// A missing source file is logged and rethrown as NGIMException -7070, which the
				// outer catch reduces to -1.
				try {
					inSource = new RandomInputStreamSource(sSource);
				} catch (FileNotFoundException e) {
					NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
					e.printStackTrace();
					throw new NGIMException(-7070);
				}
				iStream = inSource.getStream();
				
				// Format 3 is placed whole as a single JPEG page, format 1 is walked page by page
				// as a TIFF, and any other format returns -7682.
				int ifileformat = NIPLJ.getFileFormat(inSource);
				
				if (ifileformat == 3)
				{
					// Format detection may have moved the stream, so it is rewound before the
					// whole file is read into one array sized from getTotalLength.
					iStream.setCurrentPosition(0);
					
					byte []b=new byte[(int)iStream.getTotalLength()];
					
					iStream.read(b);
					// iText builds the image from the bytes. The page is given exactly the image's
					// width and height as iText reports them, with zero margins, so the image
					// fills the page.
					Image jpgImage =Image.getInstance(b);
					Rectangle rectangle = new Rectangle((int)jpgImage.getWidth(),(int)jpgImage.getHeight());

					PDFDocument = new Document(rectangle, 0, 0, 0, 0);//finalPageSize, maxlLeft, maxRight, maxTop, maxBottom
					// Writer is bound before the metadata helper runs, because that helper checks
					// both fields and opens the document itself when it is still closed.
					Writer = PdfWriter.getInstance(PDFDocument, new FileOutputStream(sDest));

					if (iFlag_Metadata)
					{
						// Key and Value are comma lists paired by position.
						ngimvtpd_AddMetadataAndFields(sMaster.metadata.Key,sMaster.metadata.Value);
					}

					PDFDocument.open();
					PDFDocument.add(jpgImage);
					
					
				}
				else if (ifileformat == 1)
				{
					iStream.setCurrentPosition(0);
					// Pages are numbered from 1. The stream is rewound before each page so that
					// each compression lookup starts from the beginning of the file.
					iPageCount = Tif6.getPageCount(iStream);
					for (int pageNumber = 1; pageNumber <= iPageCount; pageNumber++)
					{
						iStream.setCurrentPosition(0);
						int icompressionType = NIPLJ.getCompressionType(iStream, pageNumber);
						// Compression values 6 and 7 are the TIFF JPEG schemes. For these,
						// Tif6.isTifJpegCompressed supplies JPEG bytes that iText takes directly,
						// with no decoding here.
						if ((icompressionType == 6) || (icompressionType == 7))
						{
							Image tiffImage = Image.getInstance(Tif6.isTifJpegCompressed(inSource.getStream(),pageNumber));
							Rectangle rectangle = new Rectangle((int)tiffImage.getWidth(),(int)tiffImage.getHeight());
							// The first page creates the document with that page's size and opens
							// it. Later pages set their own size before newPage, because in iText
							// a size set after newPage applies only to the following page.
							if(pageNumber == 1)
							{
								PDFDocument = new Document(rectangle, 0, 0, 0, 0);//finalPageSize, maxlLeft, maxRight, maxTop, maxBottom
								Writer = PdfWriter.getInstance(PDFDocument, new FileOutputStream(sDest));
								if(iFlag_Metadata)
								{
									ngimvtpd_AddMetadataAndFields(sMaster.metadata.Key,sMaster.metadata.Value);
								}
								PDFDocument.open();
							}
							else
							{
								PDFDocument.setPageSize(rectangle);
								PDFDocument.newPage();
							}
							PDFDocument.add(tiffImage);

						}
						else
						{
							// Other compressions are decoded to a java.awt.Image for this page and
							// copied into an NG_BufferedImage, which reports the bit depth and
							// whether the image is grey.
							NG_BufferedImage oBufferedImage = new NG_BufferedImage();
							java.awt.Image img = NIPLJ.decodeToImage(sSource, new DecodeParam(pageNumber, 0));
							oBufferedImage.FillInImage(img, true);

							/** Waiting for the Decoding to complete... */
							while(true)
							{
								// Polls every 100 ms until NoOfRowsSet equals the image height;
								// there is no limit on the number of polls.
								if(oBufferedImage.NoOfRowsSet == oBufferedImage.ImageDimension.height)
									break;
								else
									try{ Thread.sleep(100); }catch(Exception e){NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));e.printStackTrace();};
							}
							
							// Page size here is the decoded pixel size, one point per pixel, with
							// no DPI scaling.
							Rectangle rectangle = new Rectangle(oBufferedImage.ImageDimension.width,oBufferedImage.ImageDimension.height);
							if(pageNumber == 1)
							{
								PDFDocument = new Document(rectangle, 0, 0, 0, 0);//finalPageSize, maxlLeft, maxRight, maxTop, maxBottom
								Writer = PdfWriter.getInstance(PDFDocument, new FileOutputStream(sDest));
								if(iFlag_Metadata)
								{
									ngimvtpd_AddMetadataAndFields(sMaster.metadata.Key,sMaster.metadata.Value);
								}
								PDFDocument.open();
							}
							else
							{
								PDFDocument.setPageSize(rectangle);
								PDFDocument.newPage();
							}

							// Bit depth selects the re-encoding: 1-bit pages use
							// Tif6EncodeParam(5), 8-bit grey and 24-bit colour go to JPEG, and
							// every other combination, such as 8-bit colour, also uses
							// Tif6EncodeParam(5). Each result is built in memory and handed to
							// iText.
							int iBitsPerPixel = oBufferedImage.BitsPerPixel;
							Image PDFImage =null;
							if(iBitsPerPixel == 1)
							{
								ByteArrayOutputStream baos = new ByteArrayOutputStream();

								Tif6EncodeParam encodeParam = new Tif6EncodeParam(5);
								NIPLJ.encodeFromImage(img, baos, encodeParam);
								byte []arr = new byte[(int) (baos.size())];
								PDFImage = Image.getInstance(baos.toByteArray());
								PDFDocument.add(PDFImage);
							}
							else if(((iBitsPerPixel == 8) && (oBufferedImage.isGrey)) || ((iBitsPerPixel == 24) && (!oBufferedImage.isGrey)))
							{
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// On the JPEG path, oStream must be closed before baos is read;
								// reading earlier would give iText incomplete data.
								RandomOutputStream oStream = (new RandomOutputStreamSource(baos)).getStream(); //Just to accumulate the bytes

								JpegEncodeParam encodeParam = new JpegEncodeParam();
								JpegEncoder jpegEncoder = new JpegEncoder(img,encodeParam,oStream);
								jpegEncoder.startProduction();

								byte []arr = new byte[(int) (oStream.m_bDataBuffer.length)];
								oStream.close(); // hands the bytes written to baos
								PDFImage = Image.getInstance(baos.toByteArray());
								PDFDocument.add(PDFImage);
							}
							else
							{
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								Tif6EncodeParam encodeParam =  new Tif6EncodeParam(5);
								NIPLJ.encodeFromImage(img, baos, encodeParam);

								byte []arr = new byte[(int) (baos.size())];
								PDFImage = Image.getInstance(baos.toByteArray());
								PDFDocument.add(PDFImage);
							}
						}
						// freeMemory runs once per page, in addition to the run in cleanup.
						NIPLJ.freeMemory();
					}
				}
				else
				{
					return -7682;
				}
				// Closing the document finishes the PDF, and through the writer it also closes the
				// output file. Cleanup closes the document again only if it is still open.
				if(PDFDocument != null)
				{
					PDFDocument.close();
				}
			}
			else
			{
				// A rejected compression structure leaves result at the validator's code, which is
				// -7718 in the validator shown here.
				result = iCompressionType;
			}
		}
		catch(Exception e){ NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));e.printStackTrace();result = -1;}
		finally
		{
			// An exception during cleanup replaces any earlier result, including 1, with -1.
			try
			{
				// PDFDocument is a field, so on an early return it may hold a document from a
				// previous call. The isOpen check keeps an already closed document from being
				// closed twice.
				if(PDFDocument !=null)
				{
					if(PDFDocument.isOpen())
					{
						PDFDocument.close();
					}
				}
				if(iStream != null)
				{
					iStream.close();
				}
				NIPLJ.freeMemory();
			}
			catch(Exception e){e.printStackTrace();return -1;}
		}
		return result;
	}
	
	/**
	 * Uses the same checks, codes and page handling as NGIMVTPD_ConvertImageFileToPDF, but each
	 * writer is a PdfAWriter at PDF/A-1b with an XMP packet created before the document opens. One
	 * encoding differs: 1-bit pages use Tif6EncodeParam(4) instead of 5. A missing source file is
	 * not logged here, and exceptions are printed but not sent to the IP log.
	 */
	public int NGIMVTPD_ConvertImageFileToPDFA(String sSource, int iOptionFlag, MasterStruct sMaster, String sDest)
	{
		RandomInputStream iStream = null;
		int iPageCount = 0;
		int iOptionFlagLocal = iOptionFlag;        
		int max               = 4;
		int sum               = 0;
		int i = max;
		for (int j = 0; j <= max; j++) 
			sum += Math.pow(2, j);
		boolean flag                  = false;
		boolean iFlag_Metadata   = false;
		int result = 1;
		try
		{
			if(sSource == null || sSource.length() == 0)
			{
				return -7371;
			}
			if(sDest == null || sDest.length() == 0)
			{
				return -7374;
			}
			if(sMaster == null || sMaster.CompressionStructure.toString() == null || sMaster.CompressionStructure.toString().length() == 0)
			{
				return -7373;
			}
			
			/* Bits of the option flag are checked from the highest one; only the metadata bit is accepted */
			if(sum >= iOptionFlagLocal)
			{
				// Option decoding is the same as in the plain PDF method: of the values 1 to 31
				// only 16 passes. For example, 24 turns metadata on for bit 4, then returns -7714
				// at bit 3.
				int tempOption = iOptionFlag;
				while(0<tempOption)
				{
					double lTemp = Math.pow(2,i);
					if(tempOption >= lTemp)
					{
						i = i-1;
						tempOption = tempOption -(int)lTemp;
						if(lTemp == Math.pow(2,4))
						{
							iFlag_Metadata = true;
							continue;
						}
						else if(lTemp== Math.pow(2,3))
						{
							return -7714;
						}
						else if(lTemp== Math.pow(2,2))
						{
							return -7715;
						}
						else if(lTemp== Math.pow(2,1))
						{
							return -7716;
						}
						else
						{
							return -7717;
						}
					}
					else
					{
						i=i-1;
						continue;
					}
				}
			}
			else
			{
				flag = true;
			}
			int iCompressionType = ngimvtpd_ValidateCompressionStructure(sMaster.CompressionStructure);
			// Conversion starts only when the validator accepts the compression structure.
			if (iCompressionType == 1)
			{
				RandomInputStreamSource inSource;
				try {
					inSource = new RandomInputStreamSource(sSource);
				} catch (FileNotFoundException e) {
					// The FileNotFoundException becomes NGIMException -7070, which the outer catch
					// turns into -1.
					throw new NGIMException(-7070);
				}
				iStream = inSource.getStream();
				int ifileformat = NIPLJ.getFileFormat(inSource);
				
				if (ifileformat == 3)
				{

					iStream.setCurrentPosition(0);
					byte []b=new byte[(int)iStream.getTotalLength()];
					iStream.read(b);
					Image jpgImage = Image.getInstance(b);
					Rectangle rectangle = new Rectangle((int)jpgImage.getWidth(),(int)jpgImage.getHeight());// get Rectangle  of jpg Image
					PDFDocument = new Document(rectangle, 0, 0, 0, 0);//Create PDF Document
					Writer = PdfAWriter.getInstance(PDFDocument, new FileOutputStream(sDest), PdfAConformanceLevel.PDF_A_1B);// get Instance of the PDF Document
					// PDF/A-1b requires an XMP metadata stream in the file, so the writer builds a
					// default packet here. When metadata is enabled, the helper then supplies a
					// packet of its own.
					Writer.createXmpMetadata();
					if (iFlag_Metadata)
					{
						ngimvtpd_AddMetadataAndFields(sMaster.metadata.Key,sMaster.metadata.Value);
					}
					
					PDFDocument.open();
					
					PDFDocument.add(jpgImage);
					
					
				}
				else if (ifileformat == 1)
				{
					// The stream is rewound before counting pages and again before each page's
					// compression lookup, as in the plain PDF method.
					iStream.setCurrentPosition(0);
					iPageCount = Tif6.getPageCount(iStream);
					int pageNumber=0;
					for (pageNumber = 1; pageNumber <= iPageCount; pageNumber++)
					{
						iStream.setCurrentPosition(0);
						int icompressionType = NIPLJ.getCompressionType(iStream, pageNumber);
						// Compression values 6 and 7 take the JPEG passthrough path.
						if ((icompressionType == 6) || (icompressionType == 7))
						{
							Image tiffImage = Image.getInstance(Tif6.isTifJpegCompressed(inSource.getStream(),pageNumber));// JPEG data of the page
							Rectangle rectangle = new Rectangle((int)tiffImage.getWidth(),(int)tiffImage.getHeight());//get rectangle of tiff jpeg image
							if(pageNumber == 1)
							{
								// The first page creates the PdfAWriter and its XMP packet; every
								// later page only changes the size and starts a new page.
								PDFDocument = new Document(rectangle, 0, 0, 0, 0);//finalPageSize, maxlLeft, maxRight, maxTop, maxBottom
								Writer = PdfAWriter.getInstance(PDFDocument, new FileOutputStream(sDest), PdfAConformanceLevel.PDF_A_1B);
								Writer.createXmpMetadata();

								if(iFlag_Metadata)
								{
									ngimvtpd_AddMetadataAndFields(sMaster.metadata.Key,sMaster.metadata.Value);
								}
								PDFDocument.open();
							}
							else
							{
								PDFDocument.setPageSize(rectangle);
								PDFDocument.newPage();
							}
							PDFDocument.add(tiffImage);

						}
						else
						{
							NG_BufferedImage oBufferedImage = new NG_BufferedImage();

							java.awt.Image img = NIPLJ.decodeToImage(sSource, new DecodeParam(pageNumber, 0));

							oBufferedImage.FillInImage(img, true);

							/** Waiting for the Decoding to complete... */
							while(true)
							{
								// Uses the same unbounded 100 ms polling as the plain PDF method.
								if(oBufferedImage.NoOfRowsSet == oBufferedImage.ImageDimension.height)
									break;
								else
									try{ Thread.sleep(100); }catch(Exception e){e.printStackTrace();};
							}
							Rectangle rectangle = new Rectangle(oBufferedImage.ImageDimension.width,oBufferedImage.ImageDimension.height);
							// Create the file on the first page
							if(pageNumber == 1)
							{
								PDFDocument = new Document(rectangle, 0, 0, 0, 0);//finalPageSize, maxlLeft, maxRight, maxTop, maxBottom
								Writer = PdfAWriter.getInstance(PDFDocument, new FileOutputStream(sDest), PdfAConformanceLevel.PDF_A_1B);
								Writer.createXmpMetadata();

								if(iFlag_Metadata)
								{
									ngimvtpd_AddMetadataAndFields(sMaster.metadata.Key,sMaster.metadata.Value);
								}
								PDFDocument.open();
							}
							else
							{
								PDFDocument.setPageSize(rectangle);
								PDFDocument.newPage();
							}

							int iBitsPerPixel = oBufferedImage.BitsPerPixel;
							Image PDFImage =null;
							if(iBitsPerPixel == 1)
							{
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// Here 1-bit pages use Tif6EncodeParam(4); the plain PDF method
								// uses 5 for the same case.
								Tif6EncodeParam encodeParam = new Tif6EncodeParam(4);
								
								NIPLJ.encodeFromImage(img, baos, encodeParam);

								byte []arr = new byte[(int) (baos.size())];
								PDFImage = Image.getInstance(baos.toByteArray());
								PDFDocument.add(PDFImage);
							}
							else if(((iBitsPerPixel == 8) && (oBufferedImage.isGrey)) || ((iBitsPerPixel == 24) && (!oBufferedImage.isGrey)))
							{
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								RandomOutputStream oStream = (new RandomOutputStreamSource(baos)).getStream(); //Just to accumulate the bytes

								JpegEncodeParam encodeParam = new JpegEncodeParam();
								JpegEncoder jpegEncoder = new JpegEncoder(img,encodeParam,oStream);
								jpegEncoder.startProduction();

								byte []arr = new byte[(int) (oStream.m_bDataBuffer.length)];
								oStream.close(); // hands the bytes written to baos
								PDFImage = Image.getInstance(baos.toByteArray());
								PDFDocument.add(PDFImage);
							}
							else
							{
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// Depths other than 1-bit, 8-bit grey and 24-bit colour use
								// Tif6EncodeParam(5), as in the plain PDF method.
								Tif6EncodeParam encodeParam =  new Tif6EncodeParam(5);
								
								NIPLJ.encodeFromImage(img, baos, encodeParam);

								byte []arr = new byte[(int) (baos.size())];
								PDFImage = Image.getInstance(baos.toByteArray());
								PDFDocument.add(PDFImage);
							}
						}
						NIPLJ.freeMemory();
					}
				}
				else
				{
					return -7682;
				}
				if(PDFDocument != null)
				{
					PDFDocument.close();
				}
			}
			else
			{
				result = iCompressionType;
			}
		}
		catch(Exception e){e.printStackTrace();result = -1;}
		finally
		{
			try
			{
				if(PDFDocument !=null)
				{
					if(PDFDocument.isOpen())
					{
						PDFDocument.close();
					}
				}
				if(iStream != null)
				{
					iStream.close();
				}
				NIPLJ.freeMemory();
			}
			catch(Exception e){e.printStackTrace();return -1;}
		}
		return result;
	}

	/**
	 * Adds comma-separated keys and values as document headers and as an XMP packet on the shared
	 * Writer, and returns 1. It returns -7606 when no document or writer exists, -7351 or -7352
	 * for an empty key or value list, and -7709 for any later failure. It opens PDFDocument when
	 * it is still closed.
	 */
	private int ngimvtpd_AddMetadataAndFields(String sKey, String sVal)
	{
		try
		{
			try
			{
				if(null == PDFDocument || null == Writer)
				{
					return -7606;
				}
				else
				{
					if(!PDFDocument.isOpen())
					{
						PDFDocument.open();
					}
					
				}
			}
			catch(Exception e)
			{
				NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
				e.printStackTrace();
				// If opening fails, the document is closed again if it ended up open, and -7606 is
				// returned.
				if(PDFDocument.isOpen())
				{
					PDFDocument.close();
				}
				return -7606;
			}
			
			
			// The key and value checks run only after the document is opened, so an empty list
			// returns -7351 or -7352 with the document already open.
			if (sKey == null || sKey.length() == 0)
			{
				return -7351;
			}
			
			if (sVal == null || sVal.length() == 0)
			{
				return -7352;
			}
			
			// Worked example: keys "Author,Title" and values "Team,Summary" give the pairs
			// Author=Team and Title=Summary. Pairing is by index over the key count, so extra
			// values are ignored, and too few values make the indexing throw, which ends in -7709.
			// String.split drops trailing empty entries, so "A,B," yields two keys.
			String []sKeyArray = sKey.split(",");
			String []sValArray = sVal.split(",");
			
			int length = sKeyArray.length;
			for(int i=0;i<length;i++)
			{
				// Each pair also goes to Document.addHeader, which iText stores as an entry in the
				// PDF info dictionary.
				PDFDocument.addHeader(sKeyArray[i], sValArray[i]);
			}
			
			// The same pairs go into a Hashtable for the XMP writer. A repeated key keeps only its
			// last value there, while addHeader receives every pair.
			Hashtable<String,String> meta = new Hashtable<String, String>();
			
			for(int i=0;i<sKeyArray.length;i++)
			{
				meta.put(sKeyArray[i], sValArray[i]);
			}

			/* Create a ByteArrayOutputStream */
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			/* We'll initialize our XMP meta properties here */
			// A PDF/A writer needs the PDF/A identification in the packet that replaces its own
			XmpWriter xmp = Writer instanceof PdfAWriter ? new PdfAXmpWriter(baos, meta, PdfAConformanceLevel.PDF_A_1B, Writer) : new XmpWriter(baos, meta);
			// Closing the XmpWriter serializes the packet into baos, so the bytes are read only
			// after close.
			xmp.close();

			/* We can write it into a byte array, file ... */
			byte[] xmpMetaByte = baos.toByteArray();
			// The serialized bytes become the document's XMP stream.
			Writer.setXmpMetadata(xmpMetaByte);
			
			return 1;
		}
		catch(Exception e)
		{
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			// On failure, the shared document is closed if open and -7709 is returned. PDFDocument
			// is known to be non-null here, because the first check returned on null.
			if(PDFDocument.isOpen())
			{
				PDFDocument.close();
			}
			return -7709;
		}
		
	}

	/**
	 * Returns 1 only when every field matches one fixed value: iCompressionForBW 4,
	 * iCompressionFor8_BitGray 6, iCompressionFor4_BitGray 8, iCompressionFor24_BitColor 6,
	 * iCompressionFor8_BitColor 8 and iCompressionFor4_BitColor 8. The first mismatch returns
	 * -7718.
	 */
	private int ngimvtpd_ValidateCompressionStructure(PdfAInfo structPdfA)
	{
		if(structPdfA.iCompressionForBW != 4)
		{
			return -7718;
		}
		if(structPdfA.iCompressionFor8_BitGray != 6)
		{
			return -7718;
		}
		if(structPdfA.iCompressionFor4_BitGray != 8)
		{
			return -7718;
		}
		if(structPdfA.iCompressionFor24_BitColor != 6)
		{
			return -7718;
		}
		if(structPdfA.iCompressionFor8_BitColor != 8)
		{
			return -7718;
		}
		if(structPdfA.iCompressionFor4_BitColor != 8)
		{
			return -7718;
		}
		return 1;
	}
	
	/**
	 * <p>
	 * Inserts <tt>sSourcePDF</tt> to <tt>sDestPDF</tt> at position <tt>iDestPage</tt>. If <tt>sDestPDF</tt> is encrypted, pass owner password in <tt>sDestOwnerPassword</tt>, null otherwise.
	 * Similarly, for <tt>sSourcePDF</tt>, pass <tt>sSourceOwnerPassword</tt>.
	 * </p>
     *
     * @param sDestPDF                              PDF file to which <tt>sSourcePDF</tt> will be inserted.
     * @param sDestOwnerPassword         Owner password for <tt>sDestPDF</tt>. If <tt>null</tt>, assumed that it is not encrypted. 
     * @param sSourcePDF                          PDF file containing page to be inserted to <tt>sDestPDF</tt>.
     * @param sSourceOwnerPassword  Owner password for <tt>sSourcePDF</tt>. If <tt>null</tt>, assumed that it is not encrypted.
     * @param iDestPage                            <tt>Page number</tt> in <tt>sDestPDF</tt> at which</u> <tt>sSourcePDF</tt> will be inserted. So if passed <tt>1</tt>, <tt>sSourcePDF</tt> will precede first page of <tt>sDestPDF</tt>.
     * @throws NGIMException
     * @throws IOException
     */
    public static void insertPage(String sDestPDF,String sDestOwnerPassword,String sSourcePDF,String sSourceOwnerPassword,int iDestPage) throws NGIMException,IOException {
            // The merged file is built in a temporary file and copied over sDestPDF only after
            // every page is written, so a failure before the copy leaves sDestPDF unchanged. The
            // finally block deletes the temporary file.
            PdfCopy pdfCopy = null;
            Document document = null;
            String sTempFilePath = null;
            FileOutputStream fosOutFileStream = null;
            PdfReader destPdfReader = null;
            PdfReader srcPdfReader = null;
            // iPageAccessed counts the pages added. The finally block flushes and closes pdfCopy
            // and the document only when this count is non-zero, because iText cannot close a
            // document that has no pages.
            int iPageAccessed = 0;

            try {

                    // Validation order decides which code a caller sees first: destination path
                    // (-7371, -7618), source path (-7373, -7617), then a page number of at least 1
                    // (-7375).
                    if(null == sDestPDF || 0 == sDestPDF.trim().length()) {
                            throw new NGIMException(-7371,"\"sDestPDF\" cannot be null or empty.");
                    } else {
                            if(!(new File(sDestPDF)).exists()) {
                                    throw new NGIMException(-7618,"\""+sDestPDF+"\" does not exists.");
                            }
                    }

                    if(null == sSourcePDF || 0 == sSourcePDF.trim().length()) {
                            throw new NGIMException(-7373,"\"sSourcePDF\" cannot be null or empty.");
                    } else {
                            if(!(new File(sSourcePDF)).exists()) {
                                    throw new NGIMException(-7617,"\""+sSourcePDF+"\" does not exists.");
                            }
                    }

                    if(0 >= iDestPage) {
                            throw new NGIMException(-7375,"\""+iDestPage+"\" is an invalid page number.");
                    }

                    try {
                            // The first open uses no password. An encrypted result is reopened
                            // with the owner password, and a createReader failure whose
                            // NGIMException message mentions "password" is retried the same way. A
                            // missing owner password gives -7372, and any other NGIMException is
                            // rethrown.
                            destPdfReader = PdfImageExtract.createReader(sDestPDF, null);
                            if(destPdfReader.isEncrypted()) {
                                    destPdfReader.close();
                                    destPdfReader = null;
                                    if(null == sDestOwnerPassword || 0 == sDestOwnerPassword.trim().length()) {
                                            throw new NGIMException(-7372,"\"sDestOwnerPassword\" cannot be null or empty.");
                                    }
                                    destPdfReader = PdfImageExtract.createReader(sDestPDF, sDestOwnerPassword.getBytes());
                            }
                    } catch(NGIMException e) {
                            String sMessage = e.getMessage();
                            if(null!=sMessage && sMessage.contains("password")) {
                                    if(null == sDestOwnerPassword || 0 == sDestOwnerPassword.trim().length()) {
                                            throw new NGIMException(-7372,"\"sDestOwnerPassword\" cannot be null or empty.");
                                    }
                                    destPdfReader = PdfImageExtract.createReader(sDestPDF, sDestOwnerPassword.getBytes());
                            } else {
                                    throw e;
                            }
                    }

                    int iDestPageCount = destPdfReader.getNumberOfPages();
                    // iDestPage may be one past the last page, which appends the source after
                    // every page. For example, with 3 pages, 4 is allowed and 5 gives -7375.
                    if(iDestPage>(iDestPageCount+1)) {
                            throw new NGIMException(-7375,"\""+iDestPage+"\" is an invalid page number.");
                    }

                    try {
                            // The source reader follows the same password steps, with -7374 for a
                            // missing source owner password.
                            srcPdfReader = PdfImageExtract.createReader(sSourcePDF, null);
                            if(srcPdfReader.isEncrypted()) {
                                    srcPdfReader.close();
                                    srcPdfReader = null;
                                    if(null == sSourceOwnerPassword || 0 == sSourceOwnerPassword.trim().length()) {
                                            throw new NGIMException(-7374,"\"sSourceOwnerPassword\" cannot be null or empty.");
                                    }
                                    srcPdfReader = PdfImageExtract.createReader(sSourcePDF, sSourceOwnerPassword.getBytes());
                            }
                    } catch(NGIMException e) {
                            String sMessage = e.getMessage();
                            if(null!=sMessage && sMessage.contains("password")) {
                                    if(null == sSourceOwnerPassword || 0 == sSourceOwnerPassword.trim().length()) {
                                            throw new NGIMException(-7374,"\"sSourceOwnerPassword\" cannot be null or empty.");
                                    }
                                    srcPdfReader = PdfImageExtract.createReader(sSourcePDF, sSourceOwnerPassword.getBytes());
                            } else {
                                    throw e;
                            }
                    }

                    sTempFilePath = File.createTempFile("niplj-","-pdf-insertpage").getAbsolutePath();
                    try {
                            // The output takes the first destination page's size and the
                            // destination's PDF version; PdfCopy gives each imported page its own
                            // size.
                            document = new Document(destPdfReader.getPageSizeWithRotation(1));
                            fosOutFileStream = new FileOutputStream(sTempFilePath);
                            pdfCopy = new PdfCopy(document,fosOutFileStream);
                            pdfCopy.setPdfVersion(destPdfReader.getPdfVersion());

                            // An encrypted destination is written back encrypted, using its
                            // computed user password, the given owner password, and its own
                            // permissions and crypto mode. iText accepts encryption only before
                            // document.open.
                            if(destPdfReader.isEncrypted()) {
                                    byte[] userPassword = destPdfReader.computeUserPassword();
                                    int permissions = (int) destPdfReader.getPermissions();
                                    pdfCopy.setEncryption(userPassword, sDestOwnerPassword.getBytes(), permissions, destPdfReader.getCryptoMode());
                            }
                            document.open();

                            // Worked example: a 3-page destination, iDestPage 2 and a 2-page
                            // source give dest 1, source 1, source 2, dest 2, dest 3. This loop
                            // copies the pages before the insert point, the next loop copies the
                            // whole source, and the last loop copies the rest.
                            for(int iIndex = 1;iIndex<iDestPage;iIndex++) {
                                    pdfCopy.addPage(pdfCopy.getImportedPage(destPdfReader, iIndex));
                                    iPageAccessed++;
                            }

                            int iSourcePageCount = srcPdfReader.getNumberOfPages();
                            for(int iIndex = 1;iIndex<=iSourcePageCount;iIndex++) {
                                    pdfCopy.addPage(pdfCopy.getImportedPage(srcPdfReader, iIndex));
                                    iPageAccessed++;
                            }

                            // The source reader is closed once its pages are imported, and set to
                            // null so the finally block does not close it again.
                            srcPdfReader.close();
                            srcPdfReader = null;

                            for(int iIndex = iDestPage;iIndex<=iDestPageCount;iIndex++) {
                                    pdfCopy.addPage(pdfCopy.getImportedPage(destPdfReader, iIndex));
                                    iPageAccessed++;
                            }
                    } catch (BadPdfFormatException e) {
                            // BadPdfFormatException is a subtype of DocumentException, so it must
                            // be caught first. Both become NGIMException -7720.
                            throw new NGIMException(-7720, e.getMessage());
                    } catch(DocumentException e) {
                            if(null!=document && document.isOpen()) {
                                    document.close();
                                    document = null;
                            }
                            throw new NGIMException(-7720, e.getMessage());
                    }

                    // On the success path the readers, copy and stream are closed and set to null,
                    // so the finally block skips them and only deletes the temporary file.
                    destPdfReader.close();
                    destPdfReader = null;
                    pdfCopy.flush();
                    pdfCopy.close();
                    pdfCopy = null;
                    fosOutFileStream.close();
                    fosOutFileStream = null;
                    if(document.isOpen()) {
                            document.close();
                            document = null;
                    }

                    FileInputStream fisTempFile = null;
                    FileOutputStream fosDestFile = null;
                    FileChannel sourceChannel = null;
                    FileChannel destChannel = null;

                    // The finished temporary file overwrites sDestPDF through a FileChannel
                    // transfer. Opening a FileOutputStream on sDestPDF truncates the file first.
                    try{
                            fisTempFile = new FileInputStream(sTempFilePath);
                            fosDestFile = new FileOutputStream(sDestPDF);
                            sourceChannel = fisTempFile.getChannel();
                            destChannel = fosDestFile.getChannel();
                            destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
                    }finally{
                            if(null != destChannel && destChannel.isOpen())
                                    destChannel.close();
                            if(fosDestFile != null)
                                    fosDestFile.close();
                            if(null != sourceChannel && sourceChannel.isOpen())
                                    sourceChannel.close();
                            if(fisTempFile != null)
                                    fisTempFile.close();
                    }
            } finally {
                    // This also runs on failure: pdfCopy and the document are closed only when
                    // pages were added, readers and the stream are closed if still set, and the
                    // temporary file is removed.
                    if(null!=pdfCopy && 0!=iPageAccessed) {
                            pdfCopy.flush();
                            pdfCopy.close();
                    }

                    if(null!=document && document.isOpen() && 0!=iPageAccessed) {
                            document.close();
                    }
                    if(null!=destPdfReader) {
                            destPdfReader.close();
                    }
                    if(null!=srcPdfReader) {
                            srcPdfReader.close();
                    }
                    if(null!=fosOutFileStream) {
                            fosOutFileStream.close();
                    }
                    if(null!=sTempFilePath) {
                            File tempFile = new File(sTempFilePath);
                            if(tempFile.exists()) {
                                    tempFile.delete();
                            }
                    }
            }
    }
	/**
     * <p>
     * Inserts <tt>sSourcePDF</tt> to <tt>sDestPDF</tt> at position <tt>sDestPages</tt>. If <tt>sDestPDF</tt> is encrypted, pass owner password in <tt>sDestOwnerPassword</tt>, null otherwise.
     * Similarly, for <tt>sSourcePDF</tt>, pass <tt>sSourceOwnerPassword</tt>.
     * </p>
     *
     * @param sDestPDF                              PDF file to which <tt>sSourcePDF</tt> will be inserted.
     * @param sDestOwnerPassword         Owner password for <tt>sDestPDF</tt>. If <tt>null</tt>, assumed that it is not encrypted. 
     * @param sSourcePDF                          PDF file containing page to be inserted to <tt>sDestPDF</tt>.
     * @param sSourceOwnerPassword  Owner password for <tt>sSourcePDF</tt>. If <tt>null</tt>, assumed that it is not encrypted.
     * @param sDestPages                          <tt>Comma Separated Page numbers</tt> in <tt>sDestPDF</tt> at which</u> <tt>sSourcePDF</tt> will be inserted. So if passed <tt>1</tt>, <tt>sSourcePDF</tt> will precede first page of <tt>sDestPDF</tt>.
     * @param sSrcPages                              Comma Separated Page numbers, hyphen separated page ranges in <tt>sSourcePDF</tt> which will be inserted. Namely, 1,3-5,7 
     * @throws NGIMException
     * @throws IOException
     */
	
	public static void insertPage(String sDestPDF,String sDestOwnerPassword,String sSourcePDF,String sSourceOwnerPassword,String sDestPages,String sSrcPages) throws NGIMException,IOException {
            // Inserts several source pages or ranges at several destination positions in one pass.
            // It uses the same temporary file, password and encryption steps as the
            // single-position insertPage. sDestPages and sSrcPages are paired by position, so both
            // lists must have the same number of entries.
            PdfCopy pdfCopy = null;
            Document document = null;
            String sTempFilePath = null;
            FileOutputStream fosOutFileStream = null;
            PdfReader destPdfReader = null;
            PdfReader srcPdfReader = null;
            int iPageAccessed = 0;
            
            // iDestPages holds the parsed positions, strSrcPages the raw source entries, and
            // iSrcPages their [start, end] pairs.
            int[] iDestPages = null;
            String[] strSrcPages = null;
            int i = 0;
            int[][] iSrcPages = null;

            try {

                    if(null == sDestPDF || 0 == sDestPDF.trim().length()) {
                            throw new NGIMException(-7371, "\"sDestPDF\" cannot be null or empty.");
                    } else {
                            if(!(new File(sDestPDF)).exists()) {
                                    throw new NGIMException(-7618, "\""+sDestPDF+"\" does not exists.");
                            }
                    }

                    if(null == sSourcePDF || 0 == sSourcePDF.trim().length()) {
                            throw new NGIMException(-7373, "\"sSourcePDF\" cannot be null or empty.");
                    } else {
                            if(!(new File(sSourcePDF)).exists()) {
                                    throw new NGIMException(-7617, "\""+sSourcePDF+"\" does not exists.");
                            }
                    }

                    if(null == sDestPages || 0 == sDestPages.trim().length()) {
                            throw new NGIMException(-7375,"\"sDestPages\" cannot be null or empty.");
                    }

                    if(null == sSrcPages || 0 == sSrcPages.trim().length()) {
                            throw new NGIMException(-7376,"\"sSrcPages\" cannot be null or empty.");
                    }

                    // StringTokenizer skips empty tokens, so "2,,4" gives two positions. Each
                    // token is trimmed and parsed, and a non-number gives -7375.
                    StringTokenizer strTokenizer = new StringTokenizer(sDestPages,",");
                    iDestPages = new int[strTokenizer.countTokens()];
                    for(int iIndex=0;iIndex<iDestPages.length;iIndex++) {
                            try {
                                    iDestPages[iIndex] = Integer.parseInt(strTokenizer.nextToken().trim());
                            } catch(NumberFormatException e) {
                                    throw new NGIMException(-7375,e.getMessage());
                            }
                    }

                    // Source entries are kept as text here and parsed only after the source reader
                    // is open, because their bounds depend on its page count.
                    strTokenizer = new StringTokenizer(sSrcPages,",");
                    strSrcPages = new String[strTokenizer.countTokens()];
                    for(int iIndex=0;iIndex<strSrcPages.length;iIndex++) {
                            strSrcPages[iIndex] = strTokenizer.nextToken().trim();
                    }
                    if(iDestPages.length != strSrcPages.length) {
                            throw new NGIMException(-7375,"\""+sDestPages+"\" & "+"\""+sSrcPages+"\" must have equal number of comma separated values.");
                    }
                    // A list made only of commas has zero tokens. It passes the equal-count check
                    // and is rejected here.
                    if(iDestPages.length==0) {
                            throw new NGIMException(-7375,"\""+sDestPages+"\" & "+"\""+sSrcPages+"\" cannot have zero comma separated values."); 
                    }
                    // This compares pairs from both ends toward the middle and rejects a
                    // descending step. Together the pairs cover every step, so 1,4,2 and 3,1
                    // both fail.
                    for(int iIndex=1;iIndex<=(iDestPages.length)/2;iIndex++) {
                            // Equal neighbours pass, so "2,2" inserts two source entries back to
                            // back before destination page 2.
                            if((iDestPages[iIndex]<iDestPages[iIndex-1]) || (iDestPages[iDestPages.length-iIndex]<iDestPages[iDestPages.length-iIndex-1])) {
                                    throw new NGIMException(-7375,"\""+sDestPages+"\" is in invalid format.");
                            }
                    }

                    try {
                            // Destination and source readers are opened with the same password
                            // fallback as in the single-position method.
                            destPdfReader = PdfImageExtract.createReader(sDestPDF, null);
                            if(destPdfReader.isEncrypted()) {
                                    destPdfReader.close();
                                    destPdfReader = null;
                                    if(null == sDestOwnerPassword || 0 == sDestOwnerPassword.trim().length()) {
                                            throw new NGIMException(-7372,"\"sDestOwnerPassword\" cannot be null or empty.");
                                    }
                                    destPdfReader = PdfImageExtract.createReader(sDestPDF, sDestOwnerPassword.getBytes());
                            }
                    } catch(NGIMException e) {
                            String sMessage = e.getMessage();
                            if(null!=sMessage && sMessage.contains("password")) {
                                    if(null == sDestOwnerPassword || 0 == sDestOwnerPassword.trim().length()) {
                                            throw new NGIMException(-7372,"\"sDestOwnerPassword\" cannot be null or empty.");
                                    }
                                    destPdfReader = PdfImageExtract.createReader(sDestPDF, sDestOwnerPassword.getBytes());
                            } else {
                                    throw e;
                            }
                    }

                    try {
                            srcPdfReader = PdfImageExtract.createReader(sSourcePDF, null);
                            if(srcPdfReader.isEncrypted()) {
                                    srcPdfReader.close();
                                    srcPdfReader = null;
                                    if(null == sSourceOwnerPassword || 0 == sSourceOwnerPassword.trim().length()) {
                                            throw new NGIMException(-7374,"\"sSourceOwnerPassword\" cannot be null or empty.");
                                    }
                                    srcPdfReader = PdfImageExtract.createReader(sSourcePDF, sSourceOwnerPassword.getBytes());
                            }
                    } catch(NGIMException e) {
                            String sMessage = e.getMessage();
                            if(null!=sMessage && sMessage.contains("password")) {
                                    if(null == sSourceOwnerPassword || 0 == sSourceOwnerPassword.trim().length()) {
                                            throw new NGIMException(-7374,"\"sSourceOwnerPassword\" cannot be null or empty.");
                                    }
                                    srcPdfReader = PdfImageExtract.createReader(sSourcePDF, sSourceOwnerPassword.getBytes());
                            } else {
                                    throw e;
                            }
                    }

                    int iDestPageCount = destPdfReader.getNumberOfPages();
                    for(int iIndex=0;iIndex<iDestPages.length;iIndex++) {
                            // Each position must be between 1 and the page count plus one; the
                            // count plus one appends at the end.
                            if(0>=iDestPages[iIndex] || iDestPages[iIndex]>(iDestPageCount+1)) {
                                    throw new NGIMException(-7375, "\""+iDestPages[iIndex]+"\" is an invalid page number in \"sDestPages\"");
                            }
                    }
                    
                    int iSrcPageCount = srcPdfReader.getNumberOfPages();
                    iSrcPages = new int[strSrcPages.length][2];
                    // The pattern accepts two unsigned numbers joined by a hyphen, with optional
                    // spaces, such as "3-5" or "5 - 3". A plain number is parsed first, and only a
                    // NumberFormatException leads to this pattern.
                    Pattern pattern = Pattern.compile("^\\d+\\s*\\-\\s*\\d+$");
                    for(int iIndex=0;iIndex<strSrcPages.length;iIndex++) {
                            try {
                                    // A single page is stored as a range whose start and end are
                                    // equal. An NGIMException thrown for an out-of-range number is
                                    // not a NumberFormatException, so it leaves the loop directly.
                                    iSrcPages[iIndex][0] = Integer.parseInt(strSrcPages[iIndex]);
                                    if(0>=iSrcPages[iIndex][0] || iSrcPageCount < iSrcPages[iIndex][0]) {
                                            throw new NGIMException(-7376, "\""+iSrcPages[iIndex][0] + "\" is an invalid page number in \"sSrcPages\"");
                                    }
                                    iSrcPages[iIndex][1] = iSrcPages[iIndex][0];
                            } catch(NumberFormatException e) {
                                    Matcher matcher = pattern.matcher(strSrcPages[iIndex]);
                                    if(matcher.matches()) {
                                            strTokenizer = new StringTokenizer(strSrcPages[iIndex],"-");
                                            iSrcPages[iIndex][0] = Integer.parseInt(strTokenizer.nextToken().trim());
                                            iSrcPages[iIndex][1] = Integer.parseInt(strTokenizer.nextToken().trim());
                                            // Both ends must lie between 1 and the source page
                                            // count. A descending range is kept as written and
                                            // later copied backwards.
                                            if(0>=iSrcPages[iIndex][0] || iSrcPageCount < iSrcPages[iIndex][0] || 0>=iSrcPages[iIndex][1]||iSrcPageCount<iSrcPages[iIndex][1]) {
                                                    throw new NGIMException(-7376, "\""+strSrcPages[iIndex]+"\" is an invalid page range in \"sSrcPages\"" );
                                            }
                                    } else {
                                            throw new NGIMException(-7376, "\""+strSrcPages[iIndex] + "\" is an invalid format in \"sSrcPages\"");
                                    }
                            }
                    }

                    sTempFilePath = File.createTempFile("niplj-","-pdf-insertpage-o1").getAbsolutePath();
                    try {
                            document = new Document(destPdfReader.getPageSizeWithRotation(1));
                            fosOutFileStream = new FileOutputStream(sTempFilePath);
                            pdfCopy = new PdfCopy(document,fosOutFileStream);
                            pdfCopy.setPdfVersion(destPdfReader.getPdfVersion());

                            if(destPdfReader.isEncrypted()) {
                                    byte[] userPassword = destPdfReader.computeUserPassword();
                                    int permissions = (int) destPdfReader.getPermissions();
                                    pdfCopy.setEncryption(userPassword, sDestOwnerPassword.getBytes(), permissions, destPdfReader.getCryptoMode());
                            }
                            document.open();

                            // Worked example: a 5-page destination, sDestPages "2,4" and sSrcPages
                            // "3,5-4" give dest 1, source 3, dest 2, dest 3, source 5, source 4,
                            // dest 4, dest 5. iFromPage tracks the first destination page not yet
                            // copied.
                            int iFromPage = 1;
                            for(i=0;i<iDestPages.length;i++) {
                                    int iToPage = iDestPages[i];
                                    for(int iIndex = iFromPage;iIndex<iToPage;iIndex++) {
                                            pdfCopy.addPage(pdfCopy.getImportedPage(destPdfReader, iIndex));
                                            iPageAccessed++;
                                    }
                                    // iFromPage moves to the insert position, so that destination
                                    // page is copied before the next insert or by the final loop.
                                    iFromPage = iToPage;
                                    if(iSrcPages[i][0]==iSrcPages[i][1]) {
                                            pdfCopy.addPage(pdfCopy.getImportedPage(srcPdfReader, iSrcPages[i][0]));
                                            iPageAccessed++;
                                    } else if(iSrcPages[i][0]<iSrcPages[i][1]) {
                                            for(int iIndex = iSrcPages[i][0];iIndex<=iSrcPages[i][1];iIndex++) {
                                                    pdfCopy.addPage(pdfCopy.getImportedPage(srcPdfReader, iIndex));
                                                    iPageAccessed++;
                                            }
                                    } else {
                                            // A descending range such as 5-4 is copied from its
                                            // start down to its end.
                                            for(int iIndex = iSrcPages[i][0];iIndex>=iSrcPages[i][1];iIndex--) {
                                                    pdfCopy.addPage(pdfCopy.getImportedPage(srcPdfReader, iIndex));
                                                    iPageAccessed++;
                                            }
                                    }
                            }

                            // Copies the destination pages from the last insert position to the
                            // end; with a position of count plus one, this adds nothing.
                            for(int iIndex = iFromPage;iIndex<=iDestPageCount;iIndex++) {
                                    pdfCopy.addPage(pdfCopy.getImportedPage(destPdfReader, iIndex));
                                    iPageAccessed++;
                            }
                    } catch (BadPdfFormatException e) {
                            throw new NGIMException(-7720, e.getMessage());
                    } catch(DocumentException e) {
                            if(null!=document && document.isOpen()) {
                                    document.close();
                            }
                            throw new NGIMException(-7720, e.getMessage());
                    }

                    // Unlike the single-position method, the source reader stays open until every
                    // page is copied.
                    srcPdfReader.close();
                    srcPdfReader = null;
                    destPdfReader.close();
                    destPdfReader = null;
                    pdfCopy.flush();
                    pdfCopy.close();
                    pdfCopy = null;
                    fosOutFileStream.close();
                    fosOutFileStream = null;
                    if(document.isOpen()) {
                            document.close();
                            document = null;
                    }

                    FileInputStream fisTempFile = null;
                    FileOutputStream fosDestFile = null;
                    FileChannel sourceChannel = null;
                    FileChannel destChannel = null;

                    try{
                            fisTempFile = new FileInputStream(sTempFilePath);
                            fosDestFile = new FileOutputStream(sDestPDF);
                            sourceChannel = fisTempFile.getChannel();
                            destChannel = fosDestFile.getChannel();
                            destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
                    }finally{
                            if(null != destChannel && destChannel.isOpen())
                                    destChannel.close();
                            if(fosDestFile != null)
                                    fosDestFile.close();
                            if(null != sourceChannel && sourceChannel.isOpen())
                                    sourceChannel.close();
                            if(fisTempFile != null)
                                    fisTempFile.close();
                    }
            } finally {
                    // This also runs on failure, with the same rules as in the single-position
                    // method: pdfCopy and the document are closed only when pages were added, and
                    // the temporary file is removed.
                    if(null!=pdfCopy && 0!=iPageAccessed) {
                            pdfCopy.flush();
                            pdfCopy.close();
                    }
                    if(null!=document && document.isOpen() && 0!=iPageAccessed) {
                            document.close();
                    }
                    if(null!=destPdfReader) {
                            destPdfReader.close();
                    }
                    if(null!=srcPdfReader) {
                            srcPdfReader.close();
                    }
                    if(null!=fosOutFileStream) {
                            fosOutFileStream.close();
                    }
                    if(null!=sTempFilePath) {
                            File tempFile = new File(sTempFilePath);
                            if(tempFile.exists()) {
                                    tempFile.delete();
                            }
                    }
            }

    }
   

    /**
     * <p>
     * Deletes <tt>sPages</tt> from <tt>sDestPDF</tt>. If some/all of <tt>sPages</tt> does not exists, ignores them. If <tt>sDestPDF</tt> is encrypted, pass owner password in <tt>sDestOwnerPassword</tt>, <b>null</b> otherwise.
     * </p>
     *
     * @param sDestPDF                          PDF file from which <tt>sPages</tt> have to be deleted.
     * @param sDestOwnerPassword     Owner password for <tt>sDestPDF</tt>. If <tt>null</tt>, assumed that it is not encrypted.
     * @param sPages                             Comma Separated Page numbers, hyphen separated page ranges in <tt>sDestPDF</tt> which will be deleted. Namely, 1,3-5,7
     * @throws NGIMException
     * @throws IOException
     */
    public static void deletePage(String sDestPDF,String sDestOwnerPassword,String sPages) throws NGIMException,IOException {
            // Deletes pages by building an iText page selection that keeps every page except those
            // listed, then rewriting the kept pages through a temporary file over sDestPDF. The
            // file is left unchanged when no listed page exists.
            PdfCopy pdfCopy = null;
            Document document = null;
            String sTempFilePath = null;
            FileOutputStream fosOutFileStream = null;
            PdfReader destPdfReader = null;
            int iPageAccessed = 0;
            // done becomes false when no listed page lies within the file, and then nothing is
            // written.
            boolean done = true;

            try {

                    if(null == sDestPDF || 0 == sDestPDF.trim().length()) {
                            throw new NGIMException(-7371,"\"sDestPDF\" cannot be null or empty.");
                    } else {
                            if(!(new File(sDestPDF)).exists()) {
                                    throw new NGIMException(-7618,"\""+sDestPDF+"\" does not exists.");
                            }
                    }

                    if(null == sPages || 0 == sPages.trim().length()) {
                            throw new NGIMException(-7373,"\"sPages\" cannot be null or empty.");
                    }

                    try {
                            destPdfReader = PdfImageExtract.createReader(sDestPDF, null);
                            if(destPdfReader.isEncrypted()) {
                                    destPdfReader.close();
                                    destPdfReader = null;
                                    if(null == sDestOwnerPassword || 0 == sDestOwnerPassword.trim().length()) {
                                            throw new NGIMException(-7372,"\"sDestOwnerPassword\" cannot be null or empty.");
                                    }
                                    destPdfReader = PdfImageExtract.createReader(sDestPDF, sDestOwnerPassword.getBytes());
                            }
                    } catch(NGIMException e) {
                            String sMessage = e.getMessage();
                            if(null!=sMessage && sMessage.contains("password")) {
                                    if(null == sDestOwnerPassword || 0 == sDestOwnerPassword.trim().length()) {
                                            throw new NGIMException(-7372,"\"sDestOwnerPassword\" cannot be null or empty.");
                                    }
                                    destPdfReader = PdfImageExtract.createReader(sDestPDF, sDestOwnerPassword.getBytes());
                            } else {
                                    throw e;
                            }
                    }

                    int iDestPageCount = destPdfReader.getNumberOfPages();
                    // A one-page file is refused with -7722 before sPages is parsed, because
                    // deleting its page would leave it empty.
                    if(1 == iDestPageCount) {
                            throw new NGIMException(-7722,"\""+sDestPDF+"\" is a single-page file.");
                    }

                    // The selection starts as "1-N", and each existing page or range is appended
                    // as ",! p", which PdfReader.selectPages reads as an exclusion. Worked
                    // example: N = 5 and sPages "2,4-9,7" give "1-5,! 2,! 4-9". Page 7 is past the
                    // end and is left out, so pages 1 and 3 remain.
                    String sExceptPageNums = "1-" + iDestPageCount;
                    StringTokenizer strTokenizer = new StringTokenizer(sPages,",");
                    String[] destPages = new String[strTokenizer.countTokens()];

                    for(int iIndex=0;iIndex<destPages.length;iIndex++) {
                            destPages[iIndex] = strTokenizer.nextToken().trim();
                    }

                    Pattern pattern = Pattern.compile("^\\d+\\s*\\-\\s*\\d+$");
                    for(int iIndex=0;iIndex<destPages.length;iIndex++) {
                            int iPageIndex;
                            try {
                                    iPageIndex = Integer.parseInt(destPages[iIndex]);
                                    // Zero or negative single numbers give -7373; numbers above
                                    // the page count are skipped without error.
                                    if(0>=iPageIndex) {
                                            throw new NGIMException(-7373,"\""+iPageIndex+"\" is an invalid page number.");
                                    }
                                    if(iDestPageCount>=iPageIndex) {
                                            sExceptPageNums += ",! " + iPageIndex;
                                    }
                            } catch(NumberFormatException e) {
                                    Matcher matcher = pattern.matcher(destPages[iIndex]);
                                    // A range whose start lies within the file is added whole,
                                    // after its end is checked to be positive. A range starting
                                    // past the end is added only if its end lies within the file,
                                    // as with "9-2" when N is 5. A range wholly past the end is
                                    // skipped.
                                    if(matcher.matches()) {
                                            strTokenizer = new StringTokenizer(destPages[iIndex],"-");
                                            iPageIndex = Integer.parseInt(strTokenizer.nextToken().trim());
                                            if(0>=iPageIndex) {
                                                    throw new NGIMException(-7373,"\""+iPageIndex+"\" is an invalid page number.");
                                            }
                                            if(iDestPageCount>=iPageIndex) {
                                                    iPageIndex = Integer.parseInt(strTokenizer.nextToken().trim());
                                                    if(0>=iPageIndex) {
                                                            throw new NGIMException(-7373,"\""+iPageIndex+"\" is an invalid page number.");
                                                    }
                                                    sExceptPageNums += ",! " + destPages[iIndex];
                                            } else {
                                                    iPageIndex = Integer.parseInt(strTokenizer.nextToken().trim());
                                                    if(0>=iPageIndex) {
                                                            throw new NGIMException(-7373,"\""+iPageIndex+"\" is an invalid page number.");
                                                    }
                                                    if(iDestPageCount>=iPageIndex) {
                                                            sExceptPageNums += ",! " + destPages[iIndex];
                                                    }
                                            }
                                    } else {
                                            throw new NGIMException(-7373,"\""+destPages[iIndex] + "\" is an invalid format in \"sPages\"");
                                    }
                            }
                    }

                    destPages = null;
                    // selectPages changes which pages the reader reports, so getNumberOfPages
                    // afterwards counts only the kept pages.
                    destPdfReader.selectPages(sExceptPageNums);

                    // Deleting every page is refused with -7373. An unchanged count means no
                    // listed page existed, so done becomes false and the file is not rewritten.
                    if(0==destPdfReader.getNumberOfPages()) {
                            throw new NGIMException(-7373,"\""+sPages+"\" is invalid, cannot delete all pages.");
                    } else if(destPdfReader.getNumberOfPages()==iDestPageCount) {
                            done = false;
                    }

                    if(done) {
                            // iDestPageCount now holds the kept count, and pages 1 to that count
                            // are the kept pages in order.
                            iDestPageCount = destPdfReader.getNumberOfPages();
                            sTempFilePath = File.createTempFile("niplj-","-pdf-deletepage").getAbsolutePath();
                            try {
                                    document = new Document(destPdfReader.getPageSizeWithRotation(1));
                                    fosOutFileStream = new FileOutputStream(sTempFilePath);
                                    pdfCopy = new PdfCopy(document,fosOutFileStream);
                                    pdfCopy.setPdfVersion(destPdfReader.getPdfVersion());

                                    // An encrypted file keeps its encryption on the same terms as
                                    // in insertPage.
                                    if(destPdfReader.isEncrypted()) {
                                            byte[] userPassword = destPdfReader.computeUserPassword();
                                            int permissions = (int) destPdfReader.getPermissions();
                                            pdfCopy.setEncryption(userPassword, sDestOwnerPassword.getBytes(), permissions, destPdfReader.getCryptoMode());
                                    }
                                    document.open();

                                    for(int iIndex = 1;iIndex<=iDestPageCount;iIndex++) {
                                            pdfCopy.addPage(pdfCopy.getImportedPage(destPdfReader, iIndex));
                                            iPageAccessed++;
                                    }
                            } catch (BadPdfFormatException e) {
                                    // Failures while copying become -7721 here, rather than -7720
                                    // as in insertPage.
                                    throw new NGIMException(-7721, e.getMessage());
                            } catch(DocumentException e) {
                                    if(null!=document && document.isOpen()) {
                                            document.close();
                                    }
                                    throw new NGIMException(-7721, e.getMessage());
                            }

                            destPdfReader.close();
                            destPdfReader = null;
                            pdfCopy.flush();
                            pdfCopy.close();
                            pdfCopy = null;
                            fosOutFileStream.close();
                            fosOutFileStream = null;
                            if(document.isOpen()) {
                                    document.close();
                                    document = null;
                            }

                            FileInputStream fisTempFile = null;
                            FileOutputStream fosDestFile = null;
                            FileChannel sourceChannel = null;
                            FileChannel destChannel = null;

                            try{
                                    fisTempFile = new FileInputStream(sTempFilePath);
                                    fosDestFile = new FileOutputStream(sDestPDF);
                                    sourceChannel = fisTempFile.getChannel();
                                    destChannel = fosDestFile.getChannel();
                                    destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
                            }finally{
                                    if(null != destChannel && destChannel.isOpen())
                                            destChannel.close();
                                    if(fosDestFile != null)
                                            fosDestFile.close();
                                    if(null != sourceChannel && sourceChannel.isOpen())
                                            sourceChannel.close();
                                    if(fisTempFile != null)
                                            fisTempFile.close();
                            }
                    } else {
                            // With nothing to delete, the reader is closed and no temporary file
                            // is created.
                            destPdfReader.close();
                            destPdfReader = null;
                    }
            } finally {
                    // This also runs on failure: the copy and document are closed only when pages
                    // were added, and any temporary file is removed.
                    if(null!=pdfCopy && 0!=iPageAccessed) {
                            pdfCopy.flush();
                            pdfCopy.close();
                    }
                    if(null!=document && document.isOpen() && 0!=iPageAccessed) {
                            document.close();
                    }
                    if(null!=destPdfReader) {
                            destPdfReader.close();
                    }
                    if(null!=fosOutFileStream) {
                            fosOutFileStream.close();
                    }

                    if(null!=fosOutFileStream) {
                            fosOutFileStream.close();
                            fosOutFileStream = null;
                    }
                    if(null!=sTempFilePath) {
                            File tempFile = new File(sTempFilePath);
                            if(tempFile.exists()) {
                                    tempFile.delete();
                            }
                    }
            }
    }
	
	/**
	 * This method extracts text from the page.
	 * @param sFilePath		PDF file name
	 * @param pwd                 Password of the pdf
	 * @param iPageNumber	Page number from which the text is extracted
	 * @param serialized  <b>serialized</b> is an output parameter so it should be passed by reference
	 * @return				Integer value, greater than zero if passed else minus value
	 */
	public int NGIMVTPD_ExtractText(String sFilePath,String pwd,int iPageNumber,StringBuilder serialized) {
            // Appends the text of page iPageNumber to serialized and returns 1, or a negative
            // code: -7351 for an empty path, -7618 for a missing file, -7354 for a null builder,
            // -7372 when a password is needed but not given, -7615 when the password attempt
            // fails, -7373 for a page out of range, and -7723 for any other exception.
            PdfReader reader = null;
            try {
                    if(null != sFilePath && 0 != sFilePath.trim().length()) {
                            if(!(new File(sFilePath)).exists()) {
                                    return -7618;
                            }
                    } else {
                            return -7351;
                    }

                    if(null == serialized) {
                            return -7354;
                    }
                    try {
                            // An encrypted file is reopened with pwd. Any exception from the first
                            // open also triggers one attempt with pwd; if that fails, it is logged
                            // and -7615 is returned.
                            reader = PdfImageExtract.createReader(sFilePath, null);
                            if(reader.isEncrypted()) {
                                    reader.close();
                                    reader = null;
                                    if(null == pwd || 0 == pwd.trim().length()) {
                                            return -7372;
                                    }
                                    reader = PdfImageExtract.createReader(sFilePath, pwd.getBytes());
                            }
                    } catch(Exception e) {
                            try{
                                    if(null == pwd || 0 == pwd.trim().length()) {
                                            return -7372;
                                    }
                                    reader = PdfImageExtract.createReader(sFilePath, pwd.getBytes());
                            } catch(Exception f) {
                                    NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(f));
                                    return -7615;
                            }
                    }

                    // Only zero and numbers above the page count are refused here. A negative
                    // number goes on to the parser, and an exception there returns -7723.
                    if(iPageNumber > reader.getNumberOfPages() || 0==iPageNumber) {
                            return -7373;
                    }

                    PdfReaderContentParser parser = new PdfReaderContentParser(reader);
                    TextExtractionStrategy strategy = null;
                    // SimpleTextExtractionStrategy joins the text in the order it appears in the
                    // page content. The result is appended to whatever serialized already holds.
                    strategy = parser.processContent(iPageNumber, new SimpleTextExtractionStrategy());
                    serialized.append(strategy.getResultantText());
                    return 1;
            } catch(Exception e) {
                    NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
                    e.printStackTrace();
                    return -7723;
            } finally {
                    // The reader is closed on every return after it was opened, including error
                    // returns.
                    if(null != reader) {
                            reader.close();
                            reader = null;
                    }
            }
    }

	public ByteArrayOutputStream convertImageToPDF(URL Input) throws IOException
	{
		// Returns the PDF bytes for the image at the URL, or null after logging on any failure,
		// including a null URL (-7055).
		RandomInputStreamSource inStreamSource = null;
		try
		{
			if(Input == null)
				throw new NGIMException(-7055);
			
			// The stream source is created from the URL and the value 5000, then started as a
			// Runnable on its own thread before the conversion reads from it.
			inStreamSource = new RandomInputStreamSource (Input,5000);
			Thread t = new Thread(inStreamSource);
			t.start();
			return convertImageToPDF(inStreamSource);
		}
		catch(NGIMException e){NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));e.printStackTrace();return null;}
		catch(Exception e){NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));e.printStackTrace();return null;}
		finally
		{
			// The stream is closed after the conversion returns or fails. By then the document has
			// been closed, so the PDF bytes are already in the returned stream.
			if(inStreamSource!=null && inStreamSource.getStream() !=null)
			{
				inStreamSource.getStream().close();
				inStreamSource = null;
			}
		}
	}


	/**
	 * Same as the URL overload, except that the source reads a byte-array copy of Input taken with
	 * toByteArray.
	 */
	public ByteArrayOutputStream convertImageToPDF(ByteArrayOutputStream Input) throws IOException
	{
		RandomInputStreamSource inStreamSource = null;
		try
		{
			if(Input == null)
				throw new NGIMException(-7055);
			
			inStreamSource = new RandomInputStreamSource (Input.toByteArray());
			return convertImageToPDF(inStreamSource);
		}
		catch(NGIMException e){NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));e.printStackTrace();return null;}
		catch(Exception e){NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));e.printStackTrace();return null;}
		finally
		{
			if(inStreamSource!=null && inStreamSource.getStream() !=null)
			{
				inStreamSource.getStream().close();
				inStreamSource = null;
			}
		}
	}
	
	/**
	 * Builds the PDF in memory: TIFF (format 1) gives one page per TIFF page, formats 3, 8, 7, 5
	 * and 2 give a single page, and format 9 is copied byte for byte. Each page is sized in points
	 * as 72 × pixels ÷ DPI, and the image is scaled to fill it with zero margins. Returns null
	 * after logging on any failure, including format 0 or an unlisted format (-7014).
	 */
	private ByteArrayOutputStream convertImageToPDF(RandomInputStreamSource Input)
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Document document = null;
		PdfWriter writer=null;

		int iFileFormat=0;
		try
		{
			
			if(Input == null)
				throw new NGIMException(-7055);
			
			iFileFormat = NIPLJ.getFileFormat(Input);
			// Rewound because format detection reads from the stream.
			Input.getStream().setCurrentPosition(0);
			if(iFileFormat == 0)
				throw new NGIMException(-7014);
			Image pdfImage = null;
			int xDPI = 0, yDPI = 0;
			int calculatedWidth, calculatedHeight;
			/*TIF/TIFF Processing */
			if(iFileFormat == 1)
			{
				int noOfPages = Tif6.getPageCount(Input.getStream());
				Input.getStream().setCurrentPosition(0);
				//Iterating over the pages of the TIFF file.
				for (int i=1; i<=noOfPages; i++)
				{
					
					try
					{
						// A DPI read failure with a code from -9051 to -9054 falls back to 96 dpi.
						// Other NGIMException codes leave xDPI and yDPI unchanged, holding the
						// previous page's values or 0 on the first page. getProperties returns
						// null on an IOException, and the get calls then throw
						// NullPointerException, which fails the whole conversion.
						Map<String,Object> properties = getProperties(Input,i);
						xDPI = (Integer) properties.get("xDPI");
						yDPI = (Integer) properties.get("yDPI");
					}
					catch(NGIMException e)
					{
						if(e.getErrorCode() == -9052 
							|| e.getErrorCode() == -9051 
							|| e.getErrorCode() == -9053
							|| e.getErrorCode() == -9054)
							{
								xDPI = 96;
								yDPI = 96;
							}
					}
					
					Input.getStream().setCurrentPosition(0);
					//Checking whether the TIFF file is JPEG compressed or not.
					byte []b = Tif6.isTifJpegCompressed(Input.getStream(), i);
					if(b!=null)
					{
						pdfImage = Image.getInstance(b);
					}
					else
					{
						try {
							// iText decodes this page from the whole file's bytes, with a 1-based
							// page index that matches the loop counter.
							pdfImage = TiffImage.getTiffImage(new RandomAccessFileOrArray(PdfImageExtract.randomAccessFactory.createSource(Input.getStream().getByteSource())), i);
							
						} catch(RuntimeException e){
							// A RuntimeException from iText is classified by searching its printed
							// stack trace for iText's TIFFFaxDecoder class or its
							// TiffImage.getTiffImageColor method. In those two cases this library
							// decodes the page instead and re-encodes it with Tif6EncodeParam(4)
							// for iText. Any other case is logged and rethrown.
							NIPLJ.IPLog.ipLog.warning("Exception Occurred in iText TIFF decoding. Analyzing stack trace...");

							StringWriter trace = new StringWriter();
							PrintWriter printWriter = new PrintWriter(trace);
							e.printStackTrace(printWriter); //write stack trace to string writer
							printWriter.close(); //close PrintWriter
							String traceString = trace.toString(); //entire stack trace
							trace.close();
							boolean bTrySaveAsG4 = false;
							if(traceString.contains("com.itextpdf.text.pdf.codec.TIFFFaxDecoder"))
							{
								NIPLJ.IPLog.ipLog.warning("Exception is in G3/G4 decoder. Trying to decode by IP library...");
								bTrySaveAsG4 = true;
							}
							else if(traceString.contains("com.itextpdf.text.pdf.codec.TiffImage.getTiffImageColor"))
							{
								NIPLJ.IPLog.ipLog.warning("Exception is in 1-bit LZW decoding. Trying to decode by IP library...");
								bTrySaveAsG4 = true;
							}
							
							if(bTrySaveAsG4)
							{
								java.awt.Image srcImage = NIPLJ.decodeToImage(Input.getStream(), new DecodeParam(i, 0));
								// FillInImage runs on a new NG_BufferedImageOperations with false,
								// and the original srcImage is what gets encoded next.
								new NG_BufferedImageOperations().FillInImage(srcImage, false);

								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								RandomOutputStreamSource outputStream = new RandomOutputStreamSource(stream);
								NIPLJ.encodeFromImage(srcImage, outputStream, new Tif6EncodeParam(4));

								// The output stream is closed before stream.toByteArray is read,
								// as in the conversion methods above.
								outputStream.getStream().close();

								b = stream.toByteArray();
								stream.close();
								pdfImage = Image.getInstance(b);
								
								NIPLJ.IPLog.ipLog.warning("Decoded successfully by IP library.");
							}
							else
							{
								NIPLJ.IPLog.ipLog.severe("Couldn't handle the exception in iText TIFF decoding: " + e.toString());
								throw e;
							}
						}
					}
					
					
					// A point is 1/72 inch, so width in points is 72 × pixels ÷ DPI; for example,
					// 2550 pixels at 300 dpi gives 612 points, or 8.5 inches. getWidth returns a
					// float, so a DPI of 0 gives infinity, the int cast yields Integer.MAX_VALUE,
					// and the loop below raises the DPI to 100.
					calculatedWidth = (int) ((72) * pdfImage.getWidth() / xDPI);
					calculatedHeight = (int) ((72) * pdfImage.getHeight() / yDPI);
					
					/***************************************************************************
					 * While calculatedWidth or calculatedHeight is >= 14400,
					 * increasing the xDPI & yDPI by 100 and reinitializing
					 * calculatedWidth & calculatedHeight.
					 ***************************************************************************/
					while (calculatedWidth >= 14400 || calculatedHeight >= 14400)
					{
						// 14400 units is the largest page side allowed by the PDF implementation
						// limits. Worked example: 30000 pixels at 96 dpi gives 22500 points, and
						// one step to 196 dpi gives 11020, which ends the loop. Both DPIs rise
						// together, so when they start equal the aspect ratio holds.
						NIPLJ.IPLog.ipLog.warning("calculatedWidth or calculatedHeight greater than 14400. calculatedWidth=" + calculatedWidth + ", calculatedHeight=" + calculatedHeight);
						NIPLJ.IPLog.ipLog.warning("xDPI=" + xDPI + ", yDPI=" + yDPI	+ ". Increasing xDPI & yDPI by 100");
						xDPI += 100;
						calculatedWidth = (int) ((72) * pdfImage.getWidth() / xDPI);
						yDPI += 100;
						calculatedHeight = (int) ((72) * pdfImage.getHeight() / yDPI);
					}
					
					// Very small images at high DPI can truncate to 0 points, which would give an
					// empty page size. The shorter side is then set to 1 point and the other side
					// is scaled by the pixel ratio: a 2 × 10 pixel image at 300 dpi first gives 0
					// × 2 points, then 1 × 5.
					if(calculatedHeight==0 || calculatedWidth == 0)
					{
						double scalingFactor = 0.0;
						int compareResult = Float.compare(((72) * pdfImage.getWidth() / xDPI), ((72) * pdfImage.getHeight() / yDPI));
						if(compareResult<0)
						{
							// Width of the PDF page is smaller than its height
							calculatedWidth = 1;
							scalingFactor = 1.0f/pdfImage.getWidth();
							calculatedHeight = (int) (scalingFactor * pdfImage.getHeight());
						}
						else if(compareResult>0)
						{
							// Height of the PDF page is smaller than its width
							calculatedHeight = 1;
							scalingFactor = 1.0f/pdfImage.getHeight();
							calculatedWidth = (int) (scalingFactor * pdfImage.getWidth());
							
						}
						else
						{
							// Width and height are equal
							calculatedWidth = 1;
							calculatedHeight = 1;
						}
					}
					
					
					Rectangle rectangle = new Rectangle(calculatedWidth,calculatedHeight);
					// The first page creates the document and a writer over os, then opens the
					// writer and then the document. Later pages set their size before newPage,
					// which starts a page of that size.
					if(i == 1)
					{
						document = new Document(rectangle, 0, 0, 0, 0);//finalPageSize, maxlLeft, maxRight, maxTop, maxBottom
						document.setPageSize(rectangle);
						writer = PdfWriter.getInstance(document, os);
						writer.open();
						document.open();
					}
					else
					{
						document.setPageSize(rectangle);
						document.newPage();
					}
					
					/* Scaling absolute with respect to calculated Width and height */
					pdfImage.scaleAbsolute(calculatedWidth, calculatedHeight);
					// scaleAbsolute makes the image exactly the page size, so with zero margins it
					// covers the page.
					document.add(pdfImage);
					

				}
				// After the last page, the document and writer are closed and set to null so the
				// finally block does not close them again. A TIFF with no pages leaves document
				// null; the close here then throws, and the method returns null.
				document.close();
				document = null;
				writer.close();writer=null;
			}
			else if (iFileFormat == 3 || iFileFormat == 8
					|| iFileFormat == 7 || iFileFormat == 5 || iFileFormat == 2)
			{
				/* JPEG/JBIG2/PNG/GIF/BMP Processing*/
				try
				{
					// getProperties reads DPI only from TIFF and JPEG data and throws -7014 for
					// other formats. This catch maps that code to 96 dpi, so formats 8, 7, 5 and 2
					// are sized at 96 dpi.
					Map<String,Object> properties = getProperties(Input,1);
					xDPI = (Integer) properties.get("xDPI");
					yDPI = (Integer) properties.get("yDPI");
				}
				catch(NGIMException e)
				{
					if(e.getErrorCode() == -9052 
						|| e.getErrorCode() == -9051 
						|| e.getErrorCode() == -9053
						|| e.getErrorCode() == -7014
						|| e.getErrorCode() == -9054)
						{
							xDPI = 96;
							yDPI = 96;
						}
				}
				
				try
				{
					// iText detects the format itself from the whole byte source.
					pdfImage = Image.getInstance(Input.getStream().getByteSource());
				}
				catch(IOException e)
				{
					NIPLJ.IPLog.ipLog.warning("Exception Occurred in iText JPEG/JBIG2/PNG/GIF/BMP decoding. Analyzing stack trace...");

					StringWriter trace = new StringWriter();
					PrintWriter printWriter = new PrintWriter(trace);
					e.printStackTrace(printWriter); //write stack trace to string writer
					printWriter.close(); //close PrintWriter
					String traceString = trace.toString(); //entire stack trace
					trace.close();
					boolean bTrySaveAsJpeg = false;
					// Only an IOException whose stack trace names iText's Jpeg class is retried.
					// The bytes are loaded through the AWT Toolkit, waited on until loaded, and
					// re-encoded as JPEG by this library. Any other IOException is logged and
					// rethrown.
					if(traceString.contains("com.itextpdf.text.Jpeg"))
					{
						NIPLJ.IPLog.ipLog.warning("Exception is in Jpeg processing. Trying to decode by IP library...");
						
						java.awt.Image srcImage = Toolkit.getDefaultToolkit().createImage(Input.getStream().getByteSource());
						
						MediaTracker m=new MediaTracker(new Panel());
						m.addImage(srcImage,0);
						// Toolkit.createImage returns before the pixels are read, so waitForID
						// blocks until the image has finished loading.
						m.waitForID(0);
						m.removeImage(srcImage);

						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						RandomOutputStreamSource outputStream = new RandomOutputStreamSource(stream);
						NIPLJ.encodeFromImage(srcImage, outputStream, new JpegEncodeParam());

						outputStream.getStream().close();

						byte[] b = stream.toByteArray();
						stream.close();
						pdfImage = Image.getInstance(b);
						bTrySaveAsJpeg = true;
						NIPLJ.IPLog.ipLog.warning("Decoded successfully by IP library.");
					}
					
					if(!bTrySaveAsJpeg)
					{
						NIPLJ.IPLog.ipLog.severe("Couldn't handle the exception in iText JPEG/JBIG2/PNG/GIF/BMP decoding: " + e.toString());
						throw e;
					}
				}
				
				// Uses the same points formula and 14400 cap as the TIFF pages, here applied to
				// the one image.
				calculatedWidth = (int) ((72) * pdfImage.getWidth() / xDPI);
				calculatedHeight = (int) ((72) * pdfImage.getHeight() / yDPI);
				
				/*While calculatedWidth or calculatedHeight is >= 14400,
				increasing the xDPI & yDPI by 100 and reinitializing calculatedWidth 
				& calculatedHeight.
				*/
				while (calculatedWidth >= 14400 || calculatedHeight >= 14400)
				{
					NIPLJ.IPLog.ipLog.warning("calculatedWidth or calculatedHeight greater than 14400. calculatedWidth=" + calculatedWidth + ", calculatedHeight=" + calculatedHeight);
					NIPLJ.IPLog.ipLog.warning("xDPI=" + xDPI + ", yDPI=" + yDPI	+ ". Increasing xDPI & yDPI by 100");
					xDPI += 100;
					calculatedWidth = (int) ((72) * pdfImage.getWidth() / xDPI);
					yDPI += 100;
					calculatedHeight = (int) ((72) * pdfImage.getHeight() / yDPI);
				}
				
				Rectangle rectangle = new Rectangle(calculatedWidth,calculatedHeight);
				// The single page is created, opened and filled in one pass; then the document and
				// writer are closed and cleared.
				document = new Document(rectangle, 0, 0, 0, 0);//finalPageSize, maxlLeft, maxRight, maxTop, maxBottom
				document.setPageSize(rectangle);
				writer = PdfWriter.getInstance(document, os);
				writer.open();
				document.open();
				
				//Scaling absolute with respect to calculated Width and height
				pdfImage.scaleAbsolute(calculatedWidth, calculatedHeight);
				document.add(pdfImage);
				document.close();
				document = null;
				writer.close();writer=null;
			}
			else if(iFileFormat == 9)
			{
				// Format 9 bytes are written to the output as they are, without iText.
				os.write(Input.getStream().getByteSource());
			}
			else
			{
				throw new NGIMException(-7014);
			}
		}
		catch(NGIMException e){NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));e.printStackTrace();return null;}
		catch(Exception e){NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));e.printStackTrace();return null;}
		finally
		{
			// On failure, an open document and a writer that is still set are closed. The method
			// returns null, so the partial bytes in os are not handed out.
			if(null != document && document.isOpen())
			{
				document.close();
				document = null;
			}
			if(writer!=null)
			{
				writer.close();writer=null;
			}
		}
		return os;
	}
	
	/**
	 * Reads the X and Y DPI of a page of a TIFF image or of a JPEG image.
	 * @param Input       image source
	 * @param pageNumber  page number, used for TIFF images
	 * @return map holding "xDPI" and "yDPI", or null on an I/O error
	 * @throws NGIMException
	 */
	private Map<String,Object> getProperties(RandomInputStreamSource Input,int pageNumber) throws NGIMException
	{
		// The map holds Integer values under "xDPI" and "yDPI", which the caller casts back to
		// Integer. An IOException while reading is logged and returns null instead of a map.
		Map<String,Object> map = new HashMap<String, Object>();
		try
		{
			
			/** Resetting the input stream to beginning*/
			Input.getStream().setCurrentPosition(0);
			// The stream is rewound before and after detection so that each branch reads from the
			// start of the file.
			int iTypeOfFile = NIPLJ.getFileFormat(Input);
			/** Resetting the input stream to beginning*/
			Input.getStream().setCurrentPosition(0);
			
			int xDPI=0;
			int yDPI = 0;
			
			
			/* TIFF Files */
			if(iTypeOfFile == 1)
			{
				/* Setting the RandomInputSource Location pointer based on the Page Number being passed to the method. */
				RandomInputStream stream = Input.getStream();
				stream.setCurrentPosition(Tif6.getPageOffset(stream, pageNumber));
					
				/* For TIFF files, we have to get the corresponding TIF DIRECTORY */
				Tif6IFD ifd = new Tif6IFD(stream);
					
				/* XResolution and YResolution tags */
				Tif6Field xResFld	= ifd.getField(282);
				Tif6Field yResFld	= ifd.getField(283);
				if((xResFld == null) || (yResFld == null))
				{
					throw new NGIMException(-9054);
				}
				
				// Each resolution is a TIFF rational, held as numerator and denominator and
				// divided as integers: 300/1 gives 300, 720000/10000 gives 72, and 299/2 rounds
				// down to 149. A zero denominator gives 0, which is rejected with -9054 below.
				int[] xResolution = (int[])xResFld.m_DataObject;
				int[] yResolution = (int[])yResFld.m_DataObject;
				
				if(xResolution[1]==0)
					xDPI=0;
				else
					xDPI=xResolution[0]/xResolution[1];
				
				if(yResolution[1]==0)
					yDPI=0;
				else
					yDPI=yResolution[0]/yResolution[1];
								
				// Any missing or non-positive DPI, including one that rounds down to 0 such as
				// 1/2, gives -9054, which the conversion maps to 96 dpi.
				if(xDPI <= 0 || yDPI <= 0)
				{
					throw new NGIMException(-9054);
				}
									
				map.put("xDPI", xDPI);
				map.put("yDPI", yDPI);


			}
			else if(iTypeOfFile == 3)
			{
				// The first marker after SOI must be APP0 (bytes FF E0). A file that starts with
				// any other marker, such as an APP1 EXIF segment, gives -9051.
				RandomInputStream stream = Input.getStream();
				
				int iUnits = 0;
				
					/* skipping the SOI marker */
				stream.skip(0x2L);
					
				byte [] data = new byte[2];
				stream.read(data);
					
					
					
					if((data[0] != (byte)0xFF) || (data[1] != (byte)'\u00E0'))
					{
						throw new NGIMException(-9051);
					}
					
					/* Each segment has 2 - bytes segment data size */
					// reading the two bytes segment data size
					if(((stream.readShort()) & 0xFF) < 0x10)
					{
						// Only the low byte of the segment length is compared with 16, the minimum
						// size of a JFIF APP0 segment; a smaller value gives -9052.
						throw new NGIMException(-9052);
					}
					else
					{
					
						// Skipping 7 bytes passes the five-byte JFIF identifier and the two-byte
						// version. What follows is the units byte, then the X and Y densities as
						// 16-bit values.
						stream.skip(0x7L);
						iUnits = stream.read();
						// readShort returns a signed short, so a density above 32767 comes out
						// negative and is later rejected with -9054.
						short x = stream.readShort();
						short y = stream.readShort();
		
						// Units 2 means dots per centimetre and 1 means dots per inch. A value of
						// 0, which gives only an aspect ratio, or any other value gives -9053.
						// Worked example: 118 dots per centimetre becomes (int)(2.54 × 118) = 299
						// dpi.
						if(iUnits == 2)
						{
							/* Dots per centimetre converted to dpi */
							xDPI = (int)(2.54f * x);
							yDPI = (int)(2.54f * y);
							
				
				
						}
						else if(iUnits == 1)
						{
							/* Dots per inch, used as dpi */
							xDPI = x;
							yDPI = y;
						}
						else
						{
							throw new NGIMException(-9053);
						}
						
				if(xDPI <= 0 || yDPI <= 0)
				{
					throw new NGIMException(-9054);
				}
			
							
				map.put("xDPI", xDPI);
				map.put("yDPI", yDPI);
						}
					
			}
			else
			{
				// Formats other than TIFF and JPEG give -7014, which the single-image path in
				// convertImageToPDF maps to 96 dpi.
				throw new NGIMException(-7014);
			}
		}
		catch(NGIMException e){throw e;}
		catch(IOException e){NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));e.printStackTrace();return null;}
		return map;
	}
	

}
