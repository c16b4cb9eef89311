/*
 * A StructAndVtblPublicHeader whose prototype and clones are all fresh ClosedWorldPublicHeader
 * instances with no extra state.
 */
package oracle.aurora.ncomp.jvmc;

public class ClosedWorldPublicHeader extends StructAndVtblPublicHeader {
    protected ClosedWorldPublicHeader() { }

    public static PublicHeader makePrototype() {
	return new ClosedWorldPublicHeader();
    }

    public PublicHeader cloneNewPublicHeader() {
	return new ClosedWorldPublicHeader();
    }
}
