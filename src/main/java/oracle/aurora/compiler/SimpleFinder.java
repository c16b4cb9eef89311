package oracle.aurora.compiler;

/**
 * Implement a ClassFinder that only knows about a single class.
 */
public class SimpleFinder extends ClassFinderBase implements ClassFinder {
    /**
     * The external entity to look for.
     */
    ExternalEntity ee;
    /**
     * The fully qualified name of the external entity.
     */
    QName name;

    /**
     * Name and entity are taken as given; find(QName) dereferences name, so it must not be null.
     */
    public SimpleFinder(QName name, ExternalEntity ee) {
	this.name = name;
	this.ee = ee;
    }

    public ExternalEntity find(QName name) {
	ExternalEntity result = null;
	if (this.name.equals(name)) {
	    result = ee;
	}
	return result;
    }

    /**
     * Kind is checked before the name, so a kind mismatch returns null even for the matching name.
     */
    public ExternalEntity find(QName name, int kind) {
	ExternalEntity result = null;
	if (ee.isKind(kind)) {
	    result = find(name);
	}
	return result;
    }
}
