/*
 * Parses a top-level declaration. When it is a SourceClass, expand runs a
 * TestComputeLexicalProjectionForClosureVariablesTransformer over each of its fields in list
 * order, then returns the same declaration object. Any other kind of top level passes through
 * unchanged. init binds the extension into the top-level map of the owner's parser.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.jasper.FieldInspector;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.tree.TopLevel;
import oracle.aurora.ncomp.tree.walkers.TestComputeLexicalProjectionForClosureVariablesTransformer;

class HYGIENIC_TopLevel extends ParserExtension
{
    /**
     * Owner whose parser supplies the top-level map.
     */
    TopLevelDefinitions topleveldefinitions;

    public HYGIENIC_TopLevel(){}
    public HYGIENIC_TopLevel(ParserExtension copy)
    {
        init(copy);
    }
    public ParserExtension init(String key, TopLevelDefinitions topleveldefinitions)
    {
        this.topleveldefinitions = topleveldefinitions;
        // bind to topLevel map
        ParserExtensionMap topLevelMap = topleveldefinitions.getParser().getTopLevelMap();
        init(key, topLevelMap);
        topLevelMap.bind(key, this);
        return this;
    }

    /**
     * Follows the field chain from getFirstField through getNextField until null, so a class with
     * no fields runs nothing; every field must be a SourceField or the cast fails.
     */
    public TopLevel expand(TopLevel topLevel)
    {
        if( topLevel instanceof SourceClass )
        {
            ClassDefinition cz = (SourceClass)topLevel;
            FieldInspector fi = new TestComputeLexicalProjectionForClosureVariablesTransformer();
            FieldDefinition fd = cz.getFirstField();
            while( fd != null )
            {
                // One inspector instance serves every field and is re-initialized with env before
                // each one.
                fi.init(env).run((SourceField)fd);
                fd = fd.getNextField();
            }
        }
        return topLevel;
    }

    public Object parse(Identifier key) throws IOException, SyntaxError
    {
        parser.scan();
        TopLevel topLevel = null;
        topLevel = parser.parseTopLevel();
        return expand(topLevel);
    }
}
