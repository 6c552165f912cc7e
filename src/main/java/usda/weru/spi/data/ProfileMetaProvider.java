package usda.weru.spi.data;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Logger;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import org.openide.filesystems.FileChangeAdapter;
import org.openide.filesystems.FileChangeListener;
import org.openide.filesystems.FileEvent;
import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import usda.weru.modules.data.CustomUnits;
import usda.weru.modules.data.MetaHandlerImpl;
import usda.weru.modules.data.MetaParser;

/**
 * Allow for multiple profiles or sets of meta data.  This does not mean
 * user specific data sets, even though the layer storage can be shared
 * or custom for each user.
 * <p>
 * To extend, override {@link #createProfile(org.openide.filesystems.FileObject) }
 * which needs to create a {@link Profile} object for the folder that
 * contains the meta data for a profile.  By default this class will
 * use a {@link BasicProfile}.
 */
public class ProfileMetaProvider implements MetaProvider, PreferenceChangeListener {
    
    /**
     * Name of the properties to store in the {@link Preferences} store.
     */
    public static final String PREF_PROFILE = "profile";
    
    /**
     * Name of resource bundle name to use for a profiles display name.
     */
    public static final String PROP_PROFILE_DISPLAYNAME = "profile.displayname";
    
    /**
     * Extension for xml files.
     */
    private static final String XML_EXT = "xml";
    
    /**
     * Set only at the end of initStorage. Until then setRoot and setProfile only record the
     * selection and do not parse files or attach the profile listener.
     */
    private boolean  c_initilized;
    private FileObject c_root;
    protected List<Profile> c_profiles;
    protected Profile c_profile;
    
    /**
     * Meta storage for all of the defined properties.
     */
    private Map<String, MetaStorage> c_metas;
    
    /**
     * Cached result of getDataNames. It is reset to null when the handler adds a new data entry,
     * so the next call rebuilds it.
     */
    private String[] c_dataNames;
    
    private String[] c_propertyNames;
    
    private PropertyChangeSupport c_changes = new PropertyChangeSupport(this);
    
    /**
     * Keyed by data or property name. The null key holds listeners added without a name.
     */
    private Map<String, PropertyChangeSupport> c_metaChanges;
    
    /**
     * Properties to use to track the active profile.
     */
    private Preferences c_preferences;
    
    /**
     * Listener for the root folder.
     */
    private FileChangeListener c_rootListener;
    
    private FileChangeListener c_profileListener;
    
    /**
     * Logger used for error reporting and debugging.
     */
    private Logger c_logger;
    
    /**
     * Leaves the root null. setRoot must be called before initStorage, because initStorage
     * attaches a listener to the root when no profile is active.
     */
    public ProfileMetaProvider() {
        super();
    }
    
    /**
     * The saved profile is selected at once, but its files are parsed only when initStorage runs.
     */
    public ProfileMetaProvider(FileObject root) {
        this();
        setRoot(root);
    }
    
    /**
     * Get a preference store to use for this instance.
     */
    public Preferences getPreferences() {
        // The first call registers this instance with the module's preferences. From then on any
        // preference change re-runs initProfile.
        synchronized(this) {
            if (c_preferences == null) {
                c_preferences = NbPreferences.forModule(ProfileMetaProvider.class);
                c_preferences.addPreferenceChangeListener(this);
            }
            return c_preferences;
        }
    }
    
    /**
     * Get the logger to use for error messages.
     */
    protected synchronized Logger logger() {
        if (c_logger == null) {
            c_logger = Logger.getLogger(getClass().getName());
        }
        return c_logger;
    }
    
    /**
     * Return the name for a property.  If this instance has a name
     * 'instance' then the property 'profile' will be returned as
     * 'instance.profile'.
     */
    protected String instancePropertyName(String property) {
        // getName defaults to the class name, so for a provider class a.B the key for "profile" is
        // "a.B.profile".
        return getName() + "." + property;
    }
    
