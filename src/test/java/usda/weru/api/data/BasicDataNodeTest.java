/*
 * Checks how BasicDataNode names itself and shows the properties of soil data made by DataFactory.
 * SoilNode uses "name" as its name property, so its display name follows soil.name and fires
 * PROP_DISPLAY_NAME when that value changes. A node without a name property keeps whatever name is
 * set on it. The last test starts platform support and the data module, then registers an action
 * under Data/Actions/soil. It checks the node's preferred action, the property names and their
 * order, and an edit of depth through MeasurePropertyEditor in display units.
 */
package usda.weru.api.data;

import java.awt.event.ActionEvent;
import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.List;

import javax.measure.Measure;
import javax.measure.unit.SI;
import javax.swing.AbstractAction;
import javax.swing.Action;

import org.junit.Test;
import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.nodes.Node;
import org.openide.nodes.NodeAdapter;
import org.openide.util.SharedClassObject;

import usda.weru.modules.data.Installer;
import usda.weru.modules.data.PlatformSupport;
import usda.weru.modules.data.editors.MeasurePropertyEditor;

import static org.junit.Assert.*;

public class BasicDataNodeTest {

    private static class SoilNode extends BasicDataNode {

        SoilNode(Data data) {
            super(data);
            setNamePropertyName("name");
        }
    }

    @Test
    public void aNodeWithoutANamePropertyKeepsItsName() {
        BasicDataNode node = new BasicDataNode(DataFactory.getDefault().createData("soil"));
        // Without a name property, setName sets both the name and the display name.
        node.setName("plain");
        assertEquals("plain", node.getName());
        assertEquals("plain", node.getDisplayName());
    }

    @Test
    public void theDisplayNameFollowsTheNameProperty() {
        Data soil = DataFactory.getDefault().createData("soil");
        soil.setValue("soil.name", "Amarillo");
        BasicDataNode node = new SoilNode(soil);
        assertEquals("Amarillo", node.getDisplayName());
        List<String> changes = new ArrayList<String>();
        node.addNodeListener(new NodeAdapter() {
            @Override
            public void propertyChange(java.beans.PropertyChangeEvent e) {
                changes.add(e.getPropertyName());
            }
        });
        // The change is made on the data, not on the node, and the node still updates its display
        // name and tells its listeners.
        soil.setValue("soil.name", "Pullman");
        assertEquals("Pullman", node.getDisplayName());
        assertTrue(changes.contains(Node.PROP_DISPLAY_NAME));
    }

    @Test
    public void propertiesShowAndEditTheDisplayMeta() throws Exception {
        // Platform support and the data module's Installer must run before the node can find the
        // registered action and the display meta.
        PlatformSupport.start();
        SharedClassObject.findObject(Installer.class, true).restored();
        Action action = new AbstractAction("Test") {
            public void actionPerformed(ActionEvent e) {
            }
        };
        PlatformSupport.register("Data/Actions/soil", "test", action, Action.class);

        Data soil = DataFactory.getDefault().createData("soil");
        soil.setValue("soil.depth", Measure.valueOf(1.2, SI.METRE));
        BasicDataNode node = new BasicDataNode(soil);
        // The action registered for the data's name becomes the node's preferred action.
        assertSame(action, node.getPreferredAction());

        Node.Property<?>[] properties = node.getPropertySets()[0].getProperties();
        List<String> names = new ArrayList<String>();
        for (Node.Property<?> property : properties) {
            names.add(property.getDisplayName());
        }
        // Display names come from the display meta, for example "Soil name", and their order
        // follows the meta's property names.
        assertEquals(List.of("Soil name", "Identifier", "Calcareous", "Depth", "Layers"), names);
        // The layers list property is offered as an indexed property.
        assertTrue(properties[4] instanceof Node.IndexedProperty);

        Node.Property<?> depth = properties[3];
        // The short description is the qualified name followed by a line giving the display unit.
        assertEquals("soil.depth\nUnits: cm\n", depth.getShortDescription());
        PropertyEditor editor = depth.getPropertyEditor();
        assertTrue(editor instanceof MeasurePropertyEditor);
        ((ExPropertyEditor) editor).attachEnv(PropertyEnv.create(depth, node));
        editor.setValue(depth.getValue());
        // The stored 1.2 m is shown in the display unit cm as "120.0".
        assertEquals("120.0", editor.getAsText());
        // Text entered in cm is converted back, so 50.0 cm is stored as 0.5 m.
        editor.setAsText("50.0");
        ((Node.Property<Object>) depth).setValue(editor.getValue());
        assertEquals(0.5, soil.getValue("soil.depth", Measure.class).doubleValue(SI.METRE), 1e-9);
    }
}
