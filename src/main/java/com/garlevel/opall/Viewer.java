/*
 * Inspects a PDF read from a stream and reports whether it can be handled as an integer code.
 * Negative codes mean encrypted, XFA, portfolio or oversized-image documents, 7100 means a page
 * has a link or content-bearing annotation, 7101 means form fields exist, and 1 means none of
 * these. checkPDFSuport drives the work, calling findImageInPdfDictionary on each page to collect
 * image XObjects and sizing them with isImageTooLarge, while resolveObject turns references into
 * objects. The static ObjList is shared across these calls and emptied in the finally block, which
 * is why the entry point is synchronized.
 */
package com.garlevel.opall;

import com.itextpdf.text.exceptions.InvalidPdfException;
import com.itextpdf.text.io.RandomAccessSourceFactory;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStream;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;
import com.itextpdf.text.pdf.XfaForm;
import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.generic.NGIMException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class Viewer {
	private static final RandomAccessSourceFactory randomAccessFactory = new RandomAccessSourceFactory();
	// XObjects already visited; a repeat is skipped
	private static ArrayList ObjList = new ArrayList();

	/**
	 * Collects the image XObjects reachable from a dictionary's Resources/XObject entry,
	 * descending into Form and Group XObjects recursively. It returns null when resources are
	 * absent or no image is found. Each entry is recorded in ObjList before it is inspected, so
	 * within one checkPDFSuport call an image shared by two pages is returned only for the first
	 * page, and a form that references itself is not revisited.
	 */
	private static ArrayList findImageInPdfDictionary(PdfDictionary dict, boolean alreadyChecked) {
		PdfDictionary rd = (PdfDictionary) PdfReader.getPdfObject(dict.get(PdfName.RESOURCES));
		if (rd == null)
			return null;

		rd = (PdfDictionary) PdfReader.getPdfObject(rd.get(PdfName.XOBJECT));
		if (rd == null)
			return null;

		ArrayList temp = null;
		if (!rd.isNull()) {
			for (PdfName key : (Set<PdfName>) rd.getKeys()) {
				PdfObject obj = rd.get(key);
				if (ObjList.contains(obj)) continue;
				else
					ObjList.add(obj);

				// Only indirect entries are resolved and classified; a direct entry is recorded in
				// ObjList but otherwise ignored.
				if (obj.isIndirect()) {
					PdfDictionary tg = (PdfDictionary) PdfReader.getPdfObject(obj);

					PdfName subType = (PdfName) PdfReader.getPdfObject(tg.get(PdfName.SUBTYPE));

					if (PdfName.IMAGE.equals(subType)) {
						if (temp == null) {
							temp = new ArrayList();
							alreadyChecked = true;
						}
						temp.add(obj);
					} else if (PdfName.FORM.equals(subType)) {
						ArrayList imageList = findImageInPdfDictionary(tg, alreadyChecked);
						if (imageList != null) {
							if (temp == null)
								temp = new ArrayList();
							temp.addAll(imageList);
							alreadyChecked = true;
						}
					} else if (PdfName.GROUP.equals(subType)) {
						ArrayList imageList = findImageInPdfDictionary(tg, alreadyChecked);
						if (imageList != null) {
							if (temp == null)
								temp = new ArrayList();
							temp.addAll(imageList);
							alreadyChecked = true;
						}
					}
				}
			}
			// Whenever temp is non-null, alreadyChecked has been set, so the result is the
			// collected list; if nothing was collected, null comes back either way.
			if (alreadyChecked) return temp;
		}

		return null;
	}

	/**
	 * Treats an image as too large when its Width or Height is missing or not numeric, or when
	 * their product exceeds 40,000,000 pixels. The product is computed in long so that large sizes
	 * cannot overflow int: 8000 by 6000 gives 48,000,000 and fails, while 6000 by 6000 gives
	 * 36,000,000 and passes.
	 */
	private static boolean isImageTooLarge(PdfStream pdfstr) {
		PdfObject height = resolveObject(pdfstr.get(PdfName.HEIGHT));
		PdfObject width = resolveObject(pdfstr.get(PdfName.WIDTH));
		if (!(height instanceof PdfNumber) || !(width instanceof PdfNumber))
			return true;
		return (long) ((PdfNumber) height).intValue() * (long) ((PdfNumber) width).intValue() > 40000000L;
	}

	/**
	 * Maps a missing value or PdfNull to null and follows an indirect reference, so callers can
	 * test the real type with instanceof.
	 */
	private static PdfObject resolveObject(PdfObject obj) {
		if (obj == null || obj.isNull()) return null;
		if (obj.isIndirect()) {
			obj = PdfReader.getPdfObject(obj);
		}

		return obj;
	}

	/**
	 * A null stream throws -7055. The checks then run in a fixed order, and the first one that
	 * fails returns: encryption, XFA, portfolio, then image size on each page. Annotation and
	 * form-field results are reported only after every page passes, and annotations take
	 * precedence over fields.
	 */
	public static final synchronized int checkPDFSuport(InputStream is) throws NGIMException, IOException {
		if (is == null) throw new NGIMException(-7055, "Parameter " + " is null");
		PdfReader reader = null;
		try {
			// No owner password is supplied, so a file that needs a password to open surfaces as
			// an IOException and is mapped to -5003 below.
			reader = new PdfReader(new RandomAccessFileOrArray(randomAccessFactory.createSource(is)), null);

			if (reader.isEncrypted()) {
				NIPLJ.IPLog.ipLog.severe("pdf is owner password protected, thus not supported");
				return -5004;// pdf is owner password protected, thus not
								// supported
			}

			boolean isAcroFieldPresent = false;
			boolean isAnnotPresent = false;

			AcroFields form = reader.getAcroFields();
			if (form != null) {
				// XFA Form detection
				XfaForm formXfa = form.getXfa();
				if (formXfa != null && formXfa.isXfaPresent()) {
					NIPLJ.IPLog.ipLog.info("XFA Form present in the PDF");
					return -5000; // XFA form detected
				}
				// AcroForm detection
				Set<String> fields = null;
				Map<String, AcroFields.Item> fl = form.getFields();
				if (fl != null) fields = fl.keySet();
				if (fields != null) {
					boolean isAcroFieldFound = false;
					NIPLJ.IPLog.ipLog.info("Checking if AcroFields are present in the PDF");
					for (String fname : fields) {
						// A field of any listed type marks AcroForm fields as present; other
						// types, such as signature fields, do not count.
						switch (form.getFieldType(fname)) {
							case AcroFields.FIELD_TYPE_NONE:
							case AcroFields.FIELD_TYPE_PUSHBUTTON:
							case AcroFields.FIELD_TYPE_CHECKBOX:
							case AcroFields.FIELD_TYPE_RADIOBUTTON:
							case AcroFields.FIELD_TYPE_TEXT:
							case AcroFields.FIELD_TYPE_LIST:
							case AcroFields.FIELD_TYPE_COMBO:
								// AcroForm detected
								isAcroFieldFound = true;
								break;
						}
					}
					if (isAcroFieldFound) {
						isAcroFieldPresent = true;
					}
				}
			}

			PdfDictionary catalog = reader.getCatalog();
			if (null != catalog) {
				// A Collection entry in the catalog marks the PDF as a portfolio.
				PdfDictionary coldict = catalog.getAsDict(PdfName.COLLECTION);
				if (null != coldict) {
					NIPLJ.IPLog.ipLog.info("Input PDF is a Portfolio");
					return -5001;
				}
			}

			int noOfPages = reader.getNumberOfPages();
			for (int i = 1; i <= noOfPages; i++) {
				PdfDictionary dict = reader.getPageN(i);
				if (dict != null) {
					try {
//						get images in resources
						PdfObject subType = null;
						ArrayList listObj = findImageInPdfDictionary(dict, false);
						if (listObj != null && listObj.size() >= 1) {
							for (int index = 0; index < listObj.size(); index++) {
								PdfStream pdfstr = (PdfStream) resolveObject((PdfObject) listObj.get(index));
								subType = pdfstr.get(PdfName.SUBTYPE);

								if (subType != null && PdfName.IMAGE.toString().equals(subType.toString())) {
									if (isImageTooLarge(pdfstr))
										return -5005;
								}
							}
						}
//						check the page area when it holds more than one image
						if (listObj != null && listObj.size() > 1)
							if (reader.getPageSizeWithRotation(dict).getHeight()
									* reader.getPageSizeWithRotation(dict).getWidth() > 40000000f) return -5005;
					} catch (Exception e) {
						// A failure while sizing one page's images is only logged, so the
						// annotation scan and later pages still run.
						NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
					}
					PdfObject annotsIndirectObjectCheck;
					PdfArray annotArray = null;

					// Once a qualifying annotation is found, later pages skip the annotation scan
					// but still get image checks.
					if (!isAnnotPresent) {
						annotsIndirectObjectCheck = dict.get(PdfName.ANNOTS);
						// getAsArray resolves an indirect ANNOTS reference and yields null when
						// the target is not an array.
						if (annotsIndirectObjectCheck != null && (annotsIndirectObjectCheck.isArray() || annotsIndirectObjectCheck.isIndirect()))
							annotArray = dict.getAsArray(PdfName.ANNOTS);

						if (annotArray != null) {
							NIPLJ.IPLog.ipLog.info("Checking if Annotations with Content or Link are presnet for page number " + i);

							for (int j = 0; j < annotArray.size(); j++) {
								PdfObject dictIndirectObject = PdfReader.getPdfObject(annotArray.getPdfObject(j));
								PdfDictionary dictRaw = null;
								if (dictIndirectObject != null && dictIndirectObject.isDictionary()) dictRaw = (PdfDictionary) dictIndirectObject;

								PdfObject subTypeRaw = dictRaw != null ? dictRaw.get(PdfName.SUBTYPE) : null;
								// An annotation counts when its Subtype is Link or when it has any
								// Contents entry.
								if (dictRaw != null && ((subTypeRaw != null && subTypeRaw.equals(PdfName.LINK)) || dictRaw.get(PdfName.CONTENTS) != null)) isAnnotPresent = true;

							}
						}
					}

				}
			}
			if (isAnnotPresent)
				return 7100;
			if (isAcroFieldPresent) return 7101;
			return 1;

		} catch (InvalidPdfException e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			throw new NGIMException(-9100, "Exception thrown by External Component: " + e.getMessage());
		} catch (IOException e) {
			NIPLJ.IPLog.ipLog.severe(NIPLJ.IPLog.returnExceptionAsString(e));
			// Only an IOException whose message mentions a password becomes -5003; any other is
			// rethrown after logging.
			if (e.getMessage() != null && e.getMessage().contains("password")) {
				return -5003;// input pdf is user/physical password is need for
								// decryption
			} else throw e;
		} finally {
			if (reader != null) reader.close();
			// Emptying the shared visited list here lets the next call see every XObject afresh,
			// even after an early return or an exception.
			ObjList.clear();
		}
	}
}
