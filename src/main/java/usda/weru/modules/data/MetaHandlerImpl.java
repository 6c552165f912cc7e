/*
 * Collects what MetaParser reports from one meta file into maps: values of the data element, such
 * as its name, display name and short description, go into one map, and each property's values go
 * into a map keyed by its qualified name. The c_inData and c_inProperty flags decide whether a
 * leaf value belongs to the data or to the current property. Format patterns are held as text
 * until endProperty turns them into Format objects using the property's value type. Results are
 * read through the getters, and clear() drops them before another file.
 */
package usda.weru.modules.data;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.unit.Unit;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import usda.weru.api.data.ValueType;

public class MetaHandlerImpl implements MetaParser.Handler {

    private static final Logger logger = Logger.getLogger(MetaHandlerImpl.class.getName());

    private Map<String,Object> c_data;
    private List<String> c_propertyNames;
    private Map<String,Map<String,Object>> c_property;
    
    /**
     * c_inMeta tracks the meta element, c_inData and c_inProperty decide where leaf values go, and
     * c_wasInData keeps the data state across a property so endProperty can restore it.
     */
    boolean c_inMeta = false;
    boolean c_inData = false;
    private boolean c_wasInData = false;
    boolean c_inProperty = false;

    private String c_propertyName;
    private String c_dataName;

    /**
     * Drops the data map, property maps and name list and resets the data and property flags and
     * names; c_inMeta and c_wasInData are left as they are.
     */
    public void clear () {
        c_data = null;
        c_property = null;
        c_propertyNames = null;

        c_inData = false;
        c_inProperty = false;
        c_propertyName = null;
        c_dataName = null;
    }

    public void startMeta(Attributes attrs) throws SAXException {
        assert !c_inMeta : "Invalid meta file, already in meta element.";
        c_inMeta = true;
    }

    public void endMeta() throws SAXException {
        assert c_inMeta : "Invalid meta file, already in meta element.";
        c_inMeta = false;
    }

    public void startData(Attributes attrs) throws SAXException {
        assert !c_inData : "Invalid meta file.";
        c_inData = true;

        if (!c_inMeta)
            attrs.getValue(MetaParser.XML_VERSION);
        
        String name = attrs.getValue(MetaParser.XML_NAME);
        c_dataName = name;
        setDataMetaValue(MetaParser.XML_NAME, name);
    }

    public void endData() throws SAXException {
        assert c_inData : "Invalid parsing state.";
        c_inData = false;
    }

    public void startProperty(Attributes attrs) throws SAXException {
        assert !c_inProperty : "Invalid parsing state.";
        // c_inData is saved and then cleared so that a display name or short description inside
        // the property is stored on the property rather than the data; a property nested in a
        // property trips the assertion.
        c_wasInData = c_inData;
        
        c_inData = false;
        c_inProperty = true;

        if (!c_inData)
            attrs.getValue(MetaParser.XML_VERSION);

        String name = attrs.getValue(MetaParser.XML_NAME);
        c_propertyName = normalizePropertyName(name);
        addPropertyName(c_propertyName);
    }

    private String normalizePropertyName (String propertyName) throws SAXException {
        assert propertyName != null : "No property name defined.";
        // A name with a dot is taken as already qualified; otherwise, inside a data element named
        // "crop", "height" becomes "crop.height", and outside one a SAXException ends the parse.
        if (propertyName.contains(".")) {
            return propertyName;
        }
        else {
            if (c_wasInData)
                return c_dataName + "." + propertyName;
            else
                throw new SAXException("Unable to normalize property name: \"" + propertyName + "\".");
        }
    }

    public void endProperty() throws SAXException {
        assert c_inProperty : "Invalid parsing state.";
        
        // Formats are built here, once the whole property is read, because the value type picks
        // the Format class and may be read before or after the format element.
        Map<String,Object> map = getPropertyMetaValues(c_propertyName);
        if (map != null) {
            ValueType type = (ValueType) map.get("valueType");

            // The raw pattern is removed first; pattern "0.00" with type MEASURE leaves a
            // DecimalFormat under "format", while any other type, or none, drops the pattern
            // entirely.
            String formatPattern = (String) map.remove(MetaParser.XML_FORMAT);
            Format format = createFormat(type, formatPattern);
            if (format != null)
                this.setPropertyMetaValue("format", format);

            // parse the alternate format and any meta data
            String alternatePattern = (String) map.remove("formatAlternate");
            Format alternateFormat = createFormat(type, alternatePattern);
            if (alternateFormat != null)
                this.setPropertyMetaValue("formatAlternate", alternateFormat);
        }

        c_inProperty = false;
        c_inData = c_wasInData;
    }

    private Format createFormat (ValueType type, String pattern) {
        if (pattern == null || type == null)
            return null;

        Format format;
        switch(type) {
            case MEASURE:
                format = new java.text.DecimalFormat(pattern);
                break;
            case DATE:
                format = new SimpleDateFormat(pattern);
                break;
            default:
                // unhandled type
                return null;
        }
        return format;
    }

