/*
 * Driver that feeds fixed inputs through the three evaluator levels and prints each input with its
 * output. The same expression list is reused at every level by wrapping it in a prefix and
 * postfix, so an expression also becomes a declaration statement or a listener command. Correct
 * inputs run first, and the error inputs, meant to provoke parse errors, follow unless they are
 * disabled.
 */
package oracle.aurora.java.eval;

public 
class Samples {

  static 
  public void main(String args[]) {
    System.out.println("\n\n *** *** Correct Input *** *** : \n\n");
    expressions();
    statements();
    listener();
    // Passing -noErrorInput as the first argument stops after the correct inputs.
    if ((args.length > 0) && args[0].equals("-noErrorInput")) return;
    System.out.println("\n\n *** *** Incorrect Input - should give errors *** *** : \n\n");
    expressionErrors();
    statementErrors();
    listenerErrors();
  }

  static
  void doit(JavaEvaluator eval, String input[], String prefix, String postfix) {
      System.out.println("\n *** Running " + eval + "\n");
      for (int i = 0; i < input.length; i++) {
          String line = prefix+ input[i] + postfix;
          System.out.println("\n   IN:\n" + line + "\n   OUT:");
          eval.readEvaluatePrint(line);
          // Flushing after each line keeps the evaluator's output next to its IN/OUT headers.
          System.out.flush();
      }
  }

  static String expressions[] = 
  { "3", "System.currentTimeMillis()"
    , "1 + 2 * 3"
    , "5 + 'd' / 4.5"
    , " $r3 + $r4 "
    , "\"\" + 1 + 'd' + (1 - 4)"
    , "Math.sqrt(9)" 
    , "Math.sqrt((double)9)"
    , "Math.sqrt($r5)"
    , "System.out.println(\"fffff\")" // output is printed
    , "System.out.println($r6)"
    , "new Float(5.5)"
    , "(double)5"
    , "(int)4.0"
    // can use reflection
    , "java.lang.Class.forName(\"java.lang.Object\").newInstance().hashCode()"
    , "java.lang.Float.valueOf(\"44.77\").toString().indexOf(\".\")"
    // conditionals work
    , "(1 == 2) ? \"weird\" : \"fair\""

  };

  static String expressionErrors[] = 
  { ">2", "error here, please +", "and error,,here()!!", "6%32834 error"
  };

  static String statements[] = 
  { "f();"
    , "{ String s = \"outer\";" +
      " { String s = \"inner\"; System.out.println(\"I see \" + s); }}"
    , "{ int i = 0; int j = 0;" +
      " while(i < 5) { j = 0;" +
      " while (j < 5) {" +
      " System.out.println(\"i=\" + i + \" j=\" + j); j = j + 1;" +
      "} i = i + 1; }" +
      "}"
  };

  static String statementErrors[] = 
  { "{ loser[}]"
    , "{ long loser  = new 4 ? 3 ; ]"
  };

  static
  String listenerInput[] = {
      "IMPORT java.lang.String"
      , "IMPORT oracle.aurora.ncomp.javac.RebindingBatchParser"
      , "EVAL new RebindingBatchParser()"
      , "IMPORT oracle.aurora.ncomp.java.Identifier"
      , "EXEC i = Identifier.lookup(\"ddd\");"
      , "REIFY_LISTENER"
      , "EVAL $r.evaluate(\"EVAL 5\")"
      , "REIFY_LISTENER"
      , "EVAL $r.getParser().getImports()"
  };

  static void
  expressions() {
      doit(new JavaEvaluator(), expressions, "", "");
  }

  static void
  statements() {
      JavaStatementEvaluator eval = new JavaStatementEvaluator();
      // Each expression becomes a declaration statement; for example, "3" is evaluated as "int val
      // = 3;", and the same evaluator then runs the block statements.
      doit(eval, expressions, "int val = ", ";");
      doit(eval, statements, "", "");
  }

  static void
  listener() {
      JavaListener eval = new JavaListener();
      // One listener serves all four runs: expressions go through EVAL, while declarations and
      // blocks go through the EXEC keyword.
      doit(eval, expressions, "EVAL ", "");
      doit(eval, expressions, "EXEC int val = ", ";");
      doit(eval, statements, "EXEC ", "");
      // The listenerInput lines already start with their keywords, so no prefix or postfix is
      // added.
      doit(eval, listenerInput, "", "");
  }

  static void
  expressionErrors() {
      doit(new JavaEvaluator(), expressionErrors, "", "");
  }

  static void
  statementErrors() {
      JavaStatementEvaluator eval = new JavaStatementEvaluator();
      doit(eval, expressionErrors, "int val = ", ";");
      doit(eval, statementErrors, "", "");
  }

  static void
  listenerErrors() {
      JavaListener eval = new JavaListener();
      doit(eval, expressionErrors, "EVAL ", "");
      doit(eval, expressionErrors, "EXEC int val = ", ";");
      doit(eval, statementErrors, "EXEC ", "");
  }

}
