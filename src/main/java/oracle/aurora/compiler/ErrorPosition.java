package oracle.aurora.compiler;

// ErrorReporter methods use ErrorPosition objects to provide error information
public abstract class ErrorPosition {
    public int getLine() { return -1; }
    public int getColumn() { return -1; }
    public int getAbsolute() { return -1; }
    public ExternalEntity getSource() {return null;}
    public String getLineString() { return null; }
    public String getIdentification() { return null; }

    // This gives you an empty ErrorPosition
    public static ErrorPosition none() {
	// Every accessor of this position returns -1 or null.
	return new ErrorPosition() {};
    }
}
