/*
 * Tests DataProxyFactory, which turns an annotated interface into a bean backed by a Data.
 * @ProxyDataName picks the data meta, and each @ProxyMethod ties a getter or setter to one
 * property. The beans are cast to both Data.Provider and Data, so a bean serves as its own Data as
 * well as handing one out. Other tests cover change events, list properties seen as lists of
 * beans, exceptions from the data reaching the caller, and rejection of an interface without a
 * data name.
 */
package usda.weru.api.data.proxy;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.measure.Measure;
import javax.measure.unit.SI;

import org.junit.Test;

import usda.weru.api.data.Data;

import static org.junit.Assert.*;

public class DataProxyFactoryTest {

    /**
     * addPropertyChangeListener has no ProxyMethod, yet the test expects it to attach a listener
     * that receives the data's change events.
     */
    @ProxyDataName(dataName = "soil")
    public interface Soil {
        @ProxyMethod(property = "soil.name") String getName();
        @ProxyMethod(property = "soil.name") void setName(String name);
        @ProxyMethod(property = "soil.id") int getId();
        @ProxyMethod(property = "soil.id") void setId(int id);
        @ProxyMethod(property = "soil.calcareous") boolean isCalcareous();
        @ProxyMethod(property = "soil.calcareous") void setCalcareous(boolean calcareous);
        @ProxyMethod(property = "soil.depth") Measure getDepth();
        @ProxyMethod(property = "soil.depth") void setDepth(Measure depth);
        /**
         * The list holds Data elements of the layer meta, and each one is seen through the Layer
         * interface.
         */
        @ProxyMethod(property = "soil.layers") List<Layer> getLayers();
        void addPropertyChangeListener(PropertyChangeListener listener);
    }

    @ProxyDataName(dataName = "layer")
    public interface Layer {
        @ProxyMethod(property = "layer.texture") String getTexture();
        @ProxyMethod(property = "layer.texture") void setTexture(String texture);
    }

    /**
     * Lacks ProxyDataName, so createBean has no data meta to build it on.
     */
    public interface Unnamed {
    }

    @Test
    public void beanReadsAndWritesItsData() {
        Soil soil = DataProxyFactory.getDefault().createBean(Soil.class);
        Data data = ((Data.Provider) soil).getData();
        assertEquals("soil", data.getMeta().getName());
        // Unset primitive properties read as 0 and false, while the unset String reads as null.
        assertEquals(0, soil.getId());
        assertFalse(soil.isCalcareous());
        assertNull(soil.getName());

        List<String> events = new ArrayList<String>();
        soil.addPropertyChangeListener(e -> events.add(e.getPropertyName() + "=" + e.getNewValue()));
        soil.setName("Amarillo");
        soil.setId(7);
        Measure depth = Measure.valueOf(1.2, SI.METRE);
        soil.setDepth(depth);
        soil.setCalcareous(true);
        assertEquals("Amarillo", data.getValue("soil.name"));
        assertEquals(7, soil.getId());
        // assertSame shows the Measure given to the setter is the one returned.
        assertSame(depth, soil.getDepth());
        assertTrue(soil.isCalcareous());
        // Events arrive in the order of the setter calls, each with the full property name and the
        // new value.
        assertEquals(List.of("soil.name=Amarillo", "soil.id=7", "soil.depth=" + depth, "soil.calcareous=true"), events);
    }

    @Test
    public void listPropertiesHoldBeans() {
        Soil soil = DataProxyFactory.getDefault().createBean(Soil.class);
        Layer layer = DataProxyFactory.getDefault().createBean(Layer.class);
        layer.setTexture("loam");
        soil.getLayers().add(layer);

        // The list holds the layer bean's Data, not the bean itself.
        List<Data> layers = ((Data) soil).getListValue("soil.layers");
        assertSame(((Data.Provider) layer).getData(), layers.get(0));
        assertEquals("loam", soil.getLayers().get(0).getTexture());
        // one view for each list of the Data
        assertSame(soil.getLayers(), soil.getLayers());
        ((Data) soil).clear();
        // clear() on the Data empties the view returned earlier, so the view reads through to the
        // data's list.
        assertTrue(soil.getLayers().isEmpty());
    }

    @Test(expected = IllegalStateException.class)
    public void aFailureOfTheDataReachesTheCaller() {
        Soil soil = DataProxyFactory.getDefault().createBean(Soil.class);
        // a list is not set as a whole
        ((Data) soil).setValue("soil.layers", null);
    }

    @Test(expected = IllegalStateException.class)
    public void aTypeNeedsItsDataName() {
        // Without ProxyDataName the factory throws IllegalStateException instead of building a
        // bean.
        DataProxyFactory.getDefault().createBean(Unnamed.class);
    }
}
