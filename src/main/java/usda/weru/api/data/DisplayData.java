package usda.weru.api.data;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DisplayData is used for translating data between storage and usage.  Every
 * data node will have a display data object to help manage how information 
 * is presented and that data is translated into storage units.
 *
 */
public class DisplayData extends AbstractData {

    private static final Logger LOGGER = Logger.getLogger(DisplayData.class.getName());

    /**
     * Data meta.
     */
    protected DataMeta c_meta;

    public DisplayData(Data parent) {
        super(parent);
        // c_parent is set by the super constructor; when no display meta exists for the parent's
        // name, the parent's own meta is used.
        c_meta = DisplayMetaProvider.getDefault().getDataMeta(c_parent.getMeta().getName());
        if (c_meta == null) {
            c_meta = c_parent.getMeta();
        }
    }

    public static Data create(Data data) {
        // Returns the data unchanged if it or any ancestor is already a DisplayData, so display
        // layers never stack.
        for (Data test = data; test != null; test = test.getParent()) {
            if (test instanceof DisplayData) {
                return data;
            }
        }
        return new DisplayData(data);
    }

    @Override
    public DataMeta getMeta() {
        return c_meta;
    }

    @Override
    protected Object getStorageValue(String propertyName) {
        Object temp = c_parent.getValue(propertyName);

        if (temp != null) {
            PropertyMeta meta = c_parent.getPropertyMeta(propertyName);
            PropertyMeta dispMeta = this.getPropertyMeta(propertyName);
            if (meta != null) {
                meta.getUnit();
            }
        }

        return temp;
    }

    @Override
    protected void setStorageValue(String propertyName, Object value) {
        PropertyMeta meta = c_parent.getPropertyMeta(propertyName);
        PropertyMeta dispMeta = this.getPropertyMeta(propertyName);
        if (meta != null) {
            meta.getUnit();
        }
        // An IllegalArgumentException from the parent is thrown to the caller, so no change
        // is announced for a value that was not stored.
        c_parent.setValue(propertyName, value);
    }

    @Override
    protected void clearStorage() {
        // Clearing goes straight to the parent.
        c_parent.clear();
    }

    @Override
    public PropertyMeta getPropertyMeta(String propertyName) {
        // Lookup order is display meta by the given name, then by the name qualified with this
        // meta's name, then the parent's meta.
        PropertyMeta meta = DisplayMetaProvider.getDefault().getPropertyMeta(propertyName);

        // retry with the name qualified by this data's meta name.
        if (meta == null) {
            // For example, meta "soil" with "depth" is retried as "soil.depth". A name with a
            // slash but no dot throws IllegalArgumentException here.
            String qualifiedName = DataUtil.getFullyQualifiedPropertyName(this.getMeta().getName(), propertyName);
            meta = DisplayMetaProvider.getDefault().getPropertyMeta(qualifiedName);
            if (meta != null) {
                LOGGER.log(Level.WARNING, "Property name \"{0}\" was not fully qualified.  Using \"{1}\"",
                        new Object[]{propertyName, meta.getName()});
            }
        }

        // use default meta if no display meta is found.
        if (meta == null) {
            meta = c_parent.getPropertyMeta(propertyName);
            LOGGER.log(Level.INFO, "No display meta defined for \"{0}\".",
                    meta != null ? meta.getName() : propertyName);
        }

        return meta;
    }
}
