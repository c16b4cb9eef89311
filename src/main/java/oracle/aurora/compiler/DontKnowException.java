package oracle.aurora.compiler;

// Thrown when a finder cannot answer a question.
public class DontKnowException extends java.lang.Exception {
  public DontKnowException (String description) {
    super(description);
  }
}
