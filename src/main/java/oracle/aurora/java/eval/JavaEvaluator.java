/*
 * Interactive Java expression evaluator. The loop reads trimmed lines and parses each as an
 * expression. It folds each expression with a fresh EvalWalker over this shared State, prints the
 * result, and records it in the environment as $r, $rr, $rrr and $ followed by the line count. A
 * line has failed to parse when the environment's error count rises above the count saved before
 * that line. The loop ends at end of input, on the quit word, or once go is false.
 */
package oracle.aurora.java.eval;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringBufferInputStream;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Imports;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Syntax;

public class JavaEvaluator extends State
{
  /**
   * Checked before each prompt; setting it false ends the loop before the next line is read.
   */
  private boolean go = true ;
  public boolean go() { return go ; }
  public void go( boolean b ) { go = b; }

  /**
   * The loop sets this true only when both streams are the process console.
   */
  private boolean needPropmt = false;
  public boolean needPropmt() { return needPropmt  ; }
  public void needPropmt( boolean b ) { needPropmt  = b; }

  private String quitWord = null;
  public  void setQuitWord( String  b ) { quitWord = b; }
  public  String getQuitWord() { return quitWord ; }

  /**
   * Shown in the prompt and used in the $ result names; it advances after every line, failed ones
   * included.
   */
  private int count = 1 ;
  public void setCount ( int i ) { count = i ; }
  public int getCount() { return count; }

  // the number of errors before the line; the environment counts them over the whole session
  protected int errors = 0;

  /**
   * Snapshots the error count, then reinitializes the parser on the new text while keeping its
   * environment and imports, so classes imported by earlier lines stay visible.
   */
  protected void
  resetParser(String s) throws IOException
  {
    errors = getEnv().getNumberOfErrors();
    Environment env = getParser().getEnvironment() ;
    Imports imports = getParser().getImports() ;
    BufferedInputStream is = new BufferedInputStream( new StringBufferInputStream(s) );
    getParser().initialize( env , is );
    getParser().setImports(imports);
    env.setSource( new StringBufferInputStream(s) );
    return;
  }

  public
  JavaEvaluator(){}

  public static void
  main(String[] argv )
  {
      new JavaEvaluator().readEvaluatePrintLoop(argv);
  }

  /**
   * Each call gets a new walker; values that outlive a line live in the State's environment, which
   * the walker's getVariableValue falls back to.
   */
  public Syntax evaluate ( Expression e )
    {
      return new EvalWalker ( this , getMemberLexicalContext() ).follow ( e );
    }
  public Syntax evaluate ( String s )
    throws SyntaxError , IOException
  {
      // Empty input yields null, which the loop prints and records as that line's result.
      if (s.equals(""))return null;
      resetParser(s);
      Expression e  = getParser().parseExpression() ;
      // An error count above the snapshot taken in resetParser means this line added errors.
      if ( getEnv().getNumberOfErrors() >errors)throw new SyntaxError() ;
      return evaluate(e);
  }

  protected void
  propmt( int count, String purple)
    {
        if(needPropmt()){
            getOut().print(""+count+purple);
            getOut().flush() ;
        }
        return ;
    }
    protected String
    nextInput()
      {
        DataInputStream in = new DataInputStream( getIn() );
        try{
            String line = in.readLine();
            if (line != null) line=line.trim();
            return line;
        } catch( Exception e) {
            e.printStackTrace( getOut());
            return null;
        }
    }
   public void output ( String s ) {
    getEnv().output(s);
  }
    /**
     * Reports only when the environment counts more errors than before the line; the exception
     * argument is not used.
     */
    public void reportErrors( Exception e )
     {
       Environment env = getEnv() ;
       if ( env.getNumberOfErrors() >errors)
        getConfiguration().reportErrors();
       return ;
     }

  public void
  readEvaluatePrintLoop( String[] argv )
    {
        // The first argument, when given, replaces the default quit word.
        setQuitWord( argv.length>0 ? argv[0] : "quit");
        // Prompts appear only on the console streams; redirected input and output run without
        // them.
        needPropmt ( getIn() == System.in  && getOut() == System.out ) ;
        while( go() == true ){
            propmt(getCount(),"> ");
            String line = nextInput();
            if( line == null || line.equals( getQuitWord() ) ) break;
            readEvaluatePrint ( line );
        }
        getOut().println("bye");
    }

    public void readEvaluatePrint( String line )
    {
        // A failed line is not recorded, but the count still advances, so its $ name stays unset.
        try{
            Syntax result = evaluate( line );
            trackResults(getCount(), result);
            getOut().println( result );
        } catch ( SyntaxError e) {
            reportErrors( e );
        } catch ( Exception e) {
            e.printStackTrace(getOut()) ;
        }
        setCount(getCount() + 1);
    }

    protected void trackResults(int count, Syntax result) {
       Environment env = getEnv() ;
       env.setValue( "$rrr" , env . getValue ( "$rr" ) );
       env.setValue( "$rr"  , env . getValue ( "$r"  ) );
        env.setValue(  "$r"  , result );
        env.setValue( "$r"+count , result );
    }
    
    /**
     * Returns a two-element array holding the tag first, then the value.
     */
    static final Expression [] makeValuePair
      ( Expression tag , Expression Value) 
    {
      return new Expression [] {
	tag , Value
      }; 
    }
}
