/*
 * Tests ModelValidator. Installer.restored() turns validation on and checks the model meta, and
 * any errors are reported in a "Data Model Errors" dialog whose list holds
 * PropertyValidationMessages. PlatformSupport catches these dialogs instead of showing them.
 * provider() builds a faulty meta provider from one XML snippet, and errors() flattens the caught
 * dialogs into entries such as "soil.nounit/unit". While validation is on, a provider added later
 * is validated as soon as it arrives; while it is off, nothing is reported until restored() runs
 * again.
 */
package usda.weru.modules.data;

import com.jgoodies.validation.message.PropertyValidationMessage;

import java.beans.PropertyEditorManager;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.measure.Measure;

import org.junit.Test;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.SharedClassObject;

import usda.weru.api.data.ModelMetaProvider;
import usda.weru.modules.data.editors.MeasurePropertyEditor;
import usda.weru.spi.data.MetaProvider;
import usda.weru.spi.data.ProfileMetaProvider;

import static org.junit.Assert.*;

public class ModelValidatorTest {

    /**
     * A meta provider over a new folder holding one meta file.
     */
    static ProfileMetaProvider provider(String xml) throws Exception {
        // A new folder each call means every provider reads only its own meta file.
        File dir = new File("target/meta-" + System.nanoTime());
        dir.mkdirs();
        // Callers pass bare elements, and the <meta> root is added here.
        Files.writeString(new File(dir, "meta.xml").toPath(), "<meta>" + xml + "</meta>");
        return new ProfileMetaProvider(FileUtil.toFileObject(dir.getAbsoluteFile()));
    }

    /**
     * "property/meta" of each error that the dialogs list.
     */
    private static List<String> errors() {
        List<String> errors = new ArrayList<String>();
        // shown() first drains the event queue, so dialogs queued by notifyLater are included.
        for (NotifyDescriptor descriptor : PlatformSupport.shown()) {
            // Every caught dialog must be the model error dialog, so any other dialog fails the
            // test.
            assertEquals("Data Model Errors", descriptor.getTitle());
            for (Object item : PlatformSupport.listItems(descriptor)) {
                PropertyValidationMessage message = (PropertyValidationMessage) item;
                // The role is the property's name and the property is the faulty meta field,
                // giving for example "soil.nounit/unit" for a measure without a unit.
                errors.add(message.role() + "/" + message.property());
            }
        }
        return errors;
    }

    @Test
    public void startValidatesTheModel() throws Exception {
        PlatformSupport.clearShown();
        // Validation is switched off first, so finding it on afterwards can only come from
        // restored().
        ModelValidator.getDefault().setValidating(false);
        // findObject with true creates the installer if it doesn't exist yet, and restored() runs
        // the start-up steps.
        SharedClassObject.findObject(Installer.class, true).restored();
        assertTrue(ModelValidator.getDefault().isValidating());
        // Start-up also registers MeasurePropertyEditor as the editor for Measure.
        assertSame(MeasurePropertyEditor.class, PropertyEditorManager.findEditor(Measure.class).getClass());
        // the sample model passes
        assertTrue(PlatformSupport.shown().isEmpty());

        // With validation off, the faulty provider is not reported when it arrives. The line below
        // checks this, so the report can only come from the next restored().
        ModelValidator.getDefault().setValidating(false);
        FileObject registration = PlatformSupport.register("Data/Model", "nounit", provider(
                "<property name='soil.nounit'><valuetype>measure</valuetype></property>"), MetaProvider.class);
        try {
            PlatformSupport.waitFor(() -> ModelMetaProvider.getDefault().isPropertyDefined("soil.nounit"));
            assertTrue(PlatformSupport.shown().isEmpty());
            SharedClassObject.findObject(Installer.class, true).restored();
            // A measure property with no unit yields exactly one error, for its unit.
            assertEquals(List.of("soil.nounit/unit"), errors());
        } finally {
            registration.delete();
        }
    }

    @Test
    public void aProviderAddedWhileValidatingIsValidated() throws Exception {
        ModelValidator.getDefault().setValidating(true);
        // the providers as they stand at start
        ModelMetaProvider.getDefault().getPropertyMetas();
        // Cleared after the meta is loaded, so only dialogs caused by the new provider are
        // counted.
        PlatformSupport.clearShown();
        FileObject registration = PlatformSupport.register("Data/Model", "notype", provider(
                "<property name='soil.notype'><displayname>No type</displayname></property>"), MetaProvider.class);
        try {
            // A property without a valuetype is reported under valueType. The check polls because
            // both the provider's arrival and the dialog are asynchronous.
            PlatformSupport.waitFor(() -> errors().contains("soil.notype/valueType"));
        } finally {
            registration.delete();
        }
        PlatformSupport.clearShown();
        ModelValidator.getDefault().setValidating(false);
        FileObject again = PlatformSupport.register("Data/Model", "notype2", provider(
                "<property name='soil.notype2'><displayname>No type</displayname></property>"), MetaProvider.class);
        try {
            PlatformSupport.waitFor(() -> ModelMetaProvider.getDefault().isPropertyDefined("soil.notype2"));
            // The provider is already seen at this point, so an empty list shows that no
            // validation ran for it.
            assertTrue("not validating", PlatformSupport.shown().isEmpty());
        } finally {
            again.delete();
        }
    }
}
