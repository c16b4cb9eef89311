/*
 * Adds no behavior to DefineMacro; its three constructors pass a file, name, argument identifiers
 * and body, or a field definition with an optional file, straight to the superclass.
 */
package oracle.aurora.ncomp.tree.cpp;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * This class defines a #define value or #define macro.
 */

public
class PoundDefineMacro extends DefineMacro {

    public PoundDefineMacro(String file, Identifier name, Identifier args[], Syntax body) {
	super(file, name, args, body);
    }

    public PoundDefineMacro(FieldDefinition f) {
	super(f);
    }

    public PoundDefineMacro(FieldDefinition f, String file) {
	super(f, file);
    }

}
