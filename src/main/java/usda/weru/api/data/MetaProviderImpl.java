/*
 * Merges metadata from every MetaProvider registered under one lookup path into a single provider.
 * Name lists and the per-name DataMeta and PropertyMeta objects are built lazily on first access
 * and then cached. Meta values are answered by asking the providers in lookup order. Two listeners
 * keep the caches current. A lookup listener drops everything and fires PROP_PROPERTYMETAS and
 * PROP_DATAMETAS when the set of providers changes, and a listener on each provider drops just the
 * data or property name list when that provider announces new names. Separately, meta-level
 * listeners can be registered per object name and are fed by fireMetaPropertyChange.
 */
package usda.weru.api.data;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.lookup.Lookups;

import usda.weru.spi.data.MetaProvider;

/**
 *
 * Generic implementation of a MetaProvider.
 * 
 * This implementation contains several type of methods:
 * * Named-type access to MetaObjects
 *      ex. getDataNames(): get all named MetaData
 *          getDataMetas(): get the MetaData objects
 *          getDataMeta(dataName): get a single MetaData
 *          getPropertyNames(): get all named MetaProperty
 *          etc...
 *  META Query utility
 *      ex. isDefined(objectName, metaName): check if a meta value is specifically defined 
 *          getMetaValue(objectName, metaName): get a meta value for a specific entry
 *  Change support
 *      ex. loading providers changed events
 *          meta changed events
 */

class MetaProviderImpl implements MetaProvider {

    /**
     * These are the names of the events sent to listeners added with addPropertyChangeListener
     * whenever resetMetaLayers discards the caches; both are sent with null old and new values.
     */
    public static final String PROP_PROPERTYMETAS = "propertyMetas";
    public static final String PROP_DATAMETAS = "dataMetas";

    //TODO: support multiple metaProviderPaths
    //need to create a dynamically updating list 

    private final String c_metaProviderPath;
    /**
     * Created once on first load and kept, so its lookup listener stays attached across resets;
     * only the provider list built from it is rebuilt.
     */
    private Lookup.Result<MetaProvider> c_metaProvidersResult;
    /**
     * Snapshot of the providers in lookup order; null means not yet loaded or discarded by
     * resetMetaLayers. Order matters because getMetaValue answers with the first provider that
     * defines a meta.
     */
    private List<MetaProvider> c_metaProviders;
    /**
     * One listener instance shared by all providers, so that resetMetaLayers can remove it from
     * each of them.
     */
    private PropertyChangeListener c_metaProvidersListener;
    
    /**
     * Merged, duplicate-free name caches; null means rebuild on next access. The meta maps hold
     * one wrapper per name and are cleared only by resetMetaLayers, not by the name resets.
     */
    private List<String> c_dataNames;
    private Map<String, DataMeta> c_dataMetas;
    private List<String> c_propertyNames;
    private Map<String, PropertyMeta> c_propertyMetas;
    /**
     * Notifies listeners of provider-level resets; meta value changes go through c_metaChanges
     * instead.
     */
    private PropertyChangeSupport c_changes;

    private static MetaProviderImpl c_default;

    /**
     * Only the path is stored; the lookup is not queried until some accessor first needs the
     * providers.
     */
    protected MetaProviderImpl(String metalayerPath) {
        this.c_metaProviderPath = metalayerPath;
        
        c_changes = new PropertyChangeSupport(this);
    }

    /**
     * Example: providers returning [a, b] and [b, c] give [a, b, c], keeping first-seen order and
     * dropping repeats by equals. The returned list is the cache itself, so changing it would
     * change what later calls see.
     */
    private synchronized List<String> getDataNamesList(){
        if (c_dataNames == null) {
            if (c_metaProviders == null) {
                loadMetaProviders();
            }
            
            // A provider that loads lazily announces its names while they are collected, which
            // resets the field, so they are collected apart first.
            List<String> names = new LinkedList<String>();
            for (MetaProvider provider : c_metaProviders) {
                for (String name : provider.getDataNames()) {
                    if (!names.contains(name)) {
                        names.add(name);
                    }
                }
            }
            c_dataNames = names;
        }
        
        return c_dataNames;
    }
    @Override
    public String[] getDataNames() {
        // The array is a fresh copy, so callers may change it without touching the cached list.
        return getDataNamesList().toArray(new String[getDataNamesList().size()]);
    }