    /**
     * Set the root directory for this MetaProvider instance to use.
     */
    public void setRoot(FileObject root) {
        // Detach from the old root before switching. The profile listener sits on the root only
        // while no profile is active.
        if (c_root != null) {
            c_root.removeFileChangeListener(getRootFileListener());
        }
        if (c_profile == null && c_root != null) {
            c_root.removeFileChangeListener(getProfileFileListener());
        }
        boolean changed = c_root != root;
        c_root = root;
        if (changed) {
            logger().info("layer=" + getName() + " root=" + c_root);
        }
        
        // The root must not be null; the listener is attached without a check.
        c_root.addFileChangeListener(getRootFileListener());
        
        // Forces getProfiles to rescan the folders of the new root.
        c_profiles = null;  // Reset.
        
        initProfile();
        
        if (c_initilized) {
            updateProfile();
            // Still without a profile, the new root is watched in place of the old one.
            if (c_profile == null) {
                c_root.removeFileChangeListener(getProfileFileListener());
                c_root.addFileChangeListener(getProfileFileListener());
            }
        }
    }
    
    /**
     * Get the current root directory for the meta data.
     */
    public FileObject getRoot() {
        return c_root;
    }
    
    /**
     * Get the active meta data profile.
     */
    public Profile getProfile() {
        return c_profile;
    }
    
    /**
     * Set the current active meta data profile.
     */
    public synchronized void setProfile(Profile profile) {
        // Compares by identity. Re-selecting the same instance does nothing, including no
        // preference write.
        if (c_profile == profile) {
            return;
        }
        // The profile listener is on the active profile's folder, or on the root when there is
        // none. It must come off the same place it was put.
        if (c_profile != null) {
            c_profile.getFolder().removeFileChangeListener(getProfileFileListener());
        } else {
            c_root.removeFileChangeListener(getProfileFileListener());
        }
        
        boolean changed = (c_profile != profile);
        c_profile = profile;
        
        if (changed) {
            logger().info("layer=" + getName() + " profile=" + c_profile);
        }
        
        // Writing the name fires preferenceChange and so initProfile. That resolves the same name
        // back to the cached instance and stops at the identity check above. The lock keeps an
        // earlier event's initProfile from reading the old name before the new one is written.
        if (profile != null) {
            getPreferences().put(instancePropertyName(PREF_PROFILE), profile.getName());
        } else {
            getPreferences().remove(instancePropertyName(PREF_PROFILE));
        }
        
        // Before initStorage only the selection and the saved name change. Parsing and listening
        // start in initStorage. With no profile the root is read and watched.
        if (c_initilized) {
            updateProfile();
            addProfileFileListener();
        }
    }
    
    /**
     * The profile listener goes on the active profile's folder, or on the root when there is none.
     */
    private void addProfileFileListener() {
        if (c_profile != null) {
            c_profile.getFolder().addFileChangeListener(getProfileFileListener());
        } else {
            c_root.addFileChangeListener(getProfileFileListener());
        }
    }
    
    /**
     * Return the set of possible meta data profiles.
     *
     * @return empty Profile array if there are no possible
     *         profiles.
     */
    public synchronized Profile[] getProfiles() {
        // Built once and kept until setRoot or a new folder under the root resets it. With no root
        // an empty array is returned and nothing is cached.
        if (c_profiles == null) {
            if (c_root == null) {
                return new Profile[0];
            }
            // Only direct child folders are considered. Folders for which createProfile returns
            // null are left out.
            Enumeration<? extends FileObject> folders = c_root.getFolders(false);
            c_profiles = new LinkedList<Profile>();
            while (folders.hasMoreElements()) {
                Profile profile = createProfile(folders.nextElement());
                if (profile != null) {
                    c_profiles.add(profile);
                }
            }
        }
        return c_profiles.toArray(new Profile[c_profiles.size()]);
    }
    
    /**
     * Get the profile for the given name (folder name).
     *
     * @param name Name of the profile to get.
     *
     * @return null if there is no profile for the given name.
     */
    public Profile getProfile(String name) {
        // A null name means no saved and no default profile, so metadata is read from the root
        // itself.
        if (name == null) {
            return null;
        }
        Profile[] profiles = getProfiles();
        for (Profile profile : profiles) {
            // Matches the folder name, not the display name.
            if (profile.getName().equals(name)) {
                return profile;
            }
        }
        return null;
    }
    
    /**
     * Create the appropriate Profile object represented by the given
     * folder.  By default this method will check for a
     * profile.properties file in the folder and return a {@link BasicProfile}
     * for the given folder.  However if the folder does not contain
     * the required files then null is returned.
     *
     * @param file Folder that represents a possible profile of meta data.
     *
     * @return null if the folder cannot be converted into a valid Profile.
     */
    protected Profile createProfile(FileObject file) {
        // A folder counts as a profile only if it directly contains profile.properties.
        if (file.isFolder() && file.getFileObject("profile.properties") != null) {
            return new BasicProfile(file);
        }
        return null;
    }
    
