package oracle.aurora.ncomp.dynamic.dispatch.test;

/**
 * User method
 * (defmethod (paint (x SELF) (y SELF))
 *  nil)
 *
 */


class PaintObjectObject extends PaintMethod {
    public PaintObjectObject () {
	// Least specific method; matches any pair and does nothing.
	setSpecializers(new String[]{ "java.lang.Object", "java.lang.Object" });
    }
void  apply(Object first, Object second){
 Object x = first; Object y = second;
   
}
}
