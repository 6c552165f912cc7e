/*
 * Adapts one named property of a Data record to a NetBeans Node.Property, so a property sheet
 * reads and writes the record's value by name. The display name and tooltip come from the
 * property's PropertyMeta, which is fetched once and cached. The "propertyMeta" attribute instead
 * asks the record again on each call.
 */
package usda.weru.api.data;

import java.lang.reflect.InvocationTargetException;

import org.openide.nodes.Node;
import org.openide.util.NbBundle;

/**
 * This class is used for providing properties of an data instance to the
 * Nodes framework.
 *
 */
public class DataNodeProperty extends Node.Property<Object> {

    private final Data c_data;
    private PropertyMeta c_meta;

    public DataNodeProperty(Data data, Class valueClass,
                            String propertyName) {
        super(valueClass);
        c_data = data;
        setName(propertyName);
        // Stores the property name under the "helpID" attribute.
        setValue("helpID", propertyName);
    }

    public static DataNodeProperty create(Data data, String propertyName) {
        PropertyMeta meta = data.getPropertyMeta(propertyName);
        // The node's value class comes from the meta's value type, so the record must have a
        // PropertyMeta for this name.
        Class valueClass = meta.getValueType().getValueClass();
        return new DataNodeProperty(data, valueClass, propertyName);
    }

    @Override
    public String getDisplayName() {
        return this.getMeta().getDisplayName();
    }

    @Override
    public String getShortDescription() {
        // The tooltip is the meta name on its own line, followed by a units line only for MEASURE
        // values, built from the bundle's LBL_Units text and the unit.
        StringBuilder temp = new StringBuilder();
        PropertyMeta meta = this.getMeta();
        temp.append(meta.getName());
        temp.append("\n");
        if (ValueType.MEASURE.equals(meta.getValueType())) {
            temp.append(NbBundle.getMessage(DataNodeProperty.class, "LBL_Units") + meta.getUnit().toString());
            temp.append("\n");
        }
        return temp.toString();
    }

    /**
     * Synchronized lazy cache: the first call fetches the meta from the record and later calls
     * reuse it, so a meta replaced afterwards is not seen here.
     */
    public synchronized PropertyMeta getMeta() {
        if (c_meta == null) {
            c_meta = c_data.getPropertyMeta(this.getName());
        }
        return c_meta;
    }

    @Override
    public boolean canRead() {
        return true;
    }

    @Override
    public Object getValue() throws IllegalAccessException, InvocationTargetException {
        return c_data.getValue(this.getName());
    }

    @Override
    public boolean canWrite() {
        return true;
    }

    @Override
    public void setValue(Object value) throws IllegalAccessException, IllegalArgumentException,
                                              InvocationTargetException {
        // Exceptions from the record's setValue, such as IllegalArgumentException, reach the
        // caller unchanged.
        c_data.setValue(this.getName(), value);
    }

    @Override
    public Object getValue(String attributeName) {
        // Answers "propertyMeta" from the record on each call, bypassing the cache. Every other
        // attribute goes to the Node.Property attribute store.
        if ("propertyMeta".equals(attributeName)) {
            return c_data.getPropertyMeta(this.getName());
        } else {
            return super.getValue(attributeName);
        }
    }
}
