/*
 * Field passes that BatchClassProcessor can instantiate by name and apply.
 */
package oracle.aurora.ncomp.jasper;

public
interface FieldTransformer extends FieldInspector {}
