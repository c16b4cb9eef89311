package oracle.aurora.ncomp.jvmc.occs;

import oracle.aurora.ncomp.java.Identifier;

/**
 * Names used by the OCCS code generator.
 */
public 
class OCCSNames {

    // Static modifier keyword
    public static final Identifier keywordStatic = 
	Identifier.lookup("STATICF");

}
