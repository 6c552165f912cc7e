/*
 * Runs the example loader end to end on the sample file amarillo.soil. start publishes the
 * Services layer in the default lookup and runs the module Installer. It also registers
 * OpenFormat, with its own MIME type and "soilopen" extension, and a SoilDataLoader factory for
 * that type. Each test copies the sample into a fresh folder and opens it with DataObject.find, so
 * no test sees another's edits. The tests cover lazy reading, saving through the format, streams
 * left open by a format, failed saves and files changed outside.
 */
package usda.weru.example;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.measure.Measure;
import javax.measure.unit.SI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.core.startup.MainLookup;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileLock;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.SharedClassObject;
import org.openide.util.lookup.Lookups;

import usda.weru.api.data.BasicDataLoader;
import usda.weru.api.data.BasicFileManager;
import usda.weru.api.data.Data;
import usda.weru.api.data.LazyData;
import usda.weru.modules.data.DataMIMEResolver;

import static org.junit.Assert.*;

/**
 * The sample soil file opened, read, changed and saved through the example's loader and format.
 */
public class SoilFileTest {

    /**
     * A caller's Format that leaves the stream it writes to open.
     */
    public static class OpenFormat extends SoilFormat {

        /**
         * This MIME type is the one start registers for the soilopen extension, which sets these
         * files apart from .soil files.
         */
        public String getMIMEType() {
            return "text/x-soil-open";
        }

        public void write(Data data, OutputStream outs) throws IOException {
            // Writes only the name line and never closes outs, so theLoaderClosesWhatItWrites can
            // check that each save still produces exactly this text.
            outs.write(("name=" + data.getValue("soil.name") + "\n").getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        // the layers' services join the default lookup as in the platform, and the module starts
        MainLookup.moduleLookupReady(Lookups.forPath("Services"));
        // Passing true creates the Installer instance if none exists, so restored can register the
        // .soil extension.
        SharedClassObject.findObject(Installer.class, true).restored();
        // instanceCreate holds the format object itself, and instanceOf lets lookups by the Format
        // type find the file.
        FileObject format = FileUtil.createData(FileUtil.getConfigRoot(), "Data/Formats/soil/open.instance");
        format.setAttribute("instanceCreate", new OpenFormat());
        format.setAttribute("instanceOf", BasicDataLoader.Format.class.getName());
        DataMIMEResolver.getDefault().registerExtensions("text/x-soil-open", "soilopen");
        // The empty .instance file is named after the loader class, which is the class the factory
        // creates for this MIME type.
        FileUtil.createData(FileUtil.getConfigRoot(), "Loaders/text/x-soil-open/Factories/usda-weru-example-SoilDataLoader.instance");
    }

    private static BasicFileManager openSample(String ext) throws Exception {
        // nanoTime gives each call its own folder under example/target.
        FileObject dir = FileUtil.createFolder(new File("example/target/soil-" + System.nanoTime()).getAbsoluteFile());
        // The sample is read from the working directory and copied under the given extension,
        // which picks the MIME type and so the format.
        FileObject file = FileUtil.copyFile(FileUtil.toFileObject(new File("amarillo.soil").getAbsoluteFile()), dir, "amarillo", ext);
        return (BasicFileManager) DataObject.find(file);
    }

    @Test
    public void theFileIsReadLazilyThroughItsFormat() throws Exception {
        BasicFileManager manager = openSample("soil");
        LazyData data = (LazyData) manager.getData();
        // Opening the file does not load it; asking for the node's display name reads soil.name,
        // and that triggers the load.
        assertFalse(data.isLoaded());
        assertEquals("Amarillo", manager.getNodeDelegate().getDisplayName());
        assertTrue(data.isLoaded());
        assertEquals(1, data.getValue("soil.id"));
        assertEquals(true, data.getValue("soil.calcareous"));
        // Depth is read as a Measure and checked in metres.
        assertEquals(1.2, data.getValue("soil.depth", Measure.class).doubleValue(SI.METRE), 1e-9);
        assertFalse(manager.isModified());
        // An unchanged manager offers no SaveCookie.
        assertNull(manager.getLookup().lookup(SaveCookie.class));
    }

    @Test
    public void aChangeIsSavedThroughTheFormat() throws Exception {
        BasicFileManager manager = openSample("soil");
        Data data = manager.getData();
        // 150 cm is 1.5 m, and it is saved in the model's unit and format as "depth=1.50".
        data.setValue("soil.depth", Measure.valueOf(150, SI.CENTIMETER));
        assertTrue(manager.isModified());
        manager.getLookup().lookup(SaveCookie.class).save();
        assertFalse(manager.isModified());
        assertNull(manager.getLookup().lookup(SaveCookie.class));
        // Lines follow the meta's property order, and layers has no line because a list has no
        // text.
        assertEquals("name=Amarillo\nid=1\ncalcareous=true\ndepth=1.50\n", manager.getPrimaryFile().asText("ISO-8859-1"));
    }

    @Test
    public void theLoaderClosesWhatItWrites() throws Exception {
        BasicFileManager manager = openSample("soilopen");
        // Saving twice in a row checks that each save rewrites the whole file even though
        // OpenFormat leaves its stream open.
        for (String name : new String[] {"Pullman", "Olton"}) {
            manager.getData().setValue("soil.name", name);
            manager.getLookup().lookup(SaveCookie.class).save();
            assertEquals("name=" + name + "\n", manager.getPrimaryFile().asText("ISO-8859-1"));
        }
    }

    @Test
    public void aSaveThatFailsIsReported() throws Exception {
        BasicFileManager manager = openSample("soil");
        manager.getData().setValue("soil.id", 2);
        // the file is locked elsewhere
        FileLock lock = manager.getPrimaryFile().lock();
        try {
            manager.getLookup().lookup(SaveCookie.class).save();
            fail();
        } catch (IOException e) {
            // A failed save leaves the manager modified.
            assertTrue(manager.isModified());
        } finally {
            lock.releaseLock();
        }
    }

    @Test
    public void aFileChangedOutsideIsReadAgain() throws Exception {
        BasicFileManager manager = openSample("soil");
        Data data = manager.getData();
        assertEquals("Amarillo", data.getValue("soil.name"));
        File file = FileUtil.toFile(manager.getPrimaryFile());
        // The pause gives the rewritten file a later modification time than the copy.
        Thread.sleep(50);
        Files.writeString(file.toPath(), "name=Pullman\nid=2\n");
        // The refresh makes the file system notice the outside write.
        FileUtil.refreshFor(file.getParentFile());
        // The Data object fetched before the write now returns the new values, the node follows
        // them, and the reload does not count as a change.
        assertEquals("Pullman", data.getValue("soil.name"));
        assertEquals("Pullman", manager.getNodeDelegate().getDisplayName());
        assertFalse(manager.isModified());
    }
}
