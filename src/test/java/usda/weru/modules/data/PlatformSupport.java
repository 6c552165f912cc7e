package usda.weru.modules.data;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JList;

import org.netbeans.core.startup.MainLookup;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * Joins the layers' Services folder to the default lookup as the platform does, keeps the dialogs
 * that would be shown, and registers instances in the layers' folders at run time.
 */
public class PlatformSupport extends DialogDisplayer {

    public static final PlatformSupport DIALOGS = new PlatformSupport();

    static {
        MainLookup.moduleLookupReady(new ProxyLookup(Lookups.forPath("Services"), Lookups.singleton(DIALOGS)));
    }

    /**
     * Loading this class is what joins the services.
     */
    public static void start() {
    }

    private final List<NotifyDescriptor> c_shown = new ArrayList<NotifyDescriptor>();

    /**
     * The dialogs shown so far, once those queued by notifyLater are out.
     */
    public static List<NotifyDescriptor> shown() {
        try {
            EventQueue.invokeAndWait(() -> { });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        synchronized (PlatformSupport.class) {
            return new ArrayList<NotifyDescriptor>(DIALOGS.c_shown);
        }
    }

    public static synchronized void clearShown() {
        DIALOGS.c_shown.clear();
    }

    public Object notify(NotifyDescriptor descriptor) {
        synchronized (PlatformSupport.class) {
            c_shown.add(descriptor);
        }
        return NotifyDescriptor.OK_OPTION;
    }

    public Dialog createDialog(DialogDescriptor descriptor) {
        throw new UnsupportedOperationException();
    }

    /**
     * The items of the first list in a dialog's message, such as the messages of the model errors.
     */
    public static List<Object> listItems(NotifyDescriptor descriptor) {
        List<Object> items = new ArrayList<Object>();
        JList list = findList((Component) descriptor.getMessage());
        for (int i = 0; list != null && i < list.getModel().getSize(); i++) {
            items.add(list.getModel().getElementAt(i));
        }
        return items;
    }

    private static JList findList(Component component) {
        if (component instanceof JList) {
            return (JList) component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                JList list = findList(child);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    public static FileObject register(String folder, String name, Object instance, Class<?> type) throws IOException {
        FileObject file = FileUtil.createFolder(FileUtil.getConfigRoot(), folder).createData(name, "instance");
        file.setAttribute("instanceCreate", instance);
        file.setAttribute("instanceOf", type.getName());
        return file;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }
}
