package oracle.aurora.rdbms;

/** Signals that a Schema could not be found.
 */

public class SchemaNotFoundException extends java.lang.Exception {
        public SchemaNotFoundException(){
	}
	public SchemaNotFoundException(String s){
	super(s);
	}
}
