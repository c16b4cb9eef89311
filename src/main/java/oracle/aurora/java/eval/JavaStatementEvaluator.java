/*
 * Evaluates a single Java statement or block per input line. The line is parsed into a Statement,
 * and an EvalWalker then follows it within the member lexical context supplied by State, a
 * synthetic void method.
 */
package oracle.aurora.java.eval;

import java.io.IOException;

import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;

/************************************************************/
//
//  Enviroment to evaluate java statements
//
/************************************************************/

public class 
JavaStatementEvaluator 
  extends JavaEvaluator
{
    static
    public void main(String args[]) {
        new JavaStatementEvaluator().readEvaluatePrintLoop(args);
    }

    public 
    JavaStatementEvaluator() {
        // Forces the lazy configuration to be built, which through computeConfiguration also
        // creates the BatchEnvironment before any parsing happens.
        getConfiguration();
    } 

    public
    Syntax
    evaluate(Statement value) {
        // Each call builds a new EvalWalker over this evaluator and the member lexical context,
        // and returns whatever its follow yields for the statement.
        return(new EvalWalker(
                      this,
                      getMemberLexicalContext()
                      ).follow(value));
    }

    public
    Syntax
    evaluate(String line) throws SyntaxError, IOException {
        if(line.equals("")) // swallow an empty input
            return (null);
        resetParser(line);
        Statement value = getParser().parseStatement();
        // A parse that reported errors is never evaluated; the caller gets a SyntaxError instead.
        if (getEnv().getNumberOfErrors() > errors) {
            throw(new SyntaxError());
        }
        return(evaluate(value));
    }

}
