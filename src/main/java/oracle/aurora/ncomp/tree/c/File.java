package oracle.aurora.ncomp.tree.c;

import oracle.aurora.ncomp.javac.SourceFile;

/**
 * A C source file: a header comment, then its elements.
 */

public
class File extends SourceFile {
    public File(String name, String header) {
	super(name, (header == null) ? null : new Comment(header));
    }
}