    /**
     * Returns the default profile name if there is no previous active profile.
     * 
     */
    protected String defaultProfileName() {
        // Subclasses may override. Null leaves no profile selected when nothing is saved, so
        // updateProfile reads descriptors straight from the root.
        return null;
    }
    
    protected synchronized FileChangeListener getRootFileListener() {
        if (c_rootListener == null) {
            c_rootListener = new FileChangeAdapter() {
                
                public void fileFolderCreated(FileEvent fe) {
                    // A new folder may be a new profile. Dropping the list makes the next
                    // getProfiles call rescan.
                    c_profiles = null;
                }
                
            };
        }
        return c_rootListener;
    }
    
    protected synchronized FileChangeListener getProfileFileListener() {
        if (c_profileListener == null) {
            c_profileListener = new FileChangeAdapter() {
                
                // A changed or new file is reparsed on its own. A deletion reparses the whole
                // folder.
                public void fileChanged(FileEvent fe) {
                    updateFile(fe.getFile());
                }
                
                public void fileDeleted(FileEvent fe) {
                    updateProfile();
                }
                
                public void fileDataCreated(FileEvent fe) {
                    updateFile(fe.getFile());
                }
                
            };
        }
        return c_profileListener;
    }
    
    /**
     * This method is used to setup or configure the initial profile.
     *
     */
    protected synchronized void initProfile() {
        // The saved name is stored under instancePropertyName(PREF_PROFILE). defaultProfileName is
        // used only when nothing is saved.
        String name = getPreferences().get(instancePropertyName(PREF_PROFILE), defaultProfileName());
        setProfile(getProfile(name));
    }
    
    /**
     * Initializes all the meta data for the set profile.  Called lazily
     * the first time the meta data is accessed.
     *
     * @see #updateProfile()
     */
    public synchronized void initStorage() {
        // Runs once. c_metas must exist before updateProfile, because the handler writes into it.
        // c_initilized is set last, so the setProfile call inside initProfile neither parses nor
        // attaches a listener itself.
        if (!c_initilized) {
            CustomUnits.initilize();
            c_metas = new HashMap<String, MetaStorage>();
            initProfile();
            updateProfile();
            addProfileFileListener();
            c_initilized = true;
        }
    }
    
    /**
     * Parses every .xml descriptor in the active profile folder, or in the root when no profile is
     * active, and merges the results into c_metas. A file that fails to parse is reported and the
     * remaining files are still read.
     */
    private void updateProfile() {
        FileObject folder = null;
        
        if (c_profile != null) {
            folder = c_profile.getFolder();
        } else {
            folder = c_root;
        }
        
        if (folder == null) {
            // With neither profile nor root, values are cleared but the entries stay, so their
            // names remain defined.
            logger().warning("Meta layer \"" + getName() + "\" has no profile.  Clearing storage.");
            clear();
            return;
        }
        
        InternalHandler handler = new InternalHandler();
        MetaParser parser = new MetaParser(handler);
        
        for (FileObject metaDescriptor : folder.getChildren()) {
            if (ProfileMetaProvider.XML_EXT.equals(metaDescriptor.getExt())) {
                try {
                    // The handler is shared across files; clearing keeps one file's state out of
                    // the next.
                    handler.clear();
                    InputSource input = new InputSource(metaDescriptor.getInputStream());
                    parser.parse(input);
                } catch (SAXException e) {
                    Exceptions.printStackTrace(e);
                } catch (IOException e) {
                    Exceptions.printStackTrace(e);
                }
            }
        }
    }
    
    /**
     * A new handler per call, so a change to one file does not depend on state from an earlier
     * parse.
     */
    private void updateFile(FileObject file) {
        InternalHandler handler = new InternalHandler();
        MetaParser parser = new MetaParser(handler);
        try {
            handler.clear();
            InputSource input = new InputSource(file.getInputStream());
            parser.parse(input);
        } catch (SAXException e) {
            Exceptions.printStackTrace(e);
        } catch (IOException e) {
            Exceptions.printStackTrace(e);
        }
    }
    
