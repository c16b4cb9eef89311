/*
 * Builds a C source stub as a splicer of items: a system include for stdio, then includes for
 * iiop_defs and myapis. After those, the items that DemoCStubGeneratorFieldMapper appends for each
 * field visited by the generator's forEachField are added. The same lazily created splicer is
 * returned as the syntax.
 */
package oracle.aurora.ncomp.jasper.binary.test;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.tree.Splicer;
import oracle.aurora.ncomp.tree.Syntax;

//
// DemoCStubBuilder: builds wrapper.
//

class
DemoCStubBuilder {
      
    /**
     * Created once per builder, so a second build on the same builder appends onto the items
     * already there.
     */
    private Splicer splicer = null;
    public Splicer getSplicer() {
	    if (splicer == null) {
	        splicer = computeSplicer();
	    }
	    return splicer;
	   }
	/**
	 * Subclasses can override this to supply a different splicer.
	 */
	protected Splicer computeSplicer() {
    	return new Splicer();
	}
    
	Syntax build(DemoCStubGenerator g) {
        Environment e    = g.getStubGenerator().getEnv();
        getSplicer().add(new oracle.aurora.ncomp.tree.cpp.IncludeSystem("standard include", "stdio"))
                    .add(new oracle.aurora.ncomp.tree.cpp.Include( "CORBA IIOP", "iiop_defs" ))
                    .add(new oracle.aurora.ncomp.tree.cpp.Include( "real stuff", "myapis" )); 
		g.forEachField(
				new DemoCStubGeneratorFieldMapper(getSplicer()).init(e) );
		return getSplicer();
	}
}
