/*
 * Tests the merged model meta from ModelMetaProvider.getDefault(). The first test only reads the
 * sample model's data and property metas: names, value types, units and formats. The second
 * registers a ProfileMetaProvider over a new folder under Data/Model through
 * PlatformSupport.register. It waits until the merged provider sees that provider, then rewrites
 * its meta file while running and checks that the new property shows up in the property lists, the
 * data meta and a created Data. The registration is deleted in finally, so the sample model is
 * left as it was for later tests.
 */
package usda.weru.api.data;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.measure.unit.SI;
import javax.measure.unit.Unit;

import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

import usda.weru.modules.data.PlatformSupport;
import usda.weru.spi.data.MetaProvider;
import usda.weru.spi.data.ProfileMetaProvider;

import static org.junit.Assert.*;

/**
 * The model meta of the sample model, read through the layers registered under Data/Model.
 */
public class ModelMetaProviderTest {

    @Test
    public void soilMetaComesFromTheSampleModel() {
        ModelMetaProvider provider = ModelMetaProvider.getDefault();
        // containsAll is used instead of an equality check, so data names added by other
        // registered providers don't fail the test.
        assertTrue(Arrays.asList(provider.getDataNames()).containsAll(Arrays.asList("soil", "layer")));

        DataMeta soil = provider.getDataMeta("soil");
        assertEquals("Soil", soil.getDisplayName());
        // Property names carry the data name as a prefix, and comparing lists also checks that
        // they come back in declaration order.
        assertEquals(Arrays.asList("soil.name", "soil.id", "soil.calcareous", "soil.depth", "soil.layers"),
                Arrays.asList(soil.getPropertyNames()));

        assertEquals(ValueType.STRING, provider.getPropertyMeta("soil.name").getValueType());
        assertEquals(ValueType.INTEGER, provider.getPropertyMeta("soil.id").getValueType());
        assertEquals(ValueType.BOOLEAN, provider.getPropertyMeta("soil.calcareous").getValueType());
        assertEquals(ValueType.LIST, provider.getPropertyMeta("soil.layers").getValueType());

        PropertyMeta depth = provider.getPropertyMeta("soil.depth");
        assertEquals(ValueType.MEASURE, depth.getValueType());
        assertEquals(SI.METRE, depth.getUnit());
        // The same value 1.5 comes out as "1.50" through the format and as "1.5000" through the
        // alternate, so the two formats are read separately.
        assertEquals("1.50", depth.getFormat().format(1.5));
        assertEquals("1.5000", depth.getFormatAlternate().format(1.5));
        // without an alternate, the format stands in for it
        assertSame(provider.getPropertyMeta("layer.thickness").getFormat(),
                provider.getPropertyMeta("layer.thickness").getFormatAlternate());
        // An unknown data name gives null rather than an exception.
        assertNull(provider.getDataMeta("nothing"));
        // the layers register the custom unit aliases before they parse
        assertEquals(Unit.ONE, Unit.valueOf("unitless"));
    }

    @Test
    public void aPropertyAddedToAMetaFileIsSeen() throws Exception {
        // nanoTime makes a new folder for each run, so meta files from earlier runs are never
        // read.
        File dir = new File("target/meta-" + System.nanoTime()).getAbsoluteFile();
        dir.mkdirs();
        // The %s slot is empty in the first write and holds the horizon property in the second, so
        // both versions differ only by that property.
        String meta = "<meta><data name='soil'><property name='color'><valuetype>string</valuetype></property>%s</data></meta>";
        Files.writeString(new File(dir, "extra.xml").toPath(), String.format(meta, ""));
        // The returned FileObject is the registration itself, and deleting it in finally removes
        // the provider again.
        FileObject registration = PlatformSupport.register("Data/Model", "extra",
                new ProfileMetaProvider(FileUtil.toFileObject(dir)), MetaProvider.class);
        try {
            ModelMetaProvider provider = ModelMetaProvider.getDefault();
            // The layer change is noticed asynchronously, so this polls up to 200 times at 50 ms
            // intervals before failing.
            PlatformSupport.waitFor(() -> provider.isPropertyDefined("soil.color"));
            assertFalse(provider.isPropertyDefined("soil.horizon"));

            // edited while running
            FileObject file = FileUtil.toFileObject(new File(dir, "extra.xml"));
            // The file is written through the FileObject rather than java.io. The assertions below
            // run without waiting, so the change must be visible once the stream is closed.
            try (OutputStream out = file.getOutputStream()) {
                out.write(String.format(meta, "<property name='horizon'><valuetype>string</valuetype></property>")
                        .getBytes(StandardCharsets.UTF_8));
            }
            assertTrue(Arrays.asList(provider.getPropertyNames()).contains("soil.horizon"));
            assertEquals(ValueType.STRING, provider.getPropertyMeta("soil.horizon").getValueType());
            assertTrue(Arrays.asList(provider.getDataMeta("soil").getPropertyNames()).contains("soil.horizon"));

            // The property is set by its short name "horizon" and read back by its full name
            // "soil.horizon", so both name forms reach the same value.
            Data soil = DataFactory.getDefault().createData("soil");
            soil.setValue("horizon", "A");
            assertEquals("A", soil.getValue("soil.horizon"));
        } finally {
            registration.delete();
        }
    }
}
