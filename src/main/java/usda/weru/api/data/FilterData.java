/*
 * Wraps a parent Data so that only a fixed list of property names is visible. Listed names pass
 * straight through to the parent. Reads and meta lookups for other names return null, and writes
 * to them are dropped. Its DataMeta is a FilterMeta that reports the parent's name and
 * descriptions but only the listed names. Clearing is not filtered.
 */
package usda.weru.api.data;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class FilterData extends AbstractData {

    /**
     * Allowed names, matched exactly. The same list object is handed to FilterMeta, so both see
     * one set.
     */
    private List<String> c_properties = new ArrayList<String>();

    private DataMeta c_meta;

    /**
     * Construct FilterData.
     *
     * @param parent Data to filter.
     * @param properties filter.
     */
    public FilterData(Data parent, String... properties) {
        super(parent);

        // Names are copied in the given order, and duplicates are kept, so getPropertyNames can
        // repeat a name.
        for (String property : properties) {
            c_properties.add(property);
        }
        c_meta = new FilterMeta(c_parent.getMeta(), c_properties);
    }

    /**
     * Construct FilterData.
     *
     * @param parent Data to filter.
     * @param properties filter.
     */
    public FilterData(Data parent, List<String> properties) {
        super(parent);

        // Copies the caller's names, so later edits to that list have no effect here.
        c_properties.addAll(properties);
        c_meta = new FilterMeta(c_parent.getMeta(), c_properties);
    }

    @Override
    protected Object getStorageValue(String propertyName) {
        // A hidden name reads as null, the same as an unset property.
        if (c_properties.contains(propertyName)) {
            return c_parent.getValue(propertyName);
        }
        return null;
    }

    @Override
    protected void setStorageValue(String propertyName, Object value) {
        // Writes to names outside the filter are ignored without notice. An
        // IllegalArgumentException from the parent is thrown to the caller.
        if (c_properties.contains(propertyName)) {
            c_parent.setValue(propertyName, value);
        }
    }

    @Override
    protected void clearStorage() {
        // Clears the whole parent, including properties outside the filter.
        c_parent.clear();
    }

    @Override
    public DataMeta getMeta() {
        return c_meta;
    }

    @Override
    public PropertyMeta getPropertyMeta(String propertyName) {
        // Hidden names have no meta.
        if (c_properties.contains(propertyName)) {
            return c_parent.getPropertyMeta(propertyName);
        }
        return null;
    }

    /**
     * Data meta restricted to the filtered properties.
     */
    private static class FilterMeta implements DataMeta {

        private List<String> ic_properties;
        private DataMeta ic_source;

        public FilterMeta(DataMeta source, List<String> properties) {
            ic_source = source;
            ic_properties = properties;
        }

        @Override
        public String getName() {
            return ic_source.getName();
        }

        @Override
        public String getDisplayName() {
            return ic_source.getDisplayName();
        }

        @Override
        public String getShortDescription() {
            return ic_source.getShortDescription();
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
            // A listener for all properties is registered on the source unfiltered, so it also
            // hears hidden names.
            ic_source.addPropertyChangeListener(listener);
        }

        @Override
        public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
            // A listener for a hidden name is not registered at all. Removal follows the same
            // rule.
            if (ic_properties.contains(property)) {
                ic_source.addPropertyChangeListener(property, listener);
            }
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            ic_source.removePropertyChangeListener(listener);
        }

        @Override
        public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
            if (ic_properties.contains(property)) {
                ic_source.removePropertyChangeListener(property, listener);
            }
        }

        @Override
        public String[] getPropertyNames() {
            // Returns names in constructor order, not the parent's full list.
            return ic_properties.toArray(new String[ic_properties.size()]);
        }
    }
}
