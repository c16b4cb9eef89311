/*
 * A Conversion whose constructor passes all its arguments to init.
 */
package oracle.aurora.ncomp.jvmc;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;

class NarrowingConversion extends Conversion {
    
    NarrowingConversion(int id, int code, String tt, String temp,
                        Identifier func, Type type) {
        init(id, code, tt, temp, func, type);
    }
}
