package usda.weru.api.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.BasicPermission;

/**
 * Permission on a data name whose read and write actions are kept as a bit mask.
 */
public class DataPermission extends BasicPermission implements Serializable {

    // the actions mask
    private static final int NONE = 0x0;
    private static final int READ = 0x1;
    private static final int WRITE = 0x2;
    private static final int ALL = READ | WRITE;

    /**
     * the actions string.
     *
     * @serial
     */
    private String c_actions; // Left null as long as possible, then
    // created and re-used in the getAction function.

    /**
     * the actions mask.
     */
    protected int c_mask;

    /**
     * Creates a new DataPermission object for the specified data name.
     * The name can have a trailing asterisk for greedy matching.  The
     * permission object will be created with a default action of read.
     *
     * @param name Name pattern for this permission.
     */
    public DataPermission(String name) {
        this(name, "read");
    }

    /**
     * Creates a new DataPermission object for the specified data name.
     * The name can have a trailing asterisk for greedy matching.
     *
     * @param name Name pattern for this permission.
     * @param actions Pattern of actions for this permission (ie. read, write,
     * etc.).
     */
    public DataPermission(String name, String actions) {
        // BasicPermission checks only the name; the actions are parsed here, and an unknown action
        // throws IllegalArgumentException.
        super(name, actions);
        this.init(getMask(actions));
    }

    /**
     * Initializes the instance of DataPermission object for the specified
     * set of actions.
     *
     * @param mask Action mask.
     */
    private void init(int mask) {
        // Only the read and write bits are allowed; getMask sets no others.
        if ((mask & ALL) != mask) {
            throw new IllegalArgumentException("Invalid actions mask");
        }
        c_mask = mask;
    }

    /**
     * Converts an actions String to a mask value.
     *
     * @param actions Pattern of actions for this permission (ie. read, write,
     * etc.).
     * @return mask value from actions string.
     */
    private static int getMask(String actions) {
        // check against null.
        if (actions == null) {
            // Null actions give an empty mask, not an error.
            return (NONE);
        }

        // start with no bits set.
        int mask = NONE;

        // convert actions to lower case.
        actions = actions.toLowerCase();

        // split action by "," if list.
        String[] actionList = actions.split(",");

        // evaluate each action.
        for (String action : actionList) {
            // Matching is exact after lower-casing, so spaces after commas, as in "read, write",
            // are rejected, and so is an empty token such as one left by a trailing comma.
            if ("read".equals(action)) {
                mask |= READ;
            } else if ("write".equals(action)) {
                mask |= WRITE;
            } else {
                throw new IllegalArgumentException("Invalid permission: " + actions);
            }
        }

        // return mask.
        return mask;
    }

    /**
     * Write data to the stream.
     */
    private synchronized void writeObject(ObjectOutputStream s)
            throws IOException {
        // The actions string is what is written, so it is built before.
        getActions();
        s.defaultWriteObject();
    }

    /**
     * Read data from the stream.
     */
    @SuppressWarnings("unused")
    private synchronized void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        // Read in the action, then initialize the rest
        s.defaultReadObject();
        // Rebuilds the mask from the deserialized actions string.
        this.init(getMask(c_actions));
    }

    /**
     * Return this DataPermission action to its canonical String
     * representation. The actions are in alphabetical order.
     *
     * @return canonical representation of the actions.
     */
    @Override
    public String getActions() {
        // Built from the mask on first call and reused afterwards.
        if (c_actions == null) {
           c_actions = getActions(c_mask);
        }
        return c_actions;
    }

    /**
     * Converts an actions mask to a String value.
     */
    private static String getActions(int mask) {
        StringBuffer sb = new StringBuffer();
        boolean comma = false;

        // Read is always written before write, so "write,read" and "READ,write" both come back as
        // "read,write".
        if ((mask & READ) == READ) {
            comma = true;
            sb.append("read");
        }

        if ((mask & WRITE) == WRITE) {
            if (comma) {
                sb.append(',');
            } else {
                comma = true;
            }
            sb.append("write");
        }
        return sb.toString();
    }
}
