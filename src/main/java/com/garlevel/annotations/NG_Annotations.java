package com.garlevel.annotations;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.io.RandomInputStreamSource;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The annotations of one page: named groups (AnnotationGroup) and the flat vector drawn from
 * them. Reads and writes the annotation file (README, "Annotation file format"): a header line,
 * then INI sections; [Group] starts a group and each other section is one annotation of the
 * group before it.
 */
public class NG_Annotations implements Cloneable {

	public static final String HEADER = "[NG_Annotations]";
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Built from the groups by setAnnotationsVector; changes to the groups show here only after
	 * that runs.
	 */
	public Vector m_Annotations_Vector = new Vector();
	public Vector m_Annotation_Groups = new Vector();
	/** PrintDocument sets it false before it saves the page's annotations for printing. */
	public boolean isSaveININotForPrint = true;
	/** The viewer sets it while the user names are shown: each is drawn where its annotation placed it. */
	public boolean isShowUsername;
	public Thread m_DownloadThread;

	private BufferedReader m_IniReader;
	private Image m_StampImage;
	private boolean m_IsBurning;

	public NG_Annotations() {
	}

	/**
	 * For burning: the reader stands at the file's second line, stampImage is drawn for every image
	 * stamp. The second and last arguments are passed as null by their caller; nothing reads
	 * burnAnnotationAs.
	 */
	public NG_Annotations(BufferedReader iniFile, Object parent, Image stampImage, boolean isBurning, byte[] burnAnnotationAs, Object observer) {
		m_IniReader = iniFile;
		m_StampImage = stampImage;
		m_IsBurning = isBurning;
	}

	public void decodeForImageBurning(boolean withRichText) throws IOException {
		parse(m_IniReader, withRichText);
		setAnnotationsVector();
	}

	/**
	 * Parses without RichText. Groups are appended to those already held, and the flat vector is
	 * not rebuilt; callers run setAnnotationsVector.
	 */
	public void iniFileParser(BufferedReader in) throws IOException {
		parse(in, false);
	}

	/**
	 * Same as iniFileParser, but RichText sections are read.
	 */
	public void iniFileParserForABI(BufferedReader in) throws IOException {
		parse(in, true);
	}

	/** Names of the groups, or null when the file held none. */
	public Vector getAnnotationGroupNames() {
		if (m_Annotation_Groups.isEmpty())
			return null;
		Vector names = new Vector();
		for (int i = 0; i < m_Annotation_Groups.size(); i++)
			names.addElement(((AnnotationGroup) m_Annotation_Groups.elementAt(i)).m_sAnnotation_Group_Name);
		return names;
	}

	public Vector GetAnnotationVector() {
		return m_Annotations_Vector;
	}

	/** Rebuilds the flat vector from the groups, in group order. */
	public void setAnnotationsVector() {
		// A new vector, not a cleared one: a vector handed out earlier keeps its old contents.
		m_Annotations_Vector = new Vector();
		for (int i = 0; i < m_Annotation_Groups.size(); i++) {
			Vector v = ((AnnotationGroup) m_Annotation_Groups.elementAt(i)).m_Annotation_Group_Vector;
			for (int j = 0; j < v.size(); j++)
				m_Annotations_Vector.addElement(v.elementAt(j));
		}
	}

	/** Sorts the flat vector by time order (numbers by value), ascending or descending. */
	public void sortAnnotationVector(final boolean ascending) {
		// Collections.sort is stable, so equal time orders keep their group order. A later
		// setAnnotationsVector drops this order.
		java.util.Collections.sort(m_Annotations_Vector, new java.util.Comparator() {
			public int compare(Object a, Object b) {
				int c = compareTimeOrder((BaseAnnotations) a, (BaseAnnotations) b);
				return ascending ? c : -c;
			}
		});
		for (int i = 0; i < m_Annotations_Vector.size(); i++)
			((BaseAnnotations) m_Annotations_Vector.elementAt(i)).m_Is_Annotation_Sorted = true;
	}

	private static int compareTimeOrder(BaseAnnotations a, BaseAnnotations b) {
		String s1 = a.strTimeOrder == null ? "" : a.strTimeOrder.trim();
		String s2 = b.strTimeOrder == null ? "" : b.strTimeOrder.trim();
		try {
			// Numeric only when both parse, so "9" comes before "10". Otherwise the strings
			// compare, so "10" comes before "9", and a missing or blank time order ("") sorts
			// first when ascending.
			return Long.compare(Long.parseLong(s1), Long.parseLong(s2));
		} catch (NumberFormatException e) {
			return s1.compareTo(s2);
		}
	}

