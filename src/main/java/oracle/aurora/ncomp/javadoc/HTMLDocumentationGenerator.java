package oracle.aurora.ncomp.javadoc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.BatchEnvironment;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.SourcePrintStream;

/**
 * Writes plain HTML pages, into the configuration's -d folder: one page per class (C.html)
 * with its super class, interfaces, comment and public and protected members, and an index of
 * the packages and their classes (packages.html).  Each page starts with a menu bar.
 */

public
class HTMLDocumentationGenerator {
    Configuration configuration;

    public HTMLDocumentationGenerator init(Configuration configuration) {
	this.configuration = configuration;
	return this;
    }

    public Configuration getConfiguration() {
	return configuration;
    }

    public BatchEnvironment getEnv() {
	return configuration.getEnv();
    }

    /** The page of a class. */
    public void genClassDocumentation(ClassDefinition c, ClassDeclaration superClass,
				      ClassDeclaration thisClass) {
	SourcePrintStream out = openFile(c.getName().getName() + ".html");
	htmlStart(out, "Class " + c.getName());
	genMenuBar(c.getName(), out);
	out.println("<h1>" + (c.isInterface() ? "Interface " : "Class ") + c.getName() + "</h1>");
	out.print("<pre>" + FieldDefinition.modifierString(c.getModifiers() & ~FieldDefinition.M_INTERFACE)
		  + (c.isInterface() ? "interface " : "class ") + c.getName().getName());
	if (superClass != null && !c.isInterface()) {
	    out.print(" extends " + classRef(superClass.getName()));
	}
	ClassDeclaration interfaces[] = c.getInterfaces();
	for (int i = 0; i < interfaces.length; i++) {
	    out.print(((i > 0) ? ", " : c.isInterface() ? " extends " : " implements ")
		      + classRef(interfaces[i].getName()));
	}
	out.println("</pre>");
	if (c instanceof SourceClass && ((SourceClass)c).getDocumentation() != null) {
	    out.println("<p>" + ((SourceClass)c).getDocumentation().getText());
	}
	out.println("<h2>Members</h2>");
	out.println("<dl>");
	for (FieldDefinition f = c.getFirstField(); f != null; f = f.getNextField()) {
	    if (documents(f)) {
		out.println("<dt><code>" + FieldDefinition.modifierString(f.getModifiers())
			    + (f.isConstructor()
			       ? f.getType().typeString(c.getName().getName().toString(), true, false)
			       : f.getType().typeString(f.getName().toString(), true, true))
			    + "</code>");
		if (f instanceof SourceField && ((SourceField)f).getDocumentation() != null) {
		    out.println("<dd>" + ((SourceField)f).getDocumentation());
		}
	    }
	}
	out.println("</dl>");
	htmlEnd(out);
    }

    /** Is a member on the class page? The public and protected ones (all of an interface). */
    protected boolean documents(FieldDefinition f) {
	return f.isPublic() || f.isProtected() || f.getClassDefinition().isInterface();
    }

    /** The index page of the packages of the classes, each with its classes. */
    public void genPackagesDocumentation(Vector classes) {
	SourcePrintStream out = openFile("packages.html");
	htmlStart(out, "Packages");
	out.println("<h1>Packages</h1>");
	Identifier pkg = null;
	for (int i = 0; i < classes.size(); i++) {
	    Identifier c = ((ClassDefinition)classes.elementAt(i)).getName();
	    if (i == 0 || c.getQualifier() != pkg) {
		pkg = c.getQualifier();
		out.println(((i > 0) ? "</ul>\n" : "") + "<h2>package " + pkg + "</h2>\n<ul>");
	    }
	    out.println("<li>" + refString(c.getName() + ".html", c.toString()));
	}
	out.println((classes.size() > 0) ? "</ul>" : "");
	htmlEnd(out);
    }

    /** A link to the page of a class given as source; else the name. */
    String classRef(Identifier c) {
	ClassDeclaration d = getEnv().getClassDeclaration(c);
	return (d.getClassDefinition() instanceof SourceClass)
	    ? refString(c.getName() + ".html", c.toString()) : c.toString();
    }

    /** The menu bar at the top of a page about a class, then a rule. */
    public void genMenuBar(Identifier c, SourcePrintStream out) {
	out.print("<pre>");
	genMenuBar_primary(c, out);
	out.println("</pre>");
	out.println("<hr>");
    }

    /** The links of the menu bar. */
    protected void genMenuBar_primary(Identifier c, SourcePrintStream out) {
	out.print(refString("packages.html", "All Packages") + "   "
		  + refString(c.getName() + ".html", "Class"));
    }

    public String refString(String href, String text) {
	return "<a href=\"" + href + "\">" + text + "</a>";
    }

    File file(String name) {
	return new File(configuration.getDestDir(), name);
    }

    /** A new file of that name in the -d folder, made with the folder if need be. */
    public SourcePrintStream openFile(String name) {
	File f = file(name);
	if (f.getParentFile() != null) {
	    f.getParentFile().mkdirs();
	}
	try {
	    return new SourcePrintStream(new FileOutputStream(f));
	} catch (IOException e) {
	    throw new Error("can't write " + f + ": " + e.getMessage());
	}
    }

    public void deleteFile(String name) {
	file(name).delete();
    }

    public void htmlStart(SourcePrintStream out, String title) {
	out.println("<html>");
	out.println("<head>");
	out.println("<title>" + title + "</title>");
	out.println("</head>");
	out.println("<body>");
    }

    /** End the page and close its file. */
    public static void htmlEnd(SourcePrintStream out) {
	out.println("</body>");
	out.println("</html>");
	out.close();
    }
}
