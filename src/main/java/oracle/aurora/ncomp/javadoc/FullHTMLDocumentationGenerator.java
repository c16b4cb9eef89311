package oracle.aurora.ncomp.javadoc;

import oracle.aurora.ncomp.java.FieldDefinition;

/**
 * The HTML pages with every member of a class, the private and package ones too (all but
 * the static initializer).
 */

public
class FullHTMLDocumentationGenerator extends HTMLDocumentationGenerator {

    protected boolean documents(FieldDefinition f) {
	return !f.isInitializer();
    }
}
