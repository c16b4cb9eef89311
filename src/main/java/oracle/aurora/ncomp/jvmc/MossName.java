package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;

class MossName {
	/**
	 * Returns the identifier for the given Scheme name.
	 */
	static Identifier make(String reasonableScheme){
		// The string is looked up as it stands, with no name conversion.
		return Identifier.lookup(reasonableScheme);
	}
}
