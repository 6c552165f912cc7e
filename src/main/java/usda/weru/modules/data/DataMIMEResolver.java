/*
 * Resolves a file's MIME type from its extension through a table filled by registerExtensions;
 * getDefault hands out one shared instance.
 */
package usda.weru.modules.data;

import java.util.HashMap;
import java.util.Map;

import org.openide.ErrorManager;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;

public class DataMIMEResolver extends MIMEResolver {

    private static DataMIMEResolver c_default;

    private Map<String,String> c_mimeMap;

    public static synchronized DataMIMEResolver getDefault () {
        if (c_default == null)
            c_default = new DataMIMEResolver();
        return c_default;
    }

    @Override
    public synchronized String findMIMEType (FileObject fo) {
        // With no registrations yet, or an extension missing from the table, the result is null;
        // matching is exact, so case counts.
        if (c_mimeMap == null)
            return null;
        
        String ext = fo.getExt();
        String mimeType = c_mimeMap.get(ext);
        return mimeType;
    }

    public synchronized void registerExtensions (String mimeType, String... extensions) {
        assert mimeType != null : "Expected non null MIMEType.";
        assert extensions.length > 0 : "Expected at least one extension.";

        if (c_mimeMap == null)
            c_mimeMap = new HashMap<String,String>();
        for (String ext : extensions) {
            // The first MIME type registered for an extension is kept; a later registration of the
            // same extension is only logged as a warning.
            if (!c_mimeMap.containsKey(ext))
                c_mimeMap.put(ext, mimeType);
            else
                ErrorManager.getDefault().log(ErrorManager.WARNING,
                        "Extension \"" + ext + "\" is already registered for \"" + mimeType + "\"");
        }
    }
}
