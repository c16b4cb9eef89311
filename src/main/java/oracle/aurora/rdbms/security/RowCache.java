package oracle.aurora.rdbms.security;

import java.security.Permission;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import oracle.aurora.vm.IdNotFoundException;

/**
 * All rows of a policy table, by grantee and permission class, so that a
 * schema's permissions of one type are found without a query. It holds
 * numbers, strings and classes only, so it can be kept as shared data.
 * A row whose permission class cannot be found is left out, as a query
 * of the table would not match it either.
 */
class RowCache {

    /** grantee number -> (permission class -> Vector of RowInCache) */
    private Hashtable bySchema = new Hashtable();

    RowCache(Iterator rows) {
	while (rows.hasNext()) {
	    PolicyTable.Row row = (PolicyTable.Row) rows.next();
	    try {
		add(new RowInCache(row, row.permissionClass()));
	    }
	    catch (IdNotFoundException ex) {
	    }
	    catch (ClassNotFoundException ex) {
	    }
	}
    }

    private void add(RowInCache row) {
	Long schema = new Long(row.schema);
	Hashtable byClass = (Hashtable) bySchema.get(schema);
	if (byClass == null) {
	    byClass = new Hashtable();
	    bySchema.put(schema, byClass);
	}
	Vector rows = (Vector) byClass.get(row.permissionClass);
	if (rows == null) {
	    rows = new Vector();
	    byClass.put(row.permissionClass, rows);
	}
	rows.addElement(row);
    }

    /**
     * The rows granted to or restricting the schema for the class.
     */
    Iterator rows(long schema, Class permissionClass) {
	Vector rows = null;
	Hashtable byClass = (Hashtable) bySchema.get(new Long(schema));
	if (byClass != null)
	    rows = (Vector) byClass.get(permissionClass);
	if (rows == null)
	    rows = new Vector();
	return rows.iterator();
    }

    /**
     * A row and the class of its permission.
     */
    static class RowInCache extends PolicyTable.RowData {
	Class permissionClass;

	RowInCache(PolicyTable.RowData row, Class permissionClass) {
	    super(row);
	    this.permissionClass = permissionClass;
	}

	Permission instantiate() throws InstantiationException {
	    return instantiate(permissionClass);
	}
    }
}
