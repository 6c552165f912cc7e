package usda.weru.modules.data;

import java.io.File;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

import usda.weru.spi.data.ProfileMetaProvider;

public class ModelMetaLayer extends ProfileMetaProvider {

    private static ModelMetaLayer c_default;

    public ModelMetaLayer() {
        // the root of the model layer is the "model" folder in the working directory
        FileObject root = FileUtil.toFileObject(new File("model").getAbsoluteFile());
        setRoot(root);
    }

    /**
     * Created lazily on first use; synchronized so concurrent first calls share one instance.
     */
    public static synchronized ModelMetaLayer getDefault() {
        if (c_default == null)
            c_default = new ModelMetaLayer();
        return c_default;
    }
}
