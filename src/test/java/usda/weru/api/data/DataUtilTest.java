/*
 * Checks DataUtil's name handling, text conversion and meta printing against the model meta.
 * assertMalformed calls getFullyQualifiedPropertyName when it is given a context and
 * getPropertyName otherwise, and expects an IllegalArgumentException either way.
 */
package usda.weru.api.data;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.measure.Measure;
import javax.measure.unit.SI;

import org.junit.Test;

import static org.junit.Assert.*;

public class DataUtilTest {

    private static void assertMalformed(String context, String propertyName) {
        try {
            if (context != null) {
                DataUtil.getFullyQualifiedPropertyName(context, propertyName);
            } else {
                DataUtil.getPropertyName(propertyName);
            }
            fail(propertyName);
        } catch (IllegalArgumentException e) {
            // expected
        }
    }

    @Test
    public void namesAreQualifiedAndSplit() {
        assertEquals("soil.depth", DataUtil.getFullyQualifiedPropertyName("soil", "depth"));
        // A name that is already qualified with the context is kept as it is.
        assertEquals("soil.depth", DataUtil.getFullyQualifiedPropertyName("soil", "soil.depth"));
        // Slashes around the context and leading dots on the name are dropped.
        assertEquals("soil.depth", DataUtil.getFullyQualifiedPropertyName("//soil/", "..depth"));
        // A path context is put before the whole name, so "x.c" under "a/b" becomes "a/b/x.c".
        assertEquals("a/b/x.c", DataUtil.getFullyQualifiedPropertyName("a/b", "x.c"));
        // A name containing a slash cannot be qualified under a context.
        assertMalformed("soil", "a/b");

        assertEquals("depth", DataUtil.getPropertyName("soil.depth"));
        assertEquals("depth", DataUtil.getPropertyName("depth"));
        // A path name has no short name and gives null instead of an exception.
        assertNull(DataUtil.getPropertyName("a/b"));
        // An empty part before or after the dot, or more than one dot, is malformed.
        assertMalformed(null, ".depth");
        assertMalformed(null, "soil.");
        assertMalformed(null, "a.soil.depth");
    }

    @Test
    public void textIsParsedAndFormattedByValueType() {
        ModelMetaProvider metas = ModelMetaProvider.getDefault();
        PropertyMeta id = metas.getPropertyMeta("soil.id");
        PropertyMeta depth = metas.getPropertyMeta("soil.depth");
        PropertyMeta name = metas.getPropertyMeta("soil.name");
        PropertyMeta calcareous = metas.getPropertyMeta("soil.calcareous");

        assertEquals(7, DataUtil.parseProperty(id, "7"));
        // Null text parses to null.
        assertNull(DataUtil.parseProperty(id, null));
        assertEquals("7", DataUtil.formatProperty(id, 7));
        try {
            // Text that is not an integer throws NumberFormatException instead of returning null.
            DataUtil.parseProperty(id, "seven");
            fail();
        } catch (NumberFormatException e) {
            // expected
        }

        // Depth text is read in the model unit, metres, and formatted back in metres, so 125 cm
        // becomes "1.25".
        assertEquals(Measure.valueOf(1.5, SI.METRE), DataUtil.parseProperty(depth, "1.5"));
        // in the property's unit and format
        assertEquals("1.25", DataUtil.formatProperty(depth, Measure.valueOf(125, SI.CENTIMETER)));

        assertEquals("Amarillo", DataUtil.parseProperty(name, "Amarillo"));
        assertEquals("Amarillo", DataUtil.formatProperty(name, "Amarillo"));
        assertNull(DataUtil.formatProperty(name, null));

        assertEquals(true, DataUtil.parseProperty(calcareous, "TRUE"));
        // Only "true", in any case, parses as true, so "yes" gives false.
        assertEquals(false, DataUtil.parseProperty(calcareous, "yes"));
        assertEquals("true", DataUtil.formatProperty(calcareous, true));
        assertNull(DataUtil.formatProperty(calcareous, null));

        // A list-valued property has no text form and parses to null.
        assertNull(DataUtil.parseProperty(metas.getPropertyMeta("soil.layers"), "x"));
    }

    @Test
    public void metasArePrinted() {
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        DataUtil.printDataMeta(ModelMetaProvider.getDefault().getDataMeta("layer"), out);
        DataUtil.printPropertyMeta(ModelMetaProvider.getDefault().getPropertyMeta("layer.thickness"), out);
        out.flush();
        // Lines are normalised to "\n" so the check does not depend on the platform's line
        // separator.
        assertEquals("data meta: layer\ndisplayname: Layer\nproperties:\n\tlayer.texture\n\tlayer.thickness\n\n"
                + "property meta: layer.thickness\ndisplayname: thickness\nvaluetype: MEASURE\nunit: m\n\n",
                text.toString().replace(System.lineSeparator(), "\n"));
    }
}
