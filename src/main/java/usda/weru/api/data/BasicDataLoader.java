package usda.weru.api.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import org.openide.ErrorManager;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.UniFileLoader;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.Lookups;

/**
 * Implements the entire API for data.  Simply extend this to create any data object loader.
 */
public abstract class BasicDataLoader extends UniFileLoader {

    /** maximum number of worker threads; @see getRequestProcessor **/
    public static final String PREF_MAX_WORKERS = "MAX_WORKERS";
    /** default value for maximum number of simultaneous workers **/
    private static final int DEFAULT_MAX_WORKERS = 5;

    public static final String PROP_DATANAME = "dataName";

    private static final long serialVersionUID = 1L;
    /**
     * Will be shared across all instances.
     */
    private static transient RequestProcessor c_processor;
    /**
     * Keyed by MIME type, in lookup order. Transient, so it is rebuilt lazily through
     * initializeFormats.
     */
    private transient Map<String, Format> c_formats; // mime type: format
    private String c_dataName;

    public BasicDataLoader(String fileManagerClassName)
            throws NullPointerException {
        super(fileManagerClassName);
    }

    /**
     * This may be overriden by specific instances.
     */
    @Override
    protected void initialize() {
        super.initialize();
    }

    /**
     * Override this to return an instance of the object type managed by this loader
     * @param fo primary file for the object
     * @throws DataObjectExistsException if object already exists
     * @throws IOException if I/O error
     */
    protected abstract MultiDataObject createMultiObject(FileObject fo)
            throws DataObjectExistsException, IOException;

    /**
     * Override this method and define the Data name for objects
     * which this loader creates; it should never change.
     * @return Data name, of course.
     */
    protected abstract String getDataName();

    /**
     * Lookup context for actions.  It is based on the data name,
     * so this should not be overriden.
     * @return "Data/Actions/" + getDataName()
     */
    @Override
    protected String actionsContext() {
        // Actions are found by path, so subclasses sharing a data name share one action folder.
        return "Data/Actions/" + getDataName();
    }

    /**
     * Lookup context for formats.  It is based on the data name,
     * so this should not be overriden.
     * @return "Data/Formats/" + getDataName()
     */
    protected String formatsContext() {
        return "Data/Formats/" + getDataName();
    }

    @Override
    protected FileObject findPrimaryFile(FileObject fo) {
        // The lock is the concrete loader class, so instances of that class serialize format
        // setup.
        synchronized (getClass()) {
            if (c_formats == null) {
                initializeFormats();
            }
        }
        return super.findPrimaryFile(fo);
    }

    private void initializeFormats() {
        // The null test is repeated so a direct call keeps any existing map.
        if (c_formats == null) {
            c_formats = new LinkedHashMap<String, Format>();
        }
        // collect the formats registered for this data
        Lookup lookup = Lookups.forPath(formatsContext());
        Collection<? extends Format> formats = lookup.lookupAll(Format.class);
        for (Format format : formats) {
            final String mime = format.getMIMEType();
            // The first Format registered for a MIME type wins, and later ones are only logged.
            // Each new type is added to the loader's extensions so files of that type are
            // recognized.
            if (!c_formats.containsKey(mime)) {
                c_formats.put(mime, format);
                getExtensions().addMimeType(mime);
            } else {
                ErrorManager.getDefault().log(ErrorManager.WARNING, 
                    "Format \"" + mime + "\" is already defined for " + getDisplayName() + ".");
            }
        }
    }

    /**
     * Retrieve the appropriate Format for the specified file.
     * @param file File to read from or write to
     * @return resolved Format
     */
    protected Format resolveFormat(FileObject file) {
        synchronized (getClass()) {
            if (c_formats == null) {
                initializeFormats();
            }
        }
        // Returns null when no Format is registered for the file's MIME type.
        return c_formats.get(file.getMIMEType());
    }

    /**
     * Read the data from the specified file into the Data.
     * @param data Data Object to read into
     * @param file file from which to read
     * @throws IOException if the file cannot be read
     */
    public void read(Data data, FileObject file)
            throws IOException {
        // get the file format reader from those registered
        Format format = resolveFormat(file);
        try (InputStream ins = file.getInputStream()) {
            // have the reader read the file into the data
            format.read(data, ins);
        } catch (IOException e) {
            // The original IOException is kept as the cause, and the file path is added.
            throw new IOException("Error reading soil file: \"" + file.getPath() + "\"", e);
        }
    }

    /**
     * Write the data to the specified file.
     * @param data Data Object to read from
     * @param file file to which to write
     * @throws IOException if the file cannot be written
     */
    public void write(Data data, FileObject file)
            throws IOException {
        // resolve the appropriate format based on the file mime type
        Format format = resolveFormat(file);
        // Unlike read, write errors propagate unwrapped. Closing the stream flushes it and
        // releases the file's lock.
        try (OutputStream outs = file.getOutputStream()) {
            format.write(data, outs);
        }
    }

    /**
     * Default implementation retrieves the maximum number of worker threads from the preferences.
     * @return the default request processor
     */
    public RequestProcessor getRequestProcessor() {
        // The processor is static, so the first loader to call this sets the worker limit (default
        // 5, from module preferences) for all loaders. Later preference changes don't affect it.
        synchronized (BasicDataLoader.class) {
            if (c_processor == null) {
                Preferences prefs = NbPreferences.forModule(getClass());
                c_processor = new RequestProcessor("File Loader", prefs.getInt(PREF_MAX_WORKERS, DEFAULT_MAX_WORKERS));
            }
            return c_processor;
        }
    }

    /**
     * Interface for writing Data to an OutputStream,
     * and reading Data from an InputStream.
     * This can be registered as a lookup object for the appropriate context.
     * @see actionsContext
     * @see formatsContext
     */
    public interface Format {

        /**
         * Retrieve the MIME type string for the Format.
         * @return the MIME type
         */
        public String getMIMEType();

        /**
         * Read the data from the provided input stream.
         * @param data Data Object to read into
         * @param ins InputStream to read from
         * @throws IOException on I/O error
         * @throws NullPointerException if ins or data null
         */
        public void read(Data data, InputStream ins) throws IOException;

        /**
         * Write the data to the provided output stream.
         * @param data Data Object to read from
         * @param outs OutputStream to write to
         * @throws IOException on I/O error
         * @throws NullPointerException if outs or data null
         */
        public void write(Data data, OutputStream outs) throws IOException;
    }
}
