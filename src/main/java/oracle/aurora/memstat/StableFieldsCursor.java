/*
 * Reads every non-primitive field value once at construction, and `get` returns the captured
 * value, so the traversal sees a snapshot of the object.
 */
package oracle.aurora.memstat;

import java.lang.reflect.Field;

import oracle.aurora.util.JRIExtensions;

/**
 * Use a Cursor to iterate over the non-primitive fields of an Object. The
 * field values are captured when the cursor is created.
 * 
 * @see Cursor
 */
class StableFieldsCursor extends FieldsCursor {
    /** Field values captured at construction */
    protected Object	nodes[];

    protected StableFieldsCursor() {
    }

    protected StableFieldsCursor(Object obj, Field fields[]) {
	super(obj, fields);
	this.nodes = new Object[fields.length];
        // `nodes[i]` matches `fields[i]`, so a cursor index selects the same field as in
        // `FieldsCursor`.
        for (int i = 0; i < fields.length; i++) {
	    this.nodes[i] = JRIExtensions.getField(obj, fields[i]);
	}
    }

    public Object get() {
	assertValid();
	return nodes[this.idx];
    }
}
