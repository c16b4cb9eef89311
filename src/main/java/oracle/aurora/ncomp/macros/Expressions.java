/*
 * Groups seven expression macros, OR through WITH_FACTORY, into one parser extension package.
 */
package oracle.aurora.ncomp.macros;

import oracle.aurora.ncomp.javac.ParserExtensionPackage;
import oracle.aurora.ncomp.javac.RebindingBatchParser;

public class Expressions extends ParserExtensionPackage {
    private String OR_Expression;
    private String AND_Expression;
    private String NOT_Expression;
    private String IS_INSTANCE_Expression;
    private String TOPLEVEL_Expression;
    private String METHOD_Expression;
    private String WITH_FACTORY_Expression;
    
    /**
     * super.init(parser) runs first so this package holds its parser before each macro's init
     * receives the package. Each macro is registered under makeName applied to its keyword.
     */
    public ParserExtensionPackage init(RebindingBatchParser parser) {
        super.init(parser);
	new OR_Expression().init(makeName("OR"), this);
	new AND_Expression().init(makeName("AND"), this);
	new NOT_Expression().init(makeName("NOT"), this);
	new IS_INSTANCE_Expression().init(makeName("IS_INSTANCE"), this);
	new TOPLEVEL_Expression().init(makeName("TOPLEVEL"), this);
	new METHOD_Expression().init(makeName("METHOD"), this);
	new WITH_FACTORY_Expression().init(makeName("WITH_FACTORY"), this);
        return this;
    }
}
