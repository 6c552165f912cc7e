/*
 * Checks DisplayMetaProvider and ProfileMetaProvider. The first test starts from the sample's
 * active profiles, si for units and en for language, and switches units to english, then back in a
 * finally block so later tests see si again. The second builds a profile tree under target: a
 * folder p holding profile.properties and p.xml, and a root.xml at the root. It checks that an
 * active profile hides the root meta, that a null profile reads the root, and that editing
 * root.xml while running updates the value and fires only that property's listeners.
 */
package usda.weru.api.data;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import org.junit.Test;
import org.openide.filesystems.FileUtil;

import usda.weru.modules.data.LanguageMetaLayer;
import usda.weru.modules.data.UnitsMetaLayer;
import usda.weru.spi.data.ProfileMetaProvider;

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
        // The cm format keeps one decimal, so 12.34 becomes "12.3"; the inch format below keeps
        // two.
        assertEquals("12.3", depth.getFormat().format(12.34));
        assertEquals("Depth", depth.getDisplayName());
        assertEquals("Soil name", provider.getPropertyMeta("soil.name").getDisplayName());
        assertEquals(Arrays.asList("soil.name", "soil.id", "soil.calcareous", "soil.depth", "soil.layers"),
                Arrays.asList(provider.getDataMeta("soil").getPropertyNames()));

        try {
            units.setProfile(units.getProfile("english"));
            // The chosen profile is stored in the preferences under "units.profile".
            assertEquals("english", units.getPreferences().get("units.profile", null));
            assertEquals(NonSI.INCH, depth.getUnit());
            assertEquals("12.34", depth.getFormat().format(12.34));
            // Switching the units profile leaves the display name, which comes from the language
            // layer, unchanged.
            assertEquals("Depth", depth.getDisplayName());
        } finally {
            units.setProfile(units.getProfile("si"));
        }
        // The same depth meta object follows the profile back to cm.
        assertEquals(SI.CENTIMETER, depth.getUnit());
    }

    @Test
    public void withoutAProfileTheRootIsReadAndWatched() throws Exception {
        File root = new File("target/profiles-" + System.nanoTime()).getAbsoluteFile();
        new File(root, "p").mkdirs();
        Files.writeString(new File(root, "p/profile.properties").toPath(), "profile.displayname=P");
        // Template taking the short property name and its display name.
        String meta = "<meta><property name='soil.%s'><displayname>%s</displayname></property></meta>";
        Files.writeString(new File(root, "p/p.xml").toPath(), String.format(meta, "color", "Color"));
        Files.writeString(new File(root, "root.xml").toPath(), String.format(meta, "horizon", "Horizon"));
        ProfileMetaProvider provider = new ProfileMetaProvider(FileUtil.toFileObject(root));
        provider.setProfile(provider.getProfile("p"));
        // With p active, soil.color from p.xml is defined, while soil.horizon from root.xml is
        // not.
        assertTrue(provider.isDefined("soil.color"));
        assertFalse(provider.isDefined("soil.horizon"));

        List<Object> colorEvents = new ArrayList<Object>();
        provider.addMetaPropertyChangeListener("soil.color", e -> colorEvents.add(e.getPropertyName()));
        List<Object> horizonNames = new ArrayList<Object>();
        provider.addMetaPropertyChangeListener("soil.horizon", "displayName", e -> horizonNames.add(e.getNewValue()));
        provider.setProfile(null);
        // With no profile, the root's meta is read.
        assertEquals("Horizon", provider.getMetaValue("soil.horizon", "displayName"));

        // edited while running
        try (OutputStream out = FileUtil.toFileObject(new File(root, "root.xml")).getOutputStream()) {
            out.write(String.format(meta, "horizon", "Soil horizon").getBytes(StandardCharsets.UTF_8));
        }
        // The first name comes from switching to no profile, which defines soil.horizon, and the
        // second from the edit of root.xml.
        assertEquals(Arrays.asList("Horizon", "Soil horizon"), horizonNames);
        // the listeners of one object hear nothing of another
        assertTrue(colorEvents.isEmpty());
    }
}
