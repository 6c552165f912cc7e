package usda.weru.example;

import org.openide.modules.ModuleInstall;

import usda.weru.modules.data.DataMIMEResolver;

/**
 * Files ending in .soil get the soil format's MIME type, which the loader is registered for.
 */
public class Installer extends ModuleInstall {

    @Override
    public void restored() {
        DataMIMEResolver.getDefault().registerExtensions(SoilFormat.MIME_TYPE, "soil");
    }
}
