package usda.weru.spi.data;

import java.beans.PropertyChangeListener;

/**
 * Interface for looking up meta information about data values.  This
 * view is purely at the meta level and has nothing to do with the values
 * themselves.  The main goal of the interface is to find keys for the
 * data values and information about the keys.
 */
public interface MetaProvider {
    
    /**
     * Property name associated with the set of data names returned by
     * the MetaProvider.getDataNames() method.
     */
    public static String PROP_DATA_NAMES = "dataNames";
    
    /**
     * Property name associated with the set of property names returned 
     * by the MetaProvider.getPropertyNames() method.
     */
    public static String PROP_PROPERTY_NAMES = "propertyNames";
    
    /**
     * Return the name of this object.
     */
    public String getName();
    
    /**
     * Get the names of all the Data objects provided by the {@link MetaProvider}.
     * Note they names can come from system names or user defined.
     */
    public String[] getDataNames();
    
    /**
     * Return the names of all Property objects provided by the {@link MetaProvider}.
     * These Property objects are used for user resolved data objects.
     */
    public String[] getPropertyNames();
    
    /**
     * Return TRUE if object name is defined by the MetaProvider otherwise
     * return FALSE.  The data name can be either data or property name.
     */
    public boolean isDefined(String name);
    
    /**
     * Return TRUE if the data object has a meta value associated with
     * the meta name, otherwise return FALSE.  The data name can be 
     * either data or property name.
     */
    public boolean isDefined(String name, String metaName);
    
    /**
     * Get the value associated with the meta name for the data name.
     * If the data name does not have a value associated with the 
     * meta name, return null.
     */
    public <T> T getMetaValue(String name, String metaName);
    
    /**
     * Add a property change listener.  This is a convenience
     * method for listening for data or property name changes.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);
    
    /**
     * Remove a property change listener.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);
    
    /**
     * Acquire a PropertyChangeListener to register interest in changes
     * to specific metadata.  The listener will receive any and all 
     * property changes which includes changes from either data or property 
     * objects.
     */
    public void addMetaPropertyChangeListener(PropertyChangeListener listener);
    
    /**
     * Remove a PropertyChangeListener that was added to listen to any 
     * metadata change that is not associated with a data or property 
     * name.
     */
    public void removeMetaPropertyChangeListener(PropertyChangeListener listener);
    
    /**
     * Add a PropertyChangeListener to monitor value changes associated
     * with the given data or property name.
     *
     * @param name Name of data or property to listen to.
     * @param listener Listener to receive change events.
     */
    public void addMetaPropertyChangeListener(String name, PropertyChangeListener listener);
    
    /**
     * Remove a PropertyChangeListener that was added to listen to value
     * changes associated with the given data or property name.
     *
     * @param name Data or property name to remove the listener from.
     * @param listener Listener to remove from updates.
     */
    public void removeMetaPropertyChangeListener(String name, PropertyChangeListener listener);
    
    /**
     * Add a PropertyChangeListener to monitor changes for the meta value 
     * associated with the meta name on the given data or property name.
     *
     * @param name Name of data object to listen to.
     * @param metaName Name of meta value associated with data object.
     * @param listener Listener to receive change events.
     */
    public void addMetaPropertyChangeListener(String name, String metaName, PropertyChangeListener listener);
    
    /**
     * Remove the PropertyChangeListener that was added to listen to a meta
     * value associated with the given data or property name.
     *
     * @param name Name of data object.
     * @param metaName Name of meta value associated with data object.
     * @param listener Listener to remove from updates.
     */
    public void removeMetaPropertyChangeListener(String name, String metaName, PropertyChangeListener listener);
}
