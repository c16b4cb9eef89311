package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.TopLevel;

/**
 * Top-level macro that gathers every remaining statement and hands them to MAIN_TopLevel, which
 * wraps them as a class.
 */
class CODE_TopLevel extends ParserExtension {
    //
    // CODE toplevel declaration marks the begining of a MAIN_TopLevel
    // trivial scripting class
    //

    Scripting scripting;

    public 
    CODE_TopLevel () {
        super();        
    }

    public
    CODE_TopLevel (ParserExtension parent) {
	super();
	init(parent);
    }

    public ParserExtension 
    init (String name, Scripting scripting) {
	this.scripting = scripting;
	ParserExtensionMap emap = scripting.getParser().getTopLevelMap();
	init(name, emap);
	emap.bind(name, this);
	return this;
    }

    /**
     * Boilerplate Java Source. method 
     * <p>
     *    @Code <stmt> ; <stmt> ; <stmt> ;
     * <p><p>
     **/

    public Object
    expand() {
	StatementStack cs = new StatementStack(10);
	// Collection stops at the first exception, including a syntax error, and statements parsed up
	// to that point are kept.
	try {
	    while (getParser().more()) {
                cs.push(getParser().parseStatement());
	    }
	} catch (Exception e) {
	}
	// now to make up this as a full-fledged class make it into a source method
	
	CompoundStatement cst = new CompoundStatement(0, 
						      new StatementStack(1)
						      .push(cs.toArray())
						      .toArray());
	// The statements are wrapped in a single compound block that serves as the method body.
	return new MAIN_TopLevel(this).expand(cst);
    }

    public Object 
    parse(Identifier token) 
	throws IOException, SyntaxError {
	// skip the <macro name> token
	parser.scan();
	return expand();
    }    
}
