/*
 * Describes a kind of data: its name, display name, short description and qualified property
 * names, with listeners for changes to the descriptor, either all of them or one named property.
 */
package usda.weru.api.data;

/**
 *
 * descriptor for a data
 */
public interface DataMeta {

    public String getName();

    public String getDisplayName();

    public String getShortDescription();

    public String[] getPropertyNames();

    public void addPropertyChangeListener(java.beans.PropertyChangeListener listener);

    public void addPropertyChangeListener(String propertyName, java.beans.PropertyChangeListener listener);

    public void removePropertyChangeListener(java.beans.PropertyChangeListener listener);

    public void removePropertyChangeListener(String propertyName, java.beans.PropertyChangeListener listener);
}
