/*
 * Singleton factory that builds BasicData records from a DataMeta. The meta is either passed in
 * directly or looked up by data name in the default ModelMetaProvider.
 */
package usda.weru.api.data;

public class DataFactory {

    private DataFactory() {
    }

    public Data createData(String dataName) {
        DataMeta meta = ModelMetaProvider.getDefault().getDataMeta(dataName);
        // The assert runs only with assertions enabled. Without them an unknown name gives a null
        // meta, and createData(DataMeta) then throws NullPointerException.
        assert meta != null : "Data \"" + dataName + "\" is not defined.";
        return this.createData(meta);
    }

    public Data createData(DataMeta meta) throws NullPointerException {
        if (meta == null) {
            throw new NullPointerException("DataMeta may not be null.");
        }

        return new BasicData(meta);
    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static final synchronized DataFactory getDefault() {
        if (c_default == null) {
            c_default = new DataFactory();
        }
        return c_default;
    }
    private static DataFactory c_default;
}
