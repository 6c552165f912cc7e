/*
 * When the module is restored, runs the ModelValidator's validateAllMeta, then
 * setValidating(true), and registers MeasurePropertyEditor as the bean property editor for Measure
 * values.
 */
package usda.weru.modules.data;

import java.beans.PropertyEditorManager;

import javax.measure.Measure;

import org.openide.modules.ModuleInstall;

import usda.weru.modules.data.editors.MeasurePropertyEditor;

public class Installer extends ModuleInstall {

    @Override
    public void restored() {
        ModelValidator.getDefault().validateAllMeta();
        ModelValidator.getDefault().setValidating(true);
        
        PropertyEditorManager.registerEditor(Measure.class, MeasurePropertyEditor.class);
    }
}