	/**
	 * For each annotation not deleted: keeps it inside the image (imgW x imgH), then works out its
	 * place at the view's factors; viewW x viewH is the scaled page.
	 */
	public void setAnnotationsAttributes(double xFactor, double yFactor, int viewW, int viewH, float drawScale, int imgW, int imgH) {
		for (int i = 0; i < m_Annotations_Vector.size(); i++) {
			BaseAnnotations a = (BaseAnnotations) m_Annotations_Vector.elementAt(i);
			if (a.m_Is_Deleted)
				continue;
			// Adjusted first, so the view rectangle is worked out from the kept-inside
			// coordinates.
			a.adjustCoOrdinates(imgW, imgH);
			a.setAnnotationAttributes(xFactor, yFactor, viewW, viewH, drawScale);
		}
	}

	public void drawAnnotations(Graphics g, double xFactor, double yFactor, int viewW, int viewH, float drawScale) {
		for (int i = 0; i < m_Annotations_Vector.size(); i++) {
			BaseAnnotations a = (BaseAnnotations) m_Annotations_Vector.elementAt(i);
			if (!a.m_Is_Deleted)
				a.drawAnnotation(g, xFactor, yFactor, viewW, viewH, drawScale);
			// the kinds that place a user name (image pixels, 10 pt bold Arial) have set its ascent
			if (isShowUsername && !a.m_Is_Deleted && a.iUsername_Ascent > 0) {
				g.setFont(new Font("Arial", Font.BOLD, 10));
				g.setColor(new Color(a.color));
				// The stored point is in image pixels and is scaled like the annotation; adding
				// the ascent makes it the top of the text, not the baseline.
				g.drawString(a.getUsername(), (int) (a.iUsername_X_StartPoint * xFactor), (int) (a.iUsername_Y_StartPoint * yFactor) + a.iUsername_Ascent);
			}
		}
	}