    /**
     * Returns null for a name no provider lists. A defined name gets one InternalDataMeta, reused
     * on later calls until resetMetaLayers clears the map, so callers can hold on to it.
     */
    public synchronized DataMeta getDataMeta(String dataName) {
        if(c_dataMetas == null){
            c_dataMetas = new HashMap<String, DataMeta>();
        }
        
        DataMeta meta = c_dataMetas.get(dataName);
        
        if( meta == null && isDataDefined(dataName)){
            meta =  new InternalDataMeta(dataName); //implemented below
            c_dataMetas.put(dataName, meta);
        }
        
        return meta;
    }

    /**
     * Builds one entry per merged data name, in the same order as getDataNames.
     */
    public DataMeta[] getDataMetas() {
        String[] names = getDataNames();
        
        DataMeta[] result = new DataMeta[names.length];
        
        for(int i=0;i<names.length;i++){
            result[i] = getDataMeta(names[i]);
        }
        
        return result;
    }

    /**
     * Triggers provider loading and name merging on first use.
     */
    public boolean isDataDefined(String dataName) {
        return getDataNamesList().contains(dataName);
    }

    //utility class to help retrieve values
    //defined implementation to minimize object creation
    private class InternalDataMeta extends AbstractDataMeta {

        public InternalDataMeta(String dataName) {
            super(dataName);
        }

        /**
         * Resolves each meta for this data name through the enclosing provider, so the first
         * provider defining it wins.
         */
        @Override
        protected <T> T getMetaValue(String meta) {
            return MetaProviderImpl.this.getMetaValue(getName(), meta);
        }

        /**
         * Unlike single metas, property name lists are combined across all providers: each
         * provider's propertyNames array for this data name is merged in provider order with
         * repeats removed, e.g. [x, y] and [y, z] give [x, y, z].
         */
        @Override
        public String[] getPropertyNames() {
            Collection<String[]> valueArrays = MetaProviderImpl.this.getMetaValues(getName(), "propertyNames");
            
            List<String> names = new LinkedList<String>();
            for(String[] array : valueArrays){
                for(String name : array){
                    if(!names.contains(name)){
                        names.add(name);
                    }
                }
            }
            
            return names.toArray(new String[names.size()]);
        }
    }
    
    /**
     * Same merge as getDataNamesList, applied to each provider's property names.
     */
    private synchronized List<String> getPropertyNamesList(){
        if (c_propertyNames == null) {
            if (c_metaProviders == null) {
                loadMetaProviders();
            }
            
            // A provider that loads lazily announces its names while they are collected, which
            // resets the field, so they are collected apart first.
            List<String> names = new LinkedList<String>();
            for (MetaProvider provider : c_metaProviders) {
                for (String name : provider.getPropertyNames()) {
                    if (!names.contains(name)) {
                        names.add(name);
                    }
                }
            }
            c_propertyNames = names;
        }
        
        return c_propertyNames;
    }

    @Override
    public String[] getPropertyNames() {
        return getPropertyNamesList().toArray(new String[getPropertyNamesList().size()]);
    }

    /**
     * Mirrors getDataMeta: null for an unknown name, otherwise a cached InternalPropertyMeta.
     */
    public synchronized PropertyMeta getPropertyMeta(String propertyName) {
        if(c_propertyMetas == null){
            c_propertyMetas = new HashMap<String, PropertyMeta>();
        }
        
        PropertyMeta meta = c_propertyMetas.get(propertyName);
        
        if( meta == null && isPropertyDefined(propertyName)){
            meta =  new InternalPropertyMeta(propertyName); //implemented below
            c_propertyMetas.put(propertyName, meta);
        }
        
        return meta;
    }

    public PropertyMeta[] getPropertyMetas() {
        String[] names = getPropertyNames();
        
        PropertyMeta[] result = new PropertyMeta[names.length];
        
        for(int i=0;i<names.length;i++){
            result[i] = getPropertyMeta(names[i]);
        }
        
        return result;
    }

