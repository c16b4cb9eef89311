/*
 * Expands the DEF_GENERIC_FUNCTION top-level macro. It reads one method-like declaration, writes
 * Java source for four classes as one string, parses that string with a Template, and collects the
 * resulting class definitions into a TopLevelSplicer. init(String, Macros) must run first: it
 * stores macros and binds the macro name in the parser's top-level map. parse then scans past the
 * macro name and hands the declaration it reads to expand.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.Template;
import oracle.aurora.ncomp.tree.TopLevel;
import oracle.aurora.ncomp.tree.TopLevelSplicer;

/*
 * Handles the generic function definition macro => <toplevel>
 *
 *   DEF_GENERIC_FUNCTION <return type> <name> (<arguments>) ;
 *
 * defines the classes of the generic function, as DemoGF, DemoGFMethod,
 * DemoGFEffectiveMethod and DemoGFEffectiveMethodCall are written by hand:
 * <name> with its static apply (the wide method that DEFINE_DYNAMIC_METHOD
 * specializes, first of its fields), dynamicSignature and add (true, so
 * that it can initialize the flag field of DEFINE_DYNAMIC_METHOD); the abstract
 * <name>Method; the effective method and its call.  The arguments of class
 * or array type are dispatched on ('v' in dynamicSignature), the others are
 * passed on ('r').  A compilation unit of another package imports the
 * dispatch package.
 */
class DEF_GENERIC_FUNCTION_TopLevel extends ParserExtension {

    /**
     * Set only by init(String, Macros); its parser supplies the top-level map that the macro name
     * is bound in.
     */
    Macros macros;

    public DEF_GENERIC_FUNCTION_TopLevel() {
    }

    public DEF_GENERIC_FUNCTION_TopLevel(ParserExtension extension) {
        init(extension);
    }

    public ParserExtension init(String name, Macros macros) {
        this.macros = macros;

        // register the macro for later use.
        ParserExtensionMap map = macros.getParser().getTopLevelMap();
        init(name, map);
        // Binding the name to this object is what lets the parser route the macro to this
        // extension.
        map.bind(name, this);

        return this;
    }

