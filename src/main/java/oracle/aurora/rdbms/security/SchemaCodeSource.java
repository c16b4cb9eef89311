package oracle.aurora.rdbms.security;

import java.net.URL;
import java.security.CodeSource;
import java.security.cert.Certificate;

import oracle.aurora.rdbms.Schema;

/**
 * The source of the code of a schema: the code is known by the schema
 * it was loaded from, not by a location.
 */
public class SchemaCodeSource extends CodeSource {

    private Schema schema;

    public SchemaCodeSource(Schema schema) {
	super((URL) null, (Certificate[]) null);
	this.schema = schema;
    }

    public Schema getSchema() {
	return schema;
    }

    /**
     * The user whose permissions the code has.
     */
    public Schema getUser() {
	return schema;
    }
}
