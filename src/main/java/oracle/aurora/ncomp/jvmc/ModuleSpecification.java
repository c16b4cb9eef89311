package oracle.aurora.ncomp.jvmc;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;

import oracle.aurora.ncomp.java.ClassFile;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.RebindingBatchParser;
import oracle.aurora.ncomp.javac.Template;
import oracle.aurora.ncomp.javadoc.Driver;

/*
  Module file is either a list of class FQNs or a proto java file.                          */

public class ModuleSpecification {
    /**
     * When null, parseClassSpecs reads every class file named in the driver configuration instead.
     */
    String moduleFileName;

    private Driver driver = null;

    public void setDriver(Driver driver) {
        this.driver = driver;
    }
    public Driver getDriver() {
        return this.driver;
    }

    // selects the proto java syntax or a plain list of class FQNs

    boolean pseudoJavaModuleSpecSyntax = true;

    private ModuleSpecificationEnvironment env = null;

    public void setEnv(ModuleSpecificationEnvironment env) {
        this.env = env;
    }
    public ModuleSpecificationEnvironment getEnv() {
        if (env == null) {
            this.env = computeEnv();
        }
        return this.env;
    }
    protected ModuleSpecificationEnvironment computeEnv() {
        return new ModuleSpecificationEnvironment();
    }

    public ModuleSpecification(String moduleFileName, Driver driver) {
        this.moduleFileName = moduleFileName;
        this.driver = driver;
	// The environment has to exist before init and the flags copy below.
	getEnv();
	if (pseudoJavaModuleSpecSyntax) {
	    env.init(driver.getConfiguration().getClassPath());
	    env.flags = driver.getEnv().getFlags();
        }
    }

    public ModuleSpecification(Driver driver) {
	this.driver = driver;
	getEnv();
	if (pseudoJavaModuleSpecSyntax) {
	    env.init(driver.getConfiguration().getClassPath());
	    env.flags = driver.getEnv().getFlags();
	}
    }

    public Identifier[] parse() {
	return pseudoJavaModuleSpecSyntax
	    ? parseClassSpecs()
	    : parseClassFQNames();
    }

    public Identifier[] parseClassSpecs() {
	if (moduleFileName == null) {
	    Enumeration enu = driver.getConfiguration().getClasses().elements();

	    while (enu.hasMoreElements()) {
		parseClassSpecsFrom((String)enu.nextElement());
	    }
	} else {
	    parseClassSpecsFrom(moduleFileName);
	}

	// Prints only in verbose mode.
	env.show();

        return env.getClassNames();
    }

    protected void parseClassSpecsFrom(String moduleFileName) {
	File file = new File(moduleFileName);

	// An unreadable file is reported through env.error, and parsing goes on with the other files.
	try {
	    env.parseFile(new ClassFile(file));
	} catch (FileNotFoundException e) {
	    env.error(0, "cant.read", file.getPath());
	}
    }

    public Identifier[] parseClassFQNames() {
        IdentifierStack stack = new IdentifierStack(10);
        DataInputStream input = null;

        // Simple list of class FQNs

        try {
            input = new DataInputStream(new FileInputStream(moduleFileName));
            BufferedInputStream buffer = new BufferedInputStream(input);
            RebindingBatchParser parser;

            parser = new Template();

            parser.initialize(new Environment(driver.getEnv(), buffer), buffer);

            // Reads identifiers until the token code is no longer positive. A file that can't be
            // read is reported as in parseClassSpecsFrom; the parser reports its own syntax errors.
            // Any other Error or Exception ends the loop and keeps the identifiers read so far.
            while (parser.currentToken() > 0) {
                Identifier id = parser.parseIdentifier();

                stack.push(id);
            }
        } catch (IOException e) {
            env.error(0, "cant.read", moduleFileName);
        } catch (Error e) {
        } catch (Exception e) {
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }

        return stack.toArray();
    }
}
