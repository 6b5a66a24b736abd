package com.garlevel.niplj.codec.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.io.RandomAccessSource;
import com.itextpdf.text.io.RandomAccessSourceFactory;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfBoolean;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfRectangle;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfStream;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.Matrix;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.EncodeParam;
import com.garlevel.niplj.codec.bmp.BmpEncodeParam;
import com.garlevel.niplj.codec.jbig2.jbig2_enc.Jbig2EncodeParam;
import com.garlevel.niplj.codec.tif6.TableStore;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import com.garlevel.niplj.io.RandomOutputStream;
import com.garlevel.niplj.operations.NG_SimpleImageProducer;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Generic class for getting images from PDF.
 */
public class PdfImageExtract {

	/**
	 * Cleared by extractImageXObjectsFromTree when a cm operator inside a Form XObject's own
	 * content has a negative e or f translation. extractImageData, checkPDF and
	 * extractImagePDFProperties set it back to true before each page walk. extractImageData reads
	 * it to choose page rendering.
	 */
	private static boolean isFormCTMSupported 									= true;
	/**
	 * Set during the tree walk when any visited dictionary (the page, a form or an image) has a
	 * /Thumb stream. Only checkPDF resets it, once per page, and there a set flag forces the
	 * text-presence test even for large images.
	 */
	private static boolean isThumbnailPresent 									= false;
	/**
	 * Holds the result of the last isPDFEncrypted call. It is reset at the start of each call and
	 * returned at the end.
	 */
	private static boolean isPDFEncrypted 										= false;
	/**
	 * Holds the result of the last isPDFDigitallySigned call, reset at the start of each call.
	 */
	private static boolean isPDFDigitallySigned									= false;
	/**
	 * Sentinel returned by extractImageData when the page's image cannot be taken over with its
	 * transformation. Each caller compares the result with it and then renders the page instead.
	 * 1000 lies apart from the success value 1, from 0 and from the negative error codes used
	 * here.
	 */
	private static int imagesContainingCTM										= 1000;
	/**
	 * These four arrays are filled by checkPDF at index page-1. They are sized to the last page
	 * checked, so a single-page check of page 3 makes arrays of length 3 with only index 2 set.
	 * The arrays are public and static, so each checkPDF call replaces what the previous one left.
	 */
	public static double[] renderedDimensionHeight								= null;
	public static double[] renderedDimensionWidth								= null;
	public static double[] actualDimensionHeight								= null;
	public static double[] actualDimensionWidth									= null;

	// Image Extract Return Values
	public static final int NGIM_SUCCESS                                        = 1;
	public static final int NGIM_Failure                                        = 0;

	/**
	 * Shared factory that wraps byte arrays and file paths as iText random-access sources for the
	 * PdfReader objects opened in this class.
	 */
	static RandomAccessSourceFactory randomAccessFactory                    	= new RandomAccessSourceFactory();

	/**
	 * Matches six numbers, each followed by whitespace, and then "cm". Each number is signed with
	 * an integer part and an optional fraction, as "-12.5", or has fraction groups only, as ".5".
	 * "612 0 0 792 0 0 cm" matches whole, and the six operands are read back from the match with a
	 * Scanner.
	 */
	private static final Pattern PATTERN_CTM = Pattern
			.compile("(([+-]?\\d+(\\.\\d+)?\\s+)|([+-]?(\\.\\d+)+\\s+)){6}cm");
	/**
	 * A Q preceded by whitespace and ending at a word boundary. The match starts at the
	 * whitespace, and that offset is what the q/Q walk stores.
	 */
	private static final Pattern PATTERN_Q = Pattern.compile("\\s+Q\\b");
	/**
	 * A q at a word boundary followed by whitespace, so the match starts on the q itself.
	 */
	private static final Pattern PATTERN_q = Pattern.compile("\\bq\\s+");

	/**
	 * Closes one object only. The reader is closed if it was built; otherwise the
	 * RandomAccessFileOrArray; otherwise the raw source. The else chain means a built reader is
	 * closed in place of the sources below it, not as well as them. createReader calls it when
	 * building a reader fails partway.
	 */
	static void closePdf(PdfReader reader, RandomAccessFileOrArray raf, RandomAccessSource raSource) throws IOException {
		if (reader != null) {
			reader.close();
		} else if (raf != null) {
			raf.close();
		} else if (raSource != null) {
			raSource.close();
		}
	}

	/**
	 * Turns a PDF null or a missing entry into Java null and follows an indirect reference once.
	 * Callers can then test for null and cast the result directly.
	 */
	private static PdfObject resolveObject(PdfObject object) {

		if (object == null || object.isNull())
			return null;

		if (object.isIndirect())
			object = PdfReader.getPdfObject(object);

		return object;
	}

	/**
	 * Method to map all the image objects and its respective instructions as they
	 * appear in the PDF contents
	 */

	private static Set<ImageXObject> findImageObjectsInPage(PdfDictionary page) {

		// index works as a flag. It starts at 1 and drops to 0 once any entry of a /Contents array
		// resolves to a stream, so an array whose entries are all missing is logged and yields an
		// empty set.
		int index = 1;
		Set<ImageXObject> images = new HashSet<>();

		// Collects every content stream, decoded and read as UTF-8, in page order. The regex scans
		// below run over this joined text, and every match offset they use is an index into it.
		String content = "";
		// load contents
		PdfObject contentObj = resolveObject(page.get(PdfName.CONTENTS));

		if (contentObj == null) {
			NIPLJ.IPLog.ipLog.severe("Contents Object not found.");
			return images;
		}
		// For an array of content streams, each resolved entry is appended in turn and missing
		// entries are skipped with a warning. A read failure in any stream stops the whole page
		// with an empty set.
		if (contentObj.isArray()) {
			NIPLJ.IPLog.ipLog.info("Contents Object is Array.");
			for (PdfObject refObj : (PdfArray) contentObj) {
				PdfObject objRef = resolveObject(refObj);
				if (objRef == null) {
					NIPLJ.IPLog.ipLog.warning("Contents Object not found");
				} else {
					// at least one contents object is present
					index = 0;
					// Each resolved array entry is cast to a stream, as a content entry is
					// expected to be one.
					PRStream pRStream = (PRStream) objRef;
					byte[] contentByte = null;
					try {
						contentByte = PdfReader.getStreamBytes(pRStream);
						content += new String(contentByte, "UTF-8");
					} catch (IOException e) {
						NIPLJ.IPLog.ipLog.severe("Error while parsing contents.");
						NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
						return images;
					}
				}
			}
			if (index != 0) {
				NIPLJ.IPLog.ipLog.severe("All Contents Object are missing.");
				return images;
			}

		} else {
			// A single content stream is read the same way as one array entry.
			PRStream pRStream = (PRStream) contentObj;
			byte[] contentByte = null;
			try {
				contentByte = PdfReader.getStreamBytes(pRStream);
				content += new String(contentByte, "UTF-8");
			} catch (IOException e) {
				NIPLJ.IPLog.ipLog.severe("Error while parsing contents.");
				NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
				return images;
			}
		}

		// create image dependency tree

		KeyValuePair<PdfName, PdfObject> rootKeyValue = new KeyValuePair<>(PdfName.PAGE, page);

		// The tree is rooted at the page. fillXObjectsFromResources adds every XObject named in a
		// dictionary's /Resources as a child of that dictionary and descends into Form XObjects,
		// so the path from an image to the root passes only through forms.
		Tree<KeyValuePair<PdfName, PdfObject>> tree = new GenericTree<KeyValuePair<PdfName, PdfObject>>();
		tree.addElement(null, rootKeyValue); // tree construction starts with (root)page
		fillXObjectsFromResources(tree, rootKeyValue);

		// check image in page root
		Set<ImageXObject> dupImages = totalImageObjectInPDFPage(tree, (KeyValuePair<PdfName, PdfObject>) tree.getRoot(),
				content);
		// error check
		if (dupImages.size() > 1) {
			// The count pass makes one ImageXObject per "Do" of an image without computing any
			// matrices. ImageXObject defines no equals, so one image painted twice counts as two.
			// With more than one use the set is returned at once, which lets callers reject the
			// page as multi-image without the matrix work.
			NIPLJ.IPLog.ipLog.info("Total image objects: " + dupImages.size());
			return dupImages;
		}

		// The second pass computes matrices and sizes for each use. Only uses with a nonzero
		// rendered width and height are kept, so an image that is never painted by a "Do" in the
		// page text, and so has no rendered size, is dropped here.
		for (ImageXObject dupImage : extractImageXObjectsFromTree(tree,
				(KeyValuePair<PdfName, PdfObject>) tree.getRoot(), content)) {
			if (dupImage.renderedDimension != null && Double.compare(dupImage.renderedDimension.height, 0.0) != 0
					&& Double.compare(dupImage.renderedDimension.width, 0.0) != 0) {
				images.add(dupImage);
			}
		}
		NIPLJ.IPLog.ipLog.info("Image XObjects Mapped in Contents: " + images.size());
		return images;
	}

	/**
	 * Plain product C = A·B with C[i][j] = Σk A[i][k]·B[k][j]. It returns null instead of throwing
	 * when either input is empty, ragged or of mismatched size. A 3×3 matrix times a 3×1 column
	 * gives a 3×1 column, which is how corner points are mapped below.
	 */
	private static double[][] multiplyMatrices(double[][] A, double[][] B) {

		boolean isARectangular = true;
		boolean isBRectangular = true;
		// first, let's see if A is a rectangular matrix
		int m = A.length;

		if (m == 0)
			return null; // abort - zero-length matrix A
		int n = A[0].length;

		for (int k = 1; k < m; k++) // each row k in matrix A
		{
			if (A[k].length != n) {
				isARectangular = false; // abort - matrix A is not rectangular
				break;
			}
		}

		if (!isARectangular)
			return null;

		// now, let's see if B is rectangular
		int p = B.length;
		if (p == 0)
			return null; // abort - zero-length matrix B
		int q = B[0].length;
		for (int k = 1; k < p; k++) // each row k in matrix B
		{
			if (B[k].length != q) {
				isBRectangular = false; // abort - matrix B is not rectangular
				break;
			}
		}

		if (!isBRectangular)
			return null;

		// The columns of A (n) must equal the rows of B (p), or the product is undefined.
		if (n != p) {
			return null; // abort - matrices A and B are
			// inconsistent for multiplication
		}

		double[][] C = new double[m][q]; // matrix multiplication C = AB
		for (int i = 0; i < m; i++) {
			for (int j = 0; j < q; j++) {
				// calculate dot product of row i and column j
				double sum = 0;
				for (int k = 0; k < n; k++)
					sum += A[i][k] * B[k][j];
				C[i][j] = sum;
			}
		}
		return C;
	}

	/*
	 * Method to calculate renderedDimension for each ImageXObject
	 */

	private static void applyAndAnalyzeCTM(ImageXObject dupImage) {

		// Folds the image's recorded cm operands into finalMatrix and maps the image's pixel
		// rectangle through the result. The bounding box of the four mapped corners becomes
		// renderedDimension, in page units. Without an actualDimension all four corners stay at
		// the origin, so the rendered size comes out 0×0.
		double actualHeight = 0;
		double actualWidth = 0;

		if (dupImage.actualDimension != null) {
			actualWidth = dupImage.actualDimension.width;
			actualHeight = dupImage.actualDimension.height;
		}

		// transformationMatrix holds the cm operands in the order they were collected, the one
		// nearest the "Do" first. Each is multiplied onto the left of the accumulated finalMatrix,
		// so matrices collected later, which lie further back in the content, end up leftmost.
		int size = dupImage.transformationMatrix.size();

		for (int i = 0; i < size; i++) {

			double[] tranMatrix = dupImage.transformationMatrix.get(i);

			double a = tranMatrix[0];
			double b = tranMatrix[1];
			double c = tranMatrix[2];
			double d = tranMatrix[3];
			double e = tranMatrix[4];
			double f = tranMatrix[5];

			// A cm "a b c d e f" is laid out as the column-vector affine matrix [[a c e],[b d
			// f],[0 0 1]]. A point (x, y, 1) therefore maps to (a·x + c·y + e, b·x + d·y + f).
			double currentCMM[][] = { { a, c, e }, { b, d, f }, { 0, 0, 1 } };

			// Only the first, nearest matrix is checked for scale units. If one of |a| and |d| is
			// below 1 and the other above 1, the image is marked unsupported and the loop stops,
			// leaving finalMatrix as accumulated so far. For example a = 0.5 with d = 300 is
			// rejected.
			if (i == 0) {
				int compare1 = Double.compare(Math.abs(a), 1.0);
				int compare2 = Double.compare(Math.abs(d), 1.0);

				if (compare1 < 0 && compare2 > 0 || compare1 > 0 && compare2 < 0) {
					NIPLJ.IPLog.ipLog.warning(
							"Height and Width in transformation matrix are not having same units (percentage or values).");
					dupImage.isSupported = false;
					break;
				}

				// When |a| is above 1, the first matrix's scale is replaced before the normal
				// multiply. finalMatrix first takes the matrix with unit scale, keeping b, c and
				// the translation. The rotation terms are then cleared, and the corners mapped
				// through that give the width used for the ratios.
				if (compare1 > 0) {

					double A = currentCMM[0][0];
					double D = currentCMM[1][1];

					// Not considering rotation
					currentCMM[0][0] = 1.0;
					currentCMM[1][1] = 1.0;
					dupImage.finalMatrix = multiplyMatrices(currentCMM, dupImage.finalMatrix);
					currentCMM[1][0] = 0.0;
					currentCMM[0][1] = 0.0;

					double[] xCoordinate = new double[] { 0.0, 0.0, actualWidth, actualWidth };
					double[] yCoordinate = new double[] { 0.0, actualHeight, actualHeight, 0.0 };

					for (int j = 0; j < xCoordinate.length; j++) {

						double[][] coordinates = new double[][] { { xCoordinate[j] }, { yCoordinate[j] }, { 1 } };

						coordinates = multiplyMatrices(dupImage.finalMatrix, coordinates);

						xCoordinate[j] = coordinates[0][0];
						yCoordinate[j] = coordinates[1][0];
					}

					Arrays.sort(xCoordinate);
					Arrays.sort(yCoordinate);

					// Example: a first cm of "400 0 0 300 10 20" on an 800×600 image. The
					// unit-scale pass maps x from 10 to 810, so actualWidth = 800, xRatio =
					// 400/(800·1) = 0.5 and yRatio = 300/(600·1) = 0.5. The multiply below then
					// leaves a 0.5 scale, and the rendered size comes out 400×300. Only the width
					// is remapped here; the height ratio uses the pixel height.
					actualWidth = Math.abs(xCoordinate[3] - xCoordinate[0]);
					double xRatio = A / (actualWidth * dupImage.finalMatrix[0][0]);
					double yRatio = D / (actualHeight * dupImage.finalMatrix[1][1]);
					currentCMM[0][0] = xRatio;
					currentCMM[1][1] = yRatio;
				}
			}

			// Every matrix, including a first one adjusted above, is multiplied onto the left of
			// the result accumulated so far.
			dupImage.finalMatrix = multiplyMatrices(currentCMM, dupImage.finalMatrix);
		}

		// The corners (0,0), (0,h), (w,h) and (w,0) are mapped through finalMatrix. After sorting,
		// the spread of the x values and of the y values gives the axis-aligned box, so a quarter
		// turn of a 100×50 image at unit scale yields width 50 and height 100.
		double actualW = (dupImage.actualDimension == null) ? 0 : dupImage.actualDimension.width;
		double actualH = (dupImage.actualDimension == null) ? 0 : dupImage.actualDimension.height;

		double xCoordinate[] = new double[] { 0.0, 0.0, actualW, actualW };
		double yCoordinate[] = new double[] { 0.0, actualH, actualH, 0.0 };

		for (int j = 0; j < xCoordinate.length; j++) {

			double[][] coordinates = new double[][] { { xCoordinate[j] }, { yCoordinate[j] }, { 1 } };

			coordinates = multiplyMatrices(dupImage.finalMatrix, coordinates);

			xCoordinate[j] = coordinates[0][0];
			yCoordinate[j] = coordinates[1][0];
		}

		Arrays.sort(xCoordinate);
		Arrays.sort(yCoordinate);

		dupImage.renderedDimension = new Dimension(Math.abs(xCoordinate[3] - xCoordinate[0]),
				Math.abs(yCoordinate[3] - yCoordinate[0]));

		// Sets isSupported and rotationAngle from the finished matrix and the rendered size.
		analyzeCTMSupport(dupImage);
	}

	/**
	 * Divides the linear part of finalMatrix by the rendered-to-pixel scale, x for the first row
	 * and y for the second, rounds to one decimal, and accepts only entries that read as one
	 * rotation. Here acosD holds acos(a) and acosA holds acos(d). Identity (a = d = 1, b = c = 0)
	 * passes with angle 0. A square image with cm "0 -1 1 0 0 100" gives a = d = 0, b = 1, c = -1,
	 * and passes with angle π/2. a = d = -1, b = c = 0 fails the last test, since acos(-1) = π
	 * while asin(0) = 0.
	 */
	private static void analyzeCTMSupport(ImageXObject dupImage) {

		if (dupImage.actualDimension != null) {

			double x = dupImage.renderedDimension.width / dupImage.actualDimension.width;
			double y = dupImage.renderedDimension.height / dupImage.actualDimension.height;
			double a = Math.round((dupImage.finalMatrix[0][0] / x) * 10) / 10.0;
			double b = Math.round((dupImage.finalMatrix[0][1] / x) * 10) / 10.0;
			double c = Math.round((dupImage.finalMatrix[1][0] / y) * 10) / 10.0;
			double d = Math.round((dupImage.finalMatrix[1][1] / y) * 10) / 10.0;

			// The image counts as unsupported unless every test below passes. When actualDimension
			// is null this method changes nothing, and the image keeps its earlier flag.
			dupImage.isSupported = false;

			double acosD = Math.acos(a);
			double acosA = Math.acos(d);
			double asinB = Math.asin(b);
			double asinC = Math.asin(c);

			// The tests require acos(a) = acos(d) and not NaN, b and c both zero or asin(b) =
			// -asin(c), asin(b) not NaN, and acos(a) = asin(b).
			int compare1 = Double.compare(acosD, acosA) == 0 ? 1 : 0;
			int compare2 = Double.isNaN(acosD) ? 0 : 1;
			int compare3 = Double.compare(asinB, 0.0);
			int compare4 = Double.compare(asinC, 0.0);
			int compare5 = 0;
			if (compare3 == 0 && compare4 == 0) {
				compare5 = 1;
			}

			else {
				compare5 = Double.compare(-asinB, asinC) == 0 ? 1 : 0;
			}
			int compare6 = Double.isNaN(asinB) ? 0 : 1;
			int compare7 = Double.compare(acosD, asinB) == 0 ? 1 : 0;

			if (compare1 == 0 || compare2 == 0 || compare5 == 0 || compare6 == 0 || compare7 == 0) {

				return;
			}

			dupImage.isSupported = true;
			dupImage.rotationAngle = Math.acos(a);
		}
	}

	/**
	 * Method to count the image objects drawn on the page; stops as soon as
	 * more than one image object is found.
	 */

	private static Set<ImageXObject> totalImageObjectInPDFPage(Tree<KeyValuePair<PdfName, PdfObject>> tree,
			KeyValuePair<PdfName, PdfObject> pdfKeyValue, String content) {

		// Same walk as extractImageXObjectsFromTree but without matrices. The root and Form
		// XObjects union the results of their children. An Image XObject yields one entry for each
		// "/Name Do" found in the page's joined content, carrying its pixel size when both /Width
		// and /Height are nonzero.
		PdfDictionary dictionary = (PdfDictionary) pdfKeyValue.getValue();
		PdfName subType = (PdfName) resolveObject(dictionary.get(PdfName.SUBTYPE));
		boolean add = true;
		Set<ImageXObject> images = new HashSet<>();

		// Children are visited in order, and the loop stops before the next child once two or more
		// uses are held, which is enough for callers to reject the page.
		if (pdfKeyValue.equals(tree.getRoot()) || PdfName.FORM.equals(subType)) {
			for (KeyValuePair<PdfName, PdfObject> keyValue : tree.getChildren(pdfKeyValue)) {
				if (images.size() > 1) {
					add = false;
					break;
				}
				images.addAll(totalImageObjectInPDFPage(tree, keyValue, content));
			}

			// A container never makes an entry for itself: add turns false, but the entries
			// collected from its children are still returned.
			if (images.isEmpty() || images.size() > 1) {
				add = false;
			}

		} else if (PdfName.IMAGE.equals(subType)) {
			add = true;
			if (images.size() > 1) {
				add = false;
			}
		} else {
			add = false;
		}

		if (add) {
			ImageXObject xObj = new ImageXObject();

			xObj.xObject = dictionary;
			xObj.isSupported = true;

			double actualHeight = 0;
			double actualWidth = 0;

			// /Height and /Width give the pixel size, and actualDimension is made only when both
			// are nonzero.
			PdfObject pdfObject = resolveObject(dictionary.get(PdfName.HEIGHT));
			if (pdfObject != null)
				actualHeight = ((PdfNumber) pdfObject).doubleValue();
			pdfObject = resolveObject(dictionary.get(PdfName.WIDTH));
			if (pdfObject != null)
				actualWidth = ((PdfNumber) pdfObject).doubleValue();

			if (Double.compare(actualWidth, 0.0) != 0 && Double.compare(actualHeight, 0.0) != 0)
				xObj.actualDimension = new Dimension(actualWidth, actualHeight);

			// PdfName.toString() gives "/Name", so for /Im1 the pattern is "\/Im1\s+Do\b". Each
			// occurrence in the page's joined content, not the form's own stream, becomes a
			// separate ImageXObject, and each copies the shared pixel size into its own Dimension.
			Matcher matcher = Pattern.compile("\\" + pdfKeyValue.getKey().toString() + "\\s+Do\\b").matcher(content);
			while (matcher.find()) {
				ImageXObject dupImage = new ImageXObject();
				dupImage.xObject = xObj.xObject;
				dupImage.isSupported = xObj.isSupported;
				if (xObj.actualDimension != null)
					dupImage.actualDimension = new Dimension(xObj.actualDimension);

				if (PdfName.IMAGE.equals(subType))
					images.add(dupImage);
			}

		}

		return images;
	}

