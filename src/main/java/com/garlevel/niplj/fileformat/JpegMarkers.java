/*
 * Models parsed JPEG marker segments as objects that carry a segment id, a length and a map from
 * IField constants to Property values. A value in that map may itself be a Map of further
 * properties. Lookups and updates walk this nested structure depth first: getProperty returns a
 * clone of the first match, and updateProperty replaces the entry in whichever map holds it.
 * getAllProperties flattens every non-map leaf into one new map. ExifMarker adds a lazy, once-only
 * pass that rewrites raw GPS rationals, version bytes and number arrays into floats and strings
 * before its first property read.
 */
package com.garlevel.niplj.fileformat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JpegMarkers {

    public static interface IJpegMarker {

        Short getId();

        int getLength();

        /**
        * Method to get property using a {@link JpegFields.IField}
        */
        Property getProperty(JpegFields.IField f);

        /**
         * Method to get a Map containing all properties existing for the marker
         */
        Map<JpegFields.IField, Property> getAllProperties();

        /**
         * Replaces the property of the given field, searching nested property maps too.
         * Returns whether the field was found.
         */
        boolean updateProperty(JpegFields.IField f, Property p);
    }

    /**
     * Holds the shared map and the recursive search and update logic. Subclasses fix the id
     * through the constructor and may override toString or the read methods.
     */
    private static abstract class AbstractJpegMarker implements IJpegMarker {

        /**
         * HashMap keyed by enum constants from any IField enum. Its iteration order is
         * unspecified, and that order decides which nested copy of a field the recursive searches
         * reach first.
         */
        protected Map<JpegFields.IField, Property> properties = new HashMap<>();
        private short id;
        private int length;

        AbstractJpegMarker(short id, int length) {
            this.id = id;
            this.length = length;
        }

        public Short getId() {
            return id;
        }

        public int getLength() {
            return length;
        }

        /**
         * Package-private and not recursive: it writes only to the top-level map and replaces any
         * earlier value for the same field.
         */
        void addProperty(JpegFields.IField field, Property value) {
            this.properties.put(field, value);
        }

        private static Property findProperty(Map<JpegFields.IField, Property> ppts,
                JpegFields.IField ifield) {
            Property temp = null;
            try {
                // A direct hit at this level wins over any nested map. The caller receives a clone
                // rather than the stored object.
                if (ppts.containsKey(ifield)) return (Property) ppts.get(ifield).clone();

                for (Iterator it = ppts.keySet().iterator(); it.hasNext();) {
                    JpegFields.IField m = (JpegFields.IField) it.next();
                    // Only Map-valued entries are searched. The recursion returns the first
                    // non-null result in iteration order, and null when no level holds the field.
                    if (ppts.get(m).getValue() instanceof Map) {
                        temp = findProperty((Map) ppts.get(m).getValue(), ifield);
                        if (temp != null) return temp;
                    }
                }
            } catch (CloneNotSupportedException e) {
                // A failed clone is only printed. The method then returns temp, which is null when
                // the failure happened on a direct hit at this level.
                e.printStackTrace();
            }
            return temp;
        }

        private static boolean changeProperty(Map<JpegFields.IField, Property> ppts,
                JpegFields.IField ifield, Property value) {
            Object temp = null;
            boolean match = false;
            // Replacement happens at the first level that holds the key. If the field is absent
            // everywhere, nothing is inserted and false is returned, so updateProperty cannot add
            // a new field.
            if (ppts.containsKey(ifield)) {
                ppts.remove(ifield);
                ppts.put(ifield, value);
                match = true;
                return match;
            }

            for (Iterator it = ppts.keySet().iterator(); it.hasNext();) {
                JpegFields.IField m = (JpegFields.IField) it.next();
                // Descends into nested maps and changes the map object returned by the parent
                // Property's getValue. It stops at the first successful replacement.
                if ((ppts.get(m).getValue() instanceof Map)) {
                    match = changeProperty((Map) ppts.get(m).getValue(), ifield, value);
                    if (match) {
                        return match;
                    }
                }
            }

            return match;
        }

        public boolean updateProperty(JpegFields.IField field, Property value) {
            return changeProperty(this.properties, field, value);
        }

        public Property getProperty(JpegFields.IField field) {
            return findProperty(this.properties, field);
        }

        private void fillProperties(Map<JpegFields.IField, Property> properties,
                Map<JpegFields.IField, Property> result) {
            try {
                for (Iterator it = properties.keySet().iterator(); it.hasNext();) {
                    JpegFields.IField index = (JpegFields.IField) it.next();
                    // Map-valued entries are not copied themselves, only their leaves are, so
                    // container fields do not appear in the flat result.
                    if ((properties.get(index).getValue() instanceof Map))
                        fillProperties((Map) properties.get(index).getValue(), result);
                    else if (!result.containsKey(index))
                        result.put(index, (Property) properties.get(index).clone());
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        public Map<JpegFields.IField, Property> getAllProperties() {
            // Builds a new HashMap on every call, so adding or removing entries in the returned
            // map does not change the marker.
            Map map = new HashMap();
            fillProperties(this.properties, map);

            return map;
        }

        public String toString() {
            // Prints the raw top-level map, nested maps included, without any conversion.
            return this.properties.toString();
        }
    }

    /**
    * JFIF Marker (APP0 Marker)
    */
    public static class JfifMarker extends AbstractJpegMarker {

        // Identifier
        String identifier;
        // Major Version
        short majorVersion;
        // Minor Version
        short minorVersion;

        JfifMarker(int length) {
            super((short)0xe0, length);
        }
    }

    /**
    * ICC Marker (APP2 Marker)
    */
    public static class ICCMarker extends AbstractJpegMarker {

        // Identifier
        String identifier;

        ICCMarker(int length) {
            super((short)0xe2, length);
        }

        @Override
        public String toString() {
            // Keys are rewritten to enum names, and any key that is not an ICCField is dropped, so
            // only ICC entries appear in the output.
            Map outMap = new HashMap();
            for (Iterator it = this.properties.keySet().iterator(); it.hasNext();) {
                Object m = it.next();
                if ((m instanceof JpegFields.ICCField)) {
                    outMap.put(((JpegFields.ICCField) m).name(), this.properties.get(m));
                }
            }

            return outMap.toString();
        }
    }

    /**
    * EXIF Marker (APP1 Marker)
    */
    public static class ExifMarker extends AbstractJpegMarker {

        // Identifier
        String identifier;

        /**
         * Set once all conversions have run. It prevents a second pass, which would try to cast
         * already converted values, such as a Float latitude, back to int[].
         */
        private boolean arePropertiesCorrected = false;

        ExifMarker(int length) {
            super((short)0xe1, length);
        }


        @Override
        public Property getProperty(JpegFields.IField field) {
            // The conversions run before the base lookup so that callers see the converted forms.
            // toString reads the map directly, so it shows raw values until one of the two getters
            // has been called.
            correctProperties();
            return super.getProperty(field);
        }

        @Override
        public Map<JpegFields.IField, Property> getAllProperties() {
            correctProperties();
            return super.getAllProperties();
        }

        private void correctLatitudeAndLongitude() {
            for (JpegFields.IField field : new JpegFields.IField[]{
                JpegFields.ExifField.GPS_LATITUDE, JpegFields.ExifField.GPS_LONGITUDE,
                        JpegFields.ExifField.GPS_DEST_LATITUDE,
                        JpegFields.ExifField.GPS_DEST_LONGITUDE}) {
                // The conversion steps call super.getProperty rather than the override. The
                // override would re-enter correctProperties while the flag is still false and
                // recurse without end.
                Property prop = super.getProperty(field);
                if (prop != null) {
                    int[] gpsPoints = (int[])prop.getValue();
                    // Expects three rational pairs of numerator and denominator. Shorter arrays
                    // are left unconverted, and a value that is not an int[] fails the cast.
                    if (gpsPoints.length < 6) {
                        continue;
                    }
                    float hours = (gpsPoints[0] * 1.0F / gpsPoints[1]);
                    float minutes = (gpsPoints[2] * 1.0F / gpsPoints[3]);
                    float seconds = (gpsPoints[4] * 1.0F / gpsPoints[5]);

                    // Example: {51,1,30,1,36,1} gives 51 + 30/60 + 36/3600 = 51.51 as a float. A
                    // zero denominator gives Infinity or NaN from float division rather than an
                    // exception.
                    float degree = hours + minutes / 60.0F + seconds / 3600.0F;

                    Property newProp = new Property<>(degree);

                    // Replaces the value wherever the field sits in the nested maps, turning the
                    // int[] into a Float.
                    updateProperty(field, newProp);
                }
            }
        }

        private void correctTimeStamp() {
            com.garlevel.niplj.fileformat.JpegFields.ExifField field =
                    com.garlevel.niplj.fileformat.JpegFields.ExifField.GPS_TIME_STAMP;
            Property prop = super.getProperty(field);
            if (prop != null) {
                int[] gpsPoints = (int[])prop.getValue();
                if (gpsPoints.length < 6) {
                    return;
                }
                // Each pair is divided and then truncated. {14,1,5,1,3070,100} gives 14, 5 and 30
                // (30.7 cut down), printed as "14:5:30" with no zero padding.
                int hours = (int)(gpsPoints[0] * 1.0F / gpsPoints[1]);
                int minutes = (int)(gpsPoints[2] * 1.0F / gpsPoints[3]);
                int seconds = (int)(gpsPoints[4] * 1.0F / gpsPoints[5]);

                Property newProp =
                        new Property<>(hours + ":" + minutes + ":" + seconds);

                updateProperty(field, newProp);
            }
        }

        private void correctGPSVersion() {
            com.garlevel.niplj.fileformat.JpegFields.ExifField field =
                    com.garlevel.niplj.fileformat.JpegFields.ExifField.GPS_VERSION_ID;
            Property prop = super.getProperty(field);
            if (prop != null) {
                byte[] ch = (byte[])prop.getValue();
                String value = "";

                // At most the first four bytes are appended as signed decimal numbers with no
                // separator. {2,2,0,0} becomes "2200", and a byte of 0x80 or above prints as a
                // negative number.
                for (int i = 0; i < ch.length && i < 4; i++) {
                    value += String.valueOf(ch[i]);
                }

                prop = new Property<>(value);
                updateProperty(field, prop);
            }
        }

        private void correctEXIFVersion() {
            com.garlevel.niplj.fileformat.JpegFields.ExifField field =
                    com.garlevel.niplj.fileformat.JpegFields.ExifField.EXIF_VERSION;
            Property prop = super.getProperty(field);
            if (prop != null) {
                // Any failure, including a value that is not a byte[], is swallowed, and the raw
                // property stays as it was.
                try {
                    byte[] ch = (byte[])prop.getValue();
                    prop = new Property<>(new String(ch, "ASCII"));
                    updateProperty(field, prop);
                } catch (Exception localException) {}
            }
        }

        private void correctFlashpixVersion() {
            com.garlevel.niplj.fileformat.JpegFields.ExifField field =
                    com.garlevel.niplj.fileformat.JpegFields.ExifField.FLASHPIX_VERSION;
            Property prop = super.getProperty(field);
            if (prop != null) {
                // Same conversion as for EXIF_VERSION: the bytes are read as ASCII text, and
                // failures are silently ignored.
                try {
                    byte[] ch = (byte[])prop.getValue();
                    prop = new Property<>(new String(ch, "ASCII"));
                    updateProperty(field, prop);
                } catch (Exception localException) {}
            }
        }

        private void correctComponentsConfiguration() {
            com.garlevel.niplj.fileformat.JpegFields.ExifField field =
                    com.garlevel.niplj.fileformat.JpegFields.ExifField.COMPONENTS_CONFIGURATION;
            String[] v = {"-", "Y", "Cb", "Cr", "R", "G", "B"};
            Property prop = super.getProperty(field);
            if (prop != null) {
                String value = "";
                byte[] arr = (byte[])prop.getValue();
                for (int i = 0; i < arr.length; i++) {
                    // Each byte indexes the table, and values outside 0..6, negative bytes
                    // included, are printed as numbers. {1,2,3,0} builds " 0:Y 1:Cb 2:Cr 3:-", and
                    // trim then removes the leading space.
                    String component = (arr[i] >= 0 && arr[i] < v.length)
                            ? v[arr[i]] : String.valueOf(arr[i]);
                    value = value + " " + i + ":" + component;
                }

                prop = new Property<>(value.trim());
                updateProperty(field, prop);
            }
        }

        private void correctBitsPerSample() {
            com.garlevel.niplj.fileformat.JpegFields.ExifField field =
                    com.garlevel.niplj.fileformat.JpegFields.ExifField.BITS_PER_SAMPLE;
            Property prop = super.getProperty(field);
            if (prop != null)
                if ((prop.getValue() instanceof int[]) && ((int[])prop.getValue()).length > 0) {
                    int[] arr = (int[])prop.getValue();
                    String value = String.valueOf(arr[0]);
                    for (int i = 1; i < arr.length; i++) {
                        value = value + "," + arr[i];
                    }
                    prop = new Property<>(value);
                    updateProperty(field, prop);
                }
        }

        private void correctSubjectArea() {
            com.garlevel.niplj.fileformat.JpegFields.ExifField field =
                    com.garlevel.niplj.fileformat.JpegFields.ExifField.SUBJECT_AREA;
            Property prop = super.getProperty(field);
            if (prop != null) {
                int[] arr = (int[])prop.getValue();
                // An empty array is kept raw. Otherwise the values are joined with commas and no
                // spaces.
                if (arr.length == 0) {
                    return;
                }
                String value = String.valueOf(arr[0]);
                for (int i = 1; i < arr.length; i++) {
                    value = value + "," + arr[i];
                }
                prop = new Property<>(value);
                updateProperty(field, prop);
            }
        }

        private void correctLensSpecification() {

            for (JpegFields.IField field : new JpegFields.IField[]{
                JpegFields.ExifField.LENS_SPECIFICATION}) {
                Property prop = super.getProperty(field);
                if (prop != null) {
                    int[] gpsPoints = (int[])prop.getValue();
                    // Needs four rational pairs. {24,1,70,1,28,10,28,10} reads "min. focal
                    // length=24.0mm & max. focal length=70.0mm & min. F number=2.8 & max. F
                    // number=2.8".
                    if (gpsPoints.length < 8) {
                        continue;
                    }
                    float min_fl = (gpsPoints[0] * 1.0F / gpsPoints[1]);
                    float max_fl = (gpsPoints[2] * 1.0F / gpsPoints[3]);
                    float min_f = (gpsPoints[4] * 1.0F / gpsPoints[5]);
                    float max_f = (gpsPoints[6] * 1.0F / gpsPoints[7]);

                    String value = "min. focal length=" + min_fl + "mm";
                    value += " & max. focal length=" + max_fl + "mm";
                    value += " & min. F number=" + min_f;
                    value += " & max. F number=" + max_f;

                    prop = new Property<>(value);
                    updateProperty(field, prop);
                }
            }
        }

        private void correctDimensions() {

            for (JpegFields.IField field : new JpegFields.IField[]{
                JpegFields.ExifField.PIXEL_X_DIMENSION, JpegFields.ExifField.PIXEL_Y_DIMENSION}) {
                Property prop = super.getProperty(field);
                if (prop != null) {
                    // Only byte[] values are replaced, and they become an empty string; any other
                    // value type is kept.
                    if ((prop.getValue() instanceof byte[])) {
                        prop = new Property<>("");
                        updateProperty(field, prop);
                    }
                }
            }
        }

        private void correctProperties() {
            // The flag is set only after every step has returned. A step that throws therefore
            // leaves it false, and the next read starts the whole pass again.
            if (this.arePropertiesCorrected) return;

            correctLatitudeAndLongitude();
            correctTimeStamp();
            correctGPSVersion();
            correctComponentsConfiguration();
            correctEXIFVersion();
            correctFlashpixVersion();
            correctSubjectArea();
            correctLensSpecification();
            correctBitsPerSample();
            correctDimensions();

            this.arePropertiesCorrected = true;
        }

        /**
         * Recursively turns keys into ExifField names and wraps each converted nested map in a new
         * Property. Keys that are not ExifField constants are dropped at every level, and the
         * stored map is not modified.
         */
        Map<Object, Property> getStringMap(Map<JpegFields.IField, Property> m) {
            Map outMap = new HashMap();

            for (JpegFields.IField s : m.keySet()) {
                Property t = m.get(s);
                if ((t.getValue() instanceof Map)) {
                    t = new Property<>(getStringMap((Map<JpegFields.IField, Property>) t
                            .getValue()));
                }
                if ((s instanceof JpegFields.ExifField)) {
                    outMap.put(((JpegFields.ExifField) s).name(), t);
                }
            }
            return outMap;
        }

        public String toString() {
            return getStringMap(this.properties).toString();
        }
    }

    /**
    * SOF (Start of Frame) Marker (SOFn Marker)
    */
    public static class SOFMarker extends AbstractJpegMarker {

        // Identifier
        String identifier;

        SOFMarker(int length) {
            // Every SOFMarker reports id 0xc0, since the constructor takes only a length.
            super((short)0xc0, length);
        }
    }
}
