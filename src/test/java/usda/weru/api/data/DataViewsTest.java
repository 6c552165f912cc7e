/*
 * Checks the Data views built over a soil made by soil(name). DisplayData takes display meta
 * before model meta. FilterData exposes only the properties it lists. TransactionData holds writes
 * until commit. LazyData loads when a value is missing. Each view reads and writes through to its
 * parent, and the first three tests also check that changes and events pass between view and
 * parent, except for writes the filter hides or that an open transaction holds back.
 */
package usda.weru.api.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.measure.unit.SI;

import org.junit.Test;

import static org.junit.Assert.*;

public class DataViewsTest {

    private static Data soil(String name) {
        Data soil = DataFactory.getDefault().createData("soil");
        soil.setValue("soil.name", name);
        return soil;
    }

    @Test
    public void displayDataTakesDisplayMetaFirst() {
        Data soil = soil("Amarillo");
        Data display = DisplayData.create(soil);
        // Wrapping a DisplayData returns it unchanged, and wrapping a filter over it gives a new
        // DisplayData whose parent is that existing display.
        assertSame(display, DisplayData.create(display));
        assertSame(display, DisplayData.create(new FilterData(display, "soil.name")).getParent());

        assertSame(DisplayMetaProvider.getDefault().getDataMeta("soil"), display.getMeta());
        // Depth is shown in cm from the display meta, while the model stores it in metres.
        assertEquals(SI.CENTIMETER, display.getPropertyMeta("depth").getUnit());
        assertEquals("Soil name", display.getPropertyMeta("soil.name").getDisplayName());

        List<String> events = new ArrayList<String>();
        display.addPropertyChangeListener(e -> events.add(e.getPropertyName() + "=" + e.getNewValue()));
        display.setValue("soil.name", "Pullman");
        // A write through the display reaches the soil, and a write to the soil shows through the
        // display and fires on it.
        assertEquals("Pullman", soil.getValue("soil.name"));
        soil.setValue("soil.id", 3);
        assertEquals(Integer.valueOf(3), display.getValue("soil.id"));
        assertTrue(events.contains("soil.id=3"));
    }

    @Test
    public void filterDataHidesTheOtherProperties() {
        Data soil = soil("Amarillo");
        soil.setValue("soil.id", 1);
        Data filter = new FilterData(soil, Arrays.asList("soil.name", "soil.depth"));
        // Names keep the order given to the filter, while the meta stays the soil's.
        assertEquals(List.of("soil.name", "soil.depth"), Arrays.asList(filter.getPropertyNames()));
        assertEquals("Soil", filter.getMeta().getDisplayName());
        assertEquals("Amarillo", filter.getValue("soil.name"));
        // A hidden property has no meta here, and a write to it is dropped.
        assertNull(filter.getPropertyMeta("soil.id"));
        filter.setValue("soil.id", 2);
        assertEquals(Integer.valueOf(1), soil.getValue("soil.id"));
        filter.setValue("soil.name", "Pullman");
        assertEquals("Pullman", soil.getValue("soil.name"));
    }

