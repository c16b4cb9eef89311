/*
 * Parses a Java fragment given as a string or file for an outer RebindingBatchParser, with named
 * keys bound to tree objects built beforehand. bind picks the extension map that matches the bound
 * object's kind and registers a Reifier under the key, or a GentleReifier for identifiers.
 * parseFieldAdd and parseFields add fields to the outer parser's current class. parseTopLevels
 * parses with the outer parser's package, imports and class list and writes them back afterwards.
 */
package oracle.aurora.ncomp.javac;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;

import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Statement;

public class
Template
    extends SharpRebindingBatchParser
{
    /**
     * The checks run in this order and the first match wins; an unknown type, null included,
     * prints a message and falls back to the identifier map.
     */
    private ParserExtensionMap
    getMap( Object arg )
    {
        if( arg instanceof Identifier ){
            return getIdentifierMap();
        }
        if( arg instanceof Expression ){
            return getExpressionMap();
        }
        if( arg instanceof Type ){
            return getTypeMap();
        }
        if( arg instanceof Statement ){
            return getStatementMap();
        }
        if( arg instanceof FieldDefinition ){
            return getFieldMap();
        }
        if( arg instanceof ClassDefinition ){
            return getTopLevelMap();
        }
        
        System.out.println("-- getMap: unknown argument type: "+arg);
        return getIdentifierMap();	// punt..
    }
    
    public Template
    bind( String key, Object mappedObject )
    {
        ParserExtensionMap map = getMap( mappedObject );
        map.bind( key, new Reifier( key, map, mappedObject ) );
        return this;
    }
    
    /**
     * Picked at compile time for arguments whose static type is Identifier; it registers a
     * GentleReifier in place of a Reifier.
     */
    public Template
    bind( String key, Identifier mappedIdentifier )
    {
        ParserExtensionMap map = getMap( mappedIdentifier );
        map.bind( key, new GentleReifier( key, map, mappedIdentifier ) );
        return this;
    }
    
    public
    Template()
    {
        super();
    }
    
    /**
     * The outer parser whose environment, current class and top-level state are borrowed; the
     * no-argument constructor leaves it null, and parseTopLevels needs it set.
     */
    RebindingBatchParser	parser;
    
    public
    Template(
             RebindingBatchParser	arg_parser
             ,Environment arg_env
             ,InputStream arg_in
             )
    {
        super();
        // An IOException from initialize is rethrown unchecked, since no template can be set up.
        try {
            initialize( arg_env, arg_in );
        }
        catch( IOException e ){
            throw new RuntimeException( e.toString() );
        }
        parser	= arg_parser;
    }
    
    public
    Template(
             RebindingBatchParser	arg_parser
             ,String arg_string
             )
    {
        // Reads the template from the string, using the outer parser's environment.
        this( arg_parser, arg_parser.getEnvironment(),
             new BufferedInputStream( new StringBufferInputStream( arg_string ) )
             );
    }
    
    public
    Template(
             RebindingBatchParser	arg_parser
             ,FileInputStream arg_in
             )
    {
        this( arg_parser, arg_parser.getEnvironment(),
             new BufferedInputStream( arg_in )
             );
    }
    
    public
    Template(
             RebindingBatchParser	arg_parser
             ,String arg_string
             ,String[] arg_keys
             ,Object[] arg_objs
             )
    {
        this( arg_parser, arg_string );
        // Arrays of different lengths leave the template parsed but with no bindings at all.
        if( arg_keys.length != arg_objs.length )return;
        for( int i=0; i < arg_keys.length; i++ ){
            // Overloads are chosen by static type, so the cast is what selects the Identifier
            // overload and its GentleReifier.
            if( arg_objs[i] instanceof Identifier ){
                bind( arg_keys[i], (Identifier)arg_objs[i] );
            } else {
                bind( arg_keys[i], arg_objs[i] );
            }
        }
    }
    
    public void
    parseFieldAdd()
        throws SyntaxError, IOException
    {
        // On the first field, with no class set yet, this takes the outer parser's current class;
        // when there is none it reports "no.class" at pos.
        if( sourceClass == null ){
            SourceClass cls = parser.getCurrentClass();
            if( cls == null ){
            System.out.println("-- parseField: no class: "+cls);
                env.error( pos, "no.class" );
            }
            sourceClass = cls;
        }
        super.parseFieldAdd();
    }
    
    public FieldDefinition
    parseFields()
        throws SyntaxError, IOException
    {
        // Parses fields until the input runs out, then returns the first field of the current
        // class.
        while( more() ){
            parseFieldAdd();
        }
        return getCurrentClass().getFirstField();
    }
    
    public Template
    parseTopLevels()
        throws SyntaxError, IOException
    {
        // Works on the outer parser's package, imports and class list, then copies them back, so
        // the outer parser stays in step even if the parse replaced any of these references.
        pkg		= parser.pkg;
        imports		= parser.imports;
        classes		= parser.classes;
        parseFileNoExtensions();
        parser.pkg	= pkg;
        parser.imports	= imports;
        parser.classes	= classes;
        
        return this;
    }
}
