/*
 * Checks how DataPermission parses its actions and how it survives serialization. Actions are
 * matched regardless of case, duplicates are merged, and read always comes before write in the
 * result. With only a name the action is read, and with null actions there are none. Spaces, empty
 * entries and unknown actions are refused with IllegalArgumentException. A permission written and
 * read back through object streams keeps its name and its canonical actions.
 */
package usda.weru.api.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

import static org.junit.Assert.*;

public class DataPermissionTest {

    @Test
    public void actionsAreParsedToTheirCanonicalForm() {
        assertEquals("read,write", new DataPermission("soil.*", "WRITE,read").getActions());
        assertEquals("write", new DataPermission("soil", "write,write").getActions());
        assertEquals("read", new DataPermission("soil").getActions());
        assertEquals("", new DataPermission("soil", null).getActions());
        for (String actions : new String[] {"read, write", ",read", "execute"}) {
            try {
                new DataPermission("soil", actions);
                fail(actions);
            } catch (IllegalArgumentException e) {
                // expected
            }
        }
    }

    @Test
    public void actionsSurviveSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new DataPermission("soil.*", "write,read"));
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            DataPermission permission = (DataPermission) in.readObject();
            assertEquals("soil.*", permission.getName());
            assertEquals("read,write", permission.getActions());
        }
    }
}
