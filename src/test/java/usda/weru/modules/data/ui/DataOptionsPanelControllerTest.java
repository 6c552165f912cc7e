/*
 * Tests the data options panel built by DataAdvancedOption. update() loads the current units and
 * language profiles into two combo boxes. Choosing another units profile marks the controller
 * changed and fires PROP_CHANGED. cancel() leaves the profile as it was, while applyChanges() sets
 * it, which switches the display unit of soil.depth from centimetres to inches.
 */
package usda.weru.modules.data.ui;

import java.util.ArrayList;
import java.util.List;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.junit.Test;
import org.netbeans.spi.options.OptionsPanelController;

import usda.weru.api.data.DisplayMetaProvider;
import usda.weru.modules.data.LanguageMetaLayer;
import usda.weru.modules.data.UnitsMetaLayer;

import static org.junit.Assert.*;

public class DataOptionsPanelControllerTest {

    @Test
    public void aChosenUnitsProfileIsAppliedOnOkOnly() {
        UnitsMetaLayer units = UnitsMetaLayer.getDefault();
        OptionsPanelController controller = new DataAdvancedOption().create();
        List<String> events = new ArrayList<String>();
        controller.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
        // The combo boxes are reached by their positions in the panel, so changing the panel's
        // layout order breaks these casts.
        JPanel choices = (JPanel) controller.getComponent(null).getComponent(0);
        JComboBox unitsChoice = (JComboBox) choices.getComponent(1);
        JComboBox languageChoice = (JComboBox) choices.getComponent(3);

        controller.update();
        assertEquals(units.getProfile(), unitsChoice.getSelectedItem());
        // Two units profiles are offered: "si" and "english".
        assertEquals(2, unitsChoice.getItemCount());
        assertEquals(LanguageMetaLayer.getDefault().getProfile(), languageChoice.getSelectedItem());
        assertFalse(controller.isChanged());
        assertTrue(controller.isValid());

        events.clear();
        unitsChoice.setSelectedItem(units.getProfile("english"));
        assertTrue(events.contains(OptionsPanelController.PROP_CHANGED));
        assertTrue(controller.isChanged());
        controller.cancel();
        assertEquals("si", units.getProfile().getName());
        // The display unit is still SI.CENTIMETER, confirming that cancel did not apply the
        // English profile.
        assertEquals(SI.CENTIMETER, DisplayMetaProvider.getDefault().getPropertyMeta("soil.depth").getUnit());

        // update() reloads the saved profile, which resets the selection and clears the changed
        // state.
        controller.update();
        assertFalse(controller.isChanged());
        unitsChoice.setSelectedItem(units.getProfile("english"));
        try {
            controller.applyChanges();
            assertEquals("english", units.getProfile().getName());
            assertEquals(NonSI.INCH, DisplayMetaProvider.getDefault().getPropertyMeta("soil.depth").getUnit());
        } finally {
            // The "si" profile is restored in finally, so later tests see the default display
            // units.
            units.setProfile(units.getProfile("si"));
        }
    }
}
