package oracle.aurora.ncomp.macros;

import java.io.File;
import java.io.IOException;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ClassDeclarationStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.TopLevel;
import oracle.aurora.ncomp.tree.documentation.Documentation;

/**
 * Top-level macro that makes a trivial scripting class of a statement: the public class named
 * after the source file, whose main method runs the statement.
 */
class MAIN_TopLevel extends ParserExtension {

    Scripting scripting;

    public 
    MAIN_TopLevel () {
        super();        
    }

    public
    MAIN_TopLevel (ParserExtension parent) {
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
     * Boilerplate Java Source. class
     * <p>
     *    @MAIN <stmt>
     * <p>
     * gives, in Script.java, public class Script { public static void main(String[] args) <stmt> }
     **/

    public TopLevel
    expand(Statement body) {
	Identifier pkg = getParser().getPkg();
	// "dir/Script.java" gives Script
	String script = new File("" + env.getSource()).getName();
	if (script.indexOf('.') > 0)
	    script = script.substring(0, script.indexOf('.'));

	return new SourceClass(env, 1 /*public*/,
			       new ClassDeclaration(Identifier.lookup(pkg, Identifier.lookup(script))),
			       new Documentation("generated"), 0,
			       new ClassDeclaration(Identifier.lookup(Identifier.lookup(Identifier.lookup("java"),
											Identifier.lookup("lang")),
								      Identifier.lookup("Object"))),
			       new ClassDeclarationStack(0).toArray(),
			       getParser().getImports(),
			       pkg)
	    .add(env,
		 new SourceField(env, null, null,
				 9 /*public static*/,
				 Type.tMethod(Type.tVoid, new TypeStack(1).push(Type.tArray(Type.tString)).toArray()),
				 Identifier.lookup("main"),
				 new IdentifierStack(1).push(Identifier.lookup("args")).toArray(),
				 new IdentifierStack(0).toArray(),
				 body));
    }

    public Object 
    parse(Identifier token) 
	throws IOException, SyntaxError {
	// skip the <macro name> token
	parser.scan();
	return expand(parser.parseStatement());
    }    
}
