/*
 * Checks that DataMIMEResolver is found in the default lookup once services are joined. It also
 * checks that the resolver maps registered extensions to their MIME type, keeps the first type an
 * extension got, and gives null for unregistered ones.
 */
package usda.weru.modules.data;

import java.io.File;

import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.MIMEResolver;
import org.openide.util.Lookup;

import static org.junit.Assert.*;

public class DataMIMEResolverTest {

    @Test
    public void registeredExtensionsGetTheirMimeType() throws Exception {
        // Loading PlatformSupport runs its static block, which joins the Services folder to the
        // lookup. Without this the resolver is not found there.
        PlatformSupport.start();
        DataMIMEResolver resolver = DataMIMEResolver.getDefault();
        assertTrue(Lookup.getDefault().lookupAll(MIMEResolver.class).stream().anyMatch(r -> r == resolver));

        FileObject dir = FileUtil.createFolder(new File("target/mime-" + System.nanoTime()).getAbsoluteFile());
        resolver.registerExtensions("text/x-first", "first", "one");
        resolver.registerExtensions("text/x-second", "one");
        assertEquals("text/x-first", dir.createData("a", "first").getMIMEType());
        // the first registration of an extension wins
        assertEquals("text/x-first", dir.createData("b", "one").getMIMEType());
        // findMIMEType is asked directly, so the null comes from this resolver alone.
        assertNull(resolver.findMIMEType(dir.createData("c", "unregistered")));
    }
}
