package oracle.aurora.ncomp.tree;

/**
 * The variables assigned after a condition when it is true and when it is false.
 */

public
class ConditionVars {
    long vsTrue;
    long vsFalse;
}
