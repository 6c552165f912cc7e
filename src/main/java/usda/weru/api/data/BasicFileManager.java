package usda.weru.api.data;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Date;

import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileChangeAdapter;
import org.openide.filesystems.FileEvent;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;

/**
 * File based data object whose Data is loaded lazily from the primary file.
 */
public class BasicFileManager extends MultiDataObject implements PropertyChangeListener, Data.Provider, SaveCookie {

    private Data c_data;
    private LazyData c_lazyData;
    private SaveCookie c_saveCookie;
    private Date c_lastSave;
    private RequestProcessor.Task c_task;
    private String c_dataName;

    public BasicFileManager(FileObject primaryFile, BasicDataLoader loader, String dataName)
            throws DataObjectExistsException, IOException {
        super(primaryFile, loader);
        if (dataName == null) {
            throw new NullPointerException("Data name is required.");
        }
        c_dataName = dataName;
        // The manager is its own save cookie. setModified adds it to or removes it from the cookie
        // set.
        c_saveCookie = this;

        // listen for changes to the file specific to this object
        primaryFile.addFileChangeListener(new FileChangeAdapter() {

            // Changes stamped no later than the last read or write are treated as this manager's
            // own and ignored. Changes before the data is first loaded are also ignored.
            @Override
            public void fileChanged(FileEvent fe) {
                // only when loaded before
                if (c_lazyData != null && c_lazyData.isLoaded()) {
                    // determine whether it was changed by the context of this manager
                    if (c_lastSave == null || fe.getFile().lastModified().after(c_lastSave)) {
                        // we have to reload it
                        read();
                    }
                }
            }
        });
    }

    /**
     * This needs to be created because the parent class does not have
     * the generic return value.
     * @return loader for the data
     */
    protected BasicDataLoader getBasicDataLoader() {
        return (BasicDataLoader) super.getLoader();
    }

    /**
     * Override to provide a more specific BasicDataNode implementation.
     * @return BasicDataNode instance
     */
    @Override
    protected Node createNodeDelegate() {
        return new BasicDataNode(
                getData(),
                getLookup());
    }

    @Override
    public Lookup getLookup() {
        return getCookieSet().getLookup();
    }

    @Override
    public synchronized Data getData() {
        // Callers get the LazyData wrapper, never c_data itself.
        if (c_lazyData == null) {
            initData();
        }
        return c_lazyData;
    }

    private synchronized void initData() {
        if (c_data == null) {

            // Fails with IllegalStateException when the factory has no Data for this name.
            c_data = DataFactory.getDefault().createData(c_dataName);
            if (c_data == null) {
                throw new IllegalStateException("Unable to create data.");
            }
            // Runs before the listener is attached, so values set here don't mark the object
            // modified.
            preCacheDataValue(c_data);
            // Any change to c_data, including those made while reading, calls setModified(true).
            // read() then resets it to false.
            c_data.addPropertyChangeListener(this);

            // create the lazy wrapper
            c_lazyData = new LazyData(c_data) {

                @Override
                public void load(boolean immediate) {
                    if (c_task != null && immediate) {
                        // TODO: elect to cancel the task here?
                        c_task.waitFinished();
                        return;
                    }
                    if (c_task == null) {
                        // use a request processor to schedule data reading
                        c_task = getBasicDataLoader().getRequestProcessor().post(
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        read();
                                        c_isLoaded = true;
                                    }
                                });
                    }
                    if (immediate) {
                        c_task.waitFinished();
                    }
                }
            };
        }
    }

    protected void preCacheDataValue(Data data) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // mark the data as modified when it changes
        setModified(true);
    }

    private void read() {
        if (c_data == null) {
            initData();
        }
        try {
            getBasicDataLoader().read(c_data, getPrimaryFile());
            // The file's timestamp is recorded so the file listener can tell this change from
            // later external ones.
            c_lastSave = getPrimaryFile().lastModified();
            setModified(false);
        } catch (IOException ex) {
            // The error is only reported. The modified flag and c_lastSave keep their previous
            // values.
            Exceptions.printStackTrace(ex);
        }
    }

    private void write() throws IOException {
        if (c_data == null) {
            initData();
        }
        // A failed write is thrown to the caller before the data is marked saved.
        getBasicDataLoader().write(c_data, getPrimaryFile());
        // This timestamp keeps the file listener from reloading the data just written.
        c_lastSave = getPrimaryFile().lastModified();
        setModified(false);
    }

    @Override
    public void setModified(boolean modif) {
        super.setModified(modif);

        // The save cookie is offered only while modified and while no load task is pending or
        // running. Otherwise it is removed.
        if (modif && (c_task == null || c_task.isFinished())) {
            getCookieSet().assign(SaveCookie.class, new SaveCookie[]{c_saveCookie});
        } else {
            getCookieSet().assign(SaveCookie.class, new SaveCookie[0]);
        }
    }

    /**
     * An IOException from writing is thrown from here, and the object stays modified.
     */
    public void save() throws IOException {
        // save the data
        write();
    }
}