    /**
     * Removes every meta value and property, firing a meta change for each, but keeps the
     * MetaStorage entries themselves. Before initStorage there is nothing to clear.
     */
    private void clear() {
        if (c_metas == null) {
            return;
        }
        
        for (MetaStorage storage : c_metas.values()) {
            // Copies, since removing changes the live collections.
            for (String metaName : new LinkedList<String>(storage.getDefinedMeta())) {
                storage.removeMetaValue(metaName);
            }
            for (String propertyName : new LinkedList<String>(storage.getDefinedProperties())) {
                storage.removeProperty(propertyName);
            }
        }
    }
    
    private PropertyChangeSupport changeSupport() {
        return c_changes;
    }
    
    /**
     * Name of meta layer as defined by the implementer of this MetaProvider.
     */
    public String getName() {
        // The class name makes each subclass use its own preference key and log label.
        return getClass().getName();
    }
    
    /**
     * Triggers lazy initialization. The order follows HashMap iteration and is unspecified.
     */
    private String[] createNameArray(boolean isData) {
        Collection<String> names = new LinkedList<String>();
        if (c_metas == null) {
            initStorage();
        }
        if (c_metas != null) {
            for (MetaStorage storage : c_metas.values()) {
                if (storage.isData() == isData) {
                    names.add(storage.getName());
                }
            }
        }
        return names.toArray(new String[names.size()]);
    }
    
    /**
     * Get the names of all the Data objects provided by the {@link MetaProvider}.
     * Note they names can come from system names or user defined.
     */
    public synchronized String[] getDataNames() {
        // The cached array itself is returned, so every caller shares one instance.
        if (c_dataNames == null) {
            c_dataNames = createNameArray(true);
        }
        return c_dataNames;
    }
    
    /**
     * Return the names of all Property objects provided by the {@link MetaProvider}.
     * These Property objects are used for user resolved data objects.
     */
    public synchronized String[] getPropertyNames() {
        if (c_propertyNames == null) {
            c_propertyNames = createNameArray(false);
        }
        return c_propertyNames;
    }
    
    /**
     * Return TRUE if object name is defined by the MetaProvider otherwise
     * return FALSE.  The data name can be either data or resolve name.
     */
    public boolean isDefined(String objectName) {
        // Data and property names share one map, so a data entry and a property with the same name
        // are the same entry.
        if (c_metas == null) {
            initStorage();
        }
        return c_metas.containsKey(objectName);
    }
    
    /**
     * Return TRUE if the data name has a meta value associated with
     * the meta name, otherwise return FALSE.  The data name can be
     * either data or resolve name.
     */
    public boolean isDefined(String objectName, String metaName) {
        if (c_metas == null) {
            initStorage();
        }
        MetaStorage storage = c_metas.get(objectName);
        return (storage != null && storage.isDefined(metaName));
    }
    
    /**
     * Get the value associated with the meta name for the data name.
     * If the data name does not have a value associated with the
     * meta name, return null.  The data name can be either data or
     * resolve name.
     */
    public <T> T getMetaValue(String objectName, String metaName) {
        if (c_metas == null) {
            initStorage();
        }
        // objectName must be defined (see isDefined); an unknown name throws NullPointerException.
        // The cast is unchecked, so a wrong T fails at the caller.
        return (T)c_metas.get(objectName).getMetaValue(metaName);
    }
    
    /**
     * Add a property change listener.  This is a convenience
     * method for listening for data or resolve name changes.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        c_changes.addPropertyChangeListener(listener);
    }
    
    /**
     * Remove a property change listener.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        c_changes.removePropertyChangeListener(listener);
    }
    
    /**
     * The listeners added for the object's name and those added without a name get the event.
     * Listeners added with a meta name receive it only when propertyName equals that meta name.
     */
    protected void fireMetaPropertyChange(String name, String propertyName,
            Object oldValue, Object newValue) {
        if (c_metaChanges != null) {
            for (Map.Entry<String, PropertyChangeSupport> entry : c_metaChanges.entrySet()) {
                if (entry.getKey() == null || entry.getKey().equals(name)) {
                    entry.getValue().firePropertyChange(propertyName, oldValue, newValue);
                }
            }
        }
    }
    
    /**
     * Acquire a PropertyChangeListener to register interest in changes
     * to specific metadata.  The listener will receive any and all
     * property changes which includes changes from either data or resolve
     * objects.
     */
    public void addMetaPropertyChangeListener(PropertyChangeListener listener) {
        // HashMap accepts the null key, which groups the listeners that have no name.
        addMetaPropertyChangeListener(null, listener);
    }
    
