package oracle.aurora.compiler;

/**
 * Transformed ExternalEntity decorator.
 * A wrapper interface for identifying external entities
 * that have been transformed into a new kind of ExternalEntity.
 */
public interface TransformedExternalEntity {
	/**
	 * opaque link to the original external entity
	 */
	ExternalEntity getFarEntity();
}
