package oracle.aurora.ncomp.jvmc;

import java.io.IOException;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Imports;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.PlainBatchParser;
import oracle.aurora.ncomp.javac.SourceClass;

/**
 * Parses a module specification file as a stripped-down Java source file.
 * Package declarations set the current package, single-class imports create
 * placeholder source classes, and the remaining top-level declarations are
 * handed to the superclass parser.
 */

public class ModuleSpecificationParser extends oracle.aurora.ncomp.javac.PlainBatchParser {

    /**
     * A short-circuit point so that we do absolutely no work while populating
     * the compilation unit in a SourceClass object.
     */
    protected void beginClassAddToCompilationUnit(SourceClass c) {
    }
    
    /**
     * Qualifies the class name with the current package, if any, and reports
     * an error if a class of that name is already defined.
     */
    protected ClassDeclaration beginClassValidateName(int pos, Identifier name) {
          // The class name is qualified by the current package, so the same simple name may appear
          // once under each package declaration.
          Identifier qualifiedName = getPkg() != null ? Identifier.lookup(getPkg(), name) : name;
          ClassDeclaration c = env.getClassDeclaration(qualifiedName);
          // A name already defined is still returned after the error, so parsing continues and
          // reports every duplicate.
          if (c.isDefined()) {
              env.error(pos, "class.multidef", c.getName(), c.getClassDefinition().getSource());
          }
          return c;
    }

    /**
     * Short-circuit point.
     */
    protected void importClass(int pos, Identifier s) {
    }

    /**
     * A cut-down version of the superclass's file parsing: package
     * declarations, then imports, then top-level declarations up to the
     * next package declaration.
     */
    public void parseFile() {
        try {
            // A file may hold several package sections; each pass handles one package declaration,
            // its imports and its declarations.
            while (token != -1) {
                try {
                  if (token == PACKAGE) {
                      int packagePos = scan();
                      Identifier packageName = parseIdentifier(false);
                      expect(SEMICOLON);
                      packageDeclaration(packagePos, packageName);
                  }
                } catch (SyntaxError e) {
                    // A malformed package declaration is recovered and the loop goes on to the
                    // imports rather than giving up on the whole file.
                    recoverFile();
                }
                while (token == IMPORT) {
                    try {
                        int importPos = scan();
                        Identifier importName = parseIdentifier(true);
                        expect(SEMICOLON);
                        // A wildcard import brings in the qualifying package and makes no
                        // placeholder class.
                        if (importName.getName().equals(Constants.idStar)) {
                          importPackage(importPos, importName.getQualifier());
                          // This continue re-tests the import loop, so consecutive wildcard
                          // imports are all read.
                          continue;
                        }
                        ClassDeclaration c = env.getClassDeclaration(importName);
                        importName.getName();
                        // Each imported class gets a generated placeholder source class.
                        new SourceClass(env, 0, c, "generated", 0, null, null, null, importName.getQualifier()).finalize(this);
                    } catch (SyntaxError e) {
                        // After a bad import the parser recovers and keeps reading the imports
                        // that follow.
                        recoverFile();
                    }
                }
                // Top-level declarations are parsed until end of input or the next package
                // keyword, which starts a new section.
                while (token != -1 && token != PACKAGE) {
                    parseTopLevel();
                }
            }
        } catch (IOException ex) {
            // An I/O failure ends the whole parse, and a single error is reported against the
            // current source.
            env.error(pos, "io.exception", env.getSource());
        }
    }
    /**
     * Prints the package name, makes it the current package and imports it.
     */
    protected void packageDeclaration(int pos, Identifier name) {
        System.out.println("package " + name);
        setPkg(name);
        // Each package declaration replaces the imports with a fresh set that holds only this
        // package, so earlier sections' imports do not carry over.
        Imports imps = new Imports();
        imps.addPackage(name);
        setImports(imps);
    }
}