	/*
	 * Method to extract image objects and their corresponding instructions from PDF contents
	 */

	private static Set<ImageXObject> extractImageXObjectsFromTree(Tree<KeyValuePair<PdfName, PdfObject>> tree,
			KeyValuePair<PdfName, PdfObject> pdfKeyValue, String content) {

		// Full walk from one node. Containers (the root and forms) recurse into every child, and
		// Image XObjects become one ImageXObject per "Do" with their cm operands collected and
		// evaluated. As side effects it may set isThumbnailPresent and clear isFormCTMSupported.
		PdfDictionary dictionary = (PdfDictionary) pdfKeyValue.getValue();
		PdfName subType = (PdfName) resolveObject(dictionary.get(PdfName.SUBTYPE));

		// Any node visited, whether page, form or image, sets the static flag when it has a /Thumb
		// stream. Nothing in this walk clears it.
		if (null != (PdfStream) resolveObject(dictionary.get(PdfName.THUMB))) {
			isThumbnailPresent = true;
		}

		boolean add = true;
		Set<ImageXObject> images = new HashSet<>();

		if (pdfKeyValue.equals(tree.getRoot()) || PdfName.FORM.equals(subType)) {

			List<KeyValuePair<PdfName, PdfObject>> pairs = tree.getChildren(pdfKeyValue);
			// check the CTMs in a Form XObject for negative translations
			try {
				// For a Form XObject, its own content stream is scanned. For every "Do" in it, the
				// cm operators in force at that point are found with the same backward q/Q walk
				// used for images below, and any with a negative e or f clears isFormCTMSupported.
				// These operands are only tested here, not applied to any image.
				if (PdfName.FORM.equals(subType)) {

					byte[] contentByte = null;
					String commandString = "";
					PRStream pRStream = (PRStream) dictionary;
					contentByte = PdfReader.getStreamBytes(pRStream);
					commandString += new String(contentByte, "UTF-8");
					LinkedList<KeyValuePair<PdfContent, Integer>> qOrQList = new LinkedList<>();
					// Last 'Do' navigation
					Matcher matcher = Pattern.compile("\\s+Do").matcher(commandString);
					while (matcher.find()) {
						// Getting the content above the Do command.
						int endIndex1 = matcher.start();
						// beforeDo is the form content up to this "Do". Offsets of every q and Q
						// in it are collected for the backward walk.
						String beforeDo = commandString.substring(0, endIndex1);
						Matcher qMatcher = PATTERN_q.matcher(beforeDo);

						while (qMatcher.find()) {
							qOrQList.add(new KeyValuePair<>(PdfContent.q, qMatcher.start()));
						}
						Matcher Qmatcher = PATTERN_Q.matcher(beforeDo);
						while (Qmatcher.find()) {
							qOrQList.add(new KeyValuePair<>(PdfContent.Q, Qmatcher.start()));
						}
						// Decreasing sorting of q and Q indexes
						Collections.sort(qOrQList, new Comparator<KeyValuePair<PdfContent, Integer>>() {

							public int compare(KeyValuePair<PdfContent, Integer> o1,
									KeyValuePair<PdfContent, Integer> o2) {
								Integer v1 = o1.getValue(), v2 = o2.getValue();

								if (v1 < v2)
									return +1;

								if (v1 > v2)
									return -1;

								return 0;
							}
						});

						// Concatenate the last 'Do' to the first set( between q and Q) of CTM's from
						// last to first.
						if (qOrQList.isEmpty() || qOrQList.get(qOrQList.size() - 1).getValue() != 0) {
							qOrQList.addLast(new KeyValuePair<>(PdfContent.q, 0));
						}
						// count is the depth of closed q…Q blocks met while walking back. A Q at
						// depth 0 scans the text from it to the boundary and enters a closed
						// block. q and Q inside it change the depth. The matching q moves the
						// boundary to itself, so the block's own cm operators are skipped. A q at
						// depth 0 still encloses the "Do", so its text is scanned and the boundary
						// moves to it.
						int count = 0;

						for (KeyValuePair<PdfContent, Integer> qOrQpair : qOrQList) {
							int startIndex;
							String targetString = null;
							if (qOrQpair.getKey().equals(PdfContent.Q)) {
								if (count == 0) {
									startIndex = qOrQpair.getValue();
									targetString = beforeDo.substring(startIndex, endIndex1);
								}
								count++;
							} else if (count != 0) {
								count--;
								if (count == 0) {
									endIndex1 = qOrQpair.getValue().intValue();
								}
							} else {
								startIndex = qOrQpair.getValue().intValue();
								targetString = beforeDo.substring(startIndex, endIndex1);
								endIndex1 = startIndex;
							}
							if (targetString != null) {
								// Now getting the cm values from the targetstring
								Matcher CTMMatcher = PATTERN_CTM.matcher(targetString);
								List<String> list = new ArrayList<>();
								while (CTMMatcher.find()) {
									list.add(CTMMatcher.group());
								}
								String[] matches = new String[list.size()];
								list.toArray(matches);
								// Within a segment, matches are taken from last to first, so the
								// cm nearest the "Do" comes first. Locale.ROOT makes the Scanner
								// read "." as the decimal mark under any default locale.
								for (int i = matches.length - 1; i >= 0; i--) {
									Scanner s = new Scanner(matches[i]).useLocale(Locale.ROOT);
									double a = s.nextDouble();
									double b = s.nextDouble();
									double c = s.nextDouble();
									double d = s.nextDouble();
									double e = s.nextDouble();
									double f = s.nextDouble();
									s.close();
									double[] cm = { a, b, c, d, e, f };
									// A negative translation in any form on the page marks the
									// whole page for rendering.
									if (e < 0 || f < 0) {
										isFormCTMSupported = false;
									}
								}
							}
						}

					}
				}
			} catch (Exception e) {
				// a Form XObject whose content cannot be parsed is not analyzed further
			}

			// Children are visited after the form check. Unlike the count pass, this walk visits
			// all of them.
			for (KeyValuePair<PdfName, PdfObject> keyValue : pairs) {
				images.addAll(extractImageXObjectsFromTree(tree, keyValue, content));
			}
			// A container with no image below it makes no entry.
			if (images.isEmpty()) {
				add = false;
			}

		} else if (PdfName.IMAGE.equals(subType)) {
			add = true;
		} else {
			add = false;
		}

		// Image XObjects, and containers holding images, build one ImageXObject per "Do" of their
		// name found in the page's joined content.
		if (add) {
			ImageXObject xObj = new ImageXObject();

			xObj.xObject = dictionary;
			xObj.isSupported = true;

			double actualHeight = 0;
			double actualWidth = 0;

			PdfObject pdfObject = resolveObject(dictionary.get(PdfName.HEIGHT));
			if (pdfObject != null)
				actualHeight = ((PdfNumber) pdfObject).doubleValue();
			pdfObject = resolveObject(dictionary.get(PdfName.WIDTH));
			if (pdfObject != null)
				actualWidth = ((PdfNumber) pdfObject).doubleValue();

			if (Double.compare(actualWidth, 0.0) != 0 && Double.compare(actualHeight, 0.0) != 0)
				xObj.actualDimension = new Dimension(actualWidth, actualHeight);

			// flag records whether any "Do" matched. An image with no match is still returned at
			// the end, with no matrices and no rendered size, so that an enclosing form's uses can
			// supply them.
			boolean flag = false;

			LinkedList<KeyValuePair<PdfContent, Integer>> qOrQlist = new LinkedList<>();

			Matcher matcher = Pattern.compile("\\" + pdfKeyValue.getKey().toString() + "\\s+Do\\b").matcher(content);

			while (matcher.find()) {
				ImageXObject dupImage = new ImageXObject();
				dupImage.xObject = xObj.xObject;
				dupImage.isSupported = xObj.isSupported;
				if (xObj.actualDimension != null)
					dupImage.actualDimension = new Dimension(xObj.actualDimension);

				flag = true;
				// endIndex starts at the "Do" and moves back as enclosing q operators are passed.
				// Example: "q 2 0 0 2 0 0 cm q 9 0 0 9 0 0 cm Q 1 0 0 1 5 5 cm /Im Do" collects
				// the 5,5 translation, then the scale of 2, and skips the scale of 9 inside the
				// closed block.
				int endIndex = matcher.start();

				String prevContent = content.substring(0, endIndex);
				Matcher qMatcher = PATTERN_q.matcher(prevContent);

				while (qMatcher.find()) {
					qOrQlist.add(new KeyValuePair<>(PdfContent.q, qMatcher.start()));
				}

				Matcher Qmatcher = PATTERN_Q.matcher(prevContent);
				while (Qmatcher.find()) {
					qOrQlist.add(new KeyValuePair<>(PdfContent.Q, Qmatcher.start()));
				}

				// Decreasing sorting of q and Q indexes
				Collections.sort(qOrQlist, new Comparator<KeyValuePair<PdfContent, Integer>>() {

					public int compare(KeyValuePair<PdfContent, Integer> o1, KeyValuePair<PdfContent, Integer> o2) {
						Integer v1 = o1.getValue(), v2 = o2.getValue();

						if (v1 < v2)
							return +1;

						if (v1 > v2)
							return -1;

						return 0;
					}
				});

				// Concatenate the last 'Do' to the first set( between q and Q) of CTM's from
				// last to first.
				if (qOrQlist.isEmpty() || qOrQlist.get(qOrQlist.size() - 1).getValue() != 0) {
					qOrQlist.addLast(new KeyValuePair<>(PdfContent.q, 0));
				}

				int count = 0;
				for (KeyValuePair<PdfContent, Integer> pair : qOrQlist) {
					int startIndex;
					String targetString = null;
					if (pair.getKey().equals(PdfContent.Q)) {
						if (count == 0) {
							startIndex = pair.getValue().intValue();
							targetString = prevContent.substring(startIndex, endIndex);
						}
						count++;
					} else if (count != 0) {
						count--;
						if (count == 0) {
							endIndex = pair.getValue().intValue();
						}
					} else {
						startIndex = pair.getValue().intValue();
						targetString = prevContent.substring(startIndex, endIndex);
						endIndex = startIndex;
					}
					if (targetString != null) {
						// Now getting the cm values from the targetstring
						Matcher CTMMatcher = PATTERN_CTM.matcher(targetString);
						List<String> list = new ArrayList<>();
						while (CTMMatcher.find()) {
							list.add(CTMMatcher.group());
						}
						String[] matches = new String[list.size()];
						list.toArray(matches);
						for (int i = matches.length - 1; i >= 0; i--) {
							Scanner s = new Scanner(matches[i]).useLocale(Locale.ROOT);
							double a = s.nextDouble();
							double b = s.nextDouble();
							double c = s.nextDouble();
							double d = s.nextDouble();
							double e = s.nextDouble();
							double f = s.nextDouble();
							s.close();
							double[] cm = { a, b, c, d, e, f };
							// Each cm is stored as its six operands, in collection order, for
							// applyAndAnalyzeCTM.
							dupImage.transformationMatrix.add(cm);
						}
					}
				}

				// Computes renderedDimension, finalMatrix, isSupported and rotationAngle for this
				// use.
				applyAndAnalyzeCTM(dupImage);
				// At a form node, images holds the children's results. Any child still without a
				// rendered size, such as an image painted only inside this form, takes this use's
				// matrices. For an image node the earlier uses already have a rendered size, so
				// this loop leaves them alone.
				for (ImageXObject image : images) {
					if (image.renderedDimension == null) {
						image.transformationMatrix.addAll(dupImage.transformationMatrix);
						// A child without a pixel size copies this use's rendered size, matrix
						// (copied row by row so later changes do not share rows), flag and angle.
						// A child with a pixel size is recomputed from its own identity start with
						// the appended matrices.
						if (image.actualDimension == null) {
							if (dupImage.renderedDimension != null)
								image.renderedDimension = new Dimension(dupImage.renderedDimension);

							image.finalMatrix = new double[dupImage.finalMatrix.length][];
							for (int i = 0; i < image.finalMatrix.length; i++) {
								image.finalMatrix[i] = dupImage.finalMatrix[i].clone();
							}
							image.isSupported = dupImage.isSupported;
							image.rotationAngle = dupImage.rotationAngle;
						} else
							applyAndAnalyzeCTM(image);
					}

				}

				// Only Image XObjects add their uses. A form's uses serve only to place its
				// children.
				if (PdfName.IMAGE.equals(subType)) {
					images.add(dupImage);
				}

			}
			// An image never painted by a "Do" in the page text is returned once, without a
			// rendered size.
			if (!flag && PdfName.IMAGE.equals(subType)) {
				images.add(xObj);
			}

		}

		return images;
	}

	/**
	 * Method to create a tree of dependencies i.e. image objects and Xobjects such
	 * that, for an image object, every
	 * Xobject along the path is a Form XObject
	 */

	private static void fillXObjectsFromResources(Tree<KeyValuePair<PdfName, PdfObject>> tree,
			KeyValuePair<PdfName, PdfObject> keyValue) {

		// Reads /Resources and then its /XObject dictionary for the node. Each named XObject that
		// has a /Subtype becomes a child keyed by its resource name, and Form XObjects are
		// descended into recursively. A missing /Resources or /XObject simply adds no children.
		PdfDictionary pdfDict = (PdfDictionary) resolveObject(((PdfDictionary) keyValue.getValue()).get(PdfName.RESOURCES));
		PdfName pdfType = null;

		if (pdfDict == null) {
			return;
		}

		pdfDict = (PdfDictionary) resolveObject(pdfDict.get(PdfName.XOBJECT));
		if (pdfDict == null)
			return;

		for (PdfName k : pdfDict.getKeys()) {

			PdfDictionary pdfDict2 = (PdfDictionary) resolveObject(pdfDict.get(k));
			if (pdfDict2 == null)
				continue;

			// Entries with no /Subtype are ignored.
			pdfType = (PdfName) resolveObject(pdfDict2.get(PdfName.SUBTYPE));
			if (pdfType != null) {
				KeyValuePair<PdfName, PdfObject> kv = new KeyValuePair<PdfName, PdfObject>(k, pdfDict2);
				// A name and object pair the tree already holds is skipped, so it is neither added
				// nor descended into twice.
				if (tree.contains(kv)) { // this happens when there are page-level xobjects shared by a
					// page-level XObject and a nested Xobject
					continue;
				}

				tree.addElement(keyValue, kv);

				if (PdfName.FORM.equals(pdfType)) {
					fillXObjectsFromResources(tree, kv);
				}
			}
		}
	}

	/**
	 * Retrieves the image of a PDF page and writes it to a file.
	 * 
	 * @param strSource
	 *            location of the PDF
	 * @param iPageNo
	 *            page number to be retrieved
	 * @param strTarget
	 *            path of the output file
	 * @return 1 for success or else error code
	 */
	public static int ExtractImages(String strSource, int iPageNo, String strTarget) {
		// Checks both paths, opens the PDF with createReader and streams the extracted image
		// straight into the target file. The checks return -7055 or -7070 for a null or blank
		// source and -7057 or -7082 for the target. An unopenable PDF returns -7616, any later
		// exception returns 0, and otherwise extractImageData's own code is returned.
		if (strSource == null)
			return -7055;
		if (strSource.trim().length() == 0)
			return -7070;

		if (strTarget == null)
			return -7057;
		if (strTarget.trim().length() == 0)
			return -7082;

		PdfReader reader = null;
		int iReturn = 0;
		FileOutputStream stream = null;
		try {
			try {
				reader = createReader(strSource, null);
			} catch (Exception e) {
				NIPLJ.IPLog.ipLog.severe("Exception in creating pdf reader");
				NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
				return -7616;
			}
			// The output file is created before extraction starts, so a failed extraction still
			// leaves a file at strTarget.
			stream = new FileOutputStream(new File(strTarget));
			iReturn = PdfImageExtract.extractImageData(reader, iPageNo, stream);
			// Only one return in extractImageData gives the sentinel, and it comes before any
			// write, so the stream is still empty. The page rendering, at 96 dpi from
			// RetrieveISPageVectorPDF, becomes the whole file.
			if (iReturn == imagesContainingCTM) {
				File inputPdf = new File(strSource);
				byte[] inputPdfBytes = null;
				// The whole source file is read into memory again, its length cast to int, for the
				// renderer.
				inputPdfBytes = new byte[(int) inputPdf.length()];
				FileInputStream inComing = new FileInputStream(inputPdf);
				inComing.read(inputPdfBytes);
				inComing.close();
				ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
				PdfImageExtract.RetrieveISPageVectorPDF(inputPdfBytes, null, iPageNo, 96, stream1);
				stream.write(stream1.toByteArray());
				stream.flush();
				return 1;
			} else {
				return iReturn;
			}
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe("Exception in creating output stream or extracting image data");
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			return 0;
		} finally {
			// Closing the reader
			if (reader != null)
				reader.close();

			// The finally block flushes and closes the file. A failure there returns 0, which
			// replaces whatever the try block returned.
			if (stream != null) {
				try {
					stream.flush();
					stream.close();
				} catch (IOException e) {
					NIPLJ.IPLog.ipLog.severe("Exception in closing output stream");
					NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
					return 0;
				}
			}
		}
	}

	/**
	 * Retrieves the image of a PDF page.
	 * 
	 * @param strSource
	 *            location of the PDF
	 * @param iPageNo
	 *            page number to be retrieved
	 * @return the image data, or null on failure
	 */

	public static byte[] ExtractImages(String strSource, int iPageNo) {
		// Same flow as the file-writing overload but collects the image in memory. It returns null
		// for a null or blank path, an unopenable PDF, any exception, or any code from
		// extractImageData other than success or the sentinel, which is logged.
		if (strSource == null) {
			NIPLJ.IPLog.ipLog.warning("Input File Name is null");
			return null;
		}

		if (strSource.trim().length() == 0) {
			NIPLJ.IPLog.ipLog.warning("Input File Name is empty");
			return null;
		}

		PdfReader reader = null;
		int iReturn = 0;
		ByteArrayOutputStream stream = null;

		try {
			try {
				reader = createReader(strSource, null);
			} catch (Exception e) {
				NIPLJ.IPLog.ipLog.severe("Exception in creating pdf reader");
				NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
				return null;
			}
			stream = new ByteArrayOutputStream();
			iReturn = PdfImageExtract.extractImageData(reader, iPageNo, stream);
			// For the sentinel the buffer is still empty, so the rendered page fills it.
			if (iReturn == NGIM_SUCCESS || iReturn == imagesContainingCTM) {
				if (iReturn == imagesContainingCTM) {
					File inputPdf = new File(strSource);
					byte[] inputPdfBytes = null;
					inputPdfBytes = new byte[(int) inputPdf.length()];
					FileInputStream inComing = new FileInputStream(inputPdf);
					inComing.read(inputPdfBytes);
					inComing.close();
					ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
					PdfImageExtract.RetrieveISPageVectorPDF(inputPdfBytes, null, iPageNo, 96, stream1);
					stream.write(stream1.toByteArray());
					stream.flush();
				}
				return stream.toByteArray();
			} else {
				NIPLJ.IPLog.ipLog.warning("extractImageData returned=" + iReturn);
				return null;
			}
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe("Exception in creating output stream or extracting image data");
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			return null;
		} finally {
			// Closing the reader
			if (reader != null)
				reader.close();

			if (stream != null) {
				try {
					stream.flush();
					stream.close();
				} catch (IOException e) {
					NIPLJ.IPLog.ipLog.severe("Exception in closing output stream");
					NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
					return null;
				}
			}
		}
	}