    /**
     * Remove a PropertyChangeListener that was added to listen to any
     * metadata change that is not associated with a data or resolve
     * name.
     */
    public void removeMetaPropertyChangeListener(PropertyChangeListener listener) {
        removeMetaPropertyChangeListener(null, listener);
    }
    
    /**
     * Add a PropertyChangeListener to monitor value changes associated
     * with the given data or resolve name.
     *
     * @param name Name of data or resolve to listen to.
     * @param listener Listener to receive change events.
     */
    public void addMetaPropertyChangeListener(String name, PropertyChangeListener listener) {
        if (c_metaChanges == null) {
            c_metaChanges = new HashMap<String, PropertyChangeSupport>();
        }
        PropertyChangeSupport support = c_metaChanges.get(name);
        if (support == null) {
            support = new PropertyChangeSupport(this);
            c_metaChanges.put(name, support);
        }
        support.addPropertyChangeListener(listener);
    }
    
    /**
     * Add a PropertyChangeListener to monitor changes for the meta value
     * associated with the meta name on the given data or resolve name.
     *
     * @param name Name of data object to listen to.
     * @param metaName Name of meta value associated with data object.
     * @param listener Listener to receive change events.
     */
    public void addMetaPropertyChangeListener(String name, String metaName, PropertyChangeListener listener) {
        if (c_metaChanges == null) {
            c_metaChanges = new HashMap<String, PropertyChangeSupport>();
        }
        PropertyChangeSupport support = c_metaChanges.get(name);
        if (support == null) {
            support = new PropertyChangeSupport(this);
            c_metaChanges.put(name, support);
        }
        // This listener receives only events whose property name equals metaName.
        support.addPropertyChangeListener(metaName, listener);
    }
    
    /**
     * Remove a PropertyChangeListener that was added to listen to a
     * value changes associated with the given data or resolve name.
     *
     * @param name Data or resolve name to remove the listener from.
     * @param listener Listener to remove from updates.
     */
    public void removeMetaPropertyChangeListener(String name, PropertyChangeListener listener) {
        if (c_metaChanges != null) {
            PropertyChangeSupport support = c_metaChanges.get(name);
            if (support != null) {
                support.removePropertyChangeListener(listener);
            }
        }
    }
    
    /**
     * Remove the PropertyChangeListener that was added to listen to a meta
     * value associated with the given data or resolve name.
     *
     * @param name Name of data object.
     * @param metaName Name of meta value associated with data object.
     * @param listener Listener to remove from updates.
     */
    public void removeMetaPropertyChangeListener(String name, String metaName, PropertyChangeListener listener) {
        if (c_metaChanges != null) {
            PropertyChangeSupport support = c_metaChanges.get(name);
            if (support != null) {
                support.removePropertyChangeListener(metaName, listener);
            }
        }
    }
    
    /**
     * Method is invoked when the Preferences storage is changed.
     */
    public void preferenceChange(PreferenceChangeEvent evt) {
        // Any change in the module's preference node, not only the profile key, re-resolves the
        // profile.
        initProfile();
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Removes this instance from the shared module preference node.
        super.finalize();
        if (c_preferences != null) {
            c_preferences.removePreferenceChangeListener(this);
        }
    }
    
    /**
     * Internal class used to handle the storage of meta data.
     */
    private class MetaStorage {
        
        private Map<String, Object> c_metaValues;
        
        private List<String> c_properties;
        
        private boolean c_isData;
        
        private String c_name;
        
        /**
         * Every entry starts with a "name" meta value equal to its name, and creating it fires a
         * meta change.
         */
        public MetaStorage(String name, boolean isData) {
            c_isData = isData;
            c_name = name;
            if (isData) {
                setMetaValue("name", name);
            } else {
                setMetaValue("name", name);
            }
        }
        
        public String getName() {
            return c_name;
        }
        
        public boolean isData() {
            return c_isData;
        }
        
        /**
         * The old value is read before the put, so the event carries the previous value.
         * PropertyChangeSupport sends nothing when the old and new values are equal and non-null.
         */
        public void setMetaValue(String meta, Object value) {
            if (c_metaValues == null) {
                c_metaValues = new HashMap<String, Object>();
            }
            Object old = getMetaValue(meta);
            c_metaValues.put(meta, value);
            fireMetaPropertyChange(getName(), meta, old, value);
        }
        
