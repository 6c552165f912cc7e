package usda.weru.api.data;

import ca.odell.glazedlists.BasicEventList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract implementation of the Data interface; provides core functionality.
 * @see Data
 */
public abstract class AbstractData implements Data, PropertyChangeListener {

    private static final Logger LOGGER = Logger.getLogger(AbstractData.class.getName());

    /**
     * Created lazily by changeSupport(), so it may still be null. Always go through
     * changeSupport() rather than this field.
     */
    private PropertyChangeSupport c_changes;

    /**
     * Indicates whether this Data may ever change.
     */
    protected boolean c_readOnly;

    /**
     * Optional parent Data
     */
    protected Data c_parent;

    private String c_dataName;

    protected AbstractData() {
    }

    /**
     * Construct the Data and attach to the specified parent.
     * @param parent  a Data whose events are forwarded by this Data (may not be null)
     * @throws NullPointerException if parent null
     */
    protected AbstractData(Data parent) {
        // The parent is rejected before any state is set, because the next lines register this
        // object as one of its listeners.
        if (parent == null) {
            throw new NullPointerException("Source Data object may not be null.");
        }
        c_parent = parent;
        // From here on, every event the parent fires arrives in propertyChange and is re-fired by
        // this Data.
        c_parent.addPropertyChangeListener(this);
    }

    @Override
    public Data getParent() {
        return c_parent;
    }

    @Override
    protected void finalize() throws Throwable {
        // Only the parent constructor sets c_parent. The no-arg constructor leaves it null, so
        // there is no listener to remove.
        if (c_parent != null) {
            c_parent.removePropertyChangeListener(this);
        }
        super.finalize();
    }

    /**
     * Convenience method to get the Data name, which should be consistent
     * everywhere.  Not getName() because of possible conflict with set property name.
     */
    protected String getDataName() {
        // The meta name is read once and cached. A meta that later reports a different name is not
        // picked up.
        if (c_dataName == null) {
            c_dataName = getMeta().getName();
        }
        return c_dataName;
    }

    /**
     * Retrieve the storage value associated with the specified property.
     * Declared protected so as to shield subclasses from direct external access.
     * @param property  Fully qualified property name (never null).
     * @return property value previously set, or null
     */
    protected abstract Object getStorageValue(String property);

    /**
     * Set a new storage value for the specified property.
     * Declared protected so as to shield subclasses from direct external access.
     * @param property  Fully qualified property name (never null).
     * @param value     new property value (may be null)
     */
    protected abstract void setStorageValue(String property, Object value);

    @Override
    public String[] getPropertyNames() {
        return getMeta().getPropertyNames();
    }

    /**
     * Do whatever is necessary to clear the storage.
     */
    protected abstract void clearStorage();

    @Override
    public boolean isReadOnly() {
        return c_readOnly;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        c_readOnly = readOnly;
    }

    @Override
    public Object getValue(String propertyName) {
        PropertyMeta meta = getPropertyMeta(propertyName);
        // An undefined property fails here with a log entry and a NullPointerException.
        // setValue(String, Object) only logs and returns.
        if (meta == null) {
            LOGGER.log(Level.SEVERE, "Property \"{0}\" not defined.  Aborting getValue().", propertyName);
            throw new NullPointerException("Null PropertyMeta");
        }
        return getValue(meta);
    }

    /**
     * Convenience method to avoid subsequent lookups of the steady PropertyMeta instance.
     * @param meta fully qualified property meta (never null)
     * @see #getValue(String)
     */
    protected Object getValue(PropertyMeta meta) {
        // List properties go through getListValue, so reading one never returns null. The first
        // read creates and stores an empty list.
        if (ValueType.LIST.equals(meta.getValueType())) {
            return getListValue(meta);
        }
        return getStorageValue(meta.getName());
    }

    @Override
    public <T> T getValue(String propertyName, Class<T> c) throws ClassCastException {
        PropertyMeta meta = getPropertyMeta(propertyName);
        if (meta == null) {
            LOGGER.log(Level.SEVERE, "Property \"{0}\" not defined.  Aborting getValue().", propertyName);
            throw new NullPointerException("Null PropertyMeta");
        }
        return getValue(meta, c);
    }

