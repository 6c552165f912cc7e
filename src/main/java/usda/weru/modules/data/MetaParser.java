/*
 * Turns a meta XML file into calls on a Handler. As SAX events arrive it keeps a stack of open
 * element names with copies of their attributes and collects character data in a buffer; at each
 * element boundary the text of a displayname, shortdescription, valuetype, unit or format element
 * goes to the matching handle method. Start and end tags of meta, data and property become start
 * and end calls on the handler. No DTD or external entity is ever loaded during the parse.
 */
package usda.weru.modules.data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import org.openide.xml.XMLUtil;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

public class MetaParser implements ContentHandler, EntityResolver {

    public static final String PUBLIC_ID = "-//USDA//WERU//DTD Meta Declaration 1.0//EN";
    public static final String XML_META = "meta";
    public static final String XML_DATA = "data";
    public static final String XML_PROPERTY = "property";
    public static final String XML_NAME = "name";
    public static final String XML_VERSION = "version";
    public static final String XML_HIDDEN = "hidden";
    public static final String XML_DISPLAYNAME = "displayname";
    public static final String XML_SHORTDESCRIPTION = "shortdescription";
    public static final String XML_ICON = "icon";
    public static final String XML_VALUETYPE = "valuetype";
    public static final String XML_UNIT = "unit";
    public static final String XML_FORMAT = "format";
    public static final String XML_ALTERNATE = "alternate";

    private StringBuffer c_buffer;
    private Handler c_handler;

    private Stack<Object[]> c_context;

    public MetaParser (Handler handler) {
        c_handler = handler;
        c_buffer = new StringBuffer();
        c_context = new Stack<Object[]>();
    }

    public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
        dispatch(true);

        // The attributes are copied because a SAX parser may reuse the Attributes object after
        // startElement returns, and the copy is needed later when the element's text is
        // dispatched.
        c_context.push(new Object[] { qName, new AttributesImpl(attrs) });

        if (XML_META.equals(qName))
            c_handler.startMeta(attrs);
        else if (XML_DATA.equals(qName))
            c_handler.startData(attrs);
        else if (XML_PROPERTY.equals(qName))
            c_handler.startProperty(attrs);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Text is dispatched before the pop, so the top of the stack is still the element being
        // closed; for <unit>m</unit> the handler gets handleUnit("m", the unit element's
        // attributes).
        dispatch(false);

        c_context.pop();

        if (XML_META.equals(qName))
            c_handler.endMeta();
        else if (XML_DATA.equals(qName))
            c_handler.endData();
        else if (XML_PROPERTY.equals(qName))
            c_handler.endProperty();
    }

    public void characters(char[] chars, int start, int length) throws SAXException {
        // SAX may deliver an element's text in several chunks, so they are appended and handled
        // together at the next element boundary.
        c_buffer.append(chars, start, length);
    }

    /**
     * Called with true at a start tag, text buffered inside a leaf element before a child means
     * mixed content and throws, while text inside other elements, such as whitespace between tags,
     * is discarded. Called with false at an end tag, the text is passed on, or null when empty.
     */
    private void dispatch (boolean fireOnlyIfMixed) throws SAXException {
        // nothing buffered before a child element; nothing to dispatch
        if (fireOnlyIfMixed && c_buffer.length() == 0)
            return;
        
        Object[] ctx = c_context.peek();
        String here = (String) ctx[0];
        Attributes attrs = (Attributes) ctx[1];
        
        if (XML_DISPLAYNAME.equals(here)) {
            if (fireOnlyIfMixed)
                throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
            c_handler.handleDisplayName(c_buffer.length() == 0 ? null : c_buffer.toString(), attrs);
        }
        else if (XML_SHORTDESCRIPTION.equals(here)) {
            if (fireOnlyIfMixed)
                throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
            c_handler.handleShortDescription(c_buffer.length() == 0 ? null : c_buffer.toString(), attrs);
        }
        else if (XML_VALUETYPE.equals(here)) {
            if (fireOnlyIfMixed)
                throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
            c_handler.handleValueType(c_buffer.length() == 0 ? null : c_buffer.toString(), attrs);
        }
        else if (XML_UNIT.equals(here)) {
            if (fireOnlyIfMixed)
                throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
            c_handler.handleUnit(c_buffer.length() == 0 ? null : c_buffer.toString(), attrs);
        }
        else if (XML_FORMAT.equals(here)) {
            if (fireOnlyIfMixed)
                throw new IllegalStateException("Unexpected characters() event! (Missing DTD?)");
            c_handler.handleFormat(c_buffer.length() == 0 ? null : c_buffer.toString(), attrs);
        }
        // clear buffer always
        c_buffer.delete(0, c_buffer.length());
    }

    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
        // Both branches return an empty source, so neither the declared DTD nor any other external
        // entity is read.
        if (PUBLIC_ID.equals(publicId)) {
            InputStream is = new ByteArrayInputStream(new byte[0]);
            return new InputSource(is);
        }
        else
            // other external entities are never loaded
            return new InputSource(new ByteArrayInputStream(new byte[0]));
    }

    public void parse (InputSource input) throws SAXException, IOException {
        try {
            // The reader is non-validating and not namespace aware, so elements are matched by
            // their plain qualified names.
            XMLReader parser = XMLUtil.createXMLReader(false, false);
            parser.setContentHandler(this);
            parser.setErrorHandler(getDefaultErrorHandler());
            parser.setEntityResolver(this);

            parser.parse(input);
        }
        finally {
            // clear buffers
            if (!c_context.empty())
                c_context.clear();
            if (c_buffer.length() > 0)
                c_buffer.delete(0, c_buffer.length());
        }
    }

    protected ErrorHandler getDefaultErrorHandler () {
        // Errors and fatal errors are rethrown, ending the parse.
        return new ErrorHandler() {
            public void error(SAXParseException ex) throws SAXException {
                throw ex;
            }

            public void fatalError(SAXParseException ex) throws SAXException {
                throw ex;
            }

            public void warning(SAXParseException ex) throws SAXException {
                // warnings are ignored
            }
        };
    }

    public void setDocumentLocator(Locator locator) { }

    public void startDocument() throws SAXException { }

    public void endDocument() throws SAXException { }

    public void startPrefixMapping(String prefix, String uri) throws SAXException { }

    public void endPrefixMapping(String prefix) throws SAXException { }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException { }

    public void processingInstruction(String target, String data) throws SAXException { }

    public void skippedEntity(String name) throws SAXException { }

    /**
     * Receives parse events in document order; each handle method gets the untrimmed text of its
     * element, or null when empty, plus that element's attributes.
     */
    public interface Handler {
        void startMeta(Attributes attrs) throws SAXException;
        void endMeta() throws SAXException;
        void startData(Attributes attrs) throws SAXException;
        void endData() throws SAXException;
        void startProperty(Attributes attrs) throws SAXException;
        void endProperty() throws SAXException;
        
        void handleDisplayName(String data, Attributes meta) throws SAXException;
        void handleShortDescription(String data, Attributes meta) throws SAXException;
        void handleValueType(String data, Attributes meta) throws SAXException;
        void handleUnit(String data, Attributes meta) throws SAXException;
        void handleFormat(String data, Attributes meta) throws SAXException;
    }
}