	public static byte[] ExtractImages(RandomInputStream ris, int iPageNo) {

		// Works on the stream's whole byte source. For the sentinel it renders through
		// renderVectorPage directly, while the file overloads go through RetrieveISPageVectorPDF,
		// which first refuses encrypted or signed PDFs.
		if (ris == null) {
			NIPLJ.IPLog.ipLog.warning("Input RandomInputStream is null");
			return null;
		}
		if (ris.getByteSource().length == 0) {
			NIPLJ.IPLog.ipLog.warning("Input RandomInputStream is empty");
			return null;
		}

		PdfReader reader = null;
		int iReturn = 0;
		ByteArrayOutputStream stream = null;

		try {
			try {
				// The bytes are opened without a password.
				reader = new PdfReader(new RandomAccessFileOrArray(randomAccessFactory.createSource(ris.getByteSource())), null);
			} catch (Exception e) {
				NIPLJ.IPLog.ipLog.severe("Exception in creating pdf reader");
				NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
				return null;
			}
			stream = new ByteArrayOutputStream();
			iReturn = PdfImageExtract.extractImageData(reader, iPageNo, stream);
			if (iReturn == NGIM_SUCCESS || iReturn == imagesContainingCTM) {
				if (iReturn == imagesContainingCTM) {
					PdfImageExtract.renderVectorPage(ris.getByteSource(), null, iPageNo, 96, stream);
				}
				return stream.toByteArray();
			} else {
				NIPLJ.IPLog.ipLog.warning("extractImageData returned=" + iReturn);
				return null;
			}
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe("Exception in creating output stream or extracting image data");
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			return null;
		} finally {
			// Closing the reader
			if (reader != null)
				reader.close();

			if (stream != null) {
				try {
					stream.flush();
					stream.close();
				} catch (IOException e) {
					NIPLJ.IPLog.ipLog.severe("Exception in closing output stream");
					NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
					return null;
				}
			}
		}
	}

	/**
	 * Undoes one named filter: FlateDecode, ASCII85Decode or its short name "/A85". Any other name
	 * throws NGIMException -7747. extractImageData relies on that throw to stop at the first
	 * image-codec filter and keep those bytes encoded.
	 */
	private static byte[] decodeStream(byte[] main, String filterName) throws NGIMException {
		byte[] decodeData = null;
		if (PdfName.FLATEDECODE.toString().equals(filterName.toString()))
			decodeData = PdfReader.FlateDecode(main);
		else if (PdfName.ASCII85DECODE.toString().equals(filterName.toString()))
			decodeData = PdfReader.ASCII85Decode(main);
		else if (("/A85").equals(filterName.toString()))
			decodeData = PdfReader.ASCII85Decode(main);
		else {
			throw new NGIMException(-7747, "filter " + filterName + " is not supported.");
		}
		return decodeData;
	}

	// Decodes data for a filter entry that is either a single name or an array of names
	private static byte[] decodeStream(byte[] main, PdfObject pobj) throws NGIMException {

		// A null filter returns the input as it is. An array applies its filters in order, each on
		// the previous output, so [/ASCII85Decode /FlateDecode] undoes ASCII85 first and then
		// Flate. Any name that decodeStream(byte[], String) does not handle throws. It is used for
		// an indexed color table held in a stream.
		if (pobj == null)
			return main;

		byte[] decodeData = main;
		if (pobj.isArray()) {

			PdfArray filterList = (PdfArray) pobj;

			for (int i = 0; i < filterList.size(); i++)
				decodeData = decodeStream(decodeData, filterList.getDirectObject(i).toString());

		} else
			decodeData = decodeStream(decodeData, pobj.toString());

		return decodeData;
	}

