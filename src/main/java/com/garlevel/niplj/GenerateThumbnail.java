/*
 * Builds a thumbnail file from an input image or document. generateThumbnail validates the
 * arguments, puts defaults into a fresh ThumbnailDetails and detects the input format. It then
 * decodes each page, through Tif6 for format 1, PdfImageExtract for format 9, and NIPLJ or AWT
 * otherwise. resizeImage scales each page into the box and encodes it as TIFF, BMP or JPEG. For
 * TIFF output every page goes to its own temp file, and Tif6.concatenateTif joins them into
 * outFile. A getByteData overload then reads the first written page back into firstPageByteData,
 * while NG_ImageProducer's static brightness and contrast stay zeroed until the finally block
 * restores them.
 */
package com.garlevel.niplj;

import com.garlevel.logger.IpLogPerformanceTime;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.bmp.BmpEncodeParam;
import com.garlevel.niplj.codec.jpeg.JpegEncodeParam;
import com.garlevel.niplj.codec.jpeg.JpegEncoder;
import com.garlevel.niplj.codec.pdf.PdfImageExtract;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.fileformat.Tif6;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStream;
import com.garlevel.niplj.io.RandomOutputStreamSource;
import com.garlevel.niplj.operations.NG_ImageProducer;
import com.garlevel.niplj.operations.NG_SimpleImageProducer;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Only static methods and no fields; generateThumbnail is the one public entry point, and the
 * private helpers share state only through the ThumbnailDetails and ThumbnailOutput objects passed
 * to them.
 */
public class GenerateThumbnail {
	
