/*
 * Extends the full HTML documentation generator so that the Jasper flags choose, per class, which
 * outputs are produced. The options are javadoc pages, semantic checking, and extra pages with
 * printed Java source, cross-reference statistics, a C translation and a build script.
 * genClassDocumentation drives these steps, and genMenuBar_primary adds a navigation link for each
 * enabled page. Each page writer opens its own HTML file named after the class and writes the
 * shared header and menu bar. It then wraps the class's own printer output in a preformatted
 * block.
 */
package oracle.aurora.ncomp.jasper;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.ClassNotFound;
import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourcePrintStream;
import oracle.aurora.ncomp.javadoc.FullHTMLDocumentationGenerator;
import oracle.aurora.ncomp.javadoc.HTMLDocumentationGenerator;

public class WebGenerator extends FullHTMLDocumentationGenerator 
    implements Constants {

    /**
     * The cast succeeds only when the configuration is a JasperConfiguration, as installed by
     * JasperConfiguration.findDocumentationGenerator.
     */
    protected JasperConfiguration getJasperConfiguration() {
        return (JasperConfiguration)getConfiguration();
    }

    public void genClassDocumentation(ClassDefinition c, 
                                      ClassDeclaration superClass,
                                      ClassDeclaration thisClass) {
        // The steps run independently in this fixed order, and each is skipped when its flag is
        // false. With every flag off, nothing is written for the class.
        if (getJasperConfiguration().genDocumentation()) {
            super.genClassDocumentation(c, superClass, thisClass);
        }
        // Checking requires c to be a SourceClass. A ClassNotFound is reported through the
        // environment under the class.not.found key with the missing name and c, and the remaining
        // steps still run.
        if (getJasperConfiguration().checkCode()) {
            // semantic analysis
            try {
                ((SourceClass)c).check(getEnv());
            } catch (ClassNotFound e) {
                getEnv().error(c.getWhere(),
                               "class.not.found", e.name, c);
            }
        }
        if (getJasperConfiguration().printSource())
            // back-translation to java
            genJavaSource(c);
        if (getJasperConfiguration().emitCrossReferences())
            // statistical emit
            genCrossReferences(c);
        if (getJasperConfiguration().translateToC())
            // naive case translation to C
            genCSource(c);
        if (getJasperConfiguration().genBuildScript())
            genBuildScript(c);
    }

    /**
     * Print the header/navigation bar
     */
    protected void genMenuBar_primary(Identifier c, SourcePrintStream out) {
        super.genMenuBar_primary(c, out);
        // Link targets are the class name plus the same suffixes the gen methods below open. Each
        // link is guarded by the same flag that triggers its page in genClassDocumentation.
        if (getJasperConfiguration().printSource()) {
            out.print("   "+refString(c.getName()+"-source.html", "Source"));
        }
        if (getJasperConfiguration().emitCrossReferences()) {
            out.print("   "+refString(c.getName()+"-xrefs.html", "XRefs"));
        }
        if (getJasperConfiguration().translateToC()) {
            out.print("   "+refString(c.getName()+"-c.html", "C Source"));
        }
        if (getJasperConfiguration().genBuildScript()) {
            out.print("   "+refString(c.getName()+"-build.html", "Build Script"));
        }
    }

    // jasper gen

    protected void genJavaSource(ClassDefinition c) {
        Identifier cid = c.getName().getName();

	SourcePrintStream out =
	    openFile(cid + "-source.html");
	htmlStart(out, "Java Source for class " + cid);
	genMenuBar(c.getName(), out);
	out.println("<h1>");

	out.println("  Java Source ");
	out.println("</h1>");
	out.println("<p><pre><code>");
	out.setIndent(0);
	out.indent();
        // Sparse mode adds line breaks at commas, method calls, left parentheses and plus
        // operators, so long expressions span several lines.
        if (getJasperConfiguration().printSourceSparce()) {
            out.commaIsNewline(true);
            out.mcallIsNewline(true);
            out.lparenIsNewline(true);
            out.plusOpIsNewline(true);
        }
	c.print(out);
	out.print("</code></pre>");
	HTMLDocumentationGenerator.htmlEnd(out);
    }

    void genCrossReferences(ClassDefinition c) {
        Identifier cid = c.getName().getName();

	SourcePrintStream out =
	    openFile(cid + "-xrefs.html");
	htmlStart(out, "Cross References, class " + cid);
	genMenuBar(c.getName(), out);
	out.println("<h1>");

	out.println("  XReferences ");
	out.println("</h1>");
	out.print("<p><pre><code>");
	out.setIndent(0);
	out.indent();
	c.printStatistics(out);
	out.print("</code></pre>");
	HTMLDocumentationGenerator.htmlEnd(out);
    }

    void genBuildScript(ClassDefinition c) {
        Identifier cid = c.getName().getName();

	SourcePrintStream out =
	    openFile(cid + "-build.html");
	htmlStart(out, "Build Script for class " + cid);
	genMenuBar(c.getName(), out);
	out.println("<h1>");

	out.println("  Build Script ");
	out.println("</h1>");
	out.print("<p><pre><code>");
	out.setIndent(0);
	out.indent();
        // The build script text is whatever the class definition's constructor printer writes.
        c.constructor(out);
	out.print("</code></pre>");
	HTMLDocumentationGenerator.htmlEnd(out);
    }

    void genCSource(ClassDefinition c) {
        Identifier cid = c.getName().getName();

	SourcePrintStream out =
	    openFile(cid + "-c.html");
	htmlStart(out, "C Source for class " + cid);
	genMenuBar(c.getName(), out);
	out.println("<h1>");

	out.println(" Translation To C ");
	out.println("</h1>");
	out.print("<p><pre><code>");
	out.setIndent(0);
	out.indent();
	c.translateToC(out);
	out.print("</code></pre>");
	HTMLDocumentationGenerator.htmlEnd(out);
    }

}
