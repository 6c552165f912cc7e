/*
 * Describes one property, giving its name, value type, display name, short description, a format
 * and an alternate format, and its measurement unit, along with listener registration for changes.
 * The META_ constants give the meta names of these attributes, spelled in the same case-sensitive
 * form.
 */
package usda.weru.api.data;

import java.text.Format;

import javax.measure.unit.Unit;

/**
 *
 * descriptor for a property
 */
public interface PropertyMeta {

    //case sensative
    public static final String META_NAME = "name";
    public static final String META_DISPLAYNAME = "displayName";
    public static final String META_SHORTDESCRIPTION = "shortDescription";
    public static final String META_VALUETYPE = "valueType";
    public static final String META_FORMAT = "format";
    public static final String META_FORMATALTERNATE = "formatAlternate";
    public static final String META_UNIT = "unit";

    public String getName();

    public ValueType getValueType();

    public String getDisplayName();

    public String getShortDescription();

    public Format getFormat();

    public Format getFormatAlternate();

    public Unit getUnit();

    public void addPropertyChangeListener(java.beans.PropertyChangeListener listener);
    
    /**
     * This variant reports only changes to the given propertyName.
     */
    public void addPropertyChangeListener(String propertyName, java.beans.PropertyChangeListener listener);

    public void removePropertyChangeListener(java.beans.PropertyChangeListener listener);
    
    public void removePropertyChangeListener(String propertyName, java.beans.PropertyChangeListener listener);
}