    /**
     * Convenience method to avoid subsequent lookups of the steady PropertyMeta instance.
     * @param meta fully qualified property meta (never null)
     * @param c      Class to cast
     * @return cast value
     * @throws ClassCastException if c incompatible with value
     * @see #getValue(String, java.lang.Class)
     */
    protected <T> T getValue(PropertyMeta meta, Class<T> c) throws ClassCastException {
        return (T) getValue(meta);
    }

    @Override
    public List<Data> getListValue(String propertyName) throws IllegalStateException {
        PropertyMeta meta = getPropertyMeta(propertyName);
        if (meta == null) {
            LOGGER.log(Level.SEVERE, "Property \"{0}\" not defined.  Aborting getListValue().", propertyName);
            throw new NullPointerException("Null PropertyMeta");
        }
        return getListValue(meta);
    }

    /**
     * Convenience method to avoid subsequent lookups of the steady PropertyMeta instance.
     * If list not yet initialized, this will initialize it.
     * @param meta fully qualified property meta (never null).
     * @return the previously defined List
     * @throws IllegalStateException if property type is not List
     * @see #getListValue(String)
     */
    protected List<Data> getListValue(PropertyMeta meta) throws IllegalStateException {
        if (!ValueType.LIST.equals(meta.getValueType())) {
            throw new IllegalStateException("Property \"" + meta.getName() + "\" is not defined as a List.");
        }
        Object temp = getStorageValue(meta.getName());
        // A missing or non-List stored value is replaced by a new list, which is then stored.
        // Later calls return that same instance, so callers edit it in place.
        if (temp == null || !(temp instanceof List)) {
            temp = createList();
            setStorageValue(meta.getName(), temp);
        }
        return (List<Data>) temp;
    }

    @Override
    public void setValue(String propertyName, Object value) throws IllegalArgumentException {
        PropertyMeta meta = getPropertyMeta(propertyName);
        if (meta == null) {
            LOGGER.log(Level.SEVERE, "Property \"{0}\" not defined.  Aborting setValue().", propertyName);
            // An unknown name is logged and the write is dropped without an exception or event.
            return;
        }
        setValue(meta, value);
    }

    /**
     * Convenience method to avoid subsequent lookups of the steady PropertyMeta instance.
     * @param meta fully qualified property meta (never null)
     * @param value  new property value
     * @throws IllegalArgumentException  if value incompatible with meta
     * @see #setValue(String, Object)
     */
    protected void setValue(PropertyMeta meta, Object value) throws IllegalArgumentException {
        // A read-only Data ignores writes without any error or change event.
        if (isReadOnly()) {
            return;
        }
        // A list property can't be replaced as a whole. Its contents change only through the list
        // returned by getListValue.
        if (ValueType.LIST.equals(meta.getValueType())) {
            throw new IllegalStateException("Property \"" + meta.getName()
                    + "\" is defined as a List.  Setting list values is not allowed.  Manipulate the List directly.");
        }
        // The old value is read before storage changes so the event carries both values.
        // PropertyChangeSupport fires nothing when old and new are equal and non-null.
        Object old = getValue(meta.getName(), Object.class);
        setStorageValue(meta.getName(), value);
        changeSupport().firePropertyChange(meta.getName(), old, value);
    }

    /**
     * Zero out all stored values.
     */
    public void clear() {
        clearStorage();
    }

    protected PropertyChangeSupport changeSupport() {
        // Events fired through this support name this Data as their source.
        if (c_changes == null) {
            c_changes = new PropertyChangeSupport(this);
        }

        return c_changes;
    }

    /**
     * Create a new List instance
     * @return a new List Object
     */
    protected List<Data> createList() {
        // A Glazed Lists list, which publishes its own change events. Subclasses may override to
        // supply another List.
        return new BasicEventList<Data>();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        forwardPropertyChange(evt);
    }

    /**
     * Override to alter the event as it fires from this Data
     * @param evt the event received from the parent Data
     */
    protected void forwardPropertyChange(PropertyChangeEvent evt) {
        // The parent's event is re-created with this object as source, keeping its name and
        // values. Listeners of this Data therefore see it as the origin. Equal non-null old and
        // new values are not re-fired.
        PropertyChangeEvent event = new PropertyChangeEvent(this, evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
        changeSupport().firePropertyChange(event);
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
