package usda.weru.api.data;

//TODO: rename all instances of xAbstractx to xImplx

/**
 * Provider for DataModel classes and properties
 */
public class ModelMetaProvider extends MetaProviderImpl {

    //lazily created shared instance
    private static ModelMetaProvider c_default;

    /**
     * Reads the providers registered under the Data/Model layer folder.
     */
    protected ModelMetaProvider() {
        super("Data/Model");
    }

    /**
     * Created on the first call and reused by every later call.
     */
    public final static ModelMetaProvider getDefault() {
        if (c_default == null) {
            c_default = new ModelMetaProvider();
        }

        return c_default;
    }
}
