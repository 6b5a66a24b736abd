/*
 * Defines three enum catalogues of JPEG metadata field codes. All three share the empty IField
 * marker interface, so one property map can be keyed by constants from any of them. Each constant
 * pairs a 16-bit short code with a readable description. Each enum has a package-private
 * getEnumByCode that maps a code read from data back to its constant by a linear scan.
 * GenericField and ICCField print as their description alone, while ExifField also appends its
 * code as four hex digits.
 */
package com.garlevel.niplj.fileformat;

public class JpegFields {

    /**
     * Empty marker type with no methods, so code holding an IField must check or cast to a
     * concrete enum before it can read the code or description.
     */
    public static interface IField {}

    /**
     * Several codes here use the same numbers as ExifField constants, for example 282 for X
     * resolution. They are still distinct enum constants, so a map keyed by one will not match a
     * lookup made with the other.
     */
    public enum GenericField implements IField {
        /**
         * Each code is cast to short because constructor arguments do not get the implicit
         * narrowing that an int constant gets in an assignment.
         */
        X_RESOLUTION(((short)282), "X Resolution"),
        Y_RESOLUTION(((short)283), "Y Resolution"),
        IMAGE_WIDTH(((short)256), "Image Width"),
        IMAGE_HEIGHT(((short)257), "Image Height"),
        RESOLUTION_UNIT(((short)296), "Resolution Unit"),
        SAMPLES_PER_PIXEL(((short)277), "Samples per Pixel"),
        BITS_PER_SAMPLE(((short)258), "Bits per Sample");

        private short code;
        private String description;

        private GenericField(short code, String description) {
            this.code = code;
            this.description = description;
        }

        /**
         * get short value representing JPEG field
         */
        public short getCode() {
            return code;
        }

        /**
         * get description of JPEG field
         */
        public String getDescription() {
            return description;
        }

        /**
         * find enum field using given code
         */
        static GenericField getEnumByCode(short code) {
            // values() builds a fresh array on each call, so every lookup scans all seven
            // constants in declaration order and returns the first whose code equals the argument.
            for (GenericField f : GenericField.values()) {
                if (f.getCode() == code) {
                    return f;
                }
            }
            // A code that is not in the table yields null rather than an exception, so callers
            // must check for null before using the result.
            return null;
        }

        @Override
        public String toString() {
            // The output is the description alone, so X_RESOLUTION prints as "X Resolution".
            // Unlike ExifField, the numeric code is not shown.
            StringBuilder b = new StringBuilder();
            b.append(description);
            return b.toString();
        }
    }

    /**
     * Codes run from 1 to 17 in declaration order. getEnumByCode((short) 5) therefore returns
     * COLORSPACE, and any code outside 1..17 returns null.
     */
    public enum ICCField implements IField{
        PROFILE_SIZE(((short) 1), "Profile size"),
        CMM_TYPE(((short) 2), "Preferred CMM type"),
        PROFILE_VERSION(((short) 3), "Profile version number"),
        PROFILE_CLASS(((short) 4), "Profile/device class"),
        COLORSPACE((short) 5, "Colour Space"),
        PROFILE_CONNECTION_SPACE((short) 6, "Profile connnection space signature"),
        DATE_TIME((short) 7, "Profile creation date/time"),
        FILE_SIGNATURE((short)8, "File signature"),
        PLATFORM_SIGNATURE((short) 9, "Primart platform signature"),
        PROFILE_FLAGS((short) 10, "Profile flags"),
        DEVICE_MANUFACTURER((short) 11, "Device manufacturer"),
        DEVICE_MODEL((short) 12, "Device model"),
        DEVICE_ATTRIBUTES((short) 13, "Device attributes"),
        RENDERING_INTENT((short) 14, "Rendering Intent"),
        XYZ_VALUE((short) 15, "Illuminance XYZ values"),
        CREATOR_SIGNATURE((short) 16, "Profile Creator signature"),
        PROFILE_ID((short) 17, "Profile ID");

        private short code;
        private String description;

        private ICCField(short code, String description) {
            this.code = code;
            this.description = description;
        }

