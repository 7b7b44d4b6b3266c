/*
 * Thin wrapper over a Hashtable with string keys: put replaces any earlier value for a key, and
 * get returns null for absent keys.
 */
package unnamed;

import java.util.Hashtable;

public final class ValueMap {
    public Hashtable values;

    public ValueMap() {
        this.values = new Hashtable();
    }

    public final Object get(String key) {
        return this.values.get(key);
    }

    public final void put(String key, Object value) {
        if (this.values.containsKey(key)) {
            this.values.remove(key);
        }
        this.values.put(key, value);
    }
}
