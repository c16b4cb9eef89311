package oracle.aurora.compiler;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A mapping from level information and option name to value,
 * where the value and level information are both supplied as strings.
 *
 * <p>
 * This is a dictionary backed case of OptionTable.
 */
public class DictionaryOptionTable
extends OptionTable {
    Dictionary levels;

    DictionaryOptionTable(Dictionary levels) {
	if (levels == null)
	    levels = new Hashtable();
	this.levels = levels;
    }

    protected Enumeration getValues(String where, String name) {
	return new LookupState(where, name);
    }

    /*
     * Remove the values of an option in a particular location.
     */
    protected void resetValues(String where, String name) {
	LookupState values = new LookupState(where, name);
	while (values.hasMoreElements()) {
	    // Removing the current key does not affect the walk, because the next value has already
	    // been looked up.
	    levels.remove(values.getKey());
	    values.nextElement();
	}
    }

    /*
     * Add a value to the end of those of an option in a particular location.
     */
    protected void addValue(String where, String name, String value) {
	LookupState values = new LookupState(where, name);
	while (values.hasMoreElements())
	    values.nextElement();
	// Appends by using the first free numbered key after the existing values.
	levels.put(values.getKey(), value);
    }

    
    class LookupState
    implements Enumeration {
	String level;
	String id;
	int n = 0;
	String value;
	LookupState(String level, String id) {
	    this.level = level;
	    this.id = id;
	    n = 0;
	    lookup();
	}

	/**
	 * Key scheme: the first value is "level/id", and later ones are "level/id/1", "level/id/2",
	 * and so on.
	 */
	String getKey() {
	    String key = level + "/" + id;
	    if (n > 0)
		key = key + "/" + n;
	    return key;
	}

	void lookup() {
	    // Values form a dense run of keys; a missing index ends the enumeration.
	    value = (String) DictionaryOptionTable.this.levels.get(getKey());
	}

	public boolean hasMoreElements() {
	    return value != null;
	}

	public Object nextElement() {
	    String result = value;
	    if (result != null) {
		++n;
		lookup();
	    }
	    return result;
	}
    }
}
