package usda.weru.api.data;

import java.util.Arrays;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import org.junit.Test;

import usda.weru.modules.data.LanguageMetaLayer;
import usda.weru.modules.data.UnitsMetaLayer;

import static org.junit.Assert.*;

/**
 * The display meta of the sample model, from the active profiles of the layers under Data/Display.
 */
public class DisplayMetaProviderTest {

    @Test
    public void displayMetaFollowsTheActiveProfiles() {
        DisplayMetaProvider provider = DisplayMetaProvider.getDefault();
        UnitsMetaLayer units = UnitsMetaLayer.getDefault();
        assertEquals("si", units.getProfile().getName());
        assertEquals("en", LanguageMetaLayer.getDefault().getProfile().getName());
        assertEquals("English", LanguageMetaLayer.getDefault().getProfile().getDisplayName());

        PropertyMeta depth = provider.getPropertyMeta("soil.depth");
        assertEquals(SI.CENTIMETER, depth.getUnit());
        assertEquals("12.3", depth.getFormat().format(12.34));
        assertEquals("Depth", depth.getDisplayName());
        assertEquals("Soil name", provider.getPropertyMeta("soil.name").getDisplayName());
        assertEquals(Arrays.asList("soil.name", "soil.id", "soil.calcareous", "soil.depth", "soil.layers"),
                Arrays.asList(provider.getDataMeta("soil").getPropertyNames()));

        try {
            units.setProfile(units.getProfile("english"));
            assertEquals("english", units.getPreferences().get("units.profile", null));
            assertEquals(NonSI.INCH, depth.getUnit());
            assertEquals("12.34", depth.getFormat().format(12.34));
            assertEquals("Depth", depth.getDisplayName());
        } finally {
            units.setProfile(units.getProfile("si"));
        }
        assertEquals(SI.CENTIMETER, depth.getUnit());
    }
}
