package oracle.aurora.ncomp.javac;

final
class ErrorMessage {
    /**
     * The location of the error
     */
    int where;

    /**
     * The error message
     */
    String message;

    /**
     * Errors are linked together.
     */
    ErrorMessage next;

    ErrorMessage(int where,  String message) {
	this.where = where;
	this.message = message;
    }
}