	/**
	 * Method to extract Image Data from PDF page
	 * 
	 * @param reader
	 *            - PdfReader to work on
	 * @param iPageNo
	 *            - page number
	 * @param stream
	 *            - output stream where image data is
	 *            placed
	 * @return 1 on success, imagesContainingCTM when the page must be rendered,
	 *         or else an error code
	 */
	private static int extractImageData(PdfReader reader, int iPageNo, OutputStream stream) {
		// Finds the page's single image, returns the sentinel when its transformation is
		// unsupported, works out the rotation, reads the raw stream and any indexed palette, and
		// undoes leading Flate or ASCII85 filters. By the filter that remains, it wraps the data:
		// LZW or CCITT in a TIFF, JBIG2 in a file header, leftover Flate pixels in a BMP, and JPEG
		// or any other data as it is. It returns 1 on success, a negative code for rejected input,
		// or 0 on an exception.
		int ccittCompressParam = 0;
		int bpcReal = 0;
		int rotationAngle = 0;
		try {
			if (reader == null)
				return -7055;

			if (stream == null)
				return -7057;

			int pages = reader.getNumberOfPages();
			// Pages are numbered from 1, so 0, negatives and numbers past the last page return
			// -6009.
			if (iPageNo <= 0 || iPageNo > pages)
				return -6009;

			PdfDictionary pageDictionary = reader.getPageN(iPageNo);
			// The flag is reset before the walk, which may clear it.
			PdfImageExtract.isFormCTMSupported = true;
			Set<ImageXObject> images = findImageObjectsInPage(pageDictionary);

			if (images == null || images.isEmpty()) {
				return -7725;
			} else if (images.size() > 1) {
				return -7726;
			}

			ImageXObject image = images.iterator().next();
			// Either the image's own matrix failed the checks or a form on the page has a negative
			// translation. Nothing is written, and the caller renders the page instead.
			if (!image.isSupported || !isFormCTMSupported) {
				NIPLJ.IPLog.ipLog.severe("Getting image objects using pdfbox");
				return imagesContainingCTM;
			}

			// TIFF compression used when a rotated TIFF is re-encoded
			int value = 1;
			// The page's /Rotate is read as an integer modulo 360, so 450 gives 90 and -90 stays
			// -90. The image's rotation in radians is then added in whole degrees, so /Rotate 90
			// with a quarter-turned image gives 180. Only 90, 180 and 270 lead to a rotation
			// below.
			PdfObject po = pageDictionary.get(PdfName.ROTATE);
			if (po != null) {
				try {
					// set rotation angle from Pdf Dictionary
					rotationAngle = Integer.parseInt(po.toString()) % 360;

				} catch (NumberFormatException e) {
					rotationAngle = 0;
				}
			}
			// add the clockwise turn (radians) of the image transformation
			rotationAngle = (rotationAngle + (int) Math.toDegrees(image.rotationAngle)) % 360;

			// getStreamBytesRaw returns the stream still encoded by all its filters. Which filters
			// to undo is decided below.
			PRStream stream2 = (PRStream) image.xObject;
			byte[] tmp = PdfReader.getStreamBytesRaw(stream2);
			if (tmp == null) {
				NIPLJ.IPLog.ipLog.severe("Data Buffer not found");
				return -6010;
			}

			byte[] tmp2 = null;
			PdfArray arry = null;
			PdfObject image_ob = null;

			int cmapLength = 0;
			boolean isIndexed = false;

			// image_ob ends up naming the base color space that bit depth is decided from. For
			// /Indexed, tmp2 gets the palette bytes and cmapLength the entry count.
			if (stream2.contains(PdfName.COLORSPACE)) {
				image_ob = resolveObject(stream2.get(PdfName.COLORSPACE));

				if (image_ob.isArray()) {
					arry = stream2.getAsArray(PdfName.COLORSPACE);
					// For an /ICCBased space, the profile stream's /ColorSpace entry, or failing
					// that its /Alternate entry, stands in as the color space.
					if (arry.contains(PdfName.ICCBASED)) {
						if (((PdfStream) ((PdfArray) image_ob).getDirectObject(1)).contains(PdfName.COLORSPACE)) {
							image_ob = ((PdfStream) ((PdfArray) image_ob).getDirectObject(1))
									.get(PdfName.COLORSPACE);
						} else if (((PdfStream) ((PdfArray) image_ob).getDirectObject(1))
								.contains(PdfName.ALTERNATE)) {
							image_ob = ((PdfStream) ((PdfArray) image_ob).getDirectObject(1))
									.get(PdfName.ALTERNATE);
						}
					}

					// [/Indexed base hival lookup]. A base that is itself an array returns -7741.
					// cmapLength = hival + 1, so hival 255 gives 256 entries.
					if (PdfName.INDEXED.equals(arry.getDirectObject(0))) {
						isIndexed = true;
						image_ob = arry.getDirectObject(1);

						if (image_ob.isArray()) {
							return -7741;
						}

						// highest index in the color table, plus one
						cmapLength = arry.getAsNumber(2).intValue();

						cmapLength += 1;

						// The color lookup table specifying the colors used by image
						PdfObject cmObj = resolveObject(arry.getDirectObject(3));

						// The lookup table may be a string or a stream. A stream is decoded
						// through its own /Filter first.
						if (cmObj instanceof PdfString) {
							tmp2 = ((PdfString) cmObj).getBytes();
						} else {
							PRStream cmStream = (PRStream) cmObj;

							tmp2 = decodeStream(PdfReader.getStreamBytesRaw(cmStream), resolveObject(cmStream.get(PdfName.FILTER)));
						}
					}
				}

				// Any color space still in array form is cut down to its first element, its family
				// name.
				if (image_ob.isArray()) {
					arry = stream2.getAsArray(PdfName.COLORSPACE);
					image_ob = arry.getDirectObject(0);
				}
			}

			// pododta starts as the /Filter entry. After the decoding below it names the filter
			// the bytes in tmp are still encoded with, or the last filter undone when all of them
			// were.
			PdfObject pododta = stream2.get(PdfName.FILTER);
			if (pododta == null) {
				NIPLJ.IPLog.ipLog.severe("Filter not found");
				return -6010;
			}
			// decode leading Flate/ASCII85 filters; stops at the first image filter
			if (pododta.isArray()) {
				// Flate and ASCII85 filters at the front of the array are undone in turn. The
				// first other filter throws, the loop stops, and pododta is left naming it.
				// [/FlateDecode /DCTDecode] leaves JPEG bytes with pododta at /DCTDecode.
				// [/FlateDecode] alone leaves inflated pixels with pododta still at /FlateDecode,
				// which is what the BMP branch expects.
				PdfArray filterArray = (PdfArray) pododta;
				for (int i = 0; i < filterArray.size(); i++) {
					pododta = filterArray.getDirectObject(i);
					try {
						tmp = decodeStream(tmp, pododta.toString());
					} catch (NGIMException e) {
						break;
					}
				}
			} else {
				// A single Flate or ASCII85 filter is undone. An image-codec filter throws, the
				// throw is ignored, and tmp stays encoded.
				try {
					tmp = decodeStream(tmp, pododta.toString());
				} catch (NGIMException e) {
				}
			}

			// /BitsPerComponent is required and missing it returns -7020.
			PdfObject pdo_bpc = resolveObject(stream2.getAsNumber(PdfName.BITSPERCOMPONENT));
			if (pdo_bpc == null) {
				NIPLJ.IPLog.ipLog.severe("Bits Per Component not found");
				return -7020;
			}
			int bpc = ((PdfNumber) pdo_bpc).intValue();

			int useIndexedImageBitdepth = 0;
			// With an RGB base, the palette must hold at least three bytes per entry, and any
			// extra bytes are cut off. bpcReal is the whole part of log2 of the entry count, so 2
			// entries give 1, 16 give 4 and 256 give 8.
			if (isIndexed) {
				if (PdfName.DEVICERGB.equals(image_ob)) {

					if (tmp2.length < cmapLength * 3) {
						NIPLJ.IPLog.ipLog.severe("Incomplete Color Map");
						return -6010;
					} else if (tmp2.length > cmapLength * 3) {
						byte[] data = new byte[cmapLength * 3];
						System.arraycopy(tmp2, 0, data, 0, data.length);
						tmp2 = data;
					}
				}

				bpcReal = (int) (Math.log(cmapLength) / Math.log(2));

				// Only a two-entry palette keeps the 1-bit depth. Other indexed images fall
				// through to the color-space rules below, and with an RGB base they become 24-bit,
				// expanded through the palette in the BMP branch.
				if (bpcReal == 1 && cmapLength == (int) Math.pow(2, bpcReal))
					useIndexedImageBitdepth = 1;
			}

			// DeviceRGB gives 24, DeviceGray keeps bpc and DeviceCMYK gives 32. Any other color
			// space leaves bpcReal as it was.
			if (useIndexedImageBitdepth == 0) {
				if (PdfName.DEVICERGB.equals(image_ob))
					bpcReal = 24;
				else if (PdfName.DEVICEGRAY.equals(image_ob))
					bpcReal = bpc;
				else if (PdfName.DEVICECMYK.equals(image_ob))
					bpcReal = 32;
			}
			if (bpcReal == 2) {
				NIPLJ.IPLog.ipLog.severe("Bits Depth Not Supported");
				return -7020;
			}

			// Everything but JPEG data is rewrapped into encodedStream. encodeImageFormat records
			// the container, 1 for TIFF, 2 for BMP, 8 for JBIG2 and 0 for raw, so the rotation
			// step can re-encode in the same kind.
			if (!PdfName.DCTDECODE.toString().equals(pododta.toString()) && !(pododta.toString()).equals("/DCT")) {
				int encodeImageFormat;
				ByteArrayOutputStream encodedStream;

				if (("/LZWDecode").equals(pododta.toString())) {
					// LZW data is wrapped in a TIFF header
					encodeImageFormat = 1;
					// value is the TIFF compression used if the image must be rotated and
					// re-encoded. Here 5 keeps it LZW.
					value = 5;
					PdfObject width = stream2.get(PdfName.WIDTH);
					if (width.isIndirect())
						width = PdfReader.getPdfObject(width);

					int width1 = ((PdfNumber) width).intValue();

					PdfObject height = stream2.get(PdfName.HEIGHT);
					if (height.isIndirect())
						height = PdfReader.getPdfObject(height);

					int height1 = ((PdfNumber) height).intValue();

					PdfObject bit = stream2.get(PdfName.BITSPERCOMPONENT);
					if (bit.isIndirect())
						bit = PdfReader.getPdfObject(bit);

					bpc = ((PdfNumber) bit).intValue();
					PdfObject clsp = stream2.get(PdfName.COLORSPACE);

					// Gray or RGB is read from the color space name, or for an array from its
					// second element, the base of an /Indexed space.
					boolean isGray = false, isRGB = false;
					if (clsp.isArray()) {
						isGray = stream2.getAsArray(PdfName.COLORSPACE).getDirectObject(1).toString().equalsIgnoreCase("/DeviceGRAY");
						isRGB = stream2.getAsArray(PdfName.COLORSPACE).getDirectObject(1).toString().equalsIgnoreCase("/DeviceRGB");

					} else {
						isGray = clsp.toString().equalsIgnoreCase("/DeviceGRAY");

						isRGB = clsp.toString().equalsIgnoreCase("/DeviceRGB");
					}

					short[] R = null, G = null, B = null;
					int iR = 0, iG = 0, iB = 0;

					// With a palette, 4-bit data gets 16-entry and 8-bit data 256-entry red, green
					// and blue tables, filled from consecutive RGB triplets as values 0–255.
					if (tmp2 != null) {
						int[] grey = new int[tmp2.length];
						if (bpc == 4) {
							R = new short[16];
							G = new short[16];
							B = new short[16];
						}
						if (bpc == 8) {
							R = new short[256];
							G = new short[256];
							B = new short[256];
						}
						for (int m = 0; m < tmp2.length; m++)
							grey[m] = tmp2[m] & 0xff;

						for (int m = 0; m < grey.length - 1; m += 3) {
							R[iR++] = (short) grey[m];
							G[iG++] = (short) grey[m + 1];
							B[iB++] = (short) grey[m + 2];
						}
					}
					// Each IFD entry takes 12 bytes: tag (2), type (2), count (4) and value or
					// offset (4). Offsets below are 10 header and count bytes + 12 × entries + 4
					// next-IFD bytes, followed by the two 8-byte resolution rationals.
					int sizeOfFields = 12;
					int numEntries;

					encodedStream = new ByteArrayOutputStream();
					DataOutputStream baos = new DataOutputStream(encodedStream);
					// Little endian byte order
					int byteOrder = 0x4949;
					// The TIFF little-endian marker. DataOutputStream writes big-endian, so every
					// multi-byte field is passed through reverseBytes.
					baos.writeShort(Short.reverseBytes((short) byteOrder));

					// Version
					baos.writeShort(Short.reverseBytes((short) 42));

					// IFD Offset
					int first_IFD_offset = 8;
					// The IFD begins at offset 8, right after the header.
					baos.writeInt(Integer.reverseBytes(first_IFD_offset));

					// The declared count matches the entries written below in the bilevel case
					// (10) and in the cases where bpc is not 1 (12). The header's size and every
					// offset depend on it.
					if (tmp2 != null) {
						numEntries = 12;
					} else if (bpc == 1) {
						numEntries = 10;
					} else {
						numEntries = 12;
					}
					baos.writeShort(Short.reverseBytes((short) numEntries));

					sHeaderType width_1 = new sHeaderType();
					sHeaderType length_1 = new sHeaderType();
					sHeaderType compression = new sHeaderType();
					sHeaderType photometricInterpretation = new sHeaderType();
					sHeaderType stripOffsets = new sHeaderType();
					sHeaderType rowsPerStrip = new sHeaderType();
					sHeaderType stripByteCounts = new sHeaderType();
					sHeaderType xResolution = new sHeaderType();
					sHeaderType yResolution = new sHeaderType();
					sHeaderType resolutionUnit = new sHeaderType();
					sHeaderType colorMap = new sHeaderType();
					sHeaderType bitsPerSample = new sHeaderType();
					sHeaderType samplesPerPixel = new sHeaderType();

					// WIDTH
					width_1.tagField = 0x100;
					// A 0x4 type is a 32-bit LONG and a 0x3 type a 16-bit SHORT. A single SHORT or
					// LONG value sits in the offset field itself.
					width_1.fieldType = 0x4;
					width_1.count = 1;
					width_1.offset = width1;
					baos.writeShort(Short.reverseBytes(width_1.tagField));
					baos.writeShort(Short.reverseBytes(width_1.fieldType));
					baos.writeInt(Integer.reverseBytes(width_1.count));
					baos.writeInt(Integer.reverseBytes(width_1.offset));

					// LENGTH
					length_1.tagField = 0x101;
					length_1.fieldType = 0x4;
					length_1.count = 1;
					length_1.offset = height1;
					baos.writeShort(Short.reverseBytes(length_1.tagField));
					baos.writeShort(Short.reverseBytes(length_1.fieldType));
					baos.writeInt(Integer.reverseBytes(length_1.count));
					baos.writeInt(Integer.reverseBytes(length_1.offset));

					// COMPRESSION (LZW)
					compression.tagField = 0x103;
					compression.fieldType = 0x3;
					compression.count = 1;
					compression.offset = 5;
					baos.writeShort(Short.reverseBytes(compression.tagField));
					baos.writeShort(Short.reverseBytes(compression.fieldType));
					baos.writeInt(Integer.reverseBytes(compression.count));
					baos.writeInt(Integer.reverseBytes(compression.offset));

					if (bpc == 1) {
						photometricInterpretation.tagField = 0x106;
						photometricInterpretation.fieldType = 0x3;
						photometricInterpretation.count = 1;
						photometricInterpretation.offset = 1;
						baos.writeShort(Short.reverseBytes(photometricInterpretation.tagField));
						baos.writeShort(Short.reverseBytes(photometricInterpretation.fieldType));
						baos.writeInt(Integer.reverseBytes(photometricInterpretation.count));
						baos.writeInt(Integer.reverseBytes(photometricInterpretation.offset));

						stripOffsets.tagField = 0x111;
						stripOffsets.fieldType = 0x4;
						stripOffsets.count = 1;
						// Bilevel data starts right after the rationals: 10 + 12·10 + 4 + 8 + 8 =
						// 150.
						stripOffsets.offset = 10 + (sizeOfFields * numEntries) + 4 + 8 + 8;
						baos.writeShort(Short.reverseBytes(stripOffsets.tagField));
						baos.writeShort(Short.reverseBytes(stripOffsets.fieldType));
						baos.writeInt(Integer.reverseBytes(stripOffsets.count));
						baos.writeInt(Integer.reverseBytes(stripOffsets.offset));
					}

					if (tmp2 != null && bpc != 1) {
						// BITSPERSAMPLE
						bitsPerSample.tagField = 0x102;
						bitsPerSample.fieldType = 0x3;
						bitsPerSample.count = 1;
						if (bpc == 4) {
							bitsPerSample.offset = 4;
						} else {
							bitsPerSample.offset = 8;
						}
						baos.writeShort(Short.reverseBytes(bitsPerSample.tagField));
						baos.writeShort(Short.reverseBytes(bitsPerSample.fieldType));
						baos.writeInt(Integer.reverseBytes(bitsPerSample.count));
						baos.writeInt(Integer.reverseBytes(bitsPerSample.offset));

						// COLORMAP
						colorMap.tagField = 0x140;
						colorMap.fieldType = 0x3;
						// The ColorMap holds 3 × 2^bpc shorts, 48 for 4-bit and 768 for 8-bit. It
						// sits at 10 + 12·12 + 4 + 8 + 8 = 174, ahead of the strip.
						if (bpc == 4)
							colorMap.count = 48;
						else
							colorMap.count = 768;
						colorMap.offset = 10 + (sizeOfFields * numEntries) + 4 + 8 + 8;
						baos.writeShort(Short.reverseBytes(colorMap.tagField));
						baos.writeShort(Short.reverseBytes(colorMap.fieldType));
						baos.writeInt(Integer.reverseBytes(colorMap.count));
						baos.writeInt(Integer.reverseBytes(colorMap.offset));

						// PHOTOMETRIC INTERPRETATION
						photometricInterpretation.tagField = 0x106;
						photometricInterpretation.fieldType = 0x3;
						photometricInterpretation.count = 1;
						// Photometric 3 (palette) unless the red table equals the green or the
						// blue one, in which case 1 (grayscale).
						boolean equalsRG = Arrays.equals(R, G);
						boolean equalsRB = Arrays.equals(R, B);
						if (!equalsRG && !equalsRB) {
							photometricInterpretation.offset = 3; // palette
						} else {
							photometricInterpretation.offset = 1; // greyscale
						}
						baos.writeShort(Short.reverseBytes(photometricInterpretation.tagField));
						baos.writeShort(Short.reverseBytes(photometricInterpretation.fieldType));
						baos.writeInt(Integer.reverseBytes(photometricInterpretation.count));
						baos.writeInt(Integer.reverseBytes(photometricInterpretation.offset));

						// STRIP OFFSET, after the color map
						stripOffsets.tagField = 0x111;
						stripOffsets.fieldType = 0x4;
						stripOffsets.count = 1;
						if (bpc == 8) {
							// The strip follows the color map: 174 + 256·2·3 = 1710 for 8-bit
							// data, or 174 + 16·2·3 = 270 for 4-bit data.
							stripOffsets.offset = 10 + (sizeOfFields * numEntries) + 4 + 8 + 8 + (256 * 2 * 3);
						} else if (bpc == 4) {
							stripOffsets.offset = 10 + (sizeOfFields * numEntries) + 4 + 8 + 8 + (16 * 2 * 3);
						}
						baos.writeShort(Short.reverseBytes(stripOffsets.tagField));
						baos.writeShort(Short.reverseBytes(stripOffsets.fieldType));
						baos.writeInt(Integer.reverseBytes(stripOffsets.count));
						baos.writeInt(Integer.reverseBytes(stripOffsets.offset));
					}

					// Without a palette, BitsPerSample is written in place (4, or 8 for gray) for
					// one sample. For 8-bit RGB it points to three shorts written at offset 174,
					// which pushes the strip 6 bytes later, to 180.
					if (tmp2 == null && bpc != 1) { // for RGB , GRAY
						// BITSPERSAMPLE
						bitsPerSample.tagField = 0x102;
						bitsPerSample.fieldType = 0x3;
						if (bpc == 4) {
							bitsPerSample.count = 1;
							bitsPerSample.offset = 4;
						}
						if (isGray && bpc == 8) {
							bitsPerSample.count = 1;
							bitsPerSample.offset = 8;
						}
						if (isRGB && bpc == 8) {
							bitsPerSample.count = 3;
							bitsPerSample.offset = 10 + (sizeOfFields * numEntries) + 4 + 8 + 8;
						}
						baos.writeShort(Short.reverseBytes(bitsPerSample.tagField));
						baos.writeShort(Short.reverseBytes(bitsPerSample.fieldType));
						baos.writeInt(Integer.reverseBytes(bitsPerSample.count));
						baos.writeInt(Integer.reverseBytes(bitsPerSample.offset));

						// PHOTOMETRIC INTERPRETATION
						photometricInterpretation.tagField = 0x106;
						photometricInterpretation.fieldType = 0x3;
						photometricInterpretation.count = 1;
						if (isGray && bpc == 4)
							photometricInterpretation.offset = 1; // BlackIsZero
						else if (isGray && bpc == 8)
							photometricInterpretation.offset = 1;
						else if (isRGB && bpc == 4)
							photometricInterpretation.offset = 1;
						else if (isRGB && bpc == 8)
							photometricInterpretation.offset = 2; // RGB
						baos.writeShort(Short.reverseBytes(photometricInterpretation.tagField));
						baos.writeShort(Short.reverseBytes(photometricInterpretation.fieldType));
						baos.writeInt(Integer.reverseBytes(photometricInterpretation.count));
						baos.writeInt(Integer.reverseBytes(photometricInterpretation.offset));

						// STRIP OFFSET
						stripOffsets.tagField = 0x111;
						stripOffsets.fieldType = 0x4;
						stripOffsets.count = 1;
						if (isRGB && bpc == 8) {
							stripOffsets.offset = 10 + (sizeOfFields * numEntries) + 4 + 8 + 8 + 6;
						} else {
							stripOffsets.offset = 10 + (sizeOfFields * numEntries) + 4 + 8 + 8;
						}
						baos.writeShort(Short.reverseBytes(stripOffsets.tagField));
						baos.writeShort(Short.reverseBytes(stripOffsets.fieldType));
						baos.writeInt(Integer.reverseBytes(stripOffsets.count));
						baos.writeInt(Integer.reverseBytes(stripOffsets.offset));

						// SAMPLES PER PIXEL
						samplesPerPixel.tagField = 0x115;
						samplesPerPixel.fieldType = 0x3;
						samplesPerPixel.count = 1;
						if (bpc == 4) {
							samplesPerPixel.offset = 1;
						} else if (isGray && bpc == 8) {
							samplesPerPixel.offset = 1;
						} else if (isRGB && bpc == 8) {
							samplesPerPixel.offset = 3;
						}
						baos.writeShort(Short.reverseBytes(samplesPerPixel.tagField));
						baos.writeShort(Short.reverseBytes(samplesPerPixel.fieldType));
						baos.writeInt(Integer.reverseBytes(samplesPerPixel.count));
						baos.writeInt(Integer.reverseBytes(samplesPerPixel.offset));
					}

					// ROWS PER STRIP
					rowsPerStrip.tagField = 0x116;
					// All rows form one strip, so RowsPerStrip is the image height and
					// StripByteCounts is the whole compressed length.
					rowsPerStrip.fieldType = 0x4;
					rowsPerStrip.count = 1;
					rowsPerStrip.offset = height1;
					baos.writeShort(Short.reverseBytes(rowsPerStrip.tagField));
					baos.writeShort(Short.reverseBytes(rowsPerStrip.fieldType));
					baos.writeInt(Integer.reverseBytes(rowsPerStrip.count));
					baos.writeInt(Integer.reverseBytes(rowsPerStrip.offset));

					// STRIP BYTE COUNT
					stripByteCounts.tagField = 0x117;
					stripByteCounts.fieldType = 0x4;
					stripByteCounts.count = 1;
					stripByteCounts.offset = tmp.length;
					baos.writeShort(Short.reverseBytes(stripByteCounts.tagField));
					baos.writeShort(Short.reverseBytes(stripByteCounts.fieldType));
					baos.writeInt(Integer.reverseBytes(stripByteCounts.count));
					baos.writeInt(Integer.reverseBytes(stripByteCounts.offset));

					// X RESOLUTION
					xResolution.tagField = 0x011A;
					xResolution.fieldType = 0x5;
					xResolution.count = 1;
					xResolution.offset = 10 + (sizeOfFields * numEntries) + 4;
					baos.writeShort(Short.reverseBytes(xResolution.tagField));
					baos.writeShort(Short.reverseBytes(xResolution.fieldType));
					baos.writeInt(Integer.reverseBytes(xResolution.count));
					baos.writeInt(Integer.reverseBytes(xResolution.offset));

					// Y RESOLUTION
					yResolution.tagField = 0x011B;
					yResolution.fieldType = 0x5;
					yResolution.count = 1;
					yResolution.offset = 10 + (sizeOfFields * numEntries) + 4 + 8;
					baos.writeShort(Short.reverseBytes(yResolution.tagField));
					baos.writeShort(Short.reverseBytes(yResolution.fieldType));
					baos.writeInt(Integer.reverseBytes(yResolution.count));
					baos.writeInt(Integer.reverseBytes(yResolution.offset));

					// RESOLUTION UNIT
					resolutionUnit.tagField = 0x0128;
					resolutionUnit.fieldType = 0x3;
					resolutionUnit.count = 1;
					resolutionUnit.offset = 2;
					baos.writeShort(Short.reverseBytes(resolutionUnit.tagField));
					baos.writeShort(Short.reverseBytes(resolutionUnit.fieldType));
					baos.writeInt(Integer.reverseBytes(resolutionUnit.count));
					baos.writeInt(Integer.reverseBytes(resolutionUnit.offset));

					// NEXT IFD OFFSET
					baos.writeInt(0);

					// XRESOLUTION value
					int x_Resol = (int) (width1 * 72 / reader.getCropBox(iPageNo).getWidth() + 0.5);
					// Each resolution is a rational over 1: the pixel width × 72 divided by the
					// crop-box width in points, rounded, so pixels per inch with ResolutionUnit 2.
					// 1700 pixels across a 612-point box gives (int)(1700·72/612 + 0.5) = 200.
					baos.writeInt(Integer.reverseBytes(x_Resol));
					baos.writeInt(Integer.reverseBytes(1));

					// YRESOLUTION value
					int y_res = (int) (height1 * 72 / reader.getCropBox(iPageNo).getHeight() + 0.5);
					baos.writeInt(Integer.reverseBytes(y_res));
					baos.writeInt(Integer.reverseBytes(1));

					// These are the three 8-bit BitsPerSample values for RGB, stored at the offset
					// 174 that the entry points to.
					if (tmp2 == null && bpc != 1 && bpc != 4 && isRGB) {
						// BitsPerSample values for Red, Green, Blue
						int some = 8;
						baos.writeShort(Short.reverseBytes((short) some));
						baos.writeShort(Short.reverseBytes((short) some));
						baos.writeShort(Short.reverseBytes((short) some));
					}

					// The palette goes out as all reds, then all greens, then all blues, the order
					// the ColorMap entry expects.
					if (tmp2 != null) {
						// color map: separate Red, Green, Blue arrays
						for (int i = 0; i < R.length; i++)
							baos.writeShort(Short.reverseBytes(R[i]));

						for (int i = 0; i < G.length; i++)
							baos.writeShort(Short.reverseBytes(G[i]));

						for (int i = 0; i < B.length; i++)
							baos.writeShort(Short.reverseBytes(B[i]));
					}

					// The compressed strip comes last, at the offset StripOffsets named.
					baos.write(tmp);
					baos.flush();
					baos.close();
					encodedStream.close();
				}

				else if (PdfName.CCITTFAXDECODE.toString().equals(pododta.toString())) {
					// CCITT data is wrapped in a TIFF header
					encodeImageFormat = 1;
					// photoMetricInverse starts at 0 (WhiteIsZero), and each condition below
					// toggles it between 0 and 1: /BlackIs1 false on the stream dictionary, a [1
					// 0] /Decode for gray or RGB, a white-then-black palette, or /BlackIs1 true in
					// /DecodeParms. Only /DecodeParms <</BlackIs1 true>> gives 1.
					int photoMetricInverse = 0;

					int imgWidth = ((PdfNumber) resolveObject(stream2.get(PdfName.WIDTH))).intValue();
					int imgHeight = ((PdfNumber) resolveObject(stream2.get(PdfName.HEIGHT))).intValue();
					int numEntries;
					int sizeOfFields = 12;
					int byteOrder16i = 0x4949;
					int magic1 = 42;
					encodedStream = new ByteArrayOutputStream();
					DataOutputStream tiffOut = new DataOutputStream(encodedStream);
					// ByteOrder
					tiffOut.writeShort(Short.reverseBytes((short) byteOrder16i));
					// Version
					tiffOut.writeShort(Short.reverseBytes((short) magic1));
					// IFD Offset
					int first_IFD_offset = 8;
					tiffOut.writeInt(Integer.reverseBytes(first_IFD_offset));
					numEntries = 10;
					tiffOut.writeShort(Short.reverseBytes((short) numEntries));

					sHeaderType imageWidthTag = new sHeaderType();
					sHeaderType imageHieghtTag = new sHeaderType();
					sHeaderType compressionTag = new sHeaderType();
					sHeaderType photoInterTag = new sHeaderType();
					sHeaderType stripOffsetTag = new sHeaderType();
					sHeaderType rowsPerStripTag = new sHeaderType();
					sHeaderType stripByteTag = new sHeaderType();
					sHeaderType xResTag = new sHeaderType();
					sHeaderType yResTag = new sHeaderType();
					sHeaderType resUnitTag = new sHeaderType();

					// WIDTH
					imageWidthTag.tagField = 0x100;
					imageWidthTag.fieldType = 0x4;
					imageWidthTag.count = 1;
					imageWidthTag.offset = imgWidth;
					tiffOut.writeShort(Short.reverseBytes(imageWidthTag.tagField));
					tiffOut.writeShort(Short.reverseBytes(imageWidthTag.fieldType));
					tiffOut.writeInt(Integer.reverseBytes(imageWidthTag.count));
					tiffOut.writeInt(Integer.reverseBytes(imageWidthTag.offset));

					// LENGTH
					imageHieghtTag.tagField = 0x101;
					imageHieghtTag.fieldType = 0x4;
					imageHieghtTag.count = 1;
					imageHieghtTag.offset = imgHeight;
					tiffOut.writeShort(Short.reverseBytes(imageHieghtTag.tagField));
					tiffOut.writeShort(Short.reverseBytes(imageHieghtTag.fieldType));
					tiffOut.writeInt(Integer.reverseBytes(imageHieghtTag.count));
					tiffOut.writeInt(Integer.reverseBytes(imageHieghtTag.offset));

					try {

						if (stream2.contains(PdfName.BLACKIS1)) {
							PdfBoolean boleValue = (PdfBoolean) stream2.getDirectObject(PdfName.BLACKIS1);
							if (boleValue.toString().equalsIgnoreCase("False")) {
								photoMetricInverse = 1 - photoMetricInverse;
							}
						}

						if (stream2.contains(PdfName.DECODE)) {
							PdfArray decodeArray = (PdfArray) stream2.getDirectObject(PdfName.DECODE);
							float valDecode[] = new float[2];
							valDecode[0] = decodeArray.getAsNumber(0).floatValue();
							valDecode[1] = decodeArray.getAsNumber(1).floatValue();
							String colorSpaceName = image_ob.toString();
							// A /Decode of [1 0] swaps the meaning of the two sample values.
							if (Double.compare(valDecode[0], 1) == 0 && Double.compare(Math.abs(valDecode[1]), 0) == 0) {
								if (colorSpaceName.equalsIgnoreCase(PdfName.DEVICEGRAY.toString())
										|| colorSpaceName.equalsIgnoreCase(PdfName.DEVICERGB.toString())) {
									photoMetricInverse = 1 - photoMetricInverse;
								}

							}
							// With a palette and a /Decode, the first six palette bytes must read
							// black then white, which changes nothing, or white then black, which
							// toggles. A byte of -1 is 0xFF. Any other palette returns -7746.
							if (tmp2 != null) {
								if (tmp2[0] == tmp2[1] && tmp2[1] == tmp2[2] && tmp2[2] == 0 && tmp2[3] == tmp2[4] && tmp2[4] == tmp2[5] && tmp2[5] == -1) {
									// black/white palette: keep the interpretation
								} else if (tmp2[0] == tmp2[1] && tmp2[1] == tmp2[2] && tmp2[2] == -1 && tmp2[3] == tmp2[4]
										&& tmp2[4] == tmp2[5] && tmp2[5] == 0) {
									photoMetricInverse = 1 - photoMetricInverse;
								} else {
									return -7746;
								}
							}
						}

						// /DecodeParms may be an array with one dictionary per filter. The last
						// one that has a /K wins.
						if (stream2.get(PdfName.DECODEPARMS) != null && stream2.get(PdfName.DECODEPARMS).isArray()) {
							PdfArray decodeParmsArray = (PdfArray) (stream2.get(PdfName.DECODEPARMS));
							for (int i = 0; i < decodeParmsArray.size(); i++) {
								PdfDictionary decodeParms = (PdfDictionary) decodeParmsArray.getPdfObject(i);
								if (null != decodeParms.get(PdfName.K))
									ccittCompressParam = ((PdfNumber) (decodeParms.get(PdfName.K))).intValue();
							}
						}
						if (stream2.get(PdfName.DECODEPARMS) != null && stream2.get(PdfName.DECODEPARMS).isDictionary()) {
							PdfDictionary decodeParmsDict = (PdfDictionary) stream2.get(PdfName.DECODEPARMS);
							PdfBoolean boleValue = (PdfBoolean) decodeParmsDict.get(PdfName.BLACKIS1);
							if (boleValue != null) {
								if (boleValue.toString().equalsIgnoreCase("True"))
									photoMetricInverse = 1 - photoMetricInverse;
							}

							if (null != decodeParmsDict.get(PdfName.K))
								ccittCompressParam = ((PdfNumber) (decodeParmsDict.get(PdfName.K))).intValue();
						}
					} catch (Exception e) {
						NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
						// Any failure reading these entries, such as a wrong type, returns -7642.
						return -7642;
					}

					// Compression
					compressionTag.tagField = 0x0103;
					compressionTag.fieldType = 0x3;
					compressionTag.count = 1;
					// A negative /K means Group 4 data (TIFF compression 4), and anything else
					// Group 3 (compression 3). value copies it for re-encoding after rotation.
					if (ccittCompressParam < 0) {
						compressionTag.offset = 4; // Group 4 FAX
						value = 4;
					} else {
						compressionTag.offset = 3; // Group 3 FAX
						value = 3;
					}
					tiffOut.writeShort(Short.reverseBytes(compressionTag.tagField));
					tiffOut.writeShort(Short.reverseBytes(compressionTag.fieldType));
					tiffOut.writeInt(Integer.reverseBytes(compressionTag.count));
					tiffOut.writeInt(Integer.reverseBytes(compressionTag.offset));

					// Photometric interpretation
					photoInterTag.tagField = 0x0106;
					photoInterTag.fieldType = 0x3;
					photoInterTag.count = 1;
					photoInterTag.offset = photoMetricInverse;
					tiffOut.writeShort(Short.reverseBytes(photoInterTag.tagField));
					tiffOut.writeShort(Short.reverseBytes(photoInterTag.fieldType));
					tiffOut.writeInt(Integer.reverseBytes(photoInterTag.count));
					tiffOut.writeInt(Integer.reverseBytes(photoInterTag.offset));

					// Strip Offset
					stripOffsetTag.tagField = 0x0111;
					stripOffsetTag.fieldType = 0x4;
					stripOffsetTag.count = 1;
					// As in the bilevel LZW case, the data starts at 10 + 12·10 + 4 + 8 + 8 = 150.
					stripOffsetTag.offset = 10 + (sizeOfFields * numEntries) + 4 + 8 + 8;
					tiffOut.writeShort(Short.reverseBytes(stripOffsetTag.tagField));
					tiffOut.writeShort(Short.reverseBytes(stripOffsetTag.fieldType));
					tiffOut.writeInt(Integer.reverseBytes(stripOffsetTag.count));
					tiffOut.writeInt(Integer.reverseBytes(stripOffsetTag.offset));

					// Rows Per Strip
					rowsPerStripTag.tagField = 0x0116;
					rowsPerStripTag.fieldType = 0x4;
					rowsPerStripTag.count = 1;
					rowsPerStripTag.offset = imgHeight;
					tiffOut.writeShort(Short.reverseBytes(rowsPerStripTag.tagField));
					tiffOut.writeShort(Short.reverseBytes(rowsPerStripTag.fieldType));
					tiffOut.writeInt(Integer.reverseBytes(rowsPerStripTag.count));
					tiffOut.writeInt(Integer.reverseBytes(rowsPerStripTag.offset));

					// Strip Byte Count
					stripByteTag.tagField = 0x0117;
					stripByteTag.fieldType = 0x4;
					stripByteTag.count = 1;
					stripByteTag.offset = tmp.length;
					tiffOut.writeShort(Short.reverseBytes(stripByteTag.tagField));
					tiffOut.writeShort(Short.reverseBytes(stripByteTag.fieldType));
					tiffOut.writeInt(Integer.reverseBytes(stripByteTag.count));
					tiffOut.writeInt(Integer.reverseBytes(stripByteTag.offset));

					// X Resolution
					xResTag.tagField = 0x011A;
					xResTag.fieldType = 0x5;
					xResTag.count = 1;
					xResTag.offset = 10 + (sizeOfFields * numEntries) + 4;
					tiffOut.writeShort(Short.reverseBytes(xResTag.tagField));
					tiffOut.writeShort(Short.reverseBytes(xResTag.fieldType));
					tiffOut.writeInt(Integer.reverseBytes(xResTag.count));
					tiffOut.writeInt(Integer.reverseBytes(xResTag.offset));

					// Y Resolution
					yResTag.tagField = 0x011B;
					yResTag.fieldType = 0x5;
					yResTag.count = 1;
					yResTag.offset = 10 + (sizeOfFields * numEntries) + 4 + 8;
					tiffOut.writeShort(Short.reverseBytes(yResTag.tagField));
					tiffOut.writeShort(Short.reverseBytes(yResTag.fieldType));
					tiffOut.writeInt(Integer.reverseBytes(yResTag.count));
					tiffOut.writeInt(Integer.reverseBytes(yResTag.offset));

					// Resolution Unit
					resUnitTag.tagField = 0x0128;
					resUnitTag.fieldType = 0x3;
					resUnitTag.count = 1;
					resUnitTag.offset = 2;
					tiffOut.writeShort(Short.reverseBytes(resUnitTag.tagField));
					tiffOut.writeShort(Short.reverseBytes(resUnitTag.fieldType));
					tiffOut.writeInt(Integer.reverseBytes(resUnitTag.count));
					tiffOut.writeInt(Integer.reverseBytes(resUnitTag.offset));

					// EndOfTags
					tiffOut.writeInt(0);

					// XRESOLUTION value
					int x_Resol = (int) (imgWidth * 72 / reader.getCropBox(iPageNo).getWidth() + 0.5);
					// As in the LZW branch, each resolution is pixels × 72 over the crop-box size
					// in points, rounded, over 1.
					tiffOut.writeInt(Integer.reverseBytes(x_Resol));
					tiffOut.writeInt(Integer.reverseBytes(1));

					// YRESOLUTION value
					int y_res = (int) (imgHeight * 72 / reader.getCropBox(iPageNo).getHeight() + 0.5);
					tiffOut.writeInt(Integer.reverseBytes(y_res));
					tiffOut.writeInt(Integer.reverseBytes(1));
					tiffOut.write(tmp);
					tiffOut.flush();
					tiffOut.close();
					encodedStream.close();
				}

				else if ("/JBIG2Decode".equals(pododta.toString())) {
					// Builds a stand-alone JBIG2 file: a fixed 13-byte header, then the
					// /JBIG2Globals segments if any, then the image's own segments.
					encodeImageFormat = 8;
					encodedStream = new ByteArrayOutputStream();
					DataOutputStream jbig2Stream = new DataOutputStream(encodedStream);
					byte[] jbig2Header = new byte[] { (byte) 0x97, (byte) 0x4a, (byte) 0x42, (byte) 0x32, (byte) 0xd,
							(byte) 0xa, (byte) 0x1a, (byte) 0xa, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x00,
							(byte) 0x00 };

					byte[] globalData = new byte[] {};
					boolean globalPresent = false;

					// Globals are only looked for when /DecodeParms is a dictionary.
					if (stream2.contains(PdfName.DECODEPARMS) && stream2.get(PdfName.DECODEPARMS).isDictionary()) {
						PdfObject ob = ((PdfDictionary) stream2.get(PdfName.DECODEPARMS))
								.getDirectObject(new PdfName("JBIG2Globals"));
						if (ob != null) {
							globalData = PdfReader.getStreamBytes((PRStream) ob);
							globalPresent = true;
						}
					}

					boolean isInvertRequired = false;
					// A /Decode of [1 0] asks for black and white to be swapped.
					if (stream2.contains(PdfName.DECODE) && stream2.get(PdfName.DECODE).isArray()) {
						PdfArray arrayDecode = stream2.getAsArray(PdfName.DECODE);
						float valDecode[] = new float[2];
						valDecode[0] = arrayDecode.getAsNumber(0).floatValue();
						valDecode[1] = arrayDecode.getAsNumber(1).floatValue();
						if (Double.compare(valDecode[0], 1) == 0 && Double.compare(Math.abs(valDecode[1]), 0) == 0) {
							isInvertRequired = true;
						}
					}

					// To invert, the assembled file is decoded, every byte of the pixel buffer is
					// flipped, and the result is re-encoded as JBIG2 into jbig2Stream. The
					// assembled file itself never reaches the output.
					if (isInvertRequired) {
						// a scratch buffer: closing it must not add the original data after the re-encoded file
						RandomOutputStream outStream = new RandomOutputStream(new ByteArrayOutputStream());
						outStream.write(jbig2Header);
						if (globalPresent) {
							outStream.write(globalData);
						}
						outStream.write(tmp);

						// getCurrentPosition gives the number of bytes written, and only that many
						// are copied out of the byte source for decoding.
						int currentPosition = outStream.getCurrentPosition();
						byte[] imgData = new byte[currentPosition];
						System.arraycopy(outStream.getByteSource(), 0, imgData, 0, currentPosition);
						Image img = NIPLJ.decodeToImage(new RandomInputStreamSource(imgData), new DecodeParam(1, 0));
						NG_BufferedImageOperations op = new NG_BufferedImageOperations();
						op.FillInImage(img, false);
						byte[] inputBuffer = (byte[]) op.DataBuffer;

						for (int i = 0; i < inputBuffer.length; i++) {
							// XOR with the int mask flips all eight bits of each byte, so 0x0F
							// becomes 0xF0.
							inputBuffer[i] ^= 0xFFFFFFFF;
						}
						op.DataBuffer = inputBuffer;
						NG_SimpleImageProducer p = new NG_SimpleImageProducer(op);
						NIPLJ.encodeFromImage(Toolkit.getDefaultToolkit().createImage(p), jbig2Stream, new Jbig2EncodeParam());

						if (outStream != null) {
							outStream.close();
						}
					} else {
						jbig2Stream.write(jbig2Header);
						if (globalPresent) {
							jbig2Stream.write(globalData);
						}

						jbig2Stream.write(tmp);
					}
					jbig2Stream.flush();
					jbig2Stream.close();
					encodedStream.close();
				}

				else if ("/FlateDecode".equals(pododta.toString())) {
					// Flate data is re-enclosed in a BMP header
					encodeImageFormat = 2;
					encodedStream = new ByteArrayOutputStream();
					DataOutputStream bmpStream = new DataOutputStream(encodedStream);
					// Width and height come from actualDimension, and the resolution below from
					// renderedDimension. This branch therefore relies on the image having nonzero
					// /Width and /Height.
					int width = (int) image.actualDimension.width;
					int height = (int) image.actualDimension.height;

					int pixelBits = bpcReal;

					// srcRowBytes is the PDF's unpadded row size for this depth. Width 10 needs 10
					// bytes at 8 bits, 5 at 4 bits and 2 at 1 bit. RGB needs 30, and indexed data
					// expanded to 24-bit needs 10 index bytes.
					long srcRowBytes;
					if (pixelBits == 8)
						srcRowBytes = width;
					else if (pixelBits == 4)
						srcRowBytes = (width + 1L) / 2;
					else if (pixelBits == 1)
						srcRowBytes = (width + 7L) / 8;
					else
						srcRowBytes = isIndexed ? width : 3L * width;

					// Rejects non-positive sizes, data too short for all rows, and sizes whose
					// padded 32-bit buffer would overflow an int. A 100×100 8-bit image needs at
					// least 10000 bytes.
					if (width <= 0 || height <= 0 || srcRowBytes * height > tmp.length
							|| (4L * width + 4) * height > Integer.MAX_VALUE) {
						NIPLJ.IPLog.ipLog.severe("Image dimensions do not match the image data");
						return -6010;
					}

					int sizeOfDatainBytes = (pixelBits == 24) ? (width * 3) : (((width * pixelBits) + 7) / 8);
					int widthInBytes;

					// BMP rows are padded to a multiple of 4 bytes. At 24 bits, width 10 makes 30
					// bytes, padded to 32. At 4 bits it makes 5, padded to 8.
					if (sizeOfDatainBytes % 4 == 0)
						widthInBytes = sizeOfDatainBytes;
					else
						widthInBytes = sizeOfDatainBytes + (4 - (sizeOfDatainBytes % 4));

					// imageData, the padded row size times the height, becomes biSizeImage.
					int imageData = height * widthInBytes;

					// pixels per metre
					int resolutionHor = (int) ((image.actualDimension.width * 72 * 39.37f) / image.renderedDimension.width);
					// Both resolutions are pixels per metre: pixels per point × 72 × 39.37. A
					// 1700-pixel image drawn 612 points wide gives 1700·72·39.37/612 ≈ 7874, which
					// is 200 dpi.
					int resolutionVer = (int) ((image.actualDimension.height * 72 * 39.37f) / image.renderedDimension.height);
					IndexColorModel index_model_bmp = null;
					int numColorsIndexed = 0;

					// An indexed palette is turned into the color model through getColorModel.
					// Without one, the TableStore tables for that depth are used. Each depth sets
					// how many palette entries the header declares.
					if (pixelBits == 8) {
						numColorsIndexed = 256;
						if (tmp2 != null)
							index_model_bmp = getColorModel(tmp2, pixelBits);
						else
							index_model_bmp = new IndexColorModel(8, numColorsIndexed, TableStore.gClrMap8BitGR, TableStore.gClrMap8BitGR, TableStore.gClrMap8BitGR);
					} else if (pixelBits == 4) {
						numColorsIndexed = 16;
						if (tmp2 != null)
							index_model_bmp = getColorModel(tmp2, pixelBits);
						else
							index_model_bmp = new IndexColorModel(1, numColorsIndexed, TableStore.gClrMap4BitGR, TableStore.gClrMap4BitGR, TableStore.gClrMap4BitGR);
					} else if (pixelBits == 1) {
						numColorsIndexed = 2;
						if (tmp2 != null)
							index_model_bmp = getColorModel(tmp2, pixelBits);
						else
							index_model_bmp = new IndexColorModel(1, numColorsIndexed, TableStore.gClrMap1BitR, TableStore.gClrMap1BitR, TableStore.gClrMap1BitR);
					}

					byte bColorTableBMP[] = null;

					// Each palette entry takes 4 bytes: blue, green, red, then a zero byte left
					// from the array's default.
					if (pixelBits != 24) {
						int nColorComponentLenTmp = index_model_bmp.getMapSize();

						bColorTableBMP = new byte[numColorsIndexed * 4];

						byte[] blueColorComp = new byte[nColorComponentLenTmp];
						byte[] greenColorComp = new byte[nColorComponentLenTmp];
						byte[] redColorComp = new byte[nColorComponentLenTmp];

						index_model_bmp.getBlues(blueColorComp);
						index_model_bmp.getGreens(greenColorComp);
						index_model_bmp.getReds(redColorComp);

						int bufferIndex = 0;

						// BGR0 palette entries
						for (int paletteIndex = 0; paletteIndex < numColorsIndexed; paletteIndex++) {
							bufferIndex = paletteIndex << 2;
							bColorTableBMP[bufferIndex] = (byte) (blueColorComp[paletteIndex] & 0xFF);
							bColorTableBMP[bufferIndex + 1] = (byte) (greenColorComp[paletteIndex] & 0xFF);
							bColorTableBMP[bufferIndex + 2] = (byte) (redColorComp[paletteIndex] & 0xFF);
						}
					}

					// File Header size + Bitmap information size + color palette size
					int sizeofHeader = 14 + 40 + (numColorsIndexed * 4);
					// The header is 14 bytes of file header, 40 of BITMAPINFOHEADER and 4 per
					// palette entry, so 1078 for 8-bit. A 10×10 8-bit image adds 10 rows of 12
					// bytes, for a file of 1198 bytes.
					int totalFileSize = sizeofHeader + (height * widthInBytes);

					// Multi-byte fields are little-endian, so they pass through reverseBytes. The
					// zero fields written without it are the same in either byte order.
					bmpStream.write(66);// 'B'
					bmpStream.write(77);// 'M'

					bmpStream.writeInt(Integer.reverseBytes(totalFileSize));
					bmpStream.writeShort(0);
					bmpStream.writeShort(0);

					bmpStream.writeInt(Integer.reverseBytes(sizeofHeader));

					// BITMAPINFOHEADER
					int biSize = 40;
					bmpStream.writeInt(Integer.reverseBytes(biSize));

					bmpStream.writeInt(Integer.reverseBytes(width));
					// A positive height marks the rows as stored bottom-up, which is why the PDF's
					// top-down rows are reversed below.
					bmpStream.writeInt(Integer.reverseBytes(height));
					bmpStream.writeShort(Short.reverseBytes((short) 1));
					bmpStream.writeShort(Short.reverseBytes((short) pixelBits));

					int biCompression = 0;
					bmpStream.writeInt(biCompression);

					bmpStream.writeInt(Integer.reverseBytes(imageData));

					bmpStream.writeInt(Integer.reverseBytes(resolutionHor));
					bmpStream.writeInt(Integer.reverseBytes(resolutionVer));

					bmpStream.writeInt(Integer.reverseBytes(numColorsIndexed));

					int biClrImportant = 0;
					bmpStream.writeInt(biClrImportant);

					if (pixelBits != 24) {
						bmpStream.write(bColorTableBMP);
					}
					byte[] tmpDataForBMPData = tmp;

					// BMP rows are stored bottom-up and padded to 4 bytes
					if (pixelBits == 8) {
						// PDF row r, width bytes long, is copied into BMP row height-1-r, padded
						// to newWidth.
						int newWidth = (width + 3) / 4 * 4;
						byte[] cropImageData = new byte[height * newWidth];
						for (int row = 0; row < height; row++) {
							System.arraycopy(tmpDataForBMPData, (height - 1 - row) * width, cropImageData, row * newWidth, width);
						}
						bmpStream.write(cropImageData);

					} else if (pixelBits == 4) {
						// 4-bit rows are (width·4 + 31)/32·4 bytes, so width 10 gives 8.
						int newWidth = (width * pixelBits + 31) / 32 * 4;
						byte[] cropImageData = new byte[height * newWidth];
						for (int row = 0; row < height; row++) {
							System.arraycopy(tmpDataForBMPData, (height - 1 - row) * ((width + 1) / 2), cropImageData, row * newWidth,
									(width + 1) / 2);
						}
						bmpStream.write(cropImageData);

					} else if (pixelBits == 1) {
						// 1-bit rows take (width + 7)/8 bytes, rounded up to 4. When the first
						// /Decode value is 1, every byte, padding included, is inverted as 255 -
						// b.
						int newWidth = ((width + 7) / 8 + 3) / 4 * 4;
						byte[] cropImageData = new byte[height * newWidth];
						byte[] inveredData = new byte[height * newWidth];
						for (int row = 0; row < height; row++) {
							System.arraycopy(tmpDataForBMPData, (height - 1 - row) * ((width + 7) / 8), cropImageData, row * newWidth,
									(width + 7) / 8);
						}

						String valDecode = null;
						if (stream2.contains(PdfName.DECODE) && stream2.get(PdfName.DECODE).isArray()) {
							valDecode = ((PdfArray) stream2.get(PdfName.DECODE)).getPdfObject(0).toString();
						}

						if (valDecode != null) {
							if (Double.compare(Double.valueOf(valDecode), 1.0) == 0) {
								for (int i = 0; i < inveredData.length; i++) {
									inveredData[i] = (byte) (255 - cropImageData[i]);
								}
								bmpStream.write(inveredData);
							} else {
								bmpStream.write(cropImageData);
							}
						} else {
							bmpStream.write(cropImageData);
						}
					} else {
						// 24-bit output: RGB is swapped to BGR
						int newWidth = (3 * width + 3) / 4 * 4;
						// 24-bit output writes each pixel's RGB as BGR, bottom row first, padded
						// to 4 bytes.
						byte[] ng_bmp_data = new byte[newWidth * height];
						int rowBytes = 3 * width;

						// For indexed data, each index byte picks three palette bytes, which are
						// written in reverse order.
						if (isIndexed) {
							int baseIndex1 = 0;
							for (int row = height - 1; row >= 0; row--) {
								int srcIndex = row * width;
								for (int x_1 = 0; x_1 < width; x_1++) {
									ng_bmp_data[baseIndex1 + x_1 * 3] = tmp2[(tmpDataForBMPData[srcIndex + x_1] & 0xff) * 3 + 2];
									ng_bmp_data[baseIndex1 + x_1 * 3 + 1] = tmp2[(tmpDataForBMPData[srcIndex + x_1] & 0xff) * 3 + 1];
									ng_bmp_data[baseIndex1 + x_1 * 3 + 2] = tmp2[(tmpDataForBMPData[srcIndex + x_1] & 0xff) * 3];
								}
								baseIndex1 += newWidth;
							}
						} else {
							int lineIndex = 0;
							for (int row = height - 1; row >= 0; row--) {
								int baseIndex = row * rowBytes;
								int baseIndex1 = lineIndex++ * newWidth;
								for (int x_1 = 0; x_1 < rowBytes; x_1 += 3) {
									ng_bmp_data[baseIndex1 + x_1] = tmpDataForBMPData[baseIndex + x_1 + 2];
									ng_bmp_data[baseIndex1 + x_1 + 1] = tmpDataForBMPData[baseIndex + x_1 + 1];
									ng_bmp_data[baseIndex1 + x_1 + 2] = tmpDataForBMPData[baseIndex + x_1];
								}
							}
						}

						bmpStream.write(ng_bmp_data);
					}

					bmpStream.flush();
					bmpStream.close();
					encodedStream.close();
				} else {
					// Any other remaining filter is passed through as raw bytes, format 0.
					encodeImageFormat = 0;
					encodedStream = new ByteArrayOutputStream();
					DataOutputStream g13 = new DataOutputStream(encodedStream);
					g13.write(tmp);
					g13.flush();
					g13.close();
					encodedStream.close();
				}

				// For 90, 180 and 270 the wrapped image is decoded, turned, and encoded again in
				// its own container: TIFF with value's compression, BMP or JBIG2. Raw data (format
				// 0) is written without turning. Any other angle writes encodedStream as it is.
				switch (rotationAngle) {
				case 90:
				case 180:
				case 270: {
					if (encodeImageFormat == 3) {
						return 1;
					}
					if (encodeImageFormat == 0) {
						stream.write(encodedStream.toByteArray());
						stream.flush();
						return 1;
					}
					// The decoded image is rotated inside NG_BufferedImageOperations and handed
					// back to the encoder through an image producer.
					byte[] imgBuffer = encodedStream.toByteArray();
					RandomInputStreamSource ris = new RandomInputStreamSource(imgBuffer);

					Image targetImage = NIPLJ.decodeToImage(ris, new DecodeParam(1, 0));
					NG_BufferedImageOperations ngImgObj = new NG_BufferedImageOperations();
					ngImgObj.FillInImage(targetImage, false);
					ngImgObj.rotateImageBuffer(rotationAngle);
					NG_SimpleImageProducer producer = new NG_SimpleImageProducer(ngImgObj);
					Image imageToRotate = Toolkit.getDefaultToolkit().createImage(producer);
					EncodeParam encParam;
					switch (encodeImageFormat) {
					case 1:
						encParam = new Tif6EncodeParam(value);
						break;
					case 2:
						encParam = new BmpEncodeParam();
						break;
					case 8:
						encParam = new Jbig2EncodeParam();
						break;
					default:
						encParam = new Tif6EncodeParam(5);
						break;
					}
					NIPLJ.encodeFromImage(imageToRotate, stream, encParam);
					// Releases the library's working memory after encoding.
					NIPLJ.freeMemory();
					ris.getStream().close();
					return 1;
				}
				default:
					stream.write(encodedStream.toByteArray());
					stream.flush();
					return 1;
				}
			}

			// DCT data is already a JPEG file
			switch (rotationAngle) {
			case 90:
			case 180:
			case 270: {
				// A rotated JPEG is loaded through the AWT Toolkit, and the MediaTracker wait
				// makes sure it is fully decoded before its pixels are read.
				Image cannotBeImgInvertRotate = Toolkit.getDefaultToolkit().createImage(tmp);

				Canvas c = new Canvas();

				MediaTracker mt = new MediaTracker(c);
				mt.addImage(cannotBeImgInvertRotate, 1);
				try {
					mt.waitForID(1);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					mt = null;
				} finally {
					mt.removeImage(cannotBeImgInvertRotate, 1);
				}

				NG_BufferedImageOperations op2 = new NG_BufferedImageOperations();
				op2.FillInImage(cannotBeImgInvertRotate, true);
				BufferedImage img;
				// 24-bit images are converted from the library's decoded buffer. Others are read
				// from the JPEG bytes again with ImageIO.
				if (op2.BitsPerPixel == 24) {
					img = ConvertNG_BufferedImageOperationstoBufferedImage(op2);
				} else {
					ByteArrayInputStream byteArray = new ByteArrayInputStream(tmp);
					img = ImageIO.read(byteArray);
					byteArray.close();
				}
				BufferedImage ajdusestedImage;

				// 90 and 270 swap the sides of the target. For 90 on a 400×300 image the target is
				// 300×400, the translation is (150 - 200, 200 - 150) = (-50, 50), and the turn is
				// about (200, 150).
				if (rotationAngle != 90 && rotationAngle != 270) {
					ajdusestedImage = new BufferedImage(img.getWidth(), img.getHeight(), img.getType());
				} else {
					ajdusestedImage = new BufferedImage(img.getHeight(), img.getWidth(), img.getType());
				}
				AffineTransform trnsfrm = new AffineTransform();
				trnsfrm.translate(ajdusestedImage.getWidth() / 2 - img.getWidth() / 2, ajdusestedImage.getHeight() / 2 - img.getHeight() / 2);
				trnsfrm.rotate(Math.toRadians(rotationAngle), img.getWidth() / 2, img.getHeight() / 2);

				// Nearest-neighbour sampling keeps the pixel values as they were, and the result
				// is written as JPEG.
				AffineTransformOp op = new AffineTransformOp(trnsfrm, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
				ImageIO.write(op.filter(img, ajdusestedImage), "jpg", stream);

				if (null != cannotBeImgInvertRotate) {
					cannotBeImgInvertRotate.flush();
				}

				// Releases the decoding buffers. Any failure is only logged, since the image is
				// already written.
				if (op2 != null) {
					try {
						op2.stop();
						op2.finalize();
						op2.DataBuffer = null;
					} catch (Throwable e) {
						NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
						e.printStackTrace();
					}
				}
				return 1;
			}
			default:
				// An unrotated JPEG is copied out byte for byte.
				stream.write(tmp);
				stream.flush();
				return 1;
			}
		} catch (Exception e) {
			// Any exception in the extraction is logged and reported as 0.
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			return 0;
		}
	}

	/**
	 * Turns the library buffer into a BufferedImage by drawing it through an image producer. 8-bit
	 * data, gray or not, becomes TYPE_BYTE_INDEXED with its IndexColorModel, and 24-bit data
	 * becomes TYPE_INT_RGB. Any other depth returns null.
	 */
	private static BufferedImage ConvertNG_BufferedImageOperationstoBufferedImage(NG_BufferedImageOperations ng_bimgOps) {

		BufferedImage bimg = null;

		int iWidth = ng_bimgOps.m_ImageProperties.iWidth;
		int iHeight = ng_bimgOps.m_ImageProperties.iHeight;

		int currBPP = ng_bimgOps.BitsPerPixel;
		byte r[];
		byte g[];
		byte b[];
		Image img;

		if (currBPP == 8 && ng_bimgOps.isGrey) {
			IndexColorModel cm = (IndexColorModel) ng_bimgOps.colormodel;
			int paletteSize = 256;

			r = new byte[paletteSize];
			g = new byte[paletteSize];
			b = new byte[paletteSize];

			cm.getReds(r);
			cm.getBlues(b);
			cm.getGreens(g);
			NG_SimpleImageProducer p = new NG_SimpleImageProducer(ng_bimgOps);
			img = Toolkit.getDefaultToolkit().createImage(p);
			bimg = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_BYTE_INDEXED, cm);

			bimg.getGraphics().drawImage(img, 0, 0, null);
		} else if (currBPP == 8 && !ng_bimgOps.isGrey) {
			IndexColorModel cm = (IndexColorModel) ng_bimgOps.colormodel;
			int paletteSize = 256;

			r = new byte[paletteSize];
			g = new byte[paletteSize];
			b = new byte[paletteSize];
			cm.getReds(r);
			cm.getBlues(b);
			cm.getGreens(g);
			NG_SimpleImageProducer p = new NG_SimpleImageProducer(ng_bimgOps);
			img = Toolkit.getDefaultToolkit().createImage(p);
			bimg = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_BYTE_INDEXED, cm);
			bimg.getGraphics().drawImage(img, 0, 0, null);
		}

