/*
 * Prints generated Java source and tracks the layout as it goes: the current column, an
 * indentation level, a count of lines and an expression precedence level that callers set and
 * read. Text written through print(String) or print(Object) moves the column forward. indent()
 * starts a new line padded with spaces taken from a preallocated filler, then sets the column to
 * the indent. Callers nest with pushIndent/popIndent and check fits or columnsAvailable before
 * deciding to break a line. Punctuation helpers such as comma() and lparen() either break the line
 * or stay inline, following flags whose setters return the old value.
 */
package oracle.aurora.ncomp.javac;

import java.io.OutputStream;
import java.io.PrintStream;

import oracle.aurora.ncomp.java.Identifier;

public class
SourcePrintStream
extends PrintStream
{
    
    
    private int		indent;			// current indentation level
    private int		currentPrecedenceLevel;	// expression precedence level
    /**
     * Only indent() and indent(int) advance this, once for each line break they write; println and
     * text that contains breaks do not count.
     */
    private int         currentLineNumber	= 0;
    private int		indentFillerLen;	// length of character arrays used as filler for indenting
    private char[]	indentFiller;		// spaces used for indenting
    private int	        currentColumn;		// current output column (0=left margin)
    /**
     * The right margin used by fits, fitsInCurrentIndent and columnsAvailable; no method here
     * wraps text by itself.
     */
    private int         maxColumn	= 76;
    /**
     * The amount pushIndent and popIndent add or subtract; the two constructors start it at 1 and
     * 2.
     */
    private int         indentStep;
    
    public void
    setMaxColumn( int maxColumn )
    {
        this.maxColumn = maxColumn;
    }
    public int
    getMaxColumn()
    {
        return maxColumn;
    }
    public void
    setIndentStep( int indentStep )
    {
        this.indentStep = indentStep;
    }
    public int
    getIndentStep()
    {
        return indentStep;
    }
    
    private boolean	isVerboseFlag	= false;
    
    public void
    isVerbose( boolean flag )
    {
        isVerboseFlag = flag;
    }
    public boolean
    isVerbose()
    {
        return isVerboseFlag;
    }
    
    /**
     * indent() writes this text before the padding; init sets it to "\n".
     */
    private String	lineBreak;
    
    public void
    setLineBreak( String lineBreak )
    {
        this.lineBreak = lineBreak;
    }
    public String
    getLineBreak()
    {
        return lineBreak;
    }
    
    public
    SourcePrintStream( OutputStream out )
    {
        super( out );
        // The filler holds 400 spaces, so the indent must stay between 0 and 400 for makeFiller to
        // work.
        init( 0		// current indentation level
              ,1		// indentationStep
              ,0		// expression precedence level
              ,80*5	// 80-character, 5-level
              , 0	// current output column
              );
    }
    
    public
    SourcePrintStream( OutputStream out, boolean doFlush )
    {
        super( out, doFlush );
        init( 0		// current indentation level
              ,2		// indentationStep
              ,0		// expression precedence level
              ,80*5		// 80-character, 5-level
              , 0	// current output column
              );
    }
    
    
    /**
     * Resets the indent, step, precedence, column and line break, and rebuilds the filler; the
     * line count, maxColumn, verbosity, newline flags and printIdentifiers keep their values.
     */
    protected void
    init( int		initIndex
          ,int		initIndentStep
          ,int		initPrecedenceLevel
          ,int		initIndentFillerLen
          ,int		initCurrentColumn
          )
    {
        indent			= initIndex;
        indentStep		= initIndentStep;
        currentPrecedenceLevel     = initPrecedenceLevel;
        currentColumn		= initCurrentColumn;
        setLineBreak( "\n" );
        indentFillerLen		= initIndentFillerLen;
        indentFiller		= new char[indentFillerLen];
        for( int i=0; i < indentFillerLen; i++ ){
            indentFiller[i] = ' ';
        }
    }
    
    public void
    print( String s )
    {
        super.print( s );
        // The column grows by the full string length even when the string holds a line break, so
        // getCurrentColumn is exact only when line breaks come from indent().
        currentColumn += s.length();
    }
    
    public void
    print( Object o )
    {
        int length = o.toString().length();
        super.print( o );
        currentColumn += length;
    }
    
    public int
    getPrecedenceLevel()
    {
        return currentPrecedenceLevel;
    }
    
    public int
    setPrecedenceLevel( int level )
    {
        // Returns the level just stored, so the call can be used inside an expression.
        return currentPrecedenceLevel = level;
    }
    
    public int
    getIndent()
    {
        return indent;
    }
    
    public int
    getCurrentColumn()
    {
        return currentColumn;
    }
    
    public int
    columnsAvailable()
    {
        // This is negative once output passes the margin: column 80 with maxColumn 76 gives -4.
        return maxColumn - currentColumn;
    }
    
    public boolean
    fits( int neededColumns )
    {
        // The test is strict. With maxColumn 76, column 70 and 6 columns needed it reads 76 > 76,
        // which is false, so the text must end before the margin column.
        return maxColumn > currentColumn + neededColumns;
    }
    
    public boolean
    fitsInCurrentIndent( int neededColumns )
    {
        // Ignores the current column and asks whether the text would fit on a new line started by
        // indent(). For example, indent 8 plus 60 needed is 68, which is under 76.
        return maxColumn > indent + neededColumns;
    }
    
    final private String
    makeFiller()
    {
        // new String throws StringIndexOutOfBoundsException when indent is negative or greater
        // than the filler length.
        return new String( indentFiller, 0, indent );
    }
    
    final public int
    indent()
    {
        // The break is written first and then the padding, so the new line begins at column
        // indent; the column is assigned directly, not counted through print.
        super.print( getLineBreak() );
        super.print( makeFiller() );
        currentColumn = indent;
        ++currentLineNumber;
        return currentColumn;
    }
    
    final public int
    indent( int times )
    {
        // Builds the break and padding once and writes them times times. With times 0 nothing is
        // written, but the column is still set to the indent.
        String s = getLineBreak()+makeFiller();
        for( int i = 0; i < times; ++i ){
            ++currentLineNumber;
            super.print( s );
        }
        return currentColumn = indent;
    }
    
    public int
    setIndent( int newIndent )
    {
        indent = newIndent;
        return indent;
    }
    
    public int
    setIndentToPoint()
    {
        // Lines that follow line up under the current position; after "foo(" is printed at column
        // 12, continuation lines start at column 12.
        return indent = currentColumn;
    }
    
    public int
    pushIndent()
    {
        // push and pop only add and subtract indentStep, so every pushIndent needs a matching
        // popIndent to get back to the earlier level.
        return indent += indentStep;
    }
    
    public int
    popIndent()
    {
        return indent -= indentStep;
    }
    
    public char[]
    getIndentFiller()
    {
        // Returns the field itself, so writing to the array changes the padding that indent()
        // writes.
        return indentFiller;
    }
    
    public int
    getCurrentLineNumber()
    {
        return currentLineNumber;
    }
    
    private boolean	mcallIsNewline;
    /**
     * When mcallIsNewline is set, each method-call dot starts a new indented line, which puts one
     * call per line in a chain.
     */
    public SourcePrintStream
    mcall()
    {
        if( mcallIsNewline ){
            indent();
        }
        print( "." );
        return this;
    }
    public boolean
    mcallIsNewline( boolean flag )
    {
        // Returns the previous setting so a caller can switch the flag for one construct and put
        // it back afterwards; the lparen, plusOp and comma setters work the same way.
        boolean oldFlag = mcallIsNewline;
        mcallIsNewline = flag;
        return oldFlag;
    }
    
    private boolean	lparenIsNewline;
    public SourcePrintStream
    lparen()
    {
        if( lparenIsNewline ){
            indent();
        }
        print( "(" );
        return this;
    }
    public boolean
    lparenIsNewline( boolean flag )
    {
        boolean oldFlag = lparenIsNewline;
        lparenIsNewline = flag;
        return oldFlag;
    }
    
    private boolean	plusOpIsNewline;
    public SourcePrintStream
    plusOp()
    {
        if( plusOpIsNewline ){
            // In newline mode the operator ends the current line and the right operand starts on
            // the next indented line.
            print( " +" );
            indent();
        }
        else {
            print( " + " );
        }
        return this;
    }
    public boolean
    plusOpIsNewline( boolean flag )
    {
        boolean oldFlag = plusOpIsNewline;
        plusOpIsNewline = flag;
        return oldFlag;
    }
    
    
    private boolean	commaIsNewline;
    public SourcePrintStream comma()
    {
        if( commaIsNewline ){
            print( "," );
            indent();
        }
        else {
            print( ", " );
        }
        return this;
    }
    public boolean commaIsNewline( boolean flag )
    {
        boolean oldFlag = commaIsNewline;
        commaIsNewline = flag;
        return oldFlag;
    }
    
    //--------------------------------------------------------------------------
    
    static public final int UNQUALIFIED	= 0;
    static public final int QUALIFIED	= 1;
    
    /**
     * Public and not checked: 1 (QUALIFIED) prints the identifier's full toString form, and any
     * other value takes the default branch and prints only its name.
     */
    public int printIdentifiers = UNQUALIFIED;
    
    public void
    printIdentifier( Identifier id )
    {
        switch( printIdentifiers ){
            case SourcePrintStream.QUALIFIED:	
                print( id.toString() );
                break;
            default:	
                print( id.getName().toString() );
                break;
        }
    }
    
}
