package oracle.aurora.ncomp.jasper.binary.test;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import oracle.aurora.ncomp.javac.SourceFile;
import oracle.aurora.ncomp.javac.SourcePrintStream;

//
// Emitter: prints a generated SourceFile into the file of its name.
//

class Emitter {
    private SourceFile sourceFile;
    Emitter(SourceFile sf) {
	sourceFile = sf;
    }
    /**
     * The file is written in the current directory; a file that can't be
     * opened is reported and nothing is written.
     */
    void emit() {
	System.out.println("-- emit: " + sourceFile.getName());
	SourcePrintStream out;
	try {
	    out = new SourcePrintStream(new BufferedOutputStream(
		      new FileOutputStream(sourceFile.getName()), 4096));
	} catch (IOException e) {
	    System.out.println("can't write " + sourceFile.getName() + ": " + e);
	    return;
	}
	sourceFile.print(out);
	out.close();
    }
}
