/*
 * Parser extension package whose init creates one attribute macro handler per keyword. Each
 * handler gets a name built by makeName and this package as its owner, and the package returns
 * itself.
 */
package oracle.aurora.ncomp.macros;

import oracle.aurora.ncomp.javac.ParserExtensionPackage;
import oracle.aurora.ncomp.javac.RebindingBatchParser;

public class
Attributes extends ParserExtensionPackage {

    private String SLOT_Field;
    private String FRIENDLY_Field;
    private String PACKAGE_Field;
    private String CACHE_Field;
    private String LAZY_INSTANCE_SLOT_Field;
    private String FLAG_Field;
    private String IDENTIFIER_DECL_Field;
    private String IDENTIFIER_DECL_Statement;
    private String DECL_WITH_PROBE_INIT_Statement;
    private String COVARIANT_Field;

    public ParserExtensionPackage
    init(RebindingBatchParser forawk) {
	// Base initialisation with the parser runs first, before any handler is given this package.
	super.init(forawk);

	new Slot_Field().init(makeName("SLOT"), this);

	new FRIENDLY_Field().init(makeName("FRIENDLY"), this);
	new PACKAGE_Field().init(makeName("PACKAGE"), this);

	new Cache_Field().init(makeName("CACHE"), this);

	new Lazy_instance_slot_Field().init(makeName("LAZY_INSTANCE_SLOT"),this);

	new Flag_Field().init(makeName("FLAG"),this);

	new IDENTIFIER_DECL_Field().init(makeName("IDENTIFIER_DECL"), this);

	// IDENTIFIER_DECL is registered twice: once by a field handler and once by a statement
	// handler.
	new Identifier_Decl_Statement().init(makeName("IDENTIFIER_DECL"), this);

	new DECL_WITH_PROBE_INIT_Statement().init(makeName("DECL_WITH_PROBE_INIT"), this);

	new Covariant_Field().init(makeName("COVARIANT"), this);

	return this;
    }
};