		else if (currBPP == 24) {
			NG_SimpleImageProducer p = new NG_SimpleImageProducer(ng_bimgOps);
			img = Toolkit.getDefaultToolkit().createImage(p);

			bimg = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_RGB);

			bimg.getGraphics().drawImage(img, 0, 0, null);
		}
		return bimg;
	}

	/**
	 * Byte-array form of the in-memory extractor. For the sentinel it renders with
	 * renderVectorPage, and any failure returns null.
	 */
	public static byte[] ExtractImages(byte[] byteSrcArray, int iPageNo) {
		if (byteSrcArray == null) {
			NIPLJ.IPLog.ipLog.warning("Input Byte Array is null");
			return null;
		}

		if (byteSrcArray.length == 0) {
			NIPLJ.IPLog.ipLog.warning("Input Byte Array is empty");
			return null;
		}

		PdfReader reader = null;
		int iReturn = 0;
		ByteArrayOutputStream stream = null;

		try {
			try {
				reader = new PdfReader(new RandomAccessFileOrArray(randomAccessFactory.createSource(byteSrcArray)), null);
			} catch (Exception e) {
				NIPLJ.IPLog.ipLog.severe("Exception in creating pdf reader");
				NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
				return null;
			}
			stream = new ByteArrayOutputStream();
			iReturn = PdfImageExtract.extractImageData(reader, iPageNo, stream);
			if (iReturn == NGIM_SUCCESS || iReturn == imagesContainingCTM) {
				if (iReturn == imagesContainingCTM) {
					PdfImageExtract.renderVectorPage(byteSrcArray, null, iPageNo, 96, stream);
				}
				return stream.toByteArray();
			} else {
				NIPLJ.IPLog.ipLog.warning("extractImageData returned=" + iReturn);
				return null;
			}
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe("Exception in creating output stream or extracting image data");
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			return null;
		} finally {
			// Closing the reader
			if (reader != null)
				reader.close();

			if (stream != null) {
				try {
					stream.flush();
					stream.close();
				} catch (IOException e) {
					NIPLJ.IPLog.ipLog.severe("Exception in closing output stream");
					NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
					return null;
				}
			}
		}
	}

	/**
	 * Writes straight into the caller's stream and leaves it open. For the sentinel nothing has
	 * been written yet, so the page rendered by RetrieveISPageVectorPDF, which refuses encrypted
	 * or signed PDFs, becomes the whole output, and 1 is returned.
	 */
	public static int ExtractImages(byte[] byteSrcArray, int iPageNo, RandomOutputStream writerObject) {
		if (byteSrcArray == null) {
			return -7055;
		}

		if (byteSrcArray.length == 0) {
			return -7070;
		}

		if (writerObject == null) {
			return -7057;
		}

		PdfReader reader = null;
		int iReturn = 0;

		try {
			try {
				reader = new PdfReader(new RandomAccessFileOrArray(randomAccessFactory.createSource(byteSrcArray)), null);
			} catch (Exception e) {
				NIPLJ.IPLog.ipLog.severe("Exception in creating pdf reader");
				NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
				return -7616;
			}
			iReturn = PdfImageExtract.extractImageData(reader, iPageNo, writerObject);
			if (iReturn == imagesContainingCTM) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PdfImageExtract.RetrieveISPageVectorPDF(byteSrcArray, null, iPageNo, 96, baos);
				writerObject.write(baos.toByteArray());
				writerObject.flush();
				iReturn = 1;
			}
			return iReturn;
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe("Exception in extracting image data");
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			return 0;
		} finally {
			// Closing the reader
			if (reader != null)
				reader.close();
		}
	}

	/**
	 * This API is for detecting the supportability of PDF for getting Image
	 * 
	 * @param inputFileName
	 *            (String) It is the required input file
	 * @param password
	 *            (String) In case the File is password protected, enter password
	 *            here
	 * @return true in case the Pdf is supported else false in all other cases
	 * @throws NGIMException
	 */
	public static boolean isImagePDF(String inputFileName, String password) throws NGIMException {
		// Null arguments throw before any reading. Otherwise the file is opened and checked on
		// every page with the password's bytes in the platform's default charset, and any failure
		// yields false.
		if (null == inputFileName)
			throw new NGIMException(-7055);

		if (null == password)
			throw new NGIMException(-7056);

		RandomInputStreamSource ris = null;
		RandomInputStream inputStream = null;
		try {
			ris = new RandomInputStreamSource(inputFileName);
			inputStream = ris.getStream();
			return PdfImageExtract.isImagePDF(inputStream, password.getBytes());
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (ris != null)
					ris.getStream().close();
			} catch (Exception e) {
				NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks every page of the file without a password, and any failure yields false.
	 */
	public static boolean isImagePDF(String inputFileName) throws NGIMException {
		if (inputFileName == null)
			throw new NGIMException(-7055);

		RandomInputStreamSource ris = null;
		boolean isValid;
		try {
			ris = new RandomInputStreamSource(inputFileName);
			isValid = PdfImageExtract.isImagePDF(ris.getStream());
			return isValid;
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (ris != null)
					ris.getStream().close();
			} catch (Exception e) {
				NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
				e.printStackTrace();
			}
		}
	}

	/* isImagePDF() for a particular page */
	public static boolean isImagePDF(String inputFileName, int iPageNo) throws NGIMException {
		// Checks one page of the named file, and any failure yields false.
		RandomInputStream ris = null;
		boolean isValid = false;

		if (inputFileName == null)
			throw new NGIMException(-7055);

		try {
			ris = new RandomInputStreamSource(inputFileName).getStream();
			isValid = PdfImageExtract.isImagePDF(ris, iPageNo);
			ris.close();
			return isValid;
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * True only when checkPDF returns 1 for every page opened with this password.
	 */
	public static boolean isImagePDF(RandomInputStream riStream, byte[] password) throws NGIMException {
		if (riStream == null)
			throw new NGIMException(-7055);

		if (null == password)
			throw new NGIMException(-7056);

		try {
			if (1 != PdfImageExtract.checkPDF(riStream, 0, password))
				return false;

			return true;
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * True only when checkPDF returns 1 for every page, opened without a password.
	 */
	public static boolean isImagePDF(RandomInputStream riStream) throws NGIMException {
		if (riStream == null)
			throw new NGIMException(-7055);

		try {
			if (1 != PdfImageExtract.checkPDF(riStream, 0, null))
				return false;

			return true;
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			return false;
		}
	}

	/* isImagePDF() for a particular page */
	public static boolean isImagePDF(RandomInputStream inputStream, int iPageNo) throws NGIMException {
		// Checks one page. A page out of range throws -7081 inside the try, which turns into
		// false. Page 0 passes the range test and makes checkPDF check every page.
		if (inputStream == null)
			throw new NGIMException(-7055);

		byte[] var = null;

		try {

			var = inputStream.getByteSource();

			// This reader only counts the pages and is closed again. checkPDF opens its own.
			PdfReader pdfReaderObject = new PdfReader(new RandomAccessFileOrArray(randomAccessFactory.createSource(var)), null);

			if ((iPageNo < 0) || (iPageNo > pdfReaderObject.getNumberOfPages())) {
				throw new NGIMException(-7081);
			}

			pdfReaderObject.close();

			if (1 != PdfImageExtract.checkPDF(inputStream, iPageNo, null))
				return false;

			return true;
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * This API is for getting the Image Object,page and pdf dimension of a PDF page.
	 * 
	 * @param ris
	 *            (RandomInputStream) It is the required RandomInputStream
	 * @param iPageNo
	 *            page number
	 * @return (Map<String, ArrayList<Object>>)returns image object, page and pdf
	 *         dimension
	 * @throws NGIMException
	 * @throws IOException
	 */
	public static Map<String, ArrayList<Object>> retrieveImgObjAndPdfDimension(RandomInputStream ris, int iPageNo) throws NGIMException, IOException {

		// Builds a map keyed by page: "page_N" holds [width, height] with rotation,
		// "page_N_imgObjCount" holds [count], "page_N_imgObj_i" holds four matrix values,
		// "page_N_isTextPresent" holds [true or false], and "page_N_text" holds [text or null]. A
		// failure after opening returns whatever was filled so far.
		if (ris == null) {
			throw new NGIMException(-7055, "\"ris\" cannot be null.");
		}
		PdfReader reader = null;
		Map<String, ArrayList<Object>> mapPageAndImageObjCoordinates = new HashMap<String, ArrayList<Object>>();

		byte[] var = null;

		var = ris.getByteSource();

		try {
			reader = new PdfReader(new RandomAccessFileOrArray(randomAccessFactory.createSource(var)), null);

		} catch (Exception ex) {
			// An exception whose message is "Bad User Password" becomes -7733. Anything else, or
			// no message, becomes -7616.
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ex));
			String msgBadPassword = "Bad User Password";
			String sErrorDes = ex.getMessage();
			if (sErrorDes != null) {
				if (sErrorDes.equalsIgnoreCase(msgBadPassword))
					throw new NGIMException(-7733);
				else
					throw new NGIMException(-7616);
			} else
				throw new NGIMException(-7616);
		}

		if ((iPageNo <= 0) || (iPageNo > reader.getNumberOfPages())) {
			throw new NGIMException(-7081, "\"iPageNo\" is invalid.");
		}

		try {
			PdfDictionary pdfObjPage = reader.getPageN(iPageNo);

			// add pdf dimension
			ArrayList<Object> pdfDimensions = new ArrayList<Object>();
			pdfDimensions.add((double) reader.getPageSizeWithRotation(pdfObjPage).getWidth());
			pdfDimensions.add((double) reader.getPageSizeWithRotation(pdfObjPage).getHeight());

			mapPageAndImageObjCoordinates.put("page_" + iPageNo, pdfDimensions);

			PdfReaderContentParser parser = new PdfReaderContentParser(reader);

			ImageCoordinatesRenderListener imgRendrLsnr = new ImageCoordinatesRenderListener();
			// The listener appends to a static list, so a new list is assigned right before each
			// parse.
			ImageCoordinatesRenderListener.rectangle = new ArrayList<>();

			parser.processContent(iPageNo, imgRendrLsnr);

			// add num of image object
			ArrayList<Object> arrImgObjCount = new ArrayList<Object>();
			arrImgObjCount.add((double) ImageCoordinatesRenderListener.rectangle.size());
			mapPageAndImageObjCoordinates.put("page_" + iPageNo + "_imgObjCount", arrImgObjCount);

			for (int i = 0; i < ImageCoordinatesRenderListener.rectangle.size(); i++) {
				ArrayList<Object> arrImgObjCoordinates = new ArrayList<Object>();
				// The four values are the image matrix's e, f, a and d. "200 0 0 100 50 60 cm"
				// gives [50, 60, 200, 100].
				arrImgObjCoordinates.add(ImageCoordinatesRenderListener.rectangle.get(i).get(0));
				arrImgObjCoordinates.add(ImageCoordinatesRenderListener.rectangle.get(i).get(1));
				arrImgObjCoordinates.add(ImageCoordinatesRenderListener.rectangle.get(i).get(2));
				arrImgObjCoordinates.add(ImageCoordinatesRenderListener.rectangle.get(i).get(3));

				mapPageAndImageObjCoordinates.put("page_" + iPageNo + "_imgObj_" + (i + 1), arrImgObjCoordinates);
			}

			// A second parse of the same page gathers its text. Empty text is stored as false with
			// a null text.
			SimpleTextExtractionStrategy simpleTextExtractionStrategy = parser.processContent(iPageNo, new SimpleTextExtractionStrategy());

			ArrayList<Object> arrIsText = new ArrayList<Object>();
			ArrayList<Object> arrText = new ArrayList<Object>();

			String strExtractedText = simpleTextExtractionStrategy.getResultantText();
			if (strExtractedText.length() > 0) {
				arrIsText.add(true);
				arrText.add(strExtractedText);
			} else {
				arrIsText.add(false);
				arrText.add(null);
			}
			mapPageAndImageObjCoordinates.put("page_" + iPageNo + "_isTextPresent", arrIsText);
			mapPageAndImageObjCoordinates.put("page_" + iPageNo + "_text", arrText);

		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));

			return mapPageAndImageObjCoordinates;

		} finally {
			if (reader != null)
				reader.close();

		}

		return mapPageAndImageObjCoordinates;

	}

	/**
	 * Same map as the single-page form, built for every page from 1 to the last.
	 */
	public static Map<String, ArrayList<Object>> retrieveImgObjAndPdfDimension(RandomInputStream ris) throws NGIMException, IOException {

		if (ris == null) {
			throw new NGIMException(-7055, "\"ris\" cannot be null.");
		}
		PdfReader reader = null;

		Map<String, ArrayList<Object>> mapPageAndImageObjCoordinates = new HashMap<String, ArrayList<Object>>();

		byte[] var = null;

		var = ris.getByteSource();

		try {
			reader = new PdfReader(new RandomAccessFileOrArray(randomAccessFactory.createSource(var)), null);

		} catch (Exception ex) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(ex));
			String msgBadPassword = "Bad User Password";
			String sErrorDes = ex.getMessage();
			if (sErrorDes != null) {
				if (sErrorDes.equalsIgnoreCase(msgBadPassword))
					throw new NGIMException(-7733);
				else
					throw new NGIMException(-7616);
			} else
				throw new NGIMException(-7616);
		}

		int iStartPageNo = 1, iEndPageNo = reader.getNumberOfPages();

		try {
			for (int iPage = iStartPageNo; iPage <= iEndPageNo; iPage++) {

				PdfDictionary pdfObjPage = reader.getPageN(iPage);

				// add pdf dimension
				ArrayList<Object> pdfDimensions = new ArrayList<Object>();
				pdfDimensions.add((double) reader.getPageSizeWithRotation(pdfObjPage).getWidth());
				pdfDimensions.add((double) reader.getPageSizeWithRotation(pdfObjPage).getHeight());

				mapPageAndImageObjCoordinates.put("page_" + iPage, pdfDimensions);

				PdfReaderContentParser parser = new PdfReaderContentParser(reader);

				ImageCoordinatesRenderListener imgRendrLsnr = new ImageCoordinatesRenderListener();
				ImageCoordinatesRenderListener.rectangle = new ArrayList<>();

				parser.processContent(iPage, imgRendrLsnr);

				// add num of image object
				ArrayList<Object> arrImgObjCount = new ArrayList<>();
				arrImgObjCount.add((double) ImageCoordinatesRenderListener.rectangle.size());
				mapPageAndImageObjCoordinates.put("page_" + iPage + "_imgObjCount", arrImgObjCount);

				for (int i = 0; i < ImageCoordinatesRenderListener.rectangle.size(); i++) {
					ArrayList<Object> arrImgObjCoordinates = new ArrayList<>();
					arrImgObjCoordinates.add(ImageCoordinatesRenderListener.rectangle.get(i).get(0));
					arrImgObjCoordinates.add(ImageCoordinatesRenderListener.rectangle.get(i).get(1));
					arrImgObjCoordinates.add(ImageCoordinatesRenderListener.rectangle.get(i).get(2));
					arrImgObjCoordinates.add(ImageCoordinatesRenderListener.rectangle.get(i).get(3));

					mapPageAndImageObjCoordinates.put("page_" + iPage + "_imgObj_" + (i + 1), arrImgObjCoordinates);
				}

				ArrayList<Object> arrIsText = new ArrayList<>();
				ArrayList<Object> arrText = new ArrayList<>();
				SimpleTextExtractionStrategy simpleTextExtractionStrategy = parser.processContent(iPage, new SimpleTextExtractionStrategy());

				String strExtractedText = simpleTextExtractionStrategy.getResultantText();
				if (strExtractedText.length() > 0) {
					arrIsText.add(true);
					arrText.add(strExtractedText);
				} else {
					arrIsText.add(false);
					arrText.add(null);
				}
				mapPageAndImageObjCoordinates.put("page_" + iPage + "_isTextPresent", arrIsText);
				mapPageAndImageObjCoordinates.put("page_" + iPage + "_text", arrText);
			}
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));

			return mapPageAndImageObjCoordinates;

		} finally {
			if (reader != null)
				reader.close();
		}

		return mapPageAndImageObjCoordinates;
	}

	/**
	 * Support check over one page (iPageNo > 0) or every page (0). It returns 1 only when each
	 * page checked has exactly one image that passes the size, text, mask, filter, depth and
	 * color-space tests, and otherwise the code of the first failure. Opening errors return -7733
	 * or -7616, and other exceptions -1. It also fills the static dimension arrays.
	 */
	private static int checkPDF(RandomInputStream ris, int iPageNo, byte[] password) {
		if (ris == null)
			return -7055;

		PdfReader reader = null;
		byte[] var = null;
		try {
			var = ris.getByteSource();

			try {

				reader = new PdfReader(new RandomAccessFileOrArray(randomAccessFactory.createSource(var)), password);
			} catch (Exception e) {
				NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
				String msgBadPassword = "Bad User Password";
				String sErrorDes = e.getMessage();
				if (sErrorDes != null) {
					if (sErrorDes.equalsIgnoreCase(msgBadPassword))
						return -7733;
					else
						return -7616;
				} else
					return -7616;
			}

			int iStartPageNo = 1, iEndPageNo = reader.getNumberOfPages();

			if (iPageNo != 0) {
				iEndPageNo = iStartPageNo = iPageNo;
			}

			// The arrays are sized to the last page checked, and each page fills index page-1.
			renderedDimensionHeight = new double[iEndPageNo];
			renderedDimensionWidth = new double[iEndPageNo];
			actualDimensionHeight = new double[iEndPageNo];
			actualDimensionWidth = new double[iEndPageNo];
			for (int iPage = iStartPageNo; iPage <= iEndPageNo; iPage++) {
				PdfDictionary pageDictionary = reader.getPageN(iPage);
				isFormCTMSupported = true;
				isThumbnailPresent = false;
				Set<ImageXObject> images = findImageObjectsInPage(pageDictionary);

				if (images == null || images.isEmpty()) {
					NIPLJ.IPLog.ipLog.severe("PDF does not contain Image Object on page: " + iPage);
					return -7725;
				} else if (images.size() > 1) {
					NIPLJ.IPLog.ipLog.severe("PDF contains multiple Image Object on page: " + iPage);
					return -7726;
				}

				ImageXObject image = images.iterator().next();

				// toString never returns null, so both branches always run. The values are read
				// back from "[Height=h, Width=w]": the part before the comma gives h and the part
				// after gives w. An image without a pixel size has a null actualDimension, so this
				// throws, and the outer catch returns -1.
				if (null != image.renderedDimension.toString()) {
					renderedDimensionHeight[iPage - 1] = Double.parseDouble(image.renderedDimension.toString().split(",")[0].split("=")[1]);
					renderedDimensionWidth[iPage - 1] = Double.parseDouble(image.renderedDimension.toString().split(",")[1].split("=")[1].split("]")[0]);
				}
				if (null != image.actualDimension.toString()) {
					actualDimensionHeight[iPage - 1] = Double.parseDouble(image.actualDimension.toString().split(",")[0].split("=")[1]);
					actualDimensionWidth[iPage - 1] = Double.parseDouble(image.actualDimension.toString().split(",")[1].split("=")[1].split("]")[0]);
				}
				PdfStream stream2 = (PdfStream) image.xObject;
				// A dictionary /DecodeParms that holds a /Predictor rejects the page with -7728.
				if (stream2.contains(PdfName.DECODEPARMS)) {
					if (stream2.get(PdfName.DECODEPARMS).isDictionary()) {
						PdfDictionary imgDecodeParmsDict = (PdfDictionary) stream2.get(PdfName.DECODEPARMS);
						if (imgDecodeParmsDict.get(new PdfName("Predictor")) != null) {
							return -7728;
						}
					}
				}

				float height = reader.getPageSizeWithRotation(pageDictionary).getHeight();
				float width = reader.getPageSizeWithRotation(pageDictionary).getWidth();

				// Rendered size compared with page size. When either side is under 70%, or a
				// thumbnail was seen, any text on the page rejects it (-7737), and a text-free
				// page is rejected if the image covers under 49% of its area (-7748). A 400×600
				// image on a 612×792 page: 400/612 ≈ 0.65 triggers the test, and area
				// 240000/484704 ≈ 0.495 passes.
				double thresholdH = (image.renderedDimension.height / height);
				double thresholdW = (image.renderedDimension.width / width);
				boolean heightNot70 = Double.compare(thresholdH, 0.7) < 0;
				boolean widthNot70 = Double.compare(thresholdW, 0.7) < 0;

				if (heightNot70 || widthNot70 || isThumbnailPresent) {
					NIPLJ.IPLog.ipLog.warning("Size of Image does not fit into 70% height/width threshold. Checking Text Presence.");
					PdfReaderContentParser pdfReader = new PdfReaderContentParser(reader);

					SimpleTextExtractionStrategy simpleTextExtractionStrategy = pdfReader.processContent(iPage, new SimpleTextExtractionStrategy());

					String strExtractedText = simpleTextExtractionStrategy.getResultantText();

					if (strExtractedText.length() > 0) {
						NIPLJ.IPLog.ipLog.severe("PDF Contains Text.");
						return -7737;

					} else {
						double absImgWidth = image.renderedDimension.height * image.renderedDimension.width;
						double absPDFWidth = height * width;
						double absImgAreaInPercentage = (absImgWidth / absPDFWidth);

						// image covering less than 49% of the page
						if (absImgAreaInPercentage < 0.49f) {
							NIPLJ.IPLog.ipLog.severe("PDF Contains small image.");
							return -7748;
						} else {
							NIPLJ.IPLog.ipLog.warning("PDF does not contain Text.");
						}
					}
				}
				String compStr = null;
				try {
					// In order: /SMask gives -7726, /Mask -7743, no /Filter -7725, a missing or
					// 2-bit BitsPerComponent -7665, /JPXDecode -7734, RunLengthDecode anywhere in
					// the filter text -7731, and Separation or DeviceCMYK anywhere in the color
					// space -7738 or -7730.
					if (stream2.get(PdfName.SMASK) != null) {
						return -7726;
					}

					if (stream2.get(PdfName.MASK) != null) {
						return -7743;
					}
					PdfObject pdo = stream2.get(PdfName.FILTER);
					if (pdo == null) {
						return -7725;
					}
					if (!stream2.contains(PdfName.BITSPERCOMPONENT) || stream2.getAsNumber(PdfName.BITSPERCOMPONENT).intValue() == 2) {
						return -7665;
					}
					compStr = stream2.get(PdfName.FILTER).toString();
					if (compStr.equals("/JPXDecode")) {
						return -7734;
					}
					if (compStr.contains("/RunLengthDecode")) {
						return -7731;
					}
					PdfObject colorspaceobj = resolveObject(stream2.get(PdfName.COLORSPACE));
					if (colorspaceobj != null) {
						if (colorspaceobj.isArray()) {
							NIPLJ.IPLog.ipLog.info("ColorSpace Object is Array.");
							for (PdfObject refObj : (PdfArray) colorspaceobj) {
								PdfObject cspObj = resolveObject(refObj);
								NIPLJ.IPLog.ipLog.severe("ColorSpace is: " + cspObj);
								if (PdfName.SEPARATION.equals(cspObj)) {
									return -7738;
								}
								if (PdfName.DEVICECMYK.equals(cspObj)) {
									return -7730;
								}
							}
						} else {
							NIPLJ.IPLog.ipLog.info("ColorSpace Object is Value.");
							NIPLJ.IPLog.ipLog.severe("ColorSpace is: " + colorspaceobj);
							if (PdfName.SEPARATION.equals(colorspaceobj)) {
								return -7738;
							}
							if (PdfName.DEVICECMYK.equals(colorspaceobj)) {
								return -7730;
							}
						}
					}
				} catch (Exception e) {
					NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
				}
				// An exception inside the tests above is only logged. If it struck before the
				// filter name was read, compStr is still null and the page returns -7732.
				if (compStr == null)
					return -7732;
			}
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			return -1;
		} finally {
			if (reader != null)
				reader.close();
		}
		return 1;
	}

	/**
	 * Extracts the properties of the single image on a PDF page, such as
	 * resolution, size and filter.
	 * 
	 * @param riss
	 *            (RandomInputStream)
	 * @param password
	 * @param iPageNo
	 *            page number
	 * @return the PdfProperties instance containing basic properties required for
	 *         image extraction such as resolution, filter etc.
	 * @throws NGIMException
	 */

	public static PdfProperties extractImagePDFProperties(RandomInputStream riss, byte[] password, int iPageNo) throws NGIMException, IOException {

		// Runs the same single-image and size-and-text tests as checkPDF, without the thumbnail
		// condition and throwing instead of returning codes. It then fills PdfProperties with the
		// resolution, the pixel size, the page size and a filter class.
		if (riss == null)
			throw new NGIMException(-7055, "\"riss\" cannot be null.");

		PdfReader reader = null;
		PdfProperties prop = new PdfProperties();
		try {
			byte[] var = null;
			var = riss.getByteSource();

			try {

				reader = new PdfReader(new RandomAccessFileOrArray(randomAccessFactory.createSource(var)), password);
			} catch (Exception e) {
				NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
				String msgBadPassword = "Bad User Password";
				String sErrorDes = e.getMessage();
				if (sErrorDes != null) {
					if (sErrorDes.equalsIgnoreCase(msgBadPassword))
						throw new NGIMException(-7733, "\"pwd\" Bad User Password.");
					else
						throw new NGIMException(-7616, "Error in opening the PDF.");
				} else
					throw new NGIMException(-7616, "Error in opening the PDF.");
			}

			if ((iPageNo <= 0) || (iPageNo > reader.getNumberOfPages()))
				throw new NGIMException(-7082, "\"PageNo\" is Invalid.");

			PdfDictionary pageDictionary = reader.getPageN(iPageNo);
			// The flag is reset before the walk, as in extractImageData.
			PdfImageExtract.isFormCTMSupported = true;
			Set<ImageXObject> images = findImageObjectsInPage(pageDictionary);

			if (images == null || images.isEmpty()) {
				NIPLJ.IPLog.ipLog.severe("PDF does not contain Image Object on page: " + iPageNo);
				throw new NGIMException(-7725, "PDF does not contain Image Object");
			} else if (images.size() > 1) {
				NIPLJ.IPLog.ipLog.severe("PDF contains multiple Image Object on page: " + iPageNo);
				throw new NGIMException(-7726, "PDF contains multiple Image Object on page");
			}

			ImageXObject image = images.iterator().next();

			float height = reader.getPageSizeWithRotation(pageDictionary).getHeight();
			float width = reader.getPageSizeWithRotation(pageDictionary).getWidth();

			double thresholdH = (image.renderedDimension.height / height);
			double thresholdW = (image.renderedDimension.width / width);
			boolean heightNot70 = Double.compare(thresholdH, 0.7) < 0;
			boolean widthNot70 = Double.compare(thresholdW, 0.7) < 0;

			if (heightNot70 || widthNot70) {
				NIPLJ.IPLog.ipLog.warning("Size of Image does not fit into 70% height/width threshold. Checking Text Presence.");
				PdfReaderContentParser pdfReader = new PdfReaderContentParser(reader);

				SimpleTextExtractionStrategy simpleTextExtractionStrategy = pdfReader.processContent(iPageNo, new SimpleTextExtractionStrategy());

				String strExtractedText = simpleTextExtractionStrategy.getResultantText();

				if (strExtractedText.length() > 0) {
					NIPLJ.IPLog.ipLog.severe("PDF Contains Text.");
					throw new NGIMException(-7737, "PDF Contains Text");

				} else {
					double absImgWidth = image.renderedDimension.height * image.renderedDimension.width;
					double absPDFWidth = height * width;
					double absImgAreaInPercentage = (absImgWidth / absPDFWidth);
					if (absImgAreaInPercentage < 0.49f) {
						NIPLJ.IPLog.ipLog.severe("PDF Contains small image.");

						throw new NGIMException(-7748, "PDF Contains small image.");

					} else {
						NIPLJ.IPLog.ipLog.warning("PDF does not contain Text.");
					}

				}

			}

			// Resolution is pixels × 72 over rendered points, rounded, so 1700 pixels drawn across
			// 612 points gives 200.
			prop.setXResolution((int) (image.actualDimension.width * 72 / image.renderedDimension.width + 0.5));
			prop.setYResolution((int) (image.actualDimension.height * 72 / image.renderedDimension.height + 0.5));
			prop.setHeight((int) image.actualDimension.height);
			prop.setWidth((int) image.actualDimension.width);
			prop.setPDFPageHeight(height);
			prop.setPDFPageWidth(width);

			PRStream stream2 = (PRStream) image.xObject;
			PdfObject pododta = stream2.get(PdfName.FILTER);
			if (pododta == null) {
				NIPLJ.IPLog.ipLog.severe("Filter not found");
				throw new NGIMException(-6010, "Filter not found");
			}
			// For a filter array, a leading Flate filter is passed over to element 1, and so is a
			// leading ASCII85 or A85 one. [/FlateDecode /DCTDecode] classifies as DCT, and
			// [/ASCII85Decode /CCITTFaxDecode] as CCITT.
			if (pododta.isArray()) {
				PdfArray filterArray = stream2.getAsArray(PdfName.FILTER);
				pododta = filterArray.getDirectObject(0);
				if (PdfName.FLATEDECODE.toString().equals(pododta.toString())) {
					pododta = filterArray.getDirectObject(1);
				}
				if (PdfName.ASCII85DECODE.toString().equals(pododta.toString()) || (pododta.toString()).equalsIgnoreCase("/A85")) {
					pododta = filterArray.getDirectObject(1);
				}
			}
			if (PdfName.DCTDECODE.toString().equals(pododta.toString()) || (pododta.toString()).equals("/DCT")) {
				prop.setFilter(PdfProperties.PdfFilter.DCTDECODE);
			} else if (("/LZWDecode").equals(pododta.toString())) {
				prop.setFilter(PdfProperties.PdfFilter.LZWDECODE);
			} else if (PdfName.CCITTFAXDECODE.toString().equals(pododta.toString())) {
				prop.setFilter(PdfProperties.PdfFilter.CCITTFAXDECODE);
			} else if ("/JBIG2Decode".equals(pododta.toString())) {
				prop.setFilter(PdfProperties.PdfFilter.JBIG2DECODE);
			} else if ("/FlateDecode".equals(pododta.toString())) {
				prop.setFilter(PdfProperties.PdfFilter.FLATEDECODE);

			} else {
				prop.setFilter(PdfProperties.PdfFilter.UNKNOWN);
			}

		} finally {
			// Closing the reader
			if (reader != null)
				reader.close();
		}

		return prop;
	}

	/**
	 * Rebuilds one page as a new single-page PDF and sets its /CropBox to a rectangle given in
	 * image pixels, measured from the top. The rectangle is scaled to page points by page size
	 * over pixel size. Example: a 2550×3300 image on a 612×792 page with x=255, y=330, width=1275,
	 * height=1650 gives the box 61, 317, 367, 713.
	 */
	public static void cropImagePdf(String inputFile, int iPage, float x, float y, float width, float height, String croppedPdf) throws NGIMException, Exception {

		PdfReader reader = null;

		try {
			int iImageHeightPx = 0;
			int iImageWidthPx = 0;
			float left = 0;
			float top = 0;
			int iAftX = 0;
			int iAftCoorY = 0;
			int iAfterHeight = 0;
			int iAftWidth = 0;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			NIPLJ.IPLog.ipLog.info("Input PdfFile." + inputFile);
			NIPLJ.IPLog.ipLog.info("output PdfFile." + croppedPdf);

			NIPLJ.IPLog.ipLog.info("PageNo." + iPage);
			NIPLJ.IPLog.ipLog.info("x1 " + x + " y1 " + y + "width  " + width + " height  " + height);

			// Reading the input PDF
			reader = createReader(inputFile, null);

			int index = reader.getNumberOfPages();

			// Pages count from 1. Anything outside 1 to the page count throws.
			if (iPage < 1 || iPage > index)
				throw new NGIMException("Invalid Pdf PageNo");
			PdfDictionary resourcedict = (PdfDictionary) PdfReader.getPdfObject(reader.getPageN(iPage).get(PdfName.RESOURCES));

			PdfDictionary dict = (PdfDictionary) PdfReader.getPdfObject(resourcedict.get(PdfName.XOBJECT));

			// Every indirect XObject on the page overwrites the pixel size, so the last one
			// iterated sets the scale.
			for (PdfName s2 : dict.getKeys()) { // loop through the image XObject

				PdfObject obj = dict.get(s2);

				if (obj.isIndirect()) {
					PdfDictionary tg = (PdfDictionary) PdfReader.getPdfObject(obj);
					iImageHeightPx = tg.getAsNumber(PdfName.HEIGHT).intValue();
					iImageWidthPx = tg.getAsNumber(PdfName.WIDTH).intValue();

					NIPLJ.IPLog.ipLog.info("Image Height.." + iImageHeightPx);
					NIPLJ.IPLog.ipLog.info("Image Width.." + iImageWidthPx);

				}

			}

			Document document = new Document(reader.getPageSizeWithRotation(iPage));
			PdfWriter writer = PdfWriter.getInstance(document, baos);
			document.open();
			PdfContentByte cb = writer.getDirectContent();
			document.setPageSize(reader.getPageSizeWithRotation(iPage));
			document.newPage();

			PdfImportedPage page = writer.getImportedPage(reader, iPage);
			int rotation = reader.getPageRotation(iPage);
			// For /Rotate 90 or 270 the imported page is placed with the quarter-turn matrix (0,
			// -1, 1, 0), raised by the rotated page height, so it stands upright in the rotated
			// page size. Other pages are placed unchanged.
			if (rotation == 90 || rotation == 270) {
				cb.addTemplate(page, 0, -1, 1, 0, 0, reader.getPageSizeWithRotation(iPage).getHeight());
			} else {
				cb.addTemplate(page, 1, 0, 0, 1, 0, 0);
			}

			float pageHeight = reader.getPageSizeWithRotation(iPage).getHeight();
			float pageWidth = reader.getPageSizeWithRotation(iPage).getWidth();

			NIPLJ.IPLog.ipLog.info("PdfPage Width.." + pageWidth);

			NIPLJ.IPLog.ipLog.info("PdfPage Heightth.." + pageHeight);

			float width_prop = pageWidth;
			float height_prop = pageHeight;

			// convert the pixel rectangle of the image to page units
			iAftX = (int) ((x / iImageWidthPx) * width_prop);

			// Each pixel value is scaled by page size over pixel size and truncated: 330/3300·792
			// = 79.2 becomes 79.
			iAftCoorY = (int) ((y / iImageHeightPx) * height_prop);

			iAfterHeight = (int) ((height / iImageHeightPx) * height_prop);
			iAftWidth = (int) ((width / iImageWidthPx) * width_prop);

			// PDF y grows upward, so the box's lower edge is page height - top offset - height and
			// its upper edge page height - top offset. The variables named top and bottom hold
			// those lower and upper values.
			left = iAftX;
			top = pageHeight - iAftCoorY - iAfterHeight;
			float right = iAftWidth + iAftX;
			float bottom = pageHeight - iAftCoorY;

			PdfRectangle newRect = new PdfRectangle(left, top, right, bottom);
			// Closing the document completes the in-memory PDF, which is then reopened so the crop
			// box can be set on its first page.
			document.close();

			PdfReader reader1 = new PdfReader(new RandomAccessFileOrArray(randomAccessFactory.createSource(baos.toByteArray())), null);
			PdfDictionary dict1 = reader1.getPageN(1);
			dict1.put(PdfName.CROPBOX, newRect);

			FileOutputStream f1 = new FileOutputStream(croppedPdf);
			// The stamper writes the changed page dictionary out to croppedPdf.
			PdfStamper stamper = new PdfStamper(reader1, f1);
			stamper.close();
			reader1.close();
			reader.close();
			f1.close();
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));

			e.printStackTrace();
			throw e;

		} finally {
			if (reader != null) {
				reader.close();

			}

		}

	}

	/**
	 * Retrieves the image of a PDF page from a part of a file.
	 * 
	 * @param sInputFile
	 * @param iStartOffset
	 * @param iLength
	 * @param iPageNo
	 * @return the image data, or null on failure
	 * @throws NGIMException
	 * @throws Exception
	 */
	@Deprecated
	public static byte[] RetrieveISPagePDF(String sInputFile, int iStartOffset, int iLength, int iPageNo) throws NGIMException, Exception {
		// Rejects a null path, a negative offset or length, an offset equal to the length, and an
		// offset greater than the length. It then delegates to the five-argument overload. Every
		// failure, these included, is logged and gives null.
		try {
			if (sInputFile == null)
				throw new NGIMException(-7055);
			if (iStartOffset < 0 || iLength < 0)
				throw new NGIMException(-7056);
			if (iStartOffset == iLength)
				throw new NGIMException(-7057);

			if (iStartOffset > iLength)
				throw new NGIMException(-7058);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			RetrieveISPagePDF(sInputFile, iStartOffset, iLength, iPageNo, stream);
			stream.close();
			return stream.toByteArray();
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @param riss
	 * @param iStartOffset
	 *            (int)
	 * @param iLength
	 *            (int)
	 * @param iPageNo
	 * @return the image data, or null on failure
	 * @throws NGIMException
	 *             -7055 : if the RandomInputStream is NULL
	 * @throws NGIMException
	 *             -7056 : if iStartOffset or iLength < 0
	 * @throws NGIMException
	 *             -7057 : if iStartOffset == iLength
	 * @throws NGIMException
	 *             -7058 : if iStartOffset > iLength
	 * @throws Exception
	 */

	public static byte[] RetrieveISPagePDF(RandomInputStream riss, int iStartOffset, int iLength, int iPageNo) throws NGIMException, Exception {
		// Checks offset and length the same way, but the extraction then works on the stream's
		// whole byte source, not on that range.
		try {
			if (riss == null)
				throw new NGIMException(-7055);
			if (iStartOffset < 0 || iLength < 0)
				throw new NGIMException(-7056);
			if (iStartOffset == iLength)
				throw new NGIMException(-7057);

			if (iStartOffset > iLength)
				throw new NGIMException(-7058);
			byte pdfData[] = new byte[iLength];
			pdfData = ExtractImages(riss.getByteSource(), iPageNo);

			if (pdfData == null) {
				NIPLJ.IPLog.ipLog.info("Extracted byte Array is null");
			}
			return pdfData;
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @param riss
	 *            (RandomInputStream)
	 * @return 1 if the PDF is supported, else an error code
	 * @throws NGIMException
	 */

	public static int checkPDFSupport(RandomInputStream riss) throws NGIMException {
		if (riss == null)
			return -7055;
		try {
			// Delegates to checkPDF over every page without a password.
			return checkPDF(riss, 0, null);

		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
			return -1;
		}

	}

	/**
	 * @param sInputFile
	 *            (String)
	 * @param iStartOffset
	 *            (int)
	 * @param iLength
	 *            (int)
	 * @param iPageNo
	 * @param outputStream
	 *            (OutputStream)
	 * @throws NGIMException
	 *             -7351 : If the sInputFile is null or empty
	 * @throws NGIMException
	 *             -7372 : If the iStartOffset is less than zero(0) or not less
	 *             than the File length
	 * @throws NGIMException
	 *             -7373 : If the iLength is less than zero(0) or the sum of
	 *             iStartOffset and iLength is greater than the File length
	 * @throws NGIMException
	 *             -7355 : If the outputStream is null
	 * @throws NGIMException
	 *             -7371 : If the file does not exist
	 * @throws Exception
	 */

	public static void RetrieveISPagePDF(String sInputFile, int iStartOffset, int iLength, int iPageNo, OutputStream outputStream)
			throws NGIMException, Exception {
		// Reads iLength bytes starting at iStartOffset of the file, so a PDF held inside a larger
		// file can be read, and extracts the page's image into outputStream. For the sentinel the
		// rendered page is appended. Any other code throws NGIMPdfException -7642. Every exception
		// is logged and rethrown.
		DataInputStream dIS = null;
		try {
			if (sInputFile == null || sInputFile.trim().length() == 0)
				throw new NGIMException(-7351, "\"inputFile\" cannot be null or empty.");
			if (iStartOffset < 0)
				throw new NGIMException(-7372, "\"startOffset\" cannot be less than zero(0).");
			if (iLength < 0)
				throw new NGIMException(-7373, "\"length\" cannot be less than zero(0).");

			if (outputStream == null)
				throw new NGIMException(-7355, "\"outputstream\" cannot be null.");

			File f = new File(sInputFile);
			if (!f.exists())
				throw new NGIMException(-7371, "\"" + sInputFile + "\" does not exists.");
			long datalength = f.length();
			// The offset must lie inside the file and offset + length must not pass its end: in a
			// 1000-byte file, offset 900 with length 200 throws -7373.
			if (iStartOffset >= datalength) {
				throw new NGIMException(-7372, "startOffset:" + iStartOffset + " is greater than file size:" + datalength);
			} else if (iStartOffset + iLength > datalength) {
				throw new NGIMException(-7373, "startOffset + length:" + (iStartOffset + iLength)
						+ " is greater than file size:" + datalength);
			}

			byte[] fData = new byte[iLength];
			dIS = new DataInputStream(new FileInputStream(f));
			dIS.skipBytes(iStartOffset);
			dIS.readFully(fData);
			dIS.close();
			dIS = null;

			// The reader made here is handed to extractImageData and not kept.
			int iReturn = PdfImageExtract.extractImageData(
					new PdfReader(new RandomAccessFileOrArray(randomAccessFactory.createSource(fData)), null), iPageNo,
					outputStream);
			if (iReturn == NGIM_SUCCESS || iReturn == imagesContainingCTM) {
				if (iReturn == imagesContainingCTM) {
					ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
					PdfImageExtract.RetrieveISPageVectorPDF(fData, null, iPageNo, 96, stream1);
					outputStream.write(stream1.toByteArray());
					outputStream.flush();
				}
			} else {
				throw new NGIMPdfException(-7642);
			}
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			throw e;
		} finally {
			if (dIS != null) {
				dIS.close();
			}
		}
	}

	/**
	 * Splits an RGB triplet palette into red, green and blue arrays of length/3 entries and builds
	 * an IndexColorModel of the given depth. A 6-byte palette makes 2 entries. A failure is logged
	 * and null returned.
	 */
	private static IndexColorModel getColorModel(byte[] palette, int bdepth) {
		IndexColorModel retModel = null;
		try {
			int imap = palette.length / 3;// number of entries in each color component

			byte[] a1, a2, a3;
			a1 = new byte[imap];
			a2 = new byte[imap];
			a3 = new byte[imap];
			int a = 0;
			for (int q = 0; a < palette.length; a = a + 3, q++) {
				a1[q] = palette[a]; // red
				a2[q] = palette[a + 1]; // green
				a3[q] = palette[a + 2]; // blue
			}

			retModel = new IndexColorModel(bdepth, imap, a1, a2, a3);

		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
		}
		return retModel;
	}

	public static int getNumberOfPages(String inputFile) throws NGIMException, Exception {
		return getNumberOfPages(inputFile, null);
	}

	/**
	 * The password is turned into bytes with the platform's default charset. A failure to open the
	 * file is logged and 0 returned.
	 */
	public static int getNumberOfPages(String inputFile, String userPwd) throws NGIMException, Exception {
		int iNos = 0;
		PdfReader reader = null;
		byte[] bytePassword = null;
		if (userPwd != null)
			bytePassword = userPwd.getBytes();
		try {
			if (inputFile == null)
				throw new NGIMException(-7055);
			reader = createReader(inputFile, bytePassword);
			iNos = reader.getNumberOfPages();
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return iNos;
	}

	/**
	 * Counts the pages of the stream's byte source, and any failure returns 0.
	 */
	public static int getNumberOfPages(RandomInputStream riss) throws NGIMException, Exception {
		int iNos = 0;
		PdfReader reader = null;
		try {
			if (riss == null)
				throw new NGIMException(-7055);
			reader = new PdfReader(new RandomAccessFileOrArray(randomAccessFactory.createSource(riss.getByteSource())), null);

			iNos = reader.getNumberOfPages();
		} catch (Exception e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			e.printStackTrace();
		} finally {
			if (reader != null)
				reader.close();
		}
		return iNos;
	}

	/**
	 * Extracts the image of every page in the given range and writes the pages,
	 * each converted back to PDF, to the output stream.
	 * 
	 * @param inputPdf
	 * @param startPageNo
	 * @param endPageNo
	 * @param outStream
	 * @throws Exception
	 */
	public static void extractPageRange(byte[] inputPdf, int startPageNo, int endPageNo, ByteArrayOutputStream outStream)
			throws Exception {
		// When the range covers the whole document, the input bytes are copied out unchanged.
		// Otherwise each page's image is extracted, or rendered for the sentinel, converted into a
		// one-page PDF by convertImageToPDF, and appended through PdfCopy.
		if (inputPdf == null)
			throw new NGIMException(-7351, "\"inputPdf\" cannot be null");
		if (inputPdf.length == 0)
			throw new NGIMException(-7371, "\"inputPdf\" cannot be empty.");
		if (null == outStream)
			throw new NGIMException(-7354, "\"outputStream\" cannot be null.");

		RandomAccessFileOrArray ipFile = null;
		PdfReader pdfReader = null;
		ByteArrayOutputStream mediaStream = null;

		RandomAccessFileOrArray mediaFile = null;
		PdfReader mediaReader = null;

		NGIP_PDFImplementation dummyObj = new NGIP_PDFImplementation();

		Document document = null;
		PdfCopy writer = null;
		int copied = 0;

		try {

			ipFile = new RandomAccessFileOrArray(randomAccessFactory.createSource(inputPdf));
			pdfReader = new PdfReader(ipFile, null);
			int totPags = pdfReader.getNumberOfPages();
			if (startPageNo <= 0 || startPageNo > totPags) {
				throw new NGIMException(-7372, "Start page number is invalid.");
			}
			if (endPageNo <= 0 || endPageNo > totPags || endPageNo < startPageNo) {
				throw new NGIMException(-7373, "End page number is invalid.");
			}

			if (startPageNo == 1 && endPageNo == totPags) {
				outStream.write(inputPdf);
			} else {
				document = new Document();
				writer = new PdfCopy(document, outStream);
				document.open();

				int i;
				int iReturn;
				for (i = startPageNo; i <= endPageNo; i++) {
					mediaStream = new ByteArrayOutputStream();
					// One reader serves every page. extractImageData resets the form flag for each
					// page itself.
					iReturn = PdfImageExtract.extractImageData(pdfReader, i, mediaStream);
					if (iReturn != NGIM_SUCCESS && iReturn != imagesContainingCTM) {
						throw new NGIMException(-7642, "image extraction failed for page " + i);
					}
					if (iReturn == imagesContainingCTM) {
						PdfImageExtract.renderVectorPage(inputPdf, null, i, 96, mediaStream);
					}
					mediaStream = dummyObj.convertImageToPDF(mediaStream);

					byte[] pdfbytes = mediaStream.toByteArray();
					mediaStream.close();
					mediaStream = null;

					mediaFile = new RandomAccessFileOrArray(randomAccessFactory.createSource(pdfbytes));
					mediaReader = new PdfReader(mediaFile, null);
					writer.addPage(writer.getImportedPage(mediaReader, 1));

					writer.flush();
					copied++;

					mediaReader.close();

					mediaReader = null;
					mediaFile = null;
				}
				pdfReader.close();
				pdfReader = null;
				ipFile = null;
			}

		} catch (Exception e) {

			// reset drops any partial output before the exception is rethrown, with a
			// DocumentException wrapped as NGIMException.
			outStream.reset();
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			if (e instanceof DocumentException)
				throw new NGIMException(e.getMessage());
			else
				throw e;
		} catch (Error e) {
			outStream.reset();
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			throw e;
		} finally {
			if (mediaStream != null) {
				mediaStream.close();
			}
			if (mediaReader != null) {
				mediaReader.close();

			} else {
				if (mediaFile != null)
					mediaFile.close();
			}
			if (pdfReader != null) {
				pdfReader.close();

			} else {
				if (ipFile != null)
					ipFile.close();
			}

			// The writer and document are closed only when at least one page was copied.
			if (null != writer && 0 != copied) {
				writer.flush();
				writer.close();
			}
			if (null != document && document.isOpen() && 0 != copied) {
				document.close();
			}
		}
	}

	/**
	 * Builds the source from a path with createBestSource, then the wrapper, then the reader. If
	 * any step throws, whatever was built is closed and the message is rethrown as NGIMException.
	 */
	static PdfReader createReader(String inputFile, byte[] pwd) throws NGIMException, IOException {
		PdfReader reader = null;
		RandomAccessSource ras = null;
		RandomAccessFileOrArray rafs = null;
		try {
			ras = randomAccessFactory.createBestSource(inputFile);
			rafs = new RandomAccessFileOrArray(ras);
			reader = new PdfReader(rafs, pwd);
		} catch (Exception e) {
			closePdf(reader, rafs, ras);
			throw new NGIMException(e.getMessage());
		}
		return reader;
	}

	/**
	 * Same as the path form, but builds the source from a byte array.
	 */
	static PdfReader createReader(byte[] input, byte[] pwd) throws NGIMException, IOException {
		PdfReader reader = null;
		RandomAccessSource ras = null;
		RandomAccessFileOrArray rafs = null;
		try {
			ras = randomAccessFactory.createSource(input);
			rafs = new RandomAccessFileOrArray(ras);
			reader = new PdfReader(rafs, pwd);
		} catch (Exception e) {
			closePdf(reader, rafs, ras);
			throw new NGIMException(e.getMessage());
		}
		return reader;
	}

	/**
	 * Renders a PDF page with PDFBox and writes it as an LZW compressed TIFF.
	 * 
	 * @param srcBytes
	 * @param password
	 * @param pageNo
	 * @param dpi
	 * @param outputStream
	 * @throws Exception
	 */
	private static void renderVectorPage(byte[] srcBytes, byte[] password, int pageNo, final int dpi,
			ByteArrayOutputStream outputStream) throws Exception {

		// Loads the bytes with PDFBox, renders the zero-based page pageNo-1 at dpi, encodes the
		// image as an LZW TIFF (compression 5) with dpi as its resolution, and appends it to
		// outputStream.
		PDDocument document = null;
		BufferedImage bufImg = null;
		ByteArrayOutputStream mediaStream = null;

		try {
			document = PDDocument.load(srcBytes, (password == null) ? null : new String(password));

			final int totpages = document.getNumberOfPages();
			if (pageNo <= 0 || pageNo > totpages) {
				throw new NGIMException(-6009, "total pages=" + totpages + ", page requested=" + pageNo);
			}

			PDFRenderer renderer = new PDFRenderer(document);
			try {
				// A rendering failure is only printed, and bufImg stays null for the encoder.
				bufImg = renderer.renderImageWithDPI(pageNo - 1, dpi);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			mediaStream = new ByteArrayOutputStream();
			NIPLJ.encodeFromImage(bufImg, mediaStream, new Tif6EncodeParam(5, dpi, dpi));

			mediaStream.writeTo(outputStream);

			if (mediaStream != null) {
				mediaStream.close();
				mediaStream = null;
			}
		} finally {
			// Library memory is released and the PDFBox document closed even when a step above
			// fails.
			NIPLJ.freeMemory();
			if (document != null)
				document.close();
			if (mediaStream != null) {
				mediaStream.close();
			}
		}
	}

	/**
	 * Opens the bytes without a password. An encrypted reader, or a BadPasswordException, gives
	 * true. Any other failure is printed and gives false.
	 */
	public static boolean isPDFEncrypted(byte[] srcBytes) throws NGIMException, IOException {

		isPDFEncrypted = false;

		if (srcBytes == null) {
			throw new NGIMException(-7055);
		}
		PdfReader pdfReader = null;

		try {
			pdfReader = new PdfReader(srcBytes);
			if (pdfReader.isEncrypted()) {
				pdfReader.close();
				isPDFEncrypted = true;
			}
		} catch (BadPasswordException e) {
			isPDFEncrypted = true;
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (pdfReader != null)
				pdfReader.close();
		}
		return isPDFEncrypted;
	}

	/**
	 * True when the AcroForm has at least one signature name. A failure is printed and gives
	 * false.
	 */
	public static boolean isPDFDigitallySigned(byte[] srcBytes) throws NGIMException, IOException {

		isPDFDigitallySigned = false;

		if (srcBytes == null) {
			throw new NGIMException(-7055);
		}
		PdfReader pdfReader = null;
		try {
			pdfReader = new PdfReader(srcBytes);
			// Registers the BouncyCastle provider before the signature fields are read. JCA
			// ignores a provider that is already installed.
			Security.addProvider(new BouncyCastleProvider());
			if (!pdfReader.getAcroFields().getSignatureNames().isEmpty()) {
				isPDFDigitallySigned = true;
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (pdfReader != null)
				pdfReader.close();
		}
		return isPDFDigitallySigned;
	}

	/**
	 * The PDF counts as supported only when it is neither encrypted nor signed. Each check opens
	 * the bytes again.
	 */
	public static boolean isPDFSupported(byte[] srcBytes) throws NGIMException, IOException {

		if (isPDFEncrypted(srcBytes) == true) {
			return false;
		} else if (isPDFDigitallySigned(srcBytes) == true) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Extracts vector based pages from the PDF and outputs to stream of TIFF format; It renders
	 * the pdf page to specified DPI.
	 * 
	 * @param srcPdfBytes
	 * @param password
	 * @param pageNo : Pdf page number to be extracted
	 * @param dpi : Dots Per Inch, resolution of TIFF file
	 * @param outputStream : output TIFF file as stream
	 * @throws NGIMException
	 * @throws IOException
	 */
	public static void RetrieveISPageVectorPDF(byte[] srcPdfBytes, byte[] password, int pageNo, final int dpi,
			ByteArrayOutputStream outputStream) throws NGIMException, IOException {

		// Checks the arguments, refuses encrypted or signed PDFs with -7761, and opens a reader
		// only to check the page number (-6009). It then renders into a buffer and copies it out,
		// wrapping any rendering failure as -7033.
		PdfReader pdfReader = null;
		ByteArrayOutputStream baos = null;

		if (srcPdfBytes == null) {
			throw new NGIMException(-7055, "\"inputPdfByeArray\" cannot be null.");
		}
		if (dpi <= 0) {
			throw new NGIMException(-7083, "\"dpi\" cannot be negative.");
		}
		if (outputStream == null) {
			throw new NGIMException(-7355, "\"outputstream\" cannot be null.");
		}

		if (isPDFSupported(srcPdfBytes) == true) {

			try {
				pdfReader = createReader(srcPdfBytes, password);
				int totpages = pdfReader.getNumberOfPages();
				if (pageNo <= 0 || pageNo > totpages) {
					throw new NGIMException(-6009, "total pages=" + totpages + ", page requested="
							+ pageNo);
				}

				baos = new ByteArrayOutputStream();

				try {

					PdfImageExtract.renderVectorPage(srcPdfBytes, password, pageNo, dpi, baos);

					baos.writeTo(outputStream);

					if (null != baos) {
						baos.close();
						baos = null;
					}
				} catch (Exception e) {
					throw new NGIMException(-7033, e.getMessage());
				}
			} finally {
				if (pdfReader != null)
					pdfReader.close();
				if (null != baos) {
					baos.close();
					baos = null;
				}
			}
		} else {
			throw new NGIMException(-7761, "Input vector pdf is either password protected or digitally signed");
		}
	}

	/**
	 * Marks whether an offset found in content text belongs to a q (save state) or a Q (restore
	 * state) operator.
	 */
	private enum PdfContent {
		q, Q
	}

	/**
	 * Following class gets coordinates of image
	 */

	private static class ImageCoordinatesRenderListener implements RenderListener {

		/**
		 * Listens to iText's content parser for image placements and ignores text.
		 */
		public ImageCoordinatesRenderListener() {
		}

		/**
		 * Shared by every instance. Callers assign a new list before each parse, so results from
		 * different pages do not mix.
		 */
		private static ArrayList<ArrayList<Double>> rectangle = null;

		public void beginTextBlock() {
		}

		public void renderText(TextRenderInfo renderInfo) {
		}

		public void endTextBlock() {
		}

		/**
		 * @see com.itextpdf.text.pdf.parser.RenderListener#renderImage(com.itextpdf.text.pdf.parser.ImageRenderInfo)
		 */
		public void renderImage(ImageRenderInfo renderInfo) {

			// Records [e, f, a, d] of the image matrix, which is the placement's origin and its
			// horizontal and vertical scale.
			Matrix m1 = renderInfo.getImageCTM();

			ArrayList<Double> arrImageCoordinates = new ArrayList<Double>();

			arrImageCoordinates.add((double) m1.get(6));

			arrImageCoordinates.add((double) m1.get(7));

			arrImageCoordinates.add((double) m1.get(0));

			arrImageCoordinates.add((double) m1.get(4));

			rectangle.add(arrImageCoordinates);

		}

	}

	/**
	 * One painting of an image: its XObject dictionary, its pixel size, its bounding size on the
	 * page, the cm operands collected for it, the accumulated matrix and its rotation in radians.
	 * There is no equals or hashCode, so sets treat each instance as distinct.
	 */
	private static class ImageXObject {

		private boolean isSupported;
		private PdfObject xObject;
		private Dimension renderedDimension, actualDimension;
		double finalMatrix[][];
		private double rotationAngle;
		private ArrayList<double[]> transformationMatrix = new ArrayList<>();

		public ImageXObject() {

			// finalMatrix starts as the 3×3 identity, and each cm is multiplied onto its left.
			finalMatrix = new double[][] { { 1.0, 0.0, 0.0 }, { 0.0, 1.0, 0.0 }, { 0.0, 0.0, 1.0 } };
		}
	}

	/**
	 * Width and height as doubles. checkPDF parses toString's "[Height=h, Width=w]" format back
	 * into numbers, so that format and its order must stay as they are.
	 */
	private static class Dimension {
		private double height, width;

		/**
		 * Arguments come width first, while toString prints height first.
		 */
		private Dimension(double w, double h) {
			width = w;
			height = h;
		}

		public Dimension(Dimension dummy) {
			this(dummy.width, dummy.height);
		}

		@Override
		public String toString() {
			StringBuilder str = new StringBuilder();
			str.append("[Height=").append(height);
			str.append(", Width=").append(width);
			str.append("]");
			return str.toString();
		}
	}
}