    @Test
    public void transactionHoldsWritesUntilCommit() {
        Data soil = soil("Amarillo");
        TransactionData transaction = new TransactionData(soil);
        List<String> parentEvents = new ArrayList<String>();
        soil.addPropertyChangeListener(e -> parentEvents.add(e.getPropertyName() + "=" + e.getNewValue()));
        List<Object> states = new ArrayList<Object>();
        transaction.addPropertyChangeListener(TransactionData.PROP_STATE, e -> states.add(e.getNewValue()));
        List<String> events = new ArrayList<String>();
        transaction.addPropertyChangeListener("soil.name", e -> events.add(e.getOldValue() + "->" + e.getNewValue()));

        transaction.begin();
        transaction.setValue("soil.name", "Pullman");
        assertEquals("Pullman", transaction.getValue("soil.name"));
        assertEquals("Amarillo", soil.getValue("soil.name"));
        // While the transaction is open, the new value is seen only through the transaction and
        // the parent fires nothing.
        assertTrue(parentEvents.isEmpty());
        transaction.commit();
        assertEquals("Pullman", soil.getValue("soil.name"));
        // Commit writes the held value to the parent, which fires once.
        assertEquals(List.of("soil.name=Pullman"), parentEvents);
        assertEquals(TransactionData.STATE.FINISHED, transaction.getState());

        transaction.begin();
        transaction.setValue("soil.name", "Olton");
        events.clear();
        transaction.cancel();
        // Cancel fires the change back from Olton to Pullman on the transaction, which then shows
        // the parent's value again.
        assertEquals(List.of("Olton->Pullman"), events);
        assertEquals("Pullman", transaction.getValue("soil.name"));

        transaction.begin();
        transaction.clear();
        // A clear inside the transaction nulls values only as seen through the transaction until
        // commit applies it to the parent.
        assertNull(transaction.getValue("soil.name"));
        assertEquals("Pullman", soil.getValue("soil.name"));
        transaction.commit();
        assertNull(soil.getValue("soil.name"));
        // outside a transaction, a clear goes to the parent
        soil.setValue("soil.id", 4);
        transaction.clear();
        assertNull(soil.getValue("soil.id"));

        // Each run passes through BEGINING and BEGUN, then COMMITTING or CANCELLING, then
        // FINISHED, so three runs give twelve states.
        assertEquals(Arrays.asList((Object[]) new TransactionData.STATE[] {
            TransactionData.STATE.BEGINING, TransactionData.STATE.BEGUN, TransactionData.STATE.COMMITTING, TransactionData.STATE.FINISHED,
            TransactionData.STATE.BEGINING, TransactionData.STATE.BEGUN, TransactionData.STATE.CANCELLING, TransactionData.STATE.FINISHED,
            TransactionData.STATE.BEGINING, TransactionData.STATE.BEGUN, TransactionData.STATE.COMMITTING, TransactionData.STATE.FINISHED}), states);
    }

    @Test
    public void transactionStepsOutOfTurnAreRefused() {
        TransactionData transaction = new TransactionData(soil("Amarillo"));
        try {
            // Commit and cancel before begin are both refused.
            transaction.commit();
            fail();
        } catch (IllegalStateException e) {
            // expected
        }
        try {
            transaction.cancel();
            fail();
        } catch (IllegalStateException e) {
            // expected
        }
        transaction.begin();
        try {
            // A second begin is refused, and the transaction stays BEGUN.
            transaction.begin();
            fail();
        } catch (IllegalStateException e) {
            assertEquals(TransactionData.STATE.BEGUN, transaction.getState());
        }
    }

    @Test
    public void lazyDataLoadsWhenAValueIsMissing() {
        Data soil = soil("Amarillo");
        List<Boolean> loads = new ArrayList<Boolean>();
        LazyData lazy = new LazyData(soil) {
            @Override
            public void load(boolean immediate) {
                // Records each call's flag, and only an immediate load fills soil.id and marks the
                // data loaded.
                loads.add(immediate);
                if (immediate) {
                    c_parent.setValue("soil.id", 5);
                    c_isLoaded = true;
                }
            }
        };
        assertSame(soil.getMeta(), lazy.getMeta());
        // A value the parent already has is returned after only a load(false), so the data stays
        // unloaded.
        assertEquals("Amarillo", lazy.getValue("soil.name"));
        assertEquals(List.of(false), loads);
        assertFalse(lazy.isLoaded());

        // A missing value makes LazyData call load(true), which fills soil.id.
        assertEquals(Integer.valueOf(5), lazy.getValue("soil.id"));
        assertTrue(lazy.isLoaded());
        // Once loaded, a missing depth triggers no further load, so loads stays false then true.
        lazy.getValue("soil.depth");
        assertEquals(List.of(false, true), loads);
    }
}
