/*
 * Loads soil files as BasicFileManager data objects. The constructor hands the manager's class
 * name to BasicDataLoader, getDataName reports "soil", and createMultiObject builds each object as
 * an anonymous manager whose node delegate is a SoilNode. That node is built from the manager's
 * data and lookup, and takes its name from the data's "name" property.
 */
package usda.weru.example;

import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.nodes.Node;

import usda.weru.api.data.BasicDataLoader;
import usda.weru.api.data.BasicDataNode;
import usda.weru.api.data.BasicFileManager;

/**
 * Loads soil files as BasicFileManager objects whose nodes are named by the soil's name.
 */
public class SoilDataLoader extends BasicDataLoader {

    /**
     * getDataName and every manager built here use this same value, so the two always agree on the
     * data kind.
     */
    public static final String DATA_NAME = "soil";

    public SoilDataLoader() {
        super(BasicFileManager.class.getName());
    }

    @Override
    protected String getDataName() {
        return DATA_NAME;
    }

    @Override
    protected MultiDataObject createMultiObject(FileObject fo) throws DataObjectExistsException, IOException {
        return new BasicFileManager(fo, this, DATA_NAME) {

            @Override
            protected Node createNodeDelegate() {
                return new SoilNode(this);
            }
        };
    }

    private static class SoilNode extends BasicDataNode {

        public SoilNode(BasicFileManager manager) {
            super(manager.getData(), manager.getLookup());
            // With "name" as the name property, the node's name follows soil.name, which is why a
            // sample file shows as "Amarillo".
            setNamePropertyName("name");
        }
    }
}
