/*
 * Reads and writes a soil Data as Java properties text. read loads the stream into Properties and
 * closes it. It then qualifies each key with the data's meta name and parses, through DataUtil,
 * only the keys whose property meta exists. write formats each non-null value in the order of the
 * meta's property names. It writes "short name=text" lines in ISO-8859-1, and closing the writer
 * also closes the stream.
 */
package usda.weru.example;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import usda.weru.api.data.BasicDataLoader;
import usda.weru.api.data.Data;
import usda.weru.api.data.DataUtil;
import usda.weru.api.data.PropertyMeta;

/**
 * A soil's values as plain text, one "property=value" line each, in the model's units and formats.
 */
public class SoilFormat implements BasicDataLoader.Format {

    public static final String MIME_TYPE = "text/x-soil";

    public String getMIMEType() {
        return MIME_TYPE;
    }

    public void read(Data data, InputStream ins) throws IOException {
        Properties values = new Properties();
        try {
            // Properties.load(InputStream) decodes ISO-8859-1, the same charset write uses.
            values.load(ins);
        } finally {
            ins.close();
        }
        for (String name : values.stringPropertyNames()) {
            // For example, the key "depth" in data whose meta is named "soil" becomes
            // "soil.depth".
            String propertyName = DataUtil.getFullyQualifiedPropertyName(data.getMeta().getName(), name);
            PropertyMeta meta = data.getPropertyMeta(propertyName);
            // Keys with no property meta are skipped without error.
            if (meta != null) {
                data.setValue(propertyName, DataUtil.parseProperty(meta, values.getProperty(name)));
            }
        }
    }

    public void write(Data data, OutputStream outs) throws IOException {
        // OutputStreamWriter.close closes outs as well, so the caller's stream is closed even if a
        // write throws.
        Writer out = new OutputStreamWriter(outs, StandardCharsets.ISO_8859_1);
        try {
            for (String propertyName : data.getMeta().getPropertyNames()) {
                Object value = data.getValue(propertyName);
                String text = value != null ? DataUtil.formatProperty(data.getPropertyMeta(propertyName), value) : null;
                // lists have no text
                if (text != null) {
                    // The short name is written, "soil.depth" as "depth", so read can qualify it
                    // again.
                    out.write(DataUtil.getPropertyName(propertyName) + "=" + text + "\n");
                }
            }
        } finally {
            out.close();
        }
    }
}
