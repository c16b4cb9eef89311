/*
 * Builds a C header as a splicer of items. It first adds a system include for stdio and includes
 * for iiop_defs and myapis. A field mapper run through the generator's forEachField then appends
 * one macro per method. The lazily created splicer is filled and returned as the syntax.
 */
package oracle.aurora.ncomp.jasper.binary.test;

import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.tree.Splicer;
import oracle.aurora.ncomp.tree.Syntax;

//
// DemoCHeaderStubBuilder: builds wrapper.
//

class
DemoCHeaderStubBuilder { 
    /**
     * Created once per builder, so calling build twice on one builder appends the includes and
     * macros a second time.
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
    
	Syntax build(DemoCHeaderStubGenerator g) {
        Environment e    = g.getStubGenerator().getEnv();
        getSplicer().add(new oracle.aurora.ncomp.tree.cpp.IncludeSystem("standard include", "stdio"))
                    .add(new oracle.aurora.ncomp.tree.cpp.Include( "CORBA IIOP", "iiop_defs" ))
                    .add(new oracle.aurora.ncomp.tree.cpp.Include( "real stuff", "myapis" )); 
		g.forEachField(
				new DemoCHeaderStubGeneratorFieldMapper(getSplicer()).init(e) );
		return getSplicer();
	}
}