    public void handleDisplayName(String data, Attributes meta) throws SAXException {
        assert c_inData || c_inProperty : "Invalid parsing state.";
        if (c_inData)
            setDataMetaValue("displayName", data);
        else if (c_inProperty)
            setPropertyMetaValue("displayName", data);
    }

    public void handleShortDescription(String data, Attributes meta) throws SAXException {
        assert c_inData || c_inProperty : "Invalid parsing state.";
        if (c_inData)
            setDataMetaValue("shortDescription", data);
        else if (c_inProperty)
            setPropertyMetaValue("shortDescription", data);
    }

    public void handleValueType(String data, Attributes meta) throws SAXException {
        assert c_inProperty : "Invalid parsing state.";
        try {
            // The text is upper-cased before lookup, so "measure" maps to MEASURE; an unknown name
            // ends the parse with a SAXException.
            setPropertyMetaValue("valueType", ValueType.valueOf(data.toUpperCase()));
        }
        catch(IllegalArgumentException e) {
            throw new SAXException("Invalid value type: \"" + data + "\".", e);
        }
    }

    public void handleUnit(String data, Attributes meta) throws SAXException {
        assert c_inProperty : "Invalid parsing state.";

        // An empty unit element only logs a warning and stores no unit for the property.
        if (data == null) {
            logger.log(Level.WARNING, "Empty unit for property \"" + getLastPropertyName() + "\"");
            return;
        }

        Unit unit;
        data = data.trim();
        try {
            //NOTE: valueOf will process custom aliases
            unit = Unit.valueOf(data);
            setPropertyMetaValue(MetaParser.XML_UNIT, unit);
        }
        catch (IllegalArgumentException e) {
            logger.log(Level.SEVERE, "Unknown unit \"" + data + "\" for property \"" + getLastPropertyName() + "\"");
            // Unit text that cannot be parsed is logged and replaced by the dimensionless unit, so
            // the parse goes on.
            setPropertyMetaValue(MetaParser.XML_UNIT, Unit.ONE);
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Unknown error parsing unit \"" + data + "\" for property \"" + getLastPropertyName() + "\"", e);
            setPropertyMetaValue(MetaParser.XML_UNIT, Unit.ONE);
        }
    }
    
    public void handleFormat(String data, Attributes meta) throws SAXException {
        assert c_inProperty : "Invalid parsing state.";
        
        // check if this is an alternate format
        String alternateText = meta.getValue(MetaParser.XML_ALTERNATE);
        // A missing alternate attribute parses as false; "true" in any case stores the pattern
        // under formatAlternate instead of format. Either way the text stays a string until
        // endProperty.
        boolean isAlternate = Boolean.parseBoolean(alternateText);

        // create the property name
        String metaName = isAlternate ? "formatAlternate" : MetaParser.XML_FORMAT;

        setPropertyMetaValue(metaName, data);
    }

    private synchronized void setDataMetaValue (String meta, Object value) {
        assert c_inData : "Invalid parsing state.";
        if (c_data == null)
            c_data = new HashMap<String,Object>();
        c_data.put(meta, value);
    }

    /**
     * Returns the live map, or null when no data element has been read.
     */
    public Map<String,Object> getDataMetaValues () {
        return c_data;
    }

    /**
     * Names are listed in the order their property elements started, repeats included; the list is
     * read-only, and empty when no property was seen.
     */
    public List<String> getPropertyNames() {
        if (c_propertyNames != null)
            return Collections.unmodifiableList(c_propertyNames);
        return Collections.emptyList();
    }

    private synchronized void addPropertyName (String propertyName) {
        if (c_propertyNames == null)
            c_propertyNames = new LinkedList<String>();
        c_propertyNames.add(propertyName);
    }

    private void setPropertyMetaValue (String meta, Object value) {
        setPropertyMetaValue(c_propertyName, meta, value);
    }
    
    private synchronized void setPropertyMetaValue (String property, String meta, Object value) {
        assert c_inProperty : "Invalid parsing state.";
        if (c_property == null)
            c_property = new HashMap<String,Map<String,Object>>();

        Map<String,Object> map = c_property.get(property);
        if (map == null) {
            // The first value stored for a property creates its map, seeded with the qualified
            // name under "name", e.g. "crop.height".
            map = new HashMap<String, Object>();

            // seed the property name
            map.put("name", property);
            c_property.put(property, map);
        }
        map.put(meta, value);
    }

    public Map<String,Object> getPropertyMetaValues (String propertyName) {
        if (c_property != null)
            return c_property.get(propertyName);
        return null;
    }

    public String getLastPropertyName () {
        return c_propertyName;
    }

    public String getLastDataName () {
        return c_dataName;
    }
}
