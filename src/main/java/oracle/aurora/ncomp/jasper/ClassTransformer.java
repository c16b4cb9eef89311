/*
 * Class passes that BatchClassProcessor can instantiate by name and apply.
 */
package oracle.aurora.ncomp.jasper;

public
interface ClassTransformer extends ClassInspector {}