	/**
	 * Writes a thumbnail of inputFile to outputParameter.outFile and fills
	 * outputParameter.firstPageByteData with the first page. Output type 1 is multi-page TIFF;
	 * types 2 (BMP) and 3 (JPEG) hold only the first page. It returns 1, or 7102 when a 1-bit page
	 * was converted to gray. Exceptions are logged and rethrown.
	 * The method is synchronized, so concurrent calls run one at a time.
	 */
	public static synchronized int generateThumbnail(String inputFile,
			ThumbnailDetails inputParameters, ThumbnailOutput outputParameter)
			throws NGIMException, Exception {
		// Its getAPITime result is logged at the end of the finally block, so timing is reported
		// for failed calls as well as successful ones.
		IpLogPerformanceTime perfTime = new IpLogPerformanceTime();
		NIPLJ.IPLog.ipLog.info("inputFile=" + inputFile);

		// Checked before the try block, so a missing input throws before NG_ImageProducer's
		// brightness and contrast are changed and without the severe log entry the catch blocks
		// add. A name made only of spaces is rejected too.
		if (inputFile == null || 0 == inputFile.trim().length()) {
			NIPLJ.IPLog.ipLog.warning("inputFile cannot be null or empty");
			throw new NGIMException(-7055,
					"\"inputFile\" cannot be null or empty.");
		}

		// outputParameter itself must be non-null because the results are written into it, whereas
		// inputParameters may be null and then gets the defaults below.
		if (null == outputParameter || null == outputParameter.outFile
				|| 0 == outputParameter.outFile.trim().length()) {
			NIPLJ.IPLog.ipLog.warning("outFile cannot be null or empty");
			throw new NGIMException(-7057,
					"\"outFile\" cannot be null or empty.");
		}

		NIPLJ.IPLog.ipLog.info("outFile=" + outputParameter.outFile);

		// There are three separate sources: imageSource for format detection and the Tif6 page
		// calls, imageSourceToFree for per-page decoding, and imageSourceForPdf for rendered
		// vector PDF pages. Each is set to null right after it is closed, so the cleanup after the
		// switch and in finally only closes what is still open.
		RandomInputStreamSource imageSource = null;
		Image image = null;

		RandomInputStreamSource imageSourceToFree = null;
		RandomInputStreamSource imageSourceForPdf = null;
		ThumbnailDetails thumbnails = new ThumbnailDetails();
		// Holds one temp file path per page for TIFF output; entries stay null for pages that were
		// not written, and the deletion loops skip them.
		String[] tempFileTif = null;
		ByteArrayOutputStream vecorOutputStream = null;
		// Each resizeImage call overwrites this, so for multi-page output the value returned is
		// the result for the last page processed.
		int returnResult = 1;
		// The viewer's brightness and contrast are left out of the thumbnail and put back at the end.
		int brightness = NG_ImageProducer.m_iBrightness, contrast = NG_ImageProducer.m_iContrast;
		try {
			// These are static fields, so every NG_ImageProducer use sees the zero values until
			// the finally block restores the saved ones; the synchronized lock keeps other
			// generateThumbnail calls from seeing or changing them in between.
			NG_ImageProducer.m_iBrightness = 0;
			NG_ImageProducer.m_iContrast = 0;
			if (null != inputParameters) {
				// A zero or negative box side falls back to 150 independently of the other side:
				// width 0 and height 200 give a 150 by 200 box.
				thumbnails.thumbnailWidthDimension = (0.0 >= inputParameters.thumbnailWidthDimension) ? 150.0
						: inputParameters.thumbnailWidthDimension;

				thumbnails.thumbnailHeightDimension = (0.0 >= inputParameters.thumbnailHeightDimension) ? 150.0
						: inputParameters.thumbnailHeightDimension;

				thumbnails.maintainAspectRatio = inputParameters.maintainAspectRatio;

				// An output type outside 1 to 3 becomes 1, which is TIFF.
				thumbnails.outputImageType = (0 < (inputParameters.outputImageType)
						&& 3 >= (inputParameters.outputImageType)) ? (inputParameters.outputImageType)
						: 1;

				// Compression codes outside 1 to 7 fall back to 4 for black-and-white and 7 for
				// gray and color. Codes inside that range can still be rejected later by
				// ValidateCompression for the image's bit depth.
				thumbnails.compressionForBW = (0 < (inputParameters.compressionForBW)
						&& 7 >= (inputParameters.compressionForBW)) ? (inputParameters.compressionForBW)
						: 4;

				thumbnails.compressionFor8BitGray = (0 < (inputParameters.compressionFor8BitGray)
						&& 7 >= (inputParameters.compressionFor8BitGray)) ? (inputParameters.compressionFor8BitGray)
						: 7;

				thumbnails.compressionFor24BitColor = (0 < (inputParameters.compressionFor24BitColor)
						&& 7 >= (inputParameters.compressionFor24BitColor)) ? (inputParameters.compressionFor24BitColor)
						: 7;

				// Quality outside 1 to 100 becomes 80; it is used for every JPEG encode in this
				// class, including the firstPageByteData preview.
				thumbnails.qualityFactor = (0 < (inputParameters.qualityFactor)
						&& 100 >= (inputParameters.qualityFactor)) ? (inputParameters.qualityFactor)
						: 80;
				// When only one resolution is positive it is copied to the other: XDPI 0 and YDPI
				// 300 give 300 by 300.
				thumbnails.XDPI = (0 >= inputParameters.XDPI && 0 < inputParameters.YDPI) ? inputParameters.YDPI
						: inputParameters.XDPI;
				thumbnails.YDPI = (0 >= inputParameters.YDPI && 0 < inputParameters.XDPI) ? inputParameters.XDPI
						: inputParameters.YDPI;
			} else {
				// With no inputParameters, XDPI and YDPI are left as the new ThumbnailDetails
				// holds them, and the check below sets 96 when either is zero.
				thumbnails.thumbnailWidthDimension = 150.0;
				thumbnails.thumbnailHeightDimension = 150.0;
				thumbnails.maintainAspectRatio = true;
				thumbnails.outputImageType = 1;
				thumbnails.compressionForBW = 4;
				thumbnails.compressionFor8BitGray = 7;
				thumbnails.compressionFor24BitColor = 7;
				thumbnails.qualityFactor = 80;
			}

			// Either resolution at zero or above 9600 resets both to 96, so 300 by 12000 becomes
			// 96 by 96. resizeImage can later replace each with the image's own resolution.
			if (0 == thumbnails.XDPI
					|| 0 == thumbnails.YDPI
					|| 9600 < thumbnails.XDPI
					|| 9600 < thumbnails.YDPI) {
				thumbnails.XDPI = 96;
				thumbnails.YDPI = 96;
			}

			imageSource = new RandomInputStreamSource(inputFile);
			// Detection reads through imageSource's stream, which is why the format 1 branch moves
			// it back to position 0 before counting pages.
			int inputfileFormat = NIPLJ.getFileFormat(imageSource);

			// Only formats 1, 2, 3 and 9 are handled. The exception thrown here is inside the try,
			// so it is logged as severe and the finally block still restores brightness and
			// contrast.
			if (inputfileFormat != 2
					&& inputfileFormat != 1
					&& inputfileFormat != 3
					&& inputfileFormat != 9) {
				NIPLJ.IPLog.ipLog.warning("Unsupported File Format..");
				throw new NGIMException(-7014);
			}

			NIPLJ.IPLog.ipLog
					.info("Generate Thumbnail = Input file format is: "
							+ inputfileFormat);

			switch (inputfileFormat) {
			case 1: {
				imageSource.getStream().setCurrentPosition(0);
				int numberOfImages = Tif6.getPageCount(imageSource.getStream());
				// The array is sized to the full page count before numberOfImages is cut to 1 for
				// BMP or JPEG output.
				tempFileTif = new String[numberOfImages];

				// BMP and JPEG outputs hold a single image, so only page 1 is decoded and written
				// for them.
				if (thumbnails.outputImageType == 2
						|| thumbnails.outputImageType == 3) {
					numberOfImages = 1;
				}

				for (int i = 1; i <= numberOfImages; i++) {
					// Returns page i's JPEG bytes when the page is JPEG-compressed, otherwise
					// null; such pages are decoded by AWT instead of the NIPLJ decoder.
					byte[] jpegBytes = Tif6.isTifJpegCompressed(
							imageSource.getStream(), i);

					if (null == jpegBytes) {
						DecodeParam decodeParam = new DecodeParam(i, 0);

						// A fresh source on inputFile is opened for each page and closed at the
						// end of the iteration, so imageSource's stream is left to the Tif6 calls.
						imageSourceToFree = new RandomInputStreamSource(
								inputFile);
						image = NIPLJ
								.decodeToImage(imageSourceToFree, decodeParam);
					} else {
						// Toolkit.createImage loads asynchronously. The MediaTracker, which only
						// needs some Component such as this unused Canvas, blocks in waitForID
						// until the pixels are ready, so resizeImage does not read a half-loaded
						// image.
						image = Toolkit.getDefaultToolkit().createImage(
								jpegBytes);
						Canvas can = new Canvas();
						MediaTracker mt = new MediaTracker(can);
						mt.addImage(image, 1);

						try {
							mt.waitForID(1); // wait for the image to load
						} catch (InterruptedException ie) {
							mt = null;
							can = null;
							NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog
									.returnExceptionAsString(ie));
							ie.printStackTrace();
						} finally {
							// Removing the image from the tracker drops the tracker's reference to
							// it once loading is done.
							mt.removeImage(image, 1);
							mt = null;
							can = null;
						}
					}
					// BMP and JPEG output are written straight to outFile and read back by the
					// two-argument getByteData. TIFF output goes to a per-page temp file, and only
					// page 1's temp file is read back for firstPageByteData.
					if (thumbnails.outputImageType != 1) {
						returnResult = resizeImage(image, thumbnails,
								outputParameter.outFile);
						getByteData(thumbnails, outputParameter);
					
					} else {
						// createTempFile makes an empty file in the default temp directory;
						// resizeImage then writes the page into that path.
						tempFileTif[i - 1] = File.createTempFile("niplj-",
								"-generateThumbnail").getAbsolutePath();
						returnResult = resizeImage(image, thumbnails,
								tempFileTif[i - 1]);

						if (1 == i) {
							getByteData(thumbnails, outputParameter,
									tempFileTif[i - 1]);
						}
					}
					NIPLJ.freeMemory();

					if (null != imageSourceToFree) {
						imageSourceToFree.getStream().close();
						imageSourceToFree = null;
					}
				}

				// concatenateTif joins the per-page files in array order, so page order in outFile
				// follows page numbers. The temp files are deleted right away; the finally block
				// repeats the deletion in case an exception came first, and the exists check makes
				// the second pass harmless.
				if (thumbnails.outputImageType == 1) {
					Tif6.concatenateTif(tempFileTif,
							outputParameter.outFile);
					for (int index = 0; index < tempFileTif.length; index++) {
						if (null != tempFileTif[index]) {
							File TempFile = new File(tempFileTif[index]);
							if (TempFile.exists()) {
								TempFile.delete();
							}
						}
					}
				}
				
				if (null != image) {
					image.flush();
					image = null;
				}

				// Closed and set to null here so the close after the switch and in finally is
				// skipped.
				if (null != imageSource) {
					imageSource.getStream().close();
					imageSource = null;
				}
				break;
			}
			case 2: {
				// Only page 1 of this format is decoded, and it is always written straight to
				// outFile whatever outputImageType says, so no temp files or concatenation are
				// involved.
				imageSourceToFree = null;
				image = null;
				DecodeParam decodeParam = new DecodeParam(1, 0);

				imageSourceToFree = new RandomInputStreamSource(inputFile);
				image = NIPLJ.decodeToImage(imageSourceToFree, decodeParam);
				returnResult = resizeImage(image, thumbnails,
						outputParameter.outFile);
				getByteData(thumbnails, outputParameter);
				NIPLJ.freeMemory();
				if (null != imageSourceToFree) {
					imageSourceToFree.getStream().close();
					imageSourceToFree = null;
				}
				if (null != image) {
					image.flush();
					image = null;
				}
				break;
			}
			case 3: {
				// Toolkit.getImage loads lazily and may hand back a cached Image for the same file
				// name. The tracker below waits for the load, and the flush at the end drops the
				// loaded pixels so a later call reads the file again.
				image = Toolkit.getDefaultToolkit().getImage(inputFile);
				Canvas can = new Canvas();
				MediaTracker mt = new MediaTracker(can);
				mt.addImage(image, 1);

				try {
					mt.waitForID(1);
				} catch (InterruptedException ie) {
					mt = null;
					can = null;
					NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ie));
					ie.printStackTrace();
				} finally {
					mt.removeImage(image, 1);
					mt = null;
					can = null;
				}
				// As with format 2, a single image is written straight to outFile and read back by
				// the two-argument getByteData.
				returnResult = resizeImage(image, thumbnails,
						outputParameter.outFile);
				getByteData(thumbnails, outputParameter);
				NIPLJ.freeMemory();
				if (null != image) {
					image.flush();
					image = null;
				}
				break;
			}
			case 9: {
				// checkPDFSupport decides the path: a result of 1 goes to the page-image
				// extraction branch further down, anything else to vector rendering.
				imageSourceToFree = new RandomInputStreamSource(inputFile);
				// PDF Checking
				if (1 != PdfImageExtract.checkPDFSupport(imageSourceToFree
						.getStream())) {
					NIPLJ.IPLog.ipLog.info("Generate Thumbnail = Vector PDF");
					imageSourceForPdf = null;
					// The whole PDF is read into memory because RetrieveISPageVectorPDF is given
					// the file's bytes rather than its path.
					File f = new File(inputFile);
					byte[] dataPdf = new byte[(int) f.length()];
					FileInputStream fis = new FileInputStream(f);
					fis.read(dataPdf);
					fis.close();

					int numberOfImages = PdfImageExtract
							.getNumberOfPages(inputFile);
					if (thumbnails.outputImageType == 2
							|| thumbnails.outputImageType == 3) {
						numberOfImages = 1;
					}
					tempFileTif = new String[numberOfImages];
					for (int i = 1; i <= numberOfImages; i++) {
						// A new buffer is made for each page. It is closed and nulled right after
						// its bytes are copied into the page source, so finally only closes one
						// that an exception left open.
						vecorOutputStream = new ByteArrayOutputStream();
						// Page i is rendered at thumbnails.XDPI into an in-memory stream. Those
						// bytes are then decoded as a single image, which is why the DecodeParam
						// asks for page 1 rather than page i.
						PdfImageExtract.RetrieveISPageVectorPDF(dataPdf, null,
								i, thumbnails.XDPI, vecorOutputStream);
						imageSourceForPdf = new RandomInputStreamSource(
								vecorOutputStream.toByteArray());

						if (null != vecorOutputStream) {
							vecorOutputStream.flush();
							vecorOutputStream.close();
							vecorOutputStream = null;
						}
						
						DecodeParam decodeParam = new DecodeParam(1, 0);
						image = NIPLJ.decodeToImage(imageSourceForPdf,
								decodeParam);
						// Same split as the format 1 loop: BMP and JPEG go straight to outFile,
						// and TIFF gets per-page temp files with page 1 read back.
						if (thumbnails.outputImageType != 1) {
							returnResult = resizeImage(image, thumbnails,
									outputParameter.outFile);
							getByteData(thumbnails, outputParameter);
						} else {
							tempFileTif[i - 1] = File.createTempFile("niplj-",
									"-generateThumbnail").getAbsolutePath();
							returnResult = resizeImage(image, thumbnails,
									tempFileTif[i - 1]);
							
							if (1 == i) {
								getByteData(thumbnails, outputParameter,
										tempFileTif[i - 1]);
							}
						}
					}

					if (null != image) {
						image.flush();
						image = null;
					}
				} else {
					NIPLJ.IPLog.ipLog.info("Generate Thumbnail = Image PDF");
					// The stream is rewound and its total length read before it is closed, because
					// RetrieveISPagePDF below is given the file name with offset 0 and this
					// length.
					imageSourceToFree.getStream().setCurrentPosition(0);
					int numberOfImages = PdfImageExtract
							.getNumberOfPages(inputFile);
					tempFileTif = new String[numberOfImages];
					int length = imageSourceToFree.getStream()
							.getTotalLength();
					if (null != imageSourceToFree) {
						imageSourceToFree.getStream().close();
						imageSourceToFree = null;
					}
					if (thumbnails.outputImageType == 2
							|| thumbnails.outputImageType == 3) {
						numberOfImages = 1;
					}
					for (int i = 1; i <= numberOfImages; i++) {
						vecorOutputStream = new ByteArrayOutputStream();
						// Extracts page i's image data into memory; it is decoded as page 1 of
						// that in-memory data, just like the vector branch.
						PdfImageExtract.RetrieveISPagePDF(inputFile, 0,
								length, i, vecorOutputStream);
						imageSourceToFree = new RandomInputStreamSource(
								vecorOutputStream.toByteArray());

						if (null != vecorOutputStream) {
							vecorOutputStream.flush();
							vecorOutputStream.close();
							vecorOutputStream = null;
						}
						DecodeParam decodeParam = new DecodeParam(1, 0);
						image = NIPLJ.decodeToImage(imageSourceToFree, decodeParam);
						if (thumbnails.outputImageType != 1) {
							returnResult = resizeImage(image, thumbnails,
									outputParameter.outFile);
							getByteData(thumbnails, outputParameter);
						} else {
							tempFileTif[i - 1] = File.createTempFile("niplj-",
									"-generateThumbnail").getAbsolutePath();
							returnResult = resizeImage(image, thumbnails,
									tempFileTif[i - 1]);
							
							if (1 == i) {
								getByteData(thumbnails, outputParameter,
										tempFileTif[i - 1]);
							}
						}
					}

					if (null != image) {
						image.flush();
						image = null;
					}
				}
				// After either PDF branch, TIFF output is joined and its temp files deleted
				// exactly as for format 1.
				NIPLJ.freeMemory();

				if (thumbnails.outputImageType == 1) {
					Tif6.concatenateTif(tempFileTif,
							outputParameter.outFile);
					for (int index = 0; index < tempFileTif.length; index++) {
						if (null != tempFileTif[index]) {
							File TempFile = new File(tempFileTif[index]);
							if (TempFile.exists()) {
								TempFile.delete();
							}
						}
					}
				}
				break;
			}
			// Not reached, since the format check above lets only 1, 2, 3 and 9 through.
			default:
				break;
			}
			// Closes any source still open on the success path; the finally block does the same
			// when an exception skipped this.
			if (null != imageSource) {
				imageSource.getStream().close();
				imageSource = null;
			}

			if (null != imageSourceToFree) {
				imageSourceToFree.getStream().close();
				imageSourceToFree = null;
			}

			if (null != imageSourceForPdf) {
				imageSourceForPdf.getStream().close();
				imageSourceForPdf = null;
			}
		} catch (NGIMException ngie) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ngie));
			throw ngie;
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			throw e;
		} finally {
			// Restored first in finally, so the shared values come back even if a later close call
			// throws.
			NG_ImageProducer.m_iBrightness = brightness;
			NG_ImageProducer.m_iContrast = contrast;
			if (null != image) {
				image.flush();
				image = null;
			}

			if (null != imageSource) {
				imageSource.getStream().close();
				imageSource = null;
			}

			if (null != imageSourceToFree) {
				imageSourceToFree.getStream().close();
				imageSourceToFree = null;
			}

			if (null != imageSourceForPdf) {
				imageSourceForPdf.getStream().close();
				imageSourceForPdf = null;
			}

			if (null != vecorOutputStream) {
				vecorOutputStream.flush();
				vecorOutputStream.close();
				vecorOutputStream = null;
			}

			// Deletes per-page temp files left behind when an exception stopped the run before
			// concatenation; on the success path they are already gone.
			if (null != tempFileTif) {
				for (int index = 0; index < tempFileTif.length; index++) {
					if (null != tempFileTif[index]) {
						File TempFile = new File(tempFileTif[index]);
						if (TempFile.exists()) {
							TempFile.delete();
						}
					}
				}
			}
			NIPLJ.freeMemory();
			NIPLJ.IPLog.ipLog.info(perfTime.getAPITime());
		}
		return returnResult;
		
	}

	/**
	 * Runs on the decoded page before any scaling. For 1-bit pages the black-and-white code must
	 * be 1, 3, 4, 5 or 7, and for 8-bit gray and 24-bit color it must be 1, 5, 6 or 7; otherwise
	 * -7018 is thrown. For example, an 8-bit gray page with compressionFor8BitGray 4 passes the 1
	 * to 7 range check in generateThumbnail but fails here. Other bit depths pass unchecked.
	 */
	private static void ValidateCompression(
			NG_BufferedImageOperations imageOperations,
			ThumbnailDetails thumbnails) throws NGIMException {
		boolean isExceptionThrown = false;
		int compForBW = thumbnails.compressionForBW;

	
		int compForGrayScale = thumbnails.compressionFor8BitGray;

		int compForColor = thumbnails.compressionFor24BitColor;

		// 4-bit images and 8-bit non-grey images are rejected
		if (4 == imageOperations.BitsPerPixel
				|| (8 == imageOperations.BitsPerPixel && !imageOperations.isGrey)) {
			throw new NGIMException(-7020);
		} else if ((1 == imageOperations.BitsPerPixel)) {
			if ((compForBW != 1)
					&& (compForBW != 3)
					&& (compForBW != 4)
					&& (compForBW != 5)
					&& (compForBW != 7)) {
				isExceptionThrown = true;
			}
		} else if ((8 == imageOperations.BitsPerPixel)
				&& (imageOperations.isGrey)) {
			if ((compForGrayScale != 1)
					&& (compForGrayScale != 5)
					&& (compForGrayScale != 6)
					&& (compForGrayScale != 7)) {
				isExceptionThrown = true;
			}
		} else if ((24 == imageOperations.BitsPerPixel)) {
			if ((compForColor != 1)
					&& (compForColor != 5)
					&& (compForColor != 6)
					&& (compForColor != 7)) {
				isExceptionThrown = true;
			}
		}
		if (isExceptionThrown) {
			throw new NGIMException(-7018);
		}
	}

	/**
	 * Builds the TIFF encode parameters for the plain compressions: the black-and-white code for
	 * 1-bit pages, or the gray or color code when it is 1, 5 or 6. Any other combination returns
	 * null. resizeImage handles code 7, and code 6 for gray and color, with its own JPEG paths
	 * before it falls back to this.
	 */
	private static Tif6EncodeParam setEncoding(int bitsPerPixel,
			boolean isGrey, ThumbnailDetails thumbnails) {
		Tif6EncodeParam tif6EncodeParam = null;

		if (1 == bitsPerPixel) {
			tif6EncodeParam = new Tif6EncodeParam(thumbnails.compressionForBW,
					thumbnails.XDPI, thumbnails.YDPI);
		}

		if (8 == bitsPerPixel && isGrey) {
			if ((thumbnails.compressionFor8BitGray == 1)
					|| (thumbnails.compressionFor8BitGray == 5)
					|| (thumbnails.compressionFor8BitGray == 6)) {
				tif6EncodeParam = new Tif6EncodeParam(
						thumbnails.compressionFor8BitGray, thumbnails.XDPI,
						thumbnails.YDPI);
			}
		}

		if (24 == bitsPerPixel) {
			if ((thumbnails.compressionFor24BitColor == 1)
					|| (thumbnails.compressionFor24BitColor == 5)
					|| (thumbnails.compressionFor24BitColor == 6)) {
				tif6EncodeParam = new Tif6EncodeParam(
						thumbnails.compressionFor24BitColor,
						thumbnails.XDPI, thumbnails.YDPI);
			}
		}
		return tif6EncodeParam;
	}

	/**
	 * Encodes image to outputFileNode as BMP for type 2, or as JPEG with qualityFactor for type 3.
	 * For type 1 it writes nothing, and the callers only reach it for types 2 and 3.
	 */
	private static void getOutputImage(Image image,
			ThumbnailDetails thumbnails, String outputFileNode)
			throws IOException, NGIMException, Exception {
		if (thumbnails.outputImageType == 2) {
			NIPLJ.encodeFromImage(image, outputFileNode, new BmpEncodeParam(
					thumbnails.XDPI, thumbnails.YDPI));
			NIPLJ.freeMemory();
		} else if (thumbnails.outputImageType == 3) {
			NIPLJ.encodeFromImage(image, outputFileNode,
					new JpegEncodeParam(thumbnails.qualityFactor,
							thumbnails.XDPI, thumbnails.YDPI));
			NIPLJ.freeMemory();
		}
	}

	/**
	 * Turns one decoded page into the output file and returns 1, or 7102 when a 1-bit page goes to
	 * JPEG or to TIFF with black-and-white code 7. The page is copied into an
	 * NG_BufferedImageOperations, validated and scaled, then encoded by one of four TIFF paths or
	 * by getOutputImage. It writes the page's resolution into the shared thumbnails object, so
	 * later pages and getByteData use the updated values.
	 */
	private static int resizeImage(Image image,
			ThumbnailDetails thumbnails, String outputFileNode)
			throws IOException, NGIMException, Exception {
		NG_BufferedImageOperations imageOperations = new NG_BufferedImageOperations();
		NG_BufferedImageOperations imageOperationsResize = new NG_BufferedImageOperations();
		ByteArrayOutputStream jpegOutStream = null;
		Image tempImageBW = null;
		Image tempImageDecode = null;
		String jpegTempFileName = null;
		String tempFileBW = null;
		RandomInputStreamSource imageSourceBW = null;
		RandomOutputStreamSource imageOutSource = null;
		RandomOutputStream randOutput = null;

		// xSF and ySF hold target pixel sizes, not scale factors; the percentages passed to
		// ResizeXY are derived from them.
		double xSF = 0.0;
		double ySF = 0.0;

		int returnResult = 1;
		NG_SimpleImageProducer simpleImageProducer = null;
		NG_ImageProducer imageProducer = null;

		try {
			// FillInImage copies the pixels into imageOperations, after which the AWT image is
			// flushed; the caller's Image is flushed too, since it is the same object.
			imageOperations.FillInImage(image, true);
			if (null != image) {
				image.flush();
				image = null;
			}

			ValidateCompression(imageOperations, thumbnails);
			// Bit depth and grayness are taken from the unscaled page, and all later encoding
			// choices use these values even after resizing.
			int bitsPerPixel = imageOperations.BitsPerPixel;
			boolean isGrey = imageOperations.isGrey;

			// A page resolution is adopted only strictly between 96 and 9600: 300 replaces the
			// current value, while 72 or 96 leaves it.
			if (96 < (imageOperations.XDPI)
					&& 9600 > (imageOperations.XDPI)) {
				thumbnails.XDPI = imageOperations.XDPI;
			}

			if (96 < (imageOperations.YDPI)
					&& 9600 > (imageOperations.YDPI)) {
				thumbnails.YDPI = imageOperations.YDPI;
			}

			double heightDim = imageOperations.ImageDimension.getHeight();
			double widthDim = imageOperations.ImageDimension.getWidth();

			if (thumbnails.maintainAspectRatio) {
				// No scaling happens when both sides fit within the smaller box side: in a 150 by
				// 150 box a 120 by 90 page keeps its size.
				if ((heightDim <= thumbnails.thumbnailHeightDimension)
						&& (heightDim <= thumbnails.thumbnailWidthDimension)
						&& (widthDim <= thumbnails.thumbnailWidthDimension)
						&& (widthDim <= thumbnails.thumbnailHeightDimension)) 
				{
					// A 1-bit page headed for JPEG, or for TIFF with black-and-white code 7, is
					// converted to 8-bit gray, since both of those paths encode it as JPEG.
					if ((1 == bitsPerPixel && (3 == thumbnails.outputImageType || (1 == thumbnails.outputImageType && 7 == thumbnails.compressionForBW)))) {
						tempImageBW = NIPLJ.convertOneTo8bitGray(imageOperations);
						returnResult = 7102; 
						
					} else {
						// Otherwise the unscaled page is turned back into an AWT Image through
						// NG_SimpleImageProducer for encoding.
						simpleImageProducer = new NG_SimpleImageProducer(imageOperations);
						tempImageBW = Toolkit.getDefaultToolkit().createImage(simpleImageProducer);
					}
					
				} else {
					// Portrait pages taller than both box sides are fitted here; all other pages
					// that need scaling go to the else branch.
					if ((heightDim > widthDim)
							&& (heightDim > thumbnails.thumbnailWidthDimension)
							&& (heightDim > thumbnails.thumbnailHeightDimension)) 
					{
						// For a tall box, the limiting side is chosen by comparing aspect ratios.
						// Box 100 wide by 200 high, page 400 by 1000: 2 is below 2.5, so height is
						// capped at 200 and width becomes 400 times 0.2 = 80. Page 600 by 1000: 2
						// is not below 1.67, so width is capped at 100 and height becomes about
						// 166.7. For a box no taller than it is wide, the height is always capped.
						if (thumbnails.thumbnailHeightDimension > thumbnails.thumbnailWidthDimension) {
							if ((thumbnails.thumbnailHeightDimension / thumbnails.thumbnailWidthDimension) < (heightDim / widthDim)) {
								ySF = thumbnails.thumbnailHeightDimension;
								xSF = widthDim * (thumbnails.thumbnailHeightDimension / heightDim);
							} else {
								ySF = heightDim * (thumbnails.thumbnailWidthDimension / widthDim);
								xSF = thumbnails.thumbnailWidthDimension;
							}
						} else {
							ySF = thumbnails.thumbnailHeightDimension;
							xSF = widthDim * (thumbnails.thumbnailHeightDimension / heightDim);
						}

						// ResizeXY takes percentages, height first: targets of 200 out of 1000 and
						// 80 out of 400 give 20 and 20.
						imageOperationsResize = NIPLJ.ResizeXY(imageOperations, (float) ySF / (float) imageOperations.ImageDimension.getHeight() * 100.0F, (float) xSF / (float) imageOperations.ImageDimension.getWidth() * 100.0F);
						
						if ((1 == imageOperationsResize.BitsPerPixel && (3 == thumbnails.outputImageType
								|| (1 == thumbnails.outputImageType && 7 == thumbnails.compressionForBW)))) {
							
							tempImageBW = NIPLJ.convertOneTo8bitGray(imageOperationsResize);
							returnResult = 7102;
						} else {
							simpleImageProducer = new NG_SimpleImageProducer(imageOperationsResize);
							tempImageBW = Toolkit.getDefaultToolkit().createImage(simpleImageProducer);
						}
						
					} else {
						// Covers landscape and square pages, and portrait pages not taller than
						// both box sides. Box 100 wide by 200 high, page 150 by 180: 2 is above
						// 1.2, so width is capped at 100 and height becomes 180 times 100/150 =
						// 120.
						if (thumbnails.thumbnailHeightDimension > thumbnails.thumbnailWidthDimension) {
							if ((thumbnails.thumbnailHeightDimension / thumbnails.thumbnailWidthDimension) > (heightDim / widthDim)) {
								ySF = heightDim * (thumbnails.thumbnailWidthDimension / widthDim);
								xSF = thumbnails.thumbnailWidthDimension;
							} else {
								// the image already fits the box; keep its size
								xSF = widthDim;
								ySF = heightDim;
							}
						} else {
							// Box 200 wide by 100 high, page 300 by 250: 0.5 is not above 0.83, so
							// height is capped at 100 and width becomes 300 times 0.4 = 120. Box
							// 150 by 150, page 300 by 200: 1 is above 0.67, so width becomes 150
							// and height 100.
							if ((thumbnails.thumbnailHeightDimension / thumbnails.thumbnailWidthDimension) > (heightDim / widthDim)) {
								ySF = heightDim * (thumbnails.thumbnailWidthDimension / widthDim);
								xSF = thumbnails.thumbnailWidthDimension;
							} else {
								xSF = widthDim * (thumbnails.thumbnailHeightDimension / heightDim);
								ySF = thumbnails.thumbnailHeightDimension;
							}
						}
						imageOperationsResize = NIPLJ.ResizeXY(imageOperations, (float) ySF / (float) imageOperations.ImageDimension.getHeight() * 100.0F, (float) xSF / (float) imageOperations.ImageDimension.getWidth() * 100.0F);

						if ((1 == imageOperationsResize.BitsPerPixel && (3 == thumbnails.outputImageType
								|| (1 == thumbnails.outputImageType && 7 == thumbnails.compressionForBW)))) {
							returnResult = 7102;
							tempImageBW = NIPLJ.convertOneTo8bitGray(imageOperationsResize);
						} else {
							simpleImageProducer = new NG_SimpleImageProducer(imageOperationsResize);
							tempImageBW = Toolkit.getDefaultToolkit().createImage(simpleImageProducer);
						}
					}
				}
			} else {
				// Without aspect ratio the page is stretched to the exact box; the sides are
				// truncated to whole pixels, so 150.7 becomes 150.
				xSF = thumbnails.thumbnailWidthDimension;
				ySF = thumbnails.thumbnailHeightDimension;

				// The source rectangle is the full page and the destination is the box, so
				// NG_ImageProducer maps the whole page onto the box.
				imageProducer = new NG_ImageProducer(imageOperations,
						new Rectangle(imageOperations.ImageDimension), new Rectangle(0, 0, (int) xSF, (int) ySF), 1);
			
				tempImageBW = Toolkit.getDefaultToolkit().createImage(imageProducer);
				
				// A stretched 1-bit page bound for BMP, or for TIFF with a black-and-white code
				// other than 7, is written to a temp file, decoded back and passed through
				// convertAnyToBW. The temp file is BMP for type 2 and TIFF with setEncoding
				// otherwise, and the result replaces tempImageBW for the final encode.
				if ((1 == bitsPerPixel && (((thumbnails.compressionForBW != 7) && (1 == thumbnails.outputImageType)) || ((2 == thumbnails.outputImageType)))))
				{
					tempFileBW = File.createTempFile("niplj-","-generateThumbnail").getAbsolutePath();
					if((2 == thumbnails.outputImageType))
					{
						getOutputImage(tempImageBW, thumbnails, tempFileBW);
					}
					else
					{
						NIPLJ.encodeFromImage(tempImageBW, tempFileBW, setEncoding(bitsPerPixel, isGrey, thumbnails));
						NIPLJ.freeMemory();
					}
					
					// imageOperations is refilled from the decoded temp file and is finalized with
					// the rest further down.
					imageOperations = new NG_BufferedImageOperations();

					DecodeParam decodeParam = new DecodeParam(1, 0);
					imageSourceBW = new RandomInputStreamSource(tempFileBW);
					try {
						tempImageDecode = NIPLJ.decodeToImage(imageSourceBW, decodeParam);
					} catch (NGIMException e) {
						e.printStackTrace();
					}

					imageOperations.FillInImage(tempImageDecode, true);
					tempImageBW = NIPLJ.convertAnyToBW(tempImageDecode);
					// freeMemory stops the decoder behind tempImageDecode, so it runs once the pixels are read
					NIPLJ.freeMemory();

					if (null != tempImageDecode) {
						tempImageDecode.flush();
						tempImageDecode = null;
					}
					File f = new File(tempFileBW);
					if (f.exists()) {
						f.delete();
					}

					if (null != imageSourceBW) {
						imageSourceBW.getStream().close();
						imageSourceBW = null;
					}
				} else if ((1 == bitsPerPixel && (3 == thumbnails.outputImageType|| (1 == thumbnails.outputImageType && 7 == thumbnails.compressionForBW)))) {
					
					// Returns 7102 for the same 1-bit targets as the aspect-ratio branches.
					returnResult = 7102;
				}
			}

			// TIFF output: gray or color with code 7 is JPEG-encoded into memory and wrapped into
			// a TIFF by saveIntoJpeg7CompressedTif. The in-memory source is closed before
			// outputFileNode is opened for the TIFF.
			if (thumbnails.outputImageType == 1) {
				if (((8 == bitsPerPixel && isGrey) && (thumbnails.compressionFor8BitGray == 7))
						|| ((24 == bitsPerPixel) && (thumbnails.compressionFor24BitColor == 7))) {
					jpegOutStream = new ByteArrayOutputStream();

					imageOutSource = new RandomOutputStreamSource(jpegOutStream);
					NIPLJ.encodeFromImage(tempImageBW, imageOutSource,
							new JpegEncodeParam(thumbnails.qualityFactor,
									thumbnails.XDPI, thumbnails.YDPI));
					NIPLJ.freeMemory();

					if (null != imageOutSource) {
						imageOutSource.getStream().close();
						imageOutSource = null;
					}

					imageOutSource = new RandomOutputStreamSource(
							outputFileNode);
					randOutput = null;
					randOutput = imageOutSource.getStream();
					Tif6.saveIntoJpeg7CompressedTif(jpegOutStream
							.toByteArray(), randOutput);

					if (null != tempImageBW) {
						tempImageBW.flush();
						tempImageBW = null;
					}

					if (null != jpegOutStream) {
						jpegOutStream.flush();
						jpegOutStream.close();
						jpegOutStream = null;
					}
					if (null != imageOutSource) {
						imageOutSource.getStream().close();
						imageOutSource = null;
					}

					if (null != randOutput) {
						randOutput.flush();
						randOutput.close();
						randOutput = null;
					}
				} else if ((1 == bitsPerPixel && (7 == thumbnails.compressionForBW))) {
					jpegOutStream = new ByteArrayOutputStream();

					imageOutSource = new RandomOutputStreamSource(jpegOutStream);
					NIPLJ.encodeFromImage(tempImageBW, imageOutSource,
							new JpegEncodeParam(thumbnails.qualityFactor,
									thumbnails.XDPI, thumbnails.YDPI));
					NIPLJ.freeMemory();

					if (null != imageOutSource) {
						imageOutSource.getStream().close();
						imageOutSource = null;
					}

					imageOutSource = new RandomOutputStreamSource(
							outputFileNode);
					randOutput = null;
					randOutput = imageOutSource.getStream();
					Tif6.saveIntoJpeg7CompressedTif(jpegOutStream.toByteArray(), randOutput);

					if (null != tempImageBW) {
						tempImageBW.flush();
						tempImageBW = null;
					}

					if (null != jpegOutStream) {
						jpegOutStream.flush();
						jpegOutStream.close();
						jpegOutStream = null;
					}
					if (null != imageOutSource) {
						imageOutSource.getStream().close();
						imageOutSource = null;
					}

					if (null != randOutput) {
						randOutput.flush();
						randOutput.close();
						randOutput = null;
					}
				} else if ((((8 == bitsPerPixel && isGrey) && (thumbnails.compressionFor8BitGray == 6))
						|| ((24 == bitsPerPixel) && (thumbnails.compressionFor24BitColor == 6)))) {
					jpegTempFileName = File.createTempFile("niplj-",
							"-generateThumbnail").getAbsolutePath();

					NIPLJ.encodeFromImage(tempImageBW, jpegTempFileName,
							new JpegEncodeParam(thumbnails.qualityFactor,
									thumbnails.XDPI, thumbnails.YDPI));

					NIPLJ.convertJPEGIntoTif6(jpegTempFileName,
							outputFileNode);
					NIPLJ.freeMemory();
					File f = new File(jpegTempFileName);
					if (f.exists()) {
						f.delete();
					}

					if (null != tempImageBW) {
						tempImageBW.flush();
						tempImageBW = null;
					}
				} else {
					NIPLJ.encodeFromImage(tempImageBW, outputFileNode,
							setEncoding(bitsPerPixel, isGrey, thumbnails));
					NIPLJ.freeMemory();
					if (null != tempImageBW) {
						tempImageBW.flush();
						tempImageBW = null;
					}
				}

				// finalize is called directly to release the image data. The reference is nulled
				// either way, so the finally block does not finalize it a second time, and a
				// Throwable from finalize is logged rather than propagated.
				if (null != imageOperations) {
					try {
						imageOperations.finalize();
						imageOperations = null;
					} catch (Throwable e) {
						NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
						e.printStackTrace();
						imageOperations = null;
					} finally {
						imageOperations = null;
					}
				}

				if (null != imageOperationsResize) {
					try {
						imageOperationsResize.finalize();
						imageOperationsResize = null;
					} catch (Throwable e) {
						NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
						e.printStackTrace();
						imageOperationsResize = null;
					} finally {
						imageOperationsResize = null;
					}
				}
				NIPLJ.freeMemory();
			} else {
				// BMP and JPEG output go through getOutputImage straight to outputFileNode.
				getOutputImage(tempImageBW, thumbnails, outputFileNode);

				if (null != tempImageBW) {
					tempImageBW.flush();
					tempImageBW = null;
				}
			}
		} finally {
			if (null != jpegTempFileName) {
				File f = new File(jpegTempFileName);
				if (f.exists()) {
					f.delete();
				}
			}

			if (null != tempFileBW) {
				File f = new File(tempFileBW);
				if (f.exists()) {
					f.delete();
				}
			}

			if (null != tempImageDecode) {
				tempImageDecode.flush();
				tempImageDecode = null;
			}

			if (null != imageSourceBW) {
				imageSourceBW.getStream().close();
				imageSourceBW = null;
			}

			if (null != imageOperations) {
				try {
					imageOperations.finalize();
					imageOperations = null;
				} catch (Throwable e) {
					NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
					e.printStackTrace();
					imageOperations = null;
				} finally {
					imageOperations = null;
				}
			}

			if (null != imageOperationsResize) {
				try {
					imageOperationsResize.finalize();
					imageOperationsResize = null;
				} catch (Throwable e) {
					NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
					e.printStackTrace();
					imageOperationsResize = null;
				} finally {
					imageOperationsResize = null;
				}
			}

			if (null != image) {
				image.flush();
				image = null;
			}

			if (null != imageOutSource) {
				imageOutSource.getStream().close();
				imageOutSource = null;
			}

			if (null != randOutput) {
				randOutput.flush();
				randOutput.close();
				randOutput = null;
			}

			if (null != jpegOutStream) {
				jpegOutStream.flush();
				jpegOutStream.close();
				jpegOutStream = null;
			}

			if (null != tempImageBW) {
				tempImageBW.flush();
				tempImageBW = null;
			}
			
			// The producers are only finalized here, after the encoders that read from them
			// through tempImageBW have finished.
			if(imageProducer != null)
			{
				try {
					imageProducer.finalize();
				} catch (Throwable e) {
					NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
					e.printStackTrace();
				}
				imageProducer = null;
			}
			if(simpleImageProducer != null)
			{
				try {
					simpleImageProducer.finalize();
				} catch (Throwable e) {
					NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
					e.printStackTrace();
				}
				simpleImageProducer = null;
			}
		}
		return returnResult;
	}

	/**
	 * Fills firstPageByteData from the page 1 temp file of TIFF output. A JPEG-compressed first
	 * page is returned as its stored JPEG bytes. Other pages are decoded, reloaded as 8-bit gray
	 * when 1-bit, and encoded as JPEG with the shared quality and resolution; a format 3 file is
	 * copied byte for byte. Exceptions are logged and not rethrown, so on failure
	 * firstPageByteData keeps whatever was last assigned.
	 */
	private static void getByteData(ThumbnailDetails thumbnails,
			ThumbnailOutput outputParameter, String Tempfile)
			throws IOException {
		RandomInputStreamSource imageSource = null;
		RandomInputStreamSource sourceImage = null;
		RandomOutputStream jpgStream = null;
		ByteArrayOutputStream jpgBuffer = null;
		NG_BufferedImageOperations imageOperations = null;
		Image image = null;
		try {
			imageSource = new RandomInputStreamSource(Tempfile);
			int outputfileFormat = NIPLJ.getFileFormat(imageSource);

			if (1 == outputfileFormat) {
				// a JPEG-compressed TIFF already holds its first page as JPEG data
				outputParameter.firstPageByteData = Tif6
						.isTifJpegCompressed(imageSource.getStream(), 1);
				// Null means page 1 is not JPEG-compressed, so it is decoded here and encoded as
				// JPEG.
				if (null == outputParameter.firstPageByteData) {
					imageOperations = new NG_BufferedImageOperations();
					DecodeParam decodeParam = new DecodeParam(1, 0);
					sourceImage = new RandomInputStreamSource(Tempfile);
					try {
						image = NIPLJ.decodeToImage(sourceImage, decodeParam);
					} catch (NGIMException ngie) {
						NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ngie));
						ngie.printStackTrace();
					}

					imageOperations.FillInImage(image, true);

					// A 1-bit page is read again from the file as 8-bit gray before the JPEG
					// encode.
					if (1 == imageOperations.BitsPerPixel) {

						image = NIPLJ.convertOneTo8bitGray(Tempfile, 1);
					}

					jpgBuffer = new ByteArrayOutputStream();
					// The encoder writes into jpgStream, which has no underlying stream; the JPEG
					// is then copied out as the first getCurrentPosition bytes of getByteSource.
					jpgStream = new RandomOutputStream((OutputStream) null);

					JpegEncoder jpeg = null;
					JpegEncodeParam jpegEncodeParam = null;

					try {
						jpegEncodeParam = new JpegEncodeParam(
								thumbnails.qualityFactor, thumbnails.XDPI,
								thumbnails.YDPI);
					} catch (NGIMException ngie) {
						NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ngie));
						ngie.printStackTrace();
					}

					jpeg = new JpegEncoder(image, jpegEncodeParam, jpgStream);
					jpeg.startProduction();

					int length = jpgStream.getCurrentPosition();
					jpgBuffer.write(jpgStream.getByteSource(), 0, length);
					jpgBuffer.close();
					outputParameter.firstPageByteData = jpgBuffer
							.toByteArray();

					if (null != image) {
						image.flush();
						image = null;
					}

					if (null != sourceImage) {
						sourceImage.getStream().close();
						sourceImage = null;
					}

					if (null != jpgStream) {
						jpgStream.flush();
						jpgStream.close();
						jpgStream = null;
					}

					if (null != jpgBuffer) {
						jpgBuffer.flush();
						jpgBuffer = null;
					}
					
					if (null != imageOperations) {
						try {
							imageOperations.finalize();
							imageOperations = null;
						} catch (Throwable e) {
							NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
							e.printStackTrace();
							imageOperations = null;
						} finally {
							imageOperations = null;
						}
					}
					NIPLJ.freeMemory();
				}
			} else if (3 == outputfileFormat) {
				// The file is copied as it is, with one read call into an array sized from the
				// file length.
				File f = new File(Tempfile);
				outputParameter.firstPageByteData = new byte[(int) f.length()];
				FileInputStream fis = new FileInputStream(f);
				fis.read(outputParameter.firstPageByteData);
				fis.close();
			} else {
				// Any other format has page 1 decoded and re-encoded as JPEG, as in the TIFF
				// branch above.
				imageOperations = new NG_BufferedImageOperations();
				DecodeParam decodeParam = new DecodeParam(1, 0);
				sourceImage = new RandomInputStreamSource(Tempfile);
				try {
					image = NIPLJ.decodeToImage(sourceImage, decodeParam);
				} catch (NGIMException ngie) {
					NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ngie));
					ngie.printStackTrace();
				}

				imageOperations.FillInImage(image, true);

				if (1 == imageOperations.BitsPerPixel) {

					image = NIPLJ.convertOneTo8bitGray(Tempfile, 1);
				}

				jpgBuffer = new ByteArrayOutputStream();
				jpgStream = new RandomOutputStream((OutputStream) null);

				JpegEncoder jpeg = null;
				JpegEncodeParam jpegEncodeParam = null;

				try {
					jpegEncodeParam = new JpegEncodeParam(
							thumbnails.qualityFactor, thumbnails.XDPI,
							thumbnails.YDPI);
				} catch (NGIMException ngie) {
					NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ngie));
					ngie.printStackTrace();
				}

				jpeg = new JpegEncoder(image, jpegEncodeParam, jpgStream);
				jpeg.startProduction();

				int length = jpgStream.getCurrentPosition();
				jpgBuffer.write(jpgStream.getByteSource(), 0, length);
				jpgBuffer.close();
				outputParameter.firstPageByteData = jpgBuffer
						.toByteArray();

				if (null != image) {
					image.flush();
					image = null;
				}

				if (null != sourceImage) {
					sourceImage.getStream().close();
					sourceImage = null;
				}

				if (null != jpgStream) {
					jpgStream.flush();
					jpgStream.close();
					jpgStream = null;
				}

				if (null != jpgBuffer) {
					jpgBuffer.flush();
					jpgBuffer = null;
				}
				if (null != imageOperations) {
					try {
						imageOperations.finalize();
						imageOperations = null;
					} catch (Throwable e) {
						NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
						e.printStackTrace();
						imageOperations = null;
					} finally {
						imageOperations = null;
					}
				}
				NIPLJ.freeMemory();
			}
			if (null != imageSource) {
				imageSource.getStream().close();
				imageSource = null;
			}

		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();

		} finally {
			if (null != sourceImage) {
				sourceImage.getStream().close();
				sourceImage = null;
			}
			if (null != jpgStream) {
				jpgStream.flush();
				jpgStream.close();
				jpgStream = null;
			}

			if (null != jpgBuffer) {
				jpgBuffer.flush();
				jpgBuffer = null;
			}
			if (null != imageOperations) {
				try {
					imageOperations.finalize();
					imageOperations = null;
				} catch (Throwable e) {
					NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
					e.printStackTrace();
					imageOperations = null;
				} finally {
					imageOperations = null;
				}
			}
			if (null != imageSource) {
				imageSource.getStream().close();
				imageSource = null;
			}
		}
	}

	/**
	 * Works like the overload above but reads the finished outFile instead of a temp file. It is
	 * used when BMP or JPEG output, or the single image from formats 2 and 3, was written straight
	 * to outFile.
	 */
	private static void getByteData(ThumbnailDetails thumbnails,
			ThumbnailOutput outputParameter) throws IOException {
		RandomInputStreamSource imageSource = null;
		RandomInputStreamSource sourceImage = null;
		RandomOutputStream jpgStream = null;
		ByteArrayOutputStream jpgBuffer = null;
		NG_BufferedImageOperations imageOperations = null;

		Image image = null;
		try {
			imageSource = new RandomInputStreamSource(outputParameter.outFile);
			int outputfileFormat = NIPLJ.getFileFormat(imageSource);

			if (1 == outputfileFormat) {
				// a JPEG-compressed TIFF already holds its first page as JPEG data
				outputParameter.firstPageByteData = Tif6
						.isTifJpegCompressed(imageSource.getStream(), 1);
				if (null == outputParameter.firstPageByteData) {
					imageOperations = new NG_BufferedImageOperations();
					DecodeParam decodeParam = new DecodeParam(1, 0);
					sourceImage = new RandomInputStreamSource(
							outputParameter.outFile);
					try {
						image = NIPLJ.decodeToImage(sourceImage, decodeParam);
					} catch (NGIMException ngie) {
						NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ngie));
						ngie.printStackTrace();
					}

					imageOperations.FillInImage(image, true);

					if (1 == imageOperations.BitsPerPixel) {

						// Reloads page 1 of outFile as 8-bit gray, replacing the decoded 1-bit
						// image.
						image = NIPLJ.convertOneTo8bitGray(
								outputParameter.outFile, 1);
					}

					jpgBuffer = new ByteArrayOutputStream();
					jpgStream = new RandomOutputStream((OutputStream) null);

					JpegEncoder jpeg = null;
					JpegEncodeParam jpegEncodeParam = null;

					try {
						jpegEncodeParam = new JpegEncodeParam(
								thumbnails.qualityFactor, thumbnails.XDPI,
								thumbnails.YDPI);
					} catch (NGIMException ngie) {
						NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ngie));
						ngie.printStackTrace();
					}

					jpeg = new JpegEncoder(image, jpegEncodeParam, jpgStream);
					jpeg.startProduction();

					int length = jpgStream.getCurrentPosition();
					jpgBuffer.write(jpgStream.getByteSource(), 0, length);
					jpgBuffer.close();
					outputParameter.firstPageByteData = jpgBuffer
							.toByteArray();

					if (null != image) {
						image.flush();
						image = null;
					}

					if (null != sourceImage) {
						sourceImage.getStream().close();
						sourceImage = null;
					}

					if (null != jpgStream) {
						jpgStream.close();
						jpgStream = null;
					}

					if (null != jpgBuffer) {
						jpgBuffer.flush();
						jpgBuffer = null;
					}
					if (null != imageOperations) {
						try {
							imageOperations.finalize();
							imageOperations = null;
						} catch (Throwable e) {
							NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
							e.printStackTrace();
							imageOperations = null;
						} finally {
							imageOperations = null;
						}
					}
					NIPLJ.freeMemory();
				}
			} else if (3 == outputfileFormat) {
				// Copied byte for byte, as in the temp-file overload.
				File f = new File(outputParameter.outFile);
				outputParameter.firstPageByteData = new byte[(int) f.length()];
				FileInputStream fis = new FileInputStream(f);
				fis.read(outputParameter.firstPageByteData);
				fis.close();
			} else {
				// Other formats are decoded and re-encoded as JPEG with the shared quality and
				// resolution.
				imageOperations = new NG_BufferedImageOperations();
				DecodeParam decodeParam = new DecodeParam(1, 0);
				sourceImage = new RandomInputStreamSource(
						outputParameter.outFile);
				try {
					image = NIPLJ.decodeToImage(sourceImage, decodeParam);
				} catch (NGIMException ngie) {
					NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ngie));
					ngie.printStackTrace();
				}

				imageOperations.FillInImage(image, true);

				if (1 == imageOperations.BitsPerPixel) {

					image = NIPLJ.convertOneTo8bitGray(outputParameter.outFile,
							1);
				}

				jpgBuffer = new ByteArrayOutputStream();
				jpgStream = new RandomOutputStream((OutputStream) null);

				JpegEncoder jpeg = null;
				JpegEncodeParam jpegEncodeParam = null;

				try {
					jpegEncodeParam = new JpegEncodeParam(
							thumbnails.qualityFactor, thumbnails.XDPI,
							thumbnails.YDPI);
				} catch (NGIMException ngie) {
					NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ngie));
					ngie.printStackTrace();
				}

				jpeg = new JpegEncoder(image, jpegEncodeParam, jpgStream);
				jpeg.startProduction();

				int length = jpgStream.getCurrentPosition();
				jpgBuffer.write(jpgStream.getByteSource(), 0, length);
				jpgBuffer.close();
				outputParameter.firstPageByteData = jpgBuffer
						.toByteArray();

				if (null != image) {
					image.flush();
					image = null;
				}

				if (null != sourceImage) {
					sourceImage.getStream().close();
					sourceImage = null;
				}

				if (null != jpgStream) {
					jpgStream.close();
					jpgStream = null;
				}

				if (null != jpgBuffer) {
					jpgBuffer.flush();
					jpgBuffer = null;
				}
				if (null != imageOperations) {
					try {
						imageOperations.finalize();
						imageOperations = null;
					} catch (Throwable e) {
						NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
						e.printStackTrace();
						imageOperations = null;
					} finally {
						imageOperations = null;
					}
				}
				NIPLJ.freeMemory();
			}
			if (null != imageSource) {
				imageSource.getStream().close();
				imageSource = null;
			}

		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();

		} finally {
			if (null != sourceImage) {
				sourceImage.getStream().close();
				sourceImage = null;
			}
			if (null != jpgStream) {
				jpgStream.close();
				jpgStream = null;
			}

			if (null != jpgBuffer) {
				jpgBuffer.flush();
				jpgBuffer = null;
			}
			if (null != imageOperations) {
				try {
					imageOperations.finalize();
					imageOperations = null;
				} catch (Throwable e) {
					NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
					e.printStackTrace();
					imageOperations = null;
				} finally {
					imageOperations = null;
				}
			}
			if (null != imageSource) {
				imageSource.getStream().close();
				imageSource = null;
			}
		}
	}
}
