/*
 * Defines a statement macro that replaces itself with a block of all usage print-outs the option
 * and switch macros have queued in Options so far. It then drops that queue by setting it to null.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.Statement;

class Def_usage_info_Statement extends ParserExtension {
    Options options;

    public Def_usage_info_Statement() {
    }

    public Def_usage_info_Statement(ParserExtension prototype) {
        init(prototype);
    }

    public ParserExtension init(String name, Options options) {
        this.options = options;
        ParserExtensionMap map
          = options.getParser().getStatementMap();
        init(name, map);
        map.bind(name, this);
        return this;
    }

    /**
     * The parsed rewriteMe statement is discarded. Definitions parsed after this expansion are not
     * in the block, because the array is taken before the queue is dropped.
     */
    public Statement expand(Statement rewriteMe) {
      Statement[] printOuts = options.getUsagePrintOuts().toArray();
      options.setUsagePrintOuts(null);
      Statement replace = new CompoundStatement(0, (new StatementStack(1)).push(printOuts).toArray());
      return replace;
    }

    public Object parse(Identifier name) throws IOException, SyntaxError {
        parser.scan();
        return (Object) expand(parser.parseStatement());
    }

}