        public Object getMetaValue(String metaName) {
            if (c_metaValues != null) {
                return c_metaValues.get(metaName);
            }
            return null;
        }
        
        public Collection<String> getDefinedMeta() {
            if (c_metaValues != null) {
                // This is the live key set of the map, not a copy.
                return c_metaValues.keySet();
            }
            return Collections.emptySet();
        }
        
        public boolean isDefined(String metaName) {
            return getDefinedMeta().contains(metaName);
        }
        
        /**
         * Fires only if the key was present, even when its stored value is null.
         */
        public void removeMetaValue(String meta) {
            if (c_metaValues != null && c_metaValues.containsKey(meta)) {
                Object old = getMetaValue(meta);
                c_metaValues.remove(meta);
                fireMetaPropertyChange(getName(), meta, old, null);
            }
        }
        
        /**
         * Duplicates are ignored. Only a real addition publishes a new snapshot array as the
         * "propertyNames" meta value.
         */
        public void addProperty(String propertyName) {
            boolean added = false;
            synchronized(this) {
                if (c_properties == null) {
                    c_properties = new LinkedList<String>();
                }
                if (!c_properties.contains(propertyName)) {
                    added = c_properties.add(propertyName);
                }
            }
            if (added) {
                String[] props = c_properties.toArray(new String[c_properties.size()]);
                setMetaValue("propertyNames", props);
            }
        }
        
        /**
         * The list goes back to null once it is empty, so getDefinedProperties falls back to the
         * shared empty list.
         */
        public void removeProperty(String propertyName) {
            if (c_properties != null && c_properties.contains(propertyName)) {
                c_properties.remove(propertyName);
                String[] props = c_properties.toArray(new String[c_properties.size()]);
                setMetaValue("propertyNames", props);
                synchronized(this) {
                    if (c_properties.size() == 0) {
                        c_properties = null;
                    }
                }
            }
        }
        
