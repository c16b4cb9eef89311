/*
 * Evaluates one line of input as a top-level form of a parser extended with the listener keywords
 * registered by Macros. A form that parses to an EvalValue is evaluated against this listener, and
 * its result is returned. Any other top-level tree is returned as parsed.
 */
package oracle.aurora.java.eval;

import java.io.IOException;

import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.TopLevel;

/************************************************************/
//
//  Extensible Enviroment to evaluate java/jasper code
//
/************************************************************/

public class 
JavaListener 
  extends JavaStatementEvaluator
{
    static
    public void main(String args[]) {
        new JavaListener().readEvaluatePrintLoop(args);
    }

    public 
    JavaListener() {
        // Installs the Macros package on the parser, so that lines opening with its keywords reach
        // their ParserExtension handlers.
        getParser().extend("oracle.aurora.java.eval.Macros");
    }

    public
    Syntax
    evaluate(String line) throws SyntaxError, IOException {
        if(line.equals("")) // swallow an empty input
            return (null);
        resetParser(line);
        TopLevel result = getParser().parseTopLevel();
        // Any error reported during the parse aborts the line with a SyntaxError before anything
        // is evaluated.
        if (getEnv().getNumberOfErrors() > errors) {
            throw(new SyntaxError());
        }

        // Null and non-EvalValue results are returned unevaluated. An EvalValue fills its result
        // field when evaluated; for example, REIFY_LISTENER yields an ObjectExpression wrapping
        // this listener.
        if (result == null || !(result instanceof EvalValue))
            return(result);
        else {
            EvalValue answer = (EvalValue)result;
            answer.evaluate(this);
            return(answer.result);
        }
    }
}
