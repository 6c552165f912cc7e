package usda.weru.api.data;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JSeparator;

import org.openide.cookies.EditCookie;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.SaveAsCapable;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * Data node which may be associated with a specific instance of a BasicData.
 * It is assumed that the class of Data is assigned to each sub-instance,
 * and that the Data is updated externally to the Node.
 * The Data and this Node must fire an appropriate PropertyChange event
 * in order to notify listeners and update bindings.
 */
public class BasicDataNode extends AbstractNode implements PropertyChangeListener, Data.Provider, SaveAsCapable, OpenCookie, EditCookie {

    /**
     * Kept as given. getData and the node's listening use the DisplayData wrapper instead.
     */
    private Data c_sourceData;
    private Data c_displayData;
    /**
     * Filled by getActions on its first call and never rebuilt.
     */
    private Action[] c_actions;
    private InstanceContent c_lookupContent;
    private String c_namePropertyName;
    private HelpCtx c_helpCtx = HelpCtx.DEFAULT_HELP;

    public BasicDataNode(Data data) {
        this(Children.LEAF, data, new InstanceContent());
    }

    public BasicDataNode(Data data, Lookup lookup) {
        this(Children.LEAF, data, lookup, new InstanceContent());
    }

    public BasicDataNode(Children children, Data data, Lookup lookup) {
        this(children, data, lookup, new InstanceContent());
    }

    private BasicDataNode(Children children, Data data, InstanceContent content) {
        // The node adds itself to its own lookup, so lookups on the node can find it.
        super(children, new AbstractLookup(content));
        c_lookupContent = content;
        c_lookupContent.add(this);
        c_sourceData = data;
        // getData() returns this wrapper, and the node listens to it rather than to the source
        // Data.
        c_displayData = DisplayData.create(data);
        c_displayData.addPropertyChangeListener(this);
    }

    private BasicDataNode(Children children, Data data, Lookup lookup, InstanceContent content) {
        // The node's own content comes first in the ProxyLookup, so it is found before anything in
        // the supplied lookup.
        super(children, new ProxyLookup(new Lookup[]{new AbstractLookup(content), lookup}));
        c_lookupContent = content;
        c_lookupContent.add(this);
        c_sourceData = data;
        c_displayData = DisplayData.create(data);
        c_displayData.addPropertyChangeListener(this);
    }

    @Override
    protected void finalize() throws Throwable {
        if (c_displayData != null) {
            c_displayData.removePropertyChangeListener(this);
        }
        super.finalize();
    }

    /**
     * This should be called immediately after construction.
     * @param propertyName property name.
     */
    protected void setNamePropertyName(String propertyName) {
        // The name is qualified with the data name. Until this runs, c_namePropertyName is null
        // and propertyChange never fires a display name change.
        c_namePropertyName = DataUtil.getFullyQualifiedPropertyName(getData().getMeta().getName(), propertyName);
    }

    @Override
    public String getName() {
        // Without a name property the node keeps its own name.
        if (c_namePropertyName == null) {
            return super.getName();
        }
        return getData().getValue(c_namePropertyName, String.class);
    }

    protected void setHelpCtx(HelpCtx helpCtx) {
        c_helpCtx = helpCtx;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return c_helpCtx;
    }

    @Override
    @SuppressWarnings("unchecked") // assume the sheet contains the appropriate set only
    protected Sheet createSheet() {
        Sheet s = super.createSheet();
        // Reuses the properties set from super when present, and creates it otherwise.
        Sheet.Set ss = s.get(Sheet.PROPERTIES);
        if (ss == null) {
            ss = Sheet.createPropertiesSet();
            s.put(ss);
        }
        Data data = getData();
        // add all properties
        DataMeta meta = data.getMeta();
        for (String propertyName : meta.getPropertyNames()) {
            ss.put(createProperty(data, propertyName));
        }

        return s;
    }

    /**
     * Create a property based on the data type.
     * It creates a DataNodeProperty or DataNodeIndexedProperty as appropriate.
     * @param data Data to wrap via Property
     * @param propertyName fully qualified property name
     * @return Property implementation
     */
    private Node.Property createProperty(Data data, String propertyName) {
        PropertyMeta meta = data.getPropertyMeta(propertyName);
        // list properties get an indexed property
        if (meta.getValueType() == ValueType.LIST) {
            return DataNodeIndexedProperty.create(data, propertyName);
        }
        return DataNodeProperty.create(data, propertyName);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Every data event is re-fired on the node. A change to the name property also fires a
        // display name change, using toString of the values and keeping nulls as null.
        firePropertyChange(event.getPropertyName(), event.getOldValue(), event.getNewValue());
        if (c_namePropertyName != null && c_namePropertyName.equals(event.getPropertyName())) {
            String oldValue = event.getOldValue() != null ? event.getOldValue().toString() : null;
            String newValue = event.getNewValue() != null ? event.getNewValue().toString() : null;
            fireDisplayNameChange(oldValue, newValue);
        }
    }

    /**
     * Get actions for this node.  This implementation invokes createActions
     * once and caches the result.
     * @see createActions
     */
    @Override
    public synchronized Action[] getActions(boolean context) {
        // Cached on first call regardless of context, so actions registered later are not seen.
        if (c_actions == null) {
            // Same path as BasicDataLoader.actionsContext for the same data name.
            c_actions = createActions("Data/Actions/" + getData().getMeta().getName());
        }
        return c_actions;
    }

    /**
     * Create the actions for this node.  This implementation pulls actions
     * from the Lookup determined by the context parameter.
     * @param context the lookup path of the actions, e.g., "Data/Actions/" + data name
     * @return the actions for this node
     */
    protected Action[] createActions(String context) {
        // get the actions registered for the context
        Lookup lookup = Lookups.forPath(context);
        List<Action> actions = new LinkedList<Action>();
        Collection<? extends Object> objects = lookup.lookupAll(Object.class);
        for (Object o : objects) {
            try {
                if (o instanceof Action) {
                    actions.add((Action) o);
                }
                if (o instanceof JSeparator) {
                    // In NetBeans action arrays, a null entry is rendered as a menu separator.
                    actions.add(null);
                }
            } catch (Exception e) {
                Exceptions.printStackTrace(e);
            }
        }
        return actions.toArray(new Action[actions.size()]);
    }

    @Override
    public Action getPreferredAction() {
        Action[] actions = getActions(true);
        // The first registered action is the preferred one. Returns null when there are none.
        return actions.length > 0 ? actions[0] : null;
    }

    @Override
    public Data getData() {
        return c_displayData;
    }

    @Override
    public void open() {
        edit();
    }

    @Override
    public void edit() {
    }

    @Override
    public void saveAs(FileObject folder, String name) throws IOException {
    }
}
