package usda.weru.modules.data.proxy;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FunctionList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.measure.Measure;

import usda.weru.api.data.Data;
import usda.weru.api.data.PropertyMeta;
import usda.weru.api.data.ValueType;
import usda.weru.api.data.proxy.DataProxyFactory;
import usda.weru.api.data.proxy.ProxyMethod;

/** Provides behavior for a DataProxyFactory.
 */
public class DataProxyHandler implements InvocationHandler, PropertyChangeListener,
                                         Data.Provider {

  /** Prefix for a get method */
  private static final String GETTER = "get";

  /** Prefix for a set method */
  private static final String SETTER = "set";

  /** Prefix for a is method */
  private static final String IS = "is";

  /** The data object the proxied methods are dispatched to */
  private Data c_data;

  /** Used to trigger PropertyChangeListeners */
  private PropertyChangeSupport c_changes;

  /** A map that store non-primiative, primiative and enumerated lists */
  private Map<String, List> c_boxedLists;

  /** The data list that each boxed list was made over */
  private Map<String, List> c_boxedSources;

  /** Contructs a DataProxyHandler. */
  public DataProxyHandler() {
    c_changes = new PropertyChangeSupport(this);
    this.setData(null);
  }

  /** Contructs a DataProxyHandler with a valid data instance. */
  public DataProxyHandler(Data data) {
    c_changes = new PropertyChangeSupport(this);
    this.setData(data);
  }

  /** {@inheritDoc} */
  public Data getData() {
    return c_data;
  }

  /**
   * Sets the data object to the handler.  This allows the handler
   * to dispatch the proxied methods to the appropiate meta data
   * property of the Data object.
   */
  public synchronized void setData(Data data) {
    // Remove listeners if they already exist on another data instance
    if(c_data != null) {
      // Detaching from the old data first stops its events from being forwarded after the swap.
      c_data.removePropertyChangeListener(this);
    }

    c_data = data;

    // Add the property listeners to propogate DataProxy events
    if(c_data != null) {
      c_data.addPropertyChangeListener(this);
    }
  }

  /** {@inheritDoc} */
  public Object invoke(Object proxy, Method method, Object[] args)
  throws Throwable {
    // Enforced only when assertions are enabled.
    assert c_data != null : "Data should not be null.";

    // Peform the handler's own operations first
    try {
      // Dispatch order is this handler, then the data object, then annotation translation. A
      // method defined here, such as getData or addPropertyChangeListener, wins over one with the
      // same signature on the data, so proxy listeners attach to this handler.
      Method internalMethod = this.getClass().getMethod(method.getName(), method.getParameterTypes());
      // Any exception, not only a missing method, moves on to the next stage.
      return internalMethod.invoke(this, args);
    } catch (Exception nsme) {
      // fall thru to the data object
    }

    // Dispatch methods to the data object
    try {
      // The second stage looks for a public method on the data's class with the same name and
      // parameter types.
      Method internalMethod = c_data.getClass().getMethod(method.getName(), method.getParameterTypes());
      return internalMethod.invoke(c_data, args);
    } catch (InvocationTargetException e) {
      // The data's own failure reaches the caller.
      throw e.getCause();
    } catch (Exception nsme) {
      // fall thru to property method translations
    }

    // Perform property Data operations related to the meta data
    assert c_data != null : "Data must not be null for a proxy to work correctly.";
    final String methodName = method.getName();

    // Check if we have a ProxyMethod annotation
    if (method.isAnnotationPresent(ProxyMethod.class)) {
      final ProxyMethod proxyMethod = method.getAnnotation(ProxyMethod.class);
      final String propertyName = proxyMethod.property();
      assert propertyName != null : "Annotation reqires a propety.";

      // The annotation's property names the meta whose value type decides how the value is read or
      // written.
      final PropertyMeta meta = c_data.getPropertyMeta(propertyName);
      assert meta != null : "Property \"" + propertyName + "\" is not defined.";

      // Perform this property operation
      if (methodName.startsWith(GETTER)) {
        // Return the value according to the value type of the property
        switch (meta.getValueType()) {
          case LIST: {
            if (c_boxedLists == null) {
              c_boxedLists = new HashMap<String, List>();
              c_boxedSources = new HashMap<String, List>();
            }
            List boxed = c_boxedLists.get(propertyName);
            // Grab the list value from the Data object
            List temp = c_data.getListValue(propertyName);
            // Create function list for supplied unboxed list, and again once the Data holds
            // another list, as after a clear or a new Data
            if (boxed == null || c_boxedSources.get(propertyName) != temp) {
              // We should be using GlazedLists
              assert (temp instanceof EventList);

              // The element class comes from the getter's declared return type: List<Foo> gives
              // Foo. A raw List or a wildcard leaves it null, which createBoxedList does not
              // accept.
              Class elementClass = null;
              Type returnType = method.getGenericReturnType();
              if(returnType instanceof ParameterizedType) {
                ParameterizedType pType = (ParameterizedType)returnType;
                Type elementType = pType.getActualTypeArguments()[0];
                
                // This should result in us retrieving the class of the generic list
                if(elementType instanceof Class) {
                  elementClass = (Class)elementType;
                }                
              }
              
              // The data list's elements are treated as Data objects, which the boxed list wraps
              // as proxies.
              EventList<Data> source = (EventList<Data>) temp;
              boxed = this.createBoxedList(source, elementClass);
              c_boxedLists.put(propertyName, boxed);
              c_boxedSources.put(propertyName, temp);
            }
            // The returned list is a FunctionList view over the data list, made once per list.
            // Elements set or added through it pass back through UnboxFunction.
            return boxed;
          }
          case MEASURE: {
            Measure value = c_data.getValue(propertyName, Measure.class);
            assert (value == null || value instanceof Measure) : "Non Measure value returned from data.";
            if (value == null) {
              return null;
            }

            // Did the method return a Measure?
            Class returnType = method.getReturnType();
            // A getter whose return type is not a Measure leaves the switch and gets null.
            if (Measure.class.isAssignableFrom(returnType)) {
              return value;
            }
            break;
          }
          case INTEGER: {
            Number number = c_data.getValue(propertyName, Number.class);
            if (number == null) {
              // Returns 0 instead of null so that a getter declared as primitive int does not fail
              // on unboxing.
              return 0;
            }
            // Any stored Number is narrowed, so 2.7 reads back as 2.
            return number.intValue();
          }
          case STRING: {
            String temp = c_data.getValue(propertyName, String.class);
            assert (temp == null || temp instanceof String) : "Object to return isn't a String instance.";
            return temp;
          }
          case DATA: {
            Data temp = c_data.getValue(propertyName, Data.class);
            assert (temp == null || temp instanceof Data) : "Object to return isn't a Data instance.";
            return temp;
          }
        }
      } else if (methodName.startsWith(SETTER)) {
        // Certain error checks to make sure we are setting properties right
        assert (meta.getValueType() != ValueType.LIST) : "Setting a list is not allowed!";
        // Setters are expected to take exactly one argument.
        Object o = args[0];

        // Based on the meta data set the value on the supplied Data object
        switch (meta.getValueType()) {
          case LIST:
            // Lists are never replaced through a setter. The call is ignored.
            return null;
          case MEASURE:
            assert (o == null || o instanceof Measure) : "Object to set isn't a Measure instance.";
            if (o instanceof Measure) {
              c_data.setValue(propertyName, o);
              return null;
            }
            // A null measure reaches this line, so clearing a measure property through a setter
            // throws.
            throw new IllegalStateException("Unknown error setting value.");
          case INTEGER:
            assert (o == null || o instanceof Number) : "Object to set isn't a Number instance.";
            if (o instanceof Number) {
              Number n = (Number) o;
              // Stored as an int, so setting 2.7 saves 2. A null is not stored, and the call
              // returns null.
              c_data.setValue(propertyName, n.intValue());
              return null;
            }
            break;
          case STRING:
            assert (o == null || o instanceof String) : "Object to set isn't a String instance.";
            // Strings and Data values are stored as given, including null.
            c_data.setValue(propertyName, o);
            return null;
          case DATA:
            assert (o == null || o instanceof Data) : "Object to set isn't a Data instance.";
            c_data.setValue(propertyName, o);
            return null;
          case BOOLEAN:
            assert (o == null || o instanceof Boolean) : "Object to set isn't a Boolean instance.";
            c_data.setValue(propertyName, o);
            return null;
        }
      } else if(methodName.startsWith(IS)) { // Check if this is a boolean
        // Boolean properties are read through is-prefixed methods. A get-prefixed method for one
        // matches no case above and returns null.
        assert(meta.getValueType() == ValueType.BOOLEAN) : "Autoboxing not supported yet for isProperty methods.";
        
        Object temp = c_data.getValue(propertyName, Boolean.class);
        if(temp == null || !(temp instanceof Boolean)) {
          // A missing or non-Boolean value reads as false, which also keeps primitive boolean
          // getters from failing.
          return false;
        }
        
        return ((Boolean)temp).booleanValue();
      }
    }
    return null;
  }

  /** {@inheritDoc} */
  public void addPropertyChangeListener(PropertyChangeListener listsner) {
    // Both constructors create the support, so this branch only covers the case where it is
    // absent.
    if (c_changes == null) {
      c_changes = new PropertyChangeSupport(this);
    }
    c_changes.addPropertyChangeListener(listsner);
  }

  /** {@inheritDoc} */
  public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
    if (c_changes == null) {
      c_changes = new PropertyChangeSupport(this);
    }
    c_changes.addPropertyChangeListener(property, listener);
  }

  /** {@inheritDoc} */
  public void removePropertyChangeListener(PropertyChangeListener listsner) {
    if (c_changes != null) {
      c_changes.removePropertyChangeListener(listsner);
    }
  }

  /** {@inheritDoc} */
  public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
    if (c_changes != null) {
      c_changes.removePropertyChangeListener(property, listener);
    }
  }

  /** {@inheritDoc}
   * Forwards on any property events to any listeners registered to
   * the DataProxy.
   */
  public void propertyChange(PropertyChangeEvent event) {
    // Only events from the current data object are re-fired.
    if (event.getSource().equals(c_data)) {
      // Re-fired with this handler as the source, keeping the property name and the old and new
      // values.
      PropertyChangeEvent newEvent = new PropertyChangeEvent(this, event.getPropertyName(), event.getOldValue(), event.getNewValue());
      c_changes.firePropertyChange(newEvent);
    }
  }

  /**
   * Wraps a list of data objects in a list of proxies of the given type.
   * @param source The source GlazedList to proxy.
   * @param c The type to proxy to.
   * @return Proxied list.
   */
  private <T> List<T> createBoxedList(EventList<Data> source, Class<T> c) {
    // Checked only when assertions are enabled. Otherwise a null class reaches the box functions.
    assert (source != null && c != null);
    // Reading an element boxes its Data into a proxy, and writing one unboxes it back to Data.
    List<T> list = new FunctionList<Data, T>(source, new BoxFunction<T>(c), new UnboxFunction<T>(c));
    return list;
  }

  /**
   * Used to wrap a data object for a proxy interace.
   */
  private class BoxFunction<T> implements FunctionList.Function<Data, T> {

    /** The class to use to create an instance of the proxy. */
    private Class<T> c_class;

    /** Constructs a Boxing function that is not associated with a property. */
    public BoxFunction(Class<T> c) {
      c_class = c;
    }

    public T evaluate(Data sourceValue) {
      if (sourceValue == null) {
        return null;
      }
      // Wraps the element in a proxy of the list's element type.
      return DataProxyFactory.getDefault().createBean(sourceValue, c_class);
    }
  }

  /**
   * Used to unwrap a proxy object back to its underlying data object.
   */
  private class UnboxFunction<T> implements FunctionList.Function<T, Data> {

    /** The class to use to create an instance of the proxy. */
    private Class<T> c_class;

    /** Constructs a UnBoxing function that is not associated with a property. */
    public UnboxFunction(Class<T> c) {
      c_class = c;
    }

    public Data evaluate(T sourceValue) {
      // Only proxies that expose their Data can be written back. Any other object throws below.
      if (sourceValue == null) {
        return null;
      } else if (sourceValue instanceof Data.Provider) {
        Data.Provider provider = (Data.Provider) sourceValue;
        return provider.getData();
      }

      // All properties of a lists type must be of the bean type
      throw new IllegalStateException("Not yet able to support autoboxing objects that are not a DataProxy.");
    }
  }
}
