package usda.weru.api.data;

import java.util.Arrays;

import javax.measure.unit.SI;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The model meta of the sample model, read through the layers registered under Data/Model.
 */
public class ModelMetaProviderTest {

    @Test
    public void soilMetaComesFromTheSampleModel() {
        ModelMetaProvider provider = ModelMetaProvider.getDefault();
        assertTrue(Arrays.asList(provider.getDataNames()).containsAll(Arrays.asList("soil", "layer")));

        DataMeta soil = provider.getDataMeta("soil");
        assertEquals("Soil", soil.getDisplayName());
        assertEquals(Arrays.asList("soil.name", "soil.id", "soil.calcareous", "soil.depth", "soil.layers"),
                Arrays.asList(soil.getPropertyNames()));

        assertEquals(ValueType.STRING, provider.getPropertyMeta("soil.name").getValueType());
        assertEquals(ValueType.INTEGER, provider.getPropertyMeta("soil.id").getValueType());
        assertEquals(ValueType.BOOLEAN, provider.getPropertyMeta("soil.calcareous").getValueType());
        assertEquals(ValueType.LIST, provider.getPropertyMeta("soil.layers").getValueType());

        PropertyMeta depth = provider.getPropertyMeta("soil.depth");
        assertEquals(ValueType.MEASURE, depth.getValueType());
        assertEquals(SI.METRE, depth.getUnit());
        assertEquals("1.50", depth.getFormat().format(1.5));
        assertEquals("1.5000", depth.getFormatAlternate().format(1.5));
        // without an alternate, the format stands in for it
        assertSame(provider.getPropertyMeta("layer.thickness").getFormat(),
                provider.getPropertyMeta("layer.thickness").getFormatAlternate());
        assertNull(provider.getDataMeta("nothing"));
    }
}
