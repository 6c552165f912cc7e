/*
 * Lists the kinds of value a property can hold; each constant carries the Java class of its
 * values, returned by getValueClass, e.g. Integer for INTEGER.
 */
package usda.weru.api.data;

import java.util.Date;
import java.util.List;

import javax.measure.Measure;

/**
 * type definitions for a property
 */
public enum ValueType {
    LIST(List.class),
    MEASURE(Measure.class),
    INTEGER(Integer.class),
    STRING(String.class),
    BOOLEAN(Boolean.class),
    DATE(Date.class),
    DATA(Data.class);
   
   private final Class c_class;
   
   private ValueType(Class c){
       c_class = c;
   }
   public Class getValueClass(){
       return c_class;
   }
}
