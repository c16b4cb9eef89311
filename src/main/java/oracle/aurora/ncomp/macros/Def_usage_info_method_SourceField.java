/*
 * Defines a member-level macro that turns its name into a method declaration whose body prints
 * every usage line queued so far in Options. It is bound in the source-field map of the Options
 * parser, and parse reads the method name and a statement before calling expand. The queue is only
 * read here, not cleared, so the statement-level usage macro can still consume the same lines
 * later.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.Statement;

class Def_usage_info_method_SourceField extends ParserExtension {
    Options options;

    public Def_usage_info_method_SourceField() {
    }

    public Def_usage_info_method_SourceField(ParserExtension prototype) {
        init(prototype);
    }

    public ParserExtension init(String name, Options options) {
        this.options = options;
        ParserExtensionMap map
          = options.getParser().getSourceFieldMap();
        init(name, map);
        map.bind(name, this);
        return this;
    }

    /**
     * Builds a method with descriptor ()V, modifier bits 4 (protected) and two empty identifier
     * arrays, whose body is a block of the queued print-outs. The parsed pitch statement is not
     * used.
     */
    public SourceField expand(Identifier fieldName, Statement pitch) {
          Type type = Type.tMethod(Type.tType("V"), (new TypeStack(0)).toArray());
          Statement[] printOuts = options.getUsagePrintOuts().toArray();
          SourceField setter
            = new SourceField(env,
                              null,
                              null, 
                              4, 
                              type, 
                              fieldName, 
                              (new IdentifierStack(0)).toArray(),
                              (new IdentifierStack(0)).toArray(), 
                              new CompoundStatement(0, (new StatementStack(1)).push(printOuts).toArray()));
          return setter;
    }
    
    public Object parse(Identifier name) throws IOException, SyntaxError {
        parser.scan();
        return (Object) expand(parser.parseIdentifier(), parser.parseStatement());
    }

}
