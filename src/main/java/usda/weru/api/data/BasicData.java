/*
 * Holds one data object's property values in a hash map keyed by property name, created on first
 * store. AbstractData's getValue and setValue reach storage through getStorageValue and
 * setStorageValue here, and property metadata is looked up through the default ModelMetaProvider.
 */
package usda.weru.api.data;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Simple implementation of the Data interface; sufficient for most purposes.
 * @see Data
 */
public class BasicData extends AbstractData {

    private static final Logger LOGGER = Logger.getLogger(BasicData.class.getName());

    /**
     * The owning meta data for this properties object
     */
    protected DataMeta c_meta;

    /** 
     * The map of RAW values; properties will be null until defined
     */
    protected Map<String, Object> c_data;

    public BasicData(DataMeta meta) {
        c_meta = meta;
    }

    @Override
    protected Object getStorageValue(String property) {
        if (c_data != null) {
            return c_data.get(property);
        }
        return null;
    }

    @Override
    protected void setStorageValue(String property, Object value) {
        if (c_data == null) {
            c_data = new HashMap<String, Object>();
        }
        // A null value removes the key, so the map never holds nulls and getStorageValue returns
        // null whether the value was never set or was set to null.
        if (value != null) {
            c_data.put(property, value);
        } else {
            c_data.remove(property);
        }
    }

    @Override
    public void clearStorage() {
        // The whole map is dropped; setStorageValue builds a new one on the next store.
        c_data = null;
    }

    @Override
    public PropertyMeta getPropertyMeta(String propertyName) {
        PropertyMeta meta = ModelMetaProvider.getDefault().getPropertyMeta(propertyName);

        // If the name as given has no metadata, it is qualified with this data's name and looked
        // up again.
        if (meta == null) {
            String qualifiedName = DataUtil.getFullyQualifiedPropertyName(getMeta().getName(), propertyName);
            meta = ModelMetaProvider.getDefault().getPropertyMeta(qualifiedName);
            if (meta != null) {
                LOGGER.log(Level.WARNING, "Property name \"{0}\" was not fully qualified.  Using \"{1}\"", new Object[]{propertyName, qualifiedName});
            }
        }
        return meta;
    }

    @Override
    public DataMeta getMeta() {
        return c_meta;
    }
}