        /**
         * Return a Collection of the properties that are associated with
         * the data name.
         */
        public Collection<String> getDefinedProperties() {
            // Returns the live list, not a copy.
            if (c_properties != null) {
                return c_properties;
            }
            return Collections.emptyList();
        }
        
        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            if (c_changes != null) {
                PropertyChangeListener[] listeners = c_changes.getPropertyChangeListeners();
                for (PropertyChangeListener listener : listeners) {
                    c_changes.removePropertyChangeListener(listener);
                }
            }
        }
        
    }
    
    private class InternalHandler extends MetaHandlerImpl {
        
        /**
         * Creates the entry on first sight and resets the data name cache. It then makes the
         * stored meta match the parsed values: with stored {a, b} and parsed {b, c}, a is removed
         * and b and c are set.
         */
        public void endData() throws SAXException {
            super.endData();
            boolean added = false;
            Map<String, Object> newValues = getDataMetaValues();
            String dataName = getLastDataName();
            MetaStorage storage = c_metas.get(dataName);
            if (storage == null) {
                storage = new MetaStorage(dataName, true);
                c_metas.put(dataName, storage);
                added = true;
                c_dataNames = null;  // Reset to allow updates.
            }
            for (String metaName : newValues.keySet()) {
                storage.setMetaValue(metaName, newValues.get(metaName));
            }
            Set<String> toRemoveM = new HashSet<String>(storage.getDefinedMeta());
            Set<String> toSetM = new HashSet<String>(newValues.keySet());
            toRemoveM.removeAll(toSetM);
            for (String metaName : toRemoveM) {
                storage.removeMetaValue(metaName);
            }
            for (String metaName : toSetM) {
                storage.setMetaValue(metaName, newValues.get(metaName));
            }
            // The stored properties are made to match getPropertyNames(). Missing ones are removed
            // first, then each is added, and addProperty skips those already present.
            List<String> toRemove = new LinkedList<String>(storage.getDefinedProperties());
            List<String> toAdd = new LinkedList<String>(getPropertyNames());
            
            toRemove.removeAll(toAdd);
            for (String propertyName : toRemove) {
                storage.removeProperty(propertyName);
            }
            for (String propertyName : toAdd) {
                storage.addProperty(propertyName);
            }
            // Fired with null old and new values, which PropertyChangeSupport always delivers.
            // Listeners must call getDataNames again to see the change.
            if (added) {
                changeSupport().firePropertyChange(ProfileMetaProvider.PROP_DATA_NAMES, null, null);
            }
        }
        
        public void endProperty() throws SAXException {
            super.endProperty();
            boolean added = false;
            String propertyName = getLastPropertyName();
            Map<String, Object> newValues = getPropertyMetaValues(propertyName);
            // A property with no parsed values is not stored.
            if (newValues != null) {
                MetaStorage storage = c_metas.get(propertyName);
                if (storage == null) {
                    storage = new MetaStorage(propertyName, false);
                    c_metas.put(propertyName, storage);
                    added = true;
                    c_propertyNames = null;  // Reset to allow updates.
                }
                // Same diff as for data. Meta absent from the parsed values is removed, and all
                // parsed values are set.
                Set<String> toRemove = new HashSet<String>(storage.getDefinedMeta());
                Set<String> toSet = new HashSet<String>(newValues.keySet());
                toRemove.removeAll(toSet);
                for (String metaName : toRemove) {
                    storage.removeMetaValue(metaName);
                }
                for (String metaName : toSet) {
                    storage.setMetaValue(metaName, newValues.get(metaName));
                }
                if (added) {
                    changeSupport().firePropertyChange(ProfileMetaProvider.PROP_PROPERTY_NAMES, null, null);
                }
            }
        }
    }
    
    /**
     * Interface for representing the meta data profile.
     */
    public interface Profile {
        
        /**
         * Get the base folder that contains the resource
         * bundles.
         */
        public FileObject getFolder();
        
        /**
         * Name of the representation.  Generally this is
         * the name of the folder and cannot be changed.
         */
        public String getName();
        
        /**
         * Get the display name of the profile.
         *
         * @return Name of profile that can be modified by the user.
         */
        public String getDisplayName();
        
        /**
         * Get the resource bundle for the representation.
         *
         * @return Resource properties or null if none give.
         */
        public ResourceBundle getResourceBundle();
        
    }
    
    /**
     * An implementation of a {@link Profile} that has an
     * asociated display name.
     */
    public class BasicProfile implements Profile {
        
        protected ResourceBundle c_bundle;
        
        protected FileObject c_file;
        
        /**
         * Assertions run only with -ea. createProfile checks the same conditions, so profiles
         * built through getProfiles satisfy them.
         */
        public BasicProfile(FileObject file) {
            assert file != null;
            assert file.isFolder();
            assert file.getFileObject("profile.properties") != null :
                "No profile.properties found.  Not a valid profile.";
            
            c_file = file;
        }
        
        /**
         * Get the file structure for the given profile.
         */
        public FileObject getFolder() {
            return c_file;
        }
        
        /**
         * Name of the profile.
         */
        public String getName() {
            // FileObject.getName has no extension. This is the key saved in preferences and
            // matched by getProfile(String).
            return c_file.getName();
        }
        
        public String getDisplayName() {
            ResourceBundle bundle = getResourceBundle();
            if (bundle != null) {
                // If a bundle loads, it must define PROP_PROFILE_DISPLAYNAME; otherwise getString
                // throws MissingResourceException.
                return bundle.getString(PROP_PROFILE_DISPLAYNAME);
            }
            return getName();
        }
        
        public synchronized ResourceBundle getResourceBundle() {
            try {
                if (c_bundle == null) {
                    FileObject file = getFolder();
                    if (file != null) {
                        // For a folder at path "meta/basic" the base name is "meta/basic/profile".
                        // A failed load is ignored and c_bundle stays null, so the lookup is tried
                        // again on the next call.
                        String baseName = file.getPath() + "/profile";
                        c_bundle = ResourceBundle.getBundle(baseName);
                    }
                }
            } catch (Exception e) {
                // No resources for the profile.
            }
            return c_bundle;
        }
        
        @Override
        public String toString() {
            // Anything that renders a profile through toString shows its display name.
            return getDisplayName();
        }
        
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final BasicProfile other = (BasicProfile) obj;
            // Two profiles of the same class are equal when their folder names match, whatever the
            // folder location.
            if (getName() != null && getName().equals(other.getName())) {
                return true;
            }
            return false;
        }
        
        @Override
        public int hashCode() {
            int hash = 3;
            // Uses the same name as equals, so equal profiles hash alike. For an empty name the
            // result is 23 * 3 = 69.
            hash = 23 * hash + (getName() != null ? getName().hashCode() : 0);
            return hash;
        }
        
    }
    
}
