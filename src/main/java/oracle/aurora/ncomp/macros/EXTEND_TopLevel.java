/*
 * Defines a top-level macro that switches on another parser extension package while the source is
 * being parsed. It is bound by init in the top-level map of the TopLevelDefinitions parser. Parse
 * reads a package identifier and a statement and passes them to expand.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.TopLevel;
import oracle.aurora.ncomp.tree.TopLevelSplicer;

class EXTEND_TopLevel extends ParserExtension {
    TopLevelDefinitions topLevelDefinitions;

    public EXTEND_TopLevel() {
    }

    public EXTEND_TopLevel(ParserExtension prototype) {
        init(prototype);
    }

    public ParserExtension init(String name, TopLevelDefinitions topLevelDefinitions) {
        this.topLevelDefinitions = topLevelDefinitions;
        ParserExtensionMap map
          = topLevelDefinitions.getParser().getTopLevelMap();
        init(name, map);
        map.bind(name, this);
        return this;
    }

    /**
     * The extension is applied as a side effect during expansion. The body statement is ignored,
     * and the returned splicer is built only from a label such as extension foo.
     */
    public TopLevel expand(Identifier extensionPackage, Statement body) {
        getParser().extend(extensionPackage.toString());
        return new TopLevelSplicer("extension " + extensionPackage);
    }
    
    public Object parse(Identifier name) throws IOException, SyntaxError {
        parser.scan();
        return (Object) expand(parser.parseIdentifier(), parser.parseStatement());
    }

}