        /**
         * get short value representing JPEG field
         */
        public short getCode() {
            return code;
        }

        /**
         * get description of JPEG field
         */
        public String getDescription() {
            return description;
        }

        /**
         * find enum field using given code
         */
        static ICCField getEnumByCode(short code) {
            // Linear scan over the 17 constants; the first match wins, and the method returns null
            // when none matches.
            for (ICCField f : ICCField.values()) {
                if (f.getCode() == code) {
                    return f;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            b.append(description);
            return b.toString();
        }
    }

    /**
     * Codes above 32767 do not fit in a signed short, so they are stored wrapped to negative
     * values. They are written either as negative literals or as a (short) cast of a hex literal,
     * so (short)0xa20b becomes 41483 - 65536 = -24053. Lookups must compare against the same
     * wrapped short value.
     */
    public enum ExifField implements IField {
        IMAGE_WIDTH(((short) 256), "Image width"),
        IMAGE_HEIGHT(((short) 257), "Image height"),
        BITS_PER_SAMPLE(((short) 258), "Bits per Sample"),
        COMPRESSION(((short) 259), "Compression"),
        PHOTOMETRIC_INTERPRETATION(((short) 262), "Photometric interpretation"),
        IMAGE_DESCRIPTION(((short) 270), "Image description"),
        MAKE(((short) 271), "Make"),
        MODEL(((short) 272), "Model"),
        STRIP_OFFSETS(((short) 273), "Strip offsets"),
        ORIENTATION(((short) 274), "Orientation"),
        SAMPLES_PER_PIXEL(((short) 277), "Samples per Pixel"),
        ROWS_PER_STRIP(((short) 278), "Rows per Strip"),
        STRIP_BYTE_COUNTS(((short) 279), "Strip Byte Counts"),
        X_RESOLUTION(((short) 282), "X Resolution"),
        Y_RESOLUTION(((short) 283), "Y Resolution"),
        PLANAR_CONFIGURATION(((short) 284), "Planar Configuration"),
        RESOLUTION_UNIT(((short) 296), "Resolution Unit"),
        TRANSFER_FUNCTION(((short) 301), "Transfer Function"),
        SOFTWARE(((short) 305), "Software"),
        DATE_TIME(((short) 306), "Date Time"),
        ARTIST(((short) 315), "Artist"),
        WHITE_POINT(((short) 318), "White point"),
        PRIMARY_CHROMATICITIES(((short) 319), "Primary Chromaticities"),
        JPEG_INTERCHANGE_FORMAT(((short) 513), "JPEG Interchange Format"),
        JPEG_INTERCHANGE_FORMAT_LENGTH(((short) 514), "JPEG Interchange Format Length"),
        YCBCR_COEFFICIENTS(((short) 529), "YCbCr Coefficients"),
        YCBCR_SUBSAMPLING(((short) 530), "YCbCr SubSampling"),
        YCBCR_POSITIONING(((short) 531), "YCbCr Positioning"),
        REFERENCE_BLACKWHITE(((short) 532), "Reference BlackWhite"),
        COPYRIGHT(((short) -32104), "Copyright"),
        EXIF_IFD(((short) -30871), "EXIF IFD"),
        GPS_IFD(((short) -30683), "GPS IFD"),
        INTEROPERABILITY_IFD(((short) -24571), "Interoperability IFD"),
        GPS_VERSION_ID(((short) 0), "GPS Version ID"),
        GPS_LATITUDE_REF(((short) 1), "GPS Latitude Reference"),
        GPS_LATITUDE(((short) 2), "GPS Latitude"),
        GPS_LONGITUDE_REF(((short) 3), "GPS Longitude Reference"),
        GPS_LONGITUDE(((short) 4), "GPS Longitude"),
        GPS_ALTITUDE_REF(((short) 5), "GPS Altitude Reference"),
        GPS_ALTITUDE(((short) 6), "GPS Altitude"),
        GPS_TIME_STAMP(((short) 7), "GPS Time Stamp"),
        GPS_SATELLITES(((short) 8), "GPS Satellites"),
        GPS_STATUS(((short) 9), "GPS Status"),
        GPS_MEASURE_MODE(((short) 10), "GPS Measure mode"),
        GPS_DOP(((short) 11), "GPS DOP"),
        GPS_SPEED_REF(((short) 12), "GPS Speed Reference"),
        GPS_SPEED(((short) 13), "GPS Speed"),
        GPS_TRACK_REF(((short) 14), "GPS Track Reference"),
        GPS_TRACK(((short) 15), "GPS Track"),
        GPS_IMG_DIR_REF(((short) 16), "GPS Image Direction Reference"),
        GPS_IMG_DIR(((short) 17), "GPS Image Direction"),
        GPS_MAP_DATUM(((short) 18), "GPS Map Datum"),
        GPS_DEST_LATITUDE_REF(((short) 19), "GPS Dest Latitude Reference"),
        GPS_DEST_LATITUDE(((short) 20), "GPS Dest Latitude"),
        GPS_DEST_LONGITUDE_REF(((short) 21), "GPS Dest Longitude Reference"),
        GPS_DEST_LONGITUDE(((short) 22), "GPS Dest Longitude"),
        GPS_DEST_BEARING_REF(((short) 23), "GPS Dest Bearing Reference"),
        GPS_DEST_BEARING(((short) 24), "GPS Dest Bearing"),
        GPS_DEST_DISTANCE_REF(((short) 25), "GPS Dest Distance Reference"),
        GPS_DEST_DISTANCE(((short) 26), "GPS Dest Distance"),
        GPS_PROCESSING_METHOD(((short) 27), "GPS Processing method"),
        GPS_AREA_INFORMATION(((short) 28), "GPS area information"),
        GPS_DATE_STAMP(((short) 29), "GPS Date Stamp"),
        GPS_DIFFERENTIAL(((short) 30), "GPS Differential"),
        EXIF_VERSION(((short) -28672), "EXIF version"),
        FLASHPIX_VERSION(((short) -24576), "FlashPix version"),
        COLORSPACE(((short) -24575), "Colorspace"),
        COMPONENTS_CONFIGURATION(((short) -28415), "Components Configuration"),
        COMPRESSED_BITS_PER_PIXEL(((short) -28414), "Compressed Bits per Pixel"),
        PIXEL_X_DIMENSION(((short) -24574), "X Dimension in Pixels"),
        PIXEL_Y_DIMENSION(((short) -24573), "Y Dimension in Pixels"),
        MAKER_NOTE(((short) -28036), "Maker note"),
        USER_COMMENT(((short) -28026), "User Comment"),
        RELATED_SOUND_FILE(((short) -24572), "Related sound file"),
        DATE_TIME_ORIGINAL(((short) -28669), "Original Date Time"),
        DATE_TIME_DIGITIZED(((short) -28668), "Digitized Date Time"),
        SUB_SEC_TIME(((short) -28016), "Sub sec time"),
        SUB_SEC_TIME_ORIGINAL(((short) -28015), "Original Sub sec time"),
        SUB_SEC_TIME_DIGITIZED(((short) -28014), "Digitized Sub sec time"),
        IMAGE_UNIQUE_ID(((short) -23520), "Image Unique ID"),
        EXPOSURE_TIME(((short) -32102), "Exposure Time"),
        FNUMBER(((short) -32099), "F Number"),
        EXPOSURE_PROGRAM(((short) -30686), "Exposure Program"),
        SPECTRAL_SENSITIVITY(((short) -30684), "Spectral Sensitivity"),
        ISO_SPEED_RATINGS((short)0x8827, "ISO speed ratings"),
        OECF((short)0x8828, "OECF"),
        SHUTTER_SPEED_VALUE((short)0x9201, "Shutter speed value"),
        APERTURE_VALUE((short)0x9202, "Aperture value"),
        BRIGHTNESS_VALUE((short)0x9203, "Brightness Value"),
        EXPOSURE_BIAS_VALUE((short)0x9204, "Exposure Bias Value"),
        MAX_APERTURE_VALUE((short)0x9205, "Max Aperture Value"),
        SUBJECT_DISTANCE((short)0x9206, "Subject Distance"),
        METERING_MODE((short)0x9207, "Metering Mode"),
        LIGHT_SOURCE((short)0x9208, "Light Source"),
        FLASH((short)0x9209, "Flash"),
        FOCAL_LENGTH((short)0x920a, "Focal Length"),
        SUBJECT_AREA((short)0x9214, "Subject Area"),
        FLASH_ENERGY((short)0xa20b, "Flash Energy"),
        SPATIAL_FREQUENCY_RESPONSE((short)0xa20c, "Spatial Frequency Response"),
        FOCAL_PLANE_X_RESOLUTION((short)0xa20e, "Focal Plane X Resolution"),
        FOCAL_PLANE_Y_RESOLUTION((short)0xa20f, "Focal Plane Y Resolution"),
        FOCAL_PLANE_RESOLUTION_UNIT((short)0xa210,"Focal Plane Resolution Unit"),
        SUBJECT_LOCATION((short)0xa214, "Subject Location"),
        EXPOSURE_INDEX((short)0xa215, "Exposure Index"),
        SENSING_METHOD((short)0xa217, "Sensing Method"),
        FILE_SOURCE((short)0xa300, "File Source"),
        SCENE_TYPE((short)0xa301, "Scene Type"),
        CFA_PATTERN((short)0xa302, "CFA Pattern"),
        CUSTOM_RENDERED((short)0xa401, "Custom Rendered"),
        EXPOSURE_MODE((short)0xa402, "Exposure Mode"),
        WHITE_BALANCE((short)0xa403, "White Balance"),
        DIGITAL_ZOOM_RATIO((short)0xa404, "Digital Zoom Ratio"),
        FOCAL_LENGTH_IN_35MM_FILM((short)0xa405, "Focal Length In 35mm Film"),
        SCENE_CAPTURE_TYPE((short)0xa406, "Scene Capture Type"),
        GAIN_CONTROL((short)0xa407, "Gain Control"),
        CONTRAST((short)0xa408, "Contrast"),
        SATURATION((short)0xa409, "Saturation"),
        SHARPNESS((short)0xa40a, "Sharpness"),
        DEVICE_SETTING_DESCRIPTION((short)0xa40b, "Device Setting Description"),
        SUBJECT_DISTANCE_RANGE((short)0xa40c, "Subject Distance Range"),
        GAMMA((short)0xa500, "Gamma"),
        CAMERA_OWNER_NAME((short)0xa430, "Camera Owner Name"),
        BODY_SERIAL_NUMBER((short)0xa431, "Body Serial Number"),
        LENS_SPECIFICATION((short)0xa432, "Lens Specification"),
        LENS_MAKE((short)0xa433, "Lens Make"),
        LENS_MODEL((short)0xa434, "Lens Model"),
        LENS_SERIAL_NUMBER((short)0xa435, "Lens Serial Number");

        private short code;
        private String description;

        private ExifField(short code, String description) {
            this.code = code;
            this.description = description;
        }

        public short getCode() {
            // Returns the signed stored short, so EXIF_VERSION gives -28672; toString shows the
            // unsigned hex form instead.
            return code;
        }

        /**
         * get description of JPEG field
         */
        public String getDescription() {
            return description;
        }

        /**
         * find enum field using given code
         */
        static ExifField getEnumByCode(short code) {
            // The argument must be in signed short form. The tag 0x8827 (34855) read as a short is
            // -30681, and that value finds ISO_SPEED_RATINGS. The first constant in declaration
            // order with an equal code is returned.
            for (ExifField f : ExifField.values()) {
                if (f.getCode() == code) {
                    return f;
                }
            }
            // Unknown codes give null, not an exception.
            return null;
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            b.append(description);
            int dispCode = code < 0 ? 65536 + code : code;
            String codeHex = Integer.toHexString(dispCode).toUpperCase();
            // Left-pads to four hex digits by prefixing zeros and cutting at the hex string's
            // length. For IMAGE_WIDTH, 256 gives "100", and "0000100".substring(3) is "0100", so
            // the result is "Image width (0x0100)". A four-digit value such as 8298 is kept whole.
            b.append(" (0x").append(("0000" + codeHex).substring(codeHex.length())).append(")");
            return b.toString();
        }
    }
}
