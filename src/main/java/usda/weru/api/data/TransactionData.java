package usda.weru.api.data;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import org.openide.util.Exceptions;

/**
 *
 * Class purpose is to allow transaction-like access to a Data interface
 * Until a transaction is committed, any other data source listening for change
 * events from the raw parent is not notified of any state changes.
 * In addition, once the transaction is committed, if any other copies of the
 * same transaction are also committed, their results will overwrite all other
 * changes made.
 */
public class TransactionData extends AbstractData implements PropertyChangeListener {

    public static final String PROP_STATE = "state";

    /**
     * Lifecycle runs from null to BEGINING, BEGUN, then COMMITTING or CANCELLING, then FINISHED.
     * begin is accepted from null or FINISHED, so one object can run several transactions in turn.
     */
    public static enum STATE {

        BEGINING,
        /**
         * The stransaction has begun
         */
        BEGUN,
        /**
         * The transaction is in the process of committing
         */
        COMMITTING,
        /**
         * The transaction is in the process of cancelling.
         */
        CANCELLING,
        /**
         * The transaction has finished. This could be either after a commit or a cancel.
         */
        FINISHED
    };
    /**
     * Null means no transaction has started yet; outside BEGUN, reads and writes pass through to
     * the parent.
     */
    private STATE c_state = null;

    /**
     * Set by clearStorage during a transaction. Reads then ignore the parent, and commit clears
     * the parent before writing the cache.
     */
    private boolean c_cleared;
    
    //local data cache
    private Map<String, Object> c_localCache;

    public TransactionData(Data parent) {
        super(parent);
    }

    @Override
    protected Object getStorageValue(String property) {
        // While begun, reads try the local cache first and then the parent. After a clear, keys
        // missing from the cache read as null.
        if (getState() == STATE.BEGUN) {
            if (c_cleared) {
                return c_localCache.get(property);
            } else if (c_localCache.containsKey(property)) {
                return c_localCache.get(property);
            } else {
                return c_parent.getValue(property);
            }
        }

        return c_parent.getValue(property);
    }

    @Override
    protected void setStorageValue(String property, Object value) {
        // Outside BEGUN, including during COMMITTING and CANCELLING, writes go straight to the
        // parent. A value the parent rejects is thrown to the caller.
        if (getState() == STATE.BEGUN) {
            c_localCache.put(property, value);
        } else {
            //go straight to parent
            c_parent.setValue(property, value);
        }
    }
    
    @Override
    protected void clearStorage(){
        // Outside BEGUN, like writes, clearing goes straight to the parent.
        if (getState() != STATE.BEGUN) {
            c_parent.clear();
            return;
        }
        c_localCache.clear();
        c_cleared = true;
    }

    /**
     * Start the transaction. Once started, accessing data object will read/write from the local cache
     */
    public void begin() {
        if (getState() != STATE.FINISHED && getState() != null) {
            throw new IllegalStateException("Transaction already begun.");
        }

        // The cache is reset before BEGUN is announced, so listeners reacting to BEGUN see an
        // empty transaction.
        setState(STATE.BEGINING);
        c_localCache = new HashMap<String, Object>();
        c_cleared = false;

        setState(STATE.BEGUN);
    }

    /**
     * Writes the local changes into the raw data object. Any listeners to the parent object will be notified
     * The local data cache will be discarded. 
     */
    public void commit() {
        if (getState() == STATE.BEGUN) {
            setState(STATE.COMMITTING);
            
            //begining with the parent
            
            if(c_cleared){
                c_parent.clear();
            }
            
            if (c_localCache != null) {
                // Each property is written separately, so parent listeners get one event per
                // property. A rejected value is logged and skipped while the rest still commit.
                for (String property : c_localCache.keySet()) {
                    try {
                        c_parent.setValue(property, c_localCache.get(property));
                    } catch (IllegalArgumentException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            }

            // The cache is dropped before FINISHED, so later reads go to the parent.
            c_localCache = null;

            setState(STATE.FINISHED);
        } else {
            throw new IllegalStateException("Transaction not begun.");
        }
    }

    /**
     * Cancels the transaction. Any local data cache is simply discarded. 
     * This method will fire change events for any properties listeners
     */
    public void cancel() {
        if (getState() == STATE.BEGUN) {
            setState(STATE.CANCELLING);

            if (c_localCache != null) {
                for (String property : c_localCache.keySet()) {
                    // Events go from the discarded local value back to the parent value, so
                    // listeners that saw local edits return to the parent state.
                    Object oldValue = c_localCache.get(property);
                    Object newValue = c_parent.getValue(property);
                    changeSupport().firePropertyChange(property, oldValue, newValue);
                }
            }

            c_localCache = null;

            setState(STATE.FINISHED);
        } else {
            throw new IllegalStateException("Transaction not begun.");
        }
    }

    /**
     * Fires PROP_STATE on every transition, including the short-lived BEGINING, COMMITTING and
     * CANCELLING states.
     */
    private void setState(STATE state) {
        STATE old = c_state;

        c_state = state;

        changeSupport().firePropertyChange(PROP_STATE, old, c_state);
    }

    public STATE getState() {
        return c_state;
    }

    @Override
    protected void forwardPropertyChange(PropertyChangeEvent evt) {
        //TODO: if this object generated the change don't forward support both options

        //don't forward parent changes when begun and a local cache exists for that property
        if (getState() == STATE.BEGUN) {
            // While begun, parent changes are forwarded only for properties with no local value,
            // and none are forwarded after a clear.
            if (!c_cleared && c_localCache != null && !c_localCache.containsKey(evt.getPropertyName())) {
                super.forwardPropertyChange(evt);
            }
        } else {
            super.forwardPropertyChange(evt);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Metadata is not part of the transaction; it always comes from the parent.
     */
    @Override
    public PropertyMeta getPropertyMeta(String propertyName) {
        return c_parent.getPropertyMeta(propertyName);
    }

    @Override
    public DataMeta getMeta(
    ) {
        return c_parent.getMeta();
    }
}
