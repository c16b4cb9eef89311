/*
 * Holds comment text as a syntax node and prints it as a block comment with a prefix on each line.
 * makeNew picks the concrete class: text that starts with a dot and a type word selects a
 * Documentation subclass loaded by name, and any other text gives a plain instance. constructor
 * turns the text into an expression, and the text becomes a DocumentationTemplate when it contains
 * an escape.
 */
package oracle.aurora.ncomp.tree.documentation;

import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Syntax;

public
class Documentation extends Syntax {

    /**
     * Text containing the template escape is parsed into a DocumentationTemplate, whose
     * constructor adds its segments together; any other text is passed to Syntax.make unchanged.
     */
    public static Expression make(String text) {
	if (DocumentationTemplate.isTemplate(text)) {
	    return new DocumentationTemplate(text).constructor();
	}
	return Syntax.make(text);
    }

    private String text;

    public String setText(String text) { return this.text = text; }
    public String getText() { return text; }

    public Documentation(String text) {
	super();
	this.text = text;
    }

    public Documentation() {
	super();
    }

    public Documentation init(String text) {
	this.text = text;
	return this;
    }

    public String toString() { return getText(); }

    public static String toString(Documentation me) {
	return me==null ? null : me.toString();
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    // Print the documentation as a comment.
    //

    public void print(SourcePrintStream out) {
	printComment(out, "/**", " * ", " */");
    }

    protected void printLeadingNewLines(SourcePrintStream out) {
	out.indent();
    }

    public void printComment(SourcePrintStream out,
			     String startLine,
			     String middleLines,
			     String endLine) {
	String s = text;
	if (s != null) {
	    printLeadingNewLines(out);
	    printComment(out, startLine, middleLines, endLine, s);
	}
    }

    public static void printComment(SourcePrintStream out, String startLine, String middleLines, String endLine, String text) {
	if (text != null) {
	    String s = text;
	    if (s.indexOf('\n') >= 0) {
		int n = 0, i = 0;
		while (true) {
		    i = s.indexOf('\n');
		    if (i < 0)
			break;
		    out.print((n++ == 0 ? startLine : middleLines) +
			      s.substring(0, i));
		    s = s.substring(i+1);
		    out.indent();
		}
		if (s.length() > 0) {
		    out.print(middleLines + s); // text left after the last newline
		    // With an empty endLine the indent is skipped, so nothing follows the last text line.
		    if (!endLine.equals("")) {
			out.indent();
		    }
		}
		out.print(endLine);
	    } else {
		out.print(startLine + s + endLine);
	    }
	}
    }

    ////////////////////////////////////////////////////////////////////////////////

    public Expression constructor() {
	return makeConstructorCall(make(getText()));
    }

    /**
     * Uppercases only the first character; an empty string makes substring throw.
     */
    static String capitalize(String s) {
	return s.substring(0,1).toUpperCase().concat(s.substring(1));
    }

    static String typeToDocumentationClassName(String t) {
	return "oracle.aurora.ncomp.tree.documentation." + capitalize(t) + "Documentation";
    }

    /**
     * Given ".param x\ny", the type word is "param" and the text kept is "\ny", newline included,
     * so the class tried is oracle.aurora.ncomp.tree.documentation.ParamDocumentation. A newline
     * is looked for before a space, so ".a b\nc" takes "a b" as the type word.
     */
    public static Documentation makeNew(String s) {
	Documentation result;
	if (s == null) return null;
	// The string starts with a . if this is supposed to be one of our typed documentation objects.
	int n = 0;
	if (s.startsWith(".") && (((n = s.indexOf('\n')) >= 0) || ((n = s.indexOf(' ')) >= 0))) {
	    String t = s.substring(1,n);
	    s = s.substring(n);			// pick up the newline or space into the string
	    result = makeNewOfType(t).init(s);
	} else {
	    result = new Documentation(s);
	}
	return result;
    }

    /**
     * Any failure to find, instantiate or cast the class falls back to a plain Documentation, so
     * an unknown type word loses only its subclass and the text is kept.
     */
    private static Documentation makeNewOfType(String t) {
	try {
	    return (Documentation)Class.forName(typeToDocumentationClassName(t)).newInstance();
	} catch (Exception anything) {
	    return new Documentation();
	}
    }

    ////////////////////////////////////////////////////////////////////////////////

    public static String dash =       "------------------------------------------------------------------------------";
    public static String stars =      "******************************************************************************";
    public static String semicolons = ";;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;";
    public static String bars =       "//////////////////////////////////////;//////////////////////////////////////;";

    public static void main(String[] args) {
	// In the argument, | stands for a newline and - for a space, so typed and multi-line text can
	// be tried from the command line.
	Documentation d = Documentation.makeNew(args[0].replace('|','\n').replace('-',' '));
	System.out.println("" + d.getText());
	System.out.println("" + d);
	System.out.println("" + d.constructor());
    }

}