    public TopLevel expand(SourceField spec) {
        // The other three class names are glued from the function name and a suffix.
        String gf = spec.getName().toString();
        String method = Macros.glue(gf, "Method");
        String effective = Macros.glue(gf, "EffectiveMethod");
        String call = Macros.glue(gf, "EffectiveMethodCall");

        Type ret = spec.getType().getReturnType();
        Type types[] = spec.getType().getArgumentTypes();
        Identifier names[] = spec.getArgumentNames();
        // When false, the generated apply methods have no return statement and the call class gets
        // no result field.
        boolean returns = !ret.isType(Type.TC_VOID);

        StringBuffer params = new StringBuffer();
        StringBuffer args = new StringBuffer();
        StringBuffer dispatched = new StringBuffer();
        StringBuffer signature = new StringBuffer();
        StringBuffer slots = new StringBuffer();
        StringBuffer sets = new StringBuffer();
        // Counts the arguments that are dispatched on; it chooses both the lookup form and the
        // discriminator class.
        int count = 0;
        // For declared arguments (Object a, int b), the loop gives args "a, b", dispatched "a",
        // signature "vr" and sets "this.a = a; this.b = b; ".
        for (int i = 0; i < names.length; i++) {
            String sep = (i > 0) ? ", " : "";
            params.append(sep + types[i].typeString(names[i].toString(), false, false));
            args.append(sep + names[i]);
            slots.append(types[i].typeString(names[i].toString(), false, false) + "; ");
            sets.append("this." + names[i] + " = " + names[i] + "; ");
            if (types[i].isType(Type.TC_CLASS) || types[i].isType(Type.TC_ARRAY)) {
                // The post-increment test puts ", " before every dispatched name except the first.
                dispatched.append(((count++ > 0) ? ", " : "") + names[i]);
                signature.append('v');
            } else {
                signature.append('r');
            }
        }
        String r = ret.typeString("", false, true);
        // Up to three dispatched arguments are passed to discriminator.get one by one; with four
        // it becomes "new Object[] {a, b, c, d}". With none, get is called with no arguments.
        String lookup = (count <= 3) ? "" + dispatched : "new Object[] {" + dispatched + "}";
        // Any count other than one or two, including zero and three, falls back to the general
        // Discriminator.
        String discriminator = (count == 1) ? "SingleDispatchDiscriminator"
            : (count == 2) ? "DoubleDispatchDiscriminator" : "Discriminator";

        // The import is left out inside the dispatch package itself. In the generated apply, the
        // discriminator is tried first; on a miss, the effective method is computed from the
        // dispatched arguments. Either way the result is cast to the Method class and called with
        // every argument.
        String text =
            (("" + getParser().getPkg()).equals("oracle.aurora.ncomp.dynamic.dispatch")
             ? "" : "import oracle.aurora.ncomp.dynamic.dispatch.*;\n")
            + "class " + gf + " extends GenericFunction {\n"
            + " static " + r + " apply(" + params + ") {\n"
            + "  Object applicableMethod = self.discriminator.get(" + lookup + ");\n"
            + "  if (applicableMethod == null) {\n"
            + "   Object[] args = new Object[] {" + dispatched + "};\n"
            + "   applicableMethod = self.computeEffectiveMethod(args);\n"
            + "  }\n"
            + "  " + (returns ? "return " : "")
            + "((" + method + ") applicableMethod).apply(" + args + ");\n"
            + " }\n"
            + " static String dynamicSignature = \"" + signature + "\";\n"
            + " static " + gf + " self = new " + gf + "();\n"
            + " static boolean add(DynamicMethod method) { self.addMethod(method); return true; }\n"
            + " " + gf + "() { discriminator = new " + discriminator + "(); }\n"
            + " public MethodCombination computeMethodCombination(DynamicMethod[] methods) {\n"
            + "  return new JavaMethodCombination(methods);\n"
            + " }\n"
            + " public DynamicMethod computeEffectiveMethod(MethodCombination mcomb) {\n"
            + "  return mcomb.computeEffectiveMethod(new " + effective + "(mcomb));\n"
            + " }\n"
            + "}\n"
            + "abstract class " + method + " extends DynamicMethod {\n"
            + " abstract " + r + " apply(" + params + ");\n"
            + "}\n"
            + "class " + effective + " extends " + method + " {\n"
            + " MethodCombination mcomb;\n"
            + " " + effective + "(MethodCombination mcomb) { this.mcomb = mcomb; }\n"
            + " " + r + " apply(" + params + ") {\n"
            + "  " + (returns ? "return ((" + call + ") " : "")
            + "mcomb.drive(new " + call + "(mcomb" + ((names.length > 0) ? ", " : "")
            + args + "))" + (returns ? ").result" : "") + ";\n"
            + " }\n"
            + " public void toString_Attributes(StringBuffer buffaux) {\n"
            + "  super.toString_Attributes(buffaux);\n"
            + "  buffaux.append(\" \" + mcomb);\n"
            + " }\n"
            + "}\n"
            + "class " + call + " extends EffectiveMethodCall {\n"
            + " " + slots + (returns ? r + " result;" : "") + "\n"
            + " " + call + "(MethodCombination mcomb"
            + ((names.length > 0) ? ", " : "") + params + ") { super(mcomb); " + sets + "}\n"
            + " public void invoke(DynamicMethod method) {\n"
            + "  " + (returns ? "result = " : "")
            + "((" + method + ") method).apply(" + args + ");\n"
            + " }\n"
            + "}\n";

        // The label names the function, so the spliced classes can be told apart.
        TopLevelSplicer classes = new TopLevelSplicer("generic function " + gf);
        try {
            // Parsing the text is what declares the four classes; they are only fetched by name
            // afterwards.
            new Template(getParser(), text).parseTopLevels();
        } catch (IOException e) {
            // An I/O failure is reported at position 0 of the current source, while a SyntaxError
            // is caught without a report.
            env.error(0, "io.exception", env.getSource());
        } catch (SyntaxError e) {
        }
        // The same four names the text declares, looked up in the parser's current package.
        String generated[] = { gf, method, effective, call };
        for (int i = 0; i < generated.length; i++) {
            classes.add(env.getClassDeclaration(Identifier.lookup(getParser().getPkg(),
                Identifier.lookup(generated[i]))).getClassDefinition());
        }
        return classes;
    }

    public Object parse(Identifier imp) throws IOException, SyntaxError {
        // Steps past the macro name, so the parser's next read starts at the return type of the
        // declaration.
        parser.scan();
        return expand(parser.parseSourceField());
    }
}
