/*
 * Scanner variant that joins identifiers separated by '#' into one IdentifierGlueReifier token.
 */
package oracle.aurora.ncomp.javac;

import java.io.IOException;

public class SharpRebindingBatchParser extends RebindingBatchParser {

    protected void scanIdentifier() throws IOException {
	super.scanIdentifier();
	if (ch == (int) '#')
	    continueScanIdentifierAddGlue();	
    }

    private void continueScanIdentifierAddGlue() throws IOException {
	IdentifierStack ids = new IdentifierStack(2);

	ids.push(idValue);
	// For a#b#c the stack holds a, b and c; each '#' is read past before the next identifier is
	// scanned.
	while (ch == (int) '#') {
	    ch = in.read();
	    super.scanIdentifier();
	    ids.push(idValue);
	}

	idValue = new IdentifierGlueReifier(ids);
	token = idValue.getType();
    }
}
