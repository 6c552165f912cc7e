package usda.weru.api.data.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.LinkedList;
import java.util.List;

import usda.weru.api.data.Data;
import usda.weru.api.data.DataFactory;
import usda.weru.modules.data.proxy.DataProxyHandler;

/**
 * Creates strongly typed proxies for wrapping a {@link Data} implementation
 * behind an interface.
 */
public class DataProxyFactory {

    /**
     * Instances are obtained only through getDefault.
     */
    private DataProxyFactory () {}

    private static DataProxyFactory c_default;
    
    /**
     * Returns the default factory instance.
     * @return <code>DataProxyFactory</code> instance; never <code>null</code>
     */
    public static final DataProxyFactory getDefault() {
        if (c_default == null)
            c_default = new DataProxyFactory();
        return c_default;
    }
    
    /**
     * Returns a new proxy implementation wrapping a specified type.  The type
     * must be annotated with the {@link ProxyDataName} annotation that
     * specifies the {@link Data#getName() Data name} value.
     * 
     * @param <T> The strongly typed bean interface.
     * @param type The bean interface; must not be <code>null</code>
     * @return bean implementation of type <code>T</code>; never
     *      <code>null</code>
     * @throws NullPointerException if <code>type</code> is <code>null</code>
     * @throws IllegalStateException if <code>type</code> is not annotated with
     *      the <code>ProxyDataName</code> annotation
     */
    public <T> T createBean (Class<T> type) {
        assert type != null;
        if (type.isAnnotationPresent(ProxyDataName.class)) {
            ProxyDataName annotation = type.getAnnotation(ProxyDataName.class);
            // The annotation's dataName selects which Data instance the proxy wraps, through the
            // name-based overload.
            return createBean(annotation.dataName(), type);
        }
        else
            throw new IllegalStateException(
                    "Class \"" + type.getName() + "\" is not annotated with InterfaceProxy.");
    }

    /**
     * Returns a new proxy implementation for the specified type wrapping a
     * {@link Data} instance with the specified name.
     * @param <T> The type of bean to wrap the data in
     * @param dataName the name of the data to wrap
     * @param type the bean type
     * @return The bean instance wrapping the data
     */
    public <T> T createBean (String dataName, Class<T> type) {
        // The Data comes from the default DataFactory, and the overload below rejects it if it is
        // null.
        Data data = DataFactory.getDefault().createData(dataName);
        return createBean(data, type);
    }

    /**
     * Returns a new proxy implementation for the specified type wrapping
     * the Data instance.
     * @param <T> The type of bean to wrap the data in
     * @param source The data instance to wrap (must not be <code>null</code>)
     * @param type The bean type to wrap the instance in
     * @return The bean instance wrapping the data
     */
    public <T> T createBean (Data source, Class<T> type) {
        assert type != null : "Type must not be null when creating proxies.";
        if (source == null)
            throw new NullPointerException("A proxy cannot be created with a null source.");

        // Every entry must be an interface for Proxy.newProxyInstance. Because all three are
        // listed, the proxy can be cast to the bean type, to Data.Provider or to Data, and every
        // call on any of them reaches the DataProxyHandler that wraps source.
        List<Class> interfaceList = new LinkedList<Class>();
        interfaceList.add(type);
        interfaceList.add(Data.Provider.class);
        interfaceList.add(Data.class);
        InvocationHandler handler = new DataProxyHandler(source);
        // All three interfaces must be visible through this loader, so it has to see Data as well
        // as type.
        ClassLoader loader = type.getClassLoader();
        Class[] interfaces = interfaceList.toArray(new Class[interfaceList.size()]);
        //noinspection unchecked
        Object proxy = Proxy.newProxyInstance(loader, interfaces, handler);
        // The unchecked cast holds because type is one of the proxy's interfaces.
        return (T) proxy;
    }
}
