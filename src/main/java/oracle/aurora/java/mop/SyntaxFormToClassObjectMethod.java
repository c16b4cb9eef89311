package oracle.aurora.java.mop;

import oracle.aurora.ncomp.tree.Syntax;

/**
 * Base class for the dispatch methods, each picked by its specializer class names.
 */
abstract class SyntaxFormToClassObjectMethod extends oracle.aurora.ncomp.dynamic.dispatch.DynamicMethod {
   // Given a syntax form, returns its java.lang.Class, or null if no
   // type information can be computed at compile time.
   abstract Class run (Syntax form);
    }