    public boolean isPropertyDefined(String propertyName) {
        return getPropertyNamesList().contains(propertyName);
    }

    //utility class to help retrieve values
    //defined implementation to minimize object creation
    private class InternalPropertyMeta extends AbstractPropertyMeta {

        public InternalPropertyMeta(String propertyName) {
            super(propertyName);
        }

        /**
         * Same delegation as InternalDataMeta, keyed by the property name.
         */
        @Override
        protected <T> T getMetaValue(String meta) {
            return MetaProviderImpl.this.getMetaValue(getName(), meta);
        }
    }

    /**
     * Safe to call repeatedly, since each of its three steps runs only while its field is still
     * null. The lookup result and its listener are set up before allInstances is read, so later
     * registrations under the path still reach resetMetaLayers.
     */
    protected synchronized void loadMetaProviders(){
        if(c_metaProvidersResult == null){
            c_metaProvidersResult = Lookups.forPath(c_metaProviderPath).lookupResult(MetaProvider.class);
            
            // Any change in the registered providers discards every cache through resetMetaLayers.
            c_metaProvidersResult.addLookupListener(new LookupListener() {
                @Override
                public void resultChanged(LookupEvent ev) {
                    resetMetaLayers();
                }
            });
        }
        
        if(c_metaProvidersListener == null){
            c_metaProvidersListener = new PropertyChangeListener(){

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // A provider's dataNames or propertyNames event drops only the matching merged
                    // list; cached meta objects and the provider list stay, and other event names
                    // are ignored.
                    if("dataNames".equals(evt.getPropertyName())){
                        resetDataNames();
                    }else if("propertyNames".equals(evt.getPropertyName())){
                        resetPropertyNames();
                    }
                }
                
            };
        }

