/*
 * Checks Data made by DataFactory. The first test sets and reads each value type by short or
 * qualified name and checks the change events, list properties and clear. The second test covers
 * the writes that the rules refuse. event records each change as a "name:old->new" string, so one
 * list comparison checks both what was fired and in what order.
 */
package usda.weru.api.data;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.measure.Measure;
import javax.measure.unit.SI;

import org.junit.Test;

import static org.junit.Assert.*;

public class DataTest {

    private static String event(PropertyChangeEvent e) {
        return e.getPropertyName() + ":" + e.getOldValue() + "->" + e.getNewValue();
    }

    @Test
    public void valuesOfEachTypeAreSetReadAndAnnounced() {
        Data soil = DataFactory.getDefault().createData("soil");
        List<String> events = new ArrayList<String>();
        soil.addPropertyChangeListener(e -> events.add(event(e)));

        Measure depth = Measure.valueOf(1.2, SI.METRE);
        soil.setValue("soil.name", "Amarillo");
        // The short name "id" is qualified against the data's name, so the value is stored as
        // soil.id.
        soil.setValue("id", 7);
        soil.setValue("soil.calcareous", true);
        soil.setValue("soil.depth", depth);
        assertEquals("Amarillo", soil.getValue("name"));
        assertEquals(Integer.valueOf(7), soil.getValue("soil.id", Integer.class));
        assertEquals(Boolean.TRUE, soil.getValue("soil.calcareous"));
        assertSame(depth, soil.getValue("soil.depth", Measure.class));
        assertEquals(List.of("soil.name:null->Amarillo", "soil.id:null->7", "soil.calcareous:null->true",
                "soil.depth:null->" + depth), events);

        events.clear();
        // Setting the same value 7 again fires no event; only the change from 7 to 8 is heard.
        soil.setValue("soil.id", 7);
        soil.setValue("soil.id", 8);
        assertEquals(List.of("soil.id:7->8"), events);

        // getListValue returns the stored list itself, so adding to it changes the data without
        // calling setValue.
        List<Data> layers = soil.getListValue("layers");
        layers.add(DataFactory.getDefault().createData("layer"));
        assertSame(layers, soil.getValue("soil.layers"));

        // clear sets plain values to null and empties lists.
        soil.clear();
        assertNull(soil.getValue("soil.name"));
        assertTrue(soil.getListValue("soil.layers").isEmpty());
    }

    @Test
    public void writesThatTheRulesRefuse() {
        Data soil = DataFactory.getDefault().createData("soil");
        List<String> events = new ArrayList<String>();
        soil.addPropertyChangeListener(e -> events.add(event(e)));

        // A read-only data drops writes silently, with no exception and no event.
        soil.setReadOnly(true);
        soil.setValue("soil.name", "Amarillo");
        assertNull(soil.getValue("soil.name"));
        soil.setReadOnly(false);

        // an undefined property drops the write and can't be read
        soil.setValue("soil.nothing", 1);
        try {
            soil.getValue("soil.nothing");
            fail();
        } catch (NullPointerException e) {
            // expected
        }

        List<Data> layers = soil.getListValue("soil.layers");
        // A list property cannot be replaced through setValue, and its original list stays in
        // place.
        try {
            soil.setValue("soil.layers", new ArrayList<Data>());
            fail();
        } catch (IllegalStateException e) {
            assertSame(layers, soil.getListValue("soil.layers"));
        }
        try {
            // A property that is not a list cannot be read as one.
            soil.getListValue("soil.name");
            fail();
        } catch (IllegalStateException e) {
            // expected
        }
        // None of the refused writes fired an event.
        assertTrue(events.isEmpty());
    }
}
