/*
 * Static helpers for property paths, debug printing and text conversion.
 * getFullyQualifiedPropertyName normalises a context and a name with cleanPath and joins them.
 * getPropertyName pulls the simple name out of a qualified one. parseProperty and formatProperty
 * convert between text and typed values by the meta's value type; MEASURE values are read and
 * written in the meta's unit.
 */
package usda.weru.api.data;

import java.io.PrintWriter;
import java.text.Format;

import javax.measure.Measure;

public class DataUtil {

    public static String getFullyQualifiedPropertyName(String context, String propertyName)
            throws IllegalArgumentException {
        context = cleanPath(context);
        propertyName = cleanPath(propertyName);

        // if trying to go up a level.
        int index = propertyName.lastIndexOf(".");
        // If the part of the name before its last dot repeats the end of the context, that tail is
        // cut off so it is not doubled. For example, context "a/b" with "b.c" becomes "a/", then
        // "a//b.c", which cleanPath turns into "a/b.c".
        if (index >= 0) {
            String propertyContext = propertyName.substring(0, index);
            if (context.endsWith(propertyContext)) {
                context = context.substring(0, context.length() - propertyContext.length());
            }
        }

        // return based on case
        String temp;
        // A dotted name is attached with a slash. A plain name gets a dot: "a/b" with "c" gives
        // "a/b.c".
        if (propertyName.contains(".")) {
            temp = context.concat("/").concat(propertyName);
        } else if (propertyName.contains("/")) {
            // A slash with no dot is rejected.
            throw new IllegalArgumentException("malformed property name: \"" + propertyName + "\"");
        } else {
            temp = context.concat(".").concat(propertyName);
        }

        temp = cleanPath(temp);

        return temp;
    }

    /**
     * Collapses repeated slashes and dots, then strips one leading slash, one trailing slash and
     * one leading dot. For example, "//.a//b/" becomes "/.a/b/", then ".a/b/", then ".a/b", then
     * "a/b". An empty input, or one that becomes empty after stripping, throws
     * StringIndexOutOfBoundsException.
     */
    private static String cleanPath(String path) {

        // Looping is needed because one replace turns "///" into "//".
        while (path.contains("//")) {
            path = path.replace("//", "/");
        }

        while (path.contains("..")) {
            path = path.replace("..", ".");
        }

        if (path.charAt(0) == '/') {
            path = path.substring(1, path.length());
        }

        if (path.charAt(path.length() - 1) == '/') {
            path = path.substring(0, path.length() - 1);
        }

        if (path.charAt(0) == '.') {
            path = path.substring(1, path.length());
        }

        return path;
    }

    /**
     * Returns the text after a single inner dot: "soil.depth" gives "depth". A leading dot, a
     * trailing dot or more than one dot throws. With no dot, a slash-free name is returned as it
     * is, while "a/b" gives null. "a/b.c" gives "c", because the dot check runs first.
     */
    public static String getPropertyName(String propertyName) throws IllegalArgumentException {
        int dotIndex = -1;
        int slashIndex = -1;

        // if dot then get text after last dot.
        dotIndex = propertyName.lastIndexOf('.');
        if (dotIndex == 0) {
            throw new IllegalArgumentException("malformed property name: \"" + propertyName + "\"");
        } else if (dotIndex > 0) {
            // only one dot possible.
            if (propertyName.indexOf('.') == dotIndex && propertyName.length() - 1 != dotIndex) {
                return propertyName.substring(dotIndex + 1);
            } else {
                throw new IllegalArgumentException("malformed property name: \"" + propertyName + "\"");
            }
        }
        
        // if no '/' then just return property name.
        slashIndex = propertyName.indexOf('/');
        if (slashIndex == -1) {
            return propertyName;
        }

        // must not be a property name.
        return null;
    }

    /**
     * Writes the name, the display name and each property name on a tab-indented line, followed by
     * a blank line.
     */
    public static void printDataMeta(DataMeta meta, PrintWriter out) {
        out.printf("data meta: %s\n", meta.getName());
        out.printf("displayname: %s\n", meta.getDisplayName());
        out.println("properties:");
        for (String propertyName : meta.getPropertyNames()) {
            out.printf("\t%s\n", propertyName);
        }
        out.println();
    }

    public static void printPropertyMeta(PropertyMeta meta, PrintWriter out) {
        out.printf("property meta: %s\n", meta.getName());
        out.printf("displayname: %s\n", meta.getDisplayName());
        out.printf("valuetype: %s\n", meta.getValueType());
        out.printf("unit: %s\n", meta.getUnit());
        out.println();
    }

    /**
     * Parse text into the corresponding object for the data type.
     *
     * @param meta property meta.
     * @param text to be parsed into object.
     * @return Object associated to the specified text and data type.
     */
    public static Object parseProperty(PropertyMeta meta, String text) {
        // Null text gives null for INTEGER and MEASURE. Malformed numbers throw
        // NumberFormatException. MEASURE wraps the parsed double in the meta's unit, so "2.5"
        // becomes 2.5 of that unit. For BOOLEAN, null or any text other than "true" in any case
        // gives false. Value types not listed leave null.
        Object result = null;
        switch (meta.getValueType()) {
            case INTEGER:
                if (text != null) {
                    result = Integer.parseInt(text);
                }
                break;
            case MEASURE:
                if (text != null) {
                    double d = Double.parseDouble(text);
                    return Measure.valueOf(d, meta.getUnit());
                }
                break;
            case STRING:
                result = text;
                break;
            case BOOLEAN:
                result = Boolean.parseBoolean(text);
                break;
        }
        return result;
    }

    /**
     * Format an object based on the valuetype and unit.
     *
     * @param meta property meta.
     * @param value to be formatted.
     * @return formatted string.
     */
    public static String formatProperty(PropertyMeta meta, Object value) {
        // Null values give null. INTEGER requires an Integer value, otherwise a ClassCastException
        // is thrown.
        String result = null;
        switch (meta.getValueType()) {
            case INTEGER:
                if (value != null) {
                    result = Integer.toString(((Integer) value).intValue());
                }
                break;
            case MEASURE:
                if (value != null) {
                    Measure m = (Measure) value;
                    // Converts into the meta's unit before formatting, so 1 m shown in centimetres
                    // becomes 100.0. The meta's Format is used if one is set, otherwise
                    // Double.toString.
                    double d = m.doubleValue(meta.getUnit());
                    Format format = meta.getFormat();
                    result = format != null ? format.format(d) : Double.toString(d);
                }
                break;
            case STRING:
                if (value != null) {
                    result = value.toString();
                }
                break;
            case BOOLEAN:
                if (value != null) {
                    // Rebuilds the text through parseBoolean, so "TRUE" is shown as "true".
                    result = Boolean.parseBoolean(value.toString()) ? "true" : "false";
                }
                break;
        }
        return result;
    }
}
