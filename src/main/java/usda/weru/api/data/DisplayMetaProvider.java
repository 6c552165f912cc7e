/*
 * Singleton meta provider built on MetaProviderImpl and set to the "Data/Display" location.
 */
package usda.weru.api.data;

public final class DisplayMetaProvider extends MetaProviderImpl {

    protected DisplayMetaProvider() {
        super("Data/Display");
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static final DisplayMetaProvider getDefault() {
        if (c_default == null) {
            c_default = new DisplayMetaProvider();
        }
        return c_default;
    }
    private static DisplayMetaProvider c_default;
}
