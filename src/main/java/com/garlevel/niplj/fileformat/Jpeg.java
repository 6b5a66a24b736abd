package com.garlevel.niplj.fileformat;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.tif6.Tif6Field;
import com.garlevel.niplj.codec.tif6.Tif6IFD;
import com.garlevel.niplj.fileformat.JpegFields.ExifField;
import com.garlevel.niplj.fileformat.JpegFields.GenericField;
import com.garlevel.niplj.fileformat.JpegFields.ICCField;
import com.garlevel.niplj.fileformat.JpegFields.IField;
import com.garlevel.niplj.fileformat.JpegMarkers.ExifMarker;
import com.garlevel.niplj.fileformat.JpegMarkers.ICCMarker;
import com.garlevel.niplj.fileformat.JpegMarkers.IJpegMarker;
import com.garlevel.niplj.fileformat.JpegMarkers.JfifMarker;
import com.garlevel.niplj.fileformat.JpegMarkers.SOFMarker;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Jpeg {
	private Jpeg(final String filePath) {
		path = filePath;
	}

	private Jpeg(final byte[] byteData) {
		data = byteData;
	}

	public static Jpeg getInstance(final String filePath)
			throws FileNotFoundException, IOException, NGIMException {
		if (filePath == null) {
			throw new NGIMException(-7055,
					"file path cannot be null.");
		}
		if (filePath.trim().length() == 0) {
			throw new NGIMException(-7070,
					"file path cannot be empty.");
		}
		final Jpeg dataBuffer = new Jpeg(filePath);
		dataBuffer.parseJpegFile();
		dataBuffer.updatePropertyValues();
		return dataBuffer;
	}

	public static Jpeg getInstance(final byte[] byteData)
			throws FileNotFoundException, IOException, NGIMException {
		if (byteData == null) {
			throw new NGIMException(-7055,
					"data cannot be null.");
		}
		if (byteData.length == 0) {
			throw new NGIMException(-7070,
					"data cannot be empty.");
		}
		final Jpeg dataBuffer = new Jpeg(byteData);
		dataBuffer.parseJpegFile();
		dataBuffer.updatePropertyValues();
		return dataBuffer;
	}

	final static short convertLEtoBE(final short value) {
		return (short) ((value & 0xff00) >> 8 | (value & 0xff) << 8);
	}

	final static byte[] convertToByteArray(final int value, final int length,
			final boolean isLittleEndian) {
		final byte[] byteArray = new byte[length];
		if (isLittleEndian == false) {
			for (int i = 1; i <= byteArray.length; ++i) {
				byteArray[i - 1] = (byte) (value >> 32 - i * 8 & 0xff);
			}
		} else {
			for (int i = 0; i < byteArray.length; ++i) {
				byteArray[i] = (byte) (value >> i * 8 & 0xff);
			}
		}
		return byteArray;
	}

	final static int[] convertToIntArray(final byte[] byteArray) {
		if (byteArray.length % 4 != 0) {
			return new int[0];
		}
		final int[] intArray = new int[byteArray.length / 4];
		for (int i = 0, j = 0; j < byteArray.length; i++) {
			intArray[i] |= byteArray[j++] << 24;
			intArray[i] |= (byteArray[j++] & 0xff) << 16;
			intArray[i] |= (byteArray[j++] & 0xff) << 8;
			intArray[i] |= byteArray[j++] & 0xff;
		}
		return intArray;
	}

	private byte[] readNbytes(final RandomInputStream inputStream,
			final int length) throws IOException {
		final byte[] buffer = new byte[length];
		int index = 0;
		while (index != buffer.length) {
			final int readLength = inputStream.read(buffer, index,
					buffer.length - index);
			if (readLength < 0) {
				throw new IOException("unexpected end of stream");
			}
			index += readLength;
		}
		return buffer;
	}

	private void readE0(final RandomInputStream inputStream)
			throws IOException, NGIMException {
		final int markerDataSize = 0xffff & (inputStream.getReadFormat() == false ? inputStream
				.readShort() : convertLEtoBE(inputStream.readShort()));
		final JfifMarker jfifMarker = new JfifMarker(markerDataSize);
		final byte[] buffer = new byte[5];
		inputStream.read(buffer);
		jfifMarker.identifier = new String(buffer);
		if ("JFIF\u0000".equals(jfifMarker.identifier) == false) {
			inputStream.skip(markerDataSize - 2 - 5);
			return;
		}
		jfifMarker.majorVersion = (short) (byte) inputStream.read();
		jfifMarker.minorVersion = (short) (byte) inputStream.read();
		jfifMarker.addProperty(GenericField.RESOLUTION_UNIT, new Property<Byte>(
				(byte) inputStream.read()));
		jfifMarker.addProperty(
				GenericField.X_RESOLUTION,
				new Property<Short>((short) (inputStream.getReadFormat() == false ? inputStream
						.readShort() : convertLEtoBE(inputStream.readShort()))));
		jfifMarker.addProperty(
				GenericField.Y_RESOLUTION,
				new Property<Short>((short) (inputStream.getReadFormat() == false ? inputStream
						.readShort() : convertLEtoBE(inputStream.readShort()))));

		final List jpegMarkerList = new LinkedList();
		jpegMarkerList.add(jfifMarker);
		jpegMarkers.put(MarkerId.E0, jpegMarkerList);
	}

	private void readC0(final RandomInputStream inputStream) throws IOException,
			NGIMException {
		final short sofMarkerDataSize = (short) (inputStream.getReadFormat() == false ? inputStream
				.readShort() : convertLEtoBE(inputStream.readShort()));
		final SOFMarker sofMarker = new SOFMarker(0xffff & sofMarkerDataSize);
		sofMarker
				.addProperty(GenericField.BITS_PER_SAMPLE, new Property<Byte>(
						(byte) inputStream.read()));
		sofMarker.addProperty(GenericField.IMAGE_HEIGHT,
				new Property<Short>(inputStream.readShort()));
		sofMarker.addProperty(GenericField.IMAGE_WIDTH,
				new Property<Short>(inputStream.readShort()));
		final byte noOfComponents = (byte) inputStream.read();
		sofMarker
				.addProperty(GenericField.SAMPLES_PER_PIXEL, new Property<Byte>(
						noOfComponents));
		inputStream.skip(noOfComponents * 3);

		final List jpegMarkerList = new LinkedList();
		jpegMarkerList.add(sofMarker);
		jpegMarkers.put(MarkerId.C0, jpegMarkerList);
	}

	private Map<IField, Property> getDataFromIFD(
			final RandomInputStream inputStream) throws IOException {
		final Map<IField, Property> fields = new HashMap<IField, Property>();
		final Tif6IFD ifd6 = new Tif6IFD(inputStream);
		final Hashtable tif6Fields = ifd6.getFields();
		final Iterator iterator = tif6Fields.keySet().iterator();
		while (iterator.hasNext()) {
			final Object fieldCode = iterator.next();
			final Tif6Field field = (Tif6Field) tif6Fields.get(fieldCode);
			final ExifField jpegField = ExifField
					.getEnumByCode(field.m_siTagCode);
			if (jpegField == null
					|| jpegField == ExifField.INTEROPERABILITY_IFD
					|| jpegField == ExifField.USER_COMMENT
					|| jpegField == ExifField.MAKER_NOTE
					|| jpegField == ExifField.FILE_SOURCE
					|| jpegField == ExifField.SCENE_TYPE) {
				continue;
			}

			// nested IFDs are read recursively into a map property
			if (jpegField == ExifField.EXIF_IFD
					|| jpegField == ExifField.GPS_IFD) {
				if (visitedIfdOffsets.add(Integer.valueOf(field.m_iValue)) == false) {
					continue;
				}
				inputStream.setCurrentPosition(field.m_iValue);
				fields.put(jpegField, new Property<Map<IField, Property>>(
						getDataFromIFD(inputStream)));
				continue;
			}

			Object value = null;
			if (TYPE_SIZE[field.m_siType] * field.m_iLength > 4) {
				if (field.m_DataObject instanceof byte[]) {
					if (field.m_siType == 2) {
						String encoding = "ASCII";
						final byte[] m_DataObject = (byte[]) field.m_DataObject;
						for (final byte symbol : m_DataObject) {
							if (symbol < 0) {
								encoding = "UTF-8";
								break;
							}
						}
						value = new String((byte[]) field.m_DataObject,
								encoding).trim();
					} else if (field.m_siType == 7) {
						value = (byte[]) field.m_DataObject;
					} else {
						value = (byte[]) field.m_DataObject;
					}
				} else if (field.m_DataObject instanceof int[]) {
					if (field.m_iLength == 1
							&& (field.m_siType == 5 || field.m_siType == 10)) {
						final int[] m_DataObject = (int[]) field.m_DataObject;
						value = new Float(m_DataObject[0] * 1.0F / m_DataObject[1]);
					} else {
						value = (int[]) field.m_DataObject;
					}
				}
			} else {
				if (field.m_siType == 2) {
					value = new String(convertToByteArray(field.m_iValue,
							field.m_iLength, inputStream.getReadFormat()),
							"ASCII").trim();
				} else if (field.m_siType == 6 || field.m_siType == 1) {
					if (field.m_iLength == 1) {
						value = new Byte(convertToByteArray(field.m_iValue,
								field.m_iLength, inputStream.getReadFormat())[0]);
					} else {
						value = convertToByteArray(field.m_iValue,
								field.m_iLength, inputStream.getReadFormat());
					}
				} else if (field.m_siType == 7) {
					value = convertToByteArray(field.m_iValue,
							field.m_iLength, inputStream.getReadFormat());
				} else if (field.m_siType == 3 || field.m_siType == 8) {
					if (field.m_iLength == 1) {
						value = new Integer(field.m_iValue);
					} else {
						value = convertToByteArray(field.m_iValue,
								field.m_iLength * 2,
								inputStream.getReadFormat());
					}
				} else {
					value = new Integer(field.m_iValue);
				}
			}
			if (value != null) {
				final ExifField exifField = ExifField
						.getEnumByCode(field.m_siTagCode);
				if (exifField != null) {
					fields.put(exifField, new Property<Object>(value));
				}

			}
		}
		final int noValue = ifd6.getNextIFDOffset();
		if (noValue != 0) {
			inputStream.setCurrentPosition(noValue);
		}
		return fields;
	}

	private void fillExifMarkerFromTiffStream(final byte[] byteData,
			final ExifMarker exifMarker) throws IOException, NGIMException {
		final RandomInputStream rs = new RandomInputStream(byteData);
		if (NIPLJ.getFileFormat(rs) != 1) {
			throw new NGIMException(-9012,
					"format is not tiff.");
		}
		boolean isLERead = false;
		if (byteData[0] == 'I' && byteData[0] == 'I') {
			isLERead = true;
		}
		if (isLERead) {
			rs.setLEReadFormat();
		}
		rs.setCurrentPosition(0);
		rs.skip(4);
		final int iferOffset = rs.readInt();
		if (iferOffset != 0) {
			visitedIfdOffsets.clear();
			visitedIfdOffsets.add(Integer.valueOf(iferOffset));
			rs.setCurrentPosition(iferOffset);
			final Map<IField, Property> dataFromIFD = getDataFromIFD(rs);
			final Iterator<IField> iterator = dataFromIFD.keySet().iterator();
			while (iterator.hasNext()) {
				final IField field = iterator.next();
				exifMarker.addProperty(field, dataFromIFD.get(field));
			}
		}
		rs.close();
	}

	private void readE1(final RandomInputStream inputStream) throws IOException,
			NGIMException {
		final int markerDataSize = 0xffff & (inputStream.getReadFormat() == false ? inputStream
				.readShort() : convertLEtoBE(inputStream.readShort()));

		final byte[] buffer = new byte[5];
		inputStream.read(buffer);
		final String identifier = new String(buffer);

		ExifMarker exifMarker = null;
		if (identifier.equals("Exif\u0000")) {
			exifMarker = new ExifMarker(markerDataSize);
			exifMarker.identifier = "Exif\u0000";
			inputStream.read();
			final byte[] bytes = new byte[markerDataSize - 8];
			inputStream.read(bytes);
			fillExifMarkerFromTiffStream(bytes, exifMarker);
		} else {
			inputStream.skip(markerDataSize - 2 - 5);
		}

		if (exifMarker != null) {
			List<IJpegMarker> jpegMarkerList = null;
			if (jpegMarkers.containsKey(MarkerId.E1)) {
				jpegMarkerList = jpegMarkers.get(MarkerId.E1);
			} else {
				jpegMarkerList = new LinkedList<IJpegMarker>();
				jpegMarkers.put(MarkerId.E1, jpegMarkerList);
			}
			jpegMarkerList.add(exifMarker);
		}
	}

	private void readE2(final RandomInputStream inputStream) throws IOException,
			NGIMException {
		final int markerDataSize = 0xffff & (inputStream.getReadFormat() == false ? inputStream
				.readShort() : convertLEtoBE(inputStream.readShort()));

		final byte[] buffer = new byte[12];
		inputStream.read(buffer);
		final String identifier = new String(buffer);

		ICCMarker iccMarker = null;
		if (identifier.equals("ICC_PROFILE\u0000")) {
			iccMarker = new ICCMarker(markerDataSize);
			iccMarker.identifier = "ICC_PROFILE\u0000";
			inputStream.read();
			final int totalProfiles = inputStream.read();
			if (totalProfiles > 1) {
				inputStream.skip(markerDataSize - 2 - 12 - 2);
				return;
			}
			int i = 0;
			do {
				iccMarker.addProperty(ICCField.PROFILE_SIZE,
						new Property<Integer>(inputStream.readInt()));

				iccMarker.addProperty(
						ICCField.CMM_TYPE,
						new Property<String>(new String(readNbytes(inputStream,
								4), "ASCII")));
				final byte[] bytes = readNbytes(inputStream, 4);
				String version = String.valueOf(bytes[0]);
				version += String.valueOf(0xf & bytes[1] >> 4);
				version += String.valueOf(0xf & bytes[1]);
				iccMarker.addProperty(ICCField.PROFILE_VERSION,
						new Property<String>(version));
				iccMarker.addProperty(
						ICCField.PROFILE_CLASS,
						new Property<String>(new String(readNbytes(inputStream,
								4), "ASCII")));
				iccMarker.addProperty(
						ICCField.COLORSPACE,
						new Property<String>(new String(readNbytes(inputStream,
								4), "ASCII")));
				iccMarker.addProperty(
						ICCField.PROFILE_CONNECTION_SPACE,
						new Property<String>(new String(readNbytes(inputStream,
								4), "ASCII")));
				final byte[] subBytes = readNbytes(inputStream, 12);
				// year is taken digit by digit from the nibbles of the first two bytes
				final int year = (0xf & subBytes[0] >> 4) << 12
						| (0xf & subBytes[0]) << 8 | (0xf & subBytes[1] >> 4)
						<< 4 | 0xf & subBytes[1];
				final SimpleDateFormat sf = new SimpleDateFormat(
						"yyyy:MM:dd kk:mm:ss");
				final Date date = new Date(year - 1900, 10 * subBytes[2] + subBytes[3] - 1,
						10 * subBytes[4] + subBytes[5], 10 * subBytes[6] + subBytes[7],
						10 * subBytes[8] + subBytes[9], 10 * subBytes[10] + subBytes[11]);
				iccMarker.addProperty(ICCField.DATE_TIME, new Property<String>(
						sf.format(date)));
				iccMarker.addProperty(ICCField.FILE_SIGNATURE,
						new Property<String>(new String(readNbytes(inputStream,
								4), "ASCII")));
				iccMarker.addProperty(ICCField.PLATFORM_SIGNATURE,
						new Property<String>(new String(readNbytes(inputStream,
								4), "ASCII")));
				final byte[] flagsBytes = readNbytes(inputStream, 4);
				String flags = "";
				if ((flagsBytes[0] & 0x80) == 128) {
					flags += "Profile is embedded";
				} else {
					flags += "Profile not embedded";
				}
				if ((flagsBytes[0] & 0x40) == 64) {
					flags += " & Profile can be used independently of embedded";
				} else {
					flags += " & Profile can't be used independently of embedded";
				}
				iccMarker.addProperty(ICCField.PROFILE_FLAGS,
						new Property<String>(flags));

				iccMarker.addProperty(
						ICCField.DEVICE_MANUFACTURER,
						new Property<String>(new String(readNbytes(inputStream,
								4), "ASCII")));
				iccMarker.addProperty(
						ICCField.DEVICE_MODEL,
						new Property<String>(new String(readNbytes(inputStream,
								4), "ASCII")));
				final byte[] attributesBytes = readNbytes(inputStream, 8);
				String attributes = "";
				if ((attributesBytes[0] & 0x80) == 128) {
					attributes += "Transparency";
				} else {
					attributes += "Reflective";
				}
				if ((attributesBytes[0] & 0x40) == 64) {
					attributes += " & Matte";
				} else {
					attributes += " & Glossy";
				}
				iccMarker.addProperty(ICCField.DEVICE_ATTRIBUTES,
						new Property<String>(attributes));
				final byte[] intentByte = readNbytes(inputStream, 4);
				final int renderingIntents = (intentByte[0] & 0xff) << 24
						| (intentByte[1] & 0xff) << 16
						| (intentByte[2] & 0xff) << 8 | intentByte[3] & 0xff;
				String intent;
				switch (renderingIntents) {
				case 0: {
					intent = "Perceptual";
					break;
				}
				case 1: {
					intent = "Relative Colorimetric";
					break;
				}
				case 2: {
					intent = "Saturation";
					break;
				}
				case 3: {
					intent = "Absolute Colorimetric";
					break;
				}
				default: {
					intent = "";
					break;
				}
				}
				iccMarker.addProperty(ICCField.RENDERING_INTENT,
						new Property<String>(intent));
				readNbytes(inputStream, 12);
				iccMarker.addProperty(
						ICCField.CREATOR_SIGNATURE,
						new Property<String>(new String(readNbytes(inputStream,
								4), "ASCII")));

				final int[] profileBytes = convertToIntArray(readNbytes(
						inputStream, 16));
				String profileID = "0x";
				for (final int currID : profileBytes) {
					profileID += Integer.toHexString(currID);
				}
				iccMarker
						.addProperty(ICCField.PROFILE_ID, new Property<String>(
								profileID));
				inputStream.skip(markerDataSize - 2 - 12 - 2 - 100);
			} while (++i < totalProfiles);
		} else {
			inputStream.skip(markerDataSize - 2 - 12);
		}

		if (iccMarker != null) {
			List<IJpegMarker> jpegMarkerList = null;
			if (jpegMarkers.containsKey(MarkerId.E2)) {
				jpegMarkerList = jpegMarkers.get(MarkerId.E2);
			} else {
				jpegMarkerList = new LinkedList<IJpegMarker>();
				jpegMarkers.put(MarkerId.E2, jpegMarkerList);
			}
			jpegMarkerList.add(iccMarker);
		}
	}

	private void parseJpegFile() throws FileNotFoundException, IOException,
			NGIMException {
		RandomInputStreamSource rs = null;
		try {
			if (path != null) {
				rs = new RandomInputStreamSource(path);
			} else if (data != null) {
				rs = new RandomInputStreamSource(data);
			}
			final RandomInputStream inputStream = rs.getStream();
			if (inputStream.getTotalLength() < 8) {
				throw new NGIMException(
						-7014,
						"input file is not jpeg");
			}
			if (NIPLJ.getFileFormat(inputStream) != 3) {
				throw new NGIMException(
						-7014,
						"input file is not jpeg");
			}
			inputStream.setCurrentPosition(0);
			boolean completed = false;
			while (completed == false
					&& inputStream.getCurrentPosition() < inputStream
							.getTotalLength()) {
				switch ((byte) inputStream.read()) {
				case -1: {
					final byte secondMarker = (byte) inputStream.read();
					switch (secondMarker) {
					case -31: {
						this.readE1(inputStream);
						break;
					}
					case -38: {
						inputStream.setCurrentPosition(inputStream
								.getTotalLength() - 2);
						break;
					}
					case -40:
					case 0: {
						break;
					}
					case -39: {
						completed = true;
						break;
					}
					case -32: {
						this.readE0(inputStream);
						break;
					}
					case -30: {
						this.readE2(inputStream);
						break;
					}
					case -64: {
						this.readC0(inputStream);
						break;
					}
					default: {
						final int markerDataSize = (inputStream
								.getReadFormat() == false ? inputStream
								.readShort() : convertLEtoBE(inputStream
								.readShort())) & 0xFFFF;
						inputStream.skip(markerDataSize - 2);
						break;
					}
					}
					break;
				}
				}
			}
		} finally {
			if (rs != null) {
				rs.getStream().close();
			}
		}
	}

	private void updatePropertyValues() {
		final Iterator<IField> iterator1 = valueMappings.keySet().iterator();
		while (iterator1.hasNext()) {
			final IField field = iterator1.next();
			final Map<Object, Object> mapping = valueMappings.get(field);
			final Iterator<MarkerId> iterator2 = jpegMarkers.keySet()
					.iterator();
			while (iterator2.hasNext()) {
				final MarkerId markerId = iterator2.next();
				boolean isPropertyInMarker = false;
				final Iterator<IJpegMarker> iterator3 = jpegMarkers.get(
						markerId).iterator();
				while (iterator3.hasNext()) {
					final IJpegMarker marker = iterator3.next();
					final Property property = marker.getProperty(field);
					if (property == null) {
						continue;
					}
					isPropertyInMarker = true;
					final Iterator<Object> iterator4 = mapping.keySet()
							.iterator();
					while (iterator4.hasNext()) {
						final Object key = iterator4.next();
						if (key.toString().trim()
								.equals(property.getValue().toString().trim())) {
							marker.updateProperty(field, new Property(mapping
									.get(key)));
						}
					}
					break;
				}
				if (isPropertyInMarker) {
					break;
				}
			}
		}
	}

	public IJpegMarker getMarker(final Marker marker) throws NGIMException {
		List<IJpegMarker> jpegMarkerList = null;
		final Iterator<MarkerId> iterator = jpegMarkers.keySet().iterator();
		while (iterator.hasNext()) {
			final MarkerId currMarker = iterator.next();
			if (currMarker.getId() == marker.getId()) {
				jpegMarkerList = jpegMarkers.get(currMarker);
			}
		}
		IJpegMarker jpegMarker = null;
		if (jpegMarkerList != null) {
			final Iterator<IJpegMarker> iterator2 = jpegMarkerList.iterator();
			while (iterator2.hasNext()) {
				final IJpegMarker currMarker2 = iterator2.next();
				if (currMarker2.getClass().getName()
						.equals(marker.getClassName())) {
					jpegMarker = currMarker2;
					break;
				}
			}
		}
		return jpegMarker;
	}

	public Property getProperty(final IField jpegField) throws NGIMException {
		Property property = null;
		final Marker[] markers = Marker.values();
		for (final Marker marker : markers) {
			final IJpegMarker currMarker = getMarker(marker);
			if (currMarker != null && currMarker.getProperty(jpegField) != null) {
				property = currMarker.getProperty(jpegField);
				break;
			}
		}
		return property;
	}

	private Map<MarkerId, List<IJpegMarker>> jpegMarkers = new HashMap<MarkerId, List<IJpegMarker>>();
	private final Set<Integer> visitedIfdOffsets = new HashSet<Integer>();
	private String path;
	private byte[] data;
	static final Map<IField, Map<Object, Object>> valueMappings;
	private static final int[] TYPE_SIZE;

	// maps raw field values to readable descriptions
	static {
		valueMappings = new HashMap<IField, Map<Object, Object>>();
		ExifField gpsLatitudeRef = null;
		Map<Object, Object> gpsLatitudeRefMappings = null;
		ExifField gpsDestLatitudeRef = null;
		Map<Object, Object> gpsDestLatitudeRefMappings = null;
		ExifField gpsLongitudeRef = null;
		Map<Object, Object> gpsLongitudeRefMappings = null;
		ExifField gpsDestLongitudeRef = null;
		Map<Object, Object> gpsDestLongitudeRefMappings = null;
		ExifField gpsSpeedRef = null;
		Map<Object, Object> gpsSpeedRefMappings = null;
		ExifField gpsDestDistanceRef = null;
		Map<Object, Object> gpsDestDistanceRefMappings = null;
		ExifField gpsTrackRef = null;
		Map<Object, Object> gpsTrackRefMappings = null;
		ExifField gpsImgDirRef = null;
		Map<Object, Object> gpsImgDirRefMappings = null;
		ExifField gpsDestBearingRef = null;
		Map<Object, Object> gpsDestBearingRefMappings = null;
		ExifField gpsAltitudeRef = null;
		Map<Object, Object> gpsAltitudeRefMappings = null;
		ExifField compression = null;
		Map<Object, Object> compressionMappings = null;
		ExifField photometricInterpretation = null;
		Map<Object, Object> photometricInterpretationMappings = null;
		ICCField iccPlatformSignature = null;
		Map<Object, Object> iccPlatformSignatureMappings = null;
		ExifField orientation = null;
		Map<Object, Object> orientationMappings = null;
		ExifField planarConfiguration = null;
		Map<Object, Object> planarConfigurationMappings = null;
		ExifField ycbcrPositioning = null;
		Map<Object, Object> ycbcrPositioningMappings = null;
		ExifField customRendered = null;
		Map<Object, Object> customRenderedMappings = null;
		ExifField colorspace = null;
		Map<Object, Object> colorspaceMappings = null;
		ExifField exposureProgram = null;
		Map<Object, Object> exposureProgramMappings = null;
		ExifField meteringMode = null;
		Map<Object, Object> meteringModeMappings = null;
		ExifField flash = null;
		Map<Object, Object> flashMappings = null;
		ExifField exposureMode = null;
		Map<Object, Object> exposureModeMappings = null;
		ExifField whiteBalance = null;
		Map<Object, Object> whiteBalanceMappings = null;
		ExifField sceneCaptureType = null;
		Map<Object, Object> sceneCaptureTypeMappings = null;
		ExifField resolutionUnit = null;
		Map<Object, Object> resolutionUnitMappings = null;
		ExifField focalPlaneResolutionUnit = null;
		Map<Object, Object> focalPlaneResolutionUnitMappings = null;
		ExifField sensingMethod = null;
		Map<Object, Object> sensingMethodMappings = null;
		ExifField lightSource = null;
		Map<Object, Object> lightSourceMappings = null;
		GenericField genericResolutionUnit = null;
		Map<Object, Object> genericResolutionUnitMappings = null;
		ICCField iccProfileClass = null;
		Map<Object, Object> iccProfileClassMappings = null;
		ICCField iccColorspace = null;
		Map<Object, Object> iccColorspaceMappings = null;
		ICCField iccProfileConnectionSpace = null;
		Map<Object, Object> iccProfileConnectionSpaceMappings = null;
		gpsLatitudeRef = ExifField.GPS_LATITUDE_REF;
		gpsLatitudeRefMappings = new HashMap<Object, Object>();
		gpsLatitudeRefMappings.put("N", "North");
		gpsLatitudeRefMappings.put("S", "Sorth");
		Jpeg.valueMappings.put(gpsLatitudeRef, gpsLatitudeRefMappings);
		gpsDestLatitudeRef = ExifField.GPS_DEST_LATITUDE_REF;
		gpsDestLatitudeRefMappings = new HashMap<Object, Object>();
		gpsDestLatitudeRefMappings.put("N", "North");
		gpsDestLatitudeRefMappings.put("S", "Sorth");
		Jpeg.valueMappings.put(gpsDestLatitudeRef, gpsDestLatitudeRefMappings);
		gpsLongitudeRef = ExifField.GPS_LONGITUDE_REF;
		gpsLongitudeRefMappings = new HashMap<Object, Object>();
		gpsLongitudeRefMappings.put("W", "West");
		gpsLongitudeRefMappings.put("E", "East");
		Jpeg.valueMappings.put(gpsLongitudeRef, gpsLongitudeRefMappings);
		gpsDestLongitudeRef = ExifField.GPS_DEST_LONGITUDE_REF;
		gpsDestLongitudeRefMappings = new HashMap<Object, Object>();
		gpsDestLongitudeRefMappings.put("W", "West");
		gpsDestLongitudeRefMappings.put("E", "East");
		Jpeg.valueMappings.put(gpsDestLongitudeRef, gpsDestLongitudeRefMappings);
		gpsSpeedRef = ExifField.GPS_SPEED_REF;
		gpsSpeedRefMappings = new HashMap<Object, Object>();
		gpsSpeedRefMappings.put("K", "Kilometers per hour");
		gpsSpeedRefMappings.put("M", "Miles per hour");
		gpsSpeedRefMappings.put("N", "Knots");
		Jpeg.valueMappings.put(gpsSpeedRef, gpsSpeedRefMappings);
		gpsDestDistanceRef = ExifField.GPS_DEST_DISTANCE_REF;
		gpsDestDistanceRefMappings = new HashMap<Object, Object>();
		gpsDestDistanceRefMappings.put("K", "Kilometers per hour");
		gpsDestDistanceRefMappings.put("M", "Miles per hour");
		gpsDestDistanceRefMappings.put("N", "Knots");
		Jpeg.valueMappings.put(gpsDestDistanceRef, gpsDestDistanceRefMappings);
		gpsTrackRef = ExifField.GPS_TRACK_REF;
		gpsTrackRefMappings = new HashMap<Object, Object>();
		gpsTrackRefMappings.put("T", "True direction");
		gpsTrackRefMappings.put("M", "Magnetic direction");
		Jpeg.valueMappings.put(gpsTrackRef, gpsTrackRefMappings);
		gpsImgDirRef = ExifField.GPS_IMG_DIR_REF;
		gpsImgDirRefMappings = new HashMap<Object, Object>();
		gpsImgDirRefMappings.put("T", "True direction");
		gpsImgDirRefMappings.put("M", "Magnetic direction");
		Jpeg.valueMappings.put(gpsImgDirRef, gpsImgDirRefMappings);
		gpsDestBearingRef = ExifField.GPS_DEST_BEARING_REF;
		gpsDestBearingRefMappings = new HashMap<Object, Object>();
		gpsDestBearingRefMappings.put("T", "True direction");
		gpsDestBearingRefMappings.put("M", "Magnetic direction");
		Jpeg.valueMappings.put(gpsDestBearingRef, gpsDestBearingRefMappings);
		gpsAltitudeRef = ExifField.GPS_ALTITUDE_REF;
		gpsAltitudeRefMappings = new HashMap<Object, Object>();
		gpsAltitudeRefMappings.put("0", "Above sea level");
		gpsAltitudeRefMappings.put("1", "Below sea level");
		Jpeg.valueMappings.put(gpsAltitudeRef, gpsAltitudeRefMappings);
		compression = ExifField.COMPRESSION;
		compressionMappings = new HashMap<Object, Object>();
		compressionMappings.put("1", "Uncompressed");
		compressionMappings.put("6", "Jpeg");
		Jpeg.valueMappings.put(compression, compressionMappings);
		photometricInterpretation = ExifField.PHOTOMETRIC_INTERPRETATION;
		photometricInterpretationMappings = new HashMap<Object, Object>();
		photometricInterpretationMappings.put("2", "RGB");
		photometricInterpretationMappings.put("6", "YCbCr");
		Jpeg.valueMappings.put(photometricInterpretation, photometricInterpretationMappings);
		photometricInterpretation = ExifField.PHOTOMETRIC_INTERPRETATION;
		photometricInterpretationMappings = new HashMap<Object, Object>();
		photometricInterpretationMappings.put("2", "RGB");
		photometricInterpretationMappings.put("6", "YCbCr");
		Jpeg.valueMappings.put(photometricInterpretation, photometricInterpretationMappings);
		orientation = ExifField.ORIENTATION;
		orientationMappings = new HashMap<Object, Object>();
		orientationMappings.put("1", "row-0:top & column-0:left");
		orientationMappings.put("2", "row-0:top & column-0:right");
		orientationMappings.put("3", "row-0:bottom & column-0:right");
		orientationMappings.put("4", "row-0:bottom & column-0:left");
		orientationMappings.put("5", "row-0:left & column-0:top");
		orientationMappings.put("6", "row-0:right & column-0:top");
		orientationMappings.put("7", "row-0:right & column-0:bottom");
		orientationMappings.put("8", "row-0:left & column-0:bottom");
		Jpeg.valueMappings.put(orientation, orientationMappings);
		planarConfiguration = ExifField.PLANAR_CONFIGURATION;
		planarConfigurationMappings = new HashMap<Object, Object>();
		planarConfigurationMappings.put("1", "Chunky Format");
		planarConfigurationMappings.put("2", "Planar Format");
		Jpeg.valueMappings.put(planarConfiguration, planarConfigurationMappings);
		ycbcrPositioning = ExifField.YCBCR_POSITIONING;
		ycbcrPositioningMappings = new HashMap<Object, Object>();
		ycbcrPositioningMappings.put("1", "Centered");
		ycbcrPositioningMappings.put("2", "Co-sited");
		Jpeg.valueMappings.put(ycbcrPositioning, ycbcrPositioningMappings);
		customRendered = ExifField.CUSTOM_RENDERED;
		customRenderedMappings = new HashMap<Object, Object>();
		customRenderedMappings.put("0", "Normal Process");
		customRenderedMappings.put("1", "Custom Process");
		Jpeg.valueMappings.put(customRendered, customRenderedMappings);
		colorspace = ExifField.COLORSPACE;
		colorspaceMappings = new HashMap<Object, Object>();
		colorspaceMappings.put("1", "sRGB");
		Jpeg.valueMappings.put(colorspace, colorspaceMappings);
		exposureProgram = ExifField.EXPOSURE_PROGRAM;
		exposureProgramMappings = new HashMap<Object, Object>();
		exposureProgramMappings.put("0", "Not defined");
		exposureProgramMappings.put("1", "Manual");
		exposureProgramMappings.put("2", "Normal program");
		exposureProgramMappings.put("3", "Aperture priority");
		exposureProgramMappings.put("4", "Shutter priority");
		exposureProgramMappings.put("5",
				"Creative program (biased towards depth of field)");
		exposureProgramMappings
				.put("6", "Action program (biased towards fast shutter speed)");
		exposureProgramMappings
				.put("7",
						"Portrait mode (for closeup photos with the background out of focus)");
		exposureProgramMappings
				.put("8",
						"Landscape mode (for landscape photos with the background in focus)");
		Jpeg.valueMappings.put(exposureProgram, exposureProgramMappings);
		meteringMode = ExifField.METERING_MODE;
		meteringModeMappings = new HashMap<Object, Object>();
		meteringModeMappings.put("0", "Unknown");
		meteringModeMappings.put("1", "Average");
		meteringModeMappings.put("2", "CenterWeightedAverage");
		meteringModeMappings.put("3", "Spot");
		meteringModeMappings.put("4", "MultiSpot");
		meteringModeMappings.put("5", "Pattern");
		meteringModeMappings.put("6", "Partial");
		meteringModeMappings.put("255", "other");
		Jpeg.valueMappings.put(meteringMode, meteringModeMappings);
		flash = ExifField.FLASH;
		flashMappings = new HashMap<Object, Object>();
		flashMappings.put("0", "Flash did not fire");
		flashMappings.put("1", "Flash fired");
		flashMappings.put("5", "Strobe return light not detected");
		flashMappings.put("7", "Strobe return light detected");
		flashMappings.put("9", "Flash fired, compulsory flash mode");
		flashMappings.put("13",
				"Flash fired & compulsory flash mode & return light not detected");
		flashMappings.put("15",
				"Flash fired & compulsory flash mode & return light detected");
		flashMappings.put("16", "Flash did not fire & compulsory flash mode");
		flashMappings.put("24", "Flash did not fire & auto mode");
		flashMappings.put("25", "Flash fired, auto mode");
		flashMappings.put("29", "Flash fired, auto mode & return light not detected");
		flashMappings.put("31", "Flash fired, auto mode & return light detected");
		flashMappings.put("32", "No flash function");
		flashMappings.put("65", "Flash fired & red-eye reduction mode");
		flashMappings
				.put("69",
						"Flash fired & red-eye reduction mode & return light not detected");
		flashMappings
				.put("71", "Flash fired & red-eye reduction mode & return light detected");
		flashMappings
				.put("73", "Flash fired & compulsory flash mode & red-eye reduction mode");
		flashMappings
				.put("77",
						"Flash fired & compulsory flash mode & red-eye reduction mode & return light not detected");
		flashMappings
				.put("79",
						"Flash fired & compulsory flash mode & red-eye reduction mode & return light detected");
		flashMappings.put("89", "Flash fired & auto mode & red-eye reduction mode");
		flashMappings.put("93",
				"Flash fired & auto mode & return light not detected & red-eye reduction mode");
		flashMappings.put("95",
				"Flash fired & auto mode & return light detected & red-eye reduction mode");
		Jpeg.valueMappings.put(flash, flashMappings);
		exposureMode = ExifField.EXPOSURE_MODE;
		exposureModeMappings = new HashMap<Object, Object>();
		exposureModeMappings.put("0", "Auto exposure");
		exposureModeMappings.put("1", "Manual exposure");
		exposureModeMappings.put("2", "Auto bracket");
		Jpeg.valueMappings.put(exposureMode, exposureModeMappings);
		whiteBalance = ExifField.WHITE_BALANCE;
		whiteBalanceMappings = new HashMap<Object, Object>();
		whiteBalanceMappings.put("0", "Auto white balance");
		whiteBalanceMappings.put("1", "Manual white balance");
		Jpeg.valueMappings.put(whiteBalance, whiteBalanceMappings);
		sceneCaptureType = ExifField.SCENE_CAPTURE_TYPE;
		sceneCaptureTypeMappings = new HashMap<Object, Object>();
		sceneCaptureTypeMappings.put("0", "Standard");
		sceneCaptureTypeMappings.put("1", "Landscape");
		sceneCaptureTypeMappings.put("2", "Portrait");
		sceneCaptureTypeMappings.put("3", "Night scene");
		Jpeg.valueMappings.put(sceneCaptureType, sceneCaptureTypeMappings);
		resolutionUnit = ExifField.RESOLUTION_UNIT;
		resolutionUnitMappings = new HashMap<Object, Object>();
		resolutionUnitMappings.put("2", "Inch");
		Jpeg.valueMappings.put(resolutionUnit, resolutionUnitMappings);
		focalPlaneResolutionUnit = ExifField.FOCAL_PLANE_RESOLUTION_UNIT;
		focalPlaneResolutionUnitMappings = new HashMap<Object, Object>();
		focalPlaneResolutionUnitMappings.put("2", "Inch");
		Jpeg.valueMappings.put(focalPlaneResolutionUnit,
				focalPlaneResolutionUnitMappings);
		sensingMethod = ExifField.SENSING_METHOD;
		sensingMethodMappings = new HashMap<Object, Object>();
		sensingMethodMappings.put("1", "Not defined");
		sensingMethodMappings.put("2", "One-chip color area sensor");
		sensingMethodMappings.put("3", "Two-chip color area sensor");
		sensingMethodMappings.put("4", "Three-chip color area sensor");
		sensingMethodMappings.put("5", "Color sequential area sensor");
		sensingMethodMappings.put("7", "Trilinear sensor");
		sensingMethodMappings.put("8", "Color sequential linear sensor");
		Jpeg.valueMappings.put(sensingMethod, sensingMethodMappings);
		lightSource = ExifField.LIGHT_SOURCE;
		lightSourceMappings = new HashMap<Object, Object>();
		lightSourceMappings.put("0", "Unknown");
		lightSourceMappings.put("1", "Daylight");
		lightSourceMappings.put("2", "Fluorescent");
		lightSourceMappings.put("3", "Tungsten (incandescent light)");
		lightSourceMappings.put("4", "Flash");
		lightSourceMappings.put("9", "Fine weather");
		lightSourceMappings.put("10", "Cloudy weather");
		lightSourceMappings.put("11", "Shade");
		lightSourceMappings.put("12", "Daylight fluorescent (D 5700 \u2013 7100K)");
		lightSourceMappings
				.put("13", "Day white fluorescent (N 4600 \u2013 5400K)");
		lightSourceMappings.put("14", "Cool white fluorescent (W 3900 \u2013 4500K)");
		lightSourceMappings.put("15", "White fluorescent (WW 3200 \u2013 3700K)");
		lightSourceMappings.put("17", "Standard light A");
		lightSourceMappings.put("18", "Standard light B");
		lightSourceMappings.put("19", "Standard light C");
		lightSourceMappings.put("20", "D55");
		lightSourceMappings.put("21", "D65");
		lightSourceMappings.put("22", "D75");
		lightSourceMappings.put("23", "D50");
		lightSourceMappings.put("24", "ISO studio tungsten");
		lightSourceMappings.put("255", "other light source");
		Jpeg.valueMappings.put(lightSource, lightSourceMappings);
		genericResolutionUnit = GenericField.RESOLUTION_UNIT;
		genericResolutionUnitMappings = new HashMap<Object, Object>();
		genericResolutionUnitMappings.put("2", "Inch");
		Jpeg.valueMappings.put(genericResolutionUnit, genericResolutionUnitMappings);
		iccProfileClass = ICCField.PROFILE_CLASS;
		iccProfileClassMappings = new HashMap<Object, Object>();
		iccProfileClassMappings.put("scnr", "Scanner and Digital Camera Profile");
		iccProfileClassMappings.put("mntr", "Display Device Profile");
		iccProfileClassMappings.put("prtr", "Printer Profile");
		iccProfileClassMappings.put("link", "Device link profiles");
		iccProfileClassMappings.put("spac", "Color space conversion profiles");
		iccProfileClassMappings.put("abst", "Abstract profiles");
		iccProfileClassMappings.put("nmcl", "Named color profile");
		Jpeg.valueMappings.put(iccProfileClass, iccProfileClassMappings);
		iccColorspace = ICCField.COLORSPACE;
		iccColorspaceMappings = new HashMap<Object, Object>();
		iccColorspaceMappings.put("XYZ", "XYZData");
		iccColorspaceMappings.put("Lab", "labData");
		iccColorspaceMappings.put("Luv", "luvData");
		iccColorspaceMappings.put("YCbr", "YCbCrData");
		iccColorspaceMappings.put("YxyData", "Yxy");
		iccColorspaceMappings.put("rgbData", "RGB");
		iccColorspaceMappings.put("grayData", "GRAY");
		iccColorspaceMappings.put("hsvData", "HSV");
		iccColorspaceMappings.put("hlsData", "HLS");
		iccColorspaceMappings.put("cmykData", "CMYK");
		iccColorspaceMappings.put("cmyData", "CMY");
		Jpeg.valueMappings.put(iccColorspace, iccColorspaceMappings);
		iccProfileConnectionSpace = ICCField.PROFILE_CONNECTION_SPACE;
		iccProfileConnectionSpaceMappings = new HashMap<Object, Object>();
		iccProfileConnectionSpaceMappings.put("XYZ", "XYZData");
		iccProfileConnectionSpaceMappings.put("Lab", "labData");
		Jpeg.valueMappings.put(iccProfileConnectionSpace,
				iccProfileConnectionSpaceMappings);
		iccPlatformSignature = ICCField.PLATFORM_SIGNATURE;
		iccPlatformSignatureMappings = new HashMap<Object, Object>();
		iccPlatformSignatureMappings.put("APPL", "Apple Computer Inc.");
		iccPlatformSignatureMappings.put("MSFT", "Microsoft Corporation");
		iccPlatformSignatureMappings.put("SGI", "Silicon Graphics Inc.");
		iccPlatformSignatureMappings.put("SUNW", "Sun Microsystems Inc.");
		iccPlatformSignatureMappings.put("TGNT", "Taligent Inc.");
		Jpeg.valueMappings.put(iccPlatformSignature,
				iccPlatformSignatureMappings);
		TYPE_SIZE = new int[] { 0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8 };
	}

	private enum MarkerId {
		E0((byte) -32), E1((byte) -31), E2((byte) -30), C0((byte) -64);

		byte getId() {
			return id;
		}

		private MarkerId(final byte markerId) {
			id = markerId;
		}

		private byte id;
	}

	public enum Marker {
		EXIF((byte) -31, ExifMarker.class.getName()), JFIF((byte) -32,
				JfifMarker.class.getName()), ICC((byte) -30,
				ICCMarker.class.getName()), SOF((byte) -64,
				SOFMarker.class.getName());

		byte getId() {
			return id;
		}

		String getClassName() {
			return className;
		}

		private Marker(final byte markerId, final String className) {
			id = markerId;
			this.className = className;
		}

		private byte id;
		private String className;
	}
}