        //now be lazy
        if (c_metaProviders == null) {
            // Each provider gets the shared listener once per load; resetMetaLayers removes it
            // before the list is dropped, so reloading does not stack listeners.
            c_metaProviders = new LinkedList<MetaProvider>();
            c_metaProviders.addAll(c_metaProvidersResult.allInstances());
            for (MetaProvider provider : c_metaProviders) {
                provider.addPropertyChangeListener(c_metaProvidersListener);
            }
        }
    }
    
    protected synchronized void resetMetaLayers(){
        // The next access loads the providers and their names anew.
        if (c_metaProviders != null) {
            for (MetaProvider provider : c_metaProviders) {
                provider.removePropertyChangeListener(c_metaProvidersListener);
            }
        }
        // Dropping c_metaProviders makes the next accessor call loadMetaProviders, which builds a
        // fresh list and registers the listener again.
        c_metaProviders = null;
        c_dataNames = null;
        c_propertyNames = null;
        c_dataMetas = null;
        c_propertyMetas = null;
        
        // PropertyChangeSupport still delivers these, because an event whose old and new values
        // are both null is not treated as unchanged. Property metas are announced before data
        // metas.
        c_changes.firePropertyChange(PROP_PROPERTYMETAS, null,null);
        c_changes.firePropertyChange(PROP_DATAMETAS, null,null);
    }
    
    /**
     * Only the cached list is cleared; wrappers already in c_dataMetas are kept.
     */
    protected synchronized void resetDataNames(){
        c_dataNames = null;
    }

    protected synchronized void resetPropertyNames(){
        c_propertyNames = null;
    }
    
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        c_changes.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        c_changes.removePropertyChangeListener(listener);
    }

    @Override
    public String getName() {
        // Uses the runtime class name, so a subclass reports its own name rather than this
        // class's.
        return this.getClass().getName();
    }

    @Override
    public boolean isDefined(String objectName) {
        // True when the name is a data name or a property name of any provider.
        return getDataNamesList().contains(objectName) || getPropertyNamesList().contains(objectName);
    }

    @Override
    public boolean isDefined(String objectName, String metaName) {
        if (c_metaProviders == null) {
            loadMetaProviders();
        }
        
        // Stops at the first provider that defines the meta; false when none does or no providers
        // are registered.
        for(MetaProvider provider : c_metaProviders){
            if(provider.isDefined(objectName, metaName)){
                return true;
            }
        }
        
        return false;
    }

    @Override
    public <T> T getMetaValue(String objectName, String metaName) {
        if (c_metaProviders == null) {
            loadMetaProviders();
        }
        
        // Answers with the first defining provider in lookup order, even if its value is null;
        // later providers are not consulted. The cast is unchecked, so a type mismatch surfaces as
        // a ClassCastException where the caller uses the result.
        for(MetaProvider provider : c_metaProviders){
            if(provider.isDefined(objectName, metaName)){
                return (T)provider.getMetaValue(objectName, metaName);
            }
        }
        
        return null;
    }
    
    /**
     * Collects the value from every defining provider, in lookup order and including repeats; the
     * collection is empty when none defines the meta.
     */
    private <T> Collection<T> getMetaValues(String objectName, String metaName){
        if (c_metaProviders == null) {
            loadMetaProviders();
        }
        
        Collection<T> values = new LinkedList<T>();
        
        for(MetaProvider provider : c_metaProviders){
            if(provider.isDefined(objectName, metaName)){
                values.add((T)provider.getMetaValue(objectName, metaName));
            }
        }
        
        return values;
    }
    
    protected void fireMetaPropertyChange(String objectName, String metaName, Object oldValue, Object newValue){
        // Does nothing until at least one meta listener has been added. Only the listeners for
        // objectName and those without an object name are told.
        if(c_metaChanges != null){
            for(Map.Entry<String, PropertyChangeSupport> entry : c_metaChanges.entrySet()){
                // Entries under the null key receive every change; the others get only changes for
                // their own object name.
                if(entry.getKey() == null || entry.getKey().equals(objectName)){
                    entry.getValue().firePropertyChange(metaName, oldValue, newValue);
                }
            }
        }
    }

    /**
     * Maps an object name, or null for all objects, to the support holding its meta listeners; the
     * map is created on first add.
     */
    private Map<String, PropertyChangeSupport> c_metaChanges;
    
    @Override
    public void addMetaPropertyChangeListener(PropertyChangeListener listener){
        // The null key registers the listener for meta changes of every object.
        addMetaPropertyChangeListener(null, listener);
    }
    
    @Override
    public void removeMetaPropertyChangeListener(PropertyChangeListener listener){
        removeMetaPropertyChangeListener(null, listener);
    }
    
    @Override
    public void addMetaPropertyChangeListener(String objectName, PropertyChangeListener listener) {
        if(c_metaChanges == null){
            c_metaChanges = new HashMap<String, PropertyChangeSupport>();
        }
        
        PropertyChangeSupport support = c_metaChanges.get(objectName);
        
        if(support == null){
            // Events from this support name this provider as their source.
            support = new PropertyChangeSupport(this);
            
            c_metaChanges.put(objectName, support);
        }
        
        support.addPropertyChangeListener(listener);
    }

    @Override
    public void addMetaPropertyChangeListener(String objectName, String metaName, PropertyChangeListener listener) {
        if(c_metaChanges == null){
            c_metaChanges = new HashMap<String, PropertyChangeSupport>();
        }
        
        PropertyChangeSupport support = c_metaChanges.get(objectName);
        
        if(support == null){
            support = new PropertyChangeSupport(this);
            
            c_metaChanges.put(objectName, support);
        }
        
        // The listener hears only events whose meta name equals metaName.
        support.addPropertyChangeListener(metaName, listener);
    }

    @Override
    public void removeMetaPropertyChangeListener(String objectName, PropertyChangeListener listener) {
        // Removing when nothing was added does nothing, and supports left empty stay in the map.
        if(c_metaChanges != null){
        
            PropertyChangeSupport support = c_metaChanges.get(objectName);

            if(support != null){
                support.removePropertyChangeListener(listener);
            }
        }
    }

    @Override
    public void removeMetaPropertyChangeListener(String objectName, String metaName, PropertyChangeListener listener) {
        if(c_metaChanges != null){
        
            PropertyChangeSupport support = c_metaChanges.get(objectName);

            if(support != null){
                support.removePropertyChangeListener(metaName, listener);
            }
        }
    }    
}
