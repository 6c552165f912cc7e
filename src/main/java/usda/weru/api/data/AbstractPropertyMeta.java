package usda.weru.api.data;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.Format;

import javax.measure.unit.Unit;

/**
 * Abstract implementation of the PropertyMeta interface; provides some core functionality.
 * @see PropertyMeta
 */
public abstract class AbstractPropertyMeta implements PropertyMeta {

    /**
     * Fixed at construction. getName returns it unchanged.
     */
    private final String c_propertyName;

    private PropertyChangeSupport c_changes;

    public AbstractPropertyMeta(String propertyName) {
        c_propertyName = propertyName;
    }

    /**
     * Get the value of the specified meta RAW attribute.  Use getMeta methods for all attribute values.
     * @param metaName  attribute name (never null)
     * @return Object representing the property value, or null if none defined
     */
    protected abstract <T> T getMetaValue(String metaName);

    @Override
    public ValueType getValueType() {
        // Null when no valueType attribute is defined. AbstractData tests with
        // ValueType.LIST.equals(...), so a null type counts as "not a list" there.
        return getMetaValue("valueType");
    }

    @Override
    public Format getFormat() {
        // This is java.text.Format, not BasicDataLoader.Format.
        return getMetaValue("format");
    }

    @Override
    public Format getFormatAlternate() {
        // attempt to retrieve the alternate format
        Format format = getMetaValue("formatAlternate");
        // if nothing found, then return default format
        return format != null ? format : getFormat();
    }

    @Override
    public String getName() {
        return c_propertyName;
    }

    @Override
    public String getDisplayName() {
        // The String cast happens at this assignment. Without a displayName, the name is derived
        // from the property name by DataUtil.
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
    public Unit getUnit() {
        // Raw javax.measure Unit. Null when no unit attribute is defined.
        return getMetaValue("unit");
    }

    protected PropertyChangeSupport changeSupport() {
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
