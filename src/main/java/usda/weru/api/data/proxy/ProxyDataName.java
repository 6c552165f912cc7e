package usda.weru.api.data.proxy;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to declare the data name used by {@link DataProxyFactory}
 * for a specified class.
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProxyDataName {

    /**
     * Returns the name of the data instance the proxy wraps.
     */
    String dataName ();
}
