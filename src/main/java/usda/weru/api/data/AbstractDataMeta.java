package usda.weru.api.data;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Abstract implementation of the DataMeta interface; provides some core functionality.
 * @see DataMeta
 */
public abstract class AbstractDataMeta implements DataMeta {

    /**
     * Fixed at construction. getName returns it unchanged.
     */
    private final String c_dataName;

    private PropertyChangeSupport c_changes;

    public AbstractDataMeta(String dataName) {
        c_dataName = dataName;
    }

    /**
     * Get the value of the specified meta RAW attribute.  Use getMeta methods for all attribute values.
     * @param metaName  attribute name (never null)
     * @return Object representing the property value, or null if none defined
     */
    protected abstract <T> T getMetaValue(String metaName);

    @Override
    public String getName() {
        return c_dataName;
    }

    @Override
    public String getDisplayName() {
        // getMetaValue is generic, so the String cast happens at this assignment. A non-String
        // displayName fails here with ClassCastException. If none is defined, the name is derived
        // from getName by DataUtil.
        String temp = getMetaValue("displayName");
        if (temp != null) {
            return temp;
        }
        return DataUtil.getPropertyName(getName());
    }

    @Override
    public String getShortDescription() {
        return getMetaValue("shortDescription");
    }

    @Override
    public String[] getPropertyNames() {
        // Null when no propertyNames attribute is defined.
        return getMetaValue("propertyNames");
    }

    protected PropertyChangeSupport changeSupport() {
        // Events fired through this support name this meta as their source.
        if (c_changes == null) {
            c_changes = new PropertyChangeSupport(this);
        }

        return c_changes;
    }

    /**
     * Fire a change of the named meta attribute.
     * @param metaName attribute name
     * @param oldValue previous value
     * @param newValue new value
     */
    protected void firePropertyChange(String metaName, Object oldValue, Object newValue) {
        // Nothing is fired when oldValue and newValue are equal and non-null.
        changeSupport().firePropertyChange(metaName, oldValue, newValue);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport().addPropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        changeSupport().addPropertyChangeListener(property, listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport().removePropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
        changeSupport().removePropertyChangeListener(property, listener);
    }
}
