/*
 * Presents a list-valued property of a Data record to the NetBeans Nodes API as an indexed
 * property whose elements are child Data records. Every read, whole or indexed, asks the record
 * for the list again through getListValue under this property's name. Element writes go through
 * that list, and replacing the whole list is refused by canWrite.
 */
package usda.weru.api.data;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.openide.nodes.Node;

public class DataNodeIndexedProperty extends Node.IndexedProperty<List, Data> {

    private final Data c_data;

    DataNodeIndexedProperty(Data data, String propertyName) {
        // List.class is the type of the whole value and Data.class the element type, as
        // Node.IndexedProperty requires.
        super(List.class, Data.class);
        setName(propertyName);
        c_data = data;
    }

    public static DataNodeIndexedProperty create(Data data, String propertyName) {
        PropertyMeta meta = data.getPropertyMeta(propertyName);
        Class valueClass = meta.getValueType().getValueClass();
        return new DataNodeIndexedProperty(data, propertyName);
    }

    /**
     * Falls back to the raw property name when the record has no PropertyMeta for it.
     */
    public String getDisplayName() {
        PropertyMeta meta = c_data.getPropertyMeta(getName());
        if (meta != null) {
            return meta.getDisplayName();
        }
        return getName();
    }

    public boolean canIndexedRead() {
        return true;
    }

    public Data getIndexedValue(int index) throws
            IllegalAccessException,
            IllegalArgumentException,
            InvocationTargetException {
        // An index outside the list raises the list's IndexOutOfBoundsException.
        return c_data.getListValue(getName()).get(index);
    }

    public boolean canIndexedWrite() {
        return true;
    }

    public void setIndexedValue(int index, Data value) throws
            IllegalAccessException,
            IllegalArgumentException,
            InvocationTargetException {
        // Replaces one element in place, so the list size never changes here.
        c_data.getListValue(getName()).set(index, value);
    }

    public boolean canRead() {
        return true;
    }

    public List getValue() throws
            IllegalAccessException,
            InvocationTargetException {
        return c_data.getListValue(getName());
    }

    public boolean canWrite() {
        return false;
    }

    public void setValue(List value) throws
            IllegalAccessException,
            IllegalArgumentException,
            InvocationTargetException {
    }

}
