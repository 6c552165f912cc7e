/*
 * Pass-through Data over a parent that keeps a loaded flag. The first read or write calls load,
 * and a read retries the parent after a load. Here load only sets the flag; since load is public
 * and not final, a subclass can override it.
 */
package usda.weru.api.data;

public class LazyData extends AbstractData {

    protected boolean c_isLoaded = false;

    public LazyData(Data parent) {
        super(parent);
    }

    public void load(boolean immediate) {
        c_isLoaded = true;
    }

    public boolean isLoaded() {
        return c_isLoaded;
    }

    @Override
    protected Object getStorageValue(String propertyName) {
        Object value = c_parent.getValue(propertyName);
        // If the parent already has a value, the record is marked loaded with load(false) and that
        // value is returned without a second read.
        if (value != null && !c_isLoaded) {
            this.load(false);
            return value;
        }

        // A null first read calls load(true) and reads again, so an overriding load can supply the
        // value.
        if (!c_isLoaded) {
            this.load(true);
            value = c_parent.getValue(propertyName);
        }

        return value;
    }

    @Override
    protected void setStorageValue(String propertyName, Object value) {
        // Runs load(true) once before the first write reaches the parent.
        if (!c_isLoaded) {
            this.load(true);
        }
        c_parent.setValue(propertyName, value);
    }

    @Override
    protected void clearStorage() {
        c_parent.clear();
    }

    @Override
    public DataMeta getMeta() {
        return c_parent.getMeta();
    }

    @Override
    public PropertyMeta getPropertyMeta(String propertyName) {
        return c_parent.getPropertyMeta(propertyName);
    }
}
