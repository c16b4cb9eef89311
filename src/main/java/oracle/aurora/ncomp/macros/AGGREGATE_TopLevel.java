package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.jasper.GenAggregateConsructorClassTransformer;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.tree.TopLevel;

/**
 * Top-level macro: when the parsed declaration is a class, it is run through the aggregate
 * constructor transformer.
 */
class AGGREGATE_TopLevel extends ParserExtension {

    //
    // AGGREGATE toplevel declaration runs the aggregate constructor
    // transformer on the declared class
    //

    TopLevelDefinitions topleveldefinitions;

    public 
    AGGREGATE_TopLevel () {
        super();        
    }

    public
    AGGREGATE_TopLevel (ParserExtension parent) {
	super();
	init(parent);
    }

    public ParserExtension 
    init (String name, TopLevelDefinitions topleveldefinitions) {
	this.topleveldefinitions = topleveldefinitions;
	ParserExtensionMap emap = topleveldefinitions.getParser().getTopLevelMap();
	init(name, emap);
	emap.bind(name, this);
	return this;
    }

    /**
     * Aggregate Java Source for a class.
     * <p>
     *    @AGGREGATE class X { ... } 
     * <p><p>
     **/

    public TopLevel
    expand(TopLevel topLevel) {
        // Non-class top-level declarations pass through unchanged, with no transformation applied.
        if (topLevel instanceof SourceClass) {
	    new GenAggregateConsructorClassTransformer()
		.init(env)
		.run((SourceClass)topLevel);
	} 
        return topLevel;
    }

    //
    // Parser extension interaction
    //

    public Object 
    parse(Identifier token) 
	throws IOException, SyntaxError {
	// Drops the macro name, then parses the declaration it decorates.
	parser.scan(); // skip over the <macro name> token
	return expand(parser.parseTopLevel());
    }    
}
