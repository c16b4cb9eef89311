/*
 * Registers parser extensions for three macro names, DEF_GENERIC_FUNCTION, DEFINE_DYNAMIC_METHOD
 * and DEFINE_DYNAMIC_METHODS, each bound twice so it is handled in two syntactic contexts. glue
 * and name are static helpers for building identifiers and tree variables.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

import oracle.aurora.ncomp.javac.ParserExtensionPackage;
import oracle.aurora.ncomp.javac.RebindingBatchParser;
import oracle.aurora.ncomp.tree.Variable;

public class Macros extends ParserExtensionPackage {

    /**
     * Placed between the two parts by glue; being empty, glue("a", "b") yields "ab".
     */
    static String separator = "";

    static String glue (String x, String y)
    {
	return x + separator + y;
    }

    static Variable name (String id)
    {
	return Variable.makeNew(id);
    }

    private String DEF_GENERIC_FUNCTION_TopLevel;
    private String DEF_GENERIC_FUNCTION_Statement;
    private String DEFINE_DYNAMIC_METHOD_Statement;
    private String DEFINE_DYNAMIC_METHOD_Field;
    private String DEFINE_DYNAMIC_METHODS_Statement;
    private String DEFINE_DYNAMIC_METHODS_Field;

    public ParserExtensionPackage init (RebindingBatchParser parser) {
	// The base package is initialised with the parser before any handler registers against this
	// package.
	super.init(parser);
	new DEF_GENERIC_FUNCTION_TopLevel().init(makeName("DEF_GENERIC_FUNCTION"), this);
	new DEF_GENERIC_FUNCTION_Statement().init(makeName("DEF_GENERIC_FUNCTION"), this);
	new DEFINE_DYNAMIC_METHOD_Statement().init(makeName("DEFINE_DYNAMIC_METHOD"), this);
	new DEFINE_DYNAMIC_METHOD_Field().init(makeName("DEFINE_DYNAMIC_METHOD"), this);
	new DEFINE_DYNAMIC_METHODS_Statement().init(makeName("DEFINE_DYNAMIC_METHODS"), this);
	new DEFINE_DYNAMIC_METHODS_Field().init(makeName("DEFINE_DYNAMIC_METHODS"), this);
	return this;
    }
}
