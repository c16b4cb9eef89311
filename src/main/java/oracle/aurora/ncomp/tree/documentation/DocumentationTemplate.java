/*
 * Splits documentation text at escapes of the form _{expr} into alternating plain strings and
 * parsed expressions, held on the segments stack. toString joins them back together for display.
 * constructor chains them with additions into one expression, so each embedded expression becomes
 * an operand.
 */
package oracle.aurora.ncomp.tree.documentation;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.RebindingBatchParser;
import oracle.aurora.ncomp.javac.Template;
import oracle.aurora.ncomp.tree.AddExpression;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.Syntax;

/**
 * This subtype of Documentation lets you put an _{Expression} inside the comment text.
 * The text is split into plain string segments and parsed expression segments.
 */

public
class DocumentationTemplate extends Documentation {

    /**
     * For plain text chop never runs and segments stays empty, so toString and constructor fall
     * back to the whole text.
     */
    public DocumentationTemplate(String text) {
	super(text);
	if (isTemplate(text)) {
	    chop(text);
	}
    }

    private Stack scratch = null;

    public Stack getSc() {
	if (scratch == null)
	    scratch = computeScratch();
	return scratch;
    }

    private Stack computeScratch() {
	return new Stack();
    }

    private Stack stack = null;

    public void setS(Stack stack) {
	this.stack = stack;
    }

    public Stack getS() {
	return stack;
    }

    /**
     * Filled once by chop during construction and created lazily on first read, so getSegments
     * never returns null.
     */
    private Stack segments = null;

    public void setSegments(Stack segments) {
	this.segments = segments;
    }

    public Stack getSegments() {
	if (segments == null)
	    segments = computeSegments();
	return segments;
    }

    private Stack computeSegments() {
	return new Stack();
    }

    ////////////////////////////////////////////////////////////////////////////////

    public static String escapeStarter = "_{";
    public static String escapeEnder = "}";

    public static boolean isTemplate(String s) {
	return s != null && s.indexOf(escapeStarter) > -1;
    }

    /**
     * For "Hi _{name}!" this pushes "Hi ", the expression parsed from name, then "!"; text "_{a}"
     * gives "", a, "". The ender matched is the first } after the starter, so escapes cannot nest.
     */
    private void chop(String s) {
	int i, j = 0;
	Stack segments = getSegments();

	// Chop s into pieces that are constants and expressions.
	// If s consists solely of escaped parts, then the segments
	// will be empty strings and escaped parts.
	try {
	    while ((i = s.indexOf(escapeStarter)) > -1) {
		j = s.indexOf(escapeEnder, i);
		if (j < 0)
		    break;
		Object expr = new Template(new RebindingBatchParser(),
					   s.substring(i+escapeStarter.length(),j)).parseExpression();
		segments.push(s.substring(0, i)); // the plain string that precedes the escape
		segments.push(expr);
		s = s.substring(j + escapeEnder.length()); // put s to the right of escapeEnder
	    }
	} catch (SyntaxError anything) {
	} catch (IOException uhoh) {
	}
	// The text after the last escape is always pushed, even when empty, so segments alternate
	// string, expression, and end with a string.
	segments.push(s);

    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    // Do these on a template version of documentation.
    //

    public String toString() {	// concatenate the segments into one string
	// Empty only when the text had no escape, because chop always pushes at least its trailing
	// segment.
	Vector segments = getSegments();
	if (segments.size() == 0) {
	    return getText();
	}
	StringBuffer result = new StringBuffer();
	for (Enumeration e = segments.elements(); e.hasMoreElements(); ) {
	    result.append("" + e.nextElement());
	}
	return result.toString();
    }

    public Expression constructor() {	// build an expression adding up the segments of the comment
	Vector segments = getSegments();
	if (segments.size() == 0) {
	    return make(getText());
	} else {
	    // Starts from an empty-string expression and folds left, so segments "Hi ", name, "!"
	    // become ((("" + "Hi ") + name) + "!").
	    Expression result = Syntax.make("");
	    for (Enumeration e = segments.elements(); e.hasMoreElements(); ) {
		Object o = e.nextElement();
		Expression r = null;
		if (o instanceof String) {
		    r = Syntax.make((String)o);
		} else if (o instanceof Expression) {
		    r = (Expression)o;
		} else {
		    r = make(" <bad item: " + o + ">");
		}
		result = new AddExpression(0, result, r);
	    }
	    return result;
	}
    }

    ////////////////////////////////////////////////////////////////////////////////

    public static void main(String[] args) {
	DocumentationTemplate d = new DocumentationTemplate(args[0]);
	System.out.println("" + d.getText());
	System.out.println("" + d);
	System.out.println("" + d.constructor());
    }

}