	/** Deep copy: each group and its annotations are cloned and the flat vector is rebuilt. */
	public Object clone() {
		NG_Annotations copy = null;
		try {
			// super.clone copies fields shallowly: the reader, stamp image and download thread
			// stay shared; only the groups and the flat vector are replaced.
			copy = (NG_Annotations) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
		copy.m_Annotation_Groups = new Vector();
		for (int i = 0; i < m_Annotation_Groups.size(); i++)
			copy.m_Annotation_Groups.addElement(((AnnotationGroup) m_Annotation_Groups.elementAt(i)).clone());
		copy.setAnnotationsVector();
		return copy;
	}

	/** The image of an image stamp: the one given when burning, else the one its File names, loaded by a Stamp. */
	public void loadStampImage(FreetextAnnotation t) {
		// An image given for burning takes precedence; a file is loaded only when none was given
		// and this is not burning.
		t.stampImage = m_StampImage;
		if (t.stampImage == null && !m_IsBurning && t.strStampFile != null) {
			Stamp stamp = new Stamp(true, this);
			stamp.m_sFileName = t.strStampFile;
			if (stamp.uploadImage())
				t.stampImage = stamp.m_StampImage;
		}
	}

	public Image decodeStampToImage(RandomInputStreamSource in, DecodeParam decodeParam) throws Exception {
		return NIPLJ.decodeToImage(in, decodeParam);
	}

	public void freeUsedMemory() {
		m_DownloadThread = null;
	}

	/** Writes the header line and every group with its annotations that are not deleted, in UTF-8. */
	public void saveAnnotations(DataOutputStream out) throws IOException {
		StringBuilder sb = new StringBuilder(HEADER).append('\n');
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
		for (int i = 0; i < m_Annotation_Groups.size(); i++) {
			AnnotationGroup grp = (AnnotationGroup) m_Annotation_Groups.elementAt(i);
			// Group fields are appended as they are; a null one is written as the text "null".
			sb.append("[Group]\nName=").append(grp.m_sAnnotation_Group_Name).append("\nIndex=").append(grp.m_sAnnotation_Group_Index)
				.append("\nRights=").append(grp.m_sLogin_User_Rights).append('\n');
			for (int j = 0; j < grp.m_Annotation_Group_Vector.size(); j++) {
				BaseAnnotations a = (BaseAnnotations) grp.m_Annotation_Group_Vector.elementAt(j);
				if (a.m_Is_Deleted)
					continue;
				// Insertion order keeps each kind's keys in a fixed order in the file.
				Map<String, String> m = new LinkedHashMap<String, String>();
				String kind = write(a, m);
				sb.append('[').append(kind).append("]\n");
				sb.append("X1=").append(a.x_startPoint).append("\nY1=").append(a.y_startPoint).append("\nX2=").append(a.x_endPoint)
					.append("\nY2=").append(a.y_endPoint).append("\nColor=").append(a.color).append("\nTimeOrder=").append(nz(a.strTimeOrder))
					.append("\nUserID=").append(nz(a.strUserID)).append("\nDate=").append(a.m_Date == null ? "" : df.format(a.m_Date))
					.append("\nRights=").append(nz(a.strRights)).append('\n');
				if (a.m_Is_Zone)
					sb.append("Zone=1\nZoneID=").append(a.m_iZone_ID).append("\nMutableZone=").append(a.m_Is_MutableZone ? 1 : 0).append('\n');
				for (Map.Entry<String, String> e : m.entrySet())
					sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
			}
		}
		// UTF-8, as the applet's reader decodes it.
		out.write(sb.toString().getBytes("UTF-8"));
		out.flush();
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/** Puts the keys of the annotation's own kind into m and returns the section name. */
	private static String write(BaseAnnotations a, Map<String, String> m) {
		if (a instanceof LineAnnotation) {
			m.put("Thickness", "" + ((LineAnnotation) a).thickness);
			m.put("Style", "" + ((LineAnnotation) a).style);
			return "Line";
		}
		if (a instanceof RectangleAnnotation) {
			RectangleAnnotation r = (RectangleAnnotation) a;
			m.put("Thickness", "" + r.thickness);
			m.put("Filled", r.filled ? "1" : "0");
			m.put("FillColor", "" + r.fillColor);
			return "Rectangle";
		}
		if (a instanceof EllipseAnnotation) {
			EllipseAnnotation r = (EllipseAnnotation) a;
			m.put("Thickness", "" + r.thickness);
			m.put("Filled", r.filled ? "1" : "0");
			m.put("FillColor", "" + r.fillColor);
			return "Ellipse";
		}
		if (a instanceof HighLightAnnotation)
			return "HighLight";
		if (a instanceof WipeoutAnnotation)
			return "Wipeout";
		if (a instanceof FreehandAnnotation) {
			FreehandAnnotation f = (FreehandAnnotation) a;
			StringBuilder xs = new StringBuilder(), ys = new StringBuilder();
			for (int i = 0; i < f.m_noOfFreehandPoints; i++) {
				xs.append(i == 0 ? "" : ",").append(f.m_Points[i].x);
				ys.append(i == 0 ? "" : ",").append(f.m_Points[i].y);
			}
			m.put("Thickness", "" + f.thickness);
			m.put("Style", "" + f.m_Style);
			m.put("XPos", xs.toString());
			m.put("YPos", ys.toString());
			return "Freehand";
		}
		if (a instanceof FreetextAnnotation) {
			FreetextAnnotation t = (FreetextAnnotation) a;
			// If several flags are set, the first in this order wins; parse sets at most one.
			m.put("Type", t.isStickyNote ? "StickyNote" : t.isTextStamp ? "TextStamp" : t.isImageStamp ? "ImageStamp" : t.isNotes ? "Note" : "Text");
			m.put("FontName", nz(t.strFontName));
			m.put("Height", "" + t.height);
			m.put("Weight", "" + t.weight);
			m.put("Italic", "" + t.italic);
			m.put("Underlined", "" + t.underlined);
			m.put("StrikeOut", "" + t.strikeOut);
			if (t.strStampFile != null)
				m.put("File", t.strStampFile);
			m.put("Text", nz(t.strLine));
			return "Freetext";
		}
		// Every kind not tested above must be a RichTextAnnotation, or this cast throws
		// ClassCastException.
		RichTextAnnotation r = (RichTextAnnotation) a;
		m.put("Components", "" + r.components);
		for (int i = 0; i < r.components; i++) {
			Font f = r.componentFonts.get(i);
			// Stored as name,style,size; parse splits at the last two commas, so a name may hold
			// commas: "Times New Roman,1,12" reads back as bold, size 12.
			m.put("Font" + (i + 1), f.getName() + "," + f.getStyle() + "," + f.getSize());
			m.put("Height" + (i + 1), "" + r.componentHeights.get(i));
			m.put("Text" + (i + 1), r.componentTexts.get(i).replace('\n', '\u012c'));
		}
		return "RichText";
	}

	/**
	 * Reads sections up to the end. A line that is not "[Name]" or "key=value" is skipped, as is a
	 * section of an unknown kind (the header line among them), and RichText unless withRichText.
	 */
	private void parse(BufferedReader in, boolean withRichText) throws IOException {
		AnnotationGroup group = null;
		String section = null;
		Map<String, String> keys = new LinkedHashMap<String, String>();
		// A section is finished only when the next header or the end arrives; the null line at the
		// end flushes the last section and then breaks.
		for (String line = in.readLine();; line = in.readLine()) {
			String t = line == null ? null : line.trim();
			if (t == null || (t.startsWith("[") && t.endsWith("]"))) {
				if ("Group".equals(section)) {
					group = new AnnotationGroup();
					if (keys.containsKey("Name"))
						group.m_sAnnotation_Group_Name = keys.get("Name");
					if (keys.containsKey("Index"))
						group.m_sAnnotation_Group_Index = keys.get("Index");
					if (keys.containsKey("Rights"))
						group.m_sLogin_User_Rights = keys.get("Rights");
					m_Annotation_Groups.addElement(group);
				} else if (section != null) {
					BaseAnnotations a = create(section, keys, withRichText);
					if (a != null) {
						if (group == null) {
							group = new AnnotationGroup();
							m_Annotation_Groups.addElement(group);
						}
						// Takes the index the group has now, as read from its [Group] section.
						a.StrAnnotGID = group.m_sAnnotation_Group_Index;
						group.m_Annotation_Group_Vector.addElement(a);
						count(group, a);
					}
				}
				if (t == null)
					break;
				section = t.substring(1, t.length() - 1).trim();
				keys = new LinkedHashMap<String, String>();
			} else {
				// The untrimmed line is used: keys are trimmed, values keep their spaces. A line
				// starting with '=' is dropped, and a repeated key overwrites the earlier one.
				int eq = line.indexOf('=');
				if (eq > 0)
					keys.put(line.substring(0, eq).trim(), line.substring(eq + 1));
			}
		}
	}

	/**
	 * Kind counts of the group, raised as each parsed annotation is added.
	 */
	private static void count(AnnotationGroup g, BaseAnnotations a) {
		if (a instanceof LineAnnotation) g.m_iNo_Of_Lines++;
		else if (a instanceof RectangleAnnotation) g.m_iNo_Of_Rectangles++;
		else if (a instanceof EllipseAnnotation) g.m_iNo_Of_Ellipses++;
		else if (a instanceof HighLightAnnotation) g.m_iNo_Of_HighLights++;
		else if (a instanceof WipeoutAnnotation) g.m_iNo_Of_WipeOuts++;
		else if (a instanceof FreehandAnnotation) g.m_iNo_Of_Freehands++;
		else if (a instanceof FreetextAnnotation) {
			FreetextAnnotation t = (FreetextAnnotation) a;
			if (t.isStickyNote) g.m_iNo_Of_StickyNotes++;
			else if (t.isTextStamp) g.m_iNo_Of_TextStamps++;
			else if (t.isImageStamp) g.m_iNo_Of_ImageStamps++;
			else if (t.isNotes) g.m_iNo_Of_Notes++;
			else g.m_iNo_Of_Freetexts++;
		}
	}

	private static int num(Map<String, String> k, String key, int def) {
		String v = k.get(key);
		// Absent or blank gives the default; any other non-number throws NumberFormatException,
		// which ends the whole parse.
		return (v == null || v.trim().length() == 0) ? def : Integer.parseInt(v.trim());
	}

	private BaseAnnotations create(String kind, Map<String, String> k, boolean withRichText) {
		BaseAnnotations a;
		if (kind.equals("Line")) {
			LineAnnotation l = new LineAnnotation();
			l.thickness = num(k, "Thickness", 1);
			l.style = num(k, "Style", 0);
			a = l;
		} else if (kind.equals("Rectangle") || kind.equals("Ellipse")) {
			// Only the value 1 means filled.
			boolean filled = num(k, "Filled", 0) == 1;
			if (kind.equals("Rectangle")) {
				RectangleAnnotation r = new RectangleAnnotation();
				r.thickness = num(k, "Thickness", 1);
				r.filled = filled;
				r.fillColor = num(k, "FillColor", 0);
				a = r;
			} else {
				EllipseAnnotation e = new EllipseAnnotation();
				e.thickness = num(k, "Thickness", 1);
				e.filled = filled;
				e.fillColor = num(k, "FillColor", 0);
				a = e;
			}
		} else if (kind.equals("HighLight")) {
			a = new HighLightAnnotation();
		} else if (kind.equals("Wipeout")) {
			a = new WipeoutAnnotation();
		} else if (kind.equals("Freehand")) {
			FreehandAnnotation f = new FreehandAnnotation();
			f.thickness = num(k, "Thickness", 1);
			f.m_Style = num(k, "Style", 0);
			f.m_sXPos = k.get("XPos");
			f.m_sYPos = k.get("YPos");
			String[] xs = f.m_sXPos.split(","), ys = f.m_sYPos.split(",");
			// The shorter list sets the point count; extra coordinates are dropped.
			f.m_noOfFreehandPoints = Math.min(xs.length, ys.length);
			f.m_iNoOfPoints = f.m_noOfFreehandPoints;
			for (int i = 0; i < f.m_noOfFreehandPoints; i++)
				f.m_Points[i] = new Point(Integer.parseInt(xs[i].trim()), Integer.parseInt(ys[i].trim()));
			a = f;
		} else if (kind.equals("Freetext")) {
			FreetextAnnotation t = new FreetextAnnotation();
			// A Type that matches none of these leaves all flags false, so the annotation is plain
			// text and is written back as "Text".
			String type = k.containsKey("Type") ? k.get("Type").trim() : "Text";
			t.isStickyNote = type.equals("StickyNote");
			t.isTextStamp = type.equals("TextStamp");
			t.isImageStamp = type.equals("ImageStamp");
			t.isNotes = type.equals("Note");
			// A FontName key that is present but empty gives an empty name, not Arial.
			t.strFontName = k.containsKey("FontName") ? k.get("FontName") : t.strFontName;
			t.height = num(k, "Height", t.height);
			t.weight = num(k, "Weight", t.weight);
			t.italic = num(k, "Italic", 0);
			t.underlined = num(k, "Underlined", 0);
			t.strikeOut = num(k, "StrikeOut", 0);
			t.strLine = k.containsKey("Text") ? k.get("Text") : "";
			t.strStampFile = k.get("File");
			// File is read above, so loadStampImage can use it.
			if (t.isImageStamp)
				loadStampImage(t);
			a = t;
		} else if (kind.equals("RichText") && withRichText) {
			RichTextAnnotation r = new RichTextAnnotation();
			r.components = num(k, "Components", 0);
			for (int i = 1; i <= r.components; i++) {
				String f = k.get("Font" + i);
				// c1 is searched before c2, so the name is everything before the second-last
				// comma.
				int c2 = f.lastIndexOf(','), c1 = f.lastIndexOf(',', c2 - 1);
				r.componentFonts.add(new Font(f.substring(0, c1), Integer.parseInt(f.substring(c1 + 1, c2).trim()), Integer.parseInt(f.substring(c2 + 1).trim())));
				r.componentHeights.add(Integer.valueOf(num(k, "Height" + i, 0)));
				r.componentTexts.add(k.get("Text" + i).replace('\u012c', '\n'));
			}
			a = r;
		} else {
			return null;
		}
		// Common keys are read after the kind's own; absent coordinates and colour are 0.
		a.x_startPoint = num(k, "X1", 0);
		a.y_startPoint = num(k, "Y1", 0);
		a.x_endPoint = num(k, "X2", 0);
		a.y_endPoint = num(k, "Y2", 0);
		a.color = num(k, "Color", 0);
		a.strTimeOrder = k.get("TimeOrder");
		a.strUserID = k.get("UserID");
		// An absent Rights leaves the annotation's default.
		if (k.containsKey("Rights"))
			a.strRights = k.get("Rights");
		String d = k.get("Date");
		if (d != null && d.trim().length() > 0) {
			try {
				a.m_Date = new SimpleDateFormat(DATE_FORMAT).parse(d.trim());
			} catch (ParseException e) {
				// A date that does not parse is dropped and is written back empty.
				a.m_Date = null;
			}
		}
		// Zone keys are written only for zones, so absent ones read back as 0.
		a.m_Is_Zone = num(k, "Zone", 0) == 1;
		a.m_iZone_ID = num(k, "ZoneID", 0);
		a.m_Is_MutableZone = num(k, "MutableZone", 0) == 1;
		// the bounding box of a freehand comes from its points; it is set once, here
		if (a instanceof FreehandAnnotation)
			((FreehandAnnotation) a).setBoundingBox();
		return a;
	}
}
