/*
 * Declares a record of values keyed by property name. Each record is described by a DataMeta and
 * by a PropertyMeta for each property, may have a parent record, and carries a read-only flag.
 * Listeners can watch every property or a single named one.
 */
package usda.weru.api.data;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Data contains a property map for storing data values.
 * 
 */
public interface Data {

    public interface Provider {
        public Data getData();
    }

    public DataMeta getMeta();

    public PropertyMeta getPropertyMeta(String propertyName);

    public String[] getPropertyNames();

    public Data getParent();

    public boolean isReadOnly();

    public void setReadOnly(boolean readOnly);

    public Object getValue(String propertyName);

    /**
     * Typed read of one property. A stored value that is not a T is reported as
     * ClassCastException.
     */
    public <T> T getValue(String propertyName, Class<T> type) throws ClassCastException;

    public List<Data> getListValue(String propertyName) throws IllegalStateException;

    public void setValue(String propertyName, Object value) throws IllegalArgumentException;

    public void clear();

    public void addPropertyChangeListener(PropertyChangeListener l);

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener l);

    public void removePropertyChangeListener(PropertyChangeListener l);

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener l);
}
